package usage;

/** One CPU reading of the app monitor: cores, the app's share and the system's, in percent (-1: not read). */
public class CpuUsage {

    private int sysCpuCoreNum;
    private int appCpuUsage;
    private int sysCpuUsage;

    public void setSysCpuCoreNum(int sysCpuCoreNum) {
        this.sysCpuCoreNum = sysCpuCoreNum;
    }

    public void setAppCpuUsage(int appCpuUsage) {
        this.appCpuUsage = appCpuUsage;
    }

    public int getAppCpuUsage() {
        return appCpuUsage;
    }

    public void setSysCpuUsage(int sysCpuUsage) {
        this.sysCpuUsage = sysCpuUsage;
    }

    @Override
    public String toString() {
        return "cpu cores=" + sysCpuCoreNum + " app=" + appCpuUsage + "% system=" + sysCpuUsage + "%";
    }
}
