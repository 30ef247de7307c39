/*
 * Declares the asynchronous event calls: creating events in a network, editing, deleting, paging
 * events, and setting and paging attendance. Path ids fill URL templates, input objects become
 * request bodies, and results come back through Retrofit callbacks.
 */
package sk.ixrenex.android.groupin.integration.service.retrofit;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import sk.ixrenex.android.groupin.integration.model.ApiResponse;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceInput;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceList;
import sk.ixrenex.android.groupin.integration.model.EventInfo;
import sk.ixrenex.android.groupin.integration.model.EventInput;
import sk.ixrenex.android.groupin.integration.model.EventList;

/**
 * API declaration for event actions.
 */
public interface EventRetrofitService {

    /**
     * The same /event/{id} template holds a network id here but an event id for PUT and DELETE, so
     * the HTTP method decides which id the segment carries.
     */
    @POST("/event/{networkId}")
    void addEvent(
            @Path("networkId") int networkId, @Body EventInput eventInput, Callback<EventInfo> cb);

    @PUT("/event/{eventId}")
    void editEvent(
            @Path("eventId") int eventId, @Body EventInput eventInput, Callback<EventInfo> cb);

    @DELETE("/event/{eventId}")
    void deleteEvent(@Path("eventId") int eventId, Callback<ApiResponse> cb);

    @GET("/event/{networkId}/list")
    void listEvents(
            @Path("networkId") int networkId,  @Query("offset") int offset, @Query("limit") int limit,
            @Query("checksum") String checksum, Callback<EventList> cb);

    /**
     * Attendance shares one path for POST and GET; the POST answers with the updated EventInfo,
     * not an attendance list.
     */
    @POST("/event/{eventId}/attendance")
    void setEventAttendance(
            @Path("eventId") int eventId, @Body EventAttendanceInput eventAttendanceInput, Callback<EventInfo> cb);

    @GET("/event/{eventId}/attendance")
    void listEventAttendance(
            @Path("eventId") int eventId,  @Query("offset") int offset, @Query("limit") int limit,
            @Query("checksum") String checksum, Callback<EventAttendanceList> cb);

}
