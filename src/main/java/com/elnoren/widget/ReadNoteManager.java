/*
 * Coordinates the reader's annotation layer: a freehand drawing view, a container that renders
 * saved notes over the page, a PDF note view and a pop-up editor, each fed by XML parsers that
 * load per-book .ann files. The constructor needs a context that is a PageModeCallback, and the
 * setters must supply the container, PDF view and pop-up container before the init, reload or
 * display methods run. Handler messages and clicks switch between the user's own notes and another
 * user's shared notes, rebuilding parsers and refreshing the note list. Cloud work goes through
 * cloudUserData, which turns an operation code into an intent for CloudService, and replies come
 * back through CloudNotifyReceiver, which reloads note files. The isMyNote, mViewNote and
 * share_note flags and the MD5 snapshots taken when the book opens are shared across all of these
 * paths.
 */
package com.elnoren.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.elnoren.CloudService;
import com.elnoren.android.widget.CxToast;
import com.elnoren.document.CloudSetsEx;
import com.elnoren.reader.bookreader.BookPageInfo;
import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.reader.bookreader.NoteListener;
import com.elnoren.reader.bookreader.PageModeCallback;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.note.LineSizeAdapter;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.util.NoteXmlParser;
import com.elnoren.reader.util.NoteXmlParserPdf;
import com.elnoren.reader.util.UserSessionStore;
import com.elnoren.util.Security;
import com.gartetor.R;
import com.gartetor.util.DocumentNameUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.book.StatTracker;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the NoteListener for the parsers it creates, so save results and long-press
 * gestures flow back into this class.
 */
public class ReadNoteManager implements NoteListener {

	private Context mContext = null;
	private BookReaderController mBookReaderInfo = null;
	public NoteView mNoteView = null; // 画笔
	public NoteContainer mNoteContainer = null; // 笔记容器，所有笔记最终呈现在该容器上
	public PdfNoteView mPdfNoteView = null;
	public NotePopViewContainer mNotePopViewContainer = null; // 弹出笔记编辑View容器
	public NoteXmlParser mNoteXmlParser = null; // 笔记xml文件解析类
	public NoteXmlParserPdf mPdfNoteXmlParser = null; // PDF笔记xml文件解析类
	public ReadNoteListManager mReadNoteListManager = null; // 显示笔记列表，以及删除所有笔记
	public CloudNotifyReceiver rnfReceiver; // 广播接受者
	private PageModeCallback mActionListener;
	/**
	 * Holds 1 when the user's notes are shared; set from handler message 0 and from receiver type
	 * 5, and read when the list manager is first built.
	 */
	private int share_note = 0; // 笔记是否已设置共享
	/**
	 * MD5 of the user's note file taken when the book opens; sync operations 2 and 3 compare
	 * against it to skip uploading an unchanged file.
	 */
	public String openBookNoteMd5;
	/**
	 * For PDG books, the snapshot of the plain .ann file, kept apart from the _txt.ann snapshot in
	 * openBookNoteMd5.
	 */
	public String openBookOldNoteMd5;
	/**
	 * Paths of the user's own note files, set by the init methods and reloaded by handler message
	 * 3 when switching back from shared notes.
	 */
	public String nowUserNotePath;
	public String nowUserPdfNotePath;
	/**
	 * False while another user's shared notes are shown; the editing entry points then show a
	 * toast instead of opening the drawing view.
	 */
	private boolean isMyNote = true;
	private boolean mViewNote = true;
	/**
	 * Name sent with operation 6; getShareNoteFromCloud sets it before issuing that operation.
	 */
	private String queryUserName = "";
	private List<Map<String, Object>> lineSizeList;
	/**
	 * Pen widths indexed by the line-size popup position; index 1 (5) is the default width.
	 */
	private int[] lineSizes = {2, 5, 10};
	private List<Map<String, Object>> oldNoteList;

	/**
	 * Handed to the NoteView and the list manager so their messages reach NoteHandler on this
	 * handler's thread.
	 */
	private Handler noteHandler = new Handler(new NoteHandler());

	/**
	 * Reacts only to go_note_button, with the same guards as showNoteBottomBar; every return path
	 * calls the exit hook so each enter has a matching exit.
	 */
	private View.OnClickListener mNoteListener = new View.OnClickListener() {
		@Override
		public void onClick(View btn) {
            NBSActionInstrumentation.onClickEventEnter(btn);
			if (btn.getId() == R.id.go_note_button) {
				if(!isMyNote) {
					CxToast.makeText(mContext, R.string.switch_note_tip).show();
                    NBSActionInstrumentation.onClickEventExit();
					return;
				}
				if(!mViewNote) {
					CxToast.makeText(mContext, R.string.view_note_tip).show();
                    NBSActionInstrumentation.onClickEventExit();
					return;
				}
				showNoteView(true);
				mNoteView.initBitmaps();
				setNoteConfig();
				mNoteContainer.setVisibility(View.VISIBLE);

			}
            NBSActionInstrumentation.onClickEventExit();
		}
	};

