/*
 * Reads, edits and saves a per-book annotation XML document held in a DOM, and turns its Page
 * entries into drawable layers and tags for the reader view. loadDocument must run first: it sets
 * the save and temp paths, creates or migrates the file when needed, and parses it into dom; most
 * other methods return early while dom is null. displayPage walks each matching Page's children,
 * using applyPen and the shared paint, scale and zoomValue fields to configure every element
 * before binding a pooled NoteLayer or TagLayer to the containers. Edits such as addNote,
 * updateNote, removeNote and removePage change the DOM, adjust the TotalPage NUM counter when
 * pages are created or removed, and call scheduleSave, which writes the whole document on a
 * background thread through a temp file.
 */
package com.elnoren.reader.util;

import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.reader.document.CurBookNotes;
import com.elnoren.reader.document.NoteInfo;
import com.elnoren.reader.note.LiberalLine;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NoteFileUtil;
import com.elnoren.reader.note.NoteLayer;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.TagEditor;
import com.elnoren.reader.note.TagLayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 电子书标记xml文档的解析与保存。
 */
public class NoteXmlParser2 {
    
    /**
     * Tag passed to every LogFacade call that logError makes.
     */
    public final String logTag = "Note4XmlParserEpub";
    
    /**
     * Parsed annotation document; it stays null until loadDocument parses a file and becomes null
     * again after a parse error.
     */
    public Document dom;
    
    public DocumentBuilderFactory documentBuilderFactory;
    /**
     * Built once in the constructor and reused by every loadDocument call; it stays null if the
     * factory could not build one.
     */
    public DocumentBuilder documentBuilder;
    
    /**
     * Path of the annotation file, set by loadDocument; saveToFile replaces this file with the
     * finished temp file.
     */
    public String savePath;
    
    /**
     * Sibling of the annotation file named after bookSsid plus tempFileExt; saveToFile writes here
     * first and then renames it onto savePath.
     */
    public String tempPath;
    
    public NoteView noteView;
    
    public NoteContainer noteContainer;

    public NotePopViewContainer notePopViewContainer;
    
    public TagEditor tagEditor;
    
    public ArrayList<NoteLayer> noteLayers;
    
    public ArrayList<TagLayer> tagLayers;
    
    /**
     * Ratio of the view's page height to the Height stored on the displayed Page; displayPage sets
     * it and every layer and tag bound afterwards is zoomed by it.
     */
    public float zoomValue;
    
    public String bookSsid;
    
    public String publicDir;
    
    public File homeFolder;
    
    public final String noteFileExt = ".ann";
    
    public final String tempFileExt = ".temp";
    
    public final int bufferSize = 1024;
    /**
     * Note标签是否已经被初始化;
     */
    public boolean loaded = false;
    
    /*
     * 设定页面的缩放率;
     */
    public float scale = 1f;
    
    /**
     * Element names recognised inside a Page; displayPage and collectPageData dispatch on them,
     * and children with any other name are ignored.
     */
    public final String lineTag = "Line";
    
    public final String highlightTag = "HighLight";
    
    public final String noteTag = "Note";
    
    public final String freedomLineTag = "FreedomLine";
    
    /**
     * Last width computed by applyPen, already halved when scale differs from 1.
     */
    public float penWidth = 5f;
    
    /**
     * One Paint shared by every element on the page: applyPen and displayPage reconfigure it just
     * before each element is bound, so its state at bind time belongs to that element.
     */
    public Paint paint;
    
    /**
     * True while the background save thread runs; scheduleSave starts no new thread while it is
     * set.
     */
    public boolean saving = false;
    
    /**
     * Format for the datetime attribute written on notes and for CreateTime in a new skeleton
     * document.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    
    /**
     * 
     * public constructor
     * 
     * @param bookSsid
     *            the content ssid to be associated with
     * 
     */
    public NoteXmlParser2(String bookSsid) {
        
        // Anti-aliasing and the round join stay fixed; style, cap, width and color are changed per
        // element during displayPage.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(false);
        paint.setStrokeJoin(Join.ROUND);
        paint.setStyle(Style.FILL);
        
        this.bookSsid = bookSsid;
        
        try {
            
            documentBuilderFactory = DocumentBuilderFactory.newInstance();
            
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException pce) {
            
            // On failure documentBuilder stays null, so a later loadDocument fails inside its own
            // catch-all and only logs.
            logError(pce, "Note4XmlParserEpub-constructor");
        }
    }
    
    public final NoteLayer takeNoteLayer() {
        
        // Asks the container to refill its layer pool when it is empty, then pops one layer for
        // the caller.
        if (this.noteContainer.layerPool.empty()) {
            
            noteContainer.fillLayerPool();
        }
        
        return noteContainer.layerPool.pop();
    }
    
