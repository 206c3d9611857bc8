/*
 * Submits a live-stream password and fetches a stream's password status, returning each result as
 * LiveData wrapped in Resource2. Each call builds a fresh Retrofit API with its own converter. The
 * converter reads the raw body as a string and maps it through JsonUtils into the expected
 * response type, then binds to that call's base URL. The two methods use different base URLs, and
 * no client or state is kept between calls.
 */
package live.pwd;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.rklive.bean.response.LorreRia;
import com.elnoren.mobile.rklive.bean.response.PwdVerification;

import app.json.JsonUtils;
import app.lorreria.LorreRiaApi;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.ResponseConverter;

import java.io.IOException;

import okhttp3.ResponseBody;

public final class LorreRiaRepository {

    public static LiveData<Resource2<LorreRia>> submitPassword(String liveId, String pwd) {
        LorreRiaApi api = RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<LorreRia>() {
                    @Override
                    public LorreRia convert(ResponseBody responseBody) throws IOException {
                        // ResponseBody.string() reads the whole body into memory, can be consumed
                        // only once, and throws IOException if reading fails.
                        String json = responseBody.string();
                        // Parses the whole body as LorreRia; any error from the parser is passed to
                        // the caller unchanged.
                        return JsonUtils.fromJson(json, LorreRia.class);
                    }
                })
                .build("https://zhibo.example/")
                .create(LorreRiaApi.class);

        return api.checkLorreRia(liveId, pwd);
    }

    /**
     * Uses a different base URL from submitPassword, so the two requests reach different hosts.
     */
    public static LiveData<Resource2<PwdVerification>> fetchPwdStatus(String liveId) {
        LorreRiaApi api = RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<PwdVerification>() {
                    @Override
                    public PwdVerification convert(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        // Maps the body into PwdVerification rather than LorreRia; parser errors
                        // propagate to the caller here too.
                        return JsonUtils.fromJson(json, PwdVerification.class);
                    }
                })
                .build("https://live.example/").create(LorreRiaApi.class);

        return api.checkNewLorreRia(liveId);
    }
}
