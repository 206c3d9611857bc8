/*
 * Runs a cloud-file search screen whose results appear in a CloudListHubFragment. In selection
 * mode it also lets the user confirm the picked items and hand them back through a DataSelector.
 * onCreate reads editMode, comeFrom, yunPanType and mirrorConfig from the intent extras, and loads
 * the selector and shows the confirm button only when editMode is 1 and comeFrom equals the value
 * createResultFragment writes into the fragment's arguments. On confirm, if the selection holds
 * entries whose isIsfile is false, shareFiles first creates a folder share on the server and
 * attaches it to those entries before returnSelectedList rewrites the selector and dispatches it.
 * Otherwise the result is returned at once.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.data.DataSelector;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudFolderShareResponse;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.bean.FolderShare;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;
import app.content.GsonHolder;
import app.json.JsonUtils;
import app.mirror.MirrorUtil;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import network.ResponseConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

@NBSInstrumented
public class CloudSearchActivity extends BaseSearchActivity {
    /**
     * Created lazily by createResultFragment. It is null until then, which updateSearchResult and
     * updateConfirmButton both check.
     */
    public CloudListHubFragment hubFragment;
    /**
     * 1 turns on selection mode. Without extras it stays 0, which keeps the action button hidden.
     */
    public int editMode;
    public int comeFrom;
    public int yunPanType;
    public MirrorConfig mirrorConfig;
    /**
     * Assigned only on the selection-mode path of onCreate, and read by the click listener,
     * shareFiles and returnSelectedList.
     */
    public DataSelector<Object> dataSelector;
    public NBSTraceUnit traceUnit;

    @Override
    public Fragment createResultFragment() {
        // The result fragment is built once and reused, so later calls return the same instance.
        // Missing extras are replaced with an empty bundle because putInt is called on them.
        if (hubFragment == null) {
            Bundle args = getIntent().getExtras();
            if (args == null) {
                args = new Bundle();
            }
            // updateSearchResult and updateConfirmButton rely on this fragment, and onCreate
            // compares the activity's own comeFrom extra against this same value.
            args.putInt("comeFrom", 20497);
            hubFragment = CloudListHubFragment.newInstance(args);
        }
        return hubFragment;
    }

    @Override
    public void updateSearchResult(String keyword) {
        // A keyword that arrives before the fragment is attached is dropped, not queued.
        if (hubFragment != null && hubFragment.isAdded()) {
            hubFragment.search(keyword);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch is reported to the gesture instrumentation first, and the normal dispatch
        // result is returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Joins the resid of each entry whose isIsfile is false with commas and skips file entries. A
     * comma follows each appended id unless that entry is the list's last element, so folders 7
     * and 9 as the whole list give "7,9", and an empty list gives "".
     */
    public final String buildResIds(List<DalneTiaFile1> selectResults) {
        StringBuilder resIds = new StringBuilder();
        for (int i = 0; i < selectResults.size(); i++) {
            DalneTiaFile1 file = selectResults.get(i);
            if (!file.isIsfile()) {
                if (i == selectResults.size() - 1) {
                    resIds.append(file.getResid() + "");
                } else {
                    resIds.append(file.getResid() + ",");
                }
            }
        }
        return resIds.toString();
    }

    public final void shareFiles(List<DalneTiaFile1> shareFiles) {
        // Builds a client tied to the current mirrorConfig: both the interceptor and the base URL
        // take its fid, isMirror flag and mirror config. onCreate fills mirrorConfig whenever the
        // intent has extras.
        DalneTiaApi dalneTiaApi = RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudFolderShareResponse>() {
                    @Override
                    public CloudFolderShareResponse convert(ResponseBody responseBody) throws IOException {
                        // Reads the whole body as a string and parses it with the shared Gson
                        // instance into CloudFolderShareResponse.
                        String json = responseBody.string();
                        return GsonHolder.gson().fromJson(json, CloudFolderShareResponse.class);
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class);

        // Requests one share for all selected folder ids under the current account's puid, with
        // three fixed string arguments. The LiveData is observed with this activity as lifecycle
        // owner.
        dalneTiaApi.createFolderShare(
                AccountManager.getInstance().getAccount().getPuid(),
                buildResIds(shareFiles),
                "SHARE_APP",
                "VT_FOREVER",
                "USER_PAN"
        ).observe(this, new Observer<Resource2<CloudFolderShareResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudFolderShareResponse> apiResponse) {
                // Loading emissions are skipped, so only the final success or error state is
                // handled.
                if (apiResponse.isLoading()) {
                    return;
                }
                if (apiResponse.isSuccess()) {
                    // A successful transport still needs a non-null body whose result flag is true
                    // before the share is applied.
                    if (apiResponse.data != null && apiResponse.data.getResult()) {
                        FolderShare folderShare = apiResponse.data.getData();
                        // The share is applied only in selection mode. In any other mode a
                        // successful response changes nothing here.
                        if (editMode == 1) {
                            List<Object> selectResults = null;

                            // Reads the selection again instead of using the shareFiles argument,
                            // so every non-file item currently selected gets the same FolderShare
                            // object.
                            selectResults = dataSelector.getItems();
                            for (Object item : selectResults) {
                                if (item instanceof DalneTiaFile1) {
                                    DalneTiaFile1 file = (DalneTiaFile1) item;
                                    if (!file.isIsfile()) {
                                        file.setShareInfo(folderShare);
                                    }
                                }
                            }

                            returnSelectedList(selectResults);
                        }
                    } else {
                        // Reached when the body is null or the result is false. A null body has
                        // no message to show.
                        if (apiResponse.data != null) {
                            CxToast.makeText(CloudSearchActivity.this, apiResponse.data.getMsg()).show();
                        }
                    }
                } else {
                    // Covers request failures, as opposed to a server reply whose result flag is
                    // false.
                    CxToast.makeText(CloudSearchActivity.this, apiResponse.getErrorMessage()).show();
                }
            }
        });
    }

    /**
     * Handles taps on the confirm button. Each path calls onClickEventExit once to balance
     * onClickEventEnter, including the early return for an empty selection.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Other views that share this listener are ignored.
            if (v.equals(actionTextView)) {
                List<Object> selectResults = null;

                selectResults = dataSelector.getItems();
                if (selectResults.isEmpty()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                // Collects the selected folders, meaning DalneTiaFile1 items with isIsfile false.
                // Files and other item types are left out of the share.
                List<DalneTiaFile1> shareFiles = new ArrayList<>();
                for (Object item : selectResults) {
                    if (item instanceof DalneTiaFile1) {
                        DalneTiaFile1 file = (DalneTiaFile1) item;
                        if (!file.isIsfile()) {
                            shareFiles.add(file);
                        }
                    }
                }

                // With no folders to share the result goes back at once. Otherwise returning waits
                // until shareFiles gets a successful response.
                if (shareFiles.isEmpty()) {
                    returnSelectedList(selectResults);
                } else {
                    shareFiles(shareFiles);
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // Tracing starts and auto-search is turned off before super.onCreate runs.
        setAutoSearch(false);
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Without extras, editMode and comeFrom stay 0, yunPanType stays 0, and mirrorConfig stays
        // null.
        if (bundle != null) {
            editMode = bundle.getInt("editMode", 0);
            comeFrom = bundle.getInt("comeFrom", 0);
            // Defaults to the ordinal of TYPE_PERSONAL_CLOUD when the key is absent.
            yunPanType = bundle.getInt("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());

            mirrorConfig = bundle.getParcelable("mirrorConfig");
            // When no config was passed, one is built from the signed-in account's fid with 0 and
            // an empty string.
            if (mirrorConfig == null) {
                mirrorConfig = new MirrorConfig(AccountManager.getInstance().getAccount().getFid(), 0, "");
            }
        }

        // Both conditions must hold, so editMode 1 with any other comeFrom hides the button and
        // leaves dataSelector null.
        if (editMode == 1 && comeFrom == 20497) {
            actionTextView.setVisibility(View.VISIBLE);
            dataSelector = DataSelector.fromIntent(getIntent(), Object.class);
            // Each change to the selection refreshes the button label and its count.
            DataSelector.observe(dataSelector, this, new Observer<DataSelector<Object>>() {
                @Override
                public void onChanged(@Nullable DataSelector<Object> objectDataSelector) {
                    updateConfirmButton();
                }
            });
            // The activity finishes when this listener fires.
            DataSelector.listen(this, dataSelector, new DataSelector.ChangeListener() {
                @Override
                public void onChanged() {
                    finish();
                }
            });
        } else {
            actionTextView.setVisibility(View.GONE);
        }
        // Runs on both branches so the button matches editMode. On every path it also attaches
        // clickListener.
        updateConfirmButton();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each of these lifecycle overrides places the super call between the instrumentation's begin
     * and end hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();

    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();

    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();

    }

    /**
     * With editMode 0 the button gets an icon and is hidden. Otherwise it is shown: when the
     * fragment exists and items are selected, the label carries the count in blue (three items
     * give the label followed by "(3)"); otherwise the plain label is shown in gray.
     */
    public void updateConfirmButton() {
        if (editMode == 0) {
            actionTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
            actionTextView.setVisibility(View.GONE);
            actionTextView.setOnClickListener(clickListener);
        } else {
            actionTextView.setVisibility(View.VISIBLE);
            if (hubFragment != null && dataSelector.size() > 0) {
                actionTextView.setText("确定" + "(" + dataSelector.size() + ")");
                actionTextView.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.blue_0099ff));
            } else {
                actionTextView.setText("确定");
                actionTextView.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.normal_gray));
            }
            actionTextView.setOnClickListener(clickListener);
        }
    }


    /**
     * Builds the list to hand back from dataSelector.getItems(), not from the selectedList
     * argument, then replaces the selector's contents and dispatches it.
     */
    public final void returnSelectedList(List<Object> selectedList) {
        List<Object> needOriginalData = new ArrayList<>();
        needOriginalData.addAll(selectedList);
        List<Object> selectedItems = dataSelector.getItems();

        List<Object> receivedData = new ArrayList<>();

        // When the rules are not CloudSelectRules, receivedData stays empty, so the selector is
        // cleared and dispatched with no items.
        if (dataSelector.getRules() instanceof CloudSelectRules) {
            // needOriginalData 1 returns every selected item unchanged, including items of any
            // type.
            if (((CloudSelectRules) dataSelector.getRules()).getNeedOriginalData() == 1) {
                receivedData.addAll(selectedItems);
            } else {
                // Collect-class files are handed back as the Resource stored in their extinfo
                for (Object data : selectedItems) {
                    if (data instanceof DalneTiaFile1) {
                        DalneTiaFile1 dalneTiaFile = (DalneTiaFile1) data;
                        if (DalneTiaFileUtils.isCollectClass(dalneTiaFile)) {
                            // extinfo holds JSON that is parsed into a Resource.
                            receivedData.add(JsonUtils.fromJson(dalneTiaFile.getExtinfo(), Resource.class));
                        } else {
                            receivedData.add(data);
                        }
                    } else if (data instanceof Resource) {
                        // Items that are neither DalneTiaFile1 nor Resource are dropped from the
                        // result.
                        receivedData.add(data);
                    }
                }
            }
        }

        // The selector is cleared before the new items are added, so the dispatched selector holds
        // only receivedData.
        dataSelector.clear();
        dataSelector.addItems(receivedData, null);
        DataSelector.dispatchResult(dataSelector);

    }

}
