package screencode;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.intelligentclassroom.bean.ConnectCodeInfo;
import com.elnoren.mobile.intelligentclassroom.bean.ConnectCodeValidateInfo;

import app.net2.Resource2;

import ey.f_2;
import ey.t_2;

/**
 * The base paths are not all the same: one call uses api/ and the others use apis/.
 */
public interface ScreenApi {
    @f_2("apis/toScreen/getNewConnectCode")
    LiveData<Resource2<ConnectCodeInfo>> getNewConnectCode();

    @f_2("apis/toScreen/toScreenSwitchStatus")
    LiveData<Resource2<String>> switchScreenStatus(@t_2("status") String status);

    @f_2("api/getScreenSharedStatus")
    LiveData<Resource2<String>> getScreenSharedStatus();

    /**
     * connectCode is sent as an int, so any leading zeros are lost.
     */
    @f_2("apis/toScreen/isCodeValid")
    LiveData<Resource2<ConnectCodeValidateInfo>> checkConnectCodeValid(@t_2("connectCode") int connectCode);
}
