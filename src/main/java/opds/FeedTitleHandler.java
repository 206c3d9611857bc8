package opds;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an OpenSearch description: the search URL is the template of its Url element, the Atom
 * one when there are several.
 */
public class FeedTitleHandler extends DefaultHandler {

    public String searchUrl;
    public boolean atomFound;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = localName != null && localName.length() > 0 ? localName : qName;
        if (!"Url".equalsIgnoreCase(name)) {
            return;
        }
        String template = attributes.getValue("template");
        if (template == null || atomFound) {
            return;
        }
        String type = attributes.getValue("type");
        if (type != null && type.contains("atom")) {
            atomFound = true;
            searchUrl = template;
        } else if (searchUrl == null) {
            searchUrl = template;
        }
    }

    public String getSearchUrl() {
        return searchUrl;
    }
}
