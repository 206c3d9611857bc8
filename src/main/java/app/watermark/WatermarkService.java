/*
 * Routes watermark calls. The font list and save requests go through a Retrofit client from
 * RetrofitProvider.createTokenRetrofit, built from WatermarkApi on every call. Image upload goes
 * through CloudUploadManager, and its callback result is reduced to a WaterMarkUploadResult
 * carrying an objectId. One lazily created instance is shared through getInstance.
 */
package app.watermark;

import android.net.Uri;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.imageeditlibrary.watermark.bean.WaterMarkUploadResult;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFontData;
import com.gartetor.to.TData;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploadManager;
import com.gartetor.loader.Result;

import app.error.ErrorMessages;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import java.io.File;
import java.util.Map;

public class WatermarkService {
    public volatile static WatermarkService instance;

    /**
     * Double-checked locking: the volatile field ensures that a thread which sees a non-null
     * instance also sees it fully constructed.
     */
    public static WatermarkService getInstance() {
        if (instance == null) {
            synchronized (WatermarkService.class) {
                if (instance == null) {
                    instance = new WatermarkService();
                }
            }
        }
        return instance;
    }

    public LiveData<Resource2<TData<WatermarkFontData>>> getFontList(String puid) {
        // A new Retrofit client and API proxy are created on each call; nothing is cached here.
        return RetrofitProvider.createTokenRetrofit(WatermarkApi.baseUrl).create(WatermarkApi.class).getFontList(puid);
    }

    public LiveData<Resource2<TData>> addAppMark(Map<String,Object> params) {
        return RetrofitProvider.createTokenRetrofit(WatermarkApi.baseUrl).create(WatermarkApi.class).addAppMark(params);
    }

    /**
     * result is set to 1 with the objectId only when status is 1 and data is non-null. The message
     * is copied for any Result. Input that is not a Result posts an empty result. Any throwable,
     * such as a failed cast of the data, becomes the message instead.
     */
    public static void postUploadResult(MutableLiveData liveData, Object obj) {
        WaterMarkUploadResult result = new WaterMarkUploadResult();
        try {
            if (obj instanceof Result) {
                Result data = (Result) obj;
                if (data.getStatus() == 1) {
                    DalneTiaFile1 file = (DalneTiaFile1) data.getData();
                    if (null != file) {
                        result.setResult(1);
                        result.setObjectId(file.getObjectId());
                    }
                }
                result.setMessage(data.getMessage());
            }
            } catch(Throwable e){
                result.setMessage(ErrorMessages.getMessage(e));
            }
            liveData.postValue(result);
        }


    // 将文件上传到云盘，最后输出的是 objectId
    public LiveData<WaterMarkUploadResult> uploadFile(LifecycleOwner owner, File file) {
        MutableLiveData<WaterMarkUploadResult> liveData = new MutableLiveData<>();
        // postUploadResult uses postValue, so the upload callback may run on any thread.
        CloudUploadManager.getInstance().uploadUriSimple(owner, Uri.fromFile(file), result -> {
            postUploadResult(liveData, result);
        });


        return liveData;

    }


}
