/*
 * Builds the image list for a compare preview, with the chosen image first and the rest after it
 * in their input order, and opens the compare screen with that list. The String URL list takes
 * precedence, and the TopicImage list is read only when the first is null or empty.
 */
package imagecompare;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.imagecompare.ImageCompareActivity;
import com.elnoren.mobile.imagecompare.model.ImageItem;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class ImageCompareHelper {
    /**
     * Example: showImage1 [a, b, c] with currentPosition 1 gives [b, a, c]. With currentPosition 5
     * the out-of-range index falls back to 0 and gives [a, b, c]. When both inputs are null or
     * empty, the result still holds one item, with the initial empty URL.
     */
    public static ArrayList<ImageItem> buildPreviewList(List<String> showImage1, List<TopicImage> showImage2, int currentPosition) {
        ArrayList<ImageItem> imageList = new ArrayList<>();
        List<ImageItem> secondaryList = new ArrayList<>();
        String currentImageUrl = "";
        if (null != showImage1 && !showImage1.isEmpty()) {
            if (showImage1.size() > currentPosition) {
                currentImageUrl = showImage1.get(currentPosition);
            } else {
                currentImageUrl = showImage1.get(0);
            }
            for (String url : showImage1) {
                // Compares by URL, so every copy of the current URL is left out: [a, b, a] at
                // position 0 gives [a, b].
                if (!StringUtils3.isEqual(url, currentImageUrl)) {
                    ImageItem imageItem = new ImageItem();
                    imageItem.setImageUrl(url);
                    secondaryList.add(imageItem);
                }
            }
        } else if (null != showImage2 && !showImage2.isEmpty()) {
            TopicImage topicImage = null;
            if (showImage2.size() > currentPosition) {
                topicImage = showImage2.get(currentPosition);
            } else {
                topicImage = showImage2.get(0);
            }
            if (null != topicImage) {
                currentImageUrl = topicImage.getImgUrl();
            }
            for (TopicImage ti : showImage2) {
                // Compares by reference, unlike the URL branch, so only the selected object is
                // skipped, and another TopicImage with the same URL stays in the list.
                if (ti != topicImage) {
                    ImageItem imageItem = new ImageItem();
                    imageItem.setImageUrl(ti.getImgUrl());
                    secondaryList.add(imageItem);
                }
            }
        }
        ImageItem afterSelected = new ImageItem();
        afterSelected.setImageUrl(currentImageUrl);
        imageList.add(afterSelected);
        imageList.addAll(secondaryList);
        return imageList;
    }

    public static void openCompare(FragmentActivity activity, ArrayList<ImageItem> imageList, int currentLeftPosition) {
        Intent intent = new Intent(activity, ImageCompareActivity.class);
        Bundle bundle = new Bundle();
        // putParcelableArrayList only accepts Parcelable elements, so ImageItem is Parcelable
        // here, and the list is stored under the "imageList" key.
        bundle.putParcelableArrayList("imageList", imageList);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
