/*
 * Wraps three screencast API calls: updating the screen status, fetching a new connect code and
 * validating a code. Each call builds a fresh Retrofit service and returns a LiveData of
 * Resource2. The two calls with typed results install a ResponseConverter that reads the body as a
 * string and parses it with JsonUtils into the target bean. updateStatus uses the builder's own
 * converter. Access goes through a lazily created singleton.
 */
package app.connectcode;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.intelligentclassroomfeitu.bean.ConnectCodeInfo;
import com.elnoren.mobile.intelligentclassroomfeitu.bean.ConnectCodeValidateInfo;

import app.json.JsonUtils;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.ResponseConverter;
import screencast.ScreencastApi;

import java.io.IOException;

import okhttp3.ResponseBody;

public final class ConnectCodeRepository {
    public static volatile ConnectCodeRepository instance;

    /**
     * Uses double-checked locking: the volatile field lets the first, unlocked check see a fully
     * built instance, and the second check inside the lock stops two threads from each creating
     * one.
     */
    public static ConnectCodeRepository getInstance() {
        if (instance == null) {
            synchronized (ConnectCodeRepository.class) {
                if (instance == null) {
                    instance = new ConnectCodeRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<Resource2<String>> updateStatus(String status) {
        return RetrofitProvider.createRetrofitBuilder()
                .build("https://x.elnoren.com/")
                .create(ScreencastApi.class)
                .switchToScreenStatus(status);
    }

    public LiveData<Resource2<ConnectCodeInfo>> fetchConnectCode() {
        return RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<ConnectCodeInfo>() {
                    @Override
                    public ConnectCodeInfo convert(ResponseBody responseBody) throws IOException {
                        // responseBody.string() reads the whole body and consumes it, so the body
                        // can be read only once per response.
                        return JsonUtils.fromJson(responseBody.string(), ConnectCodeInfo.class);
                    }
                })
                .build("https://x.elnoren.com/")
                .create(ScreencastApi.class)
                .getNewConnectCode();
    }

    public LiveData<Resource2<ConnectCodeValidateInfo>> validateConnectCode(int connectCode){
        return RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<ConnectCodeValidateInfo>() {
                    @Override
                    public ConnectCodeValidateInfo convert(ResponseBody responseBody) throws IOException {
                        return JsonUtils.fromJson(responseBody.string(), ConnectCodeValidateInfo.class);
                    }
                })
                .build("https://x.elnoren.com/")
                .create(ScreencastApi.class)
                .checkCodeValid(connectCode);
    }
}
