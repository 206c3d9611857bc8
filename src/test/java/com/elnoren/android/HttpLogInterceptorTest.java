/*
 * Checks the HTTP log interceptor's two builders without running a real call. buildHttpRequest
 * turns a POST with query and form parameters into a logged request, with its method, query map,
 * form map and content type. buildHttpResponse logs a JSON reply once the URL matches a
 * body-logging prefix in the shared debug config. The reply body must still be readable by the
 * caller afterwards.
 */
package com.elnoren.android;

import static org.junit.Assert.*;

import com.elnoren.android.http1.log.HttpLogInterceptor;
import com.elnoren.android.http1.log.HttpRequest;
import com.elnoren.android.http1.log.HttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.debug.HttpDebugConfig;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** What the HTTP log records of a call: query and form fields, and a copy of the reply body. */
@RunWith(RobolectricTestRunner.class)
public class HttpLogInterceptorTest {

    @Test
    public void theLogTakesQueryAndFormFieldsAndACopyOfTheBodyTheCallerStillReads() throws Exception {
        HttpLogInterceptor interceptor = new HttpLogInterceptor();
        Request request = new Request.Builder()
                .url("https://api.example/course/list?page=2&size=20")
                .post(new FormBody.Builder().add("uid", "42").add("name", "math").build())
                .build();

        // The interceptor is used straight through its builder, so no chain or network is
        // involved.
        HttpRequest logged = interceptor.buildHttpRequest(request);
        assertEquals("POST", logged.getMethod());
        assertEquals("2", logged.getQueries().get("page"));
        assertEquals("20", logged.getQueries().get("size"));
        assertEquals("42", logged.getForm().get("uid"));
        assertEquals("math", logged.getForm().get("name"));
        // startsWith lets a parameter after the media type, such as a charset, still pass.
        assertTrue(logged.getContentType().startsWith("application/x-www-form-urlencoded"));

        // Replies are logged with their body only for URLs under a registered prefix. The prefix
        // list lives on a singleton, and nothing here removes this entry afterwards.
        HttpDebugConfig.getInstance().bodyLogUrlPrefixes.add("https://api.example/course/");
        Response response = new Response.Builder()
                .request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create("{\"result\":1}", MediaType.get("application/json")))
                .build();
        HttpResponse reply = interceptor.buildHttpResponse(response);
        assertEquals(200, reply.getCode());
        // The log's text has to include the JSON body.
        assertTrue(reply.toString().contains("{\"result\":1}"));
        // An OkHttp response body can be read only once, so reading it here proves the log took a
        // copy instead of using up the stream.
        assertEquals("{\"result\":1}", response.body().string());
    }
}
