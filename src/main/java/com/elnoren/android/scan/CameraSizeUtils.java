/*
 * Picks a camera picture or preview size from the sizes a device reports so that its shape matches
 * a target view. Both choose methods run the same steps and differ only in their log labels. They
 * remove portrait sizes from the caller's list in place, then copy and sort the rest by area,
 * smallest first. Next they drop copies whose area lies outside the MIN_SIZE to MAX_SIZE band, and
 * finally keep the size whose long-to-short ratio is nearest the target's.
 */
package com.elnoren.android.scan;

import android.hardware.Camera;
import android.util.Size;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import com.elnoren.android.log.LogFacade;

public class CameraSizeUtils {
    /**
     * Orders sizes by pixel area, smallest first. Areas are computed as long so the subtraction
     * cannot overflow int, and Long.compare folds the difference to -1, 0 or 1; 1920x1080
     * (2073600) against 1280x720 (921600) gives 1.
     */
    public static final Comparator<Camera.Size> AREA_COMPARATOR = new Comparator<Camera.Size>() {
        @Override
        public int compare(Camera.Size o1, Camera.Size o2) {
            long ret = (long) o1.width * o1.height - (long) o2.width * o2.height;
            return Long.compare(ret, 0);
        }
    };

    /**
     * These two bound area only, not each side, and both bounds are inclusive: 720x720 is 518400
     * and 1920x1080 is 2073600. So 1280x720 (921600) passes, while 640x480 (307200) and 2560x1440
     * are dropped.
     */
    public static final Size MIN_SIZE = new Size(720, 720);
    public static final Size MAX_SIZE = new Size(1920, 1080);

    public static Camera.Size chooseOptimalPictureSize(@NonNull List<Camera.Size> sizes, Size preview) {
        Iterator<Camera.Size> iterator = sizes.iterator();
        Camera.Size size;
        while (iterator.hasNext()) {
            size = iterator.next();
            //移除不合规格的尺寸
            if (size.width < size.height) {
                // Removal goes through the iterator, so the list passed in must support
                // Iterator.remove, and the caller's list loses every entry taller than wide.
                iterator.remove();
            }
        }
        // The sort and the area filter act only on this copy, so the caller's list keeps its
        // original order.
        List<Camera.Size> sortedSizes = new ArrayList<>(sizes);
        // 尺寸由小到大排序
        Collections.sort(sortedSizes, AREA_COMPARATOR);
        {
            StringBuilder sb = new StringBuilder();
            Iterator<Camera.Size> it = sortedSizes.iterator();
            while (it.hasNext()) {
                size = it.next();
                sb.append(size.width).append("x").append(size.height).append(it.hasNext() ? ", " : "");
            }
            LogFacade.createWriter().d(ScanHelper.LOG_TAG, "sorted supported picture size: " + sb);
        }

        {
            StringBuilder sb = new StringBuilder();
            iterator = sortedSizes.iterator();
            while (iterator.hasNext()) {
                size = iterator.next();
                //移除不合规格的尺寸
                if ((size.width * size.height) < (MIN_SIZE.getWidth() * MIN_SIZE.getHeight()) || (size.width * size.height) > (MAX_SIZE.getWidth() * MAX_SIZE.getHeight())) {
                    iterator.remove();
                } else {
                    sb.append(size.width).append("x").append(size.height).append(iterator.hasNext() ? ", " : "");
                }
            }
            LogFacade.createWriter().d(ScanHelper.LOG_TAG, "interval supported picture size（" + MIN_SIZE.getWidth() + "x" + MIN_SIZE.getHeight() + "-" + MAX_SIZE.getWidth() + "x" + MAX_SIZE.getHeight() + "）: " + sb);
        }

        LogFacade.createWriter().d(ScanHelper.LOG_TAG, "preview view size: " + preview.getWidth() + "x" + preview.getHeight());
        // Dividing the long side by the short side makes the target's orientation irrelevant: a
        // 1080x2340 view gives about 2.167. Portrait sizes are already removed, so every camera
        // ratio is width over height and at least 1.
        float previewRation = (float) Math.max(preview.getWidth(), preview.getHeight()) / Math.min(preview.getWidth(), preview.getHeight());
        Camera.Size result = null;
        float minDiff = Float.POSITIVE_INFINITY;
        for (Camera.Size s : sortedSizes) {
            float cameraRatio = ((float) s.width / s.height);
            // Keeps the in-range size whose ratio is closest to the preview; among equal
            // matches the larger size wins.
            float diff = Math.abs(previewRation - cameraRatio);
            // Example: with a 1.778 target, 1280x720 and 1920x1080 both give a diff of 0, and
            // ascending order plus <= leave 1920x1080 as the result.
            if (diff <= minDiff) {
                minDiff = diff;
                result = s;
            }
        }

        // Reached only when the band filter left nothing. The fallback is the last entry of the
        // caller's list in its original order, which need not be the largest size and is not
        // checked against the band.
        if (result == null) {
            result = sizes.get(sizes.size() - 1);
        }
        LogFacade.createWriter().d(ScanHelper.LOG_TAG, "optimal picture size: " + result.width + "x" + result.height);
        return result;
    }

