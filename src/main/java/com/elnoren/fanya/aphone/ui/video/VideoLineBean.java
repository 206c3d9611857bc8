/*
 * Serializable holder for one video line: a name, a URL and integer source type, resolution and
 * network type, each with a plain getter and setter. The URL setter is the only one that changes
 * its input.
 */
package com.elnoren.fanya.aphone.ui.video;

import java.io.Serializable;

public class VideoLineBean implements Serializable {

    /**
     * A fixed serial version keeps instances that were serialized earlier readable after the class
     * changes.
     */
    private static final long serialVersionUID = -2785348703280024924L;

    private String px;

    private String line;

    private String lineName;

    private String lineUrl;

    private int sourcetype;

    private int resolution;

    private int networkType;

    public void setPx(String px) {
        this.px = px;
    }

    public String getPx() {
        return this.px;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getLine() {
        return this.line;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getLineName() {
        return this.lineName;
    }

    /**
     * Every single quote is stripped before the URL is stored, so 'abc' is kept as abc. A null URL
     * is stored as null.
     */
    public void setLineUrl(String lineUrl) {
        // 去掉链接中的单引号
        if(lineUrl !=  null) lineUrl = lineUrl.replaceAll("'", "");
        this.lineUrl = lineUrl;
    }

    public String getLineUrl() {
        return this.lineUrl;
    }


    public void setSourcetype(int sourcetype) {
        this.sourcetype = sourcetype;
    }

    public int getSourcetype() {
        return this.sourcetype;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getResolution() {
        return resolution;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

}
