/*
 * Routes the text of a scanned code to the screen that should handle it, started from whichever
 * host (an Activity or a support Fragment) the handler was built with. handleScanResult tests text
 * prefixes in a fixed order, then http/https/ftp URLs whose query decides between invite, course,
 * image and web views, passes other schemes to the system, opens ISBNs as resources and shows
 * anything else as raw text. Course links load the user's classes on a DataLoadThread and post
 * back through mainHandler to open the chapter directly or after a class picker. Guests are sent
 * to login instead of reaching user, invite and course screens.
 */
package com.elnoren.mobile.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.group.ui.AddGroupByQRCodeActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.intelligentclassroom.ConfirmScreenActivity;
import com.elnoren.mobile.intelligentclassroom.bean.ScanInfo;
import com.elnoren.mobile.login.ui.PersonActivityLauncher;
import com.elnoren.mobile.main.ui.ClazzMenuPopup;
import com.elnoren.mobile.main.ui.ScanQrCodeMiddleActivity;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ui.AttentionByScanCodeActivity;
import com.elnoren.mobile.resource.ui.ValidateUserCodeActivity;
import com.elnoren.mobile.scan.CaptureISBNLoading;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.reserveseat.ui.QRcodeVerifyActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.scan.ScanResultActivity;
import com.gartetor.loader.DataLoadThread;
import com.gartetor.loader.Result;
import com.gartetor.util.IsbnUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;

