/*
 * Extracts book metadata XML from the pdg or pdz parsers and turns it into a Book through a SAX
 * parse with BookMetaHandler. Both parse methods switch off external entities and external DTD
 * loading on the reader before parsing, and both return null on any exception instead of throwing.
 */
package com.elnoren.bookshelf.imports;

import com.elnoren.android.log.LogFacade;
import com.elnoren.document.Book;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.pdzParser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import app.book.BookMetaHandler;

public class BookMetaParser {
	/**
	 * parseMetaData reads from pdgParser when this is 1, and from pdzParser for any other value,
	 * including the default 0.
	 */
	public int parserType;
	public PdgParserEx pdgParser = new PdgParserEx();
	public pdzParser pdzParser = new pdzParser();

	/**
	 * Features the reader does not support are skipped one by one, so one failure does not stop
	 * the rest. The resolver returns an empty stream, so any remaining external reference resolves
	 * to no content.
	 */
	private static void disableExternalEntities(XMLReader xr) {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				xr.setFeature(feature, false);
			} catch (SAXException ignored) {
			}
		}
		xr.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new ByteArrayInputStream(new byte[0]));
			}
		});
	}

	/**
	 * A null metadata string fails at getBytes inside the try, so it yields null just like
	 * malformed XML.
	 */
	public Book parseMetaData() {
		String metaData = "";
		if (parserType == 1)
			metaData = pdgParser.getMetaData();
		else
			metaData = pdzParser.getMetaData();

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xr = parser.getXMLReader();
			disableExternalEntities(xr);

			BookMetaHandler handler = new BookMetaHandler();
			xr.setContentHandler(handler);

			xr.parse(new InputSource(new ByteArrayInputStream(
					metaData.getBytes())));
			Book book = new Book();

			book = handler.getBook();
			if (book != null)
				return book;
		} catch (Exception ex) {
			return null;
		}

		return null;
	}

	/**
	 * Always reads through pdgParser.getMetaDataEx, whatever parserType holds. Metadata shorter
	 * than 4 characters is rejected before parsing.
	 */
	public Book parseBookFromPath(String sPdzPath) {
		String metaData = pdgParser.getMetaDataEx(sPdzPath);

		if (metaData == null || metaData.length() < 4)
			return null;

		Book book = new Book();

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xr = parser.getXMLReader();
			disableExternalEntities(xr);

			BookMetaHandler handler = new BookMetaHandler();
			xr.setContentHandler(handler);

			// getBytes uses the platform default charset, so the XML is decoded from those bytes.
			xr.parse(new InputSource(new ByteArrayInputStream(
					metaData.getBytes())));

			book = handler.getBook();
		} catch (Exception ex) {
			LogFacade.createWriter().v("Sys.out", "解析出错", ex);
			return null;
		}

		if (book != null)
			return book;
		return null;
	}

	public void release(String did) {
	}
}
