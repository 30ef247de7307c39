/*
 * Drives the premium-group screens through AppHost against a ReplacementServer, then checks both
 * what the screens show and what the server holds afterwards. Each test gets a host from tab(...,
 * 3) that shows the lv_premium list. It then taps, types, pulls and picks menu items, and each of
 * these lets the screen settle. Server state is read through server.inspect, which runs a function
 * on that state and returns its result. The seed has a single group, "Sailing course", priced 100
 * with one post; deleting it empties the group map. Flows that show a question and then a result
 * need two confirm taps, in that order.
 */
package sk.ixrenex.android.groupin.core.ui.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sk.ixrenex.android.groupin.AppHost;
import sk.ixrenex.android.groupin.ReplacementTest;
import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.SignedIn;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.core.ui.post.PostDetailsActivity;
import sk.ixrenex.android.groupin.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest extends ReplacementTest {

    /**
     * SweetAlert's confirm button: AppHost looks up ids in a showing dialog before the activity,
     * so clicking this confirms or dismisses the dialog on top.
     */
    private static final int OK = cn.pedant.SweetAlert.R.id.confirm_button;

    /**
     * Takes the first value of the server's group map, which with the single-group seed is
     * "Sailing course"; tests that add groups look theirs up by name instead.
     */
    private ReplacementServer.Group group() {
        return server.inspect(s -> s.groups.values().iterator().next());
    }

    @Test
    public void groupPostsOpenFromTheTabAndEachOpensItsDetails() throws Exception {
        AppHost host = tab(SignedIn.admin(), 3);
        host.clickRow(R.id.lv_premium, 0);
        assertTrue(host.current() instanceof PremiumPostsListActivity);
        assertEquals("Sailing course", host.current().getTitle().toString());
        assertEquals(1, rows(host, R.id.lv_posts));
        host.clickRow(R.id.lv_posts, 0);
        assertTrue(host.current() instanceof PostDetailsActivity);
        assertEquals("Wind, sails and the first tack.", text(host, R.id.tv_post_details_preview_content));
    }

    @Test
    public void aFailedPullOfGroupPostsShowsTheErrorAndStopsTheSpinner() throws Exception {
        AppHost host = tab(SignedIn.admin(), 3);
        host.clickRow(R.id.lv_premium, 0);
        // The server is stopped only after the posts list has loaded, so the pull's request is the
        // one that fails.
        server.stop();
        host.pull(R.id.swipy_posts, true);
        assertTrue(AppHost.dialogTexts().contains(host.current().getString(R.string.groupin_processing_error_title)));
        // The pull turned the spinner on before calling the listener, so a screen that fails
        // without resetting it would leave it spinning.
        assertTrue(!((com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout) host.current().findViewById(R.id.swipy_posts)).isRefreshing());
    }

    @Test
    public void aRowRecycledForAGroupWithoutAnAccessOptionOffersNone() throws Exception {
        // Adds a second group with a zero price and no one-time-token option, owned by the admin,
        // so the list has a row with no way to buy access.
        server.inspect(s -> {
            ReplacementServer.Group open = new ReplacementServer.Group();
            open.id = 99;
            open.name = "Open day";
            open.ownerId = s.accountByEmail(SignedIn.ADMIN).id;
            open.price = BigDecimal.ZERO;
            return s.groups.put(open.id, open);
        });
        AppHost host = tab(SignedIn.member(), 3);
        android.widget.ListView list = (android.widget.ListView) host.current().findViewById(R.id.lv_premium);
        // Getting the views straight from the adapter lets the test pass the first row's view back
        // as convertView, the way a scrolling list recycles rows.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_premium_buy).getVisibility());
        // Row 1 reuses row 0's view, whose buy button was VISIBLE; the adapter must set it to GONE
        // for the free group rather than keep the old state.
        row = list.getAdapter().getView(1, row, list);
        assertEquals("Open day", ((TextView) row.findViewById(R.id.tv_premium_preview_name)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.btn_premium_buy).getVisibility());
    }

    @Test
    public void oneTimeTokenGivesAccessOnlyWhenRight() throws Exception {
        AppHost host = tab(SignedIn.member(), 3);
        host.click(R.id.btn_premium_buy);
        assertTrue(host.current() instanceof PremiumAccessActivity);
        assertEquals("Sailing course", text(host, R.id.tv_premium_preview_name));
        assertEquals(View.VISIBLE, visibility(host, R.id.ll_premium_access_section_otp));

        host.click(R.id.btn_premium_access_otp_go);
        // An empty token is rejected in the app with a toast, before any request reaches the
        // server.
        assertEquals(host.current().getString(R.string.groupin_premium_access_empty_otp_error), ShadowToast.getTextOfLatestToast());

        host.type(R.id.et_otp_value, "WRONG");
        host.click(R.id.btn_premium_access_otp_go);
        assertTrue(AppHost.dialogTexts().contains(host.current().getString(R.string.groupin_processing_error_otp)));
        // A wrong token leaves no access entry for the member on the group, so the error dialog is
        // not shown over a granted access.
        assertNull(server.inspect(s -> group().access.get(s.accountByEmail(SignedIn.MEMBER).id)));
        host.click(OK);

        // The seeded group's token; a correct one shows a success dialog, and confirming it opens
        // the group's posts.
        host.type(R.id.et_otp_value, "HARBOR-2026");
        host.click(R.id.btn_premium_access_otp_go);
        assertTrue(AppHost.dialogTexts().contains(host.current().getString(R.string.groupin_dialog_success_access_message)));
        host.click(OK);
        assertTrue(host.current() instanceof PremiumPostsListActivity);
        assertEquals(1, rows(host, R.id.lv_posts));
        // Going Up returns to the main list, which must now mark the group as bought instead of
        // offering the buy button.
        host.up();
        assertTrue(host.current() instanceof AppMainActivity);
        assertEquals(View.VISIBLE, visibility(host, R.id.tv_premium_already_bought));
    }

    @Test
    public void tooFewPointsShowTheRewardsAndEnoughPointsBuyAccess() throws Exception {
        AppHost member = tab(SignedIn.member(), 3);
        member.click(R.id.btn_premium_buy);
        assertEquals(View.VISIBLE, visibility(member, R.id.ll_premium_access_section_payment));
        // The member has 25 points against a price of 100, so the pay button is hidden and the
        // rewards text is shown, formatted with the arguments 5, 10 and 2.
        assertEquals("100", text(member, R.id.tv_package_price));
        assertEquals("25", text(member, R.id.tv_points_balance));
        assertEquals(View.GONE, visibility(member, R.id.btn_premium_pay));
        assertEquals(member.current().getString(R.string.groupin_premium_access_payment_infotext_rewards, 5, 10, 2), text(member, R.id.tv_premium_access_payment_infotext_rewards));

        AppHost admin = tab(SignedIn.admin(), 3);
        admin.click(R.id.btn_premium_buy);
        assertEquals(View.VISIBLE, visibility(admin, R.id.btn_premium_pay));
        // The first confirm accepts the payment question and the second dismisses the success
        // dialog.
        admin.click(R.id.btn_premium_pay);
        admin.click(OK);
        assertTrue(AppHost.dialogTexts().contains(admin.current().getString(R.string.groupin_dialog_success_access_message)));
        admin.click(OK);
        assertTrue(admin.current() instanceof PremiumPostsListActivity);
        // The admin starts with 505 points and pays 100, leaving 405. assertEquals uses
        // BigDecimal.equals, which also compares scale, so the server must store 405 with scale 0.
        assertEquals(new BigDecimal("405"), server.inspect(s -> s.accountByEmail(SignedIn.ADMIN).points));
    }

    @Test
    public void adminAddsAGroupOnceItHasANameAndAnAccessOption() throws Exception {
        AppHost member = tab(SignedIn.member(), 3);
        // Only an admin's toolbar has the add-group item, so for a member the lookup returns null.
        assertNull(member.menuItem(R.id.menuItemAddPremium));

        AppHost host = tab(SignedIn.admin(), 3);
        host.clickMenu(R.id.menuItemAddPremium);
        assertTrue(host.current() instanceof PremiumAddActivity);
        // Validation runs in order: the name first, then at least one access option, then a price
        // if payment is checked.
        host.clickMenu(R.id.menuItemAddPremiumSubmit);
        assertEquals(host.current().getString(R.string.groupin_validation_field_required), String.valueOf(((TextView) host.current().findViewById(R.id.et_group_name)).getError()));

        host.type(R.id.et_group_name, "Navigation");
        host.clickMenu(R.id.menuItemAddPremiumSubmit);
        assertTrue(AppHost.dialogTexts().contains(host.current().getString(R.string.groupin_dialog_warning_add_premium_package_access_option_mandatory)));
        host.click(OK);

        host.click(R.id.chb_payment);
        host.clickMenu(R.id.menuItemAddPremiumSubmit);
        assertEquals(host.current().getString(R.string.groupin_error_event_add_price_empty), String.valueOf(((TextView) host.current().findViewById(R.id.et_group_price)).getError()));
        host.type(R.id.et_group_price, "50");
        host.click(R.id.chb_otp);
        host.clickMenu(R.id.menuItemAddPremiumSubmit);
        host.click(OK);
        assertTrue(host.current() instanceof AppMainActivity);
        assertEquals(2, rows(host, R.id.lv_premium));
        ReplacementServer.Group added = server.inspect(s -> s.groups.values().stream().filter(g -> g.name.equals("Navigation")).findFirst().get());
        // compareTo ignores scale, so a stored price of 50.00 passes as well as 50.
        assertEquals(0, new BigDecimal("50").compareTo(added.price));
        assertTrue(added.otp);
    }

    @Test
    public void adminEditsAndDeletesAGroupFromItsPosts() throws Exception {
        AppHost host = tab(SignedIn.admin(), 3);
        host.clickRow(R.id.lv_premium, 0);
        host.clickMenu(R.id.menuItemEditPremiumGroup);
        assertTrue(host.current() instanceof PremiumEditActivity);
        assertEquals("Sailing course", text(host, R.id.et_group_name));
        assertEquals("100", text(host, R.id.et_group_price));
        // A price with a comma as the decimal mark is refused with the same error that an empty
        // price gets.
        host.type(R.id.et_group_price, "12,5");
        host.clickMenu(R.id.menuItemEditPremiumSubmit);
        assertEquals(host.current().getString(R.string.groupin_error_event_add_price_empty), String.valueOf(((TextView) host.current().findViewById(R.id.et_group_price)).getError()));
        host.type(R.id.et_group_price, "100");
        host.type(R.id.et_group_name, "Sailing course II");
        host.clickMenu(R.id.menuItemEditPremiumSubmit);
        host.click(OK);
        assertTrue(host.current() instanceof PremiumPostsListActivity);
        assertEquals("Sailing course II", host.current().getTitle().toString());
        assertEquals("Sailing course II", group().name);

        // The first confirm accepts the delete question. The group map is then already empty, and
        // the second confirm closes the result and returns to an empty main list.
        host.clickMenu(R.id.menuItemDeletePremiumGroup);
        host.click(OK);
        assertTrue(server.inspect(s -> s.groups.isEmpty()));
        host.click(OK);
        assertTrue(host.current() instanceof AppMainActivity);
        assertEquals(0, rows(host, R.id.lv_premium));
    }

    @Test
    public void adminAddsAPremiumPostWithContent() throws Exception {
        AppHost host = tab(SignedIn.admin(), 3);
        host.clickRow(R.id.lv_premium, 0);
        host.clickMenu(R.id.menuItemAddPremiumPost);
        assertTrue(host.current() instanceof PremiumPostAddActivity);
        host.clickMenu(R.id.menuItemAddPostSubmit);
        assertEquals(host.current().getString(R.string.groupin_validation_field_required), String.valueOf(((TextView) host.current().findViewById(R.id.et_post_add_post_content)).getError()));
        host.type(R.id.et_post_add_post_content, "Lesson 2: reefing.");
        // of several pictures picked at once, the first is uploaded
        host.clickMenu(R.id.menuItemUploadImage);
        // A three-byte file in the app's cache dir stands as the picked picture; its content does
        // not matter to the test.
        java.io.File reef = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "reef.png");
        java.nio.file.Files.write(reef.toPath(), new byte[]{1, 2, 3});
        android.content.Intent several = new android.content.Intent();
        // Both ClipData items carry the same uri, so a count of 1 at the end shows that only the
        // first pick is kept, not that duplicates are dropped.
        several.setClipData(android.content.ClipData.newRawUri(null, android.net.Uri.fromFile(reef)));
        several.getClipData().addItem(new android.content.ClipData.Item(android.net.Uri.fromFile(reef)));
        // The result goes to the last intent the app sent outside itself, which is the picker that
        // menuItemUploadImage started.
        host.answerOutside(android.app.Activity.RESULT_OK, several);
        // The upload runs in the background, so the test waits until the add screen is on top
        // again before counting images.
        host.settleUntil(() -> host.current() instanceof PremiumPostAddActivity);
        assertEquals(1, ((android.view.ViewGroup) host.current().findViewById(R.id.ll_post_add_post_images)).getChildCount());
        host.clickMenu(R.id.menuItemAddPostSubmit);
        host.click(OK);
        assertTrue(host.current() instanceof PremiumPostsListActivity);
        assertEquals(2, rows(host, R.id.lv_posts));
    }
}
