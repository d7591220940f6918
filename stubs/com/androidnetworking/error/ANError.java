/*
 * Stand-in for the Fast Android Networking library's error (see AndroidNetworking): the HTTP
 * status of an answer that is not 2xx, or 0 when no answer came.
 */
package com.androidnetworking.error;

public class ANError extends Exception {

    private final int errorCode;

    public ANError(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
