/*
 * Reads loosely typed JSON into a Boolean and returns false for any value it cannot take as true
 * instead of failing.
 */
package com.elnoren.android.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.EOFException;
import java.io.IOException;

public class BooleanTypeAdapter extends TypeAdapter<Boolean> {
	@Override
	public Boolean read(JsonReader in) throws IOException {
		JsonToken token;
		try {
			token = in.peek();
		} catch (EOFException e) {
			// If peek hits end of input, the value reads as false.
			in.skipValue();
			return false;
		}
		switch (token) {
			case BOOLEAN:
				return in.nextBoolean();
			case NULL:
				in.nextNull();
				return false;
			case STRING:
				try {
					String s = in.nextString();
					String val = s != null ? s.trim() : null;
					if (val != null && val.length() > 0) {
						// The text is trimmed before the check. For example, " TRUE " and "1" give
						// true, while "yes" or an empty string give false.
						return val.equalsIgnoreCase("true") || val.equals("1");
					}
				} catch (Exception ignored) {
				}
				return false;
			case NUMBER:
				// Only the exact text "1" counts as true, so the numbers 1.0 and 2 both read as
				// false.
				return "1".equals(in.nextString());
			default:
				in.skipValue();
				return false;
		}
	}

	@Override
	public void write(JsonWriter out, Boolean value) throws IOException {
		out.value(value);
	}
}
