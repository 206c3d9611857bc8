/*
 * Holds a note body as an ordered list of NoteText and NoteImage items and converts between that
 * list and one string, where each image appears as its code between IMG_PREFIX and IMG_SUFFIX. The
 * setContentText variants parse such a string into text, image, text, and so on, always ending
 * with text, and record the images in list_all_note_image. getContentText writes the string back,
 * so updateItems can round-trip the list. Image details are read from NoteImageDao, and
 * updateNoteImgDb writes them back.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import app.database.NoteImageDao;

import com.elnoren.mobile.group.TopicImage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 文本和图片的集合，自动管理文本和图片的顺序，位置等信息
 * 
 */
public class ContentItems extends ArrayList<Parcelable> {

	/**
	 * Marker pair around an image code in the content string; getContentText writes it and every
	 * parser searches for it, so both sides must use the same values.
	 */
	private static final String IMG_PREFIX = "（№♂◎┟ξψ┽";
	private static final String IMG_SUFFIX = "）";

	public static final int CONTENT_TYPE_TEXT = 1;
	public static final int CONTENT_TYPE_IMAGE = 2;
	private Context mContext;
	/**
	 * Images found by the latest parse, in content order, cleared at the start of each
	 * setContentText variant. Items added straight to the list appear here only after updateItems
	 * reparses.
	 */
	private ArrayList<NoteImage> list_all_note_image = new ArrayList<NoteImage>();
	private NoteImageDao sqliteNoteImgDao;

	public ContentItems(Context context) {
		mContext = context;
		sqliteNoteImgDao = NoteImageDao.getInstance(context);
	}

	/**
	 * Takes the first text item whose first non-blank line has content and trims that line. A line
	 * over 30 characters keeps 28 plus "...", so a 40-character line becomes 31 characters.
	 */
	public String createTitle() {
		Iterator<Parcelable> iterator = iterator();
		String title = "";
		while (iterator.hasNext()) {
			Parcelable next = iterator.next();
			if (next instanceof NoteText) {
				NoteText noteText = (NoteText) next;
				title = noteText.getText();
			} else {
				continue;
			}
			title = title.trim();
			for (String text : title.split("\n")) {
				if("".equals(text.trim())) {//跳过空行,从有内容的行取标题
					continue;
				}else {
					title = text.trim();
					break;
				}
			}
			
			if (!TextUtils.isEmpty(title)) {
				if (title.length() > 30) {
					title = title.substring(0, 28) + "...";
				}
				break;
			}
		}
		
		// Reached with an empty title when no text item has content, such as a note made only of
		// images.
		if(TextUtils.isEmpty(title)){
			ArrayList<NoteImage> imgs = getNoteImages();
			if(!imgs.isEmpty()){
				title += "[图片]";
			}
		}
		
		return title;
	}
	
	public ArrayList<NoteImage> getAllNoteImages(){
		return list_all_note_image;
	}

