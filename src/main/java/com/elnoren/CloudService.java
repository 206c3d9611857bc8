/*
 * Runs cloud sync jobs for one book's notes, bookmarks and share settings, handling one queued
 * intent at a time on the IntentService worker thread. onHandleIntent copies the server URL, user,
 * ssid, book type and user directory from the intent into instance fields, fetches the user
 * database, and dispatches on the operation code to the download, upload and share methods, which
 * all read those fields. The note and bookmark methods compare local and remote state by sending
 * an auth code of the local file or bookmark JSON, plus the revision kept in note_cloud_log or
 * book_mark_cloud_log, and record the server's new revision after a successful transfer. Results
 * reach the rest of the app as CLOUD_NOTIFY broadcasts, told apart by their extras.
 */
package com.elnoren;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.elnoren.core.util.StringUtils2;
import com.elnoren.dao.BookmarkDao;
import com.elnoren.document.CloudResult;
import com.elnoren.document.CloudSetsEx;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

import app.book.CloudClient;
import app.book.UserDbHelper;

@NBSInstrumented
public class CloudService extends IntentService {

	public static final String TAG = "CloudService";
	/**
	 * Set from each intent in onHandleIntent and read by every sync method to build URLs and file
	 * names, and as the ssid/user_name key of the log and share tables.
	 */
	public String ssid;
	public String userName;
	public String lastUserName;
	/**
	 * Book type from the intent, -1 when absent; types 51, 2 and 100 take the two-file note path,
	 * and all other values, -1 included, take the single-file path.
	 */
	public int bookType;

	/**
	 * Fetched from UserDbHelper for each intent; every method checks it for null before touching a
	 * table, and it is closed after a push in embedded mode.
	 */
	public SQLiteDatabase db;

	/**
	 * Replaced by the extra_cloud_svr extra in embedded mode; because the same service instance
	 * can handle many intents, non-embedded intents restore it from defaultCloudServerUrl.
	 */
	public String cloudServerUrl = "https://cloud.bookreader.example/book_cloud";
	/**
	 * Captured from the initializer above when the instance is built, before any intent can change
	 * cloudServerUrl.
	 */
	private final String defaultCloudServerUrl = cloudServerUrl;
	/**
	 * Root whose note subdirectory holds the note files; every note path is checked with
	 * isInsideDir against that subdirectory before use.
	 */
	public String userRootDir;

	/**
	 * Values of the operation extra; an intent without it gets 0, which matches no branch, so only
	 * the database is fetched.
	 */
	public static final int OPERATION_PULL = 1;
	public static final int OPERATION_PUSH = 2;
	public static final int OPERATION_PUSH_NOTE = 3;

	/**
	 * The share operations ignore the cloudNote and cloudBookMark settings and run in either mode.
	 */
	public static final int OPERATION_QUERY_SHARES = 4;
	public static final int OPERATION_UPDATE_SHARE = 5;
	public static final int OPERATION_EXPORT_SHARE = 6;
	public static final int OPERATION_QUERY_SHARE_STATUS = 7;

	/**
	 * No-argument constructor the system uses to create the service; the name labels the worker
	 * thread.
	 */
	public CloudService() {
		super("CloudService");
	}

