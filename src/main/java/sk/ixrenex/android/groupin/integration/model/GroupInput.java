/*
 * Carries the fields sent to create or change a premium group: the avatar URL, the name, a price
 * and the list of UserAccess values. It is a plain bean whose fields remain null until they are
 * set.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.math.BigDecimal;
import java.util.List;

/**
 * Request body of adding or editing a premium group.
 */
public class GroupInput {

    private String avatarUrl;
    private String groupName;
    private BigDecimal price;
    /**
     * The setter stores the list as passed, with no copy, so later changes to the caller's list
     * show up here.
     */
    private List<UserAccess> accessTypes;

    public GroupInput() {
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public List<UserAccess> getAccessTypes() {
        return accessTypes;
    }

    public void setAccessTypes(List<UserAccess> accessTypes) {
        this.accessTypes = accessTypes;
    }
}
