/*
 * Four role constants; NetworkUserInfo parcels one with writeSerializable.
 */
package sk.ixrenex.android.groupin.integration.model;

public enum Role {
    PUBLIC, ADMIN, MEMBERSHIP_APP, FRANCHISOR
}
