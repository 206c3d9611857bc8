/*
 * Java side of a native EPUB reader. One process-wide instance keeps layout settings (output size,
 * margins, spacing, zoom, fonts, density) and user strings in fields, and declares native methods
 * that open a book, turn pages, draw highlights and read notes, the catalog and page records. The
 * native library loads when the class is initialised, so every native call depends on that load.
 * getInstance must come first because it sets the Context that initMember needs, and each call
 * resets the Java settings. Many settings exist both as a Java field and as a native setter, and
 * changing one does not change the other.
 */
package com.elnoren.util;

import android.content.Context;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.document.Book;
import com.elnoren.reader.ReaderIndexHolder;
import com.elnoren.reader.document.BitmapInfoBak;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.CurBookNotes;
import com.elnoren.reader.document.CurPageNotes;
import com.elnoren.reader.document.NoteInfo;
import com.elnoren.reader.document.PageOutDataInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.document.bookCatelog;

// epub的jni控制类
// 负责相应状态的设置值的传递
public class EpubParser {
	/**
	 * The two groups of codes share numbers: 1 is EPUB_PARSE_COMPUTE in the first group and
	 * EPUB_REACH_FIRSTPAGE in the second, so a value can only be read once it is known which group
	 * it comes from.
	 */
	public static final int EPUB_OPEN_SUCCESS = 0;
	public static final int EPUB_PARSE_COMPUTE = 1;
	public static final int EPUB_CANDRAW_CURRENT = 2;
	public static final int EPUB_CATEGORY_COMPUTE = 3;
	public static final int EPUB_REACH_FIRSTPAGE = 1;
	public static final int EPUB_REACH_LASTPAGE = 2;
	public static final int EPUB_ERROR_OCCURRED = 3;

	/**
	 * Receives the previous and the new status on each reported change; after initMember the first
	 * report carries -1 as the previous value.
	 */
	public interface OnParseStatusChangedListener {
		void onStatusChanged(int lastStatus, int currentStatus);
	}

	/**
	 * Starts as a zero-length array rather than null, so callers can loop over getFontSizeMap
	 * without a null check.
	 */
	private int[] m_nFontSizeMap = new int[0];

	/**
	 * The single instance returned by getInstance; it is created on the first call and kept
	 * afterwards.
	 */
	private static EpubParser epubParser = null;

	private int m_nOutputWidth; // 渲染宽度
	private int m_nOutputHeight; // 渲染高度
	private String m_strOutputPath; // 输出路径
	private int m_nZoomType; // 缩放类型
	private int m_nZoomMode; // 缩放模式
	private float m_floatVertSpace; // 行间距
	private float m_floatParagraphSpace;//段间距
	private int m_nMarginLeft;// 左边距
	private int m_nMarginTop;// 上边距
	private int m_nMarginRight;// 右边距
	private int m_nMarginBottom;// 下边距
	private int m_nTabSize;// Tab大小
	private int m_nWordSpace;// 字间距
	private int m_nFontSize;
	private float m_Density;
	private String m_strReadBkFile;
	private String m_strBindingInfo;
	private String m_strFontTitle;
	private String m_strFontFilePath;
	private String m_strFontTitleEng;
	private String m_strFontFilePathEng;
	private OnParseStatusChangedListener onParseStatusChangedListener;

	/**
	 * The status passed to the previous onParseStatusChanged call that reached a listener; -1
	 * means none since initMember.
	 */
	private int lastStatus;

	/**
	 * Built lazily by getPageOutDataInfoTpye and reused afterwards.
	 */
	private JniParm pageOutDataInfoType;

	static {
		// If the library cannot be loaded, class initialisation fails and no member of this class
		// can be used.
		System.loadLibrary("EpubReader9");
	}

	private Context mContext = null;

	/**
	 * Every call, not just the first, replaces the Context and runs initMember, so margins,
	 * spacing, fonts, density and lastStatus go back to their defaults; apply custom values after
	 * the last getInstance call. Fields that initMember does not touch, such as the output path,
	 * the listener, the read-background file, binding info and user strings, keep their values.
	 */
	public static EpubParser getInstance(Context ctx) {
		if (epubParser == null)
			epubParser = new EpubParser();
		epubParser.mContext = ctx;
		epubParser.initMember();
		return epubParser;
	}

