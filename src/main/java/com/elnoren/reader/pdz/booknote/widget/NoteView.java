/*
 * Turns touch gestures into note shapes drawn over a page. When `config` allows editing,
 * `dispatchTouchEvent` hands every event to `gestureHelper`, whose handler creates, extends,
 * selects and drags `NoteShape` objects, and each shape is shown through a `NoteSubView` child.
 * Screen points are converted to unscaled note units by `toNoteX`/`toNoteY`, using the offsets and
 * the `numerator`/`denominator` pair in `viewConfig`. The handler callbacks share `panning`,
 * `selectedNote`, `currentNote` and the `noteX`/`noteY` anchor. `menuListener` is told when to
 * show or hide the note menu, and `settingListener` is told about added and removed notes and
 * setting requests. `config` and `imgInitSize` are read without null checks by the gesture and
 * sub-view code, so both must be set before editing gestures arrive.
 */
package com.elnoren.reader.pdz.booknote.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.elnoren.reader.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.List;

import reader.model.ScreenMetrics;

import app.notes.PenHandlerFactory;

import app.note.shape.ImageNote;
import app.note.shape.NoteShape;

import app.annotation.AnnotationStyle;
import app.annotation.Pen;
import app.annotation.ZoomRatio;

import core.GestureHelper;
import core.NoteCallback;
import app.note.NoteItem2;

@SuppressWarnings("WeakerAccess")
@NBSInstrumented
public class NoteView extends RelativeLayout implements NoteCallback {

	public static final String TAG = "PdgNoteView";


	/**
	 * True while a gesture began on the selected note or on a newly placed image note. In that
	 * state scrolling moves that note instead of drawing, and the stroke end clears the flag and
	 * requests settings for it.
	 */
	public boolean panning;
	public Bitmap tagIcon;
	/**
	 * Last touch position in note units. Each stroke segment starts here.
	 */
	public float noteX, noteY;

	/**
	 * Shape being drawn or just placed. It is nulled once a stroke finishes, so the next stroke
	 * starts a new shape.
	 */
	public NoteShape currentNote;
	public NoteShape selectedNote;

	public AnnotationStyle config;
	/**
	 * Unscaled page size in note units. It sizes every sub-view and clamps stroke ends.
	 */
	public Point imgInitSize;

	public NoteMenuListener menuListener;
	public NoteSettingListener settingListener;

