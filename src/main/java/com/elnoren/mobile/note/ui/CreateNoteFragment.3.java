package com.elnoren.mobile.note.ui;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import com.bumptech.glide.Glide;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.manager.ChatAttachmentManager;
import com.elnoren.mobile.chat.ui.ChatExpressionCallback;
import com.elnoren.mobile.chat.ui.RecentImagePopup;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHolder;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.widget.ContentTextView;
import com.elnoren.mobile.note.widget.ContentView;
import com.elnoren.mobile.util.AlbumBucketLoader;
import com.elnoren.record.ui.RecordVoiceFragment;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import app.database.NoteImageDao;
import app.event2.PublishFlag;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.greenrobot.eventbus.EventBus;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class CreateNoteFragment extends BaseFragment2 implements BackPressHandler,
        View.OnClickListener, ChatExpressionCallback,
        RecordVoiceFragment.RecordVoiceListener,
        View.OnTouchListener, CoverGuideManager.CoverDismissListener, ContentTextView.OnCursorChangeListener {


    public Note note;

    public String draftText;


    public boolean hasOriginalNote;

    public boolean isEditing = false;

    public PopupWindow popupWindow;

    public View popupView;

    public View menuButtons;


    public TextView titleView;

    public TextView headerTitleView;
    public EditText editText;

    public TextView countView;

    // Handler for delayed processing after an upload
    public Handler uploadHandler = new Handler();

    public ContentView contentView;

    public NoteBook noteBook;

    public SqliteNoteDao noteDao;

    public NoteDraftDao draftDao;

    public NoteBookDao attachmentDao;

    public NoteAttachmentHolder attachmentManager;

    public RecentImagePopup chatHelper;

    public AlbumBucketLoader mediaPicker;

    public NoteImageDao accountManager;

    public int maxImageCount = 32;//标题限制长度



    public boolean hasVoiceRecord;

    public Handler delayHandler = new Handler();


    public final void setupViews() {
        editText.setText(note.getTitle());
        countView.setText(note.getTitle());

        ContentItems contentItems = new ContentItems(activity);
        contentItems.setContentText(note.getContent());

        contentView.setContentItems(contentItems);

        ArrayList<Attachment> attachments = note.getAttachment();
        if (attachments != null) {
            addAttachmentsToList(attachments);
            initNoteList();
        }

        setEditMode(false);

        // maxImageCount starts at 32 and is then replaced by the title_maxLen resource once the
        // views are set up.
        maxImageCount = getResources().getInteger(R.integer.title_maxLen);

        chatHelper.setListener(new RecentImagePopup.ImageSelectListener() {
            @Override
            public void onImageSelected(String filePath) {
                // A picked image is added only while the value from getPanelStateValue is above
                // zero. Otherwise the limit toast is shown.
                if (getPanelStateValue(CreateNoteFragment.this) > 0) {
                    applyFilePath(CreateNoteFragment.this, filePath);
                } else {
                    CxToast.makeText(getImageToastActivity(CreateNoteFragment.this), "一篇笔记最多包含99999张图片哦").show();
                }
            }
        });


        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String text = s.toString();
                    // Titles are cut to 200 characters
                    if (text.length() > 200) {
                        getEditTextView(CreateNoteFragment.this).setText(text.substring(0, 200));
                        getEditTextView(CreateNoteFragment.this).setSelection(200);
                        CxToast.makeText(getTitleToastActivity(CreateNoteFragment.this), "标题限200字").show();
                    }
                }
                // The cursor state is updated after any trimming, so the stored position never
                // goes past the trimmed length.
                setCursorActive(CreateNoteFragment.this, true);
                setCursorPosition(CreateNoteFragment.this, getEditTextView(CreateNoteFragment.this).getSelectionEnd());
                onContentEdited(CreateNoteFragment.this);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });


        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The 1 ms post lets the EditText handle the touch first, so the selection read
                // here is the new one. Returning false keeps the touch going to the EditText.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCursorActive(CreateNoteFragment.this, true);
                        setCursorPosition(CreateNoteFragment.this, getEditTextView(CreateNoteFragment.this).getSelectionStart());
                    }
                }, 1);
                return false;
            }
        });

    }

    public final void addNoteAttachment(Attachment attachment) {
        attachmentManager.addAttachment(attachment,
                new NoteAttachmentHolder.AttachmentConverter<Attachment>() {
                    @Override
                    public Class<Attachment> getType() {
                        return Attachment.class;
                    }

                    @Override
                    public List<Attachment> toAttachments(Attachment domainData) {
                        List<Attachment> list = new ArrayList<>();
                        list.add(domainData);
                        return list;
                    }
                });
    }

    public final void refreshNoteBooks() {
        // Does nothing when the folder may not be changed, so no notebooks are loaded and no title
        // listeners are set.
        if (!canChangeFolder) {
            return;
        }
        JobFactory.createBatchJob().submit(new BackgroundWork<ArrayList<NoteBook>>() {
            @Override
            public ArrayList<NoteBook> doInBackground() {
                ArrayList<NoteBook> list = new ArrayList<>(getAttachmentDao(CreateNoteFragment.this).getAllNoteBooks());
                // The root entry, with an empty cid and opened state -1, is put first only when at
                // least one notebook exists. An empty result stays empty, and the callback then
                // leaves the title untouched.
                if (!list.isEmpty()) {
                    // Root folder entry at the head of the list
                    NoteBook book = new NoteBook();
                    book.setCid("");
                    book.setOpenedState(-1);
                    book.setName(CreateNoteFragment.this.getString(R.string.comment_root_folder));
                    list.add(0, book);
                }
                return list;
            }
        }).observe(this, new TaskCallback<ArrayList<NoteBook>>() {
            @Override
            public void onComplete(ArrayList<NoteBook> listAllNoteBook) {
                // The task may finish after the activity is gone. In that case the views are not
                // touched.
                if (ImageLoader2.isActivityDestroyed(getActivityContext(CreateNoteFragment.this))) {
                    return;
                }
                if (listAllNoteBook != null && listAllNoteBook.size() > 0) {
                    // Only an opened state above zero gets the public icon. The root entry's -1
                    // and zero both get the plain icon.
                    if (getNoteBook(CreateNoteFragment.this) != null
                            && getNoteBook(CreateNoteFragment.this).getOpenedState() > 0) {
                        getTitleDropdownView(CreateNoteFragment.this)
                                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0,
                                        R.drawable.blue_ic_down, 0);
                    } else {
                        getTitleDropdownView(CreateNoteFragment.this)
                                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0,
                                        R.drawable.blue_ic_down, 0);
                    }
                    getTitleDropdownView(CreateNoteFragment.this).setCompoundDrawablePadding(12);
                    // In notebook-pick mode both title views open the picker. In any other mode
                    // they go to onTitleClicked.
                    if (getEntryMode(CreateNoteFragment.this) == CommonConstants.MODE_PICK_NOTEBOOK) {
                        getSecondaryTitleView(CreateNoteFragment.this).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openNoteBookPicker(CreateNoteFragment.this, v);
                            }
                        });
                        getTitleDropdownView(CreateNoteFragment.this).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openNoteBookPicker(CreateNoteFragment.this, v);
                            }
                        });
                    } else {
                        getSecondaryTitleView(CreateNoteFragment.this).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onTitleClicked(CreateNoteFragment.this);
                            }
                        });
                        getTitleDropdownView(CreateNoteFragment.this).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onTitleClicked(CreateNoteFragment.this);
                            }
                        });
                    }
                    CoverGuideManager.getInstance().show();
                }
            }

            @Override
            public void onError(Throwable throwable) {}
        });
    }

    public final void addNoteBookAttachment(Attachment attachment) {
        attachmentManager.addAttachment(attachment,
                new NoteAttachmentHolder.AttachmentConverter<Attachment>() {
                    @Override
                    public Class<Attachment> getType() {
                        return Attachment.class;
                    }

                    @Override
                    public List<Attachment> toAttachments(Attachment domainData) {
                        List<Attachment> list = new ArrayList<>();
                        list.add(domainData);
                        return list;
                    }
                });
    }

    public void initPopupMenu() {
        popupWindow = new PopupWindow(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View contentView = inflater.inflate(R.layout.choosemenuview, null);
        popupView = contentView;
        menuButtons = contentView.findViewById(R.id.menuBtns);

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background is set together with outside-touchable, so a touch outside the
        // popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popupView);

        Button btnChooseCamera = (Button) popupView.findViewById(R.id.choose_camera);
        Button btnChoosePhoto = (Button) popupView.findViewById(R.id.choose_pick);
        Button btnChooseCancel = (Button) popupView.findViewById(R.id.choose_canncel);

        btnChooseCamera.setOnClickListener(this);
        btnChoosePhoto.setOnClickListener(this);
        btnChooseCancel.setOnClickListener(this);

        menuButtons.setOnClickListener(this);
        popupView.findViewById(R.id.rlMain).setOnClickListener(this);
    }

    public final void addNoteBookAttachments(List<NoteBook> noteBooks) {
        // This replaces the held attachments instead of appending to them. Each notebook becomes
        // one notebook attachment.
        attachmentManager.replaceAttachments(noteBooks,
                new NoteAttachmentHolder.AttachmentConverter<NoteBook>() {
                    @Override
                    public Class<NoteBook> getType() {
                        return NoteBook.class;
                    }

                    @Override
                    public List<Attachment> toAttachments(NoteBook domainData) {
                        Attachment attachment =
                                ForwardAttachmentFactory.createNoteBookAttachment(domainData);
                        List<Attachment> list = new ArrayList<>();
                        list.add(attachment);
                        return list;
                    }
                });
    }

    public final void updateTitle(String title) {
        // An empty title restores the default title styles and reloads the notebook from the
        // note's cid, when there is one. A non-empty title only sets the header text. Both paths
        // reload the notebooks and hide titleView.
        if (TextUtils.isEmpty(title)) {
            if (note != null && !TextUtils.isEmpty(note.getNotebookCid())) {
                noteBook = attachmentDao.getNoteBookByCid(note.getNotebookCid());
            }
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            headerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            headerTitleView.setTextColor(Color.parseColor("#333333"));
            refreshTitle();
        } else {
            headerTitleView.setText(title);
        }
        refreshNoteBooks();
        titleView.setVisibility(View.GONE);
    }

    public final void insertAttachment(Attachment attachment) {
        attachmentManager.addAttachment(attachment,
                new NoteAttachmentHolder.AttachmentConverter<Attachment>() {
                    @Override
                    public Class<Attachment> getType() {
                        return Attachment.class;
                    }

                    @Override
                    public List<Attachment> toAttachments(Attachment domainData) {
                        List<Attachment> list = new ArrayList<>();
                        list.add(domainData);
                        return list;
                    }
                });
    }

    // True when a voice or video attachment has not been uploaded yet
    public final boolean hasPendingUploads() {
        ArrayList<Attachment> attachments = attachmentManager.getAttachments();
        if (attachments == null || attachments.isEmpty()) {
            return false;
        }
        for (Attachment attachment : attachments) {
            int type = attachment.getAttachmentType();
            if (type == 26) {
                if (attachment.getAtt_voice() != null
                        && TextUtils.isEmpty(
                        attachment.getAtt_voice().getObjectId2())) {
                    return true;
                }
            } else if (type == 29) {
                if (attachment.getAtt_video() != null
                        && TextUtils.isEmpty(
                        attachment.getAtt_video().getObjectId2())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onRecordStartRequested() {
        // Starting a recording clears the changed flag and hides the panel.
        hasContentChanged = false;
        hidePanel();
    }

    public final void addAttachments(List<Attachment> voices) {
        attachmentManager.addAttachments(voices,
                new NoteAttachmentHolder.AttachmentConverter<Attachment>() {
                    @Override
                    public Class<Attachment> getType() {
                        return Attachment.class;
                    }

                    @Override
                    public List<Attachment> toAttachments(Attachment domainData) {
                        List<Attachment> list = new ArrayList<>();
                        list.add(domainData);
                        return list;
                    }
                });
    }

    public final void appendAttachments(List<Attachment> voices) {
        attachmentManager.addAttachments(voices,
                new NoteAttachmentHolder.AttachmentConverter<Attachment>() {
                    @Override
                    public Class<Attachment> getType() {
                        return Attachment.class;
                    }

                    @Override
                    public List<Attachment> toAttachments(Attachment domainData) {
                        List<Attachment> list = new ArrayList<>();
                        list.add(domainData);
                        return list;
                    }
                });
    }

    public final void handleSharedWebPage(Intent data) {
        String title = data.getStringExtra("title");
        String summary = data.getStringExtra("text");
        String imageUrl = data.getStringExtra("img");
        String link = data.getStringExtra("linker_url");

        AttWebPage att_web = new AttWebPage();
        att_web.setTitle(title);
        att_web.setContent(summary);
        att_web.setLogo(imageUrl);
        att_web.setUrl(link);

        Attachment attachment = new Attachment();
        // The shared page is stored as attachment type 25 and added through the same single-item
        // converter used for uploads.
        attachment.setAttachmentType(25);
        attachment.setAtt_web(att_web);
        addVideoAttachment(attachment);
        initNoteList();

        // Append the shared text to the note body
        if (!TextUtils.isEmpty(summary)) {
            ContentItems contentItems = contentView.getContentItems();
            contentItems.setContentText(contentItems.getContentText() + summary);
            // The content is rebound with the number of attachments, counting every type, or 0
            // when there are none.
            int imagesCount = 0;
            ArrayList<Attachment> attachments = attachmentManager.getAttachments();
            if (attachments != null && !attachments.isEmpty()) {
                imagesCount = attachments.size();
            }
            contentView.bindContentItems(contentItems, imagesCount);
        }
    }

    public final void addTopicAttachments(List<Topic> topics) {
        attachmentManager.addAttachments(topics,
                new NoteAttachmentHolder.AttachmentConverter<Topic>() {
                    @Override
                    public Class<Topic> getType() {
                        return Topic.class;
                    }

                    @Override
                    public List<Attachment> toAttachments(Topic domainData) {
                        Attachment attachment =
                                ForwardAttachmentFactory.createTopicAttachment(domainData);
                        List<Attachment> list = new ArrayList<>();
                        list.add(attachment);
                        return list;
                    }
                });
    }

    /**
     * This mirrors saveNote, but posts PublishFlag(false) with pendingAction 2, so the event's
     * receiver can tell leaving apart from saving.
     */
    public final void handleBackPressed() {
        if (!hasContentChanged) {
            setSyncAndSave(false);
        } else {
            pendingAction = 2;
            EventBus.getDefault().post(new PublishFlag(false));
        }
    }

    @Override
    public void onExpressionSelected(ExpressionInfo expression) {
    }


    public boolean hasContentChanged = false;
    public boolean canChangeFolder = true;

    public final void addTopicFolderAttachments(List<TopicFolder> topicFolders, List<Group> groups) {
        attachmentManager.addAttachments(topicFolders,
                new NoteAttachmentHolder.AttachmentConverter<TopicFolder>() {
                    @Override
                    public Class<TopicFolder> getType() {
                        return TopicFolder.class;
                    }

                    @Override
                    public List<Attachment> toAttachments(TopicFolder domainData) {
                        Group group = null;
                        if (groups != null && groups.size() > 0) {
                            for (int i = 0; i < groups.size(); i++) {
                                // Topic folders are matched to groups by comparing the circle id
                                // as a string with the group id. If several groups match, the last
                                // one wins.
                                if (groups.get(i).getId().equals(String.valueOf(domainData.getCircleId()))) {
                                    group = groups.get(i);
                                }
                            }
                        }
                        if (group != null) {
                            Attachment attachment =
                                    ForwardAttachmentFactory.createTopicFolderAttachment(domainData, group);
                            List<Attachment> list = new ArrayList<>();
                            list.add(attachment);
                            return list;
                        }
                        // A folder with no matching group, or with an empty or null group list,
                        // converts to null instead of to an attachment.
                        return null;
                    }
                });
    }

    public int pendingAction = 0;

    public final void saveNote() {
        note.getCid();
        // When content has changed, saving is handed off through a PublishFlag(true) event.
        // pendingAction 1 records which action the event should finish. Otherwise the note is
        // saved directly.
        if (hasContentChanged) {
            pendingAction = 1;
            EventBus.getDefault().post(new PublishFlag(true));
        } else {
            // Edit status 5 is rewritten before saving. It becomes 1 when an original note exists
            // and no draft was saved, and 3 otherwise.
            if (note.getEditStatus() == 5) {
                if (hasOriginalNote && !isDraftSaved) {
                    note.setEditStatus(1);
                } else {
                    note.setEditStatus(3);
                }
            }

            // If a draft was saved but no active draft exists under this cid, the note is given a
            // fresh random cid. Saving then writes a new record rather than reusing the old cid.
            if (isDraftSaved && draftDao.getActiveDraftByCid(note.getCid()) == null) {
                note.setCid(UUID.randomUUID().toString());
            }
            setSyncAndSave(true);
        }
    }

    public final void addVideoAttachment(Attachment attachment) {
        attachmentManager.addAttachment(attachment, new NoteAttachmentHolder.AttachmentConverter<Attachment>() {
            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }

            @Override
            public List<Attachment> toAttachments(Attachment domainData) {
                List<Attachment> list = new ArrayList<>();
                list.add(domainData);
                return list;
            }
        });
    }

    public boolean hasOriginalNoteContent;
    public AlbumItem pendingMedia;

    public void showMediaPopup() {
        pendingMedia = mediaPicker.fetchMediaItem(getActivity());
        if (pendingMedia == null) {
            return;
        }
        long lastImageTime = getLastPictureTime();
        // Only media newer than the last one shown gets through, so the same picture is never
        // offered twice. Equal times count as already shown.
        if (pendingMedia.getTokenTime() <= lastImageTime) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // Only media taken in the last ten minutes is offered: 1000 * 60 * 10 = 600000 ms. An item
        // whose token time is 600001 ms old is skipped.
        if (currentTime - pendingMedia.getTokenTime() > 1000 * 60 * 10) {
            return;
        }
        // The time is stored before the path is checked. A blank path still moves the marker
        // forward, so that item is not tried again.
        saveLastPictureTime(pendingMedia.getTokenTime());
        String picturePath = pendingMedia.getMediaPath();
        if (StringUtils3.isBlank(picturePath)) {
            picturePath = pendingMedia.getMediaPath();
        }
        if (StringUtils3.isBlank(picturePath)) {
            return;
        }
        Glide.with(activity).load(picturePath).into(chatHelper.imageView);
        chatHelper.bindClick(picturePath);
        // The popup is shown with a 300 ms delay. Both runnables check the activity first, because
        // it may have finished while they waited.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ImageLoader2.isActivityDestroyed(getPopupShowActivity(CreateNoteFragment.this))) {
                    return;
                }
                // The popup is pulled up by the toolbar height plus 136 dp, so it sits above the
                // toolbar. For example, a 150 px toolbar at density 3 gives 150 + 408 = 558 px.
                int offsetY = (int) (getToolbarContainer(CreateNoteFragment.this).getHeight() + DimensionUtils.dpToPx(getDensityActivity(CreateNoteFragment.this), 136.0F));
                chatHelper.showAsDropDown(getToolbarContainer(CreateNoteFragment.this), 0, -offsetY, Gravity.BOTTOM | Gravity.LEFT);
                PopupManager.getInstance().register(chatHelper);
            }
        }, 300);

        // The popup is dismissed 5 seconds after it is shown. The 300 ms first delay is added so
        // the visible time stays at 5 seconds.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ImageLoader2.isActivityDestroyed(getPopupDismissActivity(CreateNoteFragment.this))) {
                    return;
                }
                chatHelper.dismiss();
            }
        }, 5 * 1000 + 300);
    }


    public boolean isDraftSaved = false;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public final void onUploadFinished(UploadAttachment uploadAttachment) {
        // The uploaded attachment is added to the list before the upload is submitted. The upload
        // state is reset 200 ms later on uploadHandler.
        addVideoAttachment(uploadAttachment.getAttachment());
        uploadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetUploadState(CreateNoteFragment.this);
            }
        }, 200);
        ChatAttachmentManager.getInstance(activity).submitUpload(uploadAttachment);
    }
}
