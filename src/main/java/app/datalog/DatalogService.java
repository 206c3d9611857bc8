/*
 * Retrofit interface for datalog GETs. Callers fill the string and integer slots of
 * datalogUrlFormat and pass the whole URL to fetchDatalog.
 */
package app.datalog;

import com.gartetor.loader.Result;

import retrofit2.http.GET;
import retrofit2.http.Url;

import retrofit2.Call;

public interface DatalogService {
    String baseUrl = "https://data.stats.example/";

    String datalogUrlFormat = "https://data.stats.example/analysis/datalog?u=%s&s=%s&c=%s&o=%s&st=%d&m=0&d=%d&enc=%s";

    @GET
    Call<Result> fetchDatalog(@Url String url);
}
