/*
 * Groups a page's bookmark, text layout and media regions, and finds the media region under a
 * given point.
 */
package com.elnoren.reader.epub.nativeapi;

public class PageInfo {

	public Bookmark bookmark;
	public PageTextInfo textInfo;
	public PageMediaInfo[] mediaInfo;
	/**
	 * Creates an empty Bookmark on first call, so it never returns null, and returns that same
	 * object on later calls.
	 */
	public Bookmark getBookmark() {
		if (bookmark == null) {
			bookmark = new Bookmark();
		}
		return bookmark;
	}

	/**
	 * Checks regions in array order with inclusive edges and returns the first that holds the
	 * point; a region from left 10 to right 50 contains x 50. It returns null when there are no
	 * regions or none match.
	 */
	public PageMediaInfo getPageMediaInfo(int x, int y) {
		if (mediaInfo == null) {
			return null;
		}

		for (int i = 0; i < mediaInfo.length; i++) {
			if (x >= mediaInfo[i].getLeft() && x <= mediaInfo[i].getRight() && y >= mediaInfo[i].getTop()
					&& y <= mediaInfo[i].getBottom()) {
				return mediaInfo[i];
			}
		}

		return null;
	}

	public PageTextInfo getTextInfo() {
		return textInfo;
	}

	public void setBookmark(Bookmark bookmark) {
		this.bookmark = bookmark;
	}

	public void setTextInfo(PageTextInfo textInfo) {
		this.textInfo = textInfo;
	}

}
