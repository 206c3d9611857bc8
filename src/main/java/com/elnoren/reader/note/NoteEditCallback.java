/*
 * Declares four callbacks: a new color, a new type, a confirm and a delete.
 */
package com.elnoren.reader.note;

public interface NoteEditCallback {
	void onColorChange(int color);
	void onTypeChange(int type);
	void onConfirm();
	void onDelete();
}
