/*
 * Holds the email, password and nickname of a sign-up request. The three-argument constructor
 * fills all of them at once, while the no-argument one leaves them null for the setters.
 */
package sk.ixrenex.android.groupin.integration.model;

/**
 * Request body of a sign-up; the password is the SHA-256 hex of the typed one.
 */
public class RegisterInput {

    private String email;
    private String password;
    private String nickname;

    public RegisterInput() {
    }

    /**
     * The arguments are stored as given, with no trimming, hashing or checks.
     */
    public RegisterInput(String email, String password, String nickname) {
        this.email = email;
        this.password = password;
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
