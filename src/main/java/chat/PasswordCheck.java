/*
 * Holds a password check state, with constants 0 for unchecked and 1 for checked. The constructor
 * and setter accept any int.
 */
package chat;

public class PasswordCheck {
    public static final int PWD_UNCHECKED = 0;
    public static final int PWD_CHECKED = 1;
    public int checkPwd;

    public PasswordCheck(int checkPwd) {
        this.checkPwd = checkPwd;
    }

    public int getCheckPwd() {
        return checkPwd;
    }

    public void setCheckPwd(int checkPwd) {
        this.checkPwd = checkPwd;
    }
}
