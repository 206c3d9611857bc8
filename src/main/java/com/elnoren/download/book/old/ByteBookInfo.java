package com.elnoren.download.book.old;

/**
 * 书籍字节信息
 */
public interface ByteBookInfo extends BookInfo2{

	/**获取已存在字节长度
	 * @return int 
	 */
	public int getExistBytes();
	
	/**获取书籍中的总字节长度，全本书
	 * @return int
	 */
	public int getTotalBytes();
}
