/*
 * Helpers for books: path and cover lookup, drawable tinting, intents that open a book or
 * document, process and activity checks, a quick MD5 of a file's head, and mapping a path-server
 * response to an online book. Opening goes through buildOpenBookIntent. It picks a route by
 * book.fromType and, for local files, calls toCBookWithFile, which turns a Book plus an existing
 * file into a CBook for CReader when the extension is a supported format. The path helpers follow
 * the same home/ssid layout as BookPathUtils, but resolveBookFile here takes the extension from
 * book.getBookExt().
 */
package app.book;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.elnoren.bookshelf.BookDirectories;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.core.util.StringUtils2;
import com.elnoren.core.util.ToastUtil;
import com.elnoren.document.Book;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.CReader;
import com.elnoren.router.reader.bean.BookFormat;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.router.reader.bean.CBookOnline;
import com.elnoren.android.log.LogFacade;
import appinfo.AppInfo2;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public final class BookUtils extends AndroidUtil {
	public static final String tag = "u";
	public static final String specialChars = "!@#$%^&*()_+\\-}{/.,?><~、】【‘；’、。，￥……）（|:\"\\[\\]\\\\";

	public static File getCoverFileIn(File homeFolder, Book book) {
		// Same layout as the book file: Cover.jpg inside the book's ssid folder under homeFolder.
		return new File(BookUtils.getBookFolderIn(homeFolder, book), "Cover.jpg");
	}

	public static File getCoverFileInById(File homeFolder, String ssid) {
		return new File(BookUtils.getBookFolderByIdIn(homeFolder, ssid),
				"Cover.jpg");
	}

	public static File findCoverFile(String dirPath) {
		// Checks lowercase cover.jpg first, then Cover.jpg. Returns null when neither exists in
		// dirPath.
		File file = new File(dirPath, "cover.jpg");
		if (file.exists()) {
			return file;
		}
		file = new File(dirPath, "Cover.jpg");
		if (file.exists()) {
			return file;
		}
		return null;
	}

	public static Drawable applyDarkenFilter(Drawable drawable) {
		// A 4x5 color matrix that keeps each channel as is and adds -50 to red, green and blue,
		// leaving alpha unchanged. A pixel with red 200 ends at 150; channels below 50 clamp to 0.
		// The drawable itself is changed and returned.
		float[] darkenMat = new float[] { 1, 0, 0, 0, -50, 0, 1, 0, 0, -50, 0,
				0, 1, 0, -50, 0, 0, 0, 1, 0 };

		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(darkenMat);

		drawable.setColorFilter(filter);
		return drawable;
	}

	public static Drawable applyIdentityFilter(Drawable drawable) {
		// Identity matrix with no offsets. Setting it replaces any earlier filter, such as the one
		// from applyDarkenFilter, so colors show unchanged.
		float[] darkenMat = new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0,
				1, 0, 0, 0, 0, 0, 1, 0 };
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(darkenMat);
		drawable.setColorFilter(filter);
		return drawable;
	}

	public static File findCoverNearPath(String bookPath) {
		// A null or empty path gives null.
		if (bookPath != null && bookPath.length() > 0) {
			// 可能传过来的就cover文件夹的地址
			File dir = new File(bookPath);
			// The path may already be the folder holding the cover, so a directory is searched
			// directly.
			if (dir.isDirectory()) {
				return findCoverFile(bookPath);
			}

			String folderPath = "";
			// Otherwise the parent folder is found by cutting at the last '/'. For example,
			// /books/123/123.epub searches /books/123. A path with no '/' gives null.
			int lastIndex = bookPath.lastIndexOf("/");
			if (lastIndex > -1) {
				folderPath = bookPath.substring(0, lastIndex);
				if (folderPath != null) {
					return findCoverFile(folderPath);
				}
			}
		}
		return null;
	}

	public static String getMimeType(int bkType) {
		if (bkType >= 0 && bkType < Book.mimeType.length) {
			return Book.mimeType[bkType];
		} else {
			return "*/*";
		}
	}

	/**
	 * 调用第三方应用打开书籍
	 * 
	 * @see #createOpenIntentIn
	 */
	public static Intent createOpenIntent(Context context, Book book) {
		return createOpenIntentIn(
				BookDirectories.getBookDirectory(context).getDirectory(),
				context, book);
	}

	/**
	 * @param homeFolder
	 *            书籍存放文件夹，仅当书籍没有自己的存放路径时使用
	 */
	public static Intent createOpenIntentIn(File homeFolder, Context context,
			Book book) {
		// quietly is false here, so a missing file also shows an error toast.
		return buildOpenBookIntent(homeFolder, false, context, book);
	}

	public static Intent createOpenIntentQuietly(boolean quietly,
			Context context, Book book) {
		return buildOpenBookIntent(
				BookDirectories.getBookDirectory(context).getDirectory(),
				quietly, context, book);
	}

	public static Intent buildOpenBookIntent(File homeFolder, boolean quietly,
			Context context, Book book) {
		File file;
		
		// fromType 1 never checks the file system. The Book and its extInfo go as extras to an
		// intent for PathRequestActivity, which the caller starts.
		if (book.fromType == 1) {
			Intent intent = new Intent(context, PathRequestActivity.class);
			intent.putExtra("bookProtocal", book.extInfo);
			intent.putExtra("bookInfo", book);
			return intent;
		} else if (book.fromType == 2) {
			// For fromType 2 the file location comes from extInfo. A null extInfo is filled in
			// from bookPath, and this change stays on the passed Book.
			if (book.extInfo == null) {
				book.extInfo = book.bookPath;
			}
			file = new File(book.extInfo);
			// A missing file is always logged, but the toast appears only when quietly is false.
			// The caller gets null.
			if (!file.exists()) {
				if (!quietly) {
					ToastUtil.showTitledMessage(context, "错误", "文件不存在！");
				}
				LogFacade.createWriter().e(tag,
						file.getAbsolutePath() + " is not exist.");
				return null;
			}
			// The file checked above is passed on, so the reader opens the file at extInfo.
			CBook cBook = toCBookWithFile(context, book, file);
			Intent intent = null;
			// If the extension is not a supported reader format, cbook is null and so is the
			// result. The generic viewer fallback below applies only to the other fromTypes.
			if (cBook != null) {
				intent = CReader.getOpenBookIntent(context, cBook);
			}
			return intent;
		} else {
			// Any other fromType uses bookPath, or the derived path under homeFolder.
			file = resolveBookFile(homeFolder, book);
		}
		if (!file.exists()) {
			if (!quietly) {
				ToastUtil.showTitledMessage(context, "错误", "文件不存在！");
			}
			LogFacade.createWriter().e(tag, file.getAbsolutePath() + " is not exist.");
			return null;
		}
		// This is set before conversion because toCBookWithFile copies statisticFrom into the
		// CBook's read-from value.
		book.statisticFrom = 3;
		CBook cBook = toCBookWithFile(context, book, file);
		Intent intent = null;
		// Formats the reader cannot take fall through to a system ACTION_VIEW intent, but only for
		// bookType 6 to 11, with the MIME type from getMimeType. Any other type returns null.
		if (cBook != null) {
			intent = CReader.getOpenBookIntent(context, cBook);
		} else if (book.bookType >= 6
				&& book.bookType <= 11) { // 常规文档类型,Intent打开
			intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String type = getMimeType(book.bookType);
			intent.setDataAndType(Uri.fromFile(file), type);
		}
		return intent;
	}

	public static Intent createPptIntent(String path) {
		// Only builds the view intent; the caller starts it. FLAG_ACTIVITY_NEW_TASK lets it be
		// started from a non-activity Context.
		Intent data = new Intent(Intent.ACTION_VIEW);
		data.addCategory(Intent.CATEGORY_DEFAULT);
		data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		data.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.ms-powerpoint");
		return data;
	}

	public static Intent createVideoIntent(String path) {
		Intent data = new Intent(Intent.ACTION_VIEW);
		// Uses CLEAR_TOP rather than NEW_TASK, and sets two integer extras to 0 for the receiving
		// player.
		data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		data.putExtra("oneshot", 0);
		data.putExtra("configchange", 0);
		data.setDataAndType(Uri.fromFile(new File(path)), "video/*");
		return data;
	}

	public static Intent createWordIntent(String path) {
		Intent data = new Intent(Intent.ACTION_VIEW);
		data.addCategory(Intent.CATEGORY_DEFAULT);
		data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		data.setDataAndType(Uri.fromFile(new File(path)), "application/msword");
		return data;
	}

	public static boolean isAppInForeground(Context context)
	{
		// True only if a running process named after this app's package has foreground importance.
		// A null process list counts as not in the foreground.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> pss = am.getRunningAppProcesses();
		if (pss == null)
		{
			return false;
		}
		String pn = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo info : pss)
		{
			if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && info.processName.equals(pn))
			{
				return true;
			}
		}
		return false;
	}
	public static boolean isActivityRunning(Context context, String actName)
	{
		Context appCon = context.getApplicationContext();
		ActivityManager am = (ActivityManager) appCon.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null)
		{
			// Compares actName, as a fully qualified class name, with the top activity of up to
			// 100 running tasks. A match in any task returns true.
			List<ActivityManager.RunningTaskInfo> pss = am.getRunningTasks(100);
			for (ActivityManager.RunningTaskInfo info : pss)
			{
				String componentName = info.topActivity.getClassName();
				if(componentName.equals(actName)){
					return true;
				}
			}
		}
		return false;
	}

	public static boolean hasMultiTouch(Context context) {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}

	public static void openFile(Context context, File file, String mimeType) {
		// The file is shared through a FileProvider whose authority is the application id plus
		// ".appFileProvider", and the receiver gets read permission. getUriForFile throws if the
		// file lies outside the provider's configured paths. The activity is started at once, so a
		// missing handler surfaces here as an exception.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(FileProvider.getUriForFile(context,
				AppInfo2.getApplicationId() + ".appFileProvider", file), mimeType);
		context.startActivity(intent);
	}

	public static CBook toCBook(Context context, Book book) {
		// Passing null makes toCBookWithFile use the book's default location.
		return toCBookWithFile(context, book, null);
	}

	public static CBook toCBookWithFile(Context context, Book book, File file) {
		// A null or missing file is replaced by resolveBookFile under the app's book directory, so
		// a stale path can still find the stored copy.
		if (file == null || !file.exists()) { // 回退到默认书籍目录中的文件
			file = resolveBookFile(BookDirectories.getBookDirectory(context)
					.getDirectory(), book);
		}
		if (file.exists()) {
			File localFile = file;
			int pos;
			String ext;
			BookFormat format;
			String filePath = localFile.getAbsolutePath();
			// The extension is taken from the last '.' of the whole absolute path, dot included;
			// for example, /books/123/123.epub gives ".epub". With no dot, or an extension
			// BookFormat does not recognise, null is returned.
			pos = filePath.lastIndexOf(".");
			if (pos < 0) {
				return null;
			}
			ext = filePath.substring(pos);
			format = BookFormat.get(ext);
			if (format == null) {
				return null;
			}
			CBook cbook = null;
			// Both branches copy the same Book fields; any other format leaves cbook null. Source
			// is 2 for imported books (isImport == 1) and 1 otherwise.
			if (format.isEpub() || format.isTxt()|| format.isPdzx()) {
				cbook = new CBook();
				cbook.setFormat(format);
				cbook.setTitle(book.getTitle());
				cbook.setPath(localFile.getAbsolutePath());
				cbook.setSsid(book.ssid);
				cbook.setDownloadUrl(book.bookProtocol);
				cbook.setCoverUrl(book.cover);
				cbook.setPageUrl(book.pageUrl);
				cbook.setAuthor(book.author);
				cbook.setPublisher(book.publisher);
				cbook.setBookMark(book.getBookMark());
				cbook.setReadFrom(book.statisticFrom);
				cbook.setSource(book.isImport == 1 ? 2 : 1);
				cbook.setAnalysisExt(book.statisticExt);
			} else if(format.isPdz() || format.isPdg() || format.isPdf()){ 
				cbook = new CBook();
				cbook.setFormat(format);
				cbook.setTitle(book.getTitle());
				cbook.setPath(localFile.getAbsolutePath());
				cbook.setSsid(book.ssid);
				cbook.setDownloadUrl(book.bookProtocol);
				cbook.setCoverUrl(book.cover);
				cbook.setPageUrl(book.pageUrl);
				cbook.setAuthor(book.author);
				cbook.setPublisher(book.publisher);
				cbook.setBookMark(book.getBookMark());
				cbook.setReadFrom(book.statisticFrom);
				cbook.setSource(book.isImport == 1 ? 2 : 1);
				cbook.setAnalysisExt(book.statisticExt);
			}
			
			
			// Book source and extras are copied only when a CBook was built.
			if (cbook != null) {
				cbook.setBookSource(book.getBook_source());
				cbook.setExtras(book.getExtras());
			}
			
			return cbook;
		}
		return null;
	}

	public static String toLikePattern(String keyword) {
		// Punctuation becomes spaces and each whitespace run becomes a % wildcard. For example,
		// "a.b c" gives "%a%b%c%". If nothing is left, null is returned.
		keyword = keyword.replaceAll("[" + specialChars + "]", " ").trim()
				.replaceAll("\\s+", "%");
		if (StringUtils2.isEmpty(keyword)) {
			return null;
		}
		return "%" + keyword + "%";
	}

	public static Intent createIReaderIntent(File file, Context context) {
		// Only when a viewer with the expected welcome activity class name resolves the file URI
		// is the intent pinned to that component. Otherwise it returns null.
		PackageManager pm = context.getPackageManager();
		Intent launcherIntent = new Intent(Intent.ACTION_VIEW);
		launcherIntent.setData(Uri.parse("file:///" + file.getAbsolutePath()));
		List<ResolveInfo> infoList = pm.queryIntentActivities(launcherIntent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : infoList) {
			if (resolveInfo.activityInfo.name
					.equals("com.chaozh.iReader.ui.activity.WelcomeActivity")) {
				launcherIntent
						.setComponent(new ComponentName(
								"com.chaozh.iReaderFree",
								"com.chaozh.iReader.ui.activity.WelcomeActivity"));
				return launcherIntent;
			}
		}
		return null;
	}

	public static File getBookFolder(Context context, Book book) {
		return getBookFolderIn(
				BookDirectories.getBookDirectory(context).getDirectory(), book);
	}

	public static File getBookFolderById(Context context, String ssid) {
		return getBookFolderByIdIn(
				BookDirectories.getBookDirectory(context).getDirectory(), ssid);
	}

	public static File getBookFolderIn(File context, Book book) {
		return getBookFolderByIdIn(context, book.ssid);
	}

	public static File getBookFolderByIdIn(File context, String ssid) {
		return new File(context, ssid);
	}

	public static File getBookFile(Context context, Book book) {
		return resolveBookFile(
				BookDirectories.getBookDirectory(context).getDirectory(), book);
	}

	public static File resolveBookFile(File homeFolder, Book book) {
		// The blank test here is StringUtils2.isEmpty, and the derived name uses book.getBookExt()
		// instead of a type table.
		if (StringUtils2.isEmpty(book.bookPath)) {
			return getBookFileByExt(homeFolder, book.ssid, book.getBookExt());
		} else {
			return new File(book.bookPath);
		}
	}

	public static File getBookFileByType(File context, String ssid, int type) {
		// The extension comes from Book.getBookExt(type), appended directly after the ssid.
		return new File(getBookFolderByIdIn(context, ssid), ssid
				+ Book.getBookExt(type));
	}

	public static File getBookFileByExt(File context, String ssid, String ext) {
		// ext is appended as given, so it needs its own leading dot. For example, ssid "123" with
		// ext ".pdf" gives home/123/123.pdf.
		return new File(getBookFolderByIdIn(context, ssid), ssid + ext);
	}

	public static String computeQuickMd5(File bookfile) {
		MessageDigest digest;
		FileInputStream in;
		try {
			in = new FileInputStream(bookfile);
			digest = MessageDigest.getInstance("MD5");
			byte[] data;
			int len;
			// Hashes at most the first 1024 bytes, or the whole file if it is smaller. Two files
			// that share those bytes get the same value, so this is a quick fingerprint, not a
			// content hash.
			if(bookfile.length()>1024){
				data = new byte[1024];
				len = 1024;
			}else{
				len = (int) bookfile.length();
				data = new byte[len];
			}
			in.read(data, 0, len);
			digest.update(data, 0, len);
			in.close();

			// The digest bytes are read as a positive number and written in base 16.
			BigInteger bigInt = new BigInteger(1, digest.digest());
			return bigInt.toString(16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	public static File getBookCoverFile(Context context, Book book) {
		return getCoverFileIn(
				BookDirectories.getBookDirectory(context).getDirectory(), book);
	}

	public static File getCoverFileById(Context context, String ssid) {
		return getCoverFileInById(BookDirectories.getBookDirectory(context)
				.getDirectory(), ssid);
	}
	public static CBookOnline toOnlineBook(PathResponse response){
		// Copies each response field one to one into a new CBookOnline. pageInfo and pageType are
		// read as fields rather than through getters.
		CBookOnline book =new CBookOnline();
		book.setBookName(response.getBookName());
		book.setAuthor(response.getAuthor());
		book.setSsId(response.getSSId());
		book.setPublisher(response.getPublisher());
		book.setPublishDate(response.getPublishDate());
		book.setStartPage(response.getStartPage());
		book.setPages(response.getPages());
		book.setMediaType(response.getMediaType());
		book.setBookAuth(response.getBookAuth());
		book.setBookUrl(response.getBookUrl());
		book.setServerAuth(response.getServerAuth());
		book.setSsRand(response.getSSRand());
		book.setUserAccount(response.getUserAccount());
		book.setSsct(response.getSSCT());
		book.setCertFilePath(response.getCertFilePath());
		book.setPageInfo(response.pageInfo);
		book.setPageType(response.pageType);
		return book;
	}

}
