/*
 * Holds one course's data from a JSON payload and turns its flat list of knowledge entries into a
 * chapter tree ordered depth-first. parseJsonData fills the lists, and sortKnowledge links each
 * entry to its parent by parentnodeid, sorts siblings and rebuilds chapterList in display order.
 * calShowStatus, closeStatus and justSeeStatus then walk that ordered list to set each chapter's
 * display status, and calShowStatus also recomputes the job counters. countJobs caches a total of
 * unfinished jobs over the tree. writeToParcel and the Parcel constructor move every field across
 * in one fixed, shared order.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.android.log.LogFacade;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

public class Course extends BaseGearBean implements Parcelable {

	/**
	 * The fixed serialVersionUID keeps Java-serialized forms of this bean readable after the class
	 * changes.
	 */
	private static final long serialVersionUID = -7256814249329496276L;
	public String name;
	public String schools;
	public String imageurl;
	public String state;
	public String provideschool;
	public long lastmodifytime;
	public long createtime;
	public long recomtime;
	public int studycount;
	public String department;
	public String studymoudle;
	public String major;
	public String description;
	public int chapterCount;
	public long lastedittime;
	public int viewtimes;
	public String belongschoolid;
	public int origincourseid;
	public int charge;
	public String teacherfactor;
	/**
	 * Reached only through isSelected and setSelected, and carried through the Parcel as one byte.
	 */
	private boolean selected = false;
	public boolean showWork;
	public boolean showExam;
	public int isMirror;
	public String fid;
	public String createrid;
	public int mappingcourseid;
	public String bulletformat;
	public String creator; // 教师
	public int classscore;
	public int jobcount;
	/**
	 * Reset to zero and recomputed by each call to calShowStatus, together with jobcount and
	 * jobFinishCount.
	 */
	public int unfinishedJobcount = 0; // 未完成的任务数
	public int jobFinishCount = 0; // 已完成的任务数
	public String cpi;
	/** 教师 */
	public ArrayList<Teacher> teacherList = new ArrayList<Teacher>();
	/** 文章 */
	public ArrayList<Article> articleList = new ArrayList<Article>();
	public ArrayList<Attachment> attachmentOtherList = new ArrayList<Attachment>();
	/** 包含了所有的章节，子节点。 */
	public ArrayList<Knowledge> chapterList = new ArrayList<Knowledge>();
	/** 所有parentnodeid为0的根节点 */
	public ArrayList<Knowledge> chapterRootList = new ArrayList<Knowledge>();
	/** id到Knowledge的map */
	public HashMap<String, Knowledge> chapterMap = new HashMap<String, Knowledge>();
	public ArrayList<Clazz> clazzList = new ArrayList<Clazz>();
	/**
	 * -1 means the total is not yet computed; countJobs fills it once and returns it after that,
	 * and the Parcel carries it, so a restored copy keeps the cached value.
	 */
	private int totalCountJobs = -1;
	/** 是否可以进入课程学习 */
	public boolean canStudy = false;
	public int privately;
	public int isfiled;
	public String bbsid;
	public int roletype;
	public int chaptertype;
	public int role;
	public String objectid;
	public int app;
	/** 课程的详细信息 */
	public String infocontent;
	public String roleid;
	public String personid;
	/** 课程广场 */
	public int isCourseSquare;
	/** 课程广场分享地址 */
	public String courseSquareUrl;
	/** 课程设置 */
	public CourseSetting coursesetting;

	public int coursestate;

	/**
	 * <pre>
	 *
	 * 方便利用递归列出知识列表
	 *
	 * </pre>
	 */
	public static void listKnowledge(ArrayList<Knowledge> srcList, ArrayList<Knowledge> desList) {
		// Pre-order depth-first walk: each node is added before its children, so a tree A{B{C},D}
		// gives A,B,C,D; every childList it meets must be non-null, since isEmpty is called on it.
		for (Knowledge knowledge : srcList) {
			desList.add(knowledge);
			if (!knowledge.childList.isEmpty()) {
				listKnowledge(knowledge.childList, desList);
			}
		}
	}

	@Override
	public String appendUrlParms() {
		// Builds a field-selection suffix that starts with a comma so it can be appended to an
		// existing list, such as
		// ",person.fields(username),knowledge.fields(...),staticarticle.fields(...),clazz.fields(...)".
		GearBeanParser parse = new GearBeanParser(Knowledge.class);
		GearBeanParser parse2 = new GearBeanParser(Article.class);
		GearBeanParser parse4 = new GearBeanParser(Clazz.class);
		String parms = ",person.fields(username)";
		parms += ",knowledge.fields(" + parse.getFieldNames() + ")";
		parms += ",staticarticle.fields(" + parse2.getFieldNames() + ")";
		parms += ",clazz.fields(" + parse4.getFieldNames() + ")";
		return parms;
	}

	/**
	 * <pre>
	 *
	 * 计算每个章节的显示状态
	 *
	 * </pre>
	 */
	public void calShowStatus(Clazz clazz) {
		// The counters are reset first so that repeated calls do not add up; chapterList is walked
		// in its current order, which sortKnowledge sets to depth-first display order.
		jobcount = 0;
		// 遇到未解锁的任务章节后，其后的章节都按锁定处理
		boolean needCompileNext = false;
		unfinishedJobcount = 0;
		jobFinishCount = 0;
		int jobUnfinishedCount;
		for (Knowledge knowledge : chapterList) {
			// Entries of layer 1 or less are skipped entirely, so their status is not set and
			// their jobcount is not counted.
			if (knowledge.layer <= 1) {
				continue;
			}
			jobUnfinishedCount = knowledge.jobUnfinishedCount;
			jobcount += knowledge.jobcount;

			// Once a task chapter has locked what follows, each later chapter is LOCK, or OPEN if
			// the class is filed; only its finished jobs are counted, never its unfinished ones.
			if (needCompileNext) {
				if (knowledge.jobFinishedCount > 0) {
					jobFinishCount += knowledge.jobFinishedCount;
				}
				if (clazz.isfiled == 1) {
					knowledge.setShowStatus(KnowledgeShowStatus.OPEN);
				} else {
					knowledge.setShowStatus(KnowledgeShowStatus.LOCK);
				}
				continue;
			}
			// A closed or timed chapter is LOCK for a class that is not filed, and its finished
			// jobs are added, e.g. 5 jobs with 2 unfinished add 3; a filed class shows it OPEN and
			// adds nothing.
			if ("close".equals(knowledge.status) || "time".equals(knowledge.status)) {
				if (clazz.isfiled != 1) {
					knowledge.setShowStatus(KnowledgeShowStatus.LOCK);
					jobFinishCount += knowledge.jobcount - jobUnfinishedCount;
				} else {
					knowledge.setShowStatus(KnowledgeShowStatus.OPEN);
				}
			} else if ("open".equals(knowledge.status) || "task".equals(knowledge.status)) {
				// A chapter with unfinished jobs stays JOB_NOT_OVER itself, but if it is a task
				// chapter with openlock 0, every chapter after it is locked.
				if (jobUnfinishedCount > 0) {
					knowledge.setShowStatus(KnowledgeShowStatus.JOB_NOT_OVER);
					unfinishedJobcount = unfinishedJobcount + jobUnfinishedCount;
					jobFinishCount += knowledge.jobcount - jobUnfinishedCount;
					if ("task".equals(knowledge.status)) {
						if (knowledge.openlock == 0) {
							needCompileNext = true;
						}
					}
				} else {
					// With no unfinished jobs, a clicked chapter counts all of its jobs as
					// finished; an unclicked task chapter with openlock 0 still locks every
					// chapter after it. A status other than the four named leaves showStatus
					// unset.
					if (knowledge.clickcount != 0) {
						knowledge.setShowStatus(KnowledgeShowStatus.ALREADY_READ);
						jobFinishCount += knowledge.jobcount;
					} else {
						knowledge.setShowStatus(KnowledgeShowStatus.OPEN);
						if ("task".equals(knowledge.status)) {
							if (knowledge.openlock == 0) {
								needCompileNext = true;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * <pre>
	 *
	 * 将章节状态设置为无权限查看的状态
	 *
	 * </pre>
	 */
	public void closeStatus() {
		// Only layer 2 and deeper are changed, and the counters are left as they are.
		for (Knowledge knowledge : chapterList) {
			if (knowledge.layer <= 1) {
				continue;
			}
			knowledge.setShowStatus(KnowledgeShowStatus.CAN_NOT_LOOK);
		}
	}

	/**
	 * <pre>
	 *
	 * 计算未完成的任务数量，包括子节点
	 *
	 * </pre>
	 */
	public synchronized int countJobs() {
		// synchronized, so two first calls do not both compute; because the helper writes the sums
		// back into each node, a second run would add the children's counts again. If it is called
		// before chapterRootList is built, 0 is cached and returned from then on.
		if (totalCountJobs == -1) {
			totalCountJobs = countJobs(chapterRootList);
		}
		return totalCountJobs;
	}

	/**
	 * Post-order sum: each node's jobUnfinishedCount becomes its own count plus its descendants'.
	 * For a root with 1 and children with 2 and 3, the root becomes 6 and the total is 6.
	 */
	private int countJobs(ArrayList<Knowledge> kl) {
		if (kl == null) {
			return 0;
		}
		int total = 0;
		for (Knowledge knowledge : kl) {
			int count = knowledge.jobUnfinishedCount;
			ArrayList<Knowledge> children = knowledge.childList;
			if (children != null) {
				int childCount = countJobs(children);
				count += childCount;
			}
			knowledge.jobUnfinishedCount = count;
			total += count;
		}
		return total;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Linear search of chapterList, not chapterMap; the first match wins, and an empty id returns
	 * null at once.
	 */
	public Knowledge getKnowledgeById(String id) {
		if (StringUtils3.isEmpty(id)) {
			return null;
		}
		for (Knowledge knowledge : chapterList) {
			if (id.equals(knowledge.id)) {
				return knowledge;
			}
		}
		return null;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * <pre>
	 *
	 * 章节关闭时不可查看，否则设为已读
	 *
	 * </pre>
	 */
	public void justSeeStatus() {
		// Only "close" hides a chapter; every other status, "time" included, is shown as read, and
		// the counters are left as they are.
		for (Knowledge knowledge : chapterList) {
			if (knowledge.layer <= 1) {
				continue;
			}
			if (StringUtils3.isEqual("close", knowledge.status)) {
				knowledge.setShowStatus(KnowledgeShowStatus.CAN_NOT_LOOK);
			} else {
				knowledge.setShowStatus(KnowledgeShowStatus.ALREADY_READ);
			}
		}
	}

	@Override
	public void parseJsonData() {
		// The knowledge list is sorted only when non-empty, because sortKnowledge walks it and its
		// tree; root is checked for null only before reading coursesetting.
		GearBeanParser parse = new GearBeanParser(Knowledge.class);
		GearBeanParser parse2 = new GearBeanParser(Article.class);
		GearBeanParser parse4 = new GearBeanParser(Clazz.class);
		GearBeanParser parse5 = new GearBeanParser(Teacher.class);
		JSONObject root = getJsonData();
		chapterList = parse.parseListFromField(root, "knowledge");
		if (chapterList != null && !chapterList.isEmpty()) {
			// 对knowledge的位置进行排序
			sortKnowledge();
		}
		// 课程设置
		if (root != null && root.has("coursesetting")) {
			// The nested course setting is taken as JSON text and mapped to CourseSetting by Gson.
			String coursesettings = root.optString("coursesetting").toString();
			coursesetting = GsonHolder.gson().fromJson(coursesettings, CourseSetting.class);
		}

		articleList = parse2.parseListFromField(root, "staticarticle");

		// 课程教师
		teacherList = parse5.parseListFromField(root, "teamteacher");
		if (teacherList != null && !teacherList.isEmpty()) {
			// creator is overwritten with the first teacher's name, with "等" appended when there
			// are more; two teachers give "Name等".
			creator = teacherList.get(0).personname;
			if (teacherList.size() > 1) {
				creator += "等";
			}
		}
		// 所在班级
		clazzList = parse4.parseListFromField(root, "clazz");
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * <pre>
	 *
	 * 对knowledge进行排序
	 *
	 * </pre>
	 */
	public void sortKnowledge() {
		// 得到chapterMap
		chapterMap.clear();
		// Entries with the same id overwrite each other in the map, so the last one is used as a
		// parent.
		Course csh = this;
		for (Knowledge knowledge : csh.chapterList) {
			chapterMap.put(knowledge.id, knowledge);
		}
		for (Knowledge knowledge : chapterList) {
			if ("0".equals(knowledge.parentnodeid)) {
				continue;
			}
			Knowledge parentNode = chapterMap.get(knowledge.parentnodeid);
			// An entry whose parent is not found is logged and left out of the tree; since it is
			// not a root either, it is dropped from the rebuilt chapterList.
			if (parentNode == null) {
				String message = "sortKnowledge error!parentnode not exist!parentnodeid=" + knowledge.parentnodeid;

				LogFacade.createWriter().e("Course", message);
				continue;
			}
			// Children are appended in chapterList order here and put in order later by the
			// recursive sort.
			knowledge.parentKnowledge = parentNode;
			parentNode.childList.add(knowledge);
		}
		chapterRootList.clear();
		for (Knowledge knowledge : chapterList) {
			// Roots are exactly the entries whose parentnodeid is "0".
			if ("0".equals(knowledge.parentnodeid)) {
				chapterRootList.add(knowledge);
			}
		}
		// 排序
		sortKnowledge(chapterRootList);
		// 重新排序knowledge列表
		chapterList.clear();
		// chapterList now holds the sorted tree in depth-first order, so its index matches the
		// display order.
		listKnowledge(chapterRootList, chapterList);
		// 从0开始往后排
		int num = 0;
		Knowledge parentKnowledge;
		for (Knowledge knowledge : chapterList) {
			parentKnowledge = knowledge.parentKnowledge;
			while (parentKnowledge != null) {
				parentKnowledge = parentKnowledge.parentKnowledge;
			}
			// listPosition is the 0-based index in the new order.
			knowledge.listPosition = num;
			num++;
		}
	}

	/**
	 * <pre>
	 *
	 * 按照顺序对knowledge进行排序
	 *
	 * </pre>
	 */
	private static void sortKnowledge(ArrayList<Knowledge> cshkList) {
		// Order comes from Knowledge.compareTo; Collections.sort is stable, so entries that
		// compare equal keep their earlier order.
		Collections.sort(cshkList, new Comparator<Knowledge>() {
			@Override
			public int compare(Knowledge lhs, Knowledge rhs) {
				return lhs.compareTo(rhs);
			}
		});
		for (Knowledge knowledge : cshkList) {
			// Recursion sorts each level's children in the same way; each childList must be
			// non-null.
			sortKnowledge(knowledge.childList);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match Course(Parcel) exactly; a new field has to go in at the same
		// position in both, and booleans go as bytes 1 or 0.
		dest.writeString(this.name);
		dest.writeString(this.schools);
		dest.writeString(this.imageurl);
		dest.writeString(this.state);
		dest.writeString(this.provideschool);
		dest.writeLong(this.lastmodifytime);
		dest.writeLong(this.createtime);
		dest.writeLong(this.recomtime);
		dest.writeInt(this.studycount);
		dest.writeString(this.department);
		dest.writeString(this.studymoudle);
		dest.writeString(this.major);
		dest.writeString(this.description);
		dest.writeInt(this.chapterCount);
		dest.writeLong(this.lastedittime);
		dest.writeInt(this.viewtimes);
		dest.writeString(this.belongschoolid);
		dest.writeInt(this.origincourseid);
		dest.writeInt(this.charge);
		dest.writeString(this.teacherfactor);
		dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
		dest.writeByte(this.showWork ? (byte) 1 : (byte) 0);
		dest.writeByte(this.showExam ? (byte) 1 : (byte) 0);
		dest.writeInt(this.isMirror);
		dest.writeString(this.fid);
		dest.writeString(this.createrid);
		dest.writeInt(this.mappingcourseid);
		dest.writeString(this.bulletformat);
		dest.writeString(this.creator);
		dest.writeInt(this.classscore);
		dest.writeInt(this.jobcount);
		dest.writeInt(this.unfinishedJobcount);
		dest.writeInt(this.jobFinishCount);
		dest.writeList(this.teacherList);
		dest.writeList(this.articleList);
		dest.writeList(this.attachmentOtherList);
		// chapterList, chapterRootList and chapterMap are each written independently, as two lists
		// and one serialized map.
		dest.writeList(this.chapterList);
		dest.writeList(this.chapterRootList);
		dest.writeSerializable(this.chapterMap);
		dest.writeTypedList(this.clazzList);
		dest.writeInt(this.totalCountJobs);
		dest.writeInt(this.privately);
		dest.writeByte(this.canStudy ? (byte) 1 : (byte) 0);
		dest.writeInt(this.isfiled);
		dest.writeString(this.bbsid);
		// id comes from the base class and sits between bbsid and roletype in both write and read.
		dest.writeString(this.id);
		dest.writeInt(this.roletype);
		dest.writeInt(this.chaptertype);
		dest.writeInt(this.role);
		dest.writeString(this.objectid);
		dest.writeInt(this.app);
		dest.writeString(this.infocontent);
		dest.writeString(this.roleid);
		dest.writeString(this.personid);
		dest.writeInt(this.isCourseSquare);
		dest.writeString(this.courseSquareUrl);
		dest.writeParcelable(this.coursesetting, flags);
		dest.writeInt(this.coursestate);
	}

	public Course() {
	}

	/**
	 * Reads follow writeToParcel's order; each list is created empty first, because readList adds
	 * into the list it is given.
	 */
	public Course(Parcel in) {
		this.name = in.readString();
		this.schools = in.readString();
		this.imageurl = in.readString();
		this.state = in.readString();
		this.provideschool = in.readString();
		this.lastmodifytime = in.readLong();
		this.createtime = in.readLong();
		this.recomtime = in.readLong();
		this.studycount = in.readInt();
		this.department = in.readString();
		this.studymoudle = in.readString();
		this.major = in.readString();
		this.description = in.readString();
		this.chapterCount = in.readInt();
		this.lastedittime = in.readLong();
		this.viewtimes = in.readInt();
		this.belongschoolid = in.readString();
		this.origincourseid = in.readInt();
		this.charge = in.readInt();
		this.teacherfactor = in.readString();
		this.selected = in.readByte() != 0;
		this.showWork = in.readByte() != 0;
		this.showExam = in.readByte() != 0;
		this.isMirror = in.readInt();
		this.fid = in.readString();
		this.createrid = in.readString();
		this.mappingcourseid = in.readInt();
		this.bulletformat = in.readString();
		this.creator = in.readString();
		this.classscore = in.readInt();
		this.jobcount = in.readInt();
		this.unfinishedJobcount = in.readInt();
		this.jobFinishCount = in.readInt();
		this.teacherList = new ArrayList<Teacher>();
		in.readList(this.teacherList, Teacher.class.getClassLoader());
		this.articleList = new ArrayList<Article>();
		in.readList(this.articleList, Article.class.getClassLoader());
		this.attachmentOtherList = new ArrayList<Attachment>();
		in.readList(this.attachmentOtherList, Attachment.class.getClassLoader());
		this.chapterList = new ArrayList<Knowledge>();
		in.readList(this.chapterList, Knowledge.class.getClassLoader());
		this.chapterRootList = new ArrayList<Knowledge>();
		in.readList(this.chapterRootList, Knowledge.class.getClassLoader());
		// Unchecked cast of the serialized map written by writeToParcel.
		this.chapterMap = (HashMap<String, Knowledge>) in.readSerializable();
		// clazzList is read with Clazz.CREATOR, matching the writeTypedList used on the write
		// side.
		this.clazzList = in.createTypedArrayList(Clazz.CREATOR);
		this.totalCountJobs = in.readInt();
		this.privately = in.readInt();
		this.canStudy = in.readByte() != 0;
		this.isfiled = in.readInt();
		this.bbsid = in.readString();
		this.id = in.readString();
		this.roletype = in.readInt();
		this.chaptertype = in.readInt();
		this.role = in.readInt();
		this.objectid = in.readString();
		this.app = in.readInt();
		this.infocontent = in.readString();
		this.roleid = in.readString();
		this.personid = in.readString();
		this.isCourseSquare = in.readInt();
		this.courseSquareUrl = in.readString();
		this.coursesetting = in.readParcelable(CourseSetting.class.getClassLoader());
		this.coursestate = in.readInt();
	}

	/**
	 * Android uses CREATOR to rebuild a Course from a Parcel, and newArray to make typed arrays of
	 * it.
	 */
	public static final Parcelable.Creator<Course> CREATOR = new Parcelable.Creator<Course>() {
		@Override
		public Course createFromParcel(Parcel source) {
			return new Course(source);
		}

		@Override
		public Course[] newArray(int size) {
			return new Course[size];
		}
	};
}
