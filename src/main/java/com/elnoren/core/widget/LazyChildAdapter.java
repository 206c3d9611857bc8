/*
 * Adapter for an AbsListView that wraps every row in a container from createContainer and keeps
 * the row's real content as the container's first child, produced by fillChild. While the list
 * flings, getView only hides that child. When the scroll state leaves fling, onScrollStateChanged
 * turns filling back on and refreshChildren fills the visible rows, then reports the range that
 * onScroll recorded. The adapter must also be set as the list's scroll listener, or scrollEnabled
 * never changes.
 */
package com.elnoren.core.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public abstract class LazyChildAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	/**
	 * Recorded by onScroll and handed on to refreshChildren when a fling ends.
	 */
	public int firstVisibleItem;
	/**
	 * Stays -1 until the first onScroll call.
	 */
	public int visibleItemCount = -1;
	/**
	 * False only while the scroll state is SCROLL_STATE_FLING; getView reads it to choose between
	 * filling and hiding.
	 */
	public boolean scrollEnabled = true;

	/**
	 * No-op hook, called after refreshChildren has filled every visible container.
	 */
	public void onVisibleItemsChanged(int firstVisibleItem, int visibleItemCount){}

	/**
	 * 滚动停止后，重新填充列表当前可见条目中的child
	 * @param list 列表
	 * @param firstVisibleItem 传给onVisibleItemsChanged的第一个可见条目
	 * @param visibleItemCount 传给onVisibleItemsChanged的可见条目数
	 */
	public void refreshChildren(AbsListView list, int firstVisibleItem, int visibleItemCount) {
		// Screen child i maps to adapter position firstVisiblePosition + i, e.g. first visible 20
		// and child 3 give position 23.
		int firstVisiblePosition = list.getFirstVisiblePosition();
		int childCount = list.getChildCount();
		for (int i = 0; i < childCount; i++){
			// Relies on every list child being a container returned by getView.
			ViewGroup container = (ViewGroup)list.getChildAt(i);
			View child = container.getChildAt(0);
			if(child == null) {
				// 每一个listitem对应的container开始时没有children，这里需要创建。
				View content = fillChild(firstVisiblePosition + i, null, container);
				if(content != null)
					container.addView(content);
			}else {
				View newChild = fillChild(firstVisiblePosition + i, child, container);
				// A null result hides the old child but keeps it, so a later fillChild can get it
				// back and make it visible.
				if(newChild == null) {
					if(child.getVisibility() != View.GONE)
						child.setVisibility(View.GONE);
				}else if(child != newChild) {
					// The replacement goes in at index 0 so getChildAt(0) picks it next time; the
					// old child is taken out of the container.
					container.removeView(child);
					container.addView(newChild, 0);
				}else if(child.getVisibility() != View.VISIBLE){
					child.setVisibility(View.VISIBLE);
				}
			}
		}
		onVisibleItemsChanged(firstVisibleItem, visibleItemCount);
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A fresh container is empty, so the branch below that has no child creates the content.
		if(convertView == null) {
			convertView = createContainer();
		}
		ViewGroup container = (ViewGroup)convertView;
		if(scrollEnabled) {
			View child = container.getChildAt(0);
			if(child != null) {
				View newChild = fillChild(position, child, container);
				if(newChild == null) {
					if(child.getVisibility() != View.GONE)
						child.setVisibility(View.GONE);
				}else if(child != newChild) {
					container.removeView(child);
					container.addView(newChild, 0);
				}else if(child.getVisibility() != View.VISIBLE){
					child.setVisibility(View.VISIBLE);
				}
			}else {
				View content = fillChild(position, null, container);
				if(content != null)
					container.addView(content);
			}
		}else {  // 快速滚动时隐藏child，节约时间
			// The content stays in place, so refreshChildren can refill it once the fling ends.
			View child = container.getChildAt(0);
			if(child != null && child.getVisibility() != View.GONE)
				child.setVisibility(View.GONE);
		}
		return container;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Idle and touch scrolling both re-enable filling, so refreshChildren also runs when a
		// touch scroll starts.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
			scrollEnabled = false;
		} else {
			scrollEnabled = true;
            refreshChildren(view, firstVisibleItem, visibleItemCount);
		}
	}

	/** 创建一个容器，作为一个列表条目的容器 */
	public abstract ViewGroup createContainer();
	/**
	 * @param container 作为父ViewGroup，可以在这里调用LayoutInflate.inflate(id, container)
	 * @return 新创建的child，或者container拥有的child；返回null时隐藏原有child
	 */
	public abstract View fillChild(int position, View child, ViewGroup container);
}
