/*
 * Wraps the group and premium-post REST calls so that each runs asynchronously and reports back
 * only through sticky EventBus events, never through return values. Every public method follows
 * one pattern. It reads a LocalDateTime under its own ServiceCacheId in the session cache and
 * returns silently if one is present. Otherwise it stores the current time and fires the Retrofit
 * call, and both the success and the failure callback remove that key before posting an event that
 * carries either the result or the RetrofitError. The session cache is thus the shared state that
 * blocks a repeated call while a request of the same kind is pending; the persistent cache is only
 * read, for the newest-posts checksum.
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

import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.cache.ServiceCacheId;
import sk.ixrenex.android.groupin.integration.model.AccessTokenInput;
import sk.ixrenex.android.groupin.integration.model.ApiResponse;
import sk.ixrenex.android.groupin.integration.model.GroupInfo;
import sk.ixrenex.android.groupin.integration.model.GroupInput;
import sk.ixrenex.android.groupin.integration.model.GroupList;
import sk.ixrenex.android.groupin.integration.model.PostInfo;
import sk.ixrenex.android.groupin.integration.model.PostInput;
import sk.ixrenex.android.groupin.integration.model.PostList;
import sk.ixrenex.android.groupin.integration.service.GroupFacade;
import sk.ixrenex.android.groupin.integration.service.event.GroupAccessEvent;
import sk.ixrenex.android.groupin.integration.service.event.GroupAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.GroupDeleteEvent;
import sk.ixrenex.android.groupin.integration.service.event.GroupEditEvent;
import sk.ixrenex.android.groupin.integration.service.event.GroupListEvent;
import sk.ixrenex.android.groupin.integration.service.event.PremiumPostListEvent;
import sk.ixrenex.android.groupin.integration.service.event.PremiumPostAddEvent;
import sk.ixrenex.android.groupin.integration.service.retrofit.GroupRetrofitService;

public class DefaultGroupFacade implements GroupFacade {

    private final GroupRetrofitService groupRetrofitService;
    private final EventBus eventBus;
    /**
     * Read only by listNewestPosts, for the checksum stored under
     * CacheId.LAST_PREMIUM_POST_LIST_CHECKSUM; no method here writes to it.
     */
    private final Cache persistentCache;
    /**
     * Holds in-progress markers: a LocalDateTime sits under a ServiceCacheId key while that
     * operation's request is outstanding. It is typed as plain Cache although a TimedCache is
     * injected, since only get, put and remove are used.
     */
    private final Cache sessionCache;

    @Inject
    public DefaultGroupFacade(GroupRetrofitService groupRetrofitService, EventBus eventBus, @Persistent Cache persistentCache, @Session TimedCache sessionCache) {
        this.groupRetrofitService = groupRetrofitService;
        this.eventBus = eventBus;
        this.persistentCache = persistentCache;
        this.sessionCache = sessionCache;
    }

    /**
     * Requests the group list; the outcome arrives later as a sticky GroupListEvent, and a call
     * made while an earlier list request is pending does nothing.
     */
    @Override
    public void listNewest() {
        final ServiceCacheId cacheKey = ServiceCacheId.GROUP_LIST;
        LocalDateTime startedAt = sessionCache.get(cacheKey, LocalDateTime.class);

        // The stored start time is only logged; this code never compares its age, so the guard
        // lasts until a callback removes the key.
        if (startedAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startedAt);
            return;
        }

        // The marker is set before the request is issued, so a call made before the callback runs
        // sees it and returns early.
        sessionCache.put(cacheKey, LocalDateTime.now());
        groupRetrofitService.list(200, new Callback<GroupList>() {
            @Override
            public void success(GroupList groupList, Response response) {
                Ln.d("list() success, going to post sticky");
                // Clearing the marker before posting means a subscriber that reacts to the event
                // by calling listNewest again is not blocked by the request that just finished.
                sessionCache.remove(cacheKey);
                // postSticky keeps this as the latest GroupListEvent, so a subscriber that
                // registers afterwards still receives it.
                eventBus.postSticky(new GroupListEvent(groupList));
            }

            @Override
            public void failure(RetrofitError error) {
                // The marker is cleared on failure too; otherwise every later list request would
                // be refused.
                sessionCache.remove(cacheKey);
                Ln.e(error, "list() failure");
                eventBus.postSticky(new GroupListEvent(error));
            }
        });
    }

    /**
     * Fetches the first page of a group's premium posts, passing offset 0 and the same page size
     * of 40 that listOlderPosts uses.
     */
    @Override
    public void listNewestPosts(int groupId) {
        // The key is shared by all groups, so while the newest posts of one group are loading, a
        // request for another group is dropped rather than queued.
        final ServiceCacheId cacheKey = ServiceCacheId.PREMIUM_POST_LIST_NEWEST;
        LocalDateTime startedAt = sessionCache.get(cacheKey, LocalDateTime.class);

        if (startedAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startedAt);
            return;
        }

        sessionCache.put(cacheKey, LocalDateTime.now());
        // Sends the checksum last stored in the persistent cache as the fourth argument;
        // listOlderPosts sends null in that position instead.
        groupRetrofitService.listPosts(groupId, 0, 40, persistentCache.get(CacheId.LAST_PREMIUM_POST_LIST_CHECKSUM, String.class), new Callback<PostList>() {
            @Override
            public void success(PostList postList, Response response) {
                Ln.d("listNewestPosts() success, going to post sticky");
                sessionCache.remove(cacheKey);
                // Newest and older pages share PremiumPostListEvent, so whichever arrives last replaces
                // the other as the sticky event.
                eventBus.postSticky(new PremiumPostListEvent(postList));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "listNewestPosts() failure");
                eventBus.postSticky(new PremiumPostListEvent(error));
            }
        });
    }

    /**
     * Loads a later page starting at the caller's offset, for example offset 40 after a first page
     * of 40. It uses a separate key, so it can be pending at the same time as listNewestPosts.
     */
    @Override
    public void listOlderPosts(int groupId, int offset) {
        final ServiceCacheId cacheKey = ServiceCacheId.PREMIUM_POST_LIST_OLDER;
        LocalDateTime startedAt = sessionCache.get(cacheKey, LocalDateTime.class);

        if (startedAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startedAt);
            return;
        }

        sessionCache.put(cacheKey, LocalDateTime.now());
        // No checksum is sent for older pages.
        groupRetrofitService.listPosts(groupId, offset, 40, null, new Callback<PostList>() {
            @Override
            public void success(PostList postList, Response response) {
                Ln.d("listOlderPosts() success, going to post sticky");
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new PremiumPostListEvent(postList));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "listOlderPosts() failure");
                eventBus.postSticky(new PremiumPostListEvent(error));
            }
        });
    }

    /**
     * Creates a group from input and posts a sticky GroupAddEvent holding either the returned
     * GroupInfo or the error.
     */
    @Override
    public void addGroup(GroupInput input) {
        final ServiceCacheId cacheKey = ServiceCacheId.GROUP_ADD;
        LocalDateTime startedAt = sessionCache.get(cacheKey, LocalDateTime.class);

        if (startedAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startedAt);
            return;
        }

        sessionCache.put(cacheKey, LocalDateTime.now());
        groupRetrofitService.addGroup(200, input, new Callback<GroupInfo>() {
            @Override
            public void success(GroupInfo groupInfo, Response response) {
                Ln.d("addGroup() success, going to post sticky");
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new GroupAddEvent(groupInfo));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "addGroup() failure");
                eventBus.postSticky(new GroupAddEvent(error));
            }
        });
    }

    /**
     * Edits the group with groupId. Because GROUP_EDIT is a single key, a pending edit of one
     * group blocks an edit of any other group.
     */
    @Override
    public void editGroup(int groupId, GroupInput input) {
        final ServiceCacheId cacheKey = ServiceCacheId.GROUP_EDIT;
        LocalDateTime startedAt = sessionCache.get(cacheKey, LocalDateTime.class);

        if (startedAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startedAt);
            return;
        }

        sessionCache.put(cacheKey, LocalDateTime.now());
        groupRetrofitService.editGroup(groupId, input, new Callback<GroupInfo>() {
            @Override
            public void success(GroupInfo groupInfo, Response response) {
                Ln.d("editGroup() success, going to post sticky");
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new GroupEditEvent(groupInfo));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "editGroup() failure");
                eventBus.postSticky(new GroupEditEvent(error));
            }
        });
    }

    /**
     * Deletes a group; the event carries only the generic ApiResponse, not any group data.
     */
    @Override
    public void deleteGroup(int groupId) {
        final ServiceCacheId cacheKey = ServiceCacheId.GROUP_DELETE;
        LocalDateTime startedAt = sessionCache.get(cacheKey, LocalDateTime.class);

        if (startedAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startedAt);
            return;
        }

        sessionCache.put(cacheKey, LocalDateTime.now());
        groupRetrofitService.deleteGroup(groupId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                Ln.d("deleteGroup() success, going to post sticky");
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new GroupDeleteEvent(apiResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "deleteGroup() failure");
                eventBus.postSticky(new GroupDeleteEvent(error));
            }
        });
    }

    /**
     * Sends the AccessTokenInput for groupId and reports through GroupAccessEvent, guarded under
     * GROUP_ACCESS like the other calls.
     */
    @Override
    public void accessGroup(int groupId, AccessTokenInput input) {
        final ServiceCacheId cacheKey = ServiceCacheId.GROUP_ACCESS;
        LocalDateTime startedAt = sessionCache.get(cacheKey, LocalDateTime.class);

        if (startedAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startedAt);
            return;
        }

        sessionCache.put(cacheKey, LocalDateTime.now());
        groupRetrofitService.accessGroup(groupId, input, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                Ln.d("accessGroup() success, going to post sticky");
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new GroupAccessEvent(apiResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "accessGroup() failure");
                eventBus.postSticky(new GroupAccessEvent(error));
            }
        });
    }

    /**
     * Adds a premium post to the group; the returned PostInfo is posted as a PremiumPostAddEvent
     * and is not merged into any PremiumPostListEvent here.
     */
    @Override
    public void addPremiumPost(int groupId, PostInput input) {
        final ServiceCacheId cacheKey = ServiceCacheId.PREMIUM_POST_ADD;
        LocalDateTime startedAt = sessionCache.get(cacheKey, LocalDateTime.class);

        if (startedAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startedAt);
            return;
        }

        sessionCache.put(cacheKey, LocalDateTime.now());
        groupRetrofitService.addPremiumPost(groupId, input, new Callback<PostInfo>() {
            @Override
            public void success(PostInfo postInfo, Response response) {
                Ln.d("addPremiumPost() success, going to post sticky");
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new PremiumPostAddEvent(postInfo));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "addPremiumPost() failure");
                eventBus.postSticky(new PremiumPostAddEvent(error));
            }
        });
    }
}
