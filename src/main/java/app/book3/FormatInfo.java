/*
 * Mutable holder of three ints and a user name with bean-style accessors. A new instance has type
 * 0, unit 0, version 1 and userName set to an empty string rather than null.
 */
package app.book3;

public class FormatInfo {
	public int type = 0;
	public int unit = 0;
	public String userName = "";
	public int version = 1;
	
	public int getType() {
		return type;
	}
	public int getUnit() {
		return unit;
	}
	public String getUserName() {
		return userName;
	}
	public int getVersion() {
		return version;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setUnit(int unit) {
		this.unit = unit;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	
}
