package com.elnoren.reader;

import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.router.reader.bean.CBook;

import java.util.List;

/**
 * Answer of ReadingRecordLoader.loadReadingRecords on the main thread: one record (or null) per book that
 * has an id.
 */
public interface ReadingRecordsLoaderCallback {
    void onComplete(String userId, List<CBook> cBooks, List<ReadingRecord> records);
}
