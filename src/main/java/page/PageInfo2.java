/*
 * Holds paging numbers as plain fields. Nothing checks them or relates them to each other, so each
 * one stays whatever was last set.
 */
package page;

/** Where a paged list stands: the current page, its size, how many pages and items there are. */
public class PageInfo2 {
    private int page;
    private int pageSize;
    private int pageCount;
    private int totalCount;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Does the same as setPage under a second name.
     */
    public void setCurrentPage(int page) {
        setPage(page);
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Does the same as setTotalCount under a second name; both names write the one field.
     */
    public void setAllCount(int totalCount) {
        setTotalCount(totalCount);
    }
}
