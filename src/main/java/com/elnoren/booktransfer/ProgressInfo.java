/*
 * Serializable record of one book transfer's title, byte progress, total size, SSID and direction,
 * carried in broadcast extras to the progress screen.
 */
package com.elnoren.booktransfer;

import java.io.Serializable;

public class ProgressInfo implements Serializable{
	private static final long serialVersionUID = -813275091684617276L;
	private String bookTitle;
	private int curProgress;
	private int bookSize;
	private String ssid;
	private int transfer_direction;
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ProgressInfo other = (ProgressInfo) obj;
		if (!ssid.equals(other.ssid))
			return false;
		return true;
	}
	public int getBookSize() {
		return bookSize;
	}
	public String getBookTitle() {
		return bookTitle;
	}
	public int getCurProgress() {
		return curProgress;
	}
	public String getSsid() {
		return ssid;
	}
	public int getTransfer_direction() {
		return transfer_direction;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ssid.hashCode();
		return result;
	}
	public void setBookSize(int bookSize) {
		this.bookSize = bookSize;
	}
	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}
	public void setCurProgress(int curProgress) {
		this.curProgress = curProgress;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public void setTransfer_direction(int transfer_direction) {
		this.transfer_direction = transfer_direction;
	}
}
