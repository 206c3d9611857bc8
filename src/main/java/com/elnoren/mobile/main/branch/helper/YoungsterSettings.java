/*
 * Lazily created singleton for youngster-mode settings: it builds the fixed list of minute
 * options, maps between an option and its list position, and reads or writes the on flag and the
 * minute limit in AppSettingStore. YoungsterTimeManager turns the stored limit into milliseconds
 * each time timing starts. resetAll links the two by clearing these settings and then letting the
 * time manager discard its usage record.
 */
package com.elnoren.mobile.main.branch.helper;

import android.content.Context;

import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.main.branch.AppSettingStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class YoungsterSettings {
    
    public static YoungsterSettings instance;
    
    public Timer timer;
    public List<Integer> timeOptions;
    
    public static YoungsterSettings getInstance() {
        if (instance == null) {
            instance = new YoungsterSettings();
        }
        return instance;
    }
    
    public YoungsterSettings() {
        timer = new Timer();
        timeOptions = new ArrayList<>();
    
        // The options are 40, 50, ..., 120 minutes, nine in all; the default limit of 90 sits at
        // index 5.
        for (int i = 4; i <= 12; i++) {
            timeOptions.add(i * 10);
        }
    }
    
    public void removeTimeLimit(Context context) {
        AppSettingStore.removeSetting(context,AppSettingStore.youngsterModeSetTimePrefix);
    }
    
    /**
     * The mode is switched off before onAppPaused runs, because onAppPaused erases the stored
     * usage record only when it sees the mode disabled; in the other order the old record would
     * survive.
     */
    public void resetAll() {
        //移除时间设置
        removeTimeLimit(ContextHelper.getContext());
        //关闭青少年模式
        setYoungsterModeOn(ContextHelper.getContext(), false);
        YoungsterTimeManager.getInstance().onAppPaused();
    }
    
    public List<Integer> getTimeOptions(){
        return timeOptions;
    }
    
    /**
     * For example, 90 gives index 5, while an unlisted value such as 35 gives the same index as
     * 40.
     */
    public int indexOfTimeOption(int timeOption) {
        //通过时间找到它对应的itemIndex，找不到时返回0
        for (int i = 0; i < timeOptions.size(); i++) {
            if (timeOptions.get(i) == timeOption) {
                return i;
            }
        }
        return 0;
    }
    
    public int getTimeLimit(Context ctx) {
        return AppSettingStore.getIntSettingWithDefault(ctx,AppSettingStore.youngsterModeSetTimePrefix, 90);//默认时间限制：90分钟
    }
    
    public int getTimeOptionAt(int idx) {
        //根据时间选项的索引，返回时间；索引越界时返回第一个选项
        if (idx < 0 || idx >= timeOptions.size()) {
            return timeOptions.get(0);
        }
        return timeOptions.get(idx);
    }
    
    /**
     * Only a stored 1 counts as on; an absent key reads as 0, which is off.
     */
    public boolean isYoungsterModeOn(Context ctx) {
        return AppSettingStore.getIntSetting(ctx,AppSettingStore.youngsterModeStatePrefix) == 1;
    }
    
    /**
     * Uses default 0, so after removeTimeLimit this reports false even though getTimeLimit reports
     * 90 for the same absent key.
     */
    public boolean hasTimeLimit(Context ctx) {
        return AppSettingStore.getIntSettingWithDefault(ctx,AppSettingStore.youngsterModeSetTimePrefix,0) != 0;
    }
    
    public void setTimeLimit(Context c,int mints) { //存储青少年模式限制的时间
       AppSettingStore.putIntSetting(c,AppSettingStore.youngsterModeSetTimePrefix,mints);
    }
    
    public void setYoungsterModeOn(Context c,boolean toOn) {
       AppSettingStore.putIntSetting(c,AppSettingStore.youngsterModeStatePrefix,toOn ? 1 : 0);
    }
}
