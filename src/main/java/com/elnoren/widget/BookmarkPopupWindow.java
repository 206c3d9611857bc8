/*
 * Shows the reader's bookmark popup: a list of the book's bookmarks backed by BookmarkAdapterEx,
 * plus a panel for adding a bookmark at the current page. The adapter and the read mode must be
 * set before initViews, which uses them right away; the DAO and reader listener must be set before
 * any button or row is tapped. Two buttons change role by their text: in edit mode the add button
 * becomes clear-all and the edit button becomes back, and editOver restores both. Picking a row
 * hands its page position to the reader callback and closes the popup.
 */
package com.elnoren.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.dao.BookmarkDao;
import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.reader.bookreader.PageModeCallback;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.QuickActionView;
import com.gartetor.R;

public class BookmarkPopupWindow extends QuickActionView 
{
	
	private Button addBookmarksButton;
	private Button editBookmarksButton;
	private ListView bookmarkslist;
	private View v_line;
	private TextView mTvTitle;
	private TextView mTvAddTitle;
	private EditText edtBookmarktitle;
	
	private PageModeCallback actionListener;
	private BookmarkAdapterEx bookmarkAdapter = null;
	/**
	 * Mirrors the adapter's isEditable; the edit button decides whether to enter or leave edit
	 * mode from this flag.
	 */
	private boolean isBookmarkEditable = false;
	private Context mContext;
	/**
	 * A value of 1 selects the night colors; colors are applied only in initViews, so this must be
	 * set before it runs.
	 */
	private int mReadMode = 0;
	
	public BookReaderController mBookReaderInfo;
	public BookmarkDao bookmarkMgr;

	public BookmarkPopupWindow(Context ctx, View anchor,
			View contentView) {
		super(anchor, contentView);
		mContext = ctx;
		setMode(1);
		this.setOffsetY(20);
	}
	
