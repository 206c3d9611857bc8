/*
 * Static hooks that pass an OkHttpClient builder or an existing client to OkHttpInstrumenter and
 * return whichever client it produces.
 */
package com.elnoren.xingyun.apm.instrumentation;

import app.netmonitor.OkHttpInstrumenter;

import okhttp3.OkHttpClient;

/**
 * 通过插桩获取 OkHttpClient
 */
public class XingYunOkHttp3Instrumentation {

    public static OkHttpClient builderBuild(OkHttpClient.Builder builder){
        return OkHttpInstrumenter.instrumentBuilder(builder);
    }

    public static OkHttpClient newOkHttp3(OkHttpClient client){
        return OkHttpInstrumenter.wrapClient(client);
    }
}
