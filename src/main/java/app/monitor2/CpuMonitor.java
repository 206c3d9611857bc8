/*
 * Samples this process's CPU usage into a CpuUsage, whose string form report hands to the monitor
 * loop. From Android O up it runs top once and reads the CPU column of the row naming this pid.
 * Below O it compares successive snapshots of /proc/stat and /proc/<pid>/stat, keeping open files
 * and previous totals in public fields, so its results depend on how many calls came before on the
 * same instance.
 */
package app.monitor2;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

import util.log.Logger2;
import usage.CpuUsage;

public class CpuMonitor extends MonitorManager.Monitor {

    /**
     * Shared instance for getInstance; MonitorManager.init creates its own CpuMonitor with new, so
     * the two never share sampling state.
     */
    private static final CpuMonitor INSTANCE = new CpuMonitor();

    public static CpuMonitor getInstance() {
        return INSTANCE;
    }

    @Override
    public String report() {
        return readUsage().toString();
    }

    /** The app's share of the CPU in percent, as the APM's metrics carry it. */
    public String getCpuUsage() {
        return String.valueOf(readUsage().getAppCpuUsage());
    }

    private CpuUsage readUsage() {
        CpuUsage usage;
        // Each call takes a fresh sample, so on the lower path both report and getCpuUsage advance
        // the stored baseline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            usage = readTopUsage();
        } else {
            usage = getCpuUsageForLowerVersion();
        }
        return usage;
    }

    /**
     * Opened by the first lower-version call and reused afterwards; seek(0) rewinds them so each
     * sample rereads current counters.
     */
    public RandomAccessFile systemStat = null;
    public RandomAccessFile processStat = null;

    //低版本属性
    public long lastCpuTotal = -1;
    /**
     * All four at -1 means no baseline yet; each later sample overwrites them.
     */
    public long lastProcessTime = -1;

    public long lastIdle = -1;
    public long lastCpuSum = -1;

    // 寻找top输出中CPU列的列索引
    public final int findCpuColumn(String topCmdLine) {
        // Returns the index of the first whitespace-separated token containing CPU in any case, or
        // -1; for the header "PID USER S %CPU ARGS" this gives 3.
        int cpu_column = -1;
        if (topCmdLine != null && topCmdLine.toUpperCase().contains("CPU")) {
            String stat[] = topCmdLine.split("\\s+");
            for (int i = 0; i < stat.length; i++) {
                if (stat[i].toUpperCase().contains("CPU")) {
                    cpu_column = i;
                    break;
                }
            }
        }
        return cpu_column;
    }


    /**
     * 过滤异常的字符
     */
    public final String sanitize(String cmdline) {
        // Keeps only character codes 32 through 118, so '%' (37) survives for the top parser to
        // strip.
        StringBuilder b = new StringBuilder();
        for (char c : cmdline.toCharArray()) {
            if (c >= 32 && c <= 118) {
                b.append(c);
            }
        }
        return b.toString().trim();
    }

    public final int getCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    // 高版本读取top指令的CPU值
    public final CpuUsage readTopUsage() {

        CpuUsage usage = new CpuUsage();
        usage.setSysCpuCoreNum(getCoreCount());
        Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec("top -n 1");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            int cpuColumn = -1;
            while ((line = reader.readLine()) != null) {
                line = sanitize(line);
                if (TextUtils.isEmpty(line)) continue;

                // A line with a CPU token is taken as a header and updates the column instead of
                // being parsed as a row.
                int column = findCpuColumn(line);
                if ( column != -1){
                    cpuColumn = column;
                    continue;
                }

                // The pid test is a substring match on the whole line, and rows are only read once
                // a header has set the column.
                if (line.contains(String.valueOf(android.os.Process.myPid())) && cpuColumn != -1){
                    String stat[] = line.split("\\s+");
                    if (stat.length <= cpuColumn) continue;
                    String cpuTxt = stat[cpuColumn];
                    if (cpuTxt.endsWith("%")){
                        cpuTxt = cpuTxt.substring(0, cpuTxt.lastIndexOf("%"));
                    }

                    float cpuResult = -1;
                    try {
                        // Dividing by the core count gives a share of the whole machine: 150% on 4
                        // cores gives 37.5, which ceil stores as 38. If parsing fails cpuResult
                        // stays -1, so -1 is stored.
                        cpuResult = Float.parseFloat(cpuTxt)/getCoreCount();
                    }catch (NumberFormatException e){
                        Logger2.log(Log.ERROR, "CpuMonitor", "getCpuUsageForHigherVersion -- NumberFormatException -- " + cpuTxt);
                    }
                    usage.setAppCpuUsage((int) Math.ceil(cpuResult));
                    usage.setSysCpuUsage(-1);
                    break;
                }
            }
        } catch (IOException e) {
            Logger2.log(Log.ERROR, "CpuMonitor", "getCpuUsageForHigherVersion -- IOException");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }

        return usage;
    }

    /**
     * 低版本读取/proc/stat和/proc/PID/stat的CPU值
     *
     * @return CPU使用率
     */
    public final CpuUsage getCpuUsageForLowerVersion() {

        CpuUsage usage = new CpuUsage();
        usage.setSysCpuCoreNum(getCoreCount());

        try {
            // The first call only opens both files and returns a usage with just the core count
            // set; the second records the baseline, and values come from the third call on.
            if (systemStat == null || processStat == null) {
                systemStat = new RandomAccessFile("/proc/stat", "r");
                processStat = new RandomAccessFile("/proc/" + android.os.Process.myPid() + "/stat", "r");
                return usage;
            }

            systemStat.seek(0);
            processStat.seek(0);

            long cpuTotal = -1;// /proc/stat文件第一行对应的cpu总时间（第二次减去第一次获取进程占CPU百分比）
            long cpuSum = 0;
            long idleSum = 0;
            String threadStatLine;

            while (true) {
                threadStatLine = systemStat.readLine();
                // Reads the aggregate cpu line and the per-core lines after it, stopping at the
                // first line not starting with cpu.
                if (threadStatLine == null || !threadStatLine.toLowerCase().startsWith("cpu")) {
                    break;
                }
                String[] cpuInfoArray = threadStatLine.split(" ");// 再空格分割
                if (cpuTotal == -1) {
                    cpuTotal = Long.parseLong(cpuInfoArray[2]) + Long.parseLong(cpuInfoArray[3]) + Long.parseLong(cpuInfoArray[4])
                            + Long.parseLong(cpuInfoArray[5]) + Long.parseLong(cpuInfoArray[6]) + Long.parseLong(cpuInfoArray[7])
                            + Long.parseLong(cpuInfoArray[8]);
                }
                cpuSum += Long.parseLong(cpuInfoArray[2]) + Long.parseLong(cpuInfoArray[3]) + Long.parseLong(cpuInfoArray[4])
                        + Long.parseLong(cpuInfoArray[5]) + Long.parseLong(cpuInfoArray[6]) + Long.parseLong(cpuInfoArray[7])
                        + Long.parseLong(cpuInfoArray[8]);
                // An empty element 1 means a double space followed the label, shifting later
                // fields one index right, so idle is read at 5 instead of 4.
                idleSum += Long.parseLong(cpuInfoArray[TextUtils.isEmpty(cpuInfoArray[1]) ? 5 : 4]);
            }

            // /proc/[PID]/stat文件对应的cpu时间（第二次减去第一次获取进程占CPU百分比）
            String procStatLine = processStat.readLine();
            String procStatArray[] = procStatLine.split(" ");

            // utime + stime
            long processTime = Long.parseLong(procStatArray[13]) + Long.parseLong(procStatArray[14]);
            if (lastCpuTotal == -1 && lastProcessTime == -1 && lastIdle == -1 && lastCpuSum == -1) {// 第一次采样，只记录基准值
                lastCpuTotal = cpuTotal;
                lastProcessTime = processTime;
                lastCpuSum = cpuSum;
                lastIdle = idleSum;
                return usage;
            }

            //两次 ProcessTime 差值 * 100 / 两次 CpuTotal 差值 == 进程占用CPU使用百分比
            float cpuRatio = (processTime - lastProcessTime) * 100.0F / (cpuTotal - lastCpuTotal);
            // Example: processTime 500 to 530 over cpuTotal 10000 to 10300 gives 30*100/300 = 10%;
            // cpuDiff 1200 with idleDiff 900 gives 300*100/1200 = 25%.
            long cpuDiff = cpuSum - lastCpuSum;
            long idleDiff = idleSum - lastIdle;
            float sysCpuRatio = (cpuDiff - idleDiff) * 100.0F / cpuDiff;

            usage.setAppCpuUsage((int) Math.ceil(cpuRatio));
            usage.setSysCpuUsage((int) Math.ceil(sysCpuRatio));
            // These readings become the baseline, so each result covers the interval since the
            // previous call.
            lastCpuTotal = cpuTotal;
            lastProcessTime = processTime;
            lastCpuSum = cpuSum;
            lastIdle = idleSum;

        } catch (IOException e) {
            Logger2.log(Log.ERROR, "CpuMonitor", "getCpuUsageForLowerVersion -- IOException");
        } catch (IndexOutOfBoundsException e) {
            Logger2.log(Log.ERROR, "CpuMonitor", "getCpuUsageForLowerVersion -- IndexOutOfBoundsException ");
        }

        return usage;
    }
}
