package com.elnoren.mobile.note.bean;

import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The notes, notebooks or media a picker hands back to the screen that opened it (through a
 * DataHolder), in the order they were chosen.
 */
public class SelectNoteData extends ArrayList<Parcelable> {
}
