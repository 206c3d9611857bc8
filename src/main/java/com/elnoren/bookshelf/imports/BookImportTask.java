/*
 * Copies each selected book file or page folder into the bookshelf directory, builds a Book record
 * from the copy according to its detected type, and stores that record through the shelf and book
 * DAOs. Run as a background task, doInBackground passes selectedFiles to importFiles, which
 * detects each entry's type, calls importBook and publishes the entry as progress. Type codes are
 * 0 pdz, 1 epub, 2 pdf, 3 pdg folder, 4 txt and 5 pdzx. selectedFiles, shelfDao and bookDao must
 * be set before execution, since the import path dereferences them without null checks. Listener
 * callbacks are forwarded only when a listener is set.
 */
package com.elnoren.bookshelf.imports;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.android.log.LogFacade;
import com.elnoren.bookshelf.BookDirectories;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.reader.epub.EpubInfoReader;
import com.elnoren.reader.epub.nativeapi.EpubInfo;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.FileHashUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;

import app.book.BookPathUtils;
import app.book.BookUtils;
import app.file.AppDirectories;
import app.file.FileUtils2;
import app.bitmap.BitmapUtils;
import app.util5.IniFileReader;

@NBSInstrumented
public class BookImportTask extends MyAsyncTask<Void, ImportFileInfo, Void> {
	public Context context;
	/**
	 * Iterated directly by doInBackground, so it must be set before the task runs; a null
	 * collection fails at the first loop.
	 */
	public Collection<ImportFileInfo> selectedFiles;
	public TaskListener listener;
	public ShelfDao shelfDao;
	public BookDao bookDao;
	public EpubParser epubParser;
	public MuPDFCore pdfCore;
	/**
	 * Created per task and used only when a pdzx book has no cover yet and has to be exported to
	 * the temp area.
	 */
	public PdgParserEx pdgParser;

	/**
	 * Passed to the temp export in buildPdzxBook together with pdgParser; it stays null unless
	 * setUniqueId was called first.
	 */
	public String uniqueId;
	public String storageRoot;

	/**
	 * The epub parser comes from EpubParser.getInstance, so every task built with the same context
	 * gets it from there, while the pdg parser is new for each task.
	 */
	public BookImportTask(Context context) {
		this.context = context;
		epubParser = EpubParser.getInstance(context);
		pdgParser = new PdgParserEx();
	}

	public void setShelfDao(ShelfDao shelfDao) {
		this.shelfDao = shelfDao;
	}

