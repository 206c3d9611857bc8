/*
 * Sends image text-recognition requests through a lazily created single instance and turns the raw
 * response body into a TData of ImageOcrData. recognize attaches a converter that hands the body
 * text to parseResult. parseResult sets the result flag from the code field, makes one
 * ImageOcrData for each nested array under data, and fills each item's location through parseRect.
 * Parse failures are reported inside the TData rather than thrown.
 */
package com.elnoren.ocr.core;

import android.graphics.Rect;

import com.gartetor.to.TData;
import com.elnoren.ocr.core.bean.ImageOcrData;
import com.elnoren.ocr.core.bean.ImageOcrItem;

import app.error.ErrorMessages;
import app.json.JsonUtils;
import app.http.NetworkClient;
import app.net.livedata.ResponseBodyConverter;
import app.ocr2.OcrApi;
import app.util4.CommonUtils2;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class OcrClient {

    //单例模式
    public volatile static OcrClient instance;

    /**
     * Double-checked locking; the volatile field makes other threads see a fully built instance.
     */
    public static OcrClient getInstance() {

        if (instance == null) {
            synchronized (OcrClient.class) {
                if (instance == null) {
                    instance = new OcrClient();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a Retrofit Call that has not run yet; the caller must execute or enqueue it, and the
     * converter then parses the body.
     */
    public Call<TData<List<ImageOcrData>>> recognize(RequestBody body, String signature) {

        String baseUrl = "https://ai.textscan.example/";

        return NetworkClient.newRequestBuilder(baseUrl)
                //自定义的数据解析
                .setResponseConverter(new ResponseBodyConverter<TData<List<ImageOcrData>>>() {
                    @Override
                    public TData<List<ImageOcrData>> convert(ResponseBody value) throws IOException {
                        return parseResult(value.string());
                    }
                })
                //创建请求发送类
                .create(OcrApi.class)
                //提交图片和签名
                .recognizeImage(body, signature);

    }

    public final TData<List<ImageOcrData>> parseResult(String data) {

        TData<List<ImageOcrData>> result = new TData<>();
        try {
            JSONObject json = new JSONObject(data);
            // A missing code reads as 0, which counts as failure; for example, code 401 with msg
            // "denied" gives the error message "[401]denied".
            int code = json.optInt("code", 0);
            String msg = json.optString("msg");
            if (code == 200) {
                result.setResult(1);
            } else {
                result.setResult(0);
                result.setErrorMsg("[" + code + "]" + msg);
            }

            // The data field is parsed even when the code marks a failure.
            List<ImageOcrData> result2 = new ArrayList<>();
            JSONArray array = json.optJSONArray("data");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    Object o = array.get(i);
                    // Only elements that are arrays become an ImageOcrData, and any other element
                    // is skipped, so the list can be shorter than the data array.
                    if (o instanceof JSONArray) {
                        ImageOcrData imageOcrData = new ImageOcrData();
                        List<ImageOcrItem> itemList = (List<ImageOcrItem>) JsonUtils.fromJsonType(o.toString(), new TypeToken<List<ImageOcrItem>>() {
                        }.getType());
                        // A null item list is stored as it is, and no locations are computed for
                        // it.
                        if (itemList != null) {
                            for (ImageOcrItem item : itemList) {
                                item.setLocation(parseRect(item.getPolygon()));
                            }
                        }

                        imageOcrData.setItemList(itemList);
                        result2.add(imageOcrData);
                    }
                }
            }

            result.setData(result2);
        } catch (Exception e) {
            e.printStackTrace();
            result.setResult(0);
            result.setErrorMsg(ErrorMessages.getMessage(e));
        }

        return result;
    }

    /**
     * Reads a JSON array of [x, y] points and uses the first point for left and top and the third
     * for right and bottom; for example [[10,20],[90,20],[90,60],[10,60]] gives Rect(10, 20, 90,
     * 60). It returns null for a blank polygon, and a partly filled Rect if parsing fails midway.
     */
    public final Rect parseRect(String polygon) {
        Rect rect = null;
        if (CommonUtils2.isNotBlank(polygon)) {
            try {
                JSONArray array = new JSONArray(polygon);
                rect = new Rect();
                for (int i = 0; i < array.length(); i++) {
                    JSONArray item = array.getJSONArray(i);
                    if (i == 0) { // 左上角
                        rect.left = item.getInt(0);
                        rect.top = item.getInt(1);
                    } else if (i == 2) { // 右下角
                        rect.right = item.getInt(0);
                        rect.bottom = item.getInt(1);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rect;
    }
}
