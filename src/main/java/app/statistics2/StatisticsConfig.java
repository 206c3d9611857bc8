package app.statistics2;

/** Whether usage statistics are kept, and the product id they are filed under. */
public class StatisticsConfig {

    boolean enabled;
    String pid;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
