/*
 * Parcelable holder for a menu entry's three strings: a display name, an operate type and a logo
 * URL.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LearnCommMenu  implements Parcelable {	    
	
	private String showName;
    
    private String operateType; 
    
    private String logoUrl;


    public LearnCommMenu() {		
	}
	
	/**
	 * Reads the three strings in the order writeToParcel writes them. Any of them may be null,
	 * since writeString and readString carry null through.
	 */
	public LearnCommMenu(Parcel in) {
		this.showName = in.readString();
		this.operateType = in.readString();
		this.logoUrl = in.readString();

	}	
	
	public static final Parcelable.Creator<LearnCommMenu> CREATOR
			= new Parcelable.Creator<LearnCommMenu>() {
		public LearnCommMenu createFromParcel(Parcel in) {
			return new LearnCommMenu(in);
		}

		public LearnCommMenu[] newArray(int size) {
			return new LearnCommMenu[size];
		}
	};
 
	public int describeContents() {
		return 0;
	}

	/**
	 * This order is the parcel format; change it only together with the Parcel constructor.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(showName);
		out.writeString(operateType);
		out.writeString(logoUrl);
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String pShowName) {
		showName = pShowName;
	}

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String pOperateType) {
		operateType = pOperateType;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String pLogoUrl) {
		logoUrl = pLogoUrl;
	}
    
	
	
}
