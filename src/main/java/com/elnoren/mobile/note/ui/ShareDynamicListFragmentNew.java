/*
 * Shows a feed of shared notes, group topics, notebooks and recommendation rows, with actions to
 * open, praise, forward, move, delete or hide them. It runs as the main feed when presenter is
 * null, as a search page when setListener2 sets presenter, or inside batch edit when the
 * isBatchEdit argument is true. loadPageData starts each load with a fresh request tag, then reads
 * the local page cache (answered in cacheObserver) or calls loadData, whose server answer reaches
 * handleListResult. dataList backs the adapter and, with pageIndex, indexUpdateTime and indexId,
 * is reset together by each refresh path. EventBus subscribers patch dataList in place.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.group.TDynamicRecommendList;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.NoteFinishListener;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.viewmodel.DynamicNoteViewModel;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.office.widget.OffsetLinearLayoutManager;
import com.elnoren.mobile.study.home.mainpage2.widget.ShareNotePageIndicator;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.DynamicSwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.libhtmleditor.manager.NoteFloatManager;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.DynamicPersonInfo;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.util.NoteSyncHelper;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.study.home.mainpage2.widget.NestedScrollLayout;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.widget.CircleImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import app.cloudlog.NotePageLogger;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.elnoren.camera.JCameraView;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ui.VoiceInput4LessonCourseActivity;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.manager.CaogaoMigrator;
import com.elnoren.mobile.util.ObjectSerializer;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import app.callback2.CallBackHub;
import app.util4.CommonUtils2;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import java.util.UUID;
import java.util.concurrent.Executor;
import android.text.TextUtils;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.TimeLogger;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.DynamicNote;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.DynamicTopic;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.NoteBookInfo;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.ui.AllContactNewFragment2;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import selection.ContactSelectionCache;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.GroupRefreshNotifier;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.TopicPraiseLoader;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.GroupJoinHelper;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.NoteStateNotifier;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.to.TData;
import app.net2.Resource2;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.login.UserNameChecker;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.manager.DynamicListManager;
import com.elnoren.mobile.note.util.NoteConfigUtil;
import com.elnoren.mobile.note.util.NoteRecordHelper;
import com.elnoren.mobile.resource.ui.CreateSubjectLauncher;
import app.database.NoteImageDao;
import app.event2.UserPair;
import app.json.JsonUtils;
import org.greenrobot.eventbus.Subscribe;
import android.net.Uri;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.mobile.util.VideoAttachmentHelper;
import com.elnoren.study.contacts.ui.PersonGroupFragment;
import com.elnoren.mobile.chat.util.LogcatUploader;
import app.event2.NoteHolder;
import app.note.repository.NoteShareRepository;
import java.io.File;
import org.greenrobot.eventbus.EventBus;
import com.android.common.utils.CommonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.group.ui.ShareTopicOpenEvent;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import app.placeholder.GoToTopEvent;
import app.event2.NewNoteInfo;
import app.event2.NoteBookHolder;
import app.event2.NoteFetchResult;
import app.event2.NotesAndBooks;
import app.event2.TopicHolder;
import app.event2.YearHolder;
import app.event4.ContextHolder;
import org.greenrobot.eventbus.ThreadMode;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import androidx.lifecycle.LiveData;
import app.event2.CidHolder;
import app.event2.CidStatus;
import app.event2.CountIdType;
import app.event2.Placeholder;
import app.social.bean.GroupsChangedEvent;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.gartetor.to.TMsg;
import androidx.loader.content.Loader;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.MsgLoader;

/**
 * One instance answers the title bar, the page indicator, the recommendation rows, the night mode
 * helper, the search host and the adapter's join callbacks, so a change to any listener method
 * here affects whichever of those widgets calls it.
 */
@NBSInstrumented
public class ShareDynamicListFragmentNew extends BaseFragment implements View.OnClickListener, NoteListTitleBar.NoteGroupListener, NightModeHelper.NightModeListener, SearchPresenter, ShareDynamicRecommendItemView.OnRecommendItemClickListener, ShareDynamicRecommendItemProvider.OnLoadMoreListener, NoteFinishListener, DynamicListTitleBar.NoteTypeListener, ShareNotePageIndicator.OnIndicatorCallback {
    /**
     * Holds the word segmentation list from the latest successful page; handleListResult and
     * dealData (through setSelectedUids) replace it, and getSelectedFriendIds hands it out
     * unchanged.
     */
    public List<String> selectedFriendIds;
    /**
     * The text view inside headerView; handleListResult, cacheObserver and dealData put the
     * server's page-one message here when they decide to show the header.
     */
    public TextView emptyTipText;
    public Button retryButton;
    /**
     * headerView is inflated from header_textview in onCreateView and is added as an adapter
     * header only on the main feed; it stays hidden until a page-one response for list type 1
     * carries judgeAttention 1 and a message.
     */
    public TextView emptyTextView;public View headerView;
    public View tipView;
    public View loadingView;
    public View emptyView;
    /**
     * Mixed list backing the adapter: DynamicDataInfo items plus DynamicRecommendList rows.
     * Several paths replace it with a new ArrayList; each of them also hands the new list to
     * adapter.setNewData, and any new code that reassigns it must do the same or the adapter keeps
     * drawing the old list.
     */
    public List<Parcelable> dataList;
    /**
     * Reused as the tag of the latest recommendation request: loadRecommendList stores a fresh
     * UUID here and its callbacks compare the returned tag against it.
     */
    public String friendGroupName;
    /**
     * Tag of the latest list load, a UUID set by loadPageData; cacheObserver drops any non-null
     * cached page whose tag differs, so a slow answer to an earlier load cannot overwrite a newer
     * one.
     */
    public String requestTag;

    /**
     * Footer that doubles as the load-more view; initLoadMore creates it and wires its listener to
     * b().
     */
    public LoadMoreFooter loadMoreFooter;
    public DynamicSwipeRecyclerView recyclerView;
    /**
     * True when the isBatchEdit argument is set; in that mode group selection is skipped and the
     * list, cursor and scroll position come from arguments and the view model's static cache.
     */
    public boolean batchEditArg;
    public ShareDynamicListAdapterNew adapter;

    /**
     * Receives the display height in pixels in onActivityCreated.
     */
    public int loadState;
    public LoaderManager loaderManager;
    /**
     * Null on the main feed, set on a search page. Many branches test it directly or through
     * getLocalCacheTask and getPresenter, which both return this field.
     */
    public SearchResultListener presenter;
    public CustomerDialog loadingDialog;
    /**
     * Pixel offset of the first visible row, restored from the batch edit arguments and passed to
     * scrollToPositionWithOffset through getSortType.
     */
    public int offsetY;
    /**
     * Vertical layout manager built in initView; openBatchEdit and saveListState read the first
     * visible position and its top from it.
     */
    public OffsetLinearLayoutManager layoutManager;

    public DynamicListTitleBar titleBar;
    public ImageView coverImage;
    /**
     * Search host listener set by setSearchDataListener; it hears batch edit requests from
     * openBatchEdit and, after each page, whether dataList holds any items.
     */
    public OnSearchDataListener callback;

    /**
     * Declares the same two callbacks as OnSearchDataListener; the callback field is typed by
     * OnSearchDataListener.
     */
    public interface DynamicListCallback {
        void onBatchEditRequested();
        void onLoadingChanged(boolean isLoading);
    }

    public SmartRefreshLayout refreshLayout;
    public NoteBookDao noteDao;
    /**
     * loadData resets this to false at the start of each request and the notebook unpraise
     * observer clears it through setIsLoading.
     */
    public Boolean isLoading = false;
    /**
     * Page number of the next request, starting at 1. Each successful page sets it to the returned
     * page plus one, and every refresh path puts it back to 1.
     */
    public int pageIndex = 1;
    /**
     * Set to dataList.size() when page 3 arrives, either directly or through setTotalCount;
     * refresh paths reset it to 0.
     */
    public int pageOffset = 0;
    public Activity activity;
    /**
     * Created during construction and used to run delayed scroll restores and to bring the video
     * attachment built on the background pool back to the main thread.
     */
    public Handler mainHandler = new Handler();
    /**
     * Receives pages read from the local cache via viewModel.getDynamicListLiveData;
     * onActivityCreated attaches it only on the main feed.
     */
    public Observer<TDataDynamicList<DynamicDataInfo>> cacheObserver =
            new Observer<TDataDynamicList<DynamicDataInfo>>() {
                @Override
                public void onChanged(@Nullable TDataDynamicList<DynamicDataInfo> dataDynamicList) {
                    // The observer can fire after the host closed; every view touched below
                    // belongs to that activity.
                    if (ImageLoader2.isActivityDestroyed(activity)) {
                        return;
                    }
                    // A null value skips the tag check, reaches finishRefresh and then does
                    // nothing else, because the later block requires a non-null value with result
                    // 1.
                    if (dataDynamicList != null) {
                        // Example: loadPageData runs twice, tag A then tag B; a cached page tagged
                        // A that arrives after B was set is returned from here unused.
                        if (!StringUtils3.isEqual(requestTag, dataDynamicList.getRequest_tag())) {
                            return;
                        }
                    }
                    LogFacade.createWriter().i("DynamicNote", "--------loadLocalCache-----cacheObserver---------");
                    // Runs before the result check, so the pull-to-refresh spinner stops even when
                    // the cached value is null or its result is not 1.
                    refreshLayout.finishRefresh();
                    if (dataDynamicList != null && dataDynamicList.getResult() == 1) {
                        LogFacade.createWriter().i("DynamicNote", "--------loadLocalCache-----11111111---------");
                        int currentPage = dataDynamicList.getPage();
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        // Page one replaces the list instead of extending it; later pages append
                        // below what is already shown.
                        if (currentPage == 1) {
                            dataList.clear();
                            // The attention header appears only on list type 1, when the server
                            // flags judgeAttention 1 with a non-empty message, and only on the
                            // main feed.
                            if (listType == 1 && dataDynamicList.getData().getJudgeAttention() == 1
                                    && !StringUtils3.isEmpty(dataDynamicList.getData().getMsg())
                                    && presenter == null) {
                                emptyTipText.setText(dataDynamicList.getData().getMsg());
                                headerView.setVisibility(View.VISIBLE);
                                adapter.setShowAddFocus(true);
                            } else {
                                headerView.setVisibility(View.GONE);
                                adapter.setShowAddFocus(false);
                            }
                        }
                        List<DynamicDataInfo> tempArray = dataDynamicList.getData().getList();
                        // The order matters: locally created notes are put at the top first, then
                        // addNewItemsOnly appends the cached items while dropping any already
                        // present, including those local notes.
                        loadLocalInsertedNotes(currentPage);
                        addNewItemsOnly(tempArray);

                        logDebug("-----loadLocalCache---------tempList=="
                                + (tempArray == null ? 0 : tempArray.size()));
                        // pageOffset records the list size once the third page has been merged.
                        if (currentPage == 3) {
                            pageOffset = dataList.size();
                        }
                        TDynamicRecommendData<DynamicRecommend> tDynamicRecommendData
                                = dataDynamicList.gettDynamicRecommendData();
                        // Recommendation rows are merged only into page one of list type 1.
                        if (tDynamicRecommendData != null && listType == 1 && currentPage == 1) {
                            if (tDynamicRecommendData.getData() != null) {
                                addRecommendResult(tDynamicRecommendData.getData());
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The cursor for the next request is taken from this page as strings; a
                        // number of -1 becomes "-1", which the end test below treats as no more
                        // pages.
                        indexUpdateTime = dataDynamicList.getData().getIndex_updateTime() + "";
                        indexId = dataDynamicList.getData().getIndex_Id() + "";
                        logDebug("-----loadLocalCache---------loadType=="
                                + listType
                                + "----index_updateTime---" + indexUpdateTime + "-------index_Id----" + indexId);
                        // List type 12 decides the end differently: the main feed compares the
                        // item count with allCount (for example 40 items against allCount 40 ends
                        // paging), while search compares page with pageCount.
                        if (listType == 12)  {
                            if (presenter == null) {
                                int allCount = dataDynamicList.getData().getAllCount();
                                if (dataList.size() >= allCount) {
                                    recyclerView.loadMoreFinish(false, false);
                                    loadMoreFooter.onLoadFinish(false, false);
                                } else {
                                    recyclerView.loadMoreFinish(false, true);
                                    loadMoreFooter.onLoadFinish(false, true);
                                }
                            } else {
                                if (dataDynamicList.getData().getPage() >= dataDynamicList.getData().getPageCount()) {
                                    recyclerView.loadMoreFinish(false, false);
                                    loadMoreFooter.onLoadFinish(false, false);
                                } else {
                                    recyclerView.loadMoreFinish(false, true);
                                    loadMoreFooter.onLoadFinish(false, true);
                                }
                            }
                        } else {
                            // Other list types stop paging when the server returned an update time
                            // of -1, and keep the load-more view active otherwise.
                            if (indexUpdateTime.equals("-1")) {
                                recyclerView.loadMoreFinish(false, false);
                                loadMoreFooter.onLoadFinish(false, false);
                            } else {
                                recyclerView.loadMoreFinish(false, true);
                                loadMoreFooter.onLoadFinish(false, true);
                            }
                        }
                        updateLoadMoreFooter();
                        // The next load-more request asks for the page after the one just shown.
                        pageIndex = currentPage + 1;
                    }
                }
            };

    /**
     * Time of the last local deletion; refreshNoteList ignores refresh events arriving within 7000
     * ms of it. Starts at 0, so the first event is never ignored.
     */
    public long lastUpdateTime = 0L;
    {
        // Instance initializer; Java runs it in textual order, between the initializer of
        // lastUpdateTime and those of indexId and indexUpdateTime, which then set both strings to
        // "" again.
        indexUpdateTime = "";
        indexId = "";
        lastUpdateTime = 0;
    }
    /**
     * Server cursor id for the next page, sent by loadData alongside indexUpdateTime; empty on a
     * fresh load.
     */
    public String indexId = "";
    /**
     * Server cursor time for the next page; "-1" after a response marks the end for list types
     * other than 12.
     */
    public String indexUpdateTime = "";
    /**
     * Set true once a server page has been handled and false on a group change; loadLocalCache
     * skips the cache when this is true and the network is available.
     */
    public boolean isRefreshing = false;
    /**
     * Acts as a one-shot flag for onNoteGroupSelected, which returns early and clears it while it
     * is true; the loadNoteGroup callback in onActivityCreated also clears it.
     */
    public boolean hasMore = true;
    /**
     * Recommendation data held until refreshPendingRecommend merges it; refresh paths set it back
     * to null.
     */
    public TDynamicRecommendList<DynamicRecommend> recommendList = null;
    /**
     * Set true when a recommendation request succeeds and false when it returns empty;
     * refreshPendingRecommend merges pending data only while it is true.
     */
    public boolean isFirstLoad = false;
    public boolean isLoadingMore = false;
    public int currentRecommendPage = 1;
    public int totalRecommendPage = 1;
    /**
     * Activity-scoped view model obtained in onActivityCreated; nothing that touches it may run
     * before that call.
     */
    public DynamicNoteViewModel viewModel;
    /**
     * Selects the feed. loadData maps 21, 22, 10, 1, 13 and 12 to their own URL builders and sends
     * every other value to the friends-group URL with groupId; values 3, 6, 7 and 12 also switch
     * behaviour elsewhere in this class.
     */
    public int listType = 1;
    /**
     * Contact cache from onAttach, used for relation and top-contact checks and to mark or clear
     * top contacts.
     */
    public PersonGroupDataManager contactManager;
    /**
     * Current search text; loadPageData does nothing on a search page while it is empty, and
     * loadData passes it to every URL builder.
     */
    public String keyword;
    /**
     * Position restored from the scrollPosition argument; the batch edit restore scrolls to this
     * value minus one.
     */
    public int maxCount;
    /**
     * Items chosen in choice mode. The same list object is given to the adapter with
     * setSelectedItems, so clearing it here also clears the adapter's view of the selection.
     */
    public ArrayList<DynamicDataInfo> selectedItems = new ArrayList<>();

    // Builds a ParameterizedType for the given raw type and type arguments.
    public static ParameterizedType buildParameterizedType(final Class rawType, final Type... typeArguments) {
        // The returned type has no owner and hands back the varargs array itself, so later writes
        // to that array by the caller show through getActualTypeArguments.
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }
        };
    }

    /**
     * Arguments are attached only when noteTypeId is non-empty; otherwise the fragment has no
     * arguments bundle, and onClick then builds one from listType and groupId when opening search.
     */
    public static ShareDynamicListFragmentNew newInstanceWithArgs(String noteTypeId,
                                                       String titleName,
                                                       String keyword) {
        ShareDynamicListFragmentNew fragment = new ShareDynamicListFragmentNew();
        if (!StringUtils3.isEmpty(noteTypeId)) {
            Bundle args = new Bundle();
            args.putString("noteBookCid", noteTypeId);
            args.putString("noteBookName", titleName);
            fragment.setArguments(args);
        }
        return fragment;
    }
    /**
     * Item type code of notebook entries in DynamicDataInfo; onNewNoteHeJi writes the same code as
     * the literal 5.
     */
    public static final int TYPE_NOTEBOOK = 5;
    /**
     * Preference key holding a saved list type; loadNoteGroup applies it once and then removes it,
     * and loadGroupArguments reads it as the search page fallback.
     */
    public static String CHECK_POS_KEY = "dynamic_note_check_pos";
    public static String CHECK_FRIEND_GROUP_KEY = "sp_dynamic_check_friend_group";
    public static String CHECK_FRIEND_GROUP_NAME_KEY = "sp_dynamic_check_friend_group_name";
    /**
     * Used as the group id part of the cache key when loadRecommendList stores its first
     * recommendation page.
     */
    public static String RECOMMEND_GROUP_ID_KEY = "recommend_groupid";
    /**
     * Passed to the list cache as the list type when caching recommendations; refresh paths also
     * destroy loader 88.
     */
    public static int REQUEST_CODE = 88;
    /**
     * Choice mode flag; setChoiceMode changes it and the adapter's choice model together.
     */
    public boolean batchMode;
    public View shadowView;
    public Button addButton;
    public Button secondaryButton;

    public SearchBar searchBar;
    public TextView friendsText;
    public ShareNotePageIndicator pageIndicator;public View contentView;
    public View contentView3;
    public String groupId;
    /**
     * Argument key for the friend group id, used by loadGroupArguments, openBatchEdit, initView
     * and onClick.
     */
    public String FRIEND_GROUP_KEY = "shareDynamicFriendGroup";
    /**
     * List type used when no group has been saved or the saved id is 0.
     */
    public int DEFAULT_GROUP_ID = 21;
    public AppBarLayout appBarLayout;
    public View avatarView;
    public View recommendView;
    public View bottomView;
    /**
     * Set true in initView when the fragment is the main feed outside batch edit.
     */
    public boolean isOwnNoteTab = false;
    /**
     * Kind of recommendation to request; refreshData swaps it between 200000001 and 5 on each
     * call, and filterRecommendList has rules for exactly those two values.
     */
    public int recommendType = 200000001;
    /**
     * Page of recommendations to request next; loadRecommendList advances it after each success
     * and wraps it to 1 once it passes recommendPageCount.
     */
    public int recommendPage = 1;
    /**
     * Page count reported by the last recommendation response, stored through setRecommendPageNo.
     */
    public int recommendPageCount = 1;
    public NoteBookDao noteBookDao;public View cameraView;
    public View voiceView;
    public View choiceBar;
    public View deleteView;
    public View footerView;
    public View rlShare;
    public View actionView;
    public View guideView;public View deleteCover;
    public View dividerView;
    public NestedScrollLayout nestedScrollLayout;
    /**
     * In-flight flag for topic and notebook praise requests; togglePraiseNotebook returns early
     * while it is true.
     */
    public Boolean isLoading2 = Boolean.FALSE;
    public View bottomBar;


