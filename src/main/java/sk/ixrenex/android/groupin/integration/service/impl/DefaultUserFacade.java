/*
 * Runs user listing, search, update and profile-change requests asynchronously through Retrofit
 * and reports each result as a sticky EventBus event. Every method except searchUsers shares one
 * pattern. A per-operation ServiceCacheId in the session cache holds the request's start time, and
 * a call that finds it set is skipped with a debug log. Both callbacks remove the key before
 * posting the result or the RetrofitError. listNewestUsers also reads the stored user-list
 * checksum from the persistent cache.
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
import sk.ixrenex.android.groupin.integration.model.ApiResponse;
import sk.ixrenex.android.groupin.integration.model.ChangeUserProfileInput;
import sk.ixrenex.android.groupin.integration.model.ChangeUserProfileOutput;
import sk.ixrenex.android.groupin.integration.model.UserLightList;
import sk.ixrenex.android.groupin.integration.model.UserList;
import sk.ixrenex.android.groupin.integration.model.UserUpdateInput;
import sk.ixrenex.android.groupin.integration.service.UserFacade;
import sk.ixrenex.android.groupin.integration.service.event.UserChangeProfileEvent;
import sk.ixrenex.android.groupin.integration.service.event.UserListEvent;
import sk.ixrenex.android.groupin.integration.service.event.UserSearchEvent;
import sk.ixrenex.android.groupin.integration.service.event.UserUpdateEvent;
import sk.ixrenex.android.groupin.integration.service.retrofit.UserRetrofitService;

public class DefaultUserFacade implements UserFacade {

    private final UserRetrofitService userRetrofitService;
    private final EventBus eventBus;
    /**
     * Used only to read LAST_USER_LIST_CHECKSUM in listNewestUsers.
     */
    private final Cache persistentCache;
    /**
     * In-flight markers, mapping each operation key to the LocalDateTime its request started.
     */
    private final Cache sessionCache;


    @Inject
    public DefaultUserFacade(UserRetrofitService userRetrofitService, EventBus eventBus,
                             @Persistent Cache persistentCache, @Session TimedCache sessionCache) {
        this.userRetrofitService = userRetrofitService;
        this.eventBus = eventBus;
        this.persistentCache = persistentCache;
        this.sessionCache = sessionCache;
    }

    /**
     * Requests the newest users, attaching the persisted checksum; the result or the error arrives
     * as a UserListEvent.
     */
    @Override
    public void listNewestUsers() {
        final ServiceCacheId cacheKey = ServiceCacheId.USER_LIST_NEWEST;

        LocalDateTime startDate = sessionCache.get(cacheKey, LocalDateTime.class);
        if (startDate != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startDate);
        } else {
            sessionCache.put(cacheKey, LocalDateTime.now());
            // The 0 sits in the offset slot that listOlderUsers fills with its argument;
            // listOlderUsers also sends null where this sends the checksum.
            userRetrofitService.listUsers(200, 0, 10,
                    persistentCache.get(CacheId.LAST_USER_LIST_CHECKSUM, String.class), new Callback<UserList>() {
                        @Override
                        public void success(UserList userList, Response response) {
                            Ln.d("listNewestUsers() success, going to post sticky");
                            // Cleared before posting so a subscriber reacting synchronously can
                            // call listNewestUsers again without being skipped.
                            sessionCache.remove(cacheKey);
                            eventBus.postSticky(new UserListEvent(userList));
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Cleared on failure too; a leftover key would turn every later
                            // listNewestUsers call into a no-op.
                            sessionCache.remove(cacheKey);
                            Ln.e(error, "listNewestUsers() failure");
                            eventBus.postSticky(new UserListEvent(error));
                        }
                    });
        }
    }

    /**
     * Loads the page at the caller's offset under its own USER_LIST_OLDER key, so a pending
     * listNewestUsers does not block it; both post UserListEvent.
     */
    @Override
    public void listOlderUsers(int offset) {
        final ServiceCacheId cacheKey = ServiceCacheId.USER_LIST_OLDER;

        LocalDateTime startDate = sessionCache.get(cacheKey, LocalDateTime.class);
        if (startDate != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startDate);
        } else {
            sessionCache.put(cacheKey, LocalDateTime.now());
            userRetrofitService.listUsers(200, offset, 10,
                    null, new Callback<UserList>() {
                        @Override
                        public void success(UserList userList, Response response) {
                            Ln.d("listOlderUsers() success, going to post sticky");
                            sessionCache.remove(cacheKey);
                            eventBus.postSticky(new UserListEvent(userList));
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            sessionCache.remove(cacheKey);
                            Ln.e(error, "listOlderUsers() failure");
                            eventBus.postSticky(new UserListEvent(error));
                        }
                    });
        }
    }

    /**
     * Unlike the other methods this has no session-cache guard: three calls in a row send three
     * requests and post three UserSearchEvents, and the sticky one left is whichever response is
     * posted last.
     */
    @Override
    public void searchUsers(String searchText) {
        userRetrofitService.searchUsers(200, 0, 10, searchText, new Callback<UserLightList>() {
            @Override
            public void success(UserLightList userList, Response response) {
                Ln.d("searchUsers() success, going to post sticky");
                eventBus.postSticky(new UserSearchEvent(userList));
            }

            @Override
            public void failure(RetrofitError error) {
                Ln.e(error, "searchUsers() failure");
                eventBus.postSticky(new UserSearchEvent(error));
            }
        });
    }

    /**
     * Sends the update for userId and posts UserUpdateEvent with the ApiResponse or the error; the
     * guard key ignores userId, so updating a second user while the first update is pending is
     * skipped.
     */
    @Override
    public void updateUser(int userId, UserUpdateInput userUpdate) {
        final ServiceCacheId cacheKey = ServiceCacheId.USER_UPDATE;

        LocalDateTime startDate = sessionCache.get(cacheKey, LocalDateTime.class);
        if (startDate != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startDate);
        } else {
            sessionCache.put(cacheKey, LocalDateTime.now());
            userRetrofitService.updateUser(userId, 200, userUpdate, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse apiResponse, Response response) {
                    Ln.d("updateUser() success, going to post sticky");
                    sessionCache.remove(cacheKey);
                    eventBus.postSticky(new UserUpdateEvent(apiResponse));
                }

                @Override
                public void failure(RetrofitError error) {
                    sessionCache.remove(cacheKey);
                    Ln.e(error, "updateUser() failure");
                    eventBus.postSticky(new UserUpdateEvent(error));
                }
            });
        }
    }

    /**
     * Submits the profile change and posts UserChangeProfileEvent with the ChangeUserProfileOutput
     * or the error.
     */
    @Override
    public void changeProfile(ChangeUserProfileInput profileInput) {
        final ServiceCacheId cacheKey = ServiceCacheId.USER_CHANGE_PROFILE;

        LocalDateTime startDate = sessionCache.get(cacheKey, LocalDateTime.class);
        if (startDate != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", startDate);
        } else {
            sessionCache.put(cacheKey, LocalDateTime.now());
            userRetrofitService.changeProfile(profileInput, new Callback<ChangeUserProfileOutput>() {
                @Override
                public void success(ChangeUserProfileOutput out, Response response) {
                    Ln.d("changeProfile() success, going to post sticky");
                    sessionCache.remove(cacheKey);
                    eventBus.postSticky(new UserChangeProfileEvent(out));
                }

                @Override
                public void failure(RetrofitError error) {
                    // Removed on failure as well, or later changeProfile calls would keep being
                    // skipped.
                    sessionCache.remove(cacheKey);
                    Ln.e(error, "changeProfile() failure");
                    eventBus.postSticky(new UserChangeProfileEvent(error));
                }
            });
        }
    }
}
