/*
 * Holds one laid-out line of text: its place, its size and an array of WordInfo. Each WordInfo
 * carries a character code, a contentID and an offset. The methods walk that array to build text
 * (toLineWord, toWord, getLineSubString), to pick the first or last word, or to measure the span
 * the words cover. getWordInfo keeps its last match in the shared wordInfo field, so a later miss
 * returns the earlier hit. toString puts the line fields in front of every word, and printLog
 * splits that string so each word is logged on its own.
 */
package com.elnoren.reader.document;

import android.util.Log;

public class LineInfo {
	public int index = 0;             	// 行号
	public WordInfo[] words;         	// 行中的字
	public WordInfo wordInfo;
	public int x = 0;                 	// 行起始坐标 X
	public int y = 0;                 	// 行起始坐标 Y
	public int Width = 0;             	// 页面宽度
	public int Height = 0;            	// 行高度
	public int RealwordNum = 0;       	// 实际字的个数

	/**
	 * Logs each entry at debug level under tag, using the fixed tag "PageWordInfo" when tag is
	 * null or the empty literal.
	 */
	private void printArray(String tag, String[] arrary) {
		for (int i = 0; i < arrary.length; i++) {
			if (tag != null && tag != "") {
				Log.d(tag, arrary[i]);
			} else {
				Log.d("PageWordInfo", arrary[i]);
			}
		}
	}

	/**
	 * Measures from the first word's left edge to the last word's right edge: first x 10, last x
	 * 90 with width 12 gives 102 - 10 = 92. With no word array it returns the stored page Width.
	 */
	public int allWordsWidth() {
		if (words == null)
			return Width;

		int x0, x1, width;
		x0 = words[0].x;
		x1 = words[words.length - 1].x;
		width = words[words.length - 1].width;

		return (x1 + width) - x0;
	}

	/**
	 * The loop breaks at i == 1, so the result holds at most one character, the one from words[0].
	 * It is empty when words is null or empty.
	 */
	public String firstWord() {
		if (words == null)
			return "";
		String result = "";
		for (int i = 0; i < words.length; i++) {
			if (i == 1)
				break;
			result += (char) words[i].WordUnicod;
		}

		return result;
	}

	public WordInfo firstWordInfo() {
		if (words == null)
			return null;
		WordInfo wordInfo = null;
		for (int i = 0; i < words.length; i++) {
			if (i == 1)
				break;
			wordInfo = words[i];
		}

		return wordInfo;
	}

	/**
	 * Formats the first word as "contentID|offset" through WordInfo.toRecord; PageWordInfo
	 * prefixes this with the file id.
	 */
	public String firstWordToRecord() {
		return firstWordInfo().toRecord();
	}

	public WordInfo getLastWordInfo() {
		if (words == null)
			return null;

		return words[words.length - 1];
	}

	/**
	 * Keeps, in array order, the words whose offset lies in the inclusive range: offsets 3..5
	 * yield up to three characters.
	 */
	public String getLineSubString(int offset0, int offset1) {
		if (words == null)
			return "";
		String result = "";
		for (int i = 0; i < words.length; i++) {
			int offset = words[i].offset;
			if (offset >= offset0 && offset <= offset1)
				result += (char) words[i].WordUnicod;
		}

		return result;
	}

	// 按偏移查找字，未找到时返回上次找到的字
	public WordInfo getWordInfo(int offset) {
		for (int i = 0; i < words.length; i++) {
			if (words[i].offset == offset) {
				wordInfo = words[i];
				break;
			}
		}
		return wordInfo;
	}
	
	/**
	 * Matches on offset alone, as the one-argument form does, and updates the same cached field.
	 */
	public WordInfo getWordInfo(int offset, long contentID) {
		for (int i = 0; i < words.length; i++) {
			if (words[i].offset == offset) {
				wordInfo = words[i];
				break;
			}
		}
		return wordInfo;
	}

	/**
	 * The loop stops once i reaches words.length - 2, so only the last character is taken.
	 */
	public String lastWord() {
		if (words == null)
			return "";
		String result = "";
		for (int i = words.length - 1; i >= 0; i--) {
			if (i == words.length - 2)
				break;
			result += (char) words[i].WordUnicod;
		}

		return result;
	}

	public WordInfo lastWordInfo() {
		if (words == null)
			return null;

		WordInfo wordInfo = null;
		for (int i = words.length - 1; i >= 0; i--) {
			if (i == words.length - 2)
				break;
			wordInfo = words[i];
		}

		return wordInfo;
	}

	public String lastWordToRecord() {
		return lastWordInfo().toRecord();
	}

	/**
	 * Splitting toString on "]," gives one entry per word, each carrying the line prefix.
	 */
	public void printLog(String tag) {
		String text = toString();
		String[] arrays = text.split("],");
		printArray(tag, arrays);
	}

	public String toLineWord() {
		if (words == null) {
			return "";
		}

		String result = "";
		for (int i = 0; i < words.length; i++) {
			result += (char) words[i].WordUnicod;
		}

		return result;
	}

	@Override
	public String toString() {
		String result = "";
		result += "index:" + index + ", x:" + x + ", y:" + y + ", Width:"
				+ Width + ", Height:" + Height + ", RealwordNum:" + RealwordNum
				+ ", ";
		String preont = result;
		if (words != null) {
			// 每个字前都带行信息
			result = "";
			// Wraps each word in brackets behind the line prefix, with commas between words but
			// not after the last. With no words only the line fields are returned.
			for (int i = 0; i < words.length; i++) {
				if (i == words.length - 1) {
					result += "[" + preont + words[i].toString() + "]";
				} else {
					result += "[" + preont + words[i].toString() + "],";
				}
			}
		}

		return result;
	}

	public String toWord() {
		if (words == null) {
			return "";
		}

		String result = "";
		for (int i = 0; i < words.length; i++) {
			result += words[i].toWord();
		}

		return result;
	}
}
