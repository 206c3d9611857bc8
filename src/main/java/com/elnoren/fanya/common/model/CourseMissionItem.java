/*
 * Holds one entry of a course mission list (an int type, a group, a mission and a fold flag) and
 * passes it between Android components as a Parcelable. The static getMissionIcon does not touch
 * instance state: it picks a drawable resource id from a job state and a type code. writeToParcel
 * and the Parcel constructor must handle the four fields in the same order. CREATOR is how the
 * framework reaches that constructor.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.R;

public class CourseMissionItem implements Parcelable {
    /**
     * Stored and parceled as given; nothing in this class reads it, and it is a separate value
     * from the type argument of getMissionIcon.
     */
    private int type;
    private StudentMissionGroup group;
    private StudentMission mission;
    /**
     * Fold flag for the entry, false on a new instance and parceled as a single byte.
     */
    private boolean isFold;

    /**
     * Chooses one of three icon sets by jobState: 2 picks the gray set, 1 picks the normal set,
     * and every other value, including 0 and negatives, picks the light blue set. Within a set, a
     * type with no case falls to that set's default icon, so every call returns a resource id.
     * Example: getMissionIcon(2, 19) returns course_task_work_gray, while getMissionIcon(0, 27)
     * reaches the light blue switch, which has no case 27, and returns
     * course_task_default_light_blue.
     */
    public static int getMissionIcon(int jobState, int type) {
        int drawableId;
        // The gray set has the most cases (22) and is the only set with a case for type 41.
        if (jobState == 2) {
            switch (type) {
                case 2:
                    drawableId = R.drawable.course_task_sign_in_gray;
                    break;
                case 27:
                    drawableId = R.drawable.course_task_ware_gray;
                    break;
                case 14:
                    drawableId = R.drawable.course_task_question_gray;
                    break;
                case 11:
                    drawableId = R.drawable.course_task_select_gray;
                    break;
                case 17:
                    drawableId = R.drawable.course_task_live_gray;
                    break;
                case 21:
                    drawableId = R.drawable.course_task_exam_active_gray;
                    break;
                case 23:
                    drawableId = R.drawable.course_task_mark_gray;
                    break;
                case 35:
                    drawableId = R.drawable.course_task_group_gray;
                    break;
                case 49:
                    drawableId = R.drawable.course_task_white_borad_gray;
                    break;
                case 5:
                    drawableId = R.drawable.course_task_discuss_gray;
                    break;
                case 4:
                    drawableId = R.drawable.course_task_answer_gray;
                    break;
                case 19:
                    drawableId = R.drawable.course_task_work_gray;
                    break;
                case 58:
                    drawableId = R.drawable.course_task_teach_plan_gray;
                    break;
                case 51:
                    drawableId = R.drawable.course_task_sync_class_gray;
                    break;
                case 40:
                    drawableId = R.drawable.course_task_pptclass_gray;
                    break;
                case 41:
                    drawableId = R.drawable.course_task_pptactive_gray;
                    break;
                case 43:
                    drawableId = R.drawable.course_task_vote_gray;
                    break;
                case 44:
                    drawableId = R.drawable.course_task_resource_gray;
                    break;
                case 45:
                    drawableId = R.drawable.course_task_notice_gray;
                    break;
                case 46:
                    drawableId = R.drawable.course_task_feed_back_gray;
                    break;
                case 47:
                    drawableId = R.drawable.course_task_timer_gray;
                    break;
                case 42:
                    drawableId = R.drawable.course_task_test_gray;
                    break;
                default:
                    drawableId = R.drawable.course_task_default_gray;
                    break;
            }
        } else if (jobState == 1) {
            switch (type) {
                case 2:
                    drawableId = R.drawable.course_task_sign_in_normal;
                    break;
                case 27:
                    drawableId = R.drawable.course_task_ware_normal;
                    break;
                case 14:
                    drawableId = R.drawable.course_task_question_normal;
                    break;
                case 11:
                    drawableId = R.drawable.course_task_select_normal;
                    break;
                case 17:
                    drawableId = R.drawable.course_task_live_normal;
                    break;
                case 21:
                    drawableId = R.drawable.course_task_exam_active_normal;
                    break;
                case 23:
                    drawableId = R.drawable.course_task_mark_normal;
                    break;
                case 35:
                    drawableId = R.drawable.course_task_group_normal;
                    break;
                case 49:
                    drawableId = R.drawable.course_task_white_borad_normal;
                    break;
                case 5:
                    drawableId = R.drawable.course_task_discuss_normal;
                    break;
                case 4:
                    drawableId = R.drawable.course_task_answer_normal;
                    break;
                case 19:
                    drawableId = R.drawable.course_task_work_normal;
                    break;
                case 43:
                    drawableId = R.drawable.course_task_vote_normal;
                    break;
                case 44:
                    drawableId = R.drawable.course_task_resource_normal;
                    break;
                case 45:
                    drawableId = R.drawable.course_task_notice_normal;
                    break;
                case 46:
                    drawableId = R.drawable.course_task_feed_back_normal;
                    break;
                case 47:
                    drawableId = R.drawable.course_task_timer_normal;
                    break;
                case 58:
                    drawableId = R.drawable.course_task_teach_plan_normal;
                    break;
                case 51:
                    drawableId = R.drawable.course_task_sync_class_normal;
                    break;
                case 42:
                    drawableId = R.drawable.course_task_test_normal;
                    break;
                case 40:
                    drawableId = R.drawable.course_task_pptactive_normal;
                    break;
                default:
                    drawableId = R.drawable.course_task_default_normal;
                    break;
            }
        } else {
            switch (type) {
                case 2:
                    drawableId = R.drawable.course_task_sign_in_light_blue;
                    break;
                case 14:
                    drawableId = R.drawable.course_task_question_light_blue;
                    break;
                case 11:
                    drawableId = R.drawable.course_task_select_light_blue;
                    break;
                case 17:
                    drawableId = R.drawable.course_task_live_light_blue;
                    break;
                case 21:
                    drawableId = R.drawable.course_task_exam_active_light_blue;
                    break;
                case 23:
                    drawableId = R.drawable.course_task_mark_light_blue;
                    break;
                case 35:
                    drawableId = R.drawable.course_task_group_light_blue;
                    break;
                case 49:
                    drawableId = R.drawable.course_task_white_borad_light_blue;
                    break;
                case 5:
                    drawableId = R.drawable.course_task_discuss_light_blue;
                    break;
                case 4:
                    drawableId = R.drawable.course_task_answer_light_blue;
                    break;
                case 19:
                    drawableId = R.drawable.course_task_work_light_blue;
                    break;
                case 51:
                    drawableId = R.drawable.course_task_sync_class_light_blue;
                    break;
                case 43:
                    drawableId = R.drawable.course_task_vote_light_blue;
                    break;
                case 44:
                    drawableId = R.drawable.course_task_resource_light_blue;
                    break;
                case 45:
                    drawableId = R.drawable.course_task_notice_light_blue;
                    break;
                case 46:
                    drawableId = R.drawable.course_task_feed_back_light_blue;
                    break;
                case 47:
                    drawableId = R.drawable.course_task_timer_light_blue;
                    break;
                case 42:
                    drawableId = R.drawable.course_task_test_light_blue;
                    break;
                default:
                    drawableId = R.drawable.course_task_default_light_blue;
                    break;
            }
        }
        return drawableId;
    }

    /**
     * Leaves type 0, group and mission null and isFold false, for building items through the
     * setters.
     */
    public CourseMissionItem() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    public StudentMissionGroup getGroup() {
        return group;
    }

    public StudentMission getMission() {
        return mission;
    }

    public int getType() {
        return type;
    }

    public boolean isFold() {
        return isFold;
    }

    public void setFold(boolean fold) {
        isFold = fold;
    }

    public void setGroup(StudentMissionGroup group) {
        this.group = group;
    }

    public void setMission(StudentMission mission) {
        this.mission = mission;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is type, group, mission, fold byte; the Parcel constructor reads in exactly
        // this order, so adding or moving a field means changing both places.
        dest.writeInt(this.type);
        // writeParcelable records the object's class name before its data, and readParcelable uses
        // that name with the supplied class loader to rebuild the object.
        dest.writeParcelable(this.group, flags);
        dest.writeParcelable(this.mission, flags);
        // The boolean goes out as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isFold ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds an item from data written by writeToParcel, so the parcel must be positioned at the
     * start of this item's data.
     */
    public CourseMissionItem(Parcel in) {
        this.type = in.readInt();
        this.group = in.readParcelable(StudentMissionGroup.class.getClassLoader());
        this.mission = in.readParcelable(StudentMission.class.getClassLoader());
        // Any nonzero byte reads back as true, which matches the 1/0 written in writeToParcel.
        this.isFold = in.readByte() != 0;
    }

    /**
     * The Parcelable contract requires this public static CREATOR; the framework calls
     * createFromParcel to unmarshal and newArray to allocate typed arrays, whose slots start null.
     */
    public static final Parcelable.Creator<CourseMissionItem> CREATOR = new Parcelable.Creator<CourseMissionItem>() {
        @Override
        public CourseMissionItem createFromParcel(Parcel source) {
            return new CourseMissionItem(source);
        }

        @Override
        public CourseMissionItem[] newArray(int size) {
            return new CourseMissionItem[size];
        }
    };
}
