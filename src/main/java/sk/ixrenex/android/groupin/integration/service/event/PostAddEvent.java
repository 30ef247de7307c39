/*
 * Wraps the result of the post add API call as an ApiEvent, carrying the returned PostInfo, or
 * RetrofitError details when the call fails.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.PostInfo;

/**
 * Event related to the post add API call.
 */
public class PostAddEvent extends ApiEvent {

    public final PostInfo postInfo;

    /**
     * Implicitly calls ApiEvent's no-argument constructor before storing the payload.
     */
    public PostAddEvent(PostInfo postInfo) {
        this.postInfo = postInfo;
    }

    public PostAddEvent(RetrofitError error) {
        super(error.getKind(), error.getUrl(), error.getCause(), error.getMessage(),
                error.getResponse() != null ? error.getResponse().getStatus() : -1, error);
        this.postInfo = null;
    }
}
