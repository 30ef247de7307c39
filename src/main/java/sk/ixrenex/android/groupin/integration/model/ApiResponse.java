/*
 * Carries only the status string returned with an API response. The no-argument constructor leaves
 * that string null until setApiResponseStatus is called.
 */
package sk.ixrenex.android.groupin.integration.model;

public class ApiResponse {


    public ApiResponse(String apiResponseStatus) {
        super();
        this.apiResponseStatus = apiResponseStatus;
    }

    public ApiResponse() {
        super();
    }

    private String apiResponseStatus;


    /**
     * Gets apiResponseStatus.
     */
    public String getApiResponseStatus() {
        return apiResponseStatus;
    }


    /**
     * Sets the value for apiResponseStatus.
     */
    public void setApiResponseStatus(String pApiResponseStatus) {
        apiResponseStatus = pApiResponseStatus;
    }



}
