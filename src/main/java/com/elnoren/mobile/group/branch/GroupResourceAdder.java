/*
 * Adds resources chosen in pickers (selector resources, cloud files, notes) to a folder of a
 * group. showAddMenu records the target folder. The open methods launch the pickers, whose results
 * arrive through resourceSelectCallback or through onActivityResult, which the host must forward.
 * Each path turns the picks into Resource objects and calls addResources. addResources sends them
 * to the server on a background retry job and reports start, success or failure to the
 * OnAddGroupResourceListener. selectedFolder must be set before any results arrive, or nothing is
 * sent.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardBuilder;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.SelectResPopup;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import app.launch.FragmentIntents;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.R;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import app.dalnetia.DalneTiaUrls;
import app.content.GsonHolder;
import app.sso.HttpHelper;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在团队内添加资源
 */
public class GroupResourceAdder {

    /**
     * Request codes the host activity must pass back unchanged to onActivityResult here; each fits
     * in 16 bits, as FragmentActivity requires.
     */
    public static final int REQUEST_WEB_APP = 0xAAAA;
    public static final int REQUEST_CLOUD_DISK = 0xAAAB;
    public static final int REQUEST_NOTE = 0xAAAC;

    public Activity activity;
    public final Context appContext;

    public final Group group;
    public final Account userAccount;

    public OnAddGroupResourceListener resourceListener;

    /**
     * Target folder for uploads; addResources casts its contents to FolderInfo and sends the cfid
     * of that folder.
     */
    public Resource selectedFolder;

    /**
     * Receives picks from the shared ResourceSelectionManager. The picks are copied before the
     * caller's list is cleared, so the upload serializes and later reports the copy, unaffected by
     * the clear.
     */
    public ResourceSelectionManager.ResourceSelectorCallback resourceSelectCallback = new
            ResourceSelectionManager.ResourceSelectorCallback() {
        @Override
        public void onResourcesSelected(List<Resource> resources) {
            if (resources == null || resources.isEmpty()) {
                return;
            }
            List<Resource> addList = new ArrayList<>();
            addList.addAll(resources);
            resources.clear();
            addResources(addList);
        }
    };
    /**
     * Turns cloud files and notes into Resource objects.
     */
    public ForwardBuilder resourceFactory;

    public GroupResourceAdder(Group group, Account userAccount, Activity activity) {
        this.appContext = activity.getApplicationContext();
        this.activity = activity;
        this.group = group;
        this.userAccount = userAccount;
        this.resourceFactory = ForwardBuilder.getInstance();
    }

