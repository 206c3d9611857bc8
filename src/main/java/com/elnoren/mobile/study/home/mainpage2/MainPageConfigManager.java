/*
 * Keeps the home page's tab configuration and display mode as process-wide static state, with one
 * listener told about mode changes. getConfig rebuilds the default config or its tab list when
 * missing and forces the active tab hidden on each read. compareConfig uses that config to judge
 * an incoming one as the same, as having changed keys, or as having changed names.
 * bindModeListener ties the listener to a LifecycleOwner so that destroying the owner clears it.
 * Tab names are read from string resources through the application object, so any tab creation
 * needs that application.
 */
package com.elnoren.mobile.study.home.mainpage2;

import androidx.annotation.StringRes;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.bean.MainPageConfig;
import com.elnoren.mobile.study.home.mainpage2.bean.MainPageTab;

import java.util.ArrayList;
import java.util.List;

public class MainPageConfigManager {
    /**
     * A tab counts as shown only when its display equals this value; hideActiveTabs writes 0 to
     * hide a tab.
     */
    public static final int DISPLAY_VISIBLE = 1;

    public static final int MODE_DEFAULT = 2;
    public static final int MODE_MODEL = 3;

    /**
     * Results of compareConfig. A key change wins over a name change when both differ.
     */
    public static final int RESULT_SAME = 256;
    public static final int RESULT_KEYS_CHANGED = 257;
    public static final int RESULT_NAMES_CHANGED = 258;

    public static OnModeChangeListener modeListener;

    /**
     * This is separate from config.showHp_model. Only setMode and resetConfig change it.
     */
    public static int mode = MODE_DEFAULT;

    /**
     * The static initializer builds tabs, so the first use of this class already resolves string
     * resources through AppLifecycleManager.
     */
    public static MainPageConfig config = createDefaultConfig();

