/*
 * Adds the cloud disk token to outgoing requests, getting it from the shared TokenManager
 * singleton. When mirror is 1, a token cached for this fid is used. If none is cached, a cookie
 * check is sent to the passport host first, and a token is fetched only after that check passes.
 * Every other mirror value resets the singleton to mirror 0, the account fid and the default
 * domain, then fetches. Token lookup runs synchronously inside intercept, so each request can
 * block on extra network calls.
 */
package app.dalnetia;

import app.course.api.UrlBuilder;

import app.mirror.MirrorUtil;

import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;

import app.net2.RetrofitProvider;

import app.util4.CommonUtils2;

import java.io.IOException;

import network.ResponseConverter;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appends the cloud disk "_token" query parameter to every request.
 */
public class MirrorTokenInterceptor implements Interceptor {
    /**
     * Fid whose token is requested on the mirror path. The no-argument constructor takes it from
     * the logged-in account.
     */
    public String fid;
    /**
     * Only the value 1 selects the mirror path. With any other value, fid and mirrorConfig are
     * ignored.
     */
    public int mirror = 0;
    public String mirrorConfig;

    public MirrorTokenInterceptor() {
        this.fid = AccountManager.getInstance().getAccount().getFid();
    }

    public MirrorTokenInterceptor(String fid, int mirror) {
        this.fid = fid;
        this.mirror = mirror;
    }

    public MirrorTokenInterceptor(String fid, int mirror, String mirrorConfig) {
        this.fid = fid;
        this.mirror = mirror;
        this.mirrorConfig = mirrorConfig;
    }

    /**
     * Returns null when the cookie check fails, returns nothing usable, or throws an IOException.
     */
    public final String resolveToken() {
        // 镜像
        if (mirror == 1) {
            String token = TokenManager.getInstance().getCachedToken(fid, mirror);
            // A cached token skips both the cookie check and the token request.
            if (CommonUtils2.isBlank(token)) {
                // 验证cookie
                String url = UrlBuilder.getCookiesUrl(fid);

                try {
                    // A one-off Retrofit client is built just for this check. Its converter turns
                    // the raw body into a Result through parseValidationResult.
                    Result result = RetrofitProvider.createRetrofitBuilder()
                            .setJsonConverter(new ResponseConverter<Result>() {
                                @Override
                                public Result convert(ResponseBody value) throws IOException {
                                    String resultStr = value.string();

                                    return parseValidationResult(resultStr);
                                }
                            })
                            .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://passport.example/")
                            .create(ChannelAdapter.class)
                            .requestUrl(url)
                            .execute().body();

                    if (result != null && result.getStatus() == 1) {
                        // The setters and fetchToken run under the singleton's lock, because
                        // fetchToken reads the fields just set. Without the lock, another thread
                        // could change the mirror, fid or domain between the two steps.
                        synchronized (TokenManager.getInstance()) {
                            TokenManager.getInstance().setMirror(mirror);
                            TokenManager.getInstance().setFid(fid);
                            TokenManager.getInstance().setDomain(MirrorUtil
                                    .resolveYunPanBaseUrl(fid, mirror, mirrorConfig));
                            return TokenManager.getInstance().fetchToken();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            } else {
                return token;
            }
        } else {
            // The non-mirror path always overwrites the singleton's fields, so it also undoes an
            // earlier mirror setup.
            synchronized (TokenManager.getInstance()) {
                TokenManager.getInstance().setMirror(0);
                TokenManager.getInstance().setFid(AccountManager.getInstance().getAccount().getFid());
                TokenManager.getInstance().setDomain(MirrorUtil.getYunPanBaseUrl("", 0));
                return TokenManager.getInstance().fetchToken();
            }
        }
    }

    /**
     * Status 1 here means the server returned the string "0". For example, {"status":"0"} gives 1
     * and {"status":"2"} gives 0. Empty text, or text that is not JSON, keeps the default status
     * 0.
     */
    public Result parseValidationResult(String resultStr) {
        Result result = new Result();
        // 默认失败
        result.setStatus(0);
        result.setMessage("验证镜像cookie失败");

        if (StringUtils3.isEmpty(resultStr)) {
            return result;
        }

        try {
            JSONObject object = new JSONObject(resultStr);
            result.setStatus("0".equals(object.optString("status")) ? 1 : 0);
            result.setMessage("验证镜像cookie成功");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String token = resolveToken();
        // A null token stops the request with an IOException, so it is never sent without a token.
        if (token == null) {
            throw new IOException("获取token失败");
        }

        //开始拼接参数
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();
        HttpUrl.Builder httpUrlBuilder = originalRequest.url().newBuilder();
        // token
        httpUrlBuilder.addQueryParameter("_token", token);

        HttpUrl httpUrl = httpUrlBuilder.build();
        Request request = builder.url(httpUrl).build();
        return chain.proceed(request);
    }
}
