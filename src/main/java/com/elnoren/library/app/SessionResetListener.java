/*
 * Single-action callback that SessionWatcher.runAll invokes.
 */
package com.elnoren.library.app;

public interface SessionResetListener {
    void execute();
}
