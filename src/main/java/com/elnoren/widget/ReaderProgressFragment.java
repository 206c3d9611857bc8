/*
 * Page-jump panel fragment: a seek bar, a "page/total" label, previous and next arrows, and the
 * catalog title of the chosen page. Its one piece of state is pageNo; the seek position is pageNo
 * minus startPage. Drags, arrow taps and updateBookIndex each change pageNo, the bar and the label
 * together, and report ReadProgresseSeekBar to the PageModeCallback. setBookReaderInfo must be
 * called before onCreateView, because initViews reads the controller with no null check. The theme
 * is chosen by matching the reader background against four colours.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.PageModeCallback;
import com.elnoren.reader.document.bookCatelog;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class ReaderProgressFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Longer titles keep 15 characters plus "..."; a 20-character title becomes 18 characters.
	 */
	private static final int TITLE_LIMIT_COUNT = 16;
	/**
	 * Public field for the NBS agent; nothing in this class reads it.
	 */
	public NBSTraceUnit _nbs_trace;
	private TextView titleTv;
	private BookReaderController mBookReaderInfo;
	private View root;
	private SeekBar sbReadProgress;
	private TextView btnGotoPage;
	private ImageView leftIv;
	private ImageView rightIv;
	private PageModeCallback actionListener;
	private LinearLayout bgLayout;

	private int pageNo;// 章节拖动的选中的页面
	private Context mContext;

	private void initViews() {
		// The theme and colour code below resolves resources through mContext, so this assignment
		// must come first.
		mContext = getActivity();
		sbReadProgress = (SeekBar) root
				.findViewById(R.id.epub_sb_read_progress);
		btnGotoPage = (TextView) root.findViewById(R.id.epub_goto_page);
		titleTv = (TextView) root.findViewById(R.id.titleTv);
		leftIv = (ImageView) root.findViewById(R.id.leftIv);
		rightIv = (ImageView) root.findViewById(R.id.rightIv);
		bgLayout=(LinearLayout)root.findViewById(R.id.read_progress_bg_layout);
		// The listener is attached before updateBookIndex calls setProgress; that programmatic
		// change arrives with fromUser false and is ignored.
		sbReadProgress.setOnSeekBarChangeListener(onReadProgressChangedListener);
		updateBookIndex();
		leftIv.setOnClickListener(this);
		rightIv.setOnClickListener(this);
		// changeTheme comes after updateBookIndex because it calls changeLeftRightState, which
		// reads the pageNo set there.
		changeTheme();
		// Returning true consumes every touch on the panel, so touches do not reach the views
		// beneath it.
		root.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * At or below page 1 the left arrow is made unclickable; at or past pageCount the right one
	 * is. Only the middle branch makes them clickable again. When pageCount is 1 or less, only the
	 * first branch runs. Read mode 0 uses one icon set and every other mode the other.
	 */
	private void changeLeftRightState() {
		if (pageNo <= 1) {
			if(mBookReaderInfo.settings.getReadMode()==0){
				leftIv.setImageResource(R.drawable.epub_arrow_left_white);
				rightIv.setImageResource(R.drawable.epub_arrow_right);
			}else{
				rightIv.setImageResource(R.drawable.epub_arrow_right_white);
				leftIv.setImageResource(R.drawable.epub_arrow_left_white_not_enabled);
			}
			leftIv.setClickable(false);
		} else if (pageNo >= mBookReaderInfo.pageCount) {
			if(mBookReaderInfo.settings.getReadMode()==0){
				rightIv.setImageResource(R.drawable.epub_arrow_right_white);
				leftIv.setImageResource(R.drawable.epub_arrow_left);
			}else{
				leftIv.setImageResource(R.drawable.epub_arrow_left_white);
				rightIv.setImageResource(R.drawable.epub_arrow_right_white_not_enabled);
			}
			rightIv.setClickable(false);
		} else {
			if(mBookReaderInfo.settings.getReadMode()==0){
				leftIv.setImageResource(R.drawable.epub_arrow_left);
				rightIv.setImageResource(R.drawable.epub_arrow_right);
			}else{
				leftIv.setImageResource(R.drawable.epub_arrow_left_white);
				rightIv.setImageResource(R.drawable.epub_arrow_right_white);
			}
			leftIv.setClickable(true);
			rightIv.setClickable(true);
		}
	}

	private SeekBar.OnSeekBarChangeListener onReadProgressChangedListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (actionListener != null) {
				// pageNo is recomputed from the final position; this handler does nothing when no
				// listener is set.
				pageNo = seekBar.getProgress()
						+ mBookReaderInfo.startPage;
				actionListener.onToolButtonClick(
						EnumReaderButton.ReadProgresseSeekBar, seekBar, -1);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (!fromUser)
				return;
			// With progress 45 and startPage 10, pageNo becomes 55 and the label reads "55/200"
			// for pageCount 200.
			pageNo = progress + mBookReaderInfo.startPage;
			changeLeftRightState();
			btnGotoPage.setText(pageNo + "/" + mBookReaderInfo.pageCount);
			actionListener.onToolButtonClick(
					EnumReaderButton.ReadProgresseSeekBar, seekBar, progress);

		}
	};

	/**
	 * Dark text and the day seek style, used for the light backgrounds; setWhiteTheme uses lighter
	 * text and the night style on black.
	 */
	private void setDarkTheme(){
		changeLeftRightState();
		titleTv.setTextColor(mContext.getResources().getColor(R.color.color_666666));
		btnGotoPage.setTextColor(mContext.getResources().getColor(R.color.color_666666));
		setSeekBarStyle(R.drawable.epub_seekbar_style_ep);
	}
	private void setSeekBarStyle(int progressStyle){
		// A fresh drawable has empty bounds until the next layout, so the old bounds are copied
		// over to keep the track drawn.
		Rect progressbounds = sbReadProgress.getProgressDrawable().getBounds();//保存当前状态，
		sbReadProgress.setProgressDrawable(mContext.getResources().getDrawable(progressStyle));
		sbReadProgress.getProgressDrawable().setBounds(progressbounds);//重新设置回去。
	}
	
	private void setWhiteTheme(){
		changeLeftRightState();
		titleTv.setTextColor(mContext.getResources().getColor(R.color.color_999999));
		btnGotoPage.setTextColor(mContext.getResources().getColor(R.color.color_999999));
		setSeekBarStyle(R.drawable.epub_seekbar_night_style_ep);
	}
	public void changeTheme(){
		// Colours are compared as resolved ints. A background matching none of the four leaves the
		// panel's background and styles unchanged.
		if(mContext.getResources().getColor(R.color.color_f5f6f8)==mBookReaderInfo.settings.getBackgroundColor()){
			bgLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			setDarkTheme();
		}else if(mContext.getResources().getColor(R.color.epub_black_bg_color)==mBookReaderInfo.settings.getBackgroundColor()){
			bgLayout.setBackgroundColor(mContext.getResources().getColor(R.color.epub_black_title_bar_bg_color));
			setWhiteTheme();
		}else if(mContext.getResources().getColor(R.color.color_faf3e3)==mBookReaderInfo.settings.getBackgroundColor()){
			bgLayout.setBackgroundColor(mContext.getResources().getColor(R.color.yellow_f8f4ec));
			setDarkTheme();
		}else if(mContext.getResources().getColor(R.color.color_add0b2)==mBookReaderInfo.settings.getBackgroundColor()){
			bgLayout.setBackgroundColor(mContext.getResources().getColor(R.color.green_cbe9cf));
			setDarkTheme();
		}
		
	}

	public void setActionListener(PageModeCallback actionListener) {
		this.actionListener = actionListener;
	}

	public void setBookIndex(String name) {
		// An empty name leaves the previous title in place.
		if (!StringUtils3.isEmpty(name)) {
			// 限制最多字数
			if (name.length() > TITLE_LIMIT_COUNT) {
				titleTv.setText(name.substring(0,TITLE_LIMIT_COUNT-1) + "...");
			} else {
				titleTv.setText(name);
			}

		}
	}
	public void setBookReaderInfo(BookReaderController mBookReaderInfo) {
		this.mBookReaderInfo = mBookReaderInfo;
	}


	public void updateBookIndex() {
		// With no current page info, pageNo keeps its previous value.
		if (mBookReaderInfo.currentPageInfo != null) {
			pageNo = mBookReaderInfo.currentPageInfo.pageNo;

			int pageType = mBookReaderInfo.currentPageInfo.pageType;
			// 正文之前的页从第一页开始，正文之后的页定位到末尾
			if (pageType < 6) {
				pageNo = 1;
			} else if (pageType > 6) {
				// With pageCount 200 and startPage 10, a type-9 page gives pageNo 190 and progress
				// 180; type 6 keeps the real page number.
				pageNo = mBookReaderInfo.pageCount - mBookReaderInfo.startPage;
			}
		}
		sbReadProgress.setMax(mBookReaderInfo.pageCount - mBookReaderInfo.startPage);
		sbReadProgress.setProgress(pageNo - mBookReaderInfo.startPage);
		btnGotoPage.setText(pageNo + "/" + mBookReaderInfo.pageCount);

		// The title shows the catalog entry for pageNo; with no entry, the old title stays.
		bookCatelog catelog = mBookReaderInfo.readerView.getCatelog(pageNo);
		if (catelog != null) {
			setBookIndex(catelog.title);
		}

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Tracing starts before super so the whole creation is measured.
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The begin and end calls bracket inflation and initViews for the NBS agent.
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
				"com.elnoren.widget.ReaderProgressFragment", container);
		root = inflater.inflate(R.layout.epub_read_progress, container, false);
		initViews();
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
				"com.elnoren.widget.ReaderProgressFragment");
		return root;
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
				"com.elnoren.widget.ReaderProgressFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
				"com.elnoren.widget.ReaderProgressFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
				"com.elnoren.widget.ReaderProgressFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(),
				"com.elnoren.widget.ReaderProgressFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		// Taps are bounds-checked again, so an arrow at either end does nothing. From page 55 with
		// startPage 10, left gives pageNo 54 and progress 44.
		if (v == leftIv && pageNo > 1) {
			pageNo--;
			int progress = this.pageNo - mBookReaderInfo.startPage;
			// setProgress is programmatic, so the seek listener ignores it; the action is reported
			// explicitly below with -1.
			sbReadProgress.setProgress(progress);
			btnGotoPage.setText(pageNo + "/" + mBookReaderInfo.pageCount);
			if (actionListener != null)
				actionListener.onToolButtonClick(
						EnumReaderButton.ReadProgresseSeekBar, sbReadProgress,
						-1);
		} else if (v == rightIv && pageNo < mBookReaderInfo.pageCount) {
			// The label is set before the progress here; the order has no effect because the seek
			// listener skips programmatic changes.
			pageNo++;
			btnGotoPage.setText(pageNo + "/" + mBookReaderInfo.pageCount);
			int progress = this.pageNo - mBookReaderInfo.startPage;
			sbReadProgress.setProgress(progress);
			if (actionListener != null)
				actionListener.onToolButtonClick(
						EnumReaderButton.ReadProgresseSeekBar, sbReadProgress,
						-1);
		}
		NBSActionInstrumentation.onClickEventExit();
	}
}
