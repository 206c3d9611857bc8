/*
 * Keeps one book's annotations as a DOM tree of an XML file and writes the whole tree back to disk
 * after each edit. openDocument parses the file at a path into doc. If that file is missing or
 * empty, it first tries to restore a copy from the public or home directory, and failing that
 * writes the skeleton from createEmptyDocumentXml. appendNote, updateNote, removeNote, removePage
 * and clearAllPages change Page elements and their children, then call save, which writes through
 * a temp file. loadPageNotes and loadZoomPages turn the elements back into AnnotationData, scaling
 * coordinates from the height stored in each element's Relative attribute to the page's Height.
 */
package app.notes;

import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import app.annotation.AnnotationData;
import app.reader.ui.FormatUtils;
import app.util4.CommonUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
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
	public final static String TAG = "BookNoteXmlParser";
    public final static String NOTE_EXT = ".ann";
    public final static String TEMP_EXT =".temp";
	/**
	 * Null until openDocument parses a file, and set back to null when parsing throws
	 * SAXException; most readers and editors return false or null while it is null.
	 */
	public Document doc;
	public String ssid;
    public String bookName;
	public DocumentBuilderFactory factory;
	public DocumentBuilder builder;
	public final int bufferSize = 1024;
	/**
	 * Set true only after a successful parse in openDocument; a later failed parse does not clear
	 * it.
	 */
	public boolean loaded=false;

    /**
     * Set by openDocument for any non-empty path before loading is attempted; save writes to this
     * path and returns false while it is null.
     */
    public String savedPath;


	/**
	 * loadPageNotes resets offsetX to 1 and writes offsetY as the scale factor of each element it
	 * reads; offsetY keeps the last value written, including between calls.
	 */
	public float offsetX = 1;
    public float offsetY = 1;

	public final String LINE_TAG = "Line";
	public final String HIGHLIGHT_TAG = "HighLight";
	public final String NOTE_TAG = "Note";
	public final String FREEDOM_LINE_TAG = "FreedomLine";
	public final String LINK_TAG = "Link";
	/**
	 * Used by loadPageNotes when an element has no PenWidth attribute.
	 */
	public float defaultPenWidth = 5f;
	/**
	 * Formats the datetime attribute written on every new or updated element; findNoteElement uses
	 * that string together with the tag name to find an element again.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
    public String publicDir;
	public File homeDir;
	public boolean dirty=false;
	
	/**
	 * Monitor for edits to doc and for save; openDocument synchronizes on the instance instead,
	 * and removeNote takes both.
	 */
	public final Object lock=new Object();
    
    /**
     * If the parser cannot be configured, builder stays null; openDocument's parse then throws
     * NullPointerException, which its general catch logs, leaving doc null.
     */
    public NoteXmlParser(String ssid, String bookName) {

		this.ssid = ssid;
        this.bookName = bookName;
		try {
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();

		} catch (ParserConfigurationException e) {
			logError(e, "constructor");
		}

	}
    
	/**
	 * Null and "" give 0; any other text that is not a float throws NumberFormatException to the
	 * caller.
	 */
	public final float parseFloatOrZero(String src) {
		return (src == null || src.equals("") ) ? 0f : Float.parseFloat(src);
	}

	/**
	 * Needs integer text, so a stored page height such as "824.5" throws NumberFormatException
	 * rather than giving 0.
	 */
	public final int parseIntOrZero(String src) {
		return (src == null || src.equals("") ) ? 0 : Integer.parseInt(src);
	}
	
	/**
	 * Finds the element by tag name and datetime, rewrites its geometry and colour, and saves.
	 * fillNoteAttributes stamps a fresh datetime into both the element and paint, so the same
	 * paint object can be found again by a later update or remove. For type 6, false is returned
	 * without saving, although PenWidth and the filled attributes have already been changed in
	 * memory.
	 */
	public boolean updateNote(AnnotationData paint) {
		synchronized (lock) {
			Element noteEle = findNoteElement(paint);
			if (noteEle == null) {
				return false;
			}

			// Written before fillNoteAttributes because a zero width or height falls back to this
			// attribute.
			noteEle.setAttribute("PenWidth", String.valueOf(paint.penWidth));
			fillNoteAttributes(noteEle, paint);

			// 5: freedom line, 6: link, 2: note
			if (paint.noteType == 5) {
				writePoints(noteEle, paint);
			} else if (paint.noteType == 6) {
				return false;
			} else if (paint.noteType == 2) {

				// Notes take their colour from noteColor, replacing the Color that
				// fillNoteAttributes derived from paint.color.
				noteEle.setAttribute("Text", paint.text);
				noteEle.setAttribute("Relative", "0," + paint.pageWidth + "," + paint.pageHeight);
				noteEle.setAttribute("Color",
						String.valueOf( convertColor(paint.noteColor )));
			}

			// Overwrites the integer X and Y from fillNoteAttributes with the raw float start
			// point, e.g. 12.7 rather than 12, and drops the half-pen-width shift applied to type
			// 1.
			noteEle.setAttribute("X", String.valueOf(paint.startPoint.x));
			noteEle.setAttribute("Y", String.valueOf(paint.startPoint.y));

			// The DOM is already changed here, so a false from save means memory and file now
			// differ.
			return save();
		}
	}

	/**
	 * Logs the throwable, then its message and each stack frame as separate entries under
	 * TAG:method; anything thrown while doing so is caught and logged once.
	 */
	public final void logError(Exception e, String methodNm) {
		Log.e(TAG, methodNm, e);
		try {
			Log.e(TAG + ":" + methodNm, e.getMessage());
			StackTraceElement[] elements = e.getStackTrace();
			for (StackTraceElement element : elements) {
				Log.e(TAG + ":" + methodNm, element.toString());
			}
		} catch (Exception e2) {
			Log.e(TAG, ":error " + e2.getMessage());
		}
	}

	/**
	 * Joins coordinates with a trailing comma: points (1,2) and (3.5,4) give POINTX "1.0,3.5," and
	 * POINTY "2.0,4.0,". An empty list gives "" for both.
	 */
	public final void writePoints(Element e, AnnotationData paint) {
		String pointX = "";
		String pointY = "";
		for (PointF point : paint.points) {
			pointX += String.valueOf(point.x) + ",";
			pointY += String.valueOf(point.y) + ",";
		}

		e.setAttribute("POINTX", pointX);
		e.setAttribute("POINTY", pointY);

	}

	/**
	 * Needs a loaded doc, a paint, and non-empty pageNum and pageType. The note goes under the
	 * first Page with the same PageNum and Type; otherwise a new Page is created under the
	 * Notation root. The result of appendNoteElement is not checked, so a link (type 6) still
	 * triggers a save.
	 */
	public boolean appendNote(AnnotationData paint) {
        synchronized(lock) {
            NoteLog.log(ssid+"_"+bookName+" append start");
            if (doc == null)
                return false;
            if (paint == null)
                return false;

            if (TextUtils.isEmpty(paint.pageNum))
                return false;
            if (TextUtils.isEmpty(paint.pageType))
                return false;

            boolean pageExist = false;
            // Searches the whole document, so a Page anywhere in the tree is matched, not only
            // direct children of Notation.
            NodeList pages = doc.getElementsByTagName("Page");
            if (pages != null && pages.getLength() != 0) {
                for (int pi = 0; pi < pages.getLength(); pi++) {
                    Element page = (Element) pages.item(pi);
                    String pnum = page.getAttribute("PageNum");
                    String type = page.getAttribute("Type");

                    if (paint.pageNum.equals(pnum) && paint.pageType.equals(type)) {
                        appendNoteElement(page, paint);
                        pageExist = true;
                        break;
                    }

                }
            }

            if (!pageExist) {
                // createPageElement has already bumped TotalPage NUM when getNotationElement
                // returns null and the method gives up.
                Element page = createPageElement(paint);
                Node notationNode = getNotationElement();
                if (notationNode == null)
                    return false;

                notationNode.appendChild(page);
                appendNoteElement(page, paint);

            }
            NoteLog.log(ssid+"_"+bookName+" append end");
            return save();
        }

	}

	// Swaps the red and blue bytes and sets a half-transparent alpha.
	public final int convertColor(int color) {
		// Bytes are taken low to high: for 0xFF112233, rgbInt is {0x33, 0x22, 0x11}. Shifting them
		// back in reverse order gives 0x80000000 + 0x330000 + 0x2200 + 0x11 = 0x80332211. The
		// original alpha is dropped. Applying the method twice restores the RGB order, which is
		// how readers undo the conversion done on write.
		int[] rgbInt = new int[3];

		for (int i = 0; i < 3; i++) {
			// Shift binds looser than multiply and tighter than mask, so this is (color >> (8*i))
			// & 0xff.
			rgbInt[i] = color >> 8 * i & 0xff;
		}

		color = 0x80000000;

		for (int i = 0; i < 3; i++) {
			color += rgbInt[i] << 8 * (2 - i);
		}

		return color;
	}


	/**
	 * The public-directory copy is tried first; the home-directory copy only when that one is
	 * missing.
	 */
	public final boolean restoreFile(File dst) {
		if (restoreFromPublicDir(dst)) {
			return true;
		}

		if (restoreFromHomeDir(dst)) {
			return true;
		}

		return false;
	}

	/**
	 * Needs homeDir to be set, otherwise a NullPointerException reaches openDocument's catch and
	 * no skeleton is written. The source, homeDir/ssid/note.ann, is copied to dst and also into
	 * publicDir/note under dst's name, then deleted, so it moves rather than copies.
	 */
	public final boolean restoreFromHomeDir(File dst) {
		File src = new File(homeDir.getAbsolutePath() + File.separator + ssid
				+ File.separator + "note" + NOTE_EXT);
		if (src.exists()) {
			FormatUtils.copyFile(src, dst.getParentFile(), dst.getName());

			FormatUtils.copyFile(src, new File(publicDir + File.separator + "note"),
					dst.getName());
			FormatUtils.deleteFile(src);
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Looks for publicDir/note/<ssid>.ann and copies it to dst's location under dst's name; the
	 * source is left in place.
	 */
	public final boolean restoreFromPublicDir(File dst) {
		File src = new File(publicDir + File.separator + "note"
                + File.separator + ssid + NOTE_EXT);
		if (src.exists()) {
			FormatUtils.copyFile(src, dst.getParentFile(), dst.getName());
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Builds an element for the paint's noteType and appends it to the page. Types 1 and 4 give
	 * HighLight elements (only type 1 with PenWidth), 3 gives Line, 5 gives FreedomLine with
	 * points, and 2 gives Note. Type 6 and any other number append nothing and return false.
	 */
	public final boolean appendNoteElement(Element pageElement, AnnotationData paint) {
		if (pageElement == null)
			return false;
		if (paint == null)
			return false;
		Element e = null;
		switch (paint.noteType) {
		case 1: // highlight stored with its pen width
			e = doc.createElement(HIGHLIGHT_TAG);
			e.setAttribute("PenWidth", String.valueOf(paint.penWidth));
			fillNoteAttributes(e, paint);
			// Reads back the PenWidth just written: with endPoint.y 300 and pen width 20, Y
			// becomes "290.0", replacing the start-based Y that fillNoteAttributes wrote.
			e.setAttribute(
					"Y",
					String.valueOf(paint.endPoint.y - Float.parseFloat(e
							.getAttribute("PenWidth")) / 2));
			break;
		case 3: // line
			e = doc.createElement(LINE_TAG);
			e.setAttribute("PenWidth", String.valueOf(paint.penWidth));
			fillNoteAttributes(e, paint);
			break;
		case 5: // freedom line
			e = createFreedomLineElement(paint);
			if (e != null) {
				writePoints(e, paint);
			}
			break;
		case 4: // highlight
			// No PenWidth attribute is set here, so a zero width or height in fillNoteAttributes
			// copies an empty string, which readers treat as 0.
			e = doc.createElement(HIGHLIGHT_TAG);
			fillNoteAttributes(e, paint);
			break;
		case 6: // link
			return false;

		case 2: // note
			e = createNoteElement(pageElement, paint);
			break;

		}
		if (e != null) {
			pageElement.appendChild(e);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Produces a document with a Notation root holding Book metadata (only BookName and SSnum
	 * filled), a Noter block with the current CreateTime, and TotalPage NUM 0, but no Page
	 * elements. It returns null when ssid is null or serialization fails.
	 */
	public final String createEmptyDocumentXml() {
		if (ssid == null) {
			return null;
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		XmlSerializer serializer = null;
		StringWriter stringWriter = null;
		try {
			serializer = Xml.newSerializer();
			stringWriter = new StringWriter();
			serializer.setOutput(stringWriter);
			// Declares gb2312, matching the writer openDocument uses for this string and the
			// encoding save writes with.
			serializer.startDocument("gb2312", true);

			serializer.startTag("", "Notation");
			serializer.attribute("", "Version", "1.0");

			serializer.startTag("", "Book");
			serializer.startTag("", "BookName");
			serializer.attribute("",
					"value",
					CommonUtils2.isNotBlank(bookName) ? bookName
                            : "");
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

			serializer.startTag("", "TotalPage");
			serializer.attribute("", "NUM", "0");
			serializer.endTag("", "TotalPage");
			serializer.endTag("", "Notation");
			serializer.endDocument();

		} catch (Exception e) {
			// After a failure the writer is flushed and closed, and null is returned, so
			// openDocument leaves the new file empty and does not parse it.
			logError(e, "onCreate");
			try {
				if (serializer != null)
					serializer.flush();
				if (stringWriter != null) {
					stringWriter.flush();
					stringWriter.close();
				}
			} catch (IOException e1) {
				logError(e1, "onCreate");
			}

			return null;
		}

		return stringWriter.toString();

	}


	/**
	 * The box is the absolute start-to-end difference, so the stored X and Y are always the start
	 * point even when the end lies above or to the left. The datetime is also written back into
	 * paint, which later lookups depend on. The points are added by the caller.
	 */
	public final Element createFreedomLineElement(AnnotationData paint) {

		Element e = doc.createElement(FREEDOM_LINE_TAG);
		e.setAttribute("PenWidth", String.valueOf(paint.penWidth));
		e.setAttribute("Relative", "0," + paint.pageWidth + "," + paint.pageHeight);

		e.setAttribute("X", String.valueOf(paint.startPoint.x));

		e.setAttribute("Y", String.valueOf(paint.startPoint.y));
		e.setAttribute("Width", String.valueOf(Math.abs(paint.endPoint.x
				- paint.startPoint.x)));
		e.setAttribute("Height",
				String.valueOf(Math.abs(paint.endPoint.y - paint.startPoint.y)));
		e.setAttribute("Color",
				String.valueOf( convertColor(paint.color )));

		paint.datetime = dateFormat.format(new Date());
		e.setAttribute("datetime", paint.datetime);
		return e;
	}

	/**
	 * Every note gets a fixed 72 by 72 box at the start point, and its colour comes from
	 * paint.color.
	 */
	public final Element createNoteElement(Element pageElement, AnnotationData paint) {
		Element e = doc.createElement("Note");

		e.setAttribute("Relative", "0," + paint.pageWidth + "," + paint.pageHeight);

		e.setAttribute("X", String.valueOf(paint.startPoint.x));

		e.setAttribute("Y", String.valueOf(paint.startPoint.y));
		e.setAttribute("Width", String.valueOf(72));
		e.setAttribute("Height", String.valueOf(72));
		e.setAttribute("Color",
				String.valueOf( convertColor(paint.color )));

		paint.datetime = dateFormat.format(new Date());
		e.setAttribute("datetime", paint.datetime);
		e.setAttribute("Text", paint.text);
		return e;
	}

	/**
	 * Assumes a TotalPage element with integer NUM exists; otherwise this throws. Width and Height
	 * are copied as given and later read with parseIntOrZero, so they must be integer text. The
	 * caller attaches the returned element.
	 */
	public final Element createPageElement(AnnotationData paint) {
		Element element = doc.createElement("Page");
		element.setAttribute("Type", paint.pageType);
		element.setAttribute("PageNum", paint.pageNum);
		element.setAttribute("Insert", "0");

		element.setAttribute("Width", paint.pageWidth);
		element.setAttribute("Height", paint.pageHeight);


		Element totalItem = (Element) doc.getElementsByTagName("TotalPage").item(0);
		int n = Integer.parseInt(totalItem.getAttribute("NUM"));
		totalItem.setAttribute("NUM", String.valueOf(++n));

		return element;
	}

	/**
	 * Only the first Page with matching PageNum and Type is searched. A page with no child nodes
	 * gives null even if a later page has the same key. An empty paint.datetime never matches.
	 */
	public final Element findNoteElement(AnnotationData paint) {
		if (doc == null)
			return null;
		if (paint == null)
			return null;
		NodeList pages = doc.getElementsByTagName("Page");
		if (pages == null || pages.getLength() == 0) {
			return null;
		}
		for (int pi = 0; pi < pages.getLength(); pi++) {
			Element page = (Element) pages.item(pi);
			String pnum = page.getAttribute("PageNum");
			String type = page.getAttribute("Type");

			if (paint.pageNum.equals(pnum) && paint.pageType.equals(type)) {
				NodeList list = page.getChildNodes();
				if (list == null || list.getLength() == 0) {
					return null;
				}
				Element temp = null;
				Element note = null;
				for (int li = 0; li < list.getLength(); li++) {
					note = (Element) list.item(li);
					String tagNm = note.getTagName();
					String datetime = note.getAttribute("datetime");
					// The loop keeps going after a match, so when two children share a tag and
					// timestamp, the later one is returned.
					if ((paint.tagName.equals(tagNm))
							&& !TextUtils.isEmpty(paint.datetime)
							&& (paint.datetime.equals(datetime))) {
						temp = note;
					}
				}
				return temp;
			}
		}
		return null;
	}

    // Reads the stored point lists, skipping points closer than 5 to the previous one.
    public final void parsePoints(AnnotationData note,Element e,float minX,float minY) {
        // Missing attributes come back as "", so they give one empty piece and no points.
        String sPointX = e.getAttribute("POINTX");
        String sPointY = e.getAttribute("POINTY");

        List<PointF> points = new ArrayList<PointF>();
        String[] pxs = sPointX.split(",");
        String[] pys = sPointY.split(",");

        int length = Math.min(pxs.length, pys.length);
        // Starting from 0 means a first point within 5 of the origin on both axes is dropped:
        // (2,3) is skipped, (2,30) is kept. Later points are compared only with the last kept
        // point.
        float px = 0;
        float py = 0;
        for (int pi=0;pi<length;pi++) {
            // Reading stops at the first empty piece rather than skipping it.
            if(TextUtils.isEmpty(pxs[pi]) || TextUtils.isEmpty(pys[pi]))
                break;
            float fpx = Float.parseFloat(pxs[pi]);
            float fpy = Float.parseFloat(pys[pi]);
            if (Math.abs(px - fpx) < 5f && Math.abs(py - fpy) < 5f) {
                continue;
            }
            points.add(new PointF(fpx,fpy));
            px = fpx;
            py = fpy;
        }
        // The offsets are the first kept point minus the element's start as passed in (the
        // caller's scaled X and Y); an empty list leaves them unchanged.
        if(points.size()>0){
            note.offsetX=points.get(0).x -minX;
            note.offsetY=points.get(0).y -minY;
        }
        note.points = points;
    }



    
	/**
	 * Returns one map per Page for a thumbnail view, or null when there is no doc or no Page.
	 * Pages with no Type, a zero or missing Height, or no child nodes are skipped. Elements are
	 * grouped into lists by tag.
	 */
	public List<Map<String, Object>> loadZoomPages() {
		if (doc == null)
			return null;
		NodeList pages = doc.getElementsByTagName("Page");
		if (pages == null || pages.getLength() == 0) {
			return null;
		}
		List<Map<String, Object>>  resultList = new ArrayList<Map<String,Object>>();
		for (int pi = 0; pi < pages.getLength(); pi++) {
			Element page = (Element) pages.item(pi);
			String pnum = page.getAttribute("PageNum");
			String type = page.getAttribute("Type");
			if(type == null || "".equals(type)) {
			    continue;
            }
			int pageType = Integer.parseInt(type);
			float fHeight = parseIntOrZero(page.getAttribute("Height"));
			if(fHeight == 0) {
				continue;
			}
			// Scales the page to a height of 103: a page Height of 824 gives 0.125.
			float zoomValue = 103 / fHeight;

			Map<String, Object> zoomPageMap = null;

			List<AnnotationData> lineList = null;
			List<AnnotationData> highlightList = null;
			List<AnnotationData> LiberalList = null;
			List<AnnotationData> noteList = null;
			List<AnnotationData> linkList = null;
			// Ends as the latest element datetime in milliseconds; a missing or unparseable
			// datetime throws ParseException, which is printed and ignored, leaving 0 if none
			// parse.
			long mostPageTime = 0;

			lineList = new ArrayList<AnnotationData>();
			LiberalList = new ArrayList<AnnotationData>();
			highlightList = new ArrayList<AnnotationData>();
			noteList = new ArrayList<AnnotationData>();
			linkList = new ArrayList<AnnotationData>();

			NodeList list = page.getChildNodes();
			if (list == null || list.getLength() == 0) {
				continue;
			}
			for (int li = 0; li < list.getLength(); li++) {
				Node item = list.item(li);
				if (!(item instanceof Element)) {
					continue;
				}

				Element note = (Element) item;

				float startX = parseFloatOrZero(note.getAttribute("X"));
				float startY = parseFloatOrZero(note.getAttribute("Y"));
				float width = parseFloatOrZero(note.getAttribute("Width"));
				float height = parseFloatOrZero(note.getAttribute("Height"));

				float endX = startX + width;
				float endY = startY + height;

                String strTime = note.getAttribute("datetime");
                try {
                    long dateTime = dateFormat.parse(strTime).getTime();
                    if(dateTime>mostPageTime){
                        mostPageTime = dateTime;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A missing Relative splits to a single empty piece, so the element keeps its
                // stored coordinates; a stored height of 0 skips the element entirely.
                String[] relative = note.getAttribute("Relative").split(",");
                if (relative != null && relative.length == 3) {
                    float rHeight = parseFloatOrZero(relative[2]);

                    if (rHeight == 0f) {
                        continue;
                    }

                    if (rHeight != fHeight) {
                        // With page Height 1000 and Relative height 500, zoom is 4, so a start of
                        // (10,20) becomes (40,80).
                        float zoom = fHeight / rHeight * 2f;

                        startX = startX * zoom;
                        startY = startY * zoom;

                        endX = endX * zoom;
                        endY = endY * zoom;
                    }
                }
				AnnotationData resultNote = new AnnotationData();

				resultNote.startPoint = new PointF(startX, startY);
				resultNote.endPoint = new PointF(endX, endY);

				String penWidth = note.getAttribute("PenWidth");
				String color = note.getAttribute("Color");

				if (penWidth != null && !"".equals(penWidth)) {

					resultNote.penWidth = Float.parseFloat(penWidth);
				}

				if (color != null && !"".equals(color)) {
					// Undoes the swap done on write, returning the colour with alpha 0x80.
					resultNote.color = convertColor(Integer.parseInt(color));
				}

				if (LINE_TAG.equals(note.getTagName())) {
					lineList.add(resultNote);

				} else if (HIGHLIGHT_TAG.equals(note.getTagName())) {
					highlightList.add(resultNote);
				} else if (FREEDOM_LINE_TAG.equals(note.getTagName())) {
                    parsePoints(resultNote,note,startX,startY);
                    LiberalList.add(resultNote);

				} else if (LINK_TAG.equals(note.getTagName())) {
				} else if (NOTE_TAG.equals(note.getTagName())) {
					resultNote.text = note.getAttribute("Text");
					noteList.add(resultNote);
				}
			}

			zoomPageMap = new HashMap<String, Object>();
			zoomPageMap.put("pageNum", pnum);
			zoomPageMap.put("pageType", pageType);
			zoomPageMap.put("zoomValue", zoomValue);
			zoomPageMap.put("lines", lineList);
			zoomPageMap.put("liberalLs", LiberalList);
			zoomPageMap.put("highLts", highlightList);
			zoomPageMap.put("notes", noteList);
			zoomPageMap.put("links", linkList);
			zoomPageMap.put("haszoomimg", true);
            zoomPageMap.put("datetime", mostPageTime);


			resultList.add(zoomPageMap);

		}

		return resultList;

	}

	/**
	 * Returns null only when no doc is loaded; in every other case a list, empty when no Page
	 * matches or the matching page has no child nodes. A matching page with zero Width or Height
	 * is passed over and later pages with the same key are tried.
	 */
	public List<AnnotationData> loadPageNotes(String pageNum, String pageType,
			int curPageWidth, int curPageHeight) {

		if (doc == null)
			return null;

		NodeList pages = doc.getElementsByTagName("Page");
		if (pages == null || pages.getLength() == 0) {
			return new ArrayList<AnnotationData>();
		}
		List<AnnotationData> notesList = null;
		for (int pi = 0; pi < pages.getLength(); pi++) {
			Element page = (Element) pages.item(pi);
			String pnum = page.getAttribute("PageNum");
			String type = page.getAttribute("Type");

			if (pageNum.equals(pnum) && pageType.equals(type)) {
				NodeList list = page.getChildNodes();
				if (list == null || list.getLength() == 0) {
					return new ArrayList<AnnotationData>();
				}
				notesList = new ArrayList<AnnotationData>();
				int width = parseIntOrZero(page.getAttribute("Width"));
				int height = parseIntOrZero(page.getAttribute("Height"));

				if (width == 0 || height == 0) {
					continue;
				}


				offsetX = 1;




				for (int li = 0; li < list.getLength(); li++) {
					Node item = list.item(li);
					if (!(item instanceof Element)) {
						continue;
					}

					Element e = (Element) item;

					float startX = parseFloatOrZero(e.getAttribute("X"));
					float startY = parseFloatOrZero(e.getAttribute("Y"));
					float width2 = parseFloatOrZero(e.getAttribute("Width")) + startX;
					float height2 = parseFloatOrZero(e.getAttribute("Height")) + startY;


					String[] relative = e.getAttribute("Relative").split(",");
					if (relative != null && relative.length == 3) {
						// Unlike the other parses this has no empty check, so an empty third
						// Relative part throws NumberFormatException.
						float rHeight = Float.parseFloat(relative[2]);
						
						if(rHeight == 0f){
							continue;
						}


                        if (rHeight != height) {
                            // Scale is page Height over stored height times 2: Height 1600 with
                            // Relative height 800 gives 4, so start (10,20) becomes (40,80) and
                            // the end point scales likewise.
                            offsetY = (float) height / rHeight * 2f;

                            startX = startX * offsetY;
                            startY = startY * offsetY;

                            width2 = width2 * offsetY;
                            height2 = height2 * offsetY;

                        } else {
                            offsetY = 1;
                        }


                    }
					AnnotationData resultNote = new AnnotationData();

					resultNote.startPoint = new PointF(startX, startY);
					resultNote.endPoint = new PointF(width2, height2);

					String penWidth = e.getAttribute("PenWidth");
					String color = e.getAttribute("Color");
					resultNote.datetime = e.getAttribute("datetime");
					if (!TextUtils.isEmpty(penWidth)) {
						// The stored width is halved whenever offsetY is not 1: 10 becomes 5.
						resultNote.penWidth = Float.parseFloat(penWidth) * (offsetY == 1 ? 1f : 0.5f);
					} else {
						resultNote.penWidth = defaultPenWidth;
					}

					// The stored colour is used whenever the element has a Color attribute.
					if (!TextUtils.isEmpty(color)) {
                        resultNote.color=convertColor(Integer.parseInt(color));
                    } else {
                        // Only used when there is no stored colour.
                        resultNote.color = 0x800000ff;
                    }

					if (LINE_TAG.equals(e.getTagName())) {
						resultNote.tagName=LINE_TAG;


                        // keep only the longer direction of the line
                        if (Math.abs(width2 - startX) > Math.abs(height2
                                - startY)) {
                            height2 = startY;
                        } else {
                            width2 = startX;
                        }
                        // For start (10,10) and end (110,14), dx 100 beats dy 4, so the end
                        // becomes (110,10); a tie keeps the vertical direction.
                        resultNote.endPoint.x = width2;
                        resultNote.endPoint.y = height2;

					    notesList.add(resultNote);
					} else if (HIGHLIGHT_TAG.equals(e.getTagName())) {
						resultNote.tagName=HIGHLIGHT_TAG;
						float diffX = Math.abs(width2 - startX);
						float diffY = Math.abs(height2 - startY);
						// A highlight snaps to a single direction only when one side is 20 or
						// less: 200 by 15 ends at (startX+200, startY), while 200 by 40 stays a
						// box. A tie takes the vertical branch.
						if (diffX <= 20 || diffY <= 20) {
							if (diffX > diffY) {
								resultNote.endPoint.x = width2;
								resultNote.endPoint.y = startY;
							} else {
								resultNote.endPoint.y = height2;
								resultNote.endPoint.x = startX;
							}
						} else {
							resultNote.endPoint.x = width2;
							resultNote.endPoint.y = height2;
						}


						notesList.add(resultNote);
						
					} else if (FREEDOM_LINE_TAG.equals(e.getTagName())) {
						resultNote.tagName=FREEDOM_LINE_TAG;
						 // Receives the scaled start, so the point offsets are measured from it.
						 parsePoints(resultNote,e,startX,startY);

                        notesList.add(resultNote);
					} else if (LINK_TAG.equals(e.getTagName())) {
					} else if (NOTE_TAG.equals(e.getTagName())) {
						resultNote.tagName=NOTE_TAG;
						resultNote.text = e.getAttribute("Text");
                        // Forces full alpha onto the converted colour: 0x80332211 becomes
                        // 0xFF332211.
                        resultNote.noteColor = (resultNote.color | 0xff000000);
                        
                        notesList.add(resultNote);
					}

				}
				return notesList;
			}
		}

		if(notesList==null) {
			notesList = new ArrayList<AnnotationData>();
		}
		return notesList;
	}

	public final Element getNotationElement() {
		// doc must be non-null here; appendNote checks that before calling.
		NodeList notations = doc.getElementsByTagName("Notation");
		if (notations == null || notations.getLength() == 0) {
			return null;
		}
		return (Element) notations.item(0);
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Null or empty paths are ignored. Otherwise doc is parsed from the file, which is first
	 * restored or created when missing or empty. A SAXException leaves doc null. Other failures
	 * are logged and leave doc as it was.
	 */
	public synchronized void openDocument(String filePath) {
		if (filePath != null && !filePath.equals("")) {
			savedPath = filePath;
            FileInputStream input = null;
            FileOutputStream output = null;
            OutputStreamWriter write = null;
            File file = null;
			try {
                file = new File(filePath);

                if (!file.exists()
                        || file.length() == 0) {

                    // no local file: restore a copy or create an empty document
                    if(!restoreFile(file)) {
                        NoteLog.log(ssid + "_" + bookName + " do create");
                        File dir = file.getParentFile();

                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        file.createNewFile();

                        output = new FileOutputStream(file);
                        write = new OutputStreamWriter(output, "gb2312");
                        String xml = createEmptyDocumentXml();

                        if (xml != null) {
                            write.write(xml);
                            output.flush();
                            write.flush();
                        } else {
                            // Returns with an empty file already on disk and doc untouched; the
                            // finally block still closes the streams.
                            return;
                        }
                    }
                }else{
                    NoteLog.log(ssid+"_"+bookName + " do create exist file:"+ file.length());
                }

                input = new FileInputStream(file);

                try {
                    doc = builder.parse(input);
                    loaded = true;
                    NoteLog.log(ssid + "_" + bookName + " do create parse success");
				}  catch (SAXException e) {
                    NoteLog.log(ssid + "_" + bookName + " do create parse fail");

                    doc = null;
				}
			} catch (Exception e) {
				logError(e, "loadDom");
			}finally {
                try {
                    if (output != null) {
                        output.close();
                    }

                    if (write != null) {
                        write.close();
                    }

                    if(input != null) {
                        input.close();
                    }

                } catch (Exception e) {
                }
            }
		}
	}

	/**
	 * Only the element is removed; its Page stays, even if now empty, and TotalPage NUM is
	 * unchanged.
	 */
	public synchronized boolean removeNote(AnnotationData paint) {
		synchronized (lock) {
			Node remNode = findNoteElement(paint);
			if (remNode == null) {
				return false;
			}
			Element p = (Element) remNode.getParentNode();
			p.removeChild(remNode);

			return save();
		}
	}

	public boolean clearAllPages() {
		synchronized (lock) {
			if (doc == null)
				return false;

			NodeList pages = doc.getElementsByTagName("Page");
			if (pages == null || pages.getLength() == 0) {
				return false;
			}

			// getElementsByTagName returns a live list that shrinks as pages are removed, so pages
			// are removed from the end backwards.
			int pagesLen = pages.getLength();
			for (int index = pagesLen - 1; index >= 0; index--) {
				Node page = pages.item(index);

				page.getParentNode().removeChild(page);
			}
			// Assumes a TotalPage element exists; NUM is reset to match the now-empty page set.
			Element total = (Element) doc.getElementsByTagName("TotalPage")
					.item(0);
			total.setAttribute("NUM", "0");

			return save();
		}

	}

	/**
	 * Removes every Page with the given number and type, then lowers TotalPage by the count; save
	 * runs even when nothing matched.
	 */
	public boolean removePage(String pageNumber, String pageType) {
		synchronized (lock) {
			if (doc == null)
				return false;

			NodeList pages = doc.getElementsByTagName("Page");
			if (pages == null || pages.getLength() == 0) {
				return false;
			}
			int removed = 0;
			for (int pi = 0; pi < pages.getLength(); pi++) {
				Element page = (Element) pages.item(pi);
				String pnum = page.getAttribute("PageNum");
				String type = page.getAttribute("Type");

				if (pageNumber.equals(pnum) && pageType.equals(type)) {
					page.getParentNode().removeChild(page);
					removed++;

				}

			}


			Element total = (Element) doc.getElementsByTagName("TotalPage")
					.item(0);
			// NUM is decreased by the number of pages removed.
			total.setAttribute("NUM", String.valueOf(Integer.parseInt(total
					.getAttribute("NUM")) - removed));
			return save();
		}
	}

	public boolean save() {
		synchronized (lock){
            NoteLog.log(ssid + "_" + bookName + " save start");

            // Both doc and savedPath must be set; neither is written otherwise.
            if (doc == null || savedPath == null)
                return false;

            // written to a temp file first, then swapped in for the old file
            File file = new File(savedPath);
            // The temp file sits beside the target and is named from ssid and the current time in
            // milliseconds.
            File tmpFile = new File(file.getParent(), ssid + "_" + System.currentTimeMillis() + TEMP_EXT);
            FileOutputStream output = null;
            Transformer transformer = null;
            try {
                transformer = TransformerFactory.newInstance()
                        .newTransformer();

                DOMSource domSource = new DOMSource(doc);

                if (!tmpFile.exists()) {
                    tmpFile.createNewFile();
                }
                output = new FileOutputStream(tmpFile);
                StreamResult res = new StreamResult(output);

                transformer.setOutputProperty("encoding", "GB2312");

                transformer.transform(domSource, res);

            } catch (Exception e) {
                logError(e, "save");
                NoteLog.log(ssid + "_" + bookName + " save fail");

                // On failure the temp file is deleted and the existing file is left as it was.
                tmpFile.delete();
                return false;
            } finally {
                try {
                    if(output != null) {
                        output.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (transformer != null) {
                        // Reset in finally so the transformer is reset on success and failure
                        // alike.
                        transformer.reset();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            NoteLog.log(ssid + "_" + bookName + " save success");
            // The old file is deleted before the rename; neither return value is checked, and true
            // is returned either way.
            if(tmpFile.exists()) {

                NoteLog.log(ssid + "_" + bookName + " delete old:"+file.length()+" new:"+tmpFile.length());
                file.delete();
                tmpFile.renameTo(file);
            }
            return true;
        }

	}


	/**
	 * Writes Relative, X, Y, Width, Height, Color and datetime from the paint. X and Y are
	 * truncated to integers, and the datetime is stamped into both the element and the paint. A
	 * zero Width or Height becomes "0" for lines (type 3); other types copy the PenWidth
	 * attribute, which must be set beforehand to be non-empty.
	 */
	public final void fillNoteAttributes(Element e, AnnotationData paint) {

		float width = Math.abs(paint.endPoint.x - paint.startPoint.x);
		float height = Math.abs(paint.endPoint.y - paint.startPoint.y);
		e.setAttribute("Relative", "0," + paint.pageWidth + "," + paint.pageHeight);

		int startX = (int) paint.startPoint.x;
		int startY = (int) paint.startPoint.y;
		// type 1 highlights are widened by the pen width around their bounds
		if (paint.noteType == 1) {
			// Compound assignment casts back to int: start 100 with pen width 5 gives 97.5, stored
			// as 97, while width grows by the full 5.
			startX -= paint.penWidth / 2f;
			startY -= paint.penWidth / 2f;
			width += paint.penWidth;
			height += paint.penWidth;
		}
		e.setAttribute("X", String.valueOf(startX));
		e.setAttribute("Y", String.valueOf(startY));
		if (width != 0) {
			e.setAttribute("Width", String.valueOf(width));
		} else {
			if (paint.noteType == 3) {
				e.setAttribute("Width", "0");

			} else {

				e.setAttribute("Width", e.getAttribute("PenWidth"));
			}
		}

		if (height != 0) {
			e.setAttribute("Height", String.valueOf(height));
		} else {
			if (paint.noteType == 3) {
				e.setAttribute("Height", "0");

			} else {

				e.setAttribute("Height", e.getAttribute("PenWidth"));
			}
		}

		e.setAttribute("Color",
				String.valueOf( convertColor(paint.color )));

		paint.datetime = dateFormat.format(new Date());
		e.setAttribute("datetime", paint.datetime);


	}

    
	/**
	 * Needed before openDocument when no local file exists, since the home-directory restore
	 * builds its path from it.
	 */
	public void setHomeDir(File homeDir) {
        this.homeDir = homeDir;
    }
    
    /**
     * Used both for the restore source and as a second copy target when restoring from the home
     * directory.
     */
    public void setPublicDir(String publicDir) {
        this.publicDir = publicDir;
	}
}
