/*
 * Popup with five colour swatch buttons for note highlighting, shown through QuickActionView.
 * initViews finds the buttons in the popup view, attaches one shared listener, sets the background
 * for the read mode and paints each swatch its plain colour. A click resets all swatches and
 * outlines the chosen one. It then sends the matching colour value to the hosting context through
 * PageModeCallback with EnumReaderButton.NoteColor and dismisses the popup. setReadMode has to be
 * called before initViews for the night background to apply.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.elnoren.reader.QuickActionView;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.PageModeCallback;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

public class NoteColorPopupWindow extends QuickActionView {
    private Context mContext;
	private LinearLayout mLayoutNoteColorWinBack;
	private ImageButton ibtnRed;
	private ImageButton ibtnYel;
	private ImageButton ibtnBlu;
	private ImageButton ibtnGrn;
	private ImageButton ibtnBlk;
	private int mReadMode = 0;
 	private PageModeCallback actionListener;

	/**
	 * The context must implement PageModeCallback, since it is cast here and receives the chosen
	 * colour.
	 */
	public NoteColorPopupWindow(Context context, View anchor, View pop) {
		super(anchor, pop);
		this.mContext = context;
		actionListener = (PageModeCallback) context;
		setMode(1);
	}
	
	private void injectViews() {
		mLayoutNoteColorWinBack = (LinearLayout) mPopubView.findViewById(R.id.note_color_win_back);
		ibtnRed = (ImageButton) mPopubView.findViewById(R.id.mNoteColorDlgToRed);
		ibtnYel = (ImageButton) mPopubView.findViewById(R.id.mNoteColorDlgToYel);
		ibtnBlu = (ImageButton) mPopubView.findViewById(R.id.mNoteColorDlgToBlu);
		ibtnGrn = (ImageButton) mPopubView.findViewById(R.id.mNoteColorDlgToGrn);
		ibtnBlk = (ImageButton) mPopubView.findViewById(R.id.mNoteColorDlgToBlk);
	}
	
	/**
	 * Reads mReadMode once during initViews; 1 selects the night background.
	 */
	private void adjustViews() {
		if (mReadMode == 1) {
			mLayoutNoteColorWinBack.setBackgroundResource(R.drawable.epub_lum_back_nightmode);
		} else {
			mLayoutNoteColorWinBack.setBackgroundResource(R.drawable.epub_lum_back);
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		
		injectViews();
		
		// One listener serves all five buttons and tells them apart by view id.
		NoteColorBtnListener btnListener = new NoteColorBtnListener();
		ibtnRed.setOnClickListener(btnListener);
		ibtnBlk.setOnClickListener(btnListener);
		ibtnBlu.setOnClickListener(btnListener);
		ibtnGrn.setOnClickListener(btnListener);
		ibtnYel.setOnClickListener(btnListener);
		
		adjustViews();
		
		setColorDefaultBgP();
	}

	@NBSInstrumented
	public class NoteColorBtnListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v);
			int viewId = v.getId();
			setColorDefaultBgP();
			// 半透明笔记颜色，默认为红色
			int color = -2130771968;
			// Each branch replaces the default colour and gives only the clicked button its
			// outlined background. An unknown id keeps the default colour and outlines nothing.
			if (R.id.mNoteColorDlgToRed == viewId) {
				ibtnRed.setBackgroundResource(R.drawable.stocke_red_bg_xml);
			} else if (R.id.mNoteColorDlgToGrn == viewId) {
				color = -2143944893;
				ibtnGrn.setBackgroundResource(R.drawable.stocke_grn_bg_xml);
			} else if (R.id.mNoteColorDlgToBlu == viewId) {
				color = -2147483393;
				ibtnBlu.setBackgroundResource(R.drawable.stocke_blue_bg_xml);
			} else if (R.id.mNoteColorDlgToBlk == viewId) {
				color = Integer.MIN_VALUE;
				ibtnBlk.setBackgroundResource(R.drawable.stocke_blk_bg_xml);
			} else if (R.id.mNoteColorDlgToYel == viewId) {
				color = -2130706688;
				ibtnYel.setBackgroundResource(R.drawable.stocke_yel_bg_xml);
			}
			// The colour is reported before the popup is dismissed, whichever button was pressed.
			actionListener.onToolButtonClick(EnumReaderButton.NoteColor, v, color);
			dismiss();
			NBSActionInstrumentation.onClickEventExit();
		}
	}
	
	/**
	 * Restores every swatch to a solid fill, which clears the outline left by the previous choice
	 * before a new one is drawn.
	 */
	private void setColorDefaultBgP(){
		ibtnBlk.setBackgroundColor(Color.BLACK);
		ibtnRed.setBackgroundColor(Color.RED);
		ibtnYel.setBackgroundColor(Color.YELLOW);
		ibtnGrn.setBackgroundColor(Color.GREEN);
		ibtnBlu.setBackgroundColor(Color.BLUE);
	}
	
	public void setReadMode(int readMode) {
		this.mReadMode = readMode;
	}
}
