/*
 * Default last step for both fetching and connecting in the download chain. fetch passes the
 * chain's result through and, on an IOException, hands the exception to the cache's a method
 * before rethrowing it.
 */
package fetch;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.core.download.f_2;
import com.liulishuo.okdownload.core.exception.InterruptException;
import com.liulishuo.okdownload.core.exception.RetryException;

import java.io.IOException;

public class DefaultInterceptor
        implements Interceptor2.ConnectInterceptor, Interceptor2.FetchInterceptor {

    @Override
    public long fetch(f_2 chain) throws IOException {
        try {
            return chain.processFetch();
        } catch (IOException e) {
            chain.getCache().a(e);
            throw e;
        }
    }

    @Override
    @NonNull
    public com.liulishuo.okdownload.core.connection.a.a_2 connect(f_2 chain) throws IOException {
        final com.liulishuo.okdownload.core.download.d_2 retryInfo = chain.getCache();
        // Repeats the connect while it fails with RetryException, resetting the connection before
        // each retry. Any other IOException is passed to the cache, followed by a call to c with
        // the block index on the output stream, and is then rethrown.
        while (true) {
            try {
                if (retryInfo.g()) throw InterruptException.SIGNAL;
                return chain.processConnect();
            } catch (IOException e) {
                if (e instanceof RetryException) {
                    chain.resetConnectForRetry();
                } else {
                    chain.getCache().a(e);
                    chain.getOutputStream().c(chain.getBlockIndex());
                    throw e;
                }
            }
        }

    }
}
