/*
 * Holds the on/off switches and send times for five reminder channels, once plainly and once with
 * the _self suffix, and parcels all twenty values. Each channel has an int flag, where 1 means
 * send and 0 means do not, and a long time. The values are written in four blocks of five: flags,
 * times, self flags, self times. Only CREATOR can build an instance from a parcel, because that
 * constructor is private.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  通知发送提醒的相关信息
 *
 */
public class NoticeRemindInfo implements Parcelable {
	
	private int send_msg_sms;//第1种提醒	1发送，0不发
	private int send_msg_email;//第2种提醒	1发送，0不发
	private int send_msg_voice;//第3种提醒	1发送，0不发
	private int send_msg_app;//第4种提醒	1发送，0不发
	private int send_msg_wx;//第5种提醒	1发送，0不发
	
	/**
	 * The time names do not follow the flag names one to one. send_msg_time belongs with
	 * send_msg_sms, while the other four match their flag by channel word: email, voice, app, wx.
	 */
	private long send_msg_time;//第1种提醒发送时间
	private long send_email_time;//第2种提醒发送时间
	private long send_voice_time;//第3种提醒发送时间
	private long send_app_time;//第4种提醒发送时间
	private long send_wx_time;//第5种提醒发送时间
	
	/**
	 * The _self flags mirror the five flags above one for one, in the same channel order, and are
	 * stored without any link to them.
	 */
	private int send_msg_sms_self;//第1种提醒	1发送，0不发
	private int send_msg_email_self;//第2种提醒	1发送，0不发
	private int send_msg_voice_self;//第3种提醒	1发送，0不发
	private int send_msg_app_self;//第4种提醒	1发送，0不发
	private int send_msg_wx_self;//第5种提醒	1发送，0不发
	
	/**
	 * send_msg_time_self pairs with send_msg_sms_self in the same way that send_msg_time pairs
	 * with send_msg_sms.
	 */
	private long send_msg_time_self;//第1种提醒发送时间
	private long send_email_time_self;//第2种提醒发送时间
	private long send_voice_time_self;//第3种提醒发送时间
	private long send_app_time_self;//第4种提醒发送时间
	private long send_wx_time_self;//第5种提醒发送时间
	
