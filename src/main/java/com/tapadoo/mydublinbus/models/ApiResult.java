/*
 * Exposes, read-only, the status fields shared by the service's replies; subclasses inherit them
 * and add their own payload.
 */
package com.tapadoo.mydublinbus.models;

import java.util.Date;

/**
 * Fields every RTPI reply carries; errorcode "0" means success.
 */
public class ApiResult {
    protected String errorcode;
    protected String errormessage;
    protected Date timestamp;

    public String getErrorcode() {
        return errorcode;
    }

    public String getErrormessage() {
        return errormessage;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
