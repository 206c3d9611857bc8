/*
 * Gson deserializer that builds a SelPersonInfo from a JSON object. Six named arrays are parsed
 * element by element into the typed lists that the new SelPersonInfo already holds. The
 * selDataInfo array then becomes SelReceiverInfo entries, each with an obj whose class is chosen
 * by a numeric type field.
 */
package com.elnoren.mobile.notify;

import android.os.Parcelable;

import app.json.JsonUtils;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelDataInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SelPersonInfoTypeAdapter implements JsonDeserializer<SelPersonInfo> {

    @Override
    public SelPersonInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Any element that is not a JSON object makes getAsJsonObject throw.
        if (json == null) return null;
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        JsonObject jsonObject = json.getAsJsonObject();
        fillList(jsonObject, "list_person", selPersonInfo.list_person, ContactPersonInfo.class);
        fillList(jsonObject, "list_chat_group", selPersonInfo.list_chat_group, AttChatGroup.class);
        fillList(jsonObject, "list_clazz", selPersonInfo.list_clazz, Clazz.class);
        fillList(jsonObject, "list_group", selPersonInfo.list_group, Group.class);
        fillList(jsonObject, "list_dept", selPersonInfo.list_dept, ContactsDepartmentInfo.class);
        fillList(jsonObject, "list_common", selPersonInfo.list_common, CommonReceiver.class);

        SelDataInfo selDataInfo = selPersonInfo.getSelDataInfo();
        // Clearing first ensures the result holds only the entries parsed below.
        selDataInfo.clear();
        JsonArray arrayList = jsonObject.getAsJsonArray("selDataInfo");
        if (arrayList != null && arrayList.size() > 0) {
            for (int i = 0; i < arrayList.size(); i++) {
                // Each array element must be a JSON object, otherwise getAsJsonObject throws.
                selDataInfo.addItem(parseReceiver(arrayList.get(i).getAsJsonObject()));
            }
        }
        return selPersonInfo;
    }

    /**
     * Appends parsed elements to the given list and does not replace it. A null list, a missing
     * key or an empty array leaves the list unchanged, and elements that deserialize to null are
     * skipped.
     */
    public final void fillList(JsonObject jsonObject, String name,
                               SelPersonInfo.ArrayListObj list, Class<? extends Parcelable> clazz) {
        if (list != null) {
            JsonArray jsonArray = jsonObject.getAsJsonArray(name);
            if (jsonArray != null && jsonArray.size() != 0) {
                for (int i = 0, count = jsonArray.size(); i < count; i++) {
                    JsonElement jsonElement = jsonArray.get(i);
                    if (jsonElement == null) continue;
                    Parcelable element = JsonUtils.getGson().fromJson(jsonElement, clazz);
                    if (element != null)
                        list.add(element);
                }
            }
        }
    }

    /**
     * The type numbering here is 1 person, 2 group, 3 department, 4 chat group, 5 class and 6
     * common receiver, which differs from NotifyHistory target types. For example,
     * {"type":3,"obj":{...}} yields a ContactsDepartmentInfo. A missing type becomes 0 and a
     * missing obj leaves obj unset, as does any type outside 1 to 6.
     */
    public final SelReceiverInfo parseReceiver(JsonObject jsonObject) {
        SelReceiverInfo selReceiverInfo = new SelReceiverInfo();
        JsonElement jsonElement = jsonObject.get("type");
        int type = jsonElement != null ? jsonElement.getAsInt() : 0;
        selReceiverInfo.setType(type);

        jsonElement = jsonObject.get("obj");
        if (jsonElement != null) {
            Parcelable item = null;
            if (type == 1) {
                // These branches use a fresh default Gson rather than the JsonUtils.getGson()
                // instance that fillList uses.
                item = new Gson().fromJson(jsonElement, ContactPersonInfo.class);
            } else if (type == 3) {
                item = new Gson().fromJson(jsonElement, ContactsDepartmentInfo.class);
            } else if (type == 2) {
                item = new Gson().fromJson(jsonElement, Group.class);
            } else if (type == 4) {
                item = new Gson().fromJson(jsonElement, AttChatGroup.class);
            } else if (type == 5) {
                item = new Gson().fromJson(jsonElement, Clazz.class);
            } else if (type == 6) {
                item = new Gson().fromJson(jsonElement, CommonReceiver.class);
            }
            if (item != null) {
                selReceiverInfo.setObj(item);
            }
        }
        return selReceiverInfo;
    }
}