	public int describeContents() {
		return 0;
	}
	/**
	 * The getters and setters are sorted by name rather than by channel, so the accessors for one
	 * channel are spread apart. Find a value by its channel word and whether it has the _self
	 * suffix.
	 */
	public long getSend_app_time() {
		return send_app_time;
	}
	public long getSend_app_time_self() {
		return send_app_time_self;
	}
	public long getSend_email_time() {
		return send_email_time;
	}
	public long getSend_email_time_self() {
		return send_email_time_self;
	}
	public int getSend_msg_app() {
		return send_msg_app;
	}
	public int getSend_msg_app_self() {
		return send_msg_app_self;
	}
	public int getSend_msg_email() {
		return send_msg_email;
	}
	public int getSend_msg_email_self() {
		return send_msg_email_self;
	}
	public int getSend_msg_sms() {
		return send_msg_sms;
	}
	public int getSend_msg_sms_self() {
		return send_msg_sms_self;
	}
	public long getSend_msg_time() {
		return send_msg_time;
	}
	public long getSend_msg_time_self() {
		return send_msg_time_self;
	}
	public int getSend_msg_voice() {
		return send_msg_voice;
	}
	public int getSend_msg_voice_self() {
		return send_msg_voice_self;
	}
	public int getSend_msg_wx() {
		return send_msg_wx;
	}
	public int getSend_msg_wx_self() {
		return send_msg_wx_self;
	}
	public long getSend_voice_time() {
		return send_voice_time;
	}
	public long getSend_voice_time_self() {
		return send_voice_time_self;
	}
	public long getSend_wx_time() {
		return send_wx_time;
	}
	public long getSend_wx_time_self() {
		return send_wx_time_self;
	}
	public void setSend_app_time(long send_app_time) {
		this.send_app_time = send_app_time;
	}
	public void setSend_app_time_self(long send_app_time_self) {
		this.send_app_time_self = send_app_time_self;
	}
	public void setSend_email_time(long send_email_time) {
		this.send_email_time = send_email_time;
	}
	public void setSend_email_time_self(long send_email_time_self) {
		this.send_email_time_self = send_email_time_self;
	}
	public void setSend_msg_app(int send_msg_app) {
		this.send_msg_app = send_msg_app;
	}
	public void setSend_msg_app_self(int send_msg_app_self) {
		this.send_msg_app_self = send_msg_app_self;
	}
	public void setSend_msg_email(int send_msg_email) {
		this.send_msg_email = send_msg_email;
	}
	public void setSend_msg_email_self(int send_msg_email_self) {
		this.send_msg_email_self = send_msg_email_self;
	}
	public void setSend_msg_sms(int send_msg_sms) {
		this.send_msg_sms = send_msg_sms;
	}
	public void setSend_msg_sms_self(int send_msg_sms_self) {
		this.send_msg_sms_self = send_msg_sms_self;
	}
	public void setSend_msg_time(long send_msg_time) {
		this.send_msg_time = send_msg_time;
	}
	public void setSend_msg_time_self(long send_msg_time_self) {
		this.send_msg_time_self = send_msg_time_self;
	}
	public void setSend_msg_voice(int send_msg_voice) {
		this.send_msg_voice = send_msg_voice;
	}
	public void setSend_msg_voice_self(int send_msg_voice_self) {
		this.send_msg_voice_self = send_msg_voice_self;
	}
	public void setSend_msg_wx(int send_msg_wx) {
		this.send_msg_wx = send_msg_wx;
	}
	public void setSend_msg_wx_self(int send_msg_wx_self) {
		this.send_msg_wx_self = send_msg_wx_self;
	}
	public void setSend_voice_time(long send_voice_time) {
		this.send_voice_time = send_voice_time;
	}
	public void setSend_voice_time_self(long send_voice_time_self) {
		this.send_voice_time_self = send_voice_time_self;
	}
	public void setSend_wx_time(long send_wx_time) {
		this.send_wx_time = send_wx_time;
	}
	public void setSend_wx_time_self(long send_wx_time_self) {
		this.send_wx_time_self = send_wx_time_self;
	}
	/**
	 * Every block of five keeps the channel order sms, email, voice, app, wx. The reading
	 * constructor relies on both the block order and the channel order within each block.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.send_msg_sms);
		dest.writeInt(this.send_msg_email);
		dest.writeInt(this.send_msg_voice);
		dest.writeInt(this.send_msg_app);
		dest.writeInt(this.send_msg_wx);
		// The times switch to writeLong here. Reading one of them with readInt would misalign
		// every value after it.
		dest.writeLong(this.send_msg_time);
		dest.writeLong(this.send_email_time);
		dest.writeLong(this.send_voice_time);
		dest.writeLong(this.send_app_time);
		dest.writeLong(this.send_wx_time);
		// The self flags follow all five plain times, not the plain flags, so the sixth int in the
		// stream is send_msg_sms_self.
		dest.writeInt(this.send_msg_sms_self);
		dest.writeInt(this.send_msg_email_self);
		dest.writeInt(this.send_msg_voice_self);
		dest.writeInt(this.send_msg_app_self);
		dest.writeInt(this.send_msg_wx_self);
		// The last block holds the five self times in channel order, ending with send_wx_time_self
		// as the twentieth value.
		dest.writeLong(this.send_msg_time_self);
		dest.writeLong(this.send_email_time_self);
		dest.writeLong(this.send_voice_time_self);
		dest.writeLong(this.send_app_time_self);
		dest.writeLong(this.send_wx_time_self);
		
	}
	/**
	 * Leaves every flag at 0, meaning no reminder on any channel, and every time at 0 until a
	 * setter changes them.
	 */
	public NoticeRemindInfo() {
		super();
	}
	
	public static final Parcelable.Creator<NoticeRemindInfo> CREATOR = new Parcelable.Creator<NoticeRemindInfo>() {
		public NoticeRemindInfo createFromParcel(Parcel in) {
			return new NoticeRemindInfo(in);
		}

		public NoticeRemindInfo[] newArray(int size) {
			return new NoticeRemindInfo[size];
		}
	};

	/**
	 * Private, so outside code rebuilds instances only through CREATOR. The reads follow the same
	 * four blocks and channel order that writeToParcel uses.
	 */
	private NoticeRemindInfo(Parcel in) {
		this.send_msg_sms = in.readInt();
		this.send_msg_email = in.readInt();
		this.send_msg_voice = in.readInt();
		this.send_msg_app = in.readInt();
		this.send_msg_wx = in.readInt();
		
		// The five plain times are read as longs, in the same channel order as the flags above
		// them.
		this.send_msg_time = in.readLong();
		this.send_email_time = in.readLong();
		this.send_voice_time = in.readLong();
		this.send_app_time = in.readLong();
		this.send_wx_time = in.readLong();
		
		// The self flags come after all five plain times, matching the writer.
		this.send_msg_sms_self = in.readInt();
		this.send_msg_email_self = in.readInt();
		this.send_msg_voice_self = in.readInt();
		this.send_msg_app_self = in.readInt();
		this.send_msg_wx_self = in.readInt();
		
		this.send_msg_time_self = in.readLong();
		this.send_email_time_self = in.readLong();
		this.send_voice_time_self = in.readLong();
		this.send_app_time_self = in.readLong();
		this.send_wx_time_self = in.readLong();
	}
	

}
