/*
 * Holds two ints, a hint value and a visibility value, both stored exactly as given and never
 * validated.
 */
package app.chat.event;

public class CallTipEvent {
    public int hint, visibility;
    public CallTipEvent(int tipHint, int tipVisibility) {
        hint = tipHint;
        visibility = tipVisibility;
    }

    public int getHint() {
        return hint;
    }

    public int getVisibility() {
        return visibility;
    }
}
