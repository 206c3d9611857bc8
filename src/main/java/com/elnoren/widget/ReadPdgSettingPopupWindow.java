/*
 * Shows a bottom popup with two radio groups, one for the page-turning mode and one for the
 * screen-off timeout, and reports each choice to the hosting context. The context must implement
 * PageModeCallback. The constructor reads the current settings from it and checks the matching
 * buttons. A single shared listener turns a checked button id into a mode value, passes it to
 * onToolButtonClick, then closes the popup.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.PageModeCallback;
import com.gartetor.R;

public class ReadPdgSettingPopupWindow extends PopupWindow {

	private Context mContext;
	private PageModeCallback actionListener;

	private RadioGroup rgPageTurningMode;
	private RadioGroup rgScreenCloseMode;
	private RadioButton[] rbPageTurningModes;
	private RadioButton[] rbScreenCloseModes;

	private BookReaderController mBookReaderInfo;


	public ReadPdgSettingPopupWindow(Context context, int layoutID) {
		super(context);
		mContext = context;
		// The cast throws ClassCastException unless the context implements PageModeCallback.
		this.actionListener = (PageModeCallback) context;
		mBookReaderInfo = actionListener.getReaderSettings();
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup contentView = (ViewGroup) mInflater.inflate(layoutID, null);

		setContentView(contentView);
		// -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the popup spans the screen width and is as
		// tall as its content.
		setWidth(-1);
		setHeight(-2);
		setFocusable(true);
		setAnimationStyle(R.style.popupwindow_bottom_anmation);
		rgPageTurningMode = (RadioGroup) contentView.findViewById(R.id.rg_page_mode);
		rgScreenCloseMode = (RadioGroup) contentView.findViewById(R.id.rg_screen_close_mode);
		rgPageTurningMode.setOnCheckedChangeListener(onCheckedChangeListener);
		rgScreenCloseMode.setOnCheckedChangeListener(onCheckedChangeListener);

		// Array indices are the stored mode values: page modes 0 to 2, screen-close modes 0 to 2,
		// and the no-timeout button at index 4.
		rbPageTurningModes = new RadioButton[3];
		rbScreenCloseModes = new RadioButton[5];
		rbPageTurningModes[0] = (RadioButton) contentView.findViewById(R.id.rb_page_mode_hor);
		rbPageTurningModes[1] = (RadioButton) contentView.findViewById(R.id.rb_page_mode_book);
		rbPageTurningModes[2] = (RadioButton) contentView.findViewById(R.id.rb_page_mode_ver);

		rbScreenCloseModes[0] = (RadioButton) contentView.findViewById(R.id.rb_screen_close_time_sys);
		rbScreenCloseModes[1] = (RadioButton) contentView.findViewById(R.id.rb_screen_close_time_5m);
		rbScreenCloseModes[2] = (RadioButton) contentView.findViewById(R.id.rb_screen_close_time_10m);
		rbScreenCloseModes[4] = (RadioButton) contentView.findViewById(R.id.rb_screen_close_time_not);
		setPageTurningMode(mBookReaderInfo.settings.getPageMode());
		setScreenCloseMode(mBookReaderInfo.settings.getScreenCloseMode());
	}

	private void setPageTurningMode(int mode) {
		// An out-of-range mode leaves every page button unchecked.
		if (mode >= 0 && mode < rbPageTurningModes.length) {
			rbPageTurningModes[mode].setChecked(true);
		}
	}

	private void setScreenCloseMode(int mode) {
		// Values 0, 1 and 2 check the matching button. Any larger value checks index 4, for
		// example the 100 the listener sends for no timeout. Negative values check nothing.
		if (mode >= 0 && mode <= 2) {
			rbScreenCloseModes[mode].setChecked(true);
		} else if (mode > 2) {
			rbScreenCloseModes[4].setChecked(true);
		}
	}

	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (actionListener == null) return;
			// Both groups share this listener, so the group id decides which setting the checked
			// id belongs to. The page values 0, 1 and 2 match the indices used in
			// setPageTurningMode.
			if (group.getId() == R.id.rg_page_mode) {
				if (checkedId == R.id.rb_page_mode_book) {
					actionListener.onToolButtonClick(EnumReaderButton.PageMode, group, 1);
				} else if (checkedId == R.id.rb_page_mode_hor) {
					actionListener.onToolButtonClick(EnumReaderButton.PageMode, group, 0);
				} else if (checkedId == R.id.rb_page_mode_ver) {
					actionListener.onToolButtonClick(EnumReaderButton.PageMode, group, 2);
				}

			} else if (group.getId() == R.id.rg_screen_close_mode) {
				if (checkedId == R.id.rb_screen_close_time_sys) {
					actionListener.onToolButtonClick(EnumReaderButton.ScreenCloseMode, group, 0);
				} else if (checkedId == R.id.rb_screen_close_time_5m) {
					actionListener.onToolButtonClick(EnumReaderButton.ScreenCloseMode, group, 1);
				} else if (checkedId == R.id.rb_screen_close_time_10m) {
					actionListener.onToolButtonClick(EnumReaderButton.ScreenCloseMode, group, 2);
				} else if (checkedId == R.id.rb_screen_close_time_not) {
					actionListener.onToolButtonClick(EnumReaderButton.ScreenCloseMode, group, 100);
				}
			}
			// Any checked change in either group closes the popup, even when the id matched none
			// of the branches.
			dismiss();
		}
	};

}
