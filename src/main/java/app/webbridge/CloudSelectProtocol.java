/*
 * Handles the page's "CLIENT_SELECT_CLOUDRES" call. `parseParams` copies the JSON options into
 * fields and then starts the UI: a page-supplied source menu, the default three-entry menu, or the
 * cloud picker directly. The cloud picker answers through `LiveData` to `selectedCloudObserver`.
 * The PC upload page, the local file picker and the upload screen answer through
 * `onActivityResult`, matched by request code, and local files are first sent through the upload
 * screen. Every file selection ends in `sendSelectedInfo`, which serializes it with Gson and calls
 * the page back; only the PC page's result goes out instead as "CLIENT_WEB_EXTRAINFO". Since the
 * pickers read the fields, `parseParams` must run before any of them opens.
 */
package app.webbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.files.FilesIntents;
import com.elnoren.files.Result;
import com.elnoren.files.SelectOptions;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.DalneTiaIntents;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import app.dalnetia.DalneTiaUrls;
import app.content.GsonHolder;
import app.mirror.MirrorUtil;
import app.util4.CommonUtils2;
import ui.bottomoptions.BottomOptionsWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页唤起文件选择（网盘、PC 上传页或本地文件），选择完成后把结果回传给网页。
 */
@Protocol(name = "CLIENT_SELECT_CLOUDRES")
public class CloudSelectProtocol extends BaseJsExecutor {

    /**
     * Set from the "folderEnable" key in `parseParams`. When true, `openCloudPicker` sends
     * folderEnable 0, and when false it sends 1.
     */
    public boolean folderDisabled = false;// 是否可以点击选择文件夹
    /**
     * Set from the "titleClick" key, which falls back to false when missing. `openCloudPicker`
     * maps true to 0 and false to 1.
     */
    public boolean titleClickable = true;// 标题是否可点击
    /**
     * `parseParams` replaces this with "maxSize", or 10 when that key is missing. It caps both the
     * cloud picker and the PC upload URL.
     */
    public int maxCount = 10;// 最大选择数目
    public int chooseResource;
    /**
     * Set in `parseParams` from "containZTChapter", which falls back to 1 when missing.
     */
    public int containZtChapter;//是否包含专题章节，0-否，1-是，不设置默认是1
    public View anchorView;
    public String filterType;//过滤类型
    public String uploadParams;
    public String uploadConfig;
    /**
     * Filled from the "supports" array. It is passed as both the support list and the
     * subscribe-cloud support list.
     */
    public List<String> supportExpList = new ArrayList<>();
    /**
     * Filled from the page's "cataidList" strings and passed as the subscribe support list.
     */
    public List<String> subscribeSupportExpList = new ArrayList<>();
    /**
     * -1 means the page gave no "uploadType"; `openWebViewer` then sends 1.
     */
    public int uploadType = -1;


    /**
     * These request codes tell `onActivityResult` which started activity is answering, so the
     * three values must stay distinct.
     */
    public static final int REQUEST_LOCAL_FILE = 18691;
    public static final int REQUEST_WEB_VIEWER = 18689;
    public static final int REQUEST_UPLOAD = 18692;
    //微盘镜像参数类
    public MirrorConfig mirrorConfig;

    public CloudSelectProtocol(Activity activity, WebClient webView) {
        super(activity, webView);
    }

    /**
     * Parsing also opens the UI, so each call from the page starts a new selection flow.
     */
    @Override
    public void execute(String args) {
        // 1: 初始化数据
        parseParams(args);
    }

    /**
     * Ids 1, 2 and 3 are the values `onItemSelected` matches, in order: cloud, PC file, local
     * file. Titles come from string resources.
     */
    public final List<BottomItem> buildSourceItems() {
        List<BottomItem> bottomItems = new ArrayList<>();
        BottomItem item = createBottomItem(activity.getResources().getString(R.string.mine_header_clond), 1);
        bottomItems.add(item);
        BottomItem item1 = createBottomItem(activity.getResources().getString(R.string.pc_file), 2);
        bottomItems.add(item1);
        BottomItem item2 = createBottomItem(activity.getResources().getString(R.string.pupop_window_local_file), 3);
        bottomItems.add(item2);
        return bottomItems;
    }

