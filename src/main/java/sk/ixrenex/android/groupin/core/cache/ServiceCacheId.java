package sk.ixrenex.android.groupin.core.cache;

import nautilus.framework.mobile.android.core.cache.CacheKey;

/**
 * Session cache keys of the service calls in flight; a facade skips a call while its key is held.
 */
public enum ServiceCacheId implements CacheKey {
    COMMENT_ADD,
    COMMENT_LIST_NEWEST,
    EVENT_ADD,
    EVENT_ATTENDANCE_LIST_NEWEST,
    EVENT_ATTENDANCE_LIST_OLDER,
    EVENT_DELETE,
    EVENT_EDIT,
    EVENT_LIST_NEWEST,
    EVENT_LIST_OLDER,
    GROUP_ACCESS,
    GROUP_ADD,
    GROUP_DELETE,
    GROUP_EDIT,
    GROUP_LIST,
    ITEM_BUY,
    NETWORK_TAGS_LIST,
    POINTS_BALANCE,
    POINT_BUY,
    POINT_OFFER,
    POST_ADD,
    POST_DELETE,
    POST_GET,
    POST_LIST_NEWEST,
    POST_LIST_OLDER,
    PREMIUM_POST_ADD,
    PREMIUM_POST_LIST_NEWEST,
    PREMIUM_POST_LIST_OLDER,
    RECOMMEND_APP,
    RECOMMEND_POST,
    RECOMMEND_POST_HASH,
    USER_CHANGE_PROFILE,
    USER_LIST_NEWEST,
    USER_LIST_OLDER,
    USER_UPDATE
}
