/*
 * Keeps a notebook's share-range text, which is stored in its introduce field, in step with its
 * friend-group and circle id lists. refreshShareRange acts only on notebooks with opened state 2.
 * It counts the comma-separated names in introduce against the ids in friendsGroupIds plus
 * circleGroupIds, and rebuilds when the counts differ. buildShareRangeText looks up each id
 * locally, joins the names found, writes the result into introduce, clears group infos and saves
 * the notebook through NoteBookDao. When circle ids exist but no groups are held locally, the
 * group list is loaded first, and the rebuild happens only if that load succeeds.
 */
package com.elnoren.mobile.note.util;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.PersonGroupDataManager;

import java.util.List;

public class NoteBookRangeUtil {
    /**
     * Empty ids and ids with no local match are skipped. For example, gids {"a","b"} where only
     * "a" resolves to "Team", plus circle "c" named "Club", gives "Team,Club". If no name
     * resolves, it returns an empty string and leaves the notebook untouched.
     */
    public static String buildShareRangeText(Context mContext, String[] gids, String[] circleIds, NoteBook notebook) {
        PersonGroupDataManager instance = PersonGroupDataManager.getInstance(mContext);
        NoteBookDao mNoteBookDao = NoteBookDao.getInstance(mContext);
        StringBuilder sb = new StringBuilder();
        if (gids != null) {
            for (String gid : gids) {
                if (!TextUtils.isEmpty(gid)) {
                    PersonGroup personGroup = instance.findPersonGroupById(gid);
                    if (personGroup != null) {
                        sb.append(personGroup.getName());
                        sb.append(",");
                    }
                }
            }
        }
        if (circleIds != null) {
            for (String circleId : circleIds) {
                if (!TextUtils.isEmpty(circleId)) {
                    Group group = GroupManager.getInstance(mContext).findInLocal(circleId);
                    if (group != null) {
                        sb.append(group.getName());
                        sb.append(",");
                    }
                }
            }
        }
        String shareRange = "";
        if (sb.length() > 0) {
            // Drops the trailing comma left by the loops above.
            shareRange = sb.substring(0, sb.length() - 1);
            // Group infos are cleared whenever introduce is rewritten, and the notebook is then
            // saved.
            notebook.setGroupInfos("");
            notebook.setIntroduce(shareRange);
            mNoteBookDao.updateBook(notebook);
            LogFacade.createWriter().i("NoteBookRangeUseUtil", "shareRange==" + shareRange);
        }

        return shareRange;
    }

    public static void refreshShareRange(final NoteBook notebook, final Context mContext) {
        // A null notebook or any opened state other than 2 leaves everything unchanged.
        if (notebook != null && notebook.getOpenedState() == 2) {
            String introduce = notebook.getIntroduce();
            LogFacade.createWriter().i("NoteBookRangeUseUtil", "introduce==" + introduce);
            // Counts the names currently in introduce; this is 0 when introduce is empty.
            int splitNumber = 0;
            if (!TextUtils.isEmpty(introduce)) {
                String[] gs = introduce.split(",");
                splitNumber = gs.length;
            }
            String gids = notebook.getFriendsGroupIds();
            // Declared final because the group-load callback below reads it.
            final String[] gidArray;
            int gidLength = 0;
            if (!TextUtils.isEmpty(gids)) {
                // One trailing comma is removed before splitting, so a value of just "," becomes
                // empty and is treated as having no ids.
                if (gids.endsWith(",")) {
                    gids = gids.substring(0, gids.length() - 1);
                }
                LogFacade.createWriter().i("NoteBookRangeUseUtil", "gids==" + gids);
                if (!TextUtils.isEmpty(gids)) {
                    gidArray = gids.split(",");
                    gidLength = gidArray.length;
                } else {
                    gidArray = null;
                }
            } else {
                gidArray = null;
            }
            String circleIds = notebook.getCircleGroupIds();
            final String[] circleIdArray;
            if (!TextUtils.isEmpty(circleIds)) {
                if (circleIds.endsWith(",")) {
                    circleIds = circleIds.substring(0, circleIds.length() - 1);
                }
                LogFacade.createWriter().i("NoteBookRangeUseUtil", "circleIds==" + circleIds);
                if (!TextUtils.isEmpty(circleIds)) {
                    circleIdArray = circleIds.split(",");
                    // gidLength ends up as the total of friend-group and circle ids, for
                    // comparison with the name count.
                    gidLength += circleIdArray.length;
                } else {
                    circleIdArray = null;
                }
            } else {
                circleIdArray = null;
            }
            // Only the counts are compared, not the names: introduce "A,B" with ids "1,2" is left
            // as is even if the names are stale.
            if (splitNumber == gidLength) {
                return;
            }

            List<Group> groups = GroupManager.getInstance(mContext).getAllGroups();
            //存在讨论组，但是没有群聊数据，就需要加载一次群聊数据
            if (circleIdArray != null && groups.isEmpty()) {
                GroupManager.getInstance(mContext).loadGroupList(mContext, new GroupManager.GroupLoadListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoaded(boolean isSuccessed, String errorMsg) {
                        // A failed group load leaves the share range as it was.
                        if (isSuccessed) {
                            buildShareRangeText(mContext, gidArray, circleIdArray, notebook);
                        }
                    }
                });
            } else {
                // Rebuilds right away on the caller's thread using whatever groups are held
                // locally.
                buildShareRangeText(mContext, gidArray, circleIdArray, notebook);
            }
        }
    }
}
