/*
 * Holds a labelled, ordered list of clipboard items of the three ClipItem kinds. Each of* factory
 * wraps one string in a single-item content whose label stays null.
 */
package clipboard;

import java.util.ArrayList;
import java.util.List;

public class ClipContent {
    public String label;
    public List<ClipItem> items = new ArrayList<>();

    public static ClipContent ofAttachment(String data) {
        ClipContent clipContent = new ClipContent();
        AttachmentItem item = new AttachmentItem(data);
        clipContent.addItem(item);
        return clipContent;
    }

    public static ClipContent ofText(String data) {
        ClipContent clipContent = new ClipContent();
        TextItem item = new TextItem(data);
        clipContent.addItem(item);
        return clipContent;
    }

    public static ClipContent ofPlain(String data) {
        ClipContent clipContent = new ClipContent();
        PlainItem item = new PlainItem(data);
        clipContent.addItem(item);
        return clipContent;
    }

    public void addItem(ClipItem item) {
        items.add(item);
    }

    public void clearItems() {
        // The null check covers a public items list set to null; size and getItem have no such
        // guard.
        if (items != null && items.size() > 0) {
            items.clear();
        }
    }

    public ClipItem getItem(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Base item type whose getType returns one of these constants: 0 plain, 1 attachment, 2 text.
     */
    public abstract static class ClipItem {
        public static final int TYPE_PLAIN = 0;
        public static final int TYPE_ATTACHMENT = 1;
        public static final int TYPE_TEXT = 2;

        public abstract int getType();
    }
}
