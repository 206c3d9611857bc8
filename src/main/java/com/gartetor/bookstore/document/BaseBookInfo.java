package com.gartetor.bookstore.document;

import java.io.Serializable;

/** What every book of the bookstore shows: its cover. */
public class BaseBookInfo implements Serializable {
    private String bookCover;
    private String imgUrl;

    public String getBookCover() { return bookCover; }
    public void setBookCover(String bookCover) { this.bookCover = bookCover; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
}
