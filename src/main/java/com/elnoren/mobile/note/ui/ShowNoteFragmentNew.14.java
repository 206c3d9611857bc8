package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.log.LogFacade;
import com.elnoren.libhtmleditor.bean.OpenImage;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorPresenter;
import com.elnoren.libhtmleditor.ui.EditorCallback;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.widget.NewNoteDetailWebView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.util.ImageUtils;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import attachment2.UploadCallback;
import app.database.NoteImageDao;
import app.event2.NewNoteInfo;
import app.callback2.CallBackHub;
import permission.FloatWindowPermission;

@NBSInstrumented
public class ShowNoteFragmentNew extends BaseFragment2
		implements com.elnoren.android.app.BackPressHandler, NoteDetailAdapter.TopicReplyListener,
		EditorCallback, LiveStatusCache.LiveStatusListener,
		UploadCallback, BaseQuickAdapter.m_2, NoteDetailRefreshLayout.RefreshDelegate, BaseReplyEditorFragment.ReplyCompletedListener,
		NewNoteDetailWebView.DetailOperationCallback {
	public InputMethodManager inputMethodManager;
	public TopicReply topicReply;
	public com.elnoren.mobile.note.widget.NoteDetailHelper detailAdapterHelper;
	public int sourceType;
	public NoteDragHelper scrollBinder;
	public NoteReplyOrder replyOrder;
	public boolean hasLoaded;
	public com.elnoren.mobile.chat.manager.LiveStatusManager chatManager;
	public TopicReply editingReply; // 正在编辑的评论信息
	public com.elnoren.mobile.note.dao.SqliteNoteDao noteDao;
	public com.elnoren.mobile.note.dao.NoteBookDao noteDao2;
	public TextView replyInput;
	public LiveStatusManager2 attachmentHelper;
	public NoteReplyEditorFragment replyEditorFragment;
	public ArrayList<OpenImage> openImages;
	public com.elnoren.mobile.group.dao.GroupTopicReplyDao draftDao;
	public boolean extraFlag;
	public View commentPartView;
	public Activity hostActivity;
	public EditorPresenter htmlEditor;
	public Attachment videoAttachment;
	public LoaderManager loaderManager;
	public com.elnoren.mobile.resource.flower.FlowerManager flowerManager;
	public Bundle arguments;
	public LiveStatusCache attachmentManager;
	public NoteInfo noteInfo;
	public String noteId;
	public String name;
	public Handler handler;
	public List<Parcelable> parcelItems;
	public List<TopicReply> topicReplies;
	public com.elnoren.mobile.note.manager.NoteEditManager noteEditManager;
	public int replyPage;
	public int commentCount;
	public int pageSize2;
	public RelativeLayout bottomLayout;
	public int replyCount;
	public NoteDetailAdapter detailAdapter;
	public String summaryUuid;
	public List<CooperateNoteReply> cooperateReplies = new ArrayList<>();
	public List<Parcelable> cachedItems = new ArrayList<>();
	public boolean commentEnabled = false;
	public boolean loading = false;
	public boolean hasMoreReplies = false;
	public AdapterUpdateListener replyListener = new AdapterUpdateListener();
	public boolean inEditMode = false;
	public String playingCid = null;
	public boolean allowComment = true;
	public String courseTitle = "";
	public boolean expanded = false;
	public boolean backEnabled = true;
	public long pendingTime = -1L;

	public final void insertEditedImages(final List<TopicImage> imgs) {
		if (imgs == null || imgs.isEmpty()) {
			return;
		}
		for (int i = imgs.size() - 1; i >= 0; i--) {
			TopicImage image = imgs.get(i);
			String path = image.getLocalPath();
			if (StringUtils3.isBlank(path)) {
				continue;
			}

			if (htmlEditor != null) {
				String code = UUID.randomUUID().toString();
				NoteImage imgItem = new NoteImage();
				imgItem.setCode(code);
				imgItem.setLocalPath(path);

				NoteImageDao.getInstance(getContext()).save(imgItem);

				Uri uri = Uri.fromFile(new File(path));

				int[] opts = ImageUtils.getImageSize(path);
				int orientation = ImageUtils.getRotation(path);
				int imgWidth;
				int imgHeight;
				// 旋转 90/270 度时宽高互换
				if (orientation == 90 || orientation == 270) {
					imgWidth = opts[1];
					imgHeight = opts[0];
				} else {
					imgWidth = opts[0];
					imgHeight = opts[1];
				}

				imgItem.setWidth(imgWidth);
				imgItem.setHeight(imgHeight);
				imgItem.setPosition(image.getPosition());
				String itemId = "";
				if (openImages != null && image.getPosition() < openImages.size()) {
					itemId = openImages.get(image.getPosition()).getId();
				}
				htmlEditor.replaceImage(itemId, imgItem.getCode(),
						uri.toString(), imgWidth, imgHeight, noteInfo.isCooperate());
				if (noteInfo.isCooperate()) {
					CallBackHub.getImageUploadCallBack().uploadImage(imgItem);
				}
			}
			LogFacade.get().i("HtmlEditor", "已替换的图片：" + image.getPosition() + "" + path);
		}
		htmlEditor.getAllData().observe(getViewLifecycleOwner(), new Observer<String>() {
			@Override
			public void onChanged(String o) {
				if (StringUtils3.isEmpty(o)) {
					return;
				}
				if (noteInfo == null) {
					return;
				}
				LogFacade.get().d("CommonHtmlEditor", "getAllData---result===" + o);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(o);
					String draftCid = jsonObject.optString("draftCid");
					String noteCid = jsonObject.optString("");
					String title = jsonObject.optString("title");
					String noteContent = jsonObject.optString("content");
					String filesUrl = jsonObject.optString("files_url");
					String noteAttach = jsonObject.optString("attachment");
					String content = jsonObject.optString("rtf_content");
					int isRichText = jsonObject.optInt("isRichText");
					int isCooperate = jsonObject.optInt("isCooperate");
					int notebookType = jsonObject.optInt("notebookType");
					String notebookCid = jsonObject.optString("notebookCid");
					String extension = jsonObject.optString("extension");
					int isNewNote = jsonObject.optInt("isNewNote");
					String coopResource = jsonObject.optString("coopResource");
					int isCover = jsonObject.optInt("isCover");
					noteInfo.setContent(noteContent);
					noteInfo.setTitle(title);
					noteInfo.getEditorData().setNoteContent(noteContent);
					noteInfo.getEditorData().setTitle(title);
					noteInfo.getEditorData().setContent(content);
					noteInfo.getEditorData().setCoopResource(coopResource);
					noteInfo.setCoopResource(coopResource);

					noteInfo.setEditStatus(1);
					noteInfo.setIsCover(1);
					noteInfo.setIsNewNote(1);
					noteInfo.setExtension(extension);
					CallBackHub.getNoteCallBack().updateNote(noteInfo);
					final NoteInfo note = (NoteInfo) ObjectSerializer.deepCopy(noteInfo);

					ContentItems contentItems = new ContentItems(hostActivity);
					contentItems.setContentText(note.getContent());
					note.setContent(contentItems.getTxtContentText());
					note.setImgs(contentItems.getNoteImages());
					handler.post(new Runnable() {
						@Override
						public void run() {
							EventBus.getDefault().post(new NewNoteInfo(note, false));
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void refreshAt(int position) {
		if (inEditMode) {
			openEditor(position, "");
		} else {
			hideEmptyView();
		}
	}

	public void hideEmptyView() {
	}

	public final void refreshNote() {
		this.logOpenNote("----------refresh---------");
		this.commentEnabled = true;
		this.hasMoreReplies = true;
		this.courseTitle = "";
		this.replyPage = 0;
		this.commentCount = 0;
		this.pageSize2 = 0;
		this.allowComment = true;
		topicReplies.clear();
		this.loadData(0);
	}

	public final void onUploadProgress(String cid, int curProgress, int totalProgress, int status, long totalSize) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 65298) { // 编辑笔记返回
			if (Activity.RESULT_OK == resultCode && data != null) {
				this.noteInfo = data.getParcelableExtra("noteInfo");
				this.detailAdapter.setNoteInfo(this.noteInfo);
				this.detailAdapter.notifyDataSetChanged();
				hasLoaded = true;
			}
		} else if (requestCode == 65285) { // 回复
			if (resultCode == Activity.RESULT_OK) {
				if (noteInfo == null) {
					return;
				}
				TopicReply reply = (TopicReply) data.getParcelableExtra("reply");
				if (reply == null) {
					topicReply = null;
					return;
				}
				// 处理编辑后的回复
				if (editingReply != null) {
					editingReply.setContent(reply.getContent()); // 回复内容
					editingReply.setImg_data(reply.getImg_data()); // 回复图片
					editingReply.setUpdateText(reply.getUpdateText());
					editingReply.setAtTo(reply.getAtTo());
					if (reply.getAttachment() != null && reply.getAttachment().size() > 0) {
						editingReply.setAttachment(reply.getAttachment());
					}
					if (this.detailAdapter != null) {
						this.detailAdapter.notifyDataSetChanged();
					}
					if (!StringUtils3.isEmpty(summaryUuid)) {
						replyInput.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
					} else {
						replyInput.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
					}
					editingReply = null;
					topicReply = null;
				} else {
					// 处理回复别人的条目, 保存二级回复信息
					if (topicReply != null) {
						// 找到被回复的评论所在的一级评论
						TopicReply parentReply = null;
						TopicReply targetReply = null;

						for (TopicReply topicReply1 : topicReplies) {
							List<TopicReply> secondData = topicReply1.getSecond_data();
							if (topicReply1.getId() == topicReply.getId() || secondData == null) {
								if (topicReply1.getId() == topicReply.getId()) {
									parentReply = topicReply1;
									targetReply = topicReply1;
									break;
								}
								continue;
							}
							for (TopicReply reply1 : secondData) {
								if (reply1.getId() == topicReply.getId()) {
									parentReply = topicReply1;
									targetReply = reply1;
									break;
								}
							}
							if (parentReply != null) {
								break;
							}
						}

						if (parentReply != null) {
							if (!targetReply.equals(parentReply)) {
								// 回复二级评论
								TopicReply saveTopicReply = new TopicReply();
								saveTopicReply.setReplyToUid(topicReply.getCreater_id()); // 回复谁的uid
								saveTopicReply.setReplyToPuid(topicReply.getCreaterPuid()); // 回复谁的puid
								saveTopicReply.setReplyToName(topicReply.getCreater_name()); // 回复谁的姓名
								reply.setReplyTo(saveTopicReply);
							}

							if (parentReply.getSecond_data() == null) {
								parentReply.setSecond_data(new ArrayList<TopicReply>());
							}
							parentReply.getSecond_data().add(reply);
						}
					} else {
						reply.setParent_id(-1L);
						if (replyOrder.getOrders() == 2) {
							topicReplies.add(reply);
						} else {
							topicReplies.add(0, reply);
						}
					}

					if (topicReply == null) {
						replyCount++;
						noteInfo.setReply_count(noteInfo.getReply_count() + 1);
					}
					fillNoteItems(false);
					topicReply = null;

					if (!StringUtils3.isEmpty(summaryUuid)) {
						replyInput.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
					} else {
						replyInput.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
					}

					if (replyPage == 1) {
						if (topicReplies.size() == 0) {
							detailAdapter.setShowSortView(false);
							if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
								detailAdapter.setPraiseVisibility(View.GONE);
							}
							detailAdapterHelper.setFooterText("");
							detailAdapterHelper.setLoading(false);
							detailAdapter.setFooterVisible(false);
						} else {
							detailAdapterHelper.setFooterText(getString(com.elnoren.mobile.R.string.topiclist_code_thatall));

							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (!recyclerView.canScrollVertically(1) && !recyclerView.canScrollVertically(-1)) {
										detailAdapter.setFooterVisible(true);
									} else {
										detailAdapterHelper.setLoading(false);
										detailAdapter.setFooterVisible(false);
									}
								}
							}, 200L);
							if (topicReplies.size() == 1) {
								detailAdapter.setShowSortView(false);
							} else {
								detailAdapter.setShowSortView(true);
							}
						}
					}

					if (detailAdapter != null) {
						detailAdapter.notifyDataSetChanged();
					}
				}
				updateCommentVisibility();
			} else {
				if (!StringUtils3.isEmpty(summaryUuid)) {
					replyInput.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
				} else {
					replyInput.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
				}
				editingReply = null;
				topicReply = null;
			}
		} else if (requestCode == 65446 && resultCode == Activity.RESULT_OK) {
			if (detailAdapter != null) {
				detailAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 65284) {
			if (resultCode == Activity.RESULT_OK) {
				hostActivity.setResult(Activity.RESULT_OK, data);
			}
			hostActivity.finish();
		} else if (requestCode == 65288) {
			if (resultCode == Activity.RESULT_OK) {
				hostActivity.setResult(Activity.RESULT_OK);
				hostActivity.finish();
			}
		} else if (requestCode == 65315) { // 编辑图片
			if (resultCode == Activity.RESULT_OK && data != null) {
				List<TopicImage> pSelectedImgs = (List<TopicImage>) data
						.getSerializableExtra("editImageList");
				if (pSelectedImgs == null || pSelectedImgs.isEmpty()) {
					return;
				} else {
					insertEditedImages(pSelectedImgs);
				}
			}
		} else if (requestCode == 65286) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				hostActivity.setResult(Activity.RESULT_OK, data);
			}
			hostActivity.finish();
		} else if (requestCode == 886) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				long currentTime = data.getLongExtra("playTime", 0);
				String vId = data.getStringExtra("");
				currentTime = currentTime / 1000;
				if (currentTime > 0 && !StringUtils3.isEmpty(vId)) {
					if (htmlEditor != null) {
						htmlEditor.exitFullscreen(vId, (int) currentTime);
					}
				}
			}
		} else if (requestCode == 65289) {
			if (resultCode == Activity.RESULT_OK) {
				com.elnoren.android.widget.CxToast.makeText(hostActivity, "").show();
			}
		} else if (requestCode == 65298) {
			if (FloatWindowPermission.hasPermission(getActivity())) {
				showFloatingVoicePlayer();
			}
		} else if (requestCode == 65299 && resultCode == Activity.RESULT_OK && data != null) { // 协作编辑返回
			if (noteInfo == null) {
				return;
			}
			boolean cooperate = data.getBooleanExtra("cooperate", false);
			noteInfo.setCooperate(cooperate);
			if (cooperate) {
				if (htmlEditor != null) {
					htmlEditor.createCoopWsConnect();
				}
			} else {
				if (htmlEditor != null) {
					htmlEditor.closeConnection();
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.hostActivity = activity;
		attachmentManager = new LiveStatusCache(activity);
		attachmentManager.setListener(this);
		chatManager = com.elnoren.mobile.chat.manager.LiveStatusManager.getInstance(activity);
		noteDao = com.elnoren.mobile.note.dao.SqliteNoteDao.getInstance(activity);
		noteDao2 = com.elnoren.mobile.note.dao.NoteBookDao.getInstance(activity);
		loaderManager = this.getLoaderManager();
		handler = new com.elnoren.android.os.LifecycleAwareHandler(this);
		arguments = getArguments();
		inputMethodManager = (InputMethodManager) hostActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		com.elnoren.mobile.note.NoteStateNotifier.getInstance().registerObserver(noteLikeListener);
		draftDao = com.elnoren.mobile.group.dao.GroupTopicReplyDao.getInstance(hostActivity, AccountManager.getInstance().getAccount()
				.getUid());
		attachmentHelper = new LiveStatusManager2(hostActivity, replyListener);
		scrollBinder = new NoteDragHelper();
	}

	@Override
	public boolean onBackPressed() {
		if (com.elnoren.webkit.layer.video.VideoLayerHelper.handleBack()) {
			return false;
		}
		com.elnoren.mobile.note.manager.NoteEditManager editManager = noteEditManager;
		if (editManager != null && !editManager.canExit()) {
			return false;
		}
		if (sourceType == com.elnoren.mobile.common.CommonConstants.SOURCE_TYPE_CUSTOM_BACK) {
			if (!backEnabled && expanded) {
				onBackIntercepted();
			}
			return backEnabled;
		}
		if (replyEditorFragment != null && replyEditorFragment.isAdded()) {
			return replyEditorFragment.onBackPressed();
		}
		if (commentPartView.getVisibility() == View.VISIBLE) {
			commentPartView.setVisibility(View.GONE);
			return false;
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		relayoutOnGlobalLayout();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
	}
}