	/**
	 * mContext must already be set, because both the top margin (converted from 50 dp by
	 * DimensionUtils) and the density come from it; the left, right and bottom margins are fixed
	 * numbers.
	 */
	private void initMember() {
		m_nOutputWidth = 0;
		m_nOutputHeight = 0;
		m_nZoomType = 0;
		m_nZoomMode = 0;
		m_floatVertSpace = 0.5f;
		m_floatParagraphSpace = 0.5f;
		m_nWordSpace = 1;
		m_nMarginLeft = 44;
		m_nMarginRight = 52;
		m_nMarginTop = (int) DimensionUtils.dpToPx(mContext, 50.0f);
		m_nMarginBottom = 61;
		m_nTabSize = 1;
		m_nFontSize = 0;
		m_Density = mContext.getResources().getDisplayMetrics().density;
		m_strFontTitle = "simhei";
		m_strFontFilePath = "/mnt/sdcard/ssreader/resources/fonts/simhei.ttf";
		m_strFontTitleEng = "times";
		m_strFontFilePathEng = "/mnt/sdcard/ssreader/resources/fonts/times.ttf";
		// -1 marks that no status has been reported yet.
		lastStatus = -1;
	}

	public String getBindingInfo() {
		return m_strBindingInfo;
	}

	/**
	 * 获取书籍信息
	 * 
	 * @param strFileName
	 *            文件全名
	 * @return 书籍信息
	 */
	public Book getBookInfo(String strFileName, String strFileNameGbk) {
		// Fills the last two arguments from the shared ReaderIndexHolder values as they are at the
		// time of the call.
		return getBookInfo(strFileName, strFileNameGbk, ReaderIndexHolder.firstIndex, ReaderIndexHolder.secondIndex);
	}

	/**
	 * 获取书籍信息
	 * 
	 * @param strFileName
	 *            文件全名
	 * @return 书籍信息
	 */
	public native Book getBookInfo(String strFileName, String strFileNameGbk, int index, int flag);

	/**
	 * 关闭书
	 */
	public native int closeBook();

	/**
	 * 打开书
	 * 
	 * @param strFileNameFull
	 *            文件全名
	 * @return 是否成功
	 */
	public native int openBook(String strFileNameFull);

	/**
	 * 打开书
	 * 
	 * @param strFileNameFull
	 *            文件全名
	 * @return 是否成功
	 */
	public native int openBookNew(String strFileNameFull);

	/**
	 * 获得当前状态
	 */
	public native int getStatus();

	/**
	 * 获得电子书总页数
	 */
	public native int getAllPageNum();

	/**
	 * 获取当前页面内容
	 */
	public native PageOutDataInfo getCurrentPage();

	/**
	 * 获取当前页码
	 */
	public native int getCurrentPageNum();

	/**
	 * 获取下一页
	 */
	public native PageOutDataInfo getNextPage(boolean async);

	/**
	 * 获取上一页
	 */
	public native PageOutDataInfo getPrevPage(boolean async);

	/**
	 * 获取指定记录的那一页
	 */
	public native PageOutDataInfo getPageByRecord(BookPagesInfo curRecord, String oldVersion);

	/**
	 * 获取页结束记录
	 */
	public native BookPagesInfo getPageEndRecord(String pageInfoFileName);

	/**
	 * 跳转到指定页面
	 * 
	 * @param pageNum
	 *            页码
	 * @return
	 */
	public native PageOutDataInfo gotoPage(int pageNum);

	/**
	 * 获取指定记录所在页的页码
	 * 
	 * @param record
	 *            指定的记录
	 * @return 页码
	 */
	public native int getPageNumberByRecord(BookPagesInfo record, String oldVersion);

	/**
	 * 跳转到指定记录所在的页面
	 * 
	 * @param record
	 *            指定的记录
	 * @return
	 */
	public native int movePageToRecord(BookPagesInfo record, String pageInfoFileName);

