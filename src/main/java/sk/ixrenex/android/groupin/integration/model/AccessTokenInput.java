package sk.ixrenex.android.groupin.integration.model;

/**
 * Request body of getting access to a premium group with a token.
 */
public class AccessTokenInput {

    private UserAccess accessType;
    private String token;

    public AccessTokenInput() {
    }

    public UserAccess getAccessType() {
        return accessType;
    }

    public void setAccessType(UserAccess accessType) {
        this.accessType = accessType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
