/*
 * Mutable holder for a book's directory, title, password and page count. The fields are public,
 * and the getters and setters read and write them directly with no checks, so null or negative
 * values pass through unchanged.
 */
package bookmodel;

import java.io.File;

public class BookInfo2 {

    public File directory;
    public String title;
    public String password;
    public int pageCount;

    public File getDirectory() {
        return directory;
    }

    public String getTitle() {
        return title;
    }

    public String getPassword() {
        return password;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setDirectory(File directory) {
        this.directory = directory;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
