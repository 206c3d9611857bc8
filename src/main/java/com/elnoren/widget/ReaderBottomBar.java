/*
 * Bottom control bar of the book reader. After inflation it wires its buttons and two progress
 * seek bars, and it forwards every tap or drag to the shared action listener as an
 * EnumReaderButton plus an int value. For reflow books it hides the tool buttons and the page tip,
 * and shows one page seek bar (the day or night one, by read mode). For other books it shows the
 * buttons and a text tip instead. initData picks one of these two layouts and then calls
 * changeReadMode. show and updatePageNo re-run the matching refresh, all reading book state from
 * mBookReaderInfo.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.document.PageInfo;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 阅读器底部控制栏
 */
@NBSInstrumented
public class ReaderBottomBar extends BaseReaderLayout implements View.OnClickListener {

	/**
	 * These public views are not assigned anywhere in this class, yet onFinishInflate calls
	 * methods on them without null checks, so they must be set before it runs.
	 */
	public ImageButton go_note_button;
	public ImageButton go_category_button;
	public ImageButton ibtn_read_lightness;
	public ImageButton ibtn_read_goto_page;
	public ImageButton ibtn_read_pdf_orientation;
	public ImageButton ibtn_read_pdf_settings;
	/**
	 * Day bar for read mode 0 and night bar for read mode 1; updateSeekBar makes at most one of
	 * them visible.
	 */
	public SeekBar read_progressepub;
	public SeekBar read_progressepub_night;
	public TextView read_page_tip;
	public ViewGroup read_bottom_toolbtns;
    
	public ReaderBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReaderBottomBar(Context context) {
		super(context);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		go_category_button.setOnClickListener(this);
		go_note_button.setOnClickListener(this);
		ibtn_read_lightness.setOnClickListener(this);
        ibtn_read_goto_page.setOnClickListener(this);
        ibtn_read_pdf_orientation.setOnClickListener(this);
        ibtn_read_pdf_settings.setOnClickListener(this);
        read_page_tip.setOnClickListener(this);
        
        // Both bars share one listener, which passes the SeekBar itself on, so the receiver can
        // tell day from night.
        OnSeekBarChange seekbarChangeListener = new OnSeekBarChange();
        
        read_progressepub.setOnSeekBarChangeListener(seekbarChangeListener);
        read_progressepub_night.setOnSeekBarChangeListener(seekbarChangeListener);
	}

	/**
	 * Icons are set only for read modes 0 and 1. The orientation icon follows the current
	 * orientation setting.
	 */
	private void setBgAndIcon() {
		if (mBookReaderInfo.settings.getReadMode() == 0) {
        	read_bottom_toolbtns.setBackgroundResource(R.drawable.reader_toolbar_bottom_bg);
        	
        	go_category_button.setImageResource(R.drawable.go_category);
        	go_note_button.setImageResource(R.drawable.note_open);
        	ibtn_read_lightness.setImageResource(R.drawable.read_display);
        	ibtn_read_goto_page.setImageResource(R.drawable.read_goto_page);
        	ibtn_read_pdf_orientation.setImageResource(mBookReaderInfo.settings.isVerticalOrientation() ? R.drawable.pdf_orientation_vertical : R.drawable.pdf_orientation_horizontal);
        } else if (mBookReaderInfo.settings.getReadMode() == 1) {
        	read_bottom_toolbtns.setBackgroundResource(R.drawable.reader_toolbar_bottom_bg_night);
        	
        	go_category_button.setImageResource(R.drawable.go_category_night);
        	go_note_button.setImageResource(R.drawable.note_open_click_night);
        	ibtn_read_lightness.setImageResource(R.drawable.read_display_night);
        	ibtn_read_goto_page.setImageResource(R.drawable.read_goto_page_night);
        	ibtn_read_pdf_orientation.setImageResource(mBookReaderInfo.settings.isVerticalOrientation() ? R.drawable.pdf_orientation_vertical_night : R.drawable.pdf_orientation_horizontal);
        }
	}
	
	@Override
	public void changeReadMode() {
		super.changeReadMode();
		// updateSeekBar runs for every book because it hides both bars itself when the book is not
		// reflow; icons are only restyled for non-reflow books, whose button row is the visible
		// one.
		updateSeekBar();
		if(!mBookReaderInfo.isReflowBook())
			setBgAndIcon();
	}

	@Override
	public void initData() {
		super.initData();
		
		// Always the day icon here; for non-reflow books in read mode 1, the changeReadMode call
		// below replaces it with the night form.
		if (mBookReaderInfo.settings.isVerticalOrientation())
			ibtn_read_pdf_orientation.setImageResource(R.drawable.pdf_orientation_vertical);
		else 
			ibtn_read_pdf_orientation.setImageResource(R.drawable.pdf_orientation_horizontal);
		
		// In the reflow branch, changeReadMode reaches updateSeekBar, which decides bar
		// visibility. The other branch hides both bars up front and fills the text tip.
		if (mBookReaderInfo.isReflowBook()) {
			read_page_tip.setVisibility(View.GONE);
			read_bottom_toolbtns.setVisibility(View.GONE);
			changeReadMode();
		} else {
			read_page_tip.setVisibility(View.VISIBLE);
			read_progressepub.setVisibility(View.GONE);
			read_progressepub_night.setVisibility(View.GONE);
			read_bottom_toolbtns.setVisibility(View.VISIBLE);
			updateTipText();
			changeReadMode();
		}
	}

