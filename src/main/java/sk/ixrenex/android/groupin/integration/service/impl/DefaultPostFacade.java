/*
 * Turns each post operation into an asynchronous Retrofit request whose outcome arrives as a
 * sticky EventBus event instead of a return value. Every public method follows the same sequence.
 * It looks up its ServiceCacheId in the session cache and drops the call with a debug log if a
 * start time is already stored. Otherwise it stores the current time and fires the request, and
 * either callback removes the key before posting an event that carries the result or the
 * RetrofitError. The persistent cache is read only by listNewest, for the last post-list checksum.
 */
package sk.ixrenex.android.groupin.integration.service.impl;

import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Set;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.TimedCache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.cache.session.Session;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZonedDateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.util.Ln;

import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.cache.ServiceCacheId;
import sk.ixrenex.android.groupin.integration.model.ApiResponse;
import sk.ixrenex.android.groupin.integration.model.PdfInputDTO;
import sk.ixrenex.android.groupin.integration.model.PostInfo;
import sk.ixrenex.android.groupin.integration.model.PostInput;
import sk.ixrenex.android.groupin.integration.model.PostList;
import sk.ixrenex.android.groupin.integration.model.TagsOutputDTO;
import sk.ixrenex.android.groupin.integration.model.VideoInput;
import sk.ixrenex.android.groupin.integration.service.PostFacade;
import sk.ixrenex.android.groupin.integration.service.event.NetworkTagsListEvent;
import sk.ixrenex.android.groupin.integration.service.event.PostAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.PostDeleteEvent;
import sk.ixrenex.android.groupin.integration.service.event.PostGetEvent;
import sk.ixrenex.android.groupin.integration.service.event.PostListEvent;
import sk.ixrenex.android.groupin.integration.service.retrofit.PostRetrofitService;

public class DefaultPostFacade implements PostFacade {

    private final PostRetrofitService postRetrofitService;
    private final EventBus eventBus;
    /**
     * Read only in listNewest, to fetch the stored checksum; nothing in this class writes to it.
     */
    private final Cache persistentCache;
    /**
     * Acts as a per-operation in-flight flag: a key maps to the LocalDateTime its request started,
     * and while it is present further calls of that operation are refused.
     */
    private final Cache sessionCache;

    @Inject
    public DefaultPostFacade(PostRetrofitService postRetrofitService,
                             EventBus eventBus, @Persistent Cache persistentCache,
                             @Session TimedCache sessionCache) {
        this.postRetrofitService = postRetrofitService;
        this.eventBus = eventBus;
        this.persistentCache = persistentCache;
        this.sessionCache = sessionCache;
    }

