/*
 * Wraps the result of the recommend post hash API call as an ApiEvent, carrying the
 * RecommendPostHashOutput on success or RetrofitError details on failure.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.RecommendPostHashOutput;

/**
 * Event related to the recommend post hash API call.
 */
public class RecommendPostHashEvent extends ApiEvent {

    /**
     * Named recommendOutput but typed RecommendPostHashOutput, not the RecommendOutput held by the
     * other recommend events.
     */
    public final RecommendPostHashOutput recommendOutput;

    public RecommendPostHashEvent(RecommendPostHashOutput recommendOutput) {
        this.recommendOutput = recommendOutput;
    }

    public RecommendPostHashEvent(RetrofitError error) {
        super(error.getKind(), error.getUrl(), error.getCause(), error.getMessage(),
                error.getResponse() != null ? error.getResponse().getStatus() : -1, error);
        this.recommendOutput = null;
    }
}
