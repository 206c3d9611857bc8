/*
 * Edits one person's permission settings on a cloud-disk folder and reports the change back to
 * UnitCloudAuthUsersActivity. start packs the person, mirror config, folder and fid into Params
 * and launches this page for a result; onCreate hands them to UnitCloudEditAuthViewModel and asks
 * it to load the settings. Switch changes in AuthorityListAdapter go to viewModel.updateSetting.
 * The toolbar's right action stays hidden until the view model's finish-request LiveData shows it,
 * and tapping it calls saveSettings. On back, if the view model reports a save, the page returns
 * RESULT_AUTH_CHANGED with the person under "auth".
 */
package com.elnoren.mobile.dalnetia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.AuthSetting;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.UnitPerson;
import com.elnoren.mobile.dalnetia.viewmodel.UnitCloudEditAuthViewModel;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

/**
 * 企业云盘的人员设置页面
 */
@NBSInstrumented
public class UnitCloudPersonSettingActivity extends BaseActivity {

    /**
     * A custom result code rather than RESULT_OK; UnitCloudAuthUsersActivity checks for this exact
     * value.
     */
    public final static int RESULT_AUTH_CHANGED = 34934;
    public final static String EXTRA_PARAMS = "params";

    /**
     * The caller's requestCode is passed through to startActivityForResult, and the list page uses
     * REQUEST_PERSON_SETTING.
     */
    public static void start(Activity context, UnitPerson person, MirrorConfig mirrorConfig, DalneTiaFile1 folder, String fid, int requestCode) {
        Params params = new Params()
                .setPerson(person)
                .setMirrorConfig(mirrorConfig)
                .setFolder(folder)
                .setFid(fid);
        Intent intent = new Intent(context, UnitCloudPersonSettingActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        context.startActivityForResult(intent, requestCode);
    }

    private UnitCloudEditAuthViewModel viewModel;
    private SwipeRecyclerView recyclerView;
    private CToolbar toolbar;
    private View loadingView;

    private AuthorityListAdapter adapter; // 权限列表
    /**
     * Forwards each switch change, with its new state and setting, to the view model; the
     * adapter's list is refreshed only through the observed settings LiveData.
     */
    private AuthorityListAdapter.AuthSettingListener authorityListener = new AuthorityListAdapter.AuthSettingListener() {
        @Override public void onAuthSettingChanged(boolean visible, AuthSetting item) {
            viewModel.updateSetting(visible, item);
        }
    };

    /**
     * Left goes back, and right asks the view model to save; the right action is visible only
     * after updateRightAction shows it.
     */
    private CToolbar.OnActionClickListener toolbarClickListener = new CToolbar.OnActionClickListener() {
        @Override public void onActionClick(CToolbar toolbar, View action) {
            if (action == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (action == toolbar.getRightAction()) {
                viewModel.saveSettings();
            }
        }
    };

    /**
     * Reports each touch to the gesture instrumentation before normal dispatch.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private NBSTraceUnit _nbs_trace;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Reuses the list page's layout, which supplies the toolBar, rv_list and loading_view ids
        // looked up in initView.
        setContentView(R.layout.activity_unit_cloud_edit_auth);

        // The Params are passed to the view model as read from the intent, with no check here,
        // unlike the list page.
        Params params = getIntent().getParcelableExtra(EXTRA_PARAMS);
        viewModel = new ViewModelProvider(this).get(UnitCloudEditAuthViewModel.class);
        viewModel.setParams(params);

        // Views and the adapter must exist before observeViewModel, whose observers touch adapter,
        // loadingView and toolbar; a value loaded earlier still arrives when the observer
        // subscribes.
        initView();
        init();
        initData();

        observeViewModel();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    private void initView() {
        toolbar = findViewById(R.id.toolBar);
        toolbar.setOnActionClickListener(toolbarClickListener);

        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.rv_list);

        // The listener is attached before the adapter goes into the RecyclerView, so switch
        // changes reach the view model from the first bind.
        adapter = new AuthorityListAdapter(this);
        adapter.setListener(authorityListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void init() {
        setupToolbar();
    }

    private void setupToolbar() {
        toolbar.setTitle(getResources().getString(R.string.setting));
        // Hidden at first; only the finish-request observer can make it visible.
        toolbar.getRightAction().setVisibility(View.GONE);
    }

    private void initData() {
        viewModel.loadSettings();
    }

    /**
     * setResult has to run before super.onBackPressed finishes the page, or the caller would not
     * get the result. Without a save the result stays unset, and the list page ignores it.
     */
    @Override public void onBackPressed() {
        if (viewModel.isSaved()) {
            Intent intent = new Intent();
            // Returns the person object held in the view model's Params; the list page passes it
            // to updatePerson.
            intent.putExtra("auth", viewModel.getParams().person);
            setResult(RESULT_AUTH_CHANGED, intent);
        }
        super.onBackPressed();
    }

    private void observeViewModel() {
        viewModel.getSettingList().observe(this, new Observer<List<AuthSetting>>() {
            @Override public void onChanged(@Nullable List<AuthSetting> items) {
                // The adapter is created in initView before observers are added, so this guard
                // only matters if that order changes.
                if (adapter != null) {
                    adapter.setSettings(items);
                }
            }
        });
        viewModel.getToastMessage().observe(this, this::showMessage);
        viewModel.getLoading().observe(this, this::updateLoadingVisibility);
        // The finish-request LiveData drives the visibility of the right toolbar action here, not
        // the closing of the page.
        viewModel.getFinishRequest().observe(this, this::updateRightAction);
    }

    private void showMessage(String message) {
        CxToast.makeText(this, message).show();
    }

    private void updateLoadingVisibility(Boolean visible) {
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * The text and colour are reapplied on each emission; true shows the positive action, and
     * false hides it.
     */
    private void updateRightAction(Boolean visible) {
        toolbar.getRightAction().setText(getResources().getString(R.string.positive));
        toolbar.getRightAction().setTextColor(ContextCompat.getColor(this, R.color.elnoren_blue));
        toolbar.getRightAction().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Launch arguments for this page; start fills them, and onBackPressed reads person back from
     * the view model's copy.
     */
    public static class Params implements Parcelable {

        public UnitPerson person;
        public String fid;
        public DalneTiaFile1 folder; // 该文件权限下，该用户权限的 folder
        public MirrorConfig mirrorConfig;

        public Params setPerson(UnitPerson person) {
            this.person = person;
            return this;
        }

        public Params setFid(String fid) {
            this.fid = fid;
            return this;
        }

        public Params setFolder(DalneTiaFile1 folder) {
            this.folder = folder;
            return this;
        }

        public Params setMirrorConfig(MirrorConfig mirrorConfig) {
            this.mirrorConfig = mirrorConfig;
            return this;
        }

        @Override public int describeContents() {
            return 0;
        }
        /**
         * The write order person, fid, folder, mirrorConfig must match the order in which
         * Params(Parcel) reads the fields.
         */
        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.person, flags);
            dest.writeString(this.fid);
            dest.writeParcelable(this.folder, flags);
            dest.writeParcelable(this.mirrorConfig, flags);
        }

        public Params() {
        }

        public Params(Parcel in) {
            this.person = in.readParcelable(UnitPerson.class.getClassLoader());
            this.fid = in.readString();
            this.folder = in.readParcelable(DalneTiaFile1.class.getClassLoader());
            this.mirrorConfig = in.readParcelable(MirrorConfig.class.getClassLoader());
        }

        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
            @Override public Params createFromParcel(Parcel source) {return new Params(source);}
            @Override public Params[] newArray(int size) {return new Params[size];}
        };
    }
}
