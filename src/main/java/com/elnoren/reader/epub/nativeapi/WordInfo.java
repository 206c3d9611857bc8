/*
 * Holds the layout and source position of one character on a rendered page and turns its code back
 * into text.
 */
package com.elnoren.reader.epub.nativeapi;

public class WordInfo {
					    //在PageInfo的WordInfo组中的索引
						public int index;
						//所在的行的索引
						public int lineIndex;
						//这该词的行的高度
						public int lineHeight;
						//这是单词的UNICODE
						public int  wordUnicode;
						//这是单词的坐标X
						public int x;
						//这是单词的坐标Y
						public int y;
						//这是单词的宽度
						public int width;
						//这是单词的高度
						public int height;
						//这是指当前页所属文档的ID
						public int contentId;
					    //这是指当前页所在文档的偏移量
						public int offset;
						//粗体标志
						public int bold;
						//这是文档的title类型-XIUSystem,0:not title;1:draw break line below the text
						public int titleType;
						//这是字体大小，和书书本身设置有关系，和页面放大缩小无关系
						public int fontSize;
						//用户所选择的字体是否是　Italic
						public boolean italic;
						//这是当前页的单词的总数量 
						public int totalWords;

		@Override
		public String toString() {
			// Builds a debug string that also shows the code cast to a character.
			String wordInfoString = "index:" + index + ", lineIndex:" + lineIndex + ", lineHeight:" + lineHeight;
			wordInfoString = wordInfoString + ", WordUnicod:" + wordUnicode + "=" + (char)wordUnicode + "";
			wordInfoString = wordInfoString + ", contentID:" + contentId + ", offset:" + offset;
			wordInfoString = wordInfoString + ", x:" + x + ", y:" + y;
			wordInfoString = wordInfoString + ", width:" + width + ", height:" + height;
			return wordInfoString;
		}


	 //wordUnicode单词(true在java上这里是String，在C++上这里就是wchat_t即unicode)
	public String toWord() {
		// Casts the code to one char, so only values up to 0xFFFF come back whole; larger codes
		// keep just their low 16 bits.
		return String.valueOf((char)wordUnicode);
	}
	//把unicode码转换成对应的字符
	public  String unicodeToWord(int unicode)
	{
		// Does the same cast for any code it is given, without reading this object's fields.
		return String.valueOf((char)unicode);
	}
}
