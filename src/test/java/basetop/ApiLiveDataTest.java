/*
 * Checks that a Retrofit interface built through HttpClientBuilder, with a converter supplied by
 * the caller, returns LiveData that first emits a loading Resource2 and then a final one. The
 * observe helper collects every emission and waits until the newest one is no longer loading. The
 * test then reads three results: a success with its code and parsed body, a body whose status flag
 * is false, and an HTTP 404 that arrives as an error carrying a ServerException with the same
 * code.
 */
package basetop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import androidx.lifecycle.LiveData;

import com.elnoren.library.network.ServerException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.net2.Resource2;
import network.HttpClientBuilder;
import network.ResponseConverter;
import retrofit2.http.GET;
import retrofit2.http.Query;
import study.FollowTest;

/** A request made as the repositories make theirs: the builder's client, a LiveData of the result, the body parsed by the caller's converter. */
@RunWith(RobolectricTestRunner.class)
public class ApiLiveDataTest {

    interface PassportApi {
        @GET("api/sendcaptcha")
        LiveData<Resource2<JsonObject>> sendCode(@Query("to") String phone);

        @GET("api/no-such-page")
        LiveData<Resource2<JsonObject>> missing();
    }

    private static List<Resource2<JsonObject>> observe(LiveData<Resource2<JsonObject>> data) throws InterruptedException {
        List<Resource2<JsonObject>> seen = new ArrayList<>();
        // observeForever registers without a lifecycle owner, so every emission, including the
        // first loading one, lands in the list.
        data.observeForever(seen::add);
        // Reads the newest emission on each check, so the list must hold at least one item before
        // this runs.
        FollowTest.await(() -> !seen.get(seen.size() - 1).isLoading());
        return seen;
    }

    @Test
    public void resultArrivesAfterLoadingAndAnHttpErrorKeepsItsCode() throws Exception {
        // The converter turns the raw body text into a JsonObject; the resulting api is reused for
        // all three calls below.
        PassportApi api = new HttpClientBuilder().setJsonConverter(new ResponseConverter<JsonObject>() {
            @Override
            public JsonObject convert(ResponseBody body) throws IOException {
                return JsonParser.parseString(body.string()).getAsJsonObject();
            }
        }).build("https://passport2-api.example/").create(PassportApi.class);

        List<Resource2<JsonObject>> sent = observe(api.sendCode("13800001111"));
        assertTrue(sent.get(0).isLoading());
        Resource2<JsonObject> result = sent.get(sent.size() - 1);
        assertTrue(result.isSuccess());
        assertEquals(200, result.code);
        assertTrue(result.data.get("status").getAsBoolean());

        // Index 1 is the first emission after loading. A refused request still arrives as data,
        // with status false in its body.
        Resource2<JsonObject> refused = observe(api.sendCode("no phone")).get(1);
        assertEquals(false, refused.data.get("status").getAsBoolean());

        Resource2<JsonObject> missing = observe(api.missing()).get(1);
        assertTrue(missing.isError());
        assertEquals(404, missing.code);
        // The throwable is cast to ServerException, so an HTTP error must arrive wrapped in that
        // type for this line to pass.
        assertEquals(404, ((ServerException) missing.throwable).getCode());
    }
}
