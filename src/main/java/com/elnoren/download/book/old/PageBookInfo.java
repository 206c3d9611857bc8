package com.elnoren.download.book.old;

/**
 * 书籍的页信息
 */
public interface PageBookInfo extends BookInfo2{

	/**返回已存在页数
	 * @return int
	 */
	public int getExistPages();
	
	/**返回总页数
	 * @return int
	 */
	public int getTotalPages();
}
