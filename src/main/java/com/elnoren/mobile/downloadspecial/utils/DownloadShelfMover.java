/*
 * Moves past download tasks onto the local book shelf, and separately pauses running downloads.
 * moveDownloadsToShelf runs on its own thread. It reads every task from DownloadManager, reverses
 * the list and folds repeated cateId 1 tasks with mergeDuplicateTasks. It then parses each task's
 * JSON content into a Book and inserts the books whose ssid is not yet stored. Once the loop ends
 * it stores the app version name under moveFlagKey, which hasMovedToShelf reads back.
 */
package com.elnoren.mobile.downloadspecial.utils;

import android.content.Context;

import app.version.VersionUtil;
import com.elnoren.dao.ShelfDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.gartetor.util.StringUtils3;

import app.util5.BookUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadShelfMover {

    /**
     * Preference key whose value stays blank until a migration loop has completed, then holds the
     * app version name.
     */
    public static final String moveFlagKey = "moveDownloadToBookShelf";

    public static DownloadShelfMover create() {
        return new DownloadShelfMover();
    }

    /**
     * 暂停所有下载中任务
     */
    public static void pauseActiveDownloads(Context context) {
        DownloadManager manager = DownloadManager.getInstance(context);
        List<DownloadTask> tasks = manager.getAllTasks();
        for (DownloadTask task : tasks) {
            // DOWNLOADING and INITIALIZE both count as active; each matching task is set to PAUSE
            // and written back through updateTask, and other states are left as they are.
            if (task.getDownloadState() == DownloadState.DOWNLOADING
                    || task.getDownloadState() == DownloadState.INITIALIZE) {
                task.setDownloadState(DownloadState.PAUSE);
                manager.updateTask(task);
            }
        }
    }

    /**
     * 把有效下载过任务转移至书架
     */
    public void moveDownloadsToShelf(final Context context) {
        // The work runs on a plain background thread. An exception, or an empty task list, ends
        // the run before moveFlagKey is written, so the migration still looks pending.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Context appContext = context.getApplicationContext();

                    ShelfDao shelfDao = new SqliteShelfDao(appContext);

                    List<DownloadTask> tasks = DownloadManager.getInstance(appContext).getAllTasks();
                    if (null == tasks || tasks.isEmpty()) {
                        return;
                    }
                    // Reversing first means that, among tasks sharing an enclosure, the one last
                    // in the list from getAllTasks is the one mergeDuplicateTasks keeps.
                    Collections.reverse(tasks);
                    List<DownloadTask> mergedTasks = mergeDuplicateTasks(tasks);
                    if (mergedTasks.isEmpty()) {
                        return;
                    }
                    for (DownloadTask temp : mergedTasks) {
                        String json = temp.getContent();
                        if (StringUtils3.isBlank(json)) {
                            continue;
                        }
                        Book book = BookUtils.parseBookJson(json);
                        if (null == book) {
                            continue;
                        } else if (temp.getCateId() == 0) {
                            // cateId 0 tasks are tagged source 12 and only finished ones move; any
                            // other cateId is tagged 13 and moves in any state.
                            book.book_source = 12;
                            if (temp.getDownloadState() != DownloadState.FINISHED) {
                                //只迁移已完成的
                                continue;
                            }
                        } else {
                            book.book_source = 13;
                        }
                        //转移之后，加入书架的文件都出现在”已完成“中
                        book.completed = 1;
                        // ssid decides duplicates, so a book already on the shelf keeps its stored
                        // row and is not overwritten.
                        if (!shelfDao.isExist(book.ssid)) {
                            shelfDao.insert(book);
                        }
                    }
                    SharedPrefsUtils.putString2(appContext,
                            moveFlagKey, VersionUtil.getVersionName(appContext));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Folds cateId 1 tasks that share an enclosure into the first one kept, editing the given list
     * in place and returning that same list; other cateId values pass through untouched. The kept
     * task gets sum as the group size and count as its FINISHED members, and each folded task's
     * finished size is added to its totalSize. Example: FINISHED, DOWNLOADING, FINISHED with one
     * enclosure leave one task with sum 3 and count 2.
     */
    public final List<DownloadTask> mergeDuplicateTasks(List<DownloadTask> tasks) {
        List<DownloadTask> tempList = new ArrayList<>();
        boolean isExist = false;
        boolean isExist1 = false;
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask downloadTask = tasks.get(i);
            if (downloadTask.getCateId() == 1) {
                isExist = false;
                for (DownloadTask task : tempList) {
                    if (task.getEnclosure().equals(downloadTask.getEnclosure())) {
                        isExist = true;
                    }
                }
                if (isExist) {
                    isExist1 = false;
                    DownloadTask tempDownloadTask = null;
                    for (DownloadTask task : tempList) {
                        if (downloadTask.getEnclosure().equals(task.getEnclosure())) {
                            tempDownloadTask = task;
                            isExist1 = true;
                            break;
                        }
                    }
                    if (isExist1) {
                        tempDownloadTask.setSum(tempDownloadTask.getSum() + 1);
                        if (downloadTask.getDownloadState() == DownloadState.FINISHED) {
                            tempDownloadTask.setCount(tempDownloadTask.getCount() + 1);
                        }
                        tempDownloadTask.setTotalSize(tempDownloadTask.getTotalSize() + downloadTask.getFinishedSize());
                        tasks.remove(downloadTask);
                        // Removing shifts later items left, so the index steps back to visit the
                        // item now at position i.
                        i--;
                    }
                } else {
                    downloadTask.setSum(1);
                    if (downloadTask.getDownloadState() == DownloadState.FINISHED) {
                        downloadTask.setCount(1);
                    }
                    tempList.add(downloadTask);
                }
            }
        }
        return tasks;
    }

    //尚未记录迁移版本时返回true
    public boolean hasMovedToShelf(Context context) {
        // Only moveDownloadsToShelf writes this key, after its loop finishes.
        String value = SharedPrefsUtils.getString6(context, moveFlagKey, "");
        return StringUtils3.isBlank(value);
    }
}
