/*
 * Declares a key-based store of Serializable values with typed lookup, removal, membership checks
 * and clearing.
 */
package nautilus.framework.mobile.android.core.cache;

import java.io.Serializable;

public interface Cache {

    <V> V get(CacheKey cacheKey, Class<V> type);

    void put(CacheKey cacheKey, Serializable data);

    boolean remove(CacheKey cacheKey);

    boolean contains(CacheKey cacheKey);

    void clear();

}
