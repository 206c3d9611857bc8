/*
 * Shows the user's groups and folders in a swipe list with a feed of recent topics ("dynamics")
 * for the current folder, or, in list mode (fromType 1), a keyword search over joined groups
 * followed by paged server results. GroupManager owns the folder tree; this fragment registers
 * with it in onAttach and rebuilds groupList and dynamicList from that tree in showFolder whenever
 * a load or an edit reports back. Dynamics are paged per folder id through GroupListViewModel,
 * cached in dynamicCache with a per-folder updateTime/indexId cursor, and copied into dynamicList
 * by loadFolderDynamics. Server actions return LiveData of Resource2; the handle* methods toggle
 * the loading UI and pass successful Results to methods that patch local state and toast the
 * server message. Local search runs on a worker thread and posts its results back through
 * mainHandler, and joinedGroups is guarded by its own lock.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.scan.ScanHelper;
import com.elnoren.android.scan.ScanOptions;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.LabelHeader;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupCate;
import com.elnoren.mobile.group.JoinGroupWithDialogHelper;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.group.ui.ForwardHistoryHelper;
import com.elnoren.mobile.group.ui.GroupCategoryFragment;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicReaderFragment;
import com.elnoren.mobile.group.viewmodel.GroupListViewModel;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.resource.ResCourseFragment;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.flower.PetalRatioManager;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.resource.home.HomeFragment;
import com.elnoren.mobile.resource.home.HomeSearchActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountChangeAdapter;
import com.elnoren.study.account.LoginCallback;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.Data2;
import com.gartetor.to.TList;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.ListPopupMenu;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import config.AppConfig;

import search.SearchHistoryDao;

import chat.listener2.SearchParams;

import app.error.ErrorMessages;

import app.sso.HttpHelper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.content.GsonHolder;

import app.launch.FragmentIntents;

import org.json.JSONObject;

import app.net2.Resource2;

import app.util4.ImageUrlUtils;

@NBSInstrumented
public class GroupListFragment extends BaseFragment implements BackPressHandler, GroupManager.OperationCallback,
        View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshListView.RefreshListener,
        GroupListAdapter.GroupOperationCallback, AdapterView.OnItemLongClickListener,
        GroupManager.TopicChangeListener {

    /**
     * Argument key read in onAttach into toolbarStyle; refreshToolbar compares the stored int with
     * ToolbarStyle ordinals, so 1 (HIDE) hides the toolbar and any other value keeps the normal
     * one.
     */
    public static final String TOOLBAR_STYLE_KEY = "toolbarStyle";
    /**
     * Page size for both dynamics requests and the server group search; loadSearchResults derives
     * the next page number from it.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Upper bound for showNetworkError's re-registration from onFinished; with 2, at most two
     * extra registrations follow the first one.
     */
    public static final int MAX_RELOAD_COUNT = 2;
    public static final int REQUEST_EDIT_FOLDER = 36912;// 更改文件夹名称
    public static final int REQUEST_MOVE_FOLDER = 36913;// 移动文件夹
    public static final int REQUEST_TOP_SETTING = 36914;// 置顶设置
    /**
     * Request code for the new-folder editor opened from showMoreMenu; any RESULT_OK reloads the
     * group tree in REFRESH mode.
     */
    public static final int REQUEST_FOLDER_EDITOR = 36915;
    /**
     * Request code for CreateTopicActivity; on RESULT_OK with a "group" extra, onActivityResult
     * opens that group's topic list.
     */
    public static final int REQUEST_CREATE_TOPIC = 32833;
    /**
     * fromType value that selects list (search) mode; isListMode compares against it, and most UI
     * setup and result handling branch on that.
     */
    public static final int FROM_TYPE_LIST = 1;

    public FragmentActivity activity;
    /**
     * Bound to the looper of the thread that constructs the fragment, the main thread in normal
     * use; the search worker posts its UI updates through it.
     */
    public Handler mainHandler = new Handler();
    /**
     * Created in onAttach and registered with GroupManager only outside list mode; onDestroy
     * removes it again.
     */
    public BaseGroupLoader loadListener;
    public View containerView;
    public View loadingView;// 列表刷新时显示的loading
    public View footerLoadingView;// list footer中显示的loading
    public ListFooter listFooter;
    public SwipeListView listView;
    public GroupListAdapter adapter;
    /**
     * Rows of the group part of the adapter; showFolder refills it from the current folder,
     * searches refill it with matches, and every change is followed by notifyDataSetChanged.
     */
    public List<Group> groupList = new ArrayList<>();
    /**
     * onCreateView sets it to the root group when onAttach found no argument folder in the tree;
     * isRootFolder and all per-folder caches key off its parsed id.
     */
    public Group currentFolder;// 当前所在的文件夹

    /**
     * Per-folder cache of loaded dynamics keyed by parsed folder id; applyDynamicPage appends
     * pages to it and loadFolderDynamics copies the current folder's entry into dynamicList.
     */
    public Map<Long, List<DynamicDataInfo>> dynamicCache = new HashMap<>();
    /**
     * Dynamic rows shown by the adapter: a copy of the current folder's cache with a marker entry
     * of type -65411 at index 0 whenever the copy is non-empty.
     */
    public List<DynamicDataInfo> dynamicList = new ArrayList<>();

    /**
     * Remembers the first visible row per folder id so returning to a folder restores its scroll;
     * navigateFolder decides whether to save or drop an entry.
     */
    public Map<Long, Integer> positionCache = new HashMap<>();
    public Group argFolder;// 从启动参数里获取的要显示的文件夹，可以为null

    public SearchBar searchBar;// 头部搜索栏
    public View searchBarParent;
    public Map<Long, Long> indexUpdateTimeCache = new HashMap<>();// 保存每个栏目加载首页数据的updateTime
    public Map<Long, Integer> indexIdCache = new HashMap<>();// 保存每个栏目加载首页数据的indexId
    public TextView noDataTip; // 搜索没有内容提示
    public TextView emptyListTip; // 空列表提示
    public LabelHeader labelHeader; // group plaza
    /**
     * Counts re-registrations made by showNetworkError; it is only incremented here, so the limit
     * applies for the fragment's lifetime.
     */
    public int reloadCount = 0;
    public View reloadView;// 刷新时显示的reload view
    public FooterLoadTrigger footerLoadTrigger;// 空数据列表底部显示的触发器
    public UserFlowerData userFlowerData;
    public int itemWidth;// 主要用于获取动态图片资源

    public boolean unusedFlag = false;
    /**
     * LiveStatusManager2 fed with attachment ids by preloadAttachments; its updates reach
     * flowerListener, and it is resumed, paused and released with the fragment lifecycle.
     */
    public LiveStatusManager2 flowerHelper;
    public FlowerUpdateListener flowerListener = new FlowerUpdateListener();

    public PetalRatioManager userFlowerHelper;
    public FlowerManager loadDialogHelper;

    public boolean emptyShown;
    public int fromType;// 起始的显示类型

    public int showFooterTrigger;// 为1时FooterLoadTrigger折叠，否则展开

    public int showGroupPlaza;// 群广场
    /**
     * Trimmed search keyword for list mode; searchGroups snapshots it and starts again if it
     * changed while a run was in progress.
     */
    public String keyword = "";
    /**
     * Prevents overlapping searchGroups runs; cleared on the main thread once a run's results are
     * applied, or early when the query is empty.
     */
    public boolean searching;
    /**
     * Total number of matches reported by the server search; handleGroupSearch shows the footer's
     * end state once searchResultCache reaches it.
     */
    public int totalCount;

    // 搜索结果缓存
    public List<Group> searchResultCache = new ArrayList<>();

    // 已加入的小组，用于本地搜索
    public List<Group> joinedGroups = new ArrayList<>();

    public enum ToolbarStyle {
        NORMAL,
        HIDE
    }

    public int toolbarStyle;// 当前toolbar样式
    public CToolbar toolbar;
    public AppCompatTextView titleView; // 标题
    public ActionView leftAction;
    public ActionView rightAction;
    public ActionView rightAction2;

    public Group targetGroup; // 用来保存发话题的目标群组
    public boolean forceReload; // 强制重新发送请求
    public boolean loadingHistory; // 是否在读取群历史记录之中

    /**
     * Created in onCreateView and scoped to this fragment; every server request goes through it
     * and is observed with this fragment as lifecycle owner.
     */
    public GroupListViewModel viewModel;

    public NBSTraceUnit traceUnit;

    /**
     * Result of the attention toggle sent by toggleFocusCircle: success goes to
     * applyAttentionResult and errors become a toast; loading states are ignored, so no spinner is
     * shown.
     */
    private void handleDynamicResult(DynamicDataInfo info, Resource2<Result> state) {
        if (state.isSuccess()) {
            applyAttentionResult(state.data, info);
        } else if (state.isError()) {
            Throwable error = state.throwable;
            String message = ErrorMessages.getMessage(error);
            CxToast.makeText(activity, message).show();
        }
    }

    /**
     * Result of the getGroupBbs request sent for an unpin. While loading, the spinner shows and
     * the back action is disabled so the folder cannot change mid-request; any other state
     * restores both before a success is passed to handleGroupUnpinResult.
     */
    private void handleGroupResult(Group group, Resource2<Result> state) {
        if (state.isLoading()) {
            loadingView.setVisibility(View.VISIBLE);
            leftAction.setEnabled(false);
            return;
        }
        loadingView.setVisibility(View.GONE);
        leftAction.setEnabled(true);
        if (state.isSuccess()) {
            handleGroupUnpinResult(state.data, group);
        } else if (state.isError()) {
            Throwable error = state.throwable;
            String message = ErrorMessages.getMessage(error);
            CxToast.makeText(activity, message).show();
        }
    }

    /**
     * Result of deleteBbsById sent by deleteGroup; success goes to handleFolderDeleteResult, which
     * removes the folder from GroupManager's tree.
     */
    private void handleGroupLeave(Group group, Resource2<Result> state) {
        if (state.isLoading()) {
            loadingView.setVisibility(View.VISIBLE);
            leftAction.setEnabled(false);
            return;
        }
        loadingView.setVisibility(View.GONE);
        leftAction.setEnabled(true);
        if (state.isSuccess()) {
            handleFolderDeleteResult(state.data, group);
        } else if (state.isError()) {
            Throwable error = state.throwable;
            String message = ErrorMessages.getMessage(error);
            CxToast.makeText(activity, message).show();
        }
    }

    /**
     * Result of markGroupRead, sent by joinGroup for a group without a bbsid; unlike the pin
     * handlers the back action stays enabled while loading. Success goes to applyJoinResult.
     */
    private void handleGroupJoinResult(Group group, Resource2<Result> state) {
        if (state.isLoading()) {
            loadingView.setVisibility(View.VISIBLE);
            return;
        }
        loadingView.setVisibility(View.GONE);
        if (state.isSuccess()) {
            applyJoinResult(state.data, group);
        } else if (state.isError()) {
            Throwable error = state.throwable;
            String message = ErrorMessages.getMessage(error);
            CxToast.makeText(activity, message).show();
        }
    }

    /**
     * Same flow as handleGroupJoinResult, for the markBbsRead request that joinGroup sends when
     * the group has a bbsid.
     */
    private void handleGroupJoinByBbs(Group group, Resource2<Result> state) {
        if (state.isLoading()) {
            loadingView.setVisibility(View.VISIBLE);
            return;
        }
        loadingView.setVisibility(View.GONE);
        if (state.isSuccess()) {
            applyJoinResult(state.data, group);
        } else if (state.isError()) {
            Throwable error = state.throwable;
            String message = ErrorMessages.getMessage(error);
            CxToast.makeText(activity, message).show();
        }
    }

    /**
     * Result of a dynamics page request from loadFolderGroups. forceReload is cleared on success
     * and on error so the next load uses the cached cursor again; loading states leave it set.
     */
    private void handleFolderPage(Group folder, Resource2<Data2<DynamicDataInfo>> state) {
        if (state.isSuccess()) {
            applyDynamicPage(state.data, folder);
            forceReload = false;
        } else if (state.isError()) {
            forceReload = false;
        }
    }

    /**
     * Result of setPraise sent by requestPraise; success goes to applyPraiseResult, errors become
     * a toast.
     */
    private void handlePraiseResult(DynamicDataInfo dynamic, Resource2<Result> state) {
        if (state.isSuccess()) {
            applyPraiseResult(state.data, dynamic);
        } else if (state.isError()) {
            Throwable error = state.throwable;
            String message = ErrorMessages.getMessage(error);
            CxToast.makeText(activity, message).show();
        }
    }

    /**
     * Result of quitOrDismissGroup sent by requestQuitGroup; success goes to
     * handleGroupQuitResult.
     */
    private void handleGroupTop(Group group, Resource2<Result> state) {
        if (state.isLoading()) {
            loadingView.setVisibility(View.VISIBLE);
            leftAction.setEnabled(false);
            return;
        }
        loadingView.setVisibility(View.GONE);
        leftAction.setEnabled(true);
        if (state.isSuccess()) {
            handleGroupQuitResult(state.data, group);
        } else if (state.isError()) {
            Throwable error = state.throwable;
            String message = ErrorMessages.getMessage(error);
            CxToast.makeText(activity, message).show();
        }
    }

    /**
     * Result of a server search page; on error the footer returns to its normal state so the user
     * can trigger loading again.
     */
    private void handleGroupPage(Resource2<Data2<Group>> state) {
        if (state.isSuccess()) {
            handleGroupSearch(state.data);
        } else if (state.isError()) {
            listFooter.showNormalState();
        }
    }

    /**
     * Result of setCircleShowActivity sent by loadDynamicByCircle; success goes to
     * handleDynamicDelete, which drops that circle's dynamics from every cached folder.
     */
    private void handleDynamicAttention(DynamicDataInfo info, Resource2<Result> state) {
        if (state.isSuccess()) {
            handleDynamicDelete(state.data, info);
        } else if (state.isError()) {
            Throwable error = state.throwable;
            String message = ErrorMessages.getMessage(error);
            CxToast.makeText(activity, message).show();
        }
    }

    /**
     * Result of setBbsTop sent by toggleTop; success goes to handleTopSet.
     */
    private void handleGroupTopResult(Group group, Resource2<Result> state) {
        if (state.isLoading()) {
            loadingView.setVisibility(View.VISIBLE);
            leftAction.setEnabled(false);
            return;
        }
        loadingView.setVisibility(View.GONE);
        leftAction.setEnabled(true);
        if (state.isSuccess()) {
            handleTopSet(state.data, group);
        } else if (state.isError()) {
            Throwable error = state.throwable;
            String message = ErrorMessages.getMessage(error);
            CxToast.makeText(activity, message).show();
        }
    }

    /**
     * Result of deleteGroupBbs sent by loadGroupJoin for a pin action; success goes to finishJoin.
     */
    private void handleGroupDelete(Group group, Resource2<Result> state) {
        if (state.isLoading()) {
            loadingView.setVisibility(View.VISIBLE);
            leftAction.setEnabled(false);
            return;
        }
        loadingView.setVisibility(View.GONE);
        leftAction.setEnabled(true);
        if (state.isSuccess()) {
            finishJoin(state.data, group);
        } else if (state.isError()) {
            Throwable error = state.throwable;
            String message = ErrorMessages.getMessage(error);
            CxToast.makeText(activity, message).show();
        }
    }

    /**
     * On status 1 it closes the swiped row, reloads the tree in REFRESH mode and, in list mode,
     * clears top on the object itself, because search rows are not rebuilt from GroupManager. The
     * server message is toasted whatever the status.
     */
    public final void handleGroupUnpinResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            listView.closeItem();
            GroupManager.getInstance(activity).loadGroupsFromServer(activity, GroupManager.LoadMode.REFRESH);
            if (isListMode()) {
                group.setTop(0);
            }
            adapter.notifyDataSetChanged();
        }
        CxToast.makeText(activity, result.getMessage()).show();
    }

    /**
     * A search hit opens directly unless the user has not joined it (status_join other than 1) and
     * it requires checking (isCheck 1); in that case the join dialog is shown instead.
     */
    public final void joinOrOpenGroup(Group group) {
        if (group.getStatus_join() != 1 && group.getIsCheck() == 1) {
            // 需要验证
            joinGroupDialog(group);
            return;
        }
        openGroup(group);
    }

    /**
     * Status 1 means the folder was deleted on the server; removing it from GroupManager updates
     * the tree that showFolder reads. The message is toasted either way.
     */
    public final void handleFolderDeleteResult(Result result, Group folder) {
        if (result.getStatus() == 1) {
            listView.closeItem();
            GroupManager.getInstance(activity).removeGroup(activity, folder);
        }
        CxToast.makeText(activity, result.getMessage()).show();
    }

    /**
     * Rebuilds the current folder's rows from cache when LiveStatusManager2 reports a change, so
     * the adapter redraws without a new dynamics request.
     */
    public class FlowerUpdateListener implements LiveStatusManager2.StatusUpdateListener {

        @Override
        public void onUpdate() {
            refreshCurrentFolder(currentFolder);
        }
    }

    /**
     * The intent names the fragment class and is handed to FragmentIntents.startFragmentActivity
     * rather than started directly.
     */
    public final void openHome() {
        Intent intent = new Intent(activity, HomeFragment.class);
        FragmentIntents.startFragmentActivity(getContext(), intent);
    }

    /**
     * On status 1 it flips the attention flag of every cached dynamic in the current folder whose
     * circle id equals the given one, since one circle can appear in many topics, then rebuilds
     * the rows. Example: three cached topics from circle 42 with attention 0 all become 1.
     */
    public final void applyAttentionResult(Result result, DynamicDataInfo dynamic) {
        if (result.getStatus() == 1) {
            List<DynamicDataInfo> caches = dynamicCache.get(GroupUtils.parseGroupId(currentFolder));
            if (!caches.isEmpty()) {
                for (DynamicDataInfo d : caches) {
                    Group4Newest cg = d.getCircle();
                    if (StringUtils3.isEqual(cg.getId(), dynamic.getCircle().getId())) {
                        if (cg.getAttention() == 0) {
                            cg.setAttention(1);
                        } else {
                            cg.setAttention(0);
                        }
                    }
                }
            }
            CxToast.makeText(activity, result.getMessage()).show();
            refreshCurrentFolder(currentFolder);
        } else {
            CxToast.makeText(activity, result.getMessage()).show();
        }
    }

    /**
     * Builds a full-screen popup for one dynamic with a focus/unfocus entry, a block entry and
     * cancel. Tapping the background area (rlpop) or cancel dismisses it, and the popup is
     * registered with PopupManager.
     */
    public final void showDynamicMenu(final DynamicDataInfo dynamic, View anchor) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dynamic_popwindow_view, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView onTopTextView = (TextView) contentView.findViewById(R.id.tvAddAttention);
        onTopTextView.setVisibility(View.GONE);
        TextView onShieldTextView = (TextView) contentView.findViewById(R.id.tvShield);
        View cancelView = (TextView) contentView.findViewById(R.id.tvCancel);
        View rlpop = contentView.findViewById(R.id.rlpop);
        View rhShield = contentView.findViewById(R.id.llShield);
        onShieldTextView.setText(R.string.something_xuexitong_group_Block);

        dynamic.getTopic();
        Group4Newest cg = dynamic.getCircle();
        // Without a circle the focus entry stays hidden as set above.
        if (cg != null) {
            onTopTextView.setVisibility(View.VISIBLE);
            if (cg.getAttention() == 0) {
                // 未关注
                onTopTextView.setText(getString(R.string.Timeline_group_Focus));
                onTopTextView.setOnClickListener(null);
                onTopTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        toggleFocusCircle(dynamic);
                        popupWindow.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else if (cg.getAttention() == 1) {
                // 已关注
                onTopTextView.setText(getString(R.string.Timeline_group_notFocus));
                onTopTextView.setOnClickListener(null);
                onTopTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        toggleFocusCircle(dynamic);
                        popupWindow.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                // Attention values other than 0 and 1 hide the focus entry.
                onTopTextView.setVisibility(View.GONE);
            }
        }

        rhShield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                showHideDynamicDialog(dynamic);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        rlpop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // PopupWindow needs a background drawable for outside touches to dismiss it; the empty
        // BitmapDrawable supplies one.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(anchor, 80, 0, 0);
        PopupManager.getInstance().addPopup(popupWindow);
    }

    /**
     * Confirming calls loadDynamicByCircle, which sends setCircleShowActivity with 0 and, on
     * success, removes that circle's dynamics from every cached folder.
     */
    public final void showHideDynamicDialog(final DynamicDataInfo info) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(getString(R.string.Timeline_Donotshow));
        dialog.setNegativeButton(getString(R.string.Timeline_code_Cancel), null);
        dialog.setPositiveButton(getString(R.string.Timeline_code_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadDynamicByCircle(info);
            }
        });
        dialog.show();
    }

    /**
     * Flips the praise state of the topic with this id in every cached folder, since one topic can
     * be cached under several folders, then rebuilds the current rows. Example: isPraise 0 with
     * count 5 becomes 1 with 6; isPraise 1 with count 6 becomes 0 with 5.
     */
    public final void toggleTopicPraise(long topicId) {
        for (Map.Entry<Long, List<DynamicDataInfo>> entry : dynamicCache.entrySet()) {
            List<DynamicDataInfo> caches = entry.getValue();
            if (caches != null) {
                for (DynamicDataInfo d : caches) {
                    Topic topic = d.getTopic();
                    if (topic.getId() == topicId) {
                        if (topic.getIsPraise() == 0) {
                            topic.setIsPraise(1);
                            topic.setPraise_count(topic.getPraise_count() + 1);
                        } else {
                            topic.setPraise_count(topic.getPraise_count() - 1);
                            topic.setIsPraise(0);
                        }
                    }
                }
            }
        }
        refreshCurrentFolder(currentFolder);
    }

    /**
     * Sends the opposite attention value: 1 becomes 0 and any other value becomes 1. Dynamics
     * without a circle or circle id are ignored.
     */
    public final void toggleFocusCircle(DynamicDataInfo dynamic) {
        if (dynamic.getCircle() == null || dynamic.getCircle().getId() == null) {
            return;
        }
        int attention = dynamic.getCircle().getAttention() == 1 ? 0 : 1;
        viewModel.setGroupAttention(dynamic.getCircle().getId(), attention)
                .observe(this, state -> handleDynamicResult(dynamic, state));
    }

    /**
     * Restarts server search paging: with searchResultCache cleared, loadSearchResults computes
     * page 1 again, and loadMore reaches it through the footer's listener.
     */
    public final void reloadAll() {
        footerLoadTrigger.collapse();
        listFooter.setLoadEnable(true);
        searchResultCache.clear();
        totalCount = 0;
        listFooter.setLoadEnable(true);// 为下次自动加载提供条件
        listFooter.loadMore();
    }

    /**
     * Returns true when the folder has a cache entry, after copying it into dynamicList, prefixing
     * the -65411 marker row and feeding attachments to the live helper. Without an entry it leaves
     * dynamicList empty, asks the footer to load the first page and returns false, so callers skip
     * updateLoadState until the page arrives.
     */
    public final boolean loadFolderDynamics(Group folder) {
        dynamicList.clear();
        List<DynamicDataInfo> dynamics = dynamicCache.get(GroupUtils.parseGroupId(folder));
        if (dynamics != null) {
            dynamicList.addAll(dynamics);
            if (!dynamicList.isEmpty()) {
                DynamicDataInfo dynamicDataInfo = new DynamicDataInfo();
                dynamicDataInfo.setType(-65411);
                dynamicList.add(0, dynamicDataInfo);
            }
            preloadAttachments(dynamics);
            return true;
        } else {
            listFooter.setLoadEnable(true);// 为下次自动加载提供条件
            listFooter.loadMore();
            return false;
        }
    }

    /**
     * The topic object travels through TempObjectCache under "topic"; the bundle carries only its
     * id, circle id and name, from value 5, and whether it came from recommendation (isRecom 1) or
     * the dynamic feed.
     */
    public final void openTopicBody(DynamicDataInfo item) {
        Topic4Newest topic = item.getTopic();
        Group group = new Group();
        group.setId("" + topic.getCircleId());
        group.setName(topic.getCircleName());
        TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, 5);
        if (item.getIsRecom() == 1) {
            topicArgsBean.setExtraFrom(CommonConstants.EXTRA_FROM_RECOMMEND);
        } else {
            topicArgsBean.setExtraFrom(CommonConstants.EXTRA_FROM_DYNAMIC);
        }
        TopicManager.getInstance().buildTopicIntent(getActivity(), topicArgsBean);

        Bundle bundle = new Bundle();
        TempObjectCache.getInstance().putObject("topic", item.getTopic());
        bundle.putLong("topicId", item.getTopic().getId());
        bundle.putString("groupId", "" + item.getTopic().getCircleId());
        bundle.putString("groupName", item.getTopic().getCircleName());
        bundle.putInt("from", 5);
        if (item.getIsRecom() == 1) {
            bundle.putInt(CommonConstants.KEY_EXTRA_FROM, CommonConstants.EXTRA_FROM_RECOMMEND);
        } else {
            bundle.putInt(CommonConstants.KEY_EXTRA_FROM, CommonConstants.EXTRA_FROM_DYNAMIC);
        }
        Intent intent = new Intent(activity, TopicBodyActivity.class);
        intent.putExtra("args", bundle);
        activity.startActivity(intent);
    }

    /**
     * Passes each dynamic's attachments to the live-status helper so it can update the ids it
     * tracks.
     */
    public final void preloadAttachments(final List<DynamicDataInfo> dynamicList) {
        for (DynamicDataInfo topic : dynamicList) {
            Topic topicInfo = topic.getTopic();
            flowerHelper.updateLiveIdsFromAttachments(topicInfo.getAttachment());
        }
    }

    /**
     * Prefers the circle's own id and bbsid; when both are empty it falls back to the circle id
     * stored on the topic.
     */
    public final void openCircle(DynamicDataInfo dynamic) {
        Group4Newest cg = dynamic.getCircle();
        String groupId = null, bbsId = null, name = null;
        if (cg != null) {
            groupId = cg.getId();
            bbsId = cg.getBbsid();
            name = cg.getName();
        }
        if (StringUtils3.isEmpty(groupId) && StringUtils3.isEmpty(bbsId)) {
            groupId = "" + dynamic.getTopic().getCircleId();
            if (StringUtils3.isEmpty(groupId)) {
                return;
            }
        }
        GroupUtils.openGroupById(getActivity(), groupId, bbsId, name);
    }

    /**
     * Uses create=true so the child folder's saved scroll entry is dropped and the parent's saved
     * position is restored.
     */
    public final void goBackFolder() {
        navigateFolder(currentFolder.getParent(), true, true);
    }

    /**
     * Starts TopicReaderFragment with the topic id and uuid as strings plus its read person count;
     * dynamics without a topic are ignored.
     */
    public final void openTopicReader(DynamicDataInfo dynamic) {
        if (dynamic.getTopic() == null) {
            return;
        }
        Intent intent = new Intent(activity, TopicReaderFragment.class);
        intent.putExtra("topicId", "" + dynamic.getTopic().getId());
        intent.putExtra("uuid", "" + dynamic.getTopic().getUuid());
        intent.putExtra("readCount", dynamic.getTopic().getReadPersonCount());
        FragmentIntents.startFragmentActivity(getContext(), intent);
    }

    /**
     * Every topic update from GroupManager is applied as a praise toggle on the cached copies.
     */
    @Override
    public void onTopicUpdated(long topicId) {
        toggleTopicPraise(topicId);
    }

    public void onTopicPraiseChanged(long topicId) {
        toggleTopicPraise(topicId);
    }

    /** A topic was deleted elsewhere: the dynamics are loaded again without it. */
    @Override
    public void onTopicDeleted(long topicId) {
        refreshDynamics();
    }

    /**
     * Any data change forces a reload of the current folder's first dynamics page.
     */
    @Override
    public void onDataChanged() {
        refreshDynamics();
    }

    /**
     * 更新搜索关键词，并刷新界面
     */
    public void applyKeyword(String keyword) {
        // The search runs only while attached; before that, onCreateView's login action starts
        // searchGroups with the stored keyword.
        this.keyword = keyword.trim();
        if (isAdded()) {
            searchGroups();
        }
    }

    /**
     * True only when the current folder has a parent and is not the folder given in the arguments,
     * so a fragment opened on a sub-folder treats that folder as its top for back navigation.
     */
    public final boolean isNotRootFolder() {
        if (currentFolder != null && currentFolder.getParent() != null) {
            return argFolder == null || !StringUtils3.isEqual(argFolder.getId(), currentFolder.getId());
        } else {
            return false;
        }
    }

    /**
     * Makes folder current and rebuilds groupList and dynamicList from it, then restores scroll
     * and footer state; update=true also forces a fresh first page of dynamics. A null folder
     * returns after only the header visibility step.
     */
    public final void showFolder(Group folder, boolean update) {
        if (!isListMode()) {
            searchBar.setVisibility(View.VISIBLE);
            if (isRootFolder()) {
                labelHeader.show();
            } else {
                labelHeader.hide();
            }
        }

        // Guests keep whatever groupList already holds; only logged-in users get the folder's
        // children copied in.
        boolean isLogin = !AccountManager.getInstance().isGuest();
        if (folder == null) {
            return;
        }
        int tempFirstVisibleItem = listView.getFirstVisiblePosition();
        listView.closeItem();
        currentFolder = folder;
        refreshToolbar();

        boolean shouldLoadDynamics = true;
        if (isLogin) {
            // A folder without a child list gets an empty one, so later reads of getList on it
            // return a list.
            if (folder.getList() == null) {
                folder.setList(new ArrayList<Group>());
            }
            groupList.clear();
            groupList.addAll(folder.getList());
            if (!groupList.isEmpty()) {
                shouldLoadDynamics = loadFolderDynamics(folder);
            } else {
                // The empty tip is shown only for sub-folders; an empty root shows no tip here.
                if (!isRootFolder()) {
                    emptyListTip.setVisibility(View.VISIBLE);
                    if (!isListMode()) {
                        searchBar.setVisibility(View.GONE);
                    }
                }
                dynamicList.clear();
            }
        }

        adapter.notifyDataSetChanged();

        // When the saved position differs from the current first visible row, the adapter is
        // reattached and the list jumps to the saved row; otherwise the scroll stays where it is.
        int position = getSavedPosition();
        if (position != tempFirstVisibleItem) {
            listView.setAdapter(adapter);
            listView.setSelection(position);
        }
        if (!groupList.isEmpty()) {
            emptyListTip.setVisibility(View.GONE);
            // shouldLoadDynamics is false when the folder had no cached dynamics;
            // loadFolderDynamics has then started a load, and footer state is left to that
            // request.
            if (shouldLoadDynamics) {
                updateLoadState();

                if (update) {
                    refreshDynamics();
                }
            }
        } else {
            if (!emptyShown) {
                emptyShown = true;
            }
            // An empty folder has nothing to page, so footer loading is disabled.
            listFooter.setLoadEnable(false);
        }
    }

    /**
     * Sends guests to the login screen and returns true; for a logged-in account it returns false.
     */
    public final boolean logoutIfNeeded() {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPrevious() {
        return isNotRootFolder();
    }

    public void uploadAvatarIfNeeded() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        String pic = AccountManager.getInstance().getAccount().getPic();
        if (pic != null && !pic.trim().equals("") && pic.contains("photo.example")) {
            ImageUrlUtils.squareUrl(pic, 120);
        }
    }

    /**
     * Wraps the group's ids in a one-element GroupId list and opens the move editor; its result
     * arrives as REQUEST_MOVE_FOLDER in onActivityResult.
     */
    public final void shareGroup(Group group) {
        GroupId groupId = new GroupId();
        groupId.setId(group.getId());
        groupId.setBbsId(group.getBbsid());
        groupId.setIsFolder(group.getIsFolder());
        groupId.setFolderId(group.getFolderId());
        ArrayList<GroupId> ids = new ArrayList<>();
        ids.add(groupId);
        // 跳转到选择文件夹界面
        GroupListEditorLauncher.openMoveEditor(getActivity(), ids, REQUEST_MOVE_FOLDER);
    }

    /**
     * 保存群、文件夹列表视图第一条Item位置信息，当进入子文件夹，可以快速恢复到该位置
     */
    public final void savePosition() {
        // Keyed by the parsed id of the folder being left, so it must run before currentFolder
        // changes.
        if (positionCache != null && currentFolder != null && listView != null) {
            positionCache.put(GroupUtils.parseGroupId(currentFolder), listView.getFirstVisiblePosition());
        }
    }

    /**
     * 根据列表视图第一条Item位置信息，恢复到之前的保存的位置
     */
    public final int getSavedPosition() {
        // Returns 0 when nothing was saved for the current folder, so a folder opened for the
        // first time starts at the top.
        return positionCache == null || currentFolder == null
                || positionCache.get(GroupUtils.parseGroupId(currentFolder)) == null
                ? 0 : positionCache.get(GroupUtils.parseGroupId(currentFolder));
    }

    /**
     * Used when navigating with create=true. Example: at root scrolled to row 12, opening folder F
     * saves root at 12 and F starts at 0; going back clears F's entry and root returns to row 12.
     */
    public final void clearPosition() {
        if (positionCache != null && currentFolder != null) {
            positionCache.remove(Long.valueOf(GroupUtils.parseGroupId(currentFolder)));
        }
    }

    /**
     * In list mode rows are group objects patched in place, so a redraw is enough; otherwise the
     * folder is rebuilt from GroupManager.
     */
    @Override
    public void onOperationChanged(boolean update) {
        if (isListMode()) {
            adapter.notifyDataSetChanged();
        } else {
            refreshFolder(update);
        }
    }

    /**
     * 重新获取当前文件夹的group信息，然后刷新当前文件夹
     */
    public final void refreshFolder(boolean update) {
        // Looks the folder up again by id because a reload may have replaced the tree's objects;
        // if it no longer exists the view falls back to the root.
        if (currentFolder == null) {
            return;
        }
        Group folder = GroupManager.getInstance(activity).findInRoot(currentFolder.getId());
        if (folder != null) {
            savePosition();
            showFolder(folder, update);
            return;
        }
        goToRoot();
    }

    private void goToRoot() {
        Group rootFolder = GroupManager.getInstance(activity).getRootGroup();
        navigateFolder(rootFolder, true, true);
    }

    /**
     * Pinning goes through loadGroupJoin, whose success path in finishJoin sets top to 1 in list
     * mode.
     */
    @Override
    public void onPinGroup(Group group) {
        loadGroupJoin(group);
    }

    /**
     * Unpinning goes through checkGroupAuth, whose success path in handleGroupUnpinResult clears
     * top in list mode.
     */
    @Override
    public void onUnpinGroup(Group group) {
        checkGroupAuth(group);
    }

    /**
     * Opens the folder editor in "edit" mode; the edited folder comes back under
     * REQUEST_EDIT_FOLDER and only its name is merged into GroupManager.
     */
    @Override
    public void onRenameGroup(Group folder) {
        listView.closeItem();
        Intent intent = new Intent(activity, GroupFolderEditorActivity.class);
        Bundle b = new Bundle();
        b.putString("option", "edit");
        b.putParcelable("folder", folder);
        intent.putExtra("args", b);
        startActivityForResult(intent, REQUEST_EDIT_FOLDER);
    }

    @Override
    public void onQuitGroup(Group group) {
        confirmQuitGroup(group);
    }

    /**
     * A changed group drops all of its dynamics from every cached folder.
     */
    @Override
    public void onGroupChanged(String groupId) {
        removeDynamicsOfCircle(groupId);
    }

    @Override
    public void onGroupClick(Group group) {
        GroupUtils.openGroupList(getActivity(), group);
    }

    @Override
    public void onMoveGroup(Group group) {
        listView.closeItem();
        shareGroup(group);
    }

    @Override
    public void onDeleteGroup(Group folder) {
        confirmDeleteFolder(folder);
    }

    @Override
    public void onTopGroup(Group group) {
        toggleTop(group);
    }

    @Override
    public void onJoinGroup(Group group) {
        joinGroup(group);
    }

    /**
     * create=true drops the current folder's saved position (used when going up or jumping to
     * root); false saves it so the folder's scroll is restored on return. See clearPosition for a
     * worked example.
     */
    public final void navigateFolder(Group folder, boolean create, boolean update) {
        if (folder == null) {
            return;
        }
        if (create) {
            clearPosition();
        } else {
            savePosition();
        }
        showFolder(folder, update);
    }

    public final void refreshFlower(final boolean delta) {
    }

    /**
     * Without FlowerManager permission it registers a progress listener through showNetworkError;
     * with permission it calls refreshFlower(false).
     */
    public final void loadFlowersIfNeeded() {
        if (!loadDialogHelper.hasPermission(activity)) {
            showNetworkError();
        } else {
            refreshFlower(false);
        }
    }

    /**
     * Registers a FlowerManager listener; each onFinished while reloadCount is below
     * MAX_RELOAD_COUNT registers another one. Example: finishes at reloadCount 0 and 1 register
     * again, at 2 it stops. Callbacks arriving after detachment are ignored.
     */
    public final void showNetworkError() {
        FlowerManager.getInstance().registerListener(activity, new FlowerManager.FlowerStateListener() {
            @Override
            public void onProgress(int progress) {
                if (!isAdded()) {
                    return;
                }
                refreshFlower(true);
            }

            @Override
            public void onFinished() {
                if (!isAdded()) {
                    return;
                }
                if (reloadCount < MAX_RELOAD_COUNT) {
                    showNetworkError();
                    reloadCount++;
                }
            }
        });
    }

    /**
     * forceReload makes loadFolderGroups ignore the cursor and applyDynamicPage replace the
     * folder's cache; the adapter reads the flag through isLoading3, hence the redraw before the
     * request.
     */
    public final void refreshDynamics() {
        forceReload = true;
        adapter.notifyDataSetChanged();
        loadFolderGroups(currentFolder);
    }

    /**
     * 根据当前文件夹是否是根文件夹刷新ToolBar
     */
    public final void refreshToolbar() {
        // List mode and the HIDE style hide the whole toolbar; otherwise root shows the "my group"
        // title and sub-folders their own name, both with the add icon on the right action.
        if (!isAdded()) {
            return;
        }
        if (currentFolder == null) {
            return;
        }
        if (isListMode()) {
            toolbar.setVisibility(View.GONE);
        } else if (toolbarStyle == ToolbarStyle.HIDE.ordinal()) {
            toolbar.setVisibility(View.GONE);
        } else {
            if (isRootFolder()) {
                leftAction.setVisibility(View.VISIBLE);
                titleView.setText(getString(R.string.my_group));
                titleView.setTextColor(Color.parseColor("#FF333333"));
                rightAction.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.icon_group_add, 0, 0, 0);
            } else {
                leftAction.setVisibility(View.VISIBLE);
                titleView.setText(currentFolder.getName());
                titleView.setTextColor(Color.parseColor("#FF333333"));
                rightAction2.setVisibility(View.GONE);
                rightAction.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.icon_group_add, 0, 0, 0);
            }
        }
    }

    /**
     * Success of setBbsTop: closes the row and reloads the tree like the unpin handler, and in
     * list mode sets top to 1 on the object.
     */
    public final void handleTopSet(Result result, Group group) {
        if (result.getStatus() == 1) {
            listView.closeItem();
            GroupManager.getInstance(activity).loadGroupsFromServer(activity, GroupManager.LoadMode.REFRESH);

            if (isListMode()) {
                group.setTop(1);
            }
            adapter.notifyDataSetChanged();
        }
        CxToast.makeText(activity, result.getMessage()).show();
    }

    /**
     * Iterator.remove is used because removing from a list inside its for-each loop throws
     * ConcurrentModificationException. Every cached folder is scanned, then the current rows are
     * rebuilt.
     */
    public final void removeDynamicsOfCircle(String groupId) {
        for (Map.Entry<Long, List<DynamicDataInfo>> entry : dynamicCache.entrySet()) {
            List<DynamicDataInfo> caches = entry.getValue();
            if (caches != null) {
                Iterator<DynamicDataInfo> iterator = caches.iterator();
                while (iterator.hasNext()) {
                    DynamicDataInfo d = iterator.next();
                    if (StringUtils3.isEqual(d.getCircle().getId(), groupId)) {
                        iterator.remove();
                    }
                }
            }
        }
        refreshCurrentFolder(currentFolder);
    }

    /**
     * Success of the pin request: closes the row, reloads the tree and, in list mode, marks the
     * object as top.
     */
    public final void finishJoin(Result result, Group group) {
        if (result.getStatus() == 1) {
            listView.closeItem();
            GroupManager.getInstance(activity).loadGroupsFromServer(activity, GroupManager.LoadMode.REFRESH);

            if (isListMode()) {
                group.setTop(1);
            }
            adapter.notifyDataSetChanged();
        }
        CxToast.makeText(activity, result.getMessage()).show();
    }

    /**
     * Returns false only when the folder's cached update time is -1; a folder without an entry
     * counts as 0 and returns true. The code treats -1 as no further pages: loadFolderGroups skips
     * requests unless forced, and updateLoadState shows the end state.
     */
    public final boolean hasLoadedFolder(Group folder) {
        long lastUpdateTime = indexUpdateTimeCache.containsKey(GroupUtils.parseGroupId(folder))
                ? indexUpdateTimeCache.get(GroupUtils.parseGroupId(folder)) : 0L;
        return lastUpdateTime != -1L;
    }

    /**
     * 根据当前文件夹是否还有更多动态设置列表底部的加载状态
     */
    public final void updateLoadState() {
        // No groups means no paging; otherwise the footer shows its normal state while more pages
        // exist, or its end state once the cursor is -1.
        if (groupList.isEmpty()) {
            listFooter.setLoadEnable(false);
        } else if (hasLoadedFolder(currentFolder)) {
            listFooter.setLoadEnable(true);
            listFooter.showNormalState();
        } else {
            listFooter.setLoadEnable(true);
            listFooter.showEndState();
        }
    }

    /**
     * Filters joined groups by case-insensitive name substring on a worker thread and posts the
     * matches back on mainHandler. Only one run is active at a time; if the keyword changed while
     * it ran, the posted step starts another run with the new keyword.
     */
    public final void searchGroups() {
        if (searching)
            return;
        searching = true;
        listFooter.setLoadEnable(false);
        footerLoadTrigger.collapse();

        final String query = keyword;
        // An empty query clears the list first; the worker still runs, and since every name
        // contains the empty string, all joined groups end up listed.
        if (StringUtils3.isEmpty(query)) {
            groupList.clear();
            adapter.notifyDataSetChanged();
            searching = false;
        }
        // The worker reads GroupManager through the application context, captured here on the main
        // thread before it starts.
        final Context appContext = getActivity().getApplicationContext();

        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                final List<Group> results = new ArrayList<>();
                // joinedGroups is locked because applyJoinResult and handleGroupQuitResult change
                // it on the main thread; it is filled from GroupManager only while it is empty.
                synchronized (joinedGroups) {
                    if (joinedGroups.isEmpty()) {
                        joinedGroups.addAll(GroupManager.getInstance(appContext).getAllGroups());
                    }
                    for (Group g : joinedGroups) {
                        if (g.getName().toUpperCase().contains(query.toUpperCase())) {
                            results.add(g);
                        }
                    }
                }
                mainHandler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        searching = false;
                        // UI work is skipped if the fragment was detached or its activity
                        // destroyed while the worker ran; searching is cleared in every case.
                        if (isAdded() && !ImageLoader2.isActivityDestroyed(getActivity())) {
                            noDataTip.setVisibility(View.GONE);
                            groupList.clear();
                            groupList.addAll(results);
                            adapter.notifyDataSetChanged();
                            if (!StringUtils3.isEqual(query, keyword)) {
                                searchGroups();
                            } else {
                                // No local match starts server paging from page 1 via reloadAll;
                                // with matches, the footer trigger is collapsed or expanded
                                // according to the showFooterTrigger argument.
                                if (groupList.isEmpty()) {
                                    reloadAll();
                                } else {
                                    if (showFooterTrigger == 1) {
                                        footerLoadTrigger.collapse();
                                    } else {
                                        footerLoadTrigger.expand();
                                    }
                                }
                            }
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    public final void initToolbar(View contentView) {
        toolbar = (CToolbar) contentView.findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        rightAction = toolbar.getRightAction();
        rightAction.setVisibility(View.VISIBLE);
        rightAction2 = toolbar.getRightAction2();
        rightAction2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);
        leftAction = toolbar.getLeftAction();
        titleView = toolbar.getTitleView();
        titleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Titles of 8 or more characters use 14sp and shorter ones 18sp; with at most two
                // lines, a long folder name wraps at the smaller size.
                if (titleView.getText().length() >= 8) {
                    titleView.setTextSize(14.0F);
                } else {
                    titleView.setTextSize(18.0F);
                }
            }
        });
        titleView.setMaxLines(2);
    }

    /**
     * The page number comes from the cached results: with 40 cached and PAGE_SIZE 20 it asks for
     * page 3, and 45 cached also gives page 3 through integer division.
     */
    public final void loadSearchResults() {
        viewModel.searchGroups(keyword, 2, searchResultCache.size() / PAGE_SIZE + 1, PAGE_SIZE)
                .observe(this, state -> handleGroupPage(state));
    }

    /**
     * 以滚动的方式跳转到顶部
     */
    public final void scrollToTop() {
        // Lists far down first jump to row 10 so the smooth scroll covers at most ten rows;
        // example: first visible 50 jumps to 10 and then scrolls to 0. The smooth scroll is posted
        // 20 ms later rather than run right after the jump.
        int tempFirstVisibleItem = listView.getFirstVisiblePosition();
        if (tempFirstVisibleItem == 0) {
            return;
        }
        if (tempFirstVisibleItem > 10) {
            listView.setSelection(10);
        }
        listView.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                listView.smoothScrollToPosition(0);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 20L);
    }

    /**
     * Receives GroupManager's load progress for the folder tree; each callback returns early once
     * the view was never built (loadingView null) or the fragment is detached.
     */
    public class LoadStateListener extends BaseGroupLoader {

        public LoadStateListener(Context context) {
            super(context);
        }

        @Override
        public void onLoadStart(GroupManager.LoadMode mode) {
            if (loadingView == null) {
                return;
            }
            if (!isAdded()) {
                return;
            }
            // A pending pull-to-refresh is finished as soon as any load starts, and both spinners
            // are hidden.
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
            footerLoadingView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onLoadError(final GroupManager.LoadMode mode, String error) {
            if (loadingView == null) {
                return;
            }
            if (!isAdded()) {
                return;
            }
            CxToast.makeText(activity, error).show();
            // A reload button appears only for LOAD and REFRESH failures of logged-in users;
            // tapping it repeats the same mode.
            if (mode.equals(GroupManager.LoadMode.LOAD) || mode.equals(GroupManager.LoadMode.REFRESH)) {
                if (AccountManager.getInstance().isGuest()) {
                    return;
                }
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        GroupManager.getInstance(activity).loadGroupsFromServer(activity, mode);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }

        @Override
        public void onLoadSuccess(GroupManager.LoadMode mode) {
            if (loadingView == null) {
                return;
            }
            if (!isAdded()) {
                return;
            }
            reloadView.setVisibility(View.GONE);
            footerLoadingView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);

            // After all indicators are cleared, LOAD mode shows the footer spinner and REFRESH the
            // main one; other modes leave them hidden.
            if (mode.equals(GroupManager.LoadMode.LOAD)) {
                footerLoadingView.setVisibility(View.VISIBLE);
            } else if (mode.equals(GroupManager.LoadMode.REFRESH)) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadFailed(GroupManager.LoadMode mode, String error) {
            if (loadingView == null) {
                return;
            }
            if (!isAdded()) {
                return;
            }
            // LOAD clears the dynamics caches and re-shows the current folder found by id, or the
            // root if it is gone; REFRESH clears caches and rebuilds with a forced dynamics
            // reload; SYNC only rebuilds, and not while groupList holds a single entry, the state
            // a -65410 row click leaves behind.
            if (mode.equals(GroupManager.LoadMode.LOAD)) {
                clearCache();
                Group folder = GroupManager.getInstance(getActivity()).findInRoot(currentFolder.getId());
                folder = folder == null ? GroupManager.getInstance(getActivity()).getRootGroup() : folder;
                currentFolder = folder;
                navigateFolder(currentFolder, true, true);
            } else if (mode.equals(GroupManager.LoadMode.REFRESH)) {
                clearCache();
                refreshFolder(true);
            } else if (mode.equals(GroupManager.LoadMode.SYNC) && groupList.size() != 1) {
                refreshFolder(false);
            }
        }
    }

    /**
     * Requests the next dynamics page for folder. Forced loads send empty cursor parameters so the
     * first page comes back; otherwise the cached updateTime and indexId are sent, with 0 mapped
     * to an empty string.
     */
    public final void loadFolderGroups(final Group folder) {
        if (!hasLoadedFolder(folder) && !forceReload) {
            updateLoadState();
            return;
        }
        long updateTime = 0;
        int indexId = 0;
        if (!forceReload) {
            updateTime = indexUpdateTimeCache.containsKey(GroupUtils.parseGroupId(folder))
                    ? indexUpdateTimeCache.get(GroupUtils.parseGroupId(folder)) : 0;
            if (indexIdCache.containsKey(GroupUtils.parseGroupId(folder))) {
                indexId = indexIdCache.get(GroupUtils.parseGroupId(folder));
            }
        }
        String url;
        // A parsed id of 0 is the root, whose request passes null in place of the folder id.
        if (GroupUtils.parseGroupId(folder) == 0L) {// 根目录
            url = ApiUrls.getNewestNotesUrl(
                    activity,
                    4, null, null,
                    0, PAGE_SIZE, null, null, null, itemWidth,
                    updateTime == 0 ? "" : "" + updateTime,
                    indexId == 0 ? "" : "" + indexId);
        } else {
            url = ApiUrls.getNewestNotesUrl(
                    activity,
                    4, null, null,
                    0, PAGE_SIZE, null, null, "" + folder.getId(), itemWidth,
                    updateTime == 0 ? "" : "" + updateTime,
                    indexId == 0 ? "" : "" + indexId);
        }
        viewModel.loadDynamicData(url).observe(this, state -> handleFolderPage(folder, state));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_EDIT_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle result = data.getBundleExtra("result");
                result.getString("option");
                Group folder = (Group) result.getParcelable("folder");
                // The merge callback copies only the new name onto the existing group and reports
                // whether one was found.
                GroupManager.getInstance(activity).mergeGroup(activity, folder, new GroupManager.GroupMergeCallback() {
                    @Override
                    public boolean merge(Group oldOne, Group newOne) {
                        if (oldOne != null) {
                            oldOne.setName(newOne.getName());
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
        } else if (requestCode == REQUEST_MOVE_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle result = data.getBundleExtra("result");
                ArrayList<Group> newFolderList = result.getParcelableArrayList("newFolderList");
                boolean move = result.getBoolean("moved");
                // Reloads the tree when groups were moved or the editor created new folders.
                if (move || !newFolderList.isEmpty()) {
                    GroupManager.getInstance(activity).loadGroupsFromServer(activity, GroupManager.LoadMode.REFRESH);
                }
            }
        } else if (requestCode == REQUEST_TOP_SETTING) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle result = data.getBundleExtra("result");
                boolean changed = result.getBoolean("changed");
                if (changed) {
                    GroupManager.getInstance(activity).loadGroupsFromServer(activity, GroupManager.LoadMode.REFRESH);
                }
            }
        } else if (requestCode == REQUEST_FOLDER_EDITOR) {
            if (resultCode == Activity.RESULT_OK) {
                GroupManager.getInstance(activity).loadGroupsFromServer(activity, GroupManager.LoadMode.REFRESH);
            }
        } else if (requestCode == REQUEST_CREATE_TOPIC) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Group group = (Group) data.getParcelableExtra("group");
                    if (group != null) {
                        openGroup(group);
                    }
                }
            }
        }
    }

    /**
     * Reads the launch arguments and registers with GroupManager; the argument folder is replaced
     * by the tree's own object with the same id when one exists. Load and operation callbacks are
     * registered only outside list mode, topic callbacks in both modes.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (FragmentActivity) activity;
        loadListener = new LoadStateListener(getActivity());

        // Arguments must be present; newInstance supplies them.
        argFolder = (Group) getArguments().getParcelable("folder");
        if (argFolder != null) {
            Group folder = GroupManager.getInstance(activity).findInRoot(argFolder.getId());
            if (folder != null) {
                currentFolder = folder;
            }
        }
        // Half the display width after 36dp of margins. Example: if dpToPx gives 108 pixels on a
        // 1080-pixel-wide display, itemWidth is (1080 - 108) / 2 = 486.
        itemWidth = (int) ((ScreenUtil.getDisplay(getActivity()).getWidth()
                - DimensionUtils.dpToPx(getActivity(), 36.0F)) / 2.0F);
        fromType = getArguments().getInt("from");
        showGroupPlaza = getArguments().getInt("showGroupPlaza", 0);
        showFooterTrigger = getArguments().getInt("showFooterTrigger");

        // Defaults to an empty string when no keyword argument is given.
        keyword = getArguments().getString("keyword", "");
        toolbarStyle = getArguments().getInt(TOOLBAR_STYLE_KEY);

        if (!isListMode()) {
            GroupManager.getInstance(activity).addLoader(loadListener);
            GroupManager.getInstance(activity).addOperationCallback(this);
        }
        GroupManager.getInstance(activity).addTopicListener(this);

        flowerHelper = new LiveStatusManager2(this.activity, flowerListener);
        userFlowerHelper = PetalRatioManager.getInstance();
        loadDialogHelper = FlowerManager.getInstance();
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only while isNotRootFolder allows going up one folder.
        if (hasPrevious()) {
            goBackFolder();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(final View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        v.getId();
        if (v.equals(searchBarParent)) {
            openSearch();
        } else if (v.equals(footerLoadTrigger)) {
            reloadAll();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void openSearch() {
        Intent intent = new Intent(getActivity(), HomeSearchActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.group.branch.GroupListFragment", container);
        // The ViewModel and the account listener are set up before the layout, and the listener is
        // removed in onDestroyView.
        viewModel = new ViewModelProvider(this).get(GroupListViewModel.class);
        AccountManager.getInstance().addAccountListener(this, loginCallback);
        View contentView = inflater.inflate(R.layout.fragment_group_list, container, false);
        // Falls back to the root when onAttach found no argument folder in the tree.
        if (currentFolder == null) {
            currentFolder = GroupManager.getInstance(activity).getRootGroup();
        }

        initView(contentView);

        // Account-dependent work runs once login is ensured: list mode starts the keyword search,
        // folder mode shows the current folder without forcing a dynamics reload.
        AccountManager.getInstance().loginIfNeeded(this, new LoginAction() {
            @Override
            public void run() {
                if (isListMode()) {
                    searchGroups();
                } else {
                    showFolder(currentFolder, false);
                }
            }
        });
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.branch.GroupListFragment");
        return contentView;
    }

    public final void initView(View contentView) {
        containerView = contentView.findViewById(R.id.container);
        initToolbar(contentView);

        listView = (SwipeListView) contentView.findViewById(R.id.lv_group);
        listView.setRefreshEnabled(false);
        // Folder mode gets a tappable search-bar header that opens HomeSearchActivity plus the
        // market label; list mode gets the footer trigger that restarts the server search.
        if (!isListMode()) {
            searchBarParent = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal_parent_nobottomsize, null);
            searchBar = (SearchBar) searchBarParent.findViewById(R.id.searchBar);
            searchBarParent.setOnClickListener(this);
            listView.addHeaderView(searchBarParent);
            labelHeader = new LabelHeader(activity);
            labelHeader.hideIcon();
            labelHeader.setLabel(getString(R.string.menu_group_list_group_market));
            labelHeader.setLabelTextColor(0xFF0066CC);
            labelHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    openGroupMarket();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        listView.setSwipeMode(SwipeListView.MODE_RIGHT);
        listView.setOnItemClickListener(this);

        // groupList and dynamicList are handed to the adapter; the fragment changes these lists
        // and then calls notifyDataSetChanged.
        adapter = new GroupListAdapter(activity, groupList, null, dynamicList, fromType);
        adapter.setLiveHelper(flowerHelper);
        adapter.setOptionsListener(this);
        adapter.setDynamicListener(new GroupAdapterListener());
        if (!isListMode()) {
            listView.setOnItemLongClickListener(this);
        } else {
            footerLoadTrigger = new FooterLoadTrigger(activity);
            footerLoadTrigger.collapse();
            footerLoadTrigger.setOnClickListener(this);
            listView.addFooterView(footerLoadTrigger);
        }

        listFooter = new ListFooter(getActivity());
        // Load-more requests go to the server search in list mode and to the next dynamics page
        // otherwise.
        listFooter.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                if (fromType == FROM_TYPE_LIST) {
                    loadSearchResults();
                } else {
                    loadFolderGroups(currentFolder);
                }
            }
        });
        // Paging starts disabled; showFolder, updateLoadState and the search handlers enable it
        // when there is something to load.
        listFooter.setLoadEnable(false);
        listView.addFooterView(listFooter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the footer reports status 2, a list longer than the screen keeps paging
                // enabled with the end state shown; a shorter list disables paging.
                if (listFooter.getStatus() == 2) {
                    if (totalItemCount > visibleItemCount) {
                        listFooter.setLoadEnable(true);
                        listFooter.showEndState();
                    } else {
                        listFooter.setLoadEnable(false);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Touch scrolling asks the audio player UI to show its window for all screens.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Reaching the last row when scrolling stops asks the footer to load more.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        listFooter.loadMore();
                    }
                }
            }
        });
        listView.setAdapter(adapter);
        loadingView = contentView.findViewById(R.id.loading);
        footerLoadingView = contentView.findViewById(R.id.foo_loading);
        reloadView = contentView.findViewById(R.id.reload);
        noDataTip = (TextView) contentView.findViewById(R.id.tv_no_data_tip);
        emptyListTip = (TextView) contentView.findViewById(R.id.tv_empty_list_tip);
        emptyListTip.setVisibility(View.GONE);
        refreshToolbar();
    }

    public Group getCurrentFolder() {
        return currentFolder;
    }

    public final void openUserProfile(DynamicDataInfo dynamic) {
        Topic topic = dynamic.getTopic();
        if (topic == null) {
            return;
        }
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), null,
                "" + topic.getCreaterId());
        getContext().startActivity(intent);
    }

    /**
     * A tap on the toolbar itself scrolls to top, the left action calls the activity's
     * onBackPressed, the right action opens the menu after login, and the second right action
     * starts the topic-target lookup.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == GroupListFragment.this.toolbar) {
                scrollToTop();
            } else if (action == leftAction) {
                getActivity().onBackPressed();
            } else if (action == rightAction) {
                AccountManager.getInstance().loginIfNeeded(GroupListFragment.this, new LoginAction() {
                    @Override
                    public void run() {
                        showMoreMenu(action);
                    }
                });
            } else if (action == rightAction2) {
                loadForwardTarget();
            }
        }
    };

    /**
     * Picks a target group and opens topic creation. The first choice is the most recent forward
     * history, then the school circle from the server, then the first group in the list.
     * loadingHistory blocks repeated taps while a target is being picked.
     */
    public final void loadForwardTarget() {
        AccountManager.getInstance().loginIfNeeded(this, new LoginAction() {
            @Override
            public void run() {
                if (loadingHistory) {
                    return;
                }
                loadingHistory = true;

                new Thread(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        ForwardHistoryHelper helper = new ForwardHistoryHelper();
                        // Up to 10 forward-history entries of type 1 are read on this worker
                        // thread.
                        List<ForwardHistory> history = helper.getHistoryByType(activity, 1, 10);
                        Group group;
                        List<Group> groups = new ArrayList<>();
                        if (history == null || history.isEmpty()) {
                            String groupUrl = ApiUrls.schoolCircleUrl(activity);
                            try {
                                // HttpHelper.getText returns the response body as text, which is
                                // why this lookup runs off the main thread.
                                String result = HttpHelper.getText(groupUrl);
                                JSONObject json = new JSONObject(result);
                                int status = json.optInt("result");
                                // Only a result field of 1 yields a group; network or parse
                                // failures are printed and fall through to the group-list
                                // fallback.
                                if (status == 1) {
                                    JSONObject dataJson = json.optJSONObject("data");
                                    targetGroup = GsonHolder.gson().fromJson(dataJson.toString(), Group.class);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (targetGroup != null) {
                                createTopic(targetGroup);
                                loadingHistory = false;
                            } else {
                                groups = groupList;
                                if (groupList.isEmpty()) {
                                    loadingHistory = false;
                                    mainHandler.post(new Runnable() {
                                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                        @Override
                                        public void run() {
                                            NBSRunnableInstrumentation.preRunMethod(this);
                                            CxToast.makeText(activity, "请先加入一个小组之后再来发话题吧！").show();
                                            NBSRunnableInstrumentation.sufRunMethod(this);
                                        }
                                    });
                                } else {
                                    targetGroup = groups.get(0);
                                    createTopic(targetGroup);
                                    loadingHistory = false;
                                }
                            }
                        } else {
                            for (ForwardHistory h : history) {
                                // Parses the stored JSON only when the history entry has no group
                                // object. Entries that already have one contribute that object.
                                group = h.getGroup() == null ? GsonHolder.gson().fromJson(h
                                        .getJson(), Group.class) : h.getGroup();
                                if (group != null) {
                                    groups.add(group);
                                }
                            }
                            // The first entry of the history, in the order the helper returned it,
                            // becomes the target.
                            targetGroup = groups.get(0);
                            createTopic(targetGroup);
                            loadingHistory = false;
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }).start();
            }
        });
    }

    public static GroupListFragment newInstance(Bundle args) {
        GroupListFragment fragment = new GroupListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sub-folders, and the root when showGroupPlaza is 1, use the folder menu array; a plain root
     * uses the group menu array. The create-group entry is dropped when AppConfig disables it, and
     * clicks are matched by comparing the localized label text.
     */
    public final void showMoreMenu(View anchor) {
        if (currentFolder == null) {
            return;
        }
        List<String> items = new ArrayList<>();
        if (isRootFolder()) {
            if (showGroupPlaza == 1) {
                items.addAll(Arrays.asList(getResources().getStringArray(R.array.menu_groupfolder_list)));
            } else {
                items.addAll(Arrays.asList(getResources().getStringArray(R.array.menu_group_list)));
            }
        } else {
            items.addAll(Arrays.asList(getResources().getStringArray(R.array.menu_groupfolder_list)));
        }
        if (!AppConfig.showCreateGroup) {
            items.remove(getString(R.string.menu_group_list_new_group));
        }
        final ListPopupMenu menu = new ListPopupMenu();
        menu.setItems(activity, items);
        // 右下对齐显示在右侧按钮下方
        menu.showAtLocation(rightAction, 8388693, (int) DimensionUtils.dpToPx(activity, 8.0F),
                (int) DimensionUtils.dpToPx(activity, 1.0F));
        menu.setOnItemClickListener(new ListPopupMenu.OnItemClickListener() {
            @Override
            public void onClickItem(String item) {
                menu.dismiss();
                if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_new_folder))) {
                    // At root the editor gets no folder; in a sub-folder it is given the current
                    // folder.
                    Intent intent = isRootFolder()
                            ? GroupFolderEditorActivity.createIntent(activity, null)
                            : GroupFolderEditorActivity.createIntent(activity, currentFolder);
                    startActivityForResult(intent, REQUEST_FOLDER_EDITOR);
                } else if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_new_group))) {
                    createCircle();
                } else if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_edit))) {
                    openGroupSetting(0);
                } else if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_group_market))) {
                    openGroupMarket();
                } else if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_scan))) {
                    // The activity starts the scanner, so its result goes to the activity's
                    // onActivityResult rather than this fragment's.
                    Intent intent = ScanHelper.createIntent(requireContext(),
                            new ScanOptions.Builder().build());
                    requireActivity().startActivityForResult(intent, 991);
                } else if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_invalid_code))) {
                    openInvitationCode();
                }
            }
        });
    }

    /**
     * 发起话题
     */
    public final void createTopic(Group group) {
        // The chosen group is passed as groupInfo; on RESULT_OK onActivityResult opens the group
        // that CreateTopicActivity returns.
        Bundle b = new Bundle();
        b.putParcelable("groupInfo", group);
        b.putInt("from", 61221);
        Intent intent = new Intent(activity, CreateTopicActivity.class);
        intent.putExtra("args", b);
        startActivityForResult(intent, REQUEST_CREATE_TOPIC);
    }

    /**
     * Opens the fixed market URL in the web viewer, titled with the market label.
     */
    public final void openGroupMarket() {
        String url = "https://groups.example/app/circle/market";
        WebViewerParams params = new WebViewerParams();
        params.setTitle(getString(R.string.menu_group_list_group_market));
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Only type-1 dynamics are shared. Their circle is copied into a Group set on the topic;
     * circles with isCheck 1 ask for confirmation before forwarding.
     */
    public final void handleDynamicSelect(DynamicDataInfo dynamicDataInfo) {
        if (dynamicDataInfo == null) {
            return;
        }
        if (dynamicDataInfo.getType() == 1) {
            Topic4Newest topic = dynamicDataInfo.getTopic();
            Group4Newest group4Newest = dynamicDataInfo.getCircle();
            Group group = new Group();
            group.setId(group4Newest.getId());
            group.setLogo(group4Newest.getLogo());
            group.setName(group4Newest.getName());
            group.setIsCheck(group4Newest.getIsCheck());
            topic.setGroup(group);
            if (group4Newest.getIsCheck() == 1) {
                confirmShareTopic(topic);
            } else {
                forwardTopic(topic);
            }
        }
    }

    /**
     * Forwards a single topic with source type 1 through ForwardAttachmentFactory.
     */
    public final void forwardTopic(Topic mTopic) {
        SourceData data = new SourceData();
        data.setSourceType(1);
        data.setTopic(mTopic);
        ForwardAttachmentFactory.startForwardSingle(activity, data);
    }

    public final void confirmShareTopic(final Topic4Newest topic) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(getString(R.string.forward_topic_share_message));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                forwardTopic(topic);
            }
        });
        dialog.show();
    }

    /**
     * Dynamics without a circle or circle id are ignored; the request itself uses the circle id
     * stored on the topic.
     */
    public final void loadDynamicByCircle(DynamicDataInfo dynamic) {
        if (dynamic.getCircle() == null || dynamic.getCircle().getId() == null) {
            return;
        }
        viewModel.setCircleShowActivity(String.valueOf(dynamic.getTopic().getCircleId()), 0)
                .observe(this, state -> handleDynamicAttention(dynamic, state));
    }

    public final void checkGroupAuth(Group group) {
        viewModel.getGroupBbs(group.getId(), group.getBbsid())
                .observe(this, state -> handleGroupResult(group, state));
    }

    public final void loadGroupJoin(Group group) {
        viewModel.deleteGroupBbs(group.getId(), group.getBbsid())
                .observe(this, state -> handleGroupDelete(group, state));
    }

    /**
     * Sends the opposite top value: 0 becomes 1 and any other value becomes 0.
     */
    public final void toggleTop(Group group) {
        int top = group.getTop() == 0 ? 1 : 0;
        viewModel.setBbsTop(group.getId(), top)
                .observe(this, state -> handleGroupTopResult(group, state));
    }

    /**
     * Groups that require checking open the join dialog; others are joined directly, by bbsid when
     * one is present and by group id otherwise.
     */
    public final void joinGroup(Group group) {
        if (group.getIsCheck() == 1) {
            // 需要验证
            joinGroupDialog(group);
        } else {
            String bbsId = "";
            if (!TextUtils.isEmpty(group.getBbsid())) {
                bbsId = group.getBbsid();
            }

            if (TextUtils.isEmpty(bbsId)) {
                viewModel.markGroupRead(group.getId())
                        .observe(this, state -> handleGroupJoinResult(group, state));
            } else {
                viewModel.markBbsRead(bbsId)
                        .observe(this, state -> handleGroupJoinByBbs(group, state));
            }
        }
    }

    /**
     * On success the returned group's check flag is cleared and the rows are redrawn; the helper's
     * message, or a fixed default when it is empty, is toasted. Failures are toasted the same way.
     */
    public final void joinGroupDialog(Group group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        JoinGroupWithDialogHelper helper = JoinGroupWithDialogHelper.newInstance(bundle);
        helper.setRequestListener(new JoinGroupWithDialogHelper.RequestListener() {
            @Override
            public void onJoinResult(TData<String> result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onJoinSuccess(Group joindGroup, String message) {
                joindGroup.setCheck(0);
                adapter.notifyDataSetChanged();

                if (StringUtils3.isEmpty(message)) {
                    message = "您的申请已发送成功";
                }
                CxToast.makeText(activity, message).show();
            }

            @Override
            public void onJoinFailed(String message) {
                if (StringUtils3.isEmpty(message)) message = "请求发送失败";
                CxToast.makeText(activity, message).show();
            }
        });
        helper.show(getFragmentManager(), "tag");
    }

    /**
     * Hosts GroupCategoryFragment in ContainerFragmentActivity with a non-public category titled
     * from resources and the top bar shown.
     */
    public final void openGroupCategory() {
        GroupCate cate = new GroupCate();
        cate.setCateName(getString(R.string.grouplist_title));
        cate.setIspublic(0);
        Intent intent = new Intent(getActivity(), ContainerFragmentActivity.class);
        intent.putExtra("class", GroupCategoryFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("cate", cate);
        bundle.putBoolean("isShowTopBar", true);
        intent.putExtra("data", bundle);
        startActivity(intent);
    }

    /**
     * Builds the URL from the current account's dxfid and opens it in the web viewer.
     */
    public final void openMobileLibrary() {
        String url = ApiUrls.indexAppUrl(AccountManager.getInstance().getAccount().getDxfid());
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(getString(R.string.group_mobile_library));
        params.setUseClientTool(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    /**
     * Login is ensured before the office URL is opened.
     */
    public final void openOfficeWeb() {
        AccountManager.getInstance().loginIfNeeded(this, new LoginAction() {
            @Override
            public void run() {
                String url = ApiUrls.getOaUrl();
                WebViewerParams params = new WebViewerParams();
                params.setUrl(url);
                params.setTitle(getString(R.string.group_office));
                params.setUseClientTool(1);
                Intent intent = new Intent(activity, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                activity.startActivity(intent);
            }
        });
    }

    public final void openLiveWeb() {
        String url = ApiUrls.currentUserUrl();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(getString(R.string.group_live));
        params.setUseClientTool(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    /**
     * Request code 889 has no branch in this fragment's onActivityResult.
     */
    public final void openInvitationCode() {
        Intent intent = new Intent(activity, InvitationCodeActivity.class);
        intent.putExtra("fromWhere", "home_update");
        startActivityForResult(intent, 889);
    }

    public final void openCourseList() {
        Intent intent = new Intent(activity, ResCourseFragment.class);
        Bundle b = new Bundle();
        b.putInt("toolBar", 1);
        b.putInt("mode", 26928);
        intent.putExtras(b);
        FragmentIntents.startFragmentActivity(getActivity(), intent);
    }

    public final void deleteGroup(final Group folder) {
        viewModel.deleteBbsById(folder.getId())
                .observe(this, state -> handleGroupLeave(folder, state));
    }

    /**
     * Walks the folder tree breadth-first: sub-folders are queued and the first plain group met in
     * a folder sets hasGroup. The break ends only that folder's scan; the queue keeps draining.
     * Example: F holds sub-folder S and group G, so S is queued and G sets hasGroup. Folders
     * containing groups only get an informational dialog; otherwise deletion follows confirmation.
     */
    public final void confirmDeleteFolder(final Group folder) {
        ArrayDeque<Group> deque = new ArrayDeque<>();
        deque.add(folder);
        boolean hasGroup = false;
        // 广度遍历文件夹，检查其中是否含有小组
        while (deque.size() != 0) {
            for (Group group : deque.poll().getList()) {
                if (group.getIsFolder() == 1) {
                    deque.add(group);
                    continue;
                }
                hasGroup = true;
                break;
            }
        }
        if (hasGroup) {
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.addMessage(getResources().getString(R.string.grouplist_root_move_text));
            dialog.setNegativeButton(getResources().getString(R.string.grouplist_root_move_text_finish),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            listView.closeItem();
                        }
                    });
            dialog.show();
        } else {
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.addMessage(getString(R.string.common_delete_remind));
            dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    listView.closeItem();
                }
            });
            dialog.setPositiveButton(getString(com.gartetor.R.string.common_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listView.closeItem();
                    deleteGroup(folder);
                }
            });
            dialog.show();
        }
    }

    /**
     * New groups are created in the current folder, or with folder id "0" when there is none.
     */
    public final void createCircle() {
        Intent intent = new Intent(getActivity(), CreateNewGroupActivity.class);
        Group folder = currentFolder;
        intent.putExtra("folderid", folder == null ? "0" : folder.getId());
        startActivity(intent);
    }

    /**
     * Confirming calls requestQuitGroup; cancel only closes the dialog.
     */
    public final void confirmQuitGroup(final Group group) {
        group.getGroupAuth().getDismiss();
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(R.string.sure_quit_group);
        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.course_screen_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                requestQuitGroup(group);
            }
        });
        dialog.show();
    }

    /**
     * The group is dismissed rather than left when its groupAuth dismiss flag is 1.
     */
    public final void requestQuitGroup(Group group) {
        GroupAuth groupAuth = group.getGroupAuth();
        boolean dismiss = groupAuth.getDismiss() == 1;
        viewModel.quitOrDismissGroup(group.getId(), dismiss, group.getBbsid())
                .observe(this, state -> handleGroupTop(group, state));
    }

    /**
     * Opens the editor for the current folder; top is forwarded and the result returns as
     * REQUEST_TOP_SETTING.
     */
    public final void openGroupSetting(int top) {
        // 打开文件夹编辑界面
        GroupId groupId = new GroupId();
        groupId.setId(currentFolder.getId());
        groupId.setBbsId(currentFolder.getBbsid());
        groupId.setIsFolder(currentFolder.getIsFolder());
        groupId.setFolderId(currentFolder.getFolderId());
        GroupListEditorLauncher.openFolderEditor(getActivity(), groupId, top, REQUEST_TOP_SETTING);
    }

    @Override
    public void onDestroy() {
        // Removes the three GroupManager registrations made in onAttach, then releases the
        // live-status helper.
        GroupManager.getInstance(getActivity()).removeLoader(loadListener);
        GroupManager.getInstance(getActivity()).removeOperationCallback(this);
        GroupManager.getInstance(getActivity()).removeTopicListener(this);
        flowerHelper.release();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The account listener added in onCreateView is removed together with the view.
        AccountManager.getInstance().removeAccountListener(loginCallback);
        super.onDestroyView();
    }

    public LoginCallback loginCallback = new AccountChangeAdapter() {

        @Override
        public void onSuccess() {
            // emptyShown is reset on every login success; the full reload and toolbar update
            // happen only while attached.
            emptyShown = false;
            if (isAdded()) {
                GroupManager.getInstance(activity).loadGroupsFromServer(activity, GroupManager.LoadMode.LOAD);
                refreshToolbar();
            }
        }

        @Override
        public void onCancel() {
            if (isAdded()) {
                // Cancelling login wipes the per-folder caches, saved positions and flower data
                // and resets GroupManager.
                clearCache();
                positionCache.clear();
                userFlowerData = null;
                GroupManager.getInstance(activity).reset();
                refreshToolbar();
            }
        }

        @Override
        public void onFailure() {

        }
    };

    /**
     * 首次进入加载群组数据，或同步群组数据
     */
    public final void loadGroupData() {
        // Chooses GroupManager's load mode: an empty root does a full LOAD unless data was loaded
        // before, in which case it syncs; a filled root always syncs.
        if (currentFolder == null) {
            return;
        }
        if (GroupManager.getInstance(getActivity()).getRootGroup().getList().isEmpty()) {
            if (GroupManager.isDataLoaded()) {
                GroupManager.getInstance(getActivity()).loadGroupsFromServer(getActivity(), GroupManager.LoadMode.SYNC);
            } else {
                GroupManager.getInstance(getActivity()).loadGroupsFromServer(getActivity(), GroupManager.LoadMode.LOAD);
            }
        } else {
            GroupManager.getInstance(getActivity()).loadGroupsFromServer(getActivity(), GroupManager.LoadMode.SYNC);
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.group.branch.GroupListFragment");
        super.onResume();
        // Guests skip loading; otherwise each resume syncs or loads the tree and resumes
        // live-status tracking.
        if (AccountManager.getInstance().isGuest()) {
            NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.group.branch.GroupListFragment");
            return;
        }
        loadGroupData();
        flowerHelper.resume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.group.branch.GroupListFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
        flowerHelper.pause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.group.branch.GroupListFragment", this);
        super.onStart();

        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.group.branch.GroupListFragment");
    }

    @Override
    public void onRefresh() {
        // A refresh gesture syncs the group tree; LoadStateListener.onLoadStart then ends the
        // refresh indicator.
        GroupManager.getInstance(activity).loadGroupsFromServer(activity, GroupManager.LoadMode.SYNC);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only pinned (top 1) groups or folders open the folder editor; other rows, including
        // dynamics, are not consumed.
        Object object = parent.getItemAtPosition(position);
        if (object instanceof Group) {
            final Group group = (Group) object;
            if (group.getTop() == 1 && (group.getIsFolder() == 0 || group.getIsFolder() == 1)) {
                openGroupSetting(group.getTop());
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Fast repeat taps are dropped before any routing.
        if (CommonUtils.isFastClick()) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        Object object = parent.getItemAtPosition(position);
        // Group rows route by isFolder: 0 opens the group, 1 enters the folder saving scroll,
        // -65409 (search hits) joins or opens, -65410 toggles between the whole folder and that
        // row alone, -65408 does nothing.
        if (object instanceof Group) {
            final Group group = (Group) object;
            if (group.getIsFolder() == -65408) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            if (group.getIsFolder() == 0) {// 群
                openGroup(group);
            } else if (group.getIsFolder() == 1) {// 文件夹
                navigateFolder(group, false, true);
            } else if (group.getIsFolder() == -65409) {
                joinOrOpenGroup(group);
            } else if (group.getIsFolder() == -65410) {
                // Example: tapping a -65410 row in a list of 5 leaves only that row; tapping it
                // again while it is the only row rebuilds the folder.
                if (groupList.size() == 1) {
                    refreshFolder(false);
                } else {
                    groupList.clear();
                    groupList.add(group);
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (object instanceof DynamicDataInfo) {
            DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) object;
            // The -65411 marker row at the top of the dynamics is not clickable.
            if (dynamicDataInfo.getType() == -65411) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            openTopicBody(dynamicDataInfo);
        }
        // In list mode each tap that reaches this point records the keyword in search history.
        if (isListMode()) {
            saveSearchHistory();
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Search history entries of type 2 are counted per keyword: an existing entry gets its count
     * incremented and time refreshed, a new one starts at count 1.
     */
    public final void saveSearchHistory() {
        if (StringUtils3.isEmpty(keyword)) return;
        SearchHistoryDao dao = SearchHistoryDao.getInstance(activity);
        SearchParams params = dao.findByKeyword(2, keyword);
        if (params != null) {
            params.setCount(params.getCount() + 1);
            params.setSearchTime(System.currentTimeMillis());
            dao.updateRecord(params);
        } else {
            params = new SearchParams();
            params.setCount(1);
            params.setSearchTime(System.currentTimeMillis());
            params.setKeyword(keyword);
            params.setType(2);
            dao.insertRecord(params);
        }
    }

    /**
     * Adapter callbacks for dynamic rows; avatar and name both open the circle, and isLoading3
     * exposes forceReload to the adapter.
     */
    public class GroupAdapterListener implements GroupListAdapter.DynamicItemListener {

        @Override
        public boolean isLoading3() {
            return forceReload;
        }

        @Override
        public void onItemClick2(DynamicDataInfo item) {
            openTopicReader(item);
        }

        @Override
        public void onAvatarClick(DynamicDataInfo item) {
            openCircle(item);
        }

        @Override
        public void onNameClick(DynamicDataInfo item) {
            openCircle(item);
        }

        @Override
        public void onAuthorClick(DynamicDataInfo item) {
            openUserProfile(item);
        }

        @Override
        public void onReplyClick(DynamicDataInfo item) {
            replyTopic(item);
        }

        @Override
        public void onPraiseClick(DynamicDataInfo item) {
            requestPraise(item);
        }

        @Override
        public void onShareClick(DynamicDataInfo item) {
            handleDynamicSelect(item);
        }

        @Override
        public void onMoreClick(DynamicDataInfo item, View anchor) {
            showDynamicMenu(item, anchor);
        }

        @Override
        public void onRefreshClick() {
            refreshDynamics();
        }

        @Override
        public int getGroupCount() {
            // Counts the groups of the current folder through GroupManager.
            return GroupManager.getInstance(getActivity()).getGroupCount(currentFolder);
        }
    }

    /**
     * Same path as openTopicBody but with from value 2 and replyMode set to true in both the args
     * bean and the bundle.
     */
    public final void replyTopic(DynamicDataInfo dynamicDataInfo) {
        Topic4Newest topic = dynamicDataInfo.getTopic();
        Group group = new Group();
        group.setId("" + topic.getCircleId());
        group.setName(topic.getCircleName());
        TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, 2);
        topicArgsBean.setReplyMode(true);
        if (dynamicDataInfo.getIsRecom() == 1) {
            topicArgsBean.setExtraFrom(CommonConstants.EXTRA_FROM_RECOMMEND);
        } else {
            topicArgsBean.setExtraFrom(CommonConstants.EXTRA_FROM_DYNAMIC);
        }
        TopicManager.getInstance().buildTopicIntent(getActivity(), topicArgsBean);

        Bundle bundle = new Bundle();
        TempObjectCache.getInstance().putObject("topic", dynamicDataInfo.getTopic());
        bundle.putLong("topicId", dynamicDataInfo.getTopic().getId());
        bundle.putString("groupId", "" + dynamicDataInfo.getTopic().getCircleId());
        bundle.putString("groupName", dynamicDataInfo.getTopic().getCircleName());
        bundle.putInt("from", 2);
        bundle.putBoolean("replyMode", true);
        if (dynamicDataInfo.getIsRecom() == 1) {
            bundle.putInt(CommonConstants.KEY_EXTRA_FROM, CommonConstants.EXTRA_FROM_RECOMMEND);
        } else {
            bundle.putInt(CommonConstants.KEY_EXTRA_FROM, CommonConstants.EXTRA_FROM_DYNAMIC);
        }
        Intent intent = new Intent(activity, TopicBodyActivity.class);
        intent.putExtra("args", bundle);
        activity.startActivity(intent);
    }

    /**
     * Null data is ignored, so an earlier value is kept.
     */
    public final void setUserFlower(UserFlowerData data) {
        if (data == null) {
            return;
        }
        this.userFlowerData = data;
    }

    /**
     * Rebuilds rows from cache without a request; when there was no cache, loadFolderDynamics has
     * started a load and footer state is left to it.
     */
    public final void refreshCurrentFolder(Group folder) {
        boolean loaded = loadFolderDynamics(folder);
        adapter.notifyDataSetChanged();
        if (loaded) {
            updateLoadState();
        }
    }

    /**
     * Sends a praise when the topic is not praised yet (isPraise 0) and an un-praise otherwise;
     * the local flag changes later through onTopicUpdated.
     */
    public final void requestPraise(DynamicDataInfo dynamic) {
        Topic topic = dynamic.getTopic();
        String uuid = topic.getUuid();
        boolean praise = topic.getIsPraise() == 0;
        viewModel.setPraise(uuid, praise)
                .observe(this, state -> handlePraiseResult(dynamic, state));
    }

    /**
     * Status 1 reloads the tree; in list mode it also marks the object as a joined group (isFolder
     * 0, status_join 1, quit allowed) and adds it to joinedGroups under its lock so later local
     * searches find it.
     */
    public final void applyJoinResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            GroupManager.getInstance(activity).loadGroupsFromServer(activity, GroupManager.LoadMode.REFRESH);
            if (isListMode()) {
                group.setIsFolder(0);
                group.setStatus_join(1);
                if (group.getGroupAuth() == null) {
                    group.setGroupAuth(new GroupAuth());
                }
                group.getGroupAuth().setQuit(1);
                synchronized (joinedGroups) {
                    joinedGroups.add(group);
                }
                adapter.notifyDataSetChanged();
            }
        }
        CxToast.makeText(activity, result.getMessage()).show();
    }

    public final void applyDynamicPage(Data2<DynamicDataInfo> result, Group folder) {
        // A forced load first drops the folder's cache and cursor, so the page becomes the new
        // cache. For an existing cache, already cached topics are dropped and the new cursor
        // stored; if nothing new remains the next page is requested at once. Example: 20 returned
        // and all 20 already cached, so a request with the new cursor follows immediately.
        if (result != null && result.getResult() == 1) {
            if (forceReload) {
                dynamicCache.remove(Long.valueOf(GroupUtils.parseGroupId(folder)));
                indexUpdateTimeCache.remove(Long.valueOf(GroupUtils.parseGroupId(folder)));
                indexIdCache.remove(Long.valueOf(GroupUtils.parseGroupId(folder)));
            }
            TList<DynamicDataInfo> listData = result.getData();
            List<DynamicDataInfo> list;
            if (listData.getList() == null) {
                list = new ArrayList<>();
            } else {
                list = listData.getList();
            }
            if (dynamicCache.containsKey(GroupUtils.parseGroupId(folder))) {
                List<DynamicDataInfo> caches = dynamicCache.get(GroupUtils.parseGroupId(folder));
                // 去掉已经缓存过的话题
                Iterator<DynamicDataInfo> iterator = list.iterator();
                while (iterator.hasNext()) {
                    DynamicDataInfo d = iterator.next();
                    for (DynamicDataInfo cached : caches) {
                        // Only type-1 entries are compared by topic id; entries of other types are
                        // always kept.
                        if (d.getType() == 1 && d.getTopic().getId() == cached.getTopic().getId()) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                indexUpdateTimeCache.put(GroupUtils.parseGroupId(folder), listData.getIndex_updateTime());
                indexIdCache.put(GroupUtils.parseGroupId(folder), listData.getIndex_Id());
                if (list.isEmpty()) {
                    loadFolderGroups(folder);
                } else {
                    caches.addAll(list);
                }
            } else {
                List<DynamicDataInfo> caches = new ArrayList<>();
                caches.addAll(list);
                dynamicCache.put(GroupUtils.parseGroupId(folder), caches);
                indexUpdateTimeCache.put(GroupUtils.parseGroupId(folder), listData.getIndex_updateTime());
                indexIdCache.put(GroupUtils.parseGroupId(folder), listData.getIndex_Id());
            }
            refreshCurrentFolder(currentFolder);
        }
        forceReload = false;
    }

    /**
     * On status 1 notifyTopicUpdated is called with the topic id for either praise state; this
     * fragment's onTopicUpdated then toggles its cached copy. The server message is toasted in
     * both cases.
     */
    public final void applyPraiseResult(Result result, DynamicDataInfo dynamic) {
        if (result.getStatus() == 1) {
            Topic topic = dynamic.getTopic();
            if (topic.getIsPraise() == 0) {
                GroupManager.getInstance(getActivity()).notifyTopicUpdated(topic.getId());
            } else {
                GroupManager.getInstance(getActivity()).notifyTopicUpdated(topic.getId());
            }
            CxToast.makeText(activity, result.getMessage()).show();
        } else {
            CxToast.makeText(activity, result.getMessage()).show();
        }
    }

    /**
     * Appends a server search page: every page result is added to searchResultCache for paging,
     * results whose id is already in groupList are dropped, and the rest are marked -65409 so
     * clicks go through joinOrOpenGroup. Example: total 45, after pages of 20, 20 and 5 the cache
     * holds 45 and the footer shows its end state.
     */
    public final void handleGroupSearch(Data2<Group> result) {
        listFooter.showNormalState();
        if (result != null && result.getResult() == 1) {
            TList<Group> listData = result.getData();
            totalCount = listData.getAllCount();
            List<Group> groups = new ArrayList<>();
            List<Group> pageList;
            if (listData.getList() == null) {
                pageList = new ArrayList<>();
            } else {
                pageList = listData.getList();
            }
            groups.addAll(pageList);
            searchResultCache.addAll(pageList);
            if (searchResultCache.size() >= totalCount) {
                listFooter.showEndState();
            }
            // 去掉已在列表中的小组
            for (Group group : groupList) {
                // Each listed group removes at most one matching result.
                Iterator<Group> iterator = groups.iterator();
                while (iterator.hasNext()) {
                    if (StringUtils3.isEqual(iterator.next().getId(), group.getId())) {
                        iterator.remove();
                        break;
                    }
                }
            }
            for (Group group : groups) {
                group.setIsFolder(-65409);
            }
            groupList.addAll(groups);
            adapter.notifyDataSetChanged();
            if (groupList.isEmpty()) {
                noDataTip.setText("\u6ca1\u6709\u627e\u5230\u68c0\u7d22\u5185\u5bb9\uff0c\u6362\u4e2a\u5173\u952e\u8bcd\u8bd5\u8bd5\u5427");
                noDataTip.setVisibility(View.VISIBLE);
            } else {
                noDataTip.setVisibility(View.GONE);
            }
        } else if (groupList.isEmpty()) {
            noDataTip.setText("\u6ca1\u6709\u627e\u5230\u68c0\u7d22\u5185\u5bb9\uff0c\u6362\u4e2a\u5173\u952e\u8bcd\u8bd5\u8bd5\u5427");
            noDataTip.setVisibility(View.VISIBLE);
            listFooter.setLoadEnable(false);
        } else {
            noDataTip.setVisibility(View.GONE);
            listFooter.showEndState();
        }
    }

    public final void openGroup(Group group) {
        GroupUtils.openTopicList(getActivity(), group);
    }

    /**
     * In list mode a successful quit turns the object back into a search hit (-65409, not joined,
     * not top); a dismissed group also leaves the rows, and it leaves joinedGroups in both cases.
     * Outside list mode the group is removed from GroupManager's tree instead.
     */
    public final void handleGroupQuitResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            listView.closeItem();
            if (isListMode()) {
                GroupManager.getInstance(activity).loadGroupsFromServer(activity, GroupManager.LoadMode.REFRESH);
                group.setIsFolder(-65409);
                group.setStatus_join(0);
                group.setTop(0);
                if (group.getGroupAuth().getDismiss() == 1) {
                    for (Group g : groupList) {
                        if (StringUtils3.isEqual(g.getId(), group.getId())) {
                            // Each removal inside the for-each is followed by break, so the loop's
                            // iterator does not advance after the list changes.
                            groupList.remove(g);
                            break;
                        }
                    }
                }
                synchronized (joinedGroups) {
                    for (Group g : joinedGroups) {
                        if (StringUtils3.isEqual(g.getId(), group.getId())) {
                            joinedGroups.remove(g);
                            break;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                GroupManager.getInstance(activity).removeGroup(activity, group);
            }
        }
        CxToast.makeText(activity, result.getMessage()).show();
    }

    public final void handleDynamicDelete(Result result, DynamicDataInfo dynamic) {
        if (result.getStatus() == 1) {
            removeDynamicsOfCircle(dynamic.getCircle().getId());
        }
    }

    public final boolean isListMode() {
        return fromType == FROM_TYPE_LIST;
    }

    /**
     * The root is the folder whose parsed id is 0.
     */
    public final boolean isRootFolder() {
        return GroupUtils.parseGroupId(currentFolder) == 0L;
    }

    /**
     * Drops all cached dynamics and paging cursors; saved scroll positions are kept.
     */
    public final void clearCache() {
        dynamicCache.clear();
        indexUpdateTimeCache.clear();
        indexIdCache.clear();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
