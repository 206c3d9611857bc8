/*
 * Wraps a native PDF engine loaded from the mupdf1 library: the constructor opens a file, and the
 * instance then counts pages, selects a current page, renders it into bitmaps and reads the
 * outline. The native calls are static and take no handle, so the current page lives on the native
 * side. gotoPage mirrors that page in pageNum, pageWidth and pageHeight so that repeat requests
 * skip the native call. creatCatxml writes an empty treeview XML file, addCatxml parses it and
 * adds up to three outline levels, and save writes it back.
 */
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlSerializer;

public class MuPDFCore {
    private static float outputHeight;
    private static float outputWidth;
    private Document dom;
    public float pageHeight;
    public float pageWidth;
    /**
     * -1 in both fields means not yet known: pageNum makes the first gotoPage call native code,
     * and numPages makes countPages query once.
     */
    private int pageNum = -1;
    private int numPages = -1;

    private static native int countPagesInternal();

    public static native void destroying();

    public static native void drawPage(Bitmap bitmap, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH);

    public static native OutlineItem[] getOutlineInternal();

    private static native float getPageHeight();

    private static native float getPageWidth();

    private static native void gotoPageInternal(int page);

    public static native boolean hasOutlineInternal();

    private static native int openFile(String filename);

    static {
        System.loadLibrary("mupdf1");
    }

    public MuPDFCore(String filename) throws Exception {
        // Only a positive result from openFile counts as success; zero or negative throws with the
        // file name.
        if (openFile(filename) <= 0) {
            throw new Exception("Failed to open " + filename);
        }
    }

    private synchronized int countPagesSynchronized() {
        return countPagesInternal();
    }

    public static float getOutputWidth() {
        return outputWidth;
    }

    public static float getOutputHeight() {
        return outputHeight;
    }

    public static void setOutputWidth(float width) {
        outputWidth = width;
    }

    public static void setOutputHeight(float height) {
        outputHeight = height;
    }

    public int countPages() {
        // The count is cached after the first call and taken under the instance lock via
        // countPagesSynchronized.
        if (this.numPages < 0) {
            this.numPages = countPagesSynchronized();
        }
        return this.numPages;
    }

    @Deprecated
    public synchronized PageWordInfo getPageWordInfo(int page, int width, int height) {
        return new PageWordInfo();
    }

    @Deprecated
    public synchronized String GetSelText(int pageNum, float x0, float y0, float x1, float y1, int dispW, int dispH) {
        return "";
    }

    @Deprecated
    public synchronized RectF[] CalcSelRect(int pageNum, float x0, float y0, float x1, float y1, int dispW, int dispH) {
        return new RectF[0];
    }

    @Deprecated
    public int setReadMode(int mode, float val) {
        return -1;
    }

    /**
     * Selecting the page and drawing share one lock acquisition, so another synchronized call here
     * cannot change the native current page between the two steps.
     */
    public synchronized void drawPage(int pageNum, Bitmap bm, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        gotoPage(pageNum);
        drawPage(bm, pageW, pageH, patchX, patchY, patchW, patchH);
    }

    public synchronized PointF getPageSize(int pageNum) {
        gotoPage(pageNum);
        return new PointF(this.pageWidth, this.pageHeight);
    }

    /**
     * Clamps the index into 0..numPages-1, so the range depends on numPages having been filled by
     * countPages. For example, with 10 pages, 15 becomes 9 and -3 becomes 0. The native page
     * change and the size refresh happen only when the clamped page differs from pageNum.
     */
    public void gotoPage(int pageNum) {
        if (pageNum > this.numPages - 1) {
            pageNum = this.numPages - 1;
        } else if (pageNum < 0) {
            pageNum = 0;
        }
        if (this.pageNum != pageNum) {
            gotoPageInternal(pageNum);
            this.pageNum = pageNum;
            this.pageWidth = getPageWidth();
            this.pageHeight = getPageHeight();
        }
    }

    public synchronized boolean hasOutline() {
        return hasOutlineInternal();
    }

    public synchronized OutlineItem[] getOutline() {
        return getOutlineInternal();
    }

    public synchronized void onDestroy() {
        destroying();
    }

