/*
 * Retrofit service whose single GET takes the full target URL at call time.
 */
package app.dataapi;

import retrofit2.http.GET;
import retrofit2.http.Url;

import retrofit2.Call;

public interface DataService {
    String BASE_URL = "http://data-api.example/";

    @GET
    Call<String> fetchData(@Url String url);
}
