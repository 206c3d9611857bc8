package com.elnoren.mobile.course.suke;

/**
 * The class-tool settings a screen recording is started with (the page's funConfig JSON); the
 * recording takes its video name from the PPT being taught.
 */
public class FunConfig {
    private String pptName;

    public String getPptName() {
        return pptName;
    }

    public void setPptName(String pptName) {
        this.pptName = pptName;
    }
}
