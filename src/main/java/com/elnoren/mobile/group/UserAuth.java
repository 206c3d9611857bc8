/*
 * Bundles three authority objects into one Parcelable so they can be passed together; each is
 * nested with writeParcelable and restored with readParcelable in the same order, and a null
 * member comes back as null.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class UserAuth implements Parcelable{
	private OperationAuth operationAuth;
	private GroupAuth groupAuth;
	private ReplyAuth replyAuth;
	
	public GroupAuth getGroupAuth() {
		return groupAuth;
	}
	public OperationAuth getOperationAuth() {
		return operationAuth;
	}
	public ReplyAuth getReplyAuth() {
		return replyAuth;
	}
	public void setGroupAuth(GroupAuth groupAuth) {
		this.groupAuth = groupAuth;
	}
	public void setOperationAuth(OperationAuth operationAuth) {
		this.operationAuth = operationAuth;
	}
	public void setReplyAuth(ReplyAuth replyAuth) {
		this.replyAuth = replyAuth;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The three nested objects are written in this order and must be read back in the same
		// order by the Parcel constructor.
		dest.writeParcelable(operationAuth, flags);
		dest.writeParcelable(groupAuth, flags);
		dest.writeParcelable(replyAuth, flags);
		
	}
	public static final Parcelable.Creator<UserAuth> CREATOR=new Parcelable.Creator<UserAuth>(){
		@Override
		public UserAuth createFromParcel(Parcel source) {
			return new UserAuth(source);
		}

		@Override
		public UserAuth[] newArray(int size) {
			return new UserAuth[size];
		}
		
	};
	public UserAuth(Parcel source){
		// Each read uses the class loader of its own expected type so the platform can find that
		// type's CREATOR.
		operationAuth=source.readParcelable(OperationAuth.class.getClassLoader());
		groupAuth=source.readParcelable(GroupAuth.class.getClassLoader());
		replyAuth=source.readParcelable(ReplyAuth.class.getClassLoader());		
	}
	public UserAuth(){
		
	}
}
