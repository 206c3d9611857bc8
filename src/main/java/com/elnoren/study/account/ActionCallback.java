/*
 * A single no-argument action, run when the caller invokes execute.
 */
package com.elnoren.study.account;

public interface ActionCallback {
    void execute();
}
