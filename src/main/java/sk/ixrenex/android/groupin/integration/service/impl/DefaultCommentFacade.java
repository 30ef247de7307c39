/*
 * Sends comment add and list requests to the remote comment service and reports each result as a
 * sticky event on the EventBus. Every method uses a start time stored in the session cache under
 * an operation key as an in-progress flag. If an entry exists, the call is skipped; otherwise the
 * current time is stored, and both callbacks remove it before posting their event. listNewest and
 * listOlder share one key, so only one listing request can be outstanding and a second call made
 * meanwhile is dropped without any event.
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
import sk.ixrenex.android.groupin.integration.model.CommentInfo;
import sk.ixrenex.android.groupin.integration.model.CommentInput;
import sk.ixrenex.android.groupin.integration.model.CommentList;
import sk.ixrenex.android.groupin.integration.service.CommentFacade;
import sk.ixrenex.android.groupin.integration.service.event.CommentAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.CommentListEvent;
import sk.ixrenex.android.groupin.integration.service.retrofit.CommentRetrofitService;

public class DefaultCommentFacade implements CommentFacade {
    private final CommentRetrofitService commentRetrofitService;
    private final EventBus eventBus;
    private final Cache sessionCache;
    private final Cache persistentCache;

    @Inject
    public DefaultCommentFacade(CommentRetrofitService commentRetrofitService,
                                EventBus eventBus,
                                @Persistent Cache persistentCache,
                                @Session TimedCache sessionCache) {
        this.commentRetrofitService = commentRetrofitService;
        this.eventBus = eventBus;
        this.sessionCache = sessionCache;
        this.persistentCache = persistentCache;
    }

    /**
     * While a previous add still has its start time in the session cache, this call returns early:
     * the text is not sent and the caller receives no event for it.
     */
    @Override
    public void add(String text, int postId) {
        final ServiceCacheId cacheId = ServiceCacheId.COMMENT_ADD;
        LocalDateTime taskStart = sessionCache.get(cacheId, LocalDateTime.class);
        if (taskStart != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed",
                    taskStart);
            return;
        }

        //we are safe to acquire lock
        sessionCache.put(cacheId, LocalDateTime.now());

        commentRetrofitService.add(postId, new CommentInput(text), new Callback<CommentInfo>() {
            @Override
            public void success(CommentInfo commentInfo, Response response) {
                Ln.d("add() success, going to post sticky");
                // Clearing the flag before posting lets a subscriber reacting to the event start
                // another add at once.
                sessionCache.remove(cacheId);
                eventBus.postSticky(new CommentAddEvent(commentInfo));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Failure clears the flag too, so an error never leaves later adds blocked.
                sessionCache.remove(cacheId);
                Ln.e(retrofitError, "add() failure");
                eventBus.postSticky(new CommentAddEvent(retrofitError));
            }
        });
    }


    /**
     * Requests the start of the list with offset 0; the fixed 10 and the null argument match
     * listOlder, which differs only in the offset it passes.
     */
    @Override
    public void listNewest(int postId) {
        final ServiceCacheId cacheId = ServiceCacheId.COMMENT_LIST_NEWEST;
        LocalDateTime taskStart = sessionCache.get(cacheId, LocalDateTime.class);
        if (taskStart != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed",
                    taskStart);
            return;
        }

        //we are safe to acquire lock
        sessionCache.put(cacheId, LocalDateTime.now());

        commentRetrofitService.list(
                postId,
                0,
                10,
                null,
                new Callback<CommentList>() {
                    @Override
                    public void success(CommentList commentList, Response response) {
                        Ln.d("list() success, going to post sticky");
                        // The flag is removed before the event is posted, and the failure branch
                        // below does the same, so the next listing call is accepted once either
                        // outcome arrives.
                        sessionCache.remove(cacheId);
                        eventBus.postSticky(new CommentListEvent(commentList));
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        sessionCache.remove(cacheId);
                        Ln.e(retrofitError, "list() failure");
                        eventBus.postSticky(new CommentListEvent(retrofitError));
                    }
                }
        );
    }

    /**
     * Passes the caller's offset in place of 0 but otherwise sends the same request and posts the
     * same event type as listNewest.
     */
    @Override
    public void listOlder(int postId, int offset) {
        // This reuses the listNewest key, so a listOlder call is skipped while a listNewest
        // request is outstanding, and the reverse. Because both post CommentListEvent, a
        // subscriber cannot tell from the event which of the two produced it.
        final ServiceCacheId cacheId = ServiceCacheId.COMMENT_LIST_NEWEST;
        LocalDateTime taskStart = sessionCache.get(cacheId, LocalDateTime.class);
        if (taskStart != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed",
                    taskStart);
            return;
        }

        //we are safe to acquire lock
        sessionCache.put(cacheId, LocalDateTime.now());

        commentRetrofitService.list(
                postId,
                offset,
                10,
                null,
                new Callback<CommentList>() {
                    @Override
                    public void success(CommentList commentList, Response response) {
                        Ln.d("list() success, going to post sticky");
                        sessionCache.remove(cacheId);
                        eventBus.postSticky(new CommentListEvent(commentList));
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        sessionCache.remove(cacheId);
                        Ln.e(retrofitError, "list() failure");
                        eventBus.postSticky(new CommentListEvent(retrofitError));
                    }
                }
        );
    }

}
