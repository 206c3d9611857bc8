/*
 * Carries one timetable entry for a course lesson and flattens it into an Android Parcel so it can
 * move between components. Most of its data is plain strings and int flags that are filled through
 * setters. Nested types hold the punch button, the ZhiBo button, the class-room live pair and a
 * list of custom rows with left and right parts, and each of them parcels itself the same way.
 * writeToParcel and the Parcel constructor walk the same values in the same order, and that shared
 * sequence is the only layout the data has. CREATOR lets Parcel rebuild single entries and arrays
 * of them.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

/**
 * Holds no logic besides parceling. The getters return the held references themselves and the
 * setters store what they are given, so a list or nested object obtained here is the very instance
 * the entry will later write.
 */
public class Curriculum implements Parcelable {
    private String curriculumId;
    private String courseId;
    private String courseName;
    private String classId;
    private String className;
    private String lessonId;
    private String lessonConfigUuid;
    private String courseNoteTitle;
    private String courseNoteContent;
    /**
     * Kept as one String and parceled with writeString; nothing in this class parses it into
     * Attachment objects.
     */
    private String attachmentArr;
    private String lessonTime;
    private String onlineLocationUrl;
    private String courseNoteCid;
    private String unitNoteUrl;
    private String location;//上课地点
    private String onlineLocation; //在线听课地点
    private String meetCode; //在线讨论码接口返回
    private String noteCid;

    private String teacherName;
    private String editUrl;
    private String teachPlanId;
    private String teachPlanPPT;
    private String teachPlanName;
    private String title; // 课程表配置标题
    private String weeks;
    private String attendanceUrl;
    /**
     * Flags such as isMirror, hasLocationHistory and the show values are ints rather than booleans
     * and travel through writeInt/readInt, so any int value, not just 0 or 1, survives a round
     * trip unchanged.
     */
    private int isMirror;

    private String fid;

    private int hasLocationHistory;

    /*腾讯或超星是否支持在线课堂*/
    private int supportCXMeet;
    private int supportTXMeet;

    /**
     * May be null. writeParcelable then writes a null marker and readParcelable gives null back,
     * so an entry without a punch button round-trips as null rather than as an empty button.
     */
    private PunchButton punchButton;

    private int showPunchButton;
    private int showZhiBoButton;
    private ZhiBoButton zhiBoButton;

    @Override
    public int describeContents() {
        // Returns 0, declaring that the flattened form carries no special objects such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format. Curriculum(Parcel) reads these values back purely by
        // position, so inserting, removing or reordering a line here without the same change there
        // shifts every later read onto the wrong field. For example, moving fid above isMirror
        // would hand the reader a string where it expects an int.
        dest.writeString(this.curriculumId);
        dest.writeString(this.courseId);
        dest.writeString(this.courseName);
        dest.writeString(this.classId);
        dest.writeString(this.className);
        dest.writeString(this.lessonId);
        dest.writeString(this.lessonConfigUuid);
        dest.writeString(this.courseNoteTitle);
        dest.writeString(this.courseNoteContent);
        dest.writeString(this.attachmentArr);
        dest.writeString(this.lessonTime);
        dest.writeString(this.onlineLocationUrl);
        dest.writeString(this.courseNoteCid);
        dest.writeString(this.unitNoteUrl);
        dest.writeString(this.location);
        dest.writeString(this.onlineLocation);
        dest.writeString(this.meetCode);
        dest.writeString(this.noteCid);

        dest.writeString(this.teacherName);
        dest.writeString(this.editUrl);
        dest.writeString(this.teachPlanId);
        dest.writeString(this.teachPlanPPT);
        dest.writeString(this.teachPlanName);
        dest.writeString(this.title);
        dest.writeString(this.weeks);
        dest.writeString(this.attendanceUrl);
        // isMirror sits between attendanceUrl and fid rather than with the other ints, and the
        // constructor reads it at that same spot.
        dest.writeInt(this.isMirror);
        dest.writeString(this.fid);
        dest.writeInt(this.hasLocationHistory);

        dest.writeInt(this.supportCXMeet);
        dest.writeInt(this.supportTXMeet);
        // flags is passed through so nested objects see the same write flags as the outer call.
        // writeParcelable also records the concrete class name, which the reader resolves with the
        // class loader it is given.
        dest.writeParcelable(this.punchButton, flags);
        dest.writeInt(this.showPunchButton);
        dest.writeInt(this.showZhiBoButton);
        dest.writeParcelable(this.zhiBoButton, flags);
        // The three members declared near the end of the class are written last. A null list is
        // recorded as absent and comes back null from createTypedArrayList, while an empty list
        // comes back as an empty list.
        dest.writeTypedList(this.onlineWayList);
        dest.writeParcelable(this.classRoomLive, flags);
        dest.writeTypedList(this.customList);
    }

