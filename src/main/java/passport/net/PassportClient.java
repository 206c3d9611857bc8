/*
 * Sends passport token checks to a remote service and reports each outcome through a
 * ResultCallback2. A shared instance comes from getInstance, and each of the two request methods
 * builds its own Retrofit client with fixed timeouts, creates a SecVerifyApi proxy and enqueues
 * the call asynchronously. Transport errors, non-2xx statuses, empty 2xx bodies and exceptions
 * thrown while building or enqueueing all reach callback.onFailure; only a 2xx response with a
 * body reaches callback.onResponse. The class keeps no per-request state, so the two methods can
 * be called in any order.
 */
package passport.net;

import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.network.ServerException;
import com.elnoren.study.account.PassportResult;

import app.net2.RetrofitProvider;

import account.secverify.SecVerifyApi;

import network.ResultCallback2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the two SecVerifyApi passport calls and delivers every outcome through one
 * ResultCallback2.
 */
public class PassportClient {
    /**
     * Assigned only inside getInstance's locked block; the class holds no other fields, so every
     * caller shares this one stateless object.
     */
    public static volatile PassportClient instance;

    /**
     * Double-checked locking; the volatile field makes sure no thread sees a half-built instance.
     */
    public static PassportClient getInstance() {
        if (instance == null) {
            synchronized (PassportClient.class) {
                if (instance == null) {
                    instance = new PassportClient();
                }
            }
        }
        return instance;
    }

    /**
     * Calls SecVerifyApi.login. Timeouts are 15 s to connect and 30 s to read and write. A null
     * callback is allowed and makes the call fire-and-forget.
     */
    public void verifyToken(String token, String opToken, String operator, String ip, ResultCallback2<PassportResult> callback) {
        try {
            // Everything from builder creation to enqueue sits inside the try, so a failure while
            // building the client or creating the call goes to onFailure on the calling thread
            // instead of escaping.
            RetrofitProvider
                    .createRetrofitBuilder()
                    .setConnectTimeoutMillis(15000L)
                    .setReadTimeoutMillis(30000L)
                    .setWriteTimeoutMillis(30000L)
                    .build("https://passport.example/")
                    .create(SecVerifyApi.class)
                    .login(token, opToken, operator, ip)
                    .enqueue(new Callback<PassportResult>() {
                        @Override
                        public void onFailure(Call<PassportResult> call, Throwable throwable) {
                            // Network and I/O failures are forwarded unchanged, so the caller sees
                            // Retrofit's original Throwable.
                            if (callback != null) {
                                callback.onFailure(throwable);
                            }
                        }

                        @Override
                        public void onResponse(Call<PassportResult> call, Response<PassportResult> response) {
                            // A 2xx response with an empty body is reported as
                            // ApiDataEmptyException, so onResponse only ever gets a non-null
                            // result.
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    if (callback != null) {
                                        callback.onResponse(response.body());
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFailure(new ApiDataEmptyException());
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    // A non-2xx status is wrapped with its code, for example a 401
                                    // reply becomes ServerException(401); the error body is not
                                    // read.
                                    callback.onFailure(new ServerException(response.code()));
                                }
                            }
                        }
                    });
        } catch (Throwable throwable) {
            // Only errors thrown before the request is enqueued land here, because later results
            // come back through the Callback methods above.
            throwable.printStackTrace();
            if (callback != null) {
                callback.onFailure(throwable);
            }
        }
    }

    /**
     * Same flow as verifyToken but calls SecVerifyApi.register, with the same timeouts and error
     * mapping.
     */
    public void verifyOpToken(String token, String opToken, String operator, String ip, ResultCallback2<PassportResult> callback) {
        try {
            RetrofitProvider
                    .createRetrofitBuilder()
                    .setConnectTimeoutMillis(15000L)
                    .setReadTimeoutMillis(30000L)
                    .setWriteTimeoutMillis(30000L)
                    .build("https://passport.example/")
                    .create(SecVerifyApi.class)
                    .register(token, opToken, operator, ip)
                    .enqueue(new Callback<PassportResult>() {
                        @Override
                        public void onFailure(Call<PassportResult> call, Throwable throwable) {
                            if (callback != null) {
                                callback.onFailure(throwable);
                            }
                        }

                        @Override
                        public void onResponse(Call<PassportResult> call, Response<PassportResult> response) {
                            // Same mapping as verifyToken: a 2xx with a body goes to onResponse, a
                            // 2xx with a null body to ApiDataEmptyException, and any other status
                            // to ServerException with its code.
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    if (callback != null) {
                                        callback.onResponse(response.body());
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFailure(new ApiDataEmptyException());
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure(new ServerException(response.code()));
                                }
                            }
                        }
                    });
        } catch (Throwable throwable) {
            // As in verifyToken, this catch only sees errors raised while setting up the register
            // call, never the server's reply.
            throwable.printStackTrace();
            if (callback != null) {
                callback.onFailure(throwable);
            }
        }
    }
}
