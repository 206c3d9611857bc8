/*
 * Holds the full body of one topic and moves it across a Parcel: text, images, praise and reply
 * counts, author, repost source, attachments, permissions, score, mentions, rich-text content,
 * tags and quote. writeToParcel writes the fields in one fixed order. Both the Parcel constructor
 * and readFromParcel read them back in that same order, so all three must change together. photo
 * is stored as given, while getPhoto serves a derived 120-size URL cached in photo120, which is
 * never parcelled and is cleared whenever photo changes.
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

/**
 * 话题内容
 */
public class TopicBody implements Parcelable {

    private String title;
    private String text_content;
    private List<TopicImage> img_data;
    private List<PraiseUser> praise_users;
    private String updateText;//修改的文本
    private int choice;
    private long create_time;
    private int createrId;
    private String createrName;
    private long id;
    private int isPraise;
    private String photo;//原始图片
    private int praise_count;
    private int reply_count;
    private int role;
    private int top ;
    private String createrFacility;
    private int isRepost;//是否为转发的内容
    private String source_circleName;//原圈子名称
    private String source_createrName;//原用户名称
    private String source_createrId;//原用户ID
    private int type;
    private List<Attachment> attachment;//附件
    /**
     * 话题阅读人数
     */
    private int readPersonCount;
    /**
     * 话题分享地址
     */
    private String shareUrl;
    /**
     * 权限
     */
    private UserAuth userAuth;
    private ScoreItem score;
	private List<AtToInfo> atTo;
    private String uuid;
    private int isRtf;//是否超文本
    private String rtf_content;
    private String transInfo;
    private long createrPuid;//作者的puid
    private List<TopicTagsBodyInfo> label;//话题标签
    private int isAnonymous;//是否匿名
	private TopicQuoteInfo quoteInfo;
	/**
	 * Unlike the int counts, this count is held as a String and parcelled with writeString, so a
	 * null value survives a round trip.
	 */
	private String myReplysCount;//我的回复数

    public TopicBody() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<AtToInfo> getAtTo() {
		return atTo;
	}

	public List<Attachment> getAttachment() {
		return attachment;
	}


	public int getChoice() {
		return choice;
	}

	public long getCreate_time() {
		return create_time;
	}

	public String getCreaterFacility() {
		return createrFacility;
	}

	public int getCreaterId() {
		return createrId;
	}

	public String getCreaterName() {
		return createrName;
	}

	public long getCreaterPuid() {
		return createrPuid;
	}

	public long getId() {
		return id;
	}

	public List<TopicImage> getImg_data() {
		return img_data;
	}

	public int getIsAnonymous() {
		return isAnonymous;
	}

	public int getIsPraise() {
		return isPraise;
	}

	public int getIsRepost() {
		return isRepost;
	}

	public int getIsRtf() {
		return isRtf;
	}

	public List<TopicTagsBodyInfo> getLabel() {
		return label;
	}

	public String getMyReplysCount() {
		return myReplysCount;
	}

	/**
	 * Returns the derived 120-size URL from getPic120, not the stored value; callers that need
	 * photo exactly as set or parcelled must use getPhotoRaw.
	 */
	public String getPhoto() {
		return getPic120();
	}
	public String getPhotoRaw() {
		return photo;
	}

	public String getPic120() {
		// TextUtils.isEmpty treats both null and "" as not yet computed, so the first call
		// converts photo and later calls reuse the result; if the conversion yields an empty
		// string, it is redone on every call.
		if(TextUtils.isEmpty(photo120)) {
			photo120 = ImageLoader2.toPic120Url(photo);
		}

		return photo120;
	}

	/**
	 * Cache for getPic120, derived only from photo. It stays out of the parcel and is reset to
	 * null by setPhoto and readFromParcel, so a new photo never pairs with a stale URL.
	 */
	private String photo120;


	/**
	 * 赞人数
	 */
	public int getPraise_count() {
		return praise_count;
	}

	/**
	 * 赞用户
	 */
	public List<PraiseUser> getPraise_users() {
		return praise_users;
	}

	public TopicQuoteInfo getQuoteInfo() {
		return quoteInfo;
	}

	/**
	 * 话题阅读人数
	 */
	public int getReadPersonCount() {
		return readPersonCount;
	}


	public int getReply_count() {
		return reply_count;
	}

	public int getRole() {
		return role;
	}

	public String getRtf_content() {
		return rtf_content;
	}

	public ScoreItem getScore() {
		return score;
	}
	/**
	 * 获取话题分享地址
	 */
	public String getShareUrl(){
		return shareUrl;
	}

	public String getSource_circleName() {
		return source_circleName;
	}

