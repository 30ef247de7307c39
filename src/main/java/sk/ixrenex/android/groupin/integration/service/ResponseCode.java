/*
 * Holds the HTTP status 401 as a constant for comparing response statuses.
 */
package sk.ixrenex.android.groupin.integration.service;

public interface ResponseCode
{
    int UNAUTHORIZED = 401;
}
