/*
 * Wraps the list of GroupInfo entries in an ApiResponse, so a response carries both its status and
 * the groups.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.util.List;

/**
 * The premium groups of a network.
 */
public class GroupList extends ApiResponse {

    private List<GroupInfo> groupList;

    public GroupList() {
    }

    public List<GroupInfo> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<GroupInfo> groupList) {
        this.groupList = groupList;
    }
}
