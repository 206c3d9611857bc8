/*
 * Extends EditText to manage @-mentions: a list of AtToInfo entries whose display names are
 * colored wherever they appear, with each entry's found ranges stored back on it. A TextWatcher
 * coordinates this through shared fields: beforeTextChanged and onTextChanged record
 * single-character removals and where and how much was inserted, and afterTextChanged then strips
 * edits made inside a mention and re-highlights. Highlighting and mention deletion change the text
 * themselves and so re-enter the watcher, which spansApplied and a negative pendingCount make
 * return early.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.widget.EditText;

import app.content.GsonHolder;
import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.group.AtToInfo;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class AtToEditText extends EditText {

    /**
     * Set by setAtToData and setSelectedAtToData; the next afterTextChanged skips the
     * inside-mention check, then processPendingDeletion clears it.
     */
    private boolean dataJustSet;
    private boolean deleting;
    private boolean spansApplied;
    private boolean editState;

    private int editStart;
    /**
     * Characters inserted by the latest edit; -1 marks a deletion made by deleteAtSpanAtCursor
     * itself.
     */
    private int pendingCount = 0;
    /**
     * Start of the latest insertion; after a typed "@" it is that character's index, which
     * setSelectedAtToData replaces.
     */
    private int atStart;
    private int cursorPos;
    private TextWatcher textWatcher = new TextWatcher() {
        private final String atSymbol = "@";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // One more character removed than inserted, as with a backspace (count 1, after 0);
            // editStart keeps the removed character's index.
            if (count - after == 1) {
                deleting = true;
                editStart = start;
            } else {
                deleting = false;
                // For larger removals the cursor belongs just past the new text, e.g. replacing 3
                // characters at 5 with 1 gives 6.
                if (count > after && !dataJustSet) {
                    cursorPos = start + after;
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count > 0 && !spansApplied) {
                pendingCount = count;
                atStart = start;
                String diff = s.toString().substring(start, start + 1);
                // Fires only outside edit state and only for a single typed "@"; pasting "@x" does
                // not trigger it.
                if (notEditState && count == 1 && StringUtils3.isEqual(diff, atSymbol)
                        && callbackListener != null) {
                    callbackListener.onAtTriggered();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            LogFacade.createWriter().debug("MyEditText", "afterTextChanged >>> " + s.toString());
            if (s.length() <= 0) {
                return;
            }
            if (spansApplied) {
                spansApplied = false;
                return;
            }
            if (pendingCount < 0) {
                pendingCount = 0;
                return;
            }
            if (deleting) {
                removeAtSpanOnDelete(s);
                deleting = false;
            }
            // Mention removals run before highlightAtNames so the colors and stored ranges match
            // the final text.
            processPendingDeletion(s);
            highlightAtNames(s);
        }
    };

    // Colors every occurrence of each mentioned name and records its ranges.
    private void highlightAtNames(Editable s) {
        if (remindList == null || remindList.isEmpty()) {
            return;
        }
        SpannableString processed = new SpannableString(s);
        for (AtToInfo info : remindList) {
            SparseIntArray positions = new SparseIntArray();
            int searchFrom = 0;
            while (searchFrom < s.length()) {
                int idx = s.toString().indexOf(info.getDisplayName(), searchFrom);
                if (idx < 0) {
                    break;
                }
                spansApplied = true;
                int endIdx = idx + info.getDisplayName().length();
                positions.put(idx, endIdx);
                processed.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), idx, endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Continues at endIdx, so matches never overlap; e.g. name "@Ann" in "@Ann @Ann"
                // records {0:4, 5:9}.
                searchFrom = endIdx - 1 + 1;
            }
            // Each pass replaces the stored ranges; a name no longer present gets an empty map but
            // stays in remindList.
            info.setStartAndEndPosition(positions);
        }
        if (spansApplied) {
            // setText re-enters the watcher, which sees spansApplied and returns; pendingCount is
            // zeroed so the insertion is not checked again.
            setText(processed);
            pendingCount = 0;
        }
        try {
            // setSelection throws when cursorPos lies past the new text, so the cursor falls back
            // to the end.
            setSelection(cursorPos);
        } catch (Exception e) {
            e.printStackTrace();
            setSelection(s.length());
        }
    }

    private void processPendingDeletion(Editable s) {
        if (dataJustSet || pendingCount <= 0 || remindList == null || remindList.isEmpty()) {
            pendingCount = 0;
        } else {
            deleteAtSpanAtCursor(s);
        }
        if (dataJustSet) {
            dataJustSet = false;
        }
    }

    // Removes text inserted inside an existing mention; pendingCount -1 marks the self-made edit.
    private void deleteAtSpanAtCursor(Editable s) {
        cursorPos = getSelectionStart();
        // checkPos is where the inserted text begins. Example: mention at 3..7, typing one
        // character at 5 leaves the cursor at 6, so checkPos 5 lies inside and 5..6 is deleted.
        // Strict comparisons allow typing right before or after a mention.
        int checkPos = getSelectionStart() - pendingCount;
        for (AtToInfo info : remindList) {
            SparseIntArray positions = info.getStartAndEndPosition();
            for (int j = 0; j < positions.size(); j++) {
                int spanStart = positions.keyAt(j);
                int spanEnd = positions.valueAt(j);
                if (checkPos > spanStart && checkPos < spanEnd) {
                    cursorPos = checkPos;
                    int len = pendingCount;
                    // Set before the delete because s.delete re-enters afterTextChanged, which
                    // sees -1, resets it to 0 and returns.
                    pendingCount = -1;
                    int endPos = len + checkPos;
                    try {
                        s.delete(checkPos, endPos);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    // Deleting a single character inside a mention removes the rest of that mention.
    private void removeAtSpanOnDelete(Editable s) {
        cursorPos = editStart;
        if (remindList == null || remindList.isEmpty()) {
            return;
        }
        // Making the removed index an exclusive end lets from < editStart <= to match any
        // character in [from, to). Example: mention 3..7, backspace removes index 6, editStart
        // becomes 7 and matches.
        editStart++;
        for (int i = 0; i < remindList.size(); i++) {
            AtToInfo info = remindList.get(i);
            SparseIntArray spans = info.getStartAndEndPosition();
            for (int j = 0; j < spans.size(); j++) {
                int from = spans.keyAt(j);
                int to = spans.valueAt(j);
                if (editStart > from && editStart <= to) {
                    deleting = false;
                    if (spans.size() == 1) {
                        remindList.remove(i);
                    } else {
                        spans.removeAt(j);
                    }
                    try {
                        LogFacade.createWriter().debug("MyEditText", " delete ^^^^^  start=" + from
                                + " end=" + to);
                        cursorPos = from;
                        // One character is already gone, so the rest of the mention spans
                        // from..to-1; in the example delete(3, 6) removes the remaining three.
                        s.delete(from, to - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        }
    }

    private void deleteAtOnBackspace(Editable s) {
        if (deleting && remindList != null && !remindList.isEmpty()) {
            int end = 0;
            for (int j = 0; j < remindList.size(); j++) {
                AtToInfo att = remindList.get(j);
                int len = att.getDisplayName().length();
                end += len;
                if (editStart + 1 <= end) {
                    deleting = false;
                    int start = end - len;
                    remindList.remove(j);
                    try {
                        LogFacade.createWriter().debug("MyEditText", " delete ^^^^^  start=" + start
                                + " end" + (start + len - 1));
                        s.delete(start, start + len - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        deleting = false;
    }

    /**
     * Kept as the inverse of editState by setIsEditState; only this flag gates the "@" callback.
     */
    private boolean notEditState = true;

    private ArrayList<AtToInfo> remindList;

    public AtToEditText(Context context) {
        this(context, null);
    }

    public AtToEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AtToEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        remindList = new ArrayList<>();
        addTextChangedListener(textWatcher);
    }

    public void setIsEditState(boolean b) {
        editState = b;
        notEditState = !editState;
    }

    public String getAtToNameJsonString() {
        if (remindList == null || remindList.isEmpty()) {
            // No mentions yield an empty string rather than a JSON array.
            return "";
        }
        return GsonHolder.gson().toJson(remindList);
    }

    public String getAtToNamesStr() {
        StringBuilder sb = new StringBuilder();
        for (AtToInfo info : remindList) {
            sb.append(info.getDisplayName());
        }
        return sb.toString();
    }

    public List<AtToInfo> getRemindList() {
        // Returns the live list, so caller changes affect highlighting on the next text change.
        return remindList;
    }

    public String getReplyContent() {
        return getText().toString();
    }

    public void setCallbackListener(ChannelAdapter listener) {
        this.callbackListener = listener;
    }

    public void addAtTo(AtToInfo info) {
        remindList.add(info);
    }

    public void setAtToData(List<AtToInfo> data) {
        // Only the list changes; the text stays as is and coloring happens on the next edit.
        dataJustSet = true;
        remindList.clear();
        remindList.addAll(data);
    }

    public void setSelectedAtToData(ArrayList<AtToInfo> newRemindList) {
        dataJustSet = true;
        StringBuilder current = new StringBuilder(getText());
        StringBuilder newAtText = new StringBuilder();

        for (AtToInfo n : newRemindList) {
            boolean exists = false;
            for (AtToInfo r : remindList) {
                // An entry counts as already mentioned when its uid or its puid matches; it is not
                // added again, but its name is still inserted.
                if (StringUtils3.isEqual(n.getUid(), r.getUid())
                        || StringUtils3.isEqual(n.getPuid(), r.getPuid())) {
                    exists = true;
                }
            }
            if (!exists) {
                remindList.add(n);
            }
            newAtText.append(n.getDisplayName());
        }
        // Replaces the single character at atStart, the typed "@", with all chosen names joined.
        // Example: "hi @" with atStart 3 and one name "Ann" gives "hi Ann" and cursorPos 6.
        current.replace(atStart, atStart + 1, newAtText.toString());
        cursorPos = atStart + newAtText.length();
        // setText re-enters the watcher; dataJustSet keeps the new names from being stripped as an
        // inside-mention edit, then highlightAtNames colors them and places the cursor.
        setText(current.toString());
    }

    public void clearRemindList() {
        remindList.clear();
    }

    public void removeRemindAt(int index) {
        remindList.remove(index);
    }

    private ChannelAdapter callbackListener;

    public interface ChannelAdapter {
        void onAtTriggered();
    }
}
