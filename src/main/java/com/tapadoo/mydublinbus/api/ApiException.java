/*
 * Carries an error code and message, and `toString` shows both as an RTPI error line.
 */
package com.tapadoo.mydublinbus.api;

public class ApiException extends Exception {

    private String errorCode;
    private String errorMessage;

    @Override
    public String toString() {
        return "RTPI Error Code : " + errorCode + " : " + errorMessage;
    }
}
