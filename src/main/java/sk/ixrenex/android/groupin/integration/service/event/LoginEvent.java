/*
 * Carries the result of a login as a LoginOutput, or ApiEvent's error details with loginOutput
 * null when login failed.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.LoginOutput;

public class LoginEvent extends ApiEvent
{
    public final LoginOutput loginOutput;

    public LoginEvent(
        final LoginOutput loginOutput)
    {
        this.loginOutput = loginOutput;
    }

    public LoginEvent(RetrofitError retrofitError)
    {
        // A 401 reply shows up as responseStatus 401, equal to ResponseCode.UNAUTHORIZED; a
        // missing response gives -1.
        super(
            retrofitError.getKind(),
            retrofitError.getUrl(),
            retrofitError.getCause(),
            retrofitError.getMessage(),
            (retrofitError.getResponse() != null) ? retrofitError.getResponse().getStatus() : -1,
            retrofitError
        );
        this.loginOutput = null;
    }
}
