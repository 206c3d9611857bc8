// Stand-in for a small fix library for an Android P camera/streaming crash (com.tby.fixcrash); nothing
// needs fixing here.
package com.tby.fixcrash;

public class FixAndroidPCrash {
    public static void fixAndroidPCrash() {
    }
}
