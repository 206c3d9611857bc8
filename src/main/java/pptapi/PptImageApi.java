package pptapi;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/** Fetches one slide image of a PPT page by its full url (PptPageCache writes it to the cache). */
public interface PptImageApi {
    @Streaming
    @GET
    Call<ResponseBody> download(@Url String url);
}
