/*
 * Screen for buying point packages through Google Play in-app billing. Billing setup starts in
 * onCreate, and offers are requested once the view exists. Replies come back as sticky event-bus
 * events, which are received only between onResume and onPause. A buy tap launches the purchase
 * for SKU "<package>.<offerId>". A matching purchase is consumed and then reported to the backend
 * with buyPoints, whose reply arrives as another event. In both handlers, an authentication
 * failure clears the stored token and sends the user to the login screen.
 */
package sk.ixrenex.android.groupin.core.ui.point;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;

import roboguice.activity.RoboAppCompatActivity;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.helper.iab.IabHelper;
import sk.ixrenex.android.groupin.core.helper.iab.IabResult;
import sk.ixrenex.android.groupin.core.helper.iab.Purchase;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.integration.model.ShoppingChannelType;
import sk.ixrenex.android.groupin.integration.service.PointFacade;
import sk.ixrenex.android.groupin.integration.service.ResponseCode;
import sk.ixrenex.android.groupin.integration.service.event.PointOfferEvent;
import sk.ixrenex.android.groupin.integration.service.event.PointsBuyEvent;

public class PointsSelectionFragment extends RoboFragment  implements PointsSelectionAdapter.BuyButtonClickListener {

    @InjectView(R.id.lv_points) private ListView lvPoints;

    /**
     * Created once and kept across view recreation, so offers already loaded survive a new view.
     */
    PointsSelectionAdapter adapter;
    @Inject private EventBus eventBus;
    @Inject private PointFacade pointFacade;
    @Inject private Tracker tracker;
    @Inject AlertDialogHelper alertDialogHelper;
    @Inject @Persistent private Cache cache;
    /**
     * Created in setupIab during onCreate, then disposed and nulled in onDestroy.
     */
    IabHelper iabHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Billing setup begins before the view exists and finishes asynchronously through its
        // listener.
        setupIab();

