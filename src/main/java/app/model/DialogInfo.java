package app.model;

/**
 * One dialog waiting in DialogManager's queue: which dialog (index), its variant (type, mode),
 * its text and the object it is about (extra). A non-zero discard drops it instead of showing it.
 */
public class DialogInfo {
    public int index;
    public int type;
    public int mode;
    public String text;
    public Object extra;
    public int discard;

    public DialogInfo(int index) {
        this.index = index;
    }
}
