/*
 * Fetch step that reads one buffer from the block's input stream per call, writes the bytes to the
 * output store under this block's index, and adds them to the chain's callback count. The buffer
 * size comes from task.z() and is fixed at construction.
 */
package fetch;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.core.download.f_2;
import com.liulishuo.okdownload.core.exception.InterruptException;
import com.liulishuo.okdownload.g_2;
import com.liulishuo.okdownload.i_2;

import java.io.IOException;
import java.io.InputStream;

public class StreamFetchInterceptor implements Interceptor2.FetchInterceptor {
    public final int blockIndex;
    public final InputStream inputStream;
    public final byte[] buffer;
    public final com.liulishuo.okdownload.core.file.d_2 outputStore;
    public final g_2 task;
    public final com.liulishuo.okdownload.core.dispatcher.a dispatcher;

    public StreamFetchInterceptor(int blockIndex, @NonNull InputStream inputStream,
                                  @NonNull com.liulishuo.okdownload.core.file.d_2 outputStore, g_2 task) {
        this.blockIndex = blockIndex;
        this.inputStream = inputStream;
        this.buffer = new byte[task.z()];
        this.outputStore = outputStore;
        this.task = task;
        this.dispatcher = i_2.l().b();
    }

    @Override
    public long fetch(f_2 chain) throws IOException {
        // Stops with the interrupt signal before reading anything when g() on the cache returns
        // true.
        if (chain.getCache().g()) {
            throw InterruptException.SIGNAL;
        }
        i_2.l().f().g(chain.getTask());
        int byteCount = inputStream.read(buffer);

        // -1 marks the end of the stream and is returned with nothing written.
        if (byteCount == -1) return byteCount;

        outputStore.y(blockIndex, buffer, byteCount);
        chain.increaseCallbackBytes(byteCount);

        if (dispatcher.e(task)) {
            chain.flushNoCallbackIncreaseBytes();
        }

        return byteCount;
    }
}