	/**
	 * 获取当前页位置
	 */
	public native BookPagesInfo getCurrentRecord(String pageInfoFileName);

	/**
	 * 设置当前记录
	 */
	public native int setCurrentRecord(BookPagesInfo record, String pageInfoFileName);

	/**
	 * 设置输出宽度
	 * 
	 * @param nOutputWidth
	 * 
	 */
	public void setOutputWidth(int nOutputWidth) {
		// Only the Java field changes; the native side has its own call, outputSizeChaged, which
		// neither size setter invokes.
		m_nOutputWidth = nOutputWidth;
	}

	/**
	 * 设置输出高度
	 * 
	 * @param nOutputHeight
	 * 
	 */
	public void setOutputHeight(int nOutputHeight) {
		m_nOutputHeight = nOutputHeight;
	}

	/**
	 * 输出图片尺寸改变
	 */
	public native int outputSizeChaged(int width, int height);

	public int getOutputWidth() {
		return m_nOutputWidth;
	}

	public int getOutputHeight() {
		return m_nOutputHeight;
	}

	/**
	 * 设置前景色
	 * */
	public native int setForegroundColor(int red, int green, int blue);

	/**
	 * 设置背景色
	 */
	public native int setBackgroundColor(int red, int green, int blue);

	/**
	 * 加载多文件(图片/公式/附件)数据
	 * 
	 * @param file
	 *            文件名称
	 * @param yeshu
	 *            文件页数
	 * 
	 * */
	public native byte[] getMultiFileData(String file, int yeshu);

	/**
	 * 设置输出路径
	 * 
	 * @param strOutputPath
	 */
	public void setOutputPath(String strOutputPath) {
		m_strOutputPath = strOutputPath;
	}

	public String getOutputPath() {
		return m_strOutputPath;
	}

	/**
	 * 设置ZoomType
	 * 
	 * @param nZoomType
	 */
	public void setZoomType(int nZoomType) {
		m_nZoomType = nZoomType;
	}

	public int getZoomType() {
		return m_nZoomType;
	}

	/**
	 * 设置ZoomMode
	 * 
	 * @param nZoomMode
	 */
	public void setZoomMode(int nZoomMode) {
		m_nZoomMode = nZoomMode;
	}

	public int getZoomMode() {
		return m_nZoomMode;
	}

	/**
	 * 获取行间距
	 * 
	 * @return m_floatVertSpace
	 */
	public float getLineSpaceEpub() {
		return m_floatVertSpace;
	}

	/**
	 * 设置行间距
	 * 
	 * @param floatVertSpace
	 */
	public void setLineSpace(float floatVertSpace) {
		// Stores the Java value only; setVertSpace is the separate native setter and is not called
		// here.
		m_floatVertSpace = floatVertSpace;
	}
	/**
	 * 设置段间距
	 * 
	 * @param floatParagraphSpace
	 */
	public void setParagraphSpace(float floatParagraphSpace) {
		m_floatParagraphSpace = floatParagraphSpace;
	}
	
	/**
	 * 获取段间距
	 * 
	 * @return m_floatParagraphSpace
	 */
	public float getParagraphSpaceEpub() {
		return m_floatParagraphSpace;
	}

	/**
	 * 获取左边距
	 * 
	 * @return 左边距
	 */
	public int getMarginLeft() {
		return m_nMarginLeft;
	}

	/**
	 * 获取上边距
	 * 
	 * @return 上边距
	 */
	public int getMarginTop() {
		return m_nMarginTop;
	}

	/**
	 * 获取右边距
	 * 
	 * @return 右边距
	 */
	public int getMarginRight() {
		return m_nMarginRight;
	}

	/**
	 * 获取下边距
	 * 
	 * @return 下边距
	 */
	public int getMarginBottom() {
		return m_nMarginBottom;
	}

	/**
	 * 设置页边距
	 */
	public void setMargin(int left, int top, int right, int bottom) {
		// Updates the four Java fields only; setJniMargin passes margins to native code and must
		// be called separately if both sides are to match.
		m_nMarginLeft = left;
		m_nMarginTop = top;
		m_nMarginRight = right;
		m_nMarginBottom = bottom;
	}

