/*
 * Response for a teacher's course management screen. It holds a result code; creator, material,
 * audit and clone flags; an optional clone payload; and a nested DataBean with the course id, a
 * weight and two CourseTeacher lists. Both classes parcel their fields in an order that differs
 * from declaration order, so each Parcel constructor follows its writeToParcel rather than the
 * field list. Any change to one side needs the same change on the other.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.CourseCloneJson;
import com.elnoren.mobile.fanya.CourseTeacher;

import java.util.List;

public class TeacherCourseManageResponse implements Parcelable {

    public static final Parcelable.Creator<TeacherCourseManageResponse> CREATOR = new Parcelable.Creator<TeacherCourseManageResponse>() {
        @Override
        public TeacherCourseManageResponse createFromParcel(Parcel source) {
            return new TeacherCourseManageResponse(source);
        }

        @Override
        public TeacherCourseManageResponse[] newArray(int size) {
            return new TeacherCourseManageResponse[size];
        }
    };
    /*响应结果*/
    private int result;
    /*是否创建者*/
    private int isCreater;
    /*0(以否),1(是)*/
    private int isMuTeachMaterial;
    /**
     * 审核状态，1为审核通过
     */
    private int auditStatus;
    /**
     * 是否成功克隆课程数据
     * 0(以否),1(是)
     */
    private int clonecourse;
    /*是否克隆课程模型 {@url com.elnoren.mobile.attachment.bean.CourseCloneJson}*/
    private CourseCloneJson cloneJson;
    /*教学团队和课程权重实体*/
    private DataBean data;

    public TeacherCourseManageResponse() {
    }

    public int getIsCreater() {
        return isCreater;
    }

    public void setIsCreater(int isCreater) {
        this.isCreater = isCreater;
    }

    public CourseCloneJson getCloneJson() {
        return cloneJson;
    }

    public void setCloneJson(CourseCloneJson cloneJson) {
        this.cloneJson = cloneJson;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getIsMuTeachMaterial() {
        return isMuTeachMaterial;
    }

    public void setIsMuTeachMaterial(int isMuTeachMaterial) {
        this.isMuTeachMaterial = isMuTeachMaterial;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public int getClonecourse() {
        return clonecourse;
    }

    public void setClonecourse(int clonecourse) {
        this.clonecourse = clonecourse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is result, isCreater, cloneJson, data, then isMuTeachMaterial, auditStatus
        // and clonecourse. The last three ints come after the nested objects even though they are
        // declared before them.
        dest.writeInt(this.result);
        dest.writeInt(this.isCreater);
        // A null cloneJson or data is written as a null marker and restored as null, so callers
        // must check getCloneJson and getData before using them.
        dest.writeParcelable(this.cloneJson, flags);
        dest.writeParcelable(this.data, flags);
        dest.writeInt(this.isMuTeachMaterial);
        dest.writeInt(this.auditStatus);
        dest.writeInt(this.clonecourse);
    }

    public TeacherCourseManageResponse(Parcel in) {
        this.result = in.readInt();
        this.isCreater = in.readInt();
        // Each nested readParcelable gets that type's class loader so it can resolve the CREATOR
        // written with the object.
        this.cloneJson = in.readParcelable(CourseCloneJson.class.getClassLoader());
        this.data = in.readParcelable(DataBean.class.getClassLoader());
        this.isMuTeachMaterial = in.readInt();
        this.auditStatus = in.readInt();
        this.clonecourse = in.readInt();
    }

    /**
     * Holds the team and weight part of the response. Its two lists are parceled with typed-list
     * calls, which write each CourseTeacher without its class name and rely on
     * CourseTeacher.CREATOR when reading back.
     */
    public static class DataBean implements Parcelable {

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
        /*课程id*/
        private String courseId;
        /*课程权重*/
        private int courseWeight;
        /*教学团队*/
        private List<CourseTeacher> teamTeacherList;
        /*教学团队*/
        private List<CourseTeacher> teamAssistantList;

        public DataBean() {
        }

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public int getCourseWeight() {
            return courseWeight;
        }

        public void setCourseWeight(int courseWeight) {
            this.courseWeight = courseWeight;
        }

        public List<CourseTeacher> getTeamTeacherList() {
            return teamTeacherList;
        }

        public void setTeamTeacherList(List<CourseTeacher> teamTeacherList) {
            this.teamTeacherList = teamTeacherList;
        }

        public List<CourseTeacher> getTeamAssistantList() {
            return teamAssistantList;
        }

        public void setTeamAssistantList(List<CourseTeacher> teamAssistantList) {
            this.teamAssistantList = teamAssistantList;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.courseId);
            // writeTypedList writes a count followed by each element, or -1 for a null list.
            // createTypedArrayList turns -1 back into null and otherwise returns a new ArrayList,
            // so an empty list stays empty and a null list stays null.
            dest.writeTypedList(this.teamTeacherList);
            dest.writeTypedList(this.teamAssistantList);
            // courseWeight is written after both lists even though it is declared second, so the
            // constructor reads it last.
            dest.writeInt(this.courseWeight);
        }

        public DataBean(Parcel in) {
            this.courseId = in.readString();
            // The teacher list must be read before the assistant list. Swapping the two reads
            // would silently exchange the teams.
            this.teamTeacherList = in.createTypedArrayList(CourseTeacher.CREATOR);
            this.teamAssistantList = in.createTypedArrayList(CourseTeacher.CREATOR);
            this.courseWeight = in.readInt();
        }
    }
}
