/*
 * Records a note or highlight that spans from a start word to an end word. Each end is located by
 * contentID and offset, plus its character code and its line index. setStartWord and setEndWord
 * copy these from a WordInfo. hasWord, isContainWordInfo and selectedLines then test the span,
 * with -1 marking an unset position. getNoteID and setNoteID share the curBookId field with the
 * book id accessors.
 */
package com.elnoren.reader.document;

public class NoteInfo {
	public int index;             // 索引
	public int curPageID;         // 页号
	public int curBookId;         // 书号
	public int curFileId;         // 文件号
	public int type;              // 类型
	/**
	 * Positions order first by contentID, then by offset within the same contentID.
	 */
	public int s_contentID;       // 笔记起始内容ID
	public int s_offset;          // 笔记起始偏移
	public int e_contentID;       // 笔记终止内容ID
	public int e_offset;          // 笔记终止偏移
	public int status;            // 状态
	public int colorIndex;        // 颜色索引

	/**
	 * Start at -1 meaning unset. The constructor leaves them that way, but init() sets the line
	 * indexes to 0.
	 */
	private int s_unicodID = -1;     // 起始位置文字unicode码
	private int e_unicodID = -1;     // 终止位置文字unicode码
	private int s_lineIndex = -1;    // 起始位置行下标
	private int e_lineIndex = -1;    // 终止位置行下标
	private String noteTag = "";

	public NoteInfo() {
		index = -1;             // 索引
		curPageID = -1;         // 页号
		curBookId = -1;         // 书号
		curFileId = -1;         // 文件号
		type = 0;               // 笔记类型
		s_contentID = -1;       // 开始ContentID
		s_offset = -1;          // 开始offset
		e_contentID = -1;       // 结束ContentID
		e_offset = -1;          // 结束offset
		status = 1;             // 状态
		colorIndex = 0;         // 色块选择
	}

	// unicode to string
	private String unicodeToString(int unicode) {
		return String.valueOf((char) unicode);
	}

	/**
	 * The start counts as set once its contentID is non-negative; existEndWord tests the end the
	 * same way.
	 */
	public boolean existBeginWord() {
		return s_contentID >= 0 ? true : false;
	}

	public boolean existEndWord() {
		return e_contentID >= 0 ? true : false;
	}

	public int getBookID() {
		return curBookId;
	}

	public int getColorIndex() {
		return colorIndex;
	}

	public int getContentID_E() {
		return e_contentID;
	}

	public int getContentID_S() {
		return s_contentID;
	}

	public int getFileID() {
		return curFileId;
	}

	public int getIndex() {
		return index;
	}

	public int getLineIndex_E() {
		return e_lineIndex;
	}

	public int getLineIndex_S() {
		return s_lineIndex;
	}

	public String getNoteBeginAndEndInfo() {
		String result = "";
		result += "s_contentID:" + s_contentID + ", s_offset:" + s_offset;
		result += ", e_contentID:" + e_contentID + ", e_offset:" + e_offset;

		return result;
	}

	public int getNoteID() {
		return getBookID();
	}

	public String getNoteTag() {
		return noteTag;
	}

	public int getOffset_E() {
		return e_offset;
	}

	public int getOffset_S() {
		return s_offset;
	}

	public int getPageID() {
		return curPageID;
	}

	public int getStatus() {
		return status;
	}

	public int getType() {
		return type;
	}

	public int getUnicodID_E() {
		return e_unicodID;
	}

	public int getUnicodID_S() {
		return s_unicodID;
	}

	/**
	 * An unset code of -1 casts to char U+FFFF in the text part.
	 */
	public String getWordBeginAndEnd() {
		String result = "";
		result += s_unicodID + "=" + unicodeToString(s_unicodID) + "<<==>>";
		result += e_unicodID + "=" + unicodeToString(e_unicodID);

		return result;
	}

