// Stand-in for the Facebook SDK (see StandInAccount).
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
