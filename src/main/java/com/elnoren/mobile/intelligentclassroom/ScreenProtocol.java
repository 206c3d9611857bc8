/*
 * Encodes and decodes the binary framing used to talk to the screen. Every message starts with an
 * 8-byte header of two little-endian 32-bit ints, a command and then a second value, and requests
 * follow it with a UTF-8 JSON body. Each build*Packet method assembles a JSON object, measures its
 * UTF-8 bytes, prepends buildHeader(command, length) via concat, and returns null if anything
 * throws. decodeHeader splits a received 8-byte header back into its two ints with decodeInt.
 */
package com.elnoren.mobile.intelligentclassroom;

import com.elnoren.mobile.intelligentclassroomfeitu.util.IpAddressUtils;

import com.elnoren.study.account.AccountManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScreenProtocol {
    /**
     * Command codes written into request headers and compared against reply headers in
     * ScreenSocketClient.handleResponse.
     */
    public static final int CMD_STATUS = 14;
    public static final int RESP_OK = 0x10;
    public static final int RESP_FAIL = 0x10;

    public static final int CMD_RTSP_START = 0x04;
    public static final int CMD_RTSP_START_ALT = 0x04;
    public static final int CMD_RTSP_STOP = 0x05;

    public static final int CMD_FINISH = 0x0D;

    public static final int CMD_PUSH_START = 0x0A;
    public static final int CMD_PUSH_STOP = 0x0B;
    public static final int CMD_PUSH_START_ALT = 0x15;
    public static final int CMD_PUSH_STOP_ALT = 0x16;

    /**
     * Reads 4 bytes as a little-endian int. Byte 2 is shifted to the top and then logically right
     * by 8, so its sign bit does not spread into higher bits. For example, {0x01, 0x01, 0x00,
     * 0x00} gives 0x0101 = 257. Needs at least 4 bytes.
     */
    public static int decodeInt(byte[] res) {
        int addr = res[0] & 0xFF;
        addr |= ((res[1] << 8) & 0xFF00);
        addr |= ((res[2] << 24) >>> 8);
        addr |= (res[3] << 24);
        return addr;
    }


    /**
     * Command goes in bytes 0–3 and length in 4–7; command 0x0A with a 30-byte body gives 0A 00 00
     * 00 1E 00 00 00.
     */
    public static byte[] buildHeader(int command, int contentLength) {
        byte[] header = new byte[8];
        byte[] bytes1 = encodeInt(command);
        System.arraycopy(bytes1, 0, header, 0, bytes1.length);
        byte[] bytes2 = encodeInt(contentLength);
        System.arraycopy(bytes2, 0, header, 4, bytes2.length);
        return header;
    }

    /**
     * Inverse of decodeInt: least significant byte first.
     */
    public static byte[] encodeInt(int n) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (n & 0xFF);
        bytes[1] = (byte) (n >> 8 & 0xFF);
        bytes[2] = (byte) (n >> 16 & 0xFF);
        bytes[3] = (byte) (n >> 24 & 0xFF);
        return bytes;
    }


    /**
     * Body holds the connect code, devicetype 1, and an array of this device's subnet IPs from
     * IpAddressUtils.getLocalSubnets.
     */
    public static byte[] buildConnectPacket(int command, String connectCode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", connectCode);
            jsonObject.put("devicetype", 1);
            JSONArray jsonArray = new JSONArray();
            List<IpAddressUtils.SubnetInfo> subnets = IpAddressUtils.getLocalSubnets();
            for (IpAddressUtils.SubnetInfo subnet : subnets) {
                jsonArray.put(subnet.getIp());
            }
            jsonObject.put("ip", jsonArray);
            // Length comes from the encoded bytes, not the string, so each non-ASCII character
            // counts as 2–4 bytes.
            byte[] body = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
            byte[] header = buildHeader(command, body.length);
            return concat(header, body);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a new array holding cmd followed by content; neither input may be null.
     */
    public static byte[] concat(byte[] cmd, byte[] content) {
        byte[] temp = new byte[cmd.length + content.length];
        System.arraycopy(cmd, 0, temp, 0, cmd.length);
        System.arraycopy(content, 0, temp, cmd.length, content.length);
        return temp;
    }

    /**
     * Adds the current account's puid and name and the RTSP URL to the same ip and devicetype
     * fields as the connect packet.
     */
    public static byte[] buildRtspPacket(int command, String rtspUrl) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", AccountManager.getInstance().getAccount().getPuid());
            jsonObject.put("username", AccountManager.getInstance().getAccount().getName());
            jsonObject.put("rtsp", rtspUrl);
            JSONArray jsonArray = new JSONArray();
            List<IpAddressUtils.SubnetInfo> subnets = IpAddressUtils.getLocalSubnets();
            for (IpAddressUtils.SubnetInfo subnet : subnets) {
                jsonArray.put(subnet.getIp());
            }
            jsonObject.put("ip", jsonArray);
            jsonObject.put("devicetype", 1);
            byte[] body = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
            byte[] header = buildHeader(command, body.length);
            return concat(header, body);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Body holds only the account puid; ScreenSocketClient sends it for the RTSP stop command.
     */
    public static byte[] buildUidPacket(int command) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", AccountManager.getInstance().getAccount().getPuid());
            byte[] body = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
            byte[] header = buildHeader(command, body.length);
            return concat(header, body);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns {command, second field}; ScreenSocketClient reads the second field as a status such
     * as 257 or 258. Any array not exactly 8 bytes long is rejected with a RuntimeException.
     */
    public static int[] decodeHeader(byte[] buf) {
        if (buf.length != 8) {
            throw new RuntimeException("数据长度不为8");
        }
        byte[] commandByte = Arrays.copyOfRange(buf, 0, 4);
        byte[] lenByte = Arrays.copyOfRange(buf, 4, buf.length);
        return new int[]{decodeInt(commandByte), decodeInt(lenByte)};
    }

    /**
     * Body holds the puid and user name; ScreenSocketClient sends it for the two push stop
     * commands.
     */
    public static byte[] buildUserPacket(int command) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", AccountManager.getInstance().getAccount().getPuid());
            jsonObject.put("username", AccountManager.getInstance().getAccount().getName());
            byte[] body = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
            byte[] header = buildHeader(command, body.length);
            return concat(header, body);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
