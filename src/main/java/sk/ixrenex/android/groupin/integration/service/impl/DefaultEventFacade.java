/*
 * Wraps the remote event API for the app: each public method starts an asynchronous Retrofit call
 * and reports the outcome by posting a sticky event on the EventBus instead of returning a value.
 * Most methods use the session cache as an in-flight guard: a timestamp is stored under a
 * per-operation key before the call and removed in both the success and failure callbacks, so a
 * repeat call made while one is pending is dropped without any event. Newest-page list calls send
 * a checksum read from the persistent cache, while older-page calls send null. changeAttendance is
 * the only operation with no guard.
 */
package sk.ixrenex.android.groupin.integration.service.impl;

import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.TimedCache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.cache.session.Session;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZonedDateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.util.Ln;

import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.cache.ServiceCacheId;
import sk.ixrenex.android.groupin.integration.model.ApiResponse;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceInput;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceList;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceType;
import sk.ixrenex.android.groupin.integration.model.EventInfo;
import sk.ixrenex.android.groupin.integration.model.EventInput;
import sk.ixrenex.android.groupin.integration.model.EventList;
import sk.ixrenex.android.groupin.integration.model.EventType;
import sk.ixrenex.android.groupin.integration.service.EventFacade;
import sk.ixrenex.android.groupin.integration.service.event.EventAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.EventAttendanceListEvent;
import sk.ixrenex.android.groupin.integration.service.event.EventDeleteEvent;
import sk.ixrenex.android.groupin.integration.service.event.EventDetailsEvent;
import sk.ixrenex.android.groupin.integration.service.event.EventEditEvent;
import sk.ixrenex.android.groupin.integration.service.event.EventListEvent;
import sk.ixrenex.android.groupin.integration.service.retrofit.EventRetrofitService;

public class DefaultEventFacade implements EventFacade {

    /**
     * Generated Retrofit client; each call here takes a Callback, so every facade method returns
     * before the response arrives.
     */
    private final EventRetrofitService eventRetrofitService;
    /**
     * Receives every result and error as a sticky post, so a subscriber that registers after the
     * response still gets the latest event of that type.
     */
    private final EventBus eventBus;
    /**
     * Read-only here: it only supplies the stored checksums sent with the newest-page list
     * requests.
     */
    private final Cache persistentCache;
    /**
     * Holds one start timestamp per ServiceCacheId while that operation's request is pending; the
     * key's presence alone blocks a second start.
     */
    private final Cache sessionCache;

    @Inject
    public DefaultEventFacade(EventRetrofitService eventRetrofitService, EventBus eventBus, @Persistent Cache persistentCache, @Session TimedCache sessionCache) {
        this.eventRetrofitService = eventRetrofitService;
        this.eventBus = eventBus;
        this.persistentCache = persistentCache;
        this.sessionCache = sessionCache;
    }