    /**
     * Builds an entry that carries only the course and teach plan identifiers; every other String,
     * list and nested object stays null and every int stays 0 until set. For example, building
     * with "c1", "p1", "a.ppt" and "Plan", then parceling and reading back, yields courseId "c1"
     * and teachPlanName "Plan", while getPunchButton, getOnlineWayList and getCustomList return
     * null.
     */
    public Curriculum(String courseId, String teachPlanId, String teachPlanPPT, String teachPlanName) {
        this.courseId = courseId;
        this.teachPlanId = teachPlanId;
        this.teachPlanPPT = teachPlanPPT;
        this.teachPlanName = teachPlanName;
    }

    /**
     * Leaves every field at its default, null references and 0 ints, for callers that fill the
     * entry through setters.
     */
    public Curriculum() {
    }

    /**
     * Rebuilds an entry from a Parcel written by writeToParcel, reading each value in exactly the
     * order it was written. The nested readParcelable calls pass each type's class loader so that
     * the class name stored by the writer can be resolved to that type's CREATOR.
     */
    public Curriculum(Parcel in) {
        this.curriculumId = in.readString();
        this.courseId = in.readString();
        this.courseName = in.readString();
        this.classId = in.readString();
        this.className = in.readString();
        this.lessonId = in.readString();
        this.lessonConfigUuid = in.readString();
        this.courseNoteTitle = in.readString();
        this.courseNoteContent = in.readString();
        this.attachmentArr = in.readString();
        this.lessonTime = in.readString();
        this.onlineLocationUrl = in.readString();
        this.courseNoteCid = in.readString();
        this.unitNoteUrl = in.readString();
        this.location = in.readString();
        this.onlineLocation = in.readString();
        this.meetCode = in.readString();
        this.noteCid = in.readString();
        this.teacherName = in.readString();
        this.editUrl = in.readString();
        this.teachPlanId = in.readString();
        this.teachPlanPPT = in.readString();
        this.teachPlanName = in.readString();
        this.title = in.readString();
        this.weeks = in.readString();
        this.attendanceUrl = in.readString();
        this.isMirror = in.readInt();
        this.fid = in.readString();
        this.hasLocationHistory = in.readInt();
        this.supportCXMeet = in.readInt();
        this.supportTXMeet = in.readInt();
        // Null here when the writer had no punch button.
        this.punchButton = in.readParcelable(PunchButton.class.getClassLoader());
        this.showPunchButton = in.readInt();
        this.showZhiBoButton = in.readInt();
        this.zhiBoButton = in.readParcelable(ZhiBoButton.class.getClassLoader());
        // OnlineWay.CREATOR and CustomItem.CREATOR build each element. The result is a new
        // ArrayList, not the list object the writer held.
        this.onlineWayList = in.createTypedArrayList(OnlineWay.CREATOR);
        this.classRoomLive = in.readParcelable(ClassRoomLive.class.getClassLoader());
        this.customList = in.createTypedArrayList(CustomItem.CREATOR);
    }

    /**
     * Parcel reads this public static field to recreate Curriculum objects, and the Parcelable
     * contract requires it.
     */
    public static final Creator<Curriculum> CREATOR = new Creator<Curriculum>() {
        @Override
        public Curriculum createFromParcel(Parcel source) {
            return new Curriculum(source);
        }

        @Override
        public Curriculum[] newArray(int size) {
            // Returns an array of nulls of the requested size for Parcel to fill.
            return new Curriculum[size];
        }
    };

    public int getHasLocationHistory() {
        return hasLocationHistory;
    }

