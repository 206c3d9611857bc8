/*
 * Shows the account's subscribed apps in a draggable grid, with a manual ISBN entry panel and a
 * scan/invite popup. The flow runs onAttach, then onCreate, onCreateView, bindViews, initViews,
 * loadSubscriptions and checkSubscriptions. loadSubscriptions fills appList from the AppInfoCache
 * and ends it with a null slot that stays as the grid's last position. checkSubscriptions runs an
 * AppRefreshTask in the background and reloads from the cache when it reports local data. appList
 * is shared with the adapter, so every change to it must be followed by refreshAdapter. Drops and
 * onDestroyView write the list order back to the cache, and deletes remove cache rows, any cloud
 * history and the cached logo.
 */
package com.elnoren.mobile.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.BookshelfActivity;
import com.elnoren.core.ChildFragment;
import com.elnoren.core.util.StringUtils2;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.AppApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.push.PushHandler;
import com.elnoren.mobile.rss.RssCloudService;
import com.elnoren.mobile.scan.CaptureISBNLoading;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.settings.ThemeColors;
import com.elnoren.mobile.widget.DragGridView;
import com.elnoren.study.account.AccountChangeAdapter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.AppConfig;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.favorite.RssPrefs;
import app.launch.AppLoadTask;
import app.launch.AppRefreshTask;
import app.note.cache.AppInfoCache;
import resource.cache.CacheFileUtil;
import opds.CredentialStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 个人订阅
 */
