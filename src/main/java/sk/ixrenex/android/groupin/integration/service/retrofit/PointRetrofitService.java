/*
 * Declares the asynchronous point calls: reading a network's balance and rates, buying points, and
 * spending them on an item. Each method maps to one HTTP request, with the parsed result delivered
 * to the callback.
 */
package sk.ixrenex.android.groupin.integration.service.retrofit;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import sk.ixrenex.android.groupin.integration.model.ApiResponse;
import sk.ixrenex.android.groupin.integration.model.ItemBuyInput;
import sk.ixrenex.android.groupin.integration.model.PointBalanceOutput;
import sk.ixrenex.android.groupin.integration.model.PointBuyInput;
import sk.ixrenex.android.groupin.integration.model.PointBuyOutput;
import sk.ixrenex.android.groupin.integration.model.PointOfferOutput;

/**
 * API declaration for paying with points actions.
 *
 */
public interface PointRetrofitService {

    @GET("/point/{networkId}")
    void pointsBalance(@Path("networkId") int networkId, Callback<PointBalanceOutput> cb);

    /**
     * networkId travels as a query parameter here, for example /point/rates?networkId=5, unlike
     * the path segment used by the other point calls.
     */
    @GET("/point/rates")
    void pointRates(@Query("networkId") int networkId, Callback<PointOfferOutput> cb);

    @POST("/point/buy/{networkId}")
    void buyPoints(@Path("networkId") int networkId, @Body PointBuyInput pointBuyInput,
                   Callback<PointBuyOutput> cb);

    @POST("/point/buy/item/{networkId}")
    void buyItem(
            @Path("networkId") int networkId, @Body ItemBuyInput itemBuyInput,
            Callback<ApiResponse> cb);

}
