/*
 * Collects DNS server addresses as text. It first reads the system properties printed by the
 * getprop command, and when that yields none it reads the link properties of the networks that
 * match the active connection type. getDnsString joins whichever list it gets into one string.
 * Both lookups return an empty array rather than null when they find nothing.
 */
package app.sso;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.util.LinkedList;

public class DnsUtils {
    public static String getDnsString(Context context) {
        StringBuffer buf = new StringBuffer();
        try {
            String[] dnsServers = getSystemDnsServers();
            if (dnsServers == null || dnsServers.length == 0) {
                dnsServers = getNetworkDnsServers(context);
            }

            if (dnsServers != null) {
                for (int i = 0; i < dnsServers.length; i++) {
                    buf.append(dnsServers[i]);
                    buf.append(" / ");
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return buf.toString();
    }

    public static String[] getSystemDnsServers() {
        LinkedList<String> dnsServers = new LinkedList<String>();
        InputStream inputStream = null;
        java.lang.Process process = null;
        try {
            // Runs getprop and scans its output line by line; an exception stops the scan but
            // keeps the servers already found, and the finally block closes the stream and
            // destroys the process.
            process = Runtime.getRuntime().exec("getprop");
            inputStream = process.getInputStream();
            LineNumberReader lineNumberReader = new LineNumberReader(
                    new InputStreamReader(inputStream));
            String line = "";
            // each line has the form "[property]: [value]"
            while ((line = lineNumberReader.readLine()) != null) {
                int split = line.indexOf("]: [");
                if (split == -1)
                    continue;
                String property = line.substring(1, split);
                String value = line.substring(split + 4, line.length() - 1);
                if (property.endsWith(".dns") || property.endsWith(".dns1")
                        || property.endsWith(".dns2")
                        || property.endsWith(".dns3")
                        || property.endsWith(".dns4")) {
                    // The value is normalized through InetAddress, and only a non-empty textual
                    // host address is kept.
                    InetAddress ip = InetAddress.getByName(value);
                    if (ip == null)
                        continue;
                    value = ip.getHostAddress();
                    if (value == null || value.length() == 0)
                        continue;
                    dnsServers.add(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        String[] servers = null;
        if (dnsServers.isEmpty()) {
            servers = new String[0];
        } else {
            servers = dnsServers.toArray(new String[dnsServers.size()]);
        }
        return servers;
    }

    public static String[] getNetworkDnsServers(Context context) {

        LinkedList<String> dnsServers = new LinkedList<String>();

        // A null context, a missing ConnectivityManager, or no active network all yield an empty
        // array.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return new String[0];
            }
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

            if (netInfo != null) {
                // Every network whose type equals the active network's type contributes all of its
                // DNS servers, so two networks of that type can add repeated entries, in network
                // order.
                for (Network network : connectivityManager.getAllNetworks()) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                    if (networkInfo != null && networkInfo.getType() == netInfo.getType()) {
                        LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                        if (linkProperties == null)
                            continue;
                        for (InetAddress ip : linkProperties.getDnsServers()) {
                            dnsServers.add(ip.getHostAddress());
                        }
                    }
                }
            }
        }

        String[] servers = null;
        if (dnsServers.isEmpty()) {
            servers = new String[0];
        } else {
            servers = dnsServers.toArray(new String[dnsServers.size()]);
        }
        return servers;
    }
}
