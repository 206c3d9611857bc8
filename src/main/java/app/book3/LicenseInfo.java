/*
 * Plain data holder with fourteen public fields and a getter and setter for each; the accessors
 * only read or assign, with no checks or conversion. Copy and print each pair an int field with a
 * string limit field and a string range field. It shares auth, bookKey, certExpdate and reserve
 * with AuthInfo but does not extend it, so it cannot be passed where an AuthInfo is expected, and
 * values must be moved across field by field.
 */
package app.book3;

public class LicenseInfo {
	/**
	 * Every field is public, so code can bypass the accessors; both routes read and write the same
	 * field.
	 */
	public int canCopy;
	public String copyLimit;
	public String copyRange;
	public int canPrint;
	public String printLimit;
	public String printRange;
	public String reserve;
	/**
	 * Strings here are stored exactly as assigned; no format is parsed or enforced, and null is
	 * kept as null.
	 */
	public String certExpdate;
	public String userAccount;
	public String userExpdate;
	public String password;
	public String auth;
	public String bookKey;
	public String userName;
	public String getAuth() {
		return auth;
	}
	public String getBookKey() {
		return bookKey;
	}
	public int getCanCopy() {
		return canCopy;
	}
	public int getCanPrint() {
		return canPrint;
	}
	public String getCertExpdate() {
		return certExpdate;
	}
	public String getCopyLimit() {
		return copyLimit;
	}
	public String getCopyRange() {
		return copyRange;
	}

	public String getPassword() {
		return password;
	}
	public String getPrintLimit() {
		return printLimit;
	}
	public String getPrintRange() {
		return printRange;
	}
	public String getReserve() {
		return reserve;
	}
	public String getUserAccount() {
		return userAccount;
	}
	public String getUserExpdate() {
		return userExpdate;
	}
	public String getUserName() {
		return userName;
	}
	public void setAuth(String auth) {
		this.auth = auth;
	}
	public void setBookKey(String bookKey) {
		this.bookKey = bookKey;
	}
	public void setCanCopy(int canCopy) {
		this.canCopy = canCopy;
	}
	public void setCanPrint(int canPrint) {
		this.canPrint = canPrint;
	}
	public void setCertExpdate(String certExpdate) {
		this.certExpdate = certExpdate;
	}
	public void setCopyLimit(String copyLimit) {
		this.copyLimit = copyLimit;
	}
	public void setCopyRange(String copyRange) {
		this.copyRange = copyRange;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setPrintLimit(String printLimit) {
		this.printLimit = printLimit;
	}
	public void setPrintRange(String printRange) {
		this.printRange = printRange;
	}
	public void setReserve(String reserve) {
		this.reserve = reserve;
	}
	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}
	public void setUserExpdate(String userExpdate) {
		this.userExpdate = userExpdate;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
}
