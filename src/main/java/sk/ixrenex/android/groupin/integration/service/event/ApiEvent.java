/*
 * Base result object for API calls. Subclasses add a typed payload and two constructors. The
 * success constructor leaves every error field at its default. The error constructor copies
 * details out of a Retrofit RetrofitError: the error kind, URL, cause, message, HTTP status and,
 * where it parses, the error body as an ApiResponse. Setters let any field be changed after
 * construction.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.ApiResponse;

public class ApiEvent
{
    private RetrofitError.Kind errorKind;

    private String errorUrl;

    private Throwable errorCause;

    private String errorDetailMessage;

    /**
     * This is 0 after the no-argument constructor, and subclasses pass -1 when the error has no
     * HTTP response. It can be compared with ResponseCode.UNAUTHORIZED (401).
     */
    private int responseStatus;

    private ApiResponse errorResponseBody;

    public ApiEvent()
    {

    }

    /**
     * The status is passed in separately, while the error body is read from retrofitError itself.
     */
    public ApiEvent(
        final RetrofitError.Kind errorKind,
        final String errorUrl,
        final Throwable errorCause,
        final String errorDetailMessage,
        final int responseStatus,
        final RetrofitError retrofitError)
    {
        this.errorKind = errorKind;
        this.errorUrl = errorUrl;
        this.errorCause = errorCause;
        this.errorDetailMessage = errorDetailMessage;
        this.responseStatus = responseStatus;

        try
        {
            // Any exception from converting the body is caught, so a failed conversion leaves
            // errorResponseBody null instead of aborting the event.
            this.errorResponseBody = (ApiResponse) retrofitError.getBodyAs(ApiResponse.class);
        }
        catch (Exception e)
        {
            // body is missing or not an ApiResponse; leave it null
        }
    }

    public RetrofitError.Kind getErrorKind()
    {
        return errorKind;
    }

    public void setErrorKind(final RetrofitError.Kind errorKind)
    {
        this.errorKind = errorKind;
    }

    public String getErrorUrl()
    {
        return errorUrl;
    }

    public void setErrorUrl(final String errorUrl)
    {
        this.errorUrl = errorUrl;
    }

    public Throwable getErrorCause()
    {
        return errorCause;
    }

    public void setErrorCause(final Throwable errorCause)
    {
        this.errorCause = errorCause;
    }

    public String getErrorDetailMessage()
    {
        return errorDetailMessage;
    }

    public void setErrorDetailMessage(final String errorDetailMessage)
    {
        this.errorDetailMessage = errorDetailMessage;
    }

    public int getResponseStatus()
    {
        return responseStatus;
    }

    public void setResponseStatus(final int responseStatus)
    {
        this.responseStatus = responseStatus;
    }

    public ApiResponse getErrorResponseBody()
    {
        return errorResponseBody;
    }

    public void setErrorResponseBody(final ApiResponse errorResponseBody)
    {
        this.errorResponseBody = errorResponseBody;
    }
}
