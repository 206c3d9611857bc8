/*
 * Text box for entering a PDF note. When a touch is released, non-empty text is passed to the
 * PdfNoteView's saveNote, then the box is cleared and hidden. Empty text hides the box, follows
 * the path chosen by menuType and shows a toast. setPdfNoteView has to be called first for either
 * path to reach the view; without it, only the hiding, keyboard dismissal and toast happen.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.android.widget.CxToast;
import com.gartetor.R;

public class TagEditorPdf extends LinearLayout {	
	
	public EditText tagText;
	
	public boolean newAdd;
	
	/**
	 * Kept so the keyboard service and the toast's string resource can be reached.
	 */
	public Context context;
	
	public PdfNoteView pdfNoteView;
	
    public TagEditorPdf(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		newAdd = false;
		LayoutInflater mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.tagedt_pdf, this);
        tagText = (EditText)findViewById(R.id.mTagText);
	}	
	
	public final void hideSoftInput(){
		InputMethodManager imm = (android.view.inputmethod.InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(),0);      
	}
	
	public boolean isNewAdd() {
		return newAdd;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{		
		// Only a release acts, but every action is still consumed by the return at the end.
		if (event.getAction()==MotionEvent.ACTION_UP)
		{		
			String text = tagText.getText().toString();
			// For empty text, menuType 0 brings the note menu back and menuType 1 passes the empty
			// text to setNoteText; other values do neither.
			if (text == null || "".equals(text)) {
				setVisibility(GONE);
				hideSoftInput();
				if(pdfNoteView!=null){
					if(pdfNoteView.menuType == 0){
						pdfNoteView.showNoteMenu(pdfNoteView.menuType);
					}else if(pdfNoteView.menuType == 1){
						pdfNoteView.setNoteText(text);
					}

				}
				
				Context context = this.context;
				CxToast.makeText(context, context.getResources().getString(R.string.tagedit_empty)).show();				
			}else{
				if(pdfNoteView != null){
					pdfNoteView.saveNote(text);
		        }
				hideSoftInput();
				// The box is cleared only after a successful save, so the next note starts empty.
				tagText.setText("");
				setVisibility(GONE);				
			}

		}
		return true;
	}

	public void setNewAdd(boolean newAdd) {
		this.newAdd = newAdd;
	}
	
	public void setPdfNoteView(PdfNoteView noteView) {
	        this.pdfNoteView = noteView;
    }

	
	/**
	 * A null text leaves the current text unchanged.
	 */
	public void setText(String text){
		if(text != null){
			tagText.setText(text);
		}else{
			return;
		}
	}
	
	 public void onZoomChanged(float offsetX, float offsetY, float zooming) {
	       
	}

	

}
