/*
 * Keeps a book's download progress in a dl.index file under booksFolder/ssid, and reloads it as a
 * page index or a byte-range index depending on the type bit stored in the flag. getIndex reads
 * the header and builds the matching subclass, while createIndex makes the folder and file and
 * writes a fresh header. Once an executor is set, ifNotStartThenStart runs this object as a
 * background loop. The loop rewrites the header every half second until shutdown is requested,
 * then closes the file and deletes it if asked.
 */
package com.elnoren.download.book.old;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.util.TaskScheduler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 书籍下载的index文件(dl.index)。
 * 按页存储时为PageIndex，按字节断点下载时为ByteIndex。
 */
public abstract class BookIndex implements  BookInfo2, TaskScheduler {

	// flag 0x01 检查是否支持断点续传
	AtomicInteger existCount;  // 已下载页数/字节数
	int           totalCount;  // 总页数/总字节数
	/**
	 * Bit 0x01 records range support and bit 0x02 (DL_TYPE_MASK) marks a page index; getIndex
	 * restores it from the first 8 bytes of the file.
	 */
	long flag=0x00;
	
	/**
	 * Stays null until createIndex runs or getIndex assigns it; run() flushes through it only
	 * while it is non-null.
	 */
	RandomAccessFile indexRW; // index内容文件
	File booksFolder;  // 存储书籍文件夹
	File findex; // index文件
	
	public static final int DL_TYPE_PDZ  = 0;
	public static final int DL_TYPE_PAGE = 1;
	
	static final int DL_TYPE_MASK = 1<<1;
	/**
	 * Offset 256 where the UTF strings begin, so the 16-byte header (8 flag, 4 existCount, 4
	 * totalCount) can be rewritten in place without moving them.
	 */
	static final int STATIC_INFO_LEN = 1<<8;
	
	String bookProtocol;
	String certurl;

	private static final String TAG="a";
	ExecutorService executor;
	
	
    /**
     * Starts true so the first ifNotStartThenStart launches the loop; volatile so run() sees a
     * shutdown requested from another thread.
     */
    volatile boolean shutdown=true;
    /**
     * Read by run() after its loop ends to decide whether release deletes the file.
     */
    boolean clear=false;
	
	/**
	 * 创建ssid对应的dl.index文件并写入初始信息
	 * @param ssid 书籍id
	 * @throws IOException
	 */
	public abstract void createIndex(String ssid) throws IOException;
	
	/**
	 * 刷新index文件
	 * @throws IOException
	 */

	abstract void flush() throws IOException;

