/*
 * Declares the asynchronous calls for adding comments to a post and paging through them, with the
 * post id substituted into the URL path.
 */
package sk.ixrenex.android.groupin.integration.service.retrofit;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import sk.ixrenex.android.groupin.integration.model.CommentInfo;
import sk.ixrenex.android.groupin.integration.model.CommentInput;
import sk.ixrenex.android.groupin.integration.model.CommentList;

/**
 * API declaration for comment actions.
 *
 */
public interface CommentRetrofitService {

    @POST("/comment/{postId}")
    void add(@Path("postId") int postId, @Body CommentInput commentInput, Callback<CommentInfo> cb);

    /**
     * offset and limit select the page, and a null checksum is left out of the query string by
     * Retrofit.
     */
    @GET("/comment/{postId}/list")
    void list(
            @Path("postId") int postId, @Query("offset") int offset, @Query("limit") int limit,
            @Query("checksum") String checksum, Callback<CommentList> cb);

}
