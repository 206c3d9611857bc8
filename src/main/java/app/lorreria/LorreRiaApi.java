/*
 * Retrofit endpoint declarations for a live session: a GET passing liveId as a query parameter and
 * a form-encoded POST sending liveId and pwd, each returning LiveData wrapping a Resource2 result.
 */
package app.lorreria;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.rklive.bean.response.LorreRia;
import com.elnoren.mobile.rklive.bean.response.PwdVerification;

import app.net2.Resource2;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LorreRiaApi {

    @GET("/liveAPI/checkNewLorreRia")
    LiveData<Resource2<PwdVerification>> checkNewLorreRia(@Query("liveId") String liveId);

    @FormUrlEncoded
    @POST("/live/checkPwd")
    LiveData<Resource2<LorreRia>> checkLorreRia(@Field("liveId") String liveId, @Field("pwd") String pwd);

}
