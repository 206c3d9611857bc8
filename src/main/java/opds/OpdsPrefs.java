package opds;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.util.DocumentNameUtils;

import constants.AppConstants;
import opds.store.LibraryDao;

/**
 * Stores OPDS library state and one-time flags in SharedPreferences, and seeds and prunes the
 * built-in libraries.
 */
public class OpdsPrefs {
	public static String PREFS_NAME = "opds_libraries_info";
	
	public static String KEY_TITLE = "title";
	public static String KEY_SUMMARY = "summary";
	public static String KEY_LINK = "linkherf";
	public static String KEY_INDEX = "index";
	public static String KEY_COUNT = "count";
	public static String KEY_IS_READED = "isreaded";
	
	public static String KEY_LIBRARY_ADDED = "isSuperlibAdded";
	public static String KEY_LIBRARY_RSS_ADDED = "isSuperlibRssAdded";
	public static String KEY_FEEDBOOKS_DELETED = "isFeedBooksDeleted";
	
	public static final String URL_EPUB_LEGACY = "http://epub.bookhub.example/lucicat.php";
	public static final String URL_RSS_LEGACY = "http://epubrss.readerhub.example/lucicat.php";
	
	public static String defaultLibraryName = "书仓";
	
	public static final String LIBRARY_URL_1 = String.format(AppConstants.OPDS_URL_FORMAT, "1"); // 书库
	public static final String LIBRARY_URL_3 = String.format(AppConstants.OPDS_URL_FORMAT, "3"); // 爱看书苑
	public static final String LIBRARY_URL_2 = String.format(AppConstants.OPDS_URL_FORMAT, "2"); // 书世界
	
	public static void removeLegacyLibraries(LibraryDao libraryDao) {
		// Libraries are keyed by urlToId of their URL, so the same conversion must be used to find
		// them.
		if (libraryDao.exists(DocumentNameUtils.md5(URL_RSS_LEGACY)))
			libraryDao.deleteLibrary(DocumentNameUtils.md5(URL_RSS_LEGACY));
		
		if (libraryDao.exists(DocumentNameUtils.md5(URL_EPUB_LEGACY)))
			libraryDao.deleteLibrary(DocumentNameUtils.md5(URL_EPUB_LEGACY));
	}
	
	/**
	 * Returns 1, 2 or 3 for the built-in library URLs and -1 for null or any other URL; a null
	 * main URL throws.
	 */
	public static int getLibraryType(OpdsLibraryInfo info) {
		if (null == info)
			return -1;
		if (info.getMainUrl().equals(LIBRARY_URL_2))
			return 2;
		if (info.getMainUrl().equals(LIBRARY_URL_1))
			return 1;
		if (info.getMainUrl().equals(LIBRARY_URL_3))
			return 3;
		return -1;
	}
	
	public static void insertDefaultLibraries(Context context, LibraryDao ld) {
		// Kept in its own preference file and key, apart from PREFS_NAME; a changed name would
		// seed the defaults again.
		SharedPreferences sp = context.getSharedPreferences("insertDefulat", Context.MODE_PRIVATE);
		if (!sp.getBoolean("isInsertDone", false)) {
			String boguspath2 = String.format(AppConstants.LIBRARY_PATH_FORMAT, "2") + AppConstants.LIBRARY_PATH_SUFFIX;
			OpdsLibraryInfo status2 = new OpdsLibraryInfo("书世界", "", LIBRARY_URL_2,
					DocumentNameUtils.md5(LIBRARY_URL_2), boguspath2, 0);
			// Orders 4, 3 and 2 go to the three built-in libraries in this sequence.
			status2.setOrder(4);
			boolean b2 = ld.insertLibrary(status2);

			String boguspath1 = String.format(AppConstants.LIBRARY_PATH_FORMAT, "1") + AppConstants.LIBRARY_PATH_SUFFIX;
			OpdsLibraryInfo status1 = new OpdsLibraryInfo("书库", "", LIBRARY_URL_1,
					DocumentNameUtils.md5(LIBRARY_URL_1), boguspath1, 0);
			status1.setOrder(3);
			boolean b1 = ld.insertLibrary(status1);

			String boguspath3 = String.format(AppConstants.LIBRARY_PATH_FORMAT, "3") + AppConstants.LIBRARY_PATH_SUFFIX;
			OpdsLibraryInfo status3 = new OpdsLibraryInfo("爱看书苑", "", LIBRARY_URL_3,
					DocumentNameUtils.md5(LIBRARY_URL_3), boguspath3, 0);
			status3.setOrder(2);
			boolean b3 = ld.insertLibrary(status3);

			// mark done only if all three inserts succeeded
			if (b1 && b2 && b3) {
				sp.edit().putBoolean("isInsertDone", true).commit();
			}

		}
	}
	
