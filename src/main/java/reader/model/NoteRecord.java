package reader.model;

/**
 * One note with its book, its page and the time it was inserted and updated.
 */
public class NoteRecord {

	public String ssId;
	public String bookName;
	public int pageType;
	// 基于实际页码
	public int pageNo;
	public String record;
	public String remark;
	public long insertTime;
	public long updateTime;

	/**
	 * @return the insertTime
	 */
	public long getInsertTime() {
		return insertTime;
	}

	/**
	 * @return the pageNo
	 */
	public int getPageNo() {
		return pageNo;
	}

	/**
	 * @return the pageType
	 */
	public int getPageType() {
		return pageType;
	}

	/**
	 * @return the record
	 */
	public String getRecord() {
		return record;
	}

	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @return the bookName
	 */
	public String getBookName() {
		return bookName;
	}

	/**
	 * @return the updateTime
	 */
	public long getUpdateTime() {
		return updateTime;
	}

	public String getSsId() {
		return ssId;
	}

	/**
	 * @param ssid
	 *            the ssId to set
	 */
	public void setSsId(String ssid) {
		this.ssId = ssid;
	}

	/**
	 * @param insertTime
	 *            the insertTime to set
	 */
	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}

	/**
	 * @param pageNo
	 *            the pageNo to set
	 */
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	/**
	 * @param record
	 *            the record to set
	 */
	public void setRecord(String record) {
		this.record = record;
	}

	/**
	 * @param remark
	 *            the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @param title
	 *            the bookName to set
	 */
	public void setBookName(String title) {
		this.bookName = title;
	}

	/**
	 * @param updateTime
	 *            the updateTime to set
	 */
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * @param pageType
	 *            the pageType to set
	 */
	public void setPageType(int pageType) {
		this.pageType = pageType;
	}

}
