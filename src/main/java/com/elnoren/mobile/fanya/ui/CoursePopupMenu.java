/*
 * Builds and shows a course action menu in a PopupWindow whose entries come from a string-array
 * resource. The window is created lazily by the first showTopRight or showTopLeft call and then
 * reused, so menuArrayId and the layout chosen by that first call stay in effect for later shows.
 * A tapped entry is matched by its text against known string resources and mapped to one
 * CourseMenuListener method, after which the window is dismissed.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class CoursePopupMenu {
	
	
	public Context context;
	public CourseMenuListener listener;
	public PopupWindow popupWindow;
	
	/**
	 * Read only when the window is built, so setMenuArrayId must be called before the first show
	 * to take effect.
	 */
	public int menuArrayId = R.array.course_popupwindow;
	
	public interface CourseMenuListener {
		void onTeach();
		void onManage();
		void onStatistics();
		void onStudentManage();
		void onEdit();
		void onExam();
		void onMission();
		void onThesis();
		void onNotice();
		void onHomework();
		void onCatalog();
	}

	public CoursePopupMenu(Context context) {
		this.context = context;
	}
	
	/**
	 * Each call replaces popupWindow with a new window; its width is fixed at 116 dp and its
	 * height wraps the list.
	 */
	public PopupWindow createPopupWindow(int layoutId) {
        View contentView = LayoutInflater.from(context).inflate(layoutId, null);
        // 引用窗口布局
        popupWindow = new PopupWindow(contentView,
        		(int)DimensionUtils.dpToPx(context, 116),
        		LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView)contentView.findViewById(R.id.listView);
		
		String[] menus = context.getResources().getStringArray(menuArrayId);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
																	R.layout.group_popupwindow_item,
																	menus);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				// Dispatch compares the entry text, not its position, so menus from different
				// arrays can order or omit items freely; an entry that matches no known string
				// calls no listener method but still dismisses the window. Example: an array whose
				// third entry equals course_exam routes position 2 to onExam.
				if(StringUtils3.isEqual(adapter.getItem(position),context.getResources().getString(R.string.course_teach))){
					if(listener != null) {
						listener.onTeach();
					}
				}else if(StringUtils3.isEqual(adapter.getItem(position),context.getResources().getString(R.string.course_manage))){
					if(listener != null) {
						listener.onManage();
					}
				}else if(StringUtils3.isEqual(adapter.getItem(position),context.getResources().getString(R.string.course_statistics))){
					if(listener != null) {
						listener.onStatistics();
					}
				}else if(StringUtils3.isEqual(adapter.getItem(position),context.getResources().getString(R.string.student_manage))){
					if(listener != null) {
						listener.onStudentManage();
					}
				}else if(StringUtils3.isEqual(adapter.getItem(position),context.getResources().getString(R.string.course_edit))){
					if(listener != null) {
						listener.onEdit();
					}
				}else if(StringUtils3.isEqual(adapter.getItem(position),context.getResources().getString(R.string.course_exam))){
					if(listener != null) {
						listener.onExam();
					}
				}else if(StringUtils3.isEqual(adapter.getItem(position),context.getResources().getString(R.string.course_thesis))){
					if(listener != null) {
						listener.onThesis();
					}
				}else if(StringUtils3.isEqual(adapter.getItem(position),context.getResources().getString(R.string.course_notice))){
					if(listener != null) {
						listener.onNotice();
					}
				}else if(StringUtils3.isEqual(adapter.getItem(position),context.getResources().getString(R.string.course_homework))){
					if(listener != null) {
						listener.onHomework();
					}
				}else if(StringUtils3.isEqual(adapter.getItem(position),context.getResources().getString(R.string.course_mission))){
					if(listener != null) {
						listener.onMission();
					}
				}else if(StringUtils3.isEqual(adapter.getItem(position),context.getResources().getString(R.string.course_catalog))){
					if(listener != null) {
						listener.onCatalog();
					}
				}
				// Dismissal happens whether or not a listener is set.
				popupWindow.dismiss();
				NBSActionInstrumentation.onItemClickExit();
			}
		});
        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 点击窗口外屏幕其它地方消失
        popupWindow.setOutsideTouchable(true);
        // 设置能获取焦点
        popupWindow.setFocusable(true);
        
        return popupWindow;
	}
	
	/**
	 * Has no effect on a window that was already built.
	 */
	public void setMenuArrayId(int arrayId) {
		this.menuArrayId = arrayId;
	}
	
	public void setListener(CourseMenuListener listener) {
		this.listener = listener;
	}

	/**
	 * Anchored to the top-right of v's window, offset 5 dp from the right edge and 64 dp from the
	 * top; each show registers the window with PopupManager again.
	 */
	public void showTopRight(View v) {
		if(popupWindow == null) {
			createPopupWindow(R.layout.group_popupwindow);
		}
		popupWindow.showAtLocation(v, Gravity.TOP|Gravity.RIGHT, 
				(int)DimensionUtils.dpToPx(context, 5),
				(int)DimensionUtils.dpToPx(context, 64));
		PopupManager.getInstance().addPopupWindow(popupWindow);
	}
	
	/**
	 * Same as showTopRight but anchored top-left with a 6 dp horizontal offset; if the window
	 * already exists, its original layout is kept instead of home_popwindow_left.
	 */
	public void showTopLeft(View v) {
		if(popupWindow == null) {
			createPopupWindow(R.layout.home_popwindow_left);
		}
		popupWindow.showAtLocation(v, Gravity.TOP|Gravity.LEFT,  
				(int)DimensionUtils.dpToPx(context, 6),
				(int)DimensionUtils.dpToPx(context, 64));
		PopupManager.getInstance().addPopupWindow(popupWindow);
	}
	
}
