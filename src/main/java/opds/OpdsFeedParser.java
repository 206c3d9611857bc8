/*
 * Works as a SAX handler that turns an OPDS Atom feed into a list of OpdsEntry objects and also
 * collects feed-level data: title, subtitle, next-page link and search URLs. Elements before the
 * first entry count as feed level; the inFeed flag turns on at that first entry. startElement
 * records the current tag and creates entries and links, characters appends text to the field that
 * the tag and the name/content flags select, and endElement commits finished links and entries.
 * Relative hrefs are resolved through OpdsUtils against OpdsFeed.basePath, so that must be set
 * before parsing.
 */
package opds;

import com.gartetor.bookstore.util.Link;
import app.book.BookProviderUris;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX-based parser for OPDS atom feeds
 */
public class OpdsFeedParser extends DefaultHandler {

    public static final String TAG_FEED = "feed";
    public static final String TAG_LINK = "link";
    public static final String TAG_TITLE = "title";
    public static final String TAG_ENTRY = "entry";
    public static final String TAG_AUTHOR = "author";
    public static final String TAG_CONTENT = "content";
    public static final String TAG_SUMMARY = "summary";
    public static final String TAG_ISSUED = "issued";
    public static final String TAG_PUBLISHER = "publisher";

    public List<OpdsEntry> entries;
    public String searchUrl;
    public String openSearchUrl;
    public String subtitle;
    public Link nextLink;
    /**
     * False until the first entry starts, and set back to false only when a feed element starts.
     * It decides whether links and titles belong to the feed or to an entry.
     */
    public boolean inFeed = false;
    public String title;
    public String summary;
    public boolean inName;
    public boolean inContent;
    public OpdsEntry currentEntry = null;
    public List<Link> entryLinks;
    public Link currentLink = null;
    public Link pendingLink = null;
    /**
     * Holds the most recently started element and is never cleared on close, so text after a
     * closing tag, such as indentation, is still matched to that tag; trimming entry titles and
     * authors on commit removes such whitespace.
     */
    public String currentTag = null;
    public boolean firstPage;
    /**
     * Reset for each entry; together with hasEpub it ranks download formats so that a later,
     * lower-ranked link cannot replace the one already chosen.
     */
    public boolean hasAcquisition = false;
    public boolean hasEpub = false;

    public OpdsFeedParser(boolean isfirst) {
        entries = null;
        currentEntry = null;
        currentLink = null;
        pendingLink = null;
        currentTag = null;
        title = "";
        subtitle = "";
        summary = "";
        firstPage = isfirst;
    }

    public List<OpdsEntry> getEntries() {
        return entries;
    }

    public Link getNextLink() {
        return nextLink;
    }

    public String getOpenSearchUrl() {
        return openSearchUrl;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // A SAX parser may split one element's text over several calls, so every field appends
        // rather than assigns.
        String cdata = new String(ch, start, length);
        if (currentTag.equals(TAG_TITLE)) {
            if (!inFeed) {
                title += cdata;
            } else if (currentEntry != null) {
                currentEntry.title += cdata;
            }
        }
        // Text inside name goes to the author and text inside content goes to the description;
        // both flags are set only once entries have started.
        if (inName) {
            currentEntry.author += cdata;
        }
        if (inContent) {
            currentEntry.description += cdata;
        }
        // One summary buffer serves both the feed and each entry; it is cleared at every entry
        // start and read when the entry closes.
        if (currentTag.equals(TAG_SUMMARY)) {
            summary += cdata;
        }
        if (currentTag.equals(TAG_ISSUED) && currentEntry != null) {
            currentEntry.issued += cdata;
        }
        if (currentTag.equals(TAG_PUBLISHER) && currentEntry != null) {
            currentEntry.publisher += cdata;
        }
        if (currentTag.equals("subtitle")) {
            subtitle += cdata;
        }
    }

    public String getTitle() {
        return title;
    }

    public boolean getFirstPage() {
        return firstPage;
    }

    public void setEntries(List<OpdsEntry> entrys) {
        this.entries = entrys;
    }

    public void setFirstPage(boolean isFirst) {
        this.firstPage = isFirst;
    }

    public void setNextLink(Link nextlink) {
        this.nextLink = nextlink;
    }

