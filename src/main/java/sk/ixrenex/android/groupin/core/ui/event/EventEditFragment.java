/*
 * Edits an existing event that arrives in the launching activity's intent. onCreate reads the
 * EventInfo, and onViewCreated fills the form and builds date and time pickers seeded from its
 * dates. Picker callbacks, the end-date clear icon and avatar changes write straight into that
 * EventInfo, which is the shared state read on submit. Submitting checks the price by hand, then
 * runs the annotation validator, whose success callback sends the edit through EventFacade. The
 * result comes back later as a sticky EventEditEvent on the bus, received only between onResume
 * and onPause. It finishes the activity with the updated event, sends the user to login, or shows
 * an error.
 */
package sk.ixrenex.android.groupin.core.ui.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.IoniconsIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.mobsandgeeks.saripaar.QuickRule;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Optional;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;

import org.apache.commons.lang3.StringUtils;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import roboguice.activity.RoboAppCompatActivity;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.config.GroupinConstants;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.network.aws.AwsUtil;
import sk.ixrenex.android.groupin.core.ui.UploadProgressBarActivity;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.integration.model.EventInfo;
import sk.ixrenex.android.groupin.integration.model.EventType;
import sk.ixrenex.android.groupin.integration.service.EventFacade;
import sk.ixrenex.android.groupin.integration.service.ResponseCode;
import sk.ixrenex.android.groupin.integration.service.event.EventEditEvent;

/**
 * The fragment is its own listener for date, time and validation callbacks, so both date pickers
 * share onDateSet and both time pickers share onTimeSet; the callbacks tell them apart by picker
 * instance or by the selectingStartDate flag.
 */
public class EventEditFragment extends RoboFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, Validator.ValidationListener {

    // Tags for the DatePicker and TimePicker dialogs
    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";

    private static final String TIME_PATTERN = "HH:mm";

    /**
     * Persistent cache holding the auth token, which is removed whenever the server reports the
     * user as not authenticated.
     */
    @Inject
    @Persistent
    private Cache cache;

    @InjectView(R.id.rlImagePreview)
    private View vAvatarPreview;

    @InjectView(R.id.ivImagePreview)
    private ImageView ivImagePreview;

    @InjectView(R.id.ivIconDelete)
    private ImageView ivDeleteImage;

    /**
     * Set in onCreateOptionsMenu; the avatar delete handler and the upload result read it to show
     * or hide the upload item, so both rely on the menu having been created first.
     */
    private Menu menu;

