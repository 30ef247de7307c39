/*
 * Shows the server's events in a pull-to-refresh list and keeps the list in step with server
 * replies. When the view is created, the fragment's own EventsListAdapter is wrapped in a scale-in
 * animation adapter and bound to the ListView; if the adapter is still empty, the newest events
 * are requested at once. Requests go through EventFacade, and results come back as an
 * EventListEvent on the EventBus. The fragment receives them only between onResume and onPause,
 * and merges them into the adapter or reacts to errors. Swiping at the top or bottom fetches newer
 * or older events, and an OK result from the add or details screen refetches the newest.
 */
package sk.ixrenex.android.groupin.core.ui.event;

import android.app.Activity;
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
import com.google.inject.Inject;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.IoniconsIcons;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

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
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.integration.model.Role;
import sk.ixrenex.android.groupin.integration.service.EventFacade;
import sk.ixrenex.android.groupin.integration.service.ResponseCode;
import sk.ixrenex.android.groupin.integration.service.event.EventListEvent;

/**
 * A {@link RoboFragment} containing a {@link ListView} presenting a list of events transferred from the server.
 * The fragment is responsible for download the newest events as well as the older ones using a {@link SwipyRefreshLayout}
 * and its {@link SwipyRefreshLayout.OnRefreshListener}.
 */
public class EventsListFragment extends RoboFragment {

    @Inject
    private AlertDialogHelper alertDialogHelper;
    @InjectView(R.id.swipy_events)
    private SwipyRefreshLayout swipyRefreshLayout;
    @InjectView(R.id.lv_events)
    private ListView lvEvents;

    @Inject
    @Persistent
    private Cache cache;
    @Inject
    private EventBus eventBus;
    @Inject
    private EventFacade eventFacade;
    @Inject
    @PrivatePersistent
    private Cache privatePersistentCache;

    /**
     * Created only while null, so events already loaded stay in this fragment-held adapter when
     * the view is destroyed and rebuilt.
     */
    private EventsListAdapter adapter;
    private ScaleInAnimationAdapter animAdapter;
    private Role userRole;

    /**
     * Request code for the add-event screen; onActivityResult matches it to refetch the newest
     * events after an event was added.
     */
    static final int REQUEST_CODE_ADD_EVENT = 7001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The role comes from the private persistent cache. onCreateOptionsMenu compares it with
        // ADMIN to decide whether the add-event item is shown.
        if (userRole == null) {
            userRole = privatePersistentCache.get(CacheId.ROLE, Role.class);
        }

        // Without this call the fragment's onCreateOptionsMenu is never invoked, so admins would
        // get no add-event item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_events_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initLayout();

        if (adapter == null) {
            // The fragment is passed in so that event details open through it, and their results
            // come back to this fragment's onActivityResult.
            adapter = new EventsListAdapter(getActivity(), this);
        }

        lvEvents.setEmptyView(view.findViewById(R.id.lv_empty_view));

        if (animAdapter == null) {
            // The animation adapter is created once; each new ListView is bound to it below.
            animAdapter = new ScaleInAnimationAdapter(adapter);
        }
        // The animation adapter may outlive a previous ListView, so it is pointed at the current
        // one before being set as that list's adapter.
        animAdapter.setAbsListView(lvEvents);
        lvEvents.setAdapter(animAdapter);

