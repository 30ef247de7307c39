/*
 * Declares the asynchronous group calls: create, edit, delete and list the groups of a network,
 * send an access token for a group, and add or page its posts. Each method maps to one HTTP
 * request whose result reaches the given callback.
 */
package sk.ixrenex.android.groupin.integration.service.retrofit;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import sk.ixrenex.android.groupin.integration.model.AccessTokenInput;
import sk.ixrenex.android.groupin.integration.model.ApiResponse;
import sk.ixrenex.android.groupin.integration.model.GroupInfo;
import sk.ixrenex.android.groupin.integration.model.GroupInput;
import sk.ixrenex.android.groupin.integration.model.GroupList;
import sk.ixrenex.android.groupin.integration.model.PostInfo;
import sk.ixrenex.android.groupin.integration.model.PostInput;
import sk.ixrenex.android.groupin.integration.model.PostList;

/**
 * API declaration for group actions.
 *
 */
public interface GroupRetrofitService {

    /**
     * POST reads the segment in /group/{id} as a network id, while PUT and DELETE use the same
     * segment for a group id.
     */
    @POST("/group/{networkId}")
    void addGroup(@Path("networkId") int networkId, @Body GroupInput groupInput, Callback<GroupInfo> cb);

    @PUT("/group/{groupId}")
    void editGroup(@Path("groupId") int groupId, @Body GroupInput groupInput, Callback<GroupInfo> cb);

    /**
     * Unlike the other list calls, this one sends no offset, limit or checksum.
     */
    @GET("/group/{networkId}/list")
    void list(@Path("networkId") int networkId, Callback<GroupList> cb);

    @DELETE("/group/{groupId}")
    void deleteGroup(@Path("groupId") int groupId, Callback<ApiResponse> cb);

    @POST("/group/{groupId}/access")
    void accessGroup(@Path("groupId") int groupId, @Body AccessTokenInput token, Callback<ApiResponse> cb);

    /**
     * Posts to a group go under /group/post/{groupId}/add, a different path from the network-level
     * post creation at /post/{networkId}.
     */
    @POST("/group/post/{groupId}/add")
    void addPremiumPost(@Path("groupId") int groupId, @Body PostInput postInput, Callback<PostInfo> cb);

    @GET("/group/{groupId}/posts")
    void listPosts(
            @Path("groupId") int groupId, @Query("offset") int offset, @Query("limit") int limit,
            @Query("checksum") String checksum, Callback<PostList> cb);

}