    private Timer mTimer;

    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_event_name)
    private EditText etEventName;

    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_event_start_date)
    private EditText etEventStartDate;

    /**
     * Marked optional because the end date may be absent; its real check is the QuickRule added in
     * initLayout, which tests the model's dates rather than this text.
     */
    @Optional
    @InjectView(R.id.et_event_end_date)
    private EditText etEventEndDate;

    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_event_location)
    private EditText etEventLocation;

    /**
     * Only checked for emptiness here; on submit its text is parsed with Integer.parseInt.
     */
    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_event_max_count)
    private EditText etEventAttendanceMaxCount;

    @InjectView(R.id.rg_event_type)
    private RadioGroup rgEventType;

    /**
     * Carries no annotation; validateForm checks it by hand, and only while the paid type is
     * selected.
     */
    @InjectView(R.id.et_event_price)
    private EditText etEventPrice;

    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_event_description)
    private EditText etEventDescription;

    @Inject
    private EventFacade eventFacade;

    @Inject
    private EventBus eventBus;

    /**
     * Formats the model's dates into the start and end fields, which only display them; the values
     * sent on submit come from the event, not from this text.
     */
    @Inject
    private DateTimeFormatter dateTimeFormatter;

    @InjectView(R.id.itv_start_date_select)
    private IconTextView itvStartDateSelect;

    @InjectView(R.id.itv_end_date_select)
    private IconTextView itvEndDateSelect;

    @InjectView(R.id.itv_event_end_date_clear)
    private IconTextView itvEventEndDateClear;

    /**
     * Set by onDateSet and read by onTimeSet to decide whether the chosen time completes the start
     * or the end date.
     */
    private boolean selectingStartDate;
    // A picked date waits here for its time, so a cancelled time picker changes neither date.
    private ZonedDateTime pickedDate;
    /**
     * Built in onViewCreated from the event's dates, so each picker opens on the value in effect
     * when the view was created.
     */
    private DatePickerDialog startDatePickerDialog;
    private DatePickerDialog endDatePickerDialog;
    private TimePickerDialog startTimePickerDialog;
    private TimePickerDialog endTimePickerDialog;

    @Inject
    private AlertDialogHelper alertDialogHelper;

    @Inject
    private Picasso picasso;

    @Inject
    private AwsUtil awsUtil;

    /**
     * The event being edited. It is mutated in place by the pickers, the end-date clear and the
     * avatar handlers, and its id, dates and avatar URL are sent on submit.
     */
    private EventInfo event;

    /**
     * Created in onCreate so that initLayout, run later from onViewCreated, can attach the
     * end-date rule to it.
     */
    private Validator validator;

    @Inject
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Every later step dereferences event without a null check, so the launching intent must
        // carry this extra.
        this.event = getActivity().getIntent().getParcelableExtra("intent_param_event_info");

        // enable to able to manipulate with ActionBar items
        setHasOptionsMenu(true);

        // Validator(this) collects the annotated fields of this fragment; results come back to
        // this fragment's onValidationSucceeded or onValidationFailed.
        validator = new Validator(this);
        validator.setValidationListener(this);

        // Sends one analytics screen view each time the fragment is created.
        tracker.setScreenName("EventEdit");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_event_edit, container, false);

        // Add the toolbar
        ((RoboAppCompatActivity) getActivity()).setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        ((RoboAppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wires listeners and fills the fields first; the pickers created below are needed only
        // once the user taps a select icon.
        initLayout();
        Ln.d("onViewCreated startDate = %s", event.getStartDate());
        // The picker uses zero-based months while ZonedDateTime returns 1 to 12, so March (3) is
        // passed as 2; onDateSet adds the 1 back.
        startDatePickerDialog = DatePickerDialog.newInstance(this,
                event.getStartDate().getYear(),
                event.getStartDate().getMonthValue() - 1,
                event.getStartDate().getDayOfMonth());
        startTimePickerDialog = TimePickerDialog.newInstance(this,
                event.getStartDate().getHour(),
                event.getStartDate().getMinute(),
                true);

        // With no end date, the end picker opens on the start day.
        ZonedDateTime endDate = event.getEndDate() == null ? event.getStartDate() : event.getEndDate();
        endDatePickerDialog = DatePickerDialog.newInstance(this,
                endDate.getYear(),
                endDate.getMonthValue() - 1,
                endDate.getDayOfMonth());
        // Without an end date the end time picker defaults to one hour after the start, wrapping
        // at midnight: a start at 23:30 gives (23 + 1) % 24 = 0, so 00:30, while the date part
        // still defaults to the start day.
        endTimePickerDialog = TimePickerDialog.newInstance(this,
                event.getEndDate() == null ? (endDate.getHour() + 1) % 24 : endDate.getHour(),
                endDate.getMinute(),
                true);

        // Logs a content view to Answers, tagged with this event's id.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Event edit")
                .putContentType("Events")
                .putContentId("EVENT_EDIT")
                .putCustomAttribute("Event ID", String.valueOf(event.getEventId())));
    }

    private void initLayout() {

        // Only the date picker opens here; onDateSet opens the matching time picker once a day is
        // chosen.
        itvStartDateSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDatePickerDialog.show(getActivity().getFragmentManager(), DATEPICKER_TAG);
            }
        });

        itvEndDateSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDatePickerDialog.show(getActivity().getFragmentManager(), DATEPICKER_TAG);
            }
        });

        // Clears the model's end date as well as the field, so submit sends a null end date and
        // the end-date rule passes.
        itvEventEndDateClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                event.setEndDate(null);
                etEventEndDate.setText(null);
            }
        });

        // Only toggles visibility; any price text is kept while hidden, and onValidationSucceeded
        // sends 0 whenever the field is GONE.
        rgEventType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.paid:
                        etEventPrice.setVisibility(View.VISIBLE);
                        break;
                    case R.id.free:
                        etEventPrice.setVisibility(View.GONE);
                        break;
                }
            }
        });

        // The rule ignores the text and compares the model's dates; the check is strict, so an end
        // equal to the start fails with the end-before-start message.
        validator.put(etEventEndDate, new QuickRule<EditText>() {

            @Override
            public boolean isValid(EditText editText) {
                return event.getEndDate() == null || event.getEndDate().isAfter(event.getStartDate());
            }

            @Override
            public String getMessage(Context context) {
                return context.getString(R.string.groupin_error_event_add_end_before_start);
            }

        });

        prefillValues();
    }

    private void prefillValues() {

        etEventName.setText(event.getName());
        etEventStartDate.setText(dateTimeFormatter.format(event.getStartDate()));
        if (event.getEndDate() != null) {
            etEventEndDate.setText(dateTimeFormatter.format(event.getEndDate()));
        }
        etEventLocation.setText(event.getEventAddress());
        // The max count is shown as its string value, which the submit path parses back to an int.
        etEventAttendanceMaxCount.setText(String.valueOf(event.getMaxCount()));
        if (event.getEventType() == EventType.PAID) {
            rgEventType.check(R.id.paid);
            etEventPrice.setVisibility(View.VISIBLE);
            // The price is shown through doubleValue, so a BigDecimal of 12.50 appears as "12.5".
            etEventPrice.setText(String.valueOf(event.getPrice().doubleValue()));
        } else {
            rgEventType.check(R.id.free);
            etEventPrice.setVisibility(View.GONE);
        }
        etEventDescription.setText(event.getDescription());

        // The preview is shown only when an avatar URL exists. The delete handler is set either
        // way, for an avatar uploaded on this screen.
        if (StringUtils.isNotBlank(event.getAvatarUrl())) {
            // Alpha is reset because the delete fade leaves the view at alpha 0.
            vAvatarPreview.setAlpha(1);
            vAvatarPreview.setVisibility(View.VISIBLE);
            picasso.load(event.getAvatarUrl())
                    .fit().centerCrop()
                    .into(ivImagePreview);
        }

        ivDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fades the preview out over 300 ms, then hides it and drops the drawable when the
                // animation ends.
                vAvatarPreview.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        vAvatarPreview.setVisibility(View.GONE);

                        ivImagePreview.setImageDrawable(null);
                    }
                });

                // Once the avatar is removed, uploading is offered again, and the cleared URL
                // makes submit send a null avatar.
                menu.findItem(R.id.menuItemUploadImage).setVisible(true);

                event.setAvatarUrl(null);

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        Ln.d("registering to eventBus");
        // Sticky registration delivers an EventEditEvent posted while the fragment was paused as
        // soon as it resumes, so a result that arrived in the background is still handled.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        // Unregistering here means results are handled only while the fragment is resumed.
        eventBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        // Identity comparison tells which of the two date pickers fired.
        if (datePickerDialog == startDatePickerDialog) {
            selectingStartDate = true;
            // Applies the chosen day to the current start, keeping its time and zone, and adds 1
            // to the zero-based month. The result waits in pickedDate; the event changes only when
            // the time picker completes.
            pickedDate = event.getStartDate().withYear(year).withMonth(monthOfYear + 1).withDayOfMonth(dayOfMonth);
            Ln.d("onDateSet startDate = %s", pickedDate);
            startTimePickerDialog.show(getActivity().getFragmentManager(), TIMEPICKER_TAG);
        } else if (datePickerDialog == endDatePickerDialog) {
            selectingStartDate = false;
            // The end day is built on the existing end date, or on the start date when there is
            // none, so it inherits that value's time and zone until a time is set.
            ZonedDateTime time = event.getEndDate() == null ? event.getStartDate() : event.getEndDate();
            pickedDate = time.withYear(year).withMonth(monthOfYear + 1).withDayOfMonth(dayOfMonth);
            endTimePickerDialog.show(getActivity().getFragmentManager(), TIMEPICKER_TAG);
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
        if (selectingStartDate) {
            // Only at this point does the model's start date change.
            event.setStartDate(pickedDate.withHour(hourOfDay).withMinute(minute));
            Ln.d("onTimeSet startDate = %s", event.getStartDate());
        } else {
            // Reached only after the end date picker, which has just set a non-null picked date.
            event.setEndDate(pickedDate.withHour(hourOfDay).withMinute(minute));
        }

        // Refreshes both date fields from the model so they always show what will be submitted.
        update();
    }

    private void update() {
        etEventStartDate.setText(dateTimeFormatter.format(event.getStartDate()));
        // A null end date empties the field instead of formatting.
        etEventEndDate.setText(event.getEndDate() == null ? null : dateTimeFormatter.format(event.getEndDate()));
    }

    /**
     * Handles the edit result posted to the bus. The parameter shadows the field, so inside this
     * method event is the bus message, and the edited EventInfo arrives as its eventInfo.
     */
    public void onEvent(final EventEditEvent event) {

        // browse of the event queue is done= so remove the even as sticky
        eventBus.removeStickyEvent(event);

        // A non-null error kind means the request itself failed; otherwise the response's status
        // string decides the outcome.
        if (event.getErrorKind() != null) {

            // On UNAUTHORIZED, the warning's OK button removes the token, opens LoginActivity and
            // finishes this activity.
            if (event.getResponseStatus() == ResponseCode.UNAUTHORIZED) {

                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error, R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {

                                // remove auth token from the cache
                                cache.remove(CacheId.AUTH_TOKEN);

                                // back to LoginActivity
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                Ln.d("Calling startActivity to start LoginActivity");
                                startActivity(intent);

                                Ln.d("Calling finish() for the parent activity");
                                getActivity().finish();

                                sweetAlertDialog.hide();
                            }
                        }
                );

            } else {

                // Any other failure shows its detail message inside the combined processing-error
                // text.
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined, event.getErrorDetailMessage()),
                        R.string.dialog_ok, null);

            }


        } else {

            if (event.eventInfo.getApiResponseStatus().equals("SUCCESS")) {

                // Switches the loading dialog to success; its OK button returns the updated
                // EventInfo to the caller with RESULT_OK and closes the screen.
                alertDialogHelper.changeToSuccessfulProcessing(R.string.groupin_dialog_success_event_edit_title,
                        R.string.groupin_dialog_success_event_edit_message,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                Intent output = new Intent();
                                output.putExtra("intent_param_event_edit_info", event.eventInfo);
                                getActivity().setResult(Activity.RESULT_OK, output);
                                getActivity().finish();
                            }
                        });

            } else if (event.eventInfo.getApiResponseStatus().equals("ERROR_NOT_AUTHENTICATED")) {

                // Remove the Auth Token from the Cache
                cache.remove(CacheId.AUTH_TOKEN);

                // back to LoginActivity
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                Ln.d("Calling startActivity to start LoginActivity");
                startActivity(intent);
                Ln.d("Calling finish() for the parent activity");
                getActivity().finish();

            } else {
                // Any other status switches the loading dialog to a generic failure.
                alertDialogHelper.changeToFailedProcessing(R.string.groupin_processing_error_title,
                        R.string.groupin_processing_error, R.string.dialog_ok);
            }

        }

    }

    /**
     * Request codes telling the image chooser's result apart from the upload progress screen's
     * result.
     */
    static final int REQUEST_IMAGE_SELECT = 6001;
    static final int REQUEST_UPLOAD = 6002;

    /**
     * URI of the most recently picked image, kept after the upload so loadAvatarPreview can
     * display it.
     */
    private Uri mUri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results, or results with no data, are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {

                case REQUEST_IMAGE_SELECT:

                    mUri = data.getData();
                    if (mUri != null) {

                        // The upload starts at once; the progress screen opens only after the blur
                        // of the current screen completes, and its result returns under
                        // REQUEST_UPLOAD.
                        awsUtil.uploadFile(AwsUtil.Type.IMAGE, mUri);

                        // blur the current screen, then show the upload progress on top of it
                        BlurBehind.getInstance()
                                .execute(getActivity(), new OnBlurCompleteListener() {
                                    @Override
                                    public void onBlurComplete() {
                                        Intent intent = new Intent(getActivity(), UploadProgressBarActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        startActivityForResult(intent, REQUEST_UPLOAD);
                                    }
                                });
                    }

                    break;

                case REQUEST_UPLOAD:

                    // The progress screen returns the uploaded avatar's URL, which is stored in
                    // the model so that submit sends it.
                    String url = data.getStringExtra("BUNDLE_AVATAR_URL");
                    event.setAvatarUrl(url);

                    // Hides the upload item because an avatar now exists, matching the rule in
                    // onCreateOptionsMenu.
                    menu.findItem(R.id.menuItemUploadImage).setVisible(false);
                    loadAvatarPreview();


                    break;
            }

        }

    }

    /**
     * Shows the locally picked image from mUri rather than the uploaded URL, resetting alpha just
     * as prefillValues does after a delete fade.
     */
    void loadAvatarPreview() {

        vAvatarPreview.setAlpha(1);
        vAvatarPreview.setVisibility(View.VISIBLE);

        picasso.load(mUri)
                .fit().centerCrop()
                .into(ivImagePreview);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // The timer is cancelled only when one has been set.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onStop() {

        super.onStop();

        if (mTimer != null) {
            mTimer.purge();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_event_edit, menu);
        this.menu = menu;

        // The upload item gets a camera icon and stays hidden while the event already has an
        // avatar.
        MenuItem mniUploadImage = menu.findItem(R.id.menuItemUploadImage);
        if (mniUploadImage != null) {
            mniUploadImage.setIcon(
                    new IconDrawable(getContext(), IoniconsIcons.ion_android_camera)
                            .colorRes(R.color.appNavBar_accentColor)
                            .actionBarSize());

            if (StringUtils.isNotBlank(event.getAvatarUrl())) {
                mniUploadImage.setVisible(false);
            }
        }

        MenuItem mniSubmit = menu.findItem(R.id.menuItemAddEventSubmit);
        if (mniSubmit != null) {
            mniSubmit.setIcon(
                    new IconDrawable(getContext(), IoniconsIcons.ion_android_send)
                            .colorRes(R.color.appNavBar_accentColor)
                            .actionBarSize());
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // True marks the item as handled; unknown items fall through to the default handling.
        boolean c = true;

        switch (item.getItemId()) {
            case R.id.menuItemUploadImage:
                // Lets the user pick an image from any content provider; the result returns to
                // onActivityResult under REQUEST_IMAGE_SELECT.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_IMAGE_SELECT);
                break;

            case R.id.menuItemAddEventSubmit:
                validateForm();
                break;

            default:
                c = super.onOptionsItemSelected(item);
        }

        return c;
    }

    void validateForm() {
        // The price has no validator annotation because it is required only for paid events. While
        // it is not a plain decimal, the validator does not run, so other field errors stay hidden
        // until a price is entered.
        if (rgEventType.getCheckedRadioButtonId() == R.id.paid && (etEventPrice.getText() == null || !etEventPrice.getText().toString().matches(GroupinConstants.PRICE_PATTERN))) {
            // Only the price error is shown in this branch; the other fields are not checked until
            // the price passes.
            etEventPrice.setError(getText(R.string.groupin_error_event_add_price_empty));
        } else {
            // Runs the annotation rules plus the end-date QuickRule, then calls
            // onValidationSucceeded or onValidationFailed.
            validator.validate();
        }
    }

    @Override
    public void onValidationSucceeded() {

        // Shows a loading dialog that onEvent later switches to success or failure.
        alertDialogHelper.changeToLoadingIndicator();

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 20);

        // Text fields are read at call time, while the dates and avatar come from the model. The
        // price is 0 when its field is hidden, otherwise parsed from its text; the paid radio
        // gives flag 1 and type PAID, otherwise flag 0 and type PUBLIC.
        eventFacade.editEvent(event.getEventId(),
                etEventName.getText().toString(),
                etEventDescription.getText().toString(),
                etEventLocation.getText().toString(),
                event.getAvatarUrl(),
                event.getStartDate(),
                event.getEndDate(),
                Integer.parseInt(etEventAttendanceMaxCount.getText().toString()),
                rgEventType.getCheckedRadioButtonId() == R.id.paid ? 1 : 0,
                new BigDecimal(etEventPrice.getVisibility() == View.GONE ? "0" : etEventPrice.getText().toString()),
                new BigDecimal("48.18"), new BigDecimal("18.00"),
                rgEventType.getCheckedRadioButtonId() == R.id.paid ? EventType.PAID : EventType.PUBLIC
        );

    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each error goes onto its own EditText; errors for other kinds of view fall back to a
        // long toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getActivity());

            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }

        }

    }

}