	/**
	 * Text is appended as it is, and every other item is cast to NoteImage and written as prefix,
	 * code, suffix, so only these two types may be stored.
	 */
	public String getContentText() {
		StringBuilder stringBuilder = new StringBuilder();
		for (Parcelable parcelable : this) {
			if (parcelable instanceof NoteText) {
				NoteText noteText = (NoteText) parcelable;
				stringBuilder.append(noteText.getText());
			} else {
				NoteImage noteImage = (NoteImage) parcelable;
				stringBuilder.append(IMG_PREFIX);
				stringBuilder.append(noteImage.getCode());
				stringBuilder.append(IMG_SUFFIX);
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Any item that is not NoteText counts as an image, matching getContentText.
	 */
	public int getContentType(int position) {
		Parcelable parcelable = get(position);
		if (parcelable instanceof NoteText) {
			return CONTENT_TYPE_TEXT;
		} else {
			return CONTENT_TYPE_IMAGE;
		}
	}

	public ArrayList<NoteImage> getNoteImages() {
		ArrayList<NoteImage> list = new ArrayList<NoteImage>();
		for (Parcelable parcelable : this) {
			if (parcelable instanceof NoteImage) {
				list.add((NoteImage) parcelable);
			}
		}
		return list;
	}

	/**
	 * 得到纯文本内容
	 */
	public String getTxtContentText() {
		// Joins the non-empty text items with newlines and skips images, then drops the final
		// newline, so texts "a", "" and "b" give "a\nb".
		StringBuilder stringBuilder = new StringBuilder();
		for (Parcelable parcelable : this) {
			if (parcelable instanceof NoteText) {
				NoteText noteText = (NoteText) parcelable;
				String text = noteText.getText();
				if (!TextUtils.isEmpty(text)) {
					stringBuilder.append(text);
					stringBuilder.append("\n");
				}
			}
		}
		if (stringBuilder.length() > 0
				&& stringBuilder.charAt(stringBuilder.length() - 1) == '\n') {
			stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		}
		return stringBuilder.toString();
	}

	/**
	 * Unlike ArrayList, two or more items are never empty. One text item is empty when its trimmed
	 * text is blank, one image is not empty, and no items is empty.
	 */
	@Override
	public boolean isEmpty() {
		if (size() > 1) {
			return false;
		}
		Iterator<Parcelable> iterator = iterator();
		if (iterator.hasNext()) {
			Parcelable next = iterator.next();
			if (next instanceof NoteText) {
				NoteText noteText = (NoteText) next;
				String contentText = noteText.getText();
				contentText = contentText.trim();
				return TextUtils.isEmpty(contentText);
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * 解析内容，拆分为文本和图片
	 */
	public void setContentText(String content) {
		clear();
		list_all_note_image.clear();
		if (TextUtils.isEmpty(content)) {
			add(new NoteText(""));
			return;
		}
		int fromIndex = 0;
		int textStart = 0;
		int tmpIndex1 = 0;
		// Finds each prefix and the next suffix after it. Content "ab", prefix, a 40-character
		// code, suffix, "cd" yields text "ab", the image and text "cd".
		while ((tmpIndex1 = content.indexOf(IMG_PREFIX, fromIndex)) != -1) {
			int tmpIndex2 = content.indexOf(IMG_SUFFIX, tmpIndex1);
			// A prefix with no suffix after it ends the scan, and the rest of the string, prefix
			// included, becomes the last text item.
			if (tmpIndex2 < 0) {
				break;
			}
               
			int length = tmpIndex2 - tmpIndex1 - IMG_PREFIX.length();
			if (length < 32 || length > 65) { // 图片ID长度限定在32~65个字符
				// fromIndex moves past the suffix but textStart stays put, so the rejected marker
				// remains inside the next text item.
				fromIndex = tmpIndex2 + 1;
				continue;
			}
			String text = content.substring(textStart, tmpIndex1);
			String imageId = content.substring(tmpIndex1 + IMG_PREFIX.length(),
					tmpIndex2);
			NoteImage image = sqliteNoteImgDao.getById(imageId);
			// A stored image with neither local path nor URL is replaced by a bare NoteImage that
			// carries only the code.
			if (image == null||( TextUtils.isEmpty(image.getLocalPath()) && TextUtils.isEmpty(image.getImgUrl()) )) {
				image = new NoteImage();
				image.setCode(imageId);
			}
			list_all_note_image.add(image);
			fromIndex = tmpIndex2 + 1;

			add(new NoteText(text));
			add(image);
			textStart = fromIndex;
		}
		// Always adds a trailing text item, even an empty one, so the list ends with text after
		// the last image.
		String text = content.substring(textStart, content.length());
		add(new NoteText(text));
	}
	
	/**
	 * 本地转换笔记
	 */
	public void setContentText2(String content) {
		clear();
		list_all_note_image.clear();
		if (TextUtils.isEmpty(content)) {
			add(new NoteText(""));
			return;
		}
		int fromIndex = 0;
		int textStart = 0;
		int tmpIndex1 = 0;
		while ((tmpIndex1 = content.indexOf(IMG_PREFIX, fromIndex)) != -1) {
			int tmpIndex2 = content.indexOf(IMG_SUFFIX, tmpIndex1);
			if (tmpIndex2 < 0) {
				break;
			}
               
			int length = tmpIndex2 - tmpIndex1 - IMG_PREFIX.length();
			if (length < 32 || length > 65) { // 图片ID长度限定在32~65个字符
				fromIndex = tmpIndex2 + 1;
				continue;
			}
			String text = content.substring(textStart, tmpIndex1);
			String imageId = content.substring(tmpIndex1 + IMG_PREFIX.length(),
					tmpIndex2);
			NoteImage image = new NoteImage();
			image.setCode(imageId);
			list_all_note_image.add(image);
			fromIndex = tmpIndex2 + 1;

			add(new NoteText(text));
			add(image);
			textStart = fromIndex;
		}
		
		// Unlike setContentText, images start as bare NoteImage objects holding only their code,
		// and the DAO fills in their details in one batch call after the scan.
		NoteImageDao.getInstance(mContext).fillImageDetails(list_all_note_image);
		String text = content.substring(textStart, content.length());
		add(new NoteText(text));
	}

	/**
	 * Serialises and reparses the list, which merges adjacent text items, rebuilds
	 * list_all_note_image and reloads image records from the DAO.
	 */
	public void updateItems() {
		String contentText = getContentText();
		setContentText(contentText);
	}

	/**
	 * Saves each NoteImage item through the DAO and skips text items.
	 */
	public void updateNoteImgDb() {
		for (Parcelable p : this) {
			if (!(p instanceof NoteImage)) {
				continue;
			}
			NoteImage noteImage = (NoteImage) p;
			sqliteNoteImgDao.save(noteImage);
		}
	}
	
	/**
	 * Parses like setContentText(String), but an image missing from the database is looked up by
	 * code in the note's own image list before it falls back to a bare NoteImage. A null note
	 * leaves the list unchanged.
	 */
	public void setContentText(Note note) {
		if(note == null) {
			return;
		}
		clear();
		list_all_note_image.clear();
		String content = note.getContent();
		if (TextUtils.isEmpty(content)) {
			add(new NoteText(""));
			return;
		}
		int fromIndex = 0;
		int textStart = 0;
		int tmpIndex1 = 0;
		while ((tmpIndex1 = content.indexOf(IMG_PREFIX, fromIndex)) != -1) {
			int tmpIndex2 = content.indexOf(IMG_SUFFIX, tmpIndex1);
			if (tmpIndex2 < 0) {
				break;
			}
               
			int length = tmpIndex2 - tmpIndex1 - IMG_PREFIX.length();
			if (length < 32 || length > 65) { // 图片ID长度限定在32~65个字符
				fromIndex = tmpIndex2 + 1;
				continue;
			}
			String text = content.substring(textStart, tmpIndex1);
			String imageId = content.substring(tmpIndex1 + IMG_PREFIX.length(),
					tmpIndex2);
			NoteImage image = sqliteNoteImgDao.getById(imageId);
			if (image == null) {
				//查询数据库中没有时去笔记中查找
				image = getNoteImage(note.getImgs(), imageId); 
			}
			if ( image == null||( TextUtils.isEmpty(image.getLocalPath()) && TextUtils.isEmpty(image.getImgUrl()) )) {
				image = new NoteImage();
				image.setCode(imageId);
			}
			list_all_note_image.add(image);
			fromIndex = tmpIndex2 + 1;

			add(new NoteText(text));
			add(image);
			textStart = fromIndex;
		}
		String text = content.substring(textStart, content.length());
		add(new NoteText(text));
	}
	
	
	/**
	 * Returns the first image whose code equals imgId. It returns null for a null or empty list,
	 * an empty id or no match.
	 */
	private NoteImage getNoteImage(List<NoteImage> images, String imgId) {
		if(images != null && !images.isEmpty() && !TextUtils.isEmpty(imgId)) {
			for (NoteImage noteImage : images) {
				if(TextUtils.equals(noteImage.getCode(), imgId)) {
					return noteImage;
				}
			}
		}
		return null;
	}
}
