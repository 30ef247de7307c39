/*
 * Wraps a list of comments as an ApiResponse, so the server status and the comments arrive
 * together; the list stays null until it is set.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.util.List;

/**
 * One page of a post's comments, newest first.
 */
public class CommentList extends ApiResponse {

    private List<CommentInfo> commentList;

    public CommentList() {
    }

    public List<CommentInfo> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CommentInfo> commentList) {
        this.commentList = commentList;
    }
}
