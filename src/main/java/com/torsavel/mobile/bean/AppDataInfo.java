/*
 * Serializable holder for an app's name, package name, icon bytes and version. The constructor
 * sets the strings to empty, the icon to null and the version code to 0.
 */
package com.torsavel.mobile.bean;

import java.io.Serializable;

public class AppDataInfo implements Serializable {
	public AppDataInfo() {
		appName = "";
		pkgName = "";
		iconBytes = null;
		versionName = "";
		versionCode = 0;
	}

	public void reset() {

	}

	public String toString() {
		return "appName = " + appName + " , pkgName = " + pkgName;
	}

	public String appName;
	public String pkgName;
	public byte[] iconBytes;
	public String versionName;
	public int versionCode;
}
