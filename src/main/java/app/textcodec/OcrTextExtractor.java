/*
 * Flattens OCR output into one string by concatenating the text of each item in order. joinTexts
 * puts nothing between items and joinTextsWithNewlines puts a newline between them. Both return an
 * empty string when the data or its item list is null, and both skip items whose text is blank.
 */
package app.textcodec;

import com.elnoren.ocr.core.bean.ImageOcrData;
import com.elnoren.ocr.core.bean.ImageOcrItem;

import app.util4.CommonUtils2;

public class OcrTextExtractor {

    public static String joinTexts(ImageOcrData data) {
        if (data == null || data.getItemList() == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < data.getItemList().size(); i++) {
            ImageOcrItem item = data.getItemList().get(i);
            // A blank item is dropped entirely, its separator included.
            if (CommonUtils2.hasNonBlankText(item.getText())) {
                stringBuilder.append(item.getText());
                if (i < data.getItemList().size() - 1) {
                    stringBuilder.append("");
                }
            }
        }
        return stringBuilder.toString();
    }

    public static String joinTextsWithNewlines(ImageOcrData data) {
        if (data == null || data.getItemList() == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < data.getItemList().size(); i++) {
            ImageOcrItem item = data.getItemList().get(i);
            if (CommonUtils2.hasNonBlankText(item.getText())) {
                stringBuilder.append(item.getText());
                // The separator depends on the item's place in the full list, not among the kept
                // items: for items a, a blank one and b, the result is a, a newline, then b.
                if (i < data.getItemList().size() - 1) {
                    stringBuilder.append("\n");
                }
            }
        }
        return stringBuilder.toString();
    }
}
