/*
 * Dialog for editing a note link that points either to a page of the book (linkType 3) or to a web
 * address (linkType 0). The caller hands over the link, the page counts and the button listeners
 * before the dialog is shown. onCreate binds the views and wires the listeners, and onStart copies
 * the link into the fields through refreshFields. Two radio buttons switch between the modes, and
 * each mode greys out and disables the other mode's inputs. The page type is picked from a popup
 * that lists only types with pages, and PageRangeWatcher checks page numbers while they are typed.
 * saveNoteLink validates the fields and writes them back into the NoteLinkAction only when every
 * check passes.
 */
package com.elnoren.reader.note;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.reader.util.AttributeParser;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteLinkEditDialog extends Dialog {
	/**
	 * Display names indexed by page type number. buildPageTypeList skips index 0, refreshFields
	 * shows the name for the link's type, and saveNoteLink puts it into its range error message.
	 */
	public static final String[] PAGE_TYPE_NAMES = new String[] {
			"",
			"",
			"",
			"",
			"",
			"", 
			"", 
			"", 
			"", 
			"" ,};
	public Button okButton, cancelButton;
	public RadioButton innerLinkRadio, httpLinkRadio;
	public NoteLinkAction noteLink;
	public EditText pageNoEdit, pageTypeEdit, httpLinkEdit;
	public PopupWindow pageTypePopup;
	// linkType: 3 links to a page of the book, 0 links to a web address
	public int linkType, pageType = 6;
	public View.OnClickListener okListener, cancelListener, extraClickListener;
	/**
	 * Maps a page type to its page count and is set by setPageInfo. checkPageNoLimit and
	 * selectPageRangeMode unbox the value without a null check, so the map needs an entry for the
	 * type in use.
	 */
	public HashMap<Integer, Integer> pageTypeCounts;
	public Context context;
	/**
	 * startPage comes from setPageInfo. selectPageRangeMode recomputes rangeStart and rangeEnd,
	 * which bound the page number for type 6.
	 */
	public int startPage,rangeStart,rangeEnd;
	public TextView pageRangeView,pageInfoRangeView;
	
	/**
	 * Loaded in onCreate, before any mode switch applies them.
	 */
	public int disabledTextColor, enabledTextColor;
	
	public CompoundButton.OnCheckedChangeListener innerLinkChecked = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only a check switches the mode. When the other mode unchecks this radio, the false
			// event is ignored, so the two listeners never call each other back.
			if (isChecked){
				selectPageRangeMode();
			}
		}
	};
	
	public CompoundButton.OnCheckedChangeListener httpLinkChecked = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked){
				selectHttpLinkMode();
			}
		}
	};
	
	// Returns 0 when pageNo is valid for the page type, otherwise the page count of that type
	public final int checkPageNoLimit(int pageType, int pageNo) {
		// With 20 pages of the type, page 5 returns 0 while page 25 or page 0 returns 20.
		int max = pageTypeCounts.get(pageType);
		if(pageNo > 0 && pageNo <= max) {
			return 0;
		} else {
			return max;
		}
	}
	
	/**
	 * Undoes input that takes the page number outside minPage..maxPage by deleting the character
	 * just before the cursor.
	 */
	public class PageRangeWatcher implements TextWatcher{
		public int selectionStart, selectionEnd;
		public int minPage = 0;
		public int maxPage = 0;
		
		public PageRangeWatcher(int spage, int epage){
			this.minPage = spage;
			this.maxPage = epage;
		}
		
		@Override
		public void afterTextChanged(Editable editable) {
			if(editable != null){
				selectionStart = pageNoEdit.getSelectionStart();
				selectionEnd = pageNoEdit.getSelectionEnd();
				
				String text = editable.toString().trim();
				
				// An empty field is left alone, so the user can clear it and type again.
				if(text != null && text.length() > 0){
					int pageNo =  Integer.parseInt(text);
					if(pageNo > maxPage || pageNo < minPage){
						editable.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionStart;
						pageNoEdit.setText(editable);
						pageNoEdit.setSelection(tempSelection);
					
						CxToast.makeText(context, R.string.input_page_no_error).show();
					}
				}
				
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
	}
	
	public final boolean isPositiveInteger(String s) {
		
	    String num = "";
	    Matcher m = Pattern.compile(num).matcher(s);
	    return m.matches();
	}
	
	/**
	 * Bounds are inclusive: with range 1-10, pages 1 and 10 pass and 11 fails.
	 */
	public final boolean inPageRange(int pageno){
		if(pageno < rangeStart || pageno > rangeEnd){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Each type from 1 upward with a positive page count, except 7, becomes one row. The display
	 * name goes under pageType, which the adapter shows, and the number under pageTypeI, which is
	 * read back on click. Without counts the list is empty.
	 */
	public final List<Map<String, Object>> buildPageTypeList() {
		List<Map<String, Object>> pageTypes = new ArrayList<Map<String, Object>>();
		if(pageTypeCounts != null && PAGE_TYPE_NAMES != null) {
			for(int i=1; i<PAGE_TYPE_NAMES.length; i++) {
				Integer pageCount = pageTypeCounts.get(i);
				if(pageCount != null && pageCount > 0) {
					// page type 7 is never offered for selection
					if(i != 7){
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("pageType", PAGE_TYPE_NAMES[i]);
						item.put("pageTypeI", i);
						pageTypes.add(item);
					}
				}
			}
		}
		return pageTypes;
	}
	
	public NoteLinkEditDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}
	
	public NoteLinkEditDialog(Context context) {
		super(context);
		this.context=context;
	}
	
	public NoteLinkAction getNoteLink() {
		return noteLink;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 	
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.book_note_edit_link);
	    // Views must be bound before the colors and listeners below are applied to them.
	    bindViews();
	    disabledTextColor = context.getResources().getColor(R.color.link_edit_text_content_disable);
	    enabledTextColor = context.getResources().getColor(R.color.link_edit_text_content);
	    httpLinkRadio.setOnCheckedChangeListener(httpLinkChecked);
	    innerLinkRadio.setOnCheckedChangeListener(innerLinkChecked);
	    // The button listeners are read only here, so setOkListener and setCancelListener must be
	    // called before the dialog is first shown.
	    cancelButton.setOnClickListener(cancelListener);
	    okButton.setOnClickListener(okListener);
	    // The radio listeners are attached first so that, if this call changes the radio state,
	    // innerLinkChecked runs selectPageRangeMode. That method needs the counts from
	    // setPageInfo.
	    innerLinkRadio.setChecked(true);
	    pageTypeEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				showPageTypePopup(v);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every show, so the fields reload from the current noteLink each time.
		refreshFields();
	}
	
	public void refreshFields() {
		// Without a link the fields keep what they hold. A page link whose page type is not
		// positive switches to page mode but fills neither the type nor the number from the link.
		if(noteLink == null) return;
		if(noteLink.getType() == 3) {
			selectPageRangeMode();
			if(noteLink.getPageType() <= 0) return;
			pageType = noteLink.getPageType();
			pageTypeEdit.setText(PAGE_TYPE_NAMES[pageType]);
			pageNoEdit.setText(String.valueOf(noteLink.getPageNum()));
		} else if(noteLink.getType() == 0) {
			selectHttpLinkMode();
			httpLinkEdit.setText(noteLink.getUrl());
		}
	}
	
	public final void bindViews() {
		innerLinkRadio = (RadioButton) findViewById(R.id.rbtnInnerLink);
		httpLinkRadio = (RadioButton) findViewById(R.id.rbtnHttpLink);
		okButton = (Button) findViewById(R.id.btnNoteLinkEditOK);
		cancelButton = (Button) findViewById(R.id.btnNoteLinkEditCancle);
		pageNoEdit = (EditText) findViewById(R.id.etPageNo);
		pageTypeEdit = (EditText) findViewById(R.id.etPageType);
		httpLinkEdit = (EditText) findViewById(R.id.etHttpLink);
		pageRangeView = (TextView)findViewById(R.id.page_range);
		pageInfoRangeView =(TextView) findViewById(R.id.page_info_range);
	}
	
	/**
	 * Setting linkType to 0 makes saveNoteLink take the URL branch.
	 */
	public final void selectHttpLinkMode() {
		innerLinkRadio.setChecked(false);
		innerLinkRadio.setTextColor(disabledTextColor);
		pageTypeEdit.setTextColor(disabledTextColor);
		pageNoEdit.setTextColor(disabledTextColor);
		httpLinkRadio.setTextColor(enabledTextColor);
		httpLinkEdit.setTextColor(enabledTextColor);
		httpLinkEdit.setEnabled(true);
		pageTypeEdit.setEnabled(false);
		pageNoEdit.setEnabled(false);
		linkType = 0;
	}
	
	/**
	 * Computes the allowed range from startPage and the count for the current pageType, shows it,
	 * and attaches a PageRangeWatcher with those bounds. For example, startPage 1 with 10 pages
	 * gives 1-10.
	 */
	public final void selectPageRangeMode() {
		rangeStart = startPage;
		rangeEnd = startPage + pageTypeCounts.get(pageType) - 1;
		// When startPage is above 1, the end is reduced by startPage and the field is prefilled
		// with the start. For example, startPage 5 with 10 pages gives 14 - 5, so the range is
		// 5-9.
		if(startPage>1)
		{	
		 rangeEnd= rangeEnd - startPage;
		 pageNoEdit.setText(""+rangeStart);
		}	
		pageRangeView.setText(rangeStart+"-"+rangeEnd);
		pageNoEdit.addTextChangedListener(new PageRangeWatcher(rangeStart,rangeEnd));
		httpLinkRadio.setChecked(false);
		httpLinkRadio.setTextColor(disabledTextColor);
		httpLinkEdit.setTextColor(disabledTextColor);
		innerLinkRadio.setTextColor(enabledTextColor);
		pageTypeEdit.setTextColor(enabledTextColor);
		pageNoEdit.setTextColor(enabledTextColor);
		httpLinkEdit.setEnabled(false);
		pageTypeEdit.setEnabled(true);
		pageNoEdit.setEnabled(true);
		linkType = 3;
	}
	
	public void setNoteLink(NoteLinkAction noteLink) {
		this.noteLink = noteLink;
	}

	/**
	 * Each failed check shows one toast and returns false with the link unchanged. The method also
	 * returns false when there is no link or when linkType is neither 3 nor 0.
	 */
	public boolean saveNoteLink() {
		if(noteLink == null) return false;
		if(linkType == 3) {
			String pageNoStr = pageNoEdit.getText().toString();
			if(pageNoStr == null || pageNoStr.equals("")) {
				CxToast.makeText(context, R.string.note_pageno_not_null).show();
				return false;
			}
			int pageNo = 0;
			if(!isPositiveInteger(pageNoStr)){
				CxToast.makeText(context, R.string.note_pageno_positive_integer).show();
				return false;
			}else{
				pageNo = AttributeParser.parseInt(pageNoStr);
			}
            // Type 6 is checked against rangeStart..rangeEnd from selectPageRangeMode. Every other
            // type is checked against 1 up to its own page count.
            if(pageType == 6){
            	if(!inPageRange(pageNo)){
            		
            		CxToast.makeText(context, context.getString(R.string.note_page_range_error, rangeStart,rangeEnd)).show();
            		return false;
            	}
            }else{
				int maxLimit = -1;
				// A nonzero result is that type's page count, which the error message reports.
				if((maxLimit = checkPageNoLimit(pageType, pageNo))!=0) {
					CxToast.makeText(context, context.getString(R.string.note_pageno_range_error, PAGE_TYPE_NAMES[pageType], maxLimit)).show();
					return false;
				}
            }
			noteLink.setType(linkType);
			// Stores whichever type was last set by the popup or by refreshFields.
			noteLink.setPageType(pageType);
			noteLink.setPageNum(pageNo);
			return true;
		} else if(linkType == 0) {
			String url = httpLinkEdit.getText().toString();
			if(url == null || url.equals("")) {
				CxToast.makeText(context, R.string.note_url_not_null).show();
				return false;
			}
			if(!url.startsWith("http://")) {
				CxToast.makeText(context, R.string.note_url_format_error).show();
				return false;
			}
			noteLink.setType(linkType);
			noteLink.setUrl(url);
			return true;
		}
		
		return false;
	}
	
	public void setCancelListener(View.OnClickListener listener) {
		this.cancelListener = listener;
	}
	
    public void setOkListener(View.OnClickListener listener) {
        this.okListener = listener;
    }
    
    /**
     * Must be called before the dialog is shown, because the page range and the type list both
     * read these counts.
     */
    public void setPageInfo(HashMap<Integer, Integer> pageTypeCounts, int startPage) {
    	this.pageTypeCounts = pageTypeCounts;
    	this.startPage = startPage;
    }
    
    public void showPageTypePopup(View v) {
		// Opening is ignored while the popup is already showing, so repeated taps don't stack
		// popups. The list is rebuilt on each opening.
		if(pageTypePopup != null && pageTypePopup.isShowing()) return;
		
		View view = LayoutInflater.from(context).inflate(R.layout.book_note_link_pagetypes_popup, null);
		ListView list = (ListView)view.findViewById(R.id.lvNoteLinkPageTypes);
		
		SimpleAdapter adapter = new SimpleAdapter(
				context, buildPageTypeList(), R.layout.book_note_link_edit_pagetype_item, 
				new String[] { "pageType" }, 
				new int[] { R.id.tvText });
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> root, View view,	int pos, long id) {
				NBSActionInstrumentation.onItemClickEnter(view,pos,this);
				Map<String, Object> item = (Map<String, Object>)((ListView) root)
						.getAdapter().getItem(pos);
				pageTypeEdit.setText((CharSequence)item.get("pageType"));
				// Choosing type 6 shows the range views, since only that type is checked against
				// the range. Any other type hides them.
				pageType = (Integer)item.get("pageTypeI");
				if(pageType ==6){
					pageInfoRangeView.setVisibility(View.VISIBLE);
					pageRangeView.setVisibility(View.VISIBLE);
				}else{
					pageRangeView.setVisibility(View.GONE);
					pageInfoRangeView.setVisibility(View.GONE);
				}
				pageTypePopup.dismiss();
				NBSActionInstrumentation.onItemClickExit();
			}
		});

		pageTypePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable cd = new ColorDrawable(0x000a7b15);
		pageTypePopup.setBackgroundDrawable(cd);
		pageTypePopup.setFocusable(true);
		pageTypePopup.setOutsideTouchable(false);
		
		pageTypePopup.showAsDropDown(v);
		// Registered with the shared PopupManager only after it has been shown.
		PopupManager.getInstance().addPopup(pageTypePopup);
	}
}
