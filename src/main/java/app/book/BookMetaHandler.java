package app.book;

import android.text.TextUtils;

import com.elnoren.document.Book;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a book's metadata XML (the one MetaXmlHandler reads into a BookMeta) into a Book: one
 * element a field (ssid, title, author, publisher, publishdate, pagenum), the text of the
 * element its value.
 */
public class BookMetaHandler extends DefaultHandler {
	public Book book = new Book();
	public StringBuffer textBuffer = new StringBuffer();

	public Book getBook() {
		return this.book;
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
		throws SAXException {
		String name = TextUtils.isEmpty(localName) ? qName : localName;
		String text = this.textBuffer.toString().trim();
		if (name.equalsIgnoreCase("ssid")) {
			this.book.setSsid(text);
		} else if (name.equalsIgnoreCase("title")) {
			this.book.setTitle(text);
		} else if (name.equalsIgnoreCase("author")) {
			this.book.setAuthor(text);
		} else if (name.equalsIgnoreCase("publisher")) {
			this.book.setPublisher(text);
		} else if (name.equalsIgnoreCase("publishdate")) {
			this.book.setPublishdate(text);
		} else if (name.equalsIgnoreCase("pagenum")) {
			this.book.setPageNum(Integer.parseInt(text));
		}
		this.textBuffer.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		this.textBuffer.append(ch, start, length);
	}
}
