/*
 * Carries the users matched by a name search as an API response; the list is null until set and
 * the getter returns the stored list itself.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.util.List;

/**
 * Users found by a name search.
 */
public class UserLightList extends ApiResponse {

    private List<UserEntity> userList;

    public UserLightList() {
    }

    public List<UserEntity> getUserList() {
        return userList;
    }

    public void setUserList(List<UserEntity> userList) {
        this.userList = userList;
    }
}
