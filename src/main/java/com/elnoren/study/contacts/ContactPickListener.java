/*
 * Callback with one method per picked person and one for completion.
 */
package com.elnoren.study.contacts;

public interface ContactPickListener {
    void onComplete();
    void onPersonPicked(ContactPersonInfo info);
}
