/*
 * Streams raw audio chunks through an in-memory pipe into an AMR encoder, which writes the output
 * file on a shared background executor. The constructor opens the file and the pipe, and
 * startWriting then launches the encoder task. writeChunk feeds bytes into the pipe and adds to
 * the running duration, and closeStream closes the pipe. fileLiveData receives the file once the
 * encoder call returns.
 */
package com.elnoren.record;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.android.log.LogFacade;
import com.elnoren.libspeechrecognizer.AmrConverter;
import com.elnoren.mobile.common.ThreadPools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public class AudioFileWriter {
    private static Executor executor = ThreadPools.getExecutor();
    private OutputStream outputStream;
    private File file;
    private QueueInputStream pipe;
    private MutableLiveData<File> fileLiveData = new MutableLiveData();
    private long durationMs = 0;

    public AudioFileWriter(String fileName) throws Exception {
        if (TextUtils.isEmpty(fileName)) throw new Exception("out file path is empty");
        this.file = new File(fileName);
        this.outputStream = new FileOutputStream(this.file);
        pipe = new QueueInputStream();
    }

    public LiveData<File> getFileLiveData() {
        return this.fileLiveData;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void writeChunk(byte[] data) {
        // Duration treats 16000 bytes as one second, so a 3200-byte chunk adds 200 ms; the integer
        // division runs per chunk, so a 100-byte chunk adds 6 ms rather than 6.25.
        this.durationMs += data.length * 1000 / 16000;
        this.pipe.enqueue(data);
    }

    public void closeStream() {
        try {
            this.pipe.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void startWriting() {
        boolean fAppend = false;
        // A non-empty file is reopened in append mode with a fresh pipe, so chunks must be written
        // after startWriting to reach the encoder.
        if (this.file.isFile() && this.file.length() > 0) {
            fAppend = true;
            try {
                this.outputStream = new FileOutputStream(this.file, true);
                this.pipe = new QueueInputStream();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        final boolean finalFAppend = fAppend;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LogFacade.createWriter().i("voice", "-writeFileStart--ris---");
                AmrConverter.encodeToAmr(pipe, outputStream, finalFAppend);
                // This runs only after encodeToAmr returns, and postValue hands the file to
                // observers on the main thread.
                fileLiveData.postValue(file);
            }
        });
    }
}
