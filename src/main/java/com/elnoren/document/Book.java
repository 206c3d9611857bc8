/*
 * Holds one book's metadata, download state and local file details as a single serializable
 * record, and maps the numeric bookType to file extensions, MIME types and category tests. The
 * three 16-entry tables exts, mimeType and exts2 are all indexed by bookType, so the Book_Type_*
 * constants, VIDEO_TYPE_MP4 and every lookup rely on one shared order. getBookType and
 * getExpandedNameIdx go from an extension to an index, while getBookExt, getMimeType and
 * getBookTypeName go from an index back to text. equals and hashCode depend on ssid alone. Most
 * fields are public and also have plain getters and setters, so both routes change the same state.
 */
package com.elnoren.document;

import com.elnoren.core.util.StringUtils2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Book implements Serializable{
	private static final long serialVersionUID = -4819480154392137451L;

	/**
	 * Key for equals and hashCode; changing it while the book sits in a HashSet or serves as a
	 * HashMap key leaves it in the wrong bucket.
	 */
	public String ssid ;
	
	public String title ;
	
	public String author ;
	
	public int pageType ;
	
	public String publisher ;
	
	public String publishdate ;
	
	public String subject ;
	public String description ;
	
	public String md5 ;
	
	public String certUrl ;
	
	public String pdzUrl ;
	
	public String cover  ;
	
	public String pageUrl ;
	
	/**
	 * toNameValuePairs sends this value as totalPage, rather than pageNum or totals.
	 */
	public int pageNo ;
	
	public int pageNum ;
	
	/**
	 * Values for book_source; the numbering skips 9, and isFromShuCheng groups five of these
	 * values.
	 */
	public static final int Book_Source_Import = 0 ;
	public static final int Book_Source_Opds   = 1 ;
	public static final int Book_Source_Elnoren = 2 ;
	public static final int Book_Source_Gede  = 3 ;
	public static final int Book_Source_Webapp = 4 ;
	public static final int Book_Source_YunPan = 5 ;  // 云盘
	public static final int Book_Source_ShuShiJie = 6 ;// 书世界
	public static final int Book_Source_ShuKu     = 7 ;
	public static final int Book_Source_ShuYuan    = 8 ;
	public static final int Book_Source_ShuCheng = 10 ;  //书城
	
	/**
	 * These continue the book_source numbering after 10.
	 */
	public static final int BOOK_SOURCE_WEB = 11 ;
	public static final int BOOK_SOURCE_SUBJECT = 12 ;
	public static final int BOOK_SOURCE_SUBJECT_CHAPTER = 13 ;
	public static final int BOOK_SOURCE_CLOUD_DISK = 14 ;
	
	// 根据bookType取得扩展名
	public static String getBookExt(int bookType)
	{
		 // Any bookType outside 0..15 falls back to exts[0], so -1 gives ".pdz", while 4 gives
		 // ".txt".
		 String ret = exts[0] ;
	     if(bookType<0||bookType>=exts.length) return ret ;
		 return exts[bookType] ;
	}
	
	
	/**
	 * -1 marks an unknown type. It lies outside every table, so the lookups return their fallbacks
	 * and isBook, isDocument and the other type tests return false.
	 */
	public int bookType  = -1;
	public int book_source = 0;
	/** 用来发送统计信息*/
	public String statisticExt;
	public int statisticFrom;
	public long insertTime ;
	public long downloadTime ;
	//书更新时间
	public long updateTime ;
	/**
	 * 排序字段
	 */
	public int orderBy ;
	/**
	 *  新的排序字段
	 */
	public int newOrderBy = -1 ;
	
	/**书签信息*/
	public String bookMark;
	/**完成**/
	public static final int BOOK_FINISHED = 1 ;
	/**书暂停**/
	public static final int BOOK_USER_PAUSED = 2 ;
	/**书自动暂停**/
	public static final int BOOK_AUTO_STOPPED = 0 ;
	/** 下载(解析)当前页*/
	public int currentPage;
	/** 下载状态**/
	public int completed ;
	
    // 书的保存路径
    public String bookPath ;
    
    // 保存封面图片的二进制信息
    public byte[] coverData ;
    
    public String classify ;	//分类名称
    public String courseId;
    public String studentId;
	public int isImport ;    //是否导入的User自己加入的
	
	/**
	 * Selection flag read through isChecked and set through setChecked; it is not transient, so it
	 * is serialized with the rest of the object.
	 */
	private boolean checked  = false ;  //是否选择书
	public String bookProtocol ;
	public String bookProtocol2 ;
	
	public String extras  ;
	public String language ;
	public int resourcetype = 0 ;
	/**
	 * Indexed from resourcetype - 1 by getResourceTypeName.
	 */
	private static final String[] resName = {"图书","论文","文档","视频" } ;
	public String getResourceTypeName() {
		String ret = resName[0] ;
		// resourcetype 1 to 4 maps to entries 0 to 3, so 3 gives resName[2]; 0, negative values
		// and values above 4 all give the first entry.
		if(resourcetype<=0||resourcetype>resName.length)  return ret ;
		
		return resName[resourcetype-1] ;
	}

	/** 记录菜单页面来源, 详见FROM_TYPE* */
	public int fromType;
    public int userType = 0 ;
    /**总共页数*/
    public int totals ;
    /**开始页数*/
    public int startPage ;
    
    public String extInfo ;
    
	public static final int FROM_TYPE_SHELF      	 = 0 ;
	public static final int FROM_TYPE_ONLINE       = 1 ;
	public static final int FROM_TYPE_LOCAL    	   = 2 ;
	public static final int FROM_TYPE_PIC     		 = 3 ;
	
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public void setCertUrl(String certUrl) {
		this.certUrl = certUrl;
	}

	public String getCertUrl() {
		return certUrl;
	}

	public Book(String ssid, String title) {
		super();
		this.ssid = ssid;
		this.title = title;
	}

	public Book(String ssid){
		this.ssid = ssid ;
	}
	
	public Book(){
	}
	
	
	@Override
	public int hashCode() {
		
		// The hash depends only on ssid, matching equals for two books with equal ssids; when ssid
		// is null it falls back to identity, as equals does.
		if(ssid == null) return super.hashCode() ;
		// The XOR with a constant changes the value but not which books collide, since equal ssids
		// still give equal hashes.
		return ssid.hashCode()^0x0007a28fe ;
	}
	public boolean isChecked() {
		return checked;
	}

	public static boolean isFromShuCheng(int book_source)
	{
		 // True for sources 1, 6, 7, 8 and 10 (Opds, ShuShiJie, ShuKu, ShuYuan, ShuCheng); the
		 // source is taken as an argument rather than read from this book.
		 return (book_source == Book_Source_Opds||book_source ==Book_Source_ShuCheng
				 ||book_source == Book_Source_ShuKu || book_source == Book_Source_ShuShiJie  || book_source == Book_Source_ShuYuan ) ;
	}
	
	public String getTitle() {
		return title;
	}

	/**
	 * 根据bookType获取mimetype
	 */
	public String getMimeType(int bookType)
	{
		String ret ="*/*" ;
		if(bookType<0||bookType>=mimeType.length) return ret ;
		return mimeType[bookType] ;
	}
	
    public String getBookTypeName()
    {
    	String ret = "*/*" ;
    	if(this.bookType<0||this.bookType>=exts.length) return ret ;
    	return exts[bookType].substring(1) ;
    }
	
	
    	
	@Override
	public boolean equals(Object o) {
		if(o instanceof Book) {
			Book b = (Book)o ;
			// Equal only when this ssid is non-null and matches the other's. When this ssid is
			// null, even another book with a null ssid is unequal unless it is the same object.
			if(ssid!=null&&ssid.equals(b.ssid)) return true ;
		}
		return super.equals(o) ;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setBookProtocol(String bookProtocol) {
	    // Null becomes an empty string and surrounding whitespace is trimmed, so this field is
	    // never null after the setter.
	    if(null == bookProtocol)  bookProtocol = "" ;	   
		this.bookProtocol = bookProtocol.trim() ;
	}

	public String getBookProtocol() {
		return bookProtocol;
	}
	
	public String getBookProtocol2() {
		return bookProtocol2;
	}

	public void setBookProtocol2(String bookProtocol) {
		 // Same null-to-empty and trim handling as setBookProtocol.
		 if(null == bookProtocol)  bookProtocol = "" ;
		this.bookProtocol2 = bookProtocol.trim() ;
	}
	public String getTitleWithoutExt(){
		// Cuts the title at the last occurrence of this type's extension, so "notes.pdf.txt" with
		// bookType 4 gives "notes.pdf". A title without the extension comes back unchanged.
		String ext = getBookExt();
		 if(!StringUtils2.isEmpty(ext) && !StringUtils2.isEmpty(title)){
			 int pos = title.lastIndexOf(ext) ;
			 if(pos>-1) return title.substring(0,pos);
		 }
		 return title;
	}
	public static final int VIDEO_TYPE_MP4 = 15 ;

	// 根据扩展名取得bookType, 未找到为-1
	public static int getBookType(String ext)
	{
		// Tries the dotted table first, then the undotted one, on the lowercased input; because
		// the tables are aligned, ".PDF" and "pdf" both give 2. The first match wins, so the
		// repeated pdf and txt entries at 12 and 13 are never returned, and null gives -1.
		int i=0,len = 0;
	    if(null != ext)
		{
	    	len = exts.length ;
	    	for(i=0;i<len;i++)
			{
				if((ext.toLowerCase().equals( exts[i]))) return i ;
			}
		}
		
		if(null != ext )
		{ len = exts2.length ;
			for(i=0;i<len;i++)
			{ 
			if((ext.toLowerCase().equals( exts2[i])) )
				return i;
			}
		}
		return -1;
	}
		
	// 函数getBookExt() 获取扩展名
	// bookType 越界时 扩展名.pdz
	// 否则根据bookType获取扩展名
	public String getBookExt()
	{		
		   // Same fallback as the static getBookExt, applied to this book's own bookType; a new
		   // Book with bookType -1 gets ".pdz".
		   String ret = exts[0] ;
		   if(this.bookType<0||this.bookType>=exts.length) return ret ;
		   return exts[bookType] ;
	}
	private String shuchengId ;

	private String uuid ; 
	public String getAuthor() {
		return author;
	}

	public String getBookMark() {
		return bookMark;
	}

	public String getBookPath() {
		return bookPath;
	}

	public int getBookType() {
		return bookType;
	}
	public int getBook_source() {
		return book_source;
	}

	public String getClassify() {
		return classify;
	}

	public int getCompleted() {
		return completed;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getCover() {
		return cover;
	}
    public byte[] getCoverData(){
    	return coverData ;
    }
	public int getCurrentPage() {
		return currentPage;
	}

	public String getDescription() {
		return description;
	}

	public String getExtras() {
		return extras;
	}

	public long getInsertTime() {
		return insertTime;
	}


	public String getLanguage() {
		return language;
	}

	public String getMd5() {
		return md5;
	}

	public int getNewOrderBy() {
		return newOrderBy;
	}

	public int getOrderBy() {
		return orderBy;
	}


	public int getPageNum() {
		return pageNum;
	}

	public String getPageUrl() {
		return pageUrl;
	}

    public String getPdzUrl() {
		return pdzUrl;
	}
    
	public String getPublishdate() {
		return publishdate;
	}

	public String getPublisher() {
		return publisher;
	}

	public int getResourcetype() {
		return resourcetype;
	}
	public String getShuchengId() {
		return shuchengId;
	}


	public String getSsid() {
		return ssid;
	}
	
	public int getStartPage() {
		return startPage;
	}


	public String getSubject() {
		return subject;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public int getUserType() {
		return userType;
	}

	public boolean isBook(){
		// True for types 0 through 5, Pdz to Pdzx.
		return (getBookType()>=0&&getBookType()<=5) ;
	}


	public void setAuthor(String author) {
		this.author = author;
	}

	public void setBookMark(String bookMark) {
		this.bookMark = bookMark;
	}
	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}
	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public void setBook_source(int book_source) {
		this.book_source = book_source;
	}

	public void setClassify(String classify) {
		this.classify = classify;
	}

	public void setCompleted(int completed) {
		this.completed = completed;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public void setCover(String cover) {
		if(null == cover) cover = "" ;
		this.cover = cover.trim() ;
	}

	
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}


	public void setDescription(String description) {
		this.description = description;
	}
	public void setExtras(String extras) {
		this.extras = extras;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}


	public void setMd5(String md5) {
		this.md5 = md5;
	}


	public void setNewOrderBy(int newOrderBy) {
		this.newOrderBy = newOrderBy;
	}


	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}
	
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}
	public void  setPdzUrl(String pdzUrl){
		 this.pdzUrl = pdzUrl ;
	}

	public void setPublishdate(String publishdate) {
		this.publishdate = publishdate;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public void setResourcetype(int resourcetype) {
		this.resourcetype = resourcetype;
	}

	public void setShuchengId(String shuchengId) {
		this.shuchengId = shuchengId;
	}

	/** 保存书籍的ssid*/
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setUserType(int type) {
		userType = type;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public String getUuid() {
		return uuid;
	}

	public Map<String, String> toNameValuePairs() {
		Map<String, String> map = new HashMap<>();
		// String concatenation turns a null ssid into the text "null", while the other string
		// fields are stored as they are, possibly null, which HashMap allows.
		map.put("ssid", "" + ssid);
		map.put("title", title);
		map.put("author", author);
		// The subject field is sent under the key introduce.
		map.put("introduce", subject);
		map.put("publisher", publisher);
		map.put("publishdate", publishdate);
		map.put("bookSource", "" + book_source);
		map.put("cover", cover);
		map.put("totalPage", "" + pageNo);
		map.put("extras", extras);
		return map;
	}

	/**
	 * Parallel to mimeType and exts2: index i in each table describes the same bookType, so an
	 * entry must be added or moved in all three together.
	 */
	public static final  String[] exts = {".pdz",".epub",".pdf",".pdg",".txt",".pdzx",".doc",".xls",".ppt",".docx",".xlsx",".pptx", ".pdf" , ".txt" , ".wps" , ".mp4"} ;
	public static final String[] mimeType = {"application/pdz","text/*","application/pdf","application/pdg","text/plain","application/pdzx","application/msword" ,
		"application/vnd.ms-excel","application/vnd.ms-powerpoint",
		"application/vnd.openxmlformats-officedocument.wordprocessingml.document",
		"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" ,
		"application/vnd.openxmlformats-officedocument.presentationml.presentation",
		 "application/pdf" , "text/plain" ,
		 "application/vnd.ms-works" , "video/mp4"} ;
	public static final String[] exts2 = {"pdz","epub","pdf","pdg","txt","pdzx","doc","xls","ppt","docx","xlsx","pptx" , "pdf" , "txt" , "wps" , "mp4"} ;
	
	public static final int Book_Type_Pdz=0;
	public static final int Book_Type_Epub=1;
	public static final int Book_Type_Pdf=2;
	public static final int Book_Type_Pdg=3;
	public static final int Book_Type_Txt=4;
	public static final int Book_Type_Pdzx=5;
	public static final int Book_Type_Doc=6;
	public static final int Book_Type_Xls=7;
	public static final int Book_Type_Ppt=8;
	public static final int Book_Type_Docx=9;
	public static final int Book_Type_Xlsx=10;
	public static final int Book_Type_Pptx=11;
	public static final int Book_Type_Doc_Pdf=12;
	public static final int Book_Type_Doc_Txt=13;	
	public static final int Book_Type_Wps=14;
    
	/**
	 * Compares only against the dotted table, ignoring case, so an undotted name or null gives -1;
	 * ".PDF" gives 2 because the loop stops at the first match.
	 */
	public static int getExpandedNameIdx(String expandedName) {
		int ret = -1 ;
		for(int i=0;i<exts.length;i++){
			if(exts[i].equalsIgnoreCase(expandedName))
			{ ret = i ; break ; }
		}
		
		return ret ;
	}

	public boolean isDocument()
	{
		// True for types 6 through 13, Doc through Doc_Txt, and for the value 14.
		return (this.getBookType()>=Book_Type_Doc&&this.getBookType()<=Book_Type_Doc_Txt  || this.getBookType() == BOOK_SOURCE_CLOUD_DISK); 
	}
	public boolean isMsOffice()
	{
		// Wps is not counted here; isWps tests it separately.
		return this.isMsWord()||this.isMsExcel()||this.isMsPpt() ; 
	}

	public boolean isWps(){
		return this.getBookType() == Book_Type_Wps ;
	}
	public boolean isMsWord()
	{
		return this.getBookType() == Book_Type_Doc || this.getBookType() == Book_Type_Docx	 ; 
	}
	 
	public boolean isMsExcel()
	{
		return this.getBookType() == Book_Type_Xls || this.getBookType() == Book_Type_Xlsx ;
	}
	
	public boolean isMsPpt()
	{
		return this.getBookType() == Book_Type_Ppt || this.getBookType() == Book_Type_Pptx	 ; 
	}


	public boolean isVideoMp4() {
		return getBookType() == VIDEO_TYPE_MP4 ;
	} 
	
	public boolean isVideo() {
		// Only type 15, mp4, counts as video.
		return isVideoMp4() ;
	}

	 public boolean isEpub(){
		 return this.getBookType() == Book_Type_Epub ;
	 }
	 
	public boolean hasCertUrl(){
		// True only when the trimmed URL starts with http in any case, which also admits https;
		// null or blank gives false.
		if(certUrl != null && !certUrl.trim().equals("") && certUrl.trim().toLowerCase(Locale.getDefault()).startsWith("http")){
			return true;
		}else{
			return false;
		}
	}
}
