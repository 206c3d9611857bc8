/*
 * Adds a list of topic folders to a RelativeLayout, one row per folder, inside a vertical
 * LinearLayout. The root layout is added at zero height, so it takes no space until bindFolders
 * adds rows and switches it to WRAP_CONTENT. Each row shows the folder name and a red tag when the
 * folder has unread items. The group permission flags decide whether the row can slide and which
 * of the edit and delete buttons appear. Taps on the row body and on each button go to the
 * listener set through setOnTopicFolderListener, which is read only when a tap happens.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.TopicFolderListItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class TopicFolderListView extends RelativeLayout {
    public View rootView;
    public LinearLayout topicListLayout;
    public Context context;
    public LayoutInflater inflater;
    /**
     * Static, so this one list is shared by every instance of the view rather than owned by one.
     */
    public static ArrayList<TopicFolderListItem> topicFolderItems = new ArrayList<TopicFolderListItem>();
    /**
     * Holds the most recently inflated row from bindFolders, which is the last folder in the list.
     * It is null until a bind has built at least one row.
     */
    public TopicFolderListItem currentItem;

    public interface TopicFolderListener {
        public void onItemClick(TopicFolder topic, TopicFolderListItem item);

        public void onDeleteClick(TopicFolder topic, TopicFolderListItem item);

        public void onEditClick(TopicFolder topic, TopicFolderListItem item);
    }

    public TopicFolderListener listener;

    public TopicFolderListView(Context context) {
        this(context, null);
    }

    public TopicFolderListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicFolderListView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public final void initView() {
        inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the view's size comes only from the params passed to addView
        // below.
        rootView = inflater.inflate(R.layout.layout_topic_folderlist, null);
        // A height of zero keeps the list invisible until bindFolders has rows to show.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        addView(rootView, params);
        topicListLayout = (LinearLayout) rootView.findViewById(R.id.llTopicList);
        onViewReady();
    }

    public final void onViewReady() {
    }

    public void bindFolders(final List<TopicFolder> topicFolders, GroupAuth mGroupAuth) {
        // Old rows are removed first, so a second bind replaces the rows instead of adding to
        // them.
        topicListLayout.removeAllViews();

        // A null or empty list collapses the root back to zero height, hiding whatever the view
        // showed before.
        if (topicFolders == null || topicFolders.isEmpty()) {
            RelativeLayout.LayoutParams params = (LayoutParams) rootView.getLayoutParams();
            params.height = 0;
            rootView.setLayoutParams(params);
            return;
        }

        // Without permissions the method stops after clearing the rows and leaves the root height
        // unchanged. For example, if an earlier bind set WRAP_CONTENT, the view keeps that height
        // with no rows in it.
        if (mGroupAuth == null) {
            return;
        }

        for (int i = 0; i < topicFolders.size(); i++) {
            final TopicFolder topicFolder = topicFolders.get(i);
            currentItem = (TopicFolderListItem) inflater.inflate(R.layout.item_topiclist_folder, null);
            // A final copy for the click handlers below, so each handler reports its own row while
            // currentItem moves on with the loop.
            final TopicFolderListItem rowItem = currentItem;
            View line = currentItem.findViewById(R.id.line);
            // The first row hides its divider, so lines appear only between rows.
            if (i == 0) {
                line.setVisibility(GONE);
            } else {
                line.setVisibility(VISIBLE);
            }
            TextView name = (TextView) currentItem.findViewById(R.id.tv_name);
            TextView delete = (TextView) currentItem.findViewById(R.id.tv_topicfolder_delete);
            TextView edit = (TextView) currentItem.findViewById(R.id.tv_topicfolder_updata);
            // Every row starts with both buttons and the red tag hidden, and the checks below turn
            // on only what applies.
            delete.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
            ImageView ivRedTag = (ImageView) currentItem.findViewById(R.id.ivRedTag);
            ivRedTag.setVisibility(View.GONE);
            if (topicFolder.getUnReadCount() > 0) {
                ivRedTag.setVisibility(View.VISIBLE);
            }

            View mainview = currentItem.findViewById(R.id.mainview);

            name.setText(topicFolder.getName());

            // A flag value of 1 grants that permission, and either permission makes the row
            // slidable. For example, modify=1 and del=0 gives a slidable row that shows only the
            // edit button.
            if (mGroupAuth.getModifyTopicFolder() == 1 || mGroupAuth.getDelTopicFolder() == 1) {
                if (mGroupAuth.getModifyTopicFolder() == 1) {
                    edit.setVisibility(View.VISIBLE);
                }
                if (mGroupAuth.getDelTopicFolder() == 1) {
                    delete.setVisibility(View.VISIBLE);
                }
                currentItem.setCanSlide(true);
            } else {
                currentItem.setCanSlide(false);
            }
            mainview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    listener.onItemClick(topicFolder, rowItem);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    listener.onDeleteClick(topicFolder, rowItem);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    listener.onEditClick(topicFolder, rowItem);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            topicListLayout.addView(currentItem);
        }
        // At least one row was added, so the root grows to fit its rows.
        RelativeLayout.LayoutParams params = (LayoutParams) rootView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rootView.setLayoutParams(params);
    }

    /**
     * Affects only the last row built by bindFolders, not every row in the list.
     */
    public void setItemCanSlide(boolean canSlide) {
        currentItem.setCanSlide(canSlide);
    }

    public void setOnTopicFolderListener(TopicFolderListener topicFolderListener) {
        this.listener = topicFolderListener;
    }
}
