/*
 * Collects one certificate from a SAX parse into a BookCertJC. startElement clears the shared text
 * buffer and reads the permission attribute of copy, print, download and spread elements.
 * characters appends element text to that buffer, and endElement hands the buffered text to the
 * BookCertJC setter that matches the closing element's local name. One handler fills one cert, so
 * parsing a second document with the same handler writes into the same object. Matching uses
 * localName, which a parser that is not namespace-aware may leave empty; then no element matches.
 */
package app.book;

import com.elnoren.core.util.StringUtils2;
import com.elnoren.document.BookCertJC;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class CertXmlHandler extends DefaultHandler {
	
	/**
	 * Public, and returned as-is by getCert, so callers read the very object the callbacks fill.
	 */
	public BookCertJC cert = new BookCertJC();

    /**
     * Shared by the three element callbacks. characters may be called several times for one
     * element, so its pieces are appended rather than assigned.
     */
    public StringBuffer text = new StringBuffer();
    
    public BookCertJC getCert () {
    	return this.cert;
    }
    
    @Override  
    public void characters(char[] ch, int start, int length) {  
        text.append(ch, start, length);  
    }  
    
    @Override  
    public void endDocument() throws SAXException {  
    }  

    @Override  
    public void endElement(String uri, String localName, String name)  
            throws SAXException {  
        if (localName.equals("expdate")) {  
        	cert.setCertExpdate(text.toString());
        } else if (localName.equals("username")) {  
        	cert.setUserName(text.toString());
        } else if (localName.equals("userid")) {  
        	cert.setUserId(text.toString());
        } else if (localName.equals("createdate")) {  
        	cert.setCreateDate(text.toString());
        } else if (localName.equals("ssid")) {  
            cert.setSsid(text.toString());
        } else if (localName.equals("key")) {  
            cert.setBookKey(text.toString());
        } else if (localName.equals("auth")) {  
            cert.setAuth(text.toString());
        } else if (localName.equals("reserve")) {  
            cert.setReserve(text.toString());
        } else if (localName.equals("availabletime")) {
            String value = text.toString();
            if(value != null && !StringUtils2.isEmpty(value)) {
                cert.setAvailableTime(Integer.valueOf(value));
            }
        } else if (localName.equals("encrypt")) {
        	String value = text.toString();
            if(value != null && !StringUtils2.isEmpty(value)) {
            	cert.setEncrypt(Integer.valueOf(value));
            }
        } else if (localName.equals("binddingtype")) {
        	String value = text.toString();
            if(value != null && !StringUtils2.isEmpty(value)) {
            	cert.setBinddingType(Integer.valueOf(value));
            }
        }

        // Reset after every closing tag, matched or not, so text from one element never leaks into
        // the next; whitespace before a start tag is also dropped when that tag opens.
        text.setLength(0); //将之前的字符全部清空  
    }  

    @Override  
    public void error(SAXParseException e) {  
    }  

    /**
     * DefaultHandler's own version throws e; this one returns without throwing.
     */
    @Override  
    public void fatalError(SAXParseException e) {  
    }  

    @Override  
    public void startDocument() throws SAXException {  
    }  

    @Override  
    public void startElement(String uri, String localName, String name,  
            Attributes attributes) throws SAXException {  
        // Because of this reset, an element that wraps child elements ends with only the text
        // after its last child.
        text.setLength(0);
        if (localName.equals("copy")) {  
        	String value = attributes.getValue("permission");
            if(value != null && !StringUtils2.isEmpty(value)) {
                cert.setCopyPermission(Integer.valueOf(value));
            }
        } else if (localName.equals("print")) {  
        	String value = attributes.getValue("permission");
        	if(value != null && !StringUtils2.isEmpty(value)) {
        		cert.setPrintPermission(Integer.valueOf(value));
        	}
        	
        } else if (localName.equals("download")) {  
        	String value = attributes.getValue("permission");
            if(value != null && !StringUtils2.isEmpty(value)) {
                cert.setDownloadPermission(Integer.valueOf(value));
            }
        } else if (localName.equals("spread")) {
        	String value = attributes.getValue("permission");
            if(value != null && !StringUtils2.isEmpty(value)) {
                cert.setSpreadPermission(Integer.valueOf(value));
            }
        }
    }
}