	/**
	 * Checks the flag and sets it on the first call.
	 * @param activity
	 * @return true if the flag was already set, false on the first call
	 */
	public static boolean checkAndMarkFeedBooksDeleted(Context activity) {
    	SharedPreferences sp = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	// 0 or missing means not set yet: store 1 and report false once; 1 reports true; any other
    	// value reports false without changing it.
    	if (sp.getInt(KEY_FEEDBOOKS_DELETED, 0) == 0) {
    		sp.edit().putInt(KEY_FEEDBOOKS_DELETED, 1).commit();
    		return false;
    	} else if (sp.getInt(KEY_FEEDBOOKS_DELETED, 0) == 1) {
    		return true;
    	} else { // just in case
    		return false;
    	}
	}
	
	/**
	 * Checks the flag and sets it on the first call.
	 * @param activity
	 * @return true if the flag was already set, false on the first call
	 */
	public static boolean checkAndMarkReaded(Context activity) {
    	SharedPreferences sp = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (sp.getInt(KEY_IS_READED, 0) == 0) {
    		sp.edit().putInt(KEY_IS_READED, 1).commit();
    		return false;
    	} else if (sp.getInt(KEY_IS_READED, 0) == 1) {
    		return true;
    	} else { // just in case
    		return false;
    	}
	}
	
	/**
	 * Checks the flag and sets it on the first call.
	 * @param activity
	 * @return true if the flag was already set, false on the first call
	 */
	public static boolean checkAndMarkLibraryAdded(Context activity) {
    	SharedPreferences sp = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (sp.getInt(KEY_LIBRARY_ADDED, 0) == 0) {
    		sp.edit().putInt(KEY_LIBRARY_ADDED, 1).commit();
    		return false;
    	} else if (sp.getInt(KEY_LIBRARY_ADDED, 0) == 1) {
    		return true;
    	} else { // just in case
    		return false;
    	}
	}
	
	/**
	 * Checks the flag and sets it on the first call.
	 * @param activity
	 * @return true if the flag was already set, false on the first call
	 */
	public static boolean checkAndMarkLibraryRssAdded(Context activity) {
    	SharedPreferences sp = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (sp.getInt(KEY_LIBRARY_RSS_ADDED, 0) == 0) {
    		sp.edit().putInt(KEY_LIBRARY_RSS_ADDED, 1).commit();
    		return false;
    	} else if (sp.getInt(KEY_LIBRARY_RSS_ADDED, 0) == 1) {
    		return true;
    	} else { // just in case
    		return false;
    	}
	}
	
	public static void saveLibraryEntry(Context activity, int index, String title,
			String summary, String linkherf) {
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Entries are stored under keys suffixed with the index, such as title3.
		editor.putInt(KEY_INDEX + index, index);
		editor.putString(KEY_TITLE + index, title);
		editor.putString(KEY_SUMMARY + index, summary);
		editor.putString(KEY_LINK + index, linkherf);
		// The count grows on every save, even when an existing index is overwritten.
		editor.putInt(KEY_COUNT, settings.getInt(KEY_COUNT, 0) + 1);
		editor.commit();
	}
}
