/*
 * Enumerates two access kinds, PAYMENT and OTP, with no further data attached.
 */
package sk.ixrenex.android.groupin.integration.model;

public enum UserAccess
{
    PAYMENT,
    OTP
}
