/*
 * Holds process-wide static state that any code can read and write: content URIs under the
 * application id's ".dao" authority, plus settings and session values such as display flags,
 * hosts, user-agent strings and login data. The eight URIs with initializers are built once, when
 * the class is first loaded, so they use whatever AppInfo2.getApplicationId() returns at that
 * moment. The other Uri fields stay null until some code assigns them. The class is abstract and
 * has only static members, so it is used by name and never instantiated.
 */
package app.book;

import android.net.Uri;

import appinfo.AppInfo2;

/** Book Provider Uris */
public abstract class BookProviderUris {
	/** 书籍 */
	public static Uri bookUri = Uri.parse("content://" + AppInfo2.getApplicationId() + ".dao/book/");
	/** 书籍 */
	public static Uri bookPathUri = Uri.parse("content://" + AppInfo2.getApplicationId() + ".dao/bookpath");
	/** 书籍 */
	public static Uri bookMd5Uri = Uri.parse("content://" + AppInfo2.getApplicationId() + ".dao/book/md5/");
	/** 书籍列表 */
	public static Uri booksUri = Uri.parse("content://" + AppInfo2.getApplicationId() + ".dao/books");
	/** 书架(简本) */
	public static Uri shelfSimpleBooksUri = Uri.parse("content://" + AppInfo2.getApplicationId() + ".dao/shelf/simple/books");
	/** 书架(简本)*/
	public static Uri shelfSimpleBookUri = Uri.parse("content://" + AppInfo2.getApplicationId() + ".dao/shelf/simple/book/");
	/** 书架 */
	public static Uri shelfBooksUri = Uri.parse("content://" + AppInfo2.getApplicationId() + ".dao/shelf/books");
	/** 书架 */
	public static Uri shelfBookUri = Uri.parse("content://" + AppInfo2.getApplicationId() + ".dao/shelf/book/");
	/** 章节 */
	public static Uri chapterUri;
	/** 备注 */
	public static Uri noteUri;
	/** 下载 */
	public static Uri downloadUri;
	/** 搜索 */
	public static Uri searchUri;
	/** The book database lives in the public dir instead of the user's dir (UserDbHelper) */
	public static boolean usePublicDir;
	public static Uri folderUri;
	/** 收藏 */
	public static Uri collectUri; // 我的收藏

	/**
	 * Not assigned here, so it is null until set elsewhere.
	 */
	public static Uri bookUriBase;

	/** 书架基本Uri */
	public static Uri shelfUriBase;

	/**
	 * Starts true and offlineMode starts false until some code changes them.
	 */
	public static boolean showCover = true;
	public static boolean offlineMode = false;
	/** 应用版本 */
	public static String appVersionName;
	/** 语言设置 */
	public static String languageCode;
	/** 与服务器同步 */
	public static boolean syncEnabled = true;
	/**
	 * Both hosts start null and must be assigned before any code builds addresses from them.
	 */
	public static String apiHost;
	public static String imageHost;
	/** 请求头部前缀 */
	public static String userAgentPrefix = "";
	/**
	 * Fixed version strings, kept apart from userAgentPrefix, which starts empty.
	 */
	public static String ssreaderVersion = "SSREADER/3.9.4.2010_ANDROID_2.6";
	public static String androidUserAgent = "android2.2_SSREADER/4.0.0.0001";
	public static String deviceId;
	public static String sessionId;
	/**
	 * Starts at -1 until some code stores a real value.
	 */
	public static int osVersionCode = -1;
	public static String loginName;
	public static String loginPassword;
	public static String accessToken;
	public static String channelCode;
	public static String nickname;

	/** 夜间模式 */
	public static boolean nightMode = false;
	/** 调试是否开启 */
	public static boolean debugEnabled;
	public static boolean firstRun = true;
	/**
	 * pageSize starts at 0 and sortOrder at null until assigned.
	 */
	public static int pageSize;
	public static String sortOrder;
}
