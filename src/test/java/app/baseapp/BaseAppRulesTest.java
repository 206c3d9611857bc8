/*
 * Pins down helper rules from the base-app utility classes: blank and empty string checks, tap
 * throttling against the system clock, and mapping exceptions to user text. It also covers lenient
 * Gson parsing, SharedPreferences keyed by file name, MIME lookup and per-host cookie storage.
 * Each test stands alone and uses only the Robolectric application context or clock.
 */
package app.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import app.config3.AppSecretConfig;
import app.error.ErrorMessages;
import app.file.MediaTypes;
import app.json.JsonUtils;
import app.net2.CookieHandlerImpl;
import app.util4.CommonUtils2;
import app.util4.SpUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Proxy;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the base-app classes hold that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class BaseAppRulesTest {

    /**
     * Target type for the lenient JSON test; its primitive fields force the parser to coerce
     * string, empty and fractional values.
     */
    public static class Item {
        int count;
        long size;
        boolean done;
        String name;
    }

    @Test
    public void blankAndEmptyChecks() {
        // Whitespace only and null both count as blank.
        assertTrue(CommonUtils2.isBlank(" \t\n"));
        assertTrue(CommonUtils2.isBlank(null));
        assertFalse(CommonUtils2.isBlank(" a "));
        // isEmpty on a single space is false, so unlike isBlank it does not trim.
        assertFalse(CommonUtils2.isEmpty(" "));
        // anyCollectionEmpty is true as soon as one argument is empty; here the second list is.
        assertTrue(CommonUtils2.anyCollectionEmpty(Arrays.asList(1), Collections.emptyList()));
        assertFalse(CommonUtils2.anyCollectionEmpty(Arrays.asList(1), Arrays.asList(2)));
        assertTrue(CommonUtils2.anyBlank("a", " "));
        assertTrue(CommonUtils2.allNotBlank("a", "b"));
        assertTrue(CommonUtils2.isValidUrl("https://study-api.learnhub.example/x?y=1"));
        assertFalse(CommonUtils2.isValidUrl("not a url"));
    }

    @Test
    public void secondTapWithinIntervalIsThrottled() {
        // The clock moves 10 s ahead so that the first call falls outside the 1000 ms window of
        // any earlier tap.
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 10_000);
        assertFalse(CommonUtils2.isClickThrottledFor(1000));
        // A second call at the same instant falls inside the window and is throttled.
        assertTrue(CommonUtils2.isClickThrottledFor(1000));
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 1500);
        // After 1500 ms more the 1000 ms window has passed, so the tap is allowed again.
        assertFalse(CommonUtils2.isClickThrottledFor(1000));
    }

    @Test
    public void failuresBecomeUserText() {
        // Network and parse exceptions map to fixed constants according to their type.
        assertEquals(ErrorMessages.NO_NETWORK, ErrorMessages.getMessage(new UnknownHostException("h")));
        assertEquals(ErrorMessages.TIMEOUT, ErrorMessages.getMessage(new SocketTimeoutException()));
        assertEquals(ErrorMessages.BAD_DATA, ErrorMessages.getMessage(new JSONException("x")));
        // Any other exception keeps its own message as the text shown to the user.
        assertEquals("服务器繁忙", ErrorMessages.getMessage(new IllegalStateException("服务器繁忙")));
        // A null failure yields the UNKNOWN text rather than throwing.
        assertEquals(ErrorMessages.UNKNOWN, ErrorMessages.getMessage(null));
    }

    @Test
    public void lenientJsonParsing() {
        // Values arrive in the wrong JSON types: "12" is read as the int 12, and the empty string
        // as 0 for a long.
        Item item = JsonUtils.fromJson("{\"count\":\"12\",\"size\":\"\",\"done\":\"1\",\"name\":null}", Item.class);
        assertEquals(12, item.count);
        assertEquals(0L, item.size);
        // A fractional 2.9 is cut to 2 for an int field, not rounded up to 3.
        List<Item> list = JsonUtils.fromJsonType("[{\"count\":2.9}]", new TypeToken<List<Item>>() {
        }.getType());
        assertEquals(2, list.get(0).count);
        // The round trip goes through toJson, and Gson reads numbers into a raw Map as doubles,
        // hence 12.0.
        Map<?, ?> back = JsonUtils.fromJson(JsonUtils.toJson(item), Map.class);
        assertEquals(12.0, ((Number) back.get("count")).doubleValue(), 0);
    }

    @Test
    public void preferencesByFileName() {
        Context context = RuntimeEnvironment.getApplication();
        SpUtils.putInt(context, "course", "v", 3);
        assertEquals(3, SpUtils.getInt(context, "course", "v", 0));
        // After remove the key is gone, and the given default of 7 comes back.
        SpUtils.remove(context, "course", "v");
        assertEquals(7, SpUtils.getInt(context, "course", "v", 7));
        // A blank file name keeps nothing readable: the later get returns its default of 5.
        SpUtils.putInt(context, " ", "v", 3);
        assertEquals(5, SpUtils.getInt(context, " ", "v", 5));
    }

    @Test
    public void mimeTypesFromNamesAndExtensions() {
        // Lookup ignores case and accepts either a full file name or a bare extension.
        assertEquals("application/pdf", MediaTypes.getMimeType("Lecture.PDF"));
        assertEquals("image/png", MediaTypes.getMimeType("png"));
        // A name that ends in a dot has an empty extension and maps to null.
        assertNull(MediaTypes.getMimeType("file."));
        // getMediaType falls back to application/octet-stream when no type is known.
        assertEquals("application/octet-stream", MediaTypes.getMediaType("nope-ext").toString());
    }

    @Test
    public void cookiesSavedForAUrlComeBackForIt() {
        HttpUrl url = HttpUrl.get("https://passport2-api.learnhub.example/login");
        CookieHandlerImpl handler = new CookieHandlerImpl();
        // Both cookies are parsed against the same URL with no Domain attribute, so each is tied
        // to that URL's host.
        handler.saveCookies(url, Arrays.asList(
                Cookie.parse(url, "UID=42; Path=/"), Cookie.parse(url, "token=abc; Path=/")));
        List<Cookie> back = handler.loadCookies(url);
        assertEquals(2, back.size());
        // The order of the loaded cookies is not asserted, so the UID value is picked out by name.
        assertEquals("42", back.get(0).name().equals("UID") ? back.get(0).value() : back.get(1).value());
        // A different host gets no cookies back.
        assertTrue(handler.loadCookies(HttpUrl.get("https://other.example/")).isEmpty());
    }
}
