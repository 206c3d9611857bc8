/*
 * Edits the text of a single tag note. setTarget binds a TagLayer and loads its text into the box.
 * Releasing a touch inside the editor calls commitTitle, which writes the text back to the layer,
 * shows a shortened title on the layer, stores the layer's position and hides the keyboard. The
 * delete button hides the bound layer, returning it to its container's pool, and then notifies the
 * registered callback, so setTarget must come before delete is pressed.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class TagEditor extends LinearLayout {
	
	public NoteEditText tagText;  //标签文本编辑框
	public Button deleteButton;     //删除标签按钮
	
	public TagLayer tagLayer;
	public NoteContainer noteContainer;
	public boolean newAdd;
	
    public TagEditor(Context context) {
		super(context);
		initView();
	}
	
	public TagEditor(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}
	
	
	public final void hideSoftInput(){
		// Uses this view's window token, so the keyboard can only be dismissed while the editor is
		// attached to a window.
		InputMethodManager imm = (android.view.inputmethod.InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(),0);  
	}
	
	public void initView()
	{
		newAdd = false;
		// Inflating into this makes the layout's views children of the editor itself, so
		// findViewById below can reach them.
		LayoutInflater mInflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.tagedt, this);
		NoteEditText tag = (NoteEditText)findViewById(R.id.mTagText);
		tag.setLineColor(Color.rgb(179, 179, 179));
		tagText = tag;
		deleteButton = (Button)findViewById(R.id.btn_note_tag_del);
		deleteButton.setOnClickListener(deleteListener);	
	}

    /**
     * The instrumentation enter and exit calls bracket the handling, so both run for any view id.
     */
    public OnClickListener deleteListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            NBSActionInstrumentation.onClickEventEnter(v);
            switch (v.getId())
            {
                case R.id.btn_note_tag_del:
                    // The layer is hidden before the callback runs, so by the time onDelete is
                    // called the note has already been deleted through the parser and the layer
                    // recycled.
                    tagLayer.hide();
                    if (noteMenuAction != null)
                    {
                        noteMenuAction.onDelete();
                    }
                    break;
                default:
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
	
	public boolean isNewAdd() {
		return newAdd;
	}
	
	public void commitTitle()
	{
		// Without a bound layer there is nothing to commit, so the keyboard stays as it is.
		if(tagLayer == null)
			return;
		tagLayer.text = tagText.getText().toString();
		setTitle(tagLayer);
		tagLayer.updateBookPosition();
		hideSoftInput();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{		
		if (event.getAction()==MotionEvent.ACTION_UP)
		{			
			commitTitle();
		}
		// Returning true for every action means touches inside the editor never reach the views
		// below it.
		return true;
	}

	public void setNewAdd(boolean newAdd) {
		this.newAdd = newAdd;
	}

	public void setNoteContainer(NoteContainer noteContainer) {
		this.noteContainer = noteContainer;
	}
	

	
	
	public NoteView noteView;
	   public void setNoteView(NoteView noteView) {
	        this.noteView = noteView;
	    }
	
	public NoteEditCallback noteMenuAction;
	public void setNoteMenuAction(NoteEditCallback noteMenuAction) {
			this.noteMenuAction = noteMenuAction;
	}

	public void setTarget(TagLayer tag)
	{
		tagLayer = tag;
		tagText.setText(tag.text);
	}
	
	public void setTitle(TagLayer tl) {
		String title;
		String text=tl.text;
        // Example: "hello" has 5 characters and is shown unchanged, while "bookmark" becomes
        // "bookm ...". A null text throws here.
        if(text.length()<=5){
            title = text;
        }else{
            title = text.substring(0, 5) +" ...";
        }
        
        tl.tagText.setText(title);
    }
}
