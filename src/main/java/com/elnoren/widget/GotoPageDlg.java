/*
 * Shows a go-to-page dialog for the reader. The constructor takes the reader controller from the
 * hosting activity, which must implement PageModeCallback. showDialog builds an AlertDialog around
 * an inflated layout with a numeric field, whose TextWatcher removes the last typed character when
 * the number leaves the page range. The OK button parses the field again and, if the page lies
 * between startPage and pageCount, hands a PageInfo to the callback before dismissing.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.reader.bookreader.PageModeCallback;
import com.elnoren.reader.document.PageInfo;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class GotoPageDlg {
	private EditText inputPageNo;
	private Activity mActivity;
	private PageModeCallback mActionListener;
	private BookReaderController mBookReaderInfo;
	
	public GotoPageDlg(Activity activity){
		this.mActivity = activity;
		// The cast throws ClassCastException unless the activity implements PageModeCallback; the
		// controller fetched here is reused for every later range check.
		this.mActionListener = (PageModeCallback) activity;
		mBookReaderInfo = mActionListener.getReaderSettings();
	}
	
	TextWatcher mTextWatcher = new TextWatcher() {

		private int editStart;
		private int editEnd;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// Runs after each edit. Example with pageCount 120: typing 5 after "120" gives "1205" with
		// the cursor at 4, so the character before the cursor is deleted, leaving "120" with the
		// cursor at 3. Both editing the Editable and calling setText run this watcher again, and
		// the shorter text then passes. With the cursor at 0 or 1 nothing is removed, so a lone
		// "0" stays in the field.
		@Override
		public void afterTextChanged(Editable s) {
			if (s == null) return;
			
			    editStart = inputPageNo.getSelectionStart();
	            editEnd = inputPageNo.getSelectionEnd();
	            String text = s.toString().trim();
	            if(text==null||text.length()<=0){
	            	return;
	            }
	            int inputPageNo = 0;
	            try {
					inputPageNo = Integer.parseInt(text);
				} catch (NumberFormatException e) {
					CxToast.makeText(mActivity, R.string.input_page_no_error).show();
					return;
				}
				// 页码超出范围时删掉刚输入的字符
				if (inputPageNo > mBookReaderInfo.pageCount || inputPageNo<=0) {
					if(editStart>1&&editEnd>=editStart){
						s.delete(editStart - 1, editEnd);
						int tempSelection = editStart - 1;
						GotoPageDlg.this.inputPageNo.setText(s);
						GotoPageDlg.this.inputPageNo.setSelection(tempSelection);
						CxToast.makeText(mActivity,
								R.string.input_page_no_error).show();
					}
				}
		}
	};

	
	public void showDialog() {
		LayoutInflater factory = LayoutInflater.from(mActivity);
		final View textEntryView = factory.inflate(R.layout.goto_page, null);
		TextView content;
		content = ((TextView) textEntryView.findViewById(R.id.page_tip));
		content.setText(mActivity.getString(R.string.page_no_range).replace("{1}", mBookReaderInfo.startPage+"-"+mBookReaderInfo.pageCount));
		inputPageNo = ((EditText) textEntryView.findViewById(R.id.page_no));
		// The watcher is attached before the current page number is filled in, so that initial
		// text goes through the same check.
		inputPageNo.addTextChangedListener(mTextWatcher);
		
		String string = String.valueOf(mBookReaderInfo.currentPageInfo.pageNo);
		inputPageNo.setText(string);
		inputPageNo.setSelection(string.length());
		
		Dialog dialog = new AlertDialog(mActivity) {
			@Override
			public void onBackPressed() {
				this.dismiss();
			}

			@Override
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				this.setContentView(textEntryView);
				// Clearing this flag lets the soft keyboard appear for the EditText inside the
				// dialog.
				this.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				Button OKButton = (Button) findViewById(R.id.btnOK);
				Button CancelButton = (Button) findViewById(R.id.btnCancel);

				OKButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v);
						// Each early return calls onClickEventExit to stay paired with the enter
						// call above. Empty input keeps the dialog open, while an unparsable or
						// out-of-range number closes it after a toast.
						Editable pageNoEdit = inputPageNo.getText();
						if(pageNoEdit==null){
							NBSActionInstrumentation.onClickEventExit();
							return;
						}
						String pageNoStr = pageNoEdit.toString().trim();
						if(pageNoStr==null||pageNoStr.length()<=0){
							NBSActionInstrumentation.onClickEventExit();
		            		return;
		            	}
						int pageNo;
						try {
							pageNo = Integer.parseInt(pageNoStr);
						} catch (NumberFormatException e) {
							CxToast.makeText(getContext(), getContext().getString(R.string.input_page_no_error)).show();
							dismiss();
							NBSActionInstrumentation.onClickEventExit();
							return;
						}
						// Both bounds are inclusive here, whereas the watcher checks the lower end
						// against 1 instead of startPage.
						if(pageNo<=mBookReaderInfo.pageCount&&pageNo>=mBookReaderInfo.startPage){
							mActionListener.onPageInfoReady(new PageInfo(6,
									pageNo));
						}else{
							CxToast.makeText(getContext(), getContext().getString(R.string.input_page_no_error)).show();
						}
						dismiss();
						NBSActionInstrumentation.onClickEventExit();
					}
				});
				CancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v);
						dismiss();
						NBSActionInstrumentation.onClickEventExit();
					}
				});
			}
		};
		dialog.show();
		PopupManager.getInstance().addDialog(dialog);
	}
}
