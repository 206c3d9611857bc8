package model;

/**
 * Wraps one int index in an object; the index is a public field that can be changed after
 * construction.
 */
public class SelectedIndex {
    public int index;

    public SelectedIndex(int index) {
        this.index = index;
    }

}
