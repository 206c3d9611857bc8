/*
 * Retrofit declarations for the screen-casting endpoints: getting a new connect code, switching
 * the casting status, reading the shared status and validating a code. Each returns
 * LiveData<Resource2<...>>, and the paths resolve against the base URL the caller chooses.
 */
package screencast;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.intelligentclassroomfeitu.bean.ConnectCodeInfo;
import com.elnoren.mobile.intelligentclassroomfeitu.bean.ConnectCodeValidateInfo;

import app.net2.Resource2;

import retrofit2.http.Query;
import retrofit2.http.GET;

public interface ScreencastApi {
    @GET("apis/toScreen/getNewConnectCode")
    LiveData<Resource2<ConnectCodeInfo>> getNewConnectCode();

    @GET("apis/toScreen/toScreenSwitchStatus")
    LiveData<Resource2<String>> switchToScreenStatus(@Query("status") String status);

    @GET("api/getScreenSharedStatus")
    LiveData<Resource2<String>> getScreenSharedStatus();

    @GET("apis/toScreen/isCodeValid")
    LiveData<Resource2<ConnectCodeValidateInfo>> checkCodeValid(@Query("connectCode") int connectCode);
}
