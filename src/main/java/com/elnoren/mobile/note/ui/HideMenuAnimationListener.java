/*
 * Feeds a list view with a mixed list of notebooks and notes, building a notebook row or a note
 * row for each entry depending on its runtime type. Rows are reused when the recycled view has the
 * matching row class. Each row is then bound to the current state. That state is the choice-mode
 * flags, the selected-note and selected-notebook lists (matched by cid), the sort mode, and an
 * optional notebook row height and background colour. Callers change this state through the
 * setters and then call notifyDataSetChanged so visible rows are rebound.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.widget.MoveHeJiNoteBookItem;
import com.elnoren.mobile.note.widget.MoveHeJiNoteItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记与笔记本列表适配器
 */
public class HideMenuAnimationListener extends BaseAdapter{
	public Context context;
	/**
	 * Selection is tested by comparing cids, so these lists may hold different instances from the
	 * ones in items.
	 */
	public List<Note> selectedNotes = new ArrayList<Note>();
	public List<NoteBook> selectedNoteBooks = new ArrayList<NoteBook>();
	public DynamicNoteListener contentItemListener;
	public List<Parcelable> items;
	public NoteBook currentNoteBook;
	public boolean choiceModel;
	public List<Parcelable> selectedItems = new ArrayList<Parcelable>();
	public MoveHeJiNoteBookItem.OnNoteBookClickListener noteBookClickListener;
	public MoveHeJiNoteItem.OnNoteClickListener noteClickListener;
	public boolean canChooseNoteBook;
	
	/**
	 * getView treats 1 as showing the note sort icon and 2 as hiding it.
	 */
	public int sortMode;   //排序
	
	public boolean searchMode = false;
	/**
	 * Zero keeps the notebook row's own layout height, and an empty bgColor keeps its own
	 * background.
	 */
	public int noteBookHeight = 0;
	public String bgColor = "";
	
	public HideMenuAnimationListener(Context context) {
		super();
		this.context = context;
		// Starts empty so getCount returns 0 before setItems is called.
		this.items = new ArrayList<Parcelable>();
	}
	
	/**
	 * Linear scan by cid; the argument and its cid must be non-null because equals is called on
	 * them.
	 */
	public final boolean isNoteSelected(Note note) {
		if (null == selectedNotes) {
			return false;
		}
		for (Note n : selectedNotes) {
			if (note.getCid().equals(n.getCid())) {
				return true;
			}
		}
		return false;
	}

	public final boolean isNoteBookSelected(NoteBook noteBook) {
		if (null == selectedNoteBooks) {
			return false;
		}
		for (NoteBook nb : selectedNoteBooks) {
			if (noteBook.getCid().equals(nb.getCid())) {
				return true;
			}
		}
		return false;
	}
	
	public void setCanChooseNoteBook(boolean canChooseNoteBook) {
		this.canChooseNoteBook = canChooseNoteBook;
	}

	public void setChoiceModel(boolean choiceModel) {
		this.choiceModel = choiceModel;
	}

	public void setContentItemListener(DynamicNoteListener contentItemListener) {
		this.contentItemListener = contentItemListener;
	}
	
	public void setSelectedItems(List<Parcelable> selectedItems) {
		this.selectedItems = selectedItems;
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever items are reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Object o = getItem(position);
		if (o instanceof NoteBook) {
			// A recycled note row cannot show a notebook, so the view is only reused when it
			// already has the notebook row class.
			convertView = null != convertView && convertView instanceof MoveHeJiNoteBookItem ? convertView : new MoveHeJiNoteBookItem(this.context);
			MoveHeJiNoteBookItem noteBookItem = (MoveHeJiNoteBookItem) convertView;
			noteBookItem.setOnHeJiClickListener(noteBookClickListener);
			noteBookItem.setChoiceMode(choiceModel, canChooseNoteBook);
			final NoteBook data = (NoteBook) o;
			noteBookItem.setNoteBook(data);
			noteBookItem.setSortMode(this.sortMode);
			// The divider line is shown only when the following entry is also a notebook.
			noteBookItem.setLineVisible(isNextItemNoteBook(position));
			bindNoteBookItem(noteBookItem, data);
			return noteBookItem;
		} else if (o instanceof Note) {
			convertView = null != convertView && convertView instanceof MoveHeJiNoteItem ? convertView : new MoveHeJiNoteItem(this.context);
			MoveHeJiNoteItem noteItem = (MoveHeJiNoteItem)convertView;
			final Note data = (Note)o;
			noteItem.setChoiceModel(choiceModel);
			noteItem.setOnNoteHeJiClickListener(noteClickListener);
			noteItem.setNote(data);
			bindNoteItem(noteItem ,data);
			// Any other sortMode leaves the icon as the recycled row last had it.
			if(sortMode == 2) {
				noteItem.setSortIconVisible(false);
			} else if(sortMode == 1) {
				noteItem.setSortIconVisible(true);
			}
		}
		// An entry that is neither type returns the recycled view unchanged, which may be null.
		return convertView;
	}

