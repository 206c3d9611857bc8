/*
 * Keeps a book's highlight and annotation notes in an XML DOM backed by a file, and moves note
 * data between that DOM, the note view and HighLightInfo objects. loadFile must run first. It
 * seeds a skeleton Notation file when the file is missing or empty, parses it into the shared
 * document and sets loaded. Edit methods change Page and HighLight elements under the object lock
 * and then call scheduleSave. That starts a thread running saveFile, which writes the whole DOM to
 * a temporary file and renames it over the note file. collectHighLights and getPageNotes read the
 * DOM back into HighLightInfo lists.
 */
package com.elnoren.reader.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Xml;

import com.elnoren.reader.document.HighLightInfo;
import com.elnoren.reader.note.NoteLayer;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.note.TagLayer;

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

/**
 * One instance serves one book: ssid names the temporary file and supplies the SSnum written into
 * a new document, and the constructor registers the instance with its note view.
 */
public class NoteXmlParserPdf{
	/**日志标记**/
	public final String logTag = "Note4XmlParserPdf";
	/**日期定义**/
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**文本注释文件后缀**/
	public final String annSuffix = "_txt.ann";
	/**临时文件后缀**/
	public final String tempSuffix = "_txt.temp";
	/**DOM属性**/
	public DocumentBuilderFactory factory;
	/**
	 * Set once by the constructor and reused by every loadFile call; if parser configuration fails
	 * it stays null, and loadFile's parse then fails into its general catch and is logged.
	 */
	public DocumentBuilder builder;
	/**数据缓存区域大小**/
	public final int bufferSize=1024;
	/**文档**/
	public Document document;
	/**文件路径**/
	public String filePath;
	/**临时文件路径**/
	public String tempFilePath;
	/**home目录**/
	public File homeFolder;
	/**文件夹**/
	public String publicDir;
	/**画笔**/
	public Paint paint;
	/**加载状态**/
	public boolean loaded=false;
	/**高亮标签名**/
	public final String highLightTag="HighLight";
	/**NoteLayer阵列**/
	public ArrayList<NoteLayer> noteLayers;
	/**TagLayer阵列**/
	public ArrayList<TagLayer> tagLayers;
	/**是否处于保存过程中**/
	public boolean saving=false;
	/**note View**/
	public PdfNoteView noteView;
	/**书籍编码**/
	public String ssid;
	
