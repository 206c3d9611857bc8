/*
 * Helpers for book files and metadata: a certificate string from PdgParserEx is parsed as XML into
 * a BookCertBase, and exportBookToTemp passes that certificate's book key back to the parser to
 * write a temporary EPUB. Cover helpers decode an EPUB's embedded cover or render the first PDF
 * page, then save it as Cover.jpg in the book's folder. Other methods parse JSON into a key or a
 * Book, build a %-wrapped search pattern, hash a file's leading bytes, and ask ActivityManager
 * about the top task. Many of them catch exceptions and return null, an empty string or false.
 */
package app.util5;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.core.util.StringUtils2;
import com.elnoren.document.Book;
import com.elnoren.document.BookCertBase;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;
import com.gartetor.R;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.StringUtils3;

import app.bitmap.BitmapUtils;
import app.book.BookFolderUtils;
import app.book.CertXmlHandler;
import app.file.AppDirectories;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class BookUtils extends AndroidUtil {
	public static final String TAG = "Util";

	/**
	 * Placed inside square brackets by buildSearchKeyword, so the backslash escapes keep '-', '[',
	 * ']' and '\' literal within the regex character class.
	 */
	public static final String ILLEGAL_CHARS = "!@#$%^&*()_+\\-}{/.,?><~、】【‘；’、。，￥……）（|:\"\\[\\]\\\\";

	public static BookCertBase getBookCert(PdgParserEx pdgParser,
			String bookFilePath, String bookId) {
		// Without a non-empty certificate string there is nothing to parse, so null is returned at
		// once.
		String cert = getCertString(pdgParser, bookFilePath, bookId);
		if (cert == null) {
			return null;
		}

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();

			XMLReader xmlReader = saxParser.getXMLReader();
			// External general and parameter entities are turned off before parsing the
			// certificate XML.
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			CertXmlHandler certXmlHandler = new CertXmlHandler();
			xmlReader.setContentHandler(certXmlHandler);
			xmlReader.parse(new InputSource(new ByteArrayInputStream(
					cert.getBytes())));
			BookCertBase cret = new BookCertBase();
			cret = certXmlHandler.getCert();
			// A certificate without a book key counts as unusable and falls through to null, as
			// does any parse exception.
			if (cret != null && !StringUtils2.isEmpty(cret.getBookKey())) {
				return cret;
			}
		} catch (Exception e) {
		}

		return null;
	}

	public static String getCertString(PdgParserEx pdgParser,
			String bookFilePath, String bookId) {
		String cert = pdgParser.getCert(bookFilePath, "0", bookId);
		// An empty string is treated the same as null.
		if (cert != null && cert.length() > 0) {
			return cert;
		}

		return null;
	}

	/**
	 * Only the first 1024 bytes (or the whole file if shorter) are digested, so files that share a
	 * prefix give the same value.
	 */
	public static String getFileMd5(File file) {
		String result = null;
		int buffLength = 1024;

		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			MessageDigest digester = MessageDigest.getInstance("MD5");

			byte[] buffer;
			int readLength;
			if (file.length() > buffLength) {
				buffer = new byte[buffLength];
				readLength = buffLength;
			} else {
				buffer = new byte[(int) file.length()];
				readLength = (int) file.length();
			}
			fileInputStream.read(buffer, 0, readLength);

			digester.update(buffer, 0, readLength);
			fileInputStream.close();

			BigInteger hashResult = new BigInteger(1, digester.digest());
			// BigInteger.toString(16) adds no leading zeros, so the hex string can be shorter than
			// 32 characters.
			result = hashResult.toString(16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return result;
	}

	/**
	 * 解析EPUB的封面
	 **/
	public static void saveEpubCover(Context context, String filePath,
			EpubParser parser, String bookId) {
		if (filePath == null) {
			return;
		}

		Book book = parser.getBookInfo(filePath,
				"com/elnoren/document/Book"); // com.elnoren.document.Book
												// (com/elnoren/document/Book)

		Bitmap bitmap = null;
		// Only a book whose coverData is non-null yields a cover bitmap.
		if ((book != null) && (book.coverData != null)) {
			bitmap = BitmapUtils.decodeByteArray(book.coverData);
		}

		if (bitmap != null) {
			String folderPath = BookFolderUtils.getBookFolderById(context, bookId);
			BitmapUtils.saveBitmap(new File(folderPath), "Cover.jpg",
					bitmap);
		}

		// The source file is deleted whether or not a cover was found and saved.
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}

	}

	/** 存储PDF的封面 **/
	public static void savePdfCover(File pdfFile, String bookId, Context mContext) {
		MuPDFCore muPdfCore = null;
		try {
			PageInfo pageInfo = new PageInfo();
			pageInfo.pageNo = 1;
			pageInfo.pageType = 6;
			muPdfCore = new MuPDFCore(pdfFile.getAbsolutePath());
			muPdfCore.countPages();

			// Page numbers here are 1-based, so page 1 is index 0 for the core.
			PointF pageSize = muPdfCore.getPageSize(pageInfo.pageNo - 1);
			int Width = mContext.getResources().getDimensionPixelSize(R.dimen.grid_item_width) - 2;
			int Height = mContext.getResources().getDimensionPixelSize(R.dimen.grid_item_height) - 2;

			// Scales to fit the grid cell while keeping the aspect ratio. Example: a 600x800 page
			// in a 200x300 cell gives wr 0.333 and hr 0.375; the smaller one makes about 200x266.
			float wr = Width / pageSize.x;
			float hr = Height / pageSize.y;

			float scale = Math.min(wr, hr);

			Point point = new Point((int) (pageSize.x * scale), (int) (pageSize.y * scale));
			Bitmap pageBuffer = null;
			// A zero-sized page renders nothing and saves no cover.
			if (point.x > 0 && point.y > 0) {
				pageBuffer = Bitmap.createBitmap(point.x, point.y, Bitmap.Config.ARGB_8888);
				muPdfCore.drawPage(pageInfo.pageNo - 1,
						pageBuffer,
						point.x,
						point.y,
						0,
						0,
						point.x,
						point.y);
			}

			if (pageBuffer != null) {
				String folderPath = BookFolderUtils.getBookFolderById(mContext, bookId);
				BitmapUtils.saveBitmap(new File(folderPath), "Cover.jpg", pageBuffer);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (muPdfCore != null) {
				// Releases the core even when rendering or saving throws.
				muPdfCore.onDestroy();
			}
		}
	}

	/** 导出图书为epub格式 **/
	public static String exportBookToTemp(Context context,
			PdgParserEx pdgParser, String bookFilePath, String bookId) {
		BookCertBase bcert = getBookCert(pdgParser, bookFilePath, bookId);
		// Without a certificate there is no key, so nothing is exported and null is returned.
		if (bcert != null) {
			String key = bcert.getBookKey();
			String temp = AppDirectories.getExternalCacheSubDirectory(context, "temp").getDirectory().getAbsolutePath();
			// Each call writes the same file name, so an earlier export is deleted and replaced.
			String tempBook = temp + "/pdzx_temp.epub";
			File file = new File(tempBook);
			if (file.exists()) {
				file.delete();
			}
			pdgParser.getOutputFile(bookFilePath, tempBook, key);
			return tempBook;
		}

		return null;
	}

	/** 从Json字符串中提取key **/
	public static String getKeyFromJson(String contentJson) {
		// Empty input, bad JSON or a missing "key" field all give "".
		if (StringUtils3.isEmpty(contentJson)) {
			return "";
		}
		try {
			JSONObject jsonObj = new JSONObject(contentJson);
			String key = jsonObj.getString("key");
			return stripKeyPrefix(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Drops everything up to and including the first underscore: "abc_def_1" becomes "def_1". A
	 * key without an underscore is returned unchanged.
	 */
	public static String stripKeyPrefix(String key) {
		int index = key.indexOf("_");
		if (index != -1) {
			key = key.substring(index + 1);
		}
		return key;
	}

	public static boolean isActivityTopmost(Context context, String className) {
		try {
			if (context == null || StringUtils3.isEmpty(className)) {
				return false;
			}
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the single most recent task is asked for, and its top activity's class name
			// must equal className exactly.
			List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
			if (taskList != null && taskList.size() > 0) {
				return className.equals(taskList.get(0).topActivity.getClassName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static boolean isAppInForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		try {
			// Compares the base activity's package of the top task with this app's package,
			// ignoring case. Only SecurityException is caught here.
			List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(1);
			if ((appProcesses == null) || (appProcesses.size() < 1)) {
				return false;
			}

			return context.getPackageName().equalsIgnoreCase(appProcesses.get(0).baseActivity.getPackageName());
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Requires downUrl, content.logopath, content.appname and content.otherConfig.author; if any
	 * is missing the exception is logged and null is returned.
	 */
	public static Book parseBookJson(String contentJson) {
		if (StringUtils3.isEmpty(contentJson)) {
			return null;
		}

		try {
			JSONObject jsonObj = new JSONObject(contentJson);
			String ssid = jsonObj.getString("downUrl");
			JSONObject content = jsonObj.getJSONObject("content");
			String cover = content.getString("logopath");
			String title = content.getString("appname");
			String author = content.getJSONObject("otherConfig").getString("author");
			// downUrl is kept whole as bookProtocol, while the ssid field gets the value getSsid
			// derives from it.
			String path = DocumentNameUtils.getSsid(ssid);

			Book book = new Book();
			book.author = author;
			book.ssid = path;
			book.bookProtocol = ssid;
			book.cover = cover;
			book.title = title;
			// The whole source JSON is kept in subject.
			book.subject = contentJson;
			return book;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String buildSearchKeyword(String raw) {
		// Listed characters become spaces, the ends are trimmed, and each whitespace run becomes
		// '%'. Example: "a, b" becomes "a  b", then "a%b".
		String keyword = raw.replaceAll("[" + ILLEGAL_CHARS + "]", " ").trim().replaceAll("\\s+", "%");
		// Input made only of listed characters or spaces leaves nothing to search for, so null is
		// returned.
		if (StringUtils2.isEmpty(keyword)) {
			return null;
		}

		// Wrapping gives "%a%b%" for the example above.
		keyword = "%" + keyword + "%";

		return keyword;
	}
}