    /**
     * do the work of Display page;
     * 
     * @param pageNum
     *            the page's number to be display;
     * @param pageType
     *            the page's type to be display;
     * @param pageWidth
     *            the width of the page;
     * @param pageHeight
     *            the height of the page;
     */
    public void displayPage(String pageNum, String pageType, int pageWidth,
            int pageHeight) {
        
        // Nothing is drawn unless a document is loaded and both the container and the view are
        // attached.
        if (this.dom == null)
            return;
        
        if (noteContainer == null)
            return;
        
        if (noteView == null)
            return;
        
        NodeList pages = dom.getElementsByTagName("Page");
        
        if (pages == null || pages.getLength() == 0)
            return;
        
        Element page;
        NodeList elementsArray;
        
        String attrPageNum;
        String attrType;
        String attrWidth;
        String attrHeight;
        
        float w;
        
        float x, y;
        
        float endx, endy;
        
        String[] relative;
        
        Element lineElement;
        
        Element noteElement;
        
        NoteLayer noteLayer;
        
        Element temp;
        
        LiberalLine liberalLine;
        
        Node n;
        
        for (int i = 0; i < pages.getLength(); i++) {
            
            page = (Element) pages.item(i);
            
            attrPageNum = page.getAttribute("PageNum");
            
            attrType = page.getAttribute("Type");
            
            // Every Page whose PageNum and Type strings both equal the arguments is drawn, not
            // only the first one found.
            if (pageNum.equals(attrPageNum) && pageType.equals(attrType)) {
                
                elementsArray = page.getChildNodes();
                
                // A matching page with no child nodes ends the whole call, so any later page with
                // the same number and type is not reached.
                if (elementsArray == null || elementsArray.getLength() == 0) {
                    
                    return;
                }
                
                attrWidth = page.getAttribute("Width");
                
                w = AttributeParser.parseValue(attrWidth);
                
                attrHeight = page.getAttribute("Height");
                
                float pageHeightLli = AttributeParser.parseValue(attrHeight);
                
                // pageHeight is an int and the stored height a float, so the division is in
                // floating point; a view height of 1200 against a stored Height of 600 gives zoom
                // 2.0.
                zoomValue = pageHeight / pageHeightLli;
                
                // The container receives the stored page size truncated to ints, while the view
                // receives the zoom that maps stored coordinates onto screen pixels.
                noteContainer.setmPageWidth((int) w);
                
                noteContainer.setmPageHeight((int) pageHeightLli);
                
                noteView.setmZoomCurValue(zoomValue);
                
                for (int j = 0; j < elementsArray.getLength(); j++) {
                    
                    n = elementsArray.item(j);
                    
                    // Whitespace and other non-element nodes are skipped; each element's X and Y
                    // give the start point and X plus Width, Y plus Height the end point.
                    if (n instanceof Element) {
                        
                        temp = (Element) n;
                        
                        x = AttributeParser.parseValue(temp.getAttribute("X"));
                        
                        y = AttributeParser.parseValue(temp.getAttribute("Y"));
                        
                        endx = AttributeParser.parseValue(temp.getAttribute("Width")) + x;
                        
                        endy = AttributeParser.parseValue(temp.getAttribute("Height")) + y;
                        
                        // Only the third comma-separated value of Relative is read, as a reference
                        // height; a missing attribute comes back as an empty string, splits into
                        // one part and skips the rescale.
                        relative = temp.getAttribute("Relative").split(",");
                        
                        /*
                         * 判断当前参考高是否等于当前页面高;
                         */
                        if (relative != null && relative.length == 3) {
                            
                            float tempH = Float.parseFloat(relative[2]);
                            
                            if (tempH != pageHeightLli) {
                                
                                // Coordinates recorded against another height are scaled by twice
                                // the height ratio, e.g. stored Height 600 and reference 400 give
                                // scale 3, so X 10 becomes 30. When Relative is not three parts,
                                // scale keeps the value left by the previous element, and applyPen
                                // and parseLiberalLine read that same field.
                                scale = (pageHeightLli / tempH) * 2;
                                
                                x *= scale;
                                
                                y *= scale;
                                
                                endx *= scale;
                                
                                endy *= scale;
                            } else {
                                
                                scale = 1f;
                            }
                        }
                        
                        // Pen width and color are applied before the type branch, so lines,
                        // highlights, free-hand strokes and tags all take this element's own Color
                        // and PenWidth.
                        applyPen(temp);
                        
                        if (lineTag.equals(temp.getTagName())) {
                            
                            lineElement = (Element) n;
                            
                            // The stroke snaps to whichever extent is larger: from (10,20) to
                            // (60,23) the horizontal span 50 beats 3, so endy becomes 20 and a
                            // horizontal line is drawn.
                            if (Math.abs(endx - x) > Math.abs(endy - y)) {
                                
                                endy = y; // 水平线
                            } else {
                                
                                endx = x; // 垂直线
                            }
                            paint.setStyle(Style.STROKE);
                            paint.setStrokeCap(Cap.ROUND);
                            // The layer's type code is set before initNoteLayer binds it, so the
                            // binding already sees which kind of layer it holds.
                            noteLayer = takeNoteLayer();
                            noteLayer.type = 3;
                            this.initNoteLayer(page, lineElement, x, y, endx, endy,
                                    noteLayer);
                        } else if (highlightTag.equals(temp.getTagName())) {
                            
                            paint.setStyle(Style.FILL);
                            paint.setStrokeCap(Cap.ROUND);
                            noteLayer = takeNoteLayer();
                            noteLayer.type = 4;
                            this.initNoteLayer(page, temp, x, y, endx, endy, noteLayer);
                        } else if (freedomLineTag.equals(temp.getTagName())) {
                            
                            paint.setStyle(Style.STROKE);
                            paint.setStrokeCap(Cap.ROUND);
                            
                            // Free-hand points are read with the current scale and stored relative
                            // to the already scaled start point x, y.
                            liberalLine = parseLiberalLine(temp, x, y);
                            
                            if (liberalLine != null) {
                                
                                noteLayer = takeNoteLayer();
                                
                                noteLayer.type = 5;
                                
                                noteLayer.setmLiberalLine(liberalLine);
                                
                                initNoteLayer(page, temp, x, y, endx, endy, noteLayer);
                            }
                        } else if (noteTag.equals(temp.getTagName())) {
                            
                            noteElement = (Element) n;
                            
                            // attrType is reused here to hold the note's Text attribute, which
                            // becomes the tag's label and title.
                            attrType = noteElement.getAttribute("Text");
                            // 画一个新的标记;
                            if (noteContainer.tagPool.empty()) {
                                
                                noteContainer.fillTagPool();
                            }
                            
                            TagLayer tagLayer = noteContainer.tagPool.pop();
                            
                            tagLayer.noteElement = noteElement;
                            
                            tagLayer.tagElement = page;
                            
                            // The tag is bound to a square 40 dp on each side starting at the
                            // element's point, converted to pixels with the tag's own context.
                            tagLayer.bind(x, y, x
                                    + DimensionUtils.dpToPx(tagLayer.getContext(), 40f),
                                    y
                                            + DimensionUtils.dpToPx(
                                                    tagLayer.getContext(), 40f),
                                    zoomValue, attrType, this.noteContainer,
                                    this.notePopViewContainer, this.noteView);
                            
                            tagLayer.text = attrType;
                            
                            this.tagEditor.setTitle(tagLayer);
                            
                            // OR-ing 0xff000000 gives the text full alpha while keeping the RGB
                            // that applyPen took from Color, which the paint itself holds half
                            // transparent.
                            this.tagEditor.tagText
                                    .setTextColor(0xff000000 | paint.getColor());
                            
                            tagLayer.tagText.setTextColor(0xff000000 | paint.getColor());
                            
                            // Registering the tag in activeTags is what lets removeLastNote find
                            // and hide the newest tag later.
                            noteContainer.activeTags.add(tagLayer);
                            
                            tagLayer.setZoomOffset(zoomValue, 0f, 0f);
                        }
                    }
                }
            }
        }
    }
    