    /**
     * Opens the note list in choice mode, marked as coming from a group; picked notes return under
     * REQUEST_NOTE as the listSelectedNote extra.
     */
    public final void openNoteSelector() {
        Intent it = new Intent(activity, NoteListResultFragment.class);
        Bundle bd = new Bundle();
        bd.putBoolean("choiceModel", true);
        bd.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_GROUP);
        it.putExtras(bd);
        FragmentIntents.startFragmentActivityForResult(activity, it, REQUEST_NOTE);
    }

    /**
     * Picks from this selector return through resourceSelectCallback, not onActivityResult, so the
     * callback is installed on the shared manager before launch.
     */
    public final void openResourceSelector(Context context) {
        Intent intent = ResourceSelectorFragment.buildIntent
                (context,
                        ResourceSelectorFragment.OPEN_MODE
                                .LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                        Integer.MAX_VALUE,
                        20);
        ResourceSelectionManager selectionManager = ResourceSelectionManager
                .getInstance();
        selectionManager.setSelectorCallback(resourceSelectCallback);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * No picks come back from this page; an OK result only asks the listener to refresh its list.
     */
    public final void openWebViewer() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(DalneTiaUrls.getDefaultUploadKeyUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivityForResult(intent, REQUEST_WEB_APP);
    }

    /**
     * Dispatches on request code; results that are not RESULT_OK and unknown codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WEB_APP) {
            if (resultCode == Activity.RESULT_OK) {
                if (resourceListener != null) {
                    resourceListener.onResourceListRefresh();
                }
            }
        } else if (requestCode == REQUEST_CLOUD_DISK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Cloud files arrive inside a nested "data" bundle under selectedCloudList; null
                // entries are skipped, and nothing is sent if none convert.
                Bundle bd = data.getBundleExtra("data");
                if (bd != null) {
                    ArrayList<DalneTiaFile1> cloudFiles = bd.getParcelableArrayList
                            ("selectedCloudList");
                    if (cloudFiles == null || cloudFiles.isEmpty()) {
                        return;
                    }
                    List<Resource> resourceList = new ArrayList<>();
                    for (DalneTiaFile1 file : cloudFiles) {
                        if (file != null) {
                            resourceList.add(resourceFactory.buildDalneTiaResource(file, userAccount));
                        }
                    }
                    if (!resourceList.isEmpty()) {
                        addResources(resourceList);
                    }
                }
            }
        } else if (requestCode == REQUEST_NOTE) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<Note> listSelectedNote = data.getParcelableArrayListExtra
                        ("listSelectedNote");
                List<Resource> resultList = new ArrayList<Resource>();
                if (listSelectedNote == null || listSelectedNote.isEmpty()) {
                    return;
                }
                // Creator fields are taken from the account held by AccountManager, not from the
                // userAccount passed to the constructor.
                for (Note n : listSelectedNote) {
                    NoteInfo info = NoteInfo.convertFromNote(n);
                    info.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
                    info.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                    info.setCreaterName(AccountManager.getInstance().getAccount().getName());
                    info.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
                    if (n != null) {
                        resultList.add(resourceFactory.buildNoteResource(info, appContext));
                    }
                }
                if (!resultList.isEmpty()) {
                    addResources(resultList);
                }
            }
        }
    }

    /**
     * 设置回调接口
     */
    public void setResourceListener(OnAddGroupResourceListener listener) {
        this.resourceListener = listener;
    }

    /**
     * Records the folder first, so that every later pick from this menu goes into it. Only the
     * resource and note choices act; the file, local file and cloud choices do nothing.
     */
    public void showAddMenu(final Context context, View anchorView, final Resource folder) {
        this.selectedFolder = folder;

        SelectResPopup popup = new SelectResPopup(context,
                anchorView);
        popup.setListener(new SelectResPopup.SelectResListener() {
            @Override
            public void onResSelected() {
                openResourceSelector(context);
            }

            @Override
            public void onFileSelected() {
            }

            @Override
            public void onLocalFileSelected() {
            }

            @Override
            public void onNoteSelected() {
                openNoteSelector();
            }

            @Override
            public void onCloudSelected() {

            }
        });
        popup.onResSelected();
    }

    public final void addResources(List<Resource> list) {
        // only an empty list is skipped; a null list is still sent
        if (list != null && list.isEmpty()) {
            return;
        }
        // Returns silently without notifying the listener, so the UI gets no started or failed
        // callback in these cases.
        if (selectedFolder == null
                || group == null
                || userAccount == null) {
            return;
        }
        try {
            final String url;
            // Captured in a final local so the background callback keeps this folder even if
            // showAddMenu later replaces selectedFolder.
            final Resource folder = selectedFolder;
            final Map<String, String> params = new HashMap<>();
            // Request fields: ownertype 1, the group id as owner, creatorId only when the puid is
            // non-empty, the folder cfid, atTop 0, and the list as JSON. Gson writes a null list
            // as the text "null".
            params.put("ownertype", String.valueOf(1));
            params.put("ownerId", group.getId());
            if (!StringUtils3.isEmpty(userAccount.getPuid())) {
                params.put("creatorId", userAccount.getPuid());
            }
            params.put("cfid", String.valueOf(((FolderInfo) selectedFolder.getContents()).getCfid()));
            params.put("atTop", String.valueOf(0));
            params.put("data", GsonHolder.gson().toJson(list));
            url = ApiUrls.buildInsertRecsUrl();

            if (resourceListener != null) {
                // Sent on the calling thread before the job is submitted, so it always precedes
                // the outcome callback.
                resourceListener.onAddResourceStarted();
            }

            JobFactory.createRetryJob().submit(new BackgroundWork<Result>() {
                @Override
                public Result doInBackground() {
                    // Defaults to status 0 with a generic error message; a blank response returns
                    // this as is. Otherwise DataParser sets the status from the raw text, and
                    // exceptions are mapped by processError.
                    Result resultObj = new Result();
                    resultObj.setStatus(0);
                    resultObj.setMessage(appContext.getString(R.string.exception_data_get_error));
                    if (!StringUtils3.isBlank(url) && params != null) {
                        try {
                            String rawData = HttpHelper.getTextWithQuery(url, params);
                            if (StringUtils3.isBlank(rawData)) {
                                return resultObj;
                            }
                            resultObj.setRawData(rawData);
                            DataParser.parseResultStatus(appContext, resultObj);
                            return resultObj;
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            return DataParser.processError(appContext, resultObj, exception, null);
                        }
                    }
                    // Reached only when the URL is blank; the result carries the URL-empty
                    // message.
                    return DataParser.processError(appContext, resultObj, null, appContext.getString(R.string.exception_url_is_empty));
                }
            }).enqueue(new TaskCallback<Result>() {
                @Override
                public void onComplete(Result result) {
                    // With no listener set, the outcome is dropped.
                    if (resourceListener == null) {
                        return;
                    }
                    // Status 1 means success. The folder reported is the one captured when the
                    // request was built.
                    if (result.getStatus() == 1) {
                        resourceListener.onResourcesAdded(folder, list);
                    } else {
                        resourceListener.onAddResourceFailed(folder, result.getMessage());
                    }
                }

                @Override
                public void onError(Throwable pThrowable) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onAddResourceStarted comes first, then onResourcesAdded or onAddResourceFailed from the
     * job's onComplete. onResourceListRefresh only follows an OK return from the web viewer.
     */
    public interface OnAddGroupResourceListener {

        void onResourceListRefresh();

        void onAddResourceStarted();

        void onResourcesAdded(Resource folder, List<Resource> resList);

        void onAddResourceFailed(Resource folder, String errorMsg);
    }
}
