/*
 * Keeps cache entries in memory in a synchronized HashMap keyed by CacheKey, so keys match by
 * equals and hashCode rather than by toString. Each value is wrapped with the instant after which
 * it counts as expired, computed at put time from the clock plus either a given duration or 60
 * seconds. Expired entries are not swept in the background; get and contains drop one only when
 * they look it up and find it stale. The package-private constructor accepts any Clock, so expiry
 * can be driven by a fixed or offset clock.
 */
package nautilus.framework.mobile.android.core.cache.session;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import nautilus.framework.mobile.android.core.cache.CacheKey;
import nautilus.framework.mobile.android.core.cache.TimedCache;

import org.threeten.bp.Clock;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;

import roboguice.util.Ln;

@Singleton
public class DefaultSessionCache implements TimedCache {

    static final Duration CACHE_VALIDITY_DEFAULT_DURATION = Duration.ofSeconds(60);

    private final Map<CacheKey, TemporalCacheItem> cacheMap
            = Collections.synchronizedMap(new HashMap<CacheKey, TemporalCacheItem>());

    Clock clock;

    /**
     * Package-private way to supply a Clock other than the system default zone clock.
     */
    DefaultSessionCache(Clock clock) {
        this.clock = clock;
    }

    @Inject
    public DefaultSessionCache() {
        this(Clock.systemDefaultZone());
    }

    @Override
    public <V> V get(CacheKey cacheKey, Class<V> type) {
        V result = null;

        TemporalCacheItem cacheItem = cacheMap.get(cacheKey);

        if (cacheItem == null) {
            Ln.d("Cache item for key %s not found in cache.", cacheKey);
        }
        else {
            // An item is still valid at exactly its invalidAfter instant. For example, an item put
            // at t=0 with the default 60 s is returned at t=60 s and removed one nanosecond later.
            if (Instant.now(clock).isAfter(cacheItem.invalidAfter)) {
                Ln.d("Cache item for key %s found in cache, but is expired.", cacheKey);
                // The two-argument remove drops the entry only while it is still this stale item,
                // so a fresh value put under the same key in the meantime is kept.
                cacheMap.remove(cacheKey, cacheItem);
            }
            else {
                try {
                    // A type mismatch is logged and null is returned, so a miss, an expired item
                    // and a wrong type all look the same to the caller.
                    result = type.cast(cacheItem.data);

                    Ln.d("Returning cached item for key %s.", cacheKey);
                }
                catch (ClassCastException e) {
                    Ln.e(e, "Requested cache data is an instance of %s, but %s was requested.",
                            cacheItem.data.getClass().getName(),
                            type.getName());
                }
            }
        }

        return result;
    }

    @Override
    public void put(CacheKey cacheKey, Serializable data) {
        cacheMap.put(cacheKey, new TemporalCacheItem(data));
    }

    @Override
    public void put(CacheKey cacheKey, Serializable data, Duration cacheValidityDuration) {
        cacheMap.put(cacheKey, new TemporalCacheItem(data, cacheValidityDuration));
    }

    @Override
    public boolean remove(CacheKey cacheKey) {
        // Returns true when any entry was mapped to the key, even one that had already expired.
        return cacheMap.remove(cacheKey) != null;
    }

    @Override
    public boolean contains(CacheKey cacheKey) {
        boolean result = false;

        TemporalCacheItem cacheItem = cacheMap.get(cacheKey);

        if (cacheItem == null) {
            Ln.d("Cache item for key %s not found in cache.", cacheKey);
        }
        else {
            if (Instant.now(clock).isAfter(cacheItem.invalidAfter)) {
                Ln.d("Cache item for key %s found in cache, but is expired.", cacheKey);
                cacheMap.remove(cacheKey);
            }
            else {
                result = true;
            }
        }

        return result;
    }

    @Override
    public void clear() {
        cacheMap.clear();
    }

    /**
     * Non-static so that its constructor can read the enclosing cache's clock.
     */
    private class TemporalCacheItem {

        final Serializable data;
        final Instant invalidAfter;

        public TemporalCacheItem(Serializable data) {
            this(data, CACHE_VALIDITY_DEFAULT_DURATION);
        }

        public TemporalCacheItem(final Serializable data, final Duration cacheValidity) {
            this.data = data;
            // Expiry is fixed when the item is created. Putting the same key again replaces the
            // item and restarts its validity period.
            this.invalidAfter = Instant.now(clock).plus(cacheValidity);
        }

    }
}
