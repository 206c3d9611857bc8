/*
 * A multipart HTTP entity that reports upload progress. writeTo wraps the target stream in a
 * ProgressOutputStream, which forwards each write and then passes the listener the running byte
 * total. A new stream is made on every writeTo, so the count restarts at zero each time the entity
 * is written.
 */
package com.elnoren.mobile.widget;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {
	public ProgressListener progressListener;

	/**
	 * progressListener stays null until setProgressListener is called; writes still go through,
	 * but no callbacks fire.
	 */
	public ProgressMultipartEntity() {
		super();
	}

	public void setProgressListener(final ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new ProgressOutputStream(outstream, progressListener));
	}

	public ProgressMultipartEntity(final HttpMultipartMode mode) {
		super(mode);
		progressListener = null;
	}

	public ProgressMultipartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
		super(mode);
		progressListener = listener;
	}

	public ProgressMultipartEntity(HttpMultipartMode mode, final String boundary, final Charset charset,
			final ProgressListener listener) {
		super(mode, boundary, charset);
		progressListener = listener;
	}

	public interface ProgressListener {
		void onProgress(long progress);
	}

	public static class ProgressOutputStream extends FilterOutputStream {
		public final ProgressListener progressListener;

		public long bytesWritten;

		public ProgressOutputStream(final OutputStream out, final ProgressListener progressListener) {
			super(out);
			this.progressListener = progressListener;
			bytesWritten = 0;
		}

		@Override
		public void write(byte[] buffer, int offset, int length) throws IOException {
			out.write(buffer, offset, length);
			// The total is cumulative, e.g. writes of 4096 and then 100 bytes report 4096 and then
			// 4196.
			bytesWritten += length;
			if (progressListener != null) {
				progressListener.onProgress(bytesWritten);
			}
		}

		@Override
		public void write(int oneByte) throws IOException {
			// Single-byte writes are counted too, so the reported total covers every byte passed
			// through either write method.
			out.write(oneByte);
			bytesWritten++;
			if (progressListener != null) {
				progressListener.onProgress(bytesWritten);
			}
		}
	}

}
