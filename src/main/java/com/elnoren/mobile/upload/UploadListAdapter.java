/*
 * Supplies upload entries to a list widget as UploadView rows inflated from book_upload_item. Each
 * bind passes the shared UploadActionListener to the row. A row is rebound only when it shows a
 * different upload id. A rebind clears the view, sets its title and click handling, registers it
 * with UploadManager for the new task's events, and shows the waiting state when that task is
 * queued.
 */
package com.elnoren.mobile.upload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.upload2.UploadManager;
import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.upload.entity.UploadFileInfo;

import java.util.ArrayList;
import java.util.List;

public class UploadListAdapter extends BaseAdapter {

	public Context context;
	public List<UploadFileInfo> books;
	public LayoutInflater inflater;
	public UploadCallbacks.UploadActionListener eventAdapter;
	public final String tag = UploadListAdapter.class.getSimpleName();

	public UploadListAdapter(Context context) {
		this.context = context;
		this.books = new ArrayList<UploadFileInfo>();
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int layout = R.layout.book_upload_item;
		if (convertView == null) {
			// Recycled rows are reused as they are and only fresh rows are inflated. bindView
			// casts the row, so the layout root must be an UploadView.
			convertView = inflater.inflate(layout, null);
		}
		bindView(convertView, context, position);
		return convertView;
	}

	public void bindView(View view, Context context, int position) {
		UploadFileInfo book = this.books.get(position);
		UploadView bookView = (UploadView) view;
		bookView.setEventAdapter(this.eventAdapter);
		UploadFileInfo bookInView = bookView.getBook();
		// A recycled row that already shows this upload id is not rebound, so it keeps its
		// progress display. A null book means a fresh row.
		if (bookInView == null || !book.getUpid().equals(bookInView.getUpid())) {
			bindBook(book, bookView);
		}
	}

	public final void bindBook(UploadFileInfo newBook, UploadView bookView) {
		UploadFileInfo prevBook = bookView.getBook();
		// Before the row switches entries, the view is passed to addTaskListener for its previous
		// task, but only while that task still exists.
		if (prevBook != null) {
			String bookId = prevBook.getUpid();
			if (UploadManager.hasTask(bookId)) {
					UploadManager.addTaskListener(bookId, bookView);
			}
		}
		
		bookView.reset();
		bookView.setBook(newBook);
		bookView.showTitle(newBook);
		bookView.setOnClickListener(bookView);
		
		String newBookId = String.valueOf(newBook.getUpid());
		LogFacade.createWriter().i(this.tag, "newBookId=" + newBookId);
		if (UploadManager.hasTask(newBookId)) {
				UploadManager.setTaskListener(newBookId, bookView);
		}
		// onWait posts MSG_WAITING, so a queued task shows its waiting label as soon as it is
		// bound.
		if (UploadManager.isWaiting(newBookId)) {
			bookView.onWait(newBookId);
		}
	}
	
	/**
	 * Stores the caller's list without copying it and sends no change notification.
	 */
	public void setBooks(List<UploadFileInfo> books) {
		this.books = books;
	}

	public List<UploadFileInfo> getBooks() {
		return books;
	}

	public void setEventAdapter(UploadCallbacks.UploadActionListener eventAdapter) {
		this.eventAdapter = eventAdapter;
	}
}
