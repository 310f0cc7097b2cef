package com.brimetia.aloapp.beans;

/**
 * The server's reply envelope, as the Retrofit Call services of this package read it: data on
 * success, else an error code and message.
 */
public class Result<E> {
    public boolean success;
    public E data;
    public Integer errorCode;
    public String errorMessage;

    public boolean isOk() {
        return success;
    }
}
