/*
 * Holds a page's text layout: a file id and an array of LineInfo. From these it builds first- and
 * last-word records in the form "fileID|contentID|offset", plain text extracts and debug strings.
 */
package com.elnoren.reader.document;

public class PageWordInfo {
	public int fileID = 0;
	public LineInfo[] lines;
	
	/**
	 * Example: fileID 3 whose first word has contentID 12 and offset 0 gives "3|12|0".
	 */
	public String getFirstWordRecord() {
		if (lines == null || lines.length <= 0)
			return "";
		
		return fileID + "|" + lines[0].firstWordToRecord();
	}

	public String getLastWordRecord() {
		if (lines == null || lines.length <= 0) {
			return "";
		}

		return fileID + "|" + lines[lines.length - 1].lastWordToRecord();
	}

	/**
	 * Replaces a null array with an empty one stored in the field, so later callers see zero
	 * lines.
	 */
	public LineInfo[] getLines() {
		if (lines == null) {
			lines = new LineInfo[0];
		}

		return lines;
	}

	public int lineCount() {
		return lines != null ? lines.length : 0;
	}

	public void printLog(String tag) {
		if (lines == null || lines.length <= 0)
			return;

		for (int i = 0; i < lines.length; i++) {
			lines[i].printLog(tag);
		}
	}

	/**
	 * Takes up to length characters across lines and puts two spaces after each line but the last;
	 * the spaces are not counted. Lines "ab" and "cd" with length 3 give "ab  c". With length 2
	 * they give "ab  ", because the separator is added before the limit is checked on the next
	 * line.
	 */
	public String subString(int length) {
		if (lines == null || lines.length <= 0)
			return "";
		String subString = "";
		LineInfo lineInfo = null;
		int count = 0;
		boolean out = false;
		for (int i = 0; i < lines.length; i++) {
			lineInfo = lines[i];
			for (int j = 0; j < lineInfo.words.length; j++) {
				if (count >= length) {
					out = true;
					break;
				}
				subString += lineInfo.words[j].toWord();
				count++;
			}
			if (out == true) {
				break;
			}
			if (i != lines.length - 1) {
				subString += "  ";
			}
		}

		return subString;
	}

	/**
	 * Wraps each line in braces behind the file id prefix, and wraps the whole list in an outer
	 * pair of braces.
	 */
	@Override
	public String toString() {
		String result = "";
		result += "fileID:" + fileID + ", ";
		String preontString = result;
		if (lines == null || lines.length <= 0)
			return "{" + result + "}";

		result = "{";
		for (int i = 0; i < lines.length; i++) {
			if (i == lines.length - 1) {
				result += "{" + preontString + lines[i].toString() + "}";
			} else {
				result += "{" + preontString + lines[i].toString() + "},";
			}
		}

		return result += "}";
	}

	public String toWord() {
		if (lines == null || lines.length <= 0)
			return "";

		String result = "{";
		for (int i = 0; i < lines.length; i++) {
			if (i == lines.length - 1) {
				result += "[" + lines[i].toWord() + "]";
			} else {
				result += "[" + lines[i].toWord() + "],";
			}
		}

		return result += "}";
	}
}