    /**
     * Pull-to-refresh calls refreshList through the static helper.
     */
    public OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            refreshList(ShareDynamicListFragmentNew.this);
        }
    };

    /**
     * Fills listType and groupId before a load. Batch edit keeps the values restored from its
     * arguments. The main feed takes the title bar's selection and stores it in the view model
     * with the current puid; a search page reads arguments and falls back to preferences.
     */
    public void loadGroupArguments() {
        if (batchEditArg) {
            return;
        }
        // Local variable shadowing the field; the field is written only at the end, after every
        // branch has resolved a value.
        int listType = -1;
        if (presenter == null) {
            NoteGroup noteGroup = titleBar.getSelNoteGroup();

            listType = noteGroup.getId();
            groupId = noteGroup.getGroupId();
            noteGroup.setPuid(AccountManager.getInstance().getAccount().getPuid());
            viewModel.updateNoteGroup(noteGroup);
        } else {
            Bundle args = getArguments();
            if (args != null) {
                listType = args.getInt("shareDynamicType", -1);
                groupId = args.getString(FRIEND_GROUP_KEY, null);
            }
            // Example: a search page opened without shareDynamicType gets listType from the saved
            // preference, or 21 when none exists, and the saved friend group or "".
            if (listType == -1) {
                listType = SharedPrefsUtils.getInt2(activity, CHECK_POS_KEY, DEFAULT_GROUP_ID);
                groupId = SharedPrefsUtils.getString6(activity, CHECK_FRIEND_GROUP_KEY, "");
            }
        }
        this.listType = listType;
    }

    /**
     * The prompt text depends on the note's opened state: 0 and 2 get their own messages and other
     * states get none. Confirming passes the note to shareNoteInfo.
     */
    public final void confirmShareNote(final NoteInfo noteInfo) {
        CustomerDialog dialog = new CustomerDialog(activity);
        if (noteInfo.getOpenedState() == 0) {
            dialog.addMessage(getString(R.string.pcenter_notes_share_private_message));
        } else if (noteInfo.getOpenedState() == 2) {
            dialog.addMessage(getString(R.string.pcenter_notes_share_limit_message));
        }
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareNoteFor(ShareDynamicListFragmentNew.this, noteInfo);
            }
        });
        dialog.show();
    }


    /**
     * Opens the profile page of the tapped recommended person by puid.
     */
    @Override
    public void onPersonItemClick(DynamicPersonInfo dynamicPersonInfo) {
        Intent intent = ProfileIntents.createIntent(getContext(), "" + dynamicPersonInfo.getPuid());
        startActivity(intent);
    }

    /**
     * Chooses the group shown on the main feed and then runs callback. Search and batch edit pages
     * run callback at once. A one-time choice saved in preferences wins; otherwise the view
     * model's stored group for the current puid is observed.
     */
    public void loadNoteGroup(final LoginAction callback) {
        if (presenter != null || batchEditArg) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        // The title bar is reset before a group is chosen so selectNoteType starts from its
        // default state.
        titleBar.setType(0);
        titleBar.resetDefault();
        // The saved choice is read, written to the view model and then removed, so it applies to
        // this one start only.
        if (SharedPrefsUtils.contains2(activity, CHECK_POS_KEY)) {
            int checkPos = SharedPrefsUtils.getInt2(activity, CHECK_POS_KEY, 0);
            String checkFriendGroup = SharedPrefsUtils.getString6(activity, CHECK_FRIEND_GROUP_KEY, "");
            String checkFriendGroupName = SharedPrefsUtils.getString6(activity, CHECK_FRIEND_GROUP_NAME_KEY, "");
            NoteGroup noteGroup = new NoteGroup();
            noteGroup.setId(checkPos);
            noteGroup.setPuid(AccountManager.getInstance().getAccount().getPuid());
            noteGroup.setGroupId(checkFriendGroup);
            noteGroup.setName(checkFriendGroupName);
            viewModel.updateNoteGroup(noteGroup);

            SharedPrefsUtils.remove(activity, CHECK_POS_KEY);
            SharedPrefsUtils.remove(activity, CHECK_FRIEND_GROUP_KEY);
            SharedPrefsUtils.remove(activity, CHECK_FRIEND_GROUP_NAME_KEY);

            // An unset id of 0 falls back to DEFAULT_GROUP_ID before logging and selection.
            if (checkPos == 0) checkPos = DEFAULT_GROUP_ID;
            if (checkPos == 21) {
                NotePageLogger.logNoteMinePage();
            } else if (checkPos == 3) {
                NotePageLogger.logSpecialFollowNotePage();
            }

            titleBar.selectNoteType(checkPos, checkFriendGroup, checkFriendGroupName);
            if (callback != null) callback.run();
        } else {
            // This observer stays attached for the view's lifetime, so callback runs on every
            // emission of the stored group, not just once; with no stored group, the defaults give
            // list type 21 and null group id and name.
            viewModel.getNoteGroup(AccountManager.getInstance().getAccount().getPuid()).observe(getViewLifecycleOwner(), new Observer<NoteGroup>() {
                @Override
                public void onChanged(NoteGroup noteGroup) {
                    int checkPos = 0;
                    String checkFriendGroup = null;
                    String checkFriendGroupName = null;
                    if (noteGroup != null) {
                        checkPos = noteGroup.getId();
                        checkFriendGroup = noteGroup.getGroupId();
                        checkFriendGroupName = noteGroup.getName();
                    }
                    if (checkPos == 0) checkPos = DEFAULT_GROUP_ID;
                    if (checkPos == 21) {
                        NotePageLogger.logNoteMinePage();
                    } else if (checkPos == 3) {
                        NotePageLogger.logSpecialFollowNotePage();
                    }
                    titleBar.selectNoteType(checkPos, checkFriendGroup, checkFriendGroupName);
                    if (callback != null) callback.run();
                }
            });
        }
    }


    /**
     * Forwards a topic as a single chat attachment, passing listType through to the forward
     * screen.
     */
    public final void forwardTopic(final Topic topic) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(2);
        sourceData.setChatAttachment(ForwardAttachmentFactory.createTopicAttachment(topic));
        ForwardAttachmentFactory.startForwardWithLoadTypeSingle(activity, sourceData, listType);
    }


    /**
     * Runs the launch-time note sync only on the main feed.
     */
    public final void showNoteGuide() {
        if (presenter == null) {
            NoteSyncHelper.getInstance().syncNoteOnLaunch(activity);
        }
    }

    /**
     * Asks before forwarding a topic; confirming calls forwardTopic.
     */
    public final void confirmShareTopic(final Topic4Newest topic) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(getString(R.string.forward_topic_share_message));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                forwardTopicFor(ShareDynamicListFragmentNew.this, topic);
            }
        });
        dialog.show();
    }


    /**
     * Builds every view reference and the adapter. It must run after onCreateView has inflated
     * headerView and bottomView, and after setListener2 on a search page, because it reads both;
     * dataList and adapter do not exist before this call.
     */
    public final void initView(View container) {
        searchBar = container.findViewById(R.id.search_main_page);
        contentView3 = container.findViewById(R.id.notebook_bar);
        appBarLayout = container.findViewById(R.id.ab_layout_share_page);
        avatarView = container.findViewById(R.id.indicator_share_page);
        searchBar.setMode(NightModeHelper.getMode());
        // 1.标题
        titleBar = container.findViewById(R.id.viewTitleBar);
        // Tapping the title bar scrolls the list back to its first row.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop(ShareDynamicListFragmentNew.this);
            }
        });
        contentView = container.findViewById(R.id.pageIndicatorContainer);
        pageIndicator = container.findViewById(R.id.pageIndicator);
        titleBar.setPageIndicator(pageIndicator);
        pageIndicator.setOnIndicatorCallback(this);
        nestedScrollLayout = container.findViewById(R.id.view_nested_scroll);
        nestedScrollLayout.setMode(1);
        TextView tvContent = container.findViewById(R.id.tv_content);
        tvContent.setText(activity.getString(R.string.dynamic_my_note));
        CircleImageView iv_icon = container.findViewById(R.id.iv_icon);
        iv_icon.setImageResource(R.drawable.icon_dynamic_notebook);
        contentView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleEmptyNotebook(ShareDynamicListFragmentNew.this);
            }
        });
        // emptyTipText lives inside headerView, not in container.
        emptyTipText = headerView.findViewById(R.id.tv_header);
        cameraView = container.findViewById(R.id.ivCamera);
        cameraView.setOnClickListener(this);
        voiceView = container.findViewById(R.id.ivVoice);
        // The voice entry is hidden but still wired, so showing it again needs no further code.
        voiceView.setVisibility(View.GONE);
        voiceView.setOnClickListener(this);
        choiceBar = container.findViewById(R.id.edit_container);
        // Depends on choiceBar being assigned just above and on selectedItems, which starts empty,
        // so the bar begins hidden.
        updateChoiceBarVisibility();
        deleteView = container.findViewById(R.id.rl_delete);
        footerView = container.findViewById(R.id.rl_move);
        rlShare = container.findViewById(R.id.rl_Share);
        actionView = container.findViewById(R.id.rl_subject);
        deleteCover = container.findViewById(R.id.deleteCover);
        dividerView = container.findViewById(R.id.moveCover);
        recommendView = container.findViewById(R.id.shareCover);
        guideView = container.findViewById(R.id.subCover);

        // ivRec is hidden, yet onClick still routes it by id to the voice input screen.
        container.findViewById(R.id.ivRec).setVisibility(View.GONE);
        container.findViewById(R.id.ivRec).setOnClickListener(this);
        footerView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        rlShare.setOnClickListener(this);
        actionView.setOnClickListener(this);

        refreshLayout = container.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(onRefreshListener);

        recyclerView = container.findViewById(R.id.listView);
        // Orientation 1 is RecyclerView.VERTICAL and the list is not reversed.
        layoutManager = new OffsetLinearLayoutManager(activity, 1, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(false);
        // Fixed size, no focus and a pre-load count of 5 rows for the load-more trigger.
        recyclerView.setHasFixedSize(true);
        recyclerView.setPreLoadCount(5);
        // All item animation durations are zero and change animations are off, so the frequent
        // notifyDataSetChanged calls redraw rows without animating them.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The load-more footer is attached before the adapter is set below.
        initLoadMore();

        // The adapter keeps this list object; later replacements of dataList go through
        // adapter.setNewData.
        dataList = new ArrayList<>();
        adapter = new ShareDynamicListAdapterNew(dataList);
        // Stable ids let the adapter keep row identity across full data set refreshes.
        adapter.setHasStableIds(true);

        loadingView = container.findViewById(R.id.viewLoading);
        emptyView = container.findViewById(R.id.viewReload);
        shadowView = container.findViewById(R.id.viewReload2);

        // The second reload view is left non-clickable; only emptyView retries the load through
        // onClick.
        shadowView.setClickable(false);
        emptyTextView = container.findViewById(R.id.tvNoDataTip);
        emptyTextView.setText("亲，小伙伴还没有共享笔记哦");

        emptyView.setOnClickListener(this);

        // Any scroll state change recomputes the load-more footer; starting a drag shows the
        // floating audio window; on a search page, scrolling hides the soft keyboard.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                hideLoading(ShareDynamicListFragmentNew.this);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                }
                if (getLocalCacheTask(ShareDynamicListFragmentNew.this) != null) {
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The offset is only read once the layout manager exists; when it passes three
                // list heights the back-to-top image shows. Example: with a list 1600 px tall, an
                // offset of 5000 px exceeds 4800 and shows it, while 4000 px hides it.
                if (getLayoutManager(ShareDynamicListFragmentNew.this) == null) return;

                // 列表当前的垂直滚动距离
                int height = getLayoutManager(ShareDynamicListFragmentNew.this).computeVerticalScrollOffset(null);
                LogFacade.createWriter().d("ShareDynamicNote", "----height----" + height);

                if (height > getPageHeight(ShareDynamicListFragmentNew.this) * 3) {
                    // Reaching that depth also ends a pending module cover guide.
                    if (CoverGuideManager.getInstance().shouldShowModuleCover(getHostActivity(ShareDynamicListFragmentNew.this))) {
                        CoverGuideManager.getInstance().setMode(0);
                        CoverGuideManager.getInstance().notifyCoverDismissed();
                    }

                    getCoverImage(ShareDynamicListFragmentNew.this).setVisibility(View.VISIBLE);
                } else {
                    getCoverImage(ShareDynamicListFragmentNew.this).setVisibility(View.GONE);
                }
            }
        });

        // The batch edit flag must be read before the mode branch below; getHasPendingRefresh
        // later returns this same flag.
        Bundle args = getArguments();
        if (args != null) {
            batchEditArg = args.getBoolean("isBatchEdit", false);
        }

        // Restores the cursor, recommendation paging and scroll position packed by openBatchEdit;
        // args cannot be null here because batchEditArg is true only when it was read from args.
        if (batchEditArg) {
            batchMode = true;
            titleBar.showBatchEditMode();
            adapter.setChoiceModel(true);
            adapter.setSelectedItems(selectedItems);

            pageIndex = args.getInt("page");
            listType = args.getInt("shareDynamicType");
            groupId = args.getString(FRIEND_GROUP_KEY);
            indexId = args.getString("index_Id");
            indexUpdateTime = args.getString("index_updateTime");
            recommendType = args.getInt("recommendType");
            recommendPage = args.getInt("recommendPage");
            recommendPageCount = args.getInt("recommendPageCount");
            maxCount = args.getInt("scrollPosition");
            offsetY = args.getInt("offsetY");
            LogFacade.createWriter().i("offsetY", "------scrollPosition-----=" + maxCount + "------offsetY----=" + offsetY);
        } else {
            // Outside batch edit the search bar, the own-note flag and the adapter's search mode
            // follow presenter; only the search page shares selectedItems with the adapter.
            if (presenter == null) {
                searchBar.setVisibility(View.VISIBLE);
                isOwnNoteTab = true;
                adapter.setSearchMode(false);
            } else {
                searchBar.setVisibility(View.GONE);
                adapter.setSearchMode(true);
                adapter.setSelectedItems(selectedItems);
            }
        }
        titleBar.setOnSelectAllListener(this);


        // On the main feed the divider header is added before the notice header, so the notice
        // sits below the divider; other pages get neither and hide the notebook entry and
        // indicator.
        if (presenter == null && !batchEditArg) {
            adapter.addHeaderView(bottomView);
            contentView3.setVisibility(View.VISIBLE);
            pageIndicator.setNoteGroups(titleBar.getListGroup());
            avatarView.setVisibility(View.VISIBLE);
            avatarView.requestLayout();
            adapter.addHeaderView(headerView);
        } else {
            contentView3.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
        }
        // The notice header starts hidden until a response asks for it.
        headerView.setVisibility(View.GONE);
        adapter.setContentItemListener(itemListener);
        adapter.setJoinGroupListener(this);

        // Load-more data for recommendation rows reaches onLoadMore through this listener;
        // hasMoreData starts true.
        recyclerView.setPreLoadCount(5);
        adapter.setOnLoadMoreDataListener(this);
        adapter.setHasMoreData(true);
        recyclerView.setAdapter(adapter);
        searchBar.setOnClickListener(this);

        // The left button is turned into a back arrow; onClick finishes the activity when it is
        // tapped.
        retryButton = container.findViewById(R.id.btnLeft);
        retryButton.setOnClickListener(this);
        retryButton.setText("");
        retryButton.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.navigation_img_back, 0, 0, 0);
        addButton = container.findViewById(R.id.btnRight);
        addButton.setOnClickListener(this);

        secondaryButton = container.findViewById(R.id.btnRight2);
        secondaryButton.setOnClickListener(this);

        friendsText = container.findViewById(R.id.tvTitle);
        // coverImage is the back-to-top image shown by the scroll listener; tapping it scrolls to
        // the first row.
        coverImage = container.findViewById(R.id.ivBackTop);
        bottomBar = container.findViewById(R.id.container);
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop(ShareDynamicListFragmentNew.this);
            }
        });

        // Registered here and removed in onDestroy; applyTheme paints the current mode once now.
        NightModeHelper.addListener(this);
        applyTheme();
    }

    /**
     * Offers to resume a saved draft. A dialog still showing is dismissed first so only one exists
     * in loadingDialog.
     */
    public final void showDraftDialog(final Note note) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new CustomerDialog(activity);
        loadingDialog.addMessage("你有一篇未完成的笔记已保存至草稿箱，是否继续编辑？");
        loadingDialog
                .setNegativeButton("暂不编辑", null)
                .setPositiveButton("继续编辑", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // The dialog can outlive the fragment; without this check getContext and
                        // startActivity would run on a detached fragment.
                        if (!isAdded()) return;
                        // The editor opens only after the floating note window reports it has
                        // gone.
                        NoteFloatManager.getInstance(getContext()).notifyDismiss(getHostActivity(ShareDynamicListFragmentNew.this), new NoteFloatManager.OnDismissCallback() {
                            @Override
                            public void onDone() {
                                Intent intent = new Intent(getHostActivity(ShareDynamicListFragmentNew.this), CreateNoteActivity.class);
                                intent.putExtra("editMode", true);
                                intent.putExtra("editPos", -1);
                                intent.putExtra("noteId", note.getCid());
                                intent.putExtra("isCooperateNoteNew", note.isCooperateNote());
                                intent.putExtra("isSaveDraft", true);
                                intent.putExtra("isShowSaveDraftPmt", true);
                                intent.putExtra(CommonConstants.PARAM_KEY, CommonConstants.PARAM_VALUE);
                                // On list type 3 the editor gets showNoteDetail and is started
                                // through the host activity instead of the fragment.
                                if (listType == 3) {
                                    intent.putExtra("showNoteDetail", true);
                                    getHostActivity(ShareDynamicListFragmentNew.this).startActivity(intent);
                                    return;
                                }
                                startActivity(intent);
                            }
                        });
                        dialog.dismiss();
                    }
                });
        loadingDialog.show();
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    /**
     * Routes a tapped item by its type; position is passed on as the view tag, so callers choose
     * the action with it (openDynamicDetail passes 2, onDynamicShareClick passes 3). Types 3 and 4
     * open the subject web page and type 5 the notebook page, whatever the tag.
     */
    public final void onDynamicClick(DynamicDataInfo dynamicInfo, int position) {
        switch (dynamicInfo.getType()) {
            case 1:
            case 2:
                openDynamicDetail(dynamicInfo, position);
                break;
            case 3:
            case 4:
                openSubjectWebPage(dynamicInfo.getData());
                break;
            case TYPE_NOTEBOOK:
                openNotebookInfo(dynamicInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Linear scan by cid over note items only; recommendation rows and other types are skipped.
     */
    public final boolean containsNote(NoteInfo noteInfo) {
        for (Parcelable parcelable : dataList) {
            if (parcelable instanceof DynamicDataInfo) {
                DynamicDataInfo dynamicInfo = (DynamicDataInfo) parcelable;
                Note note = dynamicInfo.getNote();
                if (note != null && StringUtils3.isEqual(noteInfo.getCid(), note.getCid())) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Shared background pool from ThreadPools, used for draft saving and building video
     * attachments.
     */
    public static Executor backgroundExecutor = com.elnoren.mobile.common.ThreadPools.getExecutor();

    /**
     * Looks for drafts still to sync on a background job tied to this fragment's lifecycle. With
     * drafts, the first one is offered for editing (only while resumed) and all are saved locally;
     * with none, an open dialog is dismissed. Errors are ignored.
     */
    public final void loadLocalNotes() {
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<List<Note>>() {
                    @Override
                    public List<Note> doInBackground() {
                        return NoteDraftDao.getInstance(ShareDynamicListFragmentNew.this.getContext()).getDraftsToSync();
                    }
                })
                .enqueueWithLifecycle(this, new TaskCallback<List<Note>>() {
                    @Override
                    public void onComplete(List<Note> noteList) {
                        if (noteList != null && !noteList.isEmpty()) {
                            if (ShareDynamicListFragmentNew.this.isResumed()) {
                                ShareDynamicListFragmentNew.onMyNoteSelected(ShareDynamicListFragmentNew.this, noteList.get(0));
                            }
                            ShareDynamicListFragmentNew.onNoteListItemSelected(ShareDynamicListFragmentNew.this, noteList);
                            return;
                        }
                        if (ShareDynamicListFragmentNew.getCustomerDialog(ShareDynamicListFragmentNew.this) != null
                                && ShareDynamicListFragmentNew.getCustomerDialog(ShareDynamicListFragmentNew.this).isShowing()) {
                            ShareDynamicListFragmentNew.getCustomerDialog(ShareDynamicListFragmentNew.this).dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Builds the server URL for the current listType from the cursor fields and keyword, with 20
     * items per page and a fixed 720 argument, then hands it to the view model. The answer arrives
     * through getUrlListLiveData in handleListResult.
     */
    public final void loadData(final int page, String request_tag) {
        isLoading = false;
        LogFacade.createWriter().i("DynamicNote", "-----loadData---------loadType==" + listType + "----index_updateTime---" + indexUpdateTime + "-------index_Id----" + indexId);
        logDebug("-----loadData---------loadType==" + listType + "----index_updateTime---" + indexUpdateTime + "-------index_Id----" + indexId);
        String url;
        // Each list type has its own URL builder; any value not listed falls to the friends-group
        // URL with groupId.
        if (listType == 21) {
            url = ApiUrls.getMeActivitysUrl(activity, 20, keyword, 720, indexUpdateTime, indexId);
        } else if (listType == 22) {
            url = ApiUrls.getMeActivitysReadUrl(activity, 20, keyword, 720, indexUpdateTime, indexId);
        } else if (listType == 10) {
            url = ApiUrls.getActivitiesUrl(activity, 20, keyword, 720, indexUpdateTime, indexId);
        } else if (listType == 1) {
            url = ApiUrls.getAttentionActivitysUrl(activity, 20, keyword, 720, indexUpdateTime, indexId, 1);
        } else if (listType == 13) {
            url = ApiUrls.getUnitActivitysUrl(activity, 20, keyword, 720, indexUpdateTime, indexId);
        } else if (listType == 12) {
            // List type 12 ignores the cursor: the main feed asks for a random recommended set,
            // while search pages by pageIndex.
            if (presenter == null) {
                // 随便看看
                url = ApiUrls.randCommendUrl(activity, "1,4,100000001,100000006", "0", "20", "", "1", 1, 720);
            } else {
                url = ApiUrls.queryCommendUrl(keyword, 20, pageIndex, "",
                        720, "1,4,100000001,100000006", "", "", "");
            }
        } else {
            url = ApiUrls.getFriendsGroupActivitysUrl(activity,
                    groupId, 20, keyword, 720, indexUpdateTime, indexId);
        }

        LogFacade.createWriter().i("DynamicNote", "------observer------url-----=" + url);
        // The last argument lets the answer be matched to this load; the boolean tells the view
        // model whether this is a search page.
        viewModel.loadUrlList(url, page, presenter != null, request_tag);
    }

    /**
     * Resets the app bar, jumps to the first row, triggers the refresh layout's animation and
     * hides the back-to-top image; all of it is skipped before initView has set recyclerView.
     */
    public final void refreshList() {
        resetAppBarOffset();
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            refreshLayout
                    .autoRefresh();
            coverImage.setVisibility(View.GONE);
        }
    }

    /**
     * Decides whether this page comes from the local cache. Example: a pull refresh with network
     * skips the cache; the same refresh offline reads it; page 26 always goes to the network.
     * Search pages never read the cache and run operable at once.
     */
    public final void loadLocalCache(final int type, String group_id, final int page, final String request_tag, final LoginAction operable) {
        LogFacade.createWriter().i("DynamicNote", "--------loadLocalCache-------");
        // 有网下拉刷新、超过25页或处于搜索时不读本地缓存
        boolean load_cache = (!isRefreshing || !CommonUtils2.isNetworkAvailable(activity)) && page <= 25;
        if (load_cache && presenter == null) {
            // The view model gets operable too and answers through getDynamicListLiveData, which
            // cacheObserver watches.
            viewModel.loadDynamicList(this, type, group_id, AccountManager.getInstance().getAccount().getPuid(), page, request_tag, operable);
        } else {
            // 加载网络数据
            if (operable != null) operable.run();
        }
    }

    /**
     * Migrates old drafts first and only then looks for drafts to sync, so loadLocalNotes sees
     * migrated ones; it stops if the host has closed meanwhile.
     */
    public final void checkNoteSyncState() {
        CaogaoMigrator.getInstance(activity).migrateCaogao(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                if (ImageLoader2.isActivityDestroyed(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this)))
                    return;
                ShareDynamicListFragmentNew.syncLocalNotes(ShareDynamicListFragmentNew.this);
            }

            @Override
            public void onError(Throwable e) {

            }
        });

    }

    /**
     * Central load entry used by first load, retry, load-more (through b) and every refresh. The
     * new tag is set before any early return, which invalidates older cached answers even when
     * nothing loads.
     */
    public final void loadPageData() {
        requestTag = UUID.randomUUID().toString();
        // 搜索页没有关键字时不加载
        if (StringUtils3.isEmpty(keyword) && presenter != null) return;
        // listType and groupId must be resolved before the title type and the cache key are used
        // below.
        loadGroupArguments();
        adapter.setTitleType("" + listType);
        // Guests stop here, after the title type has been set but before any loading view or
        // request.
        if (AccountManager.getInstance().isGuest()) return;
        // The full-screen loading view appears only when nothing is shown yet; load-more keeps the
        // list visible.
        if (dataList.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
        }
        emptyView.setVisibility(View.GONE);
        // The callback runs when the cache is skipped; its action is the network load.
        loadLocalCache(listType, groupId, pageIndex, requestTag, new LoginAction() {
            @Override
            public void run() {
                LogFacade.createWriter().i("DynamicNote", "------observer------operate()-----page=" + ShareDynamicListFragmentNew.this.pageIndex);
                ShareDynamicListFragmentNew fragment = ShareDynamicListFragmentNew.this;
                // A first-page main-feed load of list type 1 or 12 without keyword also asks the
                // contact cache to reload grouped contacts from the server.
                if (fragment.pageIndex == 1 && StringUtils3.isEmpty(fragment.keyword)
                        && ShareDynamicListFragmentNew.getPresenter(fragment) == null) {
                    if (fragment.listType == 1 || fragment.listType == 12) {
                        ShareDynamicListFragmentNew.loadAllContacts(fragment);
                    }
                }
                // Reads pageIndex and the tag as they are when the callback runs, not when
                // loadPageData began.
                fragment.loadData(fragment.pageIndex, ShareDynamicListFragmentNew.getRequestTag(fragment));
            }
        });

    }

    /**
     * A fixed test keyword opens the voice input screen instead of searching. Any other text
     * clears the selection, gives the adapter a new empty list, resets the cursor and loads page
     * one.
     */
    @Override
    public void onQueryChanged(String keyword) {
        if (StringUtils3.isEqual(keyword, "testscorevoice")) {
            startActivity(new Intent(activity, VoiceInput4LessonCourseActivity.class));
            return;
        }
        // 搜索关键字
        this.keyword = keyword;
        // 清除选中数据
        selectedItems.clear();
        // 清空当前数据
        dataList = new ArrayList<>();
        LogFacade.createWriter().i("dynamic", "-----------keyword--------====" + keyword);
        if (callback != null) {
            callback.onLoadingChanged(false);
        }
        // The footer is hidden before the empty list is handed to the adapter, so a stale footer
        // is not drawn for the new search.
        loadMoreFooter.hideFootView();
        adapter.setNewData(dataList);
        adapter.setHasMoreData(true);
        pageIndex = 1;
        pageOffset = 0;
        indexId = "";
        indexUpdateTime = "";
        logDebug("--------updateKeyword-----------");
        loadPageData();
    }

    /**
     * Moving is refused if any selected item belongs to someone else. Notes are sent as minimal
     * copies holding only cid and notebook cid; notebooks are deep-copied before they go into the
     * bundle.
     */
    public final void moveSelectedToFolder() {
        if (containsOthersItems()) {
            return;
        }
        ArrayList<Note> selNoteList = new ArrayList<>();
        ArrayList<NoteBook> selNoteBookList = new ArrayList<>();
        for (DynamicDataInfo dynamicDataInfo : selectedItems) {
            // Only note and notebook items are collected; selected topics are left out of the
            // move.
            if (dynamicDataInfo.getType() == 2) {
                if (dynamicDataInfo.getNote() == null) {
                    continue;
                }
                Note note = new Note();
                note.setCid(dynamicDataInfo.getNote().getCid());
                note.setNotebookCid(dynamicDataInfo.getNote().getNotebookCid());
                selNoteList.add(note);
            } else if (dynamicDataInfo.getType() == TYPE_NOTEBOOK) {
                if (dynamicDataInfo.getNotebook() == null) {
                    continue;
                }
                NoteBook notebook = (NoteBook) ObjectSerializer.deepCopy(dynamicDataInfo.getNotebook());
                selNoteBookList.add(notebook);
            }
        }
        Bundle args = new Bundle();
        args.putParcelableArrayList("selNoteList", selNoteList);
        args.putParcelableArrayList("selNoteBookList", selNoteBookList);
        Intent intent = new Intent(activity, MoveFolderActivity.class);
        intent.putExtra("args", args);
        // Starts the move screen with request code 662.
        startActivityForResult(intent, 662);
    }

    /**
     * Shows the empty text with its tip when nothing is listed and hides it otherwise; both paths
     * recompute the load-more footer.
     */
    public final void updateEmptyState() {
        if (dataList.isEmpty()) {
            emptyTextView.setVisibility(View.VISIBLE);
            updateLoadMoreFooter();
            showEmptyTip("");
        } else {
            emptyTextView.setVisibility(View.GONE);
            updateLoadMoreFooter();
        }
    }

    public final void hideKeyboard() {
        if (isAdded()) {
            ImageLoader2.isActivityDestroyed(activity);
        }
    }

    /**
     * Shows the load-more footer only when the list holds more real rows than are on screen.
     * Example: 30 real rows with rows 0 to 6 visible gives 30 > 6 and last > 1, so it shows; 3
     * rows with rows 0 to 4 visible hides it.
     */
    public final void updateLoadMoreFooter() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        int footerCount = recyclerView.getFooterCount();
        int headerCount = recyclerView.getHeaderCount();
        int itemCount = recyclerView.getAdapter().getItemCount();
        // Real rows exclude the adapter's header and footer views.
        int realCount = itemCount - headerCount - footerCount;

        if (realCount > lastItemPosition - first && lastItemPosition > 1) {
            loadMoreFooter.showFootView();
        } else {
            loadMoreFooter.hideFootView();
        }
    }

    /**
     * Stores each draft in the draft table on the shared pool, marking it as not a normal save;
     * the instrumentation calls wrap the loop.
     */
    public final void saveNotesLocally(List<Note> pins) {
        backgroundExecutor.execute(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                for (Note note : pins) {
                    // getEditorData is called before the insert; its return value is not kept.
                    note.getEditorData();
                    note.setIsNormalSave(0);
                    NoteDraftDao.getInstance(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this)).insert(note);
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    /**
     * List type 21 shows the own-notebook entry and hides the indicator; every other type
     * refreshes the indicator's groups and shows it.
     */
    @Override
    public void onNoteTypeSelected(int type) {
        if (type == 21) {
            contentView3.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
        } else {
            contentView3.setVisibility(View.GONE);
            pageIndicator.setNoteGroups(titleBar.getListGroup());
            avatarView.setVisibility(View.VISIBLE);
            avatarView.requestLayout();
        }
    }

    /**
     * On a search page the host handles batch edit. Otherwise the cursor, recommendation paging
     * and scroll position go into the bundle and the list goes into the view model's static cache,
     * which the batch edit fragment restores in initView and onActivityCreated.
     */
    public final void openBatchEdit() {
        // 搜索页的批量编辑交给宿主处理
        if (presenter != null) {
            if (callback != null) {
                callback.onBatchEditRequested();
            }
            return;
        }
        Intent intent = new Intent(activity, ShareDynamicBatchEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBatchEdit", true);
        bundle.putInt("shareDynamicType", listType);
        bundle.putString(FRIEND_GROUP_KEY, groupId);
        // The batch edit page resumes paging from this page with the same cursor strings.
        bundle.putInt("page", pageIndex);
        bundle.putString("index_Id", indexId);
        bundle.putString("index_updateTime", indexUpdateTime);
        bundle.putInt("recommendPage", recommendPage);
        bundle.putInt("recommendType", recommendType);
        bundle.putInt("recommendPageCount", recommendPageCount);
        // The first visible position and that row's top in pixels let the batch edit page show the
        // same rows; a row not laid out counts as offset 0.
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(firstVisiblePosition);
        int offsetY;
        if (firstView != null) {
            offsetY = firstView.getTop();
        } else {
            offsetY = 0;
        }
        LogFacade.createWriter().i("offsetY",
                "offsetY====" + offsetY + "-----vSearch.getHeight()===" + searchBar.getHeight() + "-----vItemMyNote.getHeight()===="
                        + contentView3.getHeight());
        // 当前列表数据交给批量编辑页
        DynamicNoteViewModel.getCachedParcelables().clear();
        // The static cache is cleared first so the batch edit page does not receive rows left from
        // an earlier copy.
        DynamicNoteViewModel.getCachedParcelables().addAll(dataList);
        bundle.putInt("scrollPosition", firstVisiblePosition);
        bundle.putInt("offsetY", offsetY);
        intent.putExtras(bundle);
        // Request code 1096; onActivityResult restores the list and scroll position that page
        // returns.
        startActivityForResult(intent, 1096);
    }

    /**
     * Opens the capture screen for up to 9 images with video compression; during a voice call it
     * is opened with status 257 and a fixed message. Request code 62241 is handled in
     * onActivityResult.
     */
    public final void openCameraCapture() {
        KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withMaxImage(9);
        builder.withVideoNeedCompress(true);
        if (CallBackHub.getChatCallBack().isInVoiceCall()) {
            builder.withStatus(257);
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        }
        builder.withCaptureType(2);
        builder.withShowMode(JCameraView.CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR.ordinal());
        JCameraActivity.startFromFragment(this, builder.build(), 62241);
    }

    /**
     * Passes the chosen group to the title bar as its new selection.
     */
    @Override
    public void onGroupSelected(NoteGroup noteGroup) {
        titleBar.setSelFriendGroupNew(noteGroup);
    }

    /**
     * Asks before hiding an item from the feed; only topics (type 1) and notes (type 2) are
     * handled, other types return with no dialog shown.
     */
    public final void showHideDynamicDialog(final DynamicDataInfo info) {
        CustomerDialog dialog = new CustomerDialog(activity);
        int type = info.getType();
        if (type != 1 && type != 2) {
            return;
        }
        // For a topic, a circle with attention 1 gets the stronger message; for a note, a creator
        // who is a top contact does.
        if (type == 1) {
            boolean attention = info.getCircle() != null && info.getCircle().getAttention() == 1;
            if (attention) {
                dialog.addMessage(getString(R.string.Timeline_Donotshowatta));
            } else {
                dialog.addMessage(getString(R.string.Timeline_Donotshow));
            }
        } else if (type == 2) {
            if (contactManager.isTopByUid(info.getCreateId())) {
                dialog.addMessage(getString(R.string.Timeline_Donotshowatta));
            } else {
                dialog.addMessage(getString(R.string.Timeline_Donotshow));
            }
        }
        dialog.setNegativeButton(getString(R.string.Timeline_code_Cancel), null);
        // The confirm action repeats the same test: followed circle → unfollow; other topic → hide
        // the circle's topics via loader 6; top contact → clear the top mark; other note → shield
        // the creator via loader 2.
        dialog.setPositiveButton(getString(R.string.Timeline_code_Sure), (dialog1, which) -> {
            if (type == 1) {
                boolean attention = info.getCircle() != null && info.getCircle().getAttention() == 1;
                if (attention) {
                    ShareDynamicListFragmentNew.setCircleAttention(this, info, false);
                } else {
                    ShareDynamicListFragmentNew.hideCircleDynamic(this, info);
                }

            } else if (ShareDynamicListFragmentNew.getContactManager(this).isTopByUid(info.getCreateId())) {
                this.setSpecialFocus(info.getCreateId(), false);
            } else {
                ShareDynamicListFragmentNew.hideUserDynamic(this, info);
            }
        });
        dialog.show();
    }

    /**
     * Opens the tapped recommended group; ids of zero or below are ignored.
     */
    @Override
    public void onGroupItemClick(DynamicGroup dynamicGroup) {
        int circleId = dynamicGroup.getId();
        if (circleId <= 0) return;
        GroupUtils.openGroupById(getActivity(), "" + circleId, null, dynamicGroup.getName());
    }

    /**
     * Topics and notes both go to openDynamicTarget; other types do nothing.
     */
    public final void openDynamic(final DynamicDataInfo dynamicDataInfo) {
        int type = dynamicDataInfo.getType();
        if (type != 1 && type != 2) {
            return;
        }
        if (type == 1) {
            openDynamicTarget(dynamicDataInfo);
        } else if (type == 2) {
            openDynamicTarget(dynamicDataInfo);
        }
    }

    public void onDynamicItemClick(DynamicDataInfo mNoteInfo) {

    }

    /**
     * Creating from this callback opens the note editor with an empty action.
     */
    @Override
    public void onCreateGroupRequested() {
        createNoteIfLoggedIn("");
    }

    /**
     * Sends the note as a JSON attachment to ScheduleHelper with type 1; a null note does nothing.
     */
    public final void shareNoteInfo(NoteInfo note) {
        if (note == null) return;
        Attachment attachment = ForwardAttachmentFactory.createNoteInfoAttachment(activity, note);
        String sendAttJsonStr = new Gson().toJson(attachment);
        ScheduleHelper.createSchedule(activity, 1, sendAttJsonStr);

    }

    /**
     * Shows a delete prompt per type: topics go through loader 5, notes through the view model,
     * notebooks through the share repository. Other types get no prompt.
     */
    public final void confirmDeleteDynamic(final DynamicDataInfo item) {
        int type = item.getType();
        if (type == 1) {
            new CustomerDialog(activity)
                    .addMessage("话题删除后将无法恢复！\n确认删除？")
                    .setNegativeButton(getString(R.string.Timeline_code_Cancel), null)
                    .setPositiveButton(getString(R.string.gTimeline_Delete), (dialog, which) -> {
                        ShareDynamicListFragmentNew.deleteDynamicItem(this, item);
                    })
                    .show();
        } else if (type == 2) {
            new CustomerDialog(activity)
                    .addMessage(getString(R.string.note_deletenoteinfo))
                    .setNegativeButton(getString(R.string.Timeline_code_Cancel), null)
                    .setPositiveButton(getString(R.string.gTimeline_Delete), (dialog, which) -> {
                        ShareDynamicListFragmentNew.deleteNoteItem(this, item);
                    })
                    .show();
        } else if (type == TYPE_NOTEBOOK) {
            // 笔记本
            new CustomerDialog(activity)
                    .addMessage(getString(R.string.note_deletenoteinfo))
                    .setNegativeButton(getString(R.string.Timeline_code_Cancel), null)
                    .setPositiveButton(getString(R.string.gTimeline_Delete), (dialog, which) -> {
                        ShareDynamicListFragmentNew.deleteNoteBookItem(this, item);
                    })
                    .show();
        }
    }

    /**
     * Follows the topic's circle or marks the note's creator as a top contact; other types do
     * nothing.
     */
    public void addSpecialFocus(DynamicDataInfo dynamicDataInfo) {
        int type = dynamicDataInfo.getType();
        if (type == 1) {
            setCircleAttention(dynamicDataInfo, true);
        } else if (type == 2) {
            setSpecialFocus(dynamicDataInfo.getCreateId(), true);
        }
    }

    /**
     * Gaining focus runs the launch sync on the main feed and then refreshFragmentData.
     */
    public void onFocusChanged(boolean isFocused) {
        if (isFocused) {
            showNoteGuide();
            refreshFragmentData();
        }
    }

    /**
     * The same footer object is both the footer view and the load-more view, and both load-more
     * listeners call b(), which loads pageIndex.
     */
    public final void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(this::b);
        recyclerView.setLoadMoreListener(this::b);
        // The footer starts hidden; updateLoadMoreFooter decides when it shows.
        loadMoreFooter.hideFootView();
    }

    /**
     * Full-screen popup for hiding an item; the shield label depends on whether the item is a
     * topic. Tapping the shield row opens the confirm dialog, and cancel or a tap on the
     * background closes the popup.
     */
    public final void showPopupMenu(final DynamicDataInfo info, View parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dynamic_popwindow_view, null);
        PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView tvAddStar = view.findViewById(R.id.tvAddAttention);
        TextView tvShield = view.findViewById(R.id.tvShield);
        TextView tvReport = view.findViewById(R.id.tvReport);
        TextView tvCancel = view.findViewById(R.id.tvCancel);
        view.findViewById(R.id.llReport);
        View relativeLayout = view.findViewById(R.id.rlpop);
        View rlShield = view.findViewById(R.id.llShield);
        // The add-star entry is hidden in this menu.
        tvAddStar.setVisibility(View.GONE);
        if (info.getType() == 1) {
            tvShield.setText("不显示该小组动态");
        } else {
            tvShield.setText("不显示Ta的动态");
        }
        // 不显示功能
        rlShield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                ShareDynamicListFragmentNew.confirmHideDynamic(ShareDynamicListFragmentNew.this, info);
                popup.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popup.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popup.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        // Anchored to the bottom of the window and registered with PopupManager.
        popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().register(popup);
    }

    /**
     * Preference key for a comma-separated list of note cids created on this device; onNewNote and
     * cacheUnsyncedNoteIds write it, loadLocalInsertedNotes reads and prunes it, onDestroy removes
     * it.
     */
    public static String LATEST_INSERT_NOTE_KEY = "dynamic_lastest_insert_note";
    /**
     * Scratch list reused by loadLocalInsertedNotes; created in onAttach and cleared at each use.
     */
    public ArrayList<DynamicDataInfo> dynamicList;
    public SqliteNoteDao noteDao2;

    /**
     * Puts locally created notes at the top of page one so they show before the server lists them.
     * It runs only for page one of the main feed, not for list type 12, and list type 3 also
     * requires the current user to belong to the selected group.
     */
    public final void loadLocalInsertedNotes(int requestPage) {
        if (listType != 12
                && null == presenter
                && requestPage == 1) {// 最新插入的笔记仅在第一页填充
            if (listType == 3) {
                NoteGroup selNoteGroup = titleBar.getSelNoteGroup();
                //这里要查询当前用户是否在 这个笔记合集中，如果不在这个笔记合集中，则不要显示localstored信息。
                boolean uidInGroup = false;
                if (null != selNoteGroup) {
                    uidInGroup = PersonGroupDataManager.getInstance(activity)
                            .findGroupedContact(AccountManager.getInstance().getAccount().getPuid(),
                                    Integer.parseInt(selNoteGroup.getGroupId())) != null;
                }
                if (!uidInGroup) {
                    return;
                }
            }
            // Example: stored "a,b,"; note a is now synced (version 3) and b is not (version 0,
            // edit status 1). Both are shown, but only "b," is written back, so a is not shown
            // again from this list.
            String localInsttesNote = SharedPrefsUtils.getString6(activity, LATEST_INSERT_NOTE_KEY, "");
            StringBuilder localNewInstesNote = new StringBuilder();
            dynamicList.clear();
            if (!StringUtils3.isEmpty(localInsttesNote)) {
                String[] notes = localInsttesNote.split(",");
                for (int i = 0; i < notes.length; i++) {
                    String src = notes[i];
                    if (!StringUtils3.isEmpty(src)) {
                        // Cids missing from the local table are dropped from the stored list.
                        Note note = noteDao2.getNote(src);
                        if (null != note) {
                            NoteInfo noteInfo2 = NoteInfo.convertFromNote(note);
                            // Notes already listed are skipped and also dropped from the stored
                            // list, since the append below is never reached for them.
                            if (containsNote(noteInfo2)) {
                                continue;
                            }
                            // The stored body is parsed to get its images and plain text, because
                            // the feed row shows these instead of the raw content.
                            ContentItems contentItems = new ContentItems(activity);
                            contentItems.setContentText(note.getContent());
                            noteInfo2.setImgs(contentItems.getNoteImages());
                            noteInfo2.setContent(contentItems.getTxtContentText());
                            // The current account is set as creator because these notes were
                            // written on this device.
                            noteInfo2.setCreaterName(AccountManager.getInstance().getAccount().getName());
                            noteInfo2.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                            noteInfo2.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());

                            // Opened state and notebook name come from the local notebook; a
                            // missing notebook gives state 0 and the root folder name.
                            NoteBook noteBook = noteDao.getByLocalId(noteInfo2.getNotebookCid());
                            if (null == noteBook) {
                                noteInfo2.setOpenedState(0);
                                noteInfo2.setNotebookName(getString(R.string.comment_root_folder));
                            } else {
                                noteInfo2.setOpenedState(noteBook.getOpenedState());
                                noteInfo2.setNotebookName(noteBook.getName());
                            }
                            noteInfo2.setSchoolname(AccountManager.getInstance().getAccount().getSchoolname());
                            noteInfo2.setCreaterPic(AccountManager.getInstance().getAccount().getPic());

                            // Fixed rights for the row: deletion off, reply add, delete and top
                            // on, reply update off; read count starts at 1.
                            UserAuth userAuth = new UserAuth();
                            OperationAuth operationAuth = new OperationAuth();
                            operationAuth.setDelete(0);
                            userAuth.setOperationAuth(operationAuth);
                            ReplyAuth replyAuth = new ReplyAuth();
                            replyAuth.setDelete(1);
                            replyAuth.setAdd(1);
                            replyAuth.setTopSet(1);
                            replyAuth.setUpdate(0);
                            userAuth.setReplyAuth(replyAuth);
                            noteInfo2.setUserAuth(userAuth);
                            noteInfo2.setReadPersonCount(1);

                            DynamicDataInfo dynamicDataInfo = new DynamicDataInfo();
                            dynamicDataInfo.setType(2);
                            dynamicDataInfo.setNote(noteInfo2);
                            dynamicList.add(dynamicDataInfo);

                            // A cid is kept for next time only while its note is still at version
                            // 0 and its edit status is neither 5 nor 2.
                            if (note.getVersion() == 0
                                    && note.getEditStatus() != 5
                                    && note.getEditStatus() != 2) {
                                localNewInstesNote.append(src).append(",");
                            }
                        }
                    }
                }
            }
            String localInserttedNotes = localNewInstesNote.toString();
            // An empty result removes the key instead of storing an empty string.
            if (StringUtils3.isEmpty(localInserttedNotes)) {
                SharedPrefsUtils.remove(activity, LATEST_INSERT_NOTE_KEY);
            } else {
                SharedPrefsUtils.putString2(activity, LATEST_INSERT_NOTE_KEY, localInserttedNotes);
            }
            if (null != dynamicList && !dynamicList.isEmpty()) {
                // Inserted at index 0 in stored order, above whatever the page put in dataList.
                dataList.addAll(0, dynamicList);
            }
        }
    }

    /**
     * Opens the detail for a topic or note; selViewTag picks the entry: 1 opens normally, 2 opens
     * from the activity (notes scroll to replies), 3 opens at the last reply and does nothing when
     * there is none.
     */
    public final void openDynamicDetail(DynamicDataInfo dynamicInfo, int selViewTag) {
        int type = dynamicInfo.getType();
        if (selViewTag == 1) {
            if (type == 2) {
                // Records the start of the note open timing.
                TimeLogger.logStep("openNote", "点击笔记，开始初始化页面");
                NoteInfo noteInfo = dynamicInfo.getNote();
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("enterMarkType", 3);
                intent.putExtra("noteId", noteInfo.getCid());
                intent.putExtra("isCooperateNoteNew", noteInfo.isCooperateNote());
                // Recommended items open with the recommend source, others with the dynamic
                // source.
                if (dynamicInfo.getIsRecom() == 1) {
                    intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_RECOMMEND);
                } else {
                    intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_DYNAMIC);
                }
                intent.putExtra("createrId", noteInfo.getCreaterId());
                intent.putExtra("createrPuId", noteInfo.getCreaterPuid());
                intent.putExtra("notebookCid", noteInfo.getNotebookCid());
                // An empty notebook name is replaced with the root folder name before it is put
                // into the intent.
                if(TextUtils.isEmpty(noteInfo.getNotebookName())){
                    noteInfo.setNotebookName(getString(R.string.comment_root_folder));
                }
                // Only list type 22 lets the note open directly; list type 3 also asks for the
                // note detail view with load type 3.
                intent.putExtra("canOpenDirect", listType == 22 ? true : false);
                if (listType == 3) {
                    intent.putExtra("showNoteDetail", true);
                    intent.putExtra("loadType", 3);
                }
                intent.putExtra("notebookName", noteInfo.getNotebookName());
                startActivity(intent);
            } else if (type == 1) {
                Topic4Newest topic = dynamicInfo.getTopic();
                Group group = new Group();
                group.setId("" + topic.getCircleId());
                group.setName(topic.getCircleName());
                if (dynamicInfo.getCircle() != null) {
                    group.setBbsid(topic.getBbsid());
                }
                TopicArgsBean topicArgs = new TopicArgsBean(group,
                        topic, 5);
                if (dynamicInfo.getIsRecom() == 1) {
                    topicArgs.setExtraFrom(CommonConstants.SOURCE_RECOMMEND);
                } else {
                    topicArgs.setExtraFrom(CommonConstants.SOURCE_DYNAMIC);
                }
                TopicManager.getInstance().buildTopicIntent(getActivity(), topicArgs);
                Bundle args = new Bundle();
                // The topic object is passed through TempObjectCache under the key "topic", next
                // to its id, group and bbsid in the bundle.
                TempObjectCache.getInstance().putObject("topic", dynamicInfo.getTopic());
                args.putLong("topicId", dynamicInfo.getTopic().getId());
                args.putString("groupId", "" + dynamicInfo.getTopic().getCircleId());
                args.putString("groupName", dynamicInfo.getTopic().getCircleName());
                if (dynamicInfo.getCircle() != null) {
                    args.putString("groupBBSId", dynamicInfo.getCircle().getBbsid());
                }
                args.putInt("from", 5);
                if (dynamicInfo.getIsRecom() == 1) {
                    args.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_RECOMMEND);
                } else {
                    args.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_DYNAMIC);
                }
                Intent intent = new Intent(activity, TopicBodyActivity.class);
                intent.putExtra("args", args);
                // Request code 62228 for the topic page opened from tag 1.
                startActivityForResult(intent, 62228);
            }
        } else if (selViewTag == 2) {
            // Tag 2 opens topics with from 9 and notes with isScrollToReply, both started through
            // the activity so no result comes back to this fragment.
            if (type == 1) {
                Topic4Newest topic = dynamicInfo.getTopic();
                Group group = new Group();
                group.setId("" + topic.getCircleId());
                group.setName(topic.getCircleName());
                if (dynamicInfo.getCircle() != null) {
                    group.setBbsid(topic.getBbsid());
                }
                TopicArgsBean topicArgs = new TopicArgsBean(group,
                        topic, 9);
                if (dynamicInfo.getIsRecom() == 1) {
                    topicArgs.setExtraFrom(CommonConstants.SOURCE_RECOMMEND);
                } else {
                    topicArgs.setExtraFrom(CommonConstants.SOURCE_DYNAMIC);
                }
                TopicManager.getInstance().buildTopicIntent(getActivity(), topicArgs);

                Bundle args = new Bundle();
                TempObjectCache.getInstance().putObject("topic", dynamicInfo.getTopic());
                args.putLong("topicId", dynamicInfo.getTopic().getId());
                args.putString("groupId", "" + dynamicInfo.getTopic().getCircleId());
                args.putString("groupName", dynamicInfo.getTopic().getCircleName());
                if (dynamicInfo.getCircle() != null) {
                    args.putString("groupBBSId", dynamicInfo.getCircle().getBbsid());
                }
                args.putInt("from", 9);
                if (dynamicInfo.getIsRecom() == 1) {
                    args.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_RECOMMEND);
                } else {
                    args.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_DYNAMIC);
                }
                Intent intent = new Intent(activity, TopicBodyActivity.class);
                intent.putExtra("args", args);
                activity.startActivity(intent);
            } else if (type == 2) {//笔记
                NoteInfo noteInfo = dynamicInfo.getNote();
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("enterMarkType", 3);
                intent.putExtra("noteId", noteInfo.getCid());
                intent.putExtra("isCooperateNoteNew", noteInfo.isCooperateNote());
                if (dynamicInfo.getIsRecom() == 1) {
                    intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_RECOMMEND);
                } else {
                    intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_DYNAMIC);
                }
                intent.putExtra("canOpenDirect", listType == 22 ? true : false);
                if (listType == 3) {
                    intent.putExtra("showNoteDetail", true);
                    intent.putExtra("loadType", 3);
                }
                intent.putExtra("createrPuId", noteInfo.getCreaterPuid());
                intent.putExtra("createrId", noteInfo.getCreaterId());
                intent.putExtra("notebookCid", noteInfo.getNotebookCid());
                intent.putExtra("notebookName", noteInfo.getNotebookName());
                intent.putExtra("isScrollToReply", true);
                activity.startActivity(intent);
            }
        } else if (selViewTag == 3) {
            // Tag 3 needs the last reply's id; a topic or note without one opens nothing.
            if (type == 1) {
                LogFacade.createWriter().logger().i("ShareDynamicListFragmentNew", "openDynamicInfo...");
                Topic4Newest topic4Newest = dynamicInfo.getTopic();
                // The last reply is read twice; either null read ends the method before the topic
                // page opens.
                LastReply lastReply = topic4Newest.getLastReply();
                if (lastReply == null) {
                    return;
                }
                Group group = new Group();
                group.setId("" + topic4Newest.getCircleId());
                group.setName(topic4Newest.getCircleName());
                if (dynamicInfo.getCircle() != null) {
                    group.setBbsid(topic4Newest.getBbsid());
                }
                TopicArgsBean topicArgs = new TopicArgsBean(group,
                        topic4Newest, 3);//回复
                topicArgs.setReplyId(lastReply.getReplyId());
                if (dynamicInfo.getIsRecom() == 1) {
                    topicArgs.setExtraFrom(CommonConstants.SOURCE_RECOMMEND);
                } else {
                    topicArgs.setExtraFrom(CommonConstants.SOURCE_DYNAMIC);
                }
                TopicManager.getInstance().buildTopicIntent(getActivity(), topicArgs);

                Topic4Newest topic = dynamicInfo.getTopic();
                LastReply lastReplies = topic.getLastReply();
                if (lastReplies == null) {
                    return;
                }
                Bundle args = new Bundle();
                TempObjectCache.getInstance().putObject("topic", dynamicInfo.getTopic());
                args.putLong("topicId", topic.getId());
                args.putString("groupId", "" + topic.getCircleId());
                args.putString("groupName", topic.getCircleName());
                if (dynamicInfo.getCircle() != null) {
                    args.putString("groupBBSId", dynamicInfo.getCircle().getBbsid());
                }
                args.putInt("from", 3);
                args.putLong("replyId", lastReplies.getReplyId());
                if (dynamicInfo.getIsRecom() == 1) {
                    args.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_RECOMMEND);
                } else {
                    args.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_DYNAMIC);
                }
                Intent intent = new Intent(activity, TopicBodyActivity.class);
                intent.putExtra("args", args);
                activity.startActivity(intent);
            } else if (type == 2) {
                NoteInfo noteInfo = dynamicInfo.getNote();
                LastReply noteLastReply = noteInfo.getLastReply();
                if (noteLastReply == null) {
                    return;
                }
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("enterMarkType", 3);
                intent.putExtra("noteId", noteInfo.getCid());
                intent.putExtra("isCooperateNoteNew", noteInfo.isCooperateNote());
                // The note page is told it came from the last reply and which reply to show.
                intent.putExtra("from", CommonConstants.FROM_LAST_REPLY);
                intent.putExtra("replyId", noteLastReply.getReplyId());
                if (dynamicInfo.getIsRecom() == 1) {
                    intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_RECOMMEND);
                } else {
                    intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_DYNAMIC);
                }
                intent.putExtra("canOpenDirect", listType == 22 ? true : false);
                if (listType == 3) {
                    intent.putExtra("showNoteDetail", true);
                    intent.putExtra("loadType", 3);
                }
                intent.putExtra("createrPuId", noteInfo.getCreaterPuid());
                intent.putExtra("createrId", noteInfo.getCreaterId());
                intent.putExtra("notebookCid", noteInfo.getNotebookCid());
                intent.putExtra("notebookName", noteInfo.getNotebookName());
                activity.startActivity(intent);
            }
        }
    }

    /**
     * 打开动态创建者的好友验证页面
     */
    public void checkCreaterFriend(DynamicDataInfo dynamicInfo, boolean hasFriendShip) {
        // Opens the friend check page for the item's creator with request code 65059; the last
        // argument is the inverse of hasFriendShip. Topics use the creator uid unless it is empty,
        // then the puid; notes use the puid and stop when it is empty.
        if(null==dynamicInfo){
            return;
        }
        int type = dynamicInfo.getType();
        String puid;
        if (type == 1) {
            Topic tp = dynamicInfo.getTopic();
            if (null == tp) {
                return;
            }
            String uid = "" + tp.getCreaterId();
            puid = tp.getCreate_puid();
            if (!StringUtils3.isEmpty(uid)) {
                ValidateFriendActivity.startByUid(activity, 65059, uid, !hasFriendShip);
            } else if (!StringUtils3.isEmpty(puid)) {
                ValidateFriendActivity.startByPuid(activity, 65059, puid, !hasFriendShip);
            }
        } else if (type == 2) {
            NoteInfo note = dynamicInfo.getNote();
            if (null == note) {
                return;
            }
            puid = note.getCreaterPuid();
            if (StringUtils3.isEmpty(puid)) {
                return;
            }
            ValidateFriendActivity.startByPuid(activity, 65059, puid, !hasFriendShip);
        }
    }

    /**
     * Opens the notebook info page with request code 65289; an empty parent cid is filled from the
     * parent first. The result updates the notebook's logo, name and author in the list.
     */
    public final void openNotebookInfo(DynamicDataInfo dynamicInfo) {
        NoteBookInfo noteBook = dynamicInfo.getNotebook();
        Intent intent = new Intent(getContext(), NoteHeJiInfoActivity.class);
        if (StringUtils3.isEmpty(noteBook.getPcid()) && null != noteBook.getParent()) {
            noteBook.setPcid(noteBook.getParent().getCid());
        }
        intent.putExtra("noteBook", noteBook);
        startActivityForResult(intent, 65289);
    }

    /**
     * Merges recommendation data that arrived earlier, only once isFirstLoad is true, and then
     * clears it so it is merged once.
     */
    public final void refreshPendingRecommend() {
        if (isFirstLoad) {
            if (null != recommendList) {
                addRecommendResult(recommendList);
                adapter.notifyDataSetChanged();
                recommendList = null;
            }
        }
    }

    /**
     * Opens the note list result fragment with request code 1085.
     */
    public final void openNoteListResult() {
        Bundle arg = new Bundle();
        FragmentLauncher.startFragmentForResultFromFragment(this, NoteListResultFragment.class, arg, 1085);
    }

    /**
     * Opens the contact picker for adding members to personGroup, starting from an empty selection
     * in ContactSelectionCache; request code 1004 refreshes the whole list on success.
     */
    public void openContactPicker(PersonGroup personGroup) {
        Bundle args = new Bundle();
        args.putBoolean("showDeptList", true);
        args.putBoolean("showSearchHeader", true);
        args.remove("dept");
        args.putInt(CommonConstants.KEY_CHOOSE_TYPE, CommonConstants.CHOOSE_TYPE_GROUP_MEMBER);
        args.putInt("newTeamDept", 2);
        args.putString("pid", "");
        args.putString("from", "addGroupMember");
        args.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_ADD_GROUP_MEMBER);
        args.putBoolean("onlyChoicePerson", true);
        args.putParcelableArrayList("selectedItems", new ArrayList<>());
        args.putParcelable("personGroup", personGroup);
        args.putInt("falg", 101);
        ContactSelectionCache.setSelectedItems(new ArrayList<>());
        FragmentLauncher.startFragmentForResultFromFragment(this, AllContactNewFragment2.class, args, 1004);
    }

    /**
     * Opens a recommendation by its type: 1 topic page, 4 note page, 5 group page, 100000001 and
     * 100000006 subject web page, 200000001 profile. A missing payload ends the method for all but
     * the profile case.
     */
    public final void openRecommendItem(DynamicRecommend dynamicRecommend) {
        int recommendType = dynamicRecommend.getType();
        if (recommendType == 1) {
            DynamicTopic dynamicTopic = dynamicRecommend.getDynamicTopic();
            if (dynamicTopic == null) {
                return;
            }
            //id + circleId + circleName
            Topic topic = new Topic();
            // Only the topic id, circle id and circle name are known from a recommendation, so the
            // topic is rebuilt from those three.
            topic.setId(dynamicTopic.getId());
            Group group = new Group();
            group.setId("" + dynamicTopic.getCircleId());
            group.setName(dynamicTopic.getCircleName());
            TopicArgsBean topicArgs = new TopicArgsBean(group,
                    topic, 5);
            topicArgs.setExtraFrom(CommonConstants.SOURCE_DYNAMIC);
            TopicManager.getInstance().buildTopicIntent(getActivity(), topicArgs);

            Bundle args = new Bundle();
            args.putLong("topicId", dynamicTopic.getId());
            args.putString("groupId", "" + dynamicTopic.getCircleId());
            args.putString("groupName", dynamicTopic.getCircleName());
            args.putInt("from", 5);
            args.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_DYNAMIC);
            Intent intent = new Intent(activity, TopicBodyActivity.class);
            intent.putExtra("args", args);
            startActivityForResult(intent, 62228);
        } else if (recommendType == 4) {
            DynamicNote dynamicNote = dynamicRecommend.getDynamicNote();
            if (dynamicNote == null) {
                return;
            }
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("enterMarkType", 3);
            intent.putExtra("noteId", "" + dynamicNote.getCid());
            intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_DYNAMIC);
            intent.putExtra("createrPuId", dynamicRecommend.getPuid());
            intent.putExtra("notebookCid", dynamicNote.getNotebookCid());
            if(TextUtils.isEmpty(dynamicNote.getNotebookName())){
                dynamicNote.setNotebookName(getString(R.string.comment_root_folder));
            }
            if (listType == 3) {
                intent.putExtra("showNoteDetail", true);
            }
            intent.putExtra("notebookName", dynamicNote.getNotebookName());
            startActivity(intent);
        } else if (recommendType == 5) {
            // Group ids of zero or below are ignored.
            DynamicGroup dynamicGroup = dynamicRecommend.getDynamicGroup();
            if (dynamicGroup == null) {
                return;
            }
            int groupId = dynamicGroup.getId();
            if (groupId <= 0) {
                return;
            }
            GroupUtils.openGroupById(getActivity(), "" + groupId, null, dynamicGroup.getName());
        } else if (recommendType == 100000001) {
            DynamicSubject dynamicSubject = dynamicRecommend.getDynamicSubject();
            if (dynamicSubject == null) {
                return;
            }
            openSubjectWebPage(dynamicSubject);
        } else if (recommendType == 100000006) {
            DynamicSubject dynamicSubject = dynamicRecommend.getDynamicSubject();
            if (dynamicSubject == null) {
                return;
            }
            openSubjectWebPage(dynamicSubject);
        } else if (recommendType == 200000001) {
            DynamicPersonInfo dynamicPersonInfo = dynamicRecommend.getDynamicPersonInfo();
            Intent intent = ProfileIntents.createIntent(getContext(),
                    "" + dynamicPersonInfo.getPuid());
            startActivity(intent);
        }
    }
    public boolean hasMoreData = false;

    /**
     * Joins a recommended group through GroupJoinHelper with loader id 99, marking it joined on
     * success and reloading the user's groups from the server.
     */
    @Override
    public void onJoinGroupClick(final DynamicGroup dynamicGroup) {
        Group group = new Group();
        group.setId(dynamicGroup.getId() + "");
        group.setName(dynamicGroup.getName());
        final GroupJoinHelper joinHelper = GroupJoinHelper.newInstance(activity, group, loaderManager, 99);
        joinHelper.setJoinGroupListener(new GroupJoinHelper.JoinGroupListener() {
            @Override
            public void onJoinResult(TData<String> pResultTData) {

            }

            @Override
            public void onError(String failedMessage) {
                // A non-empty failure message is shown as a toast.
                if (!StringUtils3.isEmpty(failedMessage)) {
                    CxToast.makeText(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                            failedMessage).show();
                }
                // A fixed failure message is treated as already joined: the row is marked joined
                // and redrawn.
                if ("\u5df2\u52a0\u5165\u8fc7\u8be5\u5c0f\u7ec4".equals(failedMessage) && !dynamicGroup.isJoin()) {
                    dynamicGroup.setJoin(true);
                    ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this).notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                dynamicGroup.setJoin(true);
                ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this).notifyDataSetChanged();
                //重置子圈
                GroupManager.getInstance(getActivity()).loadGroupsFromServer(getActivity(), GroupManager.LoadMode.REFRESH);
            }
        });
        joinHelper.startLoading();
    }

    //加载显示的子圈
    public final void loadCircleData(DynamicDataInfo dDInfo) {
        // Loader 6 is destroyed first so initLoader starts a new request instead of handing back
        // the previous result.
        try {
            loaderManager.destroyLoader(6);
            loadingView.setVisibility(View.VISIBLE);
            // The URL carries the circle id, the user's uid and a 0 flag; its callback removes
            // every topic of that circle from the list.
            String url = ApiUrls.buildCircleVisibleUrl(dDInfo.getTopic().getCircleId(), AccountManager.getInstance().getAccount().getUid(), 0);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            loaderManager.initLoader(6, bundle, new CancelGroupVisibleLoaderCallback(dDInfo));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 更多的菜单按钮
     */
    public final void showMoreMenu(final DynamicDataInfo dataInfo, View parentV, int openType) {
        // No menu for a null item or inside batch edit. The anchor's cover view is shown while the
        // popup is open and hidden when it is dismissed.
        if (dataInfo == null) {
            return;
        }
        if (batchEditArg)
            return;
        final View coverView = parentV.findViewById(R.id.cover);
        final PopupWindow window;
        coverView.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(activity).inflate(R.layout.pw_toolbar_3_2, null);
        // Focusable popup sized to its content with a transparent background, so outside taps
        // reach the touch interceptor below.
        window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                coverView.setVisibility(View.GONE);
            }
        });
        // The copy button shows for every item type; each action dismisses the popup before
        // acting.
        Button button = (Button) view.findViewById(R.id.btn0_0);
        button.setVisibility(View.VISIBLE);
        View line0_0 = view.findViewById(R.id.line0_0);
        line0_0.setVisibility(View.VISIBLE);
        button.setText(getString(R.string.forward_copy));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                // openType is the item type: 1 copies the topic with a group built from its
                // circle, 2 copies the note, 5 copies the notebook.
                if (openType == 1) {
                    //圈子里复制
                    Topic topic = dataInfo.getTopic();
                    Group4Newest groupList = dataInfo.getCircle();
                    Group group = new Group();
                    group.setId(groupList.getId());
                    group.setLogo(groupList.getLogo());
                    group.setName(groupList.getName());
                    group.setIsCheck(groupList.getIsCheck());
                    topic.setGroup(group);
                    Attachment attachment = ForwardAttachmentFactory.createTopicAttachment(topic);
                    AttachmentShareHelper.copyAttachment(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                            attachment);
                } else if (openType == 2) {
                    //笔记复制
                    Attachment attachment = ForwardAttachmentFactory.createNoteInfoAttachment(
                            ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this), dataInfo.getNote());
                    AttachmentShareHelper.copyAttachment(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                            attachment);
                } else if (openType == 5) {
                    //笔记本复制
                    Attachment attachment = ForwardAttachmentFactory.createNoteBookAttachment(dataInfo.getNotebook());
                    AttachmentShareHelper.copyAttachment(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                            attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        //移动至
        Button btn0 = (Button) view.findViewById(R.id.btn0);
        btn0.setText(getString(R.string.common_move));
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                // Move goes through moveItem, which first loads the local copy.
                moveItem(dataInfo);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        View line0 = view.findViewById(R.id.line0);
        View line1 = view.findViewById(R.id.line1);
        final Button button1 = (Button) view.findViewById(R.id.btn1);
        button1.setText(getString(com.gartetor.R.string.common_delete));
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                //删除
                ShareDynamicListFragmentNew.deleteDynamic(ShareDynamicListFragmentNew.this, dataInfo);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        Button button2 = (Button) view.findViewById(R.id.btn2);
        button2.setText(getString(R.string.pcenter_notice_daiban));
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                // The to-do button sends the note as a schedule attachment through addNoteToTodo.
                ShareDynamicListFragmentNew.addNoteToTodo(ShareDynamicListFragmentNew.this, dataInfo.getNote());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        View line2 = view.findViewById(R.id.line2);
        Button button3 = (Button) view.findViewById(R.id.btn3);
        button3.setText(getString(R.string.common_batch_edit));
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                //批量编辑
                ShareDynamicListFragmentNew.startBatchEdit(ShareDynamicListFragmentNew.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Notes show move and delete, hide the to-do entry, and show batch edit only on the main
        // feed.
        if (openType == 2) {
            //笔记
            btn0.setVisibility(View.VISIBLE);
            button1.setVisibility(View.VISIBLE);
            line0.setVisibility(View.VISIBLE);

            button2.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);

            if (presenter == null) {
                button3.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
            }

            NoteInfo noteInfo = dataInfo.getNote();
            // A note created by someone else, matching neither the current puid nor the uid, loses
            // move, delete and their dividers.
            if (noteInfo != null && (!StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid())
                    && !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), noteInfo.getCreaterId()))) {
                btn0.setVisibility(View.GONE);
                button1.setVisibility(View.GONE);
                line0.setVisibility(View.GONE);

                line1.setVisibility(View.GONE);

                line0_0.setVisibility(View.GONE);

            }


        } else if (openType == 1) {
            //圈子
            btn0.setVisibility(View.GONE);
            // Topics never show move, and delete only on list type 21.
            if (listType != 21) {
                button1.setVisibility(View.GONE);
                line0_0.setVisibility(View.GONE);
            } else {
                button1.setVisibility(View.VISIBLE);
            }
            line0.setVisibility(View.GONE);

            button2.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);

        } else if (openType == 5) {
            //笔记本
            btn0.setVisibility(View.VISIBLE);
            button1.setVisibility(View.VISIBLE);
            line0.setVisibility(View.VISIBLE);

            button2.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);

            if (presenter == null) {
                button3.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
            }

            NoteBook noteBook = dataInfo.getNotebook();
            // A notebook that is null or not created by the current puid loses move, delete and
            // their dividers.
            if (noteBook == null || !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), noteBook.getCreaterPuid())) {

                btn0.setVisibility(View.GONE);
                button1.setVisibility(View.GONE);
                line0.setVisibility(View.GONE);

                line1.setVisibility(View.GONE);

                line0_0.setVisibility(View.GONE);

            }

        }
        // Measuring with unspecified specs gives the popup's natural size, needed to place it and
        // to test touches against its bounds.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int measuredWidth = view.getMeasuredWidth();
        final int measuredHeight = view.getMeasuredHeight();
        // A touch down outside the measured size, or an outside event, dismisses the popup and is
        // consumed; other touches pass on.
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();

                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && ((x < 0) || (x >= measuredWidth) || (y < 0) || (y >= measuredHeight))) {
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
        Rect rect = new Rect();
        // A hidden anchor leaves the rectangle at zero, placing the popup at the minimum offset.
        if (parentV.getVisibility() == View.VISIBLE) {
            parentV.getGlobalVisibleRect(rect);
        }
        int top = rect.top;
        // The popup sits above the anchor: anchor top minus popup height, but not less than 30dp.
        // Example: anchor top 400 px and height 300 px gives 100 px; anchor top 200 px gives -100,
        // raised to 30dp (90 px at density 3).
        int distance = 0 - measuredHeight + top;
        int min = (int) DimensionUtils.dpToPx(getContext(), 30);
        if (distance < min) {
            distance = min;
        }
        window.showAtLocation(parentV, Gravity.TOP, 0, distance);
        PopupManager.getInstance().add(window);
    }

    /**
     * Repaints the container, list, title text, search bar and title background for the current
     * night mode; called from initView and onNightModeChanged.
     */
    public final void applyTheme() {
        contentView.setBackgroundResource(NightModeHelper.getSkinResId(activity, R.color.background));
        recyclerView.setBackgroundResource(NightModeHelper.getSkinResId(activity, R.color.background));
        friendsText.setTextColor(NightModeHelper.getSkinColor(activity, R.color.CommentTextColor));
        titleBar.titleView.setTextColor(NightModeHelper.getSkinColor(activity, R.color.CommentTextColor));
        searchBar.applyMode(NightModeHelper.getMode());
        titleBar.setTitleBackgroundColor(NightModeHelper.getSkinResId(activity, R.drawable.top_toolbar_bg));
    }

    /**
     * 笔记本点赞
     */
    public final void togglePraiseNotebook(NoteBookInfo noteBook) {
        // The praise is skipped while a praise request is running or when there is no notebook.
        if (isLoading2 || noteBook == null) {
            return;
        }
        // The change is applied locally before the request. Liking adds 1 and sets the in-flight
        // flag until the answer arrives; unliking subtracts 1 without going below 0. The local
        // change is kept whatever the answer is.
        if (noteBook.getIsPraise() == 0) {
            //本地执行
            noteBook.setIsPraise(1);
            noteBook.setPraiseCount(noteBook.getPraiseCount() + 1);
            isLoading2 = true;
            viewModel.praiseNote(noteBook).observe(getViewLifecycleOwner(), new Observer<Resource2<TData<PraiseResult>>>() {
                @Override
                public void onChanged(Resource2<TData<PraiseResult>> dataApiResponse) {
                    // Loading emissions are ignored so the flag is cleared only once the request
                    // has finished.
                    if (dataApiResponse.isLoading()) return;
                    isLoading2 = false;
                }
            });
        } else {
            noteBook.setIsPraise(0);
            if (noteBook.getPraiseCount() > 0)
                noteBook.setPraiseCount(noteBook.getPraiseCount() - 1);
            viewModel.togglePraise(noteBook).observe(getViewLifecycleOwner(), new Observer<Resource2<TData<PraiseResult>>>() {
                @Override
                public void onChanged(Resource2<TData<PraiseResult>> dataApiResponse) {
                    if (dataApiResponse.isLoading()) return;
                    ShareDynamicListFragmentNew.setIsLoading(ShareDynamicListFragmentNew.this, Boolean.FALSE);
                }
            });
        }
        // Redraws at once so the new count shows before the server answers.
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the move screen with a fresh local copy of the note or notebook (request code 662).
     * When the local copy is missing, notes reset the data manager with a toast and notebooks
     * trigger a full sync.
     */
    public void moveItem(DynamicDataInfo dataInfo) {
        if (dataInfo.getNote() != null && dataInfo.getType() == 2) {
            viewModel.getNote(dataInfo.getNote().getCid()).observe(ShareDynamicListFragmentNew.this, new Observer<Note>() {
                @Override
                public void onChanged(Note note) {
                    if (note != null) {
                        Intent intent = new Intent(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                                MoveFolderActivity.class);
                        // The editor data is cleared from the local note before it goes into the
                        // intent extras.
                        note.setEditorData(null);
                        intent.putExtra("selNote", note);
                        startActivityForResult(intent, 662);
                    } else {
                        NoteDataManager.getInstance(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this))
                                .resetIfLoggedIn();
                        CxToast.makeText(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                                getString(R.string.dynamic_move_note_failed_tip)).show();
                    }
                }
            });
        } else if (dataInfo.getNotebook() != null && dataInfo.getType() == TYPE_NOTEBOOK) {
            viewModel.getNoteBook(dataInfo.getNotebook().getCid()).observe(getViewLifecycleOwner(), new Observer<NoteBook>() {
                @Override
                public void onChanged(NoteBook noteBook) {
                    if (noteBook != null) {
                        Intent intent = new Intent(getActivity(), MoveFolderActivity.class);
                        intent.putExtra("selNoteBook", noteBook);
                        startActivityForResult(intent, 662);
                    } else {
                        NoteDataManager.getInstance(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this))
                                .syncAllNoteData();
                    }
                }
            });
        }
    }

    //动态点赞
    public final void dispatchPraise(DynamicDataInfo dataInfo) {
        //分发不同点赞
        int type = dataInfo.getType();
        // Each item type has its own praise method; other types do nothing.
        if (type == 1) {
            //点赞
            togglePraiseTopic(dataInfo.getTopic());
        } else if (type == 2) {
            //点赞
            togglePraiseNote(dataInfo.getNote());
        } else if (type == TYPE_NOTEBOOK) {
            //点赞笔记本
            togglePraiseNotebook(dataInfo.getNotebook());
        }
    }

    /**
     * Load-more entry wired in initLoadMore; it calls loadPageData, which requests pageIndex,
     * already advanced past the last page shown.
     */
    public void b() {
        loadPageData();
    }

    /**
     * Opens the live page with client tools; request code 65320 returns attachments that become a
     * new note with action "live".
     */
    public void openWebViewer() {
        WebViewerParams wvp = new WebViewerParams();
        wvp.setUrl(ApiUrls.buildNoteLiveUrl(activity, 2));
        wvp.setUseClientTool(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", wvp);
        startActivityForResult(intent, 65320);
    }

    /**
     * Flips the like state and count at once, then confirms with the server. Example: isPraise 0
     * and count 4 becomes 1 and 5; if the server refuses or errors, revertPraise brings it back to
     * 0 and 4.
     */
    public final void togglePraiseNote(final NoteInfo noteInfo) {
        // A note whose praise request is still running is ignored, so taps do not stack requests.
        if (noteInfo.isPraiseing()) {
            return;
        }
        if (listType == 21) {
            NotePageLogger.logNoteMineLikesPage();
        } else if (listType == 3) {
            //特别关注动态点赞
            NotePageLogger.logSpecialFollowLikesPage();
        }
        // The URL is chosen from the state before the local flip.
        String praiseUrl = noteInfo.getIsPraise() == 0 ? ApiUrls.addNotePraiseUrl(activity, noteInfo.getCid())
                : ApiUrls.cancelNotePraiseUrl(activity, noteInfo.getCid());
        //本地修改状态
        if (noteInfo.getIsPraise() == 0) {
            noteInfo.setIsPraise(1);
            noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
        } else {
            noteInfo.setIsPraise(0);
            noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
        }
        adapter.notifyDataSetChanged();
        TopicPraiseLoader topicPraiseLoader = new TopicPraiseLoader(activity);
        noteInfo.setPraiseing(true);
        // Other screens are told the note is being praised and again when the request ends,
        // whatever its outcome.
        NoteStateNotifier.getInstance().notifyPraising(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
        topicPraiseLoader.fetchPraiseData(this, praiseUrl, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> pPraiseResultTData) {
                if (pPraiseResultTData.getResult() == 1) {
                    // A confirmed change clears the group cache and tells other screens the note
                    // changed.
                    GroupCacheManager.getInstance().clearCache();
                    NoteStateNotifier.getInstance().notifyNoteChanged(noteInfo, NotifyFrom.TOPICBODY);
                } else {
                    revertPraise(noteInfo);
                }
                noteInfo.setPraiseing(false);
                NoteStateNotifier.getInstance().notifyPraising(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
            }

            @Override
            public void onError(Throwable tr) {
                revertPraise(noteInfo);
                noteInfo.setPraiseing(false);
                NoteStateNotifier.getInstance().notifyPraising(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
            }
        });
    }

    /**
     * Reverses the local flip from togglePraiseNote by flipping the state and count again.
     */
    private void revertPraise(NoteInfo noteInfo) {
        if (noteInfo.getIsPraise() == 0) {
            noteInfo.setIsPraise(1);
            noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
        } else {
            noteInfo.setIsPraise(0);
            noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Routes to onDynamicClick with tag 3, which opens topics and notes at their last reply.
     */
    public void onDynamicShareClick(DynamicDataInfo dynamicDataInfo) {
        if (dynamicDataInfo == null) {
            return;
        }
        onDynamicClick(dynamicDataInfo, 3);
    }

    /**
     * Unlike notes, topics change their state and count only after the server confirms; a refusal
     * shows the server's error text and leaves the topic unchanged.
     */
    public final void togglePraiseTopic(final Topic4Newest praiseTopic) {
        if (listType == 21) {
            NotePageLogger.logNoteMineLikesPage();
        } else if (listType == 3) {
            //特别关注动态点赞
            NotePageLogger.logSpecialFollowLikesPage();
        }
        String praiseUrl = praiseTopic.getIsPraise() == 0 ? ApiUrls.getAddPraiseUrl(praiseTopic.getUuid(),
                AccountManager.getInstance().getAccount().getPuid()) : ApiUrls.getCancelPraiseUrl(praiseTopic.getUuid(),
                AccountManager.getInstance().getAccount().getPuid());
        TopicPraiseLoader topicPraiseLoader = new TopicPraiseLoader(activity);
        // Set before the request so notebook praises wait; cleared in both callbacks.
        isLoading2 = true;
        GroupRefreshNotifier.getInstance().notifyPraising(isLoading2, NotifyFrom.TOPICBODY, praiseTopic);
        topicPraiseLoader.fetchPraiseData(this, praiseUrl, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> pPraiseResultTData) {
                if (pPraiseResultTData.getResult() == 1) {
                    if (praiseTopic.getIsPraise() == 0) {
                        praiseTopic.setIsPraise(1);
                        praiseTopic.setPraise_count(praiseTopic.getPraise_count() + 1);
                    } else {
                        praiseTopic.setIsPraise(0);
                        praiseTopic.setPraise_count(praiseTopic.getPraise_count() - 1);
                    }
                    ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this).notifyDataSetChanged();
                    GroupCacheManager.getInstance().clearCache();
                    GroupRefreshNotifier.getInstance().notifyTopicChanged(praiseTopic, NotifyFrom.TOPICBODY);
                } else {
                    CxToast.makeText(getActivity(), pPraiseResultTData.getErrorMsg()).show();
                }
                isLoading2 = false;
                GroupRefreshNotifier.getInstance().notifyPraising(
                        isLoading2, NotifyFrom.TOPICBODY, praiseTopic);
            }

            @Override
            public void onError(Throwable tr) {
                isLoading2 = false;
                GroupRefreshNotifier.getInstance().notifyPraising(isLoading2, NotifyFrom.TOPICBODY, praiseTopic);
            }
        });
    }

    /**
     * Opens the title bar's group picker.
     */
    @Override
    public void onMoreClick(View view) {
        titleBar.showGroupPicker();
    }


    /**
     * Opens the container of an item: a topic's group (ids of zero or below are ignored), a note's
     * notebook list titled "notebook (creator)", or a notebook's parent list when it has a parent.
     */
    public final void openDynamicTarget(DynamicDataInfo dynamicDataInfo) {
        int type = dynamicDataInfo.getType();
        if (type == 1) {
            int circleId = dynamicDataInfo.getTopic().getCircleId();
            if (circleId <= 0) {
                return;//圈子id为空，无法打开
            }
            GroupUtils.openGroupById(getActivity(), "" + circleId,
                    null, dynamicDataInfo.getTopic().getCircleName());
        } else if (type == 2) {
            NoteInfo note = dynamicDataInfo.getNote();
            openNoteListActivity(note.getNotebookCid(), note.getNotebookName() + "(" + note.getCreaterName() + ")",
                    note.getCid());
        } else if (type == TYPE_NOTEBOOK) {
            NoteBookInfo notebook = dynamicDataInfo.getNotebook();
            if (notebook.getParent() != null) {
                openNoteListActivity(notebook.getParent().getCid(), notebook.getParent().getName() + "(" + notebook.getCreaterName() + ")",
                        "");
            }
        }
    }

    /**
     * Logs the comments page view for list types 21 and 3, then opens the item with tag 2.
     */
    public final void openDynamicDetail(DynamicDataInfo dynamic) {
        if (dynamic == null) {
            return;
        }
        if (listType == 21) {
            NotePageLogger.logNoteMineCommentsPage();
        } else if (listType == 3) {
            NotePageLogger.logSpecialFollowCommentsPage();
        }
        onDynamicClick(dynamic, 2);
    }

    /**
     * Opens the shared note list for a notebook with enterMarkType 3.
     */
    public final void openNoteListActivity(String noteBookId, String noteBookName, String selectNote) {
        Intent intent = new Intent(activity,
                ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", noteBookId);
        intent.putExtra("noteBookName", noteBookName);
        intent.putExtra("enterMarkType", 3);
        intent.putExtra("", selectNote);
        startActivity(intent);
    }

    /**
     * Full refresh that keeps the current rows on screen until the new page arrives. Before
     * resetting it stores the cids of unsynced notes from the current list so page one can still
     * show them.
     */
    public final void refreshData() {
        if (listType != 12 && presenter == null) {
            // For list type 3 those cids are stored only when the current user belongs to the
            // selected group.
            if (listType == 3) {
                NoteGroup currenGroup = titleBar.getSelNoteGroup();
                if (currenGroup != null && PersonGroupDataManager.getInstance(activity)
                        .findGroupedContact(AccountManager.getInstance().getAccount().getPuid(), Integer.parseInt(currenGroup.getGroupId())) != null) {
                    cacheUnsyncedNoteIds();
                }
            } else {
                cacheUnsyncedNoteIds();
            }
        }
        // Resets the cursor and recommendation page and lets the adapter ask for more again.
        pageIndex = 1;
        pageOffset = 0;
        indexUpdateTime = "";
        indexId = "";
        recommendPage = 1;
        adapter.setHasMoreData(true);
        // Alternate between recommended users and recommended groups on each refresh
        if (recommendType == 200000001) {
            // Example: 200000001 becomes 5, and the next refresh turns 5 back into 200000001, so
            // refreshes alternate recommended people and groups.
            recommendType = 5;
        } else {
            recommendType = 200000001;
        }
        // Loader 88 is destroyed and pending recommendations dropped so old data is not merged
        // into the new list.
        loaderManager.destroyLoader(88);
        recommendList = null;
        logDebug("--------refreshData-----------");
        loadPageData();
    }

    /**
     * While the title is visible it only resets the title bar to its default and redraws;
     * otherwise it resets the cursor and reloads without changing recommendType.
     */
    public void refreshFragmentData() {
        if (titleBar.titleView.getVisibility() != View.GONE) {
            titleBar.resetDefault();
            adapter.notifyDataSetChanged();
            return;
        }
        pageIndex = 1;
        adapter.setHasMoreData(true);
        pageOffset = 0;
        indexUpdateTime = "";
        indexId = "";
        loaderManager.destroyLoader(88);
        recommendList = null;
        logDebug("--------refreshFragmentData-----------");
        loadPageData();
    }

    /**
     * Hard refresh: clears the list and hides the footer at once, shows the loading view, resets
     * the cursor and recommendation paging, then loads page one.
     */
    public void refreshList2() {
        dataList.clear();
        adapter.notifyDataSetChanged();
        loadMoreFooter.hideFootView();
        loadingView.setVisibility(View.VISIBLE);
        pageIndex = 1;
        indexUpdateTime = "";
        indexId = "";
        pageOffset = 0;
        recommendPage = 1;
        loaderManager.destroyLoader(88);
        recommendList = null;
        adapter.setHasMoreData(true);
        logDebug("--------refreshList-----------");
        loadPageData();
    }


    /**
     * Must be called before onCreateView, because initView and onActivityCreated build the search
     * layout from presenter.
     */
    @Override
    public void setListener2(SearchResultListener presenter) {
        this.presenter = presenter;
    }

    /**
     * A recommendation row asking for more loads the next recommendation page.
     */
    @Override
    public void onLoadMore() {
        loadRecommendList();
    }

    /**
     * Removes recommendations the user needs no longer see, in place, stepping the index back
     * after each removal. People: drop missing entries and anyone with a relation of 1 or more by
     * puid or uid. Groups: drop missing entries and groups already joined, and mark the rest not
     * joined.
     */
    public final void filterRecommendList(List<DynamicRecommend> lis, int recommendType) {
        if (lis == null || lis.isEmpty()) {
            return;
        }
        if (recommendType == 200000001) {
            for (int i = 0; i < lis.size(); i++) {
                DynamicPersonInfo friend = lis.get(i).getDynamicPersonInfo();
                // Example: [A (already a friend), B, C (no person)] → A removed at 0, index back
                // to 0, B kept, C removed, leaving [B].
                if (friend == null) {
                    lis.remove(i);
                    i--;
                    continue;
                }
                String puid = "" + friend.getPuid();
                if (!StringUtils3.isEmpty(puid) && contactManager.getRelationByPuid(puid) >= 1) {
                    lis.remove(i);
                    i--;
                    continue;
                }
                String uid = "" + friend.getUid();
                if (!StringUtils3.isEmpty(uid) && contactManager.getRelationByUid(uid) >= 1) {
                    lis.remove(i);
                    i--;
                    continue;
                }

            }
        } else if (recommendType == 5) {
            for (int i = 0; i < lis.size(); i++) {
                DynamicGroup group = lis.get(i).getDynamicGroup();
                if (group == null) {
                    lis.remove(i);
                    i--;
                    continue;
                }
                if (!GroupManager.getInstance(activity).containsGroup("" + group.getId())) {
                    group.setJoin(false);
                } else {
                    lis.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Opens subject creation with the selected notes; selecting any notebook shows a toast and
     * opens nothing. Selected topics are skipped.
     */
    public final void shareSelectedNotes() {
        ArrayList<Note> selectedList = new ArrayList<>();
        for (DynamicDataInfo dynamicDataInfo : selectedItems) {
            if (dynamicDataInfo.getType() == 2) {
                if (dynamicDataInfo.getNote() != null) {
                    selectedList.add(dynamicDataInfo.getNote());
                }
            } else if (dynamicDataInfo.getType() == TYPE_NOTEBOOK) {
                CxToast.makeText(activity, "").show();
                return;
            }
        }
        CreateSubjectLauncher.openNotesSubject(activity, null, selectedList);
    }

    /**
     * 加载时去重
     */
    public final void replaceDuplicatedItems(List<DynamicDataInfo> list) {
        // For each incoming item, the first existing item of the same type and identity is
        // removed, then the incoming items are appended, so a re-sent item moves to the end.
        // Identity is topic id, note cid, or resource URL for types 3 and 4; notebooks are never
        // matched.
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            DynamicDataInfo dynamic = list.get(i);
            int dataType = dynamic.getType();
            for (int j = 0; j < dataList.size(); j++) {
                Parcelable itemData = dataList.get(j);
                DynamicDataInfo item;
                // Rows that are not DynamicDataInfo and items of other types are skipped.
                if (!(itemData instanceof DynamicDataInfo) || dataType != (item = (DynamicDataInfo) itemData).getType()) {
                    continue;
                }
                if (dataType == 1) {
                    if (dynamic.getTopic().getId() == item.getTopic().getId()) {
                        dataList.remove(item);
                        break;
                    }
                } else if (dataType == 2) {
                    if (StringUtils3.isEqual(dynamic.getNote().getCid(), item.getNote().getCid())) {
                        dataList.remove(item);
                        break;
                    }
                } else if (dataType == 3 || dataType == 4) {
                    if (StringUtils3.isEqual(dynamic.getData().getResUrl(), item.getData().getResUrl())) {
                        dataList.remove(item);
                        break;
                    }
                }
            }
        }
        if (!list.isEmpty()) {
            dataList.addAll(list);
        }
    }

    /**
     * 只去除已有列表中的，新的保持不变
     */
    public final void addNewItemsOnly(List<DynamicDataInfo> list) {
        // Opposite of replaceDuplicatedItems: incoming items already listed are dropped and only
        // new ones are appended, so rows on screen keep their positions. Notebooks are never
        // matched.
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            DynamicDataInfo dynamic = list.get(i);
            int dataType = dynamic.getType();
            for (int j = 0; j < dataList.size(); j++) {
                Parcelable itemData = dataList.get(j);
                if (!(itemData instanceof DynamicDataInfo)) {
                    continue;
                }
                DynamicDataInfo item = (DynamicDataInfo) itemData;
                if (dataType != item.getType()) {
                    continue;
                }
                if (dataType == 1) {
                    if (dynamic.getTopic().getId() == item.getTopic().getId()) {
                        list.remove(dynamic);
                        // The index steps back after a removal so the item that moved into this
                        // slot is checked next. Example: incoming [x, y] with x already listed
                        // removes x and then checks y at index 0.
                        i--;
                        break;
                    }
                } else if (dataType == 2) {
                    if (StringUtils3.isEqual(dynamic.getNote().getCid(), item.getNote().getCid())) {
                        list.remove(dynamic);
                        i--;
                        break;
                    }
                } else if (dataType == 3 || dataType == 4) {
                    if (StringUtils3.isEqual(dynamic.getData().getResUrl(), item.getData().getResUrl())) {
                        list.remove(dynamic);
                        i--;
                        break;
                    }
                }
            }
        }
        // This removes entries from the caller's list as well as appending to dataList.
        if (!list.isEmpty()) {
            dataList.addAll(list);
        }
    }

    /**
     * Processes a server page: on a background job it caches the JSON and fills local image paths,
     * then on the main thread merges the items, updates the cursor, footer and empty state, and
     * advances pageIndex.
     */
    public final void dealData(final TDataDynamicList<DynamicDataInfo> dynamicList, final int nextPageIndex) {
        LogFacade.createWriter().i("dynamicNote", "-----dealData-------------------");
        JobFactory.createBatchJob().submit(new BackgroundWork<List<DynamicDataInfo>>() {
            @Override
            public List<DynamicDataInfo> doInBackground() {
                // The whole response is serialized once and reused as the cache value.
                String dataJson = JsonUtils.toJson(dynamicList);
                // Cache the first pages of the list for the current account
                if (nextPageIndex != -1 && listType != -1 && dynamicList.getData().getList() != null && !dynamicList.getData().getList().isEmpty()) {
                    // Only main-feed pages below 25 with a non-empty list are cached, keyed by
                    // list type, group, page and account puid.
                    if (nextPageIndex < 25
                            && ShareDynamicListFragmentNew.getLocalCacheTask(ShareDynamicListFragmentNew.this) == null
                            && !StringUtils3.isEmpty(dataJson)) {
                        DynamicListManager.getInstance(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this))
                                .cacheDynamicList(listType, groupId,
                                        nextPageIndex, AccountManager.getInstance().getAccount().getPuid(), dataJson);
                    }
                }

                List<DynamicDataInfo> list = dynamicList.getData().getList();
                if (ShareDynamicListFragmentNew.getLocalCacheTask(ShareDynamicListFragmentNew.this) == null
                        && list != null && !list.isEmpty()) {
                    for (DynamicDataInfo
                            dynamic : list) {
                        // On the main feed, images of the user's own notes without a local path
                        // get it from the local image table by image code.
                        if (dynamic.getType() == 2) {
                            NoteInfo note = dynamic.getNote();
                            if (note == null) {
                                continue;
                            }
                            if (!StringUtils3.isEqual(note.getCreaterPuid(),
                                    AccountManager.getInstance().getAccount().getPuid())) {
                                continue;//如果不是自己创建的
                            }
                            List<NoteImage> imgs;
                            if ((imgs = note.getImgs()) == null || imgs.isEmpty()) {
                                continue;
                            }
                            for (NoteImage image : imgs) {
                                if (StringUtils3.isEmpty(image.getLocalPath())) {
                                    TopicImage topicImage = NoteImageDao.getInstance(
                                            ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this))
                                            .getById(image.getCode());
                                    if (topicImage != null) {
                                        image.setLocalPath(topicImage.getLocalPath());
                                    }
                                }
                            }
                        }
                    }
                }
                return list;
            }
        }).enqueueWithLifecycle(this, new TaskCallback<List<DynamicDataInfo>>() {
            @Override
            public void onComplete(List<DynamicDataInfo> list) {
                if (ImageLoader2.isActivityDestroyed(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this))) {
                    return;
                }
                // Page one clears the list and decides the attention header, as cacheObserver
                // does.
                if (nextPageIndex == 1) {
                    LogFacade.createWriter().i("dynamicNote", "-----dealData----------------mNoteList.clear2();--------------");
                    logDebug("-----dealData----------------mNoteList.clear2();--------------");
                    dataList.clear();
                    if (listType == 1 && dynamicList.getData().getJudgeAttention() == 1
                            && !StringUtils3.isEmpty(dynamicList.getData().getMsg())
                            && ShareDynamicListFragmentNew.getLocalCacheTask(ShareDynamicListFragmentNew.this) == null) {
                        ShareDynamicListFragmentNew.getEmptyTipText(ShareDynamicListFragmentNew.this).setText(dynamicList.getData().getMsg());
                        ShareDynamicListFragmentNew.getNoticeView(ShareDynamicListFragmentNew.this).setVisibility(View.VISIBLE);
                        ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this).setShowAddFocus(true);
                    } else {
                        ShareDynamicListFragmentNew.getNoticeView(ShareDynamicListFragmentNew.this).setVisibility(View.GONE);
                        ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this).setShowAddFocus(false);
                    }
                }
                loadingView.setVisibility(View.GONE);
                ShareDynamicListFragmentNew.setRefreshing(ShareDynamicListFragmentNew.this, true);
                indexUpdateTime = "" + dynamicList.getData().getIndex_updateTime();
                ShareDynamicListFragmentNew.setSelectedUids(ShareDynamicListFragmentNew.this, dynamicList.getData().getWordSegmentation());
                indexId = "" + dynamicList.getData().getIndex_Id();
                // On the main feed the items are appended and then locally created notes are put
                // on top for page one; a search page only appends.
                if (ShareDynamicListFragmentNew.getLocalCacheTask(ShareDynamicListFragmentNew.this) == null) {
                    ShareDynamicListFragmentNew.mergeLoadedList(ShareDynamicListFragmentNew.this, list);
                    ShareDynamicListFragmentNew.invokeLoadPage(ShareDynamicListFragmentNew.this, nextPageIndex);
                } else {
                    if (list != null && !list.isEmpty()) {
                        dataList.addAll(list);
                    }
                }
                ShareDynamicListFragmentNew.setIsScrolling(ShareDynamicListFragmentNew.this, true);
                // The list size after page 3 is kept in pageOffset.
                if (nextPageIndex == 3) {
                    ShareDynamicListFragmentNew.setTotalCount(ShareDynamicListFragmentNew.this, dataList.size());
                }
                LogFacade.createWriter().i("dynamicNote", "-----------dealData--------====" + dataList.size());
                if (ShareDynamicListFragmentNew.getCallback(ShareDynamicListFragmentNew.this) != null) {
                    ShareDynamicListFragmentNew.getCallback(ShareDynamicListFragmentNew.this).onLoadingChanged(!dataList.isEmpty());
                }
                ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this).notifyDataSetChanged();
                // End of paging is decided as in cacheObserver: list type 12 by count or page
                // count, other types by an update time of "-1".
                if (listType == 12) {
                    if (ShareDynamicListFragmentNew.getLocalCacheTask(ShareDynamicListFragmentNew.this) == null) {
                        int allCount = dynamicList.getData().getAllCount();
                        if (dataList.size() >= allCount) {
                            ShareDynamicListFragmentNew.getRecyclerView(ShareDynamicListFragmentNew.this).loadMoreFinish(false, false);
                            ShareDynamicListFragmentNew.getLoadMoreFooter(ShareDynamicListFragmentNew.this).onLoadFinish(false, false);
                        } else {
                            ShareDynamicListFragmentNew.getRecyclerView(ShareDynamicListFragmentNew.this).loadMoreFinish(false, true);
                            ShareDynamicListFragmentNew.getLoadMoreFooter(ShareDynamicListFragmentNew.this).onLoadFinish(false, true);
                        }
                    } else {
                        if (dynamicList.getData().getPage() >= dynamicList.getData().getPageCount()) {
                            ShareDynamicListFragmentNew.getRecyclerView(ShareDynamicListFragmentNew.this).loadMoreFinish(false, false);
                            ShareDynamicListFragmentNew.getLoadMoreFooter(ShareDynamicListFragmentNew.this).onLoadFinish(false, false);
                        } else {
                            ShareDynamicListFragmentNew.getRecyclerView(ShareDynamicListFragmentNew.this).loadMoreFinish(false, true);
                            ShareDynamicListFragmentNew.getLoadMoreFooter(ShareDynamicListFragmentNew.this).onLoadFinish(false, true);
                        }
                    }
                }
                else {
                    if (indexUpdateTime.equals("-1")) {
                        ShareDynamicListFragmentNew.getRecyclerView(ShareDynamicListFragmentNew.this).loadMoreFinish(false, false);
                        ShareDynamicListFragmentNew.getLoadMoreFooter(ShareDynamicListFragmentNew.this).onLoadFinish(false, false);
                    } else {
                        ShareDynamicListFragmentNew.getRecyclerView(ShareDynamicListFragmentNew.this).loadMoreFinish(false, true);
                        ShareDynamicListFragmentNew.getLoadMoreFooter(ShareDynamicListFragmentNew.this).onLoadFinish(false, true);
                    }
                }
                ShareDynamicListFragmentNew.hideLoading(ShareDynamicListFragmentNew.this);
                // An empty list shows the server's message, or the no-data string when it sent
                // none.
                if (dataList.isEmpty()) {
                    ShareDynamicListFragmentNew.getEmptyTextView(ShareDynamicListFragmentNew.this).setVisibility(View.VISIBLE);
                    if (StringUtils3.isEmpty(dynamicList.getMsg())) {
                        ShareDynamicListFragmentNew.getEmptyTextView(ShareDynamicListFragmentNew.this).setText(R.string.has_no_data);
                    } else {
                        ShareDynamicListFragmentNew.showEmptyMessage(ShareDynamicListFragmentNew.this, dynamicList.getMsg());
                    }
                } else {
                    ShareDynamicListFragmentNew.getEmptyTextView(ShareDynamicListFragmentNew.this).setVisibility(View.GONE);
                }
                if (ShareDynamicListFragmentNew.getLocalCacheTask(ShareDynamicListFragmentNew.this) == null) {
                    // Main-feed results are also copied into the view model's static cache through
                    // saveListState.
                    ShareDynamicListFragmentNew.cacheDynamicNoteList(ShareDynamicListFragmentNew.this);
                }
                // The page after the one just merged is requested next.
                pageIndex = nextPageIndex + 1;
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    /**
     * Removes every note whose creator uid or puid matches the event's pair, then redraws and
     * updates the empty state. The loop runs backwards so removals do not shift items not yet
     * checked.
     */
    @Subscribe
    public void hideOtherNoteList(UserPair pair) {
        String uid = pair.getUid();
        String puid = pair.getPuid();
        for (int i = dataList.size() - 1; i >= 0; i--) {
            Parcelable data = dataList.get(i);
            if (data instanceof DynamicDataInfo
                    && ((DynamicDataInfo) data).getType() == 2) {
                NoteInfo note = ((DynamicDataInfo) data).getNote();
                if (!StringUtils3.isEqual(note.getCreaterId(), uid)
                        && !StringUtils3.isEqual(note.getCreaterPuid(), puid)) {
                    continue;
                }
                dataList.remove(data);
            }
        }
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }


    /**
     * Opens the note editor after a 1000 ms click throttle. The notebook comes from
     * NoteRecordHelper: "-1" becomes a placeholder notebook with cid "-1", another cid is looked
     * up locally, an empty one falls back to findByName.
     */
    public void createNote(String action, ArrayList<Attachment> list, ArrayList<ForwardPictureInfo> picList, String ocr_text) {
        if (CommonUtils2.isClickThrottledFor(1000L)) {
            return;
        }
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        String noteBookCid = NoteRecordHelper.resolveNoteBookCid(activity, 1);
        NoteBook book = null;
        if (!TextUtils.isEmpty(noteBookCid)) {
            if ("-1".equals(noteBookCid)) {
                book = new NoteBook();
                book.setCid("-1");
            } else {
                book = NoteBookDao.getInstance(activity).getByLocalId(noteBookCid);
            }
        } else {
            book = noteDao.findByName(null, "");
        }
        intent.putExtra("noteBook", book);
        intent.putExtra("action", action);
        // OCR text, attachments and pictures are added only when present.
        if (!StringUtils3.isEmpty(ocr_text)) {
            intent.putExtra("", ocr_text);
        }
        intent.putExtra("useNewEditor", true);
        intent.putExtra("isSaveDraft", true);
        if (list != null) {
            intent.putExtra("listAttachment", list);
        }
        if (picList != null) {
            intent.putExtra("pictureList", picList);
        }
        // When the new-note setting is on, the editor opens as a cooperative note.
        if (NoteConfigUtil.isNewNoteEnabled(getContext())) {
            intent.putExtra("isCooperateNoteNew", true);
        }
        intent.putExtra(CommonConstants.EXTRA_KEY, CommonConstants.EXTRA_VALUE);
        // List type 3 opens the editor with showNoteDetail and no result; other types use request
        // code 62226.
        if (listType == 3) {
            intent.putExtra("showNoteDetail", true);
            startActivity(intent);
        } else {
            startActivityForResult(intent, 62226);
        }
    }

    /**
     * Opens the editor only when ensureUserName returns true.
     */
    public void createNoteIfLoggedIn(String action) {
        if (!UserNameChecker.ensureUserName(getContext(), false)) {
            return;
        }
        createNote(action, null, null, null);
    }
    /**
     * Assigned nowhere in the shown code.
     */
    public View headerContent;


    /**
     * Records, on a background job, the cids of notes on screen still unsynced locally, so the
     * next page one can put them back on top. The list is copied first so later changes to
     * dataList do not affect the job.
     */
    public final void cacheUnsyncedNoteIds() {
        final List<Parcelable> tempDataList = new ArrayList<>(dataList);
        JobFactory.createBatchJob().submit(new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() {
                StringBuilder stringBuilder = new StringBuilder();
                if (!tempDataList.isEmpty()) {
                    // Only the first 20 items are checked
                    int size = tempDataList.size() > 20 ? 20 : tempDataList.size();
                    // Example: with 25 rows where rows 3 and 22 are unsynced notes, only row 3's
                    // cid is stored, because only the first 20 rows are checked.
                    for (int i = 0; i < size; i++) {
                        Parcelable dynamicDataInfo = tempDataList.get(i);
                        if (dynamicDataInfo instanceof DynamicDataInfo) {
                            if (((DynamicDataInfo) dynamicDataInfo).getType() == 2) {
                                Note note = ((DynamicDataInfo) dynamicDataInfo).getNote();
                                String cid = note.getCid();
                                if (!StringUtils3.isEmpty(cid)) {
                                    Note localNote = getNoteDao(ShareDynamicListFragmentNew.this).getNote(cid);
                                    // Unsynced means local version 0 with an edit status other
                                    // than 5 and 2, the same test loadLocalInsertedNotes uses to
                                    // keep a cid.
                                    if (localNote != null && localNote.getVersion() == 0 && localNote.getEditStatus() != 5 && localNote.getEditStatus() != 2) {
                                        stringBuilder.append(cid).append(",");
                                    }
                                }
                            }
                        }
                    }
                }
                String cacheTemp = stringBuilder.toString();
                // An empty result leaves the stored value as it was; a non-empty one replaces it
                // whole.
                if (!StringUtils3.isEmpty(cacheTemp)) {
                    SharedPrefsUtils.putString2(getActivity28(ShareDynamicListFragmentNew.this), LATEST_INSERT_NOTE_KEY, cacheTemp);
                }
                return null;
            }
        }).execute();
    }


    /**
     * Handles a network page delivered through dynamicListObserver. It updates the header, cursor,
     * footer, empty text and pageIndex around what dataList holds; the response's items are not
     * added to dataList here.
     */
    public final void handleListResult(TDataDynamicList<DynamicDataInfo> tDataList) {
        // A null value is ignored and leaves the loading view as it was.
        if (tDataList == null) return;
        int page = tDataList.getPage();
        int result = tDataList.getResult();
        if (result == 1 && tDataList.getData() != null) {
            if (page == 1) {
                //是否有推荐列表
                if (listType == 1 && tDataList.getData().getJudgeAttention() == 1
                        && !StringUtils3.isEmpty(tDataList.getData().getMsg()) && presenter == null) {
                    // The header rule matches cacheObserver: list type 1, judgeAttention 1, a
                    // message, and the main feed.
                    emptyTipText.setText(tDataList.getData().getMsg());
                    headerView.setVisibility(View.VISIBLE);
                    adapter.setShowAddFocus(true);
                } else {
                    headerView.setVisibility(View.GONE);
                    adapter.setShowAddFocus(false);
                }

            }
            loadingView.setVisibility(View.GONE);
            // Marks that a server page has arrived; loadLocalCache then skips the cache while the
            // network is up.
            isRefreshing = true;
            indexUpdateTime = tDataList.getData().getIndex_updateTime() + "";
            selectedFriendIds = tDataList.getData().getWordSegmentation();
            indexId = tDataList.getData().getIndex_Id() + "";
            if (page == 3)
                pageOffset = dataList.size();
            if (callback != null) {
                callback.onLoadingChanged(!dataList.isEmpty());
            }
            adapter.notifyDataSetChanged();
            // End of paging: list type 12 on the main feed compares the list size with allCount,
            // on search page with pageCount; other types stop at update time "-1".
            if (listType == 12) {

                if (presenter == null) {
                    int loadedCount = tDataList.getData().getAllCount();
                    if ((dataList.size()) >= loadedCount) {
                        recyclerView.loadMoreFinish(false, false);
                        loadMoreFooter.onLoadFinish(false, false);
                    } else {
                        recyclerView.loadMoreFinish(false, true);
                        loadMoreFooter.onLoadFinish(false, true);
                    }
                } else {
                    if (tDataList.getData().getPage() >= tDataList.getData().getPageCount()) {
                        recyclerView.loadMoreFinish(false, false);
                        loadMoreFooter.onLoadFinish(false, false);
                    } else {
                        recyclerView.loadMoreFinish(false, true);
                        loadMoreFooter.onLoadFinish(false, true);
                    }
                }
            } else {
                if (indexUpdateTime.equals("-1")) {
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.onLoadFinish(false, false);
                } else {
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }
            }
            // Recomputed after the load-more state so the footer matches the new row count.
            updateLoadMoreFooter();
            if (dataList.isEmpty()) {
                emptyTextView.setVisibility(View.VISIBLE);
                if (StringUtils3.isEmpty(tDataList.getMsg())) {
                    emptyTextView.setText(R.string.has_no_data);
                } else {
                    // A server message goes through showEmptyTip, which may turn part of it into a
                    // link.
                    showEmptyTip(tDataList.getMsg());
                }
            } else {
                emptyTextView.setVisibility(View.GONE);
            }
            // The next load-more asks for the page after this one.
            pageIndex = page + 1;
        } else if (result == -2) {
            // Result -2 and any other failure are handled the same way: the footer is recomputed,
            // loading hides, and the reload view shows only if nothing is listed.
            updateLoadMoreFooter();
            loadingView.setVisibility(View.GONE);
            if (dataList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            updateLoadMoreFooter();
            loadingView.setVisibility(View.GONE);
            if (dataList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Writes to the persistent log with this class name as the tag.
     */
    public void logDebug(String message) {
        LogFacade.createWriter().persist().i("ShareDynamicListFragmentNew", message);
    }


    /**
     * Deletes a note through the view model. If the removal did not report true, the note is sent
     * through shareNote; in every case the row is removed, other screens are told, the empty state
     * updates and the note is uploaded by cid.
     */
    public final void observeNoteDeletion(final DynamicDataInfo info) {
        viewModel.removeNote(info.getNote()).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                boolean removeState = false;
                // Any value other than a Boolean counts as a failed removal.
                if (o != null && o instanceof Boolean) {
                    removeState = (Boolean) o;
                }
                if (!removeState) {
                    invokeNa(ShareDynamicListFragmentNew.this, info.getNote());
                }
                dataList.remove(info);
                getAdapter(ShareDynamicListFragmentNew.this).notifyDataSetChanged();
                // Subscribers get a NoteHolder; onNoteDel here finds nothing to remove because the
                // row is already gone.
                EventBus.getDefault().post(new NoteHolder(info.getNote()));
                // Stamps lastUpdateTime so refreshNoteList ignores refresh events for the next
                // 7000 ms.
                setIndexUpdateTime(ShareDynamicListFragmentNew.this, System.currentTimeMillis());
                invokeJb(ShareDynamicListFragmentNew.this);
                //删除笔记
                NoteDataManager.getInstance(getActivity28(ShareDynamicListFragmentNew.this)).uploadNoteByCid(info.getNote().getCid(), null);
            }
        });
    }


    /**
     * Moves the collapsing app bar back to offset 0 and shows the top or bottom part of the nested
     * scroll layout depending on whether the indicator is visible.
     */
    public final void resetAppBarOffset() {
        if (appBarLayout != null) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            CoordinatorLayout.Behavior behavior = lp.getBehavior();
            if (behavior instanceof AppBarLayout.Behavior) {
                AppBarLayout.Behavior appBarBehavior = (AppBarLayout.Behavior) behavior;
                if (appBarBehavior.getTopAndBottomOffset() != 0) {
                    appBarBehavior.setTopAndBottomOffset(0);
                }
            }
        }
        if (nestedScrollLayout != null && avatarView != null) {
            if (avatarView.getVisibility() == View.VISIBLE) {
                nestedScrollLayout.showTop();
            } else {
                nestedScrollLayout.showBottom();
            }
        }
    }

    /**
     * Deletes a notebook through the share repository; on its answer the row is removed, the empty
     * state updated and the notebook uploaded by cid. Items without a notebook are ignored.
     */
    public final void observeNoteBookDeletion(final DynamicDataInfo info) {
        if (info == null || info.getNotebook() == null) return;
        NoteShareRepository.getInstance().saveNoteBook(info.getNotebook(), getActivity())
                .observe(this, new Observer<Object>() {
                    @Override
                    public void onChanged(Object s) {
                        dataList.remove(info);
                        getAdapter(ShareDynamicListFragmentNew.this).notifyDataSetChanged();
                        invokeJb(ShareDynamicListFragmentNew.this);
                        //删除数据
                        NoteDataManager.getInstance(getActivity28(ShareDynamicListFragmentNew.this)).uploadNoteByCid(info.getNotebook().getCid(), null);
                    }
                });
    }

    /**
     * The choice bar is shown exactly while something is selected.
     */
    public final void updateChoiceBarVisibility() {
        if (selectedItems.isEmpty()) {
            choiceBar.setVisibility(View.GONE);
        } else {
            choiceBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Starts the share request for a note; the answer is observed but not read.
     */
    public final void observeNoteSync(final Note note) {
        if (note == null) return;
        viewModel.shareNote(note).observe(this, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(Resource2<TData<String>> response) {
                // The response is not used
            }
        });
    }

    /**
     * No-op when the mode is unchanged. Leaving choice mode clears the selection and hides the
     * choice bar before the adapter redraws.
     */
    public void setChoiceMode(boolean choiceModel) {
        if (choiceModel == batchMode) return;
        if (!choiceModel) {
            selectedItems.clear();
            updateChoiceBarVisibility();
        }
        batchMode = choiceModel;
        if (adapter != null) {
            adapter.setChoiceModel(batchMode);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the person group fragment with its title; request code 1097 reloads the title bar's
     * groups on return.
     */
    @Override
    public void onPickerCancelled() {
        Bundle bundle = new Bundle();
        bundle.putString("title", getContext().getString(R.string.pcenter_message_my_Persongroup));
        FragmentLauncher.startFragmentForResultFromFragment(this,
                PersonGroupFragment.class, bundle, 1097);
    }

    /**
     * Deletes the selected items locally, refusing if any is someone else's: notes get a status
     * update and a NoteHolder event, notebooks are deleted from their table. Topics in the
     * selection stay.
     */
    public final void deleteSelectedItems() {
        if (containsOthersItems()) {
            return;
        }
        for (DynamicDataInfo info : selectedItems) {
            if (info.getType() == 2 && info.getNote() != null) {
                noteDao2.updateNoteStatus(info.getNote());
                dataList.remove(info);
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new NoteHolder(info.getNote()));
            } else if (info.getType() == TYPE_NOTEBOOK && info.getNotebook() != null) {
                noteDao.deleteBook(info.getNotebook());
                dataList.remove(info);
                adapter.notifyDataSetChanged();
            }
        }
        // Suppresses refreshNoteList for 7000 ms after the deletion.
        lastUpdateTime = System.currentTimeMillis();
        updateEmptyState();
        // Lets the data manager push the local deletions to the server.
        NoteDataManager.getInstance(activity).resetIfLoggedIn();
    }

    /**
     * Passing true shows the delete and move covers and makes both buttons not clickable; false
     * hides the covers and makes them clickable again.
     */
    public final void setChoiceBarEnabled(boolean enable) {
        if (enable) {
            deleteCover.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            deleteView.setClickable(false);
            footerView.setClickable(false);
        } else {
            deleteCover.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            deleteView.setClickable(true);
            footerView.setClickable(true);
        }
    }

    /**
     * Second half of setup, after the view exists. The view model is scoped to the host activity,
     * so other fragments of that activity share it and its static caches.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(getActivity()).get(DynamicNoteViewModel.class);
        LogFacade.createWriter().i("DynamicNoteViewModel", viewModel.toString());
        loadState = getResources().getDisplayMetrics().heightPixels;
        // Paired with removeAccountListener in onDestroy; a successful account change calls
        // refreshList.
        AccountManager.getInstance().addAccountListener(this, accountListener);
        // A search page hides the title bar; the main feed outside batch edit sets its buttons,
        // title text and title bar listeners.
        if (presenter != null) {
            titleBar.setVisibility(View.GONE);
        } else if (!batchEditArg) {
            addButton.setCompoundDrawablesWithIntrinsicBounds(NightModeHelper.getSkinResId(activity,
                    R.drawable.ic_new_topic), 0, 0, 0);
            addButton.setVisibility(View.VISIBLE);
            retryButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_dynamic_notebook, 0, 0, 0);
            retryButton.setVisibility(View.GONE);
            friendsText.setText("好友");
            friendsText.setVisibility(View.GONE);
            titleBar.setNoteGroupListener(this);
            titleBar.setRadioGroupCheckedListener(this);
            friendsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are consumed without further action
                }
            });
            // The friends label is clickable only when the service config's no-note option is 0.
            if (ServiceAppConfig.getCurConfig().getNoNoteOptions() == 0) {
                friendsText.setClickable(true);
            } else {
                friendsText.setClickable(false);
            }
        }
        // Row click listeners must be in place before data arrives.
        setAdapterListeners();
        loadNoteGroup(new LoginAction() {
            @Override
            public void run() {
                // On the main feed in batch edit, the list, cursor and footer state come from the
                // static caches, and the scroll is restored after 500 ms to maxCount - 1 at
                // offsetY. Example: maxCount 5 scrolls to position 4.
                if (getLocalCacheTask(ShareDynamicListFragmentNew.this) == null) {
                    if (getHasPendingRefresh(ShareDynamicListFragmentNew.this)) {
                        dataList.addAll(DynamicNoteViewModel.getCachedParcelables());
                        getAdapter(ShareDynamicListFragmentNew.this).notifyDataSetChanged();
                        invokeKa(ShareDynamicListFragmentNew.this, DynamicNoteViewModel.getCachedDynamicList());
                        getHandler(ShareDynamicListFragmentNew.this).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getLayoutManager(ShareDynamicListFragmentNew.this).scrollToPositionWithOffset(
                                        getMaxCount(ShareDynamicListFragmentNew.this) - 1,
                                        getSortType(ShareDynamicListFragmentNew.this));
                            }
                        }, 500);
                    }
                    // Only the main feed listens to the local cache.
                    getViewModel(ShareDynamicListFragmentNew.this).getDynamicListLiveData().observe(getViewLifecycleOwner(), cacheObserver);
                }
                // Both page kinds listen for server pages.
                getViewModel(ShareDynamicListFragmentNew.this).getUrlListLiveData().observe(getViewLifecycleOwner(), dynamicListObserver);
                if (getHasPendingRefresh(ShareDynamicListFragmentNew.this)) {
                    setHasMore(ShareDynamicListFragmentNew.this, false);
                } else {
                    // Outside batch edit, the first load starts here; the main feed then checks
                    // for drafts to sync.
                    invokeIa(ShareDynamicListFragmentNew.this);
                    setHasMore(ShareDynamicListFragmentNew.this, false);
                    if (getLocalCacheTask(ShareDynamicListFragmentNew.this) == null) {
                        invokeHbNoArg(ShareDynamicListFragmentNew.this);
                    }
                }
            }

        });
        logDebug("-----onActivityCreated---------------------");
        LogcatUploader.getInstance();
    }

    /**
     * Dispatches results by request code: 65059 redraws, 1004 hard refresh, 65320 live
     * attachments, 62241 camera, 1096 batch edit return, 62247 log file, 65289 notebook edits,
     * 1097 group reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 65059) {
            adapter.notifyDataSetChanged();
            // After the friend page, list type 12 may trigger a new-note cover guide.
            if (resultCode == Activity.RESULT_OK && listType == 12) {
                if (CoverGuideManager.getInstance().shouldShowNewNoteCover322()) {
                    CoverGuideManager.getInstance().notifyNewNoteCover(1);
                }
            }
        } else if (requestCode == 1004) {
            if (resultCode == Activity.RESULT_OK) {
                refreshList2();
            }
        } else if (requestCode == 65320) {
            // Attachments returned for a new note
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Attachments from the live page become a new note with action "live".
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null) createNote("live", attachmentList, null, null);
            }
        } else if (requestCode == 62241) {
            if (resultCode == Activity.RESULT_OK) {
                // data is read without a null check once the result is OK.
                JCameraResult result = data.getParcelableExtra("data");
                ArrayList<ForwardPictureInfo> mList = new ArrayList<>();
                if (result != null) {
                    int mode = result.getOptMode();
                    //图片
                    if (mode == 1) {
                        // Images: each URI's scheme-specific part is used as a local path, and the
                        // OCR text goes with them into a new "camera" note; an empty image list
                        // opens nothing.
                        List<Uri> uriList = result.getImageUris();
                        if (uriList == null || uriList.isEmpty())
                            return;

                        String ocrText = result.getOcrResult();
                        for (Uri uri1 : uriList) {
                            String path = uri1.getSchemeSpecificPart();
                            ForwardPictureInfo info = new ForwardPictureInfo();
                            info.setLocalPath(path);
                            mList.add(info);
                        }
                        Uri uri = uriList.get(uriList.size() - 1);
                        String path = uri.getSchemeSpecificPart();

                        File file = new File(path);
                        createNote("camera", null, mList, ocrText);
                    } else if (mode == 2) {
                        //视频
                        Uri uri = result.getVideoUri();
                        // Videos: the attachment is built on the background pool and createNote
                        // runs on the main handler, and only when an attachment was built.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {

                                final Attachment attachment = VideoAttachmentHelper.createVideoAttachment(getContext(), uri);
                                getHandler(ShareDynamicListFragmentNew.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (attachment != null) {
                                            ArrayList<Attachment> attachments = new ArrayList<>();
                                            attachments.add(attachment);
                                            createNote("camera", attachments, null, null);
                                        }
                                    }
                                });
                            }
                        };

                        backgroundExecutor.execute(runnable);

                    }
                }
            }
        } else if (requestCode == 1096) {
            // Restores the cached list and the returned scroll position
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Returned by the batch edit page; both default to 0.
                int scrollPosition = data.getIntExtra("scrollPosition", 0);
                int offsetY = data.getIntExtra("offsetY", 0);
                LogFacade.createWriter()
                        .i("offsetY", "------scrollPosition-----=" + scrollPosition + "------offsetY----=" + offsetY);
                // The list is replaced with the batch edit page's copy from the static cache, then
                // the cached page result reapplies cursor and footer state.
                dataList.clear();
                dataList.addAll(DynamicNoteViewModel.getCachedParcelables());
                adapter.notifyDataSetChanged();

                handleListResult(DynamicNoteViewModel.getCachedDynamicList());

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A returned position and offset of 0 scroll to the top; otherwise the
                        // position is moved down one. Example: position 4 with offset -30 scrolls
                        // to 5 with -30.
                        if (scrollPosition == 0 && offsetY == 0) {
                            getLayoutManager(ShareDynamicListFragmentNew.this).scrollToPositionWithOffset(scrollPosition, offsetY);
                        } else {
                            getLayoutManager(ShareDynamicListFragmentNew.this).scrollToPositionWithOffset(scrollPosition + 1, offsetY);
                        }
                    }
                }, 500);
            }
        } else if (requestCode == 62247) {
            // Chosen log file
            if (resultCode == Activity.RESULT_OK && data != null) {
                ImportFileInfo fileInfo = (ImportFileInfo) data.getSerializableExtra("file");
                // Only existing files ending in .log are uploaded; others show a toast.
                if (fileInfo != null && fileInfo.exists() && fileInfo.getName().endsWith(".log")) {
                    LogcatUploader.getInstance().uploadLog(fileInfo.getAbsolutePath());
                } else {
                    CxToast.makeText(activity, "请选择日志文件！").show();
                }
            }
        } else if (requestCode == 65289) {
            // Updates the edited notebook in the list
            if (resultCode == Activity.RESULT_OK && data != null) {
                NoteBook noteBook = data.getParcelableExtra("hejiNoteBook");
                if (noteBook != null) {
                    for (Parcelable p : dataList) {
                        // Items that are not DynamicDataInfo are skipped. Only the first type 5
                        // notebook with the same cid is updated, and the loop then stops.
                        if (!(p instanceof DynamicDataInfo)) continue;
                        DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) p;
                        if (dynamicDataInfo.getType() == TYPE_NOTEBOOK && dynamicDataInfo.getNotebook() != null) {
                            if (StringUtils3.isEqual(noteBook.getCid(), dynamicDataInfo.getNotebook().getCid())) {
                                dynamicDataInfo.getNotebook().setLogo(noteBook.getLogo());
                                dynamicDataInfo.getNotebook().setName(noteBook.getName());
                                dynamicDataInfo.getNotebook().setAuthorName(noteBook.getAuthorName());
                                break;
                            }
                        }
                    }
                    // Redraws whether or not a matching notebook was found.
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 1097) {
            titleBar.loadGroups();
        }
    }
    /**
     * Matches the page size of 20 passed to every URL builder in loadData.
     */
    public static final int PAGE_SIZE = 20;
    public static final int REQUEST_CODE_SEARCH = 88;
    /**
     * Year from the last YearHolder event; onTimeChange refreshes only when it differs.
     */
    public int pageNumber;
    /**
     * Live status manager fetched in onAttach; onResume and onPause call it as well.
     */
    public LiveStatusManager chatManager;

    /**
     * Runs first: stores the activity and loader manager, starts and clears the live status
     * manager, and gets the DAOs and contact cache that later code reads without null checks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
        chatManager = LiveStatusManager.getInstance(activity);
        chatManager.onStart();
        chatManager.clearItems();
        noteDao = NoteBookDao.getInstance(this.activity);
        noteDao2 = SqliteNoteDao.getInstance(this.activity);
        contactManager = PersonGroupDataManager.getInstance(this.activity);
        // The scratch list used by loadLocalInsertedNotes.
        dynamicList = new ArrayList<>();

    }

    /**
     * Back presses are not consumed here.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * A go-to-top event of type 1 scrolls up and refreshes the list.
     */
    @Subscribe
    public void onBackTop(GoToTopEvent goToTopEvent) {
        if (goToTopEvent.getType() == 1) {
            refreshList();
        }
    }

    /**
     * Routes clicks by view identity. The left button finishes the activity, taps on the title
     * bar's own left button are ignored, and the remaining views each start their action.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == retryButton) {
            activity.finish();
        } else if (v != titleBar.leftButton) {
            if (v == searchBar) {
                Intent intent = new Intent(activity, ShareDynamicSearchActivity.class);
                // The search screen gets this fragment's arguments, or a new bundle with the
                // current list type and group when it has none.
                Bundle args = getArguments();
                if (args == null) {
                    args = new Bundle();
                    args.putInt("shareDynamicType", listType);
                    args.putString(FRIEND_GROUP_KEY, groupId);
                }
                intent.putExtras(args);
                startActivity(intent);
            } else if (v == addButton) {
                createNoteIfLoggedIn("");
            } else if (v == emptyView) {
                logDebug("--------mViewReload-----------");
                // The reload view retries the same load.
                loadPageData();
            } else if (v == cameraView) {
                openCameraCapture();
            } else if (v == voiceView) {
                createNoteIfLoggedIn("voice");
            } else if (v == footerView) {
                moveSelectedToFolder();
            } else if (v == deleteView) {
                // Deleting the selection needs a confirmation first.
                new CustomerDialog(activity)
                        .addMessage(getString(R.string.note_deletenoteinfo))
                        .setNegativeButton(getString(R.string.Timeline_code_Cancel), null)
                        .setPositiveButton(getString(R.string.gTimeline_Delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ShareDynamicListFragmentNew.deleteSelectedItems(ShareDynamicListFragmentNew.this);
                            }
                        }).show();
            } else if (v == rlShare) {
                // Forwards the selected notes, topics and notebooks together.
                forwardSelectedAttachments();
            } else if (v == actionView) {
                shareSelectedNotes();
            } else if (v.getId() == R.id.ivRec) {
                startActivity(new Intent(activity, VoiceInput4LessonCourseActivity.class));
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * The header views are inflated before initView because initView reads both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.note.ui.ShareDynamicListFragmentNew", container);
        super.onCreateView(inflater, container, savedInstanceState);
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_textview, null);
        bottomView = LayoutInflater.from(activity).inflate(R.layout.header_dynamic_note_top_divide, null);
        View view = inflater.inflate(getLayoutId(), null);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.note.ui.ShareDynamicListFragmentNew");
        return view;
    }

    /**
     * Releases what setup registered: the dialog, the EventBus registration, the night mode and
     * account listeners. The stored list of locally created notes is also removed, so it does not
     * carry into a later instance.
     */
    @Override
    public void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        EventBus.getDefault().unregister(this);
        NightModeHelper.removeListener(this);
        SharedPrefsUtils.remove(activity, LATEST_INSERT_NOTE_KEY);
        AccountManager.getInstance().removeAccountListener(accountListener);
        super.onDestroy();
    }

    /**
     * A finish request closes the host activity.
     */
    @Override
    public void onFinish() {
        activity.finish();
    }

    /**
     * Runs on the main thread. For each moved note, the first matching row takes the new notebook
     * cid and the local notebook's name and opened state (root folder and 0 when missing); moved
     * notebooks take their new parent, parent cid and opened state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoveNote(NotesAndBooks event) {
        ArrayList<Note> notes = event.getNotes();
        if (notes != null && !notes.isEmpty()) {
            for (Note note : notes) {
                for (int i = 0; i < dataList.size(); i++) {
                    Parcelable noteDataInfo = dataList.get(i);
                    if (noteDataInfo instanceof DynamicDataInfo) {
                        DynamicDataInfo dataInfo = (DynamicDataInfo) noteDataInfo;
                        if (dataInfo.getType() == 2 && StringUtils3.isEqual(dataInfo.getNote().getCid(), note.getCid())) {
                            NoteInfo noteInfo = dataInfo.getNote();
                            noteInfo.setNotebookCid(note.getNotebookCid());
                            NoteBook noteBook = noteDao.getByLocalId(note.getNotebookCid());
                            if (noteBook != null) {
                                noteInfo.setNotebookName(noteBook.getName());
                                noteInfo.setOpenedState(noteBook.getOpenedState());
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
        ArrayList<NoteBookInfo> noteBooks = event.getNoteBooks();
        if (noteBooks != null && !noteBooks.isEmpty()) {
            for (NoteBookInfo notebook : noteBooks) {
                for (int i = 0; i < dataList.size(); i++) {
                    Parcelable noteDataInfo = dataList.get(i);
                    if (noteDataInfo instanceof DynamicDataInfo) {
                        DynamicDataInfo dataInfo = (DynamicDataInfo) noteDataInfo;
                        if (dataInfo.getType() == TYPE_NOTEBOOK && dataInfo.getNotebook() != null && StringUtils3.isEqual(dataInfo.getNotebook().getCid(), notebook.getCid())) {
                            NoteBookInfo noteInfo = dataInfo.getNotebook();
                            noteInfo.setParent(notebook.getParent());
                            noteInfo.setPcid(notebook.getPcid());
                            noteInfo.setOpenedState(notebook.getOpenedState());
                            break;
                        }
                    }
                }
            }
        }

        // The selection is cleared after a move.
        selectedItems.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles a note saved elsewhere. A new note not yet listed is first recorded in the stored
     * list of locally created notes; then the main feed updates the row or puts a new row on top.
     */
    @Subscribe
    public void onNewNote(NewNoteInfo event) {
        NoteInfo noteInfo = event.getNote();
        boolean newNote = event.isNew();
        if (newNote && !containsNote(noteInfo)) {
            //存储最新笔记id
            String latestInsertNote = SharedPrefsUtils.getString6(activity, LATEST_INSERT_NOTE_KEY, "");
            String cid = noteInfo.getCid();
            // The cid is prepended only when the stored string does not already contain it as a
            // substring.
            if (!StringUtils3.isEmpty(cid)
                    && !latestInsertNote.contains(cid)) {
                latestInsertNote = cid + "," + latestInsertNote;
                SharedPrefsUtils.putString2(activity, LATEST_INSERT_NOTE_KEY, latestInsertNote);
            }
        }
        boolean isPersonal = true;
        // On list type 3 the row changes only when the user belongs to the selected group; a
        // missing group counts as not belonging.
        if (listType == 3) {
            NoteGroup activeGroup = titleBar.getSelNoteGroup();
            if (activeGroup == null) {
                isPersonal = false;
            } else {
                if (PersonGroupDataManager.getInstance(activity)
                        .findGroupedContact(AccountManager.getInstance().getAccount().getPuid(), Integer.parseInt(activeGroup.getGroupId())) == null) {
                    isPersonal = false;
                }
            }
        }
        // Rows change only on the main feed and not for list type 12.
        if (isPersonal && listType != 12 && presenter == null) {
            if (noteInfo == null) return;
            boolean existed = false;
            // An edited note updates its listed row in place, copying content, images, attachment,
            // title, notebook, opened state and edit status; if it is not listed it is added on
            // top.
            if (!newNote) {
                //已存在的笔记只做更新
                for (Parcelable dataInfo : dataList) {
                    if (dataInfo instanceof DynamicDataInfo) {
                        DynamicDataInfo dyDataInfo = (DynamicDataInfo) dataInfo;
                        NoteInfo note = dyDataInfo.getNote();
                        if (note != null) {
                            if (StringUtils3.isEqual(noteInfo.getCid(), note.getCid())) {
                                existed = true;
                                note.setContent(noteInfo.getContent());
                                note.setImgs(noteInfo.getImgs());
                                note.setAttachment(noteInfo.getAttachment());
                                note.setTitle(noteInfo.getTitle());
                                note.setNotebookCid(noteInfo.getNotebookCid());
                                note.setNotebookName(noteInfo.getNotebookName());
                                note.setOpenedState(noteInfo.getOpenedState());
                                note.setEditStatus(noteInfo.getEditStatus());
                                dyDataInfo.setNote(note);
                                break;
                            }
                        }
                    }
                }
                if (!existed) {
                    DynamicDataInfo dataInfo = new DynamicDataInfo();
                    dataInfo.setType(2);

                    noteInfo.setReadPersonCount(1);
                    dataInfo.setNote(noteInfo);
                    dataList.add(0, dataInfo);
                }
            } else {
                // A new note already listed is left as it is.
                if (containsNote(noteInfo)) return;
                DynamicDataInfo dataInfo = new DynamicDataInfo();
                dataInfo.setType(2);

                noteInfo.setReadPersonCount(1);
                dataInfo.setNote(noteInfo);
                dataList.add(0, dataInfo);
            }
            adapter.notifyDataSetChanged();
            updateEmptyState();
        } else if (newNote && listType == 12){
            // On list type 12 a new note may trigger a cover guide instead of a row.
            if (CoverGuideManager.getInstance().shouldShowNewNoteCover321()){
                CoverGuideManager.getInstance().notifyNewNoteCover(0);
            }
        }
    }

    /**
     * 本子的监听，新建/编辑
     *
     * @param event
     */
    @Subscribe
    public void onNewNoteHeJi(NoteBookHolder event) {
        // Handles a notebook created or edited elsewhere, with the same group membership and
        // main-feed rules as onNewNote: a listed notebook gets its fields copied, others are added
        // on top as type 5.
        NoteBookInfo noteBookInfo = event.getNoteBook();
        boolean isPersonal = true;
        if (listType == 3) {
            NoteGroup activeGroup = titleBar.getSelNoteGroup();
            if (activeGroup == null) {
                isPersonal = false;
            } else {
                if (PersonGroupDataManager.getInstance(activity)
                        .findGroupedContact(AccountManager.getInstance().getAccount().getPuid(), Integer.parseInt(activeGroup.getGroupId())) == null) {
                    isPersonal = false;
                }
            }
        }
        if (isPersonal && listType != 12 && presenter == null) {
            if (noteBookInfo == null) return;
            boolean existed = false;
            for (Parcelable dataInfo : dataList) {
                if (dataInfo instanceof DynamicDataInfo) {
                    DynamicDataInfo dyDataInfo = (DynamicDataInfo) dataInfo;
                    NoteBookInfo notebook = dyDataInfo.getNotebook();
                    if (notebook != null) {
                        if (StringUtils3.isEqual(notebook.getCid(), noteBookInfo.getCid())) {
                            existed = true;
                            notebook.setLogo(noteBookInfo.getLogo());
                            notebook.setParent(noteBookInfo.getParent());
                            notebook.setAuthorName(noteBookInfo.getAuthorName());
                            notebook.setCategory(noteBookInfo.getCategory());
                            notebook.setCreaterName(noteBookInfo.getCreaterName());
                            notebook.setCreaterPuid(noteBookInfo.getCreaterPuid());
                            notebook.setOpenedState(noteBookInfo.getOpenedState());
                            notebook.setEditStatus(noteBookInfo.getEditStatus());
                            dyDataInfo.setNotebook(notebook);
                            break;
                        }
                    }
                }

            }
            if (!existed) {
                DynamicDataInfo dataInfo = new DynamicDataInfo();
                dataInfo.setType(5);
                dataInfo.setNotebook(noteBookInfo);
                dataList.add(0, dataInfo);
            }

            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    /**
     * Removes the first listed note matching the deleted note's cid. Notes with edit status 5 are
     * ignored.
     */
    @Subscribe
    public void onNoteDel(NoteHolder event) {
        if (ImageLoader2.isActivityDestroyed(activity)) return;
        Note note = event.getNote();
        if (note == null || note.getEditStatus() == 5) return;
        if (dataList == null || dataList.isEmpty()) return;
        for (Parcelable info : dataList) {
            if (!(info instanceof DynamicDataInfo)) continue;
            DynamicDataInfo dyDataInfo = (DynamicDataInfo) info;
            if (dyDataInfo.getType() != 2) continue;
            Note targetNote = dyDataInfo.getNote();
            if (targetNote != null) {
                // The loop breaks right after the removal, which keeps the enhanced for loop from
                // reaching the next iteration on a changed list.
                if (StringUtils3.isEqual(note.getCid(), targetNote.getCid())) {
                    dataList.remove(dyDataInfo);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    //----------------------------event-bus------------------------------
    @Subscribe
    public void onNoteOpend(NoteFetchResult shareNoteOpenEvent) {
        // Search pages ignore note open events.
        if (presenter != null) return;
        NoteInfo openNote = shareNoteOpenEvent.getNoteInfo();
        if (openNote == null) return;
        boolean isNew = shareNoteOpenEvent.isGetNew();
        String noteId = openNote.getCid();
        // With isGetNew the note is fetched again through loader 18; otherwise praise, read and
        // reply counts and the praise flag are copied into every matching row.
        if (isNew) {
            loadNoteDetail(openNote);
        } else {
            for (Parcelable info : dataList) {
                if (info instanceof DynamicDataInfo) {
                    DynamicDataInfo dyDataInfo = (DynamicDataInfo) info;
                    if (dyDataInfo.getType() == 2) {
                        NoteInfo note = dyDataInfo.getNote();
                        if (StringUtils3.isEqual(note.getCid(), noteId)) {
                            note.setPraise_count(openNote.getPraise_count());
                            note.setReadPersonCount(openNote.getReadPersonCount());
                            note.setReply_count(openNote.getReply_count());
                            // A reply count of 0 also removes the stored last reply so the row
                            // stops showing it.
                            if (openNote.getReply_count() == 0) {
                                note.setLastReply(null);
                            }
                            if (!StringUtils3.isEmpty(openNote.getNotebookName())) {
                                note.setNotebookName(openNote.getNotebookName());
                            }
                            note.setIsPraise(openNote.getIsPraise());
                            dyDataInfo.setNote(note);
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The instrumentation call runs before the superclass pause; the live status manager is called
     * after it.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();

        chatManager.onStart();

    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.note.ui.ShareDynamicListFragmentNew");
        super.onResume();
        chatManager.onStop();

        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.note.ui.ShareDynamicListFragmentNew");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.note.ui.ShareDynamicListFragmentNew", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.note.ui.ShareDynamicListFragmentNew");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Refreshes on a year change, only while a keyword is set.
     */
    @Subscribe
    public void onTimeChange(YearHolder holder) {
        int year = holder.getYear();
        if (year == pageNumber) return;
        pageNumber = year;
        if (!StringUtils3.isEmpty(this.keyword)) {
            refreshList2();
        }
    }

    /**
     * Removes the listed topic whose id matches the deleted topic, scanning from the end, then
     * updates the empty state.
     */
    @Subscribe
    public void onTopicDel(TopicHolder event) {
        Topic topic = event.getTopic();
        for (int index = dataList.size() - 1; index >= 0; index--) {
            Parcelable info = dataList.get(index);
            if (info instanceof DynamicDataInfo) {
                DynamicDataInfo dyDataInfo = (DynamicDataInfo) info;
                if (dyDataInfo.getType() == 1) {
                    Topic4Newest deletedTopic = dyDataInfo.getTopic();
                    if (deletedTopic != null) {
                        if (topic.getId() == deletedTopic.getId()) {
                            dataList.remove(info);
                            break;
                        }
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Search pages ignore this. With getFetchNew the topic is fetched again through loader 19;
     * otherwise its counts and praise flag are copied into every matching row.
     */
    @Subscribe
    public void onTopicOpend(ShareTopicOpenEvent shareTopicOpenEvent) {
        if (presenter != null) return;
        boolean isNew = shareTopicOpenEvent.getFetchNew();
        Topic topic = shareTopicOpenEvent.getTopic();
        if (isNew) {
            loadTopicDetail(topic.getId() + "", topic.getUuid() + "");
        } else {
            for (int index = 0; index < dataList.size(); index++) {
                Parcelable info = dataList.get(index);
                if (info instanceof DynamicDataInfo) {
                    DynamicDataInfo dyDataInfo = (DynamicDataInfo) info;
                    if (dyDataInfo.getType() == 1) {
                        Topic4Newest oldTopic = dyDataInfo.getTopic();
                        if (oldTopic.getId() == topic.getId()) {
                            oldTopic.setPraise_count(topic.getPraise_count());
                            oldTopic.setReadPersonCount(topic.getReadPersonCount());
                            oldTopic.setReply_count(topic.getReply_count());
                            oldTopic.setIsPraise(topic.getIsPraise());
                            dyDataInfo.setTopic(oldTopic);
                        }
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void clearResults() {

    }

    // 通过加载器请求删除话题
    public final void deleteTopic(DynamicDataInfo dynamicDataInfo) {
        // Loader 5 is destroyed first so initLoader sends a new delete request; the loading view
        // shows until the callback hides it.
        try {
            loaderManager.destroyLoader(5);
            loadingView.setVisibility(View.VISIBLE);
            Topic4Newest topic = dynamicDataInfo.getTopic();
            String url = ApiUrls.getDeleteTopicUrl(AccountManager.getInstance().getAccount().getPuid(), String.valueOf(topic.getCircleId()),
                    topic.getBbsid(), topic.getUuid(), String.valueOf(topic.getId()));
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            loaderManager.initLoader(5, bundle, new DeleteTopicLoaderCallback(dynamicDataInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row taps open items after a 1000 ms throttle; long presses open the more menu after a 500 ms
     * throttle.
     */
    public final void setAdapterListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (CommonUtils.isFastClick(1000L)) {
                    return;
                }
                if (ImageLoader2.isActivityDestroyed(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this))) {
                    return;
                }
                Parcelable data = (Parcelable) adapter.getItem(position);
                if (data == null) return;
                // Feed items open with tag 1, recommendation cards through openRecommendItem; a
                // whole recommendation row does nothing.
                if (data instanceof DynamicDataInfo) {
                    DynamicDataInfo dataInfo = (DynamicDataInfo) data;
                    ShareDynamicListFragmentNew.openDynamicItem(ShareDynamicListFragmentNew.this, dataInfo, 1);
                } else if (data instanceof DynamicRecommend) {
                    DynamicRecommend info = (DynamicRecommend) data;
                    ShareDynamicListFragmentNew.openRecommendItem(ShareDynamicListFragmentNew.this, info);
                } else if (data instanceof DynamicRecommendList) {
                    return;
                }
                // After opening, a search with a keyword posts a ContextHolder, and a search page
                // tells its presenter it was closed.
                if (!StringUtils3.isEmpty(keyword)) {
                    EventBus.getDefault().post(new ContextHolder(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this)));
                }
                if (ShareDynamicListFragmentNew.getLocalCacheTask(ShareDynamicListFragmentNew.this) != null) {
                    ShareDynamicListFragmentNew.getLocalCacheTask(ShareDynamicListFragmentNew.this).onClosed();
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (CommonUtils.isFastClick(500L)) {
                    return false;
                }
                if (ImageLoader2.isActivityDestroyed(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this))) {
                    return false;
                }
                Parcelable data = (Parcelable) adapter.getItem(position);
                if (data != null && data instanceof DynamicDataInfo) {
                    DynamicDataInfo dataInfo = (DynamicDataInfo) data;
                    int type = dataInfo.getType();
                    if (type == 1 || type == 2 || type == TYPE_NOTEBOOK) {
                        ShareDynamicListFragmentNew.showLongClickMenu(ShareDynamicListFragmentNew.this, dataInfo, view, type);
                    }
                }
                // The long press is consumed unless it was throttled or the host has closed, even
                // for types without a menu.
                return true;
            }
        });

    }
    /**
     * Same value as the camera request code used by openCameraCapture and onActivityResult.
     */
    public static final int REQUEST_CODE_SELECT_GROUP = 62241;

    /**
     * 记录当前滚动位置，并缓存列表数据
     */
    public Bundle saveListState() {
        // Copies the list into the view model's static cache and returns the first visible
        // position and its top offset; cacheDynamicNoteList calls it and drops the returned
        // bundle.
        Bundle bundle = new Bundle();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(firstVisiblePosition);
        int offsetY = firstView != null ? firstView.getTop() : 0;
        DynamicNoteViewModel.getCachedParcelables().clear();
        DynamicNoteViewModel.getCachedParcelables().addAll(dataList);
        bundle.putInt("scrollPosition", firstVisiblePosition);
        bundle.putInt("offsetY", offsetY);
        return bundle;
    }

    /**
     * Sets the empty-list text from the selected group and the server tip. An empty tip with a
     * group other than 21 gets the default text, so the group 3 branch is reached only with a
     * non-empty tip.
     */
    public final void showEmptyTip(String emptyTip) {
        NoteGroup noteGroup = titleBar.getSelNoteGroup();
        if (StringUtils3.isEmpty(emptyTip) &&
                noteGroup != null
                && 21 != noteGroup.getId()) {
            String tip = "亲，小伙伴还没有共享笔记哦";
            emptyTextView.setText(tip);
        } else if (noteGroup != null && 3 == noteGroup.getId()) {
            String tip = emptyTip;
            String addStar = "添加";
            // For group 3 the two-character keyword in addStar becomes a blue link, since the span
            // ends at i + 2; tapping it opens the contact picker for the current friend group when
            // it can be found.
            int i = tip.indexOf(addStar);
            if (i >= 0) {
                SpannableString ss = new SpannableString(tip);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        NBSActionInstrumentation.onClickEventEnter(widget);
                        if (!StringUtils3.isEmpty(groupId)) {
                            PersonGroup personGroup = getContactsManager(ShareDynamicListFragmentNew.this).findPersonGroupById(groupId);
                            if ((personGroup != null)) {
                                openContactPicker(personGroup);
                            }
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(0xff0099ff);
                    }
                };
                ss.setSpan(clickableSpan, i, i + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyTextView.setText(ss);
                emptyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                emptyTextView.setText(tip);
            }
        } else if (noteGroup != null && 21 == noteGroup.getId()) {
            // For group 21 an empty tip uses the no-data string, and the write-note word inside it
            // becomes a link that opens the note editor.
            String tip = StringUtils3.isEmpty(emptyTip) ? getString(R.string.timeline_dynamic_page_nodata_tip) : emptyTip;
            String addStar = getString(R.string.timeline_dynamic_page_write_note);
            int index = tip.indexOf(addStar);
            if (index >= 0) {
                SpannableString ss = new SpannableString(tip);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        NBSActionInstrumentation.onClickEventEnter(widget);
                        createNote("", null, null, null);
                        NBSActionInstrumentation.onClickEventExit();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(0xff0099ff);
                    }
                };
                ss.setSpan(clickableSpan, index, index + addStar.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyTextView.setText(ss);
                emptyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                emptyTextView.setText(tip);
            }
        } else {
            // With no group selected the server tip is shown as it is.
            emptyTextView.setText(emptyTip);
        }
    }


    @Override
    public void onStateChanged(boolean isDayMode) {

    }

    /**
     * The layout inflated in onCreateView.
     */
    public int getLayoutId() {
        return R.layout.fragment_share_dynamic_list_new;
    }

    public int totalCount;

    /**
     * Callbacks to the search host: batch edit requests, and whether the list has rows after each
     * page.
     */
    public interface OnSearchDataListener {
        void onBatchEditRequested();

        void onLoadingChanged(boolean loading);
    }

    public void setSearchDataListener(OnSearchDataListener callback) {
        this.callback = callback;
    }


    /**
     * Updates the read count of one row: notes (type 2) matched by cid, topics (type 1) by id as a
     * string. An empty cid or a count of 0 or below is ignored, and the loop stops at the first
     * match.
     */
    @Subscribe
    public void refreshDynamicReadCount(CountIdType readCountRefreshEvent) {
        String cid = readCountRefreshEvent.getId();
        int readCount = readCountRefreshEvent.getCount();
        int type = readCountRefreshEvent.getType();
        if (StringUtils3.isEmpty(cid) || readCount <= 0) {
            return;
        }
        // 在当前列表中查找，更新数据
        for (Parcelable p : dataList) {
            if (p instanceof DynamicDataInfo) {
                DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) p;
                if (type == 2) {
                    if (dynamicDataInfo.getType() != 2) {
                        continue;
                    }
                    NoteInfo note = dynamicDataInfo.getNote();
                    if (!StringUtils3.isEqual(note.getCid(), cid)) {
                        continue;
                    }
                    note.setReadPersonCount(readCount);
                } else {
                    if (type != 1 || dynamicDataInfo.getType() != 1) {
                        continue;
                    }
                    Topic topic = dynamicDataInfo.getTopic();
                    if (!StringUtils3.isEqual(topic.getId() + "", cid)) {
                        continue;
                    }
                    topic.setReadPersonCount(readCount);
                }
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 笔记内容更新后，同步列表中对应条目的编辑数据和附件
     */
    @Subscribe
    public void refreshFakeDynamic(CidHolder refreshEvent) {
        String cid = refreshEvent.getCid();
        if (StringUtils3.isEmpty(cid) || ImageLoader2.isActivityDestroyed(getActivity())) {
            return;
        }
        // The fresh local copy comes from the view model; a null answer leaves the list as it is.
        LiveData<Note> liveData = viewModel.getNote(cid);
        liveData.observe(this, new Observer<Note>() {
            @Override
            public void onChanged(Note freshNote) {
                if (freshNote == null) {
                    return;
                }
                // 更新 note 对应的data信息
                for (Parcelable p : dataList) {
                    if (p instanceof DynamicDataInfo) {
                        DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) p;
                        if (dynamicDataInfo.getType() != 2) {
                            continue;
                        }
                        NoteInfo note = dynamicDataInfo.getNote();
                        if (StringUtils3.isEqual(note.getCid(), cid)) {
                            // Only editor data and attachments are copied, into the first matching
                            // row.
                            note.setEditorData(freshNote.getEditorData());
                            note.setAttachment(freshNote.getAttachment());
                            break;
                        }
                    }
                }
                getAdapter(ShareDynamicListFragmentNew.this).notifyDataSetChanged();
            }
        });

    }

    /**
     * Redraws when the user's groups change, once the fragment is attached and the adapter exists.
     */
    @Subscribe
    public void refreshGroupTab(GroupsChangedEvent event) {
        if (isAdded() && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void refreshNoteList(Placeholder toRefresh) {
        // 距上次刷新不足7秒则忽略本次请求
        if(System.currentTimeMillis() - lastUpdateTime <= 7000){
            // Example: a deletion at time T stamps lastUpdateTime; an event at T + 5 s is ignored,
            // one at T + 8 s runs refreshList2.
            return;
        }
        refreshList2();
    }

    /**
     * Estimates the height above a visible child as that child's height times its index. Example:
     * child 3 of height 200 px gives 600 px. A child that is not laid out returns -1.
     */
    public final int getChildHeightOffset(int index) {
        View child = recyclerView.getChildAt(index);
        if (child == null) {
            return -1;
        }
        int height = child.getHeight() * index;
        return height;
    }

    /**
     * Merges one recommendation answer into the list. The type is taken from the first entry, and
     * an empty answer ends the method before filtering.
     */
    public final void addRecommendResult(TDynamicRecommendList<DynamicRecommend> recommendList) {
        List<DynamicDataInfo> dynamicDataInfoList = recommendList.getListTag();
        List<DynamicRecommend> newData = recommendList.getList();

        int type = 0;
        if (newData != null && !newData.isEmpty()) {
            type = newData.get(0).getType();
        }
        if (type == 0) {
            return;
        }
        filterRecommendList(newData, type);
        DynamicRecommendList oldRecommendData = null;
        // pageIndex is read as it stands: cacheObserver calls this before advancing it, so page
        // one still sees 1.
        if (pageIndex != 1) {//第1页的推荐插入到第十条的位置，其他页追加到已有的推荐列表中
            int currentPosition = 0;
            for (int i = 0; i < dataList.size(); i++) {
                Parcelable item = dataList.get(i);
                if (item instanceof DynamicRecommendList) {
                    oldRecommendData = (DynamicRecommendList) item;
                    currentPosition = i;
                    break;
                }
            }
            // Later pages extend the existing recommendation row in place, and only when both it
            // and the new data are non-empty.
            if (oldRecommendData != null) {
                if (!oldRecommendData.getList().isEmpty() && !newData.isEmpty()) {
                    oldRecommendData.getList().addAll(newData);
                    oldRecommendData.setList(oldRecommendData.getList());
                    dataList.remove(currentPosition);
                    dataList.add(currentPosition, oldRecommendData);
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            if (!newData.isEmpty() && !dataList.isEmpty()) {
                oldRecommendData = new DynamicRecommendList();
                oldRecommendData.setType(type);
                oldRecommendData.setList(newData);
                // Page one places a new row at index 9, the tenth row, or at the end of a shorter
                // list. Example: 15 rows → index 9; 4 rows → index 4.
                int position = dataList.size() >= 10 ? 9 : dataList.size();
                dataList.add(position, oldRecommendData);
            }
            // Tagged activity items are marked with setIsActivity(1) and put at the very top;
            // nothing is added to an empty list.
            if (dynamicDataInfoList != null && !dynamicDataInfoList.isEmpty() && !dataList.isEmpty()) {
                for (DynamicDataInfo ddi : dynamicDataInfoList) {
                    ddi.setIsActivity(1);
                }
                dataList.addAll(0, dynamicDataInfoList);
            }
        }
    }


    public final void loadRecommendList() {
        // A new random tag is made for each request. The callbacks compare the tag against the
        // latest recommendation tag and ignore any stale response that does not match.
        friendGroupName = UUID.randomUUID().toString();
        // Requests up to 100 recommendations of recommendType from recommendPage, tagged with the
        // new friendGroupName.
        NoteApiCalls.loadRecommendFeed(activity, "", "", 100, recommendPage, "", 320, "" + recommendType, "", "", friendGroupName,
                new NoteApiCalls.DynamicListCallback<TDynamicRecommendData<DynamicRecommend>>() {

                    @Override
                    public void onError(Throwable e, String tag) {

                    }

                    @Override
                    public void onEmpty(String tag) {
                        // Answers to an older tag are ignored.
                        String noteName = friendGroupName;
                        if (!StringUtils3.isEqual(noteName, tag)) {
                            return;
                        }
                        setIsFirstLoad(ShareDynamicListFragmentNew.this, false);
                    }

                    @Override
                    public void onSuccess(@Nullable TDynamicRecommendData<DynamicRecommend> tDynamicRecommendData, String tag, int mPage) {
                        String noteName = friendGroupName;
                        if (!StringUtils3.isEqual(noteName, tag)) {
                            return;
                        }
                        if (tDynamicRecommendData != null && !ImageLoader2.isActivityDestroyed(getHostActivity(ShareDynamicListFragmentNew.this))) {
                            // Set before merging because refreshPendingRecommend merges only while
                            // isFirstLoad is true.
                            setIsFirstLoad(ShareDynamicListFragmentNew.this, true);

                            if (tDynamicRecommendData.getResult() == 1 && tDynamicRecommendData.getData() != null) {
                                String jsonData = JsonUtils.toJson(tDynamicRecommendData);
                                //做磁盘缓存第一页数据
                                if (REQUEST_CODE != -1 &&
                                        tDynamicRecommendData.getData().getList() != null &&
                                        !tDynamicRecommendData.getData().getList().isEmpty() &&
                                        !StringUtils3.isEmpty(RECOMMEND_GROUP_ID_KEY) &&
                                        !StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getPuid()) &&
                                        !StringUtils3.isEmpty(jsonData)) {
                                    // The first page is cached under request code 88 and the
                                    // recommendation key for the current puid.
                                    DynamicListManager.getInstance(getHostActivity(ShareDynamicListFragmentNew.this)).cacheDynamicList(REQUEST_CODE,
                                            RECOMMEND_GROUP_ID_KEY, 1,
                                            AccountManager.getInstance().getAccount().getPuid(), jsonData);
                                }

                                setRecommendData(ShareDynamicListFragmentNew.this, tDynamicRecommendData.getData());
                                setRecommendPageNo(ShareDynamicListFragmentNew.this, getRecommendData(ShareDynamicListFragmentNew.this).getPageCount());
                                onRecommendDataLoaded(ShareDynamicListFragmentNew.this);
                                // recommendPage is advanced and wrapped. Example: with pageCount
                                // 3, page 3 becomes 4, which is above 3, so it goes back to 1.
                                nextLocalPageNo(ShareDynamicListFragmentNew.this);
                                if (getLocalPageNo(ShareDynamicListFragmentNew.this) > getRecommendPageNo(ShareDynamicListFragmentNew.this)) {
                                    setLocalPageNo(ShareDynamicListFragmentNew.this, 1);
                                }
                            }
                            // The adapter's recommendation row stops asking for more after any
                            // non-null answer from a live host.
                            getAdapter(ShareDynamicListFragmentNew.this).setHasMoreData(false);
                        }
                    }
                });
    }


    /**
     * Returns the word segmentation list from the last page.
     */
    public List<String> getSelectedFriendIds() {
        return selectedFriendIds;
    }

    /**
     * Loader 2 updates the shielding status of puid; on success its callback removes every listed
     * note by that creator.
     */
    public final void loadDynamicStatus(DynamicDataInfo dynamicDataInfo, String puid, int status) {
        loaderManager.destroyLoader(2);
        loadingView.setVisibility(View.VISIBLE);
        String url = ApiUrls.updateShieldingUserUrl(AccountManager.getInstance().getAccount().getPuid(), puid, status);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(2, args, new ShieldHisNoteLoaderCallback(dynamicDataInfo));
    }

    /**
     * Follows or unfollows a topic's circle; on success every listed topic of that circle takes
     * the new attention value. List types 6 and 7 start over from page one; others redraw. Failure
     * shows the server text or a fixed fallback.
     */
    public final void setCircleAttention(final DynamicDataInfo info, final boolean attention) {
        loadingView.setVisibility(View.VISIBLE);
        LiveData<Resource2<TMsg<String>>> liveData = viewModel.followCircle(info.getCircle().getId(),
                AccountManager.getInstance().getAccount().getUid(), attention ? 1 : 0);
        liveData.observe(this, new Observer<Resource2<TMsg<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<String>> tMsgApiResponse) {
                if (tMsgApiResponse.isLoading()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // A missing payload becomes an empty TMsg, whose result is then checked like any
                // other.
                TMsg<String> message = tMsgApiResponse.data == null ? new TMsg<>() : tMsgApiResponse.data;
                if (message.getResult() == 1) {
                    int status = attention ? 1 : 0;
                    for (Parcelable p : dataList) {
                        if (p instanceof DynamicDataInfo) {
                            DynamicDataInfo circleInfo = (DynamicDataInfo) p;
                            if (circleInfo.getType() != 1) {
                                continue;
                            }
                            if (!circleInfo.getCircle().getId().equals(info.getCircle().getId())) {
                                continue;
                            }
                            circleInfo.getCircle().setAttention(status);
                        }
                    }
                    if (listType == 6 || listType == 7) {
                        dataList = new ArrayList<>();
                        getAdapter(ShareDynamicListFragmentNew.this).setNewData(dataList);
                        pageIndex = 1;
                        getAdapter(ShareDynamicListFragmentNew.this).setHasMoreData(true);
                        setTotalCount(ShareDynamicListFragmentNew.this, 0);
                        indexId = "";
                        indexUpdateTime = "";
                        logDebug("--------SetSpecialFocusGroupCallBack-----------");
                        loadListData(ShareDynamicListFragmentNew.this);
                    } else {
                        getAdapter(ShareDynamicListFragmentNew.this).notifyDataSetChanged();
                    }
                } else {
                    String msg = message.getErrorMsg();
                    if (StringUtils3.isBlank(msg)) {
                        msg = "加载失败了，稍候再试吧";
                    }
                    CxToast.makeText(getHostActivity(ShareDynamicListFragmentNew.this), msg).show();
                }
            }
        });
    }

    /**
     * Fetches a note's detail again through loader 18, destroyed first so a new request is sent.
     */
    public final void loadNoteDetail(NoteInfo note) {
        if (note == null) {
            return;
        }
        loaderManager.destroyLoader(18);
        String url = ApiUrls.getUpdateNoteUrl(activity, note.getCid(), 1, 200);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(18, bundle, new NoteRefreshLoaderCallback());
    }

    /**
     * Fetches a topic's detail through loader 19; an empty topic id does nothing.
     */
    public final void loadTopicDetail(String topic_id, String uuid) {
        if (StringUtils3.isEmpty(topic_id)) {
            return;
        }
        loaderManager.destroyLoader(19);
        String url = ApiUrls.getUpdateTopicUrl(uuid, topic_id, 200);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(19, bundle, new TopicRefreshLoaderCallback(topic_id));
    }

    /**
     * Marks or unmarks a creator as a top contact on the server, then mirrors it in the contact
     * cache; list types 6 and 7 reload from page one.
     */
    public void setSpecialFocus(final String puid, final boolean isTop) {
        loadingView.setVisibility(View.VISIBLE);
        LiveData<Resource2<TMsg<String>>> liveData = viewModel.setFollowTop(AccountManager.getInstance().getAccount().getPuid(),
                AccountManager.getInstance().getAccount().getUid(), "", puid, isTop ? 1 : 0);
        liveData.observe(this, new Observer<Resource2<TMsg<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<String>> tMsgApiResponse) {
                if (tMsgApiResponse.isLoading()) {
                    return;
                }
                TMsg<String> message = tMsgApiResponse.data == null ? new TMsg<>() : tMsgApiResponse.data;
                loadingView.setVisibility(View.GONE);
                if (message.getResult() == 1) {
                    if (isTop) {
                        getContactsManager(ShareDynamicListFragmentNew.this).markTop(puid);
                    } else {
                        getContactsManager(ShareDynamicListFragmentNew.this).clearTopSign(puid);
                    }
                    if (listType == 6 || listType == 7) {
                        dataList = new ArrayList<>();
                        getAdapter(ShareDynamicListFragmentNew.this).setNewData(dataList);
                        pageIndex = 1;
                        getAdapter(ShareDynamicListFragmentNew.this).setHasMoreData(true);
                        setTotalCount(ShareDynamicListFragmentNew.this, 0);
                        indexUpdateTime = "";
                        indexId = "";
                        logDebug("--------SetSpecialFocusCallBack-----------");
                        loadListData(ShareDynamicListFragmentNew.this);
                    } else {
                        getAdapter(ShareDynamicListFragmentNew.this).notifyDataSetChanged();
                    }
                } else {
                    String msg = message.getErrorMsg();
                    if (StringUtils3.isBlank(msg)) {
                        msg = "加载失败了，稍候再试吧";
                    }
                    CxToast.makeText(getHostActivity(ShareDynamicListFragmentNew.this), msg).show();
                }
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Redraws on the main thread when an upload status changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUploadingSign(CidStatus uploadNoteEvent) {
        RecyclerView.Adapter currentAdapter = adapter;
        if (currentAdapter != null) {
            currentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A real group change stores unsynced note cids of the list being left, then hard-refreshes.
     */
    @Override
    public void onNoteGroupSelected(NoteGroup noteGroup) {
        // 首次选中分组时不处理
        if (hasMore) {
            hasMore = false;
            return;
        }
        isRefreshing = false;

        // listType still holds the group being left: it changes only when refreshList2 reaches
        // loadGroupArguments, and matching that, the membership check reads getLastNoteGroup.
        if (listType != 12 && presenter == null) {
            if(listType == 3) {
                NoteGroup lastNoteGroup = titleBar.getLastNoteGroup();
                if(lastNoteGroup != null) {
                    com.elnoren.study.contacts.ContactPersonInfo personGroup =
                            PersonGroupDataManager.getInstance(activity).findGroupedContact(
                                    AccountManager.getInstance().getAccount().getPuid(), Integer.parseInt(lastNoteGroup.getGroupId()));
                    if(personGroup != null) {
                        cacheUnsyncedNoteIds();
                    }
                }
            } else {
                cacheUnsyncedNoteIds();
            }
        }

        if (listType == 21) {
            NotePageLogger.logNoteMinePage();
        } else if (3 == listType) {
            NotePageLogger.logSpecialFollowNotePage();
        }
        // The empty text is hidden before the refresh so the old group's message does not show
        // during loading.
        emptyTextView.setVisibility(View.GONE);
        refreshList2();
    }

    public static final int REQUEST_CODE_SHARE = 62227;
    public View contentView2;

    /**
     * Forwards notes, topics and notebooks from the selection as one list of attachments;
     * attachments that come back null are skipped.
     */
    public final void forwardSelectedAttachments() {
        ArrayList<Attachment> list = new ArrayList<>();
        for (DynamicDataInfo item : selectedItems) {
            if (item.getType() == 2 && item.getNote() != null) {
                Attachment attachment = ForwardAttachmentFactory.createNoteInfoAttachment(activity, item.getNote());
                if (attachment != null) {
                    list.add(attachment);
                }
            } else if (item.getType() == 1 && item.getTopic() != null) {
                Attachment attachment = ForwardAttachmentFactory.createTopicAttachment(item.getTopic());
                if (attachment != null) {
                    list.add(attachment);
                }
            } else if (item.getType() == TYPE_NOTEBOOK && item.getNotebook() != null) {
                Attachment attachment = ForwardAttachmentFactory.createNoteBookAttachment(item.getNotebook());
                if (attachment != null) {
                    list.add(attachment);
                }
            }
        }

        SourceData source = new SourceData();
        source.setSourceType(2);
        ForwardAttachmentFactory.startForwardWithLoadType(activity, 1, source, list, 0, listType);
    }

    /**
     * Repaints fixed views and redraws rows when night mode changes.
     */
    @Override
    public void onNightModeChanged() {
        applyTheme();
        adapter.notifyDataSetChanged();
    }

    /**
     * Callback for loader 19. It destroys the loader once finished, so the next initLoader sends a
     * new request.
     */
    public final class TopicRefreshLoaderCallback implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {
        public String topicId;

        public TopicRefreshLoaderCallback(String topicId) {
            this.topicId = topicId;
        }

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            if (id == 19) {
                return new MsgLoader<>(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                        args, DynamicDataInfo.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> msg) {
            ShareDynamicListFragmentNew.getDynamicLoaderManager(ShareDynamicListFragmentNew.this).destroyLoader(19);
            // A fresh topic replaces the listed topic at the same index; answers lacking the topic
            // or its circle are ignored.
            if (msg.getResult() == 1) {
                DynamicDataInfo dynamicDataInfo = msg.getMsg();
                if (dynamicDataInfo == null || dynamicDataInfo.getTopic() == null
                        || dynamicDataInfo.getCircle() == null) {
                    return;
                }
                int type = dynamicDataInfo.getType();
                for (int i = 0; i < dataList.size(); i++) {
                    Parcelable item = dataList.get(i);
                    if (item instanceof DynamicDataInfo) {
                        DynamicDataInfo ddi = (DynamicDataInfo) item;
                        if (type == 1 && ddi.getType() == 1) {
                            Topic topic = ddi.getTopic();
                            if (topic != null && StringUtils3.isEqual(topicId, "" + topic.getId())) {
                                dataList.remove(item);
                                dataList.add(i, dynamicDataInfo);
                                if (ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this) != null) {
                                    ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this)
                                            .notifyDataSetChanged();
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
     * Callback for loader 18, which refetches a note.
     */
    public final class NoteRefreshLoaderCallback implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {

        public NoteRefreshLoaderCallback() {
        }

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            if (id == 18) {
                return new MsgLoader<>(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                        args, DynamicDataInfo.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> msg) {
            ShareDynamicListFragmentNew.getDynamicLoaderManager(ShareDynamicListFragmentNew.this).destroyLoader(18);
            if (msg == null || msg.getResult() != 1) {
                return;
            }
            DynamicDataInfo dynamicDataInfo = msg.getMsg();
            if (dynamicDataInfo == null) {
                return;
            }
            int type = dynamicDataInfo.getType();
            for (Parcelable item : dataList) {
                if (item instanceof DynamicDataInfo) {
                    DynamicDataInfo ddi = (DynamicDataInfo) item;
                    if (type == 2 && ddi.getType() == 2) {
                        Note note = ddi.getNote();
                        if (note != null && dynamicDataInfo.getNote() != null
                                && StringUtils3.isEqual(note.getCid(), dynamicDataInfo.getNote().getCid())) {
                            // The flower data and opened state of the listed note are kept in the
                            // fresh note before the row takes it.
                            dynamicDataInfo.getNote().setFlowerData(ddi.getNote().getFlowerData());
                            dynamicDataInfo.getNote().setOpenedState(ddi.getNote().getOpenedState());
                            ddi.setNote(dynamicDataInfo.getNote());
                            if (ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this) != null) {
                                ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this)
                                        .notifyDataSetChanged();
                            }
                            return;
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
     * Callback for loader 5; on success it clears the group cache, shows the server message,
     * removes the topic row and updates the empty state.
     */
    public class DeleteTopicLoaderCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        public DynamicDataInfo dynamicDataInfo;

        public DeleteTopicLoaderCallback(DynamicDataInfo dynamicDataInfo) {
            this.dynamicDataInfo = dynamicDataInfo;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == 5)
                return new DepDataLoader<>(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                        args, String.class);
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            ShareDynamicListFragmentNew.getDynamicLoaderManager(ShareDynamicListFragmentNew.this).destroyLoader(5);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                GroupCacheManager.getInstance().clearCache();
                CxToast.makeText(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                        data.getMsg()).show();
                dataList.remove(dynamicDataInfo);
                ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this).notifyDataSetChanged();
                ShareDynamicListFragmentNew.onDynamicRemoved(ShareDynamicListFragmentNew.this);
            } else {
                // A failure shows the server error or a fixed fallback.
                String errorMsg = data.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "抱歉，话题删除失败~~(>_<)~~，请稍后再试";
                }
                CxToast.makeText(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                        errorMsg).show();
            }

        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    /**
     * Callback for loader 2; on success it removes every note row whose creator puid matches the
     * shielded item's creator.
     */
    public class ShieldHisNoteLoaderCallback implements LoaderManager.LoaderCallbacks<TMsg<String>> {
        public DynamicDataInfo dynamicDataInfo;

        public ShieldHisNoteLoaderCallback(DynamicDataInfo dynamicDataInfo) {
            this.dynamicDataInfo = dynamicDataInfo;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            if (id == 2) {
                return new MsgLoader<>(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                        args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> tMsg) {
            ShareDynamicListFragmentNew.getDynamicLoaderManager(ShareDynamicListFragmentNew.this).destroyLoader(2);
            loadingView.setVisibility(View.GONE);
            if (tMsg.getResult() == 1) {
                CxToast.makeText(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                        tMsg.getMsg()).show();
                for (int i = 0; i < dataList.size(); i++) {
                    Parcelable item = dataList.get(i);
                    if (item instanceof DynamicDataInfo) {
                        DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) item;
                        if (dynamicDataInfo.getType() == 2 && StringUtils3.isEqual(dynamicDataInfo.getNote().getCreaterPuid(), this.dynamicDataInfo.getNote().getCreaterPuid())) {
                            dataList.remove(item);
                            // The index steps back after each removal so the row that moved into
                            // this slot is checked too.
                            i--;
                        }
                    }
                }
                // If nothing is left, the list is replaced, the cursor and recommendation page
                // reset, and loading starts again from page one.
                if (dataList.isEmpty()) {
                    dataList = new ArrayList<>();
                    ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this).setNewData(dataList);
                    pageIndex = 1;
                    ShareDynamicListFragmentNew.setLocalPageNo(ShareDynamicListFragmentNew.this, 1);
                    ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this).setHasMoreData(true);
                    ShareDynamicListFragmentNew.setTotalCount(ShareDynamicListFragmentNew.this, 0);
                    indexId = "";
                    indexUpdateTime = "";
                    logDebug("--------ShieldHisNoteCallBack-----------");
                    ShareDynamicListFragmentNew.reloadDynamics(ShareDynamicListFragmentNew.this);
                } else {
                    ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this).notifyDataSetChanged();
                }
            } else {
                String errorMsg = tMsg.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "关闭失败了,请重试";
                }
                CxToast.makeText(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                        errorMsg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {

        }
    }

    /**
     * Callback for loader 6; on success it removes every topic row of the item's circle and
     * reloads from page one if the list empties.
     */
    public class CancelGroupVisibleLoaderCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        public DynamicDataInfo dynamicDataInfo;

        public CancelGroupVisibleLoaderCallback(DynamicDataInfo dynamicDataInfo) {
            this.dynamicDataInfo = dynamicDataInfo;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == 6) {
                return new DepDataLoader<>(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                        args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            ShareDynamicListFragmentNew.getDynamicLoaderManager(ShareDynamicListFragmentNew.this).destroyLoader(6);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                CxToast.makeText(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                        data.getMsg()).show();
                for (int i = 0; i < dataList.size(); i++) {
                    Parcelable item = dataList.get(i);
                    if (item instanceof DynamicDataInfo) {
                        DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) item;
                        if (dynamicDataInfo.getType() == 1 && StringUtils3.isEqual(dynamicDataInfo.getCircle().getId(), this.dynamicDataInfo.getCircle().getId())) {
                            dataList.remove(dynamicDataInfo);
                            i--;
                        }
                    }
                }
                if (dataList.isEmpty()) {
                    dataList = new ArrayList<>();
                    ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this).setNewData(dataList);
                    pageIndex = 1;
                    ShareDynamicListFragmentNew.setTotalCount(ShareDynamicListFragmentNew.this, 0);
                    ShareDynamicListFragmentNew.setLocalPageNo(ShareDynamicListFragmentNew.this, 1);
                    ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this).setHasMoreData(true);
                    indexId = "";
                    indexUpdateTime = "";
                    logDebug("--------CancelGroupVisibleCallback-----------");
                    ShareDynamicListFragmentNew.reloadDynamics(ShareDynamicListFragmentNew.this);
                } else {
                    ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this).notifyDataSetChanged();
                }
            } else {
                String errorMsg = data.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "抱歉，关闭动态中该内容失败~~(>_<)~~，请稍后再试";
                }
                CxToast.makeText(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                        errorMsg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    /**
     * Opens a subject resource's URL and title in the common web viewer with client tools and a
     * close button on forwarded pages.
     */
    public final void openSubjectWebPage(DynamicSubject resource) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(resource.getResUrl());
        params.setTitle(resource.getResTitle());
        params.setUseClientTool(1);
        params.setShowCloseBtnOnForwardPage(1);

        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    /**
     * Forwards an item to chat. Topics from a circle with isCheck 1 ask first; notes still syncing
     * (edit status 5 or 3) show a toast; notebooks forward as notebook attachments.
     */
    public final void openDynamicItem(DynamicDataInfo dynamicDataInfo) {
        if (dynamicDataInfo == null) return;
        if (listType == 21) {
            NotePageLogger.logNoteMineForwardPage();
        } else if (listType == 3) {
            NotePageLogger.logSpecialFollowForwardPage();
        }
        int type = dynamicDataInfo.getType();
        if (type == 1) {
            Topic4Newest topic4Newest = dynamicDataInfo.getTopic();
            Group4Newest groupNew = dynamicDataInfo.getCircle();
            // The topic carries a group built from its circle, so the forward attachment includes
            // it.
            Group group = new Group();
            group.setId(groupNew.getId());
            group.setLogo(groupNew.getLogo());
            group.setName(groupNew.getName());
            group.setIsCheck(groupNew.getIsCheck());
            topic4Newest.setGroup(group);
            if (groupNew.getIsCheck() == 1) {
                confirmShareTopic(topic4Newest);
                return;
            }
            forwardTopic(topic4Newest);
        } else if (type == 2) {
            NoteInfo noteInfo = dynamicDataInfo.getNote();
            viewModel.getNote(noteInfo.getCid()).observe(getViewLifecycleOwner(), new Observer<Note>() {
                @Override
                public void onChanged(Note note) {
                    // A note that is still syncing cannot be forwarded yet
                    if (note != null && (note.getEditStatus() == 5 || note.getEditStatus() == 3)) {
                        CxToast.makeText(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                                getString(R.string.forward_note_sync_message)).show();
                    } else {
                        // Otherwise openNoteInfo runs, which refetches the note through loader 18.
                        ShareDynamicListFragmentNew.openNoteInfo(ShareDynamicListFragmentNew.this, noteInfo);
                    }
                }
            });
        } else if (type == TYPE_NOTEBOOK) {
            NoteBookInfo notebook = dynamicDataInfo.getNotebook();
            if (notebook != null) {
                SourceData source = new SourceData();
                source.setSourceType(2);
                source.setChatAttachment(ForwardAttachmentFactory.createNoteBookAttachment(notebook));

                ForwardAttachmentFactory.startForwardWithLoadTypeSingle(activity, source, listType);
            }
        }
    }

    /**
     * Opens the friend check page for a recommended person with request code 65059.
     */
    @Override
    public void onFollowPersonClick(DynamicPersonInfo dynamicPersonInfo) {
        ValidateFriendActivity.startByPuid(activity, 65059,
                "" + dynamicPersonInfo.getPuid(), false);
    }

    /**
     * Type 21 selects the own-notes group, building the default groups first if it is missing, and
     * shows the top part; other types select the indicator's current group and show the bottom
     * part.
     */
    @Override
    public void onNoteTypeChanged(int noteType) {
        if (noteType == 21) {
            NoteGroup myNoteGroup = titleBar.findGroup(21, "");
            if (myNoteGroup == null) {
                titleBar.buildDefaultGroups();
                myNoteGroup = titleBar.findGroup(21, "");
            }
            titleBar.setSelFriendGroupNew(myNoteGroup);
            contentView3.setVisibility(View.VISIBLE);
            nestedScrollLayout.showTop();
            avatarView.setVisibility(View.GONE);
        } else {
            NoteGroup noteGroup = pageIndicator.getCurrentNoteGroup();
            titleBar.setSelFriendGroupNew(noteGroup);
            contentView3.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
            avatarView.requestLayout();
            nestedScrollLayout.showBottom();
        }
    }

    /**
     * True when any selected topic, note or notebook has a creator puid other than the current
     * account's; items without a payload and other types are ignored.
     */
    public final boolean containsOthersItems() {
        for (DynamicDataInfo item : selectedItems) {
            if (item.getType() == 1) {
                if (item.getTopic() != null && !StringUtils3.isEqual(item.getTopic().getCreate_puid(),
                        AccountManager.getInstance().getAccount().getPuid())) {
                    return true;
                }
            } else if (item.getType() == 2) {
                if (item.getNote() != null && !StringUtils3.isEqual(item.getNote().getCreaterPuid(),
                        AccountManager.getInstance().getAccount().getPuid())) {
                    return true;
                }
            } else if (item.getType() == TYPE_NOTEBOOK) {
                if (item.getNotebook() != null && !StringUtils3.isEqual(item.getNotebook().getCreaterPuid(),
                        AccountManager.getInstance().getAccount().getPuid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Someone else's note in opened state 0 or 2 asks before sharing; others forward straight to
     * chat.
     */
    public final void handleNoteClick(NoteInfo mNote) {
        if (mNote == null) return;
        if (!StringUtils3.isEqual(mNote.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())
                && (mNote.getOpenedState() == 0 || mNote.getOpenedState() == 2)) {
            confirmShareNote(mNote);
        } else {
            forwardNoteToChat(mNote);
        }
    }

    /**
     * The page indicator takes the updated group list.
     */
    @Override
    public void onNoteGroupsUpdated(List<NoteGroup> noteGroups) {
        pageIndicator.setNoteGroups(noteGroups);
    }

    /**
     * Shields the note's creator with status 1 through loader 2; items without a note are ignored.
     */
    public final void reportNoteDynamic(DynamicDataInfo dynamicDataInfo) {
        if (dynamicDataInfo.getNote() == null) return;
        loadDynamicStatus(dynamicDataInfo, dynamicDataInfo.getNote().getCreaterPuid(), 1);
    }

    /**
     * Forwards a note as a single chat attachment with the current list type.
     */
    public final void forwardNoteToChat(NoteInfo mNote) {
        SourceData source = new SourceData();
        source.setSourceType(2);
        source.setChatAttachment(ForwardAttachmentFactory.createNoteInfoAttachment(activity, mNote));
        ForwardAttachmentFactory.startForwardWithLoadTypeSingle(activity, source, listType);
    }

    /**
     * The static helpers below let anonymous and inner classes reach fields and methods; several
     * names differ from the field they touch, so read the body before using one.
     */
    public static Activity getHostActivity(ShareDynamicListFragmentNew fragment) {
        return fragment.activity;
    }

    public static Activity getActivity28(ShareDynamicListFragmentNew fragment) {
        return fragment.activity;
    }

    public static ShareDynamicListAdapterNew getAdapter(ShareDynamicListFragmentNew fragment) {
        return fragment.adapter;
    }

    /**
     * Returns presenter, so each getLocalCacheTask(...) == null test in this class means the
     * fragment is the main feed.
     */
    public static SearchResultListener getLocalCacheTask(ShareDynamicListFragmentNew fragment) {
        return fragment.presenter;
    }

    public static SearchResultListener getPresenter(ShareDynamicListFragmentNew fragment) {
        return fragment.presenter;
    }

    public static DynamicSwipeRecyclerView getRecyclerView(ShareDynamicListFragmentNew fragment) {
        return fragment.recyclerView;
    }

    public static LoadMoreFooter getLoadMoreFooter(ShareDynamicListFragmentNew fragment) {
        return fragment.loadMoreFooter;
    }

    public static LoaderManager getDynamicLoaderManager(ShareDynamicListFragmentNew fragment) {
        return fragment.loaderManager;
    }

    public static CustomerDialog getCustomerDialog(ShareDynamicListFragmentNew fragment) {
        return fragment.loadingDialog;
    }

    /**
     * Writes isLoading, not isLoading2.
     */
    public static Boolean setIsLoading(ShareDynamicListFragmentNew fragment, Boolean loading) {
        fragment.isLoading = loading;
        return loading;
    }

    public static Boolean getIsLoading(ShareDynamicListFragmentNew fragment) {
        return fragment.isLoading;
    }

    /**
     * Writes pageOffset and returns the same count.
     */
    public static int setTotalCount(ShareDynamicListFragmentNew fragment, int count) {
        fragment.pageOffset = count;
        return count;
    }

    public static TextView getEmptyTextView(ShareDynamicListFragmentNew fragment) {
        return fragment.emptyTextView;
    }

    public static TextView getEmptyTipText(ShareDynamicListFragmentNew fragment) {
        return fragment.emptyTipText;
    }

    /**
     * Returns headerView, the notice header.
     */
    public static View getNoticeView(ShareDynamicListFragmentNew fragment) {
        return fragment.headerView;
    }

    public static OffsetLinearLayoutManager getLayoutManager(ShareDynamicListFragmentNew fragment) {
        return fragment.layoutManager;
    }

    public static void scrollToTop(ShareDynamicListFragmentNew fragment) {
        fragment.recyclerView.scrollToPosition(0);
    }

    public static ImageView getCoverImage(ShareDynamicListFragmentNew fragment) {
        return fragment.coverImage;
    }

    public static OnSearchDataListener getCallback(ShareDynamicListFragmentNew fragment) {
        return fragment.callback;
    }

    /**
     * Returns batchEditArg.
     */
    public static boolean getHasPendingRefresh(ShareDynamicListFragmentNew fragment) {
        return fragment.batchEditArg;
    }

    public static DynamicNoteViewModel getViewModel(ShareDynamicListFragmentNew fragment) {
        return fragment.viewModel;
    }

    public static boolean setHasMore(ShareDynamicListFragmentNew fragment, boolean hasMore) {
        fragment.hasMore = hasMore;
        return hasMore;
    }

    /**
     * Returns requestTag.
     */
    public static String getNoteBookName(ShareDynamicListFragmentNew fragment) {
        return fragment.requestTag;
    }

    public static boolean setIsFirstLoad(ShareDynamicListFragmentNew fragment, boolean firstLoad) {
        fragment.isFirstLoad = firstLoad;
        return firstLoad;
    }

    public static void loadListData(ShareDynamicListFragmentNew fragment) {
        fragment.loadPageData();
    }

    public static void reloadDynamics(ShareDynamicListFragmentNew fragment) {
        fragment.loadPageData();
    }

    public static PersonGroupDataManager getContactsManager(ShareDynamicListFragmentNew fragment) {
        return fragment.contactManager;
    }

    public static PersonGroupDataManager getContactManager(ShareDynamicListFragmentNew fragment) {
        return fragment.contactManager;
    }

    public static TDynamicRecommendList<DynamicRecommend> setRecommendData(ShareDynamicListFragmentNew fragment, TDynamicRecommendList<DynamicRecommend> recommendList) {
        fragment.recommendList = recommendList;
        return recommendList;
    }

    public static TDynamicRecommendList<DynamicRecommend> getRecommendData(ShareDynamicListFragmentNew fragment) {
        return fragment.recommendList;
    }

    public static void onRecommendDataLoaded(ShareDynamicListFragmentNew fragment) {
        fragment.refreshPendingRecommend();
    }

    /**
     * Pre-increments recommendPage and returns the new value.
     */
    public static int nextLocalPageNo(ShareDynamicListFragmentNew fragment) {
        return ++fragment.recommendPage;
    }

    public static int getLocalPageNo(ShareDynamicListFragmentNew fragment) {
        return fragment.recommendPage;
    }

    public static int setLocalPageNo(ShareDynamicListFragmentNew fragment, int page) {
        fragment.recommendPage = page;
        return page;
    }

    /**
     * Returns recommendPageCount.
     */
    public static int getRecommendPageNo(ShareDynamicListFragmentNew fragment) {
        return fragment.recommendPageCount;
    }

    public static void refreshList(ShareDynamicListFragmentNew fragment) {
        fragment.refreshList();
    }

    public static void shareNoteFor(ShareDynamicListFragmentNew fragment, NoteInfo noteInfo) {
        fragment.shareNoteInfo(noteInfo);
    }

    public static void handleEmptyNotebook(ShareDynamicListFragmentNew fragment) {
        fragment.createNoteIfLoggedIn("");
    }

    /**
     * Recomputes the load-more footer.
     */
    public static void hideLoading(ShareDynamicListFragmentNew fragment) {
        fragment.updateLoadMoreFooter();
    }

    /**
     * Height of the list view in pixels, used by the back-to-top threshold.
     */
    public static int getPageHeight(ShareDynamicListFragmentNew fragment) {
        return fragment.recyclerView.getHeight();
    }

    public static void onMyNoteSelected(ShareDynamicListFragmentNew fragment, Note note) {
        fragment.showDraftDialog(note);
    }

    public static void onNoteListItemSelected(ShareDynamicListFragmentNew fragment, List<Note> notes) {
        fragment.saveNotesLocally(notes);
    }

    public static void syncLocalNotes(ShareDynamicListFragmentNew fragment) {
        fragment.loadLocalNotes();
    }

    /**
     * Reloads grouped contacts from the server with no callback.
     */
    public static void loadAllContacts(ShareDynamicListFragmentNew fragment) {
        fragment.contactManager.loadGroupedContactsFromServer(null);
    }

    public static String getRequestTag(ShareDynamicListFragmentNew fragment) {
        return fragment.requestTag;
    }

    public static void setCircleAttention(ShareDynamicListFragmentNew fragment, DynamicDataInfo info, boolean attention) {
        fragment.setCircleAttention(info, attention);
    }

    public static void hideCircleDynamic(ShareDynamicListFragmentNew fragment, DynamicDataInfo info) {
        fragment.loadCircleData(info);
    }

    public static void hideUserDynamic(ShareDynamicListFragmentNew fragment, DynamicDataInfo info) {
        fragment.loadDynamicStatus(info, info.getCreateId(), 1);
    }

    public static void deleteDynamicItem(ShareDynamicListFragmentNew fragment, DynamicDataInfo info) {
        fragment.deleteTopic(info);
    }

    public static void deleteNoteItem(ShareDynamicListFragmentNew fragment, DynamicDataInfo info) {
        fragment.observeNoteDeletion(info);
    }

    public static void deleteNoteBookItem(ShareDynamicListFragmentNew fragment, DynamicDataInfo info) {
        fragment.observeNoteBookDeletion(info);
    }

    public static void confirmHideDynamic(ShareDynamicListFragmentNew fragment, DynamicDataInfo info) {
        fragment.showHideDynamicDialog(info);
    }

    public static void deleteDynamic(ShareDynamicListFragmentNew fragment, DynamicDataInfo info) {
        fragment.confirmDeleteDynamic(info);
    }

    public static void startBatchEdit(ShareDynamicListFragmentNew fragment) {
        fragment.openBatchEdit();
    }

    /**
     * Writes isRefreshing, which loadLocalCache reads.
     */
    public static boolean setRefreshing(ShareDynamicListFragmentNew fragment, boolean refreshing) {
        fragment.isRefreshing = refreshing;
        return refreshing;
    }

    public static void mergeLoadedList(ShareDynamicListFragmentNew fragment, List<DynamicDataInfo> list) {
        if (list != null && !list.isEmpty()) {
            fragment.dataList.addAll(list);
        }
    }

    /**
     * Puts locally created notes on top when page is 1; other pages do nothing there.
     */
    public static void invokeLoadPage(ShareDynamicListFragmentNew fragment, int page) {
        fragment.loadLocalInsertedNotes(page);
    }

    /**
     * Writes isLoadingMore.
     */
    public static boolean setIsScrolling(ShareDynamicListFragmentNew fragment, boolean loadingMore) {
        fragment.isLoadingMore = loadingMore;
        return loadingMore;
    }

    public static void showEmptyMessage(ShareDynamicListFragmentNew fragment, String msg) {
        fragment.showEmptyTip(msg);
    }

    /**
     * Copies the list to the static cache; the returned bundle is dropped.
     */
    public static void cacheDynamicNoteList(ShareDynamicListFragmentNew fragment) {
        fragment.saveListState();
    }

    public static SqliteNoteDao getNoteDao(ShareDynamicListFragmentNew fragment) {
        return fragment.noteDao2;
    }

    public static void invokeNa(ShareDynamicListFragmentNew fragment, Note note) {
        fragment.observeNoteSync(note);
    }

    /**
     * Writes lastUpdateTime, the stamp refreshNoteList checks.
     */
    public static long setIndexUpdateTime(ShareDynamicListFragmentNew fragment, long time) {
        fragment.lastUpdateTime = time;
        return time;
    }

    public static void invokeJb(ShareDynamicListFragmentNew fragment) {
        fragment.updateEmptyState();
    }

    public static void invokeKa(ShareDynamicListFragmentNew fragment, TDataDynamicList<DynamicDataInfo> list) {
        fragment.handleListResult(list);
    }

    public static Handler getHandler(ShareDynamicListFragmentNew fragment) {
        return fragment.mainHandler;
    }

    /**
     * Returns maxCount, the restored scroll position.
     */
    public static int getMaxCount(ShareDynamicListFragmentNew fragment) {
        return fragment.maxCount;
    }

    /**
     * Returns offsetY, the restored scroll offset.
     */
    public static int getSortType(ShareDynamicListFragmentNew fragment) {
        return fragment.offsetY;
    }

    /**
     * Starts loadPageData.
     */
    public static void invokeIa(ShareDynamicListFragmentNew fragment) {
        fragment.loadPageData();
    }

    /**
     * Starts checkNoteSyncState.
     */
    public static void invokeHbNoArg(ShareDynamicListFragmentNew fragment) {
        fragment.checkNoteSyncState();
    }

    public static void deleteSelectedItems(ShareDynamicListFragmentNew fragment) {
        fragment.deleteSelectedItems();
    }

    public static void openDynamicItem(ShareDynamicListFragmentNew fragment, DynamicDataInfo info, int selViewTag) {
        fragment.openDynamicDetail(info, selViewTag);
    }

    public static void openRecommendItem(ShareDynamicListFragmentNew fragment, DynamicRecommend recommend) {
        fragment.openRecommendItem(recommend);
    }

    public static void showLongClickMenu(ShareDynamicListFragmentNew fragment, DynamicDataInfo info, View view, int type) {
        fragment.showMoreMenu(info, view, type);
    }

    public static void onDynamicRemoved(ShareDynamicListFragmentNew fragment) {
        fragment.updateEmptyState();
    }

    /**
     * Refetches the note detail through loader 18.
     */
    public static void openNoteInfo(ShareDynamicListFragmentNew fragment, NoteInfo note) {
        fragment.loadNoteDetail(note);
    }

    public static void forwardTopicFor(ShareDynamicListFragmentNew fragment, Topic4Newest topic) {
        fragment.forwardTopic(topic);
    }

    /**
     * A null note does nothing.
     */
    public static void addNoteToTodo(ShareDynamicListFragmentNew fragment, NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        // The to-do carries the note as a JSON attachment, as the note detail screens send it.
        Attachment attachment = ForwardAttachmentFactory.createNoteInfoAttachment(fragment.activity, noteInfo);
        ScheduleHelper.createSchedule(fragment.activity, 1, new Gson().toJson(attachment));
    }

    /**
     * Server pages from the view model go straight to handleListResult.
     */
    public Observer<TDataDynamicList<DynamicDataInfo>> dynamicListObserver = this::handleListResult;

    /**
     * A successful account change scrolls up and refreshes the list.
     */
    public com.elnoren.study.account.LoginCallback accountListener = new com.elnoren.study.account.AccountChangeAdapter() {
        @Override
        public void onSuccess() {
            refreshList();
        }
    };

    /**
     * Row callbacks from the adapter; the body of each one, not its name, says what runs.
     */
    public DynamicNoteListener itemListener = new DynamicNoteListener() {
        // Opens the item's container: group, notebook list or parent notebook list.
        @Override
        public void onNoteComment(DynamicDataInfo info) {
            openDynamicTarget(info);
        }

        // After a 1000 ms throttle, opens topics and notes at their last reply.
        @Override
        public void onNoteLike(DynamicDataInfo info) {
            if (CommonUtils2.isClickThrottledFor(1000L)) {
                return;
            }
            onDynamicShareClick(info);
        }

        // Opens the friend check page as for an existing friendship.
        @Override
        public void onNoteCollect(DynamicDataInfo info) {
            checkCreaterFriend(info, true);
        }

        @Override
        public void onNoteMove(DynamicDataInfo info) {
            moveItem(info);
        }

        // Shows the more menu for topics, notes and notebooks.
        @Override
        public void onNoteMenu(DynamicDataInfo info, View anchorView) {
            int type = info.getType();
            if (type == 1 || type == 2 || type == TYPE_NOTEBOOK) {
                showMoreMenu(info, anchorView, type);
            }
        }

        // Asks before hiding the item from the feed.
        @Override
        public void onNoteTop(DynamicDataInfo info) {
            showHideDynamicDialog(info);
        }

        // Shows the full-screen hide popup.
        @Override
        public void onNoteMoreMenu(DynamicDataInfo info, View anchorView) {
            showPopupMenu(info, anchorView);
        }

        // Toggles the praise for the item's type.
        @Override
        public void onNoteDelete(DynamicDataInfo info) {
            dispatchPraise(info);
        }

        // Forwards the item to chat.
        @Override
        public void onNoteUnshare(DynamicDataInfo info) {
            openDynamicItem(info);
        }

        // Asks before deleting the item.
        @Override
        public void onNoteReport(DynamicDataInfo info) {
            confirmDeleteDynamic(info);
        }

        // Opens the item's group or notebook list.
        @Override
        public void onNoteOpen(DynamicDataInfo info) {
            openDynamic(info);
        }

        // After a 1000 ms throttle, opens the item with tag 2.
        @Override
        public void onNoteRemind(DynamicDataInfo info) {
            if (CommonUtils2.isClickThrottledFor(1000L)) {
                return;
            }
            openDynamicDetail(info);
        }

        @Override
        public void onNotebookSelected(String notebookCid, String notebookName) {
            openNoteListActivity(notebookCid, notebookName, "");
        }

        // Opens the friend check page, passing isFocus as the friendship flag.
        @Override
        public void onFocusChanged(DynamicDataInfo info, boolean isFocus) {
            checkCreaterFriend(info, isFocus);
        }

        // Toggles the note's praise.
        @Override
        public void onNoteEdit(NoteInfo noteInfo) {
            togglePraiseNote(noteInfo);
        }
    };

    /**
     * Writes selectedFriendIds, returned by getSelectedFriendIds.
     */
    public static List<String> setSelectedUids(ShareDynamicListFragmentNew fragment, List<String> uids) {
        fragment.selectedFriendIds = uids;
        return uids;
    }

    /**
     * Writes recommendPageCount, the limit at which loadRecommendList wraps recommendPage back to
     * 1.
     */
    public static int setRecommendPageNo(ShareDynamicListFragmentNew fragment, int pageCount) {
        fragment.recommendPageCount = pageCount;
        return pageCount;
    }
}
