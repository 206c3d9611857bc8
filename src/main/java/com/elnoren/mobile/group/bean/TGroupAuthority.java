package com.elnoren.mobile.group.bean;

/**
 * The group-authority answer: the authority settings under "list".
 */
public class TGroupAuthority<T> {
    private T list;

    public T getList() {
        return list;
    }

    public void setList(T list) {
        this.list = list;
    }
}
