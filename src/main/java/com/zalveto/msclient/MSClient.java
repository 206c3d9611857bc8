/*
 * Loads a native library and exposes it through static calls: loading the class loads the library,
 * initialize configures WebRTC's PeerConnectionFactory against it, and two helpers forward strings
 * to native code.
 */
package com.zalveto.msclient;

import android.content.Context;

import org.webrtc.PeerConnectionFactory;

public class MSClient {

  static {
    // Runs at class load, before any native method here can be called.
    System.loadLibrary("rkrtcmsclient_android");
  }

  public static void initialize(Context applicationContext) {
    initialize(applicationContext, /*fieldTrials=*/null);
  }

  public static String parseScalabilityMode(String scalabilityMode) {
    return nativeParseScalabilityMode(scalabilityMode);
  }

  public static String version() {
    return nativeVersion();
  }

  public static void initialize(Context applicationContext, String fieldTrials) {
    // Internal tracing is enabled and the factory uses this same native library name.
    PeerConnectionFactory.initialize(
        PeerConnectionFactory.InitializationOptions.builder(applicationContext)
            .setFieldTrials(fieldTrials)
            .setEnableInternalTracer(true)
            .setNativeLibraryName("rkrtcmsclient_android")
            .createInitializationOptions());
  }

  private static native String nativeParseScalabilityMode(String scalabilityMode);

  private static native String nativeVersion();
}
