package progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Sends a request body as it is and reports each chunk written to its ProgressSource.
 */
public class ProgressRequestBody extends RequestBody {
    public final RequestBody delegate;
    public final ProgressSource source;

    public ProgressRequestBody(RequestBody delegate, ProgressSource source) {
        this.delegate = delegate;
        this.source = source;
        try {
            source.addLength(delegate.contentLength());
        } catch (IOException e) {
            // unknown length: this part only adds to the bytes written
        }
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            @Override
            public void write(Buffer buffer, long byteCount) throws IOException {
                super.write(buffer, byteCount);
                source.onWritten(byteCount);
            }
        });
        delegate.writeTo(counting);
        counting.flush();
    }
}
