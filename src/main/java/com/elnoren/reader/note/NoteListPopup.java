/*
 * Builds a popup that lists a book's saved notes and relays the user's choices in it to an owner
 * Handler. The constructor inflates the layout and wires the listeners. showPopup reloads notes
 * through refreshNotes, applies the read-mode theme and shows the window. For book types 51, 2 and
 * 100, image-page notes from noteParser are merged by page number with text-highlight notes from
 * pdfNoteParser into sharedNotes, shown by NoteListAdapter2. Any other type shows pageNotes
 * through NoteListAdapter. A NoteBitmapThread draws a thumbnail for each entry into its map and
 * posts to RefreshHandler so the list redraws as thumbnails arrive. The parsers, bookType and
 * readMode must be set before showPopup.
 */
package com.elnoren.reader.note;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.PopupManager;
import com.elnoren.reader.ActionPopupWindow;
import com.elnoren.reader.ReaderListener;
import com.elnoren.reader.document.HighLightInfo;
import com.elnoren.reader.util.NoteXmlParser;
import com.elnoren.reader.util.NoteXmlParserPdf;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/*
 * 笔记画面弹窗
 */
public class NoteListPopup {

	/**
	 * Owner handler that gets outgoing messages: what 0 for the share checkbox (arg1 1 or 0), 1
	 * for a page jump (arg1 pageType, arg2 pageNum), 2 with a user name in obj, 3 when the
	 * own-notes tab is chosen, and 4 with selectedUser from the refresh button.
	 */
	public Handler handler;
	
	public View popupView;
	public ActionPopupWindow popupHelper;
	public PopupWindow popupWindow;
	public ListView pageListView;
	public ListView userListView;
	public Button deleteAllButton;
	public Button refreshButton;
	public Button myNoteButton;
	public Button othersNoteButton;
	public CheckBox shareCheckBox;

	public TextView shareTextView;
	public TextView shareNoteText;
	public TextView titleView;
	
	public Button viewHideButton;
	public LinearLayout listLayout;
	
	/**
	 * At most one live drawing thread is kept here. The load methods flag the previous one before
	 * starting another, and dismissing the popup flags it too.
	 */
	public NoteBitmapThread drawThread;
	
	public RefreshHandler refreshHandler;
	public NoteXmlParserPdf pdfNoteParser;
	public PdfNoteView noteView;
	public NoteXmlParser noteParser;
	/**
	 * The values 51, 2 and 100 pick the merged sharedNotes path in dispatchDelete, refreshNotes,
	 * RefreshHandler and PageClickListener. Every other value works on pageNotes and pageAdapter
	 * alone.
	 */
	public int bookType;
	public Context context;
	
	/**
	 * 正在显示的tab索引
	 * 0 － 自己的笔记
	 * 1 － 他人的笔记
	 */
	public int selectedTab;
	
	/**
	 * Entries are maps. The code reads "pageNum" as a String, "pageType" as an Integer, and
	 * "haszoomimg", "zoomValue" and the drawing lists as well. The drawing thread adds "bitmap".
	 * The load methods replace the list with a fresh one rather than reuse it.
	 */
	public List<Map<String, Object>> pageNotes;
	/**
	 * Output of mergeNotes in page-number order. It holds the same map objects as pageNotes, plus
	 * entries that exist only as text highlights. Every entry carries a "txtNote" flag.
	 */
	public List<Map<String, Object>> sharedNotes;
	public NoteListAdapter pageAdapter;
	public NoteListAdapter2 noteAdapter;

	/**
	 * Own account name. parseShareList drops it from the user list, and the own-notes tab hides
	 * the sharing controls when it is null, empty or "unRegister" (any case).
	 */
	public String userName;
	/**
	 * Set by UserClickListener and kept across tab switches, so reopening the others tab reloads
	 * this user's notes at once.
	 */
	public String selectedUser;
	public NoteUserListAdapter userAdapter;
	public ArrayList<String> userNames;
	public ReaderListener noteActionListener;
	public boolean oldNote = false;
	/**
	 * Tracks whether notes are shown on the page. viewToggleListener flips it, and applyTheme
	 * turns it into the toggle button text.
	 */
	public boolean visible = true;
	
	/**
	 * 1 selects the night colours and drawables everywhere in this class; any other value selects
	 * the day ones.
	 */
	public int readMode = 0;

	/**
	 * initViews must run first, because every following line attaches listeners or adapters to
	 * views it looks up. RefreshHandler uses the looper of the thread that builds this popup, so
	 * construct it on the UI thread.
	 */
	public NoteListPopup(Context context, Handler handler, NoteXmlParser noteParser){
		this.context = context;
		this.handler = handler;
		this.noteParser = noteParser;
		this.selectedTab = 0;
		
		initViews();
		
		refreshHandler = new RefreshHandler();
		pageListView.setOnItemClickListener(new PageClickListener());
		pageListView.setOnItemLongClickListener(new PageLongClickListener());
		bindListeners();
		shareCheckBox.setOnCheckedChangeListener(shareCheckedListener);
		
		userNames = new ArrayList<String>();
		userAdapter = new NoteUserListAdapter(context, R.layout.note_user_list_item, userNames);
		userListView.setAdapter(userAdapter);
		userListView.setOnItemClickListener(new UserClickListener());
	}
	
