package com.elnoren.libhtmleditor.manager;

/**
 * A single yes/no test that callers supply so a condition can be evaluated later.
 */
public interface ConditionChecker {
    public boolean check();
}
