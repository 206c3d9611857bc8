package com.elnoren.mobile.chat.widget;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The views of the send-red-packet form, looked up once: receiver, count and amount with their
 * hints, greeting, prize and reward conditions, the send button and the loading view.
 */
public class RedPacketViewHolder2 {
    public Button leftButton;
    public TextView title;
    public ImageView avatar;
    public ConversationAvatar2 icon;
    public TextView receiverName;
    public TextView groupPersonNum;
    public View typeTipLayout;
    public TextView typeTipCurrent;
    public TextView typeTipChange;
    public View redPacketCountLayout;
    public EditText redPacketCountInput;
    public TextView redPacketCountHint;
    public View redPacketMoneyLayout;
    public TextView redPacketMoneyText;
    public EditText redPacketMoneyInput;
    public TextView redPacketMoneyHint;
    public EditText redPacketDesc;
    public View prizeLayout;
    public CompoundButton prizeSwitch;
    public TextView prizeDesc;
    public TextView rewardFundTip;
    public View conditionsLayout;
    public CompoundButton conditionsSwitch;
    public View conditionsPanel;
    public EditText usageCountInput;
    public EditText noteCountInput;
    public EditText attentionCountInput;
    public EditText collectCountInput;
    public EditText readCountInput;
    public TextView choosePersonText;
    public TextView showMoney;
    public TextView errorTip;
    public TextView okButton;
    public View buttonMask;
    public View loadingView;

    public RedPacketViewHolder2(View rootView) {
        leftButton = (Button) rootView.findViewById(R.id.rp_left_button);
        title = (TextView) rootView.findViewById(R.id.rp_title);
        avatar = (ImageView) rootView.findViewById(R.id.rp_avatar);
        icon = (ConversationAvatar2) rootView.findViewById(R.id.rp_icon);
        receiverName = (TextView) rootView.findViewById(R.id.rp_receiver_name);
        groupPersonNum = (TextView) rootView.findViewById(R.id.rp_group_person_num);
        typeTipLayout = rootView.findViewById(R.id.rp_type_tip_layout);
        typeTipCurrent = (TextView) rootView.findViewById(R.id.rp_type_tip_current);
        typeTipChange = (TextView) rootView.findViewById(R.id.rp_type_tip_change);
        redPacketCountLayout = rootView.findViewById(R.id.rp_count_layout);
        redPacketCountInput = (EditText) rootView.findViewById(R.id.rp_count_input);
        redPacketCountHint = (TextView) rootView.findViewById(R.id.rp_count_hint);
        redPacketMoneyLayout = rootView.findViewById(R.id.rp_money_layout);
        redPacketMoneyText = (TextView) rootView.findViewById(R.id.rp_money_text);
        redPacketMoneyInput = (EditText) rootView.findViewById(R.id.rp_money_input);
        redPacketMoneyHint = (TextView) rootView.findViewById(R.id.rp_money_hint);
        redPacketDesc = (EditText) rootView.findViewById(R.id.rp_desc);
        prizeLayout = rootView.findViewById(R.id.rp_prize_layout);
        prizeSwitch = (CompoundButton) rootView.findViewById(R.id.rp_prize_switch);
        prizeDesc = (TextView) rootView.findViewById(R.id.rp_prize_desc);
        rewardFundTip = (TextView) rootView.findViewById(R.id.rp_reward_fund_tip);
        conditionsLayout = rootView.findViewById(R.id.rp_conditions_layout);
        conditionsSwitch = (CompoundButton) rootView.findViewById(R.id.rp_conditions_switch);
        conditionsPanel = rootView.findViewById(R.id.rp_conditions_panel);
        usageCountInput = (EditText) rootView.findViewById(R.id.rp_usage_count);
        noteCountInput = (EditText) rootView.findViewById(R.id.rp_note_count);
        attentionCountInput = (EditText) rootView.findViewById(R.id.rp_attention_count);
        collectCountInput = (EditText) rootView.findViewById(R.id.rp_collect_count);
        readCountInput = (EditText) rootView.findViewById(R.id.rp_read_count);
        choosePersonText = (TextView) rootView.findViewById(R.id.rp_choose_person);
        showMoney = (TextView) rootView.findViewById(R.id.rp_show_money);
        errorTip = (TextView) rootView.findViewById(R.id.rp_error_tip);
        okButton = (TextView) rootView.findViewById(R.id.rp_ok_button);
        buttonMask = rootView.findViewById(R.id.rp_button_mask);
        loadingView = rootView.findViewById(R.id.viewLoading);
    }
}
