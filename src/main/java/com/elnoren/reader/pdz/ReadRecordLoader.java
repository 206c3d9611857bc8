/*
 * Builds a CReadRecord from the stored read position of a book, or returns null when none is
 * stored.
 */
package com.elnoren.reader.pdz;

import app.database2.BookmarkDao;
import reader.model.NoteRecord;

public class ReadRecordLoader {

    public static CReadRecord loadReadRecord(String bookSsid) {
        NoteRecord readPosition = new BookmarkDao().getReadPosition(bookSsid);
        CReadRecord record = null;
        if (readPosition != null) {
            record = new CReadRecord();
            record.setSsid(bookSsid);
            record.setPageNo(readPosition.getPageNo());
            record.setPageType(readPosition.getPageType());
            // The later of the insert and update times is used; for example, an insert at 1000 and
            // an update at 5000 give 5000.
            record.setLastReadTime(Math.max(readPosition.getInsertTime(), readPosition.getUpdateTime()));
        }
        return record;
    }

}
