/*
 * Shows a paged feed of topic, note, subject-link and recommendation rows, fetched from the server
 * through LoaderManager loaders, and lets the user open, praise, share, copy, move, delete or hide
 * them. onAttach reads the arguments and shared managers, onCreateView inflates the layout plus
 * standalone header bars, bindViews wires the views and picks the list headers, and
 * onActivityCreated builds the adapter and requests the first page. Each server request runs under
 * a fixed loader ID, and its callback edits the shared dynamicList and then notifies the adapter.
 * The paging fields pageIndex, nextUpdateTime, nextIndexId and loadedCount are reset together
 * before any reload from the top. EventBus events from other screens patch or remove matching rows
 * in place.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicNote;
import com.elnoren.mobile.group.DynamicPersonInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.DynamicTopic;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.GroupRefreshNotifier;
import com.elnoren.mobile.group.GroupUnreadMessage;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicPraiseLoader;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.dao.GroupUnreadMessageDao;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.ShareTopicOpenEvent;
import com.elnoren.mobile.login.ui.PersonActivityLauncher;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.DataDynamicListLoader;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteStateNotifier;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.FloatListRelativeLayout;
import com.elnoren.mobile.note.widget.FloatListView;
import com.elnoren.mobile.note.widget.ShareDynamicItemView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.MsgLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.database.NoteImageDao;
import app.event2.NoteFetchResult;
import app.event2.NoteHolder;
import app.event2.NotesAndBooks;
import app.event2.TopicHolder;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import app.event4.ContextHolder;
import search.SearchHistoryDao;
import task.TaskCallback;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment listens for clicks on the back button, the search bar and the reload view, re-skins
 * itself on night-mode changes, and acts as a SearchPresenter driven through setListener2 and
 * onQueryChanged. A non-null listener switches it into search-result mode. In that mode the title
 * bar is hidden, no search header is added, and no page loads until a keyword arrives through
 * onQueryChanged.
 */
@NBSInstrumented
public class FlowerDynamicListFragment extends BaseFragment implements View.OnClickListener, NightModeHelper.NightModeListener, SearchPresenter {

    public static final String TAG = "FlowerDynamicListFragment";
    /**
     * Request codes for startActivityForResult. onActivityResult acts only on
     * REQUEST_VALIDATE_FRIEND and REQUEST_REFRESH, and only when the result is RESULT_OK; the
     * other codes pass through without effect.
     */
    public static final int REQUEST_REFRESH = 1004;
    public static final int REQUEST_NOTE_LIST = 1085;
    public static final int REQUEST_TOPIC_BODY = 62228;
    public static final int REQUEST_MOVE_FOLDER = 662;
    public static final int REQUEST_VALIDATE_FRIEND = 65059;
    public static final int REQUEST_CREATE_TOPIC = 62227;
    public static final int REQUEST_SELECT_CONTACT = 65320;
    public static final int REQUEST_GROUP_SETTING = 62241;
    /**
     * Set in onAttach and used as the Context for every dialog, toast, intent, DAO and URL builder
     * here. View setup and loading therefore depend on the fragment being attached first.
     */
    public Activity hostActivity;
    /**
     * The rows behind the adapter. Items may be DynamicDataInfo, DynamicRecommend or
     * DynamicRecommendList, so every loop checks instanceof before casting. The list is created in
     * onActivityCreated and replaced by a new list in resetAndReload and both hide callbacks, so
     * no code should hold an old reference to it.
     */
    public List<Parcelable> dynamicList;

    public ShareDynamicListAdapter adapter;
    public Button leftButton, rightButton, rightButton2;
    public TextView titleView;
    public View reloadView, loadingView;
    public View rootContainer, searchContainer;
    public View noticeBarView;

    /**
     * Argument key. A value of 1 keeps the praise/read bar out of the list header in bindViews,
     * and applyHeaderVisibility then hides the title bar and turns off pull-to-refresh.
     */
    public static final String HIDE_HEADER_KEY = "hideHeader";
    public NoteBookDao noteBookDao;
    public SearchBar searchBar;

    /**
     * Loader IDs. Each request destroys its ID before calling initLoader, because initLoader on a
     * live ID reuses the existing loader and ignores the new URL. Each callback destroys the ID
     * again when it finishes, so the same result is not delivered twice.
     */
    public static final int LOADER_ID_DYNAMIC_LIST = 66;
    public static final int LOADER_ID_TOPIC_DETAIL = 19;// 话题 详情
    public static final int LOADER_ID_NOTE_DETAIL = 18;// 笔记 详情

    public static final int LOADER_ID_CIRCLE_HIDE = 6;// 不看小组动态
    public static final int LOADER_ID_CIRCLE_ATTENTION = 34;// 关注小组
    public static final int LOADER_ID_DELETE = 5;// 删除
    public static final int LOADER_ID_UNUSED = 68;
    /**
     * Shared by loadPraiseCount and requestHidePerson. Starting either one destroys any pending
     * load of the other, and each one's callback is only used by the request that started it.
     */
    public static final int LOADER_ID_PRAISE_COUNT = 2;// 赞的总数
    public static final int LOADER_ID_PERSON_ATTENTION = 33;// 关注联系人
    /**
     * Rows requested per page in buildListUrl. Together with the page-3 check in
     * DynamicListCallback, this sets loadedCount to 60 when no rows were merged away.
     */
    public static final int PAGE_SIZE = 20;
    public String sortType;
    /**
     * Next page to request; 1 means the next successful result replaces the list instead of adding
     * to it. It is incremented after each successful load and is not sent to the server, which
     * pages by the cursor fields below.
     */
    public int pageIndex = 1;// 页号
    public String keyword;
    public LiveStatusManager chatManager;

    public SqliteNoteDao noteDao;// 笔记管理
    public String title;
    public FloatListView listView;
    public FloatListRelativeLayout floatLayout;
    public TextView noDataTipView;
    public String noteBookCid, noteBookName;// 笔记本 Cid,名称
    public SearchHistoryDao circleManager;
    public PersonGroupDataManager contactManager; // 联系人管理

    /**
     * Size of dynamicList right after the third page loads, and 0 before that. The scroll listener
     * shows the back-to-top button only once the visible window passes this many rows, so the
     * button never appears before page 3.
     */
    public int loadedCount = 0;
    public TextView praiseCountView, readCountView;
    public View praiseCountBar;
    public int hideHeaderMode;// 隐藏标题模式
    public View noticeBar;
    public View secondReloadView;

    /**
     * Raised while a topic praise request is in flight. It is sent to GroupRefreshNotifier both
     * when the request starts and when it completes.
     */
    public Boolean praiseState = false;
    /**
     * Read from the "gender" argument, or -1 when absent. bindViews uses it to choose the prefix
     * of the notice text.
     */
    public int gender = -1;
    /**
     * Set when the list shows the signed-in user's own items, matched by uid or puid. It is set
     * even when hideHeaderMode keeps the praise bar out of the header.
     */
    public boolean headerShown;
    public String personPuid;
    /**
     * True once bindViews adds the search bar as a list header. DynamicListCallback clears it when
     * a successful load leaves the list empty.
     */
    public boolean searchHeaderAdded = false;
    public int order;
    /**
     * Non-null only in search-result mode, set through setListener2. bindViews and
     * onActivityCreated read it once to choose headers and title-bar visibility, so it has to be
     * set before onCreateView to take effect there.
     */
    public SearchResultListener listener;
    /**
     * Created with the fragment on the main thread. Delayed footer updates and the delayed error
     * handling after a failed load are posted to it.
     */
    public Handler handler = new Handler();
    public boolean loadingFlag = false;

    public String friendUid;
    public View coverView;
    public NoteImageDao flowerManager;

    /**
     * The "tag" argument. "note" and "topic" choose the feed kind in buildListUrl. "note_topic",
     * "note" or "topic" also allow openItemFragment to drill into a row's source. Any other value
     * loads the default feed and disables that drill-down.
     */
    public String listType = "";

    public DynamicListTitleBar titleBar;

    public long lastDeleteTime = 0l;
    public ImageView backTopView;
    /**
     * Paging cursor returned with each page and sent with the next request. Both fields are
     * cleared for page 1. An update time of "-1" from the server tells DynamicListCallback to turn
     * paging off.
     */
    public String nextUpdateTime = "";
    public String nextIndexId = "";
    public String noticeText = "";
    public LoaderManager loaderManager;
    /**
     * Width of one of three thumbnail columns: the screen width minus 36dp, divided by 3. For a
     * 1080px screen at density 3 this is (1080 - 108) / 3 = 324px.
     */
    public int itemWidth;
    public int screenHeight;
    public NBSTraceUnit traceUnit;

    /**
     * How startDynamicDetail opens a row: CLICK opens the item, DETAIL opens it as a detail view,
     * and REPLY opens it at its last reply. OPEN_TYPE_NORMAL below has the same value as
     * OPEN_TYPE_CLICK, so a plain item click takes the CLICK branch.
     */
    public static final int OPEN_TYPE_CLICK = 1;
    public static final int OPEN_TYPE_DETAIL = 2;
    public static final int OPEN_TYPE_REPLY = 3;


    /**
     * Sets notebook arguments only when noteBookCid is non-empty. Otherwise the fragment has no
     * arguments at all, and onAttach leaves every argument-driven field at its initial value.
     */
    public static FlowerDynamicListFragment newInstance(String noteBookCid, String noteBookName, String tab) {
        FlowerDynamicListFragment fragment = new FlowerDynamicListFragment();
        if (!StringUtils3.isEmpty(noteBookCid)) {
            Bundle bundle = new Bundle();
            bundle.putString("noteBookCid", noteBookCid);
            bundle.putString("noteBookName", noteBookName);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    public static final int OPEN_TYPE_NORMAL = 1;

    /**
     * Inflates the search bar, the notice bar and the praise/read bar on their own, with no
     * parent, so bindViews can add some of them as list headers later. The main layout comes from
     * getLayoutId, which a subclass can override. The tracing begin and end calls surround this
     * work.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.note.ui.FlowerDynamicListFragment", container);
        super.onCreateView(inflater, container, savedInstanceState);

        searchBar = (SearchBar) inflater.inflate(com.gartetor.R.layout.search_bar_normal, null);
        noticeBar =inflater.inflate(R.layout.note_bar_less_notice,null);
        praiseCountBar = inflater.inflate(R.layout.flowernote_praisecount_readcount_bar, null);
        searchBar.setMode(NightModeHelper.getMode());
        View root = inflater.inflate(getLayoutId(), null);
        bindViews(root);

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.note.ui.FlowerDynamicListFragment");
        return root;
    }

    /**
     * Layout for onCreateView. It must contain every id that bindViews looks up, including
     * viewTitleBar, vgFloat, listView, viewCover, viewLoading, viewReload, viewReload2,
     * tvNoDataTip, btnLeft, btnRight, btnRight2, tvTitle, ivBackTop and container.
     */
    public int getLayoutId() {
        return R.layout.fragment_share_group_list;
    }

    /**
     * Runs before onCreateView, so bindViews can rely on the host activity, the LoaderManager, the
     * shared DAOs and managers, and the argument fields that decide headers, title and feed kind.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
        loaderManager = getLoaderManager();
        chatManager = LiveStatusManager.getInstance(activity);
        chatManager.onStart();

        chatManager.clearItems();
        flowerManager = NoteImageDao.getInstance(activity);
        noteBookDao = NoteBookDao.getInstance(hostActivity);
        noteDao = SqliteNoteDao.getInstance(hostActivity);
        circleManager = SearchHistoryDao.getInstance(hostActivity);
        contactManager = PersonGroupDataManager.getInstance(hostActivity);

        // With no arguments, noteBookCid, friendUid, personPuid and title stay null, order and
        // hideHeaderMode stay 0, gender stays -1, and listType keeps its initial value. In that
        // case the default home feed with a search header is shown.
        Bundle args = getArguments();
        if (args != null) {
            noteBookCid = args.getString("noteBookCid");
            noteBookName = args.getString("noteBookName");
            friendUid = args.getString("fuid");
            title = args.getString("title");
            order = args.getInt("order");
            personPuid = args.getString("puid");
            gender = args.getInt("gender", -1);
            listType = getArguments().getString("tag", "");
            hideHeaderMode = args.getInt(HIDE_HEADER_KEY);
        }
    }

    /**
     * Handles the views registered with this listener. Back finishes the host activity. The search
     * bar opens FlowerDynamicSearchActivity with this fragment's own arguments copied into the
     * intent. The reload view retries from the current cursor.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == leftButton) {
            hostActivity.finish();
        } else if (v == searchBar) {
            Intent intent = new Intent(hostActivity, FlowerDynamicSearchActivity.class);
            intent.putExtras(getArguments());
            startActivity(intent);
        } else if (v == reloadView) {
            loadDynamicItems(true);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Scrolls back to the top and reloads from page 1. When the first visible row is past 10, the
     * list first jumps to row 10 so the smooth scroll covers at most ten rows. For example, from
     * row 40 it jumps to 10 and then glides to 0. The glide and the reload start 20ms later, while
     * the back-to-top button hides at once.
     */
    public final void scrollToTopAndHideBtn() {
        if (listView != null) {
            int first = listView.getFirstVisiblePosition();
            if (first != 0) {
                if (first > 10) {
                    listView.setSelection(10);
                }

            }
            listView.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    listView.smoothScrollToPosition(0);
                    resetAndReload();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 20);
            backTopView.setVisibility(View.GONE);
        }
    }

    /**
     * EventBus registration lasts from here to onDestroy. Row events from other screens are
     * therefore handled whether or not the fragment is resumed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus and from night-mode changes. These were registered in onCreate
        // and bindViews.
        EventBus.getDefault().unregister(this);
        NightModeHelper.removeListener(this);
        super.onDestroy();
    }


    /**
     * Looks up the views, wires the listeners and decides which header rows the list gets. It
     * needs hostActivity, the argument fields and listener to be set already. It ends by
     * registering for night-mode changes and applying the current theme.
     */
    public final void bindViews(View parent) {

        searchContainer = searchBar.findViewById(R.id.container);
        noticeBarView = noticeBar.findViewById(R.id.noteNoticeBar);
        titleBar = (DynamicListTitleBar) parent.findViewById(R.id.viewTitleBar);
        // A tap on the title bar does the same as the back-to-top button.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                scrollToTopAndHideBtn();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        praiseCountView = (TextView) praiseCountBar.findViewById(R.id.tvPraiseCount);
        readCountView = (TextView) praiseCountBar.findViewById(R.id.tvReadCount);

        floatLayout = (FloatListRelativeLayout) parent.findViewById(R.id.vgFloat);
        listView = (FloatListView) parent.findViewById(R.id.listView);
        listView.setFooterBackground(0xfff5f6f8);
        listView.setFooterPaddingBottom((int) DimensionUtils.dpToPx(hostActivity, 8.0F));

        TextView tvNotice = (TextView) noticeBar.findViewById(R.id.tvNotice);
        // Picks a prefix by gender, then appends the fixed suffix after the switch. The notice bar
        // is inflated and filled here, but bindViews does not add it as a header.
        switch (gender){
            case 0:
                noticeText="";
                break;
            case 1:
                noticeText="";
                break;
                default:
                    noticeText="";
                    break;
        }
        noticeText+="的部分笔记，不在查看权限范围内哦";

        tvNotice.setText(noticeText);

        coverView = parent.findViewById(R.id.viewCover);
        coverView.setVisibility(View.GONE);
        loadingView = parent.findViewById(R.id.viewLoading);

        reloadView = parent.findViewById(R.id.viewReload);
        secondReloadView = parent.findViewById(R.id.viewReload2);
        secondReloadView.setClickable(false);
        noDataTipView = (TextView) parent.findViewById(R.id.tvNoDataTip);
        noDataTipView.setText("亲，小伙伴还没有共享笔记哦");
        reloadView.setOnClickListener(this);
        listView.setFooterMode(true);
        // Pull-to-refresh restarts from page 1 with a fresh list. Reaching the end of the list
        // requests the next page with the stored cursor.
        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {

            @Override
            public void onRefresh() {
                resetAndReload();
            }
        });

        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {

            @Override
            public void onLoadNextPage() {
                loadDynamicItems(false);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // The button shows only while the bottom of the visible window is past loadedCount,
            // which stays 0 until page 3. With loadedCount 60 and rows 55 to 62 on screen, 55 + 8
            // = 63 > 60, so it shows. Back at rows 40 to 47, the sum is 48, so it hides.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滚动超过第三页加载的位置后显示回到顶部按钮
                if (firstVisibleItem + visibleItemCount > loadedCount && totalItemCount > 0 && loadedCount > 0) {
                    backTopView.setVisibility(View.VISIBLE);
                } else {
                    backTopView.setVisibility(View.GONE);
                }
            }
        });
        // The search bar becomes a header only for the plain feed: not in search mode, not inside
        // a notebook, and not when order is 1.
        if (listener == null && TextUtils.isEmpty(noteBookCid) && order != 1) {
            listView.addHeaderView(searchBar);
            searchHeaderAdded = true;
        }

