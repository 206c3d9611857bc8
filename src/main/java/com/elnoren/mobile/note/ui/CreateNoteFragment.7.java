package com.elnoren.mobile.note.ui;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.RequiresApi;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.files.Result;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.chat.ui.ChatExpressionCallback;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.DalneTiaIntents;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.AttachmentBuilder;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.login.BindPhoneHelper;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHolder;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.dao.LocalNoteDao;
import com.elnoren.mobile.note.widget.ContentTextView;
import com.elnoren.mobile.note.widget.ContentView;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.record.ui.RecordVoiceFragment;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.ImageLoader2;
import app.event4.PanelState;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class CreateNoteFragment extends BaseFragment2 implements BackPressHandler,
        View.OnClickListener, ChatExpressionCallback, RecordVoiceFragment.RecordVoiceListener, View.OnTouchListener,
        CoverGuideManager.CoverDismissListener, ContentTextView.OnCursorChangeListener {
    public static String extraText;
    public static int REQUEST_NOTE_LINKER = 65335;

    public Note note;
    public NoteBook noteBook;
    public boolean isModified;
    public CreateNoteMenuPopup attachPopup;
    public CreateNoteMenuPopup draftConfirmDialog;
    public boolean autoSave = true;
    public boolean hasOriginalNote;
    public LocalNoteDao noteDao2;
    public int noteMode;
    public TextView titleView2;
    public int panelState = 0;
    public TextView backView;
    public TextView collapseView;
    public ViewGroup bodyLayout;
    public ContentView contentView;
    public EditText editText;
    public ImageView addImageView;
    public ImageView albumIcon;
    public ImageView attachView;
    public ImageView deleteView;
    public ImageView cloudSyncView;
    public ImageView keyboardToggleView;
    public ImageView modeToggleView;
    public ImageView closeView;
    public TextView wordCountView;
    public ImageView attachIcon;
    public File tempFile;
    public boolean hasVoiceRecord;
    public PopupWindow noteBookPopup;
    public Note originalNote;
    public boolean hasContentChanged = false;
    public boolean hasPendingMedia = false;
    public View coverView;
    public NoteAttachmentHolder attachmentManager;
    public List<String> attachmentIds = new ArrayList<>();
    public boolean isCursorActive = false;
    public int cursorPosition = 0;
    public boolean autoSave2 = true;
    public boolean isDraftSaved = false;

    /**
     * Routes every returned result by request code. Most branches only act on RESULT_OK, and
     * several also require a non-null Intent. Branches that fall through instead of returning end
     * at addSelectedImages, which runs with the images gathered here, or with an empty list when
     * no image branch added any.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Collects the images picked by the camera or gallery branches so a single
        // addSelectedImages call at the end handles them. Every other branch leaves it empty.
        List<AlbumItem> selectedBmp = new ArrayList<>();
        if (requestCode == 62241) {
            if (resultCode == Activity.RESULT_OK) {
                JCameraResult result = data.getParcelableExtra("data");
                if (result != null) {
                    int optMode = result.getOptMode();
                    if (optMode == 1) {
                        //处理拍照图片
                        List<Uri> uris = result.getImageUris();
                        if (uris == null || uris.isEmpty()) {
                            // Returning here skips the final addSelectedImages call, which is
                            // harmless because no images were collected.
                            return;
                        }
                        for (Uri uri : uris) {
                            String path = uri.getPath();
                            AlbumItem item = new AlbumItem();
                            item.setMediaPath(path);
                            selectedBmp.add(item);
                        }
                        // Keeps the last captured image as tempFile. getSchemeSpecificPart is used
                        // here while the loop above uses getPath.
                        tempFile = new File(uris.get(uris.size() - 1).getSchemeSpecificPart());
                    } else if (optMode == 2) {
                        //处理拍视频
                        Uri uri = result.getVideoUri();
                        // Camera video results take the same upload path as picked or recorded
                        // media.
                        uploadVoiceFromUri(uri);
                    }
                }
            }
        } else if (requestCode == 62242) {
            if (resultCode == Activity.RESULT_OK) {
                handleAlbumResult(AlbumSelector.getResult(data));
            }
        } else if (requestCode == 65320) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null) {
                    addAttachmentList(attachmentList);
                    initNoteList();
                }
            }
        } else if (requestCode == 65317 && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                String dataHolderId = data.getStringExtra("_note_data_holder_id");
                ArrayList result = new ArrayList<>();
                if (!TextUtils.isEmpty(dataHolderId)) {
                    DataHolder holder = DataHolder.findById(dataHolderId, SelectNoteData.class);
                    if (holder != null) {
                        SelectNoteData selectNoteData = (SelectNoteData) holder.take();
                        if (selectNoteData != null) {
                            result.addAll(selectNoteData);
                        }
                    }
                }
                if (result.isEmpty()) {
                    return;
                }
                // The unchecked cast is fine because only Parcelable elements are read, and each
                // one is type-tested below. Notebooks become notebook attachments, and Note or
                // NoteInfo entries become forwarded note attachments. Anything else is skipped.
                for (Parcelable obj1 : (ArrayList<Parcelable>) result) {
                    if (obj1 instanceof NoteBook) {
                        Attachment attachment = AttachmentBuilder.notebookToAttachment((NoteBook) obj1);
                        if (attachment != null) {
                            appendAttachment(attachment);
                        }
                        continue;
                    }
                    if (!(obj1 instanceof Note) && !(obj1 instanceof NoteInfo)) {
                        continue;
                    }
                    // A NoteInfo is cast to Note here, so this only works when NoteInfo is a Note
                    // subtype.
                    Note note = (Note) obj1;
                    addAttachment2(ForwardAttachmentFactory.createNoteAttachment(activity, note, AccountManager.getInstance().getAccount()));
                }
                // The list is refreshed once after all the selected notes have been added, not
                // once per note.
                initNoteList();
            }
        } else if (requestCode == 65321 && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                Note booknote = data.getParcelableExtra("note");
                if (booknote != null) {
                    ArrayList<Note> list = new ArrayList<>();
                    list.add(booknote);
                    addNotes(list);
                }
                initNoteList();
            }
        } else if (requestCode == 65346) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Attachment att = data.getParcelableExtra("attachment");
                // The id is recorded after the attachment is inserted, which keeps attachmentIds
                // in step with what the content holds.
                insertAttachment(att);
                initNoteList();
                attachmentIds.add(AttachmentHelper.getAttachmentId(att));
            }
        } else if (requestCode == 65348 && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList selectedItems = data.getParcelableArrayListExtra("selectedItems");
                if (selectedItems != null) {
                    addConversationAttachments(selectedItems);
                }
                initNoteList();
            }
        } else if (requestCode == 888) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<NoteBook> noteBookList = data.getParcelableArrayListExtra("selectedNotebooks");
                if (noteBookList != null && !noteBookList.isEmpty()) {
                    NoteBook noteBook1 = noteBookList.get(0);
                    // A cid of "-1" stands for choosing no notebook. The notebook field is
                    // cleared, and the note loses its tag and gets an empty notebook cid.
                    noteBook = TextUtils.equals("-1", noteBook1.getCid()) ? null : noteBook1;
                    if (noteBook != null) {
                        if (note != null) {
                            // An empty notebook tag leaves the note's existing tag unchanged
                            // instead of clearing it.
                            if (!TextUtils.isEmpty(noteBook.getTag())) {
                                note.setTag(noteBook.getTag());
                            }
                            note.setNotebookCid(noteBook.getCid());
                        }
                    } else {
                        if (note != null) {
                            note.setTag(null);
                            note.setNotebookCid("");
                        }
                    }
                    // An opened state above zero shows the public title icon. Zero, or no notebook
                    // at all, shows the plain icon.
                    if (noteBook != null && noteBook.getOpenedState() > 0) {
                        titleView2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon,
                                0,
                                R.drawable.blue_ic_down,
                                0);
                    } else {
                        titleView2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon,
                                0,
                                R.drawable.blue_ic_down,
                                0);
                    }
                    titleView2.setCompoundDrawablePadding(12);
                    refreshTitle();
                }
            }
            // The notebook popup is dismissed whatever the result, including when the picker is
            // cancelled.
            if (noteBookPopup != null) {
                noteBookPopup.dismiss();
            }
        } else if (requestCode == 62246) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Attachment att = data.getParcelableExtra("attachment");
                addAttachment3(att);
                initNoteList();
            }
        } else if (requestCode == 62247) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                RemindBean remindBean = data.getParcelableExtra("reminder");
                if (remindBean != null) {
                    AttRemind attRemind = new AttRemind();
                    attRemind.setHappenTime(remindBean.happenTime);
                    attRemind.setRemindContent(remindBean.remindContent);
                    attRemind.setCreatTime(remindBean.getCreatTime());
                    attRemind.setRemindId(remindBean.getId());
                    attRemind.setRemindTime(remindBean.getRemindTime());
                    attRemind.setRemindBean(remindBean);

                    Attachment attachment = new Attachment();
                    // Type 27 is the reminder attachment type, and it carries the AttRemind built
                    // above.
                    attachment.setAttachmentType(27);
                    attachment.setAtt_remind(attRemind);

                    addAttachment3(attachment);
                    initNoteList();
                }
            }
        } else if (requestCode == 62245) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // This extra is read as Serializable, while most other branches read Parcelable
                // lists.
                List<Attachment> attMents = (List<Attachment>) data.getSerializableExtra("attachMents");
                if (attMents != null && !attMents.isEmpty()) {
                    for (Attachment attachment : attMents) {
                        addAttachment3(attachment);
                        // The list is refreshed after every single attachment, so N attachments
                        // cause N refreshes.
                        initNoteList();
                    }
                }
            }
        } else if (requestCode == 65331) {
            if (resultCode == Activity.RESULT_OK) {
                uploadVoiceFromUri(data.getData());
            }
        } else if (requestCode == 65332) {
            //获取视频录制
            if (resultCode == Activity.RESULT_OK) {
                String path = data.getStringExtra("video_uri");
                // A path passed through the "video_uri" extra is turned into a file Uri before
                // upload. A null path would fail in new File.
                uploadVoiceFromUri(Uri.fromFile(new File(path)));
            }
        } else if (requestCode == 61222 && resultCode == Activity.RESULT_OK) {
            //图片合集
            if (remainingImageCount() <= 0) {
                CxToast.makeText(activity, "一篇笔记最多包含99999张图片哦").show();
                return;
            }
            List<AlbumItem> selectedBitmapList = (ArrayList) data.getSerializableExtra("selectedImages");
            if (selectedBitmapList != null) {
                selectedBmp.addAll(selectedBitmapList);
            }
        } else if (requestCode == REQUEST_NOTE_LINKER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                handleSharedWebPage(data);
            }
        } else if (requestCode == 65315) {
            if (resultCode == Activity.RESULT_OK) {
                List<AlbumItem> selectedBitmapList = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                if (selectedBitmapList != null && !selectedBitmapList.isEmpty()) {
                    // This replaces anything collected so far with what the album returned, and
                    // clears it when the result is null or empty.
                    selectedBmp.clear();
                    selectedBmp.addAll(selectedBitmapList);
                } else {
                    selectedBmp.clear();
                }
                // Image content is re-synced to the album result directly. The early return skips
                // addSelectedImages so the images are not added twice.
                contentView.syncImagesWithAlbum(selectedBitmapList);
                return;
            }
        } else if (requestCode == 62272) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Result dalneTiaResult = data.getParcelableExtra("result");
                ArrayList<Uri> uriList = dalneTiaResult != null ? dalneTiaResult.getFileUriList() : null;
                if (uriList != null && !uriList.isEmpty()) {
                    UploadParams mUploadParams = new UploadParams();
                    String uploadPath = "/Upload-Files";
                    mUploadParams.setDestination(uploadPath);
                    // Selected cloud-disk files are uploaded under "/Upload-Files", and the
                    // resulting attachments come back through the 65332 request.
                    mUploadParams.setMode(2);
                    startActivityForResult(DalneTiaIntents.createUploadIntent(getContext(), uriList, mUploadParams), 65332);
                }
            }
        } else if (requestCode == 65332) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList attachmentList = data.getParcelableArrayListExtra("data");
                if (attachmentList != null && !attachmentList.isEmpty()) {
                    addAttachments(DalneTiaFileUtils.toAttachmentList(attachmentList));
                    initNoteList();
                }
            }
        } else if (requestCode == 40976) {
            // This runs for any result code, including cancel.
            toggleRecording();
        } else if (requestCode == 65360) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null && !attachmentList.isEmpty()) {
                    Iterator i = attachmentList.iterator();
                    while (true) {
                        if (!i.hasNext())
                            break;
                        Attachment att = (Attachment) i.next();
                        addAttachment(att);
                        initNoteList();
                    }
                }
            }
        } else if (requestCode == 65361 && resultCode == Activity.RESULT_OK && data != null) {
            List<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
            if (attachmentList != null && !attachmentList.isEmpty()) {
                Iterator i = attachmentList.iterator();
                while (true) {
                    if (!i.hasNext())
                        break;
                    Attachment att = (Attachment) i.next();
                    addMicroCourse(att);
                    initNoteList();
                }
            }
        }
        addSelectedImages(selectedBmp);

    }

    @Override
    public boolean onBackPressed() {
        note.setTempAttachment_str(null);
        note.setTempAttachment(null);
        // In confirm-exit mode, an unchanged or empty note exits and drops the draft. Anything
        // else shows the discard dialog instead of the save popups below.
        if (noteMode == CommonConstants.NOTE_MODE_CONFIRM_EXIT) {
            String title = editText.getText().toString();
            String content = contentView.getContentItems().getContentText();
            ArrayList<Attachment> attachments = this.attachmentManager.getAttachments();
            // The current attachments are written into the note first, so the getAttachments
            // comparison below sees live values.
            note.setAttachment(attachments);
            if (hasOriginalNote) {
                if (TextUtils.equals(content, originalNote.getContent())
                        && TextUtils.equals(title, originalNote.getTitle())
                        && TextUtils.equals(note.getAttachments(), originalNote.getAttachments())
                        && !hasContentChanged) {
                    // A draft that has already been saved explicitly is kept when leaving an
                    // unchanged note.
                    if (!isDraftSaved) {
                        noteDao2.deleteDraft(note);
                    }
                    activity.finish();
                    return true;
                }
            } else {
                // A new note counts as empty only when there is no title, no content, no
                // attachments, and hasContentChanged is false.
                if (TextUtils.isEmpty(content) && TextUtils.isEmpty(title) && attachmentManager.isEmpty()
                        && !hasContentChanged) {
                    noteDao2.deleteDraft(note);
                    activity.finish();
                    return true;
                }
            }
            showDiscardDialog();
            return true;
        }
        if (hasOriginalNote) {
            String title = editText.getText().toString();
            String content = contentView.getContentItems().getContentText();
            ArrayList<Attachment> attachments = this.attachmentManager.getAttachments();
            note.setAttachment(attachments);
            if (TextUtils.equals(content, originalNote.getContent())
                    && TextUtils.equals(title, originalNote.getTitle())
                    && TextUtils.equals(note.getAttachments(), originalNote.getAttachments())
                    && !hasContentChanged) {
                if (!isDraftSaved) {
                    noteDao2.deleteDraft(note);
                }
                activity.finish();
                return true;
            } else {
                // The dialog is built once and then reused on later back presses.
                if (draftConfirmDialog == null) {
                    draftConfirmDialog = new CreateNoteMenuPopup(activity);
                    draftConfirmDialog.setTextOne(getString(R.string.note_undo));
                    draftConfirmDialog.setTextTwo(getString(R.string.save_note_draft));
                    draftConfirmDialog.setMenuItemClickListener(new CreateNoteMenuPopup.MenuItemClickListener() {
                        @Override
                        public void onTipClick() {

                        }

                        @Override
                        public void onTextTwoClick() {
                            // Choosing save-draft marks the edit status as 5 and returns RESULT_OK
                            // before the normal back handling.
                            CreateNoteFragment.getNote(CreateNoteFragment.this).setEditStatus(5);
                            CreateNoteFragment.getHostActivity(CreateNoteFragment.this).setResult(Activity.RESULT_OK);
                            CreateNoteFragment.callHandleBackPressed(CreateNoteFragment.this);
                        }

                        @Override
                        public void onTextOneClick() {
                            // In preview, the draft is deleted and the current note is stored
                            // again before leaving. Otherwise only the draft is deleted.
                            if (CreateNoteFragment.isPreview(CreateNoteFragment.this)) {
                                CreateNoteFragment.getNoteDao(CreateNoteFragment.this)
                                        .deleteDraft(CreateNoteFragment.getNote(CreateNoteFragment.this));
                                CreateNoteFragment.getNoteDao(CreateNoteFragment.this)
                                        .insert(CreateNoteFragment.getCurrentNote(CreateNoteFragment.this));
                                CreateNoteFragment.finishPage(CreateNoteFragment.this);
                            } else {
                                CreateNoteFragment.getNoteDao(CreateNoteFragment.this)
                                        .deleteDraft(CreateNoteFragment.getNote(CreateNoteFragment.this));
                                CreateNoteFragment.finishPage(CreateNoteFragment.this);
                            }
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                }
                draftConfirmDialog.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
                PopupManager.getInstance().register(draftConfirmDialog);
                return true;
            }
        } else {
            // Unlike the existing-note branch, whitespace-only title or content counts as empty
            // here.
            String title = editText.getText().toString().trim();
            String content = contentView.getContentItems().getContentText().trim();
            if (TextUtils.isEmpty(content)
                    && TextUtils.isEmpty(title)
                    && attachmentManager.isEmpty()
                    && !hasContentChanged) {
                noteDao2.deleteDraft(note);
                activity.finish();
                return true;
            }
        }
        // Reached only for new notes that have some content. Without a voice record, a modified
        // note is saved and an unmodified one drops its draft.
        if (!hasVoiceRecord) {
            if (isModified) {
                note.setEditStatus(5);
                activity.setResult(Activity.RESULT_OK);
                handleBackPressed();
            } else {
                noteDao2.deleteDraft(note);
                activity.finish();
            }
        } else {
            if (isModified) {
                // With a voice record, a modified note asks the user through a reused popup before
                // saving or discarding.
                if (attachPopup == null) {
                    attachPopup = new CreateNoteMenuPopup(activity);
                    attachPopup.setMenuItemClickListener(new CreateNoteMenuPopup.MenuItemClickListener() {
                        @Override
                        public void onTipClick() {

                        }

                        @Override
                        public void onTextTwoClick() {
                            CreateNoteFragment.getNote(CreateNoteFragment.this).setEditStatus(5);
                            CreateNoteFragment.getAttachedActivity(CreateNoteFragment.this).setResult(Activity.RESULT_OK);
                            CreateNoteFragment.callHandleBackPressed(CreateNoteFragment.this);
                        }

                        @Override
                        public void onTextOneClick() {
                            CreateNoteFragment.getNoteDao(CreateNoteFragment.this)
                                    .deleteDraft(CreateNoteFragment.getNote(CreateNoteFragment.this));
                            CreateNoteFragment.getOwnerActivity(CreateNoteFragment.this).finish();
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                }
                attachPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
                PopupManager.getInstance().register(attachPopup);
                return true;
            } else {
                noteDao2.deleteDraft(note);
                activity.finish();
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Every return must be paired with onClickEventExit, as on the fast-click path below.
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == backView) {
            ImageLoader2.hideSoftInput(activity, editText);
            onBackPressed();
        } else if (v == collapseView) {
            // 防止快速重复点击
            if (CommonUtils.isFastClick(1000L)) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (autoSave) {
                // Saving into a notebook whose opened state is non-zero requires a bound phone
                // unless the config sets noPhone. Temporary attachments are cleared before that
                // save.
                if (noteBook != null && noteBook.getOpenedState() != 0) {
                    // Re-enabled here, and not disabled anywhere in this method.
                    collapseView.setEnabled(true);
                    if (ServiceAppConfig.getCurConfig().getNoPhone() == 0 && TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPhone())) {
                        BindPhoneHelper.promptBindPhone(getContext());
                    } else {
                        note.setTempAttachment_str(null);
                        note.setTempAttachment(null);
                        saveNote();
                    }
                } else {
                    saveNote();
                }
            } else {
                forceSaveNote();
            }
        } else if (v.getId() == R.id.choose_camera) {
            openCamera();
            dismissPopupDelayed();
        } else if (v.getId() == R.id.choose_canncel || v.getId() == R.id.rlMain) {
            togglePopup(false);
        } else if (v.getId() == R.id.llImgChooseTip) {
            togglePopup(true);
        } else if (v == addImageView) {
            openCamera();
        } else if (v == attachView) {
            openAlbumSelector();
        } else if (v == deleteView) {
            showDeleteConfirmDialog();
        } else if (v == contentView) {
            if (!autoSave) {
                setEditMode2(true);
            }
        } else if (v == cloudSyncView) {
            CxToast.makeText(activity, "攻城狮正在开发中，敬请期待").show();
        } else if (v == albumIcon) {
            // Until content has changed while autoSave2 is on, the first tap disables auto-save.
            // Later taps toggle recording.
            if (!hasContentChanged && autoSave2) {
                disableAutoSave();
            } else {
                toggleRecording();
            }
        } else if (v == keyboardToggleView) {
            forceSaveNote();
        } else if (v == wordCountView) {
            if (!autoSave) {
                setEditMode2(true);
                editText.requestFocus();
                editText.requestFocusFromTouch();

                editText.setSelection(editText.getText().length());
                // The cursor position and the active flag are stored so that closing the panel can
                // restore focus to the title.
                cursorPosition = editText.getText().length();
                isCursorActive = true;

                ImageLoader2.showSoftInput(activity, editText);
            }
        } else if (v == attachIcon) {
            // 将键盘收起
            ImageLoader2.hideSoftInput(activity, editText);
            hidePanel();
        } else if (v == modeToggleView) {

            // Panel state 0 means no panel is showing, so the media popup opens. State 2 is the
            // open footer panel, and closing it restores the input focus.
            if (panelState == 0) {
                showMediaPopup();
            }

            if (hasContentChanged) {
                if (panelState == 0) {
                    showFooterPanel();
                } else if (panelState == 2) {
                    hidePanel();
                    // The closed-panel event is posted only when no media is pending.
                    if (hasContentChanged && !hasPendingMedia) {
                        EventBus.getDefault().post(new PanelState(false));
                    }
                    // 恢复上次的输入焦点：标题输入框或正文中的位置
                    if (isCursorActive) {
                        editText.requestFocus();
                        editText.requestFocusFromTouch();
                        editText.setSelection(cursorPosition);

                        ImageLoader2.showSoftInput(activity, editText);
                    } else {
                        // Focus is restored in the body, either at the end of the focused item or
                        // at its saved cursor position.
                        if (contentView.cursorToEnd) {
                            contentView.focusItem(contentView.focusPosition, true);
                        } else {
                            contentView.requestFocusAt(contentView.focusPosition, contentView.cursorPosition);
                        }

                    }
                }
            } else {
                showFooterPanel();
            }

        } else if (v == this.coverView) {
            coverView.setVisibility(View.GONE);
            // Marks the guide as shown so the first-create cover is not displayed again.
            CoverGuideManager.getInstance().markFirstCreateNoteCoverShown(activity);

        } else if (v == this.closeView) {
            showDiscardDialog2();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing call comes before super.onCreate so the fragment's creation is included in
        // the trace.
        NBSTraceEngine.startTracingInFragment(CreateNoteFragment.this.getClass().getName());

        super.onCreate(savedInstanceState);
    }

}
