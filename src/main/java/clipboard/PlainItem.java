/*
 * Clipboard item holding one text string and reporting TYPE_PLAIN; it has no no-argument
 * constructor.
 */
package clipboard;

import clipboard.ClipContent.ClipItem;

public class PlainItem extends ClipItem {
    public String text;

    public PlainItem(String text) {
        this.text = text;
    }

    @Override
    public int getType() {
        return ClipItem.TYPE_PLAIN;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
