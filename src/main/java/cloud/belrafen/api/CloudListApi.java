/*
 * Fetches the child files or the child folders of a cloud folder id for the current account,
 * routing the token and host through the given MirrorConfig.
 */
package cloud.belrafen.api;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.dalnetia.bean.CloudListResponse;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.study.account.AccountManager;

import app.dalnetia.MirrorTokenInterceptor;
import app.mirror.MirrorUtil;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

/**
 * 云盘文件夹列表相关的访问接口
 */
public class CloudListApi {

    /**
     * Volatile for safe publication through the double-checked locking in getInstance.
     */
    public volatile static CloudListApi instance;

    public static CloudListApi getInstance() {
        if (instance == null) {
            synchronized (CloudListApi.class) {
                if (instance == null) {
                    instance = new CloudListApi();
                }
            }
        }
        return instance;
    }

    /**
     * mirrorConfigVal must be non-null, since its fid, isMirror and mirrorConfig feed both the
     * interceptor and the base URL; the response uses the builder's default conversion.
     */
    public LiveData<Resource2<CloudListResponse>> listFiles(String id,MirrorConfig mirrorConfigVal) {
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfigVal.getFid(),mirrorConfigVal.getIsMirror(),mirrorConfigVal.getMirrorConfig()))
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfigVal.getFid(),mirrorConfigVal.getIsMirror(),mirrorConfigVal.getMirrorConfig())).create(app.dalnetia.DalneTiaApi.class).queryFileList(id, AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * Identical to listFiles except that it calls queryFolderList.
     */
    public LiveData<Resource2<CloudListResponse>> listFolders(String id,MirrorConfig mirrorConfigVal) {
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfigVal.getFid(),mirrorConfigVal.getIsMirror(),mirrorConfigVal.getMirrorConfig()))
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfigVal.getFid(),mirrorConfigVal.getIsMirror(),mirrorConfigVal.getMirrorConfig())).create(app.dalnetia.DalneTiaApi.class).queryFolderList(id, AccountManager.getInstance().getAccount().getPuid());
    }
}
