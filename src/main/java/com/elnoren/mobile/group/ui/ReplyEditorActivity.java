/*
 * Base activity for reply editing. It hosts NewReplyEditorFragment in flReplyEditor and forwards
 * the fragment's submit callbacks to methods that subclasses implement. onCreate chooses the
 * keyboard mode from an "inputType" value in the "args" bundle before the layout is set, then
 * finds the loading views. Subclasses must call initFragment before fragment-dependent methods
 * such as onUploadError. On finish, the fragment's current text, mention JSON and selected images
 * are handed to onReplyResult before the activity closes. Helpers convert image lists and compare
 * them.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.topic.NewReplyEditorFragment;
import com.elnoren.mobile.note.NoteAttachmentHolder;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复编辑activity
 */
public abstract class ReplyEditorActivity extends BaseActivity2 {
    public static final int MAX_IMAGE_SIZE = 1920;
    public View loadingView;
    public TextView loadingText;
    public NewReplyEditorFragment replyFragment;
    public NoteAttachmentHolder noteHelper;

    /**
     * The commit runs asynchronously, so the fragment may not be added yet when this returns;
     * finish and refreshFragment check isAdded for that reason.
     */
    public void initFragment(Bundle fragmentArgs) {
        replyFragment = NewReplyEditorFragment.newInstance(fragmentArgs);
        replyFragment.setReplyListener(replyListener);
        getSupportFragmentManager().beginTransaction().replace(R.id.flReplyEditor, replyFragment).commit();
    }

    public abstract void onReplySubmit(int opt, String content, String atJson, List<AtToInfo> atUid, List<AlbumItem> imgList, List<Attachment> attList);

    /**
     * setResult runs before finish, but finish still reports the current draft through
     * onReplyResult.
     */
    public void cancelReply() {
        hideKeyboard3();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Empty hook that subclasses override; replyListener routes the fragment's onReplyText here.
     */
    public void onReplyWithImages(String content, String atJson, List<AtToInfo> atUid, List<AlbumItem> imgList, List<Attachment> attList) {
    }

    /**
     * Null gives an empty list. Each image becomes a server-side item carrying only its URL.
     */
    public List<AlbumItem> convertTopicImages(List<TopicImage> images) {
        List<AlbumItem> displayList = new ArrayList<>();
        if (null == images) {
            return displayList;
        }

        for (TopicImage image : images) {
            AlbumItem displayItem = new AlbumItem();
            displayItem.setFromServer(true);
            displayItem.setMediaUrl(image.getImgUrl());
            displayList.add(displayItem);
        }
        return displayList;
    }

    public void onReplyResult(String content, String atJson, List<AlbumItem> imgList) {
    }

    @Override
    public void finish() {
        hideKeyboard3();

        // Defaults are used when no fragment has been attached, so onReplyResult always receives
        // non-null values.
        String replyContent = "";
        String atToNames = "";
        List<AlbumItem> replyPicSelected = new ArrayList<>();
        if (null != replyFragment && replyFragment.isAdded()) {
            replyContent = replyFragment.getReplyText();
            atToNames = replyFragment.getAtToNameJson();
            replyPicSelected = replyFragment.getSelectedImages();
        }
        onReplyResult(replyContent, atToNames, replyPicSelected);
        super.finish();
        // Called after super.finish so the closing transition has no animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Valid only after onCreate has run initView, since loadingView is null before that.
     */
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.note_repley_isending);
    }

    public boolean isSendingAllowed() {
        return false;
    }

