/*
 * Builds and drives the bookmark panel of the reader. It inflates a layout holding an edit button,
 * a bookmark list and an empty-state view, and binds a PdgBookmarkAdapterEx to the list. The
 * hosting Context also serves as the PageModeCallback. Its reader settings decide the list's
 * selector, divider and text colours, by comparing the current background colour with known theme
 * colours. Tapping a row sends that bookmark's page type and number to the callback, and the edit
 * button switches the adapter's edit state and the catalog's back button together; deletions and
 * changes reported by the adapter refresh the empty-state view.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.reader.bookreader.PageModeCallback;
import com.elnoren.reader.document.PageInfo;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class PdgBookmarkManager {
	
	private Context context;
	private View rootView;
	private Button editBookmarksButton;
	private ListView bookmarkslist;
	private PageModeCallback actionListener;
	private PdgBookmarkAdapterEx bookmarkAdapter = null;
	/**
	 * Tracks whether the list is in edit mode; the edit button flips it together with
	 * bookmarkAdapter.isEditable and the button label.
	 */
	private boolean isBookmarkEditable = false;
	private View vNoBookmark;
	private BookCatalogManager mBookCatalogManager;
	
	private BookReaderController mBookReaderInfo;
	
	public PdgBookmarkManager(Context context, int resource, PdgBookmarkAdapterEx bookmarkAdapter) {
		this.context = context;
		// The context must implement PageModeCallback or this cast throws ClassCastException; the
		// settings read on the next line are kept for all later styling.
		actionListener = (PageModeCallback) context;
		mBookReaderInfo = actionListener.getReaderSettings();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.rootView = inflater.inflate(resource, null);
		this.editBookmarksButton = (Button) this.rootView.findViewById(R.id.editbookmark);
		this.bookmarkslist = (ListView) this.rootView.findViewById(R.id.bookmarkslist);
		vNoBookmark = this.rootView.findViewById(R.id.vNoBookmark);
		this.bookmarkAdapter = bookmarkAdapter;
		this.bookmarkAdapter.isTitleEditable = false;
		// The listener fields are instance initialisers, which run before the constructor body, so
		// onDeleteBookmarkListener is already assigned here.
		this.bookmarkAdapter.setOnDeleteBookmarkListener(onDeleteBookmarkListener);
		
		this.bookmarkslist.setAdapter(this.bookmarkAdapter);
		
		// Shows the empty-state view at once when the adapter starts with no rows.
		setNoBookMarkViewVisibility();
		
		this.editBookmarksButton.setOnClickListener(onEditButtonClickListener);
		this.bookmarkslist.setOnItemClickListener(onBookmarkItemClickListener);
		
		changeStyle();
	}
	
	private void changeStyle(){
		// Reflow books get a selector and divider chosen per background theme; other books always
		// get the default catalog selector.
		if(mBookReaderInfo.isReflowBook()){
			changeListViewSelector();
		}else{
			this.bookmarkslist.setSelector(R.drawable.read_catalog_selector);
		}
	}
	
	/**
	 * 改变列表分割线和文字颜色
	 */
	public void changeDividerAndTextColor() {
		int nightModeTextColor = context.getResources().getColor(R.color.color_cccccc);
		int normalModeTextColor = Color.rgb(0x33, 0x33, 0x33);

		// Night mode is recognised only by exact equality between the reader background and the
		// night background colour. Any other background, including yellow and green, gets the dark
		// grey text: Color.rgb(0x33, 0x33, 0x33) yields 0xFF333333.
		if (context.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo.settings.getBackgroundColor()
				) {// 夜间模式

			bookmarkAdapter.setNightModeTextColor(nightModeTextColor);
		} else {// 日间模式
			bookmarkAdapter.setNormalModeTextColor(normalModeTextColor);
		}
		// Rebinds the visible rows so they pick up the new text colour.
		bookmarkAdapter.notifyDataSetChanged();
	}
	
	public void changeListViewSelector() {
		// Example: with the yellow background only the third comparison matches, so the list gets
		// the yellow selector with the white divider. A background matching none of the four
		// leaves selector and divider as they were, but text colours below are still updated.
		if (context.getResources().getColor(R.color.color_f5f6f8) == mBookReaderInfo.settings.getBackgroundColor()
				) {// 白天
			bookmarkslist.setSelector(R.drawable.read_catalog_selector);
			bookmarkslist.setDivider(context.getResources().getDrawable(R.drawable.listview_white_divider_color));
			bookmarkslist.setDividerHeight(1);
		} else if (context.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo
				.settings.getBackgroundColor()
				) {// 夜间模式
			bookmarkslist.setSelector(R.drawable.read_catalog_dark_selector);
			bookmarkslist.setDivider(context.getResources().getDrawable(R.drawable.listview_night_divider_color));
			bookmarkslist.setDividerHeight(1);
		} else if (context.getResources().getColor(R.color.color_faf3e3) == mBookReaderInfo.settings.getBackgroundColor()
				) {// 黄色
			bookmarkslist.setSelector(R.drawable.read_catalog_yellow_selector);
			bookmarkslist.setDivider(context.getResources().getDrawable(R.drawable.listview_white_divider_color));
			bookmarkslist.setDividerHeight(1);
		} else if (context.getResources().getColor(R.color.color_add0b2) == mBookReaderInfo.settings.getBackgroundColor()
				) {// 绿色
			bookmarkslist.setSelector(R.drawable.read_catalog_green_selector);
			bookmarkslist.setDivider(context.getResources().getDrawable(R.drawable.listview_white_divider_color));
			bookmarkslist.setDividerHeight(1);
		}
		changeDividerAndTextColor();
	}
	
	/**
	 * 获取当前BookmarkView
	 */
	public View getRootView() {
		return rootView;
	}
	
	public void setBookCatalogManager(BookCatalogManager bookCatalogManager) {
		mBookCatalogManager = bookCatalogManager;
	}
	
	/**
	 * 重新设置书签界面adapter
	 */
	public void setBookmarkAdapter(PdgBookmarkAdapterEx adapter) {
		// Replaces the field, attaches the delete listener and shows the new adapter in the list.
		this.bookmarkAdapter = adapter;
		// The delete listener has to be registered again because it belongs to the adapter
		// instance. The empty-state view is not refreshed here, so call
		// setNoBookMarkViewVisibility afterwards if the new adapter's count may differ.
		this.bookmarkAdapter.setOnDeleteBookmarkListener(onDeleteBookmarkListener);
		this.bookmarkslist.setAdapter(this.bookmarkAdapter);
	}
	
	public void setNoBookMarkViewVisibility(){
		// Reads the count of whichever adapter is current, so it is accurate only after any
		// adapter swap has happened.
		if (bookmarkAdapter.getCount() > 0) {
			vNoBookmark.setVisibility(View.GONE);
		} else {
			vNoBookmark.setVisibility(View.VISIBLE);
		}
	}
	
	public void setReaderListener(PageModeCallback actionListener) {
		// Only the callback is replaced; mBookReaderInfo keeps the settings taken from the context
		// in the constructor.
		this.actionListener = actionListener;
	}
	
	private View.OnClickListener onEditButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v);
			InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides any soft keyboard shown for this window before the mode switches.
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

			setNoBookMarkViewVisibility();

			// Entering edit mode sets the adapter flag, rebinds rows, relabels the button to done
			// and hides the catalog back button; leaving reverses each step. mBookCatalogManager
			// is called without a null check, so setBookCatalogManager must run before the first
			// click.
			if (!isBookmarkEditable) {
				bookmarkAdapter.isEditable = true;
				bookmarkAdapter.notifyDataSetChanged();
				isBookmarkEditable = true;
				editBookmarksButton.setText(R.string.done);
				// 隐藏返回按钮
				mBookCatalogManager.hiddenBtnBack();
			} else {
				bookmarkAdapter.isEditable = false;
				bookmarkAdapter.notifyDataSetChanged();
				isBookmarkEditable = false;
				editBookmarksButton.setText(R.string.edit);
				// 显示返回按钮
				mBookCatalogManager.showBtnBack();
			}
			NBSActionInstrumentation.onClickEventExit();
		}
	};
	
	private AdapterView.OnItemClickListener onBookmarkItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
			NBSActionInstrumentation.onItemClickEnter(arg1, position, this);
			// position indexes mBookmarkList directly, so that list must hold entries in the same
			// order the adapter shows them.
			int pageNo = bookmarkAdapter.mBookmarkList.get(position).getPageNo();
			int pageType = bookmarkAdapter.mBookmarkList.get(position).getPageType();
			bookmarkAdapter.mBookmarkList.get(position).getRecord();
			PageInfo pageInfo = new PageInfo(pageType, pageNo);
			// The callback receives a new PageInfo built from the bookmark's type and number.
			actionListener.onPageInfoReady(pageInfo);
			NBSActionInstrumentation.onItemClickExit();
		}
	};
	
	 /** 将书签删除监听加上 */
	private PdgBookmarkAdapterEx.OnBookmarkChangedListener onDeleteBookmarkListener = new PdgBookmarkAdapterEx.OnBookmarkChangedListener() {
		public void onDelete(int pageType, int pageNo) {
			// After a delete the empty-state view is refreshed; if a callback is set, it is then
			// notified with the values (-1, 0).
			setNoBookMarkViewVisibility();
			if (actionListener != null) {
				actionListener.onPageSizeChanged(-1, 0);
			}
		}

		@Override
		public void onChange() {
			// Besides refreshing the empty-state view, reapplies selector and colours through the
			// same changeStyle path the constructor uses.
			setNoBookMarkViewVisibility();
			changeStyle();
		}
		
	};
}
