/*
 * Holds the values returned after a topic edit, including the topic id, edited text, photo, share
 * URL, creation time, images and attachments, as a plain bean with getters and setters. It is
 * moved by Java serialization rather than through a Parcel. Serialization writes every
 * non-transient field, so serializing an instance needs the list elements to be serializable as
 * well.
 */
package com.elnoren.mobile.group;

import com.elnoren.mobile.attachment.Attachment;

import java.io.Serializable;
import java.util.List;

public class TopicEditResult implements Serializable {
	
	private long topicId;//话题ID
	private String updateText;//修改的文本
	private String createrFacility;
	private String photo;//原始图片
	/**
	 * 话题分享地址
	 */
	private String shareUrl;
	private long create_time;
	private List<TopicImage> img_data;
	/**
	 * Named attachments here, while TopicBody keeps the same kind of list under attachment, so
	 * copying between the two must map the names by hand.
	 */
	private List<Attachment> attachments;

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public long getCreate_time() {
		return create_time;
	}

	public String getCreaterFacility() {
		return createrFacility;
	}

	public List<TopicImage> getImg_data() {
		return img_data;
	}

	public String getPhoto() {
		return photo;
	}

	/**
	 * 获取话题分享地址
	 */
	public String getShareUrl(){
		return shareUrl;
	}

	public long getTopicId() {
		return topicId;
	}

	public String getUpdateText() {
		return updateText;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public void setCreaterFacility(String createrFacility) {
		this.createrFacility = createrFacility;
	}

	public void setImg_data(List<TopicImage> img_data) {
		this.img_data = img_data;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public void setUpdateText(String updateText) {
		this.updateText = updateText;
	}

	public void getUpdateText(String updateText) {
        this.updateText = updateText;
    }
}
