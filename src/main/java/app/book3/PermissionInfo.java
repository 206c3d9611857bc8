/*
 * Extends AuthInfo with user, identifier, time, binding, permission and encryption values, so one
 * object carries the four inherited strings plus the fields declared here. The permission fields,
 * availableTime, binddingType and encrypt are plain ints whose codes are not interpreted in this
 * class. The accessors only read or assign.
 */
package app.book3;

public class PermissionInfo extends AuthInfo{
	/**
	 * AuthInfo declares no userName, so this field and its accessors are reachable only through a
	 * PermissionInfo reference.
	 */
	public String userId;
	public String userName;		// 用户名称
	public String ssid;
	public int    availableTime;
	public int    binddingType;		// 绑定方式
	public String createDate;
	/**
	 * The four permission ints are independent of each other; nothing here links them or limits
	 * their range.
	 */
	public int    printPermission;
	public int    copyPermission;
	public int	  downloadPermission;
	public int	  spreadPermission;
	public int    encrypt;
	
	public int getAvailableTime() {
		return availableTime;
	}
	public int getBinddingType(){
		return binddingType;
	}
	public int getCopyPermission() {
		return copyPermission;
	}
	public String getCreateDate() {
		return createDate;
	}
	public int getDownloadPermission() {
		return downloadPermission;
	}
	public int getEncrypt() {
		return encrypt;
	}
	public int getPrintPermission() {
		return printPermission;
	}
	public int getSpreadPermission() {
		return spreadPermission;
	}
	public String getSsid() {
		return ssid;
	}
	public String getUserId() {
		return userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setAvailableTime(int availableTime) {
		this.availableTime = availableTime;
	}
	public void setBinddingType(int binddingType){
		this.binddingType=binddingType;
	}
	public void setCopyPermission(int copyPermission) {
		this.copyPermission = copyPermission;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public void setDownloadPermission(int downloadPermission) {
		this.downloadPermission = downloadPermission;
	}
	public void setEncrypt(int encrypt) {
		this.encrypt = encrypt;
	}
	public void setPrintPermission(int printPermission) {
		this.printPermission = printPermission;
	}
	public void setSpreadPermission(int spreadPermission) {
		this.spreadPermission = spreadPermission;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
}
