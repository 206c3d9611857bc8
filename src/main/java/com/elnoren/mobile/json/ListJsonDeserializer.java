/*
 * Gson deserializer for List types that also accepts a JSON string whose text is an array. For a
 * parameterized List, or for a concrete class implementing List, it builds the list itself. Each
 * element is then deserialized through the context using the first type argument. Other list types
 * go to a fresh Gson built by JsonUtils. Input that is not an array, after the string step, yields
 * null.
 */
package com.elnoren.mobile.json;

import com.google.gson.JsonParseException;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.json.JsonUtils;

public class ListJsonDeserializer implements JsonDeserializer<List<?>> {
    @Override
    public List<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // a primitive value may be a string that itself holds the JSON array
        if (json.isJsonPrimitive()) {
            // A primitive's text is parsed again, so the string "[1,2]" becomes an array. A number
            // such as 5 parses back to a number and so ends up returning null.
            json = JsonParser.parseString(json.getAsString());
        }

        if (json.isJsonArray()) {
            Type itemType = null;
            List<Object> result = null;

            // A raw, non-parameterized type leaves result null and goes to the fallback below.
            if (typeOfT instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) typeOfT;
                if (pt.getActualTypeArguments().length > 0) {
                    itemType = pt.getActualTypeArguments()[0];
                }

                Type rawType = pt.getRawType();
                if (itemType != null && rawType instanceof Class<?>) {
                    if (List.class == rawType) {
                        result = new ArrayList<>();
                    } else {
                        // Only a concrete class that implements List is created, through its
                        // no-argument constructor. Any other raw type keeps result null.
                        boolean isInterface = ((Class<?>) rawType).isInterface();
                        boolean isList = List.class.isAssignableFrom((Class<?>) rawType);
                        if (!isInterface && isList) {
                            try {
                                result = (List<Object>) ((Class<?>) rawType).newInstance();
                            } catch (IllegalAccessException | InstantiationException e) {
                                throw new JsonParseException(e);
                            }
                        }
                    }
                }
            }

            if (result != null) {
                JsonArray jsonArray = json.getAsJsonArray();
                for (int i = 0; i < jsonArray.size(); i++) {
                    // Elements go through the context, so registered adapters for the item type
                    // apply to each element.
                    result.add(context.deserialize(jsonArray.get(i), itemType));
                }
                return result;
            }

            // The fallback uses a separate Gson, not the calling context.
            return (List<?>) JsonUtils.createGsonBuilder().create().fromJson(json, typeOfT);
        }
        return null;
    }
}
