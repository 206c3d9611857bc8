/*
 * Comparators for sorting File lists, and each one places directories ahead of regular files
 * before applying its own key: full path, last-modified time, or a name-derived sort key. The six
 * getters each build a new instance of a non-static inner comparator, so callers reach them
 * through a FileComparators object. Every ascending and descending pair differs only in how it
 * orders two entries of the same kind, so the directory group stays on top in both directions.
 */
package com.elnoren.bookshelf.imports;

import java.io.File;
import java.util.Comparator;

/**
 * Description: File comparators
 */
public class FileComparators {

    public Comparator<File> getPathReverseComparator() {
        return new PathReverseComparator();
    }

    public Comparator<File> getPathComparator() {
        return new PathComparator();
    }

    public Comparator<File> getModifiedDescComparator() {
        return new ModifiedDescComparator();
    }

    public Comparator<File> getModifiedAscComparator() {
        return new ModifiedAscComparator();
    }

    public Comparator<File> getNameDescComparator() {
        return new NameDescComparator();
    }

    public Comparator<File> getNameAscComparator() {
        return new NameAscComparator();
    }

    /**
     * File class path comparison
     */
    public class PathComparator implements Comparator<File> {
        /**
         * Two entries of the same kind compare by full path ignoring case, so "a/b.txt" precedes
         * "a/C.txt", although plain compareTo would put 'C' (67) before 'b' (98).
         */
        @Override
        public int compare(File file1, File file2) {
            if (file1.isDirectory() && !file2.isDirectory()) {
                return -1;
            } else if (!file1.isDirectory() && file2.isDirectory()) {
                return 1;
            } else {
                return file1.getPath().compareToIgnoreCase(file2.getPath());
            }
        }
    }

    /**
     * File class path comparison (reverse order)
     */
    public class PathReverseComparator implements Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            if (file1.isDirectory() && !file2.isDirectory()) {
                return -1;
            } else if (!file1.isDirectory() && file2.isDirectory()) {
                return 1;
            } else {
                // Only the same-kind branch swaps its arguments, so directories still come first
                // and the reversed path order applies inside each group.
                return file2.getPath().compareToIgnoreCase(file1.getPath());
            }
        }
    }

    /**
     * 文件修改时间比较
     */
    public class ModifiedDescComparator implements Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            // File.lastModified returns 0 for a missing or unreadable file, so such files sort
            // last here. Any exception raised by these checks is logged and the pair is treated as
            // equal.
            try {
                if (file1.isDirectory() && !file2.isDirectory()) {
                    return -1;
                } else if (!file1.isDirectory() && file2.isDirectory()) {
                    return 1;
                } else if (file1.lastModified() > file2.lastModified()) {
                    return -1;
                } else if (file1.lastModified() < file2.lastModified()) {
                    return 1;
                } else {
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    public class ModifiedAscComparator implements Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            try {
                if (file1.isDirectory() && !file2.isDirectory()) {
                    return -1;
                } else if (!file1.isDirectory() && file2.isDirectory()) {
                    return 1;
                } else if (file1.lastModified() > file2.lastModified()) {
                    return 1;
                } else if (file1.lastModified() < file2.lastModified()) {
                    return -1;
                } else {
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    public class NameDescComparator implements Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            if (file1.isDirectory() && !file2.isDirectory()) {
                return -1;
            } else if (!file1.isDirectory() && file2.isDirectory()) {
                return 1;
            } else if(file1.isDirectory()){
                return file1.compareTo(file2);
            }else {
                // Sort keys come from CoverCopier. A null key sorts first, and two null
                // keys compare as equal.
                String leftName = CoverCopier.getSortKey(file1.getName());
                String rightName = CoverCopier.getSortKey(file2.getName());
                if (leftName == null) return rightName == null ? 0 : -1;
                if (rightName == null) return 1;
                return rightName.compareTo(leftName);
            }
        }
    }

    public class NameAscComparator implements Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            if (file1.isDirectory() && !file2.isDirectory()) {
                return -1;
            } else if (!file1.isDirectory() && file2.isDirectory()) {
                return 1;
            }
            else if(file1.isDirectory()){
                // Directory pairs use File.compareTo, whose case handling follows the platform.
                // Files are ordered by the CoverCopier sort key of their name, and a null key goes
                // ahead of any non-null key.
                return file1.compareTo(file2);
            }else {
                String leftName = CoverCopier.getSortKey(file1.getName());
                String rightName = CoverCopier.getSortKey(file2.getName());
                if (leftName == null) return rightName == null ? 0 : -1;
                if (rightName == null) return 1;
                return leftName.compareTo(rightName);
            }
        }
    }
}
