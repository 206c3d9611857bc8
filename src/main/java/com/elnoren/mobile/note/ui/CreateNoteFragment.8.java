package com.elnoren.mobile.note.ui;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.MessageHost;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.chat.ui.ChatExpressionCallback;
import com.elnoren.mobile.chat.ui.RecentImagePopup;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHolder;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.util.NoteAttachUtil;
import com.elnoren.mobile.note.widget.ContentTextView;
import com.elnoren.mobile.note.widget.ContentView;
import com.elnoren.mobile.note.widget.SelectNoteGroupPopup;
import com.elnoren.mobile.util.AlbumBucketLoader;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.record.ui.RecordVoiceFragment;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.event4.PanelState;
import app.event2.CidPayload;
import chat.StreamStartedEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.UUID;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 笔记新建Fragment
 *
 */
@NBSInstrumented
public class CreateNoteFragment extends BaseFragment2
        implements BackPressHandler, View.OnClickListener,
        ChatExpressionCallback, RecordVoiceFragment.RecordVoiceListener,
        View.OnTouchListener,
        CoverGuideManager.CoverDismissListener,
        ContentTextView.OnCursorChangeListener {


    public static String currentNoteCid = null;

    /**
     * 当前编辑状态
     */
    public boolean isEditing = false;

    /**
     * 默认无操作
     */

    public static final int NO_OPERATION = 0;

    /**
     * Upper bound on images in one note.
     */
    public int maxImageCount = 32;


    /**
     * Request code used when starting NoteLinkerActivity for a result.
     */
    public static int REQUEST_NOTE_LINKER = 65335;

    public NoteBookDao attachmentDao;

    public NoteAttachmentHolder attachmentManager;

    public ViewGroup bodyLayout;
    public EditText editText;
    public ContentView contentView;

    public TextView editHintView;
    public View coverView;//新手指引
    public View anchorView;
    public PopupWindow notebookPopup;
    public View anchorView2;
    public CreateNoteMenuPopup attachPopup;

    public RecentImagePopup chatHelper;
    public ImageView attachIcon;
    public CreateNoteMenuPopup draftConfirmDialog;
    public String draftText2;
    public File tempFile;
    public Handler handler = new Handler();
    public Note note;
    public TextView backView;
    public TextView collapseView;
    public TextView titleView2;
    public boolean autoSave = true;

    public Timer autoSaveTimer;

    public boolean hasOriginalNote2 = false;

    public boolean hasContentChanged = false;

    public boolean hasPendingMedia = false;//是否有未上传的录音
    public long lastPauseTime = 0L;//最后一次onPause时间
    public String recordSessionId;

    public AlbumBucketLoader mediaPicker;

    public String action = "";

    public ArrayList<ForwardPictureInfo> forwardPictures = null;

    public static String voiceTag = "voice";

    public int pendingAction = NO_OPERATION;//操作类型

    public NoteBook noteBook;
    public SelectNoteGroupPopup notebookPicker;

    public VoiceUploadManager attachmentUploader;

    public int noteMode;

    public int viewHeight;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.note.ui.CreateNoteFragment", container);
        anchorView2 = inflater.inflate(R.layout.create_note_view, null);
        initView(anchorView2);
        View rootView = anchorView2;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.note.ui.CreateNoteFragment");
        return rootView;
    }

    @Override
    public void onDestroy() {
        GroupSelector.getInstance().clearSelectorCallback();

        // Unregisters from EventBus so the subscriber methods stop receiving events after
        // destruction.
        EventBus.getDefault().unregister(this);
        // 取消自动保存定时器
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }
        // Static field shared across instances, reset here so no stale note cid outlives the page.
        currentNoteCid = null;

        coverView.setVisibility(View.GONE);

        // Leaving the page counts as having shown the first-note guide, and the dismiss listener
        // is cleared so the manager holds no callback to this fragment.
        CoverGuideManager.getInstance().markFirstCreateNoteCoverShown(activity);
        CoverGuideManager.getInstance().setDismissListener(null);

        if (attachPopup != null) {
            attachPopup.dismiss();
        }

        // 释放本页面使用的录音 session
        AudioRecordManager.releaseIfSource(recordSessionId);

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The cloud-disk receiver is removed only if the host activity is a MessageHost and a
        // receiver exists.
        if (getActivity() instanceof MessageHost && dalneTiaResultListener != null) {
            ((MessageHost) getActivity()).removeMessageReceiver(dalneTiaResultListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Keeps the latest laid-out height of the view.
        viewHeight = bottom - top;
        super.onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        lastPauseTime = System.currentTimeMillis();
        // Posts panel state true only when content changed and there is no unuploaded recording.
        // onResume posts the matching false under the same condition.
        if (hasContentChanged && !hasPendingMedia) {
            PanelState ps = new PanelState(true);
            EventBus.getDefault().post(ps);
        }

        // Released on every pause and rebuilt in onResume, so it is null while the page is paused.
        mediaPicker.release();
        mediaPicker = null;
        // 隐藏软键盘
        ImageLoader2.hideSoftInput(activity, editText);


    }

    @Subscribe
    public void onPauseRecordVoice(StreamStartedEvent event) {
        // When a stream starts while the content has changed, the recording state is toggled.
        if (hasContentChanged)
            toggleRecording();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.note.ui.CreateNoteFragment");
        super.onResume();

        // Forwarded pictures are added 200 ms after resume. The list is cleared afterwards, so
        // later resumes do not insert them again. Each picture gets a random UUID as its code and
        // is stored before being inserted. Entries with an empty local path leave their slot in
        // the array null.
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                //转发过来的图片加入内容
                if (forwardPictures != null && !forwardPictures.isEmpty())
                {
                    //附加图片
                    NoteImage[] images = new NoteImage[forwardPictures.size()];
                    for (int i = 0; i < forwardPictures.size(); i++) {
                        ForwardPictureInfo forwardPictureInfo = forwardPictures.get(i);
                        if (!TextUtils.isEmpty(forwardPictureInfo.getLocalPath())) {
                            String path = forwardPictureInfo.getLocalPath();
                            NoteImage t_image = new NoteImage();
                            t_image.setLocalPath(path);
                            t_image.setUploadOriginal(false);
                            t_image.setCode(UUID.randomUUID().toString());
                            getNoteImageDao().insertImage(t_image);
                            images[i] = t_image;
                        }
                    }
                    contentView.insertImages(images);
                    forwardPictures.clear();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 200);

        lastPauseTime = 0;
        // Mirrors onPause: panel state false is posted only when content changed and no recording
        // is waiting to upload.
        if (hasContentChanged && !hasPendingMedia) {
            PanelState ps = new PanelState(false);
            EventBus.getDefault().post(ps);
        }
        // Recreated on every resume because onPause releases it and sets it to null.
        mediaPicker = new AlbumBucketLoader(getContext());
        // 没有action时弹出软键盘
        if (TextUtils.isEmpty(action)) {
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    View focusView = activity.getCurrentFocus();
                    if (focusView != null) {
                        ImageLoader2.showSoftInput(activity, focusView);
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 300);
        }
        // The draft text is processed 100 ms after resume, so it runs before the forwarded-image
        // and keyboard tasks.
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                processDraftText("");
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 100);
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.note.ui.CreateNoteFragment");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera output file is kept across recreation under the key "mTakePhoto".
        outState.putSerializable("mTakePhoto", tempFile);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.note.ui.CreateNoteFragment", this);
        super.onStart();

        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.note.ui.CreateNoteFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the root view closes the recent-image popup and the guide cover. Returning
        // true consumes the event.
        if (chatHelper.isShowing()) {
            chatHelper.dismiss();
        }
        if (coverView.getVisibility() == View.VISIBLE) {
            coverView.setVisibility(View.GONE);
            CoverGuideManager.getInstance().markFirstCreateNoteCoverShown(activity);
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Root touches are routed to onTouch.
        view.setOnTouchListener(this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The saved file is restored only when none is already set.
        if (tempFile == null && savedInstanceState != null) {
            tempFile = (File) savedInstanceState.getSerializable("mTakePhoto");
        }
    }

    /**
     * Actions are keyed by the string resource id of the chosen menu item. Some items have empty
     * branches and do nothing here.
     */
    @Override
    public void onPageSelected(int resId) {
        if (resId == R.string.attach_video) {
            VideoUploadHelper.openVideoSelector(activity);
        } else if (resId == R.string.attach_take_pic) {
            openCamera();
        } else if (resId == R.string.attach_picture) {
            openAlbumSelector();
        } else if (resId == R.string.attach_note) {
            // 65321 and 65317 are passed to the note selector together with the current
            // attachments.
            NoteAttachUtil.openNoteSelector(activity, 65321, 65317, attachmentManager.getItems());
        } else if (resId == R.string.attach_vote) {
        } else if (resId == R.string.attach_my) {
            openResourceSelector();
        } else if (resId == R.string.attach_qa) {
            openWebPageViewer();
        } else if (resId == R.string.attach_topic) {
        } else if (resId == R.string.attach_live) {
            ensureLoginThenRun();
        } else if (resId == R.string.attach_sign_in) {
            openWebPageWithPost();
        } else if (resId == R.string.attach_preemptive_answer) {

        } else if (resId == R.string.attach_sel_person) {
        } else if (resId == R.string.attach_red_packet) {
            openRedPacket();
        } else if (resId == R.string.attach_group) {
            openGroupPickerSecond();
        } else if (resId == R.string.attach_chat_group) {
            openChatGroupSelector();
        } else if (resId == R.string.attach_voice) {
            handleBack();
        } else if (resId == R.string.attach_remind) {
            openAddReminder();
        } else if (resId == R.string.attach_linker) {
            startNoteLinker();
        } else if (resId == R.string.attach_yun_pan) {
            chooseCloudResources();
        } else if (resId == R.string.attach_local_file) {
            showFileSourcePopup();
        } else if (resId == R.string.attach_location) {
            openLocationMap();
        } else if (resId == R.string.attach_microcourse) {
            openClassList();
        } else if (resId == R.string.attach_grade) {
            openGradeCreate();
        }
    }

    public final void finishActivity() {
        activity.finish();
    }


    public void showDiscardDialog2() {
        CustomerDialog dialog = new CustomerDialog(activity);

        // The message depends on whether a recording is still waiting to upload. Confirming
        // discards the note, and cancelling does nothing.
        if (hasPendingMedia) {
            dialog.addMessage("录音未上传，是否放弃上传？");
        } else {
            dialog.addMessage(com.elnoren.libhtmleditor.R.string.recode_not_finish_message);
        }
        dialog.setNegativeButton(R.string.cancel, null).
                setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        discardNote();
                    }
                });
        dialog.show();
    }


    /**
     * The auto-save timer is cancelled before the explicit save, so a timed save does not run
     * alongside it.
     */
    public final void setSyncAndSave(boolean isSync) {
        hasOriginalNote2 = isSync;
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }
        saveNote(false);
    }

    /**
     * 显示笔记本选择弹出框
     *
     * @param v 弹出框的锚点视图
     */
    public final void showNoteBookPopup(View v) {
        // 根据笔记本状态(是否公开)设置不同的标题图标
        if (noteBook != null && noteBook.getOpenedState() > 0) {
            titleView2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, R.drawable.blue_ic_down, 0);
        } else {
            titleView2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
        }
        titleView2.setCompoundDrawablePadding(12);
        // 隐藏软键盘和系统面板
        ImageLoader2.hideSoftInput(activity, editText);
        hidePanel();
        // The picker is built lazily and set to null on dismiss, so each showing builds a fresh
        // popup.
        if (notebookPicker == null) {
            notebookPicker = new SelectNoteGroupPopup();
            notebookPopup = notebookPicker.buildPopup(activity);
        }

        notebookPicker.setListener(new SelectNoteGroupPopup.OnRecentSelectListener() {
            @Override
            public void onHistorySelected(ForwardHistory forwardHistory) {
                NoteNavigator.forward(activity, CreateNoteFragment.this,
                        forwardHistory, new NoteNavigator.ChangeFolderListener() {
                    @Override
                    public void onGroupChanged(Group group, boolean isSuccess) {
                        notebookPopup.dismiss();
                        if (isSuccess) {
                            // Edit status 5 is set before finishing, once the note has been moved
                            // to a group.
                            note.setEditStatus(5);
                            activity.finish();
                        }
                    }

                    @Override
                    public void onNoteBookChanged(NoteBook _noteBook, boolean isSuccess) {
                        if (isSuccess) {
                            // A notebook cid of "-1" means no notebook. The note's tag is then
                            // cleared and its notebook cid set to an empty string.
                            if ("-1".equals(_noteBook.getCid())) {
                                noteBook = null;
                            } else {
                                noteBook = _noteBook;
                            }
                            if (noteBook != null) {
                                note.setTag(noteBook.getTag());
                                note.setNotebookCid(noteBook.getCid());
                            } else {
                                note.setTag(null);
                                note.setNotebookCid("");
                            }
                            refreshNoteBookTitle();
                        }
                        notebookPopup.dismiss();
                    }
                }, true);
            }


            @Override
            public void onCreateNoteBookClick() {
                createNewNoteBook();
            }

            @Override
            public void onShowAllClick() {
                showAllNoteBooks();
            }
        });
        // "-1" is passed when no notebook is selected, matching the check above.
        notebookPicker.setNoteBookTarget(noteBook == null ? "-1" : noteBook.getCid());
        notebookPopup.setOutsideTouchable(true);
        notebookPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (noteBook != null && noteBook.getOpenedState() > 0) {
                    titleView2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, R.drawable.blue_ic_down, 0);
                } else {
                    titleView2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
                }
                titleView2.setCompoundDrawablePadding(12);

                collapseView.setText(activity.getString(R.string.create_group_complete));
                // After 50 ms, focus is restored either to the title editor or to the saved
                // content focus and cursor position.
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (isWaitingUpload()) {
                            editText.requestFocus();
                            editText.requestFocusFromTouch();
                            editText.setSelection(getTitleSelection());
                            ImageLoader2.showSoftInput(activity, editText);
                        } else {
                            contentView.requestFocusAt(contentView.focusPosition, contentView.cursorPosition);
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 50);
                resetPopupState();
                notebookPicker = null;
            }
        });
        // On API 24 and 25 the popup is placed explicitly in the window, 1 px below the bottom of
        // the anchor. Other versions use showAsDropDown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            int[] location = new int[2];
            anchorView.getLocationInWindow(location);
            notebookPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1] + anchorView.getHeight() + 1);
        } else {
            notebookPopup.showAsDropDown(anchorView);
        }

        collapseView.setText("收起");
        collapseView.setTextColor(getResources().getColor(R.color.blue_0099ff));
        PopupManager.getInstance().addPopup(notebookPopup);
    }


    @Override
    public void onSmileSelected(SmileUtils.SmileData smileData) {

    }


    /**
     * Formats a byte count with one decimal digit, truncated rather than rounded. Under 1024 bytes
     * it returns the raw count, e.g. 500 -> "500B". 2047 -> k=1, fraction 1023*10/1024=9 ->
     * "1.9KB". 1572864 -> m=1, fraction 524288*10/1048576=5 -> "1.5MB". Negative sizes give k<=0
     * and fall through to the "B" branch.
     */
    public String formatFileSize(long size) {
        long k = size / 1024;
        if (k > 0) {
            long m = size / (1024 * 1024);
            if (m > 0) {
                return m + "." + ((size % (1024 * 1024)) * 10 / (1024 * 1024)) + "MB";
            } else {
                return k + "." + ((size % (1024)) * 10 / (1024)) + "KB";
            }
        } else {
            return size + "B";
        }
    }


    public final void startNoteLinker() {
        Intent intent = new Intent(activity, NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_NOTE_LINKER);
    }

    @Subscribe
    public void refreshNoteList(CidPayload cid) {
        String editCid = cid.getCid();
        Object obj = cid.getPayload();
        // Events for other notes are ignored. Even for this note, the result is not applied in
        // NOTE_MODE_SKIP_REFRESH mode.
        if (StringUtils3.isEqual(editCid, note.getCid())) {
            if (noteMode != CommonConstants.NOTE_MODE_SKIP_REFRESH) {
                handleSaveResult(obj);
            }
        }
    }


    /**
     * Called when a recorded voice attachment is ready. Removes the recorder child fragment,
     * clears the temporary attachment and resets both change flags, then decides whether to
     * upload. This runs before any pending save or exit below, so those see the cleared state.
     */
    @Override
    public void onAttachmentReady(final Attachment attachment) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        // 清除临时状态
        note.setTempAttachment_str(null);
        note.setTempAttachment(null);
        hasContentChanged = false;
        hasPendingMedia = false; // 重置待上传标记

        editHintView.setVisibility(View.GONE);
        contentView.setIsEdit(true);
        hidePanel();

        // 语音附件加入上传队列
        UploadAttachment uploadAttachment = new UploadAttachment();
        uploadAttachment.setAttachment(attachment);
        uploadAttachment.setAttachmentType(26);
        uploadAttachment.setId(note.getCid());
        uploadAttachment.setFrom(CommonConstants.FROM_NOTE);
        // Action 2 means the page is about to leave, so the voice is not queued for upload here.
        if (pendingAction != 2) {
            attachmentUploader.enqueueVoiceUpload(uploadAttachment);
        }

        // 插入语音卡片到 contentView
        if (attachment != null) {
            addAttachment3(attachment);
            initNoteList();
        }

        // 处理挂起操作
        if (pendingAction == 1) {
            saveNote();
            pendingAction = 0;
        } else if (pendingAction == 2) {
            note.setEditStatus(5);
            activity.setResult(Activity.RESULT_OK);
            handleBackPressed();
            pendingAction = 0;
        }
    }


    public final void forceSaveNote() {
        shareNote();
    }
}
