/*
 * Distinguishes public events from paid ones.
 */
package sk.ixrenex.android.groupin.integration.model;

public enum EventType {
    PUBLIC,
    PAID
}
