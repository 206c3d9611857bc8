/*
 * Gson deserializer for Note. It first maps the JSON with a fresh Gson instance that uses a custom
 * List deserializer. For rich-text notes, it then builds an EditorData from rtf_content, describes
 * and logo. A note counts as rich text when isRtf is 1 or rtf_content is non-empty.
 */
package com.elnoren.mobile.note;

import android.text.TextUtils;

import app.json.JsonUtils;

import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.json.ListJsonDeserializer;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NoteTypeAdapter implements JsonDeserializer<Note> {

    @Override
    public Note deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null) {
            return null;
        }
        // Deserializing Note through the context would re-enter this adapter, so a separately
        // built Gson does the plain mapping.
        Note entry = JsonUtils.createGsonBuilder()
                .registerTypeAdapter(List.class, new ListJsonDeserializer())
                .create().fromJson(json, Note.class);
        String rtfContent = null;
        // Assumes the element is a JSON object; getAsJsonObject throws IllegalStateException
        // otherwise.
        JsonObject jasonElement = json.getAsJsonObject();
        JsonElement contentElement = jasonElement.get("rtf_content");
        if (contentElement != null && !contentElement.isJsonNull()) {
            rtfContent = contentElement.getAsString();
        }
        //兼容老的数据，没有标识位也转成新数据
        if (entry.getIsRtf() != 1 && TextUtils.isEmpty(rtfContent)) {
            return entry;
        }
        EditorData editorData = new EditorData();
        editorData.setId(entry.getCid());
        editorData.setAttachmentList(entry.getAttachment());
        entry.setEditorData(editorData);
        editorData.setTitle(entry.getTitle());
        // rtfContent can still be null here, when isRtf is 1 but rtf_content is absent or null.
        editorData.setContent(rtfContent);
        //描述赋值
        JsonElement describeElemnet = jasonElement.get("describes");
        if (describeElemnet != null && !describeElemnet.isJsonNull()) {
            editorData.setDescribe(describeElemnet.getAsString());
        }
        //封面赋值
        JsonElement imgElement = jasonElement.get("logo");
        if (imgElement != null && !imgElement.isJsonNull()) {
            String cover = imgElement.getAsString();
            if (!TextUtils.isEmpty(cover)) {
                ArrayList<String> covers = new ArrayList<>();
                covers.add(cover);
                editorData.setImgList(covers);
            }
        }
        return entry;
    }
}
