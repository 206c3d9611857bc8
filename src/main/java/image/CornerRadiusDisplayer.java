/*
 * Shows a bitmap with rounded corners: display wraps it in a RoundedDrawable, which paints the
 * bitmap through a shader onto a rounded rectangle inset by the margin. The shader's matrix is
 * rebuilt whenever the drawable's bounds change, so the picture is stretched to fill whatever size
 * the ImageView gives it.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 处理图片圆角的
 *
 */
public class CornerRadiusDisplayer implements ImageDisplayer {

	public final int cornerRadius;
	public final int margin;

	public CornerRadiusDisplayer(int cornerRadiusPixels) {
		this(cornerRadiusPixels, 0);
	}

	public CornerRadiusDisplayer(int cornerRadiusPixels, int marginPixels) {
		this.cornerRadius = cornerRadiusPixels;
		this.margin = marginPixels;
	}

	public void display(Bitmap bitmap, ImageView imageView) {
		imageView.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, margin));
	}
	
	/**
	 * 切图
	 *
	 */
	public static class RoundedDrawable extends Drawable {

		public final float cornerRadius;
		public final int margin;

		/**
		 * Empty until onBoundsChange runs, so nothing visible is drawn before bounds are set.
		 */
		public final RectF drawableRect = new RectF();
		public final RectF bitmapRect;
		public final BitmapShader bitmapShader;
		public final Paint paint;

		public RoundedDrawable(Bitmap bitmap, int cornerRadius, int margin) {
			this.cornerRadius = cornerRadius;
			this.margin = margin;

			bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			// Source area of the bitmap, trimmed by the margin on each side; for example a 200x100
			// bitmap with margin 10 gives (10,10,190,90).
			bitmapRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);

			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(bitmapShader);
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawRoundRect(drawableRect, cornerRadius, cornerRadius, paint);
		}

		@Override
		public int getOpacity() {
			// Translucent because the cut-off corners stay transparent.
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			drawableRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);

			Matrix shaderMatrix = new Matrix();
			// FILL scales each axis separately: with the source above and 100x100 bounds, the
			// target (10,10,90,90) gives an x scale of 80/180 and a y scale of 1, so the aspect
			// ratio is not kept.
			shaderMatrix.setRectToRect(bitmapRect, drawableRect, Matrix.ScaleToFit.FILL);
			bitmapShader.setLocalMatrix(shaderMatrix);
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}
	}

	public int getCornerRadius() {
		return cornerRadius;
	}

	public int getMargin() {
		return margin;
	}
}