	/**
	 * The last step hands this instance to the note view, which later supplies the positions,
	 * color and text that writeHighLight and fillHighLightAttributes store.
	 */
	public NoteXmlParserPdf(Context context,PdfNoteView noteView,String ssid){		
		this.noteView =noteView;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(false);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStyle(Paint.Style.FILL);
		this.ssid=ssid;
		try {
			// 获取DOM解析器
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			logError(e,"Note4XmlParser-constructor");
		}
		noteView.setNoteXmlParser(this);
	}
	/**
	 * 加载文件到dom
	 * @param filePath
	 */
	public void loadFile(String filePath){
		// A null or empty path leaves filePath, tempFilePath and loaded unchanged.
		if(filePath==null||"".equals(filePath))return;
		this.filePath = filePath;
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		FileInputStream fis = null;
		try {
			File file = new File(filePath);
			// The temporary file sits in the same folder as the note file and is named from ssid,
			// for example ssid "123" gives 123_txt.temp; saveFile writes there first.
			tempFilePath = file.getParent() + File.separator + ssid + tempSuffix;
			// A missing or zero-length file is seeded with the skeleton from createEmptyXml, so
			// the parse below sees a Notation root with a TotalPage count of 0.
			if (!file.exists()||file.length()==0l) {
				File dir = file.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();
				}
				file.createNewFile();
				fos = new FileOutputStream(file);
				// gb2312 matches the encoding declared by createEmptyXml and the one saveFile
				// writes with.
				osw = new OutputStreamWriter(fos, "gb2312");
				String content = createEmptyXml();
				if (content != null) {
					osw.write(content);
					fos.flush();
					osw.flush();
				} else {
					// When createEmptyXml yields null, loading stops before parsing and loaded
					// stays false.
					return;
				}
			}
			fis = new FileInputStream(file);
			try {
				// Malformed XML leaves document null. The error is logged and loaded stays false.
				document = builder.parse(fis);
			} catch (SAXException e) {
				document = null;
				logError(e,"loadDom");
				return;
			}
			// Set only after a successful parse; callers test it through isLoaded.
			loaded=true;
		} catch (Exception e) {
			logError(e,"loadDom");
		}finally{
			try{
				if(fos!=null){
					fos.close();
				}
				if(osw!=null){
					osw.close();
				}
				if(fis!=null){
					fis.close();
				}
			}catch(Exception e1){};	
		}
	}
	
	/**
	 * 设置加载状态
	 * @param loaded
	 */
	public void setLoaded(boolean loaded){
		// Lets callers override the flag that loadFile sets after a successful parse.
		this.loaded=loaded;
	}
	/**
	 * 是否处于加载状态
	 * @return
	 */
	public boolean isLoaded(){
		return loaded;
	}
	/**
	 * 设置highlight
	 * @param hli
	 * @param pageNo
	 * @param pageType
	 * @param pageWidth
	 * @param pageHeight
	 */
	public synchronized void addHighLight(HighLightInfo hli,String pageNo,String pageType,String pageWidth,String pageHeight){
		// Nothing is recorded before loadFile has produced a document, or without a page number.
		if(document==null)return;
		if(pageNo==null||"".equals(pageNo))return;
		// Pages are keyed by PageNum together with Type, so the same number with different types
		// gets separate Page elements.
		NodeList pageNodes = document.getElementsByTagName("Page");
		Element pageNode = null;
		// No Page exists yet: a new one is created (raising TotalPage NUM), attached under
		// Notation and given the highlight.
		if(pageNodes == null || pageNodes.getLength() == 0){
			pageNode = createPageElement(pageNo,pageType,pageWidth,pageHeight);
			getNotationElement().appendChild(pageNode);
			writeHighLight(hli,pageNode,pageWidth,pageHeight);
		}else{
			boolean found = false;
			for(int i=0;i<pageNodes.getLength();i++){
				Element node = (Element)pageNodes.item(i);
				String number = node.getAttribute("PageNum");
				String type = node.getAttribute("Type");
				//按页码和类型两个条件判断
				if(pageNo.equals(number)&&pageType.equals(type)){
					found = true;
					writeHighLight(hli,node,pageWidth,pageHeight);
				}
			}
			if(!found){
				pageNode = createPageElement(pageNo,pageType,pageWidth,pageHeight);
				getNotationElement().appendChild(pageNode);
				writeHighLight(hli,pageNode,pageWidth,pageHeight);
			}
		}
		
		// Writing to disk happens on a background thread; the DOM change is visible to readers at
		// once.
		scheduleSave();
	}
	/**
	 * 保存note xml
	 */
	public synchronized void scheduleSave(){
		// The flag is read and set under the same lock as saveFile and the edit methods. It stays
		// true from scheduling until saveFile begins serializing, so a call made after that starts
		// a new save that runs once the current one ends.
		if(!saving){
			saving=true;
			Thread thread = new Thread(){
				public void run() {
					NoteXmlParserPdf.this.saveFile();
				}
			};
			thread.start();
		}
	}
	/**
	 * 颜色转换，交换红蓝分量并加上0x80的alpha
	 * @param srcColor
	 * @return
	 */
	public int convertColor(int srcColor) {
		// Bytes 0, 1 and 2 are taken low to high and then placed high to low, so 0x00112233 gives
		// {0x33, 0x22, 0x11} and becomes 0x80332211; the input's top byte is dropped.
		int tmpArray[] = new int[3];
		for (int i = 0; i < 3; i++) {
			tmpArray[i] = (srcColor >> 8 * i) & 0x000000ff;
		}
		// Starting at 0x80000000 sets the alpha to 0x80; the added bytes each land in their own
		// byte, so nothing carries into the alpha.
		int argb = 0x80000000;
		for (int i = 0; i < 3; i++) {
			argb += tmpArray[i] << 8 * (2 - i);
		}
		return argb;
	}
	
	/**
	 * 文档保存
	 */
	public synchronized void saveFile(){
		// Runs on the thread started by scheduleSave and holds the object lock for the whole
		// write, so edit methods wait until it finishes.
		saving=false;
		if(document==null)return;
		if(filePath==null||tempFilePath==null)return;
		// Output goes to the temporary file first; the note file is replaced only after the
		// transform.
		File file = new File(this.tempFilePath);
		File filepath = new File(filePath);
		FileOutputStream fos = null;
		Transformer transformer = null;
		try {
			transformer = TransformerFactory.newInstance().newTransformer();
			DOMSource domSource = new DOMSource(document);
	        if(!file.exists()){
	        	file.createNewFile();
	        }
			fos = new FileOutputStream(file);
	        StreamResult xmlResult = new StreamResult(fos);
	        // GB2312 keeps saved files in the encoding loadFile used when it created them.
	        transformer.setOutputProperty(OutputKeys.ENCODING,"GB2312");
	        transformer.transform(domSource, xmlResult);
		}catch (Exception e) {
			logError(e,"save");
			// A failed write deletes the partial temporary file, so the rename below is skipped
			// and the existing note file is left as it was.
			file.delete();
		}finally{
			if(transformer!=null){
				transformer.reset();
			}
			try{
				if(fos!=null){
					fos.close();
				}
			}catch(Exception e1){};
		}
		// The old note file is deleted first so the temporary file can take its name.
		if(file.exists()){
			filepath.delete();
			file.renameTo(filepath);
		}
	}
	/**
	 * 创建空为空的Xml文档
	 * @return
	 */
	public final String createEmptyXml(){
		// Without ssid no SSnum can be written, so null is returned and loadFile stops.
		if (ssid == null)
			return null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// CreateTime records when the skeleton was built; the other Book and Noter values start
		// empty.
		String dateStr = dateFormat.format(new Date());
		String content = null;
		XmlSerializer serializer = null;
		StringWriter sw = null;
		try {
			// 通过系统提供好的工厂方法实例化XmlSerializer
			serializer = Xml.newSerializer();
			sw = new StringWriter();
			// 设定流对象，封装的字符串
			serializer.setOutput(sw);
			// 序列化指令开始,编码与写入文件时使用的gb2312一致;参数为true,采用独立xml
			serializer.startDocument("gb2312", true);

			// 开始处理文本
			serializer.startTag("", "Notation");
			// The result is a Notation root holding Book metadata, Noter times and TotalPage NUM
			// 0; Page elements are appended to Notation later, after TotalPage.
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
			serializer.startTag("", "BookType");
			serializer.attribute("", "value", "pdf");
			serializer.endTag("", "BookType");
			serializer.endTag("", "Book");
			serializer.startTag("", "Noter");
			serializer.startTag("", "UserID");
			serializer.attribute("", "value", "");
			serializer.endTag("", "UserID");
			serializer.startTag("", "CreateTime");
			serializer.attribute("", "value", dateStr);
			serializer.endTag("", "CreateTime");
			serializer.startTag("", "ModifyTime");
			serializer.attribute("", "value", "");
			serializer.endTag("", "ModifyTime");
			serializer.endTag("", "Noter");
			// TotalPage NUM counts Page elements; createPageElement and the removal methods adjust
			// it.
			serializer.startTag("", "TotalPage");
			serializer.attribute("", "NUM", "0");
			serializer.endTag("", "TotalPage");
			serializer.endTag("", "Notation");

			serializer.endDocument();

			content = sw.toString();

		} catch (Exception e) {
			// On error content stays null, which loadFile treats like a missing ssid.
			logError(e,"onCreate");
			try {
				if(serializer!=null){serializer.flush();}
				if(sw!=null){
					sw.flush();
					sw.close();
				}
			} catch (IOException e1) {
				logError(e1,"onCreate");
			}
		}
		return content;
	}
	/**
	 * 根据条件查找Dom节点
	 * @param pageNum
	 * @param type
	 * @return
	 */
	public final Element findPageElement(String pageNum,String type){
		// Returns the first Page whose PageNum and Type both match, or null when none matches or
		// there is no document; pageNum and type must be non-null.
		if(document==null)return null;
		NodeList pageNodes = document.getElementsByTagName("Page");
		if(pageNodes == null || pageNodes.getLength() == 0)return null;
		for(int i=0;i<pageNodes.getLength();i++){
			Element node = (Element)pageNodes.item(i);
			String number = node.getAttribute("PageNum");
			String ctype = node.getAttribute("Type");
			if(pageNum.equals(number)&&type.equals(ctype)){
				return node;
			}
		}
		return null;
	}
	/**
	 * 根据条件移除对应节点
	 * @param pageNum
	 * @param type
	 */
	public synchronized void removePage(String pageNum,String type){
		if(document==null)return;
		NodeList pageNodes = document.getElementsByTagName("Page");
		if(pageNodes == null || pageNodes.getLength() == 0)return;
		// Worked count: two matching pages with NUM at 5 leave NUM at 3.
		int removed = 0;
		for(int i=0;i<pageNodes.getLength();i++){
			Element node = (Element)pageNodes.item(i);
			String number = node.getAttribute("PageNum");
			String ctype = node.getAttribute("Type");
			if(pageNum.equals(number)&&type.equals(ctype)){
				node.getParentNode().removeChild(node);
				removed++;
			}
		}
		// NUM is decreased by the number of pages removed. It throws if TotalPage or its NUM is
		// missing.
		Element totalNode = (Element)document.getElementsByTagName("TotalPage").item(0);
		int len = Integer.parseInt(totalNode.getAttribute("NUM"));
		len -= removed;
		totalNode.setAttribute("NUM",String.valueOf(len));
		scheduleSave();
	}
	/**
	 * 根据页码移除无内容节点
	 * 
	 */
	public synchronized void removePageIfEmpty(String pageNum,String type){
		// findPageElement supplies the match, so only the first Page with this number and type is
		// considered.
		Node pageNode  = findPageElement(pageNum,type);
		if(pageNode==null) return;
		// A page without children is removed and NUM decreased; a page with children is kept.
		if(pageNode.hasChildNodes()){
			if(pageNode.getLastChild().getNodeName()==null) return;
		}else{
			pageNode.getParentNode().removeChild(pageNode);
			Element totalNode = (Element)document.getElementsByTagName("TotalPage").item(0);
			int len = Integer.parseInt(totalNode.getAttribute("NUM"));
			len--;
			totalNode.setAttribute("NUM",String.valueOf(len));
		}
		// A save is scheduled whether or not anything was removed.
		scheduleSave();
	}
	/**
	 * 设置节点的开始位置
	 * @param parentNode
	 * @param node
	 * @param startX
	 * @param startY
	 */
	public synchronized void setStartPosition(Element parentNode,Element node,float startX,float startY){
		// Like the other edit methods below, the change needs both elements, but a save is
		// scheduled even when either is null.
		if(parentNode!=null&&node!=null){
			node.setAttribute("StartX", String.valueOf(startX));
			node.setAttribute("StartY", String.valueOf(startY));
		}
		scheduleSave();
	}
	/**
	 * 设置星星note的内容文本
	 * @param parentNode
	 * @param node
	 * @param content
	 */
	public synchronized void setNoteText(Element parentNode,Element node,String content){
		// content must be non-null; an empty string still counts as a value here.
		if(parentNode!=null&&node!=null&&content!=null){
			node.setAttribute("NoteText", content);
			// Only a note whose EndX and EndY are both negative gets its TipTxt refreshed or, for
			// empty text, is removed entirely.
			float endX = AttributeParser.parseValue(node.getAttribute("EndX"));
			float endY = AttributeParser.parseValue(node.getAttribute("EndY"));
			if(endX<0&&endY<0){
				if(content.length()>0){
					int max = 20;
					// TipTxt keeps at most 20 characters, so a 25-character note stores its first
					// 20.
					if(content.length()>max){
						content = content.substring(0, max);
					}
					node.setAttribute("TipTxt", content);
				}else{
					try {
						// removeNode re-enters the same lock, since Java monitors are reentrant,
						// and schedules its own save.
						removeNode(parentNode,node);	
					} catch (Exception e) {
					}
					
				}
			}
		}
		scheduleSave();
	}

	/**
	 * 设置高亮图和星星图的颜色
	 * @param parentNode
	 * @param node
	 * @param color
	 */
	public synchronized void setColor(Element parentNode,Element node,int color){
		if(parentNode!=null&&node!=null){
			// Color is stored as a decimal int, which collectHighLights and getPageNotes parse
			// back.
			node.setAttribute("Color", String.valueOf(color));
		}
		scheduleSave();
	}
	/**
	 * 移除节点元素，公用方法
	 * @param parentNode
	 * @param node
	 */
	public synchronized void removeNode(Element parentNode,Element node){
		if(parentNode!=null&&node!=null){
			// node must be a direct child of parentNode, otherwise the DOM throws.
			parentNode.removeChild(node);
		}
		scheduleSave();
	}

	/**
	 * 清空所有页节点，公用方法
	 */
	public synchronized void clearPages(){
		if(document==null)return;
		NodeList pageNodes = document.getElementsByTagName("Page");
		if(pageNodes == null)return;
		int length = pageNodes.getLength();
		// The NodeList is live, so pages are removed from the end, which keeps the lower indexes
		// valid.
		for(int i=length-1;i>=0;i--){
			Node page = pageNodes.item(i);
			page.getParentNode().removeChild(page);
		}
		Element totalNode = (Element)document.getElementsByTagName("TotalPage").item(0);
		// All pages are gone, so the count is reset to 0 rather than decremented.
		totalNode.setAttribute("NUM", "0");
		scheduleSave();
	}
	/**
	 * 记录高亮或批注
	 * @param hli
	 * @param pageNode
	 * @param pageWidth
	 * @param pageHeight
	 */
	public final void writeHighLight(HighLightInfo hli, Element pageNode, String pageWidth, String pageHeight) {
		Element child = null;
		// The note view's type decides what is written: 1 records a highlight range, 2 also stores
		// the note text, and any other type writes nothing and leaves hli untouched.
		if (this.noteView.getNoteType() == 1) {
			// hli is linked to its Page here and to its own element in fillHighLightAttributes, so
			// callers can later pass these two to setColor, setNoteText or removeNode.
			hli.mXmlParent = pageNode;
			child = document.createElement(highLightTag);
			child.setAttribute("NoteType", String.valueOf(1));
			fillHighLightAttributes(hli,dateFormat, child, pageWidth, pageHeight);
		} else if (this.noteView.getNoteType() == 2) {
			hli.mXmlParent = pageNode;
			child = document.createElement(highLightTag);
			child.setAttribute("NoteType", String.valueOf(2));
			child.setAttribute("NoteText", noteView.getNoteText());
			fillHighLightAttributes(hli,dateFormat, child, pageWidth, pageHeight);
		}
		if (child != null) {
			// The element is appended only after all its attributes are set.
			pageNode.appendChild(child);
		}
	}

	/**
	 * 打印异常及其堆栈信息
	 */
	public final void logError(Exception e, String methodNm){
		try {
			// The exception is logged once with its trace, then frame by frame with each line
			// prefixed by methodNm.
			com.elnoren.android.log.LogFacade.getInstance().e(logTag, methodNm, e);
			StackTraceElement[] elments = e.getStackTrace();
			for(int i=0;i<elments.length;i++){
				com.elnoren.android.log.LogFacade.getInstance().e(logTag, methodNm + ": " + elments[i].toString());
			}
		} catch (Exception e1) {
			// A failure while logging is itself logged under errorPrinter instead of propagating.
			com.elnoren.android.log.LogFacade.getInstance().e(logTag, "errorPrinter", e1);
		}
	}

	/**
	 * 收集指定页上的高亮信息
	 * @param hlLists
	 * @param pageNum
	 * @param type
	 */
	public void collectHighLights(ArrayList<HighLightInfo> hlLists,String pageNum,String type){
		// Results are added to hlLists rather than replacing it, so the caller decides when to
		// clear it.
		if(document==null)return;
		NodeList pageNodes = document.getElementsByTagName("Page");
		if(pageNodes == null || pageNodes.getLength() == 0)return;
		for(int i=0;i<pageNodes.getLength();i++){
			Element pageElement = (Element)pageNodes.item(i);
			String number = pageElement.getAttribute("PageNum");
			String pageType = pageElement.getAttribute("Type");
			int mPageType = AttributeParser.parseInt(pageType);
			int mPageNum = AttributeParser.parseInt(number);
			if(pageNum.equals(number)&&type.equals(pageType)){
				NodeList highNodes = pageElement.getChildNodes();
				// A matching page with no children ends the whole scan, while one with zero Width
				// or Height only skips that page.
				if (highNodes == null || highNodes.getLength() == 0)return;
				float pageWidth = AttributeParser.parseInt(pageElement.getAttribute("Width"));
				float pageHeight= AttributeParser.parseInt(pageElement.getAttribute("Height"));
				if (pageWidth ==0f || pageHeight ==0f)continue;
				int len = highNodes.getLength();
				for (int j = 0; j < len; j++) {
					Node item = highNodes.item(j);
					// Text nodes and elements other than HighLight between highlights are skipped.
					if (!(item instanceof Element))continue;
					Element node = (Element) item;
					if (!highLightTag.equals(node.getTagName()))continue;
					HighLightInfo hli = new HighLightInfo();
					hli.pageType = mPageType;
					hli.pageNo = mPageNum;
					hli.mXmlParent = pageElement;
					// mXmlParent and mXmlSelf let the caller edit or remove this highlight through
					// the DOM methods above.
					hli.mXmlSelf = node;
					hli.noteType = AttributeParser.parseInt(node.getAttribute("NoteType"));
					hli.imgWidth= AttributeParser.parseInt(node.getAttribute("ImgWidth"));
					hli.imgHeight= AttributeParser.parseInt(node.getAttribute("ImgHeight"));
					hli.color= AttributeParser.parseInt(node.getAttribute("Color"));
					hli.noteText= node.getAttribute("NoteText");
					hli.startX = AttributeParser.parseValue(node.getAttribute("StartX"));
					hli.startY = AttributeParser.parseValue(node.getAttribute("StartY"));
					hli.endX = AttributeParser.parseValue(node.getAttribute("EndX"));
					hli.endY = AttributeParser.parseValue(node.getAttribute("EndY"));
					hlLists.add(hli);
				}
			}
		}
	}
	/**
	 * 创建新节点**/
	public Element createPageElement(String pageNumber,String type,String width,String height){
		// The element is returned unattached and callers must append it, as addHighLight does
		// under Notation; NUM is already raised here, so NUM 3 becomes 4.
		Element pageElement = document.createElement("Page");
		pageElement.setAttribute("Type", type);
		pageElement.setAttribute("PageNum", pageNumber);
		pageElement.setAttribute("Insert", "0");
		pageElement.setAttribute("Width",width);
		pageElement.setAttribute("Height",height);
		Element totalNode = (Element)document.getElementsByTagName("TotalPage").item(0);
		int len = Integer.parseInt(totalNode.getAttribute("NUM"));
		len++;
		totalNode.setAttribute("NUM",String.valueOf(len));
		return pageElement;
	}
	/**
	 * 填充高亮属性
	 * @param hli
	 * @param dateFormat
	 * @param child
	 * @param pageWidth
	 * @param pageHeight
	 */
	public final void fillHighLightAttributes(HighLightInfo hli,SimpleDateFormat dateFormat,Element child,String pageWidth,String pageHeight){
		// Positions, color and text are read from the note view at call time and written both to
		// the element and to hli, so the in-memory object matches the stored one.
		hli.mXmlSelf = child;
		PointF sp = noteView.getStartPos();
		float startX = sp.x;
		float startY = sp.y;
		child.setAttribute("StartX", String.valueOf(startX));
		child.setAttribute("StartY", String.valueOf(startY));
		hli.startX = startX;
		hli.startY = startY;

		PointF ep = noteView.getEndPos();
		float endX = ep.x;
		float endY = ep.y;
		child.setAttribute("EndX", String.valueOf(endX));
		child.setAttribute("EndY", String.valueOf(endY));
		hli.endX = endX;
		hli.endY = endY;

		child.setAttribute("ImgWidth", pageWidth);
		child.setAttribute("ImgHeight", pageHeight);
		int color = noteView.getColor();
		child.setAttribute("Color", String.valueOf(color));
		hli.color = color;
		// TipTxt prefers the selected text, falls back to the note text, and otherwise is empty;
		// either source is cut to 20 characters.
		String content = noteView.getSelectedText();
		if(content!=null){
			int max = 20;
			if(content.length()>max){
				content = content.substring(0, max);
			}
		}else{
			content = noteView.getNoteText();
			if(content!=null){
				int max = 20;
				if(content.length()>max){
					content = content.substring(0, max);
				}
			}else{
				content = "";
			}
		}
		child.setAttribute("TipTxt", content);
		// DateTime uses the shared pattern so getPageNotes can parse it back with the same format.
		child.setAttribute("DateTime", dateFormat.format(new Date()));
	}
	/**
	 * 获取Notation节点**/
	public Element getNotationElement(){
		// Returns null when there is no Notation element; addHighLight appends to the result
		// directly.
		NodeList list = document.getElementsByTagName("Notation");
		if(list==null||list.getLength()==0)return null;
		return (Element)list.item(0);
	}
	/**
	 * 遍历Page节点
	 * @return
	 */
	public List<Map<String,Object>> getPageNotes(){
		// Returns null only without a document; with one it returns a list, empty when there are
		// no pages.
		if(document==null)return null;
		List<Map<String,Object>> pageList = new ArrayList<Map<String,Object>>();
		NodeList pageNodes = document.getElementsByTagName("Page");
		if(pageNodes == null || pageNodes.getLength() == 0)return pageList;
		for(int i=0;i<pageNodes.getLength();i++){
			Element pageElement = (Element)pageNodes.item(i);
			String number = pageElement.getAttribute("PageNum");
			String type = pageElement.getAttribute("Type");
			float pageHeight= AttributeParser.parseInt(pageElement.getAttribute("Height"));
			// Pages with zero Height or an empty Type are skipped.
			if (pageHeight ==0f)continue;
			// zoomValue scales the page height to 103, so a Height of 1030 gives 0.1.
			float zoomValue = 103.0F /pageHeight;
			if(type==null||"".equals(type))continue;
			int pageType = Integer.parseInt(type);
			NodeList highNodes = pageElement.getChildNodes();
			if (highNodes == null || highNodes.getLength() == 0)continue;
			HashMap<String, Object> map = new HashMap<String, Object>();
			List<HighLightInfo> hlList = new ArrayList<HighLightInfo>();
			long datetime = 0;
			int len = highNodes.getLength();
			for (int j = 0; j < len; j++) {
				Node item = highNodes.item(j);
				if(!(item instanceof Element))continue;
				Element node = (Element) item;
				if(!highLightTag.equals(node.getTagName()))continue;
				HighLightInfo hli = new HighLightInfo();
				hli.mXmlParent = pageElement;
				hli.mXmlSelf = node;
				hli.noteType =AttributeParser.parseInt(node.getAttribute("NoteType"));
				hli.imgWidth = AttributeParser.parseInt(node.getAttribute("ImgWidth"));
				hli.imgHeight = AttributeParser.parseInt(node.getAttribute("ImgHeight"));
				hli.pageType = AttributeParser.parseInt(type);
				hli.pageNo = AttributeParser.parseInt(number);
				hli.tipText = node.getAttribute("TipTxt");
				// Unlike collectHighLights, coordinates and Color go through the standard parsers,
				// which throw on a missing or malformed value and end the whole call.
				hli.startX = Float.parseFloat(node.getAttribute("StartX"));
				hli.endX = Float.parseFloat(node.getAttribute("EndX"));
				hli.startY = Float.parseFloat(node.getAttribute("StartY"));
				hli.endY = Float.parseFloat(node.getAttribute("EndY"));
				hli.color = Integer.parseInt(node.getAttribute("Color"));
				try {
					// datetime keeps the latest DateTime on the page in milliseconds; an
					// unparsable date leaves hli.dateTime unset and the loop continues.
					long dt = dateFormat.parse(node.getAttribute("DateTime")).getTime();
					if(dt>datetime)datetime = dt;
					hli.dateTime = String.valueOf(dt);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Only type 2 notes carry NoteText into the result.
				if(hli.noteType==2){
					hli.noteText = node.getAttribute("NoteText");
				}
				hlList.add(hli);
			}
			// Map keys are pageNum (string), pageType (int), t_HIGH (highlight list), zoomValue
			// (float) and datetime (latest time in ms); a page without HighLight children leaves
			// the map empty and it is not added.
			if(hlList.size()>0){
				map.put("pageNum", number);
				map.put("pageType", pageType);
				map.put("t_HIGH", hlList);
				map.put("zoomValue", zoomValue);
				map.put("datetime", datetime);
			}
			if(map.size()>0){
				pageList.add(map);
			}
		}
		return pageList;
	}
	/**
	 * @return the publicDir
	 */
	public String getPublicDir() {
		return publicDir;
	}
	/**
	 * @param publicDir the publicDir to set
	 */
	public void setPublicDir(String publicDir) {
		// publicDir and homeFolder are only stored and returned here; no other method in this
		// class reads them.
		this.publicDir = publicDir;
	}
	/**
	 * @return the homeFolder
	 */
	public File getHomeFolder() {
		return homeFolder;
	}
	/**
	 * @param homeFolder the homeFolder to set
	 */
	public void setHomeFolder(File homeFolder) {
		this.homeFolder = homeFolder;
	}
}
