/*
 * Lets the web page rename a voice or video attachment through a native dialog. execute parses
 * JSON holding an attachment string and a title, turns the attachment into an Attachment and calls
 * showTitleEditDialog. That method configures the single reusable CustomerDialog kept in
 * titleDialog and shows it. The length watcher and the OK handler both read titleDialog, so the
 * watcher is attached only after the field is set. On OK, a changed title goes to postTitleChange,
 * which sends the title and cid back to the page through triggerCallback.
 */
package com.elnoren.mobile.webapp.jsprotocal.media;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.R;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import attachment2.AttachmentParser;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_EDITOR_CHANGE_MEDIA_TITLE")
public class MediaTitleEditProtocol extends BaseJsExecutor {

    /**
     * Created on the first showTitleEditDialog call and reused on later ones; the text watcher
     * returns early while it is null.
     */
    public CustomerDialog titleDialog;
    public Handler handler;

    public MediaTitleEditProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);

        // Bound to the main looper so the delayed keyboard request runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 添加标题长度校验，至多16个字
     */
    public final void addTitleLengthWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            // start and count come from the latest onTextChanged call and mark where the newest
            // input ends; the trimming step uses them.
            int start;
            int count;
            final static int MAX_LENGTH = 16;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                this.start = start;
                this.count = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                if (titleDialog == null) {
                    return;
                }
                // Blank text disables and greys OK, and any non-blank text enables it again, so OK
                // follows the field on every edit.
                if (StringUtils3.isBlank(s.toString())) {
                    titleDialog.getOkButton().setClickable(false);
                    titleDialog.getOkButton().setTextColor(activity.getResources().getColor(R.color.normal_gray));
                } else {
                    titleDialog.getOkButton().setClickable(true);
                    titleDialog.getOkButton().setTextColor(activity.getResources().getColor(R.color.normal_blue));
                    if (content.length() > MAX_LENGTH) {//限制输入字符长度
                        String endStr = "";
                        //保留本次输入位置之后的文字
                        if (start + count < MAX_LENGTH && content.length() - (start + count) <= MAX_LENGTH) {
                            endStr = content.substring(start + count);
                        }
                        String head = content.substring(0, MAX_LENGTH - endStr.length());//截取前面的文字，使总长度为MAX_LENGTH
                        // setText runs this watcher again, but the new text is exactly 16 long, so
                        // the trimming branch is not entered a second time.
                        titleDialog.getEditText().setText(head + endStr);
                        // Puts the caret just after the kept head, in front of the preserved tail.
                        titleDialog.getEditText().setSelection(head.length());
                        CxToast.makeText(activity, "最多输入16个字")
                                .setGravity(Gravity.CENTER, 0, 0).show();
                    }
                }
            }
        });
    }

    public final void showTitleEditDialog(final Attachment attachment, String title) {
        if (attachment == null) {
            return;
        }

        // Keeps the title as passed in, before it may be blanked below, so the OK handler compares
        // the input against the page's original title.
        final String aTitle = title;
        // Only types 26 and 29 get a heading and the edited-flag check; any other type keeps the
        // given title and a null heading.
        int type = attachment.getAttachmentType();
        String dlgTitle = null;
        if (type == 26) {
            // A title-edited flag of 0 starts the field empty instead of showing the given title.
            title = attachment.getAtt_voice().getTitleEdited() != 0 ? title : "";
            dlgTitle = activity.getString(R.string.voiceattachment_update_title);
        } else if (type == 29) {
            title = attachment.getAtt_video().getTitleEdited() != 0 ? title : "";
            dlgTitle = activity.getString(R.string.videoattachment_update_title);
        }

        // The dialog is reused across calls, so the length watcher is added only when it is created.
        boolean created = titleDialog == null;
        if (created) {
            titleDialog = new CustomerDialog(activity);
        }

        // OK does not close the dialog by itself; the positive handler dismisses it after any
        // post.
        titleDialog.setDismissOnOk(false);
        titleDialog.setTitleText(dlgTitle)
                .setEditContent(title)
                .setPositiveButton(
                        R.string.ok_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Input equal to the original title is not posted, so OK on an
                                // unchanged title only closes the dialog.
                                String newTitle = titleDialog.getInputText();
                                if (!StringUtils3.isEqual(newTitle, aTitle)) {
                                    postTitleChange(newTitle, attachment);
                                }
                                titleDialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
        if (type == 26) {
            // A never-edited title starts as an empty field, so OK is disabled at once, matching
            // what the watcher does for blank text.
            if (attachment.getAtt_voice().getTitleEdited() == 0) {
                titleDialog.getOkButton().setClickable(false);
                titleDialog.getOkButton().setTextColor(activity.getResources().getColor(R.color.normal_gray));
            }
        } else if (type == 29) {
            if (attachment.getAtt_video().getTitleEdited() == 0) {
                titleDialog.getOkButton().setClickable(false);
                titleDialog.getOkButton().setTextColor(activity.getResources().getColor(R.color.normal_gray));
            }
        }
        if (created) {
            addTitleLengthWatcher(titleDialog.getEditText());
        }
        // The show listener is set before show(), so it takes effect on every show of the reused
        // dialog.
        titleDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                titleDialog.getEditText().requestFocus();
                // The keyboard is requested 100 ms later, and only when the host fragment reports
                // it as hidden.
                if (!getFragment().isKeyboardVisible()) {
                    handler.postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            KeyboardUtils.showSoftInput(titleDialog.getEditText());
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }, 100);
                }

            }
        });
        titleDialog.show();
    }

    /**
     * Called from the OK handler with the dialog's text; cid tells the page which attachment was
     * renamed.
     */
    public final void postTitleChange(String title, Attachment mAttachment) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("title", title);
            jsonObject.put("cid", mAttachment.getCid());
            triggerCallback(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String attachmentString) {
        // Empty input, a blank attachment field or an attachment the parser cannot read ends the
        // call with no dialog and no callback.
        if (StringUtils3.isEmpty(attachmentString)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(attachmentString);
            String attachJson = jsonObject.optString("attachment");
            String title = jsonObject.optString("title");
            if (StringUtils3.isBlank(attachJson)) {
                return;
            }
            Attachment attachment = AttachmentParser.parseAttachment(attachJson);
            if (attachment == null) {
                return;
            }
            showTitleEditDialog(attachment, title);
        } catch (JSONException e) {
            // Malformed JSON is printed and the page receives no reply.
            e.printStackTrace();
        }
    }
}
