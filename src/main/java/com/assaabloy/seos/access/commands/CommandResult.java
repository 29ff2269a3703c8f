package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.StatusWord;

/**
 * The outcome of a command: its status word and, when it succeeded with data, the data read.
 */
public class CommandResult<T> {
    public enum Status {
        OK,
        FAILED
    }

    private final Status status;
    private final StatusWord statusWord;
    private final T responseData;

    public CommandResult(Status status, StatusWord statusWord, T responseData) {
        this.status = status;
        this.statusWord = statusWord;
        this.responseData = responseData;
    }

    public Status status() {
        return status;
    }

    public StatusWord statusWord() {
        return statusWord;
    }

    public boolean hasResponseData() {
        return responseData != null;
    }

    public T responseData() {
        return responseData;
    }
}
