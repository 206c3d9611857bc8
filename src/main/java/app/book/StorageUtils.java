/*
 * Static helpers that read one JSON field, read a whole file into a string and write a string to a
 * file, plus public static fields for session and user values, two of which have setters.
 */
package app.book;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageUtils {
	public static String sessionValue;
	public static String sessionKey;

	// 用户key
	public static final String DEFAULT_USER_KEY = "user_c";

	public static String getJsonString(String strJson, String key) {
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			// optString gives "" for a missing key, while unparsable JSON ends in null below.
			return jsonObject.optString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads in 1024-byte chunks until read returns -1, and closes the passed stream itself on
	 * success.
	 */
	public static byte[] readStreamBytes(FileInputStream inStream) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
	    byte[] buffer = new byte[1024];
	    int len = -1;
	    while( (len=inStream.read(buffer))!=-1){
	        outSteam.write(buffer, 0, len);
	    }
	    outSteam.close();
	    inStream.close();
	    return outSteam.toByteArray();
	}

	public static String readFileAsString(String filename) throws Exception {
		byte[] data = readStreamBytes(new FileInputStream(filename));
		// Both this and writeStringToFile use the platform default charset.
		return new String(data);
	}

	/**
	 * Returns -1 for a null file, -2 if opening or writing fails, and 0 on success; an existing
	 * file is overwritten.
	 */
	public static int writeStringToFile(File file, String temp) {
		if (file == null)
			return -1;
		FileOutputStream fileStream = null;
		try {
			fileStream = new FileOutputStream(file);
			fileStream.write(temp.getBytes());
			fileStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (Exception ignored) {
				}
			}
			return -2;
		}

		return 0;
	}
	public static String userName;
	public static boolean extraEnabled;

	public static void setExtraEnabled(boolean enabled){
		extraEnabled =enabled;
	}

	public static void setUserName(String user){
		userName =user;
	}
}
