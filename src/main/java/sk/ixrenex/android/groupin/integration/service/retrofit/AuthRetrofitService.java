/*
 * Declares the authentication calls that Retrofit turns into asynchronous HTTP POST requests, each
 * serializing its input object as the request body with the configured converter. Results reach
 * the given Callback instead of being returned, so every method returns void.
 */
package sk.ixrenex.android.groupin.integration.service.retrofit;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

import sk.ixrenex.android.groupin.integration.model.LoginInput;
import sk.ixrenex.android.groupin.integration.model.LoginOutput;
import sk.ixrenex.android.groupin.integration.model.PasswordLoginInput;
import sk.ixrenex.android.groupin.integration.model.RegisterInput;
import sk.ixrenex.android.groupin.integration.model.RequestPasswordChangeInput;

/**
 * API declaration for authentication actions.
 *
 */
public interface AuthRetrofitService {

    /**
     * A Void callback carries no parsed body; its success only signals that the request finished
     * with a success status.
     */
    @POST("/auth/register")
    void register(@Body RegisterInput registerInput, Callback<Void> cb);

    @POST("/auth/login")
    void login(@Body LoginInput loginInput, Callback<LoginOutput> cb);

    @POST("/auth/passwordLogin")
    void passwordLogin(@Body PasswordLoginInput passwordLoginInput, Callback<LoginOutput> cb);

    @POST("/auth/requestPasswordChange")
    void requestPasswordChange(@Body RequestPasswordChangeInput requestPasswordChangeInput, Callback<Void> cb);

}
