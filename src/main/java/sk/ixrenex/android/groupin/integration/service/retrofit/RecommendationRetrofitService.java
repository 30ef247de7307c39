/*
 * Declares the asynchronous recommendation calls: recommending the app within a network,
 * recommending a post, and fetching a post's recommendation hash. Each maps to one HTTP request
 * whose parsed result goes to the callback.
 */
package sk.ixrenex.android.groupin.integration.service.retrofit;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

import sk.ixrenex.android.groupin.integration.model.RecommendAppInput;
import sk.ixrenex.android.groupin.integration.model.RecommendOutput;
import sk.ixrenex.android.groupin.integration.model.RecommendPostHashOutput;
import sk.ixrenex.android.groupin.integration.model.RecommendPostInput;

/**
 * API declaration for recommendation actions.
 *
 */
public interface RecommendationRetrofitService {

    @POST("/recommend/app/{networkId}")
    void recommendApp(
            @Path("networkId") int networkId, @Body RecommendAppInput recommendAppInput,
            Callback<RecommendOutput> cb);


    /**
     * Takes no path or query value, so the request carries only the serialized body.
     */
    @POST("/recommend/post")
    void recommendPost(@Body RecommendPostInput recommendPostInput, Callback<RecommendOutput> cb);

    @GET("/recommend/post/{postId}")
    void getPostRecommendationHash(@Path("postId") int postId, Callback<RecommendPostHashOutput> cb);

}
