/*
 * Holds the members shown on one page and reports, via isChangeUser, whether another page's data
 * differs enough to need a redraw.
 */
package com.elnoren.mobile.conferencesw;

import com.elnoren.android.log.LogFacade;

import java.util.ArrayList;

public class PageViewData extends ArrayList<UserStatusData> {
    public boolean isChangeUser(PageViewData data){
        if( data == null){
            return true;
        }
        if( size() != data.size()){
            return true;
        }
        // Entries are compared by index, so the same members in another order count as a change;
        // mView is compared by reference.
        for( int i = 0 ; i < size() ; i ++){
            UserStatusData userStatusData1 = get(i);
            UserStatusData userStatusData2 = data.get(i);
            if( userStatusData1 == null || userStatusData2 == null){
                return true;
            }
            if( userStatusData1.getUid() != userStatusData2.getUid()){
                return true;
            }
            LogFacade.createWriter().d("meetingPageAdapter","------isChangeUser----userStatusData1.getUid()==="+userStatusData1.getUid());

            if( userStatusData1.mView != userStatusData2.mView){
                return true;
            }
            // A set video-status flag on the other data counts as a change and is cleared here, so
            // only the first call reports it; for screen-share uids the flag stays set and is
            // ignored.
            if(userStatusData2.isVideoStatusChanged()){
                if( ConferenceUserManager.isScreenShareUid(userStatusData2.mUid)){
                }
                else {
                    userStatusData2.setVideoStatusChanged(false);
                    return true;
                }
            }
        }
        return false;
    }
}
