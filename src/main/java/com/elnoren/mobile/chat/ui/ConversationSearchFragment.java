package com.elnoren.mobile.chat.ui;

import analytics.Analytics;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.callback2.CallBackHub;

import app.chat.limit.MessageFileDao;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.MessageSpecies;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.bean.MessageSearchResult;
import com.elnoren.mobile.chat.bean.SearchResultLabel;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.manager.MessageManager;
import com.elnoren.mobile.chat.viewmodel.MessageSearchViewModel;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.fanya.ui.ExamListFragment;
import com.elnoren.mobile.fanya.ui.HomeworkListActivity;
import com.elnoren.mobile.fanya.ui.HomeworkListFragment;
import com.elnoren.mobile.group.ui.AtMeActivity;
import com.elnoren.mobile.group.ui.CommentValidateMsgActivity;
import com.elnoren.mobile.group.ui.GroupMessageActivity;
import com.elnoren.mobile.group.ui.ReplyMeAndMyReplyActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.mobileoa.approval.ApprovalFragment;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.notify.IssuingArray;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeSyncApi;
import com.elnoren.mobile.notify.NoticeSyncManager;
import com.elnoren.mobile.notify.bean.ExtendParam;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeOperInfo;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.persistence.NoticeRepository;
import com.elnoren.mobile.notify.ui.MoveNoticeFolderActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.reminder.activity.RemindBoxActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.manager.UnitDeptCountManager;
import com.elnoren.study.contacts.ui.ContactPersonFragment;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.R;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsg;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.FragmentTabHost;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.SwipeListView;
import com.gartetor.widget.SwipeListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import app.util4.CommonUtils2;

import app.contacts.ContactPersonDao;

import events.ClearMessageEvent;
import app.chat.event.ConversationDeleteEvent;
import events.ConversationInfoUpdateEvent;
import app.chat.event.ConversationRefreshEvent;
import event.PersonLoadedEvent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;

import app.json.JsonUtils;

import app.launch.FragmentIntents;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import notice.db.NoticeDao2;
import notice.db.NoticeFolderDao;
import notice.db.NoticeOperDao;

import noticeevent.NoticeOperEvent;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

import chat.listener2.SearchController;
import chat.listener2.SearchResultListener;

import task.BackgroundTaskHandle;
import task.BackgroundWork;
import task.TaskCallback;
import task.JobFactory;

import com.google.gson.reflect.TypeToken;

