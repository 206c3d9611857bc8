/*
 * Feeds a ListView with outline (table of contents) rows. mfilelist holds the rows now shown, and
 * mPdfOutlines holds the full flat outline that children are drawn from. Expanding a row inserts
 * its direct children right after it, found by matching parentId to the row's id. Collapsing
 * removes the following rows whose level is deeper. setCurPage stores the reader position and runs
 * calCurMenuIndex, which may expand rows and records the row to highlight. getView then colours
 * that row, picks day or night icons by mReadMode and shows page numbers only for page type 6.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.document.MuluElement;
import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.reader.bookreader.PageModeCallback;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class MuluAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The rows on screen. This is the same list object passed to the constructor, so expanding and
	 * collapsing also change the caller's list.
	 */
	public List<MuluElement> mfilelist;

	private Bitmap mIconCollapse;
	private Bitmap mIconExpand;
	private Bitmap mIconCollapseNight;
	private Bitmap mIconExpandNight;
    
	private List<MuluElement> mPdfOutlines; 	//Pdf 大纲的原始集合
	private Boolean isMultiLev = false;			//是否是多级目录
	/**
	 * 1 selects the night icons and colours; any other value uses the day set.
	 */
	private int mReadMode = 0;
	/**
	 * Index into mfilelist of the highlighted row, -1 until calCurMenuIndex finds one. Inserting
	 * or removing rows later does not shift it.
	 */
	private int curMenuItem = -1;
	private int curPage;
	private int curPageType;
	private int normalTextColor;
	private int selectedTextColor;
	private int normalTextColorNight;
	private int selectedTextColorNight;
	private int normalPageNoColor = -1;
	private int nightPageNoColor = -1;
	private PageModeCallback readerListener;
	private BookReaderController mBookReaderInfo;
    private int layoutResId;/*布局文件*/
	private boolean expandable = true; // 是否可展开

	/**
	 * Caches a row's three child views in the row's tag, so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		ImageView icon;
		TextView text;
		TextView pageno;

		private ViewHolder() {}
	}

	@NBSInstrumented
	public class IconClick implements View.OnClickListener {
		private int index;
		public IconClick(int index) {
			this.index = index;
		}
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v);
			/*如果当前的目录是展开的*/
			if (mfilelist.get(index).isExpanded()) {
				mfilelist.get(index).setExpanded(false);
				/*关闭目录：先筛选需要删除的内容，记录在临时变量中，然后再删除*/
				MuluElement node = mfilelist.get(index);
				// The rows after the node with a greater level form its visible subtree, and the
				// scan stops at the first row at the same or a shallower level. For example, with
				// levels [0,1,2,1,0], collapsing index 0 removes indices 1 to 3.
				int startId = node.getLevel();
				ArrayList<MuluElement> documents = new ArrayList<MuluElement>();
				for (int i = index + 1; i < mfilelist.size()
						&& startId < (mfilelist.get(i).getLevel()); i++) {
					documents.add(mfilelist.get(i));
				}
				mfilelist.removeAll(documents);

				notifyDataSetChanged();

			} else { /*否则为没有展开*/
				mfilelist.get(index).setExpanded(true);
				// Only direct children (parentId equal to this node's id) are added, each at the
				// node's level plus one and collapsed. Deeper descendants come back only when
				// those children are expanded in turn.
				int l = mfilelist.get(index).getLevel() + 1;
				// Walking backwards and inserting each match at index + 1 keeps the children in
				// their outline order. Only mPdfOutlines positions above index are scanned, so
				// this relies on each child sitting later in the full outline than the parent's
				// row index.
				for (int i = mPdfOutlines.size() - 1; i > index; i--) {
					if (mPdfOutlines.get(i).getParentId().equals(mfilelist.get(index).getId())) {
						mPdfOutlines.get(i).setLevel(l);
						mPdfOutlines.get(i).setExpanded(false);
						mfilelist.add(index + 1, mPdfOutlines.get(i));
					}
				}
				notifyDataSetChanged();
			}
			NBSActionInstrumentation.onClickEventExit();
		}
	}

	/**
	 * The context must implement PageModeCallback, or the cast throws ClassCastException; it also
	 * supplies the reader settings used to tint the current row for reflow books. A size mismatch
	 * between the shown list and the full outline marks the outline as multi-level, which turns on
	 * indenting of leaf rows.
	 */
	public MuluAdapter(Context context, int textViewResourceId,List<MuluElement> objects, List<MuluElement> PdfOutlines) {
        mContext = context;
        readerListener = (PageModeCallback) context;
    
        mBookReaderInfo = readerListener.getReaderSettings();
        layoutResId = textViewResourceId;
        
		mInflater = LayoutInflater.from(context);
		mfilelist = objects;
		mIconCollapse = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(),R.drawable.outline_list_collapse2);
		mIconExpand = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(),R.drawable.outline_list_expand2);
		mIconCollapseNight = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(),R.drawable.outline_list_collapse2_night);
		mIconExpandNight = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(),R.drawable.outline_list_expand2_night); 
		mPdfOutlines = PdfOutlines;
		if (PdfOutlines.size() != mfilelist.size()) {
			isMultiLev = true;
		}
	}
	
	/**
	 * Adds two spaces per level, e.g. level 2 gives four spaces. getView uses it to indent titles
	 * when rows are not expandable.
	 */
	private String getHeadSpaces(int level) {
		String sp = "";
		for (int i = 0; i < level; i++) {
			sp += "  ";
		}
		return sp;
	}
	
    /**
     * Finds the first row that matches the current position, scanning from the top. The last row
     * always matches. If no row matches, curMenuItem keeps its previous value.
     */
    private void calCurMenuIndex() {
        int pageType;
        int mulpageNo;
        for (int i = 0; i < mfilelist.size(); i++) {
            pageType = this.getPageType(i);
            mulpageNo = this.getPageNo(i);
            boolean curNode = false;
            if (i == mfilelist.size() - 1) {
                // 最后一项总是视为当前节点
                curNode = true;
            } else {
                // For page type 6, a row matches when curPage equals its page number or lies
                // strictly between it and the next row's number. For example, rows at pages 10 and
                // 15 match curPage 12 at the first row. Other page types match on type alone.
                if (curPageType == 6) {
                    int nextPgNo = getPageNo(i+1);	
                    if (curPage == mulpageNo || (curPage > mulpageNo && curPage < nextPgNo)) {
                        if (curPageType == pageType)
                            curNode = true;
                    }
                } else {
                    if (curPageType == pageType)
                        curNode = true;
                }
            }

            if (curNode) {
            	MuluElement Element = mfilelist.get(i);
            	if (!Element.isMhasChild()) {
                    curMenuItem = i;
                    break;
                } else {
                    // A matching parent is expanded first, so its first child becomes row i + 1.
                    // The parent is chosen only if curPage equals its number or is below that
                    // child's number; otherwise the scan continues into the children.
                    if (!Element.isExpanded()) {
                        new IconClick(i).onClick(null);
                    }
                    int nextPgNo = getPageNo(i + 1);
                    if (curPage == mulpageNo || curPage < nextPgNo) {
                        curMenuItem = i;
                        break;
                    }
                }
            }
        }
    }
	
	/**
	 * In night mode only the title is recoloured. In day mode, reflow books use a fixed blue for
	 * both title and page number, and other books use the selected title colour.
	 */
	private void selCurMenu(View v, ViewHolder vhodler) {
		if (mReadMode == 1) {
			vhodler.text.setTextColor(selectedTextColorNight);
		} else {
			if (mBookReaderInfo != null && mBookReaderInfo.isReflowBook()) {
				vhodler.text.setTextColor(mContext.getResources().getColor(R.color.epub_seekbar_blue));
				vhodler.pageno.setTextColor(mContext.getResources().getColor(R.color.epub_seekbar_blue));
			} else {
				vhodler.text.setTextColor(selectedTextColor);
			}
		}
    	notifyDataSetChanged();
    }
	
	@Override
	public int getCount() {
		return mfilelist.size();
	}


	/**
	 * Returns the position itself as an Integer, not the MuluElement.
	 */
	@Override
	public Object getItem(int item) {  
		return item; 
	} 

	@Override
	public long getItemId(int id) { 
		return id; 
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
		    convertView = mInflater.inflate(layoutResId, null);
			holder = new ViewHolder();

			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.image);
			holder.pageno = (TextView) convertView
			 		.findViewById(R.id.tv_pageno);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        // Colours are reset on every bind before the highlight is applied, because a recycled view
        // may still carry the highlight from another position.
        if (mReadMode == 1) {
            holder.text.setTextColor(normalTextColorNight);
            holder.pageno.setTextColor(nightPageNoColor);
        } else {
            holder.text.setTextColor(normalTextColor);
            holder.pageno.setTextColor(normalPageNoColor);
        }

        // 定义按钮监听
		View.OnClickListener listener = new IconClick(position);
		holder.icon.setOnClickListener(listener);
		
        if (curMenuItem == position) {
            selCurMenu(convertView, holder);
		}
        
		final MuluElement element = mfilelist.get(position);
		String txValue = "";
		int level = element.getLevel();
		// In expandable mode the icon shows tree state. Otherwise the level is shown by leading
		// spaces and the icon is hidden.
		if (expandable) { 	 // 可展开
			txValue = element.getOutlineTitle();
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			txValue = getHeadSpaces(level) + element.getOutlineTitle();
			holder.icon.setVisibility(View.GONE);
		}

		holder.text.setText(txValue);
	    holder.text.setPadding(0, 0, 0, 0);
	    
		if (element.isMhasChild()) {  // 有子目录
			if (!element.isExpanded()) { // 未展开
				if (mReadMode == 1) {
					holder.icon.setImageBitmap(mIconCollapseNight);
				} else {
					holder.icon.setImageBitmap(mIconCollapse);
				}
			} else if (element.isExpanded()) { // 已展开
				if (mReadMode == 1) {
					holder.icon.setImageBitmap(mIconExpandNight);
				} else {
					holder.icon.setImageBitmap(mIconExpand);
				}
			}
		} else {// 无子目录
        	if (mReadMode == 1) {
        		holder.icon.setImageBitmap(mIconCollapseNight);
        	} else {
        		holder.icon.setImageBitmap(mIconCollapse);
        	}
			// Leaves never show an icon. In a multi-level expandable outline they are indented
			// instead by 40 pixels per level plus one, so level 1 gets 80.
			holder.icon.setVisibility(View.GONE);
			if (isMultiLev) {
				if (expandable) {  	// 可展开
					holder.text.setPadding((level + 1) * 40, 
							holder.icon.getPaddingTop(), 0,
							holder.icon.getPaddingBottom());
				}
			}
		}	
	    // The number shown is the element's own page number, not the catalogue index that
	    // getPageNo(int) prefers.
	    if (element.getPageType() == 6) {
			holder.pageno.setVisibility(View.VISIBLE);
			holder.pageno.setText(String.valueOf(element.getPageNo()));
		} else {
			holder.pageno.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private int getPageType(int position) {
		return mfilelist.get(position).getPageType();
	}
	
	/**
	 * Prefers the catalogue index and falls back to the page number when the index is -1.
	 * calCurMenuIndex compares curPage against this value.
	 */
	private int getPageNo(int position) {
		MuluElement element = mfilelist.get(position);
		int cataIndex = element.getCatelogIndex();
		return cataIndex == -1 ? element.getPageNo() : cataIndex;
	}
	
	public void clear(){
    	mfilelist.clear();
    }
	
	public int getCurPage() {
		return this.curPage;
	}
	
	public int getCurMenuItem() {
		return this.curMenuItem;
	}
	
	public void setReadMode(int readMode) {
		this.mReadMode = readMode;
	}
	
	/**
	 * Recomputes the highlighted row at once, which may expand rows in mfilelist. The list is
	 * refreshed only if an expansion happened.
	 */
	public void setCurPage(int curPageType, int curPage) {
		this.curPageType = curPageType;
		this.curPage = curPage;
		calCurMenuIndex();
	}
	
	public void setColors(int normalTextColor, int selectedTextColor,
			int normalTextColorNight, int selectedTextColorNight) {
		this.normalTextColor = normalTextColor;
		this.selectedTextColor = selectedTextColor;
		this.normalTextColorNight = normalTextColorNight;
		this.selectedTextColorNight = selectedTextColorNight;
		notifyDataSetChanged();
	}
	
	/**
	 * Unlike setColors, the page-number colour setters do not refresh the list; the new colours
	 * appear on the next bind.
	 */
	public void setPageNoColor(int normalPageNoColor){
		this.normalPageNoColor = normalPageNoColor;
	}
	
	public void setPageNoColors(int normalPageNoColor, int nightPageNoColor){
		this.normalPageNoColor = normalPageNoColor;
		this.nightPageNoColor = nightPageNoColor;
	}
	
	/**
	 * Because children are inserted right after their parent and i advances by one, each inserted
	 * child is visited next and expanded in turn, so one pass opens the whole tree. Rows already
	 * marked expanded are skipped, so their children are not inserted again.
	 */
	public void expandAll() {
		for (int i = 0; i < mfilelist.size();) {
			if (!mfilelist.get(i).isExpanded()) {
				mfilelist.get(i).setExpanded(true);
				int l = mfilelist.get(i).getLevel() + 1;
				for (int j = mPdfOutlines.size() - 1; j > i; j--) {
					if (mPdfOutlines.get(j).getParentId().equals(mfilelist.get(i).getId())) {
						mPdfOutlines.get(j).setLevel(l);
						mPdfOutlines.get(j).setExpanded(false);
						mfilelist.add(i + 1, mPdfOutlines.get(j));
					}
				}
			}
			i++;
		}
		notifyDataSetChanged();
	}

	public boolean isExpandable() {
		return expandable;
	}

	/**
	 * Takes effect on the next bind; no refresh is triggered here.
	 */
	public void setExpandable(boolean mExpandable) {
		expandable = mExpandable;
	}
}
