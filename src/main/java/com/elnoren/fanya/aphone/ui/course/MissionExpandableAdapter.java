/*
 * Shows a student's missions in an ExpandableListView: each StudentMissionData entry is a group
 * whose child list holds its StudentMission items. The list passed to the constructor is used
 * directly, with groups and children addressed by position. Rows reuse views through holders kept
 * in the view tag, and groups without missions hide their content. The list reports children as
 * unselectable; taps are instead caught by each row's container, which calls
 * OnMissionClickListener with its mission.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.StudentMission;
import com.elnoren.fanya.common.model.StudentMissionData;
import com.elnoren.fanya.common.model.StudentMissionGroup;
import com.elnoren.mobile.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class MissionExpandableAdapter extends BaseExpandableListAdapter {
	public List<StudentMissionData> missions;
	public Context context;
	public OnMissionClickListener listener;

	public MissionExpandableAdapter(List<StudentMissionData> missions,
			Context context) {
		this.missions = missions;
		this.context = context;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Assumes a non-null child list, as getChildrenCount does; a null list throws
		// NullPointerException.
		return missions.get(groupPosition).getChildList()
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		MissionChildHolder holder = null;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.student_mission_item, null);
			holder = new MissionChildHolder(view);
			// Tagging the view lets the else branch recover the holder when the list passes this
			// view back.
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (MissionChildHolder) view.getTag();
		}
		
		final StudentMission mission = missions.get(
				groupPosition).getChildList().get(childPosition);
		// nameView shows getNameOne and contentView shows getNameTwo.
		String content = mission.getNameOne(); 
		String title = mission.getNameTwo();
		holder.nameView.setText(content);
		holder.contentView.setText(title);
		
		// Recycled rows keep their old visibility, so contentView is hidden for an empty second
		// name and shown again otherwise.
		if(StringUtils3.isEmpty(title)) {
			holder.contentView.setVisibility(View.GONE);
		} else {
			holder.contentView.setVisibility(View.VISIBLE);
		}
		
		// Only an isLook of exactly 1 hides the tip; 0 or any other value shows it.
		if(mission.getIsLook() == 1) {
			holder.tipView.setVisibility(View.GONE);
		} else {
			holder.tipView.setVisibility(View.VISIBLE);
		}
		
		ImageLoader2.loadImage(context, mission.getPicUrl(), holder.iconView);
		String time = mission.getNameFour();
		holder.timeView.setText(time);
		// Set on each bind so a recycled container reports its current mission; listener is read
		// on click, so setListener may be called later.
		holder.container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				if(listener != null) {
					listener.onMissionClick(mission);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws NullPointerException for an entry whose child list is null.
		return missions.get(groupPosition).getChildList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the entry's group object, which getGroupView casts to StudentMissionGroup.
		return missions.get(groupPosition).getGroup();
	}

	@Override
	public int getGroupCount() {
		return missions.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = null;
		MissionGroupHolder holder = null;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.student_mission_item_group, null);
			holder = new MissionGroupHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (MissionGroupHolder) view.getTag();
		}
		bindGroup(holder, isExpanded, (StudentMissionGroup)getGroup(groupPosition), groupPosition);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// False, so child taps reach only the container listener set in getChildView.
		return false;
	}
	
	public final void bindGroup(MissionGroupHolder holder, boolean isExpanded, StudentMissionGroup group, int groupPosition) {
		// A group with an empty mission list keeps its row in the list but shows no content,
		// because its container is GONE.
		if(isEmptyGroup(groupPosition)) {
			holder.containerView.setVisibility(View.GONE);
		} else {
			holder.containerView.setVisibility(View.VISIBLE);
			String title = group.getName();
			holder.titleView.setText(title);
			// Expanded groups take the close drawable and collapsed groups the open drawable.
			if(isExpanded) {
				holder.arrowView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission_group_close, 0, 0, 0);
			} else {
				holder.arrowView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission_group_open, 0, 0, 0);
			}
			holder.arrowView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * True only when missions and the entry are non-null and the entry's child list is empty; a
	 * null child list throws.
	 */
	public final boolean isEmptyGroup(int position) {
		boolean isEmpty = false;
		if(missions != null) {
			StudentMissionData mission = missions.get(position);
			if(mission != null) {
				if(mission.getChildList().isEmpty()) {
					isEmpty = true;
				}
			}
		}
		
		return isEmpty;
	}
	
	/**
	 * Counts entries whose child list is non-null and non-empty; lists of sizes 2, 0, null and 1
	 * give 2.
	 */
	public final int countNonEmpty(List<StudentMissionData> datas) {
		List<StudentMissionData> nonEmptyList = new ArrayList<StudentMissionData>();
		for(StudentMissionData data : datas) {
			List<StudentMission> missionList = data.getChildList();
			if(missionList != null && !missionList.isEmpty()) {
				nonEmptyList.add(data);
			}
		}
		return nonEmptyList.size();
	}
	
	public void setListener(OnMissionClickListener listener) {
		this.listener = listener;
	}
	
	public interface OnMissionClickListener {
		void onMissionClick(StudentMission mission);
	}

	public static class MissionChildHolder {
		public TextView contentView;
		public TextView nameView;
		public ImageView iconView;
		public TextView timeView;
		public TextView tipView;
		public View container;
		/**
		 * The parameter is the whole row and shadows the field of the same name, so the fields are
		 * reached through this.
		 */
		public MissionChildHolder(View contentView) {
			this.contentView = (TextView) contentView
					.findViewById(R.id.tv_mission_content);
			this.nameView = (TextView) contentView
					.findViewById(R.id.tv_mission_name);
			this.iconView = (ImageView) contentView
					.findViewById(R.id.iv_mission);
			this.timeView = (TextView) contentView
					.findViewById(R.id.mission_time);
			this.tipView = (TextView) contentView.findViewById(R.id.tv_mission_tip);
			this.container = contentView.findViewById(R.id.itemContainer);
					
		}
	}

	public static class MissionGroupHolder {
		public TextView titleView;
		public TextView arrowView;
		public View containerView;

		/**
		 * Looks up the group row's title, arrow and container views once for reuse.
		 */
		public MissionGroupHolder(View contentView) {
			titleView = (TextView) contentView.findViewById(R.id.tv_group);
			arrowView = (TextView) contentView
					.findViewById(R.id.tv_right_arrow);
			containerView = contentView
					.findViewById(R.id.item_container
							);
		}
	}
}
