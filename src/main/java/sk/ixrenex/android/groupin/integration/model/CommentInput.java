/*
 * Wraps the text of one comment as a single field. The text stays null when the object is built
 * with the no-argument constructor.
 */
package sk.ixrenex.android.groupin.integration.model;

public class CommentInput {


    public CommentInput(String pCommentContent) {
        super();
        commentContent = pCommentContent;
    }

    public CommentInput() {
        super();
    }

    private String commentContent;


    /**
     * Gets commentContent.
     */
    public String getCommentContent() {
        return commentContent;
    }


    /**
     * Sets the value for commentContent.
     */
    public void setCommentContent(String pCommentContent) {
        commentContent = pCommentContent;
    }

}
