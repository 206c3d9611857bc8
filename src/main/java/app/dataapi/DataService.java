package app.dataapi;

import httpapi.GetRequest;
import httpapi.Url;

import retrofit2.Call;

public interface DataService {
    String BASE_URL = "http://data-api.example/";

    @GetRequest
    Call<String> fetchData(@Url String url);
}
