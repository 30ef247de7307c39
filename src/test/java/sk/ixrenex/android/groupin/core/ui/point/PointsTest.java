/*
 * Checks the points purchase screen reached from the signed-in member's profile: the list of
 * offers, and what happens when a purchase does not go through. pointsScreen sets up that state
 * for both tests. It switches the main pager to index 2, opens My Profile from the menu and taps
 * the buy-points button, and it asserts that PointsSelectionActivity is current before returning
 * the host.
 */
package sk.ixrenex.android.groupin.core.ui.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.ixrenex.android.groupin.AppHost;
import sk.ixrenex.android.groupin.ReplacementTest;
import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.SignedIn;
import sk.ixrenex.android.groupin.core.ui.user.UserDetailsActivity;

@RunWith(RobolectricTestRunner.class)
public class PointsTest extends ReplacementTest {

    static AppHost pointsScreen() throws Exception {
        AppHost host = SignedIn.member();
        ((ViewPager) host.current().findViewById(R.id.pager)).setCurrentItem(2);
        // The My Profile menu item is clicked only after the pager is on index 2 and has settled.
        host.settle();
        host.clickMenu(R.id.menuItemMyProfile);
        host.click(R.id.btn_buy_points);
        assertTrue(host.current() instanceof PointsSelectionActivity);
        return host;
    }

    @Test
    public void offersListPointsAndPricePerRow() throws Exception {
        AppHost host = pointsScreen();
        ListView offers = (ListView) host.current().findViewById(R.id.lv_points);
        assertEquals(3, offers.getAdapter().getCount());
        // getChildAt(0) is the first laid-out row, which is adapter position 0 while the list is
        // not scrolled.
        View first = offers.getChildAt(0);
        assertEquals("100 points", ((TextView) first.findViewById(R.id.tv_points_value)).getText().toString());
        assertEquals("0.99", ((TextView) first.findViewById(R.id.tv_price_value)).getText().toString());
    }

    @Test
    public void cancelledPurchaseShowsTheBuyErrorAndCreditsNothing() throws Exception {
        AppHost host = pointsScreen();
        // On this screen the purchase ends without completing. The buy error dialog must show, and
        // no buy request may reach the server.
        host.click(R.id.btn_buy_points);
        assertTrue(AppHost.dialogTexts().contains(host.current().getString(R.string.groupin_point_buy_dialog_error_text)));
        assertTrue(server.inspect(s -> s.pointBuyRequests.isEmpty()));
        host.click(cn.pedant.SweetAlert.R.id.confirm_button);

        // The balance is changed on the server only after the failed purchase, so going up to the
        // profile must load it again. It is shown with two decimals: 40 → "40.00".
        server.inspect(s -> s.accountByEmail(SignedIn.MEMBER).points = new java.math.BigDecimal("40"));
        host.up();
        assertTrue(host.current() instanceof UserDetailsActivity);
        assertEquals("40.00", ((TextView) host.current().findViewById(R.id.tv_points_balance)).getText().toString());
    }
}
