/*
 * Carries a response code and a message to the billing listeners; IabHelper builds one per
 * outcome, and KitException carries one. isSuccess tests only for zero, so any other store code or
 * negative helper code is a failure.
 */
package com.briviria.exception;

/**
 * The outcome of a billing operation: the store's response code, or one of IabHelper's own
 * negative codes, and a message. Zero is success.
 */
public class ErrorInfo {
    private final int response;
    private final String message;

    public ErrorInfo(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message + " (response: " + response + ")";
    }
}
