/*
 * Shows one event's details in a list header, with the event's attendance list in rows beneath it.
 * Attendance loads with a pull-to-refresh gesture: a top pull fetches the newest rows and a bottom
 * pull fetches older ones. Server replies arrive as sticky EventBus events, which the onEvent
 * handlers consume only while the fragment is resumed. Those handlers update the adapter, refresh
 * the header, or show error, auth-expiry, delete-success and event-full dialogs. Admin users also
 * get delete and edit menu items; an edit that returns RESULT_OK swaps in the edited event and
 * reloads attendance.
 */
package sk.ixrenex.android.groupin.core.ui.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.IoniconsIcons;
import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import de.greenrobot.event.EventBus;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.cache.persistent.PrivatePersistent;

import org.apache.commons.lang3.StringUtils;

import roboguice.activity.RoboAppCompatActivity;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceType;
import sk.ixrenex.android.groupin.integration.model.EventInfo;
import sk.ixrenex.android.groupin.integration.model.Role;
import sk.ixrenex.android.groupin.integration.service.EventFacade;
import sk.ixrenex.android.groupin.integration.service.ResponseCode;
import sk.ixrenex.android.groupin.integration.service.event.EventAttendanceListEvent;
import sk.ixrenex.android.groupin.integration.service.event.EventDeleteEvent;
import sk.ixrenex.android.groupin.integration.service.event.EventDetailsEvent;

/**
 * Event details layout showing the event and its attendance list.
 */
public class EventDetailsFragment extends RoboFragment implements View.OnClickListener {

    /**
     * Holds the loaded attendance rows. It is created once by initLayout and is kept when
     * initLayout runs again, so rows survive until adapter.clear() is called.
     */
    private EventAttendanceListAdapter adapter;
    /**
     * Wraps adapter to animate rows as they appear. It is set as the list's adapter instead of the
     * plain adapter.
     */
    private ScaleInAnimationAdapter animAdapter;

    /**
     * The private persistent cache; this class only reads the user's role from it.
     */
    @Inject
    @PrivatePersistent
    private Cache privatePersistentCache;
    /**
     * The persistent cache that holds the last attendance-list checksum and the auth token, which
     * the auth-failure paths remove.
     */
    @Inject
    @Persistent
    private Cache cache;

    @Inject
    private EventFacade eventFacade;
    @Inject
    private EventBus eventBus;
    @Inject
    private AlertDialogHelper alertDialogHelper;
    @Inject
    private EventLayoutCreator layoutCreator;
    @Inject
    private Tracker tracker;

    @InjectView(R.id.lv_event_attendance)
    private ListView lvEventAttendance;
    @InjectView(R.id.swipy_event_attendance)
    private SwipyRefreshLayout swipyRefreshLayout;

    /**
     * The event being shown. It starts from the activity's intent and is later replaced by a
     * successful details reply or by the result of the edit screen.
     */
    private EventInfo event;

    /**
     * The role read once in onCreate. It decides in onCreateOptionsMenu whether the admin menu is
     * inflated.
     */
    private Role userRole;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The event comes from the host activity's intent, not from fragment arguments. The
        // tracker label below and the later calls dereference it, so the intent must carry it.
        event = getActivity().getIntent().getParcelableExtra("intent_param_event_info");
        if(userRole == null) {
            userRole = privatePersistentCache.get(CacheId.ROLE, Role.class);
        }
        setHasOptionsMenu(true);

        // The screen view is reported once per onCreate, not once per resume.
        tracker.setScreenName("EventDetails");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // The label is the event id plus the name cut to 20 characters. For example, id 42 named
        // "Summer volleyball tournament" gives the label "42: 'Summer volleyball...'". Names of 20
        // characters or fewer pass through unchanged.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Event")
                .setAction("View")
                .setLabel(String.format("%d: '%s'", event.getEventId(), StringUtils.abbreviate(event.getName(), 20)))
                .build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated unattached because the fragment manager attaches the returned
        // view itself. The casts below require the host to be a RoboAppCompatActivity, whose
        // toolbar becomes the action bar with an up arrow.
        final View view = inflater.inflate(R.layout.fragment_event_details, container, false);
        ((RoboAppCompatActivity) getActivity()).setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        ((RoboAppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, when the injected list and refresh-layout views are available
        // to initLayout.
        initLayout();

        Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("Event details")
                        .putContentType("Events")
                        .putContentId("EVENT_DETAILS")
                        .putCustomAttribute("Event ID", String.valueOf(event.getEventId()))
        );
    }

