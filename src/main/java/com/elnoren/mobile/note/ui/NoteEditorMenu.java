/*
 * Full-screen, focusable popup offering save and delete actions for a note editor. Each button tap
 * dismisses the popup first and then reports the choice to the NoteEditorMenuListener. A tap on
 * the transparent backdrop closes the popup without any callback. setDeleteVisible and
 * setSaveVisible switch their rows between VISIBLE and GONE.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class NoteEditorMenu extends PopupWindow implements View.OnClickListener{
	
	private RelativeLayout saveButton;
	private RelativeLayout deleteButton;
	private TextView cancelText;
	private View contentView;

	private NoteEditorMenuListener listener;
	
	public NoteEditorMenu(Context context) {
		super(context);
		contentView = LayoutInflater.from(context).inflate(R.layout.note_detail_editor_menu, null);

		saveButton = contentView.findViewById(R.id.rl_Save);
		deleteButton = contentView.findViewById(R.id.rl_delete);
		cancelText = contentView.findViewById(R.id.tvCancel);
		
		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		// Taps that land on the backdrop instead of a button reach this root view, and onClick
		// only dismisses for it.
		contentView.setOnClickListener(this);
		
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// A non-null transparent background together with setOutsideTouchable lets touches outside
		// the content dismiss the popup.
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
		setOutsideTouchable(true);
	};
	
	/**
	 * GONE rather than INVISIBLE, so the row stops taking up space in the menu.
	 */
	public void setDeleteVisible(boolean has){
		if(has){
			deleteButton.setVisibility(View.VISIBLE);
		}else{
			deleteButton.setVisibility(View.GONE);
		}
	}
	
	public void setSaveVisible(boolean has){
		if(has){
			saveButton.setVisibility(View.VISIBLE);
		}else{
			saveButton.setVisibility(View.GONE);
		}
	}
	
	public void setOnMenuItemClickListener(NoteEditorMenuListener onMenuItemClickListener){
		listener = onMenuItemClickListener;
	}
	
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		// Buttons are matched by identity against the stored views. The popup is dismissed before
		// each callback, so the listener runs with the menu already closed.
		if(v.equals(saveButton)){
			dismiss();
			if(listener != null){
				listener.onSave();
			}
		}else if(v.equals(deleteButton)){
			dismiss();
			if(listener != null){
				listener.onDelete();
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
	
	/**
	 * Receives the user's choice after the popup has closed; setOnMenuItemClickListener may leave
	 * it null, in which case the taps only dismiss.
	 */
	public interface NoteEditorMenuListener {
		void onSave();
		void onDelete();
		void onDismissed();
		void onCancel();
	}
}
