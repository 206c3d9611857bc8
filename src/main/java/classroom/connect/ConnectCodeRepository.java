/*
 * Single shared access point for the screen connection calls: updating the connection status,
 * requesting a new connect code and validating a code. Each call builds a new Retrofit client for
 * the same base URL and returns the LiveData that the ScreenApi method gives, so results arrive by
 * observing it, not as return values.
 */
package classroom.connect;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.intelligentclassroom.bean.ConnectCodeInfo;
import com.elnoren.mobile.intelligentclassroom.bean.ConnectCodeValidateInfo;

import app.json.JsonUtils;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import network.ResponseConverter;

import screencode.ScreenApi;

import okhttp3.ResponseBody;

import java.io.IOException;

/**
 * 连接码及状态仓库类
 */
public final class ConnectCodeRepository {

    /**
     * volatile lets the double-checked getInstance publish a fully built instance to other
     * threads.
     */
    public static volatile ConnectCodeRepository INSTANCE;

    public static ConnectCodeRepository getInstance() {
        if (INSTANCE == null) {
            // The lock is taken only while INSTANCE is still null, and the second check stops two
            // racing threads from each creating an instance.
            synchronized (ConnectCodeRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ConnectCodeRepository();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 更新连接状态
     */
    public LiveData<Resource2<String>> updateConnectStatus(String status) {
        String baseUrl = "https://screen.example/";
        // No JSON converter is set for this call, unlike the other two.
        ScreenApi screenApi = RetrofitProvider.createRetrofitBuilder()
                .build(baseUrl)
                .create(ScreenApi.class);
        return screenApi.switchScreenStatus(status);
    }

    /**
     * 请求新的连接码
     */
    public LiveData<Resource2<ConnectCodeInfo>> getConnectCode() {
        String baseUrl = "https://screen.example/";
        ScreenApi screenApi = RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<ConnectCodeInfo>() {
                    @Override
                    public ConnectCodeInfo convert(ResponseBody responseBody) throws IOException {
                        // Reads the whole body as a string and maps it to ConnectCodeInfo with
                        // JsonUtils; an IOException from reading propagates out of convert.
                        return JsonUtils.fromJson(responseBody.string(), ConnectCodeInfo.class);
                    }
                })
                .build(baseUrl)
                .create(ScreenApi.class);
        return screenApi.getNewConnectCode();
    }

    /**
     * 校验连接码是否有效
     */
    public LiveData<Resource2<ConnectCodeValidateInfo>> validateConnectCode(int code) {
        String baseUrl = "https://screen.example/";
        ScreenApi screenApi = RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<ConnectCodeValidateInfo>() {
                    @Override
                    public ConnectCodeValidateInfo convert(ResponseBody responseBody) throws IOException {
                        // Same conversion as for the connect code, but mapped to
                        // ConnectCodeValidateInfo.
                        return JsonUtils.fromJson(responseBody.string(), ConnectCodeValidateInfo.class);
                    }
                })
                .build(baseUrl)
                .create(ScreenApi.class);
        return screenApi.checkConnectCodeValid(code);
    }

}
