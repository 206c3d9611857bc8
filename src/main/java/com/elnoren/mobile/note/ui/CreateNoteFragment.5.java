package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.VideoConfig;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.ChatCoursePage;
import com.elnoren.mobile.chat.ui.ChatExpressionCallback;
import com.elnoren.mobile.chat.ui.CreateRedPacketFragment;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.chat.ui.PageType;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHolder;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.widget.ContentTextView;
import com.elnoren.mobile.note.widget.ContentView;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.SimpleAnimationListener;
import com.elnoren.record.ui.RecordVoiceFragment;
import com.elnoren.reminder.activity.AddRemindActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import app.database.NoteImageDao;
import app.event4.PanelState;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import ui.bottomoptions.BottomOptionsWindow;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

@NBSInstrumented
public class CreateNoteFragment extends BaseFragment2 implements BackPressHandler, View.OnClickListener, ChatExpressionCallback, RecordVoiceFragment.RecordVoiceListener, View.OnTouchListener, CoverGuideManager.CoverDismissListener, ContentTextView.OnCursorChangeListener {
    public static final int NOTE_REQUEST_CODE = 61222;
    public Note note;
    public ImageView operationView;
    public ImageView closeView;
    public boolean hasOriginalNote;
    public SqliteNoteDao noteDao;
    public View anchorView;
    public NoteImageDao noteImageDao;
    public ViewGroup footerPanel;
    public TextView headerView;
    public AttachmentViewLayout attachmentLayout;
    public TextView titleView;
    public View panelSpacer;
    public TextView titleView2;
    public ViewGroup bodyLayout;
    public NoteAttachmentHolder attachmentManager;
    public ViewGroup bottomLayout;
    public ImageView cameraView;
    public ImageView voiceView;
    public ImageView pictureSelectView;
    public ImageView cloudSyncView;
    public SharedPreferences preferences;
    public ImageView deleteView;
    public ImageView shareView;
    public ScrollView scrollView;
    public Note originalNote;
    public ImageView keyboardHiddenView;
    public TextView uploadingView;
    public View titleBar;
    public TextView backView;
    public TextView rightButton;
    public TextView unreadCountView;
    public ContentView contentView;
    public EditText editText;
    public TextView noteTitleView;
    public View loadingView;
    public View coverView;
    public TextView loadingTextView;
    public PopupWindow popupWindow;
    public TextView titleView3;
    public TextView titleView4;
    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    public View popupParentView;
    public View popupContentView;
    public boolean isAnimating = false;
    public boolean autoSave = true;
    public Handler handler = new Handler();
    public boolean isEditMode = true;
    public boolean hasSaved = false;
    public boolean hasContentChanged = false;
    public boolean hasPendingMedia = false;
    public long lastPauseTime = 0L;
    public String action = "";
    public boolean isCursorActive = false;
    public int cursorPosition = 0;