	public CloudService(String name) {
		super(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Calls CloudSetsEx.get() once at creation, before any intent is handled; onHandleIntent
		// calls it again for each settings check.
		CloudSetsEx.get();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started with intents, not bound to.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onHandleIntent(Intent intent) {
		// The whole job sits in one catch, so a failing network or database step is printed and
		// the worker goes on to the next queued intent.
		try {
			// In embedded mode the server and user come from extra_cloud_svr and extra_user_name,
			// and the per-user cloudNote and cloudBookMark settings are bypassed.
			boolean embededMode = intent.getBooleanExtra("extra_read", false);
			if(embededMode) {
				String cloudServer = intent.getStringExtra("extra_cloud_svr");
				String userName = intent.getStringExtra("extra_user_name");

				// Both extras must be non-null and non-empty; otherwise the intent is dropped
				// without any sync.
				if(cloudServer != null && cloudServer.length() > 0
						&& userName != null && userName.length() > 0) {
					this.cloudServerUrl = cloudServer;
					this.userName = userName;
				}
				else {
					return;
				}
			} else {
				// Needed because an earlier embedded intent on this instance may have replaced the
				// URL.
				this.cloudServerUrl = defaultCloudServerUrl;
				this.userName = intent.getStringExtra("user_name");
			}
			// ssid, bookType and userRootDir are overwritten for every intent that gets this far,
			// so no method works with values left from an earlier job.
			this.ssid = intent.getStringExtra("ssid");
			this.bookType = intent.getIntExtra("book_type", -1);
			this.userRootDir = intent.getStringExtra("user_root_dir");

			int operation = intent.getIntExtra("operation", 0);
			// up_note and up_bookmark act as flags: only the value 1 triggers the matching upload.
			int upNote = intent.getIntExtra("up_note", 0);
			int upMark = intent.getIntExtra("up_bookmark", 0);

			db = UserDbHelper.getDatabase();
			// Book types 51, 2 and 100 keep pen notes and text notes in separate files
			if (operation == OPERATION_PULL) {
				// Notes are pulled when embedded or cloudNote is 1, and bookmarks separately when
				// embedded or cloudBookMark is 1, so either can run alone.
				if(embededMode || CloudSetsEx.get().cloudNote == 1) {
					if(bookType == 51 || bookType == 2 || bookType == 100)
						downloadNotes(true);
					else
						downloadNotes(false);
				}
				if(embededMode || CloudSetsEx.get().cloudBookMark == 1) {
					downloadBookmarks();
				}
			} else if (operation == OPERATION_PUSH) {
				if(embededMode || CloudSetsEx.get().cloudNote == 1) {
					if(bookType == 51 || bookType == 2 || bookType == 100) {
						// For two-file types an up_oldnote of 1 also triggers the upload, even
						// when up_note is 0.
						int upOldNote = intent.getIntExtra("up_oldnote", 0);
						if(upNote == 1 || upOldNote == 1)
							uploadNotes();
					}
					else {
						if(upNote == 1)
							uploadNote();
					}
				}
				if(embededMode || CloudSetsEx.get().cloudBookMark == 1) {
					if(upMark == 1)
						uploadBookmarks();
				}
			} else if(operation == OPERATION_PUSH_NOTE) {
				// Same note branch as OPERATION_PUSH, without the bookmark step.
				if(embededMode || CloudSetsEx.get().cloudNote == 1) {
					if(bookType == 51 || bookType == 2 || bookType == 100) {
						int upOldNote = intent.getIntExtra("up_oldnote", 0);
						if(upNote == 1 || upOldNote == 1)
							uploadNotes();
					}
					else {
						if(upNote == 1)
							uploadNote();
					}
				}
			} else if(operation == OPERATION_QUERY_SHARES) {
				queryShareList(0);
			} else if(operation == OPERATION_UPDATE_SHARE) {
				// The share extra defaults to 0 and is sent to the server as given.
				int share = intent.getIntExtra("share", 0);
				updateShareStatus(share, 0);
			} else if(operation == OPERATION_EXPORT_SHARE) {
				String shareDir = intent.getStringExtra("share_dir");
				// This local shadows the userName field, so the owner whose shared notes are
				// fetched can differ from the user kept in the field; share_dir is the target
				// directory.
				String userName = intent.getStringExtra("query_user_name");
				if(bookType == 51 || bookType == 2 || bookType == 100) {
					downloadSharedNotes(shareDir, userName, true);
				}
				else {
					downloadSharedNotes(shareDir, userName, false);
				}
			} else if(operation == OPERATION_QUERY_SHARE_STATUS) {
				queryShareStatus(0);
			}

			// Only an embedded push closes the database afterwards; every other case leaves it as
			// UserDbHelper provided it.
			if(embededMode) {
				if(operation == OPERATION_PUSH) {
					UserDbHelper.closeDatabase();
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pulls the note files for ssid into userRootDir/note. The logged revision and an auth code of
	 * each existing local file go in the URL, and downloadToFile writes the reply into the file.
	 * With isPDF, ssid.ann is fetched first with note_type=1 and the main request then targets
	 * ssid_txt.ann; otherwise the main request targets ssid.ann. Only the main request's outcome
	 * updates the log and decides the broadcast. Returns 0 on every path.
	 */
	public final int downloadNotes(boolean isPDF) {
		CloudClient cloudClient = new CloudClient();
		// Revision 0 with isEmptlyVersion true stands for no log row yet; the flag later chooses
		// insert over update.
		int localVersion = 0;
		boolean isEmptlyVersion = true;
		String whereStatement = "ssid=? and user_name=?";
		String[] whereArgs = new String[] { String.valueOf(ssid), String.valueOf(userName) };
		if (db != null) {
			Cursor cursor = null;
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.query("note_cloud_log", null, whereStatement, whereArgs, null, null, null);
			} else {
				cursor = NBSSQLiteInstrumentation.query(db, "note_cloud_log", null, whereStatement, whereArgs, null, null, null);
			}
			// ssid and user_name together key the row; only the first match is read.
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				localVersion = cursor.getInt(cursor.getColumnIndex("revision"));
				isEmptlyVersion = false;
			}
			cursor.close();
		}

		String enodeUserName = StringUtils2.encode(userName);
		String filePath = userRootDir + "/note/"+ssid+".ann";
		// Both candidate paths must resolve inside the note directory, so an ssid holding .. or a
		// separator that escapes it stops the whole download before any request.
		if(!isInsideDir(userRootDir + "/note", filePath)
				|| !isInsideDir(userRootDir + "/note", userRootDir + "/note/"+ssid+"_txt.ann")) {
			return 0;
		}
		File file = new File(filePath);
		CloudResult res = null;
		if(isPDF) {
			// An empty code is sent when the file does not exist yet, as on a first sync.
			String hashTxtCode = "";
			if(file.exists()) {
				hashTxtCode = cloudClient.fileAuthCode(file.getAbsolutePath());
			}

			res = cloudClient.downloadToFile(cloudServerUrl+"/download.php?ssid="+ssid+"&user_name="+enodeUserName+"&file_md5="+hashTxtCode+"&local_revison="+localVersion+"&note_type=1", file.getAbsolutePath());
			// From here filePath names the text notes file, so the second request writes there
			// instead of ssid.ann.
			filePath = userRootDir + "/note/"+ssid+"_txt.ann";
		}
		File pencilNoteFile = new File(filePath);
		String hashCode = "";
		if(pencilNoteFile.exists())
		  hashCode = cloudClient.fileAuthCode(pencilNoteFile.getAbsolutePath());
		CloudResult result = cloudClient.downloadToFile(cloudServerUrl+"/download.php?ssid="+ssid+"&user_name="+enodeUserName+"&file_md5="+hashCode+"&local_revison="+localVersion, pencilNoteFile.getAbsolutePath());
		// The log row and broadcast follow only when result is 0 and resultCode is 1.
		if(result.result == 0 && result.resultCode == 1) {
			String file_name = pencilNoteFile.getAbsolutePath();
         if (db != null) {
			  long updatetime = System.currentTimeMillis();
			  // The auth code is recomputed from the file as just written and stored as
			  // last_update_md5 next to the server's newRevision.
			  String filemd5 = cloudClient.fileAuthCode(file_name);
			  if(isEmptlyVersion) {
				  ContentValues values = new ContentValues();
				  values.put("ssid", ssid);
				  values.put("user_name", userName);
				  values.put("revision", result.newRevision);
				  values.put("last_update_md5", filemd5);
				  values.put("update_time", updatetime);
				  if (!(db instanceof SQLiteDatabase)) {
					  db.insert("note_cloud_log", null, values);
				  } else {
					  NBSSQLiteInstrumentation.insert(db, "note_cloud_log", null, values);
				  }
			  } else {
				  ContentValues values = new ContentValues();
				  values.put("revision", result.newRevision);
				  values.put("last_update_md5", filemd5);
				  values.put("update_time", updatetime);
				  if (!(db instanceof SQLiteDatabase)) {
					  db.update("note_cloud_log", values, whereStatement, whereArgs);
				  } else {
					  NBSSQLiteInstrumentation.update(db, "note_cloud_log", values, whereStatement, whereArgs);
				  }
			  }
         }
         // note_file names the main file; note_ex_file is added only when the first, note_type=1
         // request in PDF mode also succeeded with its own broadcast flag set.
         if(result.sendBroadcast == 1) {
        	 Intent intent = new Intent();  			  
			  intent.setAction("android.intent.action.CLOUD_NOTIFY");
			  intent.putExtra("note_file", file_name);
			  if(res != null && res.sendBroadcast == 1 && res.result == 0 && res.resultCode == 1) {
				  intent.putExtra("note_ex_file", file.getAbsolutePath());
			  }
			  sendBroadcast(intent);
         }
		}
		
		return 0;
	}

	/**
	 * Pulls the bookmark list for ssid. The auth code of the current local bookmark JSON and the
	 * logged revision are sent; when the server answers with resultCode 1, its content replaces
	 * the local bookmarks and the log row gets the new revision and an auth code of that content.
	 * The type 1 broadcast depends only on result 0 and sendBroadcast, not on resultCode. Returns
	 * 0 on every path.
	 */
	public final int downloadBookmarks() {
		CloudClient cloudClient = new CloudClient();
		int localVersion = 0;
		boolean isEmptlyVersion = true;;
		String enodeUserName = StringUtils2.encode(userName);
		// Computed from bookmarksToJson(db, ssid) before the null check on db below.
		String hash_jsonContent = cloudClient.makeAuthCode(cloudClient.bookmarksToJson(db, ssid));
		String whereStatement = "ssid=? and user_name=?";
		String[] whereArgs = new String[] { String.valueOf(ssid), String.valueOf(userName) };
		if (db != null) {
			Cursor cursor = null;
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.query("book_mark_cloud_log", null, whereStatement, whereArgs, null, null, null);
			} else {
				cursor = NBSSQLiteInstrumentation.query(db, "book_mark_cloud_log", null, whereStatement, whereArgs, null, null, null);
			}
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				localVersion = cursor.getInt(cursor.getColumnIndex("revision"));
				isEmptlyVersion = false;
			}
			cursor.close();
		}
		
		// up_type=1 marks the request as bookmarks rather than notes; the reply comes back in
		// result.content instead of a file.
		CloudResult result = cloudClient.downloadContent(cloudServerUrl
				+ "/download.php?ssid=" + ssid + "&user_name=" + enodeUserName
				+ "&up_type=1&file_md5=" + hash_jsonContent + "&local_revison="+localVersion);
		if(result.result == 0) {
		  if(result.sendBroadcast == 1) {	  
			  Intent intent = new Intent(); 
			  intent.setAction("android.intent.action.CLOUD_NOTIFY");
			  intent.putExtra("cloud_notify_type", 1);
			  sendBroadcast(intent);
		  }
		  
		  if(db != null && result.resultCode == 1) {
			  // Local bookmarks are replaced before the log is written, and the logged code is
			  // taken from the same content that was saved.
			  saveBookmarks(ssid, db, result.content);
			  String hashCode = cloudClient.makeAuthCode(result.content);
			  long updatetime = System.currentTimeMillis();

			  if(isEmptlyVersion) {
				  ContentValues values = new ContentValues();
				  values.put("ssid", ssid);
				  values.put("user_name", userName);
				  values.put("revision", result.newRevision);
				  values.put("last_update_md5", hashCode);
				  values.put("update_time", updatetime);
				  if (!(db instanceof SQLiteDatabase)) {
					  db.insert("book_mark_cloud_log", null, values);
				  } else {
					  NBSSQLiteInstrumentation.insert(db, "book_mark_cloud_log", null, values);
				  }
			  } else {
				  ContentValues values = new ContentValues();
				  values.put("revision", result.newRevision);
				  values.put("last_update_md5", hashCode);
				  values.put("update_time", updatetime);
				  if (!(db instanceof SQLiteDatabase)) {
					  db.update("book_mark_cloud_log", values, whereStatement, whereArgs);
				  } else {
					  NBSSQLiteInstrumentation.update(db, "book_mark_cloud_log", values, whereStatement, whereArgs);
				  }
			  }
		  }
		}

		return 0;
	}

	/**
	 * Parses jsonStr as an array and rebuilds the bookmarks for ssid from it: all existing ones
	 * are deleted first, then each element is written through BookmarkDao. bmtype 0 goes to
	 * saveBookmark without title or remark, bmtype 1 to insertBookmark with them, and any other
	 * bmtype is skipped. If the string is not a JSON array nothing is deleted; if a later element
	 * lacks a field, the loop stops after the delete with only the earlier entries written.
	 */
	public void saveBookmarks(String ssid, SQLiteDatabase db, String jsonStr) {
		try {
			JSONArray jarray = new JSONArray(jsonStr);
			BookmarkDao bmdao = new BookmarkDao(null); 
			bmdao.deleteBySsid(ssid);
			
			for(int i = 0; i < jarray.length(); i++) {
			   int bmtype = jarray.getJSONObject(i).getInt("bmtype");
			   String title = jarray.getJSONObject(i).getString("title");
			   int pageType = jarray.getJSONObject(i).getInt("page_type");
			   int pageNo = jarray.getJSONObject(i).getInt("page_no");
			   String remark = jarray.getJSONObject(i).getString("remark");
			   String fontType = jarray.getJSONObject(i).getString("font_type");
			   int fontNo = jarray.getJSONObject(i).getInt("font_no");
			   
			   if(bmtype == 0) {
				   bmdao.saveBookmark(ssid, pageType, pageNo, fontNo, fontType, "");
			   }
			   else
				   if(bmtype == 1) {
					   bmdao.insertBookmark(ssid, title, pageType, pageNo, remark, fontNo, fontType, "");
				   }					   			   
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pushes the two-file notes for ssid. The text file ssid_txt.ann drives the decision: if the
	 * server's query on it returns 1, the pen file ssid.ann is uploaded first with note_type=1
	 * when present, then the text file; if not, the pen file alone is queried and a 1 uploads
	 * both. Only the text upload's result reaches saveNoteRevision. Nothing is sent when the text
	 * file is absent, even if the pen file exists. Returns 0 on every path.
	 */
	public final int uploadNotes() {
		CloudClient cloudClient = new CloudClient();
		String txtfileFullPath = userRootDir + "/note/"+ssid+"_txt.ann";
		String userNo = StringUtils2.encode(userName);
		String pencilfileFullPath = userRootDir + "/note/"+ssid+".ann";
		if(!isInsideDir(userRootDir + "/note", txtfileFullPath)
				|| !isInsideDir(userRootDir + "/note", pencilfileFullPath)) {
			return 0;
		}
		
		File txtfile = new File(txtfileFullPath);
		File pencilFile = new File(pencilfileFullPath);
		if(txtfile.exists()) {
		  String filePath = txtfile.getAbsolutePath();
		  // queryByFileMd5 gets the local path; only a return of 1 leads to an upload.
		  int ret = cloudClient.queryByFileMd5(cloudServerUrl
					+ "/query.php?ssid=" + ssid + "&user_name=" + userNo, filePath);
		  if (ret == 1) {
			  String txtFileHashCode = cloudClient.fileAuthCode(filePath);
			  String uploadUrl = cloudServerUrl+"/upload.php?ssid="+ssid+"&user_name="+userNo+"&content_md5="+txtFileHashCode;
			  
		      if(pencilFile.exists()) {
		    	  String pencilFilePath = pencilFile.getAbsolutePath();
		    	  String pencilHashCode = cloudClient.fileAuthCode(pencilFilePath);
		    	  // The pen upload's result is not checked; in both branches it runs before the
		    	  // text upload.
		    	  cloudClient.uploadFile(cloudServerUrl + "/upload.php?ssid=" + ssid + "&user_name=" + userNo + "&content_md5=" + pencilHashCode + "&note_type=1", pencilFilePath);
		      }
		      
			  CloudResult result = cloudClient.uploadFile(uploadUrl, filePath);
			  if (result.result == 0
						&& result.resultCode == 1 && result.newRevision > 0) {
				  saveNoteRevision(result);
			  }
		  } else if(pencilFile.exists()) {
			  // The text notes are unchanged, but the pen notes may still need uploading
			  String pencilFilePath = pencilFile.getAbsolutePath();
			  int pencilRet = cloudClient.queryByFileMd5(cloudServerUrl
						+ "/query.php?ssid=" + ssid + "&user_name=" + userNo + "&note_type=1", pencilFilePath);
			  if (pencilRet == 1) {
				  String pencilHashCode = cloudClient.fileAuthCode(pencilFilePath);
				  cloudClient.uploadFile(cloudServerUrl + "/upload.php?ssid=" + ssid + "&user_name=" + userNo + "&content_md5=" + pencilHashCode + "&note_type=1", pencilFilePath);
				  // filePath still holds the text file path set above.
				  String txtFileHashCode = cloudClient.fileAuthCode(filePath);
				  CloudResult result = cloudClient.uploadFile(cloudServerUrl+"/upload.php?ssid="+ssid+"&user_name="+userNo+"&content_md5="+txtFileHashCode, filePath);
				  if (result.result == 0
							&& result.resultCode == 1 && result.newRevision > 0) {
					  saveNoteRevision(result);
				  }
			  }
		  }
	   }	

		return 0;
	}
	
	/**
	 * Single-file counterpart for other book types: ssid.ann is queried without note_type and
	 * uploaded when the query returns 1, and a success with newRevision above 0 is logged through
	 * saveNoteRevision. Returns 0 on every path, a missing file included.
	 */
	public final int uploadNote() {
		CloudClient cloudClient = new CloudClient();
		String fileFullPath = userRootDir + "/note/"+ssid+".ann";
		if(!isInsideDir(userRootDir + "/note", fileFullPath)) {
			return 0;
		}
		String userNo = StringUtils2.encode(userName);
		File file = new File(fileFullPath);
		if(file.exists()) {
		  String filePath = file.getAbsolutePath();
		  int ret = cloudClient.queryByFileMd5(cloudServerUrl
					+ "/query.php?ssid=" + ssid + "&user_name=" + userNo, filePath);
		  if (ret == 1) {
			  String hashCode = cloudClient.fileAuthCode(filePath);
			  CloudResult result = cloudClient.uploadFile(cloudServerUrl+"/upload.php?ssid="+ssid+"&user_name="+userNo+"&content_md5="+hashCode, filePath);
			  if (result.result == 0
						&& result.resultCode == 1 && result.newRevision > 0) {
				  saveNoteRevision(result);
				  
			  } 						
		  }
	   }	

		return 0;
	}
	
	/**
	 * Serializes the local bookmarks for ssid, asks the server whether that content needs sending
	 * (a return of 1), and uploads it as userName_ssid.bm with its auth code. On success with
	 * newRevision above 0 and a database present, the book_mark_cloud_log row is inserted or
	 * updated with the revision and time; last_update_md5 is not written here, unlike in
	 * downloadBookmarks. Returns 0 on every path.
	 */
	public final int uploadBookmarks() {
		CloudClient cloudClient = new CloudClient();
		String userNo = StringUtils2.encode(userName);
		// One serialization feeds both the query and the upload, so both see the same content.
		String jsonContent = cloudClient.bookmarksToJson(db, ssid);
		int ret = cloudClient.queryByContentMd5(cloudServerUrl + "/query.php?ssid=" + ssid + "&user_name=" + userNo +
				"&up_type=1", jsonContent);
		if(ret == 1) {
			String hashCode = cloudClient.makeAuthCode(jsonContent);
			CloudResult result = cloudClient.uploadContent(cloudServerUrl+"/upload.php?ssid="+ssid+"&user_name="+userNo+
					"&up_type=1&content_md5="+hashCode, jsonContent, userName+"_"+ssid+".bm");
			if(result.result == 0 && result.resultCode == 1 && result.newRevision > 0 
				&& db != null) {
				long updatetime = System.currentTimeMillis();
				String whereStatement = "ssid=? and user_name=?";
				String[] whereArgs = new String[] { String.valueOf(ssid), String.valueOf(userName) };
				Cursor cursor = null;
				if (!(db instanceof SQLiteDatabase)) {
					cursor = db.query("book_mark_cloud_log", null, whereStatement, whereArgs, null, null, null);
				}else {
					cursor = NBSSQLiteInstrumentation.query(db,"book_mark_cloud_log", null, whereStatement, whereArgs, null, null, null);
				}
				
				// Insert when no row exists for this ssid and user, else update; the cursor is
				// used only for its count.
				if(cursor.getCount() <= 0) {
					ContentValues values = new ContentValues();
					values.put("ssid", ssid);
					values.put("user_name", userName);
					values.put("revision", result.newRevision);
					values.put("update_time", updatetime);
					if (!(db instanceof SQLiteDatabase)) {
						db.insert("book_mark_cloud_log", null, values);
					} else {
						NBSSQLiteInstrumentation.insert(db, "book_mark_cloud_log", null, values);
					}
				} else {
					ContentValues values = new ContentValues();
					values.put("revision", result.newRevision);

					values.put("update_time", updatetime);
					if (!(db instanceof SQLiteDatabase)) {
						db.update("book_mark_cloud_log", values, whereStatement, whereArgs);
					} else {
						NBSSQLiteInstrumentation.update(db, "book_mark_cloud_log", values, whereStatement, whereArgs);
					}
				}
				cursor.close();
			}
		}

		return 0;
	}
	
	/**
	 * Records newRevision and the current time in note_cloud_log for the current ssid and user,
	 * inserting the row on the first sync and updating it afterwards. Every successful note upload
	 * ends here; it leaves last_update_md5 as it was, so within this class only downloadNotes sets
	 * that column. Does nothing when db is null.
	 */
	public final void saveNoteRevision(CloudResult result) {
		 if (db != null) {
			  long updatetime = System.currentTimeMillis();
			  String whereStatement = "ssid=? and user_name=?";
			  String[] whereArgs = new String[] { String.valueOf(ssid), String.valueOf(userName) };
			  Cursor cursor = null;
			  if (!(db instanceof SQLiteDatabase)) {
					cursor = db.query("note_cloud_log", null, whereStatement, whereArgs, null, null, null);
			  }else {
					cursor = NBSSQLiteInstrumentation.query(db,"note_cloud_log", null, whereStatement, whereArgs, null, null, null);
			  }
			  
			  if(cursor.getCount() <= 0) {
				  ContentValues values = new ContentValues();
				  values.put("ssid", ssid);
				  values.put("user_name", userName);
				  values.put("revision", result.newRevision);
				  values.put("update_time", updatetime);
				  if (!(db instanceof SQLiteDatabase)) {
					  db.insert("note_cloud_log", null, values);
				  } else {
					  NBSSQLiteInstrumentation.insert(db, "note_cloud_log", null, values);
				  }
			  } else {
				  ContentValues values = new ContentValues();
				  values.put("revision", result.newRevision);
				  values.put("update_time", updatetime);
				  if (!(db instanceof SQLiteDatabase)) {
					  db.update("note_cloud_log", values, whereStatement, whereArgs);
				  } else {
					  NBSSQLiteInstrumentation.update(db, "note_cloud_log", values, whereStatement, whereArgs);
				  }
			  }
			  cursor.close();
        }
	}
	
	/**
	 * Asks the server, with query_type=2, for the share status of ssid for the current user. On
	 * result 0 and resultCode 1 it broadcasts type 5 with share_status when sendBroadcast is 1,
	 * and stores the status in share_records with data_type 0. Returns 0 on every path.
	 */
	public final int queryShareStatus(int target) {
		CloudClient cloudClient = new CloudClient();
		String userNo = StringUtils2.encode(userName);
		int share_status = 0;
		CloudResult result = cloudClient.queryShareStatus(cloudServerUrl + "/query.php?ssid=" + ssid + "&user_name=" + userNo
				+"&query_type=2");
		if(result.result == 0 && result.resultCode == 1) {
			share_status = result.share_status;
			if(result.sendBroadcast == 1) { 
	            Intent intent = new Intent();  			  
			    intent.setAction("android.intent.action.CLOUD_NOTIFY");
			    intent.putExtra("cloud_notify_type", 5);
			    intent.putExtra("share_status", result.share_status);			  
			    sendBroadcast(intent);
			}
			
			if(db != null) {
			    long updatetime = System.currentTimeMillis();
			  
				
				ContentValues values = new ContentValues();
				values.put("ssid", ssid);
				values.put("user_name", userName);
				values.put("share", share_status);
				values.put("data_type", 0);
				values.put("update_time", updatetime);
				String whereStatement = "ssid=? and user_name=?";
				String[] whereArgs = new String[] { String.valueOf(ssid), String.valueOf(userName) };
				// Update first and insert only when no row matched, so fetching the status twice
				// still leaves one row per ssid and user.
				int rows;
				if (!(db instanceof SQLiteDatabase)) {
					rows = db.update("share_records", values, whereStatement, whereArgs);
				} else {
					rows = NBSSQLiteInstrumentation.update(db, "share_records", values, whereStatement, whereArgs);
				}
				if (rows <= 0) {
					if (!(db instanceof SQLiteDatabase)) {
						db.insert("share_records", null, values);
					} else {
						NBSSQLiteInstrumentation.insert(db, "share_records", null, values);
					}
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * Sends the new share value to update.php and mirrors it into share_records. isNewRecord is
	 * set true when a row for ssid and user already exists, or when db is null; then the row is
	 * updated, otherwise a full row is inserted. The local write happens whenever result is 0,
	 * whatever resultCode says. With sendBroadcast 1, resultCode 1 broadcasts type 3 with the
	 * share value, resultCode 0 broadcasts type 4, and any other code sends nothing. Returns 0 on
	 * every path.
	 */
	public final int updateShareStatus(int share, int target) {
		CloudClient cloudClient = new CloudClient();
		String userNo = StringUtils2.encode(userName);
		CloudResult result = cloudClient.queryResult(cloudServerUrl + "/update.php?ssid=" + ssid + "&user_name=" + userNo
				+"&share=" + share);
		String whereStatement = "ssid=? and user_name=?";
		String[] whereArgs = new String[] { String.valueOf(ssid), String.valueOf(userName) };
		boolean isNewRecord = false;
		if(db != null) {
			Cursor cursor = null;
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.query("share_records", null, whereStatement, whereArgs, null, null, null);
			}else {
				cursor = NBSSQLiteInstrumentation.query(db,"share_records", null, whereStatement, whereArgs, null, null, null);
			}
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				isNewRecord = true;
			}
			cursor.close();
		}
		else
			isNewRecord = true;
		
		if(result.result == 0) {
		  if(db != null) {
		    long updatetime = System.currentTimeMillis();
		    if(!isNewRecord) {
				ContentValues values = new ContentValues();
				values.put("ssid", ssid);
				values.put("user_name", userName);
				values.put("share", share);
				values.put("data_type", 0);
				values.put("update_time", updatetime);
				if (!(db instanceof SQLiteDatabase)) {
					db.insert("share_records", null, values);
				} else {
					NBSSQLiteInstrumentation.insert(db, "share_records", null, values);
				}
		    }
		    else{
		    	ContentValues values = new ContentValues();
				values.put("share", share);
				values.put("update_time", updatetime);								
				if (!(db instanceof SQLiteDatabase)) {
					db.update("share_records", values, whereStatement, whereArgs);
				} else {
					NBSSQLiteInstrumentation.update(db, "share_records", values, whereStatement, whereArgs);
				}
		    }
		  }
		  if(result.sendBroadcast == 1) { 
            Intent intent = new Intent();  			  
            intent.setAction("android.intent.action.CLOUD_NOTIFY");
            if(result.resultCode == 1) {   
              intent.putExtra("cloud_notify_type", 3);
              intent.putExtra("share", share);
              sendBroadcast(intent);
            }
            else
            	if(result.resultCode == 0) {
            		intent.putExtra("cloud_notify_type", 4);
            		sendBroadcast(intent);
            	}
		  }
		}
		
		return 0;
	}
	
	/**
	 * Fetches the share list for ssid, with query_type=1 and no user in the URL, and forwards the
	 * raw response text as share_list in a type 2 broadcast; nothing is stored locally. The
	 * broadcast goes out only when result is 0, resultCode is 1 and sendBroadcast is 1.
	 */
	public final int queryShareList(int target) {
		CloudClient cloudClient = new CloudClient();
		
		CloudResult result = cloudClient.queryContent(cloudServerUrl + "/query.php?ssid=" + ssid 
				+"&query_type=1");
		if(result.result == 0 && result.resultCode == 1
			&& result.sendBroadcast == 1) {  
			 Intent intent = new Intent();  			  
			  intent.setAction("android.intent.action.CLOUD_NOTIFY");
			  intent.putExtra("cloud_notify_type", 2);
			  intent.putExtra("share_list", result.content);			  
			  sendBroadcast(intent);
		}
		
		return 0;
	}

	/**
	 * Fetches notes another user shared for ssid into shareFilePathBase, as ssid_userNo.ann and,
	 * for two-file types, ssid_userNo_txt.ann. userNo is encoded for the URL but used as given in
	 * the file names, and both names must resolve inside shareFilePathBase. Unlike downloadNotes
	 * it sends no auth code or revision, uses downloadFile and writes no log row. Its broadcast
	 * carries dshare=1, marking the notes as shared. Returns 0 on every path.
	 */
	public final int downloadSharedNotes(String shareFilePathBase, String userNo, boolean isPDFtype) {
		CloudClient cloudClient = new CloudClient();
		String enodeUserName = StringUtils2.encode(userNo);
		String url = cloudServerUrl + "/download.php?ssid=" + ssid + "&user_name=" + enodeUserName + "&dl_share=1";
		String fullPath = shareFilePathBase + "/" + ssid + "_" + userNo + ".ann";
		if(!isInsideDir(shareFilePathBase, fullPath)
				|| !isInsideDir(shareFilePathBase, shareFilePathBase + "/" + ssid + "_" + userNo + "_txt.ann")) {
			return 0;
		}
		CloudResult resultTxt = null;
		// In two-file mode the first, note_type=1 request fills ssid_userNo.ann, and fullPath then
		// moves to the text file for the main request.
		if(isPDFtype) {
			resultTxt = cloudClient.downloadFile(url+"&note_type=1", fullPath);
			fullPath = shareFilePathBase + "/" + ssid + "_" + userNo + "_txt.ann";
		}
		CloudResult result = cloudClient.downloadFile(url, fullPath);
		if(result.result == 0 && result.resultCode == 1) {
			if(result.sendBroadcast == 1) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.CLOUD_NOTIFY");
				intent.putExtra("note_file", fullPath);
				intent.putExtra("dshare", 1);
				// note_ex_file is added only when the first request also succeeded with its
				// broadcast flag set.
				if(resultTxt != null && resultTxt.sendBroadcast == 1 && resultTxt.result == 0
				   && resultTxt.resultCode == 1) 
					intent.putExtra("note_ex_file", shareFilePathBase + "/" + ssid + "_" + userNo + ".ann");
				sendBroadcast(intent);
			}
		}
		
		return 0;
	}

	/**
	 * Resolves both paths with getCanonicalPath, which removes . and .. segments and follows
	 * symbolic links, then requires the target to start with the base plus a trailing separator.
	 * Example: base /u/note and path /u/note/../b.ann resolve to /u/note and /u/b.ann, and
	 * /u/b.ann does not start with /u/note/, so the result is false. The separator also rejects a
	 * sibling such as /u/notes/x.ann, and the base directory itself. A null baseDir becomes the
	 * relative path "null"; an IOException during resolution yields false.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(String.valueOf(baseDir)).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
}
