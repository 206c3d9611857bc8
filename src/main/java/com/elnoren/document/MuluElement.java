package com.elnoren.document;

/**
 * One entry of a book's table of contents as the catalogue list shows it. Entries form a two-level
 * tree: a child names its parent's id and sits one level deeper; a parent can be expanded to show
 * its children. The entry opens the page given by page type and page number.
 */
public class MuluElement {
    private String id;
    private String outlineTitle;
    private boolean mhasParent;
    private boolean expanded;
    private String parentId;
    private int level;
    private int pageNo;
    private int pageType;
    private boolean mhasChild;
    private int catelogIndex;

    public MuluElement(String id, String outlineTitle, boolean mhasParent, boolean expanded,
                       String parentId, int level, int pageNo, int pageType, boolean mhasChild) {
        this.id = id;
        this.outlineTitle = outlineTitle;
        this.mhasParent = mhasParent;
        this.expanded = expanded;
        this.parentId = parentId;
        this.level = level;
        this.pageNo = pageNo;
        this.pageType = pageType;
        this.mhasChild = mhasChild;
    }

    public String getId() {
        return id;
    }

    public String getOutlineTitle() {
        return outlineTitle;
    }

    public boolean isMhasParent() {
        return mhasParent;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getParentId() {
        return parentId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageType() {
        return pageType;
    }

    public boolean isMhasChild() {
        return mhasChild;
    }

    public void setMhasChild(boolean mhasChild) {
        this.mhasChild = mhasChild;
    }

    public int getCatelogIndex() {
        return catelogIndex;
    }

    public void setCatelogIndex(int catelogIndex) {
        this.catelogIndex = catelogIndex;
    }
}
