package reader.cert;

import android.text.TextUtils;

import app.book3.PermissionInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
* Cert XML内容文档解析器
*/
public class CertXmlHandler extends DefaultHandler {
	public PermissionInfo certInfo;
	/**
	 * Character data from every element goes into this one buffer; endElement clears it.
	 */
	public StringBuffer textBuffer;
	
	public CertXmlHandler() {
		this.certInfo = new PermissionInfo();
		this.textBuffer = new StringBuffer();
	}
	
	public PermissionInfo getCertInfo() {
		return this.certInfo;
	}
	
	/**
	 * 接收文档的开始的通知。
	 * @throws SAXException 任何 SAX 异常，可能封装一个另一个异常
	 * @see org.xml.sax.ContentHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException {
	}

	/**
	 * 文档结尾的提示。
	 * @throws SAXException 任何 SAX 异常，可能封装一个另一个异常
	 * @see org.xml.sax.ContentHandler#endDocument()
	 */
	@Override
	public void endDocument() throws SAXException {
	}
	
	/**
	 * 接收元素开头的通知。
	 * @param namespaceURI 命名空间 URI
	 * @param localName 元素本地名称（如果没进行命名空间处理，就是空字符串）
	 * @param qName  限定名（有前缀），如果限定名不可用，就是空字符串
	 * @param atts 连接到元素上的属性。如果此类元素没属性，它将是空的属性列表
	 * @throws SAXException 任何SAX异常，可能封装其它异常
	 * @see org.xml.sax.ContentHandler#startElement(String,String,String,org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
		throws SAXException {
		// copy
		if (localName.equals("copy")) {
			// Numeric attributes are parsed with Integer.valueOf; a value that is not a number
			// throws NumberFormatException, and the parse is aborted.
			String temp = atts.getValue("permission");
			if ((temp != null) && (!TextUtils.isEmpty(temp))) {
				this.certInfo.setCopyPermission(Integer.valueOf(temp));
			}
		}
		// print
		else if (localName.equals("print")) {
			String temp = atts.getValue("permission");
			if ((temp != null) && (!TextUtils.isEmpty(temp))) {
				this.certInfo.setPrintPermission(Integer.valueOf(temp));
			}
		}
		// download
		else if (localName.equals("download")) {
			String temp = atts.getValue("permission");
			if ((temp != null) && (!TextUtils.isEmpty(temp))) {
				this.certInfo.setDownloadPermission(Integer.valueOf(temp));
			}
		}
		else if (localName.equals("spread")) {
			String temp = atts.getValue("permission");
			if ((temp != null) && (!TextUtils.isEmpty(temp))) {
				this.certInfo.setSpreadPermission(Integer.valueOf(temp));
			}
		}
	}

	/**
	 * 接收元素结尾的通知。
	 * @param namespaceURI 命名空间 URI
	 * @param localName 元素的本地名称（没有进行命名空间处理，就是空字符串）
	 * @param qName 限定名（有前缀），如果限定名不可用，就是空字符串
	 * @throws SAXException 任何 SAX 异常，可能封装一个另一个异常
	 * @see org.xml.sax.ContentHandler#endElement(String,String,String)
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
		throws SAXException {
		// expdate
		if (localName.equals("expdate")) {
			// Text values are stored exactly as received, with no trimming, so whitespace inside
			// the element becomes part of the value that checkAuthCode signs.
			this.certInfo.setCertExpdate(this.textBuffer.toString());
		}
		// username
		else if (localName.equals("username")) {
			this.certInfo.setUserName(this.textBuffer.toString());
		}
		// userid
		else if (localName.equals("userid")) {
			this.certInfo.setUserId(this.textBuffer.toString());
		}
		// createdate
		else if (localName.equals("createdate")) {
			this.certInfo.setCreateDate(this.textBuffer.toString());
		}
		// ssid
		else if (localName.equals("ssid")) {
			this.certInfo.setSsid(this.textBuffer.toString());
		}
		// key
		else if (localName.equals("key")) {
			this.certInfo.setBookKey(this.textBuffer.toString());
		}
		// auth
		else if (localName.equals("auth")) {
			this.certInfo.setAuth(this.textBuffer.toString());
		}
		// reserve
		else if (localName.equals("reserve")) {
			this.certInfo.setReserve(this.textBuffer.toString());
		}
		// availabletime
		else if (localName.equals("availabletime")) {
			String temp = this.textBuffer.toString();
			// An empty element leaves the previous numeric value in place instead of setting zero.
			if ((temp != null) && (!TextUtils.isEmpty(temp))) {
				this.certInfo.setAvailableTime(Integer.valueOf(temp));
			}
		}
		// encrypt
		else if (localName.equals("encrypt")) {
			String temp = this.textBuffer.toString();
			if ((temp != null) && (!TextUtils.isEmpty(temp))) {
				this.certInfo.setEncrypt(Integer.valueOf(temp));
			}
		}
		// BinddingType
		else if (localName.equals("binddingtype")) {
			String temp = this.textBuffer.toString();
			if ((temp != null) && (!TextUtils.isEmpty(temp))) {
				this.certInfo.setBinddingType(Integer.valueOf(temp));
			}
		}
		// The buffer is cleared at every element end, not only for known names, so text from one
		// element does not carry into the next.
		this.textBuffer.setLength(0);
	}

	/**
	 * 接收元素内容字符数据的通知。
	 * @param ch 来自 XML 文档的字符 
	 * @param start ch 数组中的开始位置
	 * @param length 要写入的字符个数
	 * @see org.xml.sax.ContentHandler#characters(char[],int,int)
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may deliver one text node across several calls, so the chunks are appended rather
		// than assigned.
		this.textBuffer.append(ch, start, length);
	}
	
	/**
	 * 接收可恢复错误的通知。
	 * @param e 错误信息
	 * @see org.xml.sax.ErrorHandler#error(SAXParseException)
	 */
	public void error(SAXParseException e) {
	}

	/**
	 * 接收致命错误的通知。
	 * @param e 错误信息
	 * @see org.xml.sax.ErrorHandler#fatalError(SAXParseException)
	 */
	public void fatalError(SAXParseException e) {
	}
}
