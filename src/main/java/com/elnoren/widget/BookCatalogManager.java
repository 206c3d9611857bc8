/*
 * Builds the reader's catalog panels (an outline list, a notes list and a bookmarks list), shown
 * in a side popup for page-image books or in a separate popup for reflowable books. downloadCat
 * fetches or creates the catalog XML on a background thread and publishes it through the volatile
 * catFile. initMuluData later turns either that XML or the reflow view's catalog entries into two
 * outline lists, which the catalog views and adapters share. The popups are built on first show
 * and reused, and each show resyncs the highlighted entry with the current page. The download must
 * finish before the outline is parsed, and setReadNoteManager must run before showCatalogView.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.util.PopupManager;
import com.elnoren.document.MuluElement;
import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.reader.bookreader.PageModeCallback;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.bookCatelog;
import com.gartetor.R;
import com.weltarix.facesdk.util.CloseUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.book.HttpHelper;

public class BookCatalogManager {
	private ReadCatalogPopupWindow readCatalogPopupWindow;
	private ReadCatalogManager catalogManager;
	private Activity mActivity;
	/**
	 * Holds only top-level rows: trees, nodes before the first tree, reflow level-1 entries and
	 * page-type labels. getCatalog sets the has-child flag on the last row of this list.
	 */
	private ArrayList<MuluElement> mPdfOutlinesCount;
	/**
	 * Holds every outline row, children included, in display order. It stays null until
	 * initMuluData first runs, and the view getters use that null as their lazy-load trigger.
	 */
	private ArrayList<MuluElement> mPdfOutlines;
	private BookReaderController mBookReaderInfo;
	private BookmarkAdapterEx bookmarkAdapter;
	private ReadNoteManager mReadNoteManager;
	/**
	 * Filled by getPageType and read by getCatalog by list position. For example, when only types
	 * 2 and 5 have pages it holds 0→2 and 1→5. It is never cleared, so later calls only overwrite
	 * keys.
	 */
	private SparseIntArray validPageType;// keyValid Value OriginalType,正确的类型取决于原本的类型
	private EpubReadCatalogPopupWindow epubReadCatalogPopupWindow;
	private EpubDrawLineAdapterEx drawLineAdapterEx;

	protected PageModeCallback mActionListener;

	/**
	 * The activity must implement PageModeCallback, because the cast is unconditional and fails
	 * with ClassCastException otherwise.
	 */
	public BookCatalogManager(Activity activity,
			BookReaderController bookReaderInfo) {
		mActivity = activity;
		mBookReaderInfo = bookReaderInfo;
		validPageType = new SparseIntArray();
		mActionListener = (PageModeCallback) activity;
	}

	/**
	 * Loads the outline on first use, then hands both lists and the current page to a single
	 * ReadCatalogManager. Whichever of this method and getEpubCatalogView runs first fixes the
	 * manager's layout, since the manager is created only once.
	 */
	public View getCatalogView() {
		if (null == mPdfOutlines)
			initMuluData();
		MuluAdapter muluAdapter = new MuluAdapter(mActivity,
				R.layout.catalog_listitem, mPdfOutlinesCount, mPdfOutlines);
		muluAdapter.setReadMode(mBookReaderInfo.settings.getReadMode());
		PageInfo currentPageInfo = mBookReaderInfo.currentPageInfo;
		int pageType = currentPageInfo.pageType;
		int pageNo = currentPageInfo.pageNo;
		if (catalogManager == null)
			catalogManager = new ReadCatalogManager(mActivity,
					R.layout.read_catalog_list);
		catalogManager.setPdfOutlines(mPdfOutlines);
		catalogManager.setPdfOutlinesCount(mPdfOutlinesCount);
		catalogManager.setReaderListener(mActionListener);
		catalogManager.setCurrentPage(pageType, pageNo);
		return catalogManager.getRootView();

	}

	/**
	 * Same flow as getCatalogView with the epub layouts. setCurrentPage gets the raw page number
	 * here, and showEpubCatalogPopView later replaces it with a catalog index.
	 */
	public View getEpubCatalogView() {
		if (null == mPdfOutlines)
			initMuluData();
		MuluAdapter muluAdapter = new MuluAdapter(mActivity,
				R.layout.epub_catalog_listitem, mPdfOutlinesCount, mPdfOutlines);
		muluAdapter.setReadMode(mBookReaderInfo.settings.getReadMode());
		PageInfo currentPageInfo = mBookReaderInfo.currentPageInfo;
		int pageType = currentPageInfo.pageType;
		int pageNo = currentPageInfo.pageNo;
		if (catalogManager == null)
			catalogManager = new ReadCatalogManager(mActivity,
					R.layout.epub_read_catalog_list);
		catalogManager.setPdfOutlines(mPdfOutlines);
		catalogManager.setPdfOutlinesCount(mPdfOutlinesCount);
		catalogManager.setReaderListener(mActionListener);
		catalogManager.setCurrentPage(pageType, pageNo);
		return catalogManager.getRootView();

	}

	/**
	 * Forwards to whichever of the two popups has been built and skips any that has not.
	 */
	public void hiddenBtnBack() {
		if (null != readCatalogPopupWindow) {
			readCatalogPopupWindow.hiddenBtnBack();
		}
		if (null != epubReadCatalogPopupWindow) {
			epubReadCatalogPopupWindow.hiddenBtnBack();
		}
	}

	public void showBtnBack() {
		if (null != readCatalogPopupWindow) {
			readCatalogPopupWindow.showBtnBack();
		}
		if (null != epubReadCatalogPopupWindow) {
			epubReadCatalogPopupWindow.showBtnBack();
		}
	}

	/**
	 * The first call builds the popup with three pages in this order: outline, notes, bookmarks.
	 * getPdfBookmarksView also sets bookmarkAdapter, which the refresh below needs. Later calls
	 * reuse the popup and only refresh its contents.
	 */
	public void showCatalogView() {
		if (null == readCatalogPopupWindow) {
			readCatalogPopupWindow = new ReadCatalogPopupWindow(mActivity,
					R.layout.read_pdg_catalog);
			readCatalogPopupWindow.addCatalogView(getCatalogView(), null);
			readCatalogPopupWindow.addCatalogView(mReadNoteManager
					.getReadNoteListView(), null);
			mReadNoteManager.mReadNoteListManager.setBookCatalogManager(this);
			readCatalogPopupWindow.addCatalogView(getPdfBookmarksView(), null);
		}
		// Resyncs the outline highlight with the page being read now, which may have changed since
		// the popup was built or last shown.
		PageInfo currentPageInfo = mBookReaderInfo.currentPageInfo;
		catalogManager.setCurrentPage(currentPageInfo.pageType,
				currentPageInfo.pageNo);
		mReadNoteManager.mReadNoteListManager.refreshNoteList();
		bookmarkAdapter.refresh();
		readCatalogPopupWindow.startInAnimation();
		readCatalogPopupWindow.showAtLocation(mActivity.getWindow()
				.getDecorView(), Gravity.LEFT, 0, 0);
		PopupManager.getInstance().addPopupWindow(readCatalogPopupWindow);
	}

	public void dismissEpubCatalogPopView() {
		if (null != epubReadCatalogPopupWindow
				&& epubReadCatalogPopupWindow.isShowing()) {
			epubReadCatalogPopupWindow.dismiss();
		}
	}

	/**
	 * The page-image popup closes through its own dismiss animation, while the epub popup closes
	 * at once.
	 */
	public void dismissPopupWindow() {
		if (null != readCatalogPopupWindow && readCatalogPopupWindow.isShowing()) {
			readCatalogPopupWindow.dismissInAnimation();
		}
		if (null != epubReadCatalogPopupWindow
				&& epubReadCatalogPopupWindow.isShowing()) {
			epubReadCatalogPopupWindow.dismiss();
		}
	}

	/**
	 * Runs on a background thread and assigns catFile once the download has finished, which
	 * getCatalog later reads; if parsing runs before this assignment, getCatalog returns with no
	 * outline entries.
	 */
	public void downloadCat() {
		// Whatever path the thread takes, the finally block publishes file to catFile. The paths
		// are a download, an early return on an existing non-empty file, a failed createNewFile,
		// or an exception caught and ignored. catFile can therefore name an empty or partly
		// written file, or be null if the failure came before file was set.
		new Thread() {
			public void run() {
				File file = null;
				try {
					File catFolderTemp = new File(mBookReaderInfo.homeFolder,
							mBookReaderInfo.ssid);
					if (!catFolderTemp.exists()) {
						catFolderTemp.mkdirs();
					}
					String catFileName = mBookReaderInfo.ssid + "_cat.xml";
					// The catalog lives in the book's own folder when bookDir is non-empty, and
					// otherwise in homeFolder/ssid, which is created first. For example, ssid 123
					// gives 123_cat.xml.
					if (mBookReaderInfo.bookDir != null
							&& mBookReaderInfo.bookDir.length() > 0) {
						file = new File(mBookReaderInfo.bookDir, catFileName);
					} else {
						file = new File(catFolderTemp, catFileName);
					}
					if (!file.exists()) {
						try {
							file.createNewFile();
							// For bookType 100 the catalog XML is first generated locally through
							// the shared muPdfCore and, on success, added back to it. The download
							// below still runs afterwards against the same file.
							if (mBookReaderInfo.bookType == 100) {
								Boolean bb = BookReaderController.muPdfCore
										.creatCatxml(file.getAbsolutePath());
								if (bb) {
									BookReaderController.muPdfCore
											.addCatxml(file.getAbsolutePath());
								}
							}
						} catch (IOException e) {
							return;
						}
					}else{
						// A zero-length file counts as not downloaded, so the download runs again
						// for it.
						if(file.length()>0){
							return;//已经下载了无需再次下载
						}
					}
					HttpHelper httpTemp = new HttpHelper();
					// The catalog URL is derived from ssid alone.
					String resurl = HttpHelper.getCatUrl(mBookReaderInfo.ssid);
					httpTemp.downloadFile(mBookReaderInfo.getReadyBridge(), resurl,
							file);
				} catch (Exception e) {
				} finally {
					catFile = file;
				}
			}
		}.start();
	}

	/**
	 * The first call builds the epub popup with an outline page and a bookmarks page.
	 * getEpubBookmarksView sets bookmarkAdapter, which markUpdate below relies on.
	 */
	public void showEpubCatalogPopView() {
		if (null == epubReadCatalogPopupWindow) {
			epubReadCatalogPopupWindow = new EpubReadCatalogPopupWindow(mActivity,
					R.layout.epub_read_pdg_catalog);
			epubReadCatalogPopupWindow.addCatalogView(
					getEpubCatalogView(), null);
			epubReadCatalogPopupWindow.addCatalogView(getEpubBookmarksView(),
					null);
		}
		PageInfo currentPageInfo = mBookReaderInfo.currentPageInfo;
		int pageType = currentPageInfo.pageType;
		int pageNo = currentPageInfo.pageNo;
		// The outline is indexed by catalog entries rather than pages, so the current page is
		// mapped to the entry that contains it. For example, if page 37 falls in the entry whose
		// index is 5, entry 5 is highlighted. When no entry is found, the page number itself is
		// used.
		bookCatelog pageCatalogCun = mBookReaderInfo.readerView.getCatelog(pageNo);
		int catalogIndex = pageNo;
		if (pageCatalogCun != null)
			catalogIndex = pageCatalogCun.index;
		catalogManager.setCurrentPage(pageType, catalogIndex);
		markUpdate();
		epubReadCatalogPopupWindow.setAnimationStyle(R.style.AnimationLeftFade);
		epubReadCatalogPopupWindow.showAtLocation(mActivity.getWindow()
				.getDecorView(), Gravity.NO_GRAVITY, 0, 0);
		epubReadCatalogPopupWindow.changeStyle();
		PopupManager.getInstance().addPopupWindow(epubReadCatalogPopupWindow);
	}

	/**
	 * Builds a fresh CategoryPopupWindow anchored to view on every call, with nothing cached. It
	 * reads mPdfOutlines and mPdfOutlinesCount as they stand, so initMuluData must have run first.
	 */
	public void showEpubCatalogView(View view) {
		final View contentView = ((LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popup_cacatalog_window, null);
		MuluAdapter muluAdapter = new MuluAdapter(mActivity,
				R.layout.catalog_listitem, mPdfOutlinesCount, mPdfOutlines);
		muluAdapter.setReadMode(mBookReaderInfo.settings.getReadMode());
		PageInfo currentPageInfo = mBookReaderInfo.currentPageInfo;
		int pageType = currentPageInfo.pageType;
		int pageNo = currentPageInfo.pageNo;
		bookCatelog pageCatalogCun = mBookReaderInfo.readerView.getCatelog(pageNo);
		int catalogIndex = pageNo;
		if (pageCatalogCun != null)
			catalogIndex = pageCatalogCun.index;
		CategoryPopupWindow mCategoryPopupWindow = new CategoryPopupWindow(
				mActivity, view, contentView);
		// Uses the same page-to-entry mapping as showEpubCatalogPopView, but passes it to the
		// adapter directly instead of to a catalog manager.
		muluAdapter.setCurPage(pageType, catalogIndex);
		mCategoryPopupWindow.setReaderListener(mActionListener);
		mCategoryPopupWindow.changeBackground(mBookReaderInfo.settings.getReadMode());
		mCategoryPopupWindow.setReadMode(mBookReaderInfo.settings.getReadMode());
		mCategoryPopupWindow.setMuluAdapter(muluAdapter);
        mCategoryPopupWindow.initViews();
        mCategoryPopupWindow.setAnimStyle(1);
        mCategoryPopupWindow.show();
	}

	/**
	 * Always starts from two new lists, so a repeat call rebuilds the outline instead of appending
	 * to it. Reflowable books take their entries from the reader view, and the rest parse the
	 * downloaded catalog file. Any exception is logged and leaves the lists with whatever was
	 * added before it.
	 */
	public void initMuluData() {
		mPdfOutlinesCount = new ArrayList<MuluElement>();
		mPdfOutlines = new ArrayList<MuluElement>();
		try {
			if(mBookReaderInfo.isReflowBook())
				getCatalogEpub(mPdfOutlinesCount, mPdfOutlines);
			else
				getCatalog(mPdfOutlinesCount, mPdfOutlines);
		} catch (Exception e) {
			LogFacade.createWriter().e("BookCatalogManager", null, e);
		}
	}

	/**
	 * Written by the downloadCat thread and read by getCatalog on the caller's thread. volatile
	 * makes the finished assignment visible across the two threads.
	 */
	private volatile File catFile;

	/**
	 * 解析CAT文件生成目录
	 * 
	 * @param mPdfOutlinesCount
	 * @param mPdfOutlines
	 * @throws XmlPullParserException
	 * @throws FileNotFoundException 
	 */
	private void getCatalog(ArrayList<MuluElement> mPdfOutlinesCount,
			ArrayList<MuluElement> mPdfOutlines)
			throws XmlPullParserException, FileNotFoundException {
		// Walks the pull events of catFile, building outline rows from tree and node start tags.
		// Their attributes are read by position: index 1 is the title, 2 the start page and 4 the
		// chargePage value.
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		Boolean isHaveTree = false;
		int elementIndex = 0;// 目录元素的id，按解析事件计数
		int isLeaf = 0;// 节点个数，用于标记树节点是否有子节点
		int isLeaf2 = 0;// 树节所在得ID
		// With no catalog file yet, the method returns before anything is added, page-type labels
		// included.
		if(catFile==null)
			return;
		InputStream stream = new FileInputStream(catFile);
		try {
			// If setInput fails, the stream is closed here, because the finally below only covers
			// the parse loop.
			xpp.setInput(stream, "UTF-8");
		} catch (XmlPullParserException e) {
			CloseUtil.close(stream);
			throw e;
		}
		// 从流中读取数据
		try {
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				switch (xpp.getEventType()) {
				case XmlPullParser.START_TAG:
					String tmp = xpp.getName();

					// A tree becomes a top-level row in both lists and, through isLeaf2, the
					// parent of the nodes that follow it.
					if (tmp.equals("tree")) {
						String pTitle = xpp.getAttributeValue(1);
						// A non-numeric page attribute throws NumberFormatException. Only the
						// finally below and initMuluData's catch handle it, and rows parsed before
						// it stay in the lists.
						int pstartPageNo = Integer.valueOf(xpp
								.getAttributeValue(2));
						int pchargePage = Integer.valueOf(xpp
								.getAttributeValue(4));
						isHaveTree = true;
						MuluElement menu = new MuluElement(elementIndex + "",
								pTitle, false, false, "00", 0, pstartPageNo,
								pchargePage, false);
						mPdfOutlinesCount.add(menu);
						mPdfOutlines.add(menu);
						isLeaf2 = elementIndex;
					} else if (tmp.equals("node")) {
						isLeaf++;
						String title = xpp.getAttributeValue(1);
						int startPageNo = Integer.valueOf(xpp
								.getAttributeValue(2));
						int chargePage = Integer.valueOf(xpp
								.getAttributeValue(4));
						// isHaveTree is never reset, so once any tree has appeared, every later
						// node becomes a level-1 child of the latest tree, even after that tree's
						// end tag. Nodes before the first tree become top-level rows in both
						// lists.
						if (isHaveTree) {
							MuluElement mlement = new MuluElement(elementIndex
									+ "", title, true, false, isLeaf2 + "",
									1, startPageNo, chargePage, false);
							mPdfOutlines.add(mlement);
						} else {
							MuluElement mlement = new MuluElement(elementIndex
									+ "", title, false, false, "00", 0,
									startPageNo, chargePage, false);
							mPdfOutlinesCount.add(mlement);
							mPdfOutlines.add(mlement);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// On a closing tree tag, the last top-level row is marked as having children
					// if any node was counted since the last reset. For example, tree A with two
					// nodes sets A's flag and resets the count to 0.
					if (xpp.getName().equals("tree")) {
						if (isLeaf > 0) {
							mPdfOutlinesCount.get(mPdfOutlinesCount.size() - 1)
									.setMhasChild(true);
							isLeaf = 0;
						}
					}
					break;
				}
				xpp.next();// 把pull对象移动到下一个节点
				// elementIndex counts every pull event, not rows, so row ids and parent ids are
				// event positions with gaps between them. It also ends above zero whenever the
				// loop has run.
				elementIndex++;
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			CloseUtil.close(stream);
		}

		// 添加列表类别 页签
		String[] pageTypes = getPageType();
		// Each valid page type becomes a row with id -1, start page 1 and its original type code
		// from validPageType. For example, position 0 mapped to type 2 stores 2.
		if (null != pageTypes) {
			int beginType = 0;
			for (String type : pageTypes) {
				int pTitle = validPageType.get(beginType);
				MuluElement mlement = new MuluElement("-1", type, false, false,
						"00", 0, 1, pTitle, false);
				// 已解析过目录时跳过txt_page类型，att_page类型添加到末尾，其余按顺序插入到最前面
				if (elementIndex > 0&&pageTypes[beginType]
						.equalsIgnoreCase(mActivity.getResources().getString(
								R.string.txt_page))) {
					
				} else {
					if (pageTypes[beginType].equalsIgnoreCase(mActivity.getResources().getString(
							R.string.att_page))) {
						mPdfOutlinesCount.add(mPdfOutlinesCount.size(), mlement);
						mPdfOutlines.add(mPdfOutlines.size(), mlement);
					}else{
						mPdfOutlinesCount.add(beginType, mlement);
						mPdfOutlines.add(beginType, mlement);
					}
				}
				// beginType also advances past skipped types, so it stays aligned with positions
				// in pageTypes and validPageType.
				beginType++;
			}
		}
	}

	/**
	 * Level-1 entries become top-level rows in both lists, flagged as having children when the
	 * next entry is deeper. Every other entry, whatever its depth, becomes a level-1 child of the
	 * most recent level-1 entry and goes only into mPdfOutlines. Row ids are array positions, and
	 * each row also keeps its entry's index and start page.
	 */
	private void getCatalogEpub(ArrayList<MuluElement> mPdfOutlinesCount,
			ArrayList<MuluElement> mPdfOutlines) {
		bookCatelog[] catelogs = mBookReaderInfo.readerView.getCatalogs();
		if (catelogs == null || catelogs.length == 0)
			return;
		int total = catelogs.length;
		int[] catalogId = new int[10];
		int parentId = 0;
		for (int i = 0; i < total; i++) {
			bookCatelog catelog = catelogs[i];
			if (catelog.level == 1) {
				MuluElement mlement = new MuluElement(i + "", catelog.title,
						false, false, "00", 0, catelog.id, 6, false);
				mlement.setCatelogIndex(catelog.index);
				mlement.setPageNo(catelog.startPage);
				// The last entry has no successor, so it never gets the has-child flag.
				if (i < total - 1) {
					int level = catelogs[i + 1].level;
					if (catelog.level < level)
						mlement.setMhasChild(true);
				}

				mPdfOutlinesCount.add(mlement);
				mPdfOutlines.add(mlement);
				catalogId[catelog.level - 1] = i;
				parentId = i;
			} else {
				String pTitle = catelog.title;
				MuluElement mlement = new MuluElement(i + "", pTitle, true,
						false, parentId + "", 1, catelog.id, 6, false);
				mlement.setCatelogIndex(catelog.index);
				mlement.setPageNo(catelog.startPage);
				if (i < total - 1) {
					int level = catelogs[i + 1].level;
					if (catelog.level < level)
						catalogId[catelog.level - 1] = i;
				}
				mPdfOutlines.add(mlement);
			}
		}
	}

	/**
	 * Returns the labels of the page types this book actually has, or null when there are none or
	 * bookSource is neither 0 nor 1. It also records each label's original type code in
	 * validPageType, and labels are looked up in page_type by that code. For bookSource 0, for
	 * example, only types 2 and 5 having pages gives [strings[2], strings[5]]. For bookSource 1
	 * the codes come from pathResponse in order.
	 */
	private String[] getPageType() {
		String[] strings = mActivity.getResources().getStringArray(
				R.array.page_type);
		if (mBookReaderInfo.bookSource == 0) {
			int validCount = 0;
			// Two passes run over types 1 to 6: the first sizes the array and the second fills it,
			// so both must apply the same count test.
			for (int i = 1; i <= 6; i++) {
				Integer pageCount = mBookReaderInfo.pageCounts.get(i);
				if (pageCount > 0)
					validCount++;
			}
			if (validCount > 0) {
				String[] validPageType_String = new String[validCount];
				int index = 0;
				for (int i = 1; i <= 6; i++) {
					Integer pageCount = mBookReaderInfo.pageCounts.get(i);
					if (pageCount > 0) {
						validPageType_String[index] = strings[i];
						validPageType.put(index, i);// 有效原始类型
						index++;
					}
				}
				return validPageType_String;
			}
		} else if (mBookReaderInfo.bookSource == 1) {
			int count = mBookReaderInfo.pathResponse.pageType.size();
			if (count > 0) {
				String[] validPageType_String = new String[count];
				for (int i = 0; i < count; i++) {
					int value = mBookReaderInfo.pathResponse.pageType.get(i);
					validPageType.put(i, value);// 有效原始类型
					validPageType_String[i] = strings[value];
				}
				return validPageType_String;
			}
		}
		return null;
	}

	/**
	 * Must be called before showCatalogView, which reads the notes view and the note list manager
	 * from it.
	 */
	public void setReadNoteManager(ReadNoteManager readNoteManager) {
		mReadNoteManager = readNoteManager;
	}

	/**
	 * Creates a new epub bookmark adapter on every call and stores it in bookmarkAdapter,
	 * replacing the earlier one. Colors are applied before the manager receives it.
	 */
	private View getEpubBookmarksView() {
		
			bookmarkAdapter = new EpubBookmarkAdapterEx(mActivity,
					com.elnoren.reader.R.layout.lib_reader_epub_bookmark_list_item, mBookReaderInfo.ssid,
					mBookReaderInfo.pageDao);
		
		changeMarkMode();
		EpubBookmarkManager bookmarkManager = new EpubBookmarkManager(
				mActivity, R.layout.epub_bookmark_list_popup,
				(EpubBookmarkAdapterEx) bookmarkAdapter);
		bookmarkManager.setBookCatalogManager(this);
		bookmarkManager.setReaderListener(mActionListener);
		return bookmarkManager.getRootView();
	}
	private View getEpubDrawLineView() {
		
			if (drawLineAdapterEx == null) {
				drawLineAdapterEx = new EpubDrawLineAdapterEx(mActivity,
						R.layout.epub_drawline_list_item, mBookReaderInfo.ssid);
			}
			changeMarkMode();
			EpubDrawLineManager drawlineManager = new EpubDrawLineManager(
					mActivity, R.layout.epub_drawline_list, drawLineAdapterEx);
			drawlineManager.setReaderListener(mActionListener);
			return drawlineManager.getRootView();
		
	}
	/**
	 * Chooses bookmark colors by exact match of the reader background against epub_black_bg_color.
	 * A match sets read mode 1 with the normal text color, and anything else sets mode 0 with the
	 * night color. bookmarkAdapter must already be set.
	 */
	private void changeMarkMode() {
		int textColor = mActivity.getResources().getColor(
				R.color.epub_black_content_text_color);
		int textNightColor = mActivity.getResources().getColor(
				R.color.color_666666);
		int textGBColor = mActivity.getResources().getColor(
				R.color.epub_black_bg_color);
		if (textGBColor == mBookReaderInfo.settings.getBackgroundColor()) {
			bookmarkAdapter.setNormalModeTextColor(textColor);
			bookmarkAdapter.setReadMode(1);
		} else {
			bookmarkAdapter.setNightModeTextColor(textNightColor);
			bookmarkAdapter.setReadMode(0);
		}
			
	}
	private void changeDrawLineMode() {
		int textColor = mActivity.getResources().getColor(
				R.color.epub_black_content_text_color);
		int textNightColor = mActivity.getResources().getColor(
				R.color.color_666666);
		int textGBColor = mActivity.getResources().getColor(
				R.color.epub_black_bg_color);
		if (textGBColor == mBookReaderInfo.settings.getBackgroundColor()) {
			drawLineAdapterEx.setNormalModeTextColor(textColor);
			drawLineAdapterEx.setReadMode(1);
		} else {
			drawLineAdapterEx.setNightModeTextColor(textNightColor);
			drawLineAdapterEx.setReadMode(0);
		}
		
	}
	/**
	 * The page-image bookmark adapter always uses read mode 0 and a fixed normal text color,
	 * whatever the reader background.
	 */
	private View getPdfBookmarksView() {

		bookmarkAdapter = new PdgBookmarkAdapterEx(mActivity,
				R.layout.pdg_bookmark_list_item, mBookReaderInfo.ssid,
				mBookReaderInfo.pageDao);
		bookmarkAdapter.setReadMode(0);
		bookmarkAdapter.setNormalModeTextColor(mActivity.getResources()
				.getColor(R.color.read_pdg_catalog_text_normal));
		PdgBookmarkManager bookmarkManager = new PdgBookmarkManager(mActivity,
				R.layout.pdg_bookmark_list_popup, (PdgBookmarkAdapterEx) bookmarkAdapter);
		bookmarkManager.setBookCatalogManager(this);
		bookmarkManager.setReaderListener(mActionListener);
		return bookmarkManager.getRootView();
	}

	/**
	 * Reapplies the colors, hands the reader view to the adapter and reloads bookmarks, so the
	 * epub list matches the current background and bookmarks each time the popup opens.
	 */
	private void markUpdate() {
		changeMarkMode();
		bookmarkAdapter.setBitmapManager(mBookReaderInfo.readerView);
		bookmarkAdapter.refresh();
	}
	private void lineUpdate() {
		changeDrawLineMode();
		drawLineAdapterEx.setBitmapManager(mBookReaderInfo.readerView);
		drawLineAdapterEx.refresh();
	}

}
