/*
 * Carries one reply in a topic thread: the reply it answers, its nested child replies, images,
 * attachments, mentions and praise counts. It moves between Android components as a Parcel.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, because
 * the stream holds no field names. The avatar URL is stored raw, and its 120 form is derived on
 * demand and cached until the raw value changes. converReply walks the same reply tree recursively
 * to build a CooperateNoteReply.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.bean.ScoreItem;
import com.gartetor.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class TopicReply implements Parcelable {

	/**
	 * Starts as an empty string for replies built with the no-arg constructor, but can be null
	 * after unparceling if null was written.
	 */
	private String content = "";
	private long create_time;
	private int creater_id;
	private int createrPuid;
	private String creater_name;
	private String floor;
	private long id;
	private long parent_id;
	private int topic_id;
	private String photo;
	/**
	 * Cache filled by getPic120 from photo. It is not parceled, and setPhoto clears it, so after
	 * either of these the next getPic120 call rebuilds it from the current photo.
	 */
	private String photo120;
	private int replyToUid;//被回复用户的uid
	private int replyToPuid;//被回复用户的Puid
	private String replyToName;//被回复的用户名称
	/**
	 * Parceled and converted recursively, so a chain of replyTo links makes writeToParcel and
	 * converReply recurse once per link.
	 */
	private TopicReply replyTo;//被回复的数据
	/**
	 * Written with writeList, so each child reply is parceled through this same class and may
	 * itself carry children.
	 */
	private List<TopicReply> second_data;

	private List<TopicImage> img_data;
	private String updateText;
	private int isdelete;
	/**
	 * 回复者的专属设备
	 */
	private String createrFacility;
	//是否展开
	private boolean isExpend;
	private List<AtToInfo> atTo;
	private int isPraise;
	private int praiseCount;
	private int top;//置顶
	private List<Attachment> attachment; //附件
	private ScoreItem score;
	private String contentTag;
	private String uuid;
	/** 匿名 */
	private int isAnonymous;
	/** 优秀回复 0否 1是*/
	private int choice;
	/** 附件是否被折叠 */
	private boolean isAttachmentFold;
	private int lastPage;
	/** 是否展示完整细节 */
	private boolean isShowAll;
	/**
	 * Not written by writeToParcel, so it reads back as 0 after a Parcel round trip; isExpend,
	 * isShowAll and lastPage likewise come back at their defaults.
	 */
	private transient int attentionStatus;
	/** 截图Url */
	private String screenUrl;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public int getCreater_id() {
		return creater_id;
	}

	public void setCreater_id(int creater_id) {
		this.creater_id = creater_id;
	}

	public int getCreaterPuid() {
		return createrPuid;
	}

	public void setCreaterPuid(int createrPuid) {
		this.createrPuid = createrPuid;
	}

	public String getCreater_name() {
		return creater_name;
	}

	public void setCreater_name(String creater_name) {
		this.creater_name = creater_name;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getParent_id() {
		return parent_id;
	}

	public void setParent_id(long parent_id) {
		this.parent_id = parent_id;
	}

	public int getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(int topic_id) {
		this.topic_id = topic_id;
	}

	
	public int getReplyToUid() {
		return replyToUid;
	}

	public void setReplyToUid(int replyToUid) {
		this.replyToUid = replyToUid;
	}

	public int getReplyToPuid() {
		return replyToPuid;
	}

	public void setReplyToPuid(int replyToPuid) {
		this.replyToPuid = replyToPuid;
	}

	public String getReplyToName() {
		return replyToName;
	}

	public void setReplyToName(String replyToName) {
		this.replyToName = replyToName;
	}

	public TopicReply getReplyTo() {
		return replyTo;
	}

	public void setReplyTo(TopicReply replyTo) {
		this.replyTo = replyTo;
	}

	public List<TopicReply> getSecond_data() {
		return second_data;
	}

	public void setSecond_data(List<TopicReply> second_data) {
		this.second_data = second_data;
	}

	/**
	 * Returns the derived 120 URL, not the stored value; use getPhotoRaw to get photo itself.
	 */
	public String getPhoto() {
		return getPic120();
	}

	/**
	 * Computes photo120 only when it is null or empty, then keeps it. For example, after
	 * setPhoto(p) the first call stores ImageLoader2.toPic120Url(p), and later calls return that
	 * stored value until setPhoto runs again.
	 */
	public String getPic120() {
		if (TextUtils.isEmpty(photo120))
			photo120 = ImageLoader2.toPic120Url(photo);
		return photo120;
	}

	public String getPhotoRaw() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
		// Drops the cached derived URL so getPic120 does not keep returning the one built from the
		// previous photo.
		photo120 = null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public List<TopicImage> getImg_data() {
		return img_data;
	}

	public void setImg_data(List<TopicImage> img_data) {
		this.img_data = img_data;
	}

	public String getUpdateText() {
		return updateText;
	}

	public void setUpdateText(String updateText) {
		this.updateText = updateText;
	}

	public int getIsdelete() {
		return isdelete;
	}

	public void setIsdelete(int isdelete) {
		this.isdelete = isdelete;
	}

	public String getCreaterFacility() {
		return createrFacility;
	}

	public void setCreaterFacility(String createrFacility) {
		this.createrFacility = createrFacility;
	}

	public boolean isExpend() {
		return isExpend;
	}

	public void setExpend(boolean isExpend) {
		this.isExpend = isExpend;
	}
	public void setIsAnonymous(int isAnonymous) {
		this.isAnonymous = isAnonymous;
	}
	public int getIsAnonymous() {
		return isAnonymous;
	}
	public int getIsPraise() {
		return isPraise;
	}

	public List<AtToInfo> getAtTo() {
		return atTo;
	}

	public void setAtTo(List<AtToInfo> atTo) {
		this.atTo = atTo;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public List<Attachment> getAttachment() {
		return attachment;
	}

	public void setAttachment(List<Attachment> attachment) {
		this.attachment = attachment;
	}

	public ScoreItem getScore() {
		return score;
	}

	public void setScore(ScoreItem score) {
		this.score = score;
	}

	public String getContentTag() {
		return contentTag;
	}

	public void setContentTag(String contentTag) {
		this.contentTag = contentTag;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getChoice() {
		return choice;
	}

	public void setChoice(int choice) {
		this.choice = choice;
	}

	public boolean isAttachmentFold() {
		return isAttachmentFold;
	}

	public void setAttachmentFold(boolean fold) {
		isAttachmentFold = fold;
	}

	public boolean isShowAll() {
		return isShowAll;
	}

	public void setShowAll(boolean showAll) {
		isShowAll = showAll;
	}

	public int getAttentionStatus() {
		return attentionStatus;
	}

	public void setAttentionStatus(int attentionStatus) {
		this.attentionStatus = attentionStatus;
	}

	public String getScreenUrl() {
		return screenUrl;
	}

	public void setScreenUrl(String screenUrl) {
		this.screenUrl = screenUrl;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes is the wire format. Any field added, removed or moved here
		// must change the Parcel constructor at the same position, or every later read picks up
		// the wrong bytes.
		dest.writeString(content);
		dest.writeLong(create_time);
		dest.writeInt(creater_id);
		dest.writeInt(createrPuid);
		dest.writeString(creater_name);
		dest.writeString(floor);
		dest.writeLong(id);
		dest.writeLong(parent_id);
		dest.writeInt(topic_id);
		dest.writeString(photo);
		dest.writeInt(replyToUid);
		dest.writeInt(replyToPuid);
		dest.writeString(replyToName);
		// May be null; the constructor reads it back with readParcelable using the TopicReply
		// class loader.
		dest.writeParcelable(replyTo, 0);
		dest.writeList(second_data);
		dest.writeList(img_data);
		dest.writeString(updateText);
		dest.writeInt(isdelete);
		dest.writeString(createrFacility);
		dest.writeList(atTo);
		dest.writeInt(isPraise);
		dest.writeInt(praiseCount);
		dest.writeInt(top);
		// Written as a typed list, so a null attachment list comes back as null. The writeList
		// fields, by contrast, are read into fresh lists.
		dest.writeTypedList(attachment);
		dest.writeParcelable(score, flags);
		dest.writeString(contentTag);
		dest.writeString(uuid);
		dest.writeInt(isAnonymous);
		dest.writeInt(choice);
		dest.writeBoolean(isAttachmentFold);
		dest.writeString(screenUrl);
	}

	public static final Parcelable.Creator<TopicReply> CREATOR = new Parcelable.Creator<TopicReply>() {
		@Override
        public TopicReply createFromParcel(Parcel source) {
			return new TopicReply(source);
		}

		@Override
        public TopicReply[] newArray(int size) {
			return new TopicReply[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel wrote them. Fields not read here keep their
	 * Java defaults.
	 */
	public TopicReply(Parcel source) {
		content = source.readString();
		create_time = source.readLong();
		creater_id = source.readInt();
		createrPuid = source.readInt();
		creater_name = source.readString();
		floor = source.readString();
		id = source.readLong();
		parent_id = source.readLong();
		topic_id = source.readInt();
		photo = source.readString();
		replyToUid = source.readInt();
		replyToPuid = source.readInt();
		replyToName = source.readString();
		replyTo = source.readParcelable(TopicReply.class.getClassLoader());
		// The list is created before readList fills it, so second_data, img_data and atTo are
		// non-null after unparceling, even when null was written.
		second_data = new ArrayList<TopicReply>();
		source.readList(second_data, TopicReply.class.getClassLoader());
		img_data = new ArrayList<TopicImage>();
		source.readList(img_data, TopicReply.class.getClassLoader());
		updateText = source.readString();
		isdelete = source.readInt();
		createrFacility = source.readString();
		atTo = new ArrayList<AtToInfo>();
		source.readList(atTo, AtToInfo.class.getClassLoader());
		isPraise = source.readInt();
		praiseCount = source.readInt();
		top = source.readInt();
		attachment = source.createTypedArrayList(Attachment.CREATOR);
		score = source.readParcelable(ScoreItem.class.getClassLoader());
		contentTag = source.readString();
		uuid = source.readString();
		isAnonymous = source.readInt();
		choice = source.readInt();
		isAttachmentFold = source.readBoolean();
		screenUrl = source.readString();
	}

	public TopicReply() {
	}

	/**
	 * Copies only the fields set below. creater_id, topic_id, atTo, score, top, choice and the
	 * rest are not carried over. replyTo and each child in second_data are converted by calling
	 * this same method on them.
	 */
	public CooperateNoteReply converReply() {
		CooperateNoteReply reply = new CooperateNoteReply();
		reply.setContent(content);
		reply.setCreaterPuid(createrPuid);
		reply.setCreater_name(creater_name);
		reply.setFloor(floor);
		reply.setId(id);
		reply.setImg_data(img_data);
		reply.setUuid(uuid);
		reply.setCreate_time(create_time);
		reply.setIsdelete(isdelete);
		reply.setParent_id(parent_id);
		reply.setIsPraise(isPraise);
		reply.setPraiseCount(praiseCount);
		reply.setPhoto(photo);
		reply.setAttachment(attachment);
		reply.setReplyToName(replyToName);
		reply.setReplyToPuid(replyToPuid);
		reply.setReplyToUid(replyToUid);
		reply.setReplyTo(replyTo == null ? null : replyTo.converReply());
		// The result always gets a list, so its second_data is empty rather than null when this
		// reply has no children.
		List<CooperateNoteReply> list =  new ArrayList<CooperateNoteReply>();
		if (second_data != null && second_data != null) {
			for (TopicReply item : second_data) {
				list.add(item.converReply());
			}
		}
		reply.setSecond_data(list);
		return reply;
	}
}
