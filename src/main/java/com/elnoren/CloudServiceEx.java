/*
 * Handles cloud-sync intents for one book and user when the cloud settings report the mode checked
 * by getIsGyCloud, and hands every other intent to the parent service. onHandleIntent copies the
 * intent extras into shared fields (raw and encoded user name, ssid, book type, root directory,
 * database) that every helper reads, then picks a helper by operation code: note or bookmark
 * download, note or bookmark upload, or querying and changing share state. Each helper builds a
 * URL from the CloudSetsEx singleton and calls a fresh JcCloudClient. When the database is open it
 * records revision, md5 and time in a local table. It may also broadcast a CLOUD_NOTIFY intent
 * describing the outcome. The int-returning helpers always return 0, so callers learn results only
 * through broadcasts and the tables.
 */
package com.elnoren;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.util.StringUtils2;
import com.elnoren.document.CloudResult;
import com.elnoren.document.CloudSetsEx;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.io.File;

import app.book.JcCloudClient;
import app.book.UserDbHelper;

@NBSInstrumented
public class CloudServiceEx extends CloudService {
	/**
	 * Serves both as the name handed to the parent constructor and as the log tag.
	 */
	public static final String TAG2 = CloudServiceEx.class.getSimpleName();

	public CloudServiceEx() {
		super(TAG2);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogFacade.createWriter().d(TAG2, "onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogFacade.createWriter().d(TAG2, "onDestroy");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		// When this setting is off, the parent handles the whole intent and none of the code below
		// runs.
		if (!CloudSetsEx.get().getIsGyCloud()) {
			super.onHandleIntent(intent);
			return;
		}

		try {
			// extra_read selects multi mode, which reads the user name from a different extra,
			// bypasses the per-setting note and bookmark switches, and closes the database after
			// an operation 2 upload.
			boolean isMulti = intent.getBooleanExtra("extra_read", false);
			if (isMulti) {
				userName = intent.getStringExtra("extra_user_name");
			} else {
				userName = intent.getStringExtra("user_name");
			}
			// The encoded name goes into the server URLs, while the raw userName keys the local
			// table rows.
			lastUserName = StringUtils2.encodeUserName(userName);
			ssid = intent.getStringExtra("ssid");
			// A missing extra gives -1, which matches none of the special book types, so the plain
			// note paths are used.
			bookType = intent.getIntExtra("book_type", -1);
			userRootDir = intent.getStringExtra("user_root_dir");
			int nOperation = intent.getIntExtra("operation", 0);
			int upNote = intent.getIntExtra("up_note", 0);
			int upBookmark = intent.getIntExtra("up_bookmark", 0);
			// Every helper checks this handle for null and skips local bookkeeping when it is
			// null.
			db = UserDbHelper.getDatabase();
			// Operation codes: 1 downloads notes and bookmarks, 2 uploads notes and bookmarks, 3
			// uploads notes only, 4 lists shares, 5 sets share status, 6 downloads another user's
			// shared notes, and 7 syncs share status; any other value, including the default 0,
			// does nothing.
			if(nOperation == 1)
			{
				if (isMulti || CloudSetsEx.get().cloudNote == 1) {
					// 书类型 51、2、100 另外同步扩展笔记文件
					if (bookType == 51 || bookType == 2 || bookType == 100) {
						// Passing true also fetches the extended note into <ssid>.ann and sends
						// the plain download to <ssid>_txt.ann instead.
						downloadNote(true);
					} else {
						downloadNote(false);
					}
				}
				if (isMulti || CloudSetsEx.get().cloudBookMark == 1) {
					syncBookMarks();
				}
			} else if(nOperation == 2) {
				if (isMulti || CloudSetsEx.get().cloudNote == 1) {
					if (bookType == 51 || bookType == 2 || bookType == 100) {
						// up_oldnote is read only for these book types; either flag being 1
						// uploads both the txt and the extended note files.
						int upOldNote = intent.getIntExtra("up_oldnote", 0);
						if (upNote == 1 || upOldNote == 1) {
							uploadNoteAndTxt();
						}
					} else if (upNote == 1) {
						uploadNote2();
					}
				}
				if (isMulti || CloudSetsEx.get().cloudBookMark == 1) {
					// Bookmark upload needs up_bookmark set to 1 in addition to the switch above.
					if (upBookmark == 1) {
						uploadBookMarks();
					}
				}
			} else if(nOperation == 3) {
				if (isMulti || CloudSetsEx.get().cloudNote == 1) {
					if (bookType == 51 || bookType == 2 || bookType == 100) {
						int upOldNote = intent.getIntExtra("up_oldnote", 0);
						if (upNote == 1 || upOldNote == 1) {
							uploadNoteAndTxt();
						}
					} else if (upNote == 1) {
						uploadNote2();
					}
				}
			} else if(nOperation == 4) {
				querySharedList(0);
			} else if(nOperation == 5) {
				int share = intent.getIntExtra("share", 0);
				updateShareStatus2(share,0);
			} else if(nOperation == 6) {
				// share_dir names the directory the files are written to, and query_user_name
				// names the owner whose shared notes are fetched.
				String shareDir = intent.getStringExtra("share_dir");
				String queryUserName = intent.getStringExtra("query_user_name");
				if (bookType == 51 || bookType == 2 || bookType == 100) {
					downloadSharedNotes2(shareDir,queryUserName,true);
				} else {
					downloadSharedNotes2(shareDir,queryUserName,false);
				}
			} else if(nOperation == 7) {
				syncShareStatus(0);
			}
			// Only the multi-mode upload path closes the database; every other operation leaves it
			// open.
			if (isMulti && nOperation == 2) {
				UserDbHelper.closeDatabase();
			}
		} catch (Exception really) {
			// Any exception from the helpers is printed and swallowed, so the intent ends without
			// a broadcast.
			really.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; callers reach this service only by starting it with an intent.
		return null;
	}

	/**
	 * Asks the server to set this book's share flag to share, then, on result 0, inserts or
	 * updates the share_records row for ssid and user and broadcasts notify type 3 with the flag
	 * when resultCode is 1, or type 4 when it is 0. The server call runs before the local lookup.
	 * Without an open database nothing is written, but the broadcast is still sent.
	 */
	private int updateShareStatus2(int share, int shareType) {
		JcCloudClient jcClient = new JcCloudClient();
		CloudResult cloudResult = jcClient.queryResultJc(CloudSetsEx.get().getUpdateSharedUrl(lastUserName,ssid, share), CloudSetsEx.get().getIsGyCloud());
		boolean hasLog = false;
		String whereClause = "ssid=?" + " and user_name=?";
		String[] whereArgs = new String[] {String.valueOf(ssid), String.valueOf(userName)};
		//查询是否已有共享记录
		if (db != null) {
			Cursor cursor = null;
			// A plain query runs when db is not a SQLiteDatabase; otherwise the call goes through
			// the instrumentation wrapper. Every query, insert and update below uses the same
			// split.
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.query("share_records", null, whereClause, whereArgs, null, null, null);
			} else {
				cursor = NBSSQLiteInstrumentation.query(db, "share_records", null, whereClause, whereArgs, null, null, null);
			}
			if (cursor.getCount() > 0) {
				hasLog = true;
				cursor.moveToFirst();
			}
			cursor.close();
		} else {
			// With no database hasLog becomes true, though no write follows because the write
			// block also checks db.
			hasLog = true;
		}

		if (cloudResult.result == 0) {
			if (db != null) {
				long nowTime = System.currentTimeMillis();
				if(!hasLog) {
					ContentValues cv = new ContentValues();
					cv.put("ssid", ssid);
					cv.put("user_name", userName);
					cv.put("share", share);
					cv.put("data_type", 0);
					cv.put("update_time", nowTime);
					if (!(db instanceof SQLiteDatabase)) {
						db.insert("share_records", null, cv);
					} else {
						NBSSQLiteInstrumentation.insert(db, "share_records", null, cv);
					}
				} else {
					ContentValues cv = new ContentValues();
					cv.put("share",share);
					cv.put("update_time", nowTime);
					if (!(db instanceof SQLiteDatabase)) {
						db.update("share_records", cv, whereClause, whereArgs);
					} else {
						NBSSQLiteInstrumentation.update(db, "share_records", cv, whereClause, whereArgs);
					}
				}
			}
			//广播更新结果:
			if(cloudResult.sendBroadcast == 1) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.CLOUD_NOTIFY");
				if(cloudResult.resultCode == 1) {
					intent.putExtra("cloud_notify_type", 3);
					intent.putExtra("share",share);
					sendBroadcast(intent);
				}else if(cloudResult.resultCode == 0){
					intent.putExtra("cloud_notify_type", 4);
					sendBroadcast(intent);
				}
			}
		}
		return 0;
	}