	/**
	 * 释放index文件
	 * 
	 * @throws IOException
	 */
	void release(boolean isdelete) throws IOException { 
        
            if (this.indexRW != null) {
            	this.indexRW.close();
            }
            // 需要时删除index文件
            if (isdelete) {
	    		// findex must already be set by createIndex or getIndex, otherwise this throws
	    		// NullPointerException.
	    		this.findex.delete();
	    	}
	}
	/**
	 * 
	 * 获得ssid的index
	 * 如果打开。则后续需要调用close
	 */
	public static BookIndex getIndex(
			File booksFolder,String ssid,boolean open) {
		// Returns null when the ssid folder, the dl.index file or a complete header is missing;
		// with open false the returned object holds a closed RandomAccessFile and only reports the
		// stored values.
		File findex,fssid;
		RandomAccessFile indexRW;
		AtomicInteger existCount;	
		long flag=0;
		int totalCount;
		
		BookIndex bi=null;
		// getIndex folder
		fssid=new File(booksFolder,ssid);
		if(!fssid.exists()) 
			return null;
		// getIndex file
		findex=new File(fssid,"dl.index");
		if(!findex.exists())
			return null;
		// getIndex rw file
		try {
			indexRW=new RandomAccessFile(findex,"rw");
		} catch (FileNotFoundException e) {
			return null;
		}
		// read index
		{
			try {
				// The do/while(false) only groups the reads; any IOException, including end of
				// file inside the header, discards the result.
				do{
					
					flag=indexRW.readLong();
					// 读取已存在数量和ExistBytes
					existCount=new AtomicInteger(indexRW.readInt()) ;
					totalCount=indexRW.readInt();
					
					// Skips the unused bytes after the 16-byte header to the fixed string area.
					indexRW.seek(STATIC_INFO_LEN);
					
					String bookProtocol = indexRW.readUTF();
					String certrl = indexRW.readUTF();
					// A clear type bit means a byte index; for example a stored flag of 3 yields a
					// PageIndex and 1 yields a ByteIndex with range support.
					if ((flag&DL_TYPE_MASK)==0){ // byte
						// 读取范围
						ByteRange br2,br[]=new ByteRange[1]; // 默认一个线程

						int tempCount=0;
						// Reads start/end pairs until a read hits end of file or a second pair
						// overflows the one-slot array; either exception ends the loop, so
						// tempCount is 0 or 1.
						while(true){
							
							try {
								br2=new ByteRange();
								
								br2.start=new AtomicInteger(indexRW.readInt());
								br2.end=indexRW.readInt();
								
								br[tempCount++]=br2;

							} catch (Exception e) {
								break;
							}
						}
						ByteIndex bi2=new ByteIndex();
						bi2.sizeofInfo=tempCount;
						bi2.infos=br;
						bi=bi2;
					}
					else{
						bi=new PageIndex();
					}
					// set value
					bi.flag=flag;
					bi.bookProtocol = bookProtocol;
					bi.certurl = certrl;
					bi.existCount=existCount;
					bi.totalCount=totalCount;
					bi.findex=findex;
					bi.booksFolder=booksFolder;
					bi.indexRW=indexRW;
				}while(false);
			} catch (IOException e) {
				bi=null;
			}finally{
				// The file stays open only when the caller asked for it and parsing succeeded, so
				// that caller must later release the returned index.
				if(!open || bi==null)
					try {
						indexRW.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				
			}
		}

		return bi;	
	}
	/**
	 * 按页存储的index
	 */
	public static class PageIndex extends BookIndex implements PageBookInfo{
		
		@Override
		public void createIndex(String ssid) throws IOException {
			// Any earlier handle is closed before reopening; booksFolder must be set first through
			// setBooksFolder.
			if(this.indexRW!=null)
				this.indexRW.close();
			
			// create ssid folder
			File f=new File(this.booksFolder,String.valueOf(ssid));
			if(!f.exists())
				f.mkdirs();
			// create index file
			this.findex=new File(f,"dl.index");
			if(!findex.exists())
				findex.createNewFile();
			// create randomAcessFile
			this.indexRW=new RandomAccessFile(findex,"rw");
			
			// A new index starts at zero existing and zero total pages; flag keeps its earlier
			// bits and gains the page type bit.
			this.existCount=new AtomicInteger();
			this.totalCount=0;
			
			// flag
			flag|=DL_TYPE_MASK;
			
			// flush
			flush();
		}
		
		@Override
		public void flush() throws IOException {
			// bookProtocol and certurl must be set through their setters first, because writeUTF
			// throws on null.
			this.indexRW.seek(0);
			
			this.indexRW.writeLong(flag);
			this.indexRW.writeInt(existCount.get());
			this.indexRW.writeInt(totalCount);
			
			this.indexRW.seek(STATIC_INFO_LEN);
			this.indexRW.writeUTF(bookProtocol);
			this.indexRW.writeUTF(certurl);
			
		}

		@Override
		public int getExistPages() {
			// existCount is null only before createIndex or getIndex has run, and is then reported
			// as 0.
			return this.existCount==null?0:this.existCount.get();
		}

		@Override
		public int getTotalPages() {
			return this.totalCount;
		}

		@Override
		public int getType() {
			return DL_TYPE_PAGE;
		}
		
	}
	
	public void setBookProtocol(String bookProtocol){
		this.bookProtocol = (bookProtocol==null)?"":bookProtocol;
	}
	
	public String getBookProtocol(){
		return this.bookProtocol;
	}
	/**
	 * The next range begins at end + 1; start is atomic and flush reads it with get().
	 */
	public static class ByteRange {
		public AtomicInteger start;
	    public int end;
	}
	
	/**
	 * 按byte断点下载的index
	 * 		flag 8
	 * 		existCount 4
	 * 		totalCount 4
	 * 		STATIC_INFO_LEN处: UTF bookProtocol, UTF bookCertUrl, 各线程的ByteRange
	 */
	public static  class ByteIndex extends BookIndex implements ByteBookInfo {
		private static final long ACCEPT_RANG_MASK=1;
		/**
		 * Number of filled slots in infos; flush writes exactly this many pairs.
		 */
		private int sizeofInfo=0;
		private ByteRange[] infos=new ByteRange[1]; // 设置默认1个线程

		/**
		 * Recreates the index file the same way PageIndex.createIndex does and sets the byte
		 * total; when ranges are accepted it also splits the bytes into ranges and flushes.
		 */
		private void allocateThreadTask(String ssid,int totalBytesLen,boolean acceptRange) 
			throws IOException{
			// close
			if(this.indexRW!=null)
				this.indexRW.close();
			
			// create folder
			File f=new File(this.booksFolder,ssid);
			if(!f.exists())
				f.mkdirs();
			// create index file
			this.findex=new File(f,"dl.index");
			if(!findex.exists())
				findex.createNewFile();
			// create randomAcessFile
			this.indexRW=new RandomAccessFile(findex,"rw");
			
			this.existCount=new AtomicInteger();
			this.totalCount=totalBytesLen;
			
		
			// flag
			if (acceptRange)
				flag|=ACCEPT_RANG_MASK;
			flag |=DL_TYPE_MASK&DL_TYPE_PDZ;
			
			// Without range support no ranges are made and nothing is written here.
			if(!acceptRange){
				return;
			}
			int default_thread_count = 1;
			// With one thread, size is totalBytesLen + 1: for 1000 bytes, e is clamped to 1000,
			// the single range is 0..1000, and s becomes 1001, ending the loop.
			int size = (totalBytesLen/default_thread_count+1),e=0,s=0;
			do{
				e=s+size;
				e=(e>totalBytesLen)?totalBytesLen:e;
				
				
				ByteRange br = new ByteRange();
				br.start=new AtomicInteger(s);
				br.end=e;
				
				infos[sizeofInfo++]=br;
				s=e+1;
				
			}while(s < totalBytesLen);
			
			// flush
			flush();
			
		}
		/**
		 * 创建ssid对应的dl.index文件并写入初始信息
		 * @param ssid 书籍id
		 * @throws IOException
		 */
		@Override
		public void createIndex(String ssid) throws IOException{
			// Makes an empty index with total 0 and no range support, so no range is stored and no
			// flush happens yet.
			allocateThreadTask(ssid, 0,false);
		}
		/**
		 * 刷新index文件
		 * @throws IOException
		 */
		@Override
		public synchronized void flush() throws IOException {
			// Writes the same layout as PageIndex, then one start/end int pair per filled range;
			// being synchronized, a concurrent caller cannot interleave its seeks with these
			// writes.
			this.indexRW.seek(0);
			
			this.indexRW.writeLong(this.flag);
			this.indexRW.writeInt(existCount.get());
			this.indexRW.writeInt(totalCount);
			
			this.indexRW.seek(STATIC_INFO_LEN);
			this.indexRW.writeUTF(bookProtocol);
			this.indexRW.writeUTF(certurl);
			

			// 写入线程组
			for(int i=0;i<sizeofInfo;i++){
				this.indexRW.writeInt(this.infos[i].start.get());
				this.indexRW.writeInt(this.infos[i].end);
			}
		}
		@Override
		public int getExistBytes() {
			return this.existCount==null?0:this.existCount.get();
		}
		@Override
		public int getTotalBytes() {
			return this.totalCount;
		}
		@Override
		public int getType() {
			return DL_TYPE_PDZ;
		}
		public boolean isAcceptRange(){
			return (this.flag&ACCEPT_RANG_MASK)!=0;
		}
	}
	
	private static final int DEFAULT_NUM_THREAD = 1;
    
	
	/**
	 * Requires setExecutor first; submits run() only when the loop is marked stopped, so repeated
	 * calls while it runs do nothing.
	 */
	public void ifNotStartThenStart(){
		if(shutdown){
			shutdown=false;
			this.executor.execute(this);
		}
	}

	@Override
	public boolean isDaemon() {
		return true;
	}

	@Override
	public int getPriority() {
		return Thread.NORM_PRIORITY;
	}

	@Override
	public void run() {
		// Flushes every 500 ms until shutdown is set; an interrupt is only logged and the loop
		// goes on.
		while(!shutdown){
			// check flags
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				LogFacade.createWriter().e(TAG, (String)null, e);
			}
			// check flushable
			try {
				if(this.indexRW!=null)
					flush();
			} catch (IOException e) {
				LogFacade.createWriter().e(TAG, (String)null, e);
			}
		}
		// shutdown
		try {
			release(this.clear);
		} catch (IOException e) {
			LogFacade.createWriter().e(TAG, (String)null, e);
		}
	}
	/**
	 * 停止运行flusher（）
	 * 根据clear参数：释放所有资源/释放打开的资源文件
	 */
	void shutdown(){
		// Stops the loop without deleting the index file.
		shutdown(false);
	}

	public synchronized void shutdown(boolean clear) {
        // Only a running loop records clear; a call while already stopped changes nothing.
        if (!shutdown) {
	        shutdown = true;
	        this.clear=clear;
        }
	}
	public void setBooksFolder(File booksFolder){
		this.booksFolder = booksFolder;
	}
	public void setExecutor(ExecutorService executor) {
		this.executor = executor;
	}
	public void setBookCertUrl(String certUrl) {
		this.certurl=(certUrl==null)?"":certUrl;
	}
}
