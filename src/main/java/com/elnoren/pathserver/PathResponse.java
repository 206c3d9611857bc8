/*
 * A serializable holder for the outcome of one path request: book metadata, links, the error code
 * and message, and auth values. PathResponseParser fills it from the server's XML. The activity
 * copies fields into a Book, adjusts the page range, and passes the object on as an Intent extra.
 * The header-name constants sit here, but no code in this class reads them.
 */
package com.elnoren.pathserver;

import java.io.Serializable;
import java.util.HashMap;

public class PathResponse implements Serializable {
	private static final long serialVersionUID = -1402638379746023516L;
	public static final String HTTP_HREAD_SSAUTH = "SSAuth";
	public static final String HTTP_HREAD_BOOKAUTH = "BookAuth";
	public static final String HTTP_HREAD_HDDINFO = "HDDINFO";
	public static final String HTTP_HREAD_SSCT = "SSCT";
	public static final String HTTP_HREAD_SSRANDOM = "SSRANDOM";
	public static final String HTTP_HREAD_SERVERAUTH = "ServerAuth";
	private String errorMsg;
	private String mediaType;
	private String ssId;
	private int errorCode;
	private String certFilePath;
	/**
	 * Total page count from the Pages element; the activity may replace it with an end page when
	 * reading a chapter.
	 */
	private int pages;
	private String bookUrl;
	private String bookName;
	private String pdzUrl;
	private String errorUrl;
	/**
	 * First text page, taken from the text Reference's href file name; defaults to 0 until the
	 * parser sets it.
	 */
	private int startPage;
	private String publishDate;
	private String author;
	private String publisher;
	private String ssct;
	private String ssRand;
	private String serverAuth;
	private String bookAuth;
	private int userAccount;
	
    /**
     * Maps each typed Reference's position, in order of arrival, to a type code from 1 (cover) to
     * 6 (text). For example, a cover and then a toc give {0=1, 1=5}.
     */
    public HashMap<Integer,Integer> pageType = new HashMap<Integer, Integer>();
    /**
     * Maps a type code to the page count of the last Reference of that type, so a second text
     * Reference overwrites the first count.
     */
    public HashMap<Integer,Integer> pageInfo = new HashMap<Integer, Integer>();
	
	public String getAuthor() {
		return author;
	}

	public String getBookAuth() {
		return bookAuth;
	}

	public String getBookName() {
		return bookName;
	}

	public String getBookUrl() {
		return bookUrl;
	}

	public String getCertFilePath() {
		return certFilePath;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public String getErrorUrl() {
		return errorUrl;
	}

	public String getMediaType() {
		return mediaType;
	}

	public int getPages() {
		return pages;
	}

	public String getPdzUrl() {
		return pdzUrl;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getSSCT() {
		return ssct;
	}
	
	public String getSSId() {
		return ssId;
	}

	public String getSSRand() {
		return ssRand;
	}

	public String getServerAuth() {
		return serverAuth;
	}
	public int getStartPage() {
		return startPage;
	}

	public int getUserAccount() {
		return userAccount;
	}

	public void setAuthor(String strAuthor) {
		this.author = strAuthor;
	}

	public void setBookAuth(String strBookAuth) {
		this.bookAuth = strBookAuth;
	}

	public void setBookName(String strBookName) {
		this.bookName = strBookName;
	}

	public void setBookUrl(String strBookUrl) {
		this.bookUrl = strBookUrl;
	}

	public void setCertFilePath(String strCertFilePath) {
		this.certFilePath = strCertFilePath;
	}

	public void setErrorCode(int nErrorCode) {
		this.errorCode = nErrorCode;
	}

	public void setErrorMsg(String strErrorMsg) {
		this.errorMsg = strErrorMsg;
	}

	public void setErrorUrl(String strErrorUrl) {
		this.errorUrl = strErrorUrl;
	}

	public void setMediaType(String strMediaType) {
		this.mediaType = strMediaType;
	}

	public void setPages(int nPages) {
		this.pages = nPages;
	}

	public void setPdzUrl(String strPdzUrl) {
		this.pdzUrl = strPdzUrl;
	}

	public void setPublishDate(String strPublishDate) {
		this.publishDate = strPublishDate;
	}

	public void setPublisher(String strPublisher) {
		this.publisher = strPublisher;
	}

	public void setSSCT(String strSSCT) {
		this.ssct = strSSCT;
	}

	public void setSSId(String strSSId) {
		this.ssId = strSSId;
	}

	public void setSSRand(String strSSRand) {
		this.ssRand = strSSRand;
	}

	public void setServerAuth(String strServerAuth) {
		this.serverAuth = strServerAuth;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	public void setUserAccount(int nUserAccount) {
		this.userAccount = nUserAccount;
	}
}
