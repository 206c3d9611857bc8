/*
 * Backs a batch-edit screen for cloud files: it holds the full list (allFiles) and the user's
 * selection (selectedFiles), and turns selection actions into requests on the DalneTiaApi
 * repository. Each request's LiveData is attached with addSource to one of the MediatorLiveData
 * outputs the screen observes, and the observer forwards loading, message, result or attachment
 * values. Drag moves reorder allFiles and widen the startPosition/endPosition range, which
 * sortSelectedRange later sends as sort requests. Delete and remove flows end in
 * removeSelectedFiles, which prunes allFiles and republishes it. setParams has to run before
 * loadFiles and the operations, because most methods read params without a null check.
 */
package com.elnoren.mobile.dalnetia.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.gartetor.to.TData;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudFolderShareResponse;
import com.elnoren.mobile.dalnetia.bean.FolderShare;
import com.elnoren.mobile.dalnetia.bean.IllegalParams;
import com.elnoren.mobile.dalnetia.ui.CloudBatchEditActivity;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import app.net2.Resource2;

import cloud.belrafen.api.DalneTiaApi;

import app.util4.CommonUtils2;

import app.solvitor.IllegalParamsUploader;

import app.cloudlog.CloudLogReporter;

import app.json.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Nearly all state is public and mutable, so the screen may read or change the lists directly as
 * well as through these methods.
 */
public class CloudBatchViewModel extends AndroidViewModel {
    /**
     * Selection cap checked by setSelected, toggleSelectAll and isWithinSelectionLimit; an
     * eleventh selected file turns overLimitLiveData true.
     */
    public static final int MAX_SELECTED = 10;
    public CloudBatchEditActivity.Params params;
    public List<DalneTiaFile1> allFiles = new ArrayList<>();

    public List<DalneTiaFile1> selectedFiles = new ArrayList<>();

    public MediatorLiveData<Boolean> allSelectedLiveData = new MediatorLiveData<Boolean>();
    public MediatorLiveData<List<DalneTiaFile1>> fileListLiveData = new MediatorLiveData<List<DalneTiaFile1>>();
    public MediatorLiveData<List<DalneTiaFile1>> downloadLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> draggingLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> operationLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> selectAllStateLiveData = new MediatorLiveData<>();

    public MediatorLiveData<Boolean> loadingLiveData = new MediatorLiveData<Boolean>();
    public MediatorLiveData<Boolean> overLimitLiveData = new MediatorLiveData<Boolean>();
    public MediatorLiveData<String> messageLiveData = new MediatorLiveData<>();
    public MediatorLiveData<ArrayList<Attachment>> attachmentLiveData = new MediatorLiveData<>();
    public boolean dragging;
    /**
     * -1 means no move has been recorded yet; updateRange uses this sentinel to seed the range,
     * and sortSelectedRange sends nothing while startPosition is still -1.
     */
    public int startPosition = -1;
    public int endPosition = -1;

    /**
     * Created in the constructor; setParams later passes it the mirror config taken from params.
     */
    public DalneTiaApi repository;

    public CloudBatchViewModel(@NonNull Application application) {
        super(application);
        repository = new DalneTiaApi();
    }

    public MediatorLiveData<List<DalneTiaFile1>> getDownloadLiveData() {
        return downloadLiveData;
    }

