/*
 * Captures the formatting state of the editor's current selection and moves it across Parcels:
 * bold, italic, underline, strike-through, list type, alignment, highlight, text colour, font
 * size, and undo and redo availability. createFromJsValue builds an instance from a JSON object
 * string whose keys are read with defaults, so a missing key means off or 0. writeToParcel and the
 * Parcel constructor use one fixed order of booleans-as-bytes and ints that must stay in step.
 */
package com.elnoren.libhtmleditor.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EditingItemStatus implements Parcelable {
  private boolean bold;
  private boolean italic;
  private boolean strikeThrough;
  private boolean underline;
  //    0=> 未激活, 1=> 有序列表, 2=> 无序列表
  private int orderedListType;
  //    0=> 居左激活,1=> 居中激活,2=> 居右激活
  private int justifyType;
  private boolean isHighlight;
  private int textcolor;
  private int fontsize;
  private boolean hasRedo;
  private boolean hasUndo;

  public EditingItemStatus() {
  }

  /**
   * Returns null for a null or empty string, and also for text that is not a valid JSON object; in
   * that case the JSONException is printed, not rethrown. Each field is taken with optBoolean or
   * optInt, so an absent or mistyped key yields false or 0 instead of failing.
   */
  public static EditingItemStatus createFromJsValue(String params) {
    if (TextUtils.isEmpty(params)) {
      return null;
    }
    try {
      JSONObject jsonObject = new JSONObject(params);
      EditingItemStatus itemStatus = new EditingItemStatus();
      itemStatus.setBold(jsonObject.optBoolean("bold"));
      itemStatus.setItalic(jsonObject.optBoolean("italic"));
      itemStatus.setUnderline(jsonObject.optBoolean("underline"));
      itemStatus.setStrikeThrough(jsonObject.optBoolean("strikeThrough"));
      itemStatus.setTextcolor(jsonObject.optInt("textcolor"));
      itemStatus.setFontsize(jsonObject.optInt("fontsize"));
      // The highlight flag comes from the key backgroundcolor read as a boolean, not from a colour
      // value.
      itemStatus.setHighlight(jsonObject.optBoolean("backgroundcolor"));
      itemStatus.setHasRedo(jsonObject.optBoolean("hasRedo"));
      itemStatus.setHasUndo(jsonObject.optBoolean("hasUndo"));
      // Alignment keys are checked in the order left, center, right, and the first true one wins,
      // so justifyCenter and justifyRight both true gives 1. If none is true, the type stays at
      // its default 0, which is the same value as left.
      if (jsonObject.optBoolean("justifyLeft")) {
        itemStatus.setJustifyType(0);
      } else if (jsonObject.optBoolean("justifyCenter")) {
        itemStatus.setJustifyType(1);
      } else if (jsonObject.optBoolean("justifyRight")) {
        itemStatus.setJustifyType(2);
      }

      // Lists follow the same pattern: orderedList takes precedence over unorderedList, and with
      // neither set the type stays 0, meaning inactive.
      if (jsonObject.optBoolean("orderedList")) {
        itemStatus.setOrderedListType(1);
      } else if (jsonObject.optBoolean("unorderedList")) {
        itemStatus.setOrderedListType(2);
      }
      return itemStatus;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  public int getFontsize() {
    return fontsize;
  }

  public int getJustifyType() {
    return justifyType;
  }

  public int getOrderedListType() {
    return orderedListType;
  }

  public int getTextcolor() {
    return textcolor;
  }

  public boolean isBold() {
    return bold;
  }

  public boolean isHasRedo() {
    return hasRedo;
  }

  public boolean isHasUndo() {
    return hasUndo;
  }

  public boolean isHighlight() {
    return isHighlight;
  }

  public boolean isItalic() {
    return italic;
  }

  public boolean isStrikeThrough() {
    return strikeThrough;
  }

  public boolean isUnderline() {
    return underline;
  }

  public void setBold(boolean bold) {
    this.bold = bold;
  }

  public void setFontsize(int fontsize) {
    this.fontsize = fontsize;
  }

  public void setHasRedo(boolean hasRedo) {
    this.hasRedo = hasRedo;
  }

  public void setHasUndo(boolean hasUndo) {
    this.hasUndo = hasUndo;
  }

  public void setHighlight(boolean highlight) {
    isHighlight = highlight;
  }

  public void setItalic(boolean italic) {
    this.italic = italic;
  }

  public void setJustifyType(int justifyType) {
    this.justifyType = justifyType;
  }

  public void setOrderedListType(int orderedListType) {
    this.orderedListType = orderedListType;
  }

  public void setStrikeThrough(boolean strikeThrough) {
    this.strikeThrough = strikeThrough;
  }

  public void setTextcolor(int textcolor) {
    this.textcolor = textcolor;
  }

  public void setUnderline(boolean underline) {
    this.underline = underline;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Booleans are written as single bytes, 1 for true and 0 for false; the Parcel constructor
    // treats any non-zero byte as true.
    dest.writeByte(this.bold ? (byte) 1 : (byte) 0);
    dest.writeByte(this.italic ? (byte) 1 : (byte) 0);
    dest.writeByte(this.strikeThrough ? (byte) 1 : (byte) 0);
    dest.writeByte(this.underline ? (byte) 1 : (byte) 0);
    dest.writeInt(this.orderedListType);
    dest.writeInt(this.justifyType);
    dest.writeByte(this.isHighlight ? (byte) 1 : (byte) 0);
    dest.writeInt(this.textcolor);
    dest.writeInt(this.fontsize);
    dest.writeByte(this.hasRedo ? (byte) 1 : (byte) 0);
    dest.writeByte(this.hasUndo ? (byte) 1 : (byte) 0);
  }

  /**
   * Reads the eleven values in the exact order writeToParcel wrote them. Adding a field means
   * inserting it at the same position in both methods.
   */
  public EditingItemStatus(Parcel in) {
    this.bold = in.readByte() != 0;
    this.italic = in.readByte() != 0;
    this.strikeThrough = in.readByte() != 0;
    this.underline = in.readByte() != 0;
    this.orderedListType = in.readInt();
    this.justifyType = in.readInt();
    this.isHighlight = in.readByte() != 0;
    this.textcolor = in.readInt();
    this.fontsize = in.readInt();
    this.hasRedo = in.readByte() != 0;
    this.hasUndo = in.readByte() != 0;
  }

  public static final Parcelable.Creator<EditingItemStatus> CREATOR = new Parcelable.Creator<EditingItemStatus>() {
    @Override
    public EditingItemStatus createFromParcel(Parcel source) {
      return new EditingItemStatus(source);
    }

    @Override
    public EditingItemStatus[] newArray(int size) {
      return new EditingItemStatus[size];
    }
  };
}
