/*
 * Shows a titled, horizontally scrolling row of group cards inside the home recommendation list.
 * The constructor looks up the header views and registers the holder as the card creator for its
 * HomeHorizontalView. That view then calls createViewHolder to inflate one GroupHolder per card,
 * and each GroupHolder binds itself in bindItem. bindData fills the header, sets linear mode and
 * spacing, then hands the list to the horizontal view. Every click, from the more button or from a
 * card's avatar or join button, goes to the listener inherited from AbsHomeRecommendViewHolder,
 * and nothing is reported while that listener is null.
 */
package com.elnoren.mobile.study.home.mainpage.adapter.viewholder;

import channel.tabs.SavedStateHost;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.adapter.AbsHomeRecommendViewHolder;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.view.horizontal.HDecoration;
import com.elnoren.mobile.study.home.mainpage.view.horizontal.HRecyclerView;
import com.elnoren.mobile.study.home.mainpage.view.horizontal.HomeHorizontalView;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 推荐的群
 */
@NBSInstrumented
public class ColumnGroupViewHolder extends AbsHomeRecommendViewHolder implements SavedStateHost, HomeHorizontalView.ViewHolderCreator {

    public TextView titleText;        // 标题
    public TextView moreButton;       // 更多按钮
    public HomeHorizontalView horizontalView;   // 横向滑动推荐小组
    public RelativeLayout titleLayout;         // 标题
    /**
     * descLayout, descText and descText2 are looked up in initViews, where the layout is hidden,
     * and bindData does not touch them.
     */
    public LinearLayout descLayout;
    public TextView descText;
    public TextView descText2;

    public ColumnGroupViewHolder(View itemView) {
        super(itemView);

        // 初始化视图
        initViews();
    }

    @Override
    public void bindData(RecommendData data) {

        // 标题、更多按钮
        titleText.setText(data.getTitle());
        // Only a moreType of exactly 1 shows the button and any other value hides it. Visibility
        // is set on every bind, so a recycled holder does not keep the previous row's state.
        moreButton.setVisibility(data.getMoreType() == 1 ? View.VISIBLE : View.GONE);
        // The click listener is replaced on every bind, even while the button is hidden, so it
        // always carries the current data object.
        bindMoreClick(data);

        // 紧凑的线性横向滑动布局
        horizontalView.setMode(HRecyclerView.Mode.LINEAR);

        // 每个分类边距
        int padding = (int) DimensionUtils.dpToPx(itemView.getContext(), 15);
        // The int casts truncate the dp conversions to whole pixels. A new decoration is built on
        // every bind from these 15 dp and 10 dp values.
        int margin = (int) DimensionUtils.dpToPx(itemView.getContext(), 10);
        horizontalView.setHDecoration(new HDecoration(padding, margin, padding));


        // 绑定数据
        horizontalView.setData(data.getData());
    }

    @Override
    public HomeHorizontalView.HViewHolder createViewHolder(ViewGroup parent) {
        // Inflating with attachToRoot false applies the parent's layout parameters without adding
        // the card, which leaves adding it to the caller.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_recommend_column_group, parent, false);
        return new GroupHolder(rootView);
    }

    /**
     * Cards bind themselves in GroupHolder.bindItem, so this callback does nothing.
     */
    @Override
    public void bindViewHolder(HomeHorizontalView.HViewHolder holder, Object data, int position) {

    }

    @Override
    public float getItemRatio() {
        return 0;
    }

    /**
     * 小组视图类
     */
    @NBSInstrumented
    public class GroupHolder extends HomeHorizontalView.HViewHolder {

        public RelativeLayout containerLayout;
        public RoundedImageView avatarImage;
        public AppCompatTextView titleText;
        public AppCompatTextView creatorText;   // 创建者
        public AppCompatTextView joinButton;    // 加群按钮

        public GroupHolder(View itemView) {
            super(itemView);

            containerLayout = itemView.findViewById(R.id.rl_container);
            avatarImage = itemView.findViewById(R.id.iv_group_avatar);
            titleText = itemView.findViewById(R.id.tv_group_title);
            creatorText = itemView.findViewById(R.id.tv_group_creator);
            joinButton = itemView.findViewById(R.id.tv_group_join);

            // The rounded white background is built once per card holder from the application
            // context with a 6 dp corner radius. Rebinding a recycled card never recreates it.
            GradientDrawable drawable0 = new GradientDrawable();
            drawable0.setCornerRadius(DimensionUtils.dpToPx(AppLifecycleManager.getInstance().getApplication(), 6));
            drawable0.setColor(Color.parseColor("#FFFFFF"));
            drawable0.setStroke((int) DimensionUtils.dpToPx(AppLifecycleManager.getInstance().getApplication(), 0), Color.parseColor("#E3E4E8"));
            containerLayout.setBackground(drawable0);

        }

