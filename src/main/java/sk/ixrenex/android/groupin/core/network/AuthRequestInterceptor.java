package sk.ixrenex.android.groupin.core.network;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;

import retrofit.RequestInterceptor;

import sk.ixrenex.android.groupin.core.cache.CacheId;

/**
 * {@link RequestInterceptor} implementation.
 * This RequestInterceptor automatically appends auth header to every request
 * when an auth token is cached.
 */
@Singleton
public class AuthRequestInterceptor implements RequestInterceptor {

    private final Cache cache;

    @Inject
    public AuthRequestInterceptor(@Persistent Cache cache) {
        this.cache = cache;
    }

    @Override
    public void intercept(RequestFacade request) {

        // Read on every request rather than once, so a token cached or removed later takes effect
        // on the next call; without a token the request goes out with no auth header.
        String authToken = cache.get(CacheId.AUTH_TOKEN, String.class);
        if (authToken != null) {
            request.addHeader("auth-token", authToken);
        }

    }

}
