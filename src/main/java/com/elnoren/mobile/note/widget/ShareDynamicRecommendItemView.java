/*
 * Shows one recommended entry, either a person or a group, as an avatar, name, introduction and a
 * follow/join button. setDynamicRecommendInfo stores the entry and fills the views according to
 * its type, asking PersonGroupDataManager whether a person is already followed. onClick later
 * reads that stored entry to route taps on the button or on the whole row to the listener set
 * through setJoinGroupListener. That listener receives the person or group object the entry holds.
 * Data must be bound before the first tap, because onClick reads recommendInfo directly.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicPersonInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 推荐动态上的单条推荐项-人或小组
 */
@NBSInstrumented
public class ShareDynamicRecommendItemView extends LinearLayout implements View.OnClickListener {

    public Context context;
    public View container;

    public CircleImageView ivAvatar;
    public TextView tvName;
    public TextView tvIntroduction;
    public TextView tvAttention;

    public DynamicRecommend recommendInfo;
    public OnRecommendItemClickListener joinGroupListener;
    public PersonGroupDataManager contactManager;

    /**
     * Four callbacks, one for each tap outcome: the row or the button, each split by person or
     * group. The caller decides what following or joining actually does.
     */
    public interface OnRecommendItemClickListener {

        void onPersonItemClick(DynamicPersonInfo recommend);

        void onGroupItemClick(DynamicGroup recommend);

        void onJoinGroupClick(DynamicGroup recommend);

        void onFollowPersonClick(DynamicPersonInfo recommend);
    }


    public ShareDynamicRecommendItemView(Context context) {
        super(context);
        initView(context);
    }

    public ShareDynamicRecommendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    /**
     * Both constructors call this, so the child views and click wiring exist before any data is
     * bound; the button and the row share this class as their click handler.
     */
    public final void initView(Context context) {
        this.context = context;
        contactManager =PersonGroupDataManager.getInstance(context);
        LayoutInflater.from(getContext()).inflate(R.layout.item_share_dynamic_recommendlist_item, this);
        container = findViewById(R.id.container);
        ivAvatar = (CircleImageView) findViewById(R.id.ivAvatar);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvIntroduction = findViewById(R.id.tv_introduction);
        tvAttention = findViewById(R.id.tv_attention);

        tvAttention.setOnClickListener(this);
        container.setOnClickListener(this);
    }

    /**
     * Tries the puid first and returns true at once when the data manager reports a relation above
     * zero; only otherwise does it check the uid the same way. Returns false when neither lookup
     * reports a relation greater than zero.
     */
    public final boolean isPersonFollowed(DynamicPersonInfo personinfo){
        boolean isFollowed = false;
        String puid=""+personinfo.getPuid();
        if (!StringUtils3.isBlank(puid)){
            if (contactManager.getRelationByPuid(puid)>0){
                isFollowed  = true;
                return isFollowed;
            }
        }
        String uid=""+personinfo.getUid();
        if (!StringUtils3.isBlank(uid)){
            if (contactManager.getRelationByUid(uid)>0){
                isFollowed = true;
            }
        }

        return isFollowed;
    }


    /**
     * Falls back to the default head portrait drawable.
     */
    public final void loadAvatar(String logoUrl) {
        ImageLoader2.loadImage(getContext(), logoUrl, ivAvatar, com.gartetor.R.drawable.icon_user_head_portrait);
    }

    // 类型 200000001 为人，5 为小组
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The button and the row call different callbacks. Types other than person or group do
        // nothing, and with no listener set the tap is dropped.
        if (v == tvAttention) {
            if(recommendInfo.getType()==200000001){
                if (joinGroupListener != null) {
                    joinGroupListener.onFollowPersonClick(recommendInfo.getDynamicPersonInfo());
                }
            }else if (recommendInfo.getType()==5){
                if (joinGroupListener != null) {
                    joinGroupListener.onJoinGroupClick(recommendInfo.getDynamicGroup());
                }
            }
        } else if (v == container) {
            if(recommendInfo.getType()==200000001){
                if (joinGroupListener != null) {
                    joinGroupListener.onPersonItemClick(recommendInfo.getDynamicPersonInfo());
                }
            }else if (recommendInfo.getType()==5){
                if (joinGroupListener != null) {
                    joinGroupListener.onGroupItemClick(recommendInfo.getDynamicGroup());
                }
            }

        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * Remembers the entry for onClick, then fills name, introduction and avatar and sets the
     * button state. For types other than person and group, only the stored entry changes and the
     * views keep their previous content.
     */
    public void setDynamicRecommendInfo(final DynamicRecommend recommend) {
        this.recommendInfo = recommend;
        String logo = "";
        if(recommend.getType()==200000001){
            DynamicPersonInfo personInfo=recommend.getDynamicPersonInfo();
            // With no person object, the name and introduction keep whatever text they had, and
            // the avatar loads from an empty URL.
            if(personInfo!=null){
                logo=personInfo.getPic();
                tvName.setText(personInfo.getName());
                tvIntroduction.setText(recommend.getContent());
            }
            // A followed person gets a gray, non-clickable "followed" label. Otherwise the button
            // is set clickable again with white text, which matters when this view is rebound to a
            // different entry.
            if(personInfo!=null && isPersonFollowed(personInfo)){
                tvAttention.setText("已关注");
                tvAttention.setClickable(false);
                tvAttention.setTextColor(0xFF666666);
                tvAttention.setBackgroundResource(R.drawable.bg_circle_border_ffcccccc_4);
            }else{
                tvAttention.setText("关注");
                tvAttention.setClickable(true);
                tvAttention.setTextColor(0xFFFFFFFF);
                tvAttention.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
            }
            loadAvatar(logo);
        }else if(recommend.getType()==5){
            DynamicGroup group=recommend.getDynamicGroup();
            if(group!=null){
                logo=group.getLogo();
                // Groups take their displayed name from the entry's title, not from the group
                // object as persons do.
                tvName.setText(recommend.getTitle());
                tvIntroduction.setText(recommend.getContent());
            }
            // Joined state comes from the group object itself, not from the data manager used for
            // persons.
            if(group!=null && group.isJoin()){
                tvAttention.setText(context.getString(R.string.grouplist_joined));
                tvAttention.setClickable(false);
                tvAttention.setTextColor(0xFF666666);
                tvAttention.setBackgroundResource(R.drawable.bg_circle_border_ffcccccc_4);
            }else{
                tvAttention.setText(context.getString(R.string.grouplist_join));
                tvAttention.setClickable(true);
                tvAttention.setTextColor(0xFFFFFFFF);
                tvAttention.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
            }


            loadAvatar(logo);
        }


    }


    public void setJoinGroupListener(OnRecommendItemClickListener joinGroupListener) {
        this.joinGroupListener = joinGroupListener;
    }


}
