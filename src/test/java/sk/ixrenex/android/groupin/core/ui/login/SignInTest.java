/*
 * Drives the e-mail sign-in and sign-up screens against ReplacementServer, starting each test on
 * the e-mail login screen. It checks the sign-up field rules, account creation with the password
 * stored as a SHA-256 hex digest, refusal of an address that differs only in letter case, sign-in
 * with wrong and right passwords, automatic sign-in on the next start and the fallback to the
 * sign-in buttons when that is refused, the not-activated message, and which forgotten-password
 * requests reach the server.
 */
package sk.ixrenex.android.groupin.core.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sk.ixrenex.android.groupin.AppHost;
import sk.ixrenex.android.groupin.ReplacementTest;
import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ReplacementTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        host.click(R.id.btn_login_email);
        assertTrue(host.current() instanceof EmailLoginActivity);
    }

    /**
     * Fills all four sign-up fields and taps create; validation errors show on the fields
     * themselves.
     */
    private void signUp(String email, String name, String password, String again) throws Exception {
        host.type(R.id.et_signup_email, email);
        host.type(R.id.et_signup_name, name);
        host.type(R.id.et_signup_password, password);
        host.type(R.id.et_signup_password_again, again);
        host.click(R.id.btn_signup_create_account);
    }

    private CharSequence error(int id) {
        // Returns the field's error text, or null when the field has none.
        return ((TextView) host.current().findViewById(id)).getError();
    }

    @Test
    public void signUpCreatesTheAccountOnceAndChecksItsFields() throws Exception {
        host.type(R.id.et_login_email, "new@harborview.org");
        // The e-mail typed on the login screen is carried over into the sign-up form.
        host.click(R.id.btn_email_signup);
        assertTrue(host.current() instanceof SignUpActivity);
        assertEquals("new@harborview.org", ((TextView) host.current().findViewById(R.id.et_signup_email)).getText().toString());

        // A password mismatch, a five-letter password and an empty name each stop before an
        // account exists, as the null lookup after them proves.
        signUp("new@harborview.org", "Nina New", "secret1", "secret2");
        assertEquals(host.current().getString(R.string.groupin_validation_passwords_do_not_match), error(R.id.et_signup_password_again).toString());
        signUp("new@harborview.org", "Nina New", "short", "short");
        assertNotNull(error(R.id.et_signup_password));
        signUp("new@harborview.org", "", "secret1", "secret1");
        assertNotNull(error(R.id.et_signup_name));
        assertNull(server.inspect(s -> s.accountByEmail("new@harborview.org")));

        signUp("new@harborview.org", "Nina New", "secret1", "secret1");
        assertTrue(AppHost.dialogTexts().contains(host.current().getString(R.string.groupin_dialog_success_signup_message)));
        // The server stores sha256Hex of the password rather than the password itself.
        assertEquals(ReplacementServer.sha256Hex("secret1"), server.inspect(s -> s.accountByEmail("new@harborview.org").passwordHash));

        // Differing only in letter case, the address counts as the same account and is refused as
        // already activated.
        signUp("NEW@harborview.org", "Nina Again", "secret1", "secret1");
        assertTrue(AppHost.dialogTexts().contains(host.current().getString(R.string.groupin_error_password_login_already_activated)));
    }

    @Test
    public void signInOpensTheMainScreenOnlyWithTheRightPasswordAndSignsInByItselfNextTime() throws Exception {
        host.click(R.id.btn_email_login);
        // Tapping sign-in with an empty form puts an error on the e-mail field.
        assertNotNull(error(R.id.et_login_email));

        host.type(R.id.et_login_email, "member@harborview.org");
        host.type(R.id.et_login_password, "wrong-password");
        host.click(R.id.btn_email_login);
        assertTrue(AppHost.dialogTexts().contains(host.current().getString(R.string.groupin_error_email_or_password_incorrect)));

        host.type(R.id.et_login_password, "member123");
        host.click(R.id.btn_email_login);
        assertTrue(host.current() instanceof AppMainActivity);

        // starting the app again signs in with the remembered credentials
        assertTrue(AppHost.start().current() instanceof AppMainActivity);

        // a refused automatic sign-in gives the sign-in buttons back
        server.inspect(s -> s.accountByEmail("member@harborview.org").passwordHash = "changed");
        // Changing the stored hash makes the remembered password fail, so the app must show the
        // login details and hide the wait text.
        AppHost refused = AppHost.start();
        assertTrue(refused.current() instanceof LoginActivity);
        assertEquals(android.view.View.VISIBLE, visibility(refused, R.id.llLoginDetails));
        assertEquals(android.view.View.GONE, visibility(refused, R.id.tvPleaseWait));
    }

    @Test
    public void notActivatedAccountIsTold() throws Exception {
        host.type(R.id.et_login_email, "pending@harborview.org");
        host.type(R.id.et_login_password, "pending123");
        host.click(R.id.btn_email_login);
        assertTrue(AppHost.dialogTexts().contains(host.current().getString(R.string.groupin_error_password_login_not_activated)));
    }

    @Test
    public void forgottenPasswordRequestReachesTheReplacementForKnownAddressesOnly() throws Exception {
        // A known address, an unknown one and one containing a space; only the last keeps the
        // dialog open, and only the known one is recorded by the server.
        for (String email : new String[]{"member@harborview.org", "nobody@harborview.org", "not an address"}) {
            host.click(R.id.btn_email_forgot);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            findEditText((android.view.ViewGroup) dialog.getWindow().getDecorView()).setText(email);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.settle();
            // The dialog stays open exactly when the input is refused, here when it contains a
            // space.
            assertEquals(email.contains(" "), dialog.isShowing());
            dialog.dismiss();
        }
        // passwordChangeRequests gains an entry only for the known account, even though the
        // unknown address also closed the dialog.
        assertEquals(java.util.List.of("member@harborview.org"), server.inspect(s -> s.passwordChangeRequests));
    }

    /**
     * Depth-first search of the dialog's view tree for the first EditText, returning null when
     * there is none.
     */
    private static EditText findEditText(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
            if (child instanceof android.view.ViewGroup) {
                EditText found = findEditText((android.view.ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
