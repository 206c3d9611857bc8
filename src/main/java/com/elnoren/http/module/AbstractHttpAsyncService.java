/*
 * Runs HTTP requests for bound clients on one shared HttpClient. onBind hands out a binder whose
 * getProcessor returns the Processor made in onCreate. Processor either returns a Future from the
 * shared executor or starts a new thread running HttpRequestDD. HttpRequestDD executes the
 * request, reports the response or IOException to a callback, and then releases the connection.
 * Requests with a Book attachment may first add stored login credentials to the shared client.
 */
package com.elnoren.http.module;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.HttpRequestExecutor;
import com.elnoren.document.Book;
import com.elnoren.http.HttpModule;
import com.gartetor.util.HttpUtil2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentationHttpClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

import app.book.BookProviderUris;
import app.http4.HttpClientFactory;

public class AbstractHttpAsyncService extends Service {
    public static final String TAG = "AbstractHttpAsyncService";
    public IBinder binder = new ProcessorBinder();
    /**
     * Obtained from HttpClientFactory and cast to ExecutorService; it backs only the
     * Future-returning execute, not executeAsync.
     */
    public ExecutorService executor = (ExecutorService) HttpClientFactory.getExecutor();
    public Processor processor;
    public HttpClient httpClient = HttpClientFactory.createHttpClient();
    /**
     * Static, so every instance shares it; here it is only read for logging in onBind.
     */
    public static String action = "";

    public static String getTag() {
        return TAG;
    }

    @Override
    public IBinder onBind(Intent intent) {

        LogFacade.createWriter().verbose(TAG, "onBind return binder");
        LogFacade.createWriter().verbose(TAG, "onBind ACTION " + action);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogFacade.createWriter().verbose(TAG, "onCreate");
        processor = new Processor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogFacade.createWriter().verbose(TAG, "HttpAsyncService is destory.");
    }

    public class ProcessorBinder extends Binder {

        /**
         * processor is set in onCreate, which the system runs before onBind hands this binder out.
         */
        public HttpRequestExecutor getProcessor() {

            LogFacade.createWriter().verbose(TAG, "HttpAsyncClientBinder return process");
            return processor;
        }

    }

    public class Processor implements HttpRequestExecutor {

        @Override
        public void executeAsync(HttpUriRequest request, HttpContext context, Object attachment,
                                 ResponseCallback callback) {
            LogFacade.createWriter().verbose(TAG, "Processor----execute.execute(new HttpRequestDD)");
            // Each async call starts its own thread instead of using executor, so these requests
            // are not limited by the executor's pool.
            new Thread(new HttpRequestDD(request, context, attachment, callback)).start();
        }

        @Override
        public void enqueue(HttpUriRequest request, ResponseCallback callback) {
            // Both enqueue forms pass a null context, which makes the worker use the context-free
            // execute overload.
            executeAsync(request, null, null, callback);
        }

        @Override
        public void enqueueWithTag(HttpUriRequest request, Object attachment, ResponseCallback callback) {
            executeAsync(request, null, attachment, callback);
        }

        @Override
        public Future<HttpResponse> execute(HttpUriRequest request) {
            LogFacade.createWriter().verbose(TAG, "Processor execute");
            // Delegates with a null context, so the Callable takes the context-free branch.
            return execute(request, null);
        }

        @Override
        public boolean isReady() {
            LogFacade.createWriter().verbose(TAG, "Processor--isReady");
            // Ready means only that the shared client exists; the executor and the network are not
            // checked.
            return httpClient != null;
        }

        @Override
        public Future<HttpResponse> execute(final HttpUriRequest request, final HttpContext context) {
            LogFacade.createWriter().verbose(TAG, "Processor--execute.submit(new Callable<HttpResponse>)");
            // The Callable runs on the executor, and the Future yields the raw response; unlike
            // HttpRequestDD, nothing here consumes the entity or aborts the request.
            return executor.submit(new Callable<HttpResponse>() {
                @Override
                public HttpResponse call() throws Exception {
                    if (context == null) {
                        // httpClient is declared as HttpClient, so the instanceof test passes
                        // whenever it is non-null, and the call goes through the instrumented
                        // execute wrapper with the same client and request.
                        return (httpClient instanceof HttpClient) ? NBSInstrumentationHttpClient.execute(httpClient, request):httpClient.execute(request);
                    }
                    return (httpClient instanceof HttpClient) ? NBSInstrumentationHttpClient.execute(httpClient, request, context):httpClient.execute(request, context);
                }
            });
        }

    }

    @NBSInstrumented
    public class HttpRequestDD implements Runnable {

