/*
 * Builds spotlight messages: each body carries the spotlight command and a start, move or end
 * type. json() serializes the body and includes the light's position only for move events.
 */
package com.elnoren.study.screencast.websocket.message;

import com.google.gson.JsonObject;

/**
 * 聚光灯
 */
public class SpotLightBody extends WSBody {
    private double left;
    private double top;

    public SpotLightBody(SpotType type) {
        super();
        this.cmd = SPOT_LIGHT;
        this.type = type.value;
    }

    /**
     * 聚光灯类型
     */
    public enum SpotType {
        START("start"), MOVE("move"), END("end");
        String value;

        SpotType(String value) {
            this.value = value;
        }
    }

    public SpotLightBody(SpotType type, double left, double top) {
        super();
        this.cmd = SPOT_LIGHT;
        this.type = type.value;
        this.left = left;
        this.top = top;
    }

    @Override
    public JsonObject json() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cmd", cmd);
        jsonObject.addProperty("type", type);
        // Only "move" adds left and top. For example, (MOVE, 120.0, 40.0) yields cmd, type "move",
        // left 120.0 and top 40.0, while START or END drop the coordinates.
        if (SpotType.MOVE.value.equals(type)) {
            jsonObject.addProperty("left", left);
            jsonObject.addProperty("top", top);
        }
        return jsonObject;
    }
}
