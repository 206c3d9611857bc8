/*
 * Makes Universal Image Loader fetch network images through the app's NetworkClient by overriding
 * getStreamFromNetwork.
 */
package image;

import android.content.Context;

import app.http.NetworkClient;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

public class NetworkImageDownloader extends BaseImageDownloader {

	public NetworkImageDownloader(Context context) {
		super(context);
	}
	
	public NetworkImageDownloader(Context context, int connectTimeout, int readTimeout) {
		super(context, connectTimeout, readTimeout);
	}

	@Override
	public InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		try {
			return NetworkClient.newHttpRequest(imageUri)
					.execute().openStream();
		} catch (IOException e) {
			// IOExceptions pass on unchanged, while any other Exception is wrapped in an
			// IOException to match the method's declared throws.
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
