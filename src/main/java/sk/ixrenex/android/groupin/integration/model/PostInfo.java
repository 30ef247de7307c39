/*
 * Carries one post with its text, media lists, tags, comments, author and network. It extends
 * ApiResponse so it also carries the response status, and it implements Parcelable so Android can
 * pass it between components. The parcel constructor reads fields in exactly the sequence
 * writeToParcel writes them, so the two methods must change together. Equality and hashing depend
 * on postId alone, and toString prints counts rather than the media items themselves.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.ZonedDateTime;

public class PostInfo extends ApiResponse implements Parcelable {
    // Post root level
    private Integer postId;
    private ZonedDateTime addedTimestamp;
    /**
     * Typed as Object, so these two lists and postLinks are written with writeList and read back
     * with readList, instead of the typed-list calls used for media.
     */
    private List<Object> userPostAccessType;
    private List<Object> postAccessType;
    private String postContent;
    private String postTitle;

    /**
     * Media, tags and comments use typed lists, which are read back through each element type's
     * CREATOR.
     */
    private List<PostImageEntity> postImages;
    private List<PostVideoEntity> postVideos;
    private List<PostAudioEntity> postAudios;
    private List<PostPdfEntity> postPdfs;
    private List<TagEntity> tags;
    private List<Object> postLinks;

    private List<CommentInfo> comments;

    private Integer networkId;
    private UserEntity user;

    private Integer postOrder;
    /**
     * Kept apart from the comments list. toString prints this value rather than comments.size(),
     * so it can print null.
     */
    private Integer totalCommentsCount;
    /**
     * Primitive, so it defaults to false, and it is parceled as a single byte.
     */
    private boolean html;

    public PostInfo() {
    }

    public PostInfo(Parcel source) {
        // writeInt unboxes postId and networkId, so they must be non-null before parceling; after
        // reading they are never null.
        postId = source.readInt();
        addedTimestamp = (ZonedDateTime) source.readSerializable();
        // Each list is created before it is read, so after unparceling all nine list fields are
        // non-null.
        userPostAccessType = new ArrayList<>();
        source.readList(userPostAccessType, null);
        postAccessType = new ArrayList<>();
        source.readList(postAccessType, null);
        postContent = source.readString();
        postTitle = source.readString();
        postImages = new ArrayList<>();
        source.readTypedList(postImages, PostImageEntity.CREATOR);
        postVideos = new ArrayList<>();
        source.readTypedList(postVideos, PostVideoEntity.CREATOR);
        postAudios = new ArrayList<>();
        source.readTypedList(postAudios, PostAudioEntity.CREATOR);
        postPdfs = new ArrayList<>();
        source.readTypedList(postPdfs, PostPdfEntity.CREATOR);
        tags = new ArrayList<>();
        source.readTypedList(tags, TagEntity.CREATOR);
        postLinks = new ArrayList<>();
        source.readList(postLinks, null);
        comments = new ArrayList<>();
        source.readTypedList(comments, CommentInfo.CREATOR);
        networkId = source.readInt();
        // Resolved through UserEntity's class loader so that its app-defined creator can be found.
        user = source.readParcelable(UserEntity.class.getClassLoader());
        // Read as a boxed Integer, so a post without an order stays null after the round trip.
        postOrder = (Integer) source.readSerializable();
        // The inherited response status travels in the middle of the sequence, between postOrder
        // and totalCommentsCount, and must keep that slot on both sides.
        setApiResponseStatus(source.readString());
        // Serializable like postOrder, as a post may come without its comment count.
        totalCommentsCount = (Integer) source.readSerializable();
        // Any byte other than 1 reads as false; writeToParcel only ever writes 1 or 0.
        html = source.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout, and each write must match the read at the same
        // position in the Parcel constructor. For example, moving writeString(postTitle) before
        // postContent would swap the two texts on the receiving side.
        dest.writeInt(postId);
        dest.writeSerializable(addedTimestamp);
        dest.writeList(userPostAccessType);
        dest.writeList(postAccessType);
        dest.writeString(postContent);
        dest.writeString(postTitle);
        dest.writeTypedList(postImages);
        dest.writeTypedList(postVideos);
        dest.writeTypedList(postAudios);
        dest.writeTypedList(postPdfs);
        dest.writeTypedList(tags);
        dest.writeList(postLinks);
        dest.writeTypedList(comments);
        dest.writeInt(networkId);
        dest.writeParcelable(user, 0);
        dest.writeSerializable(postOrder);
        dest.writeString(getApiResponseStatus());
        dest.writeSerializable(totalCommentsCount);
        dest.writeByte((byte) (html ? 1 : 0));
    }

    public static final Parcelable.Creator<PostInfo> CREATOR =
        new Parcelable.Creator<PostInfo>() {

            @Override
            public PostInfo createFromParcel(Parcel source) {
                return new PostInfo(source);
            }

            @Override
            public PostInfo[] newArray(int size) {
                return new PostInfo[size];
            }
        };



    public Integer getPostId() {
        return postId;
    }

    public void setPostId(Integer postId) {
        this.postId = postId;
    }

    public ZonedDateTime getAddedTimestamp() {
        return addedTimestamp;
    }

    public void setAddedTimestamp(ZonedDateTime addedTimestamp) {
        this.addedTimestamp = addedTimestamp;
    }

    public List<Object> getUserPostAccessType() {
        // Returns the stored list itself, so any change a caller makes shows up in this post.
        return userPostAccessType;
    }

    public void setUserPostAccessType(List<Object> userPostAccessType) {
        this.userPostAccessType = userPostAccessType;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public List<PostImageEntity> getPostImages() {
        return postImages;
    }

    public void setPostImages(List<PostImageEntity> postImages) {
        this.postImages = postImages;
    }

    public List<PostVideoEntity> getPostVideos() {
        return postVideos;
    }

    public void setPostVideos(List<PostVideoEntity> postVideos) {
        this.postVideos = postVideos;
    }

    public List<Object> getPostLinks() {
        return postLinks;
    }

    public void setPostLinks(List<Object> postLinks) {
        this.postLinks = postLinks;
    }

    public List<CommentInfo> getComments() {
        return comments;
    }

    public void setComments(List<CommentInfo> comments) {
        this.comments = comments;
    }

    public Integer getNetworkId() {
        return networkId;
    }

    public void setNetworkId(Integer networkId) {
        this.networkId = networkId;
    }

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }

    public List<Object> getPostAccessType() {
        return postAccessType;
    }

    public void setPostAccessType(List<Object> postAccessType) {
        this.postAccessType = postAccessType;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public Integer getPostOrder() {
        return postOrder;
    }

    public void setPostOrder(Integer postOrder) {
        this.postOrder = postOrder;
    }

    public Integer getTotalCommentsCount() {
        return totalCommentsCount;
    }

    public void setTotalCommentsCount(Integer totalCommentsCount) {
        this.totalCommentsCount = totalCommentsCount;
    }

    public List<PostAudioEntity> getPostAudios() {
        return postAudios;
    }

    public void setPostAudios(List<PostAudioEntity> postAudios) {
        this.postAudios = postAudios;
    }

    public List<PostPdfEntity> getPostPdfs() {
        return postPdfs;
    }

    public void setPostPdfs(List<PostPdfEntity> postPdfs) {
        this.postPdfs = postPdfs;
    }

    public List<TagEntity> getTags() {
        return tags;
    }

    public void setTags(List<TagEntity> tags) {
        this.tags = tags;
    }

    public boolean isHtml() {
        return html;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PostInfo postInfo = (PostInfo) o;

        // Two posts with the same id are equal whatever their content, and two posts with null ids
        // are also equal, so a HashSet keeps only one of each.
        return postId != null ? postId.equals(postInfo.postId) : postInfo.postId == null;

    }

    @Override
    public int hashCode() {
        // Returns 0 for a null id, consistent with equals treating all null-id posts as the same.
        return postId != null ? postId.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Null media lists print as 0. tags prints through the list's own toString, so either null
        // or each TagEntity's toString output appears.
        return "PostInfo{" +
            "id=" + postId +
            ", title='" + postTitle + '\'' +
            ", content='" + postContent + '\'' +
            ", html='" + html + '\'' +
            ", numImages=" + (postImages == null ? 0 : postImages.size()) +
            ", numVideos=" + (postVideos == null ? 0 : postVideos.size()) +
            ", numAudios=" + (postAudios == null ? 0 : postAudios.size()) +
            ", numPdfs=" + (postPdfs == null ? 0 : postPdfs.size()) +
            ", numLinks=" + (postLinks == null ? 0 : postLinks.size()) +
            ", numComments=" + totalCommentsCount +
            ", tags=" + tags +
            '}';
    }
}
