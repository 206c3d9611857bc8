/*
 * Builds the rows of a list that shows folders and groups merged into one sorted sequence,
 * followed by recommended groups and their category headers. rebuildItems fills items from folders
 * and groups; positions below items.size() index items and later positions index recommendGroups.
 * getView reuses one GroupViewHolder per row, then hands each row to a bind method by kind; that
 * method shows one sub-layout, hides the rest, sets up the swipe buttons and widens the row
 * container by their width. Delete, stick, move and join clicks go to the OnItemActionListener,
 * and setting an OnGroupClickListener stops group rows from setting up swipe actions and unread
 * dots. bindCategory and loadCategoryLogo fill CategoryViewHolder rows, reading logos from a file
 * cache or downloading and saving them.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupCategory;
import com.elnoren.mobile.group.LastTopic;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.elnoren.mobile.group.widget.GroupHead;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.loader.LoadingException;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.ViewSwipeListItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import resource.cache.CacheFileUtil;
import image.ImageLoadListener;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupNoteAdapter extends BaseAdapter {

	public final int kindFolder = 0;
	public final int kindGroup = 1;
	public final int viewTypeItem = 0;
	public final int viewTypeRecommend = 1;
	public final int viewTypeTitle = 2;
	/**
	 * Pixel sizes are computed once in the constructor; bindGroupActions and layoutSwipeButtons
	 * use them to estimate each swipe button's width.
	 */
	public final int spacingPx;
	public final int paddingPx;
	public final int iconSpacing;
	public boolean moveEnabled;
	/**
	 * Applies only to folder and group rows; recommended rows are always made non-slideable in
	 * bindRecommendItem.
	 */
	public boolean slideable = true;

	public OnItemActionListener itemListener;
	public List<GroupFolder> folders;
	public List<Group> groups;
	public Context context;
	public List<Group> recommendGroups;
	/**
	 * Folders and groups merged into one list and sorted; it changes only in rebuildItems, so call
	 * that after changing folders or groups and before the list is refreshed.
	 */
	public ArrayList<NoteFolderItem> items = new ArrayList<NoteFolderItem>();

	/**
	 * Shared loader instance used by loadCategoryLogo for both cache reads and downloads.
	 */
	public SSImageLoader imageLoader = SSImageLoader.getInstance();
	/**
	 * When non-null, group rows skip swipe-button setup, always hide the unread dot on the head,
	 * and bindInfoRow shows member stats instead of the last topic.
	 */
	public OnGroupClickListener groupListener;

	/**
	 * Starts with no folders and no recommended groups, and turns moving on after the other
	 * constructor has set it to false.
	 */
	public GroupNoteAdapter(ArrayList<Group> groups, Context context) {
		this(new ArrayList<GroupFolder>(), groups, new ArrayList<Group>(), context);
		moveEnabled = true;
	}

	/**
	 * Sizes are converted from sp and dp once here; items is then built right away, so the lists
	 * passed in must not be null.
	 */
	public GroupNoteAdapter(List<GroupFolder> folders, List<Group> groups,
							List<Group> recommendgroups, Context context) {
		this.folders = folders;
		this.groups = groups;
		this.recommendGroups = recommendgroups;
		this.context = context;
		this.moveEnabled = false;
		spacingPx = (int) DimensionUtils.spToPx(context, 16);
		paddingPx = (int) DimensionUtils.dpToPx(context, 18);
		iconSpacing = (int) DimensionUtils.dpToPx(context, 12);
		rebuildItems();
	}

	/**
	 * Only rows bound after this call pick up the new value, because setSlideable is applied
	 * inside getView.
	 */
	public void setSlideable9(boolean isCanSlidLeft) {
		this.slideable = isCanSlidLeft;
	}

	/**
	 * Folder sort values are added as they are, while each group's getSort() is unboxed with
	 * intValue(), so a group's sort must not be null. Clearing first lets this be called again
	 * without leaving duplicates.
	 */
	public void rebuildItems() {
		items.clear();
		for (GroupFolder folder : folders) {
			items.add(new NoteFolderItem(folder.getSort(),null,folder));
		}
		for (Group group : groups) {
			items.add(new NoteFolderItem(group.getSort().intValue(),group,null));
		}
		Collections.sort(items);//按sort排序
	}

	public void setItemListener(OnItemActionListener listener) {
		this.itemListener = listener;
	}

	public void setGroupListener(OnGroupClickListener groupListener) {
		this.groupListener = groupListener;
	}

	/**
	 * Merged rows come first, then recommended groups; with 3 items and 2 recommended groups the
	 * count is 5.
	 */
	@Override
	public int getCount() {
		return items.size() + recommendGroups.size();
	}

	/**
	 * Returns the Group when an item has one, otherwise its GroupFolder; recommended rows are
	 * offset, so with 3 items position 4 gives recommendGroups.get(1).
	 */
	@Override
	public Object getItem(int position) {
		if (position < items.size()) {
			return items.get(position).getGroup() == null ? items.get(position).getFolder():items.get(position).getGroup();
		}
		return recommendGroups.get(position - items.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A Group whose source is -1 is drawn as a category header by bindRecommendItem, so it is made
	 * non-clickable here.
	 */
	@Override
	public boolean isEnabled(int position) {
		if (getItem(position) instanceof Group
				&& ((Group) getItem(position)).getSource() == -1) {
			return false;
		}
		return super.isEnabled(position);
	}

	/**
	 * Only two types come back from here and getViewTypeCount is not overridden, so a recycled
	 * view can come from any row kind. That is why every bind method resets the visibility of all
	 * the sub-layouts.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position < items.size()) {
			return viewTypeItem;
		}
		return viewTypeRecommend;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GroupViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent; the bind methods later cast this root to
			// ViewSwipeListItem, so the layout's root must be of that type.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group_in_note, null);
			holder = new GroupViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		int itemType = getItemViewType(position);
		if (itemType == viewTypeItem) {//小组或文件夹
			NoteFolderItem item = items.get(position);

			// Time text and the add button are hidden for every folder and group row, so recycled
			// views never show them.
			holder.timeText.setVisibility(View.GONE);
			holder.addButton.setVisibility(View.GONE);
			if (item.getGroup() == null) {//文件夹
				bindFolderItem(position,convertView,holder);
			} else {
				bindGroupItem(position,convertView,holder);
			}

			//绑定事件点击
			bindClickListeners(position,holder);
		} else if (itemType == viewTypeRecommend) {//推荐小组
			bindRecommendItem(position - items.size(),convertView,holder);
		}
		return convertView;
	}

	/**
	 * Only folder and group rows reach this method. deleteText is null-checked here, but stickText
	 * and moveText are assumed to be present in the layout.
	 */
	public final void bindClickListeners(final int position, GroupViewHolder holder) {
		if (holder.deleteText != null)
			holder.deleteText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v);
					if (itemListener != null) {
						itemListener.onDeleteClick(position, getItem(position));
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});

		holder.stickText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				if (itemListener != null) {
					itemListener.onStickClick(position, getItem(position));
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		holder.moveText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				if (itemListener != null) {
					itemListener.onMoveClick(position, getItem(position));
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * Folder rows always get the "编辑" and "删除" swipe buttons and no count; the red dot shows only
	 * when the folder's unread count is above zero.
	 */
	public final void bindFolderItem(int position, View convertView, GroupViewHolder holder) {
		GroupFolder groupFolder = items.get(position).getFolder();
		((ViewSwipeListItem) convertView).setSlideable(slideable);
		holder.myGroupLayout.setVisibility(View.GONE);
		holder.recommendLayout.setVisibility(View.GONE);
		holder.categoryText.setVisibility(View.GONE);
		holder.folderLayout.setVisibility(View.VISIBLE);

		holder.folderNameText.setText(groupFolder.getName());
		holder.countButton.setVisibility(View.GONE);
		layoutSwipeButtons(holder);
		if (groupFolder.getUnReadMsgCount() > 0) {
			GroupViewHolder.getRedCircle(holder).setVisibility(View.VISIBLE);
		} else {
			GroupViewHolder.getRedCircle(holder).setVisibility(View.GONE);
		}
	}

	/**
	 * The avatar first gets a fixed drawable, then setImage is called with either the logo
	 * thumbnail or, when there is no logo, the photo list. bindGroupActions runs before the count
	 * and texts are filled in.
	 */
	public final void bindGroupItem(final int position, View convertView, GroupViewHolder holder) {
		Group group = items.get(position).getGroup();
		((ViewSwipeListItem) convertView).setSlideable(slideable);
		holder.folderLayout.setVisibility(View.GONE);
		holder.categoryText.setVisibility(View.GONE);
		holder.recommendLayout.setVisibility(View.GONE);
		holder.categoryText.setText("");
		holder.myGroupLayout.setVisibility(View.VISIBLE);
		if (group != null) {

			bindGroupActions(holder, group);
			holder.countButton.setVisibility(View.VISIBLE);
			holder.countButton.setText(group.getTopic_Count() + "");
			holder.contentText.setText("共享给" + group.getMem_count() + "人");
			holder.nameText.setText(group.getName());
			updateUnreadBadge(holder, group);
			holder.avatar.setImageResource(R.drawable.ic_folder_share_to);
			updateTopVisibility(holder, group);
			if (group.getLogo_img() == null) {
				holder.avatar.setImage(group.getPhotoList());
			} else {
				holder.avatar.setImage(group.getLogo_img().getLitimg());
			}

		}
	}

	/**
	 * position has already been offset by items.size() in getView, so it indexes recommendGroups
	 * directly and is passed on as is to onJoinClick.
	 */
	public final void bindRecommendItem(final int position, View convertView, GroupViewHolder holder) {
		holder.folderLayout.setVisibility(View.GONE);
		holder.myGroupLayout.setVisibility(View.GONE);
		((ViewSwipeListItem) convertView).setSlideable(false);

		// 加载推荐小组数据
		final Group group = recommendGroups.get(position);
		// Source -1 marks a category header row that shows only its name; source 1 is a full
		// recommended-group card.
		if (group.getSource() == -1) {
			holder.recommendLayout.setVisibility(View.GONE);
			holder.categoryText.setVisibility(View.VISIBLE);
			holder.categoryText.setText(group.getName());
		} else if (group.getSource() == 1) {
			holder.categoryText.setVisibility(View.GONE);
			holder.categoryText.setText("");
			holder.recommendLayout.setVisibility(View.VISIBLE);
			if (group.getLogo_img() == null) {
				holder.recommendAvatar.setPhotoList(group.getPhotoList());
			} else {
				holder.recommendAvatar.setUrl(group.getLogo_img().getLitimg());
			}
			holder.groupNameText.setText(group.getName());
			holder.overviewText.setText(group.getCreateRealName() + ", "
					+ group.getMem_count() + "人 " + group.getTopic_Count()
					+ "话题");

			// Text color is reset on every bind because the pending branch below turns it grey,
			// and a recycled view would otherwise keep that color.
			holder.joinButton.setTextColor(Color.parseColor("#FF0099FF"));
			if (group.getJoinState() == 1) {
				holder.joinButton.setText("");
				holder.joinButton.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.group_state_joined, 0, 0, 0);
				// Already-joined groups lose their click listener, so a recycled view that used to
				// be an unjoined row cannot fire onJoinClick.
				holder.joinButton.setOnClickListener(null);
			} else {
				holder.joinButton.setText("");
				// isCheck 1 with check 0 shows the "等待验证" text and no icon, but the button stays
				// clickable like the unjoined case.
				if (group.getIsCheck() == 1 && group.getCheck() == 0) {
					holder.joinButton.setText("等待验证");
					holder.joinButton.setTextColor(Color.parseColor("#FF666666"));
					holder.joinButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else {
					holder.joinButton.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.group_state_unjoin, 0, 0, 0);
				}
				holder.joinButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v);
						if (itemListener != null) {
							itemListener.onJoinClick(position, group);
						}
						NBSActionInstrumentation.onClickEventExit();
					}
				});
			}
		}
	}

	/**
	 * Each visible button adds twice paddingPx plus twice spacingPx to buttonsWidth; with
	 * paddingPx 36 and spacingPx 32 that is 136 per button, so with delete and move both shown the
	 * right margin becomes -272. Nothing here changes when groupListener is set.
	 */
	public final void bindGroupActions(GroupViewHolder holder, Group group) {
		if (groupListener != null) {
			return;
		}
		int buttonsWidth = 0;
		// 是否有退出权限
		if (group.getGroupAuth() != null && group.getGroupAuth().getQuit() == 1) {
			if (group.getGroupAuth() != null
					&& group.getGroupAuth().getDismiss() == 1) {
				holder.deleteText.setText("解散");
			} else {
				holder.deleteText.setText("退出");
			}
			buttonsWidth += paddingPx * 2;
			buttonsWidth += spacingPx * 2;
			holder.deleteText.setVisibility(View.VISIBLE);
		} else {
			holder.deleteText.setVisibility(View.GONE);
		}
		holder.stickText.setVisibility(View.GONE);

		if (isMoveAllowed()) {
			holder.moveText.setVisibility(View.VISIBLE);
			holder.moveText.setText(context.getString(R.string.common_move));
			holder.moveText.setPadding(paddingPx, 0, paddingPx, 0);
			buttonsWidth += paddingPx * 2;
			buttonsWidth += spacingPx * 2;
		} else {
			holder.moveText.setVisibility(View.GONE);
		}
		android.widget.FrameLayout.MarginLayoutParams layoutParams =
				(android.widget.FrameLayout.MarginLayoutParams) holder.itemContainer.getLayoutParams();
		// A negative right margin lets the container run past the row's right edge by the
		// estimated width of the visible buttons.
		layoutParams.rightMargin = -buttonsWidth;
		holder.itemContainer.setLayoutParams(layoutParams);
	}

	/**
	 * Moving is allowed when the adapter was built with the one-list constructor, or when at least
	 * one folder exists to move into.
	 */
	public final boolean isMoveAllowed() {
		return moveEnabled || folders.size() > 0;
	}

	/**
	 * Both buttons are always visible here, so the margin is always four paddings plus four
	 * spacings; for example, with 36 and 32 that gives -272.
	 */
	public final void layoutSwipeButtons(GroupViewHolder holder) {
		int buttonsWidth = 0;
		holder.stickText.setVisibility(View.GONE);
		holder.moveText.setText("编辑");
		holder.moveText.setVisibility(View.VISIBLE);
		holder.moveText.setPadding(paddingPx, 0, paddingPx, 0);
		buttonsWidth += paddingPx * 2;
		buttonsWidth += spacingPx * 2;

		holder.deleteText.setText("删除");
		holder.deleteText.setVisibility(View.VISIBLE);
		holder.deleteText.setPadding(paddingPx, 0, paddingPx, 0);
		buttonsWidth += paddingPx * 2;
		buttonsWidth += spacingPx * 2;

		android.widget.FrameLayout.MarginLayoutParams layoutParams =
				(android.widget.FrameLayout.MarginLayoutParams) holder.itemContainer.getLayoutParams();
		layoutParams.rightMargin = -buttonsWidth;
		holder.itemContainer.setLayoutParams(layoutParams);
	}

	/**
	 * The head dot on a group row shows only when no groupListener is set and the unread count is
	 * above zero.
	 */
	public void updateUnreadBadge(GroupViewHolder holder, final Group group) {
		if (groupListener != null) {
			GroupViewHolder.getRedCircleHead(holder).setVisibility(View.GONE);
		} else if (group.getGroupUnReadMsgCount() > 0) {
			GroupViewHolder.getRedCircleHead(holder).setVisibility(View.VISIBLE);
		} else {
			GroupViewHolder.getRedCircleHead(holder).setVisibility(View.GONE);
		}
	}


	/**
	 * Picks the info line by mode: with no groupListener the last topic is shown, otherwise member
	 * and topic counts.
	 */
	public void bindInfoRow(GroupViewHolder holder, Group group) {
		holder.contentText.setVisibility(View.VISIBLE);

		if (groupListener == null) {
			bindLastTopic(holder, group);
		} else {
			bindMemberStats(holder, group);
		}
	}

	public final void updateTopVisibility(GroupViewHolder holder, Group group) {
		// Groups inside a folder, or not pinned with top 1, lose the tag. Pinned groups outside
		// a folder show it.
		if (group.getFolderId() > 0) {
			holder.tagText.setVisibility(View.GONE);
		} else {
			if (group.getTop() != 1) {
				holder.tagText.setVisibility(View.GONE);
			} else {
				holder.tagText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Decodes the value as UTF-8; if decoding throws, the input is returned unchanged.
	 */
	public final String decodeUrl(String value) {
		try {
			return URLDecoder.decode("" + value, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return value;
		}
	}

	/**
	 * A creator name, when not blank, is prefixed with a full-width colon. The text is the title
	 * if present, otherwise the content, otherwise "[图片]"; for example, creator "A" with a blank
	 * title and blank content gives "A：[图片]". A null lastTopic leaves the text empty.
	 */
	public final void bindLastTopic(GroupViewHolder holder, Group group) {

		LastTopic lastTopic = group.getLastTopic();
		String creator = "";
		if (lastTopic != null && !StringUtils3.isBlank(lastTopic.getCreaterName())) {
			creator = lastTopic.getCreaterName() + "：";
		}
		String topicContent = "";
		if (lastTopic == null) {
			topicContent = "";
		} else if (!StringUtils3.isBlank(lastTopic.getTopicTitle())) {
			topicContent = lastTopic.getTopicTitle();
		} else if (!StringUtils3.isBlank(lastTopic.getTopicContent())) {
			topicContent = lastTopic.getTopicContent();
		} else {
			topicContent = "[图片]";
		}

		if (!StringUtils3.isBlank(topicContent)) {
			holder.contentText.setText(creator + topicContent);
		} else {
			holder.contentText.setText("");
		}

		// This call can only hide the tag, never show it; updateTopVisibility decides when it is
		// shown.
		if (group.getTop() != 1) {
			holder.tagText.setVisibility(View.GONE);
		}
	}

	/**
	 * Counts go through formatCount; for example, creator "B", 12 members and 3400 topics give
	 * "B，12人\t\t3k话题". A blank creator drops the name and its comma.
	 */
	public final void bindMemberStats(GroupViewHolder holder, Group group) {
		StringBuilder text = new StringBuilder(20);

		// hide empty creator
		if (!StringUtils3.isBlank(group.getCreateRealName())) {
			text.append(group.getCreateRealName() + "，");
		}
		text.append(formatCount(group.getMem_count())).append("人\t\t")
				.append(formatCount(group.getTopic_Count())).append("话题");

		holder.contentText.setText(text.toString());
	}

	/**
	 * Integer division truncates: 2500 gives "2k", 12345 gives "1w", 9999999 gives "999w", and
	 * 25000000 gives "2kw". Negative counts fall into the first branch and are printed as they
	 * are.
	 */
	public final String formatCount(int count) {
		String text = "";
		if (count < 1000) {
			text = count + "";
		} else if (count < 10000) {
			text = count / 1000 + "k";
		} else if (count < 10000000) {
			text = count / 10000 + "w";
		} else {
			text = count / 10000000 + "kw";
		}

		return text;

	}

	/**
	 * Title is preferred over content, with only null checks, so an empty title still wins;
	 * getLastTopic() must not return null here.
	 */
	public final String getTopicPreview(Group mGroup) {
		String topicInfo = "";
		LastTopic lastTopic = mGroup.getLastTopic();
		if (lastTopic.getTopicTitle() == null) {
			if (lastTopic.getTopicContent() == null) {
				topicInfo = "";
			} else {
				topicInfo = lastTopic.getTopicContent();
			}

		} else {
			topicInfo = lastTopic.getTopicTitle();
		}
		return topicInfo;
	}

	/**
	 * The 1000L literal keeps each product in long arithmetic: 60000 for a minute, 3600000 for an
	 * hour, 86400000 for a day and 172800000 for two days.
	 */
	public final long getMinuteMillis() {
		return 1000L * 60;
	}

	public final long getHourMillis() {
		return 1000L * 60 * 60;
	}

	public final long getDayMillis() {
		return 1000L * 60 * 60 * 24;
	}

	public final long getTwoDaysMillis() {
		return 1000L * 60 * 60 * 24 * 2;
	}

	/**
	 * Both parts are hidden first so a recycled row starts clean; tag -1 shows only the name as a
	 * header, and any other tag shows the name with its logo and divider.
	 */
	public final void bindCategory(GroupCategory category, CategoryViewHolder viewHolder) {
		viewHolder.tagText.setVisibility(View.GONE);
		viewHolder.mainContent.setVisibility(View.GONE);
		if (category.getTag() == -1) {
			viewHolder.tagText.setVisibility(View.VISIBLE);
			viewHolder.tagText.setText(category.getName());
		} else {
			viewHolder.mainContent.setVisibility(View.VISIBLE);
			viewHolder.categoryLogo.setVisibility(View.VISIBLE);
			viewHolder.divider.setVisibility(View.VISIBLE);
			viewHolder.categoryName.setText(category.getName());
			loadCategoryLogo(category,viewHolder.categoryLogo);
		}
	}

	/**
	 * Uses the cached file when it exists and is loaded synchronously; when it does not exist, the
	 * image is downloaded and saved to that path on success, and a failed download shows the
	 * default icon. An empty cache path leads to neither branch, so the view keeps its current
	 * image.
	 */
	public final void loadCategoryLogo(GroupCategory category, final CircleImageView logoView) {
		int width = context.getResources().getDimensionPixelSize(
				R.dimen.home_image_size_width);
		int height = context.getResources().getDimensionPixelSize(
				R.dimen.home_image_size_height);
		final String litimg = category.getLogo();
		final String cachePath = CacheFileUtil.getImagePath(category.getLogo());
		if (!StringUtils3.isEmpty(cachePath) && new File(cachePath).exists()) {
			Bitmap targetImage = imageLoader.loadImageSync(cachePath);
			setCircleImage(logoView, targetImage, "icon_logo_category", R.drawable.app_list_default);
		}
		if (!StringUtils3.isEmpty(cachePath) && !new File(cachePath).exists()) {
			imageLoader.loadImage(litimg, new ImageLoadListener() {
				@Override
				public void onStarted(String imageUri, View view) {

				}

				@Override
				public void onFailed(String imageUri, View view, LoadingException loadingException) {
					setCircleImage(logoView, null, "icon_logo_category", R.drawable.app_list_default);
				}

				@Override
				public void onCancelled(String imageUri, View view) {

				}

				@Override
				public void onComplete(String imageUri, View view, Bitmap loadedImage) {
					setCircleImage(logoView, loadedImage, "icon_logo_category", R.drawable.app_list_default);
					// Only a non-null bitmap is written to the cache file, so a null result never
					// creates an empty entry.
					if (loadedImage != null) {
						ImageLoader2.saveBitmap(loadedImage, cachePath);
					}
				}
			});
		}
	}

	/**
	 * A null bitmap falls back to the default drawable, so the view never stays blank after a load
	 * attempt.
	 */
	public final void setCircleImage(CircleImageView channelImage, Bitmap targetImage, String channelName, int defIcon) {
		if (targetImage != null)
			channelImage.setImageBitmap(targetImage);
		else {
			channelImage.setImageResource(defIcon);
		}
	}

	/**
	 * Looks up every sub-view of a row once, so rebinding a recycled row needs no more
	 * findViewById calls.
	 */
	public static class GroupViewHolder {
		public LinearLayout itemContainer;
		public RelativeLayout myGroupLayout;
		public RelativeLayout recommendLayout;
		public RelativeLayout folderLayout;
		public GroupAvatar avatar;
		public TextView nameText;
		public TextView contentText;
		public TextView timeText;
		public TextView tagText;
		public TextView folderNameText;
		public Button countButton;
		public TextView moveText;
		public TextView deleteText;
		public TextView stickText;
		public TextView categoryText;
		public GroupHead recommendAvatar;
		public Button joinButton;
		public TextView groupNameText;
		public TextView overviewText;
		public ImageView addButton;
		/**
		 * 文件夹有未读消息时显示的小红点
		 */
		public final ImageView redCircle;
		/**
		 * Red dot on a group row's head, controlled by updateUnreadBadge.
		 */
		public final ImageView redCircleHead;
		public FrameLayout frameLayout;
		public ImageView folderLogo;

		public GroupViewHolder(View root) {
			this.itemContainer = (LinearLayout) root.findViewById(R.id.itemContainer);
			this.myGroupLayout = (RelativeLayout) root.findViewById(R.id.rlMyGroup);
			this.recommendLayout = (RelativeLayout) root.findViewById(R.id.rlRecommend);
			this.folderLayout = (RelativeLayout) root.findViewById(R.id.rlFolder);
			this.categoryText=(TextView) root.findViewById(R.id.tvCategory);
			this.avatar = (GroupAvatar) root.findViewById(R.id.iv_icon);
			this.nameText = (TextView) root.findViewById(R.id.tvName);
			this.contentText = (TextView) root.findViewById(R.id.tvContent);
			this.folderNameText = (TextView) root.findViewById(R.id.tvFolderName);
			this.countButton = (Button) root.findViewById(R.id.btnCount);
			this.timeText = (TextView) root.findViewById(R.id.tvTime);
			this.folderLogo=(ImageView) root.findViewById(R.id.ivFolderLogo);
			this.deleteText = (TextView) root.findViewById(R.id.tvDelete);
			this.moveText = (TextView) root.findViewById(R.id.tvMove);
			this.stickText = (TextView) root.findViewById(R.id.tvStick);
			this.tagText = (TextView) root.findViewById(R.id.tvTag);

			this.recommendAvatar = (GroupHead) root.findViewById(R.id.viewRecommendAvatar);
			this.groupNameText = (TextView) root.findViewById(R.id.tvGroupName);
			this.overviewText = (TextView) root.findViewById(R.id.tvOverview);
			this.joinButton = (Button) root.findViewById(R.id.btnJoinGroup);
			this.addButton = (ImageView) root.findViewById(R.id.ibtnAdd);
			this.redCircle = (ImageView) root.findViewById(R.id.red_circle);
			this.redCircleHead = (ImageView) root.findViewById(R.id.red_circle_head);
		}

		public static ImageView getRedCircle(GroupViewHolder holder) {
			return holder.redCircle;
		}

		public static ImageView getRedCircleHead(GroupViewHolder holder) {
			return holder.redCircleHead;
		}
	}

	/**
	 * Holds the views of a category row; it is an inner class, so each instance is tied to an
	 * adapter.
	 */
	public class CategoryViewHolder {
		public TextView categoryName;
		public ImageView badgeImage;
		public CircleImageView categoryLogo;
		public View divider;
		public View mainContent;
		public TextView tagText;


		public CategoryViewHolder(View root) {
			categoryName = (TextView) root.findViewById(R.id.tvCategoryName);
			categoryLogo = (CircleImageView) root.findViewById(R.id.ivCategoryLogo);
			divider = root.findViewById(R.id.list_line_category);
			mainContent = root.findViewById(R.id.llMainContent);
			tagText=(TextView) root.findViewById(R.id.tvTag);

		}
	}

	/**
	 * For stick, move and delete, item is whatever getItem returns at click time, either a Group
	 * or a GroupFolder; onJoinClick always gets a recommended Group.
	 */
	public static interface OnItemActionListener {

		void onJoinClick(int position, Group item);
		void onCheckChanged(Group group, boolean isChecked);

		public void onStickClick(int position, Object item);

		public void onMoveClick(int position, Object item);

		public void onDeleteClick(int position, Object item);

	}

	/**
	 * Setting this listener through setGroupListener also changes how group rows are bound, as
	 * described on groupListener.
	 */
	public interface OnGroupClickListener {

		public void onGroupClick(Group group);
	}

}
