/*
 * Parcelable holder for course-screen settings: ids, titles, search state, display flags, mode
 * values and an optional CourseAuthority. A parcel carries no field names, so writeToParcel and
 * the Parcel constructor must handle the fields in the same order and with matching types. CREATOR
 * uses that constructor to rebuild instances. The accessors are plain getters and setters with no
 * checks, so each field keeps its Java default (null, 0 or false) until it is set.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.fanya.CourseAuthority;

public class CourseArgs implements Parcelable {
    private String title;
    private int mNextPage;
    private String courseId;
    private String clazzId;
    private String personId;
    private String courseName;
    private String searchKey;
    private boolean isSearch;
    private String rootId;
    private boolean showToolBar;
    private boolean showSearchBar;
    private boolean showQuoteButton;
    private int mappingCourse;
    private String unitId;
    private int isMirror;
    private boolean business;
    private int justShow;
    private int selectMode;
    private boolean teacher;
    private CourseAuthority courseAuthority;
    private String fid;
    private int clazzState;

    public CourseArgs() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.mNextPage);
        dest.writeString(this.courseId);
        dest.writeString(this.clazzId);
        dest.writeString(this.personId);
        dest.writeString(this.courseName);
        dest.writeString(this.searchKey);
        // Each boolean is stored as one byte, 1 for true and 0 for false. The reader treats any
        // non-zero byte as true.
        dest.writeByte(this.isSearch ? (byte) 1 : (byte) 0);
        dest.writeString(this.rootId);
        dest.writeByte(this.showToolBar ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showSearchBar ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showQuoteButton ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mappingCourse);
        dest.writeString(this.unitId);
        dest.writeInt(this.isMirror);
        dest.writeByte(this.business ? (byte) 1 : (byte) 0);
        dest.writeInt(this.justShow);
        dest.writeInt(this.selectMode);
        dest.writeByte(this.teacher ? (byte) 1 : (byte) 0);
        // writeParcelable records the class name along with the data and also accepts null. That
        // lets a missing authority travel as null.
        dest.writeParcelable(this.courseAuthority, flags);
        dest.writeString(this.fid);
        dest.writeInt(this.clazzState);
    }

    /**
     * Reads in the same sequence as writeToParcel. For example, the fourth value read is clazzId
     * because clazzId was the fourth value written.
     */
    public CourseArgs(Parcel in) {
        this.title = in.readString();
        this.mNextPage = in.readInt();
        this.courseId = in.readString();
        this.clazzId = in.readString();
        this.personId = in.readString();
        this.courseName = in.readString();
        this.searchKey = in.readString();
        this.isSearch = in.readByte() != 0;
        this.rootId = in.readString();
        this.showToolBar = in.readByte() != 0;
        this.showSearchBar = in.readByte() != 0;
        this.showQuoteButton = in.readByte() != 0;
        this.mappingCourse = in.readInt();
        this.unitId = in.readString();
        this.isMirror = in.readInt();
        this.business = in.readByte() != 0;
        this.justShow = in.readInt();
        this.selectMode = in.readInt();
        this.teacher = in.readByte() != 0;
        // The reader is given CourseAuthority's own class loader so the app-defined class can be
        // found while unparcelling.
        this.courseAuthority = in.readParcelable(CourseAuthority.class.getClassLoader());
        this.fid = in.readString();
        this.clazzState = in.readInt();
    }

    /**
     * Required by the Parcelable contract. createFromParcel delegates to the Parcel constructor,
     * and newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<CourseArgs> CREATOR = new Parcelable.Creator<CourseArgs>() {
        @Override
        public CourseArgs createFromParcel(Parcel source) {
            return new CourseArgs(source);
        }

        @Override
        public CourseArgs[] newArray(int size) {
            return new CourseArgs[size];
        }
    };

    public String getClazzId() {
        return clazzId;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public String getCourseId() {
        return courseId;
    }

    public boolean isBusiness() {
        return business;
    }

    public void setBusiness(boolean business) {
        this.business = business;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setmNextPage(int mNextPage) {
        this.mNextPage = mNextPage;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public boolean isSearch() {
        return isSearch;
    }

    public void setSearch(boolean search) {
        isSearch = search;
    }

    public String getRootId() {
        return rootId;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getmNextPage() {
        return mNextPage;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public boolean isShowToolBar() {
        return showToolBar;
    }

    public boolean isShowSearchBar() {
        return showSearchBar;
    }

    public void setShowSearchBar(boolean showSearchBar) {
        this.showSearchBar = showSearchBar;
    }

    public void setShowToolBar(boolean showToolBar) {
        this.showToolBar = showToolBar;
    }

    public boolean isShowQuoteButton() {
        return showQuoteButton;
    }

    public void setShowQuoteButton(boolean showQuoteButton) {
        this.showQuoteButton = showQuoteButton;
    }

    /**
     * mappingCourse, isMirror, justShow, selectMode and clazzState are stored as plain ints and
     * passed through unchanged, so any int value is accepted.
     */
    public int getMappingCourse() {
        return mappingCourse;
    }

    public void setMappingCourse(int mappingCourse) {
        this.mappingCourse = mappingCourse;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public int getJustShow() {
        return justShow;
    }

    public void setJustShow(int justShow) {
        this.justShow = justShow;
    }

    public int getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public boolean isTeacher() {
        return teacher;
    }

    public void setTeacher(boolean teacher) {
        this.teacher = teacher;
    }

    /**
     * The authority may be null, either because it was never set or because it was unparcelled as
     * null, so callers must handle that case.
     */
    public CourseAuthority getCourseAuthority() {
        return courseAuthority;
    }

    public void setCourseAuthority(CourseAuthority courseAuthority) {
        this.courseAuthority = courseAuthority;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public int getClazzState() {
        return clazzState;
    }

    public void setClazzState(int clazzState) {
        this.clazzState = clazzState;
    }
}
