/*
 * Wraps the result of the premium post list API call as an ApiEvent, holding the PostList on
 * success or the RetrofitError details otherwise.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.PostList;

/**
 * Event related to the premium post list API call.
 */
public class PremiumPostListEvent extends ApiEvent {

    public final PostList postList;

    public PremiumPostListEvent(PostList postList) {
        this.postList = postList;
    }

    public PremiumPostListEvent(RetrofitError error) {
        super(error.getKind(), error.getUrl(), error.getCause(), error.getMessage(),
                error.getResponse() != null ? error.getResponse().getStatus() : -1, error);
        // This is always null on the error path, so readers should check it before use.
        this.postList = null;
    }
}
