/*
 * Declares three form-encoded POST endpoints for Retrofit, each sending a field map plus a version
 * query parameter.
 */
package com.elnoren.monitor.api;

import com.gartetor.to.TData;
import com.elnoren.xingyun.apm.bean.ApmCheckResponse;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.Map;

import retrofit2.Call;

public interface MonitorService2 {

    /**
     * The paths below have no leading slash, so Retrofit resolves them under this base, which must
     * end in a slash.
     */
    String BASE_URL = "https://telemetry.example/";

    @FormUrlEncoded
    @POST("app/collect/mobileInfo")
    Call<TData<String>> fetchMobileInfo(@FieldMap Map<String, String> params, @Query("version") String version);

    /**
     * Returns the raw reply map; MonitorApi checks its "type" key itself.
     */
    @FormUrlEncoded
    @POST("app/collect")
    Call<Map<String, String>> collectUserEvents(@FieldMap Map<String, String> params, @Query("version") String version);

    @FormUrlEncoded
    @POST("app/transfer/config")
    Call<ApmCheckResponse> fetchTransferConfig(@FieldMap Map<String, String> params, @Query("version") String version);

}
