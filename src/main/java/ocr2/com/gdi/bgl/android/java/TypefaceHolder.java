/*
 * Package-private pair of a Typeface and an int style, starting as null and 0.
 */
package ocr2.com.gdi.bgl.android.java;

import android.graphics.Typeface;

class TypefaceHolder
{
  Typeface typeface;
  int style;

  public TypefaceHolder() {
    this.typeface = null;
    this.style = 0;
  }
}
