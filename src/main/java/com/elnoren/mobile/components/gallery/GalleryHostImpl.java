/*
 * Supplies the gallery module with app-specific parts: crop and edit handlers, the video preview
 * fragment, FileProvider Uris, an editable-state event and a loading gate. Each handler getter
 * returns a new instance. observeLoading returns LiveData that gets true when uploads may go ahead
 * and false when the user cancels the check.
 */
package com.elnoren.mobile.components.gallery;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.imageedit.CropHandler;
import app.imageedit.EditHandler;
import com.elnoren.gallery.AbsCropHandler;
import com.elnoren.gallery.AbsEditHandler;
import com.elnoren.gallery.album.widget.AlbumLazyFragment;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.mobile.webapp.jsprotocal.course.ActionEventProtocol;
import gallery.GalleryHost;
import appinfo.AppInfo2;
import config.AppConfig;

import java.io.File;

public class GalleryHostImpl implements GalleryHost{
    @Override
    public void setEditable(boolean editable) {
        // Posts one of two fixed codes to the shared event bus key, so observers of
        // ActionEventProtocol.eventKey learn the editable state.
        if (editable) {
            app.livedata.EventBus2.getLiveDataByKey(ActionEventProtocol.eventKey).postValue("100");
        } else {
            app.livedata.EventBus2.getLiveDataByKey(ActionEventProtocol.eventKey).postValue("102");
        }
    }

    @Override
    public AbsCropHandler getCropHandler() {
        return new CropHandler();
    }

    @Override
    public LiveData<Boolean> observeLoading(Activity activity) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        // When real-name verification is required, the result waits for the check: success posts
        // true and cancel posts false. Otherwise true is posted at once. The prompt tells an
        // unverified user that identity verification is needed before uploading images or videos
        // to cloud storage.
        if (AppConfig.realNameRequired) {
            RealNameHelper.checkLiveCertify(activity, "当前账号暂未实名认证，根据法律法规规定，使用上传图片/视频到云盘功能时，需要您上传身份信息完成实名认证。", new RealNameHelper.RealNameCallback() {
                @Override
                public void onSuccess() {
                    result.postValue(true);
                }
            }, new RealNameHelper.CancelCallback() {
                @Override
                public void onCancel() {
                    result.postValue(false);
                }
            });
        } else {
            result.postValue(true);
        }
        return result;
    }

    @Override
    public AlbumLazyFragment createAlbumFragment(Uri uri) {
        return AlbumPreviewVideoFragment.newInstance(AlbumPreviewVideoFragment.Params.create(uri));
    }

    @Override
    public AbsEditHandler getEditHandler() {
        return new EditHandler();
    }

    @Override
    public Uri getUriForFile(Context context, File file) {
        // The authority is the application id plus ".appFileProvider" and must match a provider
        // declared for the app. FileProvider throws IllegalArgumentException when the file lies
        // outside its configured paths.
        return FileProvider.getUriForFile(context.getApplicationContext(), AppInfo2.getApplicationId() + ".appFileProvider", file);
    }
}
