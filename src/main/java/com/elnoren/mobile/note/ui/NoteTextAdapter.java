/*
 * Shows a note's text paragraph in a read-only TextView. Emails, phone numbers and URLs become
 * clickable links, and plain taps go to a DynamicNoteListener. The link callbacks and the
 * TextView's click listener share the clickHandled flag: a link callback sets it, and the click
 * listener that follows clears it, so a tap on a link is not also reported as a text click. An
 * email tap opens a send chooser. A phone tap opens a two-item popup to dial or copy the number.
 */
package com.elnoren.mobile.note.ui;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.util.LinkTextHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.storage.ClipboardHelper;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import app.util4.CommonUtils2;

public class NoteTextAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {

    /**
     * Set by any link callback and cleared by the next click that passes the throttle; one flag is
     * shared by every item this provider binds.
     */
    public boolean clickHandled = false;
    /**
     * Optional receiver of plain text taps; while null, those taps do nothing.
     */
    public DynamicNoteListener contentListener;
    /**
     * Replaced on every bind, so it holds the callback built for the most recently bound item.
     */
    public LinkTextHelper.LinkClickListener contactCallback;

    public void release() {
    }

    @Override
    public int getItemViewType() {
        return 100;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_note_text_new;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Parcelable parcelable, int position) {
        NoteText noteText = (NoteText) parcelable;
        bindNoteText(noteText, baseViewHolder, position);
    }

    public void bindNoteText(final NoteText noteText, BaseViewHolder baseViewHolder, final int position) {
        EditText editText = baseViewHolder.getView(R.id.et_item);
        final TextView textView = baseViewHolder.getView(R.id.tv_item);
        final View llItem = baseViewHolder.getView(R.id.rl_container);

        // Every bind puts the holder in display mode, hiding the edit box and showing the
        // TextView, so a recycled holder never keeps an earlier state.
        editText.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        textView.setFocusableInTouchMode(true);
        textView.setFocusable(true);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // When the throttle check with 1000 rejects the tap, the method leaves
                // clickHandled and the listener untouched and only closes the instrumentation
                // call.
                if (CommonUtils2.isClickThrottledFor(1000)) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // LinkTextHelper处理了此事件，忽略掉
                if (clickHandled) {
                    // Resetting here skips only the one tap that hit a link; the next plain tap
                    // reaches the listener.
                    clickHandled = false;
                } else {
                    if (contentListener != null) {
                        contentListener.onTextClick(noteText, position);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Each callback sets clickHandled before it acts. A URL tap only sets the flag, and
        // shouldUseInternalBrowser answers true to LinkTextHelper.
        contactCallback = new LinkTextHelper.LinkClickListener() {

            @Override
            public boolean shouldUseInternalBrowser() {
                return true;
            }

            @Override
            public void onEmailClick(String email) {
                clickHandled = true;
                sendEmail(email);
            }

            @Override
            public void onPhoneClick(String phoneNumber) {
                clickHandled = true;
                showContactMenu(phoneNumber, llItem);
            }

            @Override
            public void onUrlClick(String url) {
                clickHandled = true;
            }

        };


        // Turns the note text into linked text in this TextView, wired to the callback just built.
        LinkTextHelper.setLinkTextWithListener(context, textView, noteText.getText(), contactCallback);

    }

    public void setContentListener(DynamicNoteListener contentListener) {
        this.contentListener = contentListener;
    }

    /**
     * Builds an ACTION_SEND intent addressed to this one email and wraps it in a chooser titled
     * 发送. NEW_TASK is added to both intents because they are started from the provider's context
     * rather than from an activity call.
     */
    public void sendEmail(String email) {
        String[] emailReciver = new String[]{email};

		/* Create the Intent */
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);

		/* Fill it with Data */
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailReciver);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        /* Fire it off */
        Intent chooser = Intent.createChooser(emailIntent, "发送");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Shows a popup at the bottom of the item's root view: the first entry dials, the second
     * copies, and cancel and tip do nothing. The popup is registered with PopupManager after it is
     * shown.
     */
    public void showContactMenu(final String phone, View vg) {
        CreateNoteMenuPopup p = new CreateNoteMenuPopup(context);
        p.setTextOne(context.getResources().getString(R.string.chat_phone_call));
        p.setTextTwo(context.getResources().getString(R.string.chat_phone_copy));
        p.setMenuItemClickListener(new CreateNoteMenuPopup.MenuItemClickListener() {
            @Override
            public void onCancelClick() {
            }

            @Override
            public void onTextTwoClick() {
                copyToClipboard(phone);
            }

            @Override
            public void onTipClick() {
            }

            @Override
            public void onTextOneClick() {
                dialPhone(phone);
            }
        });
        p.showAtLocation(vg.getRootView(), Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().addPopup(p);
    }

    /**
     * Puts the text on the clipboard as an unlabeled plain-text clip, then shows a success toast.
     */
    public final void copyToClipboard(String text) {
        ClipboardHelper.create(context).setPrimaryClip(ClipData.newPlainText(null, text));
        CxToast.makeText(context, R.string.copy_success_tip).show();
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in, so the call is only placed once the
     * user confirms there.
     */
    public final void dialPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


}
