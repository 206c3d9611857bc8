package com.elnoren.libspeechrecognizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SampleSkippingInputStream extends FileInputStream {
    public byte[] buffer;

    public SampleSkippingInputStream(File file) throws FileNotFoundException {
        super(file);
    }

    public SampleSkippingInputStream(String path) throws FileNotFoundException {
        super(path);
    }

    // Reads twice the requested bytes and keeps every other 2-byte sample.
    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        if (buffer == null || buffer.length < len * 2) {
            // Grown whenever a call needs more room than the current buffer holds.
            buffer = new byte[len * 2];
        }
        int read = super.read(buffer, 0, len * 2);
        if (read == -1) {
            return -1;
        }
        // The return counts half the bytes read: 640 bytes read gives 320 output bytes.
        int read1 = read / 2;
        int srcIndex = 0;
        for (int i = 0; i < read1 - 1; i += 2) {
            buf[off + i] = buffer[srcIndex];
            buf[off + i + 1] = buffer[srcIndex + 1];
            srcIndex = srcIndex + 4;
        }
        return read1;
    }
}
