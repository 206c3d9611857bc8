/*
 * Tracks the screen size in pixels, an optional custom size that replaces it when positive, a page
 * height and two scale values, all shared through one static instance. initScreenSize fills the
 * screen size from the display, and setScreenSize takes it from a caller. reset clears only the
 * custom size and the scales.
 */
package reader.model;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;

public class ScreenMetrics {
	public int screenWidth;
	public int screenHeight;

	public int customWidth;
	public int customHeight;

	public int pageHeight;

	public float scale = 1.0f;
	public float preRotateScale = 0;

	/**
	 * Public and not final, so it can be replaced; getInstance returns whatever is assigned.
	 */
	public static ScreenMetrics instance = new ScreenMetrics();

	public static ScreenMetrics getInstance() {
		return instance;
	}

	public static int[] getScreenSize(Context context) {
		int[] result = new int[2];
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		try {
			Point realSize = new Point();
			// getRealSize is called by reflection, so on displays or platform levels without it,
			// the caught exception leaves the DisplayMetrics values in place.
			Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
			width = realSize.x;
			height = realSize.y;
		} catch (Exception e) {
			// getRealSize不可用时沿用DisplayMetrics的尺寸
		}

		result[0] = width;
		result[1] = height;
		return result;
	}

	public static float roundScale(float scale) {
		// Rounds to two decimals through text: 1.236 becomes "1.24" and then 1.24f. The English
		// locale keeps a dot as the separator so that parseFloat can read it.
		return Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", scale));
	}

	public void reset() {
		customWidth = 0;
		customHeight = 0;

		scale = 1.0f;
		preRotateScale = 0;
	}

	public float getScale() {
		return scale;
	}

	public int getHeight() {
		// A custom height of 0 or less falls back to the screen height; for example, custom 0 and
		// screen 1920 give 1920.
		return customHeight > 0 ? customHeight : screenHeight;
	}

	public int getWidth() {
		return customWidth > 0 ? customWidth : screenWidth;
	}

	/**
	 * @return the pageHeight
	 */
	public int getPageHeight() {
		return pageHeight;
	}

	/**
	 * @return the preRotateScale
	 */
	public float getPreRotateScale() {
		return preRotateScale;
	}

	/**
	 * @return the screenHeight
	 */
	public int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * @return the screenWidth
	 */
	public int getScreenWidth() {
		return screenWidth;
	}

	/** Takes the screen size ({width, height}) the reader measured itself. */
	public void setScreenSize(int[] size) {
		// The array needs at least two entries, width first.
		screenWidth = size[0];
		screenHeight = size[1];
	}

	public void initScreenSize(Context context) {
		int[] realSize = ScreenMetrics.getScreenSize(context);
		screenWidth = realSize[0];
		screenHeight = realSize[1];
	}

	/**
	 * 设置屏幕缩放比例
	 * 
	 * @param scale
	 *            缩放比例
	 */
	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * @param height
	 *            the customHeight to set
	 */
	public void setCustomHeight(int height) {
		this.customHeight = height;
	}

	/**
	 * @param width
	 *            the customWidth to set
	 */
	public void setCustomWidth(int width) {
		this.customWidth = width;
	}

	/**
	 * @param height
	 *            the pageHeight to set
	 */
	public void setPageHeight(int height) {
		this.pageHeight = height;
	}

	/**
	 * @param preRotateScale
	 *            the preRotateScale to set
	 */
	public void setPreRotateScale(float preRotateScale) {
		this.preRotateScale = preRotateScale;
	}

}
