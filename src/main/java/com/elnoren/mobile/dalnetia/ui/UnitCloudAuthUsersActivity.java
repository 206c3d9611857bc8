/*
 * Lists the people who hold permissions on a cloud-disk folder and lets the user add people, open
 * one person's settings, or remove a person. onCreate reads a Params parcel from the intent and
 * hands it to UnitCloudAuthViewModel. It then builds the toolbar and the swipeable list, asks the
 * view model to load the list, and observes the view model's LiveData for the list, loading state,
 * reload requests and toasts. The plus action opens a contact picker for a result, and the chosen
 * people and departments come back through onActivityResult to viewModel.addSelected. Each row's
 * swipe buttons either start UnitCloudPersonSettingActivity for a result or confirm a removal
 * through viewModel.updatePersonAuth.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.UnitPerson;
import com.elnoren.mobile.dalnetia.viewmodel.UnitCloudAuthViewModel;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.AllContactNewFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import selection.ContactSelectionCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

/**
 * 企业云盘的人员权限列表编辑页面
 */
@NBSInstrumented
public class UnitCloudAuthUsersActivity extends BaseActivity {

    /**
     * Request code for the settings page; onActivityResult acts on it only when the result code is
     * UnitCloudPersonSettingActivity.RESULT_AUTH_CHANGED, not RESULT_OK.
     */
    public final static int REQUEST_PERSON_SETTING = 33809; // 请求打开人员服务设置
    public final static String EXTRA_PARAMS = "params";

