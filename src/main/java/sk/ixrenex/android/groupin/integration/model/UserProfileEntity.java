/*
 * Holds a user's nickname, about text and age, and travels inside UserEntity both through Parcels
 * and through Java serialization. writeToParcel and the Parcel constructor keep the same order of
 * nickname, about and age, so the two must change together. CREATOR is what readValue in
 * UserEntity uses to rebuild the profile.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The profile part of a user: nickname, about text and age.
 */
public class UserProfileEntity implements Parcelable, Serializable {

    private String nickname;
    private String about;
    private Integer age;

    public UserProfileEntity() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    @SuppressWarnings("unchecked")
    public UserProfileEntity(Parcel source) {
        // Any of the three values may come back null, since writeValue records null as its own
        // type.
        ClassLoader loader = UserProfileEntity.class.getClassLoader();
        nickname = (String) source.readValue(loader);
        about = (String) source.readValue(loader);
        age = (Integer) source.readValue(loader);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(nickname);
        dest.writeValue(about);
        dest.writeValue(age);
    }

    public static final Parcelable.Creator<UserProfileEntity> CREATOR = new Parcelable.Creator<UserProfileEntity>() {
        @Override
        public UserProfileEntity createFromParcel(Parcel source) {
            return new UserProfileEntity(source);
        }

        @Override
        public UserProfileEntity[] newArray(int size) {
            return new UserProfileEntity[size];
        }
    };

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }
}
