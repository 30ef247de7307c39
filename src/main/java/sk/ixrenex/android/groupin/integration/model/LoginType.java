/*
 * The three ways a user can log in: Google, Facebook or email.
 */
package sk.ixrenex.android.groupin.integration.model;

public enum LoginType {

    GOOGLE,
    FACEBOOK,
    EMAIL

}
