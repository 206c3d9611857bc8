/*
 * A popup with a brightness seek bar and four background-color choices: white, yellow, green and
 * dark. The constructor requires the context to implement PageModeCallback, reads the reader
 * settings from it, inflates the layout and wires the controls. Seek bar changes go straight to
 * the host through onToolButtonClick. A color click marks that control selected, repaints the
 * panel and tells the optional onColorSelectChanged listener. changeTheme does the same marking
 * from the stored background color, without notifying anyone.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.PageModeCallback;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Popup for adjusting the reader's brightness and background color.
 */
@NBSInstrumented
public class EpubLightnessPopupWindow extends PopupWindow implements View.OnClickListener {

	/**
	 * Optional; while it is null, a color click only changes how the popup looks.
	 */
	private onColorSelectChanged mOnColorSelectChanged;
	private Context mContext;
	private TextView whiteTv;
	private TextView yellowTv;
	private TextView greenTv;
	private ImageButton blackIbn;
	private SeekBar sbLightness;
	private BookReaderController mBookReaderInfo;
	private PageModeCallback actionListener;
	private ImageView lowDarkIv;
	private ImageView highBrightIv;
	private View light_adjust_view;

	public EpubLightnessPopupWindow(Context context, int layoutId) {
		super(context);

		mContext = context;
		// Throws ClassCastException if the context does not implement PageModeCallback.
		actionListener = (PageModeCallback) context;
		mBookReaderInfo = actionListener.getReaderSettings();

		View contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
		setContentView(contentView);
		
		// Not focusable, so the window underneath keeps key input while the popup is shown.
		setFocusable(false);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		light_adjust_view  = contentView.findViewById(R.id.light_adjust_view);

		sbLightness = (SeekBar) contentView.findViewById(R.id.sb_light_adjust);
		whiteTv = (TextView) contentView.findViewById(R.id.tv_white);
		yellowTv = (TextView) contentView.findViewById(R.id.tv_yellow);
		greenTv = (TextView) contentView.findViewById(R.id.tv_green);
		blackIbn = (ImageButton) contentView.findViewById(R.id.ib_dark);
		lowDarkIv = (ImageView) contentView.findViewById(R.id.lum_dark);
		highBrightIv = (ImageView) contentView.findViewById(R.id.lum_light);
		sbLightness.setOnSeekBarChangeListener(mLightnessSBListener);
		// The maximum is raised before the progress is set, since SeekBar clamps progress to its
		// default maximum of 100. Because the listener is already attached, a stored alpha other
		// than 0 fires onProgressChanged once here, with fromUser false.
		sbLightness.setMax(255);
		sbLightness.setProgress(mBookReaderInfo.settings.getAlpha());

		setThumbTheme();
		whiteTv.setOnClickListener(this);
		yellowTv.setOnClickListener(this);
		greenTv.setOnClickListener(this);
		blackIbn.setOnClickListener(this);
		// Runs last, after every view it touches has been looked up.
		changeTheme();
	}

	private SeekBar.OnSeekBarChangeListener mLightnessSBListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// Forwards every change, including programmatic ones, because fromUser is not checked.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			actionListener.onToolButtonClick(EnumReaderButton.LightnessSeekBar, seekBar, progress);
		}
	};

	private void setThumbTheme() {
	}

	/**
	 * Compares the stored background color with four resource colors. If none matches, the
	 * selection and the panel stay as they were. The panel is painted with its own colors, for
	 * example yellow_f8f4ec when the stored color is color_faf3e3.
	 */
	public void changeTheme(){
		if(mContext.getResources().getColor(R.color.color_f5f6f8) == mBookReaderInfo.settings.getBackgroundColor()){
			setWhite();
		}else if(mContext.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo.settings.getBackgroundColor()){
			setDark();
		}else if(mContext.getResources().getColor(R.color.color_faf3e3) == mBookReaderInfo.settings.getBackgroundColor()){
			setYellow();
		}else if(mContext.getResources().getColor(R.color.color_add0b2) == mBookReaderInfo.settings.getBackgroundColor()){
			setGreen();
		}
	}
	
	/**
	 * The listener gets type 1 for dark and 0 for the three light choices, and the same color
	 * values changeTheme compares against. Nothing is written to the settings here.
	 */
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		if (v == whiteTv) {
			setWhite();
			if(mOnColorSelectChanged != null){
				mOnColorSelectChanged.onColorSelectChanged(0, mContext.getResources().getColor(R.color.color_f5f6f8));
			}
		} else if (v == blackIbn) {
			setDark();
			if(mOnColorSelectChanged != null){
				mOnColorSelectChanged.onColorSelectChanged(1, mContext.getResources().getColor(R.color.epub_black_bg_color));
			}
		} else if (v == greenTv) {
			setGreen();
			if(mOnColorSelectChanged != null){
				mOnColorSelectChanged.onColorSelectChanged(0, mContext.getResources().getColor(R.color.color_add0b2));
			}
		} else if (v == yellowTv) {
			setYellow();
			if(mOnColorSelectChanged != null){
				mOnColorSelectChanged.onColorSelectChanged(0, mContext.getResources().getColor(R.color.color_faf3e3));
			}
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * Used on the light backgrounds; setWhiteIcon is its counterpart on the dark one.
	 */
	private void setDarkIcon(){
		lowDarkIv.setImageResource(R.drawable.lightness_dark);
		highBrightIv.setImageResource(R.drawable.lightness_bright);
	}
	
	private void setWhiteIcon() {
		lowDarkIv.setImageResource(R.drawable.low_white);
		highBrightIv.setImageResource(R.drawable.high_bright);
	}
	/**
	 * Each of the four setters selects exactly one control and clears the other three.
	 */
	private void setWhite() {
		whiteTv.setSelected(true);
		yellowTv.setSelected(false);
		greenTv.setSelected(false);
		blackIbn.setSelected(false);
		light_adjust_view.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		setDarkIcon();
	}

	private void setDark() {
		whiteTv.setSelected(false);
		yellowTv.setSelected(false);
		greenTv.setSelected(false);
		blackIbn.setSelected(true);
		light_adjust_view.setBackgroundColor(mContext.getResources().getColor(R.color.epub_black_bg_color));
		setWhiteIcon();
	}

	private void setYellow() {
		whiteTv.setSelected(false);
		yellowTv.setSelected(true);
		greenTv.setSelected(false);
		blackIbn.setSelected(false);
		light_adjust_view.setBackgroundColor(mContext.getResources().getColor(R.color.yellow_f8f4ec));
		setDarkIcon();
	}

	private void setGreen() {
		whiteTv.setSelected(false);
		yellowTv.setSelected(false);
		greenTv.setSelected(true);
		blackIbn.setSelected(false);
		light_adjust_view.setBackgroundColor(mContext.getResources().getColor(R.color.green_cbe9cf));
		setDarkIcon();
	}
	
	public void setOnColorSelectChanged(onColorSelectChanged onColorSelectChanged) {
		mOnColorSelectChanged = onColorSelectChanged;
	}
	
	public interface onColorSelectChanged{
		public void onColorSelectChanged(int type, int color);
		
	}
}
