/*
 * Builds a header that lists a group's resource folders, inflating one row per folder into
 * itemsLayout and passing each row's open, delete and update clicks to the registered
 * TopicFolderListener. The root layout starts at height 0 and is switched to wrap content only
 * after rows are added, so the header takes no space when there are no folders. The group's auth
 * decides which action buttons show and whether a row can slide. setOnTopicResFolderListener must
 * be called before any row is clicked.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class TopicResFolderHeader extends LinearLayout {
	public Context context;
	public LayoutInflater layoutInflater;
	public RelativeLayout headerRelativeLayout;
	public LinearLayout rootLayout;
	public LinearLayout itemsLayout;
	public View separatorView;
	public static ArrayList<TopicFolderListItem> folderItems = new ArrayList<TopicFolderListItem>();
	public TopicFolderListItem folderListItem;
	public TopicFolderListener folderListener;

	public TopicResFolderHeader(Context context) {
		super(context);
		init(context);
	}

	public TopicResFolderHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The root is added with height 0, so the header stays collapsed until showFolders fills it.
	 */
	public final void init(Context context) {
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
		this.layoutInflater = LayoutInflater.from(this.context);
		rootLayout = (LinearLayout) this.layoutInflater.inflate(
				R.layout.header_group_res_folder, null);
		itemsLayout = (LinearLayout) rootLayout.findViewById(R.id.ll_items);
		LinearLayout.LayoutParams lpRootLayout = new LayoutParams(
				LayoutParams.MATCH_PARENT, 0);

		addView(rootLayout, lpRootLayout);
	}

	public void showFolders(List<Resource> folders, GroupAuth groupAuth) {
		// Old rows are removed on every call, so the list is rebuilt from scratch each time.
		itemsLayout.removeAllViews();
		if (folders == null || folders.isEmpty()) {
			LinearLayout.LayoutParams lpRootLayout = (LayoutParams) rootLayout
					.getLayoutParams();
			lpRootLayout.height = 0;
			rootLayout.setLayoutParams(lpRootLayout);
			return;
		} else {
			// With folders but no auth, the rows stay cleared and the height keeps its last value.
			if (groupAuth == null) {
				return;
			}
			for (int i = 0; i < folders.size(); i++) {
				final Resource resource = folders.get(i);
				View view = null;
				view = layoutInflater.inflate(
						R.layout.item_topiclist_folder, null);
				// folderListItem is a field that each pass overwrites, so the click listeners use a
				// per-row copy of it, just as resource is captured per row.
				folderListItem = (TopicFolderListItem) view;
				final TopicFolderListItem rowItem = folderListItem;
				View line = view.findViewById(R.id.line);
				// The divider line is hidden on the first row only.
				if (i == 0) {
					line.setVisibility(View.GONE);
				} else {
					line.setVisibility(View.VISIBLE);
				}
				TextView nameTv = (TextView) view.findViewById(R.id.tv_name);
				ImageView iv = (ImageView) view.findViewById(R.id.ivFolder);
				iv.setImageResource(R.drawable.group_res_collection);
				TextView delete = (TextView) view
						.findViewById(R.id.tv_topicfolder_delete);
				TextView updata = (TextView) view
						.findViewById(R.id.tv_topicfolder_updata);
				delete.setVisibility(View.GONE);
				updata.setVisibility(View.GONE);
				ImageView ivRedTag = (ImageView) view
						.findViewById(R.id.ivRedTag);
				ivRedTag.setVisibility(View.GONE);
				View mainLayout = view.findViewById(R.id.mainview);
				nameTv.setText(ResourceHelper.getFolderInfo(resource)
						.getFolderName());
				// A row can slide when either folder permission is 1, and each button shows only
				// for its own permission.
				if (groupAuth.getModifyDataFolder() == 1
						|| groupAuth.getDelDataFolder() == 1) {
					if (groupAuth.getModifyDataFolder() == 1) {
						updata.setVisibility(View.VISIBLE);
					}
					if (groupAuth.getDelDataFolder() == 1) {
						delete.setVisibility(View.VISIBLE);
					}
					folderListItem.setCanSlide(true);
				} else {
					folderListItem.setCanSlide(false);
				}
				mainLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v);
						// Calls folderListener without a null check, so the listener must be set
						// first.
						folderListener.onFolderOpen(resource, rowItem);
						NBSActionInstrumentation.onClickEventExit();
					}
				});
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v);
						folderListener.onFolderDelete(resource, rowItem);
						NBSActionInstrumentation.onClickEventExit();
					}
				});
				updata.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v);
						folderListener.onFolderUpdate(resource, rowItem);
						NBSActionInstrumentation.onClickEventExit();
					}
				});
				itemsLayout.addView(folderListItem);
			}
			LinearLayout.LayoutParams lpRootLayout = (LayoutParams) rootLayout
					.getLayoutParams();
			// Set only after at least one row was added, which expands the header to fit the rows.
			lpRootLayout.height = LayoutParams.WRAP_CONTENT;
			rootLayout.setLayoutParams(lpRootLayout);
		}
	}

	public void setOnTopicResFolderListener(
			TopicFolderListener onTopicResFolderListener) {
		folderListener = onTopicResFolderListener;
	}

	public interface TopicFolderListener {
		void onFolderOpen(Resource resource, TopicFolderListItem item);

		void onFolderDelete(Resource resource, TopicFolderListItem item);

		void onFolderUpdate(Resource resource, TopicFolderListItem item);
	}

}
