/*
 * Builds several note-screen popup menus that share one adapter class and dispatch taps by string
 * resource id. Each create method first assigns a new array of string ids to the menuItems field,
 * then constructs a NoteMenuAdapter that captures that array, so the assignment must come before
 * the adapter is created. Each row shows the string for its id and reports that id as its item id.
 * Each click handler compares that id with the resource ids it knows to choose a callback on
 * NoteMenuListener, or on NoteMoveListener for the move menu; both listeners are read at tap time.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.NoteBook;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class NoteMenuPopup {

	/**
	 * Receives taps from every menu built here except the move menu; while it is null, taps do
	 * nothing and the window stays open.
	 */
	private NoteMenuListener menuListener;
	private NoteMoveListener moveListener;
	/**
	 * Overwritten by each builder. Its order sets the row order, and each entry serves as both the
	 * row label and the id that the click handler receives.
	 */
	private int[] menuItems;

	public NoteMenuPopup() {}

	public PopupWindow createNoteMenu(final Context context, boolean isShowBatchEdit) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
		Resources resources = context.getResources();
		menuItems = new int[] { com.elnoren.mobile.R.string.pcenter_notes_my_createfolder,
				com.elnoren.mobile.R.string.pcenter_notes_my_reorder };
		// 104 dp, narrower than the 112 dp used by most menus here; at a density of 3.0 this is
		// 312 px.
		int menuWidth = (int) DimensionUtils.dpToPx(context, 104.0F);
		final PopupWindow popupWindow = new PopupWindow(contentView, menuWidth, LayoutParams.WRAP_CONTENT);

		ListView listView = (ListView) contentView.findViewById(com.elnoren.mobile.R.id.listView);
		listView.setAdapter(new NoteMenuAdapter());
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				if (menuListener != null) {
					// id is the tapped row's string resource id, taken from
					// NoteMenuAdapter.getItemId, so a match picks the callback no matter where the
					// row sits in the list.
					if (id == com.elnoren.mobile.R.string.pcenter_notes_my_createfolder) {
						menuListener.createFolder();
					} else if (id == com.elnoren.mobile.R.string.pcenter_notes_my_note) {
						menuListener.openNotes();
					} else if (id == com.elnoren.mobile.R.string.pcenter_notes_my_reorder) {
						menuListener.reorderNotes();
					} else if (id == com.elnoren.mobile.R.string.pcenter_notes_new_richtext) {
						menuListener.createRichText();
					} else if (id == com.elnoren.mobile.R.string.pcenter_notes_my_label) {
						menuListener.createLabel();
					}
					// Dismissal happens for any tap while a listener is set, including a tap whose
					// id matches none of the branches above.
					popupWindow.dismiss();
				}
				NBSActionInstrumentation.onItemClickExit();
			}
		});
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		return popupWindow;
	}

	public PopupWindow createMoveMenu(final Context context) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
		// Two rows, moving a note and then moving a unit; this replaces the shared list before the
		// adapter below captures it.
		menuItems = new int[] { com.elnoren.mobile.R.string.note_PresstoMove,
				com.elnoren.mobile.R.string.note_unit_PresstoMove };
		// Swaps in a different container background for this menu only; the other builders leave
		// the layout's own background in place.
		contentView.findViewById(com.elnoren.mobile.R.id.container)
				.setBackgroundResource(R.drawable.bg_pw_menu3);
		int menuWidth = (int) DimensionUtils.dpToPx(context, 112.0F);
		final PopupWindow popupWindow = new PopupWindow(contentView, menuWidth, LayoutParams.WRAP_CONTENT);

		ListView listView = (ListView) contentView.findViewById(com.elnoren.mobile.R.id.listView);
		listView.setAdapter(new NoteMenuAdapter());
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				// Move taps go to moveListener, not menuListener, so this menu responds only after
				// setMoveListener has been called.
				if (moveListener != null) {
					if (id == com.elnoren.mobile.R.string.note_PresstoMove) {
						moveListener.moveNote();
					} else if (id == com.elnoren.mobile.R.string.note_unit_PresstoMove) {
						moveListener.moveUnit();
					}
					popupWindow.dismiss();
				}
				NBSActionInstrumentation.onItemClickExit();
			}
		});
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		return popupWindow;
	}

	public PopupWindow createContextMenu(final Context context, boolean canCreateFolder, boolean isShareToSomeOne,
			boolean isFirstLevel, NoteBook noteBook, boolean isShowBatchEdit) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
		// Selects one of twelve row lists from the flags. Share-range appears only for a shared,
		// first-level item; create-folder appears only when canCreateFolder is set; reorder
		// appears only when isShowBatchEdit is set; transfer and subject appear in every case. For
		// example, shared, cannot create, first level and no batch edit gives transfer, subject
		// and share-range, which is three rows.
		if (isShareToSomeOne) {
			if (canCreateFolder) {
				if (isFirstLevel) {
					if (isShowBatchEdit) {
						menuItems = new int[] { com.elnoren.mobile.R.string.pcenter_notes_share_range,
								com.elnoren.mobile.R.string.pcenter_notes_my_createfolder,
								com.elnoren.mobile.R.string.pcenter_notes_my_reorder,
								com.elnoren.mobile.R.string.create_folder_subject,
								com.elnoren.mobile.R.string.menu_group_list_transfer };
					} else {
						menuItems = new int[] { com.elnoren.mobile.R.string.pcenter_notes_share_range,
								com.elnoren.mobile.R.string.pcenter_notes_my_createfolder,
								com.elnoren.mobile.R.string.create_folder_subject,
								com.elnoren.mobile.R.string.menu_group_list_transfer };
					}
				} else {
					if (isShowBatchEdit) {
						menuItems = new int[] { com.elnoren.mobile.R.string.pcenter_notes_my_createfolder,
								com.elnoren.mobile.R.string.pcenter_notes_my_reorder,
								com.elnoren.mobile.R.string.create_folder_subject,
								com.elnoren.mobile.R.string.menu_group_list_transfer };
					} else {
						menuItems = new int[] { com.elnoren.mobile.R.string.pcenter_notes_my_createfolder,
								com.elnoren.mobile.R.string.create_folder_subject,
								com.elnoren.mobile.R.string.menu_group_list_transfer };
					}
				}
			} else {
				if (isFirstLevel) {
					if (isShowBatchEdit) {
						menuItems = new int[] { com.elnoren.mobile.R.string.pcenter_notes_my_reorder,
								com.elnoren.mobile.R.string.menu_group_list_transfer,
								com.elnoren.mobile.R.string.create_folder_subject,
								com.elnoren.mobile.R.string.pcenter_notes_share_range };
					} else {
						menuItems = new int[] { com.elnoren.mobile.R.string.menu_group_list_transfer,
								com.elnoren.mobile.R.string.create_folder_subject,
								com.elnoren.mobile.R.string.pcenter_notes_share_range };
					}
				} else {
					if (isShowBatchEdit) {
						menuItems = new int[] { com.elnoren.mobile.R.string.pcenter_notes_my_reorder,
								com.elnoren.mobile.R.string.menu_group_list_transfer,
								com.elnoren.mobile.R.string.create_folder_subject };
					} else {
						menuItems = new int[] { com.elnoren.mobile.R.string.menu_group_list_transfer,
								com.elnoren.mobile.R.string.create_folder_subject };
					}
				}
			}
		} else {
			// The unshared side ignores isFirstLevel, so its four lists are the same as the
			// shared, not-first-level ones.
			if (canCreateFolder) {
				if (isShowBatchEdit) {
					menuItems = new int[] { com.elnoren.mobile.R.string.pcenter_notes_my_createfolder,
							com.elnoren.mobile.R.string.pcenter_notes_my_reorder,
							com.elnoren.mobile.R.string.create_folder_subject,
							com.elnoren.mobile.R.string.menu_group_list_transfer };
				} else {
					menuItems = new int[] { com.elnoren.mobile.R.string.pcenter_notes_my_createfolder,
							com.elnoren.mobile.R.string.create_folder_subject,
							com.elnoren.mobile.R.string.menu_group_list_transfer };
				}
			} else {
				if (isShowBatchEdit) {
					menuItems = new int[] { com.elnoren.mobile.R.string.pcenter_notes_my_reorder,
							com.elnoren.mobile.R.string.menu_group_list_transfer,
							com.elnoren.mobile.R.string.create_folder_subject };
				} else {
					menuItems = new int[] { com.elnoren.mobile.R.string.menu_group_list_transfer,
							com.elnoren.mobile.R.string.create_folder_subject };
				}
			}
		}
		int menuWidth = (int) DimensionUtils.dpToPx(context, 112.0F);
		final PopupWindow popupWindow = new PopupWindow(contentView, menuWidth, LayoutParams.WRAP_CONTENT);

		ListView listView = (ListView) contentView.findViewById(com.elnoren.mobile.R.id.listView);
		listView.setAdapter(new NoteMenuAdapter());
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				if (menuListener != null) {
					// Matching by id keeps each callback correct even though transfer and subject
					// swap order between the canCreateFolder lists and the others.
					if (com.elnoren.mobile.R.string.pcenter_notes_my_createfolder == id) {
						menuListener.createFolder();
					} else if (com.elnoren.mobile.R.string.menu_group_list_transfer == id) {
						menuListener.moveToGroup();
					} else if (com.elnoren.mobile.R.string.create_folder_subject == id) {
						menuListener.createFolderSubject();
					} else if (com.elnoren.mobile.R.string.pcenter_notes_my_reorder == id) {
						menuListener.reorderNotes();
					} else if (id == com.elnoren.mobile.R.string.pcenter_notes_share_range) {
						menuListener.shareRange();
					}
					popupWindow.dismiss();
				}
				NBSActionInstrumentation.onItemClickExit();
			}
		});
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		return popupWindow;
	}

	public PopupWindow createFolderMenu(final Context context) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
		// A single-row menu; while a listener is set, any tap dismisses it after the id check.
		menuItems = new int[] { com.elnoren.mobile.R.string.pcenter_notes_my_createfolder };
		int menuWidth = (int) DimensionUtils.dpToPx(context, 112.0F);
		final PopupWindow popupWindow = new PopupWindow(contentView, menuWidth, LayoutParams.WRAP_CONTENT);

		ListView listView = (ListView) contentView.findViewById(com.elnoren.mobile.R.id.listView);
		listView.setAdapter(new NoteMenuAdapter());
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				if (menuListener != null) {
					if (id == com.elnoren.mobile.R.string.pcenter_notes_my_createfolder) {
						menuListener.createFolder();
					}
					popupWindow.dismiss();
				}
				NBSActionInstrumentation.onItemClickExit();
			}
		});
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		return popupWindow;
	}

	public PopupWindow createTrashItemMenu(final Context context) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
		// The two ids come from different R classes, and the handler below compares each id
		// against the same class it came from, so the labels and the dispatch stay consistent.
		menuItems = new int[] { com.elnoren.mobile.R.string.common_reback, R.string.common_delete };
		// 76 dp, the narrowest menu here; at a density of 2.0 this is 152 px.
		int menuWidth = (int) DimensionUtils.dpToPx(context, 76.0F);
		final PopupWindow popupWindow = new PopupWindow(contentView, menuWidth, LayoutParams.WRAP_CONTENT);

		ListView listView = (ListView) contentView.findViewById(com.elnoren.mobile.R.id.listView);
		listView.setAdapter(new NoteMenuAdapter());
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				if (menuListener != null) {
					if (id == com.elnoren.mobile.R.string.common_reback) {
						menuListener.restoreNote();
					} else if (id == R.string.common_delete) {
						menuListener.deleteNote();
					}
					popupWindow.dismiss();
				}
				NBSActionInstrumentation.onItemClickExit();
			}
		});
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		return popupWindow;
	}

	public PopupWindow createRecycleBinMenu(final Context context) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
		// Reorder comes first and clear second; because dispatch goes by id, the handler can test
		// them in the opposite order without changing which callback runs.
		menuItems = new int[] { com.elnoren.mobile.R.string.pcenter_notes_my_reorder,
				com.elnoren.mobile.R.string.pcenter_notes_clear_recyclebin };
		int menuWidth = (int) DimensionUtils.dpToPx(context, 104.0F);

		// 创建一个PopuWidow对象
		final PopupWindow popupWindow = new PopupWindow(contentView, menuWidth, LayoutParams.WRAP_CONTENT);

		ListView listView = (ListView) contentView.findViewById(com.elnoren.mobile.R.id.listView);
		listView.setAdapter(new NoteMenuAdapter());
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				if (menuListener != null) {
					if (id == com.elnoren.mobile.R.string.pcenter_notes_clear_recyclebin) {
						menuListener.clearRecycleBin();
					} else if (id == com.elnoren.mobile.R.string.pcenter_notes_my_reorder) {
						menuListener.reorderNotes();
					}
					popupWindow.dismiss();
				}
				NBSActionInstrumentation.onItemClickExit();
			}
		});
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		return popupWindow;
	}

	/**
	 * Keeps the outer menuItems array that the enclosing instance holds when the adapter is
	 * created, so a later builder call does not change its rows.
	 */
	private class NoteMenuAdapter extends BaseAdapter {

		private final int[] items = menuItems;

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the resource id boxed as an Integer, not the resolved text.
			return items[position];
		}

		// The string resource id doubles as the item id used for click dispatch.
		@Override
		public long getItemId(int position) {
			// An int resource id widens to long without changing its value, so the handlers'
			// comparisons against int constants match exactly.
			return items[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view keeps its old background, color and text, so all three are
			// reapplied on every call.
			if (null == convertView) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_popupwindow_item, null);
			}
			TextView text = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_item);
			// The background and text color are looked up through NightModeHelper on each bind, so
			// a row takes whichever skin is active when it is drawn.
			convertView.findViewById(com.elnoren.mobile.R.id.container).setBackgroundResource(
					NightModeHelper.getSkinResId(parent.getContext(), R.drawable.selector_list_item));
			text.setTextColor(NightModeHelper.getSkinColor(parent.getContext(),
					com.elnoren.mobile.R.color.CommentTextColor));
			// setText with an int resolves a string resource, so the array must hold string ids
			// only.
			text.setText(items[position]);
			return convertView;
		}

	}

	/**
	 * A single implementation can serve all five builders that report here, and each builder's
	 * handler calls only the methods for the ids it compares.
	 */
	public interface NoteMenuListener {
		void moveToGroup();

		void openNote();

		void createFolder();

		void openNotes();

		void deleteNote();

		void restoreNote();

		void clearRecycleBin();

		void shareRange();

		void reorderNotes();

		void createFolderSubject();

		void createRichText();

		void createLabel();

	}

	public interface NoteMoveListener {
		void moveNote();

		void moveUnit();
	}

	/**
	 * Takes effect for move menus this instance has already built, because their handlers read the
	 * field when a tap arrives.
	 */
	public void setMoveListener(NoteMoveListener changedListener) {
		this.moveListener = changedListener;
	}

	/**
	 * Replaces the target for every non-move menu already built by this instance, for the same
	 * tap-time reason.
	 */
	public void setMenuListener(NoteMenuListener listener) {
		this.menuListener = listener;
	}

}
