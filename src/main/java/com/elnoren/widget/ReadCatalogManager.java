/*
 * Builds the table-of-contents panel. The inflated layout is itself the ListView, fed by a
 * MuluAdapter that shares two outline lists held here. The context acts as PageModeCallback and
 * supplies reader settings. Those settings choose the item layout, plus colours for reflow versus
 * other books and night versus day backgrounds. New outline data is copied into the shared lists
 * before the adapter expands all entries and refreshes, and setCurrentPage marks the current page
 * and scrolls to its entry.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.document.MuluElement;
import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.reader.bookreader.PageModeCallback;
import com.elnoren.reader.document.PageInfo;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;

public class ReadCatalogManager {
	private Context mContext;
	private View rootView;
	private ListView lvReadCatalog;
	private PageModeCallback actionListener;
	private MuluAdapter muluAdapter = null;
	private BookReaderController mBookReaderInfo;
	private ArrayList<MuluElement> pdfOutlinesCount;// 所有层次目录列表
	private ArrayList<MuluElement> pdfOutlines;// 分级后目录

	public ReadCatalogManager(Context context, int resource) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		actionListener = (PageModeCallback) context;
		mBookReaderInfo = actionListener.getReaderSettings();
		this.rootView = inflater.inflate(resource, null);

		// These two list objects go to the adapter and are never replaced; the setters clear and
		// refill them, so the adapter sees new data through the same references.
		pdfOutlinesCount = new ArrayList<MuluElement>();// 所有层次目录列表
		pdfOutlines = new ArrayList<MuluElement>();// 分级后目录
		
		int curMenuColor = Color.rgb(0x33, 0x33, 0x33);
		int chapterColor = Color.rgb(0x0E, 0x6F, 0xE7);
		
		// Reflow books use the epub item layout with colours chosen by background; night is
		// recognised by exact equality with the night background colour.
		if(mBookReaderInfo.isReflowBook()){
			muluAdapter = new MuluAdapter(context, R.layout.epub_catalog_listitem,pdfOutlinesCount, pdfOutlines);
			
			int normalLevelColor = mContext.getResources().getColor(R.color.color_666666);
			int pageColor = mContext.getResources().getColor(R.color.color_cccccc);
			
			if (mContext.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo.settings.getBackgroundColor()) {
				int nightCurMenuColor = mContext.getResources().getColor(R.color.color_cccccc);
				// Night sets read mode 1 with light grey entry and page colours; any other
				// background sets read mode 0 plus a separate page number colour.
				muluAdapter.setReadMode(1);
				muluAdapter.setColors(nightCurMenuColor, chapterColor, pageColor, chapterColor);
			} else {
				muluAdapter.setReadMode(0);
				muluAdapter.setColors(normalLevelColor, chapterColor, normalLevelColor, chapterColor);
				muluAdapter.setPageNoColor(mContext.getResources().getColor(R.color.color_999999));
			}
			
		}else{
			muluAdapter = new MuluAdapter(context, R.layout.pdg_catalog_listitem,pdfOutlinesCount, pdfOutlines);
			// Non-reflow books use dark grey 0x333333 for two colour slots and blue 0x0E6FE7 for
			// the other two, whatever the background.
			muluAdapter.setColors(curMenuColor, chapterColor,curMenuColor, chapterColor);
		}
		muluAdapter.setExpandable(false);
		// The resource passed in must inflate to a ListView at its root, or this cast throws
		// ClassCastException.
		this.lvReadCatalog = (ListView) this.rootView;

		this.lvReadCatalog.setAdapter(muluAdapter);
		
		// Scrolls to the adapter's current entry, although both outline lists are still empty at
		// this point.
		this.lvReadCatalog.setSelection(muluAdapter.getCurMenuItem());

		if(mBookReaderInfo != null&&mBookReaderInfo.isReflowBook()){
			changeListViewSelector();
		}else{
			this.lvReadCatalog.setSelector(R.drawable.read_catalog_selector);
		}
		
		this.lvReadCatalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				// position indexes mfilelist directly, so that list must match the rows the
				// adapter shows.
				int pageType = muluAdapter.mfilelist.get(position).getPageType();
				int pageNo = muluAdapter.mfilelist.get(position).getPageNo();
				PageInfo pageInfo = new PageInfo(pageType, pageNo);
				actionListener.onPageInfoReady(pageInfo);
				NBSActionInstrumentation.onItemClickExit();
			}
		});
	}
	
	// 改变目录文字颜色
	private void changeDividerAndTextColor() {
		
		int splitColor = mContext.getResources().getColor(R.color.epub_black_content_text_color);
		int normalLevelColor = mContext.getResources().getColor(R.color.color_666666);
		int chapterColor = Color.rgb(0x0E, 0x6F, 0xE7);

		// Night text here comes from epub_black_content_text_color, while the constructor used
		// color_cccccc, so the night colours change once this method runs.
		if (mContext.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo.settings.getBackgroundColor()
				) {// 夜间模式

			int nightCurMenuColor = mContext.getResources().getColor(R.color.epub_black_content_text_color);
			muluAdapter.setReadMode(1);
			muluAdapter.setColors(nightCurMenuColor, chapterColor, splitColor, chapterColor);
		} else {// 日间模式
			muluAdapter.setReadMode(0);
			muluAdapter.setColors(normalLevelColor, chapterColor, normalLevelColor, chapterColor);
			muluAdapter.setPageNoColor(mContext.getResources().getColor(R.color.color_999999));
		}

	}
	
	public void changeListViewSelector() {
		// Example: a green background fails the first three comparisons and gets the green
		// selector with the white divider. An unmatched background keeps its selector and divider
		// but still gets the text colours below.
		if (mContext.getResources().getColor(R.color.color_f5f6f8) == mBookReaderInfo.settings.getBackgroundColor()
				) {// 白天
			lvReadCatalog.setSelector(R.drawable.read_catalog_selector);
			lvReadCatalog.setDivider(mContext.getResources().getDrawable(R.drawable.listview_white_divider_color));
			lvReadCatalog.setDividerHeight(1);
		} else if (mContext.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo
				.settings.getBackgroundColor()
				) {// 夜间模式
			lvReadCatalog.setSelector(R.drawable.read_catalog_dark_selector);
			lvReadCatalog.setDivider(mContext.getResources().getDrawable(R.drawable.listview_night_divider_color));
			lvReadCatalog.setDividerHeight(1);
		} else if (mContext.getResources().getColor(R.color.color_faf3e3) == mBookReaderInfo
				.settings.getBackgroundColor()
				) {// 黄色
			lvReadCatalog.setSelector(R.drawable.read_catalog_yellow_selector);
			lvReadCatalog.setDivider(mContext.getResources().getDrawable(R.drawable.listview_white_divider_color));
			lvReadCatalog.setDividerHeight(1);
		} else if (mContext.getResources().getColor(R.color.color_add0b2) == mBookReaderInfo
				.settings.getBackgroundColor()
				) {// 绿色
			lvReadCatalog.setSelector(R.drawable.read_catalog_green_selector);
			lvReadCatalog.setDivider(mContext.getResources().getDrawable(R.drawable.listview_white_divider_color));
			lvReadCatalog.setDividerHeight(1);
		}
		changeDividerAndTextColor();
	}

	public ArrayList<MuluElement> getPdfOutlines() {
		return pdfOutlines;
	}

	public ArrayList<MuluElement> getPdfOutlinesCount() {
		return pdfOutlinesCount;
	}

	public View getRootView() {
		return rootView;
	}

	public void setCurrentPage(int pageType, int pageNo) {
		this.muluAdapter.setCurPage(pageType, pageNo);
		// Setting the adapter again rebinds every row, after which setSelection scrolls to the
		// entry for the new current page.
		this.lvReadCatalog.setAdapter(muluAdapter);
		this.lvReadCatalog.setSelection(muluAdapter.getCurMenuItem());
		muluAdapter.expandAll();
		
		// Only reflow books are restyled here; other books keep the selector set at construction.
		if(mBookReaderInfo.isReflowBook()){
			changeListViewSelector();
	     }
	}

	public void setPdfOutlines(ArrayList<MuluElement> pdfOutlines) {
		// Copies into the shared list instead of replacing it, because the adapter holds this list
		// object; the caller's list itself is not kept.
		this.pdfOutlines.clear();
		this.pdfOutlines.addAll(pdfOutlines);
		muluAdapter.expandAll();			// 展开所有目录
		muluAdapter.notifyDataSetChanged();
	}

	public void setPdfOutlinesCount(ArrayList<MuluElement> pdfOutlinesCount) {
		this.pdfOutlinesCount.clear();
		this.pdfOutlinesCount.addAll(pdfOutlinesCount);
		muluAdapter.expandAll();			// 展开所有目录
		muluAdapter.notifyDataSetChanged();
	}

	public void setReaderListener(PageModeCallback actionListener) {
		this.actionListener = actionListener;
		// Also reads the settings again from the new callback, so later styling follows it.
		mBookReaderInfo = actionListener.getReaderSettings();
		
	}
	
}
