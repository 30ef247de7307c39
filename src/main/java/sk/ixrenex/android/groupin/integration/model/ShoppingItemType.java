/*
 * Names the two item kinds PointFacade.buyItem accepts: GROUP and POST.
 */
package sk.ixrenex.android.groupin.integration.model;

public enum ShoppingItemType
{
    GROUP,
    POST
}
