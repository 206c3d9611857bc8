/*
 * Declares one Retrofit GET call that returns the user's valid token as a UserToken.
 */
package app.dalnetia;

import retrofit2.http.GET;

import com.elnoren.mobile.dalnetia.bean.UserToken;

import retrofit2.Call;

public interface DalneTiaApi2 {
    public final static String BASE_URL = "https://pan.example/";

    @GET("api/token/uservalid")
    Call<UserToken> getUserValidToken();
}
