/*
 * Shows a full-screen popup with a transparent background and four option buttons, and passes each
 * button tap to one static listener after dismissing itself. Tapping the inflated root outside the
 * buttons only dismisses it. The listener is static, so it is shared by every instance and the
 * latest setMenuItemClickListener call wins. Set it before the menu is tapped: while it is null,
 * every tap just closes the popup.
 */
package com.elnoren.mobile.ocrnew.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class PrintPopupMenu extends PopupWindow implements View.OnClickListener {

    /**
     * Static, so it outlives any single menu and is shared by all of them; a second call to
     * setMenuItemClickListener replaces the first listener.
     */
    public static MenuItemClickListener menuItemClickListener;
    public final View menuView;
    public TextView albumButton;
    public TextView yunButton;
    public TextView localButton;
    public TextView cancelButton;

    public PrintPopupMenu(Context context) {
        super();

        LayoutInflater inflater = LayoutInflater.from(context);
        menuView = inflater.inflate(R.layout.print_popmenu, null);

        albumButton = menuView.findViewById(R.id.btnAlbum);
        yunButton = menuView.findViewById(R.id.btnYun);
        localButton = menuView.findViewById(R.id.btnLocal);
        cancelButton = menuView.findViewById(R.id.btnCancel);

        albumButton.setOnClickListener(this);
        yunButton.setOnClickListener(this);
        localButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The root also gets this listener, so a tap on empty space in the layout reaches onClick
        // as menuView and only dismisses.
        menuView.setOnClickListener(this);
        this.setContentView(menuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        //设置弹出窗体可点击
        this.setFocusable(true);

        //设置透明背景
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(android.R.color.transparent));
        // A non-null background is set together with outside-touchable so that touches outside the
        // content can close the popup.
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);
    }

    public static void setMenuItemClickListener(MenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The enter and exit hooks bracket the whole handler, so every branch must fall through to
        // the exit call rather than return early.
        NBSActionInstrumentation.onClickEventEnter(v);
        // Each branch dismisses before notifying, so the listener runs with the popup already
        // closing; the null check makes an unset listener a plain dismiss.
        if (v.equals(yunButton)) {
            dismiss();
            if (menuItemClickListener != null) {
                menuItemClickListener.onYun();
            }
        } else if (v.equals(localButton)) {
            dismiss();
            if (menuItemClickListener != null) {
                menuItemClickListener.onLocal();
            }
        } else if (v.equals(albumButton)) {
            dismiss();
            if (menuItemClickListener != null) {
                menuItemClickListener.onAlbum();
            }
        } else if (v.equals(cancelButton)) {
            dismiss();
            if (menuItemClickListener != null) {
                menuItemClickListener.onCancel();
            }
        } else if (v.equals(menuView)) {
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public interface MenuItemClickListener {
        void onYun();

        void onLocal();

        void onAlbum();

        void onCancel();
    }

}
