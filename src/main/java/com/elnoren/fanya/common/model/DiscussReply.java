/*
 * Holds one reply to a discussion; parseJsonData turns the "secondresults" JSON array into
 * list_secondresults of SecondDiscussReply beans.
 */
package com.elnoren.fanya.common.model;

import java.util.ArrayList;

import org.json.JSONArray;

public class DiscussReply extends BaseGearBean{

    private static final long serialVersionUID = -2474316784844668444L;
    public long createtime;
    public String creatorid;
    public String content;
    public int role;
    public int essence;//是否是精华贴
    public String chaoxingid;
    public String creatorname;
    public String secondresults;
    public ArrayList<SecondDiscussReply> list_secondresults;

    public DiscussReply() {
    }

    @Override
    public void parseJsonData() {
        // optJSONArray returns null instead of throwing when the key is absent or not an array,
        // and parseArray then receives that null.
        JSONArray jsonArray = getJsonData().optJSONArray("secondresults");
        GearBeanParser<SecondDiscussReply> replyGearBeanParser = new GearBeanParser<>(SecondDiscussReply.class);
        list_secondresults = replyGearBeanParser.parseArray(jsonArray);
    }



}
