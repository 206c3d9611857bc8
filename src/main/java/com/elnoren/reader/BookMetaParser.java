/*
 * Turns a book's XML metadata into a Book using a SAX parser and BookMetaHandler. parseMetaData
 * reads the text from whichever held parser parserType selects, while parseBookFromPath has the
 * PDG parser read it from a file path. Both return null when parsing throws or the handler yields
 * no book.
 */
package com.elnoren.reader;

import com.elnoren.android.log.LogFacade;
import com.elnoren.document.Book;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.pdzParser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.book.BookMetaHandler;

public class BookMetaParser {
	
	/**
	 * Only 1 selects pdgParser; any other value, including the default 0, selects pdzParser.
	 */
	public int parserType;
	public PdgParserEx pdgParser = new PdgParserEx();
	public pdzParser pdzParser = new pdzParser();
	
	public Book parseMetaData() {
		String metaData = "";
		// 1 为 PDG 格式
		if (parserType == 1) {
			// No path is passed here, so the result depends on what the chosen parser instance
			// already holds; the getters below return these same instances.
			metaData = pdgParser.getMetaData();
		} else {
			metaData = pdzParser.getMetaData();
		}
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();		
			SAXParser parser = factory.newSAXParser();		
			XMLReader reader = parser.getXMLReader();
			// Both external entity features are switched off, so entity declarations in the
			// metadata do not pull in outside content.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			BookMetaHandler bookMetaHandler = new BookMetaHandler();
			reader.setContentHandler(bookMetaHandler);
			// getBytes encodes the string with the platform default charset before it is handed to
			// the parser.
			InputSource is = new InputSource(new ByteArrayInputStream(metaData.getBytes()));
			reader.parse(is);
			Book book = new Book();
			book = bookMetaHandler.getBook();
			if (book != null) {
				return book;
			}
		} catch (Exception e) {}
		return null;
	}
	
	public Book parseBookFromPath(String path) {
		String metaData = null;
		metaData = pdgParser.getMetaDataEx(path);
		// Metadata shorter than four characters is treated as absent, and parsing is skipped.
		if (metaData == null || metaData.length() < 4) {
			return null;
		}
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			BookMetaHandler bookMetaHandler = new BookMetaHandler();
			reader.setContentHandler(bookMetaHandler);
			InputSource is = new InputSource(new ByteArrayInputStream(metaData.getBytes()));
			reader.parse(is);
			Book book = new Book();
			book = bookMetaHandler.getBook();
			if (book != null) {
				return book;
			}
		} catch (Exception e) {
			LogFacade.createWriter().verbose("Sys.out", "解析出错", e);
			return null;
		}
		return null;
	}
	
	public void releaseDocument(String did) {}

	public PdgParserEx getPdgParser() {
		return pdgParser;
	}

	public pdzParser getPdzParser() {
		return pdzParser;
	}
	
}