    public void setHasLocationHistory(int hasLocationHistory) {
        this.hasLocationHistory = hasLocationHistory;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getAttendanceUrl() {
        return attendanceUrl;
    }

    public void setAttendanceUrl(String attendanceUrl) {
        this.attendanceUrl = attendanceUrl;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public String getCurriculumId() {
        return curriculumId;
    }

    public void setCurriculumId(String curriculumId) {
        this.curriculumId = curriculumId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getLessonConfigUuid() {
        return lessonConfigUuid;
    }

    public void setLessonConfigUuid(String lessonConfigUuid) {
        this.lessonConfigUuid = lessonConfigUuid;
    }

    public String getCourseNoteTitle() {
        return courseNoteTitle;
    }

    public void setCourseNoteTitle(String courseNoteTitle) {
        this.courseNoteTitle = courseNoteTitle;
    }

    public String getCourseNoteContent() {
        return courseNoteContent;
    }

    public void setCourseNoteContent(String courseNoteContent) {
        this.courseNoteContent = courseNoteContent;
    }

    public String getAttachmentArr() {
        return attachmentArr;
    }

    public void setAttachmentArr(String attachmentArr) {
        this.attachmentArr = attachmentArr;
    }

    public String getLessonTime() {
        return lessonTime;
    }

    public void setLessonTime(String lessonTime) {
        this.lessonTime = lessonTime;
    }

    public String getOnlineLocationUrl() {
        return onlineLocationUrl;
    }

    public void setOnlineLocationUrl(String onlineLocationUrl) {
        this.onlineLocationUrl = onlineLocationUrl;
    }

    public String getCourseNoteCid() {
        return courseNoteCid;
    }

    public void setCourseNoteCid(String courseNoteCid) {
        this.courseNoteCid = courseNoteCid;
    }

    public String getUnitNoteUrl() {
        return unitNoteUrl;
    }

    public void setUnitNoteUrl(String unitNoteUrl) {
        this.unitNoteUrl = unitNoteUrl;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getOnlineLocation() {
        return onlineLocation;
    }

    public void setOnlineLocation(String onlineLocation) {
        this.onlineLocation = onlineLocation;
    }

    public String getMeetCode() {
        return meetCode;
    }

    public void setMeetCode(String meetCode) {
        this.meetCode = meetCode;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getEditUrl() {
        return editUrl;
    }

    public void setEditUrl(String editUrl) {
        this.editUrl = editUrl;
    }

    public int getSupportCXMeet() {
        return supportCXMeet;
    }

    public void setSupportCXMeet(int supportCXMeet) {
        this.supportCXMeet = supportCXMeet;
    }

    public int getSupportTXMeet() {
        return supportTXMeet;
    }

    public void setSupportTXMeet(int supportTXMeet) {
        this.supportTXMeet = supportTXMeet;
    }

    /**
     * Null unless it was set or read from a parcel that held one, so callers must check before
     * use.
     */
    public PunchButton getPunchButton() {
        return punchButton;
    }

    public void setPunchButton(PunchButton punchButton) {
        this.punchButton = punchButton;
    }

    public int getShowPunchButton() {
        return showPunchButton;
    }

    public void setShowPunchButton(int showPunchButton) {
        this.showPunchButton = showPunchButton;
    }

    public String getTeachPlanId() {
        return teachPlanId;
    }

    public void setTeachPlanId(String teachPlanId) {
        this.teachPlanId = teachPlanId;
    }

    public String getTeachPlanPPT() {
        return teachPlanPPT;
    }

    public void setTeachPlanPPT(String teachPlanPPT) {
        this.teachPlanPPT = teachPlanPPT;
    }

    public String getTeachPlanName() {
        return teachPlanName;
    }

    public void setTeachPlanName(String teachPlanName) {
        this.teachPlanName = teachPlanName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    /**
     * A text and URL pair, written as two strings in that order and read back in the same order.
     */
    public static class PunchButton implements Parcelable {
        private String text;
        private String url;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.text);
            dest.writeString(this.url);
        }

        public PunchButton(Parcel in) {
            this.text = in.readString();
            this.url = in.readString();
        }

        /**
         * Used by readParcelable in Curriculum(Parcel) once it has resolved PunchButton through
         * its class loader.
         */
        public static final Creator<PunchButton> CREATOR = new Creator<PunchButton>() {
            @Override
            public PunchButton createFromParcel(Parcel source) {
                return new PunchButton(source);
            }

            @Override
            public PunchButton[] newArray(int size) {
                return new PunchButton[size];
            }
        };
    }

    /**
     * Pairs an int code with an app URL. The int is written before the string, and the Parcel
     * constructor reads them in that order.
     */
    public static class ZhiBoButton implements Parcelable {

        private int code;
        private String appurl;

        public int getCode() {
            return code;
        }

        /**
         * The argument, though named text, is stored in code.
         */
        public void setCode(int text) {
            this.code = text;
        }

        public String getAppurl() {
            return appurl;
        }

        /**
         * Stores its url argument in appurl.
         */
        public void setAppurl(String url) {
            this.appurl = url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.code);
            dest.writeString(this.appurl);
        }

        /**
         * Leaves code at 0 and appurl null.
         */
        public ZhiBoButton() {
        }

        public ZhiBoButton(Parcel in) {
            this.code = in.readInt();
            this.appurl = in.readString();
        }

        /**
         * Used by readParcelable in Curriculum(Parcel) to rebuild zhiBoButton.
         */
        public static final Creator<ZhiBoButton> CREATOR = new Creator<ZhiBoButton>() {
            @Override
            public ZhiBoButton createFromParcel(Parcel source) {
                return new ZhiBoButton(source);
            }

            @Override
            public ZhiBoButton[] newArray(int size) {
                return new ZhiBoButton[size];
            }
        };
    }

    public int getShowZhiBoButton() {
        return showZhiBoButton;
    }

    public void setShowZhiBoButton(int showZhiBoButton) {
        this.showZhiBoButton = showZhiBoButton;
    }

    /**
     * Null unless it was set or read from a parcel that held one.
     */
    public ZhiBoButton getZhiBoButton() {
        return zhiBoButton;
    }

    public void setZhiBoButton(ZhiBoButton zhiBoButton) {
        this.zhiBoButton = zhiBoButton;
    }


    /**
     * Parceled right after zhiBoButton with writeTypedList, so each OnlineWay element writes
     * itself and is rebuilt through OnlineWay.CREATOR.
     */
    private List<OnlineWay> onlineWayList;

    /**
     * Returns the held list itself, so a caller that adds to it changes what the next
     * writeToParcel writes.
     */
    public List<OnlineWay> getOnlineWayList() {
        return onlineWayList;
    }

    public void setOnlineWayList(List<OnlineWay> onlineWayList) {
        this.onlineWayList = onlineWayList;
    }

    /**
     * Written after onlineWayList and before customList; a null value round-trips as null.
     */
    private ClassRoomLive classRoomLive;

    public ClassRoomLive getClassRoomLive() {
        return classRoomLive;
    }

    public void setClassRoomLive(ClassRoomLive classRoomLive) {
        this.classRoomLive = classRoomLive;
    }

    /**
     * Groups a LiveButton and a LivePlatform. Each is written with writeParcelable, so either one
     * may be null without affecting the other.
     */
    public static class ClassRoomLive implements Parcelable {
        private LiveButton liveButton;
        private LivePlatform livePlatform;

        public LiveButton getLiveButton() {
            return liveButton;
        }

        public void setLiveButton(LiveButton liveButton) {
            this.liveButton = liveButton;
        }

        public LivePlatform getLivePlatform() {
            return livePlatform;
        }

        public void setLivePlatform(LivePlatform livePlatform) {
            this.livePlatform = livePlatform;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.liveButton, flags);
            dest.writeParcelable(this.livePlatform, flags);
        }

        public ClassRoomLive(Parcel in) {
            // The nested class loaders let readParcelable resolve the class names written by
            // writeToParcel, in the same button-then-platform order.
            this.liveButton = in.readParcelable(LiveButton.class.getClassLoader());
            this.livePlatform = in.readParcelable(LivePlatform.class.getClassLoader());
        }

        public static final Creator<ClassRoomLive> CREATOR = new Creator<ClassRoomLive>() {
            @Override
            public ClassRoomLive createFromParcel(Parcel source) {
                return new ClassRoomLive(source);
            }

            @Override
            public ClassRoomLive[] newArray(int size) {
                return new ClassRoomLive[size];
            }
        };
    }

    /**
     * Holds a title, a web URL and a description, written and read in that order. writeParcelable
     * records the concrete class, so what comes back in the liveButton slot is a LiveButton even
     * though LivePlatform has identical fields.
     */
    public static class LiveButton implements Parcelable {
        private String title;
        private String webUrl;
        private String description;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getWebUrl() {
            return webUrl;
        }

        public void setWebUrl(String webUrl) {
            this.webUrl = webUrl;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.webUrl);
            dest.writeString(this.description);
        }

        public LiveButton(Parcel in) {
            this.title = in.readString();
            this.webUrl = in.readString();
            this.description = in.readString();
        }

        /**
         * Used when ClassRoomLive reads its liveButton slot.
         */
        public static final Creator<LiveButton> CREATOR = new Creator<LiveButton>() {
            @Override
            public LiveButton createFromParcel(Parcel source) {
                return new LiveButton(source);
            }

            @Override
            public LiveButton[] newArray(int size) {
                return new LiveButton[size];
            }
        };
    }

    /**
     * Has field for field the same layout as LiveButton, and ClassRoomLive keeps the two in
     * separate slots.
     */
    public static class LivePlatform implements Parcelable {
        private String title;
        private String webUrl;
        private String description;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getWebUrl() {
            return webUrl;
        }

        public void setWebUrl(String webUrl) {
            this.webUrl = webUrl;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.webUrl);
            dest.writeString(this.description);
        }

        public LivePlatform(Parcel in) {
            this.title = in.readString();
            this.webUrl = in.readString();
            this.description = in.readString();
        }

        /**
         * Used when ClassRoomLive reads its livePlatform slot.
         */
        public static final Creator<LivePlatform> CREATOR = new Creator<LivePlatform>() {
            @Override
            public LivePlatform createFromParcel(Parcel source) {
                return new LivePlatform(source);
            }

            @Override
            public LivePlatform[] newArray(int size) {
                return new LivePlatform[size];
            }
        };
    }

