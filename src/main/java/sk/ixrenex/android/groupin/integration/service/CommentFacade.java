package sk.ixrenex.android.groupin.integration.service;

/**
 * listOlder needs both the post and the offset of the first comment it lists.
 */
public interface CommentFacade
{

    void listNewest(final int postId);

    void listOlder(final int postId, final int offset);

    void add(final String commentText, final int postId);
}
