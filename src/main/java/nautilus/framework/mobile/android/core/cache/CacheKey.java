package nautilus.framework.mobile.android.core.cache;

/**
 * Implementations must override toString(), which is used as the stored key.
 */
public interface CacheKey {
}
