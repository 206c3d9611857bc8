package com.elnoren.reader.pdz.document;

/** The metadata a PDG/PDZ book carries: its ssid, title, author, publisher, date and page count. */
public class BookMeta {
    public String ssid;
    public String title;
    public String author;
    public String publisher;
    public String publishdate;
    public int pageNum;

    public String getSsid() {
        return ssid;
    }

    public String getTitle() {
        return title;
    }
}
