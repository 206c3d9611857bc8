package com.elnoren.reader.document;

/**
 * The notes of the current page, as the EPUB parser gives them (the page's share of CurBookNotes).
 */
public class CurPageNotes {
    public NoteInfo[] Notes;
}
