/*
 * Three payment channel constants; PointBuyInput stores one per purchase request.
 */
package sk.ixrenex.android.groupin.integration.model;

public enum ShoppingChannelType {
    GOPAY, INAPP_APPLE, INAPP_GOOGLE
}
