package network;

import ey.a;
import ey.d_2;
import ey.e_2;
import ey.f_2;
import ey.o_2;
import ey.y_2;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 提供的最简单网络请求类
 */
public interface ApiService {

    /**
     * 默认的BaseUrl
     */
    String BASE_URL = "https://app.example/";

    /**
     * Each method takes a full URL per call, so one service can reach any endpoint regardless of
     * the base URL.
     */
    @f_2
    Call<ResponseBody> get(@y_2 String url);

    @o_2
    Call<ResponseBody> postBody(@y_2 String url, @a RequestBody body);

    /**
     * Sends the map entries as form fields.
     */
    @e_2
    @o_2
    Call<ResponseBody> postForm(@y_2 String url, @d_2 Map<String, String> fields);
}
