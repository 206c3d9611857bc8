/*
 * Mutable parameter bag for a course file or folder: course, root, data and unit ids, display
 * name, resource, open flag and rename mode. Apart from plain accessors, it splits a file name
 * into base and extension, storing the extension in suffix as a side effect, and turns a blank
 * open flag into "0".
 */
package app.course.file;

import com.elnoren.mobile.resource.Resource;
import com.gartetor.util.StringUtils3;

public class FolderParams {
    public String courseId;
    public String rootId;
    public String dataId;
    public String unitId;
    public String name;
    public Resource resource;
    public boolean folder;
    public boolean rename;
    public String courseName;
    public String openFlag;
    /**
     * Starts empty and changes only through setSuffix or getNameWithoutSuffix on a dotted name, so
     * read it after that call to get the extension.
     */
    public String suffix = "";

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public Resource getResource() {
        return resource;
    }

    public String getDataId() {
        return dataId;
    }

    public String getOpenFlag() {
        return openFlag;
    }

    public String getName() {
        return name;
    }

    /**
     * 获取文件名称前缀
     */
    public String getNameWithoutSuffix() {
        // Folders keep the whole name and leave suffix untouched.
        if (folder) {
            return name;
        } else {
            // Empty names and names without a dot come back unchanged, with suffix untouched.
            if (StringUtils3.isEmpty(name) || !name.contains(".")) {
                return name;
            } else {
                // Splits at the last dot: "notes.v2.pdf" sets suffix "pdf" and returns "notes.v2";
                // ".txt" sets suffix "txt" and returns an empty base.
                suffix = name.substring(name.lastIndexOf(".") + 1, name.length());
                return name.substring(0, name.lastIndexOf("."));
            }
        }
    }

    public String getRootId() {
        return rootId;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getUnitId() {
        return unitId;
    }

    public boolean isFolder() {
        return folder;
    }

    public boolean isRename() {
        return rename;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setResource(Resource mCurrentResource) {
        this.resource = mCurrentResource;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public void setOpenFlag(String isOpen) {
        openFlag = isOpen;
        // A null or whitespace-only value becomes "0", so this setter never leaves the flag null
        // or blank.
        if (StringUtils3.isBlank(openFlag)) {
            openFlag = "0";
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRename(boolean rename) {
        this.rename = rename;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }
}
