/*
 * Shows one page-by-page list of validation messages in one of three modes, chosen from the
 * fragment arguments: the default validation list, the follow list (fromType == SOURCE_GROUP), or
 * the invitation list (chatGroupFrom == SOURCE_COURSE). The mode decides the titles, the category
 * string sent with every list, delete and clean-all URL, and whether follow states are fetched.
 * Loader ids 0 to 3 each belong to one request kind: list, status update, delete and clean all.
 * Each request destroys its loader before initLoader, and its callback destroys it again when
 * done. All callbacks change commentList, cateList and attactionItems, which the adapter shares,
 * and then call notifyDataSetChanged. onAttach must run before onCreateView, which calls initView,
 * setupViews and bindListeners in that order.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.DomainSwitcher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.LiveChatHelper;
import com.elnoren.mobile.chat.ui.JoinChatMiddleActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.group.ResponseResult;
import com.elnoren.mobile.group.OperationResult;
import com.elnoren.mobile.group.bean.AttactionBase;
import com.elnoren.mobile.group.bean.AttactionItem;
import com.elnoren.mobile.group.bean.CateBean;
import com.elnoren.mobile.group.bean.CommentValudateBean;
import com.elnoren.mobile.group.bean.ValudateBean;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshListView;
import com.google.gson.JsonSyntaxException;
import com.hyphenate.chat.EMClient;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.config.DomainConfig;
import app.content.GsonHolder;
import app.sso.HttpHelper;
import analytics.Analytics;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心-验证消息
 */
