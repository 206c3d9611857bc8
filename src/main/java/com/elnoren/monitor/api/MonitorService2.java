package com.elnoren.monitor.api;

import com.elnoren.library.data.DataModel;
import com.elnoren.xingyun.apm.bean.ApmCheckResponse;

import ey.d_2;
import ey.e_2;
import ey.o_2;
import ey.t_2;

import java.util.Map;

import retrofit2.Call;

public interface MonitorService2 {

    /**
     * The trailing slash matters: the relative paths below are appended after it.
     */
    String BASE_URL = "https://telemetry.example/";

    /**
     * All three endpoints take a parameter map and a separate version string under the name
     * "version".
     */
    @e_2
    @o_2("app/collect/mobileInfo")
    Call<DataModel<String>> fetchMobileInfo(@d_2 Map<String, String> params, @t_2("version") String version);

    @e_2
    @o_2("app/collect")
    Call<Map<String, String>> collectUserEvents(@d_2 Map<String, String> params, @t_2("version") String version);

    @e_2
    @o_2("app/transfer/config")
    Call<ApmCheckResponse> fetchTransferConfig(@d_2 Map<String, String> params, @t_2("version") String version);

}