        tracker.setScreenName("PointsSelection");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment's layout carries its own toolbar, which is installed as the activity's
        // action bar with the up arrow shown.
        View view = inflater.inflate(R.layout.fragment_point_selection, container, false);
        ((RoboAppCompatActivity) getActivity()).setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        ((RoboAppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        if (adapter == null) {
            adapter = new PointsSelectionAdapter(this);
        }
        lvPoints.setAdapter(adapter);

        // The loading indicator stays up until a PointOfferEvent arrives; only the handler's
        // non-error branch hides it.
        alertDialogHelper.showLoadingIndicator();
        // Asynchronous request; its result is delivered later to onEvent(PointOfferEvent).
        pointFacade.pointOffers();
    }

    /**
     * Consumes a completed purchase, then reports it to the backend. Only after consumption
     * succeeds is buyPoints called with the package name, SKU, purchase token and offer id; a
     * failed consumption shows an error dialog and makes no server call.
     */
    public void consumeItem(final Purchase purchase, final Integer itemId) {
        iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                if (result.isSuccess()) {
                    Ln.d("Consumption success");
                    // The dialog is switched to a loading state while the server call is in
                    // flight.
                    alertDialogHelper.changeToLoadingIndicator();
                    pointFacade.buyPoints(ShoppingChannelType.INAPP_GOOGLE, purchase.getPackageName(),
                            purchase.getSku(), purchase.getToken(), itemId);
                }
                else {
                    Ln.e("Error", result.getMessage());
                    alertDialogHelper.showErrorDialog(R.string.groupin_point_buy_dialog_error_title, R.string.groupin_point_buy_dialog_error_text,
                            R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.hide();
                                }
                            });
                }
            }
        });
    }

    /**
     * EventBus finds this handler by its onEvent name and PointsBuyEvent parameter. The sticky
     * event is removed first so the next registerSticky in onResume does not deliver it again.
     */
    public void onEvent(PointsBuyEvent pointsBuyEvent) {
        eventBus.removeStickyEvent(pointsBuyEvent);
        // A non-null error kind means the call itself failed. An UNAUTHORIZED status shows a
        // warning whose OK button clears the token, opens login and finishes the activity; any
        // other error shows the detail message.
        if (pointsBuyEvent.getErrorKind() != null) {
            if(pointsBuyEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title, R.string.groupin_authentication_error,
                        R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                cache.remove(CacheId.AUTH_TOKEN);
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                Ln.d("Calling startActivity to start LoginActivity");
                                startActivity(intent);
                                Ln.d("Calling finish() for the parent activity");
                                getActivity().finish();
                                sweetAlertDialog.hide();
                            }
                        });
            }
            else {
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined,
                                pointsBuyEvent.getErrorDetailMessage()),
                        R.string.dialog_ok, null);
            }

        }
        else {

            // With no call error, the API status string decides the outcome: "SUCCESS",
            // "ERROR_NOT_AUTHENTICATED", or anything else.
            if(pointsBuyEvent.pointBuyOutput.getApiResponseStatus().equals("SUCCESS")) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Points")
                        .setAction("Buy")
                        .build());

                alertDialogHelper.changeToSuccessfulProcessing(
                        R.string.groupin_point_buy_dialog_success_title,
                        R.string.groupin_point_buy_dialog_success_text,
                        R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.hide();
                                // RESULT_OK tells the calling activity that points were bought
                                // before this one closes.
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        });
            }
            else if(pointsBuyEvent.pointBuyOutput.getApiResponseStatus().equals("ERROR_NOT_AUTHENTICATED")) {
                cache.remove(CacheId.AUTH_TOKEN);
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                Ln.d("Calling startActivity to start LoginActivity");
                startActivity(intent);
                Ln.d("Calling finish() for the parent activity");
                getActivity().finish();
            }
            else {
                alertDialogHelper.changeToFailedProcessing(R.string.groupin_post_add_activity_title,
                        R.string.groupin_processing_error,
                        R.string.dialog_ok);
            }
            // Runs after every status branch of a successful call, but not on the error path.
            alertDialogHelper.hideLoadingIndicator();
        }
    }

    /**
     * Same structure as the buy handler; on "SUCCESS" the received offers replace the adapter's
     * rows.
     */
    public void onEvent(PointOfferEvent pointOfferEvent) {
        eventBus.removeStickyEvent(pointOfferEvent);
        if (pointOfferEvent.getErrorKind() != null) {
            if(pointOfferEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title, R.string.groupin_authentication_error,
                        R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                cache.remove(CacheId.AUTH_TOKEN);
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                Ln.d("Calling startActivity to start LoginActivity");
                                startActivity(intent);
                                Ln.d("Calling finish() for the parent activity");
                                getActivity().finish();
                                sweetAlertDialog.hide();
                            }
                        });
            }
            else {
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined,
                                pointOfferEvent.getErrorDetailMessage()),
                        R.string.dialog_ok, null);
            }

        }
        else {
            if(pointOfferEvent.pointOfferOutput.getApiResponseStatus().equals("SUCCESS")) {
                adapter.addList(pointOfferEvent.pointOfferOutput.getPointOffers());
            }
            else if(pointOfferEvent.pointOfferOutput.getApiResponseStatus().equals("ERROR_NOT_AUTHENTICATED")) {
                cache.remove(CacheId.AUTH_TOKEN);
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                Ln.d("Calling startActivity to start LoginActivity");
                startActivity(intent);
                Ln.d("Calling finish() for the parent activity");
                getActivity().finish();
            }
            else {
                alertDialogHelper.changeToFailedProcessing(R.string.groupin_post_add_activity_title,
                        R.string.groupin_processing_error,
                        R.string.dialog_ok);
            }
            alertDialogHelper.hideLoadingIndicator();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Ln.d("registering to eventBus");
        // registerSticky also delivers the most recent sticky events posted while paused, so a
        // reply that arrived in the background is handled on resume.
        eventBus.registerSticky(this);

    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        // Unregistering on pause stops events from touching the UI while the fragment is not
        // resumed; they stay sticky until the next resume.
        eventBus.unregister(this);
        super.onPause();
    }

    private void setupIab(){
        // The key string comes from resources and is handed unchanged to the billing helper.
        String base64EncodedPublicKey = getString(R.string.inapp_license_hash);
        iabHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Ln.e("In-app Billing setup failed: " + result);
                } else {
                    Ln.d("In-app Billing is set up OK");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase flow returns through activity results. The helper handles the request code
        // used in launchPurchaseFlow, and other results fall through to the default handling.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by in-app billing, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check allows onDestroy to run even if the helper was never created; nulling it
        // afterwards drops the disposed instance.
        if (iabHelper != null) iabHelper.dispose();
        iabHelper = null;
    }

    @Override
    public void onButtonClicked(final int itemId) {

        // The SKU is the app package plus "." plus the offer id, for example package "a.b" with id
        // 7 gives "a.b.7". Request code 10001 is the one the helper matches in onActivityResult.
        iabHelper.launchPurchaseFlow(getActivity(), getActivity().getPackageName() + "." + itemId, 10001,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                       // A failed purchase only shows an error dialog; nothing is consumed or sent
                       // to the server.
                       if(result.isFailure()) {
                           Ln.e("Error", result.getMessage());
                           alertDialogHelper.showErrorDialog(R.string.groupin_point_buy_dialog_error_title, R.string.groupin_point_buy_dialog_error_text,
                                   R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                                       @Override
                                       public void onClick(SweetAlertDialog sweetAlertDialog) {
                                           sweetAlertDialog.hide();
                                       }
                                   });
                       }
                        else if(purchase.getSku().equals(getActivity().getPackageName() + "." + itemId)) {
                           Ln.d("Purchase successful, consuming item");
                           consumeItem(purchase, itemId);
                       }
                    }
                }, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
    }
}