    public MediatorLiveData<Boolean> getDraggingLiveData() {
        return draggingLiveData;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public MediatorLiveData<List<DalneTiaFile1>> getFileListLiveData() {
        return fileListLiveData;
    }

    public CloudBatchEditActivity.Params getParams() {
        return params;
    }

    public MediatorLiveData<Boolean> getSelectAllStateLiveData() {
        return selectAllStateLiveData;
    }

    public MediatorLiveData<Boolean> getAllSelectedLiveData() {
        return allSelectedLiveData;
    }

    public List<DalneTiaFile1> getSelectedFiles() {
        return selectedFiles;
    }

    public MediatorLiveData<Boolean> getOverLimitLiveData() {
        return overLimitLiveData;
    }

    public MediatorLiveData<ArrayList<Attachment>> getAttachmentLiveData() {
        return attachmentLiveData;
    }

    public MediatorLiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    public MediatorLiveData<Boolean> getOperationLiveData() {
        return operationLiveData;
    }

    public int getStartPosition() {
        return startPosition;
    }

    /**
     * Compares against the ordinal of the unit-cloud enum constant, so yunPanType must hold an
     * ordinal. Throws if params was never set.
     */
    public final boolean isNotUnitCloud() {
        return params.yunPanType != CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    }

    /**
     * True only when params exists, its sortable flag is set, the folder belongs to the current
     * user and the folder is not a sub-item of a shared read-write folder.
     */
    public boolean isSortable() {
        return params != null
                && params.sortable
                && DalneTiaFileUtils.isOwnedByCurrentUser(params != null ? params.folder : null)
                && !DalneTiaFileUtils.isSharedRwSubItem(params != null ? params.folder : null);
    }

    /**
     * Compares counts, not contents: with 3 files and 3 selected it returns true, and with both
     * lists empty it returns false.
     */
    public boolean isAllSelected() {
        return !selectedFiles.isEmpty() && !allFiles.isEmpty() && selectedFiles.size() == allFiles.size();
    }

    public boolean isSelected(DalneTiaFile1 files) {
        return selectedFiles.contains(files);
    }

    /**
     * Called after a successful server-side delete or removal. It drops every allFiles entry whose
     * resid matches a selected file, clears the selection and publishes the same allFiles
     * instance.
     */
    public final void removeSelectedFiles() {
        Iterator<DalneTiaFile1> iterator = allFiles.iterator();
        while (iterator.hasNext()) {
            DalneTiaFile1 all = iterator.next();
            // Files are matched by resid, not by object identity. The first match removes the
            // entry and ends the inner walk.
            for (DalneTiaFile1 selected : selectedFiles) {
                if (StringUtils3.isEqual(all.getResid(), selected.getResid())) {
                    iterator.remove();
                    break;
                }
            }
        }
        selectedFiles.clear();
        selectAllStateLiveData.postValue(false);
        fileListLiveData.postValue(allFiles);
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    /**
     * A null argument is replaced by a default Params, so params is non-null after this call and
     * later methods can read its fields.
     */
    public void setParams(CloudBatchEditActivity.Params params) {
        if (params == null) {
            params = new CloudBatchEditActivity.Params();
        }
        this.params = params;
        repository.setMirrorConfig(params.mirrorConfig);
    }


    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    /**
     * Delegates to sortTopFiles, which sends the pinned group first and then chains the normal
     * group once the server confirms.
     */
    public final void sortTopAndNormalFiles(List<DalneTiaFile1> topList, List<DalneTiaFile1> moveList) {
        sortTopFiles(topList, moveList);
    }

    /**
     * Sends the resids and current sort values of the given files as two comma-joined strings,
     * using "0" as the parent id when there is no folder. The source is detached only when the
     * server reports success; on that success the server message and true are posted to the
     * screen.
     */
    public final void sortNormalFiles(List<DalneTiaFile1> moveList) {
        String topfileids = joinResIdsText(moveList);
        String sortvalues = joinSortValues(moveList);
        LiveData<Resource2<CloudBaseResponse>> sortedFiles = repository.fetchSortedFiles(AccountManager.getInstance().getAccount().getPuid(), params.folder == null ? "0" : params.folder.getResid(), topfileids, sortvalues);
        operationLiveData.addSource(sortedFiles, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingLiveData.postValue(true);
                } else if (apiResponse.isSuccess()) {
                    loadingLiveData.postValue(false);
                    if (apiResponse.data != null && apiResponse.data.getResult()) {
                        operationLiveData.removeSource(sortedFiles);
                        messageLiveData.postValue(apiResponse.data.getMsg());
                        operationLiveData.postValue(true);
                    }
                } else if (apiResponse.isError()) {
                    loadingLiveData.postValue(false);
                }
            }
        });
    }

    /**
     * Adding the same file twice leaves two entries in the list, and remove takes out only one of
     * them. Both flags are recomputed after every change: allSelectedLiveData follows the
     * emptiness helper, and overLimitLiveData follows the MAX_SELECTED cap.
     */
    public void setSelected(boolean selected, DalneTiaFile1 dalneTiaFile) {
        if (selected) {
            selectedFiles.add(dalneTiaFile);
        } else {
            selectedFiles.remove(dalneTiaFile);
        }
        if (CommonUtils2.anyCollectionEmpty(selectedFiles)) {
            allSelectedLiveData.postValue(true);
        } else {
            allSelectedLiveData.postValue(false);
        }
        if (selectedFiles.size() > MAX_SELECTED) {
            overLimitLiveData.postValue(true);
        } else {
            overLimitLiveData.postValue(false);
        }
    }

    /**
     * Splits the moved range into pinned files (topsort above 0) and normal files and sends each
     * group only if it has more than one member. For example, topsorts [2,1,0,0] give two groups
     * of 2, so sortTopFiles runs and then chains sortNormalFiles. With one pinned and one normal
     * file, nothing is sent.
     */
    public void sortSelectedRange() {
        CloudLogReporter.logEvent6005();
        // Guards both bounds. If no move has been recorded, startPosition is still -1 and nothing
        // is sent.
        if (startPosition >= 0 && (endPosition + 1) <= allFiles.size()) {
            // subList is end-exclusive, hence the +1. It is a view of allFiles, so the loop below
            // must finish before allFiles changes.
            List<DalneTiaFile1> moveList = allFiles.subList(startPosition, endPosition + 1);
            List<DalneTiaFile1> topList = new ArrayList<>();
            List<DalneTiaFile1> normalList = new ArrayList<>();
            for (DalneTiaFile1 file : moveList) {
                if (file.getTopsort() > 0) {
                    topList.add(file);
                } else {
                    normalList.add(file);
                }
            }
            if (topList.size() > 1 && normalList.size() > 1) {
                sortTopAndNormalFiles(topList, normalList);
            } else if (topList.size() > 1) {
                sortTopFiles(topList, normalList);
            } else if (normalList.size() > 1) {
                sortNormalFiles(normalList);
            }
        }
    }

    /**
     * On success it calls sortNormalFiles for moveList when that list has more than one entry;
     * otherwise it posts the completion flag and message itself. The source is never detached
     * here, so later emissions from the same LiveData run this observer again.
     */
    public final void sortTopFiles(List<DalneTiaFile1> topList, List<DalneTiaFile1> moveList) {
        String topfileids = joinResIdsText(topList);
        String sortvalues = joinSortValues(topList);
        LiveData<Resource2<CloudBaseResponse>> sortedFolders = repository.fetchSortedFolders(AccountManager.getInstance().getAccount().getPuid(), params.folder == null ? "0" : params.folder.getResid(), topfileids, sortvalues);
        operationLiveData.addSource(sortedFolders, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingLiveData.postValue(true);
                } else if (apiResponse.isSuccess()) {
                    loadingLiveData.postValue(false);
                    if (apiResponse.data != null && apiResponse.data.getResult()) {
                        if (moveList.size() > 1) {
                            sortNormalFiles(moveList);
                        } else {
                            operationLiveData.postValue(true);
                            messageLiveData.postValue(apiResponse.data.getMsg());
                        }
                    }
                } else if (apiResponse.isError()) {
                    loadingLiveData.postValue(false);
                }
            }
        });
    }

    /**
     * Indices must lie within allFiles; Collections.swap throws otherwise.
     */
    public void swapFiles(int from, int to) {
        Collections.swap(allFiles, from, to);
    }

    /**
     * Records one drag step whose moved file already sits at index to. Negative or equal indices
     * are ignored. When the move ends on the boundary between pinned and normal files, the file is
     * placed beside the boundary and the drag is marked finished.
     */
    public void moveFile(int from, int to) {
        if (to == from) {
            return;
        }
        if (from < 0 || to < 0) {
            return;
        }
        dragging = true;
        boolean longMove = false;
        if (to > from) {
            // Moving down needs to at least 1, which to > from >= 0 ensures. Moving up reads to +
            // 1, so to must be below the last index.
            if (allFiles.get(to - 1).getTopsort() > 0 && allFiles.get(to).getTopsort() == 0) {
                longMove = true;
            }
        } else {
            if (allFiles.get(to + 1).getTopsort() > 0 && allFiles.get(to).getTopsort() == 0) {
                longMove = true;
            }
        }
        // The file landed on the boundary between pinned and normal files: take it out and reinsert it
        if (longMove) {
            dragging = false;
            DalneTiaFile1 file = allFiles.remove(to);
            int sizeAfterRemove = allFiles.size();
            // Because longMove requires the file at to to have topsort 0, the else branch runs and
            // reinserts the file before the first remaining normal file. For example, topsorts
            // [3,3,0,0] with to = 2: removal gives [3,3,0], the first 0 is at i = 2, and the file
            // goes back at 2.
            for (int i = 0; i < allFiles.size(); i++) {
                if (file.getTopsort() > 1) {
                    if (allFiles.get(i).getTopsort() != file.getTopsort()) {
                        to = i;
                        allFiles.add(to, file);
                        break;
                    }
                } else {
                    if (allFiles.get(i).getTopsort() == file.getTopsort()) {
                        to = i;
                        allFiles.add(to, file);
                        break;
                    }
                }
            }
            // If no slot matches, the removed file is put back at its old index.
            if (allFiles.size() == sizeAfterRemove) {
                allFiles.add(to, file);
            }
        }
        // Uses the final to, which may differ from the requested one after a reinsert, so the
        // recorded range covers where the file really ended up.
        updateRange(from, to);
        fileListLiveData.postValue(allFiles);
        draggingLiveData.postValue(dragging);
    }

    /**
     * The first call seeds the range from the move, and later calls only widen it. For example,
     * from -1/-1, move(5,3) gives 3..5; a further move(2,4) gives 2..5.
     */
    public final void updateRange(int from, int to) {
        if (startPosition == -1 || endPosition == -1) {
            startPosition = from;
            endPosition = to;
        }
        startPosition = Math.min(startPosition, from);
        startPosition = Math.min(startPosition, to);
        endPosition = Math.max(endPosition, from);
        endPosition = Math.max(endPosition, to);

    }

    /**
     * allSelectedLiveData is posted true after the selection is emptied and false after it is
     * filled. selectAllStateLiveData carries the opposite value.
     */
    public void toggleSelectAll() {
        if (isAllSelected()) {
            selectedFiles.clear();
            allSelectedLiveData.postValue(true);
            selectAllStateLiveData.postValue(false);
        } else {
            selectedFiles.clear();
            // Copies every file, so with more than MAX_SELECTED files the limit flag below turns
            // true.
            selectedFiles.addAll(allFiles);
            allSelectedLiveData.postValue(false);
            selectAllStateLiveData.postValue(true);
        }
        if (selectedFiles.size() > MAX_SELECTED) {
            overLimitLiveData.postValue(true);
        } else {
            overLimitLiveData.postValue(false);
        }
    }

    public void deleteSelected() {
        if (selectedFiles.isEmpty()) {
            return;
        }
        // Logs one of two analytics events depending on whether the folder is a shared read-write
        // folder owned by the current user; the unit cloud logs neither.
        if (isNotUnitCloud()) {
            if (!DalneTiaFileUtils.isSharedRwFolderOwnedByMe(params.folder)) {
                CloudLogReporter.logEvent6006();
            } else {
                CloudLogReporter.logEvent6014();
            }
        }

        List<DalneTiaFile1> files = new ArrayList<>();
        List<DalneTiaFile1> shareList = new ArrayList<>();
        // In a shared read-write folder owned by the current user, every selected file goes
        // through share removal. Otherwise only files whose share owner differs from the current
        // user's puid do; the rest are deleted from the disk.
        if (DalneTiaFileUtils.isSharedRwFolderOwnedByMe(params.folder)) {
            shareList.addAll(selectedFiles);
        } else {
            for (DalneTiaFile1 file : selectedFiles) {
                if (file.getShareInfo() != null) {
                    if (!StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), file.getShareInfo().getOwner())) {
                        shareList.add(file);
                    } else {
                        files.add(file);
                    }
                } else {
                    files.add(file);
                }
            }
        }

        if (isNotUnitCloud()) {
            deleteFromDisk(files, shareList);
        } else {
            // On the unit cloud the split above is ignored, and every selected file is removed
            // from the folder identified by params.fid.
            removeFromFolder(selectedFiles);
        }
    }

    /**
     * Only files without a download URL are requested, with their resids and object ids
     * comma-joined in matching order. Returned objects are matched by object id, and their URLs
     * are written onto the selected file objects before the selection is published. If every file
     * already has a URL, the selection is posted at once.
     */
    public void downloadSelected() {
        String resids = "", objectids = "";
        for (int i = 0; i < selectedFiles.size(); i++) {
            DalneTiaFile1 file = selectedFiles.get(i);
            if (CommonUtils2.isEmpty(file.getDownUrl())) {
                if (i == selectedFiles.size() - 1) {
                    resids += file.getResid();
                    objectids += file.getObjectId();
                } else {
                    resids += file.getResid() + ",";
                    objectids += file.getObjectId() + ",";
                }
            }
        }
        if (CommonUtils2.hasNonBlankText(resids)) {
            LiveData<Resource2<TData<List<CloudObject>>>> objects = repository.fetchObjects(resids, objectids);
            downloadLiveData.addSource(objects, new Observer<Resource2<TData<List<CloudObject>>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<List<CloudObject>>> apiResponse) {
                    if (apiResponse.isLoading()) {
                        // setValue is used because LiveData observers run on the main thread.
                        loadingLiveData.setValue(true);
                    } else if (apiResponse.isSuccess()) {
                        loadingLiveData.setValue(false);
                        if (apiResponse.data != null && apiResponse.data.getData() != null) {

                            for (DalneTiaFile1 file : selectedFiles) {
                                for (CloudObject cloudObject : apiResponse.data.getData()) {
                                    if (Objects.equals(file.getObjectId(), cloudObject.getObjectid())) {
                                        file.setDownUrl(cloudObject.getDownload());
                                    }
                                }
                            }
                            downloadLiveData.removeSource(objects);
                            downloadLiveData.postValue(selectedFiles);
                        }
                    } else if (apiResponse.isError()) {
                        loadingLiveData.setValue(false);
                    }
                }
            });
        } else {
            downloadLiveData.postValue(selectedFiles);
        }
    }

    /**
     * Folders (isIsfile false) need their share info fetched; plain files are passed through
     * unchanged to fetchFolderShare.
     */
    public void shareSelected() {
        List<DalneTiaFile1> shareList = new ArrayList<>();
        List<DalneTiaFile1> otherList = new ArrayList<>();
        for (DalneTiaFile1 file : selectedFiles) {
            if (!file.isIsfile()) {
                shareList.add(file);
            } else {
                otherList.add(file);
            }
        }
        fetchFolderShare(shareList, otherList);
    }

    /**
     * An empty selection yields true; any folder or collect-class file makes it false.
     */
    public boolean allSelectedDownloadable() {
        for (DalneTiaFile1 file : selectedFiles) {
            if (!file.isIsfile() ||
                    DalneTiaFileUtils.isCollectClass(file)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false only when the current folder is a shared read-write folder owned by the
     * current user and at least one selected item is a folder; every other case returns true.
     */
    public boolean canMoveSelected() {
        boolean isCanMove = true;
        for (DalneTiaFile1 dalneTiaFile : selectedFiles) {
            if (!dalneTiaFile.isIsfile()) {
                if (DalneTiaFileUtils.isSharedRwFolderOwnedByMe(params.folder)) {
                    isCanMove = false;
                    break;
                }
            }
        }
        return isCanMove || !DalneTiaFileUtils.isSharedRwFolderOwnedByMe(params.folder);
    }

    public boolean isWithinSelectionLimit() {
        return selectedFiles.size() <= MAX_SELECTED;
    }

    /**
     * Each selected file contributes one IllegalParams entry. Name and object id are filled only
     * for video, office, audio and image files, and other files add an entry with those fields
     * unset. The list is sent with the account's puid and fid.
     */
    public void reportIllegalFiles() {
        List<DalneTiaFile1> files = new ArrayList<>();
        if (selectedFiles.isEmpty()) {
            return;
        }
        files.clear();
        files.addAll(selectedFiles);
        List<IllegalParams> list = new ArrayList<>();
        for (DalneTiaFile1 dalneTiaFile1 : files) {
            IllegalParams illegalParams = new IllegalParams();
            if (DalneTiaFileUtils.isVideoCloudFile(dalneTiaFile1)
                    || DalneTiaFileUtils.isOfficeDocument(dalneTiaFile1)
                    || DalneTiaFileUtils.isAudioCloudFile(dalneTiaFile1)
                    || DalneTiaFileUtils.isImageCloudFile(dalneTiaFile1)) {
                illegalParams.setFileName(dalneTiaFile1.getName());
                illegalParams.setObjectId(dalneTiaFile1.getObjectId());
            }
            list.add(illegalParams);
        }
        IllegalParamsUploader.getInstance().reportIllegalParams(AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getFid(), list);
    }

    /**
     * Requests share info for the folder resids. On success it removes the source first, so the
     * outcome is handled once. When the result and data are present, the same FolderShare is set
     * on every folder in shareList and the folders are emitted ahead of otherList. On a failed
     * result, missing data or an error, only otherList is converted and posted, so the folders are
     * left out.
     */
    public final void fetchFolderShare(List<DalneTiaFile1> shareList, List<DalneTiaFile1> otherList) {
        final List<DalneTiaFile1> files = new ArrayList<>();
        LiveData<Resource2<CloudFolderShareResponse>> shareInfo = repository.fetchFolderShares(AccountManager.getInstance().getAccount().getPuid(), joinFolderResIds(shareList));
        attachmentLiveData.addSource(shareInfo, new Observer<Resource2<CloudFolderShareResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudFolderShareResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingLiveData.setValue(true);
                } else if (apiResponse.isSuccess()) {
                    loadingLiveData.setValue(false);
                    attachmentLiveData.removeSource(shareInfo);
                    if (apiResponse.data != null && apiResponse.data.getResult()) {
                        FolderShare data = apiResponse.data.getData();
                        if (data != null) {
                            for (Object item : shareList) {
                                if (item instanceof DalneTiaFile1) {
                                    DalneTiaFile1 dalneTiaFile = (DalneTiaFile1) item;
                                    if (!dalneTiaFile.isIsfile()) {
                                        dalneTiaFile.setShareInfo(data);
                                    }
                                }
                            }
                            files.addAll(shareList);
                        }
                    }
                    files.addAll(otherList);
                    attachmentLiveData.postValue(toAttachments(files));
                } else if (apiResponse.isError()) {
                    loadingLiveData.setValue(false);
                    files.addAll(otherList);
                    attachmentLiveData.postValue(toAttachments(files));
                }
            }
        });
    }

    /**
     * Collect-class files are rebuilt from the JSON in their extinfo as a Resource attachment for
     * the current account; every other file becomes a plain cloud-file attachment.
     */
    public final ArrayList<Attachment> toAttachments(List<DalneTiaFile1> shareList) {
        ArrayList<Attachment> list = new ArrayList<>();
        for (DalneTiaFile1 dalneTiaFile : shareList) {
            if (DalneTiaFileUtils.isCollectClass(dalneTiaFile)) {
                list.add(ForwardAttachmentFactory.createResourceAttachment(JsonUtils.fromJson(dalneTiaFile.getExtinfo(), Resource.class), AccountManager.getInstance().getAccount()));
            } else {
                list.add(ForwardAttachmentFactory.createDalneTiaAttachment(dalneTiaFile));
            }
        }
        return list;
    }

    /**
     * Comma-joins resids with no trailing comma; for resids a, b, c it returns "a,b,c". A null
     * resid is written as the text null by string concatenation.
     */
    public final String joinResIds(List<DalneTiaFile1> files) {
        StringBuffer resIds = new StringBuffer();
        for (int i = 0; i < files.size(); i++) {
            if (i == files.size() - 1) {
                resIds.append(files.get(i).getResid() + "");
            } else {
                resIds.append(files.get(i).getResid() + ",");
            }
        }
        return resIds.toString();
    }

    /**
     * Same output as joinResIds, used for the sort requests. Its order must match joinSortValues
     * so the nth id pairs with the nth sort value.
     */
    public final String joinResIdsText(List<DalneTiaFile1> moveList) {
        String topfileids = "";
        for (int i = 0; i < moveList.size(); i++) {
            DalneTiaFile1 file = moveList.get(i);
            if (i == moveList.size() - 1) {
                topfileids += file.getResid();
            } else {
                topfileids += file.getResid() + ",";
            }
        }
        return topfileids;
    }

    /**
     * For sort values 5, 3, 1 it returns "5,3,1", aligned position by position with joinResIdsText
     * over the same list.
     */
    public final String joinSortValues(List<DalneTiaFile1> moveList) {
        String sortvalues = "";
        for (int i = 0; i < moveList.size(); i++) {
            DalneTiaFile1 file = moveList.get(i);
            if (i == moveList.size() - 1) {
                sortvalues += file.getSort();
            } else {
                sortvalues += file.getSort() + ",";
            }
        }
        return sortvalues;
    }

    /**
     * Skips entries that are files, so only folder resids are sent. For a list of file X and
     * folders A, B it returns "A,B".
     */
    public final String joinFolderResIds(List<DalneTiaFile1> files) {
        StringBuilder resIds = new StringBuilder();
        for (int i = 0; i < files.size(); i++) {
            DalneTiaFile1 file = files.get(i);
            if (file.isIsfile()) {
                continue;
            }
            if (i == files.size() - 1) {
                resIds.append(file.getResid() + "");
            } else {
                resIds.append(file.getResid() + ",");
            }
        }
        return resIds.toString();
    }

    /**
     * Deletes the current user's own files first. Only after the server confirms does it remove
     * shared files through removeFromShare, or prune the list directly if there are none. With no
     * own files it goes straight to share removal. deleteSelected returns early on an empty
     * selection, so the two lists are never both empty here.
     */
    public final void deleteFromDisk(List<DalneTiaFile1> files, List<DalneTiaFile1> shareList) {
        if (!files.isEmpty()) {
            LiveData<Resource2<CloudBaseResponse>> deleteInfo = repository.fetchFileInfo(AccountManager.getInstance().getAccount().getPuid(), joinResIds(files));
            fileListLiveData.addSource(deleteInfo, new Observer<Resource2<CloudBaseResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                    if (apiResponse.isLoading()) {
                        loadingLiveData.setValue(true);
                    } else if (apiResponse.isSuccess()) {
                        loadingLiveData.setValue(false);
                        if (apiResponse.data != null && apiResponse.data.getResult()) {
                            //删除個人分享文件
                            if (!shareList.isEmpty()) {
                                removeFromShare(shareList);
                            } else {
                                removeSelectedFiles();
                            }
                        }
                    } else if (apiResponse.isError()) {
                        loadingLiveData.setValue(false);
                    }
                }
            });
        } else {
            if (!shareList.isEmpty()) {//删除个人分享文件
                removeFromShare(shareList);
            }
        }
    }

    /**
     * Reads the share id from the current folder's read-write share info. If any link in that
     * chain is null, the resulting exception is caught and printed, no request is sent and the
     * list stays unchanged.
     */
    public final void removeFromShare(List<DalneTiaFile1> shareList) {
        try {
            String shareid = params.folder.getShareInfo().getRw().getShareid();
            LiveData<Resource2<CloudBaseResponse>> shareInfo = repository.fetchShareInfo(AccountManager.getInstance().getAccount().getPuid(), shareid, joinResIds(shareList));
            fileListLiveData.addSource(shareInfo, new Observer<Resource2<CloudBaseResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                    if (apiResponse.isLoading()) {
                        loadingLiveData.setValue(true);
                    } else if (apiResponse.isSuccess()) {
                        loadingLiveData.setValue(false);
                        if (apiResponse.data != null && apiResponse.data.getResult()) {
                            removeSelectedFiles();
                        }
                    } else if (apiResponse.isError()) {
                        loadingLiveData.setValue(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the resids together with params.fid, and prunes the list only when the server reports
     * success.
     */
    public final void removeFromFolder(List<DalneTiaFile1> files) {
        LiveData<Resource2<CloudBaseResponse>> objectInfo = repository.fetchFolderInfo(AccountManager.getInstance().getAccount().getPuid(), joinResIds(files), params.fid);
        fileListLiveData.addSource(objectInfo, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingLiveData.setValue(true);
                } else if (apiResponse.isSuccess()) {
                    loadingLiveData.setValue(false);
                    if (apiResponse.data != null && apiResponse.data.getResult()) {
                        removeSelectedFiles();
                    }
                } else if (apiResponse.isError()) {
                    loadingLiveData.setValue(false);
                }
            }
        });
    }

    /**
     * Refills the existing allFiles instance from params.list rather than replacing it, so
     * references already handed out see the new contents. With null params it returns the current
     * list unchanged.
     */
    public List<DalneTiaFile1> loadFiles() {
        if (params != null) {
            this.allFiles.clear();
            allFiles.addAll(params.list);
        }
        return allFiles;
    }
}
