/*
 * Lets the user pick one video collection of a discussion board and return it to the calling
 * screen. onCreate reads the board id from the intent and builds the views. loadCollections then
 * pages through the server list in a background job. Its callback swaps in the gathered list and
 * posts a message that RefreshHandler turns into an adapter update and an empty-state refresh.
 * Checking a row stores it in selectedCollection, and the OK button returns its title and uuid as
 * the activity result; creating a collection opens a web page for result, and its return triggers
 * a fresh load.
 */
package com.elnoren.mobile.group.branch;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.gartetor.to.TData;
import com.elnoren.mobile.group.bean.VideoCollectionData;
import com.elnoren.mobile.group.bean.VideoCollectionList;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config3.AppSecretConfig;
import app.sso.HttpHelper;
import app.content.GsonHolder;
import com.google.gson.reflect.TypeToken;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

@NBSInstrumented
public class TopicVideoCollectionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, VideoCollectionAdapter.VideoCheckListener {

    public static final String OPTION_KEY = "option";
    public static final String MOVE_KEY = "move";
    public static final int REQUEST_CODE_SELECT = 36912;
    public static final int REQUEST_CODE_CREATE_COLLECTION = 10011;
    public CToolbar toolbar;
    public ActionView leftAction;
    public AppCompatTextView titleView;
    public ActionView rightAction;
    public ListView listView;
    /**
     * Id of the checkbox currently checked, reset to -1 when it is unchecked; being static, it is
     * shared by every instance of this activity and outlives any one of them.
     */
    public static int selectedViewId;
    public Map<Long, Integer> collectionIndexById = new HashMap<>();
    public List<VideoCollectionData> allCollections = new ArrayList<>();
    public List<VideoCollectionData> filteredCollections = new ArrayList<>();
    public VideoCollectionAdapter adapter;
    public List<VideoCollectionData> collectionList = new ArrayList<>();
    /**
     * Filled on the background thread by the paging loop, and copied into collectionList only in
     * the completion callback when the final response succeeded.
     */
    public List<VideoCollectionData> pendingCollections = new ArrayList<>();
    /**
     * The single chosen collection; the OK button returns it, and isVideoChecked compares rows
     * against its uuid.
     */
    public VideoCollectionData selectedCollection;
    public View loadingView;
    /**
     * The placeholders are filled in order with the account puid, the board id and the paging
     * cursor, which is empty for the first page.
     */
    public static String COLLECTION_LIST_URL = "https://app.example/apis/data/getDataList?type=2701&puid=%s&bbsid=%s&lastValue=%s";
    public String bbsId;
    public TextView emptyTextView;
    public TextView okButton;
    public NBSTraceUnit traceUnit;
    /**
     * Built while the activity is constructed, so its messages run on that thread and can touch
     * the views from there.
     */
    public Handler refreshHandler = new RefreshHandler(this);

    /**
     * An empty list shows the empty-state text with a tappable link and hides OK; a null list
     * falls to the other branch, which hides the text and shows OK.
     */
    public final void updateEmptyView() {
        if (collectionList != null && collectionList.size() < 1) {
            String content = getString(R.string.vedio_list_createfolder);
            // The span covers only the four-character marker inside the resource text, so the
            // resource must contain it; with the marker at index 6, the link spans characters 6 to
            // 10.
            int start = content.indexOf("\u521b\u5efa\u5408\u96c6");
            int end = start + 4;
            SpannableString spannableString = new SpannableString(content);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget);
                    openCreatePage();
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#0099ff"));
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            emptyTextView.setText(spannableString);
            // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
            emptyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            emptyTextView.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run before loadCollections, which shows loadingView; the adapter starts with the
     * initial empty collectionList and later receives new lists through updateData.
     */
    public final void initView() {
        initToolbar();
        listView = (ListView) findViewById(R.id.lv_vedio);
        adapter = new VideoCollectionAdapter(this, collectionList);
        // The adapter reports checks through itemCheckListener, which also unchecks the previously
        // checked box, rather than through this activity's own listener methods.
        adapter.setCheckListener(itemCheckListener);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        loadingView = findViewById(R.id.loading);
        emptyTextView = (TextView) findViewById(R.id.tvEmptyTag);
        emptyTextView.setVisibility(View.GONE);
        okButton = (TextView) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onVideoCheckedChanged(CompoundButton buttonView, VideoCollectionData item, boolean hasChecked) {
        if (hasChecked) {
            selectedCollection = item;
        } else {
            selectedCollection = null;
        }
    }

    @Override
    public boolean isVideoChecked(VideoCollectionData item) {
        // Matching by uuid lets a row rebuilt by the adapter show as checked when it holds the
        // chosen collection.
        if (selectedCollection != null && selectedCollection.getUuid() == item.getUuid()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the web form with the board id in its query; the request code makes onActivityResult
     * reload the list when the page closes.
     */
    public final void openCreatePage() {
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl("https://app.example/res/know/app/video/createCollection.html?bbsid=" + bbsId);
        webViewerParams.setUseClientTool(0);
        webViewerParams.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivityForResult(intent, REQUEST_CODE_CREATE_COLLECTION);
    }

    public final void initToolbar() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);
        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction.setVisibility(View.VISIBLE);
        // The right action shows an add icon, and toolbarListener routes its tap to
        // openCreatePage.
        rightAction.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.gartetor.R.drawable.icon_group_add), null, null, null);
        titleView = toolbar.getTitleView();
        titleView.setText(getString(R.string.top_upload_file_compilation));
    }

