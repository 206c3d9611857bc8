/*
 * Holds a category id and name as two String properties, both null until set; NPCategoryInfo
 * extends it and inherits both accessors.
 */
package com.gartetor.scholarship.document;

import java.io.Serializable;

/** A category: its id and name. */
public class CateInfo implements Serializable {
    private String cId;
    private String name;

    public String getcId() { return cId; }
    public void setcId(String cId) { this.cId = cId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
