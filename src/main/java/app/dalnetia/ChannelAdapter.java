package app.dalnetia;

import com.gartetor.loader.Result;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/** Fetches a whole url (a mirror's validation address) with the client and converter it is built with. */
public interface ChannelAdapter {

    @GET
    Call<Result> requestUrl(@Url String url);
}