    /**
     * Creates the actual layout for the event attendance list.
     * Initializes the listview and the listadapter; while the list is empty, the refresh layout widget is set to the refresh state and the attendance is loaded.
     */
    private void initLayout() {

        // initLayout runs again after a successful details reply, so this guard keeps the list
        // from getting a second header.
        if (lvEventAttendance.getHeaderViewsCount() == 0) {
            lvEventAttendance.addHeaderView(createListHeader());
        }
        // The checksum is cleared only when a new adapter is created. This stops an empty adapter
        // from starting with the checksum saved for a list it never held.
        if (adapter == null) {
            adapter = new EventAttendanceListAdapter(getActivity(), event);
            cache.remove(CacheId.LAST_EVENT_ATTENDANCE_LIST_CHECKSUM);
        }
        if (animAdapter == null) {
            animAdapter = new ScaleInAnimationAdapter(adapter);
            animAdapter.setAbsListView(lvEventAttendance);
        }

        // The adapter is set on every call, including repeat calls where animAdapter already
        // exists.
        lvEventAttendance.setAdapter(animAdapter);

        // Setting the listener again replaces the previous one, so repeated initLayout calls do
        // not stack handlers.
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                switch (swipyRefreshLayoutDirection) {
                    case TOP:
                        getNewestEventAttendanceFromServer();
                        break;
                    case BOTTOM:
                        getOlderEventAttendanceFromServer();
                        break;
                    default:
                        Ln.i("onRefresh() unhandled direction: " + swipyRefreshLayoutDirection + ". No action will be taken.");
                        break;
                }
            }
        });
        // The list loads automatically only when it has no rows. For example, after a details
        // reply clears the adapter, this branch shows the spinner and fetches the newest
        // attendance again.
        if (adapter.isEmpty()) {
            swipyRefreshLayout.setRefreshing(true);
            getNewestEventAttendanceFromServer();
        }
        // The header is refreshed on every call so that it reflects the current event field.
        updateListHeader();
    }

    /**
     * The header is inflated with a null parent, so its layout params come from the ListView once
     * added.
     */
    View createListHeader() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.layout_event_details_header, null, false);
    }

    /**
     * The header's views are found through the activity's view hierarchy rather than through the
     * header view kept from createListHeader. The event's fields are then filled in by the shared
     * EventLayoutCreator.
     */
    void updateListHeader() {
        Activity activity = getActivity();
        ImageView ivEventDateIcon = (ImageView) activity.findViewById(R.id.iv_event_preview_date_icon);
        ImageView ivEventAvatar = (ImageView) activity.findViewById(R.id.iv_event_avatar);
        TextView tvEventName = (TextView) activity.findViewById(R.id.tv_event_preview_name);
        IconTextView itvEventDate = (IconTextView) activity.findViewById(R.id.itv_event_preview_date);
        TextView tvEventDescription = (TextView) activity.findViewById(R.id.tv_event_preview_description);
        IconTextView itvEventLocation = (IconTextView) activity.findViewById(R.id.itv_event_location);
        IconTextView itvEventPrice = (IconTextView) activity.findViewById(R.id.itv_event_price);
        IconButton icbEventAttendanceGoing = (IconButton) activity.findViewById(R.id.icb_event_attendance_going);
        IconButton icbEventAttendanceNotGoing = (IconButton) activity.findViewById(R.id.icb_event_attendance_not_going);

        layoutCreator.initEventLayout(
                getActivity(),
                event,
                ivEventDateIcon, tvEventName, itvEventDate, tvEventDescription, ivEventAvatar, itvEventLocation, itvEventPrice);

        // Only one attendance button is visible at a time. ATTENDING shows the going button;
        // NOT_ATTENDING and every other value show the not-going button.
        switch (event.getAttendance().getMyAttendance()) {
            case ATTENDING:
                icbEventAttendanceGoing.setVisibility(View.VISIBLE);
                icbEventAttendanceNotGoing.setVisibility(View.GONE);
                break;
            case NOT_ATTENDING:
            default:
                icbEventAttendanceGoing.setVisibility(View.GONE);
                icbEventAttendanceNotGoing.setVisibility(View.VISIBLE);
                break;
        }

        // Both buttons go to the same onClick, which acts on the current attendance state, not on
        // which button was pressed.
        icbEventAttendanceGoing.setOnClickListener(this);
        icbEventAttendanceNotGoing.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        Ln.d("registering to eventBus");
        // Sticky registration delivers a reply that was posted while the fragment was paused. Each
        // handler removes its sticky event, so the same reply is not delivered again on the next
        // resume.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        // Unregistering before super.onPause() stops handlers from touching views while the
        // fragment is not in the foreground.
        eventBus.unregister(this);

        super.onPause();
    }

    private void getNewestEventAttendanceFromServer() {
        eventFacade.listNewestEventAttendance(event.getEventId());
    }

    private void getOlderEventAttendanceFromServer() {
        // Passes the number of rows the adapter already holds, so the request is tied to how much
        // of the list is loaded. For example, with 20 rows loaded it passes 20.
        eventFacade.listOlderEventAttendance(event.getEventId(), adapter.getCount());
    }

    /**
     * Shows a blocking loading indicator before the attendance change is sent. The only place this
     * class hides it again is the successful branch of onEvent(EventDetailsEvent).
     */
    private void registerToEvent() {
        alertDialogHelper.showLoadingIndicator();
        eventFacade.changeAttendance(event.getEventId(), EventAttendanceType.ATTENDING);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Event")
                .setAction("Register")
                .setLabel(String.format("%d: '%s'", event.getEventId(), StringUtils.abbreviate(event.getName(), 20)))
                .build());
    }

    private void unregisterFromEvent() {
        alertDialogHelper.showLoadingIndicator();
        eventFacade.changeAttendance(event.getEventId(), EventAttendanceType.NOT_ATTENDING);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Event")
                .setAction("Unregister")
                .setLabel(String.format("%d: '%s'", event.getEventId(), StringUtils.abbreviate(event.getName(), 20)))
                .build());
    }

    /**
     * Handles an attendance-list reply. The spinner stops first for every outcome: a transport or
     * server error, a successful merge, or a non-SUCCESS status.
     */
    public void onEvent(EventAttendanceListEvent eventAttendanceListEvent) {
        // Removes the sticky copy so the reply is consumed once and is not replayed on the next
        // registerSticky.
        eventBus.removeStickyEvent(eventAttendanceListEvent);

        swipyRefreshLayout.setRefreshing(false);

        if (eventAttendanceListEvent.getErrorKind() != null) {
            // An UNAUTHORIZED status shows a warning whose OK button drops the auth token, opens
            // LoginActivity and finishes the host activity. Any other error shows its detail
            // message in an error dialog.
            if (eventAttendanceListEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) { // the authentication has expired or the user does not exist anymore
                alertDialogHelper.showWarningDialog(
                        R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // clear the authentication token
                                cache.remove(CacheId.AUTH_TOKEN);
                                // back to the login
                                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                Ln.d("Calling startActivity to start LoginActivity");
                                startActivity(loginIntent);
                                // and finish the GroupIN activity
                                Ln.d("Calling finish() for the parent activity");
                                getActivity().finish();
                                sDialog.hide();
                            }
                        }
                );
            } else {
                alertDialogHelper.showErrorDialog(
                        R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined, eventAttendanceListEvent.getErrorDetailMessage()),
                        R.string.dialog_ok,
                        null
                );
            }
        } else {
            // The status is compared as a string; only the exact value "SUCCESS" counts as valid.
            if (eventAttendanceListEvent.eventAttendanceList.getApiResponseStatus().equals("SUCCESS")) { // the response was valid
                // The checksum is saved whenever the status is SUCCESS, even when the item list is
                // null.
                cache.put(CacheId.LAST_EVENT_ATTENDANCE_LIST_CHECKSUM, eventAttendanceListEvent.eventAttendanceList.getChecksum());
                // A null item list leaves the rows already in the adapter unchanged, while a
                // non-null list is merged into them.
                if (eventAttendanceListEvent.eventAttendanceList.getEventAttendanceListItems() != null) { // the output has some items, merge them to the event attendance list
                    Ln.i("onEvent(EventListEvent) output has %d events", eventAttendanceListEvent.eventAttendanceList.getEventAttendanceListItems().size());
                    adapter.merge(eventAttendanceListEvent.eventAttendanceList.getEventAttendanceListItems());
                } else { // the eventList is null
                    Ln.i("onEvent(EventListEvent) returned eventList is null. Remaining with the actual events");
                }
            } else { // the response status was not SUCCESS
                alertDialogHelper.showFailedProcessing(
                        R.string.groupin_event_details_attendance_loading_error_title,
                        R.string.groupin_processing_error,
                        R.string.dialog_ok
                );
            }
        }
    }

    /**
     * Handles the reply to a delete request sent from the confirm dialog in onOptionsItemSelected.
     * Unlike the list handlers, it does not touch the refresh spinner.
     */
    public void onEvent(EventDeleteEvent eventDeleteEvent) {
        eventBus.removeStickyEvent(eventDeleteEvent);

        if (eventDeleteEvent.getErrorKind() != null) { // there was some error during the processing, show the error message
            if (eventDeleteEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) { // the authentication has expired or the user does not exist anymore
                alertDialogHelper.showWarningDialog(
                        R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // clear the authentication token
                                cache.remove(CacheId.AUTH_TOKEN);
                                // back to the login
                                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                Ln.d("Calling startActivity to start LoginActivity");
                                startActivity(loginIntent);
                                // and finish the GroupIN activity
                                Ln.d("Calling finish() for the parent activity");
                                getActivity().finish();
                                sDialog.hide();
                            }
                        }
                );
            } else {
                alertDialogHelper.showErrorDialog(
                        R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined, eventDeleteEvent.getErrorDetailMessage()),
                        R.string.dialog_ok,
                        null
                );
            }
        } else if (eventDeleteEvent.getErrorKind() != null) {
            alertDialogHelper.showErrorDialog(
                    R.string.groupin_processing_error_title,
                    getString(R.string.groupin_processing_error_combined, eventDeleteEvent.getErrorDetailMessage()),
                    R.string.dialog_ok,
                    null
            );
        } else {
            // On success the user confirms the dialog, then the host activity finishes with
            // RESULT_OK so its caller can tell the event was deleted.
            if (eventDeleteEvent.apiResponse.getApiResponseStatus().equals("SUCCESS")) { // event has been deleted, let's inform the user

                Ln.i("onEvent(EventDeleteEvent)");

                alertDialogHelper.changeToSuccessfulProcessing(
                        R.string.groupin_event_event_delete_confirm_title,
                        R.string.groupin_event_event_delete_confirm_description,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.hide();
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        }
                );

            } else {

                alertDialogHelper.showFailedProcessing(
                        R.string.groupin_event_details_event_delete_error_title,
                        R.string.groupin_processing_error,
                        R.string.dialog_ok
                );
            }
        }
    }

    /**
     * Handles an event-details reply by branching on its status string: SUCCESS reloads the
     * screen, ERROR_NOT_AUTHENTICATED logs out, ERROR_MAX_ATTENDING_USERS warns that the event is
     * full, and anything else shows a generic failure.
     */
    public void onEvent(EventDetailsEvent eventDetailsEvent) {
        eventBus.removeStickyEvent(eventDetailsEvent);

        swipyRefreshLayout.setRefreshing(false);

        if (eventDetailsEvent.getErrorKind() != null) {
            if (eventDetailsEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) { // the authentication has expired or the user does not exist anymore
                alertDialogHelper.showWarningDialog(
                        R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // clear the authentication token
                                cache.remove(CacheId.AUTH_TOKEN);
                                // back to the login
                                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                Ln.d("Calling startActivity to start LoginActivity");
                                startActivity(loginIntent);
                                // and finish the GroupIN activity
                                Ln.d("Calling finish() for the parent activity");
                                getActivity().finish();
                                sDialog.hide();
                            }
                        }
                );
            } else {
                alertDialogHelper.showErrorDialog(
                        R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined, eventDetailsEvent.getErrorDetailMessage()),
                        R.string.dialog_ok,
                        null
                );
            }
        } else {
            // On SUCCESS the new event replaces the field and the rows are cleared. initLayout
            // then keeps the existing header and adapters, sees the empty adapter and fetches
            // fresh attendance, and redraws the header.
            if (eventDetailsEvent.eventInfo.getApiResponseStatus().equals("SUCCESS")) { // the response was valid
                this.event = eventDetailsEvent.eventInfo;
                adapter.clear();

                alertDialogHelper.hideLoadingIndicator();
                initLayout();

            } else if (eventDetailsEvent.eventInfo.getApiResponseStatus().equals("ERROR_NOT_AUTHENTICATED")) { // user must be logged off

                // Unlike the UNAUTHORIZED error path, this status logs out at once, with no
                // dialog: the token is dropped, login is opened and the host activity finishes.
                cache.remove(CacheId.AUTH_TOKEN);
                // back to the login
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                Ln.d("Calling startActivity to start LoginActivity");
                startActivity(loginIntent);
                // and finish the GroupIN activity
                Ln.d("Calling finish() for the parent activity");
                getActivity().finish();

            } else if (eventDetailsEvent.eventInfo.getApiResponseStatus().equals("ERROR_MAX_ATTENDING_USERS")) { // the event is full

                // This warning takes no click listener, so the screen stays as it was after it is
                // dismissed.
                alertDialogHelper.showWarningDialog(
                        R.string.groupin_processing_error_title,
                        R.string.groupin_event_details_error_event_full,
                        R.string.dialog_ok
                );

            } else { // the response status was not SUCCESS
                alertDialogHelper.showFailedProcessing(
                        R.string.groupin_event_details_attendance_loading_error_title,
                        R.string.groupin_processing_error,
                        R.string.dialog_ok
                );
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Toggles attendance: ATTENDING leads to an unregister request, and any other state leads
        // to a register request.
        switch (event.getAttendance().getMyAttendance()) {
            case ATTENDING:
                unregisterFromEvent();
                break;
            default:
                registerToEvent();
                break;
        }

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // The delete and edit items are inflated only for ADMIN. Other roles get no menu from this
        // fragment, and a null role also falls into the else branch.
        if (userRole == Role.ADMIN) {
            Ln.d("onCreateOptionsMenu() user is ADMIN");

            inflater.inflate(R.menu.menu_event_details, menu);

            // Each item gets a tinted icon font drawable sized for the action bar, but only if the
            // inflated menu contains that item.
            MenuItem mniDeleteEvent = menu.findItem(R.id.menuItemEventDetailsDeleteEvent);
            if (mniDeleteEvent != null) {
                mniDeleteEvent.setIcon(
                        new IconDrawable(getContext(), IoniconsIcons.ion_android_delete)
                                .colorRes(R.color.appNavBar_accentColor)
                                .actionBarSize()
                );
            }

            MenuItem mniEditEvent = menu.findItem(R.id.menuItemEventDetailsEditEvent);
            if (mniEditEvent != null) {
                mniEditEvent.setIcon(
                        new IconDrawable(getContext(), IoniconsIcons.ion_edit)
                                .colorRes(R.color.appNavBar_accentColor)
                                .actionBarSize()
                );
            }

        } else {
            Ln.d("onCreateOptionsMenu() user is not ADMIN - the role is %s", userRole);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to handled, so only items other than delete and edit fall through to the
        // superclass, which returns its own result.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menuItemEventDetailsDeleteEvent:
                // Deletion needs explicit confirmation, and the delete request is sent only when
                // the confirm button is pressed.
                alertDialogHelper.showConfirmDialog(
                        R.string.groupin_event_details_delete_dialog_title,
                        R.string.groupin_event_details_delete_confirm_dialog_question,
                        R.string.dialog_ok,
                        new AlertDialogHelper.AlertDialogListener() {
                            @Override
                            public void onConfirmClicked() {
                                eventFacade.deleteEvent(event.getEventId());
                            }
                        }
                );
                break;
            case R.id.menuItemEventDetailsEditEvent:
                // The current event is passed to the editor under the same extra key that onCreate
                // reads. The result returns through onActivityResult with the edit request code.
                Intent editIntent = new Intent(getActivity(), EventEditActivity.class);
                editIntent.putExtra("intent_param_event_info", event);
                startActivityForResult(editIntent, AppMainActivity.ACTIVITY_REQUEST_CODE_EVENT_EDIT);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK edit result acts. A cancelled or failed edit leaves the event and the
        // list as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case AppMainActivity.ACTIVITY_REQUEST_CODE_EVENT_EDIT:
                    // The edited event is read from a different extra key than the one sent. The
                    // header then redraws from it, and attendance reloads with the spinner
                    // showing.
                    event = data.getParcelableExtra("intent_param_event_edit_info");
                    updateListHeader();
                    swipyRefreshLayout.setRefreshing(true);
                    getNewestEventAttendanceFromServer();
                    break;
            }
        }
    }
}
