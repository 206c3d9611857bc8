package com.elnoren.mobile.note.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.chat.ui.ChatExpressionCallback;
import com.elnoren.mobile.chat.ui.RecentImagePopup;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.downloadspecial.CustomerDialog2;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.AttachmentBuilder;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHolder;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.widget.ContentTextView;
import com.elnoren.mobile.note.widget.ContentView;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.record.ui.RecordVoiceFragment;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import app.dalnetia.DalneTiaUrls;
import app.event4.PanelState;
import app.util4.CommonUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

/**
 * 新建、编辑笔记界面
 */
@NBSInstrumented
public class CreateNoteFragment extends BaseFragment2 implements
        BackPressHandler,
        View.OnClickListener,
        ChatExpressionCallback,
        RecordVoiceFragment.RecordVoiceListener,
        View.OnTouchListener,
        CoverGuideManager.CoverDismissListener,
        ContentTextView.OnCursorChangeListener {

    private static final int FOOTER_STATE_HIDDEN = 0;

    private static final int PANEL_NONE = 0;

    /**
     * This is static and shared by every instance of the fragment, not kept per note.
     */
    public static String currentNoteCid;
    public ImageView modeToggleView;
    public ImageView closeView;
    public SqliteNoteDao noteDao;
    public NoteDraftDao noteDraftDao;
    public NoteBookDao noteBookDao;
    public ViewGroup footerPanel;
    public PageMark pageMark;
    public TextView titleView;
    public View panelSpacer;
    public TextView titleView2;
    public NoteOperationFragment operationFragment;
    public NoteAttachmentHolder attachmentManager;
    public ViewGroup bottomLayout;
    public ImageView addImageView;
    public ImageView albumIcon;
    public RecentImagePopup chatHelper;
    public ImageView attachView;
    public NoteBook noteBook;
    public ScrollView scrollView;
    public PopupWindow popupWindow;
    public Note originalNote;
    public ImageView attachIcon;
    public TextView backView;
    public TextView collapseView;
    public TextView footerHint;
    public ContentView contentView;
    public EditText editText;
    public boolean isModified;
    public View loadingView;
    public View coverView;
    public CreateNoteMenuPopup attachPopup;
    public PopupWindow notebookPopup;
    public TextView titleDisplay;
    public File tempFile;
    public TextView titleDropdown;
    public boolean hasVoiceRecord;
    public View menuButtons;
    public boolean hasEdited = false;
    /**
     * Created when the fragment is constructed, so it is bound to the looper of the constructing
     * thread, which is normally the main thread.
     */
    public Handler handler = new Handler();
    public boolean autoSave = true;
    /**
     * Starts empty rather than null, so string work on it needs no null check.
     */
    public String draftText = "";
    public boolean hasOriginalNote = false;
    public int panelState = PANEL_NONE;
    public int editPos = 0;
    public boolean hasContentChanged = false;
    public boolean hasPendingMedia = false;
    public long lastModifiedTime = 0L;
    public boolean isCursorActive = false;
    public int cursorPosition = 0;
    public int viewHeight = 0;
    public boolean isResetView = true;
    public boolean isDraftSaved = false;

    /**
     * The static accessors below let anonymous inner classes and outside callers read fields or
     * call methods of a given fragment instance. Each getHostActivityN returns the same activity
     * field.
     */
    public static ImageView getAttachView(CreateNoteFragment fragment) {
        return fragment.attachView;
    }

    public static NoteBookDao getNoteBookDao(CreateNoteFragment fragment) {
        return fragment.noteBookDao;
    }

    public static ImageView getAddImageView(CreateNoteFragment fragment) {
        return fragment.addImageView;
    }

    public static long getLastModifiedTime(CreateNoteFragment fragment) {
        return fragment.lastModifiedTime;
    }

    public static ImageView getAlbumIcon(CreateNoteFragment fragment) {
        return fragment.albumIcon;
    }

    public static void accessSaveNote(CreateNoteFragment fragment, boolean isAutoSave) {
        fragment.saveNote(isAutoSave);
    }

    public static ImageView getModeToggleView(CreateNoteFragment fragment) {
        return fragment.modeToggleView;
    }

    public static int accessGetContentCount(CreateNoteFragment fragment) {
        return fragment.getContentCount();
    }

    public static PopupWindow getNotebookPopup(CreateNoteFragment fragment) {
        return fragment.notebookPopup;
    }

    public static FragmentActivity getHostActivity1(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    /**
     * Returns the value it set, so it can be used inside an expression.
     */
    public static boolean accessSetHasEdited(CreateNoteFragment fragment, boolean value) {
        fragment.hasEdited = value;
        return value;
    }

    public static void accessSelectAttachment(CreateNoteFragment fragment) {
        fragment.selectAttachment();
    }

    public static View getMenuButtons(CreateNoteFragment fragment) {
        return fragment.menuButtons;
    }

    public static void accessAddFileAttachment(CreateNoteFragment fragment, String filePath) {
        fragment.addFileAttachment(filePath);
    }

    public static boolean accessIsDraftSaved(CreateNoteFragment fragment) {
        return fragment.isDraftSaved;
    }

    public static PageMark getPageMark(CreateNoteFragment fragment) {
        return fragment.pageMark;
    }

    public static FragmentActivity getHostActivity2(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static Note getOriginalNote(CreateNoteFragment fragment) {
        return fragment.originalNote;
    }

    public static void accessSetEditMode(CreateNoteFragment fragment, boolean editMode, boolean curToStart) {
        fragment.setEditMode(editMode, curToStart);
    }

    public static FragmentActivity getHostActivity3(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getHostActivity4(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static PopupWindow getPopupWindow(CreateNoteFragment fragment) {
        return fragment.popupWindow;
    }

    public static ViewGroup getBottomLayout(CreateNoteFragment fragment) {
        return fragment.bottomLayout;
    }

    public static void accessUpdatePanelState(CreateNoteFragment fragment) {
        fragment.updatePanelState();
    }

    public static FragmentActivity getHostActivity5(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getHostActivity6(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static void accessRefreshToolbar(CreateNoteFragment fragment) {
        fragment.refreshToolbar();
    }

    public static void accessCheckUnsavedChanges(CreateNoteFragment fragment) {
        fragment.checkUnsavedChanges();
    }

    public static FragmentActivity getHostActivity7(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getHostActivity8(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static void accessAddResources(CreateNoteFragment fragment, List list) {
        fragment.addResources(list);
    }

    public static void accessRefreshAttachments(CreateNoteFragment fragment) {
        fragment.refreshAttachments();
    }

    public static FragmentActivity getHostActivity9(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static void accessRefreshNoteBookTitle(CreateNoteFragment fragment) {
        fragment.refreshNoteBookTitle();
    }

    public static boolean accessAutoSave(CreateNoteFragment fragment) {
        return fragment.autoSave;
    }

    public static FragmentActivity getHostActivity10(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static void accessOpenWebViewer(CreateNoteFragment fragment) {
        fragment.openWebViewer();
    }

    public static FragmentActivity getHostActivity11(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static void accessOnImagesSelected(CreateNoteFragment fragment, boolean hasContent, List list, boolean isRecent, String text) {
        fragment.onImagesSelected(hasContent, list, isRecent, text);
    }

    public static void accessAddCloudFiles(CreateNoteFragment fragment, List list) {
        fragment.addCloudFiles(list);
    }

    public static FragmentActivity getHostActivity12(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static NoteImage accessToNoteImage(CreateNoteFragment fragment, AlbumItem item) {
        return fragment.toNoteImage(item);
    }

    public static FragmentActivity getHostActivity13(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static void accessRefreshEditor(CreateNoteFragment fragment) {
        fragment.refreshEditor();
    }

    public static FragmentActivity getHostActivity14(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getHostActivity15(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static void accessAddAlbumImages(CreateNoteFragment fragment, List list) {
        fragment.addAlbumImages(list);
    }

    public static FragmentActivity getHostActivity16(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static View getLoadingView(CreateNoteFragment fragment) {
        return fragment.loadingView;
    }

    public static FragmentActivity getHostActivity17(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static void accessUploadAttachment(CreateNoteFragment fragment, UploadAttachment attachment) {
        fragment.uploadAttachment(attachment);
    }

    public static void accessUpdateContentState(CreateNoteFragment fragment, boolean hasContent) {
        fragment.updateContentState(hasContent);
    }

    public static void accessUpdateSaveState(CreateNoteFragment fragment) {
        fragment.updateSaveState();
    }

    public static void accessOnUploadFinished(CreateNoteFragment fragment, UploadAttachment attachment) {
        fragment.onUploadFinished(attachment);
    }

    public static FragmentActivity getHostActivity18(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static void accessUpdateUploadState(CreateNoteFragment fragment) {
        fragment.updateUploadState();
    }

    public static FragmentActivity getHostActivity19(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static boolean getHasOriginalNote(CreateNoteFragment fragment) {
        return fragment.hasOriginalNote;
    }

    public static FragmentActivity getHostActivity20(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getHostActivity21(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getHostActivity22(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static NoteDraftDao getNoteDraftDao(CreateNoteFragment fragment) {
        return fragment.noteDraftDao;
    }

    public static FragmentActivity getHostActivity23(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    /**
     * Returns the text it stored, in the same way as accessSetHasEdited.
     */
    public static String accessSetDraftText(CreateNoteFragment fragment, String text) {
        fragment.draftText = text;
        return text;
    }

    /**
     * A null list is ignored. Every item is turned into attachments from the whole list, not from
     * the item passed in.
     */
    public final void addCloudFiles(final List<DalneTiaFile1> cloudFiles) {
        if (cloudFiles == null) {
            return;
        }
        attachmentManager.addAttachments(cloudFiles, new NoteAttachmentHolder.AttachmentConverter<DalneTiaFile1>() {
            @Override
            public Class<DalneTiaFile1> getType() {
                return DalneTiaFile1.class;
            }

            @Override
            public List<Attachment> toAttachments(DalneTiaFile1 attachment) {//此处attchment参数无用
                // The whole cloudFiles list is converted, and the per-item argument is not used.
                // The raw cast lets the result pass as List<Attachment>.
                return (ArrayList) DalneTiaFileUtils.toAttachmentList(cloudFiles);
            }
        });
    }

    /**
     * This opens the upload-key page in WebAppViewerActivity, passing the params under the key
     * "webViewerParams".
     */
    public final void openWebViewer() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(DalneTiaUrls.getDefaultUploadKeyUrl());
        params.setUseClientTool(0);//不使用客户端工具
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Uses replaceAttachments, unlike the add methods, so the chosen notes take the place of
     * earlier note attachments instead of being added to them.
     */
    public final void addNotes(ArrayList<Note> listSelected) {
        attachmentManager.replaceAttachments(listSelected, new NoteAttachmentHolder.AttachmentConverter<Note>() {
            @Override
            public Class<Note> getType() {
                return Note.class;
            }

            @Override
            public List<Attachment> toAttachments(Note note) {
                // The final true goes to noteToAttachmentsWithCreator together with the host
                // activity.
                return AttachmentBuilder.noteToAttachmentsWithCreator(CreateNoteFragment.getHostActivity5(CreateNoteFragment.this), note, true);
            }
        });
    }

    /**
     * Up to 10 cloud files may be picked. Resource folders can be selected, and subscription types
     * follow the local selector's supported list.
     */
    public final void chooseCloudResources() {
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(10);
        rules.setSupportExp(new ArrayList<String>());
        rules.setChooseResource(1);
        rules.setResourceFolderSelectable(true);
        rules.setChooseSuKe(1);
        rules.setSubscribeSupportExp(ResourceSelectorFragment.getLocalSelectSupports());
        // The cloud disk service is looked up through ARouter at call time; the result is used at
        // once, with no null check.
        IDalneTiaService dalneTiaService =  ARouter.getInstance().navigation(IDalneTiaService.class);
        // The result is observed with this fragment as lifecycle owner, so no callback reaches a
        // fragment whose lifecycle is destroyed.
        dalneTiaService.selectFilesFromFragment(this, rules).observe(this, new Observer<List<Object>>()
        {

            @Override
            public void onChanged(@Nullable List<Object> selectedCloudList)
            {
                // A null or empty selection does nothing, including no refresh.
                if (selectedCloudList != null && !selectedCloudList.isEmpty()) {
                    List<DalneTiaFile1> dalneTiaFiles = new ArrayList<>();
                    List<Resource> resources = new ArrayList<>();
                    // The selection mixes cloud files and resources; each goes to its own adder,
                    // and objects of any other type are skipped.
                    for(Object obj:selectedCloudList){
                        if (obj instanceof DalneTiaFile1) {
                            dalneTiaFiles.add((DalneTiaFile1) obj);
                        } else if (obj instanceof Resource) {
                            resources.add((Resource) obj);
                        }
                    }
                    if (!dalneTiaFiles.isEmpty()) {
                        CreateNoteFragment.accessAddCloudFiles(CreateNoteFragment.this, dalneTiaFiles);
                    }
                    if (!resources.isEmpty()) {
                        CreateNoteFragment.accessAddResources(CreateNoteFragment.this, resources);
                    }
                    // The refresh runs once after both kinds are added, not once per kind.
                    CreateNoteFragment.refreshAfterSelection(CreateNoteFragment.this);
                }
            }
        });
    }

    @Override
    public void onCancel() {
        cancelRecording();
    }

    public final void addNoteBooks(ArrayList<NoteBook> listSelected) {
        addNoteBookAttachments(listSelected);
    }

    public final void uploadAttachment(final UploadAttachment uploadAttachment) {
        if (uploadAttachment == null) {
            return;
        }
        // Only attachments of type 29 are handled here; every other type returns without
        // uploading. Type 29 carries a video whose byte length is shown in the mobile-data prompt.
        if (uploadAttachment.getAttachmentType() == 29) {
            final long size = uploadAttachment.getAttachment().getAtt_video().getFileLength();
            // The prompt appears only on a non-WiFi connection that is up. With no network at all,
            // the upload goes straight ahead without a prompt.
            if (!CommonUtils2.isWifiConnected(activity) &&
                    CommonUtils2.isNetworkAvailable(activity)) {
                String str = "正在使用非WiFi环境，上传将消耗" + rb(size) + "流量，是否继续";


                CustomerDialog2 customerDialog = new CustomerDialog2(activity);
                // Touching outside the dialog does not dismiss it, so the user must pick upload or
                // cancel.
                customerDialog.setCanceledOnTouchOutside(false);
                customerDialog
                        .setMessage(str)
                        .setPositiveButton(activity.getString(com.elnoren.libhtmleditor.R.string.record_upload), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choosing upload calls onUploadFinished through the static
                                // accessor. Choosing cancel only closes the dialog, so the
                                // attachment is dropped.
                                CreateNoteFragment.accessOnUploadFinished(CreateNoteFragment.this, uploadAttachment);
                            }
                        })
                        .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else {
                onUploadFinished(uploadAttachment);
            }
        }
    }

    @Override
    public void onCoverDismissed() {
        // A status of 0 shows the cover guide and opens the keyboard. Any other status hides the
        // cover.
        if (CoverGuideManager.getInstance().getFirstCreateNoteCoverStatus(activity) == 0) {
            // The keyboard opens after 350 ms rather than at once, so the cover view set visible
            // below is shown first.
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    ImageLoader2.showSoftInput(CreateNoteFragment.getHostActivity13(CreateNoteFragment.this),
                            CreateNoteFragment.getEditText(CreateNoteFragment.this));
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 350L);
            coverView.setVisibility(View.VISIBLE);
            titleDisplay.setText(titleView.getText());
            titleDisplay.setVisibility(View.GONE);
            titleDropdown.setText(titleView2.getText());
            // A null notebook, or one whose opened state is 0 or less, gets the private title
            // icon. A positive state gets the public icon.
            if (noteBook == null || noteBook.getOpenedState() <= 0) {
                titleDropdown.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
            } else {
                titleDropdown.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, R.drawable.blue_ic_down, 0);
            }
        } else {
            coverView.setVisibility(View.GONE);
        }
    }

    public final void addResources(List<Resource> listSelected) {
        attachmentManager.addAttachments(listSelected, new NoteAttachmentHolder.AttachmentConverter<Resource>() {
            @Override
            public Class<Resource> getType() {
                return Resource.class;
            }

            @Override
            public List<Attachment> toAttachments(Resource attachment) {
                // A resource that the factory turns into null gives an empty list, so that
                // resource adds nothing.
                Attachment attachmentResource = ForwardAttachmentFactory.createResourceAttachment(attachment, AccountManager.getInstance().getAccount());
                List<Attachment> list = new ArrayList<>();
                if (attachmentResource != null) {
                    list.add(attachmentResource);
                }
                return list;
            }
        });
    }

    /**
     * This resets the toolbar to its closed state: the panel hides, the spacer shows, and the
     * image and album buttons take the place of the attach and close buttons. panelState goes back
     * to PANEL_NONE.
     */
    public void hidePanel() {
        LogFacade.createWriter().i(CreateNoteFragment.class.getSimpleName(),
                "hiddenPanel()()---isResetView=" + isResetView + ", viewHeight=" + viewHeight);
        operationFragment.setCurrentItem(FOOTER_STATE_HIDDEN);
        footerPanel.setVisibility(View.GONE);
        panelSpacer.setVisibility(View.VISIBLE);
        attachView.setVisibility(View.GONE);
        addImageView.setVisibility(View.VISIBLE);
        albumIcon.setVisibility(View.VISIBLE);
        closeView.setVisibility(View.GONE);
        modeToggleView.setImageResource(R.drawable.note_panel_open);
        footerHint.setVisibility(View.GONE);
        panelState = PANEL_NONE;
        // The footer hint was hidden just above and is shown again only when content changed or
        // media is pending.
        if (hasContentChanged || hasPendingMedia) {
            footerHint.setVisibility(View.VISIBLE);
        }
        // The recent-image popup is tied to the panel, so it is closed along with it.
        if (chatHelper.isShowing()) {
            chatHelper.dismiss();
        }
    }

    @Override
    public void onPanelClose() {
        hidePanel();
        // PanelState(false) is posted only when content changed and no media is pending.
        if (hasContentChanged && !hasPendingMedia) {
            EventBus.getDefault().post(new PanelState(false));
        }
        // Focus goes back to where editing was. This is the EditText caret saved by scrollToBlock,
        // or else the ContentView block. A pending focus request takes priority over restoring the
        // saved focus state.
        if (isCursorActive) {
            editText.requestFocus();
            editText.requestFocusFromTouch();
            // cursorPosition was taken when the caret was put at the end of the text. If the text
            // got shorter since then, setSelection would get an index past the end.
            editText.setSelection(cursorPosition);
            ImageLoader2.showSoftInput(activity, editText);
        } else {
            ContentView content = contentView;
            if (content.focusPending) {
                content.focusItem(content.focusIndex, true);
            } else {
                content.restoreFocus(content.focusIndex, content.focusState);
            }
        }
    }

    /**
     * The attachment is passed through unchanged as a one-item list.
     */
    public final void addAttachment(Attachment attachmentLocation) {
        attachmentManager.addAttachment(attachmentLocation, new NoteAttachmentHolder.AttachmentConverter<Attachment>() {
            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }

            @Override
            public List<Attachment> toAttachments(Attachment attachment) {
                List<Attachment> list = new ArrayList<>();
                list.add(attachment);
                return list;
            }
        });
    }

    public final void scrollToBlock() {
        // editPos of -2 means the plain EditText, not a ContentView block, gets the caret at its
        // end; cursorPosition and isCursorActive are set so onPanelClose can later put the caret
        // back in the same place.
        if (editPos == -2) {
            editText.setFocusable(true);
            editText.requestFocusFromTouch();
            editText.setSelection(editText.getText().length());
            cursorPosition = editText.getText().length();
            isCursorActive = true;
            return;
        }
        // Any other editPos moves focus into ContentView, so the EditText cursor state is cleared
        // first; otherwise onPanelClose would refocus the EditText instead of the block.
        isCursorActive = false;
        cursorPosition = 0;
        contentView.focusItem(editPos, true);
        int childCount = contentView.getChildCount();
        // The view scrolls to the bottom for -1 and for the last child. A middle block scrolls so
        // the child after it is at the top. Index 0 and any out-of-range value only get focus with
        // no scroll. With 5 children and editPos 2, the view scrolls to child 3's top.
        if (editPos != -1 && editPos != childCount - 1) {
            if (editPos > 0 && editPos < childCount - 1) {
                // Here editPos + 1 is at most childCount - 1 because of the check above, so
                // getChildAt never gets an index past the end.
                View view = contentView.getChildAt(editPos + 1);
                scrollView.scrollTo(0, view.getTop());
            }
            return;
        }

        // The content height is used as the scroll target; ScrollView clamps it to the maximum
        // offset, so this lands at the end.
        scrollView.scrollTo(0, contentView.getHeight());
    }

    @Override
    public void onExpressionDeleteClicked() {
    }

    /**
     * This adds the same way as addAttachment: the micro-course attachment is wrapped as a
     * one-item list.
     */
    public final void addMicroCourse(Attachment attachmentMicroCourse) {
        attachmentManager.addAttachment(attachmentMicroCourse, new NoteAttachmentHolder.AttachmentConverter<Attachment>() {
            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }

            @Override
            public List<Attachment> toAttachments(Attachment attachment) {
                List<Attachment> list = new ArrayList<>();
                list.add(attachment);
                return list;
            }
        });

    }
}