        @Override
        public void bindItem(Object data, HRecyclerView.Mode mode, int position) {
            // Anything that is not a ColumnData returns at once, so the card keeps the text, image
            // and listeners it showed before.
            if (!(data instanceof ColumnData)) {
                return;
            }

            // 小组数据
            ColumnData group = (ColumnData) data;
            // Listeners are attached before the info check. A group whose info is null is still
            // clickable, while its avatar, title and creator keep their earlier values.
            bindClickListeners(group);
            if (group.getInfo() != null) {
                // 小组头像
                ImageLoader2.loadImage(
                        avatarImage.getContext(), group.getInfo().getThumb(),
                        avatarImage, R.drawable.bg_img_default
                );
                // 小组标题
                titleText.setText(group.getInfo().getTitle());

                // 小组创建者
                creatorText.setText(group.getInfo().getAuthor());
            }

            // 加群按钮
            joinButton.setVisibility(View.VISIBLE);
            // A status equal to STATUS_YES counts as joined: the button shows the joined text in
            // grey on a light background. Any other status shows the join text in blue on a
            // translucent blue background.
            boolean status = group.getStatus() == ColumnData.STATUS_YES;
            joinButton.setText(status ? R.string.string_home_group_joined : R.string.string_home_group_join);
            joinButton.setTextColor(Color.parseColor(status ? "#B1B2B3" : "#0099FF"));
            updateJoinButton(status);
        }

        /**
         * 绑定点击事件
         */
        public final void bindClickListeners(ColumnData group) {

            // 小组头像点击事件
            avatarImage.setOnClickListener(v -> {
                // The avatar tap reports onColumnHide with the group captured at bind time. The
                // enter and exit calls bracket the handler for NBS instrumentation even when no
                // listener is set.
                NBSActionInstrumentation.onClickEventEnter(v);
                if (ColumnGroupViewHolder.this.listener != null) {
                    ColumnGroupViewHolder.this.listener.onColumnHide(group);
                }
                NBSActionInstrumentation.onClickEventExit();
            });

            // 加群按钮点击事件
            joinButton.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (ColumnGroupViewHolder.this.listener != null) {
                    // Status is read when the button is tapped, not when it was bound. For the
                    // captured object, a status of 1 sends onColumnHide and any other value sends
                    // onColumnShow.
                    if (group.getStatus() == 1) {
                        ColumnGroupViewHolder.this.listener.onColumnHide(group);
                    } else {
                        ColumnGroupViewHolder.this.listener.onColumnShow(group);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            });
        }

        public final void updateJoinButton(boolean isJoin) {
            // A new drawable with a 15 dp corner radius is made on each call. #1A0099FF has a
            // leading alpha byte, giving a see-through tint of the blue used for the join text.
            GradientDrawable drawable1 = new GradientDrawable();
            drawable1.setCornerRadius(DimensionUtils.dpToPx(AppLifecycleManager.getInstance().getApplication(), 15));
            if(isJoin) {
                drawable1.setColor(Color.parseColor("#F5F6F7"));
            }else {
                drawable1.setColor(Color.parseColor("#1A0099FF"));
            }
            joinButton.setBackground(drawable1);
        }
    }

    /**
     * 设置Column的边距
     */
    public final void setColumnMargins(int topMargin, int bottomMargin) {
        // The cast needs the horizontal view to sit in a LinearLayout, and missing params fall
        // back to full width and content height. Arguments are in dp and are converted to pixels,
        // so setColumnMargins(20, 25) gives 20 dp above and 25 dp below.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) horizontalView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
        layoutParams.topMargin = (int) DimensionUtils.dpToPx(itemView.getContext(), topMargin);
        layoutParams.bottomMargin = (int) DimensionUtils.dpToPx(itemView.getContext(), bottomMargin);
        horizontalView.setLayoutParams(layoutParams);
    }

    /**
     * 初始化
     */
    public final void initViews() {

        titleText = itemView.findViewById(R.id.tv_column_title);
        moreButton = itemView.findViewById(R.id.tv_column_more);
        horizontalView = itemView.findViewById(R.id.view_column_horizontal);
        // This must come after horizontalView is found, because setColumnMargins reads and writes
        // its layout params.
        setColumnMargins(20, 25);

        descLayout = itemView.findViewById(R.id.ll_column_desc);
        descText = itemView.findViewById(R.id.tv_column_desc);
        descText2 = itemView.findViewById(R.id.tv_column_desc2);
        titleLayout = itemView.findViewById(R.id.rl_column_title);

        // Both start hidden; bindData shows the more button again when moreType is 1.
        moreButton.setVisibility(View.GONE);
        descLayout.setVisibility(View.GONE);
        // Registering this holder is what makes the horizontal view call createViewHolder for each
        // card.
        horizontalView.setVHCreator(this);

        itemView.setBackgroundColor(Color.parseColor("#FFF5F6F7"));
    }

    public final void setTitleMargins() {
        // Unlike setColumnMargins, there is no fallback here: the title layout must already have
        // LinearLayout params. It gets 15 dp on the left and right.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        layoutParams.leftMargin = (int) DimensionUtils.dpToPx(itemView.getContext(), 15);
        layoutParams.rightMargin = (int) DimensionUtils.dpToPx(itemView.getContext(), 15);
        titleLayout.setLayoutParams(layoutParams);
    }

    /**
     * 初始化更多按钮
     * @param data * 视图数据
     */
    public final void bindMoreClick(RecommendData data) {
        moreButton.setOnClickListener(v -> onColumnClicked(data, v));
    }

    /**
     * 推荐Column点击事件
     * @param data * 视图数据
     * @param v 点击的视图
     */
    private void onColumnClicked(RecommendData data, View v) {
        // The enter and exit calls wrap the callback, and with no listener only those two calls
        // run.
        NBSActionInstrumentation.onClickEventEnter(v);
        // 触发点击事件
        if (listener != null) {
            listener.onRecommendClick(data);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

}
