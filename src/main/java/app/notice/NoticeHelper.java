/*
 * Holds three static notice and folder DAO references, shared by any code that reads or assigns
 * these fields.
 */
package app.notice;

import android.app.Activity;

import notice.db.NoticeDao;
import notice.db.NoticeDao2;
import notice.db.NoticeFolderDao;

public class NoticeHelper {

    public static NoticeDao listener;
    public static NoticeDao2 handler;
    public static NoticeFolderDao sender;

    public static void prepare(Activity activity) {
    }
}
