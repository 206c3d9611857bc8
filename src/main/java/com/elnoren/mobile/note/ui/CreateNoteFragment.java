package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import app.database.NoteImageDao;
import app.upload.FileTypeUtil;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.file.UriFile;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.MessageReceiver;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.chat.ui.ChatExpressionCallback;
import com.elnoren.mobile.chat.ui.RecentImagePopup;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHolder;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.dao.FileRelationDao;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.widget.ContentTextView;
import com.elnoren.mobile.note.widget.ContentView;
import com.elnoren.mobile.note.widget.SelectNoteGroupPopup;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.util.AlbumBucketLoader;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.record.ui.RecordVoiceFragment;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.AlbumItem;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

@NBSInstrumented
public class CreateNoteFragment extends BaseFragment2 implements BackPressHandler, View.OnClickListener, ChatExpressionCallback, RecordVoiceFragment.RecordVoiceListener, View.OnTouchListener, CoverGuideManager.CoverDismissListener, ContentTextView.OnCursorChangeListener {
    public static final int REQUEST_CODE_1 = 62226;
    public static final int REQUEST_CODE_2 = 62241;
    public static final int REQUEST_CODE_3 = 62242;
    public static final int REQUEST_CODE_4 = 888;
    public static final int REQUEST_CODE_5 = 62245;
    public static final int REQUEST_CODE_6 = 62246;
    public static final int REQUEST_CODE_7 = 62247;
    public static final int NOTE_REQUEST_CODE = 61222;
    public static final int REQUEST_CODE_RECORD = 65315;
    public static final int MAX_ATTACHMENT_REQUEST_CODE = 62272;
    public static final int REQUEST_CODE_8 = 65360;
    public static final int REQUEST_CODE_9 = 65361;
    public static int REQUEST_CODE_10 = 65331;
    public static final int REQUEST_CODE_11 = 65332;
    public static final int REQUEST_CODE_12 = 99999;
    public static String currentNoteCid;
    public static final int NO_OPERATION = 0;
    public static final int OPERATION_TYPE_2 = 2;
    public static final int REQUEST_CODE_13 = 65317;
    public static final int REQUEST_CODE_14 = 65320;
    public static final int REQUEST_CODE_15 = 65319;
    public static final int REQUEST_CODE_16 = 65346;
    public static final int REQUEST_CODE_17 = 65348;
    public static final int REQUEST_CODE_18 = 40976;
    public static final int REQUEST_CODE_19 = 65321;
    public static String operationTag = "operation";
    public static String voiceTag = "voice";
    public static int extraRequestCode = 65335;
    public VoiceUploadManager voiceManager;
    public Note note;
    public ImageView keyboardIcon;
    public ImageView moreIcon;
    public boolean hasOriginalNote;
    public SqliteNoteDao noteDao;
    public NoteBookDao attachmentDao;
    public View guideView;
    public FileRelationDao noteCacheDao;
    public String resourcesId;
    public NoteImageDao dao;
    public ViewGroup footerPanel;
    public PageMark pageMark;
    public TextView editHintView;
    public AttachmentViewLayout attachmentLayout;
    public CBook cBook;
    public TextView titleView2;
    public View toolbarView;
    public TextView notebookTitleView;
    public NoteOperationFragment operationFragment;
    public String noteSyncUrl;
    public ViewGroup bodyLayout;
    public NoteAttachmentHolder attachmentManager;
    public String title;
    public ViewGroup bottomLayout;
    public int resourcesType;
    public ImageView addImageView;
    public int viewHeight;
    public String otherExtra;
    public ImageView cloudSyncView;
    public RecentImagePopup chatHelper;
    public String recordSessionId;
    public ImageView albumIcon;
    public AlbumBucketLoader mediaPicker;
    public ImageView attachIcon;
    public SharedPreferences preferences;
    public ImageView attachView;
    public ImageView backView;
    public NoteBook noteBook;
    public SelectNoteGroupPopup notebookPicker;
    public ScrollView scrollView;
    public PopupWindow sharePopup;
    public NBSTraceUnit traceUnit;
    public PopupWindow notebookPopup;
    public PopupWindow menuPopup;
    public Note originalNote;
    public NoteDraftDao noteDao2;
    public Timer autoSaveTimer;
    public ImageView recordIcon;
    public TextView saveHintView;
    public AlbumItem currentAlbumItem;
    public View coverView;
    public TextView titleView;
    public TextView collapseView;
    public TextView wordCountView;
    public ContentView contentView;
    public String draftText;
    public EditText editText;
    public boolean hasVoiceRecord;
    public TextView countView;
    public View panelSpacer;
    public View recordContainer;
    public TextView footerHint;
    public CreateNoteMenuPopup attachPopup;
    public CreateNoteMenuPopup draftConfirmDialog;
    public PopupWindow popupWindow;
    public View popupView;
    public TextView leftButtonView;
    public File tempFile;
    public TextView rightButtonView;
    public String contentText;
    public boolean isScrolling;
    public boolean isDeleting;
    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    public int maxImageCount;
    public RecordVoiceFragment voiceFragment;
    public View anchorView;
    public View emptyView;
    public boolean hasModified = false;
    public boolean autoSave = true;
    public int countOfNotes = 32;
    public Handler handler = new Handler();
    public boolean canChangeFolder = true;
    public String draftTextDefault = "";
    public boolean isResetView = false;
    public int panelState = 0;
    public Handler delayHandler = new Handler();
    public int editPos = 0;
    public boolean isReadOnly = false;
    public boolean hasPendingMedia = false;
    public boolean isSubmitting = false;
    public long pendingAction = 0L;
    public long modifiedTime = 0L;
    public String actionText = "";
    public List<String> attachmentIds = new ArrayList<>();
    public ArrayList<ForwardPictureInfo> forwardPictures = null;
    public boolean isActive = true;
    public boolean isCursorActive = false;
    public int cursorPosition = 0;
    public boolean isWaitingUpload = false;
    public boolean isInit = true;
    public int cursorIndex = 0;
    public int loadType = 0;
    public boolean isAutoSaveEnabled = true;
    public boolean isEditing = false;
    // Shares the note to the chosen group and closes the editor
    public GroupSelector.Callback groupShareCallback = new GroupSelector.Callback() {
        @Override
        public void onGroupsSelected(List<Group> selectedGroup) {
            // This expects a non-empty list, because get(0) on an empty one throws. Only the first
            // group is shared and any others are ignored.
            Group group = selectedGroup.get(0);
            GroupShareHelper.shareToGroup(CreateNoteFragment.getHostActivity7(CreateNoteFragment.this), CreateNoteFragment.this, group);
            // The edit status is set to 5 before the activity finishes, so the note carries that
            // status through teardown.
            CreateNoteFragment.getNote(CreateNoteFragment.this).setEditStatus(5);
            CreateNoteFragment.getHostActivity9(CreateNoteFragment.this).finish();
        }

        @Override
        public void onSelectionConfirmed(List<Group> selectedGroup, List<Topic> selectedTopic, List<TopicFolder> selectedFolder,
                List<Group> otherGroup) {
            // Nothing is shared and the editor stays open when no group was selected.
            if (selectedGroup != null && selectedGroup.size() > 0) {
                Group group = selectedGroup.get(0);
                GroupShareHelper.shareToGroup(CreateNoteFragment.getHostActivity10(CreateNoteFragment.this), CreateNoteFragment.this, group);
                CreateNoteFragment.getNote(CreateNoteFragment.this).setEditStatus(5);
                CreateNoteFragment.getHostActivity14(CreateNoteFragment.this).finish();
            }
        }
    };
    // Adds the chosen groups, folders and topics to the note as attachments
    public GroupSelector.Callback groupAttachCallback = new GroupSelector.Callback() {
        @Override
        public void onGroupsSelected(List<Group> selectedGroup) {
            CreateNoteFragment.callAddGroupAttachments(CreateNoteFragment.this, selectedGroup);
            CreateNoteFragment.callInitNoteList(CreateNoteFragment.this);
        }

        @Override
        public void onSelectionConfirmed(List<Group> selectedGroup, List<Topic> selectedTopic, List<TopicFolder> selectedFolder,
                List<Group> otherGroup) {
            // Groups, folders and topics are each attached independently. After each kind, the
            // note list is rebuilt so the new attachments appear.
            if (selectedGroup != null && selectedGroup.size() > 0) {
                CreateNoteFragment.callAddGroupAttachments(CreateNoteFragment.this, selectedGroup);
                CreateNoteFragment.callInitNoteList(CreateNoteFragment.this);
            }
            if (selectedFolder != null && selectedFolder.size() > 0) {
                // A null otherGroup returns from the whole callback. Any selected topics after
                // this point are then not attached either.
                if (otherGroup == null) {
                    return;
                }
                // Folders are attached together with otherGroup, which this call needs alongside
                // the folder list.
                CreateNoteFragment.callAddTopicFolderAttachments(CreateNoteFragment.this, selectedFolder, otherGroup);
                CreateNoteFragment.callInitNoteList(CreateNoteFragment.this);
            }
            if (selectedTopic != null && selectedTopic.size() > 0) {
                CreateNoteFragment.callAddTopicAttachments(CreateNoteFragment.this, selectedTopic);
                CreateNoteFragment.callInitNoteList(CreateNoteFragment.this);
            }
        }
    };
    /**
     * This listener handles taps, long presses, deletes and previews on the note's content items.
     * All state it touches goes through the fragment's static accessors.
     */
    public DynamicNoteListener noteImageListener = new DynamicNoteListener() {
        public void previewImage(int position, NoteImage noteImage) {
            if (noteImage == null) {
                return;
            }
            List noteImages = CreateNoteFragment.getContentView(CreateNoteFragment.this).getContentItems().getNoteImages();
            // The gallery list is built in the same order as the note's images. Because of that,
            // selectedIndex and the incoming position both index into it directly.
            ArrayList list = new ArrayList<>();
            int selectedIndex = 0;
            for (int index = 0; index < noteImages.size(); index++) {
                TopicImage image = (NoteImage) noteImages.get(index);
                // Every image in the note is renumbered to its list index on each preview, so its
                // stored position always matches the order in the content view.
                image.setPosition(index);
                String localPath = noteImage.getLocalPath();
                String localPath2 = image.getLocalPath();
                // When the tapped image has a local path, only local paths are compared. Its URL
                // is used only when it has no local path. If several images match, the last one
                // wins, because the loop keeps overwriting selectedIndex.
                if (!TextUtils.isEmpty(localPath)) {
                    if (!TextUtils.isEmpty(localPath2) && localPath.equals(localPath2)) {
                        selectedIndex = index;
                    }
                } else {
                    String url = noteImage.getImgUrl();
                    String url2 = image.getImgUrl();
                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(url2) && url.equals(url2)) {
                        selectedIndex = index;
                    }
                }
                AlbumItem item = new AlbumItem();
                item.setMediaUrl(image.getImgUrl());
                File file;
                if (!TextUtils.isEmpty(localPath2)) {
                    file = new File(localPath2);
                } else {
                    file = null;
                }
                // A missing local copy falls back to the server image
                if (file == null || !file.exists()) {
                    image.setLocalPath(null);
                }
                item.setMediaPath(image.getLocalPath());
                // An item with no usable local file is marked as coming from the server, so the
                // gallery loads it from the media URL set above.
                if (TextUtils.isEmpty(image.getLocalPath())) {
                    item.setFromServer(true);
                }
                item.setUploadOriginal(image.isUploadOriginal());
                list.add(item);
            }
            // A negative position means no index was given, so the preview opens at the image
            // matched by path or URL in the loop above. For example, -1 with a match at index 3
            // opens at 3.
            int startPosition = position < 0 ? selectedIndex : position;
            Intent intent = new Intent();
            intent.setClass(CreateNoteFragment.getHostActivity12(CreateNoteFragment.this), AlbumGalleryActivity.class);
            // This runs before the list is put into the intent, so the gallery receives it in
            // whatever selection state selectAlbumItems leaves it.
            CreateNoteFragment.selectAlbumItems(CreateNoteFragment.this, list);
            intent.putExtra("selectedBmp", list);
            intent.putExtra("position", startPosition);
            intent.putExtra("previewMode", 1);
            // The gallery's answer comes back through onActivityResult under REQUEST_CODE_RECORD.
            CreateNoteFragment.this.startActivityForResult(intent, REQUEST_CODE_RECORD);
        }

