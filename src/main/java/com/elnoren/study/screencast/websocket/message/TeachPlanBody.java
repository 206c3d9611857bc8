/*
 * Builds teaching-plan tab-change messages that carry a TeachPlanData payload. json() emits only
 * cmd and the content, converting content with Gson reflection so its JSON keys are the field
 * names tabPosition, teachPlanId and type.
 */
package com.elnoren.study.screencast.websocket.message;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * 教学内容切换
 */
public class TeachPlanBody extends WSBody {
    private TeachPlanData content;

    public TeachPlanBody(TeachPlanType type) {
        super();
        this.cmd = TEACH_PLAN_CHANGE_TAG;
    }

    /**
     * 教学计划类型
     */
    public enum TeachPlanType {
        CHANGE_TAB("changeTab");
        String value;

        TeachPlanType(String value) {
            this.value = value;
        }
    }

    public TeachPlanBody(TeachPlanType type, TeachPlanData content) {
        super();
        this.cmd = TEACH_PLAN_CHANGE_TAG;
        this.type = type.value;
        this.content = content;
    }

    @Override
    public JsonObject json() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cmd", cmd);
        // Gson serializes the package-private fields directly, so renaming a TeachPlanData field
        // changes the key the receiver sees.
        jsonObject.add("content", new Gson().toJsonTree(content));
        return jsonObject;
    }

    /**
     * Serializable so a TeachPlanBody can pass through NoticeBody's Parcel, which Java-serializes
     * the whole body.
     */
    public static class TeachPlanData implements Serializable {
        int tabPosition;
        String teachPlanId;
        String type;

        public TeachPlanData(int tabPosition, String teachPlanId, String type) {
            this.tabPosition = tabPosition;
            this.teachPlanId = teachPlanId;
            this.type = type;
        }
    }

}
