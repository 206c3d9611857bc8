/*
 * Builds laser-pointer messages: each body carries the shared laser command plus a start, move or
 * end type. json() renders the body for sending and adds the pointer position only to move events.
 */
package com.elnoren.study.screencast.websocket.message;

import com.google.gson.JsonObject;

public class LaserBody extends WSBody {
    private double left;
    private double top;

    public LaserBody(LaserType type) {
        super();
        this.cmd = LASER_PAINTER;
        this.type = type.value;
    }

    /**
     * 激光笔类型
     */
    public enum LaserType {
        START("start"), MOVE("move"), END("end");
        String value;

        LaserType(String value) {
            this.value = value;
        }
    }

    public LaserBody(LaserType type, double left, double top) {
        super();
        this.cmd = LASER_PAINTER;
        this.type = type.value;
        this.left = left;
        this.top = top;
    }

    @Override
    public JsonObject json() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cmd", cmd);
        jsonObject.addProperty("type", type);
        // Start and end events leave out left and top even when the three-argument constructor set
        // them. For example, (MOVE, 0.5, 0.2) gives cmd, type "move", left 0.5 and top 0.2, while
        // (END, 0.5, 0.2) gives only cmd and type.
        if (LaserType.MOVE.value.equals(type)) {
            jsonObject.addProperty("left", left);
            jsonObject.addProperty("top", top);
        }
        return jsonObject;
    }
}
