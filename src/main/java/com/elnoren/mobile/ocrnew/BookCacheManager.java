package com.elnoren.mobile.ocrnew;

import com.gartetor.to.TData;

import java.io.IOException;

import app.json.JsonUtils;
import network.ResponseConverter;
import okhttp3.ResponseBody;

/**
 * Reads the answers of the image conversion service (PdfConvertApi) into TData, keeping the raw
 * JSON on it; a body that doesn't parse gives an empty TData (result 0).
 */
public class BookCacheManager extends ResponseConverter<TData> {

    @Override
    public TData convert(ResponseBody body) throws IOException {
        String json = body.string();
        TData data = JsonUtils.fromJson(json, TData.class);
        if (data == null) {
            data = new TData();
        }
        data.json = json;
        return data;
    }
}
