package opds;

import com.gartetor.bookstore.util.Link;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import com.elnoren.android.log.LogFacade;

/**
 * 
 * A opds feed object.
 * 
 * A feed contains a list of entries(can be book or an other catalog).
 * 
 *
 */
public class OpdsFeed{
	//base path, also the feed path.(e.g. http://192.168.1.100/catalog)
	public static String basePath;
	//list of entries
	public List<OpdsEntry> entries = new ArrayList<OpdsEntry>();
	//url of next page
	public Link nextPage;
	//url of opensearch description file
	public String catalogUrl;
	//url of search api
	public String searchUrl;
	
	public String title;
	public String subtitle;
	
	public List<OpdsEntry> getEntries() {
		return entries;
	}

	public void setEntries(List<OpdsEntry> entries) {
		this.entries = entries;
	}
	
	public Link getNextPage() {
		return nextPage;
	}

	public void setNextPage(Link nextPage) {
		this.nextPage = nextPage;
	}
	
	public String getBasePath() {
		return basePath;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	/**
	 * reinit search url property
	 * @param searchUrl
	 */
	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}
	
	public String getSearchUrl() {
		return searchUrl;
	}
	
	// parses the opensearch description file at catalogUrl
	public String fetchTitle() {
		// Stays null when catalogUrl is null, the stream cannot be opened, or parsing fails; every
		// exception is caught here.
		String title = null;
		if (catalogUrl != null) {
			SAXParserFactory factory = newParserFactory();
	
		    try {
		    	SAXParser parser = factory.newSAXParser();
		    	FeedTitleHandler handler = new FeedTitleHandler();
				
		    	InputStream is = OpdsUtils.openStream(catalogUrl);
		    	if (is != null) {
		    		try {
		    			parser.parse(is, handler);
		    			// The result is the search URL found in the description file, even though the
		    			// method and variable say title; parseStream stores it as searchUrl.
		    			title = handler.getSearchUrl();
		    		} finally {
		    			is.close();
		    		}
		    	}
		    } catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return title;
	}
		
	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	// parser factory that does not load external entities
	private static SAXParserFactory newParserFactory() {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The handlers match on local names, which a parser reports only when namespace aware.
		factory.setNamespaceAware(true);
		try {
			// Turning off external entities keeps a feed from making the parser fetch or read
			// resources named in its DTD.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// features not supported by this parser; its defaults stay
		}
		return factory;
	}

	/*
	 * 解析XML
	 */
	public void parseStream(InputStream is, boolean force) {
		List<OpdsEntry> entries = null;
	    if (force) {
	    	// A forced parse drops the old catalog and search URLs so that values from a previous
	    	// feed cannot survive into this one.
	    	catalogUrl = null;
	    	searchUrl = null;
	    }
	    if (nextPage != null) {
	    	// Cleared before parsing so a failed or empty parse never leaves the previous feed's
	    	// next page in place.
	    	nextPage = null;
	    }
		
		SAXParserFactory factory = newParserFactory();

	    try {
	    	SAXParser parser = factory.newSAXParser();
	    	OpdsFeedParser handler = new OpdsFeedParser(force);
            parser.parse(is, handler);
	    	
            entries = handler.getEntries();
            // Next page, URLs and titles are taken only when the feed has at least one entry; an
            // empty feed keeps the cleared nextPage and the old title and subtitle.
            if (entries != null && !entries.isEmpty()) {
            	nextPage = handler.getNextLink();
            	if (force) {
            		catalogUrl = handler.getOpenSearchUrl();
            		searchUrl = handler.getSearchUrl();
                    if (searchUrl == null) {
                    	// Falls back to fetching the opensearch description only when the feed
                    	// itself gave no search URL.
                    	searchUrl = fetchTitle();
                    }
            	}
            	title = handler.getTitle();
            	subtitle = handler.getSubtitle();

            	LogFacade.createWriter().v("OPDS", subtitle);
			}
	    } catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The existing list is emptied and refilled rather than replaced, so references to entries
		// held elsewhere see the new contents; after any parse failure it ends up empty.
		this.entries.clear();
		if (entries != null) {
			this.entries.addAll(entries);
		}
	}
}
