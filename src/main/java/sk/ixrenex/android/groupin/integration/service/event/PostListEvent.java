/*
 * Wraps the result of the post list API call as an ApiEvent, holding the PostList on success or
 * the RetrofitError details on failure.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.PostList;

/**
 * Event related to the post list API call.
 */
public class PostListEvent extends ApiEvent {

    public final PostList postList;

    public PostListEvent(PostList postList) {
        this.postList = postList;
    }

    public PostListEvent(RetrofitError error) {
        super(error.getKind(), error.getUrl(), error.getCause(), error.getMessage(),
                error.getResponse() != null ? error.getResponse().getStatus() : -1, error);
        // Left null on the error path, so readers should check it before use.
        this.postList = null;
    }
}
