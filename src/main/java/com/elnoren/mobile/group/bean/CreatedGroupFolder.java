package com.elnoren.mobile.group.bean;

/**
 * The group folder the server made: its id and name.
 */
public class CreatedGroupFolder {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
