/*
 * Carries a page of comments as a CommentList on success, or ApiEvent's error details with
 * commentList null on failure.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.CommentList;

public class CommentListEvent extends ApiEvent
{

    public final CommentList commentList;

    public CommentListEvent(
        final CommentList commentList)
    {
        this.commentList = commentList;
    }

    public CommentListEvent(RetrofitError retrofitError)
    {
        // Status -1 marks an error with no HTTP response; an HTTP reply such as 500 keeps its own
        // code.
        super(
            retrofitError.getKind(),
            retrofitError.getUrl(),
            retrofitError.getCause(),
            retrofitError.getMessage(),
            (retrofitError.getResponse() != null) ? retrofitError.getResponse().getStatus() : -1,
            retrofitError
        );
        this.commentList = null;
    }
}
