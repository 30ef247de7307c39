/*
 * Shows the list of premium packages through a PremiumListAdapter wrapped in a scale-in animation
 * adapter, and calls GroupFacade.listNewest() when the adapter has no rows. The reply arrives
 * later as a sticky GroupListEvent on the EventBus, which the fragment receives only between
 * onResume and onPause; a successful reply is merged into the adapter. The user role, read from
 * the private persistent cache in onCreate, is passed to the adapter and decides whether the
 * admin-only add menu appears. Coming back from the add screen empties the list and fetches it
 * again.
 */
package sk.ixrenex.android.groupin.core.ui.premium;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.IoniconsIcons;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;

import de.greenrobot.event.EventBus;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.cache.persistent.PrivatePersistent;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.integration.model.Role;
import sk.ixrenex.android.groupin.integration.service.GroupFacade;
import sk.ixrenex.android.groupin.integration.service.ResponseCode;
import sk.ixrenex.android.groupin.integration.service.event.GroupListEvent;

public class PremiumListFragment extends RoboFragment {

    /**
     * Request code for the add-package screen; onActivityResult reloads on any request code, so
     * this value is not compared anywhere in this class.
     */
    private static final int REQUEST_PREMIUM_ADD = 5006;

    @Inject
    private EventBus eventBus;

    @Inject
    private Tracker tracker;

    @InjectView(R.id.lv_premium)
    private ListView lvPremium;

    /**
     * Created once and kept when the view is rebuilt, so loaded rows survive a return from the
     * back stack; onViewCreated builds it only when it is null.
     */
    private PremiumListAdapter adapter;

    private ScaleInAnimationAdapter animAdapter;

    @Inject
    @Persistent
    private Cache cache;

    @Inject
    @PrivatePersistent
    private Cache privatePersistentCache;

    /**
     * Stays null when the cache holds no role; onCreateOptionsMenu then treats the user as not an
     * admin.
     */
    private Role userRole;

    @Inject
    private GroupFacade groupFacade;

    @Inject
    private AlertDialogHelper alertDialogHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fall back to the role stored in the private cache
        if (this.userRole == null)
            this.userRole = privatePersistentCache.get(CacheId.ROLE, Role.class);

        setHasOptionsMenu(true);

        // GOOGLE ANALYTICS
        tracker.setScreenName("CourseList");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_premium_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initLayout();

        // The adapter takes the role, so the role must already be resolved in onCreate before the
        // view is built.
        if (adapter == null)
            adapter = new PremiumListAdapter(getActivity(), this, this.userRole);

        // lv_empty_view is shown while the adapter has no rows, for example until the first reply
        // arrives.
        lvPremium.setEmptyView(view.findViewById(R.id.lv_empty_view));
        if (animAdapter == null) {
            animAdapter = new ScaleInAnimationAdapter(adapter);
        }
        // bound to each new list view, as a view rebuilt from the back stack is a new one
        animAdapter.setAbsListView(lvPremium);

        lvPremium.setAdapter(animAdapter);

        // Fetch only on first display; a reused adapter that already has rows skips the network
        // call, and the data comes back later through onEvent.
        if (adapter.isEmpty())
            getNewestPremiumFromServer();

        // ANSWERS
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Premium packages list")
                .putContentType("Premium packages")
                .putContentId("PREMIUM_PACKAGES_LIST"));
    }

    @Override
    public void onResume() {
        super.onResume();
        Ln.d("registering to eventBus");
        // Sticky registration also delivers a GroupListEvent posted while the fragment was paused,
        // so a reply that arrived in the background is still handled.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        // While unregistered, a posted event stays sticky on the bus until the next onResume picks
        // it up.
        eventBus.unregister(this);
        super.onPause();
    }

    private void initLayout() {

    }

    /**
     * Only starts the request; GroupFacade reports the outcome as a GroupListEvent handled by
     * onEvent.
     */
    private void getNewestPremiumFromServer() {
        groupFacade.listNewest();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(GroupListEvent groupListEvent) {
        // Removed first so registerSticky on the next resume does not deliver the same event
        // again.
        eventBus.removeStickyEvent(groupListEvent);
        if (groupListEvent.getErrorKind() != null) {

            // An UNAUTHORIZED failure removes the stored auth token and, once the user confirms,
            // replaces the host activity with LoginActivity; any other failure only shows the
            // detail message.
            if (groupListEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title, R.string.groupin_authentication_error, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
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
            } else
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, getString(R.string.groupin_processing_error_combined, groupListEvent.getErrorDetailMessage()), R.string.dialog_ok, null);

        } else {
            // Only the literal status SUCCESS updates the list; any other status is dropped
            // without a message.
            if (groupListEvent.groupList.getApiResponseStatus().equals("SUCCESS"))
                adapter.merge(groupListEvent.groupList.getGroupList());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A null or non-ADMIN role gets no menu items, so only admins can open PremiumAddActivity
        // from here.
        if (this.userRole == Role.ADMIN) {
            Ln.d("onCreateOptionsMenu() user is ADMIN");
            inflater.inflate(R.menu.menu_premium_list, menu);
            MenuItem mniAddPremium = menu.findItem(R.id.menuItemAddPremium);
            if (mniAddPremium != null)
                mniAddPremium.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_add_circle).colorRes(R.color.appNavBar_accentColor).actionBarSize());
        } else {
            Ln.d("onCreateOptionsMenu() user is not ADMIN - the role is %s", userRole);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean processed;

        switch (item.getItemId()) {

            case R.id.menuItemAddPremium:
                Intent intent = new Intent(getActivity(), PremiumAddActivity.class);
                startActivityForResult(intent, REQUEST_PREMIUM_ADD);

                processed = true;
                break;
            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }

        return processed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every result, including a cancelled add, and for any request code: the list is
        // emptied and fetched again, with the empty view shown in between.
        adapter.clear();
        getNewestPremiumFromServer();
    }
}