    public void loadCollections(String bbsId) {
        // With no board id nothing is requested and the loading view stays hidden.
        if (TextUtils.isEmpty(bbsId)) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createBatchJob().submit(new BackgroundWork<TData<VideoCollectionList>>() {
            @Override
            public TData<VideoCollectionList> doInBackground() {
                TData<VideoCollectionList> videoCollectionListTData = null;
                String lastValue = "";
                List<VideoCollectionData> pages = new ArrayList<>();
                boolean isLastPage = false;
                // Pages through the list until the server reports the last page or a request fails
                while (!isLastPage) {
                    try {
                        // Assumed to be the last page until a successful response says otherwise,
                        // so a failed result or null data ends the loop instead of repeating the
                        // same request.
                        isLastPage = true;
                        String puid = AccountManager.getInstance().getAccount().getPuid();
                        String url = String.format(COLLECTION_LIST_URL, puid, bbsId, lastValue);
                        String json = HttpHelper.getTextWithInterceptor(url, new AppSecretConfig().build());
                        videoCollectionListTData = GsonHolder.gson().fromJson(json, new TypeToken<TData<VideoCollectionList>>() {
                        }.getType());
                        if (videoCollectionListTData != null && videoCollectionListTData.getResult() == 1) {
                            VideoCollectionList videoCollectionList = videoCollectionListTData.getData();
                            if (videoCollectionList != null) {
                                if (videoCollectionList.getList() != null) {
                                    pages.addAll(videoCollectionList.getList());
                                }
                                // The cursor from this page feeds the next request: lastValue 20
                                // with lastPage 0 requests again with lastValue=20, while lastPage
                                // 1 stops the loop.
                                lastValue = "" + videoCollectionList.getLastValue();
                                isLastPage = videoCollectionList.getLastPage() == 1;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception ends paging and keeps the pages gathered so far; the value
                        // returned is then the last response parsed, which may be null.
                        break;
                    }
                }
                // Only the last page's response is returned, so the completion check judges the
                // whole load by that page.
                pendingCollections = pages;
                return videoCollectionListTData;
            }
        }).enqueue(new TaskCallback<TData<VideoCollectionList>>() {
            @Override
            public void onComplete(TData<VideoCollectionList> videoCollectionListTData) {
                loadingView.setVisibility(View.GONE);
                // If the final page failed, collectionList keeps its previous contents, yet the
                // refresh below still runs.
                if (videoCollectionListTData != null && videoCollectionListTData.getResult() == 1) {
                    VideoCollectionList videoCollectionList = videoCollectionListTData.getData();
                    if (videoCollectionList != null) {
                        collectionList = pendingCollections;
                    }
                }
                Message message = new Message();
                message.what = 1;
                // Handing the refresh to the handler keeps the adapter and empty-view updates on
                // the handler's thread.
                refreshHandler.sendMessage(message);
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    public VideoCollectionAdapter.VideoCheckListener itemCheckListener = new VideoCollectionAdapter.VideoCheckListener() {
        @Override
        public void onVideoCheckedChanged(CompoundButton buttonView, VideoCollectionData item, boolean hasChecked) {
            if (hasChecked) {
                // Unchecks the box checked before, so at most one collection stays selected; that
                // box is looked up in the activity's view tree and skipped if it is not found.
                if (selectedViewId != -1) {
                    CheckBox tempCb = findViewById(selectedViewId);
                    if (tempCb != null) {
                        tempCb.setChecked(false);
                    }
                }
                selectedViewId = buttonView.getId();
                selectedCollection = item;
            } else {
                // Unchecking clears both the remembered box and the selection.
                selectedViewId = -1;
                selectedCollection = null;
            }
        }

        @Override
        public boolean isVideoChecked(VideoCollectionData item) {
            if (selectedCollection != null && selectedCollection.getUuid() == item.getUuid()) {
                return true;
            } else {
                return false;
            }
        }
    };

    @NBSInstrumented
    public static class RefreshHandler extends Handler {
        public transient NBSRunnableInspect nbsHandler;
        final TopicVideoCollectionActivity activity;

        public RefreshHandler(final TopicVideoCollectionActivity activity) {
            nbsHandler = new NBSRunnableInspect();
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            if (msg.what == 1) {
                if (activity.adapter != null) {
                    activity.adapter.updateData(activity.collectionList);
                }
                activity.updateEmptyView();
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == leftAction) {
                onBackPressed();
            } else if (actionView == rightAction) {
                openCreatePage();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whenever the create page returns, whatever its result code, so a newly created
        // collection appears.
        if (requestCode == REQUEST_CODE_CREATE_COLLECTION) {
            loadCollections(bbsId);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == R.id.btn_ok) {
            // With nothing selected the activity finishes without setting a result, so the caller
            // gets the default cancelled result.
            if (selectedCollection != null) {
                Intent intent = new Intent();
                intent.putExtra("title", selectedCollection.getTitle());
                intent.putExtra("pUuid", selectedCollection.getUuid());
                setResult(RESULT_OK, intent);
            }
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_collection_list_select);
        // getExtras must be non-null, so callers have to pass the board id under the key bbsid.
        bbsId = getIntent().getExtras().getString("bbsid");
        // Views are built first because loadCollections uses loadingView.
        initView();
        loadCollections(bbsId);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Every return path below calls onItemClickExit, so the instrumentation enter and exit
        // calls stay paired.
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // 防止双击事件
        if (CommonUtils.isFastClick(100)) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        VideoCollectionData item = (VideoCollectionData) adapterView.getItemAtPosition(position);
        if (item == null) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }

        // Looks inside the row for a view whose id equals the row position and flips it; if none
        // matches, the tap changes nothing.
        CheckBox cb = (CheckBox) view.findViewById(position);
        if (cb != null)
            cb.setChecked(!cb.isChecked());
        NBSActionInstrumentation.onItemClickExit();
    }

}
