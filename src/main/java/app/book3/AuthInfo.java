/*
 * Plain data holder for four string values, with public fields and a getter and setter for each;
 * nothing is validated or derived. PermissionInfo extends it and inherits these fields and
 * accessors.
 */
package app.book3;

public class AuthInfo {
	public String auth;
	public String certExpdate;
	public String bookKey;
	public String reserve;
	public String getAuth() {
		return auth;
	}
	public String getBookKey() {
		return bookKey;
	}
	public String getCertExpdate() {
		return certExpdate;
	}
	public String getReserve() {
		return reserve;
	}
	public void setAuth(String auth) {
		this.auth = auth;
	}
	public void setBookKey(String bookKey) {
		this.bookKey = bookKey;
	}
	public void setCertExpdate(String certExpdate) {
		this.certExpdate = certExpdate;
	}
	public void setReserve(String reserve) {
		this.reserve = reserve;
	}
	
}
