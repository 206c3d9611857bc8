package com.gartetor.to;

/** The unit of a department. */
public class DeptUnit {
    private String name;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
