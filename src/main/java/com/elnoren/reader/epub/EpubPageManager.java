/*
 * Holds a book's files, each with its own page list, along with the catalog entries and the
 * dash-line snapshots. Pages are looked up by position in the files list and by a one-based page
 * number through getPage. replaceFiles and rebuildFilePages put in new page lists and either move
 * the old thumbnail bitmaps across or recycle them. resetPages cuts every file down to one FILE
 * placeholder page and empties the catalogs. The methods marked @MainThread are meant to be called
 * on the main thread.
 */
package com.elnoren.reader.epub;

import android.graphics.Bitmap;

import androidx.annotation.MainThread;

import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.nativeapi.EpubInfo;
import com.elnoren.reader.util.ListUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EpubPageManager {
    public EpubInfo epubInfo;
    public int fileCount;
    public ArrayList<EpubFile> files = new ArrayList<EpubFile>();
    public ArrayList<Catalog> catalogs = new ArrayList<Catalog>();
    /**
     * setDashLines accepts null; getDashLines then puts a new empty list in its place.
     */
    public ArrayList<ReaderSnapshot> dashLines = new ArrayList<>();

    public void setDashLines(ArrayList<ReaderSnapshot> dashLines){
        this.dashLines = dashLines;
    }

    public ArrayList<ReaderSnapshot> getDashLines(){
        if (dashLines == null){
            dashLines = new ArrayList<>();
        }
        return dashLines;
    }


    /**
     * Each thumbnail is detached before it is recycled, so no page keeps a recycled bitmap. Every
     * file then holds exactly one FILE page, and catalogs is emptied. Each file's page list must
     * be non-null here.
     */
    public void resetPages() {
        for (EpubFile file : files) {
            for (EpubPage page : file.getPages()) {
                page.setPageInfo(null);

                Bitmap thumbnail = page.getThumbnail();
                page.setThumbnail(null);
                if (thumbnail != null && !thumbnail.isRecycled()) {
                    thumbnail.recycle();
                }
            }

            file.getPages().clear();
            EpubPage pageDesc = new EpubPage();
            pageDesc.setFile(file);
            pageDesc.setPageType(EpubPage.PageType.FILE);
            file.getPages().add(pageDesc);
        }
        catalogs.clear();
    }

    /**
     * An entry matches only when index and level are both equal. The first match is returned, or
     * null if nothing matches.
     */
    public Catalog findCatalog(Catalog catalog) {
        for (Catalog item : catalogs) {
            if (item.index == catalog.index && item.level == catalog.level) {
                return item;
            }
        }
        return null;
    }

    /**
     * newFileId is a position in files, and newPageNo is one-based. For example, if file 0 has 3
     * pages, page 3 reads element 2, while page 0 or page 4 gives null.
     */
    public final EpubPage getPage(int newFileId, int newPageNo) {
        if (newFileId >= 0 && newFileId < this.getFiles().size()) {
            EpubFile file = getFiles().get(newFileId);
            if (newPageNo - 1 >= 0 && newPageNo - 1 < file.getPages().size()) {
                return file.getPages().get(newPageNo - 1);
            }
        }
        return null;
    }

    public ArrayList<Catalog> getCatalogs() {
        return catalogs;
    }

    public EpubInfo getEpubInfo() {
        return epubInfo;
    }

    public int getFileCount() {
        return fileCount;
    }

    public ArrayList<EpubFile> getFiles() {
        return files;
    }

    /**
     * Only the first matching entry is looked at, and its bookmark is filled only when it is still
     * null. An existing bookmark is never overwritten.
     */
    public void updateCatalogBookmark(Catalog catalog) {
        for (Catalog item : catalogs) {
            if (item.index == catalog.index && item.level == catalog.level) {
                if (item.bookmark == null) {
                    item.bookmark = catalog.bookmark;
                }
                break;
            }
        }
    }

    public void setCatalogs(ArrayList<Catalog> catalogs) {
        this.catalogs = catalogs;
    }

    public void setEpubInfo(EpubInfo epubInfo) {
        this.epubInfo = epubInfo;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void setFiles(ArrayList<EpubFile> files) {
        this.files = files;
    }

    @MainThread
    public void replaceFiles(List<EpubFile> newFiles) {
        // If ListUtils reports the input as empty, the current files and their thumbnails are left
        // as they are.
        if (ListUtils.isEmpty(newFiles)) {
            return;
        }
        // 保留缩略图
        for (EpubFile f : newFiles) {
            for (EpubPage p : f.getPages()) {
                // The new page's file id is used as a position in the current files list. After
                // the thumbnail and page info move across, the old page's thumbnail is cleared so
                // the release loop below does not recycle a bitmap that the new page now holds.
                EpubPage oldPage = getPage(p.getFile().getFileId(), p.getPageNumber());
                if (oldPage != null) {
                    p.setThumbnail(oldPage.getThumbnail());
                    p.setPageInfo(oldPage.getPageInfo());
                    oldPage.setThumbnail(null);
                }
            }
        }

        //释放旧的缩略图
        for (EpubFile file : this.getFiles()) {
            for (EpubPage page : file.getPages()) {
                Bitmap thumbnail = page.getThumbnail();
                page.setThumbnail(null);

                if (thumbnail != null && !thumbnail.isRecycled()) {
                    thumbnail.recycle();
                }
            }
        }

        setFileCount(newFiles.size());
        // The existing list object is refilled instead of replaced, so anyone holding the
        // reference from getFiles sees the new files. The caller's list is then emptied.
        getFiles().clear();
        getFiles().addAll(newFiles);
        newFiles.clear();
    }

    @MainThread
    public void rebuildFilePages(int fileId, int pages) {
        EpubFile file = files.get(fileId);
        file.setPageCount(pages);

        ArrayList<EpubPage> fileList = file.getPages();
        if (fileList == null) {
            fileList = new ArrayList<EpubPage>();
        }

        for (EpubPage page : fileList) {
            Bitmap thumbnail = page.getThumbnail();
            page.setThumbnail(null);
            if (thumbnail != null && !thumbnail.isRecycled()) {
                thumbnail.recycle();
            }
        }
        fileList.clear();

        for (int i = 0; i < pages; ++i) {
            EpubPage page = new EpubPage();
            page.setFile(file);
            page.setPageNumber(i + 1);
            page.setPageType(EpubPage.PageType.PAGE);
            fileList.add(page);
        }
        file.setPages(fileList);
    }
}
