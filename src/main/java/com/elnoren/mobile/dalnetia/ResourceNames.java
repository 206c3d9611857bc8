/*
 * Picks a display name for a Resource by checking the runtime type of its contents and reading
 * that type's name or title field. Contents of a type not listed yield an empty string. Live
 * entries fall back from title to live title to viewer name, and then to a fixed label.
 */
package com.elnoren.mobile.dalnetia;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.ExcellentCourse;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResLive;
import com.elnoren.mobile.resource.ResMicroCourse;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResNotice;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;

import app.util4.CommonUtils2;

/**
 * 根据资源内容类型取显示名称
 */

public class ResourceNames {

    /**
     * The checks run from top to bottom and the first instanceof match decides the name. A null
     * contents fails every check and leaves the empty string.
     */
    public static String getResourceName(Resource resource) {
        String name = "";
        Object contents = resource.getContents();
        if (contents instanceof AppInfo) {
            name = ((AppInfo) contents).getName();
        } else if (contents instanceof RssChannelInfo) {
            name = ((RssChannelInfo) contents).getChannel();
        } else if (contents instanceof Clazz) {
            // For a Clazz the name is read through its nested course field, so that field has to
            // be set.
            name = ((Clazz) contents).course.name;
        } else if (contents instanceof Course) {
            name = ((Course) contents).name;
        } else if (contents instanceof FolderInfo) {
            name = ((FolderInfo) contents).getFolderName();
        } else if (contents instanceof ResVideo) {
            name = ((ResVideo) contents).getTitle();
        } else if (contents instanceof ResWeb) {
            name = ((ResWeb) contents).getResTitle();
        } else if (contents instanceof Region) {
            name = ((Region) contents).getName();
        } else if (contents instanceof YunPan) {
            name = ((YunPan) contents).getName();
        } else if (contents instanceof ResTopic) {
            name = ((ResTopic) contents).getTitle();
        } else if (contents instanceof ResNote) {
            name = ((ResNote) contents).getTitle();
        } else if (contents instanceof NoteBook) {
            name = ((NoteBook) contents).getName();
        } else if (contents instanceof ResMicroCourse) {
            name = ((ResMicroCourse) contents).getTitle();
        } else if (contents instanceof ResNotice) {
            name = ((ResNotice) contents).getTitle();
        } else if (contents instanceof ExcellentCourse) {
            name = ((ExcellentCourse) contents).getName();
        } else if (contents instanceof ResLive) {
            ResLive live = ((ResLive) contents);
            // Each candidate is used only when CommonUtils2.isBlank does not reject it, and the
            // first one that passes wins.
            if (!CommonUtils2.isBlank(live.getTitle())) {
                name = live.getTitle();
            } else if (!CommonUtils2.isBlank(live.getLiveTitle())) {
                name = live.getLiveTitle();
            } else if (!CommonUtils2.isBlank(live.getViewerName())) {
                name = live.getViewerName();
            } else {
                // Fixed label ("live") used when all three live fields are blank.
                name = "直播";
            }
        }

        return name;
    }
}
