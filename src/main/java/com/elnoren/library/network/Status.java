package com.elnoren.library.network;

/**
 * The state of a request's result: not started, running, done, failed.
 */
public enum Status {
    IDLE,
    LOADING,
    SUCCESS,
    ERROR
}
