package reader.cert;

import android.text.TextUtils;

import app.book3.LicenseInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a book certificate (the same XML CertXmlHandler reads) into a LicenseInfo: the book key
 * the reader hands to the parser, the auth and reserve strings, the expiry date, the user, and
 * the copy/print permissions given as the permission attribute of copy and print.
 */
public class CertXmlHandler2 extends DefaultHandler {
	public LicenseInfo licenseInfo = new LicenseInfo();
	public StringBuffer textBuffer = new StringBuffer();

	public LicenseInfo getLicenseInfo() {
		return this.licenseInfo;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
		throws SAXException {
		String name = TextUtils.isEmpty(localName) ? qName : localName;
		String temp = atts.getValue("permission");
		if (TextUtils.isEmpty(temp)) {
			return;
		}
		if (name.equals("copy")) {
			this.licenseInfo.setCanCopy(Integer.valueOf(temp));
		} else if (name.equals("print")) {
			this.licenseInfo.setCanPrint(Integer.valueOf(temp));
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
		throws SAXException {
		String name = TextUtils.isEmpty(localName) ? qName : localName;
		String text = this.textBuffer.toString();
		if (name.equals("expdate")) {
			this.licenseInfo.setCertExpdate(text);
		} else if (name.equals("username")) {
			this.licenseInfo.setUserName(text);
		} else if (name.equals("userid")) {
			this.licenseInfo.setUserAccount(text);
		} else if (name.equals("key")) {
			this.licenseInfo.setBookKey(text);
		} else if (name.equals("auth")) {
			this.licenseInfo.setAuth(text);
		} else if (name.equals("reserve")) {
			this.licenseInfo.setReserve(text);
		}
		this.textBuffer.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		this.textBuffer.append(ch, start, length);
	}
}
