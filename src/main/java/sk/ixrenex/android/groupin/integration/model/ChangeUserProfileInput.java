/*
 * Holds the three editable profile fields, the about text, a nickname and an age, as a plain bean
 * that callers fill through setters before it is sent.
 */
package sk.ixrenex.android.groupin.integration.model;

/**
 * Request body of changing the signed-in user's profile.
 */
public class ChangeUserProfileInput {

    private String about;
    private String nickname;
    /**
     * Boxed, so an unset age stays null instead of defaulting to zero.
     */
    private Integer age;

    public ChangeUserProfileInput() {
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }
}
