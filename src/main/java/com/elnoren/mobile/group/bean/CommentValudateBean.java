/*
 * Carries one message-center entry as a mutable bean that can cross an Android Parcel. The
 * protected constructor that reads a Parcel and writeToParcel handle the same nineteen fields in
 * the same order: ints, strings, one string list and two longs. That shared order is the only
 * contract between the two methods. Each setter stores its value unchecked, so codes such as
 * msgtype, status, ischeck and isread can hold any int.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

/**
 * A message of the group message center (a join request, an invitation or a notice): who sent it to whom, for which group, its category, read and handled state, and times.
 */
public class CommentValudateBean implements Parcelable {
    private int id;
    private String msg;
    private int msgtype;
    private int cataid;
    private String cataname;
    /**
     * status, ischeck and isread are separate ints that start at 0 in a new bean. No setter keeps
     * them consistent with each other.
     */
    private int status;
    private int ischeck;
    private int isread;
    private int gid;
    private String gname;
    private String name;
    private String fname;
    private int sender;
    private String sendername;
    private String senderlogo;
    private String receivename;
    /**
     * Sent with writeStringList and rebuilt with createStringArrayList. A null list comes back as
     * null, and a non-null one comes back as a new ArrayList holding the same strings.
     */
    private List<String> logos;
    /**
     * Both times start at 0 in a new bean. The class adds no unit or conversion of its own.
     */
    private long sendtime;
    private long disposetime;

    public CommentValudateBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must go in at
     * the same position in both methods, or every value after it is read from the wrong place.
     */
    protected CommentValudateBean(Parcel in) {
        id = in.readInt();
        msg = in.readString();
        msgtype = in.readInt();
        cataid = in.readInt();
        cataname = in.readString();
        status = in.readInt();
        ischeck = in.readInt();
        isread = in.readInt();
        gid = in.readInt();
        gname = in.readString();
        name = in.readString();
        fname = in.readString();
        sender = in.readInt();
        sendername = in.readString();
        senderlogo = in.readString();
        receivename = in.readString();
        logos = in.createStringArrayList();
        sendtime = in.readLong();
        disposetime = in.readLong();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public int getCataid() {
        return cataid;
    }

    public void setCataid(int cataid) {
        this.cataid = cataid;
    }

    public String getCataname() {
        return cataname;
    }

    public void setCataname(String cataname) {
        this.cataname = cataname;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIscheck() {
        return ischeck;
    }

    public void setIscheck(int ischeck) {
        this.ischeck = ischeck;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getGname() {
        return gname;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public int getSender() {
        return sender;
    }

    public void setSender(int sender) {
        this.sender = sender;
    }

    public String getSendername() {
        return sendername;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    public String getSenderlogo() {
        return senderlogo;
    }

    public void setSenderlogo(String senderlogo) {
        this.senderlogo = senderlogo;
    }

    public String getReceivename() {
        return receivename;
    }

    public void setReceivename(String receivename) {
        this.receivename = receivename;
    }

    public List<String> getLogos() {
        return logos;
    }

    /**
     * Stores the caller's list object, not a copy, so later changes to that list show through
     * getLogos.
     */
    public void setLogos(List<String> logos) {
        this.logos = logos;
    }

    public long getSendtime() {
        return sendtime;
    }

    public void setSendtime(long sendtime) {
        this.sendtime = sendtime;
    }

    public long getDisposetime() {
        return disposetime;
    }

    public void setDisposetime(long disposetime) {
        this.disposetime = disposetime;
    }

    /**
     * Returns 0 because no field holds a file descriptor that would need special handling in a
     * Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field. For example, moving
        // gid after gname would make the reader take gname's bytes as an int.
        dest.writeInt(id);
        dest.writeString(msg);
        dest.writeInt(msgtype);
        dest.writeInt(cataid);
        dest.writeString(cataname);
        dest.writeInt(status);
        dest.writeInt(ischeck);
        dest.writeInt(isread);
        dest.writeInt(gid);
        dest.writeString(gname);
        dest.writeString(name);
        dest.writeString(fname);
        dest.writeInt(sender);
        dest.writeString(sendername);
        dest.writeString(senderlogo);
        dest.writeString(receivename);
        dest.writeStringList(logos);
        dest.writeLong(sendtime);
        dest.writeLong(disposetime);
    }

    /**
     * Parcelable creator that Android calls to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CommentValudateBean> CREATOR = new Creator<CommentValudateBean>() {
        @Override
        public CommentValudateBean createFromParcel(Parcel in) {
            return new CommentValudateBean(in);
        }

        @Override
        public CommentValudateBean[] newArray(int size) {
            return new CommentValudateBean[size];
        }
    };
}
