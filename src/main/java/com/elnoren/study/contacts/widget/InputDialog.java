/*
 * Dialog with a title, one text field with a clear icon, and optional OK and Cancel buttons. Both
 * constructors call initViews, which inflates the layout, caches the views in public fields and
 * wires one shared click listener to both buttons. The fluent setters relabel views, reveal them
 * and store DialogInterface listeners. ButtonClickListener invokes those listeners before
 * dismissing. show registers the dialog with PopupManager after displaying it.
 */
package com.elnoren.study.contacts.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.util.PopupManager;
import com.elnoren.core.util.StringUtils2;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

public class InputDialog extends Dialog {

	public TextView titleView;
	public Button cancelButton;
	public Button okButton;
	public EditText inputView;
	public LinearLayout contentLayout;

	public ImageView clearIcon;
	public DialogInterface.OnClickListener okListener;
	public DialogInterface.OnClickListener cancelListener;   
	public Context context;
	
	/**
	 * Uses the platform default dialog theme with the given cancel behaviour, unlike the
	 * single-argument constructor's custom style.
	 */
	public InputDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		initViews();
	}
	
	public InputDialog(Context context) {
		super(context, R.style.customer_dialog);
		this.context = context;
		initViews();
	}
	/**
	 * Returns the raw, untrimmed text, whereas the clear-icon logic trims before testing.
	 */
	public String getInputText()
	{
		return inputView.getText().toString();
	}
	/**
	 * Being final keeps subclasses from overriding a method that runs during construction. The
	 * views must be found here before any setter touches them.
	 */
	public final void initViews() {
		super.setContentView(R.layout.persongroup_dialog);
		// The title id comes from the contacts module's R class, while the other ids come from the
		// imported R.
		titleView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvTitle);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		okButton = (Button) findViewById(R.id.btnOk);
		contentLayout = (LinearLayout) findViewById(R.id.vContent);
		inputView = (EditText) findViewById(R.id.etContent);
		clearIcon = (ImageView) findViewById(R.id.ivDel);
		
		ButtonClickListener clickListener = new ButtonClickListener();
		cancelButton.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
		clearIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				// Emptying the text also fires afterTextChanged, which hides the icon.
				inputView.setText("");
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		inputView.addTextChangedListener(new TextWatcher() {  
            @Override    
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                      
            }        
            @Override    
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {        
            }        
            @Override    
            public void afterTextChanged(Editable s) {     
            	
                // Whitespace-only input counts as empty, so "  " hides the icon; typing any other
                // character shows it again.
                if (StringUtils2.isEmpty(s.toString().trim())) {
                	clearIcon.setVisibility(View.GONE);
                } else {  
                	
                	if (clearIcon.getVisibility() == View.GONE) {
                		
                		clearIcon.setVisibility(View.VISIBLE);
                	}
                }
            }        
        });
	}
	
	@NBSInstrumented
	public class ButtonClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v);
			// Listeners run before dismiss, so they can still read getInputText. A null listener
			// just closes the dialog.
			if (v.equals(okButton)) {
				if (okListener != null)
					okListener.onClick(InputDialog.this,
							DialogInterface.BUTTON_POSITIVE);
				dismiss();
			} else if (v.equals(cancelButton)) {
				if (cancelListener != null)
					cancelListener.onClick(InputDialog.this,
							DialogInterface.BUTTON_NEGATIVE);
				dismiss();
			} 
			NBSActionInstrumentation.onClickEventExit();
		}
		
	}

	public InputDialog setTitleRes(int resId) {
		titleView.setText(resId);
		// Either title setter forces the title view visible, whatever the layout set.
		titleView.setVisibility(View.VISIBLE);
		return this;
	}
	
	public InputDialog setTitleText(String text) {
		titleView.setText(text);
		titleView.setVisibility(View.VISIBLE);
		return this;
	}
	
	public InputDialog setHint(String text){
		// An empty hint keeps the current hint, but the input field is still made visible.
		if(!StringUtils2.isEmpty(text)){
			inputView.setHint(text);
		}
		inputView.setVisibility(View.VISIBLE);
		return this;
	}

	public InputDialog setNegativeButtonRes(
			int resId, DialogInterface.OnClickListener listener) {
		return setNegativeButton(null, resId, listener);
	}

	/**
	 * Text wins over resId: a non-null string is shown as given, and otherwise resId is looked up
	 * as a string resource.
	 */
	public final InputDialog setNegativeButton(String negativeButtonText, int resId,
			DialogInterface.OnClickListener listener) {
		cancelButton.setVisibility(View.VISIBLE);
		if (negativeButtonText != null) {
			cancelButton.setText(negativeButtonText);
		} else {
			cancelButton.setText(resId);
		}
		// Replaces any earlier listener. ButtonClickListener calls it with BUTTON_NEGATIVE.
		cancelListener = listener;
		return this;
	}

	public InputDialog setNegativeButtonText(
			String negativeButtonText, DialogInterface.OnClickListener listener) {
		// Passes 0 as resId because the text argument takes precedence.
		return setNegativeButton(negativeButtonText, 0, listener);
	}

	public InputDialog setPositiveButtonRes(int resId, DialogInterface.OnClickListener listener) {
		return setPositiveButton(null, resId, listener);
	}

	public final InputDialog setPositiveButton(String okButtonText, int resId,
			DialogInterface.OnClickListener listener) {
		okButton.setVisibility(View.VISIBLE);
		if (okButtonText != null) {
			okButton.setText(okButtonText);
		} else {
			okButton.setText(resId);
		}
		// Replaces any earlier listener. ButtonClickListener calls it with BUTTON_POSITIVE when OK
		// is tapped.
		okListener = listener;
		return this;
	}
	
	public InputDialog setPositiveButtonText(String okButtonText, DialogInterface.OnClickListener listener) {
		return setPositiveButton(okButtonText, 0, listener);
	}
	
	//在dialog被弹出的时候将弹出的dialog加入到弹出管理器中
			@Override
			public void show() {
				super.show();
				// The dialog is added only after super.show returns, so the manager holds dialogs
				// that have actually been shown.
				PopupManager.getInstance().add(this);
			}
}
