/*
 * Holds one page's laid-out characters as an array of WordInfo2, together with the page's index,
 * position, size and word count, and derives text, edge words and debug output from that array.
 * The text getters turn each word's wordUnicode into a char and concatenate the results in array
 * order. The lookups scan the array linearly. The words array is assigned from outside and may be
 * null. Most of the word-reading methods then act as if the page were empty, but the two position
 * getters dereference the edge word without a check.
 */
package app.book3;

import android.util.Log;

public class PageWordInfo2 {
	/**
	 * Methods that read index 0 or length-1 directly (computeWidth, getLastWord) need a non-null
	 * array to hold at least one word.
	 */
	public WordInfo2[] words = null;
	public int index = 0;//页索引
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height= 0;
	/**
	 * Kept apart from words.length and only printed by toString; nothing here keeps the two in
	 * step.
	 */
	public int realWordNum = 0;
	/**
	 * Result of the most recent offset lookup; each lookup resets it to null first, so it stays
	 * null after a miss.
	 */
	public WordInfo2 found;
	
	public PageWordInfo2() {

	}

	// Span from the first word's left edge to the last word's right edge
	public int computeWidth() {
		// With no words the stored width is returned; otherwise the stored width is ignored.
		// Example: a first x of 10 and a last word at x 40 with width 12 give 40 + 12 - 10 = 42.
		if (words == null) {
			return width;
		}

		int x0 = words[0].x;
		WordInfo2 last = words[words.length - 1];
		return last.x + last.width - x0;
	}

	public String getText() {
		if (words == null) {
			return "";
		}

		String text = "";
		for (int j=0; j<words.length; j++) {
			// The loop stops at j == 1, so only words[0] contributes: words A, B, C give "A", and
			// an empty array gives "".
			if(j == 1) {
				break;
			}
			text += words[j].toChar(words[j].wordUnicode);
		}
		return text;
	}

	public WordInfo2 getFirstWord() {
		if (words == null) {
			return null;
		}

		WordInfo2 w = null;
		for (int j=0; j<words.length; j++) {
			// The same one-step loop means this returns words[0], or null for an empty array.
			if(j == 1){
				break;
			}
			
			w = words[j];
		}
		

		return w;
	}
	
	public String getFirstWordPosition() {
		// Gives "contentId|offset" of words[0]; it throws NullPointerException when words is null
		// or empty, because getFirstWord then returns null.
		return getFirstWord().getPositionKey();
	}

	public WordInfo2 getLastWord() {
		if (words == null) {
			return null;
		}

		// Throws ArrayIndexOutOfBoundsException on an empty array instead of returning null.
		return words[words.length - 1];
	}

	public String getTextBetween(int sx, int ex) {
	
		
		if (words == null) {
			return "";
		}
		
		String text = "";
		
		
		for (int j=0; j<words.length; j++) {
			// Keeps words whose offset lies in sx..ex inclusive, in array order. Example: offsets
			// 3, 4, 5, 6 with sx 4 and ex 5 give the chars at offsets 4 and 5, while sx greater
			// than ex gives "".
			if (words[j].offset < sx || words[j].offset > ex) 
				continue;
			text += words[j].toChar(words[j].wordUnicode);
		}
		return text;
	}

	/**
	 * Unlike the other lookups, this does not check for null words. When no offset matches, it
	 * returns null.
	 */
	public WordInfo2 findWordByOffset(int ofs) {
		found = null;
		
		// The scan stops at the first match, so when offsets repeat, the earliest word in the
		// array wins.
		for (int i=0; i<words.length; i++) {
			if (words[i].offset != ofs) {
				continue;
			}
			
			found = words[i];
			break;
		}
		return found;
	}
	
	public WordInfo2 findWordByOffsetAndContent(int ofs,long contentId) {
		found = null;
		
		// Uses the same first-match scan on offset as findWordByOffset.
		for (int i=0; i<words.length; i++) {
			if (words[i].offset != ofs) {
				continue;
			}
			
			found = words[i];
			break;
		}
		return found;
	}

	public String getTextReversed() {
		if (words == null) {
			return "";
		}

		String text = "";
		for (int j=words.length-1; j>=0; j--) {
			// The loop breaks as soon as j reaches length-2, so only the last word is appended: A,
			// B, C give "C". With one word, length-2 is -1 and the loop simply runs out, giving
			// that word; with no words it gives "".
			if(j==words.length-2){
				break;
			}
			
			text += words[j].toChar(words[j].wordUnicode);
		}
		return text;
	}
	public WordInfo2 getPenultimateWord() {
		if (words == null) {
			return null;
		}

		WordInfo2 penultimate = null;
		// This has the same loop shape as getTextReversed: it assigns words[length-1] and breaks
		// on the next step. So A, B, C return C, a single word returns itself, and an empty array
		// returns null.
		for (int j=words.length-1; j>=0; j--) {
			if(j==words.length-2){
				break;
			}
			
			penultimate = words[j];
		}
		return penultimate;
	}
	
	public String getPenultimateWordPosition() {
		// Builds the position key of the word returned by getPenultimateWord, so it throws
		// NullPointerException when words is null or empty.
		return getPenultimateWord().getPositionKey();
	}
	
	public final void logArray(String aTag,String[] aArray){
		// Writes each array element as its own Log.d line.
		for(int i=0;i<aArray.length;++i){
			if(aTag != null && aTag != ""){
				Log.d(aTag, aArray[i]);
			}else{
				Log.d("PageWordInfo", aArray[i]);
			}
		}
	}
	
	
	public void logPage(String aTag){
		String Text = toString();
		// Splitting on "]," cuts toString output at each word-entry boundary, giving one log line
		// per word. Each piece keeps its opening "[" but only the last piece keeps its closing
		// "]".
		logArray(aTag,Text.split("],"));
	}

	public String getPlainText() {
		if (words == null) {
			return "";
		}

		String text = "";
		// Unlike getText, this concatenates every word's char: A, B, C give "ABC".
		for (int j=0; j<words.length; j++) {
			text += words[j].toChar(words[j].wordUnicode);
		}
		return text;
	}
	
	public String getWordText() {
		if (words == null) {
			return "";
		}

		String text = "";
		for (int j=0; j<words.length; j++) {
			// Gives the same result as getPlainText, because getWordText and toChar both cast
			// wordUnicode to char.
			text += words[j].getWordText();
		}
		return text;
	}
	
	

	
	@Override
	public String toString() {
		String JsonText = 
		"index:"+index+", "+
		"x:"+x+", "+
		"y:"+y+", "+
		"Width:"+width+", "+
		"Height:"+height+", "+
		"RealwordNum:"+realWordNum+", "; 
		// Each word entry repeats the whole page header, so two words give "[header word0],[header
		// word1]" with a comma only between entries. With no words, only the header is returned,
		// and it ends in ", ".
		if (words != null) {
			String wordsJson = "";
			for (int i = 0; i < words.length; ++i) {
				if(i == words.length-1)
					wordsJson += "[" + JsonText + words[i].toString()+"]";
				else
					wordsJson += "[" + JsonText + words[i].toString()+"],";
			}
			return wordsJson;
		}else{
			return JsonText;
		}
	}
}
