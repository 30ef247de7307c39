/*
 * Declares the asynchronous user calls: changing the caller's profile, updating a user within a
 * network, and listing or searching a network's users. Two of them sit under /auth and two under
 * /network, with results delivered to Retrofit callbacks.
 */
package sk.ixrenex.android.groupin.integration.service.retrofit;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import sk.ixrenex.android.groupin.integration.model.ApiResponse;
import sk.ixrenex.android.groupin.integration.model.ChangeUserProfileInput;
import sk.ixrenex.android.groupin.integration.model.ChangeUserProfileOutput;
import sk.ixrenex.android.groupin.integration.model.UserLightList;
import sk.ixrenex.android.groupin.integration.model.UserList;
import sk.ixrenex.android.groupin.integration.model.UserUpdateInput;

/**
 * API declaration for users actions.
 *
 */
public interface UserRetrofitService {

    @PUT("/auth/changeProfile")
    void changeProfile(
            @Body ChangeUserProfileInput changeUserProfileInput, Callback<ChangeUserProfileOutput> cb);

    /**
     * The path takes userId first and networkId second, so userId 7 and networkId 3 give
     * /auth/7/3.
     */
    @PUT("/auth/{userId}/{networkId}")
    void updateUser(
            @Path("userId") int userId, @Path("networkId") int networkId,
            @Body UserUpdateInput userUpdateInput, Callback<ApiResponse> cb);

    @GET("/network/{networkId}/users")
    void listUsers(
            @Path("networkId") int networkId, @Query("offset") int offset, @Query("limit") int limit,
            @Query("checksum") String checksum, Callback<UserList> cb);

    /**
     * Uses a search query in place of checksum and returns the light user list; a null search is
     * left out of the query string.
     */
    @GET("/network/{networkId}/users/light")
    void searchUsers(
            @Path("networkId") int networkId, @Query("offset") int offset, @Query("limit") int limit,
            @Query("search") String search, Callback<UserLightList> cb);

}
