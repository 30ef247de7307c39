/*
 * Holds one user's id, login name, e-mail, profile and avatar list, and carries it between Android
 * components as a Parcel and into caches through Java serialization. writeToParcel writes the five
 * fields with writeValue and the Parcel constructor reads them back with readValue in the same
 * order, so a field added, removed or moved must change both methods together. CREATOR is what
 * Android calls to rebuild single instances and arrays from a Parcel.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * A user with profile and avatars. Parcelable for intents, Serializable for the caches.
 */
public class UserEntity implements Parcelable, Serializable {

    private Integer id;
    private String loginName;
    private String email;
    private UserProfileEntity userProfile;
    private List<UserAvatarEntity> userAvatars;

    public UserEntity() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    @SuppressWarnings("unchecked")
    public UserEntity(Parcel source) {
        // The class's own loader is passed so readValue can rebuild nested Parcelable values such
        // as the profile; writeValue records null as its own type, so any field may come back
        // null.
        ClassLoader loader = UserEntity.class.getClassLoader();
        id = (Integer) source.readValue(loader);
        loginName = (String) source.readValue(loader);
        email = (String) source.readValue(loader);
        userProfile = (UserProfileEntity) source.readValue(loader);
        // The cast is unchecked, so the element type of the list is not verified here; a list of
        // other elements would only fail where an element is used.
        userAvatars = (List<UserAvatarEntity>) source.readValue(loader);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field by field: id, login name, e-mail,
        // profile, avatars.
        dest.writeValue(id);
        dest.writeValue(loginName);
        dest.writeValue(email);
        dest.writeValue(userProfile);
        dest.writeValue(userAvatars);
    }

    public static final Parcelable.Creator<UserEntity> CREATOR = new Parcelable.Creator<UserEntity>() {
        @Override
        public UserEntity createFromParcel(Parcel source) {
            return new UserEntity(source);
        }

        @Override
        public UserEntity[] newArray(int size) {
            return new UserEntity[size];
        }
    };

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public UserProfileEntity getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfileEntity userProfile) {
        this.userProfile = userProfile;
    }

    public List<UserAvatarEntity> getUserAvatars() {
        return userAvatars;
    }

    public void setUserAvatars(List<UserAvatarEntity> userAvatars) {
        this.userAvatars = userAvatars;
    }
}
