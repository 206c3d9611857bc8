/*
 * Clipboard item holding one text string and reporting TYPE_TEXT; the no-argument constructor
 * leaves text null until set.
 */
package clipboard;

import clipboard.ClipContent.ClipItem;

public class TextItem extends ClipItem {
    public String text;

    @Override
    public int getType() {
        return ClipItem.TYPE_TEXT;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TextItem() {
    }

    public TextItem(String text) {
        this.text = text;
    }
}
