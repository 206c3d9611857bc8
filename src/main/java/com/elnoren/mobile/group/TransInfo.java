/*
 * Holds one record of twenty-one string and int values and moves it between Android components
 * through a Parcel. writeToParcel flattens the fields in a fixed sequence, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same sequence, so the two lists
 * must stay aligned field for field. Instances can also be built with the no-arg constructor and
 * the setters, which do no checking, so any value, null included for the strings, passes through
 * unchanged.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implementing Parcelable lets instances travel in an Intent or Bundle; CREATOR below is what the
 * platform uses to rebuild them.
 */
public class TransInfo implements Parcelable{
	/**
	 * The String fields start as null and may stay null; writeString and readString carry a null
	 * across the parcel as null.
	 */
	private String aid;
	private String appid;
	private String appname;
	private String appurl;
	/**
	 * The int fields start at 0 after the no-arg constructor, so after a round trip an unset value
	 * and an explicit 0 cannot be told apart.
	 */
	private int available;
	private int bind;
	private String cataid;
	private String description;
	private int isWebapp;
	private String loginUrl;
	private String loginkey;
	private String logopath;
	private int logoshowtype;
	private int needLogin;
	private int needRegist;
	private int norder;
	private String otherConfig;
	private String properties;
	private int rights;
	private String usable;
	private int useClientTool;
	
	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getAppname() {
		return appname;
	}
	public void setAppname(String appname) {
		this.appname = appname;
	}
	public String getAppurl() {
		return appurl;
	}
	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}
	public int getAvailable() {
		return available;
	}
	public void setAvailable(int available) {
		this.available = available;
	}
	public int getBind() {
		return bind;
	}
	public void setBind(int bind) {
		this.bind = bind;
	}
	public String getCataid() {
		return cataid;
	}
	public void setCataid(String cataid) {
		this.cataid = cataid;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getIsWebapp() {
		return isWebapp;
	}
	public void setIsWebapp(int isWebapp) {
		this.isWebapp = isWebapp;
	}
	public String getLoginUrl() {
		return loginUrl;
	}
	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}
	public String getLoginkey() {
		return loginkey;
	}
	public void setLoginkey(String loginkey) {
		this.loginkey = loginkey;
	}
	public String getLogopath() {
		return logopath;
	}
	public void setLogopath(String logopath) {
		this.logopath = logopath;
	}
	public int getLogoshowtype() {
		return logoshowtype;
	}
	public void setLogoshowtype(int logoshowtype) {
		this.logoshowtype = logoshowtype;
	}
	public int getNeedLogin() {
		return needLogin;
	}
	public void setNeedLogin(int needLogin) {
		this.needLogin = needLogin;
	}
	public int getNeedRegist() {
		return needRegist;
	}
	public void setNeedRegist(int needRegist) {
		this.needRegist = needRegist;
	}
	public int getNorder() {
		return norder;
	}
	public void setNorder(int norder) {
		this.norder = norder;
	}
	public String getOtherConfig() {
		return otherConfig;
	}
	public void setOtherConfig(String otherConfig) {
		this.otherConfig = otherConfig;
	}
	public String getProperties() {
		return properties;
	}
	public void setProperties(String properties) {
		this.properties = properties;
	}
	public int getRights() {
		return rights;
	}
	public void setRights(int rights) {
		this.rights = rights;
	}
	public String getUsable() {
		return usable;
	}
	public void setUsable(String usable) {
		this.usable = usable;
	}
	public int getUseClientTool() {
		return useClientTool;
	}
	public void setUseClientTool(int useClientTool) {
		this.useClientTool = useClientTool;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(aid);
		dest.writeString(appid);
		dest.writeString(appname);
		dest.writeString(appurl);
		dest.writeInt(available);
		dest.writeInt(bind);
		dest.writeString(cataid);
		dest.writeString(description);
		dest.writeInt(isWebapp);
		dest.writeString(loginUrl);
		dest.writeString(loginkey);
		dest.writeString(logopath);
		dest.writeInt(logoshowtype);
		dest.writeInt(needLogin);
		dest.writeInt(needRegist);
		dest.writeInt(norder);
		dest.writeString(otherConfig);
		dest.writeString(properties);
		dest.writeInt(rights);
		dest.writeString(usable);
		dest.writeInt(useClientTool);
		
	}
	
	/**
	 * Leaves every String null and every int 0; callers fill it through the setters.
	 */
	public TransInfo(){
		
	}
	/**
	 * The platform looks this field up by the exact name CREATOR, so it must stay public static
	 * final.
	 */
	public static final Parcelable.Creator<TransInfo> CREATOR=new Parcelable.Creator<TransInfo>(){
		@Override
		public TransInfo createFromParcel(Parcel source) {
			return new TransInfo(source);
		}
		@Override
		public TransInfo[] newArray(int size) {
			// Allocates an array of nulls of the requested size, used when arrays of this type are
			// parcelled.
			return new TransInfo[size];
		}	
	};
	/**
	 * Reads in exactly the order writeToParcel wrote: four strings, two ints, two strings, an int,
	 * three strings, four ints, two strings, an int, a string, an int.
	 */
	public TransInfo(Parcel source){
		aid=source.readString();
		appid=source.readString();
		appname=source.readString();
		appurl=source.readString();
		available=source.readInt();
		bind=source.readInt();
		cataid=source.readString();
		description=source.readString();
		isWebapp=source.readInt();
		loginUrl=source.readString();
		loginkey=source.readString();
		logopath=source.readString();	
		logoshowtype=source.readInt();
		needLogin=source.readInt();
		needRegist=source.readInt();
		norder=source.readInt();
		otherConfig=source.readString();
		properties=source.readString();
		rights=source.readInt();
		usable=source.readString();
		useClientTool=source.readInt();
	}
	
}