    /**
     * Requests the newest posts, attaching the checksum stored under LAST_POST_LIST_CHECKSUM; the
     * result or the error arrives as a PostListEvent.
     */
    @Override
    public void listNewest() {
        final ServiceCacheId cacheKey = ServiceCacheId.POST_LIST_NEWEST;

        // A non-null start time means an earlier listNewest request has not called back yet; the
        // call then returns without posting any event, so a subscriber gets no reply for a dropped
        // call.
        LocalDateTime startDate = sessionCache.get(cacheKey, LocalDateTime.class);
        if (startDate != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startDate);
        } else {
            // Marked before the request is sent, so a second call made while this one is pending
            // finds the key.
            sessionCache.put(cacheKey, LocalDateTime.now());
            // Passing 0 in the slot where listOlder passes its offset, plus the checksum instead
            // of null, is what separates this request from listOlder.
            postRetrofitService.list(200,0, 40,
                    persistentCache.get(CacheId.LAST_POST_LIST_CHECKSUM, String.class), new Callback<PostList>() {
                        @Override
                        public void success(PostList postList, Response response) {
                            Ln.d("list() success, going to post sticky");
                            // Removing the key before posting lets a subscriber that reacts
                            // synchronously to the event start another listNewest; in the reverse
                            // order that call would still see the key and be dropped.
                            sessionCache.remove(cacheKey);
                            // Sticky, so a subscriber that registers after the response arrives
                            // still receives this last PostListEvent.
                            eventBus.postSticky(new PostListEvent(postList));
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Cleared on failure too; otherwise every later listNewest would be
                            // refused while the entry stayed in the session cache.
                            sessionCache.remove(cacheKey);
                            Ln.e(error, "list() failure");
                            // Failures use the same event type, built from the RetrofitError, so
                            // subscribers tell success from failure by the event's contents.
                            eventBus.postSticky(new PostListEvent(error));
                        }
                    });
        }
    }

    /**
     * Fetches the page at the given offset under its own key, so it can run while a listNewest
     * request is pending; its result is posted as a PostListEvent just like listNewest's.
     */
    @Override
    public void listOlder(int offset) {
        final ServiceCacheId cacheKey = ServiceCacheId.POST_LIST_OLDER;

        LocalDateTime startDate = sessionCache.get(cacheKey, LocalDateTime.class);
        if (startDate != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startDate);
        } else {
            sessionCache.put(cacheKey, LocalDateTime.now());
            // The offset is passed through unchanged, and no checksum is sent.
            postRetrofitService.list(200, offset, 40,
                    null, new Callback<PostList>() {
                        @Override
                        public void success(PostList postList, Response response) {
                            Ln.d("list() success, going to post sticky");
                            sessionCache.remove(cacheKey);
                            eventBus.postSticky(new PostListEvent(postList));
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            sessionCache.remove(cacheKey);
                            Ln.e(error, "list() failure");
                            eventBus.postSticky(new PostListEvent(error));
                        }
                    });
        }
    }

    @Override
    public void getPost(int postId) {
        // The key does not include the post id, so getPost(7) issued while getPost(3) is still
        // pending is dropped rather than queued.
        final ServiceCacheId cacheKey = ServiceCacheId.POST_GET;

        LocalDateTime startDate = sessionCache.get(cacheKey, LocalDateTime.class);
        if (startDate != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startDate);
        } else {
            sessionCache.put(cacheKey, LocalDateTime.now());
            postRetrofitService.get(postId, new Callback<PostInfo>() {
                @Override
                public void success(PostInfo post, Response response) {
                    Ln.d("get() success, going to post sticky");
                    sessionCache.remove(cacheKey);
                    eventBus.postSticky(new PostGetEvent(post));
                }

                @Override
                public void failure(RetrofitError error) {
                    sessionCache.remove(cacheKey);
                    Ln.e(error, "get() failure");
                    eventBus.postSticky(new PostGetEvent(error));
                }
            });
        }
    }

    /**
     * Builds a PostInput from the arguments and submits it; success posts PostAddEvent with the
     * PostInfo returned, failure posts it with the error.
     */
    @Override
    public void addPost(String content, List<String> imagesData,
                        List<VideoInput> videos, List<PdfInputDTO> files, ZonedDateTime validFrom, boolean sendEmail,
                        Set<Integer> tagIds) {
        final ServiceCacheId cacheKey = ServiceCacheId.POST_ADD;

        LocalDateTime startDate = sessionCache.get(cacheKey, LocalDateTime.class);
        if (startDate != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startDate);
        } else {
            // A second addPost while this one is pending finds this timestamp and returns without
            // sending, whatever its content.
            sessionCache.put(cacheKey, LocalDateTime.now());
            // The first, sixth and seventh constructor arguments are passed as null; every other
            // field comes straight from the caller.
            PostInput post = new PostInput(null, content, imagesData, videos, files, null, null, validFrom,
                    sendEmail, tagIds);

            postRetrofitService.add(200, post, new Callback<PostInfo>() {
                @Override
                public void success(PostInfo post, Response response) {
                    Ln.d("add() success, going to post sticky");
                    sessionCache.remove(cacheKey);

                    eventBus.postSticky(new PostAddEvent(post));
                }

                @Override
                public void failure(RetrofitError error) {
                    sessionCache.remove(cacheKey);
                    Ln.e(error, "add() failure");
                    eventBus.postSticky(new PostAddEvent(error));
                }
            });
        }
    }

    /**
     * Deletes by id and reports the ApiResponse or the error through PostDeleteEvent; as with
     * getPost, the guard key ignores the id.
     */
    @Override
    public void deletePost(int postId) {
        final ServiceCacheId cacheKey = ServiceCacheId.POST_DELETE;

        LocalDateTime startDate = sessionCache.get(cacheKey, LocalDateTime.class);
        if (startDate != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startDate);
        } else {
            sessionCache.put(cacheKey, LocalDateTime.now());
            postRetrofitService.delete(postId, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse apiResponse, Response response) {
                    Ln.d("deletePost() success, going to post sticky");
                    sessionCache.remove(cacheKey);
                    eventBus.postSticky(new PostDeleteEvent(apiResponse));
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    sessionCache.remove(cacheKey);
                    Ln.e(retrofitError, "deletePost() failure");
                    eventBus.postSticky(new PostDeleteEvent(retrofitError));
                }
            });
        }
    }


    /**
     * Loads the network tag list one request at a time under NETWORK_TAGS_LIST and posts the
     * outcome as a sticky NetworkTagsListEvent.
     */
    @Override
    public void listNetworkTags() {
        final ServiceCacheId cacheKey = ServiceCacheId.NETWORK_TAGS_LIST;

        LocalDateTime startDate = sessionCache.get(cacheKey, LocalDateTime.class);
        if (startDate != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startDate);
        } else {
            sessionCache.put(cacheKey, LocalDateTime.now());
            postRetrofitService.listNetworkTags(200, new Callback<TagsOutputDTO>() {
                @Override
                public void success(TagsOutputDTO tags, Response response) {
                    Ln.d("listNetworkTags() success, going to post sticky");
                    sessionCache.remove(cacheKey);
                    eventBus.postSticky(new NetworkTagsListEvent(tags));
                }

                @Override
                public void failure(RetrofitError error) {
                    sessionCache.remove(cacheKey);
                    Ln.e(error, "listNetworkTags() failure");
                    eventBus.postSticky(new NetworkTagsListEvent(error));
                }
            });
        }
    }
}
