/*
 * Keeps the picker's select options and the chosen files as LiveData; selectFile and unselectFile
 * publish a fresh copy of the list on each change, and files are matched by uri.
 */
package com.elnoren.files;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's state shared by its pages: the options it was opened with and the files chosen so
 * far, in the order they were chosen.
 */
public class FilesViewModel extends ViewModel {
    private SelectOptions selectOptions = new SelectOptions();
    /**
     * Starts as an empty list so getValue is never null for indexOf and the activity.
     */
    private final MutableLiveData<List<UriFile>> selectedFiles = new MutableLiveData<>(new ArrayList<>());

    public SelectOptions getSelectOptions() {
        return selectOptions;
    }

    public void setSelectOptions(SelectOptions selectOptions) {
        this.selectOptions = selectOptions == null ? new SelectOptions() : selectOptions;
    }

    public LiveData<List<UriFile>> getSelectedFiles() {
        return selectedFiles;
    }

    public boolean isSelected(UriFile file) {
        return indexOf(file) >= 0;
    }

    public void selectFile(UriFile file) {
        if (isSelected(file)) {
            return;
        }
        // Copies before adding so observers receive a new list and lists they already hold stay
        // unchanged; setValue must run on the main thread.
        List<UriFile> list = new ArrayList<>(selectedFiles.getValue());
        list.add(file);
        selectedFiles.setValue(list);
    }

    public void unselectFile(UriFile file) {
        int index = indexOf(file);
        if (index < 0) {
            return;
        }
        List<UriFile> list = new ArrayList<>(selectedFiles.getValue());
        list.remove(index);
        selectedFiles.setValue(list);
    }

    private int indexOf(UriFile file) {
        List<UriFile> list = selectedFiles.getValue();
        for (int i = 0; i < list.size(); i++) {
            // Two UriFile objects with equal uris count as the same file, so selecting the same
            // uri twice adds it once.
            if (list.get(i).getUri().equals(file.getUri())) {
                return i;
            }
        }
        return -1;
    }
}
