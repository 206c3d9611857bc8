/*
 * Shows one group's topics, at the group root or inside one topic folder, as a pull-to-refresh
 * list made of top topics (topicList2), a paged list of ordinary topics (topics) and sub-folders
 * (folders). From the list the user can open, praise, pin, highlight, move, forward, report and
 * delete topics. onCreateView reads the group, folder, list type and batch-selection state from
 * the arguments, and initView builds the adapter over those three shared lists and starts the
 * first load. Requests run on numbered LoaderManager ids: loadCompleteListener turns raw responses
 * into status, message and data, then GenericLoaderCallback or a per-action callback applies them
 * to the lists and views. In batch mode the fragment gathers topics and folders selected across
 * nested folder screens and hands them back through activity results or the GroupSelector
 * callback; observers registered in onAttach and onActivityCreated are removed in onDestroy and
 * onDetach.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.libhtmleditor.bean.LinkedObjectList;
import com.elnoren.libhtmleditor.bean.LinkedStack;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupListener;
import com.elnoren.mobile.group.GroupPraise;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicActionAdapter;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.dao.GroupInTopicCacheDao;
import com.elnoren.mobile.group.dao.TopicListInfoCacheDao;
import com.elnoren.mobile.group.topic.TopicFolderManager;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.mobile.group.viewmodel.TopicListViewModel;
import com.elnoren.mobile.group.widget.TopicListFooter;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.to.TData;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import app.group.ui.AttachmentClickHandler;
import chat.listener2.SearchView;
import java.util.ArrayList;
import java.util.List;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import com.elnoren.mobile.group.GroupAnnouncement;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import app.util4.CommonUtils2;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.DalneTiaSaver;
import com.elnoren.mobile.group.TopTopicList;
import com.elnoren.mobile.group.TopicPublisher;
import com.elnoren.mobile.group.bean.GroupInTopicCache;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.login.UserNameChecker;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.TaskListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import app.content.GsonHolder;
import java.util.Collections;
import java.util.HashMap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import androidx.fragment.app.FragmentActivity;
import com.android.common.utils.NetworkUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.OperationResult;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.topic.CourseClassTags;
import com.gartetor.util.ImageLoader2;
import appinfo.AppInfo2;
import app.util4.ImageUrlUtils;
import org.greenrobot.eventbus.EventBus;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.group.ToolbarPopup;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.topic.TopicFolderListActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import config.AppConfig;
import android.annotation.TargetApi;
import android.net.Uri;
import android.util.DisplayMetrics;
import com.elnoren.android.file.UriFile;
import com.elnoren.android.log.LogWriter;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.topic.BatchEditTopicFolderActivity;
import com.elnoren.mobile.group.widget.MenuPopup;
import com.elnoren.mobile.login.BindPhoneHelper;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeListFragment;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.scholarship.ui.BookDetailActivity;
import app.cloudlog.GroupTrackEvents;
import chat.listener2.SearchResultListener;
import org.json.JSONObject;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.bean.ActiveData;
import com.elnoren.mobile.group.bean.ActiveDetailBean;
import com.google.gson.reflect.TypeToken;
import com.gartetor.loader.SimpleData;
import com.google.gson.JsonSyntaxException;
import java.lang.reflect.Type;
import org.json.JSONException;
import android.os.BaseBundle;
import androidx.fragment.app.FragmentManager;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.GroupRefreshNotifier;
import event.RefreshEvent2;
import android.view.Gravity;
import com.gartetor.widget.ListPopupMenu;
import androidx.lifecycle.ViewModelProvider;
import com.elnoren.mobile.chat.util.RedPacketMessageUtils;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.module.TopicOffsetData;
import com.elnoren.mobile.group.module.TopicOffsetListData;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.ui.UserAuthManager;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import app.format.PopupMenu2;
import app.context.ContextTag;
import topicevents.TopicDeletedEvent;
import java.lang.reflect.ParameterizedType;
import org.greenrobot.eventbus.Subscribe;
import android.graphics.drawable.ColorDrawable;
import com.elnoren.mobile.group.module.TopicOffsetData2;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.google.gson.Gson;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;
import org.json.JSONArray;
import popup.PopupPositioner;
import search.SearchHistoryDao;
import chat.listener2.SearchParams;
import android.content.res.Resources;
import android.widget.AbsListView;
import androidx.loader.content.Loader;
import com.elnoren.android.app.ActivityLifecycleListener;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.GroupPraiseResult;
import com.elnoren.mobile.group.ResponseResult;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.MsgLoader;
import com.gartetor.to.TMsg;
import com.gartetor.widget.ListFooter;
import java.io.File;
import java.util.Iterator;
import com.elnoren.mobile.group.PraiseResult;

/**
 * Implements BackPressHandler, whose onBackPressed hands results back to the opener, and
 * SearchView, through which showResult starts a keyword search. All state lives in public fields;
 * the static accessors at the end of the class are how the inner classes and anonymous listeners
 * read and change it.
 */
@NBSInstrumented
public class TopicSubListFragment extends ChangeAvatarBaseFragmet implements BackPressHandler, SearchView, ActivityLifecycleListener {

    /**
     * Given to LiveStatusManager2 in onAttach. Each status update redraws the whole list, so rows
     * whose attachments carry live ids (collected by preloadAttachments) are bound again with the
     * new state.
     */
    public class AdapterRefreshListener implements LiveStatusManager2.StatusUpdateListener {

        @Override
        public void onUpdate() {
            TopicSubListFragment.getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
        }

    }

    /**
     * Message 0 redraws the list. onActivityResult also uses the delayHandler instance of this
     * class to post a RefreshEvent2 800 ms after a topic is created. The nbsHandler field and the
     * pre/suf calls are tracing hooks that wrap each message.
     */
    @NBSInstrumented
    public class FinishLoadHandler extends Handler {

