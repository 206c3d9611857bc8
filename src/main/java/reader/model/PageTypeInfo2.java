/*
 * Describes one range of pages of a given type: its description, first page and page count.
 */
package reader.model;

public class PageTypeInfo2 {
	public int pageType;
	public String pageDesc;
	public int startPage;
	public int pageNum;

	public String getPageDesc() {
		return pageDesc;
	}

	public int getPageNum() {
		return pageNum;
	}

	public int getPageType() {
		return pageType;
	}
	
	public int getSafeStartPage(){
		// A start of zero or below is treated as page 1; for example 0 or -3 give 1, and 7 gives
		// 7.
		return startPage <= 0 ? 1 : startPage; 
	}

	public void setPageDesc(String pageDesc) {
		this.pageDesc = pageDesc;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public void setPageType(int pageType) {
		this.pageType = pageType;
	}

	/**
	 * @param startPage
	 *            the startPage to set
	 */
	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

}
