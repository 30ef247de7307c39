/*
 * Bean for the error tracking request body; its one list carries every ErrorItem sent in a single
 * call, serialized under the key error.
 */
package nautilus.framework.mobile.android.core.crashlog.servicebean;

import java.util.List;

/**
 * The logged errors sent together, as {"error": [...]}.
 */
public class ErrorTrackingRequest {

    private List<ErrorItem> error;

    public ErrorTrackingRequest() {
    }

    public List<ErrorItem> getError() {
        return error;
    }

    public void setError(List<ErrorItem> error) {
        this.error = error;
    }
}
