/*
 * Declares group calls, all returning void: listing groups, paging a group's posts (newest, then
 * older by offset), creating, editing, deleting and accessing a group, and adding a premium post.
 */
package sk.ixrenex.android.groupin.integration.service;

import sk.ixrenex.android.groupin.integration.model.AccessTokenInput;
import sk.ixrenex.android.groupin.integration.model.GroupInput;
import sk.ixrenex.android.groupin.integration.model.PostInput;

public interface GroupFacade
{
    void listNewest();

    void listNewestPosts(final int groupId);

    void listOlderPosts(final int groupId, final int offset);

    void deleteGroup(final int groupId);

    void accessGroup(final int groupId, final AccessTokenInput accessToken);

    /**
     * Takes the same GroupInput type as addGroup, plus the id of the group to change.
     */
    void editGroup(final int groupId, final GroupInput groupInput);

    void addGroup(final GroupInput groupInput);

    void addPremiumPost(final int groupId, final PostInput postInput);

}
