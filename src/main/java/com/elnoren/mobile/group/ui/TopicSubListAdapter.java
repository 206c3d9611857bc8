/*
 * Feeds a list with three kinds of rows in a fixed order: pinned topics first, then topic folders,
 * then ordinary topics. getView picks the row type from the position, reuses or inflates a view
 * holder, and hands it to bindTopTopic, bindFolder or bindTopic. Those methods fill the views and
 * wire clicks to the three listener interfaces the host sets. Choice mode, checked and selected
 * items, folder permissions and the course class are read back from those listeners on every bind
 * rather than stored per row. Permissions come from the folder listener's GroupAuth and fall back
 * to the Group passed to setGroup, so one of the two must be available before folder or topic rows
 * bind.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.ManagersBean;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.widget.TopicListFooter;
import com.elnoren.mobile.group.widget.TopicRootItemView;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import app.format.CountFormatter;
import app.util4.ImageUrlUtils;

import image.DisplayImageOptions2;
import image.ImageLoadingListener2;
import image.ImageSize;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class TopicSubListAdapter extends BaseAdapter {

	public Context context;
	/**
	 * Pinned topics occupy the first positions. All three lists must be non-null, because
	 * getCount, getItem and getItemViewType call size() on them directly.
	 */
	public List<Topic> topTopics;
	public List<Topic> topics;
	/**
	 * Folders sit between pinned and ordinary topics, so the ordinary topic at list index i
	 * appears at position topTopics.size() + folders.size() + i.
	 */
	public List<TopicFolder> folders;
	public SSImageLoader imageLoader = SSImageLoader.getInstance();
	/**
	 * Target decode size for loadImageAndCache, taken from the avatar_width and avatar_height
	 * integer resources in the constructor.
	 */
	public ImageSize imageSize;
	/**
	 * Side length in pixels that resetImageView gives each thumbnail; the constructor derives it
	 * from the screen width.
	 */
	public int columnWidth;
	/**
	 * Options for loadImageAndCache: memory cache only, and RGB_565 decoding, which uses two bytes
	 * per pixel instead of four.
	 */
	public DisplayImageOptions2 displayOptions;
	public Handler handler;
	public List<String> pendingUrls = Collections.synchronizedList(new LinkedList<String>());
	public PersonGroupDataManager contactsManager;
	public LiveStatusManager2 liveHelper;
	public TopicFolderListener folderListener;
	public TopTopicListener topTopicListener;
	public TopicItemListener topicListener;
	/**
	 * When true, rows show their selection checkbox, and a long press on a topic row skips the
	 * menu callback.
	 */
	public boolean choiceMode;
	/**
	 * Compared with CommonConstants.SOURCE_CHAT; that value hides a topic's bottom layout and
	 * keeps every topic row's bottom divider visible.
	 */
	public int sourceType;
	public TopicListFooter footer;
	/**
	 * Words highlighted in topic titles and content; null turns highlighting off.
	 */
	public List<String> segmentWords;
	
	/**
	 * Fallback source of GroupAuth when the folder listener is absent or returns null; in that
	 * case it must be set through setGroup before folder or topic rows bind.
	 */
	public Group group;

	/**
	 * Ordinals serve as the integer view types returned by getItemViewType, and getViewTypeCount
	 * is the number of constants, so adding one changes what the list expects.
	 */
	public enum ViewType {
		FOLDER,
		TOP_TOPIC,
		TOPIC
	}

	/**
	 * Host callbacks for folder rows, also asked for permissions and checkbox state; bindTopic
	 * reads getGroupAuth from it as well.
	 */
	public interface TopicFolderListener {
		void onFolderClick(TopicFolder topicFolder, View v);

		void onFolderMove(TopicFolder topicFolder);
		
		void onFolderDelete(TopicFolderListItem v, TopicFolder topicFolder);
		
		void onFolderEdit(TopicFolderListItem v, TopicFolder topicFolder);
		
		void onFolderLongClick(TopicFolderListItem v, TopicFolder topicFolder);

		/**
		 * 判断文件夹是否被选中
		 */
		boolean isFolderChecked(TopicFolder folder);

		/**
		 * 文件夹选中状态发生改变
		 */
		void onFolderCheckedChange(TopicFolder topicFolder, boolean isChecked);

		/**
		 * Asked only when isFolderChecked returns false; either one being true leaves the checkbox
		 * checked.
		 */
		boolean isFolderSelected(TopicFolder folder);
		
		GroupAuth getGroupAuth();
		
		/**
		 * bindFolder calls this right before getGroupAuth on every folder bind and ignores the
		 * result.
		 */
		boolean refreshAuth();
	}

	/**
	 * Click and long-click callbacks for pinned topic rows; a long click is consumed only when
	 * this listener is set.
	 */
	public interface TopTopicListener {
		void onTopicClick(Topic topic);

		void onTopicLongClick(View pItemView, View pCoverView, Topic topic);
	}

	/**
	 * Host callbacks for ordinary topic rows. Besides click events, it answers selection queries
	 * and supplies the course class used for folder links and reply labels.
	 */
	public interface TopicItemListener {

		CourseGroupClassItem getCourseGroupClass();

		void onTopicCollect(Topic topic);

		void onShareClick(Topic topic);

		void onUserClick(String puid);

		void onContentClick(Topic topic, View pContentView);

		UserFlower getUserFlower(Topic topic);

		void onTopicCheckedChange(Topic topic, boolean isChecked);

		boolean isTopicSelected(Topic topic);

		void onTopicMenuLongClick(View pItemView, View pCoverView, Topic topic);
		
		void onReplyClick(Topic topic);

		void onPraiseClick(Topic topic);

		void onAttachmentLongClick(View pView, Topic topic, Attachment attachment);

		/**
		 * bindCheckBox asks this first and falls back to isTopicSelected when it returns false.
		 */
		boolean isTopicChecked(Topic topic);
		
		void onLastReplyClick(Topic topic);

	}

	/**
	 * The Handler created here binds to the calling thread's Looper, so the adapter must be built
	 * on a thread that has one, normally the main thread.
	 */
	public TopicSubListAdapter(Context context, List<Topic> topTopics, List<Topic> topics, List<TopicFolder> folders, PersonGroupDataManager contactsManager, LiveStatusManager2 liveHelper, List<String> segmentWords) {
		this.context = context;
		this.topTopics = topTopics;
		this.topics = topics;
		this.folders = folders;
		int width = getHostContext().getResources().getInteger(R.integer.avatar_width);
		int height = getHostContext().getResources().getInteger(R.integer.avatar_height);
		imageSize = new ImageSize(width, height);
		// Splits the screen width minus 89dp into three columns; for example, 1080px at density 3
		// gives (1080 - 267) / 3 = 271px.
		columnWidth = (int) ((ScreenUtil.getScreenSize(ScreenUtil.getDefaultDisplay(context)).getWidth() - DimensionUtils.dpToPx(context, 89)) / 3f);
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPreferredConfig = Bitmap.Config.RGB_565;
		displayOptions = new DisplayImageOptions2.Builder()
				.setCacheInMemory(true).setCacheOnDisk(false).setDecodingOptions(ops).build();
		handler = new Handler();
		this.contactsManager = contactsManager;
		this.liveHelper = liveHelper;
		this.segmentWords = segmentWords;
	}

	public void setFolderListener(TopicFolderListener listener) {
		this.folderListener = listener;
	}

	public void setTopTopicListener(TopTopicListener listener) {
		this.topTopicListener = listener;
	}

	public void setTopicListener(TopicItemListener listener) {
		this.topicListener = listener;
	}

	/**
	 * Affects rows bound after the change: bindCheckBox reads the flag on every bind, while
	 * TopicRootItemView receives it only when a row is first inflated.
	 */
	public void setChoiceMode(boolean pChoiceModel) {
		choiceMode = pChoiceModel;
	}

	public boolean isChoiceModeEnabled() {
		return choiceMode;
	}

	public final Context getHostContext() {
		return context;
	}

	/**
	 * A zero or negative create time hides the view entirely, so no empty gap is left.
	 */
	public final void bindCreateTime(TopicViewHolder holder, Topic t) {
		if (t.getCreate_time() > 0) {
			holder.publishTime.setText(formatTime(t.getCreate_time()));
			holder.publishTime.setVisibility(View.VISIBLE);
		} else {
			holder.publishTime.setText("");
			holder.publishTime.setVisibility(View.GONE);
		}
	}

	/**
	 * A non-positive count shows "0" without touching visibility; a positive count goes through
	 * CountFormatter and forces the view visible.
	 */
	public final void bindReadCount(TopicViewHolder holder, Topic t) {
		if (t.getReadPersonCount() <= 0) {
			holder.readCount.setText("0");
		} else {
			int readPersonCount = t.getReadPersonCount();
			holder.readCount.setText(CountFormatter.formatCount(readPersonCount));
			holder.readCount.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The click is rebound on every call, so a recycled row reports the topic it now shows.
	 */
	public final void bindShareButton(TopicViewHolder holder, final Topic topic) {
		holder.shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (topicListener != null) {
					topicListener.onShareClick(topic);
				}
			}
		});
	}

	/**
	 * The tag is shown only when getAlreadlyRead() equals 1 and hidden for any other value.
	 */
	public final void bindUnreadTag(ImageView imageView, Topic topic) {
		if (topic.getAlreadlyRead() == 1) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Resets the red tag and the dividers first, so a recycled row carries no state from its
	 * previous topic; bindTopTopicTitle then decides the red tag.
	 */
	public final void bindTopTopic(final TopTopicViewHolder holder, final Topic topic, int position) {
		holder.redTag.setVisibility(View.GONE);
		holder.line.setVisibility(View.VISIBLE);
		holder.line2.setVisibility(View.GONE);
		if (topic.getChoice() == 1) {
			holder.digestText.setVisibility(View.VISIBLE);
		} else {
			holder.digestText.setVisibility(View.GONE);
		}
		bindTopTopicTitle(holder, topic);
		// Listeners are reinstalled on each bind because each closure captures the current topic.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (topTopicListener != null) {
					topTopicListener.onTopicClick(topic);
				}
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				if (topTopicListener != null) {
					topTopicListener.onTopicLongClick(holder.itemView, holder.coverView, topic);
					return true;
				}
				return false;
			}
		});
		// The last pinned topic keeps line and earlier ones show line2; with three pinned topics,
		// positions 0 and 1 show line2 and position 2 shows line. Position equals the index in
		// topTopics because pinned topics come first.
		if (topTopics != null && !topTopics.isEmpty()) {
			if (topTopics.size() - 1 == position) {
				holder.line.setVisibility(View.VISIBLE);
				holder.line2.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.GONE);
				holder.line2.setVisibility(View.VISIBLE);
			}
		}
	}

	public void bindTopTopicTitle(TopTopicViewHolder holder, Topic topTopic) {
		// Title fallback chain: the title, then the content, then a bracketed picture label if
		// content images exist, then a bracketed attachment label; later rules may override the
		// result.
		String title = topTopic.getTitle();

		// 未读且需要提醒时显示小红点
		if (topTopic.getAlreadlyRead() == 1 && topTopic.getRemind() == 1) {
			holder.redTag.setVisibility(View.VISIBLE);
		} else {
			holder.redTag.setVisibility(View.GONE);
		}
		List<Attachment> attachment = topTopic.getAttachment();

		if (StringUtils3.isEmpty(title)) {
			title = topTopic.getContent();
		}
		if (StringUtils3.isEmpty(title) && topTopic.getContent_imgs() != null && !topTopic.getContent_imgs().isEmpty()) {
			title = "[图片]";
		}
		if (StringUtils3.isEmpty(title) && attachment != null && !attachment.isEmpty()) {
			title = "[附件]";
		}

		// The overrides run in order, and the chat-course loop comes last, so its label wins over
		// any mission-based label.
		if (attachment != null && !attachment.isEmpty()) {
			// Only active topics use the first attachment's mission. Atype 37 changes the title
			// only when a chat group is present, while 34 and 2 prefix the mission title.
			if (topTopic.isActiveTopic()) {
				Attachment att = attachment.get(0);
				AttMission attMission = att.getAtt_mission();
				if (attMission != null) {
					int atype = attMission.getAtype();
					if (atype == 37) {
						AttChatGroup chatGroup = attachment.get(0).getAtt_chat_group();
						if (chatGroup != null) {
							title = "[群聊]" + chatGroup.getGroupName();
						}
					} else if (atype == 34) {
						title = "[通知]" + attMission.getTitle();
					} else if (atype == 2) {
						title = "[签到]" + attMission.getTitle();
					}
				}
			}
			if (!attachment.isEmpty())
				for (Attachment pa : attachment) {
					if (pa.getAttachmentType() == 15) {
						AttChatCourse attChatCourse = pa.getAtt_chat_course();
						if (attChatCourse != null && attChatCourse.getType() == 1) {
							String pretitle = topTopic.getTitle();
							if (StringUtils3.isEmpty(pretitle)) {
								pretitle = topTopic.getContent();
							}
							title = "[签到]" + (StringUtils3.isBlank(pretitle) ? attChatCourse.getTitle() : pretitle);
							break;
						}
					}
				}
		}
		holder.titleText.setText(title);
	}

	public final void bindFolder(final FolderViewHolder holder, final TopicFolder topicFolder) {

		// Folder rows pass a null topic, so bindCheckBox queries only the folder listener.
		bindCheckBox(holder.selectorBox, null, topicFolder);
		// Edit and delete start hidden and are revealed below only for the rights GroupAuth
		// grants; moveButton is never hidden here and is shown together with delete.
		holder.editButton.setVisibility(View.GONE);
		holder.deleteButton.setVisibility(View.GONE);

		holder.redTag.setVisibility(View.GONE);
		// The red tag appears when the folder has unread topics; zero or negative hides it.
		if (topicFolder.getUnReadCount() > 0) {
			holder.redTag.setVisibility(View.VISIBLE);
		}

		holder.folderName.setText(topicFolder.getName());

		GroupAuth groupAuth = null;
		if (folderListener != null) {
			folderListener.refreshAuth();
			groupAuth = folderListener.getGroupAuth();
		}
		// The folder listener's auth takes precedence; when that is missing or null, group must be
		// non-null or this line fails.
		if (groupAuth == null) {
			groupAuth = group.getGroupAuth();
		}
		int count = topicFolder.getCount();
		// Zero or negative counts display as "0".
		if(count > 0){
			holder.countText.setText(count + "");
		}else{
			holder.countText.setText("0");
		}

		// Without modify and delete rights the row cannot slide open and long press is cleared.
		// With either right, sliding is on, and a long press goes to onFolderLongClick and is
		// always consumed.
		if (groupAuth.getModifyTopicFolder() != 1 && groupAuth.getDelTopicFolder() != 1) {
			holder.contentView.setOnLongClickListener(null);
			holder.folderItem.setCanSlide(false);
		} else {
			if (groupAuth.getModifyTopicFolder() == 1) {
				holder.editButton.setVisibility(View.VISIBLE);
			}
			if (groupAuth.getDelTopicFolder() == 1) {
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.moveButton.setVisibility(View.VISIBLE);// 移动
			}
			holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (folderListener != null) {
						folderListener.onFolderLongClick(holder.folderItem, topicFolder);
					}
					return true;
				}
			});
			holder.folderItem.setCanSlide(true);
		}

		// Button clicks are always wired, even while the buttons are hidden, and each passes the
		// row view and folder captured for this bind.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (folderListener != null) {
					folderListener.onFolderDelete(holder.folderItem, topicFolder);
				}
			}
		});
		holder.editButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (folderListener != null) {
					folderListener.onFolderEdit(holder.folderItem, topicFolder);
				}
			}
		});
		
		holder.moveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (folderListener != null) {
					folderListener.onFolderMove(topicFolder);
				}
			}
		});
		
		
		// Stores the holder on the content view, so whoever receives the view in onFolderClick can
		// reach the row's other views.
		holder.contentView.setTag(holder);
		holder.contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v1) {
				if (folderListener != null) {
					folderListener.onFolderClick(topicFolder, holder.contentView);
				}
			}
		});
	}

	public final void bindTopic(final TopicViewHolder holder, final Topic topic) {

		// A null folder restricts bindCheckBox to topic listener queries.
		bindCheckBox(holder.selectorBox, topic, null);
		// The image container and both digest badges are reset to hidden; bindContent and
		// bindAttachments turn them back on as needed.
		holder.imageContainer.setVisibility(View.GONE);
		holder.titleDigest.setVisibility(View.GONE);
		holder.contentDigest.setVisibility(View.GONE);
		// The avatar URL comes from ImageUrlUtils.squareUrl at size 120, with the
		// icon_user_head_portrait drawable as fallback.
		ImageLoader2.loadImage(getHostContext(), ImageUrlUtils.squareUrl(topic.getPhoto(), 120), holder.avatar, com.gartetor.R.drawable.icon_user_head_portrait);
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (topicListener != null) {
					topicListener.onUserClick(topic.getCreate_puid());
				}
			}
		});
		// With a contacts manager, the shown author is the remark stored for the creator id, or
		// the creator name when there is none.
		if (contactsManager != null) {
			String authorName = contactsManager.getRemarkByUidOrDefault(topic.getCreaterId() + "", topic.getCreaterName());
			holder.authorName.setText(authorName);
		} else {
			holder.authorName.setText(topic.getCreaterName());
		}
		holder.authorName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (topicListener != null) {
					topicListener.onUserClick(topic.getCreate_puid());
				}
			}
		});
		bindContent(holder, topic);
		holder.praiseLayout.setVisibility(View.VISIBLE);
		holder.replyLayout.setVisibility(View.VISIBLE);
		// Shows the topic_review string when there are no replies or when shouldShowClassReply is
		// true; otherwise shows the formatted count.
		if (topic.getReply_count() <= 0||shouldShowClassReply(topic)) {
			holder.replyCount.setText(getHostContext().getString(R.string.topic_review));
		} else {
			holder.replyCount.setText(CountFormatter.formatCount(topic.getReply_count()));
		}

		if (topic.getPraise_count() <= 0) {
			holder.praiseCount.setText(getHostContext().getString(R.string.topic_like));
		} else {
			holder.praiseCount.setText(CountFormatter.formatCount(topic.getPraise_count()));
		}
		
		// isPraise 0 selects the unliked icon; any other value shows the liked one.
		if (topic.getIsPraise() == 0) {
			holder.praiseIcon.setImageResource(R.drawable.dynamic_prise);
		} else {
			holder.praiseIcon.setImageResource(R.drawable.dynamic_prised);
		}
		holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (topicListener != null) {
					topicListener.onPraiseClick(topic);
				}
			}
		});
		
		holder.replyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (topicListener != null) {
					topicListener.onReplyClick(topic);
				}
			}
		});
		
		
		// The organization text is set and then hidden on every bind.
		holder.organization.setText(topic.getCreaterFacility());
		
		holder.organization.setVisibility(View.GONE);

		bindCreateTime(holder, topic);

		List<TopicImage> imgData = topic.getContent_imgs();
		// bindAttachments fills the image grid from content images and type-29 attachments;
		// bindAttachmentView then decides the attachment strip.
		bindAttachments(holder, topic);
		bindAttachmentView(holder, topic);// 处理附件

		hideUserFlower(holder, topic);

		bindLastReply(holder, topic);
		hideFriendsButton(holder, topic);
		bindUnreadTag(holder.unreadTag, topic);
		bindShareButton(holder, topic);

		// In the chat source the whole bottom action bar is hidden. Other sources leave its
		// visibility as inflated, or as an earlier bind of the same row set it.
		if (sourceType == CommonConstants.SOURCE_CHAT) {

			holder.bottomLayout.setVisibility(View.GONE);
		}

		holder.itemView.setTag(holder);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (topicListener != null) {
					topicListener.onContentClick(topic, holder.itemView);
				}
			}
		});
		// Same auth lookup as bindFolder, but without calling refreshAuth first.
		GroupAuth groupAuth = null;
		if (folderListener != null) {
			groupAuth = folderListener.getGroupAuth();
		}
		if (groupAuth == null) {
			groupAuth = group.getGroupAuth();
		}
		// Without folder rights the long press returns true and ends there, with no callback.
		if (groupAuth.getModifyTopicFolder() != 1 && groupAuth.getDelTopicFolder() != 1) {
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
		} else {
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// In choice mode the item's long press is swallowed; the content view's
					// handler below does not check choiceMode.
					if (topicListener != null && !choiceMode) {
						topicListener.onTopicMenuLongClick(holder.itemView, holder.cover, topic);
					}
					return true;
				}
			});

			// The content view has its own click listener, so it takes touches itself; its long
			// press is routed here to the same menu callback.
			holder.content.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (topicListener != null) {
						topicListener.onTopicMenuLongClick(holder.itemView, holder.cover, topic);
					}
					return true;
				}
			});
		}
		bindLabels(holder, topic);//标签
		bindManagerTag(holder, topic);
	}
	
	public final void bindLabels(TopicViewHolder holder, final Topic topic) {
		if (topic != null) {
			List labels = topic.getLabel();
			if (labels == null || labels.isEmpty()) {
				holder.tabsView.setVisibility(View.GONE);
				return;
			}
			holder.tabsView.setVisibility(View.VISIBLE);
			
			// A new TagAdapter is built on each bind. TopicTagsInfo entries show their name;
			// entries of any other type yield a tag with no text set.
			TagAdapter fla = new TagAdapter(labels) {
				@Override
				public View getView(FlowLayout parent, int position, Object t) {
					// Inflated with a null parent, so the inflater does not apply layout params
					// from the tag layout's root.
					View childView = LayoutInflater.from(getAdapterContext(TopicSubListAdapter.this)).inflate(R.layout.layout_topic_list_tabs, null);
					TextView tvName = (TextView) childView.findViewById(R.id.tv_tab_name);
					if (t instanceof TopicTagsInfo) {
						tvName.setText(((TopicTagsInfo)t).getName() + "");
					}
					return childView;
				}
			};
			holder.tagsLayout.setAdapter(fla);
		}
	}
	
	
	/**
	 * Gives the anonymous TagAdapter access to this adapter's context.
	 */
	public static Context getAdapterContext(TopicSubListAdapter topicSubListAdapter) {
		return topicSubListAdapter.context;
	}
	
		public final void bindManagerTag(TopicViewHolder viewHolder,Topic topic) {
		// The tag is shown only when the topic's own group has showManager equal to 1 and the
		// creator's puid matches an entry in its manager list.
		if(topic==null) return;
		Group conversationGroup = topic.getGroup();
		if (conversationGroup != null) {
			if (conversationGroup.getShowManager() == 1) {
				viewHolder.memberTag.setVisibility(View.VISIBLE);

				List<ManagersBean> list = conversationGroup.getManagers();
				
				int manager = 0;
				if (list != null && !list.isEmpty()) {
					String create_puid = topic.getCreate_puid();
					for (ManagersBean bean : list) {
						String puid = bean.getPuid();
						// Concatenating with "" turns a null creator puid into the text "null", so
						// it cannot match a null puid in the list.
						if (TextUtils.equals("" + create_puid, puid)) {
							manager = bean.getManager();
							break;
						}
					}
				}
				
				// Manager 5 uses the topiclist_code_Owner string and the ff0099ff background, and
				// 1 uses topiclist_code_Admin. Unmatched creators stay at 0, which hides the tag.
				if (manager == 5) {
					viewHolder.memberTag.setText(context.getString(R.string.topiclist_code_Owner));
					viewHolder.memberTag.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
					viewHolder.memberTag.setVisibility(View.VISIBLE);
				} else if (manager == 1) {
					viewHolder.memberTag.setText(context.getString(R.string.topiclist_code_Admin));
					viewHolder.memberTag.setBackgroundResource(R.drawable.bg_circular_administrators_flag);
					viewHolder.memberTag.setVisibility(View.VISIBLE);
				} else {
					viewHolder.memberTag.setVisibility(View.GONE);
				}
			} else {
				viewHolder.memberTag.setVisibility(View.GONE);
			}
		} else {
			viewHolder.memberTag.setVisibility(View.GONE);
		}

	}

	/**
	 * Shared by folder and topic rows; exactly one of topic and topicFolder is expected to be
	 * non-null.
	 */
	public final void bindCheckBox(CheckBox checkbox, final Topic topic, final TopicFolder topicFolder) {
		// Cleared first, so the setChecked calls below, made while binding a recycled row, do not
		// fire the previous item's listener.
		checkbox.setOnCheckedChangeListener(null);
		boolean isChecked = false;
		if (choiceMode) {
			checkbox.setVisibility(View.VISIBLE);
		} else {
			checkbox.setVisibility(View.GONE);
		}
		if (topic != null && topicListener != null) {
			isChecked = topicListener.isTopicChecked(topic);
		} else if (topicFolder != null && folderListener != null) {
			isChecked = folderListener.isFolderChecked(topicFolder);
		}
		// Checked state wins. Selected state is asked only when not checked, and with no listener
		// both stay false.
		if (isChecked) {
			checkbox.setChecked(true);
		} else {
			boolean isSelected = false;
			if (topic != null && topicListener != null) {
				isSelected = topicListener.isTopicSelected(topic);
			} else if (topicFolder != null && folderListener != null) {
				isSelected = folderListener.isFolderSelected(topicFolder);
			}
			checkbox.setChecked(isSelected);
		}
		// A disabled checkbox gets the checkbox_unnable drawable and no listener, so toggling it
		// reports nothing.
		if (checkbox.isEnabled()) {
			checkbox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
					if (folderListener != null && topicFolder != null) {
						folderListener.onFolderCheckedChange(topicFolder, isChecked);
					}
					if (topicListener != null && topic != null) {
						topicListener.onTopicCheckedChange(topic, isChecked);
					}
				}
			});
		} else {
			checkbox.setButtonDrawable(R.drawable.checkbox_unnable);
		}
	}

	/**
	 * Hides the block when there is no reply or its uid is 0, and clears both click listeners so a
	 * recycled row cannot fire callbacks for an old reply.
	 */
	public final void bindLastReply(TopicViewHolder holder, final Topic item) {
		final LastReply lastReply = item.getLastReply();
		if (lastReply == null || lastReply.getUid() == 0) {
			holder.lastReplyLayout.setVisibility(View.GONE);
			holder.lastReplier.setOnClickListener(null);
			holder.lastReplyContent.setOnClickListener(null);
		} else {
			// The name falls back to nick when empty, then to empty text, and always ends with a
			// full-width colon, so a missing name shows just the colon.
			String replyName = lastReply.getName();
			if (StringUtils3.isEmpty(replyName)) {
				replyName = lastReply.getNick();
			}
			if (replyName == null) {
				replyName = "";
			}
			replyName += "：";

			holder.lastReplier.setText(replyName);
			String content = lastReply.getContent();
			if (content == null) {
				content = "";
			}
			// A space is appended before SmileUtils converts emoticon codes; if SmileUtils returns
			// null, the plain string is shown instead.
			content += " ";
			Spannable span = SmileUtils.getSmiledText(getHostContext(), content);
			if (span != null) {
				holder.lastReplyContent.setText(span);
			} else {
				holder.lastReplyContent.setText(content);
			}

			// formatTime returns empty text for a zero or negative reply time.
			String lastReplyTime = formatTime(lastReply.getTime());
			holder.lastReplyTime.setText(lastReplyTime);

			holder.lastReplyLayout.setVisibility(View.VISIBLE);

			holder.lastReplier.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (topicListener != null) {
						// The puid is concatenated with "", so the listener always receives a
						// string.
						topicListener.onUserClick(lastReply.getPuid() + "");
					}
				}
			});

			holder.lastReplyContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (topicListener != null) {
						topicListener.onLastReplyClick(item);
					}
				}
			});
		}
	}

	public final void hideUserFlower(TopicViewHolder holder, Topic item) {
		holder.userFlowerView.setVisibility(View.GONE);
	}

	public final void hideFriendsButton(TopicViewHolder holder, final Topic item) {
		holder.friendsButton.setVisibility(View.GONE);
	}

	public final void bindAttachmentView(final TopicViewHolder holder, final Topic item) {
		// A null or empty attachment list hides the strip and leaves the previous long-click
		// listener in place.
		if (item.getAttachment() != null && !item.getAttachment().isEmpty()) {
			holder.attachmentView.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(boolean isClicked, AttachmentView pAttachmentView) {
					if (topicListener != null) {
						topicListener.onAttachmentLongClick(holder.attachmentContainer, item,
								pAttachmentView.getAttachment());
						return true;
					}
					return false;
				}
			});

			List<Attachment> attachments = item.getAttachment();
			// A result of 0 or a positive index both show the full list, starting at the topic's
			// first attachment. Only -1, meaning at most six attachments and all of type 29, hides
			// the strip, since the image grid shows them.
			int firstNoneImageIndex = indexOfFirstNonImage(attachments);
			if (firstNoneImageIndex == 0) {
				// 首个附件是非图片
				holder.attachmentView.setVisibility(View.VISIBLE);
				int firstIndex = indexOfAttachment(attachments, item.getFirstAttachment());
				holder.attachmentView.setAttachmentList(attachments, firstIndex);
			} else if (firstNoneImageIndex < 0) {
				// 全部是图片且不超过6个
				holder.attachmentView.setVisibility(View.GONE);
			} else {
				// 含非图片附件，或图片附件超过6个
				holder.attachmentView.setVisibility(View.VISIBLE);
				int firstIndex = indexOfAttachment(attachments, item.getFirstAttachment());
				holder.attachmentView.setAttachmentList(attachments, firstIndex);
			}

		} else {
			holder.attachmentView.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads at imageSize with the memory-only options, writes the bitmap to cachePath, and sets it
	 * on the view only if the view's tag still equals url.
	 */
	public final void loadImageAndCache(final ImageView imageView, final String url,
			final String cachePath) {
		imageLoader.loadImage(url, imageSize, displayOptions, new ImageLoadingListener2() {
			@Override
			public void onComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (loadedImage != null) {
					// Recycled rows reuse ImageViews, so comparing the tag with url keeps a bitmap
					// off a row that has since been rebound; a null url compares as "null".
					if (("" + url).equals(imageView.getTag())) {
						imageView.setImageBitmap(loadedImage);
					}
					// The bitmap is saved on every successful load, whether or not the view still
					// wanted it.
					ImageLoader2.saveBitmap(loadedImage, cachePath);
				}
			}
		}, null);
	}

	public final void bindAttachments(final TopicViewHolder holder, final Topic item) {
		// Content images and type-29 attachments are shown together in imagesLayout; either
		// argument to setItems may be null.
		List<TopicImage> imgData = item.getContent_imgs();
		List<Attachment> attachments = item.getAttachment();
		ArrayList<Attachment> imgAttachments = filterImageAttachments(attachments);
		if (imgData != null && !imgData.isEmpty()) {
			holder.imageContainer.setVisibility(View.VISIBLE);
			holder.imagesLayout.setVisibility(View.VISIBLE);
			int count = imgData.size();
			if (imgAttachments != null && !imgAttachments.isEmpty()) {
				// 显示图片模块图片和图片附件
				holder.imagesLayout.setItems(imgData, imgAttachments);
			} else {
				// 只显示图片模块图片
				holder.imagesLayout.setItems(imgData, null);
			}
		} else if (attachments != null && !attachments.isEmpty()) {
				// Without content images, the grid appears only if at least one attachment has
				// type 29.
				if (imgAttachments != null && !imgAttachments.isEmpty()) {
					// 显示图片附件
					holder.imagesLayout.setItems(null, imgAttachments);
					holder.imageContainer.setVisibility(View.VISIBLE);
					holder.imagesLayout.setVisibility(View.VISIBLE);
				} else {
					// 没有图片
					holder.imageContainer.setVisibility(View.GONE);
					holder.imagesLayout.setVisibility(View.GONE);
				}
		} else {
			holder.imageContainer.setVisibility(View.GONE);
			holder.imagesLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Shows only content images and ignores attachments; a null or empty list hides the grid.
	 */
	public final void bindImages(final TopicViewHolder holder, final List<TopicImage> imgData, final Topic item) {
		if (imgData != null && !imgData.isEmpty()) {
			holder.imagesLayout.setItems(imgData, null);
			holder.imageContainer.setVisibility(View.VISIBLE);
			holder.imagesLayout.setVisibility(View.VISIBLE);
		} else {
			holder.imagesLayout.setVisibility(View.GONE);
			holder.imageContainer.setVisibility(View.GONE);
		}
	}


	/**
	 * Makes the first occurrence of the prefix folder name clickable, coloured #0099FF with no
	 * underline, and a tap calls openPrefixFolder. A null prefix, a blank name or a name absent
	 * from the text leaves the string unchanged.
	 */
	public final void linkFolderName(SpannableString ss, final PrefixItem.PrefixFolder prefix) {
		// Any exception inside is printed and swallowed, so binding continues with the text as it
		// was.
		try {
			if (prefix == null || StringUtils3.isBlank(prefix.folderName)) {
				return;
			}
			String text = String.valueOf(ss);
			int start = text.indexOf(prefix.folderName);
			if (start < 0) {
				return;
			}
			ss.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					openPrefixFolder(prefix);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
					ds.setColor(Color.parseColor("#0099FF"));
				}
			}, start, start + prefix.folderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void bindContent(TopicViewHolder holder, Topic item) {
		// Both views start at four lines; the content limit is cut later by the lines the title
		// takes.
		holder.title.setMaxLines(4);
		holder.content.setMaxLines(4);
		String topicTitle = item.getTitle();
		String topicContent = item.getContent();
		PrefixItem.PrefixFolder prefix = null;
		// Only the first prefix item is used. When it has type 1 and a folder, the folder name is
		// prepended to the content so linkFolderName can find it.
		if (item.getPrefix() != null && !item.getPrefix().isEmpty()) {
			PrefixItem prefixItem = item.getPrefix().get(0);
			if (prefixItem != null && prefixItem.getPrefixType() == 1
					&& prefixItem.getPrefixFolder() != null) {
				prefix = prefixItem.getPrefixFolder();
				topicContent = prefix.folderName + (topicContent == null ? "" : topicContent);
			}
		}

		// Active topics hide both title and content.
		if (!StringUtils3.isEmpty(topicTitle) && !item.isActiveTopic()) {
			holder.title.setVisibility(View.VISIBLE);
		} else {
			holder.title.setVisibility(View.GONE);
		}

		if (!StringUtils3.isEmpty(topicContent) && !item.isActiveTopic()) {
			holder.content.setVisibility(View.VISIBLE);
		} else {
			holder.content.setVisibility(View.GONE);
		}

		// For choice 1, six spaces are prepended to the first visible text and its digest badge is
		// shown; if neither text is visible, the title badge is shown alone.
		if (item.getChoice() == 1) {
			if (holder.title.getVisibility() == View.VISIBLE) {
				topicTitle = "      " + topicTitle;
				holder.titleDigest.setVisibility(View.VISIBLE);
			} else if (holder.content.getVisibility() == View.VISIBLE) {
				topicContent = "      " + topicContent;
				holder.contentDigest.setVisibility(View.VISIBLE);
			} else {
				holder.titleDigest.setVisibility(View.VISIBLE);
			}
		}

		SpannableString title = new SpannableString(topicTitle == null ? "" : topicTitle);
		SpannableString span = new SpannableString(topicContent == null ? "" : topicContent);

		// The title pass has a null prefix, so it returns without adding a span.
		linkFolderName(title, null);
		linkFolderName(span, prefix);
		// LinkMovementMethod is what routes taps on content to its ClickableSpan.
		holder.content.setMovementMethod(LinkMovementMethod.getInstance());

		// Highlights go on the spannable copies using offsets found in the plain strings; the
		// folder-name prefix is already part of topicContent, so the offsets line up.
		if (segmentWords != null) {
			if (!StringUtils3.isBlank(topicTitle)) {
				for (int j = 0; j < segmentWords.size(); j++) {
					String segWord = segmentWords.get(j);
					if (topicTitle.contains(segWord)) {
						highlightSegWord(topicTitle, segWord, title);
					}
				}
			}
			
			if (!StringUtils3.isBlank(topicContent)) {
				for (int i = 0; i < segmentWords.size(); i++) {
					String segWord = segmentWords.get(i);
					if (topicContent.contains(segWord)) {
						highlightSegWord(topicContent, segWord, span);
					}
				}
			}
		}

		holder.title.setText(title);
		holder.content.setText(span);

		// Four lines are shared between title and content: a title measured at two lines leaves
		// two for content, and four or more hides content. Lines are estimated as the measured
		// height divided by 18sp in pixels.
		int maxCount = 4;
		int lineCount = 0;

		if (holder.title.getVisibility() == View.VISIBLE) {
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			holder.title.measure(w, h);
			lineCount = (int) (holder.title.getMeasuredHeight() / DimensionUtils.spToPx(
					getHostContext(), 18));
		}
		if (lineCount < maxCount) {
			maxCount = maxCount - lineCount;
			holder.content.setMaxLines(maxCount);
		} else {
			holder.content.setVisibility(View.GONE);
		}
		// The holder tag on the content view lets the receiver of onContentClick reach the row.
		holder.content.setTag(holder);
		holder.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v1) {
				if (topicListener != null) {
					topicListener.onContentClick(item, holder.content);
				}
			}
		});
	}

	/**
	 * Returns an ImageView to its empty thumbnail state: a columnWidth square, center-crop,
	 * hidden, default image, transparent background, no click. The view must already have layout
	 * params.
	 */
	public final void resetImageView(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.height = params.width = columnWidth;
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setVisibility(View.GONE);
		imageView.setImageResource(R.drawable.ic_default_image);
		imageView.setBackgroundResource(android.R.color.transparent);
		imageView.setOnClickListener(null);
	}

	/**
	 * The year check picks the format: the current calendar year gives month-day and hour-minute,
	 * and other years add a four-digit year in front. Zero or negative gives empty text. Each call
	 * uses the device's default time zone and locale.
	 */
	public final String formatTime(long millseconds) {
		if (millseconds <= 0) {
			return "";
		} else {
			String currentYear = (new SimpleDateFormat("yyyy")).format(new Date()).toString();
			String compareYear = (new SimpleDateFormat("yyyy")).format(new Date(millseconds)).toString();
			if (currentYear.equals(compareYear)) {
				return (new SimpleDateFormat("MM-dd HH:mm")).format(millseconds).toString();
			} else {
				return (new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(millseconds).toString();
			}
		}
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	/**
	 * Row total is pinned topics + folders + topics, for example 2 + 3 + 10 = 13.
	 */
	@Override
	public int getCount() {
		return topTopics.size() + topics.size() + folders.size();
	}

	/**
	 * With 2 pinned topics and 3 folders, positions 0-1 map to topTopics, 2-4 to folders[pos - 2],
	 * and 5 onward to topics[pos - 5]. This must stay in step with getItemViewType.
	 */
	@Override
	public Object getItem(int pos) {
		if (pos < topTopics.size()) {
			return topTopics.get(pos);
		} else if (pos < topTopics.size() + folders.size()) {
			return folders.get(pos - topTopics.size());
		} else {
			return topics.get(pos - topTopics.size() - folders.size());
		}
	}

	/**
	 * The position is the id, so ids do not stay stable when the data changes.
	 */
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public int getItemViewType(int arg0) {
		if (arg0 < topTopics.size()) {
			return ViewType.TOP_TOPIC.ordinal();
		} else if (arg0 < topTopics.size() + folders.size()) {
			return ViewType.FOLDER.ordinal();
		} else {
			return ViewType.TOPIC.ordinal();
		}
	}

	@Override
	public int getViewTypeCount() {
		return ViewType.values().length;
	}

	/**
	 * The list recycles views per view type, so convertView always matches the requested type and
	 * the cast of its tag holds. Each inflated row stores its holder in the view tag.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		View view = arg1;
		int type = getItemViewType(arg0);
		if (type == ViewType.TOP_TOPIC.ordinal()) {
			TopTopicViewHolder holder;
			if (arg1 == null) {
				view = LayoutInflater.from(getHostContext()).inflate(R.layout.item_sub_top_topic, null);
				holder = new TopTopicViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (TopTopicViewHolder) arg1.getTag();
			}
			bindTopTopic(holder, (Topic) getItem(arg0), arg0);
		} else if (type == ViewType.FOLDER.ordinal()) {
			FolderViewHolder holder;
			if (arg1 == null) {
				view = LayoutInflater.from(getHostContext()).inflate(R.layout.item_sub_topic_folder, null);
				holder = new FolderViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (FolderViewHolder) arg1.getTag();
			}
			bindFolder(holder, (TopicFolder) getItem(arg0));

		} else {
			TopicViewHolder holder;
			if (arg1 == null) {
				view = LayoutInflater.from(getHostContext()).inflate(R.layout.item_sub_topic, null);
				TopicRootItemView rootItemView = (TopicRootItemView) view;
				rootItemView.setChoiceModel(choiceMode);
				holder = new TopicViewHolder(rootItemView);
				view.setTag(holder);
			} else {
				holder = (TopicViewHolder) arg1.getTag();
			}

			// Only the first ordinary topic shows the top divider, separating it from the folders
			// and pinned topics above.
			if (arg0 == topTopics.size() + folders.size()) {
				holder.topDivider.setVisibility(View.VISIBLE);
			} else {
				holder.topDivider.setVisibility(View.GONE);
			}

			if (sourceType == CommonConstants.SOURCE_CHAT) {
				holder.bottomDivider.setVisibility(View.VISIBLE);
			} else {
				// Outside chat, the last row overall hides its bottom divider; because topics come
				// last, that is the last topic.
				if (arg0 == getCount() - 1) {
					holder.bottomDivider.setVisibility(View.GONE);
				} else {
					holder.bottomDivider.setVisibility(View.VISIBLE);
				}
			}

			bindTopic(holder, (Topic) getItem(arg0));
		}

		return view;
	}

	/**
	 * folderId is narrowed to int. When a topic listener exists its course class is forwarded;
	 * otherwise null is passed.
	 */
	public final void openPrefixFolder(PrefixItem.PrefixFolder prefix) {
		if (topicListener != null) {
			GroupUtils.openTopicFolder(context, prefix.circleId, (int) prefix.folderId, prefix.folderName, topicListener.getCourseGroupClass());
		} else {
			GroupUtils.openTopicFolder(context, prefix.circleId, (int) prefix.folderId, prefix.folderName, null);
		}
	}

	/**
	 * Returns the index of the first attachment whose type is not 29. When all are type 29 it
	 * returns 6 if there are more than six, otherwise -1, and null or empty input gives -1. For
	 * example, types [29, 29, 5] give 2, eight type-29 give 6, and four give -1.
	 */
	public final int indexOfFirstNonImage(List<Attachment> attachments) {
		if (attachments == null || attachments.isEmpty()) {
			return -1;
		}
		for (int i = 0; i < attachments.size(); i++) {
			Attachment atta = attachments.get(i);
			if (atta.getAttachmentType() != 29) {
				return i;
			}
		}
		return attachments.size() > 6 ? 6 : -1;
	}

	/**
	 * Returns the index of the first element that compareTo reports as matching another, so the
	 * strip starts there; no match, null or empty input gives 0.
	 */
	public final int indexOfAttachment(List<Attachment> attachments, Attachment another) {
		if (attachments == null || attachments.isEmpty() || another == null) {
			return 0;
		}
		for (int i = 0; i < attachments.size(); i++) {
			Attachment atta = attachments.get(i);
			if (atta.compareTo(another)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Returns null for null or empty input; otherwise a new list, possibly empty, of the type-29
	 * attachments in their original order.
	 */
	public final ArrayList<Attachment> filterImageAttachments(List<Attachment> attachments) {
		if (attachments == null || attachments.isEmpty()) {
			return null;
		}
		ArrayList<Attachment> images = new ArrayList<>();
		for (int i = 0; i < attachments.size(); i++) {
			Attachment atta = attachments.get(i);
			if (atta.getAttachmentType() == 29) {
				images.add(atta);
			}
		}
		return images;
	}

	/**
	 * Caches the views of item_sub_topic once per inflated row; the cast types must match the
	 * layout or construction throws ClassCastException.
	 */
	public static class TopicViewHolder {
		public View itemView;
		public CircleImageView avatar;
		public TextView authorName;
		public TextView publishTime;
		public TextView organization;
		public TextView memberTag;
		public RelativeLayout contentBody;
		public TextView title;
		public TextView content;
		public RelativeLayout imageContainer;
		public RelativeLayout praiseLayout;
		public ImageView praiseIcon;
		public TextView praiseCount;
		public RelativeLayout replyLayout;
		public TextView replyCount;
		public TextView readCount;
		public LinearLayout lastReplyLayout;
		public TextView lastReplyTime;
		public TextView lastReplier;
		public TextView lastReplyContent;
		public FrameLayout attachmentContainer;
		public AttachmentViewLayout attachmentView;
		public View coverView;
		public StatisUserDataView userFlowerView;
		public Button friendsButton;
		public TextView titleDigest;
		public TextView contentDigest;
		public ImageView unreadTag;
		public RelativeLayout shareLayout;
		public ImageView readIcon;
		public DynamicItemImageAndVideoLayout imagesLayout;
		public View cover;
		public View topDivider;
		public View bottomDivider;
		public CheckBox selectorBox;
		public View bottomLayout;
		public View tabsView;
		public TagFlowLayout tagsLayout;

		public TopicViewHolder(View rootView) {
			this.itemView = rootView;

			this.avatar = (CircleImageView) this.itemView.findViewById(R.id.ivAvatar);
			this.authorName = (TextView) this.itemView.findViewById(R.id.tvAuthor);
			this.publishTime = (TextView) this.itemView.findViewById(R.id.tvPublishTime);
			this.organization = (TextView) this.itemView.findViewById(R.id.tvOrganization);
			this.memberTag = (TextView) this.itemView.findViewById(R.id.tvMemberTag);
			this.contentBody = (RelativeLayout) this.itemView.findViewById(R.id.rlContentBody);
			this.title = (TextView) this.itemView.findViewById(R.id.tvTitle);
			this.content = (TextView) this.itemView.findViewById(R.id.tvContent);
			this.imageContainer = (RelativeLayout) this.itemView.findViewById(R.id.rlImage);
			this.praiseLayout = (RelativeLayout) this.itemView.findViewById(R.id.rlPraise);
			this.praiseIcon = (ImageView) this.itemView.findViewById(R.id.ivPraise);
			this.praiseCount = (TextView) this.itemView.findViewById(R.id.tvPraise);
			this.replyLayout = (RelativeLayout) this.itemView.findViewById(R.id.rlReply);
			this.replyCount= (TextView) this.itemView.findViewById(R.id.tvReply);
			this.readCount = (TextView) this.itemView.findViewById(R.id.tvReadCount);
			this.lastReplyLayout = (LinearLayout) this.itemView.findViewById(R.id.rlLastReply);
			this.lastReplyTime = (TextView) this.itemView.findViewById(R.id.tvLastReplyTime);
			this.lastReplier = (TextView) this.itemView.findViewById(R.id.tvLastReplier);
			this.lastReplyContent = (TextView) this.itemView.findViewById(R.id.tvLastReply);
			this.attachmentContainer = (FrameLayout) this.itemView.findViewById(R.id.flAttachment);
			this.attachmentView = (AttachmentViewLayout) this.itemView.findViewById(R.id.viewAttachment);
			this.coverView = this.itemView.findViewById(R.id.viewCover);
			this.userFlowerView = (StatisUserDataView) this.itemView.findViewById(R.id.userFlower);
			this.friendsButton = (Button) this.itemView.findViewById(R.id.btnFriends);
			this.titleDigest = (TextView) this.itemView.findViewById(R.id.tvTitleDigest);
			this.contentDigest = (TextView) this.itemView.findViewById(R.id.tvContentDigest);
			this.unreadTag = (ImageView) this.itemView.findViewById(R.id.ivUnreadTag);
			this.shareLayout =  (RelativeLayout) this.itemView.findViewById(R.id.rlShare);
			this.readIcon = (ImageView) this.itemView.findViewById(R.id.ivReadcount);
			this.imagesLayout = (DynamicItemImageAndVideoLayout) this.itemView.findViewById(R.id.vg_images);
			this.cover = this.itemView.findViewById(R.id.view_cover);
			this.topDivider = this.itemView.findViewById(R.id.top_divler);
			this.bottomDivider = this.itemView.findViewById(R.id.bottom_divler);
			this.selectorBox = (CheckBox) this.itemView.findViewById(R.id.cb_selector);
			this.bottomLayout = this.itemView.findViewById(R.id.ll_bottom);
			this.tabsView = this.itemView.findViewById(R.id.ll_tabs_view);
			tagsLayout = (TagFlowLayout) itemView.findViewById(R.id.id_flowlayout_tags);
		}
	}

	/**
	 * Views of a pinned topic row, looked up once when the row is inflated.
	 */
	public static class TopTopicViewHolder {
		public View itemView;
		public View coverView;
		public TextView tagText;
		public TextView titleText;
		public TextView redTag;
		public View cover;
		public View line;
		public View line2;
		public View digestText;

		public TopTopicViewHolder(View rootView) {
			this.itemView = rootView;

			this.coverView = this.itemView.findViewById(R.id.view_cover);
			this.tagText = (TextView) this.itemView.findViewById(R.id.tv_tag);
			this.titleText = (TextView) this.itemView.findViewById(R.id.tv_title);
			this.redTag = (TextView) this.itemView.findViewById(R.id.tv_red_tag);
			this.cover = this.itemView.findViewById(R.id.cover);
			this.line = this.itemView.findViewById(R.id.viewLine);
			this.line2 = this.itemView.findViewById(R.id.viewLine2);
			this.digestText = this.itemView.findViewById(R.id.tvDigest);
		}
	}

	/**
	 * The root view must be a TopicFolderListItem; edit, delete and move are children of it that
	 * bindFolder shows according to rights.
	 */
	public static class FolderViewHolder {
		public TopicFolderListItem folderItem;
		public View contentView;
		public ImageView folderIcon;
		public TextView folderName;
		public ImageView redTag;
		public TextView editButton;
		public TextView deleteButton;
		public TextView moveButton;
		public TextView countText;
		public View coverView;
		public CheckBox selectorBox;

		public FolderViewHolder(View rootView) {
			this.folderItem = (TopicFolderListItem) rootView;
			this.contentView = this.folderItem.findViewById(R.id.content_view);
			this.folderIcon = (ImageView) rootView.findViewById(R.id.iv_folder);
			this.folderName = (TextView) rootView.findViewById(R.id.tv_name);
			this.redTag = (ImageView) rootView.findViewById(R.id.iv_red_tag);
			this.editButton = (TextView) folderItem.findViewById(R.id.tv_edit);
			this.deleteButton = (TextView) folderItem.findViewById(R.id.tv_delete);
			this.moveButton = (TextView) folderItem.findViewById(R.id.tv_topicfolder_move);
			this.countText = (TextView) folderItem.findViewById(R.id.tv_group_count);
			this.coverView = rootView.findViewById(R.id.view_cover);
			this.selectorBox = (CheckBox) folderItem.findViewById(R.id.cb_selector);
		}
	}
	
	/**
	 * True only when the topic's group enables reply-by-class and the listener supplies a class
	 * whose id is not "-1"; with no listener the result is false.
	 */
	public final boolean shouldShowClassReply(Topic mTopic) {
		CourseGroupClassItem courseGroupClass = null;
		if(topicListener!=null){
			courseGroupClass = topicListener.getCourseGroupClass();
		}
		Group topicGroup = mTopic.getGroup();
		if (topicGroup != null
				&& topicGroup.getGroupAuth() != null
				&& topicGroup.getGroupAuth().getShowReplyByClass() == 1
				&& courseGroupClass != null && !StringUtils3.isEqual(courseGroupClass.getClassId(), "-1")) {
			return true;
		}
		return false;
	}
	
	public void setGroup(Group group) {
		this.group = group;
	}
	
	/**
	 * The view must be a TopicListFooter or the cast throws.
	 */
	public void setFooter(View foot) {
		this.footer = (TopicListFooter) foot;
	}
	

	/** 关键词 高亮显示  **/
	public final void highlightSegWord(String topicContent, String segWord, SpannableString span) {
		// Walks every non-overlapping occurrence, resuming after each match, so "ab" in "abcab"
		// colours ranges 0-2 and 3-5. An empty word is skipped, because with a length of zero the
		// search index would never advance.
		int index = segWord.isEmpty() ? -1 : topicContent.indexOf(segWord);
		while (index != -1) {
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#0099FF"));
			// Offsets come from topicContent, so span must hold the same text or setSpan can throw
			// on out-of-range bounds.
			span.setSpan(foregroundColorSpan, index, index + segWord.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			index = topicContent.indexOf(segWord, index + segWord.length());
		}
	}
}
