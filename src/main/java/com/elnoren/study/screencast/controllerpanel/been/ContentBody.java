/*
 * Holds one audio-control message and turns it into JSON. The caller sets an operation code
 * matching an OptType ordinal, plus urls for START or a time position for DRAG, then calls toJson.
 * toJson always writes type and opt and adds only the extra field that operation needs.
 */
package com.elnoren.study.screencast.controllerpanel.been;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentBody implements Serializable {
    /**
     * 文档类型
     */
    public enum Type {
        /**
         * AUDIO carries code 4, which is the default value of the type field.
         */
        AUDIO(4);

        int value;

        Type(int value) {
            this.value = value;
        }
    }

    /**
     * 操作类型
     */
    public enum OptType {
        /**
         * Only each constant's ordinal is used, as the opt code: CLOSE 0, START 1, PLAY_PAUSE 2,
         * DRAG 3, ADDVOLUME 4, DECVOLUME 5; reordering them changes the codes sent.
         */
        CLOSE, START, PLAY_PAUSE, DRAG, ADDVOLUME, DECVOLUME
    }

    /**
     * 文档类型
     */
    private int type = Type.AUDIO.value;

    /**
     * 操作类型
     */
    private int opt;

    public ContentBody(int opt) {
        this.opt = opt;
    }

    /**
     * 文档url链接地址(开始操作时会有该参数)
     */
    private List<String> urls;

    public int getOpt() {
        return opt;
    }

    public long getTime() {
        return time;
    }

    /**
     * 当前时间位置
     */
    private long time;


    public int getType() {
        return type;
    }

    public List<String> getUrls() {
        return urls;
    }


    public void setOpt(int opt) {
        this.opt = opt;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("opt", opt);
            // Example: opt 1 (START) yields type, opt and urls; opt 3 (DRAG) yields type, opt and
            // time; any other opt yields only type and opt.
            if (opt == OptType.START.ordinal()) {
                object.put("urls", new JSONArray(urls));
            } else if (opt == OptType.DRAG.ordinal()) {
                object.put("time", time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
