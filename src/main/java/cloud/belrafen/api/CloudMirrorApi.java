/*
 * Wraps recycle-bin requests of the cloud disk for one unit: emptying it, restoring or deleting
 * recycled resources, and listing it one page at a time. Every method resolves the token and host
 * from the given MirrorConfig and sends the current account's puid.
 */
package cloud.belrafen.api;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCommonListResponse;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.study.account.AccountManager;

import app.dalnetia.MirrorTokenInterceptor;
import app.mirror.MirrorUtil;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

public class CloudMirrorApi {

    /**
     * Sends an emptyRecycleBin request that carries only the current account's puid, against the
     * unit chosen by mirrorConfigVal.
     */
    public LiveData<Resource2<CloudBaseResponse>> getCloudInfo(MirrorConfig mirrorConfigVal, String fileId) {
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfigVal.getFid(), mirrorConfigVal.getIsMirror(), mirrorConfigVal.getMirrorConfig()))
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfigVal.getFid(), mirrorConfigVal.getIsMirror(), mirrorConfigVal.getMirrorConfig()))
                .create(app.dalnetia.DalneTiaApi.class)
                .emptyRecycleBin(AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * Sends restoreRecycledResources with the current puid and the value in fileId.
     */
    public LiveData<Resource2<CloudBaseResponse>> getResourceInfo(MirrorConfig mirrorConfigVal, String fileId) {
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfigVal.getFid(), mirrorConfigVal.getIsMirror(), mirrorConfigVal.getMirrorConfig()))
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfigVal.getFid(), mirrorConfigVal.getIsMirror(), mirrorConfigVal.getMirrorConfig()))
                .create(app.dalnetia.DalneTiaApi.class)
                .restoreRecycledResources(AccountManager.getInstance().getAccount().getPuid(), fileId);
    }

    /**
     * pageIndex and pageSize pass through unchecked to listRecycleBin, which returns one page as a
     * CloudCommonListResponse.
     */
    public LiveData<Resource2<CloudCommonListResponse>> getCloudList(int pageIndex, int pageSize, MirrorConfig mirrorConfigVal) {
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfigVal.getFid(), mirrorConfigVal.getIsMirror(), mirrorConfigVal.getMirrorConfig()))
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfigVal.getFid(), mirrorConfigVal.getIsMirror(), mirrorConfigVal.getMirrorConfig()))
                .create(app.dalnetia.DalneTiaApi.class)
                .listRecycleBin(AccountManager.getInstance().getAccount().getPuid(), pageIndex, pageSize);
    }

    /**
     * resources goes unchanged to deleteRecycledResources together with the current puid.
     */
    public LiveData<Resource2<CloudBaseResponse>> deleteResource(MirrorConfig mirrorConfigVal, String resources) {
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfigVal.getFid(), mirrorConfigVal.getIsMirror(), mirrorConfigVal.getMirrorConfig()))
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfigVal.getFid(), mirrorConfigVal.getIsMirror(), mirrorConfigVal.getMirrorConfig()))
                .create(app.dalnetia.DalneTiaApi.class)
                .deleteRecycledResources(AccountManager.getInstance().getAccount().getPuid(), resources);
    }
}