	/**
	 * Re-applies colours and backgrounds to every control for readMode. The active tab button gets
	 * the "press" drawable and the other gets "normal". A selectedTab other than 0 or 1 leaves the
	 * tab backgrounds untouched.
	 */
	public final void applyTheme() {
		if(visible){
			viewHideButton.setText(R.string.hide_note);
		}else{
			viewHideButton.setText(R.string.view_note);
		}
		if(readMode == 1){
			int color = context.getResources().getColor(R.color.night_mode_text_color);
			titleView.setTextColor(color);
			shareNoteText.setTextColor(color);
			userListView.setBackgroundResource(R.drawable.shape_bg_listview_night);
			listLayout.setBackgroundResource(R.drawable.epub_lum_back_nightmode);
			deleteAllButton.setTextColor(color);
			deleteAllButton.setBackgroundResource(R.drawable.popup_btn_night);
			refreshButton.setTextColor(color);
			refreshButton.setBackgroundResource(R.drawable.popup_btn_night);
			myNoteButton.setTextColor(color);
			othersNoteButton.setTextColor(color);
			viewHideButton.setTextColor(color);
			viewHideButton.setBackgroundResource(R.drawable.popup_btn_night);
			if(selectedTab == 0){
				othersNoteButton.setBackgroundResource(R.drawable.btn_right_normal_night);
		 		myNoteButton.setBackgroundResource(R.drawable.btn_left_press_night);
			}else if(selectedTab == 1){
				othersNoteButton.setBackgroundResource(R.drawable.btn_right_press_night);
		 		myNoteButton.setBackgroundResource(R.drawable.btn_left_normal_night);
			}
		}else{
			int color = context.getResources().getColor(R.color.read_set_text_color);
			titleView.setTextColor(color);
			shareNoteText.setTextColor(color);
			userListView.setBackgroundResource(R.drawable.shape_bg_listview);
			listLayout.setBackgroundResource(R.drawable.epub_lum_back);
			deleteAllButton.setTextColor(color);
			deleteAllButton.setBackgroundResource(R.drawable.popup_btn);
			refreshButton.setTextColor(color);
			refreshButton.setBackgroundResource(R.drawable.popup_btn);
			myNoteButton.setTextColor(color);
			othersNoteButton.setTextColor(color);
			viewHideButton.setTextColor(color);
			viewHideButton.setBackgroundResource(R.drawable.popup_btn);
			if(selectedTab == 0){
		       othersNoteButton.setBackgroundResource(R.drawable.btn_right_normal);
		       myNoteButton.setBackgroundResource(R.drawable.btn_left_press);
			}else if(selectedTab == 1){
			   othersNoteButton.setBackgroundResource(R.drawable.btn_right_press);
		       myNoteButton.setBackgroundResource(R.drawable.btn_left_normal);
			}
		}
	}
	
	/**
	 * Both lists are emptied before the fields are nulled, so any other holder of the same list
	 * object also sees it empty. The load methods then build new lists.
	 */
	public final void clearNoteLists() {
		if (pageNotes != null){
			pageNotes.clear();
			pageNotes = null;
		}
			
		if (sharedNotes != null){
			sharedNotes.clear();
			sharedNotes = null;
		}
	}
	
