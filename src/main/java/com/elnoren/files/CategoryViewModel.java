/*
 * Holds the six categories shown in the category list and pushes file counts into them. The list
 * is one static ArrayList of shared Category constants, so counts written by updateCounts are seen
 * by everything that holds those objects.
 */
package com.elnoren.files;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.ArrayList;

public class CategoryViewModel extends AndroidViewModel {
    public static final ArrayList<Category> categories;

    public FilesViewModel filesViewModel;
    public MediatorLiveData<ArrayList<Category>> categoriesLiveData = new MediatorLiveData<>();

    static {
        categories = new ArrayList<>();
        categories.add(Category.IMAGE);
        categories.add(Category.VIDEO);
        categories.add(Category.AUDIO);
        categories.add(Category.DOCUMENT);
        categories.add(Category.APK);
        categories.add(Category.ZIP);
    }

    public CategoryViewModel(@NonNull Application application, @NonNull FilesViewModel filesViewModel) {
        super(application);
        this.filesViewModel = filesViewModel;
        // postValue delivers the initial list asynchronously, so observers get it once the main
        // thread handles the post.
        categoriesLiveData.postValue(categories);
    }

    public LiveData<ArrayList<Category>> getCategoriesLiveData() {
        return categoriesLiveData;
    }

    public FilesViewModel getFilesViewModel() {
        return filesViewModel;
    }

    /**
     * Maps stats to categories by field: the three group counts go to document, APK and zip, in
     * that order. The same list instance is posted again, so observers have to redraw on each
     * delivery rather than compare references.
     */
    public void updateCounts(CategoryFiles.Stats stats) {
        Category.IMAGE.count = stats.imageCount;
        Category.VIDEO.count = stats.videoCount;
        Category.AUDIO.count = stats.audioCount;
        Category.DOCUMENT.count = stats.group1Count;
        Category.APK.count = stats.group2Count;
        Category.ZIP.count = stats.group3Count;
        categoriesLiveData.postValue(categories);
    }
}