        public static final int MSG_HANDLER_FINISH_LOAD = 0;
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            switch (msg.what) {
                case MSG_HANDLER_FINISH_LOAD:
                    TopicSubListFragment.getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
                    TopicSubListFragment.getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    public static final int ACTION_19 = 19;
    public static final int ACTION_20 = 20;
    public static final String HIDE_RIGHT_KEY = "hideRight";
    /**
     * Menu labels that onMenuItemSelected compares with the strings built by buildMenuItems. They
     * are static, so when loadLabelStrings replaces several of them from resources, the new text
     * applies to every instance of this fragment. The labels it does not replace keep the escaped
     * defaults written here.
     */
    public static String groupChatLabel = "\u4e00\u952e\u7fa4\u804a";
    public static String menuLabelNotice = "\u53d1\u901a\u77e5";
    public static String menuLabelSignIn = "\u53d1\u7b7e\u5230";
    public static String groupSettingLabel = "\u5c0f\u7ec4\u8bbe\u7f6e";
    public static String groupManageLabel = "\u5c0f\u7ec4\u7ba1\u7406";
    public static String groupInfoLabel = "\u5c0f\u7ec4\u8be6\u60c5";
    public static String createFolderLabel = "\u5efa\u6587\u4ef6\u5939";
    public static String menuLabelBatchEdit = "\u6279\u91cf\u7f16\u8f91";
    public static String menuLabelTopicManage = "\u8bdd\u9898\u7ba1\u7406";
    public static String forwardGroupLabel = "\u8f6c\u53d1\u5c0f\u7ec4";
    public static String forwardLabel = "\u8f6c\u53d1";
    public static String menuLabelResourceManage = "\u8d44\u6599\u7ba1\u7406";
    public static final String TAG = "TopicSubListFragment";
    public static String menuLabelActivityManage = "\u6d3b\u52a8\u7ba1\u7406";
    public static final int ACTION_0 = 0;
    public static String menuLabelGroupChat = "\u5c0f\u7ec4\u7fa4\u804a";
    public static final int ACTION_1 = 1;
    public static String menuLabelStartChat = "\u53d1\u7fa4\u804a";
    public static final int ACTION_2 = 2;
    public static String menuLabelGroupStats = "\u5c0f\u7ec4\u7edf\u8ba1";
    public static final int ACTION_3 = 3;
    public static String menuLabelStats = "\u7edf\u8ba1";
    public static final int ACTION_4 = 4;
    public static String menuLabelForward = "\u8f6c\u53d1";
    public static final int ACTION_5 = 5;
    public static String menuLabelTopicSort = "\u8bdd\u9898\u6392\u5e8f";
    public static final int ACTION_6 = 6;
    public static final int FLAG_0 = 0;
    public static final int ACTION_7 = 7;
    public static final int FLAG_ALT_1 = 1;
    public static final int ACTION_8 = 8;
    /**
     * Loader id of the page request made by loadTopics2. loadCompleteListener parses its response
     * with parseTopicOffsetData, and GenericLoaderCallback passes the result to
     * handleTopicListResult.
     */
    public static final int TOPIC_LOADER_ID = 1;
    public static final int ACTION_9 = 9;
    public static final int REQUEST_CODE_FE8 = 0xFE8;
    public static final int ACTION_10 = 10;
    public static final int ITEM_TYPE_7 = 7;
    public static final int REQUEST_CODE_FEA1 = 0xFEA1;
    public static final int ITEM_TYPE_8 = 8;
    public static final int REQUEST_TOPIC_EDIT = 0xFE02;
    public static final int ITEM_TYPE_9 = 9;
    public static final int REQUEST_CODE_FE03 = 0xFE03;
    public static final int ITEM_TYPE_10 = 10;
    public static final int REQUEST_CODE_FE04 = 0xFE04;
    public static final int REQUEST_CODE_FF32 = 0xFF32;
    public static final int REQUEST_CODE_FFA6 = 0xFFA6;
    public static final int REQUEST_CODE_FF11 = 0xFF11;
    public static final int REQUEST_CODE_FF12 = 0xFF12;
    public static final int REQUEST_CODE_FFA7 = 0xFFA7;
    public static final int REQUEST_CODE_FFA8 = 0xFFA8;
    public static final int REQUEST_CODE_FFA9 = 0xFFA9;
    public static final int REQUEST_CODE_FFAA = 0xFFAA;
    public static final int REQUEST_CODE_FFAB = 0xFFAB;
    public static final int REQUEST_CODE_9040 = 0x9040;
    public static final int REQUEST_CODE_FFAC = 0xFFAC;
    public static final int REQUEST_CODE_FF21 = 0xFF21;
    public static final int REQUEST_CODE_FF22 = 0xFF22;
    public static final int REQUEST_CODE_FF23 = 0xFF23;
    public static final int REQUEST_CODE_FF24 = 0xFF24;
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;
    public static final int FLAG_3 = 3;
    public static final int FLAG_4 = 4;
    public static final int FLAG_5 = 5;
    public static final int FLAG_6 = 6;
    public static final int PAGE_SIZE = 9;

    public TextView titleText;
    public Button leftButton;
    public Topic selectedTopic;
    public Button rightButton;
    public ViewTopicListHead topicListHead;
    public GroupPraise groupPraise;
    public View emptyView;
    public FlowerLoader flowerLoader;
    public ViewTopicListFooter topicListFooter;
    public TopicListFooter listFooter;
    public View coverView;
    public PullToRefreshListView listView;
    public LinearLayout bottomLayout;
    public TopicSubListAdapter mTopicListAdapter;
    public ImageView iconView;
    public PersonGroupDataManager personGroupDataManager;
    public View loadingView;
    public boolean hasMoreTopics;
    /**
     * True while a pull-to-refresh, search, sort change or forced reload is pending. With it set,
     * loadTopics2 restarts paging from the first page, and handleTopicListResult and
     * restoreCachedTopics replace the page instead of appending. It is cleared at the end of
     * handleTopicListResult.
     */
    public boolean isRefreshing;
    public RelativeLayout emptyLayout;
    /**
     * Folder this screen shows, or null at the group root. Null or not decides the title, whether
     * the cover image and group header are added, whether responses are cached, and whether read
     * times are stored for the group or for the folder.
     */
    public TopicFolder currentFolder;
    public TextView emptyText;
    public boolean batchEditing;
    public String folderTitle;
    public NBSTraceUnit _nbs_trace;
    /**
     * Search type handed over by showResult and passed as the last argument of buildTopicListUrl
     * on every page request.
     */
    public int currentPage;
    /**
     * The from argument. 1 is the search-result mode: countText gets the no-result text, folders
     * go to folderList, the keyword is kept and no top-topic request is made. 5 builds the group
     * from resource arguments, 9 joins through the message status, 10 uses course-comment urls,
     * and 7, 8 and 4 change the title style. onFolderLongClick sets it to 1.
     */
    public int listType;
    public TopicFolder parentFolder;
    public LiveStatusManager2 liveStatusManager;
    public OperationAuth operationAuth;
    public long lastRefreshTime;
    public ViewTopicListHead headerView;
    public View emptyView2;
    public View dividerView;
    public ImageView imageView;
    public NoteBookDao noteDao;
    public CourseGroupClassItem courseClassItem;
    public ChapterDiscuss chapterDiscuss;
    public TopicFolder createFolder;
    public UserAuth userAuth;
    public int folderCount;
    public PopupWindow popupWindow;
    public GroupModel groupModel;
    public GroupInTopicCacheDao groupDao;
    public TopicListInfoCacheDao topicListInfoDao;
    /**
     * Shared LinkedObjectList singleton taken in onAttach. Checked topics are added to it and
     * removed from it together with selectedTopics2.
     */
    public LinkedObjectList<Parcelable> editorBeans;
    /**
     * Shared LinkedStack singleton taken in onAttach; submitForwardResult pushes the current group
     * onto it when batch selection ends.
     */
    public LinkedStack<Group> editorGroups;
    public TopicListViewModel topicViewModel;
    public Activity activity;
    public Bundle arguments;
    /**
     * Separate from group: it is set only by groupObserver and groupListener, and is what
     * getCurrentGroup returns to folderItemListener.refreshAuth and onFolderMove.
     */
    public Group currentGroup;
    /**
     * Set once setupGroupView has applied a group loaded from the server.
     */
    public boolean groupInfoLoaded;
    public LoaderManager loaderManager;
    public boolean isMyNotice;
    public View contentView;
    public View topView;
    public Button addButton;
    /**
     * The page of ordinary topics the adapter shows. handleTopicListResult and restoreCachedTopics
     * replace it on refresh and append to it on load-more; deletions and moves remove entries by
     * id.
     */
    public ArrayList<Topic> topics = new ArrayList<>();
    /**
     * Latest copies of topics changed here by praise, pin or highlight. updateTopicInList replaces
     * an entry with the same id or appends it, and findTopicById looks entries up. getTopics
     * returns this list, so the pin and unpin callbacks loop over it.
     */
    public ArrayList<Topic> allTopics = new ArrayList<>();
    /**
     * Topics that child screens report as changed. The REQUEST_TOPIC_SELECT result forces a reload
     * when it is non-empty and then clears it; onBackPressed passes it up under the key needFulsh.
     */
    public ArrayList<Topic> needRefreshTopics = new ArrayList<>();
    /**
     * Batch mode: topics already chosen on the screen that opened this one, from the
     * currentTopicList argument. updateDoneButton merges them into selectedTopics2, and openFolder
     * passes them on to child folders.
     */
    public List<Topic> addedTopics = new ArrayList<>();
    /**
     * Read through canLoadMore by the load-more listener. True sends the load-more to loadTopics2,
     * which asks for the next page; false makes it call reloadTopics. onActivityResult sets it
     * when the group screen reports a quit while back-stack entries exist.
     */
    public boolean hasMore = false;
    /**
     * Topics whose praise request is still running. praiseTopic ignores a tap on an id already
     * here, and PraiseTopicCallback removes the id when the response arrives. topicActionListener
     * also adds and removes ids for praises made in the topic body.
     */
    public List<Topic> topicList = new ArrayList<>();
    /**
     * Passed to the adapter in initView; this class only exposes it through getPuidList.
     */
    public List<String> puidList = new ArrayList<>();
    public FinishLoadHandler delayHandler = new FinishLoadHandler();
    /**
     * Set by folderListener when the shown folder changes.
     */
    public boolean shouldRefreshFolder = false;
    /**
     * Sub-folders listed above the topics outside search mode. Each page response replaces them;
     * deletion and folder moves remove entries by id.
     */
    public ArrayList<TopicFolder> folders = new ArrayList<>();
    /**
     * Folder list handed to the topic, search and sub-folder screens. It is filled from the
     * folderlist argument, from responses in search mode, and from results of child screens.
     */
    public ArrayList<TopicFolder> folderList = new ArrayList<>();
    /**
     * Pages loaded since the last refresh: loadTopics2 resets it to 0 on refresh and
     * handleTopicListResult increments it. The value before the increment is the page key under
     * which the response is cached, so the first page is stored under 0, the key loadCachedTopics
     * reads.
     */
    public int pageIndex = 0;
    public ArrayList<Topic> cachedTopics = new ArrayList<>();
    /**
     * -1 when no message id was passed. Otherwise joinGroup, with listType 9, updates that
     * message's status instead of joining, and a successful join posts an OperationResult for it.
     */
    public int msgId = -1;
    public AdapterRefreshListener adapterRefreshListener = new AdapterRefreshListener();
    /**
     * Set in onCreateView when the current user auth has role 1. showTopicToolbar then offers
     * delete for every topic, whatever operationAuth says.
     */
    public boolean canManageAll = false;
    public int createdTopicCount = 0;
    /**
     * Search keyword. loadTopics2 clears it in every mode except search, so a normal list never
     * sends a stale keyword.
     */
    public String keyword = "";
    public List<Group> groupList = new ArrayList<>();
    public List<Topic> topicList2 = new ArrayList<>();
    public List<TopicFolder> selectedFolders = new ArrayList<>();

    /**
     * Follows folder changes reported by TopicFolderManager. Folder ids are compared with the
     * shown folder's id, taking 0 for the group root, so only changes to the folder on this screen
     * are applied.
     */
    public TopicFolderManager.FolderChangeListener folderListener = new TopicFolderManager.FolderChangeListener() {
        @Override
        public void onFolderChanged(TopicFolder folder) {
            if (!isAdded()) {
                return;
            }
            // Both getCurrentFolder calls read the same field; 0 stands for the root so a root
            // screen matches a folder reported with id 0.
            int currentId = TopicSubListFragment.getCurrentFolder(TopicSubListFragment.this) == null ? 0
                    : TopicSubListFragment.getCurrentFolder(TopicSubListFragment.this).getId();
            if (folder.getId() == currentId) {
                TopicSubListFragment.this.shouldRefreshFolder = true;
                TopicSubListFragment.setRefreshing(TopicSubListFragment.this, false);
            }
        }

        @Override
        public void onFolderMoved(TopicFolder folderFrom, TopicFolder folderTo, TopicFolder folder) {
            if (folderFrom == null || folderTo == null || folder == null) {
                return;
            }
            int currentId = TopicSubListFragment.getCurrentFolder(TopicSubListFragment.this) == null ? 0
                    : TopicSubListFragment.getCurrentFolder(TopicSubListFragment.this).getId();
            // The moved folder left this screen: it is removed locally and the list redrawn, with
            // no request.
            if (folderFrom.getId() == currentId) {
                TopicSubListFragment.this.removeFolder(folder);
                TopicSubListFragment.getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
            }
            // The folder arrived on this screen, so the folder list is requested again on loader
            // 65315.
            if (folderTo.getId() == currentId) {
                TopicSubListFragment.this.loadFolderList();
            }
        }
    };

    /**
     * Follows topic moves reported by TopicFolderManager, using the same id-or-0 comparison as
     * folderListener. A topic leaving this folder is removed locally; a topic arriving, or a
     * change to this folder, reloads the top topics and then the page.
     */
    public TopicFolderManager.TopicMoveListener folderChangeListener = new TopicFolderManager.TopicMoveListener() {
        @Override
        public void onParentFolderChanged(TopicFolder folder) {
            if (folder == null) {
                return;
            }
            int currentId = TopicSubListFragment.getCurrentFolder(TopicSubListFragment.this) == null ? 0
                    : TopicSubListFragment.getCurrentFolder(TopicSubListFragment.this).getId();
            if (folder.getId() == currentId) {
                loadTopicList();
            }
        }

        @Override
        public void onTopicMoved(TopicFolder folderFrom, TopicFolder folderTo, Topic topic) {
            if (folderFrom == null || folderTo == null || topic == null) {
                return;
            }
            int currentId = TopicSubListFragment.getCurrentFolder(TopicSubListFragment.this) == null ? 0
                    : TopicSubListFragment.getCurrentFolder(TopicSubListFragment.this).getId();
            if (folderFrom.getId() == currentId) {
                TopicSubListFragment.this.removeTopicById(topic.getId());
            }
            if (folderTo.getId() == currentId) {
                loadTopicList();
            }
        }
    };

    public TopicSubListAdapter.TopTopicListener topicClickListener = new TopicSubListAdapter.TopTopicListener() {
        @Override
        public void onTopicClick(Topic item) {
            // An active topic opens its first attachment directly through AttachmentClickHandler;
            // any other topic opens the topic body screen.
            if (item.isActiveTopic()) {
                AttachmentClickHandler.getInstance().handleAttachment(
                        TopicSubListFragment.getHostActivity(TopicSubListFragment.this),
                        item.getAttachment().get(0));
            } else {
                TopicSubListFragment.this.openTopic(item);
            }
            // AlreadlyRead 1 is the new-topic mark set when topics arrive. For a top topic it is
            // cleared on the matching copy in the page list too; the tapped item is always cleared
            // afterwards.
            if (item.getTop() == 1 && item.getAlreadlyRead() == 1) {
                TopicSubListFragment.this.markTopicRead(item);
                TopicSubListFragment.this.markTopicRead2(item);
            }
            item.setAlreadlyRead(0);
        }

        @Override
        public void onTopicLongClick(View v, View pView, Topic item) {
            TopicSubListFragment.this.showTopicToolbar(v, pView, item);
        }
    };

    public TopicSubListAdapter.TopicFolderListener folderItemListener = new TopicSubListAdapter.TopicFolderListener() {
        @Override
        public void onFolderEdit(final TopicFolderListItem itemView, final TopicFolder folder) {
            itemView.close(true);
            TopicSubListFragment.this.openFolderEditor(false, folder);
        }

        @Override
        public void onFolderClick(TopicFolder item, View pView) {

            // In batch mode the row's view holder comes from its tag, so a row without one is
            // ignored. A checked folder is unchecked, which the adapter reports through
            // onFolderCheckedChange; an unchecked one is opened so its contents can be picked.
            if (TopicSubListFragment.isBatchEditing(TopicSubListFragment.this)) {
                if (pView.getTag() == null) {
                    return;
                }
                TopicSubListAdapter.FolderViewHolder holder =
                        (TopicSubListAdapter.FolderViewHolder) pView.getTag();
                if (holder.selectorBox.isChecked()) {
                    holder.selectorBox.setChecked(!holder.selectorBox.isChecked());
                } else {
                    TopicSubListFragment.this.openFolder(item);
                }
            } else {
                TopicSubListFragment.this.openFolder(item);
            }
        }

        @Override
        public GroupAuth getGroupAuth() {
            if (TopicSubListFragment.getUserAuth(TopicSubListFragment.this) == null) {
                return null;
            }
            return TopicSubListFragment.getUserAuth(TopicSubListFragment.this).getGroupAuth();
        }

        // Matches by id against selectedFolders, the folders fixed by parent screens, skipping
        // nulls, so a parcelled copy of a folder still counts as selected.
        @Override
        public boolean isFolderSelected(TopicFolder item) {
            List listItems = TopicSubListFragment.getSelectedFolders(TopicSubListFragment.this);
            if (listItems != null && listItems.size() > 0 && item != null) {
                for (int i = 0; i < TopicSubListFragment.getSelectedFolders(TopicSubListFragment.this).size(); i++) {
                    if (TopicSubListFragment.getSelectedFolders(TopicSubListFragment.this).get(i) == null) {
                        continue;
                    }
                    if (!(TopicSubListFragment.getSelectedFolders(TopicSubListFragment.this).get(i) instanceof TopicFolder)) {
                        continue;
                    }
                    TopicFolder temp = TopicSubListFragment.getSelectedFolders(TopicSubListFragment.this).get(i);
                    if (temp.getId() == item.getId()) {
                        return true;
                    }
                }
            }
            return false;
        }

        // Uses currentGroup rather than group, so it returns false until groupObserver or
        // groupListener has supplied a group with deptId 10000.
        @Override
        public boolean refreshAuth() {
            TopicSubListFragment fragment = TopicSubListFragment.this;
            return fragment.isDefaultGroup(TopicSubListFragment.getCurrentGroup(fragment));
        }

        @Override
        public void onFolderLongClick(TopicFolderListItem itemView, TopicFolder folder) {
            // A long press switches listType to 1, the search-result mode, which changes how later
            // loads and results are handled.
            TopicSubListFragment.setListMode(TopicSubListFragment.this, 1);
        }

        @Override
        public void onFolderDelete(TopicFolderListItem itemView, final TopicFolder folder) {
            itemView.close(true);
            if (folder == null) {
                return;
            }
            // Users with the add-member right confirm first and delete with mode 1. Others send
            // mode 0 at once; a mode-0 response with status -1 brings showDeleteFolderDialog,
            // whose confirm sends the request again with mode 1.
            Group group = TopicSubListFragment.groupOf(TopicSubListFragment.this);
            if (group != null
                    && group.getGroupAuth() != null
                    && group.getGroupAuth().getAddMem() == 1) {
                String text = getResources().getString(com.elnoren.mobile.R.string.comment__delete_message3);
                final CustomerDialog dialog = new CustomerDialog(getActivity());
                dialog.addMessage(text);
                dialog.setNegativeButton(getString(com.elnoren.mobile.R.string.topiclist_code_Cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.setPositiveButton(getString(com.elnoren.mobile.R.string.topiclist_code_Delete),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                TopicSubListFragment.this.loadFolderTopics(folder, 1);
                            }
                        });
                dialog.show();
            } else {
                TopicSubListFragment.this.loadFolderTopics(folder, 0);
            }
        }

        @Override
        public void onFolderMove(TopicFolder folder) {
            TopicFolderManager.startMoveFolder(TopicSubListFragment.getHostActivity(TopicSubListFragment.this),
                    TopicSubListFragment.getCurrentGroup(TopicSubListFragment.this),
                    TopicSubListFragment.getCurrentFolder(TopicSubListFragment.this), folder,
                    TopicSubListFragment.getCourseClassItem(TopicSubListFragment.this));
        }

        // Relies on TopicFolder equality, unlike isFolderSelected, which compares ids.
        @Override
        public boolean isFolderChecked(TopicFolder item) {
            return TopicSubListFragment.getSelectedFolders(TopicSubListFragment.this).contains(item);
        }

        @Override
        public void onFolderCheckedChange(TopicFolder folder, boolean isChecked) {
            // Checking adds the folder to selectedFolders and addedFolders. Unchecking removes
            // entries with the same id from those lists and from checkedFolders. updateDoneButton
            // then recounts the selection.
            if (isChecked) {
                if (folder != null) {
                    TopicSubListFragment.getSelectedFolders(TopicSubListFragment.this).add(folder);
                    TopicSubListFragment.this.addedFolders.add(folder);
                }
            } else {
                List selected = TopicSubListFragment.getSelectedFolders(TopicSubListFragment.this);
                if (folder != null && selected != null && selected.size() > 0) {
                    for (int i = 0; i < TopicSubListFragment.getSelectedFolders(TopicSubListFragment.this).size(); i++) {
                        if (TopicSubListFragment.getSelectedFolders(TopicSubListFragment.this).get(i) == null) {
                            continue;
                        }
                        if (!(TopicSubListFragment.getSelectedFolders(TopicSubListFragment.this).get(i) instanceof TopicFolder)) {
                            continue;
                        }
                        TopicFolder temp = TopicSubListFragment.getSelectedFolders(TopicSubListFragment.this).get(i);
                        if (temp.getId() == folder.getId()) {
                            TopicSubListFragment.getSelectedFolders(TopicSubListFragment.this).remove(temp);
                            TopicSubListFragment.this.addedFolders.remove(temp);
                            TopicSubListFragment.this.removeCheckedFolder(temp.getId());
                        }
                    }
                }
            }
            TopicSubListFragment.this.updateDoneButton();
        }
    };

    /**
     * Result 1 stores the group in currentGroup and rebuilds the group views; any other result or
     * a null value shows the reload view, whose tap starts a pull-to-refresh.
     */
    public Observer groupObserver = new Observer<TData<Group>>() {
        @Override
        public void onChanged(@Nullable TData<Group> groupTData) {
            if (groupTData != null) {
                if (groupTData.getResult() == 1) {
                    TopicSubListFragment.setCurrentGroup(TopicSubListFragment.this, groupTData.getData());
                    TopicSubListFragment.this.setupGroupView();
                } else {
                    TopicSubListFragment.getViewReload(TopicSubListFragment.this).setVisibility(View.VISIBLE);
                }
            } else {
                TopicSubListFragment.getViewReload(TopicSubListFragment.this).setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Only the first search shows the loading view; later searches reload without it.
     */
    public boolean firstLoad = true;
    /**
     * Set to 1 just before the new-topic editor opens from the title button.
     */
    public int sortOrder = 0;
    /**
     * Sort picked in showOrderPopup: 0 default, 1 posting time, 2 praise, 3 reply count.
     * getNextOrder turns it into the value sent with page requests.
     */
    public TopicReplyOrder replyOrder = new TopicReplyOrder();

    public GroupListener groupListener = new GroupListener() {
        @Override
        public void onGroupChanged(Group group, NotifyFrom fromPosition) {
            // Only changes coming from the group info screen replace currentGroup; the group field
            // itself is not touched.
            if (fromPosition == NotifyFrom.GROUPINFO) {
                TopicSubListFragment.setCurrentGroup(TopicSubListFragment.this, group);
            }
        }
    };

    /**
     * Registered with GroupRefreshNotifier in onAttach. Both callbacks act only on events from the
     * topic body, so praise changes this fragment reports itself with NotifyFrom.TOPICLIST are not
     * applied a second time.
     */
    public TopicActionAdapter topicActionListener = new TopicActionAdapter() {
        /** Keeps the list of praised topics in step with praises made in the topic body. */
        @Override
        public void onPraiseTopic(boolean isPraising, NotifyFrom position, Topic topic) {
            if (position != NotifyFrom.TOPICBODY) {
                return;
            }
            List praisedTopics = TopicSubListFragment.this.topicList;
            if (isPraising) {
                boolean exists = false;
                for (int i = 0; i < praisedTopics.size(); i++) {
                    Topic item = (Topic) praisedTopics.get(i);
                    if (topic.getId() == item.getId()) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    praisedTopics.add(topic);
                }
                return;
            }
            for (int i = 0; i < praisedTopics.size(); i++) {
                Topic item = (Topic) praisedTopics.get(i);
                if (topic.getId() == item.getId()) {
                    praisedTopics.remove(i);
                    return;
                }
            }
        }

        /** Copies the praise state of a topic from the topic body into the listed copies. */
        @Override
        public void onTopicFrom(Topic topic, NotifyFrom position) {
            if (position != NotifyFrom.TOPICBODY) {
                return;
            }
            // The count moves only when the praise flag flips and never drops below 0. For
            // example, a listed topic with flag 1 and count 0 receiving flag 0 keeps count 0.
            for (Object object : TopicSubListFragment.this.allTopics) {
                Topic item = (Topic) object;
                if (item.getId() != topic.getId()) {
                    continue;
                }
                if (item.getIsPraise() == 0 && topic.getIsPraise() == 1) {
                    item.setPraise_count(item.getPraise_count() + 1);
                } else if (item.getIsPraise() == 1 && topic.getIsPraise() == 0) {
                    int count = item.getPraise_count() - 1;
                    item.setPraise_count(count < 0 ? 0 : count);
                }
                item.setIsPraise(topic.getIsPraise());
                break;
            }
            // Only a change in the page list sets changed, so an update found only in allTopics
            // does not redraw the list.
            boolean changed = false;
            for (Topic item : TopicSubListFragment.this.topics) {
                if (item.getId() != topic.getId()) {
                    continue;
                }
                if (item.getIsPraise() == 0 && topic.getIsPraise() == 1) {
                    item.setPraise_count(item.getPraise_count() + 1);
                    changed = true;
                } else if (item.getIsPraise() == 1 && topic.getIsPraise() == 0) {
                    int count = item.getPraise_count() - 1;
                    item.setPraise_count(count < 0 ? 0 : count);
                    changed = true;
                }
                item.setIsPraise(topic.getIsPraise());
                break;
            }
            if (changed) {
                TopicSubListFragment.getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
            }
        }
    };
    /**
     * Request code of the create-folder screen opened by openFolderEditor; an OK result with data
     * marks a refresh and reloads.
     */
    public static final int REQUEST_CODE_EDIT_TOPIC = 65447;
    public int lastUpdatePosition = -1;

    public TopicListInfoCacheDao cacheDao;
    public Group group;
    /**
     * Time in ms after which topics and folders created by others count as new.
     * updateLastUpdateTime and RefreshListener set it from the stored read time of the group or
     * folder, falling back to now.
     */
    public long lastUpdateTime;

    public TopicSubListAdapter adapter;

    /**
     * HIDE_NOT_ALWAYS lets the toggle close a keyboard that was opened without SHOW_FORCED.
     */
    public static void toggleSoftInput2(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Runs when a DataLoader finishes, before delivery: it fills the Result with status, message
     * and data so onLoadFinished only applies it. The ids must match those passed to initLoader
     * and the switch in GenericLoaderCallback.onLoadFinished; an id without a case reaches the
     * callback as the loader returned it.
     */
    public DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {

        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result result) {
            switch (loaderId) {
                case 1:
                    // The page response: parseTopicOffsetData fills in missing auth objects and
                    // lists, and marks new topics and unread folders.
                    parseTopicOffsetData(result);
                    break;
                case 2:
                    // The top-topic response from loadTopicList.
                    parseTopTopics(result);
                    break;
                case 3:
                    // The group detail response from loadTopics, parsed as a Group.
                    DataParser.parseObject(context, result, Group.class);
                    break;
                case 6:
                    // Folder delete response: parseSimpleResult keeps status -1 distinct, so
                    // handleDeleteFolderResult can ask for confirmation.
                    parseSimpleResult(context, result);
                    break;
                case 9:
                    parseActiveResult(result);
                    break;
                case 65313:
                    DataParser.parseObject(getActivity(), result, GroupAnnouncement.class);
                    parseActiveResult(result);
                    break;
                case 65315:
                    DataParser.parseResultStatus(activity, result);
                    break;
                case 65316:
                    DataParser.parseResultStatus(activity, result);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Adapter callbacks for ordinary topic rows: open, praise, share, reply, user taps and
     * batch-mode checkboxes.
     */
    public TopicSubListAdapter.TopicItemListener topicItemListener = new TopicSubListAdapter.TopicItemListener() {

        @Override
        public void onAttachmentLongClick(View parentView, final Topic mTopic, final Attachment attachment) {
            showAttachmentMenu(parentView, mTopic, attachment);
        }

        @Override
        public void onShareClick(Topic mTopic) {
            forwardTopic(mTopic);
        }

        @Override
        public void onTopicCollect(Topic mTopic) {
            // Opens friend validation for the topic's creator id, with request code 65446; an OK
            // result redraws the list.
            openValidateFriend("" + mTopic.getCreaterId(), false);
        }

        @Override
        public void onContentClick(Topic topic, View mView) {
            // In batch mode a row tap flips its checkbox instead of opening the topic; a row
            // without a view-holder tag is ignored.
            if (batchEditing) {
                if (mView.getTag() == null) return;
                TopicSubListAdapter.TopicViewHolder holder = (TopicSubListAdapter.TopicViewHolder) mView.getTag();
                holder.selectorBox.setChecked(!holder.selectorBox.isChecked());
                holder.selectorBox.isChecked();
            } else {
                // ignore repeated fast clicks
                if (CommonUtils2.isClickThrottled()) {
                    return;
                }
                openTopic(topic);
            }
        }

        @Override
        public void onTopicCheckedChange(Topic editorBean, boolean checked) {
            // Checking adds the topic to selectedTopics2 and editorBeans. Unchecking removes
            // entries with the same id from both, then updateDoneButton recounts.
            if (checked) {
                if (editorBean != null) {
                    selectedTopics2.add(editorBean);
                    editorBeans.add(editorBean);
                }
            } else {
                if (editorBean != null && selectedTopics2 != null && selectedTopics2.size() > 0) {
                    for (int i = 0; i < selectedTopics2.size(); i++) {
                        if (selectedTopics2.get(i).getId() == editorBean.getId()) {
                            Topic check_fileBean = selectedTopics2.get(i);
                            selectedTopics2.remove(check_fileBean);
                            editorBeans.remove(check_fileBean);
                        }
                    }
                }
            }
            updateDoneButton();
        }

        @Override
        public void onLastReplyClick(Topic mTopic) {
            openTopicDetail(mTopic, true);
        }

        @Override
        public void onReplyClick(Topic mTopic) {
            openTopicDetail(mTopic, true);
        }

        @Override
        public void onPraiseClick(Topic mTopic) {
            praiseTopic(mTopic);
        }

        @Override
        public void onTopicMenuLongClick(View mView, View v, Topic mTopic) {
            showTopicToolbar(mView, v, mTopic);
        }

        @Override
        public void onUserClick(String puid) {
            openPersonalSpace(puid);
        }

        @Override
        public UserFlower getUserFlower(Topic topic) {
            // Flower data is looked up by creator puid and is null until initFlower has created
            // the loader.
            return TopicSubListFragment.this.getUserFlower(topic.getCreate_puid());
        }

        @Override
        public CourseGroupClassItem getCourseGroupClass() {
            return courseClassItem;
        }

        // True when a topic with the same id is among selectedTopics, the topics fixed by parent
        // screens, so parcelled copies still count.
        @Override
        public boolean isTopicChecked(Topic topicItem) {
            boolean isChecked = false;
            if (selectedTopics != null && selectedTopics.size() > 0
                    && topicItem != null) {
                for (int i = 0; i < selectedTopics.size(); i++) {
                    if (selectedTopics.get(i).getId() == topicItem.getId()) {
                        isChecked = true;
                        break;
                    }
                }
            }
            return isChecked;
        }

        @Override
        public boolean isTopicSelected(Topic editorBean) {
            return selectedTopics2.contains(editorBean);
        }
    };

    /**
     * Builds a stand-alone topic carrying only the given attachment, with empty title, content and
     * share url. The creator, time, praise, reply, repost, top and group fields are copied from
     * the source topic, and the TopicBody mirrors them with type 1.
     */
    public final Topic buildAttachmentTopic(Topic mTopic, Attachment attachment) {
        Topic topic = new Topic();
        TopicBody topicBody = new TopicBody();
        List<Attachment> aList = new ArrayList<Attachment>();
        aList.add(attachment);
        topicBody.setImg_data(mTopic.getContent_imgs());
        topicBody.setText_content("");
        topicBody.setTitle("");
        topicBody.setType(1);
        topicBody.setChoice(mTopic.getChoice());
        topicBody.setCreate_time(mTopic.getCreate_time());
        topicBody.setCreaterFacility(mTopic.getCreaterFacility());
        topicBody.setCreaterName(mTopic.getCreaterName());
        topicBody.setCreaterId(mTopic.getCreaterId());
        topicBody.setId(mTopic.getId());
        topicBody.setIsPraise(mTopic.getIsPraise());
        topicBody.setIsRepost(mTopic.getIsRepost());
        topicBody.setPhoto(mTopic.getPhoto());
        topicBody.setPraise_count(mTopic.getPraise_count());
        topicBody.setReadPersonCount(mTopic.getReadPersonCount());
        topicBody.setShareUrl("");
        topicBody.setReply_count(mTopic.getReply_count());
        topic.setAttachment(aList);
        topic.setTopicBody(topicBody);
        topic.setChoice(mTopic.getChoice());
        topic.setContent("");
        topic.setContent_imgs(mTopic.getContent_imgs());
        topic.setCreaterId(mTopic.getCreaterId());
        topic.setCreaterName(mTopic.getCreaterName());
        topic.setCreate_time(mTopic.getCreate_time());
        topic.setId(mTopic.getId());
        topic.setIsPraise(mTopic.getIsPraise());
        topic.setPhoto(mTopic.getPhoto());
        topic.setPraise_count(mTopic.getPraise_count());
        topic.setReply_count(mTopic.getReply_count());
        topic.setTitle("");
        topic.setTop(mTopic.getTop());
        topic.setCreaterFacility(mTopic.getCreaterFacility());
        topic.setIsRepost(mTopic.getIsRepost());
        topic.setType(mTopic.getType());
        topic.setReadPersonCount(mTopic.getReadPersonCount());
        topic.setShareUrl("");
        topic.setGroup(mTopic.getGroup());
        return topic;
    }

    /**
     * Another screen changed whether this group shows its cover pictures. Only while attached and
     * only for this group's id, the flag is stored and the cover image redrawn.
     */
    public TopicManager.TopicStatusListener groupPicListener = new TopicManager.TopicStatusListener() {

        @Override
        public void onGroupStatusChanged(String groupId, int status) {
            if (!isAdded()) return;

            if (StringUtils3.isEqual(groupId, group.getId())) {
                group.setShowPic(status);
                refreshIntroImage();
            }
        }
    };

    /**
     * Batch mode: topics fixed by parent screens, from the selectTopicList and
     * subListFixedTopicList arguments, or replaced by a child screen's result with code 1. Rows
     * show them as checked; they are merged into selectedTopics2 on submit.
     */
    public List<Topic> selectedTopics = new ArrayList<Topic>();
    /**
     * Batch mode: topics checked on this screen plus those merged in by updateDoneButton.
     * removeRepeat keeps it free of duplicate ids, and it becomes selectTopicList in onBackPressed
     * or the topic list given to the GroupSelector callback.
     */
    public List<Topic> selectedTopics2 = new ArrayList<Topic>();
    /**
     * Batch mode: folders counted in the selection, kept free of duplicate ids by sortFoldersById
     * and returned with the topics.
     */
    public List<TopicFolder> checkedFolders = new ArrayList<>();

    public static TopicSubListFragment newInstance(Bundle args) {
        TopicSubListFragment fragment = new TopicSubListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A group with isCheck 1 gets a warning dialog before its card is shared.
     */
    public final boolean isGroupChecked(Group group) {
        return group != null && group.getIsCheck() == 1;
    }
    public static final int MODE_FOLDER = 2;
    public View cacheLoadingView;
    public TextView countText;
    public Button rightButton2;
    public boolean hideRight = false;
    /**
     * Batch mode: groups fixed at the top of the selection, from the fixedGroupList argument; they
     * add to the done count and go to the GroupSelector callback when non-empty.
     */
    public List<Group> fixedGroupList = new ArrayList<Group>();
    public List<TopicFolder> addedFolders = new ArrayList<TopicFolder>();

    /**
     * Lets the user pick a destination folder, then saves the attachment there and toasts whatever
     * message the saver reports; cancelling the picker does nothing.
     */
    public final void saveToCloud(final Attachment att) {
        com.elnoren.mobile.dalnetia.DalneTiaFolderPicker.pickFolder(getContext(), new com.elnoren.mobile.dalnetia.DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(com.elnoren.mobile.dalnetia.bean.DalneTiaFile1 parentFolder,
                                       com.elnoren.mobile.dalnetia.bean.DalneTiaFile1 allFolder) {
                DalneTiaSaver saver = DalneTiaSaver.getInstance(getContext());
                saver.saveAttachmentFile(getContext(), att, parentFolder, allFolder,
                        new DalneTiaSaver.SaveCallback() {
                            @Override
                            public void onResult(int saveResult, String msg) {
                                CxToast.makeText(getContext(), msg).show();
                            }
                        });
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Root folder descriptor for the resource picker: cfid -1, the account uid as owner, and a
     * FolderInfo serialised to json as its content.
     */
    public final Resource buildRootResource() {
        Resource root = new Resource();
        root.setCfid(-1L);
        root.setOwner(AccountManager.getInstance().getAccount().getUid());
        root.setCataid("100000017");
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setFolderName(getString(R.string.note_root));
        folderInfo.setUid(AccountManager.getInstance().getAccount().getUid());
        folderInfo.setCfid(-1L);
        root.setContent(GsonHolder.gson().toJson(folderInfo));
        return root;
    }


    public boolean isCurrentGroupDefault() {
        return group != null && group.getDeptId() == 10000;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it in this process get
     * the action.
     */
    public final void openGroupSupermarket() {
        Intent intent = new Intent();
        intent.setAction("com.elnoren.mobile.webapp.ui.WebAppGroupSupermaketFragment");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Wraps a chat-group card in an attachment of type 30 whose mission has atype 37, the shape
     * shareGroupChat publishes.
     */
    public final Attachment buildGroupAttachment(AttChatGroup attChatGroup) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(30);
        AttMission attMission = new AttMission();
        attMission.setAtype(37);
        attachment.setAtt_mission(attMission);
        attachment.setAtt_chat_group(attChatGroup);
        return attachment;
    }

    /**
     * Null-safe; a group counts as default when its deptId is 10000.
     */
    public boolean isDefaultGroup(Group group) {
        if (group == null) {
            return false;
        }
        return group.getDeptId() == 10000;
    }

    public final void openMapViewer() {
        Intent intent = new Intent();
        intent.setAction("com.elnoren.mobile.webapp.ui.MapWebAppViewerActivity");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * 加载群聊话题列表
     */
    public final void loadGroupTopics() {
        loadingView.setVisibility(View.VISIBLE);
        // Destroying the loader first makes initLoader start a new request with the new url
        // instead of handing back the result of an earlier one. handleAnnouncementResult then
        // opens the announcement url.
        loaderManager.destroyLoader(65313);
        String uid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils3.isBlank(uid)) return;
        Bundle args = new Bundle();
        args.putString("apiUrl",
                ApiUrls.buildCreateAnnouncementUrl(uid, group.getId()));
        loaderManager.initLoader(65313, args, new GenericLoaderCallback());
    }

    /**
     * True only when top topics, page topics and folders are all empty; the title button is hidden
     * or reduced in that case.
     */
    public final boolean isTopicListEmpty() {
        if (topics.isEmpty() && topicList2.isEmpty() && folders.isEmpty()) {
            return true;
        }
        return false;
    }

    public final void showSendGroupDialog() {
        CustomerDialog dialog = new CustomerDialog(activity);
        String message = "此群聊需要被邀请人同意才能加入,确定发送群聊？";
        dialog.addMessage(message);
        // Confirming dismisses the dialog and opens the chat creation screen for this group.
        dialog.setPositiveButton("确定", (dialogInterface, i) -> {
            openCreateChat();
            dialogInterface.dismiss();
        }).setNegativeButton("取消", null)
                .show();
    }

    /**
     * Publishes a new topic in this group carrying one chat-group card. Result 1 starts a
     * pull-to-refresh so the new topic appears; any other result toasts the error message, and a
     * null result is ignored.
     */
    public void shareGroupChat(String groupId, String groupName, ArrayList<String> groupImgs) {
        AttChatGroup attChatGroup = new AttChatGroup();
        attChatGroup.setGroupId(groupId);
        attChatGroup.setListPic(groupImgs);
        attChatGroup.setGroupName(groupName);
        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        attachments.add(buildGroupAttachment(attChatGroup));
        TopicPublisher.getInstance().publishTopicWithAttachments(activity,
                group, AccountManager.getInstance().getAccount(), attachments, new TaskListener() {
                    @Override
                    public void onUpdateProgress(Object progress) {

                    }

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        if (result == null) {
                            return;
                        }
                        TData tData = (TData) result;
                        if (tData.getResult() == 1) {
                            getListView(TopicSubListFragment.this).triggerRefresh();
                        } else {
                            CxToast.makeText(getHostActivity(TopicSubListFragment.this), tData.getErrorMsg()).show();
                        }
                    }
                });
    }

    /**
     * @方法名称:canAddMember
     * @功能描述:判断是否有添加成员的权限
     * @param: [group]
     * @return: boolean
     */
    public final boolean canAddMember(Group group) {
        return group != null && group.getGroupAuth() != null
                && group.getGroupAuth().getAddMem() == 1;
    }

    /**
     * Chooses the right title button. hideRight hides it. A member who may add members gets a
     * share button when the only menu item is the forward label, else the menu button, shown only
     * if the menu has items. Other members get the menu button only in a non-default group with
     * content. Non-members get a share button when there is content.
     */
    public final void updateRightButton() {
        LogFacade.createWriter().logger().i("TopicSubListFragment", "setBtnRight...");
        if (hideRight) {
            rightButton.setVisibility(View.GONE);
        } else if (isGroupJoined()) {
            if (canAddMember(group)) {
                List<String> menuItems = buildMenuItems();
                if (menuItems.size() == 1 && StringUtils3.isEqual(menuItems.get(0), forwardLabel)) {
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shared, 0, 0, 0);
                    rightButton.setOnClickListener(v -> {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        updateViewForGroup();
                        NBSActionInstrumentation.onClickEventExit();
                    });
                    rightButton.setVisibility(View.VISIBLE);
                } else {
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
                    rightButton.setOnClickListener(v -> {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        showMenu();
                        NBSActionInstrumentation.onClickEventExit();
                    });
                    if (!menuItems.isEmpty()) {
                        rightButton.setVisibility(View.VISIBLE);
                    } else {
                        rightButton.setVisibility(View.GONE);
                    }
                }
            } else {
                if (!isDefaultGroup(group) && !isTopicListEmpty()) {
                    List<String> menuItems = buildMenuItems();
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
                    rightButton.setOnClickListener(v -> {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        showMenu();
                        NBSActionInstrumentation.onClickEventExit();
                    });
                    if (!menuItems.isEmpty()) {
                        rightButton.setVisibility(View.VISIBLE);
                    } else {
                        rightButton.setVisibility(View.GONE);
                    }
                }else{
                    rightButton.setVisibility(View.GONE);
                }
            }
        } else {
            //不是群成员
            if (isTopicListEmpty()) {
                rightButton.setVisibility(View.GONE);
            } else {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shared, 0, 0, 0);
                rightButton.setOnClickListener(v -> {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    updateViewForGroup();
                    NBSActionInstrumentation.onClickEventExit();
                });
                rightButton.setVisibility(View.VISIBLE);
            }
        }
    }

    // 提交结果
    public final void submitForwardResult() {
        GroupSelector.GroupSelectorCallback callback = GroupSelector.getInstance().getSelectorCallback();
        List<Group> groups = new ArrayList<>();
        if (group != null) {
            groups.add(group);
            editorGroups.push(group);
        }
        if (callback != null) {
            selectedTopics2 = removeRepeat(selectedTopics2);
            checkedFolders = sortFoldersById(checkedFolders);
            if (selectedTopics2 != null && selectedTopics2.size() > 0) {
                Collections.reverse(selectedTopics2);
            }
            if (fixedGroupList != null && fixedGroupList.size() > 0) {
                callback.onSelectionComplete(fixedGroupList, selectedTopics2, checkedFolders, groups);
            } else {
                callback.onSelectionComplete(null, selectedTopics2, checkedFolders, groups);
            }
        }
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * @方法名称:isGroupJoined
     * @功能描述:判断是否是群成员
     * @return: boolean
     */
    public boolean isGroupJoined() {
        return group != null && group.getStatus_join() == 1;
    }

    /**
     * Merges addedTopics, addedFolders, selectedTopics and selectedFolders into the two result
     * lists and then deduplicates by id, so repeated calls do not inflate the count. The label
     * counts topics, folders and fixed groups: 2 topics, 1 folder and 1 fixed group show done(4).
     * The button is disabled and grey only when all three are empty.
     */
    public final void updateDoneButton() {
        if (batchEditing) {
            boolean isGroupListEmpty = fixedGroupList.isEmpty();
            if (addedTopics != null && addedTopics.size() > 0) {
                selectedTopics2.addAll(addedTopics);
            }
            if (addedFolders != null && addedFolders.size() > 0) {
                checkedFolders.addAll(addedFolders);
            }
            if (selectedTopics != null && selectedTopics.size() > 0) {
                selectedTopics2.addAll(selectedTopics);
            }
            if (selectedFolders != null && selectedFolders.size() > 0) {
                checkedFolders.addAll(selectedFolders);
            }
            selectedTopics2 = removeRepeat(selectedTopics2);
            checkedFolders = sortFoldersById(checkedFolders);
            if (selectedTopics2.isEmpty() && checkedFolders.isEmpty() && isGroupListEmpty) {
                rightButton.setEnabled(false);
                rightButton.setText(getString(R.string.comment_done));
                rightButton.setTextColor(0xff999999);
            } else {
                int selectedCount = selectedTopics2.size() + checkedFolders.size();
                if (fixedGroupList != null && fixedGroupList.size() > 0) {
                    selectedCount += fixedGroupList.size();
                }
                rightButton.setEnabled(true);
                rightButton.setText(getString(R.string.comment_done) + "(" + selectedCount + ")");
                rightButton.setTextColor(0xff0099FF);
            }
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the unread count of the first folder with the same id before it is opened, so
     * returning to this list shows it as read.
     */
    public final void clearFolderUnread(TopicFolder folder) {
        for (TopicFolder folder1 : folders) {
            if (folder1.getId() == folder.getId()) {
                folder1.setUnReadCount(0);
                break;
            }
        }
    }

    public boolean isLoaded() {
        return hasMoreTopics;
    }

    /*
    * 设置新建话题按钮
    * */
    public final void updateNewTopicButton() {
        LogFacade.createWriter().logger().i("TopicSubListFragment", "setBtnRigth2...");
        if (isGroupJoined()) {
            rightButton2.setText("");
            rightButton2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);
            rightButton2.setBackgroundResource(0);
            if (operationAuth != null && operationAuth.getAdd() == 1) {
                rightButton2.setVisibility(View.VISIBLE);
                rightButton2.setOnClickListener(v -> {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    boolean isFinish = UserNameChecker.ensureUserName(getContext(), false);
                    if (!isFinish) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    sortOrder = 1;
                    openCreateTopic();
                    NBSActionInstrumentation.onClickEventExit();
                });
            } else {
                rightButton2.setVisibility(View.GONE);
            }
        } else {
            rightButton2.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches an attachment menu item by comparing its text with resource strings, so
     * showAttachmentMenu must build its labels from the same resources. Delete confirms and then
     * sends reportTopic with empty info; on success DeleteTopicLoaderCallback removes the topic
     * locally.
     */
    public final void handleMenuAction(String menuItem, Attachment attachment, final Topic topic) {
        if (StringUtils3.isEqual(getString(R.string.forward_copy), menuItem)) {
            AttachmentShareHelper.copyAttachment(activity, attachment);
        } else if (StringUtils3.isEqual(getString(R.string.save_to_cloud), menuItem)) {
            saveToCloud(attachment);
        } else if (StringUtils3.isEqual(getString(R.string.topic_Report), menuItem)) {
            AttachmentShareHelper.reportAttachment(activity, attachment);
        } else if (StringUtils3.isEqual(getString(R.string.grouplist_forward), menuItem)) {
            handleAttachmentPlaceholder(attachment, topic);
        } else if (StringUtils3.isEqual(getString(R.string.grouplist_Delete), menuItem)) {
            CustomerDialog customerDialog = new CustomerDialog(activity);
            customerDialog.addMessage(getResources().getString(R.string.common_delete_remind));
            customerDialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), (dialog, which) -> {
                customerDialog.dismiss();
            });
            customerDialog.setPositiveButton(getString(R.string.topiclist_code_Delete), (dialog, which) -> {
                reportTopic(topic, "");
            });
            customerDialog.show();
        } else if (StringUtils3.isEqual(getString(R.string.grouplist_Top), menuItem)) {
            loadTopicPage(topic);
        } else if (StringUtils3.isEqual(getString(R.string.grouplist_Unpin), menuItem)) {
            loadTopicInfo(topic);
        } else if (StringUtils3.isEqual(getString(R.string.grouplist_Move), menuItem)) {
            openTopicFolderList(topic);
        }
    }


    /**
     * A course card attachment: type 15 whose course has type 1. showAttachmentMenu offers such
     * cards no menu in some branches.
     */
    public final boolean isCourseAttachment(Attachment attachment) {
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse course = attachment.getAtt_chat_course();
            if (course != null && course.getType() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the top-topic list topicList2 either from a cached json string (cached true) or from a
     * fresh Result, which is saved to the folder cache when a folder is shown outside search.
     * Topics created at or after lastUpdateTime by someone else get the new mark 1. The page load
     * follows: loadTopics2 after a fresh result, loadCachedTopics after a cached one.
     */
    public final void applyTopicResult(String result, Result r, boolean cached) {
        TopTopicList topTopicList = null;
        List<Topic> newList = null;
        if (cached) {
            Result cachedResult = (Result) GsonHolder.gson().fromJson(result, new com.google.gson.reflect.TypeToken<Result<TopTopicList>>() {
            }.getType());
            if (cachedResult != null) topTopicList = (TopTopicList) cachedResult.getData();
        } else {
            topTopicList = (TopTopicList) r.getData();
            if (!TextUtils.isEmpty(r.getRawData()) && group != null && currentFolder != null && listType != 1) {
                // Saved with page key 1, the key loadTopics reads when offline, apart from page
                // responses, which start at key 0.
                cacheDao.saveCacheWithFolder(group.getId(), group.getId(), 1, AccountManager.getInstance().getAccount().getPuid(), r.getRawData(), currentFolder.getFolder_uuid());
            }
        }
        if (topTopicList != null) {
            newList = topTopicList.getList();
            for (Topic tp : newList) {
                if (tp.getCreate_time() >= lastUpdateTime && !StringUtils3.isEqual(tp.getCreate_puid(), AccountManager.getInstance().getAccount().getPuid())
                        && !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), tp.getCreaterId() + "")) {
                    tp.setAlreadlyRead(1);
                }
            }
        }
        if (topicList2 != null && topicList2.size() > 0) {
            topicList2.clear();
        }
        if (newList != null) {
            topicList2.addAll(newList);
        }
        adapter.notifyDataSetChanged();
        if (!cached) {
            loadTopics2();
        } else {
            loadCachedTopics();
        }
    }

    public final void markTopicRead(Topic topTopic) {
        for (Topic topic : topics) {
            if (topTopic.getId() == topic.getId()) {
                topic.setAlreadlyRead(0);
                break;
            }
        }
    }
    public final boolean isBlankTopic(Topic topTopic, Attachment attachment) {
        boolean isTitleEmpty = StringUtils3.isBlank(topTopic.getTitle());
        boolean isContentEmpty = StringUtils3.isBlank(topTopic.getContent());
        boolean isAttachmentEmpty = (attachment != null);
        boolean isImageEmpty = (topTopic.getContent_imgs().size() == 0);
        return isTitleEmpty && isContentEmpty && isImageEmpty && isAttachmentEmpty;
    }

    /**
     * Offline fallback for the page: resets pageIndex and reads the cache entry for key 0 of the
     * current folder. It is reached only through the offline path of loadTopics, where group and
     * currentFolder are set. With nothing cached, the empty hint is shown and both loading views
     * are hidden.
     */
    public final void loadCachedTopics() {
        pageIndex = 0;
        GroupInTopicCache cache = this.cacheDao.getCacheByFolder(
                AccountManager.getInstance().getAccount().getPuid(),
                group.getId(), pageIndex + "", currentFolder.getFolder_uuid());
        if (cache != null) {
            restoreCachedTopics(cache.getCacheContent());
        } else {
            updateEmptyHint();
            contentView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            cacheLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends uid when the account has one, otherwise puid, and bbsid when the group has one,
     * otherwise circleId. For example, a blank uid, puid p1, empty bbsid and group id 42 give
     * {puid=p1, circleId=42}.
     */
    public final HashMap<String, String> buildUserParams() {
        HashMap<String, String> params = new HashMap<>();
        if (StringUtils3.isBlank(AccountManager.getInstance().getAccount().getUid())) {
            params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        } else {
            params.put("uid", AccountManager.getInstance().getAccount().getUid());
        }
        if (group != null) {
            if (!TextUtils.isEmpty(group.getBbsid())) {
                params.put("bbsid", group.getBbsid());
            } else {
                params.put("circleId", group.getId());
            }
        }
        return params;
    }

    /**
     * Treats the keyboard as shown when the decor height, minus the visible frame's bottom and the
     * navigation bar height, is non-zero. For example, decor 2000, visible bottom 1880 and
     * navigation bar 120 give 0, so not shown.
     */
    public final boolean isKeyboardShown(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int visibleHeight = decorView.getHeight();
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        return (visibleHeight - r.bottom - getNavigationBarHeight()) != 0;
    }

    /**
     * Applies a group loaded from the server. It fills in a missing GroupAuth so later
     * getGroupAuth calls do not meet null, records the group as recent when deptId is below 9000,
     * sets the title from the folder or group name, and rebuilds the buttons, cover image and
     * header. Then reloadTopics continues with the topic requests.
     */
    public final void setupGroupView() {
        if (group.getGroupAuth() == null) {
            group.setGroupAuth(new GroupAuth());
        }
        if (group.getDeptId() < 9000) {
            RecentManager.getInstance().recordGroup(getActivity(), group);
        }
        groupInfoLoaded = true;
        adapter.setGroup(group);
        if (currentFolder == null) {
            updateTitle(group.getName());
        } else {
            this.titleText.setText(currentFolder.getName());
        }
        refreshContent();
        refreshIntroImage();
        if (headerView != null) {
            updateGroupHeader();
        }
        if (isGroupJoined()) {
            searchBar.setVisibility(View.VISIBLE); // a member searches the group's topics (hidden again on a failed join)
        }
        reloadTopics(false);
    }

    /** The group header's buttons, each to the page of the group it names. */
    public final class GroupHeadClickListener implements ViewTopicListHead.HeadClickListener {
        @Override
        public void onResourceClick() {
            GroupUtils.openGroupResources(getActivity(), group.getId(), group.getBbsid(), 0, 64172);
        }

        @Override
        public void onMemberClick() {
            viewGroupProfile();
        }

        @Override
        public void onAnnouncementClick() {
            loadGroupTopics();
        }

        @Override
        public void onNoticeClick() {
            openCreateNotice();
        }

        @Override
        public void onChatClick() {
            if (StringUtils3.isEmpty(group.getGroupChatId())) {
                openCreateChat();
            } else {
                openGroupChat(group.getGroupChatId());
            }
        }
    }

    /**
     * Sends the folder delete request on loader 6 with the given mode and removes the folder's
     * stored unread record at once, before the response. The folder travels in
     * GenericLoaderCallback so handleDeleteFolderResult knows which entry to drop or confirm.
     */
    public final void loadFolderTopics(TopicFolder folder, int mode) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        // 加载文件夹
        loaderManager.destroyLoader(6);
        Bundle args = new Bundle();
        String url = ApiUrls.getDeleteTopicFolderUrl(group.getId(), group.getBbsid(), folder.getId() + "",
                folder.getFolder_uuid(), mode);
        args.putString("apiUrl", url);
        loaderManager.initLoader(6, args, new GenericLoaderCallback(folder));
        com.elnoren.mobile.group.dao.TopicFolderUnreadDao.getInstance(activity, uid).deleteByFolderId(folder.getId() + "");
    }

    public static final int REQUEST_CODE_SUB_TOPIC = 65028;
    /**
     * 文件夹管理
     */
    public static final int LOADER_ID_FOLDER_REQUEST = 65316;
    public FlowerLoader flowerManager;
    public LinearLayout headImgContainer;
    public ImageView arrowView;

    /**
     * Does nothing for members. With listType 9 it only updates the message status, and only when
     * msgId is set. Otherwise GroupJoinHelper sends the join, disabling the join button and
     * showing the loading view while it runs. A direct success updates the group locally; a
     * request needing approval ends in onSuccess2 with a toast.
     */
    public final void joinGroup(final String joinMessage) {
        if (group.getStatus_join() == 1) {
            // 已经是成员了
        } else {
            if (listType == 9) {
                if (msgId != -1) {
                    loadTopicUrl(msgId, 1);
                }
                return;
            }
            GroupJoinHelper groupJoinHelper = GroupJoinHelper.newInstance(activity, group, loaderManager, 4);
            groupJoinHelper.setJoinGroupListener(new GroupJoinHelper.JoinGroupListener() {
                @Override
                public void onJoinResult(TData<String> result) {

                }

                @Override
                public void onError(String msg) {
                    if (StringUtils3.isEmpty(msg)) {
                        msg = "加入小组失败";
                    }
                    CxToast.makeText(activity, msg).show();
                }

                @Override
                public void onFinish() {
                    TopicSubListFragment.this.addButton.setEnabled(true);
                    TopicSubListFragment.this.loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onStart() {
                    TopicSubListFragment.this.addButton.setEnabled(false);
                    TopicSubListFragment.this.loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess() {
                    // The local group is marked joined with one more member so the buttons and
                    // header rebuilt below show member actions without waiting for a reload.
                    group.setStatus_join(1);
                    group.setMem_count(group.getMem_count() + 1);

                    // 添加到群最新的信息
                    long guid = System.currentTimeMillis();
                    // Stores now as the group's last read time, then reloads the top topics and
                    // page and refreshes the group list from the server.
                    GroupManager.getInstance(activity).recordLastUpdateTime(activity, group.getId(), guid);
                    loadTopicList();
                    CxToast.makeText(activity,
                            "" + group.getName() + "").show();
                    GroupManager.getInstance(activity).loadGroupsFromServer((FragmentActivity) activity,
                            GroupManager.LoadMode.REFRESH);

                    TopicSubListFragment.updateRightButtonOf(TopicSubListFragment.this);
                    TopicSubListFragment.updateNewTopicButtonOf(TopicSubListFragment.this);

                    if (TopicSubListFragment.msgIdOf(TopicSubListFragment.this) != -1) {
                        // 成功加入小组后通知消息，更新未读
                        EventBus.getDefault().post(
                                new OperationResult("" + TopicSubListFragment.msgIdOf(TopicSubListFragment.this), 1));
                    }
                }
            });
            groupJoinHelper.joinGroupWithMessage(contentView, joinMessage,
                    new GroupJoinRequestPopup.JoinRequestListener() {

                        @Override
                        public void onRequestStart() {
                        }

                        @Override
                        public void onDismissed() {

                        }

                        @Override
                        public void onSuccess2(Group group, String msg) {
                            group.setCheck(0);
                            if (StringUtils3.isEmpty(msg)) {
                                msg = "您的申请已发送成功";
                            }
                            CxToast.makeText(activity, msg).show();
                        }

                        @Override
                        public void onFailure(String msg) {
                            if (StringUtils3.isEmpty(msg)) {
                                msg = "请求发送失败";
                            }
                            CxToast.makeText(activity, msg).show();
                        }

                        @Override
                        public void onJoinResult(TData<String> result) {

                        }
                    });

        }
    }

    /**
     * Shows the cover image only when showPic is 1 and the list has at least one url. The height
     * is width * 25 / 72, the crop aspect set in onAttach: a 1080 px wide screen gives 375 px. A
     * tap opens the image viewer; users with modifyShowPic can long-press to pick a new one.
     */
    public final void refreshIntroImage() {
        if (group.getShowPic() == 1) {
            List<String> imgList = group.getIntroduceImgList();
            if (imgList == null || imgList.isEmpty()) {
                headImgContainer.setVisibility(View.GONE);
            } else {
                int width = ScreenUtil.getScreenSize(getActivity()).getWidth();
                int height = width * 25 / 72;
                final String imgUrl = ImageUrlUtils.sizeUrl(imgList.get(0), width, height);
                ImageLoader2.loadImage(getActivity(), imgUrl, arrowView);

                ViewGroup.LayoutParams imgLayoutParams = arrowView.getLayoutParams();
                imgLayoutParams.height = height;
                arrowView.setLayoutParams(imgLayoutParams);

                arrowView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        List<String> urlList = new ArrayList<String>();
                        urlList.add(imgUrl);

                        TopicImageViewerActivity.openUrlsFromContext(activity, urlList, 0);
                    }
                });
                if (group.getGroupAuth().getModifyShowPic() == 1) {
                    arrowView.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            showPhotoSelector(imgUrl);
                            return true;
                        }
                    });
                }
                headImgContainer.setVisibility(View.VISIBLE);
            }

        } else {
            headImgContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the report or delete request on loader 5 with the given reason. A blank group id sends
     * nothing, and an exception while building the url is only printed. DeleteTopicLoaderCallback
     * removes the topic on success.
     */
    public final void reportTopic(Topic topic, String reportInfo) {
        if (StringUtils3.isBlank(group.getId())) {
            return;
        }
        try {
            loaderManager.destroyLoader(5);
            loadingView.setVisibility(View.VISIBLE);
            String url = ApiUrls.getReportTopicUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId(), topic.getBbsid(), topic.getUuid(), String.valueOf(topic.getId()), reportInfo);
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(5, args, new DeleteTopicLoaderCallback(topic));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads group detail on loader 4. On success JoinGroupCallback marks the group joined and
     * opens the topic editor; otherwise it toasts the error.
     */
    public final void loadGroupDetail() {
        getLoaderManager().destroyLoader(4);
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        String bbsId = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsId = group.getBbsid();
        }
        String url = ApiUrls.getGroupDetailUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId(), bbsId);
        args.putString("url", url);
        getLoaderManager().initLoader(4, args, new JoinGroupCallback());
    }

    public final void markTopicRead2(Topic topic) {
        for (Topic top2 : topics) {
            if (top2.getId() == topic.getId()) {
                top2.setAlreadlyRead(0);
                break;
            }
        }
    }

    /**
     * Removes the first entry with this id from the page and from the top list, then redraws; the
     * group's topic count is left as it is, unlike removeTopic.
     */
    public final void removeTopicById(long topicId) {
        for (int i = 0; i < topics.size(); i++) {
            Topic topic = topics.get(i);
            if (topic.getId() == topicId) {
                topics.remove(topic);
                break;
            }
        }
        for (int i = 0; i < topicList2.size(); i++) {
            Topic tic = topicList2.get(i);
            if (tic.getId() == topicId) {
                topicList2.remove(tic);
                break;
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * First load of the screen. Offline, with a group and folder, it replays the cached top topics
     * through applyTopicResult, or falls back to the cached page. Online it requests the group on
     * loader 3; handleGroupResult applies it and setupGroupView continues with reloadTopics.
     */
    public final void loadTopics() {
        if (!NetworkUtils.isNetworkAvailable(activity)
                && group != null && currentFolder != null) {
            GroupInTopicCache entity = cacheDao.getCacheByFolder(AccountManager.getInstance().getAccount().getPuid(), group.getId(), "1", currentFolder.getFolder_uuid());
            if (entity != null) {
                applyTopicResult(entity.getCacheContent(), null, true);
            } else {
                loadCachedTopics();
            }
            return;
        }

        getLoaderManager().destroyLoader(3);
        emptyView2.setVisibility(View.GONE);
        emptyView2.setOnClickListener(null);

        Bundle args = new Bundle();
        String url;
        // listType 5 asks for the message list with the group's stype; the group built in
        // onCreateView from resource arguments supplies these values.
        if (listType == 5) {
            if (StringUtils3.isEmpty(group.getSinfo())) {
                group.setSinfo("");
            }
            url = ApiUrls.getGroupMessageListUrl(group.getId(), AccountManager.getInstance().getAccount().getUid(),
                    256, group.getStype(), "");
        } else {
            url = ApiUrls.getGroupTopicListUrl(group.getId() + "", group.getBbsid(),
                    AccountManager.getInstance().getAccount().getPuid(), 0x100);
        }

        args.putString("apiUrl", url);
        getLoaderManager().initLoader(3, args, new GenericLoaderCallback());
    }

    /**
     * The work waits for the next layout pass so getLineCount reflects the text already in the
     * view, and the listener removes itself so it runs once. showTwoLines forces one line at 18
     * sp; otherwise a title that wrapped is allowed two lines at 15 sp.
     */
    public final void setTitleText(final String title, final boolean showTwoLines) {
        titleText.setMaxLines(2);

        titleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                titleText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                titleText.setEllipsize(TextUtils.TruncateAt.END);
                if (showTwoLines) {
                    titleText.setLines(1);
                    titleText.setTextSize(18);
                    titleText.setText(title);
                } else {
                    if (titleText.getLineCount() > 1) {
                        titleText.setMaxLines(2);
                        titleText.setTextSize(15);
                        titleText.setText(title);
                    } else {// 一行显示
                        titleText.setText(title);
                    }
                }
            }
        });
    }

    /**
     * Removes the first entry with this id and reports whether one was found.
     */
    public final boolean removeTopicFrom(List<Topic> list, long topicid) {
        boolean result = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == topicid) {
                list.remove(i);
                result = true;
                break;
            }
        }
        return result;

    }

    /**
     * Starts a search page from scratch: isRefreshing makes loadTopics2 reset the paging cursor.
     * The loading view appears only for the first search, and in search mode the list jumps back
     * to its first row.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        isRefreshing = true;
        if (firstLoad) loadingView.setVisibility(View.VISIBLE);
        firstLoad = false;
        loadTopics2();
        if (listType == 1) {
            listView.setSelection(0);
        }
    }

    /**
     * A null or empty name becomes an empty title. listType 7, 8 and 4 get a 17 sp title forced to
     * one line; all others are fitted by setTitleText.
     */
    public void updateTitle(String name) {
        if (StringUtils3.isEmpty(name)) {
            name = "";
        }
        if (listType == 7 || listType == 8 || listType == 4) {
            titleText.setTextSize(17);
            String titleName = "" + name;
            SpannableString spansTitleName = new SpannableString(titleName);
            int endIndexStr = titleName.length();
            spansTitleName.setSpan(new AbsoluteSizeSpan((int) DimensionUtils.spToPx(activity, 13)), 0, Math.min(5, endIndexStr), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTitleText(spansTitleName.toString(), true);
        } else {
            setTitleText(name, false);
        }
    }

    /**
     * 打开文件夹,查它子文件夹
     */
    public final void openFolder(TopicFolder folder) {
        clearFolderUnread(folder);
        Intent intent = new Intent(activity, TopicListInFolderActivity.class);
        Bundle data = new Bundle();
        data.putParcelable("group", group);
        data.putParcelable("folder", folder);
        data.putParcelable("parentFolder", currentFolder);
        data.putBoolean("group_choiceModel", batchEditing);
        data.putParcelable("courseGroupClassInfo", courseClassItem);
        data.putLong("groupUndateTime", lastUpdateTime);
        data.putParcelableArrayList("folderlist", folderList);
        data.putInt("from", listType);
        if (batchEditing) {
            if (fixedGroupList == null) fixedGroupList = new ArrayList<>();
            if (selectedTopics == null) selectedTopics = new ArrayList<>();
            if (selectedFolders == null) selectedFolders = new ArrayList<>();
            if (selectedTopics2 == null)
                selectedTopics2 = new ArrayList<>();
            if (checkedFolders == null) checkedFolders = new ArrayList<>();
            // 固定的分组
            data.putParcelableArrayList("fixedGroupList", (ArrayList<? extends Parcelable>) fixedGroupList);
            // 已经选中的帖子和文件夹
            data.putParcelableArrayList("selectTopicList", (ArrayList<? extends Parcelable>) addedTopics);
            data.putParcelableArrayList("selectTopicFolderList", (ArrayList<? extends Parcelable>) addedFolders);


            data.putParcelableArrayList("currentTopicList", (ArrayList<? extends Parcelable>) selectedTopics2);
            data.putParcelableArrayList("currentFolderList", (ArrayList<? extends Parcelable>) checkedFolders);


            // 已经固定的帖子和分组
            data.putParcelableArrayList("subListFixedTopicList", (ArrayList<? extends Parcelable>) selectedTopics);
            data.putParcelableArrayList("subListFixedFolderList", (ArrayList<? extends Parcelable>) selectedFolders);
        }
        intent.putExtras(data);
        startActivityForResult(intent, 65450);
    }

    /**
     * 刷新小组帖子列表页及页头
     */
    public final void reloadTopics(boolean showLoadingView) {
        try {
            if (StringUtils3.isEmpty(group
                    .getId())
                    || Integer.parseInt(group
                    .getId()) <= 0) {
                CxToast.makeText(
                        activity, "").show();
                if (AppInfo2.isDebug()) {
                    LogFacade.getInstance().d("TopicSubListFragment", "Group ID:" + group.getId());
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CxToast.makeText(activity, "").show();
            if (AppInfo2.isDebug()) {
                LogFacade.getInstance().d("TopicSubListFragment", "Group ID:" + group.getId());
            }
            return;
        }

        emptyView2.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        if (showLoadingView) {
            loadingView.setVisibility(View.VISIBLE);
        }

        int width = ScreenUtil.getScreenSize(activity).getWidth();
        float itemHeight = DimensionUtils.dpToPx(activity, 36);

        if (listType != 1
                && (topics.isEmpty() || isRefreshing)) {
            if (batchEditing) {
                loadTopics2();
            } else {
                loadTopicList();
            }
        } else {
            loadTopics2();
        }
    }

    /**
     * 刷新菜单
     */
    public final void refreshContent() {
        // In batch mode initView has already turned the right button into the done button, so the
        // normal title buttons are not rebuilt.
        if (!batchEditing) {
            // 加入小组按钮
            updateRightButton();
            // 新建帖子按钮
            updateNewTopicButton();
        }

    }

    /**
     * Attachment types that get the save-to-cloud item, and a report item when allowed, in
     * showAttachmentMenu.
     */
    public final boolean isPreviewableType(int attachmentType) {
        return attachmentType == 29
                || attachmentType == 18
                || attachmentType == 38
                || attachmentType == 26;
    }

    /**
     * Creates the flower loader once. When it has nothing more to fetch, the list is redrawn so
     * rows can show flower data; until it exists getUserFlower returns null.
     */
    public final void initFlower() {
        if (null == flowerManager) {
            flowerManager = new FlowerLoader(getActivity(), loaderManager);
            flowerManager.setLoadListener(new FlowerLoader.FlowerLoadListener() {
                @Override
                public void onNothingToLoad() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Clears the new mark on the first top topic with the same id.
     */
    public final void markAllTopicRead(Topic topic) {
        for (Topic top2 : topicList2) {
            if (topic.getId() == top2.getId()) {
                top2.setAlreadlyRead(0);
                break;
            }
        }
    }

    /**
     * Editing opens TopicCreateFolderActivity with the folder for request 65448, whose result
     * renames the entry. Creating passes the current folder id as root, 0 at the group root, for
     * request 65447, whose result reloads the list.
     */
    public final void openFolderEditor(boolean isCreate, TopicFolder folder) {
        LogFacade.getInstance().writer().i("TopicSubListFragment", "folderCreateAndUpdate..." + isCreate);
        Intent intent = new Intent(activity, TopicCreateFolderActivity.class);
        Bundle data = new Bundle();
        data.putBoolean("isCreate", isCreate);
        data.putInt("from", 61217);
        data.putParcelable("groupInfo", group);
        data.putBoolean("isResFolder", false);
        data.putParcelable("courseGroupClassInfo", courseClassItem);
        if (!isCreate) {
            data.putParcelable("folder", folder);
            intent.putExtras(data);
            startActivityForResult(intent, 65448);
        } else {
            int parentId = currentFolder != null ? currentFolder.getId() : 0;
            data.putInt("rootFolderId", parentId);
            intent.putExtras(data);
            startActivityForResult(intent, REQUEST_CODE_EDIT_TOPIC);
        }
    }

    /**
     * 加载文件夹列表
     */
    public final void loadFolderList() {
        // Requests the folder list on loader 65315, showing the loading view until
        // GenericLoaderCallback hides it.
        loaderManager.destroyLoader(65315);
        loadingView.setVisibility(View.VISIBLE);

        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getFolderListUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId()));
        loaderManager.initLoader(65315, args, new GenericLoaderCallback());
    }

    /**
     * 帖子推荐(加精)
     */
    public final void setTopicChoice(int choice, long topicId) {
        for (int i = 0; i < topics.size(); i++) {
            Topic topic = topics.get(i);
            if (topic.getId() != topicId) continue;
            topic.setChoice(choice);
            Topic top = findTopicById(topic);
            if (top != null) {
                top.setChoice(choice);
            }
            updateTopicInList(topic);
            adapter.notifyDataSetChanged();

            break;
        }

        for (Topic topic : topicList2) {
            if (topic.getId() == topicId) {
                topic.setChoice(choice);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Called directly, or through updateViewForGroup after the warning dialog for groups with
     * isCheck 1; the forward screen receives both the group and the current folder.
     */
    public final void forwardFolder() {
        SourceData data = new SourceData();
        data.setSourceType(currentFolder == null ? 7 : 47); // the group's own page forwards the group's card
        data.setGroup(group);
        data.setTopicFolder(currentFolder);
        ForwardAttachmentFactory.startForwardSingle(activity, data);
    }

    /**
     * Requests the top topics for this folder on loader 2, always page 0. The item width is
     * (screen width - 36 dp) / 2: a 1080 px screen at density 3 gives (1080 - 108) / 2 = 486.
     * listType 10 uses the course comment url and needs a folder; the others pass the folder uuid
     * when it has one.
     */
    public void loadTopicList() {
        if (StringUtils3.isBlank(group.getId())
                || getActivity() == null) {
            return;
        }

        getLoaderManager().destroyLoader(2);
        emptyView2.setVisibility(View.GONE);

        int width = ScreenUtil.getScreenSize(getActivity()).getWidth();
        int itemWidth = (int) ((width - DimensionUtils.dpToPx(getActivity(), 36)) / 2.0f);
        int pageIndex = 0;

        Bundle args = new Bundle();
        String url = "";
        int folderId = (currentFolder == null) ? 0 : currentFolder.getId();
        if (listType == 10) {
            String folderUid = currentFolder.getFolder_uuid();
            url = ApiUrls.getCourseCommentTopicListUrl(group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(), itemWidth,
                    pageIndex, folderUid, CourseClassTags.getTagByType(courseClassItem, 1));
        } else {
            String folderUid = currentFolder != null && !TextUtils.isEmpty(currentFolder.getFolder_uuid()) ? currentFolder.getFolder_uuid() : "";
            url = ApiUrls.getFolderTopicListUrl(group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(), "", itemWidth,
                    pageIndex, folderId, CourseClassTags.getTagByType(courseClassItem, 1), folderUid);

        }
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(2, args, new GenericLoaderCallback());
    }

    /**
     * Members allowed to add topics get a hint whose link part opens the topic editor after the
     * user-name check; everyone else gets the plain no-content message.
     */
    public final void updateEmptyHint() {
        if (group == null) return;
        boolean canAddGroupTopic = isGroupJoined() && canAddTopic();
        if (canAddGroupTopic) {
            String ourText = getString(R.string.topiclist_nothing);
            String ourLink = getString(R.string.topiclist_nothing_wirte);
            int linkStart = ourText.indexOf(ourLink);
            SpannableString spannableString = new SpannableString(ourText);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (!UserNameChecker.ensureUserName(getContext(), false)) return;
                    TopicSubListFragment.this.openCreateTopic();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor(""));
                    ds.setUnderlineText(false);
                }
            }, linkStart, linkStart + ourLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            countText.setText(spannableString);
            countText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            countText.setText(getString(R.string.topiclist_nothing_message));
        }
    }
    public static final int REQUEST_CODE_CHOOSE_GROUP = 0xffa8;
    public ArrayList<Topic> deletedTopics = new ArrayList<>();
    public String lastPageValue = "";

    /**
     * Null-safe lookup by id in allTopics; returns null when no updated copy has been recorded.
     */
    public final Topic findTopicById(Topic target) {
        for (Topic topic : allTopics) {
            if (topic != null && target != null && topic.getId() == target.getId()) {
                return topic;
            }
        }
        return null;
    }

    /**
     * Requests one page of 20 topics on loader 1. A refresh clears the lastPageValue cursor and
     * pageIndex so the first page comes back; otherwise the cursor from the last response asks for
     * the next page. Outside search the keyword is cleared. The folder uuid is sent when known,
     * else the numeric folder id, empty at the root.
     */
    public final void loadTopics2() {
        if (StringUtils3.isEmpty(group.getId())) {
            return;
        }
        int w = (int) ((ScreenUtil.getScreenSize(getActivity()).getWidth() - DimensionUtils.dpToPx(activity, 36.0F)) / 2f);
        getLoaderManager().destroyLoader(TOPIC_LOADER_ID);
        Bundle args = new Bundle();
        if (isRefreshing) {
            lastPageValue = "";
            pageIndex = 0;
        }
        if (listType != 1) {
            keyword = "";
        }
        String folderId = currentFolder == null ? "" : currentFolder.getId() + "";
        String apiUrl;
        if (10 == listType) {
            apiUrl = ApiUrls.getOpenedTopicListWithPoffUrl(
                    group.getBbsid()
                    , AccountManager.getInstance().getAccount().getPuid()
                    , keyword
                    , w
                    , lastPageValue
                    , 20
                    , currentFolder.getFolder_uuid()
                    , CourseClassTags.getTagByType(courseClassItem, 1));
        } else {
            String folderUuid = "";
            if (currentFolder != null
                    && !TextUtils.isEmpty(currentFolder.getFolder_uuid())
            ) {
                folderUuid = currentFolder.getFolder_uuid();
            }
            if (!TextUtils.isEmpty(folderUuid)) {
                // getNextOrder turns the chosen sort into the value the server expects;
                // currentPage carries the search type from showResult.
                int order = getNextOrder();
                apiUrl = ApiUrls.buildTopicListUrl(
                        group.getBbsid()
                        , AccountManager.getInstance().getAccount().getPuid()
                        , keyword
                        , w
                        , lastPageValue
                        , 20
                        , folderUuid
                        , CourseClassTags.getTagByType(courseClassItem, 1)
                        , folderUuid
                        , order
                        , currentPage);
            } else {
                int order = getNextOrder();
                apiUrl = ApiUrls.buildTopicListUrl(
                        group.getBbsid()
                        , AccountManager.getInstance().getAccount().getPuid()
                        , keyword
                        , w
                        , lastPageValue
                        , 20
                        , folderId
                        , CourseClassTags.getTagByType(courseClassItem, 1)
                        , ""
                        , order
                        , currentPage);
            }
        }
        args.putString("apiUrl", apiUrl);
        emptyLayout.setVisibility(View.GONE);
        emptyView2.setVisibility(View.GONE);
        emptyView2.setOnClickListener(null);
        getLoaderManager().initLoader(TOPIC_LOADER_ID, args, new GenericLoaderCallback());
    }

    /**
     * True for 9 or more images when the network is up but not on wifi, while the tip is still
     * enabled; confirming showManyPicsDialog turns the tip off for good.
     */
    public final boolean hasTooManyImages(Topic topic) {
        if (topic == null) {
            return false;
        }
        List<TopicImage> image_list = topic.getContent_imgs();
        if (image_list != null) {
            return image_list.size() >= 9
                    && !CommonUtils2.isWifiConnected(activity)
                    && CommonUtils2.isNetworkAvailable(activity)
                    && AppConfig.showManyPicsTip;
        }
        return false;
    }

    /**
     * Forwards a single attachment, with its topic as the source, through the forward screen.
     */
    public final void handleAttachmentPlaceholder(Attachment attData, Topic topic) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(1);
        sourceData.setTopic(topic);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attData);
        ForwardAttachmentFactory.startForward(activity, 1, sourceData, attachments);
    }

    public ArrayList<Topic> getTopics() {
        return allTopics;
    }

    //弹出帖子归档列表
    public final void openTopicFolderList(Topic topic) {
        Intent intent = new Intent(getActivity(), TopicFolderListActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("topic", topic);
        args.putParcelable("group", group);
        args.putParcelable("courseGroupClassInfo", courseClassItem);
        args.putParcelable("mfolder", currentFolder);
        intent.putExtras(args);
        startActivity(intent);
    }

    /**
     * Builds the long-press menu for an attachment from three rights: pin, move to folder, and
     * delete. Delete is granted only at the group root, to the author or to holders of the delete
     * or remove-from-folder right. Reporting is offered for others' attachments when
     * AttachmentShareHelper allows it. Each label set depends on pin state, rights and attachment
     * type.
     */
    public final void showAttachmentMenu(View anchor, final Topic topic, final Attachment attachment) {
        if (null == topic || attachment == null) {
            return;
        }
        int mSehtop = 0;//是否有置顶权限
        if (operationAuth.getTopSet() == 1) {
            mSehtop = 1;
        }

        int YouTOTData = 0;//是否有将帖子移动到归档的权限
        if (operationAuth.getAddTopicToFolder() == 1) {
            YouTOTData = 1;
        }


        int DeletePermission = 0;//是否有删除的权限
        if (currentFolder == null) {
            if (("" + AccountManager.getInstance().getAccount().getUid()).equals("" + topic.getCreaterId())) {
                DeletePermission = 1;
            } else {
                if (operationAuth != null && operationAuth.getDelete() == 1) {
                    DeletePermission = 1;
                } else if (operationAuth != null && operationAuth.getDelTopicFromFolder() == 1) {
                    DeletePermission = 1;
                }
            }
        }
        boolean isBlanktopic = isBlankTopic(topic, attachment);
        ToolbarPopup toolbarPopup = new ToolbarPopup();
        int attType = attachment.getAttachmentType();
        int isReport = 0; //是否展示举报
        if (!StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), topic.getCreaterId() + "")
                && AttachmentShareHelper.canReport(attachment)) {
            isReport = 1;
        }


        // Rights-based items are offered only in this branch. The other branch gives copy, save,
        // forward and report items, and no menu at all for type 19 or course cards.
        if (isBlanktopic) {
            if (topic.getTop() == 0) { // 说明是没有置顶
                // All three rights: pin or unpin, move and delete, plus save and forward for
                // previewable types. Type 19 gets only the rights-based items.
                if (mSehtop == 1 && DeletePermission == 1 && YouTOTData == 1) {
                    if (attType == 19) {
                        toolbarPopup.showToolbarWithOffset(activity, anchor
                                , new String[]{getString(R.string.grouplist_Top), getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete)}
                                , 32);
                    } else if (isPreviewableType(attType)) {
                        if (isReport == 1) {
                            toolbarPopup.showToolbarWithOffset(activity, anchor
                                    , new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward), getString(R.string.grouplist_forward), getString(R.string.grouplist_Top), getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete), getString(R.string.topic_Report)}
                                    , 32);
                        } else {
                            toolbarPopup.showToolbarWithOffset(activity, anchor
                                    , new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward), getString(R.string.grouplist_forward), getString(R.string.grouplist_Top), getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete)}
                                    , 32);
                        }

                    } else {
                        toolbarPopup.showToolbarWithOffset(activity, anchor
                                , new String[]{getString(R.string.grouplist_forward), getString(R.string.grouplist_Top), getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete)}
                                , 32);
                    }

                } else {
                    // Delete right alone: delete plus save and forward as the type allows; type 19
                    // gets delete only.
                    if (DeletePermission == 1) {
                        if (attType == 19) {
                            toolbarPopup.showToolbarWithOffset(activity, anchor
                                    , new String[]{getString(R.string.grouplist_Delete)}
                                    , 32);
                        } else if (isPreviewableType(attType)) {
                            if (isReport == 1) {
                                toolbarPopup.showToolbarWithOffset(activity, anchor
                                        , new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward), getString(R.string.grouplist_Delete), getString(R.string.topic_Report)}
                                        , 32);
                            } else {
                                toolbarPopup.showToolbarWithOffset(activity, anchor
                                        , new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward), getString(R.string.grouplist_Delete)}
                                        , 32);
                            }

                        } else {
                            toolbarPopup.showToolbarWithOffset(activity, anchor
                                    , new String[]{getString(R.string.grouplist_forward), getString(R.string.grouplist_Delete)}
                                    , 32);
                        }

                    } else {
                        // No delete right: copy and forward, plus save for previewable types. Type
                        // 19 and course cards get no menu.
                        if (attType != 19 && !isCourseAttachment(attachment)) {
                            if (isPreviewableType(attType)) {
                                if (isReport == 1) {
                                    toolbarPopup.showToolbarWithOffset(activity, anchor
                                            , new String[]{getString(R.string.forward_copy), getString(R.string.save_to_cloud), getString(R.string.grouplist_forward), getString(R.string.topic_Report)}
                                            , 32);
                                } else {
                                    toolbarPopup.showToolbarWithOffset(activity, anchor
                                            , new String[]{getString(R.string.forward_copy), getString(R.string.save_to_cloud), getString(R.string.grouplist_forward)}
                                            , 32);
                                }

                            } else {
                                toolbarPopup.showToolbarWithOffset(activity, anchor
                                        , new String[]{getString(R.string.forward_copy), getString(R.string.grouplist_forward)}
                                        , 32);
                            }

                        }
                    }
                }

            } else if (topic.getTop() == 1) {
                // 说明是置顶了
                if (DeletePermission == 1 && YouTOTData == 1 && mSehtop == 1) {
                    if (attType == 19) {
                        toolbarPopup.showToolbarWithOffset(activity, anchor
                                , new String[]{getString(R.string.grouplist_Unpin), getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete)}
                                , 32);
                    } else if (isPreviewableType(attType)) {
                        if (isReport == 1) {
                            toolbarPopup.showToolbarWithOffset(activity, anchor
                                    , new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward), getString(R.string.grouplist_forward), getString(R.string.grouplist_Unpin), getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete), getString(R.string.topic_Report)}
                                    , 32);
                        } else {
                            toolbarPopup.showToolbarWithOffset(activity, anchor
                                    , new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward), getString(R.string.grouplist_forward), getString(R.string.grouplist_Unpin), getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete)}
                                    , 32);
                        }

                    } else {
                        toolbarPopup.showToolbarWithOffset(activity, anchor
                                , new String[]{getString(R.string.grouplist_forward), getString(R.string.grouplist_Unpin), getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete)}
                                , 32);
                    }

                } else {
                    if (DeletePermission == 1) {
                        if (attType == 19) {
                            toolbarPopup.showToolbarWithOffset(activity, anchor
                                    , new String[]{getString(R.string.grouplist_Delete)}
                                    , 32);
                        } else if (isPreviewableType(attType)) {
                            if (isReport == 1) {
                                toolbarPopup.showToolbarWithOffset(activity, anchor
                                        , new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward), getString(R.string.grouplist_forward), getString(R.string.grouplist_Delete), getString(R.string.topic_Report)}
                                        , 32);
                            } else {
                                toolbarPopup.showToolbarWithOffset(activity, anchor
                                        , new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward), getString(R.string.grouplist_forward), getString(R.string.grouplist_Delete)}
                                        , 32);
                            }

                        } else {
                            toolbarPopup.showToolbarWithOffset(activity, anchor
                                    , new String[]{getString(R.string.grouplist_forward), getString(R.string.grouplist_Delete)}
                                    , 32);
                        }

                    } else {
                        if (attType != 19) {
                            if (isPreviewableType(attType)) {
                                if (isReport == 1) {
                                    toolbarPopup.showToolbarWithOffset(activity, anchor
                                            , new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward), getString(R.string.topic_Report)}
                                            , 32);
                                } else {
                                    toolbarPopup.showToolbarWithOffset(activity, anchor
                                            , new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward)}
                                            , 32);
                                }

                            } else {
                                toolbarPopup.showToolbarWithOffset(activity, anchor
                                        , new String[]{getString(R.string.grouplist_forward)}
                                        , 32);
                            }
                        }

                    }
                }

            }


        } else {
            if (attType != 19 && !isCourseAttachment(attachment)) {
                if (isPreviewableType(attType)) {
                    if (isReport == 1) {
                        toolbarPopup.showToolbarWithOffset(activity, anchor
                                , new String[]{getString(R.string.forward_copy), getString(R.string.save_to_cloud), getString(R.string.grouplist_forward), getString(R.string.topic_Report)}
                                , 32);
                    } else {
                        toolbarPopup.showToolbarWithOffset(activity, anchor
                                , new String[]{getString(R.string.forward_copy), getString(R.string.save_to_cloud), getString(R.string.grouplist_forward)}
                                , 32);
                    }

                } else {
                    toolbarPopup.showToolbarWithOffset(activity, anchor
                            , new String[]{getString(R.string.forward_copy), getString(R.string.grouplist_forward)}
                            , 32);
                }
            }


        }

        // Set after the toolbar is shown; each choice goes to handleMenuAction with this topic and
        // attachment.
        toolbarPopup.setMenuClickListener(menu -> TopicSubListFragment.this.handleMenuAction(menu, attachment, topic));
    }

    public ArrayList<Topic> getDeletedTopics() {
        return deletedTopics;
    }

    /**
     * Opens the group's ranking url in the web viewer without the client tool bar; an empty url
     * does nothing.
     */
    public final void openRankPage() {
        String rankUrl = group.getRankUrl();
        if (!StringUtils3.isEmpty(rankUrl)) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(rankUrl);
            params.setUseClientTool(0);
            Intent intent = new Intent(activity, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            activity.startActivity(intent);
        }
    }

    /**
     * Shown when a mode-0 folder delete returns status -1 with the server's message. Confirming
     * sends the delete again with mode 1; the dialog is also registered with PopupManager.
     */
    public final void showDeleteFolderDialog(final TopicFolder topicFolder, String info) {
        if (topicFolder == null) {
            return;
        }
        CustomerDialog customerDialog = new CustomerDialog(getActivity());
        customerDialog.setTitle(com.gartetor.R.string.prompt);
        customerDialog.addMessage(info);
        customerDialog.setPositiveButton(
                getString(R.string.pcenter_contents_button_hint2),
                (dialog, which) -> {
                    TopicSubListFragment.this.loadFolderTopics(topicFolder, 1);
                }).setNegativeButton(getString(R.string.comment_cancle), null);
        customerDialog.show();
        PopupManager.getInstance().add(customerDialog);
    }

    public Group getGroup() {
        return group;
    }

    //分享对话框确认处理
    public final void showShareWarningDialog() {
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage("分享后可能会被非本小组人员查看和分享，确定分享吗？");
        dialog.setPositiveButton(R.string.comment_done,
                (dialog1, which) -> TopicSubListFragment.this.forwardFolder())
                .setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * Requests data for this group on loader 65314; handleChatInfoResult reads the group chat id,
     * name and logos from it and publishes a chat card through shareGroupChat.
     */
    public final void loadCircleInfo() {
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.destroyLoader(65314);
        Bundle args = new Bundle();
        String params = "circleId" + group.getId();
        args.putString("apiUrl", ApiUrls.buildCircleDataUrl(activity, "", 10, "", params, 30, 1, 20));
        loaderManager.initLoader(65314, args, new GenericLoaderCallback());
    }

    /**
     * Drops the topic from the top list and the page, records the page copy in deletedTopics for
     * getDeletedTopics, decrements the group's topic count by one, redraws and updates the empty
     * view.
     */
    public final void removeTopic(Topic topic) {
        if (topic == null) {
            return;
        }
        group.setTopic_Count(group.getTopic_Count() - 1);//删除之后帖子数应该会减少一个
        for (int i = 0; i < topicList2.size(); i++) {
            if (topicList2.get(i).getId() == topic.getId()) {
                topicList2.remove(i);
                break;
            }
        }
        for (int i = 0; i < topics.size(); i++) {
            Topic t = topics.get(i);
            if (t.getId() == topic.getId()) {
                topics.remove(i);
                deletedTopics.add(t);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        refreshEmptyState();
    }

    /**
     * which 1 opens the topic body and any other value opens it at the last reply. Either way
     * confirming turns the many-pictures tip off.
     */
    public void showManyPicsDialog(final Topic topic, final int which) {
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(getString(R.string.topic_many_pics_dialog_message));
        dialog.setPositiveButton(getString(R.string.topic_many_pics_dialog_sure),
                (dialog1, which1) -> {
                    if (which == 1) {
                        TopicSubListFragment.this.openTopicDetail(topic, false);
                    } else {
                        TopicSubListFragment.this.openTopicReply(topic, false);
                    }
                    AppConfig.showManyPicsTip = false;
                })
                .setNegativeButton(getString(R.string.topic_many_pics_dialog_cancle), null);
        dialog.show();
    }

    /**
     * At the root the stored group read time is used. In a folder it takes the later of the
     * parent's time, the groupUndateTime argument, and the folder's own read time: 1000 and 1500
     * give 1500. A result of 0 becomes now, so nothing counts as new on a first visit.
     */
    public final void updateLastUpdateTime() {
        if (currentFolder == null) {
            lastUpdateTime = GroupManager.getInstance(activity).getLastUpdateTime(activity, AccountManager.getInstance().getAccount().getUid(), group.getId());
        } else {

            if (arguments != null) {
                lastUpdateTime = arguments.getLong("groupUndateTime");
                long folderLastUpdateTime = TopicManager.getInstance().getFolderLastUpdateTime(activity, currentFolder.getId() + "", AccountManager.getInstance().getAccount().getUid());
                if (folderLastUpdateTime > lastUpdateTime) {
                    lastUpdateTime = folderLastUpdateTime;
                }
            }
        }
        if (lastUpdateTime == 0) {
            lastUpdateTime = System.currentTimeMillis();
        }
    }
    public static final int FLAG_TOPIC_MANAGE = 2;

    /**
     * Each item stores its order, marks a refresh and reloads with the loading view. The item
     * types 0 to 3 equal the order values, so setSelectedType highlights the sort in use.
     */
    public final void showOrderPopup() {
        MenuPopup menu = new MenuPopup();
        menu.setSelectedType(replyOrder.getOrders());
        menu.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_list_order_default;
            }

            @Override
            public void onSelect(int id, int type) {
                GroupTrackEvents.trackTopicSort(1);
                TopicSubListFragment.getReplyOrder(TopicSubListFragment.this).setOrders(0);
                TopicSubListFragment.setRefreshing(TopicSubListFragment.this, true);
                TopicSubListFragment.this.reloadTopics(true);
            }
        }).setType(0)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        menu.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_list_order_posting_time;
            }

            @Override
            public void onSelect(int id, int type) {
                GroupTrackEvents.trackTopicSort(2);
                TopicSubListFragment.getReplyOrder(TopicSubListFragment.this).setOrders(1);
                TopicSubListFragment.setRefreshing(TopicSubListFragment.this, true);
                TopicSubListFragment.this.reloadTopics(true);
            }
        }).setType(1).setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        menu.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_list_order_parise;
            }

            @Override
            public void onSelect(int id, int type) {
                GroupTrackEvents.trackTopicSort(3);
                TopicSubListFragment.getReplyOrder(TopicSubListFragment.this).setOrders(2);
                TopicSubListFragment.setRefreshing(TopicSubListFragment.this, true);
                TopicSubListFragment.this.reloadTopics(true);
            }
        }).setType(2).setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        menu.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_list_order_reply_count;
            }

            @Override
            public void onSelect(int id, int type) {
                GroupTrackEvents.trackTopicSort(4);
                TopicSubListFragment.getReplyOrder(TopicSubListFragment.this).setOrders(3);
                TopicSubListFragment.setRefreshing(TopicSubListFragment.this, true);
                TopicSubListFragment.this.reloadTopics(true);
            }
        }).setType(3).setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        menu.show(activity, listView);
    }

    /**
     * 点击置顶按钮
     */
    public final void loadTopicPage(Topic topic) {
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.destroyLoader(7);
        Bundle bundle = new Bundle();
        bundle.putString("url", ApiUrls.topSetUrl(topic.getUuid(), topic.getId()));
        loaderManager.initLoader(7, bundle, new PinTopicCallback(topic));
    }

    /**
     * 点击取消置顶按钮
     */
    public final void loadTopicInfo(Topic topic) {
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.destroyLoader(7);
        Bundle bundle = new Bundle();
        bundle.putString("url", ApiUrls.topCancelUrl(topic.getUuid(), topic.getId()));
        loaderManager.initLoader(8, bundle, new UnpinTopicCallback(topic));
    }

    /**
     * 局部刷新话题
     */
    public final void loadTopicByUuid(Topic topic, String id, String uid) {
        if (StringUtils3.isEmpty(id)) {
            return;
        }
        loaderManager.destroyLoader(19);

        String url = ApiUrls.getUpdateTopicUrl(uid, id, 200);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(19, args, new DynamicTopicLoaderCallback(topic, id));
    }

    /**
     * Swaps 1 and 3 and passes 0 and 2 through: posting time (1) sends 3, reply count (3) sends 1.
     */
    public final int getNextOrder() {
        int order = replyOrder.getOrders();
        if (order == 1) { //按发布时间
            order = 3;
        } else if (order == 3) {
            order = 1;
        }
        return order;
    }

    /**
     * Creator puids of the page topics in list order, duplicates included.
     */
    public final List<String> getCreatePuids() {
        List<String> list = new ArrayList<>();
        if (topics == null) {
            return list;
        }
        for (Topic obj : topics) {
            list.add(obj.getCreate_puid());
        }
        return list;
    }

    /**
     * Empty until a response has supplied userAuth. Create folder comes with addTopicFolder or a
     * course class with a non-zero rule; topic management with batch operation. Sort is always
     * added. Forward is added when the page is non-empty or some folder has count > 0: no rights,
     * an empty page and one folder of count 3 give [sort, forward].
     */
    public final List<String> buildMenuItems() {
        List<String> menuItems = new ArrayList<>();
        if (userAuth == null || userAuth.getGroupAuth() == null) {
            return menuItems;
        }
        GroupAuth groupAuth = userAuth.getGroupAuth();
        if (groupAuth.getAddTopicFolder() == 1 || (courseClassItem != null && courseClassItem.getRule() != 0)) {
            if (isDefaultGroup(group)) {
                menuItems.add(createFolderLabel);
            } else {
                menuItems.add(createFolderLabel);
            }
        }
        if (groupAuth.getBatchOperation() == 1) {
            menuItems.add(menuLabelTopicManage);
        }
        menuItems.add(menuLabelTopicSort);
        if (topics.isEmpty()) {
            boolean hasTopic = false;
            for (int i = 0; i < folders.size(); i++) {
                TopicFolder folder = folders.get(i);
                if (folder.getCount() > 0) {
                    hasTopic = true;
                    break;
                }
            }
            if (hasTopic) {
                menuItems.add(forwardLabel);
            }
        } else {
            menuItems.add(forwardLabel);
        }
        return menuItems;
    }

    /**
     * The group menu of the right title button: the items buildMenuItems offers, each handled by
     * onMenuItemSelected.
     */
    public final void showMenu() {
        final ListPopupMenu menu = new ListPopupMenu();
        menu.setItems(activity, buildMenuItems());
        menu.showAtAnchor(rightButton, Gravity.TOP | Gravity.RIGHT);
        menu.setOnItemClickListener(new ListPopupMenu.OnItemClickListener() {
            @Override
            public void onClickItem(String item) {
                menu.dismiss();
                onMenuItemSelected(item);
            }
        });
    }

    /**
     * Compares with the static labels, so only items whose text equals a label do anything. Batch
     * edit and topic management both open the batch screen with flag 1.
     */
    public final void onMenuItemSelected(String menuItem) {
        if (StringUtils3.isEqual(menuItem, groupChatLabel)) {
            openCreateChat();
        } else if (StringUtils3.isEqual(menuItem, menuLabelNotice)) {
            openCreateNotice();
        } else if (StringUtils3.isEqual(menuItem, createFolderLabel)) {
            openFolderEditor(true, currentFolder);
        } else if (StringUtils3.isEqual(menuItem, groupSettingLabel)) {
            openProfileEditor();
        } else if (StringUtils3.isEqual(menuItem, groupManageLabel)) {
            GroupTrackEvents.trackGroupManage(0);
            viewGroupProfile();
        } else if (StringUtils3.isEqual(menuItem, menuLabelResourceManage)) {
            GroupUtils.openGroupResources(getActivity(), group.getId(), group.getBbsid(), 0, 64172);
        } else if (StringUtils3.isEqual(menuItem, menuLabelActivityManage)) {
            openGroupMission();
        } else if (StringUtils3.isEqual(menuItem, groupInfoLabel)) {
            GroupTrackEvents.trackOpenGroup(1);
            viewGroupProfile();
        } else if (StringUtils3.isEqual(menuItem, menuLabelGroupChat)) {
            openGroupChat(group.getGroupChatId());
        } else if (StringUtils3.isEqual(menuItem, menuLabelSignIn)) {
            openWebTool();
        } else if (StringUtils3.isEqual(menuItem, menuLabelStartChat)) {
            showSendGroupDialog();
        } else if (StringUtils3.isEqual(menuItem, menuLabelStats) || StringUtils3.isEqual(menuItem, menuLabelGroupStats)) {
            openRankPage();
        } else if (StringUtils3.isEqual(menuItem, forwardLabel)) {
            updateViewForGroup();
        } else if (StringUtils3.isEqual(menuItem, menuLabelBatchEdit)) {
            openBatchEdit(1);
        } else if (StringUtils3.isEqual(menuItem, menuLabelTopicManage)) {
            openBatchEdit(1);
        } else if (StringUtils3.isEqual(menuItem, menuLabelTopicSort)) {
            GroupTrackEvents.trackTopicSort(0);
            showOrderPopup();
        }
    }

    /**
     * 跳转到签到打卡的页面
     */
    public final void openWebTool() {
        // The sign-in url is filled in order with group id, puid, uid and 17, and opens with the
        // client tool bar and tool bar type 2.
        WebViewerParams params = new WebViewerParams();
        String url = String.format(app.api2.ApiUrls.taskSignUrl(),
                group.getId(),
                AccountManager.getInstance().getAccount().getPuid(),
                AccountManager.getInstance().getAccount().getUid(),
                Integer.valueOf(17));
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    // 打开课程圈班级任务
    public final void openGroupMission() {
        Intent intent = new Intent(getActivity(), GroupMissionActivity.class);
        intent.putExtra("groupInfo", group);
        startActivity(intent);
    }


    /**
     * The page topics travel through TempObjectCache under topicList rather than in the bundle.
     * Nothing happens in batch mode.
     */
    public final void openBatchEditFolders() {
        if (batchEditing) {
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("folder", currentFolder);
        args.putParcelable("group", group);
        TempObjectCache.getInstance().putObject("topicList", topics);
        args.putParcelable("courseGroupClassInfo", courseClassItem);
        BatchEditTopicFolderActivity.launchBatchEdit(getActivity(), args);
    }

    /**
     * Flag 1 titles the batch screen with the batch-edit label; any other value uses the
     * topic-management label with flag 2. The page topics go through TempObjectCache as in
     * openBatchEditFolders.
     */
    public final void openBatchEdit(int flagAttributeValue) {
        LogFacade.createWriter().getLogger().i("TopicSubListFragment", "openBatchEdit = " + flagAttributeValue);
        Bundle args = new Bundle();
        args.putParcelable("folder", currentFolder);
        args.putParcelable("group", group);
        args.putParcelable("courseGroupClassInfo", courseClassItem);

        if (flagAttributeValue == 1) {
            args.putString("batchEditTitle", menuLabelBatchEdit);
            args.putInt("flagAttributeValue", 1);

        } else {

            args.putString("batchEditTitle", menuLabelTopicManage);
            args.putInt("flagAttributeValue", 2);

        }

        TempObjectCache.getInstance().putObject("topicList", topics);
        BatchEditTopicFolderActivity.launchBatchEdit(getActivity(), args);
    }

    public final void openTopic(Topic topic) {
        openTopicDetail(topic, true);
    }

    /**
     * Starts TopicBodyActivity for 65185 with the fragment's arguments plus group, folder and
     * folder list; the topic itself goes through TempObjectCache under topic. Afterwards the new
     * mark is cleared and, in search mode with a keyword, the search is recorded as type 3.
     */
    public final void openTopicDetail(Topic topic, boolean needShowDialogFlag) {
        TopicArgsBean bean = new TopicArgsBean(group, topic, 9);
        bean.setCourseGroupClassItem(courseClassItem);
        bean.setFolderlist(folderList);
        bean.setFolder(currentFolder);
        TopicManager.getInstance().buildTopicIntent(activity, bean);
        Bundle args = new Bundle();
        args.putAll(getArguments());
        TempObjectCache.getInstance().putObject("topic", topic);
        args.putParcelable("groupInfo", group);
        if (currentFolder != null) {
            args.putParcelable("folder", currentFolder);
        }
        args.putParcelable("courseGroupClassInfo", courseClassItem);
        args.putParcelableArrayList("folderlist", folderList);
        Intent it = new Intent(activity, TopicBodyActivity.class);
        it.putExtra("args", args);
        startActivityForResult(it, 65185);


        if (topic.getTop() == 1) {
            markTopicRead(topic);
        } else {
            topic.setAlreadlyRead(0);
        }
        recordVisit(3);
    }

    public List<String> getPuidList() {
        return puidList;
    }

    @Override
    public void setListener(SearchResultListener listener) {

    }

    /**
     * Opens the topic search for 65027, in class mode when clazzData is among the arguments; its
     * result brings deletions and changes back into the lists.
     */
    public final void openTopicSearch() {
        Intent intent = new Intent(activity, TopicSearchActivity.class);
        Bundle args = new Bundle();
        ChatCourseInfo courseInfo = getArguments().getParcelable("clazzData");
        if (courseInfo != null) {
            args.putInt(CommonConstants.KEY_MODE, CommonConstants.MODE_CLAZZ);
            args.putParcelable("clazzData", courseInfo);
        }
        args.putParcelable("groupInfo", group);
        args.putParcelable("folder", currentFolder);
        args.putParcelableArrayList("folderlist", folderList);
        args.putParcelable("courseGroupClassInfo", courseClassItem);
        intent.putExtra("args", args);
        startActivityForResult(intent, 65027);
    }

    /**
     * Reads dxid and d from the group's sinfo json and opens the book detail with data source 7;
     * malformed sinfo is caught and nothing opens.
     */
    public final void openBookDetail() {
        LogFacade.createWriter().getLogger().i("TopicSubListFragment", "openBookDetail...");
        //从sinfo字段json里面解析出dxid（图书编号）d（搜索词）
        try {
            JSONObject sinfoObj = new JSONObject(group.getSinfo());
            String dxid = sinfoObj.optString("dxid");
            String d = sinfoObj.optString("d");
            Intent intentRank = new Intent();
            int dataSource = 7;
            intentRank.putExtra(BookDetailActivity.EXTRA_DATA_SOURCE, dataSource);
            intentRank.putExtra(BookDetailActivity.EXTRA_DXID, dxid);
            intentRank.putExtra(BookDetailActivity.EXTRA_SEARCH_WORD, d);
            intentRank.setClass(activity, BookDetailActivity.class);
            startActivity(intentRank);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the notice list tagged with this group. With showRightBtn it also passes this group as
     * the fixed receiver for new notices.
     */
    public final void openNoticeList(boolean showRightBtn) {
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        intent.putExtra("class", NoticeListFragment.class.getName());
        Bundle data = new Bundle();
        String tag = "circleId" + group.getId();
        data.putString("tag", tag);
        data.putBoolean("showRightBtn", showRightBtn);
        intent.putExtra("data", data);
        if (showRightBtn) {
            Bundle bandle = new Bundle();
            SelPersonInfo selPersonInfo = new SelPersonInfo();
            ArrayList<Group> list = new ArrayList<>();
            list.add(group);
            selPersonInfo.list_group.addAll(list);
            bandle.putParcelable("selPersonInfo", selPersonInfo);
            bandle.putBoolean("canChangeReceiver", false);
            bandle.putString("tag", tag);
            intent.putExtra("extraArgs", bandle);
        }
        activity.startActivity(intent);
    }

    /**
     * Screen y coordinate of the view's top edge.
     */
    public final int getViewScreenY(View view) {
        int[] pos = new int[2];
        view.getLocationOnScreen(pos);
        return pos[1];
    }

    /**
     * Real display height minus usable height: 2340 and 2210 give 130; 0 when the real height is
     * not larger.
     */
    @TargetApi(17)
    public final int getNavigationBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);//all Screen
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    /**
     * Already at the top does nothing. From further than row 10 the list first jumps to row 10, so
     * the smooth scroll covers at most ten rows; the scroll is posted 20 ms later, after the jump.
     * The to-top button is hidden.
     */
    public final void scrollListToTop() {
        if (listView == null) {
            return;
        }
        int firstVisibleItemPosition = listView.getFirstVisiblePosition();

        if (firstVisibleItemPosition == 0) {
            return;
        } else {
            if (firstVisibleItemPosition > 10) {
                listView.setSelection(10);
            }
        }
        listView.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                TopicSubListFragment.getListView(TopicSubListFragment.this).smoothScrollToPosition(0);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 20);

        if (imageView.getVisibility() == View.VISIBLE) {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * A topic without a group takes this screen's group; with none available nothing is forwarded.
     */
    public final void forwardTopic(Topic topic) {
        if (topic.getGroup() == null && group != null) {
            topic.setGroup(group);
        }
        if (topic.getGroup() == null) {
            return;
        }
        GroupTrackEvents.trackTopicForward(0);
        SourceData data = new SourceData();
        data.setSourceType(9);
        data.setChatAttachment(ForwardAttachmentFactory.createTopicAttachment(topic));
        ForwardAttachmentFactory.startForwardWithLoadTypeSingle(getActivity(), data, 300);
    }

    public final UserFlower getUserFlower(String puid) {
        if (flowerManager == null) {
            return null;
        }
        return flowerManager.findFlower(puid);
    }


    /**
     * Opens chat creation with this group preselected, for 65297; the returned groupChatId is
     * stored on the group.
     */
    public final void openCreateChat() {
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        ArrayList<Group> list = new ArrayList<>();
        list.add(group);
        selPersonInfo.list_group.addAll(list);
        Intent it = new Intent(activity, CreateChatOrAddMemberActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("selPersonInfo", selPersonInfo);
        args.putInt("chatCreateFrom", 1);
        it.putExtras(args);
        startActivityForResult(it, 65297);
    }

    /**
     * Opens the notice editor with this group as fixed receiver for 36928; an OK result starts a
     * pull-to-refresh.
     */
    public final void openCreateNotice() {
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        ArrayList<Group> list = new ArrayList<>();
        list.add(group);
        selPersonInfo.list_group.addAll(list);
        Intent it = new Intent(getActivity(), CreateNoticeEditorActivity.class);
        it.putExtra("selPersonInfo", selPersonInfo);
        it.putExtra("canChangeReceiver", false);
        it.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_CIRCLE);
        it.putExtra("tag", "circleId" + group.getId());
        startActivityForResult(it, 36928);
    }

    /**
     * Members only. When the server config requires a phone number (noPhone 0) and the account has
     * none, binding is offered instead. The editor opens for 65298, whose result clears the group
     * cache and posts a refresh event.
     */
    public final void openCreateTopic() {
        if (group.getStatus_join() == 1) {
            if (ServiceAppConfig.getCurConfig().getNoPhone() == 0 &&
                    TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPhone())) {
                BindPhoneHelper.promptBindPhone(getContext());
            } else {
                Intent it = new Intent(getActivity(), CreateTopicActivity.class);
                Bundle args = new Bundle();
                args.putParcelable("groupInfo", group);
                args.putParcelable("courseGroupClassInfo", courseClassItem);
                args.putParcelable("chapterDiscuss", chapterDiscuss);
                if (currentFolder != null) {
                    args.putParcelable("folder", currentFolder);
                }
                it.putExtra("args", args);
                startActivityForResult(it, 65298);
            }
        }
    }

    /**
     * Each call registers a new file observer with this fragment as owner, and the result observer
     * only once; the upload runs whenever the file resolves, and results reach handleResult only
     * when not null.
     */
    public final void observeFileAndResult(Uri uri) {
        UriFile.factory()
                .getLoader()
                .loadFile(getContext(), uri)
                .observe(this, new Observer<UriFile>() {
                    @Override
                    public void onChanged(@Nullable UriFile file) {
                        TopicSubListFragment.getTopicListViewModel(TopicSubListFragment.this)
                                .uploadTopicFileWithFields(getContext(), file,
                                        TopicSubListFragment.this.buildUserParams());
                    }
                });

        if (topicViewModel.getResultLiveData().hasObservers()) {
            return;
        }
        topicViewModel.getResultLiveData().observe(this, new Observer<Result>() {
            @Override
            public void onChanged(@Nullable Result result) {
                if (result != null) {
                    TopicSubListFragment.this.handleIntroduceImgResult(result);
                }
            }
        });
    }

    /**
     * Opens the user's profile for 65027, in class mode when clazzData is among the arguments.
     */
    public void openPersonalSpace(String uid) {
        Intent data = ProfileIntents.createIntent(getContext(), "" + uid);
        ChatCourseInfo courseInfo = getArguments().getParcelable("clazzData");
        if (courseInfo != null) {
            data.putExtra(CommonConstants.KEY_MODE, CommonConstants.MODE_CLAZZ);
            data.putExtra("clazzData", courseInfo);
        }
        startActivityForResult(data, 65027);
    }
    public static final int REQUEST_CODE_FOLDER = 65316;

    public View contentView2;
    public Button addButton2;

    public View topHeadImgList;
    public ViewTopicListFooter footerView;
    public PersonGroupDataManager contactsHelper;

    //用新数据替换列表中同id的话题，保留原有的已读状态
    public final void replaceTopic(Topic topic) {
        if (topic == null) {
            return;
        }
        for (int i = 0; i < topicList2.size(); i++) {
            Topic oldTopic = topicList2.get(i);
            if (oldTopic.getId() == topic.getId()) {
                topicList2.remove(i);
                topic.setAlreadlyRead(oldTopic.getAlreadlyRead());
                topicList2.add(i, topic);
                adapter.notifyDataSetChanged();
                return;
            }
        }
        for (int i = 0; i < topics.size(); i++) {
            Topic oldTopic = topics.get(i);
            if (oldTopic.getId() == topic.getId()) {
                topics.remove(i);
                topic.setAlreadlyRead(oldTopic.getAlreadlyRead());
                topics.add(i, topic);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Binds views and builds the list: title buttons for batch or normal mode, headers outside
     * search, the adapter over topicList2, topics and folders, the footer and loading views.
     * Headers are added before setAdapter, which ListView required before API 19. It ends by
     * computing lastUpdateTime and starting the first load.
     */
    public final void initView(View rootView) {
        imageView = rootView.findViewById(R.id.to_top);
        imageView.setOnClickListener(new ViewClickListener());

        contentView = rootView.findViewById(R.id.parentView);
        contentView2 = rootView.findViewById(R.id.viewTitleBar); //标题区域
        contentView2.setOnClickListener(new ViewClickListener());

        addButton2 = rootView.findViewById(R.id.btnLeft);
        addButton2.setOnClickListener(new ViewClickListener());

        titleText = rootView.findViewById(R.id.tvTitle);
        titleText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Titles of 8 or more characters drop to 14 sp; shorter ones use 18 sp.
                if (titleText.getText().length() >= 8) {
                    titleText.setTextSize(14);
                } else {
                    titleText.setTextSize(18);
                }
            }
        });
        titleText.setMaxLines(2);

        rightButton = rootView.findViewById(R.id.btnRight);
        rightButton2 = rootView.findViewById(R.id.btnRight2);
        LogFacade.createWriter().logger().i("TopicSubListFragment", "initView " + batchEditing);
        // batchEditing must already be set when this runs, because it decides which title buttons
        // are shown and whether the search header is added.
        if (batchEditing) {
            updateDoneButton();
            rightButton2.setVisibility(View.GONE);
            rightButton.setOnClickListener(new ViewClickListener());
        } else {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
            rightButton.setOnClickListener(new ViewClickListener());
            rightButton.setVisibility(View.GONE);
            rightButton2.setOnClickListener(new ViewClickListener());
            rightButton2.setVisibility(View.GONE);
        }

        // Search mode titles with the keyword and hides the title bar area, whose tap otherwise
        // scrolls to the top.
        if (listType == 1) {
            titleText.setText(keyword);
            contentView2.setVisibility(View.GONE);
        } else {
            if (group != null && !StringUtils3.isEmpty(group.getName())) {
                if (currentFolder == null) {
                    updateTitle(group.getName());
                } else {
                    titleText.setText(currentFolder.getName());
                }
            }
        }

        listView = rootView.findViewById(R.id.lvTopic);
        listView.attachHeader();
        LayoutInflater inflater = LayoutInflater.from(activity);
        topHeadImgList = inflater.inflate(R.layout.head_topiclist_img, null);
        headImgContainer = topHeadImgList.findViewById(R.id.llContainer);
        arrowView = topHeadImgList.findViewById(R.id.ivGroupHead);

        // The search bar header is added outside batch mode, and the cover image and group header
        // only at the group root; the header stays hidden until updateGroupHeader fills it.
        if (listType != 1) {
            if (!batchEditing) {
                listView.addHeaderView(searchHeaderView);
            }
            if (currentFolder == null) {
                listView.addHeaderView(topHeadImgList);
                headerView = new ViewTopicListHead(activity);
                headerView.setVisibility(View.GONE);
                headerView.setOnCateItemClickListener(new GroupHeadClickListener());
                listView.addHeaderView(headerView);
            }
            listView.setOnRefreshListener(new RefreshListener());
        }

        emptyView2 = rootView.findViewById(R.id.viewReload);
        emptyView2.setVisibility(View.GONE);
        emptyView2.setOnClickListener(new ViewClickListener());

        // The adapter holds the same list objects the fragment edits, so every change to
        // topicList2, topics or folders is followed by notifyDataSetChanged.
        adapter = new TopicSubListAdapter(activity, topicList2, topics, folders, contactsHelper, liveStatusManager, puidList);
        adapter.setGroup(group);
        adapter.setChoiceMode(batchEditing);
        adapter.setTopTopicListener(topicClickListener);
        adapter.setFolderListener(folderItemListener);
        adapter.setTopicListener(topicItemListener);
        listView.setAdapter(adapter);

        listFooter = new TopicListFooter(getActivity());
        listView.addFooterView(listFooter);
        listFooter.setLoadEnable(false);
        adapter.setFooter(listFooter);

        emptyLayout = rootView.findViewById(R.id.rl_no_list_tip); //暂无消息提示
        countText = rootView.findViewById(R.id.tv_no_data_tip);
        if (listType == 1) {
            countText.setText(getString(com.gartetor.R.string.common_no_search_result));
        }

        loadingView = rootView.findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        cacheLoadingView = rootView.findViewById(R.id.enterLoadding);
        cacheLoadingView.setVisibility(View.VISIBLE);

        // lastUpdateTime must be set before the first load, because parsing compares creation
        // times with it to mark new topics.
        updateLastUpdateTime();
        refreshTopicList();

        initListeners();
    }


    /**
     * Opens the group's resource folder browser at the root descriptor built by buildRootResource.
     */
    public final void openResourceSelector() {
        Resource resource = buildRootResource();
        GroupUtils.openGroupResourceFolder(getActivity(), group, resource, 0, 64172);
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    //有最后回复时直接打开话题并定位到该回复，否则按普通方式打开话题
    public final void openTopicReply(Topic topic, boolean isShowDialog) {
        LastReply lastReply = topic.getLastReply();
        if (lastReply != null && lastReply.getReplyId() != 0L) {
            TopicArgsBean bean = new TopicArgsBean(group, topic, 9);
            bean.setReplyId(lastReply.getReplyId());
            bean.setCourseGroupClassItem(courseClassItem);
            bean.setFolderlist(folderList);
            TopicManager.getInstance().buildTopicIntent(getActivity(), bean);
            Intent intent = new Intent(activity, TopicBodyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("from", 9);
            bundle.putString("groupId", group.getId());
            bundle.putLong("topicId", topic.getId());
            bundle.putLong("replyId", lastReply.getReplyId());
            bundle.putParcelable("courseGroupClassInfo", courseClassItem);
            bundle.putParcelableArrayList("folderlist", folderList);
            intent.putExtra("args", bundle);
            startActivityForResult(intent, 65185);
            recordVisit(3);
            return;
        }
        openTopic(topic);
    }

    /**
     * Both this and viewGroupProfile open GroupInfoActivity for 65026 but pass the group under
     * different keys, groupInfo here and group there.
     */
    public final void openGroupInfo() {
        Intent intent = new Intent(activity, GroupInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, 65026);
    }


    public final void viewGroupProfile() {
        LogFacade.createWriter().logger().i("TopicSubListFragment", "viewGroupProfile...");
        Intent intent = new Intent(activity, GroupInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, 65026);
    }


    /**
     * Writes imGroupName into the fragment's own arguments bundle before copying it into the
     * intent, so later readers of arguments see it too.
     */
    public final void openGroupChat(String imGroupChatId) {
        Intent intent = new Intent(activity, ChattingActivity.class);
        arguments.putString("imGroupName", imGroupChatId);
        intent.putExtras(arguments);
        activity.startActivity(intent);
    }

    public final void openProfileEditor() {
        LogFacade.createWriter().logger().i("TopicSubListFragment", "openGroupProfileEditor...");
        Intent intent = new Intent(activity, GroupManageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        intent.putExtras(bundle);
        startActivityForResult(intent, 65451);
    }

    /**
     * Updates the validation message status on loader 65452; on success JoinGroupLoaderCallback
     * marks the group joined and reloads.
     */
    public final void loadTopicUrl(int fid, int groupId) {
        loaderManager.destroyLoader(65452);
        String url = ApiUrls.updateValidateMsgStatusUrl(getActivity(), fid + "", groupId + "");
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(65452, args, new JoinGroupLoaderCallback());
    }


    /**
     * With addTag the notice is tagged with this group's circle id; the editor opens for 65298.
     */
    public final void openNoticeEditor(boolean addTag) {
        SelPersonInfo selPerson = new SelPersonInfo();
        ArrayList<Group> retList = new ArrayList<Group>();
        retList.add(group);
        selPerson.list_group.addAll(retList);
        Intent intent = new Intent(activity, CreateNoticeEditorActivity.class);
        intent.putExtra("selPersonInfo", selPerson);
        intent.putExtra("canChangeReceiver", false);
        if (addTag) {
            intent.putExtra("tag", "circleId" + group.getId());
        }
        startActivityForResult(intent, 65298);
    }


    public final void openGroupMembers() {
        Intent intent = new Intent(activity, GroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        bundle.putInt("intent_from", 44026);
        intent.putExtra("args", bundle);
        activity.startActivity(intent);
    }

    public final void openNoticeUrl(String activityUrl) {
        if (StringUtils3.isEmpty(activityUrl)) {
            return;
        }

        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(activityUrl);
        params.setTitle(getString(R.string.head_notice));
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    /**
     * A null context marks the result failed. Otherwise result 1 becomes status 1 with msg, -1
     * stays -1 with errorMsg, and anything else becomes 0 with errorMsg. handleDeleteFolderResult
     * treats -1 as a request for confirmation. A parse exception becomes status 0 with a generic
     * message.
     */
    public final void parseSimpleResult(Context ctx, Result result) {
        if (ctx == null) {
            result.setStatus(0);
            return;
        }
        ctx = ctx.getApplicationContext();
        try {
            SimpleData responseResult = GsonHolder.gson()
                    .fromJson(result.getRawData(), SimpleData.class);
            if (responseResult == null) return;
            if (responseResult.getResult() == 1) {
                result.setStatus(1);
                result.setMessage(responseResult.getMsg());
            } else if (responseResult.getResult() == -1) {
                result.setStatus(-1);
                result.setMessage(responseResult.getErrorMsg());
            } else {
                result.setStatus(0);
                result.setMessage(responseResult.getErrorMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(ImageLoader2.getErrorMessage(ctx, e));
        }

    }


    /**
     * For each active record, the first active topic in the top list whose mission aid equals the
     * activeId gets mark 1: activeId 57 matches aid "57". The list redraws only if something
     * matched.
     */
    public final void markActiveTopicsRead(Result result) {
        boolean read = false;
        if (result.getStatus() == 1) {
            List<ActiveDetailBean> data = (List<ActiveDetailBean>) result.getData();
            if (data != null && !data.isEmpty()) {
                read = false;
                for (int i = 0; i < data.size(); i++) {
                    ActiveDetailBean activeDetailBean = data.get(i);
                    int activeId = activeDetailBean.getActiveId();
                    for (Topic topic : topicList2) {
                        boolean thisRead = false;
                        if (topic.isActiveTopic()) {
                            Attachment attachment = topic.getAttachment().get(0);
                            AttMission attMission = attachment.getAtt_mission();
                            if (attMission != null && !StringUtils3.isBlank(attMission.getAid()) && attMission.getAid().equals("" + activeId)) {
                                thisRead = true;
                                topic.setAlreadlyRead(1);
                                read = true;
                            }
                        }
                        if (thisRead) {
                            break;
                        }
                    }
                }
            }
        }

        if (read) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * An empty body becomes status 0 with a parse message. Result 1 becomes a list of active
     * details, empty when the data is missing; any other result becomes status 0 with errorMsg.
     */
    public final void parseActiveResult(Result result) {
        String raw = result.getRawData();
        if (StringUtils3.isEmpty(raw)) {
            result.setStatus(0);
            Exception e = new JsonSyntaxException("");
            result.setMessage(ImageLoader2.getErrorMessage(getActivity(), e));
            return;
        }

        try {
            JSONObject jo = new JSONObject(raw);
            int status = jo.optInt("result");
            result.setStatus(status);

            String msg = jo.optString("msg");
            String errorMsg = jo.optString("errorMsg");
            if (result.getStatus() == 1) {
                ActiveData activeData = GsonHolder.gson().fromJson(raw, ActiveData.class);
                List<ActiveDetailBean> data = activeData.getData();
                if (data == null) {
                    data = new ArrayList<>();
                }

                result.setData(data);
                result.setMessage(msg);
            } else {
                result.setStatus(0);
                result.setMessage(errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the announcement is stored on the group and its url opened; an empty url opens
     * nothing. Failure toasts the message.
     */
    public final void handleAnnouncementResult(Result result) {
        loadingView.setVisibility(View.GONE);
        if (result.getStatus() == 1) {
            GroupAnnouncement groupAnnouncement = (GroupAnnouncement) result.getData();
            if (groupAnnouncement != null) {
                group.setAnnouncement(groupAnnouncement);
                openNoticeUrl(groupAnnouncement.getAnnouncementUrl());
            }
        } else {
            String msg = result.getMessage();
            CxToast.makeText(activity, msg).show();
        }
    }

    public final void handleResultStatus(Result result) {
        DataParser.parseResultStatus(activity, result);
    }

    /**
     * Status 1 removes the folder with the same id, redraws and toasts; 0 just toasts; -1 asks for
     * confirmation with the server's message before deleting with mode 1.
     */
    public final void handleDeleteFolderResult(Result result, TopicFolder info) {
        if (result.getStatus() == 1) {
            for (int i = 0; i < folders.size(); i++) {
                TopicFolder folder = folders.get(i);
                if (folder.getId() == info.getId()) {
                    folders.remove(i);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            refreshEmptyState();
            CxToast.makeText(getActivity(), result.getMessage()).show();
        } else if (result.getStatus() == 0) {
            CxToast.makeText(getActivity(), result.getMessage()).show();
        } else if (result.getStatus() == -1) {
            showDeleteFolderDialog(info, result.getMessage());
        }
    }

    /**
     * Same status handling as parseActiveResult, but the data array is read as a list of Resource.
     */
    public final void parseResourceList(Result result) {
        String raw = result.getRawData();
        if (StringUtils3.isEmpty(raw)) {
            result.setStatus(0);
            Exception e = new JsonSyntaxException("");
            result.setMessage(ImageLoader2.getErrorMessage(getActivity(), e));
            return;
        }
        try {
            JSONObject jo = new JSONObject(raw);
            int status = jo.optInt("result");
            result.setStatus(status);

            String msg = jo.optString("msg");
            String errorMsg = jo.optString("errorMsg");
            if (result.getStatus() == 1) {
                Type type = new TypeToken<ArrayList<Resource>>() {
                }.getType();
                List<Resource> list = GsonHolder.gson().fromJson(jo.optJSONArray("data").toString(), type);
                result.setData(list);
                result.setMessage(msg);
            } else {
                result.setStatus(0);
                result.setMessage(errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A result with allCount above 0 opens the notice list with a send button; otherwise it opens
     * the notice editor tagged with this group. Failures and parse errors open nothing.
     */
    public final void handleAllCountResult(Result result) {
        loadingView.setVisibility(View.GONE);
        if (StringUtils3.isEmpty(result.getRawData())) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(result.getRawData());
            if (jo.getInt("result") == 1) {
                int allCount = jo.getJSONObject("data").getInt("allCount");
                if (allCount > 0) {
                    openNoticeList(true);
                } else {
                    openNoticeEditor(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * An empty body, a non-object data field or any parse exception becomes status 0 with a parse
     * message. On success a missing list becomes empty, and each topic gets this group and the
     * list's userAuth so rows can check rights.
     */
    public final void parseTopTopics(Result result) {
        String raw = result.getRawData();
        if (StringUtils3.isEmpty(raw)) {
            result.setStatus(0);
            Exception e = new JsonSyntaxException("");
            result.setMessage(ImageLoader2.getErrorMessage(getActivity(), e));
            return;
        }
        try {
            JSONObject jo = new JSONObject(raw);
            result.setStatus(jo.optInt("result"));
            if (result.getStatus() == 1) {
                result.setMessage(jo.optString("msg"));
                jo = jo.optJSONObject("data");
                if (jo == null) {
                    result.setStatus(0);
                    Exception e = new JsonSyntaxException("");
                    result.setMessage(ImageLoader2.getErrorMessage(getActivity(), e));
                    return;
                } else {
                    Type type = DataParser.type(TopTopicList.class, Topic.class);
                    TopTopicList topTopicList = GsonHolder.gson().fromJson(jo.toString(), type);

                    if (topTopicList.getList() == null) {
                        topTopicList.setList(new ArrayList<Topic>());
                    }
                    for (Topic topic : topTopicList.getList()) {
                        topic.setGroup(group);
                        if (topTopicList.getUserAuth() != null) {
                            topic.setUserAuth(topTopicList.getUserAuth());
                        }
                    }
                    result.setData(topTopicList);
                }
            } else {
                result.setStatus(0);
                result.setMessage(jo.optString("errorMsg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            Exception parseError = new JsonSyntaxException("");
            result.setMessage(ImageLoader2.getErrorMessage(getActivity(), parseError));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroy; the @Subscribe methods receive events only
        // between the two.
        EventBus.getDefault().register(this);
    }

    public static final int REQUEST_TOPIC_SELECT = 65450;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Return from the topic body (65185). The args bundle says whether the topic was deleted,
        // updated, pinned or unpinned (isStrik), moved (moveList), or needs a full reload
        // (isFulash).
        if (requestCode == 65185 && data != null) {

            Bundle bundle = data.getBundleExtra("args");
            if (null != bundle) {
                Topic topic = (Topic) bundle.getParcelable("topic");
                boolean isDeleted = bundle.getBoolean("isDeleted", false);
                boolean isUpdate = bundle.getBoolean("isUpdate", false);
                boolean isStrike = bundle.getBoolean("isStrik", false);
                ArrayList<Topic> moveList = bundle.getParcelableArrayList("moveList");
                boolean isFinish = bundle.getBoolean("isFulash");
                List<TopicFolder> folderList = bundle.getParcelableArrayList("folderList");
                if (topic != null) {
                    if (isDeleted) {
                        deletedTopics.add(topic);
                        // Outside search, a deleted topic found in the top list is removed from
                        // there and the method returns. Otherwise it is removed from the page, the
                        // group count drops by one but not below 0, and an empty page shows the
                        // empty layout.
                        if (listType != 1) {
                            for (int i = 0; i < topicList2.size(); i++) {
                                Topic topic1 = topicList2.get(i);
                                if (topic.getId() == topic1.getId()) {
                                    topicList2.remove(i);
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                        for (int i = 0; i < topics.size(); i++) {
                            if (topics.get(i).getId() == topic.getId()) {
                                topics.remove(i);
                                int count = group.getTopic_Count() - 1;
                                if (count < 0)
                                    count = 0;
                                group.setTopic_Count(count);

                                if (topics.isEmpty()) {
                                    listFooter.setLoadEnable(false);
                                    contentView.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        return;
                    } else if (isUpdate) {
                        // The edited fields are copied onto the page copy, and onto the top-list
                        // copy when the topic is pinned. The group cache is cleared and the copy
                        // recorded in allTopics.
                        boolean isListChanged = false;
                        for (Topic corTopic : topics) {
                            if (corTopic.getId() != topic.getId())
                                continue;

                            corTopic.setTitle(topic.getTitle());
                            corTopic.setContent(topic.getContent());
                            corTopic.setContent_imgs(topic.getContent_imgs());
                            corTopic.setAttachment(topic.getAttachment());
                            corTopic.setPhoto(topic.getPhoto());
                            corTopic.setLastReply(topic.getLastReply());
                            corTopic.setReply_count(topic.getReply_count());
                            isListChanged = true;
                            break;
                        }
                        if (topic.getTop() == 1) {
                            for (Topic topic1 : topicList2) {
                                if (topic1.getId() == topic.getId()) {
                                    topic1.setTitle(topic.getTitle());
                                    topic1.setContent(topic.getContent());
                                    topic1.setContent_imgs(topic.getContent_imgs());
                                    topic1.setAttachment(topic.getAttachment());
                                    topic1.setPhoto(topic.getPhoto());
                                    topic1.setLastReply(topic.getLastReply());
                                    topic1.setReply_count(topic.getReply_count());
                                    isListChanged = true;
                                    break;
                                }
                            }
                        }
                        if (topic.getId() > 0) {
                            GroupCacheManager.getInstance().clearCache();
                            updateTopicInList(topic);
                        }
                        if (isListChanged)
                            adapter.notifyDataSetChanged();
                        return;
                    }

                    // The reply count is always copied; the read count only when it grew, so an
                    // older value from the body screen never lowers it.
                    boolean dataChanged = false;
                    for (int i = 0; i < topics.size(); i++) {
                        Topic corTopic = topics.get(i);
                        if (corTopic.getId() == topic.getId()) {
                            if (corTopic.getReply_count() != topic.getReply_count()) {
                                dataChanged = true;
                            }
                            corTopic.setReply_count(topic.getReply_count());
                            if (topic.getReadPersonCount() > corTopic.getReadPersonCount()) {
                                corTopic.setReadPersonCount(topic.getReadPersonCount());
                                dataChanged = true;
                            }
                            break;
                        }
                    }
                    for (Topic topic1 : topicList2) {
                        if (topic1.getId() == topic.getId()) {
                            topic1.setReply_count(topic.getReply_count());
                            break;
                        }
                    }
                    // A pinned topic missing from the top list is put at its head. An unpinned one
                    // is removed from the top list outside search; in search mode only its top
                    // flag is copied.
                    if (isStrike) {
                        if (topic.getTop() == 1) {
                            for (int i = 0; i < topics.size(); i++) {
                                Topic corTopic = topics.get(i);
                                if (corTopic.getId() == topic.getId()) {
                                    //查看是否已经在置顶列表
                                    boolean stricked = false;
                                    for (int j = 0; j < topicList2.size(); j++) {
                                        if (topicList2.get(j).getId() == corTopic.getId()) {
                                            stricked = true;
                                            break;
                                        }
                                    }
                                    if (!stricked) {
                                        topicList2.add(0, topic);
                                        corTopic.setTop(1);
                                        adapter.notifyDataSetChanged();
                                        dataChanged = true;
                                    }
                                    break;
                                }
                            }
                        } else {
                            if (listType == 1) {
                                for (int i = 0; i < topics.size(); i++) {
                                    Topic corTopic = topics.get(i);
                                    if (corTopic.getId() == topic.getId()) {
                                        corTopic.setTop(topic.getTop());
                                        dataChanged = true;
                                        break;
                                    }
                                }
                            } else {
                                for (int i = 0; i < topicList2.size(); i++) {
                                    Topic corTopic = topicList2.get(i);
                                    if (corTopic.getId() == topic.getId()) {
                                        topicList2.remove(i);
                                        for (int j = 0; j < topics.size(); j++) {
                                            if (topic.getId() == topics.get(j).getId()) {
                                                topics.get(j).setTop(0);
                                                break;
                                            }
                                        }
                                        dataChanged = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (dataChanged) {
                        adapter.notifyDataSetChanged();
                        updateTopicInList(topic);
                    }
                    // isFulash reloads everything; otherwise topics the body screen moved to
                    // another folder are removed here.
                    if (isFinish) {
                        isRefreshing = true;
                        reloadTopics(true);
                    } else {
                        if (moveList != null && moveList.size() > 0) {
                            for (int i = 0; i < moveList.size(); i++) {
                                Topic topic2 = moveList.get(i);
                                removeTopicById(topic2.getId());
                            }
                        }
                    }
                }
            }
        }

        else if ((requestCode == 65026 || requestCode == 65451) && (data != null)) {
            // A quit from the group screens finishes the host unless back-stack entries remain. A
            // returned group replaces the field, the title is rebuilt, and dataChanged hides the
            // right button and starts a pull-to-refresh.
            Bundle bundle = data.getBundleExtra("data");
            if (bundle != null && bundle.getBoolean("isQuit", false)) {
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    hasMore = true;
                } else {
                    getActivity().finish();
                }
            }
            if (bundle != null) {
                Group args = bundle.getParcelable("group");
                if (null != args) {
                    group = args;
                    if (currentFolder == null) {
                        updateTitle(args.getName());
                    } else {
                        titleText.setText(currentFolder.getName());
                    }
                    boolean dataChanged = bundle.getBoolean("dataChanged", false);
                    if (dataChanged) {
                        rightButton.setVisibility(View.GONE);
                        listView.triggerRefresh();
                    }
                }
            }
        }
        else if (requestCode == 65298 && data != null) {
            // A created topic clears the group cache, records the visit time, and posts a
            // RefreshEvent2 800 ms later through delayHandler.
            long topicId = data.getLongExtra("TopicId", 0);
            if (topicId > 0) {
                createdTopicCount++;
                GroupCacheManager.getInstance().clearCache();
                recordTopicVisit();
                delayHandler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        EventBus.getDefault().post(new RefreshEvent2());
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 800);
            }
        }
        else if (requestCode == 65027 && data != null) {
            Bundle bundle = data.getBundleExtra("args");
            // Deletions and changes from the search or profile screens are applied to a copy of
            // the page, which then replaces it. A change of pin state adds the topic to the top
            // list or removes it from there.
            if (null != bundle && topics != null) {
                ArrayList<Topic> deleteList = (ArrayList<Topic>) bundle.getSerializable("deletedTopicList");
                ArrayList<Topic> changeList = (ArrayList<Topic>) bundle.getSerializable("changedTopicList");

                List<Topic> tempList = new ArrayList<>();
                tempList.addAll(topics);
                if (deleteList != null) {
                    for (int i = 0; i < deleteList.size(); i++) {
                        Topic dTopic = deleteList.get(i);
                        for (int j = 0; j < tempList.size(); j++) {
                            Topic tempTopic = tempList.get(j);
                            if (dTopic.getId() == tempTopic.getId()) {
                                tempList.remove(j);
                                break;
                            }
                        }
                        removeTopicFrom(topicList2, dTopic.getId());
                    }
                }
                if (changeList != null) {
                    for (int i = 0; i < changeList.size(); i++) {
                        Topic uTopic = changeList.get(i);
                        for (int j = 0; j < tempList.size(); j++) {
                            Topic tempTopic = tempList.get(j);
                            if (uTopic.getId() == tempTopic.getId()) {
                                tempTopic.setReply_count(uTopic.getReply_count());
                                tempTopic.setTitle(uTopic.getTitle());
                                tempTopic.setContent(uTopic.getContent());
                                tempTopic.setContent_imgs(uTopic.getContent_imgs());
                                tempTopic.setChoice(uTopic.getChoice());
                                if (tempTopic.getIsPraise() == 0 && uTopic.getIsPraise() == 1) {
                                    tempTopic.setPraise_count(tempTopic.getPraise_count() + 1);
                                } else if (tempTopic.getIsPraise() == 1 && uTopic.getIsPraise() == 0) {
                                    int praiseCount = tempTopic.getPraise_count() - 1;
                                    if (praiseCount < 0)
                                        praiseCount = 0;
                                    tempTopic.setPraise_count(praiseCount);
                                }
                                tempTopic.setIsPraise(uTopic.getIsPraise());
                                int uTop = uTopic.getTop();
                                int cTop = tempTopic.getTop();
                                if (uTopic.getTop() == 1 && tempTopic.getTop() != 1) {
                                    tempTopic.setTop(1);

                                    boolean isExist = false;
                                    for (Topic topic : topicList2) {
                                        if (topic.getId() == uTopic.getId()) {
                                            isExist = true;
                                        }
                                    }

                                    if (!isExist)
                                        topicList2.add(uTopic);
                                } else if (uTopic.getTop() != 1 && tempTopic.getTop() == 1) {
                                    tempTopic.setTop(0);
                                    removeTopicFrom(topicList2, uTopic.getId());
                                }
                                break;
                            }
                        }
                    }
                }
                // The same field and praise updates are applied to the top-list copies, without
                // touching pin state.
                if (changeList != null) {
                    for (int i = 0; i < changeList.size(); i++) {
                        Topic uTopic = changeList.get(i);
                        for (int j = 0; j < topicList2.size(); j++) {
                            Topic tempTopic = topicList2.get(j);
                            if (uTopic.getId() == tempTopic.getId()) {
                                tempTopic.setReply_count(uTopic.getReply_count());
                                tempTopic.setTitle(uTopic.getTitle());
                                tempTopic.setContent(uTopic.getContent());
                                tempTopic.setContent_imgs(uTopic.getContent_imgs());
                                if (tempTopic.getIsPraise() == 0 && uTopic.getIsPraise() == 1) {
                                    tempTopic.setPraise_count(tempTopic.getPraise_count() + 1);
                                } else if (tempTopic.getIsPraise() == 1 && uTopic.getIsPraise() == 0) {
                                    int praiseCount = tempTopic.getPraise_count() - 1;
                                    if (praiseCount < 0)
                                        praiseCount = 0;
                                    tempTopic.setPraise_count(praiseCount);
                                }
                                tempTopic.setIsPraise(uTopic.getIsPraise());
                            }
                        }
                    }
                }
                topics.clear();
                topics.addAll(tempList);

                adapter.notifyDataSetChanged();
                tempList.clear();
                if (deleteList != null) {
                    deleteList.clear();
                }
                if (changeList != null) {
                    changeList.clear();
                }
            }
        }
        else if (requestCode == 65028) {
            if (resultCode == Activity.RESULT_OK) {
                openBookDetail();
            }
        }
        else if (requestCode == 65446) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }

        }
        else if (requestCode == 65451) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    Group args = (Group) bundle.getParcelable("group");
                    if (null != args) {
                        group = args;
                    }
                }

            }
        }
        else if (requestCode == 65297) {
            if (resultCode == Activity.RESULT_OK) {
                BaseBundle bundle = data.getBundleExtra("data");
                if (bundle == null) {
                    return;
                }
                String groupChatId = bundle.getString("groupChatId");
                if (!StringUtils3.isEmpty(groupChatId)) {
                    group.setGroupChatId(groupChatId);
                }
            }
        }
        else if (requestCode == 65447) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                isRefreshing = true;
                reloadTopics(true);
            }
        }
        else if (requestCode == 65448) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // folderType 1 means a rename: the folder with the same id takes the new name.
                    int type = bundle.getInt("folderType", 0);
                    if (type == 1) {
                        //编辑完成，更新列表
                        TopicFolder folder = bundle.getParcelable("topicFolder");
                        if (folder != null) {
                            for (TopicFolder item : folders) {
                                if (("" + item.getId()).equals("" + folder.getId())) {
                                    item.setName(folder.getName());
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
        else if (requestCode == REQUEST_TOPIC_SELECT) {

            // resultCode 5 is the normal-mode return from a sub-folder (onBackPressed); it
            // refreshes the folder list and reloads when asked or when changed topics came back.
            // resultCode 1 is the batch-mode return and replaces the fixed selections. RESULT_OK
            // means the selection was submitted below, so this screen finishes too.
            if (data != null && resultCode == 5) {

                Bundle bundle = data.getExtras();

                if (bundle != null) {
                    ArrayList<Topic> listTopic = bundle.getParcelableArrayList("needFulsh");
                    needRefreshTopics.addAll(listTopic);
                    boolean isNeedFulsh = bundle.getInt("isNeedFulsh") == 1;
                    bundle.getInt("folderCreateTopicCount");

                    ArrayList<TopicFolder> folderList = bundle.getParcelableArrayList("folderList");
                    if (folderList != null) {
                        this.folderList.clear();
                        this.folderList.addAll(folderList);
                        adapter.notifyDataSetChanged();
                    }
                    if (isNeedFulsh == true || needRefreshTopics.size() > 0) {
                        isRefreshing = true;
                        reloadTopics(true);
                    }
                    needRefreshTopics.clear();
                }
            } else if (data != null && resultCode == 1) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    ArrayList<Topic> selectlistTopic = bundle.getParcelableArrayList("selectTopicList");
                    ArrayList<TopicFolder> selectTopicFolderList = bundle.getParcelableArrayList("selectTopicFolderList");
                    if (selectlistTopic != null && selectlistTopic.size() > 0) {
                        if (selectedTopics != null && selectedTopics.size() > 0) {
                            selectedTopics.clear();
                        }
                        selectedTopics.addAll(selectlistTopic);
                    } else {
                        selectedTopics.clear();
                    }

                    if (selectTopicFolderList != null && selectTopicFolderList.size() > 0) {
                        if (selectedFolders != null && selectedFolders.size() > 0) {
                            selectedFolders.clear();
                        }
                        selectedFolders.addAll(selectTopicFolderList);
                    } else {
                        selectedFolders.clear();
                    }
                    updateDoneButton();
                }
            } else if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

        } else if (requestCode == 36928){
            if (resultCode == Activity.RESULT_OK) {
                listView.triggerRefresh();
            }

        } else if (requestCode == 4072){
                // Reports the topic chosen earlier with the returned reason; nothing happens
                // without a selected topic.
                if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String reasonName = data.getStringExtra("reasonName");
                    if (selectedTopic != null) {
                        reportTopic(selectedTopic, reasonName);
                    }
                }
            }
        } else if (requestCode == 65449) {
            // A folder list that grew replaces the current one; the returned topic is removed
            // locally and recorded both for the opener and for getDeletedTopics.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Topic needFlushTopic = bundle.getParcelable("needFulsh");
                        List<TopicFolder> list = bundle.getParcelableArrayList("folderList");
                        if (list != null && list.size() > folderList.size()) {
                            folderList.clear();
                            folderList.addAll(list);
                        }
                        if (needFlushTopic != null) {
                            removeTopicById(needFlushTopic.getId());
                            needRefreshTopics.add(needFlushTopic);
                            deletedTopics.add(needFlushTopic);
                        }

                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Keeps the activity and loader manager, registers group, praise, cover, folder and topic-move
     * observers, and sets the cover crop aspect to 72:25. The editor lists are shared singletons,
     * not fresh per screen.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
        GroupCacheManager.getInstance().registerObserver(groupListener);
        GroupRefreshNotifier.getInstance().registerObserver(topicActionListener);

        contactsHelper = PersonGroupDataManager.getInstance(activity);
        noteDao = NoteBookDao.getInstance(activity);
        groupDao = GroupInTopicCacheDao.getInstance(activity);
        cacheDao = TopicListInfoCacheDao.getInstance(activity);
        liveStatusManager = new LiveStatusManager2(this.activity, adapterRefreshListener);
        TopicManager.getInstance().addStatusListener(this.groupPicListener);
        TopicFolderManager.getInstance().addTopicMoveListener(this.folderChangeListener);
        TopicFolderManager.getInstance().addFolderChangeListener(this.folderListener);

        this.cropAspectX = 72;
        this.cropAspectY = 25;
        this.selectMode = 0;
        this.editorBeans = LinkedObjectList.getInstance();
        this.editorGroups = LinkedStack.getInstance();
    }

    /**
     * Pops a child fragment when the back stack has one, returning false. Otherwise it returns
     * results to the opener and finishes: code 1 with the merged selections in batch mode, code 5
     * otherwise, the two codes the REQUEST_TOPIC_SELECT branch of onActivityResult tells apart.
     */
    @Override
    public boolean onBackPressed() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return false;
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("needFulsh", needRefreshTopics);
            bundle.putParcelable("createfolder", createFolder);
            bundle.putParcelableArrayList("folderList", folderList);
            bundle.putParcelable("readFolder", currentFolder);

            if (batchEditing) {
                // 判断是否有选中的文件或文件夹
                if (selectedTopics != null && selectedTopics.size() > 0) {
                    for (int i = 0; i < selectedTopics.size(); i++) {
                        if (!selectedTopics2.contains(selectedTopics.get(i))) {
                            selectedTopics2.add(selectedTopics.get(i));
                        }
                    }
                }
                if (selectedFolders != null && selectedFolders.size() > 0) {
                    for (int i = 0; i < selectedFolders.size(); i++) {
                        if (!checkedFolders.contains(selectedFolders.get(i))) {
                            checkedFolders.add(selectedFolders.get(i));
                        }
                    }
                }
                if (addedTopics != null && addedTopics.size() > 0) {
                    for (int i = 0; i < addedTopics.size(); i++) {
                        if (!selectedTopics2.contains(addedTopics.get(i))) {
                            selectedTopics2.add(addedTopics.get(i));
                        }
                    }
                }
                if (addedFolders != null && addedFolders.size() > 0) {
                    for (int i = 0; i < addedFolders.size(); i++) {
                        if (!checkedFolders.contains(addedFolders.get(i))) {
                            checkedFolders.add(addedFolders.get(i));
                        }
                    }
                }
                bundle.putParcelableArrayList("selectTopicList", (ArrayList<? extends Parcelable>) selectedTopics2);
                bundle.putParcelableArrayList("selectTopicFolderList", (ArrayList<? extends Parcelable>) checkedFolders);
                intent.putExtras(bundle);
                getActivity().setResult(1, intent);
            } else {
                intent.putExtras(bundle);
                getActivity().setResult(5, intent);
            }
            getActivity().finish();
        }
        return true;
    }
    public View searchHeaderView;
    public boolean isNewCreate;
    public View searchBar;
    public boolean needPopBackStack = false;
    public List<String> segWords = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.group.ui.TopicSubListFragment", container);
        LogFacade.get().writer().i("TopicSubListFragment", "onCreateView...");
        // Guests are sent to login and the host finishes; a missing arguments bundle also
        // finishes. Both return no view, so the rest of the setup never runs.
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.TopicSubListFragment");
            return null;
        }
        arguments = getArguments();
        if (arguments == null) {
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.TopicSubListFragment");
            return null;
        }
        groupModel = new ViewModelProvider(this).get(GroupModel.class);
        topicViewModel = new ViewModelProvider(this).get(TopicListViewModel.class);
        // Role 1 in the current user auth lets this user delete any topic.
        if (isAdded()) {
            CurrentUserAuth userAuth = UserAuthManager.getInstance().getUserAuth();
            if (userAuth != null && userAuth.getRole() == 1)
                canManageAll = true;
        }

        // The group may arrive under either key; listType 5 replaces it below with one built from
        // resource arguments.
        group = arguments.getParcelable("group");
        if (group == null) {
            group = arguments.getParcelable("groupInfo");
        }
        hideRight = arguments.getBoolean("hideRight", false);
        isNewCreate = arguments.getBoolean("newCreate");
        currentFolder = arguments.getParcelable("folder");


        // Batch mode arrives from a parent folder screen. Fixed topics and folders become
        // selectedTopics and selectedFolders and are copied into the result lists without
        // duplicate ids; the parent's current choices become addedTopics and addedFolders.
        batchEditing = arguments.getBoolean("group_choiceModel", false);
        if (batchEditing) {
            fixedGroupList = arguments.getParcelableArrayList("fixedGroupList");  //固定在最上面的班级列表
            if (fixedGroupList == null)
                fixedGroupList = new ArrayList<>();
            List<Topic> topicList = arguments.getParcelableArrayList("selectTopicList");
            List<TopicFolder> folderList = arguments.getParcelableArrayList("selectTopicFolderList");

            if (topicList != null && topicList.size() > 0) {
                selectedTopics.clear();
                selectedTopics.addAll(topicList);

                for (int i = 0; i < selectedTopics.size(); i++) {
                    long selectId = selectedTopics.get(i).getId();
                    boolean exists = false;
                    for (int j = 0; j < selectedTopics2.size(); j++) {
                        if (selectedTopics2.get(j).getId() == selectId) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        selectedTopics2.add(selectedTopics.get(i));
                    }
                }
            }
            if (folderList != null && folderList.size() > 0) {
                selectedFolders.clear();
                selectedFolders.addAll(folderList);
                for (int i = 0; i < selectedFolders.size(); i++) {
                    int selectedfolderId = selectedFolders.get(i).getId();
                    boolean exists = false;
                    for (int j = 0; j < checkedFolders.size(); j++) {
                        if (checkedFolders.get(j).getId() == selectedfolderId) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        checkedFolders.add(selectedFolders.get(i));
                    }
                }
            }
            addedTopics = arguments.getParcelableArrayList("currentTopicList");
            addedFolders = arguments.getParcelableArrayList("currentFolderList");
            if (addedTopics == null)
                addedTopics = new ArrayList<>();
            if (addedFolders == null)
                addedFolders = new ArrayList<>();

            List<Topic> fixedTopicList = arguments.getParcelableArrayList("subListFixedTopicList");
            List<TopicFolder> fixedTopicFolderList = arguments.getParcelableArrayList("subListFixedFolderList");
            if (fixedTopicList != null && fixedTopicList.size() > 0)
                selectedTopics.addAll(fixedTopicList);
            if (fixedTopicFolderList != null && fixedTopicFolderList.size() > 0)
                selectedFolders.addAll(fixedTopicFolderList);

        }

        courseClassItem = arguments.getParcelable("courseGroupClassInfo");
        chapterDiscuss = arguments.getParcelable("chapterDiscuss");


        // Inside a folder, the folder list for child screens comes from the folderlist argument
        // and folderCount from the folder.
        if (currentFolder != null) {
            ArrayList<TopicFolder> fl = arguments.getParcelableArrayList("folderlist");
            if (fl != null) {
                folderList.clear();
                folderList.addAll(fl);
            }
            folderCount = currentFolder.getCount();
        }

        listType = arguments.getInt("from", 0);
        msgId = arguments.getInt("msgId", -1);
        parentFolder = arguments.getParcelable("parentFolder");

        // listType 5 builds a bare group from the resource arguments, with an empty sinfo when
        // none is given.
        if (listType == 5) {
            group = new Group();
            group.setId(arguments.getString("groupInfo4Res"));
            int stype = arguments.getInt("resourceType", 0);
            group.setStype(stype);
            String sinfo = arguments.getString("resourceEntry");
            if (sinfo == null) {
                sinfo = "";
            }
            group.setSinfo(sinfo);
        }
        // Without a group the screen toasts and goes back without building a view.
        if (group == null) {
            CxToast.makeText(activity, "\u672a\u83b7\u53d6\u5230\u53c2\u6570").show();
            activity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.TopicSubListFragment");
            return null;
        }

        if (group.getGroupAuth() == null) {
            group.setGroupAuth(new GroupAuth());
        }
        View contentView = inflater.inflate(com.elnoren.mobile.R.layout.fragment_topic_list, container,
                false);
        // The search header is inflated here because initView adds it to the list; its search bar
        // stays hidden until setupGroupView finds a member.
        searchHeaderView = inflater.inflate(com.elnoren.mobile.R.layout.search_bar_normal_parent, null);
        searchBar = searchHeaderView.findViewById(com.elnoren.mobile.R.id.searchBar);
        searchBar.setOnClickListener(new ViewClickListener());
        searchBar.setVisibility(View.GONE);
        initView(contentView);
        loadLabelStrings();
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.TopicSubListFragment");
        return contentView;
    }

    /**
     * A topic deleted elsewhere is removed here the same way as a local delete.
     */
    @Subscribe
    public void onDeleteTopic(TopicDeletedEvent event) {
        removeTopic(event.getTopic());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the live-status manager and unregisters from EventBus and the folder manager;
        // in normal mode it also clears the GroupSelector callback, which batch screens leave in
        // place for the submit.
        liveStatusManager.release();
        EventBus.getDefault().unregister(this);
        if (!batchEditing)
            GroupSelector.getInstance().clearSelectorCallback();
        TopicFolderManager.getInstance().removeTopicMoveListener(folderChangeListener);
        TopicFolderManager.getInstance().removeFolderChangeListener(folderListener);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the observers registered in onAttach, so a detached fragment no longer receives
        // group, praise or cover events.
        GroupCacheManager.getInstance().unregisterObserver(groupListener);
        GroupRefreshNotifier.getInstance().unregisterObserver(topicActionListener);
        TopicManager.getInstance().removeStatusListener(groupPicListener);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();

        if (liveStatusManager != null) {
            liveStatusManager.pause();
        }
    }

    @Subscribe
    public void onRefreshData(RefreshEvent2 event) {
        if (!isAdded()) {
            return;
        }
        if (event.getType().equals("all")) {
            listView.triggerRefresh();
        } else if (!event.getType().equals("topic_and_folder") && topicList2 != null && topicList2.size() > 0) {
            for (Topic topic : topicList2) {
                if (topic.isActiveTopic()) {
                    Attachment attachment = topic.getAttachment().get(0);
                    if (attachment != null) {
                        AttMission aMission = attachment.getAtt_mission();
                        if (aMission != null && !StringUtils3.isEmpty(aMission.getAid())) {

                            if (aMission.getAid().equals(event.getType())) {
                                topic.setAlreadlyRead(0);
                                activity.runOnUiThread(new Runnable() {
                                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                    @Override
                                    public void run() {
                                        NBSRunnableInstrumentation.preRunMethod(this);
                                        TopicSubListFragment.adapterOf(TopicSubListFragment.this).notifyDataSetChanged();
                                        NBSRunnableInstrumentation.sufRunMethod(this);
                                    }
                                });

                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.group.ui.TopicSubListFragment");
        super.onResume();
        LogFacade.get().writer().i("TopicSubListFragment", "onResume...");

        // A pop requested while in the background is done here, once.
        if (needPopBackStack) {
            FragmentManager fm = getFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }
            needPopBackStack = false;
        }
        liveStatusManager.resume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.TopicSubListFragment");
    }


    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.group.ui.TopicSubListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.TopicSubListFragment");
    }

    /**
     * fetchNew reloads the topic from the server before replacing it; otherwise the event's copy
     * replaces the listed one directly.
     */
    @Subscribe
    public void onTopicOpend(ShareTopicOpenEvent event) {
        boolean isUid = event.getFetchNew();
        Topic parcelable = event.getTopic();
        if (isUid) {
            loadTopicByUuid(parcelable, parcelable.getId() + "", parcelable.getUuid() + "");
        } else {
            replaceTopic(parcelable);
        }
    }

    /**
     * Opens the red packet only when the event's context is this fragment's activity, so other
     * screens' events are ignored.
     */
    @Subscribe
    public void openRedPacket(ContextTag event) {
        Context context = event.getContext();

        if (context == activity) {
            RedPacketMessageUtils.openRedPacket(activity, event.getName());
        }
    }

    @Override
    public void clearResults() {

    }

    /**
     * Success stores the group and runs setupGroupView, which goes on to load topics. Failure
     * shows the reload view, whose tap starts a pull-to-refresh, and toasts.
     */
    public final void handleGroupResult(Result result) {
        if (result.getStatus() == 1) {
            group = (Group) result.getData();
            setupGroupView();
        } else {
            emptyView2.setVisibility(View.VISIBLE);
            emptyView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    TopicSubListFragment.listViewOf(TopicSubListFragment.this).triggerRefresh();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            String msg = result.getMessage();
            CxToast.makeText(activity, msg).show();
        }
    }

    /**
     * Parses a page response. Missing data, auth objects and lists are filled with empty ones so
     * later code can read them. Each topic gets this group and the auth; for members, topics
     * created at or after lastUpdateTime by someone else get mark 1, and folders whose last topic
     * came from someone else after that time get unread 1.
     */
    public final void parseTopicOffsetData(Result result) {
        Context context = getActivity();
        if (context == null) {
            result.setStatus(0);
            return;
        }
        Context appContext = context.getApplicationContext();
        try {
            ParameterizedType type = DataParser.type(TopicOffsetListData.class, Topic.class);
            TopicOffsetListData resultData = (TopicOffsetListData) GsonHolder.gson().fromJson(result.getRawData(), type);
            if (resultData.getResult() == 1) {
                result.setStatus(1);
                TopicOffsetData data = resultData.getData();
                if (data == null) {
                    data = new TopicOffsetData();
                    resultData.setData(data);
                }

                if (data.getUserAuth() == null) {
                    data.setUserAuth(new UserAuth());
                }
                if (data.getUserAuth().getGroupAuth() == null) {
                    data.getUserAuth().setGroupAuth(new GroupAuth());
                }

                if (data.getUserAuth().getOperationAuth() == null) {
                    data.getUserAuth().setOperationAuth(new OperationAuth());
                }

                if (data.getUserAuth().getReplyAuth() == null) {
                    data.getUserAuth().setReplyAuth(new ReplyAuth());
                }

                if (data.getList() == null) {
                    data.setList(new ArrayList<Topic>());
                }

                if (data.getFolder_list() == null) {
                    data.setFolder_list(new ArrayList<TopicFolder>());
                }

                result.setData(resultData);
                result.setMessage(resultData.getMsg());
                List<Topic> list = data.getList();
                boolean isGroupJoined = isGroupJoined();
                for (Topic topic : list) {
                    topic.setGroup(group);
                    TopicOffsetListData offsetData = resultData;
                    topic.setUserAuth(offsetData.getData().getUserAuth());
                    if (isGroupJoined && topic.getCreate_time() >= lastUpdateTime
                            && !AccountManager.getInstance().getAccount().getUid().equals(topic.getCreaterId() + "")) {
                        topic.setAlreadlyRead(1);
                    }
                }
                List<TopicFolder> folderList = data.getFolder_list();
                if (isGroupJoined) {
                    for (TopicFolder item : folderList) {
                        TopicFolder.LastTopic lastTopic = item.getLastTopic();
                        if (lastTopic != null && !StringUtils3.isEqual(lastTopic.getLastUpdateUid(), AccountManager.getInstance().getAccount().getUid())
                                && item.getLastUpdateTime() > lastUpdateTime) {
                            item.setUnReadCount(1);
                        }
                    }
                }
            } else {
                result.setStatus(0);
                result.setMessage(resultData.getErrorMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(ImageLoader2.getErrorMessage(appContext, e));
        }
    }

    /**
     * The picked image is the new group cover; observeFileAndResult uploads it and applies the
     * returned image list.
     */
    @Override
    public void onAvatarSelected(Uri uri) {
        observeFileAndResult(uri);
    }

    /**
     * Result of the top-topic request on loader 2: success feeds applyTopicResult, which goes on
     * to the page. Failure ends a running refresh and hides search for non-members, hides the
     * cache spinner, resets the footer and toasts.
     */
    public final void handleGroupJoinResult(Result result) {
        if (result.getStatus() == 1) {
            applyTopicResult("", result, false);
        } else {
            if (group.getStatus_join() != 1) {
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                searchBar.setVisibility(View.GONE);
            }
            cacheLoadingView.setVisibility(View.GONE);
            listFooter.showNormal();
            String msg = result.getMessage();
            CxToast.makeText(activity, msg).show();
        }
    }

    /**
     * Replaces the entry with the same id or appends the topic, so allTopics keeps at most one
     * copy per id added here.
     */
    public final void updateTopicInList(Topic topic) {
        boolean found = false;
        for (int i = 0; i < allTopics.size(); i++) {
            if (allTopics.get(i).getId() == topic.getId()) {
                allTopics.set(i, topic);
                found = true;
                break;
            }
        }

        if (!found) {
            allTopics.add(topic);
        }
    }

    /**
     * Applies a page response: caches it inside a folder outside search, stores auth and segment
     * words, and replaces or extends topics and folders. After a refresh the first response
     * replaces topics and sets pageIndex 1; a load-more with the returned cursor appends and makes
     * it 2. It finally records the read time and updates footer, empty view and buttons.
     */
    public final void handleTopicListResult(int loaderId, Result result) {
        LogFacade.get().writer().d("TopicSubListFragment", "handleResultTopicList = " + loaderId);
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
        cacheLoadingView.setVisibility(View.GONE);
        if (result.getStatus() == 1) {
            TopicOffsetListData resultData = (TopicOffsetListData) result.getData();
            TopicOffsetData data = resultData.getData();
            String rawData = result.getRawData();
            if (!TextUtils.isEmpty(rawData) && group != null && currentFolder != null && listType != 1) {
                String uid = AccountManager.getInstance().getAccount().getPuid();
                cacheDao.saveCacheWithFolder(group.getId(), group.getId(), pageIndex, uid, rawData, currentFolder.getFolder_uuid());
            }

            List<String> wordChilds = data.getSegWords();
            segWords.clear();
            if (wordChilds != null) {
                segWords.addAll(wordChilds);
            }

            operationAuth = data.getUserAuth().getOperationAuth();
            userAuth = data.getUserAuth();
            List<Topic> list = data.getList();
            int allCount = data.getAllCount();
            group.setTopic_Count(allCount);
            int lastPage = data.getLastPage();
            if (isRefreshing || StringUtils3.isEmpty(lastPageValue)) {
                topics.clear();
                topics.addAll(data.getList());
            } else {
                topics.addAll(list);
            }
            pageIndex++;
            lastPageValue = data.getLastValue();
            List<TopicFolder> folderList = data.getFolder_list();
            if (listType == 1) {
                this.folderList.clear();
                this.folderList.addAll(folderList);
            } else {
                this.folders.clear();
                this.folders.addAll(folderList);
            }
            // lastPage 1 shows the end footer, or disables it for an empty list. Otherwise an
            // empty page triggers another load-more and a non-empty one leaves the footer ready.
            if (lastPage == 1) {
                if (topics.isEmpty()) {
                    listFooter.setLoadEnable(false);
                } else {
                    listFooter.setLoadEnable(true);
                    listFooter.showEnd();
                }

            } else {
                if (list.isEmpty()) {
                    listFooter.loadMore();
                } else {
                    listFooter.setLoadEnable(true);
                    listFooter.showNormal();
                }

            }
            adapter.notifyDataSetChanged();
            // The read time is now stored for the group or folder, so these topics no longer count
            // as new on the next visit.
            long now = System.currentTimeMillis();
            contentView.setVisibility(View.VISIBLE);
            if (currentFolder == null) {
                GroupManager.getInstance(activity).recordLastUpdateTime(activity, group.getId(), now);
            } else {
                TopicManager.getInstance().cancelFolderUnreadRemind(activity, currentFolder.getId() + "", group.getId(), AccountManager.getInstance().getAccount().getUid(), now);
            }
            GroupManager.getInstance(getActivity()).resetTopicCount(group.getId());

            // Preload attachments.
            preloadAttachments(list);
            initFlower();
            refreshEmptyState();
            refreshContent();

            if (resultData.getData().getUpdate_time() > 0 && listType != 1) {
                group.setLastUpdateTime(resultData.getData().getUpdate_time());
            }

        } else {
            if (topics == null || topics.size() <= 0) {
                emptyView2.setVisibility(View.VISIBLE);
                emptyView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        TopicSubListFragment.listViewOf(TopicSubListFragment.this).triggerRefresh();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            String msg = result.getMessage();
            if (StringUtils3.isBlank(msg)) {
                msg = activity.getString(com.gartetor.R.string.exception_data_get_error);
            }
            CxToast.makeText(getActivity(), msg).show();
        }
        isRefreshing = false;
    }
    public static final int LOADER_TOPIC_DETAIL = 9;
    private static final int LOADER_PRAISE_TOPIC = 65331;

    /**
     * Long-press toolbar for a topic row: copy is always there, followed by pin or unpin, move,
     * highlight and delete as the rights allow. Nothing shows in batch mode or before
     * operationAuth is known. With none of pin, delete or move the popup is not shown and the
     * pressed-state view is hidden.
     */
    public final void showTopicToolbar(final View anchorView,final View show_View, final Topic topic) {
        if(batchEditing){
            return;
        }
        if(operationAuth == null){
            return;
        }
        show_View.setVisibility(View.VISIBLE);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pw_toolbar_1_group, null);
        RelativeLayout rlContent = (RelativeLayout) contentView.findViewById(R.id.rlContent);
        ViewGroup vgItems = (LinearLayout) contentView.findViewById(R.id.llItems);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                show_View.setVisibility(View.GONE);
            }
        });
        Button btnCopy = (Button) contentView.findViewById(R.id.btn);
        btnCopy.setText(getString(R.string.forward_copy));
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (getPopupOf(TopicSubListFragment.this)!= null && getPopupOf(TopicSubListFragment.this).isShowing()) {
                    getPopupOf(TopicSubListFragment.this).dismiss();
                }
                if (topic.getGroup() == null && getGroupOf(TopicSubListFragment.this) != null) {
                    topic.setGroup(getGroupOf(TopicSubListFragment.this));
                }
                if (topic.getGroup() == null) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                Attachment attachment = ForwardAttachmentFactory.createTopicAttachment(topic);
                AttachmentShareHelper.copyAttachment(getActivityOf(TopicSubListFragment.this), attachment);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        boolean isSettopic = operationAuth.getTopSet() == 1;
        if (isSettopic) {
            View set_Group_layout = LayoutInflater.from(activity).inflate(R.layout.pw_toolbar_item, null);
            View set_Divider_View = set_Group_layout.findViewById(R.id.show_divler);
            Button setBtn = (Button) set_Group_layout.findViewById(R.id.btn1);
            vgItems.addView(set_Group_layout);
            if(topic.getTop() == 1){
                setBtn.setText(getString(R.string.pcenter_replyme_Unpin));
            }else {
                setBtn.setText(getString(R.string.pcenter_replyme_Top));
            }
            setBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    if (getPopupOf(TopicSubListFragment.this)!= null && getPopupOf(TopicSubListFragment.this).isShowing()) {
                        getPopupOf(TopicSubListFragment.this).dismiss();
                    }

                    if(topic.getTop() == 1){
                        TopicSubListFragment.this.loadTopicInfo(topic);
                    }else {
                        TopicSubListFragment.this.loadTopicPage(topic);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        boolean isAddTopicToFolder = operationAuth.getAddTopicToFolder() == 1 && !topic.isActiveTopic();
        View move_Group_layout = null;
        View move_Divider_View = null;
        if (isAddTopicToFolder) {
            move_Group_layout = LayoutInflater.from(activity).inflate(R.layout.pw_toolbar_item, null);
            move_Divider_View = move_Group_layout.findViewById(R.id.show_divler);
            Button moveBtn = (Button) move_Group_layout.findViewById(R.id.btn1);
            vgItems.addView(move_Group_layout);
            moveBtn.setText(getString(R.string.topiclist_code_Move));
            moveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    if (getPopupOf(TopicSubListFragment.this)!= null && getPopupOf(TopicSubListFragment.this).isShowing()) {
                        getPopupOf(TopicSubListFragment.this).dismiss();
                    }

                    TopicSubListFragment.this.openTopicFolderList(topic);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        //判断是不是高亮 Highlight
        boolean isChoice = (operationAuth.getAddTopicToFolder() == 1) && !topic.isActiveTopic();
        View choice_Group_layout = null;
        if (isChoice) {
            choice_Group_layout = LayoutInflater.from(activity).inflate(R.layout.pw_toolbar_item, null);
            Button choiceBtn = (Button) choice_Group_layout.findViewById(R.id.btn1);
            vgItems.addView(choice_Group_layout);
            if(topic.getChoice() == 1){
                choiceBtn.setText(getString(R.string.topiclist_code_Dimmed));
            }else {
                choiceBtn.setText(getString(R.string.topiclist_code_Highlight));
            }

            choiceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    if (getPopupOf(TopicSubListFragment.this)!= null && getPopupOf(TopicSubListFragment.this).isShowing()) {
                        getPopupOf(TopicSubListFragment.this).dismiss();
                    }

                    if(topic.getChoice() == 1){
                        TopicSubListFragment.this.removeHighlight(topic);
                    }else {
                        TopicSubListFragment.this.loadTopicInfo2(topic);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        //判断有无删除权限 Delete
        boolean isTopicDelete = false;
        if (canManageAll  || ("" + AccountManager.getInstance().getAccount().getUid()).equals(("" + topic.getCreaterId()))) {
            isTopicDelete = true;
        }else if(operationAuth != null){
            boolean isDelete = operationAuth.getDelete() == 1;
            boolean isDel_topic_folder = operationAuth.getDelTopicFromFolder() == 1;
            if(isDelete || isDel_topic_folder) {
                isTopicDelete = true;
            }
        }

        View delete_Group_layout = null;
        View delete_Divider_View = null;
        if (isTopicDelete) {
            delete_Group_layout = LayoutInflater.from(activity).inflate(R.layout.pw_toolbar_item, null);
            delete_Divider_View = delete_Group_layout.findViewById(R.id.show_divler);
            Button deleteBtn = (Button) delete_Group_layout.findViewById(R.id.btn1);
            vgItems.addView(delete_Group_layout);
            deleteBtn.setText(getString(R.string.topiclist_code_Delete));
            deleteBtn.setOnClickListener(new TopicDeleteClickListener(this, topic));
        }

        if (!isSettopic && !isTopicDelete && !isAddTopicToFolder) {
            show_View.setVisibility(View.GONE);
            return;
        }

        // The bits are 256 for pin, 1 for delete and 16 for move. (flag | 17) == 17 holds when
        // there is no pin item, so delete plus move (17) hides the move divider. flag == 1, delete
        // alone, also hides the delete divider.
        int flag = 0;
        if(isSettopic){
            flag |= 256;
        }
        if(isTopicDelete){
            flag |= 1;
        }
        if(isAddTopicToFolder){
            flag |= 16;
        }
        if(flag == 0){
            return;
        }

        if((flag | (16+1)) == 16+1 && move_Divider_View != null){
            move_Divider_View.setVisibility(View.GONE);
        }

        if((flag | (1)) == 1 && delete_Divider_View != null){
            delete_Divider_View.setVisibility(View.GONE);
        }

        PopupPositioner.position(popupWindow, anchorView, popupWindow.getContentView().findViewById(R.id.rlContent));

    }

    /**
     * An empty keyword is ignored; otherwise the type is kept for the page requests and the search
     * starts.
     */
    @Override
    public void showResult(String keyword, int type) {
        if (!TextUtils.isEmpty(keyword)) {
            currentPage = type;
            search(keyword);
        }
    }

    /**
     * Sends the highlight request on loader 9; AddHighlightCallback sets the flag on success.
     */
    public final void loadTopicInfo2(Topic topic) {
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.destroyLoader(LOADER_TOPIC_DETAIL);
        String url = ApiUrls.getTopicInfoUrl(topic.getUuid(), AccountManager.getInstance().getAccount().getPuid());
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_TOPIC_DETAIL, bundle, new AddHighlightCallback(topic));
    }

    /**
     * Reads the group chat id, name and logo urls from the response and publishes a chat card when
     * an id is present; failure toasts the message.
     */
    public final void handleChatInfoResult(Result result) {
        loadingView.setVisibility(View.GONE);
        if (result.getStatus() == 1) {
            String jsonStr = result.getRawData().toString();
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                JSONObject objdata = jsonObject.optJSONObject("data");
                if (objdata != null) {
                    String groupChatId = objdata.optString("groupChatId");
                    String groupName = objdata.optString("groupname");
                    JSONArray chatLogos = objdata.optJSONArray("chatLogo");
                    ArrayList<String> logoList = new ArrayList<>();
                    if (chatLogos != null) {
                        for (int i = 0; chatLogos.length() > i; i++) {
                            logoList.add(chatLogos.getString(i));
                        }
                    }

                    if (!StringUtils3.isEmpty(groupChatId)) {
                        shareGroupChat(groupChatId, groupName, logoList);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            CxToast.makeText(activity, result.getMessage()).show();
        }
    }

    /**
     * Sends 1 to praise or -1 to cancel, depending on the current flag; PraiseLoaderCallback flips
     * the flag and stores the server's count. Nothing is sent without group praise data.
     */
    public final synchronized void praiseGroup() {
        if (StringUtils3.isEmpty(group.getId())) {
            return;
        }
        if (groupPraise == null) {
            CxToast.makeText(activity, "接口中还没有加点赞的数据噢").show();
            return;
        }
        // The request runs on loader 65330. A second tap while it runs restarts nothing; initLoader
        // with an existing id reuses the running loader.
        loadingView.setVisibility(View.VISIBLE);
        int isPraise;
        if (groupPraise.getIsPraise() == 0) {
            isPraise = 1;
        } else {
            isPraise = -1;
        }
        String url = ApiUrls.addOrCancelCirclePraiseUrl(
                group.getId(), AccountManager.getInstance().getAccount().getUid(), isPraise, 0);
        GroupRefreshNotifier.getInstance().notifyPraising(true,NotifyFrom.TOPICLIST);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(65330, bundle, new PraiseLoaderCallback());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Collects live ids from each topic's attachments; LiveStatusManager2 then reports status
     * changes through AdapterRefreshListener.
     */
    public final void preloadAttachments(final List<Topic> topics) {
        if (topics == null) {
            return;
        }
        for (Topic topic : topics) {
            liveStatusManager.updateLiveIdsFromAttachments(topic.getAttachment());
        }
    }


    /**
     * Success replaces the group's intro image list and redraws the cover; a parse error leaves
     * the image as it was. Failure toasts the message or a default text.
     */
    public final void handleIntroduceImgResult(Result result) {
        loadingView.setVisibility(View.GONE);
        if (result.getStatus() == 1) {
            String strjson = result.getRawData();
            try {
                JSONObject jsonObject = new JSONObject(strjson);
                JSONObject objdata = jsonObject.optJSONObject("data");
                String images = objdata.optString("introduceImgList");
                List<String> list = new Gson().fromJson(images, new TypeToken<List<String>>() {
                }.getType());
                if (list != null) {
                    group.getIntroduceImgList().clear();
                    group.getIntroduceImgList().addAll(list);
                    refreshIntroImage();
                }
            } catch (Exception e) {
            }
        } else {
            String mgs = result.getMessage();
            if (StringUtils3.isBlank(mgs)) {
                mgs = "抱歉，小组封面修改失败~~(>_<)~~，请稍后再试";
            }
            CxToast.makeText(activity, mgs).show();
        }
    }

    /**
     * Picks the add or cancel url from the current flag. The local flag and count change only when
     * PraiseTopicCallback receives the response.
     */
    public final synchronized void praiseTopic(Topic topic) {
        GroupTrackEvents.trackOpenGroup(6);

        /* 判断是否已经在点赞列表中 */
        for (Topic topic1 : topicList) {
            if (topic.getId() == topic1.getId()) {
                return;
            }
        }
        topicList.add(topic);
        //判断是否点赞
        String url = null;
        if (topic.getIsPraise() == 0) {
            url = ApiUrls.getAddPraiseUrl(topic.getUuid(), AccountManager.getInstance().getAccount().getPuid());
        } else {
            url = ApiUrls.getCancelPraiseUrl(topic.getUuid(), AccountManager.getInstance().getAccount().getPuid());
        }
        // Destroying the topic praise loader first means a new request replaces any pending
        // praise request for another topic.
        loaderManager.destroyLoader(LOADER_PRAISE_TOPIC);
        GroupRefreshNotifier.getInstance().notifyPraising(true,NotifyFrom.TOPICLIST);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_PRAISE_TOPIC, bundle, new PraiseTopicCallback(topic));
    }

    /**
     * The creator id is passed as content for request 65446.
     */
    public final void openValidateFriend(String content, boolean isWebCall) {
        ValidateFriendActivity.startByUid(activity, 65446,content,isWebCall);
    }

    /**
     * @param isRootFolder  仅仅用来标示当前是根目录还是文件夹目录
     */
    public final void updateFolderTime(TopicFolder currentFolder, boolean isRootFolder) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        if (uid == null) {
            return;
        }
        if (currentFolder != null) {
            if (isRootFolder) {
                TopicManager.getInstance().cancelFolderUnreadRemind(activity, currentFolder.getId() + "", group.getId(), uid, currentFolder.getUpdateTime());
            } else {
                TopicManager.getInstance().cancelFolderUnreadRemind(activity, currentFolder.getId() + "", group.getId(), uid, System.currentTimeMillis());
            }
        }

    }

    /**
     * 保存本地搜索纪录
     */
    public final void recordVisit(final int type) {
        if (StringUtils3.isEmpty(keyword) || listType != 1) {
            return;
        }
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (getActivityOf(TopicSubListFragment.this) == null) {
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }
                SearchHistoryDao searchHistoryDao = SearchHistoryDao.getInstance(getActivityOf(TopicSubListFragment.this).getApplicationContext());
                SearchParams record = searchHistoryDao.findByKeyword(type,getKeywordOf(TopicSubListFragment.this));
                if (record != null) {
                    record.setCount(record.getCount() + 1);
                    record.setSearchTime(System.currentTimeMillis());
                    searchHistoryDao.updateRecord(record);
                } else {
                    record = new SearchParams();
                    record.setCount(1);
                    record.setSearchTime(System.currentTimeMillis());
                    record.setKeyword(getKeywordOf(TopicSubListFragment.this));
                    record.setType(type);
                    searchHistoryDao.insertRecord(record);
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    public final void checkPraiseState() {
        if (groupPraise == null) {
            return;
        }
        if (groupPraise.getIsPraise() == 0) {
        } else {
            int praiseCount = groupPraise.getIsPraise();
        }
    }

    /**
     * Sends the remove-highlight request on loader 10; RemoveHighlightCallback clears the flag on
     * success.
     */
    public final void removeHighlight(Topic topic) {
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.destroyLoader(10);
        String url = ApiUrls.getRemoveHighlightUrl(topic.getUuid(), AccountManager.getInstance().getAccount().getPuid());
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(10, bundle, new RemoveHighlightCallback(topic));
    }

    /**
     * False until a response has supplied operationAuth.
     */
    public final boolean canAddTopic() {
        boolean canAddTopic = operationAuth != null && operationAuth.getAdd() == 1;
        return canAddTopic;
    }

    public final void refreshTopicList() {
        loadTopics();
    }


    /**
     * A TreeSet ordered by the id as a string drops later entries with an id already seen and
     * sorts lexicographically: ids 12, 9 and 100 come out as 100, 12, 9.
     */
    public final List<Topic> removeRepeat(List<Topic> topics) {
        Set<Topic> set = new TreeSet<Topic>(new Comparator<Topic>() {
            @Override
            public int compare(Topic o1, Topic o2) {
                return String.valueOf(o1.getId()).compareTo(String.valueOf(o2.getId()));
            }
        });
        set.addAll(topics);
        return new ArrayList<Topic>(set);
    }

    /**
     * Applies a cached page json the same way handleTopicListResult applies a fresh one, without
     * caching again or advancing pageIndex. A null parse result does nothing.
     */
    public final void restoreCachedTopics(String strjson) {
        LogFacade.createWriter().config().d(TopicSubListFragment.class.getSimpleName(),"chcheTopicLIstInfo = " + strjson);
        cacheLoadingView.setVisibility(View.GONE);
        Result homeListResult = GsonHolder.gson().fromJson(strjson, new TypeToken<Result<TopicOffsetData2>>() {
        }.getType());
        if (homeListResult == null) {
            return;
        }
        TopicOffsetData2 toData = (TopicOffsetData2) homeListResult.getData();
        List<String> segWords = toData.getSegWords();
        this.segWords.clear();
        if (segWords != null) {
            this.segWords.addAll(segWords);
        }
        operationAuth = toData.getUserAuth().getOperationAuth();
        userAuth = toData.getUserAuth();
        List<Topic> tempTopics = toData.getList();
        int allCount = toData.getAllCount();
        group.setTopic_Count(allCount);
        int lastPage = toData.getLastPage();
        if (!isRefreshing && !StringUtils3.isEmpty(lastPageValue)) {
            if (tempTopics != null) {
                topics.addAll(tempTopics);
            }
        } else {
            if (topics != null && topics.size() > 0) {
                topics.clear();
            }
            if (tempTopics != null) {
                topics.addAll(tempTopics);
            }
        }
        lastPageValue = toData.getLastValue();
        List<TopicFolder> folder_list = toData.getFolder_list();
        if (listType == 1) {
            if (folderList != null && folderList.size() > 0) {
                folderList.clear();
            }
            if (folder_list != null) {
                folderList.addAll(folder_list);
            }
        } else {
            if (folders != null && folders.size() > 0) {
                folders.clear();
            }
            if (folder_list != null) {
                folders.addAll(folder_list);
            }
        }
        if(lastPage == 1){
            if(topics.isEmpty()){
                listFooter.setLoadEnable(false);
            } else {
                listFooter.setLoadEnable(true);
                listFooter.showEnd();
            }
        }else {
            if (tempTopics.isEmpty()) {
                listFooter.loadMore();
            } else {
                listFooter.setLoadEnable(true);
                listFooter.showNormal();
            }
        }
        adapter.notifyDataSetChanged();
        long updateTime = System.currentTimeMillis();
        emptyLayout.setVisibility(View.VISIBLE);
        if (currentFolder == null) {
            GroupManager.getInstance(activity).recordLastUpdateTime(activity, group.getId(), updateTime);
        } else {
            TopicManager.getInstance().cancelFolderUnreadRemind(activity, currentFolder.getId() + "", group.getId(), AccountManager.getInstance().getAccount().getUid(), updateTime);
        }
        GroupManager.getInstance(this.getActivity()).refresh(this.getActivity());
        preloadAttachments(tempTopics);
        initFlower();
        refreshEmptyState();
        refreshContent();
        if (toData.getUpdate_time() > 0 && listType != 1) {
            group.setLastUpdateTime(toData.getUpdate_time());
        }
    }

    public static final int LOADER_ID_DELETE_FOLDER = 65185;

    /**
     * One callback serving several loader ids; the constructor variants carry what a result needs,
     * such as the folder for a delete. Each result hides the loading view and destroys its loader,
     * so the next initLoader with that id sends a new request.
     */
    public final class GenericLoaderCallback implements LoaderManager.LoaderCallbacks<Result> {
        public TopicFolder folder;

        public HashMap<String, String> fields;
        public HashMap<String, File> files;

        public Resource resource;

        public GenericLoaderCallback() {
        }

        public GenericLoaderCallback(TopicFolder folderParam) {
            this.folder = folderParam;
        }

        public GenericLoaderCallback(HashMap<String, String> fieldsParam, HashMap<String, File> filesParam) {
            this.fields = fieldsParam;
            this.files = filesParam;
        }

        public GenericLoaderCallback(Resource resourceParam) {
            this.resource = resourceParam;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int loadId = loader.getId();
            loadingViewOf(TopicSubListFragment.this).setVisibility(View.GONE);
            getLoaderManager().destroyLoader(loadId);
            switch (loadId) {
                case 1:
                    TopicSubListFragment.this.handleTopicListResult(loader.getId(), result);
                    break;
                case 2:
                    TopicSubListFragment.this.handleGroupJoinResult(result);
                    break;
                case 3:
                    TopicSubListFragment.this.handleGroupResult(result);
                    break;
                case 6:

                    TopicSubListFragment.this.handleDeleteFolderResult(result, folder);
                    break;
                case 9:
                    TopicSubListFragment.this.markActiveTopicsRead(result);
                    break;
                case LOADER_ID_FOLDER_REQUEST:
                    TopicSubListFragment.this.handleResultStatus(result);
                    break;
                case 65313:
                    TopicSubListFragment.this.handleAnnouncementResult(result);
                    break;
                case 65314:
                    TopicSubListFragment.this.handleChatInfoResult(result);
                    break;
                case 65315:
                    TopicSubListFragment.this.handleAllCountResult(result);
                    break;

                default:
                    break;

            }

        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case 1:
                case 2:
                case 65313:
                case 3:
                case 6:

                case 65314:
                case 65315:
                case 9: {
                    DataLoader loader = new DataLoader(getActivity(), args);
                    loader.setOnCompleteListener(completeListenerOf(TopicSubListFragment.this));
                    return loader;
                }
                case LOADER_ID_FOLDER_REQUEST: {
                    // the upload loader reads its form fields and files from the bundle
                    args.putSerializable("fieldsMap", fields);
                    args.putSerializable("filesMap", files);
                    DataLoader loader = new DataLoader(getActivity(), args);
                    loader.setOnCompleteListener(completeListenerOf(TopicSubListFragment.this));
                    return loader;
                }
                default:
                    return null;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Replaces a listed topic with a copy reloaded from the server. A null payload or a failed
     * result changes nothing.
     */
    public final class DynamicTopicLoaderCallback implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {
        public String topicId;
        public Topic topic;

        public DynamicTopicLoaderCallback(Topic topicParam, String topicIdParam) {
            this.topicId = topicIdParam;
            topic = topicParam;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> result) {
            loaderManagerOf(TopicSubListFragment.this).destroyLoader(19);
            if (result.getResult() == 1) {
                DynamicDataInfo dynamicDataInfo = result.getMsg();
                if (dynamicDataInfo == null) {
                    return;
                }

                Topic tempTopic = dynamicDataInfo.getTopic();
                // keep the label of the local topic when the reloaded one has none
                if (null != tempTopic && (null == tempTopic.getLabel() || tempTopic.getLabel().isEmpty())) {
                    if (null != topic && null != topic.getLabel() && !topic.getLabel().isEmpty()) {
                        tempTopic.setLabel(topic.getLabel());
                    }
                }
                TopicSubListFragment.this.replaceTopic(tempTopic);
            }
        }

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case 19:
                    return new MsgLoader<DynamicDataInfo>(activityOf(TopicSubListFragment.this), args, DynamicDataInfo.class);
                default:
                    return null;
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {

        }
    }

    public class JoinGroupLoaderCallback implements LoaderManager.LoaderCallbacks<TData<ResponseResult>> {

        public JoinGroupLoaderCallback() {
        }

        @Override
        public void onLoadFinished(Loader<TData<ResponseResult>> loader, TData<ResponseResult> result) {
            // On success the group is marked joined with one more member, the header shown, the
            // group list refreshed and topics reloaded; failure toasts the error or a default
            // text.
            loaderManagerOf(TopicSubListFragment.this).destroyLoader(65452);
            if (result.getResult() == 1) {
                EventBus.getDefault().post(new OperationResult(groupIdOf(TopicSubListFragment.this) + "", 1));
                groupOf(TopicSubListFragment.this).setStatus_join(1);
                groupOf(TopicSubListFragment.this).setMem_count(groupOf(TopicSubListFragment.this).getMem_count() + 1);
                TopicSubListFragment.this.updateGroupHeader();
                CxToast.makeText(activityOf(TopicSubListFragment.this), "成功加入小组").show();
                GroupManager.getInstance(activityOf(TopicSubListFragment.this)).loadGroupsFromServer((FragmentActivity) (activityOf(TopicSubListFragment.this)), GroupManager.LoadMode.REFRESH);
                TopicSubListFragment.this.reloadTopics(false);
            } else {
                String message = result.getErrorMsg();
                if (StringUtils3.isEmpty(message)) {
                    message = "加载失败";
                }
                CxToast.makeText(activityOf(TopicSubListFragment.this),
                        message).show();
            }
        }

        @Override
        public Loader<TData<ResponseResult>> onCreateLoader(int arg0,
                Bundle arg1) {
            switch (arg0) {
                case 65452:
                    return new DepDataLoader(activityOf(TopicSubListFragment.this),
                            arg1, ResponseResult.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TData<ResponseResult>> arg0) {
        }

    }

    /**
     * Shows the header for members and for groups whose isCheck is not 1.
     */
    public final void updateGroupHeader() {
        if (group != null) {
            if (group.getStatus_join() == 1 || group.getIsCheck() != 1) {
                headerView.setGroupData(group);
                headerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Group praise result: success flips the praise flag and stores the server's count; both
     * outcomes toast the server message or a default text.
     */
    public class PraiseLoaderCallback implements
            LoaderManager.LoaderCallbacks<TData<GroupPraiseResult>> {

        public PraiseLoaderCallback() {
        }

        @Override
        public void onLoadFinished(Loader<TData<GroupPraiseResult>> loader,
                TData<GroupPraiseResult> result) {
            loaderManagerOf(TopicSubListFragment.this).destroyLoader(65330);
            loadingViewOf(TopicSubListFragment.this).setVisibility(View.GONE);
            if (result.getResult() == 1) {
                String message = result.getMsg();
                if (StringUtils3.isEmpty(message)) {
                    if (praiseOf(TopicSubListFragment.this).getIsPraise() == 0) {
                        message = "亲，点赞成功啦";
                    } else {
                        message = "亲，取消赞成功啦";
                    }
                }
                praiseOf(TopicSubListFragment.this).setIsPraise(praiseOf(TopicSubListFragment.this).getIsPraise() == 0 ? 1 : 0);
                praiseOf(TopicSubListFragment.this).setPraise_count(result.getData().getCount());
                CxToast.makeText(activityOf(TopicSubListFragment.this),
                        message).show();
            } else {
                String message = result.getErrorMsg();
                if (StringUtils3.isEmpty(message)) {
                    if (praiseOf(TopicSubListFragment.this).getIsPraise() == 0) {
                        message = "亲，点赞失败了";
                    } else {
                        message = "亲，取消赞失败了";
                    }
                }
                CxToast.makeText(activityOf(TopicSubListFragment.this),
                        message).show();
            }
        }

        @Override
        public Loader<TData<GroupPraiseResult>> onCreateLoader(int arg0,
                Bundle arg1) {
            switch (arg0) {
                case 65330:
                    return new DepDataLoader<GroupPraiseResult>(activityOf(TopicSubListFragment.this),
                            arg1, GroupPraiseResult.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(
                Loader<TData<GroupPraiseResult>> loader) {
        }

    }

    public class DeleteTopicLoaderCallback implements
            LoaderManager.LoaderCallbacks<TData<String>> {

        public Topic topic;

        public DeleteTopicLoaderCallback(Topic topicParam) {
            this.topic = topicParam;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader,
                TData<String> result) {
            // On success the topic manager and group cache are updated before the topic is removed
            // locally, so other screens see the change.
            loaderManagerOf(TopicSubListFragment.this).destroyLoader(5);
            loadingViewOf(TopicSubListFragment.this).setVisibility(View.GONE);
            if (result.getResult() == 1) {
                TopicManager.getInstance().handleTopicUpdate(topic);
                GroupCacheManager.getInstance().clearCache();
                CxToast.makeText(activityOf(TopicSubListFragment.this),
                        result.getMsg()).show();
                TopicSubListFragment.this.removeTopic(topic);
            } else {
                String message = result.getErrorMsg();
                if (StringUtils3.isEmpty(message)) {
                    message = "抱歉，话题删除失败~~(>_<)~~，请稍后再试";
                }
                CxToast.makeText(activityOf(TopicSubListFragment.this),
                        message).show();
            }
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int arg0, Bundle arg1) {
            switch (arg0) {
                case 5:
                    return new DepDataLoader<String>(activityOf(TopicSubListFragment.this),
                            arg1, String.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }

    }

    /**
     * Wires load-more and scrolling. Offline inside a folder, load-more replays a cached page
     * after 350 ms, or ends the footer when none is cached. Online, canLoadMore decides between
     * the next page and a full reload.
     */
    public final void initListeners() {
        this.listFooter
                .setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        if (!NetworkUtils.isNetworkAvailable(activityOf(TopicSubListFragment.this)) && groupOf(TopicSubListFragment.this) != null
                                && currentFolderOf(TopicSubListFragment.this) != null) {
                            final GroupInTopicCache cache = cacheDaoOf(TopicSubListFragment.this).getCacheByFolder(AccountManager.getInstance().getAccount().getPuid(),
                                    groupOf(TopicSubListFragment.this).getId(), listTypeOf(TopicSubListFragment.this) + "", currentFolderOf(TopicSubListFragment.this).getFolder_uuid());
                            // 断网.查询有没有改层话题缓存数据，如果有，取出，并且展示，如果没有，显示end.
                            if (cache != null) {
                                final String str_json = cache.getCacheContent();
                                if (!TextUtils.isEmpty(str_json)) {
                                    new Handler()
                                            .postDelayed(
                                                    new Runnable() {
                                                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                                        @Override
                                                        public void run() {
                                                            NBSRunnableInstrumentation.preRunMethod(this);
                                                            TopicSubListFragment.this.restoreCachedTopics(str_json);
                                                            NBSRunnableInstrumentation.sufRunMethod(this);
                                                        }
                                                    }, 350);
                                }
                            } else {
                                if (topicsOf(TopicSubListFragment.this).isEmpty()) {
                                    footerOf(TopicSubListFragment.this).setLoadEnable(false);
                                } else {
                                    footerOf(TopicSubListFragment.this).setLoadEnable(true);
                                    footerOf(TopicSubListFragment.this).showEnd();
                                }
                            }
                            return;
                        }
                        if (canLoadMore(TopicSubListFragment.this) && groupOf(TopicSubListFragment.this) != null) {
                            TopicSubListFragment.this.loadTopics2();
                        } else {
                            TopicSubListFragment.this.reloadTopics(false);
                        }
                    }
                });
        // Scrolling to another first row dismisses an open topic toolbar, since its anchor has
        // moved.
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public int previousFirstVisible = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                if (previousFirstVisible != firstVisibleItem) {
                    if (popupOf(TopicSubListFragment.this) != null) {
                        popupOf(TopicSubListFragment.this).dismiss();
                    }
                }
                previousFirstVisible = firstVisibleItem;
                // With the bottom row visible and footer status 2, the footer shows the end when
                // the list is longer than the screen and is disabled when everything fits.
                if (view.getLastVisiblePosition() == view.getCount() - 1
                        && footerOf(TopicSubListFragment.this).getStatus() == 2) {
                    if (totalItemCount > visibleItemCount) {
                        footerOf(TopicSubListFragment.this).setLoadEnable(true);
                        footerOf(TopicSubListFragment.this).showEnd();
                    } else {
                        footerOf(TopicSubListFragment.this).setLoadEnable(false);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the list comes to rest, the to-top button shows from row 50 on and, at the
                // bottom with footer status 0, the next page is requested. Other scroll states
                // hide the keyboard.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getFirstVisiblePosition() >= 50) {
                        TopicSubListFragment.this.imageView.setVisibility(View.VISIBLE);
                    } else {
                        TopicSubListFragment.this.imageView.setVisibility(View.GONE);
                    }
                    if (view.getLastVisiblePosition() == view.getCount() - 1
                            && footerOf(TopicSubListFragment.this).getStatus() == 0) {
                        footerOf(TopicSubListFragment.this).loadMore();
                    }
                } else {
                    KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }
            }
        });
    }

    /*
     * 按id字符串排序并去重
     */
    public final List<TopicFolder> sortFoldersById(List<TopicFolder> orderList) {
        // 创建集合
        Set<TopicFolder> treeSet = new TreeSet<TopicFolder>(new Comparator<TopicFolder>() {
            @Override
            public int compare(TopicFolder o1, TopicFolder o2) {
                return String.valueOf(o1.getId()).compareTo(String.valueOf(o2.getId()));
            }
        });
        // Same id-string ordering and deduplication as removeRepeat: folder ids 3, 21 and 3 give
        // 21, 3.
        treeSet.addAll(orderList);
        // 将排序好的集合加入新集合
        List<TopicFolder> newOrderList = new ArrayList<TopicFolder>(treeSet);
        return newOrderList;
    }

    /**
     * In search mode the empty layout depends only on topics. Otherwise it shows only when both
     * topics and folders are empty, after the hint is rebuilt for the user's rights.
     */
    public final void refreshEmptyState() {
        if (listType == 1) {
            if (topics.isEmpty()) {
                contentView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            if (topics.isEmpty()) {
                if (folders.isEmpty()) {
                    updateEmptyHint();
                    contentView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            } else {
                emptyLayout.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Replaces the static menu labels with resource strings; both forward labels take the same
     * string, so either matches forward in onMenuItemSelected.
     */
    public final void loadLabelStrings() {
        Resources resource = getActivity().getResources();
        groupChatLabel = resource
                .getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_groupchat);
        menuLabelNotice = resource
                .getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_sendNotice);
        groupSettingLabel = resource
                .getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_groupsetting);
        groupInfoLabel = resource
                .getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_groupinfo);
        groupManageLabel = resource
                .getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_setting);

        createFolderLabel = resource
                .getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_createFolder);
        forwardGroupLabel = resource
                .getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_forward);
        forwardLabel = resource
                .getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_forward);

        menuLabelTopicSort = resource
                .getString(com.elnoren.mobile.R.string.menu_group_topic_sort);
    }

    /*
     * 从内存清理删除的文件夹数据
     */
    public final void removeFolder(TopicFolder folderParam) {
        Iterator<TopicFolder> folderSet = folders.iterator();
        while (folderSet.hasNext()) {
            TopicFolder folder = folderSet.next();
            if (folder != null && folder.getId() == folderParam.getId()) {
                folderSet.remove();
                break;
            }
        }
    }

    /**
     * Removes every checked folder with this id, not only the first.
     */
    private void removeCheckedFolder(int folderId) {
        Iterator<TopicFolder> it = checkedFolders.iterator();
        while (it.hasNext()) {
            if (it.next().getId() == folderId) {
                it.remove();
            }
        }
    }

    /**
     * Groups with isCheck 1 get a confirmation before the share; others share at once.
     */
    public final void updateViewForGroup() {
        if (isGroupChecked(group)) {
            showShareWarningDialog();
        } else {
            forwardFolder();
        }
    }

    /**
     * Only inside a folder: a first-level folder stores now as the group's read time, a deeper one
     * clears the parent folder's unread reminder up to now.
     */
    public void recordTopicVisit() {
        if (currentFolder == null) {
            return;
        }
        long timeStamp = System.currentTimeMillis();
        if (parentFolder == null) {// 第一层页面
            GroupManager.getInstance(activity).recordLastUpdateTime(activity, group.getId(),
                    timeStamp);
        } else {
            TopicManager.getInstance().cancelFolderUnreadRemind(
                    activity,
                    parentFolder.getId() + "",
                    group.getId(),
                    AccountManager.getInstance().getAccount().getUid(),
                    timeStamp);
        }
    }
    public static final int REQUEST_CODE_TOPIC_DETAIL = 65316;

    public Button btnLeft;
    public Button btnRight;
    public ViewTopicListFooter viewFooter;
    public View viewEmpty;

    /**
     * Result of loadGroupDetail: success marks the group joined with one more member and opens the
     * topic editor for 65298; failure toasts the error.
     */
    public class JoinGroupCallback implements LoaderManager.LoaderCallbacks<TData<String>> {

        public JoinGroupCallback() {
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle bundle) {
            if (id == 4) {
                return new DepDataLoader<>(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), bundle, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> tData) {
            TopicSubListFragment.loaderManagerOf(TopicSubListFragment.this).destroyLoader(4);
            TopicSubListFragment.loadingViewOf(TopicSubListFragment.this).setVisibility(View.GONE);
            if (tData.getResult() == 1) {
                TopicSubListFragment.groupOf(TopicSubListFragment.this).setStatus_join(1);
                TopicSubListFragment.groupOf(TopicSubListFragment.this).setMem_count(TopicSubListFragment.groupOf(TopicSubListFragment.this).getMem_count() + 1);
                Intent intent = new Intent(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), CreateTopicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupInfo", TopicSubListFragment.groupOf(TopicSubListFragment.this));
                intent.putExtra("args", bundle);
                TopicSubListFragment.this.startActivityForResult(intent, 65298);
            } else {
                CxToast.make(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), tData.getErrorMsg()).show();
            }
            TopicSubListFragment.loadingViewOf(TopicSubListFragment.this).setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    /**
     * Shared click handler for the title bar, back, search, reload, to-top, create-topic, join and
     * right buttons, dispatched by view id.
     */
    @NBSInstrumented
    public final class ViewClickListener implements View.OnClickListener {
        public ViewClickListener() {
        }

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            LogFacade.getInstance().logger().i("TopicSubListFragment", "ClickListener onClic...");
            int id = view.getId();
            if (id == R.id.viewTitleBar) {
                TopicSubListFragment.this.scrollListToTop();
            } else if (id == R.id.btnLeft) {
                TopicSubListFragment.this.onBackPressed();
            } else if (id == R.id.searchBar) {
                TopicSubListFragment.this.openTopicSearch();
            } else if (id == R.id.viewReload) {
                TopicSubListFragment.getViewReload(TopicSubListFragment.this).setVisibility(View.GONE);
                TopicSubListFragment.getTopicListView(TopicSubListFragment.this).triggerRefresh();
            } else if (id == R.id.to_top) {
                TopicSubListFragment.this.scrollListToTop();
            } else if (id == R.id.tvCreate_bar) {
                if (TopicSubListFragment.groupOf(TopicSubListFragment.this).getStatus_join() == 1) {
                    if (!UserNameChecker.ensureUserName(TopicSubListFragment.this.getContext(), false)) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    Intent intent = new Intent(TopicSubListFragment.this.getActivity(), CreateTopicActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("groupInfo", TopicSubListFragment.groupOf(TopicSubListFragment.this));
                    bundle.putParcelable("courseGroupClassInfo", TopicSubListFragment.getCourseClassItem(TopicSubListFragment.this));
                    intent.putExtra("args", bundle);
                    TopicSubListFragment.this.startActivityForResult(intent, 65298);
                }
            } else if (id == R.id.tvAddGroup) {
                TopicSubListFragment.this.joinGroup(null);
            } else if (id == R.id.btnRight) {
                // In batch mode the right button is the done button: the fixed selections are
                // merged in and submitForwardResult returns everything.
                if (TopicSubListFragment.isEditMode(TopicSubListFragment.this)) {
                    if (TopicSubListFragment.this.selectedTopics != null && TopicSubListFragment.this.selectedTopics.size() > 0) {
                        TopicSubListFragment.this.addedTopics.addAll(TopicSubListFragment.this.selectedTopics);
                    }
                    if (TopicSubListFragment.this.selectedFolders != null && TopicSubListFragment.this.selectedFolders.size() > 0) {
                        TopicSubListFragment.this.addedFolders.addAll(TopicSubListFragment.this.selectedFolders);
                    }
                    TopicSubListFragment.this.submitForwardResult();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * On success clears the flag on the topic and its listed copies, notifies the topic manager
     * and toasts; failure toasts the error or a default text.
     */
    public class RemoveHighlightCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        public Topic topic;

        public RemoveHighlightCallback(Topic topic) {
            this.topic = topic;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle bundle) {
            if (id == 10) {
                return new DepDataLoader<>(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), bundle, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> tData) {
            TopicSubListFragment.loaderManagerOf(TopicSubListFragment.this).destroyLoader(10);
            TopicSubListFragment.loadingViewOf(TopicSubListFragment.this).setVisibility(View.GONE);
            if (tData.getResult() == 1) {
                this.topic.setChoice(0);
                TopicSubListFragment.this.setTopicChoice(0, this.topic.getId());
                TopicManager.getInstance().notifyChoiceChanged(this.topic);
                String msg = tData.getMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = TopicSubListFragment.this.getString(R.string.something_xuexitong_DimHighlightSuccessfully);
                }
                CxToast.make(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), msg).show();
                return;
            }
            String errorMsg = tData.getErrorMsg();
            if (StringUtils3.isEmpty(errorMsg)) {
                errorMsg = TopicSubListFragment.this.getString(R.string.something_xuexitong_DimHighlightField);
            }
            CxToast.make(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), errorMsg).show();
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    /**
     * On success sets the flag on the topic and its listed copies, notifies the topic manager and
     * toasts; failure toasts the error or a default text.
     */
    public class AddHighlightCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        public Topic topic;

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }

        public AddHighlightCallback(Topic topic) {
            this.topic = topic;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle bundle) {
            if (id == 9) {
                return new DepDataLoader<>(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), bundle, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> tData) {
            TopicSubListFragment.loaderManagerOf(TopicSubListFragment.this).destroyLoader(9);
            TopicSubListFragment.loadingViewOf(TopicSubListFragment.this).setVisibility(View.GONE);
            if (tData.getResult() == 1) {
                this.topic.setChoice(1);
                TopicManager.getInstance().notifyChoiceChanged(this.topic);
                TopicSubListFragment.this.setTopicChoice(1, this.topic.getId());
                String msg = tData.getMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = TopicSubListFragment.this.getString(R.string.something_xuexitong_AddHighlightSuccessfully);
                }
                CxToast.make(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), msg).show();
                return;
            }
            String errorMsg = tData.getErrorMsg();
            if (StringUtils3.isEmpty(errorMsg)) {
                errorMsg = TopicSubListFragment.this.getString(R.string.something_xuexitong_AddHighlightFiled);
            }
            CxToast.make(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), errorMsg).show();
        }
    }

    /**
     * Handles a praise or unpraise request on the topic praise loader id, so only one topic praise
     * loader can be active at a time.
     */
    public class PraiseTopicCallback implements LoaderManager.LoaderCallbacks<TData<PraiseResult>> {
        public Topic topic;

        @Override
        public void onLoaderReset(Loader<TData<PraiseResult>> loader) {
        }

        public PraiseTopicCallback(Topic topic2) {
            this.topic = topic2;
        }

        @Override
        public Loader<TData<PraiseResult>> onCreateLoader(int id, Bundle bundle) {
            if (id == LOADER_PRAISE_TOPIC) {
                return new DepDataLoader<>(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), bundle, PraiseResult.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<PraiseResult>> loader, TData<PraiseResult> tData) {
            // Destroying the praise loader first lets the next praise request on this fragment
            // create a fresh loader with new arguments instead of reusing this finished one.
            TopicSubListFragment.loaderManagerOf(TopicSubListFragment.this).destroyLoader(LOADER_PRAISE_TOPIC);
            // The request is finished, so the topic no longer counts as waiting for a praise result
            for (int i = 0; i < TopicSubListFragment.this.topicList.size(); i++) {
                if (this.topic.getId() == TopicSubListFragment.this.topicList.get(i).getId()) {
                    TopicSubListFragment.this.topicList.remove(i);
                    break;
                }
            }
            // Success flips the flag and moves the count by one: flag 0 and count 4 become flag 1
            // and count 5. The copy is recorded in allTopics and other screens are notified; the
            // praising notice is cleared in both outcomes.
            if (tData.getResult() == 1) {
                if (this.topic.getIsPraise() == 0) {
                    this.topic.setIsPraise(1);
                    this.topic.setPraise_count(this.topic.getPraise_count() + 1);
                    GroupManager.getInstance(TopicSubListFragment.getHostActivity(TopicSubListFragment.this)).notifyTopicUpdated(this.topic.getId());
                } else {
                    this.topic.setIsPraise(0);
                    this.topic.setPraise_count(this.topic.getPraise_count() - 1);
                    GroupManager.getInstance(TopicSubListFragment.getHostActivity(TopicSubListFragment.this)).notifyTopicUpdated(this.topic.getId());
                }
                TopicSubListFragment.getTopicListAdapter(TopicSubListFragment.this).notifyDataSetChanged();
                TopicSubListFragment.this.updateTopicInList(this.topic);
                GroupRefreshNotifier.getInstance().notifyTopicChanged(this.topic, NotifyFrom.TOPICLIST);
                TopicManager.getInstance().notifyPraiseResult(this.topic.getUuid(), this.topic.getIsPraise(), "");
            } else {
                String errorMsg = tData.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "点赞失败";
                }
                CxToast.make(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), errorMsg).show();
            }
            GroupRefreshNotifier.getInstance().notifyPraising(false, NotifyFrom.TOPICLIST);
        }
    }

    public class UnpinTopicCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        public Topic topic;

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }

        public UnpinTopicCallback(Topic topic2) {
            this.topic = topic2;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle bundle) {
            if (id == 8) {
                return new DepDataLoader<>(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), bundle, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> tData) {
            TopicSubListFragment.loaderManagerOf(TopicSubListFragment.this).destroyLoader(8);
            TopicSubListFragment.loadingViewOf(TopicSubListFragment.this).setVisibility(View.GONE);
            if (tData.getResult() == 1) {
                this.topic.setTop(0);
                String msg = tData.getMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "取消置顶成功";
                }
                CxToast.make(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), msg).show();
                // Outside search the topic leaves the top list; the page copy and its allTopics
                // copy get top 0, and in search mode other screens are notified.
                if (TopicSubListFragment.listTypeOf(TopicSubListFragment.this) != 1) {
                    int i = 0;
                    while (i < TopicSubListFragment.this.topicList2.size()) {
                        if (TopicSubListFragment.this.topicList2.get(i).getId() == this.topic.getId()) {
                            TopicSubListFragment.this.topicList2.remove(i);
                        }
                        i++;
                    }
                }
                int i = 0;
                while (true) {
                    if (i < TopicSubListFragment.this.getTopics().size()) {
                        Topic topic = TopicSubListFragment.this.getTopics().get(i);
                        if (topic.getId() == this.topic.getId()) {
                            topic.setTop(0);
                            Topic newUUIDTopic = TopicSubListFragment.this.findTopicById(topic);
                            if (newUUIDTopic != null) {
                                newUUIDTopic.setTop(0);
                            }
                            TopicSubListFragment.this.updateTopicInList(topic);
                            if (TopicSubListFragment.listTypeOf(TopicSubListFragment.this) == 1) {
                                TopicManager.getInstance().notifyTopicDeleted(topic);
                            }
                            break;
                        } else {
                            i++;
                        }
                    } else {
                        break;
                    }
                }
                TopicSubListFragment.getTopicListAdapter(TopicSubListFragment.this).notifyDataSetChanged();
            } else {
                String errorMsg = tData.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "取消置顶失败";
                }
                CxToast.make(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), errorMsg).show();
            }
        }
    }

    public class PinTopicCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        public Topic topic;

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }

        public PinTopicCallback(Topic topic2) {
            this.topic = topic2;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle bundle) {
            if (id == 7) {
                return new DepDataLoader<>(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), bundle, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> tData) {
            TopicSubListFragment.loaderManagerOf(TopicSubListFragment.this).destroyLoader(7);
            TopicSubListFragment.loadingViewOf(TopicSubListFragment.this).setVisibility(View.GONE);
            if (tData.getResult() == 1) {
                this.topic.setTop(1);
                String msg = tData.getMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "置顶成功";
                }
                CxToast.make(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), msg).show();
                // Outside search the topic is put at the head of the top list unless a copy with
                // its id is already there; the page copy and its allTopics copy get top 1.
                if (TopicSubListFragment.listTypeOf(TopicSubListFragment.this) != 1) {
                    Iterator it = TopicSubListFragment.this.topicList2.iterator();
                    boolean alreadyListed = false;
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        } else if (((Topic) it.next()).getId() == this.topic.getId()) {
                            alreadyListed = true;
                            break;
                        }
                    }
                    if (!alreadyListed) {
                        TopicSubListFragment.this.topicList2.add(0, this.topic);
                    }
                }
                int i = 0;
                while (true) {
                    if (i < TopicSubListFragment.this.getTopics().size()) {
                        Topic topic = TopicSubListFragment.this.getTopics().get(i);
                        if (topic.getId() == this.topic.getId()) {
                            topic.setTop(1);
                            Topic newUUIDTopic = TopicSubListFragment.this.findTopicById(topic);
                            if (newUUIDTopic != null) {
                                newUUIDTopic.setTop(1);
                            }
                            TopicSubListFragment.this.updateTopicInList(topic);
                            if (TopicSubListFragment.listTypeOf(TopicSubListFragment.this) == 1) {
                                TopicManager.getInstance().notifyTopChanged(topic);
                            }
                            break;
                        } else {
                            i++;
                        }
                    } else {
                        break;
                    }
                }
                TopicSubListFragment.getTopicListAdapter(TopicSubListFragment.this).notifyDataSetChanged();
            } else {
                String errorMsg = tData.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "置顶失败";
                }
                CxToast.make(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), errorMsg).show();
            }
        }
    }

    /**
     * Pull-to-refresh. Inside a folder it reloads top topics and then the page; at the root
     * reloadTopics does the same after its group-id check.
     */
    public final class RefreshListener implements PullToRefreshListView.RefreshListener {
        public RefreshListener() {
        }

        @Override
        public void onRefresh() {
            // Work out the time from which the topic list is refreshed
            if (TopicSubListFragment.getFolder(TopicSubListFragment.this) == null) {
                TopicSubListFragment fragment = TopicSubListFragment.this;
                TopicSubListFragment.setGroupUpdateTime(fragment,
                        GroupManager.getInstance(TopicSubListFragment.getHostActivity(fragment))
                                .getLastUpdateTime(TopicSubListFragment.getHostActivity(TopicSubListFragment.this),
                                        AccountManager.getInstance().getAccount().getUid(),
                                        TopicSubListFragment.groupOf(TopicSubListFragment.this).getId()));
            } else if (TopicSubListFragment.getArgs(TopicSubListFragment.this) != null) {
                TopicSubListFragment fragment = TopicSubListFragment.this;
                TopicSubListFragment.setGroupUpdateTime(fragment, TopicSubListFragment.getArgs(fragment).getLong("groupUndateTime"));
                long folderUpdateTime = TopicManager.getInstance()
                        .getFolderLastUpdateTime(TopicSubListFragment.getHostActivity(TopicSubListFragment.this),
                                "" + TopicSubListFragment.getFolder(TopicSubListFragment.this).getId(),
                                AccountManager.getInstance().getAccount().getUid());
                if (folderUpdateTime > TopicSubListFragment.getGroupUpdateTime(TopicSubListFragment.this)) {
                    TopicSubListFragment.setGroupUpdateTime(TopicSubListFragment.this, folderUpdateTime);
                }
            }
            if (TopicSubListFragment.getGroupUpdateTime(TopicSubListFragment.this) == 0L) {
                TopicSubListFragment.setGroupUpdateTime(TopicSubListFragment.this, System.currentTimeMillis());
            }
            TopicSubListFragment.setRefreshing(TopicSubListFragment.this, true);
            if (TopicSubListFragment.getFolder(TopicSubListFragment.this) != null
                    && TopicSubListFragment.groupOf(TopicSubListFragment.this) != null) {
                TopicSubListFragment.this.loadTopicList();
            } else {
                TopicSubListFragment.this.reloadTopics(false);
            }
        }
    }

    // accessors the inner classes of the pieces call the fragment's state by
    public static Activity activityOf(TopicSubListFragment fragment) {
        return fragment.activity;
    }

    public static Activity getActivityOf(TopicSubListFragment fragment) {
        return fragment.activity;
    }

    public static Activity getHostActivity(TopicSubListFragment fragment) {
        return fragment.activity;
    }

    public static TopicSubListAdapter adapterOf(TopicSubListFragment fragment) {
        return fragment.adapter;
    }

    public static TopicSubListAdapter getAdapter(TopicSubListFragment fragment) {
        return fragment.adapter;
    }

    public static TopicSubListAdapter getTopicListAdapter(TopicSubListFragment fragment) {
        return fragment.adapter;
    }

    public static TopicListInfoCacheDao cacheDaoOf(TopicSubListFragment fragment) {
        return fragment.cacheDao;
    }

    public static DataLoader.OnCompleteListener completeListenerOf(TopicSubListFragment fragment) {
        return fragment.loadCompleteListener;
    }

    public static TopicFolder currentFolderOf(TopicSubListFragment fragment) {
        return fragment.currentFolder;
    }

    public static TopicFolder getCurrentFolder(TopicSubListFragment fragment) {
        return fragment.currentFolder;
    }

    public static CourseGroupClassItem getCourseClassItem(TopicSubListFragment fragment) {
        return fragment.courseClassItem;
    }

    /**
     * Returns currentGroup, a different field from group, which groupOf and getGroupOf return.
     */
    public static Group getCurrentGroup(TopicSubListFragment fragment) {
        return fragment.currentGroup;
    }

    public static Group getGroupOf(TopicSubListFragment fragment) {
        return fragment.group;
    }

    public static Group groupOf(TopicSubListFragment fragment) {
        return fragment.group;
    }

    public static String getKeywordOf(TopicSubListFragment fragment) {
        return fragment.keyword;
    }

    public static PullToRefreshListView getListView(TopicSubListFragment fragment) {
        return fragment.listView;
    }

    public static PullToRefreshListView listViewOf(TopicSubListFragment fragment) {
        return fragment.listView;
    }

    public static PopupWindow getPopupOf(TopicSubListFragment fragment) {
        return fragment.popupWindow;
    }

    public static PopupWindow popupOf(TopicSubListFragment fragment) {
        return fragment.popupWindow;
    }

    public static TopicReplyOrder getReplyOrder(TopicSubListFragment fragment) {
        return fragment.replyOrder;
    }

    public static TopicListFooter footerOf(TopicSubListFragment fragment) {
        return fragment.listFooter;
    }

    public static Bundle getArgs(TopicSubListFragment fragment) {
        return fragment.arguments;
    }

    public static TopicFolder getFolder(TopicSubListFragment fragment) {
        return fragment.currentFolder;
    }

    public static long getGroupUpdateTime(TopicSubListFragment fragment) {
        return fragment.lastUpdateTime;
    }

    /**
     * Returns the value it stores so callers can chain it.
     */
    public static long setGroupUpdateTime(TopicSubListFragment fragment, long time) {
        fragment.lastUpdateTime = time;
        return time;
    }

    public static View getViewReload(TopicSubListFragment fragment) {
        return fragment.emptyView2;
    }

    public static PullToRefreshListView getTopicListView(TopicSubListFragment fragment) {
        return fragment.listView;
    }

    public static TopicListViewModel getTopicListViewModel(TopicSubListFragment fragment) {
        return fragment.topicViewModel;
    }

    public static boolean isEditMode(TopicSubListFragment fragment) {
        return fragment.batchEditing;
    }

    /**
     * Changes listType, which switches the later loads and results into search-result handling
     * when set to 1.
     */
    public static int setListMode(TopicSubListFragment fragment, int mode) {
        fragment.listType = mode;
        return mode;
    }

    /**
     * Returns hasMore, which decides whether load-more asks for the next page or reloads from the
     * start.
     */
    public static boolean canLoadMore(TopicSubListFragment fragment) {
        return fragment.hasMore;
    }

    public static String groupIdOf(TopicSubListFragment fragment) {
        return fragment.group.getId();
    }

    public static List<TopicFolder> getSelectedFolders(TopicSubListFragment fragment) {
        return fragment.selectedFolders;
    }

    public static UserAuth getUserAuth(TopicSubListFragment fragment) {
        return fragment.userAuth;
    }

    public static boolean isBatchEditing(TopicSubListFragment fragment) {
        return fragment.batchEditing;
    }

    public static int listTypeOf(TopicSubListFragment fragment) {
        return fragment.listType;
    }

    public static LoaderManager loaderManagerOf(TopicSubListFragment fragment) {
        return fragment.loaderManager;
    }

    public static View loadingViewOf(TopicSubListFragment fragment) {
        return fragment.loadingView;
    }

    public static int msgIdOf(TopicSubListFragment fragment) {
        return fragment.msgId;
    }

    public static GroupPraise praiseOf(TopicSubListFragment fragment) {
        return fragment.groupPraise;
    }

    public static ArrayList<Topic> topicsOf(TopicSubListFragment fragment) {
        return fragment.topics;
    }

    public static void setCurrentGroup(TopicSubListFragment fragment, Group value) {
        fragment.currentGroup = value;
    }

    public static void setRefreshing(TopicSubListFragment fragment, boolean value) {
        fragment.isRefreshing = value;
    }

    public static void updateNewTopicButtonOf(TopicSubListFragment fragment) {
        fragment.updateNewTopicButton();
    }

    public static void updateRightButtonOf(TopicSubListFragment fragment) {
        fragment.updateRightButton();
    }
}
