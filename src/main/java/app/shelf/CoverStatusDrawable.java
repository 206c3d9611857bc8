/*
 * Draws the cover bitmap at (5, 35) and, over it, at most one translucent blue status overlay.
 * When lastReaded is set it draws a strip reading "recently watched". Otherwise, when downloading
 * or paused is set, it covers the whole cover with loading or paused text. draw uses cover, so
 * setBookInfo must be called first. The setters do not invalidate.
 */
package app.shelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CoverStatusDrawable extends Drawable {
	public Context context;

	public boolean downloading = false;

	public boolean lastReaded = false;

	public boolean paused;

	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public String author;

	public Bitmap cover;

	public String title;
	
	public int intrinsicHeight = 194;
	
	public int intrinsicWidth = 200;

	public CoverStatusDrawable(Context context,boolean lastReaded) {
		super();
		this.context = context;
		this.lastReaded = lastReaded;
	}

	
	public boolean isDownloading() {
		return downloading;
	}


	public void setBookInfo(String title,String author, Bitmap cover) {
		this.title = title;
		this.author = author;
		this.cover = cover;
	}


	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}


	public void setPaused(boolean paused) {
		this.paused = paused;
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(cover, 5, 35, paint);
		// The blue color and alpha 218 are set once before the branches, so both overlays share
		// them. The text color is switched to white only after the rectangle is drawn.
		paint.setColor(Color.rgb(28, 84, 133));
		paint.setAlpha(218);
		// lastReaded is checked first, so it hides the downloading or paused overlay even when
		// those flags are set.
		if (lastReaded) {
			Rect rect = new Rect(5, 110, 185, 150);
			canvas.drawRect(rect, paint);
			paint.setColor(Color.rgb(255, 255, 255));
			paint.setTextSize(20);
			canvas.drawText("最近观看", 60, 138, paint);
		} else if (downloading || paused) {
			Rect rect = new Rect(5, 35, 185, 150);
			canvas.drawRect(rect, paint);
			paint.setColor(Color.rgb(255, 255, 255));
			paint.setTextSize(20);
			// Downloading wins over paused when both are set.
			if (downloading) {
				canvas.drawText("正在载入....", 50, 100, paint);
			} else {
				canvas.drawText("暂停....", 50, 100, paint);
			}
		}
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

	@Override
	public void setAlpha(int alpha) {
		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		
	}

}
