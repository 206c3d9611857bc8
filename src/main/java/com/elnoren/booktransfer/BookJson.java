/*
 * Converts a Book to and from a flat JSON object with six keys. parseBook reads each key through
 * lenient getters, so a missing or mistyped key becomes null or 0 instead of failing the whole
 * parse. toJson writes the same six keys back.
 */
package com.elnoren.booktransfer;

import com.elnoren.document.Book;

import org.json.JSONException;
import org.json.JSONObject;

public class BookJson {

	/**
	 * Only a malformed JSON string makes this throw. For example, "{}" yields a Book whose strings
	 * are all null and whose bookType is 0.
	 */
	public static Book parseBook(String json) throws JSONException {
		Book book = new Book();
		JSONObject jsonObj = new JSONObject(json);
		book.title = getStringOrNull(jsonObj, "title");
		book.ssid = getStringOrNull(jsonObj, "ssid");
		book.author = getStringOrNull(jsonObj, "author");
		book.bookType = getIntOrDefault(jsonObj, "bookType");
		book.bookPath = getStringOrNull(jsonObj, "bookPath");
		book.classify = getStringOrNull(jsonObj, "classify");

		return book;
	}

	/**
	 * An absent or non-numeric value yields 0, so a stored 0 cannot be told apart from a missing
	 * key.
	 */
	public static int getIntOrDefault(JSONObject jsonObj, String key) {
		try {
			return jsonObj.getInt(key);
		} catch (JSONException e) {
			return 0;
		}
	}

	public static String getStringOrNull(JSONObject jsonObj, String key) {
		try {
			return jsonObj.getString(key);
		} catch (JSONException e) {
			return null;
		}
	}

	public static String toJson(Book book) throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("title", book.title);
		jsonObj.put("ssid", book.ssid);
		jsonObj.put("author", book.author);
		jsonObj.put("bookType", book.bookType);
		jsonObj.put("bookPath", book.bookPath);
		jsonObj.put("classify", book.classify);

		return jsonObj.toString();
	}

}