        // When the list belongs to the signed-in user (their uid equals friendUid or their puid
        // equals personPuid), the praise/read bar becomes a header unless hideHeaderMode is 1. The
        // totals are requested in either case.
        if ((!TextUtils.isEmpty(friendUid) || !TextUtils.isEmpty(personPuid)) && listener == null) {

            String myUid = AccountManager.getInstance().getAccount().getUid();
            String myPuid = AccountManager.getInstance().getAccount().getPuid();
            if (myUid.equals(friendUid) || (myPuid != null && myPuid.equals(personPuid))) {
                if (hideHeaderMode != 1) {
                    listView.addHeaderView(praiseCountBar);
                }
                headerShown = true;
                loadPraiseCount();

            }
        }

        searchBar.setOnClickListener(this);

        leftButton = (Button) parent.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        leftButton.setText("");
        leftButton.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.navigation_img_back, 0, 0, 0);
        rightButton = (Button) parent.findViewById(R.id.btnRight);
        rightButton2 = (Button) parent.findViewById(R.id.btnRight2);
        titleView = (TextView) parent.findViewById(R.id.tvTitle);
        backTopView = (ImageView) parent.findViewById(R.id.ivBackTop);
        rootContainer = parent.findViewById(R.id.container);
        backTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                scrollToTopAndHideBtn();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The listener is removed in onDestroy. applyTheme runs here so the first frame already
        // uses the current mode.
        NightModeHelper.addListener(this);
        applyTheme();
    }

    /**
     * Re-skins the views and redraws every row so the adapter can apply the new mode.
     */
    @Override
    public void onNightModeChanged() {
        applyTheme();
        adapter.notifyDataSetChanged();
    }

    /**
     * Every colour and background comes from NightModeHelper for the current mode. Calling this
     * again after a mode change is all that is needed to switch themes.
     */
    public final void applyTheme() {
        rootContainer.setBackgroundResource(NightModeHelper.getSkinResId(hostActivity, R.color.background));
        listView.setBackgroundResource(NightModeHelper.getSkinResId(hostActivity, R.color.background));
        titleView.setTextColor(NightModeHelper.getSkinColor(hostActivity, R.color.CommentTextColor));
        titleBar.titleView.setTextColor(NightModeHelper.getSkinColor(hostActivity, R.color.CommentTextColor));
        searchBar.applyMode(NightModeHelper.getMode());
        titleBar.setTitleBackgroundColor(NightModeHelper.getSkinResId(hostActivity, R.drawable.top_toolbar_bg));
    }

    /**
     * Creates the list and adapter, sets the title and buttons for the way the fragment was
     * opened, then loads the first page. Search mode hides the title bar. A notebook, friend or
     * person list hides the title bar's own container, shows the plain title and back button, and
     * hides the right button. The home feed keeps the title bar as laid out.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dynamicList = new ArrayList<>();
        adapter = new ShareDynamicListAdapter(hostActivity);
        adapter.setFromNoteBook(!StringUtils3.isEmpty(noteBookCid));
        // itemWidth and screenHeight are computed here because they need the attached activity and
        // its resources.
        itemWidth = (int) ((ScreenUtil.getScreenSize(hostActivity).getWidth() - DimensionUtils.dpToPx(hostActivity, 36.0F)) / 3.0F);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        if (listener != null) {// 更多搜索，不显示ActionBar
            titleBar.setVisibility(View.GONE);
        } else {// 笔记本进来
            if (!StringUtils3.isEmpty(noteBookCid) || !StringUtils3.isEmpty(friendUid) || !StringUtils3.isEmpty(personPuid)) {
                adapter.setFromHomeDynamic(false);
                titleBar.container.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                leftButton.setVisibility(View.VISIBLE);
                String aboutUserName = "";
                if (getArguments() != null) {
                    aboutUserName = getArguments().getString("aboutUserName", "");
                }
                // Title choice: the notebook name for a notebook. Otherwise the "title" argument.
                // Otherwise aboutUserName as a coloured span that opens that person's page, by uid
                // first and by puid when there is no uid. Otherwise the tab_note string.
                if (!StringUtils3.isEmpty(noteBookCid)) {
                    titleView.setText(noteBookName);
                } else if (!StringUtils3.isEmpty(friendUid) || !StringUtils3.isEmpty(personPuid)) {// 和Ta共享
                    if (!StringUtils3.isEmpty(title)) {
                        titleView.setText(title);
                    } else {
                        if (!StringUtils3.isEmpty(aboutUserName)) {
                            if (listType.equals("topic")) {
                                String tabName = aboutUserName + "";
                                SpannableString span = new SpannableString(tabName);
                                int start = 0;
                                int end = aboutUserName.length();
                                span.setSpan(new ForegroundColorSpan(Color.parseColor("")), start,
                                        end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                titleView.setText(span);
                            } else {
                                String tabName = aboutUserName + "";
                                SpannableString span = new SpannableString(tabName);
                                int start = 0;
                                int end = aboutUserName.length();
                                span.setSpan(new ForegroundColorSpan(Color.parseColor("")), start,
                                        end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                titleView.setText(span);
                            }
                            titleView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    NBSActionInstrumentation.onClickEventEnter(v);
                                    if (!StringUtils3.isEmpty(friendUid)) {
                                        PersonActivityLauncher.startPersonActivityForUser(hostActivity, friendUid);
                                    } else if (!StringUtils3.isEmpty(personPuid)) {
                                        PersonActivityLauncher.startPersonActivityByPuid(hostActivity, personPuid);
                                    }
                                    NBSActionInstrumentation.onClickEventExit();
                                }
                            });
                        } else {
                            titleView.setText(hostActivity.getString(R.string.tab_note));
                        }
                    }
                }
                rightButton.setVisibility(View.GONE);
            }
        }

        // The adapter gets no join-group or load-more listener and hasMoreData false. Paging comes
        // from the list view's own next-page listener set in bindViews.
        adapter.setContentItemListener(itemCallback);
        adapter.setJoinGroupListener(null);
        adapter.setOnLoadMoreDataListener(null);
        adapter.setHasMoreData(false);
        adapter.setTag(listType);
        listView.setAdapter(adapter);
        bindListListeners();
        // applyHeaderVisibility runs last, so hideHeaderMode 1 overrides the title-bar visibility
        // chosen above.
        loadDynamicItems(false);
        applyHeaderVisibility();
    }

    /**
     * Item clicks open a row and long clicks show the edit menu. parent.getItemAtPosition maps the
     * position through the list's header-aware adapter, so the search and praise header rows do
     * not shift the rows.
     */
    public final void bindListListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Ignores a click within 1000ms of the previous one, or after the host activity is
                // destroyed.
                if (CommonUtils.isFastClick(1000L)||ImageLoader2.isActivityDestroyed(hostActivity)) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                // DynamicDataInfo rows open through openDynamicByModeAll with OPEN_TYPE_NORMAL,
                // and recommendations open through openRecommendDetail. A DynamicRecommendList
                // row, or an empty position, returns before the search follow-up below.
                Parcelable o = (Parcelable) parent.getItemAtPosition(position);
                if (o == null) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                } else if (o instanceof DynamicDataInfo) {
                    DynamicDataInfo dynamicInfo = (DynamicDataInfo) o;
                    openDynamicByModeAll(dynamicInfo, OPEN_TYPE_NORMAL);
                } else if (o instanceof DynamicRecommend) {
                    DynamicRecommend recommend = (DynamicRecommend) o;
                    openRecommendDetail(recommend);
                } else if (o instanceof DynamicRecommendList) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                // After a row opens from a keyword search, the host activity is posted on EventBus
                // and the search listener is told to close.
                if (!StringUtils3.isEmpty(keyword)) {
                    EventBus.getDefault().post(new ContextHolder(hostActivity));
                }
                if (listener != null) {
                    listener.onClosed();
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A throttled long click, or one after the activity is destroyed, returns false
                // and so is not consumed. Every other case returns true, even when no menu is
                // shown.
                if (CommonUtils.isFastClick(500L)||ImageLoader2.isActivityDestroyed(hostActivity))
                    return false;
                Parcelable o = (Parcelable) parent.getItemAtPosition(position);
                if (o != null && o instanceof DynamicDataInfo) {
                    DynamicDataInfo dynamicInfo = (DynamicDataInfo) o;

                    int dataType = dynamicInfo.getType();

                    // Only type 1 and type 2 rows get a menu. If the pressed view is not a
                    // ShareDynamicItemView, getChildViewAt fetches the row view for that position.
                    if (dataType == 2 || dataType == 1) {

                        if (view instanceof ShareDynamicItemView) {
                            showPopupMenu(dynamicInfo, (ShareDynamicItemView) view, dataType);
                        } else {
                            View child = getChildViewAt(position);
                            if (child instanceof ShareDynamicItemView) {
                                showPopupMenu(dynamicInfo, (ShareDynamicItemView) child, dataType);
                            }
                        }
                    }

                }
                return true;
            }
        });

    }

    /**
     * Opens a recommendation by its type code. Code 1 opens the topic body, 4 the note, 5 the
     * group by id, 100000001 and 100000006 a subject web page, and 200000001 a profile by puid.
     * For the first five codes, a missing payload opens nothing. Any code not listed does nothing.
     */
    public final void openRecommendDetail(DynamicRecommend recommend) {
        int type = recommend.getType();
        if (type == 1) {
            DynamicTopic dynamicTopic = recommend.getDynamicTopic();

            if (dynamicTopic != null) {
                Group topicGroup = new Group();
                topicGroup.setId("" + dynamicTopic.getCircleId());
                topicGroup.setName(dynamicTopic.getCircleName());

                Topic topic = new Topic();
                topic.setId(dynamicTopic.getId());

                // The topic arguments are built through TopicManager with from value 5.
                // TopicBodyActivity is then started for a result, with a Bundle carrying the same
                // topic id, group id, group name and from value.
                TopicArgsBean bean = new TopicArgsBean(topicGroup, topic, 5);
                bean.setExtraFrom(CommonConstants.FROM_DYNAMIC);
                TopicManager.getInstance().buildTopicIntent(getActivity(), bean);

                Bundle bundle = new Bundle();
                bundle.putLong("topicId", dynamicTopic.getId());
                bundle.putString("groupId", "" + dynamicTopic.getCircleId());
                bundle.putString("groupName", dynamicTopic.getCircleName());
                bundle.putInt("from", 5);
                bundle.putInt(CommonConstants.EXTRA_FROM_TYPE, CommonConstants.FROM_DYNAMIC);
                Intent intent = new Intent(hostActivity, TopicBodyActivity.class);
                intent.putExtra("args", bundle);
                startActivityForResult(intent, REQUEST_TOPIC_BODY);
            }

        } else if (type == 4) {
            DynamicNote dynamicNote = recommend.getDynamicNote();
            if (dynamicNote != null) {
                Intent intent = new Intent(hostActivity, ShowNoteActivity.class);
                intent.putExtra("noteId", "" + dynamicNote.getCid());
                intent.putExtra(CommonConstants.EXTRA_FROM_TYPE, CommonConstants.FROM_DYNAMIC);
                intent.putExtra("createrPuId", recommend.getPuid());
                intent.putExtra("notebookCid", dynamicNote.getNotebookCid());
                // A note with no notebook name gets the root-folder string. The name is written
                // back onto the recommendation's note before it goes into the intent.
                if (TextUtils.isEmpty(dynamicNote.getNotebookName())) {
                    dynamicNote.setNotebookName(getString(R.string.comment_root_folder));
                }
                intent.putExtra("notebookName", dynamicNote.getNotebookName());
                startActivity(intent);
            }
        } else if (type == 5) {

            DynamicGroup dynamicGroup = recommend.getDynamicGroup();
            if (dynamicGroup != null) {
                int gid = dynamicGroup.getId();
                // A group id of zero or below is not opened.
                if (gid <= 0) {
                    return;
                }
                GroupUtils.openGroupById(getActivity(), "" + gid, null, dynamicGroup.getName());
            }


        } else if (type == 100000001) {
            DynamicSubject dynamicSubject = recommend.getDynamicSubject();
            if (dynamicSubject == null)
                return;
            openSubjectPage(dynamicSubject);
        } else if (type == 100000006) {
            DynamicSubject dynamicSubject = recommend.getDynamicSubject();
            if (dynamicSubject == null)
                return;
            openSubjectPage(dynamicSubject);
        } else if (type == 200000001) {
            DynamicPersonInfo dynamicPersonInfo = recommend.getDynamicPersonInfo();
            startActivity(ProfileIntents.createIntent(getContext(), "" + dynamicPersonInfo.getPuid()));
        }
    }

    /**
     * Shows the long-press menu above the pressed row. A topic menu appears only for the topic's
     * creator, matched by puid or uid. A note menu appears for anyone, but move and delete show
     * only for the note's creator. The row's cover view stays visible while the menu is up and
     * hides on dismiss. The popup is registered with PopupManager.
     */
    public final void showPopupMenu(final DynamicDataInfo dynamicInfo, final ShareDynamicItemView child, final int dataType) {
        if (dynamicInfo == null) return;
        if (dataType == 1) {
            Topic topic = dynamicInfo.getTopic();
            if (topic == null) return;
            if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), topic.getCreate_puid())
                    || StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), "" + topic.getCreaterId())) {

            } else {
                return;
            }
        }
        child.coverView.setVisibility(View.VISIBLE);
        View menuView = LayoutInflater.from(hostActivity).inflate(R.layout.pw_toolbar_3, null);

        // The popup is created focusable, with a transparent background and outside touches
        // enabled. The touch interceptor below decides when a touch dismisses it.
        final PopupWindow window = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(hostActivity.getResources().getColor(android.R.color.transparent)));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                child.coverView.setVisibility(View.GONE);
            }
        });

        Button copyBtn = (Button) menuView.findViewById(R.id.btn0_0);
        copyBtn.setVisibility(View.VISIBLE);
        View copyLine = menuView.findViewById(R.id.line0_0);
        copyLine.setVisibility(View.VISIBLE);
        copyBtn.setText(getString(R.string.forward_copy));
        // Copy dismisses the menu, then builds a forward attachment and copies it. For a topic, a
        // Group built from the row's circle data is attached to the topic first. For a note, the
        // row's NoteInfo is used.
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                if (dataType == 1) {
                    Topic topic = dynamicInfo.getTopic();
                    Group4Newest circleData = dynamicInfo.getCircle();
                    Group group = new Group();
                    group.setId(circleData.getId());
                    group.setLogo(circleData.getLogo());
                    group.setName(circleData.getName());
                    group.setIsCheck(circleData.getIsCheck());
                    topic.setGroup(group);
                    Attachment attachment = ForwardAttachmentFactory.createTopicAttachment(topic);
                    AttachmentShareHelper.copyAttachment(hostActivity, attachment);
                } else {
                    Attachment attachment = ForwardAttachmentFactory.createNoteInfoAttachment(hostActivity, dynamicInfo.getNote());
                    AttachmentShareHelper.copyAttachment(hostActivity, attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });


        Button moveBtn = (Button) menuView.findViewById(R.id.btn0);
        moveBtn.setText(getString(R.string.common_move));
        moveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                moveNoteToFolder(dynamicInfo);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        View line0 = menuView.findViewById(R.id.line0);
        View line1 = menuView.findViewById(R.id.line1);
        Button deleteBtn = (Button) menuView.findViewById(R.id.btn1);
        deleteBtn.setText(getString(com.gartetor.R.string.common_delete));
        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                confirmDeleteDynamic(dynamicInfo);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        Button shareNoteBtn = (Button) menuView.findViewById(R.id.btn2);
        shareNoteBtn.setText(getString(R.string.pcenter_notice_daiban));
        shareNoteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                shareNoteAsJson(dynamicInfo.getNote());
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Visibility by type. A note shows copy, move and delete with their dividers to its
        // creator, and only copy to anyone else, with the dividers hidden to match. A topic shows
        // copy and delete.
        if (dataType == 2) {
            moveBtn.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.VISIBLE);
            line0.setVisibility(View.VISIBLE);
            shareNoteBtn.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            NoteInfo note = dynamicInfo.getNote();
            if (note != null) {
                if (!StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), note.getCreaterPuid()) && !StringUtils3
                        .isEqual(AccountManager.getInstance().getAccount().getUid(), note.getCreaterId())) {
                    moveBtn.setVisibility(View.GONE);
                    deleteBtn.setVisibility(View.GONE);
                    line0.setVisibility(View.GONE);
                    line1.setVisibility(View.GONE);
                    copyLine.setVisibility(View.GONE);
                }
            }
        } else if (dataType == 1) {
            moveBtn.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.VISIBLE);
            line0.setVisibility(View.GONE);
            shareNoteBtn.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }

        // Measuring with UNSPECIFIED specs gives the menu's natural size before it is shown. The
        // touch interceptor treats a press outside that box, or an ACTION_OUTSIDE event, as a
        // dismiss and consumes it.
        menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int measuredWidth = menuView.getMeasuredWidth();
        final int measuredHeight = menuView.getMeasuredHeight();
        window.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                int windowWith = measuredWidth;
                int windowHeight = measuredHeight;

                if (event.getAction() == MotionEvent.ACTION_DOWN &&
                        (x < 0 || x >= windowWith || y < 0 || y >= windowHeight)) {
                    if (window != null && window.isShowing()) {
                        window.dismiss();
                    }
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (window != null && window.isShowing()) {
                        window.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        // The menu's bottom is placed at the row's top edge, but never closer than 30dp to the
        // top. A row top of 400px and a 150px menu give 250. A row top of 100 gives -50, which is
        // clamped to 30dp (90px at density 3). A row that is not visible leaves the rect empty, so
        // the minimum is used.
        Rect itemRect = new Rect();
        if (child.getVisibility() == View.VISIBLE) {
            child.getGlobalVisibleRect(itemRect);
        }
        int itemBottom = -measuredHeight + itemRect.top;

        int minMargin = (int) DimensionUtils.dpToPx(getContext(), 30.0F);
        if (itemBottom < minMargin) {
            itemBottom = minMargin;
        }
        window.showAtLocation(child, Gravity.TOP, 0, itemBottom);
        PopupManager.getInstance().addPopup(window);

    }

    /**
     * Shows a full-size sheet at the bottom of the anchor's window with a shield action and a
     * cancel, and always hides the follow option. Shield hides the row's source through
     * hideDynamicByTypeAny and then dismisses. Cancel, or a tap on the background, only dismisses.
     */
    public final void showShieldPopup(final DynamicDataInfo dynamicInfo, View anchor) {
        View popView = LayoutInflater.from(hostActivity).inflate(R.layout.dynamic_popwindow_view, null);
        final PopupWindow popupWindow = new PopupWindow(popView, -1, -1);
        TextView tvAddAttention = (TextView) popView.findViewById(R.id.tvAddAttention);
        TextView tvShield = (TextView) popView.findViewById(R.id.tvShield);
        TextView tvReport = (TextView) popView.findViewById(R.id.tvReport);
        TextView tvCancel = (TextView) popView.findViewById(R.id.tvCancel);
        popView.findViewById(R.id.llReport);
        View rlPop = popView.findViewById(R.id.rlpop);
        View llShield = popView.findViewById(R.id.llShield);
        tvAddAttention.setVisibility(View.GONE);
        if (dynamicInfo.getType() == 1) {
            tvShield.setText("不显示该小组动态");
        } else {
            tvShield.setText("");
        }
        llShield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                hideDynamicByTypeAny(dynamicInfo);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        rlPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().addPopup(popupWindow);
    }

    /**
     * Asks before deleting. Type 1 rows are deleted on the server through deleteTopicItem, and
     * type 2 rows are marked locally through deleteNoteItem. Other types show no dialog.
     */
    public final void confirmDeleteDynamic(final DynamicDataInfo dynamicInfo) {
        int dynamicType = dynamicInfo.getType();
        if (dynamicType == 1) {
            new CustomerDialog(hostActivity).addMessage("话题删除后将无法恢复！\n确认删除？")
                    .setNegativeButton(getString(R.string.Timeline_code_Cancel), null)
                    .setPositiveButton(getString(R.string.gTimeline_Delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteTopicItem(dynamicInfo);
                        }
                    }).show();
        } else if (dynamicType == 2) {
            new CustomerDialog(hostActivity).addMessage(getString(R.string.note_deletenoteinfo))
                    .setNegativeButton(getString(R.string.Timeline_code_Cancel), null)
                    .setPositiveButton(getString(R.string.gTimeline_Delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteNoteItem(dynamicInfo);
                        }
                    }).show();
        }
    }

    /**
     * Deletes locally first. Only when updateNoteStatus reports success is the row removed, a
     * NoteHolder posted, the empty state refreshed and an upload of that cid started. The post
     * also reaches this fragment's own onNoteDel at once, after the row is already gone. On
     * failure only a toast appears.
     */
    public final void deleteNoteItem(DynamicDataInfo dynamicInfo) {
        boolean deleteOk = noteDao.updateNoteStatus(dynamicInfo.getNote());
        if (deleteOk) {
            dynamicList.remove(dynamicInfo);
            adapter.notifyDataSetChanged();
            EventBus.getDefault().post(new NoteHolder(dynamicInfo.getNote()));
            lastDeleteTime = System.currentTimeMillis();
            refreshEmptyState();
            NoteDataManager.getInstance(hostActivity).uploadNoteByCid(dynamicInfo.getNote().getCid(), null);
        } else {
            CxToast.makeText(hostActivity, "").show();
        }

    }

    /**
     * 移动笔记
     */
    public void moveNoteToFolder(DynamicDataInfo dynamicData) {
        // Reads the full note from the local database by cid; if it is not stored locally, nothing
        // happens. The editor data is cleared on the loaded copy before it goes into the intent.
        // The screen is started for a result under REQUEST_MOVE_FOLDER.
        NoteInfo info = dynamicData.getNote();
        if(info==null)return;
        Note note = noteDao.getNote(dynamicData.getNote().getCid());
        if (note != null) {
            Intent intent = new Intent(hostActivity, MoveFolderActivity.class);
            note.setEditorData(null);
            intent.putExtra("", note);
            startActivityForResult(intent, REQUEST_MOVE_FOLDER);
        }

    }

    /**
     * Sends the topic delete request, and TopicDeleteCallback removes the row on success. The URL
     * is built from the user's puid and the topic's circle id, bbsid, uuid and id. The loading
     * view stays visible until the callback runs.
     */
    public final void deleteTopicItem(final DynamicDataInfo dynamicInfo) {

        try {
            loaderManager.destroyLoader(LOADER_ID_DELETE);
            loadingView.setVisibility(View.VISIBLE);
            Topic4Newest topic = dynamicInfo.getTopic();

            String url = ApiUrls.deleteTopicUrl(AccountManager.getInstance().getAccount().getPuid(), String.valueOf(topic.getCircleId()),
                    topic
                            .getBbsid(), topic.getUuid(), String.valueOf(topic.getId()));
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(LOADER_ID_DELETE, args, new TopicDeleteCallback(dynamicInfo));

        } catch (Exception e1) {
            // An exception while building the request is printed and not passed on.
            e1.printStackTrace();
        }
    }

    /**
     * 不看此动态
     */
    public final void hideDynamicByTypeAny(final DynamicDataInfo dynamicInfo) {
        // Type 1 hides the row's circle from the feed, and type 2 hides the note's creator. Any
        // other type returns without a request.
        int dataType = dynamicInfo.getType();
        if (dataType == 2 || dataType == 1) {

        } else {
            return;
        }
        if (dataType == 1) {
            hideCircleDynamicsList(dynamicInfo);
        } else if (dataType == 2) { // 笔记
            hidePersonDynamics(dynamicInfo);
        }
    }

    /**
     * 关注此小组动态
     */
    public void followDynamicSource(DynamicDataInfo dynamicInfo) {
        // Type 1 follows the row's circle, and type 2 pins the creator as a top contact. Other
        // types do nothing.
        int dataType = dynamicInfo.getType();
        if (dataType == 1) {
            requestCircleAttention(dynamicInfo, true);
        } else if (dataType == 2) {// 关注此人-设置置顶
            setContactTop(dynamicInfo.getCreateId(), true);
        }
    }

    /**
     * Shows or hides the no-data tip to match dynamicList. 500ms later it also shows or hides the
     * list footer. With an empty list, the tip text is reset to the default through setEmptyTip.
     */
    public final void refreshEmptyState() {
        if (!dynamicList.isEmpty()) { // 有笔记
            noDataTipView.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    listView.updateFooterTip(true, null);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 500);
        } else {
            noDataTipView.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    listView.hideFooterTip();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 500);
            setEmptyTip("");
        }
    }

    /**
     * A null or empty tip falls back to the default text; anything else is shown as given.
     */
    public final void setEmptyTip(String tip) {
        if (StringUtils3.isEmpty(tip)) {
            noDataTipView.setText("亲，小伙伴还没有共享笔记哦");
            return;
        }
        noDataTipView.setText(tip);
    }

    /**
     * Drills into a row's source, only when listType is note_topic, note or topic. A note row
     * opens another FlowerDynamicListFragment for the note's notebook. A topic row opens the topic
     * list of the circle's parent group. If that group has unread messages, a GroupUnreadMessage
     * record is also saved.
     */
    public void openItemFragment(DynamicDataInfo mNoteInfo) {

        if (listType.equals("note_topic") || listType.equals("note") || listType.equals("topic")) {
            if (mNoteInfo.getType() == 2) {
                Bundle mBundle = getArguments();
                NoteInfo mNote = mNoteInfo.getNote();
                if (mNote != null) {
                    // This writes into this fragment's own argument bundle, so those arguments
                    // keep the new notebook cid and name afterward.
                    mBundle.putString("noteBookCid", mNote.getNotebookCid());
                    mBundle.putString("noteBookName", mNote.getNotebookName());
                }
                FragmentLauncher.startFragmentWithSwipe(hostActivity, FlowerDynamicListFragment.class, mBundle, true);
            } else if (mNoteInfo.getType() == 1) {
                mNoteInfo.getTopic();
                Group4Newest dynamicCircle = mNoteInfo.getCircle();
                if (null != dynamicCircle) {
                    Group mGroup = dynamicCircle.getParent();
                    if (null == mGroup) {
                        return;
                    }

                    // A blank, non-numeric or non-positive group id stops here. A parse failure is
                    // printed and ignored.
                    try {
                        if (StringUtils3.isBlank(mGroup.getId())) {
                            return;
                        }
                        int gid = Integer.parseInt(mGroup.getId());
                        if (gid <= 0) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    GroupUtils.openTopicList(getActivity(), mGroup);
                    if (mGroup.getGroupUnReadMsgCount() > 0) {
                        GroupUnreadMessage message = buildGroupUnreadMessage(mGroup);
                        getGroupUnreadDao().saveMessage(message);
                    }
                }

            }
        }
    }

    /**
     * The group's bbsid, not its id, becomes the record's group id, together with its name and
     * last update time.
     */
    public final GroupUnreadMessage buildGroupUnreadMessage(Group group) {
        GroupUnreadMessage groupUnreadMessage = new GroupUnreadMessage();
        groupUnreadMessage.setGroupId(group.getBbsid());
        groupUnreadMessage.setGroupName(group.getName());
        groupUnreadMessage.setLastUpdateTime(group.getLastUpdateTime());
        return groupUnreadMessage;
    }

    /**
     * The DAO instance is chosen by the signed-in account's uid, so unread records are kept per
     * user.
     */
    public final GroupUnreadMessageDao getGroupUnreadDao() {
        return GroupUnreadMessageDao.getInstance(getActivity(), AccountManager.getInstance().getAccount().getUid());
    }

    /**
     * Opens a row at its last reply; a null row is ignored.
     */
    public void openDynamicReply(DynamicDataInfo dynamicInfo) {
        if (dynamicInfo == null) return;
        openDynamicByModeAll(dynamicInfo, FlowerDynamicListFragment.OPEN_TYPE_REPLY);
    }

    /**
     * Opens a topic or note row in one of three ways. In every branch, getIsRecom() 1 tags the
     * launch FROM_RECOMMEND and anything else FROM_DYNAMIC. Topic branches build a Group from the
     * topic's circle id and name, plus the circle's bbsid when circle data exists. Only the CLICK
     * topic path uses the fragment's startActivityForResult. DETAIL and REPLY start from the host
     * activity, so no result returns here.
     */
    public final void startDynamicDetail(DynamicDataInfo dynamicInfo, int openType) {


        int type = dynamicInfo.getType();
        if (openType == OPEN_TYPE_CLICK) {

            // A note opens ShowNoteActivity with its cid, cooperation flag, creator ids and
            // notebook.
            if (type == 2) {

                NoteInfo dynamicNote = dynamicInfo.getNote();
                Intent intent = new Intent(hostActivity, ShowNoteActivity.class);
                intent.putExtra("noteId", dynamicNote.getCid());
                if (dynamicInfo.getIsRecom() == 1) {
                    intent.putExtra(CommonConstants.EXTRA_FROM_TYPE, CommonConstants.FROM_RECOMMEND);
                }else{
                    intent.putExtra(CommonConstants.EXTRA_FROM_TYPE, CommonConstants.FROM_DYNAMIC);

                }
                intent.putExtra("isCooperateNoteNew", dynamicNote.isCooperateNote());
                intent.putExtra("createrId", dynamicNote.getCreaterId());
                intent.putExtra("createrPuId", dynamicNote.getCreaterPuid());
                intent.putExtra("notebookCid", dynamicNote.getNotebookCid());
                // An empty notebook name is replaced by the root-folder string, and the
                // replacement is written back onto the row's note.
                if (TextUtils.isEmpty(dynamicNote.getNotebookName())) {
                    dynamicNote.setNotebookName(getString(R.string.comment_root_folder));
                }
                intent.putExtra("notebookName", dynamicNote.getNotebookName());
                startActivity(intent);

            } else if (type == 1) {
                Topic4Newest topic = dynamicInfo.getTopic();

                Group g = new Group();
                g.setId("" + topic.getCircleId());
                g.setName(topic.getCircleName());
                if (dynamicInfo.getCircle() != null) {
                    g.setBbsid(dynamicInfo.getCircle().getBbsid());
                }
                // The from value is 5 on this path, 9 for DETAIL and 3 for REPLY. It goes both
                // into the TopicArgsBean and into the Bundle's "from" entry.
                TopicArgsBean bean = new TopicArgsBean(g, topic, 5);
                if (dynamicInfo.getIsRecom() == 1) {
                    bean.setExtraFrom(CommonConstants.FROM_RECOMMEND);
                } else {
                    bean.setExtraFrom(CommonConstants.FROM_DYNAMIC);
                }
                TopicManager.getInstance().buildTopicIntent(getActivity(), bean);
                Bundle args = new Bundle();
                // The whole topic object is handed over through TempObjectCache under "topic". The
                // Bundle itself carries only ids, names and flags.
                TempObjectCache.getInstance().putObject("topic", dynamicInfo.getTopic());
                args.putLong("topicId", dynamicInfo.getTopic().getId());
                args.putString("groupId", "" + dynamicInfo.getTopic().getCircleId());
                args.putString("groupName", dynamicInfo.getTopic().getCircleName());
                if (dynamicInfo.getCircle() != null) {
                    args.putString("", dynamicInfo.getCircle().getBbsid());
                }
                args.putInt("from", 5);
                if (dynamicInfo.getIsRecom() == 1) {
                    args.putInt(CommonConstants.EXTRA_FROM_TYPE, CommonConstants.FROM_RECOMMEND);
                } else {
                    args.putInt(CommonConstants.EXTRA_FROM_TYPE, CommonConstants.FROM_DYNAMIC);
                }
                Intent it = new Intent(hostActivity, TopicBodyActivity.class);
                it.putExtra("args", args);
                startActivityForResult(it, REQUEST_TOPIC_BODY);
            }


        } else if (openType == OPEN_TYPE_DETAIL) {

            if (type == 1) {
                Topic4Newest topic = dynamicInfo.getTopic();

                Group g = new Group();
                g.setId("" + topic.getCircleId());
                g.setName(topic.getCircleName());
                if (dynamicInfo.getCircle() != null) {
                    g.setBbsid(dynamicInfo.getCircle().getBbsid());
                }
                TopicArgsBean bean = new TopicArgsBean(g, topic, 9);
                if (dynamicInfo.getIsRecom() == 1) {
                    bean.setExtraFrom(CommonConstants.FROM_RECOMMEND);
                } else {
                    bean.setExtraFrom(CommonConstants.FROM_DYNAMIC);
                }
                TopicManager.getInstance().buildTopicIntent(getActivity(), bean);
                Bundle args = new Bundle();
                TempObjectCache.getInstance().putObject("topic", dynamicInfo.getTopic());
                args.putLong("topicId", dynamicInfo.getTopic().getId());
                args.putString("groupId", "" + dynamicInfo.getTopic().getCircleId());
                args.putString("groupName", dynamicInfo.getTopic().getCircleName());
                if (dynamicInfo.getCircle() != null) {
                    args.putString("", dynamicInfo.getCircle().getBbsid());
                }
                args.putInt("from", 9);
                if (dynamicInfo.getIsRecom() == 1) {
                    args.putInt(CommonConstants.EXTRA_FROM_TYPE, CommonConstants.FROM_RECOMMEND);
                } else {
                    args.putInt(CommonConstants.EXTRA_FROM_TYPE, CommonConstants.FROM_DYNAMIC);
                }
                Intent it = new Intent(hostActivity, TopicBodyActivity.class);
                it.putExtra("args", args);
                hostActivity.startActivity(it);

            } else if(type == 2){

                NoteInfo dynamicNote = dynamicInfo.getNote();
                Intent intent = new Intent(hostActivity, ShowNoteActivity.class);
                intent.putExtra("noteId", dynamicNote.getCid());
                intent.putExtra("isCooperateNoteNew", dynamicNote.isCooperateNote());

                if (dynamicInfo.getIsRecom() == 1) {
                    intent.putExtra(CommonConstants.EXTRA_FROM_TYPE, CommonConstants.FROM_RECOMMEND);
                }else{
                    intent.putExtra(CommonConstants.EXTRA_FROM_TYPE, CommonConstants.FROM_DYNAMIC);

                }
                intent.putExtra("createrPuId", dynamicNote.getCreaterPuid());
                intent.putExtra("createrId", dynamicNote.getCreaterId());
                intent.putExtra("notebookCid", dynamicNote.getNotebookCid());
                intent.putExtra("notebookName", dynamicNote.getNotebookName());
                // Unlike the CLICK path, this asks the note screen to scroll to the replies. It
                // does not replace an empty notebook name.
                intent.putExtra("isScrollToReply", true);
                hostActivity.startActivity(intent);
            }

        } else if (openType == OPEN_TYPE_REPLY) {



            if (type == 1) {
                // The reply path needs the topic's last reply for its reply id.
                LogFacade.createWriter().defaultLogger().i(TAG, "openDynamicInfo...openType 31");
                Topic4Newest topic = dynamicInfo.getTopic();

                Group g = new Group();
                g.setId("" + topic.getCircleId());
                g.setName(topic.getCircleName());
                if (dynamicInfo.getCircle() != null) {
                    g.setBbsid(dynamicInfo.getCircle().getBbsid());
                }
                TopicArgsBean bean = new TopicArgsBean(g, topic, 3);
                if (dynamicInfo.getIsRecom() == 1) {
                    bean.setExtraFrom(CommonConstants.FROM_RECOMMEND);
                } else {
                    bean.setExtraFrom(CommonConstants.FROM_DYNAMIC);
                }
                TopicManager.getInstance().buildTopicIntent(getActivity(), bean);
                Topic4Newest topicData = dynamicInfo.getTopic();
                // With no last reply, nothing is launched, although TopicManager has already been
                // given the arguments above.
                LastReply lastReply = topicData.getLastReply();
                if (lastReply == null) return;
                Bundle args = new Bundle();
                TempObjectCache.getInstance().putObject("topic", topic);
                args.putLong("topicId", topicData.getId());
                args.putString("groupId", "" + topicData.getCircleId());
                args.putString("groupName", topicData.getCircleName());
                if (dynamicInfo.getCircle() != null) {
                    args.putString("", dynamicInfo.getCircle().getBbsid());
                }

                args.putInt("from", 3);
                args.putLong("replyId", lastReply.getReplyId());
                if (dynamicInfo.getIsRecom() == 1) {
                    args.putInt(CommonConstants.EXTRA_FROM_TYPE, CommonConstants.FROM_RECOMMEND);
                } else {
                    args.putInt(CommonConstants.EXTRA_FROM_TYPE, CommonConstants.FROM_DYNAMIC);
                }
                Intent it = new Intent(hostActivity, TopicBodyActivity.class);
                it.putExtra("args", args);
                hostActivity.startActivity(it);

            } else if (type == 2) {
                NoteInfo dynamicNote = dynamicInfo.getNote();
                // The note reply path also needs a last reply. It marks the intent as coming from
                // a note message and passes the reply id.
                LastReply lastReply = dynamicNote.getLastReply();
                if (lastReply == null) return;

                Intent intent = new Intent(hostActivity, ShowNoteActivity.class);
                intent.putExtra("noteId", dynamicNote.getCid());
                intent.putExtra("isCooperateNoteNew", dynamicNote.isCooperateNote());
                intent.putExtra("from", CommonConstants.FROM_NOTE_MESSAGE);//笔记消息过来
                intent.putExtra("replyId", lastReply.getReplyId());
                if (dynamicInfo.getIsRecom() == 1) {
                    intent.putExtra(CommonConstants.EXTRA_FROM_TYPE, CommonConstants.FROM_RECOMMEND);
                }else{
                    intent.putExtra(CommonConstants.EXTRA_FROM_TYPE, CommonConstants.FROM_DYNAMIC);

                }
                intent.putExtra("createrPuId", dynamicNote.getCreaterPuid());
                intent.putExtra("createrId", dynamicNote.getCreaterId());
                intent.putExtra("notebookCid", dynamicNote.getNotebookCid());
                intent.putExtra("notebookName", dynamicNote.getNotebookName());
                hostActivity.startActivity(intent);
            }


        }
    }

    /**
     * Types 3 and 4 carry a subject link in getData and open as a web page. Every other type goes
     * to startDynamicDetail with the given open type.
     */
    public final void openDynamicByModeAll(final DynamicDataInfo dynamicInfo, final int openType) {

        int type = dynamicInfo.getType();
        if (type == 3 || type == 4) {

            openSubjectPage(dynamicInfo.getData());

        } else {
            startDynamicDetail(dynamicInfo, openType);
        }
    }

    /**
     * A null row is ignored. Otherwise the row opens in DETAIL mode.
     */
    public final void openDynamicDetailMode(DynamicDataInfo dynamicInfo) {
        if (dynamicInfo == null) return;
        openDynamicByModeAll(dynamicInfo, OPEN_TYPE_DETAIL);
    }

    /**
     * Opens the subject's resource URL in the in-app web viewer under its resource title, with
     * useClientTool and showCloseBtnOnForwardPage both set to 1.
     */
    public final void openSubjectPage(DynamicSubject dynamicSubject) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(dynamicSubject.getResUrl());
        params.setTitle(dynamicSubject.getResTitle());
        params.setUseClientTool(1);
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(hostActivity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        hostActivity.startActivity(intent);
    }

    /**
     * Row actions raised by the adapter. Each handler only passes the row to one method of this
     * fragment, and the comments below give the method that actually runs.
     */
    public DynamicNoteListener itemCallback = new DynamicNoteListener() {

        @Override
        public void onNoteHide(DynamicDataInfo dynamicInfo) {
            // A note with no notebook opens the note list result screen. A notebook found locally
            // opens by id. A notebook not found locally opens the shared note list through
            // openNotebookOrCircleItem.
            String notebookCid = dynamicInfo.getNote().getNotebookCid();
            if (StringUtils3.isEmpty(notebookCid)) {
                openNoteListResultView();
            } else {
                NoteBook book = NoteBookDao.getInstance(hostActivity).getByLocalId(notebookCid);
                if (book != null) {
                    NoteListResultFragment.openNoteBookById(hostActivity, notebookCid);
                } else {
                    openNotebookOrCircleItem(dynamicInfo);
                }
            }
        }

        @Override
        public void onNoteMenu(DynamicDataInfo dynamicInfo, View v) {

        }

        @Override
        public void onNoteLike(DynamicDataInfo dynamicInfo) {
            // Opens the row in DETAIL mode, at most once per second.
            if (CommonUtils2.isClickThrottledFor(1000L)) return;
            openDynamicDetailMode(dynamicInfo);

        }

        @Override
        public void onNoteUnshare(final DynamicDataInfo dynamicInfo) {

            // Starts the share flow for the row.
            shareDynamicItem(dynamicInfo);

        }

        @Override
        public void onNoteDelete(DynamicDataInfo dynamicInfo) {
            // Toggles the praise on the row's topic or note.
            togglePraiseDynamic(dynamicInfo);

        }


        @Override
        public void onNoteOpen(final DynamicDataInfo mNoteInfo) {
            // Drills into the row's notebook or group when listType allows it.
            openItemFragment(mNoteInfo);
        }

        @Override
        public void onNoteEdit(NoteInfo note) {
            // Toggles the praise directly on the given note.
            togglePraiseNote(note);
        }

        @Override
        public void onNotebookSelected(String cid, String name) {
            // Opens the shared note list for the chosen notebook.
            openShareNoteListActivity(cid, name);
        }

        @Override
        public void onNoteMove(DynamicDataInfo dynamicInfo) {
            // Follows the row's circle, or pins its creator.
            followDynamicSource(dynamicInfo);
        }

        @Override
        public void onNoteCollect(DynamicDataInfo dynamicInfo) {
            // Opens friend validation for the row's creator.
            requestFriendValidation(dynamicInfo, true);
        }

        @Override
        public void onNoteTop(DynamicDataInfo mNoteInfo) {
            // Asks, then unfollows or hides the row's source.
            showHideDialog(mNoteInfo);
        }

        @Override
        public void onNoteComment(DynamicDataInfo dynamicInfo) {
            // Opens the circle or notebook the row came from.
            openNotebookOrCircleItem(dynamicInfo);
        }

        @Override
        public void onNoteRemind(DynamicDataInfo dynamicInfo) {
            // Opens the row at its last reply, at most once per second.
            if (CommonUtils2.isClickThrottledFor(1000L)) return;
            openDynamicReply(dynamicInfo);
        }

        @Override
        public void onNoteReport(DynamicDataInfo dynamicInfo) {
            // Asks, then deletes the row.
            confirmDeleteDynamic(dynamicInfo);
        }
    };

    /**
     * A type 1 row opens its circle by id when the id is positive. A type 2 row opens the shared
     * note list, titled with the notebook name and the creator's name in parentheses.
     */
    public final void openNotebookOrCircleItem(DynamicDataInfo dynamicInfo) {
        int dataType = dynamicInfo.getType();
        if (dataType == 1) {
            int gid = dynamicInfo.getTopic().getCircleId();
            if (gid <= 0) {
                return;
            }
            GroupUtils.openGroupById(getActivity(), "" + gid, null, dynamicInfo.getTopic().getCircleName());
        } else if (dataType == 2) {
            NoteInfo noteInfo = dynamicInfo.getNote();
            openShareNoteListActivity(noteInfo.getNotebookCid(), noteInfo.getNotebookName() + "(" + noteInfo.getCreaterName() + ")");
        }
    }

    /**
     * ShareNoteListActivity receives the cid and name under the same keys this fragment reads from
     * its own arguments.
     */
    public final void openShareNoteListActivity(String notebookCid, String notebookName) {
        Intent intent = new Intent(hostActivity, ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", notebookCid);
        intent.putExtra("noteBookName", notebookName);
        startActivity(intent);
    }

    /**
     * Opens NoteListResultFragment with empty arguments, for a result under REQUEST_NOTE_LIST.
     */
    public final void openNoteListResultView() {
        FragmentLauncher.startFragmentForResultFromFragment(this, NoteListResultFragment.class, new Bundle(),
                REQUEST_NOTE_LIST);
    }

    /**
     * Re-fetches one topic after it changed in another screen, and TopicRefreshCallback swaps the
     * fresh row into place. An empty id returns without a request.
     */
    public final void refreshTopic(String topic_id, String uuid) {
        if (StringUtils3.isEmpty(topic_id)) {
            return;
        }
        loaderManager.destroyLoader(LOADER_ID_TOPIC_DETAIL);
        String url = ApiUrls.getUpdateTopicUrl(uuid, topic_id, 200);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_ID_TOPIC_DETAIL, args, new TopicRefreshCallback(topic_id));
    }

    /**
     * Re-fetches one note, and NoteRefreshCallback merges it into the matching row. A null note
     * returns without a request.
     */
    public final void refreshNote(NoteInfo mNote) {
        if (mNote == null) {
            return;
        }
        loaderManager.destroyLoader(LOADER_ID_NOTE_DETAIL);
        String url = ApiUrls.getUpdateNoteUrl(hostActivity, mNote.getCid(), 1, 200);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_ID_NOTE_DETAIL, args, new NoteRefreshCallback());
    }

    /**
     * Forwards at once when the user created the note, or when its opened state is neither 0 nor
     * 2. Otherwise a warning dialog comes first. For example, someone else's note with state 2
     * shows the limit message, and OK still forwards it.
     */
    public final void shareNote(NoteInfo mNote) {

        if (mNote == null) {
            return;
        }
        if (StringUtils3.isEqual(mNote.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid()) || (mNote.getOpenedState() != 0 && mNote
                .getOpenedState() != 2)) {
            forwardNote(mNote);
        } else {
            showPrivateNoteDialog(mNote);
        }

    }

    /**
     * Wraps the note as a single chat attachment with source type 9 and opens the forward screen.
     */
    public final void forwardNote(NoteInfo mNote) {
        SourceData single = new SourceData();
        single.setSourceType(9);
        Attachment attachment = ForwardAttachmentFactory.createNoteInfoAttachment(hostActivity, mNote);
        single.setChatAttachment(attachment);
        ForwardAttachmentFactory.startForwardSingle(hostActivity, single);
    }

    /**
     * State 0 shows the private-note message and state 2 the limit message; shareNote calls this
     * only for those two states. OK forwards the note anyway.
     */
    public final void showPrivateNoteDialog(final NoteInfo noteInfo) {
        CustomerDialog mDialog = new CustomerDialog(hostActivity);

        if (noteInfo.getOpenedState() == 0) {
            mDialog.addMessage(getString(R.string.pcenter_notes_share_private_message));
        } else if (noteInfo.getOpenedState() == 2) {
            mDialog.addMessage(getString(R.string.pcenter_notes_share_limit_message));
        }

        mDialog.setNegativeButton(R.string.cancel, null);
        mDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                forwardNote(noteInfo);
            }
        });
        mDialog.show();

    }

    /**
     * A topic gets a Group built from its circle data before forwarding, and needs confirmation
     * when the circle's isCheck is 1. A note is blocked with a toast while its local copy has edit
     * status 5 or 3. Otherwise shareNote decides whether to warn.
     */
    public final void shareDynamicItem(DynamicDataInfo dynamicInfo) {
        if (dynamicInfo == null) return;
        if (dynamicInfo.getType() == 1) {
            Topic4Newest topic = dynamicInfo.getTopic();
            Group4Newest circleData = dynamicInfo.getCircle();
            Group group = new Group();
            group.setId(circleData.getId());
            group.setLogo(circleData.getLogo());
            group.setName(circleData.getName());
            group.setIsCheck(circleData.getIsCheck());
            topic.setGroup(group);

            if (circleData.getIsCheck() == 1) {
                showForwardTopicDialog(topic);
            } else {
                forwardTopic(topic);
            }
        } else {
            NoteInfo mNoteInfo = dynamicInfo.getNote();
            Note note = noteDao.getNote(mNoteInfo.getCid());
            if (note != null && (note.getEditStatus() == 5 || note.getEditStatus() == 3)) {
                CxToast.makeText(hostActivity, getString(R.string.forward_note_sync_message)).show();
                return;
            }
            shareNote(mNoteInfo);
        }
    }

    /**
     * Serializes the note's forward attachment to JSON with Gson and passes it to
     * ScheduleHelper.createSchedule with 1.
     */
    public final void shareNoteAsJson(NoteInfo note) {
        if (note == null) return;
        Attachment attachment = ForwardAttachmentFactory.createNoteInfoAttachment(hostActivity, note);
        String noteJson = new Gson().toJson(attachment);
        ScheduleHelper.createSchedule(hostActivity, 1, noteJson);
    }

    /**
     * Forwards a topic as a single attachment with source type 9, the same way forwardNote does
     * for notes.
     */
    public final void forwardTopic(Topic mTopic) {
        SourceData single = new SourceData();
        single.setSourceType(9);
        Attachment attachment = ForwardAttachmentFactory.createTopicAttachment(mTopic);
        single.setChatAttachment(attachment);
        ForwardAttachmentFactory.startForwardSingle(hostActivity, single);
    }

    /**
     * Shown before forwarding a topic from a circle with isCheck 1. OK forwards it.
     */
    public final void showForwardTopicDialog(final Topic4Newest topic) {
        CustomerDialog mDialog = new CustomerDialog(hostActivity);

        mDialog.addMessage(getString(R.string.forward_topic_share_message));

        mDialog.setNegativeButton(R.string.cancel, null);
        mDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                forwardTopic(topic);
            }
        });
        mDialog.show();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Clears the rows, hides the footer, scrolls to the top and shows the loading view, then
     * resets the paging fields and reloads page 1. It runs on a successful REQUEST_REFRESH result.
     */
    public void refreshList() {
        dynamicList.clear();
        adapter.notifyDataSetChanged();
        if (listView == null) return;
        listView.hideFooterTip();
        listView.setSelection(0);
        loadingView.setVisibility(View.VISIBLE);
        pageIndex = 1;
        nextUpdateTime = "";
        nextIndexId = "";
        loadedCount = 0;
        loadDynamicItems(true);

    }

    /**
     * onResume stops the LiveStatusManager, and onPause starts it again, matching the start call
     * made in onAttach.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.note.ui.FlowerDynamicListFragment");
        super.onResume();
        chatManager.onStop();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.note.ui.FlowerDynamicListFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        chatManager.onStart();
    }


    /**
     * Requests the next page from the current cursor. It returns without loading in search mode
     * with no keyword and for guest accounts. With no network, it returns after showing the reload
     * view. Only when the adapter is empty does the loading view replace the no-data tip.
     */
    public final void loadDynamicItems(boolean showDialog) {
        if (StringUtils3.isEmpty(keyword) && listener != null) {
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            return;
        }

        if (!CommonUtils2.isNetworkAvailable(hostActivity)) {
            reloadView.setVisibility(View.VISIBLE);
            return;
        }

        loaderManager.destroyLoader(LOADER_ID_DYNAMIC_LIST);
        if (adapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            noDataTipView.setVisibility(View.GONE);
        }
        reloadView.setVisibility(View.GONE);
        String url = buildListUrl(showDialog);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_ID_DYNAMIC_LIST, args, new DynamicListCallback());
    }

    /**
     * Picks the feed kind from listType: 5 for "note", 4 for "topic", and 1 for anything else. The
     * URL also carries the person, order, page size, keyword, sort, image width and cursor. The
     * image width is the screen width minus 30dp, for example 1080 - 90 = 990px at density 3. The
     * showDialog flag is not used to build the URL.
     */
    public String buildListUrl(boolean showDialog) {
        int imageWidth = (int) (ScreenUtil.getScreenSize(hostActivity).getWidth() - DimensionUtils.dpToPx(hostActivity, 30.0F));
        if (listType.equals("note")) {
            return ApiUrls.getNewestNotesUrl(hostActivity, 5, "", personPuid, order, PAGE_SIZE, keyword, sortType, null,
                    imageWidth,
                    nextUpdateTime, nextIndexId);
        }
        if (listType.equals("topic")) {
            return ApiUrls.getNewestNotesUrl(hostActivity, 4, "", personPuid, order, PAGE_SIZE, keyword, sortType, null,
                    imageWidth,
                    nextUpdateTime, nextIndexId);
        }
        return ApiUrls.getNewestNotesUrl(hostActivity, 1, "", personPuid, order, PAGE_SIZE, keyword, sortType, null,
                imageWidth,
                nextUpdateTime, nextIndexId);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.note.ui.FlowerDynamicListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.note.ui.FlowerDynamicListFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Receives each page. On success, page 1 replaces the rows and later pages are added. On
     * failure, the rows are kept and error handling runs a second later. In both cases the footer
     * is updated in a posted runnable.
     */
    public final class DynamicListCallback implements LoaderManager.LoaderCallbacks<TDataDynamicList<DynamicDataInfo>> {

        public DynamicListCallback() {
        }

        @Override
        public Loader<TDataDynamicList<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            // Only the list ID gets a loader; any other ID gets null.
            if (id == LOADER_ID_DYNAMIC_LIST) {
                return new DataDynamicListLoader<>(hostActivity, args, DynamicDataInfo.class,
                        false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataDynamicList<DynamicDataInfo>> loader, final TDataDynamicList<DynamicDataInfo> data) {
            // The loader is destroyed first, so the next loadDynamicItems creates a new loader
            // with the new cursor.
            loaderManager.destroyLoader(LOADER_ID_DYNAMIC_LIST);
            listView.onRefreshComplete();
            noDataTipView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);

            if (data.getResult() == 1) {
                if (pageIndex == 1) {
                    dynamicList.clear();
                }
                // Stores the cursor for the next request. An update time of "-1" turns paging off
                // below.
                nextUpdateTime = "" + data.getData().getIndex_updateTime();
                nextIndexId = "" + data.getData().getIndex_Id();
                // When the list is empty (page 1, or a new list from resetAndReload or a hide
                // callback), the adapter is handed the current list object, because that object
                // may have been replaced.
                if (dynamicList.isEmpty()) {
                    adapter.setItems(dynamicList);
                }
                List<DynamicDataInfo> tempList = data.getData().getList();
                // Normal mode merges through mergeIntoList, which drops duplicate links and moves
                // repeated topics and notes to the end. Search mode appends the page as it came.
                if (listener == null) {
                    mergeIntoList(tempList, false);
                } else {
                    if (tempList != null && !tempList.isEmpty())
                        dynamicList.addAll(tempList);
                }

                // Counted only after page 3. With PAGE_SIZE 20 and nothing merged away, this is
                // 60, the threshold for the back-to-top button.
                if (pageIndex == 3) {
                    loadedCount = dynamicList.size();
                }
                if (!nextUpdateTime.equals("-1")) {
                    listView.setHasMoreData(true);
                } else {
                    listView.setHasMoreData(false);
                }
                // With rows and a search header, the search container stays visible. Otherwise it
                // is also made visible, searchHeaderAdded is cleared and the loading view hidden.
                if (!dynamicList.isEmpty() && searchHeaderAdded) {
                    searchContainer.setVisibility(View.VISIBLE);

                } else {
                    searchContainer.setVisibility(View.VISIBLE);
                    searchHeaderAdded = false;
                    loadingView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
                // An empty result shows the server's message as the tip, or has_no_data when the
                // message is empty. A non-empty result calls the onListNotEmpty hook.
                if (dynamicList.isEmpty()) {
                    noDataTipView.setVisibility(View.VISIBLE);
                    if (StringUtils3.isEmpty(data.getMsg()))
                        noDataTipView.setText(R.string.has_no_data);
                    else
                        setEmptyTip(data.getMsg());
                } else {
                    onListNotEmpty();
                }
                pageIndex++;
            } else {
                // On failure, a second later, the loading view goes away. If no rows are shown,
                // the reload view appears and the search container hides. The error toast appears
                // only when the list is empty.
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        loadingView.setVisibility(View.GONE);
                        if (adapter != null && adapter.getCount() == 0) {
                            reloadView.setVisibility(View.VISIBLE);
                            searchContainer.setVisibility(View.GONE);
                        }
                        String msg = data.getErrorMsg();
                        if (StringUtils3.isBlank(msg)) {
                            msg = "";
                        }
                        //当列表为空时，提示
                        if (dynamicList.isEmpty())
                            CxToast.makeText(hostActivity, msg).show();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 1000);
            }
            // Posted so it runs after the list view has handled the finished refresh or load. The
            // footer tip stays while the list is still loading more or refreshing, and hides
            // otherwise.
            handler.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (listView.isLoadingMoreData() || listView.isRefreshing()) {
                        listView.updateFooterTip(true, null);
                    } else {
                        listView.hideFooterTip();
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<TDataDynamicList<DynamicDataInfo>> loader) {

        }

    }

    // 合并新数据：话题、笔记以新数据替换旧项，资源链接重复时丢弃新项
    public final void mergeIntoList(List<DynamicDataInfo> tempList, boolean isAddFirst) {
        // For each new row, only the first old row of the same type and key matters. A repeated
        // topic or note removes the old copy, so the new one is appended at the end rather than at
        // the old position. A repeated link drops the new row, and i steps back so the next row is
        // not skipped. Example: old [topic 7, link A] and new [topic 7, link A, note c] end as
        // [link A, topic 7, note c].
        if (tempList == null) {
            return;
        }
        for (int i = 0; i < tempList.size(); i++) {
            DynamicDataInfo newInfo = tempList.get(i);
            int type = newInfo.getType();
            for (int j = 0; j < dynamicList.size(); j++) {
                Parcelable item = dynamicList.get(j);
                if (item instanceof DynamicDataInfo) {
                    DynamicDataInfo oldInfo = (DynamicDataInfo) item;
                    if (type == oldInfo.getType()) {
                        if (type == 1) {
                            if (newInfo.getTopic().getId() == oldInfo.getTopic().getId()) {
                                dynamicList.remove(oldInfo);
                                break;
                            }
                        } else if (type == 2) {
                            if (StringUtils3.isEqual(newInfo.getNote().getCid(), oldInfo.getNote().getCid())) {
                                dynamicList.remove(oldInfo);
                                break;
                            }
                        } else if ((type == 3 || type == 4)
                                && StringUtils3.isEqual(newInfo.getData().getResUrl(), oldInfo.getData().getResUrl())) {
                            // Removing from tempList shifts the following rows left by one, which
                            // is why i is decremented.
                            tempList.remove(newInfo);
                            i--;
                            break;
                        }
                    }
                }
            }
        }
        // When isAddFirst is true the surviving rows go to the front; DynamicListCallback passes
        // false, so they go to the end.
        if (isAddFirst) {
            if (!tempList.isEmpty()) {
                dynamicList.addAll(0, tempList);
            }
        } else if (!tempList.isEmpty()) {
            dynamicList.addAll(tempList);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns the row view on screen for a position, or a new detached view from the adapter when
     * the position is off screen. With rows 5 to 12 on screen, position 7 gives getChildAt(2), and
     * position 15 builds a new view.
     */
    public View getChildViewAt(int index) {
        int first = listView.getFirstVisiblePosition();// 当前屏幕中第一条显示的是第几个item
        int lastItem = first + listView.getChildCount() - 1;
        if (index >= first && index <= lastItem) {
            return listView.getChildAt(index - first);
        } else {
            return listView.getAdapter().getView(index, null, listView);
        }
    }

    /**
     * Delivered on the main thread after notes move to another notebook. Each moved note's row
     * takes the new notebook cid, and the name and opened state of that notebook from the local
     * record. A notebook not found locally gives the root-folder name and state 0. The inner loop
     * stops at the first row per note.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoveNote(NotesAndBooks event) {
        ArrayList<Note> notes = event.getNotes();
        if (notes == null || notes.isEmpty()) {
            return;
        }
        for (Note note : notes) {
            for (int i = 0; i < dynamicList.size(); i++) {
                Parcelable object = dynamicList.get(i);
                if (object instanceof DynamicDataInfo) {
                    DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) object;
                    if (dynamicDataInfo.getType() == 2) {
                        if (StringUtils3.isEqual(dynamicDataInfo.getNote().getCid(), note.getCid())) {
                            NoteInfo noteInfo = dynamicDataInfo.getNote();
                            noteInfo.setNotebookCid(note.getNotebookCid());
                            NoteBook book = noteBookDao.getByLocalId(note.getNotebookCid());
                            if (book != null) {
                                noteInfo.setNotebookName(book.getName());
                                noteInfo.setOpenedState(book.getOpenedState());
                            } else {
                                noteInfo.setNotebookName(getString(R.string.comment_root_folder));
                                noteInfo.setOpenedState(0);
                            }
                            break;
                        }
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the first note row whose cid matches the deleted note. An event whose note has edit
     * status 5 is ignored. The loop stops at the first match because continuing a for-each after
     * removing from dynamicList would throw ConcurrentModificationException.
     */
    @Subscribe
    public void onNoteDel(NoteHolder event) {
        if (ImageLoader2.isActivityDestroyed(hostActivity)) return;
        Note note = event.getNote();
        if (note == null) {
            return;
        }
        if (note.getEditStatus() == 5 || dynamicList == null || dynamicList.isEmpty()) {
            return;
        }
        for (Parcelable object : dynamicList) {
            if (object instanceof DynamicDataInfo) {
                DynamicDataInfo dynamicInfo = (DynamicDataInfo) object;
                if (dynamicInfo.getType() != 2) {
                    continue;
                }
                Note dbNote1 = dynamicInfo.getNote();
                if (dbNote1 == null) continue;
                if (StringUtils3.isEqual(note.getCid(), dbNote1.getCid())) {
                    dynamicList.remove(dynamicInfo);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the first topic row with the event's topic id, and stops there for the same reason
     * as onNoteDel. The event's topic is used without a null check.
     */
    @Subscribe
    public void onTopicDel(TopicHolder event) {
        Topic topic = event.getTopic();
        for (Parcelable object : dynamicList) {
            if (object instanceof DynamicDataInfo) {
                DynamicDataInfo dynamicInfo = (DynamicDataInfo) object;
                if (dynamicInfo.getType() != 1) {
                    continue;
                }
                Topic topic1 = dynamicInfo.getTopic();
                if (topic1 == null) continue;
                if (topic.getId() == topic1.getId()) {
                    dynamicList.remove(dynamicInfo);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * With isGetNew, the note is re-fetched from the server. Otherwise every row with that cid
     * gets the event's praise, read and reply counts and praise flag, plus its notebook name when
     * non-empty. A reply count of 0 also clears the row's last reply.
     */
    @Subscribe
    public void onNoteOpend(NoteFetchResult shareNoteOpenEvent) {
        NoteInfo resultVo = shareNoteOpenEvent.getNoteInfo();
        boolean fetchNew = shareNoteOpenEvent.isGetNew();

        String openNoteId = resultVo.getCid();
        if (fetchNew) {
            refreshNote(resultVo);
        } else {
            for (Parcelable item : dynamicList) {
                if (item instanceof DynamicDataInfo) {
                    DynamicDataInfo dynamicInfo = (DynamicDataInfo) item;
                    if (dynamicInfo.getType() == 2) {
                        NoteInfo noteInfo = dynamicInfo.getNote();
                        if (noteInfo.getCid().equals(openNoteId)) {
                            noteInfo.setPraise_count(resultVo.getPraise_count());
                            noteInfo.setReadPersonCount(resultVo.getReadPersonCount());
                            noteInfo.setReply_count(resultVo.getReply_count());
                            if (resultVo.getReply_count() == 0) {
                                noteInfo.setLastReply(null);
                            }
                            if (!StringUtils3.isEmpty(resultVo.getNotebookName())) {
                                noteInfo.setNotebookName(resultVo.getNotebookName());
                            }
                            noteInfo.setIsPraise(resultVo.getIsPraise());
                            dynamicInfo.setNote(noteInfo);
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With fetchNew, the topic is re-fetched by id and uuid. Otherwise every row with that id gets
     * the praise, read and reply counts and praise flag. The adapter redraws in both branches.
     */
    @Subscribe
    public void onTopicOpend(ShareTopicOpenEvent shareTopicOpenEvent) {
        boolean fetchNew = shareTopicOpenEvent.getFetchNew();
        Topic resultVo = shareTopicOpenEvent.getTopic();
        if (fetchNew) {
            refreshTopic("" + resultVo.getId(), "" + resultVo.getUuid());
        } else {
            for (int j = 0; j < dynamicList.size(); j++) {
                Parcelable item = dynamicList.get(j);
                if (item instanceof DynamicDataInfo) {
                    DynamicDataInfo dynamicInfo = (DynamicDataInfo) item;
                    if (dynamicInfo.getType() == 1) {
                        Topic4Newest topicData = dynamicInfo.getTopic();
                        if (topicData.getId() == resultVo.getId()) {
                            topicData.setPraise_count(resultVo.getPraise_count());
                            topicData.setReadPersonCount(resultVo.getReadPersonCount());
                            topicData.setReply_count(resultVo.getReply_count());
                            topicData.setIsPraise(resultVo.getIsPraise());
                            dynamicInfo.setTopic(topicData);
                        }
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void clearResults() {
    }

    /**
     * A new query clears the rows and the cursor and loads page 1. The adapter redraws when that
     * load finishes.
     */
    @Override
    public void onQueryChanged(String query) {
        keyword = query;
        dynamicList.clear();

        pageIndex = 1;
        loadedCount = 0;
        nextIndexId = "";
        nextUpdateTime = "";
        loadDynamicItems(true);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * REQUEST_TOPIC_BODY results are accepted but change nothing; topic changes come back through
     * the ShareTopicOpenEvent subscriber.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_TOPIC_BODY) {
        } else if (requestCode == REQUEST_REFRESH) {
            if (resultCode == Activity.RESULT_OK) {
                refreshList();
            }
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Hook called after a successful load leaves rows in the list. It does nothing here, so a
     * subclass can override it.
     */
    public void onListNotEmpty() {
    }

    /**
     * Used by pull-to-refresh and back-to-top. It installs a fresh list, resets paging and loads
     * page 1. When the list shows the user's own items and no keyword is set, it also reloads the
     * praise and read totals.
     */
    public final void resetAndReload() {
        dynamicList = new ArrayList<>();
        pageIndex = 1;
        loadedCount = 0;
        nextUpdateTime = "";
        nextIndexId = "";
        loadDynamicItems(false);
        boolean personNote = (!TextUtils.isEmpty(friendUid) || !TextUtils.isEmpty(personPuid)) && TextUtils.isEmpty(keyword);
        if (personNote) {// 笔记分享
            String myUid = AccountManager.getInstance().getAccount().getUid();
            String myPuid = AccountManager.getInstance().getAccount().getPuid();
            if (StringUtils3.isEqual(myUid, friendUid) || StringUtils3.isEqual(myPuid, personPuid)) {
                loadPraiseCount();
            }
        }
    }

    /**
     * Puts a re-fetched topic row in place of the old one at the same index. The fresh row is used
     * only when it has both topic and circle data and its type is 1. The old row is matched by
     * comparing its topic id, as a string, with topicId.
     */
    public final class TopicRefreshCallback implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {

        public String topicId;

        public TopicRefreshCallback(String id) {
            this.topicId = id;
        }

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {

            if (id == LOADER_ID_TOPIC_DETAIL) {
                return new MsgLoader<>(hostActivity, args,
                        DynamicDataInfo.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> data) {
            loaderManager.destroyLoader(LOADER_ID_TOPIC_DETAIL);
            if (data.getResult() == 1) {
                DynamicDataInfo dynamicInfo = data.getMsg();
                if (dynamicInfo == null) return;
                if (dynamicInfo.getTopic() == null || dynamicInfo.getCircle() == null) return;
                int dataType = dynamicInfo.getType();
                for (int i = 0; i < dynamicList.size(); i++) {
                    Parcelable item = dynamicList.get(i);
                    if (item instanceof DynamicDataInfo) {
                        DynamicDataInfo dataInfo = (DynamicDataInfo) item;
                        if (dataType == 1 && dataInfo.getType() == 1) {
                            Topic topic = dataInfo.getTopic();
                            // Removal and insert at the same index keep the row's position; the
                            // method returns right after, so the changed list is not walked any
                            // further.
                            if (topicId.equals("" + topic.getId())) {
                                dynamicList.remove(item);//用最新数据替换原位置的项
                                dynamicList.add(i, dynamicInfo);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {

        }

    }

    /**
     * Merges a re-fetched note into its row. The fresh note first takes the row's flower data and
     * opened state, and then replaces the row's note, so those two values survive the refresh.
     */
    public final class NoteRefreshCallback implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {

        public NoteRefreshCallback() {
        }

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {

            if (id == LOADER_ID_NOTE_DETAIL) {
                return new MsgLoader<>(hostActivity, args,
                        DynamicDataInfo.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> data) {
            loaderManager.destroyLoader(LOADER_ID_NOTE_DETAIL);
            if (data.getResult() == 1) {
                DynamicDataInfo dynamicInfo = data.getMsg();
                if (dynamicInfo == null) return;
                int dataType = dynamicInfo.getType();
                for (Parcelable item : dynamicList) {
                    if (item instanceof DynamicDataInfo) {
                        DynamicDataInfo dataInfo = (DynamicDataInfo) item;
                        if (dataType == 2 && dataInfo.getType() == 2) {
                            if (dataInfo.getNote().getCid().equals(dynamicInfo.getNote().getCid())) {
                                dynamicInfo.getNote().setFlowerData(dataInfo.getNote().getFlowerData());
                                dynamicInfo.getNote().setOpenedState(dataInfo.getNote().getOpenedState());
                                dataInfo.setNote(dynamicInfo.getNote());
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                return;
                            }
                        }
                    }
                }

            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {

        }

    }

    /**
     * Requests praise and read totals for the signed-in account's puid, shown in the praise/read
     * header bar.
     */
    public final void loadPraiseCount() {
        loaderManager.destroyLoader(LOADER_ID_PRAISE_COUNT);
        Bundle args = new Bundle();
        String url = ApiUrls.buildUserStatisticUrl(AccountManager.getInstance().getAccount().getPuid());
        args.putString("url", url);
        loaderManager.initLoader(LOADER_ID_PRAISE_COUNT, args, new PraiseCountCallback());

    }

    public class PraiseCountCallback implements LoaderManager.LoaderCallbacks<TData<String>> {

        public PraiseCountCallback() {
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_PRAISE_COUNT) {
                return new DepDataLoader<>(getActivity(), args, String.class);
            }
            return null;
        }

        /**
         * Reads totalPraiseCount and totalReadCount from the JSON string. A missing key, empty
         * body or malformed JSON leaves 0, and a failed request shows 0 for both. For example,
         * {"totalPraiseCount":12} shows 12 and 0.
         */
        @Override
        public void onLoadFinished(Loader<TData<String>> loader,
                                   TData<String> data) {
            loaderManager.destroyLoader(LOADER_ID_PRAISE_COUNT);
            if (data.getResult() == 1) {
                String msg = data.getData();
                int reading = 0;
                int praise = 0;
                if (!StringUtils3.isEmpty(msg)) {
                    try {
                        JSONObject obj = new JSONObject(msg);
                        praise = obj.optInt("totalPraiseCount", 0);
                        reading = obj.optInt("totalReadCount", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                praiseCountView.setText(String.valueOf(praise));
                readCountView.setText(String.valueOf(reading));
            } else {
                praiseCountView.setText("0");
                readCountView.setText("0");
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    /**
     * Toggles a note's praise at once and then confirms it with the server. The URL is chosen from
     * the state before the flip: add when isPraise is 0, cancel otherwise. isPraiseing blocks
     * another toggle until the request ends. Example: isPraise 0 and count 4 become 1 and 5, and a
     * failure turns them back to 0 and 4.
     */
    public final void togglePraiseNote(final NoteInfo mNoteInfo) {
        if (mNoteInfo.isPraiseing()) {
            return;
        }
        String cancelPraiseUr = "";
        if (mNoteInfo.getIsPraise() == 0) {
            cancelPraiseUr = ApiUrls.addNotePraiseUrl(hostActivity, mNoteInfo.getCid());
        } else {
            cancelPraiseUr = ApiUrls.cancelNotePraiseUrl(hostActivity, mNoteInfo.getCid());
        }

        if (mNoteInfo.getIsPraise() == 0) {
            mNoteInfo.setIsPraise(1);
            mNoteInfo.setPraise_count(mNoteInfo.getPraise_count() + 1);
        } else {
            mNoteInfo.setIsPraise(0);
            mNoteInfo.setPraise_count(mNoteInfo.getPraise_count() - 1);
        }
        adapter.notifyDataSetChanged();
        TopicPraiseLoader tpl = new TopicPraiseLoader(hostActivity);
        // The in-flight flag is raised before the request and sent to NoteStateNotifier, so other
        // screens can see the pending state.
        mNoteInfo.setPraiseing(true);
        NoteStateNotifier.getInstance().notifyPraising(mNoteInfo.isPraiseing(), NotifyFrom.TOPICBODY, mNoteInfo);
        tpl.fetchPraiseData(this, cancelPraiseUr, new TaskCallback<TData<PraiseResult>>() {

            // Undoes the earlier flip from the current flag, clears the in-flight flag, notifies
            // and redraws. A non-1 result in onComplete also comes here.
            @Override
            public void onError(Throwable e) {
                if (mNoteInfo.getIsPraise() == 1) {
                    mNoteInfo.setIsPraise(0);
                    mNoteInfo.setPraise_count(mNoteInfo.getPraise_count() - 1);
                } else {
                    mNoteInfo.setIsPraise(1);
                    mNoteInfo.setPraise_count(mNoteInfo.getPraise_count() + 1);
                }
                mNoteInfo.setPraiseing(false);
                NoteStateNotifier.getInstance().notifyPraising(mNoteInfo.isPraiseing(), NotifyFrom.TOPICBODY, mNoteInfo);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete(TData<PraiseResult> t) {

                // On success the group cache is cleared and other screens are told the note
                // changed.
                if (t.getResult() == 1) {
                    GroupCacheManager.getInstance().clearCache();
                    NoteStateNotifier.getInstance().notifyNoteChanged(mNoteInfo, NotifyFrom.TOPICBODY);
                } else {
                    onError(null);
                    return;
                }
                mNoteInfo.setPraiseing(false);
                NoteStateNotifier.getInstance().notifyPraising(mNoteInfo.isPraiseing(), NotifyFrom.TOPICBODY, mNoteInfo);
            }
        });
    }

    /**
     * Toggles a topic's praise at once, with add or cancel URLs built from the topic's uuid and
     * the user's puid. praiseState is raised before the request and cleared in onComplete, and
     * both changes are sent to GroupRefreshNotifier. Only a result of 1 clears the cache and
     * announces the change.
     */
    public final void togglePraiseTopic(final Topic4Newest topic) {
        String cancelPraiseUr = "";
        if (topic.getIsPraise() == 0) {
            cancelPraiseUr = ApiUrls.getAddPraiseUrl(topic.getUuid(), AccountManager.getInstance().getAccount().getPuid());
        } else {
            cancelPraiseUr = ApiUrls.getCancelPraiseUrl(topic.getUuid(), AccountManager.getInstance().getAccount().getPuid());
        }
        if (topic.getIsPraise() == 0) {
            topic.setIsPraise(1);
            topic.setPraise_count(topic.getPraise_count() + 1);
        } else {
            topic.setIsPraise(0);
            topic.setPraise_count(topic.getPraise_count() - 1);
        }

        adapter.notifyDataSetChanged();
        TopicPraiseLoader tpl = new TopicPraiseLoader(hostActivity);
        praiseState = true;
        GroupRefreshNotifier.getInstance().notifyPraising(praiseState, NotifyFrom.TOPICBODY, topic);
        tpl.fetchPraiseData(this, cancelPraiseUr, new TaskCallback<TData<PraiseResult>>() {

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete(TData<PraiseResult> t) {

                if (t.getResult() == 1) {
                    GroupCacheManager.getInstance().clearCache();
                    GroupRefreshNotifier.getInstance().notifyTopicChanged(topic, NotifyFrom.TOPICBODY);
                }
                praiseState = false;
                GroupRefreshNotifier.getInstance().notifyPraising(praiseState, NotifyFrom.TOPICBODY, topic);
            }
        });


    }

    // 圈子不看动态
    public final void hideCircleDynamicsList(final DynamicDataInfo dynamicInfo) {
        // Asks the server to hide the row's circle, passing state 0, and shows the loading view.
        // CircleHideCallback removes the rows.
        try {
            loaderManager.destroyLoader(LOADER_ID_CIRCLE_HIDE);
            loadingView.setVisibility(View.VISIBLE);
            String url = ApiUrls.showCircleActivityUrl(dynamicInfo.getTopic().getCircleId(), AccountManager.getInstance().getAccount().getUid(), 0);
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(LOADER_ID_CIRCLE_HIDE, args, new CircleHideCallback(dynamicInfo));

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Result of following or unfollowing a circle. On success, every topic row of the same circle
     * id gets attention 1 for a follow or 0 for an unfollow, so all rows of that circle change
     * together. On failure, the server's error text is shown.
     */
    public class CircleAttentionCallback implements LoaderManager.LoaderCallbacks<TMsg<String>> {

        public DynamicDataInfo dynamicInfo;
        public Boolean addFlag;

        public CircleAttentionCallback(DynamicDataInfo dynamicInfo, Boolean addFlag) {
            this.dynamicInfo = dynamicInfo;
            this.addFlag = addFlag;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_CIRCLE_ATTENTION) {
                return new MsgLoader<>(hostActivity, args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> tData) {

            loaderManager.destroyLoader(LOADER_ID_CIRCLE_ATTENTION);
            loadingView.setVisibility(View.GONE);

            if (tData.getResult() == 1) {
                int attention = 0;
                if (addFlag) {
                    attention = 1;
                }
                for (Parcelable parcelable : dynamicList) {
                    if (parcelable instanceof DynamicDataInfo) {
                        DynamicDataInfo itemData = (DynamicDataInfo) parcelable;
                        if (itemData.getType() == 1) {
                            if (itemData.getCircle().getId().equals(dynamicInfo.getCircle().getId())) {
                                itemData.getCircle().setAttention(attention);
                            }
                        }
                    }
                }

                adapter.notifyDataSetChanged();
            } else {
                String msg = tData.getErrorMsg();
                if (StringUtils3.isBlank(msg)) {
                    msg = "";
                }
                CxToast.makeText(hostActivity, msg).show();
            }

        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {

        }

    }

    /**
     * Result of hiding a person. On success, every note row whose creator puid matches is removed,
     * and the index steps back after each removal so the next row is checked. If the list ends up
     * empty, paging resets and page 1 reloads. Otherwise the rows are redrawn.
     */
    public class PersonHideCallback implements LoaderManager.LoaderCallbacks<TMsg<String>> {

        public DynamicDataInfo dynamicInfo;

        public PersonHideCallback(DynamicDataInfo dynamicInfo) {
            this.dynamicInfo = dynamicInfo;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_PRAISE_COUNT) {
                return new MsgLoader<>(hostActivity, args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> tData) {

            loaderManager.destroyLoader(LOADER_ID_PRAISE_COUNT);
            loadingView.setVisibility(View.GONE);

            if (tData.getResult() == 1) {
                CxToast.makeText(hostActivity, tData.getMsg()).show();
                for (int ix = 0; ix < dynamicList.size(); ix++) {
                    Parcelable item = dynamicList.get(ix);
                    if (item instanceof DynamicDataInfo) {
                        if (((DynamicDataInfo) item).getType() == 2) {
                            if (StringUtils3.isEqual(((DynamicDataInfo) item).getNote().getCreaterPuid(), dynamicInfo.getNote().getCreaterPuid())) {
                                dynamicList.remove(item);
                                ix--;
                            }

                        }

                    }
                }
                // An empty list after removal is replaced and reloaded, so the adapter receives
                // the new list object on the next successful load.
                if (dynamicList.isEmpty()) {
                    dynamicList = new ArrayList<>();
                    pageIndex = 1;
                    adapter.setHasMoreData(true);
                    loadedCount = 0;
                    nextIndexId = "";
                    nextUpdateTime = "";
                    loadDynamicItems(true);
                } else {
                    adapter.notifyDataSetChanged();
                }

            } else {
                String msg = tData.getErrorMsg();
                if (StringUtils3.isBlank(msg)) {
                    msg = "关闭失败了,请重试";
                }
                CxToast.makeText(hostActivity, msg).show();
            }

        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {

        }

    }

    /**
     * Works like PersonHideCallback, but removes topic rows whose circle id matches.
     */
    public class CircleHideCallback implements LoaderManager.LoaderCallbacks<TData<String>> {

        public DynamicDataInfo dynamicInfo;

        public CircleHideCallback(DynamicDataInfo dynamicInfo) {
            this.dynamicInfo = dynamicInfo;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_CIRCLE_HIDE) {
                return new DepDataLoader<>(hostActivity, args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> tData) {

            loaderManager.destroyLoader(LOADER_ID_CIRCLE_HIDE);
            loadingView.setVisibility(View.GONE);

            if (tData.getResult() == 1) {
                CxToast.makeText(hostActivity, tData.getMsg()).show();
                for (int ix = 0; ix < dynamicList.size(); ix++) {
                    Parcelable item = dynamicList.get(ix);
                    if (item instanceof DynamicDataInfo) {
                        if (((DynamicDataInfo) item).getType() == 1) {
                            if (StringUtils3.isEqual(((DynamicDataInfo) item).getCircle().getId(),
                                    dynamicInfo.getCircle().getId())) {
                                dynamicList.remove(item);
                                ix--;
                            }

                        }

                    }
                }
                if (dynamicList.isEmpty()) {
                    dynamicList = new ArrayList<>();
                    pageIndex = 1;
                    loadedCount = 0;
                    adapter.setHasMoreData(true);
                    nextIndexId = "";
                    nextUpdateTime = "";
                    loadDynamicItems(true);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                String msg = tData.getErrorMsg();
                if (StringUtils3.isBlank(msg)) {
                    msg = "抱歉，关闭动态中该内容失败~~(>_<)~~，请稍后再试";
                }
                CxToast.makeText(hostActivity, msg).show();
            }

        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }

    }

    /**
     * Pins (1) or unpins (0) a contact on the server. The ContactPersonInfo carries the uid and
     * flag to the callback, which changes contactManager only on success.
     */
    public void setContactTop(final String uid, boolean topFlag) {
        loaderManager.destroyLoader(LOADER_ID_PERSON_ATTENTION);
        String url = ApiUrls.getUpdateFollowTopSignUrl(AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(),
                "", uid, topFlag ? 1 : 0);
        Bundle args = new Bundle();
        args.putString("url", url);
        loadingView.setVisibility(View.VISIBLE);
        ContactPersonInfo mPersonInfo = new ContactPersonInfo();
        mPersonInfo.setUid(uid);
        mPersonInfo.setTopsign(topFlag ? 1 : 0);
        loaderManager.initLoader(LOADER_ID_PERSON_ATTENTION, args, new ContactTopCallback(mPersonInfo));

    }

    public class ContactTopCallback implements LoaderManager.LoaderCallbacks<TMsg<String>> {

        public ContactPersonInfo mPersonInfo;

        public ContactTopCallback(ContactPersonInfo mPersonInfo) {
            this.mPersonInfo = mPersonInfo;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_PERSON_ATTENTION) {
                return new MsgLoader<>(hostActivity, args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> tData) {

            loaderManager.destroyLoader(LOADER_ID_PERSON_ATTENTION);
            loadingView.setVisibility(View.GONE);

            // The flag stored in the request decides whether the contact is marked top or has its
            // top sign cleared.
            if (tData.getResult() == 1) {

                if (mPersonInfo.getTopsign() == 1) {
                    contactManager.markTop(mPersonInfo.getUid());
                } else {
                    contactManager.clearTopSign(mPersonInfo.getUid());
                }
                adapter.notifyDataSetChanged();

            } else {
                String msg = tData.getErrorMsg();
                if (StringUtils3.isBlank(msg)) {
                    msg = "";
                }
                CxToast.makeText(hostActivity, msg).show();
            }

        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {

        }

    }

    /**
     * On success, clears the group cache, shows the server's message, removes exactly the deleted
     * row and refreshes the empty state.
     */
    public class TopicDeleteCallback implements LoaderManager.LoaderCallbacks<TData<String>> {

        public DynamicDataInfo dynamicInfo;

        public TopicDeleteCallback(DynamicDataInfo dynamicInfo) {
            this.dynamicInfo = dynamicInfo;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_DELETE) {
                return new DepDataLoader<>(hostActivity, args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> tData) {
            loaderManager.destroyLoader(LOADER_ID_DELETE);
            loadingView.setVisibility(View.GONE);
            if (tData.getResult() == 1) {
                GroupCacheManager.getInstance().clearCache();
                CxToast.makeText(hostActivity, tData.getMsg()).show();
                dynamicList.remove(dynamicInfo);
                adapter.notifyDataSetChanged();
                refreshEmptyState();
            } else {
                String msg = tData.getErrorMsg();
                if (StringUtils3.isBlank(msg)) {
                    msg = "";
                }
                CxToast.makeText(hostActivity, msg).show();
            }

        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    /**
     * Attaches the first matching UserFlower to each row: notes match on creator puid, and topics
     * on creator uid or puid. Null entries and rows without a note or topic are skipped, and the
     * adapter redraws at the end.
     */
    public final void applyFlowerData(List<UserFlower> mFlowerList) {
        if (mFlowerList == null || dynamicList == null) {
            return;
        }
        for (Parcelable item : dynamicList) {

            if (item instanceof DynamicDataInfo) {
                DynamicDataInfo dynamicInfo = (DynamicDataInfo) item;
                for (int j = 0; j < mFlowerList.size(); j++) {
                    UserFlower mDynamicLike = mFlowerList.get(j);
                    if (mDynamicLike == null) {
                        continue;
                    }
                    if (dynamicInfo.getType() == 2) {
                        NoteInfo mNote = dynamicInfo.getNote();
                        if (mNote == null) {
                            continue;
                        }
                        if (StringUtils3.isEqual(mNote.getCreaterPuid(), mDynamicLike.getPuid())) {
                            mNote.setFlowerData(mDynamicLike);
                            break;
                        }
                    } else if (dynamicInfo.getType() == 1) {
                        Topic4Newest mTopic = dynamicInfo.getTopic();
                        if (mTopic == null) {
                            continue;
                        }
                        if (StringUtils3.isEqual("" + mTopic.getCreaterId(), mDynamicLike.getUid()) || StringUtils3.isEqual(mTopic.getCreate_puid(), mDynamicLike.getPuid
                                ())) {
                            mTopic.setFlowerData(mDynamicLike);
                            break;
                        }
                    }

                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Needs the row's note. It hides the note's creator by puid with state 1.
     */
    public final void hidePersonDynamics(final DynamicDataInfo dynamicInfo) {
        if (dynamicInfo.getNote() == null) {
            return;
        }
        requestHidePerson(dynamicInfo, dynamicInfo.getNote().getCreaterPuid(), 1);
    }

    /**
     * This has to be called before the view is created for search mode to change the headers and
     * title bar.
     */
    @Override
    public void setListener2(SearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * The dialog text and the action follow the source's current state. A followed circle is
     * unfollowed and an unfollowed one hidden. A pinned creator is unpinned and an unpinned one
     * hidden. The state is read again when OK is pressed, so a change in between decides the
     * action.
     */
    public final void showHideDialog(final DynamicDataInfo mNoteInfo) {
        CustomerDialog mDialog = new CustomerDialog(hostActivity);
        final int type = mNoteInfo.getType();
        if (type != 1 && type != 2) {
            return;
        }
        if (type == 1) {
            Group4Newest circle = mNoteInfo.getCircle();
            boolean isAttention = circle != null && 1 == circle.getAttention();
            if (isAttention) {
                mDialog.addMessage(getString(R.string.Timeline_Donotshowatta));
            } else {
                mDialog.addMessage(getString(R.string.Timeline_Donotshow));
            }
        } else if (type == 2) {
            if (contactManager.isTopByUid(mNoteInfo.getCreateId())) {
                mDialog.addMessage(getString(R.string.Timeline_Donotshowatta));
            } else {
                mDialog.addMessage(getString(R.string.Timeline_Donotshow));
            }
        }
        mDialog.setNegativeButton(getString(R.string.Timeline_code_Cancel), null);
        mDialog.setPositiveButton(getString(R.string.Timeline_code_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 1) {
                    Group4Newest circle = mNoteInfo.getCircle();
                    boolean isAttention = circle != null && 1 == circle.getAttention();
                    if (isAttention) {

                        requestCircleAttention(mNoteInfo, false);
                    } else {
                        hideCircleDynamicsList(mNoteInfo);
                    }
                } else if (type == 2) {
                    if (contactManager.isTopByUid(mNoteInfo.getCreateId())) {
                        setContactTop(mNoteInfo.getCreateId(), false);
                    } else {
                        hidePersonDynamics(mNoteInfo);
                    }
                }
            }
        });
        mDialog.show();

    }

    /**
     * Always unfollows: the circle for a type 1 row, or the creator's pin for a type 2 row.
     */
    public final void showUnfollowDialog(final DynamicDataInfo mNoteInfo) {
        CustomerDialog mDialog = new CustomerDialog(hostActivity);
        final int type = mNoteInfo.getType();
        if (type != 1 && type != 2) {
            return;
        }
        if (type == 1) {
            mDialog.addMessage(getString(R.string.Timeline_Donotshowatta));
        } else if (type == 2) {
            mDialog.addMessage("");
        }
        mDialog.setNegativeButton(getString(R.string.Timeline_code_Cancel), null);
        mDialog.setPositiveButton(getString(R.string.Timeline_code_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 1) {
                    requestCircleAttention(mNoteInfo, false);
                } else if (type == 2) {
                    setContactTop(mNoteInfo.getCreateId(), false);
                }
            }
        });
        mDialog.show();

    }

    /**
     * Type 1 rows toggle their topic's praise and type 2 rows their note's; other types do
     * nothing.
     */
    public final void togglePraiseDynamic(final DynamicDataInfo dynamicInfo) {
        int dyType = dynamicInfo.getType();
        if (dyType == 1) {
            Topic4Newest topic = dynamicInfo.getTopic();
            togglePraiseTopic(topic);
        } else if (dyType == 2) {
            NoteInfo note = dynamicInfo.getNote();
            togglePraiseNote(note);
        }

    }

    /**
     * 请求隐藏用户
     */
    public final void requestHidePerson(DynamicDataInfo dynamicInfo, String puid, int state) {
        // Reuses LOADER_ID_PRAISE_COUNT, so a pending totals request is dropped. The URL carries
        // the user's puid, the target puid and the state.
        loaderManager.destroyLoader(LOADER_ID_PRAISE_COUNT);
        loadingView.setVisibility(View.VISIBLE);
        String url = ApiUrls.updateShieldingUserUrl(AccountManager.getInstance().getAccount().getPuid(), puid, state);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_ID_PRAISE_COUNT, args, new PersonHideCallback(dynamicInfo));
    }

    /**
     * The URL carries the circle id, the user's uid, and 1 for follow or 0 for unfollow.
     */
    public final void requestCircleAttention(DynamicDataInfo dynamicInfo, boolean addFlag) {
        loaderManager.destroyLoader(LOADER_ID_CIRCLE_ATTENTION);

        String uid = AccountManager.getInstance().getAccount().getUid();
        String url = ApiUrls.attentionCircleUrl(dynamicInfo.getCircle().getId(), uid, addFlag ? 1 : 0);
        Bundle args = new Bundle();
        args.putString("url", url);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_ID_CIRCLE_ATTENTION, args, new CircleAttentionCallback(dynamicInfo, addFlag));

    }

    /**
     * 请求加好友
     */
    public void requestFriendValidation(DynamicDataInfo dynamicInfo, boolean addFriend) {
        // A type 1 row uses the creator uid when non-empty, and otherwise the puid. A type 2 row
        // needs the creator puid. ValidateFriendActivity is started from the host activity under
        // REQUEST_VALIDATE_FRIEND and receives the inverse of addFriend.
        if (dynamicInfo == null) {
            return;
        }
        int dataType = dynamicInfo.getType();

        if (dataType == 1) {
            Topic topicData = dynamicInfo.getTopic();
            if (topicData == null) return;
            String uid = "" + topicData.getCreaterId();
            String puid = topicData.getCreate_puid();
            if (!StringUtils3.isEmpty(uid)) {
                ValidateFriendActivity.startByUid(hostActivity, REQUEST_VALIDATE_FRIEND,
                        uid, !addFriend);
            } else if (!StringUtils3.isEmpty(puid)) {
                ValidateFriendActivity.startByPuid(hostActivity, REQUEST_VALIDATE_FRIEND,
                        puid, !addFriend);
            }

        } else if (dataType == 2) {
            NoteInfo noteData = dynamicInfo.getNote();
            if (noteData == null) return;
            String puid = noteData.getCreaterPuid();
            if (StringUtils3.isEmpty(puid)) {
                return;
            }
            ValidateFriendActivity.startByPuid(hostActivity, REQUEST_VALIDATE_FRIEND,
                    puid, !addFriend);
        }
    }

    /**
     * Runs at the end of onActivityCreated, so hideHeaderMode 1 overrides the earlier title-bar
     * visibility and turns off pull-to-refresh.
     */
    public final void applyHeaderVisibility() {
        if (hideHeaderMode == 1) {
            if (titleBar != null)
                titleBar.setVisibility(View.GONE);
            if (listView != null)
                listView.setRefreshEnabled(false);
        }
    }
}
