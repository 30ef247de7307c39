/*
 * Declares user calls: newest and older (by offset) user pages, name search, updating a user by
 * id, and changing a profile from ChangeUserProfileInput.
 */
package sk.ixrenex.android.groupin.integration.service;

import sk.ixrenex.android.groupin.integration.model.ChangeUserProfileInput;
import sk.ixrenex.android.groupin.integration.model.UserUpdateInput;

public interface UserFacade
{
    void listNewestUsers();

    void listOlderUsers(final int offset);

    void searchUsers(final String name);

    void updateUser(final int userId, final UserUpdateInput userUpdateInput);

    void changeProfile(final ChangeUserProfileInput profileInput);

}
