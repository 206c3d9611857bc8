package com.elnoren.document;

/**
 * One library a book is bound to, as the book's ulib XML lists it: the library's id and the
 * number of bindings it allows.
 */
public class ULibInfo {
    public int id;
    public int bindnum;
}
