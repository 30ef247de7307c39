/*
 * Wraps the result of the premium post add API call as an ApiEvent, carrying PostInfo on success
 * or the RetrofitError details on failure.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.PostInfo;

/**
 * Event related to the premium post add API call.
 */
public class PremiumPostAddEvent extends ApiEvent {

    public final PostInfo postInfo;

    public PremiumPostAddEvent(PostInfo postInfo) {
        this.postInfo = postInfo;
    }

    public PremiumPostAddEvent(RetrofitError error) {
        // Without an HTTP response, the status handed to ApiEvent is -1.
        super(error.getKind(), error.getUrl(), error.getCause(), error.getMessage(),
                error.getResponse() != null ? error.getResponse().getStatus() : -1, error);
        this.postInfo = null;
    }
}
