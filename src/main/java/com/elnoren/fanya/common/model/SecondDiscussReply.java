package com.elnoren.fanya.common.model;

/**
 * A second-level reply of a DiscussReply ("secondresults").
 */
public class SecondDiscussReply extends BaseGearBean {

    private static final long serialVersionUID = 1L;
    public long createtime;
    public String creatorid;
    public String creatorname;
    public String content;
}
