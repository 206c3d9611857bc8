/*
 * Holds an image list and two selected image slots for a comparison screen, inside an
 * AndroidViewModel so the state survives configuration changes while its owner lives. The setters
 * overwrite a slot, and getImageCount reports how many slots are filled.
 */
package com.elnoren.mobile.imagecompare.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.elnoren.mobile.imagecompare.model.ImageItem;

import java.util.ArrayList;

public class ImageCompareViewModel extends AndroidViewModel {
    public ArrayList<ImageItem> images = new ArrayList<>();
    public ImageItem image1;
    public ImageItem image2;

    public ImageCompareViewModel(@NonNull Application application) {
        super(application);
    }

    public ArrayList<ImageItem> getImages() {
        return images;
    }

    public ImageItem getImage1() {
        return image1;
    }

    public ImageItem getImage2() {
        return image2;
    }

    /**
     * Counts the non-null slots, giving 0, 1 or 2; with only image2 set it returns 1.
     */
    public int getImageCount() {
        int count = 0;
        if (image1 != null) {
            count++;
        }

        if (image2 != null) {
            count++;
        }

        return count;
    }

    public void setImage1(ImageItem selectImage1) {
        image1 = selectImage1;
    }

    public void setImage2(ImageItem selectImage2) {
        image2 = selectImage2;
    }
}
