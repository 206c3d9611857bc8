/*
 * Builds, once at class initialization, a fixed registry that pairs upper-case protocol name
 * strings with Class objects, plus a separate ordered list holding some of those names, and
 * exposes both through the three ProtocolTable methods. The static block fills the map and then
 * the list. getTableClass answers one name by exact, case-sensitive match, while getTableMap and
 * getTableNames hand out the whole collections. No registered class is instantiated here, so
 * callers get only Class references. Both collections sit in static fields and are returned
 * without copying, so every instance and every caller shares one map and one list.
 */
package com.elnoren.mobile.webapp.table;

import aichat.AiChatAppExecutor;

import app.webbridge.CloudSaveProtocol;
import app.webbridge.CloudSelectProtocol;
import app.webbridge.OpenDalneTiaProtocol;
import app.webbridge.OpenOthersFolderProtocol;
import app.webbridge.OpenResourceProtocol;
import app.webbridge.UploadFileProtocol;

import com.elnoren.mobile.webapp.jsprotocal.DeprecatedRemindExecutor;
import com.elnoren.mobile.webapp.jsprotocal.LakalaBandExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenYunNanCountryStudentCourseExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenYunNanCountryTeacherCourseExecutor;
import com.elnoren.mobile.webapp.jsprotocal.book.BooksOnShelfProtocol;
import com.elnoren.mobile.webapp.jsprotocal.book.DownloadBookProtocol;
import com.elnoren.mobile.webapp.jsprotocal.book.OnlineBookRecordProtocol;
import com.elnoren.mobile.webapp.jsprotocal.book.OpenBookDetailProtocol;
import com.elnoren.mobile.webapp.jsprotocal.book.ReadBookProtocol;
import com.elnoren.mobile.webapp.jsprotocal.book.ResBookmarkProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.AccessibilityStatusProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.AppConfigProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.AttachmentTransferProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.BackInterceptProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.BarcodeScannerProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.CanPayProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.ChangeCodeProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.ChooseImageProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.ChooseKetangRecordingProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.CustomKeyboardProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.CustomLocationProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.DeprecatedDataInfoProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.DeviceIdProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.DismissMessageProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.DisplayMessageProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.EditImageProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.ForceOrientationProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.GetIpProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.GotoHomeTabProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.GyroscopeRotateProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.InputModeProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.InternationalPhoneProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.LocalDataSearchProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.OpenReportPageProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.OpenWatermarkProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.PreviewImagesProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.SafeFlagsProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.SeatReserveSignInExecutor;
import com.elnoren.mobile.webapp.jsprotocal.common.SensorVibratorProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.ShowKeyboardProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.ShowMessageProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.SnapshotProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.StatusBarHeightProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.UserLocationProtocol;
import com.elnoren.mobile.webapp.jsprotocal.common.VrComponentProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.ActionEventProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.AttachmentSelectedProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.ChangeOverlayEventProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.ChapterChangePageProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.ChapterOptionProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.ClassicalCourseDownloadedProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.ClazzQrCodeProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.CourseSharedLibProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.CreateCourseProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.DeprecatedAddMemberProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.DownloadClassicalCourseProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.DownloadSubjectProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.ExitCourseProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.ForwardCourseInfoProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.GetCourseListProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.IclassOptLogProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.ImportToCourseProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.LessonChooseChapterProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.OpenActiveRepositoryProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.OpenClassManagerProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.OpenClassicalCourseProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.OpenCourseChapterProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.OpenCourseChatProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.OpenCourseKnowledgeProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.OpenDiscussTaskProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.OpenHomeworkStudentsProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.OpenMyLessonResProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.OpenTeachPlanProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.OpenTeacherTaskListProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.OpenWebSocketProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.PptLifecycleProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.SettingConfigProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.ShowFloatBallProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.StudentCurriculumDetailProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.TeacherCurriculumDetailProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.UnlockSafeFilterProtocol;
import com.elnoren.mobile.webapp.jsprotocal.exam.FaceCollectionProtocol;
import com.elnoren.mobile.webapp.jsprotocal.exam.FaceRecProtocol;
import com.elnoren.mobile.webapp.jsprotocal.exam.FaceRecognitionExecutor;
import com.elnoren.mobile.webapp.jsprotocal.exam.LiveControlProtocol;
import com.elnoren.mobile.webapp.jsprotocal.exam.NoteSaveExamProtocol;
import com.elnoren.mobile.webapp.jsprotocal.exam.PhoneEnvironmentProtocol;
import com.elnoren.mobile.webapp.jsprotocal.exam.TeacherExamProtocol;
import com.elnoren.mobile.webapp.jsprotocal.exam.TestCallProtocol;
import com.elnoren.mobile.webapp.jsprotocal.group.AboutUserGroupsProtocol;
import com.elnoren.mobile.webapp.jsprotocal.group.AboutUserTopicsProtocol;
import com.elnoren.mobile.webapp.jsprotocal.group.AddToGroupProtocol;
import com.elnoren.mobile.webapp.jsprotocal.group.CreateGroupProtocol;
import com.elnoren.mobile.webapp.jsprotocal.group.GroupListProtocol;
import com.elnoren.mobile.webapp.jsprotocal.group.GroupProtocol;
import com.elnoren.mobile.webapp.jsprotocal.group.GroupResProtocol;
import com.elnoren.mobile.webapp.jsprotocal.group.GroupTaskProtocol;
import com.elnoren.mobile.webapp.jsprotocal.group.MyTopicListProtocol;
import com.elnoren.mobile.webapp.jsprotocal.group.NetworkStatusProtocol;
import com.elnoren.mobile.webapp.jsprotocal.group.OpenCreateTopicProtocol;
import com.elnoren.mobile.webapp.jsprotocal.group.OpenGroupTaskProtocol;
import com.elnoren.mobile.webapp.jsprotocal.group.OpenVideoEditProtocol;
import com.elnoren.mobile.webapp.jsprotocal.group.ReplyMineProtocol;
import com.elnoren.mobile.webapp.jsprotocal.group.SelectGroupProtocol;
import com.elnoren.mobile.webapp.jsprotocal.group.ShowMenuProtocol;
import com.elnoren.mobile.webapp.jsprotocal.group.TopicFolderProtocol;
import com.elnoren.mobile.webapp.jsprotocal.group.TopicProtocol;
import com.elnoren.mobile.webapp.jsprotocal.group.TriggerReplyInputProtocol;
import com.elnoren.mobile.webapp.jsprotocal.group.UserGroupsProtocol;
import com.elnoren.mobile.webapp.jsprotocal.group.WriteCommentProtocol;
import com.elnoren.mobile.webapp.jsprotocal.group.WriteTopicProtocol;
import com.elnoren.mobile.webapp.jsprotocal.login.LoginProtocol;
import com.elnoren.mobile.webapp.jsprotocal.login.LoginRecordProtocol;
import com.elnoren.mobile.webapp.jsprotocal.login.LoginStatusProtocol;
import com.elnoren.mobile.webapp.jsprotocal.login.LogoutProtocol;
import com.elnoren.mobile.webapp.jsprotocal.login.OtherLoginProtocol;
import com.elnoren.mobile.webapp.jsprotocal.login.ThirdLoginProtocol;
import com.elnoren.mobile.webapp.jsprotocal.media.AudioControlProtocol;
import com.elnoren.mobile.webapp.jsprotocal.media.AudioPlayerProtocol;
import com.elnoren.mobile.webapp.jsprotocal.media.AudioRecordProtocol;
import com.elnoren.mobile.webapp.jsprotocal.media.AudioStateProtocol;
import com.elnoren.mobile.webapp.jsprotocal.media.LiveNativeUiProtocol;
import com.elnoren.mobile.webapp.jsprotocal.media.MediaTitleEditProtocol;
import com.elnoren.mobile.webapp.jsprotocal.media.OpenLiveProtocol;
import com.elnoren.mobile.webapp.jsprotocal.media.VideoPlayerExtendProtocol;
import com.elnoren.mobile.webapp.jsprotocal.media.VideoPlayerProtocol;
import com.elnoren.mobile.webapp.jsprotocal.media.VoiceLiveControlProtocol;
import com.elnoren.mobile.webapp.jsprotocal.media.VoiceLiveControlProtocol2;
import com.elnoren.mobile.webapp.jsprotocal.media.VoiceRecordProtocol;
import com.elnoren.mobile.webapp.jsprotocal.metting.ChooseKetangUsers;
import com.elnoren.mobile.webapp.jsprotocal.metting.CloseKetangFeedback;
import com.elnoren.mobile.webapp.jsprotocal.metting.CxMeeting;
import com.elnoren.mobile.webapp.jsprotocal.metting.CxMeetingSetVirtualView;
import com.elnoren.mobile.webapp.jsprotocal.metting.GetCxMeetingMessage;
import com.elnoren.mobile.webapp.jsprotocal.metting.GetKetangDumpLogs;
import com.elnoren.mobile.webapp.jsprotocal.metting.GetOnlineLessonStatus;
import com.elnoren.mobile.webapp.jsprotocal.metting.JoinAvMeeting;
import com.elnoren.mobile.webapp.jsprotocal.metting.MeetingRecordActions;
import com.elnoren.mobile.webapp.jsprotocal.metting.StartKetangRecording;
import com.elnoren.mobile.webapp.jsprotocal.metting.StartWisdomScreen;
import com.elnoren.mobile.webapp.jsprotocal.note.CheckSummaryDraftProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.CommonRichEditorProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.EditDoneProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.EditMenuProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.NoteCheckDraftProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.OpenAboutUserShareNotesProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.OpenAttachmentProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.OpenConversationChatRecordProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.OpenCooperateEditorProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.OpenCooperateNoteFolderProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.OpenDetailSummaryProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.OpenHyNoteProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.OpenLogListProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.OpenMyNoteListProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.OpenNoteDetailProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.OpenNoteFolderByTypeProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.OpenNoteFolderProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.OpenSummaryDraftListProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.RichEditorCreateProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.SaveOtherResourceNoteProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.SearchNoteLocalDataViewProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.SelectNoteProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.UploadMediaDataProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.UploadMediaProgressProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.WriteNoteCommonProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.WriteReadNoteProtocol;
import com.elnoren.mobile.webapp.jsprotocal.note.WriteTeachPlanProtocol;
import com.elnoren.mobile.webapp.jsprotocal.notice.AddPersonToGroupProtocol;
import com.elnoren.mobile.webapp.jsprotocal.notice.ChapterTransferProtocol;
import com.elnoren.mobile.webapp.jsprotocal.notice.GetImGroupPersonsProtocol;
import com.elnoren.mobile.webapp.jsprotocal.notice.OpenChatProtocol;
import com.elnoren.mobile.webapp.jsprotocal.notice.OpenChatRoomProtocol;
import com.elnoren.mobile.webapp.jsprotocal.notice.OpenNoticeByIdProtocol;
import com.elnoren.mobile.webapp.jsprotocal.notice.OpenNoticeListProtocol;
import com.elnoren.mobile.webapp.jsprotocal.notice.OpenOneKeyOperationProtocol;
import com.elnoren.mobile.webapp.jsprotocal.notice.OpenSendNoticeProtocol;
import com.elnoren.mobile.webapp.jsprotocal.notice.OpenSendSummaryExecutor;
import com.elnoren.mobile.webapp.jsprotocal.notice.SelectChatProtocol;
import com.elnoren.mobile.webapp.jsprotocal.notice.SendAffairExecutor;
import com.elnoren.mobile.webapp.jsprotocal.notice.UpdateNoticeListExecutor;
import com.elnoren.mobile.webapp.jsprotocal.panel.BottomPanelProtocol;
import com.elnoren.mobile.webapp.jsprotocal.panel.CoursePanelProtocol;
import com.elnoren.mobile.webapp.jsprotocal.panel.EditorPanelStatusExecutor;
import com.elnoren.mobile.webapp.jsprotocal.panel.OpenEditorCommonPanelExecutor;
import com.elnoren.mobile.webapp.jsprotocal.resource.AppSubscriptionStatusExecutor;
import com.elnoren.mobile.webapp.jsprotocal.resource.ClientRecentRecordStatusJsExecutor;
import com.elnoren.mobile.webapp.jsprotocal.resource.DeleteRecentProtocol;
import com.elnoren.mobile.webapp.jsprotocal.resource.GetRecentRecordProtocol;
import com.elnoren.mobile.webapp.jsprotocal.resource.OpenMyResProtocol;
import com.elnoren.mobile.webapp.jsprotocal.resource.OpenRecentUseProtocol;
import com.elnoren.mobile.webapp.jsprotocal.resource.OpenSubsProtocol;
import com.elnoren.mobile.webapp.jsprotocal.resource.OpenUserCollectionProtocol;
import com.elnoren.mobile.webapp.jsprotocal.resource.OutputChapterProtocol;
import com.elnoren.mobile.webapp.jsprotocal.resource.RecentlyResProtocol;
import com.elnoren.mobile.webapp.jsprotocal.resource.RemoveResProtocol;
import com.elnoren.mobile.webapp.jsprotocal.resource.ResSubscriptionStatusProtocol;
import com.elnoren.mobile.webapp.jsprotocal.resource.SelectResProtocol;
import com.elnoren.mobile.webapp.jsprotocal.resource.ShowResourceQrCodeExecutor;
import com.elnoren.mobile.webapp.jsprotocal.resource.SortCommonUseExecutor;
import com.elnoren.mobile.webapp.jsprotocal.resource.SubscribeResExecutor;
import com.elnoren.mobile.webapp.jsprotocal.resource.SyncRecentUseExecutor;
import com.elnoren.mobile.webapp.jsprotocal.resource.TopRecentRecordProtocol;
import com.elnoren.mobile.webapp.jsprotocal.resource.TransferInfoExecutor;
import com.elnoren.mobile.webapp.jsprotocal.resource.UpdateResourceExecutor;
import com.elnoren.mobile.webapp.jsprotocal.resource.UserSubscribesProtocol;
import com.elnoren.mobile.webapp.jsprotocal.screencast.DeprecatedBeginProjectorProtocol;
import com.elnoren.mobile.webapp.jsprotocal.screencast.DeprecatedCourseStartProjectorProtocol;
import com.elnoren.mobile.webapp.jsprotocal.screencast.DeprecatedCourseStopProjectorProtocol;
import com.elnoren.mobile.webapp.jsprotocal.screencast.DeprecatedProjectorFileProtocol;
import com.elnoren.mobile.webapp.jsprotocal.screencast.DeprecatedStopProjectorProtocol;
import com.elnoren.mobile.webapp.jsprotocal.screencast.FeituShowProtocol;
import com.elnoren.mobile.webapp.jsprotocal.screencast.MediaScreenCastProtocol;
import com.elnoren.mobile.webapp.jsprotocal.screencast.ScreenCastControlProtocol;
import com.elnoren.mobile.webapp.jsprotocal.screencast.ScreenCastEventProtocol;
import com.elnoren.mobile.webapp.jsprotocal.screencast.ScreenCastStatusChangedProtocol;
import com.elnoren.mobile.webapp.jsprotocal.screencast.ScreenCastStatusProtocol;
import com.elnoren.mobile.webapp.jsprotocal.screencast.ScreenLockProtocol;
import com.elnoren.mobile.webapp.jsprotocal.screencast.ScreenRecorderProtocol;
import com.elnoren.mobile.webapp.jsprotocal.screencast.ScreenRecorderStatusProtocol;
import com.elnoren.mobile.webapp.jsprotocal.screencast.ShakeStatusProtocol;
import com.elnoren.mobile.webapp.jsprotocal.screencast.StudentShowProtocol;
import com.elnoren.mobile.webapp.jsprotocal.subject.AboutUserSubresProtocol;
import com.elnoren.mobile.webapp.jsprotocal.subject.CreateSpecialProtocol;
import com.elnoren.mobile.webapp.jsprotocal.subject.EditTopicProtocol;
import com.elnoren.mobile.webapp.jsprotocal.subject.FloatShowProtocol;
import com.elnoren.mobile.webapp.jsprotocal.subject.GetFloatStateProtocol;
import com.elnoren.mobile.webapp.jsprotocal.subject.InFolderWebpageProtocol;
import com.elnoren.mobile.webapp.jsprotocal.subject.OpenFloatProtocol;
import com.elnoren.mobile.webapp.jsprotocal.subject.ResPublishProtocol;
import com.elnoren.mobile.webapp.jsprotocal.subject.SpecialEditProtocol;
import com.elnoren.mobile.webapp.jsprotocal.subject.TurnPageProtocol;
import com.elnoren.mobile.webapp.jsprotocal.subject.UserSubjectsProtocol;
import com.elnoren.mobile.webapp.jsprotocal.user.BindAccountProtocol;
import com.elnoren.mobile.webapp.jsprotocal.user.ChooseAllTypeProtocol;
import com.elnoren.mobile.webapp.jsprotocal.user.ChooseContactProtocol;
import com.elnoren.mobile.webapp.jsprotocal.user.ChooseNewContactProtocol;
import com.elnoren.mobile.webapp.jsprotocal.user.ChooseStructureProtocol;
import com.elnoren.mobile.webapp.jsprotocal.user.GetFriendInfoProtocol;
import com.elnoren.mobile.webapp.jsprotocal.user.GetUserInfoProtocol;
import com.elnoren.mobile.webapp.jsprotocal.user.OpenContactsDepartmentProtocol;
import com.elnoren.mobile.webapp.jsprotocal.user.OpenContactsProtocol;
import com.elnoren.mobile.webapp.jsprotocal.user.OpenUserFocusOnProtocol;
import com.elnoren.mobile.webapp.jsprotocal.user.OpenUserFocusProtocol;
import com.elnoren.mobile.webapp.jsprotocal.user.OpenUserProtocol;
import com.elnoren.mobile.webapp.jsprotocal.user.OpenUserReadTimeProtocol;
import com.elnoren.mobile.webapp.jsprotocal.user.OpenUserUsageLogProtocol;
import com.elnoren.mobile.webapp.jsprotocal.user.OperateFriendProtocol;
import com.elnoren.mobile.webapp.jsprotocal.user.RefreshCertifyStatusProtocol;
import com.elnoren.mobile.webapp.jsprotocal.user.SaveImageProtocol;
import com.elnoren.mobile.webapp.jsprotocal.user.SelectPersonProtocol;
import com.elnoren.mobile.webapp.jsprotocal.user.ShowPetalProtocol;
import com.elnoren.mobile.webapp.jsprotocal.user.UserInfoProtocol;
import com.elnoren.mobile.webapp.jsprotocal.web.AbandonFlagProtocol;
import com.elnoren.mobile.webapp.jsprotocal.web.ActionSheetProtocol;
import com.elnoren.mobile.webapp.jsprotocal.web.BackHomeProtocol;
import com.elnoren.mobile.webapp.jsprotocal.web.CurriculumProtocol;
import com.elnoren.mobile.webapp.jsprotocal.web.CustomLeftButtonProtocol;
import com.elnoren.mobile.webapp.jsprotocal.web.CustomMenuProtocol;
import com.elnoren.mobile.webapp.jsprotocal.web.CustomStatusBarProtocol;
import com.elnoren.mobile.webapp.jsprotocal.web.CustomTopButtonProtocol;
import com.elnoren.mobile.webapp.jsprotocal.web.ExitAllProtocol;
import com.elnoren.mobile.webapp.jsprotocal.web.ExitLevelProtocol;
import com.elnoren.mobile.webapp.jsprotocal.web.ExitWebAppProtocol;
import com.elnoren.mobile.webapp.jsprotocal.web.FileInputTypeProtocol;
import com.elnoren.mobile.webapp.jsprotocal.web.FullScreenProtocol;
import com.elnoren.mobile.webapp.jsprotocal.web.MonitorTopViewProtocol;
import com.elnoren.mobile.webapp.jsprotocal.web.OpenUrlExecutor;
import com.elnoren.mobile.webapp.jsprotocal.web.RefreshStatusProtocol;
import com.elnoren.mobile.webapp.jsprotocal.web.ScreenStateProtocol;
import com.elnoren.mobile.webapp.jsprotocal.web.SegmentControlExecutor;
import com.elnoren.mobile.webapp.jsprotocal.web.StatusBarColorProtocol;
import com.elnoren.mobile.webapp.jsprotocal.web.SwipeExitProtocol;
import com.elnoren.mobile.webapp.jsprotocal.web.ToolbarColorProtocol;
import com.elnoren.mobile.webapp.jsprotocal.web.ToolbarTitleProtocol;
import com.elnoren.mobile.webapp.jsprotocal.web.ToolbarTypeProtocol;
import com.elnoren.mobile.webapp.jsprotocal.web.VolumeControlProtocol;
import com.elnoren.mobile.webapp.jsprotocal.web.WebExtraInfoProtocol;
import com.elnoren.mobile.webapp.jsprotocal.web.WebLifecycleProtocol;

