/*
 * Wraps a native library, named "pdfparser10" and loaded when the class is first initialized, and
 * exposes it through native methods that open and close a document (StartPdf/EndPdf), count,
 * prepare and render pages, map page sizes to file names, and return authorization, certificate
 * and metadata strings. Alongside these, ordinary Java fields hold a DID, user name, binding info,
 * output size and zoom type through getters and setters.
 */
package com.elnoren.util;

public class pdzParser {
	private String m_strDid;
	private String m_strUserName;
	private String m_strBindingInfo;
	private int m_nOutputHeight;
	private int m_nOutputWidth;
	private int m_nZoomType;
	
	static{
		// Runs once at class initialization; if the library cannot be found, System.loadLibrary
		// throws UnsatisfiedLinkError and the class cannot be used at all, including its plain
		// Java accessors.
		System.loadLibrary("pdfparser10");
	}
	
	public native String GetSpecifiedPage(int nPageIndex, int nType);
	
	public native void SetBookAuth(String strAuthCode);
	
	public native int getPdfPageNum();
	public native byte[] SaveAsBmp(int nWidth, int nHeight, String strRootBookDirPath);
	
	/**
	 * OutputWidth and OutputHeight are arrays rather than ints, so native code can write values
	 * into them that the caller reads afterwards; they are separate from the
	 * m_nOutputWidth/m_nOutputHeight fields.
	 */
	public native void StartPdf(String strPdf, String strDid, String strUserName, int[] OutputWidth, int[] OutputHeight, String strBindingInfo);
	public native void EndPdf();	
	
	public native String getInFileName(int nPageWidth, int nPageHeight);

	public native int getNumberInFile(int nPageWidth, int nPageHeight);

	public native int preparePage(int nPage, int mounth);
	
	public native int[] getPageInfo();

	public native String getPdgFileName(String strPdgDid , int nPageNumInfile,int nPageWidth);
	public native int[] getPdgPageInfo(String strPdgDid);	

	public native String getSSAuth(String strBookName, int nDownLoadType, int nBookFormatType);
	
	public native String getCert(String strDid, String U, String strBindingInfo, String strPuKeyModulus);
	
	public native String getMetaData();
	/**
	 * These accessors only read and write Java fields; nothing in this Java code passes them to
	 * the native methods, which take their inputs as arguments.
	 */
	public String getBindingInfo() {
		return this.m_strBindingInfo;
	}
	public String getDid() {
		return m_strDid;
	}
	public int getOutputHeight() {
		return m_nOutputHeight;
	}
	public int getOutputWidth() {
		return m_nOutputWidth;
	}
	public String getUserName() {
		return m_strUserName;
	}
	public int getZoomType() {
		return m_nZoomType;
	}
	
	public void setBindingInfo(String strBindingInfo) {
		m_strBindingInfo=strBindingInfo;
	}
	public void setDid(String strDid){
		m_strDid=strDid;
	}
	public void setOutputHeight(int nHeight) {
		m_nOutputHeight=nHeight;
	}
	public void setOutputWidth(int nWidth) {
		m_nOutputWidth=nWidth;
	}
	public void setUserName(String strUserName) {
		m_strUserName=strUserName;
	}
	public void setZoomType(int nType) {
		m_nZoomType=nType;
	}
}
