/*
 * Reads a JSON number or numeric string into a Double through BigDecimal and returns 0.0 for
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

public class DoubleTypeAdapter extends TypeAdapter<Double> {
	@Override
	public Double read(JsonReader in) throws IOException {
		JsonToken token;
		try {
			token = in.peek();
		} catch (EOFException e) {
			in.skipValue();
			return 0.0;
		}
		switch (token) {
			case STRING:
			case NUMBER:
				try {
					String s = in.nextString();
					String val = s != null ? s.trim() : null;
					if (val != null && val.length() > 0) {
						// The text is trimmed and parsed exactly, then rounded once to a double.
						// For example, " 1e3 " gives 1000.0, and "abc" falls through to 0.0.
						BigDecimal res = new BigDecimal(val);
						return res.doubleValue();
					}
				} catch (Exception ignored) {
				}
				return 0.0;
			case NULL:
				in.nextNull();
				// JSON null stays null here, unlike the Integer and Long adapters, which return 0.
				return null;
			default:
				in.skipValue();
				return 0.0;
		}
	}

	@Override
	public void write(JsonWriter out, Double value) throws IOException {
		out.value(value);
	}
}
