/*
 * Describes one media region on a page: a type code (image, link or video), a file path and file
 * type, and a bounding box given by its left-top and right-bottom corners. PageOutDataInfo
 * hit-tests taps against these corners, and rect() turns them into an Android Rect.
 */
package com.elnoren.reader.document;

import android.graphics.Rect;

public class MultimediaPage {
	/**
	 * Codes meant for the type field; setType stores any int without checking it against them.
	 */
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_LINK = 2;
	public static final int TYPE_VIDEO = 3;

	private int index = 0;
	private int type;
	private String filePath;
	private String fileType;
	private int lefttop_x = 0;
	private int lefttop_y = 0;
	private int rightbottom_x = 0;
	private int rightbottom_y = 0;

	public String getFilePath() {
		return filePath;
	}

	public String getFileType() {
		return fileType;
	}

	public int getIndex() {
		return index;
	}

	public int getLeftTopX() {
		return lefttop_x;
	}

	public int getLeftTopY() {
		return lefttop_y;
	}

	public int getRightBottomX() {
		return rightbottom_x;
	}

	public int getRightBottomY() {
		return rightbottom_y;
	}

	public int getType() {
		return type;
	}

	/**
	 * Builds the Rect as (left, top, right, bottom) from the corners as stored. The Rect
	 * constructor does not sort them, so the left-top corner must not lie past the right-bottom
	 * one.
	 */
	public Rect rect() {
		return new Rect(lefttop_x, lefttop_y, rightbottom_x, rightbottom_y);
	}

	public void setFilePath(String path) {
		this.filePath = path;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setLeftTopX(int x) {
		this.lefttop_x = x;
	}

	public void setLeftTopY(int y) {
		this.lefttop_y = y;
	}

	public void setRightBottomX(int x) {
		this.rightbottom_x = x;
	}

	public void setRightBottomY(int y) {
		this.rightbottom_y = y;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Only the index and the corners are printed; type and file fields are left out.
	 */
	@Override
	public String toString() {
		String result = "";
		result += "index:" + index + ", left-top (x:" + lefttop_x + ", y:"
				+ lefttop_y + "), rightbottom (x:" + rightbottom_x + ", y:"
				+ rightbottom_y + ")";
		return result;
	}
}