import webapp.home.HomepageParamsExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ocr.OcrErasureExecutor;
import ocr.OcrErasureExportExecutor;
import ocr.OcrErasureResultExecutor;
import ocr.OcrPrintExecutor;
import ocr.OcrRecExecutor;
import ocr.OcrScanExecutor;
import ocr.OcrScanExportExecutor;
import ocr.OcrScanResultExecutor;

import app.protocol.AttendanceStatisticsProtocol;
import app.protocol.ChooseSeatProtocol;
import app.protocol.EmailDeprecatedProtocol;
import app.protocol.ScheduleProtocol;
import app.protocol.SubscriptionMarketProtocol;
import app.protocol.WifiPunchClockProtocol;

import recommend.protocol.RecommendConfigProtocol;

import app.jsbridge.AiAssistantProtocol;
import app.jsbridge.DeprecatedPayProtocol;
import app.jsbridge.OpenPacketProtocol;
import app.jsbridge.OpenSearchProtocol;
import app.jsbridge.PhotoOcrProtocol;
import app.jsbridge.RedPacketProtocol;
import app.jsbridge.SpeechRecognizerProtocol;
import app.jsbridge.VoiceInputProtocol;

import webapp.protocol.live.AudioStatusProtocol;
import webapp.protocol.live.VoiceLiveCheckProtocol;
import webapp.protocol.live.VoiceLiveStatusProtocol;

