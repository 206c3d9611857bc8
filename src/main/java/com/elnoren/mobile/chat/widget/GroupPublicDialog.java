/*
 * Dialog that shows a group announcement: its content, a line with the creator name and the
 * formatted update time, and up to three buttons. When it has a bean, OK opens the announcement
 * URL in a web viewer titled with the announcement string. The cancel and neutral buttons forward
 * to listeners set through the fluent setters, then always close the dialog. show registers the
 * dialog with PopupManager, and dismiss does nothing unless the dialog is showing. Both
 * constructors run initViews, so the setters can be used right after construction.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.BaseDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ChatGroupPublicBean;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.mobile.util.WebViewerLauncher;
import com.gartetor.util.StringUtils3;

public class GroupPublicDialog extends BaseDialog {
    public Context context;
    public ChatGroupPublicBean bean;

    public OnClickListener positiveListener;
    public OnClickListener negativeListener;
    public OnClickListener neutralListener;
    public boolean dismissOnOk = true;

    public TextView titleView;
    public TextView nameView;
    public TextView contentView;
    public Button cancelButton;
    public Button okButton;
    public Button neutralButton;

    /**
     * No bean is set here, so bindData leaves the content and name line as they are in the layout,
     * and OK only closes the dialog when dismissOnOk is true.
     */
    public GroupPublicDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    public GroupPublicDialog(Context context, ChatGroupPublicBean bean) {
        super(context, R.style.customer_dialog);
        this.context = context;
        this.bean = bean;
        initViews();
    }

    @Override
    public void dismiss() {
        // With this guard, a second dismiss, such as one coming from a button handler after the
        // dialog has already closed, does nothing.
        if (this.isShowing()) {
            super.dismiss();
        }
    }

    public Button getOkButton() {
        return okButton;
    }

    public TextView getContentView() {
        return contentView;
    }

    public final void initViews() {
        super.setContentView(R.layout.dialog_group_public);
        titleView = (TextView) findViewById(R.id.tvTitle);
        nameView = (TextView) findViewById(R.id.tvName);
        contentView = (TextView) findViewById(R.id.tvContent);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        okButton = (Button) findViewById(R.id.btnOk);
        neutralButton = (Button) findViewById(R.id.btnNeutral);
        // A single listener instance serves all three buttons and chooses an action by comparing
        // the clicked view.
        ButtonClickListener buttonClickListener = new ButtonClickListener();
        cancelButton.setOnClickListener(buttonClickListener);
        okButton.setOnClickListener(buttonClickListener);
        neutralButton.setOnClickListener(buttonClickListener);
        bindData();
    }

    public final void bindData() {
        if (bean != null) {
            contentView.setText(bean.getContent());
            StringBuilder builder = new StringBuilder();
            // The line is built from a name and a time. A name N and a formatted time T give "N
            // T". Without a name it is just "T", and with neither it is empty.
            if (!StringUtils3.isEmpty(bean.getCreateName())) {
                builder.append(bean.getCreateName() + " ");
            }
            String updateTime = TimeUtils.formatPostTime(bean.getUpdateTime());
            if (!StringUtils3.isEmpty(updateTime)) {
                builder.append(updateTime);
            }
            nameView.setText(builder.toString());
        }
    }

    public final GroupPublicDialog setNeutralButtonInternal(String text, int textId, OnClickListener neutralListener) {
        // Setting a neutral button always makes it visible, in addition to giving it text and a
        // listener.
        neutralButton.setVisibility(View.VISIBLE);
        // A non-null string takes priority. The String overloads pass 0 as the id, so the resource
        // id is used only through the int overloads.
        if (text != null) {
            neutralButton.setText(text);
        } else {
            neutralButton.setText(textId);
        }
        this.neutralListener = neutralListener;
        return this;
    }

    public GroupPublicDialog setTitleText(String menuTitleText) {
        titleView.setText(menuTitleText);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public void setDismissOnOk(boolean isbtnOkDismissDialog) {
        // When this is false, OK opens the URL but leaves the dialog on screen.
        this.dismissOnOk = isbtnOkDismissDialog;
    }

    public GroupPublicDialog setNegativeButton(int buttonTextId, OnClickListener negativeListener) {
        return setNegativeButtonInternal(null, buttonTextId, negativeListener);
    }

    public final GroupPublicDialog setNegativeButtonInternal(String text, int buttonTextId, OnClickListener negativeListener) {
        if (text != null) {
            cancelButton.setText(text);
        } else {
            cancelButton.setText(buttonTextId);
        }
        this.negativeListener = negativeListener;
        return this;
    }

    public GroupPublicDialog setNegativeButton(String buttonText, OnClickListener negativeListener) {
        return setNegativeButtonInternal(buttonText, 0, negativeListener);
    }

    @Override
    public void show() {
        super.show();
        // The dialog is added to the manager after super.show, so the manager receives a dialog
        // that is already showing.
        PopupManager.getInstance().add(this);
    }

    public GroupPublicDialog setNeutralButton(int buttontextId, OnClickListener neutralListener) {
        return this.setNeutralButtonInternal(null, buttontextId, neutralListener);
    }

    public GroupPublicDialog setNeutralButton(String buttonText, OnClickListener neutralListener) {
        return this.setNeutralButtonInternal(buttonText, 0, neutralListener);
    }

    public GroupPublicDialog setPositiveButton(int buttontextId, OnClickListener positiveListener) {
        return setPositiveButtonInternal(null, buttontextId, positiveListener);
    }

    public final GroupPublicDialog setPositiveButtonInternal(String text, int buttontextId, OnClickListener positiveListener) {
        if (text != null) {
            okButton.setText(text);
        } else {
            okButton.setText(buttontextId);
        }
        this.positiveListener = positiveListener;
        return this;
    }

    public GroupPublicDialog setPositiveButton(String buttonText, OnClickListener positiveListener) {
        return setPositiveButtonInternal(buttonText, 0, positiveListener);
    }

    public class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // OK does nothing with the URL when there is no bean, and it closes the dialog only if
            // dismissOnOk is set.
            if (v.equals(okButton)) {
                if (bean != null) {
                    String openTitle = context.getString(R.string.pcenter_wechat_group_public);
                    WebViewerLauncher.openUrlWithTitle(getContext(), openTitle, bean.getUrl());
                }
                if (dismissOnOk) {
                    dismiss();
                }
            } else if (v.equals(cancelButton)) {
                // The listener receives this dialog and the standard button constant. The dialog
                // is then dismissed whether or not a listener was set.
                if (negativeListener != null) {
                    negativeListener.onClick(GroupPublicDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
            } else if (v.equals(neutralButton)) {
                if (neutralListener != null) {
                    neutralListener.onClick(GroupPublicDialog.this, DialogInterface.BUTTON_NEUTRAL);
                }
                dismiss();
            }
        }

    }
}
