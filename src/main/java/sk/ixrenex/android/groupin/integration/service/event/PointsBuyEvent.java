/*
 * Wraps the result of the points buy API call as an ApiEvent, holding either the PointBuyOutput
 * or, on failure, the RetrofitError details.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.PointBuyOutput;

/**
 * Event related to the points buy API call.
 */
public class PointsBuyEvent extends ApiEvent {

    public final PointBuyOutput pointBuyOutput;

    public PointsBuyEvent(PointBuyOutput pointBuyOutput) {
        this.pointBuyOutput = pointBuyOutput;
    }

    public PointsBuyEvent(RetrofitError error) {
        super(error.getKind(), error.getUrl(), error.getCause(), error.getMessage(),
                error.getResponse() != null ? error.getResponse().getStatus() : -1, error);
        // Left null on the failure path, so readers should check it before use.
        this.pointBuyOutput = null;
    }
}
