/*
 * Mutable holder for one feed entry: display text (title, author, description, issue date,
 * publisher, language), a cover bitmap with its link, paging hints, a main link and a list of
 * further links. Fields are public, so callers can use them directly or through the getters.
 */
package opds;

import android.graphics.Bitmap;

import com.gartetor.bookstore.util.Link;

import java.util.ArrayList;
import java.util.List;

public class OpdsEntry {
	public String title = "";
	public String author = "";
	/**
	 * The description defaults to a single space, unlike the other text fields, which start empty.
	 */
	public String description = " ";
	public String issued = "";
	public String publisher = "";
	
	public String language = "";
	
	public Bitmap cover;

	public Link coverLink;
	
    /**
     * position starts at 0 and isNext at false; only setNext and direct field access change them
     * here.
     */
    public int position = 0;
    public boolean isNext = false;
    
    public Link link;
    /**
     * Each instance gets its own empty list, so links is non-null unless it is reassigned.
     */
    public List<Link> links = new ArrayList<Link>();
    
    /**
     * summary and subtitle start as null, unlike the text fields above, and have no accessors.
     */
    public String summary;
    public String subtitle;
    
    public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIssued() {
		return issued;
	}

	public void setIssued(String issued) {
		this.issued = issued;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public Bitmap getCover() {
		return cover;
	}

	public void setCover(Bitmap cover) {
		this.cover = cover;
	}
	
	public Link getCoverLink() {
		return coverLink;
	}

	public void setCoverLink(Link coverLink) {
		this.coverLink = coverLink;
	}
	
	public boolean isNext() {
		return isNext;
	}

	public void setNext(boolean isNext) {
		this.isNext = isNext;
	}

	public Link getLink() {
		return link;
	}

	public void setLink(Link link) {
		this.link = link;
	}
	
	
}