	public GestureHelper.GestureHandler gestureListener = new GestureHelper.GestureAdapter() {


		@Override
		public boolean onDown(MotionEvent e) {
			// A press inside the selected note starts a drag and keeps the old anchor. A press
			// elsewhere deselects that note and dismisses the menu. Both fall-through paths record
			// the press as the new stroke anchor.
			if (selectedNote != null) {
				if (selectedNote.containsPoint(toNoteX(e.getX()), toNoteY(e.getY()))) {
					panning = true;
					return false;
				} else {
					selectedNote.setSelected(false);
					selectedNote.refresh();
					panning = false;
					hideMenu();
				}
			} else {
				hideMenu();
			}
			noteX = toNoteX(e.getX());
			noteY = toNoteY(e.getY());
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap on an existing note only toggles selection and never places a new note.
			if (selectNoteAt(e)) {
				return true;
			}
			// pen shape 2 places image notes
			if (config.penShape == 2) {
				// If an image note is already current or selected, the tap only closes the menu.
				// Otherwise a new image note is placed at the tap point with the tag icon,
				// selected, and put in panning mode so a following drag moves it.
				if (currentNote instanceof ImageNote ||
						selectedNote instanceof ImageNote) {
					hideMenu();
					currentNote = null;
				} else {
					final Pen pen = config.createPen();
					currentNote = PenHandlerFactory.createHandler(pen);
					currentNote.setPen(pen);
					currentNote.setBitmap(getTagIcon());
					currentNote.beginStroke(toNoteX(e.getX()), toNoteY(e.getY()));
					selectedNote = currentNote;
					panning = true;
					addNoteView(currentNote);
					onNoteAdded(currentNote);
					notifySelected();
					return true;
				}
			}
			// Taps on empty space, in every mode except the image-note placement above, drop the
			// selection.
			selectedNote = null;
			panning = false;
			return true;
		}

		@Override
		public void onStrokeStart(MotionEvent e) {
			// A drag that began on the selected note must not also start drawing.
			if (panning) {
				return;
			}
			selectedNote = null;

			// Pen shape 2 places notes by tapping, so no free stroke is created for it.
			if (config.penShape != 2) {
				Pen pen = config.createPen();
				currentNote = PenHandlerFactory.createHandler(pen);
				currentNote.setPen(pen);
				currentNote.setSize(config.getStrokeSize());
				currentNote.setStyle(config.createColor());
				currentNote.beginStroke(toNoteX(e.getX()), toNoteY(e.getY()));

			} else {
				currentNote = null;
			}

			// The down point doubles as the first point and the segment anchor.
			if (currentNote != null) {
				currentNote.addPoint(toNoteX(e.getX()), toNoteY(e.getY()));
				addNoteView(currentNote);

				noteX = toNoteX(e.getX());
				noteY = toNoteY(e.getY());
			}

		}

		@Override
		public void onStrokeEnd(MotionEvent e) {
			// End of a drag: report the moved note for the menu and ask the listener to open its
			// settings.
			if (panning) {
				panning = false;
				notifySelected();
				onNoteSettingRequested(selectedNote);
				return;
			}

			if (currentNote != null) {
				float endX = toNoteX(e.getX());
				float endY = toNoteY(e.getY());

				// Clamp to the page, e.g. with `imgInitSize` (600, 800) an end x of -12 becomes 0
				// and 650 becomes 600.
				if (endX < 0) {
					endX = 0;
				} else if (endX > getNoteMaxWidth()) {
					endX = getNoteMaxWidth();
				}

				if (endY < 0) {
					endY = 0;
				} else if (endY > getNoteMaxHeight()) {
					endY = getNoteMaxHeight();
				}

				// Finish with a last segment from the anchor, then report the shape as added.
				currentNote.extendStroke(noteX, noteY, endX, endY);

				currentNote.refresh();
				onNoteAdded(currentNote);
				currentNote = null;
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (panning) {
				hideMenu();
				if (selectedNote != null) {
					// Screen distances become note units by dividing by `numerator` and
					// multiplying by `denominator`. For example, with 2 and 1, a scroll distance
					// of 10 px moves the note by -5 units.
					selectedNote.move(-distanceX / viewConfig.numerator * viewConfig.denominator, -distanceY / viewConfig.numerator * viewConfig.denominator);
					selectedNote.invalidate();
				}
			} else {
				if (currentNote != null) {
					float endX = toNoteX(e2.getX());
					float endY = toNoteY(e2.getY());
					if (endX < 0) {
						endX = 0;
					} else if (endX > getNoteMaxWidth()) {
						endX = getNoteMaxWidth();
					}

					if (endY < 0) {
						endY = 0;
					} else if (endY > getNoteMaxHeight()) {
						endY = getNoteMaxHeight();
					}

					currentNote.extendStroke(noteX, noteY, endX, endY);
					// Advancing the anchor makes consecutive segments join end to end.
					noteX = endX;
					noteY = endY;
					currentNote.refresh();
				}
			}
			return true;
		}
	};

	public ZoomRatio viewConfig;
	public GestureHelper gestureHelper;

	public NoteView(Context context) {
		this(context, null);
	}

	public NoteView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NoteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setKeepScreenOn(true);
		setFocusableInTouchMode(true);
		viewConfig = new ZoomRatio();
		// Identity scale until `setNoteScale` is called.
		viewConfig.numerator = viewConfig.denominator = 1.0F;
		gestureHelper = new GestureHelper(context, gestureListener);
	}

