/*
 * Retrofit interface for an image conversion service: five POST endpoints, each sending a JSON
 * request body plus "time" and "enc" query parameters and returning a LiveData of
 * Resource2<TData>. Two endpoints convert images to PDF or Word, and three send results to local,
 * cloud or note storage. Returning LiveData rather than Call means the Retrofit instance needs a
 * matching call adapter.
 */
package api.pdfconvert;

import androidx.lifecycle.LiveData;

import com.gartetor.to.TData;

import app.net2.Resource2;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 说明:图片转文件 API 通用接口
 */
public interface PdfConvertApi {
    /**
     * Endpoint paths below have no leading slash, so they resolve under the pdf-convert/ segment
     * of this base, and the trailing slash keeps that segment in the resolved URL.
     */
    String baseUrl = "https://convert.example/pdf-convert/";
    @Headers("Content-type:application/json")
    @POST("api/IMG2PDF")
    LiveData<Resource2<TData>> convertToPdf(@Body RequestBody json, @Query("time") long time, @Query("enc") String enc); // 图片转PDF

    @Headers("Content-type:application/json")
    @POST("api/finished/convert/APP_SCAN_IMG2LOCAL")
    LiveData<Resource2<TData>> convertToLocal(@Body RequestBody json, @Query("time") long time, @Query("enc") String enc); // 保存到本地

    @Headers("Content-type:application/json")
    @POST("api/finished/convert/APP_SCAN_IMG2CLOUD")
    LiveData<Resource2<TData>> convertToCloud(@Body RequestBody json, @Query("time") long time, @Query("enc") String enc); // 保存到云盘

    @Headers("Content-type:application/json")
    @POST("api/finished/convert/APP_SCAN_IMG2NOTE")
    LiveData<Resource2<TData>> convertToNote(@Body RequestBody json, @Query("time") long time, @Query("enc") String enc); // 保存到笔记

    @Headers("Content-type:application/json")
    @POST("api/IMG2WORD")
    LiveData<Resource2<TData>> convertToWord(@Body RequestBody json, @Query("time") long time, @Query("enc") String enc); // 转换成word
}
