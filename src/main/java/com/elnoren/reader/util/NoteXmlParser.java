/*
 * Keeps an XML annotation file in memory as a DOM and converts between its elements and the
 * reader's on-screen layers. loadDocument must run first: it sets the note and temp paths,
 * migrates or creates the file, and parses it into document. The document holds a Notation root
 * with Page elements, each holding Line, HighLight, FreedomLine, Link and Note children, plus a
 * TotalPage count that page creation and removal adjust. restorePageNotes turns one page's
 * elements into NoteLayer and TagLayer objects through the shared paint, zoomValue and penScale,
 * while loadNotesForDisplay builds per-page maps for small previews. The editing methods change
 * the tree under the instance lock and call saveInBackground, whose worker writes a GB2312 temp
 * file and renames it over the note file.
 */
package com.elnoren.reader.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.reader.bookreader.NoteListener;
import com.elnoren.reader.note.LiberalLine;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NoteFileUtil;
import com.elnoren.reader.note.NoteLayer;
import com.elnoren.reader.note.NoteLinkAction;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.TagLayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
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

public class NoteXmlParser {
	public final String logTag = "Note4XmlParser";
	public ArrayList<NoteLayer> noteLayers;
	public ArrayList<TagLayer> tagLayers;
	public DocumentBuilderFactory factory;
	public DocumentBuilder documentBuilder;
	public Document document;
	public String filePath;
	/**
	 * Set by loadDocument to a file beside the note file, named after ssid with the temp
	 * extension; saveDocument writes here first and then renames it over filePath.
	 */
	public String tempPath;
	public final String annExtension = ".ann";
	public final String tempExtension = ".temp";
	public Context context;
	public NoteContainer noteContainer;
	public NotePopViewContainer popContainer;
	public NoteView noteView;
	public final int bufferSize = 1024;
	/**
	 * Set true by loadDocument once a parse has been attempted, even when the parse failed and
	 * document was left null.
	 */
	public boolean loaded = false;
	public File homeFolder;
	public String ssid;
	public String publicDir;
	/**
	 * Scale from stored page coordinates to the screen, set by restorePageNotes as current page
	 * height over stored page height; attachLayer and the tag layers apply it.
	 */
	public float zoomValue;
	/**
	 * Per-element factor set in restorePageNotes from the Relative attribute; any value other than
	 * 1 halves the width in applyPenStyle and multiplies freehand points in parseLiberalLine.
	 */
	public float penScale = 1;

	public final String lineTag = "Line";
	public final String highLightTag = "HighLight";
	public final String noteTag = "Note";
	public final String freedomLineTag = "FreedomLine";
	public final String linkTag = "Link";

	public float strokeWidth = 5;
	/**
	 * A single Paint handed to every layer bound in restorePageNotes; its style, cap, width and
	 * colour are reset for each element before that element's bind.
	 */
	public Paint paint;
	/**
	 * Format of the datetime attribute written on each new or updated element and parsed back in
	 * loadNotesForDisplay.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public NoteListener noteListener;
	/**
	 * True while a save thread is running; saveInBackground checks and sets it under the instance
	 * lock.
	 */
	public boolean saving = false;
	/**
	 * Set when a save is requested while one is running, so the running worker makes one more pass
	 * instead of a second thread starting.
	 */
	private boolean savePending = false;
	/**
	 * Result of the latest saveDocument call: true only when the temp file was renamed over the
	 * note file.
	 */
	private boolean lastSaveOk = false;

	public Element getNotationElement() {
		// Returns the first Notation element, which is the root in files built by
		// createNotationXml, or null when there is none.
		NodeList nodeList = document.getElementsByTagName("Notation");
		if (nodeList == null || nodeList.getLength() == 0)
			return null;
		return (Element) nodeList.item(0);
	}

	/**
	 * 根据页码获得划线，笔记等对于该页的Page元素
	 * 
	 * @param pageIndex
	 *            页码
	 * @return 该页的Page元素，没有返回null
	 */
	public final Element findPageElement(String pageIndex, String pageType) {
		// Returns the first Page whose PageNum and Type strings both match exactly; it also
		// returns null whenever the document, container or view is not set.
		if (document == null)
			return null;
		if (noteContainer == null)
			return null;
		if (noteView == null)
			return null;
		NodeList nodeList = document.getElementsByTagName("Page");
		if (nodeList == null || nodeList.getLength() == 0)
			return null;
		for (int i = 0; i < nodeList.getLength(); ++i) {
			Element pageElement = (Element) nodeList.item(i);
			String tmpPageIndex = pageElement.getAttribute("PageNum");
			String tmpPageType = pageElement.getAttribute("Type");
			if (pageIndex.equals(tmpPageIndex) && pageType.equals(tmpPageType))
				return pageElement;
		}
		return null;
	}

	public NoteXmlParser(Context context, NoteView noteView,
			NoteContainer noteContainer, NotePopViewContainer popContainer,
			String ssid) {
		this.context = context;
		this.noteContainer = noteContainer;
		this.popContainer = popContainer;
		this.noteView = noteView;
		// Anti-aliased with round joins; restorePageNotes later sets style, cap, width and colour
		// per element.
		this.paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(false);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStyle(Style.FILL);

		this.ssid = ssid;
		// If the builder cannot be created the error is only logged and documentBuilder stays
		// null, so a later loadDocument fails inside its catch and logs there.
		try {
			factory = DocumentBuilderFactory.newInstance();
			documentBuilder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			logError(e, "Note4XmlParser-constructor");
		}
	}

	public void setNoteListener(NoteListener noteListener) {
		this.noteListener = noteListener;
	}

