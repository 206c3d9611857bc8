package com.elnoren.mobile.chat.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.widget.CircleImageView;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * This class holds the views of the red packet screen. Every view is looked up once in the
 * constructor and then exposed as a public field.
 */
public class ResourceParser {

	public LinearLayout typeTipLayout;
	public LinearLayout redPacketCountLayout;
	public LinearLayout redPacketMoneyLayout;

	public EditText redPacketCountInput;
	public EditText redPacketDesc;
	public EditText redPacketMoneyInput;

	public Button leftButton;
	public Button okButton;

	public ViewGroup prizeLayout;

	public TextView redPacketCountHint;
	public TextView title;
	public TextView errorTip;
	public TextView showMoney;
	public TextView redPacketMoneyHint;
	public TextView redPacketMoneyText;
	public TextView pinTag;
	public TextView typeTipChange;
	public TextView typeTipCurrent;
	public TextView prizeDesc;
	public TextView groupPersonNum;

	public SwitchButton conditionsSwitch;
	public SwitchButton prizeSwitch;

	public View buttonMask;
	public View loadingView;

	public LinearLayout conditionsLayout;
	public LinearLayout conditionsPanel;

	public EditText usageCountInput;
	public EditText noteCountInput;
	public EditText attentionCountInput;
	public EditText collectCountInput;
	public EditText readCountInput;
    
    public RelativeLayout topBar;

	public TextView sendToText;
	public CircleImageView avatar;
	public ConversationAvatar2 icon;
    public TextView receiverName;
    public TextView choosePersonText;

    public TextView rewardFundTip;

	/**
	 * parentView must be the inflated red packet layout. Nested lookups dereference their
	 * containers, so a missing top, vRedPachetCount, vRedPachetMoney, vTypeTip, vgConditions or
	 * vgConditionsPanel throws a NullPointerException here.
	 */
	public ResourceParser(View parentView) {
		topBar = parentView.findViewById(R.ViewIds.top);
        // The button and title are searched inside the top bar only, so views with the same ids
        // elsewhere in the layout are not picked up.
        leftButton = topBar.findViewById(R.ViewIds.btnLeft);
        title = topBar.findViewById(R.ViewIds.tvTitle);
		redPacketCountLayout = parentView.findViewById(R.ViewIds.vRedPachetCount);
		// Scoping the search to each container keeps these fields bound to that section's
		// children.
		redPacketCountInput = redPacketCountLayout.findViewById(R.ViewIds.etRedPacketCount);
		redPacketCountHint = redPacketCountLayout.findViewById(R.ViewIds.tvRedPacketCountHint);
       	groupPersonNum = parentView.findViewById(R.ViewIds.tvGroupPersonNum);
        redPacketMoneyLayout = parentView.findViewById(R.ViewIds.vRedPachetMoney);
		redPacketMoneyText = redPacketMoneyLayout.findViewById(R.ViewIds.tvRedPachetMoney);
		pinTag = redPacketMoneyLayout.findViewById(R.ViewIds.tvPinTag);
		redPacketMoneyInput = redPacketMoneyLayout.findViewById(R.ViewIds.etRedPacketMoney);
		redPacketMoneyHint = redPacketMoneyLayout.findViewById(R.ViewIds.tvRedPacketMoneyHint);

		typeTipLayout = parentView.findViewById(R.ViewIds.vTypeTip);
		typeTipCurrent = typeTipLayout.findViewById(R.ViewIds.tvTypeTipCur);
		typeTipChange = typeTipLayout.findViewById(R.ViewIds.tvTypeTipChange);

		redPacketDesc = parentView.findViewById(R.ViewIds.etRedPacketDesc);
		showMoney = parentView.findViewById(R.ViewIds.tvShowMoney);

		okButton = parentView.findViewById(R.ViewIds.btnOk);
		buttonMask = parentView.findViewById(R.ViewIds.vBtnMask);
		loadingView = parentView.findViewById(R.ViewIds.viewLoading);
		errorTip = parentView.findViewById(R.ViewIds.tvErrorTip);

		prizeLayout = parentView.findViewById(R.ViewIds.vgPrize);
		// The prize switch and its text are looked up from parentView, not from prizeLayout, so
		// they need not sit inside it.
		prizeSwitch = parentView.findViewById(R.ViewIds.cbPrize);
		prizeDesc = parentView.findViewById(R.ViewIds.tvPrizeDesc);

		conditionsLayout = parentView.findViewById(R.ViewIds.vgConditions);
		conditionsSwitch = conditionsLayout.findViewById(R.ViewIds.cbConditions);
		conditionsPanel = parentView.findViewById(R.ViewIds.vgConditionsPanel);
		// The five condition inputs are searched inside the conditions panel only.
		usageCountInput = conditionsPanel.findViewById(R.ViewIds.etUsageCount);
		noteCountInput = conditionsPanel.findViewById(R.ViewIds.etNoteCount);
		attentionCountInput = conditionsPanel.findViewById(R.ViewIds.etAttentionCount);
		collectCountInput = conditionsPanel.findViewById(R.ViewIds.etCollect);
		readCountInput = conditionsPanel.findViewById(R.ViewIds.etReadCount);

		// This lookup and the ones after it are not null-checked. Fields whose ids are absent stay
		// null.
		sendToText = parentView.findViewById(R.ViewIds.tv_send_to);
		avatar = parentView.findViewById(R.ViewIds.iv_avatar);
        icon = parentView.findViewById(R.ViewIds.iv_icon);
        receiverName = parentView.findViewById(R.ViewIds.tv_receiver_name);
        choosePersonText = parentView.findViewById(R.ViewIds.tv_choose_person);

        rewardFundTip = parentView.findViewById(R.ViewIds.tvTipRewardFund);
	}
}
