/*
 * Composes a notice or letter in a rich-text editor fragment, then sends it, updates an already
 * sent notice, saves it as a local draft, or, in summary mode, stores and posts it as a
 * note-backed summary. At start-up, initComponents reads the intent and temporary caches into the
 * receiver selections, the reply chain and the initial editor data, builds the fragment from a
 * Bundle, and starts a timer that asks the fragment for its data every three seconds. The fragment
 * answers through onDataLoaded: type 0 comes from back (exit decisions in sendNoticeFlow), type 1
 * from the send button (routing in retrySave), and type 2 from the timer (autosave in saveDraft).
 * Many methods share selPersonInfo/selPersonInfoCs, the sending/saving/sendPending flags, sendTime
 * and the "sendCandidate_xr" preference, where "100" selects letter mode and "0" selects notice
 * mode.
 */
package com.elnoren.mobile.notify.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.android.common.utils.CommonUtils;
import com.android.common.utils.NetworkUtils;
import com.android.common.utils.StringUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.libhtmleditor.manager.AttachmentItemFactory;
import com.elnoren.libhtmleditor.manager.CommonHtmlEditorManager;
import com.elnoren.libhtmleditor.ui.CommonHtmlEditorFragment;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.DomainSwitcher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.fanya.ui.SelClazzReceiverActivity;
import com.elnoren.mobile.fanya.ui.SelTeacherReceiverActivity;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.manager.NoteEditorDataBinder;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.notify.NoticeDraftManager;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NotifyHistory;
import com.elnoren.mobile.notify.SummaryApi;
import com.elnoren.mobile.notify.bean.ExtendParam;
import com.elnoren.mobile.notify.bean.NoticeConfig;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.notify.widget.DraftMenu;
import com.elnoren.mobile.notify.widget.DraftMenuPopup;
import com.elnoren.mobile.notify.widget.VerifyPwdPopup;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.util.AlbumBucketLoader;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Mirror;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelDataInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.bean.ContactTabConfig;
import com.elnoren.study.contacts.bean.OrgAuthDefaults;
import com.elnoren.study.contacts.manager.PickConfigManager;
import com.elnoren.study.contacts.ui.ChooseAllContactPersonnelFragment;
import com.elnoren.study.contacts.ui.ChooseContactsPersonnelActivity;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.gartetor.util.ImageLoader2;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import analytics.Analytics;
import app.htmleditor.IdentifiedBase;
import app.htmleditor.ObjectStore;
import app.chat.event.LiveEvent;
import config.AppConfig;
import notice.db.DraftNoticeDao;
import notice.db.NotifyHistoryDao;
import event.NoticeDraftRefreshEvent;
import event.RefreshListEvent;
import event.RefreshNoticeListEvent;
import app.content.GsonHolder;
import app.json.JsonUtils;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.notice.NoticeParamUtils;
import app.reminder.RemindHelper;
import selection.ContactSelectionCache;
import task.TaskCallback;
import app.util4.CommonUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly all state lives in public fields that parseIntent fills before initFragment reads them.
 * Any new intent-derived field must therefore be set in parseIntent, or in an earlier step, to
 * reach the fragment arguments.
 */
@NBSInstrumented
public class CreateNoticeEditorActivity extends BaseActivity {
	public static final String TAG = "CreateNoticeEditorActivity";

	/**
	 * Each request code is passed to startActivityForResult or FragmentLauncher and matched again
	 * in onActivityResult. The class and teacher codes are used only on the course path, where
	 * fromType is 1. The values run from 0xFF11 to 0xFF16, so no two of them collide.
	 */
	public static final int REQUEST_CLAZZ_RECEIVER = 0xFF11;
	public static final int REQUEST_TEACHER_RECEIVER = 0xFF12;
	public static final int REQUEST_RECEIVER = 0xFF13;
	public static final int REQUEST_CC_RECEIVER = 0xFF14;
	public static final int REQUEST_REMIND = 0xFF15;
	public static final int REQUEST_NOTICE_SETTINGS = 0xFF16;
	/**
	 * Compared against fromCommon, fromType, isMirror and the "isShowCs" extra, each of which
	 * treats 1 as its enabled value.
	 */
	public static final int ONE = 1;

	public ExecutorService executorService = Executors.newSingleThreadExecutor();
	/**
	 * Runs saveNoticeInfo off the main thread for callSaveDraft. With two threads, an autosave and
	 * an explicit save can overlap, which is why saveNoticeInfo assigns uuid inside a synchronized
	 * block.
	 */
	public Executor threadPool = ThreadPools.newExecutor(2);

	/**
	 * People picked in the course class or teacher pickers. buildFanyaMissionJson groups them by
	 * class id, and removeReceiver2 drops a person when the fragment removes that contact.
	 */
	public List<ContactPersonInfo> selectedPersons = new ArrayList<>();
	/**
	 * Stays -1 when the intent gives no "send_type". In updateSendTitle, 0 forces letter mode and
	 * any other value forces notice mode, overriding the fromCommon/fromType choice.
	 */
	public int sendType;
	/**
	 * When true, an edited existing notice goes through callSendFlow instead of the update
	 * request, sends its foldId, and saveNoticeInfo does not copy the notice id and idCode into
	 * the draft.
	 */
	public boolean isRetracement;
	public String focusPosition;
	/**
	 * A value of 1 switches the course tag prefix to "fyjxcourseId" and adds the mirror's mooc
	 * domain as "moocUrl" to the send parameters.
	 */
	public int isMirror = 0;
	public String fid;
	public NoticeHtmlEditorFragment editorFragment;
	/**
	 * Read from TempObjectCache under "notice", or under "noticeInfo" on the draft path. The cache
	 * entry is removed right after the read so that a later editor does not pick it up again.
	 */
	public NoticeInfo existingNotice;
	/**
	 * A deep copy of the draft, taken before parseIntent rewrites its images and reply data.
	 * submitOnClose saves this copy back, so giving up restores the draft as it was when opened.
	 */
	public NoticeInfo noticeCopy;
	public NoticeInfo replyNotice;
	/**
	 * Arguments for the editor fragment. parseIntent adds the attachments, pictures and "other"
	 * entries, and initFragment adds the rest before setArguments. Keys added after the fragment
	 * is created are never seen by it.
	 */
	public Bundle bundleS = new Bundle();
	public ArrayList<Attachment> attachments = new ArrayList<>();
	public NoticeViewModel viewModel;
	public DraftNoticeDao noticeDraftDao;
	public NotifyHistoryDao historyDao;
	public String tag;
	public String cparams;
	public boolean isSummary;
	/**
	 * draftNote is the note being written in summary mode. It may be replaced by a stored local
	 * draft with the same cid. originalNote is a deep copy, taken in parseIntent, that
	 * submitOnClose saves back when the user gives up.
	 */
	public Note draftNote;
	public Note originalNote;
	/**
	 * The local draft id for new notices. saveNoticeInfo creates it lazily, and finishWithResult
	 * and callSaveNoteDialog use it to delete the draft. It stays null if nothing was saved yet.
	 */
	public String uuid;
	/**
	 * hasSummaryUuid is true when the intent carried "summary_uuid". In that case retrySave
	 * updates the existing summary instead of sending a new one. saveNoteDraftForSend fills
	 * summaryUuid only when it is still empty.
	 */
	public boolean hasSummaryUuid;
	public String summaryUuid;
	public ArrayList<NoticeInfo> replyNotices = new ArrayList<>();
	public ArrayList<NoticePersonnelInfo> sendsPersons;
	public ArrayList<NoticePersonnelInfo> toccPersons;
	/**
	 * Becomes true at the first edit the editor reports as unsaved, so Analytics.onContentEdited
	 * fires at most once per editor session.
	 */
	public boolean editorReady;
	public int[] toolIds = null;
	public AlbumBucketLoader albumLoader;
	/**
	 * Set from the editor's content-state query in onSendStateChanged. It is true only when the
	 * editor answers the string "false". saveDraft and the exit decisions in sendNoticeFlow treat
	 * it as "content has unsaved edits".
	 */
	public boolean dirty;
	/**
	 * Initially true when there is starting or forwarded content. After that it follows each
	 * onSendStateChanged report. Together with a non-blank title it enables the send button.
	 */
	public boolean hasContent;
	/**
	 * The title the editor opens with: a course name in 《》, "Re:" + title, or a stored title.
	 * saveDraft and the course exit rule compare the live title against it to detect a change.
	 */
	public String titleText = "";
	/**
	 * initFragment passes the fragment true under "canChangeReceiver" only when this field is
	 * false and the editor is not in retraction mode.
	 */
	public boolean canChangeReceiver = true;
	public String courseId;
	public String courseName;
	public CToolbar toolbar;
	public View loadingView;
	public TextView loadingText;
	public View topCover;
	/**
	 * saving covers update and summary-edit requests, and sending covers send and summary-send
	 * requests. While either is set, handleToolbarClick ignores taps, so every failure branch of
	 * these requests clears its flag.
	 */
	public boolean saving = false;
	public boolean sending = false;
	public boolean showReplyMode;
	public Handler handler = new Handler();
	/**
	 * The autosave timer from startRefreshTimer. Each path that finishes after a successful save
	 * or send cancels it first, so no tick can request data from a closing editor.
	 */
	public Timer timer;
	/**
	 * It is 0 while the activity is resumed and holds the pause time otherwise. saveDraft drops
	 * autosaves once more than 35 seconds have passed since the pause, because the Timer keeps
	 * ticking in the background.
	 */
	public long lastPauseTime;
	public String forwardText;
	public int sourceType;
	public int fromCommon;
	public int fromType;
	public int noticeType;
	public NoticeRemindInfo remindInfo;
	/**
	 * Holds "1" for letter mode or "0" for notice mode, chosen in initSendOptions. It is
	 * overridden by a stored notice and by the settings screen, and sent as "letter_mode".
	 */
	public String letterMode = "1";
	public int allowComments;
	public int showRead;
	/**
	 * The scheduled send time in epoch milliseconds, where 0 means send immediately. Above 0,
	 * retrySave routes the send tap into a draft save that saveNoticeInfo stamps with this time.
	 */
	public long sendTime;
	/**
	 * The verification code typed into VerifyPwdPopup. It is sent as "pcode" and reset to "" when
	 * the popup closes, so only the next send carries it.
	 */
	public String pcode = "";
	/**
	 * Mirrors the fragment's setBottomVisible. While it is true, canLeave returns false and the
	 * top cover view blocks the screen.
	 */
	public boolean uploadingAttachment;
	/**
	 * Set on every send tap. While it is set, the autosave timer stops requesting data. The two
	 * error dialogs clear it so that autosave resumes after a failed send.
	 */
	public boolean sendPending;
	public String noteCid;
	public String noteBookCid;
	/**
	 * Set when a send or update finds no network and falls back to a draft. saveNoticeInfo stores
	 * it as draft_type 1.
	 */
	public boolean saveAsDraft;
	/**
	 * Comes from the "receiver_type" extra. A value of 0 opens SelReceiverActivity for picking;
	 * any other value opens the contact-personnel fragment picker instead.
	 */
	public int receiverType = 0;
	public NoticeConfig noticeConfig;
	public Bundle extrasBundle;
	public EditorData initialEditorData;
	/**
	 * Remembered on each send tap so that the retry and save buttons of the failure dialogs can
	 * replay the same editor data.
	 */
	public EditorData currentEditorData;
	/**
	 * Classes chosen in course mode. buildFanyaMissionJson adds one whole-class entry per class,
	 * and the pickers replace the list wholesale.
	 */
	public List<Clazz> clazzList = new ArrayList<>();
	public NBSTraceUnit _nbs_trace;

	/**
	 * Passes each touch to the gesture tracing hook, then dispatches it normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Swipe-back is disabled so that a swipe cannot close the editor past the exit decisions.
	 * NoticeConfig is fetched before initComponents because parseIntent writes the receiver type
	 * into it.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		SwipeBackHelper.with(this).setEnabled(false);
		setContentView(R.layout.activity_create_notice);
		noticeConfig = NoticeConfig.getInstance(this);
		initComponents();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * The order matters here. initView must run first because parseIntent sets toolbar texts.
	 * parseIntent fills fromType, bundleS and initialEditorData, which initToolIds and
	 * initFragment read. setupEditorCallback needs the fragment to exist already.
	 */
	public final void initComponents() {
		viewModel = new ViewModelProvider(this).get(NoticeViewModel.class);
		noticeDraftDao = DraftNoticeDao.getInstance(this);
		historyDao = new NotifyHistoryDao(this);
		initView();
		parseIntent();
		initToolIds();
		initFragment();
		setupEditorCallback();

		// isSummary is derived after parseIntent has settled noticeType. saveNoticeInfo and the
		// discard paths branch on it.
		if (noticeType == CommonConstants.FROM_SUMMARY) {
			isSummary = true;
		}
		startRefreshTimer();
		// Runs after initFragment so that setSendTimeAndRefresh can forward a stored schedule to
		// the fragment.
		if (noticeType == CommonConstants.FROM_DRAFT) {
			checkScheduledSend();
		}
	}

