/*
 * Holds the views of a red-packet creation screen, each looked up once in the constructor from the
 * given root view. It has no behaviour of its own: callers read the public fields to fill, show or
 * listen to the views.
 */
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
	 * Several lookups go through a container found first (topBar, the count and money layouts,
	 * typeTipLayout, conditionsLayout, conditionsPanel). If any of these containers is missing
	 * from parentView, the constructor throws a NullPointerException. Views looked up straight
	 * from parentView are simply left null when absent. Generic findViewById assigns without a
	 * cast, so a view of another type throws ClassCastException.
	 */
	public ResourceParser(View parentView) {
		// topBar must be found first, because leftButton and title are searched only inside it.
		topBar = parentView.findViewById(R.id.top);
        leftButton = topBar.findViewById(R.id.btnLeft);
        title = topBar.findViewById(R.id.tvTitle);
		// The count input and hint are searched only within this container, so matching ids
		// elsewhere on the screen are not picked up. groupPersonNum, by contrast, is found from
		// the root view.
		redPacketCountLayout = parentView.findViewById(R.id.vRedPachetCount);
		redPacketCountInput = redPacketCountLayout.findViewById(R.id.etRedPacketCount);
		redPacketCountHint = redPacketCountLayout.findViewById(R.id.tvRedPacketCountHint);
       	groupPersonNum = parentView.findViewById(R.id.tvGroupPersonNum);
        // The amount label, pin tag, input and hint are all scoped to the money container.
        redPacketMoneyLayout = parentView.findViewById(R.id.vRedPachetMoney);
		redPacketMoneyText = redPacketMoneyLayout.findViewById(R.id.tvRedPachetMoney);
		pinTag = redPacketMoneyLayout.findViewById(R.id.tvPinTag);
		redPacketMoneyInput = redPacketMoneyLayout.findViewById(R.id.etRedPacketMoney);
		redPacketMoneyHint = redPacketMoneyLayout.findViewById(R.id.tvRedPacketMoneyHint);

		// The current and change labels are found only inside the type tip layout.
		typeTipLayout = parentView.findViewById(R.id.vTypeTip);
		typeTipCurrent = typeTipLayout.findViewById(R.id.tvTypeTipCur);
		typeTipChange = typeTipLayout.findViewById(R.id.tvTypeTipChange);

		redPacketDesc = parentView.findViewById(R.id.etRedPacketDesc);
		showMoney = parentView.findViewById(R.id.tvShowMoney);

		// buttonMask and loadingView are bound next to okButton, but nothing here changes their
		// state.
		okButton = parentView.findViewById(R.id.btnOk);
		buttonMask = parentView.findViewById(R.id.vBtnMask);
		loadingView = parentView.findViewById(R.id.viewLoading);
		errorTip = parentView.findViewById(R.id.tvErrorTip);

		prizeLayout = parentView.findViewById(R.id.vgPrize);
		prizeSwitch = parentView.findViewById(R.id.cbPrize);
		prizeDesc = parentView.findViewById(R.id.tvPrizeDesc);

		// conditionsSwitch is searched within conditionsLayout, while conditionsPanel is searched
		// from the root. The panel therefore need not sit inside that layout, but the five count
		// inputs must sit inside the panel.
		conditionsLayout = parentView.findViewById(R.id.vgConditions);
		conditionsSwitch = conditionsLayout.findViewById(R.id.cbConditions);
		conditionsPanel = parentView.findViewById(R.id.vgConditionsPanel);
		usageCountInput = conditionsPanel.findViewById(R.id.etUsageCount);
		noteCountInput = conditionsPanel.findViewById(R.id.etNoteCount);
		attentionCountInput = conditionsPanel.findViewById(R.id.etAttentionCount);
		collectCountInput = conditionsPanel.findViewById(R.id.etCollect);
		readCountInput = conditionsPanel.findViewById(R.id.etReadCount);

		// The recipient views (label, circular avatar, icon, name, choose prompt) are all found
		// from the root view.
		sendToText = parentView.findViewById(R.id.tv_send_to);
		avatar = parentView.findViewById(R.id.iv_avatar);
        icon = parentView.findViewById(R.id.iv_icon);
        receiverName = parentView.findViewById(R.id.tv_receiver_name);
        choosePersonText = parentView.findViewById(R.id.tv_choose_person);

        rewardFundTip = parentView.findViewById(R.id.tvTipRewardFund);
	}
}
