/*
 * Pairs a display text with a count; both can be changed after construction.
 */
package app.event2;

/**
 * 人数标签
 */
public class PersonCount {
    public String text;
    public int count;
    /**
     * Leaves text null and count 0.
     */
    public PersonCount(){}
    public int getCount() {
        return count;
    }

    public String getText() {
        return text;
    }

    public void setCount(int personCount) {
        this.count = personCount;
    }

    public void setText(String personText) {
        this.text = personText;
    }

    /**
     * Takes the text first, then the count.
     */
    public PersonCount(String personText, int personCount) {
        this.text = personText;
        this.count = personCount;
    }
}