	public ReadNoteManager(NoteView noteView) {
		mContext = noteView.getContext();
		mNoteView = noteView;
		// The context must implement PageModeCallback, otherwise this cast throws
		// ClassCastException.
		mActionListener = (PageModeCallback)mContext;
		mBookReaderInfo = mActionListener.getReaderSettings();
		rnfReceiver = new CloudNotifyReceiver();
		CloudSetsEx.get();

		noteView.setmNoteHandler(noteHandler);
	}

	//绘制当前页的笔记
	@Override
	public void drawCurPageNote(BookPageInfo b) {
		// Float page bounds are truncated to ints, so a left edge of 12.7 becomes 12; the PDF
		// overlay is moved only for PDG books that have a PDF view.
		RectF rectF = b.pageRectF;
		mNoteContainer.applyPageLayout((int) rectF.left, (int) rectF.top,
				(int) rectF.width(), (int) rectF.height(), 1);
		if(mBookReaderInfo.isPdgType() && mPdfNoteView != null)
			mPdfNoteView.onLayoutChanged((int) rectF.left, (int) rectF.top,
					(int) rectF.width(), (int) rectF.height(), b.pageInfo);
	}
	
	/**
	 * Bitmaps are allocated before setNoteConfig applies the saved pen settings; noteCompleted
	 * later recycles them.
	 */
	public void showNoteBottomBar() {
		if(!isMyNote) {
			CxToast.makeText(mContext, R.string.switch_note_tip).show();
			return;
		}
		if(!mViewNote) {
			CxToast.makeText(mContext, R.string.view_note_tip).show();
			return;
		}
        showNoteView(true);
        mNoteView.initBitmaps();
        setNoteConfig();
        mNoteContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns true when the press was consumed, one step per press: first leave drawing mode
	 * (noteStyle not 0), then reset a PDF view that is in a non-zero mode or showing its menu;
	 * false lets the caller handle back.
	 */
	public boolean onBackPressed() {
		if(mNoteView.noteStyle != 0) {
			noteCompleted();
			return true;
		}
		
		if(mPdfNoteView != null && (mPdfNoteView.getMode() != 0 || mPdfNoteView.isMenuShowing())) {
			mPdfNoteView.setMode(0);
			return true;
		}
		return false;
	}

	/**
	 * The page callback gets the opposite visibility: GONE when the drawing view appears and
	 * VISIBLE when it is hidden.
	 */
	public void showNoteView(boolean bShow) {
		if(bShow){
			mNoteView.setVisibility(View.VISIBLE);
			mActionListener.onPageSizeChanged(View.GONE, 0);
		} else {
			mNoteView.setVisibility(View.GONE);
			TranslateAnimation mHiddenAction = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f
			);
			mHiddenAction.setDuration(400);
			mHiddenAction.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			mActionListener.onPageSizeChanged(View.VISIBLE, 0);
		}
	}
	
	public void initCurPageNote() {
		PageInfo curPage = mBookReaderInfo.currentPageInfo;
		// The smaller screen side becomes the width and the larger the height, so 1920x1080 gives
		// a 1080 by 1920 page whatever the orientation.
		mNoteContainer.setmPageWidth(Math.min(mBookReaderInfo.screenWidth, mBookReaderInfo.screenHeight));
		mNoteContainer.setmPageHeight(Math.max(mBookReaderInfo.screenWidth, mBookReaderInfo.screenHeight));
		mNoteContainer.showPage(curPage.pageNo, curPage.pageType, mBookReaderInfo.settings.getDisplayMode());
		mNoteContainer.setVisibility(View.VISIBLE);
	}

	
	private void noteLineBtnSelected() {
	}
	
	private void noteRectSelected() {
	}
	
	private void noteTagSelected() {
	}
	
	private void noteLiberalLineSelected() {
	}
	
	private void noteHighLtSelected() {
	}
	
	private void noteLinkSelected() {
	}
	
	/**
	 * Order matters: hide and free the bitmaps, then reset noteStyle to 0, which back and
	 * long-press handling treat as drawing off, clear the selection, and save with retry count 0
	 * so onSaveNoteComplete can count retries.
	 */
	private void noteCompleted() {
		showNoteView(false);

		mNoteView.recycleBitmaps();
		mNoteView.noteStyle = 0;
		mNoteView.clearDot();
		mNotePopViewContainer.setSelectedNote(null);
		mNoteXmlParser.saveAndNotify(0);
	}
	
