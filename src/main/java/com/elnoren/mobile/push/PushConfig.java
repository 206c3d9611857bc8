/*
 * Static settings read by PushHandler: whether to attach as dispatcher listener, and the main
 * activity name.
 */
package com.elnoren.mobile.push;

import com.elnoren.mobile.main.ui.MainTabActivity;

public class PushConfig {
    //是否将PushHandler挂载为推送分发监听
    public static boolean enabled = true;
    //主页class名称
    public static String  mainActivityName =  MainTabActivity.class.getName();
}
