package sk.ixrenex.android.groupin.integration.model;

import java.util.List;

/**
 * One page of posts. A null list with the same checksum means unchanged.
 */
public class PostList extends ApiResponse {

    private String checksum;
    private List<PostInfo> postList;

    public PostList() {
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public List<PostInfo> getPostList() {
        return postList;
    }

    public void setPostList(List<PostInfo> postList) {
        this.postList = postList;
    }
}
