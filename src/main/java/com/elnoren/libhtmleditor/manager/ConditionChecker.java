package com.elnoren.libhtmleditor.manager;

/**
 * A single yes/no test that callers supply so a condition can be evaluated later. The editor's
 * update manager holds one to ask whether the editor runs in test mode (its scripts loaded from
 * a local folder for debugging).
 */
public interface ConditionChecker {

    boolean isTestModeEnabled();

    /** The test under its general name: whether test mode is on. */
    default boolean check() {
        return isTestModeEnabled();
    }
}