	/**
	 * 设置左边距
	 * */
	public void setMarginLeft(int left) {
		m_nMarginLeft = left;
	}

	/**
	 * 设置上边距
	 * */
	public void setMarginTop(int top) {
		m_nMarginTop = top;
	}

	/**
	 * 设置右边距
	 * */
	public void setMarginRight(int right) {
		m_nMarginRight = right;
	}

	/**
	 * 设置下边距
	 * */
	public void setMarginBottom(int bottom) {
		m_nMarginBottom = bottom;
	}

	/**
	 * 获取序列字号
	 * 
	 * @return 序列字号
	 */
	public int getFontSize() {
		return m_nFontSize;
	}

	public void setFontSize(int fontSize) {
		m_nFontSize = fontSize;
	}

	public int[] getFontSizeMap() {
		return m_nFontSizeMap;
	}

	/**
	 * 设置Tab大小
	 * 
	 * @param nTabSize
	 */
	public void setTabSize(int nTabSize) {
		m_nTabSize = nTabSize;
	}

	/**
	 * 返回Tab大小
	 */
	public int getTabSizeEpub() {
		return m_nTabSize;
	}

	/**
	 * 设置字间距
	 */
	public void setWordSpace(int size) {
		m_nWordSpace = size;
	}

	/**
	 * 返回字间距
	 */
	public int getWordSpaceEpub() {
		return m_nWordSpace;
	}

	/**
	 * 获取屏幕密度
	 * */
	public float getDensity() {
		return m_Density;
	}

	/**
	 * 设置屏幕密度
	 * */
	public void setDensity(float density) {
		// Overrides the value read from display metrics until the next getInstance call resets it.
		this.m_Density = density;
	}

	public native int setCurrentPageNum(int pageIndex);

	public native String getPageInfoFileName();

	public native int setEbookPagesInfo(BookPagesInfo[] pageInfos, String pageInfoFileName);

	public native BookPagesInfo[] getEbookPagesInfo(String pageInfoFileName);

	public native byte[] drawCurPageHighLight(NoteInfo mapMarkInfo, String sign);

	public native BitmapInfoBak drawCurPageHighLightObj(NoteInfo mapMarkInfo, String sign, String pageInfoFileName);

	// 设置当前页的记录定义数据
	public native int setCurPageWordInfo(PageWordInfo pageWordInfo, String pageInfoFileName, String md5, String bookName);

	public native byte[] modifyCurPageNoteById(NoteInfo info, String pageInfoFileName);

	public native byte[] deleteCurPageNoteById(int noteId);

	public native bookCatelog[] getCatalog(String pageInfoFileName);

	public native String getContentByRecordAndLength(BookPagesInfo pageInfo, int wordLength, String pageInfoFileName);

	public native bookCatelog getChapterInfoByPageNumber(int PageNumber, int level, String pageInfoFileName);

	// 得到当前页面记录所在的章节信息
	public native bookCatelog getChapterInfoByRecordAndChapterLevel(BookPagesInfo pageInfo, int level, String pageInfoFileName, String bookName);

	public void setFontTitle(String fontTitle) {
		this.m_strFontTitle = fontTitle;
	}

	public void setFontFilePath(String fontFilePath) {
		this.m_strFontFilePath = fontFilePath;
	}

	public String getFontTitle() {
		return m_strFontTitle;
	}

	public String getFontFilePath() {
		return m_strFontFilePath;
	}

	public void setFontTitleEng(String fontTitle) {
		this.m_strFontTitleEng = fontTitle;
	}

	public void setFontFilePathEng(String fontFilePath) {
		this.m_strFontFilePathEng = fontFilePath;
	}

	public String getFontTitleEng() {
		return m_strFontTitleEng;
	}

	public String getFontFilePathEng() {
		return m_strFontFilePathEng;
	}

	public native int getZoomRatio();

	/**
	 * 设置电子书改变尺寸大小
	 * 
	 * @param nZoomRatio
	 * @return
	 */
	public native int setZoomRatio(int nZoomRatio);

