/*
 * Runs the login screen. When the view is created it loops an intro video if the host activity
 * shows one, checks connectivity, and then either replays the login method stored in the
 * persistent cache or waits for a button press. Facebook and Google logins run in separate
 * activities, whose results come back through onActivityResult and go to AuthFacade.login; e-mail
 * login uses stored credentials or opens EmailLoginActivity. The outcome arrives as a sticky
 * LoginEvent on the EventBus, which the fragment receives only between onResume and onPause. On
 * success it fills both caches and starts AppMainActivity; on failure it restores the buttons and
 * shows a dialog.
 */
package sk.ixrenex.android.groupin.core.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.answers.Answers;
import com.google.inject.Inject;
import com.google.inject.Provider;

import de.greenrobot.event.EventBus;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.cache.persistent.PrivatePersistent;
import nautilus.framework.mobile.android.social.facebook.FacebookDoLoginActivity;
import nautilus.framework.mobile.android.social.googleplus.GooglePlusDoLoginActivity;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.longtask.GcmRegistrationTask;
import sk.ixrenex.android.groupin.core.longtask.event.GcmRegistrationCompleteEvent;
import sk.ixrenex.android.groupin.core.longtask.event.GcmRegistrationFailedEvent;
import sk.ixrenex.android.groupin.core.network.NetworkUtil;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.integration.model.LoginType;
import sk.ixrenex.android.groupin.integration.service.AuthFacade;
import sk.ixrenex.android.groupin.integration.service.event.LoginEvent;

public class LoginFragment extends RoboFragment {

    /**
     * Request code for the Google login activity that onActivityResult routes on. Facebook uses
     * the literal 10023, so the two values must stay different.
     */
    public static final int REQUEST_CODE_GOOGLE_LOGIN = 10024;

    // Layout
    @InjectView(R.id.btn_signin_facebook)
    private Button btnSignInFacebook;

    @InjectView(R.id.btn_signin_google)
    private Button btnSignInGoogle;

    @InjectView(R.id.btn_login_email)
    private Button btnLoginEmail;

    /**
     * Holds the sign-in buttons. It is hidden while an automatic login from the cached type runs
     * and shown again by showLoginButtons.
     */
    @InjectView(R.id.llLoginDetails)
    private LinearLayout llLoginButtons;

    /**
     * Shown in place of llLoginButtons while a login is in progress; the two visibilities are
     * always switched together.
     */
    @InjectView(R.id.tvPleaseWait)
    private TextView tvPleaseWait;

    // Injected
    @Inject
    private EventBus eventBus;

    /**
     * Persistent cache holding the login type, auth token, user, network settings and GCM
     * registration id.
     */
    @Inject
    @Persistent
    private Cache cache;

    /**
     * Separate private cache used for the stored e-mail credentials, the user role and the points
     * balance.
     */
    @Inject
    @PrivatePersistent
    private Cache privatePersistentCache;

    @Inject
    private AuthFacade authFacade;

    /**
     * The Provider is asked for a task on each call of doGcmRegistrationIfRequired, instead of one
     * task instance being injected once.
     */
    @Inject
    private Provider<GcmRegistrationTask> gcmRegistrationTaskProvider;

    @Inject
    private AlertDialogHelper alertDialogHelper;

    // Private fields
    private LoginType cachedLoginType;

    /**
     * Set only by a button click. It stays null when the login was started automatically from the
     * cached type, and it is the type written to the cache after a first successful login.
     */
    private LoginType selectedLoginType;

    /**
     * Assigned only when the activity has a visible video_view; stays null otherwise, which
     * onSaveInstanceState and onActivityCreated check.
     */
    private VideoView videoView;

