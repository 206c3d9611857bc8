/*
 * Carries one page's file path, number, type, size and rendered bitmap, plus the note shapes drawn
 * on it and their load progress. recycleBitmap frees the bitmap and clears reLoadCount. reset
 * drops the notes and returns note loading to its initial state without touching the bitmap.
 * canLoadNotes and setNoteLoadState together cap retries, since each state of 2 or more counts as
 * one attempt.
 */
package reader.model;

import android.graphics.Bitmap;
import android.graphics.Point;

import app.note.shape.NoteShape;

import java.util.List;

public class PageInfo2 {
	public String filePath; // 文件位置
	public int pageNo; // 页码
	public int pageType; // 页面类型
	/**
	 * Created once, so getSize never returns null; callers get this same Point and may change it
	 * in place.
	 */
	public Point size = new Point(); // 页面大小
	public Bitmap bitmap; // 页面图片
	public int reLoadCount;
	public boolean hasInitSize;

	private static final int STATE_INIT = 0;

	public List<NoteShape> notes;
	public boolean hasShowNotes;// 当前显示状态
	public int noteLoadState;// 加载状态
	public int noteLoadCount;// 加载次数

	public void clearNotes() {
		if (notes != null) {
			notes.clear();
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * @return the size
	 */
	public Point getSize() {
		return size;
	}

	public int getNoteLoadState() {
		return noteLoadState;
	}

	public int getPageNo() {
		return pageNo;
	}

	/**
	 * @return the pageType
	 */
	public int getPageType() {
		return pageType;
	}

	public int getReLoadCount() {
		return reLoadCount;
	}

	public boolean hasInitSize() {
		return hasInitSize;
	}

	public boolean hasShowNotes() {
		return hasShowNotes;
	}

	public boolean hasBitmap() {
		return bitmap != null && !bitmap.isRecycled();
	}

	// 未加载过，或状态为3且重试次数不足3次时可加载
	public boolean canLoadNotes() {
		// Example: calling setNoteLoadState(3) three times on a fresh page makes noteLoadCount 3,
		// so this returns false until reset.
		return noteLoadState == STATE_INIT || (noteLoadState == 3 && noteLoadCount < 3);
	}

	public void recycleBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		reLoadCount = 0;
	}

	public void reset() {
		if (notes != null) {
			// The list is emptied before being dropped, so anyone still holding it also sees it
			// empty; clearNotes only empties it and keeps the reference.
			notes.clear();
			notes = null;
		}
		hasShowNotes = false;
		noteLoadState = STATE_INIT;
		noteLoadCount = 0;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * @param hasInitSize
	 *            the hasInitSize to set
	 */
	public void setInitSize(boolean hasInitSize) {
		this.hasInitSize = hasInitSize;
	}

	public void setShowNotes(boolean hasShowNotes) {
		this.hasShowNotes = hasShowNotes;
	}

	public void setNoteLoadState(int noteLoadState) {
		this.noteLoadState = noteLoadState;
		if (noteLoadState >= 2) {
			noteLoadCount++;
		}
	}

	/**
	 * @param pageNo
	 *            the pageNo to set
	 */
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	/**
	 * @param pageType
	 *            the pageType to set
	 */
	public void setPageType(int pageType) {
		this.pageType = pageType;
	}

	public void setReLoadCount(int reLoadCount) {
		this.reLoadCount = reLoadCount;
	}

}
