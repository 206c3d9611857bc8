/*
 * Holds forty-five int permission flags for a course and carries them across Android components
 * through a Parcel. The first thirty-one flags default to 0, the next twelve default to 1, and the
 * last two start at 0. These defaults hold only for objects made with the no-arg constructor,
 * because the Parcel constructor overwrites every field. writeToParcel and the Parcel constructor
 * process all forty-five ints in declaration order, so the two methods form one layout that must
 * be edited together. The accessors pass values through unchanged.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程权限
 */

public class CourseAuthority implements Parcelable {

    /**
     * Leaves every field at its declared default. An instance built this way and then parcelled
     * writes 0 for the first thirty-one flags, 1 for the next twelve and 0 for the last two.
     */
    public CourseAuthority () {}

    /**
     * These fields have no initializer, so each starts at Java's int default of 0 until it is set
     * or read from a Parcel.
     */
    private int paperlibrary;
    private int activity;
    private int examine;
    private int courseData;
    private int qbank;
    private int piyueexam;
    private int fetchQbankQuestion;
    private int piyuework;
    private int clazzManage;
    private int editchapter;
    private int editCoursedata;
    private int editwork;
    private int editExamRelation;
    private int teamteacherManage;
    private int notice;
    private int scoreWeightManage;
    private int downloadCoursedata;
    private int homework;
    private int editQbankQuestion;
    private int editWorkRelation;
    private int coursereuse;
    private int worklibrary;
    private int editexam;
    private int courseManage;
    private int courseset;
    private int information;
    private int allowedUsePpt;
    private int statistics;
    private int discuss;
    private int allowedExportQuestion;
    private int courseware;

    /**
     * This block starts at 1 instead, so a fresh instance reports these flags as 1 while every
     * flag above reports 0.
     */
    private int phoneWork = 1;
    private int phoneChapter = 1;
    private int phoneMore = 1;
    private int phoneTask = 1;
    private int phoneExam = 1;
    private int phoneWrongQuestion = 1;
    private int phoneCourseData = 1;
    private int phoneDiscuss = 1;
    private int phoneLearningRecord = 1;
    private int clazzMember = 1;
    private int clazzNote = 1;
    private int phoneDefaultNavigationMode = 1;
    /**
     * These last two break the pattern of their block and start at 0, like the first block.
     */
    private int expandreadstate = 0;
    private int isthirdaq = 0;

    /**
     * Reads one int per field in declaration order. The Parcel holds no field names, only
     * positions: the first int goes to paperlibrary, the thirty-second to phoneWork and the
     * forty-fifth to isthirdaq. A parcel written with a different field count or order is not
     * detected, and its values would simply land in the wrong fields.
     */
    public CourseAuthority(Parcel in) {
        paperlibrary = in.readInt();
        activity = in.readInt();
        examine = in.readInt();
        courseData = in.readInt();
        qbank = in.readInt();
        piyueexam = in.readInt();
        fetchQbankQuestion = in.readInt();
        piyuework = in.readInt();
        clazzManage = in.readInt();
        editchapter = in.readInt();
        editCoursedata = in.readInt();
        editwork = in.readInt();
        editExamRelation = in.readInt();
        teamteacherManage = in.readInt();
        notice = in.readInt();
        scoreWeightManage = in.readInt();
        downloadCoursedata = in.readInt();
        homework = in.readInt();
        editQbankQuestion = in.readInt();
        editWorkRelation = in.readInt();
        coursereuse = in.readInt();
        worklibrary = in.readInt();
        editexam = in.readInt();
        courseManage = in.readInt();
        courseset = in.readInt();
        information = in.readInt();
        allowedUsePpt = in.readInt();
        statistics = in.readInt();
        discuss = in.readInt();
        allowedExportQuestion = in.readInt();
        courseware = in.readInt();

        // The second block follows directly after courseware. The initializers on these fields run
        // before this constructor body, but the reads below replace their values.
        phoneWork = in.readInt();
        phoneChapter = in.readInt();
        phoneMore = in.readInt();
        phoneTask = in.readInt();
        phoneExam = in.readInt();
        phoneWrongQuestion = in.readInt();
        phoneCourseData = in.readInt();
        phoneDiscuss = in.readInt();
        phoneLearningRecord = in.readInt();
        clazzMember = in.readInt();
        clazzNote = in.readInt();
        phoneDefaultNavigationMode = in.readInt();
        expandreadstate = in.readInt();
        isthirdaq = in.readInt();
    }

