/*
 * Guice module that assembles the app's object graph: it installs the core, UI and integration
 * modules, binds interfaces they expect and provides singletons for the REST adapter, S3 storage,
 * image loading, date formatting and analytics. Providers read the API endpoint, storage
 * credentials, storage endpoint and tracking id from string resources through the Application.
 * Providers depend on each other: the S3 client feeds the AmazonS3 binding, which feeds the
 * transfer utility, and Picasso is handed back to its AWS request handler right after it is built.
 */
package sk.ixrenex.android.groupin.core.config.modules;

import android.app.Application;
import android.content.Context;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.DefaultPersistentCache;
import nautilus.framework.mobile.android.core.cache.persistent.PrivatePersistent;
import nautilus.framework.mobile.android.core.config.CoreConfigModule;
import nautilus.framework.mobile.android.core.crashlog.CrashLogDatabase;
import nautilus.framework.mobile.android.core.crashlog.CrashLogStore;
import nautilus.framework.mobile.android.core.exception.DefaultNautilusUncaughtExceptionHandler;
import nautilus.framework.mobile.android.core.exception.NautilusUncaughtExceptionHandler;
import nautilus.framework.mobile.android.ui.config.UiConfigModule;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.JacksonConverter;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.helper.time.CustomZonedDateTimeDeserializer;
import sk.ixrenex.android.groupin.core.longtask.GcmRegistrationTask;
import sk.ixrenex.android.groupin.core.longtask.impl.DefaultGcmRegistrationTask;
import sk.ixrenex.android.groupin.core.network.AuthRequestInterceptor;
import sk.ixrenex.android.groupin.core.network.aws.AwsRequestHandler;
import sk.ixrenex.android.groupin.integration.config.IntegrationConfigModule;

/**
 * The app's module: installs the framework's and the integration modules and binds what they
 * leave open. The API and file-storage addresses and keys are settings (resources).
 */
public class GroupinConfigModule extends AbstractModule {

    @Override
    protected void configure() {
        install(new CoreConfigModule());
        install(new UiConfigModule());
        install(new IntegrationConfigModule());

        // The private values share the persistent cache's table; their keys do not overlap.
        bind(Cache.class).annotatedWith(PrivatePersistent.class).to(DefaultPersistentCache.class).in(Scopes.SINGLETON);
        // An AsyncTask runs once, so every registration gets a new task.
        bind(GcmRegistrationTask.class).to(DefaultGcmRegistrationTask.class);
        // No scope is given here, so any scoping of the handler comes from the implementation
        // class.
        bind(NautilusUncaughtExceptionHandler.class).to(DefaultNautilusUncaughtExceptionHandler.class);
        // Crash logs are kept through the database implementation of the store.
        bind(CrashLogStore.class).to(CrashLogDatabase.class);
    }

    @Provides @Singleton
    public RestAdapter provideRestAdapter(Application application, OkHttpClient okHttpClient, AuthRequestInterceptor authRequestInterceptor) {
        // Registers a custom reader and a matching writer for ZonedDateTime so dates round-trip
        // between the app and the API.
        SimpleModule dates = new SimpleModule();
        dates.addDeserializer(ZonedDateTime.class, new CustomZonedDateTimeDeserializer());
        // Dates go out as epoch milliseconds, the form the deserializer reads.
        dates.addSerializer(ZonedDateTime.class, new StdSerializer<ZonedDateTime>(ZonedDateTime.class) {
            @Override
            public void serialize(ZonedDateTime value, JsonGenerator gen, SerializerProvider provider) throws IOException {
                // Converting through Instant drops the zone, so only the moment in time is sent.
                gen.writeNumber(value.toInstant().toEpochMilli());
            }
        });
        // Unknown JSON fields are ignored, so extra fields in API responses do not break parsing
        // into the beans.
        ObjectMapper objectMapper = new ObjectMapper()
                .registerModule(dates)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Every call goes through the shared OkHttp client, and the auth interceptor runs on each
        // request before it is sent.
        return new RestAdapter.Builder()
                .setEndpoint(application.getString(R.string.groupin_api_endpoint))
                .setClient(new OkClient(okHttpClient))
                .setConverter(new JacksonConverter(objectMapper))
                .setRequestInterceptor(authRequestInterceptor)
                .build();
    }

    @Provides @Singleton
    public AmazonS3Client provideAmazonS3Client(Application application) {
        // Credentials are fixed when this singleton is first built and stay the same for the life
        // of the process.
        AmazonS3Client client = new AmazonS3Client(new BasicAWSCredentials(
                application.getString(R.string.aws_access_key_id),
                application.getString(R.string.aws_secret_access_key)));
        client.setEndpoint(application.getString(R.string.aws_s3_endpoint));
        // Path-style addressing puts the bucket in the request path after the endpoint instead of
        // in the host name.
        client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
        return client;
    }

    /**
     * Not scoped itself, but it returns the singleton client, so every AmazonS3 injection gets the
     * same object.
     */
    @Provides
    public AmazonS3 provideAmazonS3(AmazonS3Client client) {
        return client;
    }

    @Provides @Singleton
    public TransferUtility provideTransferUtility(AmazonS3 amazonS3, Application application) {
        // Uploads and downloads run through the shared S3 client, with the application context for
        // the utility's own bookkeeping.
        return new TransferUtility(amazonS3, application);
    }

    @Provides @Singleton
    public Picasso providePicasso(Application application, AwsRequestHandler awsRequestHandler, OkHttpClient okHttpClient) {
        // Images are downloaded through the shared OkHttp client, and the AWS handler is added so
        // Picasso hands it the requests it accepts.
        Picasso picasso = new Picasso.Builder(application)
                .downloader(new OkHttpDownloader(okHttpClient))
                .addRequestHandler(awsRequestHandler)
                .build();
        // The handler can only get the instance after build, so it is given back here before the
        // singleton is returned.
        awsRequestHandler.setPicasso(picasso);
        return picasso;
    }

    @Provides @Singleton
    public DateTimeFormatter provideDateTimeFormatter() {
        // Short localized style in the device zone as read when this singleton is first made; a
        // later zone change on the device is not picked up.
        return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withZone(ZoneId.systemDefault());
    }

    @Provides @Singleton
    public Tracker provideTracker(Application application) {
        // One tracker for the app, created with the tracking id from resources.
        return GoogleAnalytics.getInstance(application).newTracker(application.getString(R.string.ga_tracking_id));
    }
}
