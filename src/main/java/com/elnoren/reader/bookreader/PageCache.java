package com.elnoren.reader.bookreader;

import android.content.Context;

import com.elnoren.reader.document.PageInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import reader.model.PageTypeInfo2;

/**
 * The pages the loader keeps around the current one (up to two back and two forward), by page. Offsets
 * count pages from the current one through the book's page types in order (1..9, each from its start page
 * to its last), or through body pages 1..pageCount for reflowed books.
 */
public class PageCache {
	public static final int MAX_OFFSET = 2;
	public static PageCache instance;

	public BookReaderController bookInfo;
	public PageInfo currentPage = new PageInfo(6, 1);
	public final HashMap<PageInfo, BookPageInfo> pages = new HashMap<PageInfo, BookPageInfo>();

	public static synchronized PageCache getInstance(Context context) {
		if (instance == null) {
			instance = new PageCache();
		}
		return instance;
	}

	public synchronized void setBookInfo(BookReaderController bookInfo) {
		this.bookInfo = bookInfo;
	}

	/** Moves to the given page; the cached pages belong to the old position and are released. */
	public synchronized void setCurrentPage(PageInfo pageInfo) {
		releaseAll();
		currentPage = pageInfo;
	}

	public synchronized PageInfo getCurrentPage() {
		return currentPage;
	}

	/** The page offset pages away from the current one, null past either end of the book. */
	public synchronized PageInfo pageInfoAt(int offset) {
		PageInfo p = currentPage;
		for (int i = 0; p != null && i < offset; i++) {
			p = nextPage(p);
		}
		for (int i = 0; p != null && i > offset; i--) {
			p = prevPage(p);
		}
		return p;
	}

	public synchronized BookPageInfo getPageAt(int offset) {
		PageInfo p = pageInfoAt(offset);
		return p == null ? null : pages.get(p);
	}

	public synchronized void putPage(PageInfo pageInfo, BookPageInfo info) {
		BookPageInfo old = pages.put(pageInfo, info);
		if (old != null && old != info) {
			old.recycle();
		}
		pageInfo.mBookPageInfo = info;
		if (pageInfo.equals(currentPage)) {
			currentPage.mBookPageInfo = info;
		}
	}

	/** Moves the current page by offset and releases what is then out of the window. */
	public synchronized void seekPage(int offset) {
		PageInfo p = pageInfoAt(offset);
		if (p == null) {
			return;
		}
		p.mBookPageInfo = pages.get(p);
		currentPage = p;
		HashMap<PageInfo, Boolean> keep = new HashMap<PageInfo, Boolean>();
		for (int i = -MAX_OFFSET; i <= MAX_OFFSET; i++) {
			PageInfo k = pageInfoAt(i);
			if (k != null) {
				keep.put(k, Boolean.TRUE);
			}
		}
		releaseExcept(keep);
	}

	/** How many pages (up to two) come before the current one. */
	public synchronized int getBackPages() {
		int n = 0;
		while (n < MAX_OFFSET && pageInfoAt(-(n + 1)) != null) {
			n++;
		}
		return n;
	}

	/** How many pages (up to two) come after the current one. */
	public synchronized int getForwardPages() {
		int n = 0;
		while (n < MAX_OFFSET && pageInfoAt(n + 1) != null) {
			n++;
		}
		return n;
	}

	public synchronized void releaseAll() {
		releaseExcept(new HashMap<PageInfo, Boolean>());
		if (currentPage != null) {
			currentPage.mBookPageInfo = null;
		}
	}

	/** Releases every cached page but the current one. */
	public synchronized void releaseUnused() {
		HashMap<PageInfo, Boolean> keep = new HashMap<PageInfo, Boolean>();
		if (currentPage != null) {
			keep.put(currentPage, Boolean.TRUE);
		}
		releaseExcept(keep);
	}

	/** Recycles the bitmaps drawn for an older version. */
	public synchronized void updateVersion(long version) {
		for (BookPageInfo info : pages.values()) {
			info.recycleIfStale(version);
		}
	}

	public final void releaseExcept(Map<PageInfo, Boolean> keep) {
		Iterator<Map.Entry<PageInfo, BookPageInfo>> it = pages.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<PageInfo, BookPageInfo> e = it.next();
			if (!keep.containsKey(e.getKey())) {
				e.getValue().recycle();
				it.remove();
			}
		}
	}

	public final PageInfo nextPage(PageInfo p) {
		if (bookInfo == null) {
			return null;
		}
		if (bookInfo.isReflowBook() || bookInfo.pageTypeInfos == null || bookInfo.pageTypeInfos.isEmpty()) {
			if (bookInfo.pageCount > 0 && p.pageNo >= bookInfo.pageCount) {
				return null;
			}
			return new PageInfo(p.pageType, p.pageNo + 1);
		}
		PageTypeInfo2 t = bookInfo.pageTypeInfos.get(p.pageType);
		if (t != null && p.pageNo < t.pageNum) {
			return new PageInfo(p.pageType, p.pageNo + 1);
		}
		for (int type = p.pageType + 1; type <= 9; type++) {
			t = bookInfo.pageTypeInfos.get(type);
			if (t != null && t.pageNum >= t.getSafeStartPage()) {
				return new PageInfo(type, t.getSafeStartPage());
			}
		}
		return null;
	}

	public final PageInfo prevPage(PageInfo p) {
		if (bookInfo == null) {
			return null;
		}
		if (bookInfo.isReflowBook() || bookInfo.pageTypeInfos == null || bookInfo.pageTypeInfos.isEmpty()) {
			if (p.pageNo <= 1) {
				return null;
			}
			return new PageInfo(p.pageType, p.pageNo - 1);
		}
		PageTypeInfo2 t = bookInfo.pageTypeInfos.get(p.pageType);
		if (t != null && p.pageNo > t.getSafeStartPage()) {
			return new PageInfo(p.pageType, p.pageNo - 1);
		}
		for (int type = p.pageType - 1; type >= 1; type--) {
			t = bookInfo.pageTypeInfos.get(type);
			if (t != null && t.pageNum >= t.getSafeStartPage()) {
				return new PageInfo(type, t.pageNum);
			}
		}
		return null;
	}
}
