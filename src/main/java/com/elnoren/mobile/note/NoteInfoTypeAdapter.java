/*
 * Turns a JSON note into a NoteInfo using a Gson made from the app's JsonUtils builder. For
 * rich-text notes it then attaches an EditorData built from the note's id, title and attachments,
 * plus the raw rtf_content, describes and logo fields of the same JSON object.
 */
package com.elnoren.mobile.note;

import android.text.TextUtils;

import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.json.ListJsonDeserializer;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import app.json.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NoteInfoTypeAdapter implements JsonDeserializer<NoteInfo> {

    @Override
    public NoteInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null)
            return null;
        // Registers ListJsonDeserializer for List fields on this separate Gson before mapping the
        // whole object to NoteInfo.
        NoteInfo noteInfo = JsonUtils.createGsonBuilder()
                .registerTypeAdapter(List.class, new ListJsonDeserializer())
                .create()
                .fromJson(json, NoteInfo.class);
        JsonObject obj = json.getAsJsonObject();
        JsonElement rtf = obj.get("rtf_content");
        String rtfContent = null;
        if (rtf != null && !rtf.isJsonNull()) {
            rtfContent = rtf.getAsString();
        }
        // Either signal selects the rich-text path. isRtf 1 with no rtf_content still builds
        // EditorData, with null content, and isRtf 0 with rtf_content "<p>x</p>" builds it too.
        if (noteInfo.getIsRtf() == 1 || !TextUtils.isEmpty(rtfContent)) {
            EditorData editorData = new EditorData();
            editorData.setId(noteInfo.getCid());
            editorData.setAttachmentList(noteInfo.getAttachment());
            // The editor data is attached before its remaining setters run, and they still take
            // effect because the note holds the same object.
            noteInfo.setEditorData(editorData);
            editorData.setTitle(noteInfo.getTitle());
            editorData.setContent(rtfContent);
            JsonElement describes = obj.get("describes");
            if (describes != null && !describes.isJsonNull()) {
                editorData.setDescribe(describes.getAsString());
            }
            JsonElement logo = obj.get("logo");
            if (logo != null && !logo.isJsonNull()) {
                String logoUrl = logo.getAsString();
                // An empty logo string leaves the image list unset, while a non-empty one becomes
                // a one-item list.
                if (!TextUtils.isEmpty(logoUrl)) {
                    ArrayList<String> imgLinks = new ArrayList<>();
                    imgLinks.add(logoUrl);
                    editorData.setImgList(imgLinks);
                }
            }
        }
        return noteInfo;
    }
}
