/*
 * ListView adapter that draws one row per Clazz with its name, student count and a checkbox whose
 * drawable reflects three states: fixed, selected or unselected. Selection and fixed membership
 * are decided by scanning the selectedClazzes and fixedClazzes lists the caller supplies, and the
 * adapter does not change either list itself. Tapping a row's left area is passed to the
 * ClazzClickListener, except on fixed rows where the tap handler is removed. showCheck toggles
 * checkbox visibility for all rows at once.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级选择
 *
 */
public class ClazzSelectAdapter extends BaseAdapter {

	public Context context;
	public List<Clazz> clazzes;
	
	/**
	 * Null until setSelectedClazzes is called; isSelected treats null as nothing selected.
	 */
	public ArrayList<Clazz> selectedClazzes;
	public ArrayList<Clazz> fixedClazzes = new ArrayList<>();
	public ClazzClickListener clickListener;

	public boolean showCheck;
	
	public ClazzSelectAdapter(List<Clazz> clazzes, Context context) {
		this.clazzes = clazzes;
		this.context = context;
	}
	
	public void setSelectedClazzes(ArrayList<Clazz> clazz_select) {
		this.selectedClazzes = clazz_select;
	}
	
	public void setClickListener(ClazzClickListener itemListener) {
		this.clickListener = itemListener;
	}
	
	@Override
	public int getCount() {
		return clazzes.size();
	}

	@Override
	public Object getItem(int position) {
		return clazzes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ClazzSelectHolder holder;
		// Rows are recycled through the view tag, so every branch below must reset the listener
		// and checkbox state rather than rely on the inflated defaults.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.sel_clazz_item, null);
			holder = new ClazzSelectHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ClazzSelectHolder) convertView.getTag();
		}
		final Clazz clazz = clazzes.get(position);
		if (showCheck) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}

		if(clazz != null) {
			holder.nameView.setText(clazz.name);
			holder.countView.setText("" + clazz.studentcount);
			
			holder.leftArea.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v);
					if(clickListener != null) {
						clickListener.onClazzClick(clazz);
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			
			// Fixed rows lose the click listener set just above and show the fixed drawable;
			// setChecked is not called on this path.
			if(isFixedClazz(clazz.getId())){
				holder.leftArea.setOnClickListener(null);
				holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_mr_checked);
			}else{
				if(isSelected(clazz)) {
					holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_checked);
					holder.checkBox.setChecked(isSelected(clazz));
				} else {
					holder.checkBox.setChecked(isSelected(clazz));
					holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.state_unchecked);
				}
			}
			
		}
		
		return convertView;
	}
	
	public static class ClazzSelectHolder {

		public CheckBox checkBox;
		public TextView nameView;
		public TextView countView;
		public View leftArea;

		public ClazzSelectHolder(View convertView) {
			checkBox = (CheckBox)convertView.findViewById(R.id.cb_selected);
			nameView = (TextView)convertView.findViewById(R.id.tvName);
			leftArea = convertView.findViewById(R.id.v_left_area);
			countView = (TextView)convertView.findViewById(R.id.tv_num_count);
		}
		
	}
	
	/**
	 * Matches by id, not by object identity, so a different Clazz object with the same id counts
	 * as selected; the loop is linear in the selected list.
	 */
	public final boolean isSelected(Clazz clazz) {
		if(selectedClazzes == null) {
			return false;
		}
		for (Clazz clz : selectedClazzes) {
			if(clz.id.equals(clazz.id)) {
				return true;
			}
		}
		return false;
	}
	
	public void setFixedClazzes(ArrayList<Clazz> pSelectedFixedClazzItemList) {
		fixedClazzes = pSelectedFixedClazzItemList;
	}
	
	public ArrayList<Clazz> getFixedClazzes() {
		return fixedClazzes;
	}
	
	/**
	 * Converts each fixed class id to a string with ""+ before comparing, so a null id becomes the
	 * text "null"; a null or empty list means no class is fixed.
	 */
	public boolean isFixedClazz(String pClazzId){
		if(fixedClazzes != null && !fixedClazzes.isEmpty()){
			for (Clazz fixedClazz : fixedClazzes) {
				if((""+fixedClazz.getId()).equals(pClazzId)){
					return true;
				}
			}
		}
		return false;
	}

	public void setShowCheck(boolean pShowCheck) {
		this.showCheck = pShowCheck;
	}

	public boolean isShowCheck() {
		return showCheck;
	}

	public interface ClazzClickListener {
		public void onClazzClick(Clazz clazz);
	}
}
