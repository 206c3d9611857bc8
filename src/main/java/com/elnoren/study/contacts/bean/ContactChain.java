/*
 * Keeps values in a singly linked chain of Node2 objects starting at head, with size tracked
 * separately and one shared chain of ContactsDepartmentInfo reachable through instance and
 * getInstance. Chain methods check for emptiness and range, then hand off to recursive Node2
 * methods that follow next links. Index walks (get, set, removeAt) reset the shared cursor to 0,
 * and each visited node takes the next cursor value, so the node that sees cursor equal to index
 * is the target. Removals link the previous node past the removed one and lower size.
 */
package com.elnoren.study.contacts.bean;

import com.elnoren.study.contacts.ContactsDepartmentInfo;

public class ContactChain<T> {
    /**
     * Node2 is an inner class, so each node works on the cursor and size of the chain that created
     * it.
     */
    public class Node2 {
        public ContactChain<T>.Node2 next;
        public T value;

        public Node2(T data) {
            this.value = data;
        }

        /**
         * These static helpers take raw nodes so the chain can read or relink a node without
         * generic types; setNext returns the node it links in, not the one it replaces.
         */
        public static void appendValue(ContactChain.Node2 node, Object o) {
            node.append(o);
        }

        public static ContactChain.Node2 getNext(ContactChain.Node2 node) {
            return node.next;
        }

        public static ContactChain.Node2 setNext(ContactChain.Node2 node, ContactChain.Node2 next) {
            node.next = next;
            return next;
        }

        public static Object getValue(ContactChain.Node2 node) {
            return node.value;
        }

        /**
         * Recurses to the last node before linking, so each add costs one call per existing node.
         */
        public final void append(T data) {
            if (this.next == null) {
                this.next = new Node2(data);
            } else {
                this.next.append(data);
            }
        }

        public boolean contains(T data) {
            if (this.value.equals(data)) {
                return true;
            }
            if (this.next == null) {
                return false;
            }
            return this.next.contains(data);
        }

        /**
         * Each call takes one cursor value before comparing, so after get resets cursor to 0,
         * get(2) on A,B,C compares 0 at A and 1 at B, then returns C at 2.
         */
        public T getAt(int index) {
            if (ContactChain.advanceCursor(ContactChain.this) == index) {
                return this.value;
            }
            return this.next.getAt(index);
        }

        /**
         * For A,B,C and index 1, the chain calls this on A with A as previous; A takes cursor 0, B
         * takes 1, so A.next becomes C, B is detached and size goes from 3 to 2.
         */
        public void removeAt(ContactChain<T>.Node2 previous, int index) {
            if (ContactChain.advanceCursor(ContactChain.this) == index) {
                previous.next = this.next;
                this.next = null;
                ContactChain.decrementSize(ContactChain.this);
                return;
            }
            this.next.removeAt(this, index);
        }

        /**
         * Only the first equal value after the starting node is unlinked; reaching the end without
         * a match leaves size unchanged.
         */
        public void removeValue(ContactChain<T>.Node2 previous, T data) {
            if (this.value.equals(data)) {
                previous.next = this.next;
                this.next = null;
                ContactChain.decrementSize(ContactChain.this);
                return;
            }
            if (this.next != null) {
                this.next.removeValue(this, data);
            }
        }

        public void setAt(int index, T newData) {
            if (ContactChain.advanceCursor(ContactChain.this) == index) {
                this.value = newData;
            } else {
                this.next.setAt(index, newData);
            }
        }

        /**
         * Only the first node whose value equals oldData receives newData.
         */
        public void replaceValue(T oldData, T newData) {
            if (this.value.equals(oldData)) {
                this.value = newData;
            } else {
                this.next.replaceValue(oldData, newData);
            }
        }
    }


    /**
     * Created eagerly with a raw type; because the field is public, getInstance creates a new
     * chain only after it has been set to null.
     */
    public static ContactChain<ContactsDepartmentInfo> instance = new ContactChain();
    public int size;
    public ContactChain<T>.Node2 head;
    // position counter used while walking the nodes by index
    public int cursor;

    /**
     * Returns the value before incrementing, so the first node visited after a reset sees 0.
     */
    public static int advanceCursor(ContactChain contactChain) {
        int i = contactChain.cursor;
        contactChain.cursor = (i + 1);
        return i;
    }

    /**
     * Post-decrement: returns the size as it was before the drop.
     */
    public static int decrementSize(ContactChain chain) {
        return chain.size--;
    }

    public static synchronized ContactChain getInstance() {
        if (instance == null) {
            synchronized (ContactChain.class) {
                if (instance == null) {
                    instance = new ContactChain();
                }
            }
        }

        return instance;
    }

    public void add(T data) {
        if (isEmpty()) {
            this.head = new Node2(data);
        } else {
            Node2.appendValue(this.head, data);
        }
        this.size += 1;
    }

    public void clear() {
        this.head = null;
        this.size = 0;
    }

    public boolean contains(T data) {
        if (isEmpty()) {
            return false;
        }
        return this.head.contains(data);
    }

    public T get(int index) {
        if (isEmpty()) {
            return null;
        }

        this.cursor = 0;
        return this.head.getAt(index);
    }

    public boolean isEmpty() {
        return (this.size == 0) || (this.head == null);
    }

    public void removeAt(int index) {
        if (isEmpty()) {
            return;
        }
        if ((index < 0) || (this.size <= index)) {
            return;
        }
        // Removing the head needs no predecessor, so the chain relinks head directly instead of
        // starting a cursor walk.
        if (index == 0) {
            ContactChain<T>.Node2 currentHead = this.head;
            this.head = Node2.getNext(currentHead);
            Node2.setNext(currentHead, null);
            this.size -= 1;
        } else {
            this.cursor = 0;
            this.head.removeAt(this.head, index);
        }
    }

    public void remove(T data) {
        if (isEmpty()) {
            return;
        }
        // The head is compared here because removeValue only unlinks nodes that have a
        // predecessor.
        if (Node2.getValue(this.head).equals(data)) {
            ContactChain<T>.Node2 currentHead = this.head;
            this.head = Node2.getNext(currentHead);
            Node2.setNext(currentHead, null);
            this.size -= 1;
        } else {
            this.head.removeValue(this.head, data);
        }
    }

    public void set(int index, T newData) {
        if (isEmpty()) {
            return;
        }
        if ((index < 0) || (this.size <= index)) {
            return;
        }
        this.cursor = 0;
        this.head.setAt(index, newData);
    }

    public void replace(T oldData, T newData) {
        if (isEmpty()) {
            return;
        }
        this.head.replaceValue(oldData, newData);
    }

    public int size() {
        return this.size;
    }

    /**
     * Returns null, not an empty array, for an empty chain. Each get restarts from head, so 3
     * elements visit 1+2+3 = 6 nodes.
     */
    public Object[] toArray() {
        if (isEmpty()) {
            return null;
        }
        int elemCount = this.size;
        Object[] ret = new Object[elemCount];

        for (int i = 0; i < elemCount; i++) {
            ret[i] = get(i);
        }

        return ret;
    }
}
