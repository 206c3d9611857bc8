/*
 * Gson adapter that keeps each element of a JSON array as raw JSON text instead of decoding it
 * into a Java string.
 */
package com.elnoren.mobile.attachment.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JsonStringListTypeAdapter extends TypeAdapter<List<String>> {
    @Override
    public List<String> read(JsonReader reader) throws IOException {
        JsonElement elem = new JsonParser().parse(reader);
        if (elem.isJsonArray()) {
            JsonArray array = elem.getAsJsonArray();
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                // toString re-serializes the element, so strings keep their quotes: ["a",{"b":1}]
                // yields "\"a\"" and "{\"b\":1}".
                list.add(array.get(i).toString());
            }
            return list;
        } else {
            // Any non-array value, including null or an object, is consumed and mapped to null.
            return null;
        }
    }

    @Override
    public void write(JsonWriter writer, List<String> value) throws IOException {
        JsonArray array = new JsonArray();
        // Each entry must be valid JSON text, because it is parsed back into an element.
        for (String s : value) {
            array.add(new JsonParser().parse(s));
        }
        writer.jsonValue(array.toString());
    }
}
