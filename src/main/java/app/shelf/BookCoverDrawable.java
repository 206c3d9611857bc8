/*
 * Draws a cover bitmap stretched into the drawable's bounds and, when highlighted is set, a
 * translucent dark box over it. The setters for highlighted, downloading and selected call
 * invalidateSelf so the host redraws. setCover and setLastReaded only store their values. The
 * other draw helpers take explicit coordinates and a caller's Paint, and draw() itself uses only
 * drawCover and then drawHighlight. The default intrinsic size is 100 by 140.
 */
package app.shelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class BookCoverDrawable extends Drawable {
	public Bitmap cover;
	public boolean downloading;

	public boolean isDownloading() {
		return downloading;
	}

	public BookCoverDrawable(boolean lastReaded, Bitmap cover) {
		this.lastReaded = lastReaded;
		this.cover = cover;
	}	

	public BookCoverDrawable(Context context) {
		this.context = context;
	}

	public Context context;

	public boolean lastReaded;

	public static final String TAG_NAME = "a";
	public static final String TAG_NEW_BOOK = "tag_new_book";

	public boolean selected;

	public boolean highlighted = false;

	public int intrinsicHeight = 140;

	public int intrinsicWidth = 100;

	public final void drawCover(Canvas canvas) {
		// A null or recycled bitmap is skipped, because drawing a recycled bitmap throws. The null
		// source rect draws the whole bitmap, scaled to getBounds().
		if (cover != null && !cover.isRecycled()) {
			canvas.drawBitmap(cover, null, getBounds(), null);
		}
	}

	/**
	 * Draws an 8-pixel-tall gray oval whose left edge is the width argument. For example, width
	 * 20, right 60 and bottom 100 give the oval RectF(20, 92, 60, 100).
	 */
	public final void drawBadge(Canvas canvas, int width, int right, int bottom, Paint paint) {
		paint.setColor(0xdd808080);
		RectF rectF = new RectF(width, bottom - 8, right, bottom);
		canvas.drawOval(rectF, paint);
	}

	/**
	 * Draws nothing unless highlighted is set. Alpha 0x48 is 72 of 255, about 28 percent black.
	 */
	public final void drawHighlight(Canvas canvas, int left, int top, int right, int bottom, Paint paint) {
		if (highlighted) {
			paint.setColor(0x48000000);
			Rect rect = new Rect(left, top, right, bottom);
			canvas.drawRect(rect, paint);
		}
	}

	public final void drawDimLayer(Canvas canvas, int left, int top, int right, int bottom, Paint paint) {
		// setAlpha must come after setColor, because setColor also replaces the alpha. The result
		// is black at 128 of 255, about half transparent.
		paint.setColor(Color.rgb(0, 0, 0));
		paint.setAlpha(128);
		Rect rect = new Rect(left, top, right, bottom);
		canvas.drawRect(rect, paint);
	}

	/**
	 * Draws six stepped horizontal lines from top-6 down to top-1 in alternating grays, then dark
	 * vertical lines on the left edge. Each vertical line ends 6 pixels above its own shifted
	 * bottom. For example, the outermost line runs from (left-5, top-6) to (left-5, bottom-12).
	 */
	public final void drawShelfEdges(Canvas canvas, int left, int top, int right, int bottom, Paint paint) {
		paint.setColor(0xff9f9f9f);
		canvas.drawLine(left - 5, top - 6, right - 1, top - 6, paint);

		paint.setColor(0xffe7e7e7);
		canvas.drawLine(left - 4, top - 5, right - 2, top - 5, paint);

		paint.setColor(0xffc1c1c1);
		canvas.drawLine(left - 3, top - 4, right - 2, top - 4, paint);

		paint.setColor(0xffe7e7e7);
		canvas.drawLine(left - 2, top - 3, right - 2, top - 3, paint);

		paint.setColor(0xffc1c1c1);
		canvas.drawLine(left - 1, top - 2, right - 1, top - 2, paint);

		paint.setColor(0xffe7e7e7);
		canvas.drawLine(left, top - 1, right, top - 1, paint);

		// The dark color stays set for all five vertical lines below.
		paint.setColor(0xff212121);
		canvas.drawLine(left - 5, top - 6, left - 5, bottom - 6 - 6, paint);

		canvas.drawLine(left - 4, top - 5, left - 4, bottom - 5 - 6, paint);

		canvas.drawLine(left - 3, top - 4, left - 3, bottom - 4 - 6, paint);

		canvas.drawLine(left - 2, top - 3, left - 2, bottom - 3 - 6, paint);

		canvas.drawLine(left - 1, top - 2, left - 1, bottom - 2 - 6, paint);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect rect = getBounds();
		int width = rect.width(); // 图片文件的相对于框 的宽度
		int height = rect.height(); // 图片文件的相对于框 的高度
		drawCover(canvas);
		// A new Paint is made on each draw, so the color that drawHighlight sets is not carried
		// into the next draw.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The highlight uses the bounds' left, top, right and bottom, so it lines up with the
		// cover wherever the bounds start.
		drawHighlight(canvas, rect.left, rect.top, rect.right, rect.bottom, paint);
	}

	@Override
	public int getIntrinsicHeight() {
		return intrinsicHeight;
	}

	@Override
	public int getIntrinsicWidth() {
		return intrinsicWidth;
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * setAlpha and setColorFilter ignore their arguments, so alpha or tint set on this drawable
	 * does not change what is drawn.
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	public void setCover(Bitmap cover) {
		this.cover = cover;
	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	/**
	 * Calls invalidateSelf so that the highlight change is redrawn at once.
	 */
	public void setHighlighted(boolean foreground) {
		this.highlighted = foreground;
		invalidateSelf();
	}

	public void setDownloading(boolean isDownloading) {
		this.downloading = isDownloading;
		invalidateSelf();
	}

	public void setLastReaded(boolean isLastReaded) {
		this.lastReaded = isLastReaded;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		invalidateSelf();
	}
}
