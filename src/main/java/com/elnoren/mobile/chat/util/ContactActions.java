/*
 * Static helpers that turn a phone number, email address or text into an Android action: opening
 * the dialer, composing an SMS or email, opening the contact-insert screen, or copying to the
 * clipboard with a toast. Each sender builds an Intent and starts it on the given Context.
 * showCallOrCopyMenu ties two of them to a bottom option sheet. It hides the soft keyboard first
 * and routes the tapped label to callPhone or copyText.
 */
package com.elnoren.mobile.chat.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import app.storage.ClipboardHelper;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import ui.bottomoptions.BottomOptionsWindow;

import java.util.ArrayList;
import java.util.List;

public class ContactActions {

    /**
     * Delegates to dialPhone, so this opens the dialer with the number filled in rather than
     * placing the call.
     */
    public static void callPhone(Context context, String numberStr) {
        dialPhone(context, numberStr);
    }

    public static void sendSms(Context context, String smsNumberStr) {
        String uri = "smsto:" + smsNumberStr;
        Uri smsto = Uri.parse(uri);
        Intent sms = new Intent(Intent.ACTION_SENDTO, smsto);
        // A non-Activity Context, such as the Application, cannot start an activity without
        // FLAG_ACTIVITY_NEW_TASK. An Activity context keeps the SMS composer in its own task.
        if (!Activity.class.isInstance(context)) {
            sms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(sms);
    }

    public static void insertContact(Context context, String numberStr) {
        Intent intent = new Intent(Intent.ACTION_INSERT,
                Uri.withAppendedPath(Uri.parse("content://com.android.contacts"),
                        "contacts"));

        // 连续设置类型，以最后一次设置的 raw_contact 为准
        intent.setType("vnd.android.cursor.dir/person");
        intent.setType("vnd.android.cursor.dir/contact");
        intent.setType("vnd.android.cursor.dir/raw_contact");
        // The number goes in the "phone" extra so the contact editor opens with it filled in.
        intent.putExtra("phone", numberStr);
        context.startActivity(intent);
    }

    public static void dialPhone(Context context, String numberStr) {
        Intent newIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numberStr));
        // Added for every Context, not only for non-Activity ones as in sendSms and sendEmail.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(newIntent);
    }

    public static void copyText(Context context, String text) {
        copyToClipboard(context, text);
    }

    public static void copyToClipboard(Context context, String text) {
        // The clip has a null label and holds only the plain text. The success toast shows after
        // every call, since nothing here checks the clipboard write.
        ClipboardHelper.create(context).setPrimaryClip(ClipData.newPlainText(null, text));
        CxToast.makeText(context, R.string.copy_success_tip).show();
    }

    public static void sendEmail(Context context, String mailaddress) {
        // EXTRA_EMAIL takes a String array of recipients, so the single address is wrapped in a
        // one-element array.
        String[] mailto = {mailaddress};
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("plain/text");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
        // The chooser intent, not sendIntent, is the one started, so it is the one that gets the
        // NEW_TASK flag.
        Intent chooser = Intent.createChooser(sendIntent, "发送");
        if (!Activity.class.isInstance(context)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static void showCallOrCopyMenu(View container, final String phoneNumber) {
        KeyboardUtils.hideSoftInput(container);
        Context contex = container.getContext();
        BottomOptionsWindow bottomOptionsWindow = new BottomOptionsWindow();
        List<String> list = new ArrayList<>();
        String callPhone = contex.getResources().getString(R.string.chat_phone_call);
        String copyPhone = contex.getResources().getString(R.string.chat_phone_copy);
        list.add(callPhone);
        list.add(copyPhone);
        // The options are matched later by their label text, so the two strings resolved above
        // must stay the ones compared in the listener.
        bottomOptionsWindow.show(contex, list, phoneNumber);
        bottomOptionsWindow.showAtBottom(container);
        bottomOptionsWindow.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String selectTitle) {
                // Compares against the same resolved strings. A title matching neither label, or a
                // cancel, does nothing.
                if (TextUtils.equals(selectTitle, callPhone)) {
                    callPhone(contex, phoneNumber);
                } else if (TextUtils.equals(selectTitle, copyPhone)) {
                    copyText(contex, phoneNumber);
                }

            }

            @Override
            public void onCancel() {
            }
        });
    }


}