    public void clearAllPages() {
        
        // Removes every Page, resets the counter to zero, hides the container and schedules a
        // save.
        if (this.dom == null)
            return;
        
        NodeList pages = dom.getElementsByTagName("Page");
        
        if (pages == null)
            return;
        
        int len = pages.getLength();
        
        Node node;
        // getElementsByTagName returns a live list that shrinks as pages are removed, so walking
        // from the end keeps each remaining index valid.
        for (int i = len - 1; i >= 0; i--) {
            node = pages.item(i);
            
            node.getParentNode().removeChild(node);
        }
        
        // The container is hidden and its layers recycled because nothing drawn on the current
        // page is left in the document.
        noteContainer.setVisibility(View.GONE);
        
        noteContainer.recyclePendingLayers();
        
        // The document must contain a TotalPage element, as the skeleton from buildEmptyXml does,
        // or setAttribute is called on null.
        Element totalPage = (Element) dom.getElementsByTagName("TotalPage")
                .item(0);
        
        totalPage.setAttribute("NUM", "0");
        
        scheduleSave();
    }
    
    public void removeNote(NoteInfo note) {
        
        // The HighLight is found by note id through findNoteElement; when none matches nothing is
        // removed and no save is scheduled.
        Node node = findNoteElement(note);
        
        if (node != null) {
            
            // Removes the DOM element "Node" from its parent nodes.
            node.getParentNode().removeChild(node);
            
            scheduleSave();
        }
    }
    
    public void removePage(String pageNum, String pageType) {
        
        if (this.dom == null)
            return;
        
        if (noteContainer == null)
            return;
        
        if (noteView == null)
            return;
        
        NodeList pages = dom.getElementsByTagName("Page");
        
        if (pages == null || pages.getLength() == 0)
            return;
        
        Element currentPage;
        String attrPageNum;
        String attrType;
        int removed = 0;
        for (int i = 0; i < pages.getLength(); i++) {
            currentPage = (Element) pages.item(i);
            attrPageNum = currentPage.getAttribute("PageNum");
            attrType = currentPage.getAttribute("Type");
            // Each matching Page is removed and counted, so TotalPage NUM can later be lowered by
            // exactly that count.
            if (pageNum.equals(attrPageNum) && pageType.equals(attrType)) {
                currentPage.getParentNode().removeChild(currentPage);
                removed++;
                
                // The strings are parsed only after a match, so at that point pageNum and pageType
                // must be decimal integers or parseInt throws.
                int pageNumInt = Integer.parseInt(pageNum);
                int pageTypeInt = Integer.parseInt(pageType);
                // The container is hidden and recycled only when the removed page is the one it is
                // showing now.
                if (pageTypeInt == this.noteContainer.pageType
                        && pageNumInt == this.noteContainer.pageIndex) {
                    // the note container is visible now, remove it forcing;
                    this.noteContainer.setVisibility(View.GONE);
                    this.noteContainer.recyclePendingLayers();
                }
            }
        }
        Element totalPage = (Element) dom.getElementsByTagName("TotalPage")
                .item(0);
        
        // NUM is lowered by the number of pages removed, e.g. 5 with one removal becomes 4.
        int num = Integer.parseInt(totalPage.getAttribute("NUM"));
        totalPage.setAttribute("NUM", String.valueOf(num - removed));
        
        scheduleSave();
    }
    