	/**
	 * position -1 means delete everything, otherwise it is an index into the list on screen.
	 * Confirming calls dispatchDelete; the null cancel listener only closes the dialog.
	 */
	public Dialog createDeleteDialog(String message, final int position){

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.note_alert);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.note_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dispatchDelete(position);				
			}
		});
		builder.setNegativeButton(R.string.note_cancle, null);
		return builder.create();

	}
	
	/**
	 * 删除笔记，position为-1时删除全部
	 */
	public final void dispatchDelete(int position){
		// Same book-type split as refreshNotes, so the delete matches the list and adapter that
		// were loaded.
		if(bookType == 51
				|| bookType == 2
				|| bookType == 100){
			deleteNoteWithDetails(position);
		}else{
			deletePageNote(position);
		}
	}
	
	public final void deletePageNote(int position){
		
		// -1 clears every page in the parser and in the list shown.
		if(position == -1){
			noteParser.clearPages();
			pageNotes.clear();
			pageAdapter.notifyDataSetChanged();
		}else{
			// The page number goes through int and back to String, so e.g. "07" is passed to the
			// parser as "7". pageType is sent as its decimal string.
			int pageNum = Integer.parseInt((String) pageNotes.get(position).get("pageNum"));
			int pageType = (Integer) pageNotes.get(position).get("pageType");
			noteParser.removePage(String.valueOf(pageNum), String.valueOf(pageType));
			// The list entry is removed after the parser update, so the adapter stays in step with
			// the parser's remaining pages.
			pageNotes.remove(position);
			pageAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 删除文字笔记和图片笔记，position为-1时删除全部
	 */
	public final void deleteNoteWithDetails(int position){
		// Delete-all clears both parsers and both lists, and removes all highlights from the
		// attached note view if there is one.
		if(position == -1){
			pdfNoteParser.clearPages();
			noteParser.clearPages();
			pageNotes.clear();
			sharedNotes.clear();
			noteAdapter.notifyDataSetChanged();
			if(noteView != null) 
				noteView.clearHighlightList();
		}else{
			// The position indexes sharedNotes, because noteAdapter shows that list in this mode.
			Map<String, Object> pageNote = sharedNotes.get(position);
	    	boolean isTxtNote = (Boolean) pageNote.get("txtNote");
	    	// Entries marked txtNote hold their highlights under "t_HIGH". Each highlight's XML
	    	// node is removed from the pdf parser and the highlight is removed from the live view.
	    	if(isTxtNote){
	    		List<HighLightInfo> list = (List<HighLightInfo>) pageNote.get("t_HIGH");
	    		for(HighLightInfo hl : list){
					pdfNoteParser.removeNode(hl.mXmlParent, hl.mXmlSelf);
				 	if(noteView != null) noteView.removeHighlight(hl);
				}
	    	}
	    	// A merged entry can be both a text note and an image page, so both removals may run
	    	// for one position. Entries that exist only as text were given haszoomimg false in
	    	// mergeNotes, which skips the page removal.
	    	boolean hasZoomImg = (Boolean)pageNote.get("haszoomimg");
	    	if(hasZoomImg){
	    		int pageNum = Integer.parseInt((String) pageNote.get("pageNum"));
				int pageType = (Integer) pageNote.get("pageType");
				noteParser.removePage(String.valueOf(pageNum), String.valueOf(pageType));
	    	}
	    	sharedNotes.remove(position);
			noteAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 获取PDF笔记解析器
	 */
	public NoteXmlParserPdf getPdfNoteParser() {
		return pdfNoteParser;
	}
	
	/**
	 * 获取图片笔记解析器
	 */
	public NoteXmlParser getNoteParser() {
		return noteParser;
	}
	
	
	/**
	 * shareTextView and shareNoteText are looked up by the same id, so both fields refer to one
	 * view.
	 */
	public void initViews(){
		LayoutInflater inflater = LayoutInflater.from(context);
		popupView = inflater.inflate(R.layout.book_note_list_popup, null);
		pageListView = (ListView) popupView.findViewById(R.id.note_list_lv_list);
		userListView = (ListView) popupView.findViewById(R.id.note_list_lv_users);
		deleteAllButton = (Button) popupView.findViewById(R.id.btn_delete_all_note);
		refreshButton = (Button) popupView.findViewById(R.id.btn_note_refresh);
		othersNoteButton = (Button) popupView.findViewById(R.id.btnOthersNote);
		myNoteButton  = (Button) popupView.findViewById(R.id.btnMyNote);
		shareCheckBox = (CheckBox) popupView.findViewById(R.id.cbShareMyNote);
		shareTextView = (TextView) popupView.findViewById(R.id.tvShareMyNote);
		
		titleView = (TextView)popupView.findViewById(R.id.note_list_tv_title);
		shareNoteText = (TextView)popupView.findViewById(R.id.tvShareMyNote);
		listLayout = (LinearLayout)popupView.findViewById(R.id.note_list_ll_list);
		
		viewHideButton = (Button)popupView.findViewById(R.id.btn_view_hide_note);
	}
	
	/**
	 * 合并图片笔记和文字笔记
	 * @param pdfnolist
	 * @return
	 */
	public List<Map<String, Object>> mergeNotes(List<Map<String, Object>> pdfnolist) {
		
		// Two-pointer merge of pageNotes and pdfnolist, which expects both in ascending page
		// order. It mutates and reuses the input maps. Example: pages [2,5] and text notes [1,5,7]
		// give text 1, page 2 (txtNote false), page 5 carrying the text highlights (txtNote true),
		// then text 7.
		List<Map<String, Object>> mergeNotes = new ArrayList<Map<String, Object>>();
		
		// If either input is null the result is empty, even when the other list has entries. Two
		// empty lists fall through every branch and also give an empty list.
		if(pageNotes == null || pdfnolist == null)
			return mergeNotes;
		
		if(pageNotes.size() == 0 && pdfnolist.size() > 0){
			for(Map<String, Object> pdfnote : pdfnolist){
				pdfnote.put("haszoomimg", false);
				pdfnote.put("txtNote", true);
				mergeNotes.add(pdfnote);
			}
		}else if(pageNotes.size() > 0 && pdfnolist.size() == 0){
			for(Map<String, Object> note : pageNotes){
				note.put("txtNote", false);
				mergeNotes.add(note);
			}
		}else if(pageNotes.size() > 0 && pdfnolist.size() > 0){
			int i = 0, j = 0;
			while(i < pageNotes.size() || j < pdfnolist.size()){
				Map<String, Object> pageNote = null;
				Map<String, Object> pdfNote = null;
				if(i < pageNotes.size())
					pageNote = pageNotes.get(i);
				if(j < pdfnolist.size())
					pdfNote = pdfnolist.get(j);
				if(pageNote != null && pdfNote != null){
					// Values are parsed through toString, so a pageNum stored as either String or
					// Integer compares numerically.
					int pageNum0 = Integer.parseInt(pageNote.get("pageNum").toString());
					int pageNum1 = Integer.parseInt(pdfNote.get("pageNum").toString());
					// On equal pages, only the page map is kept and it takes over the text note's
					// highlights. The text map itself is dropped.
					if(pageNum0 == pageNum1){
						pageNote.put("t_HIGH", pdfNote.get("t_HIGH"));
						pageNote.put("txtNote", true);
						mergeNotes.add(pageNote);
						i++;
						j++;
					}else{
						// The lower page number is emitted first and only its pointer advances,
						// which keeps the output ascending.
						if(pageNum0 > pageNum1 ){
							pdfNote.put("haszoomimg", false);
							pdfNote.put("txtNote", true);
							mergeNotes.add(pdfNote);
							j++;
						}else{
							pageNote.put("txtNote", false);
							mergeNotes.add(pageNote);
							i++;
						}
					}
				}else if(pageNote == null && pdfNote != null){ 
					pdfNote.put("haszoomimg", false);
					pdfNote.put("txtNote", true);
					mergeNotes.add(pdfNote);
					j++;
				}else if(pageNote != null && pdfNote == null){
					pageNote.put("txtNote", false);
					mergeNotes.add(pageNote);
					i++;
				}
			}
		}
		return mergeNotes;
	}
	
	/**
	 * Chooses the loader from bookType. bookType must therefore be set before the first showPopup.
	 */
	public void refreshNotes(){
		
		if(bookType == 51
				|| bookType == 2
				|| bookType == 100){			
			loadSharedNotes();
		}else{
			loadPageNotes();
		}
		
	}
	
	/**
	 * finish only raises a flag, so an older thread stops at its next loop check. The parser fills
	 * a new list and gets refreshHandler. The list is sorted by type and then number, shown,
	 * refreshed once, and then a new thread draws its thumbnails.
	 */
	public void loadPageNotes(){
				
		if(noteParser == null){
			return;
		}
		
		if(drawThread != null){
			drawThread.finish();
		}
		
		if(pageNotes != null){
			pageNotes.clear();
			pageNotes = null;
		}
 
    	pageNotes = new ArrayList<Map<String,Object>>();              	
     	PageTypeComparator pageComparator = new PageTypeComparator();
     	noteParser.loadNotesForDisplay(pageNotes, refreshHandler);
		Collections.sort(pageNotes, pageComparator);   
     	
		pageAdapter = new NoteListAdapter(context, pageNotes, R.layout.book_note_list_item);
		pageAdapter.setReadMode(readMode);
		pageListView.setAdapter(pageAdapter);
		refreshHandler.sendEmptyMessage(0);
        
        drawThread = new NoteBitmapThread(pageNotes, refreshHandler);
		drawThread.start();		
	}
	
	/**
	 * Needs both parsers; if either is missing, nothing is reloaded and the old lists stay. The
	 * image pages load without a handler. The text-note list is sorted in place by page number
	 * before merging.
	 */
	public void loadSharedNotes(){
		if(pdfNoteParser == null || noteParser == null){
			return;
		}
		if(drawThread != null){
			drawThread.finish();
		}
		if(pageNotes != null){
			pageNotes.clear();
			pageNotes = null;
		}
			
		if(sharedNotes != null){
			sharedNotes.clear();
			sharedNotes = null;
		}			
    	pageNotes = new ArrayList<Map<String,Object>>();              	
     	PageTypeComparator pageComparator = new PageTypeComparator();
     	noteParser.loadNotesForDisplay(pageNotes, null);
		Collections.sort(pageNotes, pageComparator);   
     	
		List<Map<String, Object>> pdfnolist = pdfNoteParser.getPageNotes();
    	PageNumComparator numComparator = new PageNumComparator();
    	if(pdfnolist != null){
    		Collections.sort(pdfnolist, numComparator);
    	}
    	sharedNotes = mergeNotes(pdfnolist);

		noteAdapter = new NoteListAdapter2(context, sharedNotes);
		noteAdapter.setReadMode(readMode);
		pageListView.setAdapter(noteAdapter);
		refreshHandler.sendEmptyMessage(0);	
		
        drawThread = new NoteBitmapThread(sharedNotes, refreshHandler);
		drawThread.start();		
	}

	public void setBookType(int booktype){
		bookType = booktype;
	}
	
	
	/**
	 * Each click body sits between the instrumentation enter and exit calls.
	 */
	public final void bindListeners(){
		
		deleteAllButton.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View arg0) {
				NBSActionInstrumentation.onClickEventEnter(arg0);
				// The confirmation only appears when one of the lists has entries; -1 asks for a
				// delete-all.
				if((pageNotes != null && pageNotes.size() > 0) || (sharedNotes != null && sharedNotes.size() > 0)){
					Dialog dialog = createDeleteDialog(context.getString(R.string.note_sure_to_delete_all), -1);
					dialog.show();
					PopupManager.getInstance().addDialog(dialog);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				// selectedUser may still be null here if no user was picked.
				handler.obtainMessage(4, selectedUser).sendToTarget();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		
		myNoteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				
				// Own-notes tab: hides the user list and refresh button and shows delete-all. The
				// share controls show only for a named, registered user. Message 3 goes to the
				// owner.
				selectedTab = 0;
				userListView.setVisibility(View.GONE);
				refreshButton.setVisibility(View.GONE);
				deleteAllButton.setVisibility(View.VISIBLE);

				if(userName == null || userName.length() <= 0 || userName.equalsIgnoreCase("unRegister")){
					setButtonsVisibility(View.GONE);
				}else{
					setButtonsVisibility(View.VISIBLE);
				}
				if(readMode == 1){
				   othersNoteButton.setBackgroundResource(R.drawable.btn_right_normal_night);
				   myNoteButton.setBackgroundResource(R.drawable.btn_left_press_night);
				}else{
				   othersNoteButton.setBackgroundResource(R.drawable.btn_right_normal);
				   myNoteButton.setBackgroundResource(R.drawable.btn_left_press);
				}
				handler.obtainMessage(3).sendToTarget();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		
		othersNoteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				
				// Others tab: the lists are dropped at once. With a remembered user, message 2
				// asks for that user's notes and the row is highlighted again. Otherwise a refresh
				// message redraws the now empty adapter.
				selectedTab = 1;
				userListView.setVisibility(View.VISIBLE);
				refreshButton.setVisibility(View.VISIBLE);
				deleteAllButton.setVisibility(View.GONE);
				setButtonsVisibility(View.GONE);
				if(readMode == 1){
				   myNoteButton.setBackgroundResource(R.drawable.btn_left_normal_night);
				   othersNoteButton.setBackgroundResource(R.drawable.btn_right_press_night);
				}else{
				   myNoteButton.setBackgroundResource(R.drawable.btn_left_normal);
				   othersNoteButton.setBackgroundResource(R.drawable.btn_right_press);
				}
				clearNoteLists();
				//当有一个用户名被选中后，直接加载选定用户的笔记
				if(selectedUser != null){
					handler.obtainMessage(2, selectedUser).sendToTarget();
					highlightSelectedUser();
				}else{
					if(bookType == 51 ||
							bookType == 2 || 
							bookType == 100) {
						if(pageNotes!=null) {
							pageNotes.clear();
						}
						if(sharedNotes!=null) {
							sharedNotes.clear();
						}
					} else {
						if(pageNotes!=null) {
							pageNotes.clear();
						}
					}
					refreshHandler.obtainMessage(0).sendToTarget();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		viewHideButton.setOnClickListener(viewToggleListener);
	}
	
	public void setOldNote(boolean isOldNote){
		this.oldNote  = isOldNote;
	}
	
	/**
	 * Because shareCheckedListener is attached in the constructor, changing the checked state here
	 * also sends message 0 to the owner.
	 */
	public void setShared(boolean bShared) {
		if (shareCheckBox != null)
			shareCheckBox.setChecked(bShared);
	}
	
	public void setNoteView(PdfNoteView noteview) {
		this.noteView = noteview;
	}
	public void setPdfNoteParser(NoteXmlParserPdf pdfNoteParser) {
		this.pdfNoteParser = pdfNoteParser;
	}

	/**
	 * Takes effect on the next showPopup or load, where adapters and the theme read it.
	 */
	public void setReadMode(int readMode) {
		this.readMode = readMode;
	}
	
	public void setActionListener(ReaderListener readerListener){
		this.noteActionListener = readerListener;
	}
	
	/**
	 * Expects a JSON array of objects with "user_name". Example:
	 * [{"user_name":"a"},{"user_name":"ME"}] with userName "me" keeps only "a". If the array
	 * cannot be parsed, the old names stay. If a later element fails, the list is left partly
	 * filled and the adapter is not notified.
	 */
	public void parseShareList(String shareList){
		try {
			JSONArray array = new JSONArray(shareList);
			userNames.clear();
			for (int i = 0; i < array.length(); ++i) {
				String username = array.getJSONObject(i).getString("user_name");
				
				//由于自己名字也在列表中，需要把自己名字剔除
				if(username == null || username.equalsIgnoreCase(userName))
					continue;
				userNames.add(username);
			}
			
			userAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	/**
	 * Treats visible child i as showing userNames.get(i). In night mode the selected row is
	 * 0x474747 and the rest are 51,51,51; in day mode the selected row is white and the rest are
	 * 243,243,238.
	 */
	public final void highlightSelectedUser(){
		for(int i=0; i < userListView.getChildCount(); i++){
			if(userNames.get(i).equals(selectedUser)){
				if(readMode == 1){
					userListView.getChildAt(i).setBackgroundColor(Color.rgb(0x47, 0x47, 0x47));
				}else{
					userListView.getChildAt(i).setBackgroundColor(Color.WHITE);
				}
			}else{
				if(readMode == 1){
					userListView.getChildAt(i).setBackgroundColor(Color.argb(255, 51, 51, 51));
				}else{
					userListView.getChildAt(i).setBackgroundColor(Color.argb(255, 243, 243, 238));
				}
			}
		}
	}
	
	/**
	 * Calls noteActionListener directly, not through the handler, with what 1 and arg1 0 to hide
	 * or 1 to show. setActionListener must have been called before the first click.
	 */
	public View.OnClickListener viewToggleListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v);
			if(visible){
				visible = false;
				viewHideButton.setText(R.string.view_note);
				
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = 0;
				noteActionListener.onHandlerMessage(msg);
			}else{
				visible = true;
				viewHideButton.setText(R.string.hide_note);
				
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = 1;
				noteActionListener.onHandlerMessage(msg);
			}
			NBSActionInstrumentation.onClickEventExit();
		}
	};
	
	/**
	 * Orders by numeric pageNum, so "9" comes before "10", unlike string order. The tie branch
	 * parses the same strings again, so equal numbers give 0. The String casts require both values
	 * to be Strings.
	 */
	public class PageNumComparator implements Comparator<Map<String, Object>>{

		@Override
		public int compare(Map<String, Object> arg0, Map<String, Object> arg1) {
        	String so0 = (String) arg0.get("pageNum");
            String so1 = (String) arg1.get("pageNum");

        	int intnum0 = Integer.parseInt(arg0.get("pageNum").toString());
        	int intnum1 = Integer.parseInt(arg1.get("pageNum").toString());
        	
        	if(intnum0 > intnum1) {
        		return 1;
        	} else if(intnum0 < intnum1) {
        		return -1;
        	} else {
            	int v0 = Integer.parseInt(so0);
            	int v1 = Integer.parseInt(so1);
            	if(v0 > v1)
            		return 1;
            	else if (v0 < v1)
            		return -1;
            	else
            		return 0;
        	}
        }
	}
	

	/**
	 * Orders by pageType, then by numeric pageNum. Example: (1,"3") comes before (1,"12"), and
	 * both come before (2,"1").
	 */
	public class PageTypeComparator implements Comparator<Map<String, Object>>{

        @Override
        public int compare(Map<String, Object> arg0, Map<String, Object> arg1) {

        	
            String pageNum0 = (String) arg0.get("pageNum");
            String pageNum1 = (String) arg1.get("pageNum");
        	
        	int pageType0 = (Integer) arg0.get("pageType");
        	int pageType1 = (Integer) arg1.get("pageType");
        	
        	if(pageType0 > pageType1) {
        		return 1;
        	} else if(pageType0 < pageType1) {
        		return -1;
        	} else {
        		
            	int n0 = Integer.parseInt(pageNum0);
            	int n1 = Integer.parseInt(pageNum1);
            	
            	if(n0 > n1)
            		return 1;
            	else if (n0 < n1)
            		return -1;
            	else
            		return 0;
        		
        	}
        }
        
	}
	
	/**
	 * Worker that paints each note's thumbnail off the UI thread. run loads each note's drawing
	 * lists and zoom into the fields below, and then the draw methods read them. A draw method is
	 * only valid after run has set its field for the current note.
	 */
	@NBSInstrumented
	public class NoteBitmapThread extends Thread{
    	
    	private List<Map<String, Object>> m_listLines;
        private List<Map<String, Object>> m_listLiberalLs;
        private List<Map<String, Object>> m_listHighLts;
        private List<Map<String, Object>> m_listNotes;
        private List<Map<String, Object>> m_listLinks;
        
        private Handler m_handler;
        
        private Paint mPaint;
        private Bitmap mNoteBmp;
        /**
         * volatile so that finish, called on the UI thread, is seen by the loop in run.
         */
        private volatile boolean isRunning = true;
        private List<Map<String, Object>> m_noteList;
        @SuppressWarnings("unchecked")
        private List<HighLightInfo> hlist;
        private float zoomValue;
        
        public NoteBitmapThread(List<Map<String, Object>> listNote, Handler handler){
    		super();
    		m_noteList = listNote;
    		m_handler = handler;        	    	    
    	    mPaint = new Paint();    	
    	    mPaint.setAntiAlias(true);
    		mPaint.setDither(false);
    		mPaint.setStrokeJoin(Join.ROUND);
    		mPaint.setStyle(Paint.Style.FILL);
    		
            // The tag icon is decoded once per thread and scaled again for each note in drawNotes
            // and drawTxtNotes.
            mNoteBmp = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.note_tag_icon_yel);
    	}
        
        public void finish(){
        	isRunning = false;
        }
        
        /* 
         * 加载画笔，线条，高亮颜色，笔记
         */
        @Override
		public void run() {
			
			// Works through the list in order. Each note gets a 77x103 bitmap. Image layers are
			// drawn when haszoomimg is true, then text highlights when t_HIGH is present. The
			// bitmap is stored in the shared map and a refresh message follows, so rows update one
			// by one.
			for(int i = 0; i < m_noteList.size(); i++){				
				if(!isRunning)
					break;
				
				Map<String, Object> note = m_noteList.get(i);				
				Bitmap bmp = Bitmap.createBitmap(77, 103, Bitmap.Config.ARGB_8888);
				Canvas canvas  = new Canvas(bmp);
				
				boolean hasZoomImg = (Boolean) note.get("haszoomimg");
				if(hasZoomImg){
				
					m_listLines = (List<Map<String, Object>>)note.get("lines");
	                m_listLiberalLs = (List<Map<String, Object>>)note.get("liberalLs");
	                m_listHighLts =(List<Map<String, Object>>)note.get("highLts");
	                m_listNotes =(List<Map<String, Object>>)note.get("notes");
	                m_listLinks = (List<Map<String, Object>>)note.get("links");
	                
	                // zoomValue scales stored page coordinates down to the thumbnail; e.g. with
	                // 0.1, x 500 lands at 50.
	                zoomValue = (Float)m_noteList.get(i).get("zoomValue");
					// Paint order decides layering: lines, freehand lines, highlights, links, then
					// note icons on top.
					drawLine(canvas);
					drawLiberalLine(canvas);
					drawHighLight(canvas);
					drawLinks(canvas);
					drawNotes(canvas);
				}
				if (note.get("t_HIGH") != null) {
					// 绘制保存的文本高亮和文字笔记
					zoomValue = (Float) m_noteList.get(i).get("zoomValue");
					hlist = (List<HighLightInfo>) note.get("t_HIGH");
					drawTxtHighLight(canvas);
					drawTxtNotes(canvas);
				}
				
				note.put("bitmap", bmp);				
				if(m_handler != null){
					m_handler.sendEmptyMessage(0);
				}
			}
		}
        
        private void drawLine(Canvas canvas){
        	mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeCap(Cap.ROUND);
			mPaint.setStrokeWidth(1f);
			// Each segment takes its own pen colour. The style, cap and width set above apply to
			// all of them.
			for (int i = 0; i < m_listLines.size(); i++) {
				Map<String, Object> lmap = m_listLines.get(i);
				float sx = (Float) lmap.get("sx");
				float sy = (Float) lmap.get("sy");
				float ex = (Float) lmap.get("ex");
				float ey = (Float) lmap.get("ey");
				int color = ((Integer) lmap.get("penColor")).intValue();
				mPaint.setColor(color);
				canvas.drawLine(sx*zoomValue, sy*zoomValue, ex*zoomValue, ey*zoomValue, mPaint);
				
    		}
        }
        
        private void drawLinks(Canvas canvas){
        	mPaint.setStrokeCap(Cap.ROUND);
			mPaint.setStrokeWidth(1f);
			for (int i = 0; i < m_listLinks.size(); i++) {
				Map<String, Object> lmap = m_listLinks.get(i);
				float sx = (Float) lmap.get("sx");
				float sy = (Float) lmap.get("sy");
				float ex = (Float) lmap.get("ex");
				float ey = (Float) lmap.get("ey");
				int color = ((Integer) lmap.get("penColor")).intValue();
				mPaint.setColor(color);
				mPaint.setStyle(Style.STROKE);
				// The stroked outline is drawn first, then the fill over the same rectangle.
				canvas.drawRect(sx*zoomValue, sy*zoomValue, ex*zoomValue, ey*zoomValue, mPaint);
				//填充半透明黄色矩形
				mPaint.setColor(0x20FFFF00);
				mPaint.setStyle(Style.FILL);
				canvas.drawRect(sx*zoomValue, sy*zoomValue, ex*zoomValue, ey*zoomValue, mPaint);
			}
        }
        
        private void drawLiberalLine(Canvas canvas){
        	mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeCap(Cap.ROUND);
			mPaint.setStrokeWidth(1f);
			for (int i = 0; i < m_listLiberalLs.size(); i++) {
				Map<String, Object> lmap = m_listLiberalLs.get(i);
				LiberalLine liberalL = (LiberalLine) lmap.get("liberalL");
				int color = ((Integer) lmap.get("penColor")).intValue();
				mPaint.setColor(color);
				// The freehand line scales its own points by zoomValue.
				liberalL.drawScaled(canvas, mPaint, liberalL.getPoints(), zoomValue);
    		}
        }
        
        // 画高亮色
        private void drawHighLight(Canvas canvas) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeCap(Cap.ROUND);
            mPaint.setStrokeWidth(1f);
            for (int i = 0; i < m_listHighLts.size(); i++) {
                Map<String, Object> lmap = m_listHighLts.get(i);
                float sx = (Float) lmap.get("sx");
                float sy = (Float) lmap.get("sy");
                float ex = (Float) lmap.get("ex");
                float ey = (Float) lmap.get("ey");
                int color = (Integer) lmap.get("penColor");
                mPaint.setColor(color);
                canvas.drawRect(sx * zoomValue, sy * zoomValue, ex * zoomValue, ey * zoomValue, mPaint);
            }
        }

        @SuppressWarnings("unchecked")
        private void drawTxtHighLight(Canvas canvas) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeCap(Cap.ROUND);
            mPaint.setStrokeWidth(1f);
            for (int i = 0; i < hlist.size(); i++) {
                HighLightInfo hl = hlist.get(i);
                // && binds tighter than ||, so this matches type 1, or type 2 whose noteText
                // differs from tipText.
                if (hl.noteType == 1 || hl.noteType == 2
                        && !hl.noteText.equals(hl.tipText)) {
                    float sx = Float.valueOf(hl.startX);
                    float sy = Float.valueOf(hl.startY);

                    float ex = Float.valueOf(hl.endX);
                    float ey = Float.valueOf(hl.endY);
                    int color = hl.color;
                    mPaint.setColor(color);
                    // Rows are counted in 15-unit steps of unscaled height. Example: sy 100.5, ey
                    // 160.9 gives (160-100.5)/15 = 3.97, truncated to 3.
                    int lines = (int) ((int) ey - sy) / 15;

                    // An x beyond the 77-pixel width is pulled back to 75/zoom, so it scales to
                    // 75.
                    if (sx * zoomValue > 77) {
                        sx = 75 / zoomValue;
                    }
                    if (ex * zoomValue > 77) {
                        ex = 75 / zoomValue;
                    }
                    // Zero or one row is one rectangle. Otherwise the first row runs from sx to
                    // 5/6 of the width (about 64.2), middle rows from 1/6 (about 12.8) to 5/6, and
                    // the last row from 1/6 to ex. Each row is 15 units scaled.
                    if (lines <= 1) {
                        canvas.drawRect(sx * zoomValue, sy * zoomValue, ex * zoomValue, ey * zoomValue, mPaint);
                    } else if (lines > 1) {
                        for (int j = 0; j < lines; j++) {
                            if (j == 0) {
                                if (!(sx * zoomValue > 77 * 5 / 6f))
                                    canvas.drawRect(sx * zoomValue, sy * zoomValue, 77 * 5 / 6f, (sy + 15) * zoomValue, mPaint);
                            } else if (j < (lines - 1) && j > 0) {
                                canvas.drawRect(77 * 1 / 6f, (sy + j * 15) * zoomValue, 77 * 5 / 6f, (sy + (j + 1) * 15) * zoomValue, mPaint);
                            } else {
                                if (ex * zoomValue > 77 * 1 / 6f)
                                    canvas.drawRect(77 * 1 / 6f, (sy + j * 15) * zoomValue, ex * zoomValue, (sy + (j + 1) * 15) * zoomValue, mPaint);

                            }
                        }

                    }
                }
            }
        }
        
        @SuppressWarnings("unchecked")
        private void drawTxtNotes(Canvas canvas){
        	mPaint.setStyle(Paint.Style.STROKE);
   			mPaint.setStrokeCap(Cap.ROUND);
   			// The icon is resized by zoomValue, e.g. a 40-pixel icon at 0.5 becomes 20 pixels.
   			Bitmap mWrittenNoteBmp =  Bitmap.createScaledBitmap(mNoteBmp, (int)(mNoteBmp.getWidth()*zoomValue), (int)(mNoteBmp.getHeight()*zoomValue), false);
   			mPaint.setStrokeWidth(1f);
   			for (int i = 0; i < hlist.size(); i++) {
   				HighLightInfo hl = hlist.get(i);
   				if(hl.noteType==2){
   					float sx=Float.valueOf(hl.startX);
   					float sy=Float.valueOf(hl.startY);
   					// A note whose text equals its tip sits at its start point. Otherwise it is
   					// pinned to the right edge at 75 minus the scaled icon width.
   					if(hl.noteText.equals(hl.tipText)){
   						canvas.drawBitmap(mWrittenNoteBmp, sx*zoomValue, sy*zoomValue, mPaint);
   					}else{
   						canvas.drawBitmap(mWrittenNoteBmp,75-mNoteBmp.getWidth()*zoomValue, sy*zoomValue, mPaint);
   					}
   				}				 
   			}
        }
        
        private void drawNotes(Canvas canvas){
        	mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeCap(Cap.ROUND);
			Bitmap mWrittenNoteBmp =  Bitmap.createScaledBitmap(mNoteBmp, (int)(mNoteBmp.getWidth()*zoomValue), (int)(mNoteBmp.getHeight()*zoomValue), false);
			mPaint.setStrokeWidth(1f);
			for (int i = 0; i < m_listNotes.size(); i++) {
				Map<String, Object> lmap = m_listNotes.get(i);
				float sx = (Float) lmap.get("sx");
				float sy = (Float) lmap.get("sy");
				float ex = (Float) lmap.get("ex");
				float ey = (Float) lmap.get("ey");
				int color = ((Integer) lmap.get("penColor")).intValue();
				mPaint.setColor(color);
				canvas.drawBitmap(mWrittenNoteBmp, sx*zoomValue, sy*zoomValue, mPaint);
				// An ellipsis is drawn below and to the right of the icon, offset in page units
				// before scaling.
				canvas.drawText("…", (sx+10)*zoomValue, (sy+60)*zoomValue, mPaint);
			}
        }
    }
    
    /**
     * Only updates the flag; the button text follows on the next applyTheme.
     */
    public void setVisibleFlag(boolean b) {
		visible = b;
	}
	
	public void setNoteParser(NoteXmlParser noteParser) {
		this.noteParser = noteParser;
	}
	
	/**
	 * The window wrapper is built once, and its dismiss listener stops the drawing thread. Every
	 * show reloads the notes. If the others tab is active and no user is chosen, the fresh lists
	 * are dropped, so the tab opens empty. Theme and read mode are applied before showing.
	 */
	public void showPopup(View parent){
		if(popupHelper == null){
			popupHelper = new ActionPopupWindow(parent, popupView);
			popupHelper.setMode(1);
		
			// TODO to remove hard code value
			popupHelper.setOffsetY(20);
			popupHelper.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					if(drawThread != null)
						drawThread.finish();
				}
			});
		}
		refreshNotes();
		
		if(selectedTab == 1){
			if(selectedUser!=null && selectedUser.length()>0){
				
			}else{
				clearNoteLists();
			}
		}
		userAdapter.setReadMode(readMode);

		applyTheme();
		popupHelper.applyReadMode(readMode);
		popupHelper.showPopup();
	}
	
	public void setButtonsVisibility(int visibility){
		if(shareCheckBox!=null){
			shareCheckBox.setVisibility(visibility);
		}
		if(shareTextView!=null){
			shareTextView.setVisibility(visibility);
		}
	}
	
	/**
	 * Message 0 notifies whichever adapter the current bookType uses. Because the drawing thread
	 * and the loaders post here, all adapter refreshes run on this handler's looper.
	 */
	@NBSInstrumented
	public class RefreshHandler extends Handler{

		public static final int REFRESH_NOTELIST = 0;
		public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
		
		@Override
		public void handleMessage(Message msg) {
			NBSRunnableInstrumentation.preRunMethod(this);
			
			if(msg.what == REFRESH_NOTELIST){
				if(bookType == 51
						|| bookType == 2
						|| bookType == 100){
					if(noteAdapter != null)
						noteAdapter.notifyDataSetChanged();
				}else{
					if(pageAdapter != null)
						pageAdapter.notifyDataSetChanged();
				}
			}
			NBSRunnableInstrumentation.sufRunMethod(this);
		}
	}
	
	/**
	 * Sends message 0 to the owner with arg1 1 when checked and 0 when unchecked.
	 */
	public OnCheckedChangeListener shareCheckedListener = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				handler.obtainMessage(0, 1, 0).sendToTarget();
			}else{
				handler.obtainMessage(0, 0, 0).sendToTarget();
			}
		}
	};

	@NBSInstrumented
	public class PageClickListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			NBSActionInstrumentation.onItemClickEnter(view, position, this);
			// These defaults are sent unchanged when sharedNotes is null in the merged mode.
			int pageType = 6;
			int pageNum = 1;
			if(bookType == 51
					|| bookType == 2
					|| bookType == 100){
				
				if(sharedNotes != null){
					// toString parsing accepts pageNum and pageType stored either as String or as
					// Integer.
					pageNum = Integer.parseInt((sharedNotes.get(position)).get("pageNum").toString());
					pageType = Integer.parseInt((sharedNotes.get(position)).get("pageType").toString());
				}
				
			}else{
				pageNum = Integer.parseInt(((String)pageNotes.get(position).get("pageNum")));
				pageType = ((Integer)pageNotes.get(position).get("pageType")).intValue();
			}

			// The owner gets the page to open, and the popup closes right after.
			handler.obtainMessage(1, pageType, pageNum).sendToTarget();
			popupHelper.dismiss();
			NBSActionInstrumentation.onItemClickExit();
		}
	}
	
	@NBSInstrumented
	public class UserClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			NBSActionInstrumentation.onItemClickEnter(view, position, this);
			// Remembers the user and asks the owner for their notes. Then every visible row is
			// reset and only the clicked row is highlighted.
			selectedUser = userNames.get(position);
			handler.obtainMessage(2, selectedUser).sendToTarget();
			
			for(int i=0; i < parent.getChildCount(); i++){
				if(readMode == 1){
					parent.getChildAt(i).setBackgroundColor(Color.argb(255, 51, 51, 51));
				}else{
					parent.getChildAt(i).setBackgroundColor(Color.argb(255, 243, 243, 238));
				}
			}
			if(readMode == 1){
				view.setBackgroundColor(Color.rgb(0x47, 0x47, 0x47));
			}else{
				view.setBackgroundColor(Color.WHITE);
			}
			NBSActionInstrumentation.onItemClickExit();
		}
	}
	
	public class PageLongClickListener implements OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			// The list position goes to dispatchDelete, which reads it from sharedNotes or
			// pageNotes by bookType. Returning true consumes the long press, so no item click
			// follows.
			String message = context.getString(R.string.note_sure_to_delete_page);
			Dialog dialog = createDeleteDialog(message, position);
			dialog.show();
			PopupManager.getInstance().addDialog(dialog);
			return true;
		}
	}
}
