/*
 * Describes one laid-out text line on a page: its position, its size and the WordInfo entries on
 * it. Helpers pick the first or last word and rebuild the line's text.
 */
package com.elnoren.reader.epub.nativeapi;

public class TextLineInfo {
		   //在PageInfo的WordInfo组中的索引，就是这个LineInfo在页面所有的行之中的索引
			public int index;
			//其实是抽取出来的行的单词的数量
			public int length;
			//在Page坐标中，这是当前行在X轴上的位置
			public int x;
			//在Page坐标中，这是当前行在Y轴上的位置
			public int y;
			//这是当前行的宽度
			public int width;
			//这是当前行的是高度
			public int height;
			//这是当前行的单词数组
			public WordInfo   wordArr[];
			/**
			 * Stores wordArr[0] and stops when it reaches index 1, so it yields the first word. A
			 * null or empty array gives null.
			 */
			public WordInfo firstWordInfo() {
				if (wordArr == null) {
					return null;
				}
				WordInfo firstWordInfo = null;
				for (int i = 0; i < wordArr.length; i++) {
					if (i != 1) {
						firstWordInfo = wordArr[i];
					} else {
						break;
					}
				}
				return firstWordInfo;
			}


	/**
	 * Walks back from the last index and stops at the second-to-last, so it yields the last word.
	 * With a single word the stop index is -1 and wordArr[0] comes back; a null or empty array
	 * gives null.
	 */
	public WordInfo lastWordInfo() {
		if (wordArr == null) {
			return null;
		}
		WordInfo lastWordInfo = null;
		for (int i = wordArr.length - 1; i >= 0; i--) {
			if (i != wordArr.length - 2) {
				lastWordInfo = wordArr[i];
			} else {
				break;
			}
		}
		return lastWordInfo;
	}

			
			
	@Override
	public String toString() {
		// Each word gets its own bracket with the line's position repeated in front. With a null
		// word array, only the line part is returned.
		String wordInfoArrString = "";
		String wordInfoString = "index:" + index + ", x:" + x + ", y:" + y + ", Width:" + width + ", Height:" + height
				+ ", ";
		int i = 0;
		if (wordArr != null) {
			for (i = 0; i < wordArr.length; i++) {
				if (i == wordArr.length - 1) {
					wordInfoArrString += ("[" + wordInfoString + wordArr[i].toString() + "]");
				} else {
					wordInfoArrString += ("[" + wordInfoString + wordArr[i].toString() + "]" + ",");
				}
			}
		} else {
			wordInfoArrString = wordInfoString;
		}
		return wordInfoArrString;
	}
	/**
	 * Joins each word's single character in array order; a null array gives an empty string.
	 */
	public String toWordTextString() {
		StringBuilder lineTextBuilder = new StringBuilder();
		if (wordArr != null) {
			for (WordInfo wordInfo : wordArr) {
				lineTextBuilder.append(wordInfo.toWord());
			}
		}
		return lineTextBuilder.toString();
	}
}
