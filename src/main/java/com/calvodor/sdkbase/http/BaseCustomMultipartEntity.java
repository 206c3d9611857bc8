/*
 * Multipart body that reports upload progress: writeTo wraps the output stream so each write
 * passes the running byte total, restarting at zero per call, to the listener.
 */
package com.calvodor.sdkbase.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/** A multipart body that reports the bytes written so far to its listener as it is sent. */
class BaseCustomMultipartEntity extends MultipartEntity {
	private final UploadProgressListener listener;

	BaseCustomMultipartEntity(UploadProgressListener listener) {
		super(HttpMultipartMode.BROWSER_COMPATIBLE);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {
			private long transferred;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Writing to out directly matters: FilterOutputStream's own block write calls
				// write(int) per byte, which here would count every byte twice.
				out.write(b, off, len);
				transferred += len;
				listener.progress(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.progress(transferred);
			}
		});
	}
}
