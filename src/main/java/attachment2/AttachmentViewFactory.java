/*
 * Picks the view class for an Attachment from its attachmentType through one switch and returns it
 * built with only the Context; the attachment itself is not passed to the view here. Most types
 * map straight to one class and several share a class. A few choose further: case 18 asks the host
 * installed in AttachmentServiceLocator, case 19 reads AppConfig.redPacketEnabled, and cases 30,
 * 15 and 25 inspect the sub-object that AttachmentParser stores. Any type not listed falls to the
 * unsupported-type view.
 */
package attachment2;

import android.content.Context;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.attachment.view.AttachmentMeetingNote;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewAppDownload;
import com.elnoren.mobile.attachment.view.AttachmentViewBook;
import com.elnoren.mobile.attachment.view.AttachmentViewBuildSubjectFolder;
import com.elnoren.mobile.attachment.view.AttachmentViewChatCourse;
import com.elnoren.mobile.attachment.view.AttachmentViewChatGroup;
import com.elnoren.mobile.attachment.view.AttachmentViewChatMessage;
import com.elnoren.mobile.attachment.view.AttachmentViewClassQrcode;
import com.elnoren.mobile.attachment.view.AttachmentViewCloudFile;
import com.elnoren.mobile.attachment.view.AttachmentViewCloudFolder;
import com.elnoren.mobile.attachment.view.AttachmentViewCourse;
import com.elnoren.mobile.attachment.view.AttachmentViewCourseClone;
import com.elnoren.mobile.attachment.view.AttachmentViewCourseDiscuss;
import com.elnoren.mobile.attachment.view.AttachmentViewCourseInfo;
import com.elnoren.mobile.attachment.view.AttachmentViewCourseVideo;
import com.elnoren.mobile.attachment.view.AttachmentViewDataFolder;
import com.elnoren.mobile.attachment.view.AttachmentViewExam;
import com.elnoren.mobile.attachment.view.AttachmentViewGroup;
import com.elnoren.mobile.attachment.view.AttachmentViewLive;
import com.elnoren.mobile.attachment.view.AttachmentViewMapLocation;
import com.elnoren.mobile.attachment.view.AttachmentViewMeeting;
import com.elnoren.mobile.attachment.view.AttachmentViewMission;
import com.elnoren.mobile.attachment.view.AttachmentViewNote;
import com.elnoren.mobile.attachment.view.AttachmentViewNoteBook;
import com.elnoren.mobile.attachment.view.AttachmentViewNotice;
import com.elnoren.mobile.attachment.view.AttachmentViewNoticeFolder;
import com.elnoren.mobile.attachment.view.AttachmentViewRedPacket;
import com.elnoren.mobile.attachment.view.AttachmentViewRemind;
import com.elnoren.mobile.attachment.view.AttachmentViewSchedule;
import com.elnoren.mobile.attachment.view.AttachmentViewShareTeacherScreen;
import com.elnoren.mobile.attachment.view.AttachmentViewStudyRoom;
import com.elnoren.mobile.attachment.view.AttachmentViewSubject;
import com.elnoren.mobile.attachment.view.AttachmentViewTopic;
import com.elnoren.mobile.attachment.view.AttachmentViewTopicFolder;
import com.elnoren.mobile.attachment.view.AttachmentViewUnsupportedRedPacket;
import com.elnoren.mobile.attachment.view.AttachmentViewUnsupportedType;
import com.elnoren.mobile.attachment.view.AttachmentViewUserInfo;
import com.elnoren.mobile.attachment.view.AttachmentViewWeb;
import com.elnoren.mobile.attachment.view.AttachmentViewWebGroupPublic;
import com.elnoren.mobile.attachment.view.AttachmentViewWifiCard;
import com.elnoren.mobile.attachment.view.ViewAttachmentMicroCourse;
import com.elnoren.mobile.attachment.view.ViewAttachmentNewLinker;
import com.elnoren.mobile.attachment.view.ViewAttachmentNewVideo;
import com.elnoren.mobile.attachment.view.ViewAttachmentNewVoice;
import com.elnoren.mobile.attachment.view.ViewAttachmentNoteVideo;

import config.AppConfig;

/**
 * 构造类
 */

public class AttachmentViewFactory {

