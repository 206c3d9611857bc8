/*
 * Declares a single no-argument action to run, returning nothing.
 */
package com.elnoren.study.account;

public interface LoginAction {
    void run();
}