	public native int zoomIn();

	public native int zoomOut();

	public native int zoomDefault();

	public native int setHighLightColorTypeAutoChange(int type);

	// 文件的pageinfo缓存压栈
	public native int pushRecordIntoBuffer(BookPagesInfo pageInfo, String pageInfoFileName);

	// 文件的pageinfo缓存弹栈
	public native int popRecordBuffer();

	public native int getFlipStaus();

	/**
	 * 设置当前电子书文件RecordPage缓存文件名
	 */
	public native int setCurrentBookRecordPath(String pageRecordFileName);

	public native int gotoCatalog(int index);

	// 设置页结束记录
	public native int setPageEndRecord(BookPagesInfo curRecord, String pageInfoFileName);

	public native int getLastError();

	public native PageOutDataInfo gotoInterPage(String pageInfoFileName);

	public native void setCurrentPageNumber(int pageNum);

	
	public native int setBookNotes(CurBookNotes bookNotes, String md5, String bookName);
	public native CurBookNotes getBookNotes(String md5, String bookName);

	public native CurPageNotes getCurPageNotes(String md5, String bookName);

	/**
	 * Without a listener the report is dropped and lastStatus keeps its old value. With a listener
	 * in place since initMember, reports of 1 and then 2 reach it as (-1, 1) and then (1, 2).
	 */
	public void onParseStatusChanged(int nStatus) {
		if (onParseStatusChangedListener != null) {
			onParseStatusChangedListener.onStatusChanged(lastStatus, nStatus);
			lastStatus = nStatus;
		}
	}

	public void setDid(String did) {
		m_strDid = did;
	}

	public void setUserName(String userName) {
		m_strUserName = userName;
	}

	public void setSSNum(String ssNum) {
		m_strSSNum = ssNum;
	}

	public void setBindingInfo(String bindingInfo) {
		m_strBindingInfo = bindingInfo;
	}

	public String getDid() {
		return m_strDid;
	}

	public String getUserName() {
		return m_strUserName;
	}

	public String getSSNum() {
		return m_strSSNum;
	}

	public void setReadBk(String readBkFile) {
		m_strReadBkFile = readBkFile;
	}

	public String getReadBk() {
		return m_strReadBkFile;
	}

	/**
	 * Each call also runs the native initJavaClass, so replacing the listener repeats that native
	 * setup.
	 */
	public void setOnParseStatusChangedListener(OnParseStatusChangedListener onParseStatusChangedListener) {
		this.onParseStatusChangedListener = onParseStatusChangedListener;
		initJavaClass();
	}

	/**
	 * Builds the JniParm description of PageOutDataInfo on first use and returns the same object
	 * afterwards.
	 */
	public JniParm getPageOutDataInfoTpye() {
		if (pageOutDataInfoType == null) {
			pageOutDataInfoType = new JniParm(PageOutDataInfo.class);
		}
		return pageOutDataInfoType;
	}

	/**
	 * initMember does not reset these strings, so they keep their values across repeated
	 * getInstance calls.
	 */
	private String m_strDid;
	private String m_strUserName;
	private String m_strSSNum;

	public native int initJavaClass();

	/**
	 * The native getters read the native margins, which can differ from getMarginLeft and the
	 * other Java getters after a Java-only setMargin.
	 */
	public native void setJniMargin(int left, int top, int right, int bottom);

	public native int getJniMarginLeft();

	public native int getJniMarginTop();

	public native int getJniMarginRight();

	public native int getJniMarginBottom();

	/**
	 * These query native code, whereas getTabSizeEpub, getWordSpaceEpub and getLineSpaceEpub
	 * return the Java fields.
	 */
	public native int getTabSize();

	public native int getWordSpace();

	public native int getVertSpace();

	public native void setJniMarginLeft(int left);

	public native void setJniMarginTop(int top);

	public native void setJniMarginRight(int right);

	public native void setJniMarginBottom(int bottom);

	/**
	 * 设置行间距
	 * 
	 * @param floatVertSpace
	 */
	public native void setVertSpace(float floatVertSpace);

}
