/*
 * Wraps a ContentBody in an envelope whose cmd defaults to resourceToScreen; json nests the
 * content's own toJson output under the content key.
 */
package com.elnoren.study.screencast.controllerpanel.been;

import java.io.Serializable;

import org.json.JSONObject;

public class PanelBody implements Serializable {
    /**
     * 资源到屏幕操作
     */
    protected static final String RESOURCE_TOSCREEN = "resourceToScreen";
    /**
     * 操作类型资源在屏幕上页面操作
     */
    private String cmd = RESOURCE_TOSCREEN;
    /**
     * 操作内容
     */
    private ContentBody content;

    public PanelBody(ContentBody content) {
        this.content = content;
    }

    public String getCmd() {
        return cmd;
    }

    public ContentBody getContent() {
        return content;
    }

    public JSONObject json() {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", cmd);
            // If content is null, the resulting NullPointerException is caught below, so the
            // returned object holds only cmd.
            object.put("content", content.toJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }


    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setContent(ContentBody content) {
        this.content = content;
    }
}
