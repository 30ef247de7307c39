/*
 * Immutable request holding only an email, fixed by the constructor with no setter.
 */
package sk.ixrenex.android.groupin.integration.model;

public class RequestPasswordChangeInput {

    private final String email;

    public RequestPasswordChangeInput(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
