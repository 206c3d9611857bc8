/*
 * An editable text field that colors @-mention ranges blue as the user types and keeps a list of
 * mentioned people (remindList), whose display names and recorded start/end offsets drive
 * whole-mention deletion. Each real edit flows through the internal TextWatcher: beforeTextChanged
 * and onTextChanged move cursorPosition to just after the edit, then afterTextChanged calls
 * applyHighlight, which rebuilds the spans and, when needed, calls setText and restores the caret.
 * The flags textChangeEnabled and spanApplied are shared between the watcher and applyHighlight so
 * that the text set by applyHighlight is not highlighted a second time. For students with reply
 * pasting prohibited, paste entries are taken out of the text-selection menu.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

import app.content.GsonHolder;
import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.BackspaceAwareInputConnection;
import com.elnoren.mobile.group.AtToInfo;
import com.gartetor.util.IsbnUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AtToInBlueEditText extends AppCompatEditText {

    public final String atSymbol = "@";
    public CallbackListener callbackListener;
    public boolean isEditState;
    public int prohibitReplyPasting;
    public boolean isStudentRole;
    public ArrayList<AtToInfo> remindList;
    /**
     * Set only in setupPasteMenu, so dismissActionMode finishes a mode only after the paste
     * restriction has been applied.
     */
    public ActionMode actionMode;
    /**
     * Saved in startActionMode and replayed by the custom paste click handlers, which call it
     * without a null check.
     */
    public ActionMode.Callback actionCallback;
    /**
     * deleteAtOnBackspace acts only while this is true, and both delete methods reset it to false.
     */
    public boolean pendingDelete;
    public int lastOffset;
    /**
     * Offset of the character being deleted, read by deleteAtOnBackspace and read then incremented
     * by deleteAtOnDelete.
     */
    public int atPosition;
    public boolean matched;
    /**
     * One-shot flag: when true, the next checkAtInsideSpan skips mention cleanup and clears the
     * flag.
     */
    public boolean skipChange;
    /**
     * Kept as the inverse of isEditState by setIsEditState; both start out consistent, with
     * readOnly true and isEditState false.
     */
    public boolean readOnly = true;
    /**
     * Count of just-inserted characters checked against mention ranges; removeAtInsideSpan sets it
     * to -1 while deleting, and highlightAllAtNames resets it to 0 after rewriting the text.
     */
    public int textOffset = 0;
    public boolean unusedFlag;

    /**
     * previousHasAt: 上次处理时是否存在高亮位置
     * hasAtSpans   : 当前文本是否存在高亮位置
     * spanApplied  : 是否已重新设置 Span。
     */
    public int cursorPosition;
    /**
     * Whether the current watcher pass should move the caret and re-highlight; every
     * beforeTextChanged call sets it one way or the other.
     */
    public boolean textChangeEnabled = true;
    public boolean previousHasAt = false;
    public boolean hasAtSpans;
    public boolean spanApplied = false;

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // canHandleChange is false during the pass triggered by applyHighlight's own setText,
            // because spanApplied and textChangeEnabled are then both true, so that pass only
            // restores the caret; events that neither insert nor remove characters are also not
            // handled.
            boolean allowed = canHandleChange();
            if ((after > 0 || count > 0) && allowed) {
                cursorPosition = start; // 记录变化的起始位置
                setTextChangeEnabled(true);
            } else {
                setTextChangeEnabled(false);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example: typing one character at offset 5 gives start 5 and count 1, so
            // cursorPosition becomes 6, the spot applyHighlight puts the caret back to after
            // setText.
            if (isTextChangeEnabled()) {
                addCursorPosition(count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            LogFacade.createWriter().debug("MyEditText", "afterTextChanged >>> " + s.toString());
            // 含有下划线 Span 时不处理
            UnderlineSpan[] spans = s.getSpans(0, s.length(), UnderlineSpan.class);
            if (spans != null && spans.length > 0) {
                return;
            }
            if (isTextChangeEnabled()) {
                highlightFromWatcher(s);
            } else {
                // In a disabled pass, such as the nested one from setText, the caret is only put
                // back at cursorPosition.
                setCursorFromText(s.toString());
            }
        }
    };

    public AtToInBlueEditText(Context context) {
        this(context, null);
    }

    public AtToInBlueEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AtToInBlueEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private boolean canHandleChange() {
        return isSpanChanged();
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Any other watcher is added alongside the internal one, so highlighting keeps running.
        // The internal watcher itself is likewise added alongside the watchers already attached.
        if (watcher != textWatcher) {
            super.addTextChangedListener(watcher);
            return;
        }
        super.addTextChangedListener(textWatcher);
    }

    /**
     * remindList has to exist before any text arrives, because the watcher added here can reach
     * code that reads it.
     */
    public final void init(Context context) {
        remindList = new ArrayList<>();
        addTextChangedListener(textWatcher);
    }

    public void setCallbackListener(CallbackListener callbackListener){
        this.callbackListener = callbackListener;
    }

    public void setIsEditState(boolean isEditState){
        this.isEditState = isEditState;
        readOnly = !isEditState;
    }

    public void setProhibitReplyPasting(int prohibitReplyPasting){
        this.prohibitReplyPasting = prohibitReplyPasting;
    }

    public void setUserRole(boolean isStudentRole){
        this.isStudentRole = isStudentRole;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        actionCallback = callback;
        ActionMode actionMode = super.startActionMode(callback, type);
        if (prohibitReplyPasting == 1 && isStudentRole){
            if (actionMode != null && actionMode.getMenu() != null){
                removePasteItems(actionMode.getMenu());
            }
            actionMode = setupPasteMenu(actionMode);
        }
        return actionMode;
    }

    public void dismissActionMode(){
        if (actionMode != null){
            actionMode.finish();
            actionMode = null;
        }
    }

    /**
     * Matches items by title against the localized paste, paste-as-plain-text and clipboard
     * strings; after a removal i is stepped back because the next item shifts into the same index.
     * Any exception, such as toString on an item with a null title, is printed and ends the scan.
     */
    public final void removePasteItems(Menu menu) {
        if (menu == null) return;
        try {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item != null) {
                    String menuTitle = item.getTitle().toString();
                    String title = getContext().getString(R.string.paste_as_plain_text);
                    String title2 = getContext().getString(R.string.paste);
                    String title3 = getContext().getString(com.elnoren.libhtmleditor.R.string.clip_board);
                    if (!TextUtils.isEmpty(menuTitle) && TextUtils.equals(menuTitle, title)) {
                        menu.removeItem(item.getItemId());
                        i--;
                    } else if (!TextUtils.isEmpty(menuTitle) && TextUtils.equals(menuTitle, title2)) {
                        menu.removeItem(item.getItemId());
                        i--;
                    } else if (!TextUtils.isEmpty(menuTitle) && TextUtils.equals(menuTitle, title3)) {
                        menu.removeItem(item.getItemId());
                        i--;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list, as ArrayList.remove(int)
     * does.
     */
    public void removeRemindAt(int index){
        remindList.remove(index);
    }

    /**
     * Stores the mode in actionMode and gives each paste or paste-as-plain-text item a handler
     * that forwards the click to the saved actionCallback and then finishes the mode; invalidate
     * refreshes the menu. A null mode is returned unchanged.
     */
    public ActionMode setupPasteMenu(ActionMode mode) {
        if (mode != null) {
            this.actionMode = mode;
            Menu menu = mode.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (TextUtils.equals(item.getTitle().toString(), getContext().getString(R.string.paste))) {
                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            NBSActionInstrumentation.onMenuItemClickEnter(menuItem, this);
                            //粘贴按下使用系统自带的粘贴操作
                            if (actionMode != null) {
                                actionCallback.onActionItemClicked(actionMode, menuItem);
                            }
                            dismissActionMode();
                            NBSActionInstrumentation.onMenuItemClickExit();
                            return true;
                        }
                    });
                }else if (TextUtils.equals(item.getTitle().toString(), getContext().getString(R.string.paste_as_plain_text))) {
                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            NBSActionInstrumentation.onMenuItemClickEnter(menuItem, this);
                            //粘贴按下使用系统自带的粘贴操作
                            if (actionMode != null) {
                                actionCallback.onActionItemClicked(actionMode, menuItem);
                            }
                            dismissActionMode();
                            NBSActionInstrumentation.onMenuItemClickExit();
                            return true;
                        }
                    });
                }
            }
            mode.invalidate();
        }
        return mode;
    }

    public void clearRemindList(){
        remindList.clear();
    }

    public List<AtToInfo> getRemindList(){
        return remindList;
    }

    public String getReplyContent(){
        return getText().toString();
    }


    /**
     * Display names are joined with no separator, so an empty list gives an empty string.
     */
    public String getAtToNamesStr() {
        StringBuilder namesStr = new StringBuilder();
        for (AtToInfo atToInfo : remindList) {
            namesStr.append(atToInfo.getDisplayName());
        }
        return namesStr.toString();
    }

    /**
     * A null or empty list gives an empty string rather than a JSON array; otherwise Gson
     * serializes every entry.
     */
    public String getAtToNameJsonString() {
        String jsonString;
        if (remindList == null || remindList.isEmpty()) {
            jsonString = "";
        } else {
            jsonString = GsonHolder.gson().toJson(remindList);
        }
        return jsonString;
    }

    private void highlightFromWatcher(CharSequence s) {
        applyHighlight(s);
    }

    private boolean isTextChangeEnabled() {
        return textChangeEnabled;
    }

    private void setTextChangeEnabled(boolean enabled) {
        textChangeEnabled = enabled;
    }

    private void setCursorFromText(String text) {
        setCursorPosition(text);
    }

    private int addCursorPosition(int delta) {
        cursorPosition += delta;
        return cursorPosition;
    }

    /**
     * Builds a fresh SpannableString from s, first spanning the whole text in the current text
     * color and then each range from findAtPositions in blue. setText runs only when
     * needsRehighlight allows it; spanApplied is set to true before it so the watcher pass that
     * setText triggers is treated as internal, and the caret is restored afterwards because
     * setText moves it.
     */
    public final void applyHighlight(CharSequence s) {
        SparseIntArray fontPosition = findAtPositions(s);
        SpannableString spanString = new SpannableString(s);
        int textColor = getCurrentTextColor();
        spanString.setSpan(new ForegroundColorSpan(textColor), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (fontPosition != null && fontPosition.size() > 0) {
            hasAtSpans = true;
            for (int i = 0; i < fontPosition.size(); i++) {
                // Keys are range starts and each mapped value is the end passed to setSpan.
                int start = fontPosition.keyAt(i);
                int end = fontPosition.get(start);
                spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            hasAtSpans = false;
        }
        if (needsRehighlight()) {
            spanApplied = true;
            setText(spanString);
            setCursorPosition(s.toString());
        } else {
            spanApplied = false;
        }
        // Remembered so the next call can tell that the previous highlights have just disappeared.
        previousHasAt = hasAtSpans;
    }

    public final SparseIntArray findAtPositions(CharSequence spanString) {
        return IsbnUtils.findAtPositions(spanString);
    }

    /**
     * setSelection throws when cursorPosition lies outside the text, and the caret then goes to
     * the end; for example, cursorPosition 10 on an 8-character text selects 8.
     */
    private void setCursorPosition(String contentText) {
        try {
            setSelection(cursorPosition);
        } catch (Exception e) {
            setSelection(contentText.length());
            e.printStackTrace();
        }
    }

    /**
     * True when the two flags differ. After applyHighlight has set spanApplied and the watcher has
     * set textChangeEnabled, both are true, so the nested pass is refused; that pass sets
     * textChangeEnabled to false, so the next user edit is accepted.
     */
    public final boolean isSpanChanged() {
        return spanApplied != textChangeEnabled;
    }

    /**
     * Rewrites the text whenever mentions are present, and once more when they have just vanished,
     * so the blue spans are replaced. Example: previousHasAt true and hasAtSpans false gives true,
     * while both false gives false.
     */
    public final boolean needsRehighlight() {
        return (previousHasAt != hasAtSpans) || hasAtSpans;
    }

    /**
     * Moves back from the selection by textOffset and, for each mention range the resulting offset
     * falls strictly inside, deletes the textOffset characters starting there. Example: range 3 to
     * 8, selection 7 and textOffset 2 give offset 5, which is inside, so 5 to 7 is deleted and the
     * caret target becomes 5.
     */
    public final void removeAtInsideSpan(Editable s) {
        cursorPosition = getSelectionStart();
        int atSymbolPosition = getSelectionStart() - textOffset;
        for (AtToInfo atTo : remindList) {
            SparseIntArray sparseIntArray = atTo.getStartAndEndPosition();
            for (int i = 0; i < sparseIntArray.size(); i++) {
                if (atSymbolPosition > sparseIntArray.keyAt(i) && atSymbolPosition < sparseIntArray.valueAt(i)) {
                    cursorPosition = atSymbolPosition;
                    try {
                        // The count is kept in tempPosi because textOffset is set to -1 before the
                        // delete runs.
                        int tempPosi = textOffset;
                        textOffset = -1;
                        s.delete(atSymbolPosition, atSymbolPosition + tempPosi);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // break leaves only the inner loop, so later mentions are still checked
                    // against the same offset.
                    break;
                }
            }
        }
    }

    /**
     * cursorPosition takes the old atPosition; atPosition is then advanced by one and tested as
     * start < atPosition <= end against each recorded range. A hit drops that range, or the whole
     * mention if it was its only range, and deletes from start to one short of end. Example: range
     * 4 to 9 with atPosition 8, which becomes 9, matches and deletes 4 to 8 with the caret target
     * set to 4.
     */
    public final void deleteAtOnDelete(Editable s) {
        this.cursorPosition = atPosition;
        if (this.remindList != null && !this.remindList.isEmpty()) {
            ++this.atPosition;
            for (int i = 0; i < this.remindList.size(); ++i) {
                SparseIntArray array = this.remindList.get(i).getStartAndEndPosition();
                for (int j = 0; j < array.size(); ++j) {
                    int start = array.keyAt(j);
                    int end = array.valueAt(j);
                    if (this.atPosition > start && this.atPosition <= end) {
                        this.pendingDelete = false;
                        if (array.size() == 1) {
                            this.remindList.remove(i);
                        } else {
                            array.removeAt(j);
                        }

                        try {
                            LogFacade.createWriter().debug("MyEditText", " delete ^^^^^  start=" + start + " end=" + end);
                            this.cursorPosition = start;
                            s.delete(start, end - 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }

    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The framework connection is wrapped so that a backspace reported by
        // BackspaceAwareInputConnection reaches this view's onKeyDown as a synthesized KEYCODE_DEL
        // key-down event.
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        BackspaceAwareInputConnection customInputConnection = new BackspaceAwareInputConnection(inputConnection, false);

        customInputConnection.setBackspaceListener(new BackspaceAwareInputConnection.BackspaceListener() {
            @Override
            public boolean onBackspace() {
                // 触发退格事件
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                AtToInBlueEditText.this.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                return true;
            }
        });

        return customInputConnection;

    }

    /**
     * Runs removeAtInsideSpan only when inserted characters are pending (textOffset > 0),
     * skipChange is not set and mentions exist; otherwise textOffset is zeroed. skipChange is
     * cleared after a single call either way.
     */
    public final void checkAtInsideSpan(Editable s) {
        if (!skipChange && textOffset > 0 && remindList != null && !remindList.isEmpty()) {
            removeAtInsideSpan(s);
        } else {
            textOffset = 0;
        }
        if (skipChange) {
            skipChange = false;
        }
    }

    /**
     * Treats the mentions as laid end to end from offset 0: running sums of display-name lengths
     * find the first mention whose end reaches atPosition + 1, which is removed and its text
     * deleted except the last character. Example: lengths 5 and 4 with atPosition 6 give sums 5
     * then 9; 7 <= 9 matches the second, so 5 to 8 is deleted.
     */
    public final void deleteAtOnBackspace(Editable s) {
        if (pendingDelete && remindList != null && !remindList.isEmpty()) {
            int position2 = 0;
            for (int i = 0; i < remindList.size(); i++) {
                String toName = remindList.get(i).getDisplayName();
                int toNameLength = toName.length();
                position2 += toNameLength;
                if (atPosition + 1 <= position2) {
                    pendingDelete = false;
                    int position1 = position2 - toNameLength;
                    remindList.remove(i);
                    try {
                        LogFacade.createWriter().debug("MyEditText", " delete ^^^^^  start=" + position1 + " end" + ((toNameLength + position1) - 1));
                        s.delete(position1, (toNameLength + position1) - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        // Cleared even when nothing matched, so each armed delete is used at most once.
        pendingDelete = false;
    }

    /**
     * Re-scans the text for each display name in remindList, replacing that mention's recorded
     * ranges with the occurrences found and coloring them blue. Each search resumes at the
     * previous match's end, so occurrences never overlap. setText runs only if something matched,
     * which also clears textOffset; the caret then returns to cursorPosition, or to the end if
     * that is out of range. With an empty list the method returns without touching the text or the
     * caret.
     */
    public final void highlightAllAtNames(Editable s) {
        if (remindList == null || remindList.isEmpty()) return;
        matched = false;
        SpannableString spanString = new SpannableString(s);
        Iterator<AtToInfo> iterator = remindList.iterator();
        while (iterator.hasNext()) {
            AtToInfo atTo = iterator.next();
            SparseIntArray position = new SparseIntArray();
            int startPosition = 0;
            while (startPosition < s.length()) {
                int index = s.toString().indexOf(atTo.getDisplayName(), startPosition);
                if (index < 0) break;
                matched = true;
                int end = index + atTo.getDisplayName().length();
                position.put(index, end);
                spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startPosition = end - 1 + 1;
            }
            // Replaced even by an empty array when the name no longer appears, so stale ranges do
            // not survive.
            atTo.setStartAndEndPosition(position);
        }
        if (matched) {
            setText(spanString);
            textOffset = 0;
        }
        try {
            setSelection(cursorPosition);
        } catch (Exception e) {
            e.printStackTrace();
            setSelection(s.length());
        }

    }

    public interface CallbackListener {
        public void onCallback();
    }
}