public class ConversationSearchFragment extends BaseFragment
        implements ConversationAdapter.ConversationActionListener, FragmentTabHost.OnTabSelectListener,
        NightModeHelper.NightModeListener, SearchController {
    public static final String TAG = "ConversationSearchFragment";

    /**
     * Page size for the server person search; loadPersonList derives the next page number from it
     * and the number of persons received so far.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Message code handled by ConversationSearchHandler: it reruns reloadConversations. It is used
     * both for an immediate refresh and for the throttled retry inside loadConversations.
     */
    public static final int MSG_REFRESH = 1;
    /**
     * Message code handled by ConversationSearchHandler: it only calls notifyAdapter.
     * updateConversationInfo sends it with a 500 ms delay.
     */
    public static final int MSG_CONVERSATION_INFO = 2;
    /**
     * Loader id shared by loadPersonList and PersonLoaderCallbacks. The loader is destroyed before
     * each initLoader so that a new Bundle holding the next page URL takes effect, and destroyed
     * again once each page finishes.
     */
    public static final int PERSON_LOADER_ID = 79;
    /**
     * Request codes below are matched in onActivityResult to decide how a returning screen's
     * result is applied.
     */
    public static final int REQUEST_ADAPTER_REFRESH = 3;
    public static final int REQUEST_CONVERSATION_FOLDER = 4;
    public static final int REQUEST_COMMENT_VALIDATE = 0xff13;
    public static final int REQUEST_NOTICE_MOVE_TO_FOLDER = 22;
    public static final int REQUEST_FINISH_PARENT = 23;
    public static final int REQUEST_NOTICE_BODY = 20;

    public static final String ARG_FROM = "from";

    /**
     * Executors are static and therefore shared by every instance of this fragment.
     * NETWORK_EXECUTOR runs remote notice calls, folder jobs and the sync-flag reset,
     * CONVERSATION_EXECUTOR runs the conversation search job, and PERSON_EXECUTOR runs the local
     * contact search.
     */
    public static Executor NETWORK_EXECUTOR = ThreadPools.newExecutor(3, 3, 6);
    public static Executor CONVERSATION_EXECUTOR = ThreadPools.newExecutor();
    public static Executor PERSON_EXECUTOR = ThreadPools.newExecutor(16);

    /**
     * Created in onActivityCreated over conversationList; showMessageSearchResults also hands it
     * searchResultItems, so both lists feed the same ListView.
     */
    public ConversationAdapter adapter;

    private LoaderManager loaderManager;
    /**
     * ConversationSearchHandler created in onCreate on the main thread; used for throttled refresh
     * messages and for footer updates posted 50 ms later. onDetach clears its queue.
     */
    public Handler handler;
    public SwipeListView listView;
    /**
     * Receives the NoticeOperInfo records written by saveNoticeOperRecord whenever a notice change
     * is made offline or the server call fails.
     */
    public NoticeOperDao unreadRecordDao;     //已读操作/删除操作表
    public NoticeSyncManager noticeOperManager;
    public View loadingView;
    public View loadingView2;
    public CircleProgressBar progressBar;
    public ViewGroup noDataContainer;
    public TextView noDataArrowView;
    public TextView noDataTipView;
    public View containerView;
    public FragmentActivity activity;
    public ContactPersonDao contactManager;
    public ConversationFolderManager folderManager;
    public ChatManager conversationManager;
    /**
     * Contacts matching the current keyword. loadPersonDatas replaces it with the local search
     * result, and addPersons appends server pages without duplicate uids. Each conversation job
     * copies it before building contact rows.
     */
    public List<ContactPersonInfo> personList = new ArrayList<ContactPersonInfo>();
    /**
     * Every person returned by the server pages, not deduplicated; its size gives the next page
     * number and is compared against personTotalCount to decide whether more pages exist.
     */
    private List<ContactPersonInfo> personSearchResults = new ArrayList<ContactPersonInfo>();
    /**
     * The adapter's main list. It stays null until onActivityCreated, and the conversation job's
     * onComplete clears and refills it.
     */
    public List<ConversationInfo> conversationList;
    /**
     * Conversation results beyond the sixth, held back while searchMode is false and spliced into
     * conversationList by onExpandClicked.
     */
    private List<ConversationInfo> overflowConversations = new ArrayList<ConversationInfo>();
    private MessageManager unreadManager;
    /**
     * Total number of matching persons reported by the server in each loaded page.
     */
    private int personTotalCount;        //总联系人数量
    public AttentionManager contactsManager;
    /**
     * False until updateListState starts the server person search; while true, updateListState
     * only refreshes the footer and the empty tip. Each new query resets it to false.
     */
    public boolean personSearchActive = false;
    /**
     * conversationLoading and lastLoadTime together throttle loadConversations: a call during a
     * running job, or within 300 ms of the last one finishing, is postponed.
     */
    public boolean conversationLoading = false;
    public long lastLoadTime = 0;
    public static boolean sLoadPending = false;
    public boolean firstLoad = true;
    /**
     * Set while a person page request is in flight so that loadPersonList ignores overlapping
     * calls, for example repeated load-next-page callbacks; cleared in onLoadFinished.
     */
    private boolean personLoaderBusy = false;
    public String keyword;         //当前搜索的关键字
    /**
     * expandMessageResults and searchMode decide whether chat-history results and conversation
     * results are folded after six entries; showResult sets both true, onQueryChanged sets both
     * false.
     */
    public boolean expandMessageResults;     //展开搜索的聊天记录
    private boolean searchMode;               //展开全部会话
    /**
     * Chat-history labels, MessageSearchResult items and NoticeInfo items, in display order.
     * showMessageSearchResults rebuilds it, loadNotices appends pages, and the notice handlers
     * edit it in place.
     */
    private List<Parcelable> searchResultItems = new ArrayList<Parcelable>();
    /**
     * Chat-history results beyond the sixth, held until the empty-label expand row is clicked.
     */
    public List<MessageSearchResult> overflowMessageResults = new ArrayList<MessageSearchResult>();
    public MessageSearchViewModel messageSearchViewModel;
    public int fromType;
    /**
     * Handle of the current conversation search job. The job body reads it to register itself with
     * conversationManager and to check isCanceled.
     */
    private BackgroundTaskHandle<List<ConversationInfo>> searchTask;
    /**
     * A new synchronized list is created for each conversation job. onComplete reads this field,
     * not the callback argument, when filling conversationList.
     */
    public List<ConversationInfo> searchConversations;
    /**
     * Compared by the isXxxSearch methods: 60 enables every part, and 61 to 64 each enable one
     * part. The initial value matches none of them, so every check is false until showResult sets
     * a range.
     */
    public int searchRange = 6;
    public SearchResultListener searchResultListener;
    public NoticeViewModel noticeViewModel;
    private NoticeDao2 noticeDao;
    public NoticeFolderDao folderDao;
    /**
     * Number of notices appended so far for the current keyword; passed to the notice search as
     * the paging offset and reset to 0 when chat-history results are rebuilt.
     */
    public int noticeOffset;       //已加载的通知条数
    /**
     * Orders chat-history results by their conversation's top value, highest first. Equal values
     * compare as 0, and Collections.sort is stable, so ties keep the view model's order. For
     * example, tops 0, 2, 1 sort to 2, 1, 0.
     */
    public Comparator<MessageSearchResult> messageResultComparator =
            new Comparator<MessageSearchResult>() {
                @Override
                public int compare(MessageSearchResult left, MessageSearchResult right) {
                    //置顶值大的会话排在前面
                    ConversationInfo leftConv = left.getConversationInfo();
                    ConversationInfo rightConv = right.getConversationInfo();
                    if (leftConv.getTop() != rightConv.getTop()) {
                        return leftConv.getTop() > rightConv.getTop() ? -1 : 1;
                    }
                    return 0;
                }
            };

    /**
     * Swipe actions for MessageSearchResult rows; each acts on the conversation the chat-history
     * hit belongs to.
     */
    public ConversationAdapter.RecordItemListener conversationActionListener =
            new ConversationAdapter.RecordItemListener() {
                @Override
                public void onRecordEdit(MessageSearchResult message) {
                    ConversationInfo conversationInfo = message.getConversationInfo();
                    Intent intent = new Intent(activity, MoveConversationFolderActivity.class);
                    intent.putExtra("conversationInfo", conversationInfo);
                    // A conversation outside any folder has an empty folder id, so "0" is sent,
                    // which the code elsewhere uses for the root.
                    String curFolderId = folderManager.getFolderIdOf(conversationInfo);
                    if (TextUtils.isEmpty(curFolderId)) {
                        curFolderId = "0";          //根目录
                    }
                    intent.putExtra("curFolderId", curFolderId);
                    startActivity(intent);
                    // Closes the swiped row so its action buttons do not stay open after leaving
                    // the screen.
                    listView.closeItem();
                }

                @Override
                public void onRecordDelete(MessageSearchResult message) {
                    ConversationInfo conversationInfo = message.getConversationInfo();
                    // The conversation is deleted only from the positive button; cancelling leaves
                    // it untouched.
                    new CustomerDialog(activity)
                            .addMessage(com.elnoren.mobile.R.string.conversation_delete)
                            .setNegativeButton(getString(com.elnoren.mobile.R.string.comment_cancle), null)
                            .setPositiveButton(getString(R.string.common_delete),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteConversation(conversationInfo);
                                        }
                                    }).show();
                    listView.closeItem();
                }

                @Override
                public void onRecordTop(MessageSearchResult message) {
                    ConversationInfo item = message.getConversationInfo();
                    listView.closeItem();
                    // After the pin state changes, conversationList is re-sorted and the
                    // chat-history search is run again, because messageResultComparator orders
                    // those results by the same top value.
                    conversationManager.setTopState(item);
                    conversationManager.sortAndPinConversations(conversationList, true);
                    adapter.notifyDataSetChanged();
                    searchMessageRecords();
                }
            };

    /**
     * Each of these checks is true in global mode (range 60) or for its own range value. For
     * example, range 61 enables only person search, and range 63 enables only chat-history search.
     */
    public final boolean isNoticeSearch() {
        return isGlobalSearchMode() || searchRange == 64;
    }

    public final boolean isPersonSearch() {
        return isGlobalSearchMode() || searchRange == 61;
    }

    public final boolean isSessionSearch() {
        return isGlobalSearchMode() || searchRange == 62;
    }

    public final boolean isMessageSearch() {
        return isGlobalSearchMode() || searchRange == 63;
    }

    public final boolean isGlobalSearch() {
        return isGlobalSearchMode();
    }

    /**
     * Swipe and long-press actions for NoticeInfo rows. Each changes the row and the local
     * database first, then calls the server or, without a network, saves an operation record for
     * later sync.
     */
    public ConversationAdapter.NoticeItemListener noticeActionListener = new ConversationAdapter.NoticeItemListener() {

        @Override
        public void onNoticeDelete(NoticeInfo notice) {
            new CustomerDialog(activity)
                    .addMessage(getString(com.elnoren.mobile.R.string.notice_trash_delete_tip))
                    .setNegativeButton(getString(com.elnoren.mobile.R.string.comment_cancle), null)
                    .setPositiveButton(getString(com.elnoren.mobile.R.string.delete_resource),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    removeNoticeLocally(notice);
                                }
                            })
                    .show();
        }

        @Override
        public void onNoticeUnpin(NoticeInfo noticeInfo) {
            listView.closeItem();
            noticeInfo.setTop(0);
            searchMessageRecords();
            adapter.notifyDataSetChanged();
            noticeDao.saveNotice(noticeInfo);
            if (!CommonUtils2.isNetworkAvailable(activity)) {
                saveNoticeOperRecord(noticeInfo, 1);
            } else {
                unpinNoticeRemote(noticeInfo);
            }
        }

        @Override
        public void onNoticeMarkRead(NoticeInfo noticeInfo) {
            listView.closeItem();
            // Toggles between read (1) and unread (0). The unread counter adjustment is passed
            // whether the notice is now unread.
            if (noticeInfo.getIsread() == 0) {
                noticeInfo.setIsread(1);
            } else {
                noticeInfo.setIsread(0);
            }
            noticeDao.saveNotice(noticeInfo);
            LogFacade.createWriter().getLogger().i(TAG, "===onReadNotice===" + noticeInfo.getId() + "---" + noticeInfo.getIsread());
            adapter.notifyDataSetChanged();
            unreadManager.adjustNoticeUnread(1, noticeInfo.getIsread() == 0);
            if (!CommonUtils2.isNetworkAvailable(activity)) {
                saveNoticeOperRecord(noticeInfo, 1);
            } else {
                markNoticeReadRemote(noticeInfo);
            }

        }

        @Override
        public void onNoticeTop(NoticeInfo noticeInfo) {
            listView.closeItem();
            noticeInfo.setTop(1);
            int index = searchResultItems.indexOf(noticeInfo);
            searchResultItems.remove(noticeInfo);
            //插入到第一条通知之前，没有别的通知时放回原处
            for (int i = 0; i < searchResultItems.size(); i++) {
                Parcelable parcelable = searchResultItems.get(i);
                if (parcelable instanceof NoticeInfo) {
                    searchResultItems.add(i, noticeInfo);
                    break;
                }
            }
            // When no other notice is in the list the loop inserts nothing, so the notice goes
            // back to the index it was removed from.
            if (!searchResultItems.contains(noticeInfo)) {
                searchResultItems.add(index, noticeInfo);
            }
            adapter.notifyDataSetChanged();
            noticeDao.saveNotice(noticeInfo);
            if (!CommonUtils2.isNetworkAvailable(activity)) {
                saveNoticeOperRecord(noticeInfo, 1);
            } else {
                pinNoticeRemote(noticeInfo);
            }

        }

        @Override
        public void onNoticeRecall(final NoticeInfo notice) {
            // Recall happens only from the confirm button; recallNotice then checks the network
            // itself.
            CustomerDialog customerDialog = new CustomerDialog(getActivity());
            customerDialog.addMessage(getString(com.elnoren.mobile.R.string.message_notice_recall_message))
                    .setPositiveButton(getString(com.elnoren.mobile.R.string.message_notice_recall),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    recallNotice(notice);
                                }
                            })
                    .setNegativeButton(getString(com.elnoren.mobile.R.string.comment_cancle), null);
            customerDialog.show();
        }

        @Override
        public void onNoticeMove(NoticeInfo notice) {
            // A deep copy is parked in TempObjectCache under "noticeInfo" for onActivityResult to
            // read once the folder picker returns; the row in the list keeps its old folder id.
            Intent intent = new Intent(activity, MoveNoticeFolderActivity.class);
            TempObjectCache.getInstance().putObject("noticeInfo", ObjectSerializer.deepCopy(notice));
            intent.putExtra("folderId", notice.getFolderId());
            startActivityForResult(intent, REQUEST_NOTICE_MOVE_TO_FOLDER);
        }
    };

    /**
     * Handles one page of the server person search. Each page is requested by loadPersonList, and
     * the last page or an error starts the chat-history search.
     */
    public final class PersonLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>> {

        @Override
        public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
            if (id == PERSON_LOADER_ID) {
                // Any other id gets no loader.
                return new DataListLoader<>(activity, args, ContactPersonInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo> data) {
            // The finished loader is destroyed and the busy flag cleared first, so the next page
            // request can start a fresh loader with its own URL.
            loaderManager.destroyLoader(PERSON_LOADER_ID);
            personLoaderBusy = false;

            boolean lastPage = false;

            // A result of 1 is treated as success. Persons are appended, conversations are
            // reloaded so the new persons show up as rows, and paging continues while fewer
            // persons than the total have arrived. Example: a total of 45 leaves more pages after
            // 20 and 40, and the third page reaching 45 ends paging.
            if (data.getResult() == 1) {
                personTotalCount = data.getData().getAllCount();
                addPersons(data.getData().getList());
                reloadConversations();
                if (isPersonSearch() && personSearchResults.size() < personTotalCount) {
                    listView.setHasMoreData(true);
                } else {
                    listView.setHasMoreData(false);
                    lastPage = true;
                }
            } else {
                //接口出错
                listView.setHasMoreData(false);
                // The footer is updated 50 ms later, and skipped if the activity has gone in the
                // meantime.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ImageLoader2.isActivityDestroyed(getActivity())) {
                            return;
                        }
                        listView.updateFooterTip(true, null);
                    }
                }, 50L);
                lastPage = true;
            }

            // Chat-history and notice search start only after person paging ends, on the last page
            // or on an error, so those sections follow the person results.
            if (lastPage) {
                searchMessageRecords();
            }

        }

        @Override
        public void onLoaderReset(Loader<TDataList<ContactPersonInfo>> loader) {

        }
    }

    /**
     * Type 1 removes the notice with the event's id and type 2 replaces it with the event's copy
     * at the same index. Each loop breaks right after changing the list, which keeps the for-each
     * iterator from seeing the change.
     */
    @Subscribe
    public void onNoticeOper(NoticeOperEvent noticeOperEvent) {
        NoticeInfo noticeInfo = noticeOperEvent.getNoticeInfo();
        if (noticeOperEvent.getOperType() == 1) {
            if (searchResultItems != null) {
                for (Parcelable parcelable : searchResultItems) {
                    if (parcelable instanceof NoticeInfo) {
                        NoticeInfo notice = (NoticeInfo) parcelable;
                        if (notice.getId() == noticeInfo.getId()) {
                            searchResultItems.remove(notice);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        } else if (noticeOperEvent.getOperType() == 2) {
            if (searchResultItems != null) {
                for (int i = 0; i < searchResultItems.size(); i++) {
                    Parcelable parcelable = searchResultItems.get(i);
                    if (parcelable instanceof NoticeInfo && ((NoticeInfo) parcelable).getId() == noticeInfo.getId()) {
                        searchResultItems.remove(i);
                        searchResultItems.add(i, noticeInfo);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

    }

    /**
     * POSTING delivers on the poster's thread, so the reload is re-posted to the handler, which
     * runs it on the main thread.
     */
    @Subscribe(priority = 10, threadMode = ThreadMode.POSTING)
    public void updateConversation(ConversationRefreshEvent updateConversationEvent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                reloadConversations();
            }
        });
    }

    /**
     * Debounced: events arriving within 500 ms of each other collapse into one adapter refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateConversationInfo(ConversationInfoUpdateEvent event) {
        handler.removeMessages(MSG_CONVERSATION_INFO);
        handler.sendEmptyMessageDelayed(MSG_CONVERSATION_INFO, 500L);
    }

    /**
     * Without a keyword there are no chat-history results to refresh.
     */
    @Subscribe
    public void onDeleteConversationEvent(ConversationDeleteEvent event) {
        if (!TextUtils.isEmpty(keyword)) {
            searchMessageRecords();
        }
    }


    /**
     * Acts only while the fragment reports itself visible to the user.
     */
    @Subscribe
    public void onDoubleClickMessageIcon(ClearMessageEvent event) {
        if (getUserVisibleHint()) {
            scrollToNextUnread();
        }
    }

    @Subscribe
    public void onLoadPersonFinished(PersonLoadedEvent event) {
        // Any pending refresh is dropped and one is sent at once, so a burst of person-loaded
        // events causes one reload per event rather than a queue of stale ones.
        handler.removeMessages(MSG_REFRESH);
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it in memory; messages are dropped
     * once it has been collected.
     */
    public static class ConversationSearchHandler extends Handler {

        private final WeakReference<ConversationSearchFragment> ref;

        ConversationSearchHandler(ConversationSearchFragment cf) {
            this.ref = new WeakReference<>(cf);
        }

        @Override
        public void handleMessage(Message msg) {
            ConversationSearchFragment cf = this.ref.get();
            if (cf == null) {
                return;
            }
            switch (msg.what) {
                case MSG_REFRESH:
                    cf.reloadConversations();
                    break;

                case MSG_CONVERSATION_INFO:
                    cf.notifyAdapter();
                    break;
            }
        }
    }

    /**
     * Deletes a notice locally: it is flagged with recycle status 1, counters and folder counts
     * are decremented, and the row is removed. The server is then told, or an operation record of
     * type 2 is saved.
     */
    private void removeNoticeLocally(final NoticeInfo notice) {
        listView.closeItem();
        noticeDao.setRecycleStatus(notice, 1);
        // A notice counts as unread here when getIsread is 0 or getReadStatus is 1; only then is
        // the unread counter lowered.
        if (notice.getIsread() == 0 || notice.getReadStatus() == 1) {
            unreadManager.adjustNoticeUnread(1, false);
        }
        // Folder id 0 means the notice sits in no folder, so no folder counts change.
        if (notice.getFolderId() != 0) {
            Folders item = folderDao.findById("" + notice.getFolderId());
            if (item != null) {
                item.setNoticeCount(item.getNoticeCount() - 1);
                if (notice.getIsread() == 0 || notice.getReadStatus() == 1) {
                    item.setNoReadCount(item.getNoReadCount() - 1);
                }
                folderDao.save(item);
            }
        }
        // Removal breaks right after the change so the for-each iterator is not advanced over the
        // modified list.
        if (!CommonUtils2.anyCollectionEmpty(searchResultItems)) {
            for (Parcelable parcelable : searchResultItems) {
                if (parcelable instanceof NoticeInfo) {
                    NoticeInfo noticeInfo = (NoticeInfo) parcelable;
                    if (noticeInfo.getId() == notice.getId()) {
                        searchResultItems.remove(noticeInfo);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }

            }
        }

        //无网络时记录操作，稍后同步
        if (!CommonUtils2.isNetworkAvailable(activity)) {
            saveNoticeOperRecord(notice, 2);
        } else {
            // An error response, an empty body or a result other than 1 saves an operation record
            // of type 2, so the deletion can be sent again later.
            noticeViewModel.sendNotice("" + notice.getId(), "" + notice.getSendTag()).observe(this, new Observer<Resource2<TMsg<String>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TMsg<String>> response) {
                    if (response.isError()) {
                        saveNoticeOperRecord(notice, 2);
                    } else if (response.isSuccess()) {
                        TMsg<String> data = response.data;
                        if (data == null || data.getResult() != 1) {
                            saveNoticeOperRecord(notice, 2);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the sync record through NoticeSyncManager and stores it only when one is returned.
     * The callers use type 1 for pin, unpin, read and move changes, and type 2 for deletion.
     */
    private void saveNoticeOperRecord(NoticeInfo noticeInfo, int operType) {
        NoticeOperInfo noticeOperInfo = noticeOperManager.buildNoticeOperInfo(noticeInfo, operType);
        if (noticeOperInfo != null) {
            unreadRecordDao.save(noticeOperInfo);
            LogFacade.createWriter().getLogger().i(TAG, "===insertUnreadRecord===" + noticeOperInfo.getId() + "---" + noticeOperInfo.getIsread());
        }
    }

    /**
     * Recall needs the network and shows a toast otherwise. On result 1, the notice gets status 1,
     * takes the server's logo when non-empty, is saved, and the server message is shown. Other
     * results show the error message, and non-success responses change nothing.
     */
    private void recallNotice(final NoticeInfo notice) {
        listView.closeItem();
        if (!CommonUtils2.isNetworkAvailable(activity)) {
            CxToast.makeText(activity, R.string.message_no_network).show();
            return;
        }
        noticeViewModel.getNoticeInfo("" + notice.getId(), notice.getIdCode()).observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeInfo>> response) {
                if (response.isSuccess()) {
                    TData<NoticeInfo> data = response.data;
                    if (data == null) {
                        return;
                    }
                    if (data.getResult() == 1) {
                        NoticeInfo noticeInfo = data.getData();
                        notice.setStatus(1);
                        if (!TextUtils.isEmpty(noticeInfo.getLogo())) {
                            notice.setLogo(noticeInfo.getLogo());
                        }
                        adapter.notifyDataSetChanged();
                        noticeDao.saveNotice(notice);
                        CxToast.makeText(activity, data.getMsg()).show();
                    } else {
                        CxToast.makeText(activity, data.getErrorMsg()).show();
                    }
                }
            }
        });
    }

    /**
     * Sends the unpin to the server; an error response, empty body or non-1 result falls back to
     * an operation record of type 1.
     */
    private void unpinNoticeRemote(final NoticeInfo notice) {
        noticeViewModel.getNotice("" + notice.getId(), notice.getIdCode()).observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeInfo>> response) {
                if (response.isError()) {
                    saveNoticeOperRecord(notice, 1);
                } else if (response.isSuccess()) {
                    TData<NoticeInfo> data = response.data;
                    if (data == null || data.getResult() != 1) {
                        saveNoticeOperRecord(notice, 1);
                    }
                }
            }
        });
    }


    /**
     * Sends the pin to the server with the same fallback to an operation record of type 1 on any
     * failure.
     */
    private void pinNoticeRemote(final NoticeInfo notice) {
        noticeViewModel.getNoticeDetail("" + notice.getId(), notice.getIdCode()).observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeInfo>> response) {
                if (response.isError()) {
                    saveNoticeOperRecord(notice, 1);
                } else if (response.isSuccess()) {
                    TData<NoticeInfo> data = response.data;
                    if (data == null || data.getResult() != 1) {
                        saveNoticeOperRecord(notice, 1);
                    }
                }
            }
        });
    }

    /**
     * Makes a blocking Retrofit call on NETWORK_EXECUTOR, not the main thread. An unsuccessful
     * HTTP status, an empty body or a non-1 result saves a record of type 1; an IOException is
     * printed and no record is saved.
     */
    public void markNoticeReadRemote(final NoticeInfo info) {
        NETWORK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Response<TData<String>> execute = RetrofitProvider.createTokenRetrofit("https://notice.service.example/")
                            .create(NoticeSyncApi.class)
                            .setNoticeUnread(AccountManager.getInstance().getAccount().getPuid(), info.getIdCode())
                            .execute();
                    if (execute.isSuccessful()) {
                        TData<String> data = execute.body();
                        if (data == null || data.getResult() != 1) {
                            saveNoticeOperRecord(info, 1);
                        }
                    } else {
                        saveNoticeOperRecord(info, 1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A null target folder sends a null uuid. Offline, or when the server reply is an error or not
     * result 1, a record of type 1 is saved instead.
     */
    public final void moveNoticeToFolder(Folders folder, final NoticeInfo notice) {

        if (!CommonUtils2.isNetworkAvailable(activity)) {
            saveNoticeOperRecord(notice, 1);
        } else {
            NoticeRepository.getInstance().moveNoticesToFolder(this, folder == null ? null : folder.getUuid(), "" + notice.getId(), new Observer<Resource2<TData<Folders>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<Folders>> response) {
                    if (response.isError()) {
                        saveNoticeOperRecord(notice, 1);
                    } else if (response.isSuccess()) {
                        TData<Folders> data = response.data;
                        if (data == null || data.getResult() != 1) {
                            saveNoticeOperRecord(notice, 1);
                        }
                    }
                }
            });
        }

    }

    /**
     * Also called by loadData when the static folder list is still null.
     */
    public void initFolderManager() {
        folderManager = ConversationFolderManager.getInstance(activity);
        folderManager.fetchFolders();
    }

    /**
     * Collects the ids of the folder's conversations on NETWORK_EXECUTOR, then marks those message
     * species read, but only if the fragment is still added. Errors are ignored, and a null or
     * empty folder does nothing.
     */
    public void markFolderConversationsRead(final ConversationFolderManager.FolderCache folderCache) {
        if (folderCache == null) {
            return;
        }
        final ArrayList<ConversationInfo> conversationInfoList = folderCache.conversionInfoList;
        if (conversationInfoList == null || conversationInfoList.isEmpty()) {
            return;
        }
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<List<String>>() {
                    @Override
                    public List<String> doInBackground() {
                        List<String> idList = new ArrayList<String>();
                        for (ConversationInfo conversationInfo : folderCache.conversionInfoList) {
                            idList.add(conversationInfo.getId());
                        }
                        return idList;

                    }
                }, NETWORK_EXECUTOR)
                .enqueue(new TaskCallback<List<String>>() {

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete(List<String> result) {
                        if (!isAdded()) {
                            return;
                        }
                        unreadManager.markSpeciesListRead(result);
                    }
                });
    }

    /**
     * Marks each conversation in the folder read in the background, skipping ids with no chat
     * conversation. It then posts ConversationRefreshEvent, which updateConversation here receives
     * to reload the list.
     */
    public void clearFolderConversations(final ConversationFolderManager.FolderCache folderCache) {
        if (folderCache == null) {
            return;
        }
        final ArrayList<ConversationInfo> conversationInfoList = folderCache.conversionInfoList;
        if (conversationInfoList == null || conversationInfoList.isEmpty()) {
            return;
        }
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<Void>() {
                    @Override
                    public Void doInBackground() {
                        for (ConversationInfo conversationInfo : folderCache.conversionInfoList) {
                            EMConversation conversation = EMClient.getInstance().chatManager()
                                    .getConversation(conversationInfo.getId());
                            if (conversation != null) {
                                conversationManager.markConversationRead(conversation);
                            }
                        }
                        return null;
                    }
                }, NETWORK_EXECUTOR)
                .enqueue(new TaskCallback<Void>() {

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete(Void result) {
                        EventBus.getDefault().post(new ConversationRefreshEvent());
                    }
                });
    }

    public void reloadConversations() {
        loadConversations(keyword);
    }

    /**
     * Runs the conversation search for a keyword off the main thread and folds the result into
     * conversationList. It returns early if the activity is destroyed or the views are not bound
     * yet.
     */
    public void loadConversations(final String keyword) {
        if (ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        if (listView == null) {
            return;
        }
        //正在加载或距上次加载不足300ms时，延后重试
        if (conversationLoading || System.currentTimeMillis() - lastLoadTime < 300L) {
            handler.removeMessages(MSG_REFRESH);
            handler.sendEmptyMessageDelayed(MSG_REFRESH, 200L);
            return;
        }
        // An empty keyword loads nothing; loadPersonResults is what clears the lists in that case.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        conversationLoading = true;
        LogFacade.createWriter().debug("startLoad...");
        // The list's loading state is shown only before server person paging has started.
        if (!TextUtils.isEmpty(keyword) && !personSearchActive) {
            listView.startLoad();
        }
        searchTask = JobFactory.createRetryJob()
                .submit(new BackgroundWork<List<ConversationInfo>>() {
                    @Override
                    public List<ConversationInfo> doInBackground() {
                        Thread.currentThread().setName("conversation_list");
                        searchConversations = Collections.synchronizedList(new ArrayList<ConversationInfo>());
                        //根据条件查询关键字
                        try {
                            conversationManager.setCurrentTask(searchTask);
                            addSpecialConversations(keyword);
                            // Ranges 64 and 63 skip the conversation lookup entirely; range 61 and
                            // range 62 are passed through to the manager as the two flags.
                            int range = searchRange;
                            boolean skipConversations = range == 64 || range == 63;
                            boolean listPersons = range == 61;
                            boolean listSessions = range == 62;
                            if (!skipConversations) {
                                conversationManager.loadConversationsWithFolder(searchConversations, keyword, false,
                                        false, listPersons, listSessions);
                            }
                            LogFacade.createWriter().getConsole().log(skipConversations ? "" : "开始搜索会话");
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        // A cancelled job returns its partial list unsorted and without contact
                        // rows.
                        if (searchTask.isCanceled()) {
                            return searchConversations;
                        }
                        // Order matters. Conversations are pinned and sorted, contact rows are
                        // built from a copy of personList (which other callbacks replace while
                        // this runs), the conversations are re-sorted by keyword match, and the
                        // contact rows are appended last, so they always follow the conversations.
                        conversationManager.sortAndPinConversations(searchConversations, true);
                        //搜索结果中插入没有会话的联系人
                        List<ContactPersonInfo> personListCopy = new ArrayList<ContactPersonInfo>(personList);
                        List<ConversationInfo> conversations1 = buildPersonConversations(personListCopy);
                        //按关键字优先级排序
                        conversationManager.sortBySearchKeyword(searchConversations, keyword);
                        searchConversations.addAll(conversations1);
                        return searchConversations;
                    }
                }, CONVERSATION_EXECUTOR);

        searchTask.enqueueWithLifecycle(this, new TaskCallback<List<ConversationInfo>>() {
            @Override
            public void onError(Throwable e) {
                // The error path also resets the throttle state and calls updateListState, so
                // server person search still starts after a failed conversation search.
                if (ImageLoader2.isActivityDestroyed(getActivity())) {
                    return;
                }
                conversationLoading = false;
                lastLoadTime = System.currentTimeMillis();
                loadingView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                updateListState(keyword);
            }

            @Override
            public void onComplete(List<ConversationInfo> result) {
                conversationLoading = false;
                lastLoadTime = System.currentTimeMillis();
                loadingView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // Example: with 9 results and searchMode false, the first 6 are shown, followed by
                // a placeholder of type 30, and the other 3 wait in overflowConversations until
                // onExpandClicked replaces the placeholder.
                conversationList.clear();
                //未展开时只显示前6条，其余折叠
                if (!searchMode && searchConversations.size() > 6) {
                    LogFacade.createWriter().getConsole().log("list_conversation 装载 6条 ");
                    conversationList.addAll(searchConversations.subList(0, 6));
                    List<ConversationInfo> overflows = searchConversations.subList(6, searchConversations.size());
                    overflowConversations.clear();
                    overflowConversations.addAll(overflows);
                    ConversationInfo item = new ConversationInfo();
                    item.setType(30);
                    conversationList.add(item);
                } else {
                    conversationList.addAll(searchConversations);
                }
                LogFacade.createWriter().getConsole().log("onComplete " + conversationList.size());
                adapter.notifyDataSetChanged();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ImageLoader2.isActivityDestroyed(getContext())) {
                            return;
                        }
                        listView.updateFooterTip(true, null);
                    }
                }, 50L);

                // On the first completion for a query this starts the server person search.
                updateListState(keyword);
            }
        });
    }

    /**
     * Special conversations, plus a folder entry extracted from them, are added only in global
     * mode and only when their title matches the keyword.
     */
    private void addSpecialConversations(String keyword) {
        if (!isGlobalSearch()) {
            LogFacade.createWriter().getConsole().log("不加载特殊条目");
            return;
        }
        List<ConversationInfo> specialConversations = conversationManager.getSpecialConversations();
        if (!specialConversations.isEmpty()) {
            ConversationInfo conversation = folderManager.extractFolderConversation(specialConversations, false);
            if (conversation != null) {
                specialConversations.add(conversation);
            }
            for (ConversationInfo conversationInfo : specialConversations) {
                filterConversation(searchConversations, conversationInfo, keyword);
            }
        }
    }

    /**
     * An empty keyword matches everything, and a null title never matches a non-empty keyword.
     * String.contains is case-sensitive, so the title "Team Chat" does not match the keyword
     * "chat".
     */
    public final boolean matchesKeyword(ConversationInfo entity, String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            if (entity.getTitle() == null) {
                return false;
            }
            if (!entity.getTitle().contains(keyword)) {
                return false;
            }
        }
        return true;
    }

    public final void filterConversation(List<ConversationInfo> searchConversations, ConversationInfo conversationInfo,
                                         String keyword) {
        if (conversationInfo == null) {
            return;
        }
        if (matchesKeyword(conversationInfo, keyword)) {
            searchConversations.add(conversationInfo);
        }
    }

    /**
     * Creates the circular progress bar in the visible state; the conversation job callbacks hide
     * it. The 18 dp square layout params are built with vertical centering and a 6 dp right
     * margin.
     */
    public final void initProgressBar() {
        progressBar = new CircleProgressBar(activity);
        progressBar.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (DimensionUtils.dpToPx(activity, 18.0F)),
                (int) (DimensionUtils.dpToPx(activity, 18.0F)));
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.rightMargin = (int) DimensionUtils.dpToPx(activity, 6.0F);
    }

    @Override
    public void onAvatarClicked(ConversationInfo item) {
        LogFacade.createWriter().getConsole().info("ConversationSearchFragment", "onClickIcon...");
        openPersonSpace(item.getId());
    }

    @Override
    public void onNoDisturbToggled(ConversationInfo conversationInfo, boolean isMark) {
    }

    /**
     * Type 21 rows carry a FolderCache. The folder with id "SYSTEM_MSG_FOLDER" marks its species
     * read, and any other folder marks its chats read. Type 3 asks before clearing the notice
     * unread count. For any other type, the chat conversation is marked read and the list
     * reloaded, if one exists.
     */
    @Override
    public void onConversationSelected(ConversationInfo conversationInfo) {
        if (conversationInfo.getType() == 21) {
            ConversationFolderManager.FolderCache folderCache = (ConversationFolderManager.FolderCache) conversationInfo.getTagObj();
            //小秘书，清空未读数，并发送已读
            if ("SYSTEM_MSG_FOLDER".equals(conversationInfo.getId())) {
                markFolderConversationsRead(folderCache);
            } else {
                clearFolderConversations(folderCache);
            }
        } else if (conversationInfo.getType() == 3) {
            showConfirmDialog(getString(com.elnoren.mobile.R.string.message_tip_clear_notice_unread), new LoginAction() {
                @Override
                public void run() {
                    unreadManager.clearNoticeUnread();
                }
            });
        } else {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationInfo.getId());
            if (conversation != null) {
                conversationManager.markConversationRead(conversation);
                reloadConversations();
            }
        }
    }

    @Override
    public void onEditClicked(final ConversationInfo item) {
        // Folder rows open the folder editor with the cached ConversationFolder; other rows open
        // the move screen with their current folder id, or "0" when their tag is not a
        // ConversationFolder.
        if (item.getType() == 21) {
            ConversationFolderManager.FolderCache cache = (ConversationFolderManager.FolderCache) item.getTagObj();
            if (cache != null) {
                Intent tent = new Intent(activity, CreateConversationFolderActivity.class);
                tent.putExtra("conversationFolder", cache.folder);
                startActivity(tent);
            }
            listView.closeItem();
            return;
        }

        Intent intent = new Intent(activity, MoveConversationFolderActivity.class);
        intent.putExtra("conversationInfo", item);
        Parcelable folder = item.getTagObj();
        if (folder instanceof ConversationFolder) {
            intent.putExtra("curFolderId", ((ConversationFolder) folder).getId());
        } else {
            intent.putExtra("curFolderId", "0");
        }
        startActivity(intent);
        listView.closeItem();
    }

    /**
     * Types 1, 2 and 11 are deleted through ChatManager, then the row closes and the list reloads.
     * Type 21 deletes a folder asynchronously behind loadingView2 and returns early, reloading
     * only on result 1 and otherwise showing the server error or a generic message. Other types
     * just close and reload.
     */
    public void deleteConversation(ConversationInfo conversationInfo) {
        if (conversationInfo.getType() == 1 ||
                conversationInfo.getType() == 2 ||
                conversationInfo.getType() == 11) {
            ChatManager.deleteConversation(getContext(), conversationInfo.getId());
        } else if (conversationInfo.getType() == 21) {
            folderManager.deleteFolder(conversationInfo.getId(), new com.gartetor.task.TaskCallback() {

                @Override
                public void onPreExecute() {
                    loadingView2.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPostExecute(Object result) {
                    if (ImageLoader2.isActivityDestroyed(activity)) {
                        return;
                    }
                    loadingView2.setVisibility(View.GONE);
                    TData root = (TData) result;

                    if (root != null && root.getResult() == 1) {
                        listView.closeItem();
                        reloadConversations();
                    } else {
                        String msg = root == null ? null : root.getErrorMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = getString(com.elnoren.mobile.R.string.message_unknown_error);
                        }
                        CxToast.makeText(activity, msg).show();
                    }
                }
            });
            return;
        }
        listView.closeItem();
        reloadConversations();
    }

    /**
     * The dialog cannot be cancelled, so one button must be chosen. "No" posts
     * ConversationRefreshEvent so the list reloads, and "Clear" runs the given action when one is
     * supplied.
     */
    public void showConfirmDialog(String msg, final LoginAction loginAction) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(msg);
        dialog.setCancelable(false);
        dialog.setNegativeButton(com.elnoren.mobile.R.string.message_btn_no_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new ConversationRefreshEvent());
            }
        });
        dialog.setPositiveButton(com.elnoren.mobile.R.string.message_btn_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (loginAction != null)
                    loginAction.run();
            }
        });
        dialog.show();
    }

    /**
     * A uid that contains the current user's uid followed by "/" is replaced by the bare current
     * uid. For example, with current uid "123", "123/abc" becomes "123".
     */
    public final void openPersonSpace(String uid) {
        String curUid = AccountManager.getInstance().getAccount().getUid();
        if (!TextUtils.isEmpty(curUid) && uid.contains(curUid + "/")) {
            uid = curUid;
        }
        startActivity(ProfileIntents.createIntentWithUid(getContext(), null, uid));
    }

    public void reloadOnFocus(boolean hasFocus) {
        if (hasFocus) {
            loadData(keyword);
        }
    }

    /**
     * Clears sLoadPending, logs in to IM, loads unread counts, fetches folders if the static list
     * is still null, then loads conversations. Refresh is disabled only during the first load.
     */
    public void loadData(final String keyword) {
        LogFacade.createWriter().getConsole().log("loadDatas....");
        sLoadPending = false;
        ChatManager.getInstance(activity).loginIm();
        if (firstLoad) {
            listView.setRefreshEnabled(false);
        }
        loadUnreadCount(true);
        unreadManager.refreshUnreadCount();
        if (ConversationFolderManager.items == null) {
            folderManager = ConversationFolderManager.getInstance(activity);
            folderManager.fetchFolders();
        }
        loadConversations(keyword);
        if (firstLoad) {
            firstLoad = false;
        }
    }

    public void loadUnreadCount(boolean getNoticeNoReadCount) {
        unreadManager.loadSpecies(getNoticeNoReadCount);
    }

    /**
     * With a keyword set, searchResultListener must already be set through setListener2, because
     * it is told the search closed before the row is opened. Each type then opens its screen, and
     * most types reload the list afterwards.
     */
    public void onConversationClick(ConversationInfo item) {
        if (!TextUtils.isEmpty(keyword)) {
            //处理搜索结果的跳转
            searchResultListener.onClosed();
            reloadConversations();
        }
        if (item.getType() == 3) {
            openNoticeList();
            reloadConversations();
        } else if (item.getType() == 1 ||
                item.getType() == 17) {

            // When opened from contacts, a type 1 row opens the contact card instead of the chat.
            if (fromType == CommonConstants.FROM_CONTACT && item.getType() == 1) {
                openContactDetail(item);
                return;
            }

            Intent value = new Intent(activity, ChattingActivity.class);
            value.putExtra("imUsername", item.getId());
            value.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_CHAT);
            startActivity(value);

        } else if (item.getType() == 2) {
            // Groups that ChatManager reports as large course groups open through the course chat
            // path.
            if (ChatManager.isLargeCourseGroup(ChatManager.getCachedGroup(item.getId()))) {
                openLargeCourseChat(item);
                return;
            }
            Intent intent = new Intent(activity, ChattingActivity.class);
            intent.putExtra("imGroupName", item.getId());
            intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_CHAT);
            startActivity(intent);
        } else if (item.getType() == 4) {
            openHomeworkList();
            reloadConversations();
        } else if (item.getType() == 6) {
            openExamList();
            reloadConversations();
        } else if (item.getType() == 7) {
            openGroupMessage();
            reloadConversations();
        } else if (item.getType() == 8 ||
                item.getType() == 16 ||
                item.getType() == 27 ||
                item.getType() == 28 ||
                item.getType() == 29) {
            // From contacts, these person-like rows open the contact card; otherwise they open the
            // person's space.
            if (fromType == CommonConstants.FROM_CONTACT) {
                openContactDetail(item);
                return;
            }

            openPersonSpace(item.getId());
            reloadConversations();
        } else if (item.getType() == 9) {
            openAtMe(item);
            reloadConversations();
        } else if (item.getType() == 10) {
            openMessageList(item);
            reloadConversations();
        } else if (item.getType() == 11) {
            openLargeCourseChat(item);
            reloadConversations();
        } else if (item.getType() == 12) {
            openReplyMe(item);
            reloadConversations();
        } else if (item.getType() == 13) {
            openContacts();
        } else if (item.getType() == 14) {
            openWebApp(item);
            reloadConversations();
        } else if (item.getType() == 15) {
            handleEmptyType();
            reloadConversations();
        } else if (item.getType() == 18) {
            openValidateMessages(item);
            reloadConversations();
        } else if (item.getType() == 20) {
            openMessageSpecies(item);
            reloadConversations();
        } else if (item.getType() == 21) {
            // Type 21 rows must carry a FolderCache as their tag; its folder is opened.
            ConversationFolderManager.FolderCache folderCache = (ConversationFolderManager.FolderCache) item.getTagObj();
            openFolder(folderCache.folder);
        } else if (item.getType() == 22) {
            startActivity(new Intent(activity, RemindBoxActivity.class));
            reloadConversations();
        } else if (item.getType() == 23) {
            openCourseMissionList();
            reloadConversations();
        } else if (item.getType() == 24) {
            openCommentValidate(item);
            reloadConversations();
        } else if (item.getType() == 25) {
            openApproval(item);
            reloadConversations();
        } else if (item.getType() == 26) {
            openMobileOa();
            reloadConversations();
        }
    }

    /**
     * Looks up the contact by uid and opens its card with REQUEST_FINISH_PARENT. A RESULT_OK reply
     * makes onActivityResult finish the host activity.
     */
    public final void openContactDetail(ConversationInfo entity) {
        if (entity == null) {
            return;
        }
        String uid = entity.getId();
        ContactPersonInfo contactInfo = ContactPersonDao.getInstance(getContext()).getPersonByUid(uid);
        CallBackHub.getForwardCallBack().openContactCard(getActivity(), this, contactInfo, getArguments(), REQUEST_FINISH_PARENT);
    }

    public void handleEmptyType() {
    }

    /**
     * The fragment class is started through FragmentIntents inside a host activity.
     */
    public final void openApproval(ConversationInfo item) {
        Intent intent = new Intent(activity, ApprovalFragment.class);
        FragmentIntents.startFragmentActivity(getContext(), intent);
    }

    /**
     * Opens the screen for a result; the unread count for the matching species type is cleared
     * only when the row had unread items.
     */
    public final void openCommentValidate(ConversationInfo item) {
        Intent intent = new Intent(getActivity(), CommentValidateMsgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 1);
        bundle.putInt("unReadAttachCount", item.getUnReadCount());
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_COMMENT_VALIDATE);
        if (item.getUnReadCount() > 0) {
            unreadManager.clearUnreadByType(ConversationInfo.convertToMessageSpeciesType(item.getType()));
        }
    }

    public final void openValidateMessages(ConversationInfo item) {
        Analytics.trackValidateMessagesOpened();
        startActivity(new Intent(activity, CommentValidateMsgActivity.class));
        if (item.getUnReadCount() > 0) {
            unreadManager.clearUnreadByType(ConversationInfo.convertToMessageSpeciesType(item.getType()));
        }
    }

    /**
     * The schedule opens only after loginIfNeeded runs the action.
     */
    public final void openMobileOa() {
        AccountManager.getInstance().loginIfNeeded(this, new LoginAction() {
            @Override
            public void run() {
                ScheduleHelper.openSchedule(getContext());
                Analytics.trackScheduleOpened();
            }
        });
    }

    public final void openCourseMissionList() {
        startActivity(new Intent(activity, CourseMissionListActivity.class));
    }

    public final void openAtMe(ConversationInfo item) {
        startActivity(new Intent(activity, AtMeActivity.class));
        unreadManager.markSpeciesRead(item.getId());
    }

    /**
     * Started with FLAG_ACTIVITY_NEW_TASK.
     */
    public final void openNoticeList() {
        Intent intent = new Intent(activity, NoticeListActivity.class);
        intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_CHAT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Analytics.trackNoticeListOpened();
    }

    public final void openHomeworkList() {
        Intent intent = new Intent(activity, HomeworkListActivity.class);
        intent.putExtra("type", HomeworkListFragment.workType);
        startActivity(intent);
    }

    public final void openExamList() {
        Intent intent = new Intent(activity, HomeworkListActivity.class);
        intent.putExtra("type", ExamListFragment.examType);
        startActivity(intent);
    }

    public final void openGroupMessage() {
        startActivity(new Intent(activity, GroupMessageActivity.class));
    }

    public final void createClassChat() {
        Intent intent = new Intent(activity, GroupNameEditActivity.class);
        intent.putExtra("classChat", true);
        startActivity(intent);
    }

    public void createGroupChat() {
        startActivity(new Intent(activity, GroupNameEditActivity.class));
        Analytics.trackGroupCreateOpened();
    }

    public void openInvitationCode() {
        Intent intent = new Intent(getActivity(), InvitationCodeActivity.class);
        intent.putExtra("fromWhere", "home_update");
        startActivity(intent);
    }

    public final void openWebApp(ConversationInfo conversationInfo) {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("useClientTool", 1);
        intent.putExtra("title", " ");
        intent.putExtra("url", ApiUrls.getWebAppUrl());
        startActivity(intent);
        if (conversationInfo.getUnReadCount() > 0) {
            unreadManager.clearUnreadByType(ConversationInfo.convertToMessageSpeciesType(conversationInfo.getType()));
        }
    }

    public final void openMessageList(ConversationInfo item) {
        Bundle bundle = new Bundle();
        bundle.putString("messageSpeciesId", item.getId());
        bundle.putString("title", item.getTitle());
        Intent intent = new Intent(activity, MessageListFragment.class);
        intent.putExtras(bundle);
        FragmentIntents.startFragmentActivity(getContext(), intent);
    }

    /**
     * Rows without a MessageSpecies in tagObj2 open nothing; otherwise the species' list URL and
     * toolbar type go to the web viewer.
     */
    public final void openMessageSpecies(ConversationInfo item) {
        MessageSpecies species = (MessageSpecies) item.getTagObj2();
        if (species == null) {
            return;
        }
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("useClientTool", species.getToolbarType());
        intent.putExtra("title", "");
        intent.putExtra("url", species.getMessageListUrl());
        startActivity(intent);
    }

    public final void openReplyMe(ConversationInfo item) {
        Analytics.trackReplyMeOpened();
        Intent intent = new Intent(activity, ReplyMeAndMyReplyActivity.class);
        intent.putExtra("isShowTopBar", true);
        startActivity(intent);
        if (item.getUnReadCount() > 0) {
            unreadManager.clearUnreadByType(ConversationInfo.convertToMessageSpeciesType(item.getType()));
        }
    }

    public final void openContacts() {
        Bundle args = new Bundle();
        args.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_CHAT);
        FragmentLauncher.startFragment(getContext(), ContactPersonFragment.class, args);
        Analytics.trackContactsOpened();
    }

    public final void openFolder(ConversationFolder folder) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", folder);
        Intent intent = new Intent(activity, ConversationListInFolderActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * A cached group with an empty group id opens the general large-course message screen;
     * otherwise the course chat opens with that group id. getCachedGroup must return a group for
     * this id.
     */
    public final void openLargeCourseChat(ConversationInfo item) {
        if (TextUtils.isEmpty(ChatManager.getCachedGroup(item.getId()).getGroupId())) {
            startActivity(new Intent(activity, LargeCourseMessageActivity.class));
            return;
        }
        openCourseChat(item);
    }

    public final void openCourseChat(ConversationInfo item) {
        Intent intent = new Intent(activity, CourseChatActivity.class);
        intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_CHAT);
        intent.putExtra("imGroupName", "" + ChatManager.getCachedGroup(item.getId()).getGroupId());
        startActivity(intent);
    }

    /**
     * The flags are set before the early returns, so later reloads show full lists even if nothing
     * was spliced now. Conversation expansion looks for the type 30 placeholder; chat-history
     * expansion looks for the label whose text is empty, which is the marker
     * showMessageSearchResults adds.
     */
    @Override
    public void onExpandClicked(Parcelable item) {
        if (item instanceof ConversationInfo) {
            searchMode = true;
            if (CommonUtils2.anyCollectionEmpty(conversationList) ||
                    CommonUtils2.anyCollectionEmpty(overflowConversations)) {
                return;
            }
            //用折叠的会话替换“展开”条目
            for (int i = 0; i < conversationList.size(); i++) {
                Parcelable parcelable = conversationList.get(i);
                if (parcelable instanceof ConversationInfo &&
                        ((ConversationInfo) parcelable).getType() == 30) {
                    conversationList.remove(item);
                    conversationList.addAll(i, overflowConversations);
                    overflowConversations.clear();
                    adapter.notifyDataSetChanged();
                    break;
                }
            }

        } else if (item instanceof SearchResultLabel) {
            expandMessageResults = true;
            if (CommonUtils2.anyCollectionEmpty(searchResultItems) ||
                    CommonUtils2.anyCollectionEmpty(overflowMessageResults)) {
                return;
            }
            for (int i = 0; i < searchResultItems.size(); i++) {
                Parcelable parcelable = searchResultItems.get(i);
                if (parcelable instanceof SearchResultLabel &&
                        TextUtils.isEmpty(((SearchResultLabel) parcelable).getLabel())) {
                    searchResultItems.remove(item);
                    searchResultItems.addAll(i, overflowMessageResults);
                    overflowMessageResults.clear();
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Folders get their own confirmation text; both paths call deleteConversation only after
     * confirmation.
     */
    @Override
    public void onDeleteClicked(final ConversationInfo item) {
        if (item.getType() == 21) {
            String dialogMsg = getString(com.elnoren.mobile.R.string.comment_delete_folder_message);
            new CustomerDialog(activity)
                    .addMessage(dialogMsg)
                    .setNegativeButton(getString(com.elnoren.mobile.R.string.comment_cancle), null)
                    .setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteConversation(item);
                        }
                    })
                    .show();
        } else {
            new CustomerDialog(activity)
                    .addMessage(com.elnoren.mobile.R.string.conversation_delete)
                    .setNegativeButton(getString(com.elnoren.mobile.R.string.comment_cancle), null)
                    .setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteConversation(item);
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onConversationRead(ConversationInfo conversationInfo) {

    }

    @Override
    public void onConversationStateChanged(ConversationInfo conversationInfo, boolean add) {
        // Passes the inverted flag to the friend validation screen.
        ValidateFriendActivity.startByUid(getActivity(), 3, conversationInfo.getId(), !add);
    }

    /**
     * Type 17 rows are left out of the re-sorted copy that replaces conversationList, so they
     * disappear until the next reload. The chat-history search is rerun because its order depends
     * on the same top value.
     */
    @Override
    public void onTopClicked(ConversationInfo item) {
        listView.closeItem();
        conversationManager.setTopState(item);
        //排除类型为17的条目后重新排序
        List<ConversationInfo> conversationInfoList = new ArrayList<>();
        for (int i = 0; i < conversationList.size(); i++) {
            ConversationInfo conversationInfo = conversationList.get(i);
            if (conversationInfo.getType() != 17) {
                conversationInfoList.add(conversationInfo);
            }
        }
        conversationManager.sortAndPinConversations(conversationInfoList, true);
        searchMessageRecords();
        conversationList.clear();
        conversationList.addAll(conversationInfoList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConversationMoved(ConversationInfo conversationInfo) {
        // Opens the pin-order screen with the currently pinned rows.
        openTopSort();
        listView.closeItem();
    }

    @Override
    public void onFolderClicked(ConversationFolder folder) {
        openFolder(folder);
    }

    @Override
    public void onTabReselected() {
    }

    /**
     * Stores the submitted keyword and range and shows every part unfolded. Clearing the next-page
     * listener stops paging for the old query; loadPersonResults then starts the new search.
     */
    @Override
    public void showResult(final String result, final int range) {
        //重置状态
        keyword = result;
        searchRange = range;
        LogFacade.createWriter().log("range = " + range);
        searchMode = true;
        expandMessageResults = true;
        personSearchActive = false;
        listView.setLoadNextPageListener(null);
        listView.setHasMoreData(false);
        //重置ui状态
        noDataTipView.setVisibility(View.GONE);
        noDataContainer.setVisibility(View.GONE);
        loadPersonResults();
    }

    /**
     * Live typing keeps the current searchRange and folds conversation and chat-history results
     * after six entries.
     */
    @Override
    public void onQueryChanged(final String newText) {
        keyword = newText;
        searchMode = false;
        expandMessageResults = false;
        personSearchActive = false;
        listView.setLoadNextPageListener(null);
        listView.setHasMoreData(false);
        noDataTipView.setVisibility(View.GONE);
        noDataContainer.setVisibility(View.GONE);
        loadPersonResults();
    }

    /** The search screen cleared its keywords: the results go and the list is shown as it was. */
    @Override
    public void clearResults() {
        onQueryChanged(null);
    }

    public final boolean isGlobalSearchMode() {
        return searchRange == 60;

    }

    /**
     * An empty keyword clears all result lists and resets the list view. Otherwise the loading
     * view is shown and the local contact search starts.
     */
    public void loadPersonResults() {
        final String kw = keyword;
        //查询条件为空的时候恢复界面
        if (TextUtils.isEmpty(kw)) {
            //清空展示数据
            loadingView.setVisibility(View.GONE);
            personList.clear();
            personSearchResults.clear();
            conversationList.clear();
            searchResultItems.clear();
            listView.setHasMoreData(true);
            listView.startLoad();
            adapter.notifyDataSetChanged();
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        loadPersonDatas(kw);
    }

    /**
     * 在后台搜索人员，完成后替换人员列表并刷新会话
     */
    private void loadPersonDatas(final String name) {
        JobFactory.createRetryJob().submit(new BackgroundWork<List<ContactPersonInfo>>() {
            @Override
            public List<ContactPersonInfo> doInBackground() {
                if (!TextUtils.equals(name, keyword)) {
                    return null;
                }
                personList.clear();
                personSearchResults.clear();
                return searchPersons(name);
            }
        }, PERSON_EXECUTOR).enqueue(new TaskCallback<List<ContactPersonInfo>>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete(List<ContactPersonInfo> result) {
                if (!TextUtils.equals(name, keyword)) {
                    return;
                }
                if (result == null) {
                    result = new ArrayList<ContactPersonInfo>();
                }
                personList.clear();
                personList.addAll(result);

                //数据变更 通知界面刷新
                reloadConversations();
            }
        });
    }

    /**
     * The page number is derived from how many persons arrived so far: 0 gives page 1, 40 gives
     * page 3, and 45 also gives page 3 through integer division.
     */
    private void loadPersonList(String content) {
        LogFacade.createWriter().log("loadPersonList...");
        if (personLoaderBusy) {
            return;
        }

        personLoaderBusy = true;
        loaderManager.destroyLoader(PERSON_LOADER_ID);

        int page = (personSearchResults.size() / PAGE_SIZE) + 1;
        String url = ApiUrls.searchUserWithCountUrl(content, page, PAGE_SIZE);

        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(PERSON_LOADER_ID, args, new PersonLoaderCallbacks());
    }

    public void onRefreshHook() {
    }

    /**
     * Returns nothing unless person search is enabled. Friends matching the keyword get department
     * descriptions. With more than 500 of them, those are returned as they are. Otherwise named
     * contacts from group 1 that match are set to type 14 and appended when the friend list does
     * not already contain them. Times of each step are logged.
     */
    private List<ContactPersonInfo> searchPersons(String keyword) {
        if (!isPersonSearch()) {
            LogFacade.createWriter().getConsole().log("不支持搜索人员");
            return new ArrayList<>();
        }
        LogFacade.createWriter().log("开始搜索人员");
        long startTime, searchTime1, searchTime2;
        startTime = System.currentTimeMillis();
        List<ContactPersonInfo> searchByKeys = contactManager.searchFriendsByKeyword(keyword);
        List<ContactPersonInfo> contactPersonInfos2 = UnitDeptCountManager.getInstance(activity).fillDeptDescriptions(searchByKeys);

        List<ContactPersonInfo> result = new ArrayList<>();
        if (contactPersonInfos2.size() > 500) {
            result.addAll(contactPersonInfos2);
        } else {
            searchTime1 = System.currentTimeMillis();
            LogFacade.createWriter().info("ConversationFragment", "searchTime1:" + (searchTime1 - startTime));
            List<ContactPersonInfo> searchByKeys2 = new ArrayList<>();
            searchByKeys2.addAll(contactPersonInfos2);
            List<ContactPersonInfo> attentions = PersonGroupDataManager.getInstance(getContext()).getNamedContacts(1);
            searchTime2 = System.currentTimeMillis();
            LogFacade.createWriter().info("ConversationFragment", "searchTime2:" + (searchTime2 - searchTime1));
            List<ContactPersonInfo> contactPersonInfos = new ArrayList<>();
            for (ContactPersonInfo info : attentions) {
                if (info.isSearchResult(keyword)) {
                    info.setType(14);
                    // indexOf relies on ContactPersonInfo.equals; a match is removed from the
                    // scratch copy only, and result is built from the full friend list.
                    int index = searchByKeys2.indexOf(info);
                    if (index < 0) {
                        contactPersonInfos.add(info);
                    } else {
                        searchByKeys2.remove(index);
                    }
                }
            }
            startTime = System.currentTimeMillis();
            LogFacade.createWriter().info("ConversationFragment", "searchTime3:" + (startTime - searchTime2));
            result.addAll(contactPersonInfos2);
            result.addAll(contactPersonInfos);
        }
        searchTime2 = System.currentTimeMillis();
        LogFacade.createWriter().info("ConversationFragment", "searchTime4:" + (searchTime2 - startTime));
        return result;
    }

    /**
     * Every page item goes into personSearchResults for paging. Only persons whose uid is not yet
     * in personList are marked type 11 and added, so repeated server pages do not duplicate rows.
     */
    private void addPersons(List<ContactPersonInfo> personInfos) {
        if (!isPersonSearch()) {
            return;
        }
        personSearchResults.addAll(personInfos);
        //去重后加入人员列表
        for (ContactPersonInfo personInfo : personInfos) {
            boolean hasExistes = false;
            for (ContactPersonInfo ci : personList) {
                if (personInfo.getUid().equals(ci.getUid())) {
                    hasExistes = true;
                    break;
                }
            }
            if (!hasExistes) {
                personInfo.setType(11);
                personList.add(personInfo);
            }
        }

    }

    /**
     * Marks person paging active, requests the first page, and installs a next-page listener that
     * requests further pages with the same keyword.
     */
    public final void startPersonSearch(final String keyword) {
        personSearchActive = true;
        listView.setHasMoreData(true);
        loadPersonList(keyword);
        listView.updateFooterTip(false, null);
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadPersonList(keyword);
            }
        });
    }

    /**
     * Observes the view model's result for the current keyword with this fragment as the lifecycle
     * owner.
     */
    private void searchMessageRecords() {
        LogFacade.createWriter().getConsole().log("searchMessageRecord...");
        messageSearchViewModel.searchMessages(keyword).observe(this, list -> showMessageSearchResults(list));
    }

    /**
     * When chat-history search is off, the list becomes empty but notices still load. A header
     * label is added except for range 63, and more than six hits fold behind an empty-label expand
     * row. Then searchResultItems is replaced, notice paging is installed, and the first notice
     * page loads.
     */
    private void showMessageSearchResults(List list) {
        if (!isMessageSearch()) {
            LogFacade.createWriter().getConsole().log("不搜索聊天记录");
            list = new ArrayList<>();
        } else {
            LogFacade.createWriter().getConsole().log("开始搜索聊天记录");
        }
        Collections.sort(list, messageResultComparator);
        List<Parcelable> items = new ArrayList<>();
        if (!CommonUtils2.anyCollectionEmpty(list)) {
            if (searchRange != 63) {
                SearchResultLabel label = new SearchResultLabel();
                label.setLabel(activity.getString(com.elnoren.mobile.R.string.message_chat_history));
                items.add(label);
            }
            //未展开时只显示前6条，其余折叠
            if (!expandMessageResults && list.size() > 6) {
                LogFacade.createWriter().getConsole().log("listAllResults 装载 6条 ");
                items.addAll(list.subList(0, 6));
                List overflowResults = list.subList(6, list.size());
                overflowMessageResults.clear();
                overflowMessageResults.addAll(overflowResults);
                items.add(new SearchResultLabel());  //展开聊天记录
            } else {
                items.addAll(list);
            }
        }
        searchResultItems.clear();
        searchResultItems.addAll(items);
        updateListState(keyword);
        adapter.setSearchResults(searchResultItems);
        adapter.setKeyword(keyword);
        adapter.notifyDataSetChanged();
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadNotices();
            }
        });
        noticeOffset = 0;
        loadNotices();
    }

    /**
     * Each call loads the next notice page at noticeOffset and parses the fields stored as JSON
     * strings. The in-box label is added on the first page only, and not for range 64. An empty
     * page ends paging. Example: pages of 20, 20 and 0 notices move the offset 0, 20, 40, and the
     * third call stops paging.
     */
    private void loadNotices() {
        List<NoticeInfo> list;
        if (!isNoticeSearch()) {
            LogFacade.createWriter().getConsole().warn("不支持收搜通知");
            list = new ArrayList<>();
        } else {
            LogFacade.createWriter().getConsole().log("开始搜索通知");
            list = noticeDao.searchNotices(keyword, 0, 0, null, noticeOffset);
        }
        if (!CommonUtils2.anyCollectionEmpty(list)) {
            //解析存储为json字符串的字段
            for (NoticeInfo info : list) {
                if (info != null) {
                    info.setToNames((List) JsonUtils.fromJsonType(info.getToNameStr(), new TypeToken<ArrayList<String>>() {}.getType()));
                    info.setExtendParam((ExtendParam) JsonUtils.fromJsonType(info.getExtendParamStr(), new TypeToken<ExtendParam>() {}.getType()));
                    info.setIssuingArray((List) JsonUtils.fromJsonType(info.getIssuingArrayStr(),
                            new TypeToken<ArrayList<IssuingArray>>() {}.getType()));
                    info.setReceiverArray((ArrayList) JsonUtils.fromJsonType(info.getReceiverArrayStr(),
                            new TypeToken<ArrayList<NoticePersonnelInfo>>() {}.getType()));
                }
            }
            if (noticeOffset == 0 && searchRange != 64) {
                SearchResultLabel label = new SearchResultLabel();
                label.setLabel(activity.getString(com.elnoren.mobile.R.string.in_box));
                searchResultItems.add(label);
            }
            searchResultItems.addAll(list);
            noticeOffset += list.size();
            listView.setHasMoreData(true);
        } else {
            listView.setHasMoreData(false);
        }
        updateListState(keyword);
        adapter.notifyDataSetChanged();
    }

    /**
     * Contacts whose uid already has a type 1 conversation in searchConversations are skipped; the
     * rest are converted by conversationManager, and null conversions are dropped.
     */
    private List<ConversationInfo> buildPersonConversations(List<ContactPersonInfo> listPersonInfo) {
        List<String> existInfo = new ArrayList<>();
        List<ConversationInfo> listConversationInfo = new ArrayList<>();
        if (searchConversations != null && !searchConversations.isEmpty()) {
            //跳过已有会话的联系人
            for (int i = 0; i < searchConversations.size(); i++) {
                ConversationInfo entity = searchConversations.get(i);
                if (entity.getType() == 1) {
                    existInfo.add(entity.getId());
                }
            }
        }
        if (listPersonInfo != null && listPersonInfo.size() > 0) {
            for (int i = 0; i < listPersonInfo.size(); i++) {
                ContactPersonInfo personInfo = listPersonInfo.get(i);
                if (existInfo.contains(personInfo.getUid())) {
                    continue;
                }
                ConversationInfo conversationInfo = conversationManager.toConversationInfo(personInfo);
                if (conversationInfo != null)
                    listConversationInfo.add(conversationInfo);
            }
        }
        return listConversationInfo;
    }

    /**
     * The first call for a query starts server person paging. Later calls update the footer after
     * 50 ms and show the no-result tip when no page is loading and the person, conversation and
     * result lists are all empty. The adapter is refreshed in both cases.
     */
    private void updateListState(final String keyword) {
        if (!personSearchActive) {
            listView.updateFooterTip(false, null);
            startPersonSearch(keyword);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ImageLoader2.isActivityDestroyed(getActivity())) {
                        return;
                    }
                    listView.updateFooterTip(true, null);
                }
            }, 50L);
            if (listView.isLoadingMoreData() || !personList.isEmpty() ||
                    !conversationList.isEmpty() || !CommonUtils2.anyCollectionEmpty(searchResultItems)) {
                noDataTipView.setVisibility(View.GONE);
            } else {
                noDataContainer.setVisibility(View.VISIBLE);
                noDataArrowView.setVisibility(View.GONE);
                noDataTipView.setText(R.string.common_no_search_result);
                noDataTipView.setVisibility(View.VISIBLE);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Null-safe because EventBus and handler messages can arrive before onActivityCreated has
     * created the adapter.
     */
    void notifyAdapter() {
        ConversationAdapter conversationAdapter = adapter;
        if (conversationAdapter != null) {
            conversationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Scans forward from one row above the first visible row for the first row with unread items.
     * Rows of types 1, 2 and 11 count only when not muted. If nothing is found the list jumps to
     * the top. The header count is added to turn the row index into a ListView position.
     */
    public final void scrollToNextUnread() {
        if (conversationList.isEmpty()) {
            return;
        }
        int headerViewsCount = listView.getHeaderViewsCount();
        int position = listView.getFirstVisiblePosition() - 1;
        //查找第一个有未读且未免打扰的会话
        while (true) {
            if (position >= conversationList.size()) {
                position = -1;
                break;
            }
            if (position >= 0) {
                ConversationInfo info = conversationList.get(position);
                if (info.getUnReadCount() > 0) {
                    int type = info.getType();
                    // Because && binds tighter than ||, any other type with unread items stops the
                    // scan, and the muted check applies only to types 1, 2 and 11.
                    if (type != 2 && type != 1 && type != 11 || !ChatManager.isConversationMuted(type != 1, info.getId())) {
                        break;
                    }
                }
            }
            position++;
        }
        if (position < 0) {
            listView.setSelection(0);
            return;
        }
        listView.setSelection(position + headerViewsCount);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onTabSelected() {

    }

    @Override
    public void onTabUnselected() {

    }

    /**
     * Opens a new search screen limited to the chosen range, passed as "searchType".
     */
    @Override
    public void setMaxCount(int range) {
        LogFacade.createWriter().log("onSelectRange = " + range);
        Intent intent = new Intent(activity, ConversationSearchActivity.class);
        intent.putExtra("searchType", range);
        startActivity(intent);
    }

    @Override
    public void setListener2(SearchResultListener listener1) {
        this.searchResultListener = listener1;
    }

    /**
     * Re-applies background colours and redraws rows when night mode changes.
     */
    @Override
    public void onNightModeChanged() {
        applyTheme();
        notifyAdapter();
    }

    public <T extends View> T findView(View fromView, int pId) {
        return AndroidUtil.findChildView(fromView, pId);
    }

    /**
     * applyTheme needs containerView, loadingView and listView, so it runs after they are found.
     * The night mode listener added here is removed in onDestroy.
     */
    public final void bindViews(View view) {
        initProgressBar();
        listView = (SwipeListView) findView(view, com.elnoren.mobile.R.id.lvMessage);
        noDataContainer = (ViewGroup) findView(view, com.elnoren.mobile.R.id.vg_no_list_tip);
        noDataArrowView = (TextView) findView(view, com.elnoren.mobile.R.id.v_no_data_arrow);
        noDataTipView = (TextView) findView(view, com.elnoren.mobile.R.id.tv_no_data_tip);
        containerView = findView(view, com.elnoren.mobile.R.id.contaier);

        listView.setSwipeMode(SwipeListView.MODE_RIGHT);

        loadingView = view.findViewById(com.elnoren.mobile.R.id.viewLoading);
        loadingView2 = view.findViewById(com.elnoren.mobile.R.id.viewLoading2);

        applyTheme();
        NightModeHelper.addListener(this);
    }

    public final void applyTheme() {
        containerView.setBackgroundResource(NightModeHelper.getSkinResId(activity, com.elnoren.mobile.R.color.background));
        loadingView.setBackgroundResource(NightModeHelper.getSkinResId(activity, com.elnoren.mobile.R.color.background));
        listView.setThemeMode(NightModeHelper.getMode());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        loaderManager = getLoaderManager();
        contactManager = ContactPersonDao.getInstance(activity);
        conversationManager = ChatManager.getInstance(activity);
        unreadManager = new MessageManager(activity);
        contactsManager = new AttentionManager(getContext());
        noticeDao = NoticeDao2.getInstance(activity);
        folderDao = NoticeFolderDao.getInstance(activity);
        unreadRecordDao = NoticeOperDao.getInstance(activity);
        noticeOperManager = NoticeSyncManager.getInstance(activity);
        noticeViewModel = new ViewModelProvider(this).get(NoticeViewModel.class);
        initFolderManager();
        // NotificationManager.cancelAll removes every notification this app has posted.
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        handler = new ConversationSearchHandler(this);
        // Registered here and unregistered in onDetach, so subscribers may fire before the views
        // and adapter exist.
        EventBus.getDefault().register(this);
        startMessageSync();
        messageSearchViewModel = new ViewModelProvider(this).get(MessageSearchViewModel.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout params are not applied against
        // the container.
        View rootView = inflater.inflate(com.elnoren.mobile.R.layout.fragment_conversation_search, null);
        bindViews(rootView);
        return rootView;

    }

    /**
     * Reads the launch source from the arguments, then creates conversationList and the adapter in
     * search mode with all row listeners before attaching it to the list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle data = getArguments();
        if (data != null) {
            fromType = data.getInt(CommonConstants.KEY_FROM);
        }

        conversationList = new ArrayList<ConversationInfo>();
        adapter = new ConversationAdapter(activity, conversationList);
        adapter.setActionListener(this);
        adapter.setRecordItemListener(conversationActionListener);
        adapter.setNoticeItemListener(noticeActionListener);
        adapter.setFollowStatusManager(contactsManager);
        adapter.setSearchMode(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks within 1000 ms of the previous one are ignored.
                if (CommonUtils.isFastClick(1000L)) return;
                Object item = parent.getItemAtPosition(position);
                if (item instanceof ConversationInfo) {
                    ConversationInfo entity = (ConversationInfo) item;
                    onConversationClick(entity);
                } else if (item instanceof MessageSearchResult) {
                    MessageSearchResult ms = (MessageSearchResult) item;
                    // A hit holding several messages opens the result list for that conversation.
                    // A single message opens the chat at that message's time, in course chat when
                    // course info is present. For conversation types 1 and 2 the id is passed as
                    // the group name, and otherwise as the user name.
                    if (ms.getListMsg().size() > 1) {
                        Intent intent =
                                new Intent(activity, MsgRecordSearchResultActivity.class);
                        intent.putExtra("", keyword);
                        intent.putExtra("messageSearchResult", ms);
                        startActivity(intent);
                    } else {

                        int convType = ms.getConversationType();
                        ChatCourseInfo chatCourseInfo = ms.getChatCourseInfo();
                        Intent intent;
                        if (chatCourseInfo != null) {
                            intent = new Intent(activity, CourseChatActivity.class);
                            intent.putExtra("chatCourseInfo", chatCourseInfo);
                        } else {
                            intent = new Intent(activity, ChattingActivity.class);
                        }
                        if (convType == 1 || convType == 2) {
                            intent.putExtra("imGroupName", ms.getId());
                        } else {
                            intent.putExtra("imUsername", ms.getId());
                        }
                        intent.putExtra("firstMsgTime", ms.getLastMsgTime());
                        intent.putExtra("", keyword);
                        intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_SEARCH);
                        startActivity(intent);
                    }
                } else if (item instanceof NoticeInfo) {
                    NoticeInfo n = (NoticeInfo) item;
                    // Notices without a source URL open the detail screen for a result. Those with
                    // one are marked read locally before the web viewer opens: an unread notice
                    // gets isread 1 and one more read count, and otherwise a readStatus of 1 is
                    // cleared with the unread count adjusted.
                    if (TextUtils.isEmpty(n.getSourceUrl())) {
                        //跳转到通知详情页面
                        Intent intent = new Intent(activity, NoticeBodyActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("sendTag", n.getSendTag());
                        bundle.putInt("noticeId", n.getId());
                        bundle.putInt("folderId", n.getFolderId());
                        bundle.putInt("sourceType", n.getSourceType());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_NOTICE_BODY);
                    } else {
                        //更改阅读状态
                        if (n.getIsread() == 0) {
                            n.setIsread(1);
                            n.setCount_read(n.getCount_read() + 1);
                            noticeDao.saveNotice(n);
                            MessageManager.getInstance(activity).clearUnreadByType(3);
                        } else if (n.getReadStatus() == 1) {
                            n.setReadStatus(0);
                            noticeDao.saveNotice(n);
                            MessageManager.getInstance(activity).adjustNoticeUnread(1, false);
                        }
                        //跳转到WebView
                        Intent intent = new Intent(activity, WebAppViewerActivity.class);
                        WebViewerParams params = new WebViewerParams();
                        params.setTitle("");
                        params.setUseClientTool(1);
                        params.setUrl(n.getSourceUrl());
                        intent.putExtra("webViewerParams", params);
                        startActivity(intent);
                    }
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the soft keyboard as soon as the user starts dragging the list.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    if (KeyboardUtils.isKeyboardVisible(activity)) {
                        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        conversationManager.flushConversationCache();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADAPTER_REFRESH) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_CONVERSATION_FOLDER) {
            // A boolean extra chooses between moving the conversation into the system folder,
            // which also reloads, and moving it back to the root.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ConversationInfo conversationInfo = (ConversationInfo) data.getParcelableExtra("conversationInfo");
                boolean moveIn = data.getBooleanExtra("", false);
                if (conversationInfo != null) {
                    if (moveIn) {
                        folderManager.moveInfoToSystemFolder(conversationInfo);
                        reloadConversations();
                    } else {
                        folderManager.moveInfoToRoot(conversationInfo);
                    }
                }
            }
        } else if (requestCode == REQUEST_NOTICE_BODY) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The detail screen returns the updated notice through TempObjectCache under
                // "notice"; it is removed once read and replaces the list item with the same id.
                NoticeInfo noticeInfo = (NoticeInfo) TempObjectCache.getInstance().getObject("notice");
                if (noticeInfo != null) {
                    TempObjectCache.getInstance().removeObject("notice");
                    if (searchResultItems != null) {
                        //用详情页返回的通知替换列表中的旧数据
                        for (int i = 0; i < searchResultItems.size(); i++) {
                            Parcelable parcelable = searchResultItems.get(i);
                            if (parcelable instanceof NoticeInfo
                                    && ((NoticeInfo) parcelable).getId() == noticeInfo.getId()) {
                                searchResultItems.remove(i);
                                searchResultItems.add(i, noticeInfo);
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_NOTICE_MOVE_TO_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                // Reads back the copy parked by onNoticeMove. The source folder's counts go down
                // when it is in a folder, and the target's go up. The notice then takes the target
                // id, or 0 when there is no target, and is saved before the server is told.
                NoticeInfo noticeInfo = (NoticeInfo) TempObjectCache.getInstance().getObject("noticeInfo");
                if (noticeInfo != null) {
                    TempObjectCache.getInstance().removeObject("noticeInfo");
                }
                Folders targetFolder = (Folders) data.getParcelableExtra("folder");
                if (noticeInfo != null) {
                    //原文件夹计数减一
                    if (noticeInfo.getFolderId() != 0) {
                        Folders folders = folderDao.findById("" + noticeInfo.getFolderId());
                        if (folders != null) {
                            folders.setNoticeCount(folders.getNoticeCount() - 1);
                            if (noticeInfo.getIsread() == 0 || noticeInfo.getReadStatus() == 1) {
                                folders.setNoReadCount(folders.getNoReadCount() - 1);
                            }
                            folderDao.save(folders);
                        }
                    }
                    //目标文件夹计数加一
                    if (targetFolder != null) {
                        targetFolder.setNoticeCount(targetFolder.getNoticeCount() + 1);
                        if (noticeInfo.getIsread() == 0 || noticeInfo.getReadStatus() == 1) {
                            targetFolder.setNoReadCount(targetFolder.getNoReadCount() + 1);
                        }
                        folderDao.save(targetFolder);
                    }
                    noticeInfo.setFolderId(targetFolder != null ? targetFolder.getId() : 0);
                    noticeDao.saveNotice(noticeInfo);
                    moveNoticeToFolder(targetFolder, noticeInfo);
                    CxToast.makeText(activity, "").show();
                }
            }
        } else if (requestCode == REQUEST_FINISH_PARENT) {
            if (resultCode == Activity.RESULT_OK) {
                // The contact card's RESULT_OK is passed on as this activity's result and the host
                // activity closes.
                Intent intent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        } else if (requestCode == 65281) {
            // Requests with this code are handed to the forward callback's own result handling.
            CallBackHub.getForwardCallBack().handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any swiped row when the screen is left.
        listView.closeItem();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NightModeHelper.removeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pending refreshes are dropped, the manager forgets the search task, and EventBus stops
        // delivering events, so nothing touches the detached fragment.
        handler.removeCallbacksAndMessages(null);
        conversationManager.setCurrentTask(null);
        EventBus.getDefault().unregister(this);
        contactsManager.onDetach();
    }

    /**
     * Collects rows with a top value of 0 or more from a copy of conversationList and opens the
     * pin-order screen with them.
     */
    public final void openTopSort() {
        ArrayList<ConversationInfo> sortPinedList = new ArrayList<>();
        List<ConversationInfo> conversationList2 = new ArrayList<>(conversationList);
        for (ConversationInfo in : conversationList2) {
            if (in.getTop() >= 0) {
                sortPinedList.add(in);
            }
        }
        Intent intent = new Intent(activity, ConversationTopSortFragment.class);
        intent.putParcelableArrayListExtra("listSortConversation", sortPinedList);
        FragmentIntents.startFragmentActivity(getContext(), intent);
    }

    /**
     * Clears the sync flags in MessageFileDao on NETWORK_EXECUTOR without waiting for a result or
     * handling errors.
     */
    public final void startMessageSync() {
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<Void>() {
                    @Override
                    public Void doInBackground() {
                        MessageFileDao.getInstance(activity).clearSyncFlags();
                        return null;
                    }
                }, NETWORK_EXECUTOR)
                .execute();
    }

}
