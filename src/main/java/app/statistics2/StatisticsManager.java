package app.statistics2;

/** Holds the statistics settings the app starts with; statistics stay off until init is given an enabled config. */
public class StatisticsManager {

    static StatisticsConfig config = new StatisticsConfig();

    public static synchronized void init(StatisticsConfig statisticsConfig) {
        config = statisticsConfig == null ? new StatisticsConfig() : statisticsConfig;
    }
}
