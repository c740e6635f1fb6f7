package com.selrorex.model.injection;

/**
 * Something that runs at a named point of the app, before and after the action there.
 */
public interface Injection {

    enum Result {
        SUCCESS,
        FAILURE
    }
}
