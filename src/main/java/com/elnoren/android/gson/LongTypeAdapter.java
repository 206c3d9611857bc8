/*
 * Reads a JSON number or numeric string into a Long through BigDecimal and returns 0 for null,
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

public class LongTypeAdapter extends TypeAdapter<Long> {
	@Override
	public Long read(JsonReader in) throws IOException {
		JsonToken token;
		try {
			token = in.peek();
		} catch (EOFException e) {
			in.skipValue();
			return 0L;
		}
		switch (token) {
			case STRING:
			case NUMBER:
				try {
					String s = in.nextString();
					String val = s != null ? s.trim() : null;
					if (val != null && val.length() > 0) {
						BigDecimal res = new BigDecimal(val);
						// longValue drops the fraction and keeps only the low 64 bits. For
						// example, " 7.8 " gives 7, and a trimmed empty string gives 0.
						return res.longValue();
					}
				} catch (Exception ignored) {
				}
				return 0L;
			case NULL:
				in.nextNull();
				// JSON null maps to 0L, never to null.
				return 0L;
			default:
				in.skipValue();
				return 0L;
		}
	}

	@Override
	public void write(JsonWriter out, Long value) throws IOException {
		out.value(value);
	}
}
