package app.dalnetia;

import app.annotation.GetRequest;

import com.elnoren.mobile.dalnetia.bean.UserToken;

import retrofit2.Call;

public interface DalneTiaApi2 {
    /**
     * Base URL for the Retrofit interface; it must end with a slash so relative paths resolve
     * under it.
     */
    public final static String BASE_URL = "https://pan.example/";

    @GetRequest("api/token/uservalid")
    Call<UserToken> getUserValidToken();
}