    /**
     * Saves the note from the title field, the content view and the attachment holder. When
     * nothing has changed, an auto-save writes nothing, but an explicit save (isAutoSave false) of
     * an existing note always writes.
     */
    public final void saveNote(boolean isAutoSave) {

        // The activity may already be gone when this runs from a pause or a delayed callback, so
        // no view is touched after that.
        if (ImageLoader2.isActivityDestroyed(getActivity())) {
            return;
        }
        // Once the fragment has been paused for more than 35000 ms (35 s), saving is skipped. A
        // lastPauseTime of 0 means it has not been paused, so saving goes ahead.
        if (this.lastPauseTime > 0 && System.currentTimeMillis() - this.lastPauseTime > 35000) {
            return;
        }
        String trim = this.editText.getText().toString();
        String str = this.contentView.toString();
        ContentItems contentItems = this.contentView.getContentItems();
        String contentText = contentItems.getContentText();
        // A note counts as empty only if the content text, title, attachments and temp attachment
        // string are all empty. An empty note is never saved as itself.
        if (TextUtils.isEmpty(contentText) && TextUtils.isEmpty(trim) && this.attachmentManager.isEmpty()
                && TextUtils.isEmpty(this.note.getTempAttachment_str())) {
            // After an earlier save, an emptied note is put back to the original note and that is
            // persisted again. With no original it is a new note, and the screen just closes.
            if (this.hasSaved && this.originalNote != null) {
                this.note = this.originalNote;
                persistNote(this.note, str, isAutoSave);
            } else if (this.hasSaved && this.originalNote == null) {
                finishActivity();
            }
            // If nothing was saved before, an empty note is simply dropped.
            return;
        }
        // The title is stored exactly as typed, without trimming.
        this.note.setTitle(trim);
        this.note.setContent(contentItems.getContentText());
        ArrayList<Attachment> list = this.attachmentManager.getAttachments();
        this.note.setAttachment(list);
        // Attachment titles are only rebuilt when attachments exist and at least one has a
        // non-empty title. Otherwise the note keeps whatever attach titles it had before.
        if(list != null && !list.isEmpty()){
            JSONArray titles = new JSONArray();
            for(Attachment attachment : list){
                String title = AttachmentHelper.getAttachmentTitle(attachment);
                if(!TextUtils.isEmpty(title)){
                    // Attachments without a title are left out, so this array can be shorter than
                    // the attachment list.
                    titles.put(title);
                }
            }
            if(titles.length() > 0){
                this.note.setAttachTitles(titles.toString());
            }
        }
        // For an existing note, an auto-save only writes when the title, content or attachment
        // string differs from the original, or when hasContentChanged is set. The content
        // comparison uses the raw content text.
        if (this.hasOriginalNote && this.originalNote != null) {
            if (!isAutoSave || !TextUtils.equals(contentText, this.originalNote.getContent())
                    || !TextUtils.equals(trim, this.originalNote.getTitle())
                    || !TextUtils.equals(this.note.getAttachments(), this.originalNote.getAttachments())
                    || this.hasContentChanged) {

                persistNote(this.note, str, isAutoSave);

            }
        } else {
            // A new note, or one with no original copy, is persisted on every call that gets this
            // far.
            persistNote(this.note, str, isAutoSave);
        }
    }
    @Override
    public ChatCoursePage getExpressionPanel() {
        return new ChatCoursePage(PageType.DEFAULT, null);
    }
    //打开选择文件来源
    public final void showFileSourcePopup() {
        // The options window is placed at the bottom, anchored to the title view. The listener is
        // attached after it is shown.
        BottomOptionsWindow bow = new BottomOptionsWindow();
        bow.show(getActivity(), getPickerOptions());
        bow.showAtBottom(titleView);
        bow.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String item) {
                // The chosen option is matched by its display string, so the labels here must
                // equal the ones getPickerOptions supplies.
                if (StringUtils3.isEqual(item,
                        CreateNoteFragment.this.getResources().getString(R.string.pupop_window_local_file))) {
                    CreateNoteFragment.openLocalFile(CreateNoteFragment.this);
                } else if (StringUtils3.isEqual(item,
                        CreateNoteFragment.this.getResources().getString(R.string.pc_file))) {
                    CreateNoteFragment.openWebViewer(CreateNoteFragment.this);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public final void openGroupPicker() {
        // The selector is a shared instance, so its callback is set just before each launch.
        // Otherwise results would go to whichever screen set it last.
        GroupSelector.getInstance().setSelectorCallback(this.groupChoiceCallback);
        GroupSelector.launchSingleChoiceTitled(getActivity(), "小组");
    }

    public void openGradeCreate() {
        WebViewerParams params = new WebViewerParams();
        String url = "https://learn.example/newGrade/createGrade?&appType=5";
        params.setUrl(url);
        params.setUseClientTool(1);

        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65320);

    }

    public final void addLocalImage(String imagePath) {
        NoteImage noteImage;
        NoteImage[] noteImages = null;
        // An image path already in the database is neither inserted again nor added to the
        // content.
        if (noteImageDao.getByLocalPath(imagePath) == null) {//数据库不存在该图片  就保存入库
            noteImage = new NoteImage();
            noteImage.setLocalPath(imagePath);
            noteImage.setCode(UUID.randomUUID().toString());
            noteImageDao.insertImage(noteImage);
            noteImages = new NoteImage[1];
            noteImages[0] = noteImage;
            // This flags the content view that the image being inserted is the recent one.
            contentView.setAddRecentImage(true);
            contentView.insertImages(noteImages);
        }
    }

    public void openGroupPickerSecond() {
        GroupSelector.getInstance().setSelectorCallback(this.groupSelectCallback);
        GroupSelector.launchGroupSelector(getActivity());
    }

    public final void openLocationMap() {
        startActivityForResult(new Intent(activity, MyLocationMapActivity.class), 65360);

    }

    @Override
    public void onRecordCleared() {
        // Set so that onKeyboardShown does not post a panel-closed event while recorded media is
        // pending.
        hasPendingMedia = true;
    }

    public void openWebPageChooser() {
        // The web page is not opened while a live stream float view or a voice call is active. A
        // toast is shown instead.
        if (LiveRoomState.isFloatViewLive()) {
            LiveRoomState.showLiveStatusToast(activity);
        } else if (VoiceCallManager.hasInstance()) {
            CxToast.makeText(getContext(), "正在语音通话，请稍后再试").show();
        } else {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.buildNoteLiveUrl(activity, 2));
            params.setUseClientTool(1);
            Intent intent = new Intent(activity, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, 65320);
        }
    }

