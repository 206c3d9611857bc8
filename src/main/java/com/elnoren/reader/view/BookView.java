/*
 * Renders a book page through an attached page-mode object and layers text selection and
 * stored-note underlines on top of it. Touches go to onTouchEvent. A drag that starts on one of
 * the two handles moves startWord or endWord, and every other gesture is forwarded to pageMode.
 * onDraw paints the page, then the selection highlight and its handles, then the note underlines.
 * finishSelection calls mergeSelectedNotes, which compares the selection with the stored notes,
 * writes the result through BookNoteDao and reloads the notes on a worker thread into the parallel
 * lists noteStartWords/noteEndWords. Word positions are ordered by contentID and then by offset.
 * Word coordinates are multiplied by density to get pixels.
 */
package com.elnoren.reader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.android.log.LogFacade;
import com.elnoren.dao.BookNoteDao;
import com.elnoren.document.BookNote;
import com.elnoren.reader.bookreader.BookPageLoader;
import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.reader.bookreader.PageMode2;
import com.elnoren.reader.document.LineInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.document.WordInfo;
import com.elnoren.reader.note.DynamicImageView;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@NBSInstrumented
public class BookView extends View {
	
	public static final String TAG = BookView.class.getSimpleName();

	/**
	 * Distance in pixels from the ACTION_DOWN point that a move must exceed on either axis before
	 * it counts as a drag rather than a tap.
	 */
	public final static int TOUCH_SLOP = 15;

	/**
	 * Added to the handle bitmap's width and height to enlarge its touch rectangle; the rectangle
	 * starts at the bitmap's top-left, so the extra area lies only to the right and below.
	 */
	public static final int HANDLE_PADDING = 20;
	/**
	 * Receives one entry per underlined line from drawNoteLine; only resetSelection empties it.
	 */
	public List<Path> selectPaths = new ArrayList<Path>();
	public WordInfo endWord;
	/**
	 * Touch rectangle of the end handle in view pixels; null until drawEndHandle runs and again
	 * after resetSelection, so isInEndHandle then reports false.
	 */
	public Rect endHandleRect;
	public Bitmap endHandleBitmap;
	/**
	 * Display density read once in initResources; every word coordinate is multiplied by it before
	 * comparison with touch pixels.
	 */
	public float density;
	public BookPageLoader bookPageLoader;
	public PageWordInfo pageWordInfo;

	/**
	 * Ordinal of Thumb naming the handle being dragged; ACTION_MOVE may swap it when one handle is
	 * pulled past the other.
	 */
	public int activeThumb;

	public PageMode2 pageMode;

	public BookReaderController bookReaderInfo;

	/**
	 * Parallel lists: index i of each list together forms one note range on the current page, and
	 * every loop reads both at the same index, so they must grow and shrink together.
	 */
	public List<WordInfo> noteStartWords = new ArrayList<WordInfo>();
	public List<WordInfo> noteEndWords = new ArrayList<WordInfo>();

	/**
	 * Note ranges queued for deletion by updateStoredNotes before a merged note is inserted.
	 */
	public List<WordInfo> mergedStartWords = new ArrayList<WordInfo>();
	public List<WordInfo> mergedEndWords = new ArrayList<WordInfo>();

	/**
	 * Ranges that saveSelectAreaNotes stores as new notes; getLineMixedType adds at most one pair
	 * per call.
	 */
	public List<WordInfo> selectAreaStartWords = new ArrayList<WordInfo>();
	public List<WordInfo> selectAreaEndWords = new ArrayList<WordInfo>();

	public Path tempPath = new Path();
	/**
	 * Cache of the note rows for the current file, filled by setBookNotes and refreshed from the
	 * database by findNoteAt; getBookNote and setSelectionRange search it.
	 */
	public List<BookNote> bookNotes = new ArrayList<BookNote>();
	
	public boolean startHandlePressed = false;
	public boolean endHandlePressed = false;
	public WordInfo startWord;
	
	/**
	 * When true, onDraw draws the note underlines; drawNoteLines clears it after drawing at least
	 * one range.
	 */
	public boolean drawLine;

	/**
	 * Ordinal of MergeLine chosen by getLineMixedType; mergeSelectedNotes branches on it.
	 */
	public int mergeLineType = MergeLine.Normal.ordinal();

	/**
	 * True while a move beyond the slop began outside both handles; such drags go to pageMode.
	 */
	public boolean isMoving;
	public Paint selectLinePaint;
	public OnSelectTextChangeListener selectTextListener;
	public DynamicImageView zoomView;
	public int downX;
	public int downY;
	public int viewWidth;
	public int viewHeight;
	/**
	 * True while the selection highlight and handles should be drawn; set by startSelectText and
	 * on a handle press, cleared by finishSelection.
	 */
	public boolean longPressState;
	public Bitmap startHandleBitmap;
	public Rect startHandleRect;
	/**
	 * Ordinal of Mode; onTouchEvent treats any value above Normal as an active selection drag.
	 */
	public int mode = Mode.Normal.ordinal();
	public Path selectPath = new Path();
	/**
	 * Set by startSelectionAt and cleared on ACTION_UP; while it is set, the drawing methods do
	 * not collapse a reversed range.
	 */
	public boolean isSelecting;
	/**
	 * Set while the end handle is dragged; findWordNear uses it to pick how far below a line the
	 * finger may be and still match that line.
	 */
	public boolean isDragUpward;
	public BookNoteDao bookNoteDao;
	public float firstTouchX;
	public float firstTouchY;
	public float touchX;
	public float touchY;
	public boolean moveBeyondSlop;
	
	/**
	 * Set on ACTION_UP when a tap lands on a note; while true, onDraw skips the selection
	 * highlight.
	 */
	public boolean hitSelection;

	/**
	 * Copies the view's drawing cache into a new bitmap.
	 */
	public static Bitmap getViewBitmap(View view) {
		// The cache is copied with createBitmap before it is turned off, because turning it off
		// lets the view discard the cached bitmap that was just read.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap drawingCache = view.getDrawingCache();
		if (drawingCache != null) {
			Bitmap bitmap = Bitmap.createBitmap(drawingCache);
			view.setDrawingCacheEnabled(false);
			return bitmap;
		}
		return null;
	}

	/**
	 * Static accessors that the anonymous Thread in loadNotesInBackground uses to read this view's
	 * fields.
	 */
	public static BookReaderController bookReaderInfoOf(BookView bv) {
		return bv.bookReaderInfo;
	}

	public static PageWordInfo pageWordInfoOf(BookView bv) {
		return bv.pageWordInfo;
	}

	public static BookNoteDao bookNoteDaoOf(BookView bv) {
		return bv.bookNoteDao;
	}

	public static WordInfo findWordInfo(BookView bv, PageWordInfo wi,
			long offset, long contentId) {
		return bv.searchWordInfo(wi, offset, contentId);
	}

	/**
	 * Also drops mode back to Normal so the selection highlight stops drawing; postInvalidate is
	 * used because loadNotesInBackground calls this from its worker thread.
	 */
	public void setDrawLine(boolean isDrawLine) {
		this.drawLine = isDrawLine;
		this.mode = Mode.Normal.ordinal();
		postInvalidate();
	}

	/**
	 * Stored by ordinal in mode; onTouchEvent compares mode > Normal.ordinal(), so Normal must
	 * stay the first constant.
	 */
	public enum Mode {
		Normal, SelectText, MoveSelectBack, MoveSelectForward
	}
	
	/**
	 * Outcome of comparing a selection with the stored notes: it covers a whole note, lies inside
	 * a note, has its end inside a note, has its start inside a note, or has both ends inside
	 * notes. When neither end touches a note and no note is fully covered, the outcome is Normal.
	 */
	public enum MergeLine {
		Normal, SelectAreaContainsLine, LineContainsSelectArea, MergeFront, MergeBack, MergeFrontBack
	}

	/**
	 * LEFT is the start handle and RIGHT is the end handle; activeThumb holds the ordinal.
	 */
	public enum Thumb {
		LEFT, RIGHT
	}

	/**
	 * Called on ACTION_UP with the tapped or selected note, which can be null when no stored note
	 * matches the selection.
	 */
	public interface OnSelectTextChangeListener {
		void onSelectTextChanged(MotionEvent event, boolean hitNote, BookNote note);
	}
	
