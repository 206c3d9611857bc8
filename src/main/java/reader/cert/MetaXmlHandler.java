/*
 * A SAX handler: characters gathers text into textBuffer, and each closing element copies that
 * text into the matching BookMeta field. Element names match case-insensitively, and unknown
 * elements are ignored.
 */
package reader.cert;

import android.text.TextUtils;

import com.elnoren.reader.pdz.document.BookMeta;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a book's metadata XML into a BookMeta: one element a field (ssid, title, author,
 * publisher, publishdate, pagenum), the text of the element its value.
 */
public class MetaXmlHandler extends DefaultHandler {
	public BookMeta bookMeta = new BookMeta();
	public StringBuffer textBuffer = new StringBuffer();

	public BookMeta getBookMeta() {
		return this.bookMeta;
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
		throws SAXException {
		String name = TextUtils.isEmpty(localName) ? qName : localName;
		// Trimming drops the whitespace and indentation around values.
		String text = this.textBuffer.toString().trim();
		if (name.equalsIgnoreCase("ssid")) {
			this.bookMeta.ssid = text;
		} else if (name.equalsIgnoreCase("title")) {
			this.bookMeta.title = text;
		} else if (name.equalsIgnoreCase("author")) {
			this.bookMeta.author = text;
		} else if (name.equalsIgnoreCase("publisher")) {
			this.bookMeta.publisher = text;
		} else if (name.equalsIgnoreCase("publishdate")) {
			this.bookMeta.publishdate = text;
		} else if (name.equalsIgnoreCase("pagenum")) {
			// A non-integer pagenum throws NumberFormatException out of the handler and stops the
			// parse.
			this.bookMeta.pageNum = Integer.parseInt(text);
		}
		// Clearing the buffer at every end tag means text seen before a child element closed is
		// not carried into the next value.
		this.textBuffer.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		this.textBuffer.append(ch, start, length);
	}
}