	/**
	 * Most editor callbacks are left empty. State changes arrive through onSendStateChanged, and
	 * the fragment's collected data arrives through onDataLoaded, which acts as the single entry
	 * point for exit, send and autosave.
	 */
	public final void setupEditorCallback() {
		editorFragment.setEditorCallback(new CommonHtmlEditorFragment.EditorCallback() {
			@Override
			public void onEditorReady() {
			}

			@Override
			public void onEditorClosed() {
			}

			@Override
			public void onInsert(int type, String data, String mCurrentPhotoPath) {
			}

			@Override
			public void onAttachmentAdded(Attachment attachment) {
			}

			@Override
			public void onTextChanged2(String text) {
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onSendStateChanged(final boolean send) {
				// Posted to the main handler because it writes fields and refreshes toolbar views.
				handler.post(new Runnable() {
					@Override
					public void run() {
						hasContent = send;
						// The content-state answer arrives asynchronously, so dirty and the
						// send-button refresh are updated inside the reply rather than right after
						// the query.
						editorFragment.queryContentState(new IdentifiedBase() {
							@Override
							public void process(String value) {
								dirty = TextUtils.equals(value, "false");
								refreshSendButton();
								if (!editorReady && dirty) {
									Analytics.onContentEdited();
									editorReady = true;
								}
							}
						});
					}
				});
			}

			@Override
			public void onDataLoaded(EditorData data, boolean isRecording, int type) {
				// The key is this callback's hash code plus type, so a repeat of the same type
				// within 1000 ms is dropped while other types pass. For example, with a hash code
				// of 100, type 0 uses "100", type 1 uses "101" and type 2 uses "102".
				if (CommonUtils.isFastClick(String.valueOf(this.hashCode() + type), 1000L)) {
					return;
				}
				// Type 0 comes from onBackPressed (requestData(0)), type 1 from the send tap
				// (collectData(1, true)), and type 2 from the timer (requestData(2)). Only types 0
				// and 1 refuse to act while audio is recording or a voice or video attachment
				// lacks its uploaded id.
				switch (type) {
					case 0:
						if (isRecording) {
							CxToast.makeText(CreateNoticeEditorActivity.this, "正在录音,请稍后再试").show();
							return;
						}
						if (hasUnuploadedAttachment(data)) {
							CxToast.makeText(CreateNoticeEditorActivity.this, "有文件未上传").show();
							return;
						}
						sendNoticeFlow(data);
						break;
					case 1:
						if (isRecording) {
							CxToast.makeText(CreateNoticeEditorActivity.this, "正在录音,请稍后再试").show();
							return;
						}
						if (hasUnuploadedAttachment(data)) {
							CxToast.makeText(CreateNoticeEditorActivity.this, "有文件未上传").show();
							return;
						}
						// Stored before routing so that a later failure dialog can retry, or save
						// as a draft, with exactly this data.
						currentEditorData = data;
						retrySave(data);
						break;
					case 2:
						saveDraft(data);
						break;
				}
			}

			@Override
			public void onClear() {
			}

			@Override
			public void onModeChanged(boolean isReply, int type) {
			}

			@Override
			public void onRecordStart() {
			}

			@Override
			public boolean canLeave() {
				return !uploadingAttachment;
			}

			@Override
			public void onFinishEditing() {
			}

			@Override
			public void onRecordStop() {
			}

			@Override
			public void onFocusChanged(boolean mFocus) {
			}

			@Override
			public void onUploadAttachment(final UploadAttachment u) {
				// Waits 500 ms before handing the voice attachment to VoiceUploadManager.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						VoiceUploadManager.getInstance(CreateNoticeEditorActivity.this).enqueueVoiceUpload(u);
					}
				}, 500L);
			}
		});
	}

	/**
	 * Editor data is handed over through a DataHolder id with auto-release instead of a parcel.
	 * The reply chain goes through ObjectStore under "replyNotice". All other settings travel in
	 * bundleS.
	 */
	public final void initFragment() {
		if (!TextUtils.isEmpty(forwardText)) {
			bundleS.putString("content", forwardText);
		}
		// A non-empty starting body, or forwarded text, counts as content before the editor
		// reports anything, so the send button can be enabled from the start.
		if (!TextUtils.isEmpty(initialEditorData.getContent())
				|| !TextUtils.isEmpty(forwardText)) {
			hasContent = true;
		}
		DataHolder editorDataH = DataHolder.create(this, EditorData.class).setData(initialEditorData).setAutoRelease(true);
		bundleS.putString("_editorData_holder_id", editorDataH.getId());
		bundleS.putString("notice_title", titleText);
		if (replyNotices != null && replyNotices.size() > 0) {
			String replyNotice2 = buildReplyNoticeJson(replyNotices);
			ObjectStore.getInstance().put("replyNotice", replyNotice2);
		}
		// Dragging is allowed for course sends and for existing notices whose source type is 14,
		// the same source type buildSendParams assigns to course sends.
		bundleS.putBoolean("allowDrag", !TextUtils.isEmpty(courseId) || (existingNotice != null && existingNotice.getSourceType() == 14));
		bundleS.putBoolean("canChangeReceiver", !canChangeReceiver && !isRetracement);
		// The cc field is offered as shown only when no cc receiver is selected yet.
		bundleS.putBoolean("showCc", selPersonInfoCs.getSize() == 0);
		bundleS.putBoolean("showReplyMode", showReplyMode);
		bundleS.putIntArray("list_tools", toolIds);
		bundleS.putString("focusPosition", focusPosition);
		if (!TextUtils.isEmpty(courseId)) {
			bundleS.putString("courseId", courseId);
		}
		bundleS.putBoolean("cancelFloatView", true);
		editorFragment = new NoticeHtmlEditorFragment();
		editorFragment.setArguments(bundleS);
		// Changes the fragment makes flow back through this listener. Removing a contact prunes
		// selectedPersons in course mode, and removing a class prunes clazzList. onStateChanged
		// maps 0 to 3 onto the receiver, cc/teacher, reminder and settings screens.
		editorFragment.setReceiverListener(new NoticeHtmlEditorFragment.NoticeReceiverListener() {
			@Override
			public void onContactSelected(ContactPersonInfo user) {
				removeReceiver2(user);
			}

			@Override
			public void onClassSelected(Clazz clazz) {
				clazzList.remove(clazz);
			}

			@Override
			public void setBottomVisible(boolean show) {
				uploadingAttachment = show;
				topCover.setVisibility(show ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onStateChanged(int type) {
				if (type == 0) {
					openReceiverPicker();
				} else if (type == 1) {
					openTeacherPicker();
				} else if (type == 2) {
					openRemindSettings();
				} else if (type == 3) {
					openNoticeSettings();
				}
			}

			@Override
			public void onTextChanged5() {
				refreshSendButton();
			}
		});
		// The transaction commits asynchronously. Work that needs the fragment's views must wait
		// for its own callbacks rather than run right after this line.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_editor, editorFragment).commit();
	}

	/**
	 * Only a draft whose stored send time is still in the future has its schedule restored and the
	 * hint dialog shown. A past time is left at 0.
	 */
	public final void checkScheduledSend() {
		if (existingNotice != null && existingNotice.getSendTime() > System.currentTimeMillis()) {
			setSendTimeAndRefresh(existingNotice.getSendTime());
			showTimedSendHint();
		}
	}

	/**
	 * Later steps override earlier ones. The receiver selection from "selPersonInfo" can be
	 * replaced by summary senders, then by the draft's stored JSON, then by the reply branches'
	 * extras. The title goes from course name to stored title to note title to "Re:" form.
	 * initSendOptions runs last because it reads the mode the earlier steps wrote.
	 */
	public final void parseIntent() {
		Intent intent = getIntent();
		SelPersonInfo selPersonInfo1 = intent.getParcelableExtra("selPersonInfo");
		if (selPersonInfo1 != null) {
			selPersonInfo = selPersonInfo1;
		}
		SelPersonInfo selPersonInfo2 = intent.getParcelableExtra("selPersonInfoCs");
		if (selPersonInfo2 != null) {
			selPersonInfoCs = selPersonInfo2;
		}
		// Subject items are added to the main selection under receiver type 10.
		ArrayList list = intent.getParcelableArrayListExtra("selSubjectItems");
		if (list != null && !list.isEmpty()) {
			selPersonInfo.addPersonList(list, 10);
		}
		canChangeReceiver = intent.getBooleanExtra("canChangeReceiver", true);
		fromCommon = intent.getIntExtra("from_common", 0);
		sendType = intent.getIntExtra("send_type", -1);
		isRetracement = intent.getBooleanExtra("isRetracement", false);
		focusPosition = intent.getStringExtra("focusPosition");
		tag = intent.getStringExtra("tag");
		cparams = intent.getStringExtra("cparams");
		replyNotice = (NoticeInfo) TempObjectCache.getInstance().getObject("replyNotice");
		receiverType = intent.getIntExtra("receiver_type", 0);
		noticeConfig.setReceiverType(receiverType);
		if (replyNotice != null) {
			TempObjectCache.getInstance().removeObject("replyNotice");
		}
		if (replyNotice != null) {
			// For source types 4001 and 4002, a body whose first line is exactly 同意 or 拒绝 gets the
			// creator name and 的审批意见: prefixed. For example, creator X with body "同意\nok" becomes
			// "X的审批意见: 同意\nok". Any other first line is left unchanged.
			if (replyNotice.getSourceType() == 4001 || replyNotice.getSourceType() == 4002) {
				String currentContent = replyNotice.getContent();
				String[] currentContents = currentContent.split("\n");
				String content = currentContents[0];
				if (content.equals("同意") || content.equals("拒绝")) {
					replyNotice.setContent(replyNotice.getCreaterName() + "的审批意见: " + currentContent);
				}
			}

			// The chain is flattened: the replied notice comes first, followed by its nested
			// replies. The head's own reply list is cleared so that buildReplyNoticeJson does not
			// see the nested entries twice.
			replyNotices.add(replyNotice);

			if (replyNotice.getReply() != null) {
				replyNotices.addAll(replyNotice.getReply());
				replyNotice.setReply(null);
			}
		}
		noticeType = intent.getIntExtra(CommonConstants.KEY_FROM, 0);

		// Summary mode takes both receiver lists as JSON of NoticePersonnelInfo and converts them
		// with convertPersonnel. Empty or missing JSON keeps the selections from the extras.
		if (noticeType == CommonConstants.FROM_SUMMARY) {
			String sendsJson = intent.getStringExtra("sends");
			if (!TextUtils.isEmpty(sendsJson)) {
				sendsPersons = GsonHolder.gson().fromJson(sendsJson, new TypeToken<ArrayList<NoticePersonnelInfo>>() {
				}.getType());
				if (!CommonUtils2.isEmpty(sendsPersons)) {
					selPersonInfo = convertPersonnel(sendsPersons);
				}
			}

			String toccsJson = intent.getStringExtra("toccs");
			if (!TextUtils.isEmpty(toccsJson)) {
				toccPersons = GsonHolder.gson().fromJson(toccsJson, new TypeToken<ArrayList<NoticePersonnelInfo>>() {
				}.getType());
				if (!CommonUtils2.isEmpty(toccPersons)) {
					selPersonInfoCs = convertPersonnel(toccPersons);
				}
			}
		}

		extrasBundle = intent.getBundleExtra("args");
		existingNotice = (NoticeInfo) TempObjectCache.getInstance().getObject("notice");
		if (existingNotice != null) {
			TempObjectCache.getInstance().removeObject("notice");
		}

		// When editing, the first stored reply becomes replyNotice, so finishWithResult reports
		// its id in RefreshListEvent.
		if (noticeType == CommonConstants.FROM_EDIT) {
			if (existingNotice != null && existingNotice.getReply() != null &&
					existingNotice.getReply().size() > 0
			) {
				replyNotice = existingNotice.getReply().get(0);
				replyNotices.addAll(existingNotice.getReply());
			}
		}

		// A fresh random id is used for a new body. It is replaced by the note cid when a draft
		// note with editor data is loaded below.
		initialEditorData = new EditorData();
		initialEditorData.setId(UUID.randomUUID().toString());
		if (noticeType == CommonConstants.FROM_DRAFT) {
			existingNotice = (NoticeInfo) TempObjectCache.getInstance().getObject("noticeInfo");
			if (existingNotice != null) {
				TempObjectCache.getInstance().removeObject("noticeInfo");
			}

			if (existingNotice != null) {
				// The copy is taken before setImgs and the reply parsing change existingNotice, so
				// submitOnClose can restore the untouched draft.
				noticeCopy = ObjectSerializer.deepCopy(existingNotice);
				ArrayList<TopicImage> list2 = GsonHolder.gson().fromJson(existingNotice.getImgStr(), new TypeToken<ArrayList<TopicImage>>() {
				}.getType());
				existingNotice.setImgs(list2);
				if (!TextUtils.isEmpty(existingNotice.getReplyStr())) {
					replyNotice = GsonHolder.gson().fromJson(existingNotice.getReplyStr(), NoticeInfo.class);
					if (replyNotice != null) {
						replyNotices.add(replyNotice);
						if (replyNotice.getReply() != null) {
							replyNotices.addAll(replyNotice.getReply());
							replyNotice.setReply(null);
						}
					}
				}
				SelPersonInfo selPersonInfo_ = JsonUtils.fromJson(existingNotice.getSelPersonInfo(), SelPersonInfo.class);
				if (selPersonInfo_ != null) {
					selPersonInfo = selPersonInfo_;
				}
				SelPersonInfo selPersonInfoCs_ = JsonUtils.fromJson(existingNotice.getSelPersonInfoCs(), SelPersonInfo.class);
				if (selPersonInfoCs_ != null) {
					selPersonInfoCs = selPersonInfoCs_;
				}
				// A draft with source type 0 reopens in notice mode, so updateSendTitle picks the
				// notice title and the "0" preference.
				if (existingNotice.getSourceType() == 0) {
					fromCommon = 1;
				}
				if (!TextUtils.isEmpty(existingNotice.getTag())) {
					tag = existingNotice.getTag();
				}
				NoticeRemindInfo remindInfo_ = JsonUtils.fromJson(existingNotice.getRemindInfo(), NoticeRemindInfo.class);
				if (remindInfo_ != null) {
					remindInfo = remindInfo_;
				}
			}
		}
		if (intent.getIntExtra("isShowCs", 0) == ONE) {
			toolbar.getRightAction2().setText(R.string.commen_done);
		} else {
			toolbar.getRightAction2().setText(R.string.button_send);
		}
		// saveNoticeInfo stores type_notice "1" for drafts made while editing a sent notice. Such
		// drafts show the done label and keep their receivers locked.
		if (existingNotice != null && "1".equals(existingNotice.getType_notice())) {
			toolbar.getRightAction2().setText(R.string.commen_done);
			canChangeReceiver = false;
		}
		// Course launch (mFrom 1). Classes with no name are shown as 默认班级. The classes join the
		// main selection unless this is an edit, where the stored receivers are kept as they are.
		if (extrasBundle != null) {
			fromType = extrasBundle.getInt("mFrom");
			if (fromType == 1) {
				List<Clazz> clazzList = extrasBundle.getParcelableArrayList("clazzList");
				if (clazzList != null && !clazzList.isEmpty()) {
					for (Clazz clazz : clazzList) {
						if (clazz != null && TextUtils.isEmpty(clazz.name)) {
							clazz.name = "默认班级";
						}
					}
				}
				courseId = extrasBundle.getString("courseid");
				isMirror = extrasBundle.getInt("isMirror", 0);
				fid = extrasBundle.getString("fid");
				courseName = extrasBundle.getString("courseName");
				titleText = "《" + courseName + "》";
				if (clazzList != null) {
					if (noticeType != CommonConstants.FROM_EDIT) {
						selPersonInfo.list_clazz.addAll(clazzList);
					}
					this.clazzList.addAll(clazzList);
				}
				bundleS.putString("other", extrasBundle.getString("other"));
			}
		}
		if (existingNotice != null) {
			String _titleText = existingNotice.getTitle();
			if (!TextUtils.isEmpty(_titleText)) {
				titleText = _titleText;
			}
			initialEditorData.setContent(existingNotice.getRtf_content());
		}
		String initDraftId = intent.getStringExtra("_note_holder_id");
		if (!TextUtils.isEmpty(initDraftId)) {
			DataHolder noteDataHolder = DataHolder.get(initDraftId, Note.class);
			if (noteDataHolder != null) {
				draftNote = (Note) noteDataHolder.getData();
			}
		}

		// A note not yet saved by saveNote (status 5) is swapped for the locally stored draft with
		// the same cid. The swap only happens when that draft is category 2 and carries its
		// receiver extension, which is the shape saveNote writes.
		if (draftNote != null && draftNote.getEditStatus() != 5) {
			Note tempNote = NoteDraftDao.getInstance(this).getDraftByCid(draftNote.getCid());
			if (tempNote != null && tempNote.getCategory() == 2 && !TextUtils.isEmpty(tempNote.getExtension())) {
				draftNote = tempNote;
			}
		}

		if (draftNote != null) {
			String _titleText = draftNote.getTitle();
			if (!TextUtils.isEmpty(_titleText)) {
				titleText = _titleText;
			}
			if (draftNote.getEditorData() != null) {
				initialEditorData.setContent(draftNote.getEditorData().getContent());
				initialEditorData.setId(draftNote.getCid());
			}
			if (TextUtils.isEmpty(noteCid)) {
				noteCid = draftNote.getCid();
			}
			// The deep copy taken here is what submitOnClose restores. Receivers become changeable
			// because a summary draft keeps its own receiver lists.
			this.originalNote = ObjectSerializer.deepCopy(draftNote);
			canChangeReceiver = true;
		}
		this.noteBookCid = intent.getStringExtra("noteBookCid");

		summaryUuid = intent.getStringExtra("summary_uuid");
		if (!TextUtils.isEmpty(summaryUuid)) {
			hasSummaryUuid = true;
		}
		// The "ds" preference is "1" in course mode and cleared otherwise.
		SharedPrefsUtils.putString2(this, "ds", fromType == 1 ? "1" : null);

		// Sets the default title and mode first. The per-type branches below may then replace the
		// toolbar title.
		updateSendTitle();
		// Note sharing: sourceType 0 selects notice mode (title, "0" preference and fromCommon 1);
		// any other value selects letter mode with "100".
		if (noticeType == CommonConstants.FROM_NOTE) {
			attachments = intent.getParcelableArrayListExtra("attachmentList");
			ArrayList pictureList = intent.getParcelableArrayListExtra("pictureList");
			if (pictureList != null && !pictureList.isEmpty()) {
				bundleS.putParcelableArrayList("pictureList", pictureList);
			}
			forwardText = intent.getStringExtra("forwardText");
			sourceType = intent.getIntExtra("sourceType", 0);
			noticeType = intent.getIntExtra(CommonConstants.KEY_FROM, 0);
			if (sourceType == 0) {
				toolbar.setTitle(getString(R.string.pcenter_contents_sendNotice));
				SharedPrefsUtils.putString2(this, "sendCandidate_xr", "0");
				fromCommon = 1;
			} else {
				toolbar.setTitle(getString(R.string.pcenter_notify_letter));
				SharedPrefsUtils.putString2(this, "sendCandidate_xr", "100");
			}
		} else if (noticeType == CommonConstants.FROM_FORWARD) {
			canChangeReceiver = intent.getBooleanExtra("canChangeReceiver", true);
			String title = intent.getStringExtra("title");
			SelPersonInfo selPersonInfoCs = intent.getParcelableExtra("selPersonInfo2");
			if (selPersonInfoCs != null) {
				this.selPersonInfoCs = selPersonInfoCs;
			}
			String remark = intent.getStringExtra("remark");
			if (!TextUtils.isEmpty(remark)) {
				initialEditorData.setContent(remark);
			}
			titleText = title;
			toolbar.setTitle(getString(R.string.topic_share));
		} else if (noticeType == CommonConstants.FROM_REPLY) {
			attachments = intent.getParcelableArrayListExtra("attachmentList");
			canChangeReceiver = intent.getBooleanExtra("canChangeReceiver", true);
			SelPersonInfo selPersonInfo = intent.getParcelableExtra("selPersonInfo");
			if (selPersonInfo != null) {
				this.selPersonInfo = selPersonInfo;
			}
			SelPersonInfo selPersonInfoCs = intent.getParcelableExtra("selPersonInfo2");
			if (selPersonInfoCs != null) {
				this.selPersonInfoCs = selPersonInfoCs;
			}
			String title = intent.getStringExtra("title");
			sourceType = intent.getIntExtra("sourceType", 0);
			if (TextUtils.isEmpty(title)) {
				titleText = "Re:";
			} else {
				titleText = "Re:" + title;
			}
			toolbar.setTitle(getString(R.string.pcenter_letter_reply));
			if (replyNotice != null && replyNotice.getSourceType() == 4000) {
				if (!TextUtils.isEmpty(title)) {
					titleText = title;
				}
			}
		} else if (noticeType == CommonConstants.FROM_REPLY_ALL) {
			attachments = intent.getParcelableArrayListExtra("attachmentList");
			canChangeReceiver = intent.getBooleanExtra("canChangeReceiver", true);
			SelPersonInfo selPersonInfo = intent.getParcelableExtra("selPersonInfo");
			if (selPersonInfo != null) {
				this.selPersonInfo = selPersonInfo;
			}
			SelPersonInfo selPersonInfoCs = intent.getParcelableExtra("selPersonInfo2");
			if (selPersonInfoCs != null) {
				this.selPersonInfoCs = selPersonInfoCs;
			}
			String title = intent.getStringExtra("title");
			sourceType = intent.getIntExtra("sourceType", 0);
			if (TextUtils.isEmpty(title)) {
				titleText = "Re:";
			} else {
				titleText = "Re:" + title;
			}
			toolbar.setTitle(getString(R.string.pcenter_letter_reply_all));
			if (replyNotice != null && replyNotice.getSourceType() == 4000) {
				if (!TextUtils.isEmpty(title)) {
					titleText = title;
				}
			}
		} else if (noticeType == CommonConstants.FROM_SUMMARY) {
			toolbar.setTitle(getString(R.string.message_write_summary));
		}
		// getParcelableArrayListExtra returns null when the extra is absent, so the list is only
		// forwarded when present.
		if (attachments != null) {
			bundleS.putParcelableArrayList("listAttachment", attachments);
		}
		// Runs after updateSendTitle and the branches have written "sendCandidate_xr", which
		// initSendOptions reads to choose the picker type and letterMode.
		initSendOptions();
	}

	/**
	 * Tools are set only when no list exists yet. Course mode ends with SELECT_CHAPTER, and the
	 * other mode adds QA, SIGN_IN, PREEMPTIVE_ANSWER and GRADE. Within each mode, both
	 * toolsVariant branches build the same array, so an edit to one needs the same edit in its
	 * twin.
	 */
	public final void initToolIds() {
		if (toolIds == null || toolIds.length <= 0) {
			if (fromType == 1) {
				if (AppConfig.toolsVariant) {
					toolIds = new int[]{
							AttachmentItemFactory.ALBUM,
							AttachmentItemFactory.TAKE_PIC,
							AttachmentItemFactory.VOICE_INPUT,
							AttachmentItemFactory.YUN_PAN,
							AttachmentItemFactory.FILE,
							AttachmentItemFactory.NOTE,
							AttachmentItemFactory.ATTACH_TYPE_17,
							AttachmentItemFactory.GROUPLIST,
							AttachmentItemFactory.LIVE,
							AttachmentItemFactory.LOCATION,
							AttachmentItemFactory.LINKER,
							AttachmentItemFactory.SELECT_CHAPTER,
					};
				} else {
					toolIds = new int[]{
							AttachmentItemFactory.ALBUM,
							AttachmentItemFactory.TAKE_PIC,
							AttachmentItemFactory.VOICE_INPUT,
							AttachmentItemFactory.YUN_PAN,
							AttachmentItemFactory.FILE,
							AttachmentItemFactory.NOTE,
							AttachmentItemFactory.ATTACH_TYPE_17,
							AttachmentItemFactory.GROUPLIST,
							AttachmentItemFactory.LIVE,
							AttachmentItemFactory.LOCATION,
							AttachmentItemFactory.LINKER,
							AttachmentItemFactory.SELECT_CHAPTER,
					};
				}
			} else {
				if (AppConfig.toolsVariant) {
					toolIds = new int[]{
							AttachmentItemFactory.ALBUM,
							AttachmentItemFactory.TAKE_PIC,
							AttachmentItemFactory.VOICE_INPUT,
							AttachmentItemFactory.YUN_PAN,
							AttachmentItemFactory.FILE,
							AttachmentItemFactory.NOTE,
							AttachmentItemFactory.ATTACH_TYPE_17,
							AttachmentItemFactory.GROUPLIST,
							AttachmentItemFactory.QA,
							AttachmentItemFactory.LIVE,
							AttachmentItemFactory.LOCATION,
							AttachmentItemFactory.LINKER,
							AttachmentItemFactory.SIGN_IN,
							AttachmentItemFactory.PREEMPTIVE_ANSWER,
							AttachmentItemFactory.GRADE
					};
				} else {
					toolIds = new int[]{
							AttachmentItemFactory.ALBUM,
							AttachmentItemFactory.TAKE_PIC,
							AttachmentItemFactory.VOICE_INPUT,
							AttachmentItemFactory.YUN_PAN,
							AttachmentItemFactory.FILE,
							AttachmentItemFactory.NOTE,
							AttachmentItemFactory.ATTACH_TYPE_17,
							AttachmentItemFactory.GROUPLIST,
							AttachmentItemFactory.QA,
							AttachmentItemFactory.LIVE,
							AttachmentItemFactory.LOCATION,
							AttachmentItemFactory.LINKER,
							AttachmentItemFactory.SIGN_IN,
							AttachmentItemFactory.PREEMPTIVE_ANSWER,
							AttachmentItemFactory.GRADE
					};
				}
			}
		}
	}

	/**
	 * Each later check overrides the earlier title and preference: first fromCommon/fromType/note,
	 * then sendType, then tag, then the stored notice's source type or tag. For example,
	 * fromCommon 1 with sendType 0 ends in letter mode with "100", and fromCommon is reset to 0.
	 */
	public final void updateSendTitle() {
		if (fromCommon == ONE) {
			toolbar.setTitle(getString(R.string.pcenter_contents_sendNotice));
			SharedPrefsUtils.putString2(this, "sendCandidate_xr", "0");
		} else if (fromType == ONE) {
			toolbar.setTitle(getString(R.string.pcenter_contents_sendNotice));
			SharedPrefsUtils.putString2(this, "sendCandidate_xr", "0");
		} else if (noticeType == CommonConstants.FROM_NOTE) {
			SharedPrefsUtils.putString2(this, "sendCandidate_xr", "0");
		} else {
			toolbar.setTitle(getString(R.string.pcenter_notify_letter));
			SharedPrefsUtils.putString2(this, "sendCandidate_xr", "100");
		}

		if (sendType != -1) {
			if (sendType == 0) {
				toolbar.setTitle(getString(R.string.pcenter_notify_letter));
				SharedPrefsUtils.putString2(this, "sendCandidate_xr", "100");
				fromCommon = 0;
			} else {
				toolbar.setTitle(getString(R.string.pcenter_contents_sendNotice));
				SharedPrefsUtils.putString2(this, "sendCandidate_xr", "0");
				fromCommon = 1;
			}
		}
		if (tag != null) {
			toolbar.setTitle(getString(R.string.pcenter_contents_sendNotice));
			SharedPrefsUtils.putString2(this, "sendCandidate_xr", "0");
		}

		if (existingNotice != null) {
			if (existingNotice.getSourceType() == 0) {
				toolbar.setTitle(getString(R.string.pcenter_contents_sendNotice));
				SharedPrefsUtils.putString2(this, "sendCandidate_xr", "0");
			} else if (existingNotice.getSourceType() == 1000) {
				toolbar.setTitle(getString(R.string.pcenter_notify_letter));
				SharedPrefsUtils.putString2(this, "sendCandidate_xr", "100");
			} else if (existingNotice.getTag() != null) {
				toolbar.setTitle(getString(R.string.pcenter_contents_sendNotice));
				SharedPrefsUtils.putString2(this, "sendCandidate_xr", "0");
			}
		}
	}

	/**
	 * Sets the default title and send label. All toolbar taps go through handleToolbarClick.
	 */
	public final void initView() {
		toolbar = findViewById(R.id.cToolBar);
		toolbar.setTitle(getString(R.string.pcenter_message_notify));
		toolbar.getRightAction2().setActionText(getString(R.string.button_send));
		toolbar.getLeftAction().setContentDescription(getString(R.string.back));
		toolbar.setOnActionClickListener((cToolbar, view) -> handleToolbarClick(cToolbar, view));

		loadingView = findViewById(R.id.loading_view);
		loadingText = findViewById(R.id.tvLoading);
		topCover = findViewById(R.id.top_cover);
	}

	/**
	 * The save choice clears sendTime unless the stored notice already has a schedule, then saves
	 * and exits. The give-up choice deletes the local draft before finishing. The status bar is
	 * dimmed while the menu shows and is restored on dismiss.
	 */
	public final void showDraftMenu(final EditorData a) {
		DraftMenu menu = new DraftMenu(this);
		menu.setListener(new DraftMenu.OnMenuItemClickListener() {
			@Override
			public void onCancel() {
				Analytics.onDraftMenuCancel();
			}

			@Override
			public void onSaveDraft() {
				Analytics.onDraftMenuSave();
				if (existingNotice == null ||
						existingNotice.getSendTime() <= 0) {
					sendTime = 0;
				}
				callSaveDraft(a, true);
			}

			@Override
			public void onGiveUp() {
				Analytics.onDraftMenuDiscard();
				callSaveNoteDialog(a);
				finish();
			}
		});
		menu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (AppLifecycleManager.getInstance().hasThemeColor()) {
					StatusBarUtils.setColorWithTheme(getWindow(), AppLifecycleManager.getInstance().getThemeColor(), Color.WHITE, true);
				} else {
					StatusBarUtils.setColor(getWindow(), Color.WHITE, true);
				}
			}
		});
		menu.showAtLocation(toolbar, Gravity.BOTTOM, 0, 0);
		if (AppLifecycleManager.getInstance().hasThemeColor()) {
			StatusBarUtils.setColorWithTheme(getWindow(), AppLifecycleManager.getInstance().getThemeColor(), Color.WHITE, true);
		} else {
			StatusBarUtils.setColor(getWindow(), 0x80999999, true);
		}
	}

	/**
	 * Returns true when any type 26 attachment has a voice object without objectId2, or any type
	 * 29 attachment has a video object without one. A null or empty list gives false.
	 */
	public final boolean hasUnuploadedAttachment(EditorData data) {
		ArrayList<Attachment> list = data.getAttachmentList();
		boolean hasUnuploaded = false;
		if (list != null && !list.isEmpty()) {
			for (Attachment item : list) {
				if (item.getAttachmentType() == 26) {
					if (item.getAtt_voice() != null && TextUtils.isEmpty(item.getAtt_voice().getObjectId2())) {
						hasUnuploaded = true;
					}
				} else if (item.getAttachmentType() == 29) {
					if (item.getAtt_video() != null && TextUtils.isEmpty(item.getAtt_video().getObjectId2())) {
						hasUnuploaded = true;
					}
				}
			}
		}
		return hasUnuploaded;
	}

	/**
	 * Returns false when there is no fragment or no stored notice. Otherwise it returns true when
	 * the titles match or both are empty. The empty check treats null and "" alike, which
	 * TextUtils.equals would not: fragment "" against notice null counts as unchanged.
	 */
	public final boolean isTitleUnchanged() {
		boolean titleUnchanged = false;
		if (editorFragment != null && existingNotice != null) {
			boolean titleEmpty = TextUtils.isEmpty(editorFragment.getTitleText()) && TextUtils.isEmpty(existingNotice.getTitle());
			boolean noChange = TextUtils.equals(editorFragment.getTitleText(), existingNotice.getTitle());

			titleUnchanged = titleEmpty || noChange;
		}
		return titleUnchanged;
	}

	/**
	 * Routing priority: a schedule becomes a draft save with exit. Summary mode updates the
	 * summary or sends a new one. A stored draft of type "1" updates, while other drafts send.
	 * Other stored notices update unless in retraction mode. New content sends.
	 */
	public final void retrySave(EditorData editorData) {
		KeyboardUtils.hideKeyboard(getCurrentFocus());
		if (sendTime > 0) {
			callSaveDraft(editorData, true);
		} else if (noticeType == CommonConstants.FROM_SUMMARY) {
			if (hasSummaryUuid) {
				saveNoteDraftEdit(editorData);
			} else {
				saveNoteDraftForSend(editorData);
			}
		} else if (existingNotice != null) {
			if (noticeType == CommonConstants.FROM_DRAFT) {
				if ("1".equals(existingNotice.getType_notice())) {
					callUpdateRequest(editorData);
				} else {
					callSendFlow(editorData);
				}
			} else {
				if (isRetracement) {
					callSendFlow(editorData);
				} else {
					callUpdateRequest(editorData);
				}
			}
		} else {
			callSendFlow(editorData);
		}
	}

	/**
	 * Runs the save on the thread pool. saveNoticeInfo posts its UI work back with runOnUiThread.
	 */
	public final void callSaveDraft(final EditorData data, final boolean autoExit) {
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				saveNoticeInfo(data, autoExit);
			}
		});
	}

	/**
	 * The autosave gate skips the save in three cases: the activity has been paused for more than
	 * 35 seconds, nothing has been entered at all, or the title is unchanged and nothing is dirty.
	 * For example, a tick 40 seconds after onPause returns at once.
	 */
	public final void saveDraft(EditorData data) {
		if (lastPauseTime > 0
				&& System.currentTimeMillis() - lastPauseTime > 35 * 1000) {
			return;
		}
		if (!(selPersonInfo.getSize() > 0 || selPersonInfoCs.getSize() > 0
				|| !isBlankText(editorFragment.getTitleText()) || !isBlankText(data.getContent()))) {
			return;
		}
		if (TextUtils.equals(titleText, editorFragment.getTitleText()) && !dirty) {
			return;
		}
		callSaveDraft(data, false);
	}

	/**
	 * Returns true for "" and for text without any non-whitespace character; for example, " \n\t"
	 * gives true and " a" gives false.
	 */
	public final boolean isBlankText(String content) {
		if (content.length() == 0) {
			return true;
		} else {
			String regex = "\\S";
			Pattern _p = Pattern.compile(regex);
			Matcher _m = _p.matcher(content);
			return !_m.find();
		}
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	/**
	 * The list order is kept as given. hasSendsign is 0 only when the reply's extend parameter has
	 * showRead 1, and is 1 otherwise, including when there is no extend parameter.
	 */
	public final String buildReplyNoticeJson(ArrayList<NoticeInfo> replyNotices) {
		List<HashMap<String, Object>> listReNotice = new ArrayList<>();
		HashMap<String, Object> hashMap;

		for (NoticeInfo reply : replyNotices) {
			hashMap = new HashMap<String, Object>();
			hashMap.put("title", reply.getTitle());
			hashMap.put("createrName", reply.getCreaterName());
			hashMap.put("createrPuid", reply.getCreaterPuid());
			hashMap.put("insertTime", TimeUtils.formatPostTime(reply.getInsertTime()));
			hashMap.put("insertTimestamp", reply.getInsertTime());
			hashMap.put("receiverArray", reply.getReceiverArray());
			hashMap.put("tocc", reply.getTocc());
			hashMap.put("count_read", reply.getCount_read());
			hashMap.put("count_all", reply.getCount_all());
			hashMap.put("rtf_content", reply.getRtf_content());
			hashMap.put("status", reply.getStatus());
			boolean hasSendsign = true;
			if (reply.getExtendParam() != null) {
				hasSendsign = reply.getExtendParam().getShowRead() == 1 ? false : true;
			}
			hashMap.put("hasSendsign", hasSendsign ? 1 : 0);
			listReNotice.add(hashMap);
		}
		return GsonHolder.gson().toJson(listReNotice);
	}

	/**
	 * Each type reads its own id field: puid for type 1, circleId for 2, deptId for 3, clazzId for
	 * 4 and chatId for 6. Every other type becomes a CommonReceiver that keeps its type, id, ext
	 * and opt.
	 */
	public final SelPersonInfo convertPersonnel(List<NoticePersonnelInfo> noticePersonnelInfos) {
		SelPersonInfo selPersonInfo1 = new SelPersonInfo();
		List<ContactPersonInfo> listPerson = new ArrayList<ContactPersonInfo>();
		List<Group> listGroup = new ArrayList<Group>();
		List<ContactsDepartmentInfo> listDept = new ArrayList<ContactsDepartmentInfo>();
		List<Clazz> listClazz = new ArrayList<Clazz>();
		List<AttChatGroup> listChatGroup = new ArrayList<AttChatGroup>();
		List<CommonReceiver> listCommon = new ArrayList<CommonReceiver>();
		for (NoticePersonnelInfo info : noticePersonnelInfos) {
			int type = info.getType();
			String name = info.getName();
			String puid = info.getPuid();
			String circleId = info.getCircleId();
			String deptId = info.getDeptId();
			String clazzId = info.getClazzId();
			String chatId = info.getChatId();
			int opt = info.getOpt();
			String id = info.getId();
			String ext = info.getExt();

			if (type == 1) {//个人
				ContactPersonInfo personInfo = new ContactPersonInfo();
				personInfo.setName(name);
				personInfo.setPuid(puid);
				personInfo.setOpt(opt);
				listPerson.add(personInfo);
			} else if (type == 2) {//团队
				Group group = new Group();
				group.setName(name);
				group.setId(circleId);
				listGroup.add(group);
			} else if (type == 3) {//部门
				ContactsDepartmentInfo departmentInfo = new ContactsDepartmentInfo();
				departmentInfo.setName(name);
				departmentInfo.setId(deptId);
				listDept.add(departmentInfo);
			} else if (type == 4) {//班级
				Clazz clazz = new Clazz();
				clazz.name = name;
				clazz.id = clazzId;
				listClazz.add(clazz);
			} else if (type == 6) {//群聊
				AttChatGroup chatGroup = new AttChatGroup();
				chatGroup.setGroupName(name);
				chatGroup.setGroupId(chatId);
				listChatGroup.add(chatGroup);
			} else {
				CommonReceiver commonReceiver = new CommonReceiver();
				commonReceiver.setType(type);
				commonReceiver.setId(id);
				commonReceiver.setName(name);
				commonReceiver.setExt(ext);
				commonReceiver.setOpt(opt);
				listCommon.add(commonReceiver);
			}
		}

		selPersonInfo1.list_person.addAll(listPerson);
		selPersonInfo1.list_group.addAll(listGroup);
		selPersonInfo1.list_dept.addAll(listDept);
		selPersonInfo1.list_clazz.addAll(listClazz);
		selPersonInfo1.list_chat_group.addAll(listChatGroup);
		selPersonInfo1.list_common.addAll(listCommon);
		return selPersonInfo1;
	}

	/**
	 * First send of a summary: the note is saved locally with edit status 3, uploaded through
	 * NoteDataManager, and only after an upload result of 1 is the summary posted. A fresh
	 * summaryUuid is made when none exists.
	 */
	public final void saveNoteDraftForSend(EditorData data) {
		sending = true;
		loadingView.setVisibility(View.VISIBLE);
		if (draftNote == null) {
			draftNote = new Note();
		}
		draftNote.setIsRtf(1);
		if (noteBookCid != null) {
			draftNote.setNotebookCid(noteBookCid);
		}
		if (TextUtils.isEmpty(noteCid)) {
			noteCid = UUID.randomUUID().toString();
		}
		draftNote.setCid(noteCid);
		data.setId(noteCid);
		draftNote.setEditorId(data.getId());
		data.setTitle(editorFragment.getTitleText());
		draftNote.setEditorData(data);
		draftNote.setEditStatus(3);
		draftNote.setTitle(editorFragment.getTitleText());
		draftNote.setAttachment(data.getAttachmentList());
		draftNote.setContent(data.getNoteContent());
		SqliteNoteDao.getInstance(this).saveNote(draftNote);

		// The map is built after the note cid is fixed, so the "cid" sent matches the uploaded
		// note.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("puid", AccountManager.getInstance().getAccount().getPuid());
		if (TextUtils.isEmpty(summaryUuid)) {
			summaryUuid = UUID.randomUUID().toString();
		}
		params.put("uuid", summaryUuid);
		params.put("cid", draftNote.getCid());
		params.put("title", draftNote.getTitle());
		params.put("content", data.getText());
		params.put("receiveParams", buildReceiverParams(selPersonInfo.getSelDataInfo()));
		params.put("ccParams", buildReceiverParams(selPersonInfoCs.getSelDataInfo()));
		NoteDataManager.getInstance(this).uploadNote(draftNote, new TaskCallback<TData<String>>() {
			@Override
			public void onComplete(TData<String> data) {
				if (data == null) {
					// sending, set at the start of this path, is cleared here.
					sending = false;
					loadingView.setVisibility(View.GONE);
					return;
				}
				if (data.getResult() == 1) {
					postSummary(params);
				} else {
					sending = false;
					loadingView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(Throwable error) {
				sending = false;
				loadingView.setVisibility(View.GONE);
				showSendFailDialog();
			}
		});
	}

	/**
	 * Editing an existing summary mirrors saveNoteDraftForSend, with three differences: the note
	 * gets status 1, the saving flag is used, and the existing summaryUuid is sent to
	 * updateSummary. retrySave reaches this method only when hasSummaryUuid is set.
	 */
	public final void saveNoteDraftEdit(EditorData data) {
		saving = true;
		loadingView.setVisibility(View.VISIBLE);
		if (draftNote == null) {
			draftNote = new Note();
		}
		if (TextUtils.isEmpty(noteCid)) {
			noteCid = UUID.randomUUID().toString();
		}
		draftNote.setCid(noteCid);
		data.setId(noteCid);
		draftNote.setEditorId(data.getId());
		data.setTitle(editorFragment.getTitleText());
		draftNote.setEditorData(data);
		draftNote.setTitle(editorFragment.getTitleText());
		draftNote.setAttachment(data.getAttachmentList());
		draftNote.setContent(data.getNoteContent());
		draftNote.setEditStatus(1);
		SqliteNoteDao.getInstance(this).saveNote(draftNote);

		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("puid", AccountManager.getInstance().getAccount().getPuid());
		params.put("uuid", summaryUuid);
		params.put("cid", draftNote.getCid());
		params.put("title", draftNote.getTitle());
		params.put("content", data.getText());
		String receiveParams = buildReceiverParams(selPersonInfo.getSelDataInfo());
		String ccParams = buildReceiverParams(selPersonInfoCs.getSelDataInfo());
		params.put("receiveParams", receiveParams);
		params.put("ccParams", ccParams);
		NoteDataManager.getInstance(this).uploadNote(draftNote, new TaskCallback<TData<String>>() {
			@Override
			public void onError(Throwable error) {
				saving = false;
				loadingView.setVisibility(View.GONE);
				showSendFailDialog();
			}

			@Override
			public void onComplete(TData<String> data) {
				if (data == null) {
					saving = false;
					loadingView.setVisibility(View.GONE);
					return;
				}
				if (data.getResult() == 1) {
					updateSummary(params);
				} else {
					saving = false;
					loadingView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Selects type 27 attachments whose reminder has remindId 0 and still carries a RemindBean.
	 * submitNoticeAndRemind creates these reminders after sending.
	 */
	public final List<Attachment> getRemindAttachments(EditorData data) {
		List<Attachment> remindAttachments2 = filterAttachmentsByType(data.getAttachmentList(), 27);
		List<Attachment> remindAttachments = new ArrayList<Attachment>();
		if (remindAttachments2 == null || remindAttachments2.isEmpty()) {
			return remindAttachments;
		}
		for (Attachment attachment : remindAttachments2) {
			AttRemind att_remind = attachment.getAtt_remind();
			if (att_remind != null && att_remind.getRemindId() == 0) {
				if (att_remind.getRemindBean() != null) {
					remindAttachments.add(attachment);
				}
			}
		}
		return remindAttachments;
	}

	/**
	 * Only ContactPersonInfo entries are written, each as type 1 with name, puid and opt. Groups,
	 * classes and other receivers are left out, and an empty selection gives the JSON of an empty
	 * list.
	 */
	public final String buildReceiverParams(SelDataInfo selDataInfo) {
		List<NoticePersonnelInfo> list = new ArrayList<>();
		for (int i = 0; i < selDataInfo.size(); i++) {
			SelReceiverInfo selReceiverInfo = selDataInfo.get(i);
			Parcelable p = selReceiverInfo.getObj();
			if (p instanceof ContactPersonInfo) {
				ContactPersonInfo personInfo = (ContactPersonInfo) p;
				NoticePersonnelInfo noticePersonnelInfo = new NoticePersonnelInfo();
				noticePersonnelInfo.setName(personInfo.getName());
				noticePersonnelInfo.setPuid(personInfo.getPuid());
				noticePersonnelInfo.setOpt(personInfo.getOpt());
				noticePersonnelInfo.setType(1);
				list.add(noticePersonnelInfo);
			}
		}

		String result = JsonUtils.toJson(list);

		return result;
	}

	/**
	 * Timer ticks run on a background thread and are posted to the main handler before touching
	 * the fragment. The first tick fires after 1 s and then every 3 s, and each tick skips the
	 * request while a send is pending.
	 */
	public void startRefreshTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (editorFragment != null && !sendPending) {
							editorFragment.requestData(2);
						}
					}
				});
			}
		}, 1000L, 3000L);
	}

	/**
	 * Gson writes each item as cid plus stuid. stuid holds comma-joined puids for picked people,
	 * or "" for a whole class.
	 */
	public class FanyaNoticeMissionItemModel implements Serializable {
		private String cid;
		private String stuid;

		private FanyaNoticeMissionItemModel(String cid, String stuid) {
			this.cid = cid;
			this.stuid = stuid;
		}
	}

	/**
	 * The view-model result is observed but not handled.
	 */
	public final void postFanyaMission(String sendresult) {
		if (TextUtils.isEmpty(sendresult)) {
			return;
		}
		EventBus.getDefault().post(new LiveEvent(-4));
		final String json = buildFanyaMissionJson(sendresult);
		if (json != null) {
			viewModel.postData(json).observe(this, new Observer<Resource2<Result<String>>>() {
				@Override
				public void onChanged(@Nullable Resource2<Result<String>> b_) {
				}
			});
		}
	}

	/**
	 * Groups selected people by class id and skips people with no class. For example, (c1,p1),
	 * (c1,p2), (c2,p3) become c1→"p1,p2" and c2→"p3", in HashMap order. Each class in clazzList
	 * then adds an entry with stuid "". Returns null when sendresult is not a JSON object.
	 */
	public final String buildFanyaMissionJson(String sendresult) {
		Map<String, String> selectedClassAndPersons = new HashMap<String, String>();

		List<FanyaNoticeMissionItemModel> missionItemModels = new ArrayList<FanyaNoticeMissionItemModel>();
		for (int i = 0; selectedPersons.size() > i; i++) {
			ContactPersonInfo selectedPersonInfo = selectedPersons.get(i);
			String classId = selectedPersonInfo.getClassId();
			if (TextUtils.isEmpty(classId)) {
				continue;
			}
			if (selectedClassAndPersons.containsKey(classId)) {
				String puidStr = selectedClassAndPersons.get(classId);
				selectedClassAndPersons.put(classId, puidStr + "," + selectedPersonInfo.getPuid());
			} else {
				selectedClassAndPersons.put(classId, selectedPersonInfo.getPuid());
			}
		}
		Set<Map.Entry<String, String>> entrySet = selectedClassAndPersons.entrySet();
		for (Map.Entry<String, String> stringStringEntry : entrySet) {
			missionItemModels.add(new FanyaNoticeMissionItemModel(stringStringEntry.getKey(), stringStringEntry.getValue()));
		}
		for (Clazz selectedClazz : clazzList) {
			missionItemModels.add(new FanyaNoticeMissionItemModel(selectedClazz.id, ""));
		}

		try {
			JSONObject payload = new JSONObject();
			String selectedClasses = GsonHolder.gson().toJson(missionItemModels);

			payload.put("classes", new JSONArray(selectedClasses));
			JSONObject sendJsonObj = new JSONObject(sendresult);
			payload.put("message", sendJsonObj);
			String json = payload.toString();
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Both summary calls observe with this activity as lifecycle owner, so a response arriving
	 * after destruction is not delivered.
	 */
	public final void postSummary(HashMap<String, String> params) {
		RetrofitProvider.createTokenRetrofit("https://notice-api.example/").create(SummaryApi.class).sendSummary(params)
				.observe(this, b_ -> handleSendNoticeResponse(b_));
	}

	public final void updateSummary(HashMap<String, String> params) {
		RetrofitProvider.createTokenRetrofit("https://notice-api.example/").create(SummaryApi.class).updateSummary(params)
				.observe(this, b_ -> handleUpdateNoticeResponse(b_));
	}

	/**
	 * Only a result of 1 ends the flow: the timer is cancelled, the local note draft is removed,
	 * and the activity finishes with RESULT_OK. Other results and errors clear sending and hide
	 * the loader, while loading emissions are ignored.
	 */
	private void handleSendNoticeResponse(Resource2<TData<String>> b_) {
		if (b_.isSuccess()) {
			final TData<String> respon = b_.data;
			if (respon != null && respon.getResult() == 1) {
				if (timer != null) {
					timer.cancel();
				}
				NoteDraftDao.getInstance(this).deleteDraft(draftNote);
				setResult(RESULT_OK);
				finish();
			} else {
				sending = false;
				this.loadingView.setVisibility(View.GONE);
			}
		} else if (b_.isError()) {
			sending = false;
			this.loadingView.setVisibility(View.GONE);
		}
	}

	private void handleUpdateNoticeResponse(Resource2<TData<String>> b_) {
		if (b_.isSuccess()) {
			final TData<String> respon = b_.data;
			if (respon != null && respon.getResult() == 1) {
				if (timer != null) {
					timer.cancel();
				}
				NoteDraftDao.getInstance(this).deleteDraft(draftNote);
				setResult(RESULT_OK);
				finish();
			} else {
				saving = false;
				this.loadingView.setVisibility(View.GONE);
			}
		} else if (b_.isError()) {
			saving = false;
			this.loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Offline updates fall back to a draft save with exit. Guests are sent to login. Otherwise the
	 * loader shows "正在更新..." while buildUpdateParams prepares the request.
	 */
	public final void callUpdateRequest(final EditorData editorData) {
		if (!CommonUtils2.isNetworkAvailable(this)) {
			CxToast.makeTextRes(this, com.gartetor.R.string.message_no_network).show();
			saveAsDraft = true;
			callSaveDraft(editorData, true);
			return;
		}
		if (AccountManager.getInstance().isGuest()) {
			AccountManager.getInstance().goToLogin();
			return;
		}
		saving = true;
		loadingText.setVisibility(View.VISIBLE);
		loadingText.setText("正在更新...");
		loadingView.setVisibility(View.VISIBLE);
		buildUpdateParams(editorData);
	}

	/**
	 * existingNotice is non-null here, because retrySave calls the update path only for stored
	 * notices. An empty HTML body skips image upload. Otherwise images are uploaded first, and the
	 * rewritten HTML becomes rtf_content while the joined URLs become files_url.
	 */
	public final void buildUpdateParams(final EditorData data) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", AccountManager.getInstance().getAccount().getUid());
		params.put("noticeId", existingNotice.getId() + "");
		params.put("sid", existingNotice.getIdCode() + "");
		params.put("title", editorFragment.getTitleText());
		params.put("content", data.getText());

		if (remindInfo != null) {
			params.put("send_msg_sms", remindInfo.getSend_msg_sms() + "");
			params.put("send_msg_time", remindInfo.getSend_msg_time() + "");
			params.put("send_msg_email", remindInfo.getSend_msg_email() + "");
			params.put("send_email_time", remindInfo.getSend_email_time() + "");
			params.put("send_msg_voice", remindInfo.getSend_msg_voice() + "");
			params.put("send_voice_time", remindInfo.getSend_voice_time() + "");
			params.put("send_msg_app", remindInfo.getSend_msg_app() + "");
			params.put("send_app_time", remindInfo.getSend_app_time() + "");
			params.put("send_msg_wx", remindInfo.getSend_msg_wx() + "");
			params.put("send_wx_time", remindInfo.getSend_wx_time() + "");

			//self
			params.put("send_msg_sms_self", remindInfo.getSend_msg_sms_self() + "");
			params.put("send_msg_time_self", remindInfo.getSend_msg_time_self() + "");
			params.put("send_msg_email_self", remindInfo.getSend_msg_email_self() + "");
			params.put("send_email_time_self", remindInfo.getSend_email_time_self() + "");
			params.put("send_msg_voice_self", remindInfo.getSend_msg_voice_self() + "");
			params.put("send_voice_time_self", remindInfo.getSend_voice_time_self() + "");
			params.put("send_msg_app_self", remindInfo.getSend_msg_app_self() + "");
			params.put("send_app_time_self", remindInfo.getSend_app_time_self() + "");
			params.put("send_msg_wx_self", remindInfo.getSend_msg_wx_self() + "");
			params.put("send_wx_time_self", remindInfo.getSend_wx_time_self() + "");
		}

		params.put("letter_mode", letterMode);

		final ArrayList<Attachment> attachmentList = data.getAttachmentList();
		if (!CommonUtils2.isEmpty(attachmentList)) {
			params.put("attachment", GsonHolder.gson().toJson(attachmentList));
		}
		params.put("allow_comments", allowComments + "");
		params.put("showRead", showRead + "");
		params.put("isRtf", "1");
		if (TextUtils.isEmpty(data.getContent())) {
			params.put("rtf_content", "");
			callSaveNoteRequest2(params, data);
		} else {
			CommonHtmlEditorManager.getInstance(this).uploadImagesInHtml(data.getContent(), new CommonHtmlEditorManager.EditorCallback() {
				@Override
				public void onSuccess(String text, List<String> list) {
					params.put("rtf_content", text + "");
					if (list.size() > 0) {
						String img_url = joinImageUrls(list);
						params.put("files_url", img_url);
					}
					callSaveNoteRequest2(params, data);
				}

				@Override
				public void onFailure() {
					saving = false;
					CxToast.makeText(CreateNoticeEditorActivity.this, "转换失败").setDuration(1).show();
					showSendFailDialog();
				}
			});
		}
	}

	/**
	 * Never returns null. A null or empty input gives an empty list.
	 */
	public final ArrayList<Attachment> filterAttachmentsByType(ArrayList<Attachment> list2, int type) {
		ArrayList<Attachment> list3 = new ArrayList<Attachment>();
		if (!CommonUtils2.isEmpty(list2)) {
			for (Attachment attachment : list2) {
				if (attachment.getAttachmentType() == type) {
					list3.add(attachment);
				}
			}
		}
		return list3;
	}

	/**
	 * Keeps the field, the toolbar label and the fragment in step. The fragment call is skipped
	 * before initFragment has run.
	 */
	public final void setSendTimeAndRefresh(long sendTime) {
		LogFacade.createWriter().getLogger().info(TAG, "setSendTime..." + sendTime);
		this.sendTime = sendTime;
		updateSendButtonText();
		if (editorFragment != null) {
			editorFragment.setSendTime(this.sendTime);
		}
	}

	/**
	 * Course mode opens the class picker with the current classes and type 7 people. Otherwise
	 * receiverType 0 opens SelReceiverActivity, configured from OrgAuthDefaults with fromPick 2 in
	 * letter mode ("100") or from ContactTabConfig with fromPick 1 in notice mode. Any other
	 * receiverType opens the fragment picker.
	 */
	public final void openReceiverPicker() {
		if (fromType == ONE) {
			Intent courseClazzIntent = new Intent(this, SelClazzReceiverActivity.class);
			courseClazzIntent.putExtra("selectedClazzItems", selPersonInfo.list_clazz);
			courseClazzIntent.putExtra("courseId", courseId);
			courseClazzIntent.putExtra("choiceMode", true);
			courseClazzIntent.putExtra("choosePersonisShow", true);
			courseClazzIntent.putExtra("clazzId", extrasBundle == null ? "" : extrasBundle.getString("clazzId"));
			courseClazzIntent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_COURSE);
			courseClazzIntent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(7));
			startActivityForResult(courseClazzIntent, REQUEST_CLAZZ_RECEIVER);
		} else {
			Analytics.onPickReceiver();
			if (receiverType == 0) {
				Intent person2Intent = new Intent(this, SelReceiverActivity.class);
				person2Intent.putExtra("selPersonInfo", selPersonInfo);
				person2Intent.putExtra("mFrom", noticeType);
				person2Intent.putExtra("noticeType", 0);
				if (TextUtils.equals("100", SharedPrefsUtils.getString6(CreateNoticeEditorActivity.this, "sendCandidate_xr", "0"))) {
					person2Intent.putExtra("fromPick", 2);
					person2Intent.putExtra("showContactsAuth", OrgAuthDefaults.multipleEnabled);
					person2Intent.putExtra("showChatAuth", OrgAuthDefaults.showDeptEnabled);
					person2Intent.putExtra("showCourseAuth", OrgAuthDefaults.showPersonEnabled);
					person2Intent.putExtra("showGroupAuth", OrgAuthDefaults.showTeamEnabled);
					person2Intent.putExtra("contactTitle", OrgAuthDefaults.orgStructTitle);
					person2Intent.putExtra("chatTitle", OrgAuthDefaults.myChatTitle);
					person2Intent.putExtra("groupTitle", OrgAuthDefaults.myGroupTitle);
					person2Intent.putExtra("courseTitle", OrgAuthDefaults.manageCourseTitle);
					person2Intent.putExtra("contactManageRange", OrgAuthDefaults.sortType);
					person2Intent.putExtra("chatManageRange", OrgAuthDefaults.maxPageCount);
					person2Intent.putExtra("groupManageRange", OrgAuthDefaults.maxSelectCount);
					person2Intent.putExtra("courseManageRange", OrgAuthDefaults.selectionMode);
				} else {
					person2Intent.putExtra("fromPick", 1);
					person2Intent.putExtra("showContactsAuth", ContactTabConfig.showHeader);
					person2Intent.putExtra("showChatAuth", ContactTabConfig.loadingMore);
					person2Intent.putExtra("showCourseAuth", ContactTabConfig.refreshing);
					person2Intent.putExtra("showGroupAuth", ContactTabConfig.errorShown);
					person2Intent.putExtra("contactTitle", ContactTabConfig.lastKeyword);
					person2Intent.putExtra("chatTitle", ContactTabConfig.myChatTitle);
					person2Intent.putExtra("groupTitle", ContactTabConfig.myGroupTitle);
					person2Intent.putExtra("courseTitle", ContactTabConfig.managedCourseTitle);
					person2Intent.putExtra("contactManageRange", ContactTabConfig.sortOrder);
					person2Intent.putExtra("chatManageRange", ContactTabConfig.retryCount);
					person2Intent.putExtra("groupManageRange", ContactTabConfig.unreadCount);
					person2Intent.putExtra("courseManageRange", ContactTabConfig.selectedCount);
				}
				startActivityForResult(person2Intent, REQUEST_RECEIVER);
			} else {
				openGroupMemberPicker();
			}
		}
	}

	/**
	 * Mirrors openReceiverPicker for the cc list. Course mode opens the teacher picker, and the
	 * other modes pass noticeType 1 and use REQUEST_CC_RECEIVER.
	 */
	public final void openTeacherPicker() {
		if (fromType == ONE) {
			Intent person3Intent = new Intent(this, SelTeacherReceiverActivity.class);
			person3Intent.putExtra("courseId", courseId);
			person3Intent.putParcelableArrayListExtra("selectedItems", selPersonInfoCs.getPersonList(7));
			startActivityForResult(person3Intent, REQUEST_TEACHER_RECEIVER);
		} else {
			Analytics.onPickCc();
			if (receiverType == 0) {
				Intent personCsIntent = new Intent(this, SelReceiverActivity.class);
				personCsIntent.putExtra("selPersonInfo", selPersonInfoCs);
				personCsIntent.putExtra("mFrom", noticeType);
				personCsIntent.putExtra("noticeType", 1);
				if (TextUtils.equals("100", SharedPrefsUtils.getString6(CreateNoticeEditorActivity.this, "sendCandidate_xr", "0"))) {
					personCsIntent.putExtra("fromPick", 2);
					personCsIntent.putExtra("showContactsAuth", OrgAuthDefaults.multipleEnabled);
					personCsIntent.putExtra("showChatAuth", OrgAuthDefaults.showDeptEnabled);
					personCsIntent.putExtra("showCourseAuth", OrgAuthDefaults.showPersonEnabled);
					personCsIntent.putExtra("showGroupAuth", OrgAuthDefaults.showTeamEnabled);
					personCsIntent.putExtra("contactTitle", OrgAuthDefaults.orgStructTitle);
					personCsIntent.putExtra("chatTitle", OrgAuthDefaults.myChatTitle);
					personCsIntent.putExtra("groupTitle", OrgAuthDefaults.myGroupTitle);
					personCsIntent.putExtra("courseTitle", OrgAuthDefaults.manageCourseTitle);
					personCsIntent.putExtra("contactManageRange", OrgAuthDefaults.sortType);
					personCsIntent.putExtra("chatManageRange", OrgAuthDefaults.maxPageCount);
					personCsIntent.putExtra("groupManageRange", OrgAuthDefaults.maxSelectCount);
					personCsIntent.putExtra("courseManageRange", OrgAuthDefaults.selectionMode);
				} else {
					personCsIntent.putExtra("fromPick", 1);
					personCsIntent.putExtra("showContactsAuth", ContactTabConfig.showHeader);
					personCsIntent.putExtra("showChatAuth", ContactTabConfig.loadingMore);
					personCsIntent.putExtra("showCourseAuth", ContactTabConfig.refreshing);
					personCsIntent.putExtra("showGroupAuth", ContactTabConfig.errorShown);
					personCsIntent.putExtra("contactTitle", ContactTabConfig.lastKeyword);
					personCsIntent.putExtra("chatTitle", ContactTabConfig.myChatTitle);
					personCsIntent.putExtra("groupTitle", ContactTabConfig.myGroupTitle);
					personCsIntent.putExtra("courseTitle", ContactTabConfig.managedCourseTitle);
					personCsIntent.putExtra("contactManageRange", ContactTabConfig.sortOrder);
					personCsIntent.putExtra("chatManageRange", ContactTabConfig.retryCount);
					personCsIntent.putExtra("groupManageRange", ContactTabConfig.unreadCount);
					personCsIntent.putExtra("courseManageRange", ContactTabConfig.selectedCount);
				}
				startActivityForResult(personCsIntent, REQUEST_CC_RECEIVER);
			} else {
				openCcGroupMemberPicker();
			}
		}
	}

	/**
	 * The pick mode the opener passed (KEY_PICK_MODE), as SelPersonActivity reads it; 0 when none.
	 */
	public int getPickMode() {
		return getIntent().getIntExtra(CommonConstants.KEY_PICK_MODE, CommonConstants.MODE_DEFAULT);
	}

	public void openRemindSettings() {
		Intent intent = new Intent(this, NoticeUnreadRemindActivity.class);
		intent.putExtra("noticeRemindInfo", remindInfo);
		startActivityForResult(intent, REQUEST_REMIND);
	}

	/**
	 * Passes the current settings in, and onActivityResult applies the returned values, including
	 * a new sendTime.
	 */
	public void openNoticeSettings() {
		Intent intent = new Intent(this, NoticeSettingsActivity.class);
		intent.putExtra("isLetter", "100".equals(SharedPrefsUtils.getString6(CreateNoticeEditorActivity.this, "sendCandidate_xr", "0"))
				? true : false);
		intent.putExtra("replyMode", letterMode);
		intent.putExtra("allowComments", allowComments);
		intent.putExtra("showRead", showRead);
		intent.putExtra("sendTime", sendTime);
		intent.putExtra("noticeRemindInfo", remindInfo);
		startActivityForResult(intent, REQUEST_NOTICE_SETTINGS);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * When the stored upload-task flag is true, only the upload dialog is shown. Otherwise the
	 * fragment is asked for data of type 0, and the exit decision happens in sendNoticeFlow.
	 * super.onBackPressed is never called, so each exit path finishes on its own.
	 */
	@Override
	public void onBackPressed() {
		Boolean state = (Boolean) SharedPrefsUtils.getValue(this, "UPLOADTASKSTATE", Boolean.FALSE);
		if (state) {
			VideoUploadHelper.showUploadDialog(this, toolbar);
		} else {
			KeyboardUtils.hideKeyboard(getCurrentFocus());
			editorFragment.requestData(0);
		}
	}

	/**
	 * The timer must be cancelled here or its thread would keep posting. pickType, set in
	 * initSendOptions, is reset to 0.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		executorService.shutdownNow();
		if (timer != null) {
			timer.cancel();
		}
		PickConfigManager.getInstance(this).pickType = 0;
	}

	/**
	 * Entries without "http" are removed from the caller's list in place, and i-- keeps the index
	 * on the element that shifted down. For example, [A, localPath, C], where A and C contain
	 * "http", gives "A;C".
	 */
	public final String joinImageUrls(List<String> list) {
		for (int i = 0; i < list.size(); i++) {
			String url = list.get(i);

			if (!url.contains("http") && !url.contains("https")) {
				list.remove(url);
				i--;
			}
		}

		StringBuffer buffer = new StringBuffer();
		for (int j = 0; j < list.size(); j++) {
			String url2 = list.get(j);

			if (j == list.size() - 1) {
				buffer.append(url2);
			} else {
				buffer.append(url2 + ";");
			}
		}
		String join = String.valueOf(buffer);
		return join;
	}

	/**
	 * Loading emissions are ignored. Success clears sending and passes the response to
	 * handleSendResult; error clears sending, hides the loader and offers retry or draft.
	 */
	public final void callSendNoticeRequest(final HashMap<String, String> params, final EditorData data) {
		final Observer<Resource2<TData<NoticeInfo>>> responseObserver = new Observer<Resource2<TData<NoticeInfo>>>() {
			@Override
			public void onChanged(@Nullable Resource2<TData<NoticeInfo>> b_) {
				if (b_.isSuccess()) {
					sending = false;
					LogFacade.createWriter().getLogger().info(TAG, "getUploadParams----sendNotice接口成功");
					handleSendResult(b_.data, data);
				} else if (b_.isError()) {
					sending = false;
					LogFacade.createWriter().getLogger().info(TAG, "getUploadParams----sendNotice接口失败");
					loadingView.setVisibility(View.GONE);
					showSendFailDialog();
				}
			}
		};
		viewModel.getNoticeInfoByMap(params).observe(this, responseObserver);
	}

	/**
	 * Used only for FROM_CIRCLE. It differs from callSendNoticeRequest only in the view-model call
	 * and in writing no log lines.
	 */
	public final void callSendLetterRequest(final HashMap<String, String> params, final EditorData data) {
		final Observer<Resource2<TData<NoticeInfo>>> responseObserver = new Observer<Resource2<TData<NoticeInfo>>>() {
			@Override
			public void onChanged(@Nullable Resource2<TData<NoticeInfo>> b_) {
				if (b_.isSuccess()) {
					sending = false;
					handleSendResult(b_.data, data);
				} else if (b_.isError()) {
					sending = false;
					loadingView.setVisibility(View.GONE);
					showSendFailDialog();
				}
			}
		};
		viewModel.getNoticeInfoByParams(params).observe(this, responseObserver);
	}

	/**
	 * Clearing sendPending lets autosave resume. The save button saves a draft and exits, and the
	 * retry button runs retrySave again. Both buttons do nothing until a send tap has stored
	 * currentEditorData.
	 */
	public final void showSendFailDialog() {
		sendPending = false;
		new CustomerDialog(this).addMessage(getString(com.gartetor.R.string.send_fail))
				.setNegativeButton(getString(R.string.save_note_draft), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (currentEditorData != null) {
							callSaveDraft(currentEditorData, true);
						}
					}
				}).setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (currentEditorData != null) {
					retrySave(currentEditorData);
				}
			}
		}).show();
	}

	/**
	 * Same choices as showSendFailDialog, shown when inline images could not be converted before
	 * sending.
	 */
	public final void showUploadPhotoError() {
		sendPending = false;
		new CustomerDialog(this).addMessage(getString(R.string.notice_upload_photo_error))
				.setNegativeButton(getString(R.string.save_note_draft), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (currentEditorData != null) {
							callSaveDraft(currentEditorData, true);
						}
					}
				}).setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (currentEditorData != null) {
					retrySave(currentEditorData);
				}
			}
		}).show();
	}

	/**
	 * Returns early once the activity is destroyed. On result 1 it links red packets, deletes the
	 * local draft of a draft send, and shows a toast for replies and forwards. It then either
	 * finishes or continues to submitNoticeAndRemind. Other results show the code popup or an
	 * error toast with the retry dialog.
	 */
	public final void handleSendResult(TData<NoticeInfo> data, EditorData b) {
		if (ImageLoader2.isActivityDestroyed(this)) {
			return;
		}
		final EditorData _data = b;
		this.loadingView.setVisibility(View.GONE);
		if (data != null) {
			boolean needManageRemind = false;
			if (data.getResult() == 1) {
				NoticeInfo noticeInfo = data.getData();
				int noticeId = noticeInfo.getId();
				String noticeIdCode = noticeInfo.getIdCode();
				uploadRedPacketAttachments("" + noticeId, _data);
				if (noticeType == CommonConstants.FROM_DRAFT) {
					noticeDraftDao.delete(existingNotice.getUu_id());
				}
				if (noticeType == CommonConstants.FROM_REPLY ||
						noticeType == CommonConstants.FROM_REPLY_ALL) {
					CxToast.makeText(CreateNoticeEditorActivity.this, "发送成功").show();
				} else if (noticeType == CommonConstants.FROM_FORWARD) {
					CxToast.makeText(CreateNoticeEditorActivity.this, "转发成功").show();
				}
				if (noticeType != CommonConstants.FROM_CIRCLE) {
					if (fromType == ONE) {
						postFanyaMission(GsonHolder.gson().toJson(noticeInfo));
					}
					// Follow-up work is needed when the new notice has an id and there are class
					// receivers in either list or type 15 attachments.
					if (noticeId != 0 && (!selPersonInfo.list_clazz.isEmpty()
							|| !selPersonInfoCs.list_clazz.isEmpty()
							|| !filterAttachmentsByType(_data.getAttachmentList(), 15).isEmpty())) {
						needManageRemind = true;
					}
				}
				List<Attachment> remindAttachments = getRemindAttachments(_data);
				if (needManageRemind | !remindAttachments.isEmpty()) {
					submitNoticeAndRemind(noticeId, noticeIdCode, remindAttachments, _data);
				} else {
					finishWithResult();
				}
			} else {
				String errorMessage = data.getErrorMsg();
				int result = data.getResult();
				// -1 and -2 ask for a verification code before sending
				if (result == -1 || result == -2) {
					VerifyPwdPopup popup = new VerifyPwdPopup(this);
					popup.clearInput();
					popup.setMessage(errorMessage);
					if (result == -2) {
						popup.showErrorHint();
					}
					popup.setInputListener(new VerifyPwdPopup.PasswordInputListener() {
						@Override
						public void onInputComplete(String psw) {
							// callSendFlow copies pcode into the parameters synchronously, before
							// popup.dismiss runs the listener that clears it, so this order must
							// stay.
							pcode = psw;
							callSendFlow(_data);
							popup.dismiss();
						}
					});
					popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							pcode = "";
						}
					});
					popup.show();
				} else {
					CxToast.makeText(CreateNoticeEditorActivity.this, errorMessage).show();
					showSendFailDialog();
				}
			}
		} else {
			showSendFailDialog();
		}
	}

	/**
	 * Reports the type 15 attachment ids for the new notice. Nothing is sent when there are none,
	 * and the response is not handled.
	 */
	public final void uploadRedPacket(int id2, EditorData data) {
		String jsonString = buildActiveIdsJson(id2, data);
		if (jsonString != null) {
			viewModel.submitData(jsonString).observe(this, new Observer<Resource2<Result<String>>>() {
				@Override
				public void onChanged(@Nullable Resource2<Result<String>> b_) {
				}
			});
		}
	}

	/**
	 * Each type 19 attachment adds an object with its red packet id and "attachs", which is the
	 * Gson string of one shared RedPaperParam (notice id as sid, title from buildSendTitle, stype
	 * "5"). All objects are posted together as "redpacketAttach".
	 */
	public final void uploadRedPacketAttachments(final String id, EditorData data) {
		ArrayList<Attachment> attRedPackets = filterAttachmentsByType(data.getAttachmentList(), 19);
		if (attRedPackets == null || attRedPackets.isEmpty()) {
			return;
		}
		RedPaperParam param = new RedPaperParam();
		param.setSid(id);
		param.setName(buildSendTitle(data));
		param.setStype("5");
		JSONArray array = new JSONArray();
		try {
			for (Attachment attachment : attRedPackets) {
				AttRedPacket redPacket = attachment.getAtt_red_packet();
				JSONObject object = new JSONObject();
				object.put("id", redPacket.getId());
				object.put("attachs", GsonHolder.gson().toJson((param)));
				array.put(object);
			}
			if (array.length() > 0) {
				String url = ApiUrls.updateAttachsUrl();
				HashMap<String, String> _params = new HashMap<>();
				_params.put("redpacketAttach", array.toString());
				NoteApiCalls.postFormString(this, url, _params, null);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The fallback order is title, then text, then images, then attachments, then 通知. Text longer
	 * than 30 characters is cut to 28 plus "...": a 40-character body gives 31 characters. If any
	 * attachment lacks a red packet the result is [附件]; only red packets give [红包].
	 */
	public final String buildSendTitle(EditorData editorData) {
		String title = editorFragment.getTitleText();
		if (!TextUtils.isEmpty(title)) {
			return title;
		}
		String content = editorData.getText();
		if (!TextUtils.isEmpty(content)) {
			if (content.length() > 30) {
				return content.substring(0, 28) + "...";
			} else {
				return content;
			}
		}
		if (editorData.getImgList() != null && editorData.getImgList().size() > 0) {
			return "[图片]";
		}
		ArrayList<Attachment> attachments = editorData.getAttachmentList();
		if (attachments != null && !attachments.isEmpty()) {
			for (Attachment attachment : attachments) {
				AttRedPacket att_redPacket = attachment.getAtt_red_packet();
				if (att_redPacket == null) {
					return "[附件]";
				}
			}
			return "[红包]";
		}
		return "通知";
	}

	/**
	 * Builds {"noticeid":"<id>","activeids":[{"activeid":...}]} from type 15 attachments. Returns
	 * null when there are none or when building fails.
	 */
	public final String buildActiveIdsJson(int id, EditorData data) {
		ArrayList<Attachment> stasks = filterAttachmentsByType(data.getAttachmentList(), 15);
		if (stasks.isEmpty()) {
			return null;
		}
		try {
			JSONObject activeids0 = new JSONObject();
			activeids0.put("noticeid", id + "");
			JSONArray activeids1 = new JSONArray();
			for (Attachment stask : stasks) {
				JSONObject activeids2 = new JSONObject();
				activeids2.put("activeid", AttachmentHelper.getAttachmentId(stask));
				activeids1.put(activeids2);
			}
			activeids0.put("activeids", activeids1);
			String json = activeids0.toString();
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Receiver history is recorded when neither a stored notice, a tag nor a course id is present,
	 * or when a stored notice has an empty tag and a source type other than 14. Replies, forwards
	 * and type "2" drafts are excluded. Recording happens before the network check, so an offline
	 * fallback still records it.
	 */
	public final void callSendFlow(EditorData editorData) {
		if (!((existingNotice != null || !TextUtils.isEmpty(tag) || !TextUtils.isEmpty(courseId)) &&
				(existingNotice == null || !TextUtils.isEmpty(existingNotice.getTag()) || existingNotice.getSourceType() == 14))) {
			if (noticeType != CommonConstants.FROM_REPLY &&
					noticeType != CommonConstants.FROM_REPLY_ALL &&
					noticeType != CommonConstants.FROM_FORWARD) {
				if (existingNotice == null || !"2".equals(existingNotice.getType_notice())) {
					saveSendHistory(selPersonInfo);
					saveSendHistory(selPersonInfoCs);
				}
			}
		}

		if (!CommonUtils2.isNetworkAvailable(this)) {
			CxToast.makeTextRes(this, com.gartetor.R.string.message_no_network).show();
			saveAsDraft = true;
			callSaveDraft(editorData, true);
			return;
		}
		if (AccountManager.getInstance().isGuest()) {
			AccountManager.getInstance().goToLogin();
			return;
		}

		sending = true;
		loadingText.setVisibility(View.VISIBLE);
		if (noticeType == CommonConstants.FROM_CIRCLE) {
			loadingText.setText("发布中.....");
		} else {
			loadingText.setText(getString(R.string.notice_tip_sending));
		}
		loadingView.setVisibility(View.VISIBLE);
		buildSendParams(editorData);
	}

	/**
	 * Parameters are built synchronously and sent only after any inline images are uploaded. Each
	 * id list is joined by appending "x," and then dropping the last comma: {a, b} gives "a,b" in
	 * HashSet order, and an empty set gives "".
	 */
	public final void buildSendParams(final EditorData data) {
		final HashMap<String, String> params = new HashMap<String, String>();
		selPersonInfo.updateData(true);
		selPersonInfoCs.updateData(true);
		Set<String> uids = collectUids(selPersonInfo);
		Set<String> puids2 = collectPuids(selPersonInfo);
		String puids0;
		puids0 = "";
		for (String uid : uids) {
			puids0 += uid + ",";
		}

		if (puids0.length() > 0) {
			puids0 = puids0.substring(0, puids0.length() - 1);
		}

		params.put("touids", puids0);

		if (CommonUtils2.isNotEmpty(cparams)) {
			try {
				new JSONObject(cparams);
				params.put("cparams", cparams);
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
		String puids00 = "";
		for (String uid : puids2) {
			puids00 += uid + ",";
		}

		if (puids00.length() > 0) {
			puids00 = puids00.substring(0, puids00.length() - 1);
		}
		params.put("topuids", puids00);

		String bbsids0 = "";
		String circles0 = "";
		// Course mode sends group bbsids as "tobbsids", while other modes send group ids as
		// "tocircles". FROM_CIRCLE also repeats the circle ids as "circleId".
		for (Group group : selPersonInfo.list_group) {
			if (fromType == ONE) {
				bbsids0 += group.getBbsid() + ",";
			} else {
				circles0 += group.getId() + ",";
			}
		}

		if (bbsids0.length() > 0) {
			bbsids0 = bbsids0.substring(0, bbsids0.length() - 1);
		}
		params.put("tobbsids", bbsids0);

		if (circles0.length() > 0) {
			circles0 = circles0.substring(0, circles0.length() - 1);
		}
		params.put("tocircles", circles0);
		if (noticeType == CommonConstants.FROM_CIRCLE) {
			params.put("circleId", circles0);
		}

		// The HashSet drops repeated classes, as far as Clazz equality allows, before the ids are
		// joined.
		Set<Clazz> clazzes = new HashSet<>(selPersonInfo.list_clazz);
		String clazzids0 = "";
		for (Clazz clazz : clazzes) {
			clazzids0 += clazz.id + ",";
		}

		if (clazzids0.length() > 0) {
			clazzids0 = clazzids0.substring(0, clazzids0.length() - 1);
		}
		params.put("toclazzids", clazzids0);

		// Department JSON is sent unless every upload receiver has type 16. An empty or null
		// receiver list sends none.
		ArrayList<NoticePersonnelInfo> noticePersonnelInfos = NoticeParamUtils.toUploadReceivers(selPersonInfo);
		if (noticePersonnelInfos != null && !noticePersonnelInfos.isEmpty()) {
			boolean allDeptType = true;
			for (NoticePersonnelInfo info : noticePersonnelInfos) {
				if (info.getType() != 16) {
					allDeptType = false;
					break;
				}
			}
			if (!allDeptType) {
				params.put("todeptids", NoticeParamUtils.toDeptsJson(selPersonInfo));
			}
		}

		params.put("tozhuantiids", NoticeParamUtils.toClassesJson(selPersonInfo));
		params.put("uid", AccountManager.getInstance().getAccount().getUid());
		params.put("title", editorFragment.getTitleText());
		params.put("content", data.getText());
		params.put("pcode", pcode);

		// replyNotices runs from the replied notice to its nested replies, and the reversal puts
		// the last one first. For example, ids [5, 3, 1] give replyFloor "1,3,5" and replyNoticeId
		// "1".
		List<String> timestampList = new ArrayList<String>();
		for (NoticeInfo notice : replyNotices) {
			timestampList.add(notice.getId() + "");
		}
		Collections.reverse(timestampList);
		String replyIds0 = "";
		for (String timestamp : timestampList) {
			replyIds0 = replyIds0 + (timestamp + ",");
		}
		if (replyIds0.length() > 0) {
			replyIds0 = replyIds0.substring(0, replyIds0.length() - 1);
		}
		if (noticeType != CommonConstants.FROM_CIRCLE) {
			params.put("replyFloor", replyIds0);
		}
		if (!CommonUtils2.isEmpty(timestampList)) {
			params.put("replyNoticeId", timestampList.get(0) + "");
		}

		if (remindInfo != null) {
			params.put("send_msg_sms", remindInfo.getSend_msg_sms() + "");
			params.put("send_msg_time", remindInfo.getSend_msg_time() + "");
			params.put("send_msg_email", remindInfo.getSend_msg_email() + "");
			params.put("send_email_time", remindInfo.getSend_email_time() + "");
			params.put("send_msg_voice", remindInfo.getSend_msg_voice() + "");
			params.put("send_voice_time", remindInfo.getSend_voice_time() + "");
			params.put("send_msg_app", remindInfo.getSend_msg_app() + "");
			params.put("send_app_time", remindInfo.getSend_app_time() + "");
			params.put("send_msg_wx", remindInfo.getSend_msg_wx() + "");
			params.put("send_wx_time", remindInfo.getSend_wx_time() + "");

			//self
			params.put("send_msg_sms_self", remindInfo.getSend_msg_sms_self() + "");
			params.put("send_msg_time_self", remindInfo.getSend_msg_time_self() + "");
			params.put("send_msg_email_self", remindInfo.getSend_msg_email_self() + "");
			params.put("send_email_time_self", remindInfo.getSend_email_time_self() + "");
			params.put("send_msg_voice_self", remindInfo.getSend_msg_voice_self() + "");
			params.put("send_voice_time_self", remindInfo.getSend_voice_time_self() + "");
			params.put("send_msg_app_self", remindInfo.getSend_msg_app_self() + "");
			params.put("send_app_time_self", remindInfo.getSend_app_time_self() + "");
			params.put("send_msg_wx_self", remindInfo.getSend_msg_wx_self() + "");
			params.put("send_wx_time_self", remindInfo.getSend_wx_time_self() + "");
		}

		if (noticeType != CommonConstants.FROM_CIRCLE) {
			String puidss = NoticeParamUtils.toPersonDetailsJson(selPersonInfo);
			params.put("users", puidss);
		}
		String chatids0 = NoticeParamUtils.toChatGroupsJson(selPersonInfo);
		params.put("tochatids", chatids0);
		String cc0 = NoticeParamUtils.toCcReceiversJson(selPersonInfoCs);
		params.put("tocc", cc0);

		if (fromType == ONE && noticeType != CommonConstants.FROM_CIRCLE) {
			params.put("flag", "course_activity");
			// null for classes alone (no department or common receiver), which a form field can't carry
			String target = NoticeParamUtils.toSelectedReceiversJson(selPersonInfo);
			if (target != null) {
				params.put("noticeTarget", target);
			}
		}

		// Precedence runs from last write to first: a course id always gives "14"; a tag
		// containing "circleId" restores sourceType; a stored notice gives its own type; a new
		// non-retraction send with fromCommon other than 1 gives "1000"; otherwise sourceType.
		params.put("source_type", sourceType + "");
		if (existingNotice != null) {
			params.put("source_type", existingNotice.getSourceType() + "");
			if (!TextUtils.isEmpty(existingNotice.getTag())) {
				params.put("tag", existingNotice.getTag());
			}
			if (isRetracement) {
				params.put("foldId", existingNotice.getFoldId() + "");
			}
		} else if (!isRetracement && fromCommon != ONE) {
			params.put("source_type", "1000");//是信函
		}
		if (!TextUtils.isEmpty(courseId)) {
			params.put("source_type", "14");
			if (isMirror == ONE) {
				params.put("tag", "fyjxcourseId" + courseId);
			} else {
				params.put("tag", "courseId" + courseId);
			}
		} else if (!TextUtils.isEmpty(tag)) {
			params.put("tag", tag);
			if (tag.contains("circleId")) {
				params.put("source_type", sourceType + "");
			}
		}

		Mirror mirror = DomainSwitcher.findMirror(fid);
		String moocUrl = mirror != null ? mirror.getMoocDomain() : "";
		if (isMirror == ONE) {
			params.put("moocUrl", moocUrl);
		}

		ArrayList<Attachment> list = data.getAttachmentList();
		if (!CommonUtils2.isEmpty(list)) {
			params.put("attachment", GsonHolder.gson().toJson(list));
		}
		// togen is sent only when some upload receiver has a type from 14 to 18. The receiver type
		// is pushed into NoticeParamUtils first, before it builds the ordered list.
		if (noticeType != CommonConstants.FROM_CIRCLE) {
			NoticeParamUtils.setReceiverType(receiverType);
			params.put("letter_mode", letterMode);
			params.put("orderly_receive", NoticeParamUtils.toPersonIdsJson(selPersonInfo));
			ArrayList<NoticePersonnelInfo> infos2 = NoticeParamUtils.toUploadReceivers(selPersonInfo);
			if (infos2 != null && !infos2.isEmpty()) {
				boolean hasDepth = false;
				for (NoticePersonnelInfo info : infos2) {
					if (info.getType() == 14
							|| info.getType() == 15
							|| info.getType() == 16
							|| info.getType() == 17
							|| info.getType() == 18) {
						hasDepth = true;
						break;
					}
				}
				if (hasDepth) {
					params.put("togen", NoticeParamUtils.toUploadReceiversJson(selPersonInfo));
				}
			}
		}

		params.put("allow_comments", allowComments + "");
		params.put("showRead", showRead + "");
		params.put("isRtf", "1");
		// Circle posts go to the letter request and everything else to the notice request, both
		// after the image step.
		if (TextUtils.isEmpty(data.getContent())) {
			params.put("rtf_content", "");
			if (noticeType == CommonConstants.FROM_CIRCLE) {
				callSendLetterRequest(params, data);
			} else {
				callSendNoticeRequest(params, data);
			}
		} else {
			CommonHtmlEditorManager.getInstance(this).uploadImagesInHtml(data.getContent(), new CommonHtmlEditorManager.EditorCallback() {
				@Override
				public void onSuccess(String text, List<String> list) {
					params.put("rtf_content", text + "");
					if (list.size() > 0) {
						String img_url = joinImageUrls(list);
						params.put("files_url", img_url);
					}
					if (noticeType == CommonConstants.FROM_CIRCLE) {
						callSendLetterRequest(params, data);
					} else {
						callSendNoticeRequest(params, data);
					}
				}

				@Override
				public void onFailure() {
					sending = false;
					CxToast.makeText(CreateNoticeEditorActivity.this, getString(R.string.image_convert_failed_toast)).setDuration(1).show();
					showUploadPhotoError();
				}
			});
		}
	}

	/**
	 * Discards without saving. In summary mode the note draft stored under the editor id is
	 * deleted. Otherwise the local draft for uuid is deleted, its server copy is synced through
	 * uploadNoticeDraft, and draft lists are refreshed. The timer is stopped first so no autosave
	 * recreates the draft.
	 */
	public final void callSaveNoteDialog(EditorData data) {
		if (timer != null) {
			timer.cancel();
		}
		if (isSummary) {
			NoteDraftDao.getInstance(this).deleteByCid(data.getId());
			return;
		}
		noticeDraftDao.delete(uuid);
		NoticeDraftManager.getInstance(this).uploadNoticeDraft(uuid);
		EventBus.getDefault().post(new NoticeDraftRefreshEvent());
	}

	/**
	 * Tells the user that a restored schedule needs the save action again.
	 */
	public final void showTimedSendHint() {
		new CustomerDialog(this)
				.addMessage(R.string.notice_timed_send_please_click_save_again)
				.setPositiveButton(R.string.notice_got_it, null)
				.show();
	}

	/**
	 * With a schedule, the save label changes to say the notice will still go out on time. Saving
	 * clears sendTime only for unscheduled, non-draft content. Giving up goes to submitOnClose.
	 */
	public final void showSaveOptions(final EditorData data) {
		DraftMenuPopup menu = new DraftMenuPopup(this);
		if (sendTime > 0) {
			menu.setSaveDraftText(getString(R.string.notice_timed_send_save_and_send_as_scheduled));
		}
		menu.setListener(new DraftMenuPopup.DraftMenuListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onSaveDraft() {
				if ((existingNotice == null ||
						existingNotice.getSendTime() <= 0)
						&& noticeType != CommonConstants.FROM_DRAFT) {
					sendTime = 0;
				}
				callSaveDraft(data, true);
			}

			@Override
			public void onGiveUp() {
				submitOnClose(data);
			}
		});
		menu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (AppLifecycleManager.getInstance().hasThemeColor()) {
					StatusBarUtils.setColorWithTheme(getWindow(), AppLifecycleManager.getInstance().getThemeColor(), Color.WHITE, true);
				} else {
					StatusBarUtils.setColor(getWindow(), Color.WHITE, true);
				}
			}
		});
		menu.showAtLocation(toolbar, Gravity.BOTTOM, 0, 0);
		if (AppLifecycleManager.getInstance().hasThemeColor()) {
			StatusBarUtils.setColorWithTheme(getWindow(), AppLifecycleManager.getInstance().getThemeColor(), Color.WHITE, true);
		} else {
			StatusBarUtils.setColor(getWindow(), 0x80999999, true);
		}
	}

	/**
	 * Leaving without saving changes restores the opening state. A summary resaves originalNote. A
	 * scheduled stored notice keeps its time and is re-uploaded unchanged, or shows the offline
	 * dialog. Any other draft writes back noticeCopy with isNormalSave 0.
	 */
	public final void submitOnClose(EditorData data) {
		if (timer != null) {
			timer.cancel();
		}
		if (isSummary) {
			NoteDraftDao.getInstance(this).saveNote(originalNote);
			finish();
			return;
		}
		if (existingNotice != null && existingNotice.getSendTime() > 0) {
			sendTime = existingNotice.getSendTime();
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showSendErrorDraftDialog(data, true);
				return;
			}
			LogFacade.createWriter().getLogger().info(TAG, "重启任务giveUpEditDraft...");
			noticeDraftDao.update(existingNotice);
			NoticeDraftManager.getInstance(this).uploadNoticeDraft(existingNotice.getUu_id());
			finish();
			return;
		}
		noticeCopy.setIsNormalSave(0);
		noticeDraftDao.save(noticeCopy);
		finish();
	}

	/**
	 * Taps within 500 ms of the last one, or during a request, are dropped. Send sets sendPending
	 * and asks the fragment to collect its data, which comes back as onDataLoaded type 1.
	 */
	private void handleToolbarClick(CToolbar toolbar2, View view) {
		if (CommonUtils2.isClickThrottledFor(500L)) {
			return;
		}
		if (sending || saving) {
			return;
		}
		if (view == this.toolbar.getLeftAction()) {
			onBackPressed();
			Analytics.onBackClick();
		} else if (view == this.toolbar.getRightAction2()) {
			sendPending = true;
			editorFragment.collectData(1, true);
			Analytics.onSendClick();
		}
	}

	/**
	 * The label reads "save" only when both this session and the stored notice have a schedule.
	 * Otherwise it reads "send".
	 */
	public final void updateSendButtonText() {
		if (sendTime > 0 && existingNotice != null &&
				existingNotice.getSendTime() > 0) {
			toolbar.getRightAction2().setText(R.string.save);
		} else {
			toolbar.getRightAction2().setText(R.string.button_send);
		}
	}

	/**
	 * After fetching the sent notice, result 1 reports activity ids and turns pending reminders
	 * into real ones. Reminders with an id are updated with the notice's attachment JSON, and new
	 * beans are created together. finishWithResult runs for any non-null success, whatever the
	 * result value.
	 */
	public final void submitNoticeAndRemind(final int id, String idCode
			, final List<Attachment> attachments, final EditorData data) {

		loadingView.setVisibility(View.VISIBLE);
		viewModel.getNoticeMsg(existingNotice == null ? 0 : existingNotice.getSendTag(), id + "", idCode, null, "1").observe(this, new Observer<Resource2<TMsg<NoticeInfo>>>() {
			@Override
			public void onChanged(@Nullable Resource2<TMsg<NoticeInfo>> b_) {
				if (b_.isSuccess()) {
					final TMsg<NoticeInfo> tMsg = b_.data;
					if (tMsg == null) {
						return;
					}
					if (tMsg.getResult() == 1) {
						uploadRedPacket(id, data);
						NoticeInfo noticeInfo = tMsg.getMsg();
						if (!attachments.isEmpty()) {
							List<RemindBean> remindBeans = new ArrayList<>();
							String rawSendResult = null;
							for (Attachment attachment : attachments) {
								// The notice attachment JSON is built once, on the first
								// attachment, and reused for every reminder.
								if (rawSendResult == null) {
									Attachment noticeAttachment = ForwardAttachmentFactory.createNoticeAttachment(noticeInfo);
									rawSendResult = GsonHolder.gson().toJson(noticeAttachment);
								}
								AttRemind att_remind = attachment.getAtt_remind();
								if (att_remind == null) {
									continue;
								}
								if (att_remind.getRemindId() == 0) {
									if (att_remind.getRemindBean() != null) {
										remindBeans.add(att_remind.getRemindBean());
									}
									continue;
								}
								RemindHelper.updateNote(CreateNoticeEditorActivity.this, attachment.getAtt_remind().getCreatTime(), rawSendResult);
							}
							if (!remindBeans.isEmpty()) {
								List<RemindBean> createdRemindBeans = RemindHelper.updateNoteForReminds(CreateNoticeEditorActivity.this, remindBeans, rawSendResult);
								for (Attachment attachment : attachments) {
									AttRemind att_remind = attachment.getAtt_remind();
									for (RemindBean bean : createdRemindBeans) {
										// Beans are matched by reference, so only beans returned
										// as the same instances receive their new id and lose the
										// pending bean.
										if (bean == att_remind.getRemindBean()) {
											att_remind.setRemindId(bean.getId());
											att_remind.setRemindBean(null);
										}
									}
								}
							}
						}
					}
					finishWithResult();
				} else if (b_.isError()) {
					showSendFailDialog();
				}
			}
		});
	}

	/**
	 * Posts the replied id (0 without a reply) and deletes the local draft by uuid, falling back
	 * to the stored notice's uu_id. It then syncs that id, which may be "", and refreshes the
	 * lists before finishing with RESULT_OK.
	 */
	public final void finishWithResult() {
		int repliedId = replyNotice != null ? this.replyNotice.getId() : 0;
		EventBus.getDefault().post(new RefreshListEvent(repliedId));
		if (timer != null) {
			timer.cancel();
		}
		String sendUuid;
		if (!TextUtils.isEmpty(uuid)) {
			noticeDraftDao.delete(uuid);
			sendUuid = uuid;
		} else if (existingNotice != null &&
				!TextUtils.isEmpty(existingNotice.getUu_id())) {
			noticeDraftDao.delete(existingNotice.getUu_id());
			sendUuid = existingNotice.getUu_id();
		} else {
			sendUuid = "";
		}
		NoticeDraftManager.getInstance(this).uploadNoticeDraft(sendUuid);
		EventBus.getDefault().post(new NoticeDraftRefreshEvent());
		EventBus.getDefault().post(new RefreshNoticeListEvent("1"));
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Enabled when there is a non-blank title or content and at least one main receiver. Cc
	 * receivers alone leave it disabled.
	 */
	public final void refreshSendButton() {
		if ((!isBlankText(editorFragment.getTitleText()) || hasContent) &&
				selPersonInfo.getSize() > 0) {
			toolbar.getRightAction2().setTextColor(getResources().getColor(R.color.blue_0099ff));
			toolbar.getRightAction2().setClickable(true);
		} else {
			toolbar.getRightAction2().setTextColor(getResources().getColor(R.color.gray_999999));
			toolbar.getRightAction2().setClickable(false);
		}
	}

	/**
	 * Compares by size and then position by position, so the same receivers in a different order
	 * count as changed.
	 */
	public final boolean isReceiverChanged(SelPersonInfo n1, SelPersonInfo n2) {
		SelDataInfo info2_1 = n1.getSelDataInfo();
		SelDataInfo info2_2 = n2.getSelDataInfo();
		if (info2_1.size() != info2_2.size()) {
			return true;
		}
		for (int i = 0; i < info2_1.size(); i++) {
			SelReceiverInfo i1 = info2_1.get(i);
			SelReceiverInfo i2 = info2_2.get(i);
			if (!i1.equals(i2)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true when there is no remind info, or when all five channel times are at or before
	 * now. Any future reminder makes the content worth keeping on exit.
	 */
	public final boolean isRemindTimeUp() {
		if (remindInfo == null) {
			return true;
		}
		return remindInfo.getSend_email_time() - System.currentTimeMillis() <= 0 &&
				remindInfo.getSend_msg_time() - System.currentTimeMillis() <= 0 &&
				remindInfo.getSend_voice_time() - System.currentTimeMillis() <= 0 &&
				remindInfo.getSend_app_time() - System.currentTimeMillis() <= 0 &&
				remindInfo.getSend_wx_time() - System.currentTimeMillis() <= 0;
	}

	/**
	 * Decides what back does. Unchanged or empty content is discarded silently. A stored draft
	 * whose only change is its receivers is saved without asking. Other changes open the draft
	 * menu or the save-options popup. Each branch's checks decide which outcome applies.
	 */
	public final void sendNoticeFlow(EditorData data) {
		if (noticeType == CommonConstants.FROM_SUMMARY) {
			if (originalNote != null) {
				if (!TextUtils.equals(editorFragment.getTitleText(), originalNote.getTitle())
						|| dirty) {
					showSaveOptions(data);
				} else {
					finish();
				}
			} else {
				if ((!isBlankText(editorFragment.getTitleText()) || hasContent)) {
					showDraftMenu(data);
				} else {
					callSaveNoteDialog(data);
					finish();
				}
			}
		} else if (existingNotice != null) {
			if (noticeType == CommonConstants.FROM_DRAFT) {
				SelPersonInfo n1 = JsonUtils.fromJson(existingNotice.getSelPersonInfo(), SelPersonInfo.class);
				SelPersonInfo n2 = JsonUtils.fromJson(existingNotice.getSelPersonInfoCs(), SelPersonInfo.class);
				// Three draft outcomes follow. With no title, no content and no pending reminder,
				// or with nothing changed, the draft is restored. With only receivers changed, it
				// is saved silently. Anything else offers the options.
				if (isBlankText(editorFragment.getTitleText()) && !hasContent && isRemindTimeUp()) {
					submitOnClose(data);
				} else if (isTitleUnchanged() && !dirty &&
						(existingNotice.getLetterMode() == null || letterMode.equals(existingNotice.getLetterMode())) &&
						isRemindTimeUp() &&
						existingNotice.getSendTime() == sendTime &&
						!isReceiverChanged(n1, selPersonInfo) &&
						!isReceiverChanged(n2, selPersonInfoCs)) {
					submitOnClose(data);
				} else if (isTitleUnchanged() && !dirty &&
						(existingNotice.getLetterMode() == null || letterMode.equals(existingNotice.getLetterMode())) &&
						isRemindTimeUp() &&
						existingNotice.getSendTime() == sendTime &&
						(isReceiverChanged(n1, selPersonInfo) || isReceiverChanged(n2, selPersonInfoCs))) {
					callSaveDraft(data, true);
				} else {
					showSaveOptions(data);
				}
			} else {
				if (isRetracement) {
					showDraftMenu(data);
				} else {
					if (existingNotice.getSourceType() == 0
							|| existingNotice.getSourceType() == 1000
							|| existingNotice.getSourceType() == 14
					) {
						if (isTitleUnchanged() && !dirty &&
								(existingNotice.getLetterMode() == null || letterMode.equals(existingNotice.getLetterMode())) &&
								isRemindTimeUp()) {

							callSaveNoteDialog(data);
							finish();
						} else {
							showDraftMenu(data);
						}
					} else {
						if (isBlankText(editorFragment.getTitleText()) && !hasContent && isRemindTimeUp()) {
							callSaveNoteDialog(data);
							finish();
						} else {
							showDraftMenu(data);
						}
					}
				}
			}
		} else {
			if (noticeType == CommonConstants.FROM_REPLY ||
					noticeType == CommonConstants.FROM_REPLY_ALL ||
					noticeType == CommonConstants.FROM_FORWARD) {
				if (!hasContent && isRemindTimeUp()) {
					callSaveNoteDialog(data);
					finish();
				} else {
					showDraftMenu(data);
				}
			} else if (!TextUtils.isEmpty(courseId)) {
				// A course notice counts as empty when its title still equals the prefilled course
				// title.
				if (TextUtils.equals(titleText, editorFragment.getTitleText()) && !hasContent && isRemindTimeUp()) {
					callSaveNoteDialog(data);
					finish();
				} else {
					showDraftMenu(data);
				}
			} else {
				if (isBlankText(editorFragment.getTitleText()) && !hasContent && isRemindTimeUp()) {
					callSaveNoteDialog(data);
					finish();
				} else {
					showDraftMenu(data);
				}
			}
		}
	}

	/**
	 * Runs on a pool thread from callSaveDraft, or on the main thread from the offline dialog. A
	 * schedule is applied only for exiting saves with main receivers and sendTime above 0. It
	 * needs network, and a time already past shows an error and saves nothing.
	 */
	public final void saveNoticeInfo(final EditorData editorData, final boolean autoExit) {
		LogFacade.createWriter().getLogger().info(TAG, "saveNoticeInfo isSummary=" + isSummary + ",autoExit=" + autoExit);
		if (isSummary) {
			saveNote(editorData, autoExit);
			return;
		}
		final NoticeInfo noticeInfo2 = new NoticeInfo();
		noticeInfo2.setTitle(editorFragment.getTitleText());
		if (selPersonInfo != null && selPersonInfo.getSize() > 0) {
			if (autoExit && sendTime > 0) {
				if (!NetworkUtils.isNetworkAvailable(this)) {
					showSendErrorDraftDialog(editorData, autoExit);
					return;
				}
				if (sendTime < System.currentTimeMillis()) {
					runOnUiThread(() -> showSendTimeError());
					return;
				} else {
					LogFacade.createWriter().getLogger().info(TAG, "noticeInfo2.setSendTime() = " + sendTime);
					noticeInfo2.setSendTime(sendTime);
				}
			}
		}
		noticeInfo2.setContent(editorData.getText());
		noticeInfo2.setAttachment(editorData.getAttachmentListStr());
		List<TopicImage> contentImgs = new ArrayList<TopicImage>();
		List<NoteImage> noteImgs = CommonHtmlEditorManager.getInstance(this).collectNoteImages(editorData.getContent());
		// Inline images are copied as TopicImage. The thumbnail uses the uploaded URL when one
		// exists and falls back to the local path.
		for (NoteImage noteImg : noteImgs) {
			TopicImage im = noteImg;
			TopicImage topicImg = new TopicImage();
			topicImg.setCode(im.getCode());
			topicImg.setConfig(im.getConfig());
			topicImg.setHeight(im.getHeight());
			topicImg.setImgUrl(im.getImgUrl());
			if (!TextUtils.isEmpty(im.getImgUrl())) {
				topicImg.setLitimg(im.getImgUrl());
			} else {
				topicImg.setLitimg(im.getLocalPath());
			}

			topicImg.setWidth(im.getWidth());
			contentImgs.add(topicImg);
		}
		String imgStr = GsonHolder.gson().toJson(contentImgs);

		noticeInfo2.setImgStr(imgStr);
		noticeInfo2.setIsRtf(1);
		noticeInfo2.setRtf_content(editorData.getContent());
		noticeInfo2.setCreaterName(AccountManager.getInstance().getAccount().getName());
		noticeInfo2.setCreaterPuid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
		// Tag precedence: an explicit tag first, then the course tag (with the mirror prefix when
		// isMirror is 1), then the stored notice's tag.
		if (!TextUtils.isEmpty(tag)) {
			noticeInfo2.setTag(tag);
		} else if (!TextUtils.isEmpty(courseId)) {
			if (isMirror == ONE) {
				noticeInfo2.setTag("fyjxcourseId" + courseId);
			} else {
				noticeInfo2.setTag("courseId" + courseId);
			}
		} else if (existingNotice != null) {
			noticeInfo2.setTag(existingNotice.getTag());
		}
		if (!TextUtils.isEmpty(courseName)) {
			noticeInfo2.setCourse_name(courseName);
		}

		if (remindInfo != null) {
			noticeInfo2.setRemindInfo(JsonUtils.toJson(remindInfo));
		}
		// Drafts keep their uu_id. A sent notice reuses the uu_id of a local draft found by its
		// id. Outside retraction, the notice id and idCode are copied so the draft stays linked to
		// the sent notice.
		if (existingNotice != null) {
			if (noticeType == CommonConstants.FROM_DRAFT) {
				noticeInfo2.setUu_id(existingNotice.getUu_id());
			} else {
				if (existingNotice.getId() != 0) {
					NoticeInfo n = noticeDraftDao.getById(String.valueOf(existingNotice.getId()));
					if (n != null) {
						noticeInfo2.setUu_id(n.getUu_id());
					}
				}
			}
			if (!isRetracement) {
				noticeInfo2.setId(existingNotice.getId());
				noticeInfo2.setIdCode(existingNotice.getIdCode());
			}
		}
		if (TextUtils.isEmpty(noticeInfo2.getUu_id())) {
			// Two pool threads may save at once. The lock makes them agree on a single uuid
			// instead of creating two drafts.
			synchronized (this) {
				if (TextUtils.isEmpty(uuid)) {
					uuid = UUID.randomUUID().toString();
				}
				noticeInfo2.setUu_id(uuid);
			}
		}
		// Drafts keep their type. Note shares store "3", and replies or forwards store "2". Edits
		// store "1", or "0" in retraction mode, and everything else stores "0". parseIntent and
		// sendNoticeFlow branch on these values.
		if (noticeType == CommonConstants.FROM_DRAFT) {
			noticeInfo2.setType_notice(existingNotice.getType_notice());
		} else if (noticeType == CommonConstants.FROM_NOTE) {
			noticeInfo2.setType_notice("3");
		} else if (noticeType == CommonConstants.FROM_REPLY ||
				noticeType == CommonConstants.FROM_REPLY_ALL ||
				noticeType == CommonConstants.FROM_FORWARD) {
			noticeInfo2.setType_notice("2");
		} else if (noticeType == CommonConstants.FROM_EDIT) {
			if (isRetracement) {
				noticeInfo2.setType_notice("0");
			} else {
				noticeInfo2.setType_notice("1");
			}
		} else {
			noticeInfo2.setType_notice("0");
		}

		// When the preference is missing, this method treats the notice as a letter (source type
		// 1000).
		String sendCandidate_xr = SharedPrefsUtils.getString6(this, "sendCandidate_xr", "100");
		if (existingNotice != null) {
			noticeInfo2.setSourceType(existingNotice.getSourceType());
		} else if ("100".equals(sendCandidate_xr)) {
			noticeInfo2.setSourceType(1000);//信函
		} else if (fromCommon == ONE) {
			noticeInfo2.setSourceType(0);//通知
		} else {
			noticeInfo2.setSourceType(14);
		}

		noticeInfo2.setToNameStr(getReceiverNames(selPersonInfo.getSelDataInfo()));
		noticeInfo2.setInsertTime(System.currentTimeMillis());

		noticeInfo2.setSelPersonInfo(JsonUtils.toJson(selPersonInfo));
		noticeInfo2.setSelPersonInfoCs(JsonUtils.toJson(selPersonInfoCs));
		noticeInfo2.setLetterMode(letterMode);
		noticeInfo2.setAllowComments(allowComments);
		ExtendParam extendParam = noticeInfo2.getExtendParam();
		if (extendParam == null) {
			extendParam = new ExtendParam();
		}
		extendParam.setShowRead(showRead);
		noticeInfo2.setExtendParam(extendParam);
		noticeInfo2.setDraft_type(saveAsDraft ? 1 : 0);
		// Autosaves store isNormalSave 1, and explicit saves that exit store 0.
		noticeInfo2.setIsNormalSave(!autoExit ? 1 : 0);
		noticeDraftDao.save(noticeInfo2);
		// Only saves that exit cancel the timer, sync the draft through uploadNoticeDraft and
		// close the editor. Autosaves just refresh the draft lists.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault().post(new NoticeDraftRefreshEvent());
				if (autoExit) {
					LogFacade.createWriter().getLogger().info(TAG, "saveNoticeInfo start uploadNoticeDraft--");
					if (timer != null) {
						timer.cancel();
					}
					NoticeDraftManager.getInstance(CreateNoticeEditorActivity.this).uploadNoticeDraft(noticeInfo2.getUu_id());
					if (sendTime > 0) {
						CxToast.makeText(CreateNoticeEditorActivity.this, getString(R.string.notice_timed_send_save_to_draft)).show();
					}
					finish();
				}
			}
		});
	}

	/**
	 * Writes the summary draft in exactly the shape parseIntent later prefers: edit status 5,
	 * category 2 and an extension holding receiveParams, ccParams and summaryUuid. Exiting saves
	 * also sync the note and finish.
	 */
	public final void saveNote(EditorData editorData, final boolean autoExit) {
		if (draftNote == null) {
			draftNote = new Note();
		}
		String title = editorFragment.getTitleText();
		draftNote.setTitle(title);
		if (noteBookCid != null) {
			draftNote.setNotebookCid(noteBookCid);
		}
		if (TextUtils.isEmpty(noteCid)) {
			noteCid = UUID.randomUUID().toString();
		}
		draftNote.setCid(noteCid);
		editorData.setId(noteCid);
		draftNote.setEditorId(editorData.getId());
		editorData.setTitle(title);
		draftNote.setContent(editorData.getText());
		NoteEditorDataBinder.getInstance(this).bindEditorData(draftNote, editorData);
		draftNote.setIsRtf(1);
		draftNote.setEditStatus(5);
		draftNote.setEditorData(editorData);
		try {
			JSONObject jExt = new JSONObject();
			jExt.put("receiveParams", buildReceiverParams(selPersonInfo.getSelDataInfo()));
			jExt.put("ccParams", buildReceiverParams(selPersonInfoCs.getSelDataInfo()));
			if (!TextUtils.isEmpty(summaryUuid)) {
				jExt.put("summaryUuid", summaryUuid);
			}
			draftNote.setExtension(jExt.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		draftNote.setCategory(2);
		NoteDraftDao.getInstance(this).saveNote(draftNote);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault().post(new NoticeDraftRefreshEvent());
				if (autoExit) {
					if (timer != null) {
						timer.cancel();
					}
					NoteSyncManager.getInstance(CreateNoticeEditorActivity.this).syncNote(draftNote.getCid());
					finish();
				}
			}
		});
	}

	/**
	 * Joins names with 、 and drops the last separator. For example, person A plus class B gives
	 * "A、B". Receiver kinds outside the five checked classes add nothing.
	 */
	public final String getReceiverNames(SelDataInfo selDataInfo) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < selDataInfo.size(); i++) {
			SelReceiverInfo selReceiverInfo = selDataInfo.get(i);
			Parcelable p = selReceiverInfo.getObj();

			if (p instanceof ContactPersonInfo) {
				ContactPersonInfo person = (ContactPersonInfo) p;
				names.append(person.getName()).append("、");
			} else if (p instanceof Group) {
				String name = ((Group) p).getName();
				names.append(name).append("、");
			} else if (p instanceof ContactsDepartmentInfo) {
				String name = ((ContactsDepartmentInfo) p).getName();
				names.append(name).append("、");
			} else if (p instanceof Clazz) {
				String name = ((Clazz) p).name;
				names.append(name).append("、");
			} else if (p instanceof AttChatGroup) {
				String name = ((AttChatGroup) p).getGroupName();
				names.append(name).append("、");
			}
		}
		if (names.length() > 0) {
			names.deleteCharAt(names.length() - 1);
		}

		return names.toString();
	}

	/**
	 * The class picker replaces the main classes and type 7 people. The teacher picker does the
	 * same for cc but also overwrites clazzList and selectedPersons. The receiver and cc pickers
	 * replace the whole selection, and the keyboard reopens after 200 ms whatever the result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CLAZZ_RECEIVER) {
			if (resultCode == RESULT_OK && data != null) {
				List<ContactPersonInfo> list = data.getParcelableArrayListExtra("selectedItems");
				List<Clazz> listClazz = data.getParcelableArrayListExtra("selectedClazzItems");
				if (listClazz != null) {
					selPersonInfo.list_clazz.clear();
					selPersonInfo.list_clazz.addAll(listClazz);
					clazzList.clear();
					clazzList.addAll(listClazz);
				}
				if (list != null) {
					selPersonInfo.setPersonList(list, 7);
					selectedPersons.clear();
					selectedPersons.addAll(list);
				}
			}
		} else if (requestCode == REQUEST_TEACHER_RECEIVER) {
			if (resultCode == RESULT_OK && data != null) {
				List<ContactPersonInfo> list = data.getParcelableArrayListExtra("selectedItems");
				List<Clazz> listClazz = data.getParcelableArrayListExtra("selectedClazzItems");
				if (listClazz != null) {
					selPersonInfoCs.list_clazz.clear();
					selPersonInfoCs.list_clazz.addAll(listClazz);
					clazzList.clear();
					clazzList.addAll(listClazz);
				}
				if (list != null) {
					selPersonInfoCs.setPersonList(list, 7);
					selectedPersons.clear();
					selectedPersons.addAll(list);
				}
			}
		} else if (requestCode == REQUEST_RECEIVER) {
			if (resultCode == RESULT_OK && data != null) {
				Parcelable parcelable = data.getParcelableExtra("selPersonInfo");
				if (parcelable instanceof SelPersonInfo) {
					selPersonInfo = (SelPersonInfo) parcelable;
					editorFragment.setSelPersonInfo(selPersonInfo);
				}
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					KeyboardUtils.showKeyboard(getCurrentFocus());
				}
			}, 200L);
		} else if (requestCode == REQUEST_CC_RECEIVER) {
			if (resultCode == RESULT_OK && data != null) {
				Parcelable parcelable = data.getParcelableExtra("selPersonInfoCs");
				if (parcelable instanceof SelPersonInfo) {
					selPersonInfoCs = (SelPersonInfo) parcelable;
					editorFragment.setSelPersonInfoCs(selPersonInfoCs);
				}
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					KeyboardUtils.showKeyboard(getCurrentFocus());
				}
			}, 200L);
		} else if (requestCode == REQUEST_NOTICE_SETTINGS) {
			if (resultCode == RESULT_OK && data != null) {
				letterMode = data.getStringExtra("replyMode");
				allowComments = data.getIntExtra("allowComments", 0);
				// The local sendTime is passed to setSendTimeAndRefresh, which updates the field,
				// the label and the fragment together.
				long sendTime = data.getLongExtra("sendTime", 0L);
				showRead = data.getIntExtra("showRead", 0);
				remindInfo = (NoticeRemindInfo) data.getParcelableExtra("noticeRemindInfo");
				refreshSendButton();
				setSendTimeAndRefresh(sendTime);
			}
		} else if (requestCode == REQUEST_REMIND && resultCode == RESULT_OK && data != null) {
			remindInfo = (NoticeRemindInfo) data.getParcelableExtra("noticeRemindInfo");
			refreshSendButton();
		}
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}

	/**
	 * lastPauseTime returns to 0 so autosave runs again. Selections are pushed to the fragment
	 * here because onActivityResult runs before onResume and may have replaced them.
	 */
	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
		lastPauseTime = 0;
		albumLoader = new AlbumBucketLoader(getApplicationContext());
		if (editorFragment != null) {
			editorFragment.setSelPersonInfo(selPersonInfo);
			editorFragment.setSelPersonInfoCs(selPersonInfoCs);
			refreshSendButton();
		}
		NBSAppInstrumentation.activityResumeEndIns();
	}

	/**
	 * Pairs with onResume, which creates a fresh album loader each time.
	 */
	@Override
	public void onPause() {
		super.onPause();
		lastPauseTime = System.currentTimeMillis();
		albumLoader.release();
		albumLoader = null;
	}

	/**
	 * The current people travel through ContactSelectionCache while "selectedItems" stays empty.
	 * Summary mode limits the choice to people. The result returns under REQUEST_RECEIVER like the
	 * activity picker.
	 */
	public final void openGroupMemberPicker() {
		Bundle args = new Bundle();
		args.putBoolean("showDeptList", true);
		args.putBoolean("showSearchHeader", true);
		args.remove("dept");
		args.putInt(CommonConstants.KEY_CHOOSE_TYPE, CommonConstants.CHOOSE_TYPE_GROUP_MEMBER);
		args.putInt("newTeamDept", 2);
		args.putString("from", "addGroupMember");
		args.putParcelableArrayList("selectedItems", new ArrayList<>());
		ContactSelectionCache.setSelected(selPersonInfo.getPersonList(0));
		args.putParcelableArrayList("selectedDeptItems", selPersonInfo.getDepartmentList(false));
		if (noticeType == CommonConstants.FROM_SUMMARY) {
			args.putBoolean("onlyChoicePerson", true);
			args.putInt("functionalDept", 0);
		} else {
			args.putBoolean("onlyChoicePerson", false);
			args.putInt("functionalDept", 1);
		}
		args.putInt("fromType", 0);
		args.putInt("fromNotice", 1);
		args.putInt("fromNoticeRouting", 0);
		args.putParcelable("selPersonInfo", selPersonInfo);
		args.putParcelableArrayList("selectedCommonReceiver", selPersonInfo.list_common);
		args.putInt("mFrom", noticeType);
		args.putInt("from_customized", ChooseContactsPersonnelActivity.maxSelectCount);
		args.putBoolean("isChooseOrganization", true);
		FragmentLauncher.startFragmentForResult(this, ChooseAllContactPersonnelFragment.class, args, REQUEST_RECEIVER);
	}

	/**
	 * Mirrors openGroupMemberPicker for the cc selection and returns under REQUEST_CC_RECEIVER.
	 */
	public final void openCcGroupMemberPicker() {
		Bundle args = new Bundle();
		args.putBoolean("showDeptList", true);
		args.putBoolean("showSearchHeader", true);
		args.remove("dept");
		args.putInt(CommonConstants.KEY_CHOOSE_TYPE, CommonConstants.CHOOSE_TYPE_GROUP_MEMBER);
		args.putInt("newTeamDept", 2);
		args.putString("from", "addGroupMember");
		args.putParcelableArrayList("selectedItems", new ArrayList<>());
		ContactSelectionCache.setSelected(selPersonInfoCs.getPersonList(0));
		args.putParcelableArrayList("selectedDeptItems", selPersonInfoCs.getDepartmentList(false));

		if (noticeType == CommonConstants.FROM_SUMMARY) {
			args.putBoolean("onlyChoicePerson", true);
			args.putInt("functionalDept", 0);
		} else {
			args.putBoolean("onlyChoicePerson", false);
			args.putInt("functionalDept", 1);
		}
		args.putInt("fromType", 0);
		args.putInt("fromNotice", 1);
		args.putInt("fromNoticeRouting", 1);//选择抄送
		args.putParcelable("selPersonInfo", selPersonInfoCs);
		args.putParcelableArrayList("selectedCommonReceiver", selPersonInfoCs.list_common);
		args.putInt("mFrom", noticeType);
		args.putInt("from_customized", ChooseContactsPersonnelActivity.maxSelectCount);
		args.putBoolean("isChooseOrganization", true);
		FragmentLauncher.startFragmentForResult(this, ChooseAllContactPersonnelFragment.class, args, REQUEST_CC_RECEIVER);
	}

	/**
	 * pickType is 2 for letters and 1 otherwise, and onDestroy resets it. letterMode follows the
	 * mode and is then overridden by a stored notice. Reply mode is hidden for non-"0" drafts,
	 * forwards, replies and summaries.
	 */
	public final void initSendOptions() {
		String sendCandidate_xr = SharedPrefsUtils.getString6(this,
				"sendCandidate_xr", "0");
		PickConfigManager.getInstance(this).pickType =
				sendCandidate_xr.equals("100") ? 2 : 1;
		PickConfigManager.getInstance(this).loadData();

		if (sendCandidate_xr.equals("100")) {
			showReplyMode = true;
			letterMode = "1";
		} else if (sendCandidate_xr.equals("0")) {
			showReplyMode = true;
			letterMode = "0";
		}

		if (existingNotice != null) {
			if (!TextUtils.isEmpty(existingNotice.getLetterMode())) {
				letterMode = existingNotice.getLetterMode();
			}
			allowComments = existingNotice.getAllowComments();
			if (existingNotice.getExtendParam() != null) {
				showRead = existingNotice.getExtendParam().getShowRead();
			}
		}
		if (noticeType == CommonConstants.FROM_DRAFT) {
			if (existingNotice != null && !"0".equals(existingNotice.getType_notice())) {
				showReplyMode = false;
			}
		}
		if (noticeType == CommonConstants.FROM_FORWARD ||
				noticeType == CommonConstants.FROM_REPLY ||
				noticeType == CommonConstants.FROM_REPLY_ALL ||
				noticeType == CommonConstants.FROM_SUMMARY) {
			showReplyMode = false;
		}
	}

	/**
	 * Declared late but initialized before any constructor body, so both are ready by onCreate.
	 * Pickers replace them wholesale, so code must read the field each time instead of keeping a
	 * reference.
	 */
	public SelPersonInfo selPersonInfo = new SelPersonInfo();
	public SelPersonInfo selPersonInfoCs = new SelPersonInfo();

	public int getNoticeType() {
		return noticeType;
	}

	/**
	 * Only course mode tracks selectedPersons. The first person with a matching puid is removed,
	 * and any further duplicates are left in place.
	 */
	public final void removeReceiver2(ContactPersonInfo attendee2) {
		if (fromType != 1) {
			return;
		}
		for (int i = 0; i < selectedPersons.size(); i++) {
			ContactPersonInfo person = selectedPersons.get(i);
			if (TextUtils.equals(person.getPuid(), attendee2.getPuid())) {
				selectedPersons.remove(person);
				return;
			}
		}
	}

	/**
	 * Together with collectUids, each person is counted once: people with a puid go into topuids,
	 * and people with only a uid go into touids. For example, {puid p1} and {uid u2, no puid} give
	 * {p1} and {u2}.
	 */
	public static Set<String> collectPuids(SelPersonInfo selPersonInfo) {
		Set<String> set = new HashSet<>();
		for (ContactPersonInfo info : selPersonInfo.getList_person_all()) {
			if (!StringUtils.isEmpty(info.getPuid())) {
				set.add(info.getPuid());
			}
		}
		return set;
	}

	public static Set<String> collectUids(SelPersonInfo selPersonInfo) {
		Set<String> set = new HashSet<>();
		for (ContactPersonInfo info : selPersonInfo.getList_person_all()) {
			if (!StringUtils.isEmpty(info.getUid()) && StringUtils.isEmpty(info.getPuid())) {
				set.add(info.getUid());
			}
		}
		return set;
	}

	/**
	 * notifyType is 1 in notice mode and 0 in letter mode, with a missing preference counting as
	 * letter. A single receiver is stored as its own entry. Several receivers become one type 6
	 * group entry. A person without a picture takes the picture from the stored entry.
	 */
	public final void saveSendHistory(SelPersonInfo personInfo) {
		int notifyType = !"100".equals(SharedPrefsUtils.getString6(this, "sendCandidate_xr", "100")) ? 1 : 0;
		String uid = AccountManager.getInstance().getAccount().getUid();
		List<Group> listGroup = personInfo.list_group;
		List<Clazz> listClazz = personInfo.list_clazz;
		List<ContactsDepartmentInfo> listDept = personInfo.list_dept;
		List<ContactPersonInfo> listPerson = personInfo.list_person;
		List<AttChatGroup> listChatGroup = personInfo.list_chat_group;
		List<CommonReceiver> listCommon = personInfo.list_common;
		List<NotifyHistory> list = new ArrayList<>();
		if (listGroup != null) {
			for (Group group : listGroup) {
				if (group != null) {
					NotifyHistory history = new NotifyHistory();
					history.setUserId(uid);
					history.setId(group.getId());
					history.setTargetType(1);
					history.setJson(GsonHolder.gson().toJson(group));
					history.setUpdateTime(System.currentTimeMillis());
					history.setNotifyType(notifyType);
					list.add(history);
				}
			}
		}
		if (listClazz != null) {
			for (Clazz clazz : listClazz) {
				if (clazz != null) {
					NotifyHistory history = new NotifyHistory();
					history.setUserId(uid);
					history.setId(clazz.id);
					history.setTargetType(4);
					history.setJson(GsonHolder.gson().toJson(clazz));
					history.setUpdateTime(System.currentTimeMillis());
					history.setNotifyType(notifyType);
					list.add(history);
				}
			}
		}
		if (listDept != null) {
			for (ContactsDepartmentInfo info : listDept) {
				if (info != null) {
					NotifyHistory history = new NotifyHistory();
					history.setUserId(uid);
					history.setId(info.getId());
					history.setTargetType(2);
					history.setJson(GsonHolder.gson().toJson(info));
					history.setUpdateTime(System.currentTimeMillis());
					history.setNotifyType(notifyType);
					list.add(history);
				}
			}
		}
		if (listCommon != null) {
			for (CommonReceiver receiver : listCommon) {
				if (receiver != null) {
					NotifyHistory history = new NotifyHistory();
					history.setUserId(uid);
					history.setId(receiver.getId() + "_" + receiver.getExt());
					// Common receivers of type 14 are stored as target 7 and all other common
					// receivers as target 8. Their id joins id and ext with "_".
					if (receiver.getType() == 14) {
						history.setTargetType(7);
					} else {
						history.setTargetType(8);
					}
					history.setJson(GsonHolder.gson().toJson(receiver));
					history.setUpdateTime(System.currentTimeMillis());
					history.setNotifyType(notifyType);
					list.add(history);
				}
			}
		}
		if (listPerson != null) {
			for (ContactPersonInfo info : listPerson) {
				if (info != null) {
					NotifyHistory history = new NotifyHistory();
					history.setUserId(uid);
					history.setId(info.getPuid());
					history.setTargetType(3);
					NotifyHistory savedHistory = historyDao.find(uid, info.getPuid(), 3, notifyType);
					if (TextUtils.isEmpty(info.getPic()) && savedHistory != null) {
						info.setPic(savedHistory.getContactPersonInfo().getPic());
					}
					history.setJson(GsonHolder.gson().toJson(info));
					history.setUpdateTime(System.currentTimeMillis());
					history.setNotifyType(notifyType);
					list.add(history);
				}
			}
		}
		if (listChatGroup != null) {
			for (AttChatGroup group : listChatGroup) {
				if (group != null) {
					NotifyHistory history = new NotifyHistory();
					history.setUserId(uid);
					history.setId(group.getGroupId());
					history.setTargetType(5);
					history.setJson(GsonHolder.gson().toJson(group));
					history.setUpdateTime(System.currentTimeMillis());
					history.setNotifyType(notifyType);
					list.add(history);
				}
			}
		}
		if (list.isEmpty()) {
			return;
		}
		if (list.size() == 1) {
			if (shouldSaveHistory(uid, list.get(0))) {
				historyDao.save(list.get(0));
			}
		} else {
			// several receivers are stored together as one group entry
			NotifyHistory history = new NotifyHistory();
			history.setUserId(uid);
			history.setTargetType(6);
			history.setListReceverGroup(list);
			history.createReceverGroupId();
			history.setJson(GsonHolder.gson().toJson(list));
			history.setUpdateTime(System.currentTimeMillis());
			history.setNotifyType(notifyType);
			if (shouldSaveHistory(uid, history)) {
				historyDao.save(history);
			}
		}
		trimSendHistory(notifyType);
	}

	/**
	 * A new entry is saved when none exists, or when the stored one does not have useType 1.
	 * Entries with useType 1 are never overwritten.
	 */
	public final boolean shouldSaveHistory(String userId, NotifyHistory notifyHistory) {
		return !historyDao.exists(notifyHistory) || historyDao.find(userId, notifyHistory.getId(), notifyHistory.getTargetType(),
				notifyHistory.getNotifyType()).getUseType() != 1;
	}

	/**
	 * The oldest entries are removed from the front of the list as listByUser returns it. For
	 * example, 34 unused entries delete the first 4.
	 */
	public final void trimSendHistory(int notifyType) {
		String uid = AccountManager.getInstance().getAccount().getUid();
		List<NotifyHistory> list = historyDao.listByUser(uid, notifyType);
		List<NotifyHistory> unusedList = new ArrayList<>();
		for (NotifyHistory history : list) {
			if (history.getUseType() == 1) {
				continue;
			}
			unusedList.add(history);
		}
		// keep at most 30 entries that are not in use
		if (unusedList.size() > 30) {
			int count = unusedList.size() - 30;
			for (int i = 0; i < count; i++) {
				NotifyHistory history = unusedList.get(i);
				if (history != null) {
					historyDao.delete(history.getUserId(), history.getId(), history.getTargetType(), history.getNotifyType());
				}
			}
		}
	}

	/**
	 * On result 1, the timer stops. For edits and type "1" drafts, the local draft tied to the
	 * notice id is deleted and synced. The returned notice is left in TempObjectCache under
	 * "noticeInfo" for the opener before finishing with RESULT_OK.
	 */
	public final void callSaveNoteRequest2(final HashMap<String, String> params2, final EditorData data) {
		final Observer<Resource2<TData<NoticeInfo>>> responseObserver = new Observer<Resource2<TData<NoticeInfo>>>() {
			@Override
			public void onChanged(@Nullable Resource2<TData<NoticeInfo>> b_) {
				if (b_.isSuccess()) {
					saving = false;
					loadingView.setVisibility(View.GONE);
					TData<NoticeInfo> respon = b_.data;
					if (respon == null) {
						return;
					}
					if (respon.getResult() == 1) {
						if (timer != null) {
							timer.cancel();
						}
						// existingNotice is set on every path into the update request, so reading
						// its type here does not need a null check.
						if (noticeType == CommonConstants.FROM_EDIT ||
								"1".equals(existingNotice.getType_notice())) {
							NoticeInfo _info = noticeDraftDao.getById(String.valueOf(existingNotice.getId()));
							if (_info != null) {
								noticeDraftDao.delete(_info.getUu_id());
								NoticeDraftManager.getInstance(CreateNoticeEditorActivity.this).uploadNoticeDraft(_info.getUu_id());
							}
							EventBus.getDefault().post(new NoticeDraftRefreshEvent());
						}
						Intent intent = new Intent();
						TempObjectCache.getInstance().putObject("noticeInfo", respon.getData());
						setResult(RESULT_OK, intent);
						finish();
						CxToast.makeText(CreateNoticeEditorActivity.this, respon.getMsg()).show();
					} else {
						CxToast.makeText(CreateNoticeEditorActivity.this, respon.getErrorMsg()).show();
						showSendFailDialog();
					}
				} else if (b_.isError()) {
					saving = false;
					loadingView.setVisibility(View.GONE);
					showSendFailDialog();
				}
			}
		};
		viewModel.queryNoticeInfo(params2).observe(this, responseObserver);
	}

	private void showSendTimeError() {
		CxToast.makeText(this, getString(R.string.notice_timed_send_current_time_must_be_earlier_than_sending_time)).show();
	}

	/**
	 * Can be called from a pool thread, so the dialog is posted to the main handler. The message
	 * names a letter for "100", a notice for "0", and nothing otherwise.
	 */
	public final void showSendErrorDraftDialog(EditorData editorData, boolean autoExit) {
		String sendCandidate_xr = SharedPrefsUtils.getString6(this, "sendCandidate_xr", "0");
		String showMsg = "定时发送设置失败，该" +
				(TextUtils.equals(sendCandidate_xr, "100") ? "信函" : (TextUtils.equals(sendCandidate_xr, "0") ? "通知" : ""))
				+ "将保存为普通草稿";
		handler.post(() -> showSaveDraftDialog(showMsg, editorData, autoExit));
	}

	/**
	 * The save button clears sendTime first, so saveNoticeInfo stores a normal unscheduled draft.
	 * Retry keeps the schedule and repeats the network check, which reopens this dialog while
	 * still offline.
	 */
	private void showSaveDraftDialog(String showMsg, EditorData editorData, boolean autoExit) {
		new CustomerDialog(this).addMessage(showMsg)
				.setNegativeButton(R.string.save_note_draft, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setSendTimeAndRefresh(0L);
						saveNoticeInfo(editorData, autoExit);
					}
				})
				.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveNoticeInfo(editorData, autoExit);
					}
				})
				.show();
	}
}
