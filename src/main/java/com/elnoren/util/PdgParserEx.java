// Stand-in for the vendor's native PDG/PDZ book parser (its JNI library can't be had here): it reads no book,
// so a PDZ/PDG/PDZX file can't be opened, converted or certified; the user, device and binding it is given are
// kept. The readers and the bookshelf treat these answers as "not a readable book".
package com.elnoren.util;

public class PdgParserEx {
    private String did;
    private String userName;
    private String bindingInfo;

    public void setDid(String did) {
        this.did = did;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setBindingInfo(String bindingInfo) {
        this.bindingInfo = bindingInfo;
    }

    /** The binding written into a book file: none can be read. */
    public String getBindingInfo(String bookPath) {
        return null;
    }

    /** The book type of a file (50 pdg folder, 51 pdg with info ...): unknown. */
    public int getBookType(String bookPath) {
        return 0;
    }

    public String getCert(String bookPath, String user, String deviceId) {
        return null;
    }

    public String getCertEx(String bookPath, String user, String deviceId, String a, String b, String c) {
        return null;
    }

    public String getMetaData() {
        return null;
    }

    public String getMetaDataEx(String bookPath) {
        return null;
    }

    /** Converting a book to its output file: nothing is written. */
    public int getOutputFile(String bookPath, String outputPath, String bookKey) {
        return -1;
    }

    public int getOutputFileEx(String bookPath, String outputPath, String bookKey) {
        return -1;
    }

    public int[] getPageInfo() {
        return null;
    }

    public void Clear() {
    }
}
