/*
 * Wraps one mutable JobBook record, fixed at construction, so every holder of the wrapper reads
 * and changes the same page type, current page number, total pages and ssid.
 */
package com.elnoren.widget.readerex;

public class JobBookEvent2 {
    private JobBook mJobBook;

    public JobBookEvent2(JobBook jobBook) {
        mJobBook = jobBook;
    }

    public JobBook getJobBook() {
        return mJobBook;
    }

    /**
     * Plain mutable record whose fields start at 0 or null; setters store values unchecked, so
     * nothing keeps curPageNo within pages.
     */
    public static class JobBook {
        private int curPageType;
        // 当前页
        private int curPageNo;
        // 总页数
        private int pages;
        private String ssid;

        public int getCurPageNo() {
            return curPageNo;
        }

        public int getCurPageType() {
            return curPageType;
        }

        public int getPages() {
            return pages;
        }

        public String getSsid() {
            return ssid;
        }

        public void setCurPageNo(int curPageNo) {
            this.curPageNo = curPageNo;
        }

        public void setCurPageType(int curPageType) {
            this.curPageType = curPageType;
        }

        public void setPages(int pages) {
            this.pages = pages;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }
    }
}
