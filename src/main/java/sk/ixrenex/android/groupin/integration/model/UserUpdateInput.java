package sk.ixrenex.android.groupin.integration.model;

/**
 * Request body of an admin's change of a member: removal (deleted == 1) or role.
 */
public class UserUpdateInput {

    private int deleted;
    private Role role;

    public UserUpdateInput() {
    }

    public UserUpdateInput(int deleted, Role role) {
        this.deleted = deleted;
        this.role = role;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }
}
