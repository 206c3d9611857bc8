/*
 * Shows the forward panel and routes the chosen destination. onCreate turns the extras into
 * ForwardParams with readParams and closes at once when that returns null. Otherwise buildOptions
 * makes twelve options, and ForwardHeader first marks which are available and then draws them.
 * This activity registers itself as the header's OnForwardListener, so each option lands in one of
 * the on... handlers here. Handlers that open another screen use REQUEST_DESTINATION, and
 * onActivityResult turns an OK answer into finishForwarded. The "more" list answers under
 * REQUEST_MORE_OPTIONS with a reordered list and possibly a chosen option. forwardParams and
 * forwardHeader, set in onCreate, are shared by every handler.
 */
package com.elnoren.mobile.forward;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ui.SelectChatFragment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.study.account.AccountManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import app.forward.ForwardHelper;
import app.launch.FragmentIntents;
import app.resource.db.ResourceDao;

/**
 * The forward/share panel: what is forwarded comes in the extras "sourceData", "forwardMode" and
 * "attachments" (a single item, mode 0 without attachments, is built from the source data). The options
 * are shown by ForwardHeader, which decides which of them the content allows; a tap is recorded with the
 * forward statistics (ForwardHelper) and leads to its destination: a chat, a group topic, a new note, a
 * course or class, the own resources (favourite, folder), a copied or opened link, or WeChat/Moments/QQ.
 * A finished forward answers RESULT_OK.
 * Each option's value is the label the header and the "more" list show.
 */
public class ForwardActivity extends BaseActivity implements ForwardHeader.OnForwardListener, View.OnClickListener {

    /**
     * Each value is both the label the user sees and the identity of its option, so renaming one
     * changes every comparison made with that string.
     */
    public static final String OPTION_COPY_LINK = "Copy link";
    public static final String OPTION_CHAT = "Chat";
    public static final String OPTION_GROUP = "Group";
    public static final String OPTION_CONTACT = "Contact";
    public static final String OPTION_NOTE = "Note";
    public static final String OPTION_UNIT = "Unit";
    public static final String OPTION_FAVORITE = "Favorite";
    public static final String OPTION_WECHAT = "WeChat";
    public static final String OPTION_WECHAT_MOMENTS = "Moments";
    public static final String OPTION_FOLDER = "Folder";
    public static final String OPTION_BROWSER = "Browser";
    public static final String OPTION_QQ = "QQ";
    public static final String OPTION_CLASS = "Class";
    public static final String OPTION_COURSE = "Course";
    public static final String OPTION_RECOMMEND = "Recommend";
    public static final String OPTION_REPORT = "Report";
    public static final String OPTION_SUBJECT = "Subject";
    public static final String OPTION_CLOUD_DISK = "Cloud disk";
    public static final String OPTION_EXPORT_PDF = "Export PDF";
    public static final String OPTION_EXPORT_WORD = "Export Word";
    public static final String OPTION_SUBMIT = "Submit";

    /**
     * The options the "more" list keeps while unavailable: the three share targets that
     * ForwardHeader.trimOptions puts back into a short grid.
     */
    public static final String PINNED_OPTION = OPTION_WECHAT;
    public static final String FIXED_OPTION = OPTION_WECHAT_MOMENTS;
    public static final String RESERVED_OPTION = OPTION_QQ;

