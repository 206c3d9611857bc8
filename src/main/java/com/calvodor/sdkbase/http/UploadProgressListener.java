package com.calvodor.sdkbase.http;

/** Hears how many bytes of a multipart body have been written. */
interface UploadProgressListener {
	void progress(long pProgress);
}