	/**
	 * Turns the finished selection into database rows: depending on mergeLineType it stores it as
	 * a new note, joins it with the notes it touches, or drops it. Every storing branch ends in
	 * loadNotesInBackground, which clears the selection and redraws the underlines. Does nothing
	 * without a page or while drawLine is false, which is why finishSelection sets drawLine first.
	 */
	public final void mergeSelectedNotes() {
		if (null == pageWordInfo) {
			return;
		}
		if (!drawLine) {
			return;
		}
		// Must run before the branch tests, because it sets mergeLineType and fills the merge
		// lists that the branches consume.
		String type = getLineMixedType();
		if (mergeLineType != MergeLine.Normal.ordinal()) {
			LogFacade.createWriter().e(TAG, "合并划线类型 " + type);
		}
		BookNote note = null;
		// The selection covers whole notes and neither end touches one: the covered notes are
		// deleted and the selection is stored as one note in their place.
		if (mergeLineType == MergeLine.SelectAreaContainsLine.ordinal()) {
			updateStoredNotes();
			saveSelectAreaNotes();
			loadNotesInBackground();
		} else if (mergeLineType == MergeLine.MergeFrontBack.ordinal()) {
			// type has the form "a|b", where a is the index of the note under the start word and b
			// the index of the note under the end word; "0|2" gives startIndex 0 and endIndex 2.
			String[] ss = type.split("\\|");
			int endIndex = Integer.parseInt(ss[1]);
			int startIndex = Integer.parseInt(ss[0]);

			BookNote startNote = findNoteAt(startIndex);
			BookNote endNote = findNoteAt(endIndex);

			// The gap runs from the first note's end word to the second note's start word;
			// getTextBetween leaves both boundary words out, so no character is repeated when the
			// three texts are joined.
			WordInfo startWord = noteEndWords.get(startIndex);
			WordInfo endWord = noteStartWords.get(endIndex);
			String betweenText = getTextBetween(startWord, endWord);

			BookNote note2 = new BookNote();
			String newText = startNote.getNote() + betweenText
					+ endNote.getNote();

			note2.setNote(newText);
			note2.setbOffset(startNote.getbOffset());
			note2.setbContentId(startNote.getbContentId());
			note2.seteOffset(endNote.geteOffset());
			note2.seteContentId(endNote.geteContentId());
			note2.setFileId(endNote.getFileId());
			note2.setBookId(endNote.getBookId());

			// Both original notes are queued for deletion beside any fully covered notes that
			// collectOverlappingNotes already queued, so updateStoredNotes removes them all before
			// note2 is inserted.
			mergedStartWords.add(toStartWord(startNote));
			mergedEndWords.add(toEndWord(startNote));
			mergedStartWords.add(toStartWord(endNote));
			mergedEndWords.add(toEndWord(endNote));

			updateStoredNotes();

			saveBookNote(note2);
			loadNotesInBackground();
		} else if (mergeLineType == MergeLine.MergeFront.ordinal()) {

			// The selection's end lies inside a note: only the first field, that note's index, is
			// read, and the new note runs from the selection start to the note's end.
			String[] ss = type.split("\\|");
			int index = Integer.parseInt(ss[0]);

			BookNote note1 = findNoteAt(index);

			BookNote note2 = new BookNote();
			if (note1 != null) {
				String text = getTextToNoteStart(index);
				String newText = text + note1.getNote();

				note2.setNote(newText);
				note2.setbOffset(this.startWord.offset);
				note2.setbContentId(this.startWord.contentID);
				note2.seteOffset(note1.geteOffset());
				note2.seteContentId(note1.geteContentId());
				note2.setFileId(note1.getFileId());
				note2.setBookId(note1.getBookId());

				mergedStartWords.add(toStartWord(note1));
				mergedEndWords.add(toEndWord(note1));
			}

			updateStoredNotes();
			saveBookNote(note2);
			loadNotesInBackground();
		} else if (mergeLineType == MergeLine.MergeBack.ordinal()) {

			// The selection's start lies inside a note: the new note keeps that note's beginning
			// and runs on to the selection's end word.
			String[] ss = type.split("\\|");
			int index = Integer.parseInt(ss[0]);

			BookNote note1 = findNoteAt(index);

			BookNote note2 = new BookNote();
			if (note1 != null) {
				String text = getTextFromNoteEnd(index);
				String newText = note1.getNote() + text;

				note2.setNote(newText);
				note2.setbOffset(note1.getbOffset());
				note2.setbContentId(note1.getbContentId());
				note2.seteOffset(this.endWord.offset);
				note2.seteContentId(this.endWord.contentID);
				note2.setFileId(note1.getFileId());
				note2.setBookId(note1.getBookId());

				mergedStartWords.add(toStartWord(note1));
				mergedEndWords.add(toEndWord(note1));
			}

			updateStoredNotes();
			saveBookNote(note2);
			loadNotesInBackground();
		} else if (mergeLineType == MergeLine.LineContainsSelectArea.ordinal()) {
			// The selection lies within one note, so nothing is stored; the selection state is
			// cleared and the view redrawn.
			invalidate();
			startWord = null;
			endWord = null;
			mode = Mode.Normal.ordinal();
			mergeLineType = MergeLine.Normal.ordinal();
		} else if (mergeLineType == MergeLine.Normal.ordinal()) {
			// No note is touched: the selection is stored as it stands. The words are appended to
			// the lists, which resetSelection then clears inside loadNotesInBackground.
			note = createNote(startWord, endWord);
			bookNoteDao.insertNote(note);
			noteStartWords.add(startWord);
			noteEndWords.add(endWord);
			loadNotesInBackground();
		}
	}

	/**
	 * Classifies how the selection overlaps the existing note lines and returns
	 * "-1" or the indexes of the touched notes joined by '|'.
	 */
	private String getLineMixedType() {
		// With no notes loaded this returns "-1" and leaves mergeLineType untouched.
		String type = "-1";
		if (isNullOrEmpty(noteStartWords) && isNullOrEmpty(noteEndWords)) {
			return "-1";
		}
		
		// Each classification starts with empty merge lists, so ranges from a previous call are
		// not deleted again.
		clearMergeLists();
		
		// An index other than -1 means a note lies wholly inside the selection and neither
		// selection end sits in any note's box.
		int index = findLinePositionIndex();
		if (index != -1) {
			collectOverlappingNotes();
			selectAreaStartWords.add(startWord);
			selectAreaEndWords.add(endWord);
			mergeLineType = MergeLine.SelectAreaContainsLine.ordinal();
		} else if (isSelectAreaInsideLine()) {
			mergeLineType = MergeLine.LineContainsSelectArea.ordinal();
		} else {
			collectOverlappingNotes();
			// The hit tests use the pixel position of each end word's top-left corner.
			int frontLineIndex = findNoteIndexAt(startWord.x * density,
					startWord.y * density);
			int backLineIndex = findNoteIndexAt(endWord.x * density,
					endWord.y * density);

			if (frontLineIndex != -1 && backLineIndex != -1) {
				type = frontLineIndex + "|" + backLineIndex;
				mergeLineType = MergeLine.MergeFrontBack.ordinal();
			} else if (frontLineIndex != -1) {
				// The second field is a fixed 1; mergeSelectedNotes reads only the first field in
				// the single-sided cases.
				type = frontLineIndex + "|" + 1;
				mergeLineType = MergeLine.MergeBack.ordinal();
			} else if (backLineIndex != -1) {
				type = backLineIndex + "|" + 1;
				mergeLineType = MergeLine.MergeFront.ordinal();
			} else {
				mergeLineType = MergeLine.Normal.ordinal();
			}
		}
		return type;
	}
	
	/**
	 * Returns the first note i with startWord at or before its start and endWord at or after its
	 * end, so the note is fully covered; returns -1 when there is none.
	 */
	private int getPositionInLineList() {
		if (isNullOrEmpty(noteStartWords) && isNullOrEmpty(noteEndWords)) {
			return -1;
		}
		for (int i = 0; i < noteStartWords.size(); i++) {
			WordInfo wi1 = noteStartWords.get(i);
			WordInfo wi2 = noteEndWords.get(i);
			if (isBeforeOrSame(startWord, wi1) && isAfterOrSameWord(endWord, wi2)) {
				return i;
			}
		}
		return -1;
	}
	
	public final int findLinePositionIndex() {
		if (isNullOrEmpty(noteStartWords) && isNullOrEmpty(noteEndWords)) {
			return -1;
		}
		
		int index = getPositionInLineList();

		// Cancels the covered-note result when either end of the selection falls inside any note's
		// box, so that case is handled as a merge.
		boolean selectAreaStart = isPointInNotes(startWord.x * density, startWord.y
				* density);
		boolean selectAreaEnd = isPointInNotes(endWord.x * density, endWord.y
				* density);
		if (selectAreaStart || selectAreaEnd) {
			index = -1;
		}

		return index;
	}

	/**
	 * Stores each queued range as a note, replacing the text from createNote with the text between
	 * its start and end words.
	 */
	public final void saveSelectAreaNotes() {
		if (isNullOrEmpty(selectAreaStartWords)
				&& isNullOrEmpty(selectAreaEndWords)) {
			return;
		}
		BookNote note = null;
		for (int i = 0; i < selectAreaStartWords.size(); i++) {
			WordInfo sw = selectAreaStartWords.get(i);
			WordInfo ew = selectAreaEndWords.get(i);
			note = createNote(sw, endWord);
			note.setNote(getSelectedTextBetween(sw, ew));
			bookNoteDao.insertNote(note);
		}
	}

	/**
	 * Builds an unsaved note of type 0 in red. Its text, offsets and content ids come from the two
	 * words, the file id from the current page and the book id from the controller's ssid. Both
	 * words must belong to pageWordInfo, because their lineIndex values index its lines.
	 */
	public final BookNote createNote(WordInfo startWord, WordInfo endWord) {
		BookNote note;
		note = new BookNote();
		note.setType(0);
		note.setColor(Color.RED);
		note.setNote(getSelectedTextBetween(startWord, endWord));
		note.setbOffset(startWord.offset);
		note.setbContentId(startWord.contentID);
		note.seteOffset(endWord.offset);
		note.seteContentId(endWord.contentID);
		note.setFileId(pageWordInfo.fileID);
		note.setBookId(bookReaderInfo.ssid);
		return note;
	}

	public final void saveBookNote(BookNote note) {
		bookNoteDao.insertNote(note);
	}

	/**
	 * resetSelection runs first on the calling thread, emptying the parallel lists and handle
	 * rectangles. The worker thread then queries the notes for this book and file and maps each
	 * note's start and end back to words on the current page. setSelectionRange rebuilds one range
	 * per note, and setDrawLine(true) asks for the underlines. If the query returns null or an
	 * empty list, the lists stay empty and nothing is drawn.
	 */
	public void loadNotesInBackground() {
		resetSelection();
		new Thread() {
			@Override
			public void run() {
				ArrayList<BookNote> nl = bookNoteDaoOf(BookView.this)
						.queryNotesByFile(
								bookReaderInfoOf(BookView.this).ssid,
								pageWordInfoOf(BookView.this).fileID);
				if (null != nl) {
					if (!nl.isEmpty()) {
						setBookNotes(nl);
						for (int i = 0; i < nl.size(); i++) {
							BookNote note = nl.get(i);
							if (null != note) {
								WordInfo sw = findWordInfo(BookView.this,
										pageWordInfoOf(BookView.this),
										note.getbOffset(), note.getbContentId());
								WordInfo ew = findWordInfo(BookView.this,
										pageWordInfoOf(BookView.this),
										note.geteOffset(), note.geteContentId());
								// Each call also overwrites startWord and endWord, so after the
								// loop they hold the last note's range.
								setSelectionRange(sw, ew);
							}
						}
						setDrawLine(true);
					}
				}
			}
		}.start();
	}
	
