/*
 * Holds the file lists and the selection rules for one category. The six MediatorLiveData lists
 * are filled from outside by CategoryFileFragment, and getFilesForCategory returns the one that
 * matches the category. validateFile and isAcceptable check a file against the SelectOptions of
 * the shared FilesViewModel before it is selected.
 */
package com.elnoren.files;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;

import java.util.List;

public class CategoryFileViewModel extends AndroidViewModel {
    /**
     * The fragment writes these from worker threads with postValue; no sources are added to these
     * mediators here.
     */
    public MediatorLiveData<List<UriFile>> imageFiles = new MediatorLiveData<>();
    public MediatorLiveData<List<UriFile>> videoFiles = new MediatorLiveData<>();
    public MediatorLiveData<List<UriFile>> audioFiles = new MediatorLiveData<>();
    public MediatorLiveData<List<UriFile>> documentFiles = new MediatorLiveData<>();
    public MediatorLiveData<List<UriFile>> apkFiles = new MediatorLiveData<>();
    public MediatorLiveData<List<UriFile>> zipFiles = new MediatorLiveData<>();

    public Category category;
    public FilesViewModel filesViewModel;
    /**
     * Built once from the accept and exclude extension lists in the options present at
     * construction.
     */
    public ExtensionFilter fileFilter;

    public CategoryFileViewModel(@NonNull Application application, @NonNull Category category, @NonNull FilesViewModel filesViewModel) {
        super(application);
        this.category = category;
        this.filesViewModel = filesViewModel;
        fileFilter = new ExtensionFilter(filesViewModel.getSelectOptions().getAcceptFileExtensions(),
                filesViewModel.getSelectOptions().getExcludeFileExtensions());
    }

    public Category getCategory() {
        return category;
    }

    public MediatorLiveData<List<UriFile>> getImageFiles() {
        return imageFiles;
    }

    public MediatorLiveData<List<UriFile>> getVideoFiles() {
        return videoFiles;
    }

    public MediatorLiveData<List<UriFile>> getAudioFiles() {
        return audioFiles;
    }

    public MediatorLiveData<List<UriFile>> getDocumentFiles() {
        return documentFiles;
    }

    public MediatorLiveData<List<UriFile>> getApkFiles() {
        return apkFiles;
    }

    public MediatorLiveData<List<UriFile>> getZipFiles() {
        return zipFiles;
    }

    /**
     * Compares the int category field with each constant. Any other value throws, and the error
     * message resolves that field as a string resource.
     */
    public MediatorLiveData<List<UriFile>> getFilesForCategory() {
        Category category = this.category;
        if (category.category == Category.IMAGE.category) {
            return getImageFiles();
        } else if (category.category == Category.VIDEO.category) {
            return getVideoFiles();
        } else if (category.category == Category.AUDIO.category) {
            return getAudioFiles();
        } else if (category.category == Category.DOCUMENT.category) {
            return getDocumentFiles();
        } else if (category.category == Category.APK.category) {
            return getApkFiles();
        } else if (category.category == Category.ZIP.category) {
            return getZipFiles();
        } else {
            throw new RuntimeException("不支持的文件类型：" + getApplication().getString(category.category));
        }
    }

    public FilesViewModel getFilesViewModel() {
        return filesViewModel;
    }

    /**
     * 校验文件是否可被添加，若校验通过返回值的isSuccess为true。
     * 若校验不通过，返回的信息将告知用户哪里校验不通过。
     */
    public SelectionResult validateFile(UriFile uriFile) {
        // The checks run in the order count, minimum size, maximum size, and only the first
        // failure is reported. For example, with maxCount 3 and three files already selected, the
        // count message is returned even if the file is also too small.
        if (isCountLimitReached()) {
            return new SelectionResult(false, getApplication().getString(R.string.cx_files_select_exceeds_count_limit, filesViewModel.getSelectOptions().getMaxCount()));
        }
        if (isBelowMinSize(uriFile)) {
            return new SelectionResult(false, getApplication().getString(R.string.cx_files_file_size_below_lower_limit,
                    StorageUnit.BYTES.toMegabytes(filesViewModel.getSelectOptions().getMinFileSize()) + "MB"));
        }
        if (isAboveMaxSize(uriFile)) {
            return new SelectionResult(false, getApplication().getString(R.string.cx_files_file_size_exceeds_upper_limit,
                    StorageUnit.BYTES.toMegabytes(filesViewModel.getSelectOptions().getMaxFileSize()) + "MB"));
        }
        return new SelectionResult(true, null);
    }

    public final boolean isCountLimitReached() {
        // For example, maxCount 3 with 3 files selected gives true, so a fourth file is refused.
        return filesViewModel.getSelectedFiles().getValue().size() >= filesViewModel.getSelectOptions().getMaxCount();
    }

    public final boolean isBelowMinSize(UriFile uriFile) {
        // For example, a minimum of 1024 and a length of 500 give true.
        return uriFile.length() < filesViewModel.getSelectOptions().getMinFileSize();
    }

    public final boolean isAboveMaxSize(UriFile uriFile) {
        // A maximum of 0 or less means no upper bound. For example, a maximum of 1000 and a length
        // of 1500 give true, while a maximum of 0 gives false for any length.
        return filesViewModel.getSelectOptions().getMaxFileSize() > 0 && uriFile.length() > filesViewModel.getSelectOptions().getMaxFileSize();
    }

    public boolean isAcceptable(UriFile file) {
        //过滤出允许的扩展名
        return fileFilter.accept(file);
    }

    /**
     * True only when maxCount is exactly 1.
     */
    public boolean isSingleSelect() {
        return filesViewModel.getSelectOptions().getMaxCount() == 1;
    }
}