/**
 * Holds no instance state: all three methods read the two static fields, so any number of
 * instances give identical answers and cost nothing beyond the object itself. Being final, it
 * cannot be subclassed to change a lookup; a table with other contents would need its own
 * ProtocolTable implementation.
 */
public final class ProtocolTable_Impl implements ProtocolTable {
    /**
     * Name-to-class registry filled by the static block. HashMap compares keys with String.equals,
     * so matching is exact and case-sensitive, and a key put twice keeps only the class from the
     * later put. The field is public, static and not final, so other code can read, change or
     * reassign it directly. getTableMap and getTableClass read the field afresh on each call, so
     * they see any such change. HashMap is not synchronized, so a caller that writes to it while
     * others read needs its own locking.
     */
    public static HashMap<String, Class<?>> protocolClasses;
    /**
     * Ordered list of names, kept apart from the map and filled only after the last put. Every
     * name added below is also a key in protocolClasses, so getTableClass finds a class for each
     * of them; the reverse does not hold, since most keys are never listed. ArrayList keeps
     * insertion order and accepts duplicates, so adding a name that is already present would make
     * it appear twice in getTableNames.
     */
    public static List<String> protocolNames;

    static {
        // The map must exist before the first put. If this assignment moved below the puts, the
        // first put would throw NullPointerException, class initialization would fail with
        // ExceptionInInitializerError, and later uses of the class would get NoClassDefFoundError.
        // With roughly three hundred puts, the default capacity of 16 and the load factor of 0.75,
        // the table doubles several times during this block. It ends at 512 buckets, because 256
        // buckets allow only 192 entries before a resize.
        protocolClasses = new HashMap<String, Class<?>>();
        // The list is created here but filled only after the last put. Nothing reads it in
        // between, so its creation only has to precede the first add.
        protocolNames = new ArrayList<String>();
        // Each put pairs a name with a class literal. A class literal does not initialize the
        // class, so none of the registered classes' static initializers run while this block fills
        // the map. HashMap ignores insertion order, so where a new entry is placed in this block
        // changes neither lookup nor iteration.
        protocolClasses.put("CLIENT_TOOLBAR_TYPE", ToolbarTypeProtocol.class );
        // The OCR-prefixed keys are spread across the block (CLIENT_OCR_ERASURE, its _RESULT and
        // _EXPORT forms, CLIENT_OCR_SCAN with the same two suffixes, CLIENT_OCR_PRINT and
        // CLIENT_OCR_REC). Each key resolves on its own: looking up CLIENT_OCR_ERASURE returns
        // OcrErasureExecutor, never the result or export class.
        protocolClasses.put("CLIENT_OCR_ERASURE_RESULT", OcrErasureResultExecutor.class );
        protocolClasses.put("CLIENT_OPEN_SCHEDULE", ScheduleProtocol.class );
        protocolClasses.put("CLIENT_OPEN_LIVE", OpenLiveProtocol.class );
        // Values come from several packages, not only the jsprotocal tree: app.webbridge here, and
        // elsewhere aichat, ocr, app.protocol, app.jsbridge, recommend.protocol, webapp.home and
        // webapp.protocol.live. Class<?> accepts any of them, and nothing here checks that a class
        // has the shape the caller expects. A class of the wrong kind would only show up as a
        // problem where the caller uses it.
        protocolClasses.put("CLIENT_SELECT_CLOUDRES", CloudSelectProtocol.class );
        protocolClasses.put("CLIENT_AICHAT_APP", AiChatAppExecutor.class );
        protocolClasses.put("CLIENT_WRITE_COMMENT", WriteCommentProtocol.class );
        protocolClasses.put("CLIENT_STATUS_BAR_HEIGHT", StatusBarHeightProtocol.class );
        protocolClasses.put("CLIENT_UPLOAD_MEDIA_PROGRESS", UploadMediaProgressProtocol.class );
        protocolClasses.put("CLIENT_OPEN_WIFIPUNCHCLOCK", WifiPunchClockProtocol.class );
        protocolClasses.put("CLIENT_CUSTOM_MENU", CustomMenuProtocol.class );
        protocolClasses.put("CLIENT_OPEN_COURSE_CHAPTER", OpenCourseChapterProtocol.class );
        // Several keys lack the CLIENT_ prefix, this one among them. Lookup applies no prefix
        // rule, so a sender must use the string exactly as it is stored here.
        protocolClasses.put("ZHUANTI_TURN_PAGE", TurnPageProtocol.class );
        // Registered like every other entry, and its name is also added to protocolNames. Each
        // class here whose name contains Deprecated has its key in that list. The list also holds
        // keys of classes without that word, such as CLIENT_RES_BOOKMARK, so membership in the
        // list does not follow from the class name.
        protocolClasses.put("CLIENT_PROJECTOR_FILE", DeprecatedProjectorFileProtocol.class );
        protocolClasses.put("CLIENT_OPEN_ABOUTUSER_USAGELOG", OpenUserUsageLogProtocol.class );
        protocolClasses.put("CLIENT_SCREEN_CAST_EVENT", ScreenCastEventProtocol.class );
        protocolClasses.put("CLIENT_THIRD_LOGIN", ThirdLoginProtocol.class );
        protocolClasses.put("CLIENT_LOGIN_STATUS", LoginStatusProtocol.class );
        protocolClasses.put("CLIENT_OUTPUT_CHAPTER", OutputChapterProtocol.class );
        // Classes from the metting package, such as CxMeeting, have no Protocol or Executor
        // suffix. The table puts no rule on class names; only the key string decides what
        // getTableClass returns.
        protocolClasses.put("CLIENT_CXMEETING", CxMeeting.class );
        protocolClasses.put("CLIENT_OPEN_ABOUTUSER_COLLECTION", OpenUserCollectionProtocol.class );
        protocolClasses.put("CLIENT_ATTACHMENT_SELECTED", AttachmentSelectedProtocol.class );
        // The key is stored as CLINET_SELECT_PERSON. getTableClass("CLIENT_SELECT_PERSON") returns
        // null, because the map matches the whole string and holds no key in that form.
        protocolClasses.put("CLINET_SELECT_PERSON", SelectPersonProtocol.class );
        protocolClasses.put("CLIENT_LOGOUT", LogoutProtocol.class );
        protocolClasses.put("CLIENT_OPEN_GROUP", GroupProtocol.class );
        protocolClasses.put("CLIENT_OPEN_TEACH_PLAN", OpenTeachPlanProtocol.class );
        protocolClasses.put("CLIENT_DISMISS_MESSAGE", DismissMessageProtocol.class );
        // The teacher and student YunNan course executors sit under two separate keys, the second
        // one further down. A lookup with one key never returns the other class, even though the
        // two strings share most of their text.
        protocolClasses.put("CLIENT_OPEN_YUNNAN_COUNTRY_TEACHER_COURSE", OpenYunNanCountryTeacherCourseExecutor.class );
        protocolClasses.put("CLIENT_TOOLBAR_COLOR", ToolbarColorProtocol.class );
        protocolClasses.put("CLIENT_MONITOR_TOP_VIEW", MonitorTopViewProtocol.class );
        protocolClasses.put("CLIENT_SCREEN_STATE", ScreenStateProtocol.class );
        protocolClasses.put("CLIENT_PHOTO_OCR", PhotoOcrProtocol.class );
        protocolClasses.put("CLIENT_SAFE_FLAGS", SafeFlagsProtocol.class );
        protocolClasses.put("CLIENT_DISPLAY_MESSAGE", DisplayMessageProtocol.class );
        protocolClasses.put("CLIENT_OPEN_TOPIC", TopicProtocol.class );
        // Also added to protocolNames, so a caller iterating getTableNames reaches
        // CLIENT_MEETING_RECORD_ACTIONS and can resolve it to MeetingRecordActions through this
        // map.
        protocolClasses.put("CLIENT_MEETING_RECORD_ACTIONS", MeetingRecordActions.class );
        protocolClasses.put("CLIENT_UPDATE_RESOURCE", UpdateResourceExecutor.class );
        protocolClasses.put("CLIENT_STUDENT_SHOW", StudentShowProtocol.class );
        protocolClasses.put("CLIENT_APP_SUBSCRIPTION_STATUS", AppSubscriptionStatusExecutor.class );
        protocolClasses.put("CLIENT_OPEN_GET_FLOATSTATE", GetFloatStateProtocol.class );
        protocolClasses.put("CLIENT_CHAPTER_CHANGE_PAGE", ChapterChangePageProtocol.class );
        protocolClasses.put("CLIENT_OPEN_GROUPLIST", GroupListProtocol.class );
        protocolClasses.put("CLIENT_VIDEO_PLAYER", VideoPlayerProtocol.class );
        protocolClasses.put("CLIENT_OCR_ERASURE", OcrErasureExecutor.class );
        protocolClasses.put("CLIENT_USER_SUBJECTS", UserSubjectsProtocol.class );
        protocolClasses.put("CLIENT_WEB_LIFECYCLE", WebLifecycleProtocol.class );
        protocolClasses.put("CLIENT_TOP_RECENT_RECORD", TopRecentRecordProtocol.class );
        protocolClasses.put("CLIENT_CHAPTER_OPTION", ChapterOptionProtocol.class );
        // Key text and class name often diverge, as with CLIENT_TEACHER_OPEN_WORKOREXAM and
        // TeacherExamProtocol. Searching by class name will not reveal which string a sender uses;
        // this block is the one place where the two are paired.
        protocolClasses.put("CLIENT_TEACHER_OPEN_WORKOREXAM", TeacherExamProtocol.class );
        protocolClasses.put("CLIENT_SCREEN_RECORDER_STATUS", ScreenRecorderStatusProtocol.class );
        protocolClasses.put("CLIENT_SUBSCRIPTION_MARKET", SubscriptionMarketProtocol.class );
        protocolClasses.put("CLIENT_AUDIO_RECORD", AudioRecordProtocol.class );
        protocolClasses.put("CLIENT_OPEN_ABOUTUSER_FOCUSON", OpenUserFocusOnProtocol.class );
        protocolClasses.put("CLIENT_TOOLBAR_TITLE", ToolbarTitleProtocol.class );
        // CLIENT_OPEN_EDITOR_COMMON_PANNEL and CLIENT_EDITOR_A_PANNEL_STATUS both store the
        // spelling PANNEL. A sender has to match that spelling, because
        // CLIENT_OPEN_EDITOR_COMMON_PANEL would return null.
        protocolClasses.put("CLIENT_OPEN_EDITOR_COMMON_PANNEL", OpenEditorCommonPanelExecutor.class );
        protocolClasses.put("CLIENT_WEBPAGE_INFOLDER", InFolderWebpageProtocol.class );
        protocolClasses.put("CLIENT_FILEINPUTTYPE", FileInputTypeProtocol.class );
        protocolClasses.put("CLIENT_OPEN_VIDEO_EDIT", OpenVideoEditProtocol.class );
        protocolClasses.put("CLIENT_EXIT_LEVEL", ExitLevelProtocol.class );
        protocolClasses.put("CLIENT_SHAKE_STATUS", ShakeStatusProtocol.class );
        // Stored as CLIENT_CHAPTER_TRANSFOR, while the class is ChapterTransferProtocol. Lookups
        // go by the stored string, so changing it here changes what senders must pass.
        protocolClasses.put("CLIENT_CHAPTER_TRANSFOR", ChapterTransferProtocol.class );
        protocolClasses.put("CLIENT_CUSTOM_STATUSBAR", CustomStatusBarProtocol.class );
        protocolClasses.put("CLIENT_EXAM_LIVE_CONTROL", LiveControlProtocol.class );
        protocolClasses.put("CLIENT_OPEN_COOPERATE_EDITOR", OpenCooperateEditorProtocol.class );
        protocolClasses.put("CLIENT_SEAT_RESERVE_SIGN_IN", SeatReserveSignInExecutor.class );
        // CLIENT_ANDROID_BACK_INTERCEPT and CLIENT_ANDROID_INPUT_MODE carry an extra ANDROID_
        // segment that the other keys lack. The segment matters only as part of the exact string.
        protocolClasses.put("CLIENT_ANDROID_BACK_INTERCEPT", BackInterceptProtocol.class );
        protocolClasses.put("CLIENT_BARCODE_SCANNER", BarcodeScannerProtocol.class );
        protocolClasses.put("CLIENT_CREATE_SPECIAL", CreateSpecialProtocol.class );
        protocolClasses.put("CLIENT_WEB_EXTRAINFO", WebExtraInfoProtocol.class );
        protocolClasses.put("CLIENT_POST_DATAINFO", DeprecatedDataInfoProtocol.class );
        protocolClasses.put("CLIENT_SHOW_KEYBOARD", ShowKeyboardProtocol.class );
        protocolClasses.put("CLIENT_OPEN_LIVE_NATIVEUI", LiveNativeUiProtocol.class );
        protocolClasses.put("CLIENT_CONTROL_FLOATSHOW", FloatShowProtocol.class );
        protocolClasses.put("CLIENT_WRITE_TOPIC", WriteTopicProtocol.class );
        protocolClasses.put("CLIENT_OPEN_CONTACTS", OpenContactsProtocol.class );
        protocolClasses.put("CLIENT_OTHERS_LOGIN", OtherLoginProtocol.class );
        protocolClasses.put("CLIENT_OPEN_NOTICE_LIST", OpenNoticeListProtocol.class );
        protocolClasses.put("CLIENT_BACK_HOME", BackHomeProtocol.class );
        // FORWORD_COURSE_INFO has no CLIENT_ prefix and keeps the spelling FORWORD.
        // ForwardCourseInfoProtocol is reached only through that exact string.
        protocolClasses.put("FORWORD_COURSE_INFO", ForwardCourseInfoProtocol.class );
        protocolClasses.put("CLIENT_OCR_SCAN_EXPORT", OcrScanExportExecutor.class );
        protocolClasses.put("CLIENT_FULL_SCREEN", FullScreenProtocol.class );
        protocolClasses.put("CLIENT_OPEN_ABOUTUSER", OpenUserProtocol.class );
        protocolClasses.put("CLIENT_OPEN_CREATE_TOPIC", OpenCreateTopicProtocol.class );
        protocolClasses.put("CLIENT_PHONE_ENVIRONMENT_CHECK", PhoneEnvironmentProtocol.class );
        protocolClasses.put("CLIENT_REPLY_MINE", ReplyMineProtocol.class );
        protocolClasses.put("CLIENT_OPEN_CURRICULUM", CurriculumProtocol.class );
        protocolClasses.put("CLIENT_LOGIN", LoginProtocol.class );
        protocolClasses.put("CLIENT_OPEN_YUNNAN_COUNTRY_STUDENT_COURSE", OpenYunNanCountryStudentCourseExecutor.class );
        // CLIENT_RESCOMMENT_EDIT resolves to EditTopicProtocol, not to any class with Comment in
        // its name. CLIENT_WRITE_COMMENT, near the top of the block, resolves to
        // WriteCommentProtocol.
        protocolClasses.put("CLIENT_RESCOMMENT_EDIT", EditTopicProtocol.class );
        protocolClasses.put("CLIENT_EXIT_COURSE", ExitCourseProtocol.class );
        // CLIENT_SPEED_LESSON_AUDIO_STATUS resolves to AudioStatusProtocol from
        // webapp.protocol.live. CLIENT_AUDIO_STATE resolves to the separate AudioStateProtocol
        // from the media package, so the two status-like keys never share a class.
        protocolClasses.put("CLIENT_SPEED_LESSON_AUDIO_STATUS", AudioStatusProtocol.class );
        protocolClasses.put("CLIENT_GET_RECOMMEND_CONFIG", RecommendConfigProtocol.class );
        protocolClasses.put("CLIENT_OPEN_MYLESSONRES", OpenMyLessonResProtocol.class );
        protocolClasses.put("CLIENT_OPEN_REMIND", DeprecatedRemindExecutor.class );
        protocolClasses.put("CLIENT_REMOVE_RES", RemoveResProtocol.class );
        protocolClasses.put("CLIENT_DEL_RECENTLY", DeleteRecentProtocol.class );
        protocolClasses.put("CLIENT_SWIPE_EXIT", SwipeExitProtocol.class );
        protocolClasses.put("CLIENT_OPEN_COOPERATE_NOTE_FOLDER", OpenCooperateNoteFolderProtocol.class );
        protocolClasses.put("CLIENT_GET_IP", GetIpProtocol.class );
        // Example of near-identical keys: getTableClass("CLIENT_CONTROL_VOICE_LIVE") returns
        // VoiceLiveControlProtocol, while getTableClass("CLIENT_VOICE_LIVE_CONTROL"), registered
        // further down, returns VoiceLiveControlProtocol2. The strings differ only in word order,
        // and one never resolves to the other's class.
        protocolClasses.put("CLIENT_CONTROL_VOICE_LIVE", VoiceLiveControlProtocol.class );
        protocolClasses.put("CLIENT_VOICE_LIVE_STATUS", VoiceLiveStatusProtocol.class );
        protocolClasses.put("CLIENT_GET_FRIEND_INFO", GetFriendInfoProtocol.class );
        protocolClasses.put("CLIENT_RECENT_RECORD_STATUS", ClientRecentRecordStatusJsExecutor.class );
        protocolClasses.put("CLIENT_INTERNATIONAL_PHONE", InternationalPhoneProtocol.class );
        protocolClasses.put("CLIENT_SEARCH_NOTE_LOCAL_DATA_VIEW", SearchNoteLocalDataViewProtocol.class );
        protocolClasses.put("CLIENT_OPEN_CLASSICAL_COURSE", OpenClassicalCourseProtocol.class );
        protocolClasses.put("CLIENT_PREVIEW_IMAGES", PreviewImagesProtocol.class );
        protocolClasses.put("CLIENT_OPEN_RES", OpenResourceProtocol.class );
        protocolClasses.put("CLIENT_OPEN_ABOUTUSER_TOPICS", AboutUserTopicsProtocol.class );
        protocolClasses.put("CLIENT_BOOKS_ON_SHELF", BooksOnShelfProtocol.class );
        protocolClasses.put("CLIENT_FORCE_ORIENTATION", ForceOrientationProtocol.class );
        protocolClasses.put("CLIENT_OPEN_TEACHER_TASK_LIST", OpenTeacherTaskListProtocol.class );
        protocolClasses.put("CLIENT_COURSE_SHARED_LIB", CourseSharedLibProtocol.class );
        protocolClasses.put("CLIENT_NOTE_CHECK_DRAFT", NoteCheckDraftProtocol.class );
        protocolClasses.put("CLIENT_OCR_SCAN", OcrScanExecutor.class );
        protocolClasses.put("CLIENT_MEDIA_SCREEN_CAST", MediaScreenCastProtocol.class );
        protocolClasses.put("CLIENT_SAVE_IMAGE", SaveImageProtocol.class );
        protocolClasses.put("CLIENT_CUSTOM_TOPBTN", CustomTopButtonProtocol.class );
        protocolClasses.put("CLIENT_OPEN_ATTENDANCE_STATISTICS", AttendanceStatisticsProtocol.class );
        protocolClasses.put("CLIENT_OPEN_PACKET", OpenPacketProtocol.class );
        protocolClasses.put("CLIENT_VIDEO_PLAYER_EXTEND", VideoPlayerExtendProtocol.class );
        protocolClasses.put("CLIENT_ALERT_ACTION_SHEET", ActionSheetProtocol.class );
        protocolClasses.put("CLIENT_SPEECH_RECOGNIZER", SpeechRecognizerProtocol.class );
        protocolClasses.put("CLIENT_OPEN_DISCUSS_TASK", OpenDiscussTaskProtocol.class );
        protocolClasses.put("CLIENT_AUDIO_STATE", AudioStateProtocol.class );
        protocolClasses.put("CLIENT_UPDATE_NOTICE_LIST", UpdateNoticeListExecutor.class );
        protocolClasses.put("CLIENT_OCR_ERASURE_EXPORT", OcrErasureExportExecutor.class );
        protocolClasses.put("CLIENT_DOWNLOAD_BOOK", DownloadBookProtocol.class );
        protocolClasses.put("CLIENT_REFRESH_STATUS", RefreshStatusProtocol.class );
        protocolClasses.put("CLIENT_CREATE_GROUP", CreateGroupProtocol.class );
        protocolClasses.put("CLIENT_ONLINE_BOOK_RECORD", OnlineBookRecordProtocol.class );
        protocolClasses.put("CLIENT_ABANDON_FLAG", AbandonFlagProtocol.class );
        protocolClasses.put("CLIENT_ACCESSIBILITY_STATUS", AccessibilityStatusProtocol.class );
        protocolClasses.put("CLIENT_ANDROID_INPUT_MODE", InputModeProtocol.class );
        protocolClasses.put("CLIENT_AUDIO_PLAYER", AudioPlayerProtocol.class );
        protocolClasses.put("CLIENT_SELECT_RES", SelectResProtocol.class );
        // The names cross over between two pairs. CLIENT_CLASS_GROUP_TASK maps to
        // OpenGroupTaskProtocol, and CLIENT_OPEN_GROUP_TASK maps to GroupTaskProtocol. Only
        // CLIENT_OPEN_GROUP_TASK is added to protocolNames. Check both entries before editing
        // either.
        protocolClasses.put("CLIENT_CLASS_GROUP_TASK", OpenGroupTaskProtocol.class );
        protocolClasses.put("CLIENT_UPLOAD_MEDIA_DATA", UploadMediaDataProtocol.class );
        // The CLIENT_RICHEIDTOR_ keys (EDIT_MENU, EDIT_DONE, CREATE) share that stored spelling,
        // while CLIENT_COMMON_RICHEDITOR is spelled differently. Each must be sent exactly as
        // stored to resolve.
        protocolClasses.put("CLIENT_RICHEIDTOR_EDIT_MENU", EditMenuProtocol.class );
        protocolClasses.put("CLIENT_CHOOSE_IMAGE", ChooseImageProtocol.class );
        protocolClasses.put("CLIENT_OPEN_COURSE_KNOWLEDGE", OpenCourseKnowledgeProtocol.class );
        protocolClasses.put("CLIENT_CHANGE_OVERLAY_EVENT", ChangeOverlayEventProtocol.class );
        protocolClasses.put("CLIENT_RES_PUBLISH", ResPublishProtocol.class );
        protocolClasses.put("CLIENT_COMMON_ATTACHMENT_TRANSFER", AttachmentTransferProtocol.class );
        protocolClasses.put("CLIENT_GET_RECENT_RECORD", GetRecentRecordProtocol.class );
        protocolClasses.put("CLIENT_OPEN_USERINFO", UserInfoProtocol.class );
        protocolClasses.put("CLIENT_SUBSCRIBE_RES", SubscribeResExecutor.class );
        protocolClasses.put("CLIENT_OPEN_ACTIVE_REPOSITORY", OpenActiveRepositoryProtocol.class );
        protocolClasses.put("CLIENT_SNAPSHOT", SnapshotProtocol.class );
        protocolClasses.put("CLIENT_CHECK_SUMMARY_DRAFT", CheckSummaryDraftProtocol.class );
        protocolClasses.put("CLIENT_UNLOCK_SAFE_FILTER", UnlockSafeFilterProtocol.class );
        protocolClasses.put("CLIENT_EXIT_WEBAPP", ExitWebAppProtocol.class );
        protocolClasses.put("CLIENT_CHANGE_CODE", ChangeCodeProtocol.class );
        protocolClasses.put("CLIENT_OPEN_BOOK_DETAIL", OpenBookDetailProtocol.class );
        protocolClasses.put("CLIENT_OPEN_ABOUTUSER_SUBRES", AboutUserSubresProtocol.class );
        protocolClasses.put("CLIENT_OPEN_CHAT", OpenChatProtocol.class );
        protocolClasses.put("CLIENT_GET_KETANGDUMPLOGS", GetKetangDumpLogs.class );
        protocolClasses.put("CLIENT_TRIGGER_REPLY_INPUT", TriggerReplyInputProtocol.class );
        protocolClasses.put("CLIENT_OPEN_CLOUD_OTHERS_FOLDER", OpenOthersFolderProtocol.class );
        protocolClasses.put("CLIENT_RICHEIDTOR_EDIT_DONE", EditDoneProtocol.class );
        protocolClasses.put("CLIENT_OCR_SCAN_RESULT", OcrScanResultExecutor.class );
        protocolClasses.put("CLIENT_OPEN_ABOUTUSER_FOCUS", OpenUserFocusProtocol.class );
        protocolClasses.put("CLIENT_SCREEN_RECORDER", ScreenRecorderProtocol.class );
        protocolClasses.put("CLIENT_SCREEN_LOCK", ScreenLockProtocol.class );
        protocolClasses.put("CLIENT_CHANGE_STATUS_BAR_COLOR", StatusBarColorProtocol.class );
        protocolClasses.put("CLIENT_SHOW_PETAL", ShowPetalProtocol.class );
        protocolClasses.put("CLIENT_LOGIN_RECORD", LoginRecordProtocol.class );
        protocolClasses.put("CLIENT_FACE_COLLECTION", FaceCollectionProtocol.class );
        protocolClasses.put("CLIENT_OPEN_SUMMARY_DRAFT_LIST", OpenSummaryDraftListProtocol.class );
        // COURSE_STOP_PROJECTOR and COURSE_START_PROJECTOR begin with COURSE_ rather than CLIENT_.
        // Both also appear in protocolNames, where the exact same strings have to be used for the
        // list and the map to match.
        protocolClasses.put("COURSE_STOP_PROJECTOR", DeprecatedCourseStopProjectorProtocol.class );
        protocolClasses.put("CLIENT_ACTION_EVENT", ActionEventProtocol.class );
        protocolClasses.put("CLIENT_EDITOR_A_PANNEL_STATUS", EditorPanelStatusExecutor.class );
        protocolClasses.put("CLIENT_OPEN_NOTE_FOLDER", OpenNoteFolderProtocol.class );
        protocolClasses.put("CLIENT_START_KETANGRECORDING", StartKetangRecording.class );
        protocolClasses.put("CLIENT_START_WISDOM_SCREEN", StartWisdomScreen.class );
        protocolClasses.put("CLIENT_OPEN_WATERMARK", OpenWatermarkProtocol.class );
        protocolClasses.put("CLIENT_ADDTO_GROUP", AddToGroupProtocol.class );
        protocolClasses.put("CLIENT_OPEN_EMAIL", EmailDeprecatedProtocol.class );
        protocolClasses.put("CLIENT_SYNC_RECENT_USE", SyncRecentUseExecutor.class );
        protocolClasses.put("CLIENT_SELECT_NOTE", SelectNoteProtocol.class );
        protocolClasses.put("CLIENT_GET_USER_GROUPS", UserGroupsProtocol.class );
        protocolClasses.put("CLIENT_SHOW_CUSTOM_KEYBOARD", CustomKeyboardProtocol.class );
        protocolClasses.put("CLIENT_BEGIN_PROJECTOR", DeprecatedBeginProjectorProtocol.class );
        protocolClasses.put("CLIENT_SEND_AFFAIR", SendAffairExecutor.class );
        protocolClasses.put("CLIENT_OPEN_TOPIC_FOLDER", TopicFolderProtocol.class );
        protocolClasses.put("CLIENT_OPERATE_FRIEND", OperateFriendProtocol.class );
        protocolClasses.put("CLIENT_SETTING_CONFIG", SettingConfigProtocol.class );
        protocolClasses.put("CLIENT_USER_SUBSCRIBES", UserSubscribesProtocol.class );
        protocolClasses.put("CLIENT_VOLUME_CONTROL", VolumeControlProtocol.class );
        // CLIENT_TEACHER_OPEN_COMPLETE_PROCESS resolves to OpenHomeworkStudentsProtocol. A search
        // by either the key or the class name finds the other only through this line.
        protocolClasses.put("CLIENT_TEACHER_OPEN_COMPLETE_PROCESS", OpenHomeworkStudentsProtocol.class );
        protocolClasses.put("CLIENT_SHOW_FLOAT_BALL", ShowFloatBallProtocol.class );
        protocolClasses.put("CLIENT_OPEN_ONEKEYOPERATION", OpenOneKeyOperationProtocol.class );
        // HomepageParamsExecutor comes from webapp.home, outside the jsprotocal packages. The
        // import block is where its package is fixed, so moving that class means changing the
        // import, not this put.
        protocolClasses.put("CLIENT_HOMEPAGE_PARAMS", HomepageParamsExecutor.class );
        protocolClasses.put("CLIENT_EXIT_ALL", ExitAllProtocol.class );
        protocolClasses.put("CLIENT_OPEN_GROUP_TASK", GroupTaskProtocol.class );
        protocolClasses.put("CLIENT_OPEN_MY_NOTE_LIST", OpenMyNoteListProtocol.class );
        protocolClasses.put("CLIENT_GET_COURSE_LIST", GetCourseListProtocol.class );
        protocolClasses.put("CLIENT_SAVE_OTHERRESOURCE_NOTE", SaveOtherResourceNoteProtocol.class );
        protocolClasses.put("CLIENT_OPEN_WEBSOCKET", OpenWebSocketProtocol.class );
        protocolClasses.put("CLIENT_IMPORT_TO_COURSE", ImportToCourseProtocol.class );
        protocolClasses.put("CLIENT_CAN_PAY", CanPayProtocol.class );
        protocolClasses.put("CLIENT_WRITE_NOTE_COMMON", WriteNoteCommonProtocol.class );
        protocolClasses.put("CLIENT_SCREEN_CAST_STATUS", ScreenCastStatusProtocol.class );
        protocolClasses.put("CLIENT_OPEN_CONVERSATION_CHAT_RECORD", OpenConversationChatRecordProtocol.class );
        protocolClasses.put("CLIENT_GYROSCOPE_ROTATE_CHANGE", GyroscopeRotateProtocol.class );
        protocolClasses.put("CLIENT_OPEN_AIASSISTANT", AiAssistantProtocol.class );
        // Listed first in protocolNames. The key has no Deprecated in it, but its class
        // DeprecatedPayProtocol does.
        protocolClasses.put("CLIENT_OPEN_PAY", DeprecatedPayProtocol.class );
        protocolClasses.put("CLIENT_LESSON_CHOOSECHPATER", LessonChooseChapterProtocol.class );
        protocolClasses.put("CLIENT_SELECT_GROUP", SelectGroupProtocol.class );
        protocolClasses.put("CLIENT_OCR_PRINT", OcrPrintExecutor.class );
        protocolClasses.put("CLIENT_SHOW_MENU", ShowMenuProtocol.class );
        protocolClasses.put("CLIENT_COMMON_RICHEDITOR", CommonRichEditorProtocol.class );
        protocolClasses.put("CLIENT_STUDENT_FEITU_SHOW", FeituShowProtocol.class );
        protocolClasses.put("CLIENT_OPEN_LOG_LIST", OpenLogListProtocol.class );
        protocolClasses.put("CLIENT_OPEN_HYNOTE", OpenHyNoteProtocol.class );
        protocolClasses.put("CLIENT_OPEN_NOTE_DETAIL", OpenNoteDetailProtocol.class );
        protocolClasses.put("COURSE_START_PROJECTOR", DeprecatedCourseStartProjectorProtocol.class );
        protocolClasses.put("CLIENT_CLASSICAL_COURSE_DOWNLOADED", ClassicalCourseDownloadedProtocol.class );
        protocolClasses.put("CLIENT_OPEN_CLASSMANAGER", OpenClassManagerProtocol.class );
        protocolClasses.put("CLIENT_CHOOSE_CONTACT", ChooseContactProtocol.class );
        protocolClasses.put("CLIENT_SEND_REDPACKET", RedPacketProtocol.class );
        protocolClasses.put("CLIENT_OPEN_REPORT_PAGE", OpenReportPageProtocol.class );
        protocolClasses.put("CLIENT_GET_ONLINELESSON_STATUS", GetOnlineLessonStatus.class );
        protocolClasses.put("CLIENT_AUDIO_CONTROL", AudioControlProtocol.class );
        protocolClasses.put("CLIENT_RICHEIDTOR_CREATE", RichEditorCreateProtocol.class );
        protocolClasses.put("CLIENT_OPEN_NOTICE_BYID", OpenNoticeByIdProtocol.class );
        protocolClasses.put("CLIENT_OPEN_COURSE_CHAT", OpenCourseChatProtocol.class );
        protocolClasses.put("CLIENT_OPEN_SEND_NOTICE", OpenSendNoticeProtocol.class );
        // Stored as CLINE_WIDH_LAKALA_BAND, with neither the CLIENT_ prefix nor the usual word
        // forms. LakalaBandExecutor is reachable only with that exact string.
        protocolClasses.put("CLINE_WIDH_LAKALA_BAND", LakalaBandExecutor.class );
        protocolClasses.put("CLIENT_NETWORK_STATUS", NetworkStatusProtocol.class );
        protocolClasses.put("CLIENT_GET_CXMEETING_MESSAGE", GetCxMeetingMessage.class );
        protocolClasses.put("CLIENT_OPEN_CHOOSE_SEAT", ChooseSeatProtocol.class );
        protocolClasses.put("CLIENT_SCREEN_CAST_STATUS_CHANGED", ScreenCastStatusChangedProtocol.class );
        protocolClasses.put("CLIENT_EDITOR_CHANGE_MEDIA_TITLE", MediaTitleEditProtocol.class );
        protocolClasses.put("CLIENT_DOWNLOAD_CLASSICAL_COURSE", DownloadClassicalCourseProtocol.class );
        protocolClasses.put("CLIENT_OPEN_MYRES", OpenMyResProtocol.class );
        protocolClasses.put("CLIENT_FACE_REC", FaceRecProtocol.class );
        protocolClasses.put("CLIENT_SPECIAL_EDIT", SpecialEditProtocol.class );
        protocolClasses.put("CLIENT_OCR_REC", OcrRecExecutor.class );
        protocolClasses.put("CLIENT_TRANSFER_INFO", TransferInfoExecutor.class );
        protocolClasses.put("CLIENT_OPEN_ABOUTUSER_SHARENOTES", OpenAboutUserShareNotesProtocol.class );
        protocolClasses.put("CLIENT_WRITE_TEACH_PLAN", WriteTeachPlanProtocol.class );
        protocolClasses.put("CLIENT_SEARCH_LOCAL_DATA_LIST", LocalDataSearchProtocol.class );
        // CLIENT_BIND_XUEHAO resolves to BindAccountProtocol. The key word is kept as it stands,
        // and senders must pass it unchanged.
        protocolClasses.put("CLIENT_BIND_XUEHAO", BindAccountProtocol.class );
        protocolClasses.put("CLIENT_ADD_MEMBER", DeprecatedAddMemberProtocol.class );
        protocolClasses.put("CLIENT_SHOW_RESOURCE_QR_CODE", ShowResourceQrCodeExecutor.class );
        protocolClasses.put("CLIENT_EDIT_IMAGE", EditImageProtocol.class );
        protocolClasses.put("CLIENT_ICLASS_OPT_LOG", IclassOptLogProtocol.class );
        protocolClasses.put("CLIENT_SEGMENT_CONTROL", SegmentControlExecutor.class );
        protocolClasses.put("CLIENT_RES_SUBSCRIPTION_STATUS", ResSubscriptionStatusProtocol.class );
        protocolClasses.put("CLIENT_CHOOSE_ALLTYPE", ChooseAllTypeProtocol.class );
        protocolClasses.put("CLIENT_USER_LOCATION", UserLocationProtocol.class );
        protocolClasses.put("CLIENT_OPEN_URL", OpenUrlExecutor.class );
        protocolClasses.put("CLIENT_SHOW_MESSAGE", ShowMessageProtocol.class );
        protocolClasses.put("CLIENT_OPEN_ABOUTUSER_GROUPS", AboutUserGroupsProtocol.class );
        protocolClasses.put("CLIENT_GET_IMGROUP_PERSONS", GetImGroupPersonsProtocol.class );
        protocolClasses.put("CLIENT_FACE_RECOGNITION_BLINK", FaceRecognitionExecutor.class );
        protocolClasses.put("CLIENT_CHOOSE_NEWCONTACT", ChooseNewContactProtocol.class );
        protocolClasses.put("CLIENT_PROXY_UPLOADFILE", UploadFileProtocol.class );
        protocolClasses.put("CLIENT_CXMEETING_SET_VIRTUALVIEW", CxMeetingSetVirtualView.class );
        protocolClasses.put("CLIENT_STOP_PROJECTOR", DeprecatedStopProjectorProtocol.class );
        protocolClasses.put("CLIENT_OPEN_ABOUTUSER_READTIME", OpenUserReadTimeProtocol.class );
        protocolClasses.put("CLIENT_OPEN_SEND_SUMMARY", OpenSendSummaryExecutor.class );
        protocolClasses.put("CLIENT_CHOOSE_STRUCTURE", ChooseStructureProtocol.class );
        // CLIENT_SELECT_OPTION_BAR resolves to BottomPanelProtocol, and CLIENT_COURSE_OPTION_PANEL
        // resolves to CoursePanelProtocol. Both classes come from the panel package, while the key
        // words do not mention a panel in the same way.
        protocolClasses.put("CLIENT_SELECT_OPTION_BAR", BottomPanelProtocol.class );
        protocolClasses.put("CLIENT_VR_COMPONENT", VrComponentProtocol.class );
        protocolClasses.put("CLIENT_TEST_CALL", TestCallProtocol.class );
        protocolClasses.put("CLIENT_CLOSE_KETANGFEEDBACK", CloseKetangFeedback.class );
        // CLIENT_CHECK_URL_TYPE resolves to NoteSaveExamProtocol from the exam package. Key and
        // class share no words, so this entry is the only link between them.
        protocolClasses.put("CLIENT_CHECK_URL_TYPE", NoteSaveExamProtocol.class );
        protocolClasses.put("CLIENT_COURSE_OPTION_PANEL", CoursePanelProtocol.class );
        protocolClasses.put("CLIENT_VOICE_LIVE_CHECK", VoiceLiveCheckProtocol.class );
        protocolClasses.put("CLIENT_CREATE_COURSE", CreateCourseProtocol.class );
        protocolClasses.put("CLIENT_READ_BOOK", ReadBookProtocol.class );
        protocolClasses.put("CLIENT_WRITE_READNOTE", WriteReadNoteProtocol.class );
        protocolClasses.put("CLIENT_SENSOR_VIBRATOR", SensorVibratorProtocol.class );
        protocolClasses.put("CLIENT_SAVE_CLOUD", CloudSaveProtocol.class );
        protocolClasses.put("CLIENT_REFRESH_CERTIFY_STATUS", RefreshCertifyStatusProtocol.class );
        protocolClasses.put("CLIENT_OPEN_ATTACHMENT", OpenAttachmentProtocol.class );
        protocolClasses.put("CLIENT_OPEN_SUBS", OpenSubsProtocol.class );
        protocolClasses.put("CLIENT_OPEN_MY_TOPIC_LIST", MyTopicListProtocol.class );
        protocolClasses.put("CLIENT_GET_USERINFO", GetUserInfoProtocol.class );
        protocolClasses.put("CLIENT_CHOOSE_KETANGRECORDING", ChooseKetangRecordingProtocol.class );
        protocolClasses.put("CLIENT_STU_CURRICULUM_DETAIL", StudentCurriculumDetailProtocol.class );
        protocolClasses.put("CLIENT_OPEN_NOTE_FOLDER_BYTYPE", OpenNoteFolderByTypeProtocol.class );
        protocolClasses.put("CLIENT_VOICE_INPUT", VoiceInputProtocol.class );
        // CLIENT_OPEN_CLOUD_DISK resolves to OpenDalneTiaProtocol from app.webbridge. The class
        // name is used as it stands and cannot be inferred from the key.
        protocolClasses.put("CLIENT_OPEN_CLOUD_DISK", OpenDalneTiaProtocol.class );
        protocolClasses.put("CLIENT_SCREEN_CAST_CONTROL", ScreenCastControlProtocol.class );
        protocolClasses.put("CLIENT_DEVICE_ID", DeviceIdProtocol.class );
        protocolClasses.put("CLIENT_TEA_CURRICULUM_DETAIL", TeacherCurriculumDetailProtocol.class );
        protocolClasses.put("CLIENT_OPEN_FLOAT", OpenFloatProtocol.class );
        // CLIENT_SHOW_CUSTOMER_DIALOG resolves to ClazzQrCodeProtocol from the course package. Key
        // and class name are unrelated in wording.
        protocolClasses.put("CLIENT_SHOW_CUSTOMER_DIALOG", ClazzQrCodeProtocol.class );
        protocolClasses.put("CLIENT_OPEN_CHATROOM", OpenChatRoomProtocol.class );
        protocolClasses.put("CLIENT_RES_BOOKMARK", ResBookmarkProtocol.class );
        // This is the VoiceLiveControlProtocol2 side of the word-order pair described earlier. It
        // has the same Class<?> type as every other value, so nothing at compile time ties the two
        // keys together.
        protocolClasses.put("CLIENT_VOICE_LIVE_CONTROL", VoiceLiveControlProtocol2.class );
        protocolClasses.put("CLIENT_OPEN_RECENT_USE", OpenRecentUseProtocol.class );
        protocolClasses.put("CLIENT_RES_RECENTLY", RecentlyResProtocol.class );
        protocolClasses.put("CLIENT_OPEN_GROUPRES", GroupResProtocol.class );
        protocolClasses.put("CLIENT_CUSTOM_LEFTBTN", CustomLeftButtonProtocol.class );
        protocolClasses.put("CLIENT_CUSTOM_LOCATION", CustomLocationProtocol.class );
        protocolClasses.put("CLIENT_CHOOSE_KETANGUSERS", ChooseKetangUsers.class );
        protocolClasses.put("CLIENT_OPEN_DETAIL_SUMMARY", OpenDetailSummaryProtocol.class );
        protocolClasses.put("CLIENT_DOWNLOAD_SUBJECT", DownloadSubjectProtocol.class );
        protocolClasses.put("CLIENT_APP_CONFIG", AppConfigProtocol.class );
        protocolClasses.put("CLIENT_OPEN_CONTACTSDEPARTMENT", OpenContactsDepartmentProtocol.class );
        protocolClasses.put("CLIENT_GOTO_HOME_TAB", GotoHomeTabProtocol.class );
        protocolClasses.put("CLIENT_VOICE_RECORD", VoiceRecordProtocol.class );
        protocolClasses.put("CLIENT_WEB_PPTLIFECYCLE", PptLifecycleProtocol.class );
        protocolClasses.put("CLIENT_JOIN_AV_MEETING", JoinAvMeeting.class );
        protocolClasses.put("CLIENT_SORT_COMMON_USE", SortCommonUseExecutor.class );
        protocolClasses.put("CLIENT_SELECT_CHAT", SelectChatProtocol.class );
        protocolClasses.put("CLIENT_IM_ADD_PERSON_TO_GROUP", AddPersonToGroupProtocol.class );
        // Last put. The adds below store plain strings and never consult the map, so moving them
        // before or between the puts would not change either collection.
        protocolClasses.put("CLIENT_OPEN_SEARCH_UNIVERSAL", OpenSearchProtocol.class );
        // Filled in its own order, unrelated to the puts. getTableNames returns the list as built,
        // so CLIENT_OPEN_PAY comes first and CLIENT_OPEN_EMAIL last for any caller iterating it.
        // Because list and map hold separate copies of each string, renaming a listed key needs
        // the same change in both places; otherwise the listed name would no longer resolve
        // through getTableClass.
        protocolNames.add("CLIENT_OPEN_PAY");
        protocolNames.add("CLIENT_RES_BOOKMARK");
        protocolNames.add("CLIENT_GOTO_HOME_TAB");
        protocolNames.add("CLIENT_POST_DATAINFO");
        protocolNames.add("CLIENT_ADD_MEMBER");
        protocolNames.add("CLIENT_FACE_REC");
        protocolNames.add("CLIENT_TEACHER_OPEN_WORKOREXAM");
        // The OPEN form of the group-task pair is listed; CLIENT_CLASS_GROUP_TASK is not. A caller
        // walking this list therefore reaches GroupTaskProtocol, not OpenGroupTaskProtocol.
        protocolNames.add("CLIENT_OPEN_GROUP_TASK");
        protocolNames.add("CLIENT_JOIN_AV_MEETING");
        protocolNames.add("CLIENT_MEETING_RECORD_ACTIONS");
        protocolNames.add("CLIENT_OPEN_HYNOTE");
        protocolNames.add("CLIENT_OPEN_REMIND");
        protocolNames.add("CLIENT_OUTPUT_CHAPTER");
        protocolNames.add("CLIENT_OPEN_MYRES");
        // These five projector names are added one after another. In the map each of them resolves
        // to a class whose name begins with Deprecated.
        protocolNames.add("CLIENT_PROJECTOR_FILE");
        protocolNames.add("CLIENT_BEGIN_PROJECTOR");
        protocolNames.add("CLIENT_STOP_PROJECTOR");
        protocolNames.add("COURSE_START_PROJECTOR");
        protocolNames.add("COURSE_STOP_PROJECTOR");
        // Last add. CLIENT_OPEN_EMAIL resolves to EmailDeprecatedProtocol, whose class name has
        // Deprecated at the end rather than the start.
        protocolNames.add("CLIENT_OPEN_EMAIL");
    }

