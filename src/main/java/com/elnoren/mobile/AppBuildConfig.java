/*
 * Gives AppInfo2 a fixed build description: version code 220, the application id, the "store"
 * flavor, a release build type, and patching and debug both turned off.
 */
package com.elnoren.mobile;

import appinfo.AppInfo2;

public class AppBuildConfig implements AppInfo2.Config {
    @Override
    public int getVersionCode() {
        return 220;
    }

    @Override
    public String getApplicationId() {
        return "com.example.regionstudy";
    }

    @Override
    public String getFlavor() {
        return "store";
    }

    @Override
    public String getProductName() {
        return "regionstudy";
    }

    @Override
    public String getBuildType() {
        return "release";
    }

    @Override
    public boolean isPatchSupported() {
        return false;
    }

    @Override
    public boolean isDebug() {
        return false;
    }


}
