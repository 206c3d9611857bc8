/*
 * Callback that receives a single string result.
 */
package com.elnoren.reader.epub;

public interface StringListener {
    void onResult(String msg);
}
