/*
 * Shows one button in the editor panel's top row as an icon, with its text label hidden. setData
 * picks the icon from a fixed set of panel keys when the button has a name, and loads its logo
 * through ImageLoader2 when the name is empty.
 */
package com.elnoren.mobile.webapp;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.ImageLoader2;

public class PanelTopItem extends RelativeLayout {

    public ImageView iconView;
    public TextView labelView;

    public Context context;

    /**
     * The last data passed to setData, kept so callers can read it back from the view.
     */
    public PannelTopBntInfo topBntInfo;

    public PanelTopItem(Context context) {
        this(context, null);
    }

    public PanelTopItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void initView() {
        // The label is hidden at creation and nothing in this class shows it again.
        LayoutInflater.from(context).inflate(R.layout.pw_common_editor_panel_top_item, this);
        iconView = (ImageView) findViewById(R.id.iv_Top_item);
        labelView = (TextView) findViewById(R.id.tv_Top_item);
        labelView.setVisibility(View.GONE);
    }


    /**
     * A name that matches none of the five panel keys leaves the icon unchanged; only an empty or
     * null name falls back to the logo.
     */
    public void setData(PannelTopBntInfo data) {
        topBntInfo = data;
        if (!TextUtils.isEmpty(data.getName())) {
            if (TextUtils.equals(data.getName(), CommonEditorBottomOptionsPanel.OPERATE_PANEL_KEY))//字体操作
                iconView.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_panel_open);
            else if (TextUtils.equals(data.getName(), CommonEditorBottomOptionsPanel.AUDIO_PANEL_KEY)) {//录音
                iconView.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_pic_voice);
            } else if (TextUtils.equals(data.getName(), CommonEditorBottomOptionsPanel.CAMERA_PANEL_KEY)) { //照相
                iconView.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_pic_camera);
            } else if (TextUtils.equals(data.getName(), CommonEditorBottomOptionsPanel.A_PANEL_KEY)) { //字体
                iconView.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_font_select);
            } else if (TextUtils.equals(data.getName(), CommonEditorBottomOptionsPanel.OL_PANEL_KEY)) {
                iconView.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_style_select);
            }
        } else {
            ImageLoader2.loadImage(getContext(), data.getLogo(), iconView,0);
        }
    }

}