	/**
	 * Returns null only for a null attachment; every case and the default assign a view, so any
	 * non-null attachment gets a non-null result.
	 */
	public static AttachmentView createView(Context context, final Attachment attachment)
	{
		if (attachment == null) {
			// Logs and returns instead of throwing, so callers must handle a null view.
			LogFacade.createWriter().error("getAttachmentView error attachment is null");
			return null;
		}
		AttachmentView att_view = null;
		// The type is the int that AttachmentParser copied with optInt. Case order in the source
		// has no effect, and cases 3 to 6, 10 and 11, and 28 and 29 share views.
		switch (attachment.getAttachmentType()) {
		case 3:
		case 4:
		case 5:
		case 6:
			att_view=new AttachmentViewSubject(context);
			break;
		case 18:
				// The same type yields different views depending on the installed host:
				// isDownloaded true picks the voice view and false picks the cloud file view, so
				// changing the host through setServiceProvider changes this result.
				if(AttachmentServiceLocator.getServiceProvider().isDownloaded(attachment))
				{
					att_view = new ViewAttachmentNewVoice(context);
				}
				else
				{
					att_view = new AttachmentViewCloudFile(context);
				}
				break;
		case 7:
			att_view = new AttachmentViewGroup(context);
			break;
		case 22:
			att_view= new AttachmentViewStudyRoom(context);
			break;
		case 17:
			att_view= new AttachmentViewCourse(context);
			break;
		case 21:
			att_view= new AttachmentViewCourseInfo(context);
			break;
		case 24:
			att_view= new AttachmentViewAppDownload(context);
			break;
		case 20:
			att_view = new AttachmentViewUserInfo(context);
			break;
		case 1:
			att_view = new AttachmentViewTopic(context);
			break;
		case 2:
			att_view = new AttachmentViewNote(context);
			break;
		case 10:
		case 11:
			att_view = new AttachmentViewNoteBook(context);
			break;
		case 30:
			AttMission m = attachment.getAtt_mission();
			// A null mission, or any atype other than 17 or 37, gets the generic mission view;
			// atype 37 reuses the chat-group view that type 23 also gets.
			if(m!=null && m.getAtype()==17)
			{
				//直播
				att_view= new AttachmentViewLive(context);
			}
			else if(m!=null && m.getAtype()==37)
			{
				//聊天话题
				att_view= new AttachmentViewChatGroup(context);
			}
			else
			{
				att_view= new AttachmentViewMission(context);
			}		
			break;
		case 23:
			att_view= new AttachmentViewChatGroup(context);
			break;
		case 33:
			att_view = new AttachmentViewMapLocation(context);
			break;
		case 15:
			AttChatCourse chatCourse = attachment.getAtt_chat_course();
			// A missing chat course, or any type other than 4, falls to the chat-course view.
			if(chatCourse!=null&&chatCourse.getType()==4){
				//直播
				att_view= new AttachmentViewLive(context);
			}else{
				//聊天群组
				att_view= new AttachmentViewChatCourse(context);
			}	
			break;
		case 19:
			// The red-packet view is chosen when red packets are enabled; otherwise a
			// placeholder view is used.
			if (AppConfig.redPacketEnabled) {
				att_view = new AttachmentViewRedPacket(context);
			} else {
				att_view = new AttachmentViewUnsupportedRedPacket(context);
			}
			break;
		case 8:
			att_view = new AttachmentViewNotice(context);
			break;
		case 31:
			att_view= new ViewAttachmentNewLinker(context);
			break; 
		case 26:
			// Type 26 always gets the voice view, without the isDownloaded check that case 18
			// makes.
			att_view = new ViewAttachmentNewVoice(context);
			break; 
		case 29:
		case 28:
			att_view = new ViewAttachmentNewVideo(context);
			break;
		case 27:
			att_view=new AttachmentViewRemind(context);
			break;
		case 25:
			AttWebPage webPage = attachment.getAtt_web();
			// Only web type 1 gets the group-public view; a null web page or any other type gets
			// the plain web view.
			if (webPage != null && webPage.getType() == 1) {
				att_view = new AttachmentViewWebGroupPublic(context);
			} else {
				// 链接
				att_view = new AttachmentViewWeb(context);
			}
			break;
			// 考试有单独的type
		case 34:
			att_view = new AttachmentViewExam(context);
			break;
		// This attachment type 37 is separate from the mission atype 37 checked in case 30, and it
		// picks a different view.
		case 37:
			//创建主题文件夹
			att_view = new AttachmentViewBuildSubjectFolder(context);
			break;
		case 36:
			att_view = new AttachmentViewMeeting(context);
			break;
		case 38:
			att_view = new AttachmentViewCloudFolder(context);
			break;
		case 39:
			att_view = new AttachmentViewBook(context);
			break;
		case 40:
			att_view = new AttachmentViewCourseClone(context);
			break;
		case 41:
			att_view = new ViewAttachmentMicroCourse(context);
			break;
		case 43:
			att_view = new AttachmentViewWifiCard(context);
			break;
		case 42:
			att_view = new AttachmentViewChatMessage(context);
			break;
		case 44:
			att_view = new AttachmentViewClassQrcode(context);
			break;
		case 45:
			att_view = new AttachmentViewSchedule(context);
			break;
		case 46:
			att_view = new AttachmentViewShareTeacherScreen(context);
			break;
		case 47:
			att_view = new AttachmentViewTopicFolder(context);
			break;
		case 52:
			att_view = new AttachmentViewNoticeFolder(context);
			break;
		case 48:
			att_view = new AttachmentViewDataFolder(context);
			break;
		case 50:
			att_view = new AttachmentMeetingNote(context);
			break;
		case 51:
			att_view = new ViewAttachmentNoteVideo(context);
			break;
		case 53:
			att_view = new AttachmentViewCourseDiscuss(context);
			break;
		case 54:
			att_view = new AttachmentViewCourseVideo(context);
			break;
		// Reached by 0, negatives, values above 54 and the gaps 9, 12, 13, 14, 16, 32, 35 and 49.
		default:
			//客户端不支持扩展类型显示
			att_view = new AttachmentViewUnsupportedType(context);
			break;
		}
		return att_view;
	}

}
