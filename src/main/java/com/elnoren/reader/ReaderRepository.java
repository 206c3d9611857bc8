/*
 * A lazily created singleton over CReaderDatabase for reading preferences and reading records.
 * Reads come either as direct values on the calling thread or as LiveData from the DAOs. Saves run
 * inside RxLoadTask.doInBackground and return LiveData carrying a Resource2 result. Exceptions are
 * caught there and turned into an error resource holding the exception message.
 */
package com.elnoren.reader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.elnoren.reader.db.CReaderDatabase;
import com.elnoren.reader.db.Preference;
import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.reader.epub.Resource2;
import com.elnoren.reader.epub.RxLoadTask;

public class ReaderRepository {

    /**
     * volatile is needed for double-checked locking, so other threads never see a reference to a
     * half-built instance.
     */
    public static volatile ReaderRepository instance;

    public CReaderDatabase database;

    public ReaderRepository(Context context) {
        this.database = CReaderDatabase.getInstance(context.getApplicationContext());
    }

    /**
     * The first check skips the lock once the instance exists, and the second check inside the
     * lock stops two threads from both creating one. Only the first caller's context is used.
     */
    public static ReaderRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (ReaderRepository.class) {
                if (instance == null) {
                    instance = new ReaderRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * A blocking query that runs on the calling thread, unlike the LiveData variant below.
     */
    public Preference getPreference(String userId) {
        return database.preferenceDao().findByUserId(userId);
    }

    public LiveData<Preference> getPreferenceLiveData(@NonNull String userId) {
        return database.preferenceDao().observeByUserId(userId);
    }

    public ReadingRecord getReadingRecord(@NonNull String userId, @NonNull String bookId) {
        return database.readingRecordDao().findRecord(userId, bookId);
    }

    public LiveData<ReadingRecord> getReadingRecordLiveData(@NonNull String userId, @NonNull String bookId) {
        return database.readingRecordDao().observeRecord(userId, bookId);
    }

    /**
     * Always inserts; how a row that already exists is handled is left to the DAO's insert. A row
     * id above 0 counts as success, and anything else becomes an error with a fixed message and
     * false.
     */
    public LiveData<Resource2<Boolean>> savePreference(Preference preference) {
        return new RxLoadTask<Preference, Boolean>() {

            @NonNull
            @Override
            public Resource2<Boolean> doInBackground(Preference preference) {
                Resource2<Boolean> resource;
                try {
                    int rowId = database.preferenceDao().insert(preference);
                    resource = rowId > 0 ? Resource2.success(true) : Resource2.error("保存失败", false);
                } catch (Exception e) {
                    e.printStackTrace();
                    resource = Resource2.error(e.getMessage(), false);
                }
                return resource;
            }
        }.load(preference);
    }

    public LiveData<Resource2<Boolean>> saveReadingRecord(ReadingRecord record) {
        return new RxLoadTask<ReadingRecord, Boolean>() {

            @NonNull
            @Override
            public Resource2<Boolean> doInBackground(ReadingRecord record) {
                Resource2<Boolean> resource;
                try {
                    // Looks up an existing row by user and book to choose between insert and
                    // update.
                    ReadingRecord local = database.readingRecordDao().findRecord(record.getUserId(), record.getBookId());
                    if (local == null) {
                        long rowId = database.readingRecordDao().insert(record);
                        resource = rowId > 0 ? Resource2.success(true) : Resource2.error("保存失败", false);
                    } else {
                        // Keeps the stored position when either incoming field is 0. Example:
                        // stored 12 of 300 and incoming 0 of 300 saves 12 of 300; incoming 5 of 0
                        // also saves 12 of 300, because both fields are copied.
                        if (record.getPageNumber() == 0 || record.getPageCount() == 0) {
                            record.setPageNumber(local.getPageNumber());
                            record.setPageCount(local.getPageCount());
                        }
                        // Reports success only when at least one row was updated.
                        int rows = database.readingRecordDao().update(record);
                        resource = rows > 0 ? Resource2.success(true) : Resource2.error("更新失败", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resource = Resource2.error(e.getMessage(), false);
                }
                return resource;
            }
        }.load(record);
    }

    public LiveData<Resource2<Boolean>> savePreferenceOrUpdate(Preference preference) {
        return new RxLoadTask<Preference, Boolean>() {

            @NonNull
            @Override
            public Resource2<Boolean> doInBackground(Preference preference) {
                Resource2<Boolean> resource;
                try {
                    // Preferences are keyed by user id alone, so there is at most one lookup per
                    // user here.
                    Preference local = database.preferenceDao().findByUserId(preference.getUserId());
                    if (local == null) {
                        // Uses insertIfAbsent instead of insert, and a row id above 0 counts as
                        // saved.
                        long rowId = database.preferenceDao().insertIfAbsent(preference);
                        resource = rowId > 0 ? Resource2.success(true) : Resource2.error("保存失败", false);
                    } else {
                        // Reports an update error when no row changed.
                        int rows = database.preferenceDao().update(preference);
                        resource = rows > 0 ? Resource2.success(true) : Resource2.error("更新失败", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resource = Resource2.error(e.getMessage(), false);
                }
                return resource;
            }
        }.load(preference);
    }
}
