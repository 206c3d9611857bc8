/*
 * Screen that lists invite codes, which are removed by swiping a row and tapping its menu button.
 * onCreate creates the view model, builds the views and a restore-mode adapter, starts observing
 * the code list and then asks the view model to load it. A swipe-menu tap sends the chosen code to
 * the view model, and the answer goes through InviteCodeResultHandler. Its callbacks open
 * follow-up screens or, when the server reports a join, drop the row locally. hasChanged records
 * such a removal, and leaving with back then asks InviteCodeManager to sync the codes.
 */
package com.elnoren.mobile.study.home.invitecode.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ValidateCodeParams;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeManager;
import com.elnoren.mobile.study.home.invitecode.InviteCodeResult;
import com.elnoren.mobile.study.home.invitecode.InviteCodeResultData;
import com.elnoren.mobile.study.home.invitecode.InviteCodeResultHandler;
import com.elnoren.mobile.study.home.invitecode.viewmodel.InviteCodeRestoreViewModel;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.error.ErrorMessages;
import app.net2.Resource2;

import java.util.List;

import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

/**
 * 邀请码恢复列表入口
 */
@NBSInstrumented
public class InviteCodeRestoreActivity extends BaseActivity implements OnItemMenuClickListener,
        CToolbar.OnActionClickListener{
    /**
     * Created in init, which must run before observeInviteCodes, initData and requestDelete use
     * it.
     */
    public InviteCodeRestoreViewModel viewModel;
    public InviteCodeAdapter adapter;

    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public View emptyView;
    public View loadingView;
    /**
     * Set only by onJoined, and read on back press to decide whether to sync.
     */
    public boolean hasChanged;

    /**
     * On each list emission it hides the loading view and refreshes the empty state, including for
     * a null list, which the adapter treats as empty. It touches adapter and loadingView, so
     * initView must run before it is registered.
     */
    public Observer<List<InviteCode>> inviteCodesObserver = new Observer<List<InviteCode>>() {
        @Override
        public void onChanged(@Nullable List<InviteCode> inviteCodes) {
            hideLoadingView();
            adapter.setInviteCodes(inviteCodes);

            updateEmptyView();
        }
    };
    public NBSTraceUnit _nbs_trace;

    public static void start(Context context) {
        Intent intent = new Intent(context, InviteCodeRestoreActivity.class);
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity, so
        // callers can pass an application context.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
        // A fast repeat tap returns before closeMenu, so this call leaves the menu as it is.
        if (CommonUtils.isFastClick()) return;

        InviteCode code = adapter.getItem(adapterPosition);
        if (code != null) {
            requestDelete(code);
        }

        // The menu is closed whether or not a code was found at that position.
        menuBridge.closeMenu();
    }

    public final void handleInviteResult(InviteCodeResult inviteCodeResult, String invitationCode) {
        // A new handler is made for each result, and the callbacks below reuse that same instance
        // for follow-up screens.
        InviteCodeResultHandler handler = new InviteCodeResultHandler();

        handler.handleResult(inviteCodeResult, new InviteCodeResultHandler.InviteCodeResultCallback() {
            // onFinished is left empty, so the screen stays open after every result.
            @Override
            public void onFinished() {
            }

            @Override
            public void onRequireRestore(InviteCodeResultData data) {
                InviteCodeManager.getInstance().startCompleteValueActivity(InviteCodeRestoreActivity.this, data);
            }

            @Override
            public void onOpenWebPage(InviteCodeResultData data) {
                handler.openWebViewer(InviteCodeRestoreActivity.this, data);
            }

            @Override
            public void onJoined(InviteCodeResultData data) {
                // The row is removed by the code string captured when the request was sent. The
                // whole list is then redrawn because removeByCode does not notify.
                hasChanged = true;
                adapter.removeByCode(invitationCode);
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }

            @Override
            public void onRequireValidate(ValidateCodeParams params) {
                handler.openPersonInfo(InviteCodeRestoreActivity.this, params);
            }

            @Override
            public void onRequireLogin(InviteCodeResultData data) {
                // Login uses the same code that was sent, so the login flow can validate it for
                // the returned account.
                handler.loginWithInviteCode(InviteCodeRestoreActivity.this, data, invitationCode);
            }
        });
    }

    public final void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public final void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    public final void initToolbarListener() {
        toolbar.setOnActionClickListener(this);
    }

    public final void requestDelete(final InviteCode inviteCode) {
        // Each call observes a new LiveData from the view model, tied to this activity's
        // lifecycle.
        viewModel.restoreInviteCode(inviteCode)
                .observe(this, new Observer<Resource2<InviteCodeResult>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<InviteCodeResult> response) {
                        // Loading shows the overlay, and both error and success hide it before
                        // acting, so it does not stay up after the request ends.
                        if (response.isLoading()) {
                            showLoadingView();
                        } else if (response.isError()) {
                            hideLoadingView();
                            CxToast.makeText(
                                    InviteCodeRestoreActivity.this,
                                    ErrorMessages.getMessage(response.throwable)
                            ).show();
                        } else if (response.isSuccess()) {
                            hideLoadingView();
                            // The swiped item's code is passed on so the callbacks can still refer
                            // to it after the adapter changes.
                            handleInviteResult(response.data, inviteCode.getDwcode());
                        }
                    }
                });
    }

    public final void observeInviteCodes() {
        viewModel.getInviteCodeList()
                .observe(this, inviteCodesObserver);
    }

    public final void updateEmptyView() {
        // The empty view follows the adapter's own list, so this must be called after any change
        // to it.
        emptyView.setVisibility(adapter.getInviteCodes().isEmpty() ? View.VISIBLE : View.GONE);
    }

    public final void init() {
        viewModel = new ViewModelProvider(this).get(InviteCodeRestoreViewModel.class);
    }

    public final void initData() {
        // The loading view is shown before the load and hidden by the list observer.
        showLoadingView();
        viewModel.loadInviteCodes();
    }

    public final void initView() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.string_home_invite_record_delete);

        emptyView = findViewById(R.id.view_empty);
        loadingView = findViewById(R.id.loading_transparent);
        // Starts hidden; initData shows it.
        loadingView.setVisibility(View.GONE);

        recyclerView = (SwipeRecyclerView) findViewById(R.id.rv_invite_code_restore);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The swipe menu creator decides for each item whether a delete button exists.
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(this);

        // true selects restore mode, so rows are plain and the adapter's own delete icon stays
        // hidden; deletion comes only from the swipe menu.
        adapter = new InviteCodeAdapter(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActionClick(CToolbar toolbar, View action) {
        // Only the left toolbar action is handled, and it goes through onBackPressed so the sync
        // check also runs.
        if (toolbar.getLeftAction() == action) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (hasChanged) {
            // The sync is started before the base back handling runs.
            InviteCodeManager.getInstance().syncInviteCodes(this);
        }
        
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_code_restore);

        // Order matters: the view model comes first, then the views and adapter, then the observer
        // that uses them, and only then the load that makes it emit.
        init();
        initView();
        observeInviteCodes();
        initToolbarListener();

        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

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

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Adds a right-side delete button only to items whose delete flag is 1, and adds nothing while
     * the adapter does not yet exist.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        public Paint paint = new Paint();

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            if (adapter == null) return;

            //只有需要删除的才设置删除按钮
            if (adapter.getItem(viewType).getCanDel() == 1) {
                // The button has an empty title and the common_delete color as its background.
                rightMenu.addMenuItem(createMenuItem("", getResources().getColor(R.color.common_delete)));
            }
        }

        public final SwipeMenuItem createMenuItem(String title, int backgroundColor) {
            // The paint is sized to 14sp only to measure the title text; the menu item itself gets
            // setTextSize(14).
            paint.setTextSize(DimensionUtils.spToPx(InviteCodeRestoreActivity.this, 14));

            float btnWidth = DimensionUtils.dpToPx(InviteCodeRestoreActivity.this, 24);
            int width = (int) paint.measureText(title);
            int height = LinearLayout.LayoutParams.MATCH_PARENT;

            // 这里的单位是像素
            width = (int) (width + btnWidth);

            // The width is the measured text plus 24dp, in pixels. With the empty title the text
            // measures 0, so the button is 24dp wide at full row height.
            return new SwipeMenuItem(InviteCodeRestoreActivity.this)
                    .setBackgroundColor(backgroundColor)
                    .setText(title)
                    .setTextColor(Color.WHITE)
                    .setTextSize(14)
                    .setWidth(width)
                    .setHeight(height);
        }
    };
}
