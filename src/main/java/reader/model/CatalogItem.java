package reader.model;

/**
 * One node of a catalog tree; the tree is linked through id and parentId, with level giving its
 * depth.
 */
public class CatalogItem {
	 public String outlineTitle;   //目录标题
     public String id;  //当前节点id
     public String parentId;    //父节点id
     public boolean hasChild; //是否有子节点
     public boolean hasParent;    //是否有父节点
     public int level;  //当前节点的层级
     public boolean expanded;   //当前目录节点是否展开
     public boolean selected;   //标识当前目录节点是否被选中
     public int pageNo; //目录对应的页码
     /**
      * -1 means the node has not been given a position yet.
      */
     public int catalogIndex=-1;    //当前目录的位置
     public int pageType;
     
     
	/**
	 * @return the catalogIndex
	 */
	public int getCatalogIndex() {
		return catalogIndex;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}
	/**
	 * @return the outlineTitle
	 */
	public String getOutlineTitle() {
		return outlineTitle;
	}
	/**
	 * @return the pageNo
	 */
	public int getPageNo() {
		return pageNo;
	}
	
	public int getPageType() {
		return pageType;
	}
	/**
	 * @return the parentId
	 */
	public String getParentId() {
		return parentId;
	}
	/**
	 * @return the expanded
	 */
	public boolean isExpanded() {
		return expanded;
	}
	
	/**
	 * @return the hasChild
	 */
	public boolean hasChild() {
		return hasChild;
	}
	/**
	 * @return the hasParent
	 */
	public boolean hasParent() {
		return hasParent;
	}
	
	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}
	/**
	 * @param catalogIndex the catalogIndex to set
	 */
	public void setCatalogIndex(int catalogIndex) {
		this.catalogIndex = catalogIndex;
	}
	/**
	 * @param expanded the expanded to set
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	/**
	 * @param hasChild the hasChild to set
	 */
	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}
	/**
	 * @param hasParent the hasParent to set
	 */
	public void setHasParent(boolean hasParent) {
		this.hasParent = hasParent;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @param level the level to set
	 */
	public void setLevel(int level) {
		this.level = level;
	}
	/**
	 * @param outlineTitle the outlineTitle to set
	 */
	public void setOutlineTitle(String outlineTitle) {
		this.outlineTitle = outlineTitle;
	}
	/**
	 * @param pageNo the pageNo to set
	 */
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
	/**
	 * @param parentId the parentId to set
	 */
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	/**
	 * @param selected the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public void setPageType(int pageType) {
		this.pageType = pageType;
	}
	
}
