package com.elnoren.mobile.group.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.DalneTiaSaver;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.common.PopupMenuBuilder;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.InvitationBean;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicFolderAndTopic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicRecycleInfo;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.branch.TopicRecycleList;
import com.elnoren.mobile.group.branch.TopicRootRecycleNewAdapter;
import com.elnoren.mobile.group.viewmodel.TopicRecycleViewModel;
import com.elnoren.mobile.group.widget.MenuPopup;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.format.PopupMenu2;

import java.util.ArrayList;
import java.util.List;

import event.RefreshEvent2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Takes back presses through BackPressHandler, where onBackPressed only schedules a list refresh
 * and always returns true. It takes row events through the adapterCallback defined below. The
 * DataLoader background callback and onItemClick do nothing beyond instrumentation.
 */
@NBSInstrumented
public class TopicRecycleBinOverallFragment extends BaseFragment implements BackPressHandler, DataLoader.OnCompleteListener, AdapterView.OnItemClickListener {
    /**
     * Both labels are static, so every instance shares them. loadStrings overwrites them with
     * resource strings each time a view is created. buildMenuItems shows these values and
     * handleMenuItem compares the tapped text against the same values, so the two must always hold
     * the same text.
     */
    public static String clearRecycleLabel = "清空回收站";
    public static String batchEditLabel = "批量编辑";

    /**
     * recycleType value for the picking screen. It loads through loadRecycleList, hides the menu
     * button, ignores long presses, folder menus and topic clicks, and makes only rows whose
     * record type is "topic" clickable.
     */
    public static final int MODE_SELECTION = 2;

    /**
     * Set in onAttach and used as the context for the adapter, dialogs, toasts and popups; it is
     * null before the fragment is attached.
     */
    private Activity activity;
    private View titleBar;
    //顶部左边的按钮,
    private Button leftButton;
    //顶部全选按钮
    private Button selectAllButton;
    //打开menu的按钮
    private Button menuButton;
    /**
     * Shown only in choice mode. moveButton starts a restore of the selection and deleteButton
     * starts a permanent delete of it; updateToolbar greys both out and makes them unclickable
     * while nothing is selected.
     */
    private RelativeLayout toolbarLayout;
    private Button deleteButton;
    private Button moveButton;
    private View progressView;
    private TextView emptyHintView;
    private TextView titleView;
    private SwipeListView listView;
    /**
     * Built in initView over itemList; every change to itemList below is followed by
     * notifyDataSetChanged on it.
     */
    private TopicRootRecycleNewAdapter adapter;


    /**
     * Created once by initFlowerLoader after the first page with records; until then findFlower
     * and getFlowerData return null.
     */
    private FlowerLoader flowerLoader;
    /**
     * Holds the popup built by the most recent showTopicMenu call.
     */
    private PopupWindow popupWindow;
    /**
     * Rows in server order, folders and topics mixed. It stays null until initView runs, which is
     * why several callers check it for null first.
     */
    private ArrayList<Parcelable> itemList;

    /**
     * Last page number reported by the server; a value of 1 is taken to mean the final page, and
     * both observers then stop the load-more footer.
     */
    private int pageIndex = 0;  // 分页加载:页码
    /**
     * Read from the "choiceModel" argument. It switches on checkboxes, the select-all button and
     * the toolbar, and it hides the menu button.
     */
    private boolean choiceMode;
    /**
     * Posts the delayed footer tips and the delayed "recycle_list" refresh events.
     */
    private Handler handler = new Handler();
    /**
     * Cap on selected folders plus topics together, enforced in onCheckedChange and selectAll.
     */
    private int maxSelect = 100;  //最大选中数量
    /**
     * Title text taken from arguments; when it is empty, initView shows the batch-edit string
     * instead.
     */
    private String topTitleText = "";  //顶部标题栏显示文字
    private Group group;
    /**
     * Set once a bulk delete or restore succeeds; onBackPressed then posts a "recycle_list"
     * refresh after 1200 ms.
     */
    private boolean needRefresh = false;//删除回收站可以刷新  = true
    /**
     * Passed on only to openTopicBodyWithChat; the adapter callback's getClassItem returns null
     * instead of this.
     */
    private CourseGroupClassItem courseClassItem;

    /**
     * Scoped to this fragment through ViewModelProvider(this), so it lives as long as the
     * fragment, not just its view.
     */
    private TopicRecycleViewModel viewModel;
    /**
     * Reassigned by every page load and observed with the view lifecycle owner; the field keeps
     * only the latest source.
     */
    private LiveData<TData<TopicRecycleList>> topicListSource;
    /**
     * Reassigned by each delete, restore or clear call. Its observers use the fragment itself as
     * the lifecycle owner.
     */
    private LiveData<TData<String>> resultSource;

    /**
     * Read from the "recycleType" argument and passed to the adapter; MODE_SELECTION changes
     * loading, menus and clickability.
     */
    private int recycleType;
    /**
     * Read from the "typeValue" argument. A value of 1 selects the invitation loader, blocks
     * opening topic bodies and folder menus, and changes which view-model call clearRecycleBin and
     * single-topic restore use.
     */
    private int typeValue;
    /**
     * folderList and topicList hold the same objects as itemList, split by type, so selectAll can
     * fill folders before topics.
     */
    private ArrayList<TopicFolder> folderList = new ArrayList<>();
    private List<Topic> topicList = new ArrayList<>();
    /**
     * Raw records of the most recent page, replaced by each observer callback.
     */
    private List<TopicRecycleInfo> recycleList = new ArrayList<>();
    /**
     * Count sent to subscribers as the "recycleCount" event. It is seeded from the group in
     * onCreateView, lowered by 1 for single removals and by selectedCount for bulk ones, and reset
     * to 0 by clearRecycleBin.
     */
    private int recycleCount = 0;

    /**
     * Combined selection size recorded after each selection change. clearSelection does not reset
     * it, so bulk result handlers that call clearSelection still subtract the number of items they
     * just acted on.
     */
    private int selectedCount = 0;
    /**
     * Both selection lists are handed to the adapter in initView. Membership is tested by uuid
     * (topics) or folder_uuid (folders), not by object identity.
     */
    private ArrayList<TopicFolder> selectedFolders = new ArrayList<>();
    private ArrayList<Topic> selectedTopics = new ArrayList<>();
    /**
     * Told false when a page brings records and true when it brings none.
     */
    private MenuVisibilityListener menuListener;
    /**
     * Despite its name, this holds the paging cursor taken from getLastValue of each response.
     * When it is empty, the next observer callback treats the response as page one and clears all
     * lists first.
     */
    private String searchKey = "";
    /**
     * Its orders value preselects an entry in the folder menu; choosing either entry resets it to
     * 0.
     */
    private TopicReplyOrder replyOrder = new TopicReplyOrder();
    private boolean noMoreData = false;
    private NBSTraceUnit _nbs_trace;

    /**
     * Needs a bundle carrying at least "group", or the new screen finishes at once. Android
     * requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is not an
     * Activity, such as the application context, so the flag is added only in that case.
     */
    public static void startRecycleBin(Context context, Bundle bundle) {
        Intent intent = new Intent(context, TopicRecycleBinActivity.class);
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Returns false when there are no arguments or no "group" parcelable; onCreateView then
     * finishes the host activity. The "choiceModel" key spelling must match the key handleMenuItem
     * writes.
     */
    private boolean readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        group = args.getParcelable("group");
        courseClassItem = args.getParcelable("courseGroupClassInfo");
        topTitleText = args.getString("topTitleText", "");
        recycleType = args.getInt("recycleType", 0);
        choiceMode = args.getBoolean("choiceModel", false);
        typeValue = args.getInt("typeValue", 0);
        return group != null;
    }

    /**
     * Starts the fragment trace before the superclass runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters. EventBus registration comes first so onDestroy's unregister has a pair even
     * on the early return. initView builds views and the adapter before bindListeners wires them
     * and before loadPage, whose observers touch listView and adapter. loadStrings runs last,
     * which still sets the menu labels before the menu can be opened.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.topic.TopicRecycleBinOverallFragment", container);
        View rootView = inflater.inflate(R.layout.activity_topic_recyclebin, container, false);
        EventBus.getDefault().register(this);
        viewModel = new ViewModelProvider(this).get(TopicRecycleViewModel.class);
        // Without a group nothing can load, so the host is finished and no view is returned.
        if (!readArguments()) {
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.topic.TopicRecycleBinOverallFragment");
            return null;
        }
        initView(rootView);
        bindListeners();
        if (group != null) {
            // Seeds the counter that later delete and restore handlers lower and post.
            recycleCount = group.getRecycleCount();
            // The first load passes an empty cursor, so the observer clears its lists and fills
            // them from page one.
            loadPage(group.getBbsid(), "");
        }
        loadStrings();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.topic.TopicRecycleBinOverallFragment");
        return rootView;
    }

    /**
     * The menu shows batch edit first, then clear; handleMenuItem matches taps against the same
     * two labels.
     */
    private List<String> buildMenuItems() {
        List<String> list = new ArrayList<>();
        list.add(batchEditLabel);
        list.add(clearRecycleLabel);
        return list;
    }

    /**
     * Needs a context for getResources, so it is only called from onCreateView. The values are
     * static, so they also change what every other instance shows.
     */
    private void loadStrings() {
        Resources resources = getResources();
        batchEditLabel = resources.getString(R.string.menu_group_list_edit);
        clearRecycleLabel = resources.getString(R.string.pcenter_notes_clear_recyclebin);
    }

    /**
     * True only when the group's dept id equals 10000; a null group gives false. The adapter reads
     * this through its isLoggedIn callback.
     */
    public boolean isSpecialGroup(Group group) {
        if (group == null) {
            return false;
        } else {
            return group.getDeptId() == 10000;
        }
    }

