/*
 * A delete-confirmation dialog whose message and click listener come from its Builder. onCreate
 * sets the layout and then calls bindViews, which wires the one listener to both the confirm and
 * the cancel view and fills in the message text.
 */
package com.elnoren.reader;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class DeleteConfirmDialog extends Dialog {

	public final String message;

	public final View.OnClickListener listener;

	public DeleteConfirmDialog(@NonNull Context context, Builder builder) {
		super(context, R.style.lib_reader_dialog_style);
		this.message = Builder.getMessage(builder);
		this.listener = Builder.getListener(builder);
	}

	/**
	 * findViewById only finds these views after setContentView has run, so this must be called
	 * after the layout is set, as onCreate does.
	 */
	public final void bindViews() {
		TextView confirmView = (TextView) findViewById(R.id.tv_confirm);
		TextView messageView = (TextView) findViewById(R.id.tv_message);
		TextView cancelView = (TextView) findViewById(R.id.tv_cancel);
		// Both buttons share one listener, so the handler has to tell them apart by the clicked
		// view's id. With a null listener, neither view gets a click handler from this code.
		if (listener != null) {
			confirmView.setOnClickListener(listener);
			cancelView.setOnClickListener(listener);
		}
		// A null or empty message leaves whatever text the layout already has.
		if (!TextUtils.isEmpty(message)) {
			messageView.setText(message);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_reader_delete_dialog);
		bindViews();
	}

	public static class Builder {

		public final Context context;

		public String message;

		public final View.OnClickListener listener;

		public Builder(Context context, View.OnClickListener listener) {
			this.context = context;
			this.listener = listener;
		}

		public DeleteConfirmDialog build() {
			return new DeleteConfirmDialog(context, this);
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTitle(String title) {
			return this;
		}

		public Builder setShowCancelButton(boolean have) {
			return this;
		}

		/**
		 * The constructor uses these static accessors to copy the builder's fields into the
		 * dialog's final fields.
		 */
		public static String getMessage(Builder builder) {
			return builder.message;
		}

		public static View.OnClickListener getListener(Builder builder) {
			return builder.listener;
		}
	}
}