	/**
	 * Clears the selection, the note ranges, the merge lists and the handle rectangles. It leaves
	 * bookNotes, isSelecting, longPressState and drawLine as they are.
	 */
	public void resetSelection() {
		startWord = null;
		endWord = null;
		tempPath.reset();
		
		noteStartWords.clear();
		noteEndWords.clear();
		clearMergeLists();
		
		selectPaths.clear();
		isMoving = false;
		endHandleRect = null;
		startHandleRect = null;
		mode = Mode.Normal.ordinal();
		mergeLineType = MergeLine.Normal.ordinal();
	}

	public final void clearMergeLists() {
		mergedStartWords.clear();
		mergedEndWords.clear();
		selectAreaEndWords.clear();
		selectAreaStartWords.clear();
	}

	@Override
	public void computeScroll() {
		// Forwards the View's scroll-computation callback to the page mode when one is attached.
		if (pageMode != null) {
			pageMode.computeScroll();
		}
	}
	
	public BookView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initResources();
	}

	public BookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources();
	}

	public BookView(Context context) {
		super(context);
		initResources();
	}
	
	/**
	 * Shared by all three constructors: creates the note DAO, decodes the two handle bitmaps
	 * through the instrumented decoder and caches the display density.
	 */
	public final void initResources() {
		bookNoteDao = new BookNoteDao(getContext());
		startHandleBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getContext()
				.getResources(), R.drawable.select_handle_start);
		endHandleBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getContext()
				.getResources(), R.drawable.select_handle_end);
		density = getContext().getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Replaces selectLinePaint with a fresh red paint; finishSelection calls this, so a colour set
	 * earlier through setSelectLineColor is reset to red.
	 */
	public void initPaint() {
		selectLinePaint = createSelectPaint();
	}
	
	public final Paint createSelectPaint() {
		Paint selectLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectLinePaint.setStrokeWidth(1.0F);
		selectLinePaint.setDither(true);
		selectLinePaint.setColor(Color.RED);
		return selectLinePaint;
	}

	/**
	 * Creates the paint on first use so a colour can be set before initPaint has run.
	 */
	public void setSelectLineColor(int color) {
		if (null == selectLinePaint) {
			selectLinePaint = createSelectPaint();
		}
		selectLinePaint.setColor(color);
	}

	/**
	 * Per-axis test against the down point: from (100, 100), a move to (110, 116) gives dy 16 >
	 * 15, so it counts as a drag.
	 */
	public final boolean isBeyondTouchSlop(float x, float y) {
		return Math.abs(x - downX) > TOUCH_SLOP || Math.abs(y - downY) > TOUCH_SLOP;
	}

	/**
	 * DOWN records the touch and hit-tests the handles. MOVE either marks a page drag or moves the
	 * grabbed handle's word. UP reports a tap on a note or the finished selection to the listener.
	 * Whatever the action, the event then goes to pageMode unless a selection gesture owns it.
	 * ACTION_CANCEL and other actions change no state here.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchX = event.getX();
				touchY = event.getY();
				firstTouchX = touchX;
				firstTouchY = touchY;

				moveBeyondSlop = false;
				hitSelection = false;
				isMoving = false;
				// downX and downY are integer pixels and serve as the origin for the slop test in
				// ACTION_MOVE.
				downX = (int) event.getX();
				isDragUpward = false;
				downY = (int) event.getY();
				mode = Mode.Normal.ordinal();
				// The handle rectangles come from the last drawStartHandle and drawEndHandle
				// calls; a null rectangle counts as a miss.
				startHandlePressed = isInStartHandle(downX, downY);
				endHandlePressed = isInEndHandle(downX, downY);
				if (startHandlePressed) {
					activeThumb = Thumb.LEFT.ordinal();
				} else if (endHandlePressed) {
					activeThumb = Thumb.RIGHT.ordinal();
				}
				
				// During a gesture begun by startSelectionAt, longPressState keeps the value set
				// there.
				if (!isSelecting) {
					longPressState = startHandlePressed || endHandlePressed;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float curX = event.getX();
				float curY = event.getY();
				moveBeyondSlop = (Math.abs(curX - downX) > TOUCH_SLOP)
						|| (Math.abs(curY - downY) > TOUCH_SLOP);
				// A drag beyond the slop that did not start on a handle is a page drag, which is
				// forwarded to pageMode at the end.
				if (moveBeyondSlop && !startHandlePressed && !endHandlePressed) {
					isMoving = true;
				} else {
					isMoving = false;

					if ((endHandlePressed || startHandlePressed) && moveBeyondSlop) {
						if (null != startHandleRect && null != endHandleRect) {
							if (startWord != null && endWord != null) {
								// shape_width is the wider of the two end words in pixels and Dx
								// is the pixel width of the box from the start word's left edge to
								// the end word's right edge. On one line, Dx > shape_width means
								// the selection is wider than a single word.
								float shape_width = Math.max(
										startWord.width * density,
										endWord.width * density);
								RectF selectBox = getScaledRect(startWord.x,
										startWord.y, endWord.x + endWord.width,
										endWord.y + endWord.height);
								int Dx = (int) (selectBox.right - selectBox.left);
								// Swap the dragged handle when it crosses the other one
								if (activeThumb == Thumb.LEFT.ordinal()) {
									// The start handle's top plus the bitmap height equals
									// startWord.y * density, because drawStartHandle places the
									// handle just above the word. The test therefore asks whether
									// the start word sits on or below the end word's row. At equal
									// rows the handle is kept when the box is wider than one word;
									// otherwise the horizontal drag direction decides, with a
									// rightward drag becoming the end handle.
									if (startHandleRect.top
											+ startHandleBitmap.getHeight() >= endWord.y
											* density) {
										activeThumb = Thumb.RIGHT.ordinal();
										if (startHandleRect.top
												+ startHandleBitmap.getHeight() == endWord.y
												* density) {
											if (Dx > shape_width) {
												activeThumb = Thumb.LEFT.ordinal();
											} else {
												if ((curX - downX) > 0) {
													activeThumb = Thumb.RIGHT.ordinal();
												} else {
													activeThumb = Thumb.LEFT.ordinal();
												}
											}
										}
									}
								}
								else if (activeThumb == Thumb.RIGHT.ordinal()
										&& null != endHandleRect) {
									// endHandleRect.top is the end word's bottom in pixels, so
									// this asks whether the end word sits at or above the start
									// word's bottom. On a tie the same width and direction rule
									// applies, with a leftward drag becoming the start handle.
									if (startWord != null
											&& endHandleRect.top <= (startWord.y + startWord.height)
											* density) {
										activeThumb = Thumb.LEFT.ordinal();
										if (endHandleRect.top == (startWord.y + startWord.height)
												* density) {
											if (Dx > shape_width) {
												activeThumb = Thumb.RIGHT.ordinal();
											} else {
												if ((curX - downX) < 0) {
													activeThumb = Thumb.LEFT.ordinal();
												} else {
													activeThumb = Thumb.RIGHT.ordinal();
												}
											}
										}
									}
								}
							}
						}
						
						// The start handle moves startWord and the end handle moves endWord; if no
						// word lies near the finger, the old word is kept.
						if (activeThumb == Thumb.LEFT.ordinal()) {
							mode = Mode.MoveSelectForward.ordinal();
							WordInfo wi = findWordNear(curX, curY);
							if (null != wi) {
								startWord = wi;
							}
						} else if (activeThumb == Thumb.RIGHT.ordinal()) {
							mode = Mode.MoveSelectBack.ordinal();
							// The drag counts as upward when the finger is at or above the down
							// point; findWordNear uses this to choose its vertical tolerance.
							this.isDragUpward = (curY - downY <= 0) ? true
									: false;
							WordInfo wi = findWordNear(curX, curY);
							if (null != wi) {
								endWord = wi;
							}
						}
						invalidate();
					} 
				}
				break;
			case MotionEvent.ACTION_UP:
				final float curTouchX = event.getX();
				final float curTouchY = event.getY();

				// Without an active selection drag, a tap that stayed within the slop hit-tests
				// the notes. trySelectNote makes the hit note the selection, and the listener then
				// receives it.
				if (!(mode > Mode.Normal.ordinal() || isSelecting)) {
					if (!moveBeyondSlop) {
						hitSelection = isPointInAnyNote(curTouchX, curTouchY);
						if (hitSelection && selectTextListener != null) {
							if (null != startWord && null != endWord) {
								// getBookNote searches bookNotes for a note whose boundary equals
								// the selection's or that contains the selection.
								selectTextListener.onSelectTextChanged(event, hitSelection, getBookNote());
							}
						}
						isSelecting = false;
					}
				} else {
					if (selectTextListener != null) {
						// The selection is reported only once both handles have been drawn at
						// least once.
						if (endHandleRect != null && startHandleRect != null) {
							selectTextListener.onSelectTextChanged(event, false,
									getBookNote());
						}
					}
					isSelecting = false;
				}
				invalidate();
				break;
			}

			// && binds tighter than ||, so the event is forwarded either for a page drag or when
			// no long press, note hit or handle press is active.
			if (moveBeyondSlop && isMoving || !longPressState && !hitSelection
					&& !startHandlePressed && !endHandlePressed) {
				return pageMode.onTouchEvent(event);
			}
			return true;
		} catch (Throwable ex) {
			ex.printStackTrace();
			return true;
		}
	}
	
	/**
	 * Returns the pixel centre of the selection's first-line box and the start word's top.
	 * Example: density 2, start word x 10, last word of the line at x 200 with width 12, which
	 * gives a box from 20 to 424 and a centre x of 222. When not selecting, a reversed range is
	 * first collapsed by setting endWord to startWord.
	 */
	public int[] getFirstLinePoint() {
		int[] ps = new int[2];
		if (!isSelecting) {
			if (endWord.contentID < startWord.contentID
					|| (endWord.contentID == startWord.contentID && endWord.offset <= startWord.offset)) {
				endWord = startWord;
			}
		}

		RectF firstLineBox = null;
		LineInfo firstLine = pageWordInfo.lines[startWord.lineIndex];
		if (startWord.lineIndex == endWord.lineIndex) {
			firstLineBox = getScaledRect(startWord.x, startWord.y, endWord.x
					+ endWord.width, endWord.y + endWord.height);
		} else {
			firstLineBox = getScaledRect(startWord.x, startWord.y, firstLine
					.lastWordInfo().x
					+ firstLine.lastWordInfo().width,
					firstLine.lastWordInfo().y + firstLine.lastWordInfo().height);
		}

		float Dx = (firstLineBox.right - firstLineBox.left);
		float X = Dx / 2 + firstLineBox.left;
		float Y = (this.startWord.y) * density;

		ps[0] = (int) X;
		ps[1] = (int) Y;
		return ps;
	}

	public int[] getCenterLinePoint() {
		int[] ps = new int[2];
		
		RectF firstLineBox = null;
		
		int halfLineIndex = endWord.lineIndex - startWord.lineIndex;
		
		halfLineIndex = halfLineIndex/2 + startWord.lineIndex -1;
		LineInfo centerLine = pageWordInfo.lines[halfLineIndex];
		
		WordInfo firstWordInfo = centerLine.firstWordInfo();
		WordInfo lastWordInfo = centerLine.lastWordInfo();
		firstLineBox = getScaledRect(firstWordInfo.x,
				firstWordInfo.y,
				lastWordInfo.x
						+ lastWordInfo.width,
				lastWordInfo.y
						+ lastWordInfo.height);
		float Dx = (firstLineBox.right - firstLineBox.left);
		float X = Dx / 2 + firstLineBox.left;

		float Y = (centerLine.y) * density;

		ps[0] = (int) X;
		ps[1] = (int) Y;
		return ps;
	}

	public int getCurrentMode() {
		return mode;
	}
	
	/**
	 * Returns {start line index, end line index}; both words must be set.
	 */
	public int[] getFirstLastLineIndex() {
		int maxIndex = endWord.lineIndex;
		int minIndex = startWord.lineIndex;

		return new int[] { minIndex, maxIndex };
	}

	public boolean getIsLongPressState() {
		return longPressState;
	}
	
	/**
	 * Returns {0, 0} when endWord is null; otherwise returns the centre x of the last line's
	 * selected part and a y value 30 pixels below the end word's bottom.
	 */
	public int[] getLastLinePoint() {
		int[] ps = new int[2];
		if (endWord != null) {
			RectF lastLineBox = null;
			LineInfo lastLine = pageWordInfo.lines[endWord.lineIndex];
			if (startWord.lineIndex == endWord.lineIndex) {
				lastLineBox = getScaledRect(startWord.x, startWord.y,
						endWord.x + endWord.width, endWord.y + endWord.height);
			} else {
				lastLineBox = getScaledRect(lastLine.firstWordInfo().x,
						lastLine.firstWordInfo().y, endWord.x + endWord.width,
						endWord.y + endWord.height);
			}

			float Dx = (lastLineBox.right - lastLineBox.left);
			float X = Dx / 2 + lastLineBox.left;

			ps[0] = (int) X;
			ps[1] = (int) ((endWord.y + endWord.height) * density) + 30;

		}
		return ps;
	}

	public final boolean isSelectAreaInsideLine() {
		int i = 0;
		boolean sameStartWith = false;
		boolean sameEndsWith = false;
		// The loop stops at the first note whose range contains the selection by offset; if none
		// does, the flags keep the last note's result, and with no notes both stay false.
		for (i = 0; i < noteStartWords.size(); i++) {
			WordInfo wi1 = noteStartWords.get(i);
			WordInfo wi2 = noteEndWords.get(i);

			if (startWord.contentID > wi1.contentID
					|| (startWord.contentID == wi1.contentID && startWord.offset >= wi1.offset)) {
				sameStartWith = true;
			} else {
				sameStartWith = false;
			}

			if (endWord.contentID < wi2.contentID
					|| (endWord.contentID == wi2.contentID && endWord.offset <= wi2.offset)) {
				sameEndsWith = true;
			} else {
				sameEndsWith = false;
			}
			
			if (sameStartWith && sameEndsWith) {
				break;
			}
		}
		
		// In addition, each end word's top-left corner must lie inside some note's box, though not
		// necessarily the same note's box.
		boolean selectAreaStarthasNote = isPointInNotes(startWord.x * density,
				startWord.y * density);
		boolean selectAreaEndhasNote = isPointInNotes(endWord.x * density,
				endWord.y * density);

		return selectAreaStarthasNote && selectAreaEndhasNote && sameStartWith
				&& sameEndsWith;
	}

	public String getSelectText() {
		StringBuilder text = new StringBuilder();
		if (null != startWord && null != endWord) {
			LineInfo line1 = pageWordInfo.lines[startWord.lineIndex];
			LineInfo line2 = pageWordInfo.lines[endWord.lineIndex];
			if (null != line1 && null != line2) {
				// Words are joined with no separator. The first and last lines are cut at the
				// selection's words, and the lines between are taken whole.
				for (int i = line1.index; i <= line2.index; i++) {
					LineInfo line = pageWordInfo.lines[i];
					if (i == line1.index && line1.index == line2.index) {
						text.append(getLineSelectText(line2, true, true));
					} else if (i == line2.index) {
						text.append(getLineSelectText(line2, false, true));
					} else if(i == line1.index){
						text.append(getLineSelectText(line1, true, false));
					}else{
						text.append(getLineSelectText(line, false, false));
					}
				}
			}
		}

		return text.toString();
	}

	public String getSelectTextMoreLines() {
		StringBuilder text = new StringBuilder();
		// Lines whose first word is indented further than the page's leftmost line start are taken
		// as paragraph starts.
		float minLeft = getMinLeft();
		if (null != startWord && null != endWord) {
			LineInfo line1 = pageWordInfo.lines[startWord.lineIndex];
			LineInfo line2 = pageWordInfo.lines[endWord.lineIndex];
			if (null != line1 && null != line2) {
				for (int i = line1.index; i <= line2.index; i++) {
					LineInfo line = pageWordInfo.lines[i];
					if (i == line1.index && line1.index == line2.index) {
						text.append(getSelectedTextWithIndent(line2, true, true, minLeft));
					} else if (i == line2.index) {
						text.append(getSelectedTextWithIndent(line2, false, true, minLeft));
					} else if(i == line1.index){
						text.append(getSelectedTextWithIndent(line1, true, false, minLeft));
					}else{
						text.append(getSelectedTextWithIndent(line, false, false, minLeft));
					}
				}
			}
		}

		return text.toString();
	}

	/**
	 * Like getLineSelectText, but a line whose first word is indented further
	 * than minLeft starts a new paragraph.
	 */
	public final String getSelectedTextWithIndent(LineInfo line1, boolean startLine, boolean endLine, float startIndentX) {
		// The indent check runs only for i == 0, so the break is added only when the line's own
		// first word is part of the selection. Example: with startIndentX 20 and a first word at x
		// 52, the text gets a newline and an ideographic space before that word.
		StringBuilder sb = new StringBuilder();
		if (startLine && endLine) {
			for (int i = 0; i < line1.words.length; i++) {
				WordInfo wi = line1.words[i];
				if (isAtOrAfter(wi, startWord) && isAtOrBefore(wi, endWord)) {
					if (i == 0) {
						if (wi.x > startIndentX) {
							sb.append("\n\u3000");
						}
					}
					sb.append(wi.toWord());
				}
			}
		} else if(startLine) {
			for (int i = 0; i < line1.words.length; i++) {
				WordInfo wi = line1.words[i];
				if (isAtOrAfter(wi, startWord)) {
					if (i == 0) {
						if (wi.x > startIndentX) {
							sb.append("\n\u3000");
						}
					}
					sb.append(wi.toWord());
				}
			}
		} else if (endLine){
			for (int i = 0; i < line1.words.length; i++) {
				WordInfo wi = line1.words[i];
				if (isAtOrBefore(wi, endWord)) {
					if (i == 0) {
						if (wi.x > startIndentX) {
							sb.append("\n\u3000");
						}
					}
					sb.append(wi.toWord());
				}
			}
		}else {
			// A middle line: every word is at or before the line's last word, so the whole line is
			// taken.
			WordInfo lastWordInfo = line1.words[line1.words.length - 1];
			for (int i = 0; i < line1.words.length; i++) {
				WordInfo wi = line1.words[i];
				if (isAtOrBefore(wi, lastWordInfo)) {
					if (i == 0) {
						if (wi.x > startIndentX) {
							sb.append("\n\u3000");
						}
					}
					sb.append(wi.toWord());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the smallest x of any line's first word, in unscaled units; the page must have at
	 * least one line, because fs[0] is read unconditionally.
	 */
	public final float getMinLeft() {
		float minLeft = 0;
		WordInfo[] fs = new WordInfo[pageWordInfo.getLines().length];
		for(int i=0; i<pageWordInfo.getLines().length; i++) {
			fs[i] = pageWordInfo.lines[i].firstWordInfo();
		}
		minLeft = fs[0].x;
		for(int i=0; i<fs.length; i++) {
			if (fs[i].x < minLeft) {
				minLeft = fs[i].x;
			}
		}
		return minLeft;
	}

	/**
	 * Text of the line inside the selection, both ends included.
	 */
	public final String getLineSelectText(LineInfo line, boolean startLine, boolean endLine) {
		StringBuilder text = new StringBuilder();
		
		// On the first and last lines the words are compared with the startWord and endWord
		// fields, with both ends included.
		if (startLine && endLine) {
			for (int i = 0; i < line.words.length; i++) {
				WordInfo wi = line.words[i];
				if (isAtOrAfter(wi, startWord) && isAtOrBefore(wi, endWord)) {
					text.append(wi.toWord());
				}
			}
		} else if(startLine) {
			for (int i = 0; i < line.words.length; i++) {
				WordInfo wi = line.words[i];
				if (isAtOrAfter(wi, startWord)) {
					text.append(wi.toWord());
				}
			}
		} else if (endLine){
			for (int i = 0; i < line.words.length; i++) {
				WordInfo wi = line.words[i];
				if (isAtOrBefore(wi, endWord)) {
					text.append(wi.toWord());
				}
			}
		} else {
			WordInfo lastWordInfo = line.words[line.words.length - 1];
			for (int i = 0; i < line.words.length; i++) {
				WordInfo wi = line.words[i];
				if (isAtOrBefore(wi, lastWordInfo)) {
					text.append(wi.toWord());
				}
			}
		}

		return text.toString();
	}

	/**
	 * Text of the line strictly between the selection ends.
	 */
	public final String getLineTextBetween(LineInfo line, boolean startLine, boolean endLine) {
		StringBuilder text = new StringBuilder();

		// Both ends excluded: on a single line holding words at offsets 4 to 9, with the selection
		// from 5 to 8, only 6 and 7 are taken.
		if (startLine && endLine) {
			for (int i = 0; i < line.words.length; i++) {
				WordInfo wi = line.words[i];
				if (isAfter(wi, startWord) && isBefore(wi, endWord)) {
					text.append(wi.toWord());
				}
			}
		} else if (startLine) {
			for (int i = 0; i < line.words.length; i++) {
				WordInfo wi = line.words[i];
				if (isAfter(wi, startWord)) {
					text.append(wi.toWord());
				}
			}
		} else if (endLine) {
			for (int i = 0; i < line.words.length; i++) {
				WordInfo wi = line.words[i];
				if (isBefore(wi, endWord)) {
					text.append(wi.toWord());
				}
			}
		} else {
			WordInfo lastWordInfo = line.words[line.words.length - 1];
			for (int i = 0; i < line.words.length; i++) {
				WordInfo wi = line.words[i];
				if (isAtOrBefore(wi, lastWordInfo)) {
					text.append(wi.toWord());
				}
			}
		}

		return text.toString();
	}

	/**
	 * The arguments choose only which lines are visited; getLineSelectText cuts the first and last
	 * lines at the startWord and endWord fields. The result therefore matches the arguments' range
	 * only when they are those fields.
	 */
	public String getSelectedTextBetween(WordInfo firstWordInfo, WordInfo lastWordInfo) {
		StringBuilder sb = new StringBuilder();
		
		if (null != firstWordInfo && null != lastWordInfo) {
			LineInfo first = pageWordInfo.lines[firstWordInfo.lineIndex];
			LineInfo last = pageWordInfo.lines[lastWordInfo.lineIndex];

			if (null != first && null != last) {
				for (int i = first.index; i <= last.index; i++) {
					LineInfo line = pageWordInfo.lines[i];
					if (i == first.index && first.index == last.index) {
						sb.append(getLineSelectText(last, true, true));
					} else if (i == last.index) {
						sb.append(getLineSelectText(last, false, true));
					} else if (i == first.index) {
						sb.append(getLineSelectText(first, true, false));
					} else {
						sb.append(getLineSelectText(line, false, false));
					}
				}
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Builds the text from just after the index-th note's end word to the selection's end word.
	 * The first line uses getLineSubString from the note's end offset plus one to the offset of
	 * the line's last word. On a single line, getSelectedTextFromWord leaves out both the note's
	 * end word and endWord.
	 */
	public String getTextFromNoteEnd(int index) {
		StringBuilder text = new StringBuilder();
		if (null != startWord && null != endWord) {
			LineInfo first = pageWordInfo.lines[noteEndWords.get(index).lineIndex];
			LineInfo last = pageWordInfo.lines[endWord.lineIndex];

			if (null != first && null != last) {
				for (int i = first.index; i <= last.index; i++) {
					LineInfo line = pageWordInfo.lines[i];
					WordInfo wi = line.lastWordInfo();
					if (i == first.index && first.index == last.index) {
						text.append(getSelectedTextFromWord(last, true, true, noteEndWords.get(index)));
					} else if (i == last.index) {
						text.append(getLineSelectText(last, false, true));
					} else if (i == first.index) {
						text.append(first.getLineSubString(noteEndWords.get(index).offset + 1, wi.offset));
					} else {
						text.append(getLineSelectText(line, false, false));
					}
				}
			}
		}

		return text.toString();
	}
	
	/**
	 * Builds the text from the selection's start word up to the index-th note's start word. On one
	 * line it stops before the note's start word; when the note starts on a later line, that last
	 * line is cut before the endWord field.
	 */
	public String getTextToNoteStart(int index) {
		StringBuilder text = new StringBuilder();
		if (null != startWord && null != endWord) {
			LineInfo first = pageWordInfo.lines[startWord.lineIndex];
			LineInfo last = pageWordInfo.lines[noteStartWords.get(index).lineIndex];

			if (null != first && null != last) {
				for (int i = first.index; i <= last.index; i++) {
					LineInfo line = pageWordInfo.lines[i];
					if (i == first.index && first.index == last.index) {
						text.append(getSelectedTextToWord(last, true, true, noteStartWords.get(index)));
					} else if (i == last.index) {
						text.append(getSelectedTextToWord(last, false, true, noteStartWords.get(index)));
					} else if (i == first.index){
						text.append(getLineSelectText(first, true, false));
					} else{
						text.append(getLineSelectText(line, false, false));
					}
				}
			}
		}

		return text.toString();
	}
	
	/**
	 * The arguments choose only the line range; getLineTextBetween cuts the first and last lines
	 * strictly between the startWord and endWord fields.
	 */
	public String getTextBetween(WordInfo from, WordInfo to) {
		StringBuilder text = new StringBuilder();
		if (null != from && null != to) {
			LineInfo first = pageWordInfo.lines[from.lineIndex];
			LineInfo last = pageWordInfo.lines[to.lineIndex];

			if (null != first && null != last) {
				for (int i = first.index; i <= last.index; i++) {
					LineInfo line = pageWordInfo.lines[i];
					if (i == first.index && first.index == last.index) {
						text.append(getLineTextBetween(last, true, true));
					} else if (i == last.index) {
						text.append(getLineTextBetween(last, false, true));
					} else if (i == first.index) {
						text.append(getLineTextBetween(first, true, false));
					} else {
						text.append(getLineTextBetween(line, false, false));

					}
				}
			}
		}
		
		return text.toString();
	}
	
	/**
	 * Returns words strictly after firstWordInfo, also strictly before endWord when the line is
	 * the last one too; for any other flag combination it returns an empty string.
	 */
	public final String getSelectedTextFromWord(LineInfo line, boolean startLine, boolean endLine, WordInfo firstWordInfo) {
		StringBuilder sb = new StringBuilder();
		if (startLine && endLine) {
			for (int i = 0; i < line.words.length; i++) {
				WordInfo wi = line.words[i];
				if (isAfter(wi, firstWordInfo)
						&& isBefore(wi, endWord)) {
					sb.append(wi.toWord());
				}
			}
		} else if(startLine) {
			for (int i = 0; i < line.words.length; i++) {
				WordInfo wi = line.words[i];
				if (isAfter(wi, firstWordInfo)) {
					sb.append(wi.toWord());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Returns words from startWord up to just before lastWordInfo on a single line, or words
	 * before the endWord field on a last line; any other combination gives an empty string.
	 */
	public final String getSelectedTextToWord(LineInfo line, boolean firstLine, boolean endLine, WordInfo lastWordInfo) {
		StringBuilder sb = new StringBuilder();
		if (firstLine && endLine) {
			for (int i = 0; i < line.words.length; i++) {
				WordInfo wi = line.words[i];
				if ((isAtOrAfter(wi, startWord) 
						&& isBefore(wi, lastWordInfo))) {
					sb.append(wi.toWord());
				}
			}
		} else if(endLine) {
			for (int i = 0; i < line.words.length; i++) {
				WordInfo wi = line.words[i];
				if (isBefore(wi, endWord)) {
					sb.append(wi.toWord());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the index of the first note whose box contains the pixel point, or -1; that index
	 * addresses both parallel lists and findNoteAt.
	 */
	public final int findNoteIndexAt(float x, float y) {
		if (!isNullOrEmpty(noteStartWords) && !isNullOrEmpty(noteEndWords)) {
			for (int i = 0; i < noteStartWords.size(); i++) {
				if (isPointInNoteRange(x, y, noteStartWords.get(i), noteEndWords.get(i))) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Returns the matching word of the last line that contains one.
	 */
	public final WordInfo searchWordInfo(PageWordInfo pageWordInfo, long offset, long contentId) {
		WordInfo found = null;
		if (pageWordInfo == null) {
			return null;
		}
		for (int i = 0; i < pageWordInfo.getLines().length; i++) {
			LineInfo line = pageWordInfo.lines[i];
			for (WordInfo wi : line.words) {
				if (wi != null && wi.offset == offset && wi.contentID == contentId) {
					found = wi;
					// break leaves only this line's loop; the outer loop goes on, so a match on a
					// later line replaces this one.
					break;
				}
			}
		}
		return found;
	}

	/**
	 * When not selecting, a reversed range is collapsed by setting endWord to startWord. The
	 * handle is drawn at the end word's bottom-right: with density 2 and an end word at x 100,
	 * width 10, y 50, height 20, the bitmap goes to (220, 140).
	 */
	public void drawEndHandle(Canvas canvas) {
		Paint rightArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		if (!isSelecting) {
			if (endWord.contentID < startWord.contentID
					|| (endWord.contentID == startWord.contentID && endWord.offset <= startWord.offset)) {
				endWord = startWord;
			}
		}
		endHandleRect = new Rect();
		endHandleRect.left = (int) ((endWord.x + endWord.width) * density);
		endHandleRect.top = (int) ((endWord.y + endWord.height) * density);
		endHandleRect.bottom = endHandleRect.top + endHandleBitmap.getHeight()
				+ HANDLE_PADDING;
		endHandleRect.right = endHandleRect.left + endHandleBitmap.getWidth()
				+ HANDLE_PADDING;
		canvas.drawBitmap(endHandleBitmap, endHandleRect.left,
				endHandleRect.top, rightArrowPaint);
	}

	public void refreshPage() {
		bookPageLoader.refresh();
	}

	/**
	 * Deletes each queued range for this book and the file of the controller's current page;
	 * toStartWord and toEndWord give those ranges only a content id and an offset.
	 */
	public final void updateStoredNotes() {
		if (isNullOrEmpty(mergedStartWords) && isNullOrEmpty(mergedEndWords)) {
			return;
		}
		for (int i = 0; i < mergedStartWords.size(); i++) {
			WordInfo wi1 = mergedStartWords.get(i);
			WordInfo wi2 = mergedEndWords.get(i);
			bookNoteDao.deleteNoteByWordRange(bookReaderInfo.ssid, bookReaderInfo.currentPageInfo
				.getBookPageInfo().getPageOutData().getPageWordsInfo().fileID, wi1,
				wi2);
		}
	}

	public final boolean isNullOrEmpty(Collection collections) {
		if (collections == null || collections.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * All six helpers order words by contentID first and offset second, so (3, 40) is after (2,
	 * 900). isAtOrAfter matches isAfterOrSameWord, and isAtOrBefore matches isBeforeOrSame.
	 */
	public final boolean isAfter(WordInfo wi1, WordInfo wi2) {
		return wi1.contentID > wi2.contentID
				|| wi1.contentID == wi2.contentID && wi1.offset > wi2.offset;
	}
	
	public final boolean isBeforeOrSame(WordInfo wi1, WordInfo wi2) {
		return wi1.contentID < wi2.contentID
				|| wi1.contentID == wi2.contentID && wi1.offset <= wi2.offset;
	}

	public final boolean isAtOrAfter(WordInfo wi1, WordInfo wi2) {
		return wi1.contentID > wi2.contentID
				|| wi1.contentID == wi2.contentID && wi1.offset >= wi2.offset;
	}

	public final boolean isBefore(WordInfo wi1, WordInfo wi2) {
		return wi1.contentID < wi2.contentID
				|| wi1.contentID == wi2.contentID && wi1.offset < wi2.offset;
	}

	public final boolean isAfterOrSameWord(WordInfo wi1, WordInfo wi2) {
		return wi1.contentID > wi2.contentID
				|| wi1.contentID == wi2.contentID && wi1.offset >= wi2.offset;
	}
	
	public final boolean isAtOrBefore(WordInfo wi1, WordInfo wi2) {
		return wi1.contentID < wi2.contentID
				|| wi1.contentID == wi2.contentID && wi1.offset <= wi2.offset;
	}

	/**
	 * Appends, without clearing first, every note range that lies wholly inside the selection,
	 * ends included.
	 */
	public final void collectOverlappingNotes() {
		for (int i = 0; i < noteStartWords.size(); i++) {
			WordInfo wi1 = noteStartWords.get(i);
			WordInfo wi2 = noteEndWords.get(i);
			if (isBeforeOrSame(startWord, wi1) && isAfterOrSameWord(endWord, wi2)) {
				mergedStartWords.add(wi1);
				mergedEndWords.add(wi2);
			}
		}
	}

	/**
	 * Scales unscaled coordinates to pixels and extends the bottom by one unit: (10, 20, 30, 40)
	 * at density 2 gives (20, 40, 60, 82).
	 */
	public final RectF getScaledRect(int x1, int y1, int x2, int y2) {
		return new RectF(x1 * density, y1 * density, x2 * density,
				(y2 + 1) * density);
	}

	/**
	 * A 2-pixel-high band at the lower of the two y values: y1 = y2 = 70 at density 2 gives top
	 * 140 and bottom 142.
	 */
	public final RectF getLineRect(int x1, int y1, int x2, int y2) {
		float h = Math.max(y1 * density, y2 * density);
		return new RectF(x1 * density, h, x2 * density, h + 2);
	}

	/**
	 * Returns the first cached note whose start equals the selection's start, whose end equals the
	 * selection's end, or which contains the whole selection. Returns null when no notes are
	 * cached, when both words are null, or when nothing matches.
	 */
	private BookNote getBookNote() {
		if (isNullOrEmpty(bookNotes)) {
			return null;
		}
		
		if (null == startWord && null == endWord) {
			return null;
		}
		
		BookNote note = null;
		for (int i = 0; i < bookNotes.size(); i++) {
			note = bookNotes.get(i);
			int noteStartContentId = note.getbContentId();
			int noteStartOffset = note.getbOffset();
			int noteEndContentId = note.geteContentId();
			int noteEndOffset = note.geteOffset();
			
			boolean flag1 = startWord.contentID > noteStartContentId
					|| (startWord.contentID == noteStartContentId && startWord.offset >= noteStartOffset);
			boolean flag2 = endWord.contentID < noteEndContentId
					|| (endWord.contentID == noteEndContentId && endWord.offset <= noteEndOffset);
			boolean startHasNote = isStartOfNote(startWord, note);
			boolean endHasNote = isEndOfNote(endWord, note);
			
			if (startHasNote || endHasNote || (flag1 && flag2)) {
				return note;
			}
		}
		
		return null;
	}
	
	/**
	 * An exact match on both content id and offset; isEndOfNote applies the same test to the
	 * note's end.
	 */
	public final boolean isStartOfNote(WordInfo startWord2, BookNote note) {
		boolean flag1 = startWord2.contentID == note.getbContentId();
		boolean flag2 = startWord2.offset == note.getbOffset();
		return flag1 && flag2;
	}
	
	public final boolean isEndOfNote(WordInfo endWord2, BookNote note) {
		boolean flag1 = endWord2.contentID == note.geteContentId();
		boolean flag2 = endWord2.offset == note.geteOffset();
		return flag1 && flag2;
	}

	/**
	 * A read-only test of whether the point lies in any note's box; it does not change the
	 * selection.
	 */
	public final boolean isPointInNotes(float x, float y) {
		if (!isNullOrEmpty(noteStartWords) && !isNullOrEmpty(noteEndWords)) {
			boolean inAnyLine = false;
			for (int i = 0; i < noteStartWords.size(); i++) {
				inAnyLine = isPointInNoteRange(x, y, noteStartWords.get(i), noteEndWords.get(i));
				if (inAnyLine) {
					break;
				}
			}
			return inAnyLine;
		}
		return false;
	}
	
	/**
	 * Each trial goes through trySelectNote, so a hit also replaces startWord and endWord with
	 * that note's range.
	 */
	public final boolean isPointInAnyNote(float x, float y) {

		if (isNullOrEmpty(noteStartWords) || isNullOrEmpty(noteEndWords)) {
			return false;
		}

		boolean inAnyLine = false;
		for (int i = 0; i < noteStartWords.size(); i++) {
			WordInfo wi1 = noteStartWords.get(i);
			WordInfo wi2 = noteEndWords.get(i);
			inAnyLine = trySelectNote(x, y, wi1, wi2);
			if (inAnyLine) {
				break;
			}
		}
		return inAnyLine;
	}

	/**
	 * Hit-tests a note and, on a hit, makes it the current selection.
	 */
	public final boolean trySelectNote(float x, float y, WordInfo startWordInfo, WordInfo endWordInfo) {
		boolean flag = false;
		if (null == startWordInfo || null == endWordInfo) {
			return flag;
		}
		
		PageWordInfo pwi = pageWordInfo;
		
		if (null != pwi) {
			if (pwi.getLines().length > 0) {
				LineInfo first = pageWordInfo.lines[startWordInfo.lineIndex];
				LineInfo last = pageWordInfo.lines[endWordInfo.lineIndex];

				// rb1 spans the first line from the start word to the line's end, and rb2 spans
				// the last line from its start to the end word.
				RectF rb1 = getScaledRect(startWordInfo.x, startWordInfo.y,
						first.lastWordInfo().x
						+ first.lastWordInfo().width,
						first.lastWordInfo().y
						+ first.lastWordInfo().height);
				RectF rb2 = getScaledRect(last.firstWordInfo().x,
						last.firstWordInfo().y, endWordInfo.x
						+ endWordInfo.width, endWordInfo.y
						+ endWordInfo.height);

				if (last.index == first.index) {
					RectF rb3 = getScaledRect(startWordInfo.x, startWordInfo.y,
							endWordInfo.x + endWordInfo.width, endWordInfo.y
							+ endWordInfo.height);
					flag = rb3.contains(x, y);
					if (flag) {
						startWord = startWordInfo;
						endWord = endWordInfo;
					}
				} else if (last.index - first.index == 1) {
					// For a note on two lines, rb4 also covers the band between the two rows, from
					// the start word's left edge to the end word's right edge.
					RectF rb4 = getScaledRect(startWordInfo.x, startWordInfo.y
							+ startWordInfo.height, endWordInfo.x + endWordInfo.width, 
							endWordInfo.y);
					flag = rb1.contains(x, y) || rb2.contains(x, y) || rb4.contains(x, y);
					if (flag) {
						startWord = startWordInfo;
						endWord = endWordInfo;
					}
				} else if (last.index - first.index > 1) {
					// The middle box starts at the further-right of the two middle lines' first
					// words, is as wide as the wider middle line and ends one unit below the top
					// of the last middle line.
					LineInfo midFirstLine = pageWordInfo.lines[startWordInfo.lineIndex + 1];
					LineInfo midLastLine = pageWordInfo.lines[endWordInfo.lineIndex - 1];

					int midWidth = Math.max(midFirstLine.Width, midLastLine.Width);
					int top = midFirstLine.firstWordInfo().y;
					
					int left = Math.max(midFirstLine.firstWordInfo().x, 
							midLastLine.firstWordInfo().x);
					
					RectF midBox = getScaledRect(left, top, 
							midWidth+left, midLastLine.lastWordInfo().y);
					flag = rb1.contains(x, y) || rb2.contains(x, y) || midBox.contains(x, y);
					if (flag) {
						startWord = startWordInfo;
						endWord = endWordInfo;
					}
				}
			}
		}
			
		return flag;
	}
	
	/**
	 * The same shapes as trySelectNote, without the extra band for two-line notes and with a
	 * middle box bounded by the middle lines' actual words. It never changes the selection.
	 */
	public final boolean isPointInNoteRange(float x, float y, WordInfo startWordInfo, WordInfo endWordInfo) {
		boolean flag = false;
		if (null == startWordInfo || null == endWordInfo) {
			return flag;
		}
		
		if (null != pageWordInfo) {
			if (pageWordInfo.getLines().length > 0) {
				LineInfo first = pageWordInfo.lines[startWordInfo.lineIndex];
				LineInfo last = pageWordInfo.lines[endWordInfo.lineIndex];

				RectF rb1 = getScaledRect(startWordInfo.x, startWordInfo.y,
						first.lastWordInfo().x
						+ first.lastWordInfo().width,
						first.lastWordInfo().y
						+ first.lastWordInfo().height);
				RectF rb2 = getScaledRect(last.firstWordInfo().x,
						last.firstWordInfo().y, endWordInfo.x
						+ endWordInfo.width, endWordInfo.y
						+ endWordInfo.height);

				if (last.index == first.index) {
					RectF rb3 = getScaledRect(startWordInfo.x, startWordInfo.y,
							endWordInfo.x + endWordInfo.width, endWordInfo.y
							+ endWordInfo.height);
					flag = rb3.contains(x, y);
				} else if (last.index - first.index == 1) {
					flag = rb1.contains(x, y) || rb2.contains(x, y);
				} else if (last.index - first.index > 1) {
					LineInfo midFirstLine = pageWordInfo.lines[startWordInfo.lineIndex + 1];
					LineInfo midLastLine = pageWordInfo.lines[endWordInfo.lineIndex - 1];

					RectF midBox = getScaledRect(midFirstLine.firstWordInfo().x, 
							midFirstLine.firstWordInfo().y, 
							midLastLine.lastWordInfo().x
							+ midLastLine.lastWordInfo().width, 
							midLastLine.lastWordInfo().y
							+ midLastLine.lastWordInfo().height);
					flag = rb1.contains(x, y) || rb2.contains(x, y) || midBox.contains(x, y);
				}
			}
		}
		
		return flag;
	}

	/**
	 * Builds a word holding only the note's start content id and offset, with every other field
	 * left at WordInfo's defaults; such words serve range comparisons and deletion, not drawing or
	 * hit tests. toEndWord does the same for the note's end.
	 */
	public final WordInfo toStartWord(BookNote note) {
		WordInfo wi = new WordInfo();
		wi.contentID = note.getbContentId();
		wi.offset = note.getbOffset();
		return wi;
	}

	public final WordInfo toEndWord(BookNote note) {
		WordInfo wi = new WordInfo();
		wi.offset = note.geteOffset();
		wi.contentID = note.geteContentId();
		return wi;
	}

	/**
	 * Finds the word under a dragged handle, snapping to the line ends.
	 */
	public final WordInfo findWordNear(float x, float y) {
		// Lines are scanned top to bottom, and a line is skipped once the finger is below its
		// words, so the first line reaching down to the finger is used. There the finger picks the
		// word under it, or snaps to the last word when right of that word's left edge or to the
		// first word when left of it. Returns null when no line qualifies.
		for (LineInfo line : pageWordInfo.lines) {
			for (WordInfo wi : line.words) {
				float left = wi.x * density;
				float right = wi.width * density + left;
				float top = wi.y * density;
				float bottom = top + wi.height * density;

				if (activeThumb == Thumb.RIGHT.ordinal()) {
					if (isDragUpward) {
						if (y > bottom) {
							break;
						}
					} else if (y > (bottom + endHandleBitmap.getHeight() + 10)) {
						break;
					}
				} else if (y > bottom) {
					break;
				}
				float lastWordLeft = line.lastWordInfo().x * density;
				float firstWordLeft = line.firstWordInfo().x * density;
				if (x >= left && x <= right) {
					return wi;
				} else if (x >= lastWordLeft) {
					return line.lastWordInfo();
				} else if (x <= firstWordLeft) {
					return line.firstWordInfo();
				}
			}
		}

		return null;
	}

	/**
	 * An exact hit on a word box in pixels; the break leaves only the current line, so a match on
	 * a later line would replace it; returns null on a miss.
	 */
	public final WordInfo findWordAt(float x, float y) {
		WordInfo selected = null;
		for(LineInfo line: pageWordInfo.lines) {
			for (WordInfo word: line.words) {
				float left = word.x * density;
				float right = word.width * density + left;
				float top = word.y * density;
				float bottom = word.height * density + top;
				
				if (x >= left && x <= right && y >= top && y <= bottom) {
					selected = word;
					break;
				}
			}
		}
		return selected;
	}

	/**
	 * Builds one underline rectangle per line of the range and hands it to the current page's
	 * drawSelectLine with selectLinePaint instead of drawing on this view's canvas. p1 is a single
	 * Path that is reset at the start of each pass.
	 */
	public void drawNoteLine(WordInfo startWordInfo, WordInfo endWordInfo) {
		Path p1 = new Path();
		if (null == startWordInfo || null == endWordInfo) {
			return;
		}

		LineInfo first = pageWordInfo.lines[startWordInfo.lineIndex];
		LineInfo last = pageWordInfo.lines[endWordInfo.lineIndex];

		if (null != first && null != last) {
			for (int i = first.index; i <= last.index; i++) {
				p1.reset();
				LineInfo line = pageWordInfo.lines[i];
				WordInfo lastword = line.lastWordInfo();
				WordInfo firstword = line.firstWordInfo();
				// The underline runs along each word's bottom edge: from the start word to the end
				// word on a single line, from the start word to the line's end on the first line,
				// from the line's start to the end word on the last line, and across the whole
				// line in between.
				if (i == first.index && first.index == last.index) {
					p1.addRect(getLineRect(startWordInfo.x, startWordInfo.y
									+ startWordInfo.height, endWordInfo.x
									+ endWordInfo.width, endWordInfo.y
									+ endWordInfo.height), Path.Direction.CCW);
				} else if (i == last.index) {
					p1.addRect(getLineRect(firstword.x, firstword.y
									+ firstword.height, endWordInfo.x
									+ endWordInfo.width, endWordInfo.y
									+ endWordInfo.height), Path.Direction.CCW);
				} else if (i == first.index) {
					p1.addRect(getLineRect(startWordInfo.x, startWordInfo.y
									+ startWordInfo.height, lastword.x
									+ lastword.width, lastword.y
									+ lastword.height), Path.Direction.CCW);
				} else {
					p1.addRect(getLineRect(firstword.x, firstword.y
							+ firstword.height, lastword.x + lastword.width,
							lastword.y + lastword.height), Path.Direction.CCW);
				}
				selectPaths.add(p1);
				pageMode.currentPage.drawSelectLine(selectLinePaint, p1);
			}
		}
	}

	/**
	 * Unlike the other draw methods, a reversed range is collapsed here by moving startWord onto
	 * endWord. The bitmap sits just above and to the left of the start word, so its bottom-right
	 * corner touches the word's top-left.
	 */
	public void drawStartHandle(Canvas canvas) {
		Paint leftArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (!isSelecting) {
			if (endWord.contentID < startWord.contentID
					|| (endWord.contentID == startWord.contentID && endWord.offset <= startWord.offset)) {
				startWord = endWord;
			}
		}
		startHandleRect = new Rect();
		startHandleRect.left = (int) (startWord.x * density - startHandleBitmap
				.getWidth());
		startHandleRect.top = (int) (startWord.y * density - startHandleBitmap
				.getHeight());
		startHandleRect.bottom = startHandleRect.top
				+ startHandleBitmap.getHeight() + HANDLE_PADDING;
		startHandleRect.right = startHandleRect.left
				+ startHandleBitmap.getWidth() + HANDLE_PADDING;
		canvas.drawBitmap(startHandleBitmap, startHandleRect.left,
				startHandleRect.top, leftArrowPaint);
	}

	/**
	 * Draws one translucent cyan rectangle from the start word's top-left to the end word's
	 * bottom-right, even when the selection spans several lines.
	 */
	public void drawSelectText(Canvas canvas) {
		Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p1.setColor(Color.argb(94, 0, 255, 255));

		if (null != startWord && null != endWord) {
			RectF rb3 = getScaledRect(startWord.x, startWord.y, 
					endWord.x + endWord.width, endWord.y + endWord.height);
			canvas.drawRect(rb3, p1);
		}

	}
	
	/**
	 * Builds one rectangle per selected line into selectPath and fills it in one call. The colour
	 * depends on whether the read mode is 0, and ranges that are still reversed are not drawn.
	 */
	public final void drawMoveSelection(Canvas canvas) {
		if (null == endWord && startWord == null) {
			return;
		}

		selectPath.reset();
		Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		if (bookReaderInfo.settings.getReadMode() == 0) {
			p1.setColor(Color.argb(100, 0, 255, 255));

		} else {
			p1.setColor(Color.argb(100, 90, 108, 128));
		}
		
		if (endWord != null && startWord != null) {

			if (!isSelecting) {
				if (endWord.contentID < startWord.contentID
						|| (endWord.contentID == startWord.contentID && endWord.offset <= startWord.offset)) {
					endWord = startWord;
				}
			}

			LineInfo first = pageWordInfo.lines[startWord.lineIndex];
			LineInfo last = pageWordInfo.lines[endWord.lineIndex];
			
			if (last.index >= first.index) {
				for (int i = first.index; i <= last.index; i++) {
					LineInfo line = pageWordInfo.lines[i];
					if (i == first.index && first.index == last.index) {
						RectF rb3 = getScaledRect(startWord.x, startWord.y, 
								endWord.x + endWord.width, endWord.y + endWord.height);
						selectPath.addRect(rb3, Path.Direction.CCW);
					} else if (i == first.index) {
						RectF rb4 = getScaledRect(startWord.x, startWord.y,
									first.lastWordInfo().x + first.lastWordInfo().width, 
									first.lastWordInfo().y + first.lastWordInfo().height);
						selectPath.addRect(rb4, Path.Direction.CCW);
					} else if (i == last.index) {
						RectF rb5 = getScaledRect(line.firstWordInfo().x,
								line.firstWordInfo().y, 
								endWord.x + endWord.width, 
									endWord.y + endWord.height);
						selectPath.addRect(rb5, Path.Direction.CCW);
					} else {
						RectF rb5 = getScaledRect(line.firstWordInfo().x, line.firstWordInfo().y,
								line.lastWordInfo().x
								+ line.lastWordInfo().width,
								line.lastWordInfo().y
								+ line.lastWordInfo().height);
								selectPath.addRect(rb5, Path.Direction.CCW);
					}
				}
			}
			
			canvas.drawPath(selectPath, p1);
		}
	}

	/**
	 * Adds one note range to the parallel lists and makes it the selection. A note that starts on
	 * this page but ends past it runs to the page's last word, and one that ends here runs from
	 * the page's first word. When neither end is on the page, the whole page is added once if some
	 * cached note contains it. In that case startWord and endWord become the page bounds even when
	 * no cached note matches.
	 */
	public void setSelectionRange(WordInfo wi1, WordInfo wi2) {
		PageWordInfo ps = pageWordInfo;
		if (ps == null || ps.getLines().length == 0) {
			return;
		}

		if (wi1 != null && wi2 != null) {
			this.startWord = wi1;
			this.endWord = wi2;
			noteStartWords.add(wi1);
			noteEndWords.add(endWord);
		} else if (wi1 != null) {
			this.startWord = wi1;
			this.endWord = ps.getLines()[ps.getLines().length - 1]
					.lastWordInfo();
			noteStartWords.add(startWord);
			noteEndWords.add(endWord);
		} else if (wi2 != null) {
			this.endWord = wi2;
			this.startWord = ps.getLines()[0].firstWordInfo();
			noteStartWords.add(startWord);
			noteEndWords.add(endWord);
		} else if (isNullOrEmpty(bookNotes)) {
			return;
		} else {
			this.startWord = ps.getLines()[0].firstWordInfo();
			this.endWord = ps.getLines()[ps.getLines().length - 1]
					.lastWordInfo();
			for (int i = 0; i < bookNotes.size(); i++) {
				BookNote note = bookNotes.get(i);
				int noteStartContentId = note.getbContentId();
				int noteStartOffset = note.getbOffset();
				int noteEndContentId = note.geteContentId();
				int noteEndOffset = note.geteOffset();

				boolean flag1 = startWord.contentID > noteStartContentId
						|| (startWord.contentID == noteStartContentId && startWord.offset >= noteStartOffset);
				boolean flag2 = endWord.contentID < noteEndContentId
						|| (endWord.contentID == noteEndContentId && endWord.offset <= noteEndOffset);

				if (flag1 && flag2) {
					noteStartWords.add(startWord);
					noteEndWords.add(endWord);
					return;
				}
			}
		}
	}
	
	public final boolean isInStartHandle(float x, float y) {
		if (startHandleRect == null) {
			return false;
		}
		return startHandleRect.contains((int) x, (int) y);
	}
	
	public final boolean isInEndHandle(final float x, final float y) {
		if (endHandleRect == null) {
			return false;
		}
		return endHandleRect.contains((int) x, (int) y);
	}

	/**
	 * A null or empty list leaves the cached notes as they are.
	 */
	public void setBookNotes(List<BookNote> notes) {
		if (!isNullOrEmpty(notes)) {
			bookNotes.clear();
			bookNotes.addAll(notes);
		}
	}

	public void setBookPageLoader(BookPageLoader mBookPageLoader) {
		this.bookPageLoader = mBookPageLoader;
	}

	/**
	 * pageWordInfo is read from the controller's current page at this call and is assigned nowhere
	 * else in this class.
	 */
	public void setBookReaderInfo(BookReaderController bookReaderInfo) {
		this.bookReaderInfo = bookReaderInfo;
		this.pageWordInfo = bookReaderInfo.currentPageInfo.getBookPageInfo()
				.getPageOutData().getPageWordsInfo();
	}

	public void setOnSelectTextChangeListener(OnSelectTextChangeListener onSelectTextChangeListener) {
		this.selectTextListener = onSelectTextChangeListener;
	}

	/**
	 * The page mode receives the current view size and page loader, so setViewSize and
	 * setBookPageLoader should run before this call or the page mode gets zero sizes and a null
	 * loader.
	 */
	public void setPageMode(PageMode2 mode) {
		pageMode = mode;
		mode.attachView(this);
		mode.setSize(viewWidth, viewHeight);
		mode.setPageLoader(bookPageLoader);
	}

	public void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		if (pageMode != null) {
			pageMode.setSize(width, height);
		}
	}

	public void setZoomView(DynamicImageView zoomView) {
		this.zoomView = zoomView;
	}

	/**
	 * The handles are enabled only when the page has lines; clearing drawLine also stops
	 * mergeSelectedNotes until finishSelection sets it again.
	 */
	public void startSelectText() {
		PageWordInfo pwi = pageWordInfo;
		longPressState = pwi != null && pwi.getLines().length > 0;
		mode = Mode.SelectText.ordinal();
		drawLine = false;
		postInvalidate();
	}

	/**
	 * Takes pixel coordinates; on a word hit it starts a selection covering just that word, and on
	 * a miss nothing changes.
	 */
	public void startSelectionAt(int x, int y) {
		WordInfo wi = findWordAt(x, y);
		if (null != wi) {
			isSelecting = true;
			startWord = wi;
			endWord = wi;
			startSelectText();
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pageMode != null) {
			canvas.save();
			pageMode.drawPage(canvas);
			canvas.restore();
		}
		
		// Drawing the selection also recomputes the handle rectangles that the next ACTION_DOWN
		// hit-tests.
		if (longPressState && !hitSelection && mode != Mode.Normal.ordinal()) {
			drawSelection(canvas);
		}
		
		if (drawLine) {
			drawNoteLines();
			// Schedules another frame; drawNoteLines clears drawLine only when it had ranges to
			// draw.
			postInvalidate();
		}
	}

	/**
	 * drawLine must be true before mergeSelectedNotes runs, because that method returns early
	 * otherwise.
	 */
	public void finishSelection() {
		this.drawLine = true;
		longPressState = false;
		mode = Mode.Normal.ordinal();
		initPaint();
		this.mergeSelectedNotes();
	}
	
	public final void drawSelection(Canvas canvas) {
		if (mode == Mode.SelectText.ordinal()) {
			this.drawSelectText(canvas);
		} else if (mode == Mode.MoveSelectBack.ordinal()
				|| mode == Mode.MoveSelectForward.ordinal()) {
			this.drawMoveSelection(canvas);
		}
		
		// The handles are drawn after the highlight so they stay on top of it.
		this.drawStartHandle(canvas);
		this.drawEndHandle(canvas);
	}

	public void drawNoteLines() {
		if (noteStartWords != null && !noteStartWords.isEmpty()) {
			for (int i = 0; i < noteStartWords.size(); i++) {
				drawNoteLine(noteStartWords.get(i), noteEndWords.get(i));
			}
			drawLine = false;
		}
	}
	
	/**
	 * Reloads bookNotes from the database and returns the first note whose start or end matches
	 * the index-th range; returns null when none matches. The index must be valid for both
	 * parallel lists.
	 */
	public final BookNote findNoteAt(int index) {
		BookNote result = null;
		List<BookNote> allNotes = bookNoteDao.queryNotesByFile(
				bookReaderInfo.ssid, pageWordInfo.fileID);
		if (!isNullOrEmpty(allNotes)) {
			bookNotes.clear();
			bookNotes.addAll(allNotes);
		}

		WordInfo wi1 = noteStartWords.get(index);
		WordInfo wi2 = noteEndWords.get(index);
		
		for (int i = 0; i < bookNotes.size(); i++) {
			BookNote note = bookNotes.get(i);
			boolean startHasNote = isStartOfNote(wi1, note);
			boolean endHasNote = isEndOfNote(wi2, note);
			
			if (startHasNote || endHasNote) {
				return note;
			}
		}
		return result;
	}
	
}
