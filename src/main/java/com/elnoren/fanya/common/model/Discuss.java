/*
 * Represents a discussion entry whose public fields hold its data. Of its three list fields,
 * parseJsonData fills only praisePersonList, by parsing the "data" array of the bean's JSON with a
 * GearBeanParser.
 */
package com.elnoren.fanya.common.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class Discuss extends BaseGearBean {
    private static final long serialVersionUID = 3958422247339008316L;
    public long createtime;
    public String creatorid;
    public boolean isnew;
    public String content;
    public String knowledgeid;
    public String title;
    /**
     * Starts at -1 and changes only through setCurUserPraise.
     */
    private int curUserPraise = -1;
    public boolean isdelicate;
    public String data;
    public int replycount;
    public long lastreplytime;
    public String chaoxingid;
    public String creatorname;
    public String creatorphoto;
    public long lastmodifytime;
    public int role;
    public int top;
    public int praisecount;
    public int ask;
    public String lastmodifierid;
    public String lastmodifiername;
    public String clazzid;

    public ArrayList<DiscussReply> replyList = new ArrayList<>();
    public ArrayList<Knowledge> chapterList = new ArrayList<>();//章节列表
    /**
     * Unlike the two lists above, this one starts null and gets a value only when parseJsonData
     * succeeds.
     */
    public ArrayList<DiscussPraisePerson> praisePersonList;

    public Discuss() {
    }

    public int getCurUserPraise() {
        return curUserPraise;
    }

    @Override
    public void parseJsonData() {
        GearBeanParser<DiscussPraisePerson> praisePersonParser = new GearBeanParser<DiscussPraisePerson>(DiscussPraisePerson.class);
        JSONObject jsonObject = getJsonData();
        // A missing or non-array "data" key makes getJSONArray throw, and a null JSON object
        // throws too; the catch prints the trace and leaves praisePersonList as it was.
        try {
            praisePersonList = praisePersonParser.parseArray(jsonObject.getJSONArray("data"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCurUserPraise(int curUserPraise) {
        this.curUserPraise = curUserPraise;
    }
}
