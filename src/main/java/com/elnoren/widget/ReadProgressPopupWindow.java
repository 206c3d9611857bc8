/*
 * Shows a bottom popup with a seek bar over the book's pages and a button that shows the page
 * number and the total, styled for day or night reading. The context must implement
 * PageModeCallback, which supplies the reader state and receives every seek and button event
 * through onToolButtonClick. The constructor sets the bar's range and starting position from the
 * current page. The listeners report each user drag step and then report again when the touch
 * ends.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.PageModeCallback;
import com.elnoren.reader.document.PageInfo;
import com.gartetor.R;

public class ReadProgressPopupWindow extends PopupWindow {

	private PageModeCallback actionListener;
	private BookReaderController mBookReaderInfo;

	private SeekBar sbReadProgress;
	private Button btnGotoPage;
	
	public ReadProgressPopupWindow(Context context, int layoutID) {
		super(context);
		this.actionListener = (PageModeCallback) context;
		mBookReaderInfo = actionListener.getReaderSettings();
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup contentView = (ViewGroup) mInflater.inflate(layoutID, null);
		
		setContentView(contentView);
		// -1 is MATCH_PARENT and -2 is WRAP_CONTENT: full width, content height, sliding in with
		// the bottom popup animation style.
		setWidth(-1);
		setHeight(-2);
		setFocusable(true);
		setAnimationStyle(R.style.popupwindow_bottom_anmation);
		
		sbReadProgress = (SeekBar) contentView.findViewById(R.id.sb_read_progress);
		btnGotoPage = (Button) contentView.findViewById(R.id.btn_goto_page);
		
		sbReadProgress.setOnSeekBarChangeListener(mLightnessSBListener);
		btnGotoPage.setOnClickListener(gotoPageListener);
		
		PageInfo pInfo = mBookReaderInfo.currentPageInfo;
		int pageNo = pInfo.pageNo;
		// Page type 6 keeps the page's own number. A lower type puts the bar at 1, and a higher
		// type puts it at its maximum.
		if(pInfo.pageType < 6) {
			pageNo = 1;
		} else if(pInfo.pageType > 6){
			pageNo = mBookReaderInfo.pageCount - mBookReaderInfo.startPage;
		}
		// The bar runs from 0 to pageCount minus startPage. With 200 pages starting at 10 it spans
		// 0 to 190, and a drag to 50 labels page 60.
		sbReadProgress.setMax(mBookReaderInfo.pageCount - mBookReaderInfo.startPage);
		sbReadProgress.setProgress(pageNo);
		btnGotoPage.setText(pageNo + "/" + mBookReaderInfo.pageCount);
		
		// Read mode 0 gets the day drawables and 1 the night ones; any other value keeps the
		// layout's own styling.
		if(mBookReaderInfo.settings.getReadMode() == 0){
			contentView.setBackgroundResource(R.drawable.reader_toolbar_bottom_bg);
			sbReadProgress.setThumb(context.getResources().getDrawable(R.drawable.epub_progress_swipe_point));
			sbReadProgress.setProgressDrawable(context.getResources().getDrawable(R.drawable.seekbar_style_ep));
			btnGotoPage.setBackgroundResource(R.drawable.border_blue);
			btnGotoPage.setTextColor(context.getResources().getColor(R.color.normal_blue));
			int paddingSize = (int) DimensionUtils.dpToPx(context, 5.0f);
			btnGotoPage.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
		}else if(mBookReaderInfo.settings.getReadMode() == 1){
			contentView.setBackgroundResource(R.drawable.reader_toolbar_bottom_bg_night);
			sbReadProgress.setThumb(context.getResources().getDrawable(R.drawable.progress_swipe_point_night));
			sbReadProgress.setProgressDrawable(context.getResources().getDrawable(R.drawable.seekbar_style_ep_night));
			btnGotoPage.setBackgroundResource(R.drawable.border_blue_night);
			btnGotoPage.setTextColor(context.getResources().getColor(R.color.night_blue));
			int paddingSize = (int) DimensionUtils.dpToPx(context, 5.0f);
			btnGotoPage.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
		}
	}

	private SeekBar.OnSeekBarChangeListener mLightnessSBListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (actionListener != null) {
				// Passes -1 in place of a progress value when the drag ends, which sets it apart
				// from the per-step calls that send the progress.
				actionListener.onToolButtonClick(EnumReaderButton.ReadProgresseSeekBar, seekBar, -1);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are reported, so the constructor's setProgress call sends no page
            // change.
            if(fromUser) {
            	// Adds startPage back to turn the bar offset into a page number for the label.
            	int pageNo = mBookReaderInfo.startPage + progress;
    			btnGotoPage.setText(pageNo + "/" + mBookReaderInfo.pageCount);
    			actionListener.onToolButtonClick(EnumReaderButton.ReadProgresseSeekBar, seekBar, progress);
            }
		}
	};
	
	private View.OnClickListener gotoPageListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(actionListener != null) {
				// Sends 0 as the value, so the button's text is not passed on.
				actionListener.onToolButtonClick(EnumReaderButton.PageNum, v, 0);
			}
		}
	};
}
