/*
 * Declares Retrofit endpoints for the passport API: a raw GET of any absolute URL, a face-id
 * lookup by enc, and a face-id change by object id.
 */
package app.passport;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.gartetor.to.TData;
import com.elnoren.mobile.exam.bean.FaceData;
import com.gartetor.loader.Result;

import retrofit2.http.Query;
import retrofit2.http.GET;
import retrofit2.http.Url;

import okhttp3.ResponseBody;

import retrofit2.Call;

public interface PassportApi {

    String BASE_URL = "https://passport2-api.example/";

    @GET
    Call<ResponseBody> fetchUrl(@Url String url);

    @GET(value = "api/getUserFaceid")
    LiveData<Resource2<TData<FaceData>>> getUserFaceId(
            @Query(value = "enc") String enc
    );

    @GET(value = "api/changefaceid")
    LiveData<Resource2<Result>> changeFaceId(
            @Query("objectid") String objectid);

}
