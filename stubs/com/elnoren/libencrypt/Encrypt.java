// Stand-in for the app's native encryption library (libencrypt, a JNI front to vendor native code that
// can't be had here): native_init has no native side to set up, so it does nothing.
package com.elnoren.libencrypt;

import android.content.Context;

public class Encrypt {

    public static void native_init(Context context) {
    }
}
