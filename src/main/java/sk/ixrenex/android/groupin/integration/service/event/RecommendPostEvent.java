/*
 * Wraps the result of the recommend post API call as an ApiEvent, holding the RecommendOutput on
 * success or RetrofitError details on failure.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.RecommendOutput;

/**
 * Event related to the recommend post API call.
 */
public class RecommendPostEvent extends ApiEvent {

    public final RecommendOutput recommendOutput;

    /**
     * Implicitly invokes ApiEvent's no-argument constructor, then keeps the output as given.
     */
    public RecommendPostEvent(RecommendOutput recommendOutput) {
        this.recommendOutput = recommendOutput;
    }

    public RecommendPostEvent(RetrofitError error) {
        super(error.getKind(), error.getUrl(), error.getCause(), error.getMessage(),
                error.getResponse() != null ? error.getResponse().getStatus() : -1, error);
        this.recommendOutput = null;
    }
}