    public void setOpenSearchUrl(String openserachUrl) {
        this.openSearchUrl = openserachUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String xml_title) {
        this.title = xml_title;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // An entry with no chosen link is not added, and currentEntry stays in place until the
        // next entry start replaces it.
        if (localName.equals(TAG_ENTRY) && currentEntry != null && currentEntry.getLink() != null) {
            currentEntry.author = currentEntry.author.trim();
            currentEntry.title = currentEntry.title.trim();
            // A summary stands in for a short description: with the summary 'A fine long story'
            // (17 chars) and an empty description, the description becomes the summary. A
            // description of 10 or more chars is kept.
            if (summary.length() > 10 && currentEntry.description.length() < 10) {
                currentEntry.description = summary;
            }
            entries.add(currentEntry);
            currentEntry = null;
        } else if (localName.equals(TAG_LINK) && !inFeed && pendingLink != null) {
            if (pendingLink.linkrel.equals("next")) {
                nextLink = pendingLink;
            } else if (pendingLink.linkrel.equals("search")) {
                if (pendingLink.linktype
                        .contains("application/opensearchdescription+xml")) {
                    openSearchUrl = pendingLink.linkhref;
                } else {
                    searchUrl = pendingLink.linkhref;
                }
            }
            pendingLink = null;
        } else if (localName.equals(TAG_LINK) && inFeed) {
            // Entry links are tested in order: navigation links are listed, images become the
            // cover, and the rest compete for the download link.
            if (currentLink != null && currentEntry != null) {
                if (OpdsUtils.isEntryLink(currentLink)) {
                    currentEntry.links.add(currentLink);
                } else if (OpdsUtils.isImageLink(currentLink)) {
                    currentEntry.setCoverLink(currentLink);
                } else {
                    // Epub always wins; pdf and txt win unless an epub was seen; atom, signup
                    // (only with syncEnabled) and plain acquisition links fill only an empty slot.
                    // With pdf then epub, the epub replaces the pdf; with epub then pdf, the pdf
                    // is skipped; with pdf then txt, the txt ends up chosen.
                    if (currentLink.linkrel.equals("alternate")) {
                        // alternate links are ignored
                    } else if (OpdsUtils.isEpubLink(currentLink)) {
                        // give top priority to epub ebooks
                        currentEntry.setLink(currentLink);
                        hasEpub = true;
                        hasAcquisition = true;
                    } else if (OpdsUtils.isPdfLink(currentLink) && !hasEpub) {
                        currentEntry.setLink(currentLink);
                        hasAcquisition = true;
                    } else if (OpdsUtils.isTxtLink(currentLink) && !hasEpub) {
                        currentEntry.setLink(currentLink);
                        hasAcquisition = true;
                    } else if (OpdsUtils.isAtomLink(currentLink) && !hasAcquisition) {
                        // an atom link is only taken if no other format link was found before
                        currentEntry.setLink(currentLink);
                        hasAcquisition = true;
                    } else if (OpdsUtils.isSignupLink(currentLink) && !hasAcquisition && BookProviderUris.syncEnabled) {
                        currentEntry.setLink(currentLink);
                        hasAcquisition = true;
                    } else if (!hasAcquisition && currentLink.linkrel.contains("http://opds-spec.org/acquisition")) {
                        currentEntry.setLink(currentLink);
                    }
                }
            }
            currentLink = null;
        } else if (localName.equals("name") && inFeed) {
            inName = false;
        } else if (localName.equals("content") && inFeed) {
            inContent = false;
        }
    }

    @Override
    public void startDocument() throws SAXException {
        entries = new ArrayList<OpdsEntry>();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {

        // Missing attributes default to a single space rather than null, so the string tests here
        // and in OpdsUtils can run on them.
        String type = " ";
        String rel = " ";
        String href = " ";
        String title = " ";
        if (localName.equals(TAG_FEED)) {
            inFeed = false;
        } else if (localName.equals(TAG_ENTRY)) {
            if (!inFeed) {
                inFeed = true;
            }
            // Summary and format-ranking state are reset so nothing carries over from the previous
            // entry.
            summary = "";
            currentEntry = new OpdsEntry();
            entryLinks = new ArrayList<Link>();
            hasAcquisition = false;
            hasEpub = false;
        } else if (localName.equals("name") && inFeed) {
            inName = true;
        } else if (localName.equals("content") && inFeed) {
            inContent = true;
        } else if (localName.equals(TAG_LINK)) {
            type = attributes.getValue("type") != null ? attributes
                    .getValue("type") : type;
            rel = attributes.getValue("rel") != null ? attributes
                    .getValue("rel") : rel;
            href = attributes.getValue("href") != null ? attributes
                    .getValue("href") : href;
            title = attributes.getValue("title") != null ? attributes
                    .getValue("title") : title;
            if (!href.startsWith("http")) {
                if (href.startsWith("/")) {
                    href = OpdsUtils.getHostUrl() + href;
                } else {
                    href = OpdsUtils.getBaseDirUrl() + "/" + href;
                }
            }
            if (!inFeed) {
                // feed level
                if (rel.equals("next") && type.contains("application/atom+xml")) {
                    pendingLink = new Link(href, type, rel);
                } else if (rel.equals("search") && firstPage) {
                    pendingLink = new Link(href, type, rel);
                } else if (href.equals("search") && firstPage) {
                    pendingLink = new Link(href, type, rel);
                }
            } else {
                // entry level
                currentLink = new Link();
                currentLink.setLinkhref(href);
                currentLink.setLinkrel(rel);
                currentLink.setLinktype(type);
                currentLink.setTitle(title);
            }
        }
        currentTag = localName;
    }
}
