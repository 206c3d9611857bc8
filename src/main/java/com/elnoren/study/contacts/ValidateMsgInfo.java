/*
 * Holds one message record (id, sender, receiver, text, an int status and an insert time) plus
 * display details of the other party and an optional UserFlowerData. It passes all of these
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor handle
 * twelve strings and primitives in one fixed order, followed by the nested UserFlowerData.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.flower.UserFlowerData;

public class ValidateMsgInfo implements Parcelable {

	private String id;
	private String sender;
	private String receiver;
	private String msg;
	private int status;
	private long inserttime;

	// 附加属性
	private String alias;// 别名
	private String pic;// 头像
	private String other;// 对方ID
	private String othername;// 对方名字
	private String otherschoolid;// 对方单位ID
	private String otherschoolname;// 对方单位名字

    /**
     * This nested Parcelable is written last and may be null, because writeParcelable and
     * readParcelable both handle a null value.
     */
    private UserFlowerData userFlowerData;

	public ValidateMsgInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAlias() {
		return alias;
	}

	public String getId() {
		return id;
	}

	public long getInserttime() {
		return inserttime;
	}

	public String getMsg() {
		return msg;
	}

	public String getOther() {
		return other;
	}

	public String getOthername() {
		return othername;
	}

	public String getOtherschoolid() {
		return otherschoolid;
	}

	public String getOtherschoolname() {
		return otherschoolname;
	}

	public String getPic() {
		return pic;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getSender() {
		return sender;
	}

	public int getStatus() {
		return status;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInserttime(long inserttime) {
		this.inserttime = inserttime;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public void setOthername(String othername) {
		this.othername = othername;
	}

	public void setOtherschoolid(String otherschoolid) {
		this.otherschoolid = otherschoolid;
	}

	public void setOtherschoolname(String otherschoolname) {
		this.otherschoolname = otherschoolname;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setStatus(int status) {
		this.status = status;
	}

    public void setUserFlowerData(UserFlowerData userFlowerData) {
        this.userFlowerData = userFlowerData;
    }

    public UserFlowerData getUserFlowerData() {
        return userFlowerData;
    }

    @Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is four strings, an int, a long, six strings, then the nested parcelable, and
		// this is the contract with the Parcel constructor. Adding or moving a field on one side
		// only shifts every later read.
		dest.writeString(id);
		dest.writeString(sender);
		dest.writeString(receiver);
		dest.writeString(msg);
		dest.writeInt(status);
		dest.writeLong(inserttime);
		dest.writeString(alias);
		dest.writeString(pic);
		dest.writeString(other);
		dest.writeString(othername);
		dest.writeString(otherschoolid);
		dest.writeString(otherschoolname);
		// flags is passed on so the nested object is written with the same write flags as its
		// container.
		dest.writeParcelable(userFlowerData, flags);

	}

	public ValidateMsgInfo(Parcel in) {
		this.id = in.readString();
		this.sender = in.readString();
		this.receiver = in.readString();
		this.msg = in.readString();
		this.status = in.readInt();
		this.inserttime = in.readLong();

		this.alias = in.readString();
		this.pic = in.readString();
		this.other = in.readString();
		this.othername = in.readString();
		this.otherschoolid = in.readString();
		this.otherschoolname = in.readString();
		// The class loader of UserFlowerData is supplied because readParcelable needs a loader
		// that can resolve the stored class name. The framework's default loader may not find
		// application classes.
		this.userFlowerData=in.readParcelable(UserFlowerData.class.getClassLoader());
	}

	/**
	 * The framework and Parcel.createTypedArrayList use this to rebuild instances. newArray only
	 * allocates.
	 */
	public static final Parcelable.Creator<ValidateMsgInfo> CREATOR = new Parcelable.Creator<ValidateMsgInfo>() {
		public ValidateMsgInfo createFromParcel(Parcel source) {
			return new ValidateMsgInfo(source);
		}

		public ValidateMsgInfo[] newArray(int size) {
			return new ValidateMsgInfo[size];
		}
	};

}
