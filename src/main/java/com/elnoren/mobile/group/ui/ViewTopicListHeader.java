/*
 * Builds the topic list header that shows a group's head image, name, member count, topic count
 * and a join button. Construction inflates the content, binds the child views and records the
 * header's height after its first layout. setData fills the views from a Group. Clicks on the join
 * button go to the JoinListener set through setTopicListHeaderListener.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.widget.GroupHead;

/**
 * 话题列表的Header
 */
public class ViewTopicListHeader extends RelativeLayout implements View.OnClickListener {
    public Context context;
    public View contentView;
    public GroupHead groupHead;
    public TextView groupNameText;
    public TextView memberCountText;
    public TextView topicCountText;
    public Button joinButton;

    /**
     * Zero until the first global layout has run, then the header's height; later layout changes
     * do not update it.
     */
    public int headerHeight;

    public interface JoinListener {
        void onJoinClick();
    }

    public JoinListener joinListener;

    public ViewTopicListHeader(Context context) {
        super(context);
        initView(context);
    }

    public ViewTopicListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewTopicListHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public SpannableString spannableTitle;

    public final void initView(Context context) {
        this.context = context;
        // Inflated without a parent, so the layout params are given explicitly when the view is
        // added below.
        contentView = LayoutInflater.from(context).inflate(R.layout.topic_list_header, null);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        this.addView(contentView, layoutParams);
        // The empty listener still makes the content clickable, so taps on the header body are
        // consumed here and not passed on to its parent.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // 查找控件
        bindViews(contentView);

        // 当布局的状态或者控件的可见性发生改变回调的接口
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerHeight = getHeight();
                // The listener removes itself after its first call, so the height is captured only
                // once.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    public final void bindViews(View contentView) {
        groupHead = (GroupHead) contentView.findViewById(R.id.ivGroup);
        groupNameText = (TextView) contentView.findViewById(R.id.tvGroup);
        memberCountText = (TextView) contentView.findViewById(R.id.tvGroupMembers);
        topicCountText = (TextView) contentView.findViewById(R.id.tvTopicNumber);
        joinButton = (Button) contentView.findViewById(R.id.btnJoin);
        joinButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the join button is registered here, and it is matched by id.
        if (v.getId() == R.id.btnJoin) {
            if (joinListener != null) {
                joinListener.onJoinClick();
            }
        }
    }

    public void setData(Group groupInfo) {
        // A null group leaves the previously shown values in place.
        if (groupInfo == null) {
            return;
        }
        groupNameText.setText(groupInfo.getName());
        // The counts are joined to an empty string so setText receives text rather than an int
        // resource id.
        memberCountText.setText("" + groupInfo.getMem_count());
        topicCountText.setText("" + groupInfo.getTopic_Count());
        // Without a logo, the head is built from the photo list; with a logo, only its small image
        // URL is used.
        if (groupInfo.getLogo_img() == null) {
            groupHead.setPhotoList(groupInfo.getPhotoList());
        } else {
            groupHead.setUrl(groupInfo.getLogo_img().getLitimg());
        }
        // Only a status_join of 0 hides the join button; every other value shows it.
        if (groupInfo.getStatus_join() == 0) {
            joinButton.setVisibility(View.GONE);
        } else {
            joinButton.setVisibility(View.VISIBLE);
        }
    }

    public void setTopicListHeaderListener(JoinListener topicListHeaderListener) {
        this.joinListener = topicListHeaderListener;
    }
}
