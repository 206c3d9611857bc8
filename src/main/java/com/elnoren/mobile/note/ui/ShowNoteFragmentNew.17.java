package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.loader.app.LoaderManager;

import com.android.common.utils.CommonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.libhtmleditor.ui.EditorBridge;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TimeLogger;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.TeachPlan;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.views.NoteVoicePlayView;
import com.elnoren.mobile.note.widget.NewNoteDetailWebView;
import com.elnoren.mobile.note.widget.NoteDetailHelper;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.webapp.preload.bean.PreloadData;
import com.elnoren.mobile.webapp.preload.persistence.PreloadCache;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.umeng.analytics.MobclickAgent;
import app.database.NoteImageDao;
import app.format.CountFormatter;
import task.BackgroundWork;
import task.JobFactory;
import attachment2.UploadCallback;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.json.JSONArray;

@NBSInstrumented
public class ShowNoteFragmentNew extends BaseFragment2 implements BackPressHandler, NoteDetailAdapter.TopicReplyListener, EditorActionCallback, LiveStatusCache.LiveStatusListener,
        UploadCallback, BaseQuickAdapter.m_2, NoteDetailRefreshLayout.RefreshDelegate, BaseReplyEditorFragment.ReplyCompletedListener, NewNoteDetailWebView.DetailOperationCallback {

    public TopicReply topicReply;
    public NewNoteDetailWebView webView;
    public CooperateNoteReply cooperateNoteReply;
    public String noteBookCid;
    public NoteDetailHelper detailAdapterHelper;
    public boolean expanded;
    public PopupWindow popupWindow;
    public int sourceType;
    public int pendingCount;
    public String focusPosition;
    public String folderName;
    public int loadType;
    public NoteReplyOrder replyOrder;
    public TextView commentCountView;
    public String noteSyncUrl;
    public String editorDraftJson;
    public PreloadData preloadData;
    public long lastLoadTime;
    public ActionView commentAction;
    public NoteVoicePlayView voicePlayView;
    public int pageCount;
    public ActionView orderActionView;
    public WindowManager windowManager;
    public AppCompatTextView countView;
    public WindowManager.LayoutParams windowLayoutParams;
    public String teachPlanId;
    public LessonPlan lessonPlan;
    public boolean isPartComment;
    public String createrId;
    public String createrPuId;
    public boolean contentLoaded;
    public boolean ownNoteOpenLogged;
    public Activity activity;
    public EditorBridge htmlEditor;
    public Attachment currentAttachment;
    public LoaderManager loaderManager;
    public Bundle argsBundle;
    public NoteInfo noteInfo;
    public String noteId;
    public View headerView;
    public String noteCid;
    public String courseId;
    public Handler handler;
    public String classId;
    public List<Parcelable> parcelableList;
    public int displayType;
    public int isMirror;
    public List<TopicReply> topicReplies;
    public String editorName;
    public String courseTitle2;
    public TeachPlanData teachPlanData;
    public int replyPage;
    public View loadingView;
    public int[] listTools;
    public int topOffset;
    public View contentView;
    public int bottomOffset;
    public PowerfulRecyclerView recyclerView;
    public RelativeLayout bottomLayout;
    public NoteDetailAdapter detailAdapter;
    public String summaryUuid;
    public List<CooperateNoteReply> cooperateReplies = new ArrayList<>();
    public List<Parcelable> replyItems = new ArrayList<>();
    public boolean expandAll = false;
    public boolean initialized = false;
    public boolean showNoteDetail = false;
    public boolean editable = true;
    public long lastClickTime = 0L;
    public int pageIndex = 0;
    public int floatX = -1;
    public int floatY = -1;
    public boolean editorInitialized = false;
    public long startTime = -1L;

    /**
     * The note's creator sees only the order action. Anyone else gets the comment action restyled
     * as a blue save button that loads all replies. Nothing changes before noteInfo is set.
     */
    public final void updateSaveButton() {
        if (noteInfo == null) {
            return;
        }
        String puid = noteInfo.getCreaterPuid();
        if (StringUtils3.isEqual(puid, AccountManager.getInstance().getAccount().getPuid())) {
            commentAction.setVisibility(View.GONE);
            orderActionView.setVisibility(View.VISIBLE);
            orderActionView.setClickable(true);
            orderActionView.setEnabled(true);
        } else {
            commentAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            commentAction.setText(R.string.save);
            commentAction.setTextColor(0xff0099ff);
            commentAction.setBackgroundResource(com.elnoren.library.R.drawable.cl_toolbar_action_background_border_blue);
            commentAction.setPadding(1, 1, 1, 1);
            commentAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    ShowNoteFragmentNew.loadAllReplies(ShowNoteFragmentNew.this);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            commentAction.setVisibility(View.VISIBLE);
            commentAction.setEnabled(true);
            orderActionView.setVisibility(View.VISIBLE);
            orderActionView.setClickable(true);
            orderActionView.setEnabled(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public final void setCommentCount(int commentCount) {
        // Zero or negative counts hide the badge instead of showing "0".
        if (commentCount > 0) {
            commentCountView.setText(CountFormatter.formatPlain(commentCount));
            commentCountView.setVisibility(View.VISIBLE);
        } else {
            commentCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isCommentEnabled() {
        return false;
    }

    @Override
    public void onRefresh(NoteDetailRefreshLayout rl) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        refreshNote();
    }

    /**
     * Deletes a reply through loader 6. The old loader is destroyed first so initLoader uses the
     * new URL rather than returning the previous result. A cooperate reply's uuid takes precedence
     * over the topic reply's.
     */
    public void loadCooperateReply(TopicReply reply, CooperateNoteReply cooperateReply) {
        try {
            loaderManager.destroyLoader(6);
            loadingView.setVisibility(View.VISIBLE);
            String url;
            if (cooperateReply != null) {
                url = ApiUrls.deleteReplyWithProductUrl(cooperateReply.getUuid(), getProductId(), "coopnote");
            } else {
                url = ApiUrls.deleteReplyWithProductUrl(reply.getUuid(), getProductId(), "coopnote");
            }

            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(6, args, new ReplyDeleteCallbacks(reply, cooperateReply));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateFolderTitle() {
        // The title is only driven by the folder when no teach plan, course or summary context is
        // set. Read-only and folder-disabled sources show it grey to signal it cannot be tapped.
        if (StringUtils3.isEmpty(teachPlanId) && StringUtils3.isEmpty(courseTitle2) && StringUtils3.isEmpty(summaryUuid)) {
            if (StringUtils3.isEmpty(folderName)) {
                countView.setTextColor(0xff0099ff);
                countView.setText(getString(R.string.comment_root_folder));
                if (sourceType == CommonConstants.FROM_READONLY || sourceType == CommonConstants.FROM_FOLDER_DISABLED) {
                    countView.setTextColor(0xff333333);
                }
            } else {
                countView.setTextColor(0xff0099ff);
                countView.setText(folderName);
                updateNoteBookName(noteBookCid, createrId, createrPuId);
                if (sourceType == CommonConstants.FROM_READONLY || sourceType == CommonConstants.FROM_FOLDER_DISABLED) {
                    countView.setTextColor(0xff333333);
                }
            }
        }
    }

    /**
     * Remembers the floating player position so it can be re-added in the same place. Without
     * layout params the position resets to -1. The field is cleared even if removal throws.
     */
    public void removeVoicePlayView() {
        if (voicePlayView != null) {
            if (windowLayoutParams != null) {
                floatX = windowLayoutParams.x;
                floatY = windowLayoutParams.y;
            } else {
                floatX = -1;
                floatY = -1;
            }
            try {
                windowManager.removeViewImmediate(voicePlayView);
            } catch (Exception e) {
            } finally {
                voicePlayView = null;
            }
        }
    }

    /**
     * Caches a note body fetched for display. Returns at once for a null info or a cooperate note,
     * so neither is ever stored locally.
     */
    public final void cacheNoteContent(final NoteInfo info, final String content) {
        if (info == null || info.isCooperate()) {
            return;
        }
        // The database and cache work runs off the main thread. The job holds the fragment, so it
        // can outlive the view.
        JobFactory.createBatchJob().submit(new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() {
                // The preload cache is written for every non-cooperate note, keyed by cid and
                // version, before any ownership check.
                PreloadCache.getInstance().saveNote(info.getCid(), content, info.getVersion());
                // Only notes created by the current account, matched by uid or by puid, are
                // written to the local note database. Other people's notes go to the preload cache
                // alone.
                if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), info.getCreaterId())
                        || StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), info.getCreaterPuid())) {
                    Note loadedNote = ShowNoteFragmentNew.getNoteDao(ShowNoteFragmentNew.this).getNote(info.getCid());
                    if ((loadedNote != null && info.getVersion() > loadedNote.getVersion())
                            || loadedNote == null) {
                        // Version alone is not enough to replace the local copy: a newer server
                        // version is saved only if its update time is also not earlier than the
                        // local one. A missing local note is always saved.
                        if (loadedNote == null || loadedNote != null && info.getUpdateTime() >= loadedNote.getUpdateTime()) {

                            List<Attachment> attachments = info.getAttachment();
                            if (attachments != null && !attachments.isEmpty()) {
                                JSONArray jsonArray = new JSONArray();
                                for (Attachment attachment : attachments) {
                                    String name = AttachmentHelper.getAttachmentTitle(attachment);
                                    if (StringUtils3.isEmpty(name)) {
                                        continue;
                                    }
                                    jsonArray.put(name);
                                }
                                // The attachment titles are set only when at least one attachment
                                // has a non-empty title, so an existing value is never replaced by
                                // "[]".
                                if (jsonArray.length() > 0) {
                                    info.setAttachTitles(jsonArray.toString());
                                }
                            }
                            ShowNoteFragmentNew.getNoteDao(ShowNoteFragmentNew.this).saveOrSyncNote(info);
                        }
                    } else if (loadedNote.getEditStatus() != 0 && loadedNote.getEditStatus() != 5) {
                        ShowNoteFragmentNew.getHandler(ShowNoteFragmentNew.this).post(new Runnable() {
                            // Runs on the handler thread rather than the background worker, so the
                            // upload starts from the posting thread and not inside doInBackground.
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                NoteDataManager.getInstance(ShowNoteFragmentNew.this.getContext())
                                        .uploadNoteByCid(ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getCid(), null);
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        });
                    }
                    // Image rows are saved for every owned note, whatever the version checks
                    // decided. The local path and file time are copied over from an existing row
                    // with the same code, so a re-save keeps the downloaded file link.
                    List<NoteImage> noteImages = info.getImgs();
                    if (noteImages != null) {
                        for (NoteImage image : noteImages) {
                            NoteImage loadedImage = NoteImageDao.getInstance(ShowNoteFragmentNew.this.getContext()).getById(image.getCode());
                            if (loadedImage != null) {
                                image.setLocalPath(loadedImage.getLocalPath());
                                image.setLocalFileTime(loadedImage.getLocalFileTime());
                            }
                            NoteImageDao.getInstance(ShowNoteFragmentNew.this.getContext()).save(image);
                        }
                    }
                }
                return null;
            }
        }).execute();
    }

    @Override
    public void renameAttachment(Attachment attachment, String newName) {

    }

    @Override
    public int getCursorPosition() {
        return pageIndex;
    }

    public final void openNoteEditor(int pos, Note note) {
        // Notes with edit status 2 are never opened for editing.
        if (note == null || note.getEditStatus() == 2) {
            return;
        }
        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);

        intent.putExtra("editMode", true);
        intent.putExtra("editPos", pos);
        intent.putExtra("noteId", note.getCid());
        intent.putExtra("focusPosition", focusPosition);
        intent.putExtra("showNoteDetail", showNoteDetail);
        // The source type is forwarded only for keep-source and note-sync launches. Sync also
        // carries its URL.
        if (sourceType == CommonConstants.FROM_KEEP_SOURCE) {
            intent.putExtra(CommonConstants.EXTRA_FROM, sourceType);
        }
        if (sourceType == CommonConstants.FROM_NOTE_SYNC) {
            intent.putExtra(CommonConstants.EXTRA_FROM, sourceType);
            intent.putExtra("noteSyncUrl", noteSyncUrl);
        }
        intent.putExtra("loadType", loadType);
        startActivityForResult(intent, 65284);
    }

    /**
     * Pushes note HTML into the preview editor. Nothing happens when htmlEditor is null, and then
     * the load state is never forwarded.
     */
    public final void insertNoteContent(final boolean isLocal, boolean updateContent, final boolean isPreload, String data) {
        logOpenNote("----------insertNoteContent---------isLocal---" + isLocal +
                "-----updateContent-----" + updateContent +
                "------isPreload=====" + isPreload);
        LogFacade.createWriter().i("console", "-------insertNoteContent--------data==" + data);
        if (isPreload) {
            logOpenNote("----------insertNoteContent---------开始插入笔记正文");
            TimeLogger.logStep("openNote", "开始插入笔记正文");
        }
        if (htmlEditor != null) {
            // The preview editor is set up once per fragment, on the first insert. Later inserts
            // only evaluate new content. An empty draft JSON is passed as "{}".
            if (!editorInitialized) {
                editorInitialized = true;
                LogFacade.createWriter().i("console", "-------initYedtior--------1112333333");

                // The editor gets operate rights only when the preloaded note's creator puid
                // matches the current account. A missing preload or note info gives false.
                boolean isOperate = preloadData != null &&
                        preloadData.getNoteInfo() != null
                        ? StringUtils3.isEqual(preloadData.getNoteInfo()
                        .getCreaterPuid(), AccountManager.getInstance()
                        .getAccount().getPuid()) : false;

                htmlEditor.initPreviewEditor(StringUtils3.isEmpty(editorDraftJson) ? "{}" : editorDraftJson, getProductId(), isOperate);
            }
            evaluatePreview(data, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    // The script result callback may arrive off the main thread, so the load state
                    // is forwarded through the handler.
                    ShowNoteFragmentNew.getHandler(ShowNoteFragmentNew.this).post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            ShowNoteFragmentNew.forwardLoadState(ShowNoteFragmentNew.this, isLocal, isPreload);
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                }
            });
        }
    }

    public final void recordOwnNoteOpened() {
        // The analytics event fires at most once per fragment instance.
        if (ownNoteOpenLogged) {
            return;
        }
        ownNoteOpenLogged = true;
        MobclickAgent.onEvent(getContext(), "openOwnNote");
    }

    /**
     * Rebuilds the reply section after a page of replies loads. It needs both the adapter and
     * noteInfo, and otherwise does nothing.
     */
    public void refreshReplyList() {
        if (detailAdapter == null || noteInfo == null) {
            return;
        }

        removeReplyItems2();

        // Page 1 resets the end footer: with no replies it is hidden, otherwise it shows the
        // "that's all" text. Later pages only finish the pending load-more.
        if (replyPage == 1) {

            if (topicReplies.size() == 0) {
                detailAdapterHelper.setEndText("");
                detailAdapterHelper.setEndVisible(false);
                detailAdapter.setLoadMoreEnd(false);
            } else {
                detailAdapterHelper.setEndText(getString(R.string.topiclist_code_thatall));
                boolean allLoaded = detailAdapterHelper.isEndVisible();

                detailAdapter.setLoadMoreEnd(allLoaded);
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // Mark the list as fully loaded when it fits on screen without scrolling
                        if (!ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this).canScrollVertically(1)
                                && !ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this).canScrollVertically(-1)) {
                            ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this).setLoadMoreEnd(true);
                        } else {
                            ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this).setLoadMoreEnd(false);
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 200L);
            }
        } else {
            detailAdapter.completeLoadMore();
        }
        updateReplyState();

        // Locating a reply happens once: expandAll is set before searching, so later refreshes do
        // not jump again even when the reply was not found.
        if (pendingCount == CommonConstants.FROM_LOCATE_REPLY && lastLoadTime != 0L && !isPartComment && topicReplies.size() > 0
                && !expandAll) {
            expandAll = true;
            final int position = findReplyPosition(parcelableList);
            if (position >= 0) {
                if (recyclerView.getAdapter() != null && position < detailAdapter.getItemCount()) {
                    handler.postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            // The offset of one skips the header row that sits before the replies
                            // in the adapter. The 500 ms delay lets the items bind first.
                            ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this).scrollToPosition(position + 1);
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }, 500L);
                }
            } else {
                CxToast.makeText(activity, "没有找到该评论").show();
            }
        }

        // The order switch appears only with two or more replies. With none, praise is also hidden
        // when nobody has praised.
        if (!topicReplies.isEmpty()) {
            if (topicReplies.size() == 1) {
                detailAdapter.setOrderVisible(false);
            } else {
                detailAdapter.setOrderVisible(true);
            }
            detailAdapter.setReplyOrders(replyOrder.getOrders());
        } else {
            detailAdapter.setOrderVisible(false);
            if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                detailAdapter.setPraiseVisibility(View.GONE);
            }
        }
        detailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBack() {

    }

    @Override
    public void showAudio(String url) {

    }

    public final void openEditor(int pos, String timeStr) {
        // Calls within one second are ignored, together with the 500 ms lastClickTime guard in the
        // plain-note branch.
        if (CommonUtils.isFastClick(1000L)) {
            return;
        }
        // Read-only mode blocks every edit path.
        if (pendingCount == CommonConstants.FROM_READONLY) {
            return;
        }

        LogFacade.createWriter().i("editNote", "location===============Y=" + webView.getDistance_Y() + "----X" + webView.getDistance_X() + "--ScrollX=" + webView.getScrollX() + "--ScrollY=" + webView.getScrollY() + "---RecyclerView ScrollY=" + recyclerView.getScrollY() + "---" + recyclerView.getY());

        // Branches are tried in order: teach plan, lesson plan, summary, then a normal note. Each
        // branch returns early while the web view can still be dragged sideways, so a horizontal
        // scroll is not read as a tap.
        if (teachPlanData != null) {
            if (webView != null && webView.canDragHorizontally()) {
                return;
            }
            Intent intent = new Intent(activity, CreateNoteActivity.class);
            intent.putExtra("showNoteDetail", false);
            intent.putExtra("canChangeFolder", false);
            intent.putExtra("isSaveDraft", false);
            intent.putExtra("isShowSaveDraftPmt", false);
            intent.putExtra("isReadNoteDraft", false);
            intent.putExtra("needReturnData", false);
            intent.putExtra("useNewEditor", true);
            intent.putExtra("courseId", courseId);
            intent.putExtra("isMirror", isMirror);
            intent.putExtra("role", displayType);
            intent.putExtra("classId", classId);
            intent.putExtra("editorName", editorName);
            intent.putExtra("focusPosition", focusPosition);
            intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_TEACH_PLAN);
            if (listTools != null) {
                intent.putExtra("list_tools", listTools);
            }
            TeachPlan plan = teachPlanData.getPlan();
            if (!StringUtils3.isEmpty(courseTitle2) && plan != null) {
                Note note = new Note();
                note.setTitle(plan.getTitle());
                note.setCid(courseTitle2);
                EditorData data = new EditorData();
                data.setId(courseTitle2);
                data.setContent(plan.getContent());
                data.setTitle(plan.getTitle());
                note.setEditorData(data);
                note.setIsRtf(1);
                // The note is passed through DataHolder by id rather than as an extra. Auto-clear
                // lets the holder release it once it is read.
                intent.putExtra("_note_holder_id", DataHolder.create(this, Note.class).setValue(note).setAutoClear(true).getHolderId());
            }
            startActivityForResult(intent, 65286);
            // The focus position is used by a single editor launch and is cleared afterwards.
            focusPosition = null;
        } else if (lessonPlan != null) {
            if (webView != null && webView.canDragHorizontally()) {
                return;
            }
            Intent intent = new Intent(activity, CreateNoteActivity.class);
            intent.putExtra("showNoteDetail", false);
            intent.putExtra("canChangeFolder", false);
            intent.putExtra("isSaveDraft", false);
            intent.putExtra("isShowSaveDraftPmt", false);
            intent.putExtra("isReadNoteDraft", false);
            intent.putExtra("needReturnData", false);
            intent.putExtra("useNewEditor", true);
            intent.putExtra("courseId", courseId);
            intent.putExtra("role", displayType);
            intent.putExtra("isMirror", isMirror);
            intent.putExtra("classId", classId);
            intent.putExtra("classtime", timeStr);
            intent.putExtra("editorName", lessonPlan.getCourseName());
            intent.putExtra("focusPosition", focusPosition);
            intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_LESSON_PLAN);
            if (listTools != null) {
                intent.putExtra("list_tools", listTools);
            }

            // lessonPlan is already non-null here. The plan content is wrapped in a throwaway note
            // with a random cid, so it never collides with a stored note.
            if (!StringUtils3.isEmpty(teachPlanId) && lessonPlan != null) {
                intent.putExtra("teachPlanId", teachPlanId);
                intent.putExtra("teachPlanVersion", lessonPlan.getVersion());

                Note note = new Note();
                note.setTitle(lessonPlan.getName());
                note.setCid(UUID.randomUUID().toString());
                EditorData data = new EditorData();
                data.setId(note.getCid());
                data.setContent(lessonPlan.getTeachPlanContent());
                data.setTitle(lessonPlan.getName());
                note.setEditorData(data);
                note.setIsRtf(1);
                intent.putExtra("_note_holder_id", DataHolder.create(this, Note.class).setValue(note).setAutoClear(true).getHolderId());
            }
            startActivityForResult(intent, 65286);
            focusPosition = null;
        } else if (!StringUtils3.isEmpty(summaryUuid)) {
            if (webView != null && webView.canDragHorizontally()) {
                return;
            }
            openNoticeEditor(pos, noteInfo);
            focusPosition = null;
        } else {
            if (System.currentTimeMillis() - lastClickTime < 500L) {
                return;
            }
            if (webView != null && webView.canDragHorizontally()) {
                return;
            }
            if (noteInfo != null && editable) {
                boolean isCooperateNote = noteInfo.isCooperateNote();
                // Category 1 non-cooperate notes are refreshed from the server before editing. A
                // cooperate note the user is not currently co-editing goes through its draft when
                // one exists.
                if (noteInfo.getCategory() == 1 && !isCooperateNote) {
                    refreshNoteInfo(pos);
                    return;
                } else if (isCooperateNote && !noteInfo.isCooperate()) {
                    if (!StringUtils3.isEmpty(noteInfo.getNoteDraftCid())) {
                        refreshNoteDraft(pos);
                    } else {
                        editNote(pos, noteInfo);
                    }
                } else {
                    editNote(pos, noteInfo);
                }
            } else {
                // With no noteInfo or when not editable, this falls through to openNoteEditor,
                // which does nothing for null.
                openNoteEditor(pos, noteInfo);
            }
            focusPosition = null;
        }

    }

}