        @Override
        public void onItemSelected(final int position) {
            // Every item interaction first clears the cursor flag and position. Later cursor
            // handling then starts from position 0 rather than an earlier caret.
            CreateNoteFragment.setCursorActive(CreateNoteFragment.this, false);
            CreateNoteFragment.setCursorPosition(CreateNoteFragment.this, 0);
            // The delete confirmation is shown only when isAutoSave is true. Otherwise the
            // callback only resets the cursor state and nothing is deleted.
            if (CreateNoteFragment.isAutoSave(CreateNoteFragment.this)) {
                new CustomerDialog(CreateNoteFragment.getHostActivity11(CreateNoteFragment.this))
                        .addMessage("删除图片后将无法恢复！\n确认删除？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The item is removed only from the positive button. The negative
                                // button's empty listener just lets the dialog close.
                                CreateNoteFragment.getContentView(CreateNoteFragment.this).deleteItem(position);
                            }
                        }).show();
            }
        }

        @Override
        public void onImageClick(NoteImage image, int position) {
            CreateNoteFragment.setCursorActive(CreateNoteFragment.this, false);
            CreateNoteFragment.setCursorPosition(CreateNoteFragment.this, 0);
            // When isAutoSave is false, tapping an image first switches the editor into edit mode.
            if (!CreateNoteFragment.isAutoSave(CreateNoteFragment.this)) {
                CreateNoteFragment.callSetEditMode2(CreateNoteFragment.this, true);
            }
            // Focus moves to the item after the image (position + 1), not to the image itself.
            CreateNoteFragment.getContentView(CreateNoteFragment.this).focusItem(position + 1, false);
        }

        @Override
        public void onTextClick(NoteText text, final int position) {
            CreateNoteFragment.setCursorActive(CreateNoteFragment.this, false);
            CreateNoteFragment.setCursorPosition(CreateNoteFragment.this, 0);
            // When isAutoSave is false, the text item is focused at once with the keyboard flag
            // set. Otherwise focusing waits 100 ms.
            if (!CreateNoteFragment.isAutoSave(CreateNoteFragment.this)) {
                CreateNoteFragment.callSetEditMode2(CreateNoteFragment.this, true);
                CreateNoteFragment.getContentView(CreateNoteFragment.this).focusItem(position, true);
            } else {
                // The 100 ms delay lets the keyboard state settle. Focus is then moved without the
                // keyboard, and only if the keyboard is not already showing.
                CreateNoteFragment.this.delayHandler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        // The body is wrapped in the instrumentation's pre/post hooks. Keep new
                        // work between them so it is measured with the rest of the run.
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (!CreateNoteFragment.this.isKeyboardVisible()) {
                            CreateNoteFragment.getContentView(CreateNoteFragment.this).focusItem(position, false);
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 100L);
            }
        }

        @Override
        public void onRefresh() {
            CreateNoteFragment.this.restoreEditView();
        }

        @Override
        public void onImageLongPress(NoteImage image, int position) {
            // The long-pressed position is halved before it becomes the preview index, so position
            // 4 opens the gallery at image 2. A non-negative result always overrides the path/URL
            // match inside previewImage.
            previewImage(position / 2, image);
        }

        @Override
        public void onLoadMore() {
            CreateNoteFragment.callRefreshPublishState(CreateNoteFragment.this);
        }
    };
    /**
     * Selected resources are added as attachments, and the note list is then rebuilt so they show.
     */
    public ResourceSelectionManager.Callback resourceCallback = new ResourceSelectionManager.Callback() {
        @Override
        public void onResourcesSelected(List<Resource> listSelected) {
            // A null or empty selection leaves the note and its list untouched.
            if (listSelected != null && !listSelected.isEmpty()) {
                CreateNoteFragment.addResources(CreateNoteFragment.this, listSelected);
                CreateNoteFragment.callInitNoteList(CreateNoteFragment.this);
            }
        }
    };
    // Receives the files picked from the cloud disk
    public MessageReceiver dalneTiaReceiver = new MessageReceiver() {
        @Override
        public void onMessageReceived(Activity activity, int requestCode, Bundle bundle) {
            // Only messages with request code 14720 and a bundle are handled. Everything else
            // delivered to this receiver is ignored.
            if (requestCode == 14720 && bundle != null) {
                // The picked files arrive as a string under "value" and are parsed against the
                // current account.
                ArrayList<DalneTiaFile1> list = DalneTiaFileUtils.parseFiles(bundle.getString("value"),
                        AccountManager.getInstance().getAccount());
                // When parsing yields null, nothing is added and the list is not rebuilt.
                if (list != null) {
                    CreateNoteFragment.addCloudFiles(CreateNoteFragment.this, list);
                    CreateNoteFragment.callInitNoteList(CreateNoteFragment.this);
                }
            }
        }
    };

    public static TextView getNotebookTitleView(CreateNoteFragment fragment) {
        return fragment.notebookTitleView;
    }

    public static void callHandleSaveResult(CreateNoteFragment fragment, Object object) {
        fragment.handleSaveResult(object);
    }

    public static FragmentActivity getHostActivity(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getHostActivity2(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static TextView getCollapseView(CreateNoteFragment fragment) {
        return fragment.collapseView;
    }

    public static FragmentActivity getHostActivity3(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static boolean isCursorActive(CreateNoteFragment fragment) {
        return fragment.isCursorActive;
    }

    public static boolean isSubmitting(CreateNoteFragment fragment) {
        return fragment.isSubmitting;
    }

    /**
     * The setter returns the value it stored, so a caller can assign and test in one expression.
     */
    public static boolean setCursorActive(CreateNoteFragment fragment, boolean isCursorActive) {
        fragment.isCursorActive = isCursorActive;
        return isCursorActive;
    }

    public static TextView getFooterHint(CreateNoteFragment fragment) {
        return fragment.footerHint;
    }

    public static EditText getEditText(CreateNoteFragment fragment) {
        return fragment.editText;
    }

    public static void callOpenNoteDetail(CreateNoteFragment fragment) {
        fragment.openNoteDetail();
    }

    public static int getCursorPosition(CreateNoteFragment fragment) {
        return fragment.cursorPosition;
    }

    public static NoteInfo callBuildNoteInfo(CreateNoteFragment fragment, Note note) {
        return fragment.buildNoteInfo(note);
    }

    /**
     * Like the other setters here, this returns the new value after storing it.
     */
    public static int setCursorPosition(CreateNoteFragment fragment, int cursorPosition) {
        fragment.cursorPosition = cursorPosition;
        return cursorPosition;
    }

    public static boolean hasOriginalNote(CreateNoteFragment fragment) {
        return fragment.hasOriginalNote;
    }

    public static FragmentActivity getHostActivity4(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getHostActivity5(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static ContentView getContentView(CreateNoteFragment fragment) {
        return fragment.contentView;
    }

    public static void callReturnResult(CreateNoteFragment fragment, Note note) {
        fragment.returnResult(note);
    }

    public static void callSetEditMode2(CreateNoteFragment fragment, boolean editMode) {
        fragment.setEditMode2(editMode);
    }

    public static void callFinishActivity(CreateNoteFragment fragment) {
        fragment.finishActivity();
    }

    // Turns picked files into album items, skipping anything that is neither picture nor video
    public static List convertToAlbumItems(boolean uploadOriginal, List list) {
        List albumItems = new ArrayList<>();
        for (UriFile file : (List<UriFile>) list) {
            AlbumItem item;
            if (FileTypeUtil.isImage(file)) {
                item = new AlbumItem();
                // The media type is stored as the ordinal of the MEDIATYPE value. Reordering that
                // enum would change what is stored.
                item.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                item.setUploadOriginal(uploadOriginal);
                // The media path is the file's URI string, not a filesystem path.
                item.setMediaPath(file.getUri().toString());
            } else if (FileTypeUtil.isVideo(file)) {
                item = new AlbumItem();
                item.setMediaType(AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal());
                item.setUploadOriginal(uploadOriginal);
                item.setMediaPath(file.getUri().toString());
            } else {
                item = null;
            }
            if (item != null) {
                albumItems.add(item);
            }
        }
        return albumItems;
    }

    public static Handler getHandler(CreateNoteFragment fragment) {
        return fragment.handler;
    }

    public static SqliteNoteDao getNoteDao(CreateNoteFragment fragment) {
        return fragment.noteDao;
    }

    public static void callRefreshPublishState(CreateNoteFragment fragment) {
        fragment.refreshPublishState();
    }

    public static FragmentActivity getHostActivity6(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    /**
     * This returns the popup just stored, so the caller can keep using it directly.
     */
    public static SelectNoteGroupPopup setNotebookPicker(CreateNoteFragment fragment, SelectNoteGroupPopup notebookPicker) {
        fragment.notebookPicker = notebookPicker;
        return notebookPicker;
    }

    public static NoteBook getNoteBook(CreateNoteFragment fragment) {
        return fragment.noteBook;
    }

    public static FragmentActivity getHostActivity7(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getHostActivity8(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getHostActivity9(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    /**
     * This returns the notebook just assigned. A null book is stored as given.
     */
    public static NoteBook setNoteBook(CreateNoteFragment fragment, NoteBook book) {
        fragment.noteBook = book;
        return book;
    }

    public static FragmentActivity getHostActivity10(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getHostActivity13(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getHostActivity14(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getHostActivity15(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static void callAddGroupAttachments(CreateNoteFragment fragment, List list) {
        fragment.addGroupAttachments(list);
    }

    public static NoteImageDao getNoteImageDao(CreateNoteFragment fragment) {
        return fragment.dao;
    }

    public static void callInitNoteList(CreateNoteFragment fragment) {
        fragment.initNoteList();
    }

    public static FragmentActivity getHostActivity16(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static void callAddTopicFolderAttachments(CreateNoteFragment fragment, List list, List otherGroup) {
        fragment.addTopicFolderAttachments(list, otherGroup);
    }

    public static FragmentActivity getHostActivity17(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static void callScrollToBlock(CreateNoteFragment fragment) {
        fragment.scrollToBlock();
    }

    /**
     * This returns the stored text unchanged.
     */
    public static String setActionText(CreateNoteFragment fragment, String actionText) {
        fragment.actionText = actionText;
        return actionText;
    }

    public static void callAddTopicAttachments(CreateNoteFragment fragment, List list) {
        fragment.addTopicAttachments(list);
    }

    public static NoteOperationFragment getOperationFragment(CreateNoteFragment fragment) {
        return fragment.operationFragment;
    }

    public static FragmentActivity getHostActivity18(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static ViewGroup getFooterPanel(CreateNoteFragment fragment) {
        return fragment.footerPanel;
    }

    public static int getViewHeight(CreateNoteFragment fragment) {
        return fragment.viewHeight;
    }

    public static View getToolbarView(CreateNoteFragment fragment) {
        return fragment.toolbarView;
    }

    public static void callShowNoteBookPopup(CreateNoteFragment fragment, View view) {
        fragment.showNoteBookPopup(view);
    }

    public static Note getNote(CreateNoteFragment fragment) {
        return fragment.note;
    }

    public static TextView getTitleView2(CreateNoteFragment fragment) {
        return fragment.titleView2;
    }
}