    /**
     * Returns the static map itself, not a copy. A put or remove by any caller changes what
     * getTableClass returns for every instance from then on. Iterating it follows HashMap's bucket
     * order, not the order of the puts.
     */
    @Override
    public HashMap<String, Class<?>> getTableMap() {
        // Reads the field at call time, so if other code has reassigned protocolClasses, the newer
        // map is returned.
        return protocolClasses;
    }

    /**
     * Resolves one name through HashMap.get, which matches by hashCode and then equals.
     * getTableClass("CLIENT_LOGIN") returns LoginProtocol.class, while "client_login" or
     * "CLIENT_LOGIN " with a trailing space returns null. A null argument also returns null, since
     * HashMap allows a null key and none was put.
     */
    @Override
    public Class<?> getTableClass(String protocolName) {
        // Returns null rather than throwing for unknown names, so the caller must check for null
        // before it uses the Class.
        return protocolClasses.get(protocolName);
    }

    /**
     * Returns the static list itself, in insertion order. A caller that adds to or removes from it
     * changes the result for every later caller, and the map is not touched.
     */
    @Override
    public List<String> getTableNames() {
        // Like getTableMap, this reads the static field on each call, so a reassignment of
        // protocolNames elsewhere shows up here at once.
        return protocolNames;
    }
}