    /**
     * Returns 0 because the parcel holds only ints and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes forty-five ints, 4 bytes each in the Parcel and 180 bytes in all, in the same order
     * the Parcel constructor reads them. flags goes unused because nothing nested is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(paperlibrary);
        dest.writeInt(activity);
        dest.writeInt(examine);
        dest.writeInt(courseData);
        dest.writeInt(qbank);
        dest.writeInt(piyueexam);
        dest.writeInt(fetchQbankQuestion);
        dest.writeInt(piyuework);
        dest.writeInt(clazzManage);
        dest.writeInt(editchapter);
        dest.writeInt(editCoursedata);
        dest.writeInt(editwork);
        dest.writeInt(editExamRelation);
        dest.writeInt(teamteacherManage);
        dest.writeInt(notice);
        dest.writeInt(scoreWeightManage);
        dest.writeInt(downloadCoursedata);
        dest.writeInt(homework);
        dest.writeInt(editQbankQuestion);
        dest.writeInt(editWorkRelation);
        dest.writeInt(coursereuse);
        dest.writeInt(worklibrary);
        dest.writeInt(editexam);
        dest.writeInt(courseManage);
        dest.writeInt(courseset);
        dest.writeInt(information);
        dest.writeInt(allowedUsePpt);
        dest.writeInt(statistics);
        dest.writeInt(discuss);
        dest.writeInt(allowedExportQuestion);
        dest.writeInt(courseware);

        // The second block continues the same stream with no separator. Inserting a new flag
        // anywhere therefore means inserting the matching read at the same position in the
        // constructor.
        dest.writeInt(phoneWork);
        dest.writeInt(phoneChapter);
        dest.writeInt(phoneMore);
        dest.writeInt(phoneTask);
        dest.writeInt(phoneExam);
        dest.writeInt(phoneWrongQuestion);
        dest.writeInt(phoneCourseData);
        dest.writeInt(phoneDiscuss);
        dest.writeInt(phoneLearningRecord);
        dest.writeInt(clazzMember);
        dest.writeInt(clazzNote);
        dest.writeInt(phoneDefaultNavigationMode);
        dest.writeInt(expandreadstate);
        dest.writeInt(isthirdaq);
    }

    /**
     * The framework calls createFromParcel to rebuild an instance, and newArray returns an array
     * whose slots are all null.
     */
    public static final Creator<CourseAuthority> CREATOR = new Creator<CourseAuthority>() {
        @Override
        public CourseAuthority createFromParcel(Parcel in) {
            return new CourseAuthority(in);
        }

        @Override
        public CourseAuthority[] newArray(int size) {
            return new CourseAuthority[size];
        }
    };

    /**
     * The getters return the stored ints unchanged. Nothing here maps them to booleans, so what 0,
     * 1 or any other value means is left to callers.
     */
    public int getPaperlibrary() {
        return paperlibrary;
    }

    public int getActivity() {
        return activity;
    }

    public int getExamine() {
        return examine;
    }

    public int getCourseData() {
        return courseData;
    }

    public int getQbank() {
        return qbank;
    }

    public int getPiyueexam() {
        return piyueexam;
    }

    public int getFetchQbankQuestion() {
        return fetchQbankQuestion;
    }

    public int getPiyuework() {
        return piyuework;
    }

    public int getClazzManage() {
        return clazzManage;
    }

    public int getEditchapter() {
        return editchapter;
    }

    public int getEditCoursedata() {
        return editCoursedata;
    }

    public int getEditwork() {
        return editwork;
    }

    public int getEditExamRelation() {
        return editExamRelation;
    }

    public int getTeamteacherManage() {
        return teamteacherManage;
    }

    public int getNotice() {
        return notice;
    }

    public int getScoreWeightManage() {
        return scoreWeightManage;
    }

    public int getDownloadCoursedata() {
        return downloadCoursedata;
    }

    public int getHomework() {
        return homework;
    }

    public int getEditQbankQuestion() {
        return editQbankQuestion;
    }

    public int getEditWorkRelation() {
        return editWorkRelation;
    }

    public int getCoursereuse() {
        return coursereuse;
    }

    public int getWorklibrary() {
        return worklibrary;
    }

    public int getEditexam() {
        return editexam;
    }

    public int getCourseManage() {
        return courseManage;
    }

    public int getCourseset() {
        return courseset;
    }

    public int getInformation() {
        return information;
    }

    public int getAllowedUsePpt() {
        return allowedUsePpt;
    }

    public int getStatistics() {
        return statistics;
    }

    public int getDiscuss() {
        return discuss;
    }

    public int getAllowedExportQuestion() {
        return allowedExportQuestion;
    }

    public int getCourseware() {
        return courseware;
    }

    /**
     * On a no-arg instance these twelve getters return 1 until a setter or a Parcel supplies
     * another value.
     */
    public int getPhoneWork() {
        return phoneWork;
    }

    public int getPhoneChapter() {
        return phoneChapter;
    }

    public int getPhoneMore() {
        return phoneMore;
    }

    public int getPhoneTask() {
        return phoneTask;
    }

    public int getPhoneExam() {
        return phoneExam;
    }

    public int getPhoneWrongQuestion() {
        return phoneWrongQuestion;
    }

    public int getPhoneCourseData() {
        return phoneCourseData;
    }

    public int getPhoneDiscuss() {
        return phoneDiscuss;
    }

    public int getPhoneLearningRecord() {
        return phoneLearningRecord;
    }

    public int getClazzMember() {
        return clazzMember;
    }

    public int getClazzNote() {
        return clazzNote;
    }

