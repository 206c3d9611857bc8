/*
 * Stores, queries and deletes the current account's cloud download records through CloudDownDao,
 * and removes the matching files under the storage directory. Most DAO calls key on the puid of
 * AccountManager's current account plus an objectId, so each row belongs to one user. Writes and
 * checks that return LiveData run on a new thread through RxJava and deliver a single
 * CloudBaseResponse or Result on the main thread. Two list queries turn a DAO LiveData into a
 * one-shot snapshot and regroup it with groupByDownState into sections, each led by a header row.
 * saveDownload is the shared upsert, and scanLocalDownloads uses it to rebuild rows from files
 * found on disk.
 */
package app.solvitor;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.library.async2.CallData;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DownCloudData;
import com.elnoren.mobile.dalnetia.DalneTiaStorage;
import com.elnoren.mobile.dalnetia.persistence.db.CloudDownDatabase;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;

import com.elnoren.android.log.LogFacade;

import com.liulishuo.okdownload.DownloadTask;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;

import app.util4.CommonUtils2;

import app.json.JsonUtils;

import asynctask.AsyncTasks;
import asynctask.BackgroundCallable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * 下载文件管理
 */
public class CloudDownloadRepository {
    /**
     * Lazily built shared instance; volatile so that the double-checked creation in getInstance
     * hands other threads a fully constructed object.
     */
    public volatile static CloudDownloadRepository instance;
    /**
     * Database handle taken once in the constructor; every DAO call in this class goes through its
     * CloudDownDao.
     */
    private CloudDownDatabase database;

