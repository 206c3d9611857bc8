/*
 * Retrofit endpoint that posts a caller-built JSON body for image text recognition, with a
 * signature in the CX-Signature header. It returns a Call that yields a TData-wrapped list of
 * ImageOcrData.
 */
package app.ocr2;

import com.gartetor.to.TData;
import com.elnoren.ocr.core.bean.ImageOcrData;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface OcrApi {
    String BASE_URL = "http://ai.app.example/";

    @Headers({"Content-Type:application/json;charset=utf-8"})
    @POST("api/v1/ocr/common/sync")
    Call<TData<List<ImageOcrData>>> recognizeImage(@Body RequestBody body, @Header("CX-Signature") String signature);
}
