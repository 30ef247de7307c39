/*
 * Runs the form for creating an event: text fields, a start and an optional end date-time chosen
 * through paired date and time pickers, a free or paid choice with a price, and an optional image.
 * Submitting checks the price, then runs the Saripaar validator, and on success calls
 * EventFacade.addEvent; the outcome arrives later as a sticky EventAddEvent on the EventBus,
 * received only between onResume and onPause. Attaching an image goes from the gallery to an
 * AwsUtil upload, then to UploadProgressBarActivity, then to a preview, and the returned URL is
 * kept for the submit. onDateSet and onTimeSet share pickedDate and selectingStartDate.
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
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.List;
import java.util.Timer;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;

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
import sk.ixrenex.android.groupin.core.ui.CrashlyticsContent;
import sk.ixrenex.android.groupin.core.ui.UploadProgressBarActivity;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.integration.model.EventType;
import sk.ixrenex.android.groupin.integration.service.EventFacade;
import sk.ixrenex.android.groupin.integration.service.ResponseCode;
import sk.ixrenex.android.groupin.integration.service.event.EventAddEvent;

public class EventAddFragment extends RoboFragment
        implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        Validator.ValidationListener {

    /**
     * Request codes that let onActivityResult tell the gallery pick apart from the upload progress
     * screen.
     */
    static final int REQUEST_IMAGE_SELECT = 6001;
    static final int REQUEST_UPLOAD = 6002;

    /**
     * Both date pickers share this tag and both time pickers share TIMEPICKER_TAG; onDateSet tells
     * them apart by object reference, not by tag.
     */
    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";
    private static final String TIME_PATTERN = "HH:mm";

    @Inject
    private EventFacade eventFacade;

    @Inject
    private EventBus eventBus;

    @Inject
    private AlertDialogHelper alertDialogHelper;

    /**
     * Used by update to write startDate and endDate into their read-only text fields.
     */
    @Inject
    private DateTimeFormatter dateTimeFormatter;

    @Inject
    private AwsUtil awsUtil;

    @Inject
    @Persistent
    private Cache cache;

    /**
     * Annotated fields are checked only when validator.validate() runs from the submit menu item.
     */
    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_event_name)
    private EditText etEventName;

    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_event_description)
    private EditText etEventDescription;

    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_event_location)
    private EditText etEventLocation;

    /**
     * Must be non-empty here because onValidationSucceeded parses it with Integer.parseInt.
     */
    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_event_max_count)
    private EditText etEventAttendanceMaxCount;

    /**
     * The field stays empty until a start time is picked, so this rule makes the user pick a start
     * even though startDate already defaults to the current time.
     */
    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_event_start_date)
    private EditText etEventStartDate;

    /**
     * Annotation rules skip this field; the end-after-start check is the QuickRule added in
     * initLayout.
     */
    @Optional
    @InjectView(R.id.et_event_end_date)
    private EditText etEventEndDate;

    @Inject
    private Picasso picasso;

    /**
     * Saved in onCreateOptionsMenu so loadAvatarPreview can hide and restore the upload item; it
     * is null until the menu has been created.
     */
    private Menu menu;

    @InjectView(R.id.itv_start_date_select)
    private IconTextView itvStartDateSelect;

    @InjectView(R.id.itv_end_date_select)
    private IconTextView itvEndDateSelect;

    @InjectView(R.id.itv_event_end_date_clear)
    private IconTextView itvEventEndDateClear;

    @InjectView(R.id.rg_event_type)
    private RadioGroup rgEventType;

    @InjectView(R.id.et_event_price)
    private EditText etEventPrice;

    /**
     * startDate is never null after onCreate; a null endDate means the event has no end and is
     * passed to addEvent as null.
     */
    private ZonedDateTime startDate;
    private ZonedDateTime endDate;
    // A picked date waits here for its time, so a cancelled time picker changes neither date.
    private ZonedDateTime pickedDate;
    private DatePickerDialog startDatePickerDialog;
    private TimePickerDialog startTimePickerDialog;
    private DatePickerDialog endDatePickerDialog;
    private TimePickerDialog endTimePickerDialog;
    /**
     * Set in onDateSet and read in onTimeSet to decide whether the picked time completes the start
     * or the end.
     */
    private boolean selectingStartDate;

    private Timer mTimer;

    /**
     * Views related to event image upload
     */
    @InjectView(R.id.ivIconDelete)
    private ImageView ivDeleteImage;

    @InjectView(R.id.ivImagePreview)
    private ImageView ivImagePreview;

    @InjectView(R.id.rlImagePreview)
    private View vAvatarPreview;

    /**
     * Uri of the selected image
     */
    private Uri mUri;

    /**
     * Uploaded image url
     */
    private String avatarUrl;

    @Inject
    private Tracker tracker;

    /**
     * Created in onCreate because initLayout adds a rule to it and the submit item calls it.
     */
    private Validator validator;

    /**
     * Builds all four pickers once, seeded from the current time, so later selections do not
     * reseed them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startDate = ZonedDateTime.now();
        Ln.d("onCreate startDate = %s", startDate);
        endDate = null;
        // the picker expects a zero-based month
        startDatePickerDialog = DatePickerDialog.newInstance(this,
                startDate.getYear(),
                startDate.getMonthValue() - 1,
                startDate.getDayOfMonth());
        startTimePickerDialog = TimePickerDialog.newInstance(this, startDate.getHour(), startDate.getMinute(), true);
        endDatePickerDialog = DatePickerDialog.newInstance(this,
                startDate.getYear(),
                startDate.getMonthValue() - 1,
                startDate.getDayOfMonth());
        // The end time picker opens one hour after now, wrapping past midnight: at 14:05 it shows
        // 15:05, at 23:30 it shows 0:30.
        endTimePickerDialog = TimePickerDialog.newInstance(this, (startDate.getHour() + 1) % 24, startDate.getMinute(), true);
        setHasOptionsMenu(true);

        validator = new Validator(this);
        validator.setValidationListener(this);

        // Sends one screen view each time the fragment is created.
        tracker.setScreenName("EventAdd");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The casts require the host activity to be a RoboAppCompatActivity.
        View view = inflater.inflate(R.layout.fragment_event_add, container, false);
        ((RoboAppCompatActivity) getActivity()).setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        ((RoboAppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, which fills the @InjectView fields, and after onCreate
        // created the validator that initLayout extends.
        initLayout();

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Event add")
                .putContentType(CrashlyticsContent.ContentType.EVENTS)
                .putContentId(CrashlyticsContent.ContentId.EVENT_ADD));
    }

    private void initLayout() {
        // Each select icon opens only the date picker; onDateSet then opens the matching time
        // picker.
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

        itvEventEndDateClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing endDate as well as the text keeps the QuickRule passing and sends no
                // end date to addEvent.
                endDate = null;
                etEventEndDate.setText(null);
            }
        });

        rgEventType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Hiding the price for a free event matters: onValidationSucceeded sends a price
                // of "0" whenever the field is GONE.
                switch (checkedId) {
                    case R.id.free:
                        etEventPrice.setVisibility(View.GONE);
                        break;
                    case R.id.paid:
                        etEventPrice.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // The end must be strictly after the start, so an end equal to the start fails; with no
        // end date the rule always passes.
        validator.put(etEventEndDate, new QuickRule<EditText>() {
            @Override
            public boolean isValid(EditText view) {
                return (endDate == null) || endDate.isAfter(startDate);
            }

            @Override
            public String getMessage(Context context) {
                return context.getString(R.string.groupin_error_event_add_end_before_start);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Ln.d("registering to eventBus");
        // Sticky registration delivers an EventAddEvent posted while the fragment was paused as
        // soon as it resumes; onEvent removes it so it is delivered only once.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        eventBus.unregister(this);
        super.onPause();
    }

    /**
     * monthOfYear is zero-based, so 2 becomes month 3. The day is set last, so a start on the 31st
     * moved to a 30-day month first clamps to the 30th and then takes the picked day. Only hour
     * and minute change later, so seconds and nanoseconds carry over from startDate or from now.
     */
    @Override
    public void onDateSet(final DatePickerDialog datePickerDialog, final int year, final int monthOfYear, final int dayOfMonth) {
        if (datePickerDialog == startDatePickerDialog) {
            selectingStartDate = true;
            pickedDate = startDate.withYear(year).withMonth(monthOfYear + 1).withDayOfMonth(dayOfMonth);
            Ln.d("onDateSet startDate = %s", pickedDate);
            startTimePickerDialog.show(getActivity().getFragmentManager(), TIMEPICKER_TAG);
        } else if (datePickerDialog == endDatePickerDialog) {
            selectingStartDate = false;
            // The end date starts from the current instant rather than from startDate, so it takes
            // the current zone and seconds.
            pickedDate = ZonedDateTime.now().withYear(year).withMonth(monthOfYear + 1).withDayOfMonth(dayOfMonth);
            endTimePickerDialog.show(getActivity().getFragmentManager(), TIMEPICKER_TAG);
        }
    }

    @Override
    public void onTimeSet(final RadialPickerLayout radialPickerLayout, final int hourOfDay, final int minute) {
        // The picked date is copied into startDate or endDate only here, so cancelling the time
        // picker leaves both unchanged.
        if (selectingStartDate) {
            startDate = pickedDate.withHour(hourOfDay).withMinute(minute);
            Ln.d("onTimeSet startDate = %s", startDate);
        } else {
            // pickedDate is non-null here because the end date dialog set it before opening this
            // time picker.
            endDate = pickedDate.withHour(hourOfDay).withMinute(minute);
        }
        // Refreshes both text fields, including the end field when only the start changed.
        update();
    }

    private void update() {
        etEventStartDate.setText(dateTimeFormatter.format(startDate));
        // A null endDate clears the field, matching the clear icon's behaviour.
        etEventEndDate.setText((endDate == null) ? null : dateTimeFormatter.format(endDate));
    }

    /**
     * Handles the asynchronous result of addEvent. Error responses split into an unauthorized
     * case, which forces a new login, and all other errors, which show the server's detail
     * message; otherwise the API status string decides between success and a generic failure.
     */
    public void onEvent(final EventAddEvent eventAddEvent) {
        // Removed first so a later resume does not deliver the same result again.
        eventBus.removeStickyEvent(eventAddEvent);

        if (eventAddEvent.getErrorKind() != null) {

            if (eventAddEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) {

                // Confirming removes the stored auth token, opens LoginActivity and finishes the
                // host activity, so the half-filled form is discarded.
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {

                                // delete authentication token from cache
                                cache.remove(CacheId.AUTH_TOKEN);

                                // go to LoginActivity
                                Intent intent = new Intent(getActivity(), LoginActivity.class);

                                Ln.d("Calling startActivity to start LoginActivity");
                                startActivity(intent);

                                Ln.d("Calling finish() for the parent activity");
                                getActivity().finish();

                                sweetAlertDialog.hide();
                            }
                        });

            } else {
                // Shows the error detail from the response inside the combined processing-error
                // message.
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined, eventAddEvent.getErrorDetailMessage()),
                        R.string.dialog_ok,
                        null);
            }

        } else {
            // Only the exact status "SUCCESS" counts as success; any other value takes the failure
            // branch.
            if (eventAddEvent.eventInfo.getApiResponseStatus().equals("SUCCESS")) {
                // Turns the loading indicator shown in onValidationSucceeded into a success
                // dialog; confirming finishes the host with RESULT_OK.
                alertDialogHelper.changeToSuccessfulProcessing(R.string.groupin_dialog_success_event_add_title,
                        R.string.groupin_dialog_success_event_add_message,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(final SweetAlertDialog sweetAlertDialog) {
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        });
            } else {
                // Turns the loading indicator into a generic failure message without details from
                // the response.
                alertDialogHelper.changeToFailedProcessing(R.string.groupin_processing_error_title,
                        R.string.groupin_processing_error,
                        R.string.dialog_ok);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled picks and results without data are ignored. UploadProgressBarActivity also
        // returns RESULT_OK after a failed or cancelled upload, with no URL extra, so avatarUrl
        // then becomes null.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            switch (requestCode){
                /*
                 * select image from gallery
                 */
                case REQUEST_IMAGE_SELECT:
                    mUri = data.getData();
                    if (mUri != null) {
                        // The upload starts before the progress screen opens; that screen attaches
                        // its listener to the same injected AwsUtil to follow it.
                        awsUtil.uploadFile(AwsUtil.Type.IMAGE, mUri);
                        // Captures a blurred image of the current screen first, which
                        // UploadProgressBarActivity uses as its background.
                        BlurBehind.getInstance().execute(getActivity(), new OnBlurCompleteListener() {
                            @Override
                            public void onBlurComplete() {
                                Intent intent = new Intent(getActivity(), UploadProgressBarActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivityForResult(intent, REQUEST_UPLOAD);
                            }
                        });
                    }
                    break;
                /*
                 * after image upload, show preview
                 */
                case REQUEST_UPLOAD:
                    // Keeps the uploaded URL for the submit; the preview itself is drawn from the
                    // local mUri.
                    avatarUrl = data.getStringExtra(UploadProgressBarActivity.BUNDLE_AVATAR_URL);
                    loadAvatarPreview();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the chosen image and offers a delete action. Alpha is reset to 1 because a previous
     * delete faded the view to 0, and the upload item is hidden so only one image is attached at a
     * time.
     */
    void loadAvatarPreview() {
        vAvatarPreview.setAlpha(1f);
        vAvatarPreview.setVisibility(View.VISIBLE);
        menu.findItem(R.id.menuItemUploadImage).setVisible(false);
        // NO_STORE keeps the preview bitmap out of Picasso's memory cache.
        picasso.load(mUri)
                .memoryPolicy(MemoryPolicy.NO_STORE)
                .fit()
                .centerCrop().into(ivImagePreview);
        // Delete restores the upload item and clears avatarUrl at once, so a submit during the 300
        // ms fade already sends no image; the view is hidden only when the fade ends.
        ivDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vAvatarPreview.animate()
                        .alpha(0f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                vAvatarPreview.setVisibility(View.GONE);
                                ivImagePreview.setImageDrawable(null);
                            }
                        });
                menu.findItem(R.id.menuItemUploadImage).setVisible(true);
                avatarUrl = null;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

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

    /*
     * Action toolbar
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        // The inflated menu is kept in a field for loadAvatarPreview.
        menuInflater.inflate(R.menu.menu_event_add, menu);

        this.menu = menu;

        MenuItem mniUploadImage = menu.findItem(R.id.menuItemUploadImage);
        // Each icon is replaced only if the inflated menu contains that item.
        if (mniUploadImage != null) {
            mniUploadImage.setIcon(
                    new IconDrawable(getContext(), IoniconsIcons.ion_android_camera)
                            .colorRes(R.color.appNavBar_accentColor)
                            .actionBarSize());
        }

        MenuItem mniSubmit = menu.findItem(R.id.menuItemAddEventSubmit);
        if (mniSubmit != null) {
            mniSubmit.setIcon(
                    new IconDrawable(getContext(), IoniconsIcons.ion_android_send)
                            .colorRes(R.color.appNavBar_accentColor)
                            .actionBarSize());
        }

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {

            // A paid event needs a price matching GroupinConstants.PRICE_PATTERN before the
            // annotation rules run, so the price error never appears together with the other field
            // errors.
            case R.id.menuItemAddEventSubmit:
                // A paid event needs a price (digits with at most one decimal point) before the
                // annotation rules run at all, so the price error is never shown together with the
                // other field errors.
                if (rgEventType.getCheckedRadioButtonId() == R.id.paid
                        && (etEventPrice.getText() == null || !etEventPrice.getText().toString().matches(GroupinConstants.PRICE_PATTERN))) {
                    etEventPrice.setError(getText(R.string.groupin_error_event_add_price_empty));
                } else {
                    // Leads to onValidationSucceeded or onValidationFailed.
                    validator.validate();
                }
                break;

            case R.id.menuItemUploadImage:
                // Create the Intent for Image Gallery.
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                // Show only images, no videos or anything else
                i.setType("image/*");
                // The chosen image returns to onActivityResult under REQUEST_IMAGE_SELECT.
                startActivityForResult(i, REQUEST_IMAGE_SELECT);
                break;

            default:
                // Items not handled here, such as the up button, go to the default handling.
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onValidationSucceeded() {
        // The loading indicator stays until onEvent replaces it with a success or failure dialog.
        alertDialogHelper.changeToLoadingIndicator();

        // A paid choice sends 1 and EventType.PAID, a free one sends 0 and EventType.PUBLIC, and a
        // hidden price field sends a price of 0; avatarUrl is null when no image was uploaded or
        // it was deleted.
        eventFacade.addEvent(
                etEventName.getText().toString(),
                etEventDescription.getText().toString(),
                etEventLocation.getText().toString(),
                avatarUrl,
                startDate,
                endDate,
                Integer.parseInt(etEventAttendanceMaxCount.getText().toString()),
                (rgEventType.getCheckedRadioButtonId() == R.id.paid) ? 1 : 0,
                new BigDecimal((etEventPrice.getVisibility() == View.GONE) ? "0" : etEventPrice.getText().toString()),
                new BigDecimal("48.18"), //here should be latitude
                new BigDecimal("18.00"), //here should be longitude
                rgEventType.getCheckedRadioButtonId() == R.id.paid ? EventType.PAID : EventType.PUBLIC);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Errors on text fields appear inline on the field; errors on any other view appear as a
        // long toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getActivity());

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
