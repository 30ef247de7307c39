/*
 * Wraps the result of the recommend app API call as an ApiEvent, carrying the RecommendOutput on
 * success or RetrofitError details on failure.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.RecommendOutput;

/**
 * Event related to the recommend app API call.
 */
public class RecommendAppEvent extends ApiEvent {

    public final RecommendOutput recommendOutput;

    public RecommendAppEvent(RecommendOutput recommendOutput) {
        this.recommendOutput = recommendOutput;
    }

    public RecommendAppEvent(RetrofitError error) {
        // Kind, URL, cause, message and status all come from the RetrofitError, with -1 as the
        // status when no response exists.
        super(error.getKind(), error.getUrl(), error.getCause(), error.getMessage(),
                error.getResponse() != null ? error.getResponse().getStatus() : -1, error);
        this.recommendOutput = null;
    }
}
