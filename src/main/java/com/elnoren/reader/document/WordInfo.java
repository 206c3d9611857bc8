/*
 * Describes one laid-out character: its code, its source position (contentID, offset), its place
 * in the line (index, totalWords, lineIndex) and its box. The geometry helpers build a Rect or
 * Point from x, y, width and lineHeight, which is not the same as height, optionally shifted by an
 * offset. toRecord gives the "contentID|offset" key that NoteInfo and PageWordInfo rely on.
 */
package com.elnoren.reader.document;

import android.graphics.Point;
import android.graphics.Rect;

public class WordInfo {
	public int index;
	public int lineIndex;
	public int totalWords;
	/**
	 * A character code; the casts to char in toWord and toString keep only its low 16 bits.
	 */
	public int WordUnicod = 0;
	public int contentID = 0;
	public int offset = 0;
	public int x = 0; // 单词左上角坐标
	public int y = 0;

	/**
	 * The size fields default to 10 pixels until they are set.
	 */
	public int width = 10; // 单词宽度(像素)
	public int height = 10; // 单词高度(像素)
	public int lineHeight = 10; // 所在行的高度
	public short Bold;
	public int fontSize;
	public boolean isItalic;
	public int titleType;

	public Point getCenterXY() {
		return getCenterXY(0, 0);
	}

	public int getLineHeight() {
		return lineHeight;
	}

	public int getLineIndex() {
		return lineIndex;
	}

	public Rect getRect() {
		return getRect(0, 0);
	}

	public int getRight() {
		return getRight(0);
	}

	public Point getSize() {
		return new Point(width, lineHeight);
	}

	public Point getXY() {
		return getXY(0, 0);
	}

	public boolean isFirst() {
		return index == 0;
	}

	/**
	 * This only works once totalWords has been set for the line; with the default 0 no index
	 * matches.
	 */
	public boolean isLast() {
		return index == totalWords - 1;
	}

	public void setLineIndex(int lineIndex) {
		this.lineIndex = lineIndex;
	}

	/**
	 * Copies position, code and geometry, but leaves Bold, fontSize, isItalic and titleType
	 * unchanged.
	 */
	public void setWordInfo(WordInfo wordInfo) {
		index = wordInfo.index;
		lineIndex = wordInfo.lineIndex;
		totalWords = wordInfo.totalWords;
		WordUnicod = wordInfo.WordUnicod;
		contentID = wordInfo.contentID;
		offset = wordInfo.offset;

		x = wordInfo.x;
		y = wordInfo.y;
		width = wordInfo.width;
		height = wordInfo.height;
		lineHeight = wordInfo.lineHeight;
	}

	/**
	 * Example: contentID 12 with offset 4 gives "12|4".
	 */
	public String toRecord() {
		return contentID + "|" + offset;
	}

	@Override
	public String toString() {
		String result = "";
		result += "index:" + index + ", lineIndex:" + lineIndex
				+ ", lineHeight:" + lineHeight;
		result += ", WordUnicod:" + WordUnicod + "="
				+ (char) WordUnicod;
		result += ", contentID:" + contentID + ", offset:" + offset 
			    + ", x:" + x + ", y:" + y;
		result += ", width:" + width + ", height:" + height;

		return result;
	}

	public String toWord() {
		return (char) WordUnicod + "";
	}

	public String unicodeToWord(int unicode) {
		return (char) unicode + "";
	}

	/**
	 * Uses integer halves: x 20 with width 11 gives a center x of 25 before xoff is added.
	 */
	public Point getCenterXY(int xoff, int yofff) {
		return new Point(x + width / 2 + xoff, y + lineHeight / 2 + yofff);
	}

	/**
	 * The bottom edge uses lineHeight, so the box covers the full line height rather than the
	 * glyph height.
	 */
	public Rect getRect(int xoff, int yofff) {
		return new Rect(x + xoff, y + yofff, x + width + xoff, y + yofff
				+ lineHeight);
	}

	public int getRight(int l) {
		return x + l + width;
	}

	public Point getXY(int xoff, int yofff) {
		return new Point(x + xoff, y + yofff);
	}

}
