/*
 * A one-method callback that hands back a single String result.
 */
package com.elnoren.fanya.aphone.ui.course;

public interface StringCallback {
    void onResult(String result);
}
