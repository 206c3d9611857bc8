/*
 * Builds one-off network requests for single cloud files and folders: a CRC status lookup, folder
 * share creation, extended file info and an unzip request. Each method chains RetrofitProvider's
 * builder with a MirrorTokenInterceptor, an optional response converter and a base URL, then calls
 * one method of app.dalnetia.DalneTiaApi and returns its LiveData of Resource2. Mirror-aware calls
 * pass the same fid, isMirror and mirrorConfig triple to both the interceptor and
 * MirrorUtil.resolveYunPanBaseUrl, so the token and the host belong to one unit. The other calls
 * use the no-argument interceptor and PanConfig.yunPanUrl, and every call reads the current
 * account's puid at call time.
 */
package cloud.belrafen.api;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudFolderShareResponse;
import com.elnoren.mobile.dalnetia.bean.CloudZipResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.study.account.AccountManager;

import app.dalnetia.MirrorTokenInterceptor;
import app.json.JsonUtils;
import app.mirror.MirrorUtil;
import app.mirror.PanConfig;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.ResponseConverter;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * 云盘文件操作相关的访问接口
 */
public class CloudFileApi {
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    public volatile static CloudFileApi instance;

    /**
     * The unsynchronized null check skips locking once the instance exists, and the second check
     * inside the lock stops two racing threads from each creating one.
     */
    public static CloudFileApi getInstance() {
        if (instance == null) {
            synchronized (CloudFileApi.class) {
                if (instance == null) {
                    instance = new CloudFileApi();
                }
            }
        }
        return instance;
    }

    /**
     * Shared by both CloudObject converters below; it turns the first element of the body's data
     * array into a CloudObject, or gives null.
     */
    public CloudObjectParser parser = new CloudObjectParser();

    /**
     * No converter is set, so the builder's default conversion produces the FileCrcResponse; the
     * request always goes to the fixed yunPanUrl host with the default interceptor.
     */
    public LiveData<Resource2<FileCrcResponse>> getFileCrc(String crcWord) {
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .build(PanConfig.yunPanUrl).create(app.dalnetia.DalneTiaApi.class).getCrcStatus(AccountManager.getInstance().getAccount().getPuid(), crcWord);
    }

    /**
     * The folder's resid is sent twice, once as the first argument and again in the fourth
     * position; the share values match those in DalneTiaApi.fetchFolderShares.
     */
    public LiveData<Resource2<CloudFolderShareResponse>> shareFolder(DalneTiaFile1 folder) {
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(folder.getFid(), folder.getIsMirror(), folder.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudFolderShareResponse>() {
                    @Override
                    public CloudFolderShareResponse convert(ResponseBody responseBody) throws IOException {
                        return JsonUtils.fromJson(responseBody.string(), CloudFolderShareResponse.class);
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(folder.getFid(), folder.getIsMirror(), folder.getMirrorConfig()))
                .create(app.dalnetia.DalneTiaApi.class).createFolderShare(folder.getResid(), AccountManager.getInstance().getAccount().getPuid(),
                        folder.getPuid(), folder.getResid(), "SHARE_APP", "VT_FOREVER", "USER_PAN");
    }

    /**
     * Targets the fixed yunPanUrl host; a body without a non-empty data array, or one that fails
     * to parse, yields a null CloudObject rather than an error.
     */
    public LiveData<Resource2<CloudObject>> getCloudObject(String resId, String fileId) {
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<CloudObject>() {
                    @Override
                    public CloudObject convert(ResponseBody responseBody) throws IOException {
                        return parser.parse(responseBody.string());
                    }
                })
                .build(PanConfig.yunPanUrl)
                .create(app.dalnetia.DalneTiaApi.class).getExtFilesInfo(resId, AccountManager.getInstance().getAccount().getPuid(), fileId);
    }

    /**
     * Same request as getCloudObject, but the token and host come from fid, isMirror and
     * mirrorConfig, which must describe the unit holding the file.
     */
    public LiveData<Resource2<CloudObject>> getCloudObjectByMirror(String resId, String fileId, String fid, int isMirror, String mirrorConfig) {
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(fid, isMirror, mirrorConfig))
                .setJsonConverter(new ResponseConverter<CloudObject>() {
                    @Override
                    public CloudObject convert(ResponseBody responseBody) throws IOException {
                        return parser.parse(responseBody.string());
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(fid, isMirror, mirrorConfig))
                .create(app.dalnetia.DalneTiaApi.class).getExtFilesInfo(resId, AccountManager.getInstance().getAccount().getPuid(), fileId);
    }

    /**
     * Sends an unzipResource request for cloudFile's resid and forwards cpuid, fpuid, cfid and
     * isMemberFull unchanged; the file's own fid, isMirror and mirrorConfig pick the token and
     * host, and JsonUtils parses the body into CloudZipResponse.
     */
    public LiveData<Resource2<CloudZipResponse>> zipFiles(DalneTiaFile1 cloudFile, String cpuid, String fpuid, String cfid,boolean isMemberFull) {
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(cloudFile.getFid(), cloudFile.getIsMirror(), cloudFile.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudZipResponse>() {
                    @Override
                    public CloudZipResponse convert(ResponseBody responseBody) throws IOException {
                        return JsonUtils.fromJson(responseBody.string(), CloudZipResponse.class);
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(cloudFile.getFid(), cloudFile.getIsMirror(), cloudFile.getMirrorConfig()))
                .create(app.dalnetia.DalneTiaApi.class)
                .unzipResource(cloudFile.getResid(), cpuid, fpuid, cfid,isMemberFull);
    }
}
