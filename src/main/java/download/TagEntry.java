/*
 * Pairs a tag string with a delete flag; the one-argument constructor leaves the flag false, while
 * the two-argument one sets it explicitly.
 */
package download;

public class TagEntry {
    public String tag;
    public boolean delete ;

    public TagEntry(String tag) {
        this.tag = tag;
        this.delete = false ;
    }

    public String getTag() {
        return tag;
    }

    public boolean isDelete() {
        return delete;
    }

    public TagEntry(String tag, boolean delete) {
        this.tag = tag;
        this.delete = delete;
    }
}