        // Fetch some events from server at this point.
        if (adapter.isEmpty()) {
            // Shows the spinner for the initial load. onEvent turns it off when any reply arrives,
            // whether it succeeded or failed.
            swipyRefreshLayout.setRefreshing(true);
            getNewestEventsFromServer();
        }

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Events list")
                .putContentType("Events")
                .putContentId("EVENTS_LIST"));
    }

    @Override
    public void onResume() {
        super.onResume();
        Ln.d("registering to eventBus");
        // Sticky registration also delivers the latest sticky EventListEvent at once, so a reply
        // posted while the fragment was paused is handled on resume.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        // Unregistered before the fragment stops being visible, so no dialog or navigation is
        // triggered while it is paused.
        eventBus.unregister(this);
        super.onPause();
    }

    private void initLayout() {
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                // TOP is a pull at the list's start and loads the newest events. BOTTOM is a pull
                // at its end and loads older ones.
                switch (swipyRefreshLayoutDirection) {
                    case TOP:
                        getNewestEventsFromServer();
                        break;
                    case BOTTOM:
                        getOlderEventsFromServer();
                        break;
                    default:
                        Ln.i("onRefresh() unhandled direction: " + swipyRefreshLayoutDirection + ". No action will be" +
                                " taken.");
                }
            }
        });
    }

    /**
     * Convenient method to download the newest events from the server. It is called by swiping at the top of the list.
     */
    private void getNewestEventsFromServer() {
        eventFacade.listNewestEvents();
    }

    /**
     * Convenient method to download older events from the server. It is called by swiping at the bottom of the list.
     */
    private void getOlderEventsFromServer() {
        // Passes how many events the adapter currently holds. With 20 shown, the facade receives
        // 20.
        eventFacade.listOlderEvents(adapter.getCount());
    }

    /**
     * Handles the {@code EventListEvent} emitted by the {@link EventFacade}. If the any error comes from the {@code
     * EventListEvent} then it will be shown by an alert dialog. Otherwise the adapter will be populated.
     *
     * @param eventListEvent returns the final response of chosen type of event list retrieval from the {@link
     *                       EventFacade}
     */
    @SuppressWarnings("unused")
    public void onEvent(EventListEvent eventListEvent) {
        // Removing the sticky event stops the next registerSticky in onResume from delivering the
        // same reply again and merging it twice.
        eventBus.removeStickyEvent(eventListEvent);
        swipyRefreshLayout.setRefreshing(false);

        // A non-null error kind means the call itself failed. An UNAUTHORIZED status gets a
        // warning dialog that logs out; every other failure shows its detail message in an error
        // dialog.
        if (eventListEvent.getErrorKind() != null) {
            if (eventListEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error, R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The stored token is dropped before LoginActivity starts, and the
                                // hosting activity is finished so Back cannot return to the list.
                                cache.remove(CacheId.AUTH_TOKEN);
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                Ln.d("Calling startActivity to start LoginActivity");
                                startActivity(intent);
                                Ln.d("Calling finish() for the parent activity");
                                getActivity().finish();
                                sweetAlertDialog.dismiss();
                            }
                        });
            } else {
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined, eventListEvent.getErrorDetailMessage()),
                        R.string.dialog_ok, null);
            }
        } else {
            // The call succeeded, so the API status string decides the outcome. SUCCESS stores the
            // checksum and merges any list; ERROR_NOT_AUTHENTICATED logs out without a dialog; any
            // other status leaves the list as it is.
            if (eventListEvent.eventList.getApiResponseStatus().equals("SUCCESS")) {
                cache.put(CacheId.LAST_EVENT_LIST_CHECKSUM, eventListEvent.eventList.getChecksum());
                if (eventListEvent.eventList.getEventList() != null) {
                    Ln.i("onEvent(EventListEvent) output has %d events", eventListEvent.eventList.getEventList().size());
                    // merge may add to the passed list. With shown ids [5,4,3] and downloaded
                    // [7,6,5], id 5 is found at index 0 and the result is [7,6,5,4,3]. With
                    // downloaded [9,8], id 8 is not found and the result is [9,8,5,4,3].
                    adapter.merge(eventListEvent.eventList.getEventList());
                } else {
                    Ln.i("onEvent(EventListEvent) returned eventList is null. Remaining with the actual events");
                }
            } else if (eventListEvent.eventList.getApiResponseStatus().equals("ERROR_NOT_AUTHENTICATED")) {
                cache.remove(CacheId.AUTH_TOKEN);
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                Ln.d("Calling startActivity to start LoginActivity");
                startActivity(intent);
                Ln.d("Calling finish() for the parent activity");
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Only ADMIN gets the add-event item. A null role, for example when nothing was cached,
        // falls to the else branch.
        if (userRole == Role.ADMIN) {
            Ln.d("onCreateOptionsMenu() user is ADMIN");
            inflater.inflate(R.menu.menu_event_list, menu);

            MenuItem mniAddEvent = menu.findItem(R.id.menuItemAddEvent);
            // The icon is set only if the inflated menu really contains the item, which avoids a
            // null dereference.
            if (mniAddEvent != null) {
                mniAddEvent.setIcon(
                        new IconDrawable(getContext(), IoniconsIcons.ion_android_add_circle)
                                .colorRes(R.color.appNavBar_accentColor)
                                .actionBarSize());
            }
        } else {
            Ln.d("onCreateOptionsMenu() user is not ADMIN - the role is %s", userRole);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so the add-event case reports the selection as handled. Any other item is
        // left to the superclass.
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.menuItemAddEvent:
                Intent intent = new Intent(getActivity(), EventAddActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ADD_EVENT);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. For both known request codes, an OK result
        // reloads the newest events, so new or changed events appear.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_EVENT:
                    getNewestEventsFromServer();
                    break;
                // EventsListAdapter uses this request code when it opens event details.
                case AppMainActivity.ACTIVITY_REQUEST_CODE_EVENT_DETAILS:
                    getNewestEventsFromServer();
            }
        }
    }
}