    public final void openWebViewer() {
        WebViewerParams webViewerParams = new WebViewerParams();
        // The upload page's base URL is resolved from the parsed mirror settings (fid, mirror flag
        // and mirror config string).
        String resourceBaseUrl = MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig());
        // A missing `uploadType` (-1) becomes 1, and any other value is sent as given. For
        // example, with maxCount 10 and uploadType -1, the URL is built with 10 and 1.
        String url = DalneTiaUrls.getUploadKeyUrlForType(resourceBaseUrl, null, maxCount, uploadType == -1 ? 1 : uploadType);
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(0);
        webViewerParams.setToolbarType(0);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        // Started from the fragment, so the page's reply comes back with `REQUEST_WEB_VIEWER` to
        // `onActivityResult`.
        getFragment().startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    public final void openCloudPicker() {
        // These flags are inverted. For example, folderDisabled false gives 1 and folderDisabled
        // true gives 0; likewise titleClickable true gives 0.
        int folderEnable = folderDisabled ? 0 : 1;
        int titleClickAble = titleClickable ? 0 : 1;
        CloudParams cloudParams = new CloudParams();
        cloudParams.setFolderEnable(folderEnable);
        cloudParams.setTitleClickAble(titleClickAble);
        CloudSelectRules cloudSelectRules = new CloudSelectRules();
        cloudSelectRules.setFolderEnable(folderEnable);
        cloudSelectRules.setTitleClickAble(titleClickAble);
        cloudSelectRules.setMaxCount(maxCount);
        cloudSelectRules.setSupportExp(supportExpList);
        cloudSelectRules.setSubscribeSupportExp(subscribeSupportExpList);
        // The subscribe-cloud support list reuses `supportExpList`, the "supports" values, rather
        // than the "cataidList" values.
        cloudSelectRules.setSubscribeCloudSupportExp(supportExpList);
        cloudSelectRules.setChooseResource(chooseResource);
        cloudSelectRules.setContainZTChapter(containZtChapter);
        cloudSelectRules.setIsMirror(mirrorConfig.getIsMirror());
        cloudSelectRules.setFid(mirrorConfig.getFid());
        cloudSelectRules.setMirrorConfig(mirrorConfig.getMirrorConfig());
        // A non-blank `filterType` opens selection from the fragment's context; otherwise it opens
        // from the fragment itself. Both paths deliver to `selectedCloudObserver`, which is
        // observed with the fragment as lifecycle owner.
        if (CommonUtils2.isNotBlank(filterType)) {
            cloudSelectRules.setFilterType(filterType);
            Context context = getFragment().getContext();
            LiveData<List<Object>> liveData = ARouter.getInstance()
                    .navigation(IDalneTiaService.class)
                    .selectFilesFromContext(context, cloudSelectRules);
            liveData.observe(getFragment(), selectedCloudObserver);
        } else {
            Fragment fragment = getFragment();
            LiveData<List<Object>> liveData = ARouter.getInstance()
                    .navigation(IDalneTiaService.class)
                    .selectFilesFromFragment(fragment, cloudSelectRules);
            liveData.observe(fragment, selectedCloudObserver);
        }
    }

    public final BottomItem createBottomItem(String title, int id) {
        BottomItem bottomItem = new BottomItem();
        bottomItem.setTitle(title);
        bottomItem.setId(id);
        return bottomItem;
    }

    public final void openLocalFilePicker() {
        SelectOptions options = new SelectOptions();
        // Default `SelectOptions` are used; the chosen URIs come back with `REQUEST_LOCAL_FILE`.
        Intent intent = FilesIntents.newFilesIntent(getFragment().getContext(), options);
        getFragment().startActivityForResult(intent, REQUEST_LOCAL_FILE);
    }

