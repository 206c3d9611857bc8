/*
 * Static helpers that draw an Android View into a new ARGB_8888 bitmap by forcing its measure and
 * layout to a given size, or that copy its drawing cache.
 */
package ui.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Renders views into bitmaps.
 *
 */
public abstract class ViewCapture {
	public static int nextPowerOfTwo(int val) {
		// Rounds up through logarithms: 100 gives a log2 of about 6.64, a ceiling of 7 and a
		// result of 128.
		return (int)Math.pow(2.0 , Math.ceil(Math.log(val) / Math.log(2.0)));
	}
	public static Bitmap captureView(View src) {
		final int width = src.getMeasuredWidth();
		final int height = src.getMeasuredHeight();
		
		return renderViewToBitmap(src , width , height ,width , height);
	}
	public static Bitmap captureView(View src , int bitmapWidth , int bitmapHeight) {
		return renderViewToBitmap(src, bitmapWidth, bitmapHeight, bitmapWidth, bitmapHeight);
	}
	public static Bitmap renderViewToBitmap(View src , int width , int height , int bitmapWidth , int bitmapHeight) {
		try {
			final Bitmap out = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(out);
			// Or-ing a size with EXACTLY builds an exact measure spec, so the view is laid out at
			// width by height even when the bitmap size differs.
			src.measure(width | View.MeasureSpec.EXACTLY,
					View.MeasureSpec.EXACTLY | height);
			src.layout(0, 0, width, height);
			src.draw(canvas);
			return out;
		} catch ( OutOfMemoryError e ) {
			// Running out of memory for the bitmap yields null, so callers must check the result.
			return null;
		}
	}
	/**
	 * drawing cache
	 * @param src
	 * @return bitmap deep-copied
	 */
	public static Bitmap getDrawingCacheCopy(View src) {
		boolean enabled = src.isDrawingCacheEnabled();
		if (!enabled) {
			src.setDrawingCacheEnabled(true);
		}
		try {
			return Bitmap.createBitmap(src.getDrawingCache());
		} finally {
			if (!enabled) {
				src.setDrawingCacheEnabled(false);
			}
		}
	}
}
