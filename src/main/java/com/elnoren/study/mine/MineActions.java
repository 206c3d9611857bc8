/*
 * Static helpers that fragments call to open profile-related screens and the phone dialer. Most
 * methods build an Intent from the fragment's context, attach the current account or arguments the
 * target screen reads, and start it through the fragment. showCallConfirm asks first and then
 * reaches dialPhoneNumber through callPhone, while openCreateNote starts its screen only from a
 * NoteFloatManager callback. Nothing is kept between calls.
 */
package com.elnoren.study.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.manager.NoteFloatManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.ui.PariseListActivity;
import com.elnoren.mobile.group.ui.UserAvatarViewerActivity;
import com.elnoren.mobile.login.personalInfo.PersonDescriptionEditActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.MyFollowToFollowMeActivity;

import app.util4.CommonUtils2;

public class MineActions {

    public static void callPhone(final Fragment fragment, String phone) {
        dialPhoneNumber(fragment, phone);
    }

    /**
     * Shows no dialog for a null fragment or a blank phone; otherwise the phone is put into the
     * prompt string with String.format, and only the positive button leads to dialing.
     */
    public static void showCallConfirm(final Fragment fragment, final String phone) {
        if (fragment == null || CommonUtils2.isBlank(phone)) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(fragment.getContext());
        dialog.addMessage(String.format(fragment.getString(R.string.cx_permission_prompt_whether_to_call_phone), phone));
        dialog.setPositiveButton(R.string.cx_permission_prompt_call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callPhone(fragment, phone);
            }
        }).setNegativeButton(R.string.cx_permission_prompt_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // With cancelling turned off, the dialog is meant to be left through its buttons, and the
        // negative one has an empty listener.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself; a
     * blank phone returns at once.
     */
    public static void dialPhoneNumber(Fragment fragment, String phone) {
        if (CommonUtils2.isBlank(phone)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Starting only when some activity resolves the tel: Intent avoids
            // ActivityNotFoundException where no dialer exists; other exceptions, such as a
            // fragment without a context, are caught and printed.
            if (intent.resolveActivity(fragment.getContext().getPackageManager()) != null) {
                fragment.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openPersonDescriptionEdit(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), PersonDescriptionEditActivity.class);
        Bundle bundle = new Bundle();
        // The current account travels as a Parcelable inside a nested bundle under args, so the
        // edit screen reads it from that bundle rather than from a top-level extra.
        bundle.putParcelable("userInfo", AccountManager.getInstance().getAccount());
        intent.putExtra("args", bundle);
        fragment.startActivity(intent);
    }

    public static void openMyFollowers(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), MyFollowToFollowMeActivity.class);
        intent.putExtra("isCurrentUser", true);
        intent.putExtra("user", AccountManager.getInstance().getAccount());
        // The only difference from openMyFollowing is displayChild, 0 here and 1 there, for the
        // same screen.
        intent.putExtra("displayChild", 0);
        fragment.startActivity(intent);
    }

    public static void openMyFollowing(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), MyFollowToFollowMeActivity.class);
        intent.putExtra("isCurrentUser", true);
        intent.putExtra("user", AccountManager.getInstance().getAccount());
        intent.putExtra("displayChild", 1);
        fragment.startActivity(intent);
    }

    public static void openPariseList(Fragment fragment) {
        fragment.startActivity(new Intent(fragment.getContext(), PariseListActivity.class));
    }

    public static void openAvatarViewer(Fragment fragment, String avatar) {
        Intent intent = new Intent(fragment.getContext(), UserAvatarViewerActivity.class);
        Bundle args = new Bundle();
        // The avatar URL reaches the viewer inside the args bundle under imageUrl, not as a
        // top-level extra.
        intent.putExtra("args", args);
        args.putString("imageUrl", avatar);
        fragment.startActivity(intent);
    }

    public static void openCreateNote(Fragment fragment, NoteBook noteBook) {
        // The note editor is not started directly: NoteFloatManager is first told to dismiss for
        // this activity, and the Intent is built and started only in onDone, so nothing opens if
        // that callback never runs.
        NoteFloatManager.getInstance(fragment.getContext())
                .notifyDismiss(fragment.getActivity(), new NoteFloatManager.OnDismissCallback() {
                    @Override
                    public void onDone() {
                        Intent intent = new Intent(fragment.getContext(), CreateNoteActivity.class);
                        intent.putExtra("noteBook", noteBook);
                        // useNewEditor and isSaveDraft are always true from here, and the shared
                        // EXTRA_KEY and EXTRA_VALUE pair is added next to the chosen notebook.
                        intent.putExtra("useNewEditor", true);
                        intent.putExtra("isSaveDraft", true);
                        intent.putExtra(CommonConstants.EXTRA_KEY, CommonConstants.EXTRA_VALUE);
                        fragment.startActivity(intent);
                    }
                });
    }

}
