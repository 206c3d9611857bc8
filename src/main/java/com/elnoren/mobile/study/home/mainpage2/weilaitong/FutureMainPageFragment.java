/*
 * Shows a home page whose scrolling list holds resource records, with an optional function header
 * built from an invite code and a footer view of activity tabs. Two fragment-scoped view models
 * feed the records and tabs through LiveData observed on the view lifecycle. Taps, long presses,
 * swipe-menu actions and header callbacks either start activities or call view model operations,
 * and successful results schedule a record reload 200 ms later on the main thread. EventBus is
 * registered from onViewCreated to onDestroyView, and RefreshState2 events trigger the same
 * delayed reload. A float button shows once the scroll offset passes the view model's page height
 * and scrolls the list back to the top.
 */
package com.elnoren.mobile.study.home.mainpage2.weilaitong;

import records.RecordResourceLogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import home.function.HomeFunction;
import home.function.HomeFunctions;

import app.util4.CommonUtils2;

import event2.RefreshState2;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageBaseFragment;
import com.elnoren.mobile.study.home.mainpage.ui.ResourceOpenHelper;
import com.elnoren.mobile.study.home.mainpage.view.HomePageFloatButton;
import com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveView;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveTab;
import com.elnoren.mobile.study.home.mainpage2.active.viewmodel.MainPageActiveViewModel;
import com.elnoren.mobile.study.home.mainpage2.adapter.MainPageRecordAdapter;
import com.elnoren.mobile.study.home.mainpage2.event.MainToTopClickEvent;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.EmptyObserver;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.MainPageRecordViewModel;
import com.elnoren.mobile.study.home.mainpage2.widget.LinearLayoutManagerCompat;
import com.elnoren.mobile.study.home.mainpage2.widget.nested.NestedParentRecyclerView;
import com.elnoren.mobile.study.home.record.CommonUseRecordActivity;
import com.elnoren.mobile.study.home.record.MainRecordManagerActivity;
import com.elnoren.mobile.study.record.ui.RecentRecordActivity;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

@NBSInstrumented
public class FutureMainPageFragment extends MainPageBaseFragment implements OnItemClickListener, OnItemMenuClickListener {

    /**
     * Bundle key shared by newInstance, which stores Params under it, and loadInviteCode, which
     * reads it back; both must use the same key.
     */
    private static final String KEY_ARGS = "params";

    public NBSTraceUnit traceUnit;
    private MainPageRecordViewModel recordViewModel;
    private MainPageActiveViewModel activeViewModel;
    private NestedParentRecyclerView recordRecyclerView;
    private MainPageRecordAdapter recordAdapter;
    private LinearLayoutManagerCompat layoutManager;
    private HomePageFloatButton floatButton;
    /**
     * Mirrors the float button's visibility (0 hidden, 1 visible) so that setVisibility is called
     * only on a change, not on every scroll event; it starts at 0.
     */
    private int floatButtonState;
    /**
     * Bound to the main looper, so the delayed refresh, delete and top-toggle runnables all run on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private MainPageActiveView activeView;
    private FutureTongHeader tongHeader;

    /**
     * Parcelable argument that carries the invite code into the fragment; writeToParcel and the
     * Parcel constructor must write and read the same fields in the same order.
     */
    public static class Params implements Parcelable {

        public String inviteCode;

        private Params() {
        }