    public static Camera.Size chooseOptimalPreviewSize(@NonNull List<Camera.Size> sizes, Size preview) {
        Iterator<Camera.Size> iterator = sizes.iterator();
        Camera.Size size;
        while (iterator.hasNext()) {
            size = iterator.next();
            //移除不合规格的尺寸
            if (size.width < size.height) {
                iterator.remove();
            }
        }
        List<Camera.Size> sortedSizes = new ArrayList<>(sizes);
        // 尺寸由小到大排序
        Collections.sort(sortedSizes, AREA_COMPARATOR);
        {
            StringBuilder sb = new StringBuilder();
            Iterator<Camera.Size> it = sortedSizes.iterator();
            while (it.hasNext()) {
                size = it.next();
                sb.append(size.width).append("x").append(size.height).append(it.hasNext() ? ", " : "");
            }
            LogFacade.createWriter().d(ScanHelper.LOG_TAG, "sorted supported preview size list: " + sb);
        }

        {
            StringBuilder sb = new StringBuilder();
            iterator = sortedSizes.iterator();
            while (iterator.hasNext()) {
                size = iterator.next();
                //移除不合规格的尺寸
                if ((size.width * size.height) < (MIN_SIZE.getWidth() * MIN_SIZE.getHeight()) || (size.width * size.height) > (MAX_SIZE.getWidth() * MAX_SIZE.getHeight())) {
                    iterator.remove();
                } else {
                    sb.append(size.width).append("x").append(size.height).append(iterator.hasNext() ? ", " : "");
                }
            }
            LogFacade.createWriter().d(ScanHelper.LOG_TAG, "interval supported preview size（" + MIN_SIZE.getWidth() + "x" + MIN_SIZE.getHeight() + "-" + MAX_SIZE.getWidth() + "x" + MAX_SIZE.getHeight() + "）: " + sb);
        }

        LogFacade.createWriter().d(ScanHelper.LOG_TAG, "expect size: " + preview.getWidth() + "x" + preview.getHeight());
        // Same long-over-short ratio as for pictures, so 1080x1920 and 1920x1080 targets both give
        // 1.778.
        float previewRation = (float) Math.max(preview.getWidth(), preview.getHeight()) / Math.min(preview.getWidth(), preview.getHeight());
        Camera.Size result = null;
        float minDiff = Float.POSITIVE_INFINITY;
        for (Camera.Size s : sortedSizes) {
            float cameraRatio = ((float) s.width / s.height);
            // The size within the bounds whose ratio is closest is chosen; ties go to the larger.
            float diff = Math.abs(previewRation - cameraRatio);
            if (diff <= minDiff) {
                minDiff = diff;
                result = s;
            }
        }

        if (result == null) {
            // Same fallback as for pictures: the caller's last landscape entry, unsorted and
            // unbounded.
            result = sizes.get(sizes.size() - 1);
        }
        LogFacade.createWriter().d(ScanHelper.LOG_TAG, "optimal preview size: " + result.width + "x" + result.height);
        return result;
    }
}
