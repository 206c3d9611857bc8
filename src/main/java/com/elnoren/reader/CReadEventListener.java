package com.elnoren.reader;

import com.elnoren.router.reader.bean.CBook;

/** Told by CReader of what happens while a book is read: a page turned to (position of total). */
public interface CReadEventListener {

    void onFlipPage(CBook cBook, int position, int total);
}
