/*
 * Mutable holder for one file of a book: its id, its page count, its list of pages and the path to
 * its content, filled through the constructors or the setters. None of the constructors creates
 * the page list.
 */
package com.elnoren.reader.epub;

import java.util.ArrayList;

public class EpubFile {
	public int fileId;
	/**
	 * Stored on its own: no setter ties it to the size of pages.
	 */
	public int pageCount;
	/**
	 * Null until setPages is called, because no constructor creates it.
	 */
	public ArrayList<EpubPage> pages;
	/** Where the file's content lies, inside the book or its unzipped copy. */
	public String path;

	public EpubFile() {
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getFileId() {
		return fileId;
	}

	public int getPageCount() {
		return pageCount;
	}

	public ArrayList<EpubPage> getPages() {
		return pages;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setPages(ArrayList<EpubPage> pages) {
		this.pages = pages;
	}

	public EpubFile(int fid, int count) {
		this.fileId = fid;
		this.pageCount = count;
	}

	public EpubFile(int fid) {
		this.fileId = fid;
	}
}
