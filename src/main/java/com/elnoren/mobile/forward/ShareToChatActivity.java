/*
 * Shows a confirmation dialog for forwarding content to a chat and returns what the user confirms
 * as the activity result. initView binds views and listeners, then initData fills them from the
 * launching intent: the first forwarded picture or else the first attachment, plus the first text
 * item, each with a "more" marker when more exist. The user can type text, insert emoji, add album
 * images shown in an editable thumbnail strip, and preview the forwarded picture; those
 * sub-screens answer through onActivityResult. Under the conditions checked by buildCidList a
 * share switch is shown with its server state, and OK submits a changed switch before finishing.
 */
package com.elnoren.mobile.forward;

import events.LayoutPostRunnable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.android.common.utils.CommonUtils;
import com.bumptech.glide.Glide;
import app.group.ui.NoOpChatListener;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.SmileFragment;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.util.CloudNoteApi;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.common.AlbumItem;
import com.gartetor.common.PreviewConfig;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.content.PickerIntentKeys;
import resource.cache.CacheFileUtil;
import app.contacts.ContactPersonDao;
import com.elnoren.mobile.chat.ui.ChatExpressionCallback;
import app.net2.Resource2;

@NBSInstrumented
public class ShareToChatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to route results: album picking, previewing the
     * forwarded picture, and editing an album image (0xff00 + 2, i.e. 65282).
     */
    public static final int REQUEST_ALBUM = 2046;
    public static final int REQUEST_PREVIEW_IMAGE = 0xff00;
    public static final int REQUEST_EDIT_IMAGE = REQUEST_PREVIEW_IMAGE + 2;

    public TextView titleView;//主题
    public TextView contentTextView;//内容

    public Button cancelButton;  //取消按钮
    public Button okButton;//确定按钮
    public Button neutralButton; //一般按钮
    public View dividerLine;//二级布局分界线
    public View secondDividerLine;
    public EditText inputEditText;//text信息
    public AttachmentViewLayout attachmentView;
    public ImageView moreAttachmentImage; //更多附件
    public ImageView moreImagesImage; //更多图片
    public ImageView moreTextImage; //更多文字
    public CircleImageView avatarView;//图片
    public ImageView addImageButton;//添加图片按钮

    //笔记分享开关
    public SwitchButton shareSwitch;
    public View switchContainer;

    public ImageView faceToggleButton; // 表情开关
    public View faceContainer; // 表情面板容器
    public boolean faceVisible; // 当前表情面板是否显示

    public LinearLayout imageContainer; // 所有图片的Layout
    /**
     * Images chosen in the album picker; each album result replaces the whole list, and on OK
     * these are appended after the forwarded pictures.
     */
    public ArrayList<AlbumItem> selectedItems;// 相册里的图片地址

    public View imageScrollView;// 图片滚动的Layout

    /**
     * Static, so it is shared by all instances of this activity; it is set to selectedItems.size()
     * after an album result and after each delete, and refreshImageViews uses it as its loop
     * bound.
     */
    public static int selectedCount;///选择图片的张数

    /**
     * Forwarded pictures from the intent; only the first is previewed, and its local path is
     * replaced when the preview screen returns an edited file.
     */
    public List<ForwardPictureInfo> pictureInfos;

    /**
     * Forwarded text items from the intent; OK never adds to this list, because the typed text
     * goes into a copy.
     */
    public List<String> textContents;

    /**
     * Upper limit handed to the album picker as imgMaxSize.
     */
    public int imageMaxSize = 9;

    /**
     * Holds at most the first intent attachment, because only that one is displayed.
     */
    public List<Attachment> attachments = new ArrayList<>();

    /**
     * Switch state last reported by the server, false until a successful response; OK submits only
     * when the user leaves the switch different from this value.
     */
    public boolean switchChecked = false;

    /**
     * Puid of the chat partner, set by buildCidList; it stays empty when no suitable partner is
     * found, and an empty value makes OK close without submitting.
     */
    public String targetPuid = "";

    /**
     * Comma-separated note cids, set in loadShareStatus; an empty value makes OK close without
     * submitting.
     */
    public String targetCids = "";

    public ConversationInfo conversationInfo;

    public NBSTraceUnit _nbs_trace;

    /**
     * Static accessors used by ImagePreviewTarget, PreviewClickListener and the emoji listener to
     * reach this activity's views and its preview method.
     */
    public static EditText getInputEditText(ShareToChatActivity activity) {
        return activity.inputEditText;
    }

    public static CircleImageView getAvatarView(ShareToChatActivity activity) {
        return activity.avatarView;
    }

    public static void previewImage(ShareToChatActivity activity, String url) {
        activity.previewTopicImage(url);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 按开关状态更新笔记的分享状态
     */
    public final void submitNote() {
        if (shareSwitch.isChecked()) {
            CloudNoteApi.fetchCooperatorInfo(ShareToChatActivity.this,
                    AccountManager.getInstance().getAccount().getPuid(),
                    targetCids,
                    targetPuid, new Observer<Resource2<TData<String>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                            if (apiResponse.isLoading()) return;
                            finish();
                        }
                    });
        } else {
            CloudNoteApi.fetchCooperatorStatus(ShareToChatActivity.this,
                    AccountManager.getInstance().getAccount().getPuid(),
                    targetCids,
                    targetPuid, new Observer<Resource2<TData<String>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                            if (apiResponse.isLoading()) return;
                            finish();
                        }
                    });
        }
    }

    @Override
    public void finish() {
        // Hiding the keyboard here covers every exit path, because OK, cancel and the submitNote
        // callbacks all end in finish().
        KeyboardUtils.hideSoftInput(inputEditText);
        super.finish();
    }

    /**
     * Returns early only when both ids are empty. The observer updates the switch only on a
     * successful response whose result is 1; in every other case the switch keeps the unchecked
     * state from initView and switchChecked stays false.
     */
    public final void loadShareStatus(String cids, String puid) {
        if (StringUtils3.isEmpty(cids) && StringUtils3.isEmpty(puid)) {
            return;
        }
        // Stored before the request is made, so onClick can still submit even when the status
        // check fails.
        targetCids = cids;
        CloudNoteApi.checkIsCooperator(ShareToChatActivity.this,
                null,
                cids,
                puid, new Observer<Resource2<TData<HashMap<String, Integer>>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<HashMap<String, Integer>>> apiResponse) {
                        if (!apiResponse.isSuccess()) {
                            return;
                        }
                        TData<HashMap<String, Integer>> response = apiResponse.data;
                        if (response == null || response.getResult() != 1) {
                            return;
                        }
                        HashMap<String, Integer> data = response.getData();
                        updateSwitch(data);
                    }
                });
    }

    public final void openAlbum() {
        // Sends the current selection and the size limit; the list the picker returns replaces
        // selectedItems in onActivityResult.
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putExtra("selectedBmp", selectedItems);
        intent.putExtra(PickerIntentKeys.KEY_CAN_CHOOSE_ORIGINAL_IMG, 1);
        intent.putExtra("imgMaxSize", imageMaxSize);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Pictures take priority over attachments: the attachment view and the share switch are only
     * considered when pictureList is null or empty. The text is handled on its own, whichever of
     * those two branches ran.
     */
    public final void initData() {
        String title = getIntent().getStringExtra("title");
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        List<Attachment> attList = getIntent().getParcelableArrayListExtra("attachment");
        pictureInfos = getIntent().getParcelableArrayListExtra("pictureList");
        conversationInfo = getIntent().getParcelableExtra("conversationInfo");
        if (pictureInfos != null && !pictureInfos.isEmpty()) {
            // Only the first picture is previewed; ivMoreImg signals that more were forwarded.
            loadPreviewImage(pictureInfos.get(0).getLocalPath());//图片视图
            if (pictureInfos.size() > 1) {
                moreImagesImage.setVisibility(View.VISIBLE);
            }
        } else if (attList != null && attList.size() > 0) {
            attachments.add(attList.get(0));
            //附件视图
            attachmentView.setAttachmentList(attachments);
            attachmentView.setVisibility(View.VISIBLE);
            if (attList.size() > 1) {
                moreAttachmentImage.setVisibility(View.VISIBLE);
            } else {
                moreAttachmentImage.setVisibility(View.GONE);
            }
            // buildCidList has to run first because it sets targetPuid, which is then passed to
            // loadShareStatus. An empty result keeps the switch hidden and skips the status
            // request.
            String cids = buildCidList(attList);
            if (StringUtils3.isEmpty(cids)) {
                switchContainer.setVisibility(View.GONE);
            } else {
                switchContainer.setVisibility(View.VISIBLE);
                loadShareStatus(cids, targetPuid);
            }
        }
        textContents = getIntent().getStringArrayListExtra("textContent");
        if (textContents != null && textContents.size() > 0) {//文字
            contentTextView.setText(SmileUtils.getSmiledText(this, textContents.get(0), 0));
            contentTextView.setVisibility(View.VISIBLE);
            if (textContents.size() > 1) {
                moreTextImage.setVisibility(View.VISIBLE);
            }
        }

        okButton.setVisibility(View.VISIBLE);
        okButton.setText(R.string.comment_sure);
        cancelButton.setVisibility(View.VISIBLE);
        dividerLine.setVisibility(View.VISIBLE);
        cancelButton.setText(R.string.comment_cancle);
    }

    /**
     * Binds every view and wires the click listeners; it must run before initData, which writes
     * into these views. The switch and the image strip start hidden, the album selection starts
     * empty, and the emoji fragment is added into faceContainer.
     */
    public final void initView() {

        titleView = findViewById(R.id.tvTitle);

        switchContainer = findViewById(R.id.ll_switch);
        switchContainer.setVisibility(View.GONE);
        shareSwitch = findViewById(R.id.switch_button);
        shareSwitch.setChecked(false);

        attachmentView = findViewById(R.id.viewAtt);
        moreAttachmentImage = findViewById(R.id.ivMore);
        avatarView = findViewById(R.id.circleView);
        moreImagesImage = findViewById(R.id.ivMoreImg);
        contentTextView = findViewById(R.id.tv_text_context);
        moreTextImage = findViewById(R.id.ivMoreText);
        cancelButton = findViewById(R.id.btnCancel);
        okButton = findViewById(R.id.btnOk);
        neutralButton = findViewById(R.id.btnNeutral);
        dividerLine = findViewById(R.id.vDividerLine);
        secondDividerLine = findViewById(R.id.vDividerLine1);
        inputEditText = findViewById(R.id.etText);
        addImageButton = findViewById(R.id.ivAddImg);
        imageContainer = findViewById(R.id.llimgs);
        imageScrollView = findViewById(R.id.hsvImg);
        imageScrollView.setVisibility(View.GONE);
        selectedItems = new ArrayList<>();

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        addImageButton.setOnClickListener(this);

        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Focus and the keyboard are requested 150 ms later. focusInput also registers this
        // activity as the field's click listener, so taps on the field reach onClick only after
        // this runs.
        inputEditText.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                focusInput();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 150);


        faceToggleButton = findViewById(R.id.ivFace);
        faceToggleButton.setOnClickListener(this);
        faceContainer = findViewById(R.id.faceContainer);
        SmileFragment smileFragment = new SmileFragment();
        smileFragment.setItemClickListener(new NoOpChatListener() {
            @Override
            public void onSmileSelected(SmileUtils.SmileData smileData) {
                try {
                    // The "[del]" entry acts as backspace by sending a DEL key-down to the field;
                    // any other entry is inserted as the Spannable SmileUtils builds for it.
                    if (!"[del]".equals(smileData.code)) {
                        int selection = getInputEditText(ShareToChatActivity.this).getSelectionStart();
                        Spannable smiledText = SmileUtils.getSmiledText(ShareToChatActivity.this, smileData);
                        Editable editable = getInputEditText(ShareToChatActivity.this).getEditableText();
                        // A cursor that is invalid (-1) or at the end appends; any other position
                        // inserts. For the text "ab", cursor 2 appends and cursor 1 inserts
                        // between a and b.
                        if (selection < 0 || selection >= editable.length()) {
                            editable.append(smiledText);
                        } else {
                            editable.insert(selection, smiledText);
                        }
                    } else {
                        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        getInputEditText(ShareToChatActivity.this).onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost of the fragment not being part of that saved state.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.faceContainer, smileFragment)
                .commitAllowingStateLoss();
    }

    /**
     * 更新分享开关状态
     */
    public final void updateSwitch(HashMap<String, Integer> data) {
        if (data == null) {
            shareSwitch.setChecked(false);
            switchChecked = false;
            return;
        }
        if (data.containsValue(0)) {
            shareSwitch.setChecked(false);
            switchChecked = false;
        } else {
            shareSwitch.setChecked(true);
            switchChecked = true;
        }
    }

    /**
     * Returns the attachments' cids as "c1,c2," with the trailing comma kept, or an empty string.
     * A list is only built when a conversation exists, its type is not 2, its id resolves to a
     * local contact and that contact is not the current user. The list is all or nothing: the
     * first attachment that is null, has no att_note, or has a note created by someone else
     * empties the builder and stops the loop.
     */
    public final String buildCidList(List<Attachment> attachmentList) {
        StringBuilder cids = new StringBuilder();
        if (conversationInfo != null && conversationInfo.getType() != 2) {
            String num = conversationInfo.getId();
            ContactPersonInfo personInfo = ContactPersonDao.getInstance(this).getPersonByUid(num);
            if (personInfo != null && !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), personInfo.getUid())) {
                // Set before the attachments are checked, so it stays set even when the returned
                // list ends up empty.
                targetPuid = personInfo.getPuid();
                for (Attachment attachment : attachmentList) {
                    if (attachment == null || attachment.getAtt_note() == null
                            || !StringUtils3.isEqual(attachment.getAtt_note().getCreatorId(),
                            AccountManager.getInstance().getAccount().getUid())) {
                        cids.delete(0, cids.length());
                        break;
                    }
                    cids.append(attachment.getAtt_note().getCid()).append(",");
                }
            }
        }
        return cids.toString();
    }


    public final String getImagePath(AlbumItem item) {
        String path;
        if (item.isFromServer()) {
            path = CacheFileUtil.getImagePath(item.getMediaPath());
            if (!StringUtils3.isEmpty(path)) {
                File file = new File(path);
                if (!file.exists()) {
                    path = item.getMediaPath();
                } else {
                    path = "file://" + path;
                }
            }
        } else {
            path = item.getThumbPath();
            if (StringUtils3.isEmpty(path)) {
                path = item.getMediaPath();
            } else {
                File thumbPath = new File(path);
                if (!thumbPath.exists()) {
                    path = item.getMediaPath();
                }
            }
            path = "file://" + path;
        }
        return path;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALBUM) {
            if (resultCode == RESULT_OK) {
                // 返回图片列表
                selectedItems = (ArrayList<AlbumItem>) data.getSerializableExtra("selectedBmp");
                selectedCount = selectedItems.size();
                refreshImageViews();
            }
        } else if (requestCode == REQUEST_PREVIEW_IMAGE) {
            // The preview screen returns an edited file. It replaces the first picture's local
            // path, so OK sends the edited file, and the preview is reloaded from it.
            if (resultCode == RESULT_OK && data != null) {
                String filePath = data.getStringExtra("filePath");
                if (pictureInfos != null && !pictureInfos.isEmpty()) {
                    pictureInfos.get(0).setLocalPath(filePath);
                }
                loadPreviewImage(filePath);
            }
        } else if (requestCode == REQUEST_EDIT_IMAGE) {
            if (resultCode == RESULT_OK && data != null) {
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    String originalUrl = data.getStringExtra("originalUrl");
                    String filePath = data.getStringExtra("filePath");
                    boolean find = false;
                    for (AlbumItem albumItem : selectedItems) {
                        if (StringUtils3.isEqual(getImagePath(albumItem), originalUrl)) {
                            find = true;
                            albumItem.setFromServer(false);
                            albumItem.setMediaPath(filePath);
                            albumItem.setThumbPath(filePath);
                            break;
                        }
                    }
                    if (find) {
                        refreshImageViews();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Clicks within 500 ms of the previous one are dropped; the exit call is made here too, so
        // the enter call has its matching exit on this early return.
        if (CommonUtils.isFastClick(500)) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (v.equals(okButton)) {
            Intent data = new Intent();
            if (textContents == null) {
                textContents = new ArrayList<>();
            }
            ArrayList<String> contents = new ArrayList<>(textContents);
            String textContent = inputEditText.getText().toString().trim();
            if (!StringUtils3.isEmpty(textContent)) {
                // The typed text is appended to a copy of textContents, so a later OK press
                // doesn't repeat it.
                contents.add(textContent);
            }
            data.putStringArrayListExtra("content", contents);
            // Forwarded pictures come first, turned into AlbumItems that carry their local path
            // and URL, followed by the album selection.
            ArrayList<AlbumItem> albumItems = new ArrayList<>();
            if (pictureInfos != null) {
                for (ForwardPictureInfo pictureInfo : pictureInfos) {
                    AlbumItem albumItem = new AlbumItem();
                    albumItem.setMediaPath(pictureInfo.getLocalPath());
                    albumItem.setMediaUrl(pictureInfo.getImgUrl());
                    albumItems.add(albumItem);
                }
            }
            if (selectedItems != null) {
                albumItems.addAll(selectedItems);
            }
            data.putParcelableArrayListExtra("selectedBmp", albumItems);
            data.putExtra("conversationInfo", conversationInfo);
            // The result is set before deciding how to close, so it is delivered whether the
            // activity finishes now or after submitNote's response.
            setResult(RESULT_OK, data);
            // Submits only when the switch is shown, both target ids are known and the user
            // changed the switch from the server state; otherwise OK just closes. For example, a
            // server state of on with the switch left on finishes at once.
            if (switchContainer.getVisibility() != View.VISIBLE
                    || StringUtils3.isEmpty(targetPuid)
                    || StringUtils3.isEmpty(targetCids)
                    || switchChecked == shareSwitch.isChecked()) {
                finish();
            } else {
                // Disabled so further presses cannot start a second request while the one from
                // submitNote is still pending.
                okButton.setEnabled(false);
                submitNote();
            }
        } else if (v.equals(cancelButton)) {
            InputMethodManager imm = (InputMethodManager) inputEditText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard through the input method manager when it is active; finish() then
            // hides it once more through KeyboardUtils.
            if (imm.isActive()) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            finish();
        } else if (v.equals(addImageButton)) {
            openAlbum();
        } else if (v.equals(faceToggleButton)) {
            // The second half of each swap runs 300 ms later, so the keyboard or panel is hidden
            // first and the other is shown afterwards. faceVisible flips at once, so the next tap
            // sees the new state; the keyboard icon is set while the panel is open.
            if (faceVisible) {
                faceToggleButton.setImageResource(R.drawable.ic_share_chat_face);
                faceContainer.setVisibility(View.GONE);
                faceContainer.postDelayed(() -> {
                    restoreKeyboard();
                }, 300);
                faceVisible = false;
            } else {
                faceToggleButton.setImageResource(R.drawable.ic_share_chat_keyboard);
                KeyboardUtils.hideSoftInput(inputEditText);
                faceContainer.postDelayed(() -> {
                    showFacePanel();
                }, 300);
                faceVisible = true;
            }
        } else if (v.equals(inputEditText)) {
            faceToggleButton.setImageResource(R.drawable.ic_share_chat_face);
            faceContainer.setVisibility(View.GONE);
            faceContainer.postDelayed(() -> {
                showKeyboardForInput();
            }, 300);
            faceVisible = false;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void restoreKeyboard() {
        KeyboardUtils.showSoftInput2(inputEditText);
    }

    private void showFacePanel() {
        EventBus.getDefault().post(new LayoutPostRunnable());
        faceContainer.setVisibility(View.VISIBLE);
    }

    private void showKeyboardForInput() {
        KeyboardUtils.showSoftInput2(inputEditText);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_to_chat_add_dialog);
        SwipeBackHelper.get(this).setSwipeBackEnable(false);
        // initView runs before initData because initData writes into the views that initView
        // binds; swipe-back is turned off for this screen.
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * previewTopicImage and editTopicImage open the same single-image viewer with editing enabled.
     * Only the request code differs, and it routes the result to the forwarded picture
     * (REQUEST_PREVIEW_IMAGE) or to a matching album item (REQUEST_EDIT_IMAGE).
     */
    public final void previewTopicImage(String imgUrl) {
        TopicImage topicImage = new TopicImage();
        topicImage.setImgUrl(imgUrl);
        PreviewConfig previewConfig = new PreviewConfig();
        previewConfig.setEdit(1);
        topicImage.setConfig(previewConfig);
        TopicImageViewerActivity.openSingleFromActivity(this, topicImage, false, REQUEST_PREVIEW_IMAGE);
    }

    public final void editTopicImage(String imgUrl) {
        TopicImage topicImage = new TopicImage();
        topicImage.setImgUrl(imgUrl);
        PreviewConfig previewConfig = new PreviewConfig();
        previewConfig.setEdit(1);
        topicImage.setConfig(previewConfig);
        TopicImageViewerActivity.openSingleFromActivity(this, topicImage, false, REQUEST_EDIT_IMAGE);
    }

    /**
     * Rebuilds the whole strip from the first selectedCount entries of selectedItems, so
     * selectedCount must not exceed the list size. Each thumbnail is 70 dp square with a 10 dp
     * right margin except the last, so three images take 3×70 + 2×10 = 230 dp.
     */
    public final void refreshImageViews() {
        imageContainer.removeAllViews();
        if (selectedCount > 0) {
            imageScrollView.setVisibility(View.VISIBLE);
            for (int i = 0; i < selectedCount; i++) {
                View convertView = getLayoutInflater().inflate(R.layout.share_to_chat_add_dialog_item, null);
                ImageView img = convertView.findViewById(R.id.ivImg);
                ImageView del = convertView.findViewById(R.id.ivDel);
                AlbumItem albumItem = selectedItems.get(i);
                String imagePath = getImagePath(albumItem);
                ImageLoader2.loadImage(this, imagePath, img);

                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        // Passes the same path used to load the thumbnail, which onActivityResult
                        // later compares with originalUrl.
                        editTopicImage(imagePath);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                img.setBackgroundResource(R.drawable.ic_topic_image_border);

                // 删除图片
                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        // Removes just this view and its item without a rebuild and keeps
                        // selectedCount equal to the list size; the strip hides once the last
                        // image is gone.
                        imageContainer.removeView(convertView);
                        selectedItems.remove(albumItem);
                        selectedCount = selectedItems.size();
                        if (selectedCount <= 0) {
                            imageScrollView.setVisibility(View.GONE);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DimensionUtils.dpToPx(this, 70),
                        (int) DimensionUtils.dpToPx(this, 70));
                if (i != selectedCount - 1) {
                    params.rightMargin = (int) DimensionUtils.dpToPx(this, 10);
                } else {
                    params.rightMargin = 0;
                }
                imageContainer.addView(convertView, params);
            }
        }
    }

    /**
     * Empty paths, and paths that are not existing regular files, are ignored without any message.
     * Otherwise Glide decodes the file into an ImagePreviewTarget, which keeps the path for
     * click-to-preview.
     */
    public final void loadPreviewImage(final String imageUrl) {
        if (!StringUtils3.isEmpty(imageUrl)) {
            File file = new File(imageUrl);
            if (!file.isFile()) {
                return;
            }
            ImagePreviewTarget target = new ImagePreviewTarget(this, imageUrl);
            Glide.with(this).asBitmap().load(file).into(target);
        }
    }

    /**
     * Makes the field focusable and focused, shows the keyboard, and only at this point registers
     * the activity as the field's click listener.
     */
    public final void focusInput() {
        if (inputEditText != null) {
            inputEditText.setFocusable(true);
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            KeyboardUtils.showSoftInput2(inputEditText);
            inputEditText.setOnClickListener(this);
        }
    }

    @Override
    public void onStart() {
        // The lifecycle overrides from here on only wrap the superclass calls with instrumentation
        // begin and end calls.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