    /**
     * E-mail typed into the missing-e-mail dialog. It stays null until then and is passed to every
     * later Facebook or Google login call.
     */
    private String providedEmail;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // super.onViewCreated fills the @InjectView fields, so initLayout must run after it or the
        // buttons would still be null.
        initLayout();
    }

    /**
     * Returns false only when NetworkUtil reports status 0, and any other status counts as
     * connected. In the false case the dialog's button calls initLayout again, so setup retries
     * until a connection exists.
     */
    private boolean checkConnection() {
        boolean isInternetConnAvail = true;
        switch (NetworkUtil.getConnectivityStatus(getActivity())) {
            case 0: // not connected
                alertDialogHelper.showErrorDialog(R.string.groupin_dialog_error_no_internet_connection_title,
                        R.string.groupin_dialog_error_no_internet_connection_message,
                        R.string.groupin_dialog_error_no_internet_connection_button,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                initLayout();
                            }
                        });
                isInternetConnAvail = false;
                break;
            default:
                break;
        }

        return isInternetConnAvail;
    }

    private void initLayout() {

        // The view is looked up in the activity, not in this fragment's inflated layout, so the
        // video only plays when the host layout contains video_view and shows it.
        View videoContainerView = getActivity().findViewById(R.id.video_view);
        if(videoContainerView!=null && videoContainerView.getVisibility() == View.VISIBLE){
            videoView = (VideoView) videoContainerView;
            // Builds an android.resource URI pointing at the raw resource named intro in this
            // app's package.
            videoView.setVideoURI(Uri.parse("android.resource://" + getActivity().getPackageName() + "/raw/intro"));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Looping is set in the prepared callback because the MediaPlayer is only
                    // handed over once the video is ready.
                    mediaPlayer.setLooping(true);
                }
            });

            videoView.start();
        }

        // Nothing below runs without a connection. The cached login is not replayed, and the
        // buttons get no listeners until the retry dialog calls initLayout again.
        if (checkConnection()) {

            // A non-null value here means an earlier login succeeded and its method was stored by
            // the LoginEvent handler.
            cachedLoginType = cache.get(CacheId.USER_LOGIN_TYPE, LoginType.class);

            // A login started from the stored type leaves selectedLoginType null, so the
            // LoginEvent handler falls back to cachedLoginType.
            if (cachedLoginType != null) {
                // User was logged in already
                llLoginButtons.setVisibility(View.GONE);
                tvPleaseWait.setVisibility(View.VISIBLE);

                // Replays the stored method without user input. Its result still arrives through
                // onActivityResult or LoginEvent, and a failure brings the buttons back.
                switch (cachedLoginType) {
                    case FACEBOOK:
                        doFacebookLogin();
                        break;
                    case GOOGLE:
                        doGoogleLogin();
                        break;
                    case EMAIL:
                        doEmailLogin();
                        break;
                    default:
                        break;
                }
            }

            // Each button records its type before starting the login, so the LoginEvent handler
            // can log the method and cache it after a first success.
            btnSignInFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedLoginType = LoginType.FACEBOOK;
                    doFacebookLogin();
                }
            });

            btnSignInGoogle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedLoginType = LoginType.GOOGLE;
                    doGoogleLogin();
                }
            });

            btnLoginEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedLoginType = LoginType.EMAIL;
                    doEmailLogin();
                }
            });

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Ln.d("registering to eventBus");
        // A sticky registration also delivers the latest LoginEvent or GCM event posted while the
        // fragment was paused, for example during the login activity. Each handler removes its
        // sticky event so it is not delivered again.
        eventBus.registerSticky(this);
        // Check if device's GCM registration id is already available
        doGcmRegistrationIfRequired();

        // Cached data is no longer valid, it needs to be downloaded
        // again in order to avoid outdated data.
        cache.remove(CacheId.LAST_POST_LIST_CHECKSUM);
        cache.remove(CacheId.LAST_EVENT_LIST_CHECKSUM);
        cache.remove(CacheId.LAST_EVENT_ATTENDANCE_LIST_CHECKSUM);
        cache.remove(CacheId.LAST_USER_LIST_CHECKSUM);
        cache.remove(CacheId.LAST_PREMIUM_POST_LIST_CHECKSUM);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        // Pairs with registerSticky in onResume. Events posted while paused stay sticky until the
        // next resume.
        eventBus.unregister(this);
        super.onPause();
    }

    private void doFacebookLogin() {

        final Intent doLoginIntent = new Intent(getActivity(), FacebookDoLoginActivity.class);
        // Extra read by FacebookDoLoginActivity to request the e-mail permission along with the
        // login.
        doLoginIntent.putExtra("extra_permission_email", true);
        // 10023 must match the Facebook case in onActivityResult, or the result is ignored.
        startActivityForResult(doLoginIntent, 10023);
    }

    private void doGoogleLogin() {
        final Intent doLoginIntent = new Intent(getActivity(), GooglePlusDoLoginActivity.class);
        startActivityForResult(doLoginIntent, REQUEST_CODE_GOOGLE_LOGIN);
    }

    /**
     * With both e-mail and password in the private cache it logs in directly, and the result comes
     * back as a LoginEvent. If either is missing it opens EmailLoginActivity, which returns no
     * result to this fragment.
     */
    private void doEmailLogin() {
        String email = privatePersistentCache.get(CacheId.USER_LOGIN_EMAIL, String.class);
        String password = privatePersistentCache.get(CacheId.USER_LOGIN_PASSWORD, String.class);

        if ((email != null) && (password != null)) {
            authFacade.passwordLogin(email, password);
        } else {
            Intent intent = new Intent(getActivity(), EmailLoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes other than the Facebook and Google ones fall through and are ignored.
        switch (requestCode) {
            case 10023: // Facebook login
                handleFacebookResult(resultCode, data);
                break;
            case REQUEST_CODE_GOOGLE_LOGIN:
                handleGooglePlusResult(resultCode, data);
                break;
        }
    }

    /**
     * Only RESULT_OK with a successful extra_result leads to a login call. Any other outcome gives
     * the login buttons back, without a message or log.
     */
    private void handleGooglePlusResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A missing extra_result yields -1, which no success constant is expected to equal, so
            // it takes the default branch.
            final int result = data.getIntExtra("extra_result", -1);
            switch (result) {
                case GooglePlusDoLoginActivity.RESULT_SUCCESS:
                    final String googleAccessToken = data.getStringExtra("extra_result_access_token");
                    final String userId = data.getStringExtra("extra_result_user_id");

                    Ln.d("G+ userId: '%s'", userId);
                    // providedEmail is null unless the missing-e-mail dialog was completed
                    // earlier.
                    authFacade.login(LoginType.GOOGLE, googleAccessToken, userId, providedEmail);

                    break;
                default:
                    showLoginButtons();
                    break;
            }
        } else {
            showLoginButtons();
        }
    }

    /**
     * Same flow as the Google handler, except that every failure path also logs an error and shows
     * a long toast before restoring the buttons.
     */
    private void handleFacebookResult(final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            final int result = data.getIntExtra("extra_result", -1);
            switch (result) {
                case FacebookDoLoginActivity.RESULT_SUCCESS:
                    final String fbAccessToken = data.getStringExtra("extra_result_access_token");
                    final String userId = data.getStringExtra("extra_result_facebook_id");
                    Ln.d("FB userId: '%s'", userId);
                    authFacade.login(LoginType.FACEBOOK, fbAccessToken, userId, providedEmail);
                    break;
                case FacebookDoLoginActivity.RESULT_FAILURE:
                    Ln.e("Failed to do Facebook login");
                    Toast.makeText(getActivity(), R.string.groupin_login_failed, Toast.LENGTH_LONG).show();
                    showLoginButtons();
                    break;
                default:
                    Ln.e("Failed to do Facebook login");
                    Toast.makeText(getActivity(), R.string.groupin_login_failed, Toast.LENGTH_LONG).show();
                    showLoginButtons();
                    break;
            }
        } else {
            Ln.e("Failed to do Facebook login");
            Toast.makeText(getActivity(), R.string.groupin_login_failed, Toast.LENGTH_LONG).show();
            showLoginButtons();
        }
    }

    /**
     * Gives the login buttons back after a failed or cancelled login, such as the automatic one
     * from the cached login type, so the user can try again or choose another method.
     */
    private void showLoginButtons() {
        llLoginButtons.setVisibility(View.VISIBLE);
        tvPleaseWait.setVisibility(View.GONE);
    }

    private void doGcmRegistrationIfRequired() {
        // Once GcmRegistrationCompleteEvent has stored an id, later resumes skip the task. After a
        // failed registration nothing is stored, so the next resume tries again.
        if (!cache.contains(CacheId.GCM_REGISTRATION_ID)) {
            gcmRegistrationTaskProvider.get().execute();
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(final LoginEvent loginEvent) {
        Ln.i("onEvent(LoginEvent) output: '%s'", loginEvent.loginOutput);
        // Removed first so that a later registerSticky, after returning to this screen, does not
        // replay this result.
        eventBus.removeStickyEvent(loginEvent);
        // A non-null error kind marks a failed login. The buttons are restored in every failure
        // case before the specific handling.
        if (loginEvent.getErrorKind() != null) {
            showLoginButtons();
            // This status is the one case handled by asking the user. The e-mail they type is kept
            // in providedEmail and the Facebook login is started again, and that login's result
            // handler sends the e-mail with the login call.
            if (loginEvent.getErrorResponseBody() != null && loginEvent.getErrorResponseBody().getApiResponseStatus().equals("ERROR_FACEBOOK_DID_NOT_RETURN_EMAIL")) {
                final EditText etProvidedEmail = new EditText(getActivity());
                etProvidedEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                // The positive button gets a placeholder listener here so that the button exists.
                // Its real listener is attached after show(), because AlertDialog.getButton
                // returns null before the dialog is shown.
                final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.groupin_login_missing_email_title)
                        .setMessage(R.string.groupin_login_missing_email_text)
                        .setView(etProvidedEmail)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();

                dialog.show();

                // Replaces the default listener so the dialog stays open until a valid e-mail is entered
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Patterns.EMAIL_ADDRESS.matcher(etProvidedEmail.getText().toString()).matches()) {
                                    LoginFragment.this.providedEmail =  etProvidedEmail.getText().toString();
                                    // Restarts the full Facebook flow through
                                    // startActivityForResult with request code 10023.
                                    doFacebookLogin();
                                    dialog.dismiss();
                                }
                                else {
                                    etProvidedEmail.setError(LoginFragment.this.getResources().getString(R.string.groupin_login_missing_email_validation));
                                }
                            }
                        });
            }
            else {
                // Log the login failure
                Answers.getInstance().logLogin(new com.crashlytics.android.answers.LoginEvent()
                        .putMethod(selectedLoginType != null ? selectedLoginType.toString() : cachedLoginType.toString())
                        .putSuccess(false));

                // Any other failure shows the server's detail message inside the combined error
                // string, with no action on dismissal.
                alertDialogHelper.showErrorDialog(
                        R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined,
                                loginEvent.getErrorDetailMessage()),
                        R.string.dialog_ok,
                        null);
            }
        } else {
            // Log the login success
            Answers.getInstance().logLogin(
                    new com.crashlytics.android.answers.LoginEvent()
                    .putMethod(selectedLoginType != null ? selectedLoginType.toString() : cachedLoginType.toString())
                    .putSuccess(true));

            // Stores the auth token from the login metadata in the persistent cache.
            cache.put(CacheId.AUTH_TOKEN, loginEvent.loginOutput.getMetaData().getAuthToken());
            // The type is written only when none was cached, so the next launch replays this
            // method automatically.
            if (cachedLoginType == null) {
                cache.put(CacheId.USER_LOGIN_TYPE, selectedLoginType);
            }

            cache.put(CacheId.USER, loginEvent.loginOutput.getUserData());

            final String awsBucket = loginEvent.loginOutput.getNetworkData().getAwsBucket();
            Ln.d("Using awsBucket " + awsBucket);
            cache.put(CacheId.AWS_BUCKET, awsBucket);

            // Role and, below, points balance go to the private cache; the other network settings
            // go to the persistent cache.
            privatePersistentCache.put(CacheId.ROLE, loginEvent.loginOutput.getNetworkData().getUserRole());
            cache.put(CacheId.NETWORK_URL_SLUG, loginEvent.loginOutput.getNetworkData().getUrlSlug());
            cache.put(CacheId.GAMIFICATION_REWARD_LOGIN, loginEvent.loginOutput.getNetworkData().getGamificationRewardLogin());
            cache.put(CacheId.GAMIFICATION_REWARD_SHARE, loginEvent.loginOutput.getNetworkData().getGamificationRewardShare());
            cache.put(CacheId.GAMIFICATION_REWARD_SHARE_CLICK, loginEvent.loginOutput.getNetworkData().getGamificationRewardShareClick());
            cache.put(CacheId.GAMIFICATION_REWARD_SHARE_CLICK_NEW, loginEvent.loginOutput.getNetworkData().getGamificationRewardShareClickNew());

            privatePersistentCache.put(CacheId.POINTS_BALANCE, loginEvent.loginOutput.getPointsBalance());

            final Intent intent = new Intent(getActivity(), AppMainActivity.class);

            // A post id passed to the login activity is forwarded to the main screen. -1 means the
            // extra was absent, and then none is forwarded.
            final int postId = getActivity().getIntent().getIntExtra("sk.ixrenex.android.groupin.postId", -1);
            if (postId != -1) {
                intent.putExtra("sk.ixrenex.android.groupin.postId", postId);
            }

            Ln.d("Calling startActivity to start AppMainActivity");
            startActivity(intent);

            Ln.d("Calling finish() for the parent LoginActivity");
            // Finishing the host activity removes it from the back stack, so Back from the main
            // screen does not return to login.
            getActivity().finish();
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(final GcmRegistrationCompleteEvent event) {
        eventBus.removeStickyEvent(event);
        // Storing the id makes doGcmRegistrationIfRequired skip registration on later resumes.
        cache.put(CacheId.GCM_REGISTRATION_ID, event.registrationId);
    }

    @SuppressWarnings("unused")
    public void onEvent(final GcmRegistrationFailedEvent event) {
        // Only clears the sticky event. With no id cached, registration is tried again on the next
        // resume.
        eventBus.removeStickyEvent(event);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the playback position under "Position" and pauses, so onActivityCreated can seek
        // back to it after recreation.
        if(videoView!=null) {
            outState.putInt("Position", videoView.getCurrentPosition());
            videoView.pause();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated, and with it initLayout, runs before onActivityCreated, so videoView is
        // already set when the saved position is restored.
        if(videoView!=null && savedInstanceState!= null) {
            videoView.seekTo(savedInstanceState.getInt("Position"));
        }
    }
}
