/*
 * Class (班级) bean that is filled from JSON, compared by id and passed between components as a
 * Parcelable. parseJsonData reads the nested course and its settings out of the stored JSON, and
 * appendUrlParms requests the course's fields in queries. writeToParcel and the Parcel constructor
 * move most public fields in one fixed order, writing the course without its clazzList. Two enums
 * map server string codes to constants.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.content.GsonHolder;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 班级模型
 */
public class Clazz extends BaseGearBean implements Parcelable, Cloneable {

    private static final long serialVersionUID = -4848907305129775300L;

    public enum ClazzType {
        /**
         * 自由加入 自由加入的班级，创建者添加成员时必须邀请对方
         */
        ClazzTypeFree("FREE"),

        /**
         * 需要申请 管理员（创建者）只能拒绝或确认，不能邀请对方
         */
        ClazzTypeApply("APPLY"),

        /**
         * 需要邀请 创建者自己可以添加群或者邀请对方加入班级（承载文件夹），成员不能邀请
         */
        ClazzTypeInviation("INVIATION"),

        /**
         * 导入类型
         */
        ClazzTypeImport("IMPORT"),

        /**
         * 全局类型，关注
         */
        ClazzTypeGlobal("GLOBAL"),

        ClazzTypeDefault("DEFAULT");

        private String _value;

        ClazzType(String value) {
            _value = value;
        }

        /**
         * Exact, case-sensitive match on the code string; an unknown code or null returns null
         * rather than ClazzTypeDefault.
         */
        public static ClazzType newInstance(String value) {
            ClazzType enums[] = ClazzType.values();
            for (ClazzType e : enums) {
                if (e._value.equals(value)) {
                    return e;
                }
            }
            return null;
        }
    }

    public enum ClazzStatus {
        /**
         * 已结束
         */
        ClazzStatusOver("已结束");

        private String _value;

        ClazzStatus(String value) {
            _value = value;
        }

        /**
         * Same lookup as ClazzType: only the text 已结束 matches, and anything else yields null.
         */
        public static ClazzStatus newInstance(String value) {
            ClazzStatus enums[] = ClazzStatus.values();
            for (ClazzStatus e : enums) {
                if (e._value.equals(value)) {
                    return e;
                }
            }
            return null;
        }
    }

    public String name;
    public String creatorname;
    public String speakerid;
    public String speakername;
    public int studentcount;// 二级班级的成员数小于等于父班级的成员数
    public int isretire;
    public boolean isstart;
    public long begindate;
    public int allowdownload;
    public int isfiled;
    /**
     * 1：正常开课 0：独立开课
     */
    public int indexorder;
    /**
     * 班级状态信息：1:邀请中；2：离开班级；3，被班级管理员移除班级；4：申请中、5：申请被拒3天之内的数据，3天之后会删除所以获取班级的时候需要过滤掉这个字段为5的字段
     */
    public int state;
    /**
     * 最后一条班级动态的更新时间
     */
    public long lastUnreadTime;
    /**
     * 未读的动态数量
     */
    public int unReadNum;
    /**
     * 是否已签到
     */
    public boolean hasSign;
    /**
     * 查看学员学习情况
     * 1： 可查看 0：不可查看
     */
    public int visiblescore;
    /**
     * 判断是否显示论文选题
     */
    public boolean showThesis;
    /**
     * 资源库中关键字搜索
     */
    public String knowledgeId;
	/**
	 * 1:表示来自教师助手. 0:不是
	 */
	public int comeFrom;
	public int classscore;
	public int jobfinishcount;

    public int hideclazz;
    public int forbidintoclazz;
	/**
	 * 0:学生口  1：教师口
	 */
	public int roletype;

	public String courseid;

	/**
	 * Starts non-null, but parseJsonData and the Parcel constructor overwrite it with what they
	 * produce, which the code treats as possibly null.
	 */
	public Course course = new Course();
	public String chatid;
	public String bbsid;
	public String cpi;

	/**
	 * 邀请码,可为空
	 */
	public String invitecode;
	/**
	 * 班级二维码URL，二维码-->课程资源链接
	 */
	public String cls2DbCUrl;

	public Clazz() {
		super();
	}

	@Override
	public String appendUrlParms() {
		// The result has the form ,course.fields(...) with Course's field names from
		// GearBeanParser inside the parentheses.
		StringBuilder builder = new StringBuilder();
		GearBeanParser<Course> parser = new GearBeanParser<Course>(Course.class);
		builder.append(",course.fields(").append(parser.getFieldNames()).append(")");
		return builder.toString();
	}