    /*
     * The option behind each destination type of ForwardHelper. Its chain tests the types in the order
     * 11, 1, 2, 3, 7, 5, 15, 8, 9, 12, 13, 14, 10, 4, 16, 17, which is the header's option order.
     */
    public static final String OPTION_FOR_DEST_TYPE_1 = OPTION_CHAT;
    /**
     * Type 6 is not mapped to any option.
     */
    public static final String OPTION_FOR_DEST_TYPE_2 = OPTION_GROUP;
    public static final String OPTION_FOR_DEST_TYPE_3 = OPTION_CONTACT;
    public static final String OPTION_FOR_DEST_TYPE_4 = OPTION_COURSE;
    public static final String OPTION_FOR_DEST_TYPE_5 = OPTION_UNIT;
    public static final String OPTION_FOR_DEST_TYPE_7 = OPTION_NOTE;
    public static final String OPTION_FOR_DEST_TYPE_8 = OPTION_WECHAT;
    public static final String OPTION_FOR_DEST_TYPE_9 = OPTION_WECHAT_MOMENTS;
    public static final String OPTION_FOR_DEST_TYPE_10 = OPTION_CLASS;
    public static final String OPTION_FOR_DEST_TYPE_11 = OPTION_COPY_LINK;
    public static final String OPTION_FOR_DEST_TYPE_12 = OPTION_FOLDER;
    public static final String OPTION_FOR_DEST_TYPE_13 = OPTION_BROWSER;
    public static final String OPTION_FOR_DEST_TYPE_14 = OPTION_QQ;
    public static final String OPTION_FOR_DEST_TYPE_15 = OPTION_FAVORITE;
    public static final String OPTION_FOR_DEST_TYPE_16 = OPTION_RECOMMEND;
    public static final String OPTION_FOR_DEST_TYPE_17 = OPTION_REPORT;

    /**
     * Every destination screen (chat, group, note, course and class) shares this code.
     * onActivityResult therefore cannot tell them apart and treats any OK answer as a finished
     * forward.
     */
    public static final int REQUEST_DESTINATION = 0x4f01;
    /**
     * Answer of ForwardOptionSortActivity, which may carry a new option order, a chosen option, or
     * both.
     */
    public static final int REQUEST_MORE_OPTIONS = 0x4f02;

