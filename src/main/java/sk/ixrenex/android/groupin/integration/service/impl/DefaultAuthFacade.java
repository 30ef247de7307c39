/*
 * Wraps the remote auth calls for social login, password login, registration and password-reset
 * requests. Each public method builds a request model, passes it to the Retrofit service with a
 * callback, and returns at once without a result. The callback's success and failure branches post
 * the same sticky event type on the EventBus, built either from the response or from the error.
 * Both login paths first copy the push registration id from the persistent cache into the injected
 * device input, so that id must already be stored to be sent. Passwords leave the device only as
 * lowercase hex SHA-256 digests.
 */
package sk.ixrenex.android.groupin.integration.service.impl;

import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import java.security.MessageDigest;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.cache.persistent.PrivatePersistent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.util.Ln;

import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.integration.model.DeviceInput;
import sk.ixrenex.android.groupin.integration.model.DevicePayload;
import sk.ixrenex.android.groupin.integration.model.LoginInput;
import sk.ixrenex.android.groupin.integration.model.LoginOutput;
import sk.ixrenex.android.groupin.integration.model.LoginType;
import sk.ixrenex.android.groupin.integration.model.PasswordLoginInput;
import sk.ixrenex.android.groupin.integration.model.RegisterInput;
import sk.ixrenex.android.groupin.integration.model.RequestPasswordChangeInput;
import sk.ixrenex.android.groupin.integration.model.SocialPayload;
import sk.ixrenex.android.groupin.integration.service.AuthFacade;
import sk.ixrenex.android.groupin.integration.service.event.LoginEvent;
import sk.ixrenex.android.groupin.integration.service.event.RegisterEvent;
import sk.ixrenex.android.groupin.integration.service.event.RequestPasswordChangeEvent;
import sk.ixrenex.android.groupin.integration.service.retrofit.AuthRetrofitService;

public class DefaultAuthFacade implements AuthFacade {
    /**
     * Lookup table indexed by a 4-bit value from 0 to 15, giving the lowercase hex character for
     * that nibble.
     */
    private static final char[] DIGITS_LOWER =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private final AuthRetrofitService authRetrofitService;
    private final EventBus eventBus;
    private final DeviceInput deviceInput;
    private final Cache cache;
    /**
     * Source of the push registration id that both login methods attach to the device data.
     */
    private final Cache persistentCache;

    @Inject
    public DefaultAuthFacade(AuthRetrofitService authRetrofitService, EventBus eventBus,
                             DeviceInput deviceInput, @PrivatePersistent Cache cache,
                             @Persistent Cache persistentCache) {
        this.authRetrofitService = authRetrofitService;
        this.eventBus = eventBus;
        this.deviceInput = deviceInput;
        this.cache = cache;
        this.persistentCache = persistentCache;
    }

    /**
     * Only GOOGLE tokens get the "Bearer " prefix, so token "abc" becomes "Bearer abc"; every
     * other login type sends the token unchanged as the auth header value.
     */
    @Override
    public void login(LoginType loginType, String token, String authId, String providedEmail) {
        String authHeaderToken = token;
        if(loginType == LoginType.GOOGLE) {
            authHeaderToken = "Bearer " + token;
        }

        // The device input is updated in place before being wrapped in the payload, so the request
        // carries whatever registration id the persistent cache holds at the moment of the call.
        deviceInput.setPushToken(persistentCache.get(CacheId.GCM_REGISTRATION_ID, String.class));
        LoginInput input =
                new LoginInput(loginType,
                        new SocialPayload(authId, providedEmail, authHeaderToken, deviceInput), false,
                        200);
        Ln.d("Going to call AuthRetrofitService.login()");
        authRetrofitService.login(
                input,
                new Callback<LoginOutput>() {
                    @Override
                    public void success(LoginOutput loginOutput, Response response) {
                        Ln.d("login() success, going to post sticky");
                        // A sticky post keeps this as the latest event of its type on the bus, so
                        // a subscriber that registers after the response arrives still receives
                        // it.
                        eventBus.postSticky(new LoginEvent(loginOutput));
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Ln.e(retrofitError, "login() failure");
                        // Failure posts the same event type as success but built from the error,
                        // so one subscriber method handles both outcomes.
                        eventBus.postSticky(new LoginEvent(retrofitError));
                    }
                }
        );

    }

