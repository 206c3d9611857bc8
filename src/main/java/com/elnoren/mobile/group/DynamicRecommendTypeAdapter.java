/*
 * Turns one JSON object into a DynamicRecommend by hand: the scalar fields are copied with
 * defaults, and then the attachment, which arrives as a JSON string, is parsed again into the
 * nested type chosen by type. Gson calls deserialize when this adapter is registered for
 * DynamicRecommend. The typeOfT and context arguments are not used, and each nested parse uses a
 * new Gson with default field mapping.
 */
package com.elnoren.mobile.group;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class DynamicRecommendTypeAdapter implements JsonDeserializer<DynamicRecommend> {
    @Override
    public DynamicRecommend deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null) {
            return null;
        }
        DynamicRecommend dynamicRecommend = new DynamicRecommend();
        JsonObject jobj = json.getAsJsonObject();
        JsonElement jtype = jobj.get("type");
        // Each scalar key is optional: when it is absent, the ints default to 0 and the strings to
        // an empty string, so the setters below always receive a value.
        int type = 0;
        if (jtype != null) {
            type = jtype.getAsInt();
        }
        JsonElement jpuid = jobj.get("puid");
        int puid = 0;
        if (jpuid != null) {
            puid = jpuid.getAsInt();
        }
        JsonElement juname = jobj.get("uname");
        String uname = "";
        if (juname != null) {
            uname = juname.getAsString();
        }
        JsonElement jtitle = jobj.get("title");
        String title = "";
        if (jtitle != null) {
            title = jtitle.getAsString();
        }
        JsonElement jcontent = jobj.get("content");
        String content = "";
        if (jcontent != null) {
            content = jcontent.getAsString();
        }
        JsonElement jrelationId = jobj.get("relationId");
        String relationId = "";
        if (jrelationId != null) {
            relationId = jrelationId.getAsString();
        }
        dynamicRecommend.setType(type);
        dynamicRecommend.setContent(content);
        dynamicRecommend.setPuid(puid);
        dynamicRecommend.setUname(uname);
        dynamicRecommend.setTitle(title);
        dynamicRecommend.setRelationId(relationId);
        // the attachment is a JSON string whose shape depends on the type
        JsonElement jattachment = jobj.get("attachment");
        // A missing or JSON-null attachment becomes null here, which skips all nested parsing and
        // leaves every nested object unset.
        JsonPrimitive jsonPrimitive = (jattachment == null || jattachment.isJsonNull()) ? null : (JsonPrimitive) jattachment;
        if (jsonPrimitive != null) {
            // The type decides the target class: 1 gives a topic, 4 a note, 5 a group, 100000001
            // or 100000006 a subject and 200000001 person info. Any other type ignores the
            // attachment.
            if (type == 1) {
                DynamicTopic dynamicTopic = new Gson().fromJson(jsonPrimitive.getAsString(), DynamicTopic.class);
                // Only a non-null parse result is stored, so a parse that yields null leaves the
                // field null.
                if (dynamicTopic != null) {
                    dynamicRecommend.setDynamicTopic(dynamicTopic);
                }
            } else if (type == 4) {
                DynamicNote dynamicNote = new Gson().fromJson(jsonPrimitive.getAsString(), DynamicNote.class);
                if (dynamicNote != null) {
                    dynamicRecommend.setDynamicNote(dynamicNote);
                }
            } else if (type == 5) {
                DynamicGroup dynamicGroup = new Gson().fromJson(jsonPrimitive.getAsString(), DynamicGroup.class);
                if (dynamicGroup != null) {
                    dynamicRecommend.setDynamicGroup(dynamicGroup);
                }
            } else if (type == 100000001 || type == 100000006) {
                DynamicSubject dynamicSubject = new Gson().fromJson(jsonPrimitive.getAsString(), DynamicSubject.class);
                if (dynamicSubject != null) {
                    dynamicRecommend.setDynamicSubject(dynamicSubject);
                }
            } else if (type == 200000001) {
                DynamicPersonInfo dynamicPersonInfo = new Gson().fromJson(jsonPrimitive.getAsString(), DynamicPersonInfo.class);
                if (dynamicPersonInfo != null) {
                    dynamicRecommend.setDynamicPersonInfo(dynamicPersonInfo);
                }
            }
        }
        // The result always has its scalar fields set, even when no nested object matched.
        return dynamicRecommend;
    }
}
