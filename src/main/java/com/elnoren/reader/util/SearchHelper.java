package com.elnoren.reader.util;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The user's own web search links for selected text, read from search_links.xml in the app's
 * files folder: one {@code <link linkTitle=".." linkHref="..%s.." linkEcode=".."/>} element a link.
 * Without that file the constructor throws FileNotFoundException and the reader offers its
 * built-in search sites instead.
 */
public class SearchHelper {
    public static final String CONFIG_FILE = "search_links.xml";

    /** Link titles in file order. */
    public final LinkedList<String> urls = new LinkedList<>();
    /** Per link title, its attributes (linkHref, linkEcode ...). */
    public final Map<String, Map<String, String>> linkConfigs = new HashMap<>();

    public SearchHelper(Context context) throws FileNotFoundException, IOException {
        File file = new File(context.getFilesDir(), CONFIG_FILE);
        InputStream in = new FileInputStream(file);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "link".equals(parser.getName())) {
                    Map<String, String> config = new HashMap<>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        config.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    String title = config.get("linkTitle");
                    if (title != null && !linkConfigs.containsKey(title)) {
                        urls.add(title);
                        linkConfigs.put(title, config);
                    }
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    public int getResultCount() {
        return urls.size();
    }

    public LinkedList<String> getUrls() {
        return urls;
    }

    /** The attribute {@code key} of the link named {@code linkTitle}; null when either is unknown. */
    public String getLinkConfig(String linkTitle, String key) {
        Map<String, String> config = linkConfigs.get(linkTitle);
        return config == null ? null : config.get(key);
    }
}