	public Clazz copy() {
		try {
			// Object.clone is shallow, so the copy shares course and every other object field with
			// this one; Clazz implements Cloneable, so the null return is reached only if clone
			// still throws.
			return (Clazz) this.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Two classes are equal when their ids match, including both ids being null; hashCode is
	 * derived from the id to match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// The getClass comparison means a subclass instance never equals a plain Clazz, even with
		// the same id.
		if (o == null || getClass() != o.getClass())
			return false;

		Clazz clazz = (Clazz) o;

		return TextUtils.equals(id, clazz.id);

	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}

	@Override
	public void parseJsonData() {
		GearBeanParser<Course> parser = new GearBeanParser<Course>(Course.class);
		JSONObject jsonObject = getJsonData();
		// The course object is replaced on every call, discarding any earlier one or the default
		// from the field initializer.
		course = parser.parseFirstFromField(jsonObject, "course");
		// getJsonData returns null for text it cannot parse, hence the null check; coursesetting
		// is read from the class's top level, not from inside course.
		if (jsonObject != null && jsonObject.has("coursesetting")) {
			CourseSetting courseSetting = GsonHolder.gson().fromJson(jsonObject.optString("coursesetting")
					.toString(), CourseSetting.class);
			// If no course was parsed, the settings are parsed but dropped.
			if(course != null){
				course.coursesetting = courseSetting;
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel keeps no field names, so every write here must line up one-for-one with the reads
		// in Clazz(Parcel); allowdownload, isfiled, cpi and jsonData are not written, so an object
		// rebuilt from a Parcel has them at 0 or null.
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.courseid);
		dest.writeString(this.creatorname);
		dest.writeString(this.speakerid);
		dest.writeString(this.speakername);
		dest.writeString(this.bbsid);
		dest.writeString(this.chatid);
		dest.writeInt(this.studentcount);
		dest.writeInt(this.isretire);
		// Booleans go out as one byte, 1 or 0, and are read back as byte != 0.
		dest.writeByte(this.isstart ? (byte) 1 : (byte) 0);
		dest.writeLong(this.begindate);
		dest.writeInt(this.state);
		dest.writeLong(this.lastUnreadTime);
		dest.writeInt(this.unReadNum);
		dest.writeByte(this.hasSign ? (byte) 1 : (byte) 0);
		dest.writeInt(this.visiblescore);
		dest.writeByte(this.showThesis ? (byte) 1 : (byte) 0);
		dest.writeString(this.knowledgeId);
		dest.writeInt(this.comeFrom);
		dest.writeInt(this.classscore);
		dest.writeInt(this.jobfinishcount);
		dest.writeInt(this.roletype);

		// 单独的Clazz不需要保持course的子跟班关系
		ArrayList<Clazz> savedClazzList = null;
		if (this.course != null) {
			// Clears clazzList on the live course object only while it is written; it is put back
			// right after.
			savedClazzList = this.course.clazzList;
			this.course.clazzList = null;
		}

		// A null course is written as a null marker, and readParcelable then gives null back.
		dest.writeParcelable(this.course, flags);
		if (this.course != null) {
			// Restoring after the write leaves the caller's course with its clazzList unchanged.
			this.course.clazzList = savedClazzList;
		}
		dest.writeString(this.invitecode);
		dest.writeString(this.cls2DbCUrl);
		dest.writeInt(this.indexorder);
		dest.writeInt(this.hideclazz);
		dest.writeInt(this.forbidintoclazz);
	}

	/**
	 * Used by the framework to rebuild Clazz objects and arrays from a Parcel.
	 */
	public static final Creator<Clazz> CREATOR = new Creator<Clazz>() {

		@Override
		public Clazz createFromParcel(Parcel source) {
			return new Clazz(source);
		}

		@Override
		public Clazz[] newArray(int size) {
			return new Clazz[size];
		}
	};

	public Clazz(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.courseid = in.readString();
		this.creatorname = in.readString();
		this.speakerid = in.readString();
		this.speakername = in.readString();
		this.bbsid = in.readString();
		this.chatid = in.readString();
		this.studentcount = in.readInt();
		this.isretire = in.readInt();
		this.isstart = in.readByte() != 0;
		this.begindate = in.readLong();
		this.state = in.readInt();
		this.lastUnreadTime = in.readLong();
		this.unReadNum = in.readInt();
		this.hasSign = in.readByte() != 0;
		this.visiblescore = in.readInt();
		this.showThesis = in.readByte() != 0;
		this.knowledgeId = in.readString();
		this.comeFrom = in.readInt();
		this.classscore = in.readInt();
		this.jobfinishcount = in.readInt();
		this.roletype = in.readInt();
		// Course's class loader is passed so the Parcelable class named in the stream can be
		// loaded.
		this.course = in.readParcelable(Course.class.getClassLoader());
		this.invitecode = in.readString();
		this.cls2DbCUrl = in.readString();
		this.indexorder = in.readInt();
		this.hideclazz = in.readInt();
		this.forbidintoclazz = in.readInt();

	}
}
