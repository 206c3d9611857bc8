/*
 * Immutable pair of an int count and an updatePunchCard flag, both fixed in the constructor and
 * read only through getters.
 */
package com.elnoren.mobile.office.widget;

public class PunchUpdateResult {
    public final int count;
    public final boolean updatePunchCard;

    public PunchUpdateResult(int num , boolean update){
        count = num ;
        updatePunchCard = update ;
    }

    public int getCount() {
        return count;
    }
    public boolean isUpdatePunchCard() {
        return updatePunchCard;
    }
}
