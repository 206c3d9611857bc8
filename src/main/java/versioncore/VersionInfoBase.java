package versioncore;

/** One version of the app: its name, the name shown when it has none, and its version code. */
public class VersionInfoBase {
    private final String name;
    private final String defaultName;
    private final long code;

    public VersionInfoBase(String name, String defaultName, long code) {
        this.name = name;
        this.defaultName = defaultName;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public long getCode() {
        return code;
    }
}
