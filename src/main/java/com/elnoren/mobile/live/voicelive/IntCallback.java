/*
 * Single-method callback that hands one int result back to its caller.
 */
package com.elnoren.mobile.live.voicelive;

public interface IntCallback{
    void onResult(int i);
}
