/*
 * Carries one comment: its id, text, creation time and author, plus the response status inherited
 * from ApiResponse. It can be passed between Android components as a Parcel. writeToParcel writes
 * the four fields and then the status string, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same order.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.threeten.bp.ZonedDateTime;

/**
 * A comment on a post with its author and time.
 */
public class CommentInfo extends ApiResponse implements Parcelable {

    private Integer commentId;
    private String commentContent;
    private ZonedDateTime addedTimestamp;
    private UserEntity user;

    public CommentInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    @SuppressWarnings("unchecked")
    public CommentInfo(Parcel source) {
        // Given to readValue so that classes stored in the parcel resolve through this app's
        // loader.
        ClassLoader loader = CommentInfo.class.getClassLoader();
        // readValue returns null for a field that was written as null, so any of these fields may
        // come back null.
        commentId = (Integer) source.readValue(loader);
        commentContent = (String) source.readValue(loader);
        addedTimestamp = (ZonedDateTime) source.readValue(loader);
        user = (UserEntity) source.readValue(loader);
        // The status is written last with writeString, so it is read last. Adding a field means
        // adding it at the same position in both methods.
        setApiResponseStatus(source.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(commentId);
        dest.writeValue(commentContent);
        dest.writeValue(addedTimestamp);
        dest.writeValue(user);
        dest.writeString(getApiResponseStatus());
    }

    public static final Parcelable.Creator<CommentInfo> CREATOR = new Parcelable.Creator<CommentInfo>() {
        @Override
        public CommentInfo createFromParcel(Parcel source) {
            return new CommentInfo(source);
        }

        @Override
        public CommentInfo[] newArray(int size) {
            return new CommentInfo[size];
        }
    };

    public Integer getCommentId() {
        return commentId;
    }

    public void setCommentId(Integer commentId) {
        this.commentId = commentId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public ZonedDateTime getAddedTimestamp() {
        return addedTimestamp;
    }

    public void setAddedTimestamp(ZonedDateTime addedTimestamp) {
        this.addedTimestamp = addedTimestamp;
    }

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }
}
