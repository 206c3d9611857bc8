/*
 * Retrofit interface for the screen-sharing endpoints, where each method is a GET request whose
 * response comes back as Resource2 wrapped in LiveData, so callers observe the result.
 */
package screencode;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.intelligentclassroom.bean.ConnectCodeInfo;
import com.elnoren.mobile.intelligentclassroom.bean.ConnectCodeValidateInfo;

import app.net2.Resource2;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ScreenApi {
    @GET("apis/toScreen/getNewConnectCode")
    LiveData<Resource2<ConnectCodeInfo>> getNewConnectCode();

    /**
     * The status is sent as a string query parameter named status.
     */
    @GET("apis/toScreen/toScreenSwitchStatus")
    LiveData<Resource2<String>> switchScreenStatus(@Query("status") String status);

    /**
     * Takes no parameters and returns the shared status as a plain string.
     */
    @GET("api/getScreenSharedStatus")
    LiveData<Resource2<String>> getScreenSharedStatus();

    /**
     * The connect code is sent as an integer query parameter named connectCode.
     */
    @GET("apis/toScreen/isCodeValid")
    LiveData<Resource2<ConnectCodeValidateInfo>> checkConnectCodeValid(@Query("connectCode") int connectCode);
}
