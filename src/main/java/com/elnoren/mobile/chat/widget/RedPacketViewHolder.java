/*
 * Caches the views of the red packet dialog layout so they are looked up only once, in the
 * constructor.
 */
package com.elnoren.mobile.chat.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.widget.CircleImageView;

public class RedPacketViewHolder { // 红包控件View缓存类
    // 红包对话框所在的布局
    public RelativeLayout mainLayout;
    // 关闭按钮
    public ImageView closeButton;

    public CircleImageView avatarView;  // 发红包人头像
    public TextView userNameView;     // 显示发红包人姓名
    public TextView sendDescView;     // 发送描述
    public TextView packetTitleView;  // 显示红包标题
    public TextView packetTipView;    // 红包提示语
    public TextView moreInfoView;  // 更多信息
    public ImageView openButton;      // "开"按钮

    public RelativeLayout loadingLayout; // 加载数据时显示的控件
    public TextView loadingTextView; // 加载提示文字

    /**
     * Views inside the dialog are searched under mainLayout, and the loading text under
     * loadingLayout, so both containers must exist in rootView before their children can be found.
     */
    public RedPacketViewHolder(View rootView) {
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.vMain);
        closeButton = (ImageView) rootView.findViewById(R.id.btnClose);

        avatarView = (CircleImageView) mainLayout.findViewById(R.id.iv_avatar);
        userNameView = (TextView) mainLayout.findViewById(R.id.tv_user_name);
        sendDescView = (TextView) mainLayout.findViewById(R.id.tv_send_desc);

        packetTitleView = (TextView) mainLayout.findViewById(R.id.tv_packet_title);
        packetTipView = (TextView) mainLayout.findViewById(R.id.tv_packet_tip_msg);

        moreInfoView = (TextView) mainLayout.findViewById(R.id.tv_more_info);
        openButton = (ImageView) mainLayout.findViewById(R.id.iv_open);

        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.viewLoading);
        loadingTextView = (TextView) loadingLayout.findViewById(R.id.tvLoading);
    }

}
