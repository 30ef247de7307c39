/*
 * Request holding one post id, boxed so it stays null until set.
 */
package sk.ixrenex.android.groupin.integration.model;

public class RecommendPostInput {

    Integer postId;

    public Integer getPostId() {
        return postId;
    }

    public void setPostId(Integer postId) {
        this.postId = postId;
    }
}
