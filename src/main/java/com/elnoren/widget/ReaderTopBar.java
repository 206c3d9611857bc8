/*
 * A reader's top toolbar that styles itself and routes taps based on two things: whether the open
 * book is reflowable, and which of two read modes (0 or 1) the settings hold. initData fills in
 * the title and shows either the reflow buttons (catalog and settings) or the fixed-layout back
 * button. It then calls changeReadMode to pick backgrounds and icons. setBookmarkBtnImage
 * refreshes only the bookmark icon for non-reflow books. All four button fields must be non-null
 * when onFinishInflate registers this view as their click listener, and mBookReaderInfo must be
 * set before initData or changeReadMode runs.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnoren.reader.bookreader.EnumReaderButton;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ReaderTopBar extends BaseReaderLayout implements View.OnClickListener {

	public ReaderTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageButton btn_read_settings;
	
	public Button ibtn_read_back;

	 public TextView book_name;
	 
	 public ImageButton epub_go_category_button;
	 
	 public ImageButton go_bookmarks_button;
	 
	 /**
	  * Read mode 0 selects day drawables and mode 1 selects night drawables; any other value
	  * leaves the background and icons unchanged. Fixed-layout books restyle the back button's
	  * left compound drawable and pick the bookmark icon by whether the current page already has a
	  * bookmark. Any Throwable, including one from a null button field, is caught and printed, so
	  * a styling failure does not reach the caller.
	  */
	 @Override
	 public void changeReadMode(){
		try{
		    super.changeReadMode();
	        if(mBookReaderInfo.isReflowBook()){
				if (mBookReaderInfo.settings.getReadMode() == 0) {
					setBackgroundResource(R.drawable.epub_top_background);
					go_bookmarks_button.setImageResource(R.drawable.btn_bookmark_normal);
					btn_read_settings.setImageResource(R.drawable.btn_read_settings);
					epub_go_category_button.setImageResource(R.drawable.go_category_button_new);
				} else if (mBookReaderInfo.settings.getReadMode() == 1) {
					setBackgroundResource(R.drawable.epub_top_background_night);
					go_bookmarks_button.setImageResource(R.drawable.btn_bookmark_night);
					btn_read_settings.setImageResource(R.drawable.btn_read_settings_night);
					epub_go_category_button.setImageResource(R.drawable.go_category_button_new_night);
				}
				// For reflow books the title that initData set is hidden here in every read mode.
				book_name.setVisibility(View.GONE);
			} else {
				if (mBookReaderInfo.settings.getReadMode() == 0) {
					setBackgroundResource(R.drawable.reader_toolbar_top_bg);
					ibtn_read_back.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.read_back), null, null, null);
					if(mBookReaderInfo.hasBookmark(mBookReaderInfo.currentPageInfo)) {
						go_bookmarks_button.setImageResource(R.drawable.bookmark_added);
					}else{
						go_bookmarks_button.setImageResource(R.drawable.bookmark_add);
					}
				} else if (mBookReaderInfo.settings.getReadMode() == 1) {
					setBackgroundResource(R.drawable.reader_toolbar_top_bg_night);
				    ibtn_read_back.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.read_back_night), null, null, null);
				    if(mBookReaderInfo.hasBookmark(mBookReaderInfo.currentPageInfo)) {
						go_bookmarks_button.setImageResource(R.drawable.bookmark_added_night);
					}else{
						go_bookmarks_button.setImageResource(R.drawable.bookmark_add_night);
					}
				}
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	@Override
	public void hidden() {
		super.hidden();
		showView(ReaderTopBar.this, false, -1);
	}
	
	/**
	 * Lets callers toggle the catalog button separately from initData, which otherwise sets its
	 * visibility from the reflow flag.
	 */
	public void hiddenEpubCategory(){
		epub_go_category_button.setVisibility(View.GONE);
	}
	
	@Override
	public void initData() {
		super.initData();
		
		String bookTitle = mBookReaderInfo.bookTitle;
		if (bookTitle != null){
			book_name.setText(bookTitle);
		}
		if(mBookReaderInfo.isReflowBook()){
		    ibtn_read_back.setVisibility(View.GONE);
		    epub_go_category_button.setVisibility(View.VISIBLE);
		    btn_read_settings.setVisibility(View.VISIBLE);
		    changeReadMode();
		}else{
			ibtn_read_back.setVisibility(View.VISIBLE);
			epub_go_category_button.setVisibility(View.GONE);
			btn_read_settings.setVisibility(View.GONE);
			// For non-reflow books the bookmark icon is set here and again inside changeReadMode,
			// with the same mode and bookmark checks.
			setBookmarkBtnImage();
			changeReadMode();
		}
	}

	@Override
	public void onClick(View v) {
		// Enter and exit instrumentation calls bracket the handler; a view that matches none of
		// the four buttons passes through with no action.
		NBSActionInstrumentation.onClickEventEnter(v);
		if (v == ibtn_read_back) {
			mActionListener.onBack();
		} else if (v == go_bookmarks_button) {
			// The same bookmark button reports EpubBookMark for reflow books and BookMark
			// otherwise, so the listener can tell the two bookmark flows apart.
			if(mBookReaderInfo.isReflowBook()){
				mActionListener.onToolButtonClick(EnumReaderButton.EpubBookMark, v, 0);
			}else{
				mActionListener.onToolButtonClick(EnumReaderButton.BookMark, v, 0);
			}
		} else if (v == epub_go_category_button) {
			mActionListener.onToolButtonClick(EnumReaderButton.EpubCatalog, v, 0);
		}
		else if (v == btn_read_settings) {
			mActionListener.onToolButtonClick(EnumReaderButton.EpubSetting, v, 0);
		}
		NBSActionInstrumentation.onClickEventExit();
	}
	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		ibtn_read_back.setOnClickListener(this);
		go_bookmarks_button.setOnClickListener(this);
		epub_go_category_button.setOnClickListener(this);
		btn_read_settings.setOnClickListener(this);
	}
	
	/**
	 * Returns early for reflow books, whose bookmark icon depends only on read mode in
	 * changeReadMode. Otherwise, for example, read mode 1 with a bookmark on the current page
	 * gives bookmark_added_night, and a mode other than 0 or 1 leaves the icon as it was.
	 */
	public void setBookmarkBtnImage(){
		if(mBookReaderInfo.isReflowBook()){
			return;
		}
		boolean value = mBookReaderInfo.hasBookmark(mBookReaderInfo.currentPageInfo);
		if(mBookReaderInfo.settings.getReadMode() == 0){
			if(value) {
				go_bookmarks_button.setImageResource(R.drawable.bookmark_added);
			}else{
				go_bookmarks_button.setImageResource(R.drawable.bookmark_add);
			}
		}else if(mBookReaderInfo.settings.getReadMode() == 1){
		    if(value) {
		    	go_bookmarks_button.setImageResource(R.drawable.bookmark_added_night);
			}else{
				go_bookmarks_button.setImageResource(R.drawable.bookmark_add_night);
			}
		}
	}

	@Override
	public void show() {
		super.show();
		showView(ReaderTopBar.this, true, -1);
	}
	
	public void showEpubCategory(){
		epub_go_category_button.setVisibility(View.VISIBLE);
	}

	public ReaderTopBar(Context context) {
		super(context);
	}
}
