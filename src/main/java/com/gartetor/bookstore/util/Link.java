package com.gartetor.bookstore.util;

/** A link of an OPDS feed or entry: its href, MIME type, rel and title, as the feed parser reads them. */
public class Link {

    public String linkhref;
    public String linktype;
    public String linkrel;
    public String title;

    public Link() {
    }

    public Link(String href, String type, String rel) {
        this.linkhref = href;
        this.linktype = type;
        this.linkrel = rel;
    }

    public String getLinkhref() {
        return linkhref;
    }

    public void setLinkhref(String linkhref) {
        this.linkhref = linkhref;
    }

    public String getLinktype() {
        return linktype;
    }

    public void setLinktype(String linktype) {
        this.linktype = linktype;
    }

    public String getLinkrel() {
        return linkrel;
    }

    public void setLinkrel(String linkrel) {
        this.linkrel = linkrel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
