package nautilus.framework.mobile.android.core.crashlog.servicebean;

import java.util.Date;
import java.util.List;

/**
 * One logged error of an error tracking request: when, its message and its call stack.
 */
public class ErrorItem {

    private Date time;
    private String message;
    private List<String> callstack;

    public ErrorItem() {
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getCallstack() {
        return callstack;
    }

    public void setCallstack(List<String> callstack) {
        this.callstack = callstack;
    }
}
