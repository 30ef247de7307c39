/*
 * Declares the asynchronous post calls: paging and creating posts in a network, deleting or
 * fetching one post, and reading a network's tags. Path ids are substituted into URL templates and
 * results arrive through Retrofit callbacks.
 */
package sk.ixrenex.android.groupin.integration.service.retrofit;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import sk.ixrenex.android.groupin.integration.model.ApiResponse;
import sk.ixrenex.android.groupin.integration.model.PostInfo;
import sk.ixrenex.android.groupin.integration.model.PostInput;
import sk.ixrenex.android.groupin.integration.model.PostList;
import sk.ixrenex.android.groupin.integration.model.TagsOutputDTO;

/**
 * API declaration for post actions.
 *
 */
public interface PostRetrofitService {

    /**
     * offset and limit choose the page, and a null checksum is omitted from the query string.
     */
    @GET("/post/{networkId}/list")
    void list(
            @Path("networkId") int networkId, @Query("offset") int offset, @Query("limit") int limit,
            @Query("checksum") String checksum, Callback<PostList> cb);

    /**
     * In /post/{id}, POST reads the segment as a network id, while DELETE and GET read it as a
     * post id.
     */
    @POST("/post/{networkId}")
    void add(@Path("networkId") int networkId, @Body PostInput postInput, Callback<PostInfo> cb);

    @DELETE("/post/{postId}")
    void delete(@Path("postId") int postId, Callback<ApiResponse> cb);

    /**
     * Reads tags under /network, not /post, and has no paging.
     */
    @GET("/network/{networkId}/tags")
    void listNetworkTags(@Path("networkId") int networkId, Callback<TagsOutputDTO> cb);

    @GET("/post/{postId}")
    void get(@Path("postId") int postId, Callback<PostInfo> cb);
}