    public void openRedPacket() {
        // The note is auto-saved first, so edits made so far are kept while the red packet screen
        // is open.
        saveNote(true);
        Bundle bundle = new Bundle();
        RedPaperParam redparam = new RedPaperParam();
        redparam.setStype("4");
        bundle.putParcelable("attachs", redparam);
        bundle.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_NOTE);
        FragmentLauncher.startFragmentForResultFromFragment(this, CreateRedPacketFragment.class, bundle, 65346);
    }

    @Override
    public void onCursorChanged(int selection, int position) {
        // A manual cursor move overrides any pending cursor state. Focus goes to the given item
        // and selection offset instead of the end.
        this.isCursorActive = false;
        this.cursorPosition = 0;
        this.contentView.focusPosition = position;
        this.contentView.cursorToEnd = false;
        this.contentView.cursorPosition = selection;
    }

    public final void openClassList() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        // Both selection lists start empty, so the class list opens with nothing preselected.
        bundle.putParcelableArrayList("mSelectedFixedItemList", new ArrayList<>());
        bundle.putParcelableArrayList("selectedItems", new ArrayList<>());
        FragmentLauncher.startFragmentForResultFromFragment(this, MyClassListFragment.class, bundle, 65361);
    }

    /**
     * Switches between editing, where the title is an EditText, and reading, where the title is a
     * TextView. In reading mode the TextView is refreshed from the typed title and the keyboard is
     * hidden.
     */
    public final void setEditMode(boolean editMode) {
        this.isEditMode = editMode;
        this.rightButton.setVisibility(View.VISIBLE);
        if (editMode) {
            this.isCursorActive = false;
            this.rightButton.setBackgroundColor(0);
            this.rightButton.setText(getString(R.string.create_group_complete));
            this.noteTitleView.setVisibility(View.GONE);
            this.editText.setVisibility(View.VISIBLE);
        } else {
            this.rightButton.setText("");
            this.noteTitleView.setVisibility(View.VISIBLE);
            this.editText.setVisibility(View.GONE);
            this.noteTitleView.setText(this.editText.getText());
            ImageLoader2.hideSoftInput(this.activity, this.editText);
        }
        // Entering edit mode also clears the stored cursor position, so the content view places
        // the cursor itself.
        if (editMode) {
            this.isCursorActive = false;
            this.cursorPosition = 0;
        }
        this.contentView.changeEditMode(editMode, this.action);
    }

    public void openNoteList() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        ArrayList<Parcelable> mediaParcelables = this.attachmentManager.getMediaParcelables();
        // Current media attachments are passed through a data holder only when there are any. The
        // holder clears itself automatically, so the receiving screen must read it once.
        if (mediaParcelables != null && !mediaParcelables.isEmpty()) {
            AbstractCollection<Parcelable> selectNoteData = new SelectNoteData();
            selectNoteData.addAll(mediaParcelables);
            bundle.putString("_note_data_holder_id", DataHolder.create(this, SelectNoteData.class).setValue(selectNoteData).setAutoClear(true).getHolderId());
        }
        FragmentLauncher.startFragmentForResultFromFragment(this, NoteListResultFragment.class, bundle, 65317);
    }


    /**
     * Same as setEditMode, except the content view is told whether to put the cursor at the start.
     */
    public final void setEditModeWithCursor(boolean isEditMode, boolean curToStart) {
        this.isEditMode = isEditMode;


        this.rightButton.setVisibility(View.VISIBLE);
        if (isEditMode) {
            this.isCursorActive = false;
            this.rightButton.setBackgroundColor(0);
            this.rightButton.setText(getString(R.string.create_group_complete));
            this.noteTitleView.setVisibility(View.GONE);
            this.editText.setVisibility(View.VISIBLE);
        } else {
            this.rightButton.setText("");
            this.noteTitleView.setVisibility(View.VISIBLE);
            this.editText.setVisibility(View.GONE);
            this.noteTitleView.setText(this.editText.getText());
            ImageLoader2.hideSoftInput(this.activity, this.editText);
        }
        if (isEditMode) {
            this.isCursorActive = false;
            this.cursorPosition = 0;
        }
        this.contentView.changeEditModeToStart(isEditMode, this.action, curToStart);
    }

    //打开多选相册选择器
    public final void openAlbumSelector() {
        // No picker is opened once remainingImageCount reports no room for more images.
        if (remainingImageCount() <= 0) {
            CxToast.makeText(activity, "一篇笔记最多包含99999张图片哦").show();
            return;
        }
        // Edit mode is turned on first so the picked images can be inserted into editable content.
        if (!this.isEditMode) {
            setEditMode(true);
        }

        // Up to 20 items can be picked, with originals allowed. The video size limit is 1024 *
        // 1024 * 1024 bytes, which is 1 GiB (1073741824 bytes).
        AlbumSelector.Builder newBuilder = AlbumSelector.newBuilder()
                .selectMode(0)
                .supportChooseOriginal(true)
                .selectedMaxCount(20)
                .videoConfig(VideoConfig.create(true).setMaxLimitSize(1024 * 1024 * 1024))
                .uriMode(AlbumSelector.UriMode.MEDIA);

        newBuilder.selectedImageMaxCount(20);
        newBuilder.startWithFragment(this, 62242);
    }

    /**
     * 配置预览配置
     *
     * @param bmpList
     */
    public final void configurePreviews(List<AlbumItem> bmpList) {
        // Marks every non-null item as editable, replaceable and showing options. An existing
        // preview config is reused; otherwise a new one is created. A null or empty list does
        // nothing.
        PreviewConfig config = null;
        if (bmpList != null && !bmpList.isEmpty()) {
            for (AlbumItem bmp : bmpList) {
                if (bmp != null) {
                    config = bmp.getConfig();
                    if (config == null) {
                        config = new PreviewConfig();
                    }
                    config.setEdit(1);
                    config.setReplace(1);
                    config.setShowOpt(1);
                    bmp.setConfig(config);
                }
            }
        }
    }

    @Override
    public void onKeyboardHidden() {
        // Handling waits 100 ms, giving the layout time to settle after the keyboard closes.
        this.handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                CreateNoteFragment.handleKeyboardHidden(CreateNoteFragment.this);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 100);
    }

    public void openWebPageViewer() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.preAddTestQuestionUrl(activity, 5));
        params.setUseClientTool(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65320);
    }

    public void saveLastPictureTime(long lasttime) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong("last_picture_time", lasttime);
        // commit() writes synchronously, so the value is stored before this method returns.
        editor.commit();
    }


    @Override
    public void onKeyboardShown() {
        updateContentLayout();
        hidePanel();
        // The closed-panel state is only broadcast after the content has changed and no recorded
        // media is pending.
        if (this.hasContentChanged && !this.hasPendingMedia) {
            EventBus.getDefault().post(new PanelState(false));
        }
    }

    public void openAddReminder() {
        Intent intent = new Intent(this.activity, AddRemindActivity.class);
        intent.putExtra("fromFlag", 1);
        startActivityForResult(intent, 62247);
    }

    /**
     * Every picked item ends up in the content in list order. Paths already in the database reuse
     * their stored image instead of adding a new row.
     */
    public final void addAlbumImages(List<AlbumItem> selectedBmp) {
        if (selectedBmp != null && !selectedBmp.isEmpty()) {
            NoteImage[] images = new NoteImage[selectedBmp.size()];
            for (int i = 0; i < selectedBmp.size(); i++) {
                AlbumItem item = selectedBmp.get(i);
                String mediaPath = item.getMediaPath();
                // The upload-original flag is only set on newly created images; reused ones keep
                // their stored flag.
                NoteImage image = noteImageDao.getByLocalPath(mediaPath);
                if (image == null) {
                    image = new NoteImage();
                    image.setLocalPath(mediaPath);
                    image.setUploadOriginal(item.isUploadOriginal());
                    image.setCode(UUID.randomUUID().toString());
                    noteImageDao.insertImage(image);
                }
                images[i] = image;
            }
            contentView.insertImages(images);
        }
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    public void openResourceSelector() {
        Intent intent = ResourceSelectorFragment.buildIntent(getActivity(),
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal());
        if (intent != null) {
            startActivityForResult(intent, 65319);
        }
        // Selected resources come back through this shared callback. It is set even when no intent
        // could be built.
        ResourceSelectionManager.getInstance().setCallback(this.resourceSelectorCallback);
    }

    public void shareNote() {
        // While the stored copy of the note has a non-zero edit status, sharing is held back and
        // the loading view is shown.
        if (this.noteDao.getByCid(this.note.getCid()).getEditStatus() != 0) {
            this.loadingView.setVisibility(View.VISIBLE);
            return;
        }
        NoteInfo info = NoteInfo.convertFromNote(this.note);
        // A note with no share URL gets one built from its cid.
        if (info != null && TextUtils.isEmpty(info.getShareUrl())) {
            info.setShareUrl(String.format("https://share.example/share/%s?t=3", info.getCid()));
        }
        // The current account is recorded as creator on the shared copy, whoever first wrote the
        // note.
        info.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
        info.setCreaterId(AccountManager.getInstance().getAccount().getUid());
        info.setCreaterName(AccountManager.getInstance().getAccount().getName());
        info.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
        SourceData data = new SourceData();
        data.setSourceType(2);
        data.setNoteInfo(info);
        ForwardAttachmentFactory.startForward(this.activity, data);
    }

    public void openPostWebPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getNoteFormUrl(activity, 5));
        params.setUseClientTool(1);
        // The request parameters are sent as POST fields, so the form page receives them in the
        // body of the request.
        params.setPostFields(getRequestParams());
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65320);
    }

    /**
     * Shows the popup with a slide-in, or hides it with a slide-out. It is only dismissed once the
     * slide-out animation ends, and calls that match the current state do nothing.
     */
    public final void togglePopup(boolean show) {
        if (show && !this.popupWindow.isShowing()) {
            this.popupWindow.showAtLocation(this.popupParentView, Gravity.BOTTOM, 0, 0);
            PopupManager.getInstance().register(this.popupWindow);
            this.popupContentView.startAnimation(this.slideInAnimation);
        } else if (!show && this.popupWindow.isShowing()) {
            // the slide-out animation is already running
            if (this.isAnimating) {
                return;
            }
            this.slideOutAnimation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Dismissal is posted rather than run inside the animation callback, so the
                    // window is removed after the animation frame finishes.
                    CreateNoteFragment.getToolbarView(CreateNoteFragment.this).post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            CreateNoteFragment.getAttachmentPopup(CreateNoteFragment.this).dismiss();
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                    // The flag is cleared when the animation ends, so a later hide call is not
                    // ignored.
                    CreateNoteFragment.setAnimating(CreateNoteFragment.this, false);
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    CreateNoteFragment.setAnimating(CreateNoteFragment.this, true);
                }
            });
            this.popupContentView.startAnimation(this.slideOutAnimation);
        }
    }

    public final void initView(View view) {
        this.scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        this.contentView = (ContentView) view.findViewById(R.id.contentView);
        this.bodyLayout = (ViewGroup) view.findViewById(R.id.rl_note_body);

        this.attachmentLayout = (AttachmentViewLayout) view.findViewById(R.id.view_forward_info);
        // The forward attachment area is editable and shows no tail view on this screen.
        this.attachmentLayout.setEditMode(true);
        this.attachmentLayout.setShowTailView(false);

        this.backView = (TextView) view.findViewById(R.id.btnLeft);
        this.anchorView = view.findViewById(R.id.note_title);
        this.headerView = (TextView) view.findViewById(R.id.iv_private_falg);
        this.titleView = (TextView) view.findViewById(R.id.tvTitle);
        this.titleView2 = (TextView) view.findViewById(R.id.tvTitle2);
        this.titleBar = view.findViewById(R.id.viewTitleBar);
        this.rightButton = (TextView) view.findViewById(R.id.btnRight);
        this.noteTitleView = (TextView) view.findViewById(R.id.tvNoteTitle);
        this.editText = (EditText) view.findViewById(R.id.etTitle);
        // This fragment gets the dismiss callback of the shared cover guide. The last screen to
        // register replaces any earlier one.
        CoverGuideManager.getInstance().setDismissListener(this);

        this.backView.setVisibility(View.VISIBLE);
        this.backView.setOnClickListener(this);
        this.rightButton.setOnClickListener(this);

        this.loadingView = view.findViewById(R.id.loading_view);
        this.loadingTextView = (TextView) view.findViewById(R.id.tvLoading);
        // The loading view is only used for saving here, so its text is set once.
        this.loadingTextView.setText("正在保存...");
        this.slideInAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.slide_in_bottom);
        this.slideOutAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.slide_out_bottom);
        this.bottomLayout = (ViewGroup) view.findViewById(R.id.vg_bottom);
        this.cameraView = (ImageView) view.findViewById(R.id.iv_camera);
        this.pictureSelectView = (ImageView) view.findViewById(R.id.iv_pic_sel);
        this.cloudSyncView = (ImageView) view.findViewById(R.id.iv_cloudsync);
        this.voiceView = (ImageView) view.findViewById(R.id.iv_voice);
        this.deleteView = (ImageView) view.findViewById(R.id.iv_delete);
        this.shareView = (ImageView) view.findViewById(R.id.iv_share);
        this.keyboardHiddenView = (ImageView) view.findViewById(R.id.iv_keyboard_hidden);
        this.operationView = (ImageView) view.findViewById(R.id.iv_operation);
        this.closeView = (ImageView) view.findViewById(R.id.iv_close);
        this.closeView.setVisibility(View.GONE);

        this.footerPanel = (ViewGroup) view.findViewById(R.id.fl_footer_panel);

        this.panelSpacer = view.findViewById(R.id.llkeyboard);

        this.uploadingView = (TextView) view.findViewById(R.id.tvUploading);
        this.uploadingView.setVisibility(View.GONE);
        this.unreadCountView = (TextView) view.findViewById(R.id.tv_unread_count);
        this.unreadCountView.setVisibility(View.GONE);
        this.coverView = view.findViewById(R.id.rlcover);
        this.titleView3 = (TextView) view.findViewById(R.id.tvTitle3);
        this.titleView4 = (TextView) view.findViewById(R.id.tvTitle4);
        this.coverView.setVisibility(View.GONE);
        this.coverView.setOnClickListener(this);
        this.cameraView.setOnClickListener(this);
        this.voiceView.setOnClickListener(this);
        this.pictureSelectView.setOnClickListener(this);
        this.cloudSyncView.setOnClickListener(this);
        this.deleteView.setOnClickListener(this);
        this.shareView.setOnClickListener(this);
        this.keyboardHiddenView.setOnClickListener(this);
        this.operationView.setOnClickListener(this);
        this.contentView.setContentItemListener(contentItemListener);
        this.contentView.setOnContentTouchListener(this);
        this.noteTitleView.setOnClickListener(this);
        this.closeView.setOnClickListener(this);

    }
}
