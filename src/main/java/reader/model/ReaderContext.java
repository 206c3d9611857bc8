/*
 * Collects the state of one reading session: the local Book and online CBookOnline records, the
 * username, page counts and per-type page ranges, the current page and position, binding and
 * library arrays, and the home and PDF cache paths. Almost every member is a plain field with a
 * getter and setter, and the getters hand out the stored references, not copies. The online flag
 * decides whether getSsId reads the online or the local record. initHomeFolder derives both paths
 * from one folder.
 */
package reader.model;

import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.router.reader.bean.CBookOnline;

import java.io.File;
import java.util.List;

public class ReaderContext {

	public int pageNums;
	public int startPage;

	public String username;
	public CBook cBook;
	public int uniqueId;

	public List<PageTypeInfo2> pageTypeInfo;

	public int[] libIds;

	public int[] libBindingNums;
	public String extraUserName;

	public String pdfCachePath;
	public String homePath;
	public File homeFolder;

	/**
	 * 书籍基本信息
	 */
	public Book book;

	public CBookOnline onlineBook;

	public File infoRuleFile;

	/**
	 * 当前页
	 */
	public PageInfo2 currentPage;

	/**
	 * 当前页码
	 */
	public int currentPosition = -1;

	/**
	 * 绑定类型
	 */
	public int bindingType;

	/**
	 * 是否在线阅读
	 */
	public boolean online;

	public int bookType;

	public int bookReadType;

	public ReaderContext() {
		// Both book records start as empty objects, so getSsId works before either is set; cBook,
		// pageTypeInfo and the arrays start null.
		book = new Book();
		onlineBook = new CBookOnline();
	}

	public void initHomeFolder(File homeFolder) {
		this.homeFolder = homeFolder;
		homePath = homeFolder.getAbsolutePath();
		// The cache folder is always the child pdf_cache of the home folder.
		File temp = new File(homeFolder, "pdf_cache");
		if (!temp.exists()) {
			// pdfCachePath is assigned below whether or not mkdirs succeeds.
			temp.mkdirs();
		}
		pdfCachePath = temp.getAbsolutePath();
	}


	public int getBindingType() {
		return bindingType;
	}

	public Book getBook() {
		return book;
	}

	public int getBookReadType() {
		return bookReadType;
	}

	public int getBookType() {
		return bookType;
	}

	public CBookOnline getOnlineBook() {
		return this.onlineBook;
	}

	public PageInfo2 getCurrentPage() {
		return currentPage;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public String getExtraUserName() {
		return extraUserName;
	}

	public File getHomeFolder() {
		return homeFolder;
	}

	public String getHomePath() {
		return homePath;
	}

	public File getInfoRuleFile() {
		return infoRuleFile;
	}

    public int[] getLibBindingNums() {
		return libBindingNums;
    }

    public int[] getLibIds() {
		return libIds;
    }

	public int getPageNums() {
		return pageNums;
	}

	/**
	 * @return the pageTypeInfo
	 */
	public List<PageTypeInfo2> getPageTypeInfo() {
		return pageTypeInfo;
	}

	/**
	 * @return the pdfCachePath
	 */
	public String getPdfCachePath() {
		return pdfCachePath;
	}

	public String getSsId() {
		// Calling setOnline changes which record answers here, and the chosen record must be
		// non-null, including after setOnlineBook or setBook.
		if (online) {
			return onlineBook.getSsId();
		} else {
			return book.getSsId();
		}
	}

	public int getStartPage() {
		return startPage;
	}

	/**
	 * @return the uniqueId
	 */
	public int getUniqueId() {
		return uniqueId;
	}

	public String getUsername() {
		return username;
	}

	public CBook getCBook() {
		return cBook;
	}

	/**
	 * @return the online
	 */
	public boolean isOnline() {
		return online;
	}

	public void setBindingType(int bindingType) {
		this.bindingType = bindingType;
	}

	public void setBook(Book book) {
		this.book = book;
	}

	/**
	 * @param bookReadType
	 *            the bookReadType to set
	 */
	public void setBookReadType(int bookReadType) {
		this.bookReadType = bookReadType;
	}

	/**
	 * @param bookType
	 *            the bookType to set
	 */
	public void setBookType(int bookType) {
		this.bookType = bookType;
	}


	public void setOnlineBook(CBookOnline cBookOnline) {
		this.onlineBook = cBookOnline;
	}

	/**
	 * Stores the page object itself; currentPosition is not updated along with it.
	 */
	public void setCurrentPage(PageInfo2 currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * @param currentPosition
	 *            the currentPosition to set
	 */
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public void setExtraUserName(String extraUserName) {
		this.extraUserName = extraUserName;
	}

	/**
	 * Sets only the folder; homePath and pdfCachePath keep their old values, so use initHomeFolder
	 * to keep all three consistent.
	 */
	public void setHomeFolder(File homeFolder) {
		this.homeFolder = homeFolder;
	}

	/**
	 * Changes the path string alone, independent of homeFolder and pdfCachePath.
	 */
	public void setHomePath(String homePath) {
		this.homePath = homePath;
	}

	public void setInfoRuleFile(File infoRuleFile) {
		this.infoRuleFile = infoRuleFile;
	}

    public void setLibBindingNums(int[] libBindingNums) {
		this.libBindingNums = libBindingNums;
    }

    public void setLibIds(int[] libIds) {
		this.libIds = libIds;
    }

	/**
	 * @param onlineReading
	 *            the online to set
	 */
	public void setOnline(boolean onlineReading) {
		// Decides whether getSsId reads onlineBook or book.
		this.online = onlineReading;
	}

	public void setPageNums(int pageNums) {
		this.pageNums = pageNums;
	}

	/**
	 * @param pageTypeInfo
	 *            the pageTypeInfo to set
	 */
	public void setPageTypeInfo(List<PageTypeInfo2> pageTypeInfo) {
		// Stores the caller's list itself, so later changes to that list show through
		// getPageTypeInfo.
		this.pageTypeInfo = pageTypeInfo;
	}

	public void setPdfCachePath(String pdfCachePath) {
		this.pdfCachePath = pdfCachePath;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	/**
	 * @param uniqueId
	 *            the uniqueId to set
	 */
	public void setUniqueId(int uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setCBook(CBook cBook) {
		this.cBook = cBook;
	}

}