	/**
	 * Traces: start contentID 5 and end 7 gives true. Same contentID with offsets 2 and 6 gives
	 * true, while offsets 4 and 4 give false (zero length). Start offset 3 with end offset -1
	 * gives true (open end). An unset start contentID always gives false.
	 */
	public boolean hasWord() {
		if (s_contentID == -1)
			return false;

		if (s_contentID < e_contentID) {
			return true;
		} else if (s_contentID == e_contentID) {
			if ((s_offset > -1 && e_offset > -1 && (e_offset - s_offset) > 0)) {
				return true;
			} else if (s_offset > -1 && e_offset < 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Mirrors the constructor, except that the line indexes become 0 rather than -1. After init,
	 * selectedLines therefore returns 1 from its line-index branch.
	 */
	public void init() {
		index = -1;
		curPageID = -1;
		curBookId = -1;
		curFileId = -1;
		type = 0;
		s_contentID = -1;
		s_offset = -1;
		e_contentID = -1;
		e_offset = -1;
		status = 1;
		colorIndex = 0;
		s_unicodID = -1;
		e_unicodID = -1;
		s_lineIndex = 0;
		e_lineIndex = 0;
		noteTag = "";
	}

	/**
	 * Compares inclusively by contentID, then by offset. For a span (2,10)-(4,3): any word in
	 * contentID 3 is inside, (2,12) is inside, and (4,5) is outside.
	 */
	public boolean isContainWordInfo(WordInfo wordInfo) {
		int nd = wordInfo.contentID;
		int ost = wordInfo.offset;
		if (this.s_contentID < nd && this.e_contentID > nd) {
			return true;
		} else if (this.s_contentID == nd && nd == this.e_contentID) {
			if (this.s_offset <= ost && this.e_offset >= ost) {
				return true;
			}
		} else if (this.s_contentID == nd) {
			if (this.s_offset <= ost)
				return true;
		} else if (this.e_contentID == nd) {
			if (this.e_offset >= ost)
				return true;
		}

		return false;
	}

	public int selectedLines() {
		if (s_lineIndex == -1 && e_lineIndex == -1) {
			if (e_contentID < 0 && e_offset < 0 && s_contentID >= 0 
					&& s_offset >= 0) {
				return 1;
			}
		} else if (s_lineIndex > -1 && e_lineIndex > -1){
			// 起止行之间的行数
			return 1 + (e_lineIndex - s_lineIndex);
		}

		return 0;
	}

	public void setBookID(int id) {
		this.curBookId = id;
	}

	public void setColorIndex(int index) {
		this.colorIndex = index;
	}

	public void setContentID_E(int id) {
		e_contentID = id;
	}

	public void setContentID_S(int id) {
		s_contentID = id;
	}

	/**
	 * Copies the word's contentID, offset, character code and line index as the end of the span.
	 */
	public void setEndWord(WordInfo wordInfo) {
		e_contentID = wordInfo.contentID;
		e_offset = wordInfo.offset;
		e_unicodID = wordInfo.WordUnicod;
		e_lineIndex = wordInfo.getLineIndex();
	}

	public void setFileID(int id) {
		this.curFileId = id;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setLineIndex_E(int index) {
		e_lineIndex = index;
	}

	public void setLineIndex_S(int index) {
		s_lineIndex = index;
	}

	public void setNoteID(int noteID) {
		setBookID(noteID);
	}

	public void setNoteTag(String tag) {
		noteTag = tag;
	}

	public void setOffset_E(int offset) {
		this.e_offset = offset;
	}

	public void setOffset_S(int offset) {
		this.s_offset = offset;
	}

	public void setPageID(int id) {
		this.curPageID = id;
	}

	/**
	 * If no end is set yet, the end is made equal to the start. Such a one-word span has zero
	 * length, so hasWord returns false until setEndWord moves the end.
	 */
	public void setStartWord(WordInfo wordInfo) {
		s_contentID = wordInfo.contentID;
		s_offset = wordInfo.offset;
		s_unicodID = wordInfo.WordUnicod;
		s_lineIndex = wordInfo.getLineIndex();

		if (!existEndWord()) {
			setEndWord(wordInfo);
		}
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUnicodID_E(int unicodID) {
		e_unicodID = unicodID;
	}

	public void setUnicodID_S(int unicodID) {
		s_unicodID = unicodID;
	}

	@Override
	public String toString() {
		String result = "";

		result += "index:" + index + ", curPageID:" + curPageID
				+ ", curBookId:" + curBookId + ", curFileId:" + curFileId;
		result += ", type:" + type + ", s_contentID:" + s_contentID
				+ ", s_offset:" + s_offset;
		result += ", e_contentID:" + e_contentID + ", e_offset:" + e_offset;
		result += ", status:" + status + ", colorIndex:" + colorIndex;
		result += ", s_unicodID:" + s_unicodID + "="
				+ unicodeToString(s_unicodID);
		result += ", e_unicodID:" + e_unicodID + "="
				+ unicodeToString(e_unicodID);
		result += ", s_lineIndex:" + s_lineIndex + ", e_lineIndex:"
				+ e_lineIndex;

		return result;
	}

}
