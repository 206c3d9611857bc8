/*
 * Builds and launches the album picker. Builder collects settings through chained setters, and the
 * AlbumSelector constructor copies them into an AlbumOptions and a UriHolder. A launch method then
 * starts AlbumActivity with those options plus a key from TransferData. Afterwards getResult
 * unpacks the AlbumResult from the EXTRA_SELECTED_RESULT extra of the Intent the caller receives.
 */
package com.elnoren.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.gallery.select.MaxSelectionChecker;
import app.gallery.select.SelectionChecker;

import com.elnoren.gallery.album.AlbumActivity;
import com.elnoren.gallery.internal.AlbumOptions;
import com.elnoren.gallery.internal.TransferData;
import com.elnoren.gallery.internal.UriHolder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class AlbumSelector {
    /**
     * Key under which getResult looks up the AlbumResult.
     */
    public static final String EXTRA_SELECTED_RESULT = "selected_result";
    public static final int MODE_SINGLE = 0; //单选
    public static final int MODE_MULTI = 1; //多选
    public static final int MODE_MIXED = 2; //混合

    /**
     * Limits selectMode arguments to the three MODE constants as a compile-time check; with SOURCE
     * retention nothing of it remains at runtime.
     */
    @IntDef({MODE_SINGLE, MODE_MULTI, MODE_MIXED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RetainedSource {
    }

    /**
     * 相册选择器参数
     */
    public final AlbumOptions options = new AlbumOptions();

    /**
     * 传递给相册的已选数据和校验策略
     */
    public final UriHolder transferConfig = new UriHolder();

    /**
     * Entry point, equal to calling new Builder().
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public @RetainedSource
        int selectMode = MODE_SINGLE;  //选择器模式，默认为单选

        /**
         * Stays 0 unless selectedMaxCount or multiSelect(false) sets it.
         */
        public int selectedMaxCount;  //图片或视频素材最大选择数量
        /**
         * Defaults to -1 and is passed unchanged to AlbumOptions.
         */
        public int selectedImageMaxCount = -1;  //图片素材最大选择数量
        public boolean useCamera = false;   //是否使用相机拍照
        public boolean supportChooseOriginal = false;   //是否支持选择原图
        public boolean previewEnabled = true;   //是否可预览已选素材
        public ImageType[] imageTypes;   //可选择的图片类型(目前支持 bmp/jpeg/png/gif/webp/svg)
        public CropConfig cropConfig;   //图片裁剪配置
        public VideoConfig videoConfig;  //视频配置
        public List<Uri> selectedList;  //已选择的数据
        /**
         * If this is left null, the constructor falls back to MaxSelectionChecker.
         */
        public SelectionChecker imageLoader;  //资源校验策略，默认最多校验策略
        /**
         * Only MEDIA maps to 1 in the options; FILE and an unset null both map to 0.
         */
        public UriMode uriMode;    //选择返回的Uri模式(文件路径和标准媒体资源)

        public Builder selectMode(@RetainedSource int selectMode) {
            this.selectMode = selectMode;
            return this;
        }

        public Builder uriMode(@NonNull UriMode uriMode) {
            this.uriMode = uriMode;
            return this;
        }

        public Builder cropConfig(CropConfig cropConfig) {
            this.cropConfig = cropConfig;
            return this;
        }

        public Builder videoConfig(VideoConfig videoConfig) {
            this.videoConfig = videoConfig;
            return this;
        }

        public Builder imageTypes(@NonNull ImageType... imageTypes) {
            this.imageTypes = imageTypes;
            return this;
        }

        public Builder imageLoader(SelectionChecker imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }
        public Builder selectedImageMaxCount(int selectedImageMaxCount) {
            this.selectedImageMaxCount = selectedImageMaxCount;
            return this;
        }

        public Builder selectedList(List<Uri> selectedList) {
            this.selectedList = selectedList;
            return this;
        }

        public Builder selectedMaxCount(int selectedMaxCount) {
            this.selectedMaxCount = selectedMaxCount;
            return this;
        }

        public Builder supportChooseOriginal(boolean supportChooseOriginal) {
            this.supportChooseOriginal = supportChooseOriginal;
            return this;
        }

        /** Single selection (false) takes one item at most; multiple selection keeps the max count. */
        public Builder multiSelect(boolean multiSelect) {
            // multiSelect(true) leaves the count as it is, so a Builder that never called
            // selectedMaxCount keeps 0.
            if (!multiSelect) {
                this.selectedMaxCount = 1;
            }
            return this;
        }

        /** With preview off the album's bottom bar shows no preview button. */
        public Builder allowPreview(boolean previewEnabled) {
            this.previewEnabled = previewEnabled;
            return this;
        }

        public Builder useCamera(boolean useCamera) {
            this.useCamera = useCamera;
            return this;
        }

        /**
         * Each start wraps this Builder in a fresh AlbumSelector, so one Builder can launch the
         * picker several times.
         */
        public void startWithFragment(@NonNull Fragment fragment, int requestCode) {
            startFromFragment(new AlbumSelector(this), fragment, requestCode);
        }

        public void startWithActivity(@NonNull AppCompatActivity context, int requestCode) {
            startFromActivity(new AlbumSelector(this), context, requestCode);
        }
    }

    public AlbumSelector(Builder builder) {
        options.selectMode = builder.selectMode;
        options.useCamera = builder.useCamera;
        options.selectedMaxCount = builder.selectedMaxCount;
        options.selectedImageMaxCount = builder.selectedImageMaxCount;
        options.supportChooseOriginal = builder.supportChooseOriginal;
        options.previewEnabled = builder.previewEnabled;
        options.cropConfig = builder.cropConfig;
        // Without an explicit config, video size limiting is turned on with VideoConfig's 200 MB
        // default.
        options.videoConfig = builder.videoConfig!=null?builder.videoConfig:VideoConfig.create(true);
        options.uriMode = builder.uriMode == UriMode.MEDIA?1:0;
        // When no types were given, options.imageTypes keeps whatever value AlbumOptions starts
        // with.
        if (builder.imageTypes != null)
            options.imageTypes = toExtensionList(builder.imageTypes);
        // The selected Uris and the selection checker go into the UriHolder, not the options, and
        // reach AlbumActivity only through TransferData's key.
        transferConfig.setUris(builder.selectedList);
        transferConfig.callback = builder.imageLoader == null ? new MaxSelectionChecker() : builder.imageLoader;
    }

    /**
     * Static form of launchFromFragment for callers that already hold a built AlbumSelector.
     */
    public static void startFromFragment(AlbumSelector selectHelper, Fragment fragment, int requestCode) {
        selectHelper.launchFromFragment(fragment, requestCode);
    }

    public static void startFromActivity(AlbumSelector selectHelper, AppCompatActivity context, int requestCode) {
        selectHelper.launchFromActivity(context, requestCode);
    }

    /**
     * Maps each type to its extension string and adds jpg just before jpeg so that both spellings
     * match. For {jpeg, png} the result is [jpg, jpeg, png]. Duplicate types give duplicate
     * entries.
     */
    public static List<String> toExtensionList(ImageType[] types) {
        List<String> extensionList = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            if (types[i] == ImageType.jpeg) {
                extensionList.add("jpg");
            }
            extensionList.add(types[i].value);
        }
        return extensionList;
    }

    /**
     * 获取返回的图片选择结果
     */
    @NonNull
    public static AlbumResult getResult(@Nullable Intent data) {
        // Never returns null: a null Intent, a missing extra or an extra of another type each give
        // an empty list with the original flag false.
        if (data != null) {
            Parcelable parcelable = data.getParcelableExtra(EXTRA_SELECTED_RESULT);
            if (parcelable instanceof AlbumResult) return (AlbumResult) parcelable;
        }
        AlbumResult result = new AlbumResult();
        result.setSelectedList(new ArrayList<Uri>());
        return result;
    }

    /**
     * 从fragment中打开相册selector
     */
    public final void launchFromFragment(Fragment fragment, int requestCode) {
        // TransferData is created against the fragment, and only its key goes to AlbumActivity
        // along with the options.
        TransferData data = TransferData.create(fragment, transferConfig);
        AlbumActivity.startFromFragment(fragment, options, data.getKey(), requestCode);
    }

    /**
     * 从activity中打开相册selector
     */
    public final void launchFromActivity(AppCompatActivity context, int requestCode) {
        // Same as launchFromFragment, except that TransferData is tied to the activity and the
        // activity starts the picker.
        TransferData data = TransferData.create(context, transferConfig);
        AlbumActivity.start(context, options, data.getKey(), requestCode);
    }
    public enum UriMode {
        MEDIA, FILE
    }
}
