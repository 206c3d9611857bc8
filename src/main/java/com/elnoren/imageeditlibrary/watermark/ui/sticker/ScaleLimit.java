/*
 * Plain bounds holder read by ImageSticker.scale: the min values decide whether growth is allowed,
 * and the max values cap the border size.
 */
package com.elnoren.imageeditlibrary.watermark.ui.sticker;

public class ScaleLimit {
   public float minWidth;
   public float minHeight;
   public float maxWidth;
   public float maxHeight;
}
