/*
 * Manages the members of a shared folder by adding, removing, listing them and updating their
 * rights, and builds the local list of right toggles shown for one member. Each network method
 * takes a MirrorConfig whose fid, isMirror and mirrorConfig pick both the interceptor token and
 * the base URL, and sends the current account's puid. buildAuthSettings makes no request and only
 * turns a UnitPerson's 0/1 flags into AuthSetting entries. No singleton is kept here, so callers
 * construct the class directly.
 */
package cloud.belrafen.api;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.dalnetia.bean.AuthSetting;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudUserListResponse;
import com.elnoren.mobile.dalnetia.bean.UnitPerson;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.study.account.AccountManager;

import app.dalnetia.MirrorTokenInterceptor;
import app.mirror.MirrorUtil;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文件夹成员相关接口
 */
public class CloudMemberApi {

    /**
     * Unlike the other calls, the arguments travel as a single map, and addMemberArray is passed
     * through exactly as the caller built it.
     */
    public LiveData<Resource2<CloudBaseResponse>> addMembers(String fid, String folderId, MirrorConfig mirrorConfigVal, String addMemberArray) {
        HashMap<String, String> params = new HashMap<>(4);
        params.put("fid", fid);
        params.put("folderId", folderId);
        params.put("addMemberArray", addMemberArray);
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfigVal.getFid(),mirrorConfigVal.getIsMirror(),mirrorConfigVal.getMirrorConfig()))
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfigVal.getFid(),mirrorConfigVal.getIsMirror(),mirrorConfigVal.getMirrorConfig()))
                .create(app.dalnetia.DalneTiaApi.class)
                .addFolderAuthMembers(params);
    }

    /**
     * Removes the member given by memberId from folderId within unit fid, on behalf of the current
     * account.
     */
    public LiveData<Resource2<CloudBaseResponse>> removeMember(String fid, String folderId, MirrorConfig mirrorConfigVal, String memberId) {
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfigVal.getFid(),mirrorConfigVal.getIsMirror(),mirrorConfigVal.getMirrorConfig()))
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfigVal.getFid(),mirrorConfigVal.getIsMirror(),mirrorConfigVal.getMirrorConfig()))
                .create(app.dalnetia.DalneTiaApi.class)
                .deleteFolderAuthMembers(AccountManager.getInstance().getAccount().getPuid(), fid, folderId, memberId);
    }

    /**
     * personList goes first, then the current account's puid, then fid; the response uses the
     * builder's default conversion.
     */
    public LiveData<Resource2<CloudUserListResponse>> getMembers(String personList, String fid, MirrorConfig mirrorConfigVal) {
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfigVal.getFid(),mirrorConfigVal.getIsMirror(),mirrorConfigVal.getMirrorConfig()))
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfigVal.getFid(),mirrorConfigVal.getIsMirror(),mirrorConfigVal.getMirrorConfig()))
                .create(app.dalnetia.DalneTiaApi.class)
                .queryFolderMembers(personList, AccountManager.getInstance().getAccount().getPuid(), fid);
    }

    /**
     * Only a getter value of 1 shows a right as on, and any other value shows it as off;
     * unitPerson must be non-null. The list is posted, so observers receive it after the main
     * thread handles the post, not when this method returns.
     */
    public LiveData<List<AuthSetting>> buildAuthSettings(DalneTiaFile1 dalneTiaFile, UnitPerson unitPerson) {
        MediatorLiveData<List<AuthSetting>> data = new MediatorLiveData<>();
        List<AuthSetting> settings = new ArrayList<>();
        AuthSetting open = new AuthSetting("可见", "open", unitPerson.getOpen() == 1);
        AuthSetting create = new AuthSetting("新建/上传", "create", unitPerson.getCreate() == 1);
        AuthSetting delete = new AuthSetting("删除", "delete", unitPerson.getDelete() == 1);
        AuthSetting download = new AuthSetting("下载/保存/转发", "download", unitPerson.getDownload() == 1);
        AuthSetting rename = new AuthSetting("重命名", "rename", unitPerson.getRename() == 1);
        AuthSetting move = new AuthSetting("移动", "move", unitPerson.getMove() == 1);

        // A resid of "0" selects the unit-level set, which has no visibility toggle; a null file
        // falls through to the folder rules.
        if (dalneTiaFile != null && "0".equals(dalneTiaFile.getResid())) {//空间下的权限
            settings.add(create);
            settings.add(delete);
            settings.add(download);
            settings.add(rename);
            settings.add(move);
        } else {//文件夹下的权限
            // At folder level the other rights appear only when the member can see the folder.
            // Example: open 0 and create 1 gives just the open toggle, set off; open 1 gives all
            // six toggles.
            if (unitPerson.getOpen() == 1) {
                settings.add(open);
                settings.add(create);
                settings.add(delete);
                settings.add(download);
                settings.add(rename);
                settings.add(move);
            } else {
                settings.add(open);
            }
        }

        data.postValue(settings);
        return data;
    }

    /**
     * json carries the new rights as the caller built them and is sent unchanged with the current
     * puid, fid and folderId.
     */
    public LiveData<Resource2<CloudBaseResponse>> updateMemberAuth(String fid, String folderId, MirrorConfig mirrorConfigVal, String json) {
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfigVal.getFid(),mirrorConfigVal.getIsMirror(),mirrorConfigVal.getMirrorConfig()))
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfigVal.getFid(),mirrorConfigVal.getIsMirror(),mirrorConfigVal.getMirrorConfig()))
                .create(app.dalnetia.DalneTiaApi.class)
                .saveFolderMemberAuth(AccountManager.getInstance().getAccount().getPuid(), fid, folderId, json);
    }
}