    /**
     * synchronized so two save threads cannot write the temp file or rename it at the same time.
     */
    public synchronized void saveToFile() {
        
        if (dom == null)
            return;
        
        if (savePath == null || tempPath == null)
            return;
        
        File dst = new File(tempPath);
        File src = new File(savePath);
        Transformer t = null;
        FileOutputStream fos = null;
        try {
            
            t = TransformerFactory.newInstance().newTransformer();
            
            DOMSource source = new DOMSource(dom);
            
            if (!dst.exists())
                dst.createNewFile();
            fos = new FileOutputStream(dst);
            StreamResult result = new StreamResult(fos);
            // GB2312 matches the encoding that buildEmptyXml declares and loadDocument writes the
            // skeleton with.
            t.setOutputProperty("encoding", "GB2312");
            t.transform(source, result);
        } catch (Exception e) {
            
            logError(e, "save");
            
            // A failed transform deletes the partial temp file, so the rename step below does not
            // run and the existing file at savePath stays as it was.
            dst.delete();
        } finally {
            
            if (t != null) {
                
                t.reset();
            }
            
            if (fos != null) {
                
                try {
                    
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
        
        // The original is deleted only once a temp file exists, and the temp file is then renamed
        // onto savePath.
        if (dst.exists()) {
            
            src.delete();
            
            dst.renameTo(src);
        }
    }
    
    public final void fillNoteAttributes(NoteInfo note, SimpleDateFormat dff,
            Element e, boolean isEdit) {
        
        // notetype and type both receive note.type, and datetime is stamped with the current time
        // on every call. With isEdit true the id, file and start and end position attributes keep
        // their old values, so an update changes only type, color, time and text.
        e.setAttribute("notetype", String.valueOf(note.type));
        e.setAttribute("type", String.valueOf(note.type));
        e.setAttribute("colorIndex", String.valueOf(note.colorIndex));
        e.setAttribute("datetime", dff.format(new Date()));
        
        if (!isEdit) {
            e.setAttribute("noteid", String.valueOf(note.getNoteID()));
            e.setAttribute("fileId", String.valueOf(note.getFileID()));
            e.setAttribute("s_contentID", String.valueOf(note.s_contentID));
            e.setAttribute("s_offset", String.valueOf(note.s_offset));
            e.setAttribute("e_contentID", String.valueOf(note.e_contentID));
            e.setAttribute("e_offset", String.valueOf(note.e_offset));
        }
        
        e.setAttribute("noteText", note.getNoteTag());
    }
    
    public void setHomeFolder(File homeFolder) {
        
        this.homeFolder = homeFolder;
    }
    
    public void setLoaded(boolean loaded) {
        
        this.loaded = loaded;
    }
    
    public final void initNoteLayer(Element e, Element lineElement, float x,
            float y, float endx, float endy, NoteLayer noteLayer) {
        
        // Links the layer to its own element and to its Page, binds it with the shared paint, view
        // and containers, registers it as active, then applies zoomValue with no offset; zoomValue
        // must already be set for the page being drawn.
        noteLayer.element = lineElement;
        
        noteLayer.tagElement = e;
        
        noteLayer.bind(x, y, endx, endy, noteView, paint, noteContainer,
                notePopViewContainer);
        
        noteContainer.activeLayers.add(noteLayer);
        
        noteLayer.applyZoom(zoomValue, 0f, 0f);
    }
    
    /*
     * 设置笔和颜色;
     */
    public final void applyPen(Element element) {
        
        // getAttribute yields an empty string for a missing attribute, which selects the defaults
        // below: width 5 and a fixed half-transparent color.
        String width = element.getAttribute("PenWidth");
        
        String color = element.getAttribute("Color");
        
        if (width != null && !"".equals(width)) {
            
            // The width is halved whenever the element was rescaled, e.g. PenWidth 8 with scale 3
            // gives 4; with scale exactly 1 it is used as written.
            penWidth = Float.parseFloat(width) * (scale == 1 ? 1f : .5f);
            paint.setStrokeWidth(penWidth);
        } else {
            
            paint.setStrokeWidth(5f);
        }
        
        if (color != null && !"".equals(color)) {
            
            int _color;
            
            // Color is stored as a decimal int; a non-numeric value makes parseInt throw.
            _color = Integer.parseInt(color);
            paint.setColor(toOpaqueColor(_color));
            
        } else {
            
            paint.setColor(0x800000ff);
        }
    }
    
    public void setPublicDir(String publicDir) {
        
        this.publicDir = publicDir;
    }
    
    /**
     * 功能：移除指定页面上的最后一写入的标记;
     * 
     * */
    public void removeLastNote(String pageNum, String pageType) {
        
        // findPage returns null when no Page matches or when the document, container or view is
        // missing.
        Node page = this.findPage(pageNum, pageType);
        
        if (page == null)
            return;
        
        if (page.hasChildNodes()) {
            
            Node node = page.getLastChild();
            
            if (node.getNodeName() == null)
                return;
            
            // The last child's element name decides which on-screen list is touched: a Note
            // element maps to the newest tag, anything else to the newest drawn layer.
            if (node.getNodeName().equals("Note")) {
                
                noteContainer.activeTags.getLast().hide();
            } else {
                
                noteContainer.activeLayers.getLast().hide();
            }
            
            if (!page.hasChildNodes()) {
                
                page.getParentNode().removeChild(page);
                
                Element totalPage = (Element) dom.getElementsByTagName(
                        "TotalPage").item(0);
                
                int num = Integer.parseInt(totalPage.getAttribute("NUM"));
                
                totalPage.setAttribute("NUM", String.valueOf(num - 1));
            }
        }
        // The save is scheduled whenever a matching page was found, whether or not it had
        // children.
        scheduleSave();
    }
    
    /**
     * 功能：添加一个新的标记；找不到页面节点时先创建一个并加入根节点。
     * 
     * @param note
     *            要添加的标记
     */
    public void addNote(NoteInfo note) {
        
        // A new Page is created only when the document holds no Page at all, and it is attached
        // under the Notation root before the highlight is added.
        Element e = findPageElement(note);
        
        if (e == null) {
            
            e = createPageElement();
            
            getNotationElement().appendChild(e);
        }
        
        addHighlight(note, e);
    }
    
    /*
     * 保存;
     */
    public void scheduleSave() {
        
        // The write runs on a new background thread; a call made while the flag is set returns
        // without starting one.
        if (saving)
            return;
        
        new Thread() {
            
            @Override
            public void run() {
                
                // The flag is set inside the thread, so it covers only the time saveToFile runs.
                saving = true;
                saveToFile();
                saving = false;
            }
        }.start();
    }
    
    /**
     * int型颜色转换：颠倒三个颜色字节的顺序，并加上半透明的alpha
     * 
     * @param color
     *            原始颜色值
     * @return 转换后颜色
     */
    public int toOpaqueColor(int color) {
        
        // Splits out the low three bytes; any alpha byte in the input is ignored.
        int[] colors = new int[3];
        
        for (int i = 0; i < 3; i++) {
            colors[i] = (color >> i * 8) & 0xFF;
        }
        
        // Starts from alpha 0x80 and places the bytes in reverse order: 0x00112233 yields 0x33,
        // 0x22 and 0x11, giving 0x80332211. The bytes never overlap, so adding them works like
        // OR-ing.
        int result = 0x80000000;
        
        for (int i = 0; i < 3; i++) {
            result += colors[i] << ((2 - i) * 8);
        }
        return result;
    }
    
    public final boolean migrateLegacyNote(File dst) {
        
        // The public-directory copy is tried first and the home-folder copy only if that one is
        // absent; true means dst now has content to parse.
        if (migrateFromPublicDir(dst))
            return true;
        
        return migrateFromHomeFolder(dst);
    }
    
    public final boolean migrateFromHomeFolder(File dst) {
        
        // The home-folder file at homeFolder/<bookSsid>/note.ann is copied next to dst and into
        // publicDir/note under dst's name, then deleted, so later loads find it only in the new
        // places.
        File src = new File(homeFolder.getAbsolutePath() + File.separator
                + bookSsid + File.separator + "note" + noteFileExt);
        
        if (src.exists()) {
            
            NoteFileUtil.copyFile(src, dst.getParentFile(), dst.getName());
            
            NoteFileUtil.copyFile(
                    src,
                    new File(publicDir + File.separator + "note"),
                    dst.getName());
            
            NoteFileUtil.deleteFile(src);
            
            return true;
        }
        return false;
    }
    
    public final boolean migrateFromPublicDir(File dst) {
        
        // The public file at publicDir/note/<bookSsid>.ann is copied into dst's folder under dst's
        // name and left where it is.
        File src = new File(publicDir + File.separator + "note"
                + File.separator + bookSsid + noteFileExt);
        
        if (src.exists()) {
            
            NoteFileUtil.copyFile(src, dst.getParentFile(), dst.getName());
            
            return true;
        }
        
        return false;
    }
    
    /**
     * 添加高亮标记;
     */
    public final void addHighlight(NoteInfo data, Element e) {
        
        Element highlightNote = null;
        
        int type = data.type;
        
        // Only note types 0 and 1 create a HighLight element; any other type appends nothing and
        // schedules no save.
        if (type == 0 || type == 1) {
            
            highlightNote = dom.createElement(highlightTag);
            
            // isEdit false writes the full set of id and position attributes that
            // elementToNoteInfo later needs.
            fillNoteAttributes(data, dateFormat, highlightNote, false);
        }
        
        if (highlightNote != null) {
            
            e.appendChild(highlightNote);
            
            scheduleSave();
        }
    }
    
    public final String buildEmptyXml() {
        
        // Without a book id there is no SSnum value, so null is returned and loadDocument stops
        // before parsing.
        if (bookSsid == null)
            return null;
        
        XmlSerializer serializer = null;
        
        StringWriter writer = null;
        
        try {
            serializer = Xml.newSerializer();
            
            writer = new StringWriter();
            
            serializer.setOutput(writer);
            
            // The declared gb2312 encoding matches the writer loadDocument wraps around the file
            // when it saves this text.
            serializer.startDocument("gb2312", true);
            
            serializer.startTag("", "Notation");
            serializer.attribute("", "Version", "1.0");
            
            serializer.startTag("", "Book");
            
            serializer.startTag("", "BookName");
            serializer.attribute("", "value", "");
            serializer.endTag("", "BookName");
            
            serializer.startTag("", "Author");
            serializer.attribute("", "value", "");
            serializer.endTag("", "Author");
            
            serializer.startTag("", "Publisher");
            serializer.attribute("", "value", "");
            serializer.endTag("", "Publisher");
            
            serializer.startTag("", "PublishTime");
            serializer.attribute("", "value", "");
            serializer.endTag("", "PublishTime");
            
            serializer.startTag("", "SSnum");
            serializer.attribute("", "value", bookSsid);
            serializer.endTag("", "SSnum");
            
            serializer.endTag("", "Book");
            
            serializer.startTag("", "Noter");
            
            serializer.startTag("", "UserID");
            serializer.attribute("", "value", "");
            serializer.endTag("", "UserID");
            
            serializer.startTag("", "CreateTime");
            serializer.attribute("", "value", dateFormat.format(new Date()));
            serializer.endTag("", "CreateTime");
            
            serializer.startTag("", "ModifyTime");
            serializer.attribute("", "value", "");
            serializer.endTag("", "ModifyTime");
            
            serializer.endTag("", "Noter");
            
            // TotalPage starts at 0; createPageElement raises NUM, while removePage,
            // removeLastNote and clearAllPages lower or reset it.
            serializer.startTag("", "TotalPage");
            serializer.attribute("", "NUM", "0");
            serializer.endTag("", "TotalPage");
            
            serializer.endTag("", "Notation");
            
            serializer.endDocument();
            
            return writer.toString();
        } catch (Exception e) {
            // Any serializer failure is logged, the writers are flushed and closed, and the
            // partial output is discarded by returning null.
            logError(e, "onCreate");
            try {
                if (serializer != null)
                    serializer.flush();
                
                if (writer != null) {
                    
                    writer.flush();
                    
                    writer.close();
                }
            } catch (IOException ioe) {
                
                logError(ioe, "onCreate");
            }
        }
        return null;
    }
    
    /**
     * 功能：创建 Page元素，并将TotalPage的计数加1
     */
    public Element createPageElement() {
        
        // The Page is created unattached; addNote appends it under the Notation root after this
        // returns.
        Element page = dom.createElement("Page");
        
        Element totalPage = (Element) dom.getElementsByTagName("TotalPage")
                .item(0);
        
        int num = Integer.parseInt(totalPage.getAttribute("NUM"));
        
        // NUM is read and written back as a decimal string, e.g. "2" becomes "3".
        totalPage.setAttribute("NUM", String.valueOf(num + 1));
        
        return page;
    }
    
    public void updateNote(NoteInfo note) {
        
        // An existing HighLight gets refreshed attributes with its ids and offsets kept; a note
        // not yet in the document is added as new.
        Element markNote = findNoteElement(note);
        
        if (markNote != null) {
            
            fillNoteAttributes(note, dateFormat, markNote, true);
            
            scheduleSave();
        } else {
            
            addNote(note);
        }
    }
    
    public final void logError(Exception e, String mt) {
        
        try {
            
            // The exception is logged once, then each stack frame as its own line under the same
            // method label; an error raised while logging is caught and logged under errorPrinter.
            LogFacade.createWriter().e(logTag, mt, e);
            
            StackTraceElement[] set = e.getStackTrace();
            
            for (int i = 0; i < set.length; i++) {
                
                LogFacade.createWriter().e(logTag, mt + ": "
                        + set[i].toString());
            }
        } catch (Exception ex) {
            
            LogFacade.createWriter().e(logTag, "errorPrinter", ex);
        }
    }
    
    public CurBookNotes getBookNotes() {
        
        // Returns null only when no document is loaded; with no pages or no highlights the Notes
        // array is empty.
        if (this.dom == null)
            return null;
        
        CurBookNotes cbn = new CurBookNotes();
        
        Element bookElement;
        
        NodeList bookNames = dom.getElementsByTagName("Page");
        
        List<NoteInfo> notes = new ArrayList<NoteInfo>();
        
        if (bookNames != null && bookNames.getLength() > 0) {
            
            for (int i = 0; i < bookNames.getLength(); i++) {
                
                bookElement = (Element) bookNames.item(i);
                
                // Every HighLight under every Page is converted, in document order, into one
                // shared list.
                collectHighlights(bookElement, notes);
            }
        }
        
        NoteInfo[] n = new NoteInfo[notes.size()];
        
        cbn.Notes = notes.toArray(n);
        
        return cbn;
    }
    
    public File getHomeFolder() {
        
        return this.homeFolder;
    }
    
    public final LiberalLine parseLiberalLine(Element element, float x, float y) {
        
        float pointX = 0, pointY = 0;
        
        // 上一个被保留的点，相距过近的点会被跳过
        float lastX = 0, lastY = 0;
        
        LiberalLine liberalLine = new LiberalLine();
        
        // POINTX and POINTY hold matching comma-separated coordinate lists; pairs are taken up to
        // the shorter list.
        String strX = element.getAttribute("POINTX");
        
        String strY = element.getAttribute("POINTY");
        
        List<PointF> list = new ArrayList<PointF>();
        
        String[] xx = strX.split(",");
        
        String[] yy = strY.split(",");
        
        int count = Math.min(xx.length, yy.length);
        
        for (int i = 0; i < count; i++) {
            
            // The first empty entry, such as one left by a trailing comma, ends the read for all
            // later points.
            if (TextUtils.isEmpty(xx[i]) || TextUtils.isEmpty(yy[i])) {
                
                break;
            }
            
            pointX = Float.parseFloat(xx[i]);
            
            pointY = Float.parseFloat(yy[i]);
            
            // A point is kept unless it lies within 5 units of the last kept point on both axes,
            // compared in stored units before scaling. Starting from (0,0), the points (100,100),
            // (103,102) and (110,101) keep the first, drop the second (3 and 2 are both under 5)
            // and keep the third (10 is not).
            if (!(Math.abs(lastX - pointX) < 5f)
                    || !(Math.abs(lastY - pointY) < 5f)) {
                
                // Kept points are multiplied by the shared scale, matching the rescaled start
                // point passed in as x and y.
                list.add(new PointF(scale * pointX, scale * pointY));
                
                lastX = pointX;
                
                lastY = pointY;
            }
        }
        
        // The offset is the distance from the element's start point to the first kept point, e.g.
        // first point (32,40) with x 30 and y 35 gives offsets 2 and 5.
        liberalLine.setOffsetX(list.get(0).x - x);
        
        liberalLine.setOffsetY(list.get(0).y - y);
        
        liberalLine.setPoints(list);
        
        return liberalLine;
    }
    
    public Element findNoteElement(NoteInfo note) {
        
        Element page = findPageElement(note);
        
        if (page == null) {
            
            return null;
        }
        
        Element markNote;
        
        // The search covers all HighLight descendants of the page and compares noteid as a decimal
        // string with the note's id.
        NodeList markNotes = page.getElementsByTagName("HighLight");
        
        if (markNotes != null && markNotes.getLength() > 0) {
            
            for (int i = 0; i < markNotes.getLength(); i++) {
                
                markNote = (Element) markNotes.item(i);
                
                if (String.valueOf(note.getNoteID()).equals(
                        markNote.getAttribute("noteid"))) {
                    
                    return markNote;
                }
            }
        }
        
        return null;
    }
    
    public final NoteInfo elementToNoteInfo(Element temp) {
        
        NoteInfo cie = new NoteInfo();
        
        // A missing attribute reads as an empty string, so every numeric attribute here must be
        // present or parseInt throws; elements written with isEdit false carry all of them.
        cie.setType(Integer.parseInt(temp.getAttribute("notetype")));
        
        cie.setBookID(Integer.parseInt(temp.getAttribute("noteid")));
        
        cie.setNoteID(Integer.parseInt(temp.getAttribute("noteid")));
        
        cie.s_contentID = Integer
                .parseInt(temp.getAttribute("s_contentID"));
        
        cie.s_offset = Integer.parseInt(temp.getAttribute("s_offset"));
        
        cie.e_contentID = Integer.parseInt(temp.getAttribute("e_contentID"));
        
        cie.e_offset = Integer.parseInt(temp.getAttribute("e_offset"));
        
        cie.setColorIndex(Integer.parseInt(temp.getAttribute("colorIndex")));
        
        // 标记内容
        cie.setNoteTag(temp.getAttribute("noteText"));
        
        cie.setFileID(Integer.parseInt(temp.getAttribute("fileId")));
        
        return cie;
        
    }
    
    /*
     * 搜集Note.xml中的存储的数据。
     */
    public void collectPageData(List<Map<String, Object>> pageDatas, Handler handler) {
        
        // Builds one map per Page with coordinates, pen values and content, without touching the
        // view, the containers or the shared paint.
        if (this.dom == null)
            return;
        
        NodeList pages = dom.getElementsByTagName("Page");
        
        if (pages == null || pages.getLength() == 0)
            return;
        
        Element page;
        Element currentPage;
        String attrPageNum;
        String attrType;
        int pageType;
        for (int i = 0; i < pages.getLength(); i++) {
            page = (Element) pages.item(i);
            attrPageNum = page.getAttribute("PageNum");
            attrType = page.getAttribute("Type");
            // Pages without a Type attribute are skipped and produce no map.
            if (attrType != null && !"".equals(attrType)) {
                pageType = Integer.parseInt(attrType);
            } else {
                continue;
            }
            currentPage = page;
            String attrHeight = currentPage.getAttribute("Height");
            float h = AttributeParser.parseValue(attrHeight);
            // The zoom is the fixed constant 103 divided by the stored Height, not a view height;
            // a Height of 206 gives 0.5.
            float zoomV = 103f / h;
            Map<String, Object> paraMap = new HashMap<String, Object>();
            List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> liberalLines = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> hightLights = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> notes = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> links = new ArrayList<Map<String, Object>>();
            NodeList elementsArray = page.getChildNodes();
            // A page without child nodes adds no map and sends no message.
            if (elementsArray == null || elementsArray.getLength() == 0) {
                continue;
            }
            Node n;
            float x, y, endx, endy;
            Element temp;
            for (int j = 0; j < elementsArray.getLength(); j++) {
                n = elementsArray.item(j);
                if (n instanceof Element) {
                    temp = (Element) n;
                    x = AttributeParser.parseValue(temp.getAttribute("X"));
                    y = AttributeParser.parseValue(temp.getAttribute("Y"));
                    endx = AttributeParser.parseValue(temp.getAttribute("Width")) + x;
                    endy = AttributeParser.parseValue(temp.getAttribute("Height")) + y;
                    String[] relative = temp.getAttribute("Relative").split(",");
                    /*
                     * 判断当前参考高是否等于当前页面高;
                     */
                    if (relative != null && relative.length == 3) {
                        // Same rescale rule as displayPage, but with a local scale and the
                        // reference height read through AttributeParser.
                        float tempH = AttributeParser.parseValue(relative[2]);
                        if (tempH != h) {
                            float scale = (h / tempH) * 2;
                            x *= scale;
                            y *= scale;
                            endx *= scale;
                            endy *= scale;
                        }
                    }
                    Map<String, Object> coor = new HashMap<String, Object>();
                    coor.put("sx", x);
                    coor.put("sy", y);
                    coor.put("ex", endx);
                    coor.put("ey", endy);
                    String width = temp.getAttribute("PenWidth");
                    String color = temp.getAttribute("Color");
                    // penWidth is stored as written, without the halving applyPen does; penColor
                    // goes through toOpaqueColor.
                    if (width != null && !"".equals(width)) {
                        coor.put("penWidth", Float.parseFloat(width));
                    }
                    if (color != null && !"".equals(color)) {
                        coor.put("penColor", toOpaqueColor(Integer.parseInt(color)));
                    }
                    // Each map lands in the list for its element name; a Note map also carries its
                    // Text under content.
                    if (lineTag.equals(temp.getTagName())) {
                        lines.add(coor);
                    } else if (highlightTag.equals(temp.getTagName())) {
                        hightLights.add(coor);
                    } else if (freedomLineTag.equals(temp.getTagName())) {
                        LiberalLine liberalLine = parseLiberalLine(temp, x, y);
                        if (liberalLine != null) {
                            coor.put("liberalL", liberalLine);
                            liberalLines.add(coor);
                        }
                    } else if (noteTag.equals(temp.getTagName())) {
                        coor.put("content", temp.getAttribute("Text"));
                        notes.add(coor);
                    }
                }
            }
            paraMap.put("pageNum", attrPageNum);
            paraMap.put("pageType", pageType);
            paraMap.put("zoomValue", zoomV);
            paraMap.put("lines", lines);
            paraMap.put("liberalLs", liberalLines);
            paraMap.put("highLts", hightLights);
            paraMap.put("notes", notes);
            paraMap.put("links", links);
            pageDatas.add(paraMap);
            // One empty message with what 0 is sent after each page's map is added, so a listener
            // can react as pages arrive.
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }
    }
    
    /**
     * 从文档中读取标记内容，并写回到note中;
     * 
     * @param note
     * */
    public String refreshNoteTag(NoteInfo note) {
        
        // When no HighLight matches, null is returned and note keeps its current tag.
        Element noteElement = findNoteElement(note);
        
        if (noteElement == null)
            return null;
        
        String text = noteElement.getAttribute("noteText");
        
        note.setNoteTag(text);
        
        return text;
    }
    
    public final List<NoteInfo> collectHighlights(Element temp, List<NoteInfo> collector) {
        
        // Appends into the caller's list and returns that same list, so several pages can
        // accumulate into one result.
        NodeList highlights = temp.getElementsByTagName("HighLight");
        
        if (highlights != null && highlights.getLength() > 0) {
            
            for (int i = 0; i < highlights.getLength(); i++) {
                
                collector.add(elementToNoteInfo((Element) highlights.item(i)));
            }
        }
        return collector;
    }
    
    /**
     * 返回文档中的第一个Page元素，与传入的note无关。
     * 
     * @param note
     * @return
     */
    public Element findPageElement(NoteInfo note) {
        
        // Returns null when no document is loaded or it holds no Page.
        if (this.dom == null) {
            
            return null;
        }
        
        Element page;
        NodeList pages = dom.getElementsByTagName("Page");
        if (pages != null && pages.getLength() > 0) {
            page = (Element) pages.item(0);
            return page;
        } else {
            return null;
        }
    }
    
    /**
     * 
     * @param pageNum
     * @param type
     * @return
     */
    public final Element findPage(String pageNum, String type) {
        
        // Also returns null when the container or view is unset; otherwise the first Page whose
        // PageNum and Type equal the arguments wins.
        if (this.dom == null)
            return null;
        
        if (noteContainer == null)
            return null;
        
        if (noteView == null)
            return null;
        
        NodeList pages = dom.getElementsByTagName("Page");
        
        if (pages == null || pages.getLength() == 0)
            return null;
        
        Element currentPage;
        String attrPageNum;
        String attrType;
        for (int i = 0; i < pages.getLength(); i++) {
            currentPage = (Element) pages.item(i);
            attrPageNum = currentPage.getAttribute("PageNum");
            attrType = currentPage.getAttribute("Type");
            if (pageNum.equals(attrPageNum) && type.equals(attrType)) {
                
                return currentPage;
            }
        }
        
        return null;
        
    }
    
    public String getPublicDir() {
        
        return publicDir;
    }
    
    public Element getNotationElement() {
        
        // Notation is the root element written by buildEmptyXml; null is returned when the
        // document has none.
        NodeList notations = dom.getElementsByTagName("Notation");
        
        if (notations == null || notations.getLength() == 0) {
            
            return null;
        }
        
        return (Element) notations.item(0);
    }
    
    public boolean isLoaded() {
        
        return loaded;
    }
    
    public void loadDocument(final String path) {
        
        if (path == null || "".equals(path))
            return;
        
        // savePath is set before any file work, so even a failed load leaves saveToFile aimed at
        // this path.
        savePath = path;
        
        FileInputStream fis = null;
        
        FileOutputStream fos = null;
        
        OutputStreamWriter osw = null;
        
        try {
            
            File xmlsrc = new File(path);
            
            // For a path like notes/123.ann with bookSsid 123, the temp file becomes
            // notes/123.temp.
            this.tempPath = xmlsrc.getParent() + File.separator + this.bookSsid
                    + this.tempFileExt;
            
            boolean shouldCreateNewNotes = true;
            
            // An existing non-empty file is used as is; a missing or empty one is first filled
            // from a legacy copy when one exists.
            if (xmlsrc.exists() && xmlsrc.length() != 0) {
                
                shouldCreateNewNotes = false;
            } else if (migrateLegacyNote(xmlsrc)) {
                
                shouldCreateNewNotes = false;
            }
            
            // With no usable file and nothing migrated, the folder is created if needed and a
            // skeleton document is written in gb2312.
            if (shouldCreateNewNotes) {
                
                File xmlsrcDir = xmlsrc.getParentFile();
                if (!xmlsrcDir.exists()) {
                    xmlsrcDir.mkdirs();
                }
                
                xmlsrc.createNewFile();
                
                fos = new FileOutputStream(xmlsrc);
                
                osw = new OutputStreamWriter(fos, "gb2312");
                
                String temp = buildEmptyXml();
                
                if (temp != null) {
                    
                    osw.write(temp);
                    
                    fos.flush();
                    
                    osw.flush();
                } else {
                    
                    // Without a skeleton the method returns before parsing, leaving dom and loaded
                    // as they were; the finally block still closes the streams.
                    return;
                }
            }
            fis = new FileInputStream(xmlsrc);
            
            try {
                
                // A malformed document leaves dom null, yet loaded is still set true below; other
                // failures, such as I/O errors, skip that line and are only logged.
                dom = documentBuilder.parse(fis);
            } catch (SAXException e) {
                
                this.dom = null;
            }
            
            loaded = true;
        } catch (Exception e) {
            
            logError(e, "loadDom");
        } finally {
            
            // Each stream is closed separately; a failed close returns at once, so the later close
            // calls in this block are skipped.
            if (fos != null) {
                
                try {
                    
                    fos.close();
                } catch (Exception e) {
                    return;
                }
            }
            
            if (osw != null) {
                
                try {
                    
                    osw.close();
                } catch (Exception e) {
                    return;
                }
            }
            
            if (fis != null) {
                
                try {
                    
                    fis.close();
                } catch (Exception e) {
                    return;
                }
            }
        }
    }
}
