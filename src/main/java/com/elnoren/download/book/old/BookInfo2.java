/*
 * Common book index contract: type code plus protocol string accessors.
 */
package com.elnoren.download.book.old;

public interface BookInfo2 {

	/**获取书籍类型。DL_TYPE_PDZ或DL_TYPE_PAGE
	 * @return 类型
	 */
	public int getType();
	public String getBookProtocol();
	public void setBookProtocol(String bookProtocol);
}
