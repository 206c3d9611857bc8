/*
 * A lesson-group panel: a SwipeRecyclerView of groups with a separate header row. mode 0 is a
 * full-height opaque panel with a theme line and a bottom bar. Any other mode hides both, uses a
 * translucent background and other header text and icon. mode 1 also caps the measured height at
 * 437 dp. Group taps from the adapter and clicks on the header text or checkbox are forwarded to
 * OnGroupActionListener.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.OnlineCourseGroupAdapter;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

@NBSInstrumented
public class LessonGroupView extends LinearLayout implements OnlineCourseGroupAdapter.OnGroupAdapterListener, View.OnClickListener {
    public SwipeRecyclerView recyclerView;
    public OnlineCourseGroupAdapter adapter;
    /**
     * headerView is inflated on its own and added to the recycler as a header; headerContainer
     * inside it stays hidden until onGroupCountChanged shows it.
     */
    public View headerContainer, headerView;
    public TextView groupNameText, groupText;
    public TextView themeText;
    public View bottomLayout;

    public CheckBox openCheckBox;

    /**
     * updateMode checks only for 0 and onMeasure only for 1, so any other value gets the non-zero
     * styling but no height cap.
     */
    public int mode;

    public LessonGroupView(Context context) {
        super(context);
        initView(context);
    }

    public final void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_lesson_group, null);
        headerView = LayoutInflater.from(context).inflate(R.layout.activity_lesson_group_header, null);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        recyclerView = view.findViewById(R.id.rv_group);
        themeText = view.findViewById(R.id.tv_theme);
        bottomLayout = view.findViewById(R.id.rl_group_bottom);
        bottomLayout.setOnClickListener(this);

        groupNameText = headerView.findViewById(R.id.tv_GroupName);
        groupText = headerView.findViewById(R.id.tv_group);

        groupNameText.setOnClickListener(this);
        groupText.setOnClickListener(this);

        headerContainer = headerView.findViewById(R.id.rl_header);

        openCheckBox = view.findViewById(R.id.check_open);
        openCheckBox.setOnClickListener(this);

        adapter = new OnlineCourseGroupAdapter(getContext());
        adapter.setOnGroupAdapterListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        headerContainer.setVisibility(GONE);


        String theme = LessonOnlineManager.getInstance(getContext()).getActivityTitle();
        themeText.setText(getContext().getString(R.string.course_online_group_talk_header_tip) + (TextUtils.isEmpty(theme) ? "" : theme));

        // mode is still 0 at this point, so construction always applies the full-panel styling.
        updateMode();
    }

    public void updateMode() {
        if (this.mode == 0) {
            String theme = LessonOnlineManager.getInstance(getContext()).getActivityTitle();
            themeText.setText(getContext().getString(R.string.course_online_group_talk_header_tip) + (TextUtils.isEmpty(theme) ? "" : theme));
            themeText.setVisibility(VISIBLE);
            bottomLayout.setVisibility(VISIBLE);
            // 0xFF is fully opaque; 0xCC in the other branch is 204/255, about 80% opaque.
            setBackgroundColor(0xFF0B0D0F);
            groupNameText.setText(R.string.course_online_elnoren_class_group);
            groupNameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_lesson_group, 0, 0, 0);
            groupNameText.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(getContext(), 5.0F));

            // During construction there are no layout params yet, so the height is reset only once
            // the view has a parent. The other branch does not change the height.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                setLayoutParams(layoutParams);
            }

        } else {
            themeText.setVisibility(GONE);
            bottomLayout.setVisibility(GONE);
            setBackgroundColor(0xCC25282E);
            groupNameText.setText(R.string.course_online_elnoren_class);
            groupNameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_meeting_qrcode, 0, 0, 0);
            groupNameText.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(getContext(), 8.0F));

        }
    }

    public OnGroupActionListener listener;

    public interface OnGroupActionListener {
        void onGroupSelected(LessonGroup group);

        void onGroupNameClick(int mode);

        void onGroupListClick();

        void onOpenCheckChanged();

    }


    @Override
    public void onGroupClick(LessonGroup group) {
        if (listener != null) {
            listener.onGroupSelected(group);
        }
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void onGroupCountChanged(int count) {
        // The value goes straight to setVisibility, so the adapter must send VISIBLE, INVISIBLE or
        // GONE, not a plain count.
        headerContainer.setVisibility(count);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The name click passes the current mode so the listener can respond per mode.
        // bottomLayout also uses this listener but matches no branch, so its clicks notify no one.
        if (v == groupNameText) {
            if (listener != null) {
                listener.onGroupNameClick(mode);
            }

        } else if (v == groupText) {
            if (listener != null) {
                listener.onGroupListClick();
            }

        } else if (v == openCheckBox) {
            if (listener != null) {
                listener.onOpenCheckChanged();
            }

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example at 2 px per dp: maxHeight is 874 px, so a 1200 px height spec gives a measured
        // height of 874 px. Children were already measured by super against the uncapped spec.
        if (mode == 1) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int maxHeight = (int) DimensionUtils.dpToPx(getContext(), 437.0F);
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height > maxHeight ? maxHeight : height);
        }
    }

    /**
     * invalidate only redraws; the mode-1 height cap takes effect on the next measure pass.
     */
    public void setMode(int mode) {
        this.mode = mode;
        updateMode();
        invalidate();
    }

    public void setOnGroupClickListener(OnGroupActionListener onGroupClickListener) {
        this.listener = onGroupClickListener;
    }

    /**
     * Every constructor builds the same views through initView.
     */
    public LessonGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LessonGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

}
