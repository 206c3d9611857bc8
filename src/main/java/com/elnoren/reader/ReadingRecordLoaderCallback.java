package com.elnoren.reader;

import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.router.reader.bean.CBook;

/**
 * Answer of ReadingRecordLoader.loadReadingRecord on the main thread; the record is null when the user has
 * not read the book.
 */
public interface ReadingRecordLoaderCallback {
    void onComplete(String userId, CBook cBook, ReadingRecord record);
}
