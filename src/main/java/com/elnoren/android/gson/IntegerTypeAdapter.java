/*
 * Reads a JSON number or numeric string into an Integer through BigDecimal and returns 0 for null,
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

public class IntegerTypeAdapter extends TypeAdapter<Integer> {
	@Override
	public Integer read(JsonReader in) throws IOException {
		JsonToken token;
		try {
			token = in.peek();
		} catch (EOFException e) {
			in.skipValue();
			return 0;
		}
		switch (token) {
			case STRING:
			case NUMBER:
				try {
					String s = in.nextString();
					String val = s != null ? s.trim() : null;
					if (val != null && val.length() > 0) {
						BigDecimal res = new BigDecimal(val);
						// intValue drops the fraction and keeps only the low 32 bits. For example,
						// "3.9" gives 3 and "2147483648" gives -2147483648.
						return res.intValue();
					}
				} catch (Exception ignored) {
				}
				return 0;
			case NULL:
				in.nextNull();
				// JSON null maps to 0, never to null.
				return 0;
			default:
				in.skipValue();
				return 0;
		}
	}

	@Override
	public void write(JsonWriter out, Integer value) throws IOException {
		out.value(value);
	}
}
