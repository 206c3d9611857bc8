/*
 * Turns a cloud media response body into a CloudMediaResponse by reading the whole body as one
 * string and parsing it with the shared Gson instance; the DalneTiaFileObserver passed in is kept
 * as a public field.
 */
package com.elnoren.mobile.player.attachment;

import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;

import app.content.GsonHolder;

import network.ResponseConverter;

import java.io.IOException;

import okhttp3.ResponseBody;

public class CloudMediaCallback extends ResponseConverter<CloudMediaResponse> {

    public final DalneTiaFileObserver observer;

    public CloudMediaCallback(DalneTiaFileObserver observer) {
        this.observer = observer;
    }

    @Override
    public CloudMediaResponse convert(ResponseBody value) throws IOException {
        String jsonString = value.string();
        return GsonHolder.gson().fromJson(jsonString, CloudMediaResponse.class);
    }
}
