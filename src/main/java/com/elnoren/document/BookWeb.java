/*
 * Holds the details of a book found on the web, such as its name, author, remote and cover URLs
 * and a page to open, and lets Android pass it between components as a Parcelable. writeToParcel
 * writes all twelve fields in a fixed order, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same order.
 */
package com.elnoren.document;

import android.os.Parcel;
import android.os.Parcelable;

public class BookWeb implements Parcelable {
	
	private String bookName;
	private String author;
	private String publisher;
	private String publishdate;
	private int pageNum;//页码
	private int specifyPage = -1;//指定页，-1为不指定
	private String remoteUrl;
	private String coverUrl;//封面URL
	
	private String type;
	private String uniqueID;
	private String message;
	private String referenceUrl;
	
	@Override
	public int describeContents() {
		
		// 0 tells Android that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// These writes must follow the same order as the reads in BookWeb(Parcel). Inserting or
		// reordering a field on only one side shifts every later value into the wrong field, or
		// fails on an int/string mismatch.
		dest.writeString(bookName);
	    dest.writeString(author);
	    dest.writeString(publisher);
	    dest.writeString(publishdate);
	    dest.writeInt(pageNum);
	    dest.writeInt(specifyPage);
	    dest.writeString(remoteUrl);
	    dest.writeString(coverUrl);
	    
	    dest.writeString(type);
	    dest.writeString(uniqueID);
	    dest.writeString(message);
	    dest.writeString(referenceUrl);
	}
	
	/**
	 * Android rebuilds objects and arrays from a Parcel through this field, which must be public,
	 * static and named CREATOR.
	 */
	public static final Parcelable.Creator<BookWeb> CREATOR = new Parcelable.Creator<BookWeb>() {  
        @Override
        public BookWeb createFromParcel(Parcel in) {      					
        	
        	return new BookWeb(in);    
        }  
      
        @Override
        public BookWeb[] newArray(int size) {  
          return new BookWeb[size];  
        }   
    }; 
    
    public BookWeb(Parcel in) {					
     
     this.bookName = in.readString();    
     this.author = in.readString();  
     this.publisher = in.readString();
     this.publishdate = in.readString();
     this.pageNum = in.readInt();
     // Read back exactly as written, so -1, meaning no specified page, survives the round trip.
     this.specifyPage = in.readInt();
     this.remoteUrl = in.readString();
     this.coverUrl = in.readString();
     
     this.type = in.readString();
     this.uniqueID = in.readString();
     this.message = in.readString();
     this.referenceUrl = in.readString();
    }	

	/**
	 * Leaves specifyPage at -1 and every other field at its default value.
	 */
	public BookWeb() {
		super();
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getSpecifyPage() {
		return specifyPage;
	}

	public void setSpecifyPage(int specifyPage) {
		this.specifyPage = specifyPage;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String url) {
		this.remoteUrl = url;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String cover) {
		this.coverUrl = cover;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPublishdate() {
		return publishdate;
	}

	public void setPublishdate(String publishdate) {
		this.publishdate = publishdate;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getReferenceUrl() {
		return referenceUrl;
	}

	public void setReferenceUrl(String referenceUrl) {
		this.referenceUrl = referenceUrl;
	}
}
