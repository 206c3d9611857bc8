/*
 * Callback contract through which the reader reports to its host: lifecycle, layout and scrolling,
 * page and selection changes, notes and highlights, display settings, gestures and link clicks.
 * Most methods are notifications with no result, and the touch callbacks return a boolean.
 */
package com.elnoren.reader;

import android.os.Message;
import android.view.MotionEvent;

import com.elnoren.reader.document.NoteInfo;

public interface ReaderListener {
	
	void onReadStart();
	void onFinish();
	
	void onRefresh();
	void onLayoutComplete();
	void onScrollTo(int x, int y);
	void onRangeChanged(int verticalRange, int horizontalRange);
	void onOffsetChanged(int verticateOffset, int horizontalOffset);
	void onScrolled(int x, int y);
	void onIndexChanged(int viewIndex);
	void onLoadingChanged(boolean empty);
	void onSizeChanged(int screenWidth, int screenHeight);
	void onTitleChanged(String title);
	void onModeChanged(int currentMode);
	void onOrientationChanged(int orientation);
	void onPageChanged(int currentPageIndex);
	void onPageSelected(int currentPageIndex);
	
	void onNoteAdded(NoteInfo note);
	void onNoteEdited(int pageIndex, int noteIndex, String content);
	void onHighlightAdded(int selectionStart, int selectionEnd, String text);
	void onRegionChanged(int beginRegionLeft, int beginRegionTop);
	void onSelectionChanged(int pageIndex, int selectionStart, int selectionEnd);
	void onZoomChanged(int lastZoom, int currentZoom);
	void onProgressChanged(int currentProgress);
	void onBrightnessChanged(int brightness);
	void onFullscreenChanged(boolean fullscreen);
	void onPageTouched(int pageIndex, int touchType);
	void onLinkClicked(String url);
	boolean onTouchDown(MotionEvent event);
	boolean onTouchPointer(MotionEvent event, int pointerCount);
	
	boolean onSingleTap(MotionEvent event);
	boolean onDoubleTap(MotionEvent event);
	boolean onLongPress(MotionEvent event);
	void onAnimationEnd();
	
	void onPageDrawn(int scrollOffset, int pageCount);
	/**
	 * These two are queries rather than notifications: the host supplies the note at a point and
	 * the colour for a note type.
	 */
	NoteInfo getNoteAt(int x, int y);
	int getNoteColor(int type);
	void onHandlerMessage(Message msg);
	void onGesture(int gestureStart, int gestureCount, float x2, float y2, float originalWidth);
	
}
