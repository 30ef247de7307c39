// Stand-in for the Facebook SDK (see StandInAccount).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
