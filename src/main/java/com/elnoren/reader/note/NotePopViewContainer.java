/*
 * Hosts note overlays and tracks which note is selected and the popup that edits it.
 * setSelectedNote commits and deselects the previous note and closes its popup before taking the
 * new one. updateMenu then opens a NoteMenuLayer for NoteLayer notes or a TagEditor for others,
 * inside a TrianglePopup that is reused until dismissPopup drops it. As the menus'
 * NoteEditCallback, the container repositions the popup on confirm and clears the selection on
 * delete. A separate preview image is placed clamped to the container's bounds.
 */
package com.elnoren.reader.note;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.reader.TrianglePopup;
import com.gartetor.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class NotePopViewContainer extends RelativeLayout implements NoteEditCallback{
	public Context context;
	public NoteView noteView;

	public NoteTool selectedNote;
	public TrianglePopup popupHelper;
	public TagEditor tagEditor;
	public NoteMenuLayer menuLayer;
	public DynamicImageView previewImage;

	public List<NoteTool> noteList;

	/**
	 * Given in dp and converted to pixels in the constructor, so later code treats them as pixels.
	 */
	public int verticalGap = 20;
	public int topMargin = 30;
	public int bottomMargin = 65;

	public HashMap<Integer, Integer> pageInfo;
	public int startPage;

	public NotePopViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		verticalGap = (int) DimensionUtils.dpToPx(context, verticalGap);
		topMargin = (int) DimensionUtils.dpToPx(context, topMargin);
		bottomMargin = (int) DimensionUtils.dpToPx(context, bottomMargin);

		previewImage = new DynamicImageView(this.context);
		previewImage.setSize((int) DimensionUtils.dpToPx(context, 140), (int) DimensionUtils.dpToPx(context, 64));
		LayoutParams layoutParams = new LayoutParams(1, 1);
		previewImage.setLayoutParams(layoutParams);
		previewImage.setBackgroundResource(R.drawable.note_zone_bitmap_bg);
		previewImage.setPadding(2, 2, 2, 2);
		addView(previewImage);

		noteList = new LinkedList<NoteTool>();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While noteView.noteStyle is 0 and a note is selected, a down touch that reaches the
		// container only clears the selection and consumes the event. noteView must be set before
		// the first touch.
		if(event.getAction() == MotionEvent.ACTION_DOWN && noteView.noteStyle == 0){
			if(selectedNote != null){
				setSelectedNote(null);
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	public void hidePreview(){
		previewImage.setVisibility(View.GONE);
	}

	// 显示预览图
	public void showPreview(Bitmap bitmap, int centerX, int bottomY){
		previewImage.setVisibility(View.VISIBLE);
		previewImage.setImageBitmap(bitmap);
		// Centers the image on centerX, clamped to the container edges. Example: with an image 140
		// px wide, a container 1080 px wide and centerX 1050, 1050+70 > 1080, so left = 940.
		int left = 0;
		if(centerX - previewImage.getmWidth() / 2 < 0){
			left = 0;
		}else{
			if(centerX + previewImage.getmWidth() / 2 > this.getWidth()){
				left = this.getWidth() - previewImage.getmWidth();
			}else{
				left = centerX - previewImage.getmWidth() / 2;
			}
		}

		// Goes verticalGap above bottomY unless its top would then be above topMargin, in which
		// case it goes verticalGap below bottomY.
		int top = 0;
		if(bottomY - previewImage.getmHeight() - verticalGap < topMargin){
			top = bottomY + verticalGap;
		}else{
			top = bottomY - (verticalGap + previewImage.getmHeight());
		}
		previewImage.setPosition(left, top);
	}

	public boolean isPopupShowing() {
		return popupHelper != null && popupHelper.isShowing();
	}

	/**
	 * Passing null only deselects. Passing the note that is already selected commits it, deselects
	 * it, then calls clear and selects it again.
	 */
	public void setSelectedNote(NoteTool layer) {
		if (selectedNote != null) {
			selectedNote.commit();
			selectedNote.setSelected(false);
			dismissPopup();
		}

		selectedNote = layer;

		if (layer != null) {
			selectedNote = layer;
			selectedNote.clear();
			selectedNote.setSelected(true);
		}
	}

	public void setmNoteView(NoteView mNoteView) {
		this.noteView = mNoteView;
	}

	public NoteView getmNoteView() {
		return noteView;
	}

	/**
	 * OK hides the note and clears the selection; Cancel only closes. The caller must show the
	 * returned dialog.
	 */
	public Dialog createDeleteDialog(String message, final NoteTool note){
		Dialog dlg = new AlertDialog.Builder(context).setTitle(R.string.note_alert)
				.setMessage(message).setPositiveButton(R.string.note_ok,
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
								note.hide();
								setSelectedNote(null);
							}
						}
						).setNegativeButton(R.string.note_cancle, null).create();
		return dlg;
	}

	/**
	 * The tag editor's title is committed and the editor dropped, so the next showTagEditor builds
	 * a new one. popupHelper is always nulled, so the next menu builds a new TrianglePopup.
	 */
	public void dismissPopup(){
		if(popupHelper != null){
			popupHelper.dismiss();
		}
		if(tagEditor != null){
			tagEditor.commitTitle();
			tagEditor = null;
		}
		popupHelper = null;
	}

	public void setPageInfo(HashMap<Integer, Integer> pageInfo, int startPage){
		this.pageInfo = pageInfo;
		this.startPage = startPage;
	}

	public void showNoteMenu(NoteLayer layer){
		// Types 1 and 4 use the high-light layout, 3 and 5 layout b, and every other type layout
		// a. A new NoteMenuLayer is built on each call.
		if(layer.type == 4 || layer.type == 1){
			menuLayer = new NoteMenuLayer(context, R.layout.book_note_menu_popup_high_light);
		}else if(layer.type == 3 || layer.type == 5){
			menuLayer = new NoteMenuLayer(context, R.layout.book_note_menu_popup_b);
		}else{
			menuLayer = new NoteMenuLayer(context, R.layout.book_note_menu_popup_a);
		}
		menuLayer.setLayer(layer);
		menuLayer.setNoteMenuAction(this);
		menuLayer.setPageInfo(this.pageInfo, this.startPage);
		// Consuming every touch keeps touches on the menu from reaching the container's own
		// onTouchEvent, which would clear the selection.
		menuLayer.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, android.view.MotionEvent event) {
				return true;
			}
		});
		if(popupHelper == null){
			popupHelper = new TrianglePopup(this, menuLayer);
		}else{
			popupHelper.setContentView(menuLayer);
		}
		popupHelper.setContentBackground(R.drawable.read_popup_content_bg_white);
		popupHelper.setArrowImage(R.drawable.read_popup_arrow_down_white);
		popupHelper.show(layer);
	}

	public void showTagEditor(TagLayer layer){
		if(tagEditor == null){
			tagEditor = new TagEditor(context);
			tagEditor.setNoteMenuAction(this);
		}
		tagEditor.setTarget(layer);
		if(popupHelper == null){
			popupHelper = new TrianglePopup(this, tagEditor);
		}else{
			popupHelper.setContentView(tagEditor);
		}
		popupHelper.setContentBackground(R.drawable.read_popup_content_bg_white);
		popupHelper.setArrowImage(R.drawable.read_popup_arrow_down_white);
		popupHelper.show(layer);
	}

	/**
	 * x and y are not read. noteList is emptied on every call, even when nothing is selected. With
	 * touchToShow the selected note's popup opens, otherwise it closes; any note that is not a
	 * NoteLayer is cast to TagLayer.
	 */
	public void updateMenu(int x, int y, boolean touchToShow){
		if(noteList != null){
			noteList.clear();
		}

		if(selectedNote == null){
			return;
		}

		if(touchToShow){
			if(selectedNote instanceof NoteLayer){
				showNoteMenu((NoteLayer)selectedNote);
			}else{
				showTagEditor((TagLayer)selectedNote);
			}
		}else{
			dismissPopup();
		}
	}

	@Override
	public void onConfirm() {
		if(popupHelper != null && selectedNote != null){
			popupHelper.positionAtAnchor((View) selectedNote);
		}
	}

	@Override
	public void onDelete() {
		if(popupHelper != null){
			popupHelper.dismiss();
			setSelectedNote(null);
		}
	}

	@Override
	public void onColorChange(int selectedColor) {

	}

	@Override
	public void onTypeChange(int type) {

	}
}
