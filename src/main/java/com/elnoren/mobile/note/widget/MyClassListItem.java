/*
 * List row for a course entry. Each constructor inflates the row layout and looks up its views.
 * setData fills in the title and the formatted insert time, loads the cover into a circular image
 * view, and sets the divider's left inset from the choice-mode flag.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.util.TimeUtils;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;

public class MyClassListItem extends LinearLayout {
    public Context context;
    public LayoutInflater inflater;

    public CheckBox checkBox;
    public CircleImageView avatar;
    public TextView titleView;
    public TextView timeView;
    public View dividerLine;
    public boolean choiceModel;

    public MyClassListItem(Context context) {
        super(context);
        initView(context);

    }

    public MyClassListItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyClassListItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shared by all three constructors; it inflates with this view as the root.
     */
    public final void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_microcourse, this);
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        avatar = (CircleImageView) findViewById(R.id.ivAvatar);
        titleView = (TextView) findViewById(R.id.title);
        timeView = (TextView) findViewById(R.id.tvTime);
        dividerLine = findViewById(R.id.viewline1);
    }

    public final void loadCover(String url) {
        ImageLoader2.loadImage(getContext(), url, avatar, com.gartetor.R.drawable.icon_user_head_portrait);
    }

    public final void onRecycle() {

    }

    /**
     * choiceModel is read only in setData, so this has to be called before setData to change the
     * divider inset.
     */
    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    /**
     * microCourse must be non-null, since its getters are called directly.
     */
    public void setData(MicroCourse microCourse) {
        titleView.setText(microCourse.getTitle());
        timeView.setText(TimeUtils.formatUpdateTime(microCourse.getInsertTime()));
        loadCover(microCourse.getCover());
        // Changes the divider's existing params object in place, not a copy.
        MarginLayoutParams margin = (MarginLayoutParams) dividerLine.getLayoutParams();
        // The divider's left inset is 104 dp in choice mode and 65 dp otherwise, converted to
        // pixels for the screen density.
        if (choiceModel) {
            margin.leftMargin = (int) DimensionUtils.dpToPx(context, 104);
        } else {
            margin.leftMargin = (int) DimensionUtils.dpToPx(context, 65);
        }
    }
}
