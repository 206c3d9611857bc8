/*
 * Shows an audio-content screen made of a category menu and a content fragment that lists channels
 * for the chosen category. onCreate binds the views, registers this activity as the click listener
 * and as the menu's selection callback, looks up the fragment, then calls loadCategories. The
 * category task's callbacks clear the list and menu before it runs and collect one RssCataInfo per
 * progress update. On completion they select the first category and fill the menu. Category
 * choices from the menu and the first-load default both pass through onCateSelected, which hands
 * the id to the fragment. Lifecycle overrides wrap the super calls with performance-monitoring
 * hooks.
 */
package com.elnoren.mobile.contentcenter.audio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.ui.ContentSearchActivity;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.upload.FileUploadActivity;
import com.elnoren.mobile.widget.SelectCateMenu;
import com.elnoren.study.account.AccountManager;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.task.TaskCallback;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

import albezo.RssCataListTask;

/**
 * 内容中心有声读物tab页
 */
@NBSInstrumented
public class ContentCenterAudioActivity extends DefaultFragmentActivity implements SelectCateMenu.CateSelectListener
        , View.OnClickListener {

    public TextView titleView;
    public ImageView backButton;
    public ImageView uploadButton;
    public ImageView searchButton;
    public SelectCateMenu cateMenu;
    /**
     * Filled only by the task callbacks; it is replaced with a new empty list in onCreate and
     * again at the start of each loadCategories call.
     */
    public List<RssCataInfo> cataList;
    /**
     * Can be null if the layout holds no fragment under that id; every use checks for null first.
     */
    public AudioContentFragment contentFragment;

    /**
     * Each touch event is reported to the gesture monitor before normal dispatch, and the normal
     * result is returned unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_center_add_audio);
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.btnBack);
        // The upload button id comes from the com.gartetor R class, not this module's R, and
        // onClick matches it against the same class, so both references must change together.
        uploadButton = (ImageView) findViewById(com.gartetor.R.id.btnaudioUpload);
        searchButton = (ImageView) findViewById(R.id.btnSearch);
        searchButton.setVisibility(View.VISIBLE);
        uploadButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        cateMenu = (SelectCateMenu) findViewById(R.id.llcateView);

        cateMenu.setmCallback(this);
        titleView.setText("有声读物");
        backButton.setOnClickListener(this);
        cataList = new ArrayList<RssCataInfo>();

        // The fragment must be looked up before loadCategories, because the task callbacks reach
        // it through this field.
        contentFragment = (AudioContentFragment) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        loadCategories();
        NBSAppInstrumentation.activityCreateEndIns();

    }

    /**
     * 加载频道分类
     */
    public final void loadCategories() {
        // The callbacks below read the field rather than a captured local, so they work on
        // whichever list is current when they run.
        cataList = new ArrayList<>();
        RssCataListTask task = new RssCataListTask(this);
        task.setListener(new TaskCallback() {
            @Override
            public void onPreExecute() {
                // Clearing both the list and the menu's views before the request stops a repeated
                // load from showing each category twice.
                cataList.clear();
                cateMenu.getContainer().removeAllViews();
            }

            @Override
            public void onUpdateProgress(Object progress) {
                cataList.add((RssCataInfo) progress);
            }

            @Override
            public void onPostExecute(Object result) {
                // The first category is selected before the menu entries are added. For example,
                // three returned categories make the fragment load the first id and give the menu
                // three entries. With none returned, no channel load starts, so the fragment's
                // wait bar is hidden here instead.
                if (cataList.size() > 0) {
                    onCateSelected(cataList.get(0).getCataId());
                    for (int i = 0; i < cataList.size(); i++) {
                        cateMenu.addCate(cataList.get(i));
                    }
                } else {
                    if (contentFragment != null) {
                        contentFragment.hideWaitBar();
                    }
                }
            }
        });
        // The argument 4 is passed as is to build the category URL; the newspaper screen passes 2
        // to the same method for its region tab.
        task.execute(ApiUrls.getScribeCatasUrl(4));

    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.btnBack) {
            finish();
        } else if (id == R.id.btnSearch) {
            Intent search = new Intent(this, ContentSearchActivity.class);
            // The search screen receives the channel value 10 as an int extra.
            search.putExtra("channel", 10);
            startActivity(search);
        } else if (id == com.gartetor.R.id.btnaudioUpload) {
            // For a guest account the click does nothing; any other account opens the upload
            // screen with the audio upload type.
            if (!AccountManager.getInstance().isGuest()) {
                Intent intent = new Intent(this, FileUploadActivity.class);
                intent.putExtra("uploadType", UploadFileInfo
                        .audioType);
                startActivity(intent);
            }
        }
        // The exit hook runs after every branch, including the one that calls finish.
        NBSActionInstrumentation.onClickEventExit();

    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCateSelected(String cataId) {
        if (contentFragment != null) {
            contentFragment.setCataId(cataId);
            contentFragment.loadChannels(false);
        }
    }
}
