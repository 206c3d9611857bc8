package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.libhtmleditor.ui.EditorPresenter;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.NotePartReplyContent;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.widget.NewNoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NewNoteDetailWebView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import app.htmleditor.IdentifiedBase;
import app.content.GsonHolder;
import app.util4.CommonUtils2;
import attachment2.UploadCallback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class ShowNoteFragmentNew extends BaseFragment2
        implements BackPressHandler,
        NoteDetailAdapter.TopicReplyListener,
        EditorActionCallback,
        LiveStatusCache.StatusUpdateListener,
        UploadCallback,
        BaseQuickAdapter.m_2,
        NoteDetailRefreshLayout.RefreshDelegate,
        BaseReplyEditorFragment.ReplyCompletedListener,
        NewNoteDetailWebView.DetailOperationCallback {

    public String replyDraft;

    public boolean isLoading2;
    public List<Parcelable> cachedItems = new ArrayList<>();
    public EditorPresenter htmlEditor;


    public boolean showNoteDetail = false;
    public String focusPosition;
    public boolean commentEnabled2 = false;

    public boolean isDeleteEnabled() {
        return deleteEnabled;
    }

    public boolean isEditorEnabled() {
        return editorEnabled;
    }

    public boolean isCommentEnabled2() {
        return commentEnabled2;
    }

    public NewNoteDetailHeaderView headerView;
    public AppCompatTextView countView;
    public NewNoteDetailWebView webView;
    public NoteDetailRefreshLayout refreshLayout;

    public int sourceType;
    public String noteSyncUrl;
    public long lastClickTime = 0L;
    public String noteBookCid;


    public String summaryUuid;
    public boolean editorEnabled;
    public boolean deleteEnabled;

    public static final int REQUEST_CODE_EDIT_NOTE = 0xFF03;

    public int loadType;
    public boolean hasVideoAttachment;
    public Attachment videoAttachment;

    public Activity activity;
    public Bundle args;
    public CooperateNoteReply currentReply;
    public CooperateNoteReply cooperateReply;
    public List<TopicReply> topicReplies;
    public boolean refreshPending = false;
    public long targetReplyId = -1L;

    // 统计预加载的WebView是否命中，只上报一次
    public final void reportWebViewPreload() {
        // Guarded by isLoading2, so the hit or miss event for the preloaded WebView is sent at
        // most once per fragment instance; the flag is set before reporting, so a second call
        // returns even if the first throws.
        if (isLoading2) {
            return;
        }
        isLoading2 = true;
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        Map<String, Object> map = new HashMap<>();
        map.put("puid", puid);
        // Whether the header's preloaded WebView was already ready decides which of the two events
        // is sent; both carry only the current account's puid.
        if (headerView.getPreloadWebView().isReady()) {
            MobclickAgent.onEventObject(getContext(), "prepareWebViewHit", map);
        } else {
            MobclickAgent.onEventObject(getContext(), "prepareWebViewMiss", map);
        }

    }


    public final void onPageReady2() {

    }

    @Override
    public void clearFocus() {
    }

    public final void openReportPage(String type, long sourceId, String cid) {
        Intent intent = new Intent(activity, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", type);
        bundle.putLong("sourceId", sourceId);
        bundle.putString("sourceIdstr", cid);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    public NoteInfo noteInfo;
    public final void updateNoteBookName(String noteBookCid, String creatorId, String creatorPuId) {
        // Only the note's creator, matched by uid or by puid, gets the notebook name shown in
        // countView; for anyone else the view keeps its previous text.
        if (TextUtils.equals(creatorId, AccountManager.getInstance().getAccount().getUid())
                || TextUtils.equals(creatorPuId, AccountManager.getInstance().getAccount().getPuid())) {
            // The check reads the field this.noteBookCid, while the lookup below uses the
            // parameter of the same name, so an empty field skips the update even when a cid is
            // passed in.
            if (!StringUtils3.isEmpty(this.noteBookCid)) {
                NoteBook book = NoteBookDao.getInstance(activity).findByCid(noteBookCid);
                if (book != null) {
                    countView.setText(book.getName());
                }
            }
        }
    }


    public String lastUrl;
    public String cid;
    public final void editNote(int pos, NoteInfo note) {

        Intent intent = new Intent(activity, CreateNoteActivity.class);
        // A note with a video attachment opens the video editor instead of the plain one; all
        // extras below go to whichever activity was chosen.
        if (hasVideoAttachment) {
            intent = new Intent(activity, CreateVideoNoteActivity.class);
        }
        intent.putExtra("editMode", true);
        intent.putExtra("editPos", pos);


        boolean isCooperateNote = note.isCooperateNote();
        if (isCooperateNote) {

            // Editing a cooperative note needs the network, so with no connection a toast is shown
            // and the editor is not opened.
            if (note.isCooperate() && !CommonUtils2.isNetworkAvailable(activity)) {
                Context context = activity;
                CxToast.makeText(context, context.getString(com.elnoren.mobile.R.string.note_cooperate_edit_no_net_tip)).show();
                return;
            }
            intent.putExtra("cooperate", note.isCooperate());

            // The last loaded url is stored on the note before it is copied, so the editor
            // receives it inside the copy.
            note.setResultData(lastUrl);
            // A deep copy goes into the DataHolder so edits in the editor do not change this
            // fragment's NoteInfo; auto-clear lets the holder drop the value after it is read.
            intent.putExtra("_note_holder_id",
                    DataHolder
                            .create(this, Note.class)
                            .setValue((Note) ObjectSerializer.deepCopy(note))
                            .setAutoClear(true)
                            .getHolderId());
        } else {

            // Category 1 notes are passed whole like cooperative notes; other notes pass only the
            // id, so the editor must load them itself.
            if (note.getCategory() == 1) {
                intent.putExtra("_note_holder_id",
                        DataHolder
                                .create(this, Note.class)
                                .setValue((Note) ObjectSerializer.deepCopy(note))
                                .setAutoClear(true)
                                .getHolderId());
            } else {
                intent.putExtra("noteId", getNoteId());
            }
        }
        intent.putExtra("isCooperateNoteNew", isCooperateNote);

        // A note created by someone else cannot be moved to another folder from the editor, and
        // the notebook name is passed for display instead.
        if (noteInfo != null && !StringUtils3.isEqual(noteInfo.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            intent.putExtra("canChangeFolder", false);
            intent.putExtra("editorName", noteInfo.getNotebookName());
        }


        if (noteInfo != null) {
            intent.putExtra("createrPuid", noteInfo.getCreaterPuid());
        }
        intent.putExtra("videoAttachment", videoAttachment);
        intent.putExtra("focusPosition", focusPosition);
        intent.putExtra("useNewEditor", true);
        intent.putExtra("showNoteDetail", showNoteDetail);
        // The source type extra is added only for forwarded and note-sync sources; any other
        // source type leaves it out.
        if (sourceType == CommonConstants.SOURCE_TYPE_FORWARDED) {
            intent.putExtra(CommonConstants.EXTRA_SOURCE_TYPE, sourceType);
        }
        if (sourceType == CommonConstants.SOURCE_TYPE_NOTE_SYNC) {
            intent.putExtra(CommonConstants.EXTRA_SOURCE_TYPE, sourceType);
            intent.putExtra("noteSyncUrl", noteSyncUrl);
        }
        intent.putExtra("loadType", loadType);
        // The request code is one above REQUEST_CODE_EDIT_NOTE, that is 0xFF04; the result handler
        // must match this value, not the constant.
        startActivityForResult(intent, REQUEST_CODE_EDIT_NOTE + 1);
    }


    /**
     * Linear scan of cachedItems; true only for a NotePartReplyContent whose id equals sid2, so a
     * null sid2 matches only an item whose id is also null.
     */
    public final boolean hasPartReply(String sid2) {
        for (Parcelable parcelable : cachedItems) {
            if (parcelable instanceof NotePartReplyContent
                    && StringUtils3.isEqual(((NotePartReplyContent) parcelable).getId(), sid2)) {
                return true;
            }
        }
        return false;
    }


    public boolean hasBookId() {
        return !StringUtils3.isEmpty(summaryUuid);
    }

    public PopupWindow popupWindow;


    @Override
    public void onTodo() {

        // Needs both loaded note info and an editor; otherwise the selection cannot be read and
        // nothing happens.
        if(noteInfo == null) {
            return;
        }
        if (htmlEditor == null){
            return;
        }
        htmlEditor.getRangeText(new IdentifiedBase() {
            @Override
            public void process(String result) {
                // An empty selection creates no schedule.
                if (StringUtils3.isEmpty(result)) {
                    return;
                }
                // The schedule carries the selected text plus the note itself serialized as a JSON
                // attachment.
                Attachment attachment = ForwardAttachmentFactory.createNoteInfoAttachment(getHostActivity(ShowNoteFragmentNew.this), getNoteInfo(ShowNoteFragmentNew.this));
                String attachmentStr = new Gson().toJson(attachment);
                ScheduleHelper.createSchedule(getHostActivity(ShowNoteFragmentNew.this), 1, result, attachmentStr);

            }
        });
    }

    @Override
    public void insertAudio(String html, int y, String src, int position) {
        // Audio goes through the shared attachment path with an empty extra argument.
        insertAttachment(html, y, src, position, "");
    }


    public final void showFloatWindowDialog(Activity activity) {


        CustomDialog dialog = new CustomDialog(activity);
        dialog.addMessage("听书需要显示悬浮球，请开启悬浮窗权限");
        dialog.setCancelable(false);
        dialog.setOkButton("去开启", (dialog1, which) -> startRestoreActivity(activity, dialog1, which));
        dialog.setCancelButtonById(android.R.string.cancel, null);
        dialog.show();
    }

    public List<Parcelable> parcelableList;

    public final void removeReplyItems2() {
        // Second-level replies are expanded before removal so all reply entries are flat in the
        // list when it is filtered.
        expandSecondReplies();
        if (parcelableList != null && !parcelableList.isEmpty()) {
            // Walks backwards so removing by index does not shift the items still to be checked.
            for (int i = parcelableList.size() - 1; i >= 0; i--) {
                Parcelable item = parcelableList.get(i);
                if (item instanceof TopicReply) {
                    parcelableList.remove(i);
                } else if (item instanceof NoteReplyMoreBean) {
                    parcelableList.remove(i);
                }
            }
        }
        updateReplyList();
    }

    @Override
    public void insertImage(String html, int centerX, int y) {
        // Taps within 500 ms of the last click are ignored.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        // No popup while the refresh layout is pulling or refreshing, nor within 1 s after a
        // refresh, so a pull gesture is not read as a tap.
        if (refreshLayout.getCurrentRefreshStatus() != NoteDetailRefreshLayout.RefreshStatus.IDLE) {
            return;
        }

        if (System.currentTimeMillis() - refreshLayout.getLastRefreshTime() < 1000) {
            return;
        }
        float scale = webView.getScale();
        // y comes in page units; it is multiplied by the WebView scale and then made absolute by
        // adding the view's top on screen. For example, y 100 at scale 1.5 with the view at screen
        // y 200 gives 150 + 200 minus 40 dp.
        y = (int) (scale * y);
        int[] location = new int[2];
        webView.getLocationOnScreen(location);
        //上移一个偏差指定的px
        y = (int) (y + location[1] - DimensionUtils.dpToPx(activity, 40));
        // Clamped so the popup never gets a negative screen position.
        if (y < 0) {
            y = 0;
        }

        popupWindow = AttachmentShareHelper.showTextCopyPopup(webView, html, centerX, y, activity);
    }

    public final void addCooperateReply(CooperateNoteReply reply, CooperateNoteReply parentReply) {
        // Position -1 is passed when no list position is given.
        addCooperateReplyAt(reply, parentReply, -1);
    }


    public final void addCooperateReplyAt(CooperateNoteReply reply, CooperateNoteReply parentReply, int position) {

        setEditing(true);
        currentReply = reply;
        cooperateReply = parentReply;
        String sid = "";
        String content = "";
        if (parentReply != null) {
            // A parent id of -1 marks a top-level comment. For a reply to a comment, the section
            // sid is taken from that comment's parent.
            if (parentReply.getParent_id() != -1) {
                //是评论的回复
                CooperateNoteReply parent = findReplyById(parentReply.getParent_id());
                if (parent != null) {
                    sid = parent.getSid2();
                }
            } else {
                sid = parentReply.getSid2();
            }
            // The quoted section text is shown in the editor only when the section is found in the
            // cache; otherwise content stays empty.
            if (!StringUtils3.isEmpty(sid)) {
                NotePartReplyContent partReplyContent = findPartReplyContent(sid);
                if (partReplyContent != null) {
                    content = partReplyContent.getContent();
                }
            }
        }
        List<TopicImage> img_data = reply.getImg_data();
        // Editor mode 1 is used when the reply already has images and mode 0 when it has none.
        if (img_data != null && img_data.size() > 0) {
            openReplyEditor(1, position, true, content);
        } else {
            openReplyEditor(0, position, true, content);
        }
    }

    public final void rewardAuthor() {
        if (noteInfo == null) {
            return;
        }
        String uid = AccountManager.getInstance().getAccount().getUid();
        // Authors cannot reward their own note and get a toast instead. This assumes the creator
        // id is not null.
        if (noteInfo.getCreaterId().equals(uid)) {
            CxToast.makeText(activity, com.elnoren.mobile.R.string.note_reward_toast).show();
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.selectMoneyUrl());
        params.setTitle(getString(com.elnoren.mobile.R.string.common_reward));
        String res = "";
        RedPaperParam param = new RedPaperParam();
        param.setStype("4");
        param.setSid(getNoteId());
        param.setName(noteInfo.getNoteTitle(activity));
        param.setAttachment(ForwardAttachmentFactory.createNoteInfoAttachment(activity, noteInfo));
        // If serialization fails, res stays an empty string and the page is still opened.
        try {
            res = GsonHolder.gson().toJson(param);
        } catch (Exception e) {
        }
        // LinkedHashMap keeps the post fields in insertion order.
        HashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("category", "9");
        map.put("sid", getNoteId());
        map.put("inUid", noteInfo.getCreaterId());
        map.put("res", res);
        params.setPostFields(map);
        params.setUseClientTool(1);
        params.setCanPull(true);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    @Override
    public void onWebContentHeightChanged(int height) {
        LogFacade.createWriter().debug("ShowNoteFragmentNew", "onWebContentHeightChanged:" + height);
    }

    public final void addTopicReply(TopicReply reply, TopicReply parentReply) {
        editReply(reply, parentReply, -1);
    }

    public void logOpenNote(String msg) {
        LogFacade.createWriter().info("openNote", msg);
    }

    public class AdapterUpdateListener implements LiveStatusManager2.StatusUpdateListener {

        @Override
        public void onUpdate() {
            if (getReplyAdapter(ShowNoteFragmentNew.this) != null) {
                getReplyAdapter(ShowNoteFragmentNew.this).notifyDataSetChanged();
            }
        }
    }

    /**
     * 回复删除的加载回调
     */
    public class ReplyDeleteCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {
        public TopicReply topicReply;
        public CooperateNoteReply cooperateReply;

        public ReplyDeleteCallbacks(TopicReply topicReply, CooperateNoteReply cooperateReply) {
            this.topicReply = topicReply;
            this.cooperateReply = cooperateReply;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(
                int id, Bundle args) {
            Loader<TData<String>> loader = null;
            // Only loader id 6 is created here; any other id returns null.
            switch (id) {
                case 6:
                    loader = new DepDataLoader<String>(getHostActivity(ShowNoteFragmentNew.this), args, String.class);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(
                Loader<TData<String>> loader, TData<String> data) {
            // Loader 6 is destroyed at once, so a later delete with the same id starts a new
            // request instead of getting this cached result.
            getReplyLoaderManager(ShowNoteFragmentNew.this).destroyLoader(6);
            getLoadingView(ShowNoteFragmentNew.this).setVisibility(View.GONE);
            if (data.getResult() == 1) {
                // The group cache is cleared after a successful delete so stale reply lists are
                // not shown again.
                GroupCacheManager.getInstance().clearCache();
                CxToast.makeText(getHostActivity(ShowNoteFragmentNew.this), data.getMsg()).show();
                if (cooperateReply != null) {
                    //删除合作笔记评论
                    if (cooperateReply != null) {
                        // For a top-level comment, its section mark is removed from the editor and
                        // the comment is dropped from the list. The loop breaks right after the
                        // removal, so modifying the list does not break the iteration.
                        if (cooperateReply.getParent_id() == -1) {
                            if (getEditorHost(ShowNoteFragmentNew.this) != null) {
                                getEditorHost(ShowNoteFragmentNew.this).removePartComment(cooperateReply.getSid2(), cooperateReply.getUuid());
                            }
                            //一级评论删除
                            for (CooperateNoteReply reply : (List<CooperateNoteReply>) getCooperateReplies(ShowNoteFragmentNew.this)) {
                                if (cooperateReply != null && cooperateReply.getParent_id() == -1 && StringUtils3.isEqual(reply.getUuid(), cooperateReply.getUuid())) {
                                    getCooperateReplies(ShowNoteFragmentNew.this).remove(reply);
                                    break;
                                }
                            }
                        } else {
                            //回复
                            if (cooperateReply != null && cooperateReply.getParent_id() != -1) {
                                // For a reply, it is removed from its parent's second-level list,
                                // matched by uuid.
                                for (CooperateNoteReply reply : (List<CooperateNoteReply>) getCooperateReplies(ShowNoteFragmentNew.this)) {
                                    if (cooperateReply.getParent_id() == reply.getId()) {
                                        List<CooperateNoteReply> cooperateReplies = reply.getSecond_data();
                                        for (CooperateNoteReply reply2 : cooperateReplies) {
                                            if (reply2 != null && StringUtils3.isEqual(reply2.getUuid(), cooperateReply.getUuid())) {
                                                cooperateReplies.remove(reply2);
                                                reply.setSecond_data(cooperateReplies);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        String cacheSid = cooperateReply.getSid2();
                        // Cached section entries are removed only when a top-level comment is
                        // deleted. After a removal, i is decremented so the next item is not
                        // skipped.
                        for (int i = 0; i < getCachedItems(ShowNoteFragmentNew.this).size(); i++) {
                            Parcelable parcelable = (Parcelable) getCachedItems(ShowNoteFragmentNew.this).get(i);
                            if (cooperateReply != null && cooperateReply.getParent_id() == -1) {
                                if (parcelable instanceof NotePartReplyContent) {
                                    String sid = ((NotePartReplyContent) parcelable).getId();
                                    if (StringUtils3.isEqual(cacheSid, sid)) {
                                        getCachedItems(ShowNoteFragmentNew.this).remove(parcelable);
                                        i--;
                                    }
                                }
                            }
                            if (parcelable instanceof CooperateNoteReply) {
                                CooperateNoteReply cacheRelpy = (CooperateNoteReply) parcelable;
                                String reply1Uuid = cacheRelpy.getUuid();
                                if (cooperateReply != null && StringUtils3.isEqual(reply1Uuid, cooperateReply.getUuid())) {
                                    if (parcelable instanceof CooperateNoteReply) {
                                        //回复
                                        String reply2Uuid = ((CooperateNoteReply) parcelable).getUuid();
                                        if (StringUtils3.isEqual(reply2Uuid, cooperateReply.getUuid())) {
                                            getCachedItems(ShowNoteFragmentNew.this).remove(parcelable);
                                        }
                                    }
                                    // Stops at the first cached reply whose uuid matches, whether
                                    // or not it was removed.
                                    break;
                                }
                            }
                        }
                    }
                    if (getPartCommentAdapter(ShowNoteFragmentNew.this) != null) {
                        getPartCommentAdapter(ShowNoteFragmentNew.this).notifyDataSetChanged();
                    }
                    // The cooperative branch ends here, so the topic reply code below only runs
                    // when cooperateReply is null.
                    return;
                }
                // Topic replies are searched at the first level by id. A hit there also decrements
                // the note's reply count, but never below 0, and the remaining count.
                for (int i = 0; i < getTopicReplies(ShowNoteFragmentNew.this).size() + getReplyCount(ShowNoteFragmentNew.this); i++) {
                    TopicReply aim = (TopicReply) getTopicReplies(ShowNoteFragmentNew.this).get(i);
                    if (aim.getId() == topicReply.getId()) {
                        getTopicReplies(ShowNoteFragmentNew.this).remove(i);
                        if (getNoteInfo(ShowNoteFragmentNew.this) != null && getNoteInfo(ShowNoteFragmentNew.this).getReply_count() > 0) {
                            getNoteInfo(ShowNoteFragmentNew.this).setReply_count(getNoteInfo(ShowNoteFragmentNew.this).getReply_count() - 1);
                        }
                        decrementRemainingCount(ShowNoteFragmentNew.this);
                        refreshReplyList();
                        return;
                    }
                    // A match among second-level replies is removed without changing the counts.
                    if (aim.getSecond_data() != null) {
                        for (int j = 0; j < aim.getSecond_data().size(); j++) {
                            if (((TopicReply) aim.getSecond_data().get(j)).getId() == topicReply.getId()) {
                                aim.getSecond_data().remove(j);
                                refreshReplyList();
                                return;
                            }
                        }
                    }
                }
            } else {
                String msg = data.getErrorMsg();
                // If the server gives no error message, a default failure text is shown instead.
                if (StringUtils3.isBlank(msg)) {
                    msg = "抱歉，回复删除失败~~(>_<)~~，请稍后再试";
                }
                CxToast.makeText(getHostActivity(ShowNoteFragmentNew.this), msg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }
}
