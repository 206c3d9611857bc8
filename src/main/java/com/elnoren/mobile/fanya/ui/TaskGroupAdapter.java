/*
 * RecyclerView adapter for task groups: each row shows the group name in one of two colours,
 * depending on whether any class task refers to the group, plus delete and drag-sort icons that
 * editMode can hide. setClassTaskItems must be called before binding, since the colour check
 * iterates that list. Delete clicks and sort-handle presses are forwarded to the
 * TaskGroupActionListener, which owns removal and reordering.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.TaskGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

/**
 * 任务组管理
 *
 */
public class TaskGroupAdapter extends RecyclerView.Adapter {

	public Context context;
	public List<TaskGroup> groups;
	public int editMode;
	public TaskGroupActionListener listener;

	public List<ClassTaskItem> classTaskItems;
	public TaskGroupAdapter(Context context, List<TaskGroup> missionGroups) {
		this.context = context;
		this.groups = missionGroups;
	}

	@Override
	public int getItemCount() {
		return groups.size();
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions, so they change whenever groups are reordered or removed.
		return position;
	}

	public int getEditMode() {
		return editMode;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof TaskGroupHolder) {
			TaskGroup group = getGroup(position);
			bindGroupHolder((TaskGroupHolder) holder, group, position);
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new TaskGroupHolder(LayoutInflater.from(context).inflate(R.layout.misson_group_item, parent, false));
	}

	public final void bindGroupHolder(final TaskGroupHolder holder, final TaskGroup group, final int position) {
		holder.itemContainer.setVisibility(View.VISIBLE);
		holder.nameView.setText(group.getName());
		// Groups that no class task refers to use color_333333; groups in use get color_cccccc.
		if (isGroupUnused(group)) {
			holder.nameView.setTextColor(context.getResources().getColor(R.color.color_333333));
		} else {
			holder.nameView.setTextColor(context.getResources().getColor(R.color.color_cccccc));
		}
		// Only the value 39169 hides both icons; every other editMode, including the default 0,
		// shows them.
		if (editMode == 39169) {
			holder.sortIcon.setVisibility(View.GONE);
			holder.deleteIcon.setVisibility(View.GONE);
		} else {
			holder.sortIcon.setVisibility(View.VISIBLE);
			holder.deleteIcon.setVisibility(View.VISIBLE);
		}
		// The listener captures the position at bind time, so after a move or delete without
		// rebinding, onGroupDelete receives the old position.
		holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				if (listener != null) {
					listener.onGroupDelete(group, position);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		holder.sortIcon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN is consumed, and only when a listener exists, so the listener
				// can start a drag as soon as the handle is pressed while other events fall
				// through.
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					if (listener != null) {
						listener.onSortTouch(holder);
						return true;
					}
				}
				return false;
			}
		});
	}

	public TaskGroup getGroup(int pos) {
		return groups.get(pos);
	}

	/**
	 * A group is unused when no task's plan id equals the group id; an empty list makes every
	 * group unused.
	 */
	public boolean isGroupUnused(TaskGroup group) {
		for (ClassTaskItem classTaskItem : classTaskItems) {
			if (classTaskItem.getClassTask().getPlanId() == group.getId())
				return false;
		}
		return true;
	}

	public void setEditMode(int mEditMode) {
		this.editMode = mEditMode;
	}

	public void setListener(TaskGroupActionListener itemListener) {
		this.listener = itemListener;
	}

	public void setClassTaskItems(List<ClassTaskItem> moveList) {
		this.classTaskItems = moveList;
	}

	public interface TaskGroupActionListener {
		void onGroupDelete(TaskGroup group, int position);

		void onSortTouch(TaskGroupHolder holder);
	}

	public class TaskGroupHolder extends RecyclerView.ViewHolder {
		public View itemContainer;
		public TextView nameView;
		public ImageView deleteIcon;
		public ImageView sortIcon;

		public TaskGroupHolder(View convertView) {
			super(convertView);
			itemContainer = convertView.findViewById(R.id.item_container);
			nameView = (TextView) convertView.findViewById(R.id.tv_name);
			deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete);
			sortIcon = (ImageView) convertView.findViewById(R.id.iv_sort);
		}
	}

}
