package app.common;

import com.elnoren.study.account.AccountManager;

public class CurrentFidHelper {
    public static int getCurrentWfwfid(){
        int wfwfid = 0;

        try {
            if (WfwUnitHolder.getInstance().hasWfwfid()) {
                wfwfid = Integer.parseInt((WfwUnitHolder.getInstance().getConfig().getWfwfid()));
            } else if (AccountManager.getInstance().getUser().getWfwfid() <= 0) {
                wfwfid =  Integer.parseInt((AccountManager.getInstance().getUser()).getFid());
            } else {
                wfwfid =  (int) (AccountManager.getInstance().getUser().getWfwfid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wfwfid;
    }
}