        public static Params create(String code) {
            Params params = new Params();
            params.inviteCode = code;
            return params;
        }


        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.inviteCode);
        }

        /**
         * Rebuilds Params from a parcel by reading the single string that writeToParcel wrote;
         * CREATOR calls it.
         */
        public Params(Parcel in) {
            this.inviteCode = in.readString();
        }

        /**
         * Needed by Bundle.getParcelable to recreate Params after the arguments are parcelled, for
         * example when the fragment is restored.
         */
        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Scoped to the fragment rather than its view, so record and tab state outlive view
        // recreation while their observers are tied to the view lifecycle.
        recordViewModel = new ViewModelProvider(this).get(MainPageRecordViewModel.class);
        activeViewModel = new ViewModelProvider(this).get(MainPageActiveViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.study.home.mainpage2.weilaitong.FutureMainPageFragment", container);
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_main_page_record_future, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.study.home.mainpage2.weilaitong.FutureMainPageFragment");
        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters below: initRecyclerView must build the adapter and header before
        // observeViewModels, whose observer may deliver data at once into recordAdapter, and
        // before loadInviteCode, which fills tongHeader.
        recordRecyclerView = view.findViewById(R.id.rv_main_record);
        recordRecyclerView.addOnScrollListener(recordScrollListener);
        floatButton = view.findViewById(R.id.iv_to_top);
        floatButton.setOnClickListener(toTopClickListener);
        // Paired with the unregister in onDestroyView, so each created view registers exactly
        // once.
        EventBus.getDefault().register(this);
        initRecyclerView();
        observeViewModels();
        loadInviteCode();
        logHomeExposure();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private final View.OnClickListener toTopClickListener = v -> {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Jumps straight to the first item without animation, then posts an event tagged with the
        // Future source so subscribers know which page asked to go to the top.
        recordRecyclerView.scrollToPosition(0);
        EventBus.getDefault().post(new MainToTopClickEvent(MainToTopClickEvent.From.Future));
        NBSActionInstrumentation.onClickEventExit();
    };

    private void initRecyclerView() {
        // The header is added hidden and stays GONE unless loadInviteCode finds Params in the
        // arguments.
        tongHeader = new FutureTongHeader(getContext());
        tongHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tongHeader.setOnFuncClickListener(tongHeaderListener);
        recordRecyclerView.addHeaderView(tongHeader);
        tongHeader.setVisibility(View.GONE);
        activeView = new MainPageActiveView(getContext());
        activeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Uses the child fragment manager so the fragments shown inside the footer belong to this
        // fragment's lifecycle.
        activeView.setFragmentManager(getChildFragmentManager());
        activeView.setActiveViewCallback(activeViewCallback);
        recordRecyclerView.addFooterView(activeView);
        layoutManager = new LinearLayoutManagerCompat(getActivity(), RecyclerView.VERTICAL, false);
        recordRecyclerView.setLayoutManager(layoutManager);
        recordRecyclerView.disableItemAnimations();
        recordRecyclerView.setAutoLoadMore(true);
        recordRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        // This class serves both click interfaces: plain row taps arrive at onItemClick(View,
        // int), and swipe-menu taps arrive at onItemClick(SwipeMenuBridge, int).
        recordRecyclerView.setOnItemClickListener(this);
        recordRecyclerView.setOnItemMenuClickListener(this);
        recordRecyclerView.setOnItemLongClickListener(recordItemLongClickListener);
        recordAdapter = new MainPageRecordAdapter();
        recordAdapter.setMainRecordCallback(recordAdapterListener);
        recordRecyclerView.setAdapter(recordAdapter);
    }

    private final Observer<List<ResourceLog>> recordListObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> list) {
            // The list is handed to the adapter as delivered, null included.
            recordAdapter.setRecordLogs(list);
        }
    };

    private void observeViewModels() {
        // Observing with the view lifecycle owner removes these observers when the view is
        // destroyed, so a recreated view does not collect duplicate observers.
        recordViewModel.getRecordListLiveData().observe(getViewLifecycleOwner(), recordListObserver);
        activeViewModel.getTabsLiveData().observe(getViewLifecycleOwner(), activeTabsObserver);
    }

    private void refreshActiveViewContent() {
        // Guards against calls made before initRecyclerView has created the footer view.
        if (activeView != null) {
            activeView.refreshCurrentFragment();
        }
    }

    private final MainPageActiveView.ErrorRetryListener activeViewCallback = new MainPageActiveView.ErrorRetryListener() {
        @Override
        public void onRetry() {
            // A retry from the footer's error state reloads the tabs through the same
            // guest-checked path as the first load.
            logHomeExposure();
        }

    };

    private final MainPageRecordAdapter.OnMainRecordCallback recordAdapterListener = new MainPageRecordAdapter.OnMainRecordCallback() {
        @Override
        public void onHeaderClick() {
            // Refreshes the current tab page if the hot tab has already loaded; otherwise it
            // reloads the tabs only when the tab state is idle, so a click during a running load
            // sends no second request.
            if (activeViewModel.isHotTabLoaded()) {
                refreshActiveViewContent();
            } else if (activeViewModel.isTabStateIdle()) {
                logHomeExposure();
            }
        }

        @Override
        public void onRecordItemClick(ResourceLog record) {
            // Only "more" button entries react here: the entry with the common-use key opens the
            // common-use list, and any other more button opens recent records with argument 0.
            if (RecordResourceLogs.isMoreButtonId(record.getCataid())) {
                if ("key_record_button_more_common".equals(record.getKey())) {
                    CommonUseRecordActivity.start(getActivity());
                } else {
                    RecentRecordActivity.start(getActivity(), 0);
                }
            }
        }

        @Override
        public void onRecordsMore() {
            Intent intent = new Intent(getActivity(), CreateNewGroupActivity.class);
            intent.putExtra("folderid", "0");
            startActivity(intent);
        }

        @Override
        public void onRecordsShowAll() {
            CommonUseRecordActivity.start(getActivity());
        }

        @Override
        public void onCategoryClick() {
            RecentRecordActivity.start(getActivity(), 0);
        }

        @Override
        public void onRecordAdd(ResourceLog record) {
            // Adding a record goes through the same path as setting it on top.
            onRecordTop(record);
        }
    };

    private final OnItemLongClickListener recordItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View itemView, int adapterPosition) {
            ResourceLog record = recordAdapter.getRecordLog(adapterPosition);
            // A null record, as at header or footer positions, and records with topSign 0 ignore
            // the long press; only topped records open the manager screen.
            if (record != null && record.getTopSign() > 0) {
                MainRecordManagerActivity.start(getActivity());
            }
        }
    };

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.study.home.mainpage2.weilaitong.FutureMainPageFragment");
        super.onResume();
        // Records are reloaded, after the 200 ms delay, every time the fragment resumes.
        refreshRecordsDelayed();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.study.home.mainpage2.weilaitong.FutureMainPageFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.study.home.mainpage2.weilaitong.FutureMainPageFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.study.home.mainpage2.weilaitong.FutureMainPageFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    private final RecyclerView.OnScrollListener recordScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Every scroll event re-checks the threshold; updateFloatButton itself filters out
            // redundant visibility changes.
            updateFloatButton();
        }
    };

    private void updateFloatButton() {
        // Example: with state 0, the first scroll past the page height sets state 1 and shows the
        // button; further scrolls beyond it change nothing; scrolling back above it sets 0 and
        // hides the button.
        if (layoutManager.isOffsetReached(recordViewModel.getPageHeight())) {
            if (floatButtonState == 0) {
                floatButtonState = 1;
                floatButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (floatButtonState == 1) {
                floatButtonState = 0;
                floatButton.setVisibility(View.GONE);
            }
        }
    }

    private void loadInviteCode() {
        // With no arguments, or no Params under KEY_ARGS, the header keeps the GONE state set in
        // initRecyclerView.
        if (getArguments() == null) {
            return;
        }
        Params params = getArguments().getParcelable(KEY_ARGS);
        if (params != null) {
            List<HomeFunction> list = HomeFunctions.getFunctionsByInviteCode(params.inviteCode);
            tongHeader.setData(list);
            tongHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null params is stored as null, which loadInviteCode treats as having no invite code.
     */
    public static FutureMainPageFragment newInstance(Params params) {
        FutureMainPageFragment fragment = new FutureMainPageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_ARGS, params);
        fragment.setArguments(bundle);
        return fragment;
    }

    private final FutureTongHeader.FuncClickListener tongHeaderListener = new FutureTongHeader.FuncClickListener() {
        @Override
        public void onFuncClick(HomeFunction function) {
            HomeFunctions.openFunction(getActivity(), function);
        }
    };
    private final Observer<List<MainActiveTab>> activeTabsObserver = new Observer<List<MainActiveTab>>() {
        @Override
        public void onChanged(@Nullable List<MainActiveTab> mainActiveTabs) {
            // The tab list, null included, is passed on only once the footer view exists.
            if (activeView != null) {
                activeView.setData(mainActiveTabs);
            }
        }
    };

    private void logHomeExposure() {
        // Guests skip the tab request entirely, so for them the footer gets no data from this
        // path.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        activeViewModel.loadTabs("100000013");
    }

    private void onRecordTop(ResourceLog record) {
        // Reports the "home_top" event, then starts two requests: the record-state result drives
        // the toast and reload, while the removal result is only observed through EmptyObserver.
        MobclickAgent.onEvent(AppLifecycleManager.getInstance().getApplication(), "home_top");
        // Observed with the fragment as lifecycle owner, not the view owner, so these one-off
        // results stay tied to the fragment's lifecycle.
        recordViewModel.getRecordState(record).observe(this, this::onSettingResult);
        recordViewModel.removeRecord(record).observe(this, new EmptyObserver<>());
    }


    private void onSettingResult(Integer result) {
        // A null result or one of zero or less gives no toast and no reload.
        if (result != null && result > 0) {
            CxToast.makeText(getContext(), R.string.string_home_setting_success).show();
            refreshRecordsDelayed();
        }
    }

    /**
     * 删除记录
     */
    private void deleteRecord(ResourceLog record) {
        // topSign is read up front and decides whether the record text is also fetched; only
        // topped records (topSign > 0) make that second request.
        int topSign = record.getTopSign();
        recordViewModel.checkRecordFlag(record).observe(this, this::onTopRecordResult);
        if (topSign > 0) {
            recordViewModel.fetchRecordText(record).observe(this, new EmptyObserver<>());
        }
    }

    /**
     * 处理删除结果，为 true 时刷新记录。
     */
    private void onTopRecordResult(Boolean result) {
        // Only Boolean.TRUE triggers a reload; null and FALSE results are ignored.
        if (result == Boolean.TRUE) {
            refreshRecordsDelayed();
        }
    }

    /**
     * 延迟刷新记录
     */
    private void refreshRecordsDelayed() {
        // Guests never reload; each call queues its own delayed reload, so several calls in quick
        // succession give several reloads.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        handler.postDelayed(this::refreshRecords, 200);
    }

    private void refreshRecords() {
        // The posted runnable is not cancelled when the fragment goes away, so this check stops a
        // reload on a fragment that is no longer added.
        if (!isAdded()) {
            return;
        }
        recordViewModel.loadLocalRecordsTop();
    }

    private void showClearRecordDialog(SwipeMenuBridge menuBridge, ResourceLog record) {
        CustomDialog customDialog = new CustomDialog(getContext());
        customDialog.addMessageById(R.string.string_home_clear_record);
        customDialog.setOkButtonById(R.string.string_home_clear,
                (dialog, which) -> onClearConfirmed(menuBridge, record, dialog, which));
        customDialog.setCancelButtonById(R.string.validate_listview_Cancel,
                (dialog, which) -> onClearCancelled(menuBridge, dialog, which));
        // Not cancelable, so the dialog can only be left through one of its two buttons, and both
        // close the swipe menu.
        customDialog.setCancelable(false);
        customDialog.show();
    }

    private void onClearConfirmed(SwipeMenuBridge menuBridge, ResourceLog record,
                                  DialogInterface dialog, int which) {
        // The swipe menu is closed first, and the delete runs 200 ms later.
        menuBridge.closeMenu();
        handler.postDelayed(() -> deleteRecordDelayed(record), 200);
    }

    /**
     * Static because it touches only the menu bridge and no fragment state.
     */
    private static void onClearCancelled(SwipeMenuBridge menuBridge,
                                         DialogInterface dialog, int which) {
        menuBridge.closeMenu();
    }

    private void deleteRecordDelayed(ResourceLog record) {
        deleteRecord(record);
    }

    private void toggleRecordTop(ResourceLog record) {
        setRecordTop(record);
    }

    private void setRecordTop(ResourceLog record) {
        // Swaps the two top states, 1 to 2 and 2 to 1; any other value maps to 0, and then no
        // update is requested. Example: a record with topSign 1 is updated to 2.
        int topSign = record.getTopSign() == 1 ? 2 : record.getTopSign() == 2 ? 1 : 0;
        if (topSign > 0) {
            // The local update's result decides the reload; the matching request is only observed
            // through EmptyObserver and its result is not used.
            recordViewModel.updateTopSign(record, topSign)
                    .observe(this, this::onStickResult);
            recordViewModel.requestTopSignUpdate(record, topSign)
                    .observe(this, new EmptyObserver<>());
        }
    }

    private void onStickResult(Boolean success) {
        if (success == Boolean.TRUE) {
            refreshRecordsDelayed();
        }
    }

    @Override
    public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
        ResourceLog record = recordAdapter.getRecordLog(adapterPosition);
        // Positions without a record, such as the header or footer, are ignored.
        if (record == null) {
            return;
        }
        // For records with topSign 0 every menu item opens the clear dialog, since the creator
        // gives them at most a delete item.
        boolean isPlainCategory = record.getTopSign() == 0;
        if (isPlainCategory) {
            showClearRecordDialog(menuBridge, record);
        } else {
            // For topped records the position follows the order the creator adds items: 0 is the
            // top toggle, 1 the sort item that opens the manager screen, and 2 or more the delete
            // item.
            int actionType = menuBridge.getPosition();
            if (actionType == 0) {
                menuBridge.closeMenu();
                // The menu closes first and the toggle runs 200 ms later on the main thread.
                handler.postDelayed(() -> toggleRecordTop(record), 200);
            } else if (actionType == 1) {
                menuBridge.closeMenu();
                MainRecordManagerActivity.start(getActivity());
            } else {
                showClearRecordDialog(menuBridge, record);
            }
        }
    }

    private final SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // One Paint is reused to measure each item's label before the item width is set.
        Paint paint = new Paint();

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // viewType is passed both to isCategoryPosition and to getRecordLog; records whose
            // getSpeTop is 1 get no menu at all.
            if (recordAdapter.isCategoryPosition(viewType)) {
                ResourceLog resourceLog = recordAdapter.getRecordLog(viewType);
                if (resourceLog.getSpeTop() == 1) {
                    return;
                }
                // Records with topSign 1 or 2 get the top-toggle item followed by the sort item;
                // any other topSign gets neither.
                if (resourceLog.getTopSign() == 1) {
                    rightMenu.addMenuItem(createTopSignItem(resourceLog.getTopSign()));
                    rightMenu.addMenuItem(createSortItem());
                } else if (resourceLog.getTopSign() == 2) {
                    rightMenu.addMenuItem(createTopSignItem(resourceLog.getTopSign()));
                    rightMenu.addMenuItem(createSortItem());
                }
                // The delete item is appended last, and only for records that
                // ResourceOpenHelper.shouldOpenNormally accepts.
                if (ResourceOpenHelper.shouldOpenNormally(resourceLog)) {
                    rightMenu.addMenuItem(createDeleteItem(R.string.public_delete_record));
                }
            }
        }

        SwipeMenuItem createTopSignItem(int topSignFlag) {
            // Topsign 1 shows the stick label and any other value the cancel label, matching how
            // setRecordTop swaps 1 and 2.
            String name = topSignFlag == 1 ? getString(R.string.common_stick) :
                    getString(R.string.common_cancel_stick);// 操作名称
            paint.setTextSize(DimensionUtils.spToPx(getContext(), 16));
            // Width is the label measured at 16 sp plus 20 dp of padding; for example, a 64 px
            // label at density 2 gives 64 + 40 = 104 px. Height -1 equals MATCH_PARENT, so the
            // item fills the row.
            int width = (int) ((int) paint.measureText(name) + DimensionUtils.dpToPx(getContext(), 20));
            return new SwipeMenuItem(getContext())
                    .setBackgroundColor(Color.parseColor("#C4C9CC"))
                    .setText(name)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(width)
                    .setHeight(-1);
        }

        SwipeMenuItem createSortItem() {
            String name = getString(com.gartetor.R.string.sort);// 操作名称
            paint.setTextSize(DimensionUtils.spToPx(getContext(), 16));
            // Sized the same way as the top-toggle item, so each item is just wide enough for its
            // label.
            int width = (int) ((int) paint.measureText(name) + DimensionUtils.dpToPx(getContext(), 20));
            return new SwipeMenuItem(getContext())
                    .setBackgroundColor(Color.parseColor("#FF9500"))
                    .setText(name)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(width)
                    .setHeight(-1);
        }

        SwipeMenuItem createDeleteItem(@StringRes int nameId) {
            String name = getString(nameId);// 操作名称
            paint.setTextSize(DimensionUtils.spToPx(getContext(), 16));
            // Same sizing rule as the other items, applied to the label given by nameId.
            int width = (int) ((int) paint.measureText(name) + DimensionUtils.dpToPx(getContext(), 20));
            return new SwipeMenuItem(getContext())
                    .setBackgroundColor(Color.parseColor("#FF3B30"))
                    .setText(name)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(width)
                    .setHeight(-1);
        }
    };

    @Subscribe
    public void onReceiveRecordRefresh(RefreshState2 refreshState2) {
        // Null events and events whose refresh flag is false are ignored.
        if (refreshState2 != null && refreshState2.refresh) {
            refreshRecordsDelayed();
        }
    }

    @Override
    public void onItemClick(View itemView, int adapterPosition) {
        // Taps within 200 ms of the previous accepted one are dropped before any lookup.
        if (CommonUtils2.isClickThrottledFor(200)) {
            return;
        }
        ResourceLog resourceLog = recordAdapter.getRecordLog(adapterPosition);
        if (resourceLog != null) {
            // Only unclassified records are opened, through ResourceOpenHelper; taps on other
            // records do nothing here.
            if (RecordResourceLogs.isUnclassified(resourceLog)) {
                ResourceOpenHelper.getInstance(getContext())
                        .openResourceLog(getActivity(), this, resourceLog);
            }
        }
    }
}
