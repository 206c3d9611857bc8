/*
 * Holds the result of posting a reply: mention targets, content, floor text, images, the created
 * reply item, its numeric and uuid ids, and an update message. It is exchanged through getters and
 * setters and made portable by Java serialization rather than Parcelable.
 */
package com.elnoren.mobile.group;

import com.elnoren.mobile.group.bean.TopicReplyItem;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes every non-transient field. Any non-null list element or reply object
 * whose type is not Serializable makes writing fail with NotSerializableException.
 */
public class ReplyResult implements Serializable {
	private List<AtToInfo> atTo;
	private String content;
	/**
	 * Stored as a String, not a number, so it is passed along without arithmetic.
	 */
	private String floor;
	private List<TopicImage> img_data;
	private TopicReplyItem reply;
	private long replyId;
	private String replyUuid;
	private String updateText;

	public List<AtToInfo> getAtTo() {
		return atTo;
	}

	public String getContent() {
		return content;
	}

	public String getFloor() {
		return floor;
	}

	public List<TopicImage> getImg_data() {
		return img_data;
	}

	public TopicReplyItem getReply() {
		return reply;
	}

	public long getReplyId() {
		return replyId;
	}

	public String getReplyUuid() {
		return replyUuid;
	}

	public String getUpdateText() {
		return updateText;
	}

	public void setAtTo(List<AtToInfo> atTo) {
		this.atTo = atTo;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public void setImg_data(List<TopicImage> img_data) {
		this.img_data = img_data;
	}

	public void setReply(TopicReplyItem reply) {
		this.reply = reply;
	}

	public void setReplyId(long replyId) {
		this.replyId = replyId;
	}

	public void setReplyUuid(String replyUuid) {
		this.replyUuid = replyUuid;
	}

	public void setUpdateText(String updateText) {
		this.updateText = updateText;
	}

}
