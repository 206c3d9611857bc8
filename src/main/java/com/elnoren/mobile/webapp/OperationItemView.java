/*
 * Shows one bottom-tool entry as an icon with a title below it. The logo is loaded from the
 * network when it contains "http"; otherwise it is treated as the name of a drawable in this app.
 */
package com.elnoren.mobile.webapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.util.ImageLoader2;

public class OperationItemView extends RelativeLayout{

    public ImageView iconView;
    public TextView titleView;

    public OperationItemView(Context context) {
        super(context);
        initView();
    }

    public OperationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The layout is inflated into this view itself, so the icon and title are looked up from it.
     */
    public final void initView(){
        this.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_operation_item,this);
        iconView = view.findViewById(R.id.iv_operation_item);
        titleView = view.findViewById(R.id.tv_operation_item);
    }

    public void setOperationItem(BottomTool bottomTool){
        String logo = bottomTool.getInfo().getLogo();
        if (logo.contains("http")) {
            ImageLoader2.loadImage(getContext(), logo, iconView);
        } else {
            iconView.setImageResource(getIconResId(getContext(),logo));
        }
        titleView.setText(bottomTool.getInfo().getTitle());
    }

    /**
     * Resolves a drawable by name in the app's package; when no drawable has that name, the lookup
     * returns 0.
     */
    public static final int getIconResId(Context context, String tag) {
        return context.getResources().getIdentifier(tag, "drawable", context.getPackageName());
    }
}
