/*
 * Serializable record of a device: its address, response time, name, PIN-code settings, and
 * receiver and protocol flags. Callers read and write all of these as public fields.
 */
package com.torsavel.mobile.bean;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    public long       responseTime;
    public String     ip;
    public int        sortFlag;
    public String     devname;
    public byte       isUsePinCode;
    public byte[]     pincodeBytes;
    public byte       receiverConfig;
    public int        INI_PINCODE;
    public int        PINCODE;
    public byte       receiverType;
	public int        protocolConfig;
	public byte       compatibleId;
	public int        isSupportAuth;     //是否支持授权方式
	public byte       androidDeviceConnectTimeOut;  //Android设备的探测超时时间

    public DeviceInfo() {
    }

    /**
     * sortFlag, pincodeBytes and isSupportAuth are left out of this text.
     */
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "ip='" + ip + '\'' +
                ", responseTime=" + responseTime +
                ", devname='" + devname + '\'' +
                ", isUsePinCode=" + isUsePinCode +
                ", receiverConfig=" + receiverConfig +
                ", INI_PINCODE=" + INI_PINCODE +
                ", PINCODE=" + PINCODE +
                ", receiverType=" + receiverType +
	            ", compatibleId=" + compatibleId +
	            ", protocolConfig=" + protocolConfig +
				", androidDeviceConnectTimeOut=" + androidDeviceConnectTimeOut +
                '}';
    }

    /**
     * Sets the address and response time and gives the other fields fixed starting values: no
     * name, PIN use off, both PIN fields 1, and the config, type, compatibility and timeout fields
     * 0. The no-argument constructor leaves every field at its Java default instead, so its PIN
     * fields start at 0. Neither constructor sets pincodeBytes, sortFlag or isSupportAuth.
     */
    public DeviceInfo(String ip, long responseTime) {
        this.ip = ip;
        this.responseTime = responseTime;
        this.devname = null;
        this.isUsePinCode = 0x0;
        this.receiverConfig = 0x0;
        this.INI_PINCODE = 0x01;
        this.PINCODE = 0x01;
        this.receiverType = (byte)0x00;
        compatibleId = 0;
        androidDeviceConnectTimeOut = 0;
		protocolConfig = 0;
    }
}
