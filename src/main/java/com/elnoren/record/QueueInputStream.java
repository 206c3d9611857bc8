/*
 * An unbounded byte queue joins a producer thread that calls enqueue to a consumer that reads it
 * as an InputStream. Both sides lock on the queue list, and enqueue and close wake a waiting
 * reader. A read blocks until it has filled the requested length or the stream is closed.
 */
package com.elnoren.record;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public class QueueInputStream extends InputStream {
    private LinkedList<Byte> queue;
    private boolean closed;

    public QueueInputStream() {
        this.queue = new LinkedList<>();
    }

    public void enqueue(byte[] data){
        synchronized (queue){
            // Null or empty input is ignored and does not wake the reader.
            if (data == null || data.length <= 0)  return;
            for (int i = 0; i < data.length; i++) {
                this.queue.add(data[i]);
            }
            queue.notify();
        }
    }

    @Override
    public void close() throws IOException {
        super.close();
        this.closed = true;
        synchronized (queue){
            queue.notify();
        }
    }

    /**
     * 能够返回的数据队列的长度==0,说明是读取完毕了.
     */
    @Override
    public int read(@NonNull byte[] b, int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || len > b.length - off) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }
        synchronized (queue){
            if(this.queue.isEmpty()){
                // Only an empty, closed queue reports end of stream, so bytes still queued at
                // close are drained by later reads first.
                if (this.closed) return -1;
            }
            for (int i = 0; i < len; i++) {
                if(this.queue.isEmpty()){
                    if (this.closed) return i;
                    try {
                        // The reader waits in slices of at most 3 seconds and then rechecks, and
                        // the decrement makes the loop retry the same slot; for example, a len of
                        // 4 with 2 queued bytes followed by close returns 2.
                        queue.wait(3000);
                        i--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else{
                    b[off + i] = this.queue.remove().byteValue();
                }
            }
            return len;
        }
    }

    @Override
    public int read() throws IOException {
        return 0;
    }
}
