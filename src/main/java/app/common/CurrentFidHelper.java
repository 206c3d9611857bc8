/*
 * Resolves the current unit id as an int. It prefers the id in WfwUnitHolder's config, falls back
 * to the account fid when the account wfwfid is zero or negative, and otherwise uses the account
 * wfwfid. Any exception, such as text that does not parse, leaves 0.
 */
package app.common;

import com.elnoren.study.account.AccountManager;

public class CurrentFidHelper {
    public static int getCurrentWfwfid(){
        int wfwfid = 0;

        try {
            if (WfwUnitHolder.getInstance().hasWfwfid()) {
                wfwfid = Integer.parseInt((WfwUnitHolder.getInstance().getConfig().getWfwfid()));
            } else if (AccountManager.getInstance().getMsAccount().getWfwfid() <= 0) {
                wfwfid =  Integer.parseInt((AccountManager.getInstance().getMsAccount()).getFid());
            } else {
                wfwfid =  (int) (AccountManager.getInstance().getMsAccount().getWfwfid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wfwfid;
    }
}
