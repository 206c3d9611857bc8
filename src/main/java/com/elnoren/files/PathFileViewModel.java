/*
 * Lists one directory at a time for the path browser and decides whether a file may be selected
 * under the shared selection options. setCurrentDirectory starts a background thread that lists
 * the directory, keeps the entries that pass every listing filter, and sorts them folders first,
 * then by name. The thread then posts the result through the handler, and onFilesLoaded publishes
 * it to the files LiveData only if its directory still matches currentDirectory. The selection
 * checks read their limits and the selected list from the owning FilesViewModel, which also
 * supplies the hidden-file and extension settings read at construction.
 */
package com.elnoren.files;

import android.app.Application;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class PathFileViewModel extends AndroidViewModel {

    /**
     * Assigned by setCurrentDirectory and read on the handler's thread to discard listings that
     * belong to a directory the user has left.
     */
    public DocumentFile currentDirectory;
    public FileSizeFilter sizeFilter = new FileSizeFilter(1, -1); // 文件大小过滤
    /**
     * Applied in loadFiles, where an entry is kept only if every filter accepts it. The extension
     * filter is not in this list; it is consulted only through acceptsByExtension.
     */
    public List<UriFileFilter> filters = new ArrayList<>();
    public MediatorLiveData<List<UriFile>> files = new MediatorLiveData<>();
    public FilesViewModel filesViewModel;
    /**
     * Created with the looper of the constructing thread, so results are delivered there.
     * LiveData.setValue needs that thread to be the main thread.
     */
    public Handler handler = new Handler();
    public NonHiddenFileFilter hiddenFilter;
    public ExtensionFilter extensionFilter;

    public PathFileViewModel(@NonNull Application application, FilesViewModel filesViewModel) {
        super(application);
        this.filesViewModel = filesViewModel;
        // The hidden-file flag is passed as a boolean, so changing the option later does not
        // affect this filter.
        hiddenFilter = new NonHiddenFileFilter(filesViewModel.getSelectOptions().isShowHiddenFiles());
        extensionFilter = new ExtensionFilter(filesViewModel.getSelectOptions().getAcceptFileExtensions(),
                filesViewModel.getSelectOptions().getExcludeFileExtensions());
        filters.add(hiddenFilter);
        filters.add(sizeFilter);
    }

    private void onFilesLoaded(DocumentFile directory, List<UriFile> files) {
        // Drops a listing for a directory that is no longer current. For example, if the user
        // moves from A to B before A's listing finishes, A's result fails this Uri check and is
        // ignored.
        if (Objects.equals(directory.getUri(), currentDirectory.getUri())) {
            this.files.setValue(files);
        }
    }

    private void loadFiles(DocumentFile directory) {
        List<UriFile> files = new ArrayList<>();
        // An exception ends the listing but is only printed. Whatever was collected so far,
        // possibly nothing, is still posted below.
        try {
            DocumentFile[] fileArray = directory.listFiles();
            if (fileArray != null) {
                for (DocumentFile file : fileArray) {
                    UriFile f = UriFile.factory().fromDocument(file);
                    boolean accept = true;
                    for (UriFileFilter filter : this.filters) {
                        if (!filter.accept(f)) {
                            accept = false;
                        }
                    }
                    if (accept) {
                        files.add(f);
                    }
                }
            }
            // Directories sort before files. Names then compare case-sensitively, with null names
            // treated as "", so "B.txt" comes before "a.txt".
            Collections.sort(files, new Comparator<UriFile>() {
                @Override
                public int compare(UriFile o1, UriFile o2) {
                    if (o1.isDirectory() && o2.isFile()) {
                        return -1;
                    }
                    if (o1.isFile() && o2.isDirectory()) {
                        return 1;
                    }
                    String p1 = o1.getName() != null ? o1.getName() : "";
                    String p2 = o2.getName() != null ? o2.getName() : "";
                    return p1.compareTo(p2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.post(() -> onFilesLoaded(directory, files));
    }

    public SelectionResult checkSelectable(UriFile file) {
        // The checks run in this order, and the first one that fails supplies the message: count
        // limit, then minimum size, then maximum size.
        if (isCountLimitReached()) {
            String message = getApplication().getString(
                    R.string.cx_files_select_exceeds_count_limit, filesViewModel.getSelectOptions().getMaxCount());
            return new SelectionResult(false, message);
        } else if (isBelowMinSize(file)) {
            String message = getApplication().getString(
                    R.string.cx_files_file_size_below_lower_limit,
                    StorageUnit.BYTES.toMegabytes(filesViewModel.getSelectOptions().getMinFileSize()) + "MB");
            return new SelectionResult(false, message);
        } else if (exceedsMaxSize(file)) {
            String message = getApplication().getString(
                    R.string.cx_files_file_size_exceeds_upper_limit,
                    StorageUnit.BYTES.toMegabytes(filesViewModel.getSelectOptions().getMaxFileSize()) + "MB");
            return new SelectionResult(false, message);
        } else {
            return new SelectionResult(true, null);
        }
    }

    public DocumentFile getCurrentDirectory() {
        return currentDirectory;
    }

    public LiveData<List<UriFile>> getFiles() {
        return files;
    }

    public FilesViewModel getFilesViewModel() {
        return filesViewModel;
    }

    public final boolean isCountLimitReached() {
        // True once the selected count equals or passes maxCount. With the default maxCount of 20
        // and 20 files already chosen, any further file is refused.
        return filesViewModel.getSelectedFiles().getValue().size() >= filesViewModel.getSelectOptions().getMaxCount();
    }

    public final boolean isBelowMinSize(UriFile file) {
        // With a minFileSize of 0 (the default) or -1, no file length is below it, so this check
        // never fails.
        return file.length() < filesViewModel.getSelectOptions().getMinFileSize();
    }

    public final boolean exceedsMaxSize(UriFile file) {
        // A maxFileSize of 0 or below, such as -1, means no upper limit. With 10485760, a file of
        // 10485761 bytes is refused.
        return filesViewModel.getSelectOptions().getMaxFileSize() > 0 && file.length() > filesViewModel.getSelectOptions().getMaxFileSize();
    }

    public boolean acceptsByExtension(UriFile file) {
        return extensionFilter.accept(file);
    }

    public boolean isSingleSelect() {
        return filesViewModel.getSelectOptions().getMaxCount() == 1;
    }

    public void setCurrentDirectory(DocumentFile directory) {
        // Each call starts its own listing thread, so calls in quick succession run in parallel.
        // They rely on onFilesLoaded to keep only the current directory's result.
        new Thread(() -> loadFiles(directory)).start();
        currentDirectory = directory;
    }
}
