/*
 * Checks how IabHelper handles the activity result that ends a purchase flow. setUp binds
 * PaidBilling through AppHost, completes the helper's asynchronous setup by draining the main
 * looper, then launches a purchase with request code 10001 whose listener stores its result and
 * purchase in fields. Each test feeds one outcome to handleActivityResult and reads those fields:
 * a cancelled result, a non-zero response code, missing data and a purchase whose signature does
 * not verify each fail with no purchase, while another request code is not claimed by the helper.
 */
package sk.ixrenex.android.groupin.core.helper.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.ixrenex.android.groupin.AppHost;
import sk.ixrenex.android.groupin.BillingStandIn;
import sk.ixrenex.android.groupin.R;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

    /** Test code alone sets the billing stand-in to paid: a buy screen is handed out. */
    static final class PaidBilling extends BillingStandIn {
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // The answer holds RESULT_OK and a buy PendingIntent, so the helper can start the
            // flow; FLAG_IMMUTABLE is set because newer platforms require a mutability flag on
            // PendingIntents.
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }
    }

    private IabHelper helper;
    private IabResult result;
    private Purchase purchase;
    private Activity activity;

    @Before
    public void setUp() {
        AppHost.bindBilling(new PaidBilling());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The key comes from the app's string resources, so signatures are checked against the
        // app's configured key.
        helper = new IabHelper(activity, activity.getString(R.string.inapp_license_hash));
        helper.startSetup(r -> result = r);
        // Setup reports through the callback only once the looper runs, so result is read after
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.isSuccess());
        // 10001 must equal the request code in each handleActivityResult call below; the listener
        // overwrites result and purchase each time it is called.
        helper.launchPurchaseFlow(activity, "sk.ixrenex.android.groupin.3", 10001, (r, p) -> {
            result = r;
            purchase = p;
        }, "payload");
    }

    private void finishPurchase(int resultCode, Intent data) {
        // True means the helper claimed the result for its purchase; each outcome checked here
        // must then leave a failed result and no purchase.
        assertTrue(helper.handleActivityResult(10001, resultCode, data));
        assertTrue(result.isFailure());
        assertNull(purchase);
    }

    @Test
    public void otherRequestsAreNotTheHelpers() {
        // A different request code returns false so the caller can route that result elsewhere.
        assertFalse(helper.handleActivityResult(10002, Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void aCancelledPurchaseFails() {
        finishPurchase(Activity.RESULT_CANCELED, new Intent());
        assertEquals(IabHelper.IABHELPER_USER_CANCELLED, result.getResponse());
    }

    @Test
    public void aNotOkCodeFails() {
        // The helper reports the code taken from the intent as the response, unchanged.
        finishPurchase(Activity.RESULT_OK, new Intent().putExtra(IabHelper.RESPONSE_CODE, 6));
        assertEquals(6, result.getResponse());
    }

    @Test
    public void missingDataFails() {
        // A null intent with an OK result maps to the helper's bad-response code.
        finishPurchase(Activity.RESULT_OK, null);
        assertEquals(IabHelper.IABHELPER_BAD_RESPONSE, result.getResponse());
    }

    @Test
    public void aPurchaseWhoseSignatureDoesNotVerifyIsRefused() {
        // The data is well-formed JSON for the launched product, leaving the signature check as
        // the step that refuses it.
        finishPurchase(Activity.RESULT_OK, new Intent()
                .putExtra(IabHelper.RESPONSE_CODE, 0)
                .putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA,
                        "{\"packageName\":\"sk.ixrenex.android.groupin\",\"productId\":\"sk.ixrenex.android.groupin.3\",\"purchaseToken\":\"t1\"}")
                .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "c2lnbmF0dXJl"));
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, result.getResponse());
    }
}