    /**
     * Picks the source and observer. typeValue 1 goes to loadRecycleTrash with invitationObserver.
     * Otherwise, recycleType MODE_SELECTION goes to loadRecycleList and anything else goes to
     * loadRecycleHistory, both with topicObserver. For example, typeValue 0 and recycleType 2
     * reach loadRecycleList.
     */
    private void loadPage(String groupId, String searchKey) {
        if (typeValue == 1) {
            loadSearchPage(groupId, searchKey);
        } else {
            if (recycleType == MODE_SELECTION) {
                loadLastPageBySearch(groupId, searchKey);
            } else {
                topicListSource = viewModel.loadRecycleHistory(groupId, searchKey);
                topicListSource.observe(getViewLifecycleOwner(), topicObserver);
            }
        }
    }

    /**
     * The invitation path. Its records are shaped differently, so it needs invitationObserver
     * instead of topicObserver.
     */
    private void loadSearchPage(String groupId, String searchKey) {
        topicListSource = viewModel.loadRecycleTrash(groupId, searchKey);
        topicListSource.observe(getViewLifecycleOwner(), invitationObserver);
    }

    /**
     * Used only for MODE_SELECTION; it shares topicObserver with the history path.
     */
    private void loadLastPageBySearch(String groupId, String searchKey) {
        topicListSource = viewModel.loadRecycleList(groupId, searchKey);
        topicListSource.observe(getViewLifecycleOwner(), topicObserver);
    }

    /**
     * Used by pull-to-refresh and the "recycle_list" event. It empties the rows and restarts
     * paging before loading again.
     */
    private void resetAndLoad(String bbsid, String searchKey) {
        // This clears the field, not the parameter of the same name, so the next observer callback
        // sees an empty cursor and clears its lists. The parameter is still what loadPage
        // receives; both callers pass "".
        this.searchKey = "";
        noMoreData = false;
        if (itemList != null && itemList.size() > 0) {
            itemList.clear();
        }
        // Drops any footer left from the previous page before the new first page arrives.
        listView.hideFooterTip();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadPage(bbsid, searchKey);
    }

    /**
     * Called by the host before loading finishes; observers skip the listener while it is null.
     */
    public void setMenuListener(MenuVisibilityListener showMenuListener) {
        this.menuListener = showMenuListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached so callbacks that run later can use a context without calling getActivity again.
        activity = getActivity();
    }

    /**
     * Finds the views and configures them from the arguments already read, builds the adapter over
     * itemList and the selection lists, and sets up paging. It must run after readArguments
     * because choiceMode, recycleType, typeValue and topTitleText decide visibility and adapter
     * mode.
     */
    private void initView(View view) {

        titleBar = view.findViewById(R.id.titleBar);
        titleBar.setVisibility(View.GONE);


        leftButton = view.findViewById(R.id.btnLeft);
        selectAllButton = view.findViewById(R.id.btnLeft2);
        selectAllButton.setTextColor(Color.parseColor("#0099ff"));
        // Select-all only makes sense with checkboxes, so it is shown only in choice mode.
        if (choiceMode) {
            selectAllButton.setVisibility(View.VISIBLE);
        } else {
            selectAllButton.setVisibility(View.GONE);
        }

        menuButton = view.findViewById(R.id.btnRight);

        menuButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);

        menuButton.setText("");
        menuButton.setBackgroundResource(R.color.transparent);

        // The overflow menu (batch edit, clear) is hidden on the picking screen and while
        // selecting.
        if (recycleType == MODE_SELECTION) {
            menuButton.setVisibility(View.GONE);
        } else if (choiceMode) {
            menuButton.setVisibility(View.GONE);
        } else {
            menuButton.setVisibility(View.VISIBLE);
        }


        toolbarLayout = view.findViewById(R.id.operation_toolbar);
        if (choiceMode) {
            toolbarLayout.setVisibility(View.VISIBLE);
        } else {
            toolbarLayout.setVisibility(View.GONE);
        }
        deleteButton = view.findViewById(R.id.btn_delete);
        moveButton = view.findViewById(R.id.btn_move);


        listView = view.findViewById(R.id.rvTopicFolder);

        // Footer styling happens before attachHeader and before the adapter is set.
        listView.setFooterBackground(0xfff5f6f8);
        listView.setFooterPaddingBottom((int) DimensionUtils.dpToPx(activity, 8));

        listView.attachHeader();
        progressView = view.findViewById(R.id.pbWait);
        titleView = view.findViewById(R.id.tvTitle);
        if (!TextUtils.isEmpty(topTitleText)) {
            titleView.setText(topTitleText);
        } else {
            titleView.setText(getString(R.string.common_batch_edit));
        }
        emptyHintView = view.findViewById(R.id.tv_clear_hint);
        // Created empty here and filled only by the observers; later null checks guard calls that
        // could come before this line.
        itemList = new ArrayList<>();
        adapter = new TopicRootRecycleNewAdapter(activity);
        adapter.setDataList(itemList);

        // The adapter gets the same mode values that drive this fragment, so row checkboxes and
        // clickability match the buttons shown.
        adapter.setChoiceModel(choiceMode);
        adapter.setRecycleType(recycleType);
        adapter.setTypeReply(typeValue);

        adapter.setOperateCallbacks(adapterCallback);
        // The adapter is given the selection lists, while the checked state it asks for comes back
        // through isTopicChecked and isFolderChecked in adapterCallback.
        adapter.setSelectTopics(selectedTopics);
        adapter.setSelectFolders(selectedFolders);
        listView.setAdapter(adapter);

        // Nothing is selected yet, so this greys out and disables move and delete and sets the
        // select-all label.
        updateToolbar();

