/*
 * Builds Apache HttpClient instances with shared connection, cookie and timeout settings, and
 * lazily creates one shared thread pool. createHttpClient returns a new DefaultHttpClient with its
 * own params on each call. getExecutor uses double-checked locking on the volatile executor field,
 * so only one pool is built. createAsyncClientProvider returns a new HttpAsyncClientProvider,
 * which reports not ready until its service connects.
 */
package app.http4;

import com.elnoren.core.util.TaskScheduler;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import app.book.BookProviderUris;

public class HttpClientFactory {

    /**
     * Timeouts in milliseconds: 30 s for connecting and socket reads, plus 60 s and 90 s values.
     */
    public static final int CONNECT_TIMEOUT = 30000;
    public static final int SOCKET_TIMEOUT = 30000;
    public static final int LONG_TIMEOUT = 60000;
    public static final int LONGER_TIMEOUT = 90000;
    public static volatile ExecutorService executor;
    public static HttpClient createHttpClient() {

        // With 64 total connections and 32 per route, one host can take at most half the pool.
        HttpParams mHttpParams = new BasicHttpParams();
        //设置最大连接数
        ConnManagerParams.setMaxTotalConnections(mHttpParams, 64);
        //设置每个路由最大连接数
        ConnManagerParams.setMaxConnectionsPerRoute(mHttpParams, new ConnPerRouteBean(32));
        //设置cookie策略
        HttpClientParams.setCookiePolicy(mHttpParams, CookiePolicy.BROWSER_COMPATIBILITY);
        HttpProtocolParams.setVersion(mHttpParams, HttpVersion.HTTP_1_1);
        //设置User-Agent
        HttpProtocolParams.setUserAgent(mHttpParams, BookProviderUris.ssreaderVersion);
        //设置Socket缓存大小
        HttpConnectionParams.setSocketBufferSize(mHttpParams, 8192);
        //设置连接超时
        HttpConnectionParams.setConnectionTimeout(mHttpParams, CONNECT_TIMEOUT);
        //设置关闭socket时的linger时间
        HttpConnectionParams.setLinger(mHttpParams, 8);
        //设置socket超时
        HttpConnectionParams.setSoTimeout(mHttpParams, SOCKET_TIMEOUT);
        return new DefaultHttpClient(mHttpParams);
    }

    public static Executor getExecutor() {
        if (executor == null) {
            synchronized (HttpClientFactory.class) {
                if (executor == null) {
                    // With no core threads, a maximum of 256 and a SynchronousQueue, nothing is
                    // queued. Each task goes to an idle thread or a new one, and once 256 threads
                    // are busy further submissions are rejected with RejectedExecutionException.
                    // Idle threads end after 300,000 ms (5 min), so the pool can shrink to zero.
                    executor = new ThreadPoolExecutor(0, 256, 300000L, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory() {

                        @Override
                        public Thread newThread(Runnable r) {
                            // Each thread gets its own new ThreadGroup with this name.
                            Thread thread = new Thread(new ThreadGroup("ssreader-thread-pool"), r);
                            // A Runnable that is a TaskScheduler sets its own daemon flag and
                            // priority; any other gets a daemon thread at normal priority.
                            if (r instanceof TaskScheduler) {
                                thread.setDaemon(((TaskScheduler) r).isDaemon());
                                thread.setPriority(((TaskScheduler) r).getPriority());
                            } else {
                                thread.setDaemon(true);
                                thread.setPriority(Thread.NORM_PRIORITY);
                            }
                            return thread;
                        }
                    });
                }
            }
        }
        return executor;
    }

    /**
     * Each call returns a separate, unconnected provider instead of a shared one.
     */
    public static HttpAsyncClientProvider createAsyncClientProvider() {
        return new HttpAsyncClientProvider();
    }
}