import app.json.JsonUtils;
import app.util4.CommonUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeScanHandler {
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that builds this
     * object; the course-loading callback posts its UI work here.
     */
    public Handler mainHandler = new Handler();
    /**
     * Used only for ISBN results, to open the scanned book as a resource after a login check.
     */
    public ResourceOpener appOpener = new ResourceOpener();

    /**
     * Each constructor sets just one of these; getHost prefers activity when both are set.
     */
    public Activity activity;
    public Fragment fragment;

    public QrCodeScanHandler(Activity activity) {
        this.activity = activity;
    }

    public QrCodeScanHandler(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Null text, or a host with no context (such as a detached fragment), does nothing. The first
     * matching branch wins, so a text containing "GEDE:" anywhere goes to the borrow-machine
     * screen even if it starts with "GROUP:".
     */
    public void handleScanResult(String scanResult) {
        if (scanResult != null && getHostContext() != null) {
            // Built for every result but started only by the borrow-machine branch.
            Intent intent = new Intent(getHostContext(), CaptureISBNLoading.class);
            intent.putExtra("CaptureIsbn", scanResult);
            // Tested with contains, not startsWith; request code 993 returns the loading screen's
            // result to the host.
            if (scanResult.contains("BORROWMACHINE:") || scanResult.contains("GEDE:")) {
                //借阅机
                startHostActivityForResult(getHost(), intent, 993);
            } else if (scanResult.startsWith("GROUP:")) {
                Intent groupIntent;
                groupIntent = new Intent(getHostContext(), AddGroupByQRCodeActivity.class);
                groupIntent.putExtra("CaptureIsbn", scanResult);
                startHostActivity(getHost(), groupIntent);
            } else if (scanResult.startsWith("userInfoQR:")) {
                // True for a guest after they are sent to login; the scan is then dropped and must
                // be done again.
                if (logoutIfLoggedIn(getHostContext())) {
                    return;
                }
                // replace removes every occurrence of the prefix, not just the leading one.
                String uid = scanResult.replace("userInfoQR:", "");
                PersonActivityLauncher.startPersonActivityForUser(getHostContext(), uid);
            } else if (scanResult.startsWith("userInviteCodeQR:")) {
                if (logoutIfLoggedIn(getHostContext())) {
                    return;
                }
                // 17 is the length of "userInviteCodeQR:", so the rest of the text is the invite
                // code.
                String uid = scanResult.substring(17);
                Intent startIntent = new Intent(getHostContext(), ValidateUserCodeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("inviteCode", uid);
                startIntent.putExtra("args", bundle);
                startHostActivity(getHost(), startIntent);
            } else if (scanResult.startsWith("SIGNIN:")) { //签到
                try {
                    WebViewerParams params = new WebViewerParams();
                    // The whole scan text, prefix included, is URL-encoded and sent with the
                    // account's puid.
                    String url = ApiUrls.studentSignUrl(URLEncoder.encode(scanResult, "utf-8"), AccountManager.getInstance().getAccount().getPuid());
                    params.setUseClientTool(0);
                    params.setToolbarType(2);
                    params.setUrl(url);
                    Intent intentSign = new Intent(getHostContext(), WebAppCommonViewer.class);
                    intentSign.putExtra("webViewerParams", params);
                    startHostActivity(getHost(), intentSign);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (scanResult.startsWith("seatQR:")) {//扫描座位二维码
                String uid = scanResult.replace("seatQR:", "");
                Intent startIntent = new Intent(getHostContext(), QRcodeVerifyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("codeInfo", uid);
                startIntent.putExtra("args", bundle);
                startHostActivity(getHost(), startIntent);
            } else if (scanResult.startsWith("https://weixin.qq.com/q")
                    || scanResult.startsWith("https://weixin.qq.com/q")) {
                Intent startIntent = new Intent(getHostContext(), ScanQrCodeMiddleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("codeUrl", scanResult);
                startIntent.putExtras(bundle);
                startHostActivity(getHost(), startIntent);
            } else if (scanResult.startsWith("INTELLIGENT_CLASSROOM:")) {
                //扫描投屏二维码
                String jsonStr = scanResult.substring(22);
                // The substring above drops the 22-character "INTELLIGENT_CLASSROOM:" prefix; an
                // empty remainder or JSON that yields no usable ScanInfo shows scan_error.
                if (StringUtils3.isEmpty(jsonStr)) {
                    CxToast.makeText(getHostContext(), R.string.scan_error).show();
                    return;
                }
                ScanInfo scanInfo = JsonUtils.fromJson(jsonStr, ScanInfo.class);
                if (scanInfo == null || scanInfo.isStrictEmpty() || scanInfo.isEmpty()) {
                    CxToast.makeText(getHostContext(), R.string.scan_error).show();
                    return;
                }
                Intent startIntent = new Intent(getHostContext(), ConfirmScreenActivity.class);
                startIntent.putExtra("scan_info", scanInfo);
                startHostActivity(getHost(), startIntent);

            } else if ((StringUtils3.isUrl(scanResult) || StringUtils3.hasUrlScheme(scanResult))) {
                // Reached for text that looks like a URL or carries a scheme; only the scheme
                // decides between in-app handling and the system.
                Uri uri = Uri.parse(scanResult);
                String scheme = uri.getScheme();
                if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme) ||
                        "ftp".equalsIgnoreCase(scheme)) {
                    //参数获取
                    HashMap<String, String> params = parseUrlParams(scanResult);
                    // -50 when _type is missing or not a number, which sends the URL to the
                    // image/web branch.
                    int scanType = getTypeParam(params);
                    String inviteCode = getInviteCodeParam(params);
                    if (scanType == 1 && !StringUtils3.isEmpty(inviteCode)) {
                        //游客需先登录
                        if (logoutIfLoggedIn(getHostContext())) {
                            return;
                        }
                        String[] uidAndPuid = getUidAndPuidParams(params);
                        // No usable uid or puid in the params value means the invite code must be
                        // validated first; otherwise the attention screen opens directly, tagged
                        // "scan".
                        if (uidAndPuid == null || (StringUtils3.isEmpty(uidAndPuid[0]) && StringUtils3.isEmpty(uidAndPuid[1]))) {
                            Intent startIntent = new Intent(getHostContext(), ValidateUserCodeActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("inviteCode", inviteCode);
                            startIntent.putExtra("args", bundle);
                            startHostActivity(getHost(), startIntent);
                        } else {
                            openAttentionByScan(getHostContext(), uidAndPuid[0], uidAndPuid[1], "scan");
                        }
                    } else if (scanType == 3) {
                        //扫描课程进入内容
                        if (logoutIfLoggedIn(getHostContext())) {
                            return;
                        }
                        // Either id may be null when absent from the query; they are passed on as
                        // is.
                        String courseId = getCourseIdParam(params);
                        String knowledgeId = getKnowledgeIdParam(params);
                        resolveAndOpenCourseChapter(getHostContext(), courseId, knowledgeId);
                    } else {
                        //图片链接用图片查看器打开，其余用网页打开
                        if (isImageServerHost(uri) && IsbnUtils.isImageUrl(uri.toString())) {
                            // Only image URLs on the image server host go to the image viewer, as
                            // a one-item list starting at index 0.
                            List<String> imgList = new ArrayList<>();
                            imgList.add(uri.toString());
                            TopicImageViewerActivity.openUrlsWithCheck(getHostContext(), imgList, 0, true);
                        } else {
                            // Every other web link opens in the in-app viewer with client tools
                            // enabled.
                            WebViewerParams webViewerParams = new WebViewerParams();
                            webViewerParams.setUseClientTool(1);
                            webViewerParams.setUrl(scanResult);
                            Intent newIntent = new Intent(getHostContext(), WebAppViewerActivity.class);
                            newIntent.putExtra("webViewerParams", webViewerParams);
                            startHostActivity(getHost(), newIntent);
                        }
                    }
                } else {
                    //交给外部应用打开
                    try {
                        // Non-web schemes go to whatever app handles them; NEW_TASK lets this
                        // start from any context. If starting fails, such as when no app handles
                        // the scheme, the text opens in the web launcher instead.
                        Intent intent1 = new Intent();
                        intent1.setData(Uri.parse(scanResult));
                        intent1.setAction(Intent.ACTION_VIEW);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getHostContext().startActivity(intent1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        WebAppLauncher.launchWithTitle(getHostContext(), null, scanResult);
                    }
                }
            } else if (IsbnUtils.parseIsbn(scanResult) != null) {
                // The raw scan text becomes both the resource id and description of a fixed
                // catalog entry that needs login.
                AppInfo appInfo = new AppInfo();
                appInfo.setCataId("100000009");
                appInfo.setAppId(getHostContext().getString(R.string.site_id_scan));
                appInfo.setResourceType(0);
                appInfo.setAvailable(1);
                appInfo.setNeedLogin(1);
                appInfo.setLoginId(1);
                appInfo.setDescription(scanResult);
                appInfo.setAid(scanResult);
                if (appOpener != null) {
                    // The lifecycle owner is the fragment if set, else the activity when it is a
                    // LifecycleOwner, else null.
                    appOpener.openWithLoginCheck(getHostContext(), fragment != null ? fragment :
                            (activity != null && activity instanceof LifecycleOwner) ? (LifecycleOwner)activity : null,
                            ResourceClassBridge.appToResource(appInfo));
                }
            } else {
                // Started from the host context, not through startHostActivity.
                Intent intent1 = new Intent(getHostContext(), ScanResultActivity.class);
                intent1.putExtra("result", scanResult);
                getHostContext().startActivity(intent1);
            }
        }
    }

    /**
     * The third branch maps a framework Fragment to its activity; a support Fragment's getContext
     * can be null once detached, which makes handleScanResult skip the scan.
     */
    public final Context getHostContext() {
        Object host = getHost();
        if (host instanceof Activity) {
            return (Activity) host;
        } else if (host instanceof Fragment) {
            return ((Fragment) host).getContext();
        } else if (host instanceof android.app.Fragment) {
            return ((android.app.Fragment) host).getActivity();
        }
        return null;
    }

    public final Object getHost() {
        if (activity != null) {
            return activity;
        } else if (fragment != null) {
            return fragment;
        }
        return null;
    }

    /**
     * A host of any other type, or null, starts nothing and reports nothing.
     */
    public final void startHostActivityForResult(Object host, Intent intent, int requestCode) {
        if (host instanceof Activity) {
            ((Activity) host).startActivityForResult(intent, requestCode);
        } else if (host instanceof Fragment) {
            ((Fragment) host).startActivityForResult(intent, requestCode);
        } else if (host instanceof android.app.Fragment) {
            ((android.app.Fragment) host).startActivityForResult(intent, requestCode);
        }
    }

    public final void startHostActivity(Object host, Intent intent) {
        if (host instanceof Activity) {
            ((Activity) host).startActivity(intent);
        } else if (host instanceof Fragment) {
            ((Fragment) host).startActivity(intent);
        } else if (host instanceof android.app.Fragment) {
            ((android.app.Fragment) host).startActivity(intent);
        }
    }

    public final HashMap<String, String> parseUrlParams(String url) {
        if (StringUtils3.isEmpty(url)) {
            return null;
        }
        HashMap<String, String> params = new HashMap<>();
        try {
            url = url.substring(url.indexOf("?") + 1);
            for (String param : url.split("&")) {
                String name = param;
                String value = null;
                int index = name.indexOf("=");
                if (index > 0) {
                    name = URLDecoder.decode(name.substring(0, index), "UTF-8");
                }
                if (index > 0 && param.length() > index + 1) {
                    value = URLDecoder.decode(param.substring(index + 1), "UTF-8");
                }
                params.put(name, value);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Null when the map is empty or has no inviteCode; a present key with no value also gives
     * null.
     */
    public final String getInviteCodeParam(HashMap<String, String> params) {
        if (params == null || params.size() == 0) {
            return null;
        }
        if (params.containsKey("inviteCode")) {
            return params.get("inviteCode");
        }
        return null;
    }

    /**
     * -50 stands for "no usable type": empty map, missing _type, a null value or non-numeric text.
     */
    public final int getTypeParam(HashMap<String, String> params) {
        if (params == null || params.size() == 0) {
            return -50;
        }
        if (params.containsKey("_type")) {
            try {
                return Integer.parseInt(params.get("_type"));
            } catch (NumberFormatException e) {
                return -50;
            }
        }
        return -50;
    }

    /**
     * Only guests are stopped; for them login is opened and true tells the caller to abandon the
     * scan.
     */
    public final boolean logoutIfLoggedIn(Context context) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return true;
        }
        return false;
    }

    /**
     * The params value is URL-decoded a second time, then read as JSON; optString gives "" for a
     * missing key, so {"uid":"5"} yields ["5", ""]. Bad JSON returns null; other exceptions are
     * swallowed and the array filled so far is returned.
     */
    public final String[] getUidAndPuidParams(HashMap<String, String> params) {
        if (params == null || params.size() == 0) {
            return null;
        }
        if (params.containsKey("params")) {
            String[] result = new String[2];
            String jsonV = params.get("params");
            try {
                jsonV = URLDecoder.decode(jsonV, "UTF-8");
                JSONObject jo = new JSONObject(jsonV);
                result[0] = jo.optString("uid");
                result[1] = jo.optString("puid");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {

            }
            return result;
        }
        return null;
    }

    /**
     * Null when there is no map or no courseId key.
     */
    public final String getCourseIdParam(HashMap<String, String> params) {
        if (params == null) {
            return null;
        }
        if (params.containsKey("courseId")) {
            return params.get("courseId");
        }
        return null;
    }

    /**
     * Null when there is no map or no knowledgeId key.
     */
    public final String getKnowledgeIdParam(HashMap<String, String> params) {
        if (params == null) {
            return null;
        }
        if (params.containsKey("knowledgeId")) {
            return params.get("knowledgeId");
        }
        return null;
    }

    /**
     * Substring match on the host, so any host containing this text counts, subdomains included.
     */
    public final boolean isImageServerHost(Uri uri) {
        if (uri.getHost().contains("img.media.example")) {
            return true;
        }
        return false;
    }

    /**
     * Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so it is
     * added only then.
     */
    public static void openAttentionByScan(Context context, String uid, String puid, String from) {
        Intent intent = new Intent(context, AttentionByScanCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("puid", puid);
        bundle.putString("from", from);
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * The class-list URL is formatted with the course id, an empty second value and the account's
     * puid; parsing runs in the loader's background callback and all UI work is posted to
     * mainHandler.
     */
    public final void resolveAndOpenCourseChapter(final Context context, final String courseId, final String knowledgeId) {
        String apiUrl = app.api2.ApiUrls.clazzPersonUrl();
        String url = String.format(apiUrl, courseId, "", AccountManager.getInstance().getAccount().getPuid());

        DataLoadThread loadThread = new DataLoadThread(context,
                0, url);
        loadThread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context applicationContext, boolean isCache,
                                               int requestCode, final Result result) {
                // Each item of the "data" array becomes a Clazz with only id and name set. Status
                // is 1 whenever the JSON parses, even with no array or an empty one; empty raw
                // data or bad JSON gives status 0.
                String data = result.getRawData();
                final List<Clazz> classes = new ArrayList<>();
                if (!StringUtils3.isEmpty(data)) {
                    try {
                        final JSONObject object = new JSONObject(data);
                        JSONArray classArray = object.optJSONArray("data");
                        if (classArray != null && classArray.length() > 0) {
                            for (int i = 0; i < classArray.length(); i++) {
                                JSONObject classObj = classArray.getJSONObject(i);
                                String clazzId = classObj.optString("clazzid");
                                String clazzName = classObj.optString("clazzname");
                                Clazz clazz = new Clazz();
                                clazz.id = clazzId;
                                clazz.name = clazzName;
                                classes.add(clazz);
                            }
                        }
                        result.setStatus(1);
                        result.setData(classes);
                    } catch (JSONException e) {
                        result.setStatus(0);
                        e.printStackTrace();
                    }
                } else {
                    result.setStatus(0);
                    result.setData(classes);
                }
                // Back on the main thread, nothing happens if the context's activity has already
                // been destroyed.
                getHandler(QrCodeScanHandler.this).post(new Runnable() {
                    public void run() {
                        if (ImageLoader2.isActivityDestroyed(context)) {
                            return;
                        }
                        // With status 0 nothing opens and no message is shown.
                        if (result.getStatus() == 1 && result.getData() != null) {
                            List<Clazz> classes = (List<Clazz>) result.getData();
                            // No classes opens the chapter without a class id; after that check,
                            // size <= 1 means exactly one class, so get(0) is safe; two or more
                            // show the picker.
                            if (CommonUtils2.anyCollectionEmpty(classes)) {
                                startChapterDetail(context, knowledgeId, courseId, "");
                            } else if (classes.size() <= 1) {
                                Clazz clazz = classes.get(0);
                                startChapterDetail(context, knowledgeId, courseId, clazz.id);
                            } else {
                                showClassPickerDialog(context, knowledgeId, courseId, classes);
                            }
                        }
                    }
                });

            }
        });
        loadThread.loadData();
    }

    /**
     * Static accessor used by the anonymous callback to reach the enclosing instance's handler.
     */
    public static Handler getHandler(QrCodeScanHandler qrCodeScanHandler) {
        return qrCodeScanHandler.mainHandler;
    }

    /**
     * A non-blank clazzId opens the chapter as "student" with the class id; otherwise it opens as
     * "watch" with the course id. The intent is built on the host context but started from the
     * given context.
     */
    public final void startChapterDetail(Context context, String knowledgeId, String courseId, String clazzId) {
        Intent intent = new Intent(getHostContext(), ChapterDetailActivity.class);
        intent.putExtra("knowledgeId", knowledgeId);
        if (CommonUtils2.hasNonBlankText(clazzId)) {
            intent.putExtra("clazzId", clazzId);
            intent.putExtra("comefrom", "student");
        } else {
            intent.putExtra("courseId", courseId);
            intent.putExtra("comefrom", "watch");
        }
        context.startActivity(intent);
    }

    /**
     * Needs an Activity context for its decor view as anchor; any other context shows no picker.
     */
    public final void showClassPickerDialog(final Context context, final String knowledgeId, final String courseId, List<Clazz> classes) {
        View view = null;
        if (context instanceof Activity) {
            view = ((Activity) context).getWindow().getDecorView();
        }
        if (view == null) {
            return;
        }
        ClazzMenuPopup popupWindow = new ClazzMenuPopup();
        popupWindow.show(context, classes);

        popupWindow.showAt(view, Gravity.TOP);
        popupWindow.setOnMenuClickedListener(new ClazzMenuPopup.MenuClickListener() {
            @Override
            public void onMenuItemClick(Clazz clazz) {
                // Choosing a class opens its chapter and then closes the picker.
                startChapterDetail(context, knowledgeId, courseId, clazz.id);
                popupWindow.dismiss();
            }
        });
    }
}
