/*
 * Lets the user pick images from the camera, the device album or cloud storage through a bottom
 * menu, then uploads camera and album picks to turn them into ImageItem URLs. showSourceMenu
 * stores the two request codes in fields, and parseResult later matches onActivityResult's request
 * code against them, so the menu must be shown first on the same instance; before that, both codes
 * are 0. Camera and album results come back through the LiveData returned by parseResult, which
 * uploadImages fills asynchronously. Cloud picks go straight to the observer given to
 * showSourceMenu.
 */
package imagecompare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.ImageType;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;
import com.elnoren.mobile.dalnetia.upload.CloudUploadManager;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.imagecompare.model.ImageItem;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.gartetor.util.StringUtils3;
import ui.bottomoptions.BottomOptionsWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ImagePicker {

    /**
     * Caps the album selection; the cloud selection sets the same limit of 9 as a literal.
     */
    public static final int MAX_COUNT = 9;
    public BottomOptionsWindow menu;
    public int takePhotoCode;
    public int albumCode;

    public static ImagePicker create() {
        return new ImagePicker();
    }

    /**
     * Asks the cloud storage service, looked up through ARouter, for an image-only selection of up
     * to 9 files, with the folder and title flags set to 1. The selection's LiveData is observed
     * with the given owner, so the observer only receives values while that owner is active.
     */
    public void openDalneTia(Context context, LifecycleOwner owner, Observer observer) {
        CloudSelectRules cloudSelectRules = new CloudSelectRules();
        cloudSelectRules.setFolderEnable(1);
        cloudSelectRules.setTitleClickAble(1);
        cloudSelectRules.setMaxCount(9);

        cloudSelectRules.setSupportExp(new ArrayList<>());
        cloudSelectRules.setSubscribeSupportExp(new ArrayList<>());
        cloudSelectRules.setFilterType(CloudFragment.Category.image.name());
        IDalneTiaService dalnetia = ARouter.getInstance().navigation(IDalneTiaService.class);
        dalnetia.selectFilesFromContext(context, cloudSelectRules).observe(owner, observer);
    }

    /**
     * The activity is cast to AppCompatActivity, so any other Activity throws ClassCastException.
     * The selection comes back in onActivityResult under requestCode and is read by parseResult.
     */
    public void openAlbum(Activity activity, int requestCode) {
        AlbumSelector
                .newBuilder()
                .selectMode(0)
                .selectedMaxCount(MAX_COUNT)
                .imageTypes(ImageType.jpeg, ImageType.png, ImageType.bmp, ImageType.webp, ImageType.gif)
                .uriMode(AlbumSelector.UriMode.MEDIA)
                .startWithActivity((AppCompatActivity) activity, requestCode);
    }

    public ImagePicker showSourceMenu(BaseActivity activity, int takePhotoCode, int albumCode, Observer observer) {
        this.takePhotoCode = takePhotoCode;
        this.albumCode = albumCode;
        // onTitleClick matches options by their displayed text, so the entries of this array must
        // equal the take_photo, local_file_upload and choose_from_cloud strings exactly; any other
        // entry does nothing when clicked.
        List<String> menuList = Arrays.asList(activity.getResources().getStringArray(R.array.image_compare_menu));
        menu = new BottomOptionsWindow();
        menu.show(activity, menuList);
        menu.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String option) {
                if (StringUtils3.isEqual(option, activity.getString(R.string.take_photo))) {
                    openCamera(activity, takePhotoCode);
                } else if (StringUtils3.isEqual(option, activity.getString(R.string.local_file_upload))) {
                    openAlbum(activity, albumCode);
                } else if (StringUtils3.isEqual(option, activity.getString(R.string.choose_from_cloud))) {
                    openDalneTia(activity, activity, observer);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        return this;
    }

    public LiveData<List<ImageItem>> parseResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        MutableLiveData<List<ImageItem>> result = new MutableLiveData<>();
        // Checked before the album code, so if both codes are equal the camera branch handles the
        // result. Each early return hands back a LiveData that never receives a value.
        if (requestCode == takePhotoCode) {
            if (data == null) return result;
            JCameraResult watermarkResult = data.getParcelableExtra("data");
            // The camera result's resultCode is not checked; only an opt mode of 1 with at least
            // one URI leads to an upload.
            if (watermarkResult == null || watermarkResult.getOptMode() != 1) {
                return result;
            }
            List<Uri> imageUris = watermarkResult.getImageUris();
            if (imageUris == null || imageUris.isEmpty()) {
                return result;
            }
            uploadImages(activity, result, imageUris);
        } else if (requestCode == albumCode) {
            if (resultCode != Activity.RESULT_OK) {
                return result;
            }
            AlbumResult selectResult = AlbumSelector.getResult(data);
            List<Uri> imageUris = selectResult.getSelectedList();
            uploadImages(activity, result, imageUris);
        }
        return result;
    }

    public final void uploadImages(LifecycleOwner lifecycleOwner, MutableLiveData<List<ImageItem>> result, List<Uri> imageUris) {
        CloudUploadManager.getInstance().uploadUris(lifecycleOwner, imageUris,
                new Observer<Object>() {
                    @Override
                    public void onChanged(@Nullable Object rawValue) {
                        // Values that are not a List are ignored, so result keeps whatever it last
                        // held.
                        if (rawValue instanceof List) {
                            List<JSONObject> jsonResult = (List<JSONObject>) rawValue;
                            try {
                                List<ImageItem> imageItemList = new ArrayList<>();
                                // Each element is cast to JSONObject and must hold an "imgUrl"
                                // string. A missing key makes getString throw, and the catch below
                                // drops the whole batch, so result gets no new value.
                                for (JSONObject obj : jsonResult) {
                                    ImageItem imageItem = new ImageItem();
                                    imageItem.setImageUrl(obj.getString("imgUrl"));
                                    imageItemList.add(imageItem);
                                }
                                result.setValue(imageItemList);
                            } catch (Exception e) {
                                //ignore
                            }
                        }
                    }
                });
    }

    /**
     * Limits the camera to one image. While a VoiceCallManager instance exists, it also sets a
     * single-option message on the camera config.
     */
    public void openCamera(Activity activity, int takePhotoCode) {
        JCameraConfig.JCameraConfigBuilder configBuilder = new JCameraConfig.JCameraConfigBuilder();
        configBuilder.withMaxImage(1);
        if (VoiceCallManager.hasInstance())
            configBuilder.withSingleOptMessage("正在语音通话，请稍后再试");
        configBuilder.withStatus(257);
        JCameraActivity.startFromActivity(activity, configBuilder.build(), takePhotoCode);
    }

    /**
     * Requires showSourceMenu to have run on this instance, because menu is only created there and
     * is null until then.
     */
    public void showMenuAt(View locateView) {
        menu.showAtBottom(locateView);
    }
}
