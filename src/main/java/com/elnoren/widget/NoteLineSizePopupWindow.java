/*
 * Popup that lists note line sizes for the reader. The adapter must be supplied through
 * setNoteLineSizeAdapter before initViews. initViews attaches the adapter to the list, sets the
 * item listener and picks the day or night background. Tapping a row reports its position to the
 * hosting PageModeCallback as EnumReaderButton.NoteLineSize and dismisses the popup.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elnoren.reader.QuickActionView;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.PageModeCallback;
import com.elnoren.reader.note.LineSizeAdapter;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

public class NoteLineSizePopupWindow extends QuickActionView {
    private Context mContext;
	private LineSizeAdapter mAdapter;
    private RelativeLayout mLayoutNoteLineSizeWinBack;
    private ListView lvNoteLineSizeList;
    private int mReadMode = 0;
    private PageModeCallback actionListener;
    
    /**
     * The context must implement PageModeCallback, since it is cast here and receives the chosen
     * row.
     */
    public NoteLineSizePopupWindow(Context context, View anchor, View pop) {
		super(anchor, pop);
		this.mContext = context;
		actionListener = (PageModeCallback) context;
		setMode(1);
	}
    
  	private void injectViews() {
  		mLayoutNoteLineSizeWinBack = (RelativeLayout) mPopubView.findViewById(R.id.win_back);
  		lvNoteLineSizeList = (ListView) mPopubView.findViewById(R.id.note_line_size_list);
  	}
  	
  	/**
  	 * Reads mReadMode once during initViews; 1 selects the night background.
  	 */
  	private void adjustViews() {
		if (mReadMode == 1) {
			mLayoutNoteLineSizeWinBack.setBackgroundResource(R.drawable.epub_lum_back_nightmode);
		} else {
			mLayoutNoteLineSizeWinBack.setBackgroundResource(R.drawable.epub_lum_back);
		}
	}
  	
  	@Override
  	public void initViews() {
  		super.initViews();
  		injectViews();
  		
  		lvNoteLineSizeList.setAdapter(mAdapter);
  		lvNoteLineSizeList.setOnItemClickListener(new NoteLineSizeItemClickListener());

  		adjustViews();
  	}
  	@NBSInstrumented
  	public class NoteLineSizeItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * The row position, not a size value, is passed on, so its meaning depends on the
		 * adapter's row order.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			NBSActionInstrumentation.onItemClickEnter(view,position,this);
			actionListener.onToolButtonClick(EnumReaderButton.NoteLineSize, view, position);
			dismiss();
			NBSActionInstrumentation.onItemClickExit();
		}
	};
	
	/**
	 * The adapter is only stored here. It reaches the ListView in initViews, so setting it after
	 * that does not change a shown list.
	 */
	public void setNoteLineSizeAdapter(LineSizeAdapter adapter) {
		this.mAdapter = adapter;	
	}
	
	/**
	 * Read only by adjustViews during initViews.
	 */
	public void setReadMode(int readMode) {
		this.mReadMode = readMode;
	}
}
