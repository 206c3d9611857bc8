/*
 * Exposes an on/off switch read from AppConfig.enabled and a limit taken from the current
 * ServiceAppConfig's getNoMoney value.
 */
package com.elnoren.mobile.librarys.common;

import com.elnoren.mobile.study.bean.ServiceAppConfig;

import app.callbacks.FeatureToggle;
import config.AppConfig;

public class ServiceConfigProvider implements FeatureToggle {

    @Override
    public boolean isEnabled() {
        return AppConfig.enabled;
    }

    @Override
    public int getLimit() {
        return ServiceAppConfig.getCurConfig().getNoMoney();
    }
}
