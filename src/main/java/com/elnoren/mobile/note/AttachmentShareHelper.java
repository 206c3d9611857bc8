/*
 * Builds long-press action popups for attachments, images and text, and performs the action the
 * user picks: copying to the system clipboard and to the app's own ClipboardManager2, saving
 * through a DalneTia folder picker, forwarding through ForwardAttachmentFactory, or opening
 * GroupReportActivity to report. Some entry points attach a long-click listener that filters the
 * attachment and then builds a menu. Others build a popup directly at a given top offset. Each
 * builder fills a PopupItemButton list, turns it into buttons inside the pw_toolbar_1 layout,
 * shows the window and registers it with PopupManager. Each button click dismisses the popup
 * before calling the matching static action method. The class keeps no fields, so the only shared
 * data is the context and attachment captured by the listeners.
 */
package com.elnoren.mobile.note;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import resource.cache.CacheFileUtil;
import app.listener.PlaybackCallback;
import clipboard.ClipContent;
import clipboard.ClipboardManager2;
import app.storage.ClipboardHelper;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.attachment.view.AttachmentViewLive;
import com.elnoren.mobile.attachment.view.AttachmentViewUnsupportedType;
import com.elnoren.mobile.chat.PopupItemButton;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.DalneTiaSaver;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.ListAttachmentView;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import app.json.JsonUtils;
import attachment2.AttachmentParser;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentShareHelper {

    /**
     * Reporting is offered only for type 26 with a voice payload, or type 18 when
     * DalneTiaFileUtils treats it as a recording. A null attachment returns false instead of
     * throwing.
     */
    public static boolean canReport(Attachment attachment) {
        if (attachment == null) {
            return false;
        }
        int attType = attachment.getAttachmentType();
        // && binds tighter than ||, so this reads as (type 26 with a voice payload) or (type 18
        // that DalneTiaFileUtils reports as audio).
        return attType == 26 && attachment.getAtt_voice() != null
                || attType == 18 && DalneTiaFileUtils.isAudioAttachment(attachment);
    }

    public static void copyAttachment(Context context, Attachment attachment) {
        copyAttachmentItems(context, attachment, false);
    }

    /**
     * Writes to two clipboards. The system clipboard gets only a fixed notice text, so pasting
     * into another app yields that notice. The app clipboard gets the attachment itself as JSON.
     * selected picks ClipboardManager2's multi-item copy instead of its single-item copy.
     */
    public static void copyAttachmentItems(Context context, Attachment attachment, boolean selected) {
        ClipboardHelper.create(context).setPrimaryClip(ClipData.newPlainText("attachment", "不支持在此处粘贴附件"));
        ClipboardManager2 cmm2 = ClipboardManager2.getInstance();
        // The attachment is stored as its JSON string under the label "attachment", so a later
        // paste can rebuild it from that string.
        ClipContent cc = ClipContent.ofAttachment(JsonUtils.toJson(attachment));
        cc.setLabel("attachment");
        if (selected) {
            cmm2.copyMulti(cc);
        } else {
            cmm2.copySingle(cc);
        }
        CxToast.makeText(context, R.string.copy_success_tip).show();
    }

    /**
     * Does the same as copyAttachmentItems with selected false, with a debug log written first.
     * The plain menu from showAttachmentMenuWithReport uses this method.
     */
    public static void copyViewAttachment(Context context, Attachment attachment) {
        LogFacade.createWriter().debug("copyAttachment...");
        ClipboardHelper.create(context).setPrimaryClip(ClipData.newPlainText("attachment", "不支持在此处粘贴附件"));
        ClipboardManager2 cmm2 = ClipboardManager2.getInstance();
        ClipContent cc = ClipContent.ofAttachment(JsonUtils.toJson(attachment));
        cc.setLabel("attachment");
        cmm2.copySingle(cc);
        CxToast.makeText(context, R.string.copy_success_tip).show();
    }

    /**
     * run is the text other apps see through the system clipboard. json is stored in the app
     * clipboard as attachment content labelled "html". showImagePopupWithReply passes the image
     * HTML together with an image placeholder as run.
     */
    public static void copyHtml(Context context, String json, String run) {
        ClipboardHelper.create(context).setPrimaryClip(ClipData.newPlainText("html", run));
        ClipboardManager2 cmm2 = ClipboardManager2.getInstance();
        ClipContent cc = ClipContent.ofAttachment(json);
        cc.setLabel("html");
        cmm2.copySingle(cc);
        CxToast.makeText(context, R.string.copy_success_tip).show();
    }

    public static void copyImage(Context context, String path) {
        copyImageItems(context, path, false);
    }

    /**
     * In batch mode the path is stored as text content and added through copyMulti. Otherwise it
     * is stored as attachment content and replaces the clip through copySingle. In both cases the
     * system clipboard holds only an image placeholder text.
     */
    public static void copyImageItems(Context context, String path, boolean inBatch) {
        ClipboardHelper.create(context).setPrimaryClip(ClipData.newPlainText("image", "[图片]"));
        ClipboardManager2 cmm2 = ClipboardManager2.getInstance();
        if (inBatch) {
            ClipContent cc = ClipContent.ofText(path);
            cc.setLabel("image");
            cmm2.copyMulti(cc);
        } else {
            ClipContent cc = ClipContent.ofAttachment(path);
            cc.setLabel("image");
            cmm2.copySingle(cc);
        }
        CxToast.makeText(context, R.string.copy_success_tip).show();
    }

    /**
     * The attachment must be non-null, because it is dereferenced right away. Course attachments
     * of type 4 are checked against their LiveStatus before anything is forwarded. This method
     * repeats that check on click, so a popup built without a live check still cannot forward a
     * blocked live attachment.
     */
    public static void forwardAttachment(Context context, Attachment attachment) {
        AttChatCourse courseAttachment = attachment.getAtt_chat_course();
        // 直播不支持转发
        if (courseAttachment != null && courseAttachment.getType() == 4) {
            LiveStatus liveStatus = courseAttachment.getLiveStatus(LiveStatus.class);
            // A missing LiveStatus counts as "forward not allowed", the same as a forward flag of
            // 0. Either one shows a toast and stops.
            if (liveStatus == null || liveStatus.getForward() == 0) {
                CxToast.makeText(context, "该直播不允许转发").show();
                return;
            }

        }
        SourceData data = new SourceData();
        // Source type 9 together with setChatAttachment tells ForwardAttachmentFactory to forward
        // one whole attachment object.
        data.setSourceType(9);
        data.setChatAttachment(attachment);
        ForwardAttachmentFactory.startForwardSingle(context, data);

    }

    /**
     * Shows the attachment action bar near the top of the window, topOffset pixels down and
     * centred horizontally. It returns the shown window, or null if the activity is gone or
     * anything fails. Callers such as showAttachmentPopup filter the attachment first, because
     * this method only chooses which buttons to offer.
     */
    public static PopupWindow buildAttachmentPopup(
            View view,
            Attachment attachment,
            int topOffset,
            Context context,
            boolean supportForward) {
        // The catch covers the whole build, so a null attachment, a missing view id or a failed
        // show each end in a printed stack trace and a null return rather than a crash.
        try {
            if (ImageLoader2.isActivityDestroyed(context)) {
                return null;
            }
            int attachmentType = attachment.getAttachmentType();
            // Example: a type 26 attachment with a voice payload and supportForward true gives
            // Copy, Save to cloud, Forward, Report. A type 29 attachment with supportForward false
            // gives Copy, Save to cloud, Forward.
            List<PopupItemButton> buttons = new ArrayList();
            // copy is required
            buttons.add(PopupItemButton.BUTTON_COPY);
            // save is optional
            if (attachmentType == 18 || attachmentType == 26
                    || attachmentType == 29) {
                buttons.add(PopupItemButton.BUTTON_SAVE_TO_CLOUD);
            }
            // forward is required
            buttons.add(PopupItemButton.BUTTON_FORWARD);

            // report is optional
            if (supportForward && canReport(attachment)) {
                buttons.add(PopupItemButton.BUTTON_REPORT);
            }

            // pw_toolbar_1 already holds one button (btn) for the first item, plus a container
            // (llItems) that receives one inflated pw_toolbar_item for each further item.
            int resourceId = R.layout.pw_toolbar_1;
            View root = LayoutInflater.from(context).inflate(resourceId, null);
            ViewGroup group = (LinearLayout) root.findViewById(R.id.llItems);

            // The last argument makes the window focusable, so it takes key and touch focus while
            // it is shown.
            final PopupWindow popupWindow = new PopupWindow(root, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            // A background drawable is set along with setOutsideTouchable, so a touch outside the
            // popup dismisses it. The drawable is transparent so only the inflated layout is
            // visible.
            popupWindow.setBackgroundDrawable(
                    new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            popupWindow.setOutsideTouchable(true);

            for (int i = 0; i < buttons.size(); i++) {
                PopupItemButton item = buttons.get(i);
                Button button;
                // Index 0 reuses the button built into the root layout. Every later item gets its
                // own inflated row, appended to llItems in list order.
                if (i == 0) {
                    button = (Button) root.findViewById(R.id.btn);
                } else {
                    View subRoot = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_item, null);
                    button = (Button) subRoot.findViewById(R.id.btn1);
                    group.addView(subRoot);
                }

                switch (item) {
                    case BUTTON_COPY:
                        button.setText(R.string.topiclist_code_Copy);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each click handler dismisses the popup first, so the window is
                                // gone before the action opens a picker, a forward screen or a
                                // report screen.
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }

                                copyAttachment(context, attachment);
                            }
                        });
                        break;
                    case BUTTON_SAVE_TO_CLOUD:
                        button.setText(R.string.save_to_cloud);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                                saveToDalneTia(context, attachment);
                            }
                        });
                        break;
                    case BUTTON_FORWARD:
                        button.setText(R.string.forward_shard);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                                forwardAttachment(context, attachment);
                            }
                        });
                        break;
                    case BUTTON_REPORT:
                        button.setText(R.string.topic_Report);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                                reportAttachment(context, attachment);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }

            // With TOP | CENTER_HORIZONTAL, x = 0 keeps the bar centred in the window, and
            // topOffset is measured down from the window's top edge.
            popupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, topOffset);
            PopupManager.getInstance().addPopup(popupWindow);
            return popupWindow;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void showAttachmentMenu(View view, Attachment attachment) {
        showAttachmentMenuWithReport(view, attachment, false);
    }

    /**
     * Shows the menu just above the long-pressed view, centred on it. Unlike buildAttachmentPopup,
     * it has no destroyed-activity check and no try block, so an exception here reaches the
     * caller. The attachment must be non-null.
     */
    public static void showAttachmentMenuWithReport(View view, final Attachment attachment, boolean supportForward) {
        int attachmentType = attachment.getAttachmentType();
        List<PopupItemButton> buttons = new ArrayList<PopupItemButton>();
        // copy is required
        buttons.add(PopupItemButton.BUTTON_COPY);
        // save is optional
        if (attachmentType == 18 || attachmentType == 26
                || attachmentType == 29) {
            buttons.add(PopupItemButton.BUTTON_SAVE_TO_CLOUD);
        }
        // forward is required
        buttons.add(PopupItemButton.BUTTON_FORWARD);

        // report is optional
        if (supportForward && canReport(attachment)) {
            buttons.add(PopupItemButton.BUTTON_REPORT);
        }

        // The context comes from the anchor view, so the popup inflates with that view's theme and
        // window.
        final Context context = view.getContext();
        int resourceId = R.layout.pw_toolbar_1;
        View root = LayoutInflater.from(context).inflate(resourceId, null);
        ViewGroup group = (LinearLayout) root.findViewById(R.id.llItems);

        final PopupWindow popupWindow = new PopupWindow(root, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(
                new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);

        for (int i = 0; i < buttons.size(); i++) {
            PopupItemButton item = buttons.get(i);
            Button button;
            if (i == 0) {
                button = (Button) root.findViewById(R.id.btn);
            } else {
                View subRoot = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_item, null);
                button = (Button) subRoot.findViewById(R.id.btn1);
                group.addView(subRoot);
            }

            switch (item) {
                case BUTTON_COPY:
                    // This menu labels copy with forward_copy and copies through
                    // copyViewAttachment, not copyAttachment.
                    button.setText(R.string.forward_copy);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            copyViewAttachment(context, attachment);
                        }
                    });
                    break;
                case BUTTON_SAVE_TO_CLOUD:
                    button.setText(R.string.save_to_cloud);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            saveToDalneTia(context, attachment);
                        }
                    });
                    break;
                case BUTTON_FORWARD:
                    button.setText(R.string.forward_shard);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            forwardAttachment(context, attachment);
                        }
                    });
                    break;
                case BUTTON_REPORT:
                    button.setText(R.string.topic_Report);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            reportAttachment(context, attachment);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        // The popup is not laid out until it is shown, so the root is measured with UNSPECIFIED
        // specs first to learn its natural size for the offsets below.
        root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int popupWidth = root.getMeasuredWidth();
        int popupHeight = root.getMeasuredHeight();

        // showAsDropDown anchors at the view's bottom-left corner. Example: a view of 300×100 and
        // a popup of 200×60 give x = 150 − 100 = 50, which centres the popup. y = −60 − 100 = −160
        // moves it from below the view to just above its top edge.
        popupWindow.showAsDropDown(
                view,
                view.getWidth() / 2 - popupWidth / 2,
                -popupHeight - view.getHeight());
        PopupManager.getInstance().addPopup(popupWindow);
    }

    public static void bindLayoutLongClick(final AttachmentViewLayout viewAttachmentLayout) {
        bindLayoutLongClickWithReport(viewAttachmentLayout, false);
    }

    public static void bindLayoutLongClickWithReport(final AttachmentViewLayout viewAttachmentLayout,
            final boolean supportForward) {
        // A null layout is ignored, so callers can pass an unbound view without checking it first.
        if (viewAttachmentLayout == null) {
            return;
        }
        viewAttachmentLayout
                .setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(boolean multiple, AttachmentView attachmentView) {
                        // Type 19 attachments and views of AttachmentViewUnsupportedType get no
                        // menu, and the event is passed on.
                        if (attachmentView.getAttachment().getAttachmentType() == 19
                                || attachmentView instanceof AttachmentViewUnsupportedType) { //不支持类型不弹。
                            return false;
                        }

                        // For type 26, getAtt_voice must be non-null here. If both object ids are
                        // empty, the press is consumed silently with no menu.
                        if (attachmentView.getAttachment().getAttachmentType() == 26) {
                            if (StringUtils3.isEmpty(attachmentView.getAttachment().getAtt_voice().getObjectId2())
                                    && StringUtils3.isEmpty(attachmentView.getAttachment().getAtt_voice().getObjectId())) {
                                return true;
                            }
                        } else if (attachmentView.getAttachment().getAttachmentType() == 29) {  // 视频
                            if (StringUtils3.isEmpty(attachmentView.getAttachment().getAtt_video().getObjectId2())
                                    && StringUtils3.isEmpty(attachmentView.getAttachment().getAtt_video().getObjectId())) {
                                return true;
                            }
                        } else if (attachmentView instanceof AttachmentViewLive) {
                            if (!((AttachmentViewLive) attachmentView).canForward()) {
                                return true;
                            }
                        } else if (attachmentView.getAttachment().getAttachmentType() == 39) {     // 书籍
                            if ((attachmentView.getAttachment().getAtt_book().getBookType() == 4
                                    || attachmentView.getAttachment().getAtt_book().getBookType() == 5
                                    || attachmentView.getAttachment().getAtt_book().getBookType() == 6)) {
                                CxToast.makeText(attachmentView.getContext(), "不支持转发").show();
                                return true;
                            }
                        }
                        Attachment attachment = attachmentView.getAttachment();
                        // The checks above were run on the outer type 51 attachment. The inner
                        // attachment parsed from the sub-object JSON goes straight to the menu,
                        // with the reporting choice passed on unchanged.
                        if (attachment.getAttachmentType() == 51) { // 笔记视频附件，取出其中的内层附件
                            AttNoteVideo attNoteVideo = attachment.getAtt_noteVideo();
                            if (attNoteVideo != null) {
                                String objectData = attNoteVideo.getSubObjectJsonString();
                                if (!StringUtils3.isEmpty(objectData)) {
                                    Attachment noteAttachment = AttachmentParser.parseAttachment(objectData);
                                    if (noteAttachment != null) {
                                        showAttachmentMenuWithReport(attachmentView, noteAttachment, supportForward);
                                    }
                                }
                            }
                        } else {
                            showAttachmentMenuWithReport(attachmentView, attachment, supportForward);
                        }
                        // Reached both after a menu is shown and after a type 51 attachment whose
                        // inner data is missing or fails to parse, so the press is consumed in
                        // both cases.
                        return true;
                    }
                });
    }

    /**
     * Binds a long press on a single attachment view to the plain menu, which has no report
     * option. Type 19 never opens it. A null view or a null attachment skips binding entirely.
     */
    public static void bindViewAttachmentLongClick(final ViewAttachment viewAttachment, final Attachment attachment) {
        if (viewAttachment == null || attachment == null) {
            return;
        }
        viewAttachment.setOnContentLongClickListener(new ViewAttachment.OnContentLongClickListener() {
            @Override
            public void onContentLongClick() {
                if (attachment.getAttachmentType() != 19) {
                    showAttachmentMenu(viewAttachment, attachment);
                }
            }
        });
    }

    /**
     * The attachment passed in is only checked for null. The menu is built from the attachment
     * that the list reports in the callback.
     */
    public static void bindListAttachmentLongClick(final ListAttachmentView listView, final Attachment attachment) {
        if (listView == null || attachment == null) {
            return;
        }
        listView.setOnAttachmentLongClickListener(new ListAttachmentView.OnAttachmentLongClickListener() {
            @Override
            public void onLongClick(Attachment clicked) {
                if (clicked.getAttachmentType() != 19) {
                    showAttachmentMenu(listView, clicked);
                }
            }
        });
    }

    /**
     * Applies the same filters as the layout long-click listener before calling
     * buildAttachmentPopup. There is no AttachmentViewLive check here, because only the attachment
     * is known; forwardAttachment checks live status again on click. Every rejected case returns
     * null.
     */
    public static PopupWindow showAttachmentPopup(
            View view,
            Attachment attachment,
            int topOffset,
            Context context,
            boolean supportForward) {
        // The try wraps the filters as well, so a missing voice, video or book payload on types
        // 26, 29 or 39 returns null instead of throwing.
        try {
            if (ImageLoader2.isActivityDestroyed(context)) {
                return null;
            }
            if (attachment == null) {
                return null;
            }
            // A negative offset is refused instead of placing the popup above the window's top
            // edge.
            if (topOffset < 0) {
                return null;
            }
            if (attachment.getAttachmentType() == 19) {
                return null;
            }
            // A voice or video attachment with neither objectId2 nor objectId is treated as not
            // yet available, and no popup is shown.
            if (attachment.getAttachmentType() == 26) {
                if (StringUtils3.isEmpty(attachment.getAtt_voice().getObjectId2())
                        && StringUtils3.isEmpty(attachment.getAtt_voice().getObjectId())) {
                    return null;
                }
            } else if (attachment.getAttachmentType() == 29) {  // 视频
                if (StringUtils3.isEmpty(attachment.getAtt_video().getObjectId2())
                        && StringUtils3.isEmpty(attachment.getAtt_video().getObjectId())) {
                    return null;
                }
            } else if (attachment.getAttachmentType() == 39) {     // 书籍
                if ((attachment.getAtt_book().getBookType() == 4 || attachment.getAtt_book().getBookType() == 5
                        || attachment.getAtt_book().getBookType() == 6)) {
                    CxToast.makeText(context, "不支持转发").show();
                    return null;
                }
            }

            // Type 51 is unwrapped, and the popup is built for the inner attachment. If the
            // note-video payload, its JSON or the parse is missing, the method falls through to
            // return null.
            if (attachment.getAttachmentType() != 51) {
                return buildAttachmentPopup(view, attachment, topOffset, context, supportForward);
            } else {
                AttNoteVideo attNoteVideo = attachment.getAtt_noteVideo();
                if (attNoteVideo != null) {
                    String objectData = attNoteVideo.getSubObjectJsonString();
                    if (!StringUtils3.isEmpty(objectData)) {
                        Attachment noteAttachment = AttachmentParser.parseAttachment(objectData);
                        if (noteAttachment != null) {
                            return buildAttachmentPopup(view, noteAttachment, topOffset, context, supportForward);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as showImagePopupWithReply without the reply button.
     */
    public static PopupWindow showImagePopup(View view, final String html, final String path, int topOffset,
            boolean isEdit, Context context, final PlaybackCallback listener) {
        return showImagePopupWithReply(view, html, path, topOffset, isEdit, false, context, listener);
    }

    /**
     * Builds the image action bar. In edit mode the buttons are Edit and Delete; otherwise there
     * is a single Copy button. Reply is added at the end when reply is true. The result is the
     * shown window, or null when the activity is destroyed, html is empty, topOffset is negative
     * or building fails.
     */
    public static PopupWindow showImagePopupWithReply(
            View view,
            final String html,
            final String path,
            int topOffset,
            boolean isEdit,
            boolean reply,
            Context context,
            final PlaybackCallback listener) {
        if (ImageLoader2.isActivityDestroyed(context)) {
            return null;
        }
        // html is required even when a path is given, because copy falls back to it when the path
        // is empty.
        if (StringUtils3.isEmpty(html)) {
            return null;
        }
        if (topOffset < 0) {
            return null;
        }
        try {
            // Example: isEdit false and reply true give [Copy, Reply]. Copy takes the root's
            // built-in button, and Reply goes into one inflated row.
            List<PopupItemButton> buttons = new ArrayList<PopupItemButton>();
            if (isEdit) {
                buttons.add(PopupItemButton.BUTTON_EDIT);
                buttons.add(PopupItemButton.BUTTON_DELETE);
            } else {
                // copy is required
                buttons.add(PopupItemButton.BUTTON_COPY);
            }
            if (reply) {
                buttons.add(PopupItemButton.BUTTON_REPLY);
            }

            int resourceId = R.layout.pw_toolbar_1;
            View root = LayoutInflater.from(context).inflate(resourceId, null);
            ViewGroup group = (LinearLayout) root.findViewById(R.id.llItems);

            final PopupWindow popupWindow = new PopupWindow(root, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(
                    new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            popupWindow.setOutsideTouchable(true);

            for (int i = 0; i < buttons.size(); i++) {
                PopupItemButton item = buttons.get(i);
                Button button;
                if (i == 0) {
                    button = (Button) root.findViewById(R.id.btn);
                } else {
                    View subRoot = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_item, null);
                    button = (Button) subRoot.findViewById(R.id.btn1);
                    group.addView(subRoot);
                }
                switch (item) {
                    case BUTTON_COPY:
                        button.setText(R.string.topiclist_code_Copy);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }

                                // A non-empty path is copied as an image reference. Otherwise the
                                // HTML is copied, with an image placeholder as the text other apps
                                // see.
                                if (!StringUtils3.isEmpty(path)) {
                                    copyImage(context, path);
                                } else {
                                    copyHtml(context, html, "[图片]");
                                }

                            }
                        });
                        break;
                    // Edit, Delete, Select all and Reply are passed to the caller through the
                    // PlaybackCallback methods onPause, onResume, onStart and onStop. A null
                    // listener makes those buttons only dismiss the popup.
                    case BUTTON_EDIT:
                        button.setText(R.string.edit);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                                if (listener != null) {
                                    listener.onPause();
                                }
                            }
                        });
                        break;
                    case BUTTON_DELETE:
                        button.setText(com.gartetor.R.string.delete);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                                if (listener != null) {
                                    listener.onResume();
                                }

                            }
                        });
                        break;
                    case BUTTON_SELECT_ALL:
                        button.setText(R.string.cc_select_all);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                                if (listener != null) {
                                    listener.onStart();
                                }

                            }
                        });
                        break;
                    case BUTTON_REPLY:
                        button.setText(R.string.tab_Comments);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                                if (listener != null) {
                                    listener.onStop();
                                }

                            }
                        });
                        break;
                    default:
                        break;
                }
            }
            // Positioned like buildAttachmentPopup: centred horizontally, topOffset pixels below
            // the window top.
            popupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, topOffset);
            PopupManager.getInstance().addPopup(popupWindow);
            return popupWindow;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps one image into a single-entry ForwardPictureInfo list. Both the local path and the URL
     * are passed, so the forward screen can use either.
     */
    public static void forwardImage(Context context, String localFile, String imgUrl) {
        List<ForwardPictureInfo> list = new ArrayList<>();
        ForwardPictureInfo info = new ForwardPictureInfo();
        info.setLocalPath(localFile);
        info.setImgUrl(imgUrl);
        list.add(info);
        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(list);
        // Type 2 with a picture-info list selects image forwarding. The last argument is left
        // null.
        ForwardAttachmentFactory.startForward(context, 2, sourceData, null);
    }

    /**
     * Finds a local file for the image before forwarding. An existing local path is used directly.
     * Otherwise the cache path derived from the URL is used if that file exists. Otherwise the
     * image is downloaded into that cache path first. If both the local path and the URL are
     * empty, nothing happens.
     */
    public static void forwardTopicImage(final Context context, TopicImage topicImage) {
        if (topicImage == null) {
            return;
        }
        final String localFile = topicImage.getLocalPath();
        final String imgUrl = topicImage.getImgUrl();
        if (!TextUtils.isEmpty(localFile)) {
            forwardImage(context, localFile, imgUrl);
        } else if (!TextUtils.isEmpty(imgUrl)) {
            // The cache path is computed from the URL alone, so a later call for the same URL
            // finds the downloaded copy and skips the download.
            String folderPath = CacheFileUtil.getImagePath(imgUrl);
            final File file = new File(folderPath);
            if (file.exists()) {
                forwardImage(context, file.getPath(), imgUrl);
            } else {
                // The download runs on Schedulers.io() because the Glide future's get() blocks.
                // The result is delivered on the main thread, where the forward screen is started
                // or the failure toast is shown. Observable.create passes any other exception
                // thrown in subscribe to onError as well.
                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        try {
                            // Integer.MIN_VALUE is Glide's original-size value, so the file is
                            // fetched without scaling.
                            File resource = com.bumptech.glide.Glide.with(context).downloadOnly().load(imgUrl)
                                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                            // If the file is missing or the call throws, an error is emitted and
                            // the user sees a toast instead of a forward.
                            if (resource != null && resource.exists()) {
                                // The Glide cache file is copied into the app's own image cache
                                // path, and that copied path is what gets forwarded.
                                VideoUploadHelper.copyFile(resource, file);
                                emitter.onNext(file.getPath());
                                emitter.onComplete();
                            } else {
                                emitter.onError(new java.io.FileNotFoundException(imgUrl));
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            emitter.onError(e);
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            emitter.onError(e);
                        }
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String localFile) throws Exception {
                                // An empty path is ignored, so no forward screen opens with
                                // nothing to send.
                                if (!TextUtils.isEmpty(localFile)) {
                                    forwardImage(context, localFile, imgUrl);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                CxToast.makeText(context, "图片下载失败，无法转发").show();
                            }
                        });
            }

        }
    }

    /**
     * Opens GroupReportActivity with everything packed in a Bundle under the "args" extra. The uid
     * and puid come from the current account, which must be available.
     */
    public static void openReport(Context context, String sourceType, String objectId, String sourceContent) {
        Intent intent = new Intent(context, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", sourceType);//举报的类型，不是附件的类型，要分开
        bundle.putString("sourceIdstr", objectId);
        bundle.putString("sourceContent", sourceContent);
        intent.putExtra("args", bundle);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws at startActivity.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Type 26 reports the voice objectId2, and every other type reports the cloud-disk objectId.
     * Callers reach this only after canReport, so non-26 attachments are type 18 and
     * getAtt_dalnetia is expected to be present. The report type is always "recording".
     */
    public static void reportAttachment(Context context, Attachment attachment) {
        String objectId = attachment.getAttachmentType() == 26 ?
                attachment.getAtt_voice().getObjectId2() : attachment.getAtt_dalnetia().getObjectId();
        JSONObject jsonObject = new JSONObject();
        // If a put fails, the stack trace is printed, and the report still opens with whatever
        // fields were already added.
        try {
            jsonObject.put("puid", AccountManager.getInstance().getAccount().getPuid());
            jsonObject.put("objectid", objectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The same objectId is sent twice: once as sourceIdstr and once inside the JSON
        // sourceContent.
        openReport(context, "recording", objectId, jsonObject.toString());
    }

    /**
     * Opens the DalneTia folder picker. Saving starts only when a folder is picked; cancelling
     * does nothing.
     */
    public static void pickFolderAndSave(final Context context, final Attachment attachment) {

        DalneTiaFolderPicker.pickFolder(context, new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 chooseFolder, DalneTiaFile1 rootFolder) {
                // DalneTiaSaver does the upload. Its callback reports the outcome as a status and
                // a description.
                DalneTiaSaver.getInstance(context)
                        .saveAttachmentFile(context, attachment, chooseFolder, chooseFolder,
                                new DalneTiaSaver.SaveCallback() {
                                    @Override
                                    public void onResult(int status, String desc) {
                                        // The description is shown as a toast whatever the status,
                                        // so success and failure are both reported to the user.
                                        CxToast.makeText(context, desc).show();
                                    }
                                });
            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * Shows a one-button Copy bar for plain text. The text goes only to the system clipboard, not
     * to ClipboardManager2. Empty text, a negative topOffset or a destroyed activity return null.
     */
    public static PopupWindow showTextCopyPopup(
            View view,
            final String text,
            int centX,
            int topOffset,
            Context context) {
        if (ImageLoader2.isActivityDestroyed(context)) {
            return null;
        }
        if (StringUtils3.isEmpty(text)) {
            return null;
        }
        if (topOffset < 0) {
            return null;
        }
        try {
            List<PopupItemButton> buttons = new ArrayList<PopupItemButton>();
            // copy is required
            buttons.add(PopupItemButton.BUTTON_COPY);

            int resourceId = R.layout.pw_toolbar_1;
            View root = LayoutInflater.from(context).inflate(resourceId, null);
            ViewGroup group = (LinearLayout) root.findViewById(R.id.llItems);

            final PopupWindow popupWindow = new PopupWindow(root, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(
                    new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            popupWindow.setOutsideTouchable(true);

            for (int i = 0; i < buttons.size(); i++) {
                PopupItemButton item = buttons.get(i);
                Button button;
                if (i == 0) {
                    button = (Button) root.findViewById(R.id.btn);
                } else {
                    View subRoot = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_item, null);
                    button = (Button) subRoot.findViewById(R.id.btn1);
                    group.addView(subRoot);
                }
                switch (item) {
                    case BUTTON_COPY:
                        button.setText(R.string.topiclist_code_Copy);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }

                                ClipboardHelper.create(context).setPrimaryClip(ClipData.newPlainText("text", text));
                                CxToast.makeText(context, R.string.copy_success_tip).show();

                            }
                        });
                        break;
                    default:
                        break;
                }
            }
            // With CENTER_HORIZONTAL, x is a shift from the horizontal centre. centX, measured
            // from the view's left edge, is therefore turned into a distance from the view's
            // centre. Example: width 400 and centX 300 give a shift of 300 − 200 = 100 to the
            // right, which lines up with the touch point when the view is centred in its window.
            popupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, centX - view.getWidth() / 2,
                    topOffset);
            PopupManager.getInstance().addPopup(popupWindow);
            return popupWindow;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every "Save to cloud" button reaches the folder picker through this method.
     */
    public static void saveToDalneTia(final Context context, final Attachment attachment) {
        pickFolderAndSave(context, attachment);
    }

    public interface PopupListener {
        void onShow();

        void onDismiss();
    }
}
