/*
 * Title bar for a log list that shows either a plain title or a row of radio tabs, where the
 * friend tab also picks the current CommonLog. setGroupList fills the choices and labels the
 * friend tab, and tapping that tab opens a selection dialog. A pick goes through setSelCommonLog,
 * which stores it, relabels the tab and tells the NoteGroupListener. The tab's arrow points up
 * while the dialog is open and down after dismiss, and currentDrawable remembers it so label
 * changes keep the icon.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.CommonLog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class CommomLogListTitleBar extends LinearLayout implements View.OnClickListener {
	public List<CommonLog> commonLogs;
	/**
	 * Null until setSelCommonLog receives a non-null log; showSelectDialog reads its mark, so a
	 * selection must exist before the friend tab is tapped.
	 */
	public CommonLog selCommonLog;
	public TextView titleView,allSelView;
	public CommonLogSelectDialog dialog;
	public NoteGroupListener noteGroupListener;
	public RadioGroup tabGroup;
	public RadioButton friendButton, groupsButton, myButton;
	public View layoutContainer;
	/**
	 * Holds the resolved blue arrow id last applied, or 0 before any, which
	 * setCompoundDrawablesWithIntrinsicBounds treats as no icon.
	 */
	public int currentDrawable = 0;

	public CommomLogListTitleBar(Context context) {
		super(context);
		initViews();
	}

	public CommomLogListTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public final void initViews() {
		View view = getLayoutView();
		this.titleView = (TextView) AndroidUtil.findChildView(view, R.id.tvTitle);
		this.allSelView = (TextView) AndroidUtil.findChildView(view, R.id.btnAllSel);
		this.tabGroup = (RadioGroup) AndroidUtil.findChildView(view, R.id.rgContainer);
		this.friendButton = (RadioButton) AndroidUtil.findChildView(view, R.id.rbtnFriend);
		this.groupsButton = (RadioButton) AndroidUtil.findChildView(view, R.id.rbtnGroups);
		this.myButton = (RadioButton) AndroidUtil.findChildView(view, R.id.rbtnMy);
		this.layoutContainer = view.findViewById(R.id.container);
		this.friendButton.setOnClickListener(this);
		this.groupsButton.setOnClickListener(this);
		this.myButton.setOnClickListener(this);
		this.allSelView.setOnClickListener(this);
		initCommonLogList();
	}

	public void initCommonLogList() {
		commonLogs = new ArrayList<CommonLog>();
	}

	public void showSelectDialog() {
		dialog = new CommonLogSelectDialog(
				getContext(),
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setCommonLogs(commonLogs);
		dialog.setSelectedMark(selCommonLog.getMark());
		dialog.setCommonLogSelectListener(new CommonLogSelectDialog.CommonLogSelectListener() {
			@Override
			public void onCommonLogSelected(CommonLog log) {
				// Picking the log already selected changes nothing.
				if (getSelectedCommonLogOf(CommomLogListTitleBar.this).equals(log)) {
					return;
				}
				setSelCommonLog(log);
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				setFriendBtnDrawable(R.drawable.white_ic_down);
			}
		});
		setFriendBtnDrawable(R.drawable.white_ic_up);
		dialog.show();
	}

	public void showPopupWindow(PopupWindow pop) {
		showPopupAsDropDown(pop, friendButton);
	}

	public void showPopupAsDropDown(PopupWindow pop, View anchor) {
		// Shifts the popup 25 dp to the left of the anchor's left edge.
		final int xOffset = -(int) DimensionUtils.dpToPx(getContext(), 25);
		pop.showAsDropDown(anchor, xOffset, 0);
	}

	/**
	 * Inflates into this bar itself, so the returned view is the bar and the lookups in initViews
	 * search its new children.
	 */
	public View getLayoutView() {
		return LayoutInflater.from(getContext()).inflate(R.layout.view_commonlog_list_title_bar, this);
	}

	public CommonLog getSelCommonLog() {
		return selCommonLog;
	}

	public void showTitle(String title) {
		this.titleView.setVisibility(VISIBLE);
		this.titleView.setText(title);
		this.tabGroup.setVisibility(GONE);
	}

	public void resetToFriendTab() {
		this.titleView.setVisibility(GONE);
		this.tabGroup.check(R.id.rbtnFriend);
		setFriendBtnDrawable(R.drawable.white_ic_down);
	}

	@Override
	public void onClick(View view) {
		// Only the friend tab reacts here; the enter and exit calls bracket the handler.
		NBSActionInstrumentation.onClickEventEnter(view);
		if (view == this.friendButton) {
			showSelectDialog();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * White arrow ids are swapped for their blue versions, so white_ic_up ends as blue_ic_up;
	 * other ids pass through unchanged.
	 */
	public void setFriendBtnDrawable(int drawableId) {
		if (R.drawable.white_ic_down == drawableId) {
			drawableId = R.drawable.blue_ic_down;
		} else if (R.drawable.white_ic_up == drawableId) {
			drawableId = R.drawable.blue_ic_up;
		}
		currentDrawable = drawableId;
		friendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
		friendButton.setCompoundDrawablePadding(20); // 设置图片和text之间的间距
	}

	/**
	 * Reapplies the stored arrow after the label changes.
	 */
	private void setFriendBtnText(String text) {
		friendButton.setText(text);
		setFriendBtnDrawable(currentDrawable);
	}


	/**
	 * Expects at least one entry, since the first entry's name labels the friend tab; selCommonLog
	 * is not changed here.
	 */
	public void setGroupList(List<CommonLog> listGroup) {
		commonLogs.clear();
		commonLogs.addAll(listGroup);
		setFriendBtnText(commonLogs.get(0).getName());
	}

	public void setNoteGroupListener(NoteGroupListener noteGroupListener) {
		this.noteGroupListener = noteGroupListener;
	}

	public void setSelCommonLog(CommonLog selectLog) {
		if(selectLog==null){
			return;
		}
		// Both branches leave blue_ic_down, because the white id maps to blue; this runs even when
		// the selection is unchanged.
		if (friendButton.isChecked()) {
			setFriendBtnDrawable(R.drawable.white_ic_down);
		} else {
			setFriendBtnDrawable(R.drawable.blue_ic_down);
		}
		// An equal log stops here, so the listener fires only on a real change.
		if (selectLog.equals(this.selCommonLog)) {
			return;
		}
		this.selCommonLog = selectLog;
		setFriendBtnText(selectLog.getName());
		if (noteGroupListener != null) {
			noteGroupListener.onSelCommonLogChanged(selCommonLog);
		}
	}

	public void setTitleBackgroundColor(int colorId) {
		layoutContainer.setBackgroundResource(colorId);
	}

	public interface NoteGroupListener {
		void onSelCommonLogChanged(final CommonLog selectLog);
	}

	/**
	 * Reads the field directly; the dialog callback uses it to compare a pick against the current
	 * selection.
	 */
	public static CommonLog getSelectedCommonLogOf(CommomLogListTitleBar pTitle) {
		return pTitle.selCommonLog;
	}
}