	/**
	 * 保存 document，先写入临时文件，成功后再重命名为笔记文件
	 */
	public synchronized void saveDocument() {
		// Cleared first so that every early return below reports failure to saveAndNotify.
		lastSaveOk = false;
		if (document == null)
			return;
		if (filePath == null)
			return;
		if (tempPath == null)
			return;
		// ori is the temp file and dest the real note file; dest is touched only after a complete
		// transform.
		File ori = new File(tempPath);
		File dest = new File(filePath);
		FileOutputStream fos = null;
		TransformerFactory tf = null;
		Transformer transformer = null;
		try {
			tf = TransformerFactory.newInstance();
			transformer = tf.newTransformer();
			DOMSource source = new DOMSource(document);
			if (!ori.exists())
				ori.createNewFile();
			fos = new FileOutputStream(ori);
			StreamResult streamResult = new StreamResult(fos);
			// GB2312 matches the encoding declared by createNotationXml and used when loadDocument
			// writes the initial file.
			transformer.setOutputProperty(OutputKeys.ENCODING, "GB2312");
			transformer.transform(source, streamResult);
		} catch (Exception e) {
			logError(e, "save");
			// A failed transform deletes the partial temp file, so the rename below is skipped and
			// the previous note file survives.
			ori.delete();
		} finally {
			// Reset and close run whether or not the transform succeeded, so the stream is
			// released before the rename.
			if (transformer != null)
				transformer.reset();
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {

				}
			}
		}
		// The old file is deleted first and the temp file renamed into its place; lastSaveOk
		// reflects whether that rename worked, and if it fails after the delete the data is left
		// only in the temp file.
		if (ori.exists()) {
			dest.delete();
			lastSaveOk = ori.renameTo(dest);
		}
	}

	/**
	 * 用于将一个页码的对象保存到xml中
	 * 
	 * @param index
	 *            页码
	 * @param type
	 *            页码类型
	 * @param width
	 *            页宽
	 * @param Height
	 *            页高
	 */
	public synchronized void addNoteToPage(NoteLayer noteLayer, TagLayer tagLayer,
			String index, String type, String width, String Height) {
		// Nothing is written unless the document is loaded and a non-empty index is given, and
		// each layer passed must be ready: a NoteLayer active, a TagLayer initialized.
		if (document == null)
			return;
		if (noteLayer == null && tagLayer == null)
			return;
		if (index == null || "".equals(index))
			return;
		if (noteLayer != null && !noteLayer.active)
			return;
		if (tagLayer != null && !tagLayer.initialized)
			return;
		// Every Page with the same PageNum and Type receives its own new elements, so with
		// duplicate pages the layer ends up linked to the last one.
		NodeList nodeList = document.getElementsByTagName("Page");
		// 直接找节点
		boolean writeToExist = false;
		if (nodeList != null && nodeList.getLength() != 0) {
			for (int i = 0; i < nodeList.getLength(); ++i) {
				Element pageElement = (Element) nodeList.item(i);
				String pageIndex2 = pageElement.getAttribute("PageNum");
				String type2 = pageElement.getAttribute("Type");
				if (index.equals(pageIndex2) && type.equals(type2)) {
					writeToExist = true;
					appendLayerElements(noteLayer, tagLayer, pageElement,
							width, Height);
				}
			}
			// Without a match a new Page is created, which already raises TotalPage NUM by one
			// inside createPageElement, and is appended under Notation.
			if (!writeToExist) {
				Element pageElement = createPageElement(index, type, width,
						Height);
				getNotationElement().appendChild(pageElement);
				appendLayerElements(noteLayer, tagLayer, pageElement, width,
						Height);
			}
		} else {
			// An empty document takes the same path as the no-match case.
			Element pageElement = createPageElement(index, type, width, Height);
			getNotationElement().appendChild(pageElement);
			appendLayerElements(noteLayer, tagLayer, pageElement, width, Height);
		}
		// The file is written asynchronously; this method returns before the save finishes.
		saveInBackground();
	}

	public synchronized void saveInBackground() {
		// Runs under the instance lock, so checking and setting saving cannot interleave with the
		// worker's end-of-pass check.
		if (!saving) {
			// saving is set before the thread starts; requests made while it runs are marked
			// pending and written by the same thread.
			saving = true;
			// Each pass of the worker saves, then under the lock takes and clears the pending
			// flag; saving is cleared only when no request arrived during the pass, so a request
			// made while saving is true is picked up by this worker.
			new Thread() {
				@Override
				public void run() {
					boolean again = true;
					while (again) {
						saveDocument();
						synchronized (NoteXmlParser.this) {
							again = savePending;
							savePending = false;
							if (!again)
								saving = false;
						}
					}
				}
			}.start();
		} else {
			savePending = true;
		}
	}

	/**
	 * The listener gets the save result from the worker thread after the save, or false immediately on the
	 * caller's thread when a save is already marked as running.
	 */
	public void saveAndNotify(final int sleepNum) {
		// Inside the worker, setting saving, saving and reading lastSaveOk happen in one
		// synchronized block, so another save cannot replace lastSaveOk before it is read.
		if (!saving) {
			new Thread() {
				@Override
				public void run() {
					boolean ok;
					synchronized (NoteXmlParser.this) {
						saving = true;
						saveDocument();
						ok = lastSaveOk;
						saving = false;
					}
					// The listener runs on the worker thread, outside the lock; noteListener must
					// have been set through setNoteListener.
					noteListener.onSaveNoteComplete(ok, sleepNum);
				}
			}.start();
		} else {
			noteListener.onSaveNoteComplete(false, sleepNum);
		}
	}

	/**
	 * 用于将一个页码的对象从xml中移除
	 * 
	 * @param pageIndex
	 *            页码
	 * @param type
	 *            页码类型
	 */
	public synchronized void removePage(String pageIndex, String type) {
		// Requires a loaded document plus the container and view, the same guards as
		// findPageElement.
		if (document == null)
			return;
		if (noteContainer == null)
			return;
		if (noteView == null)
			return;
		NodeList nodeList = document.getElementsByTagName("Page");
		if (nodeList == null || nodeList.getLength() == 0)
			return;
		// Counts the matches so TotalPage NUM can be lowered by the number of Page elements
		// removed.
		int removed = 0;
		for (int i = 0; i < nodeList.getLength(); ++i) {
			Element pageElement = (Element) nodeList.item(i);
			String tmpPageIndex = pageElement.getAttribute("PageNum");
			String tmpPageType = pageElement.getAttribute("Type");
			if (pageIndex.equals(tmpPageIndex) && type.equals(tmpPageType)) {
				removed++;
				pageElement.getParentNode().removeChild(pageElement);
				// pageIndex and type must be decimal integers here; if the removed page is the one
				// the container shows, the container is hidden and its pending layers recycled.
				int index = Integer.parseInt(pageIndex);
				if (Integer.parseInt(type) == noteContainer.pageType
						&& index == noteContainer.pageIndex) {
					noteContainer.setVisibility(View.GONE);
					noteContainer.recyclePendingLayers();
				}
			}
		}
		// Assumes a TotalPage element exists, as createNotationXml writes; e.g. NUM 4 with one
		// match becomes 3.
		Element totalPage = (Element) document.getElementsByTagName(
				"TotalPage").item(0);
		int num = Integer.parseInt(totalPage.getAttribute("NUM"));
		totalPage.setAttribute("NUM", String.valueOf(num - removed));
		saveInBackground();
	}

	/**
	 * 删除所有书页
	 */
	public synchronized void clearPages() {
		if (document == null)
			return;
		NodeList nodeList = document.getElementsByTagName("Page");
		if (nodeList == null)
			return;
		for (int i = 0, len = nodeList.getLength(); i < len; ++i) {
			Node pageElement = nodeList.item(i);
			pageElement.getParentNode().removeChild(pageElement);
		}
		// Unlike removePage, the container is hidden and recycled without checking which page it
		// shows.
		noteContainer.setVisibility(View.GONE);
		noteContainer.recyclePendingLayers();
		Element totalPage = (Element) document.getElementsByTagName(
				"TotalPage").item(0);
		// The count is set to 0 rather than lowered by the number removed.
		totalPage.setAttribute("NUM", String.valueOf(0));
		saveInBackground();
	}

	/**
	 * 创建一个码的Page结构元素
	 * 
	 * @param index
	 *            页码
	 * @param type
	 *            页码类型
	 * @param width
	 *            页宽
	 * @param height
	 *            页高
	 * @return 获取到的Page结构元素
	 */
	public Element createPageElement(String index, String type, String width,
			String height) {
		Element page = document.createElement("Page");
		page.setAttribute("Type", type);
		page.setAttribute("PageNum", index);
		// Insert is always written as 0; Width and Height are the page size strings the caller
		// passes in.
		page.setAttribute("Insert", "0");
		page.setAttribute("Width", width);
		page.setAttribute("Height", height);
		// Building the element already raises TotalPage NUM by one, although appending it to the
		// tree is left to the caller; addNoteToPage appends it right away.
		Element totalPage = (Element) document.getElementsByTagName(
				"TotalPage").item(0);
		int num = Integer.parseInt(totalPage.getAttribute("NUM"));
		totalPage.setAttribute("NUM", String.valueOf(num + 1));
		return page;
	}

	/**
	 * 解析得到每一页的划线和笔记用于小图
	 */
	public void loadNotesForDisplay(List<Map<String, Object>> noteList,
			Handler emptyHandler) {
		if (document == null)
			return;
		NodeList nodeList = document.getElementsByTagName("Page");
		if (nodeList == null || nodeList.getLength() == 0)
			return;
		for (int i = 0; i < nodeList.getLength(); ++i) {
			Element pageElement = (Element) nodeList.item(i);
			String pageNum = pageElement.getAttribute("PageNum");
			String pageType = pageElement.getAttribute("Type");
			// Type is parsed as an integer below, so pages without one are skipped; Height 0 is
			// skipped because it is the divisor for the preview scale.
			if (pageType == null || "".equals(pageType))
				continue;
			int type = Integer.parseInt(pageType);

			float height = AttributeParser.parseValue(pageElement
					.getAttribute("Height"));
			if (height == 0)
				continue;

			// This zoomValue is a local scale from stored page height to a fixed target of 103,
			// e.g. Height 824 gives 0.125; it shadows the field and only goes into the map.
			float succ = (float) 103;
			float zoomValue = succ / height;
			Map<String, Object> pageMap = new HashMap<String, Object>();

			List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> liberalLines = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> highLights = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> notes = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> links = new ArrayList<Map<String, Object>>();

			// Tracks the newest datetime among the page's elements in epoch milliseconds; it stays
			// 0 if none parses.
			long temptDateTime = 0;
			NodeList pageNodeList = pageElement.getChildNodes();
			// A Page with no children gets no map and no handler message.
			if (pageNodeList == null || pageNodeList.getLength() == 0)
				continue;
			for (int j = 0; j < pageNodeList.getLength(); ++j) {
				Node node = pageNodeList.item(j);
				if (!(node instanceof Element))
					continue;

				Element element = (Element) node;
				float sx = AttributeParser.parseValue(element
						.getAttribute("X"));
				float sy = AttributeParser.parseValue(element
						.getAttribute("Y"));

				float ex = (sx + AttributeParser.parseValue(element
						.getAttribute("Width")));
				float ey = (sy + AttributeParser.parseValue(element
						.getAttribute("Height")));
				// 取该页所有元素中最新的datetime
				try {
					// An element with a missing or malformed datetime prints a stack trace and is
					// still included; it just does not count toward the newest date.
					Date date = dateFormat.parse(element
							.getAttribute("datetime"));
					long dateTime = date.getTime();
					if (dateTime > temptDateTime) {
						temptDateTime = dateTime;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// 计算缩放
				String relative = element.getAttribute("Relative");
				// Relative holds 0,width,height of the page when the element was saved; when that
				// height differs from the Page Height the coordinates are scaled by Height over it
				// times 2, e.g. Height 800 and Relative 0,600,400 give 4. An element whose
				// Relative height is 0 is dropped.
				String[] attrs = relative.split(",");
				if (attrs != null && attrs.length == 3) {
					float tmpHeight = AttributeParser
							.parseValue(attrs[2]);
					if (tmpHeight == 0)
						continue;
					if (tmpHeight != height) {
						float zoom = height / tmpHeight * 2;
						sx *= zoom;
						sy *= zoom;
						ex *= zoom;
						ey *= zoom;
					}
				}
				String penWidth, penColor;
				// One map per element, with the end corner derived as X plus Width and Y plus
				// Height; pen width and colour are added only when present, the colour unpacked
				// through packColor.
				Map<String, Object> point = new HashMap<String, Object>();
				point.put("sx", sx);
				point.put("sy", sy);
				point.put("ex", ex);
				point.put("ey", ey);

				penWidth = element.getAttribute("PenWidth");
				penColor = element.getAttribute("Color");
				if (penWidth != null && !"".equals(penWidth)) {
					float pWidth = Float.parseFloat(penWidth);
					point.put("penWidth", pWidth);
				}
				if (penColor != null && !"".equals(penColor)) {
					point.put("penColor", packColor(Integer.parseInt(penColor)));
				}

				// 划线
				if (lineTag.equals(element.getTagName()))
					lines.add(point);
				// 高亮
				else if (highLightTag.equals(element.getTagName()))
					highLights.add(point);
				// 自由画线
				else if (freedomLineTag.equals(element.getTagName())) {
					LiberalLine line = parseLiberalLine(element, sx, sy);
					if (line == null)
						continue;
					point.put("liberalL", line);
					liberalLines.add(point);
				} else if (linkTag.equals(element.getTagName())) {
					NoteLinkAction link = parseNoteLink(element);
					point.put("link", link);
					links.add(point);
				} else if (noteTag.equals(element.getTagName())) {
					// 便签
					String temp = element.getAttribute("Text");
					point.put("content", temp);
					notes.add(point);
				}
			}

			// Every list goes into the page map even when empty, and haszoomimg is always true.
			pageMap.put("pageNum", pageNum);
			pageMap.put("pageType", type);
			pageMap.put("zoomValue", zoomValue);
			pageMap.put("lines", lines);
			pageMap.put("liberalLs", liberalLines);
			pageMap.put("highLts", highLights);
			pageMap.put("notes", notes);
			pageMap.put("links", links);
			pageMap.put("haszoomimg", true);
			pageMap.put("datetime", temptDateTime);
			noteList.add(pageMap);

			// The handler receives an empty message 0 after each page map is added, not once at
			// the end.
			if (emptyHandler != null)
				emptyHandler.sendEmptyMessage(0);
		}

	}

	public final NoteLayer obtainNoteLayer() {
		// Layers are reused from the container's pool, which is refilled only when it is empty.
		if (noteContainer.layerPool.empty()) {
			noteContainer.fillLayerPool();
		}
		return noteContainer.layerPool.pop();
	}

	/**
	 * 恢复笔记
	 */

	public void restorePageNotes(String pageNum, String pageType,
			int curPageWidth, int curPageHeight) {
		if (document == null)
			return;
		if (noteContainer == null)
			return;
		if (noteView == null)
			return;
		NodeList nodeList = document.getElementsByTagName("Page");
		if (nodeList == null || nodeList.getLength() == 0)
			return;
		// Only Pages matching both pageNum and pageType are restored; duplicate matches are
		// processed in turn.
		for (int i = 0; i < nodeList.getLength(); ++i) {
			Element pageElement = (Element) nodeList.item(i);
			String pageNum2 = pageElement.getAttribute("PageNum");
			String pageType2 = pageElement.getAttribute("Type");
			if (!pageNum.equals(pageNum2) || !pageType.equals(pageType2))
				continue;

			NodeList pageNodeList = pageElement.getChildNodes();
			// A matching Page with no children ends the whole method, not just this page.
			if (pageNodeList == null || pageNodeList.getLength() == 0)
				return;

			float width = AttributeParser.parseValue(pageElement
					.getAttribute("Width"));
			float height = AttributeParser.parseValue(pageElement
					.getAttribute("Height"));
			// Pages without a stored size are skipped since height is the divisor below.
			if (width == 0 || height == 0)
				continue;

			// Converts stored coordinates to the current page, e.g. curPageHeight 1600 over stored
			// Height 800 gives 2; the field keeps it for attachLayer and the tag layers, while the
			// container receives the stored size, not the current one.
			float zoom = curPageHeight / height;
			zoomValue = zoom;
			noteContainer.setmPageWidth((int) width);
			noteContainer.setmPageHeight((int) height);
			zoomValue = zoom;
			noteView.setmZoomCurValue(zoom);
			for (int j = 0; j < pageNodeList.getLength(); ++j) {
				Node node = pageNodeList.item(j);
				if (!(node instanceof Element))
					continue;

				Element element = (Element) node;
				float sx = AttributeParser.parseValue(element
						.getAttribute("X"));
				float sy = AttributeParser.parseValue(element
						.getAttribute("Y"));

				float ex = sx + AttributeParser.parseValue(element
						.getAttribute("Width"));
				float ey = sy + AttributeParser.parseValue(element
						.getAttribute("Height"));

				// 计算缩放
				String relative = element.getAttribute("Relative");
				String[] attrs = relative.split(",");
				// Same Relative rule as loadNotesForDisplay, but here the factor is also kept in
				// penScale and reset to 1 when the heights match; an element without three
				// Relative parts keeps the previous element's penScale, and a non-numeric third
				// part throws.
				if (attrs != null && attrs.length == 3) {
					float tmpHeight = Float.parseFloat(attrs[2]);
					if (tmpHeight == 0)
						continue;
					if (tmpHeight != height) {
						float zoom2 = height / tmpHeight * 2;
						penScale = zoom2;
						sx *= zoom2;
						sy *= zoom2;
						ex *= zoom2;
						ey *= zoom2;
					} else
						penScale = 1;
				}
				// Must follow the penScale update because it halves the width when penScale is not
				// 1; it also sets the colour that the tag text reads below.
				applyPenStyle(element);
				// 画线
				if (lineTag.equals(element.getTagName())) {
					// A stored line is snapped to the axis with the larger span, e.g. (10,10) to
					// (60,14) becomes (10,10) to (60,10).
					if (Math.abs(ex - sx) > Math.abs(ey - sy)) {
						ey = sy;
					} else {
						ex = sx;
					}
					paint.setStyle(Style.STROKE);
					paint.setStrokeCap(Cap.ROUND);
					// The type codes set in this loop (3 Line, 4 HighLight, 5 FreedomLine, 6 Link)
					// are the ones appendLayerElements and updateElement switch on when writing
					// back.
					NoteLayer noteLayer = obtainNoteLayer();
					noteLayer.type = 3;
					attachLayer(pageElement, element, sx, sy, ex, ey, noteLayer);
				}
				// 高亮
				else if (highLightTag.equals(element.getTagName())) {
					paint.setStyle(Style.FILL);
					paint.setStrokeCap(Cap.ROUND);
					NoteLayer noteLayer = obtainNoteLayer();
					noteLayer.type = 4;
					attachLayer(pageElement, element, sx, sy, ex, ey, noteLayer);
				}
				// 滑线
				else if (freedomLineTag.equals(element.getTagName())) {
					paint.setStyle(Style.STROKE);
					paint.setStrokeCap(Cap.ROUND);
					// Freehand points are scaled by penScale inside parseLiberalLine, so penScale
					// must already be set for this element.
					LiberalLine line = parseLiberalLine(element, sx, sy);
					if (line == null)
						continue;
					NoteLayer noteLayer = obtainNoteLayer();
					noteLayer.type = 5;
					noteLayer.setmLiberalLine(line);
					attachLayer(pageElement, element, sx, sy, ex, ey, noteLayer);
				}
				// 链接
				else if (linkTag.equals(element.getTagName())) {
					paint.setStyle(Style.STROKE);
					paint.setStrokeCap(Cap.ROUND);
					NoteLinkAction link = parseNoteLink(element);
					NoteLayer noteLayer = obtainNoteLayer();
					noteLayer.type = 6;
					noteLayer.setmNoteLink(link);
					attachLayer(pageElement, element, sx, sy, ex, ey, noteLayer);
				}
				// 便签
				else if (noteTag.equals(element.getTagName())) {
					String content = element.getAttribute("Text");
					// Sticky notes come from a separate tag pool and are sized 40dp square on
					// screen whatever their stored Width and Height.
					if (noteContainer.tagPool.empty())
						noteContainer.fillTagPool();
					TagLayer tagLayer = noteContainer.tagPool.pop();
					tagLayer.noteElement = element;
					tagLayer.tagElement = pageElement;
					// 默认宽高40dp
					tagLayer.bind(sx, sy, sx
							+ DimensionUtils.dpToPx(context, 40), sy
							+ DimensionUtils.dpToPx(context, 40), zoomValue,
							content, noteContainer, popContainer, noteView);
					tagLayer.text = content;
					// Text colour reuses the colour applyPenStyle set, with alpha forced opaque,
					// e.g. 0x80FF0000 becomes 0xFFFF0000.
					tagLayer.tagText.setTextColor(
							paint.getColor() | 0xff000000);
					noteContainer.activeTags.add(tagLayer);
					tagLayer.setZoomOffset(zoomValue, 0f, 0f);
				}
			}
		}
	}

	/**
	 * 修改笔记后更新document中对应的位置属性
	 */
	public synchronized void updateElement(NoteLayer noteLayer, TagLayer tagLayer,
			PointF position) {
		Element tmpElement = null;
		// PenWidth is stored divided by the layer zoom so stored widths stay in page units, e.g.
		// stroke 10 at zoom 2 stores 5.0; fillAttributes then rewrites bounds, colour and datetime
		// from the layer and the container's page size.
		if (noteLayer != null && noteLayer.element != null) {
			tmpElement = noteLayer.element;
			if (tmpElement == null)
				return;
			tmpElement.setAttribute("PenWidth",
					String.valueOf(noteLayer.paint.getStrokeWidth()
							/ noteLayer.getmZoomCurValue()));
			fillAttributes(noteLayer, dateFormat, tmpElement,
					String.valueOf(noteContainer.getmPageWidth()),
					String.valueOf(noteContainer.getmPageHeight()));
			// 更新自由画线所有信息
			if (noteLayer.type == 5) {
				writeLiberalPoints(tmpElement, noteLayer);
			} else if (noteLayer.type == 6) {
				// Link type 3 keeps a page target and drops any Hyperlink, type 0 keeps a URL and
				// drops the page target, and other types leave these attributes as they are; a
				// type-6 layer must carry a link here.
				NoteLinkAction link = noteLayer.getmNoteLink();
				if (link.getType() == 3) {
					tmpElement.removeAttribute("Hyperlink");
					tmpElement.setAttribute("PageNum",
							String.valueOf(link.getPageNum()));
					tmpElement.setAttribute("PageType",
							String.valueOf(link.getPageType()));
				} else if (link.getType() == 0) {
					tmpElement.removeAttribute("PageNum");
					tmpElement.removeAttribute("PageType");
					tmpElement.setAttribute("Hyperlink",
							String.valueOf(link.getUrl()));
				}
			}
		}
		// For a TagLayer only Text, Relative and Color are rewritten, the colour packed from the
		// tag text's default colour.
		if (tagLayer != null && tagLayer.noteElement != null) {
			tmpElement = tagLayer.noteElement;
			if (tmpElement == null)
				return;
			tmpElement.setAttribute("Text", tagLayer.text);
			tmpElement.setAttribute("Relative", 0 + ","
					+ noteContainer.getmPageWidth() + ","
					+ noteContainer.getmPageHeight());
			tmpElement.setAttribute("Color",
					String.valueOf(packColor(tagLayer.tagText
							.getTextColors().getDefaultColor())));
		}
		// Position overrides the X and Y that fillAttributes wrote; when both layers are passed it
		// lands only on the tag's element, since tmpElement was reassigned.
		if (tmpElement == null)
			return;
		tmpElement.setAttribute("X", String.valueOf(position.x));
		tmpElement.setAttribute("Y", String.valueOf(position.y));
		saveInBackground();
	}

	/**
	 * 移除最后一条笔记
	 * 
	 * @param pageIndex
	 *            页码
	 */
	public synchronized void removeLastNote(String pageIndex, String pageType) {
		Element pageElement = findPageElement(pageIndex, pageType);
		if (pageElement == null)
			return;
		// Only the Page's last child is inspected: a Note hides the last active tag, anything else
		// the last active layer; this method removes no element itself.
		if (pageElement.hasChildNodes()) {
			Node lastNodeElement = pageElement.getLastChild();
			if (lastNodeElement.getNodeName() == null)
				return;
			if (lastNodeElement.getNodeName().equals("Note")) {
				TagLayer tagLayer = noteContainer.activeTags.getLast();
				tagLayer.hide();
			} else {
				NoteLayer noteLayer = noteContainer.activeLayers.getLast();
				noteLayer.hide();
			}
			// If the Page has no children left after that, it is removed and TotalPage NUM lowered
			// by one.
			if (!pageElement.hasChildNodes()) {
				pageElement.getParentNode().removeChild(pageElement);
				Element totalPage = (Element) document.getElementsByTagName(
						"TotalPage").item(0);
				int num = Integer.parseInt(totalPage.getAttribute("NUM"));
				totalPage.setAttribute("NUM", String.valueOf(num - 1));
			}
		}
		saveInBackground();
	}

	/**
	 * 删除对应笔记的note元素
	 * 
	 * @param noteLayer
	 * @param tagLayer
	 */
	public synchronized void deleteNote(NoteLayer noteLayer, TagLayer tagLayer) {
		// Each layer is removed from the Page recorded when it was attached or appended, and
		// either argument may be null; the Page stays even when empty and TotalPage is left
		// unchanged.
		if (noteLayer != null && noteLayer.element != null
				&& noteLayer.tagElement != null) {
			noteLayer.tagElement.removeChild(noteLayer.element);
		}
		if (tagLayer != null && tagLayer.noteElement != null
				&& tagLayer.tagElement != null) {
			tagLayer.tagElement.removeChild(tagLayer.noteElement);
		}
		saveInBackground();
	}

	/**
	 * 将自由画线的点信息写入xml
	 * 
	 * @param element
	 *            <FreedomLine/>
	 * @param noteLayer
	 *            需要写入点信息的NoteLayer
	 */
	public final void writeLiberalPoints(Element element, NoteLayer noteLayer) {
		// Each coordinate is followed by a comma, e.g. points (1,2) and (3,4) give POINTX 1.0,3.0,
		// and POINTY 2.0,4.0, which parseLiberalLine reads back.
		String strPointsX = "", strPointsY = "";
		List<PointF> points = noteLayer.getmLiberalLine().getPoints();
		for (PointF p : points) {
			strPointsX += String.valueOf(p.x) + ",";
			strPointsY += String.valueOf(p.y) + ",";
		}
		element.setAttribute("POINTX", strPointsX);
		element.setAttribute("POINTY", strPointsY);
	}

	/**
	 * 为图层创建对应的元素并添加到Page元素下
	 */
	public final void appendLayerElements(NoteLayer noteLayer, TagLayer tagLayer,
			Element pageElement, String width, String height) {
		// The element kind follows noteLayer.type: 3 Line, 1 and 4 HighLight, 5 FreedomLine, 6
		// Link; any other type creates nothing and leaves the layer unlinked.
		if (noteLayer != null) {
			Element noteElement = null;
			if (noteLayer.type == 3) { // 画线
				noteElement = document.createElement(lineTag);
				// Widths are stored divided by the layer zoom, so they stay in page units.
				noteElement.setAttribute("PenWidth",
						String.valueOf(noteLayer.paint.getStrokeWidth()
								/ noteLayer.getmZoomCurValue()));
				fillAttributes(noteLayer, dateFormat, noteElement, width,
						height); // 设置属性
			} else if (noteLayer.type == 1) {// 下划线
				noteElement = document.createElement(highLightTag);
				// Set before fillAttributes so that a zero width or height in that method falls
				// back to this value.
				noteElement.setAttribute("PenWidth",
						String.valueOf(noteLayer.paint.getStrokeWidth()
								/ noteLayer.getmZoomCurValue()));
				fillAttributes(noteLayer, dateFormat, noteElement, width,
						height);
				// Type 1 then replaces Y with minY minus half the pen width, unrounded; e.g. minY
				// 50 and PenWidth 5.0 give 47.5 in place of the 47 that fillAttributes wrote.
				noteElement.setAttribute(
						"Y",
						String.valueOf(noteLayer.minY
								- Float.parseFloat(noteElement
										.getAttribute("PenWidth")) / 2));
			} else if (noteLayer.type == 4) {// 高亮
				noteElement = document.createElement(highLightTag);
				fillAttributes(noteLayer, dateFormat, noteElement, width,
						height);
			} else if (noteLayer.type == 5) {// 自由画线
				noteElement = createFreedomLineElement(noteLayer, dateFormat,
						width, height);
				if (noteElement != null)
					writeLiberalPoints(noteElement, noteLayer);
			} else if (noteLayer.type == 6) {
				noteElement = createLinkElement(noteLayer, dateFormat, width,
						height);
			}
			// The layer keeps both its element and its Page so that updateElement and deleteNote
			// can find them later.
			if (noteElement != null) {
				pageElement.appendChild(noteElement);
				noteLayer.element = noteElement;
				noteLayer.tagElement = pageElement;
			}
		}
		if (tagLayer != null) { // 便签
			// Sticky notes get a fixed 72 by 72 stored size, the view's current paint colour, and
			// the page position held by the tag layer.
			Element noteElement = document.createElement(noteTag);
			noteElement.setAttribute("Relative", 0 + "," + width + ","
					+ height);
			noteElement
					.setAttribute("X", String.valueOf(tagLayer.pageLeft));
			noteElement.setAttribute("Y", String.valueOf(tagLayer.pageTop));
			noteElement.setAttribute("Width", "72");
			noteElement.setAttribute("Height", "72");
			noteElement.setAttribute("Color",
					String.valueOf(packColor(noteView.paintColor)));

			noteElement.setAttribute("datetime", dateFormat.format(new Date()));
			noteElement.setAttribute("Text", tagLayer.text);
			pageElement.appendChild(noteElement);
			tagLayer.noteElement = noteElement;
			tagLayer.tagElement = pageElement;
		}
	}

	/**
	 * 填充note元素的公共属性
	 */
	public final void fillAttributes(NoteLayer noteLayer, SimpleDateFormat dateFormat,
			Element noteElement, String width, String height) {

		// Bounds come from the layer's min/max box; X and Y are truncated to int while Width and
		// Height keep fractions.
		float w = noteLayer.maxX - noteLayer.minX;
		float h = noteLayer.maxY - noteLayer.minY;

		noteElement.setAttribute("Relative", 0 + "," + width + "," + height);

		/**
		 * 修正坐标
		 */
		int minX = (int) noteLayer.minX;
		int minY = (int) noteLayer.minY;

		// For type 1 the box grows by the pen width in page units, half on each side; e.g. stroke
		// 10 at zoom 2 with minX 100 gives X 97 and adds 5 to Width.
		if (noteLayer.type == 1) {
			minX = (int) (minX - noteLayer.paint.getStrokeWidth()
					/ noteLayer.getmZoomCurValue() / 2);
			minY = (int) (minY - noteLayer.paint.getStrokeWidth()
					/ noteLayer.getmZoomCurValue() / 2);
			w += noteLayer.paint.getStrokeWidth()
					/ noteLayer.getmZoomCurValue();
			h += noteLayer.paint.getStrokeWidth()
					/ noteLayer.getmZoomCurValue();
		}

		noteElement.setAttribute("X", String.valueOf(minX));
		noteElement.setAttribute("Y", String.valueOf(minY));
		// A zero width or height becomes 0 for type 3 and otherwise copies the element's PenWidth
		// as set so far, so callers wanting that fallback set PenWidth first.
		if (w != 0)
			noteElement.setAttribute("Width", String.valueOf(w));
		else {// 宽度为0时，类型3写0，否则写入画笔宽度
			if (noteLayer.type == 3)
				noteElement.setAttribute("Width", "0");
			else
				noteElement.setAttribute("Width",
						noteElement.getAttribute("PenWidth"));
		}
		if (h != 0)
			noteElement.setAttribute("Height", String.valueOf(h));
		else {
			if (noteLayer.type == 3)
				noteElement.setAttribute("Height", "0");
			else
				noteElement.setAttribute("Height",
						noteElement.getAttribute("PenWidth"));
		}
		// The colour passes through packColor here and again when read, which swaps red and blue
		// back, so RGB round-trips with alpha 0x80.
		noteElement.setAttribute("Color",
				String.valueOf(packColor(noteLayer.paint.getColor())));
		// 获取当前系统时间

		noteElement.setAttribute("datetime", dateFormat.format(new Date()));
	}

	/**
	 * 创建自由画线的文档元素
	 * 
	 * @param noteLayer
	 * @param dateFormat
	 * @param width
	 *            页宽
	 * @param height
	 *            页高
	 * @return
	 */
	public Element createFreedomLineElement(NoteLayer noteLayer,
			SimpleDateFormat dateFormat, String width, String height) {
		// Unlike fillAttributes, X and Y keep their fractions and zero sizes are written as they
		// are; the points are added afterwards by writeLiberalPoints.
		Element noteElement = document.createElement(freedomLineTag);
		noteElement.setAttribute("PenWidth",
				String.valueOf(noteLayer.paint.getStrokeWidth()
						/ noteLayer.getmZoomCurValue()));
		noteElement.setAttribute("Relative", 0 + "," + width + "," + height);
		noteElement.setAttribute("X", String.valueOf(noteLayer.minX));
		noteElement.setAttribute("Y", String.valueOf(noteLayer.minY));
		noteElement.setAttribute("Width",
				String.valueOf(noteLayer.maxX - noteLayer.minX));
		noteElement.setAttribute("Height",
				String.valueOf(noteLayer.maxY - noteLayer.minY));
		noteElement.setAttribute("Color",
				String.valueOf(packColor(noteLayer.paint.getColor())));
		// 获取当前系统时间
		noteElement.setAttribute("datetime", dateFormat.format(new Date()));
		return noteElement;
	}

	/**
	 * 创建一个链接的页面元素，没有链接时返回null
	 */
	public final Element createLinkElement(NoteLayer noteLayer,
			SimpleDateFormat dateFormat, String width, String height) {
		// A layer without a link yields null and appendLayerElements then adds nothing; PenWidth
		// is set only after fillAttributes has run.
		NoteLinkAction link = noteLayer.getmNoteLink();
		if (link == null)
			return null;
		Element noteElement = document.createElement(linkTag);
		fillAttributes(noteLayer, dateFormat, noteElement, width, height);
		noteElement.setAttribute("PenWidth",
				String.valueOf(noteLayer.paint.getStrokeWidth()
						/ noteLayer.getmZoomCurValue()));
		int type = link.getType();
		// Link types 0 and 1 store a Hyperlink, type 3 a page target, and other types store
		// neither.
		if (type == 0 || type == 1) {
			noteElement.setAttribute("Hyperlink", link.getUrl());
		} else if (type == 3) {
			noteElement.setAttribute("PageNum",
					String.valueOf(link.getPageNum()));
			noteElement.setAttribute("PageType",
					String.valueOf(link.getPageType()));
		}
		return noteElement;
	}

	/**
	 * 获取笔记的初始Notation文档结构
	 * 
	 * @return 文档字符串，失败返回null
	 */
	public final String createNotationXml() {
		// Returns null without an ssid, the only value written into the skeleton besides the
		// creation time.
		if (ssid == null)
			return null;
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		XmlSerializer serializer = null;
		StringWriter writer = null;
		try {
			serializer = Xml.newSerializer();
			writer = new StringWriter();
			serializer.setOutput(writer);
			// The declared encoding must match the gb2312 writer in loadDocument and the
			// transformer in saveDocument.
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
			serializer.attribute("", "value", ssid);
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
			// TotalPage starts at 0; createPageElement, removePage, clearPages and removeLastNote
			// read and rewrite its NUM, so it has to exist.
			serializer.startTag("", "TotalPage");
			serializer.attribute("", "NUM", "0");
			serializer.endTag("", "TotalPage");
			serializer.endTag("", "Notation");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			// On failure the error is logged, the serializer and writer are flushed and closed,
			// and null is returned.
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
	 * 将一个note图层对象与xml中对应的note节点关联
	 * 
	 * @param page
	 *            note节点所在的Page元素
	 * @param element
	 *            图层对象在文档中的note节点
	 * @param startX
	 *            修正起始点X坐标
	 * @param startY
	 *            修正起始点Y坐标
	 * @param endX
	 *            修正终止点X坐标
	 * @param endY
	 *            修正终止点Y坐标
	 * @param noteLayer
	 *            对应的NoteLayer对象
	 */
	public final void attachLayer(Element page, Element element, float startX,
			float startY, float endX, float endY, NoteLayer noteLayer) {
		// Binds with the shared paint as set up for this element, registers the layer as active,
		// then scales it by the zoomValue field that restorePageNotes sets beforehand.
		noteLayer.element = element;
		noteLayer.tagElement = page;
		noteLayer.bind(startX, startY, endX, endY, noteView, paint,
				noteContainer, popContainer);
		noteContainer.activeLayers.add(noteLayer);
		noteLayer.applyZoom(zoomValue, 0, 0);
	}

	/**
	 * 尝试从公共目录或HOME/ssid/note.ann迁移笔记文件
	 * 
	 * @param noteFile
	 *            目标笔记文件
	 */
	public final boolean migrateNoteFile(File noteFile) {
		// A copy in the public directory wins over one in the home folder; false means neither
		// exists and loadDocument then writes a new skeleton.
		if (migrateFromPublic(noteFile)) {
			return true;
		} else if (migrateFromHome(noteFile)) {
			return true;
		}
		return false;
	}

	public final boolean migrateFromHome(File noteFile) {
		boolean result = false;
		// Requires homeFolder set through setHomeFolder; the home copy goes both to the target
		// folder and to publicDir/note under the target's name, and is then deleted so it is not
		// migrated again.
		File homeNoteFile = new File(homeFolder.getAbsolutePath()
				+ File.separator + ssid + File.separator + "note" + annExtension);
		if (homeNoteFile.exists()) {
			result = true;
			NoteFileUtil.copyFile(homeNoteFile, noteFile.getParentFile(),
					noteFile.getName());
			NoteFileUtil.copyFile(homeNoteFile, new File(publicDir
					+ File.separator + "note"), noteFile.getName());
			NoteFileUtil.deleteFile(homeNoteFile);
		}
		return result;
	}

	public final boolean migrateFromPublic(File noteFile) {
		// The public copy stays where it is; only a copy is made in the target's folder under the
		// target's name.
		boolean result = false;
		File publicNoteFile = new File(publicDir + File.separator + "note"
				+ File.separator + ssid + annExtension);
		if (publicNoteFile.exists()) {
			result = true;
			NoteFileUtil.copyFile(publicNoteFile, noteFile.getParentFile(),
					noteFile.getName());
		}
		return result;
	}

	/**
	 * 将笔记文件解析到document中，文件为空时先尝试迁移，否则创建初始文档
	 */
	public void loadDocument(String path) {
		// Paths are set before anything else, so saveDocument targets this file even if loading
		// fails later.
		if (path == null || "".equals(path))
			return;
		File file = null;
		InputStream input = null;
		OutputStream output = null;
		OutputStreamWriter writer = null;
		this.filePath = path;
		try {
			file = new File(path);
			// The temp file sits beside the note file and is named after ssid.
			tempPath = file.getParent() + File.separator + ssid + tempExtension; // 指零时文件存放路径
			// A missing or empty file is first replaced by a migrated copy; only when migration
			// finds nothing is a skeleton from createNotationXml written in gb2312.
			if ((!file.exists() || file.length() <= 0)
					&& !migrateNoteFile(file)) {
				File parentFile = file.getParentFile();
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				file.createNewFile();
				// 写入初始的笔记文档
				output = new FileOutputStream(file);
				writer = new OutputStreamWriter(output, "gb2312");
				String nxml = createNotationXml();
				// Without a skeleton the method returns with an empty file on disk, document
				// unchanged and loaded not set.
				if (nxml == null)
					return;
				writer.write(nxml);
				output.flush();
				writer.flush();
			}
			input = new FileInputStream(file);
			try {
				// Unparseable XML leaves document null but still marks loaded, so most methods of
				// this class then return early.
				document = documentBuilder.parse(input);
			} catch (SAXException e) { // 解析失败时document为null
				document = null;
			}
			loaded = true;
		} catch (Exception e) {
			// IO and other errors are logged, and loaded keeps its previous value.
			logError(e, "loadDom");
		} finally {
			try {
				if (output != null) {
					output.close();
					output = null;
				}
				if (writer != null) {
					writer.close();
					writer = null;
				}
				if (input != null) {
					input.close();
					input = null;
				}
			} catch (Exception e) {
			}

		}

	}

	public final void applyPenStyle(Element noteElement) {
		// A missing PenWidth gives width 5 and a missing Color gives 0x800000FF; a stored width is
		// halved when penScale is not 1, e.g. PenWidth 6 gives 3, and non-numeric values throw.
		String penWidth = null, penColor = null;
		penWidth = noteElement.getAttribute("PenWidth");
		penColor = noteElement.getAttribute("Color");
		if (penWidth != null && !"".equals(penWidth)) {
			strokeWidth = Float.parseFloat(penWidth);
			strokeWidth *= (penScale != 1 ? (float) 0.5 : 1);
			paint.setStrokeWidth(strokeWidth);
		} else {
			paint.setStrokeWidth(5);
		}
		if (penColor != null && !"".equals(penColor)) {
			paint.setColor(packColor(Integer.parseInt(penColor)));
		} else {
			paint.setColor(0x800000FF);
		}
	}

	/**
	 * 把文档里的颜色值转换成代码能读的颜色值
	 */
	public int packColor(int color) {
		// Takes the low three bytes, reverses their order and sets alpha 0x80, e.g. 255 becomes
		// 0x80FF0000; applying it twice restores the original RGB, which is how written and read
		// colours line up.
		int[] rgb = new int[3];
		for (int i = 0; i < 3; ++i)
			rgb[i] = ((color >> (i * 8)) & 0xFF);
		int tempColor = 0x80000000;
		for (int i = 0; i < 3; ++i)
			tempColor += (rgb[i] << ((2 - i) * 8));
		return tempColor;
	}

	public void setHomeFolder(File folder2) {
		homeFolder = folder2;
	}

	/**
	 * Logs the exception, then each stack frame as its own line; a failure while logging is itself
	 * logged once.
	 */
	public final void logError(Exception e, String methodNm) {
		try {
			LogFacade.createWriter().e(logTag, methodNm, e);
			StackTraceElement ste[] = e.getStackTrace();
			for (int i = 0; i < ste.length; ++i) {
				LogFacade.createWriter().e(logTag,
						methodNm + ": " + ste[i].toString());
			}
		} catch (Exception logEx) {
			LogFacade.createWriter().e(logTag, "errorPrinter", logEx);
		}
	}

	public File getHomeFolder() {
		return homeFolder;
	}

	public final LiberalLine parseLiberalLine(Element noteElement, float zeroX,
			float zeroY) {
		LiberalLine line = new LiberalLine();
		String pointsXStr = noteElement.getAttribute("POINTX"); // 自由画线点集坐标数据串
		String pointsYStr = noteElement.getAttribute("POINTY");
		List<PointF> points = new ArrayList<PointF>();
		// split drops trailing empty fields, so the trailing comma from writeLiberalPoints adds no
		// entry, while an empty field in the middle stops reading there.
		String[] pointsX = pointsXStr.split(","), pointsY = pointsYStr
				.split(",");
		// Only as many points as the shorter list holds are read.
		int size = Math.min(pointsX.length, pointsY.length);
		float tmpX = 0, tmpY = 0;
		for (int i = 0; i < size; ++i) {
			if (TextUtils.isEmpty(pointsX[i]) || TextUtils.isEmpty(pointsY[i]))
				break;
			float tmpPointX = Float.parseFloat(pointsX[i]), tmpPointY = Float
					.parseFloat(pointsY[i]);
			// A point within 5 units on both axes of the last kept raw point is skipped; the first
			// test is against (0,0), so a first point such as (3,4) is dropped.
			if (Math.abs(tmpX - tmpPointX) < 5 && Math.abs(tmpY - tmpPointY) < 5)
				continue;
			// Kept points are scaled by penScale, while the raw values are remembered for the next
			// distance test.
			tmpPointX *= penScale;
			tmpPointY *= penScale;
			points.add(new PointF(tmpPointX, tmpPointY));
			tmpX = Float.parseFloat(pointsX[i]);
			tmpY = Float.parseFloat(pointsY[i]);
		}
		// The offset is the first kept point's distance from the element origin; with no points it
		// is left unset.
		if (points.size() > 0) {
			line.setOffsetX(points.get(0).x - zeroX);
			line.setOffsetY(points.get(0).y - zeroY);
		}
		line.setPoints(points);
		return line;
	}

	public final NoteLinkAction parseNoteLink(Element noteElement) {
		// Both the Hyperlink and the page target are handed to resolveLink, and the handler comes
		// from the view, so noteView must be set.
		NoteLinkAction link = new NoteLinkAction(context);
		String hyperlink = noteElement.getAttribute("Hyperlink");
		String pageNumStr = noteElement.getAttribute("PageNum");
		link.resolveLink(hyperlink,
				AttributeParser.parseInt(noteElement
						.getAttribute("PageType")), AttributeParser
						.parseInt(pageNumStr));
		link.setHandler(noteView.getmNoteHandler());
		return link;
	}

	public String getPublicDir() {
		return publicDir;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setPublicDir(String publicDir) {
		this.publicDir = publicDir;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

}
