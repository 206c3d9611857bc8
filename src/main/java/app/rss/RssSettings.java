/*
 * Holds per-user RSS settings as plain fields: the username, an update flag, a font level and a
 * Wi-Fi-only sync flag. The flags are stored as ints, and each field has a simple getter and
 * setter.
 */
package app.rss;

/**
 * 系统设置
 */
public class RssSettings {

	/** 当前用户username*/
	public String username;
	
	/** 是否含有更新内容 */
	public int rssUpdated;
	
	/** 电子书阅读字体等级 */
	public int rssFontLevel;
	
	/**仅WiFi状态下同步*/
	public int wifiOnly;
	
	/**获取用户名*/
	public String getUsername() {
		return username;
	}

	/**获取是否含有更新内容*/
	public int getRssUpdated() {
		return rssUpdated;
	}
	
	/**获取字体大小*/
	public int getRssFontLevel() {
		return rssFontLevel;
	}
	
	/**获取是否仅WiFi同步*/
	public int getWifiOnly() {
		return wifiOnly;
	}
	
	/**设置用户名*/
	public void setUsername(String username) {
		this.username = username;
	}

	/**设置是否含有更新内容*/
	public void setRssUpdated(int rssUpdated) {
		this.rssUpdated = rssUpdated;
	}
	
	/**设置字体大小*/
	public void setRssFontLevel(int rssFontLevel) {
		this.rssFontLevel = rssFontLevel;
	}
	
	/**设置是否仅WiFi同步*/
	public void setWifiOnly(int wifiOnly) {
		this.wifiOnly = wifiOnly;
	}
}
