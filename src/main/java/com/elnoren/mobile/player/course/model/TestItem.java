/*
 * Describes one test entry: start and end times, question text and options, validation and
 * error-report URLs, display settings and answer state. Ten fields are public and can be set
 * directly or through setters; the rest are private with accessors. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them. At the end this order differs from
 * declaration order, with itemType coming before fp.
 */
package com.elnoren.mobile.player.course.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TestItem  implements Parcelable{
    /**
     * startTime and endTime are plain ints, and nothing here checks that start comes before end.
     */
    public int startTime;
    public int resourceId;
    public String description;
    public String questionType;
    public int endTime;
    public String validationUrl;
    public boolean answered;
    /**
     * A null list survives a Parcel round trip as null, because writeTypedList writes a length of
     * -1 that createTypedArrayList reads back as null. An empty list comes back as an empty
     * ArrayList.
     */
    public List<TestOptionItem> options;
    public String errorReportUrl;
    public String memberinfo;

    private int errorBack;
    private int errorBackTime;
    private String url;
    private int orientation;
    private int toolbarType;
    /**
     * fp starts at -1 on objects from the no-arg constructor; the Parcel constructor overwrites it
     * with the stored value.
     */
    private int fp=-1;
    /**
     * Kept as free text, and the nested STYLE enum is not used to check it, so a value outside
     * that enum is stored as is.
     */
    private String style;
    private boolean finished;

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * This enum is separate from the top-level Style enum, which lacks PPT and ANNOTATION. Their
     * ordinals differ (IMG is 2 here but 1 there), so the two must not be mapped onto each other
     * by ordinal.
     */
    public enum STYLE {
        QUIZ, // 包含题目的样式
        PPT, //PPT内容
        IMG, // 拍照
        ANNOTATION, // 照片标注
        FACE, //人脸识别
        WEB // HTML
    }

    /**
     * itemType is declared after the enum but is read and written just before fp, at the tail of
     * the parcel.
     */
    private  int itemType;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public int getFp() {
        return fp;
    }

    public void setFp(int fp) {
        this.fp = fp;
    }

    public int getErrorBack() {
        return errorBack;
    }

    public void setErrorBack(int errorBack) {
        this.errorBack = errorBack;
    }

    public int getErrorBackTime() {
        return errorBackTime;
    }

    public void setErrorBackTime(int errorBackTime) {
        this.errorBackTime = errorBackTime;
    }

    public TestItem() {}

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * A new field must be read here at the same position where writeToParcel writes it, or every
     * later field is misread.
     */
    public TestItem(Parcel in) {
        startTime = in.readInt();
        resourceId = in.readInt();
        description = in.readString();
        questionType = in.readString();
        endTime = in.readInt();
        validationUrl = in.readString();
        answered = in.readByte() != 0;
        // TestOptionItem.CREATOR is needed to rebuild each element.
        options = in.createTypedArrayList(TestOptionItem.CREATOR);
        errorReportUrl = in.readString();
        memberinfo = in.readString();
        errorBack = in.readInt();
        errorBackTime = in.readInt();
        url = in.readString();
        orientation = in.readInt();
        toolbarType = in.readInt();
        style = in.readString();
        finished = in.readByte() != 0;
        itemType = in.readInt();
        fp = in.readInt();
    }

    public static final Creator<TestItem> CREATOR = new Creator<TestItem>() {
        @Override
        public TestItem createFromParcel(Parcel in) {
            return new TestItem(in);
        }

        @Override
        public TestItem[] newArray(int size) {
            return new TestItem[size];
        }
    };

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getMemberinfo() {
        return memberinfo;
    }

    public void setMemberinfo(String memberinfo) {
        this.memberinfo = memberinfo;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public String getErrorReportUrl() {
        return errorReportUrl;
    }

    public void setErrorReportUrl(String errorReportUrl) {
        this.errorReportUrl = errorReportUrl;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public List<TestOptionItem> getOptions() {
        return options;
    }

    /**
     * Stores the caller's list reference directly, so later changes to that list show up here.
     */
    public void setOptions(List<TestOptionItem> options) {
        this.options = options;
    }

    public String getValidationUrl() {
        return validationUrl;
    }

    public void setValidationUrl(String validationUrl) {
        this.validationUrl = validationUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The booleans answered and finished go out as single bytes, 1 or 0, matching the readByte
     * checks in the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(startTime);
        dest.writeInt(resourceId);
        dest.writeString(description);
        dest.writeString(questionType);
        dest.writeInt(endTime);
        dest.writeString(validationUrl);
        dest.writeByte((byte) (answered ? 1 : 0));
        dest.writeTypedList(options);
        dest.writeString(errorReportUrl);
        dest.writeString(memberinfo);
        dest.writeInt(errorBack);
        dest.writeInt(errorBackTime);
        dest.writeString(url);
        dest.writeInt(orientation);
        dest.writeInt(toolbarType);
        dest.writeString(style);
        dest.writeByte((byte) (finished ? 1 : 0));
        // itemType and then fp close the parcel; they must stay in this order to match the
        // constructor.
        dest.writeInt(itemType);
        dest.writeInt(fp);
    }
}
