/*
 * Handles the CLIENT_SUBSCRIBE_RES call. execute first drops fast repeat taps, guests and users
 * without a ready user name. subscribeResource then parses the params into a Resource and routes
 * it. Cataid 100000002 is stored in the local course database by createCourseResource. Other
 * resources are saved into a DalneTia folder through saveToDalneTia, using either the root folder
 * or one the user picks. Successful saves report back to the page through triggerCallback with
 * key, cataid and status 1.
 */
package com.elnoren.mobile.webapp.jsprotocal.resource;

import android.app.Activity;

import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.login.UserNameChecker;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceActions;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import app.chat.event.ResourceEvent;
import app.content.GsonHolder;
import app.livedata.EventBus2;
import app.resource.db.CourseResourceDao;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SUBSCRIBE_RES")
public class SubscribeResExecutor extends BaseJsExecutor {

    public SubscribeResExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(final String params) {
        // Throttled per protocolName; a call arriving too soon after the previous one is dropped
        // without a callback.
        if (CommonUtils.isFastClick(protocolName)) {
            return;
        }
        // Guests are sent to the login screen and the request is dropped, not kept for after
        // login.
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }
        // A false result from ensureUserName ends the call; nothing is retried here.
        boolean userNameReady = UserNameChecker.ensureUserName(activity, false);
        if (!userNameReady) {
            return;
        }
        subscribeResource(params);
    }

    public final void subscribeResource(String params) {
        // Defaults to 0, so a params object without ignoreFolder goes to the folder picker.
        int ignoreFolder = 0;
        // Malformed JSON stops the call here, before Gson is tried.
        try {
            JSONObject jsonParams = new JSONObject(params);
            ignoreFolder = jsonParams.optInt("ignoreFolder", 0);
            jsonParams.optInt("collectionFolder", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Resource resource = null;
        // Gson errors are printed and then treated like a null resource.
        try {
            resource = GsonHolder.gson().fromJson(params, Resource.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resource == null) {
            return;
        }

        // Example: cataid 100000002 goes to the course database and never reaches the AppInfo
        // check or the folder logic below.
        if (StringUtils3.isEqual(resource.getCataid(), "100000002")) {
            createCourseResource(resource);
        } else {
            Object contents = resource.getContents();
            // The check applies only when Gson produced an AppInfo for contents and otherConfigs
            // exists; its puid is compared with the logged-in account's puid.
            if (contents instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) contents;
                if (appInfo.getOtherConfigs() != null && StringUtils3.isEqual(appInfo.getOtherConfigs().getPuid(), AccountManager.getInstance().getAccount().getPuid())){
                    //应用中心我创建过的应用，不需要订阅
                    return;
                }
            }
            // ignoreFolder 1 saves straight into a synthetic root folder whose resid is "0". Any
            // other value, including 2, opens the picker.
            if (ignoreFolder == 1) {
                DalneTiaFile1 rootFolder = new DalneTiaFile1();
                rootFolder.setResid("0");
                saveToDalneTia(rootFolder, params);
            } else {
                chooseFolderAndSubscribe(params);
            }
        }
    }

    /**
     * The cataid is checked again, so calling this with any other cataid does nothing.
     */
    public final void createCourseResource(Resource resource) {
        if (StringUtils3.isEqual(resource.getCataid(), "100000002")) {
            CourseResourceDao dao = CourseResourceDao.getInstance(getActivity());
            Object c = resource.getContents();

            // cpi stays empty unless contents is a Course, Clazz or FolderInfo, and it forms part
            // of the duplicate key below.
            String cpi = "";
            if (c instanceof Course) {
                cpi = ((Course) c).cpi;
            } else if (c instanceof Clazz) {
                cpi = ((Clazz) c).cpi;
            } else if (c instanceof FolderInfo) {
                cpi = ((FolderInfo) c).getCpi();
            }
            // Deduplicates on uid, cataid, key and cpi, and an existing row ends the call with no
            // callback, refresh or event. Example: key k1 with cataid 100000002 first inserts and
            // sends {"key":"k1", "cataid":"100000002", "status":1}; a repeat call sends nothing.
            if (!dao.exists(AccountManager.getInstance().getAccount().getUid(), resource.getCataid(), resource.getKey(), cpi)) {
                // The owner is set to the current uid before insertion, so the stored row matches
                // the uid used in the exists check.
                resource.setOwner(AccountManager.getInstance().getAccount().getUid());
                dao.insertResource(resource);
                triggerCallback(String.format("{\"key\":\"%s\", \"cataid\":\"%s\", \"status\":%d}", resource.getKey(), resource.getCataid(), 1));
                // After the callback, the new resource is announced through the refresh mode, the
                // CREATE_COURSE LiveData key and the default EventBus.
                WebViewerUtil.getInstance().notifyRefreshMode(1);
                EventBus2.getLiveDataByKey("CREATE_COURSE").postValue(resource);
                EventBus.getDefault().post(new ResourceEvent(resource));
            }
        }
    }

    public final void chooseFolderAndSubscribe(final String params) {
        // Cancelling the picker does nothing, so the page receives no callback. On a pick, only
        // the chosen folder is used and rootFolder is ignored.
        DalneTiaFolderPicker.pickFolder(getActivity(), new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 folder, DalneTiaFile1 rootFolder) {
                saveToDalneTia(folder, params);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Hands the raw params and the target folder to ResourceActions; results arrive asynchronously
     * through the callback below.
     */
    public final void saveToDalneTia(DalneTiaFile1 folder, final String params) {
        ResourceActions.addResourceFromJsonToFolder(
                getActivity(),
                params,
                folder,
                new ResourceActions.SourceResultCallback() {
                    @Override
                    public void onResult(String cataid, Result result) {
                        // The callback can arrive after the screen is gone, so it returns early
                        // when the web client or activity is missing or finishing, leaving the
                        // loading indicator untouched.
                        if (webClient == null
                                || getActivity() == null
                                || getActivity().isFinishing()) {
                            return;
                        }

                        webClient.hideLoading();

                        // Status 1 re-parses params to echo key and cataid with status 1; any
                        // other status sends only {"status":0}. A failure while building either
                        // reply is printed, and no callback is sent.
                        if (result.getStatus() == 1) {
                            try {
                                Resource resource = GsonHolder.gson().fromJson(params, Resource.class);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("key", resource.getKey());
                                jsonObject.put("cataid", resource.getCataid());
                                jsonObject.put("status", 1);
                                triggerCallback(jsonObject.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("status", 0);
                                triggerCallback(jsonObject.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onLoading(String cataid, String info) {
                        // Loading text is shown only when info is non-empty.
                        if (!StringUtils3.isEmpty(info)) {
                            webClient.showLoading(info, true);
                        }
                    }
                }
        );
    }

}
