/*
 * Reads any JSON value into a String. Scalars come back as their text, and an object or array is
 * rebuilt as an org.json tree by the mutually recursive readObject and readArray and then returned
 * as JSON text. Numbers inside that tree become long when they are integral and double otherwise.
 */
package com.elnoren.android.gson;

import static com.google.gson.stream.JsonToken.BEGIN_ARRAY;
import static com.google.gson.stream.JsonToken.BEGIN_OBJECT;
import static com.google.gson.stream.JsonToken.BOOLEAN;
import static com.google.gson.stream.JsonToken.NULL;
import static com.google.gson.stream.JsonToken.NUMBER;
import static com.google.gson.stream.JsonToken.STRING;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.EOFException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringTypeAdapter extends TypeAdapter<String> {

	/**
	 * This accepts only an optional minus sign followed by digits, so "12.0" and "1e2" are
	 * rejected.
	 */
	public final boolean isInteger(String input) {
		//.matches()方法只有全字符串匹配才会返回true
		return null != input && Pattern.compile("^-?\\d+$").matcher(input).matches();
	}

	/**
	 * The reader must be positioned at BEGIN_ARRAY. Nested arrays and objects recurse, so the
	 * whole subtree is consumed before endArray.
	 */
	public final JSONArray readArray(JsonReader in) {
		JSONArray objectArray = new JSONArray();
		try {
			in.beginArray();

			while (in.hasNext()) {
				JsonToken token;
				try {
					token = in.peek();
				} catch (EOFException e) {
					in.skipValue();
					continue;
				}
				if (token == BEGIN_OBJECT) {
					objectArray.put(readObject(in));
				} else if (token == BEGIN_ARRAY) {
					objectArray.put(readArray(in));
				} else if (token == NULL) {
					in.nextNull();
					objectArray.put((Object) null);
				} else if (token == NUMBER) {
					String originalString = in.nextString();
					try {
						BigDecimal bigDecimal = new BigDecimal(originalString);
						// toPlainString decides the type. For example, "1e2" becomes "100" and is
						// stored as long 100, while "1.50" stays "1.50" and is stored as double
						// 1.5.
						if (isInteger(bigDecimal.toPlainString())) {
							objectArray.put(bigDecimal.longValue());
						} else {
							objectArray.put(bigDecimal.doubleValue());
						}

					} catch (Exception e) {
						// A number that cannot be stored is logged, and the element is left out of
						// the array.
						e.printStackTrace();
					}
				} else if (token == STRING) {
					objectArray.put(in.nextString());
				} else if (token == BOOLEAN) {
					objectArray.put(in.nextBoolean());
				} else {
					in.skipValue();
				}
			}
			in.endArray();
		} catch (Exception e) {
			e.printStackTrace();
			// Any other failure, including a malformed structure, is rethrown as
			// JsonParseException.
			throw new JsonParseException(e);
		}
		return objectArray;
	}

	/**
	 * The reader must be positioned at BEGIN_OBJECT. Each value is consumed after its name, so
	 * every name is paired with exactly one value.
	 */
	public final JSONObject readObject(JsonReader in) {
		JSONObject jsonObject = new JSONObject();
		try {
			in.beginObject();
			while (in.hasNext()) {
				String name = in.nextName();
				JsonToken token;
				try {
					token = in.peek();
				} catch (EOFException e) {
					in.skipValue();
					continue;
				}
				if (token == NULL) {
					in.nextNull();
					// With org.json, putting null removes the key, so a null field is absent from
					// the resulting text.
					jsonObject.put(name, (Object) null);
				} else if (token == NUMBER) {
					String originalString = in.nextString();
					try {
						BigDecimal bigDecimal = new BigDecimal(originalString);
						if (isInteger(bigDecimal.toPlainString())) {
							jsonObject.put(name, bigDecimal.longValue());
						} else {
							jsonObject.put(name, bigDecimal.doubleValue());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (token == STRING) {
					jsonObject.put(name, in.nextString());
				} else if (token == BOOLEAN) {
					jsonObject.put(name, in.nextBoolean());
				} else if (token == BEGIN_OBJECT) {
					// 处理内嵌对象
					jsonObject.put(name, readObject(in));
				} else if (token == BEGIN_ARRAY) {
					// 处理内嵌数组
					jsonObject.put(name, readArray(in));
				} else {
					in.skipValue();
				}
			}
			in.endObject();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JsonParseException(e);
		}
		return jsonObject;
	}

	@Override
	public String read(JsonReader in) throws IOException {
		JsonToken token;
		try {
			token = in.peek();
		} catch (EOFException e) {
			return null;
		}
		switch (token) {
			case STRING:
			case NUMBER:
				// A number is returned as its original text without any conversion.
				return in.nextString();
			case BOOLEAN:
				return String.valueOf(in.nextBoolean());
			case NULL:
				in.nextNull();
				return null;
			// The object is rebuilt and serialized, so the caller receives its JSON text rather
			// than the parsed tree.
			case BEGIN_OBJECT:
				// 处理内嵌对象
				return readObject(in).toString();
			case BEGIN_ARRAY:
				return readArray(in).toString();
			default:
				in.skipValue();
				return null;
		}
	}

	@Override
	public void write(JsonWriter out, String value) throws IOException {
		out.value(value);
	}
}
