/*
 * Runs commands through an "sh" process and parses ping output. execCommands writes each command
 * to the shell's input and ends with exit. It then waits for the process and returns its stdout
 * lines. getPingHost, getPingIp, getPacketLossRate and getAvgValue read such a list by line
 * position, while getLostCount and getAverageDelay sum lists of numbers.
 */
package com.elnoren.mobile.settings;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShellUtils {
    public static final String SHELL = "sh";
    public static final String LINE_SEPARATOR = "\n";
    public static final String EXIT_COMMAND = "exit" + LINE_SEPARATOR;

    public static List<String> execCommand(String command) {
        return execCommands(new String[]{command});
    }

    public static List<String> execCommands(String[] commands) {
        List<String> msg = new ArrayList<String>();
        // A null or empty array returns null, while a failure further on returns the lines
        // gathered so far, which may be none.
        if (null == commands || commands.length == 0) {
            return null;
        }
        Process process = null;
        DataOutputStream dataOutputStream = null;
        BufferedReader bufferedReader = null;
        BufferedReader errorReader = null;
        try {
            process = Runtime.getRuntime().exec(SHELL);
            dataOutputStream = new DataOutputStream(process.getOutputStream());
            // Null commands are skipped; every other command is followed by a newline so the shell
            // runs it as its own line.
            for (String command : commands) {
                if (command == null) {
                    continue;
                }
                dataOutputStream.write(command.getBytes());
                dataOutputStream.writeBytes(LINE_SEPARATOR);
                dataOutputStream.flush();
            }
            // Writing exit lets the shell finish, so waitFor returns.
            dataOutputStream.writeBytes(EXIT_COMMAND);
            dataOutputStream.flush();
            process.waitFor();
            bufferedReader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            errorReader = new BufferedReader(new InputStreamReader(
                    process.getErrorStream()));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                msg.add(line);
            }
            // The error stream is read to its end and its lines are thrown away.
            while (errorReader.readLine() != null) {
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (errorReader != null) {
                    errorReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // destroy runs even after an exception, so the shell process ends.
            if (process != null) {
                process.destroy();
            }
        }
        return msg;
    }

    public static String getPingHost(List<String> msg) {
        if (msg.isEmpty()) {
            return null;
        }
        String line = msg.get(0);
        // Only a first line that contains "PING" is searched. The first match of a host name or a
        // dotted IPv4 address, with optional scheme, port and path, is returned.
        if (line.contains(("PING"))) {
            Pattern pattern = Pattern
                    .compile(
                            "((http|ftp|https)://)?(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?",
                            Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                return matcher.group(0);
            }
        }
        return null;
    }

    public static String getPingIp(List<String> msg) {
        if (msg.isEmpty()) {
            return null;
        }
        String line = msg.get(0);
        // Returns the first four dot-separated runs of digits in the first line.
        Pattern pattern = Pattern.compile("\\d+\\.\\d+\\.\\d+\\.\\d+");
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return null;
    }

    public static String getPacketLossRate(List<String> msg) {
        if (msg.isEmpty()) {
            return null;
        }
        if (msg.size() > 2) {
            // The loss line is taken as the second-to-last line, and the list needs more than two
            // lines.
            String line = msg.get(msg.size() - 2);
            if (line.contains("packet loss")) {
                // The + 10 skips "received" plus the comma and space after it; for example, "3
                // received, 25% packet loss" gives "25".
                String tmp = line.substring(
                        line.indexOf("received") + 10, line.indexOf("%"));
                String rate = null;
                try {
                    Float loss = Float.parseFloat(tmp);
                    // The percent becomes a fraction rounded half-up to a whole number: 25 gives
                    // 0.25, shown as "0", and 50 gives "1".
                    double rat = 1.0 * loss / 100;
                    BigDecimal bigDecimal = new BigDecimal(rat);
                    rate = String.valueOf(bigDecimal.setScale(0,
                            BigDecimal.ROUND_HALF_UP));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return rate;
            }
        }
        return null;
    }

    public static String getAvgValue(List<String> msg) {
        if (msg.isEmpty()) {
            return null;
        }
        if (msg.size() > 1) {
            String line = msg.get(msg.size() - 1);
            if (line.contains("avg")) {
                // For a last line such as "rtt min/avg/max/mdev = 1.0/2.5/4.0/0.8 ms", the split
                // puts the average 2.5 at index 4.
                String[] dd = line.split("/");
                return dd[4];
            }
        }
        return null;
    }

    public static String getLostCount(List<String> msg) {
        if (msg.isEmpty()) {
            return null;
        }
        // Entries that do not parse as integers are skipped, so a list with no numbers gives "0".
        int lostCount = 0;
        for (int i = 0; i < msg.size(); i++) {
            try {
                lostCount += Integer.parseInt(msg.get(i));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return lostCount + "";
    }

    public static String getAverageDelay(List<String> msg) {
        if (msg.isEmpty()) {
            return null;
        }
        double res = 0;
        for (int i = 0; i < msg.size(); i++) { // 计算存储在List中的所有延迟时间的总和
            // Every entry must parse as a double; otherwise a NumberFormatException is thrown to
            // the caller.
            res += Double.parseDouble(msg.get(i));
        }
        // Entries "10" and "20" give "15.000ms". "#.000" prints no leading zero, so an average of
        // 0.5 becomes ".500ms".
        DecimalFormat df = new DecimalFormat("#.000");
        if (res == 0) {
            return "0ms";
        } else {
            String averageDelay = df.format(res / msg.size());// 格式化计算出来的平均延迟时间
            return averageDelay + "ms";
        }

    }

}
