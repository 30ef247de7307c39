/*
 * Sends recommendation requests asynchronously with Retrofit and reports each outcome as a sticky
 * EventBus event. Each of the three methods guards itself with its own ServiceCacheId in the
 * session cache. While a start time is stored the call is skipped with a debug log. Otherwise the
 * time is stored and the request sent, and both callbacks remove the key before posting an event
 * holding the server output or the RetrofitError.
 */
package sk.ixrenex.android.groupin.integration.service.impl;

import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.TimedCache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.cache.session.Session;

import org.threeten.bp.LocalDateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.util.Ln;

import sk.ixrenex.android.groupin.core.cache.ServiceCacheId;
import sk.ixrenex.android.groupin.integration.model.RecommendAppInput;
import sk.ixrenex.android.groupin.integration.model.RecommendOutput;
import sk.ixrenex.android.groupin.integration.model.RecommendPostHashOutput;
import sk.ixrenex.android.groupin.integration.model.RecommendPostInput;
import sk.ixrenex.android.groupin.integration.service.RecommendationFacade;
import sk.ixrenex.android.groupin.integration.service.event.RecommendAppEvent;
import sk.ixrenex.android.groupin.integration.service.event.RecommendPostEvent;
import sk.ixrenex.android.groupin.integration.service.event.RecommendPostHashEvent;
import sk.ixrenex.android.groupin.integration.service.retrofit.RecommendationRetrofitService;

public class DefaultRecommendationFacade implements RecommendationFacade {

    private final RecommendationRetrofitService recommendationRetrofitService;
    private final EventBus eventBus;
    private final Cache persistentCache;
    /**
     * Maps each operation key to the time its request started; the entry's presence is what blocks
     * a repeat call.
     */
    private final Cache sessionCache;

    @Inject
    public DefaultRecommendationFacade(RecommendationRetrofitService recommendationRetrofitService, EventBus eventBus,
                                       @Persistent Cache persistentCache, @Session TimedCache sessionCache) {
        this.recommendationRetrofitService = recommendationRetrofitService;
        this.eventBus = eventBus;
        this.persistentCache = persistentCache;
        this.sessionCache = sessionCache;
    }

    /**
     * Wraps the user id in a RecommendAppInput and posts RecommendAppEvent with the
     * RecommendOutput or the error.
     */
    @Override
    public void recommendApp(Integer userId) {
        // The input object is built before the guard check, so it is also created for calls that
        // end up skipped.
        RecommendAppInput appDTO = new RecommendAppInput();
        appDTO.setUserId(userId);

        final ServiceCacheId cacheKey = ServiceCacheId.RECOMMEND_APP;

        // Keyed by operation only, so recommendApp(4) issued while recommendApp(9) is pending is
        // skipped, not queued.
        LocalDateTime startDate = sessionCache.get(cacheKey, LocalDateTime.class);
        if (startDate != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startDate);
        } else {
            sessionCache.put(cacheKey, LocalDateTime.now());
            recommendationRetrofitService.recommendApp(200, appDTO, new Callback<RecommendOutput>() {
                @Override
                public void success(RecommendOutput recommendOutput, Response response) {
                    Ln.d("recommendApp() success, going to post sticky");
                    // Cleared before posting so a subscriber reacting synchronously to the event
                    // can issue a new recommendApp call without being skipped.
                    sessionCache.remove(cacheKey);
                    eventBus.postSticky(new RecommendAppEvent(recommendOutput));
                }

                @Override
                public void failure(RetrofitError error) {
                    sessionCache.remove(cacheKey);
                    Ln.e(error, "recommendApp() failure");
                    eventBus.postSticky(new RecommendAppEvent(error));
                }

            });
        }
    }

    /**
     * Requests the recommendation hash for a post, passing the id directly rather than in an input
     * object; the result arrives as RecommendPostHashEvent.
     */
    @Override
    public void getPostRecommendationHash(Integer postId) {
        final ServiceCacheId cacheKey = ServiceCacheId.RECOMMEND_POST_HASH;

        LocalDateTime startDate = sessionCache.get(cacheKey, LocalDateTime.class);
        if (startDate != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startDate);
        } else {
            sessionCache.put(cacheKey, LocalDateTime.now());
            recommendationRetrofitService.getPostRecommendationHash(postId, new Callback<RecommendPostHashOutput>() {
                @Override
                public void success(RecommendPostHashOutput recommendOutput, Response response) {
                    Ln.d("recommendApp() success, going to post sticky");
                    sessionCache.remove(cacheKey);
                    eventBus.postSticky(new RecommendPostHashEvent(recommendOutput));
                }

                @Override
                public void failure(RetrofitError error) {
                    sessionCache.remove(cacheKey);
                    Ln.e(error, "recommendApp() failure");
                    eventBus.postSticky(new RecommendPostHashEvent(error));
                }

            });
        }
    }


    /**
     * Sends a RecommendPostInput carrying only the post id; its key RECOMMEND_POST is separate
     * from RECOMMEND_POST_HASH, so fetching a hash and recommending a post can be in flight
     * together.
     */
    @Override
    public void recommendPost(Integer postId) {
        RecommendPostInput postRecommDTO = new RecommendPostInput();
        postRecommDTO.setPostId(postId);

        final ServiceCacheId cacheKey = ServiceCacheId.RECOMMEND_POST;

        LocalDateTime startDate = sessionCache.get(cacheKey, LocalDateTime.class);
        if (startDate != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startDate);
        } else {
            sessionCache.put(cacheKey, LocalDateTime.now());
            recommendationRetrofitService.recommendPost(postRecommDTO, new Callback<RecommendOutput>() {
                @Override
                public void success(RecommendOutput recommendOutput, Response response) {
                    Ln.d("recommendPost() success, going to post sticky");
                    sessionCache.remove(cacheKey);
                    eventBus.postSticky(new RecommendPostEvent(recommendOutput));
                }

                @Override
                public void failure(RetrofitError error) {
                    // Removed on failure too, otherwise the key would stay set and every later
                    // recommendPost call would be skipped.
                    sessionCache.remove(cacheKey);
                    Ln.e(error, "recommendPost() failure");
                    eventBus.postSticky(new RecommendPostEvent(error));
                }

            });
        }
    }

}
