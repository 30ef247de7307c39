/*
 * Holds one avatar URL and supports both Android parceling and Java serialization. writeToParcel
 * writes the URL with writeValue, and the Parcel constructor, reached through CREATOR, reads it
 * back.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One avatar picture of a user, as an aws:// or https URL.
 */
public class UserAvatarEntity implements Parcelable, Serializable {

    private String avatarUrl;

    public UserAvatarEntity() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    @SuppressWarnings("unchecked")
    public UserAvatarEntity(Parcel source) {
        ClassLoader loader = UserAvatarEntity.class.getClassLoader();
        avatarUrl = (String) source.readValue(loader);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Because the class is both Parcelable and Serializable, a call such as Intent.putExtra
        // with this type matches two overloads and needs a cast to pick one. Parcel.writeValue
        // itself takes the Parcelable path for such an object.
        dest.writeValue(avatarUrl);
    }

    public static final Parcelable.Creator<UserAvatarEntity> CREATOR = new Parcelable.Creator<UserAvatarEntity>() {
        @Override
        public UserAvatarEntity createFromParcel(Parcel source) {
            return new UserAvatarEntity(source);
        }

        @Override
        public UserAvatarEntity[] newArray(int size) {
            return new UserAvatarEntity[size];
        }
    };

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
