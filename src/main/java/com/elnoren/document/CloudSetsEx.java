package com.elnoren.document;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.ContextHelper;

import app.book.UserDbHelper;

/**
 * The reader's cloud sync switches (the one row of the user database's cloud_settings table) and
 * the request URLs of the JSON note cloud that CloudServiceEx talks to when one is set up (its
 * base URL is kept in the "cloud_sets" preferences; without it the plain cloud of CloudService
 * is used). The URLs take the same paths and parameters as CloudService's.
 */
public class CloudSetsEx {

	private static CloudSetsEx instance;

	public int autoCloud;
	public int cloudNote;
	public int cloudBookMark;
	public int cloudClassify;
	public int cloudBooks;
	private String gyCloudUrl;

	public static synchronized CloudSetsEx get() {
		if (instance == null) {
			instance = new CloudSetsEx();
			instance.load();
		}
		return instance;
	}

	private void load() {
		Context context = ContextHelper.getContext();
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences("cloud_sets", Context.MODE_PRIVATE);
			gyCloudUrl = sp.getString("gy_cloud_url", null);
		}
		SQLiteDatabase db = UserDbHelper.getDatabase();
		if (db == null) {
			return;
		}
		Cursor cursor = db.query(UserDbHelper.TABLE_CLOUD_SETTINGS, null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			autoCloud = cursor.getInt(cursor.getColumnIndex("auto_cloud"));
			cloudNote = cursor.getInt(cursor.getColumnIndex("cloud_note"));
			cloudBookMark = cursor.getInt(cursor.getColumnIndex("cloud_bookmark"));
			cloudClassify = cursor.getInt(cursor.getColumnIndex("cloud_classify"));
			cloudBooks = cursor.getInt(cursor.getColumnIndex("cloud_books"));
		}
		cursor.close();
	}

	public boolean getIsGyCloud() {
		return gyCloudUrl != null && gyCloudUrl.length() > 0;
	}

	private String base(String page, String ssid, String userName) {
		return gyCloudUrl + "/" + page + ".php?ssid=" + ssid + (userName != null ? "&user_name=" + userName : "");
	}

	public String getDownloadUrl(String userName, String ssid, String md5, int revision) {
		return base("download", ssid, userName) + "&file_md5=" + md5 + "&local_revison=" + revision;
	}

	public String getDownloadUrlex(String userName, String ssid, String md5, int revision) {
		return getDownloadUrl(userName, ssid, md5, revision) + "&note_type=1";
	}

	public String getQueryNoteUrl(String userName, String ssid, String md5) {
		return base("query", ssid, userName) + "&file_md5=" + md5;
	}

	public String getQueryNoteUrlex(String userName, String ssid, String md5) {
		return getQueryNoteUrl(userName, ssid, md5) + "&note_type=1";
	}

	public String getUploadNoteUrl(String userName, String ssid, String md5) {
		return base("upload", ssid, userName) + "&content_md5=" + md5;
	}

	public String getUploadNoteUrlex(String userName, String ssid, String md5) {
		return getUploadNoteUrl(userName, ssid, md5) + "&note_type=1";
	}

	public String getDownloadBookMarkUrl(String userName, String ssid, String md5, int revision) {
		return base("download", ssid, userName) + "&up_type=1&file_md5=" + md5 + "&local_revison=" + revision;
	}

	public String getQueryBookMarkUrl(String userName, String ssid, String md5) {
		return base("query", ssid, userName) + "&up_type=1&file_md5=" + md5;
	}

	public String getUploadBookMarkUrl(String userName, String ssid, String md5) {
		return base("upload", ssid, userName) + "&up_type=1&content_md5=" + md5;
	}

	public String getQuerySharedUrl(String ssid) {
		return base("query", ssid, null) + "&query_type=1";
	}

	public String getQueryUserSharedUrl(String userName, String ssid) {
		return base("query", ssid, userName) + "&query_type=2";
	}

	public String getUpdateSharedUrl(String userName, String ssid, int share) {
		return base("update", ssid, userName) + "&share=" + share;
	}

	public String getDownloadSharedNoteUrl(String userName, String ssid) {
		return base("download", ssid, userName) + "&dl_share=1";
	}

	public String getDownloadSharedNoteUrlex(String userName, String ssid) {
		return getDownloadSharedNoteUrl(userName, ssid) + "&note_type=1";
	}
}
