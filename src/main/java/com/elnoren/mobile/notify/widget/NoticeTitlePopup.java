/*
 * A full-screen, drop-down filter menu is placed at the top center of the anchor's window, with
 * the entries all, notice, letter, approval and unread. Each show call inflates a new layout and
 * marks the entry for the given type with its check image. Choosing an entry calls its listener
 * method and then dismiss; a backdrop tap only dismisses. The isShowing flag and the
 * OnDismissListener guard make onDismiss fire once for each close. This holds whether the close
 * comes from dismiss or from the system, such as the back key or an outside touch.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;

public class NoticeTitlePopup {

    /**
     * Replaced by a new PopupWindow on each show; dismiss always acts on the latest one.
     */
    private PopupWindow popupWindow;
    private OnItemClickListener itemClickListener;
    private final View anchor;
    private final Context context;
    /**
     * The type values passed to show; any other value leaves every check image as the layout
     * defines it.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_NOTICE = 1;
    public static final int TYPE_LETTER = 2;
    public static final int TYPE_APPROVAL = 3;//审批
    public static final int TYPE_UNREAD = 4;
    /**
     * Tracked by hand: it is set in show and cleared when the popup closes, by this class's dismiss
     * or by another path such as the back key.
     */
    public boolean isShowing = false;

    /**
     * The anchor only provides the window for showAtLocation; the position is always top center
     * with offsets 0, 0.
     */
    public NoticeTitlePopup(Context context, View view) {
        this.context = context;
        this.anchor = view;
    }

    /**
     * An entry's method runs while the popup is still open, and onDismiss follows once the popup
     * closes. For example, choosing notice calls onNotice and then onDismiss.
     */
    public interface OnItemClickListener {
        void onNotice();

        void onLetter();

        void onApproval();

        void onUnread();

        void onAll();

        void onDismiss();
    }

    /**
     * isShowing is cleared before popupWindow.dismiss, so the OnDismissListener skips its branch
     * and onDismiss is called once, from here. Before the first show this does nothing.
     */
    public void dismiss() {
        if (popupWindow != null) {
            isShowing = false;
            popupWindow.dismiss();
            if (itemClickListener != null) {
                itemClickListener.onDismiss();
            }
        }
    }

    /**
     * Returns the hand-kept flag, not popupWindow.isShowing().
     */
    public boolean isShowing() {
        return isShowing;
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }


    public void show(int type) {
        View conentView = LayoutInflater.from(context).inflate(R.layout.layout_notice_title_pop, null);

        // -1 is MATCH_PARENT for both width and height, so the content fills the screen and
        // backdrop taps reach conentView.
        popupWindow = new PopupWindow(conentView, -1, -1);
        // The id decides the entry, not the local variable name: R.id.tvAll calls onAll, tvNotice
        // calls onNotice, tvLetter calls onLetter, tvApproval calls onApproval and tvUnread calls
        // onUnread.
        RelativeLayout tvApproval = (RelativeLayout) conentView.findViewById(R.id.tvAll);
        tvApproval.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onAll();
                }
                dismiss();
            }
        });

        RelativeLayout tvInvite = (RelativeLayout) conentView.findViewById(R.id.tvNotice);
        tvInvite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onNotice();
                }
                dismiss();
            }
        });

        RelativeLayout tvRecommend = (RelativeLayout) conentView.findViewById(R.id.tvLetter);
        tvRecommend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onLetter();
                }
                dismiss();
            }
        });

        RelativeLayout tvScan = (RelativeLayout) conentView.findViewById(R.id.tvApproval);
        tvScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onApproval();
                }
                dismiss();
            }
        });

        RelativeLayout tvUnread = (RelativeLayout) conentView.findViewById(R.id.tvUnread);
        tvUnread.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onUnread();
                }
                dismiss();
            }
        });
        // A backdrop tap calls no entry method, but onDismiss still fires through dismiss.
        conentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ImageView iv_All = (ImageView) conentView.findViewById(R.id.iv_All);
        ImageView iv_Notice = (ImageView) conentView.findViewById(R.id.iv_Notice);
        ImageView iv_Letter = (ImageView) conentView.findViewById(R.id.iv_Letter);
        ImageView iv_Approval = (ImageView) conentView.findViewById(R.id.iv_Approval);
        ImageView iv_Unread = (ImageView) conentView.findViewById(R.id.iv_Unread);
        // For types 0–4, exactly one check image is visible; show(TYPE_LETTER) shows only
        // iv_Letter. INVISIBLE rather than GONE keeps each row's layout the same.
        if (type == TYPE_ALL) {
            iv_All.setVisibility(View.VISIBLE);
            iv_Notice.setVisibility(View.INVISIBLE);
            iv_Letter.setVisibility(View.INVISIBLE);
            iv_Approval.setVisibility(View.INVISIBLE);
            iv_Unread.setVisibility(View.INVISIBLE);
        } else if (type == TYPE_NOTICE) {
            iv_All.setVisibility(View.INVISIBLE);
            iv_Notice.setVisibility(View.VISIBLE);
            iv_Letter.setVisibility(View.INVISIBLE);
            iv_Approval.setVisibility(View.INVISIBLE);
            iv_Unread.setVisibility(View.INVISIBLE);
        } else if (type == TYPE_LETTER) {
            iv_All.setVisibility(View.INVISIBLE);
            iv_Notice.setVisibility(View.INVISIBLE);
            iv_Letter.setVisibility(View.VISIBLE);
            iv_Approval.setVisibility(View.INVISIBLE);
            iv_Unread.setVisibility(View.INVISIBLE);
        } else if (type == TYPE_APPROVAL) {
            iv_All.setVisibility(View.INVISIBLE);
            iv_Notice.setVisibility(View.INVISIBLE);
            iv_Letter.setVisibility(View.INVISIBLE);
            iv_Approval.setVisibility(View.VISIBLE);
            iv_Unread.setVisibility(View.INVISIBLE);
        } else if (type == TYPE_UNREAD) {
            iv_All.setVisibility(View.INVISIBLE);
            iv_Notice.setVisibility(View.INVISIBLE);
            iv_Letter.setVisibility(View.INVISIBLE);
            iv_Approval.setVisibility(View.INVISIBLE);
            iv_Unread.setVisibility(View.VISIBLE);
        }

        popupWindow.setOutsideTouchable(true);
        //为了按返回键可以dismiss
        BitmapDrawable dw = new BitmapDrawable();
        popupWindow.setBackgroundDrawable(dw);
        // Reached for every close. It calls onDismiss only when isShowing is still true, which
        // means the close did not come through this class's dismiss.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (isShowing) {
                    isShowing = false;
                    if (itemClickListener != null) {
                        itemClickListener.onDismiss();
                    }
                }
            }
        });
        // Focusable lets the popup take the back key; with outside-touchable set, an outside touch
        // also closes it.
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        PopupManager.getInstance().addPopup(popupWindow);
        // Set only after showAtLocation returns; if that call throws, the flag stays false.
        isShowing = true;
    }
}
