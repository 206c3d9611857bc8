/*
 * Event carrying a mutable current page number, set in the constructor and exposed by accessors.
 */
package app.event;

public class PageEvent {

    public int currentPage;

    public PageEvent(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
