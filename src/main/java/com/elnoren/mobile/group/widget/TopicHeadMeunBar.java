/*
 * Header bar that inflates its layout into itself on a white background and forwards taps on two
 * inner areas to OnOperateCallbacks. The callbacks field is read at tap time, so it may be set
 * before or after inflation, and while it is null taps are ignored. The remaining methods only
 * change margins, backgrounds and the visibility of these views.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;

public class TopicHeadMeunBar extends LinearLayout{

    public View contentView;
    public TextView nameView;
    public View ypContentView;
    public View qlContentView;

    public OnOperateCallbacks callbacks;

    public TopicHeadMeunBar(Context context) {
        this(context, null);
    }

    public TopicHeadMeunBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicHeadMeunBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        // Inflating with this as an attached root returns the root, so contentView is this bar
        // itself and the content methods act on the whole bar.
        contentView = View.inflate(getContext(), R.layout.item_topic_top_headview,this);
        setBackgroundColor(Color.WHITE);
        nameView = findViewById(R.id.tv_name);
        ypContentView = findViewById(R.id.content_view_yp);
        qlContentView = findViewById(R.id.content_view_ql);
        ypContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    callbacks.onYpClick();
                }
            }
        });
        qlContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    callbacks.onQlClick();
                }
            }
        });
    }

    /**
     * Both margins pass through DimensionUtils.dpToPx, as does the fixed 16 on each side; the
     * parameters are LinearLayout ones and replace any existing ones.
     */
    public void setTopicMargins( int topMagMagin,int bottomMagin){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) DimensionUtils.dpToPx(contentView.getContext(),topMagMagin);
        params.bottomMargin = (int) DimensionUtils.dpToPx(contentView.getContext(),bottomMagin);
        params.leftMargin = (int) DimensionUtils.dpToPx(contentView.getContext(),16);
        params.rightMargin = (int) DimensionUtils.dpToPx(contentView.getContext(),16);
        contentView.setLayoutParams(params);
    }
    public void setContentViewBackground(int resId){
        contentView.setBackgroundResource(resId);
    }
    /**
     * Since contentView is this same view, this call and setContentViewBackground overwrite each
     * other, and the later call wins.
     */
    public void setParentViewBackground(int color){
        setBackgroundColor(color);
    }
    public void hideContentView(){
        contentView.setVisibility(GONE);
    }
    public void showContentView(){
        contentView.setVisibility(VISIBLE);
    }
    public void hideYpContentView(){
        ypContentView.setVisibility(GONE);
    }
    public void showYpContentView(){
        ypContentView.setVisibility(VISIBLE);
    }
    public void hideQlContentView(){
        qlContentView.setVisibility(GONE);
    }
    public void showQlContentView(){
        qlContentView.setVisibility(VISIBLE);
    }

    public void setOnOperateCallbacks(OnOperateCallbacks callbacks){
        this.callbacks = callbacks;
    }
	public interface OnOperateCallbacks{
        void onQlClick();
        void onYpClick();
    }
}
