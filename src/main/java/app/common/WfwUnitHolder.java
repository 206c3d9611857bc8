/*
 * Holds the process-wide unit configuration in a single static instance. The checks return true
 * only when a config is set and the field they test is non-empty, and CurrentFidHelper reads the
 * id from here before falling back to the account.
 */
package app.common;

import com.elnoren.mobile.office.utils.NullCheckUtils;
import com.elnoren.mobile.resource.WfwUnitConfig;
import com.gartetor.util.StringUtils3;

public class WfwUnitHolder {
    public static final WfwUnitHolder instance = new WfwUnitHolder();
    public WfwUnitConfig unitConfig;

    public static WfwUnitHolder getInstance() {
        return instance;
    }

    public WfwUnitConfig getConfig() {
        return unitConfig;
    }

    public void clearConfig(){
        unitConfig = null;
    }

    public void setConfig(WfwUnitConfig unit) {
        unitConfig = unit;
    }

    public boolean hasUnitName(){
        return NullCheckUtils.isNotNull(unitConfig) && !StringUtils3.isEmpty(unitConfig.getWfwUnitName());
    }

    public boolean hasWfwfid(){
        return NullCheckUtils.isNotNull(unitConfig) && !StringUtils3.isEmpty(unitConfig.getWfwfid());
    }
}