	//查询已经共享的列表
	private int querySharedList(int shareType) {
		// The share list is broadcast as raw content under share_list with notify type 2 only when
		// result is 0, sendBroadcast is 1 and resultCode is 1; in every other case nothing is
		// reported.
		JcCloudClient jcClient = new JcCloudClient();
		CloudResult cloudResult = jcClient.queryContentJc(CloudSetsEx.get().getQuerySharedUrl(ssid), CloudSetsEx.get().getIsGyCloud());
		if (cloudResult.result == 0) {
			//广播查询结果:
			if(cloudResult.sendBroadcast == 1) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.CLOUD_NOTIFY");
				if(cloudResult.resultCode == 1) {
					intent.putExtra("cloud_notify_type", 2);
					intent.putExtra("share_list",cloudResult.content);
					sendBroadcast(intent);
				}
			}
		}
		return 0;
	}

	/**
	 * Downloads another user's shared note for this book into sharePath, naming files with the raw
	 * queryUserName while the URL uses its encoded form. Example: sharePath /s, ssid 7 and user
	 * bob give /s/7_bob.ann, and with hasOldNote the extended note goes there while the plain note
	 * goes to /s/7_bob_txt.ann. The broadcast is sent only when the plain download succeeds with
	 * resultCode 1. It carries dshare 1 and note_file, plus note_ex_file when the extended
	 * download also succeeded, and it has no cloud_notify_type.
	 */
	private int downloadSharedNotes2(String sharePath,String queryUserName,boolean hasOldNote) {
		JcCloudClient jcClient = new JcCloudClient();
		String uName = queryUserName;
		queryUserName = StringUtils2.encodeUserName(uName);
		String sharedFileName = sharePath + "/" + ssid + "_" + uName + ".ann";
		CloudResult cloudResult = null;
		String oldSharedNoteDest = "";
		if(hasOldNote) {
			cloudResult = jcClient.downloadFileJc(CloudSetsEx.get().getDownloadSharedNoteUrlex(queryUserName, ssid), sharedFileName, CloudSetsEx.get().getIsGyCloud());
			oldSharedNoteDest = sharePath + "/" + ssid + "_" + uName + "_txt.ann";
		} else {
			oldSharedNoteDest = sharedFileName;
		}
		CloudResult newCloudResult = jcClient.downloadFileJc(CloudSetsEx.get().getDownloadSharedNoteUrl(queryUserName, ssid), oldSharedNoteDest, CloudSetsEx.get().getIsGyCloud());
		if (newCloudResult.result == 0) {
			//广播下载结果:
			if(newCloudResult.sendBroadcast == 1) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.CLOUD_NOTIFY");
				if(newCloudResult.resultCode == 1) {
					intent.putExtra("note_file", oldSharedNoteDest);
					intent.putExtra("dshare",1);
					if(cloudResult != null) {
						if(cloudResult.sendBroadcast == 1 && cloudResult.result == 0 && cloudResult.resultCode == 1) {
							intent.putExtra("note_ex_file", sharedFileName);
						}
					}
					sendBroadcast(intent);
				}
			}
		}
		return 0;
	}

	/**
	 * Queries the server for this user's share status on ssid. When resultCode is 1, it broadcasts
	 * the status as notify type 5 and inserts a share_records row with data_type 0. Unlike
	 * updateShareStatus2, it inserts without first looking for an existing row.
	 */
	private int syncShareStatus(int shareType) {
		JcCloudClient jcClient = new JcCloudClient();
		CloudResult cloudResult = jcClient.queryShareStatusJc(CloudSetsEx.get().getQueryUserSharedUrl(lastUserName,ssid), CloudSetsEx.get().getIsGyCloud());
		if (cloudResult.result == 0) {
			if(cloudResult.resultCode == 1) {
				//广播共享状态
				if (cloudResult.sendBroadcast == 1) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.CLOUD_NOTIFY");
					intent.putExtra("cloud_notify_type", 5);
					intent.putExtra("share_status", cloudResult.share_status);
					sendBroadcast(intent);
				}
				if (db != null) {
					long nowTime = System.currentTimeMillis();
					int share = cloudResult.share_status;
					ContentValues cv = new ContentValues();
					cv.put("ssid",ssid);
					cv.put("user_name", userName);
					cv.put("share",share);
					cv.put("data_type", 0);
					cv.put("update_time", nowTime);
					if (!(db instanceof SQLiteDatabase)) {
						db.insert("share_records", null, cv);
					} else {
						NBSSQLiteInstrumentation.insert(db, "share_records", null, cv);
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Downloads the user's note for this book, sending the stored revision and the md5 of the
	 * current local file in the URL. With hasOldNote the extended note is first downloaded over
	 * <root>/note/<ssid>.ann and the main download then targets <ssid>_txt.ann; otherwise the main
	 * download targets <ssid>.ann. Only the main download's result updates note_cloud_log and
	 * triggers the broadcast, and the extended file is named in note_ex_file only if its own
	 * download succeeded.
	 */
	private int downloadNote(boolean hasOldNote) {
		JcCloudClient jcClient = new JcCloudClient();
		int revision = 0;
		boolean hasLog = false;
		String whereClause = "ssid=?" + " and user_name=?";
		String[] whereArgs = new String[] {String.valueOf(ssid), String.valueOf(userName)};
		//查询已有的同步记录
		if (db != null) {
			Cursor cursor = null;
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.query("note_cloud_log", null, whereClause, whereArgs, null, null, null);
			} else {
				cursor = NBSSQLiteInstrumentation.query(db, "note_cloud_log", null, whereClause, whereArgs, null, null, null);
			}
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Revision stays 0 when no row exists, and 0 is then the revision the download URL
				// carries.
				revision = cursor.getInt(cursor.getColumnIndex("revision"));
				hasLog = true;
			}
			cursor.close();
		} else {
			hasLog = true;
		}
		String fullPath = userRootDir + "/note/" + ssid + ".ann";
		File file = new File(fullPath);
		CloudResult cloudResult = null;
		String oldNoteResult;
		if(hasOldNote) {
			// An absent local file sends an empty md5.
			if(new File(fullPath).exists()) {
				oldNoteResult = jcClient.fileMd5(file.getAbsolutePath());
			}else {
				oldNoteResult = "";
			}
			cloudResult = jcClient.downloadToFileJc(CloudSetsEx.get().getDownloadUrlex(lastUserName,ssid, oldNoteResult,revision), file.getAbsolutePath(),CloudSetsEx.get().getIsGyCloud());
			// From here on fullPath names the plain txt note, so the md5 and the second download
			// below use it instead of <ssid>.ann.
			fullPath = userRootDir + "/note/" + ssid + "_txt.ann";
		}


		String md5Result = "";
		File newFile = new File(fullPath);
		if (newFile.exists()) {
			md5Result = jcClient.fileMd5(newFile.getAbsolutePath());
		}

		CloudResult newCloudREsult = jcClient.downloadToFileJc(CloudSetsEx.get().getDownloadUrl(lastUserName,ssid, md5Result,revision), newFile.getAbsolutePath(),CloudSetsEx.get().getIsGyCloud());
		if (newCloudREsult.result == 0) {
			if (newCloudREsult.resultCode == 1) {
				String noteFile = newFile.getAbsolutePath();
				//保存版本号、md5 和更新时间
				if (db != null) {
					long nowTime = System.currentTimeMillis();
					// The hash is taken after the download, so last_update_md5 matches the
					// downloaded content rather than md5Result, which hashed the file before it
					// was replaced.
					String oldMD5 = jcClient.fileMd5(noteFile);
					if(!hasLog) {
						ContentValues cv = new ContentValues();
						cv.put("ssid", ssid);
						cv.put("user_name", userName);
						cv.put("revision", newCloudREsult.newRevision);
						cv.put("last_update_md5", oldMD5);
						cv.put("update_time", nowTime);
						if (!(db instanceof SQLiteDatabase)) {
							db.insert("note_cloud_log", null, cv);
						} else {
							NBSSQLiteInstrumentation.insert(db, "note_cloud_log", null, cv);
						}
					} else {
						ContentValues cv = new ContentValues();
						cv.put("revision",newCloudREsult.newRevision);
						cv.put("last_update_md5", oldMD5);
						cv.put("update_time", nowTime);
						if (!(db instanceof SQLiteDatabase)) {
							db.update("note_cloud_log", cv, whereClause, whereArgs);
						} else {
							NBSSQLiteInstrumentation.update(db, "note_cloud_log", cv, whereClause, whereArgs);
						}
					}
				}
				//广播下载结果:
				if (newCloudREsult.sendBroadcast == 1) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.CLOUD_NOTIFY");
					intent.putExtra("note_file", noteFile);
					if(cloudResult != null) {
						if(cloudResult.sendBroadcast == 1 && cloudResult.result == 0 && cloudResult.resultCode == 1) {
							intent.putExtra("note_ex_file", file.getAbsolutePath());
						}
					}
					sendBroadcast(intent);
				}
			}
		}
		return 0;
	}

	/**
	 * Writes the server's new note revision and the current time into note_cloud_log, inserting a
	 * row for ssid and user when none exists. It leaves last_update_md5 unset on insert and
	 * unchanged on update.
	 */
	private void updateNoteLog(CloudResult cloudResult) {
		//更新笔记版本号
		if (db != null) {
			long nowTime = System.currentTimeMillis();
			String whereClause = "ssid=?" + " and user_name=?";
			String[] whereArgs = new String[] {String.valueOf(ssid), String.valueOf(userName)};
			Cursor cursor = null;
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.query("note_cloud_log", null, whereClause, whereArgs, null, null, null);
			} else {
				cursor = NBSSQLiteInstrumentation.query(db, "note_cloud_log", null, whereClause, whereArgs, null, null, null);
			}
			if (cursor.getCount() <= 0) {
				ContentValues cv = new ContentValues();
				cv.put("ssid",ssid);
				cv.put("user_name",userName);
				cv.put("revision", cloudResult.newRevision);
				cv.put("update_time", nowTime);
				if (!(db instanceof SQLiteDatabase)) {
					db.insert("note_cloud_log", null, cv);
				} else {
					NBSSQLiteInstrumentation.insert(db, "note_cloud_log", null, cv);
				}
			} else {
				ContentValues cv = new ContentValues();
				cv.put("revision", cloudResult.newRevision);
				cv.put("update_time", nowTime);
				if (!(db instanceof SQLiteDatabase)) {
					db.update("note_cloud_log", cv, whereClause, whereArgs);
				} else {
					NBSSQLiteInstrumentation.update(db, "note_cloud_log", cv, whereClause, whereArgs);
				}
			}
			cursor.close();
		}
	}

	/**
	 * Pulls bookmarks from the server by turning the local bookmarks for ssid into JSON, hashing
	 * it, and sending that md5 with the stored revision. On result 0 it broadcasts notify type 1
	 * when asked to. When resultCode is 1 it also saves the returned content into the database and
	 * records the new revision and the md5 of that content. The broadcast is issued before
	 * saveBookmarks runs.
	 */
	private int syncBookMarks() {
		JcCloudClient jcClient = new JcCloudClient();
		String bookmarksJson = jcClient.bookmarksToJson(db, ssid);
		String md5 = jcClient.md5Of(bookmarksJson);
		int revision = 0;
		boolean hasLog = false;
		String whereClause = "ssid=?" + " and user_name=?";
		String[] whereArgs = new String[] {String.valueOf(ssid), String.valueOf(userName)};
		//查询已有的同步记录
		if (db != null) {
			Cursor cursor = null;
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.query("book_mark_cloud_log", null, whereClause, whereArgs, null, null, null);
			} else {
				cursor = NBSSQLiteInstrumentation.query(db, "book_mark_cloud_log", null, whereClause, whereArgs, null, null, null);
			}
			if (cursor.getCount() > 0) {
				hasLog = true;
				cursor.moveToFirst();
				revision = cursor.getInt(cursor.getColumnIndex("revision"));
			}
			cursor.close();
		} else {
			hasLog = true;
		}
		CloudResult cloudResult = jcClient.downloadContentJc(CloudSetsEx.get().getDownloadBookMarkUrl(lastUserName,ssid, md5,revision),CloudSetsEx.get().getIsGyCloud());

		if (cloudResult.result == 0) {
			//广播下载书签结果
			if (cloudResult.sendBroadcast == 1) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.CLOUD_NOTIFY");
				intent.putExtra("cloud_notify_type", 1);
				sendBroadcast(intent);
			}
			if (db != null && cloudResult.resultCode == 1) {
				saveBookmarks(ssid, db, cloudResult.content);
				String md5Result = "";
				// The stored md5 is of the server content just saved, not of the local JSON sent
				// in the request.
				md5Result = jcClient.md5Of(cloudResult.content);
				//保存版本号、md5 和更新时间
				if (db != null) {
					long nowTime = System.currentTimeMillis();
					if(!hasLog) {
						ContentValues cv = new ContentValues();
						cv.put("ssid", ssid);
						cv.put("user_name", userName);
						cv.put("revision", cloudResult.newRevision);
						cv.put("last_update_md5", md5Result);
						cv.put("update_time", nowTime);
						if (!(db instanceof SQLiteDatabase)) {
							db.insert("book_mark_cloud_log", null, cv);
						} else {
							NBSSQLiteInstrumentation.insert(db, "book_mark_cloud_log", null, cv);
						}
					} else {
						ContentValues cv = new ContentValues();
						cv.put("revision",cloudResult.newRevision);
						cv.put("last_update_md5", md5Result);
						cv.put("update_time", nowTime);
						if (!(db instanceof SQLiteDatabase)) {
							db.update("book_mark_cloud_log", cv, whereClause, whereArgs);
						} else {
							NBSSQLiteInstrumentation.update(db, "book_mark_cloud_log", cv, whereClause, whereArgs);
						}
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Uploads the local bookmarks only when the query call returns 1 for their md5, reusing that
	 * md5 in the upload URL and naming the upload <userName>_<ssid>.bm. A positive newRevision is
	 * then written to book_mark_cloud_log, inserting the row if it is absent and leaving
	 * last_update_md5 untouched.
	 */
	private int uploadBookMarks() {
		JcCloudClient jcClient = new JcCloudClient();
		String bookmarksJson = jcClient.bookmarksToJson(db, ssid);
		String md5 = jcClient.md5Of(bookmarksJson);

		int result = jcClient.queryResultCodeJc(CloudSetsEx.get().getQueryBookMarkUrl(lastUserName,ssid, md5),true);
		if (result == 1) {
			CloudResult cloudResult = jcClient.uploadContentJc(CloudSetsEx.get().getUploadBookMarkUrl(lastUserName,ssid, md5), bookmarksJson,
					userName + "_" + ssid + ".bm",CloudSetsEx.get().getIsGyCloud());
			if (cloudResult.result == 0
					&& cloudResult.resultCode == 1) {
				if (cloudResult.newRevision > 0) {
					if (db != null) {
						long nowTime = System.currentTimeMillis();
						String whereClause = "ssid=?" + " and user_name=?";
						String[] whereArgs = new String[] {String.valueOf(ssid), String.valueOf(userName)};
						//更新或者插入版本号和更新时间
						Cursor cursor = null;
						if (!(db instanceof SQLiteDatabase)) {
							cursor = db.query("book_mark_cloud_log", null, whereClause, whereArgs, null, null, null);
						} else {
							cursor = NBSSQLiteInstrumentation.query(db, "book_mark_cloud_log", null, whereClause, whereArgs, null, null, null);
						}
						if (cursor.getCount() <= 0) {
							ContentValues cv = new ContentValues();
							cv.put("ssid", ssid);
							cv.put("user_name", userName);
							cv.put("revision", cloudResult.newRevision);
							cv.put("update_time", nowTime);
							if (!(db instanceof SQLiteDatabase)) {
								db.insert("book_mark_cloud_log", null, cv);
							} else {
								NBSSQLiteInstrumentation.insert(db, "book_mark_cloud_log", null, cv);
							}
						} else {
							ContentValues cv = new ContentValues();
							cv.put("revision", cloudResult.newRevision);
							cv.put("update_time", nowTime);
							if (!(db instanceof SQLiteDatabase)) {
								db.update("book_mark_cloud_log", cv, whereClause, whereArgs);
							} else {
								NBSSQLiteInstrumentation.update(db, "book_mark_cloud_log", cv, whereClause, whereArgs);
							}
						}
						cursor.close();
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Uploads <root>/note/<ssid>.ann when the query for its md5 returns 1, then records a positive
	 * newRevision through updateNoteLog. A missing file returns 0 without contacting the server.
	 */
	private int uploadNote2() {
		JcCloudClient jcClient = new JcCloudClient();

		String fullPath = userRootDir + "/note/" + ssid + ".ann";
		File file = new File(fullPath);
		if(!file.exists()) {
			return 0;
		}
		String noteFile = file.getAbsolutePath();
		String md5 = jcClient.fileMd5(noteFile);

		int result = jcClient.queryResultCodeJc(CloudSetsEx.get().getQueryNoteUrl(lastUserName,ssid, md5),CloudSetsEx.get().getIsGyCloud());
		if (result == 1) {
			CloudResult cloudResult = jcClient.uploadFileJc(CloudSetsEx.get().getUploadNoteUrl(lastUserName,ssid, md5), noteFile,CloudSetsEx.get().getIsGyCloud());
			if (cloudResult.result == 0
					&& cloudResult.resultCode == 1) {
				if (cloudResult.newRevision > 0) {
					updateNoteLog(cloudResult);
				}
			}
		}
		return 0;
	}

	/**
	 * Uploads the plain note <ssid>_txt.ann and, only when that file exists, also the extended
	 * note <ssid>.ann through the ex URLs, with each upload gated by its own query returning 1.
	 * cloudResult holds the last upload made, so when both upload, the extended file's revision is
	 * the one updateNoteLog records. If the txt file is missing, neither file is uploaded.
	 */
	private int uploadNoteAndTxt() {
		CloudResult cloudResult  = null;
		JcCloudClient jcClient = new JcCloudClient();

		String fullPath = userRootDir + "/note/" + ssid + "_txt.ann";
		String fullPath2 = userRootDir + "/note/" + ssid + ".ann";
		File file = new File(fullPath);
		File file2 = new File(fullPath2);
		if(file.exists()) {
			String noteFile = file.getAbsolutePath();
			String md5 = jcClient.fileMd5(noteFile);
			int result = jcClient.queryResultCodeJc(CloudSetsEx.get().getQueryNoteUrl(lastUserName,ssid, md5),CloudSetsEx.get().getIsGyCloud());
			if (result == 1) {
				cloudResult = jcClient.uploadFileJc(CloudSetsEx.get().getUploadNoteUrl(lastUserName,ssid, md5), noteFile,CloudSetsEx.get().getIsGyCloud());
			}

			if(file2.exists()) {
				String noteFile2 = file2.getAbsolutePath();
				String md5_2 = jcClient.fileMd5(noteFile2);
				int result2 = jcClient.queryResultCodeJc(CloudSetsEx.get().getQueryNoteUrlex(lastUserName, ssid, md5_2),CloudSetsEx.get().getIsGyCloud());
				if (result2 == 1) {
					cloudResult = jcClient.uploadFileJc(CloudSetsEx.get().getUploadNoteUrlex(lastUserName, ssid, md5_2), noteFile2,CloudSetsEx.get().getIsGyCloud());
				}
			}

			// This is null when neither query returned 1, and nothing is recorded then.
			if(cloudResult != null) {
				if (cloudResult.result == 0
						&& cloudResult.resultCode == 1) {
					if (cloudResult.newRevision > 0) {
						updateNoteLog(cloudResult);
					}
				}
			}
		}
		return 0;
	}


}
