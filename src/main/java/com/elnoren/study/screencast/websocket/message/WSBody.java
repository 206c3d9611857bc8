/*
 * Base of the outgoing websocket bodies: it holds the command names and the cmd and type fields
 * that subclass constructors fill in, and each subclass renders these through json().
 */
package com.elnoren.study.screencast.websocket.message;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * 消息体
 */
public abstract class WSBody<T> implements Serializable {
    protected final static String LASER_PAINTER = "laserPPT";
    protected final static String SPOT_LIGHT = "spotLight";
    protected final static String TEACH_PLAN_CHANGE_TAG = "teachPlan";
    protected String cmd;
    protected String type;
    private T content;

    public abstract JsonObject json();
}
