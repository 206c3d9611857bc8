/*
 * Describes one laid-out character: its code unit, its place in a line and in content (contentId,
 * offset), and its box. Geometry helpers build android Point and Rect values from x, y, width and
 * lineHeight. Each helper optionally adds an offset to move the result into another coordinate
 * frame, and the plain versions pass zero. PageWordInfo2 keeps arrays of these and reads
 * wordUnicode, offset and the position key.
 */
package app.book3;

import android.graphics.Point;
import android.graphics.Rect;

public class WordInfo2 {
	public int index;// 第几个字
	public int lineIndex;// 哪一行
	public int lineWordCount;// 一共有多少字
	public int lineHeight = 10;// 行高
	public int wordUnicode = 0;// 字Unicode
	public int contentId = 0;
	public int offset = 0;// 偏移
	public int x = 0;
	public int y = 0;
	public int width = 10;
	public int height = 10;
	public int extraInt;
	public short shortTag;
	public boolean boolFlag;
	public int intExtra;
	
	public Point getCenter(){
		return getCenterWithOffset(0, 0);
	}
	
	public Point getCenterWithOffset(int xoff,int yoff){
		// The vertical centre uses lineHeight, not height, and integer division rounds down: x 20,
		// width 11 and xoff 5 give 20 + 5 + 5 = 30.
		return new Point(x+xoff+width/2,y+yoff+lineHeight/2);
	}
	
	public int getLineHeight(){
		return lineHeight;
	}
	
	public int getLineIndex(){
		return lineIndex;
	}
	
	public Rect getRect(){
		return getRectWithOffset(0, 0);
	}
	
	public Rect getRectWithOffset(int xoff,int yoff){
		// The bottom edge is top plus lineHeight, so the Rect covers the line box even when height
		// differs.
		return new Rect(x+xoff,y+yoff,x+xoff+width,y+yoff+lineHeight);
	}
	
	public int getRight(){
		return getRightWithOffset(0);
	}
	
	public int getRightWithOffset(int xoff){
		return x + xoff + width;
	}
	
	public Point getSize(){
		return new Point(width,lineHeight);
	}
	
	public Point getTopLeft(){
		return getTopLeftWithOffset(0, 0);
	}
	
	public Point getTopLeftWithOffset(int xoff,int yoff){
		return new Point(x+xoff,y+yoff);
	}
	
	public boolean isFirst(){
		return index == 0;
	}
	
	public boolean isLast(){
		// This is true only when index equals lineWordCount - 1; in a one-word line, index 0 is
		// both first and last.
		return index == lineWordCount - 1;
	}
	
	public void setLineIndex(int aLineIdx){
		lineIndex = aLineIdx;
	}
	
	public void copyFrom(WordInfo2 wd){
		// Copies the position, content and size fields but not extraInt, shortTag, boolFlag or
		// intExtra, which keep their current values.
		this.index =wd.index;
		this.lineIndex = wd.lineIndex;
		this.lineWordCount = wd.lineWordCount;
		this.wordUnicode = wd.wordUnicode;
		this.contentId = wd.contentId;
		this.offset = wd.offset;
		this.x = wd.x;
		this.y = wd.y;
		this.width = wd.width;
		this.height = wd.height;
		this.lineHeight = wd.lineHeight;
	}
	
	public String getPositionKey(){
		// Example: contentId 7 and offset 42 give "7|42".
		return this.contentId + "|" + this.offset;
	}

	public String getWordText(){
		String _text = null;
		// Casting to char keeps only the low 16 bits, so a code point above 0xFFFF does not come
		// through as itself.
		_text = String.valueOf((char)wordUnicode);
		return _text;
	}
	
	public String toChar(int f) { 

		// Uses only its argument, not this word's fields; the callers in PageWordInfo2 pass
		// wordUnicode.
		String filterString= String.valueOf((char)f);
		
		return filterString;
		}
	@Override
	public String toString() {
		String JsonText = 
		"index:"+index+", "+
		"lineIndex:"+lineIndex+", "+
		"lineHeight:"+lineHeight+", "+
		"WordUnicod:"+wordUnicode+"="+ String.valueOf((char)wordUnicode) + ", "+
		"contentID:"+contentId+", "+
		"offset:"+offset+", "+
		"x:"+x+", "+
		"y:"+y+", "+
		"width:"+width+", "+
		"height:"+height; 

		return  JsonText;
	}
}
