/*
 * A singly linked list of Node2 objects in which push adds at the tail, so index 0 is the oldest
 * remaining element. Index-based operations (get, set, removeAt) reset the shared cursor field to
 * 0 and then walk the nodes recursively. Each node calls nextCursor, which hands out that node's
 * position and advances the counter, and the node acts when that position equals the requested
 * index. A static instance typed for Group is shared through getInstance.
 */
package com.elnoren.libhtmleditor.bean;

import com.elnoren.mobile.group.Group;

public class LinkedStack<T> {
    public int size;

    public class Node2 {
        public T value;
        public LinkedStack<T>.Node2 next;

        public Node2(T value) {
            this.value = value;
        }

        public boolean contains(T value){
            if (this.value.equals(value)){
                return true;
            }else {
                if (next == null){
                    return false;
                }else {
                    return next.contains(value);
                }
            }
        }

        public final void append(T value){
            if (next == null){
                next = new Node2(value);
            }else {
                next.append(value);
            }
        }

        /**
         * Example: after the stack resets cursor, get(2) gives the head position 0 and its
         * successor 1; the third node gets 2, which matches, so it returns its value.
         */
        public T get(int index){
            if (LinkedStack.nextCursor(LinkedStack.this) == index){
                return value;
            }else {
                return next.get(index);
            }
        }

        /**
         * prev is the node before this one. On a match, prev is linked to this node's successor,
         * this node is cut loose and size drops by one. Index 0 never reaches here because the
         * stack's removeAt handles the head itself.
         */
        public void removeAt(LinkedStack<T>.Node2 prev, int index){
            if (LinkedStack.nextCursor(LinkedStack.this) == index){
                prev.next = next;
                next = null;
                LinkedStack.decrementSize(LinkedStack.this);
            }else {
                next.removeAt(this, index);
            }
        }

        /**
         * Starting from this node, removes only the first node whose value equals the argument. If
         * none matches, the links and size are unchanged.
         */
        public void remove(LinkedStack<T>.Node2 prev, T value){
            if (this.value.equals(value)){
                prev.next = next;
                next = null;
                LinkedStack.decrementSize(LinkedStack.this);
            }else {
                if (next != null){
                    next.remove(this, value);
                }
            }
        }

        public void set(int index, T value){
            if (LinkedStack.nextCursor(LinkedStack.this) == index){
                this.value = value;
            }else {
                next.set(index, value);
            }
        }

        /**
         * Only the first node equal to oldInstance receives newInstance.
         */
        public void replace(T oldInstance, T newInstance){
            if (this.value.equals(oldInstance)){
                this.value = newInstance;
            }else {
                next.replace(oldInstance, newInstance);
            }
        }
    }

    public Node2 head;

    public static LinkedStack<Group> instance = new LinkedStack<>();

    /**
     * instance is created eagerly in its field declaration, so the null branches run only if that
     * public field has been set to null.
     */
    public static synchronized LinkedStack getInstance(){
        if (instance == null){
            synchronized (LinkedStack.class){
                if (instance == null){
                    instance = new LinkedStack<>();
                }
            }
        }
        return instance;
    }

    public void push(T t) {
        if (isEmpty()){
            head = new Node2(t);
        }else {
            head.append(t);
        }
        size++;
    }

    public void clear() {
        head = null;
        size = 0;
    }

    public boolean contains(T instance){
        if (isEmpty()){
            return false;
        }
        return head.contains(instance);
    }

    public T get(int index){
        if (isEmpty()){
            return null;
        }
        cursor = 0;
        return head.get(index);
    }

    public boolean isEmpty() {
        return size == 0 || head == null;
    }

    /**
     * Negative or out-of-range indices are ignored. Removing index 0 moves head to the second node
     * directly, since there is no previous node to relink.
     */
    public void removeAt(int index){
        if (isEmpty()){
            return;
        }
        if (index < 0 || size <= index){
            return;
        }
        if (index == 0){
            Node2 tmp = head;
            head = tmp.next;
            tmp.next = null;
            size--;
        }else {
            cursor = 0;
            head.removeAt(head, index);
        }

    }

    public void remove(T instance){
        if (isEmpty()){
            return;
        }

        if (head.value.equals(instance)){
            Node2 tmp = head;
            head = tmp.next;
            tmp.next = null;
            size--;
        }else {
            head.remove(head, instance);
        }
    }

    public void set(int index, T instance){
        if (isEmpty()){
            return;
        }
        if (index < 0 || size <= index){
            return;
        }
        cursor = 0;
        head.set(index, instance);
    }

    public void replace(T oldInstance, T newInstance){
        if (isEmpty()){
            return;
        }
        head.replace(oldInstance, newInstance);
    }

    public int size(){
        return size;
    }

    /**
     * Returns null, not an empty array, for an empty stack. Otherwise each element is fetched by
     * get, which walks from the head every time.
     */
    public Object[] toArray(){
        if (isEmpty()){
            return null;
        }
        int size = LinkedStack.this.size;
        Object[] objects = new Object[size];
        for (int i = 0; i < size; i++) {
            objects[i] = get(i);
        }
        return objects;
    }

    // Position counter advanced node by node during index-based traversal
    public int cursor;
    /**
     * Post-increment: returns the position for the node currently visiting and leaves cursor one
     * higher for the next node.
     */
    public static int nextCursor(LinkedStack stack){
        return stack.cursor++;
    }

    /**
     * Returns the size as it was before the decrement; node removal ignores the return value.
     */
    public static int decrementSize(LinkedStack stack){
        return stack.size--;
    }
}
