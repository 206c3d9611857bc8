/*
 * Declares callbacks over LogRecord tasks held in an iterable TaskList: adding and removing tasks,
 * marking start, completion, failure and pause, saving progress, size, offset and status updates,
 * error records and Placeholder logs.
 */
package download2;

import java.util.List;

import app.core.LogRecord;
import app.core.Placeholder;

public interface DownloadListener {

    /**
     * An iterable collection of LogRecord entries that also allows insertion at a given position.
     */
    interface TaskList extends Iterable<LogRecord> {
        void addItem(LogRecord record);

        void removeItem(LogRecord record);

        void clearItems();

        void insertItem(int index, LogRecord record);
    }

    TaskList getTasks();
    LogRecord getTask(int i);
    void addTask(LogRecord record);
    void removeTask(LogRecord record);
    void markStarted(int i);
    void markCompleted(int i);
    void markFailed(int i, Throwable th);
    void markPaused(int i);
    void saveProgress(int i, String str, long j, long j2, int i2);
    void addLog(Placeholder placeholder);
    List<Placeholder> getLogs(int i);
    void updateFileInfo(int i, long j, String str, String str2);
    void updateStatus(int i, int i2, long j);
    void updateSize(int i, long j);
    void recordError(int i, Throwable th, long j);
    void updateTotal(int i, long j);
    void updateOffset(int i, long j);
    void setPriority(int i, int i2);
    boolean remove(int i);
    void clear();
}
