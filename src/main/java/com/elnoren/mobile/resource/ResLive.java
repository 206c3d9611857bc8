package com.elnoren.mobile.resource;

import com.elnoren.mobile.live.LiveParams;

/**
 * A live saved as a resource (cataid 100000022). Its content is the live's parameters, so it is
 * turned back into LiveParams by a JSON round trip when opened; on top of them it carries how
 * the live shows in lists: title, sub title, logo, the live's state (0 coming, 1 on air, else a
 * replay) and the toolbar type of the chat card it forwards as.
 */
public class ResLive extends LiveParams {
    private String title;
    private String subTitle;
    private String logo;
    private int liveState;
    private int toolbarType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getLiveState() {
        return liveState;
    }

    public void setLiveState(int liveState) {
        this.liveState = liveState;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }
}
