/*
 * Finds this device's IPv4 addresses with their subnet masks and tests whether an address shares a
 * subnet with one of them. Dotted strings are checked against IPV4_PATTERN, packed into big-endian
 * ints by ipToBytes and ipToInt, and compared after masking. Interface prefix lengths become
 * dotted masks through prefixToMask. isLocalIp joins these steps and scans getLocalSubnets afresh
 * on each call.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.util;

import android.text.TextUtils;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

/**
 * IPv4 网段工具类
 * <p>
 * 使用方法：可调用 getLocalSubnets 获取本机所有网段
 * <p>
 * 原理：将 IP 地址和掩码各自转换成 int，IP 分别与掩码按位相与，结果相同则表示同一个网段的 IP。
 * <p>
 * ip1：192,168,1,3 => 11000000/10101000/00000001/00000011
 * mask：255,255,255,0 => 11111111/11111111/11111111/00000000
 * ip2：192,168,1,5 => 11000000/10101000/00000001/00000101
 */
public final class IpAddressUtils {
    public IpAddressUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Each octet accepts 0 to 255 with no leading zeros, so "01" and "256" fail, and exactly four
     * dot-separated octets are required.
     */
    public static final String IPV4_PATTERN = "((\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3})";

    /**
     * 把掩码前缀转换成点分形式的掩码
     */
    public static String prefixToMask(int maskPrefix) {
        // Example: prefix 24 shifts by 8 and gives 0xFFFFFF00, which is 255.255.255.0. Prefix 0
        // asks for a shift of 32, which Java reduces to 0, so the mask stays all ones.
        int binMask = 0xFFFFFFFF << (32 - maskPrefix);
        int[] mask = new int[4];//个数同ip的个数，4个
        for (int i = 0, len = mask.length; i < len; i++) {
            //(1<<8)-1=256-1=255
            int right = (1 << 8) - 1;
            // Octet i, counted from the low end, goes to index 3 - i, so mask[0] holds the most
            // significant byte. The & 255 removes bits that the sign-extending shift copies in.
            mask[3 - i] = (binMask >> (8 * i)) & right;
        }
        String mask3 = mask[0] + "." + mask[1] + "." + mask[2] + "." + mask[3];
        return mask3;
    }

    /**
     * 子网网段比较（底层逻辑）
     * 例如：
     * ip1=192.168.1.2
     * ip2=192.168.1.10
     * mask=255.255.255.0
     */
    public static boolean isSameSubnet(String ip1, String ip2, String mask) {
        if (TextUtils.isEmpty(ip1) || TextUtils.isEmpty(ip2) || TextUtils.isEmpty(mask)) {
            return false;
        }
        ip1 = ip1.trim();
        ip2 = ip2.trim();
        mask = mask.trim();
        boolean validIp1 = isValidIp(ip1);
        boolean validIp2 = isValidIp(ip2);
        // Only the two addresses are validated; the mask is trimmed and converted as it is.
        if (!validIp1 || !validIp2) {
            return false;
        }

        int ip1int = ipToInt(ip1);
        int ip2int = ipToInt(ip2);
        int maskInt = ipToInt(mask);
        //按位与 = & 同1为1
        if ((ip1int & maskInt) == (ip2int & maskInt)) {
            return true;
        }
        return false;
    }

    /**
     * 检查目标 ip 是否属于局域网IP （已考虑多局域网网段）
     */
    public static boolean isLocalIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        ip = ip.trim();
        boolean isValidIp = isValidIp(ip);
        if (!isValidIp) {
            return false;
        }
        List<SubnetInfo> subnets = getLocalSubnets();
        for (SubnetInfo subnet : subnets) {
            if (isSameSubnet(ip, SubnetInfo.ipOf(subnet), SubnetInfo.maskOf(subnet))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从每个 interface获取 所有的网段IP地址
     */
    public static List<SubnetInfo> getLocalSubnets() {
        List<SubnetInfo> subnets = new ArrayList<>();
        try {
            for (Enumeration<NetworkInterface> enInterfaces = NetworkInterface.getNetworkInterfaces();
                 enInterfaces.hasMoreElements(); ) {
                NetworkInterface ni = enInterfaces.nextElement();
                List<InterfaceAddress> interfaceAddresses = ni.getInterfaceAddresses();
                if (interfaceAddresses == null || interfaceAddresses.isEmpty()) {
                    continue;
                }
                for (InterfaceAddress interfaceAddress : interfaceAddresses) {
                    InetAddress address = interfaceAddress.getAddress();
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    String hostAddress = address.getHostAddress();
                    // 简单过滤一下 ipv6 地址，一般都是在 :: 后面
                    if (hostAddress.contains(":")) {
                        continue;
                    }
                    if (address instanceof Inet6Address) {
                        continue;
                    }
                    // The prefix length, for example 24, becomes the dotted mask stored with the
                    // address.
                    SubnetInfo subnetInfo = new SubnetInfo(hostAddress, prefixToMask(interfaceAddress.getNetworkPrefixLength()));
                    subnets.add(subnetInfo);
                }
            }
        } catch (SocketException e) {
            // On failure the method returns whatever was collected before the exception, which may
            // be nothing.
            e.printStackTrace();
        }
        // Callers get a read-only view and cannot add or remove entries.
        return Collections.unmodifiableList(subnets);
    }


    /**
     * ip 转字节数组
     */
    public static byte[] ipToBytes(String ip) {
        try {
            String[] tokens = ip.split("\\.");
            byte[] bytes = new byte[tokens.length];
            for (int i = 0; i < bytes.length; i++)
                bytes[i] = (byte) (Integer.parseInt(tokens[i]) & 0xff);
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure returns a new four-byte array, which ipToInt turns into 0.
            return new byte[4];
        }
    }

    /**
     * ip字符串转int整形
     */
    public static int ipToInt(String ip1) {
        byte[] bytes = ipToBytes(ip1);
        int num = 0;
        num += bytes[3] & 0xff;
        num |= ((bytes[2] << 8) & 0xff00);
        num |= ((bytes[1] << 16) & 0xff0000);
        num |= ((bytes[0] << 24) & 0xff000000);
        //num =  b3*256^0 + b2*256^1 + b1*256^2 + b0*256^3;
        return num;
    }

    /**
     * 判断字符串是否是合法 IP 地址
     */
    public static boolean isValidIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        ip = ip.trim();
        // Pattern.matches needs the whole trimmed string to match, so any surrounding text fails.
        return Pattern.matches(IPV4_PATTERN, ip);
    }

    /**
     * 网络 IP、子网掩码 对
     */
    public static final class SubnetInfo {
        /**
         * Holds the dotted IPv4 address of an interface, with mask as its dotted subnet mask. Both
         * are set once in the constructor.
         */
        public final String ip;
        public final String mask;

        /**
         * These static accessors return the same values as getIp and getMask, and isLocalIp uses
         * them.
         */
        public static String ipOf(SubnetInfo subnet) {
            return subnet.ip;
        }

        public static String maskOf(SubnetInfo subnet) {
            return subnet.mask;
        }

        public String getIp() {
            return ip;
        }

        public String getMask() {
            return mask;
        }

        public SubnetInfo(String ip, String mask) {
            this.ip = ip;
            this.mask = mask;
        }
    }
}
