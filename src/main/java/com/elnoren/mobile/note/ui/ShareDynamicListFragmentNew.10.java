package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import app.cloudlog.NotePageLogger;
import chat.listener2.SearchPresenter;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicPersonInfo;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.NoteBookInfo;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteFinishListener;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.viewmodel.DynamicNoteViewModel;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.study.home.mainpage2.widget.NestedScrollLayout;
import com.elnoren.mobile.study.home.mainpage2.widget.ShareNotePageIndicator;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.MsgLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.DynamicSwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ShareDynamicListFragmentNew extends BaseFragment
        implements View.OnClickListener, NoteListTitleBar.NoteGroupListener, NightModeHelper.NightModeListener,
        SearchPresenter, ShareDynamicRecommendItemView.OnRecommendItemClickListener,
        ShareDynamicRecommendItemProvider.OnLoadMoreListener, SwipeRecyclerView.g_2, NoteFinishListener,
        DynamicListTitleBar.NoteTypeListener, ShareNotePageIndicator.OnIndicatorCallback {

    public static final int REQUEST_CODE_SHARE = 62227;
    public static final int REQUEST_CODE_SELECT_GROUP = 62241;

    public interface DynamicListCallback {
        void onBatchEditRequested();
        void onLoadingChanged(boolean isLoading);
    }

    public NoteBookDao noteDao;
    public LoaderManager loaderManager;
    public DynamicListTitleBar titleBar;
    public DynamicSwipeRecyclerView recyclerView;
    public List<Parcelable> dataList;
    public ShareDynamicListAdapterNew adapter;
    public View loadingView;
    public TextView emptyTextView;
    public Activity activity;
    public View contentView2;
    public View contentView3;
    public Boolean isLoading2 = Boolean.FALSE;
    public int pageIndex = 1;
    public int listType = 1;
    public String indexUpdateTime = "";
    public String indexId = "";
    public Button retryButton;
    public String keyword;
    public ShareNotePageIndicator pageIndicator;
    public View avatarView;
    public NestedScrollLayout nestedScrollLayout;
    public Button secondaryButton;
    public DynamicNoteViewModel viewModel;
    public ArrayList<DynamicDataInfo> selectedItems = new ArrayList<>();

    /**
     * Builds one forward attachment per selected item, by type: 2 is a note, 1 a topic, 5 a
     * notebook. Items of any other type, items missing their payload, and items whose attachment
     * comes back null are skipped, so the forwarded list can be shorter than the selection or even
     * empty.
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
            } else if (item.getType() == 5 && item.getNotebook() != null) {
                Attachment attachment = ForwardAttachmentFactory.createNoteBookAttachment(item.getNotebook());
                if (attachment != null) {
                    list.add(attachment);
                }
            }
        }

        SourceData source = new SourceData();
        source.setSourceType(2);
        // Source type 2 and listType are passed on with the batch, so the forward screen knows
        // which list the items came from.
        ForwardAttachmentFactory.startForwardWithLoadType(activity, 1, source, list, 0, listType);
    }

    @Override
    public void onNightModeChanged() {
        applyTheme();
        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads a single topic after it changes and swaps the new copy into the list in place.
     * topicId is the id of the topic being refreshed.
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
            // Each callback destroys its loader first, so the same loader id can be started again
            // for the next request instead of returning the cached result.
            ShareDynamicListFragmentNew.getDynamicLoaderManager(ShareDynamicListFragmentNew.this).destroyLoader(19);
            if (msg.getResult() == 1) {
                DynamicDataInfo dynamicDataInfo = msg.getMsg();
                // A refreshed item without its topic or circle is ignored, leaving the old entry
                // in place, because type 1 items are shown and opened using both.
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
                            // Topic ids are compared as strings, so the numeric id is prefixed
                            // with an empty string to match the string topicId held by this
                            // callback.
                            if (topic != null && StringUtils3.isEqual(topicId, "" + topic.getId())) {
                                // Replacing at the same index keeps the refreshed topic in its
                                // original position; the method returns after the first match, so
                                // only one entry per topic id is replaced.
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
     * Reloads a single note after it changes and merges it into the matching list entry, matched
     * on cid.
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
            // Unlike the topic refresh, a null message here is tolerated and silently ignored.
            if (msg == null || msg.getResult() != 1) {
                return;
            }
            DynamicDataInfo dynamicDataInfo = msg.getMsg();
            if (dynamicDataInfo == null) {
                return;
            }
            int type = dynamicDataInfo.getType();
            // The existing DynamicDataInfo is updated in place with the new note rather than being
            // swapped out, so its position and other fields stay as they were.
            for (Parcelable item : dataList) {
                if (item instanceof DynamicDataInfo) {
                    DynamicDataInfo ddi = (DynamicDataInfo) item;
                    if (type == 2 && ddi.getType() == 2) {
                        Note note = ddi.getNote();
                        if (note != null && dynamicDataInfo.getNote() != null
                                && StringUtils3.isEqual(note.getCid(), dynamicDataInfo.getNote().getCid())) {
                            // The refreshed note comes back without the flower data and opened
                            // state held locally, so these are copied from the existing entry
                            // before it is replaced; otherwise those values would be reset on
                            // screen.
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
                // After a successful delete the group cache is cleared, so later reads fetch fresh
                // data instead of showing the deleted topic.
                GroupCacheManager.getInstance().clearCache();
                CxToast.makeText(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                        data.getMsg()).show();
                // The deleted item is removed by identity, so this only works if the object passed
                // in is still the instance held in dataList.
                dataList.remove(dynamicDataInfo);
                ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this).notifyDataSetChanged();
                ShareDynamicListFragmentNew.onDynamicRemoved(ShareDynamicListFragmentNew.this);
            } else {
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
                        // Only the own-index loop adjusts for removal: after removing at i, the
                        // next item shifts into slot i, so i-- makes the loop re-check that slot
                        // instead of skipping it. Every type 2 item whose creator puid matches the
                        // shielded item's creator goes, not just the one that was acted on.
                        if (dynamicDataInfo.getType() == 2 && StringUtils3.isEqual(dynamicDataInfo.getNote().getCreaterPuid(), this.dynamicDataInfo.getNote().getCreaterPuid())) {
                            dataList.remove(item);
                            i--;
                        }
                    }
                }
                // Emptying the list resets the whole paging cursor (page 1, total 0, blank index
                // id and update time, has-more true) before reloading, so the next request starts
                // from the first page rather than continuing after items that no longer exist.
                if (dataList.isEmpty()) {
                    // A fresh list is handed to the adapter, so from here on the fragment and the
                    // adapter share this new instance instead of the old one.
                    dataList = new ArrayList<>();
                    ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this).setData(dataList);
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
                        // Type 1 items are matched by circle id, so every topic from the same
                        // circle is dropped together; removal by object plus i-- keeps the index
                        // in step with the shrinking list.
                        if (dynamicDataInfo.getType() == 1 && StringUtils3.isEqual(dynamicDataInfo.getCircle().getId(), this.dynamicDataInfo.getCircle().getId())) {
                            dataList.remove(dynamicDataInfo);
                            i--;
                        }
                    }
                }
                if (dataList.isEmpty()) {
                    dataList = new ArrayList<>();
                    ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this).setData(dataList);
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
     * Opens the forward flow for one item. Type 1 topics are first given a Group built from their
     * circle; if the circle's isCheck is 1 a confirmation step runs first. Type 2 notes check
     * local sync status before opening. Type 5 notebooks forward straight away.
     */
    public final void openDynamicItem(DynamicDataInfo dynamicDataInfo) {
        if (dynamicDataInfo == null) return;
        // The page is logged only for listType 21 and 3; other list types open without a page log.
        if (listType == 21) {
            NotePageLogger.logNoteMineForwardPage();
        } else if (listType == 3) {
            NotePageLogger.logSpecialFollowForwardPage();
        }
        int type = dynamicDataInfo.getType();
        if (type == 1) {
            Topic4Newest topic4Newest = dynamicDataInfo.getTopic();
            Group4Newest groupNew = dynamicDataInfo.getCircle();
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
            // The observer is tied to the view lifecycle, so it is dropped when the view is
            // destroyed and cannot act on a view that no longer exists.
            viewModel.getNote(noteInfo.getCid()).observe(getViewLifecycleOwner(), new Observer<Note>() {
                @Override
                public void onChanged(Note note) {
                    // A note that is still syncing cannot be forwarded yet
                    if (note != null && (note.getEditStatus() == 5 || note.getEditStatus() == 3)) {
                        CxToast.makeText(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this),
                                getString(R.string.forward_note_sync_message)).show();
                    } else {
                        ShareDynamicListFragmentNew.openNoteInfo(ShareDynamicListFragmentNew.this, noteInfo);
                    }
                }
            });
        } else if (type == 5) {
            NoteBookInfo notebook = dynamicDataInfo.getNotebook();
            if (notebook != null) {
                SourceData source = new SourceData();
                source.setSourceType(2);
                source.setChatAttachment(ForwardAttachmentFactory.createNoteBookAttachment(notebook));

                ForwardAttachmentFactory.startForwardWithLoadTypeSingle(activity, source, listType);
            }
        }
    }

    @Override
    public void onFollowPersonClick(DynamicPersonInfo dynamicPersonInfo) {
        ValidateFriendActivity.startByPuid(activity, 65059,
                "" + dynamicPersonInfo.getPuid(), false);
    }

    @Override
    public void onNoteTypeChanged(int noteType) {
        // Type 21 selects the "mine" group; if the title bar does not have it yet, the groups are
        // refreshed and the lookup is tried once more. Even then the result may still be null, and
        // it is passed on as it is.
        if (noteType == 21) {
            NoteGroup myNoteGroup = titleBar.findGroup(21, "");
            if (myNoteGroup == null) {
                titleBar.refreshGroups();
                myNoteGroup = titleBar.findGroup(21, "");
            }
            titleBar.setSelFriendGroupNew(myNoteGroup);
            contentView3.setVisibility(View.VISIBLE);
            nestedScrollLayout.showTop();
            avatarView.setVisibility(View.GONE);
        } else {
            // Any other type restores the group shown by the page indicator, hides the third
            // content view, shows the avatar and scrolls the nested layout to the bottom.
            NoteGroup noteGroup = pageIndicator.getCurrentNoteGroup();
            titleBar.setSelFriendGroupNew(noteGroup);
            contentView3.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
            avatarView.requestLayout();
            nestedScrollLayout.showBottom();
        }
    }

    /**
     * True if any selected item was created by someone other than the current account. Topics use
     * create_puid, notes and notebooks use createrPuid; items with a null payload or any other
     * type never count.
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
            } else if (item.getType() == 5) {
                if (item.getNotebook() != null && !StringUtils3.isEqual(item.getNotebook().getCreaterPuid(),
                        AccountManager.getInstance().getAccount().getPuid())) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void handleNoteClick(NoteInfo mNote) {
        if (mNote == null) return;
        // Someone else's note with opened state 0 or 2 needs confirmation before it is forwarded;
        // the user's own notes, and other states, forward directly.
        if (!StringUtils3.isEqual(mNote.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())
                && (mNote.getOpenedState() == 0 || mNote.getOpenedState() == 2)) {
            confirmShareNote(mNote);
        } else {
            forwardNoteToChat(mNote);
        }
    }

    @Override
    public void onNoteGroupsUpdated(List<NoteGroup> noteGroups) {
        pageIndicator.setNoteGroups(noteGroups);
    }

    public final void reportNoteDynamic(DynamicDataInfo dynamicDataInfo) {
        if (dynamicDataInfo.getNote() == null) return;
        // The creator's puid and the action code 1 identify the note's author for the status
        // request; items without a note are ignored.
        loadDynamicStatus(dynamicDataInfo, dynamicDataInfo.getNote().getCreaterPuid(), 1);
    }

    /**
     * Forwards a single note as a chat attachment with source type 2, tagged with the current
     * listType.
     */
    public final void forwardNoteToChat(NoteInfo mNote) {
        SourceData source = new SourceData();
        source.setSourceType(2);
        source.setChatAttachment(ForwardAttachmentFactory.createNoteInfoAttachment(activity, mNote));
        ForwardAttachmentFactory.startForwardWithLoadTypeSingle(activity, source, listType);
    }

}