    /**
     * Rows of custom content, parceled last in writeToParcel and rebuilt element by element
     * through CustomItem.CREATOR.
     */
    private List<CustomItem> customList;

    /**
     * Returns the held list itself, so changes made through it are written on the next parcel.
     */
    public List<CustomItem> getCustomList() {
        return customList;
    }

    public void setCustomList(List<CustomItem> customList) {
        this.customList = customList;
    }

    /**
     * One row with a left and a right part. Each part is written with writeParcelable, so a
     * missing side comes back null.
     */
    public static class CustomItem implements Parcelable {
        private LeftContent leftContent;
        private RightContent rightContent;

        public LeftContent getLeftContent() {
            return leftContent;
        }

        public void setLeftContent(LeftContent leftContent) {
            this.leftContent = leftContent;
        }

        public RightContent getRightContent() {
            return rightContent;
        }

        public void setRightContent(RightContent rightContent) {
            this.rightContent = rightContent;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.leftContent, flags);
            dest.writeParcelable(this.rightContent, flags);
        }

        public CustomItem(Parcel in) {
            this.leftContent = in.readParcelable(LeftContent.class.getClassLoader());
            this.rightContent = in.readParcelable(RightContent.class.getClassLoader());
        }

        /**
         * createTypedArrayList in Curriculum(Parcel) calls createFromParcel once per written
         * element.
         */
        public static final Creator<CustomItem> CREATOR = new Creator<CustomItem>() {
            @Override
            public CustomItem createFromParcel(Parcel source) {
                return new CustomItem(source);
            }

            @Override
            public CustomItem[] newArray(int size) {
                return new CustomItem[size];
            }
        };

