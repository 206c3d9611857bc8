/*
 * Keeps the app's own clipboard in one of two exclusive modes: a single copy held by reference, or
 * a multi copy that gathers the first item of each copied content. Each copy method empties the
 * other mode's items, and multi mode counts as copied only when its flag is set and items exist.
 */
package clipboard;

import android.content.ClipData;
import android.content.Context;

import app.storage.ClipboardHelper;

import com.elnoren.android.log.LogFacade;
import com.elnoren.library.app.AppLifecycleManager;

public class ClipboardManager2 {

    public static final ClipboardManager2 INSTANCE = new ClipboardManager2();

    public ClipContent singleContent;
    public boolean multiSelect;
    public ClipContent multiContent = new ClipContent();

    public static ClipboardManager2 getInstance() {
        return INSTANCE;
    }

    public void clearSingle() {
        if (singleContent != null) {
            singleContent.clearItems();
        }
    }

    public void clearMulti() {
        if(multiContent != null){
            multiContent.clearItems();
        }
    }

    public void showUnsupportedPaste() {
        Context context = AppLifecycleManager.getInstance().getApplication();
        ClipboardHelper.create(context)
                .setPrimaryClip(ClipData.newPlainText("attachment", "不支持在此处粘贴附件"));
    }

    public ClipContent getSingle() {
        return singleContent;
    }

    public ClipContent getMulti() {
        return multiContent;
    }

    public boolean isMultiCopied() {
        return multiSelect && multiContent.size() > 0;
    }

    public boolean isSingleEmpty() {
        return singleContent == null || singleContent.size() == 0;
    }

    /**
     * result must be non-null because its label is logged; the caller's object is stored, not
     * copied.
     */
    public void copySingle(ClipContent result) {/*单选*/
        multiSelect = false;
        clearMulti();
        LogFacade.createWriter().write("单选剪切板add = " + result.getLabel());
        singleContent = result;
    }

    /**
     * multiContent is not cleared here, so items pile up: three calls with two-item contents leave
     * three items. A null or empty result still switches the mode and empties the single copy.
     */
    public void copyMulti(ClipContent result) {/*多选*/
        multiSelect = true;
        clearSingle();
        if (result != null && result.size() > 0) {
            // Replaces the system clipboard with a plain-text notice.
            showUnsupportedPaste();

            multiContent.addItem(result.getItem(0));
            multiContent.setLabel(result.getLabel());
            LogFacade.createWriter().write("多选剪切板add = " + result.getLabel());
        }
    }
}
