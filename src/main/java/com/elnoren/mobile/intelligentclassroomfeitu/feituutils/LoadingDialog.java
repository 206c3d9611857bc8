/*
 * A modal dialog with a progress bar and a message that touches outside cannot dismiss, whose
 * window width is fitted to the message each time it is shown. The layout is inflated in the
 * constructor so setMessage can run before the dialog is created; onCreate installs it and binds
 * the views, and show resizes the window afterwards.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.feituutils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class LoadingDialog extends Dialog {

	public View contentView;
    public TextView contentText;
	public ProgressBar progressBar;
	public int loadingState;

	/** 绑定视图
     */
	public final void bindViews(View view){
		contentText = (TextView) view.findViewById(R.id.loading_content);
		progressBar=(ProgressBar) view.findViewById(R.id.loading_progress);
	}

	/**
	 * 设置窗口透明度
	 * 
	 * @param alpha
	 *            透明度
	 */
	public void setDimAmount(float alpha) {
		// Sets the alpha of the whole window, not the background dim.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.alpha = alpha;
		getWindow().setAttributes(layoutParams);
	}

	/**
	 * 构造函数
	 *
	 */
	public LoadingDialog(Context context) {
		this(context, R.style.dialogTheme);
		loadingState = 0;
	}

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        contentView = View.inflate(context, R.layout.feitu_loading_dialog, null);
        setCanceledOnTouchOutside(false);
    }

	public void setMessageRes(int msgId) {
		if (contentText == null) {
			contentText = contentView.findViewById(R.id.loading_content);
		}
		contentText.setText(msgId);
	}

	/**
	 * Finds the text view lazily because bindViews runs only in onCreate, which may not have
	 * happened yet.
	 */
	public void setMessage(String hint) {
		if (contentText == null) {
			contentText = contentView.findViewById(R.id.loading_content);
		}
		contentText.setText(hint);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		bindViews(contentView);
	}

	@Override
	public void show() {
		super.show();
		adjustWidth();
	}

	/**
	 * Width is the largest of the measured text width, the progress bar's measured width and the
	 * dp_50 minimum: text 120 px with bar 80 px gives 120. Returns early until the views are
	 * bound.
	 */
	public final void adjustWidth() {
		if (contentText == null || progressBar == null ||  contentText.getText() == null) {
			return ;
		}
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		int w = (int) contentText.getPaint().measureText(contentText.getText().toString());
		if(w<progressBar.getMeasuredWidth()){
			w=progressBar.getMeasuredWidth();
		}

		int minWidth = getContext().getResources().getDimensionPixelSize(R.dimen.dp_50);
		layoutParams.width = w < minWidth ? minWidth : w;
		getWindow().setAttributes(layoutParams);
	}
}
