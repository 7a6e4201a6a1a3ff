/*
 * The answer of saveTokenToAccount: an int status code and an error text.
 */
package com.zendavel.qdk.qtshttp.mailstation;

public class MMValidateResult {
    /**
     * Zero by default, so a result that was never filled reads the same as one with status zero.
     */
    private int statusCode = 0;
    private String errorString = "";

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }
}
