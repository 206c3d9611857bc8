/*
 * Reads a JSON number or numeric string into a Float through BigDecimal and returns 0.0f for
 * empty, unparseable or non-scalar input.
 */
package com.elnoren.android.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.EOFException;
import java.io.IOException;
import java.math.BigDecimal;

public class FloatTypeAdapter extends TypeAdapter<Float> {
	@Override
	public Float read(JsonReader in) throws IOException {
		JsonToken token;
		try {
			token = in.peek();
		} catch (EOFException e) {
			in.skipValue();
			return 0.0f;
		}
		switch (token) {
			case STRING:
			case NUMBER:
				try {
					String s = in.nextString();
					String val = s != null ? s.trim() : null;
					if (val != null && val.length() > 0) {
						// The text is trimmed and parsed as a BigDecimal, then converted once to
						// float. For example, "2.5" gives 2.5f, and "x" falls through to 0.0f.
						BigDecimal res = new BigDecimal(val);
						return res.floatValue();
					}
				} catch (Exception ignored) {
				}
				return 0.0f;
			case NULL:
				in.nextNull();
				// JSON null stays null, unlike the Integer and Long adapters.
				return null;
			default:
				in.skipValue();
				return 0.0f;
		}
	}

	@Override
	public void write(JsonWriter out, Float value) throws IOException {
		out.value(value);
	}
}
