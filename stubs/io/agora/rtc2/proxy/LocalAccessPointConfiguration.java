// Stand-in for the Agora RTC SDK 4 (io.agora.rtc2): private-network access point settings (kept, not used).
package io.agora.rtc2.proxy;

import java.util.ArrayList;

public class LocalAccessPointConfiguration {
    public static class LogUploadServerInfo {
        public String serverDomain;
        public String serverPath;
        public int serverPort;
        public boolean serverHttps;
    }

    public static class AdvancedConfigInfo {
        public LogUploadServerInfo logUploadServer;
    }

    public ArrayList<String> ipList;
    public ArrayList<String> domainList;
    public int mode;
    public AdvancedConfigInfo advancedConfig;
}
