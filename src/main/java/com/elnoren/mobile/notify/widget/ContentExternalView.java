/*
 * Row view for one external reader: it inflates item_externallistview into itself, and
 * setExternalText binds the reader's avatar and name.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.ExternalReadListInfo;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ContentExternalView extends RelativeLayout implements View.OnClickListener {

    public CircleImageView avatarView;
    public TextView nameView;
    public Context context;
    public ExternalReadListInfo readInfo;

    public ContentExternalView(Context context) {
        // this(context, null) already stores the context and inflates the layout, so this
        // constructor does no further setup.
        this(context, null);
        this.context = context;
    }

    public ContentExternalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public final void initView() {
        // Inflating with this as root attaches the layout as children of this RelativeLayout, so
        // the findViewById lookups below search it.
        LayoutInflater.from(getContext()).inflate(R.layout.item_externallistview, this);
        avatarView = (CircleImageView) findViewById(R.id.iv_icon);
        nameView = (TextView) findViewById(R.id.tv_name);
    }

    public void resetState() {
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setExternalText(ExternalReadListInfo pExternalReadListInfo) {
        // readInfo is set before binding, so it always refers to the item the row currently shows.
        readInfo = pExternalReadListInfo;
        resetState();

        // The icon is loaded into the circular avatar, with a default head-portrait drawable
        // passed alongside it to the image loader.
        ImageLoader2.loadImage(
                context,
                pExternalReadListInfo.getIcon(),
                avatarView,
                com.gartetor.R.drawable.icon_user_head_portrait);
        nameView.setText(pExternalReadListInfo.getName());
    }
}
