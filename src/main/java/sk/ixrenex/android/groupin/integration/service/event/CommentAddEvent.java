/*
 * Carries the outcome of adding a comment: either the returned CommentInfo, or ApiEvent's error
 * details with commentInfo null.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.CommentInfo;

public class CommentAddEvent extends ApiEvent
{
    public final CommentInfo commentInfo;

    public CommentAddEvent(
        final CommentInfo commentInfo)
    {
        this.commentInfo = commentInfo;
    }

    public CommentAddEvent(RetrofitError retrofitError)
    {
        // When the error has no HTTP response, as with a network failure, the status becomes -1;
        // otherwise it is the reply's code, such as 404.
        super(
            retrofitError.getKind(),
            retrofitError.getUrl(),
            retrofitError.getCause(),
            retrofitError.getMessage(),
            (retrofitError.getResponse() != null) ? retrofitError.getResponse().getStatus() : -1,
            retrofitError
        );
        this.commentInfo = null;
    }
}