    /**
     * Empty arguments return early, leaving earlier field values in place and opening nothing.
     * Otherwise every field is overwritten, and missing keys take the fallback given to `optX`.
     * For example, {"maxSize":3} yields maxCount 3, containZtChapter 1 and filterType "".
     */
    public final void parseParams(String args) {
        if (StringUtils3.isEmpty(args)) {
            return;
        }
        try {
            // supportExpList and subscribeSupportExpList are cleared on each call.
            supportExpList.clear();
            subscribeSupportExpList.clear();
            JSONObject jsonObject = new JSONObject(args);
            folderDisabled = jsonObject.optBoolean("folderEnable", false);
            titleClickable = jsonObject.optBoolean("titleClick", false);
            maxCount = jsonObject.optInt("maxSize", 10);
            int chooseCloudFile = jsonObject.optInt("chooseCloudFile", 0);
            filterType = jsonObject.optString("filterType");
            int isMirror = jsonObject.optInt("isMirror", 0);
            String fid = jsonObject.optString("fid");
            String mirrorConfig = jsonObject.optString("mirrorConfig", "");
            // A new mirror config is built on every call; an absent fid gives "" and an absent
            // isMirror gives 0.
            this.mirrorConfig = new MirrorConfig(fid, isMirror, mirrorConfig);

            JSONArray supports = jsonObject.optJSONArray("supports");
            JSONArray optionsData = jsonObject.optJSONArray("optionsData");

            uploadParams = jsonObject.optString("uploadParams");
            uploadConfig = jsonObject.optString("uploadConfig");

            // With no "uploadType" key, optInt returns -1, so the -1 fallback in
            // openWebViewer applies.
            uploadType = jsonObject.optInt("uploadType", -1);


            // Entries are cast to `String` in order. A non-string entry throws a
            // `ClassCastException`, which this method's catch, limited to `JSONException`, does
            // not handle.
            if (supports != null && supports.length() > 0) {
                for (int i = 0; i < supports.length(); i++) {
                    String extension = (String) supports.get(i);
                    supportExpList.add(extension);
                }
            }
            JSONArray cataidList = jsonObject.optJSONArray("cataidList");
            if (cataidList != null && cataidList.length() > 0) {
                for (int i = 0; i < cataidList.length(); i++) {
                    String cataid = (String) cataidList.get(i);
                    subscribeSupportExpList.add(cataid);
                }
            }

            chooseResource = jsonObject.optInt("containRes", 0);
            containZtChapter = jsonObject.optInt("containZTChapter", 1);
            // A present "optionsData" array wins, and the page's own menu is shown whatever
            // "chooseCloudFile" says. Without it, 1 opens the cloud picker directly and any other
            // value shows the default three-entry menu.
            if (optionsData != null) {
                parseOptionItems(optionsData);
            } else {
                if (chooseCloudFile == 1) {
                    openCloudPicker();
                } else {
                    showSourcePicker(null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * A null list means the default items from `buildSourceItems`; a non-null list, even an empty
     * one, is shown as given.
     */
    public final void showSourcePicker(List<BottomItem> bottomItems) {
        if (bottomItems == null) {
            bottomItems = new ArrayList<>();
            bottomItems.addAll(buildSourceItems());
        }
        BottomOptionsWindow mOptionsWindow = new BottomOptionsWindow();
        mOptionsWindow.setupWindow(activity, bottomItems, "", false);
        mOptionsWindow.showAtBottom(rootView);
        mOptionsWindow.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsSelectListener() {
            @Override
            public void onItemSelected(BottomItem item) {
                // Only ids 1 to 3 do anything. For example, a page item with type 4 closes nothing
                // and starts no picker.
                if (item.getId() == 3) { //本地文件
                    openLocalFilePicker();
                } else if (item.getId() == 2) {//pc文件
                    openWebViewer();
                } else if (item.getId() == 1) {//云盘
                    openCloudPicker();
                }
            }

            @Override
            public void onTitleClick(String title) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Each entry's "name" becomes the title and its "type" becomes the id that `onItemSelected`
     * matches, in page order. An entry that throws `JSONException` is skipped, and the rest are
     * still shown.
     */
    public final void parseOptionItems(JSONArray jsonArray) {
        List<BottomItem> bottomItems = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                BottomItem item = new BottomItem();
                item.setTitle(((JSONObject) jsonArray.get(i)).optString("name"));
                item.setId(((JSONObject) jsonArray.get(i)).optInt("type"));
                bottomItems.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        showSourcePicker(bottomItems);
    }

    /**
     * Null or empty results are ignored, so cancelling the cloud picker sends nothing to the page.
     */
    public Observer<List<Object>> selectedCloudObserver = new Observer<List<Object>>() {
        @Override
        public void onChanged(@Nullable List<Object> selectedCloudList) {
            if (selectedCloudList == null || selectedCloudList.isEmpty()) {
                return;
            }
            sendSelectedInfo(selectedCloudList);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WEB_VIEWER) {
            // The PC page's "value" string is forwarded unchanged under "CLIENT_WEB_EXTRAINFO",
            // and it does not pass through `sendSelectedInfo`.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String webViewResult = data.getStringExtra("value");
                triggerJsBridge("CLIENT_WEB_EXTRAINFO", webViewResult);
            }
            return;
        }
        if (requestCode == REQUEST_LOCAL_FILE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Result result = data.getParcelableExtra("result");
                // A missing result or an empty URI list stops here, and no upload screen opens.
                ArrayList<Uri> uriList = result != null ? result.getFileUriList() : null;
                if (uriList == null || uriList.isEmpty()) {
                    return;
                }
                UploadParams params = new UploadParams();
                params.setDestination("");
                params.setMode(2);
                params.setMirrorConfig(mirrorConfig);
                // `optString` in `parseParams` yields "" for missing keys, so after parsing these
                // are set, possibly to empty strings.
                if (uploadParams != null) {
                    params.setUploadParams(uploadParams);
                }
                if (uploadConfig != null) {
                    params.setUploadConfig(uploadConfig);
                }

                Intent newIntent = DalneTiaIntents.createUploadIntent(getFragment().getContext(), uriList, params);
                // The upload screen's answer arrives again with `REQUEST_UPLOAD` and is sent to
                // the page in the branch below.
                getFragment().startActivityForResult(newIntent, REQUEST_UPLOAD);
            }
        } else if (requestCode == REQUEST_UPLOAD) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The parcelable list is copied into a `List<Object>` so it can share
                // `sendSelectedInfo` with the cloud picker path.
                List<?> list = data.getParcelableArrayListExtra("data");
                List<Object> objectList = new ArrayList<>();
                objectList.addAll(list);
                sendSelectedInfo(objectList);
            }
        }
    }

    /**
     * The Gson JSON is stored as a string value, not as a nested array. For example, two items
     * give {"selectInfo":"[{...},{...}]"}, which the page must parse again. The callback is sent
     * under this executor's `protocolName`.
     */
    public final void sendSelectedInfo(List<Object> selectedCloudList) {
        if (selectedCloudList == null) return;
        try {
            String info = GsonHolder.gson().toJson(selectedCloudList);
            JSONObject responseObject = new JSONObject();
            responseObject.put("selectInfo", info);
            triggerJsBridge(this.protocolName, responseObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