    /**
     * Unlike login, the password is hashed locally here and the device data travels in its own
     * DevicePayload beside the credentials rather than inside a social payload.
     */
    @Override
    public void passwordLogin(String email, String password) {
        deviceInput.setPushToken(persistentCache.get(CacheId.GCM_REGISTRATION_ID, String.class));
        PasswordLoginInput input =
                new PasswordLoginInput(email,
                        getPasswordHash(password),
                        false,
                        200,
                        new DevicePayload(deviceInput));
        Ln.d("Going to call AuthRetrofitService.passwordLogin()");
        authRetrofitService.passwordLogin(input, new Callback<LoginOutput>() {
            @Override
            public void success(LoginOutput loginOutput, Response response) {
                Ln.d("passwordLogin() success, going to post sticky");
                eventBus.postSticky(new LoginEvent(loginOutput));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Ln.e(retrofitError, "passwordLogin() failure");
                eventBus.postSticky(new LoginEvent(retrofitError));
            }
        });
    }

    @Override
    public void register(String email, String password, String nickname) {
        // The password is hashed by the same routine as in passwordLogin, so the digest stored at
        // registration matches the one sent at later password logins; no device data is sent.
        RegisterInput input = new RegisterInput(email, getPasswordHash(password), nickname);
        Ln.d("Going to call AuthRetrofitService.register()");
        authRetrofitService.register(input, new Callback<Void>() {
            @Override
            public void success(Void aVoid, Response response) {
                Ln.d("register() success, going to post sticky");
                // The no-argument event marks success, since the call returns no body; the failure
                // branch builds the same type from the error.
                eventBus.postSticky(new RegisterEvent());
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Ln.e(retrofitError, "register() failure");
                eventBus.postSticky(new RegisterEvent(retrofitError));
            }
        });
    }

    @Override
    public void requestPasswordChange(String email) {
        // Only the email address is sent; the outcome reaches callers solely through the sticky
        // event below.
        RequestPasswordChangeInput input = new RequestPasswordChangeInput(email);
        Ln.d("Going to call AuthRetrofitService.requestPasswordChange()");
        authRetrofitService.requestPasswordChange(input, new Callback<Void>() {
            @Override
            public void success(Void aVoid, Response response) {
                Ln.d("requestPasswordChange() success, going to post sticky");
                eventBus.postSticky(new RequestPasswordChangeEvent());
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Ln.e(retrofitError, "requestPasswordChange() failure");
                eventBus.postSticky(new RequestPasswordChangeEvent(retrofitError));
            }
        });
    }

    /**
     * Returns the SHA-256 digest of the password as 64 lowercase hex characters, or null when the
     * digest algorithm cannot be obtained. Callers pass the result straight into request models
     * without a null check.
     */
    private String getPasswordHash(String password) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (Exception e) {
            Ln.e("Could not get MessageDigest SHA-256", e);
            return null;
        }
        // The bytes come from the platform default charset, and the 32-byte digest becomes 64
        // characters through encodeHex.
        return new String(encodeHex(messageDigest.digest(password.getBytes())));
    }

    /**
     * Writes two characters per byte, high nibble first, so the output is exactly twice the input
     * length.
     */
    private static char[] encodeHex(byte[] data) {
        final int l = data.length;
        char[] out = new char[l << 1];
        for (int i = 0, j = 0; i < l; i++) {
            // Masking before the unsigned shift keeps the index within 0..15 even for negative
            // bytes: byte 0xAB (-85) gives 0xA0 >>> 4 = 10, which is 'a', and 0x0F & -85 = 11,
            // which is 'b', producing "ab".
            out[j++] = DIGITS_LOWER[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS_LOWER[0x0F & data[i]];
        }
        return out;
    }
}
