/*
 * Wires the network layer into Guice. Each facade interface is bound to its default
 * implementation, and each Retrofit service interface is built on demand from a shared
 * RestAdapter. One DeviceInput describing this device is built for the whole injector. The
 * RestAdapter, DeviceInfo, GroupinDeviceHelper and persistent Cache are not bound in this module,
 * so another installed module must supply them or creating the injector fails. Facades that take a
 * Retrofit service in their constructor receive it through the provider methods below.
 */
package sk.ixrenex.android.groupin.integration.config;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.util.DeviceInfo;

import org.apache.commons.lang3.StringUtils;

import retrofit.RestAdapter;

import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.helper.GroupinDeviceHelper;
import sk.ixrenex.android.groupin.integration.model.DeviceInput;
import sk.ixrenex.android.groupin.integration.service.AuthFacade;
import sk.ixrenex.android.groupin.integration.service.CommentFacade;
import sk.ixrenex.android.groupin.integration.service.EventFacade;
import sk.ixrenex.android.groupin.integration.service.GroupFacade;
import sk.ixrenex.android.groupin.integration.service.PointFacade;
import sk.ixrenex.android.groupin.integration.service.PostFacade;
import sk.ixrenex.android.groupin.integration.service.RecommendationFacade;
import sk.ixrenex.android.groupin.integration.service.UserFacade;
import sk.ixrenex.android.groupin.integration.service.impl.DefaultAuthFacade;
import sk.ixrenex.android.groupin.integration.service.impl.DefaultCommentFacade;
import sk.ixrenex.android.groupin.integration.service.impl.DefaultEventFacade;
import sk.ixrenex.android.groupin.integration.service.impl.DefaultGroupFacade;
import sk.ixrenex.android.groupin.integration.service.impl.DefaultPointFacade;
import sk.ixrenex.android.groupin.integration.service.impl.DefaultPostFacade;
import sk.ixrenex.android.groupin.integration.service.impl.DefaultRecommendationFacade;
import sk.ixrenex.android.groupin.integration.service.impl.DefaultUserFacade;
import sk.ixrenex.android.groupin.integration.service.retrofit.AuthRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.CommentRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.EventRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.GroupRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.PointRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.PostRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.RecommendationRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.UserRetrofitService;

public class IntegrationConfigModule extends AbstractModule {

    /**
     * These are linked bindings without a scope. Guice builds a new default facade for each
     * injection unless the implementation class declares a scope itself.
     */
    @Override
    public void configure() {
        bind(AuthFacade.class).to(DefaultAuthFacade.class);
        bind(PostFacade.class).to(DefaultPostFacade.class);
        bind(CommentFacade.class).to(DefaultCommentFacade.class);
        bind(EventFacade.class).to(DefaultEventFacade.class);
        bind(UserFacade.class).to(DefaultUserFacade.class);
        bind(GroupFacade.class).to(DefaultGroupFacade.class);
        bind(RecommendationFacade.class).to(DefaultRecommendationFacade.class);
        bind(PointFacade.class).to(DefaultPointFacade.class);
    }

    /**
     * The provider methods carry no scope, so each injection of a service calls RestAdapter.create
     * again and gets a fresh proxy. All of these proxies share the one adapter's endpoint and
     * configuration.
     */
    @Provides
    private AuthRetrofitService provideAuthService(RestAdapter restAdapter) {
        return restAdapter.create(AuthRetrofitService.class);
    }

    @Provides
    private PostRetrofitService providePostService(RestAdapter restAdapter) {
        return restAdapter.create(PostRetrofitService.class);
    }

    @Provides
    private CommentRetrofitService provideCommentService(RestAdapter restAdapter) {
        return restAdapter.create(CommentRetrofitService.class);
    }

    @Provides
    private EventRetrofitService provideEventService(RestAdapter restAdapter) {
        return restAdapter.create(EventRetrofitService.class);
    }

    @Provides
    private UserRetrofitService provideUserService(RestAdapter restAdapter) {
        return restAdapter.create(UserRetrofitService.class);
    }

    @Provides
    private GroupRetrofitService provideGroupService(RestAdapter restAdapter) {
        return restAdapter.create(GroupRetrofitService.class);
    }

    @Provides
    private RecommendationRetrofitService provideRecommendationService(RestAdapter restAdapter) {
        return restAdapter.create(RecommendationRetrofitService.class);
    }

    @Provides
    private PointRetrofitService providePointService(RestAdapter restAdapter) {
        return restAdapter.create(PointRetrofitService.class);
    }

    /**
     * Singleton scope means this runs once per injector. The push token read from the cache at
     * that moment is kept, and later changes to the cached registration id reach this instance
     * only through setPushToken.
     */
    @Provides
    @Singleton
    private DeviceInput provideDeviceInput(@Persistent Cache cache, DeviceInfo deviceInfo, GroupinDeviceHelper groupinDeviceHelper) {
        // The IMEI is used unless StringUtils.isBlank finds it null, empty or whitespace. For
        // example, a device reporting an IMEI of "" sends its Android ID as the device id instead.
        // The OS field is always the literal "Android".
        return new DeviceInput(StringUtils.isBlank(deviceInfo.getImei()) ? deviceInfo.getAndroidId() : deviceInfo.getImei(),
                groupinDeviceHelper.getDeviceSpecification(),
                "Android",
                deviceInfo.getAndroidVersion(),
                cache.get(CacheId.GCM_REGISTRATION_ID, String.class));
    }

}
