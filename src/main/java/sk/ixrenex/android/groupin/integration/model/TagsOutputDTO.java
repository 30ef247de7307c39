/*
 * Wraps a list of TagEntity values in an ApiResponse, so the status and the tags come back
 * together.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.util.List;

/**
 * The tags of a network.
 */
public class TagsOutputDTO extends ApiResponse {

    private List<TagEntity> tags;

    public TagsOutputDTO() {
    }

    public List<TagEntity> getTags() {
        return tags;
    }

    public void setTags(List<TagEntity> tags) {
        this.tags = tags;
    }
}
