/*
 * Lists the entries of a directory as ImportFileInfo progress updates so a listener can show them
 * for import. Entries pass through fileFilter, are optionally sorted by comparator, and hidden
 * entries and paths containing "ssreader/online_cache" are dropped. Directories are either scanned
 * recursively, when depthFirst is set, or reported with a count of their filtered children. Files
 * are checked against the DAOs for an existing import only when the filter is a BookFileFilter, so
 * shelfDao and bookDao must be set in that case.
 */
package com.elnoren.bookshelf.imports;

import android.content.Context;

import com.elnoren.dao.BookDao;
import com.elnoren.dao.ShelfDao;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

import app.book.BookUtils;

public class FileScanTask extends MyAsyncTask<String, ImportFileInfo, Void> {
	public Context context;
	public TaskListener listener;
	public FileFilter fileFilter;
	public Comparator<File> comparator;
	public ShelfDao shelfDao;
	public BookDao bookDao;
	/**
	 * When true, subdirectories are walked recursively. When false, only the given directory is
	 * listed and each subdirectory carries a child count.
	 */
	public boolean depthFirst = false;

	public FileScanTask(Context ctx) {
		// Only the application context is kept, so the task does not hold on to the caller's
		// context.
		context = ctx.getApplicationContext();
	}

	public void setShelfDao(ShelfDao shelfDao) {
		this.shelfDao = shelfDao;
	}

	public void setBookDao(BookDao bookDao) {
		this.bookDao = bookDao;
	}

	public Comparator<File> getComparator() {
		return comparator;
	}

	public void setComparator(Comparator<File> comparator) {
		this.comparator = comparator;
	}

	public FileFilter getFileFilter() {
		return fileFilter;
	}

	public void setFileFilter(FileFilter fileFilter) {
		this.fileFilter = fileFilter;
	}

	public TaskListener getListener() {
		return listener;
	}

	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	public void setDepthFirst(boolean isDFS) {
		this.depthFirst = isDFS;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	public Void doInBackground(String... params) {
		// Only the first parameter is used as the scan root, and execute must receive at least
		// one.
		String root = params[0];
		File file = new File(root);
		scanDirectory(file);
		return null;
	}

	public final void scanDirectory(File root) {
		// A null fileFilter lists every entry. A null result, for example for an unreadable or
		// non-directory root, ends the scan silently.
		File[] files = root.listFiles(fileFilter);
		if (null == files)
			return;

		if (comparator != null) {
			Arrays.sort(files, 0, files.length, comparator);
		}

		for (File file : files) {
			// Cancellation is checked before each entry, so recursive calls stop early as well.
			boolean cancelled = isCancelled();
			if (cancelled) {
				break;
			}
			String path = file.getAbsolutePath();
			if (!isOnlineCache(path)) {
				if (!file.isHidden()) {
					ImportFileInfo fileInfo = new ImportFileInfo(
							file.getAbsolutePath());

					if (file.isDirectory()) {
						// The recursive call runs before this directory is published, so in
						// depth-first mode a directory is reported after all of its contents.
						if (depthFirst) {
							scanDirectory(file);
						} else {
							File[] subFiles = file.listFiles(fileFilter);
							if (null != subFiles) {
								fileInfo.setChildCount(subFiles.length);
							}
						}
					} else {
						// The shelf lookup happens only with BookFileFilter, so with any other
						// filter files are never flagged as imported.
						if (fileFilter instanceof BookFileFilter) {
							if (isImported(file)) {
								fileInfo.setImported(true);
							}
						}
					}
					publishProgress(fileInfo);
				}
			}
		}
	}

	/**
	 * Checks whether the file is already in the bookshelf.
	 */
	public final boolean isImported(File file) {
		// A pdz or pdzx file lying in the book folder for its base name is looked up by that name
		// as an ssid in shelfDao. Every other file, and any NumberFormatException, falls back to a
		// lookup of the absolute path in bookDao.
		String filename = file.getName();
		try {
			if (filename.toLowerCase().lastIndexOf(".pdzx") > -1
					|| filename.toLowerCase().lastIndexOf(".pdz") > -1) { // pdz/pdzx inside their book folder are looked up by ssid
				String idString = null;
				if (filename.toLowerCase().lastIndexOf(".pdzx") > -1) {
					idString = filename.substring(0,
							filename.toLowerCase().lastIndexOf(".pdzx"));
				} else {
					idString = filename.substring(0,
							filename.toLowerCase().lastIndexOf(".pdz"));
				}
				File folder = BookUtils.getBookFolderById(context, idString);
				// If the file is outside the folder for its id, the code falls through to the path
				// lookup at the end.
				if (file.getParentFile().equals(folder)) {
					return shelfDao.isExist(idString);
				}
			} else {
				return bookDao.existPath(file.getAbsolutePath());
			}
		} catch (NumberFormatException e) {
			return bookDao.existPath(file.getAbsolutePath());
		}
		return bookDao.existPath(file.getAbsolutePath());
	}

	public final boolean isOnlineCache(String path) {
		return path.indexOf("ssreader/online_cache") > -1;
	}

	@Override
	public void onProgressUpdate(ImportFileInfo... values) {
		super.onProgressUpdate(values);
		if (values != null && values.length > 0) {
			if (listener != null) {
				listener.onUpdateProgress(values[0]);
			}
		}
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		// A cancelled scan never calls the listener's onPostExecute.
		if ((listener != null) && !isCancelled()) {
			listener.onPostExecute(result);
		}
	}
}
