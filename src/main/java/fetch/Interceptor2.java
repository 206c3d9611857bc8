/*
 * Two hooks of the download chain: fetch returns a long byte count, and connect must return a
 * non-null a_2 value.
 */
package fetch;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.core.download.f_2;

import java.io.IOException;

public interface Interceptor2 {
    interface FetchInterceptor {
        long fetch(f_2 chain) throws IOException;
    }

    interface ConnectInterceptor {
        @NonNull
        com.liulishuo.okdownload.core.connection.a.a_2 connect(f_2 chain) throws IOException;
    }
}
