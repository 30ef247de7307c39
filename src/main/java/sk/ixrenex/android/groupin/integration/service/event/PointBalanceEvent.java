/*
 * Carries a points balance as a PointBalanceOutput on success, or on failure ApiEvent's error
 * details with pointBalanceOutput left null.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.PointBalanceOutput;

public class PointBalanceEvent extends ApiEvent
{

    public final PointBalanceOutput pointBalanceOutput;

    public PointBalanceEvent(
        final PointBalanceOutput pointBalanceOutput)
    {
        this.pointBalanceOutput = pointBalanceOutput;
    }

    public PointBalanceEvent(RetrofitError retrofitError)
    {
        // The status is the HTTP code when a response exists, such as 401, and -1 when it does
        // not.
        super(
            retrofitError.getKind(),
            retrofitError.getUrl(),
            retrofitError.getCause(),
            retrofitError.getMessage(),
            (retrofitError.getResponse() != null) ? retrofitError.getResponse().getStatus() : -1,
            retrofitError
        );
        this.pointBalanceOutput = null;
    }
}
