/*
 * Holds a class's id and name as strings. The constructor takes both, and each has a getter and a
 * setter.
 */
package database;

public class ClassInfo {
    public String clazzId;
    public String name;

    public ClassInfo(String clazzId, String name) {
        this.clazzId = clazzId;
        this.name = name;
    }

    public String getClazzId() {
        return clazzId;
    }

    public String getName() {
        return name;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
