/*
 * Small non-focusable popup sized to its content that shows one name. The constructor inflates the
 * layout and binds the name label, after which setName fills it in.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;

public class NamePopupWindow extends PopupWindow {

    public TextView nameView;


    public NamePopupWindow(Context context) {
        super();

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The content, size, focus, label binding and animation are all applied only when the
        // inflater service is returned.
        if (inflater != null) {
            View content = View.inflate(context, R.layout.ds_work_hours_name_popup_window , null);
            setContentView(content);
            setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            // Not focusable, so the window underneath keeps receiving key and touch focus while
            // the popup shows.
            setFocusable(false);
            bindViews(content);

            setAnimationStyle(com.gartetor.R.style.popup_window);
        }
    }


    public final void bindViews(View inflate) {
        nameView = (TextView) inflate.findViewById(R.id.nameTv);
    }

    /**
     * An empty name is ignored, leaving the label's previous text in place.
     */
    public void setName(String name) {
        if(!StringUtils3.isEmpty(name)){
            nameView.setText(name);
        }
    }



}