    /**
     * Stays null only when onCreate finished early. Every handler below assumes it is set.
     */
    public ForwardParams forwardParams;
    public ForwardHeader forwardHeader;
    /**
     * Starts empty so it is never null. onCreate replaces it, and so does an answer from the
     * "more" list.
     */
    public ArrayList<ForwardOption> forwardOptions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward);
        // The return after finish() matters: it skips the header setup below, which needs non-null
        // params.
        forwardParams = readParams(this, getIntent().getExtras());
        if (forwardParams == null) {
            finish();
            return;
        }
        // The root, outside the panel, and the cancel text both dismiss. The panel gets its own
        // listener so a tap on it is consumed there and does not reach the root and close
        // everything.
        findViewById(R.id.forward_root).setOnClickListener(this);
        findViewById(R.id.forward_panel).setOnClickListener(this);
        findViewById(R.id.tv_forward_cancel).setOnClickListener(this);
        forwardHeader = findViewById(R.id.forward_header);
        forwardHeader.setOnForwardListener(this);
        forwardOptions = buildOptions();
        // Availability is decided first, so renderOptions draws from the already updated list.
        forwardHeader.updateOptionAvailability(forwardOptions, forwardParams);
        forwardHeader.renderOptions(forwardOptions, forwardParams);
    }

    /** The params of what is forwarded; null when there is nothing to forward. */
    public static ForwardParams readParams(Context context, Bundle extras) {
        if (extras == null) {
            return null;
        }
        SourceData sourceData = extras.getParcelable("sourceData");
        List<Attachment> attachments = extras.getParcelableArrayList("attachments");
        int mode = extras.getInt("forwardMode", 0);
        // With no attachments, a source present and mode 0, one attachment is built from the
        // source. For example, extras holding only sourceData give mode 0 and a one-item list; the
        // list stays as it was if the factory returns null.
        if ((attachments == null || attachments.isEmpty()) && sourceData != null && mode == 0) {
            Attachment attachment = ForwardAttachmentFactory.createAttachmentFromSourceData(context, sourceData);
            if (attachment != null) {
                attachments = new ArrayList<>();
                attachments.add(attachment);
            }
        }
        // Params are refused only when both are missing. A source alone, say with mode 1 and no
        // attachments, still gives params with an empty attachment list.
        if (sourceData == null && (attachments == null || attachments.isEmpty())) {
            return null;
        }
        ForwardParams params = new ForwardParams();
        params.setForwardMode(mode);
        params.setSourceData(sourceData);
        // Attachment-only forwards get source type 0.
        params.setSourceType(sourceData != null ? sourceData.getSourceType() : 0);
        // The attachment list in the params is never null, so handlers copy it without a check.
        params.setAttachmentList(attachments != null ? attachments : new ArrayList<Attachment>());
        return params;
    }

    /** The destinations this panel carries out, in the header's order. */
    public ArrayList<ForwardOption> buildOptions() {
        ArrayList<ForwardOption> options = new ArrayList<>();
        // Every option gets the same two icon resource names, so the options differ only in their
        // label.
        String[] names = {OPTION_CHAT, OPTION_GROUP, OPTION_NOTE, OPTION_COURSE, OPTION_CLASS, OPTION_FAVORITE, OPTION_FOLDER,
                OPTION_COPY_LINK, OPTION_BROWSER, OPTION_WECHAT, OPTION_WECHAT_MOMENTS, OPTION_QQ};
        for (String name : names) {
            options.add(new ForwardOption("ic_forward_option", "ic_forward_option_disabled", name));
        }
        return options;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.forward_root || id == R.id.tv_forward_cancel) {
            onDismiss();
        } else if (id == R.id.forward_panel) {
            onPanelClick();
        }
    }

    @Override
    public void recordOptionClick(String option) {
        // Only hands the params and the label to ForwardHelper. The panel, its result and its
        // options stay unchanged here.
        ForwardHelper.getInstance().forward(forwardParams, option);
    }

    @Override
    public void onDismiss() {
        finish();
    }

    @Override
    public void onPanelClick() {
        // a tap on the panel itself keeps it open
    }

    @Override
    public void onShowMore() {
        // The current list, including any order set earlier, goes to the sort screen. Its answer
        // comes back in onActivityResult under REQUEST_MORE_OPTIONS.
        Intent intent = new Intent(this, ForwardOptionSortActivity.class);
        Bundle args = new Bundle();
        args.putParcelableArrayList("forwardOptionList", forwardOptions);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_MORE_OPTIONS);
    }

    public void finishForwarded() {
        // RESULT_OK is set before finish() so the caller learns the content was forwarded. Every
        // successful path in this class ends here.
        setResult(RESULT_OK);
        finish();
    }

    private String shareUrl() {
        // Built with the same flags as the WeChat share (true, false), so copying the link and
        // opening the browser use the same target URL a WeChat share would.
        WXShareBean bean = forwardHeader.buildShareBean(forwardParams, true, false);
        return bean == null ? null : bean.getWithTargetUrl();
    }

    @Override
    public void onCopyLink() {
        String url = shareUrl();
        // With no share bean or an empty URL nothing happens and the panel stays open; the same
        // holds in onOpenInBrowser.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", url));
        CxToast.makeText(this, getString(R.string.forward_link_copied)).show();
        finishForwarded();
    }

    @Override
    public void onOpenInBrowser() {
        String url = shareUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        finishForwarded();
    }

    @Override
    public void onForwardToChat() {
        // The intent names a fragment class and is started through FragmentIntents rather than
        // startActivityForResult. The result still comes back under REQUEST_DESTINATION.
        Intent intent = new Intent(this, SelectChatFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_CHAT);
        bundle.putInt(CommonConstants.KEY_MODE, CommonConstants.MODE_FORWARD);
        // Copied into a new ArrayList because putParcelableArrayList takes an ArrayList, while the
        // params hand back a List.
        bundle.putParcelableArrayList("attachmentList", new ArrayList<>(forwardParams.getAttachmentList()));
        SourceData sourceData = forwardParams.getSourceData();
        // The "textContent" key is added only when the source has text content; otherwise the chat
        // screen gets no such extra.
        if (sourceData != null && sourceData.getTextContent() != null) {
            bundle.putStringArrayList("textContent", new ArrayList<>(sourceData.getTextContent()));
        }
        bundle.putBoolean("choiceModel", false);
        intent.putExtras(bundle);
        FragmentIntents.startFragmentActivityForResult(this, intent, REQUEST_DESTINATION);
    }

    @Override
    public void onForwardToGroup() {
        // The whole params object travels as one extra; the group editor answers under
        // REQUEST_DESTINATION.
        Intent intent = new Intent(this, ForwardToGroupEditorActivity.class);
        intent.putExtra("forwardParams", forwardParams);
        startActivityForResult(intent, REQUEST_DESTINATION);
    }

    /** A new note carrying the forwarded attachments and pictures, in the default notebook. */
    @Override
    public void onForwardToNote() {
        SourceData sourceData = forwardParams.getSourceData();
        // pictures stays null when there is no source data or the source has no picture list.
        ArrayList<ForwardPictureInfo> pictures = sourceData != null && sourceData.getPictureInfoList() != null
                ? new ArrayList<>(sourceData.getPictureInfoList()) : null;
        // The note screen answers under REQUEST_DESTINATION, so a saved note closes this panel
        // with RESULT_OK.
        NoteLauncher.launchCreateNoteSimple(this, null, null, null, new ArrayList<>(forwardParams.getAttachmentList()),
                false, true, false, false, false, pictures, false, REQUEST_DESTINATION, null, null, null, null, null);
    }

    @Override
    public void onForwardToCourse() {
        openCourseForward();
    }

    @Override
    public void onForwardToClass() {
        // the course screen picks the class (ClazzSelectorActivity) of the chosen course
        openCourseForward();
    }

    private void openCourseForward() {
        Intent intent = new Intent(this, ForwardCourseActivity.class);
        // Both the full params and the source data are passed, the latter also as a separate
        // extra.
        intent.putExtra("forwardParams", forwardParams);
        intent.putExtra("sourceData", forwardParams.getSourceData());
        startActivityForResult(intent, REQUEST_DESTINATION);
    }

    @Override
    public void onFavorite() {
        // Favourite and folder act only on the first resource the header derives from the params.
        // When there is none, the tap does nothing and the panel stays open.
        Resource resource = forwardHeader.getFirstResource(forwardParams);
        if (resource == null) {
            return;
        }
        // Both outcomes go through showResult. onFailure always passes false, so a failure shows
        // its message and keeps the panel open.
        ResourceManager.getInstance().selectFolderAndSubscribe(this, resource, new ResourceManager.ResourceOperationCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Context context, List<Resource> resources, boolean removeLocal, String result) {
                showResult(false, result);
            }

            @Override
            public void onSuccess(Context context, List<Resource> resources, boolean success, String msg) {
                showResult(success, msg);
            }
        });
    }

    @Override
    public void onForwardToFolder() {
        Resource resource = forwardHeader.getFirstResource(forwardParams);
        if (resource == null) {
            return;
        }
        // The local resource store is checked for this account's uid with the resource's catalog
        // id and key. FolderCollectCallback then starts out knowing whether the resource is
        // already saved.
        boolean exists = ResourceDao.getInstance(this).exists(AccountManager.getInstance().getAccount().getUid(),
                resource.getCataid(), resource.getKey());
        new FolderCollectCallback(this, resource).onExistChecked(resource.getCataid(), resource.getKey(), exists);
    }

    /** Adds the resource to the chosen folder of the own resources (FolderPickCallback). */
    public static void addResourceToFolder(final ForwardActivity activity, Resource resource, Resource folder) {
        // The chosen folder's cfid from its folder info selects the target folder.
        long cfid = ResourceHelper.getFolderInfo(folder).getCfid();
        ResourceManager.getInstance().addResourceToFolder(activity, resource, cfid, new ResourceManager.SubscribeCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSubscribed(Context context, boolean success, String result) {
                // The result goes through the activity that was passed in, because this method is
                // static and has no activity of its own.
                activity.showResult(success, result);
            }
        }, null, null);
    }

    public void showResult(boolean success, String message) {
        // Callbacks from resource operations can arrive after the panel has closed. Returning
        // early then avoids a toast and a second finish.
        if (isFinishing()) {
            return;
        }
        if (!TextUtils.isEmpty(message)) {
            CxToast.makeText(this, message).show();
        }
        // Example: success with an empty message shows no toast and closes with RESULT_OK. Failure
        // with a message only shows the toast.
        if (success) {
            finishForwarded();
        }
    }

    @Override
    public void onShareToWeChat() {
        shareWeb(SHARE_MEDIA.WEIXIN, false);
    }

    @Override
    public void onShareToWeChatMoments() {
        shareWeb(SHARE_MEDIA.WEIXIN_CIRCLE, false);
    }

    @Override
    public void onShareToQQ() {
        shareWeb(SHARE_MEDIA.QQ, true);
    }

    private void shareWeb(SHARE_MEDIA platform, boolean isQQ) {
        // isQQ is true only for QQ, so the header can build the QQ form of the share bean. A null
        // bean means nothing is shared and the panel stays open.
        WXShareBean bean = forwardHeader.buildShareBean(forwardParams, true, isQQ);
        if (bean == null) {
            return;
        }
        UMWeb web = new UMWeb(bean.getWithTargetUrl());
        web.setTitle(bean.getTitleText());
        web.setDescription(bean.getWithText());
        // A thumbnail is set only when the bean has a non-empty media value.
        if (!TextUtils.isEmpty(bean.getWithMedia())) {
            web.setThumb(new UMImage(this, bean.getWithMedia()));
        }
        ShareDispatcher dispatcher = new ShareDispatcher(this);
        // Only RESULT_OK closes the panel. Any other code leaves it open so another target can be
        // picked.
        ShareDispatcher.ShareCallback callback = (media, resultCode) -> {
            if (resultCode == RESULT_OK) {
                finishForwarded();
            }
        };
        // Any platform other than WEIXIN or WEIXIN_CIRCLE goes to the QQ share.
        if (platform == SHARE_MEDIA.WEIXIN) {
            dispatcher.shareWebToWeixin(this, web, callback);
        } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            dispatcher.shareWebToWeixinCircle(this, web, callback);
        } else {
            dispatcher.shareWebToQq(this, web, callback);
        }
    }

    // Destinations this panel does not offer (buildOptions): their screens are not in the app.

    @Override
    public void onForwardToContact() {
    }

    @Override
    public void onForwardToUnit() {
    }

    @Override
    public void onRecommend() {
    }

    @Override
    public void onReport() {
    }

    @Override
    public void onForwardSubject() {
    }

    @Override
    public void onSaveToDalneTia() {
    }

    @Override
    public void onExport(String transferType) {
    }

    @Override
    public void onSubmit() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK from any destination screen closes the panel. A cancelled screen leaves it open.
        if (requestCode == REQUEST_DESTINATION) {
            if (resultCode == RESULT_OK) {
                finishForwarded();
            }
        } else if (requestCode == REQUEST_MORE_OPTIONS && resultCode == RESULT_OK && data != null) {
            // The returned list replaces the current one and is drawn again.
            // updateOptionAvailability is not run again here, so each option keeps the
            // availability it came back with.
            ArrayList<ForwardOption> options = data.getParcelableArrayListExtra("forwardOptionList");
            if (options != null) {
                forwardOptions = options;
                forwardHeader.renderOptions(forwardOptions, forwardParams);
            }
            // An option picked in the "more" list is handed to the header as if it had been tapped
            // there. It can come with or without a new list.
            ForwardOption option = data.getParcelableExtra("option");
            if (option != null) {
                forwardHeader.handleOptionClick(option);
            }
        }
    }
}
