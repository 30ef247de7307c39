/*
 * Declares an empty type with no fields or methods, so instances carry no data.
 */
package sk.ixrenex.android.groupin.integration.model;

public class PostAccessTypeEntity {
}