@NBSInstrumented
public class CommentValudateMsgFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tag for every log line written by this fragment.
     */
    public static final String TAG = "CommentValudateMsgFragment";
    //用户关注状态
    public static final int STATE_NONE           = 0;
    /**
     * Follow states are written to AttactionItem by updateFollowState and mapped to screens by
     * updateItemFollow. updateFollowState never produces STATE_NONE, because its last branch
     * yields STATE_STRANGER.
     */
    public static final int STATE_MY_FOLLOWER    = 1;
    public static final int STATE_FOLLOWED_BY_ME = 2;
    public static final int STATE_BOTH           = 3;
    public static final int STATE_STRANGER       = 4;

    /**
     * Argument keys read in onCreateView. FROM_KEY fills fromType and CHAT_GROUP_FROM_KEY fills
     * chatGroupFrom; both default to SOURCE_DEFAULT.
     */
    public static final String FROM_KEY             = "from";
    public static final String CHAT_GROUP_FROM_KEY  = "chatGroupFrom";
    /**
     * fromType is compared with SOURCE_DEFAULT and SOURCE_GROUP, and chatGroupFrom only with
     * SOURCE_COURSE, which takes priority over fromType wherever a URL is built.
     */
    public static final int SOURCE_DEFAULT          = 0;//消息验证
    public static final int SOURCE_GROUP            = 1;//新增关注
    public static final int SOURCE_COURSE           = 2;   //小组邀请

    /**
     * loadData requests PAGE_SIZE * 2 items, so each page asks for 20 messages.
     */
    public static final int PAGE_SIZE               = 10;
    /**
     * Distinct request codes let onActivityResult tell apart returns from the profile, the friend
     * validation screen and the follow list activity.
     */
    public static final int REQUEST_PROFILE         = 0xFF11;  //跳转到个人空间界面
    public static final int REQUEST_FRIEND_VALIDATE = 0xFF12;  //验证申请界面返回
    public static final int REQUEST_VALIDATE_ACTIVITY    = 0xFF13;

    public NBSTraceUnit nbsTraceUnit;

    /**
     * Set in onAttach. Loaders, toasts, dialogs and started activities use it, so it must be set
     * before any request is made.
     */
    public Activity activity;
    public ArrayList<UserFlower> flowers     = new ArrayList<>();
    /**
     * Backing list shared by reference with the adapter. Loader callbacks and event handlers
     * change it in place, and each change must be followed by adapter.notifyDataSetChanged().
     */
    public ArrayList<CommentValudateBean> commentList = new ArrayList<>();

    public View loadingView;
    /**
     * Overlay shown while a clean-all, delete or status request runs; each matching callback hides
     * it. loadingView is shown only for page-1 list loads.
     */
    public View loadingView2;//执行其他动作的时候
    public View reloadView;
    public TextView emptyText;
    public PullToRefreshListView listView;
    /**
     * Created in setupViews. Callbacks that use it assume setupViews has already run.
     */
    public ActiveResultParser adapter;
    /**
     * Created in initView. Shows the end-of-list hint or the load-more state through
     * updateFooter(loadMore, showEnd).
     */
    public ViewTopicListFooter footer;
    public View titleLeftButton;
    /**
     * Taken in onAttach. Loader ids are 0 for the list, 1 for status updates, 2 for delete and 3
     * for clean all.
     */
    public LoaderManager loaderManager;

    public View titleBar;
    public Button rightButton;
    public TextView titleText;

    public FlowerManager flowerHelper;
    public ArrayList<CateBean> cateList = new ArrayList<>();
    /**
     * page is the last page requested or returned; the list callback overwrites both page and
     * pageCount with the server's values. Load more runs only while pageCount > page.
     */
    public int page      = 1;
    public int pageCount = 1;
    /**
     * Follow states of message senders, shared with the adapter. They are cleared on a page-1 load
     * and appended when a loadAttactionData background call succeeds.
     */
    public List<AttactionItem>	attactionItems			= new ArrayList<AttactionItem>();
    public TextView unreadCountText;
    public View headerDivider;
    public int fromType = SOURCE_DEFAULT;
    public int chatGroupFrom = SOURCE_DEFAULT;
    /**
     * Number of unread follow messages. In default mode it comes from the page-1 response, and in
     * follow mode from the "unReadAttachCount" argument. markItemsRead treats that many leading
     * items as the ones to change.
     */
    public int unreadAttachCount = 0;

    public static final String FROM_VALUDATE = "from_valuate";
    /**
     * Always false, so every branch gated on it takes its other path: a delete leaves the footer
     * as it is, and a full list ends with updateFooter(false, true).
     */
    public boolean isLoadMoreDisabled(){
        return false;
    }

    /**
     * The bundle becomes the fragment arguments, which onCreateView reads for FROM_KEY,
     * CHAT_GROUP_FROM_KEY and "unReadAttachCount".
     */
    public static CommentValudateMsgFragment newInstance(Bundle bundle) {
        CommentValudateMsgFragment f = new CommentValudateMsgFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.loaderManager = getLoaderManager();
    }

    /**
     * 修改好友验证
     */
    public final void updateFriendValidation(String uid, boolean isFollower) {
        ValidateFriendActivity.startByUid(activity, REQUEST_FRIEND_VALIDATE, uid, isFollower);
    }

    /**
     * 根据列表是否为空更新空提示和头部分割线
     */
    public final void updateEmptyView() {
        if (commentList.size() == 0) {
            disableCleanAllButton();
            emptyText.setVisibility(View.VISIBLE);
            headerDivider.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            headerDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 清空消息中心所有数据
     */
    public final void cleanAll() {
        LogFacade.createWriter().getLogger().i(TAG, "cleanAllData.");
        Analytics.trackCleanAll();
        loaderManager.destroyLoader(3);
        loadingView2.setVisibility(View.VISIBLE);
        String url = "";
        if (chatGroupFrom == SOURCE_COURSE) {
            url = ApiUrls.getCleanAllUrl(activity, "2");
        } else {
            if (fromType == SOURCE_DEFAULT) { //validate from
                url = ApiUrls.getCleanAllUrl(activity, "3,4,5,6");
            } else {
                url = ApiUrls.getCleanAllUrl(activity, "5");
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(3, bundle, new CleanAllLoaderCallbacks());
    }

    /**
     * Handles the clean-all response for loader id 3.
     */
    public class CleanAllLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<ResponseResult>> {

        @Override
        public void onLoadFinished(Loader<TData<ResponseResult>> loader, TData<ResponseResult> data) {
            loadingView2.setVisibility(View.GONE);
            loaderManager.destroyLoader(3);
            if (data.getResult() == 1) {
                commentList.clear();
                disableCleanAllButton();
                CxToast.makeText(activity, data.getMsg()).show();
                // The list is now empty, so the footer shows neither load-more nor the end hint.
                footer.updateFooter(false, false);
                updateEmptyView();
            } else {
                String errorMsg = data.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "清除失败";
                }
                CxToast.makeText(activity, errorMsg).show();
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<TData<ResponseResult>> loader) {

        }

        @Override
        public Loader<TData<ResponseResult>> onCreateLoader(int id, Bundle args) {
            Loader<TData<ResponseResult>> loader = null;
            switch (id) {
                case 3:
                    loader = new DepDataLoader<ResponseResult>(activity, args, ResponseResult.class);
                    break;
            }
            return loader;
        }
    }

    /**
     * 批量获取senderID并且拼字符串
     */
    public final String collectSenderIds(List<CommentValudateBean> commentLists) {
        if (commentLists == null || commentLists.isEmpty()) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        List<Integer> senderIdList = new ArrayList<>();
        int sender = 0;

        /**
         * 获取 cataid 为 5 的 senderId, 做重复过滤
         */

        for (int i = 0; i < commentLists.size(); i++) {
            CommentValudateBean commentValudateBean = commentLists.get(i);
            if (commentValudateBean.getCataid() == 5) {
                sender = commentValudateBean.getSender();
                if (!senderIdList.contains(sender)) {
                    senderIdList.add(sender);
                }
            }
        }
        // Writes every id but the last with a trailing comma, then the last one alone, so the
        // string has no trailing comma.
        if (senderIdList.size()>1) {
            for (int i = 0; i < senderIdList.size()-1; i++) {
                result.append(senderIdList.get(i) + ",");
            }
            result.append(senderIdList.get(senderIdList.size()-1));
        }else if (senderIdList.size() == 1){
            result.append(senderIdList.get(0));
        }
        return result.toString();
    }

    /**
     * Adds an item's sender when the item's msgtype is 0 to 3 or its cataid is 1 or 4. Every
     * branch that runs sets sender from getSender, so a matching item always adds its own sender,
     * and only once. For example, senders 3, 3, 8 with msgtype 0 give "3,8", while an item with
     * msgtype 5 and cataid 2 is skipped.
     */
    public final String collectUniqueSenders(List<CommentValudateBean> commentLists) {
        String strings = "";
        if (commentLists == null || commentLists.isEmpty()) {
            return strings;
        }
        int count = commentLists.size();
        List<Integer> senderList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int sender = 0;
            int msgtype = commentLists.get(i).getMsgtype();
            if (commentLists.get(i).getCataid()==1) {
                sender = commentLists.get(i).getSender();
            }
            if (commentLists.get(i).getCataid()==4) {
                sender = commentLists.get(i).getSender();
            }
            if (msgtype == 0 || msgtype == 2 || msgtype == 3 || commentLists.get(i).getCataid()==1 || commentLists.get(i).getCataid()==4 || msgtype==1) {
                if (msgtype == 0 || msgtype == 2) {
                    sender = commentLists.get(i).getSender();
                } else if (msgtype == 3 || msgtype == 1) {
                    sender = commentLists.get(i).getSender();
                }
                boolean isContains = false;
                for (int j = 0; j < senderList.size(); j++) {
                    if (sender == senderList.get(j)) {
                        isContains = true;
                        break;
                    }
                }
                if (!isContains) {
                    senderList.add(sender);
                }
            }
        }
        for (int i = 0; i < senderList.size(); i++) {
            strings = strings + senderList.get(i) + ",";
        }
        // Removes the single trailing comma left by the loop; an empty result stays "".
        if (!StringUtils3.isEmpty(strings)) {
            strings = strings.substring(0, strings.length() - 1);
        }
        return strings;
    }

    /**
     * Sets isread on the first min(unreadAttachCount, list size) items only. For example, an
     * unread count of 3 with 20 items changes items 0 to 2, and a count of 25 with 20 items
     * changes all 20.
     */
    public final void markItemsRead(int isRead){
        int modifyCount = unreadAttachCount > commentList.size()? commentList.size() : unreadAttachCount;

        for (int i=0; i<modifyCount; i++) {
            commentList.get(i).setIsread(isRead);
        }
    }

    /**
     * 根据用户关注状态打开好友验证界面
     */
    public final void updateItemFollow(CommentValudateBean ComValudateBean, int state) {
        switch (state) {
            case STATE_MY_FOLLOWER:
                updateFriendValidation(ComValudateBean.getSender() + "", false);

                break;
            case STATE_FOLLOWED_BY_ME:
            case STATE_BOTH:
                updateFriendValidation(ComValudateBean.getSender() + "", true);

                break;
            case STATE_STRANGER:
                updateFriendValidation(ComValudateBean.getSender() + "", false);

                break;
            case STATE_NONE:

                break;
        }
    }

    /**
     * 删除一条消息通知
     */
    public final void deleteItem(CommentValudateBean ComValudateBean) {
        LogFacade.createWriter().getLogger().i(TAG, "deleteItem.");
        loaderManager.destroyLoader(2);
        loadingView2.setVisibility(View.VISIBLE);
        String url = "";
        if (chatGroupFrom == SOURCE_COURSE) {
            url = ApiUrls.getDeleteMessageUrl(activity, ComValudateBean.getId() + "", "2");
        } else {
            if (fromType == SOURCE_DEFAULT) { //validate from
                url = ApiUrls.getDeleteMessageUrl(activity, ComValudateBean.getId() + "", "3,4,5,6");
            } else {
                url = ApiUrls.getDeleteMessageUrl(activity, ComValudateBean.getId() + "", "5");
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(2, bundle, new DeleteItemLoaderCallbacks(ComValudateBean));
    }

    /**
     * Holds the bean to delete. On success it is removed with List.remove(Object), which matches
     * by equals rather than by id.
     */
    public class DeleteItemLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<ResponseResult>> {

        public CommentValudateBean item;

        public DeleteItemLoaderCallbacks(CommentValudateBean item) {
            this.item = item;
        }

        @Override
        public void onLoadFinished(Loader<TData<ResponseResult>> loader, TData<ResponseResult> data) {
            loadingView2.setVisibility(View.GONE);
            loaderManager.destroyLoader(2);
            if (data.getResult() == 1) {
                commentList.remove(item);
                updateEmptyView();
                CxToast.makeText(activity, data.getMsg()).show();
                // isLoadMoreDisabled is false, so a successful delete leaves the footer unchanged.
                if (isLoadMoreDisabled()){
                    footer.updateFooter(false, false);
                }

            } else {
                String errorMsg = data.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "删除失败";
                }
                CxToast.makeText(activity, errorMsg).show();
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<TData<ResponseResult>> loader) {

        }

        @Override
        public Loader<TData<ResponseResult>> onCreateLoader(int id, Bundle args) {
            Loader<TData<ResponseResult>> loader = null;
            switch (id) {
                case 2:
                    loader = new DepDataLoader<ResponseResult>(activity, args, ResponseResult.class);
                    break;
            }
            return loader;
        }
    }

    /**
     * Removes only the first item whose id matches and stops there. Later duplicates with the same
     * id stay.
     */
    public final void removeItemFromList(CommentValudateBean validMsg){
        for (int i=0; i<commentList.size(); i++) {
            if (commentList.get(i).getId() == validMsg.getId()) {
                commentList.remove(i);
                return;
            }
        }
    }

    /**
     * Opens the follow list activity with from = SOURCE_GROUP and the current unread count, under
     * the same keys onCreateView reads. Its return is handled as REQUEST_VALIDATE_ACTIVITY.
     */
    public final void openValidateActivity() {
        Intent intent = new Intent(getActivity(), CommentValidateMsgActivity.class);
        Bundle args = new Bundle();
        args.putInt("from", CommentValudateMsgFragment.SOURCE_GROUP);
        args.putInt("unReadAttachCount", unreadAttachCount);

        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_VALIDATE_ACTIVITY);
    }

    /**
     * The busy flag, shared with openTeacherCourse, drops taps while a course lookup is pending.
     * The observer clears busy whether or not a class came back. A mirror class switches to the
     * current mirror domain; otherwise all domain settings are reset to null before the course
     * screen opens.
     */
    public final void openStudentCourse(final CommentValudateBean item){
        if (busy){
            return;
        }

        busy = true;

        CourseHelper.loadClazz(activity, item.getGid() + "", this, new Observer<Clazz>() {
            @Override
            public void onChanged(@Nullable Clazz clazz) {
                if (clazz != null){
                    if (clazz.course.isMirror == 1) {
                        DomainSwitcher.applyCurrentMirror();
                    } else {
                        DomainConfig.setDomains(null, null, null, null, null, null);
                    }

                    Intent intent = new Intent(activity, StudentCourseActivity.class);
                    intent.putExtra("clazz", (Parcelable) clazz);
                    intent.putExtra("knowledgeId", clazz.knowledgeId);
                    intent.putExtra("from", clazz.comeFrom);
                    activity.startActivity(intent);
                }
                busy = false;
            }
        });
    }

    /**
     * Set by openStudentCourse and openTeacherCourse, and cleared in their observers.
     */
    public boolean busy;
    /**
     * Like openStudentCourse, but it looks up course info by the message's gid and opens the
     * teacher course screen with the same busy guard and mirror domain handling.
     */
    public final void openTeacherCourse(final CommentValudateBean item){
        if (busy){
            return;
        }

        busy = true;
        CourseHelper.loadCourseInfo(activity, item.getGid() + "", new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course course) {
                if (course != null){
                    Intent intent = new Intent(activity, TeacherCourseActivity.class);
                    if (course.isMirror == 1) {
                        DomainSwitcher.applyCurrentMirror();
                    } else {
                        DomainConfig.setDomains(null, null, null, null, null, null);
                    }

                    intent.putExtra("course", (Parcelable) course);
                    activity.startActivity(intent);
                }
                busy = false;
            }
        });
    }

    /**
     * Opens the chat only when the chat SDK's group manager returns a group for this gid;
     * otherwise nothing happens.
     */
    public final void openGroupChat(CommentValudateBean item){
        if (EMClient.getInstance().groupManager().getGroup(item.getGid() + "") != null){
            LiveChatHelper.openChat(activity, item.getGid() + "", true, null);
        }
    }

    /**
     * Linear search by puid. It returns the first match, or null when no follow state has been
     * loaded for that uid.
     */
    public final AttactionItem findAttactionItem(String uid) {
        AttactionItem attactionItem = null;
        for (AttactionItem item : attactionItems) {
            if (item.getPuid().equals(uid)) {
                attactionItem = item;
                break;
            }
        }
        return attactionItem;
    }

    /**
     * Handles loader id 1. action is the status value that was sent, and only 1 and -1 are copied
     * into the item on success.
     */
    public class UpdateStatusLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<ResponseResult>> {

        public CommentValudateBean item;
        public int action;

        public UpdateStatusLoaderCallbacks(CommentValudateBean item, int action) {
            this.item = item;
            this.action = action;
        }

        @Override
        public void onLoadFinished(Loader<TData<ResponseResult>> loader, TData<ResponseResult> data) {
            loadingView2.setVisibility(View.GONE);
            loaderManager.destroyLoader(1);
            int result = data.getResult();

            if (result == 1) {
                item.setIsread(1);
                markItemAsRead(item);

                CxToast.makeText(activity, data.getMsg()).show();

                if (action == 1) {
                    item.setStatus(1);
                    // After status 1, groups are reloaded in SYNC mode, and the group is opened
                    // with validation only for cataid 2 with msgtype 1.
                    GroupManager.getInstance(activity).loadGroupsFromServer(getActivity(), GroupManager.LoadMode.SYNC);
                    if (isGroupJoinable(item)){
                        GroupUtils.openGroupWithValidation(
                                getActivity(), item.getGid() + "", null, null, item.getId() + "");
                    }
                } else if (action == -1) {
                    item.setStatus(-1);
                }
            } else if (result == 3) {
                item.setStatus(3);

                if (item.getCataid() == 4){
                    removeItemFromList(item);
                }
            } else {
                String errorMsg = data.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "加载失败";
                }
                CxToast.makeText(activity, errorMsg).show();
            }

            adapter.notifyDataSetChanged();
        }

        /**
         * True only when the message has cataid 2 and msgtype 1; a null item gives false.
         */
        public final boolean isGroupJoinable(CommentValudateBean item){
            if (item == null){
                return false;
            }

            boolean groupToJoin = (item.getCataid() == 2)&& (item.getMsgtype() == 1);
            LogFacade.createWriter().getLogger().i(TAG, "openGroup = " + groupToJoin);
            return groupToJoin;
        }

        @Override
        public void onLoaderReset(Loader<TData<ResponseResult>> loader) {

        }

        @Override
        public Loader<TData<ResponseResult>> onCreateLoader(int id, Bundle args) {
            Loader<TData<ResponseResult>> loader = null;
            switch (id) {
                case 1:
                    loader = new DepDataLoader<ResponseResult>(activity, args, ResponseResult.class);
                    break;
            }
            return loader;
        }
    }

    /**
     * Handles loader id 0. It parses the "data" field of the raw JSON into ValudateBean, then
     * merges the page into the shared lists and sets the footer.
     */
    public class ListLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<Object>> {

        @Override
        public void onLoadFinished(Loader<TData<Object>> loader, TData<Object> data) {
            loaderManager.destroyLoader(0);
            loadingView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            // The loading view, reload view and footer are reset before the result is checked, so
            // both success and failure start from the same view state.
            footer.reset();
            if (data.getResult() == 1) {
                String json = data.getJson();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String topicData1 = jsonObject.getString("data");
                    ValudateBean data1 = GsonHolder.gson().fromJson(topicData1, ValudateBean.class);
                    if (data1 != null) {
                        page = data1.getPage();
                        pageCount = data1.getPageCount();

                        // Page 1 replaces the lists instead of appending, so a pull-to-refresh
                        // does not duplicate items. Default mode also takes the unread badge and
                        // unreadAttachCount from newFollowMsgCount.
                        if (page == 1) {
                            commentList.clear();
                            cateList.clear();
                            attactionItems.clear();
                            if (fromType == SOURCE_DEFAULT) {
                                updateNewFollowCount(data1.getNewFollowMsgCount());
                                unreadAttachCount = data1.getNewFollowMsgCount();
                            }
                        }
                        commentList.addAll(data1.getList());

                        // In follow mode, markItemsRead(0) sets the first unreadAttachCount items
                        // back to unread. This runs on every page load while the count is
                        // non-zero.
                        if (fromType == SOURCE_GROUP && unreadAttachCount != 0) {
                            markItemsRead(0);
                        }

                        cateList.addAll(data1.getCataList());

                        onFilteredListChanged(commentList);
                        if (fromType == SOURCE_GROUP) {
                            // Follow states are fetched only for the newly received page, and its
                            // results are appended to attactionItems.
                            loadAttactionData(data1.getList());
                        }
                        updateEmptyView();
                    }
                    // Sets the footer. With more pages it shows load-more, so page 2 of 3 gives
                    // (true, false). A fully loaded empty list gives (false, false), and a fully
                    // loaded non-empty list gives (false, true).
                    if (pageCount > page) {
                        footer.updateFooter(true, false);
                    } else {
                        if (commentList == null || commentList.size() == 0) {
                            footer.updateFooter(false, false);
                        } else {
                            if (isLoadMoreDisabled()){
                                footer.updateFooter(false, false);
                            } else {
                                footer.updateFooter(false, true);
                            }
                        }
                    }
                    if (listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                CxToast.makeText(activity, data.getErrorMsg()).show();
                reloadView.setVisibility(View.VISIBLE);
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<Object>> loader) {

        }

        @Override
        public Loader<TData<Object>> onCreateLoader(int id, Bundle args) {
            Loader<TData<Object>> loader = null;
            switch (id) {
                case 0:
                    loader = new DepDataLoader<Object>(activity, args, Object.class);
                    break;
            }
            return loader;
        }
    }

    public final void onFilteredListChanged(List<CommentValudateBean> listBean) {
    }

    /**
     * Must run after initView because it uses the looked-up views. It sets the title and empty
     * text by mode, styles the clean-all button and builds the adapter on the shared lists.
     * Headers and the footer are added before setAdapter, which ListView requires on older Android
     * versions. Finally it starts the first page load.
     */
    public final void setupViews() {
        if (chatGroupFrom == SOURCE_COURSE) {
            titleText.setText("小组邀请");
            emptyText.setText(this.getString(R.string.validate_listview_shownothing));
        } else {
            if (fromType == SOURCE_GROUP) {
                titleText.setText(this.getString(R.string.menu_book_room_newfollews));
                emptyText.setText("当前还没有关注信息哦");
            } else {
                titleText.setText(activity.getString(R.string.menu_book_room_validateinfo));
                emptyText.setText(this.getString(R.string.validate_listview_shownothing));
            }
        }
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundColor(Color.TRANSPARENT);
        rightButton.setText(activity.getString(R.string.validate_cleanall));
        int colorBlur = Color.parseColor("#0099FF");
        rightButton.setTextColor(colorBlur);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        flowerHelper = FlowerManager.getInstance();
        adapter = new ActiveResultParser(commentList, cateList, flowers, getActivity(), attactionItems);
        adapter.setSource(fromType);
        // addHeaderView also sets unreadCountText and headerDivider, which updateNewFollowCount
        // and updateEmptyView need before the first load finishes.
        listView.attachHeader();

        addHeaderView();

        footer.setPublishHint(activity.getResources().getString(R.string.list_end));

        listView.addFooterView(footer);
        listView.setAdapter(adapter);

        // Registration is attempted on every setupViews call, which runs from onCreateView, and is
        // skipped when already registered, while unregistration happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadData();
    }

    /**
     * The whole header row opens the follow list activity. The unread badge stays hidden until
     * updateNewFollowCount receives a non-zero count.
     */
    public final void addHeaderView(){
        View headView = LayoutInflater.from(activity).inflate(R.layout.view_valudate_attachhead, null);
        unreadCountText = (TextView)headView.findViewById(R.id.tvReadCount);
        headerDivider = headView.findViewById(R.id.headerBottomDevider);
        unreadCountText.setVisibility(View.GONE);

        headView.setOnClickListener(new View.OnClickListener() { //整个区域
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openValidateActivity();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        listView.addHeaderView(headView);
    }

    /**
     * Sets the state on each item in place and returns the same list; null or empty input is
     * returned unchanged. It is called from the background task in loadAttactionData.
     */
    public final List applyFollowStates(List<AttactionItem> attactionItems) {
        if (attactionItems == null || attactionItems.isEmpty()) {
            return attactionItems;
        }
        for (AttactionItem item : attactionItems) {
            updateFollowState(item);
        }
        return attactionItems;
    }

    /**
     * Must run after setupViews, because the adapter and footer listeners are attached to objects
     * created there.
     */
    public final void bindListeners() {
        titleLeftButton.setOnClickListener(this);
        reloadView.setOnClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts at page 1 and clears the unread count, so the next
                // default-mode load sets it again from the server.
                page = 1;
                unreadAttachCount = 0;
                loadData();
            }
        });
        footer.setTopicListFooterListener(new ViewTopicListFooter.TopicFooterListener() {
            @Override
            public void onLoadMore() {
                // Asks for the next page only while the server reported more pages.
                if (pageCount > page) {
                    page++;
                    loadData();
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops on the last row, the footer starts loading only if it is in
                // state 0 and load-more is enabled.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (footer.getState() == 0) {
                            if (footer.isLoadMoreEnabled()) {
                                footer.startLoading();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While load-more is off, the end hint shows only when the list is longer than the
                // screen. For example, 25 items with 8 visible give (false, true), and 6 items
                // with 6 visible give (false, false).
                if (!footer.isLoadMoreEnabled()) {
                    if (totalItemCount > visibleItemCount) {
                        footer.updateFooter(false, true);
                    } else {
                        footer.updateFooter(false, false);
                    }
                }
            }
        });
        adapter.setValidateListener(new ActiveResultParser.ValidateMessageListener() {
            @Override
            public void onItemClicked(final CommentValudateBean validMsg) {
                deleteItem(validMsg);
            }

            @Override
            public void onActionSelected(CommentValudateBean validMsg, int action) {
                updateItemFollow(validMsg, action);
            }

            @Override
            public void onAccept(CommentValudateBean commentValudateBean,int accept) {
                if (commentValudateBean == null){
                    return;
                }
                Analytics.trackAccept();
                updateValidateStatus(commentValudateBean,accept);
            }

            @Override
            public void onSenderClicked(int uid, CommentValudateBean validMsg) {
                openProfile(uid, validMsg);
            }

            @Override
            public void onGroupClicked(CommentValudateBean valItem) {
                if (valItem == null){
                    return;
                }
                // Only messages with status 1 open the join-chat screen; other statuses are just
                // logged.
                if (valItem.getStatus() == 1){
                    openJoinChat(valItem);
                } else {
                    LogFacade.createWriter().getLogger().i(TAG, "onOpenChat = " + valItem.getStatus());
                }
            }

            @Override
            public void onReject(CommentValudateBean commentValudateBean,int refule) {
                Analytics.trackReject();
                updateValidateStatus(commentValudateBean,refule);
            }

            @Override
            public void onMessageRead(CommentValudateBean item) {
                // Statuses 1 and 2 open the group chat, and only if the chat SDK knows the group.
                if (item.getStatus() == 1
                        || item.getStatus() == 2) {
                    openGroupChat(item);
                }
            }

            @Override
            public void onCompletedClicked(CommentValudateBean item) {
                /**
                 * 打开课程页面
                 */
                if (item.getMsgtype() == 1) {
                    openStudentCourse(item);
                } else if (item.getMsgtype() == 3) {
                    openTeacherCourse(item);
                }else if (item.getMsgtype() == 4) {
                    openStudentCourse(item);
                }else if (item.getMsgtype() == 2) {
                    openTeacherCourse(item);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // getItemAtPosition accounts for the added header, so position maps to the right
                // bean. msgtype 0 is ignored. cataid 2 opens the group for status 1 or 2, cataid 3
                // opens a course for any non-zero status, and cataid 4 opens the chat for status 1
                // or 2.
                final CommentValudateBean validMsg = (CommentValudateBean) parent.getItemAtPosition(position);
                if (validMsg.getMsgtype() != 0) {
                    if (validMsg.getCataid() == 2) {
                        if (validMsg.getStatus() == 1 || validMsg.getStatus() == 2) {
                            GroupUtils.openGroupById(CommentValudateMsgFragment.this.getActivity(), validMsg.getGid() + "", null, null);
                        }
                    } else if (validMsg.getCataid() == 3) {
                        if (validMsg.getStatus() != 0) {
                            if (validMsg.getMsgtype() == 1) {
                                openStudentCourse(validMsg);
                            } else if (validMsg.getMsgtype() == 3) {
                                openTeacherCourse(validMsg);
                            }else if (validMsg.getMsgtype() == 4) {
                                openStudentCourse(validMsg);
                            }else if (validMsg.getMsgtype() == 2) {
                                openTeacherCourse(validMsg);
                            }
                        }
                    } else if (validMsg.getCataid() == 4) {
                        if (validMsg.getStatus() == 1 || validMsg.getStatus() == 2) {
                            openGroupChat(validMsg);
                        }
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    /**
     * Attaches the message unless its msgtype is 3. The profile screen's result, under
     * "changeMsg", is handled for REQUEST_PROFILE.
     */
    public final void openProfile(int senderUid, CommentValudateBean validMsg) {
        Intent intent = ProfileIntents.createIntent(getContext(), senderUid + "");
        if (validMsg != null && validMsg.getMsgtype() != 3) {
            intent.putExtra("validMsg", validMsg);
        }
        startActivityForResult(intent, REQUEST_PROFILE);
    }

    /**
     * Passes the group id, name and message id as strings. The logo list goes in only when it is
     * non-empty, copied into an ArrayList because putStringArrayList needs that type.
     */
    public final void openJoinChat(CommentValudateBean item) {
        Intent intent = new Intent(activity, JoinChatMiddleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("chatGroupId", item.getGid() + "");
        bundle.putString("chatGroupName", item.getGname());
        bundle.putString("validateMsgId", item.getId() + "");
        if (item.getLogos() != null && !item.getLogos().isEmpty()) {
            bundle.putStringArrayList("picList", new ArrayList<>(item.getLogos()));
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Builds the sender list from cataid-5 items only; when there are none, no request is made.
     * The fetch runs on a retry job, and its result is appended on the callback.
     */
    public final void loadAttactionData(List<CommentValudateBean> commentLists) {
        String sendUids = collectSenderIds(commentLists);

        /**
         * 加载发送者的关注状态
         */

        if (StringUtils3.isBlank(sendUids))
            return;

        final String url = ApiUrls.getFollowStatesUrl(sendUids, AccountManager.getInstance().getAccount().getUid());
        JobFactory.createRetryJob().submit(new BackgroundWork<AttactionBase>() {
            @Override
            public AttactionBase doInBackground() {
                // Starts as a failed result with an error text, so any early return or parse
                // exception makes onComplete show a toast instead of adding items.
                AttactionBase attactionBase = new AttactionBase();
                attactionBase.setResult(0);
                attactionBase.setErrorMsg("访问网络出错！！");
                attactionBase.setData(new ArrayList<AttactionItem>());

                try {
                    if (url.isEmpty()) {
                        attactionBase.setErrorMsg("url为空");
                        return attactionBase;
                    }
                    String responseString = null;
                    try {
                        responseString = HttpHelper.getText(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (StringUtils3.isEmpty(responseString)) {
                        attactionBase.setErrorMsg("服务端返回结果为空!!");
                        return attactionBase;
                    }
                    AttactionBase parsed = GsonHolder.gson().fromJson(responseString, AttactionBase.class);
                    // A parsed response always gets a non-null data list. Items first get their
                    // follow state, so the adapter can read item states directly.
                    if (parsed != null) {
                        List<AttactionItem> items = parsed.getData();
                        if (items != null && !items.isEmpty()) {
                            items = applyFollowStates(items);
                            parsed.setData(items);
                        } else {
                            parsed.setData(new ArrayList<AttactionItem>());
                        }
                        return parsed;
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return attactionBase;
            }
        }).enqueue(new TaskCallback<AttactionBase>() {
            @Override
            public void onComplete(AttactionBase attactionBase) {
                // The fragment may have been detached while the request ran, and then the adapter
                // and activity can no longer be used.
                if (!CommentValudateMsgFragment.this.isAdded()){
                    return;
                }

                if (attactionBase.getResult() == 1) {
                    List<AttactionItem> items = attactionBase.getData();
                    attactionItems.addAll(items);
                    adapter.notifyDataSetChanged();
                } else {
                    CxToast.makeText(CommentValudateMsgFragment.this.getActivity(), attactionBase.getErrorMsg()).show();
                }
            }

            @Override
            public void onError(Throwable pThrowable) {
            }
        });
    }

    /**
     * Looks up title bar and list views and builds the footer with the end hint hidden. Must run
     * before setupViews and bindListeners.
     */
    public final void initView(View parentView) {
        titleBar = parentView.findViewById(R.id.titleBar);
        titleLeftButton = titleBar.findViewById(R.id.btnLeft);
        rightButton = (Button) titleBar.findViewById(R.id.btnRight);
        titleText = (TextView) titleBar.findViewById(R.id.tvTitle);
        listView = (PullToRefreshListView) parentView.findViewById(R.id.listview);
        loadingView = parentView.findViewById(R.id.viewLoading);
        loadingView2 = parentView.findViewById(R.id.viewLoading2);
        reloadView = parentView.findViewById(R.id.viewReload);
        footer = new ViewTopicListFooter(getActivity());
        footer.updateFooter(false, false);
        emptyText = (TextView) parentView.findViewById(R.id.tvShowNoting);
    }

    /**
     * Destroys loader 0 so initLoader uses the new page's URL. The full-screen spinner shows only
     * for page 1. In invitation mode the category is "2", in default mode "3,4,5,6", and in follow
     * mode "5"; any other fromType outside invitation mode leaves the URL empty.
     */
    public void loadData() {
        LogFacade.createWriter().getLogger().i(TAG, "loadDate.");
        loaderManager.destroyLoader(0);
        if (page == 1) {
            loadingView.setVisibility(View.VISIBLE);
        }
        reloadView.setVisibility(View.GONE);
        String url = "";

        if (chatGroupFrom == SOURCE_COURSE) {
            url = ApiUrls.getValidateMessagesUrl(getActivity(), page, PAGE_SIZE*2, "2","1");
        } else {
            if (fromType == SOURCE_DEFAULT) { //validate from
                url = ApiUrls.getValidateMessagesUrl(getActivity(), page, PAGE_SIZE*2, "3,4,5,6","1");
            } else if (fromType == SOURCE_GROUP) { //新增关注
                url = ApiUrls.getValidateMessagesUrl(getActivity(), page, PAGE_SIZE*2, "5","1");
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(0, bundle, new ListLoaderCallbacks());
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(CommentValudateMsgFragment.this.getClass().getName(), "com.elnoren.mobile.group.ui.CommentValudateMsgFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(CommentValudateMsgFragment.this.getClass().getName(), "com.elnoren.mobile.group.ui.CommentValudateMsgFragment");
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.btnLeft) {
            activity.finish();
        } else if (id == R.id.viewReload) {
            loadData();
        } else if (id == R.id.btnRight) {
            /**
             * 清空当前所有通知消息
             */
            CustomerDialog dialog = new CustomerDialog(activity);
            if (fromType == SOURCE_DEFAULT) {
                dialog.addMessage(activity.getString(R.string.validate_cleanall_content));
            } else {
                dialog.addMessage(activity.getString(R.string.validate_cleanall_attachment_content));
            }
            dialog.setPositiveButton(activity.getString(R.string.comment_clear), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cleanAll();
                }
            })
                    .setNegativeButton(activity.getString(R.string.comment_cancle), null);
            dialog.show();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(CommentValudateMsgFragment.this.getClass().getName(),"com.elnoren.mobile.group.ui.CommentValudateMsgFragment",container);
        View contentView = inflater.inflate(R.layout.fragment_commentvalidate, null);
        Bundle args = getArguments();
        if (args != null) {
            fromType = args.getInt(FROM_KEY, SOURCE_DEFAULT);
            if (fromType == SOURCE_GROUP) {
                unreadAttachCount = args.getInt("unReadAttachCount");
            }
            chatGroupFrom = args.getInt(CHAT_GROUP_FROM_KEY, SOURCE_DEFAULT);
        }
        initView(contentView);
        setupViews();
        bindListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(CommentValudateMsgFragment.this.getClass().getName(),"com.elnoren.mobile.group.ui.CommentValudateMsgFragment");
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault()
                .unregister(this);
    }

    public Handler handler41 = new Handler();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PROFILE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle args = data.getBundleExtra("args");
                if (args != null) {
                    CommentValudateBean validMsg = args.getParcelable("changeMsg");
                    boolean isMsgChange = args.getBoolean("isMsgChange", false);
                    boolean isMyAttent = args.getBoolean("isMyAttent", false);

                    if (validMsg != null) {
                        if (isMsgChange) {
                            for (CommentValudateBean item : commentList) {
                                if (validMsg.getId() == item.getId()
                                        && validMsg.getCataid() == item.getCataid()) {
                                    item.setStatus(validMsg.getStatus());
                                    return;
                                }
                            }
                        }

                        AttactionItem item = findAttactionItem(validMsg.getSender() + "");
                        if (item != null) {
                            item.setFollowedByMe(isMyAttent);
                            //修改当前状态
                            updateFollowState(item);
                        }
                    adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == REQUEST_FRIEND_VALIDATE){
            if (resultCode == Activity.RESULT_OK){
                // The validation screen returned OK, so the adapter applies the state it kept
                // pending and redraws.
                adapter.commitPendingState();
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_VALIDATE_ACTIVITY) {
            // Only default mode clears the badge and marks the leading unread items read when the
            // follow list activity returns.
            if (fromType == SOURCE_DEFAULT) {
                updateNewFollowCount(0);
                markItemsRead(1);
                unreadAttachCount = 0;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(CommentValudateMsgFragment.this.getClass().getName(),"com.elnoren.mobile.group.ui.CommentValudateMsgFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(CommentValudateMsgFragment.this.getClass().getName(),"com.elnoren.mobile.group.ui.CommentValudateMsgFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(CommentValudateMsgFragment.this.getClass().getName(),this);
        super.onPause();
    }

    /**
     * Hides the badge for 0 and caps large counts: 37 shows "37" and 12000 shows "9999+". The null
     * check covers calls made before addHeaderView has set the view.
     */
    public final void updateNewFollowCount(int count){
        if (unreadCountText == null) {
            return;
        }
        if (count == 0) {
            unreadCountText.setVisibility(View.GONE);
        } else {
            unreadCountText.setVisibility(View.VISIBLE);
            String msg = "";
            if (count > 9999) {
                msg = "9999+";
            } else {
                msg = "" + count;
            }
            unreadCountText.setText(msg);
        }
    }

    /**
     * Greys the clean-all text and removes its click listener, so later taps do nothing.
     */
    public final void disableCleanAllButton(){
        rightButton.setTextColor(activity.getResources().getColor(R.color.open_course_gray));
        rightButton.setOnClickListener(null);
    }

    /**
     * Builds one state from two flags: both true gives STATE_BOTH, only myFollower gives
     * STATE_MY_FOLLOWER, only followedByMe gives STATE_FOLLOWED_BY_ME, and neither gives
     * STATE_STRANGER.
     */
    public final void updateFollowState(AttactionItem item){
        boolean myFollower = item.isMyFollower();
        boolean followedByMe = item.isFollowedByMe();

        if (myFollower && followedByMe) {
            item.setState(STATE_BOTH);
        } else if (myFollower && !followedByMe) {
            item.setState(STATE_MY_FOLLOWER);
        } else if (followedByMe && !myFollower) {
            item.setState(STATE_FOLLOWED_BY_ME);
        } else {
            item.setState(STATE_STRANGER);
        }
    }

    /**
     * 更新验证消息的状态
     */

    public final void updateValidateStatus(CommentValudateBean commentValudateBean, int status) {
        LogFacade.createWriter().getLogger().i(TAG, "updateValidateStatus = " + status);
        loaderManager.destroyLoader(1);
        loadingView2.setVisibility(View.VISIBLE);
        String url = ApiUrls.getUpdateValidateStatusUrl(getActivity(), commentValudateBean.getId() + "", status + "");
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(1, bundle, new UpdateStatusLoaderCallbacks(commentValudateBean, status));
    }

    /**
     * Matches by id rather than by reference and marks only the first match.
     */
    public final void markItemAsRead(CommentValudateBean item){
        for (CommentValudateBean bean : commentList) {
            if (bean.getId() == item.getId()) {
                bean.setIsread(1);
                return;
            }
        }
    }

    /**
     * EventBus subscriber. It sets the event's result as the status of every item whose id, as a
     * string, equals the message id. Result 1 also sends a status-1 update using a new bean that
     * carries only the parsed id. The adapter refresh is posted through loadingView, so it runs on
     * the UI thread even when the event arrives from another thread.
     */
    @Subscribe
    public void updateValidateMsg(OperationResult event) {
        String messageId = event.getMessage();
        int result = event.getResult();

        for (CommentValudateBean item : commentList) {
            if (("" + item.getId()).equals(messageId)) {
                item.setStatus(result);
            }
        }

        if (result == 1) {
            CommentValudateBean validMsg = new CommentValudateBean();
            validMsg.setId(Integer.parseInt(messageId));

            updateValidateStatus(validMsg, 1);
        }
        if (loadingView != null){
            loadingView.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
