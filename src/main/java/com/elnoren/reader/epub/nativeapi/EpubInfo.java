package com.elnoren.reader.epub.nativeapi;

/**
 * The metadata of an EPUB: title, creator (author), subject, publisher, date, language and the cover image bytes.
 */
public class EpubInfo {
    public String title;
    public String creator;
    public String subject;
    public String publisher;
    public String date;
    public String language;
    public String identifier;
    public byte[] coverData;

    @Override
    public String toString() {
        return "title:" + title + ", creator:" + creator + ", publisher:" + publisher + ", date:" + date
                + ", cover:" + (coverData == null ? 0 : coverData.length);
    }
}
