/*
 * Exercises ClipboardManager2, which holds either one copied item or a growing list of picked
 * items. copyMulti adds to the list and clears the single item, while copySingle clears the list.
 * A multi copy also places a clip labelled attachment on the system clipboard. AppLifecycleManager
 * is initialised before the singleton is fetched.
 */
package basetop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.elnoren.library.app.AppLifecycleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import clipboard.AttachmentItem;
import clipboard.ClipContent;
import clipboard.ClipboardManager2;

/** The editor's copy and paste: one copied item, or several picked ones gathered; each kind of copy clears the other. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {

    @Test
    public void pickedItemsGatherAndASingleCopyReplacesThem() {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        ClipboardManager2 clipboard = ClipboardManager2.getInstance();
        ClipContent single = ClipContent.ofText("first paragraph");
        clipboard.copySingle(single);
        assertFalse(clipboard.isSingleEmpty());
        assertFalse(clipboard.isMultiCopied());

        ClipContent a = ClipContent.ofAttachment("{\"cid\":\"a1\"}");
        // The label set on the first picked item does not become the system clip's label, which
        // stays attachment.
        a.setLabel("2 items");
        clipboard.copyMulti(a);
        clipboard.copyMulti(ClipContent.ofAttachment("{\"cid\":\"a2\"}"));
        assertTrue(clipboard.isMultiCopied());
        assertTrue(clipboard.isSingleEmpty());
        assertEquals(2, clipboard.getMulti().size());
        // Items keep the order they were copied in, so index 1 is the second one.
        assertEquals("{\"cid\":\"a2\"}", ((AttachmentItem) clipboard.getMulti().getItem(1)).getAttachment());
        ClipboardManager system = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("attachment", system.getPrimaryClip().getDescription().getLabel().toString());

        clipboard.copySingle(ClipContent.ofText("second paragraph"));
        assertFalse(clipboard.isMultiCopied());
        assertEquals(0, clipboard.getMulti().size());
    }
}
