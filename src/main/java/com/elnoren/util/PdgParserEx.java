// Stand-in for PdgParserEx, the vendor's native PDG book parser (opens PDG/PDZ books, reads their certificate,
// metadata and page counts, signs page requests and writes the decrypted copy; native code that can't be had here).
// It opens no book and decodes nothing: it answers as a parser that failed to open the book (no type, no
// certificate, no metadata, no page info, no binding info, no signature) and writes no file. It sits in
// src/main/java beside the app's BookCertInfo, which getCertEx returns.
package com.elnoren.util;

import com.elnoren.reader.document.BookCertInfo;

public class PdgParserEx {

    /** Set by the reader once a book is bound to the user; kept as given. */
    private String m_strBindingInfo;
    private String m_strDid;
    private String m_strUserName;

    /** The book's type (1 certificate book, 2 PDZ, 4 PDF with certificate, 50/51 PDG folders): -1, none opened. */
    public int getBookType(String strBookPath) {
        return -1;
    }

    /** The book's certificate XML: null, none read. */
    public String getCert(String strBookPath, String strUserName, String strDid) {
        return null;
    }

    /** The certificate filled into the named class: null, none read. */
    public BookCertInfo getCertEx(String strBookPath, String strVer, String strDid, String strType,
            String strUnit, String strClassName) {
        return null;
    }

    /** The metadata XML of the book opened last: null, none opened. */
    public String getMetaData() {
        return null;
    }

    /** The book's metadata XML: null, none read. */
    public String getMetaDataEx(String strBookPath) {
        return null;
    }

    /** The start page and the page count of each page kind: null, none read. */
    public int[] getPageInfo() {
        return null;
    }

    /** The binding info stored in a PDG file: null, none read. */
    public String getBindingInfo(String strPdgFile) {
        return null;
    }

    /** The signature of a page request: empty, none made. */
    public String getSSAuth(String strPath, int nUserAccount, int nUniqueId) {
        return "";
    }

    /** Writes the decrypted book to strOutputPath: nothing is written. */
    public void getOutputFile(String strBookPath, String strOutputPath, String strBookKey) {
    }

    /** Writes the decrypted PDF to strOutputPath: nothing is written. */
    public void getOutputFileEx(String strBookPath, String strOutputPath, String strKeySign) {
    }

    public void setBindingInfo(String strBindingInfo) {
        m_strBindingInfo = strBindingInfo;
    }

    public void setDid(String strDid) {
        m_strDid = strDid;
    }

    public void setUserName(String strUserName) {
        m_strUserName = strUserName;
    }

    /** Frees the opened book and the settings. */
    public void Clear() {
        m_strBindingInfo = null;
        m_strDid = null;
        m_strUserName = null;
    }
}
