// Stand-in for the Agora RTC SDK 4 (io.agora.rtc2): a user's uid and account name.
package io.agora.rtc2;

public class UserInfo {
    public int uid;
    public String userAccount;
}
