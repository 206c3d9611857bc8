/*
 * Identifies a page by type and number. equals and hashCode use only these two fields, so filePath
 * and the attached page info do not affect set or map lookups. getBookPageInfo creates its
 * BookPageInfo lazily and keeps it in a public field.
 */
package com.elnoren.reader.document;

import com.elnoren.reader.bookreader.BookPageInfo;

public class PageInfo {

	public int pageType;
	public int pageNo;
	public String filePath;

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PageInfo other = (PageInfo) obj;
		if (pageNo != other.pageNo)
			return false;
		if (pageType != other.pageType)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Mixes pageNo and pageType with the usual 31 multiplier, which keeps it consistent with
		// equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + pageNo;
		result = prime * result + pageType;
		return result;
	}

	/**
	 * Creates the BookPageInfo on first call and returns that same stored instance afterwards.
	 */
	public BookPageInfo getBookPageInfo() {
		if (mBookPageInfo == null) {
			mBookPageInfo = new BookPageInfo();
		}
		return mBookPageInfo;
	}

	public BookPagesInfo bookPagesInfo;

	public BookPageInfo mBookPageInfo;

	public PageInfo() {

	}

	public PageInfo(int pageType, int pageNo) {
		this.pageType = pageType;
		this.pageNo = pageNo;
	}

	/**
	 * mBookPageInfo is not printed.
	 */
	@Override
	public String toString() {
		return "PageInfo [pageType=" + pageType + ", pageNo=" + pageNo
				+ ", filePath=" + filePath + ", bookPagesInfo=" + bookPagesInfo
				+ "]";
	}

}
