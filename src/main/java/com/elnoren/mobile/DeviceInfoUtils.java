/*
 * Static helpers that collect diagnostics as readable strings: network transport, package version
 * and install times, build and ABI data, display metrics, root indicators, system memory, and the
 * /proc meminfo and status text. Each call queries the system fresh, and there is no shared state.
 * Multi-field results are built as "label: value" pairs separated by "/". Most methods catch every
 * exception, print it and return null, so callers must handle null. getBuildInfo never returns
 * null, and isRooted returns false when its checks fail.
 */
package com.elnoren.mobile;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.util.StorageUnit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

public class DeviceInfoUtils {
    /**
     * 获取网络状态
     */
    @Nullable
    public static String getNetworkType(@NonNull Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // On API 23 and later the active network's capabilities are inspected. Older releases
            // fall back to NetworkInfo's type name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivityManager.getActiveNetwork();
                // With no active network the capabilities are null, and the method falls through
                // to return null.
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                    // The else-if chain adds at most one name, taken in this priority order. A
                    // network with both cellular and VPN transports yields "CELLULAR", so the "|"
                    // join never fires, and no match yields an empty string.
                    List<String> lists = new ArrayList<>();
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        lists.add("CELLULAR");
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        lists.add("WIFI");
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                        lists.add("BLUETOOTH");
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        lists.add("ETHERNET");
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        lists.add("VPN");
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                        lists.add("WIFI_AWARE");
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) {
                        lists.add("LOWPAN");
                    }
                    StringBuilder builder = new StringBuilder();
                    Iterator<String> it = lists.iterator();
                    while (it.hasNext()) {
                        builder.append(it.next());
                        if (it.hasNext()) {
                            builder.append("|");
                        }
                    }
                    return builder.toString();
                }
            } else {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return networkInfo.getTypeName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取版本信息
     */
    @Nullable
    public static String getAppVersionInfo(@NonNull Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            StringBuilder builder = new StringBuilder();
            // The result reads "version: V/versioncode: N/firstinstalltime: T/lastupdatetime: T".
            // In the time pattern the hour follows the day digits with no separator, and Locale.US
            // keeps the digits ASCII.
            builder.append("version: ").append(info.versionName).append("/");
            builder.append("versioncode: ").append(info.versionCode).append("/");
            String format = "yyyyMMddHH:mm:ss.SSS";
            builder.append("firstinstalltime: ").append(new SimpleDateFormat(format, Locale.US).format(info.firstInstallTime)).append("/");
            builder.append("lastupdatetime: ").append(new SimpleDateFormat(format, Locale.US).format(info.lastUpdateTime));
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取设备信息
     */
    @NonNull
    public static String getBuildInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("brand: ").append(Build.BRAND).append("/");
        builder.append("model: ").append(Build.MODEL).append("/");
        builder.append("version: ").append(Build.VERSION.RELEASE).append("/");
        builder.append("sdk: ").append(Build.VERSION.SDK_INT).append("/");
        // ABIs are joined with ", " inside the single abi field so they do not mix with the "/"
        // field separator. For example, {"arm64-v8a","armeabi-v7a"} becomes "arm64-v8a,
        // armeabi-v7a".
        String[] abis = Build.SUPPORTED_ABIS;
        StringBuilder abiBuilder = new StringBuilder();
        if (abis != null) {
            for (int i = 0; i < abis.length; i++) {
                abiBuilder.append(abis[i]);
                if (i < abis.length - 1) {
                    abiBuilder.append(", ");
                }
            }
        }
        builder.append("abi: ").append(abiBuilder).append("/");
        builder.append("hardware: ").append(Build.HARDWARE);
        return builder.toString();
    }

    /**
     * 获取显示信息
     */
    @Nullable
    public static String getDisplayInfo(@NonNull Context context) {
        try {
            Context applicationContext = context.getApplicationContext();
            DisplayMetrics metrics = applicationContext.getResources().getDisplayMetrics();
            StringBuilder builder = new StringBuilder();
            // Produces text such as "1080x2340/density: 2.75": the width and height in pixels,
            // then the density factor.
            builder.append(metrics.widthPixels).append("x").append(metrics.heightPixels).append("/");
            builder.append("density: ").append(metrics.density);
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 检测是否root
     */
    public static boolean isRooted() {
        // Three checks run in order, and each runs only if the earlier ones found nothing:
        // "test-keys" in the build tags, any of the listed su paths existing, then output from
        // "which su".
        final String tags = Build.TAGS;
        boolean result = tags != null && tags.contains("test-keys");
        if (!result) {
            final String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                    "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
            for (final String path : paths) {
                try {
                    // If exists() throws, result keeps its earlier false and the loop moves to the
                    // next path.
                    result = new File(path).exists();
                    if (result) {
                        break;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        if (!result) {
            InputStream inputstream = null;
            String brbw = null;
            Process process = null;
            try {
                // Only the first output line matters. Any non-null line counts as rooted whatever
                // its content, while a failed exec or empty output leaves brbw null.
                process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
                inputstream = process.getInputStream();
                brbw = new BufferedReader(new InputStreamReader(inputstream)).readLine();
            } catch (Throwable ignored) {
            } finally {
                if (inputstream != null) {
                    try {
                        inputstream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (process != null) {
                    try {
                        process.destroy();
                    } catch (Exception ignored) {
                    }
                }
            }
            if (brbw == null) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 获取内存信息
     */
    @Nullable
    public static String getMeminfo(@NonNull Context context) {
        BufferedReader bufferedReader = null;
        try {
            StringBuilder builder = new StringBuilder();
            File file = new File("/proc/meminfo");
            bufferedReader = new BufferedReader(new FileReader(file));

            final BufferedReader reader = bufferedReader;
            // Lookahead iterator over readLine. hasNext reads and caches one line, and next
            // returns the cached line and clears the cache. An IOException becomes a
            // RuntimeException, which the outer catch turns into a null result.
            Iterator<String> iterator = new Iterator<String>() {
                String line = null;

                @Override
                public boolean hasNext() {
                    if (line != null) {
                        return true;
                    } else {
                        try {
                            line = reader.readLine();
                            return (line != null);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }

                @Override
                public String next() {
                    if (line != null || hasNext()) {
                        String temp = line;
                        line = null;
                        return temp;
                    } else {
                        throw new NoSuchElementException();
                    }
                }
            };
            // Lines are joined with "\n" and no trailing newline, so an empty file yields "".
            while (iterator.hasNext()) {
                builder.append(iterator.next());
                if (iterator.hasNext()) {
                    builder.append("\n");
                }
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 获取系统内存信息
     */
    @Nullable
    public static String getSystemMemoryInfo(@NonNull Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            StringBuilder builder = new StringBuilder();
            StorageUnit unit = StorageUnit.BYTES;
            // Each byte count from MemoryInfo is converted through StorageUnit and labelled "MB".
            // The lowMemory flag is appended as is.
            builder.append("totalMem: ").append(unit.toMegabytes(memoryInfo.totalMem)).append("MB/");
            builder.append("availMem: ").append(unit.toMegabytes(memoryInfo.availMem)).append("MB/");
            builder.append("threshold: ").append(unit.toMegabytes(memoryInfo.threshold)).append("MB/");
            builder.append("lowMemory: ").append(memoryInfo.lowMemory);
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取进程名
     */
    @Nullable
    public static String getProcessName(@NonNull Context context) {
        try {
            // API 28 and later ask the platform directly. Older releases read the first line of
            // /proc/<pid>/cmdline.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return Application.getProcessName();
            }
            int id = android.os.Process.myPid();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader("/proc/" + id + "/cmdline"));
                String processName = reader.readLine();
                if (processName != null) {
                    // trim drops every character at or below U+0020, which includes the NUL
                    // padding found in cmdline.
                    processName = processName.trim();
                }
                // A null first line reaches this check. The resulting exception is caught below,
                // so the method still returns null.
                if (processName.length() != 0) {
                    return processName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 获取进程状态
     */
    @Nullable
    public static String getProcStatus() {
        BufferedReader bufferedReader = null;
        try {
            // Reads this process's /proc status file with the same lookahead iterator and newline
            // join as getMeminfo.
            File file = new File("/proc/" + android.os.Process.myPid() + "/status");
            bufferedReader = new BufferedReader(new FileReader(file));

            final BufferedReader reader = bufferedReader;
            Iterator<String> iterator = new Iterator<String>() {
                String line = null;

                @Override
                public boolean hasNext() {
                    if (line != null) {
                        return true;
                    } else {
                        try {
                            line = reader.readLine();
                            return (line != null);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }

                @Override
                public String next() {
                    if (line != null || hasNext()) {
                        String temp = line;
                        line = null;
                        return temp;
                    } else {
                        throw new NoSuchElementException();
                    }
                }
            };
            StringBuilder builder = new StringBuilder();
            while (iterator.hasNext()) {
                builder.append(iterator.next());
                if (iterator.hasNext()) {
                    builder.append("\n");
                }
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