	/**
	 * Bounds are in unscaled note units, the same units toNoteX returns.
	 */
	private int getNoteMaxHeight() {
		return imgInitSize.y;
	}

	private int getNoteMaxWidth() {
		return imgInitSize.x;
	}


	/**
	 * Inserting at index 0 places the new note first in child order. `selectNoteAt` scans from
	 * index 0, so it tests this note before older ones.
	 */
	public final void addNoteView(NoteShape note) {
		final NoteSubView subView = new NoteSubView(getContext())
				.setWidth(imgInitSize.x)
				.setHeight(imgInitSize.y)
				.setNoteParams(viewConfig)
				.setNote(note)
				.layoutNote();
		note.setView(subView);
		setNoteClickListener(subView);
		addView(subView, 0);
	}

	/**
	 * Only image notes get a click listener. A click selects the note and reports it to the menu
	 * listener.
	 */
	public final void setNoteClickListener(final NoteSubView subView) {
		if (subView.getNote() instanceof ImageNote) {
			subView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v);
					selectedNote = subView.getNote();
					notifySelected();
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}
	}

	public final boolean onEmptyAreaTap(int screenX, int screenY) {
		ScreenMetrics.getInstance().getWidth();
		return false;
	}

	/**
	 * The icon is decoded on first use and then cached for all notes.
	 */
	public final Bitmap getTagIcon() {
		if (tagIcon == null) {
			tagIcon = NBSBitmapFactoryInstrumentation.decodeResource(getResources(),
					R.drawable.lib_reader_pdz_note_tag_icon_yellow);
		}
		return tagIcon;
	}

	/**
	 * Clears every child's selected flag. The first child containing the point is toggled: if it
	 * was already selected it is deselected and the menu closes, otherwise it becomes the
	 * selection. Children after a hit are cleared but not tested. Returns whether any child was
	 * hit.
	 */
	public final boolean selectNoteAt(MotionEvent event) {
		final int childCount = getChildCount();
		NoteShape note;
		boolean hit = false;
		for (int i = 0; i < childCount; i++) {
			note = ((NoteSubView) getChildAt(i)).getNote();
			note.setSelected(false);
			if (!hit && note.containsPoint(toNoteX(event.getX()), toNoteY(event.getY()))) {
				if (note == selectedNote) {
					note.setSelected(false);
					note.refresh();
					selectedNote = null;
					panning = false;
					hideMenu();
				} else {
					note.setSelected(true);
					note.refresh();
					selectedNote = note;
					notifySelected();
				}
				hit = true;
			}
		}
		return hit;
	}

	public final void hideMenu() {
		if (menuListener != null) {
			menuListener.onMenuDismissed();
		}
	}


	/**
	 * Prefers `selectedNote`. It falls back to `currentNote` only when nothing is selected and
	 * that note is an image note.
	 */
	public final void notifySelected() {
		if (menuListener != null) {
			if (selectedNote == null && currentNote instanceof ImageNote) {
				menuListener.onNoteSelected(currentNote);
			} else if (selectedNote != null) {
				menuListener.onNoteSelected(selectedNote);
			}
		}
	}


	@Override
	public void onNoteDeleted(NoteShape note) {
		// Deleting any note also resets all interaction state, not only the state tied to that
		// note.
		removeView(note.view);
		if (settingListener != null) {
			settingListener.onNoteRemoved(note);
		}
		panning = false;
		selectedNote = null;
		currentNote = null;
	}

	@Override
	public void onNoteAdded(NoteShape note) {
		if (settingListener != null) {
			settingListener.onNoteAdded(note);
		}

	}

	@Override
	public void addNotes(final int category, final List<NoteShape> notes) {
		// A null or empty list keeps the current notes. Otherwise, 100 ms later, `reset` removes
		// every child, and each note gets the icon and a rebuilt path before being appended in
		// list order.
		if (notes == null || notes.isEmpty()) {
			return;
		}
		postDelayed(new Runnable() {
			public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

			@Override
			public void run() {
				NBSRunnableInstrumentation.preRunMethod(this);
				reset();
				for (NoteShape note : notes) {
					note.setBitmap(getTagIcon());

					note.setPath(note.createPath());

					final NoteSubView subView = new NoteSubView(getContext())
							.setWidth(imgInitSize.x)
							.setHeight(imgInitSize.y)
							.setNoteParams(viewConfig)
							.setNote(note)
							.layoutNote();
					note.setView(subView);
					setNoteClickListener(subView);
					addView(subView);
				}
				NBSRunnableInstrumentation.sufRunMethod(this);
			}
		}, 100);
	}


	@Override
	public void onNoteSettingRequested(NoteShape note) {
		if (settingListener != null) {
			settingListener.onNoteSettingRequested(note);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When not editing, a touch closes the menu and drops the selection (without refreshing
		// it), then follows normal view dispatch.
		if (config == null || !config.isEditable()) {
			// 阅读模式下, 只触摸关闭菜单, 取消笔记选中
			hideMenu();
			selectedNote = null;
			return super.dispatchTouchEvent(ev);
		}
		return gestureHelper.onTouchEvent(ev);
	}

	@Override
	public void centerOn(float noteX, float noteY) {
		// Chooses offsets so that the note point appears at the view centre. Example: width 1000,
		// noteX 200, numerator 2 gives offsetX 100, and `toNoteX(500)` = (500 − 100) / 2 × 1 =
		// 200.
		viewConfig.offsetX = 1.0F * getWidth() / 2.0F - noteX * viewConfig.numerator;
		viewConfig.offsetY = 1.0F * getHeight() / 2.0F - noteY * viewConfig.numerator;
		for (int i = 0, count = getChildCount(); i < count; i++) {
			((NoteSubView) getChildAt(i)).setNoteParams(viewConfig).refresh();
		}
	}

	@Override
	public void clearNoteSelection() {
		if (selectedNote != null) {
			selectedNote.setSelected(false);
			selectedNote.refresh();
			selectedNote = null;
			if (menuListener != null) {
				menuListener.onMenuDismissed();
			}
		}
	}

	@Override
	public float toNoteX(float x) {
		// Example: offsetX 100, numerator 2, denominator 1 maps screen x 300 to note x 100.
		return (x - viewConfig.offsetX) / viewConfig.numerator * viewConfig.denominator;
	}

	@Override
	public float toNoteY(float y) {
		return (y - viewConfig.offsetY) / viewConfig.numerator * viewConfig.denominator;
	}

	@Override
	public void setTranslation(float offsetX, float offsetY) {
		viewConfig.offsetX = offsetX;
		viewConfig.offsetY = offsetY;
	}

	@Override
	public void reset() {
		removeAllViews();
		hideMenu();
		if (selectedNote != null) {
			selectedNote.setSelected(false);
		}
		selectedNote = null;
		panning = false;
		currentNote = null;
		noteX = noteY = 0;
	}


	@Override
	public void setConfig(AnnotationStyle config) {
		this.config = config;
	}

	public void setImgInitSize(Point size) {
		this.imgInitSize = size;
	}

	@Override
	public void setNoteScale(float scale) {
		viewConfig.numerator = scale;
	}

	@Override
	public RectF getLimitRectF() {
		// Returns a new empty rectangle on every call.
		return new RectF();
	}

	public void setOnNoteMenuListener(NoteMenuListener lis) {
		this.menuListener = lis;
	}

	public void setOnNoteSettingListener(NoteSettingListener lis) {
		this.settingListener = lis;
	}


	public interface NoteMenuListener {

		void onNoteSelected(NoteItem2 note);

		void onMenuDismissed();
	}

	public interface NoteSettingListener {

		void onNoteRemoved(NoteShape note);

		void onNoteAdded(NoteShape note);

		void onNoteSettingRequested(NoteShape note);
	}
}