    /**
     * Produces the catalog skeleton: a UTF-8 XML declaration with standalone set and an empty
     * treeview element. On any failure it prints the trace and returns the empty string.
     */
    public String initializeTxt() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String writetxt = "";
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", Boolean.valueOf(true));
            serializer.startTag("", "treeview");
            serializer.endTag("", "treeview");
            serializer.endDocument();
            return writer.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return writetxt;
        }
    }

    /**
     * Writes the skeleton to txtFileDir, replacing any content, but only when the document has an
     * outline. It returns false when there is no outline, when the skeleton is empty or on
     * IOException. Any other Throwable is rethrown after the writer is closed.
     */
    public boolean creatCatxml(String txtFileDir) {
        String skeleton = null;
        boolean result = false;
        if (hasOutline()) {
            skeleton = initializeTxt();
            if (TextUtils.isEmpty(skeleton)) {
                return result;
            }
            OutputStreamWriter outputStreamWriter = null;
            try {
                File cataFile = new File(txtFileDir);
                outputStreamWriter = new OutputStreamWriter(new FileOutputStream(cataFile));
                outputStreamWriter.write(skeleton);
                outputStreamWriter.flush();
                outputStreamWriter.close();
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
                if (outputStreamWriter != null) {
                    try {
                        outputStreamWriter.close();
                    } catch (IOException e1) {
                    }
                }
                return result;
            } catch (Throwable e) {
                if (outputStreamWriter != null) {
                    try {
                        outputStreamWriter.close();
                    } catch (IOException e2) {
                    }
                }
                throw e;
            }
        }
        return result;
    }

    /**
     * Expects txtFileDir to hold a treeview element, as creatCatxml writes. Outline levels 0, 1
     * and 2 become nested elements under the first treeview. Each level-0 item owns the items up
     * to the next level-0 item or the end, and each level-1 item owns the level-2 items up to the
     * next level-1 item or its parent's end. Deeper items, and level-1 or level-2 items outside
     * these ranges, are not written. Failures are printed and swallowed.
     */
    public void addCatxml(String txtFileDir) {
        OutlineItem[] item = getOutline();
        if (item != null && item.length != 0) {
            Element element_firstnode;
            int nextIndexnum;
            List<Map<String, Object>> levlitem2;
            Map<String, Object> map3;
            int indexnum;
            FileInputStream stream = null;
            try {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                stream = new FileInputStream(new File(txtFileDir));
                Document dom1 = builder.parse(stream);
                this.dom = dom1;
                if (dom1 != null) {
                    Element root = (Element) this.dom.getElementsByTagName("treeview").item(0);
                    List<Map<String, Object>> levlitem1 = getlevlItem(item, 0, -1, item.length);
                    int i = 0;
                    while (i < levlitem1.size()) {
                        Map<String, Object> map2;
                        Map<String, Object> map1 = (Map) levlitem1.get(i);
                        nextIndexnum = item.length;
                        if (levlitem1.size() > i + 1) {
                            map2 = (Map) levlitem1.get(i + 1);
                        } else {
                            map2 = null;
                        }
                        int i2 = i + 1;
                        // Ids are 1-based at every level. For example, the second top item is p2,
                        // its first child is p2-1, and that child's third child is p2-1-3.
                        String topfirid = new StringBuilder(String.valueOf(String.valueOf("p"))).append(i2).toString();
                        element_firstnode = addElement(this.dom, (OutlineItem) map1.get("node"), topfirid, false);
                        root.appendChild(element_firstnode);
                        indexnum = Integer.parseInt(map1.get("indexnum").toString());
                        if (map2 != null) {
                            nextIndexnum = Integer.parseInt(map2.get("indexnum").toString());
                        }
                        // Worked example with levels [0,1,2,1,0]: the top items sit at indices 0
                        // and 4. For index 0 the range ends at 4, so its children are indices 1
                        // and 3. Index 4 has range end 5, which is the array length, and is
                        // skipped, because an end equal to indexnum+1 means the range is empty.
                        if (nextIndexnum != indexnum + 1 && indexnum != item.length - 1) {
                            levlitem2 = getlevlItem(item, 1, indexnum, nextIndexnum);
                            int j = 0;
                            while (j < levlitem2.size()) {
                                Map<String, Object> map4;
                                map3 = (Map) levlitem2.get(j);
                                if (levlitem2.size() > j + 1) {
                                    map4 = (Map) levlitem2.get(j + 1);
                                } else {
                                    map4 = null;
                                }
                                int j2 = j + 1;
                                String twosecid = new StringBuilder(String.valueOf(String.valueOf(topfirid))).append("-").append(j2).toString();
                                // A level-1 item becomes a tree element if any level-2 item lies
                                // anywhere in its parent's range, and a leaf node element
                                // otherwise. In the example, both 1 and 3 are trees although only
                                // 1 has a child.
                                Element element_one = hasThirdLevel(item, indexnum, nextIndexnum) ? addElement(this.dom, (OutlineItem) map3.get("node"), twosecid, false) : addElement(this.dom, (OutlineItem) map3.get("node"), twosecid, true);
                                element_firstnode.appendChild(element_one);
                                int secIndexnum = Integer.parseInt(map3.get("indexnum").toString());
                                // The last level-1 child's range ends where its parent's range
                                // ends. In the example, index 1 runs to 3 and gets child 2 with id
                                // p1-1-1, while index 3 runs to 4 and has none.
                                int secNextIndexnum = nextIndexnum;
                                if (map4 != null) {
                                    secNextIndexnum = Integer.parseInt(map4.get("indexnum").toString());
                                }
                                if (secNextIndexnum != secIndexnum + 1 && secIndexnum != nextIndexnum - 1) {
                                    List<Map<String, Object>> levlitem3 = getlevlItem(item, 2, secIndexnum, secNextIndexnum);
                                    int k = 0;
                                    while (k < levlitem3.size()) {
                                        Map<String, Object> map5 = (Map) levlitem3.get(k);
                                        k++;
                                        Element element_two = addElement(this.dom, (OutlineItem) map5.get("node"), new StringBuilder(String.valueOf(String.valueOf(twosecid))).append("-").append(k).toString(), true);
                                        element_one.appendChild(element_two);
                                    }
                                }
                                j = j2;
                            }
                        }
                        i = i2;
                    }
                    // The whole tree is built in this.dom first, then written by a single save
                    // that overwrites txtFileDir.
                    save(txtFileDir);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Only items strictly between the two indices count, even though the loop walks the whole
     * array.
     */
    public boolean hasThirdLevel(OutlineItem[] item, int indexnum, int nextindexnum) {
        boolean xx = false;
        for (int i = 0; i < item.length; i++) {
            if (i < nextindexnum && i > indexnum && item[i].level == 2) {
                xx = true;
                break;
            }
        }
        return xx;
    }

    /**
     * isnode selects a leaf node element, and false selects a tree element. PageNumber is the
     * 0-based page plus one, so page 0 is written as 1. InsertPageNumber and PageType are fixed
     * values.
     */
    public Element addElement(Document addDom, OutlineItem item, String idstr, boolean isnode) {
        Element element_two;
        if (isnode) {
            element_two = addDom.createElement("node");
        } else {
            element_two = addDom.createElement("tree");
        }
        element_two.setAttribute("id", idstr);
        element_two.setAttribute("Caption", item.title);
        element_two.setAttribute("PageNumber", String.valueOf(item.page + 1));
        element_two.setAttribute("InsertPageNumber", "0");
        element_two.setAttribute("PageType", "6");
        return element_two;
    }

    /**
     * Collects items of the given level whose index lies strictly between the two bounds, in array
     * order, so a lower bound of -1 includes index 0. The index is stored as a String under
     * indexnum, which is why callers parse it back with Integer.parseInt.
     */
    public List<Map<String, Object>> getlevlItem(OutlineItem[] item, int level, int indexNum, int nextIndexNum) {
        List<Map<String, Object>> levlitem = new ArrayList();
        for (int i = 0; i < item.length; i++) {
            if (item[i].level == level && i > indexNum && i < nextIndexNum) {
                Map<String, Object> map = new HashMap();
                map.put("indexnum", String.valueOf(i));
                map.put("node", item[i]);
                levlitem.add(map);
            }
        }
        return levlitem;
    }

    /**
     * Serializes whatever this.dom holds, so it does nothing until addCatxml has parsed a file. It
     * writes UTF-8, overwriting the target, and prints failures instead of throwing.
     */
    public synchronized void save(String txtFileDir) {
        if (this.dom != null) {
            File cataFile = new File(txtFileDir);
            Transformer transformer = null;
            FileOutputStream fos = null;
            try {
                transformer = TransformerFactory.newInstance().newTransformer();
                DOMSource domSource = new DOMSource(this.dom);
                fos = new FileOutputStream(cataFile);
                StreamResult streamResult = new StreamResult(fos);
                transformer.setOutputProperty("encoding", "UTF-8");
                transformer.transform(domSource, streamResult);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (transformer != null) {
                    transformer.reset();
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e2) {
                    }
                }
            }
        }
    }
}
