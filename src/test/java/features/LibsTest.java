/*
 * Checks the editor's format panel. Each requested change is compared with the status of the
 * selected text, and a command is built only when the two differ. Commands are either JSON or
 * JavaScript call text, and some of them are collected into an action list.
 */
package features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.libhtmleditor.manager.EditorStatusManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LibsTest {

    @Test
    public void formatPanelSendsOnlyWhatDiffersFromTheSelectedText() {
        EditorStatusManager manager = new EditorStatusManager(RuntimeEnvironment.getApplication());
        // No base status has been set, so no command can be built.
        assertNull(manager.buildBoldAction(true)); // nothing selected yet
        EditingItemStatus selected = new EditingItemStatus();
        selected.setFontsize(16);
        selected.setItalic(true);
        selected.setJustifyType(0);
        manager.setBaseStatus(selected);
        // resetNewStatus starts the working status from the base status, so it must follow
        // setBaseStatus.
        manager.resetNewStatus();

        assertEquals("{\"setBold\":1}", manager.buildBoldAction(true));
        // The selection is already italic, so no command is needed.
        assertNull(manager.buildItalicAction(true));
        // Justify changes come out as a JavaScript call rather than JSON.
        assertEquals("zss_editor.setJustifyCenter()", manager.buildJustifyAction(1));
        assertNull(manager.buildJustifyAction(0));
        manager.buildFontSizeAction(20);
        assertEquals("{\"setUnderline\":1}", manager.buildUnderlineAction(true));
        // Setting underline back to the selection's value yields null.
        assertNull(manager.buildUnderlineAction(false));
        // the selection's own status is left as it was
        assertFalse(selected.isBold());
        // The list holds only font size and bold, with font size first even though bold was built
        // first. Neither underline nor justify appears in it.
        assertEquals(Arrays.asList("{\"setFontSize\":20}", "{\"setBold\":1}"), manager.buildJsActionList());
    }
}
