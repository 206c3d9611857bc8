/*
 * A compound view that inflates a folder row into itself, with fixed label and content texts taken
 * from string resources and the label tinted blue. Clicks on the content area are forwarded to the
 * OnLabelClickListener set through setOnClickListener, and hide and show toggle that same area.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class CourseFolderLabel extends LinearLayout {

    private RoundedImageView logoView;
    private TextView labelText;
    private TextView countText;
    private View contentView;
    private OnLabelClickListener clickListener;
    private TextView contentText;

    public CourseFolderLabel(Context context) {
        this(context, null);
    }

    public CourseFolderLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseFolderLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = View.inflate(getContext(), R.layout.course_folder_label, this);
        contentView = view.findViewById(R.id.content_view);
        labelText = (TextView) view.findViewById(R.id.tv_label);
        // These texts are set once here. setTvLabel can replace the label later, but no method
        // changes the content text.
        labelText.setText(getResources().getString(R.string.on_class_ppt));
        labelText.setTextColor(getResources().getColor(R.color.elnoren_blue));
        contentText = (TextView) view.findViewById(R.id.tv_content);
        contentText.setText(getResources().getString(R.string.share_to_teacher));
        countText = (TextView) view.findViewById(R.id.tv_count);
        // Only the content area is clickable, and a click with no listener set does nothing.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (clickListener != null) {
                    clickListener.onClick3();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        logoView = (RoundedImageView) view.findViewById(R.id.iv_left);
    }

    public void setLogo(int resId) {
        logoView.setImageResource(resId);
    }

    public void setTvLabel(String label) {
        labelText.setText(label);
    }

    /**
     * This overload takes the view's own listener type and only stores it; the content area's
     * click handler calls it.
     */
    public void setOnClickListener(OnLabelClickListener l) {
        clickListener = l;
    }

    public interface OnLabelClickListener {
        void onClick3();
    }

    /**
     * Hiding the content area also removes the only click target, so onClick3 cannot fire until
     * show is called.
     */
    public void hide() {
        contentView.setVisibility(GONE);
    }

    public void show() {
        contentView.setVisibility(VISIBLE);
    }
}
