/*
 * Draws and removes reader underlines by joining the BookView's selection state with notes stored
 * through BookNoteDao. setBookView and setBookReaderInfo must be called before the methods that
 * use the view or the current page. drawLineOperation reads the notes saved for the current page's
 * file, finds each note's first and last word on the page, and passes those ranges to the view.
 * Notes are deleted or looked up by word range, keyed by the book's ssid and the current page's
 * file ID.
 */
package com.elnoren.widget;

import android.content.Context;

import com.elnoren.dao.BookNoteDao;
import com.elnoren.document.BookNote;
import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.reader.document.LineInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.document.WordInfo;
import com.elnoren.reader.view.BookView;

import java.util.ArrayList;

/**
 * 划线的控制器
 */
public class DrawLineController
{
	private Context mContext;
	private BookView mBookView;
	private BookReaderController mBookReaderInfo;
	private BookNoteDao bookNoteDBManager;
	

	public DrawLineController(Context context){
		this.mContext = context;
		// The DAO is built here, so notes can be saved before a view or reader info is set.
		bookNoteDBManager = new BookNoteDao(context);
	}
	
	/**
	 * 获取Bookview中的划线模式
	 * @return 划线模式
	 */
	public int getMode() {
		return mBookView.getCurrentMode();
	}
	
	/**
	 * 获取选词后的文字
	 */
	public String getSelectTextToString(){
		return mBookView.getSelectText();
	}
	
	/**
	 * 添加划线
	 * @param bookNote 好记
	 */
	public void insertLine(BookNote bookNote){
		bookNoteDBManager.insertNote(bookNote);
	}
	
	
	/**
	 * 取得多行选词范围内的文字
	 */
	public String getSelectTextLines(){
		
		return mBookView.getSelectTextMoreLines();
	}
	
	/**
	 * 设置BookView对象
	 * @param bookView BookView对象
	 */
	public void setBookView(BookView bookView) {
		this.mBookView = bookView;
	}
	
	
	/**
	 * 设置当前BookReader信息
	 * @param bookReaderInfo 当前BookReader信息
	 */
	public void setBookReaderInfo(BookReaderController bookReaderInfo) {
		this.mBookReaderInfo = bookReaderInfo;
	}
	
	/**
	 * 划线
	 */
	public void drawLineOperation() {
		// The old selection is cleared first, so nothing is left highlighted when the page has no
		// notes.
		mBookView.resetSelection();
		PageWordInfo pageInfo = mBookReaderInfo.currentPageInfo.getBookPageInfo().getPageOutData().getPageWordsInfo();
		if(pageInfo != null && pageInfo.getLines().length > 0) {
			
			mBookView.setBookReaderInfo(mBookReaderInfo);
			
			// Notes are queried per file, so the list can hold notes whose words are not on this
			// page; for those, getWordInfo returns null and the null word is still passed to
			// setSelectionRange.
			ArrayList<BookNote> booknotes = bookNoteDBManager.queryNotesByFile(mBookReaderInfo.ssid, pageInfo.fileID);
			if (booknotes != null && !booknotes.isEmpty()) {
				int color = -1;
				
				//划线
				for (int i = 0; i < booknotes.size(); i++) {
					
					BookNote bn = booknotes.get(i);
					if(bn == null){
						continue;
					}
					WordInfo beginWord = getWordInfo(pageInfo,bn.getbOffset(),bn.getbContentId());
					WordInfo endWord = getWordInfo(pageInfo,bn.geteOffset(),bn.geteContentId());
					mBookView.setBookNotes(booknotes);
					// color keeps only the last non-null note's value, and that single value is
					// given to setSelectLineColor; if every note is null it stays -1.
					color = bn.getColor();
					mBookView.setSelectionRange(beginWord, endWord);
				}
				
				mBookView.setSelectLineColor(color);
				mBookView.setDrawLine(true);
			} else {
				mBookView.setDrawLine(false);
			}
		} else {
			mBookView.setDrawLine(false);
		}
	}
	/**
	 * 根据word的offset和contentid获取word对象
	 * @param offset word的offset
	 * @param contentid word的contentid
	 */
	private WordInfo getWordInfo(PageWordInfo pageWordInfo,long offset,long contentid){
		// A word matches only when both its offset and its content ID equal the stored values; the
		// method returns null when the page has none.
		WordInfo wi = null;
		if(pageWordInfo == null){
			return null;
		}
		for(int i=0;i<pageWordInfo.getLines().length;i++){
			LineInfo li = pageWordInfo.lines[i];
			for(int ii=0;ii<li.words.length;ii++){
				WordInfo w = li.words[ii];
				if(w!=null){
					if(w.offset == offset 
							&& w.contentID == contentid){
						wi = w;
						// The break leaves only the inner loop, so the search goes on through
						// later lines and a later match replaces an earlier one.
						break;
					}
				}
			}
		}
		return wi;
	}
	/**
	 * 取消划线
	 * @param beginWordInfo 选词第一个word
	 * @param endWordInfo 选词最后一个word
	 */
	public int deleteLine(WordInfo beginWordInfo,WordInfo endWordInfo){
		// The file ID comes from the page shown now, so only this file's notes in the given range
		// can be matched; the DAO's int result is returned unchanged.
		return bookNoteDBManager.deleteNoteByWordRange(
				mBookReaderInfo.ssid,
				mBookReaderInfo.currentPageInfo.getBookPageInfo().getPageOutData().getPageWordsInfo().fileID, 
				beginWordInfo, endWordInfo);
	}
	
	
	/**
	 * 取消划线
	 * @param bn 取消的对应的好记
	 */
	public int deleteLineByBookNote(BookNote bn){

		return bookNoteDBManager.deleteNote(bn);
	}
	
	/**
	 * 取得对应范围内的好记
	 * @param beginWordInfo 第一个word
	 * @param endWordInfo 最后一个word
	 * @return 好记
	 */
	public BookNote getBookNoteByWordInfo(WordInfo beginWordInfo,WordInfo endWordInfo) {
		
		return bookNoteDBManager.findNoteByWordRange(mBookReaderInfo.ssid, mBookReaderInfo.currentPageInfo.getBookPageInfo().getPageOutData().getPageWordsInfo().fileID, beginWordInfo, endWordInfo);
	}
	
	/**
	 * 重新绘制当前页面
	 */
	public void reLoadCurrentPage(){
		mBookView.refreshPage();
	}

	/**
	 * 在当前页面绘制已经存在的划线
	 * @param bookReaderInfo BookReader中的信息
	 * @param pageInfo 当前页面的文字信息
	 * @param bookNoteDBManager 好记数据库管理类
	 */
	public void refreshCurrentPageExistsLines(BookReaderController bookReaderInfo, PageWordInfo pageInfo, BookNoteDao bookNoteDBManager) {
		
		mBookView.resetSelection();
		ArrayList<BookNote> booknotes = bookNoteDBManager.queryNotesByFile(bookReaderInfo.ssid, pageInfo.fileID);
		if (booknotes != null && !booknotes.isEmpty()) {
			//划线
			for (int i = 0; i < booknotes.size(); i++) {
				
				BookNote bn = booknotes.get(i);
				if(bn == null){
					continue;
				}
				WordInfo beginWord = getWordInfo(pageInfo,bn.getbOffset(),bn.getbContentId());
				WordInfo endWord = getWordInfo(pageInfo,bn.geteOffset(),bn.geteContentId());
				mBookView.setBookNotes(booknotes);
				mBookView.setSelectionRange(beginWord, endWord);
				mBookView.setDrawLine(true);
			}
		}
	}
}
