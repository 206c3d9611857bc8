/*
 * Holds a response about a special: a Resource, a message and a result code, plus nested classes
 * that model a chapter list as nodes, each carrying child items and resource lists. Every field is
 * public and also has a getter and setter pair, so data can be filled in directly or through the
 * accessors. No accessor validates, copies or guards against null.
 */
package brasabex;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

public class SpecialResult {
    public Resource resource;
    public String message;
    /**
     * A primitive int, so it reads 0 until set, and this class alone cannot tell a zero code from
     * an unset one.
     */
    public int resultCode;

    public Resource getResource() {
        return resource;
    }

    public String getMessage() {
        return message;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Wraps the top-level chapter nodes; chapters stays null until it is set, so readers should
     * check it before iterating.
     */
    public static class ChapterList {
        public List<ChapterNode> chapters;

        public List<ChapterNode> getChapters() {
            return chapters;
        }

        public void setChapters(List<ChapterNode> chapters) {
            this.chapters = chapters;
        }

        public static class ChapterNode {
            /**
             * Children use ChapterItem2, which has no children field of its own, so the tree these
             * classes describe is at most two levels deep: nodes and their leaf items.
             */
            public List<ChapterItem2> children;
            public String chapterUrl;
            public long createTime;
            public String content;
            public int id;
            public String label;
            /**
             * layer and parentNodeId are stored as given; nothing here checks that they agree with
             * where the object actually sits in the list.
             */
            public int layer;
            //章节名称
            public String name;
            //上层章节id
            public int parentNodeId;
            public NodeResourceList resource;

            public String getChapterUrl() {
                return chapterUrl;
            }

            public List<ChapterItem2> getChildren() {
                return children;
            }

            public String getContent() {
                return content;
            }

            public long getCreateTime() {
                return createTime;
            }

            public int getId() {
                return id;
            }

            public String getLabel() {
                return label;
            }

            public int getLayer() {
                return layer;
            }

            public String getName() {
                return name;
            }

            public int getParentNodeId() {
                return parentNodeId;
            }

            public NodeResourceList getResource() {
                return resource;
            }

            public void setChapterUrl(String chapterUrl) {
                this.chapterUrl = chapterUrl;
            }

            /**
             * Stores the list reference as is, so later changes made to that list show through
             * this node.
             */
            public void setChildren(List<ChapterItem2> children) {
                this.children = children;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public void setLayer(int layer) {
                this.layer = layer;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setParentNodeId(int parentNodeId) {
                this.parentNodeId = parentNodeId;
            }

            public void setResource(NodeResourceList resource) {
                this.resource = resource;
            }

            /**
             * Repeats most ChapterNode fields, adds downUrl and packSize, and drops children,
             * which makes each item a leaf.
             */
            public static class ChapterItem2 {
                public String chapterUrl;
                public String content;
                public long createTime;
                public int id;
                public String label;
                public int layer;
                public String name;
                public int parentNodeId;
                /**
                 * ItemResourceList and NodeResourceList have the same shape but are distinct
                 * types, so a value of one cannot be assigned to a field of the other.
                 */
                public ItemResourceList resource;
                //下载地址和包大小
                public String downUrl;
                /**
                 * Reads 0 when the size was never set, because it is a primitive int.
                 */
                public int packSize;

                public String getChapterUrl() {
                    return chapterUrl;
                }

                public String getContent() {
                    return content;
                }

                public long getCreateTime() {
                    return createTime;
                }

                public String getDownUrl() {
                    return downUrl;
                }

                public int getId() {
                    return id;
                }

                public String getLabel() {
                    return label;
                }

                public int getLayer() {
                    return layer;
                }

                public String getName() {
                    return name;
                }

                public int getPackSize() {
                    return packSize;
                }

                public int getParentNodeId() {
                    return parentNodeId;
                }

                public ItemResourceList getResource() {
                    return resource;
                }

                public void setChapterUrl(String chapterUrl) {
                    this.chapterUrl = chapterUrl;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public void setCreateTime(long createTime) {
                    this.createTime = createTime;
                }

                public void setDownUrl(String downUrl) {
                    this.downUrl = downUrl;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public void setLabel(String label) {
                    this.label = label;
                }

                public void setLayer(int layer) {
                    this.layer = layer;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setPackSize(int packSize) {
                    this.packSize = packSize;
                }

                public void setParentNodeId(int parentNodeId) {
                    this.parentNodeId = parentNodeId;
                }

                public void setResource(ItemResourceList resource) {
                    this.resource = resource;
                }

                public static class ItemResourceList {

                    /**
                     * Typed List<?>, so elements come out as Object and must be cast by the
                     * caller, and no element other than null can be added through this reference.
                     */
                    public List<?> data;

                    public List<?> getData() {
                        return data;
                    }

                    public void setData(List<?> data) {
                        this.data = data;
                    }
                }
            }

            /**
             * The node-level counterpart of ItemResourceList, with the same wildcard data list and
             * the same casting rule for readers.
             */
            public static class NodeResourceList {
                public List<?> data;

                public List<?> getData() {
                    return data;
                }

                public void setData(List<?> data) {
                    this.data = data;
                }
            }
        }
    }

}