    // 重新设置模式监听器
    public static void bindModeListener(LifecycleOwner owner, OnModeChangeListener onMainPageModeChangeListener) {
        // Null or already destroyed owners are skipped, because no ON_DESTROY would arrive later
        // to clear the static listener.
        if (owner != null && owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            // Binding the same listener again returns early, so no second observer is added.
            if (MainPageConfigManager.modeListener == onMainPageModeChangeListener) {
                return;
            }
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    // On destroy the observer removes itself and clears the listener, so the
                    // static field does not keep a dead screen alive. It clears the listener only
                    // while it is still the one this owner bound.
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        source.getLifecycle().removeObserver(this);
                        // This identity check keeps a destroyed owner from clearing a newer
                        // listener that another owner bound later.
                        if (MainPageConfigManager.modeListener == onMainPageModeChangeListener) {
                            setModeListener(null);
                        }
                    }
                }
            });
            // The listener is assigned only after the observer is registered, so its removal on
            // destroy is already set up.
            MainPageConfigManager.modeListener = onMainPageModeChangeListener;
        }
    }

    /**
     * Returns its argument. Passing null, as the destroy observer does, leaves setMode with no one
     * to notify.
     */
    public static OnModeChangeListener setModeListener(OnModeChangeListener listener) {
        MainPageConfigManager.modeListener = listener;
        return listener;
    }

    // 隐藏活动配置项
    public static void hideActiveTabs(MainPageConfig config) {
        // A null config, or one with a null or empty list, is left unchanged.
        if (config != null && config.list != null && !config.list.isEmpty()) {
            for (MainPageTab tab : config.list) {
                if (isActiveTab(tab)) {
                    tab.setDisplay(0);
                }
            }
        }
    }

    public static MainPageTab createActiveTab(int display) {
        return new MainPageTab("showHp_huodong", getTabName(R.string.string_home_tab_active), display);
    }

    public static MainPageTab createAttentionTab(int display) {
        return new MainPageTab("showHp_guanzhu", getTabName(R.string.string_home_tab_attention), display);
    }

    // 创建默认配置
    public static MainPageConfig createDefaultConfig() {
        // In the defaults only the micro-service and active tabs are off (0). showHp_zhizhen gets
        // no tab in createTabs.
        MainPageConfig config = new MainPageConfig();
        config.showHp_model = MODE_MODEL;
        config.showMicroServiceHp = 0;
        config.showHp_changyong = 1;
        config.showHp_faxian = 1;
        config.showHp_guanzhu = 1;
        config.showHp_huodong = 0;
        config.showHp_weidushu = 1;
        config.showHp_zhishipin = 1;
        config.showHp_zhizhen = 1;
        // The list must be built after the flags are set, because each tab copies its flag as its
        // display value.
        config.list = createTabs(config);
        return config;
    }

    /**
     * Tabs are built in a fixed order of seven. compareConfig compares lists by position, so
     * changing this order changes its results.
     */
    public static List<MainPageTab> createTabs(MainPageConfig config) {
        List<MainPageTab> list = new ArrayList<>();
        list.add(createRecordTab(config.showHp_changyong));
        list.add(createFindTab(config.showHp_faxian));
        list.add(createMainTab(config.showMicroServiceHp));
        list.add(createAttentionTab(config.showHp_guanzhu));
        list.add(createActiveTab(config.showHp_huodong));
        list.add(createMicroReadTab(config.showHp_weidushu));
        list.add(createZhiVideoTab(config.showHp_zhishipin));
        return list;
    }

    public static MainPageTab createFindTab(int display) {
        return new MainPageTab("showHp_faxian", getTabName(R.string.string_home_tab_find), display);
    }

    public static MainPageTab createMicroReadTab(int display) {
        return new MainPageTab("showHp_weidushu", getTabName(R.string.string_home_tab_micro_read), display);
    }

    public static MainPageTab createMainTab(int display) {
        return new MainPageTab("showMicroServiceHp", getTabName(R.string.string_home_tab_main), display);
    }

    public static MainPageTab createRecordTab(int display) {
        return new MainPageTab("showHp_changyong", getTabName(R.string.string_home_tab_record), display);
    }

    public static MainPageTab createZhiVideoTab(int display) {
        return new MainPageTab("showHp_zhishipin", getTabName(R.string.string_home_tab_zhi_video), display);
    }

    // 获取首页配置
    public static MainPageConfig getConfig() {
        // Lazy fallback: the static config can be null after being assigned directly.
        if (config == null) {
            config = createDefaultConfig();
        }
        if (config.list == null || config.list.isEmpty()) {
            config.list = createTabs(config);
        }
        // Each read modifies the shared config, so the active tab stays hidden even in a config
        // stored through setConfig.
        hideActiveTabs(config);
        return config;
    }

    // 获取首页模式
    public static int getMode() {
        return mode;
    }

    public static String getTabName(@StringRes int resId) {
        return AppLifecycleManager.getInstance().getApplication().getString(resId);
    }

    // 是否为活动页面
    public static boolean isActiveTab(MainPageTab tab) {
        return tab != null && "showHp_huodong".equals(tab.getKey());
    }

    // 是否为关注页面
    public static boolean isAttentionTab(MainPageTab tab) {
        return tab != null && "showHp_guanzhu".equals(tab.getKey());
    }

    // 是否为发现页面
    public static boolean isFindTab(MainPageTab tab) {
        return tab != null && "showHp_faxian".equals(tab.getKey());
    }

    public static int compareConfig(MainPageConfig config) {
        MainPageConfig currentConfig = getConfig();
        if (currentConfig == null) {
            return MainPageConfigManager.RESULT_SAME;
        }
        if (config == null) {
            // A missing incoming config is treated as a key change.
            return MainPageConfigManager.RESULT_KEYS_CHANGED;
        }
        List<MainPageTab> currentTabs = currentConfig.list;
        List<MainPageTab> newTabs = config.list;
        if (currentTabs == null || newTabs == null) {
            return MainPageConfigManager.RESULT_KEYS_CHANGED;
        }
        // A different tab count is a key change without checking the tab contents.
        if (currentTabs.size() != newTabs.size()) {
            return MainPageConfigManager.RESULT_KEYS_CHANGED;
        }
        StringBuilder currentKeys = new StringBuilder();
        StringBuilder currentNames = new StringBuilder();
        StringBuilder newKeys = new StringBuilder();
        StringBuilder newNames = new StringBuilder();
        for (int i = 0; i < currentTabs.size(); i++) {
            MainPageTab currentTab = currentTabs.get(i);
            // The micro-service tab counts whatever its display value is. For example, with
            // record, find and micro-service on, the current keys are
            // "showHp_changyongshowHp_faxianshowMicroServiceHp"; if find is hidden in the new
            // config, its keys lack "showHp_faxian" and the result is RESULT_KEYS_CHANGED.
            if (currentTab.getDisplay() == MainPageConfigManager.DISPLAY_VISIBLE || MainPageConfigManager.isMicroServiceTab(currentTab)) {
                currentKeys.append(currentTab.getKey());
                currentNames.append(currentTab.getName());
            }
            MainPageTab newTab = newTabs.get(i);
            // The incoming config is not passed through hideActiveTabs, so a visible active tab in
            // it shows up as a key difference.
            if (newTab.getDisplay() == MainPageConfigManager.DISPLAY_VISIBLE || MainPageConfigManager.isMicroServiceTab(newTab)) {
                newKeys.append(newTab.getKey());
                newNames.append(newTab.getName());
            }
        }
        // Names are compared only when the keys match, so a renamed tab alone gives
        // RESULT_NAMES_CHANGED.
        return !currentKeys.toString().equals(newKeys.toString()) ? MainPageConfigManager.RESULT_KEYS_CHANGED :
                !currentNames.toString().equals(newNames.toString()) ? MainPageConfigManager.RESULT_NAMES_CHANGED : MainPageConfigManager.RESULT_SAME;
    }

    // 是否为微读书页面
    public static boolean isMicroReadTab(MainPageTab tab) {
        return tab != null && "showHp_weidushu".equals(tab.getKey());
    }

    public static boolean isMicroServiceTab(MainPageTab tab) {
        return tab != null && "showMicroServiceHp".equals(tab.getKey());
    }

    // 是否为最近页面
    public static boolean isRecordTab(MainPageTab tab) {
        return tab != null && "showHp_changyong".equals(tab.getKey());
    }

    // 是否有显示的其他标签（不包括服务大厅和活动标签）
    public static boolean hasOtherVisibleTabs() {
        MainPageConfig config = getConfig();
        if (config != null && config.list != null) {
            // Iterates over a copy of the shared list.
            List<MainPageTab> list = new ArrayList<>(config.list);
            for (MainPageTab tab : list) {
                // With the default config, only the record, find, attention, micro-read and video
                // tabs can make this true, because micro-service and active are excluded.
                if (!isMicroServiceTab(tab)
                        && !isActiveTab(tab)
                        && tab.getDisplay() == MainPageConfigManager.DISPLAY_VISIBLE) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public static boolean isZhiVideoTab(MainPageTab tab) {
        return tab != null && "showHp_zhishipin".equals(tab.getKey());
    }

    public static void setMode(int mode) {
        // Setting the current mode again does nothing and does not notify the listener.
        if (mode != MainPageConfigManager.mode) {
            MainPageConfigManager.mode = mode;
            if (MainPageConfigManager.modeListener != null) {
                MainPageConfigManager.modeListener.onModeChanged(mode);
            }
        }
    }

    public static void resetConfig() {
        // Reset does not notify the listener, even when the mode was different before.
        mode = MODE_DEFAULT;
        config = createDefaultConfig();
    }

    /**
     * A non-null config is stored as given. Its list is filled in and its active tab hidden on the
     * next getConfig.
     */
    public static void setConfig(MainPageConfig config) {
        if (config != null) {
            MainPageConfigManager.config = config;
        } else {
            MainPageConfigManager.config = createDefaultConfig();
        }
    }

    public interface OnModeChangeListener {
        void onModeChanged(int mode);
    }
}
