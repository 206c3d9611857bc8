/*
 * Holds one MirrorConfig and sends cloud-disk requests to the unit it names: resource and share
 * deletion, folder info, extended file info lists, folder share queries, and sorting of files and
 * folders. Each method reads the mirrorConfig field at call time for both the
 * MirrorTokenInterceptor and the base URL, so setMirrorConfig should run before requests aimed at
 * a given unit or mirror. Some calls install a converter that reads the whole body and parses it
 * with Gson or JsonUtils, and the rest use the builder's default conversion.
 */
package cloud.belrafen.api;

import androidx.lifecycle.LiveData;

import com.gartetor.to.TData;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.CloudFolderShareResponse;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.study.account.AccountManager;

import app.dalnetia.MirrorTokenInterceptor;
import app.content.GsonHolder;
import app.json.JsonUtils;
import app.mirror.MirrorUtil;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.ResponseConverter;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * 云盘网络访问接口
 */
public class DalneTiaApi {

    /**
     * Starts with an empty fid, isMirror 0 and an empty config until setMirrorConfig replaces it;
     * it is shared by every call made through this instance.
     */
    public MirrorConfig mirrorConfig = new MirrorConfig("",0,"");

    /**
     * Sends deleteResources for resIds and objectIds and parses the reply with GsonHolder's Gson;
     * no puid is added here, unlike fetchObjects.
     */
    public LiveData<Resource2<CloudBaseResponse>> fetchFileInfo(String resIds, String objectIds) {
        // app.dalnetia.DalneTiaApi is written with its full package because this class has the
        // same simple name.
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(),mirrorConfig.getIsMirror(),mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody responseBody) throws IOException {
                        String response = responseBody.string();
                        // responseBody.string() reads the whole body into memory and consumes it,
                        // so the body is read only once here, before parsing.
                        return GsonHolder.gson().fromJson(response, CloudBaseResponse.class);
                    }
                }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(),mirrorConfig.getIsMirror(),mirrorConfig.getMirrorConfig())).create(app.dalnetia.DalneTiaApi.class).deleteResources(resIds, objectIds);
    }

    /**
     * Sends deleteShareResources for the given resource ids, sharer puids and share folder ids,
     * parsed with Gson as in fetchFileInfo.
     */
    public LiveData<Resource2<CloudBaseResponse>> fetchShareInfo(String resIds, String sharePuids, String shareFolderIds) {
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(),mirrorConfig.getIsMirror(),mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody responseBody) throws IOException {
                        String response = responseBody.string();
                        return GsonHolder.gson().fromJson(response, CloudBaseResponse.class);
                    }
                }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(),mirrorConfig.getIsMirror(),mirrorConfig.getMirrorConfig())).create(app.dalnetia.DalneTiaApi.class).deleteShareResources(resIds, sharePuids, shareFolderIds);
    }

    /**
     * Parses with JsonUtils.fromJson rather than GsonHolder, unlike fetchFileInfo and
     * fetchShareInfo.
     */
    public LiveData<Resource2<CloudBaseResponse>> fetchFolderInfo(String resIds, String folderIds, String puids) {
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(),mirrorConfig.getIsMirror(),mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody responseBody) throws IOException {
                        String response = responseBody.string();
                        return JsonUtils.fromJson(response, CloudBaseResponse.class);
                    }
                }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(),mirrorConfig.getIsMirror(),mirrorConfig.getMirrorConfig())).create(app.dalnetia.DalneTiaApi.class).queryFolderInfo(resIds,folderIds,puids);
    }

    /**
     * No custom converter is set here, so the builder's default conversion produces the TData
     * list; the current account's puid is added to the query.
     */
    public LiveData<Resource2<TData<List<CloudObject>>>> fetchObjects(String resIds, String objectIds) {
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(),mirrorConfig.getIsMirror(),mirrorConfig.getMirrorConfig()))
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(),mirrorConfig.getIsMirror(),mirrorConfig.getMirrorConfig())).create(app.dalnetia.DalneTiaApi.class).getExtFilesInfoList(resIds, AccountManager.getInstance().getAccount().getPuid(), objectIds);
    }

    /**
     * queryFolderShares receives the same three fixed strings that CloudFileApi.shareFolder sends
     * when it creates a share.
     */
    public LiveData<Resource2<CloudFolderShareResponse>> fetchFolderShares(String puids, String folderIds) {
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(),mirrorConfig.getIsMirror(),mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudFolderShareResponse>() {
                    @Override
                    public CloudFolderShareResponse convert(ResponseBody responseBody) throws IOException {
                        String response = responseBody.string();
                        return JsonUtils.fromJson(response, CloudFolderShareResponse.class);
                    }
                }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(),mirrorConfig.getIsMirror(),mirrorConfig.getMirrorConfig())).create(app.dalnetia.DalneTiaApi.class).queryFolderShares(puids, folderIds,"SHARE_APP","VT_FOREVER","USER_PAN");
    }

    /**
     * A null argument falls back to the current account's fid with isMirror 0 and an empty config,
     * so the field is never null after this call.
     */
    public void setMirrorConfig(MirrorConfig mirrorConfigVal) {
        this.mirrorConfig = mirrorConfigVal;
        if(mirrorConfigVal == null){
            this.mirrorConfig = new MirrorConfig(AccountManager.getInstance().getAccount().getFid(),0,"");
        }
    }

    /**
     * offset and ordertype pass through unchanged to sortFiles; no converter is set, so the
     * default conversion produces the CloudBaseResponse.
     */
    public LiveData<Resource2<CloudBaseResponse>> fetchSortedFiles(String resIds, String objectIds, String offset, String ordertype) {
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(),mirrorConfig.getIsMirror(),mirrorConfig.getMirrorConfig()))
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(),mirrorConfig.getIsMirror(),mirrorConfig.getMirrorConfig())).create(app.dalnetia.DalneTiaApi.class).sortFiles(resIds, objectIds,offset,ordertype);
    }

    /**
     * Same as fetchSortedFiles but calls sortFolders.
     */
    public LiveData<Resource2<CloudBaseResponse>> fetchSortedFolders(String resIds, String objectIds, String offset, String ordertype) {
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(),mirrorConfig.getIsMirror(),mirrorConfig.getMirrorConfig()))
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(),mirrorConfig.getIsMirror(),mirrorConfig.getMirrorConfig())).create(app.dalnetia.DalneTiaApi.class).sortFolders(resIds, objectIds,offset,ordertype);
    }
}
