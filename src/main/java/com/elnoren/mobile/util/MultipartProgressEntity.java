/*
 * Wraps a multipart HTTP entity so every byte written during upload is counted and reported to a
 * listener. writeTo routes the body through a CountingOutputStream that forwards each write to the
 * real stream, adds its length to a running total and calls onProgress with that total. The
 * cancelled flag is checked only when writeTo begins; when set, nothing is written.
 */
package com.elnoren.mobile.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 可上传时监听上传进度
 */
public class MultipartProgressEntity extends MultipartEntity {
	/**
	 * Called on every write with no null check, so writing needs a non-null listener.
	 */
	public final UploadProgressListener listener;
	public boolean cancelled = false;

	public static interface UploadProgressListener {
		void onProgress(long itemsWritten);
	}

	public MultipartProgressEntity(final UploadProgressListener listener) {
		super();
		this.listener = listener;
	}

	public MultipartProgressEntity(final HttpMultipartMode mode, final UploadProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	public MultipartProgressEntity(HttpMultipartMode mode, final String boundary, final Charset charset, final UploadProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		if (!cancelled) {
			// The counting stream is created once, on the first writeTo, and kept in
			// countingStream.
			if (countingStream == null) {
				countingStream = new CountingOutputStream(outstream, this.listener);
			}
			super.writeTo(countingStream);
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean isCancel) {
		this.cancelled = isCancel;
	}

	public CountingOutputStream countingStream;

	public static class CountingOutputStream extends FilterOutputStream {
		public long bytesWritten;
		public final UploadProgressListener listener;

		public CountingOutputStream(final OutputStream out, final UploadProgressListener listener) {
			super(out);
			this.listener = listener;
			this.bytesWritten = 0L;
		}

		@Override
		public void write(byte[] buffer, int offset, int length) throws IOException {
			out.write(buffer, offset, length);
			this.bytesWritten += length;
			// The total passed is in bytes, counted after the underlying write returns.
			this.listener.onProgress(this.bytesWritten);
		}

		@Override
		public void write(int oneByte) throws IOException {
			out.write(oneByte);
			this.bytesWritten++;
			this.listener.onProgress(this.bytesWritten);
		}
	}
}