	public void setBookDao(BookDao bookDao) {
		this.bookDao = bookDao;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void setStorageRoot(String storageRoot) {
		this.storageRoot = storageRoot;
	}

	public void setSelectedFiles(Collection<ImportFileInfo> selectedFiles) {
		this.selectedFiles = selectedFiles;
	}

	public TaskListener getListener() {
		return listener;
	}

	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	public Void doInBackground(Void... params) {
		importFiles(selectedFiles);
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
	}

	@Override
	public void onProgressUpdate(ImportFileInfo... values) {
		super.onProgressUpdate(values);
		if (values != null && values.length > 0) {
			if (listener != null) {
				listener.onUpdateProgress(values[0]);
			}
		}
	}

	/**
	 * Returns null when the copy fails or no Book can be built. Otherwise the record is inserted
	 * as a new import, or updated when the shelf already holds its ssid.
	 */
	public Book importBook(File src, int bookType) {
		// copy the source into the bookshelf directory before reading it
		File dest = new File(BookDirectories.getBookDirectory(context).getDirectory(), src.getName());
		try {
			FileUtils2.copyFileOrDirectory(src, dest);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// The Book is built from the copy, not from src, so its bookPath points into the bookshelf
		// directory.
		Book book = buildBook(dest, bookType);

		// downloadTime and isImport are set only on the insert path, so re-importing a known ssid
		// updates its metadata without changing those two fields.
		if (null == book || shelfDao.isExist(book.getSsid())) { //之前有过这本书的话，更新其属性信息
			if (null == book) {
				return null;
			}
			bookDao.update(book);
		} else {
			book.downloadTime = System.currentTimeMillis();
			book.isImport = 1;
			shelfDao.insert(book);
		}

		// A temp folder named by the md5 of the book path is moved to a folder named by the ssid.
		// This happens only if the ssid folder does not exist yet, so an existing book folder is
		// never replaced. The result of renameTo is not checked.
		String tmpBookFolderName = DocumentNameUtils.md5(book.getBookPath());
		File tmpBookFolder = new File(
				AppDirectories.getExternalCacheSubDirectory(context, "temp").getDirectory(),
				tmpBookFolderName);

		LogFacade.createWriter().e("folder test", "tmpBookFolder" + tmpBookFolder);
		File bookFolder = new File(BookDirectories.getBookDirectory(context).getDirectory(), book.getSsid());
		if (!bookFolder.exists() && tmpBookFolder.exists()) {
			tmpBookFolder.renameTo(bookFolder);
		}

		// For pdz the cover is taken from Cover.jpg beside the original source, not beside the
		// copy. It is copied only when no cover exists yet, and mkdir creates just the last
		// missing directory level.
		if (bookType == 0) { // pdz
			File srcCoverFile = new File(src.getParentFile(), "Cover.jpg");
			if (srcCoverFile.exists()) {
				File destCoverFile = BookPathUtils.getCoverFileForId(context, book.ssid);
				if (!destCoverFile.getParentFile().exists()) {
					destCoverFile.getParentFile().mkdir();
				}
				if (!destCoverFile.exists()) {
					CoverCopier coverCopier = new CoverCopier();
					coverCopier.copy(srcCoverFile, destCoverFile.getParentFile(),
							destCoverFile.getName());
				}
			}
		}

		return book;
	}

	/**
	 * Entries of unknown type (-1) are skipped without a progress update. Every other entry is
	 * published once, flagged as imported only when importBook returned a Book.
	 */
	public final void importFiles(Collection<ImportFileInfo> fileInfoList) {
		for (ImportFileInfo fileInfo : fileInfoList) {
			int bookType = detectBookType(fileInfo);
			if (bookType > -1) {
				Book book = importBook(fileInfo, bookType);
				if (book == null) {
					publishProgress(fileInfo);
				} else {
					fileInfo.setImported(true);
					publishProgress(fileInfo);
				}
			}
		}
	}

	/**
	 * A regular file is typed by its last extension including the dot, so "a.tar.gz" passes ".gz"
	 * to Book.getBookType, and a name without a dot stays -1. A path that is not a regular file is
	 * treated as a page folder only if it directly holds at least one .pdg file.
	 */
	public final int detectBookType(File file) {
		int bookType = -1;
		if (file.isFile()) {
			String filename = file.getName();
			int pos = filename.lastIndexOf('.');
			if (pos > -1) {
				bookType = Book.getBookType(filename.substring(pos));
			}
		} else if (hasPdgFiles(file)) {
			bookType = 3; // folder of pdg pages
		}
		return bookType;
	}

	/**
	 * Counts only regular files directly inside the folder whose path ends in ".pdg" in any letter
	 * case. The count is 0 when listFiles returns null, for example for a missing path or a
	 * non-directory.
	 */
	public final int countPdgFiles(File folder) {
		File[] subFiles = folder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isFile()
						&& pathname.getAbsolutePath().toLowerCase()
								.endsWith(".pdg");
			}
		});
		return null == subFiles ? 0 : subFiles.length;
	}

	public boolean hasPdgFiles(File folder) {
		return countPdgFiles(folder) > 0;
	}

	/**
	 * Dispatches on the type code, and any code outside 0 to 5 yields null. For every non-null
	 * result the file md5 from FileHashUtils is stored in addition to the ssid. If hashing throws,
	 * md5 stays unset but the book is still returned.
	 */
	public Book buildBook(File srcFile, int bookType) {

		Bitmap cover = null;
		Book book = null;

		if (bookType == 0) { // pdz
			book = buildPdzBook(srcFile);
			if (null == book) {
				return null;
			}
		} else if (bookType == 1) { // epub
			// For epub the ssid is this md5 of the file, and an empty or null result rejects the
			// book before any metadata is read.
			String md5 = app.util5.BookUtils.getFileMd5(srcFile);
			if (null == md5 || md5.length() == 0) {
				return null;
			}
			book = new Book();
			book.setSsid(md5);
			// Read the epub meta data
			EpubInfo epubInfo = EpubInfoReader.read(context, srcFile, book.getSsid());

			if (epubInfo == null) {
				return null;
			}
			// an epub without title and cover is skipped
			if (epubInfo.title == null && (epubInfo.coverData == null || epubInfo.coverData.length==0)) {
				return null;
			}
			// fillEpubBook sets no ssid, which is why the ssid is assigned above, before the
			// reader and the cover saving use it.
			fillEpubBook(book, epubInfo, srcFile);
			try {
				byte[] tmp = epubInfo.coverData;
				if (tmp != null && tmp.length != 0) {
					cover = NBSBitmapFactoryInstrumentation.decodeByteArray(tmp, 0, tmp.length);
				}

				// The decoded bitmap is recycled right after being written as Cover.jpg. A decode
				// or save error is only logged, so the book is still returned without a cover.
				if (cover != null) {
					BitmapUtils.saveBitmap(BookUtils.getBookFolder(context, book), "Cover.jpg", cover);
					cover.recycle();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (bookType == 3) { // pdg folder
			book = buildFolderBook(srcFile);
		} else if (bookType == 2) { // pdf
			// buildPdfBook never returns null, so savePdfCover always receives an ssid, here the
			// md5 of the path string rather than of the file contents.
			book = buildPdfBook(srcFile);
			app.util5.BookUtils.savePdfCover(srcFile, book.ssid, context);
		} else if (bookType == 4) { // txt
			book = buildTxtBook(srcFile);
		} else if (bookType == 5) { // pdzx
			book = buildPdzxBook(srcFile);
		}
		if (book != null) {
			try {
				String fileMd5 = FileHashUtils.getFileMd5(srcFile);
				book.setMd5(fileMd5);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return book;
	}

	/**
	 * Two sources of metadata are used: a bookinfo.dat INI file in the folder, read under the
	 * "General Information" section, or else the folder name itself. The page count comes from the
	 * INI value in the first case and from counting .pdg files in the second.
	 */
	public final Book buildFolderBook(File folder) {
		if (!folder.exists() || !folder.isDirectory()) {
			return null;
		}

		File configFile = new File(folder.getAbsolutePath() + File.separator
				+ "bookinfo.dat");
		if (configFile.exists()) {
			Book book = new Book();
			try {
				IniFileReader reader = new IniFileReader(
						configFile.getAbsolutePath());
				String name = reader.getValue("General Information", "书名");
				String author = reader.getValue("General Information", "作者");
				String totalPage = reader.getValue("General Information", "页数");
				String ssid = reader.getValue("General Information", "SS号");
				String publishDate = reader.getValue("General Information",
						"出版日期");
				// The length test uses the trimmed value, but an accepted ssid is stored
				// untrimmed. A missing or short value such as "12" is replaced by the md5 of the
				// folder path.
				if (null == ssid || ssid.trim().length() < 4) {
					ssid = DocumentNameUtils.md5(folder.getAbsolutePath());
				}
				book.setSsid(ssid);
				book.setTitle(name);
				book.setAuthor(author);
				book.setPublishdate(publishDate);
				// A page count that is not numeric after trimming is skipped and leaves the page
				// count unset.
				if (null != totalPage && !totalPage.trim().equals("")) {
					try {
						book.setPageNum(Integer.parseInt(totalPage.trim()));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				book.setBookPath(folder.getAbsolutePath());
				book.setBookType(3);
				book.setCompleted(1);
			} catch (IOException e) {
				e.printStackTrace();
				// After an IOException no book is returned.
				return null;
			}
			return book;
		} else {
			Book book = null;

			// folder name is either "title" or "title_ssid"
			String name = folder.getName();
			int pos = name.indexOf('_');
			if (pos == -1) {
				book = new Book();
				book.setBookPath(folder.getAbsolutePath());
				book.setBookType(3);
				book.setTitle(name);
				book.setSsid(DocumentNameUtils.md5(folder.getAbsolutePath()));
				book.setCompleted(1);
			} else {
				String name1 = name.substring(0, pos);
				String ssid = name.substring(pos + 1);
				if (null == ssid || ssid.length() < 4) {
					ssid = DocumentNameUtils.md5(folder.getAbsolutePath());
				}
				if (TextUtils.isEmpty(ssid)) {
					return null;
				}
				book = new Book();
				book.setSsid(ssid);
				book.setTitle(name1);
				book.setBookPath(folder.getAbsolutePath());
				book.setBookType(3);
				book.setCompleted(1);
			}
			// Only the branch without bookinfo.dat sets the page count from the number of .pdg
			// files.
			book.setPageNum(countPdgFiles(folder));
			return book;
		}
	}

	/**
	 * Metadata comes from BookMetaParser.parseBookFromPath. When no Book comes back the result is
	 * null and buildBook rejects the entry.
	 */
	public final Book buildPdzBook(File file) {
		BookMetaParser metaParser = new BookMetaParser();
		Book book = metaParser.parseBookFromPath(file.getAbsolutePath());
		if (book != null) {
			book.setBookType(0);
			book.setBookPath(file.getAbsolutePath());
			book.setCompleted(1);
			return book;
		}
		return null;
	}

	public final void copyEpubInfoFields(Book epubBook, EpubInfo src) {
		epubBook.setTitle(src.title);
		epubBook.setAuthor(src.creator);
		epubBook.setSubject(src.subject);
		epubBook.setPublisher(src.publisher);
	}

	/**
	 * Unlike fillEpubBook, this creates a new Book and sets its ssid from the file md5 itself.
	 */
	public final Book buildEpubBookFromInfo(EpubInfo epub, File srcFile) {
		Book book = new Book();
		copyEpubInfoFields(book, epub);
		book.setSsid(app.util5.BookUtils.getFileMd5(srcFile));
		book.setBookType(1);
		book.setBookPath(srcFile.getAbsolutePath());
		book.setCompleted(1);
		return book;
	}

	/**
	 * Copies the publish date as well, which the EpubInfo-based copy does not set.
	 */
	public final Book buildEpubBookFromBook(Book src, File srcFile) {
		Book book = new Book();
		copyEpubBookFields(book, src);
		book.setSsid(app.util5.BookUtils.getFileMd5(srcFile));
		book.setSsid(book.getSsid());
		book.setBookType(1);
		book.setBookPath(srcFile.getAbsolutePath());
		book.setCompleted(1);
		return book;
	}

	public final void fillEpubBook(Book epubBook, EpubInfo src, File srcFile) {
		copyEpubInfoFields(epubBook, src);
		epubBook.setBookType(1);
		epubBook.setBookPath(srcFile.getAbsolutePath());
		epubBook.setCompleted(1);
	}

	public final void copyEpubBookFields(Book epubBook, Book src) {
		epubBook.setTitle(src.title);
		epubBook.setAuthor(src.author);
		epubBook.setSubject(src.subject);
		epubBook.setPublisher(src.publisher);
		epubBook.setPublishdate(src.publishdate);
	}

	public final Book buildPdfBook(File file) {
		Book book = new Book();
		String filename = file.getName();
		String id = DocumentNameUtils.md5(file.getAbsolutePath());
		book.setSsid(id);
		book.setBookPath(file.getAbsolutePath());
		book.setBookType(2);
		book.setTitle(filename);
		book.setCompleted(1);
		return book;
	}

	/**
	 * The title is the full file name including its extension, and the ssid is the md5 from
	 * app.util5.BookUtils.
	 */
	public final Book buildTxtBook(File file) {
		Book book = new Book();
		String filename = file.getName();
		String id = app.util5.BookUtils.getFileMd5(file);
		book.setSsid(id);
		book.setSsid(book.getSsid());
		book.setBookPath(file.getAbsolutePath());
		book.setBookType(4);
		book.setTitle(filename);
		book.setCompleted(1);
		return book;
	}

	@SuppressLint("DefaultLocale")
	public final Book buildPdzxBook(File srcFile) {
		Book book = new BookMetaParser().parseBookFromPath(srcFile.getAbsolutePath());
		if (book != null) {
			book.setBookType(5);
			book.setBookPath(srcFile.getAbsolutePath());
			book.setCompleted(1);
			String srcName = srcFile.getName();
			String id = srcName.substring(0, srcName.toLowerCase().lastIndexOf(".pdzx"));
			File folder = BookUtils.getBookFolderById(context, id);
			// The file name overrides the parsed ssid only when the file already sits in the book
			// folder for that id. book_source becomes 2 only when the parsed ssid already equalled
			// that id.
			if (srcFile.getParentFile().equals(folder)) {
				if (id.equals(book.ssid)) {
					book.book_source = 2;
				}
				book.setSsid(id);
			}
			// A cover is produced only when none exists. The book is exported to a temp catalog,
			// and the cover is saved from there through the epub parser under the book's current
			// ssid.
			if(!BookUtils.getBookCoverFile(context, book).exists()) {
				String catalogPath = app.util5.BookUtils.exportBookToTemp(context,
						pdgParser, srcFile.getAbsolutePath(), uniqueId);
				app.util5.BookUtils.saveEpubCover(context, catalogPath, epubParser, book.ssid);
			}
			return book;
		}
		return null;
	}
}
