/*
 * Wraps strings as OkHttp request bodies and collects named parts into a map, leaving out entries
 * without a usable name or body.
 */
package com.elnoren.mobile.dalnetia.upload;

import androidx.annotation.NonNull;

import com.gartetor.util.StringUtils3;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MultipartFormHelper {
    public static final String MEDIA_TYPE_FORM_DATA = "multipart/form-data";

    @NonNull
    public static RequestBody toRequestBody(String descriptionString) {
        if (descriptionString == null) {
            descriptionString = "";
        }
        return RequestBody.create(
                MediaType.parse(MEDIA_TYPE_FORM_DATA), descriptionString);
    }

    public static void putStringPart(Map<String, RequestBody> map, String partName, String value) {
        RequestBody requestBody = toRequestBody(value);
        putPart(map, partName, requestBody);
    }

    /**
     * A blank part name or a null body adds nothing; a name already in the map has its body
     * replaced.
     */
    public static void putPart(
            Map<String, RequestBody> map, String partName, RequestBody requestBody) {
        if (StringUtils3.isBlank(partName) || requestBody == null) {
            return;
        }
        map.put(partName, requestBody);
    }
}
