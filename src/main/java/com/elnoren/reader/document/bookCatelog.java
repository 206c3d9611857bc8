package com.elnoren.reader.document;

/**
 * One entry of a book's catalog as the book parsers fill it: its place in the list (index), its
 * depth (level, 1 at the top), its title, its id and the page it starts on.
 */
public class bookCatelog {
    public int index;
    public int level;
    public String title;
    public int id;
    public int startPage;
}