    public CloudDownloadRepository(Context context) {
        database = CloudDownDatabase.getInstance(context);
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the second
     * check stops two racing threads from both constructing it. The context is used only by the
     * call that constructs; later calls return the existing instance whatever context they pass.
     */
    public static CloudDownloadRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (CloudDownloadRepository.class) {
                if (instance == null) {
                    instance = new CloudDownloadRepository(context);
                }
            }
        }
        return instance;
    }

    /**
     * Answers, off the main thread, whether the given list holds a download that is not yet
     * complete. The returned LiveData starts empty and later receives one CloudBaseResponse whose
     * result is true if a row in an unfinished state is found, and false otherwise.
     */
    public LiveData<CloudBaseResponse> hasUnfinishedDownloads(List<DownCloudData> downloads) {
        MediatorLiveData<CloudBaseResponse> data = new MediatorLiveData<>();
        CloudBaseResponse response = new CloudBaseResponse();
        response.setResult(false);
        Observable.create(new ObservableOnSubscribe<CloudBaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<CloudBaseResponse> emitter) throws Exception {
                boolean hasUnfinishedDownloads = false;
                for (DownCloudData download: downloads) {
                    if (Objects.equals("-1000", download.getResId()) ||
                            Objects.equals("-2000", download.getResId())) {
                        break;
                    }
                    // Any of these four states counts as unfinished; the first match ends the scan
                    // because one is enough to answer true.
                    if (download.getDownState() == DownCloudData.DownState.STATE_PREPARE.ordinal()
                                    || download.getDownState() == DownCloudData.DownState.STATE_DOWNLOADING.ordinal()
                                    || download.getDownState() == DownCloudData.DownState.STATE_PAUSE.ordinal()
                                    || download.getDownState() == DownCloudData.DownState.STATE_ERROR.ordinal()) {
                        hasUnfinishedDownloads = true;
                        break;
                    }
                }
                response.setResult(hasUnfinishedDownloads);
                emitter.onNext(response);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CloudBaseResponse>() {
            @Override
            public void accept(CloudBaseResponse baseResponseResult) throws Exception {
                if (baseResponseResult != null) {
                    data.removeSource(data);
                    data.postValue(baseResponseResult);
                }
            }
        });
        return data;
    }

    /**
     * Returns the DAO's observed row for this objectId, scoped to the current account's puid.
     */
    public LiveData<DownCloudData> findDownloadByObjectId(String objectId) {
        return database.getCloudDownDao().observeByObjectId(AccountManager.getInstance().getAccount().getPuid(), objectId);
    }

    /**
     * Removes the completed row for objectId, then deletes the storage directory tree. The
     * response reports success only when the database delete removed at least one row; the file
     * deletion runs either way, and its outcome is not reported.
     */
    public LiveData<CloudBaseResponse> deleteCompletedFile(Context context, String objectId) {
        MediatorLiveData<CloudBaseResponse> data = new MediatorLiveData<>();
        CloudBaseResponse response = new CloudBaseResponse();
        response.setResult(false);
        Observable.create(new ObservableOnSubscribe<CloudBaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<CloudBaseResponse> emitter) throws Exception {
                // The ordinal of the complete state is passed to the DAO as the state to delete
                // by.
                int deletedCount = database.getCloudDownDao().deleteByDownState(objectId, DownCloudData.DownState.STATE_COMPLETE.ordinal());

                //删除所有文件
                DalneTiaStorage storage = DalneTiaStorage.getStorage(context);
                File downFileDir = storage.getDirectory();
                deleteRecursively(downFileDir);
                // A zero count leaves result false and msg unset, even though the directory above
                // has already been deleted.
                if (deletedCount > 0) {
                    response.setResult(true);
                    response.setMsg("删除成功");
                }
                emitter.onNext(response);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CloudBaseResponse>() {
            @Override
            public void accept(CloudBaseResponse baseResponseResult) throws Exception {
                if (baseResponseResult != null) {
                    data.postValue(baseResponseResult);
                }
            }
        });
        return data;
    }

    // 递归删除文件夹及文件夹下的文件
    private void deleteRecursively(File folder) {
        // listFiles returns null for a plain file or an unreadable directory, so a file passed in
        // skips the loop and is removed by the final delete; this is how deleteDownloadedFile can
        // pass a single file.
        File[] contents = folder.listFiles();
        if (contents != null && contents.length > 0) {
            for (File file : contents) {
                if (file.isFile()) {
                    file.delete();
                } else {
                    deleteRecursively(file);
                }
            }
        }
        // Runs after the children so the directory is empty when it is deleted; File.delete
        // returns false on failure, and that value is ignored here, as it is for each child.
        folder.delete();
    }

    /**
     * Deletes the row matching objectId and fileName and, only if a row went, removes
     * storageDir/fileName, which may be a single file or a whole folder. Example: a count of 1
     * deletes the path and posts result true with the success message; a count of 0 leaves the
     * disk untouched and posts result false.
     */
    public LiveData<CloudBaseResponse> deleteDownloadedFile(Context context, String objectId, String fileName) {
        MediatorLiveData<CloudBaseResponse> data = new MediatorLiveData<>();
        CloudBaseResponse response = new CloudBaseResponse();
        response.setResult(false);
        Observable.create(new ObservableOnSubscribe<CloudBaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<CloudBaseResponse> emitter) throws Exception {
                int deletedCount = database.getCloudDownDao().deleteByObjectId(objectId, fileName);
                if (deletedCount > 0) {
                    DalneTiaStorage storage = DalneTiaStorage.getStorage(context);
                    File downFileDir = storage.getDirectory();
                    File file = new File(downFileDir, fileName);
                    deleteRecursively(file);
                    response.setResult(true);
                    response.setMsg("删除成功");
                }
                emitter.onNext(response);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CloudBaseResponse>() {
            @Override
            public void accept(CloudBaseResponse baseResponseResult) throws Exception {
                if (baseResponseResult != null) {
                    data.postValue(baseResponseResult);
                }
            }
        });
        return data;
    }

    /**
     * 获取所有下载文件并按下载状态分组
     */
    public LiveData<List<DownCloudData>> getSortedDownloads() {
        // Emits one grouped snapshot: the observer detaches after the first non-null list, so
        // later database changes never reach this LiveData. A null list is skipped, and waiting
        // continues.
        MediatorLiveData<List<DownCloudData>> result = new MediatorLiveData<>();
        LiveData<List<DownCloudData>> source = database.getCloudDownDao().observeByUser(AccountManager.getInstance().getAccount().getPuid());
        result.addSource(source, new Observer<List<DownCloudData>>() {
            @Override
            public void onChanged(@Nullable List<DownCloudData> list) {
                if (list != null) {
                    result.removeSource(source);
                    // groupByDownState sorts the list it receives in place before grouping it.
                    List<DownCloudData> data = groupByDownState(list);
                    result.postValue(data);
                }
            }
        });
        return result;
    }

    /**
     * Raw DAO LiveData for the current user, ungrouped and without header rows, unlike
     * getSortedDownloads.
     */
    public LiveData<List<DownCloudData>> getDownloads() {
        return database.getCloudDownDao().observeByUser(AccountManager.getInstance().getAccount().getPuid());
    }

    public LiveData<DownCloudData> getDownloadByObjectId(String downId) {
        return database.getCloudDownDao().observeByObjectId(AccountManager.getInstance().getAccount().getPuid(), downId);
    }

    /**
     * Same one-shot pattern as getSortedDownloads, but only the downloading state is passed to the
     * query. Grouping such a list gives the -1000 header followed by the rows, or an empty list
     * when there are none.
     */
    public LiveData<List<DownCloudData>> getDownloadingList() {
        MediatorLiveData<List<DownCloudData>> result = new MediatorLiveData<>();
        LiveData<List<DownCloudData>> source = database.getCloudDownDao().observeByUserAndDownState(AccountManager.getInstance().getAccount().getPuid(), DownCloudData.DownState.STATE_DOWNLOADING.ordinal());
        result.addSource(source, new Observer<List<DownCloudData>>() {
            @Override
            public void onChanged(@Nullable List<DownCloudData> list) {
                if (list != null) {
                    result.removeSource(source);
                    List<DownCloudData> data = groupByDownState(list);
                    result.postValue(data);
                }
            }
        });
        return result;
    }

    /**
     * Depth-first walk that appends every plain file under fileDir to downFileList. Directories
     * are only descended into, and a null listing adds nothing.
     */
    private void collectFiles(File fileDir, List<File> downFileList) {
        File[] files = fileDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    collectFiles(file, downFileList);
                } else {
                    downFileList.add(file);
                }
            }
        }
    }

    /**
     * Rebuilds rows for files on disk that the database does not yet hold. Each file's parent
     * folder name becomes both its objectId and its id, so each object is expected to sit in its
     * own folder. A file ending in .temp counts as a paused partial download, with its length as
     * downSize; any other file counts as complete, with its length as totalSize. The LiveData
     * comes from AsyncTasks and carries true once the walk ends.
     */
    public LiveData<CallData<Boolean>> scanLocalDownloads(Context context) {
        //查询本地已下载的文件
        return AsyncTasks.executeSerial(new BackgroundCallable<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                DalneTiaStorage storage = DalneTiaStorage.getStorage(context);
                File downFileDir = storage.getDirectory();
                List<DownCloudData> localNewFiles = new ArrayList<>();
                // A null or missing directory leaves nothing to scan; the task still returns true.
                if (downFileDir != null) {
                    if (downFileDir.exists()) {
                        List<File> downFileList = new ArrayList<>();
                        collectFiles(downFileDir, downFileList);
                        for (File file : downFileList) {
                            DownCloudData entity = new DownCloudData();
                            if (file.getName().endsWith(".temp")) {
                                // Strips the five characters of ".temp", so report.pdf.temp
                                // becomes report.pdf.
                                String name = file.getName().substring(0, file.getName().length() - 5);
                                entity.setName(name);
                                entity.setDownState(DownCloudData.DownState.STATE_PAUSE.ordinal());
                                entity.setDownSize(file.length());
                            } else {
                                entity.setName(file.getName());
                                entity.setTotalSize(file.length());
                                entity.setDownState(DownCloudData.DownState.STATE_COMPLETE.ordinal());
                            }
                            entity.setLocalPath(file.getAbsolutePath());
                            entity.setObjectId(file.getParentFile().getName());
                            entity.setId(file.getParentFile().getName());
                            entity.setPuid(AccountManager.getInstance().getAccount().getPuid());
                            entity.setLastInsertTime(file.lastModified());
                            // Only objectIds with no row for the current user are added; an
                            // existing row is left as it is, even if the file on disk differs from
                            // it.
                            DownCloudData data = database.getCloudDownDao().getByObjectId(AccountManager.getInstance().getAccount().getPuid(), entity.getObjectId());
                            if (data == null) {
                                try {
                                    // content holds the JSON of the converted file bean. If the
                                    // conversion or the save throws, the error is logged, that
                                    // file is skipped, and the scan goes on.
                                    entity.setContent(JsonUtils.toJson(DalneTiaFileUtils.fromDownCloudData(entity)));
                                    saveDownload(entity);
                                    localNewFiles.add(entity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogFacade.createWriter().getLogger().log("getlocalError_" + JsonUtils.toJson(data) + "_" + e.getMessage());
                                }


                            }
                        }
                    }
                }
                return true;
            }
        }).execute();
    }

    /**
     * 检查正在下载的任务是否都恢复正常
     *
     * @param tasks    下载队列中的任务
     * @param downings 数据库中正在下载的任务
     */
    public LiveData<Result<List<DownCloudData>>> checkTaskStatus(List<DownloadTask> tasks, List<DownCloudData> downings) {
        // Off the main thread, builds a Result over downings. When allCollectionsNotEmpty(tasks)
        // holds, result is 1, and status is 1 if any row in the downloading state has a task whose
        // tag equals its objectId, else 0. Otherwise result is 0 and status is not set. Example:
        // one downloading row abc plus a task tagged abc gives result 1 and status 1.
        MediatorLiveData<Result<List<DownCloudData>>> data = new MediatorLiveData<>();
        Result<List<DownCloudData>> result = new Result<>();
        Observable.create(new ObservableOnSubscribe<Result<List<DownCloudData>>>() {
            @Override
            public void subscribe(ObservableEmitter<Result<List<DownCloudData>>> emitter) throws Exception {
                if (CommonUtils2.allCollectionsNotEmpty(tasks)) {
                    int status = 0;
                    // Scanning continues after a match, and status only ever moves from 0 to 1.
                    for (DownCloudData left : downings) {
                        if (left.getDownState() == DownCloudData.DownState.STATE_DOWNLOADING.ordinal() &&
                                CommonUtils2.allCollectionsNotEmpty(tasks)) {
                            for (DownloadTask right : tasks) {
                                if (Objects.equals(right.getTag(), left.getObjectId())) {
                                    status = 1;
                                    break;
                                }
                            }
                        }
                    }
                    result.setStatus(status);
                    result.setResult(1);
                    result.setData(downings);
                } else {
                    result.setResult(0);
                    result.setData(downings);

                }
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Result<List<DownCloudData>>>() {
            @Override
            public void accept(Result<List<DownCloudData>> listResult) throws Exception {
                if (listResult != null) {
                    data.removeSource(data);
                    data.postValue(listResult);
                }
            }
        });
        return data;
    }

    /**
     * Sorts downList in place with DownCloudData.compareTo, then splits it into unfinished rows
     * (prepare, downloading, error, pause) and complete rows, each section led by a blank header
     * row whose resId is -1000 or -2000. Rows in any other state are dropped, and an empty section
     * gets no header. Example: rows [complete A, downloading B] become [header -1000, B, header
     * -2000, A].
     */
    private List<DownCloudData> groupByDownState(List<DownCloudData> downList) {
        List<DownCloudData> datas = new ArrayList<>();
        List<DownCloudData> preparing = new ArrayList<>();
        List<DownCloudData> completed = new ArrayList<>();
        Collections.sort(downList, new Comparator<DownCloudData>() {
            @Override
            public int compare(DownCloudData o1, DownCloudData o2) {
                return o1.compareTo(o2);
            }
        });
        if (downList.size() > 0) {
            for (DownCloudData entity : downList) {
                if (entity.getDownState() == DownCloudData.DownState.STATE_PREPARE.ordinal()
                        || entity.getDownState() == DownCloudData.DownState.STATE_DOWNLOADING.ordinal()
                        || entity.getDownState() == DownCloudData.DownState.STATE_ERROR.ordinal()
                        || entity.getDownState() == DownCloudData.DownState.STATE_PAUSE.ordinal()) {
                    preparing.add(entity);
                } else if (entity.getDownState() == DownCloudData.DownState.STATE_COMPLETE.ordinal()) {
                    completed.add(entity);
                }
            }
        }
        if (preparing.size() > 0) {
            // The header row carries only its resId marker; hasUnfinishedDownloads checks for
            // these same two ids.
            DownCloudData group = new DownCloudData();
            group.setResId("-1000");
            datas.add(group);
            datas.addAll(preparing);
        }
        if (completed.size() > 0) {
            DownCloudData group = new DownCloudData();
            group.setResId("-2000");
            datas.add(group);
            datas.addAll(completed);
        }
        return datas;
    }


    /**
     * Upsert keyed on the current puid and objectId. An existing row always gets its state, path
     * and time overwritten, but speed is overwritten only when non-blank, and sizes only when
     * greater than 0, so zero or blank input keeps the earlier values. A download's progress and its end are saved on
     * separate io threads, so a progress save can come after the end's: it leaves a completed row completed.
     */
    public synchronized void saveDownload(DownCloudData download) {
        // Because the method is synchronized on this instance, two saveDownload calls cannot
        // interleave their lookup and write, so both cannot miss the row and insert the same
        // objectId.
        DownCloudData oldEntity = database.getCloudDownDao().getByObjectId(AccountManager.getInstance().getAccount().getPuid(), download.getObjectId());
        if (oldEntity != null) {
            // Only a downloading write over a completed row is skipped; any other state, such as
            // pause or error, still overwrites a completed row.
            if (oldEntity.getDownState() == DownCloudData.DownState.STATE_COMPLETE.ordinal()
                    && download.getDownState() == DownCloudData.DownState.STATE_DOWNLOADING.ordinal()) return;
            oldEntity.setDownState(download.getDownState());
            oldEntity.setLocalPath(download.getLocalPath());
            oldEntity.setLastInsertTime(download.getLastInsertTime());
            if (CommonUtils2.isNotBlank(download.getSpeed())) {
                oldEntity.setSpeed(download.getSpeed());
            }
            if (download.getDownSize() > 0) {
                oldEntity.setDownSize(download.getDownSize());
            }
            if (download.getTotalSize() > 0) {
                oldEntity.setTotalSize(download.getTotalSize());
            }
            database.getCloudDownDao().updateDownCloud(oldEntity);
        } else {
            database.getCloudDownDao().insert(download);
        }
    }

    /**
     * Passes the whole list to insertAll with no lookup of existing rows, unlike saveDownload.
     */
    public void saveDownloads(List<DownCloudData> list) {
        database.getCloudDownDao().insertAll(list);
    }


    /**
     * Sets a new remote URL on the current user's row for downId and writes it back. Returns that
     * row, or null when no row exists, in which case nothing is written.
     */
    public DownCloudData updateRemoteUrl(String downId, String downUrl) {
        DownCloudData downData = database.getCloudDownDao().getByObjectId(AccountManager.getInstance().getAccount().getPuid(), downId);
        if (downData != null) {
            downData.setRemoteUrl(downUrl);
            database.getCloudDownDao().updateDownCloud(downData);
        }
        return downData;
    }

    /**
     * Loads the stored rows for downIds and gives each one the remote URL of the downDatas entry
     * with the same objectId; when several entries match, the last one wins. Rows with no match
     * keep their URL. The rows are written back through insertAll only when the query found any,
     * and the loaded rows are returned.
     */
    public List<DownCloudData> updateRemoteUrls(List<String> downIds, List<DownCloudData> downDatas) {
        List<DownCloudData> list = database.getCloudDownDao().getByObjectIds(AccountManager.getInstance().getAccount().getPuid(), downIds);
        if (CommonUtils2.allCollectionsNotEmpty(list)) {
            for (DownCloudData down : list) {
                for (DownCloudData another : downDatas) {
                    if (Objects.equals(another.getObjectId(), down.getObjectId())) {
                        down.setRemoteUrl(another.getRemoteUrl());
                    }
                }
            }
            database.getCloudDownDao().insertAll(list);
        }
        return list;
    }

    /**
     * Upsert like saveDownload, but run on a new thread with a LiveData answer, without the lock
     * or the guard that keeps a completed row completed. Speed is overwritten here even when
     * blank. The result is true whenever the write finishes.
     */
    public LiveData<CloudBaseResponse> insertDownload(DownCloudData download) {
        MediatorLiveData<CloudBaseResponse> data = new MediatorLiveData<>();
        CloudBaseResponse response = new CloudBaseResponse();
        response.setResult(false);
        Observable.create(new ObservableOnSubscribe<CloudBaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<CloudBaseResponse> emitter) throws Exception {
                DownCloudData oldEntity = database.getCloudDownDao().getByObjectId(AccountManager.getInstance().getAccount().getPuid(), download.getObjectId());
                if (oldEntity != null) {
                    oldEntity.setDownState(download.getDownState());
                    oldEntity.setLocalPath(download.getLocalPath());
                    oldEntity.setLastInsertTime(download.getLastInsertTime());
                    oldEntity.setSpeed(download.getSpeed());
                    if (download.getDownSize() > 0) {
                        oldEntity.setDownSize(download.getDownSize());
                    }
                    if (download.getTotalSize() > 0) {
                        oldEntity.setTotalSize(download.getTotalSize());
                    }
                    database.getCloudDownDao().updateDownCloud(oldEntity);
                } else {
                    database.getCloudDownDao().insert(download);
                }
                response.setResult(true);
                response.setMsg("插入成功");
                emitter.onNext(response);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CloudBaseResponse>() {
            @Override
            public void accept(CloudBaseResponse baseResponseResult) throws Exception {
                if (baseResponseResult != null) {
                    data.postValue(baseResponseResult);
                }
            }
        });
        return data;
    }

    /**
     * Copies the state and time of each input row onto the current user's stored row with the same
     * objectId, then writes back the user's full list of rows. Inputs with no stored match are
     * ignored, and the response is true once the write returns.
     */
    public LiveData<CloudBaseResponse> updateDownloadStates(List<DownCloudData> list) {
        MediatorLiveData<CloudBaseResponse> data = new MediatorLiveData<>();
        CloudBaseResponse response = new CloudBaseResponse();
        response.setResult(false);
        Observable.create(new ObservableOnSubscribe<CloudBaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<CloudBaseResponse> emitter) throws Exception {

                List<DownCloudData> downs = database.getCloudDownDao().getByUser(AccountManager.getInstance().getAccount().getPuid());
                if (downs != null && !downs.isEmpty()) {
                    for (DownCloudData source : list) {
                        for (DownCloudData newest : downs) {
                            if (Objects.equals(source.getObjectId(), newest.getObjectId())) {
                                newest.setLastInsertTime(source.getLastInsertTime());
                                newest.setDownState(source.getDownState());
                                // Stops at the first stored row with this objectId.
                                break;
                            }
                        }
                    }
                }
                database.getCloudDownDao().insertAll(downs);
                response.setResult(true);
                response.setMsg("插入成功");
                emitter.onNext(response);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CloudBaseResponse>() {
            @Override
            public void accept(CloudBaseResponse baseResponseResult) throws Exception {
                if (baseResponseResult != null) {
                    data.postValue(baseResponseResult);
                }
            }
        });
        return data;
    }


}