    public int getPhoneDefaultNavigationMode() {
        return phoneDefaultNavigationMode;
    }

    /**
     * These two return 0 on a no-arg instance.
     */
    public int getExpandreadstate() {
        return expandreadstate;
    }

    public int getIsthirdaq() {
        return isthirdaq;
    }

    /**
     * The setters accept any int, negative values included, with no range check. Each value is
     * stored and later parcelled exactly as given.
     */
    public void setPaperlibrary(int paperlibrary) {
        this.paperlibrary = paperlibrary;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }

    public void setExamine(int examine) {
        this.examine = examine;
    }

    public void setCourseData(int courseData) {
        this.courseData = courseData;
    }

    public void setQbank(int qbank) {
        this.qbank = qbank;
    }

    public void setPiyueexam(int piyueexam) {
        this.piyueexam = piyueexam;
    }

    public void setFetchQbankQuestion(int fetchQbankQuestion) {
        this.fetchQbankQuestion = fetchQbankQuestion;
    }

    public void setPiyuework(int piyuework) {
        this.piyuework = piyuework;
    }

    public void setClazzManage(int clazzManage) {
        this.clazzManage = clazzManage;
    }

    public void setEditchapter(int editchapter) {
        this.editchapter = editchapter;
    }

    public void setEditCoursedata(int editCoursedata) {
        this.editCoursedata = editCoursedata;
    }

    public void setEditwork(int editwork) {
        this.editwork = editwork;
    }

    public void setEditExamRelation(int editExamRelation) {
        this.editExamRelation = editExamRelation;
    }

    public void setTeamteacherManage(int teamteacherManage) {
        this.teamteacherManage = teamteacherManage;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public void setScoreWeightManage(int scoreWeightManage) {
        this.scoreWeightManage = scoreWeightManage;
    }

    public void setDownloadCoursedata(int downloadCoursedata) {
        this.downloadCoursedata = downloadCoursedata;
    }

    public void setHomework(int homework) {
        this.homework = homework;
    }

    public void setEditQbankQuestion(int editQbankQuestion) {
        this.editQbankQuestion = editQbankQuestion;
    }

    public void setEditWorkRelation(int editWorkRelation) {
        this.editWorkRelation = editWorkRelation;
    }

    public void setCoursereuse(int coursereuse) {
        this.coursereuse = coursereuse;
    }

    public void setWorklibrary(int worklibrary) {
        this.worklibrary = worklibrary;
    }

    public void setEditexam(int editexam) {
        this.editexam = editexam;
    }

    public void setCourseManage(int courseManage) {
        this.courseManage = courseManage;
    }

    public void setCourseset(int courseset) {
        this.courseset = courseset;
    }

    public void setInformation(int information) {
        this.information = information;
    }

    public void setAllowedUsePpt(int allowedUsePpt) {
        this.allowedUsePpt = allowedUsePpt;
    }

    public void setStatistics(int statistics) {
        this.statistics = statistics;
    }

    public void setDiscuss(int discuss) {
        this.discuss = discuss;
    }

    public void setAllowedExportQuestion(int allowedExportQuestion) {
        this.allowedExportQuestion = allowedExportQuestion;
    }

    public void setCourseware(int courseware) {
        this.courseware = courseware;
    }

    /**
     * Setting one of these flags replaces its default of 1, and the only way back is to set 1
     * again.
     */
    public void setPhoneWork(int phoneWork) {
        this.phoneWork = phoneWork;
    }

    public void setPhoneChapter(int phoneChapter) {
        this.phoneChapter = phoneChapter;
    }

    public void setPhoneMore(int phoneMore) {
        this.phoneMore = phoneMore;
    }

    public void setPhoneTask(int phoneTask) {
        this.phoneTask = phoneTask;
    }

    public void setPhoneExam(int phoneExam) {
        this.phoneExam = phoneExam;
    }

    public void setPhoneWrongQuestion(int phoneWrongQuestion) {
        this.phoneWrongQuestion = phoneWrongQuestion;
    }

    public void setPhoneCourseData(int phoneCourseData) {
        this.phoneCourseData = phoneCourseData;
    }

    public void setPhoneDiscuss(int phoneDiscuss) {
        this.phoneDiscuss = phoneDiscuss;
    }

    public void setPhoneLearningRecord(int phoneLearningRecord) {
        this.phoneLearningRecord = phoneLearningRecord;
    }

    public void setClazzMember(int clazzMember) {
        this.clazzMember = clazzMember;
    }

    public void setClazzNote(int clazzNote) {
        this.clazzNote = clazzNote;
    }

    public void setPhoneDefaultNavigationMode(int phoneDefaultNavigationMode) {
        this.phoneDefaultNavigationMode = phoneDefaultNavigationMode;
    }

    /**
     * Each flag is independent, and changing one never updates another.
     */
    public void setExpandreadstate(int expandreadstate) {
        this.expandreadstate = expandreadstate;
    }

    public void setIsthirdaq(int isthirdaq) {
        this.isthirdaq = isthirdaq;
    }
}
