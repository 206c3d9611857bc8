/*
 * Callback that receives an integer event code together with a string.
 */
package com.elnoren.reader.epub;

public interface EpubEventListener {
    void onEvent(int event, String in);
}
