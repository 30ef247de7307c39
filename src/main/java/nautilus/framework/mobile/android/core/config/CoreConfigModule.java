/*
 * Maps the two cache qualifier annotations to their implementations and hands out the process-wide
 * default EventBus. Also builds one shared OkHttpClient with retries, fixed timeouts and an
 * on-disk HTTP response cache under the app's cache directory.
 */
package nautilus.framework.mobile.android.core.config;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.squareup.okhttp.OkHttpClient;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.TimeUnit;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.TimedCache;
import nautilus.framework.mobile.android.core.cache.persistent.DefaultPersistentCache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.cache.session.DefaultSessionCache;
import nautilus.framework.mobile.android.core.cache.session.Session;

import roboguice.util.Ln;

/**
 * This module provides the core bindings of a Nautilus app
 * (session and persistent caches, the event bus and an OkHttpClient).
 */
public class CoreConfigModule extends AbstractModule {

    private final static String CACHE_FILE_NAME = "nautilus-cache";

    @Override
    protected void configure() {
        // Both caches are singletons, so every injection point with the same annotation shares one
        // store: Session gets the in-memory timed cache and Persistent gets the SQLite one.
        bind(TimedCache.class).annotatedWith(Session.class).to(DefaultSessionCache.class).in(Scopes.SINGLETON);
        bind(Cache.class).annotatedWith(Persistent.class).to(DefaultPersistentCache.class).in(Scopes.SINGLETON);

        // Binds the default greenrobot EventBus instance.
        bind(EventBus.class).toInstance(EventBus.getDefault());

    }

    @Provides @Singleton
    public OkHttpClient provideOkHttpClient(Context context) {

        OkHttpClient okHttpClient = new OkHttpClient();
        // Connections that fail are retried automatically. Connect and write time out after 10
        // seconds, reads after 30.
        okHttpClient.setRetryOnConnectionFailure(true);

        okHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(10, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);

        // HTTP responses are cached by okhttp in this directory.
        File cacheFolder = new File(context.getApplicationContext().getCacheDir(), CACHE_FILE_NAME);

        // Creates the folder and any missing parent directories before the folder is handed to the
        // okhttp cache.
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }

        Ln.i("OkHttpClient using cache directory %s", cacheFolder.getAbsolutePath());
        // Passing Long.MAX_VALUE as the size limit means okhttp never trims the response cache for
        // exceeding its size.
        okHttpClient.setCache(new com.squareup.okhttp.Cache(cacheFolder, Long.MAX_VALUE));

        return okHttpClient;
    }

}
