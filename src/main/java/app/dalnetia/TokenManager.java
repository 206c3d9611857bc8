/*
 * Shared singleton that gets the user token over Retrofit and caches it per mirror and fid.
 * Callers set domain, fid and mirror, then call fetchToken, which reads those fields. A token
 * request against domain is made only when the cache has no entry. A login listener registered in
 * the constructor refreshes the token on login success and empties the cache on skip.
 */
package app.dalnetia;

import android.text.TextUtils;

import app.json.JsonUtils;

import com.elnoren.mobile.dalnetia.bean.UserToken;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginCallback;

import app.net2.RetrofitProvider;

import app.util4.CommonUtils2;

import java.io.IOException;
import java.util.HashMap;

import network.ResponseConverter;

import okhttp3.ResponseBody;

public class TokenManager {
    /**
     * Base URL for the token request. It starts as the default host and is replaced through
     * setDomain.
     */
    public String domain;
    /**
     * Together with mirror, this forms the cache key "mirror_fid". For example, mirror 1 and fid
     * "42" give "1_42".
     */
    public String fid;
    public int mirror;
    /**
     * The cache is static and shared by every instance, and its access is synchronized on the map.
     */
    public static HashMap<String, String> tokenCache = new HashMap<>();

    public static TokenManager instance;
    public TokenManager() {
        domain = "https://pan.example/";
        fid = "";
        mirror = 0;

        // The listener holds this instance, so login events reach the singleton for the rest of
        // its life.
        AccountManager.getInstance().addAccountListener(null, new LoginCallback() {
            @Override
            public void onSuccess() {
                // Runs fetchToken, including its blocking network call, on whatever thread
                // delivers the login callback.
                fid = AccountManager.getInstance().getAccount().getFid();
                fetchToken();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onSkip() {
                synchronized (tokenCache) {
                    // Removes the tokens of every fid and mirror, not only the current one.
                    tokenCache.clear();
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    public static TokenManager getInstance() {
        // Double-checked creation, so only the first caller builds the instance and registers the
        // login listener.
        if (instance == null) {
            synchronized (TokenManager.class) {
                if (instance == null) {
                    instance = new TokenManager();
                }
            }
        }
        return instance;
    }

    public String getDomain() {
        return domain;
    }

    public String getFid() {
        return fid;
    }

    public int getMirror() {
        return mirror;
    }

    /**
     * Reads the cache only. It returns "" for a blank fid, or null when no token is stored under
     * the key.
     */
    public String getCachedToken(String fid, int mirror) {
        String token = "";
        if (CommonUtils2.isNotBlank(fid)) {
            synchronized (tokenCache) {
                token = tokenCache.get(mirror + "_" + fid);
            }
        }
        return token;
    }

    /**
     * Blocks the calling thread through Retrofit's execute when the cache misses. It returns the
     * cached token, null when the request failed or gave no body, or "" when no fid can be found.
     */
    public String fetchToken() {
        if (CommonUtils2.isBlank(fid)) {
            // A blank fid falls back to the logged-in account's fid before the cache key is built.
            fid = AccountManager.getInstance().getAccount().getFid();
        }
        String token = "";
        if (CommonUtils2.isNotBlank(fid)) {
            synchronized (tokenCache) {
                token = tokenCache.get(mirror + "_" + fid);
            }
        }
        if (TextUtils.isEmpty(token)) {
            try {
                UserToken userToken = RetrofitProvider.createRetrofitBuilder()
                        .setJsonConverter(new ResponseConverter<UserToken>() {
                            @Override
                            public UserToken convert(ResponseBody value) throws IOException {
                                // Parse errors yield null, so a bad response stores nothing and
                                // the final lookup returns null.
                                UserToken userToken = null;
                                try {
                                    String json = value.string();
                                    userToken = JsonUtils.fromJson(json, UserToken.class);
                                } catch (Exception e) {
                                    userToken = null;
                                    e.printStackTrace();
                                }
                                return userToken;
                            }
                        })
                        .build(getDomain())
                        .create(DalneTiaApi2.class)
                        .getUserValidToken().execute()
                        .body();
                // The token is stored under the key built from the mirror and fid read at this
                // point.
                if (CommonUtils2.isNotBlank(fid) && userToken != null) {
                    synchronized (tokenCache) {
                        tokenCache.put(mirror + "_" + fid, userToken.get_token());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        synchronized (tokenCache) {
            return CommonUtils2.isNotBlank(fid) ? tokenCache.get(mirror + "_" + fid) : "";
        }
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setMirror(int mirror) {
        this.mirror = mirror;
    }
}
