/*
 * Runs the point-balance, point-offer and purchase REST calls asynchronously and delivers each
 * outcome as a sticky EventBus event holding either the result or the RetrofitError. Each method
 * uses its own ServiceCacheId in the session cache as an in-progress marker. A stored
 * LocalDateTime makes the call return without doing anything; otherwise the current time is stored
 * before the request and removed in both callbacks before the event is posted. Because each
 * operation has its own key, a balance request and a purchase can be pending at once, but a second
 * call of the same kind is dropped, not queued.
 */
package sk.ixrenex.android.groupin.integration.service.impl;

import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.TimedCache;
import nautilus.framework.mobile.android.core.cache.session.Session;

import org.threeten.bp.LocalDateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.util.Ln;

import sk.ixrenex.android.groupin.core.cache.ServiceCacheId;
import sk.ixrenex.android.groupin.integration.model.ApiResponse;
import sk.ixrenex.android.groupin.integration.model.InAppPurchaseGooglePayload;
import sk.ixrenex.android.groupin.integration.model.ItemBuyInput;
import sk.ixrenex.android.groupin.integration.model.PointBalanceOutput;
import sk.ixrenex.android.groupin.integration.model.PointBuyInput;
import sk.ixrenex.android.groupin.integration.model.PointBuyOutput;
import sk.ixrenex.android.groupin.integration.model.PointOfferOutput;
import sk.ixrenex.android.groupin.integration.model.ShoppingChannelType;
import sk.ixrenex.android.groupin.integration.model.ShoppingItemType;
import sk.ixrenex.android.groupin.integration.service.PointFacade;
import sk.ixrenex.android.groupin.integration.service.event.ItemBuyEvent;
import sk.ixrenex.android.groupin.integration.service.event.PointBalanceEvent;
import sk.ixrenex.android.groupin.integration.service.event.PointOfferEvent;
import sk.ixrenex.android.groupin.integration.service.event.PointsBuyEvent;
import sk.ixrenex.android.groupin.integration.service.retrofit.PointRetrofitService;

public class DefaultPointFacade implements PointFacade {

    private final PointRetrofitService pointRetrofitService;
    /**
     * Only in-progress markers are kept here; results are not cached, so every accepted call goes
     * to the server.
     */
    private final Cache sessionCache;
    private final EventBus eventBus;

    @Inject
    public DefaultPointFacade(PointRetrofitService pointRetrofitService, EventBus eventBus, @Session TimedCache sessionCache) {
        this.pointRetrofitService = pointRetrofitService;
        this.sessionCache = sessionCache;
        this.eventBus = eventBus;
    }

    /**
     * Requests the current point balance; the result arrives later as a sticky PointBalanceEvent.
     */
    @Override
    public void pointsBalance() {
        final ServiceCacheId cacheKey = ServiceCacheId.POINTS_BALANCE;
        LocalDateTime startedAt = sessionCache.get(cacheKey, LocalDateTime.class);

        // The start time is only logged; nothing here compares its age, so the marker stays until
        // a callback clears it.
        if (startedAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startedAt);
            return;
        }

        sessionCache.put(cacheKey, LocalDateTime.now());
        pointRetrofitService.pointsBalance(200, new Callback<PointBalanceOutput>() {
            @Override
            public void success(PointBalanceOutput result, Response response) {
                Ln.d("pointsBalance() success, going to post sticky");
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new PointBalanceEvent(result));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "pointsBalance() failure");
                eventBus.postSticky(new PointBalanceEvent(error));
            }
        });
    }

    /**
     * Buys an item with points, identified by its type and id. A call made during a pending
     * purchase is ignored, so the caller only ever receives the first purchase's ItemBuyEvent.
     */
    @Override
    public void buyItem(ShoppingItemType itemType, Integer itemId) {
        final ServiceCacheId cacheKey = ServiceCacheId.ITEM_BUY;
        LocalDateTime startedAt = sessionCache.get(cacheKey, LocalDateTime.class);

        if (startedAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startedAt);
            return;
        }

        sessionCache.put(cacheKey, LocalDateTime.now());

        // The request body is built only after the marker is set; itemId and itemType are passed
        // to the setters unchanged.
        ItemBuyInput input = new ItemBuyInput();
        input.setItemId(itemId);
        input.setItemType(itemType);

        pointRetrofitService.buyItem(200, input, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse result, Response response) {
                Ln.d("buyItem() success, going to post sticky");
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new ItemBuyEvent(result));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "buyItem() failure");
                eventBus.postSticky(new ItemBuyEvent(error));
            }
        });
    }

    /**
     * Sends the details of a store transaction for the point package pointPackageId and posts
     * either the returned PointBuyOutput or the error as a sticky PointsBuyEvent.
     */
    @Override
    public void buyPoints(ShoppingChannelType shoppingChannelType, String packageName, String skuNic, String purchaseToken, Integer pointPackageId) {
        final ServiceCacheId cacheKey = ServiceCacheId.POINT_BUY;
        LocalDateTime startedAt = sessionCache.get(cacheKey, LocalDateTime.class);

        if (startedAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startedAt);
            return;
        }

        sessionCache.put(cacheKey, LocalDateTime.now());

        // The package id and channel type sit on PointBuyInput itself, while the package name,
        // purchase token and skuNic travel in a nested InAppPurchaseGooglePayload. That payload is
        // attached whatever the channel type is.
        PointBuyInput input = new PointBuyInput();
        input.setPointPackageId(pointPackageId);
        input.setShoppingChannelType(shoppingChannelType);
        InAppPurchaseGooglePayload googlePayload = new InAppPurchaseGooglePayload();
        googlePayload.setPackageName(packageName);
        googlePayload.setPurchaseToken(purchaseToken);
        googlePayload.setSkuNic(skuNic);
        input.setGooglePayload(googlePayload);

        pointRetrofitService.buyPoints(200, input, new Callback<PointBuyOutput>() {
            @Override
            public void success(PointBuyOutput result, Response response) {
                Ln.d("buyItem() success, going to post sticky");
                // The marker is cleared before posting, so a subscriber may start another purchase
                // from its event handler.
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new PointsBuyEvent(result));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "buyItem() failure");
                eventBus.postSticky(new PointsBuyEvent(error));
            }
        });
    }

    /**
     * Fetches the point offers through the service's pointRates call and posts them as a sticky
     * PointOfferEvent.
     */
    @Override
    public void pointOffers() {
        final ServiceCacheId cacheKey = ServiceCacheId.POINT_OFFER;
        LocalDateTime startedAt = sessionCache.get(cacheKey, LocalDateTime.class);

        if (startedAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startedAt);
            return;
        }

        sessionCache.put(cacheKey, LocalDateTime.now());
        pointRetrofitService.pointRates(200, new Callback<PointOfferOutput>() {
            @Override
            public void success(PointOfferOutput result, Response response) {
                Ln.d("pointOffers() success, going to post sticky");
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new PointOfferEvent(result));
            }

            @Override
            public void failure(RetrofitError error) {
                // Removing the marker on failure as well keeps one failed request from blocking
                // every later offer request.
                sessionCache.remove(cacheKey);
                Ln.e(error, "pointOffers() failure");
                eventBus.postSticky(new PointOfferEvent(error));
            }
        });
    }
}