	public boolean isNextItemNoteBook(int position) {
		// With three items, position 2 gives 2 >= 2 and returns false, so the last row never
		// reports a following notebook.
		if(position < 0 || position >= items.size() -1) {
			return false;
		}
		Parcelable parcelable = items.get(position + 1);
		if(parcelable != null && parcelable instanceof NoteBook) {
			return true;
		}
		return false;
	}
	
	public void setSelectedNotes(List<Note> selectedNotes) {
		this.selectedNotes = selectedNotes;
	}

	public void setSelectedNoteBooks(List<NoteBook> selectedNoteBooks) {
		this.selectedNoteBooks = selectedNoteBooks;
	}

	public void setCurrentNoteBook(NoteBook currentNoteBook) {
		this.currentNoteBook = currentNoteBook;
	}
	
	public void setNoteBookStyle(int height, String bgColor) {
		this.noteBookHeight = height;
		this.bgColor = bgColor;
	}
	
	public void setItems(List<Parcelable> items) {
		this.items = items;
	}

	public void setNoteBookClickListener(
			MoveHeJiNoteBookItem.OnNoteBookClickListener noteBookClickListener) {
		this.noteBookClickListener = noteBookClickListener;
	}

	public void setNoteClickListener(
			MoveHeJiNoteItem.OnNoteClickListener noteClickListener) {
		this.noteClickListener = noteClickListener;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public void setSearchMode(boolean searchMode) {
		this.searchMode = searchMode;
	}

	public void setSortMode(int sortMode) {
		this.sortMode = sortMode;
	}
	
	public final void bindNoteBookItem(MoveHeJiNoteBookItem noteBookView, NoteBook book) {
		// Notebooks get a checkbox only when choice mode is on and notebooks are choosable;
		// otherwise the box is hidden and made non-clickable.
		if (choiceModel && canChooseNoteBook) {

			noteBookView.checkContainer.setVisibility(View.VISIBLE);
			if (isNoteBookSelected(book)) {
				noteBookView.checkBox.setChecked(true);
			} else {
				noteBookView.checkBox.setChecked(false);
			}
			noteBookView.checkContainer.setClickable(true);
			
		} else {
			noteBookView.checkContainer.setVisibility(View.GONE);
			noteBookView.checkContainer.setClickable(false);
		}
		
		if (noteBookHeight > 0) {
			// The height is written into the existing params object, and only when the view
			// already has params.
			ViewGroup.LayoutParams params = noteBookView.contentLayout.getLayoutParams();
			if (params != null) {
				params.height = noteBookHeight;
			}
		}
		
		if (!TextUtils.isEmpty(bgColor)) {
			// bgColor must be a format Color.parseColor accepts, such as "#RRGGBB"; otherwise
			// parsing throws IllegalArgumentException during binding.
			noteBookView.itemContainer.setBackgroundColor(Color.parseColor(bgColor));
		}
	}
	
	public final void bindNoteItem(MoveHeJiNoteItem noteView,final Note note) {
		// Unlike notebooks, notes need only choice mode to show their checkbox.
		if (choiceModel) {

			noteView.checkContainer.setVisibility(View.VISIBLE);
			if (isNoteSelected(note)) {
				noteView.checkBox.setChecked(true);
			} else {
				noteView.checkBox.setChecked(false);
			}
			noteView.checkContainer.setClickable(true);
			
		} else {
			noteView.checkContainer.setVisibility(View.GONE);
			noteView.checkContainer.setClickable(false);
		}
	}
	
}
