/*
 * A full-screen popup offering three choices: a person, a group chat, or cancel. Each tap first
 * dismisses the popup, then tells the optional listener which choice was made; cancel only
 * dismisses.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@SuppressWarnings("deprecation")
@NBSInstrumented
public class ImageUploader extends PopupWindow implements  View.OnClickListener {

    public TextView  personButton;
	public TextView groupChatButton;
	public TextView  cancelButton;
	public PopupItemClickListener itemClickListener;

	/**
	 * Matching the parent in both directions with a transparent background lets the inflated
	 * layout define what is visible. Being focusable and touchable outside, with a background set,
	 * lets a back press or an outside tap close the popup.
	 */
	public ImageUploader(Context context) {

		View inflaterView = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.layout_create_red_packet_pop, null);
		initViews(inflaterView);
		setContentView(inflaterView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
	}

	public final void initViews(View parent) {
        personButton = (TextView) parent.findViewById(R.id.tv_person);
        groupChatButton = parent.findViewById(R.id.tv_group_chat);
		cancelButton = (TextView) parent.findViewById(R.id.tv_cancel);
		personButton.setOnClickListener(this);
		groupChatButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	public void setOnItemClickListener(PopupItemClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		// If no listener has been set, a tap only dismisses the popup.
		if(v.equals(personButton)){
		    dismiss();
			if (itemClickListener != null) {
                itemClickListener.onPersonSelected();
			}
        }else if (v.equals(groupChatButton)){
			dismiss();
			if(itemClickListener != null){
				itemClickListener.onGroupChatSelected();
			}
		}else if (v.equals(cancelButton)){
			dismiss();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * Implemented by the caller; its methods are called after the popup has already been
	 * dismissed.
	 */
	public interface PopupItemClickListener {
		void onPersonSelected();
		void onGroupChatSelected();
	}

}