        /**
         * The left side of a row: a text and a color, both kept as given strings with no parsing
         * of the color here.
         */
        public static class LeftContent implements Parcelable {
            private String leftText;
            private String color;

            public String getLeftText() {
                return leftText;
            }

            public void setLeftText(String leftText) {
                this.leftText = leftText;
            }

            public String getColor() {
                return color;
            }

            public void setColor(String color) {
                this.color = color;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.leftText);
                dest.writeString(this.color);
            }

            /**
             * Reads leftText before color, mirroring writeToParcel.
             */
            public LeftContent(Parcel in) {
                this.leftText = in.readString();
                this.color = in.readString();
            }

            public static final Creator<LeftContent> CREATOR = new Creator<LeftContent>() {
                @Override
                public LeftContent createFromParcel(Parcel source) {
                    return new LeftContent(source);
                }

                @Override
                public LeftContent[] newArray(int size) {
                    return new LeftContent[size];
                }
            };
        }

        /**
         * The right side of a row, with the widest layout: text, an int click value, a color, then
         * an Attachment and an Accessory, either of which may be null.
         */
        public static class RightContent implements Parcelable {
            private String text;
            private int click; //是否可以点击
            private String color;
            /**
             * writeParcelable requires Attachment to be Parcelable, and readParcelable uses its
             * class loader to find it.
             */
            private Attachment attachment;
            private Accessory accessory;

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public int getClick() {
                return click;
            }

            public void setClick(int click) {
                this.click = click;
            }

            public String getColor() {
                return color;
            }

            public void setColor(String color) {
                this.color = color;
            }

            public Attachment getAttachment() {
                return attachment;
            }

            public void setAttachment(Attachment attachment) {
                this.attachment = attachment;
            }

            public Accessory getAccessory() {
                return accessory;
            }

            public void setAccessory(Accessory accessory) {
                this.accessory = accessory;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.text);
                dest.writeInt(this.click);
                dest.writeString(this.color);
                // The two nested objects go last, attachment before accessory, matching the
                // reader.
                dest.writeParcelable(this.attachment, flags);
                dest.writeParcelable(this.accessory, flags);
            }

            /**
             * Reads the int click between the two strings, exactly where writeToParcel put it.
             */
            public RightContent(Parcel in) {
                this.text = in.readString();
                this.click = in.readInt();
                this.color = in.readString();
                this.attachment = in.readParcelable(Attachment.class.getClassLoader());
                this.accessory = in.readParcelable(Accessory.class.getClassLoader());
            }

            /**
             * Used when CustomItem reads its rightContent slot.
             */
            public static final Creator<RightContent> CREATOR = new Creator<RightContent>() {
                @Override
                public RightContent createFromParcel(Parcel source) {
                    return new RightContent(source);
                }

                @Override
                public RightContent[] newArray(int size) {
                    return new RightContent[size];
                }
            };

            /**
             * An extra element on the right side that carries its own Attachment, separate from
             * the one held directly by RightContent.
             */
            public static class Accessory implements Parcelable {
                private int style;
                private int openState; //展开或关闭
                private String text;
                private String action; // 点击的跳转
                private String extraData; //点击的附加后台数据
                private Attachment attachment;
                private String color;

                public int getStyle() {
                    return style;
                }

                public void setStyle(int style) {
                    this.style = style;
                }

                public int getOpenState() {
                    return openState;
                }

                public void setOpenState(int openState) {
                    this.openState = openState;
                }

                public String getText() {
                    return text;
                }

                public void setText(String text) {
                    this.text = text;
                }

                public String getAction() {
                    return action;
                }

                public void setAction(String action) {
                    this.action = action;
                }

                public String getExtraData() {
                    return extraData;
                }

                public void setExtraData(String extraData) {
                    this.extraData = extraData;
                }

                public Attachment getAttachment() {
                    return attachment;
                }

                public void setAttachment(Attachment attachment) {
                    this.attachment = attachment;
                }

                public String getColor() {
                    return color;
                }

                public void setColor(String color) {
                    this.color = color;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    // Writes text first and attachment last, an order unlike the field
                    // declarations. The Parcel constructor follows this write order, not the
                    // declaration order, and the two must keep matching.
                    dest.writeString(this.text);
                    dest.writeInt(this.style);
                    dest.writeInt(this.openState);
                    dest.writeString(this.action);
                    dest.writeString(this.extraData);
                    dest.writeString(this.color);
                    dest.writeParcelable(this.attachment, flags);
                }

                /**
                 * Reads in write order: text, style, openState, action, extraData, color, then
                 * attachment.
                 */
                public Accessory(Parcel in) {
                    this.text = in.readString();
                    this.style = in.readInt();
                    this.openState = in.readInt();
                    this.action = in.readString();
                    this.extraData = in.readString();
                    this.color = in.readString();
                    this.attachment = in.readParcelable(Attachment.class.getClassLoader());
                }

                /**
                 * Used by RightContent's readParcelable call through the class loader passed
                 * there.
                 */
                public static final Creator<Accessory> CREATOR = new Creator<Accessory>() {
                    @Override
                    public Accessory createFromParcel(Parcel source) {
                        return new Accessory(source);
                    }

                    @Override
                    public Accessory[] newArray(int size) {
                        return new Accessory[size];
                    }
                };
            }
        }
    }
}
