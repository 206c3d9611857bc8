/*
 * Holds one cached book page: its position, layout output, bitmap source, a lazily built Bitmap,
 * and flags set by the page cache and loader. loadBitmap builds the bitmap once from bitmapInfo
 * and drawSelectLine paints onto it. recycle or recycleIfStale release it, so the next loadBitmap
 * builds it again.
 */
package com.elnoren.reader.bookreader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnoren.reader.document.BitmapInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageOutDataInfo;

public class BookPageInfo {
	public PageInfo pageInfo;
	public BitmapInfo bitmapInfo;
	public PageOutDataInfo pageOutData;
	public boolean discarded;
	public boolean drawing;
	public boolean clean;
	public Bitmap bitmap;
	public RectF pageRectF;
	/**
	 * Compared with the caller's current version in recycleIfStale to decide whether the cached
	 * bitmap is out of date.
	 */
	public long version = 0;

	/**
	 * Creates an empty PageOutDataInfo on first use, so this getter never returns null.
	 */
	public PageOutDataInfo getPageOutData() {
		if (pageOutData == null) {
			pageOutData = new PageOutDataInfo();
		}
		return pageOutData;
	}
	
	public void loadBitmap() {
		if (bitmap == null) {
			// Stays -1 when there is no reader info. In that case, or for bookType 5, 101 or 102,
			// the bitmap comes with header and footer drawn; any other type takes the plain
			// bitmap.
			int h = -1;
			if (bitmapInfo.getBookReaderInfo() != null) {
				h = bitmapInfo.getBookReaderInfo().bookType;
			}
			if (h != -1 && h != 5 && h != 101 && h != 102) {
				bitmap = bitmapInfo.getBitmap();
			} else {
				bitmap = bitmapInfo.getBitmapAndDrawHeaderFooter();
			}
		}
	}

	/**
	 * Draws a selection line (BookView's note underline) onto the page's bitmap.
	 */
	public void drawSelectLine(Paint paint, Path path) {
		// Recycled bitmaps are skipped because a Canvas cannot be built on one.
		if (bitmap != null && !bitmap.isRecycled()) {
			new Canvas(bitmap).drawPath(path, paint);
		}
	}

	public boolean isClean() {
		return clean;
	}

	public boolean isDiscarded() {
		return discarded;
	}

	public boolean isDrawing() {
		return drawing;
	}

	public boolean hitTestPageNo(float x, float y) {
		RectF rect = this.bitmapInfo.mPageNoRectF;
		if (rect == null) {
			return false;
		} else {
			return rect.contains(x,y);
		}
	}

	public void recycle() {
		this.pageRectF = null;
		if (this.bitmap != null) {
			bitmap.recycle();
			this.bitmap = null;
		}
	}

	public void recycleIfStale(long currentVersion) {
		// 仅当缓存图片版本已过期才回收。
		if (currentVersion > this.version ) {
			this.recycle();
		}
	}

	public void setClean(boolean clean) {
		this.clean = clean;
	}

	public void setDiscarded(boolean discarded) {
		this.discarded = discarded;
	}

	public void setDrawing(boolean drawing) {
		this.drawing = drawing;
	}

	@Override
	public String toString() {
		return "BookPageInfo [mBitmapInfo=" + bitmapInfo + ", mPageOutData=" + pageOutData + ", mPageInfo=" + pageInfo
				+ ", mPageRectF=" + pageRectF + "]";
	}
}
