/*
 * Checks the signed-in main screen: its four-tab strip and pager, the lists each page fills from
 * the replacement server, the empty view, paging by pull-to-refresh, and the errors shown when the
 * server stops or rejects the token. Tests sign in with SignedIn.member or SignedIn.admin. They
 * change server data through server.inspect before or during a run and count list rows with rows.
 * In host.pull, true pulls at the top for newer items and false at the bottom for older ones.
 */
package sk.ixrenex.android.groupin.core.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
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
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ReplacementTest {

    /**
     * Takes the tab strip to be the first child of the sliding_tabs view, so that tab i is the
     * strip's child i.
     */
    private static ViewGroup tabStrip(AppHost host) {
        return (ViewGroup) ((ViewGroup) host.current().findViewById(R.id.sliding_tabs)).getChildAt(0);
    }

    @Test
    public void fourTabsWithTitlesAndIconsChangePageOnTapAndFillFromTheReplacement() throws Exception {
        AppHost host = SignedIn.member();
        ViewPager pager = (ViewPager) host.current().findViewById(R.id.pager);
        ViewGroup strip = tabStrip(host);
        String[] titles = {"Posts", "Events", "Members", "Premium"};
        for (int i = 0; i < 4; i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            assertEquals(titles[i], tab.getText().toString());
            // Index 1 of getCompoundDrawables is the top drawable, so every tab must carry an icon
            // above its title.
            assertTrue(tab.getCompoundDrawables()[1] != null);
        }
        // Going from the last tab down means the first tap is not on the page already shown, so
        // each assertion sees a real page change; the last tap, on index 0, comes from index 1.
        for (int i = 3; i >= 0; i--) {
            strip.getChildAt(i).performClick();
            host.settle();
            assertEquals(i, pager.getCurrentItem());
            assertTrue(strip.getChildAt(i).isSelected());
        }
        assertEquals(2, rows(host, R.id.lv_posts));
        ListView posts = (ListView) host.current().findViewById(R.id.lv_posts);
        // Builds adapter row 1 directly with getView, so its comment preview is checked without
        // any scrolling or layout.
        ViewGroup comments = (ViewGroup) posts.getAdapter().getView(1, null, posts).findViewById(R.id.ll_post_preview_comments);
        assertTrue(AppHost.visibleTexts(comments).contains("Great, see you there."));
        // The events, members and premium lists are counted only after the pager has moved to the
        // last page and settled.
        pager.setCurrentItem(3);
        host.settle();
        assertEquals(2, rows(host, R.id.lv_events));
        assertEquals(2, rows(host, R.id.lv_users));
        assertEquals(1, rows(host, R.id.lv_premium));
    }

    @Test
    public void emptyFeedShowsTheEmptyView() throws Exception {
        // Posts are cleared before sign-in, so the first feed load returns nothing.
        server.inspect(s -> { s.posts.clear(); return null; });
        AppHost host = SignedIn.member();
        assertEquals(0, rows(host, R.id.lv_posts));
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.lv_empty_view).getVisibility());
    }

    @Test
    public void pullsLoadOlderPagesAtTheBottomAndOnlyChangesAtTheTop() throws Exception {
        // 45 older posts besides the 2 of the seed: the first page holds 40
        for (int i = 0; i < 45; i++) {
            int n = i;
            // Each extra post is dated one day before now minus n seconds; for example n = 44
            // gives now − 86,400,000 − 44,000 ms, the oldest of them. The ids 10,000 to 10,044 are
            // used as map keys.
            server.inspect(s -> s.posts.put(10_000 + n, post(s, 10_000 + n, System.currentTimeMillis() - 86_400_000L - n * 1000L)));
        }
        AppHost host = SignedIn.admin();
        // Of 47 posts, the first load shows a page of 40.
        assertEquals(40, rows(host, R.id.lv_posts));
        host.pull(R.id.swipy_posts, false);
        // The bottom pull brings the remaining 7, so all 45 + 2 = 47 are listed.
        assertEquals(47, rows(host, R.id.lv_posts));
        // an older page leaves no checksum; the next newest page brings one, and when nothing
        // changed the same checksum answers no list and the rows stay
        host.pull(R.id.swipy_posts, true);
        host.pull(R.id.swipy_posts, true);
        assertEquals(47, rows(host, R.id.lv_posts));
        // A post dated now is newer than every other one, so the next top pull must add exactly
        // it: 47 + 1 = 48.
        server.inspect(s -> s.posts.put(20_000, post(s, 20_000, System.currentTimeMillis())));
        host.pull(R.id.swipy_posts, true);
        assertEquals(48, rows(host, R.id.lv_posts));
    }

    /**
     * Builds an unsaved post written by the admin account, with content "post <id>"; callers store
     * it under the same id they pass in.
     */
    private static ReplacementServer.Post post(ReplacementServer s, int id, long added) {
        ReplacementServer.Post post = new ReplacementServer.Post();
        post.id = id;
        post.authorId = s.accountByEmail(SignedIn.ADMIN).id;
        post.added = added;
        post.content = "post " + id;
        return post;
    }

    @Test
    public void aFailedPullShowsTheErrorAndStopsTheSpinner() throws Exception {
        AppHost host = SignedIn.member();
        // With the server stopped, the next pull fails on the network.
        server.stop();
        host.pull(R.id.swipy_posts, true);
        assertTrue(AppHost.dialogTexts().contains(host.current().getString(R.string.groupin_processing_error_title)));
        // After the error, the refresh layout must no longer spin.
        assertFalse(((com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout) host.current().findViewById(R.id.swipy_posts)).isRefreshing());
    }

    @Test
    public void rejectedTokenLeadsBackThroughSignInToTheMainScreen() throws Exception {
        AppHost host = SignedIn.member();
        // Clearing every token makes the server reject the token the app holds.
        server.inspect(s -> { s.tokens.clear(); return null; });
        host.pull(R.id.swipy_posts, true);
        assertTrue(AppHost.dialogTexts().contains(host.current().getString(R.string.groupin_authentication_error)));
        // Confirming the authentication error starts a fresh sign-in, which must end on the main
        // screen with exactly one new token on the server.
        host.click(cn.pedant.SweetAlert.R.id.confirm_button);
        assertTrue(host.current() instanceof AppMainActivity);
        assertEquals(1, server.inspect(s -> s.tokens.size()).intValue());
    }
}
