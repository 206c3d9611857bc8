package com.elnoren.fanya.common.model;

/**
 * 知识点资源: an attachment of a chapter node (the "attachment" entries of a knowledge); objectid
 * names the file on the cloud.
 */
public class Attachment extends BaseGearBean {

    private static final long serialVersionUID = 1L;
    public String objectid;
    public String name;
    public String type;
}