	public String getSource_createrId() {
		return source_createrId;
	}

	public String getSource_createrName() {
		return source_createrName;
	}

	public String getText_content() {
		return text_content;
	}

	public String getTitle() {
		return title;
	}
	public int getTop() {
		return top;
	}

	public String getTransInfo() {
		return transInfo;
	}


	public int getType() {
		return type;
	}

	public String getUpdateText() {
		return updateText;
	}

	/**
	 * 获取话题权限
	 */
	public UserAuth getUserAuth() {
		return userAuth;
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * Refills an existing instance from a Parcel laid out by writeToParcel, mirroring the Parcel
	 * constructor read for read. A field added or moved in one of the three methods must be added
	 * or moved in the other two, or every later value is read into the wrong field.
	 */
	public void readFromParcel(Parcel source) {
        title = source.readString();
        text_content = source.readString();
        // createTypedArrayList returns null when writeTypedList was given null, so these typed
        // lists keep their null state through a round trip.
        img_data = source.createTypedArrayList(TopicImage.CREATOR);
        praise_users = source.createTypedArrayList(PraiseUser.CREATOR);
        updateText = source.readString();
        choice = source.readInt();
        create_time = source.readLong();
        createrId = source.readInt();
        createrName = source.readString();
        id = source.readLong();
        isPraise = source.readInt();
        photo = source.readString();
        // The instance may already hold a URL computed for an earlier photo, so the cache is
        // dropped here; the constructor needs no such step because the field starts null.
        photo120 = null;
        praise_count = source.readInt();
        reply_count = source.readInt();
        role = source.readInt();
        top = source.readInt();
        createrFacility=source.readString();
        isRepost = source.readInt();
        source_circleName = source.readString();
        source_createrName = source.readString();
        source_createrId = source.readString();
        type = source.readInt();
        attachment = source.createTypedArrayList(Attachment.CREATOR);
        readPersonCount = source.readInt();
        shareUrl = source.readString();
        // Nested Parcelables are resolved from the class name written with them through the given
        // class loader, and a null written by writeParcelable reads back as null.
        userAuth = source.readParcelable(UserAuth.class.getClassLoader());
		score = source.readParcelable(ScoreItem.class.getClassLoader());
        // readList appends into a supplied list, so a fresh one replaces the old contents; a null
        // atTo written by writeList comes back as an empty list, not null.
        this.atTo = new ArrayList<AtToInfo>();
        source.readList(this.atTo, AtToInfo.class.getClassLoader());
        uuid = source.readString();
        isRtf = source.readInt();
        rtf_content = source.readString();
		transInfo = source.readString();
		createrPuid = source.readLong();
		label = source.createTypedArrayList(TopicTagsBodyInfo.CREATOR);
		// The remaining reads follow writeToParcel exactly; after quoteInfo, myReplysCount is the
		// last value written.
		isAnonymous = source.readInt() ;
		quoteInfo  = source.readParcelable(TopicQuoteInfo.class.getClassLoader());
		myReplysCount = source.readString();
    }

	public void setAtTo(List<AtToInfo> atTo) {
		this.atTo = atTo;
	}

	public void setAttachment(List<Attachment> attachment) {
		this.attachment = attachment;
	}

	public void setChoice(int choice) {
		this.choice = choice;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public void setCreaterFacility(String createrFacility) {
		this.createrFacility = createrFacility;
	}

	public void setCreaterId(int createrId) {
		this.createrId = createrId;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public void setCreaterPuid(long createrPuid) {
		this.createrPuid = createrPuid;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setImg_data(List<TopicImage> img_data) {
		this.img_data = img_data;
	}

	public void setIsAnonymous(int isAnonymous) {
		this.isAnonymous = isAnonymous;
	}

	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	public void setIsRepost(int isRepost) {
		this.isRepost = isRepost;
	}

	public void setIsRtf(int isRtf) {
		this.isRtf = isRtf;
	}

	public void setLabel(List<TopicTagsBodyInfo> pLabel) {
		this.label = pLabel;
	}

	public void setMyReplysCount(String myReplysCount) {
		this.myReplysCount = myReplysCount;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
		// Clearing the cache makes the next getPic120 convert the new photo instead of returning
		// the old URL.
		photo120 = null;
	}

	public void setPraise_count(int praise_count) {
		this.praise_count = praise_count;
	}

	public void setPraise_users(List<PraiseUser> praise_users) {
		this.praise_users = praise_users;
	}

	public void setQuoteInfo(TopicQuoteInfo quoteInfo) {
		this.quoteInfo = quoteInfo;
	}

	public void setReadPersonCount(int readPersonCount) {
		this.readPersonCount = readPersonCount;
	}

	public void setReply_count(int reply_count) {
		this.reply_count = reply_count;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setRtf_content(String rtf_content) {
		this.rtf_content = rtf_content;
	}

	public void setScore(ScoreItem score) {
		this.score = score;
	}

	public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

	public void setSource_circleName(String source_circleName) {
		this.source_circleName = source_circleName;
	}

	public void setSource_createrId(String source_createrId) {
		this.source_createrId = source_createrId;
	}

	public void setSource_createrName(String source_createrName) {
		this.source_createrName = source_createrName;
	}

	public void setText_content(String text_content) {
		this.text_content = text_content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setTransInfo(String transInfo) {
		this.transInfo = transInfo;
	}

	public void setType(int type) {
		this.type = type;
	}
	public void setUpdateText(String updateText) {
		this.updateText = updateText;
	}
	public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(text_content);
        dest.writeTypedList(img_data);
        dest.writeTypedList(praise_users);
        dest.writeString(updateText);
        dest.writeInt(choice);
        dest.writeLong(create_time);
        dest.writeInt(createrId);
        dest.writeString(createrName);
        dest.writeLong(id);
        dest.writeInt(isPraise);
        // Only the raw photo is written; photo120 is rebuilt on demand after reading.
        dest.writeString(photo);
        dest.writeInt(praise_count);
        dest.writeInt(reply_count);
        dest.writeInt(role);
        dest.writeInt(top);
        dest.writeString(createrFacility);
        dest.writeInt(isRepost);
        dest.writeString(source_circleName);
        dest.writeString(source_createrName);
        dest.writeString(source_createrId);
        dest.writeInt(type);
        // Typed lists like this one are written without per-element class names, which is why the
        // readers rebuild them through each element type's CREATOR.
        dest.writeTypedList(attachment);
        dest.writeInt(readPersonCount);
        dest.writeString(shareUrl);
        // flags are passed through so nested Parcelables are written in the same context as this
        // object.
        dest.writeParcelable(userAuth, flags);
        dest.writeParcelable(score, flags);
        // As a generic list, each element carries its class name, unlike the typed lists above;
        // this is why the readers use readList with a class loader.
        dest.writeList(atTo);
        dest.writeString(uuid);
        dest.writeInt(isRtf);
        dest.writeString(rtf_content);
        dest.writeString(transInfo);
		dest.writeLong(createrPuid);
		dest.writeTypedList(label);
		dest.writeInt(isAnonymous);
		dest.writeParcelable(quoteInfo, flags);
		dest.writeString(myReplysCount);
    }

    /**
     * The platform finds this static field by name to rebuild TopicBody instances and arrays from
     * a Parcel.
     */
    public static final Parcelable.Creator<TopicBody> CREATOR = new Parcelable.Creator<TopicBody>() {
        public TopicBody createFromParcel(Parcel source) {
            return new TopicBody(source);
        }

        public TopicBody[] newArray(int size) {
            return new TopicBody[size];
        }
    };

    /**
     * Builds a new instance from the layout that writeToParcel produces. photo120 is left null
     * here, so the first getPhoto call derives it from the read photo.
     */
    public TopicBody(Parcel in) {
        title = in.readString();
        text_content = in.readString();
        img_data = in.createTypedArrayList(TopicImage.CREATOR);
        praise_users = in.createTypedArrayList(PraiseUser.CREATOR);
        updateText = in.readString();
        choice = in.readInt();
        create_time = in.readLong();
        createrId = in.readInt();
        createrName = in.readString();
        id = in.readLong();
        isPraise = in.readInt();
        photo = in.readString();
        praise_count = in.readInt();
        reply_count = in.readInt();
        role = in.readInt();
        top = in.readInt();
        createrFacility = in.readString();
        isRepost = in.readInt();
        source_circleName = in.readString();
        source_createrName = in.readString();
        source_createrId = in.readString();
        type = in.readInt();
        attachment = in.createTypedArrayList(Attachment.CREATOR);
        readPersonCount = in.readInt();
        shareUrl = in.readString();
        userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        score = in.readParcelable(ScoreItem.class.getClassLoader());
        this.atTo = new ArrayList<AtToInfo>();
        in.readList(this.atTo, AtToInfo.class.getClassLoader());
        uuid = in.readString();
        isRtf = in.readInt();
        rtf_content = in.readString();
        transInfo = in.readString();
        createrPuid = in.readLong();
        label = in.createTypedArrayList(TopicTagsBodyInfo.CREATOR);
        isAnonymous = in.readInt();
        quoteInfo = in.readParcelable(TopicQuoteInfo.class.getClassLoader());
        myReplysCount = in.readString();
    }

}
