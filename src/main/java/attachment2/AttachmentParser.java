/*
 * Turns attachment JSON into Attachment objects: parseAttachment parses one string,
 * parseAttachmentList parses an array, and both hand each object to parseAttachmentObject. That
 * method copies attachmentType and cid, then looks up a fixed set of att_* keys plus cardInfo. For
 * each key that holds a JSON object, it runs Gson on that object's text and stores the result
 * through the matching setter. Keys that are absent leave their fields null. Parse times are
 * logged at debug level under the tag Attachment.
 */
package attachment2;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttCourseDiscuss;
import com.elnoren.mobile.attachment.bean.AttCourseVideo;
import com.elnoren.mobile.attachment.bean.CardInfo;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.attachment.model.AttBook;
import com.elnoren.mobile.attachment.model.AttBuildSubjectFolder;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttChatMessage;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttDalneTiaFolder;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttCourseCeyan;
import com.elnoren.mobile.attachment.model.AttCourseCloneInfo;
import com.elnoren.mobile.attachment.model.AttDataFolder;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.attachment.model.AttLinker;
import com.elnoren.mobile.attachment.model.AttMapLocation;
import com.elnoren.mobile.attachment.model.AttMeeting;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttNoteBook;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.attachment.model.AttNoticeFolder;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.attachment.model.AttResource;
import com.elnoren.mobile.attachment.model.AttScheduleInfo;
import com.elnoren.mobile.attachment.model.AttShareTeacherScreen;
import com.elnoren.mobile.attachment.model.AttStudyRoom;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.AttTopicFolder;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.elnoren.mobile.attachment.model.Att_CourseInfo;
import com.elnoren.mobile.attachment.model.MeetingNote;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.google.gson.Gson;

import app.json.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析主类
 */

public class AttachmentParser {

