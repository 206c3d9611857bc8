/*
 * Keeps an in-memory list of last punch times, one entry per combination of the current fid and
 * the account puid as built into LastPunchTimeEntity. recordPunchTime adds an entry or updates the
 * matching one, and getLastPunchTime reads back the entry for the current pair. clearAll drops
 * both the list and the shared singleton. Every lookup depends on LastPunchTimeEntity.equals to
 * decide which entries match.
 */
package com.elnoren.mobile.office;

import com.elnoren.mobile.office.bean.LastPunchTimeEntity;
import com.elnoren.mobile.office.utils.NullCheckUtils;
import com.elnoren.study.account.AccountManager;

import app.common.CurrentFidHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LastPunchTimeManager {
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built instance from
     * other threads.
     */
    public static volatile LastPunchTimeManager instance;

    public final List<LastPunchTimeEntity> punchTimes = new ArrayList<>();

    public static LastPunchTimeManager getInstance() {
        if (NullCheckUtils.isNull(instance)) {
            synchronized (LastPunchTimeManager.class) {
                if (NullCheckUtils.isNull(instance)) {
                    instance = new LastPunchTimeManager();
                }
            }
        }
        return instance;
    }

    public long getLastPunchTime() {
        LastPunchTimeEntity lastPunchTimeEntity = new LastPunchTimeEntity(
                CurrentFidHelper.getCurrentWfwfid(),
                AccountManager.getInstance().getAccount().getPuid());
        for (LastPunchTimeEntity entity : punchTimes) {
            if (lastPunchTimeEntity.equals(entity)) {
                lastPunchTimeEntity = entity;
                break;
            }
        }
        // When no stored entry matches, this returns the time of the freshly built key, which was
        // never set here.
        return lastPunchTimeEntity.getTime();
    }

    public void clearAll() {
        punchTimes.clear();
        // Nulling the singleton makes the next getInstance build a new manager, while references
        // already held keep pointing at the emptied old one.
        instance = null;
    }

    public void recordPunchTime(long clockDate) {
        LastPunchTimeEntity lastPunchTimeEntity = new LastPunchTimeEntity(
                CurrentFidHelper.getCurrentWfwfid(),
                AccountManager.getInstance().getAccount().getPuid());
        // Example: recordPunchTime(1000) then recordPunchTime(2000) for the same fid and puid
        // first adds one entry at 1000, then finds it and updates it to 2000, so getLastPunchTime
        // returns 2000.
        if (!punchTimes.contains(lastPunchTimeEntity)) {
            lastPunchTimeEntity.setTime(clockDate);
            punchTimes.add(lastPunchTimeEntity);
        } else {
            updatePunchTime(lastPunchTimeEntity, clockDate);
        }
    }

    public void updatePunchTime(LastPunchTimeEntity lastPunchTimeEntity, long clockDate) {
        for (LastPunchTimeEntity entity : punchTimes) {
            if (Objects.equals(entity, lastPunchTimeEntity)) {
                entity.setTime(clockDate);
                break;
            }
        }
    }
}
