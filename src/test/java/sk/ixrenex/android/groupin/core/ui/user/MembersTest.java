/*
 * Drives the member list and user-details screens through AppHost against a ReplacementServer, for
 * both a member and an admin. The seeded network has two accounts, listed with the admin first,
 * and the row constants rely on that order. Tests tap rows and menu items, confirm SweetAlert
 * dialogs, and then check the screen, the server state read through server.inspect, and for
 * profile edits the persistent cache that RoboGuice injects. Server failures are produced by
 * stopping the server or by marking an account removed before the request is made.
 */
package sk.ixrenex.android.groupin.core.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.google.inject.Key;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import sk.ixrenex.android.groupin.AppHost;
import sk.ixrenex.android.groupin.ReplacementTest;
import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.SignedIn;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.integration.model.UserEntity;

@RunWith(RobolectricTestRunner.class)
public class MembersTest extends ReplacementTest {

    /**
     * Row positions in lv_users; clickRow adds the list's header count to these.
     */
    private static final int ADMIN_ROW = 0;
    private static final int MEMBER_ROW = 1;

    /**
     * Reads the account's role string from the server; the tests expect "ADMIN" or "PUBLIC".
     */
    private String role(String email) {
        return server.inspect(s -> s.accountByEmail(email).role);
    }

    @Test
    public void memberDetailsShowNameAndAboutAndNoAdminItemsForAMember() throws Exception {
        AppHost host = tab(SignedIn.member(), 2);
        host.clickRow(R.id.lv_users, ADMIN_ROW);
        assertTrue(host.current() instanceof UserDetailsActivity);
        assertEquals("Hanna Admin", text(host, R.id.tv_user_details_user_name));
        assertEquals("I run the group.", text(host, R.id.tv_user_details_user_about));
        // Points are shown only on one's own profile, so they are hidden on another member's
        // details.
        assertEquals(View.GONE, host.current().findViewById(R.id.ll_points_section).getVisibility());
        assertNull(host.menuItem(R.id.menuItemUserDetailsAdminUser));
        assertNull(host.menuItem(R.id.menuItemUserDetailsDeleteUser));
        assertNull(host.menuItem(R.id.menuItemUserDetailsEdit));
    }

