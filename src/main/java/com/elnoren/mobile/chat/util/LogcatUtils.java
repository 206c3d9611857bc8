/*
 * Captures the device log into a file for crash reports. saveLogcatToFile runs logcat as a process
 * and appends its output line by line after a header from buildLogHeader. saveLogcatWithShell
 * instead hands a dump command to RootCommand. The header carries the current account's ids and a
 * user agent that getUserAgent builds from the package info, saved locale, build flavor and device
 * id. Failures are logged or printed and reported through the boolean result rather than thrown.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import app.net2.NetworkManager;
import app.util4.CommonUtils2;
import app.launch.LanguageUtils;
import app.zenvario.DeviceIdentity;
import com.elnoren.android.log.LogFacade;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.AppConfig;
import appinfo.AppInfo2;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogcatUtils {

    public static final String TAG = "";

    /**
     * Returns false for an empty path or on any exception, and true once the read loop stops,
     * whether at end of stream, at the end tag or at the time limit.
     */
    public static boolean saveLogcatToFile(String crashLogCatPath) {
        if (TextUtils.isEmpty(crashLogCatPath)) {
            return false;
        }

        BufferedReader reader = null;
        OutputStream os = null;
        try {
            // 获取logcat日志信息
            String[] command = {"logcat"};
            // Without -d, logcat keeps streaming, so the loop below needs its own stop conditions.
            final Process proc = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line = null;
            os = null;
            final File file = new File(crashLogCatPath);
            File dir = file.getParentFile();
            // Parent directories are created first because FileOutputStream fails when the
            // directory does not exist.
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }
            // Opened in append mode, so repeated captures accumulate in the same file.
            os = new BufferedOutputStream(new FileOutputStream(file, true));

            // 读到包含当前时间的行时停止
            String endTag = new SimpleDateFormat("").format(new Date());
            byte nextLine[] = "\n".getBytes("UTF-8");
            final long timeStart = SystemClock.elapsedRealtime();

            // The header goes in before any log line, so each appended capture starts with its own
            // header block.
            os.write(buildLogHeader().getBytes(StandardCharsets.UTF_8));   // 写入日志头信息
            while ((line = reader.readLine()) != null) {
                os.write(line.getBytes("UTF-8"));

                // 新行
                os.write(nextLine);
                if (line.contains(endTag)) {
                    break;
                }
                // 超过30秒 也退出
                if (Math.abs(SystemClock.elapsedRealtime() - timeStart) > 30 * 1000) {
                    break;
                }
            }
            return true;
        } catch (Exception e) {
            LogFacade.createWriter().e(TAG, "catch logcat error！", e);
            return false;
        } finally {
            // Both streams are closed in finally on every path; close errors are printed and do
            // not change the returned value.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Returns true only when RootCommand reports exit code 0. The list holds the path as its first
     * entry and the full command as its second; -d makes logcat dump the buffer and exit, -v time
     * adds timestamps and -f writes to the given file.
     */
    public static boolean saveLogcatWithShell(String crashLogCatPath) {
        if (TextUtils.isEmpty(crashLogCatPath)) {
            return false;
        }

        String commnand = "logcat -d -v time -f ";

        List<String> commandList = new ArrayList<>();
        commandList.add("" + crashLogCatPath);
        LogFacade.createWriter().log("catchLogcatLogWithShell commnand = " + commnand);
        commandList.add(commnand + crashLogCatPath);
        RootCommand.CommandResult cmdRes = RootCommand.runCommands(commandList, false);
        return cmdRes.exitCode == 0;
    }

    public static String buildLogHeader() {
        StringBuffer sb = new StringBuffer();
        // A missing account is replaced by a new Account so the header still builds, using
        // whatever ids that object returns.
        Account a = AccountManager.getInstance().getAccount();

        if (a == null) {
            a = new Account();
        }

        sb.append("--------------------------------logcat header--------------------------------")
                .append("\n")
                .append("" + new SimpleDateFormat("").format(new Date()))
                .append("\n")
                .append("logcat header 用户信息：puid = " + a.getPuid() + "; uid = " + a.getUid())
                .append("\n")
                .append("logcat header UserAgent：" + getUserAgent())
                .append("\n")
                .append("--------------------------------logcat header--------------------------------")
                .append("\n");

        return sb.toString();
    }

    /**
     * Any exception, such as the package not being found, is printed, and an empty string is
     * returned in place of the agent.
     */
    public static String getUserAgent() {
        Context ctx = AppLifecycleManager.getInstance().getApplication();

        try {
            PackageInfo pinfo;

            pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);

            Locale localeObj = LanguageUtils.getSavedLocale(ctx);
            String localeStr = localeObj.toString();
            // A blank saved locale falls back to the network layer's default Accept-Language
            // value.
            if (CommonUtils2.isBlank(localeStr)) {
                localeStr = NetworkManager.getDefaultAcceptLanguage();
            }

            // The placeholders take, in order: device model, language, package name, a fixed app
            // label, product id, a fixed version string, version code, flavor, a suffix that
            // differs between debug or beta builds and other builds, and the device id.
            return String.format(" (device:%s) %s %s/%s_%s_%s_android_phone_%s_%s (%s)_%s",
                    android.os.Build.MODEL,
                    "Language/" + localeStr,
                    "" + pinfo.packageName,
                    "ElnoRenStudy",
                    "" + AppConfig.PRODUCT_ID,
                    "6.2.7",
                    "" + pinfo.versionCode,
                    "" + AppInfo2.getConfig().getFlavor(),
                    (AppInfo2.isDebug() || AppInfo2.isBetaBuild()) ? "@Azeroth" : "@Kalimdor",
                    "" + DeviceIdentity.getUniqueId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