	private void showNoteColorPopup(View parent) {
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.note_color_dlg, null);
		NoteColorPopupWindow colorPopupWin = new NoteColorPopupWindow(mContext, parent, view);
		colorPopupWin.changeBackground(mBookReaderInfo.settings.getReadMode());
		colorPopupWin.setReadMode(mBookReaderInfo.settings.getReadMode());
		colorPopupWin.initViews();
		colorPopupWin.show();
	}

	private void showNoteLineSizePopup(View parent) {
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.note_line_size_dlg, null);
		// Rebuilt on every call from lineSizes, one map per width under the key "lineSize", in
		// index order.
		lineSizeList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < lineSizes.length; ++i) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("lineSize", lineSizes[i]);
			lineSizeList.add(map);
		}
		LineSizeAdapter adapter = new LineSizeAdapter(mContext, lineSizeList);
		NoteLineSizePopupWindow lineSizePopupWin = new NoteLineSizePopupWindow(mContext, parent, view);
		lineSizePopupWin.setNoteLineSizeAdapter(adapter);
		lineSizePopupWin.changeBackground(mBookReaderInfo.settings.getReadMode());
		lineSizePopupWin.setReadMode(mBookReaderInfo.settings.getReadMode());
		lineSizePopupWin.initViews();
		lineSizePopupWin.show();
	}

	private void noteColorBluSelected() {
		// An ARGB value with alpha 0x80, half-transparent blue; it is saved so later setNoteConfig
		// calls read a nonzero color.
		mNoteView.paintColor = 0x800000FF;
		mNoteView.paint.setColor(mNoteView.paintColor);
		saveNoteColor(mNoteView.paintColor);
	}
	
	private void setNoteColorSelected(int color) {
		mNoteView.paintColor = color;
		mNoteView.paint.setColor(mNoteView.paintColor);
	}

	private void noteDefaultLineSize() {
		// lineSizes[1] is 5; saving it makes the next getNoteLineSize return nonzero.
		int defaultLineSize = lineSizes[1];
		mNoteView.setPenWidth(defaultLineSize);
		saveNoteLineSize(defaultLineSize);
	}

	private void setNoteLineSize(int lineSize) {
		// Applies the width without saving it, since it is only called with a value already read
		// from settings.
		mNoteView.setPenWidth(lineSize);
		if (lineSize == lineSizes[0]) {
		} else if (lineSize == lineSizes[1]) {
		} else {
		}
	}

	/**
	 * Stored values of 0 mean unset: on a first run the color reads 0, so blue is applied and
	 * written, and the line size reads 0, so 5 is applied and written. Styles 0 and 3 take the
	 * same branch.
	 */
	private void setNoteConfig() {
		int style = getNoteStyle();
		switch(style) {
		case 0:
			noteLineBtnSelected();
			break;
		case 1:
			noteHighLtSelected();
			break;
		case 2:
			noteTagSelected();
			break;
		case 3:
			noteLineBtnSelected();
			break;
		case 4:
			noteRectSelected();
			break;
		case 5:
			noteLiberalLineSelected();
			break;
		case 6:
			noteLinkSelected();
			break;
		default:
			break;
		}
		int color = getNoteColor();
		if (color != 0) {
			setNoteColorSelected(color);
		} else {
			noteColorBluSelected();
		}
		int noteLineSize = getNoteLineSize();
		if (noteLineSize != 0) {
			setNoteLineSize(noteLineSize);
		} else {
			noteDefaultLineSize();
		}
	}
	
	private int getNoteStyle() {
		// Key names here must match the writeInt keys below; 0 is the default when a key is
		// absent.
		return mBookReaderInfo.settings.readInt("noteStyle", 0);
	}
	
	private int getNoteColor() {
		return mBookReaderInfo.settings.readInt("noteColor", 0);
	}
	
	private int getNoteLineSize() {
		return mBookReaderInfo.settings.readInt("noteLineSize", 0);
	}

	private void saveNoteStyle(int notStyle) {
		mBookReaderInfo.settings.writeInt("noteStyle", notStyle);
	}
	
	private void saveNoteColor(int color) {
		mBookReaderInfo.settings.writeInt("noteColor", color);
	}

	private void saveNoteLineSize(int lineSize) {
		mBookReaderInfo.settings.writeInt("noteLineSize", lineSize);
	}

	/**
	 * The three setters must be called before initNoteXmlParser, the reload methods or viewNote,
	 * which dereference these fields.
	 */
	public void setNoteContainer(NoteContainer noteContainer) {
		mNoteContainer = noteContainer;
	}
	
	public void setPdfNoteView(PdfNoteView pdfNoteView) {
		mPdfNoteView = pdfNoteView;
	}
	
	public void setNotePopViewContainer(NotePopViewContainer container) {
		mNotePopViewContainer = container;
	}

	/**
	 * Message codes: 0 sets sharing from arg1, 1 reports a page from arg1 and arg2, 2 opens a
	 * named user's shared notes, 3 returns to own notes, 4 lists shared notes and may fetch one
	 * user's; every message is reported as handled.
	 */
	public class NoteHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				shareMyNote(msg.arg1);
			} break;
			case 3: {
				// Acts only when shared notes are showing; it reloads from the stored own-note
				// paths, PDF file first for PDG books, so those paths must already be set.
				if (!isMyNote) {
					isMyNote = true;
					if (mPdfNoteView != null) {
						mPdfNoteView.setMyNote(isMyNote);
					}

					if (mBookReaderInfo.isPdgType()) {
						reloadPdfNoteFile(nowUserPdfNotePath);
					}
					reloadNoteFile(nowUserNotePath);
					mReadNoteListManager.refreshNoteList();
				}
			} break;
			case 1: {
				PageInfo pageInfo = new PageInfo(msg.arg1, msg.arg2);
				mActionListener.onPageInfoReady(pageInfo);
			} break;
			case 4: {
				isMyNote = false;
				if (mPdfNoteView != null) {
					mPdfNoteView.setMyNote(isMyNote);
				}
				// Requests the shared-user list (operation 4), then the named user's notes
				// (operation 6) when obj holds a non-empty name.
				cloudUserData(4);

				String userName  = (String)msg.obj;
				if (userName != null && userName.length() > 0) {
					getShareNoteFromCloud(userName);
				}
				mReadNoteListManager.notifyDataSetChanged();
			} break;
			case 2: {
				isMyNote = false;
				if (mPdfNoteView != null) {
					mPdfNoteView.setMyNote(isMyNote);
				}

				// obj must be a String, otherwise the cast throws ClassCastException.
				String userName  = (String)msg.obj;
				getUserSharedNote(userName);
			} break;
			}
			return true;
		}
	}

	private void shareMyNote(int shareNote) {
		StatTracker.trackShareAnno(mContext);
		// Stored before the call because operation 5 reads share_note into the intent.
		share_note = shareNote;
		cloudUserData(5);
	}

	private void getUserSharedNote(String userName) {
		StatTracker.trackOpenSharedAnno(mContext);
		// startService returns without waiting for the service, so the checks below see only files
		// already on disk under the users root's share folder.
		getShareNoteFromCloud(userName);
		String userRootDir = UserSessionStore.getUsersRootDir();
		File shareDir = new File(userRootDir+"/share");
		// Cached files are named ssid_user.ann and ssid_user_txt.ann; for ssid 123 and user amy:
		// share/123_amy.ann and share/123_amy_txt.ann.
		File f = new File(shareDir, mBookReaderInfo.ssid+"_"+userName+".ann");
		File fPdf = new File(shareDir, mBookReaderInfo.ssid+"_"+userName+"_"+"txt.ann");
		// For PDG books the PDF file is loaded only when the plain file also exists; the list is
		// refreshed even when nothing was loaded.
		if (f.exists()) {
			if (mBookReaderInfo.isPdgType()) {
				reloadNoteFile(f.getAbsolutePath());
				if (fPdf.exists())
					reloadPdfNoteFile(fPdf.getAbsolutePath());
			} else {
				reloadNoteFile(f.getAbsolutePath());
			}
		}
		mReadNoteListManager.refreshNoteList();
	}

	/**
	 * Every operation stops when ssid is null or empty. Operations 4 and 6 are sent without the
	 * account checks; all others need auto-cloud on or a login, a user directory not ending in
	 * /public, and a name other than unRegister. 5 and 7 send a short intent; any other code syncs
	 * note files.
	 */
	public void cloudUserData(int operation) {
		if (mBookReaderInfo.ssid == null || mBookReaderInfo.ssid.length() <= 0)
			return;

		String userName = UserSessionStore.getUserName();
		String userDir = UserSessionStore.getUserDirPath();
		String usersRootDir = UserSessionStore.getUsersRootDir();

		if (operation == 4) {
			// 获取笔记列表
			Intent intent = new Intent(mContext, CloudService.class);
			intent.putExtra("ssid", mBookReaderInfo.ssid);
			intent.putExtra("book_type", mBookReaderInfo.bookType);
			intent.putExtra("operation", operation);
			// Login details are attached only for a logged-in reader; the same pattern repeats in
			// every branch.
			if (mBookReaderInfo.loggedIn) {
				intent.putExtra("extra_read", mBookReaderInfo.loggedIn);
				intent.putExtra("extra_user_name", mBookReaderInfo.userName);
				intent.putExtra("extra_cloud_svr", mBookReaderInfo.cloudServer);
			}
			mContext.startService(intent);
		} else if (operation == 6) {
			// 获取他人共享的笔记
			File shareDir = new File(usersRootDir+"/share");
			if (!shareDir.exists()) {
				shareDir.mkdirs();
			}
			Intent intent = new Intent(mContext, CloudService.class);
			intent.putExtra("ssid", mBookReaderInfo.ssid);
			intent.putExtra("book_type", mBookReaderInfo.bookType);
			intent.putExtra("operation", operation);
			intent.putExtra("user_name", userName);
			intent.putExtra("query_user_name", queryUserName);
			intent.putExtra("share_dir", shareDir.getAbsolutePath());
			if (mBookReaderInfo.loggedIn) {
				intent.putExtra("extra_read", mBookReaderInfo.loggedIn);
				intent.putExtra("extra_user_name", mBookReaderInfo.userName);
				intent.putExtra("extra_cloud_svr", mBookReaderInfo.cloudServer);
			}
			mContext.startService(intent);
		} else {
			if (CloudSetsEx.get().autoCloud == 0 && !mBookReaderInfo.loggedIn) {
				return;
			}

			if (userDir.endsWith("/public")) {
				return;
			}
			if (userName.equalsIgnoreCase("unRegister")) {
				return;
			}
			if (operation == 5) {
				// 设置笔记共享
				Intent intent = new Intent(mContext, CloudService.class);
				intent.putExtra("user_name", userName);
				intent.putExtra("ssid", mBookReaderInfo.ssid);
				intent.putExtra("book_type", mBookReaderInfo.bookType);
				intent.putExtra("operation", operation);
				intent.putExtra("share", share_note);
				if (mBookReaderInfo.loggedIn) {
					intent.putExtra("extra_read", mBookReaderInfo.loggedIn);
					intent.putExtra("extra_user_name", mBookReaderInfo.userName);
					intent.putExtra("extra_cloud_svr", mBookReaderInfo.cloudServer);
				}
				mContext.startService(intent);
			} else if (operation == 7) {
				Intent intent = new Intent(mContext, CloudService.class);
				intent.putExtra("user_name", userName);
				intent.putExtra("ssid", mBookReaderInfo.ssid);
				intent.putExtra("book_type", mBookReaderInfo.bookType);
				intent.putExtra("operation", operation);
				if (mBookReaderInfo.loggedIn) {
					intent.putExtra("extra_read", mBookReaderInfo.loggedIn);
					intent.putExtra("extra_user_name", mBookReaderInfo.userName);
					intent.putExtra("extra_cloud_svr", mBookReaderInfo.cloudServer);
				}
				mContext.startService(intent);
			} else {
				// PDG books keep two files: _txt.ann is tracked as the main note and plain .ann as
				// the old note; for other books both File objects name the same path.
				String notePath = userDir+"/note/"+mBookReaderInfo.ssid+".ann";
				
				if(mBookReaderInfo.isPdgType()){
					notePath = userDir+"/note/"+mBookReaderInfo.ssid+"_txt.ann";
				}

				File f = new File(notePath);
				File oldFile = new File(userDir+"/note/"+mBookReaderInfo.ssid+".ann");
				
				int up_note = 1;			//1 即刻上传
				int up_oldnote = 1;
				// Operation 1 snapshots the hashes; operations 2 and 3 upload only when the hash
				// differs from the snapshot, so an unchanged file gives up_note 0, while a null
				// snapshot compares unequal and gives 1. Any other code uploads.
				if (operation == 1) {
					if(mBookReaderInfo.isPdgType() && oldFile.exists())
						openBookOldNoteMd5 = getFileMd5(oldFile.getAbsolutePath());
					if(f.exists()){
						openBookNoteMd5 = getFileMd5(f.getAbsolutePath());
					}
				} else if (operation == 3 || 
						operation == 2) {
					// 笔记文件未变化时不上传
					String nowFileMd5 = getFileMd5(f.getAbsolutePath());
					if (nowFileMd5 == null || !nowFileMd5.equalsIgnoreCase(openBookNoteMd5)) {
						up_note = 1;
					} else {
						up_note = 0;
					}
					if(mBookReaderInfo.isPdgType()){
						String oldnowFileMd5 = getFileMd5(oldFile.getAbsolutePath());
						if (oldnowFileMd5 == null || !oldnowFileMd5.equalsIgnoreCase(openBookOldNoteMd5)) {
							up_oldnote = 1;
						} else {
							up_oldnote = 0;
						}
					}
				}
				Intent intent = new Intent(mContext, CloudService.class);
				intent.putExtra("user_name", userName);
				intent.putExtra("ssid", mBookReaderInfo.ssid);
				intent.putExtra("book_type", mBookReaderInfo.bookType);
				intent.putExtra("user_root_dir", userDir);
				intent.putExtra("operation", operation);
				intent.putExtra("up_note", up_note);
				int up_bookmark = 1;
				intent.putExtra("up_bookmark", up_bookmark);
				if (mBookReaderInfo.loggedIn) {
					intent.putExtra("extra_read", mBookReaderInfo.loggedIn);
					intent.putExtra("extra_user_name", mBookReaderInfo.userName);
					intent.putExtra("extra_cloud_svr", mBookReaderInfo.cloudServer);
				}
				// up_oldnote is sent only for PDG books, since only they have the second file.
				if(mBookReaderInfo.isPdgType()){
					intent.putExtra("up_oldnote", up_oldnote);
				}
				mContext.startService(intent);
			}
		}
	}

	/**
	 * The whole file is read in one buffer sized by available(), turned into text as ISO-8859-1 and
	 * passed to MakeAuthCodeV1; a read failure is only printed and the call still runs on whatever
	 * text was gathered.
	 */
	private String getFileMd5(String path) {
		String str = "";
		try {
			FileInputStream fis= new FileInputStream(path);
			byte[] buffer=new byte[fis.available()];
			fis.read(buffer);	
			str = new String(buffer, StandardCharsets.ISO_8859_1);
			fis.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return new Security().MakeAuthCodeV1(str);
	}

	public void getShareNoteFromCloud(String userName) {
		// Must be set before cloudUserData(6), which copies it into the intent.
		queryUserName = userName;
		cloudUserData(6);
	}

	/**
	 * 显示笔记
	 */
	private void viewNote(boolean visible) {
		if (visible) {
			mNoteContainer.ready = true;
			mNoteContainer.setVisibility(View.VISIBLE);	
			mPdfNoteView.setVisibility(View.VISIBLE);
		} else {
			mNoteContainer.ready = false;
			mNoteContainer.setVisibility(View.GONE);
			mPdfNoteView.setVisibility(View.GONE);
		}
	}

	public View getReadNoteListView() {
		// Built once with the current handler and parsers; later calls reuse it, only refreshing
		// the view flag, requesting the shared list and setting the share button.
		if (mReadNoteListManager == null) {
			mReadNoteListManager = new ReadNoteListManager(mContext, R.layout.pdg_book_note_list_popup, noteHandler, mNoteXmlParser);
			mReadNoteListManager.setPdfNoteXmlParser(mPdfNoteXmlParser);
			mReadNoteListManager.setNoteShared(share_note == 1 ? true : false);
			mReadNoteListManager.setBookType(mBookReaderInfo.bookType);
			mReadNoteListManager.setPdfNoteView(mPdfNoteView);
			mReadNoteListManager.setReadNoteManager(this);

			oldNoteList = new ArrayList<Map<String, Object>>();
			mNoteXmlParser.loadNotesForDisplay(oldNoteList, null);
		}
		mReadNoteListManager.setViewNote(mViewNote);
		StatTracker.trackAnnoList(mContext);
		cloudUserData(4);
		String userName = UserSessionStore.getUserName();
		mReadNoteListManager.setUserName(userName);
		// The share button is hidden for a null, empty or unRegister user name.
		if (userName == null || userName.length() <= 0 || userName.equalsIgnoreCase("unRegister")) {
			mReadNoteListManager.showShareMyNoteButton(View.GONE);
		} else {
			mReadNoteListManager.showShareMyNoteButton(View.VISIBLE);
		}

		return mReadNoteListManager.getRootView();
	}

	/**
	 * 清除PDF笔记视图中的高亮
	 */
	private void clearPdfNoteList() {
		// Does nothing for non-PDG books or when no PDF view is attached.
		if (!mBookReaderInfo.isPdgType())
			return;
		if(mPdfNoteView != null)
		    mPdfNoteView.clearHighlights();
	}

	/**
	 * 更新PDF笔记视图
	 */
	private void updatePdfNoteView(int pageType, int pageIndex, boolean clear) {
		// Clearing runs before the PDG check, but clearPdfNoteList makes the same check itself.
		if (clear) {
			clearPdfNoteList();
		}
		if (!mBookReaderInfo.isPdgType())
			return;
		if(mPdfNoteView != null)
		    mPdfNoteView.loadPageAsync(pageType, pageIndex);
	}


	/**
	 * Types: 2 passes the shared-user list to the list manager, 5 stores the share status, 1, 3
	 * and 4 are ignored, and any other value, including a missing type (0), is treated as a note
	 * file arriving. An intent with no extras makes getExtras return null, and getInt would then
	 * throw.
	 */
	public class CloudNotifyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int type = bundle.getInt("cloud_notify_type", 0);
			switch(type) {
			case 1:
				break;
			case 2: {
				String userList = bundle.getString("share_list");
				if (userList != null && userList.length() > 0) {
					mReadNoteListManager.setUserList(userList);
				}
			} break;
			case 3:
				break;
			case 4:
				break;
			case 5: {
				int share_status = bundle.getInt("share_status", 0);
				share_note = share_status;
			} break;
			default: {
				String notePath = bundle.getString("note_file");
				int dshare = bundle.getInt("dshare", 0);
				if(notePath != null && notePath.length() > 0) {
					// Since && binds tighter than ||, a file loads only when its kind matches the
					// mode: own notes (dshare 0) while showing own notes, or shared notes (dshare
					// 1) while showing others; otherwise only the list is refreshed.
					if(isMyNote && dshare == 0 || !isMyNote && dshare == 1){
						if(mBookReaderInfo.isPdgType()){
							// For PDG books note_ex_file is the plain note file and note_file the
							// PDF one, so both parsers are rebuilt.
							String oldnotePath = bundle.getString("note_ex_file");
							if(oldnotePath != null && oldnotePath.length() > 0){
								reloadNoteFile(oldnotePath);
							}
							reloadPdfNoteFile(notePath);
						} else {
							reloadNoteFile(notePath);
						}
					}
					mReadNoteListManager.refreshNoteList();
				}
			}
			}
		}
	}
	public void reloadNoteFile(String path) {
		// A new parser is made on every reload and passed to the list manager and the container so
		// all three use the same instance; the container's loaded flag is reset before loadNotes.
		mNoteXmlParser = new NoteXmlParser(mContext, mNoteView, mNoteContainer, mNotePopViewContainer, mBookReaderInfo.ssid);
		mNoteXmlParser.setNoteListener(this);
		if (mReadNoteListManager != null) {
			mReadNoteListManager.setmNoteXmlParser(mNoteXmlParser);
		}
		mNoteXmlParser.setHomeFolder(mBookReaderInfo.homeFolder);
		mNoteXmlParser.setPublicDir(UserSessionStore.getPublicDirPath());
		mNoteXmlParser.loadDocument(path);
		mNoteContainer.mNoteParser = mNoteXmlParser;
		mNoteContainer.setIsLoaded(false);
		mNoteContainer.loadNotes();
	}
	public void reloadPdfNoteFile(String path) {
		// Needs mPdfNoteView to be set; after loading, the current page is reloaded asynchronously
		// and any selection is dropped.
		mPdfNoteXmlParser = new NoteXmlParserPdf(mContext,mPdfNoteView,mBookReaderInfo.ssid);
		mPdfNoteXmlParser.setHomeFolder(mBookReaderInfo.homeFolder);
		mPdfNoteXmlParser.setPublicDir(UserSessionStore.getPublicDirPath());
		if (mReadNoteListManager != null) {
			mReadNoteListManager.setPdfNoteXmlParser(mPdfNoteXmlParser);
		}
		mPdfNoteXmlParser.loadFile(path);
		PageInfo pageInfo = mBookReaderInfo.currentPageInfo;
		mPdfNoteView.loadPageAsync(pageInfo.pageType, pageInfo.pageNo);
		mPdfNoteView.clearSelection();
	}

	public void initPdfNoteXmlParser() {
		String userDir = UserSessionStore.getUserDirPath();
		String sep = File.separator;
		String baseXmlDir = userDir+sep+"note";
		File xmlDir = new File(baseXmlDir);
		if (!xmlDir.exists()) {
			xmlDir.mkdirs();
		}
		// Builds a parser only when none exists or the last one did not load, so repeated calls
		// after a load do nothing; without an ssid the name is an MD5 of the book path.
		if (mPdfNoteXmlParser == null || !mPdfNoteXmlParser.isLoaded()) {
			String noteName = mBookReaderInfo.ssid;
			if (noteName == null)
				noteName = DocumentNameUtils.md5(mBookReaderInfo.currentBookPath);

			mPdfNoteXmlParser = new NoteXmlParserPdf(mContext,mPdfNoteView,noteName);
			mPdfNoteXmlParser.setHomeFolder(mBookReaderInfo.homeFolder);
			mPdfNoteXmlParser.setPublicDir(UserSessionStore.getPublicDirPath());
			nowUserPdfNotePath = baseXmlDir+sep+noteName+"_txt.ann";
			if (mReadNoteListManager != null) {
				mReadNoteListManager.setPdfNoteXmlParser(mPdfNoteXmlParser);
			}
			//非分享
			isMyNote = true;
			if (mPdfNoteView != null) {
				mPdfNoteView.setMyNote(isMyNote);
			}
			mPdfNoteXmlParser.loadFile(nowUserPdfNotePath);
			// The snapshot is taken only if none exists and the account is real, so whichever init
			// method runs first fixes openBookNoteMd5.
			if (openBookNoteMd5 == null || openBookNoteMd5.length() <= 0) {
				String userName = UserSessionStore.getUserName();
				if (!userDir.endsWith("/public") && !userName.equalsIgnoreCase("unRegister")) {
					openBookNoteMd5 = getFileMd5(baseXmlDir+sep+noteName+"_txt.ann");
				}
			}
		}
	}

	//	默认为我的笔记
	public void initNoteXmlParser() {
		String userDir = UserSessionStore.getUserDirPath();
		String sep = File.separator;
		String baseXmlDir = userDir+sep+"note";
		File xmlDir = new File(baseXmlDir);
		if (!xmlDir.exists()) {
			xmlDir.mkdirs();
		}
		// Same flow as the PDF variant, but a missing ssid falls back to an MD5 of the container's
		// pageId, and the PDF view's own-note flag is not touched.
		if (mNoteXmlParser == null || !mNoteXmlParser.isLoaded()) {
			String noteName = mBookReaderInfo.ssid;
			if (noteName == null) {
				noteName = DocumentNameUtils.md5(mNoteContainer.pageId);
			}
			
			mNoteXmlParser = new NoteXmlParser(mContext, mNoteView, mNoteContainer, mNotePopViewContainer, noteName);
			mNoteXmlParser.setNoteListener(this);
			if (mReadNoteListManager != null) {
				mReadNoteListManager.setmNoteXmlParser(mNoteXmlParser);
			}
			mNoteXmlParser.setHomeFolder(mBookReaderInfo.homeFolder);
			mNoteXmlParser.setPublicDir(UserSessionStore.getPublicDirPath());
			nowUserNotePath = baseXmlDir+sep+noteName+".ann";
			isMyNote = true;
			mNoteXmlParser.loadDocument(nowUserNotePath);
			mNoteContainer.mNoteParser = mNoteXmlParser;
			if (openBookNoteMd5 == null || openBookNoteMd5.length() <= 0) {
				String userName = UserSessionStore.getUserName();
				if (!userDir.endsWith("/public") && !userName.equalsIgnoreCase("unRegister")) {
					openBookNoteMd5 = getFileMd5(baseXmlDir+sep+noteName+".ann");
				}
			}
		}
	}

	/**
	 * Case 1: arg1 0 hides notes, 1 shows them, and any other value keeps the flag but still
	 * reapplies it. Case 2 is skipped for reflow books; obj is an Integer command, and arg1 is the
	 * page number and arg2 the page type.
	 */
	public void onNotifyMessage(Message msg) {
		switch (msg.what) {
		
		case 1:{
			if (msg.arg1 == 0)
				mViewNote = false;
			else if (msg.arg1 == 1)
				mViewNote = true;
			viewNote(mViewNote);
		} break;
		
	    case 2: {
		   if (mBookReaderInfo.isReflowBook())
			   break;
		   int what = (Integer)msg.obj;
		   // Command 0 clears highlights and moves both views to the page, 1 only loads the PDF
		   // page, and 2 only moves the note container.
		   if (what == 0) {
			   clearPdfNoteList();
			   notifyNotePageChanged(msg.arg2, msg.arg1);

		   } else if (what == 1) {				
			   updatePdfNoteView(msg.arg2, msg.arg1, false);

		   } else if (what == 2) {
			   if(mNoteContainer != null)
			       mNoteContainer.showPage(msg.arg1, msg.arg2, mBookReaderInfo.settings.getDisplayMode());
		   }
	    } break;
		}
	}

	private void notifyNotePageChanged(int pageType, int pageNo) {
		if (mNoteContainer != null)
			mNoteContainer.showPage(pageNo, pageType, mBookReaderInfo.settings.getDisplayMode());
		if (mPdfNoteView != null)
			mPdfNoteView.setPage(pageType, pageNo);
	}

	@Override
	public void onSaveNoteComplete(boolean success, int errTimes) {
		if (success) {
			cloudUserData(3);
		} else {
			if (errTimes < 5) {
				try {
					Thread.sleep(100);
					mNoteXmlParser.saveAndNotify(errTimes+1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}		
	}

	/**
	 * Same retry rule as onSaveNoteComplete, using the parser held at the time of each retry.
	 */
	public void onSaveComplete(boolean success, int time){
		if (success) {
			cloudUserData(3);
		} else {
			if (time < 5) {
				try {
					Thread.sleep(100);
					mNoteXmlParser.saveAndNotify(time+1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}	
	}

	public void onNoteColorChange(int position) {
		// The argument is used directly as an ARGB color, not as a list index, and is saved for
		// the next session.
		mNoteView.paintColor = position;
		mNoteView.paint.setColor(position);
		saveNoteColor(position);
		mNoteView.invalidateDotArea();
	}

	public void onNoteLineSizeChange(int position) {
		// position indexes lineSizes: 0 gives 2, 1 gives 5 and 2 gives 10; any other value throws
		// ArrayIndexOutOfBoundsException.
		mNoteView.setPenWidth(lineSizes[position]);
		saveNoteLineSize(lineSizes[position]);
		mNoteView.invalidateDotArea();
	}

	/**
	 * Returns false only for non-PDG books or with no PDF view, letting the caller handle the
	 * press; the guard toasts still count as handled.
	 */
	public boolean showTextNote(float x, float y) {
		if(!mBookReaderInfo.isPdgType())
			return false;
		if (mPdfNoteView == null)
			return false;
		if(!isMyNote) {
			CxToast.makeText(mContext, R.string.switch_note_tip).show();
			return true;
		}
		if(!mViewNote) {
			CxToast.makeText(mContext, R.string.view_note_tip).show();
			return true;
		}
		
		mPdfNoteView.touchX = (int)x;
		mPdfNoteView.touchY = (int)y;
		mPdfNoteView.touchStartX = mPdfNoteView.touchX;
		mPdfNoteView.touchEndX = mPdfNoteView.touchY;
		// When a selection starts, the view enters mode 1, the mode in which the long-press move
		// and up handlers move a tag; otherwise getbmp is called.
		if(mPdfNoteView.beginSelection(x, y)) {
			mPdfNoteView.longPressActive = false;
			mPdfNoteView.setMode(1);
		} else {
			mPdfNoteView.getbmp();
		}
		
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Non-reflow books ignore the press while a drawing style is active; reflow books go to
		// the page callback whatever the style.
		if (!mBookReaderInfo.isReflowBook() && mNoteView.noteStyle != 0)
			return;
		if (mActionListener != null && mBookReaderInfo.isReflowBook()) {
			mActionListener.onLongPress(e);
			return;
		}
		showTextNote(e.getX(), e.getY());
	}

	@Override
	public void onLongPressMove(MotionEvent e) {
		if (mNoteView.noteStyle != 0)
			return;
		// In mode 1 a successful tag move ends handling; in mode 0 the move goes to the PDF view.
		// If mode 1 starts no tag move, nothing more happens unless beginMovingTag changed the
		// mode.
		if (mPdfNoteView != null) {
			if (mPdfNoteView.getMode() == 1)
				if (mPdfNoteView.beginMovingTag(e.getX(), e.getY()))
					return;
		}
		if (mPdfNoteView != null && mPdfNoteView.getMode() == 0) {
			mPdfNoteView.onLongPressMove(e);
		}
	}

	@Override
	public void onLongPressUp(MotionEvent e) {
		if (mNoteView.noteStyle != 0)
			return;
		if (mPdfNoteView != null) {
			// Mode 1 without an active long press ends a tag move; otherwise an active long press
			// is finished by the PDF view.
			if(mPdfNoteView.getMode() == 1 && !mPdfNoteView.longPressActive)
			{
				mPdfNoteView.endMovingTag(e);
			}
			else if(mPdfNoteView.longPressActive)
				mPdfNoteView.onLongPressUp(e);
		}
	}
}
