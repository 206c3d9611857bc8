/*
 * Copies a VersionInfoBase's name, default name and code into this subtype. from returns null for
 * null input.
 */
package app.version;

import versioncore.VersionInfoBase;

public class VersionInfo extends VersionInfoBase {

    public VersionInfo(String name, String defaultName, long code) {
        super(name, defaultName, code);
    }

    public static VersionInfo from(VersionInfoBase base) {
        if (base == null) {
            return null;
        }
        return new VersionInfo(base.getName(), base.getDefaultName(), base.getCode());
    }

}
