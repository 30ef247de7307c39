/*
 * Declares sign-in and account calls, all returning void: token login keyed by LoginType, password
 * login, a password-change request and registration.
 */
package sk.ixrenex.android.groupin.integration.service;

import sk.ixrenex.android.groupin.integration.model.LoginType;

public interface AuthFacade
{
    void login(final LoginType loginType, final String token, final String authId, final String providedEmail);

    void passwordLogin(final String email, final String password);

    void requestPasswordChange(final String email);

    void register(final String email, final String password, final String nickname);

}
