package app.watermark;

import androidx.lifecycle.LiveData;

import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFontData;
import com.elnoren.library.data.DataModel;

import app.net2.Resource2;

import http.ApiParam;
import http.BodyParam;
import http.FormEncoded;
import http.GetRequest;
import http.PostRequest;

import java.util.Map;

/**
 * Request declarations for the watermark endpoints, all relative to baseUrl.
 */
public interface WatermarkApi {
    String baseUrl = "https://watermark.example/";

    @GetRequest("apis/watermark/getFontList")
    LiveData<Resource2<DataModel<WatermarkFontData>>> getFontList(@ApiParam("puid") String puid);
    /**
     * Sent as a form body; every entry of params becomes one form field.
     */
    @PostRequest("apis/watermark/addAppMark")
    @FormEncoded
    LiveData<Resource2<DataModel>> addAppMark(@BodyParam Map<String, Object> params);
}
