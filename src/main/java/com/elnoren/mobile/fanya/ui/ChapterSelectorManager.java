/*
 * Holds one static chapter-selection callback that a caller registers with setCallback and that
 * deliverSelection fires once with the course and chosen chapters, then clears.
 */
package com.elnoren.mobile.fanya.ui;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;

import java.util.ArrayList;

public class ChapterSelectorManager {
	public interface ChapterSelectCallback {
		void onChaptersSelected(Course course, ArrayList<Knowledge> selectChapters);
	}
	/**
	 * Static, so every reference to the manager shares one pending callback.
	 */
	public static ChapterSelectCallback callback;
	public static ChapterSelectorManager instance = new ChapterSelectorManager();
	
	public synchronized static ChapterSelectorManager getInstance() {
		if (instance == null) {
			synchronized (ChapterSelectorManager.class) {
				if (instance == null) {
					instance = new ChapterSelectorManager();
				}
			}
		}
		return instance;
	}
	
	public void clearCallback() {
		if (callback != null) {
			callback = null;
		}
	}
	
	public ChapterSelectCallback getCallback() {
		return callback;
	}
	
	public void deliverSelection(Course course, ArrayList<Knowledge> selectedChapters) {
		if (callback != null) {
			callback.onChaptersSelected(course, selectedChapters);
		}
		// Cleared even when none was set, so each registration gets at most one delivery.
		callback = null;
	}
	
	public void setCallback(ChapterSelectCallback cb) {
		callback = cb;
	}
}
