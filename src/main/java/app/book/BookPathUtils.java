/*
 * Builds file paths for a book's storage, plus a SQL LIKE pattern from a search keyword. Each book
 * lives in a folder named after its ssid under a home folder. The Context overloads get that home
 * folder from BookDirectories and pass it to the File-based overloads, which do the joining. A
 * book's own non-blank bookPath takes priority over the derived path. getCoverPath is the
 * exception: it points into a "cover" subfolder of the external "subscript" directory.
 */
package app.book;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.elnoren.bookshelf.BookDirectories;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.core.util.StringUtils2;
import com.elnoren.document.Book;
import app.file.AppDirectories;

import java.io.File;
import java.util.List;

/**
 * 书路径管理工具
 * <br>提供Book相关操作管理，Open操作，
 * <br>书 判断，书 路径查询等工具
 */
public final class BookPathUtils extends AndroidUtil {
	public static final String tag = "v";
	public static final String specialChars = "!@#$%^&*()_+\\-}{/.,?><~、】【‘；’、。，￥……）（|:\"\\[\\]\\\\";

	/**
	 * 创建 打开IReader App 的Intent
	 * @param file 文件
	 * @param context
	 * @return 打开IReader的Intent
	 */
	public static Intent createIReaderIntent(File file, Context context) {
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

	/**
	 * 获取书籍后的保存文件夹路径
	 * @param context
	 * @param book
	 * @return 书籍的文件夹路径
	 */
	public static File getBookFolder(Context context, Book book) {
		return getBookFolderIn(
				BookDirectories.getBookDirectory(context).getDirectory(), book);
	}


	/** The book's file: its own path when it has one, else its place in the app's book folder. */
	public static File getBookFile(Context context, Book book) {
		return resolveBookFile(BookDirectories.getBookDirectory(context).getDirectory(), book);
	}
	
	public static File getBookFolderIn(File context, Book book) {
		return getBookFolderByIdIn(context, book.ssid);
	}

	public static File getBookFolderByIdIn(File context, String ssid) {
		// The folder is simply home/ssid. For example, home /books with ssid "123" gives
		// /books/123.
		return new File(context, ssid);
	}

    public static File resolveBookFile(File homeFolder, Book book)
    {
        // A null, empty or whitespace-only bookPath falls back to the derived path under
        // homeFolder. Any other value is used as given, without checking that the file exists.
        if (book.bookPath == null || book.bookPath.trim().equals("")) { //本地地址为空
            return getBookFileByType(homeFolder, book.ssid, book.bookType);
        } else {
            return new File(book.bookPath);
        }
    }
	public static File getBookFileByType(File context, String ssid,
			int type) {
		String ext = null;
		// Maps the numeric book type to an extension. Type 4 and any unlisted type get no
		// extension, so the file is named by ssid alone. Example: ssid "123", type 2, home /books
		// gives /books/123/123.pdf.
		switch (type) {
		case 0:
			ext = ".pdz";
			break;
		case 1:
			ext = ".epub";
			break;
		case 2:
			ext = ".pdf";
			break;
		case 3:
			ext = ".pdg";
			break;
		case 5:
			ext=".pdzx";
			break;
		default:
			ext = "";
			break;
		}
		return new File(getBookFolderByIdIn(context, ssid), ssid
				+ ext);
	}

	public static File getBookCoverFile(Context context, Book book) {
		return getCoverFileIn(
				BookDirectories.getBookDirectory(context).getDirectory(), book);
	}

	public static File getCoverFileForId(Context context, String ssid) {
		return getCoverFileInFolder(
				BookDirectories.getBookDirectory(context).getDirectory(), ssid);
	}

	public static File getCoverFileIn(File homeFolder, Book book) {
		// The cover sits next to the book file, as Cover.jpg inside the ssid folder.
		return new File(BookPathUtils.getBookFolderIn(homeFolder, book),
				"Cover.jpg");
	}

	public static File getCoverFileInFolder(File homeFolder, String ssid) {
		return new File(BookPathUtils.getBookFolderByIdIn(homeFolder, ssid),
				"Cover.jpg");
	}

	public static String getCoverPath(Context context, Book book) {
		// The cover is named ssid.jpg. Only the path is returned; whether the file exists is not
		// checked.
		File bookCover = new File(AppDirectories.getExternalFilesSubDirectory(context,
				"subscript").createDirectory("cover").getDirectory(), book.ssid + ".jpg");

		return bookCover.getAbsolutePath();
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().equals("");
	}

	public static String toLikePattern(String keyword) {
		// Each listed punctuation mark becomes a space, the ends are trimmed, and each run of
		// whitespace becomes %. Example: "java, android" becomes "java%android" and is returned as
		// "%java%android%".
		keyword = keyword.replaceAll("[" + specialChars + "]", " ").trim()
				.replaceAll("\\s+", "%");
		// A keyword made only of listed characters or spaces leaves nothing, so null is returned
		// instead of a match-all pattern.
		if (StringUtils2.isEmpty(keyword)) {
			return null;
		}
		return "%" + keyword + "%";
	}
}
