/*
 * Carries the access rights attached to one document: who holds it (userId, userName, createDate),
 * whether it is encrypted, and integer settings for copying, printing, spreading, downloading,
 * available time and device binding, each with a plain getter and setter. It adds these to
 * BookCertBase and applies no checks, so every setter stores its value exactly as given.
 */
package com.elnoren.document;

public class BookCertJC extends BookCertBase{ 
    private String userId;
    private String userName;
    private String createDate;	
    private int encrypt;
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCreateDate() {
		return createDate;
	}
	
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	
	public int getEncrypt() {
		return encrypt;
	}
	
	public void setEncrypt(int encrypt) {
		this.encrypt = encrypt;
	}

	/**
	 * Kept in this class's own private field and reached only through getSsid and setSsid.
	 */
	private String ssid;
	public String getSsid() {
		return this.ssid;
	}
	public void setSsid(String s){
		this.ssid = s;
	}
	/**
	 * 复制权限：ePDF中供用户可以进行复制、摘抄允许的百分比。0 复制
	 *                       完全禁止 1/2复制
	 *100%复制
	 */
	private int copyPermission;
	/**
	 * Stored without a range check, so a value other than those listed above is kept as is.
	 */
	public void setCopyPermission(int copyPermission){
		this.copyPermission = copyPermission;
	}
	public int getCopyPermission(){
		return this.copyPermission;
	}
	/**
	 * 打印权限：ePDF中允许用户进行打印的比例。0 打印 完全禁止 1/2打印
	 *100%打印
	 */
	private int printPermission;
	/**
	 * Like copyPermission, any integer is stored unchanged.
	 */
	public void setPrintPermission(int printPermission){
		this.printPermission = printPermission;
	}
	public int getPrintPermission(){
		return this.printPermission;
	}
	/**
	 * 传播权限：授权者是否允许使用者将作品进一步传播、下载。0 传播
	 *                      禁止、删除 1传播 允许
	 */
	private int spreadPermission;
	public void setSpreadPermission(int spreadPermission){
		this.spreadPermission = spreadPermission;
	}
	public int getSpreadPermission(){
		return this.spreadPermission;
	}
	/**
	 * 下载权限：授权者是否允许用户进行下载。0下载 阅读器删除 1下载 允许通行证下载
	 */
	private int downloadPermission;
	public void setDownloadPermission(int downloadPermission){
		this.downloadPermission = downloadPermission;
	}
	public int getDownloadPermission(){
		return this.downloadPermission;
	}
	/*
	 * 可用时间：在后台自动绑定的作品可在期限内多次使用。单位：秒
	 */
	private int availableTime;
	public void setAvailableTime(int availableTime){
		this.availableTime = availableTime;
	}
	public int getAvailableTime(){
		return this.availableTime;
	}
	/*
	 * 绑定到设备类型：用户可以使用ePDF的客户端设备类型。2 绑定P2P设备
	 *              3 绑定IP设备
	 *              4 绑定RFID设备
	 */
	private int binddingType;
	/**
	 * Takes the device type codes listed above without validating them.
	 */
	public void setBinddingType(int binddingType){ 
		this.binddingType = binddingType;
	}
	public int getBinddingType(){
		return this.binddingType;
	}
}
