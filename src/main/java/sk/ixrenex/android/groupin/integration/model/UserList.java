package sk.ixrenex.android.groupin.integration.model;

import java.util.List;

/**
 * One page of a network's members. A null list with the same checksum means unchanged.
 */
public class UserList extends ApiResponse {

    private String checksum;
    private List<NetworkUserInfo> userList;

    public UserList() {
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public List<NetworkUserInfo> getUserList() {
        return userList;
    }

    public void setUserList(List<NetworkUserInfo> userList) {
        this.userList = userList;
    }
}
