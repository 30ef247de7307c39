/*
 * Pairs a user with that user's role in a network so the pair can be passed between Android
 * components as a Parcelable and sorted. Ordering uses the user's nickname when the profile has a
 * non-blank one, else the email, compared ignoring case, with the user id breaking ties. Equality
 * and hashing look only at the user id, so the role never affects either, and both need user set
 * on each side.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class NetworkUserInfo implements Parcelable, Comparable<NetworkUserInfo> {

    private Role roleInNetwork;
    private UserEntity user;

    public NetworkUserInfo() {
    }

    public NetworkUserInfo(Role roleInNetwork, UserEntity user) {
        this.roleInNetwork = roleInNetwork;
        this.user = user;
    }

    /**
     * Reads in the same order writeToParcel writes: the role as a Serializable, then the user
     * through UserEntity's class loader. Changing the order on one side only breaks unparceling.
     */
    public NetworkUserInfo(Parcel source) {
        roleInNetwork = (Role) source.readSerializable();
        user = source.readParcelable(UserEntity.class.getClassLoader());
    }

    public Role getRoleInNetwork() {
        return roleInNetwork;
    }

    public void setRoleInNetwork(Role roleInNetwork) {
        this.roleInNetwork = roleInNetwork;
    }

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(roleInNetwork);
        dest.writeParcelable(user, 0);
    }

    public static final Parcelable.Creator<NetworkUserInfo> CREATOR = new Parcelable.Creator<NetworkUserInfo>() {

        @Override
        public NetworkUserInfo createFromParcel(Parcel source) {
            return new NetworkUserInfo(source);
        }

        @Override
        public NetworkUserInfo[] newArray(int size) {
            return new NetworkUserInfo[size];
        }
    };

    @Override
    public int compareTo(NetworkUserInfo other) {
        // Compare first nicknames, then emails
        String thisUserIdentifier;

        // isNotBlank rejects null, empty and whitespace-only nicknames, so a nickname of "  "
        // falls back to the email.
        if (getUser().getUserProfile() != null && StringUtils.isNotBlank(getUser().getUserProfile().getNickname())) {
            thisUserIdentifier = getUser().getUserProfile().getNickname();
        } else {
            thisUserIdentifier = getUser().getEmail();
        }

        String otherUserIdentifier;

        if (other.getUser().getUserProfile() != null && StringUtils.isNotBlank(other.getUser().getUserProfile().getNickname())) {
            otherUserIdentifier = other.getUser().getUserProfile().getNickname();
        } else {
            otherUserIdentifier = other.getUser().getEmail();
        }

        // For example, "anna" and "Anna" compare as 0 here and fall through to the id comparison,
        // while "anna" sorts before "bob".
        int nameComparison = thisUserIdentifier.compareToIgnoreCase(otherUserIdentifier);
        if (nameComparison == 0) {
            // Distinguish users with same name
            return getUser().getId().compareTo(other.getUser().getId());
        }

        return nameComparison;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NetworkUserInfo that = (NetworkUserInfo) o;

        // Only user ids are compared, so the same user held under two different roles counts as
        // equal, which matches hashCode below.
        return new EqualsBuilder()
            .append(user.getId(), that.user.getId())
            .isEquals();
    }

    @Override
    public int hashCode() {
        return user.getId().hashCode();
    }
}