        /**
         * Set once by the constructor and read only by run on the worker thread.
         */
        HttpUriRequest request;
        Object attachment;
        HttpRequestExecutor.ResponseCallback callback;
        HttpContext context;

        public HttpRequestDD(HttpUriRequest request, HttpContext context, Object attachment,
                             HttpRequestExecutor.ResponseCallback callback) {

            LogFacade.createWriter().verbose(TAG, "Class HttpRequestDD ");
            this.request = request;
            this.attachment = attachment;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void run() {

            LogFacade.createWriter().verbose(TAG, "Class HttpRequestDD run");
            // response and exception stay null unless execute returns or throws IOException; the
            // callback receives whichever one is set.
            HttpResponse response = null;
            IOException exception = null;
            Book book;
            // Only a Book attachment selects the branch below; any other attachment, or none, is
            // still passed to the callback unchanged.
            if (attachment != null && (attachment instanceof Book)) {
                book = (Book) attachment;
            } else {
                book = null;
            }
            if (book != null) {  // 如果是opds图书的查询请求
                // Requires the shared client to be a DefaultHttpClient; any other client type
                // makes this cast throw ClassCastException.
                DefaultHttpClient httpClient0 = (DefaultHttpClient) httpClient;

                // Credentials are added only when both the stored name and the stored password are
                // non-null.
                if (BookProviderUris.loginName != null && BookProviderUris.loginPassword != null) {
                    // Credentials are set on the shared client for this request's host and port, so
                    // they stay in effect for later requests made through it to that server.
                    httpClient0.getCredentialsProvider().setCredentials(
                            new AuthScope(request.getURI().getHost(), request.getURI().getPort()),
                            new UsernamePasswordCredentials(BookProviderUris.loginName,
                                    BookProviderUris.loginPassword));
                }

                HttpParams params = new BasicHttpParams();
                params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                        HttpModule.OPDS_CONNECTION_TIMEOUT);
                params.setParameter(CoreConnectionPNames.SO_TIMEOUT,
                        HttpModule.OPDS_SO_TIMEOUT);
                HttpProtocolParams.setUserAgent(params, HttpUtil2.USER_AGENT);

                // Only IOException is caught, so the callback still runs with a null response and
                // that exception; any other exception from execute leaves run before both the
                // callback and the cleanup.
                try {
                    if (context == null) {
                        LogFacade.createWriter().verbose(TAG, "Class HttpRequestDD run context==null opds");
                        response = (httpClient instanceof HttpClient) ? NBSInstrumentationHttpClient.execute(httpClient, request):httpClient.execute(request);
                    } else {
                        LogFacade.createWriter().verbose(TAG, "Class HttpRequestDD run context!=null opds");
                        response = (httpClient instanceof HttpClient)? NBSInstrumentationHttpClient.execute(httpClient, request, context):httpClient.execute(request, context);
                    }
                } catch (IOException e) {
                    exception = e;
                    e.printStackTrace();
                }

                try {
                    // Exceptions from the callback are caught and printed so the finally block
                    // still releases the connection.
                    if (callback != null) {
                        LogFacade.createWriter().verbose(TAG,
                                "Class HttpRequestDD run callback!=null,  callback.callback()");
                        callback.onResult(request, response, attachment, exception);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Must release the connection.
                    if (!request.isAborted()) {
                        request.abort();
                        consumeContent(response);
                    }
                }

            } else {
                // Same execution, callback and cleanup as the Book branch, but without credentials
                // or the parameter set.
                try {
                    if (context == null) {
                        LogFacade.createWriter().verbose(TAG, "Class HttpRequestDD run context==null");
                        response = (httpClient instanceof HttpClient) ? NBSInstrumentationHttpClient.execute(httpClient, request):httpClient.execute(request);
                    } else {
                        LogFacade.createWriter().verbose(TAG, "Class HttpRequestDD run context!=null");
                        response = (httpClient instanceof HttpClient) ? NBSInstrumentationHttpClient.execute(httpClient, request, context):httpClient.execute(request, context);
                    }
                } catch (IOException e) {
                    exception = e;
                    e.printStackTrace();
                }

                try {
                    if (callback != null) {
                        LogFacade.createWriter().verbose(TAG,
                                "Class HttpRequestDD run callback!=null,  callback.callback()");
                        callback.onResult(request, response, attachment, exception);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Must release the connection.
                    if (!request.isAborted()) {
                        request.abort();
                        consumeContent(response);
                    }
                }
            }
        }

        /**
         * Drains and releases the entity only when both the response and its entity exist; an
         * IOException while doing so is printed and not rethrown.
         */
        private void consumeContent(HttpResponse response) {
            if (response != null) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }
}
