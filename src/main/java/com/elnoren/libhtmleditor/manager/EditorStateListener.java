/*
 * Declares a single callback, reset(), that takes no arguments and returns nothing; implementers
 * define what it does.
 */
package com.elnoren.libhtmleditor.manager;

public interface EditorStateListener {

    void reset();

}
