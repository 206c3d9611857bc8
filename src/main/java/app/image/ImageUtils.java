/*
 * Re-encodes image files at quality 70 unless a bounds-only decode estimates the pixel buffer
 * above MAX_BYTES, in which case the original bytes pass through unchanged. estimateBytes is the
 * shared size model for that check and for the sample-size search. For content URIs the class
 * reads the EXIF rotation, reads dimensions, and decodes with a power-of-two sample size from
 * computeSampleSize so the estimated bitmap fits a byte budget. The URI helpers open and close
 * their own stream or descriptor, log failures, and fall back to 0, null or the sample size
 * reached so far instead of throwing.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.file.FileExtensionUtils;
import app.file.FileUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@NBSInstrumented
public class ImageUtils {
	/**
	 * Byte ceiling for a full decode. A 4000x3000 ARGB image estimates 4000*3000*4 = 48,000,000,
	 * which is not greater, so it is still decoded and re-encoded.
	 */
	public static final int MAX_BYTES = 48 * 1000 * 1000;

	@NonNull
	public static void compressToFile(@NonNull File inputFile, @NonNull File outputFile)
			throws Exception {
		BitmapFactory.Options tmpOpts = new BitmapFactory.Options();
		tmpOpts.inJustDecodeBounds = true;
		// Bounds-only decode fills outWidth/outHeight and returns no bitmap.
		NBSBitmapFactoryInstrumentation.decodeFile(inputFile.getAbsolutePath(), tmpOpts);

		// A null config makes this a 4-bytes-per-pixel estimate.
		int bytes = estimateBytes(tmpOpts.outWidth, tmpOpts.outHeight, null);

		// Images too large to decode are copied unchanged rather than recompressed.
		if (bytes > MAX_BYTES) {
			FileUtils2.copyFileOrDirectory(inputFile, outputFile);
			return;
		}

		Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(inputFile.getAbsolutePath());
		if (bitmap == null) {
			throw new IOException("Cannot decode image: " + inputFile.getAbsolutePath());
		}
		// An unknown extension has no format, so the output is encoded as JPEG.
		CompressFormat format = getCompressFormat(inputFile);
		if (format == null) {
			format = CompressFormat.JPEG;
		}
		final FileOutputStream out = new FileOutputStream(outputFile);
		try {
			// The bitmap is recycled only after compress has finished writing it.
			bitmap.compress(format, 70, out);
			bitmap.recycle();
		} finally {
			try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@NonNull
	public static byte[] compressToBytes(@NonNull File inputFile) throws Exception {
		BitmapFactory.Options tmpOpts = new BitmapFactory.Options();
		tmpOpts.inJustDecodeBounds = true;
		// Bounds-only decode fills outWidth/outHeight and returns no bitmap.
		NBSBitmapFactoryInstrumentation.decodeFile(inputFile.getAbsolutePath(), tmpOpts);

		int bytes = estimateBytes(tmpOpts.outWidth, tmpOpts.outHeight, null);

		// Oversized images are returned as their raw file bytes, not recompressed.
		if (bytes > MAX_BYTES) {
			return FileUtils2.readFileBytes(inputFile);
		}

		Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(inputFile.getAbsolutePath());
		if (bitmap == null) {
			throw new IOException("Cannot decode image: " + inputFile.getAbsolutePath());
		}
		CompressFormat format = getCompressFormat(inputFile);
		if (format == null) {
			format = CompressFormat.JPEG;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			bitmap.compress(format, 70, out);
			bitmap.recycle();
			// The bytes are taken before the finally block closes the stream.
			return out.toByteArray();
		} finally {
			try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Nullable
	public static CompressFormat getCompressFormat(@NonNull File file) {
		// Matching ignores case, so "JPG" and "Jpeg" both map to JPEG; any other extension returns
		// null and callers choose JPEG.
		String ext = FileExtensionUtils.getExtension(file);
		if ("jpg".equalsIgnoreCase(ext) || "jpeg".equalsIgnoreCase(ext)) {
			return CompressFormat.JPEG;
		} else if ("png".equalsIgnoreCase(ext)) {
			return CompressFormat.PNG;
		} else if ("webp".equalsIgnoreCase(ext)) {
			return CompressFormat.WEBP;
		}

		return null;
	}

	public static int readExifRotation(@NonNull Context context, @NonNull Uri uri) {
		InputStream input = null;
		try {
			input = context.getContentResolver().openInputStream(uri);
			ExifInterface exifInterface = new ExifInterface(input);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			// Only the three pure rotations map to degrees; flipped, transposed, normal or missing
			// orientations fall through and return 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Also reached when the stream cannot be opened or the EXIF data cannot be read.
		return 0;
	}

	@Nullable
	public static Size getImageSize(@NonNull Context context, @NonNull Uri uri) {
		ParcelFileDescriptor descriptor = null;
		try {
			descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
			BitmapFactory.Options tmpOpts = new BitmapFactory.Options();
			tmpOpts.inJustDecodeBounds = true;
			NBSBitmapFactoryInstrumentation.decodeFileDescriptor(
					descriptor.getFileDescriptor(), new Rect(-1, -1, -1, -1), tmpOpts);
			// Negative dimensions mean the bounds could not be read, so no Size is made.
			if (tmpOpts.outWidth < 0 || tmpOpts.outHeight < 0) {
				return null;
			}
			return new Size(tmpOpts.outWidth, tmpOpts.outHeight);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (descriptor != null) {
				try {
					descriptor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	public static int computeSampleSize(@NonNull Context context, @NonNull Uri uri, @Nullable Config config, int maxBytes) {
		int sampleSize = 1;
		// A non-positive budget disables sampling and returns 1 without opening the URI.
		if (maxBytes <= 0) {
			return sampleSize;
		}
		ParcelFileDescriptor descriptor = null;
		try {
			descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
			BitmapFactory.Options tmpOpts = new BitmapFactory.Options();
			tmpOpts.inJustDecodeBounds = true;
			NBSBitmapFactoryInstrumentation.decodeFileDescriptor(
					descriptor.getFileDescriptor(), new Rect(-1, -1, -1, -1), tmpOpts);
			int width = tmpOpts.outWidth;
			int height = tmpOpts.outHeight;

			int bytes = estimateBytes(width, height, config);
			// Halves the dimensions until the estimate fits. Example: 6000x4000 ARGB is 96,000,000
			// bytes; with maxBytes 24,000,000 one halving gives 3000x2000 = 24,000,000, which is
			// not greater, so the result is 2.
			while (bytes > maxBytes) {
				sampleSize *= 2;
				width /= 2;
				height /= 2;
				bytes = estimateBytes(width, height, config);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (descriptor != null) {
				try {
					descriptor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return sampleSize;
	}

	public static Bitmap decodeSampledUri(@NonNull Context context, @NonNull Uri uri, @Nullable Config config, int maxBytes) {
		ParcelFileDescriptor descriptor = null;
		try {
			descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
			BitmapFactory.Options tmpOpts = new BitmapFactory.Options();

			tmpOpts.inPreferredConfig = config != null ? config : Config.ARGB_8888;
			// computeSampleSize opens its own descriptor for the bounds pass, so this descriptor
			// is used only for the full decode.
			tmpOpts.inSampleSize = maxBytes > 0 ? computeSampleSize(context, uri, config, maxBytes) : 1;
			return NBSBitmapFactoryInstrumentation.decodeFileDescriptor(
					descriptor.getFileDescriptor(), new Rect(-1, -1, -1, -1), tmpOpts);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (descriptor != null) {
				try {
					descriptor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * Any config other than ARGB_8888 counts as 2 bytes per pixel; null counts as ARGB_8888.
	 */
	public static int estimateBytes(int width, int height, @Nullable Config config) {
		if (config != null && config != Config.ARGB_8888) {
			return width * height * 2;
		} else {
			return width * height * 4;
		}
	}
}
