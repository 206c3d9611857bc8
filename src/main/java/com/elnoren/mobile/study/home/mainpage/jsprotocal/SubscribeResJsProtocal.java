/*
 * Handles CLIENT_SUBSCRIBE_RES, which subscribes the current user to a resource described by the
 * page's JSON. The request must first pass a fast-click guard, a login check and a user-name
 * check. Course resources (cataid 100000002) are written to the local course table and the course
 * list is fetched again. Other resources are saved to a folder through ResourceActions: the
 * default folder (resid "0") when ignoreFolder is 1, or one the user picks. Outcomes reach the
 * page through sendMessage and the user through toasts.
 */
package com.elnoren.mobile.study.home.mainpage.jsprotocal;

import android.app.Activity;
import android.webkit.WebView;

import androidx.lifecycle.LifecycleOwner;

import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceActions;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.elnoren.mobile.login.UserNameChecker;
import com.elnoren.android.widget.CxToast;

import org.json.JSONObject;

import app.content.GsonHolder;
import app.resource.db.CourseResourceDao;

public class SubscribeResJsProtocal extends BaseJsProtocol {

    /**
     * Passed to MyCourseManager when the course list is refreshed after a course subscription.
     */
    public LifecycleOwner lifecycleOwner;

    public SubscribeResJsProtocal(Activity activity, LifecycleOwner lifecycleOwner, WebView vWeb) {
        super(activity, vWeb);
        protocolName = "CLIENT_SUBSCRIBE_RES";
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    public void execute(final String jsonString) {
        // Repeated calls within the fast-click window, keyed by this protocol's name, are dropped.
        if (CommonUtils.isFastClick(protocolName)) {
            return;
        }

        if (AccountManager.getInstance().isGuest()){
            // The request is dropped after opening login; it is not retried once the user has
            // logged in.
            AccountManager.getInstance().goToLogin();
            return;
        }
        if (!UserNameChecker.ensureUserName(activity, false)) {
            return;
        }

        handleSubscribe(jsonString);

    }

    public final void handleSubscribe(String jsonString) {
        Resource res = null;
        boolean isIgnoreFolder = false;
        try {
            JSONObject json = new JSONObject(jsonString);
            // Only the value 1 selects the default folder; a missing key or any other value opens
            // the folder picker.
            isIgnoreFolder = json.optInt("ignoreFolder", 0) == 1;
            json.optInt("collectionFolder", 0);
            res = GsonHolder.gson().fromJson(jsonString, Resource.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Invalid JSON leaves res null, so the request ends silently.
        if (res == null) return;

        if (StringUtils3.isEqual(res.getCataid(), "100000002")) {// 课程
            subscribeCourse(res);
        } else {
            final Object contents = res.getContents();
            // The request stops silently when the resource's AppInfo config value equals the
            // current user's puid.
            if (contents instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) contents;
                if (appInfo.getOtherConfigs() != null &&
                        StringUtils3.isEqual(appInfo.getOtherConfigs().getValue(), AccountManager.getInstance().getAccount().getPuid())) {
                    return;
                }
            }

            if (isIgnoreFolder) { //保存到默认文件夹
                DalneTiaFile1 defaultFolder = new DalneTiaFile1();
                defaultFolder.setResid("0");
                saveToFolder(defaultFolder, jsonString);
            } else {
                chooseFolderAndSubscribe(jsonString);
            }
        }
    }

    /**
     * The cataid check repeats the caller's, so a call with any other cataid does nothing. cpi
     * comes from a Course, Clazz or FolderInfo in the contents, and is "" otherwise. An existing
     * row for the same uid, cataid, key and cpi produces no message to the page.
     */
    public final void subscribeCourse(Resource res) {
        if (StringUtils3.isEqual(res.getCataid(), "100000002")) {// 课程资源
            CourseResourceDao courseResourceDao = CourseResourceDao.getInstance(activity);
            String cpi = "";
            final Object contents = res.getContents();
            if (contents instanceof Course) {
                cpi = ((Course) contents).cpi;
            } else if (contents instanceof Clazz) {
                cpi = ((Clazz) contents).cpi;
            } else if (contents instanceof FolderInfo) {
                cpi = ((FolderInfo) contents).getCpi();
            }
            if (!courseResourceDao.exists(AccountManager.getInstance().getAccount().getUid(), res.getCataid(), res.getKey(), cpi)) {
                //订阅课程
                res.setOwner(AccountManager.getInstance().getAccount().getUid());
                courseResourceDao.insertResource(res);
                MyCourseManager.getInstance().fetchCourses(activity,lifecycleOwner);
                // Example message: {"key":"k1", "cataid":"100000002", "status":1}.
                sendMessage(String.format("{\"key\":\"%s\", \"cataid\":\"%s\", \"status\":%d}", res.getKey(), res.getCataid(), 1));
                WebViewerUtil.getInstance().notifyRefreshMode(1);
            }
        }
    }

    public final void chooseFolderAndSubscribe(final String jsonString) {
        // Cancelling the picker does nothing, and the page gets no reply.
        DalneTiaFolderPicker.pickFolder(activity, new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 folder, DalneTiaFile1 desFolder) {
                saveToFolder(folder, jsonString);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * A status of 1 only shows the saved toast and sends nothing to the page. Any other status
     * sends {"status":0} to the page and toasts the result's message. Nothing happens if the
     * activity is gone or finishing.
     */
    public final void saveToFolder(DalneTiaFile1 folder, String jsonString) {
        ResourceActions.addResourceFromJsonToFolder(activity, jsonString, folder, new ResourceActions.SourceResultCallback() {
            @Override
            public void onResult(String action, Result result) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                if (result.getStatus() == 1) {
                    try {
                        CxToast.makeText(activity, activity.getResources().getString(R.string.subscribe_to_my_collection)).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject json;
                        json = new JSONObject();
                        json.put("status", 0);
                        sendMessage(json.toString());
                        CxToast.makeText(activity, result.getMessage()).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoading(String action, String msg) {
                StringUtils3.isEmpty(msg);
            }
        });
    }

}
