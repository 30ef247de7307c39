/*
 * Drives FacebookHelperActivity under Robolectric with the accounts-list request and checks the
 * result intent it leaves before finishing. The outcome set on StandInAccount decides how sign-in
 * ends: success yields one page with content-creation permission, while cancel and error map to
 * distinct result codes. tearDown puts the outcome back to success because the setting is static
 * and would otherwise carry into the next test.
 */
package nautilus.framework.mobile.android.social.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.StandInAccount;

import java.util.ArrayList;

import nautilus.framework.mobile.android.social.facebook.model.FacebookPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookHelperActivityTest {

    @After
    public void tearDown() {
        StandInAccount.setOutcome(StandInAccount.Outcome.SUCCESS);
    }

    /**
     * Builds the activity with only the accounts extra, drains the main looper so queued callbacks
     * run, and requires the activity to be finishing before its shadow is handed back for reading
     * the result intent.
     */
    private static ShadowActivity getAccounts() {
        Intent intent = new Intent().putExtra(FacebookHelperActivity.EXTRA_GET_ACCOUNTS, true);
        FacebookHelperActivity activity = Robolectric.buildActivity(FacebookHelperActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return shadowOf(activity);
    }

    @Test
    public void accountsListReturnsTheSignedInAccountsPages() {
        Intent result = getAccounts().getResultIntent();
        // 99 is the default when the extra is absent, so a missing result shows up as 99 in the
        // failure message.
        assertEquals(FacebookHelperActivity.RESULT_SUCCESS, result.getIntExtra(FacebookHelperActivity.EXTRA_RESULT, 99));
        ArrayList<FacebookPage> pages = result.getParcelableArrayListExtra(FacebookHelperActivity.EXTRA_RESULT_ACCOUNTS_LIST);
        assertEquals(1, pages.size());
        assertEquals(StandInAccount.PAGE_NAME, pages.get(0).getName());
        assertTrue(pages.get(0).getPerms().contains("CREATE_CONTENT"));
    }

    @Test
    public void cancelledSignInReportsCancelAndAnErrorReportsFailure() {
        // Each outcome needs a fresh activity, so the outcome is set before each separate
        // getAccounts run.
        StandInAccount.setOutcome(StandInAccount.Outcome.CANCEL);
        assertEquals(FacebookHelperActivity.RESULT_CANCELED, getAccounts().getResultIntent().getIntExtra(FacebookHelperActivity.EXTRA_RESULT, 99));
        StandInAccount.setOutcome(StandInAccount.Outcome.ERROR);
        assertEquals(FacebookHelperActivity.RESULT_FAILURE, getAccounts().getResultIntent().getIntExtra(FacebookHelperActivity.EXTRA_RESULT, 99));
    }
}
