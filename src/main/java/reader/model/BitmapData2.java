/*
 * Holds one image either as a decoded Bitmap or as encoded bytes, with dataType recording which
 * form is current. setBitmap and setBytes switch the form and drop the other field, and setBytes
 * also recycles any bitmap it holds. In bitmap form, getBytes turns the bitmap into PNG bytes
 * through convertToBytes and toBytes, which recycles it. In byte form, getBitmap decodes the bytes
 * again on every call, in RGB_565, and stores the result in the bitmap field. decodeBounds reads
 * only the image size.
 */
package reader.model;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory.Options;
import android.graphics.PointF;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片数据，以Bitmap或byte[]形式保存
 */
@SuppressLint("NewApi")
@NBSInstrumented
public class BitmapData2{

	public static final int TYPE_BITMAP = 0;
	public static final int TYPE_BYTES = 1;
	public static final String TAG = "BitmapData";
	/**
	 * Starts in byte form, so a fresh object reports isDataEmpty true until setBytes or setBitmap
	 * is called.
	 */
	public int dataType = 1; // 默认 TYPE_BYTES
	public Bitmap bitmap;
	public byte[] bitmapData;
	public Options decodeOptions;

	/**
	 * Starts at -1,-1; within this class it is only read by toString.
	 */
	public PointF maxSize = new PointF(-1, -1);

	public BitmapData2() {

	}

	/**
	 * 将bitmap对象转换为byte[]
	 * @return byte[]
	 */
	public final byte[] toBytes(Bitmap bitmap) {
		if (null == bitmap) {
			return null;
		}
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.PNG, 100, outputStream);
		// The bitmap passed in is recycled after compressing, so callers must not draw it
		// afterwards; convertToBytes passes its own field here, and setBytes then clears that
		// field.
		bitmap.recycle();
		byte[] bitmapData = outputStream.toByteArray();
		try {
			outputStream.close();
		} catch (IOException e) {
			Log.e(TAG, "bitmapToData-OutputStream close error:" + e.toString());
		}
		return bitmapData;
	}

	public void recycleBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		// The bytes are dropped on every call, even when there was no live bitmap to recycle.
		bitmapData = null;
	}

	public final Bitmap decodeBitmap(byte[] imgData) {
		Options options = new Options();
		int length = imgData.length;
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPurgeable = true;
		options.inMutable = true;
		options.inPreferredConfig = Config.RGB_565;
		// A collection is requested both before and after the decode, and the decoded bitmap also
		// replaces the bitmap field.
		System.gc();
		bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(imgData, 0, length, options);
		System.gc();
		return bitmap;
	}

	/**
	 * 注意：此种获取bitmap的方式需要自行管理bitmap的回收
	 * 
	 * @return Bitmap
	 */
	public Bitmap getBitmap() {
		if (dataType == TYPE_BITMAP) {
			return bitmap;
		} else if (bitmapData == null && (bitmap == null || bitmap.isRecycled())) {
			return null;
		} else if (bitmapData == null){
			return bitmap;
		}else{
			return decodeBitmap(bitmapData);
		}
	}

	public byte[] getBytes() {
		if (dataType == TYPE_BYTES) {
			return bitmapData;
		} else {
			convertToBytes();
			return bitmapData;
		}
	}

	public final Options decodeBounds(byte[] imgData) {
		if (null == imgData) {
			return null;
		}
		int length = imgData.length;
		Options options = new Options();
		// Only the size and type fields of the returned Options are filled; no pixels are
		// allocated and the decode call's return value is ignored.
		options.inJustDecodeBounds = true;
		options.inDither = false;
		options.inPurgeable = true;
		options.inMutable = true;
		options.inPreferredConfig = Config.RGB_565;
		NBSBitmapFactoryInstrumentation.decodeByteArray(imgData, 0, length, options);
		return options;

	}

	public boolean isDataEmpty() {
		if (dataType == TYPE_BYTES) {
			return bitmapData == null;
		} else {
			return bitmap == null;
		}
	}

	public boolean isBytesType() {
		return dataType == TYPE_BYTES;
	}

	/**
	 * 转换为byte[]保存
	 */
	public void convertToBytes() {
		if (dataType == TYPE_BITMAP && bitmap != null) {
			setBytes(toBytes(bitmap));
		}
	}

	public void setBitmap(Bitmap mBitmap) {
		bitmap = mBitmap;
		dataType = TYPE_BITMAP;
		bitmapData = null;
	}

	public void setBytes(byte[] mBitmapData) {
		bitmapData = mBitmapData;
		dataType = TYPE_BYTES;
		if (null != bitmap) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public String toString() {
		return "BitmapData [dataType=" + dataType + ", mBitmapDataLength=" + ((bitmapData == null)?"0":bitmapData.length) + ", maxSize=" + maxSize.x + "," + maxSize.y + "]";
	}

}
