/*
 * Describes one premium group: its id, name, creation time, a user, a user access value, the list
 * of access types and an avatar URL, plus the inherited response status. writeToParcel writes the
 * seven fields in order and then the status. The Parcel constructor, reached through CREATOR,
 * reads them back in the same sequence, so any new field must go at the same place in both.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.threeten.bp.ZonedDateTime;

/**
 * A premium group with its access options. Parcelable only, so Intent.putExtra is not ambiguous.
 */
public class GroupInfo extends ApiResponse implements Parcelable {

    private Integer groupId;
    private String groupName;
    private ZonedDateTime created;
    private UserEntity user;
    private UserAccess userAccess;
    private List<GroupAccessType> groupAccess;
    private String avatarUrl;

    public GroupInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    @SuppressWarnings("unchecked")
    public GroupInfo(Parcel source) {
        // readValue resolves the classes stored in the parcel through this loader.
        ClassLoader loader = GroupInfo.class.getClassLoader();
        groupId = (Integer) source.readValue(loader);
        groupName = (String) source.readValue(loader);
        created = (ZonedDateTime) source.readValue(loader);
        user = (UserEntity) source.readValue(loader);
        userAccess = (UserAccess) source.readValue(loader);
        // writeValue stores a List element by element, and readValue returns it as a new
        // ArrayList, hence the unchecked cast. Each element's class must itself be writable by
        // writeValue.
        groupAccess = (List<GroupAccessType>) source.readValue(loader);
        avatarUrl = (String) source.readValue(loader);
        // Read after the seven fields, mirroring the final writeString.
        setApiResponseStatus(source.readString());
    }

    @Override
    public int describeContents() {
        // Returns 0, since nothing in the parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(groupId);
        dest.writeValue(groupName);
        dest.writeValue(created);
        dest.writeValue(user);
        dest.writeValue(userAccess);
        // A null list is written as a null value and reads back as null, not as an empty list.
        dest.writeValue(groupAccess);
        dest.writeValue(avatarUrl);
        dest.writeString(getApiResponseStatus());
    }

    public static final Parcelable.Creator<GroupInfo> CREATOR = new Parcelable.Creator<GroupInfo>() {
        @Override
        public GroupInfo createFromParcel(Parcel source) {
            return new GroupInfo(source);
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public ZonedDateTime getCreated() {
        return created;
    }

    public void setCreated(ZonedDateTime created) {
        this.created = created;
    }

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }

    public UserAccess getUserAccess() {
        return userAccess;
    }

    public void setUserAccess(UserAccess userAccess) {
        this.userAccess = userAccess;
    }

    public List<GroupAccessType> getGroupAccess() {
        return groupAccess;
    }

    public void setGroupAccess(List<GroupAccessType> groupAccess) {
        this.groupAccess = groupAccess;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
