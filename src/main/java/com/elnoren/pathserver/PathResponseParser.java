/*
 * A SAX handler that builds one PathResponse from the path server's XML reply. Character data
 * collects in a shared buffer, which every end tag reads and clears, so each leaf element's text
 * lands in its matching field. Start tags supply link attributes and Reference entries, and these
 * set the start page and fill the page maps. Call getResponse after parsing; each document needs a
 * new parser because the response object is never replaced.
 */
package com.elnoren.pathserver;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class PathResponseParser extends DefaultHandler {
	private PathResponse response;
	private boolean hasError;
	private StringBuffer textBuffer;
	
	public PathResponseParser() {
		this.hasError = false;
		this.response = new PathResponse();
		this.textBuffer = new StringBuffer();
	}
	
	/**
	 * Returns at once for a null or empty type. Otherwise pagecount must parse as an int, so a
	 * missing or non-numeric pages attribute throws NumberFormatException. Types outside the six
	 * known ones add no entry.
	 */
	private void recordPage(String type, String pagecount) {
		
		if (type == null || type.length() == 0) {
			return;
		}
		
		int pageCount = Integer.parseInt(pagecount);
		// The map size is the next index, so entries are numbered 0, 1, 2 in arrival order.
		int pageIndex = response.pageType.size();
		
		
		if (type.equalsIgnoreCase("cover")) {
			this.response.pageType.put(pageIndex, 1);		
			response.pageInfo.put(1, pageCount);
		}
		if (type.equalsIgnoreCase("title-page")) {
			this.response.pageType.put(pageIndex, 2);
			response.pageInfo.put(2, pageCount);
		}
		if (type.equalsIgnoreCase("copyright-page")) {
			this.response.pageType.put(pageIndex, 3);
			response.pageInfo.put(3, pageCount);
		}
		if (type.equalsIgnoreCase("preface"))	{
			this.response.pageType.put(pageIndex, 4);
			response.pageInfo.put(4, pageCount);
		}
		if (type.equalsIgnoreCase("toc")) {
			this.response.pageType.put(pageIndex, 5);			
			response.pageInfo.put(5, pageCount);
		}
		if (type.equalsIgnoreCase("text")) {
			this.response.pageType.put(pageIndex, 6);			
			response.pageInfo.put(6, pageCount);
		}
		type.equalsIgnoreCase("att");
		type.equalsIgnoreCase("bac");
	}

	public PathResponse getResponse() {
		return this.response;
	}

	@Override
	public void characters(char ch[], int start, int length) {
		this.textBuffer.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void endElement(String namespaceURI, String localName, String qNAme)
			throws SAXException {
		// Line breaks and surrounding whitespace are removed before parsing.
		if (localName.equals("Code")) {
			String code = this.textBuffer.toString().replace("\n", "").trim();
			// Non-numeric text makes Integer.valueOf throw NumberFormatException out of the parse.
			int iCode = Integer.valueOf(code);
			this.response.setErrorCode(iCode);
		} else if (localName.equals("Message")) {
			// These text fields are stored untrimmed. The buffer is not cleared at start tags, so
			// a value includes any whitespace since the previous end tag.
			this.response.setErrorMsg(this.textBuffer.toString());
		} else if (localName.equals("Title")) {
			this.response.setBookName(this.textBuffer.toString());
		} else if (localName.equals("Creator")) {
			this.response.setAuthor(this.textBuffer.toString());
		} else if (localName.equals("SSID")) {
			this.response.setSSId(this.textBuffer.toString());
		} else if (localName.equals("Publisher")) {
			this.response.setPublisher(this.textBuffer.toString());
		} else if (localName.equals("Date")) {
			this.response.setPublishDate(this.textBuffer.toString());
		} else if (localName.equals("Pages")) {
			String page = this.textBuffer.toString().replace("\n", "").trim();
			int iPage = Integer.valueOf(page);
			this.response.setPages(iPage);
		} else if (localName.equals("MediaType")) {
			this.response.setMediaType(this.textBuffer.toString());
		} else if (localName.equals("Auth")) {
			this.response.setBookAuth(this.textBuffer.toString());
		}  

		// Clearing at every end tag, known or not, stops one element's text from leaking into the
		// next field.
		textBuffer.setLength(0);
	}

	@Override
	public void error(SAXParseException error) {
		error.getMessage();
	}

	@Override
	public void fatalError(SAXParseException error) {
		error.getMessage();
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (localName.equals("Error")) {
			this.hasError = true;
		} else if (localName.equals("Url")) {
			String attri = atts.getValue("herf");
			this.response.setBookUrl(attri);
		} else if (localName.equals("ZipUrl")) {
			String attri = atts.getValue("href");
			this.response.setPdzUrl(attri);
		} else if (localName.equals("Reference")) {

			// Stays 1 unless href is a zero-led .pdg name. For example, "000015.pdg" loses its
			// four-character extension, leaving "000015", which parses to 15. A value of 0 is
			// raised to 1, and non-digit text before .pdg throws NumberFormatException.
			int startPage = 1;
			String refrance_type = atts.getValue("Type");
			// A Reference without a Type attribute is passed on to recordPage, which ignores it.
			if (refrance_type != null && refrance_type.compareToIgnoreCase("text") == 0) {
				String shref = atts.getValue("href");

				if (shref != null && shref.length() > 0
						&& shref.startsWith("0") && shref.endsWith(".pdg")) {
					String simpleNumber = shref.substring(0,
							shref.length() - 4);
					if (simpleNumber != null && simpleNumber.length() > 0) {
						startPage = Integer.parseInt(simpleNumber);
						startPage = startPage > 0 ? startPage : 1;
					}
				}
				response.setStartPage(startPage);
			}
			
			String pages = atts.getValue("pages");
			recordPage(refrance_type, pages);
		}
	}

}
