/*
 * Once init has run, handles uncaught exceptions for the whole process: it logs the throwable,
 * fills deviceInfo with package version data and Build fields, and appends a text report to a
 * per-day file under the crash directory. If handleException returns true, which it does for any
 * non-null throwable, the process is then ended after a 1.5 s delay. The throwable goes to the
 * previously installed handler only when handleException returns false. deviceInfo persists across
 * crashes and is refreshed key by key, so each report shows the latest values.
 */
package zalveto.support;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.util8.StorageUtils;
import app.util8.SystemInfoUtils;
import util.log.Logger2;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * getInstance keeps the Context from its first call; contexts passed on later calls are
     * ignored.
     */
    public static CrashHandler INSTANCE;
    public Context context;
    /**
     * Captured by init before this handler is installed, so the previous handler can still be
     * reached.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;
    public Map<String, String> deviceInfo = new HashMap<>();

    public CrashHandler(Context context) {
        this.context = context;
    }

    public static CrashHandler getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new CrashHandler(context);
        }

        return INSTANCE;
    }

    /**
     * Despite its name, this only ends the app: it kills the package's background processes, then
     * its own pid, then calls System.exit(1). Nothing here launches the app again.
     */
    private void restartApp() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(context.getPackageName());
        android.os.Process.killProcess(android.os.Process.myPid()); // 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
        System.exit(1);

    }

    public final File getCrashDir() {
        return new File(SystemInfoUtils.getLogDirectory(context), "crash");
    }

    /**
     * 自定义crash处理
     *
     * @return true自定义crash处理，false为系统自带crash处理.
     */
    public final boolean handleException(Throwable ex) {
        // A null throwable returns false, which sends it to the previous handler when there is
        // one.
        if (ex == null) {
            return false;
        }

        Logger2.error("CrashHandler", "handleException", ex);
        // Device info is gathered at crash time, before the report is built, so the report
        // reflects this run.
        collectDeviceInfo(context);
        
        saveCrashInfo(ex);
        return true;
    }

    public final String saveCrashInfo(final Throwable ex) {
        StringBuffer sb = new StringBuffer();
        sb.append(new SimpleDateFormat("[MM-dd HH:mm:ss] ").format(new Date()));
        sb.append(" ");
        sb.append(CrashHandler.class);
        sb.append(" ");
        sb.append(context.getPackageName());
        sb.append("\n");

        Set<Map.Entry<String, String>> sets = deviceInfo.entrySet();
        for (Map.Entry<String, String> entry : sets) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
        }

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        Throwable cause = ex;
        // Prints the throwable and then each cause in turn, each as its own full trace, until
        // getCause returns null.
        do {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        } while (cause != null);

        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        try {
            long timestamp = System.currentTimeMillis();
            // One file per calendar day, named crash_<yyyy-MM-dd>.log; a second crash on the same
            // day is appended to the same file.
            String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date(timestamp));
            String fileName = String.format("crash_%s.log", time);
            File file = new File(getCrashDir(), fileName);
            // Without free external space nothing is written, yet the file name is still returned
            // as if the write had succeeded.
            if (StorageUtils.hasFreeExternalSpace()) {
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }

                // Opened in append mode; try-with-resources closes both writers even if write
                // throws.
                try (FileWriter fw = new FileWriter(file, true);
                     BufferedWriter bw = new BufferedWriter(fw)) {
                    bw.write(sb.toString());
                    bw.newLine();
                    bw.flush();
                }
            }

            return fileName;
        } catch (Exception e) {
            // Any failure while creating or writing the file is logged, and the method returns
            // null.
            Logger2.error("CrashHandler", "an error occured while writing file...", e);
        }
        return null;
    }

    /**
     * Must run before any crash can reach this handler; it saves the current default handler
     * first, then replaces it.
     */
    public void init() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public final void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // A lookup failure is logged, and the version keys keep whatever values an earlier
            // call stored.
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                deviceInfo.put("versionName", pi.versionName);
                deviceInfo.put("versionCode", String.valueOf(pi.versionCode));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error("CrashHandler", "an error occured when collect package info", e);
        }

        // Reads Build's fields by reflection with a null target, so static fields are read
        // directly; a field that fails to read is logged and skipped, and the loop goes on.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                Object value = field.get(null);
                // Arrays become a bracketed list, for example {"a","b"} gives "[a,b]".
                if (value instanceof String[]) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("[");
                    String[] values = ((String[]) value);
                    for (String v : values) {
                        sb.append(v);
                        sb.append(",");
                    }

                    // Removes the trailing comma. An empty array has no comma, and the result is "[]".
                    if (values.length > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    sb.append("]");
                    deviceInfo.put(field.getName(), sb.toString());
                } else if (value instanceof String) {
                    deviceInfo.put(field.getName(), value.toString());
                } else if (value != null) {
                    deviceInfo.put(field.getName(), value.toString());
                }

                Logger2.debug("CrashHandler", field.getName() + " : " + value);
            } catch (Exception e) {
                Logger2.error("CrashHandler", "an error occured when collect crash info", e);
            }
        }
    }

    @Override public void uncaughtException(Thread thread, Throwable ex) {
        // If handleException returns false and no previous handler exists, execution falls through
        // to the delayed process kill below.
        if (!handleException(ex) && defaultHandler != null) {
            //如果自定义的handler没有处理，就交给系统处理。
            defaultHandler.uncaughtException(thread, ex);
            return;
        }

        // Runs only when the crash was handled. The process is killed after a 1.5 s delay, which
        // is posted to the main looper unless the crash happened on the main thread itself.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SystemClock.sleep(1500L);
            restartApp();
            return;
        }
        // Off the main thread the handler returns at once, and the main looper runs restartApp 1.5
        // s later.
        new Handler(Looper.getMainLooper()).postDelayed(() -> restartApp(), 1500L);
    }
}
