/*
 * Holds one notebook's data as a mutable bean that can be passed between Android components as a
 * Parcelable and ordered as a Comparable. Sharing targets are kept as comma-joined id strings,
 * which can be read and written as lists, and isChangedOpenedState compares only the
 * sharing-related fields of two copies. compareTo puts notebooks whose top is 1 first, then orders
 * by sort value and then by newer update time. writeToParcel and the Parcel constructor must keep
 * the same field order, and getAttNoteBook builds the attachment-model view of the same notebook.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.model.AttNoteBook;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class NoteBook implements Parcelable, Comparable<NoteBook> {

	public static final String MY_RESUME_CID = "MY_RESUME_CID";

	public static final String MY_WORKS_CID = "MY_WORKS_CID";

	public static final String SHARE_TO_PERSONAL = "个人笔记";

	public static final String SHARE_TO_FRIEND = "共享";

	public static final String SHARE_TO_PUBLIC = "公开笔记";

	private String cid;
	private String pcid;
	private String name;
	private String introduce;
	private int numCount; //笔记数或者资料数
	private int version;
	private int editStatus = 0;     //编辑状态: 0 只读状态， 1 编辑状态
	private int openedState = 0;  //公开对象设置状态， 0 个人，1 公开，2 共享
	private int top = 0;			//指示笔记本是否置顶，默认0没有置顶，置顶笔记本1
	/**
	 * Main ordering key among notebooks with the same top value: sortExcludeTop places lower
	 * values first.
	 */
	private double sort; //排序标识
	private int level = 1;
	private long createTime;
	private long updateTime;
	/**
	 * Stored as one comma-separated string that getListFriendsGroupId and setListFriendsGroupId
	 * convert to and from a list. The setter leaves a trailing comma.
	 */
	private String friendsGroupIds;  //共享对象的朋友组ids
	private String circleGroupIds;
	private String groupInfos;
	private boolean showIcon = true;  //显示创建者信息
	private String createrPuid;
	private int deleted;
	private String usersGroupId;  //关系人分组id
	private String deptIds; //关系人部门组工号列表
	private String tag;  //标识
	private int canSync;
	/**
	 * Defaults to -2 and is not written to the Parcel, so a copy rebuilt from a Parcel always
	 * carries -2.
	 */
	private int tagType = -2;
    private int displayable = 1;
    private int operable = 1;
    private String logo;
	private String authorName;
	private int category;
	private String createrName;
	private String createrPic;

	private int readCount;
	private int replyCount;
	private int praiseCount;
	private int isPraise;//是否点赞


	public int getCanSync() {
		return canSync;
	}

	public void setCanSync(int canSync) {
		this.canSync = canSync;
	}


	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public double getSort() {
		return sort;
	}

	public void setSort(double sort) {
		this.sort = sort;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}


	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}


	/**
	 * Not written by writeToParcel, so a NoteBook rebuilt from a Parcel has 0 here whatever the
	 * sender held.
	 */
	private int subNoteBookCount;

	public int getDeleted() {
		return deleted;
	}

	public int getNumCount() {
		return numCount;
	}

	public void setNumCount(int numCount) {
		this.numCount = numCount;
	}

	public int getSubNoteBookCount() {
		return subNoteBookCount;
	}

	public void setSubNoteBookCount(int subNoteBookCount) {
		this.subNoteBookCount = subNoteBookCount;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public String getCreaterPuid() {
		return createrPuid;
	}

	public void setCreaterPuid(String createrPuid) {
		this.createrPuid = createrPuid;
	}

	public boolean isShowIcon() {
		return showIcon;
	}

	public void setShowIcon(boolean showIcon) {
		this.showIcon = showIcon;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getPcid() {
		return pcid;
	}

	public void setPcid(String pcid) {
		this.pcid = pcid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public int getEditStatus() {
		return editStatus;
	}

	public void setEditStatus(int editStatus) {
		this.editStatus = editStatus;
	}

	public int getOpenedState() {
		return openedState;
	}

	public void setOpenedState(int openedState) {
		this.openedState = openedState;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getFriendsGroupIds() {
		return friendsGroupIds;
	}

	public void setFriendsGroupIds(String friendsGroupIds) {
		this.friendsGroupIds = friendsGroupIds;
	}

	public String getCircleGroupIds() {
		return circleGroupIds;
	}

	public void setCircleGroupIds(String circleGroupIds) {
		this.circleGroupIds = circleGroupIds;
	}

	public String getGroupInfos() {
		return groupInfos;
	}

	public void setGroupInfos(String groupInfos) {
		this.groupInfos = groupInfos;
	}

	public String getUsersGroupId() {
		return usersGroupId;
	}

	public void setUsersGroupId(String usersGroupId) {
		this.usersGroupId = usersGroupId;
	}

	public String getDeptIds() {
		return deptIds;
	}

	public void setDeptIds(String deptIds) {
		this.deptIds = deptIds;
	}

	/**
	 * Builds a fresh list on each call, so edits to it do not change friendsGroupIds. Entries that
	 * StringUtils3.isBlank reports as blank are dropped. Example: "a,,b," splits into "a", "" and
	 * "b" and yields [a, b].
	 */
	public List<String> getListFriendsGroupId() {
		List<String> list = new ArrayList<String>();
		// A blank stored string returns the empty list at once, instead of a list holding one
		// empty id.
		if (StringUtils3.isBlank(friendsGroupIds)) {
			return list;
		}
		String[] friendsIds = friendsGroupIds.split(",");
		for (String id : friendsIds) {
			if (!StringUtils3.isBlank(id)) {
				list.add(id);
			}
		}
		return list;
	}

	/**
	 * Null or empty input stores the empty string, not null. Otherwise each element is followed by
	 * a comma, so [a, b] becomes "a,b,", which getListFriendsGroupId reads back as [a, b].
	 */
	public void setListFriendsGroupId(List<String> list) {
		if (list == null || list.isEmpty()) {
			this.friendsGroupIds = "";
		} else {
			StringBuilder stringBuilder = new StringBuilder();
			for (String groupId : list) {
				stringBuilder.append(groupId);
				stringBuilder.append(",");
			}
			this.friendsGroupIds = stringBuilder.toString();
		}
	}

	/**
	 * Reports whether the sharing settings differ from another copy: the opened state, the four
	 * group and department id strings, and the introduction. It returns at the first difference,
	 * and a null argument counts as no change. The id strings are compared whole through
	 * StringUtils3.isEqual, not as parsed lists.
	 */
	public boolean isChangedOpenedState(NoteBook note) {
		if (note == null) {
			return false;
		}
		if (openedState != note.getOpenedState()) {
			return true;
		}
		if (!StringUtils3.isEqual(this.friendsGroupIds, note.friendsGroupIds)) {
			return true;
		}
		if (!StringUtils3.isEqual(this.usersGroupId, note.usersGroupId)) {
			return true;
		}
		if (!StringUtils3.isEqual(this.circleGroupIds, note.circleGroupIds)) {
			return true;
		}
		if (!StringUtils3.isEqual(this.deptIds, note.deptIds)) {
			return true;
		}
		// introduce is checked too, so editing only the introduction counts as a change.
		if (!StringUtils3.isEqual(this.introduce, note.getIntroduce())) {
			return true;
		}
		return false;
	}

	public int getDisplayable() {
		return displayable;
	}

	public void setDisplayable(int displayable) {
		this.displayable = displayable;
	}

	public int getOperable() {
		return operable;
	}

	public void setOperable(int operable) {
		this.operable = operable;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String name) {
		this.authorName = name;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public String getCreaterPic() {
		return createrPic;
	}

	public void setCreaterPic(String createrPic) {
		this.createrPic = createrPic;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	/**
	 * Compares a fixed subset of fields: identity and naming, top, sort and level, the sharing id
	 * strings, logo, author, category and operable. Counters, timestamps, version, editStatus,
	 * deleted, tag, showIcon, groupInfos and the creator fields are ignored, so two copies that
	 * differ only in those are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The getClass check means an instance of a subclass never equals a plain NoteBook.
		if (o == null || getClass() != o.getClass()) return false;

		NoteBook noteBook = (NoteBook) o;

		if (openedState != noteBook.openedState) return false;
		if (operable != noteBook.operable) return false;
		if (category != noteBook.category) return false;
		if (top != noteBook.top) return false;
		// Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0. This
		// matches the doubleToLongBits step in hashCode.
		if (Double.compare(noteBook.sort, sort) != 0) return false;
		if (level != noteBook.level) return false;
		if (cid != null ? !cid.equals(noteBook.cid) : noteBook.cid != null) return false;
		if (pcid != null ? !pcid.equals(noteBook.pcid) : noteBook.pcid != null) return false;
		if (name != null ? !name.equals(noteBook.name) : noteBook.name != null) return false;
		if (introduce != null ? !introduce.equals(noteBook.introduce) : noteBook.introduce != null)
			return false;
		if (friendsGroupIds != null ? !friendsGroupIds.equals(noteBook.friendsGroupIds) : noteBook.friendsGroupIds != null)
			return false;
		if (usersGroupId != null ? !usersGroupId.equals(noteBook.usersGroupId) : noteBook.usersGroupId != null)
			return false;
		if (deptIds != null ? !deptIds.equals(noteBook.deptIds) : noteBook.deptIds != null)
			return false;
		if (logo != null ? !logo.equals(noteBook.logo) : noteBook.logo != null) return false;
		if (authorName != null ? !authorName.equals(noteBook.authorName) : noteBook.authorName != null)
			return false;
		return circleGroupIds != null ? circleGroupIds.equals(noteBook.circleGroupIds) : noteBook.circleGroupIds == null;

	}

	/**
	 * Mixes the same fields as equals except operable, using the usual 31-multiplier chain with 0
	 * for null strings. Leaving out a field that equals compares still keeps equal objects hashing
	 * alike.
	 */
	@Override
	public int hashCode() {
		int result;
		long temp;
		result = cid != null ? cid.hashCode() : 0;
		result = 31 * result + (pcid != null ? pcid.hashCode() : 0);
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (introduce != null ? introduce.hashCode() : 0);
		result = 31 * result + openedState;
		result = 31 * result + top;
		temp = Double.doubleToLongBits(sort);
		// Folds the 64 bits of sort into 32 by XORing the high and low halves, the same way
		// Double.hashCode does.
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + level;
		result = 31 * result + (friendsGroupIds != null ? friendsGroupIds.hashCode() : 0);
		result = 31 * result + (circleGroupIds != null ? circleGroupIds.hashCode() : 0);
		result = 31 * result + (usersGroupId != null ? usersGroupId.hashCode() : 0);
		result = 31 * result + (deptIds != null ? deptIds.hashCode() : 0);
		result = 31 * result + (logo != null ? logo.hashCode() : 0);
		result = 31 * result + (authorName != null ? authorName.hashCode() : 0);
		result = 31 * result + category;
		return result;
	}

	/**
	 * Keeps the defaults declared on the fields: level 1, showIcon true, displayable and operable
	 * 1, tagType -2.
	 */
	public NoteBook() {

	}

	/**
	 * 0 means the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here is the wire format. The Parcel constructor reads the same fields in the
	 * same order, so adding, removing or reordering a write without the matching read shifts every
	 * later field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.cid);
		dest.writeString(this.pcid);
		dest.writeString(this.name);
		dest.writeString(this.introduce);
		dest.writeInt(this.numCount);
		dest.writeInt(this.version);
		dest.writeInt(this.editStatus);
		dest.writeInt(this.openedState);
		dest.writeInt(this.top);
		dest.writeDouble(this.sort);
		dest.writeInt(this.level);
		dest.writeLong(this.createTime);
		dest.writeLong(this.updateTime);
		dest.writeString(this.friendsGroupIds);
		dest.writeString(this.circleGroupIds);
		dest.writeString(this.groupInfos);
		// showIcon travels as one byte, 1 for true and 0 for false. The reader treats any nonzero
		// byte as true.
		dest.writeByte(this.showIcon ? (byte) 1 : (byte) 0);
		dest.writeString(this.createrPuid);
		dest.writeInt(this.deleted);
		dest.writeString(this.usersGroupId);
		dest.writeString(this.deptIds);
		dest.writeString(this.tag);
		dest.writeInt(this.canSync);
		dest.writeInt(this.displayable);
		dest.writeInt(this.operable);
		dest.writeString(this.logo);
		dest.writeString(this.authorName);
		dest.writeInt(this.category);
		dest.writeString(this.createrName);
		dest.writeString(this.createrPic);
		dest.writeInt(this.readCount);
		dest.writeInt(this.replyCount);
		dest.writeInt(this.praiseCount);
		dest.writeInt(this.isPraise);
	}

	/**
	 * Notebooks with equal top values fall through to sortExcludeTop. When the top values differ,
	 * this one comes first only if its top is 1: this.top 1 against another.top 0 gives -1, and 0
	 * against 1 gives 1. A null argument throws NullPointerException.
	 */
	@Override
	public int compareTo(NoteBook another) {
		if (this.top == another.top) {
			return this.sortExcludeTop(another);
		}

		return top == 1 ? -1 : 1;
	}

	/**
	 * Orders by sort ascending, then by updateTime descending. Example: sort 1.5 against 2.0 gives
	 * -1. With equal sort, updateTime 200 against 100 gives -1, so the newer one comes first. It
	 * returns 0 when sort and updateTime both match, even if cid differs, so this ordering does
	 * not agree with equals.
	 */
	public int sortExcludeTop(NoteBook another) {
		if (this.sort == another.sort) {
			if (this.updateTime == another.updateTime) {
				return 0;
			} else {
				return this.updateTime > another.updateTime ? -1 : 1;
			}
		} else {
			return this.sort > another.sort ? 1 : -1;
		}
	}

	/**
	 * Must read in exactly writeToParcel's order. Fields that are not written there keep their
	 * declared defaults.
	 */
	public NoteBook(Parcel in) {
		this.cid = in.readString();
		this.pcid = in.readString();
		this.name = in.readString();
		this.introduce = in.readString();
		this.numCount = in.readInt();
		this.version = in.readInt();
		this.editStatus = in.readInt();
		this.openedState = in.readInt();
		this.top = in.readInt();
		this.sort = in.readDouble();
		this.level = in.readInt();
		this.createTime = in.readLong();
		this.updateTime = in.readLong();
		this.friendsGroupIds = in.readString();
		this.circleGroupIds = in.readString();
		this.groupInfos = in.readString();
		this.showIcon = in.readByte() != 0;
		this.createrPuid = in.readString();
		this.deleted = in.readInt();
		this.usersGroupId = in.readString();
		this.deptIds = in.readString();
		this.tag = in.readString();
		this.canSync = in.readInt();
		this.displayable = in.readInt();
		this.operable = in.readInt();
		this.logo = in.readString();
		this.authorName = in.readString();
		this.category = in.readInt();
		this.createrName = in.readString();
		this.createrPic = in.readString();
		this.readCount = in.readInt();
		this.replyCount = in.readInt();
		this.praiseCount = in.readInt();
		this.isPraise = in.readInt();
	}

	/**
	 * Android looks up this public static CREATOR field to rebuild NoteBook instances and arrays
	 * from a Parcel.
	 */
	public static final Creator<NoteBook> CREATOR = new Creator<NoteBook>() {
		@Override
		public NoteBook createFromParcel(Parcel source) {
			return new NoteBook(source);
		}

		@Override
		public NoteBook[] newArray(int size) {
			return new NoteBook[size];
		}
	};

	/**
	 * Builds a new AttNoteBook on each call from a subset of fields: ids, name, introduce, top,
	 * openedState, showIcon, createrPuid, category, authorName and logo. Counters, timestamps,
	 * sort, level and the sharing group ids are not copied, and later changes to this NoteBook do
	 * not reach the returned object.
	 */
	public AttNoteBook getAttNoteBook() {
		AttNoteBook attNoteBook = new AttNoteBook();
		attNoteBook.setCid(cid);
		attNoteBook.setPcid(pcid);
		attNoteBook.setIntroduce(introduce);
		attNoteBook.setName(name);
		attNoteBook.setTop(top);
		attNoteBook.setOpenedState(openedState);
		attNoteBook.setShowIcon(showIcon);
		attNoteBook.setCreaterPuid(createrPuid);
		attNoteBook.setCategory(category);
		attNoteBook.setAuthorName(authorName);
		attNoteBook.setLogo(logo);

		return attNoteBook;
	}
}
