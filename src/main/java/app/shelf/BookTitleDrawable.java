/*
 * Paints a book tile at fixed pixel positions, not relative to getBounds. It draws a white card,
 * the cover bitmap at x 22, the title in up to two lines of five characters, and the author at a
 * smaller size. Then it adds either a recently-read banner or, when downloading or paused and not
 * last read, a full overlay with status text. draw dereferences title, author and cover, so
 * setBookInfo must be called before the first draw. The setters do not invalidate, so the host
 * must trigger the redraw.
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

public class BookTitleDrawable extends Drawable {
	public Context context;

	public boolean downloading;

	public boolean lastReaded;

	public boolean paused;

	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public String author;

	public Bitmap cover;

	public String title;
	
	public int intrinsicHeight = 194;
	
	public int intrinsicWidth = 165;

	public BookTitleDrawable(Context context,boolean lastReaded) {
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
		paint.setColor(0xffffffff);
		canvas.drawRect(24, 11, 135, 160, paint);
		canvas.drawBitmap(cover, 22, 0, paint);
		paint.setColor(0xff000000);
		paint.setTextSize(18);
		int titleLength = title.length();
		//根据书名长度分行绘制
		if(titleLength<=5){
			String line1=title;
			canvas.drawText(line1, 36+(5-titleLength)*9, 38, paint);
		}else if(titleLength>5 && titleLength <=10){
			String line1=title.substring(0,5);
			String line2=title.substring(5);
			canvas.drawText(line1, 36, 30, paint);
			canvas.drawText(line2, 36+(10-titleLength)*9, 48, paint);
		}else{
			String line1=title.substring(0,5);
			String line2=title.substring(5,8)+"...";
			canvas.drawText(line1, 36, 30, paint);
			canvas.drawText(line2, 54, 48, paint);
		}
		
		//调整画笔字号，绘制作者
		paint.setTextSize(12);
		int authorLength=author.length();
		// Names of up to three characters are drawn whole at 70+(2-length)*6, so a 2-character
		// name starts at 70 and a 3-character name at 64.
		if(authorLength<=3){
			canvas.drawText(author, 22+48+(2-authorLength)*6, 64, paint);
		}else{
			// Longer names keep their first two characters plus "...".
			String authorName=author.substring(0,2)+"...";
			canvas.drawText(authorName, 66,64, paint);
		}
			
		if (lastReaded) {
			paint.setColor(Color.rgb(28, 84, 133));
			paint.setAlpha(218);
			Rect rect = new Rect(22, 114, 126, 140);
			canvas.drawRect(rect, paint);
			paint.setColor(Color.rgb(255, 255, 255));
			paint.setTextSize(16);
			canvas.drawText("最近阅读", 46, 133, paint);
		}
		// The recently-read banner takes precedence, so the status overlay is drawn only when
		// lastReaded is false.
		if ((downloading || paused) && !lastReaded) {
			paint.setColor(Color.rgb(28, 84, 133));
			paint.setAlpha(218);
			Rect rect = new Rect(22, 0, 138, 160);
			canvas.drawRect(rect, paint);
			paint.setColor(Color.rgb(255, 255, 255));
			paint.setTextSize(14);
			// Downloading text wins when downloading and paused are both set.
			if (downloading) {
				canvas.drawText("正在载入....", 50, 105, paint);
			} else {
				canvas.drawText("暂停....", 50, 105, paint);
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
