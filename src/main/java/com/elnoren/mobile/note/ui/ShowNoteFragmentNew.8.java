package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.libhtmleditor.ui.EditorBridge;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.manager.ChatMessageManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NotePartReplyContent;
import app.database.NoteDao;
import com.elnoren.mobile.note.widget.NewNoteDetailWebView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.preload.bean.PreloadData;
import com.elnoren.mobile.webapp.preload.persistence.PreloadCache;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.elnoren.study.screencast.websocket.message.NoticeBody;
import com.elnoren.study.screencast.websocket.message.TeachPlanBody;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;

import attachment2.AttachmentParser;
import attachment2.UploadCallback;
import config.AppConfig;
import app.content.GsonHolder;
import app.htmleditor.IdentifiedBase;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import app.util4.CommonUtils2;

/**
 * Note detail screen: shows a note, its reply threads and part comments, and hosts the inline
 * reply editor and the teaching-plan screen cast controls.
 */
public class ShowNoteFragmentNew extends BaseFragment2 implements
        BackPressHandler,
        NoteDetailAdapter.TopicReplyListener,
        EditorActionCallback, LiveStatusCache.LiveStatusListener,
        UploadCallback, BaseQuickAdapter.m_2,
        NoteDetailRefreshLayout.RefreshDelegate , BaseReplyEditorFragment.ReplyCompletedListener , NewNoteDetailWebView.DetailOperationCallback {
    public static final int REQUEST_CODE_ADD_MEMBER = 65299;
    public TopicReply topicReply;
    public CooperateNoteReply cooperateReply;
    public int sourceType;
    public int pendingCount;
    public String focusPosition;
    public boolean isEditable;
    public ShareMenu noteActionPopup;
    public NoteReplyOrder replyOrder;
    public ChatMessageManager chatManager;
    public TopicReply editingReply;
    public CooperateNoteReply currentReply;
    public boolean expanded;
    public String teachPlanId;
    public LessonPlan lessonPlan;
    public NoteDao noteDao;
    public View replyContainer;
    public TextView replyInput;
    public NoteEditorMenu actionBar;
    public View editorContainer;
    public NoteReplyEditorFragment replyEditorFragment;
    public FrameLayout editorFrame;
    public boolean isLoading;
    public boolean isLoading2;
    public View commentPartView;
    public String chapterId;
    public ScreenCastController screenCastController;
    public Activity activity;
    public EditorBridge htmlEditor;
    public NoteInfo noteInfo;
    public View loadingView;
    public String noteId;
    public String courseId;
    public String classId;
    public List<TopicReply> topicReplies;
    public View contentView;
    public int replyCount;
    public NoteDetailAdapter detailAdapter;
    public String summaryUuid;
    public List<CooperateNoteReply> cooperateReplies = new ArrayList<>();
    public List<Parcelable> cachedItems = new ArrayList<>();
    public List<NotePartReplyContent> partReplies = Collections.synchronizedList(new ArrayList<NotePartReplyContent>());
    public boolean firstLoad = true;
    public boolean firstResume = true;
    public long lastTime = -1L;

    @Override
    public void hideRecordBar() {

    }

    @Override
    public void setEditable(boolean editable) {

    }

    public final void showActionPopup() {
        // Not shown while the comment part view is open
        if (this.commentPartView.getVisibility() == View.VISIBLE) {
            return;
        }
        this.noteActionPopup = new ShareMenu(getContext());
        // An empty puid is passed when note info is not loaded, so the menu treats the user as not
        // the creator.
        this.noteActionPopup.setCreatorPuid(noteInfo == null ? "" : noteInfo.getCreaterPuid());
        this.noteActionPopup.setInviteSignEnabled(isEditable);
        this.noteActionPopup.setOnMenuItemClickListener(new ShareMenu.ShareMenuListener() {
            @Override
            public void onShare() {
                reloadNoteData(ShowNoteFragmentNew.this);
            }

            @Override
            public void onSave() {
                loadAllReplies(ShowNoteFragmentNew.this);
            }

            @Override
            public void onCooperate() {
                forwardPrepareState(ShowNoteFragmentNew.this);
            }

            @Override
            public void onPreview() {
                forwardResetState(ShowNoteFragmentNew.this);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onCheckedChanged(boolean checked) {
                forwardSetFlag(ShowNoteFragmentNew.this, checked);
            }
        });
        this.noteActionPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        // The popup is registered so the popup manager can dismiss it later.
        PopupManager.getInstance().register(noteActionPopup);
    }


    @Override
    public void insertHtml(String html) {
    }


    /**
     * Linear search by id; returns null when nothing matches. The list is synchronized per call,
     * but iteration is not locked.
     */
    public final NotePartReplyContent findPartReplyContent(String uuid) {
        for (NotePartReplyContent replyContent : partReplies) {
            if (StringUtils3.isEqual(replyContent.getId(), uuid)) {
                return replyContent;
            }
        }
        return null;
    }

    public final void openAddMemberPage() {
        Intent intent = new Intent(getContext(), AddCooperateNoteMemberActivity.class);
        intent.putExtra("noteCid", getNoteCid());
        intent.putExtra("createrPuid", noteInfo == null ? "" : noteInfo.getCreaterPuid());
        startActivityForResult(intent, REQUEST_CODE_ADD_MEMBER);
    }

    @Override
    public void setTitle2(String infor) {
        // The raw string is kept as focusPosition; only its "status" field is read, and bad JSON
        // leaves status empty.
        this.focusPosition = infor;
        String status = "";
        if (!StringUtils3.isEmpty(infor)) {
            try {
                JSONObject jsonObject = new JSONObject(infor);
                status = jsonObject.optString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // -1 means no reply is targeted when the editor opens.
        openEditor(-1, status);
    }

    public final void observePreloadData() {
        // Observed with the view lifecycle owner, so updates stop when the view is destroyed and
        // the observer is not leaked across view recreation.
        PreloadCache.getInstance().getPreloadLiveData(noteId).observe(getViewLifecycleOwner(), new Observer<PreloadData>() {
            @Override
            public void onChanged(@Nullable PreloadData preloadData) {
                // Stored first, so that later reads of the notebook cid and note info in this
                // callback see the new data.
                ShowNoteFragmentNew.setPreloadData(ShowNoteFragmentNew.this, preloadData);

                if (preloadData == null) {
                    ShowNoteFragmentNew.setNotebookCid(ShowNoteFragmentNew.this, null);
                } else {
                    ShowNoteFragmentNew.setNotebookCid(ShowNoteFragmentNew.this, preloadData.getResult());
                    if (preloadData.getNoteInfo() != null) {
                        ShowNoteFragmentNew.setNoteInfo(ShowNoteFragmentNew.this, preloadData.getNoteInfo());
                    }

                }

                LogFacade.createWriter().info("console", "-------initYedtior--------111121");
                // The preview editor is only set up once the preloaded web view is ready and an
                // editor host exists; otherwise this step is skipped for this update.
                if (ShowNoteFragmentNew.getHeaderView(ShowNoteFragmentNew.this).getPreloadWebView().isReady() && ShowNoteFragmentNew.getEditorHost(ShowNoteFragmentNew.this) != null) {
                    LogFacade.createWriter().info("console", "-------initYedtior--------11122222");
                    ShowNoteFragmentNew.setPendingRefresh(ShowNoteFragmentNew.this, true);
                    boolean isCreator;
                    if (preloadData != null && preloadData.getNoteInfo() != null) {
                        ShowNoteFragmentNew.setNoteInfo(ShowNoteFragmentNew.this, preloadData.getNoteInfo());
                        // Only the note's creator gets the creator flag; with no note info it is
                        // false.
                        isCreator = StringUtils3.isEqual(preloadData.getNoteInfo().getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid());
                    } else {
                        isCreator = false;
                    }

                    // An empty notebook cid becomes "{}" so the editor always gets a JSON object.
                    ShowNoteFragmentNew.getEditorHost(ShowNoteFragmentNew.this).initPreviewEditor(StringUtils3.isEmpty(ShowNoteFragmentNew.getNotebookCid2(ShowNoteFragmentNew.this)) ? "{}" : ShowNoteFragmentNew.getNotebookCid2(ShowNoteFragmentNew.this), ShowNoteFragmentNew.getCourseId(ShowNoteFragmentNew.this), isCreator);
                }
                // Page 0 is forced unless the note is known, has edit status 3, and belongs to the
                // current account.
                if (ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this) == null || ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getEditStatus() != 3 || !StringUtils3.isEqual(ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid()))
                    ShowNoteFragmentNew.forwardSetPage(ShowNoteFragmentNew.this, 0);

            }
        });
    }




    /**
     * Builds a shareable resource from the note; returns null when noteInfo is null.
     */
    public final Resource buildNoteResource(NoteInfo noteInfo) {
        if (noteInfo != null) {
            ResNote resNote = new ResNote();
            resNote.setCreaterId(noteInfo.getCreaterId());
            resNote.setCreaterName(noteInfo.getCreaterName());
            resNote.setCid(noteInfo.getCid());
            List<NoteImage> allImgs = noteInfo.getImgs();
            List<String> litImgs = new ArrayList<String>();
            if (allImgs != null)
                for (NoteImage noteImage : allImgs) {
                    litImgs.add(noteImage.getLitimg());
                }
            // At most five thumbnails are kept, e.g. 8 images give the first 5.
            if (litImgs.size() > 5) {
                resNote.setImgs(litImgs.subList(0, 5));
            } else {
                resNote.setImgs(litImgs);
            }
            String title = noteInfo.getNoteTitle(activity);
            // A blank title falls back to the "unnamed note" placeholder.
            title = StringUtils3.isBlank(title) ? "未命名笔记" : title;
            resNote.setTitle(title);
            resNote.setShareUrl(noteInfo.getShareUrl());
            resNote.setExtension(noteInfo.getExtension());
            Resource resource = new Resource();
            resource.setKey(noteInfo.getCid());
            resource.setCataid("100000021");
            String jsonStr = "";
            try {
                jsonStr = GsonHolder.gson().toJson(resNote);
            } catch (Exception ignored) {
            }
            resource.setContent(jsonStr);
            return resource;
        }
        return null;
    }

    public final void showScreenCastDialog() {
        final CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.addMessage(getResources().getString(com.elnoren.mobile.R.string.close_ppt))
                .setPositiveButton(getResources().getString(com.elnoren.mobile.R.string.screen_cast_status), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        forwardSetNoteFlag(ShowNoteFragmentNew.this, false);
                    }
                }).setNegativeButton(R.string.dialog_cancel_button, null);
        dialog.show();
    }

    @Override
    public void startRecording() {
    }

    @Override
    public void onReplyCompleted(@Nullable Bundle extras) {
        // commitAllowingStateLoss lets the editor be removed even after the state was saved, when
        // a normal commit would throw.
        if (replyEditorFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .remove(replyEditorFragment)
                    .commitAllowingStateLoss();
        }
        editorFrame.setVisibility(View.GONE);
        replyEditorFragment = null;
        editorContainer.setVisibility(View.GONE); // 隐藏编辑器区域


        // 恢复状态栏样式
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(
                    activity.getWindow(),
                    AppLifecycleManager.getInstance().getProtectionLevel(),
                    Color.WHITE, true);
        } else {
            StatusBarUtils.applyStatusBarStyle(activity.getWindow(), Color.WHITE, true);
        }
        if (AppConfig.REPLY_ENABLED)
            replyContainer.setVisibility(View.VISIBLE);
        else
            replyContainer.setVisibility(View.GONE);

        // A pending chapter part comment takes priority: it is finished with the returned reply's
        // uuid or cancelled, and the method returns before any note-reply handling.
        if (!StringUtils3.isEmpty(chapterId)) {
            if (extras != null) {
                boolean isPartComment = extras.getBoolean("isPartComment");
                CooperateNoteReply reply = extras.getParcelable("cooperateReply");
                if (isPartComment && reply != null) {
                    htmlEditor.addPartCommentEnd(chapterId, reply.getUuid());
                } else {
                    htmlEditor.cancelPartComment(chapterId);
                }


            } else {
                htmlEditor.cancelPartComment(chapterId);
            }


            // Reset so the next editor close is not treated as a chapter part comment.
            chapterId = "";
            currentReply = null;
            cooperateReply = null;

            return;
        }
        // Part-comment branch: the reply is merged into cooperateReplies only while the comment
        // part view is open; top-level replies (parent id -1) are skipped by the loop and never
        // added here.
        if (commentPartView.getVisibility() == View.VISIBLE) {
            if (extras != null && extras.getBoolean("isPartComment")) {
                CooperateNoteReply reply = extras.getParcelable("cooperateReply");
                if (reply != null) {
                    for (CooperateNoteReply parentReply : cooperateReplies) {
                        if (reply.getParent_id() == -1) {
                            continue;
                        }
                        // With currentReply set, the loop only searches the matching parent's
                        // second-level list and breaks; it does not insert the reply.
                        if (currentReply != null) {
                            if (reply.getParent_id() != parentReply.getId()) {
                                continue;
                            }
                            List<CooperateNoteReply> secondReplies = parentReply.getSecond_data();
                            if (secondReplies != null)
                                for (CooperateNoteReply secondReply : secondReplies) {
                                    if (StringUtils3.isEqual(secondReply.getUuid(), reply.getUuid())) {
                                        break;
                                    }
                                }
                        } else if (cooperateReply == null) {
                            cooperateReplies.add(reply);
                        } else {
                            List<CooperateNoteReply> secondReplies = parentReply.getSecond_data();
                            CooperateNoteReply target = parentReply;
                            // Finds the reply being answered: the parent itself when ids match,
                            // otherwise a second-level reply with the same id; parents that
                            // contain neither are skipped.
                            if (parentReply.getId() != cooperateReply.getId() && secondReplies != null) {
                                for (CooperateNoteReply secondReply : secondReplies) {
                                    if (secondReply.getId() == cooperateReply.getId()) {
                                        target = secondReply;
                                        break;
                                    }
                                }
                            }
                            if (target.getId() != cooperateReply.getId()) {
                                continue;
                            }
                            // The new reply always goes into the parent's second-level list, even
                            // when it answers a second-level reply, so threads stay two levels
                            // deep.
                            secondReplies = parentReply.getSecond_data();
                            if (secondReplies == null)
                                secondReplies = new ArrayList<>();
                            secondReplies.add(reply);
                            parentReply.setSecond_data(secondReplies);
                        }
                        // Stops after the first parent that was handled, so a reply is inserted at
                        // most once.
                        break;
                    }
                    // Called with the whole list after the loop, even when no parent matched, so
                    // the part-comment view is refreshed every time.
                    updatePartCooperateNoteReply(cooperateReplies, true, "");
                }
            }
            currentReply = null;
            cooperateReply = null;
            return;
        }
        if (extras != null) {
            //处理笔记回复,获取评论内容
            if (noteInfo == null) {
                return;
            }
            TopicReply reply = extras.getParcelable("reply");
            boolean isUpdate = false;
            // A cancelled editor returns no reply; the reply target is cleared so the next reply
            // goes to the top level.
            if (reply == null) {
                topicReply = null;
                return;
            }
            // Editing an existing reply: fields are copied into the object already in the list, so
            // no re-insert or count change is needed; an empty attachment list keeps the old
            // attachments.
            if (editingReply != null) {
                editingReply.setContent(reply.getContent());
                editingReply.setImg_data(reply.getImg_data());
                editingReply.setUpdateText(reply.getUpdateText());
                editingReply.setAtTo(reply.getAtTo());
                if (reply.getAttachment() != null && reply.getAttachment().size() > 0) {
                    editingReply.setAttachment(reply.getAttachment());
                }
                if (detailAdapter != null) {
                    detailAdapter.notifyDataSetChanged();
                }
                // A set summaryUuid means a mailbox reply and picks the mailbox hint; this hint
                // choice is repeated on every exit path.
                if (!StringUtils3.isEmpty(summaryUuid)) {
                    //信箱回复
                    replyInput.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
                } else {
                    replyInput.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
                }
                isUpdate = true;
                editingReply = null;
                topicReply = null;
            }

            // New reply: topicReply set means it answers an existing reply, otherwise it is a new
            // top-level reply.
            if (!(isUpdate)) {
                if (topicReply != null) {
                    if (topicReply.getParent_id() < 0) {
                        topicReply.setExpend(true);
                    }
                    TopicReply foundParent = null;
                    TopicReply foundTarget = null;
                    // Labeled loop so a match inside a second-level list exits both loops at once.
                    loop:
                    for (TopicReply parentReply : topicReplies) {
                        List<TopicReply> secondReplies = parentReply.getSecond_data();
                        if (parentReply.getId() != topicReply.getId() && secondReplies != null) {
                            for (TopicReply secondReply : secondReplies) {
                                if (secondReply.getId() == topicReply.getId()) {
                                    parentReply.setExpend(true);
                                    foundParent = parentReply;
                                    foundTarget = secondReply;
                                    break loop;
                                }
                            }
                        } else if (parentReply.getId() == topicReply.getId()) {
                            foundParent = parentReply;
                            foundTarget = parentReply;
                            break;
                        }
                    }
                    // If the replied-to reply is no longer in topicReplies, the new reply is
                    // dropped from the local list.
                    if (foundParent != null) {
                        // Only a reply to a second-level reply records whom it answers; replies to
                        // a top-level reply carry no replyTo.
                        if (!foundTarget.equals(foundParent)) {
                            TopicReply replyTo = new TopicReply();
                            replyTo.setReplyToUid(topicReply.getCreater_id());
                            replyTo.setReplyToPuid(topicReply.getCreaterPuid());
                            replyTo.setReplyToName(topicReply.getCreater_name());
                            reply.setReplyTo(replyTo);
                        }
                        if (foundParent.getSecond_data() == null) {
                            foundParent.setSecond_data(new ArrayList<>());
                        }
                        foundParent.getSecond_data().add(reply);
                    }
                } else {
                    reply.setExpend(true);
                    reply.setParent_id(-1);
                    // Order 2 appends new top-level replies at the end; any other order puts them
                    // first.
                    if (replyOrder.getOrders() == 2) {
                        topicReplies.add(reply);
                    } else {
                        topicReplies.add(0, reply);
                    }
                }
                // Only top-level replies raise the counts; nested replies leave replyCount and the
                // note's reply count unchanged.
                if (topicReply == null) {
                    replyCount++;
                    noteInfo.setReply_count(noteInfo.getReply_count() + 1);
                }
                sortReplies();
                fillNoteItems(false);
                topicReply = null;
                if (!StringUtils3.isEmpty(summaryUuid)) {
                    //信箱回复
                    replyInput.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
                } else {
                    replyInput.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
                }
                if (detailAdapter != null) {
                    detailAdapter.notifyDataSetChanged();
                }
            }

            refreshReplyList();
        } else {
            if (!StringUtils3.isEmpty(summaryUuid)) {
                //信箱回复
                replyInput.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
            } else {
                replyInput.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
            }
            editingReply = null;
            topicReply = null;
        }
        updateReplyFooter();
        refreshReplyHint();
    }

    public final NoticeBody buildTeachPlanNotice(int currentTab) {
        TeachPlanBody.TeachPlanType changeTab = TeachPlanBody.TeachPlanType.CHANGE_TAB;
        TeachPlanBody teachPlanBody = new TeachPlanBody(changeTab,
                new TeachPlanBody.TeachPlanData(currentTab, lessonPlan.getId() + "", changeTab.name()));
        return new NoticeBody(NoticeBody.MsgType.TEACH_PLAN.ordinal(), teachPlanBody);
    }

    /**
     * "opt" 0 ends the teaching-plan cast; startScreenCast sends the same map with "opt" 1.
     */
    public final void sendStopCast() {
        //判断资源类型，发送对应的关闭广播
        if (sourceType == CommonConstants.TYPE_TEACHING_PLAN) {
            ClassCastScreenManager cassCastScreenManager = ClassCastScreenManager.getInstance();
            HashMap<String, String> map = new HashMap<>();
            map.put("courseId", courseId);
            // classId is sent only when it is not blank; a blank classId is left out of the map.
            if (CommonUtils2.isNotBlank(classId)) {
                map.put("classId", classId);
            }
            map.put("teachingPlanId", teachPlanId);
            map.put("uid", AccountManager.getInstance().getAccount().getPuid());
            map.put("opt", "0");
            cassCastScreenManager.sendMapData(map);
        }
    }

    public final void openMemberPage() {
        Intent intent = new Intent(getContext(), CooperateNoteMemberActivity.class);
        intent.putExtra("noteCid", getNoteCid());

        intent.putExtra("createrPuid", noteInfo == null ? "" : noteInfo.getCreaterPuid());

        startActivity(intent);
    }

    /**
     * Gathers attachment ids for lesson and teaching plans only; the callback may arrive off the
     * main thread.
     */
    public final void loadAttachmentAids() {

        if (sourceType == CommonConstants.TYPE_LESSON_PLAN || sourceType == CommonConstants.TYPE_TEACHING_PLAN) {
            if (htmlEditor != null) {
                htmlEditor.getAllAnnex(new IdentifiedBase() {
                    @Override
                    public void process(String str) {
                        if (!StringUtils3.isEmpty(str)) {
                            try {
                                List<Attachment> atts = AttachmentParser.parseAttachmentList(str);
                                if (atts == null || atts.isEmpty()) {
                                    return;
                                }
                                final StringBuilder aids = new StringBuilder();
                                for (Attachment attachment : atts) {
                                    // Only type-15 attachments whose course has atype 41 are kept,
                                    // each id followed by a comma, e.g. "12,34,".
                                    if (attachment.getAttachmentType() == 15) {
                                        AttChatCourse course = attachment.getAtt_chat_course();
                                        if (course != null && course.getAtype() == 41) {
                                            aids.append(course.getAid() + "");
                                            aids.append(",");
                                        }
                                    }
                                }

                                // The result is posted to the handler so it reaches the fragment
                                // on the handler's thread.
                                getHandler(ShowNoteFragmentNew.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        forwardAids(ShowNoteFragmentNew.this, aids.toString());
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }
        }
    }

    public final void startScreenCast() {
        if (sourceType == CommonConstants.TYPE_TEACHING_PLAN) {
            // The listener is bound before the start message is sent, so no cast reply is missed.
            bindScreenCastListener();
            ClassCastScreenManager cassCastScreenManager = ClassCastScreenManager.getInstance();
            HashMap<String, String> map = new HashMap<>();
            map.put("courseId", courseId);
            if (CommonUtils2.isNotBlank(classId)) {
                map.put("classId", classId);
            }
            map.put("teachingPlanId", teachPlanId);
            map.put("uid", AccountManager.getInstance().getAccount().getPuid());
            map.put("opt", "1");
            cassCastScreenManager.sendMapData(map);
            screenCastController.updateScreenCastControl();
            KeyboardUtils.observeKeyboard(getActivity(), keyboardListener);
        }
    }

    public final void showDeletePopup() {
        this.actionBar = new NoteEditorMenu(getContext());
        this.actionBar.setOnMenuItemClickListener(new NoteEditorMenu.NoteEditorMenuListener() {
            @Override
            public void onDismissed() {
            }

            @Override
            public void onSave() {
                loadAllReplies(ShowNoteFragmentNew.this);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDelete() {
                ShowNoteFragmentNew.this.showDeleteDialog2();
            }
        });
        // Button state is set before the popup is shown so the first frame is already right.
        updateActionButtons();
        actionBar.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().register(actionBar);
    }

}
