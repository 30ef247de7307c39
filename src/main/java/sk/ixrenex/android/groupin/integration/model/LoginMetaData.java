package sk.ixrenex.android.groupin.integration.model;

/**
 * Meta data of a sign-in: the token that AuthRequestInterceptor sends back on each request.
 */
public class LoginMetaData {

    private String authToken;

    public LoginMetaData() {
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
