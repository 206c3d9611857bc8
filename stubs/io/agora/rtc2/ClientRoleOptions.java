// Stand-in for the Agora RTC SDK 4 (io.agora.rtc2): options of a client role.
package io.agora.rtc2;

public class ClientRoleOptions {
    public int audienceLatencyLevel = 2;
}
