package com.gartetor.bookstore.document;

import java.io.Serializable;
import java.util.List;

/** A group of the bookstore's hot list: its catalogue id, name, description, image and books. */
public class HotBookGroup implements Serializable {

    public int cataId;
    public String name;
    public String description;
    public String imageUrl;
    public List<BaseBookInfo> books;
}
