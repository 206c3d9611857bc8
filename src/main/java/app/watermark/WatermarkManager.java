/*
 * Supplies the image editor's watermark delegate with app services: picking one image from the
 * album, uploading it, fetching fonts for the current account, and saving a watermark definition.
 * Saving turns WatermarkData into form parameters with buildParams and posts them through
 * WatermarkService. A MediatorLiveData then relays only the finished TData. The font and save
 * calls read the signed-in account from AccountManager at call time.
 */
package app.watermark;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.imageeditlibrary.watermark.bean.WaterMarkUploadResult;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkData;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFontData;
import com.gartetor.to.TData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.net2.Resource2;

import app.util4.CommonUtils2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WatermarkManager implements com.elnoren.imageeditlibrary.watermark.WatermarkDelegate {

    /**
     * Loading states are dropped, so observers only get the final TData; on failure that value
     * may be null.
     */
    public static void postResult(MediatorLiveData liveData, Resource2<TData> result) {
        if (result.isLoading()) {
            return;
        }
        liveData.postValue(result.data);
    }

    @Override
    public void startImagePicker(Activity activity, int requestCode) {
        // Opens the album picker limited to one item and returning media Uris, under requestCode;
        // getImageUri reads the result back. The activity must be an AppCompatActivity, otherwise
        // the cast throws ClassCastException.
        AlbumSelector.newBuilder()
                .selectMode(0)
                .selectedMaxCount(1)
                .uriMode(AlbumSelector.UriMode.MEDIA)
                .startWithActivity((AppCompatActivity) activity, requestCode);
    }

    @Override
    public LiveData<WaterMarkUploadResult> uploadImage(LifecycleOwner owner, File file) {
        return WatermarkService.getInstance().uploadFile(owner, file);
    }

    @Override
    public LiveData<Resource2<TData<WatermarkFontData>>> getFontList() {
        // getAccount() is dereferenced directly, so a signed-in account is required.
        Account account = AccountManager.getInstance().getAccount();
        return WatermarkService.getInstance().getFontList(account.getPuid());
    }

    @Override
    public LiveData<TData> saveWatermark(LifecycleOwner owner, WatermarkData data) {
        MediatorLiveData<TData> result = new MediatorLiveData<>();
        LiveData<Resource2<TData>> saveResult = WatermarkService.getInstance().addAppMark(buildParams(data));

        // Unwraps Resource2 so the editor only sees the server's TData.
        result.addSource(saveResult, r -> postResult(result, r));
        return result;
    }

    @Override
    public Uri getImageUri(Intent data) {
        // Returns the first selected Uri, or null when nothing was picked.
        AlbumResult result = AlbumSelector.getResult(data);
        if (!result.getSelectedList().isEmpty()) {
            return result.getSelectedList().get(0);
        }
        return null;
    }

    /**
     * The common keys are sent for every mark. An image mark adds imgObjectId and scale. A text
     * mark adds content, fontsize and fontColor, plus fontfamily only when it is non-blank, so a
     * blank family is left out rather than sent empty.
     */
    public final Map<String, Object> buildParams(WatermarkData data) {
        Map<String, Object> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("resId",data.getResId());
        params.put("objectId", data.getObjectId());
        params.put("tiled", data.getTiled());
        params.put("opacity", data.getOpacity());
        if (data.isImageMark()) {
            params.put("imgObjectId", data.getMarkObjectId());
            params.put("scale", data.getScale());
        } else {
            params.put("content", data.getContent());
            params.put("fontsize", data.getFontsize());
            params.put("fontColor", data.getFontColor());
            if (CommonUtils2.isNotBlank(data.getFontfamily())) {
                params.put("fontfamily", data.getFontfamily());
            }
        }
        // rotation and pos are added for both kinds of mark.
        params.put("rotation", data.getRotation());
        params.put("pos", data.getPos());
        return params;
    }
}
