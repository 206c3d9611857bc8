/*
 * Static Android helpers that share no state. They find a byte start pattern in a video buffer,
 * read a system property by running the getprop command, and pick a local IP address from the
 * network interfaces. They also split a URL query into a map, hide the soft keyboard and test file
 * names by extension. DeviceBrand reads properties through getSystemProperty.
 */
package com.torsavel.mobile.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class AndroidUtils {

    static {
        try{
            Pattern.compile("", 2);
            Pattern.compile("", 2);
        }
        catch (PatternSyntaxException ex) {
        }


    }

    /**
     * Returns 4 for the bytes 00 00 00 01 at currentIdx, 3 for 00 00 01, and otherwise 0. Both
     * bound checks are strict, so a byte must follow the pattern. For a 4-byte array 00 00 00 01
     * at index 0, the first test is skipped because 4 < 4 is false. The second test then sees 00
     * 00 00, so the result is 0.
     */
    public static int getStartCodeLength(byte[] videoData, int currentIdx) {
        if (currentIdx + 4 < videoData.length) {
            if (videoData[currentIdx] == 0 && videoData[currentIdx + 1] == 0 && videoData[currentIdx + 2] == 0 && videoData[currentIdx + 3] == 1) {
                return 4;
            }
        }
        if (currentIdx + 3 < videoData.length) {
            if (videoData[currentIdx] == 0 && videoData[currentIdx + 1] == 0 && videoData[currentIdx + 2] == 1) {
                return 3;
            }
        }

        return 0;
    }

    /**
     * Returns the first line the child process prints. It returns null when the output is empty
     * (readLine reaches end of stream) or when an IOException occurs.
     */
    public static String getSystemProperty(String name) {
        String value = null;

        BufferedReader in = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop "+name);
            in = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            value = in.readLine();
            in.close();
        } catch (IOException e) {
            value = null;
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        return value;
    }



    /**
     * Returns the first usable address in enumeration order, or null if none qualifies or listing
     * the interfaces throws SocketException. With preferIPv6 false, only IPv4 addresses qualify.
     * With it true, an IPv4 address met before any IPv6 one is still returned, because the IPv4
     * branch is checked for every address.
     */
    public static String getLocalIpAddress2(boolean preferIPv6) {
        String retStr = null;

        try {
            for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                    enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    String ip = inetAddress.getHostAddress().toString();

                    boolean _isIpv4 = inetAddress instanceof Inet4Address;
                    boolean _isIpv6 = inetAddress instanceof Inet6Address;

                    System.out.println("getLocalIpAddress() ip=" + ip +", _isIpv4=" + _isIpv4 + ", _isIpv6=" + _isIpv6);
                    if (ip != null && !"".equals(ip) && !"::1".equals(ip)) {
                        if (preferIPv6 && _isIpv6) {
                            // Strips an IPv6 zone suffix, so "fe80::1%wlan0" becomes "fe80::1".
                            int idx = ip.indexOf('%');
                            if (idx > 0) {
                                ip = ip.substring(0, idx);
                            }

                            return ip;
                        } else if (!_isIpv6 && _isIpv4) {
                            return ip;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
        }

        return retStr;
    }

    /**
     * Reads only the text between the first and second '?' of the trimmed URL. No '?' yields an
     * empty map, and a null URL throws NullPointerException. For "x?a=1&b&c=2=3&a=4", a maps to
     * "4" because later duplicates overwrite, b maps to "", and c maps to "2" because text after a
     * second '=' is dropped. Values are not URL-decoded.
     */
    public static Map<String, String> parseQueryParams(String webpageUrl) {

        String queryToFind = "";
        Map<String, String> params = new HashMap<String, String>();

        String trimmedUrl = webpageUrl.trim();
        String[] pathArray = trimmedUrl.split("[?]");
        queryToFind = (trimmedUrl.length() > 1 && pathArray.length > 1) ? pathArray[1] : null;

        if (queryToFind == null) {
            return params;
        }

        String[] pairs = queryToFind.split("[&]");

        for(String pairStr : pairs) {
            String[] pairArray = pairStr.split("[=]");

            if (pairArray.length > 1) {
                params.put(pairArray[0], pairArray[1]);
            } else {
                if (pairArray[0] != "") {
                    params.put(pairArray[0], "");
                }
            }

        }

        return params;
    }

    /**
     * A null view does nothing; otherwise the keyboard bound to the view's window token is hidden
     * with no flags.
     */
    public static void hideKeyboard(Context ctx, View view) {

        if (view != null) {
            InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * A null brand returns false; otherwise the brand is compared lower-cased, so letter case is
     * ignored.
     */
    public static boolean isVivoDevice() {
        return Build.BRAND != null && Build.BRAND.toLowerCase().equals("vivo");
    }

    /**
     * The name is lower-cased before the suffix tests; a null name throws NullPointerException.
     */
    public static boolean isDocumentFile(String fileName) {
        String extStr = fileName.toLowerCase();
        boolean result = extStr.endsWith(".doc") || extStr.endsWith("") || extStr.endsWith("") ||
                extStr.endsWith("") || extStr.endsWith("") || extStr.endsWith("");

        result = result || extStr.endsWith(".pdf");
        return result;
    }

    /**
     * Only the text after the last '.' is tested, lower-cased, so "clip.MKV" is tested as "mkv". A
     * null name, or one with no dot, returns false.
     */
    public static boolean isVideoFile(String fileName) {
        if (fileName != null) {
            int idx = fileName.lastIndexOf(".");

            if (idx != -1) {
                String extLower = fileName.substring(idx + 1).toLowerCase();
                return extLower.endsWith("avi") || extLower.endsWith("") || extLower.endsWith("") || extLower.endsWith("mkv") || extLower.endsWith("") || extLower.endsWith("") || extLower.endsWith("") || extLower.endsWith("flac") || extLower.endsWith("") || extLower.endsWith("") || extLower.endsWith("") || extLower.endsWith("");
            }
        }

        return false;
    }
}
