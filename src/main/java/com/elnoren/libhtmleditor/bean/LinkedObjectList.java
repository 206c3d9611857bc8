/*
 * Singly linked list whose outer object holds the head node, the element count and a shared
 * cursor, while the inner Node2 objects do the work by recursing down the chain. Indexed
 * operations (get, set, removeAt) reset cursorIndex to 0, and each node visited takes the next
 * cursor value, so the node that draws i is at position i. Node-level removals unlink a node by
 * rewriting the previous node's next, and they lower the outer size through decrementSize. A
 * single static list is also exposed for shared use.
 */
package com.elnoren.libhtmleditor.bean;

import android.os.Parcelable;

/**
 * 链表结构存放列表对象
 */

public class LinkedObjectList<T> {
    /**
     * First node of the chain; null when the list is empty or after clear.
     */
    public Node2 head;
    public int size;
    /**
     * Shared walk counter read by nextCursorIndex; every indexed method resets it to 0 first,
     * otherwise matching would start from a stale position.
     */
    public int cursorIndex;

    /**
     * Created eagerly, so getInstance returns this list unless the public field has been set to
     * null.
     */
    public static LinkedObjectList<Parcelable> instance = new LinkedObjectList<>();

    public static synchronized LinkedObjectList getInstance() {
        if (instance == null) {
            synchronized (LinkedObjectList.class) {
                if (instance == null) {
                    instance = new LinkedObjectList<>();
                }
            }
        }
        return instance;
    }

    /**
     * 表中添加平行元素对象
     */
    public void add(T obj) {
        if (this.isEmpty()) {
            head = new Node2(obj);
        } else {
            // append recurses to the tail, so each add walks the whole chain.
            head.append(obj);
        }
        size++;
    }

    /**
     * 清除列表
     */
    public void clear() {
        this.head = null;
        this.size = 0;
    }

    /**
     * 表中是否存在某平行元素对象
     */
    public boolean contains(T t) {
        if (isEmpty())
            return false;
        return head.contains(t);
    }

    /**
     * 获取列表平行元素对象
     */
    public T get(int i) {
        if (isEmpty())
            return null;
        // Example: get(2) on [a, b, c] gives head 0, b 1 and c 2, so c is returned.
        cursorIndex = 0;
        return head.get(i);
    }

    /**
     * 列表是否为空
     */
    public boolean isEmpty() {
        return size == 0 || head == null;
    }

    /**
     * 删除列表平行元素对象
     */
    public void removeAt(int i) {
        if (this.isEmpty())
            return;
        if (i < 0 || size <= i)
            return;
        // Index 0 is handled here because node-level removal needs a predecessor, and the head has
        // none.
        if (i == 0) {
            Node2 t = this.head;
            this.head = t.next;
            t.next = null;
            size--;
        } else {
            this.cursorIndex = 0;
            this.head.removeAt(this.head, i);
        }
    }

    /**
     * 删除列表平行元素对象
     */
    public void remove(T obj) {
        if (this.isEmpty())
            return;
        // Only the first equal element is removed; a missing element leaves the list unchanged.
        if (head.value.equals(obj)) {
            Node2 t = this.head;
            this.head = t.next;
            t.next = null;
            size--;
        } else {
            this.head.remove(head, obj);
        }
    }

    /**
     * 重写列表平行元素对象，替换新元素
     */
    public void set(int i, T obj) {
        if (this.isEmpty())
            return;
        if (i < 0 || size <= i)
            return;
        this.cursorIndex = 0;
        head.set(i, obj);
    }

    /**
     * 替换列表中相同平行元素对象
     *
     * @param obj     列表原平行元素对象
     * @param replace 新平行元素对象
     */
    public void replace(T obj, T replace) {
        if (this.isEmpty())
            return;
        head.replace(obj, replace);
    }

    /**
     * 获取列表大小
     */
    public int size() {
        return size;
    }

    /**
     * 复制列表
     */
    public Object[] toArray() {
        if (isEmpty())
            return null;
        // Each get restarts from the head, so copying n elements visits about n*n/2 nodes; an
        // empty list yields null, not an empty array.
        int size = this.size;
        Object res[] = new Object[size];
        for (int i = 0; i < size; i++)
            res[i] = this.get(i);
        return res;
    }

    /**
     * 平行元素对象模型
     */
    public class Node2 {
        public T value;
        public Node2 next;

        public Node2(T value) {
            this.value = value;
        }

        /**
         * 添加平行元素
         */
        public final void append(T value) {
            if (next == null)
                next = new Node2(value);
            else
                next.append(value);
        }

        /**
         * 表中是否存在某平行元素对象
         */
        public boolean contains(T t) {
            if (value.equals(t))
                return true;
            if (next == null)
                return false;
            return next.contains(t);
        }

        /**
         * 获取链表某个元素（平行元素集合）
         */
        public T get(int i) {
            if (nextCursorIndex() == i)
                return value;
            return next.get(i);
        }

        /**
         * 删除某个元素
         */
        public void removeAt(Node2 node2, int i) {
            // node2 is the predecessor; a match is spliced out by pointing node2 at this node's
            // successor, and then this node is detached and the count lowered.
            if (nextCursorIndex() == i) {
                node2.next = next;
                next = null;
                decrementSize();
            } else
                next.removeAt(this, i);
        }

        /**
         * 删除某个元素
         */
        public void remove(Node2 node2, T t) {
            if (value.equals(t)) {
                node2.next = next;
                next = null;
                decrementSize();
            } else {
                if (next != null)
                    next.remove(this, t);
            }
        }

        /**
         * 重写指定位置的元素
         */
        public void set(int i, T t) {
            // Walks with the same cursor as get and overwrites the value in place, leaving links
            // and size unchanged.
            if (nextCursorIndex() == i)
                this.value = t;
            else
                next.set(i, t);
        }

        /**
         * 替换列表中相同平行元素对象
         *
         * @param obj     列表原平行元素对象
         * @param replace 新平行元素对象
         */
        public void replace(T obj, T replace) {
            // Replaces only the first equal value. If nothing matches, nothing changes.
            if (value.equals(obj))
                this.value = replace;
            else if (next != null)
                next.replace(obj, replace);
        }
    }

    /**
     * 光标在集合中的位置
     */
    private int nextCursorIndex() {
        // Post-increment returns the current value, so the first node visited after a reset sees
        // 0.
        return cursorIndex++;
    }

    /**
     * 列表的大小递减
     */
    private int decrementSize() {
        // Returns the count before decrementing; callers ignore it.
        return size--;
    }
}
