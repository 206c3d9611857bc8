/*
 * Gson adapter that turns any JSON value into its compact JSON text on read, and on write emits
 * the string verbatim as JSON, so the string must be valid JSON.
 */
package com.elnoren.mobile.attachment.utils;

import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class JsonStringTypeAdapter extends TypeAdapter<String> {
    @Override
    public String read(JsonReader reader) throws IOException {
        return new JsonParser().parse(reader).toString();
    }

    @Override
    public void write(JsonWriter writer, String value) throws IOException {
        writer.jsonValue(value);
    }
}
