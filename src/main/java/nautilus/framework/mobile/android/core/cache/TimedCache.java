/*
 * Adds to the cache contract a put that sets how long each entry stays valid.
 */
package nautilus.framework.mobile.android.core.cache;

import java.io.Serializable;

import org.threeten.bp.Duration;

public interface TimedCache extends Cache {

    void put(CacheKey cacheKey, Serializable data, Duration cacheValidityDuration);
}