	@Override
	public void onClick(View v) {
		// The enter and exit calls bracket the whole click for the NBS agent, so the exit runs
		// even when no view matches.
		NBSActionInstrumentation.onClickEventEnter(v);
		// Views are matched by identity. Every button sends 0 as its value, unlike the seek bar,
		// which sends a progress or -1.
		if (v == go_category_button) {
			mActionListener.onToolButtonClick(EnumReaderButton.Catalog, v, 0);
		} else if (v == go_note_button) {
			mActionListener.onToolButtonClick(EnumReaderButton.Note, v, 0);
		} else if (v == ibtn_read_lightness) {
			mActionListener.onToolButtonClick(EnumReaderButton.Lightness, v, 0);
		}  else if (v == ibtn_read_goto_page) {
			mActionListener.onToolButtonClick(EnumReaderButton.ReadProgresse, v, 0);
		} else if (v == ibtn_read_pdf_orientation) {
			mActionListener.onToolButtonClick(EnumReaderButton.Orientation, v, 0);
		} else if (v == ibtn_read_pdf_settings) {
			mActionListener.onToolButtonClick(EnumReaderButton.Setting, v, 0);
		} else if (v == read_page_tip) {
			mActionListener.onToolButtonClick(EnumReaderButton.PageNum, v, 0);
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void hidden() {
		super.hidden();
		showView(this, false, 1);
	}

	@Override
	public void show() {
		super.show();
		// Refreshed before showView so the bar appears with the current page rather than a stale
		// one.
		if(mBookReaderInfo.isReflowBook())
			updateSeekBar();
		else
			updateTipText();
		showView(this, true, 1);
	}

	/**
	 * 更新页号
	 */
	public void updatePageNo() {
		// Same refresh choice as show, but visibility is left unchanged.
		if(mBookReaderInfo.isReflowBook())
			updateSeekBar();
		else
			updateTipText();
    }
    
	/**
	 * 底部进度显示更新
	 */
	public void updateSeekBar() {
        // 版面、底部进度条
        if (!mBookReaderInfo.isReflowBook() || mBookReaderInfo.unusedCount != 1) {
        	// Both bars stay hidden unless the book is reflow and unusedCount is exactly 1. Read
        	// modes other than 0 and 1 leave visibility as it was.
        	read_progressepub.setVisibility(View.GONE);
            read_progressepub_night.setVisibility(View.GONE);
        	return;
        }
        if (mBookReaderInfo.settings.getReadMode() == 0) {
        	read_progressepub.setVisibility(View.VISIBLE);
            read_progressepub_night.setVisibility(View.GONE);
    		// The scale starts at startPage. With pageCount 200, startPage 10 and pageNo 55, max
    		// is 190 and progress is 45.
    		read_progressepub.setMax(mBookReaderInfo.pageCount - mBookReaderInfo.startPage);
            read_progressepub.setProgress(mBookReaderInfo.currentPageInfo.pageNo - mBookReaderInfo.startPage);
        } else if (mBookReaderInfo.settings.getReadMode() == 1) {
        	read_progressepub.setVisibility(View.GONE);
            read_progressepub_night.setVisibility(View.VISIBLE);
    		read_progressepub_night.setMax(mBookReaderInfo.pageCount - mBookReaderInfo.startPage);
    		read_progressepub_night.setProgress(mBookReaderInfo.currentPageInfo.pageNo - mBookReaderInfo.startPage);
        }
	}
	
	/**
	 * 设置文本提示
	 */
	public void updateTipText() {
		// If either guard returns, the tip keeps whatever text it had.
		if(mBookReaderInfo==null)
			return;
		
		PageInfo info = mBookReaderInfo.currentPageInfo;
		if(info==null)
			return;
		
		String tip;
		String fmt;
		
		// Type 6 shows a plain fraction such as "12/300". Other types get a label from resources
		// followed by the formatted page number.
		if (info.pageType == 6) {
			tip = mBookReaderInfo.currentPageInfo.pageNo + "/" + mBookReaderInfo.pageCount;
		} else {
			switch(info.pageType) {
				case 1:
					fmt = mContext.getString(R.string.cov_page);
					break;
				case 2:
					fmt = mContext.getString(R.string.bok_page);
					break;
				case 3:
					fmt = mContext.getString(R.string.leg_page);
					break;
				case 4:
					fmt = mContext.getString(R.string.fow_page);
					break;
				case 5:
					fmt = mContext.getString(R.string.cat_page);
					break;
				case 8:
					fmt = mContext.getString(R.string.att_page);
					break;
				case 9:
					fmt = mContext.getString(R.string.bac_page);
					break;
				// Unlisted types such as 7 get an empty label, so the text starts with ":".
				default:
					fmt = "";
					break;
			}
			tip = fmt+":"+mContext.getString(R.string.page_no_tip, Integer.valueOf(mBookReaderInfo.currentPageInfo.pageNo));
		}
		
		read_page_tip.setText(tip);
	}

	/**
	 * The constructor is private, so only this bar creates instances.
	 */
	public class OnSeekBarChange implements SeekBar.OnSeekBarChangeListener {
		
		private OnSeekBarChange() {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags are forwarded, so setProgress calls from updateSeekBar raise no
			// action.
			if (fromUser)
				mActionListener.onToolButtonClick(EnumReaderButton.ReadProgresseSeekBar, seekBar, progress);
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// On release, -1 is sent instead of a progress value to mark the end of the drag.
			mActionListener.onToolButtonClick(EnumReaderButton.ReadProgresseSeekBar, seekBar, -1);
		}
	}
}
