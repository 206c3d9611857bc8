package screencast;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.intelligentclassroomfeitu.bean.ConnectCodeInfo;
import com.elnoren.mobile.intelligentclassroomfeitu.bean.ConnectCodeValidateInfo;

import app.net2.Resource2;

import http.ApiParam;
import http.GetRequest;

public interface ScreencastApi {
    @GetRequest("apis/toScreen/getNewConnectCode")
    LiveData<Resource2<ConnectCodeInfo>> getNewConnectCode();

    @GetRequest("apis/toScreen/toScreenSwitchStatus")
    LiveData<Resource2<String>> switchToScreenStatus(@ApiParam("status") String status);

    @GetRequest("api/getScreenSharedStatus")
    LiveData<Resource2<String>> getScreenSharedStatus();

    @GetRequest("apis/toScreen/isCodeValid")
    LiveData<Resource2<ConnectCodeValidateInfo>> checkCodeValid(@ApiParam("connectCode") int connectCode);
}