    @Override
    public void listNewestEvents() {
        // One fixed key for the operation, so the guard blocks any second newest-list request, not
        // just an identical one.
        final ServiceCacheId cacheKey = ServiceCacheId.EVENT_LIST_NEWEST;
        final LocalDateTime cachedObject = sessionCache.get(cacheKey, LocalDateTime.class);
        // A non-null timestamp means an earlier request has not yet reached either callback;
        // returning here posts nothing, so the caller's subscriber sees only the first request's
        // result.
        if(cachedObject != null)
        {
            Ln.d("Previous task started at %s is still running - no action will be performed",cachedObject);
            return;
        }
        else
        {
            // Marked before the network call so a second call made while this request is pending
            // finds the key and stops.
            sessionCache.put(cacheKey,LocalDateTime.now());
        }

        // Offset 0 asks for the first page, and the checksum stored under LAST_EVENT_LIST_CHECKSUM
        // is sent along; if none is stored, the get result is passed through unchanged.
        eventRetrofitService.listEvents(200, 0, 10, persistentCache.get(CacheId.LAST_EVENT_LIST_CHECKSUM, String.class), new Callback<EventList>() {
            @Override
            public void success(EventList eventList, Response response) {
                Ln.d("list() success, going to post sticky");
                // The key is cleared before posting, so a subscriber that reacts to the event by
                // requesting again is not blocked by this finished request.
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new EventListEvent(eventList));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Cleared on failure too; otherwise a failed request would leave the key set and
                // block every later newest-list call.
                sessionCache.remove(cacheKey);
                Ln.e(retrofitError, "list() failure");
                // Failures are posted as the same event type wrapping the RetrofitError, so
                // subscribers must tell success from error inside one handler.
                eventBus.postSticky(new EventListEvent(retrofitError));
            }
        });
    }

    @Override
    public void listOlderEvents(int offset) {
        // Shares one key across all offsets: asking for offset 20 while offset 10 is still loading
        // is ignored, not queued.
        final ServiceCacheId cacheKey = ServiceCacheId.EVENT_LIST_OLDER;
        final LocalDateTime cachedObject = sessionCache.get(cacheKey, LocalDateTime.class);
        if(cachedObject != null)
        {
            Ln.d("Previous task started at %s is still running - no action will be performed",cachedObject);
            return;
        }
        else
        {
            sessionCache.put(cacheKey,LocalDateTime.now());
        }

        // Paging calls send null instead of a checksum, so the stored checksum only takes part in
        // the first-page request.
        eventRetrofitService.listEvents(200, offset, 10, null, new Callback<EventList>() {
            @Override
            public void success(EventList eventList, Response response) {
                Ln.d("list() success, going to post sticky");
                sessionCache.remove(cacheKey);
                // Older pages are posted as the same EventListEvent type as the newest page, so a
                // sticky older page replaces a sticky newest page for late subscribers.
                eventBus.postSticky(new EventListEvent(eventList));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                sessionCache.remove(cacheKey);
                Ln.e(retrofitError, "list() failure");
                eventBus.postSticky(new EventListEvent(retrofitError));
            }
        });
    }

    @Override
    public void listNewestEventAttendance(int eventId) {
        // The key does not include eventId, so a pending newest-attendance request for one event
        // blocks the same request for any other event.
        final ServiceCacheId cacheKey = ServiceCacheId.EVENT_ATTENDANCE_LIST_NEWEST;
        final LocalDateTime cachedObject = sessionCache.get(cacheKey, LocalDateTime.class);
        if(cachedObject != null)
        {
            Ln.d("Previous task started at %s is still running - no action will be performed",cachedObject);
            return;
        }
        else
        {
            sessionCache.put(cacheKey,LocalDateTime.now());
        }

        // Uses its own stored checksum, LAST_EVENT_ATTENDANCE_LIST_CHECKSUM, separate from the
        // event-list checksum.
        eventRetrofitService.listEventAttendance(eventId, 0, 10, persistentCache.get(CacheId.LAST_EVENT_ATTENDANCE_LIST_CHECKSUM, String.class), new Callback<EventAttendanceList>() {
            @Override
            public void success(EventAttendanceList eventAttendanceList, Response response) {
                Ln.d("list() success, going to post sticky");
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new EventAttendanceListEvent(eventAttendanceList));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                sessionCache.remove(cacheKey);
                Ln.e(retrofitError, "list() failure");
                eventBus.postSticky(new EventAttendanceListEvent(retrofitError));
            }
        });
    }

    @Override
    public void listOlderEventAttendance(int eventId, int offset) {
        // Like the other older-page guard, a single key for every eventId and offset pair.
        final ServiceCacheId cacheKey = ServiceCacheId.EVENT_ATTENDANCE_LIST_OLDER;
        final LocalDateTime cachedObject = sessionCache.get(cacheKey, LocalDateTime.class);
        if(cachedObject != null)
        {
            Ln.d("Previous task started at %s is still running - no action will be performed",cachedObject);
            return;
        }
        else
        {
            sessionCache.put(cacheKey,LocalDateTime.now());
        }

        // No checksum is sent for later pages, matching listOlderEvents.
        eventRetrofitService.listEventAttendance(eventId, offset, 10, null, new Callback<EventAttendanceList>() {
            @Override
            public void success(EventAttendanceList eventAttendanceList, Response response) {
                Ln.d("list() success, going to post sticky");
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new EventAttendanceListEvent(eventAttendanceList));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                sessionCache.remove(cacheKey);
                Ln.e(retrofitError, "list() failure");
                eventBus.postSticky(new EventAttendanceListEvent(retrofitError));
            }
        });
    }

    @Override
    public void changeAttendance(int eventId, EventAttendanceType eventAttendanceType) {
        // No in-flight guard here, so rapid repeated calls each send a request, and the sticky
        // EventDetailsEvent ends up holding whichever response arrives last.
        EventAttendanceInput eventAttendanceInput = new EventAttendanceInput();
        eventAttendanceInput.setAttendanceType(eventAttendanceType);

        Ln.d("Going to call EventRetrofitService.setEventAttendance()");
        eventRetrofitService.setEventAttendance(eventId, eventAttendanceInput, new Callback<EventInfo>() {
            @Override
            public void success(EventInfo eventInfo, Response response) {
                Ln.d("changeAttendance() success, going to post sticky");
                // Posts the updated event details, not an attendance list, so attendance-list
                // subscribers are not refreshed by this call.
                eventBus.postSticky(new EventDetailsEvent(eventInfo));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Ln.e(retrofitError, "changeAttendance() failure");
                eventBus.postSticky(new EventDetailsEvent(retrofitError));
            }
        });
    }

    @Override
    public void addEvent(String name, String description, String address, String avatar, ZonedDateTime startDate, ZonedDateTime endDate, Integer maxCount, Integer premium, BigDecimal price, BigDecimal latitude, BigDecimal longitude, EventType eventType) {
        // The input is built before the guard check, so a call rejected by the guard still builds
        // this object and then discards it.
        EventInput eventInput = new EventInput();
        eventInput.setName(name);
        eventInput.setDescription(description);
        eventInput.setAddress(address);
        eventInput.setAvatar(avatar);
        eventInput.setStartDate(startDate);
        eventInput.setEndDate(endDate);
        eventInput.setMaxCount(maxCount);
        eventInput.setPremium(premium);
        eventInput.setPrice(price);
        eventInput.setLatitude(latitude);
        eventInput.setLongitude(longitude);
        eventInput.setEventType(eventType);

        // One key for all adds: a second add with different data while the first is pending is
        // dropped, with no event posted for it.
        final ServiceCacheId cacheKey = ServiceCacheId.EVENT_ADD;
        final LocalDateTime cachedObject = sessionCache.get(cacheKey, LocalDateTime.class);
        if(cachedObject != null)
        {
            Ln.d("Previous task started at %s is still running - no action will be performed",cachedObject);
            return;
        }
        else
        {
            sessionCache.put(cacheKey,LocalDateTime.now());
        }
        
        // The result comes back as the created event's EventInfo wrapped in EventAddEvent.
        eventRetrofitService.addEvent(200, eventInput, new Callback<EventInfo>() {
            @Override
            public void success(EventInfo eventInfo, Response response) {
                Ln.d("addEvent() success, going to post sticky");
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new EventAddEvent(eventInfo));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                sessionCache.remove(cacheKey);
                Ln.e(retrofitError, "addEvent() failure");
                eventBus.postSticky(new EventAddEvent(retrofitError));
            }
        });
    }

    @Override
    public void editEvent(int eventId, String name, String description, String address, String avatar, ZonedDateTime startDate, ZonedDateTime endDate, Integer maxCount, Integer premium, BigDecimal price, BigDecimal latitude, BigDecimal longitude, EventType eventType) {
        // Builds the same field set as addEvent; the event being changed is identified only by the
        // eventId passed in the path argument below.
        EventInput eventInput = new EventInput();
        eventInput.setName(name);
        eventInput.setDescription(description);
        eventInput.setAddress(address);
        eventInput.setAvatar(avatar);
        eventInput.setStartDate(startDate);
        eventInput.setEndDate(endDate);
        eventInput.setMaxCount(maxCount);
        eventInput.setPremium(premium);
        eventInput.setPrice(price);
        eventInput.setLatitude(latitude);
        eventInput.setLongitude(longitude);
        eventInput.setEventType(eventType);

        // The key ignores eventId, so editing a second event while an edit of the first is pending
        // is silently skipped.
        final ServiceCacheId cacheKey = ServiceCacheId.EVENT_EDIT;
        final LocalDateTime cachedObject = sessionCache.get(cacheKey, LocalDateTime.class);
        if(cachedObject != null)
        {
            Ln.d("Previous task started at %s is still running - no action will be performed",cachedObject);
            return;
        }
        else
        {
            sessionCache.put(cacheKey,LocalDateTime.now());
        }
        
        eventRetrofitService.editEvent(eventId, eventInput, new Callback<EventInfo>() {
            @Override
            public void success(EventInfo eventInfo, Response response) {
                Ln.d("editEvent() success, going to post sticky");
                sessionCache.remove(cacheKey);
                // Subscribers receive the server's EventInfo after the edit, not the values that
                // were sent.
                eventBus.postSticky(new EventEditEvent(eventInfo));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                sessionCache.remove(cacheKey);
                Ln.e(retrofitError, "editEvent() failure");
                eventBus.postSticky(new EventEditEvent(retrofitError));
            }
        });
    }

    @Override
    public void deleteEvent(int eventId) {
        // A single delete key: deleting another event before the first delete's response arrives
        // does nothing.
        final ServiceCacheId cacheKey = ServiceCacheId.EVENT_DELETE;
        final LocalDateTime cachedObject = sessionCache.get(cacheKey, LocalDateTime.class);
        if(cachedObject != null)
        {
            Ln.d("Previous task started at %s is still running - no action will be performed",cachedObject);
            return;
        }
        else
        {
            sessionCache.put(cacheKey,LocalDateTime.now());
        }
        
        eventRetrofitService.deleteEvent(eventId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                Ln.d("deleteEvent() success, going to post sticky");
                sessionCache.remove(cacheKey);
                // The raw ApiResponse is passed on unchanged; this class does not inspect it
                // before posting.
                eventBus.postSticky(new EventDeleteEvent(apiResponse));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                sessionCache.remove(cacheKey);
                Ln.e(retrofitError, "deleteEvent() failure");
                // The key was already cleared above, so after any failure a retry of the delete is
                // accepted.
                eventBus.postSticky(new EventDeleteEvent(retrofitError));
            }
        });
    }
}
