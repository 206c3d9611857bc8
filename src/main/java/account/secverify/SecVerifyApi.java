/*
 * Retrofit interface for two form-encoded POST endpoints, login and register, that both send the
 * same four fields: token, opToken, operator and clientIp. Each method returns an unexecuted Call
 * of PassportResult, so the caller decides whether to run it synchronously or asynchronously.
 */
package account.secverify;

import com.elnoren.study.account.PassportResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SecVerifyApi {
    // 登录
    @POST("secVerifyLogin/login")
    @FormUrlEncoded
    Call<PassportResult> login(@Field("token") String token,
                                      @Field("opToken") String opToken,
                                      @Field("operator") String operator,
                                      @Field("clientIp") String clientIp);

    // 注册
    @POST("secVerifyLogin/register")
    @FormUrlEncoded
    Call<PassportResult> register(@Field("token") String token,
                                         @Field("opToken") String opToken,
                                         @Field("operator") String operator,
                                         @Field("clientIp") String clientIp);
}
