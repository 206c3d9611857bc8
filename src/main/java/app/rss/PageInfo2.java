package app.rss;

/**
 * Plain paging holder. Every number starts at 0 and pubDate starts as null until it is set.
 */
public class PageInfo2 {

	public String pubDate;
	public int count = 0;
	public int currentPage = 0;
	/**
	 * The fields are public, so the setters are not the only way these values change.
	 */
	public int totalPage = 0; 
    public int numPerPage = 0;
    
    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }
    /**
     * @return the currentPage
     */
    public int getCurrentPage() {
        return currentPage;
    }
    /**
     * @return the numPerPage
     */
    public int getNumPerPage() {
        return numPerPage;
    }
    /**
     * @return the pubDate
     */
    public String getPubDate() {
        return pubDate;
    }
    /**
     * @return the totalPage
     */
    public int getTotalPage() {
        return totalPage;
    }
    /**
     * @param count the count to set
     */
    public void setCount(int count) {
        this.count = count;
    }
    /**
     * @param cpage the currentPage to set
     */
    public void setCurrentPage(int cpage) {
        this.currentPage = cpage;
    }
    /**
     * @param numPerPage the numPerPage to set
     */
    public void setNumPerPage(int numPerPage) {
        this.numPerPage = numPerPage;
    }
    /**
     * @param pubDate the pubDate to set
     */
    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }
    /**
     * @param totalPage the totalPage to set
     */
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