	@Override
	public void initViews() 
	{		
		super.initViews();
		
		addBookmarksButton = (Button)mPopubView.findViewById(R.id.addbookmark);
		editBookmarksButton = (Button)mPopubView.findViewById(R.id.editbookmark);
		bookmarkslist = (ListView)mPopubView.findViewById(R.id.bookmarkslist);
		v_line = mPopubView.findViewById(R.id.v_line);
		mTvTitle = (TextView)mPopubView.findViewById(R.id.bookmarkstitle);
		mTvAddTitle = (TextView)mPopubView.findViewById(R.id.txtTitle);
		edtBookmarktitle = (EditText)mPopubView.findViewById(R.id.edtBookmarktitle);
		final Button btnOk = (Button)mPopubView.findViewById(R.id.btnOk);
		Button btnCancel= (Button)mPopubView.findViewById(R.id.btnCancel);
		
		int normalColor = 0;
		int borderId = 0;
		// Each branch picks a divider, selector, accent color and button border; the accent and
		// border are then applied to both titles and all four buttons below.
		if (mReadMode  == 1) {
			ColorDrawable div = new ColorDrawable(mContext.getResources().getColor(R.color.read_set_line_color_night));
			bookmarkslist.setDivider(div);
			bookmarkslist.setSelector(new ColorDrawable(mContext.getResources().getColor(R.color.list_selector_night)));
			v_line.setBackgroundColor(mContext.getResources().getColor(R.color.read_set_line_color_night));
			normalColor = mContext.getResources().getColor(R.color.night_blue);
			borderId = R.drawable.border_blue_night;
			edtBookmarktitle.setBackgroundResource(R.drawable.edit_text_night);
		} else {
			ColorDrawable div = new ColorDrawable(mContext.getResources().getColor(R.color.read_set_line_color));
			bookmarkslist.setDivider(div);
			bookmarkslist.setSelector(new ColorDrawable(mContext.getResources().getColor(R.color.list_selector)));
			v_line.setBackgroundColor(mContext.getResources().getColor(R.color.read_set_line_color));
			normalColor = mContext.getResources().getColor(R.color.normal_blue);
			borderId = R.drawable.border_blue;
			edtBookmarktitle.setBackgroundResource(R.drawable.edit_text_normal);			
		}
		mTvTitle.setTextColor(normalColor);

		mTvAddTitle.setTextColor(normalColor);
		editBookmarksButton.setTextColor(normalColor);
		editBookmarksButton.setBackgroundResource(borderId);
		addBookmarksButton.setTextColor(normalColor);
		addBookmarksButton.setBackgroundResource(borderId);
		btnOk.setTextColor(normalColor);
		btnOk.setBackgroundResource(borderId);
		btnCancel.setTextColor(normalColor);
		btnCancel.setBackgroundResource(borderId);
		
		bookmarkslist.setDividerHeight(1);
		
		bookmarkslist.setAdapter(bookmarkAdapter);
		
		// The edit button is hidden while there are no bookmarks, so edit mode can be entered only
		// with at least one row.
		if(bookmarkAdapter.mBookmarkList==null || bookmarkAdapter.mBookmarkList.isEmpty())
			editBookmarksButton.setVisibility(View.GONE);
		else
			editBookmarksButton.setVisibility(View.VISIBLE);
		
		final InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		//添加或清空书签button
		addBookmarksButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				String sAddStr = mContext.getResources().getString(R.string.bookmark_btn_add);
				String btnStr = addBookmarksButton.getText().toString();
				// The button's role is read from its current text: the add string means normal
				// mode, and any other text means it is labeled clear-all in edit mode.
				if(btnStr.equals(sAddStr))		// 点击添加按钮时
				{
					final View bookmarksView = mPopubView.findViewById(R.id.bookmarksview);
					final View v_editbookmark = mPopubView.findViewById(R.id.addbookmarksview);
					
					bookmarksView.setVisibility(View.GONE);
					v_editbookmark.setVisibility(View.VISIBLE);
					edtBookmarktitle.requestFocusFromTouch();
					
					// Opens the soft keyboard for the title field just focused; Ok and Cancel hide
					// it again.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				else							// 点击清空按钮时
				{
					// deleteAllBookmark only shows a confirmation dialog; editOver and hiding
					// the edit button run only after the user confirms.
					deleteAllBookmark();
				}
				
			}
		});
		
		
		//编辑/返回button
		editBookmarksButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);	
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				// 注:点击是编辑还是返回都在该button内操作完成
				if(bookmarkslist.getCount()==0) 
				{	// 如果书签列表空且当前处于编辑模式，则切换回一般模式
					String sAddStr = mContext.getResources().getString(R.string.bookmark_btn_add);
					boolean boolValue = addBookmarksButton.getText().toString().equals(sAddStr);  
					if (!boolValue)
					{
						editBookmarksButton.setText(R.string.bookmark_btn_edit);
						addBookmarksButton.setText(R.string.bookmark_btn_add);
						bookmarkAdapter.isEditable = false;
						bookmarkAdapter.notifyDataSetChanged();
						isBookmarkEditable = false;
					}
					return;
				}					
				
				if(!isBookmarkEditable)
				{	// 一般模式下点击编辑按钮，切换为编辑模式
					editBookmarksButton.setText(R.string.bookmark_btn_edit_back);
					addBookmarksButton.setText(R.string.bookmark_btn_clearall);
					bookmarkAdapter.isEditable = true;
					bookmarkAdapter.notifyDataSetChanged();
					isBookmarkEditable = true;
				} 
				else
				{	// 编辑模式下点击返回按钮，切换回一般模式
					editOver();
				}
			}
		});
		
		bookmarkslist.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) 
			{				
				// The row's page type, page number and position record are packed into a PageInfo
				// and passed to the reader callback, and then the popup closes.
				int _pageNo = bookmarkAdapter.mBookmarkList.get(position).getPageNo();					
				int _pageType = bookmarkAdapter.mBookmarkList.get(position).getPageType();	
				String _record = bookmarkAdapter.mBookmarkList.get(position).getRecord();					
				PageInfo pageInfo = new PageInfo(_pageType, _pageNo);
				pageInfo.bookPagesInfo = new BookPagesInfo(_record);
				actionListener.onPageInfoReady(pageInfo);		

				BookmarkPopupWindow.this.dismiss();
			}			
		});
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final View bookmarksView = mPopubView.findViewById(R.id.bookmarksview);
				final View v_editbookmark = mPopubView.findViewById(R.id.addbookmarksview);
				
				// The remark is always null from here; an empty title is replaced in addBookmark
				// by text from the page.
				addBookmark(edtBookmarktitle.getText().toString(), null);
				edtBookmarktitle.setText("");
				
				bookmarksView.setVisibility(View.VISIBLE);
				v_editbookmark.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				
				// Restores the edit button, which is hidden while the list is empty.
				if(editBookmarksButton.getVisibility() == View.GONE)
					editBookmarksButton.setVisibility(View.VISIBLE);
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final View bookmarksView = mPopubView.findViewById(R.id.bookmarksview);
				final View v_editbookmark = mPopubView.findViewById(R.id.addbookmarksview);
				
				edtBookmarktitle.setText("");
				
				bookmarksView.setVisibility(View.VISIBLE);
				v_editbookmark.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		});
	}
	
	/**
	 * 添加书签
	 * 
	 * @param title
	 */
	private boolean addBookmark(String title, String remark)
	{
		// Returns false when confirmPageSwitch(true) returns true or when the insert reports -1;
		// otherwise it returns true, including when the bookmark already exists.
		PageInfo currentPageInfo = mBookReaderInfo.currentPageInfo;
		if (actionListener.confirmPageSwitch(true))
			return false;
		
		// With no current page the record stays empty and no row is inserted, though the list is
		// still refreshed.
		PageWordInfo pageWordsInfo = (currentPageInfo != null) ?
			currentPageInfo.mBookPageInfo.pageOutData.pageWordsInfo : null;
		String pageRecord = (pageWordsInfo != null) ? pageWordsInfo.getFirstWordRecord() : "";
		// The only caller passes the edit field's text, so the title is not null here; if the page
		// has no words, the title stays empty.
		if (title == null || "".equals(title)) {
			String wordsTitle;
			if (pageWordsInfo != null) {
				wordsTitle = pageWordsInfo.subString(30);
			} else {
				wordsTitle = "";
			}	
			// 标题为空时取页面开头文字作为标题
			if(!wordsTitle.equals("") && title.equals("")) {
				title = wordsTitle;
			}
		}
			
		if (currentPageInfo != null) {			
			long count = 
				bookmarkMgr.insertBookmarkIfAbsent(mBookReaderInfo.ssid, title, 
											currentPageInfo.pageType, currentPageInfo.pageNo, pageRecord, remark);
			// -2 means this book already has a bookmark with this title: a toast is shown and the
			// list is not reloaded. -1 is treated as failure, and any other count goes on to
			// refresh.
			if (count == -2) {
				CxToast.makeText(mContext, R.string.bookmark_exist).show();
				return true;
			}
			if (count == -1)
				return false;
		}
		if (bookmarkAdapter != null) {
			// refresh is asynchronous, so the new row appears only after this method has returned.
			bookmarkAdapter.refresh();
		}
		return true;
	}
	

	/**
	 * 删除所有书签
	 */
	private void deleteAllBookmark() {		
		AlertDialog dlg = new AlertDialog.Builder(mContext)
				.setTitle(R.string.warning)
				.setMessage(R.string.bookmark_alert_clear)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String bookid = mBookReaderInfo.ssid;		
						// Deletion runs only when a book id is known; refresh then reloads the now
						// empty list asynchronously, editOver leaves edit mode, and the edit
						// button is hidden as it is for an empty list.
						if (bookid != null) {
							bookmarkMgr.deleteTitledBySsid(bookid);
							bookmarkAdapter.refresh();
							editOver();
							editBookmarksButton.setVisibility(View.GONE);
						}
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
		PopupManager.getInstance().addDialog(dlg);

	}

	public void setBookmarkAdapter(BookmarkAdapterEx _bookmarkAdapter) {
		bookmarkAdapter = _bookmarkAdapter;
	}
	
	public void setBookmarkMgr (BookmarkDao bm) {
		this.bookmarkMgr = bm;
	}

	public void setReadMode(int readMode) {
		this.mReadMode = readMode;
	}
	
	/**
	 * Caches the reader settings object once; addBookmark and deleteAllBookmark read its ssid and
	 * current page from this cached reference when they run.
	 */
	public void setReaderListener(PageModeCallback readerActivity) {
		actionListener = readerActivity;		
		mBookReaderInfo = actionListener.getReaderSettings();
	}
	
	/** 编辑完成动作 */
	private void editOver() {
		// Resets both button labels and turns off the adapter's edit mode; notifyDataSetChanged
		// then rebuilds every row from a fresh layout without the edit controls.
		editBookmarksButton.setText(R.string.bookmark_btn_edit);
		addBookmarksButton.setText(R.string.bookmark_btn_add);
		bookmarkAdapter.isEditable = false;
		bookmarkAdapter.notifyDataSetChanged();
		isBookmarkEditable = false;
	}
}