        // Starts with load-more enabled; each observer callback sets it again from pageIndex.
        listView.setHasMoreData(true);
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                // Passes the current cursor field. Since it is non-empty after a page, the
                // observer appends to itemList instead of clearing it.
                loadPage(group.getBbsid(), searchKey);
            }
        });
    }

    /**
     * Must run after initView, since every listener attaches to views found there.
     */
    private void bindListeners() {

        listView.setOnItemClickListener(this);

        // Each button gets its own ButtonClickListener, which branches on the clicked view's id,
        // so one class serves all five.
        leftButton.setOnClickListener(new ButtonClickListener());
        menuButton.setOnClickListener(new ButtonClickListener());
        selectAllButton.setOnClickListener(new ButtonClickListener());
        deleteButton.setOnClickListener(new ButtonClickListener());
        moveButton.setOnClickListener(new ButtonClickListener());
        // Runs updateToolbar a second time after the buttons get their listeners.
        updateToolbar();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {


            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });

        // Pull-to-refresh restarts from page one through resetAndLoad with an empty cursor.
        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                resetAndLoad(group.getBbsid(), "");
            }
        });
    }

    // True for a topic without title, text and images that only carries attachments
    private boolean isAttachmentOnlyTopic(Topic topic) {
        boolean noTitle = StringUtils3.isBlank(topic.getTitle());
        boolean noContent = StringUtils3.isBlank(topic.getContent());
        boolean noImages = topic.getContent_imgs() == null || topic.getContent_imgs().isEmpty();
        boolean hasAttachment = topic.getAttachment() != null && !topic.getAttachment().isEmpty();
        return noTitle && noContent && noImages && hasAttachment;
    }

    /**
     * Compares counts only: with 5 rows, 3 selected topics and 2 selected folders give true. With
     * an empty list, 0 equals 0, so the select-all button shows its clear label.
     */
    private boolean isAllSelected() {
        return selectedTopics.size() + selectedFolders.size() == itemList.size();
    }

    /**
     * Toggles the selection. If everything is selected or the cap is already reached, it clears
     * both lists. Otherwise it selects all rows, or as many as fit under maxSelect, filling
     * folders first. Afterwards it records selectedCount, refreshes the toolbar and redraws the
     * rows.
     */
    public void selectAll() {
        // Reaching the cap counts as "full", so a second tap after a capped select-all clears the
        // selection instead of adding more.
        if (isAllSelected() || selectedTopics.size() + selectedFolders.size() >= maxSelect) {
            selectedTopics.clear();
            selectedFolders.clear();
        } else {

            // Capped case. With 130 rows made of 30 folders and 100 topics, all 30 folders are
            // selected plus the first 70 topics, 100 in total, and a toast shows the limit. With
            // 120 folders, only the first 100 folders are taken and no topics.
            if (itemList.size() >= maxSelect) {
                if (folderList.size() >= maxSelect) {
                    selectedTopics.clear();
                    selectedFolders.clear();
                    for (int i = 0; i < folderList.size(); i++) {
                        if (i < maxSelect) {
                            selectedFolders.add(folderList.get(i));
                        }

                    }
                } else {
                    selectedFolders.clear();
                    for (int i = 0; i < folderList.size(); i++) {
                        selectedFolders.add(folderList.get(i));

                    }
                    // Slots left after all folders are taken; with maxSelect 100 and 30 folders
                    // this is 70.
                    int sheng = maxSelect - folderList.size();
                    selectedTopics.clear();
                    for (int j = 0; j < topicList.size(); j++) {
                        if (j < sheng) {
                            selectedTopics.add(topicList.get(j));
                        }
                    }
                }
                CxToast.makeText(activity, getString(R.string.group_choose_max_count, maxSelect)).show();
            } else {
                // Under the cap, every loaded topic and folder is selected.
                selectedTopics.clear();
                selectedFolders.clear();
                selectedTopics.addAll(topicList);
                selectedFolders.addAll(folderList);
            }

        }
        // selectedCount has to be updated here because the bulk result handlers subtract it from
        // recycleCount later.
        selectedCount = selectedTopics.size() + selectedFolders.size();
        updateToolbar();
        adapter.notifyDataSetChanged();
    }

    /**
     * Derives the toolbar look and clickability from the two selection lists and sets the
     * select-all label from isAllSelected. It must be called after every change to the selection.
     */
    private void updateToolbar() {
        if (selectedFolders.isEmpty() && selectedTopics.isEmpty()) {
            moveButton.setTextColor(Color.parseColor("#b3b3b3"));
            moveButton.setBackgroundColor(Color.TRANSPARENT);
            deleteButton.setTextColor(Color.parseColor("#b3b3b3"));
            deleteButton.setBackgroundColor(Color.TRANSPARENT);
            // Clickability goes off together with the grey colours, so taps on move or delete do
            // nothing while the selection is empty.
            disableToolbar();
        } else {
            moveButton.setTextColor(0xffffffff);
            moveButton.setBackgroundColor(getResources().getColor(R.color.color_3e9cfa));
            deleteButton.setTextColor(0xffffffff);
            deleteButton.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
            enableToolbar();
        }
        // When every row is selected the button offers to clear the selection; otherwise it offers
        // select all.
        if (isAllSelected()) {
            selectAllButton.setText(getString(R.string.ocr_clear));
        } else {
            selectAllButton.setText(getString(R.string.ocr_select_all));
        }
    }


    /**
     * The adapter reports row events here. Opening a topic body is blocked in the invitation mode
     * (typeValue 1) and guarded against fast repeat taps. Long presses open the topic menu only
     * outside choice and selection modes. Checkbox changes update the selection lists.
     */
    private TopicRootRecycleNewAdapter.OperateCallbacks adapterCallback = new TopicRootRecycleNewAdapter.OperateCallbacks() {

        // Both return false unconditionally.
        @Override
        public boolean isReady() {
            return false;
        }

        @Override
        public boolean canSelect() {
            return false;
        }

        // Returns isSpecialGroup(group), which is true only for the dept id checked there.
        @Override
        public boolean isLoggedIn() {
            return TopicRecycleBinOverallFragment.this.isSpecialGroup(group);
        }

        @Override
        public boolean isFolderChecked(TopicFolder item) {
            return TopicRecycleBinOverallFragment.this.isFolderSelected(item);
        }

        @Override
        public boolean isTopicChecked(Topic item) {
            return TopicRecycleBinOverallFragment.this.isTopicSelected(item);
        }

        // Returns null even though courseClassItem is set; that field is used only when opening a
        // topic body.
        @Override
        public CourseGroupClassItem getClassItem() {
            return null;
        }

        // Skipped in invitation mode and when CommonUtils.isFastClick(1000) reports a fast click;
        // otherwise it opens the topic body with the same arguments as the other open paths.
        @Override
        public void onReplyClick(Topic topic) {
            if (typeValue != 1 && !CommonUtils.isFastClick(1000)) {
                TopicManager.getInstance().openTopicBodyWithChat(activity, group, topic, folderList, 0, true, 18, courseClassItem, null);
            }
        }

        @Override
        public void onShareClick(Topic topic) {
            // Same behaviour as onReplyClick: it opens the topic body instead of sharing.
            if (typeValue != 1 && !CommonUtils.isFastClick(1000)) {
                TopicManager.getInstance().openTopicBodyWithChat(activity, group, topic, folderList, 0, true, 18, courseClassItem, null);
            }
        }

        @Override
        public void onAttachmentLongClick(View contentCover, View showMenuCover, Topic topic,
                                      Attachment attachment) {
            // Menus are suppressed while selecting and on the picking screen, so long presses
            // there do nothing.
            if (choiceMode || recycleType == TopicRecycleBinOverallFragment.MODE_SELECTION) {
                return;
            }
            // contentCover is passed both as the popup anchor and as the cover view, so the
            // attachment cover (showMenuCover) is what showTopicMenu makes visible.
            showTopicMenu(contentCover, contentCover, showMenuCover, topic, attachment);
        }

        @Override
        public void onTopicClick(Topic topic, boolean isFlagOpen, View pView) {
            // The fast-click check runs first, so even taps that would be ignored count toward the
            // 1000 ms window.
            if (CommonUtils.isFastClick(1000)) {
                return;
            }
            // Topics open only outside the picking screen and outside invitation mode.
            if ((recycleType != TopicRecycleBinOverallFragment.MODE_SELECTION) && (typeValue != 1)) {
                TopicManager.getInstance().openTopicBodyWithChat(activity, group, topic, folderList, 0, true, 18, courseClassItem, null);
            }
        }

        @Override
        @SuppressLint("StringFormatInvalid")
        public void onCheckedChange(Topic topic, TopicFolder topicFolder, boolean isChecked) {
            // Either argument may be null; whichever is non-null is added or removed. Adding is
            // refused with a toast once the combined size reaches maxSelect, and that early return
            // skips the toolbar update because nothing changed.
            if (isChecked) {
                int selectSize = selectedTopics.size() + selectedFolders.size();
                if (selectSize >= maxSelect) {
                    CxToast.makeText(activity, getString(R.string.group_choose_max_count, maxSelect)).show();
                    return;
                }
                if (topic != null){
                    selectedTopics.add(topic);
                }
                if (topicFolder != null){
                    selectedFolders.add(topicFolder);
                }
            } else {
                // Removal matches by uuid or folder_uuid, not by object, so a re-created row
                // object still clears its entry.
                if (topic != null){
                    TopicRecycleBinOverallFragment.this.removeTopicFromSelection(topic);
                }
                if (topicFolder != null){
                    TopicRecycleBinOverallFragment.this.removeFolderFromSelection(topicFolder);
                }
            }
            // Kept in sync here so the bulk result handlers subtract the right amount from
            // recycleCount.
            selectedCount = selectedTopics.size() + selectedFolders.size();
            updateToolbar();
        }

        @Override
        public boolean onTopicLongClick(View mItemView, View contentCover, View showMenuCover, Topic topic) {
            // Returning false leaves the long press unconsumed on the picking screen and in choice
            // mode.
            if (recycleType == TopicRecycleBinOverallFragment.MODE_SELECTION) {
                return false;
            }
            return choiceMode ? false : showTopicMenu(mItemView, contentCover, showMenuCover, topic, null);
        }

        @Override
        public void onReplyLayoutClick(Topic topic) {
            // Same guard and target as onReplyClick.
            if ((typeValue != 1) && !CommonUtils.isFastClick(1000)) {
                TopicManager.getInstance().openTopicBodyWithChat(activity, group, topic, folderList, 0, true, 18, courseClassItem, null);
            }
        }

        @Override
        public void openTopicDetail(Topic topic, boolean isFlagOpen) {
        }

        @Override
        public void onPraiseClick(Topic topic) {
        }

        @Override
        public void onMoreClick(Topic topic) {
        }

        @Override
        public void onFlowerClick(Topic topic) {
            // Toggles the attachment fold flag: 0 becomes 1 and any other value becomes 0, then
            // the rows are redrawn.
            topic.setIsAttachmentFold((topic.getIsAttachmentFold() == 0) ? 1 : 0);
            notifyDataSetChanged();
        }

        /**
         * 点击部分文件夹的菜单按钮
         *
         * @param folder
         * @param mCover
         */
        @Override
        public void onFolderClick(TopicFolder folder, View mCover) {
            // The folder menu (delete, restore) appears only outside the picking screen and the
            // invitation mode.
            if (recycleType != TopicRecycleBinOverallFragment.MODE_SELECTION && (typeValue != 1)) {
                showFolderMenu(folder);
            }
        }

        @Override
        public void onFolderUpdate(TopicFolder folder) {

        }

        @Override
        public void onFolderMove(TopicFolder folder) {

        }

        @Override
        public void onFolderDelete(TopicFolder folder) {

        }

        @Override
        public void openUserProfile(String userPuId) {
            // Delegates to the fragment method of the same name, which starts the profile screen.
            TopicRecycleBinOverallFragment.this.openUserProfile(userPuId);
        }

        @Override
        public boolean isSelected(Topic topic, TopicFolder topicFolder) {
            // Always false; checked state is reported through isTopicChecked and isFolderChecked
            // instead.
            return false;
        }

        @Override
        public boolean onFolderLongClick(View mItemView, TopicFolder folder) {
            return false;
        }

        @Override
        public UserFlower getFlowerData(Topic topic) {
            // Looks up by the creator puid that the observers set on each topic; it returns null
            // until the flower loader exists.
            return findFlower(topic.getCreate_puid());
        }
    };

    /**
     * Null until initFlowerLoader has run after the first page with records.
     */
    private UserFlower findFlower(String puid) {
        if (flowerLoader == null) {
            return null;
        }
        return flowerLoader.findFlower(puid);
    }

    @Override
    public void onCompleteInBackground(Context context, int loaderId, Result result) {
    }

    /**
     * Does not close anything. After a successful bulk operation it posts "recycle_list" after
     * 1200 ms so listeners reload, and it always returns true.
     */
    @Override
    public boolean onBackPressed() {
        if (needRefresh){
            postRecycleListRefresh(1200);
        }
        return true;
    }

    /**
     * Builds a two-entry menu for one folder and anchors it to the list. Delete leads to
     * showDeleteFolderDialog and restore leads to showRecoverFolderDialog.
     */
    private void showFolderMenu(final TopicFolder folder) {
        MenuPopup menuPop = new MenuPopup();
        // Preselects the entry whose type equals the stored order: type 0 is delete and type 1 is
        // restore.
        menuPop.setSelectedType(replyOrder.getOrders());
        MenuPopup.MenuItem2 item = new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.grouplist_Delete;
            }

            @Override
            public void onSelect(int id, int type) {
                // Both entries reset the order to 0 before opening their dialog, so the next menu
                // preselects delete.
                replyOrder.setOrders(0);
                showDeleteFolderDialog(folder);
            }
        };
        menuPop.addItem(item);
        // The type is set after addItem; it is what setSelectedType compares against.
        item.setType(0);
        // Delete is drawn in the delete colour in both states so it stands apart from restore.
        item.setNormalColor(getResources().getColor(R.color.color_commen_del));
        item.setSelectedColor(getResources().getColor(R.color.color_commen_del));

        MenuPopup.MenuItem2 item1 = new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.common_reback;
            }

            @Override
            public void onSelect(int id, int type) {
                replyOrder.setOrders(0);
                showRecoverFolderDialog(folder);
            }
        };
        menuPop.addItem(item1);
        item1.setType(1);
        item1.setNormalColor(getResources().getColor(R.color.color_333333));
        item1.setSelectedColor(getResources().getColor(R.color.color_333333));
        menuPop.show(activity, listView);
    }

    /**
     * Lets the host show or hide its own menu: false when a page brings records, true when it
     * brings none.
     */
    public interface MenuVisibilityListener {
        void onMenuVisibilityChanged(boolean visible);
    }

    /**
     * Handles all five buttons, telling them apart by view id. Move and delete join the dIds of
     * the current selection into comma-separated strings for the confirmation dialogs.
     */
    @NBSInstrumented
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int i = v.getId();
            if (i == R.id.btnLeft2) { // 全选or清空
                TopicRecycleBinOverallFragment.this.selectAll();
            } else if (i == R.id.btnLeft) {
                // Only runs the refresh scheduling in onBackPressed; closing the screen is left to
                // whoever handles the back press.
                TopicRecycleBinOverallFragment.this.onBackPressed();
            } else if (i == R.id.btnRight) {
                showPopupMenu(menuButton);
            } else if (i == R.id.viewReload) {// 重新加载
            } else if (i == R.id.btn_move) {
                // Restore keeps the two kinds apart because they use different view-model calls:
                // folders with dIds 7 and 9 give "7,9", and topics with dId 12 give "12". An empty
                // selection yields "" for that kind.
                String folderId = "";
                if (!selectedFolders.isEmpty()) {
                    for (int j = 0; j < selectedFolders.size(); j++) {
                        folderId += selectedFolders.get(j).getdId() + ",";
                    }
                }
                // Strips the trailing comma left by the loop; the emptiness check keeps substring
                // from running on "".
                if (!TextUtils.isEmpty(folderId)) {
                    folderId = folderId.substring(0, folderId.length() - 1);
                }
                String resourceId = "";
                if (!selectedTopics.isEmpty()) {
                    for (int j = 0; j < selectedTopics.size(); j++) {
                        resourceId += selectedTopics.get(j).getdId() + ",";
                    }
                }
                if (!TextUtils.isEmpty(resourceId)) {
                    resourceId = resourceId.substring(0, resourceId.length() - 1);
                }
                // Argument order is folders first, then topics; showRecoverDialog swaps them back
                // when calling recoverResource.
                showRecoverDialog(folderId, resourceId);
            } else {
                if (i == R.id.btn_delete) {
                    // Delete sends both kinds in one string, folders first: folders 7 and 9 with
                    // topic 12 give "7,9,12".
                    String resourceId = "";
                    if (!selectedFolders.isEmpty()) {
                        for (int j = 0; j < selectedFolders.size(); j++) {
                            resourceId += selectedFolders.get(j).getdId() + ",";
                        }
                    }
                    if (!selectedTopics.isEmpty()) {
                        for (int j = 0; j < selectedTopics.size(); j++) {
                            resourceId += selectedTopics.get(j).getdId() + ",";
                        }
                    }
                    if (!TextUtils.isEmpty(resourceId)) {
                        resourceId = resourceId.substring(0, resourceId.length() - 1);
                    }
                    showDeleteResourceDialog(resourceId);
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Called only from updateToolbar, which pairs the colour change with clickability.
     */
    private void enableToolbar() {
        moveButton.setClickable(true);
        deleteButton.setClickable(true);
    }

    private void disableToolbar() {
        moveButton.setClickable(false);
        deleteButton.setClickable(false);
    }

    /**
     * Asks for confirmation and calls deleteFolder only on the positive button; cancel just closes
     * the dialog.
     */
    private void showDeleteFolderDialog(final TopicFolder folder) {
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(getResources().getString(R.string.topic_delete_remind_));
        dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.topiclist_code_Delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteFolder(folder);

            }
        });
        dialog.show();
    }

    private void deleteFolder(TopicFolder folder) {
        // Sends the folder's dId (the recycle record id) as a string. The row to remove is later
        // found by getId, which is the content id.
        resultSource = viewModel.deleteResources(group.getBbsid(), "" + folder.getdId());
        resultSource.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                // A result of 1 means success; any other value shows the error message and leaves
                // the list unchanged.
                if (stringTData.getResult() == 1) {
                    for (int i = 0; i < itemList.size(); i++) {
                        if (itemList.get(i) instanceof TopicFolder) {
                            TopicFolder item = (TopicFolder) itemList.get(i);
                            // Only the first folder row with a matching id is removed; the loop
                            // breaks right after, so changing the list while iterating is safe.
                            if (folder.getId() == item.getId()) {
                                itemList.remove(item);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    updateEmptyState();
                    // "all" tells other subscribers the bin changed; this fragment's own
                    // subscriber ignores that action.
                    EventBus.getDefault().post(new RefreshEvent2("all"));

                    // Lowers the count by one and never leaves it below 0 in this branch: 5
                    // becomes 4, and 0 stays 0.
                    if (recycleCount > 0) {
                        recycleCount = recycleCount - 1;
                    } else {
                        recycleCount = 0;
                    }
                    postRecycleCount(recycleCount);
                    CxToast.makeText(activity, stringTData.getMsg()).show();
                } else {
                    CxToast.makeText(activity, stringTData.getErrorMsg()).show();
                }

            }
        });
    }

    /**
     * Shown after a single row leaves the list. If rows remain, the footer tip comes back after 1
     * s; if none remain, the footer and the menu button go away and the empty hint appears.
     */
    private void updateEmptyState() {
        listView.hideFooterTip();
        if (!itemList.isEmpty()) {
            emptyHintView.setVisibility(View.GONE);
            // The 1 s delay gives the list time to lay out the changed rows before the footer tip
            // is updated.
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    listView.updateFooterTip(true, "");
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 1000);
        } else {
            listView.hideFooterTip();

            // With nothing left, batch edit and clear are no longer offered.
            menuButton.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the loader only once per fragment. When the loader has nothing to load, the rows are
     * redrawn so flower data or its absence shows up.
     */
    private void initFlowerLoader() {
        if (flowerLoader == null) {
            // Uses the host's support loader manager, so the host must be a FragmentActivity.
            flowerLoader = new FlowerLoader(activity, getActivity().getSupportLoaderManager());
            flowerLoader.setLoadListener(new FlowerLoader.FlowerLoadListener() {
                @Override
                public void onNothingToLoad() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * Same confirmation flow as the folder dialog, ending in deleteTopic.
     */
    private void showDeleteTopicDialog(final Topic topic) {
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(getResources().getString(R.string.topic_delete_remind_));
        dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.topiclist_code_Delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteTopic(topic);

            }
        });
        dialog.show();
    }

    private void deleteTopic(Topic topic) {
        // Sends the topic's dId. On success the row is found by getId, the count drops by one
        // (floor 0), "all" and the new count are posted, and the server message is toasted.
        resultSource = viewModel.deleteResources(group.getBbsid(), "" + topic.getdId());
        resultSource.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData.getResult() == 1) {
                    for (int i = 0; i < itemList.size(); i++) {
                        if (itemList.get(i) instanceof Topic) {
                            Topic item = (Topic) itemList.get(i);
                            // Breaks after the first match, so at most one row is removed.
                            if (topic.getId() == item.getId()) {
                                itemList.remove(item);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }

                    }
                    updateEmptyState();
                    EventBus.getDefault().post(new RefreshEvent2("all"));

                    if (recycleCount > 0) {
                        recycleCount = recycleCount - 1;
                    } else {
                        recycleCount = 0;
                    }
                    postRecycleCount(recycleCount);
                    CxToast.makeText(activity, stringTData.getMsg()).show();
                } else {
                    CxToast.makeText(activity, stringTData.getErrorMsg()).show();
                }
            }
        });
    }

    /**
     * Confirms the bulk delete built by ButtonClickListener; resourceId holds folder and topic
     * dIds joined by commas.
     */
    private void showDeleteResourceDialog(final String resourceId) {
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(getResources().getString(R.string.topic_delete_remind_));
        dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.topiclist_code_Delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteResource(resourceId);
            }
        });
        dialog.show();
    }

    /**
     * Deletes the whole selection in one request. On success it removes every row whose id matches
     * a selected item, clears the selection, marks needRefresh, schedules a reload and lowers the
     * count by selectedCount.
     */
    private void deleteResource(final String resourceId) {
        resultSource = viewModel.deleteResources(group.getBbsid(), "" + resourceId);
        resultSource.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData.getResult() == 1) {

                    // Walks the list backwards so removing an entry does not shift the ones still
                    // to be visited.
                    for (int i = itemList.size() - 1; i >= 0; i--) {
                        if (itemList.get(i) instanceof Topic) {
                            Topic item = (Topic) itemList.get(i);
                            if (!selectedTopics.isEmpty()) {
                                for (int j = 0; j < selectedTopics.size(); j++) {
                                    if (selectedTopics.get(j).getId() == item.getId()) {
                                        itemList.remove(item);
                                    }
                                }
                            }
                        } else if (itemList.get(i) instanceof TopicFolder) {
                            TopicFolder folder = (TopicFolder) itemList.get(i);
                            if (!selectedFolders.isEmpty()) {
                                for (int j = 0; j < selectedFolders.size(); j++) {
                                    if (selectedFolders.get(j).getId() == folder.getId()) {
                                        itemList.remove(folder);
                                    }
                                }
                            }
                        }
                    }
                    // Set before the reload is scheduled so a later back press also triggers one.
                    needRefresh = true;
                    // Clears both lists and refreshes the toolbar but leaves selectedCount
                    // untouched, so the subtraction below still uses the number of items just
                    // deleted.
                    clearSelection();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // The "recycle_list" event comes back to onRefreshData after 500 ms and
                    // reloads the first page from the server.
                    postRecycleListRefresh(500);
                    if (recycleCount > 0) {
                        // For example, a count of 10 with 3 selected items becomes 7; a count that
                        // is already 0 stays 0.
                        recycleCount = recycleCount - selectedCount;
                    } else {
                        recycleCount = 0;
                    }
                    postRecycleCount(recycleCount);
                    CxToast.makeText(activity, stringTData.getMsg()).show();

                } else {
                    CxToast.makeText(activity, stringTData.getErrorMsg()).show();
                }
            }
        });
    }

    /**
     * Does not touch selectedCount and does not redraw rows; callers redraw the adapter
     * themselves.
     */
    private void clearSelection() {
        if (selectedTopics != null) {
            selectedTopics.clear();
        }
        if (selectedFolders != null) {
            selectedFolders.clear();
        }
        updateToolbar();
    }

    /**
     * Builds and shows a menu for a long-pressed topic or attachment. It returns false for guests
     * and true once a popup is shown. An attachment press offers save (for some types) and
     * forward; a topic press offers delete and restore. Either way an attachment is prepared for
     * the forward and save actions.
     */
    private boolean showTopicMenu(final View mItemView, final View mRealCover, final View mShowMenuCover,
                                  final Topic topic, Attachment attachment) {

        if (AccountManager.getInstance().isGuest()) {
            return false;
        }

        // Server-sent permissions are used when present; otherwise a fresh OperationAuth supplies
        // its default values.
        OperationAuth topicLevelAuth = topic.getUserAuth() != null ? topic.getUserAuth().getOperationAuth() : null;
        if (topicLevelAuth == null) {
            topicLevelAuth = new OperationAuth();  // use default values if there is no auth info from server
        }
        boolean canPin = topicLevelAuth.getTopSet() == 1;
        boolean canReuse = topicLevelAuth.getAddTopicToFolder() == 1 && topic.isActiveTopic();
        boolean canSaveToCloud = topicLevelAuth.getAddTopicToFolder() == 1 && topic.isActiveTopic();
        boolean attachmentOnlyTopic = isAttachmentOnlyTopic(topic);

        final List<String> list = new ArrayList<>();

        // The topic cover is the default; an attachment press switches to the attachment cover
        // below.
        View coverView = mRealCover;
        //带附件的分享转发
        if (attachment != null) {
            // Adds "save to cloud" only for the attachment types checked in addSaveMenuItem.
            addSaveMenuItem(list, attachment);
            list.add(getString(R.string.grouplist_forward));    // Forward
            coverView = mShowMenuCover;
        } else {
            // Without an attachment the menu offers only delete and restore, which lead to the
            // confirmation dialogs.
            list.add(getString(R.string.grouplist_Delete));    // Del
            list.add(getString(R.string.common_reback));   //还原
        }
        if (list.isEmpty()) {
            return false;
        }

        // For a topic press, an attachment-only topic uses its first attachment, and other topics
        // get one built by ForwardAttachmentFactory when they have a group. Otherwise the
        // attachment stays null.
        if (attachment == null) {
            if (attachmentOnlyTopic) {
                attachment = topic.getAttachment().get(0);
            } else {
                if (topic.getGroup() != null) {
                    attachment = ForwardAttachmentFactory.createTopicAttachment(topic);
                }
            }
        }

        // A final copy is needed because the anonymous listener captures it.
        final Attachment attachment1 = attachment;

        PopupMenuBuilder popMenuBuilder = new PopupMenuBuilder();
        popMenuBuilder.setItems(activity, list, new PopupMenuBuilder.MenuItemClickListener() {

            @Override
            public void onMenuItemClick(PopupWindow popupMenu, String item) {

                popupMenu.dismiss();
                // Forward is tested on its own, outside the else-if chain that follows; the chain
                // compares the same tapped text against save, delete and restore.
                if (StringUtils3.isEqual(getString(R.string.grouplist_forward), item)) {
                    forwardTopic(attachment1, topic);

                }
                if (StringUtils3.isEqual(getString(R.string.save_to_cloud), item)) {
                    saveToCloud(attachment1);
                } else if (StringUtils3.isEqual(item, getString(R.string.grouplist_Delete))) {
                    showDeleteTopicDialog(topic);
                } else if (StringUtils3.isEqual(item, getString(R.string.common_reback))) {
                    showRecoverTopicDialog(topic);
                }
            }
        });

        // Captured so the dismiss listener hides the same cover that was shown.
        final View finalView = coverView;
        popupWindow = popMenuBuilder.build();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                finalView.setVisibility(View.GONE);
            }
        });
        // The cover is made visible just before the popup appears and hidden again when it is
        // dismissed.
        coverView.setVisibility(View.VISIBLE);
        popMenuBuilder.showAt(activity, mItemView);

        // Tells the adapter the long press was consumed.
        return true;
    }

    /**
     * Confirms a restore of one topic. In invitation mode (typeValue 1) it calls recoverTopic,
     * otherwise recoverTopicWithRefresh; the two differ in view-model call and in whether the
     * count changes.
     */
    private void showRecoverTopicDialog(final Topic topic) {
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(getResources().getString(R.string.topic_recover_remind_));
        dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.common_reback), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (typeValue == 1) {
                    recoverTopic(topic);
                } else {
                    recoverTopicWithRefresh(topic);
                }

            }
        });
        dialog.show();
    }

    /**
     * Does nothing for topics without a group. Otherwise it wraps the topic as source type 1 with
     * a one-item attachment list and starts forwarding.
     */
    private void forwardTopic(Attachment attachment, Topic topic) {
        if (topic.getGroup() == null) {
            return;
        }
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(1);
        sourceData.setTopic(topic);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        ForwardAttachmentFactory.startForward(activity, 1, sourceData, attachments);
    }

    /**
     * Calls restoreTopic with the topic's dId. On success it removes the row by id, posts "all"
     * and "recycle_recovery_list" and toasts the message; unlike the other handlers it leaves
     * recycleCount unchanged.
     */
    private void recoverTopic(final Topic topic) {
        if (group == null) {
            return;
        }
        resultSource = viewModel.restoreTopic(group.getBbsid(), "" + topic.getdId());
        resultSource.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData.getResult() == 1) {
                    for (int i = 0; i < itemList.size(); i++) {
                        if (itemList.get(i) instanceof Topic) {
                            Topic item = (Topic) itemList.get(i);
                            if (topic.getId() == item.getId()) {
                                itemList.remove(item);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }

                    }
                    updateEmptyState();
                    EventBus.getDefault().post(new RefreshEvent2("all"));
                    EventBus.getDefault().post(new RefreshEvent2("recycle_recovery_list"));
                    CxToast.makeText(activity, stringTData.getMsg()).show();
                } else {
                    CxToast.makeText(activity, stringTData.getErrorMsg()).show();
                }
            }
        });
    }

    /**
     * Calls purgeTopic with the topic's dId. On success it removes the row, posts "all" and
     * "recycle_recovery_list", and lowers recycleCount by one with a floor of 0 before posting it.
     */
    private void recoverTopicWithRefresh(final Topic topic) {
        if (group == null) {
            return;
        }
        resultSource = viewModel.purgeTopic(group.getBbsid(), "" + topic.getdId());
        resultSource.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData.getResult() == 1) {
                    for (int i = 0; i < itemList.size(); i++) {
                        if (itemList.get(i) instanceof Topic) {
                            Topic item = (Topic) itemList.get(i);
                            if (topic.getId() == item.getId()) {
                                itemList.remove(item);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }

                    }
                    updateEmptyState();
                    EventBus.getDefault().post(new RefreshEvent2("all"));
                    EventBus.getDefault().post(new RefreshEvent2("recycle_recovery_list"));
                    if (recycleCount > 0) {
                        recycleCount = recycleCount - 1;
                    } else {
                        recycleCount = 0;
                    }
                    postRecycleCount(recycleCount);
                    CxToast.makeText(activity, stringTData.getMsg()).show();
                } else {
                    CxToast.makeText(activity, stringTData.getErrorMsg()).show();
                }
            }
        });
    }

    /**
     * Lets the user pick a destination folder and then saves the attachment there; the saver's
     * message is toasted whatever its code, and cancelling the picker does nothing.
     */
    private void saveToCloud(final Attachment attachment) {
        DalneTiaFolderPicker.pickFolder(activity, new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 chooseFolder, DalneTiaFile1 rootFolder) {
                DalneTiaSaver.getInstance(activity).saveAttachmentFile(activity, attachment, chooseFolder, rootFolder, new DalneTiaSaver.SaveCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        CxToast.makeText(activity, msg).show();
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Starts the profile screen for the given puid with request code 0x00fe03.
     */
    public void openUserProfile(String puid) {
        startActivityForResult(ProfileIntents.createIntent(activity, puid), 0x00fe03);
    }

    @Override
    public boolean hasPrevious() {
        // Always true.
        return true;
    }

    /**
     * Null-safe redraw, used by adapterCallback after toggling an attachment fold.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        // These lifecycle overrides only bracket the superclass calls with tracing hooks and add
        // no behaviour of their own.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.topic.TopicRecycleBinOverallFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.topic.TopicRecycleBinOverallFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.topic.TopicRecycleBinOverallFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.topic.TopicRecycleBinOverallFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Sends the new count as a "recycleCount" event with 0 as the middle argument; receivers are
     * registered elsewhere.
     */
    private void postRecycleCount(int recycleCount) {
        EventBus.getDefault().post(new RefreshEvent2("recycleCount", 0, recycleCount));
    }

    /**
     * After delay milliseconds, posts "recycle_list". That event reaches onRefreshData of every
     * registered instance, including this one, which then shows the progress view and reloads from
     * page one.
     */
    private void postRecycleListRefresh(int delay) {
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                EventBus.getDefault().post(new RefreshEvent2("recycle_list"));
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, delay);
    }

    /**
     * Confirms a restore of one folder and calls recoverFolder on the positive button.
     */
    private void showRecoverFolderDialog(final TopicFolder folder) {
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(getResources().getString(R.string.topic_recover_remind_));
        dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.common_reback), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                recoverFolder(folder);
            }
        });
        dialog.show();
    }

    /**
     * The parameters arrive as folders then topics, and are passed to recoverResource as topics
     * then folders, matching its signature.
     */
    private void showRecoverDialog(final String folderIds, final String topicResourceid) {
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(getResources().getString(R.string.topic_recover_remind_));
        dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.common_reback), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                recoverResource(topicResourceid, folderIds);
            }
        });
        dialog.show();
    }

    /**
     * Calls purgeReply with the folder's dId. On success it removes the first matching folder row,
     * posts "all" and "recycle_recovery_list", lowers the count by one (floor 0) and posts it.
     */
    private void recoverFolder(final TopicFolder folder) {
        if (group == null) {
            return;
        }
        resultSource = viewModel.purgeReply(group.getBbsid(), "" + folder.getdId());
        resultSource.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData.getResult() == 1) {
                    for (int i = 0; i < itemList.size(); i++) {
                        if (itemList.get(i) instanceof TopicFolder) {
                            TopicFolder item = (TopicFolder) itemList.get(i);
                            if (folder.getId() == item.getId()) {
                                itemList.remove(item);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }

                    }
                    updateEmptyState();
                    EventBus.getDefault().post(new RefreshEvent2("all"));
                    EventBus.getDefault().post(new RefreshEvent2("recycle_recovery_list"));
                    if (recycleCount > 0) {
                        recycleCount = recycleCount - 1;
                    } else {
                        recycleCount = 0;
                    }
                    postRecycleCount(recycleCount);
                    CxToast.makeText(activity, stringTData.getMsg()).show();
                } else {
                    CxToast.makeText(activity, stringTData.getErrorMsg()).show();
                }
            }
        });
    }

    /**
     * Restores a bulk selection in up to two requests. Topics go first through purgeTopic; when
     * folder ids are also present, its success hands off to deleteFolderResource, which does the
     * shared wrap-up once. If the topic request fails, the folder request is never made. With no
     * topic ids, it goes straight to the folder request.
     */
    private void recoverResource(String resourceId, String folderIds) {
        if (!TextUtils.isEmpty(resourceId)) {
            resultSource = viewModel.purgeTopic(group.getBbsid(), "" + resourceId);
            resultSource.observe(this, new Observer<TData<String>>() {
                @Override
                public void onChanged(@Nullable TData<String> stringTData) {
                    if (stringTData.getResult() == 1) {

                        // Backward walk over topic rows only; folder rows are left for
                        // deleteFolderResource to remove.
                        for (int i = itemList.size() - 1; i >= 0; i--) {
                            if (itemList.get(i) instanceof Topic) {
                                Topic item = (Topic) itemList.get(i);
                                if (!selectedTopics.isEmpty()) {
                                    for (int j = 0; j < selectedTopics.size(); j++) {
                                        if (selectedTopics.get(j).getId() == item.getId()) {
                                            itemList.remove(item);
                                        }
                                    }
                                }
                            }
                        }

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // When folders are pending, the wrap-up (refresh, selection clear, count)
                        // is deferred to the folder request, so it runs only once.
                        if (!TextUtils.isEmpty(folderIds)) {
                            deleteFolderResource(folderIds);
                        } else {
                            // Topic-only restore: this branch does the wrap-up itself, in the same
                            // order as deleteFolderResource.
                            needRefresh = true;
                            updateEmptyState();
                            clearSelection();
                            EventBus.getDefault().post(new RefreshEvent2("all"));
                            postRecycleListRefresh(500);
                            EventBus.getDefault().post(new RefreshEvent2("recycle_recovery_list"));
                            if (recycleCount > 0) {
                                recycleCount = recycleCount - selectedCount;
                            } else {
                                recycleCount = 0;
                            }
                            postRecycleCount(recycleCount);
                            CxToast.makeText(activity, stringTData.getMsg()).show();
                        }


                    } else {
                        CxToast.makeText(activity, stringTData.getErrorMsg()).show();
                    }
                }
            });
        } else {

            // No topic ids were selected, so only the folder request is sent.
            deleteFolderResource(folderIds);
        }
    }

    /**
     * Restores selected folders with purgeReply and a comma-separated dId list. It does nothing
     * when folderIds is empty or there is no group. On success it removes the selected folder rows
     * and runs the wrap-up shared with recoverResource.
     */
    private void deleteFolderResource(String folderIds) {
        if (!TextUtils.isEmpty(folderIds)) {
            if (group != null) {
                resultSource = viewModel.purgeReply(group.getBbsid(), "" + folderIds);
                resultSource.observe(this, new Observer<TData<String>>() {
                    @Override
                    public void onChanged(@Nullable TData<String> stringTData) {
                        if (stringTData.getResult() == 1) {

                            // Backward walk so removals do not skip rows; only folder rows are
                            // compared with the selection.
                            for (int i = itemList.size() - 1; i >= 0; i--) {
                                if (itemList.get(i) instanceof TopicFolder) {
                                    TopicFolder item = (TopicFolder) itemList.get(i);
                                    if (!selectedFolders.isEmpty()) {
                                        for (int j = 0; j < selectedFolders.size(); j++) {
                                            if (selectedFolders.get(j).getId() == item.getId()) {
                                                itemList.remove(item);
                                            }
                                        }
                                    }
                                }
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            needRefresh = true;
                            updateEmptyState();
                            // clearSelection leaves selectedCount intact, so the subtraction below
                            // removes topics and folders together: 4 topics and 2 folders lower a
                            // count of 10 to 4.
                            clearSelection();
                            EventBus.getDefault().post(new RefreshEvent2("all"));
                            postRecycleListRefresh(500);
                            EventBus.getDefault().post(new RefreshEvent2("recycle_recovery_list"));
                            if (recycleCount > 0) {
                                recycleCount = recycleCount - selectedCount;
                            } else {
                                recycleCount = 0;
                            }
                            postRecycleCount(recycleCount);
                            CxToast.makeText(activity, stringTData.getMsg()).show();
                        } else {
                            CxToast.makeText(activity, stringTData.getErrorMsg()).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles pages from the history and selection loaders. It clears the lists on a first page,
     * converts "folder" records into TopicFolder rows and "topic" or "invitation" records into
     * Topic rows, then updates paging, the footer and the empty state. Records of any other type
     * are skipped.
     */
    private Observer<TData<TopicRecycleList>> topicObserver = new Observer<TData<TopicRecycleList>>() {
        @Override
        public void onChanged(@Nullable TData<TopicRecycleList> topicListTData) {
            // The spinner and pull-to-refresh state end on every response, including failures.
            progressView.setVisibility(View.GONE);
            listView.onRefreshComplete();
            if (topicListTData.getResult() == 1) {
                TopicRecycleList topicRecycleList = topicListTData.getData();
                // An empty cursor means this response is page one (initial load, pull-to-refresh
                // or reset), so earlier rows and type lists must go before the new ones arrive.
                if (StringUtils3.isEmpty(searchKey)) {
                    // folderList and topicList are cleared with the list, so selectAll only sees
                    // items from the current load.
                    folderList.clear();
                    topicList.clear();
                    if (recycleList != null && recycleList.size() > 0) {
                        recycleList.clear();
                    }
                    if (itemList != null && itemList.size() > 0) {
                        itemList.clear();
                    }
                }
                // Replaced with the page's records; if the server sends none, the empty-page
                // branch below runs.
                recycleList = topicRecycleList.getList();
                if (recycleList != null && recycleList.size() > 0) {
                    emptyHintView.setVisibility(View.GONE);
                    // Records were found, so the host is told to hide its menu.
                    if (menuListener != null) {
                        menuListener.onMenuVisibilityChanged(false);
                    }
                    for (int i = 0; i < recycleList.size(); i++) {
                        TopicRecycleInfo topicRecycleInfo = recycleList.get(i);
                        TopicFolderAndTopic content = topicRecycleInfo.getContent();
                        String type = topicRecycleInfo.getDataType();
                        if (TextUtils.equals(type, "folder")) {
                            TopicFolder folder = new TopicFolder();
                            folder.setCircleId(content.getCircleId());
                            folder.setCount(content.getCount());
                            folder.setCreateTime(content.getCreateTime());
                            // The content id goes through a string to an Integer, so 42 becomes
                            // "42" and then 42; an id that is not numeric would throw
                            // NumberFormatException.
                            folder.setId(Integer.valueOf("" + content.getId()));
                            folder.setName(content.getName());
                            folder.setTop(content.getTop());
                            folder.setUid(content.getUid());
                            folder.setLastUpdateTime(content.getLastUpdateTime());
                            folder.setLastTopic(content.getLastTopic());
                            folder.setPid(content.getPid());
                            folder.setFolder_uuid(content.getFolder_uuid());
                            //保存recycleInfo的id,用于还原
                            folder.setdId(topicRecycleInfo.getId());
                            folderList.add(folder);
                            itemList.add(folder);

                        } else if (TextUtils.equals(type, "topic") ||
                                TextUtils.equals(type, "invitation")) {
                            Topic topic = new Topic();
                            // Only on the picking screen can rows be clickable, and there only
                            // "topic" records are; "invitation" records never are.
                            if (recycleType == MODE_SELECTION) {
                                if (TextUtils.equals(topicRecycleInfo.getDataType(), "topic")) {
                                    topic.setClickable(true);
                                } else {
                                    topic.setClickable(false);
                                }
                            } else {
                                topic.setClickable(false);
                            }
                            topic.setGroup(group);
                            topic.setReason(topicRecycleInfo.getReason());
                            topic.setChoice(content.getChoice());
                            topic.setContent(content.getContent());
                            String imgs = content.getContent_imgs();
                            // The image field is a semicolon-separated list: "a.jpg;b.jpg" gives
                            // two TopicImage entries, and an empty field leaves the topic's images
                            // unset.
                            if (!TextUtils.isEmpty(imgs)) {
                                String[] images = imgs.split(";");
                                if (images != null) {
                                    List<TopicImage> topicImages = new ArrayList<>();
                                    for (int n = 0; n < images.length; n++) {
                                        TopicImage topicImage = new TopicImage();
                                        topicImage.setImgUrl(images[n]);
                                        topicImages.add(topicImage);
                                    }
                                    topic.setContent_imgs(topicImages);
                                }
                            }
                            topic.setCreaterId(content.getCreaterId());
                            topic.setCreaterName(content.getCreaterName());
                            topic.setCreate_time(content.getCreate_time());
                            // getId is the content id, which the single-item handlers use to find
                            // rows; the dId set below is the record id sent to the server.
                            topic.setId(content.getId());
                            topic.setIsPraise(content.getIsPraise());
                            topic.setLastReply(content.getLastReply());
                            topic.setPhoto(topicRecycleInfo.getPhoto());
                            topic.setPraise_count(content.getPraise_count());
                            topic.setReply_count(content.getReply_count());
                            topic.setTitle(content.getTitle());
                            topic.setUpdate_time(content.getUpdate_time());
                            topic.setCreaterFacility(content.getCreaterFacility());
                            topic.setFolderId(content.getFolderId());
                            topic.setTop(content.getTop());
                            topic.setIsRepost(content.getIsRepost());
                            topic.setType(content.getType());
                            topic.setAttachment(content.getAttachment());
                            topic.setReadPersonCount(content.getReadPersonCount());
                            topic.setShareUrl(content.getShareUrl());
                            topic.setAlreadlyRead(content.getAlreadlyRead());
                            topic.setUuid(content.getUuid());
                            topic.setBbsid(content.getBbsid());
                            // The creator puid comes from the record, not the content, and is the
                            // key that getFlowerData looks up.
                            topic.setCreate_puid(topicRecycleInfo.getCreaterPuid());
                            topic.setRemind(content.getRemind());
                            topic.setTags(content.getTags());
                            //保存recycleInfo的id,用于还原
                            topic.setdId(topicRecycleInfo.getId());
                            topic.setLabel(content.getLabel());
                            topicList.add(topic);
                            itemList.add(topic);
                        }
                    }
                    // In choice mode the select-all label depends on the row count, so it is
                    // refreshed after new rows arrive.
                    if (choiceMode) {
                        updateToolbar();
                    }
                    // The next load-more call sends this cursor, so that response is appended
                    // instead of cleared.
                    pageIndex = topicRecycleList.getLastPage();
                    searchKey = topicRecycleList.getLastValue();
                    initFlowerLoader();
                    adapter.notifyDataSetChanged();
                    // A last page of 1 turns off load-more; any other value leaves it on.
                    noMoreData = pageIndex == 1;
                    if (noMoreData) {
                        listView.setHasMoreData(false);
                    } else {
                        listView.setHasMoreData(true);
                    }
                    // The footer tip comes back 1 s later, once the list has laid out the new
                    // rows.
                    if (!itemList.isEmpty()) {
                        handler.postDelayed(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                listView.updateFooterTip(true, "");
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        }, 1000);
                    } else {
                        listView.hideFooterTip();
                    }
                } else {
                    // An empty page removes the menu button and tells the host to show its own
                    // menu.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    listView.hideFooterTip();
                    menuButton.setVisibility(View.GONE);
                    // Rows kept from earlier pages still count, so the empty hint appears only
                    // when nothing at all is listed.
                    if (itemList != null && !itemList.isEmpty()) {
                        emptyHintView.setVisibility(View.GONE);
                    } else {
                        emptyHintView.setVisibility(View.VISIBLE);
                    }
                    if (menuListener != null) {
                        menuListener.onMenuVisibilityChanged(true);
                    }
                    // A choice-mode screen with nothing to pick runs onBackPressed, which only
                    // schedules a reload when needRefresh is set.
                    if (choiceMode) {
                        onBackPressed();
                    }
                }
            } else {
                // On failure the rows stay as they were and only the error message is toasted.
                CxToast.makeText(activity, "" + topicListTData.getErrorMsg()).show();
            }
        }
    };

    /**
     * Handles pages from the invitation loader (typeValue 1). It keeps only "invitation" records
     * that carry a topic and builds one Topic row per record. Values come from the topic first,
     * then are overridden by firstInvitation where it has content or a name, and finally by the
     * invitation itself.
     */
    private Observer<TData<TopicRecycleList>> invitationObserver = new Observer<TData<TopicRecycleList>>() {
        @Override
        public void onChanged(@Nullable TData<TopicRecycleList> topicListTData) {
            progressView.setVisibility(View.GONE);
            listView.onRefreshComplete();
            if (topicListTData.getResult() == 1) {
                TopicRecycleList topicRecycleList = topicListTData.getData();
                if (StringUtils3.isEmpty(searchKey)) {
                    folderList.clear();
                    topicList.clear();
                    if (recycleList != null && recycleList.size() > 0) {
                        recycleList.clear();
                    }
                    if (itemList != null && itemList.size() > 0) {
                        itemList.clear();
                    }
                }
                recycleList = topicRecycleList.getList();
                if (recycleList != null && recycleList.size() > 0) {
                    emptyHintView.setVisibility(View.GONE);
                    if (menuListener != null) {
                        menuListener.onMenuVisibilityChanged(false);
                    }
                    for (int i = 0; i < recycleList.size(); i++) {
                        TopicRecycleInfo topicRecycleInfo = recycleList.get(i);
                        TopicFolderAndTopic content = topicRecycleInfo.getContent();
                        InvitationBean firstInvitation = null;
                        InvitationBean invitation = null;
                        TopicFolderAndTopic topic = null;
                        // content may be null; the fields below then stay null, and a record
                        // without a topic is skipped.
                        if (content != null) {
                            firstInvitation = content.getFirstInvitation();
                            invitation = content.getInvitation();
                            topic = content.getTopic();
                        }
                        String type = topicRecycleInfo.getDataType();
                        // Other record types, and invitations without a topic, add no row.
                        if (TextUtils.equals(type, "invitation") && topic != null) {
                            Topic topic1 = new Topic();
                            // Inside this branch the type is "invitation", so the "topic" test
                            // never matches and these rows are never clickable.
                            if (recycleType == MODE_SELECTION) {
                                if (TextUtils.equals(topicRecycleInfo.getDataType(), "topic")) {
                                    topic1.setClickable(true);
                                } else {
                                    topic1.setClickable(false);
                                }
                            } else {
                                topic1.setClickable(false);
                            }
                            topic1.setGroup(group);
                            topic1.setReason(topicRecycleInfo.getReason());
                            topic1.setChoice(topic.getChoice());
                            // Content and creator name prefer the first invitation when it has a
                            // non-empty value, and fall back to the topic.
                            if (firstInvitation != null && !StringUtils3.isEmpty(firstInvitation.getContent())) {
                                topic1.setContent(firstInvitation.getContent());
                            } else {
                                topic1.setContent(topic.getContent());
                            }

                            String imgs = topic.getContent_imgs();
                            if (!TextUtils.isEmpty(imgs)) {
                                String[] images = imgs.split(";");
                                if (images != null) {
                                    List<TopicImage> topicImages = new ArrayList<>();
                                    for (int n = 0; n < images.length; n++) {
                                        TopicImage topicImage = new TopicImage();
                                        topicImage.setImgUrl(images[n]);
                                        topicImages.add(topicImage);
                                    }
                                    topic1.setContent_imgs(topicImages);
                                }
                            }
                            topic1.setCreaterId(topic.getCreaterId());
                            if (firstInvitation != null && !StringUtils3.isEmpty(firstInvitation.getCreaterName())) {
                                topic1.setCreaterName(firstInvitation.getCreaterName());
                            } else {
                                topic1.setCreaterName(topic.getCreaterName());
                            }
                            topic1.setCreate_time(topic.getCreate_time());
                            topic1.setId(topic.getId());
                            topic1.setIsPraise(topic.getIsPraise());
                            topic1.setLastReply(topic.getLastReply());
                            topic1.setPhoto(topicRecycleInfo.getPhoto());
                            topic1.setPraise_count(topic.getPraise_count());
                            topic1.setReply_count(topic.getReply_count());
                            topic1.setTitle(topic.getTitle());
                            topic1.setUpdate_time(topic.getUpdate_time());
                            topic1.setCreaterFacility(topic.getCreaterFacility());
                            topic1.setFolderId(topic.getFolderId());
                            topic1.setTop(topic.getTop());
                            topic1.setIsRepost(topic.getIsRepost());
                            topic1.setType(topic.getType());
                            topic1.setAttachment(topic.getAttachment());
                            topic1.setReadPersonCount(topic.getReadPersonCount());
                            topic1.setShareUrl(topic.getShareUrl());
                            topic1.setAlreadlyRead(topic.getAlreadlyRead());
                            topic1.setUuid(topic.getUuid());
                            topic1.setBbsid(topic.getBbsid());
                            // When a first invitation exists, its creator puid is used and the row
                            // is marked with reply sign 1; otherwise the record's puid is used
                            // with reply sign 0.
                            if (firstInvitation != null) {
                                topic1.setCreate_puid("" + firstInvitation.getCreaterPuid());
                                topic1.setReplySign(1);
                            } else {
                                topic1.setCreate_puid(topicRecycleInfo.getCreaterPuid());
                                topic1.setReplySign(0);
                            }
                            topic1.setRemind(topic.getRemind());
                            topic1.setTags(topic.getTags());
                            //保存recycleInfo的id,用于还原
                            topic1.setdId(topicRecycleInfo.getId());
                            topic1.setLabel(topic.getLabel());
                            // The forward attachment is built here, before the invitation
                            // overrides below, so it reflects the topic's title and id. Only the
                            // attachments may already have been swapped for the invitation's when
                            // it has any.
                            if (topic1.getGroup() != null) {
                                if (invitation != null && invitation.getAttachment() != null && invitation.getAttachment().size() > 0) {
                                    topic1.setAttachment(invitation.getAttachment());
                                }
                                Attachment attachment = ForwardAttachmentFactory.createTopicAttachment(topic1);
                                ArrayList<Attachment> attachments = new ArrayList<>();
                                attachments.add(attachment);
                                topic1.setTransitionAttachment(attachments);
                            }

                            // When the invitation is present it replaces title (cleared), content,
                            // time, id, creator name, puid and creator id. Images are replaced
                            // only when the invitation has some; otherwise the topic's images
                            // remain.
                            if (invitation != null) {
                                topic1.setTitle("");
                                topic1.setContent(invitation.getContent());

                                String imgs1 = invitation.getContent_imgs();
                                if (!TextUtils.isEmpty(imgs1)) {
                                    String[] images1 = imgs1.split(";");
                                    if (images1 != null) {
                                        List<TopicImage> topicImages = new ArrayList<>();
                                        for (int n = 0; n < images1.length; n++) {
                                            TopicImage topicImage = new TopicImage();
                                            topicImage.setImgUrl(images1[n]);
                                            topicImages.add(topicImage);
                                        }
                                        topic1.setContent_imgs(topicImages);
                                    }
                                }

                                topic1.setCreate_time(invitation.getCreate_time());
                                topic1.setId(invitation.getId());
                                topic1.setCreaterName(invitation.getCreaterName());
                                topic1.setCreate_puid("" + invitation.getCreaterPuid());
                                topic1.setCreaterId(invitation.getCreater_id());
                            }
                            topicList.add(topic1);
                            itemList.add(topic1);
                        }
                    }
                    if (choiceMode) {
                        updateToolbar();
                    }
                    // Same paging rule as topicObserver: the cursor feeds the next load and a last
                    // page of 1 turns off load-more.
                    pageIndex = topicRecycleList.getLastPage();
                    searchKey = topicRecycleList.getLastValue();
                    initFlowerLoader();

                    adapter.notifyDataSetChanged();
                    noMoreData = pageIndex == 1;
                    if (noMoreData) {
                        listView.setHasMoreData(false);
                    } else {
                        listView.setHasMoreData(true);
                    }
                    if (!itemList.isEmpty()) {
                        handler.postDelayed(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                listView.updateFooterTip(true, "");
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        }, 1000);
                    } else {
                        listView.hideFooterTip();
                    }
                } else {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    listView.hideFooterTip();

                    menuButton.setVisibility(View.GONE);
                    emptyHintView.setVisibility(View.VISIBLE);
                    if (menuListener != null) {
                        menuListener.onMenuVisibilityChanged(true);
                    }
                    if (choiceMode) {
                        onBackPressed();
                    }
                }
            } else {
                // On failure the rows stay as they were and only the error message is toasted.
                CxToast.makeText(activity, "" + topicListTData.getErrorMsg()).show();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView, which happens before the argument check, so
        // it runs for every created view.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Row taps do nothing here beyond instrumentation; row actions come through
        // adapterCallback.
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Receives RefreshEvent2 on every registered instance. Only "recycle_list" is acted on: it
     * shows the spinner and reloads from page one. Other actions such as "all" are ignored here.
     */
    @Subscribe
    public void onRefreshData(RefreshEvent2 event) {
        String action = event.getAction();
        if (action.equals("recycle_list")) {
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
            resetAndLoad(group.getBbsid(), "");
        }
    }

    /**
     * Shows batch edit and clear below the anchor's end edge, shifted 4 dp and 12 dp back from the
     * anchor, and passes the tapped text to handleMenuItem after dismissing the popup.
     */
    public void showPopupMenu(View anchorView) {
        List<String> list = buildMenuItems();

        PopupMenu2 popupMenu = new PopupMenu2();
        popupMenu.show(activity, list);
        popupMenu.showAsDropDown(anchorView, Gravity.BOTTOM | Gravity.END,
                (int) -DimensionUtils.dpToPx(getContext(), 4),
                (int) -DimensionUtils.dpToPx(getContext(), 12));
        popupMenu.setOnMenuClickedListener(new PopupMenu2.OnMenuClickedListener() {
            @Override
            public void onClickItem(String item) {
                popupMenu.dismiss();
                TopicRecycleBinOverallFragment.this.handleMenuItem(item);
            }
        });
    }

    /**
     * Matches the tapped text against the static labels. Batch edit opens a new recycle-bin screen
     * in choice mode; clear asks for confirmation before emptying the bin.
     */
    private void handleMenuItem(String item) {
        if (StringUtils3.isEqual(item, batchEditLabel)) {
            // The new screen seeds its counter from group.getRecycleCount, so the current count is
            // written back before the group is bundled.
            if (group != null) {
                group.setRecycleCount(recycleCount);
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("group", group);
            bundle.putString("topTitleText", getString(R.string.common_batch_edit));
            // Invitation mode passes recycleType 5, the others pass 1; neither equals
            // MODE_SELECTION. typeValue is not put in the bundle, so the new screen reads 0 and
            // loads through loadRecycleHistory.
            if (typeValue == 1) {
                bundle.putInt("recycleType", 5);
            } else {
                bundle.putInt("recycleType", 1);
            }
            // The key spelling matches what readArguments reads.
            bundle.putBoolean("choiceModel", true);
            TopicRecycleBinActivity.startRecycleBin(activity, bundle);
        } else if (StringUtils3.isEqual(item, clearRecycleLabel)) {
            showClearDialog();
        }
    }

    /**
     * Clearing runs only on the positive button; the negative button has no listener.
     */
    private void showClearDialog() {
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(getString(R.string.note_recyclebin_clear_notice));
        dialog.setPositiveButton(getString(com.gartetor.R.string.note_clear), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clearRecycleBin();
            }
        }).setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    /**
     * In invitation mode this calls emptyRecycleBin, otherwise countRecycledTopics. On result 1 it
     * empties the list, stops refresh and footer, posts "all" and a count of 0, and shows the
     * empty state; other results only toast the error.
     */
    private void clearRecycleBin() {
        if (typeValue == 1) {
            resultSource = viewModel.emptyRecycleBin(group.getBbsid());
        } else {
            resultSource = viewModel.countRecycledTopics(group.getBbsid());
        }
        resultSource.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData.getResult() == 1) {
                    if (itemList != null) {
                        itemList.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (listView != null) {
                        listView.onRefreshComplete();
                        listView.hideFooterTip();
                    }

                    EventBus.getDefault().post(new RefreshEvent2("all"));
                    // The bin is empty now, so the stored and the posted count are both 0.
                    TopicRecycleBinOverallFragment.this.recycleCount = 0;
                    int recycleCount = 0;
                    EventBus.getDefault().post(new RefreshEvent2("recycleCount", 0, recycleCount));
                    menuButton.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    emptyHintView.setVisibility(View.VISIBLE);

                } else {
                    CxToast.makeText(activity, stringTData.getErrorMsg()).show();
                }

            }
        });

    }

    /**
     * Matches by uuid; a topic whose uuid is empty never counts as selected, even if the same
     * object is in the list.
     */
    private boolean isTopicSelected(Topic selectTopic) {
        for (Topic topic : selectedTopics) {
            if (!StringUtils3.isEmpty(selectTopic.getUuid()) && StringUtils3.isEqual(selectTopic.getUuid(), topic.getUuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first selected topic with the same uuid and stops. The loop also stops at a null
     * entry without looking further.
     */
    private void removeTopicFromSelection(Topic topic) {
        for (int i = 0; i < selectedTopics.size(); i++) {
            Topic item = selectedTopics.get(i);
            if (item == null) {
                return;
            }
            if (StringUtils3.isEqual(item.getUuid(), topic.getUuid())) {
                selectedTopics.remove(i);
                return;
            }
        }

    }

    /**
     * Matches by folder_uuid; selected entries with an empty folder_uuid never match.
     */
    private boolean isFolderSelected(TopicFolder topicFolder) {
        for (TopicFolder topic : selectedFolders) {
            if (!StringUtils3.isEmpty(topic.getFolder_uuid()) && StringUtils3.isEqual(topicFolder.getFolder_uuid(), topic.getFolder_uuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first entry with the same folder_uuid and stops; a null entry ends the search
     * early.
     */
    private void removeFolderFromSelection(TopicFolder topicFolder) {
        for (int i = 0; i < selectedFolders.size(); i++) {
            TopicFolder item = selectedFolders.get(i);
            if (item == null) {
                return;
            }
            if (StringUtils3.isEqual(item.getFolder_uuid(), topicFolder.getFolder_uuid())) {
                selectedFolders.remove(i);
                return;
            }
        }
    }

    /**
     * Adds "save to cloud" only when the attachment type is one of the four codes listed; for any
     * other type the menu stays unchanged.
     */
    private void addSaveMenuItem(List<String> menus, Attachment attachment) {
        int attachmentType = attachment.getAttachmentType();
        if (attachmentType == 29 || attachmentType == 18 || attachmentType == 38 || attachmentType == 26) {
            menus.add(getString(R.string.save_to_cloud));
        }
    }
}