	/**
	 * @param json
	 * @return Attachment 返回附件
	 */
	public static Attachment parseAttachment(String json) {
		// Parses the text into a JSONObject first, so only a well-formed JSON object reaches
		// parseAttachmentObject; a top-level array or bad syntax throws JSONException here.
		Attachment att;
		try {
			JSONObject jsonObject = new JSONObject(json);
			att = parseAttachmentObject(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed input yields null here, unlike parseAttachmentObject, whose own failures
			// still return an Attachment, so callers of this method must check for null.
			return null;
		}
		return att;
	}

	/**
	 * Fills one Attachment from an already parsed object. Each sub-object block writes a different
	 * field, so the blocks could be reordered, except that an exception stops every block after
	 * it.
	 */
	public static Attachment parseAttachmentObject(JSONObject jsonObject) {
		// Start time for the elapsed milliseconds logged at the end; it brackets the whole body,
		// so failed parses are timed too.
		long a = System.currentTimeMillis();
		Attachment att = null;
		try {
			// Created first inside the try, so a later exception still leaves a non-null object to
			// return; a null jsonObject, for instance, throws at optInt and this empty Attachment
			// comes back.
			att = new Attachment();
			// optInt gives 0 when attachmentType is missing or not numeric, and
			// AttachmentViewFactory has no case for 0, so such an attachment shows the
			// unsupported-type view.
			att.setAttachmentType(jsonObject.optInt("attachmentType"));
			att.setCid(jsonObject.optString("cid"));
			// 解析对象
			Gson gson = JsonUtils.getGson();
			// optJSONObject returns null both for a missing key and for a value that is not an
			// object, such as an array or a string, so those keys are skipped without error.
			JSONObject subjectObj = jsonObject.optJSONObject("att_subject");
			JSONObject topicObj = jsonObject.optJSONObject("att_topic");
			JSONObject noteObj = jsonObject.optJSONObject("att_note");
			JSONObject NoticeObj = jsonObject.optJSONObject("att_notice");
			JSONObject noteBookobj = jsonObject.optJSONObject("att_notebook");
			JSONObject resourceobj = jsonObject.optJSONObject("att_resource");
			JSONObject regionobj = jsonObject.optJSONObject("att_region");
			JSONObject courseobj = jsonObject.optJSONObject("att_course");
			JSONObject chatCourseObj = jsonObject.optJSONObject("att_chat_course");
			JSONObject clouddiskobj = jsonObject.optJSONObject("att_dalnetia");
			JSONObject groupobj = jsonObject.optJSONObject("att_group");
			JSONObject redPacketObj = jsonObject.optJSONObject("att_red_packet");
			JSONObject userobj = jsonObject.optJSONObject("att_user");
			JSONObject courseInfoObj = jsonObject.optJSONObject("att_lesson");
			JSONObject chatgroupobj = jsonObject.optJSONObject("att_chat_group");
			JSONObject bookroomobj = jsonObject.optJSONObject("att_bookroom");
			JSONObject appdownloadobj = jsonObject.optJSONObject("att_appdownload");
			JSONObject webobj = jsonObject.optJSONObject("att_web");
			JSONObject voiceobj = jsonObject.optJSONObject("att_voice");
			JSONObject remindobj = jsonObject.optJSONObject("att_remind");
			JSONObject videoobj = jsonObject.optJSONObject("att_video");
			JSONObject missionobj = jsonObject.optJSONObject("att_mission");
			JSONObject linkerobj = jsonObject.optJSONObject("att_linker");
			JSONObject mapLocObj = jsonObject.optJSONObject("att_map_location");
			JSONObject ceyanObj = jsonObject.optJSONObject("att_course_ceyan");
			JSONObject specialResFileObj = jsonObject.optJSONObject("att_createSpecialResFile");
			JSONObject meetingObj = jsonObject.optJSONObject("att_meeting");
			JSONObject cloudFolderObj = jsonObject.optJSONObject("att_cloudFolder");
			JSONObject bookObj = jsonObject.optJSONObject("att_book");
			JSONObject courseCloneObj = jsonObject.optJSONObject("att_course_clone");
			JSONObject microCourseObj = jsonObject.optJSONObject("att_micro_course");
			JSONObject chatMessageObj = jsonObject.optJSONObject("att_chat_message");
			JSONObject wifiCardObj = jsonObject.optJSONObject("att_ClockIn");
			JSONObject classQrcodeInfoObj = jsonObject.optJSONObject("att_class_qrcode_info");
			JSONObject scheduleObj = jsonObject.optJSONObject("att_schedule");
			JSONObject shareTeacherScreenObj = jsonObject.optJSONObject("att_shareTeacherScreen");
			JSONObject topicfolderObj = jsonObject.optJSONObject("att_topicfolder");
			JSONObject noticeFolderObj = jsonObject.optJSONObject("att_noticefile");
			JSONObject dataFolderObj = jsonObject.optJSONObject("att_datafolder");
			JSONObject meetingNoteObj = jsonObject.optJSONObject("att_meeting_note");
			JSONObject noteVideoObj = jsonObject.optJSONObject("att_noteVideo");
			JSONObject courseDiscussObj = jsonObject.optJSONObject("att_course_discuss");
			JSONObject courseVideoObj = jsonObject.optJSONObject("att_course_video");
			// cardInfo is deserialized up front but attached only in the last four blocks, when a
			// meeting note, note video, course discuss or course video is present; otherwise it is
			// discarded.
			JSONObject cardObj = jsonObject.optJSONObject("cardInfo");
			CardInfo cardInfo = null;
			if (cardObj != null) {
				cardInfo = gson.fromJson(cardObj.toString(), CardInfo.class);
			}
			// Every block follows one pattern: skip when null, otherwise deserialize and store. A
			// Gson error in any block jumps to the catch, so with a malformed att_note the subject
			// and topic are set while chat course and every later key stay null.
			if (subjectObj != null) {
				AttSubject subject = gson.fromJson(subjectObj.toString(), AttSubject.class);
				att.setAtt_subject(subject);
			}
			if (topicObj != null) {
				AttTopic topic = gson.fromJson(topicObj.toString(), AttTopic.class);
				att.setAtt_topic(topic);
			}
			if (noteObj != null) {
				AttNote note = gson.fromJson(noteObj.toString(), AttNote.class);
				att.setAtt_note(note);
			}
			if (chatCourseObj != null) {
				AttChatCourse chatCourse = gson.fromJson(chatCourseObj.toString(), AttChatCourse.class);
				att.setAtt_chat_course(chatCourse);
			}
			if (NoticeObj != null) {
				AttNotice notice = gson.fromJson(NoticeObj.toString(), AttNotice.class);
				att.setAtt_notice(notice);
			}

			if (noteBookobj != null) {
				AttNoteBook notebook = gson.fromJson(noteBookobj.toString(), AttNoteBook.class);
				att.setAtt_notebook(notebook);
			}
			if (resourceobj != null) {
				AttResource resource = gson.fromJson(resourceobj.toString(), AttResource.class);
				att.setAtt_resource(resource);
			}
			if (regionobj != null) {
				Region region = gson.fromJson(regionobj.toString(), Region.class);
				att.setAtt_region(region);
			}
			if (courseobj != null) {
				AttCourse course = gson.fromJson(courseobj.toString(), AttCourse.class);
				att.setAtt_course(course);
			}
			if (clouddiskobj != null) {
				AttDalneTiaFile cloudisk = gson.fromJson(clouddiskobj.toString(), AttDalneTiaFile.class);
				att.setAtt_dalnetia(cloudisk);
			}

			if (groupobj != null) {
				AttGroupInfo group = gson.fromJson(groupobj.toString(), AttGroupInfo.class);
				att.setAtt_group(group);
			}

			if (redPacketObj != null) {
				AttRedPacket redPacket = gson.fromJson(redPacketObj.toString(), AttRedPacket.class);
				att.setAtt_red_packet(redPacket);
			}

			if (userobj != null) {
				UserForwordInfo userinfo = gson.fromJson(userobj.toString(), UserForwordInfo.class);
				att.setAtt_user(userinfo);
			}
			// The att_lesson key is read as Att_CourseInfo and stored with setAtt_lesson.
			if (courseInfoObj != null) {
				Att_CourseInfo coureinfo = gson.fromJson(courseInfoObj.toString(), Att_CourseInfo.class);
				att.setAtt_lesson(coureinfo);
			}

			if (chatgroupobj != null) {
				AttChatGroup chatgroupinfo = gson.fromJson(chatgroupobj.toString(), AttChatGroup.class);
				att.setAtt_chat_group(chatgroupinfo);
			}
			if (bookroomobj != null) {
				AttStudyRoom bookroomInfo = gson.fromJson(bookroomobj.toString(), AttStudyRoom.class);
				att.setAtt_bookroom(bookroomInfo);
			}
			if (appdownloadobj != null) {
				AppDownLoadObj appdown = gson.fromJson(appdownloadobj.toString(), AppDownLoadObj.class);
				att.setAtt_appdownload(appdown);
			}
			if (webobj != null) {
				AttWebPage web = gson.fromJson(webobj.toString(), AttWebPage.class);
				att.setAtt_web(web);
			}
			if (voiceobj != null) {
				AttVoice voice = gson.fromJson(voiceobj.toString(), AttVoice.class);
				att.setAtt_voice(voice);
			}
			if (remindobj != null) {
				AttRemind remind = gson.fromJson(remindobj.toString(), AttRemind.class);
				att.setAtt_remind(remind);
			}
			if (videoobj != null) {
				AttVideo video = gson.fromJson(videoobj.toString(), AttVideo.class);
				att.setAtt_video(video);
			}
			if (missionobj != null) {
				AttMission mission = gson.fromJson(missionobj.toString(), AttMission.class);
				att.setAtt_mission(mission);
			}
			if (linkerobj != null) {
				AttLinker linker = gson.fromJson(linkerobj.toString(), AttLinker.class);
				att.setAtt_linker(linker);
			}
			if (mapLocObj != null) {
				AttMapLocation mapLocInfo = gson.fromJson(mapLocObj.toString(), AttMapLocation.class);
				att.setAtt_map_location(mapLocInfo);
			}
			if (ceyanObj != null) {
				AttCourseCeyan ceyanInfo = gson.fromJson(ceyanObj.toString(), AttCourseCeyan.class);
				att.setAtt_course_ceyan(ceyanInfo);
			}
			// The att_createSpecialResFile key is deserialized as AttBuildSubjectFolder.
			if (specialResFileObj != null) {
				AttBuildSubjectFolder buildSubjectFolderInfo = gson.fromJson(specialResFileObj.toString(), AttBuildSubjectFolder.class);
				att.setAtt_createSpecialResFile(buildSubjectFolderInfo);
			}
			if (meetingObj != null) {
				AttMeeting meetingInfo = gson.fromJson(meetingObj.toString(), AttMeeting.class);
				att.setAtt_meeting(meetingInfo);
			}
			if (cloudFolderObj != null) {
				AttDalneTiaFolder cloudFolderInfo = gson.fromJson(cloudFolderObj.toString(), AttDalneTiaFolder.class);
				att.setAtt_cloudFolder(cloudFolderInfo);
			}
			if (bookObj != null) {
				AttBook bookInfo = gson.fromJson(bookObj.toString(), AttBook.class);
				att.setAtt_book(bookInfo);
			}
			// Here the setter name does not follow the key: att_course_clone goes to
			// setAttCourseCloneInfo.
			if (courseCloneObj != null) {
				AttCourseCloneInfo attCourseCloneInfo = gson.fromJson(courseCloneObj.toString(), AttCourseCloneInfo.class);
				att.setAttCourseCloneInfo(attCourseCloneInfo);
			}
			if (microCourseObj != null) {
				MicroCourse microCourse = gson.fromJson(microCourseObj.toString(), MicroCourse.class);
				att.setAtt_micro_course(microCourse);
			}
			if (chatMessageObj != null) {
				AttChatMessage chatMessage = gson.fromJson(chatMessageObj.toString(), AttChatMessage.class);
				att.setAtt_chat_message(chatMessage);
			}
			// The att_ClockIn key, with its capital letters, is read as AttWifiCard; JSON keys are
			// case-sensitive, so a key with different casing is ignored.
			if (wifiCardObj != null) {
				AttWifiCard wifiCard = gson.fromJson(wifiCardObj.toString(), AttWifiCard.class);
				att.setAtt_ClockIn(wifiCard);
			}
			if (classQrcodeInfoObj != null) {
				AttClassQRCodeInfo attClassQRCodeInfo = gson.fromJson(classQrcodeInfoObj.toString(), AttClassQRCodeInfo.class);
				att.setAtt_class_qrcode_info(attClassQRCodeInfo);
			}
			if (scheduleObj != null) {
				AttScheduleInfo attScheduleInfo = gson.fromJson(scheduleObj.toString(),AttScheduleInfo.class);
				att.setAtt_schedule(attScheduleInfo);
			}
			if (shareTeacherScreenObj != null) {
				AttShareTeacherScreen teacherScreenInfo = gson.fromJson(shareTeacherScreenObj.toString(), AttShareTeacherScreen.class);
				att.setAtt_shareTeacherScreen(teacherScreenInfo);
			}
			if (topicfolderObj != null) {
				AttTopicFolder attTopicFolder = gson.fromJson(topicfolderObj.toString(), AttTopicFolder.class);
				att.setAtt_topicfolder(attTopicFolder);
			}
			// The att_noticefile key is read as AttNoticeFolder.
			if (noticeFolderObj != null) {
				AttNoticeFolder attNoticeFolder = gson.fromJson(noticeFolderObj.toString(), AttNoticeFolder.class);
				att.setAtt_noticefile(attNoticeFolder);
			}
			if (dataFolderObj != null) {
				AttDataFolder attDataFolder = gson.fromJson(dataFolderObj.toString(), AttDataFolder.class);
				att.setAtt_datafolder(attDataFolder);
			}
			if (meetingNoteObj != null) {
				MeetingNote meetingNote = gson.fromJson(meetingNoteObj.toString(), MeetingNote.class);
				// cardInfo is null when the cardInfo key was absent, so this may store null. If
				// several of these four keys appear, each block sets the same cardInfo object
				// again.
				att.setCardInfo(cardInfo);
				att.setAtt_meeting_note(meetingNote);
			}
			if (noteVideoObj != null) {
				AttNoteVideo noteVideo = gson.fromJson(noteVideoObj.toString(), AttNoteVideo.class);
				att.setCardInfo(cardInfo);
				att.setAtt_noteVideo(noteVideo);
			}
			if (courseDiscussObj != null) {
				AttCourseDiscuss discuss = gson.fromJson(courseDiscussObj.toString(), AttCourseDiscuss.class);
				att.setCardInfo(cardInfo);
				att.setAtt_course_discuss(discuss);
			}
			if (courseVideoObj != null) {
				AttCourseVideo courseVideo = gson.fromJson(courseVideoObj.toString(), AttCourseVideo.class);
				att.setCardInfo(cardInfo);
				att.setAtt_course_video(courseVideo);
			}
		} catch (Exception e) {
			// Catches any exception, including Gson syntax errors and runtime exceptions, prints
			// it, and goes on to return the Attachment with whatever fields were set before the
			// failure.
			e.printStackTrace();
		}
		long b = System.currentTimeMillis();
		// Logged once per attachment, so parsing a list writes one line per element plus the
		// total.
		LogFacade.createWriter().d("Attachment", "解析时间：" + (b - a));

		// Non-null whenever the Attachment constructor succeeds.
		return att;
	}

	/**
	 * 解析整个附件列表
	 * 
	 * @return ArrayList
	 */
	public static ArrayList<Attachment> parseAttachmentList(String allAtts) {
		long a = System.currentTimeMillis();
		// The list exists before parsing starts, so the method never returns null; invalid array
		// text gives an empty list.
		ArrayList<Attachment> atts = new ArrayList<Attachment>();
		try {
			JSONArray array = new JSONArray(allAtts);
			// getJSONObject throws JSONException when an element is not an object, and that ends
			// the loop. For [{...}, "x", {...}] only the first element is returned, and the third
			// is never parsed.
			for (int i = 0; i < array.length(); i++) {
				Attachment attach = parseAttachmentObject(array.getJSONObject(i));
				// parseAttachmentObject returns null only if the Attachment constructor throws, so
				// this check drops an element only in that case.
				if (attach != null)
					atts.add(attach);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		long b = System.currentTimeMillis();
		// Logs the total for the whole array, which includes the per-element logging done inside
		// the loop.
		LogFacade.createWriter().d("Attachment", "解析全部附件时间：" + (b - a));
		return atts;
	}
}