@NBSInstrumented
@Deprecated
public class SubscriptionFragment extends ChildFragment implements View.OnClickListener,
        SubscriptionAdapter.ItemDeleteListener {

    /**
     * onActivityResult reopens the invitation screen when REQUEST_INVITATION_LOGIN comes back OK;
     * showInvitationCode starts that screen with REQUEST_INVITATION_CONTINUE.
     */
    public final static int REQUEST_INVITATION_LOGIN = 887;
    public final static int REQUEST_INVITATION_CONTINUE = 889;

    /**
     * REQUEST_ADD with result code 1 shows the "already added" dialog; REQUEST_ADD_NEWS is
     * accepted with no action.
     */
    public final static int REQUEST_ADD_NEWS = 992;
    public final static int REQUEST_ADD = 993;

    public String tag = SubscriptionFragment.class.getSimpleName();

    public AppApplication app;
    public Activity activity;

    public DragGridView gridView;
    public TextView titleView;

    //app数据
    public ArrayList<AppInfo> appList;
    //app适配器
    public SubscriptionAdapter adapter;

    public AppMarketItemClickListener itemClickHandler;

    /**
     * Overwritten by every newInstance call, so it holds the most recently created fragment.
     */
    public static SubscriptionFragment instance;

    public int displayMode;
    public TextView topView;
    public TextView bottomView;
    public EditText isbnInput;
    public Button myButton;
    public Button scanButton;
    public Button cancelButton;
    public Button searchButton;
    public View manualInputView;

    public EditModeListener editModeListener;

    public AppLoadTask loadTask;
    /**
     * Set by checkSubscriptions so that only one refresh runs at a time; it goes back to false
     * after the refresh callback reloads.
     */
    public boolean loading;
    public MenuPopupWindow popupMenu;
    public AppInfoCache cacheManager;
    public RssCloudService.LocalBinder cloudCallback;
    /**
     * Subscription version read from RssPrefs in onCreate; onResume compares it with the stored
     * version to decide whether to reload.
     */
    public long lastUpdateStamp = 0;

    /**
     * Loaded on first use in toggleManualInput and reused afterwards.
     */
    public Animation fadeInAnimation = null;
    public Animation fadeOutAnimation = null;
    public SearchBar searchBar;
    public NBSTraceUnit traceUnit;

    /**
     * Starts RssCloudService and registers its class with AppLifecycleManager as a stoppable
     * service.
     */
    public void startRssService() {
        activity.startService(new Intent(activity, RssCloudService.class));
        AppLifecycleManager.getInstance().addStoppableService(RssCloudService.class);
    }

    public static SubscriptionFragment newInstance() {
        instance = new SubscriptionFragment();
        return instance;
    }

    /**
     * The same type key is passed to AppInfoCache.getInstance and to AppRefreshTask, so the
     * refresh and the cache work on the same set.
     */
    public final String getSubscriptionType() {
        return "0";
    }

    /**
     * The uid and fid of the current account are used as keys for cache deletes and order updates.
     */
    public String getUserId() {
        return AccountManager.getInstance().getAccount().getUid();
    }

    public String getFolderId() {
        return AccountManager.getInstance().getAccount().getFid();
    }

    public void openBookShelf() {
        Intent intent = new Intent(getContext(), BookshelfActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if the bookshelf is already in the task, the activities
        // above it are finished and it is brought to the front instead of being stacked again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    public final void openSearch() {
        Intent intent = new Intent(getActivity(), FaxianSearchActivity.class);
        getActivity().startActivity(intent);
    }

    public final void onMyButtonClicked() {
    }

    /**
     * The layout must contain every id looked up here, and activity must already be set because
     * the SearchBar is built from it. The search bar is created in code, so onClick recognises it
     * by comparing against searchBar.getId().
     */
    public void bindViews(LayoutInflater inflater, View contentView) {
        gridView = (DragGridView) contentView.findViewById(R.id.dgvSubscriptions);
        titleView = (TextView) contentView.findViewById(R.id.tvAppTitle);

        myButton = (Button) findViewIn(contentView, R.id.btnMy);
        myButton.setOnClickListener(this);
        scanButton = (Button) findViewIn(contentView, R.id.btnScan);
        scanButton.setOnClickListener(this);

        manualInputView = contentView.findViewById(R.id.manualInputIsbn);
        isbnInput = (EditText) manualInputView.findViewById(R.id.etISBN);
        cancelButton = (Button) manualInputView.findViewById(R.id.btnCancel);
        searchButton = (Button) manualInputView.findViewById(R.id.btnSearch);
        topView = (TextView) manualInputView.findViewById(R.id.tvTop);
        bottomView = (TextView) manualInputView.findViewById(R.id.tvBottom);

        cancelButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        topView.setOnClickListener(this);
        bottomView.setOnClickListener(this);
        // Submits on the search, done or next IME action, or on an Enter key-up. The listener
        // returns true for every action, so the IME's default handling, such as moving focus on
        // next, never runs.
        isbnInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        (event != null && event.getAction() == KeyEvent.ACTION_UP
                                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    submitIsbnInput();
                }
                return true;
            }
        });

        searchBar = new SearchBar(activity);
        searchBar.setSearchText(R.string.elnoren_finding);
        searchBar.setOnClickListener(this);
        gridView.addHeaderView(searchBar);
    }

    /**
     * synchronized together with the loading flag means a second call while a refresh is pending
     * returns at once. When the callback gets true it reloads from the cache through
     * loadSubscriptions.
     */
    public final synchronized void checkSubscriptions() {
        if (loading) {
            return;
        }
        loading = true;
        AppRefreshTask refreshTask = new AppRefreshTask(getActivity());
        refreshTask.setOnAppChangedListener(new AppRefreshTask.OnAppChangedListener() {
            @Override
            public void onAppChanged(Boolean hasLoacal) {
                if (hasLoacal) {
                    loadSubscriptions();
                    loading = false;
                }
            }
        });
        refreshTask.execute(getSubscriptionType());
    }

    /**
     * Reports that back can be handled while in edit mode or while the ISBN panel is showing;
     * onChildBackPressed then closes whichever one is open.
     */
    @Override
    public boolean canHandleBack() {
        if (adapter.isEditMode()) {
            return true;
        }

        if (manualInputView.getVisibility() == View.VISIBLE) {
            return true;
        }

        return super.canHandleBack();
    }

    /**
     * A new AppLoadTask starts only when there is none or the previous one was cancelled or
     * finished, so calls during a running load do nothing. onPreExecute empties the shared list
     * before the results arrive.
     */
    public void loadSubscriptions() {
        if (loadTask == null || loadTask.isCancelled() || loadTask.isFinished()) {
            loadTask = new AppLoadTask(activity);
            loadTask.setListener(new TaskListener() {

                @Override
                public void onPreExecute() {
                    appList.clear();
                }

                @Override
                public void onUpdateProgress(Object result) {

                }

                @Override
                public void onPostExecute(Object result) {
                    // Both branches append a null, so the list always ends with the trailing slot
                    // even when the load fails or the fragment is detached. For example, 3 cached
                    // apps give a list of 4 entries.
                    if (!isDetachedOrFinishing() && result != null) {
                        appList.addAll((List<AppInfo>) result);
                        appList.add(null);
                        refreshAdapter();
                    } else {
                        appList.add(null);
                        refreshAdapter();
                    }
                }
            });
            loadTask.setAppDao(cacheManager);
            loadTask.execute(10, 0);
        }
    }

    public SubscriptionAdapter createAdapter(Context context, ArrayList<AppInfo> apps) {
        return new SubscriptionAdapter(context, apps);
    }

    /**
     * Negative positions and null apps are ignored. The app is removed from the list by equality,
     * then its cache row keyed by aid, uid and fid is deleted. Cloud history is cleared only while
     * the binder is held, the cached logo file is deleted if present, and finally the subclass
     * hook runs.
     */
    @Override
    public void onItemDelete(AppInfo app, int position) {
        if (position >= 0 && app != null) {
            appList.remove(app);
            refreshAdapter();
            cacheManager.deleteByKey(app.getAid(), getUserId(), getFolderId());
            if (cloudCallback != null) {
                cloudCallback.deleteHistory(app.getCataId(), app.getAid(), app.getResourceType());
            }
            //删除图片缓存
            String logoPath = CacheFileUtil.getImagePath(app.getLogoUrl());
            if (!StringUtils3.isEmpty(logoPath)) {
                File image = new File(logoPath);
                if (image.exists()) {
                    image.delete();
                }
            }
            //回调工作
            afterSubscriptionRemoved();
        }
    }

    /**
     * After notifying the adapter, the last adapter position is locked against dragging so the
     * trailing slot stays at the end. With 4 entries, position 3 is locked; with 0 entries the
     * array holds -1.
     */
    public final void refreshAdapter() {
        adapter.notifyDataSetChanged();
        gridView.requestLayout();
        //最后的加号按钮在编辑模式下依然曾经用
        gridView.setUndragablePositions(new int[]{adapter.getCount() - 1});
    }


    public void afterSubscriptionRemoved() {
        //do nothing
    }

    /**
     * The first drag outside edit mode switches edit mode on and vibrates. A drop reorders the
     * adapter, redraws the grid and writes the new order to the cache.
     */
    public DragGridView.OnDragListener dragListener = new DragGridView.OnDragListener() {

        @Override
        public void onDragStart(int startPosition) {
            if (!adapter.isEditMode()) {
                setEditMode(true);
                ActivityUtils.vibrate(activity);
            }
        }

        @Override
        public void onDrop(int startPostion, int stopPosition) {
            adapter.moveItem(startPostion, stopPosition);
            refreshAdapter();
            uploadSubscriptionIds();
        }

        @Override
        public void onDragging(int moveX, int moveY) {

        }
    };

    /**
     * Registered in onActivityCreated and removed in onDestroyView. A successful login refreshes
     * the title, re-registers push with the saved token and refreshes subscriptions; a cancel only
     * refreshes.
     */
    public LoginCallback loginCallback = new AccountChangeAdapter() {

        @Override
        public void onSuccess() {
            updateTitle();
            PushHandler.getInstance().registerWithSavedToken(activity);
            checkSubscriptions();
        }

        @Override
        public void onCancel() {
            checkSubscriptions();
        }

    };

    /**
     * A new Timer thread runs the task after 300 ms, so showSoftInput is called from that
     * background thread rather than the UI thread.
     */
    public final void showKeyboardDelayed() {
        Timer delayTimer = new Timer();
        delayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(isbnInput, 0);
            }
        }, 300);
    }

    /**
     * The popup is created once and reused, but its listener is replaced on each call. Scan goes
     * to the continueScan hook, and the invitation code screen opens only for non-guest accounts.
     */
    public final void showPopup(View view) {
        if (popupMenu == null) {
            popupMenu = new MenuPopupWindow(getActivity());
        }
        popupMenu.setListener(new OptionsMenuListener() {
            @Override
            public void onScan() {
                continueScan();
            }

            @Override
            public void onInviteCode() {
                if (!AccountManager.getInstance().isGuest()) {
                    showInvitationCode();
                }
            }
        });
        popupMenu.showGroupMenu(view);
    }

    /**
     * Dropping the binder means later deletes skip clearing the cloud history.
     */
    public final void releaseCloudService() {
        if (cloudCallback != null) {
            cloudCallback = null;
        }
    }

    public void continueScan() {
        //Do nothing
    }

    /**
     * Empty input shows a toast and leaves the panel open. Otherwise the panel and keyboard are
     * hidden and the ISBN is passed to CaptureISBNLoading under the "CaptureIsbn" extra.
     */
    public final void submitIsbnInput() {
        String isbn = isbnInput.getText().toString();
        if (StringUtils2.isEmpty(isbn)) {
            CxToast.makeText(activity, R.string.scan_please_input_isbn).show();
            return;
        }
        toggleManualInput(false);
        Intent intent = new Intent(activity, CaptureISBNLoading.class);
        intent.putExtra("CaptureIsbn", isbn);
        startActivity(intent);
    }

    /**
     * The listener is told before the adapter changes mode, then the grid is redrawn so the items
     * reflect the new mode.
     */
    public void setEditMode(boolean mode) {
        if (editModeListener != null) {
            editModeListener.onEditModeChanged(mode);
        }
        adapter.setEditMode(mode);
        refreshAdapter();
    }


    /**
     * Showing makes the panel visible and fades it in. Hiding sets it GONE, starts the fade-out,
     * and closes the soft keyboard when the input method is active.
     */
    public final void toggleManualInput(boolean show) {
        if (show) {
            if (fadeInAnimation == null) {
                fadeInAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);

            }
            manualInputView.setVisibility(View.VISIBLE);
            manualInputView.startAnimation(fadeInAnimation);
        } else {
            if (fadeOutAnimation == null) {
                fadeOutAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
            }
            manualInputView.setVisibility(View.GONE);
            manualInputView.startAnimation(fadeOutAnimation);

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(isbnInput.getWindowToken(), 0);
            }
        }
    }

    public void setEditModeListener(EditModeListener listener) {
        this.editModeListener = listener;
    }

    /**
     * Uses the account's school name when it is non-empty and falls back to the app name string
     * otherwise.
     */
    public void updateTitle() {
        if (!StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getSchoolname())) {
            titleView.setText(AccountManager.getInstance().getAccount().getSchoolname());
        } else {
            titleView.setText(R.string.this_app_name);
        }
    }

    public interface EditModeListener {
        void onEditModeChanged(boolean editMode);
    }

    /**
     * onCreate and the other views use this activity, and onAttach runs before onCreate.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Wrapped in instrumentation enter/exit calls. The branches are checked in order, and the
     * search bar is matched by its runtime id rather than a layout id.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.btnCancel) {
            toggleManualInput(false);
        } else if (id == R.id.btnSearch) {
            submitIsbnInput();
        } else if (id == R.id.tvTop || id == R.id.tvBottom) {
            toggleManualInput(false);
        } else if (id == R.id.btnScan) {
            showPopup(v);
        } else if (id == searchBar.getId()) {
            openSearch();
        } else if (id == R.id.btnMy) {
            onMyButtonClicked();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Stores the saved style in the static ThemeColors.currentStyle and copies it into
     * displayMode, so onResume can tell when the theme has changed. It also records the
     * subscription version and gets the cache for this subscription type.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        app = (AppApplication) getActivity().getApplication();
        ThemeColors.currentStyle = RssPrefs.getMyStyle(activity);
        displayMode = ThemeColors.currentStyle;
        lastUpdateStamp = RssPrefs.getSubscriptionVersion(activity);
        cacheManager = AppInfoCache.getInstance(activity.getApplicationContext(), getSubscriptionType());
    }

    /**
     * If a view already exists, it is detached from its old parent and returned, because a view
     * with a parent cannot be added to another container. Otherwise the layout is inflated and
     * bound, the list is filled from the cache, and a background refresh starts.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.main.ui.SubscriptionFragment", container);
        View rootView = getView();
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.main.ui.SubscriptionFragment");
            return rootView;
        }
        View contentView = inflater.inflate(R.layout.subsription, container, false);
        bindViews(inflater, contentView);
        initViews();
        loadSubscriptions();
        //后台刷新订阅
        checkSubscriptions();
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.main.ui.SubscriptionFragment");
        return contentView;
    }

    /**
     * Must run after bindViews, because it needs gridView. The adapter and the fragment share the
     * same appList instance, and the click handler gets the same adapter.
     */
    public final void initViews() {
        updateTitle();
        appList = new ArrayList<>();
        adapter = createAdapter(activity, appList);
        adapter.setOnItemDeleteListener(this);
        itemClickHandler = new AppMarketItemClickListener(activity);
        itemClickHandler.setOnStartFragmentListener(onStartFragmentInChildListener);
        itemClickHandler.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickHandler);
        gridView.setOnDragListener(dragListener);
        gridView.setAdapter(adapter);
    }

    /**
     * Registers the login listener, starts the cloud service, and hands the activity's launch
     * intent to the handleLaunchIntent hook.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AccountManager.getInstance().addAccountListener(this, loginCallback);
        //开启云服务
        startRssService();
        //启动相关跳转
        handleLaunchIntent(getActivity().getIntent());
    }

    public void handleLaunchIntent(Intent intent) {
        //默认实现不处理
    }

    /**
     * Cancels an unfinished load so its callback cannot touch the views being destroyed. It then
     * writes the current order to the cache, drops the cloud binder, and calls
     * CredentialStore.saveCredentials with empty values.
     */
    @Override
    public void onDestroyView() {
        AccountManager.getInstance().removeAccountListener(loginCallback);
        if (loadTask != null) {
            if (!loadTask.isFinished()) {
                loadTask.cancel(true);
            }
            loadTask = null;
        }
        uploadSubscriptionIds();
        releaseCloudService();
        CredentialStore.saveCredentials(activity, "", "");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs on both hide and show: an empty adapter triggers a cache load and a background refresh.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (adapter.getCount() == 0) {
            loadSubscriptions();
            checkSubscriptions();
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    /**
     * Updates the global AppConfig.fid from the account and reloads when the stored version
     * differs, for example 5 stored against 6 in prefs reloads and stores 6. It also redraws when
     * the theme style has changed since the last check.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.main.ui.SubscriptionFragment");
        super.onResume();

        long currentStamp = RssPrefs.getSubscriptionVersion(activity);
        AppConfig.fid = AccountManager.getInstance().getAccount().getFid();

        if (currentStamp != lastUpdateStamp) {
            loadSubscriptions();
            lastUpdateStamp = currentStamp;
        }

        if (displayMode != ThemeColors.currentStyle) {
            displayMode = ThemeColors.currentStyle;
            refreshAdapter();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.main.ui.SubscriptionFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.main.ui.SubscriptionFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.main.ui.SubscriptionFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The result code 1 check for REQUEST_ADD is a plain number, not RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ADD_NEWS:
                break;
            case REQUEST_ADD:
                if (resultCode == 1) {
                    showAlreadyAddedDialog();
                }
                break;
            case REQUEST_INVITATION_LOGIN:
                if (resultCode == getActivity().RESULT_OK) {
                    showInvitationCode();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The positive button opens the bookshelf, and the negative button goes to the continueScan
     * hook.
     */
    public final void showAlreadyAddedDialog() {
        new CustomerDialog(getActivity())
                .addMessage(com.gartetor.R.string.already_add_to_bookshelf)
                .setPositiveButton(com.gartetor.R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        openBookShelf();
                    }
                })
                .setNegativeButton(com.gartetor.R.string.continue_to_scan, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        continueScan();
                    }
                }).show();
    }

    public boolean isEditableHook() {
        return false;
    }

    /**
     * Started through the host activity with REQUEST_INVITATION_CONTINUE and a "fromWhere" extra
     * of "home_update".
     */
    public final void showInvitationCode() {
        Intent intent = new Intent(getActivity(), InvitationCodeActivity.class);
        intent.putExtra("fromWhere", "home_update");
        getActivity().startActivityForResult(intent, REQUEST_INVITATION_CONTINUE);
    }

    /**
     * Collects app ids in the current list order, skipping the trailing null slot. The list is
     * passed to the cache's updateOrders with the account fid and uid, so the cache keeps the grid
     * order.
     */
    public final void uploadSubscriptionIds() {
        if (appList == null) {
            return;
        }
        List<String> aidList = new ArrayList<>();
        for (AppInfo app : appList) {
            if (app != null) {
                aidList.add(app.getAppId());
            }
        }
        if (cacheManager != null) {
            cacheManager.updateOrders(aidList, AccountManager.getInstance().getAccount().getFid(),
                    AccountManager.getInstance().getAccount().getUid());
        }
    }

    /**
     * Closes the ISBN panel first if it is open; only when it is closed does back leave edit mode.
     */
    @Override
    public void onChildBackPressed() {
        if (manualInputView.getVisibility() == View.VISIBLE) {
            toggleManualInput(false);
        } else {
            if (adapter.isEditMode()) {
                setEditMode(false);
            }
        }
    }

}