    @Test
    public void myProfileShowsMyPointsBalanceAndNoAdminItems() throws Exception {
        AppHost host = tab(SignedIn.admin(), 2);
        host.clickMenu(R.id.menuItemMyProfile);
        assertTrue(host.current() instanceof UserDetailsActivity);
        // 500 of the seed and the day's sign-in reward
        assertEquals("505.00", text(host, R.id.tv_points_balance));
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.btn_buy_points).getVisibility());
        assertTrue(host.menuItem(R.id.menuItemUserDetailsEdit).isVisible());
        assertNull(host.menuItem(R.id.menuItemUserDetailsAdminUser));
    }

    @Test
    public void adminMakesAMemberAnAdminAndBackAgain() throws Exception {
        AppHost host = tab(SignedIn.admin(), 2);
        host.clickRow(R.id.lv_users, MEMBER_ROW);
        assertEquals("Mark Member", text(host, R.id.tv_user_details_user_name));
        // A member without an about text gets the app's placeholder string instead of an empty
        // view.
        assertEquals(host.current().getString(R.string.groupin_user_details_no_about_info), text(host, R.id.tv_user_details_user_about));

        // The same menu item toggles the role. Its question differs for making or unmaking an
        // admin, and each case is checked against the server after the confirm.
        host.clickMenu(R.id.menuItemUserDetailsAdminUser);
        assertTrue(AppHost.dialogTexts().contains(host.current().getString(R.string.groupin_user_details_admin_confirm_dialog_question)));
        host.click(cn.pedant.SweetAlert.R.id.confirm_button);
        assertEquals("ADMIN", role(SignedIn.MEMBER));
        assertTrue(AppHost.dialogTexts().contains(host.current().getString(R.string.groupin_user_detail_update_make_admin_result)));
        host.click(cn.pedant.SweetAlert.R.id.confirm_button);

        host.clickMenu(R.id.menuItemUserDetailsAdminUser);
        assertTrue(AppHost.dialogTexts().contains(host.current().getString(R.string.groupin_user_details_unadmin_confirm_dialog_question)));
        host.click(cn.pedant.SweetAlert.R.id.confirm_button);
        assertEquals("PUBLIC", role(SignedIn.MEMBER));
        assertTrue(AppHost.dialogTexts().contains(host.current().getString(R.string.groupin_user_detail_update_unmake_admin_result)));
    }

    @Test
    public void adminRemovesAMemberAndTheDetailsClose() throws Exception {
        AppHost host = tab(SignedIn.admin(), 2);
        host.clickRow(R.id.lv_users, MEMBER_ROW);
        host.clickMenu(R.id.menuItemUserDetailsDeleteUser);
        host.click(cn.pedant.SweetAlert.R.id.confirm_button);
        // Removal sets a flag on the server account rather than deleting it, so role() and
        // accountByEmail still find it.
        assertTrue(server.inspect(s -> s.accountByEmail(SignedIn.MEMBER).removed));
        host.click(cn.pedant.SweetAlert.R.id.confirm_button);
        assertTrue(host.current() instanceof AppMainActivity);
        // a new start lists the network's members without the removed one
        AppHost again = tab(AppHost.start(), 2);
        // A fresh start reloads the list from the server, so a count of 1 shows the removed
        // account is filtered out.
        assertEquals(1, ((ListView) again.current().findViewById(R.id.lv_users)).getAdapter().getCount());
    }

    @Test
    public void failedRoleChangeShowsTheErrorInsteadOfWaiting() throws Exception {
        AppHost host = tab(SignedIn.admin(), 2);
        host.clickRow(R.id.lv_users, MEMBER_ROW);
        // Marking the account removed after its details opened makes the later role request fail
        // on the server.
        server.inspect(s -> { s.accountByEmail(SignedIn.MEMBER).removed = true; return null; });
        host.clickMenu(R.id.menuItemUserDetailsAdminUser);
        host.click(cn.pedant.SweetAlert.R.id.confirm_button);
        assertTrue(AppHost.dialogTexts().contains(host.current().getString(R.string.groupin_processing_error_title)));
    }

    @Test
    public void aListThatCannotLoadShowsTheErrorAndStopsTheSpinner() throws Exception {
        AppHost host = SignedIn.member();
        // Stopping the server before the tab opens makes the list's first load fail, so the
        // spinner must be reset by the error path.
        server.stop();
        tab(host, 2);
        assertTrue(AppHost.dialogTexts().contains(host.current().getString(R.string.groupin_processing_error_title)));
        assertFalse(((com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout) host.current().findViewById(R.id.swipy_users)).isRefreshing());
    }

    @Test
    public void editingMyAboutStoresItAndReplacesTheCachedUser() throws Exception {
        AppHost host = tab(SignedIn.member(), 2);
        host.clickMenu(R.id.menuItemMyProfile);
        host.clickMenu(R.id.menuItemUserDetailsEdit);
        assertTrue(host.current() instanceof UserEditActivity);
        // The edit screen's window background is a bitmap, checked through the decor view.
        assertTrue(host.current().getWindow().getDecorView().getBackground() instanceof android.graphics.drawable.BitmapDrawable);
        host.type(R.id.et_user_edit_about, "I sail on weekends.");
        host.clickMenu(R.id.menuItemUserEditConfirm);
        host.click(cn.pedant.SweetAlert.R.id.confirm_button);
        assertEquals("I sail on weekends.", server.inspect(s -> s.accountByEmail(SignedIn.MEMBER).about));
        host.click(cn.pedant.SweetAlert.R.id.confirm_button);
        assertTrue(host.current() instanceof UserDetailsActivity);
        // The persistent Cache is bound under the Persistent annotation, so it is fetched with
        // that key; its USER entry holds the signed-in user.
        Cache cache = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(Key.get(Cache.class, Persistent.class));
        assertEquals("I sail on weekends.", cache.get(CacheId.USER, UserEntity.class).getUserProfile().getAbout());
        assertEquals("I sail on weekends.", text(host, R.id.tv_user_details_user_about));
        // After saving, the details screen stays open and shows the new about text, taken from the
        // replaced cache entry.
        assertFalse(host.current().isFinishing());
    }
}
