/*
 * Each check is true only when its AppConfig role code equals "1000"; a null code gives false.
 */
package app.roles;

import config.AppConfig;

public class RoleChecker {
    public static boolean isRoleOne(){
        return "1000".equals(AppConfig.roleOneCode);
    }

    public static boolean isRoleTwo(){
        return "1000".equals(AppConfig.roleTwoCode);
    }
}
