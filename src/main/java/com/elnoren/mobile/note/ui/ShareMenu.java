/*
 * Full-screen, transparent popup with cooperate and save rows and a cancel text. A tap dismisses
 * it and then calls onCooperate, onSave or onCancel on the ShareMenuListener, while a tap on the
 * backdrop only dismisses. It also implements OnCheckedChangeListener and passes any checked
 * change it receives to the same listener. The invite-sign flag and creator puid are values
 * supplied by the caller through setters.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ShareMenu extends PopupWindow implements View.OnClickListener, android.widget.CompoundButton.OnCheckedChangeListener{
	
	private RelativeLayout cooperateButton;
	private RelativeLayout saveButton;
	private TextView cancelText;
	private View contentView;
	/**
	 * Optional; when it is null, every tap still dismisses the popup but reports nothing.
	 */
	private ShareMenuListener listener;
	// 是否开启邀请签到
	private boolean inviteSignEnabled;
	private String creatorPuid;
	
	public ShareMenu(Context context) {
		super(context);
		contentView = LayoutInflater.from(context).inflate(R.layout.note_detail_share_menu, null);

		cooperateButton = contentView.findViewById(R.id.rl_cooperate);
		saveButton = contentView.findViewById(R.id.rl_save);

		cancelText = contentView.findViewById(R.id.tvCancel);
		
		cooperateButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		cancelText.setOnClickListener(this);
		// The root view catches taps that miss every button, which makes tapping the backdrop
		// close the menu.
		contentView.setOnClickListener(this);
		
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// A non-null background is what lets setOutsideTouchable dismiss the popup on outside
		// touches.
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
		setOutsideTouchable(true);
	};

	public boolean isInviteSignEnabled() {
		return inviteSignEnabled;
	}

	public void setCreatorPuid(String creatorPuid) {
		this.creatorPuid = creatorPuid;
	}
	
	public void setOnMenuItemClickListener(ShareMenuListener onMenuItemClickListener){
		listener = onMenuItemClickListener;
	}
	
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		// Each branch dismisses before calling the listener, so the callback runs with the menu
		// already hidden.
		if(v.equals(saveButton)){
			dismiss();
			if(listener != null){
				listener.onSave();
			}
		}else if(v.equals(cooperateButton)){
			dismiss();
			if(listener != null){
				listener.onCooperate();
			}
		}else if(v.equals(cancelText)){
			dismiss();
			if(listener != null){
				listener.onCancel();
			}
		}else if(v.equals(contentView)){
			dismiss();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	public void setInviteSignEnabled(boolean inviteSignEnabled) {
		this.inviteSignEnabled = inviteSignEnabled;
	}

	public interface ShareMenuListener {
		void onShare();
		void onSave();
		void onCooperate();
		void onPreview();
		void onCancel();
		void onCheckedChanged(boolean checked);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(listener != null){
			listener.onCheckedChanged(isChecked);
		}
	}
}
