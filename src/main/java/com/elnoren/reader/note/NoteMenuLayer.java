/*
 * Inflates a note's edit menu from a caller-chosen layout and ties its buttons and radio groups to
 * the NoteLayer given through setLayer. One shared click listener routes the buttons. They can
 * slide the color or line-width panel in over the menu buttons, hide the note, open a link-edit
 * dialog, or, for back, slide the buttons back in. Radio changes write a color or pen width into
 * the layer and re-sync the check marks. Every panel switch and every return ends in the
 * NoteEditCallback's onConfirm. setLayer must be called before any click or radio change, since
 * those paths use layer directly.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.core.util.PopupManager;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.HashMap;

import app.book.StatTracker;

public class NoteMenuLayer extends LinearLayout{
	
	public static final int MODE_MENU = 1;
	public static final int MODE_LINE = 2;
	
	public Button colorButton;
	public Button lineSizeButton;
	public Button deleteButton;
	public Button editLinkButton;
	public Button backButton;
	
	public View colorPanel;
	public View linePanel;
	
	public View colorSizePanel;
	public View menuButtons;
	
	public RadioGroup colorGroup;
	public RadioButton redRadio;
	public RadioButton greenRadio;
	public RadioButton yellowRadio;
	public RadioButton blueRadio;
	public RadioButton purpleRadio;
	
	public RadioGroup lineSizeGroup;
	public RadioButton thinRadio;
	public RadioButton mediumRadio;
	public RadioButton thickRadio;
	
	public NoteLayer layer;
	public NoteEditCallback menuAction;
	
	/**
	 * Only stored here and handed to each new NoteLinkEditDialog that showNoteLinkDialog builds.
	 */
	public HashMap<Integer, Integer> pageInfo;
	public int startPage;
	/**
	 * Kept so a tap while the last dialog is still showing does not open a second one.
	 */
	public NoteLinkEditDialog noteLinkDialog;
	
	/**
	 * Single handler for all five menu buttons, chosen by view id; an unmatched id does nothing
	 * but still passes through the enter/exit instrumentation calls.
	 */
	public OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v);
			int vId = v.getId();
			if(R.id.ibtn_note_color == vId){
				showColorPanel(layer,v);
			}else if(R.id.ibtn_line_size == vId){
				showLinePanel(layer,v);
			}else if(R.id.ibtn_del_note == vId){
				deleteNote(layer);
			}else if(R.id.ibtn_edit_link == vId){
				showNoteLinkDialog(layer);
			}else if(R.id.btn_note_menu_back == vId){
				showMenuButtons();
			}
			NBSActionInstrumentation.onClickEventExit();
		}
	};
	
	// Pen colors are semi-transparent ARGB values
	public RadioGroup.OnCheckedChangeListener colorListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each radio id maps to one fixed color constant, and setRadioCheckByColor maps the
			// same constants back to radios, so a new color has to be added in both places.
			if(checkedId == R.id.rb_note_color_red){
				setColor(-2130771968);
			}else if(checkedId == R.id.rb_note_color_grn){
				setColor(-2143944893);
			}else if(checkedId == R.id.rb_note_color_yel){
				setColor(-2130706688);
			}else if(checkedId == R.id.rb_note_color_blue){
				setColor(-2147483393);
			}else if(checkedId == R.id.rb_note_color_purple){
				setColor(-2132763137);
			}
		}
	};
	
	public RadioGroup.OnCheckedChangeListener lineSizeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The three radios map to pen widths 2, 5 and 10, matching the cases in
			// setRadioCheckByLineSize.
			if(checkedId == R.id.rb_note_line_size1){
				setLineSize(2);
			}else if(checkedId == R.id.rb_note_line_size2){
				setLineSize(5);
			}else if(checkedId == R.id.rb_note_line_size3){
				setLineSize(10);
			}
		}
	};
	
	/**
	 * Only X moves, in multiples of the view's own width. slideInAnim brings the panel in from one
	 * width to the right and slideOutAnim pushes the buttons one width left. slideInLeftAnim and
	 * slideOutRightAnim reverse that for the back button.
	 */
	public Animation slideInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, 
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
			Animation.RELATIVE_TO_SELF, 0.0f);
	public Animation slideOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, 
			Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
			Animation.RELATIVE_TO_SELF, 0.0f);
	public Animation slideInLeftAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, 
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
			Animation.RELATIVE_TO_SELF, 0.0f);
	
	public Animation slideOutRightAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, 
			Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
			Animation.RELATIVE_TO_SELF, 0.0f);
	
	public void setPageInfo(HashMap<Integer, Integer> pageInfo, int startPage){
		this.pageInfo = pageInfo;
		this.startPage = startPage;
	}
	/**
	 * 显示笔记链接的对话框.
	 */
	public final void showNoteLinkDialog(final NoteLayer layer) {
		// A dialog is built only when none exists or the last one is closed. Each new one is
		// loaded with the current page info and the layer's link.
		if(noteLinkDialog == null || !noteLinkDialog.isShowing()){
			NoteLinkAction noteLink = layer.getmNoteLink();
			noteLinkDialog = new NoteLinkEditDialog(getContext(), R.style.MyDialog);
			noteLinkDialog.setPageInfo(pageInfo, startPage);
			noteLinkDialog.setNoteLink(noteLink);
			noteLinkDialog.setOkListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v);
					// The layer's position is committed only when saveNoteLink reports success;
					// the dialog closes in both cases.
					if(noteLinkDialog.saveNoteLink()){
						layer.commitPosition();
					}
					noteLinkDialog.dismiss();
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			noteLinkDialog.setCancelListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v);
					noteLinkDialog.dismiss();
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			noteLinkDialog.setCanceledOnTouchOutside(true);
			noteLinkDialog.show();
			PopupManager.getInstance().addDialog(noteLinkDialog);
		}
	}
	/**
	 * Inflates layoutId with this view as the root, so the found views are children of this
	 * layout. Ids absent from the chosen layout give null, and bindListeners and the radio setters
	 * skip those.
	 */
	public NoteMenuLayer(Context context,int layoutId) {
		super(context);
		
		// View groups skip onDraw by default; clearing the flag lets this layout draw.
		this.setWillNotDraw(false);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menu = inflater.inflate(layoutId, this);
		
		menuButtons = menu.findViewById(R.id.note_menu_btns);
		colorButton = (Button)menu.findViewById(R.id.ibtn_note_color);
		lineSizeButton = (Button)menu.findViewById(R.id.ibtn_line_size);
		deleteButton = (Button)menu.findViewById(R.id.ibtn_del_note);
		editLinkButton = (Button)menu.findViewById(R.id.ibtn_edit_link);
		
		colorSizePanel = menu.findViewById(R.id.note_select_line_color_size);
		colorPanel = menu.findViewById(R.id.book_note_menu_color);
		linePanel = menu.findViewById(R.id.book_note_menu_line);
		backButton = (Button)menu.findViewById(R.id.btn_note_menu_back);
		
		colorGroup = (RadioGroup)menu.findViewById(R.id.rg_note_color);
		redRadio = (RadioButton)menu.findViewById(R.id.rb_note_color_red);
		greenRadio = (RadioButton)menu.findViewById(R.id.rb_note_color_grn);
		yellowRadio = (RadioButton)menu.findViewById(R.id.rb_note_color_yel);
		blueRadio = (RadioButton)menu.findViewById(R.id.rb_note_color_blue);
		purpleRadio = (RadioButton)menu.findViewById(R.id.rb_note_color_purple);
		
		lineSizeGroup = (RadioGroup)menu.findViewById(R.id.rg_note_line_size);
		thinRadio = (RadioButton)menu.findViewById(R.id.rb_note_line_size1);
		mediumRadio = (RadioButton)menu.findViewById(R.id.rb_note_line_size2);
		thickRadio = (RadioButton)menu.findViewById(R.id.rb_note_line_size3);
		
		bindListeners();
	}
	
	/**
	 * Shows the shared panel with only the color section. onConfirm is called while the panel is
	 * already visible. Then, over 400 ms, the panel slides in from the right while the buttons
	 * slide out to the left. The anchor argument is not read.
	 */
	public final void showColorPanel(NoteTool layer, View anchor){
		if(layer == null){
			return;
		}
		colorSizePanel.setVisibility(VISIBLE);
		colorPanel.setVisibility(VISIBLE);
		linePanel.setVisibility(GONE);
		StatTracker.trackAnnoChangeColor(getContext());
		if(menuAction != null){
			menuAction.onConfirm();
		}
		// slideOutAnim is shared with showLinePanel, so its listener is set again on every call.
		// The buttons go GONE only when the slide ends, so they stay visible while moving.
		slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				menuButtons.setVisibility(GONE);
			}
		});
		
		slideOutAnim.setDuration(400);
		slideInAnim.setDuration(400);
		colorSizePanel.startAnimation(slideInAnim);
		menuButtons.startAnimation(slideOutAnim);
	}

	/**
	 * Same sequence as showColorPanel, but only the line-width section is visible and the stat
	 * call comes after onConfirm.
	 */
	public final void showLinePanel(NoteTool layer, View anchor){
		if(layer == null){
			return;
		}
		colorSizePanel.setVisibility(VISIBLE);
		colorPanel.setVisibility(GONE);
		linePanel.setVisibility(VISIBLE);
		
		if(menuAction != null){
			menuAction.onConfirm();
		}
		StatTracker.trackAnnoChangeLine(getContext());
		
		slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				menuButtons.setVisibility(GONE);
			}
		});
		
		slideOutAnim.setDuration(400);
		slideInAnim.setDuration(400);
		colorSizePanel.startAnimation(slideInAnim);
		menuButtons.startAnimation(slideOutAnim);
	}
	
	
	/**
	 * Checks the radios that match the layer's current color and width. The listeners are already
	 * bound, so a change of check calls setColor or setLineSize with the value the layer already
	 * has. Re-checking a checked radio causes no callback, so this does not loop.
	 */
	public void setLayer(NoteLayer layer) {
		this.layer = layer;
		setRadioCheckByColor(this.layer.getColor());
		setRadioCheckByLineSize(this.layer.getPenWidth());
		// Type 6 layers show the link-edit button and hide the line-width button; every other type
		// shows the reverse.
		if(layer.type == 6) {
			if(editLinkButton != null){
				editLinkButton.setVisibility(View.VISIBLE);
			}
			if(lineSizeButton != null){
				lineSizeButton.setVisibility(View.GONE);
			}
		} else {
			if(editLinkButton != null){
				editLinkButton.setVisibility(View.GONE);
			}
			if(lineSizeButton != null){
				lineSizeButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void setNoteMenuAction(NoteEditCallback action){
		this.menuAction = action;
	}
	
	public NoteLayer getLayer(){
		return this.layer;
	}
	
	/**
	 * Writes the layer first, then moves the check mark. When reached from colorListener, that
	 * radio is already checked, so no second callback fires.
	 */
	public void setColor(int color){
		layer.setColor(color);
		if(colorGroup != null){
			setRadioCheckByColor(color);
		}
	}
	
	/**
	 * A color outside the five constants falls to default and leaves the current check as it was.
	 */
	public void setRadioCheckByColor(int color){
		switch (color) {
		case -2130771968:
			if(redRadio != null){
				redRadio.setChecked(true);
			}
			break;
			
		case -2147483393:
			if(blueRadio != null){
				blueRadio.setChecked(true);
			}
			break;
			
		case -2143944893:
			if(greenRadio != null){
				greenRadio.setChecked(true);
			}
			break;
			
		case -2132763137:
			if(purpleRadio != null){
				purpleRadio.setChecked(true);
			}
			break;
			
		case -2130706688:
			if(yellowRadio != null){
				yellowRadio.setChecked(true);
			}
			break;
			
		default:
			break;
		}
	}
	
	public void setLineSize(int lineSize){
		layer.setPenWidth(lineSize);
		setRadioCheckByLineSize(lineSize);
	}
	
	/**
	 * Widths other than 2, 5 and 10 leave the current check unchanged.
	 */
	public void setRadioCheckByLineSize(int lineSize){
		switch (lineSize) {
		case 10:
			if(thickRadio != null){
				thickRadio.setChecked(true);
			}
			break;
			
		case 5:
			if(mediumRadio != null){
				mediumRadio.setChecked(true);
			}
			break;
			
		case 2:
			if(thinRadio != null){
				thinRadio.setChecked(true);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Only views present in the inflated layout get listeners; missing ones are skipped.
	 */
	public final void bindListeners() {
		if(colorButton != null){
			colorButton.setOnClickListener(clickListener);
		}
		if(lineSizeButton != null){
			lineSizeButton.setOnClickListener(clickListener);
		}
		if(deleteButton != null){
			deleteButton.setOnClickListener(clickListener);
		}
		if(editLinkButton != null){
			editLinkButton.setOnClickListener(clickListener);
		}
		if(backButton != null){
			backButton.setOnClickListener(clickListener);
		}
	
		if(colorGroup != null){
			colorGroup.setOnCheckedChangeListener(colorListener);
		}
		
		if(lineSizeGroup != null){
			lineSizeGroup.setOnCheckedChangeListener(lineSizeListener);
		}
	}
	/**
	 * Hides the note at once with no confirmation, then lets the callback react.
	 */
	public final void deleteNote(NoteTool note) {
		note.hide();
		if(menuAction != null){
			menuAction.onDelete();
		}
	}
	
	/**
	 * Reverse of the panel switch: the buttons become visible at once and slide in from the left
	 * while the panel slides out to the right over 400 ms. The panel goes GONE and onConfirm runs
	 * only when that slide ends, so the popup is placed around the final content.
	 */
	public final void showMenuButtons() {
		menuButtons.setVisibility(VISIBLE);
		slideOutRightAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				colorSizePanel.setVisibility(GONE);
				if(menuAction != null){
					menuAction.onConfirm();
				}
			}
		});
		
		slideInLeftAnim.setDuration(400);
		slideOutRightAnim.setDuration(400);
		menuButtons.startAnimation(slideInLeftAnim);
		colorSizePanel.startAnimation(slideOutRightAnim);
	}
}
