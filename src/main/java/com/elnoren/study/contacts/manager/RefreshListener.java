/*
 * Callback interface with a single argument-free method, onRefresh3.
 */
package com.elnoren.study.contacts.manager;

public interface RefreshListener {
    void onRefresh3();
}
