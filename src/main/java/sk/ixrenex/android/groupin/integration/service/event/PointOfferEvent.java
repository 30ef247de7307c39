/*
 * Wraps the result of the point offer API call as an ApiEvent: a PointOfferOutput on success, or
 * RetrofitError details with a null payload on failure.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.PointOfferOutput;

/**
 * Event related to the point offer API call.
 */
public class PointOfferEvent extends ApiEvent {

    public final PointOfferOutput pointOfferOutput;

    public PointOfferEvent(PointOfferOutput pointOfferOutput) {
        this.pointOfferOutput = pointOfferOutput;
    }

    public PointOfferEvent(RetrofitError error) {
        // The status is -1 when the error carries no HTTP response.
        super(error.getKind(), error.getUrl(), error.getCause(), error.getMessage(),
                error.getResponse() != null ? error.getResponse().getStatus() : -1, error);
        this.pointOfferOutput = null;
    }
}
