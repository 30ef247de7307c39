/*
 * Drives the login screen's Facebook and Google sign-in buttons through AppHost under Robolectric,
 * then checks which activity is current and what the replacement server recorded, read through
 * server.inspect. Each test starts the app with AppHost.start(). The Facebook outcome and the
 * account picker's cancel flag are static switches on StandInAccount and AccountPicker that a test
 * sets before clicking. tearDown puts both back after every test. The email dialog is answered by
 * finding its first EditText with editText and pressing the positive button.
 */
package sk.ixrenex.android.groupin.core.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.StandInAccount;
import com.google.android.gms.common.AccountPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sk.ixrenex.android.groupin.AppHost;
import sk.ixrenex.android.groupin.ReplacementTest;
import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest extends ReplacementTest {

    /**
     * The two switches are static, so they outlive a test; resetting them here keeps a CANCEL
     * outcome or a cancelled picker from carrying into later tests in the same run.
     */
    @After
    public void tearDown() {
        StandInAccount.setOutcome(StandInAccount.Outcome.SUCCESS);
        AccountPicker.setCancel(false);
    }

    /**
     * Depth-first search that checks the view itself first, then each child in index order. It
     * returns the first EditText found, or null when the subtree has none; a view that is neither
     * an EditText nor a ViewGroup ends its branch.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Acts on whichever dialog ShadowDialog saw last, so the email dialog must be the newest one
     * when this is called. settle lets the click's work finish before the caller asserts.
     */
    private void answerEmailDialog(AppHost host, String email) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = editText(dialog.getWindow().getDecorView());
        field.setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    @Test
    public void facebookSignInAsksForTheMissingEmailThenOpensTheMainScreenAndSignsInByItselfNextTime() throws Exception {
        AppHost host = AppHost.start();
        host.click(R.id.btn_signin_facebook);
        assertTrue(host.current() instanceof LoginActivity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // A malformed address must keep the same dialog open and set an error on its field instead
        // of going on.
        answerEmailDialog(host, "not-an-address");
        assertTrue(dialog.isShowing());
        assertNotNull(editText(dialog.getWindow().getDecorView()).getError());

        answerEmailDialog(host, "fb.person@harborview.org");
        assertTrue(host.current() instanceof AppMainActivity);
        // The account is looked up by the address typed into the dialog, so this shows that the
        // typed email is the one the server stored.
        assertEquals("Facebook User", server.inspect(s -> s.accountByEmail("fb.person@harborview.org").nickname));

        // A second fresh start lands straight on the main screen, which shows that the sign-in is
        // kept across launches.
        assertTrue(AppHost.start().current() instanceof AppMainActivity);
    }

    @Test
    public void cancelledFacebookSignInSaysItFailed() throws Exception {
        StandInAccount.setOutcome(StandInAccount.Outcome.CANCEL);
        AppHost host = AppHost.start();
        host.click(R.id.btn_signin_facebook);
        assertTrue(host.current() instanceof LoginActivity);
        assertEquals(host.current().getString(R.string.groupin_login_failed), ShadowToast.getTextOfLatestToast());
        // A cancelled sign-in must leave the server without any token.
        assertTrue(server.inspect(s -> s.tokens.isEmpty()));
    }

    @Test
    public void googleSignInOpensTheMainScreenAndACancelledChoiceStaysOnSignIn() throws Exception {
        AccountPicker.setCancel(true);
        AppHost host = AppHost.start();
        host.click(R.id.btn_signin_google);
        assertTrue(host.current() instanceof LoginActivity);
        // This holds when no dialog was shown at all, or when the latest one is closed; either way
        // a cancelled picker leaves nothing open.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // The same host tries again with the picker no longer cancelled, so this second click goes
        // through.
        AccountPicker.setCancel(false);
        host.click(R.id.btn_signin_google);
        assertTrue(host.current() instanceof AppMainActivity);
        assertNotNull(server.inspect(s -> s.accountByEmail("google.user@example.org")));
    }
}