    /**
     * Starts the page with startActivity rather than for a result, so the calling fragment gets
     * nothing back; Params travels as a Parcelable under EXTRA_PARAMS, and onCreate finishes at
     * once if it is absent.
     */
    public static void start(Fragment context, Params params) {
        Intent intent = new Intent(context.getContext(), UnitCloudAuthUsersActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        context.startActivity(intent);
    }

    /**
     * Request code handed to FragmentLauncher for the contact picker; onActivityResult pairs it
     * with RESULT_OK and non-null data.
     */
    public final static int REQUEST_CONTACTS = 33801; // 请求打开 all contacts

    private UnitCloudAuthViewModel viewModel;
    private SwipeRecyclerView recyclerView;
    private CToolbar toolbar;
    private View loadingView;

    private AuthPersonListAdapter adapter;
    /**
     * Builds each row's right swipe menu. The viewType argument is passed straight to
     * adapter.getItem, so it is used as the row's index. The order in which buttons are added
     * matters: settings is always index 0 and delete index 1, which is exactly what
     * itemMenuClickListener switches on.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            UnitPerson item = adapter.getItem(viewType);
            if (item == null) {
                return;
            }
            // 自己的设置无效
            if (Objects.equals(AccountManager.getInstance().getAccount().getPuid(), item.getMemberPuid())) {
                return;
            }
            // Buttons appear only when both flags equal 1; for example open 1 with parentOpenState
            // 0 adds nothing, so the row shows no swipe menu.
            if (item.getOpen() == 1 && item.getParentOpenState() == 1) {
                rightMenu.addMenuItem(buildSwipeButton(getString(R.string.public_settings), ContextCompat.getColor(UnitCloudAuthUsersActivity.this,
                        R.color.common_stick)));
                // Delete is offered only when editing top-level permissions (no parentFolder) and
                // the role is not UNIT_MEMBER. The role is compared by enum ordinal, so reordering
                // RoleType would change which rows get delete.
                if (item.getRole() != UnitPerson.RoleType.UNIT_MEMBER.ordinal() && viewModel.getParams().parentFolder == null) {
                    rightMenu.addMenuItem(buildSwipeButton(getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(UnitCloudAuthUsersActivity.this,
                            R.color.common_delete)));
                }
            }
        }
    };
    /**
     * Maps the tapped button's index within the menu to an action: 0 opens settings and 1 asks to
     * delete. The position comes from menuBridge, while adapterPosition picks the row.
     */
    private OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // A tap that CommonUtils reports as too fast returns here, before any action or
            // closeMenu runs.
            if (CommonUtils.isFastClick()) {
                return;
            }
            UnitPerson item = adapter.getItem(adapterPosition);
            if (item == null) {
                return;
            }
            int position = menuBridge.getPosition();
            if (position == 0) {
                openPersonSettingPage(item);
            } else if (position == 1) {
                showDeleteConfirm(item);
            }
            menuBridge.closeMenu();
        }
    };

    /**
     * One Paint is reused only to measure button text; its text size is reset on every call before
     * measuring.
     */
    private Paint paint = new Paint();
    private SwipeMenuItem buildSwipeButton(String action, @ColorInt int color) {
        paint.setTextSize(DimensionUtils.spToPx(this, 16f));
        // Width is the text width measured at 16sp plus 24dp of padding. For example, text
        // measuring 64px on a 3x-density screen gives 64 + 72 = 136px. The height of -1 is the
        // value of MATCH_PARENT.
        int width = (int) ((int) paint.measureText(action) + DimensionUtils.dpToPx(this, 24f));

        return new SwipeMenuItem(this)
                .setBackgroundColor(color)
                .setText(action)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(-1);
    }

    /**
     * The left action goes back; the right action opens the contact picker, and setupToolbar makes
     * it visible only when there is no parentFolder.
     */
    private CToolbar.OnActionClickListener toolbarClickListener = new CToolbar.OnActionClickListener() {
        @Override public void onActionClick(CToolbar toolbar, View action) {
            if (action == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (action == toolbar.getRightAction()) {
                openContactPicker();
            }
        }
    };
    /**
     * Reuses the activity's own extras bundle, so the Params under EXTRA_PARAMS travel along to
     * the picker. getExtras is non-null here because onCreate has already finished the page when
     * the params extra is missing. "dept" is removed and picker flags are set before launching
     * with REQUEST_CONTACTS.
     */
    private void openContactPicker() {
        Bundle bundle = getIntent().getExtras();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(CommonConstants.EXTRA_MODE, CommonConstants.MODE_ADD_MEMBER);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", "addGroupMember");
        bundle.putBoolean("onlyChoicePerson", false); // 只选取联系人
        bundle.putInt("fromNotice", 1);
        bundle.putInt("functionalDept", 1);
        bundle.putInt("fromType", 0);
        bundle.putString("contrastFrom", "");
        FragmentLauncher.startFragmentForResultWithSwipe(this, AllContactNewFragment.class, bundle, REQUEST_CONTACTS, false);
    }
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
        // Tracing starts before super.onCreate, and activityCreateEndIns is called on both exit
        // paths, including the early finish.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_cloud_edit_auth);

        Params params = getIntent().getParcelableExtra(EXTRA_PARAMS);
        // Without Params nothing below can work, because toolbar setup and the swipe menu read
        // viewModel.getParams(); so the page finishes before a view model is created.
        if (params == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        // ViewModelProvider returns the same view model across configuration changes, and the
        // params are set again on each onCreate.
        viewModel = new ViewModelProvider(this).get(UnitCloudAuthViewModel.class);
        viewModel.setParams(params);

        // The order matters: initView finds the views that init configures, and initData starts
        // loading before observeViewModel subscribes. LiveData hands the latest value to a new
        // observer, so an early result is still delivered.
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

        recyclerView = findViewById(R.id.rv_list);

        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
    }

    private void init() {
        setupToolbar();
        // setupRecyclerView creates the adapter, which swipeMenuCreator and itemMenuClickListener
        // dereference.
        setupRecyclerView();
    }

    private void setupToolbar() {
        toolbar.setTitle(getResources().getString(R.string.unit_auth_title));
        toolbar.getRightAction().setActionIcon(toolbar.getIconPlus());
        // The add action is shown only for top-level permissions; the same parentFolder == null
        // test gates the delete swipe button.
        if (viewModel.getParams().parentFolder == null) {
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setVisibility(View.GONE);
        }
    }

    private void setupRecyclerView() {
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(itemMenuClickListener);
        adapter = new AuthPersonListAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void initData() {
        viewModel.loadPersonList();
    }

    /**
     * Only the OK button acts: it passes the person to viewModel.updatePersonAuth. Cancel just
     * dismisses the dialog.
     */
    private void showDeleteConfirm(UnitPerson person) {
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.addMessage("确定删除");
        customDialog.setCancelButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customDialog.setOkButton(getResources().getString(com.gartetor.R.string.delete), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                viewModel.updatePersonAuth(person);
            }
        });
        customDialog.show();
    }

    private void openPersonSettingPage(UnitPerson info) {
        // Forwards mirrorConfig, folder and fid from the current params, but not parentFolder, and
        // asks for a result under REQUEST_PERSON_SETTING.
        UnitCloudPersonSettingActivity.start(this, info, viewModel.getParams().mirrorConfig, viewModel.getParams().folder, viewModel.getParams().fid, REQUEST_PERSON_SETTING);
    }

    // 处理通讯录选择和人员设置的返回结果
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONTACTS && resultCode == Activity.RESULT_OK && data != null) {
            // persons starts empty, so the block below always runs and seeds it from the people
            // checked in ContactSelectionCache.
            ArrayList<ContactPersonInfo> persons = new ArrayList<>(); // 人员
            ArrayList departments = new ArrayList<>(); // 部门

            if (persons.isEmpty()) {
                ArrayList<ContactPersonInfo> checkedInfo = ContactSelectionCache.getCheckedPersons(true);
                persons.clear();
                departments.clear();
                if (checkedInfo != null) {
                    persons.addAll(checkedInfo);
                }
            }
            // People returned under "selectedItems" are appended to those from the cache; the two
            // sources are joined as they are, with nothing here removing duplicates.
            ArrayList<ContactPersonInfo> selectedItems = data.getParcelableArrayListExtra("selectedItems");
            if (selectedItems != null) {
                persons.addAll(selectedItems);
            }
            // Departments come back untyped under "selectedDeptItems" and go to addSelected
            // together with the people.
            ArrayList selectedDepts = data.getParcelableArrayListExtra("selectedDeptItems");
            if (selectedDepts != null) {
                departments.addAll(selectedDepts);
            }

            viewModel.addSelected(persons, departments);
        } else if (requestCode == REQUEST_PERSON_SETTING && resultCode == UnitCloudPersonSettingActivity.RESULT_AUTH_CHANGED && data != null) {
            viewModel.updatePerson(data.getParcelableExtra("auth"));
        }
    }

    /**
     * The four observers are bound to this activity's lifecycle, so updates stop while it is not
     * started.
     */
    private void observeViewModel() {
        viewModel.getPersonList().observe(this, this::onPersonListChanged);
        viewModel.getLoading().observe(this, this::onLoadingChanged);
        viewModel.getFinished().observe(this, this::onReloadRequested);
        viewModel.getToastMessage().observe(this, this::showMessage);
    }

    private void showMessage(String message) {
        CxToast.makeText(this, message).show();
    }

    /**
     * The argument is ignored; refreshPersonList re-reads the current value from the LiveData.
     */
    private void onPersonListChanged(List<UnitPerson> items) {
        refreshPersonList();
    }

    private void onLoadingChanged(Boolean isLoading) {
        updateLoadingView();
    }

    private void updateLoadingView() {
        if (viewModel.getLoading().getValue()) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Any emission from getFinished triggers a full reload, whatever the Boolean's value.
     */
    private void onReloadRequested(Boolean needReload) {
        viewModel.loadPersonList();
    }

    private void refreshPersonList() {
        adapter.setItems(viewModel.getPersonList().getValue());
    }

    /**
     * Launch arguments for this page. writeToParcel and the Parcel constructor must use the same
     * field order: mirrorConfig, folder, fid, then parentFolder.
     */
    public static class Params implements Parcelable {

        public MirrorConfig mirrorConfig;
        public DalneTiaFile1 folder;
        public String fid;
        public DalneTiaFile1 parentFolder; // 设置的是文件夹权限

        /**
         * The setters return this so a caller can chain them when building the params.
         */
        public Params setMirrorConfig(MirrorConfig mirrorConfig) {
            this.mirrorConfig = mirrorConfig;
            return this;
        }

        public Params setFolder(DalneTiaFile1 folder) {
            this.folder = folder;
            return this;
        }

        public Params setFid(String fid) {
            this.fid = fid;
            return this;
        }

        public Params setParent(DalneTiaFile1 file) {
            this.parentFolder = file;
            return this;
        }

        @Override public int describeContents() {
            return 0;
        }

        /**
         * Writes fields in the order that Params(Parcel) reads them back; changing one side alone
         * would mis-read every field after the change.
         */
        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.mirrorConfig, flags);
            dest.writeParcelable(this.folder, flags);
            dest.writeString(this.fid);
            dest.writeParcelable(this.parentFolder, flags);
        }

        public Params() {
        }

        public Params(Parcel in) {
            this.mirrorConfig = in.readParcelable(MirrorConfig.class.getClassLoader());
            this.folder = in.readParcelable(DalneTiaFile1.class.getClassLoader());
            this.fid = in.readString();
            this.parentFolder = in.readParcelable(DalneTiaFile1.class.getClassLoader());
        }

        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
            @Override public Params createFromParcel(Parcel source) {return new Params(source);}

            @Override public Params[] newArray(int size) {return new Params[size];}
        };
    }
}
