package sk.ixrenex.android.groupin.integration.service;

/**
 * listOlder needs both the cursor comment id and the post it belongs to.
 */
public interface CommentFacade
{

    void listNewest(final int postId);

    void listOlder(final int lastCommentId, final int postId);

    void add(final String commentText, final int postId);
}
