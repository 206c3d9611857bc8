/*
 * Retrofit declarations for the watermark endpoints, resolved against baseUrl. Results come back
 * as LiveData of Resource2, so the Retrofit instance needs a call adapter that produces that type.
 */
package app.watermark;

import androidx.lifecycle.LiveData;

import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFontData;
import com.gartetor.to.TData;

import app.net2.Resource2;

import retrofit2.http.Query;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import java.util.Map;

public interface WatermarkApi {
    String baseUrl = "https://watermark.example/";

    @GET("apis/watermark/getFontList")
    LiveData<Resource2<TData<WatermarkFontData>>> getFontList(@Query("puid") String puid);
    /**
     * Each map entry is posted as one form-encoded field.
     */
    @POST("apis/watermark/addAppMark")
    @FormUrlEncoded
    LiveData<Resource2<TData>> addAppMark(@FieldMap Map<String, Object> params);
}