    /**
     * A missing bundle or key leaves type at 0, which shows the keyboard. Types 1 and 3 keep it
     * hidden.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        int type = 0;
        Bundle bundleExtra = getIntent().getBundleExtra("args");
        if (bundleExtra != null) {
            type = bundleExtra.getInt("inputType");
        }
        if (type == 1 || type == 3) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // The soft-input mode is set above, before the window content is created.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_editor);
        noteHelper = new NoteAttachmentHolder(this);
        initView();
    }

    @Override
    public int getBaseStatusBarColor() {
        return 0xFFA2A4A2;
    }

    public final void initView() {
        loadingView = findViewById(R.id.viewLoading);
        loadingText = (TextView) findViewById(R.id.tvLoading);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed: with a fragment the fragment decides how editing ends, and without
            // one the activity finishes directly.
            case KeyEvent.KEYCODE_BACK:
                if (null != replyFragment) {
                    replyFragment.finishEditing();
                } else {
                    finish();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the fragment's input and toasts only when there is a message; it throws if
     * initFragment was never called.
     */
    public void onUploadError(String msg) {
        replyFragment.clearInput();
        if (!StringUtils3.isEmpty(msg)) {
            CxToast.makeText(this, msg).show();
        }
    }

    /**
     * Re-enables the submit control so the user can retry sending.
     */
    public void onSendError(String msg) {
        replyFragment.enableSubmit();
        if (!StringUtils3.isEmpty(msg)) {
            CxToast.makeText(this, msg).show();
        }
    }

    /**
     * A field initializer, so it already exists when initFragment passes it to the fragment.
     */
    public NewReplyEditorFragment.ReplyListener replyListener = new NewReplyEditorFragment.ReplyListener() {
        @Override
        public void onReply(int opt, String content, String atJson, List<AtToInfo> atUid, List<AlbumItem> imgList, List<Attachment> attList) {
            ReplyEditorActivity.this.onReplySubmit(opt, content, atJson, atUid, imgList, attList);
        }

        @Override
        public void onReplyText(String content, String atJson, List<AtToInfo> atUid, List<AlbumItem> imgList, List<Attachment> attList) {
            ReplyEditorActivity.this.onReplyWithImages(content, atJson, atUid, imgList, attList);
        }
    };

    public void refreshFragment() {
        if (replyFragment != null && replyFragment.isAdded()) {
            replyFragment.showKeyboard();
        }
    }

    /**
     * Parses a JSON array of strings into items, skipping empty entries. Values that StringUtils3
     * treats as URLs become server items, and others become local paths, so ["", "/sdcard/b.jpg"]
     * yields one local item. A parse failure is logged and yields an empty list.
     */
    public List<AlbumItem> parseImageList(String imagePaths) {
        List<AlbumItem> imgItems = new ArrayList<>();
        if (!StringUtils3.isEmpty(imagePaths)) {
            try {
                List<String> urls = GsonHolder.gson().fromJson(imagePaths, new TypeToken<List<String>>() {
                }.getType());
                if (null != urls && !urls.isEmpty()) {
                    for (String path : urls) {
                        if (StringUtils3.isEmpty(path)) {
                            continue;
                        }
                        AlbumItem item = new AlbumItem();
                        if (StringUtils3.isUrl(path)) {
                            item.setFromServer(true);
                            item.setMediaUrl(path);
                        } else {
                            item.setMediaPath(path);
                        }
                        imgItems.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imgItems;
    }

    /**
     * Two null lists match, while exactly one null list does not. Otherwise items are compared
     * pairwise in order by both URL and local path, so the same images in a different order count
     * as different.
     */
    public boolean isSameImageList(List<AlbumItem> origList, List<AlbumItem> newList) {
        if (null == origList && null == newList) {
            return true;
        }

        if (null != origList && null != newList) {
            if (origList.size() != newList.size()) {
                return false;
            }

            for (int i = 0; i < origList.size(); i++) {
                AlbumItem origItem = origList.get(i);
                AlbumItem newItem = newList.get(i);
                if (!StringUtils3.isEqual(origItem.getMediaUrl(), newItem.getMediaUrl())) {
                    return false;
                }

                if (!StringUtils3.isEqual(origItem.getMediaPath(), newItem.getMediaPath())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void onImagesPrepared(String imageJson, List<AlbumItem> notUploadList) {

    }
}
