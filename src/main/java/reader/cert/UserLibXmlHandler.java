package reader.cert;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

import app.book3.IntPair;

/**
 * Reads the user's library info (the libraries a bound book may be read in) into pairs: each lib
 * element's id attribute as first and its bindnum attribute (the bindings it allows) as second,
 * in document order.
 */
public class UserLibXmlHandler extends DefaultHandler {
	public ArrayList<IntPair> items = new ArrayList<IntPair>();

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
		throws SAXException {
		String name = TextUtils.isEmpty(localName) ? qName : localName;
		if (!name.equals("lib")) {
			return;
		}
		IntPair pair = new IntPair();
		pair.first = Integer.parseInt(atts.getValue("id"));
		pair.second = Integer.parseInt(atts.getValue("bindnum"));
		items.add(pair);
	}
}
