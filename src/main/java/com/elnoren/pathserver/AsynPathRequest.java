/*
 * Builds an XML POST body from the query parameters of a book address, sends it through an
 * HttpRequestExecutor, and turns the reply into a PathResponse handed to a ResponseCallback.
 * request enqueues the call, and PathHttpCallback.onResult runs when the executor replies.
 * blockRequest waits on the Future and then calls the same onResult itself, so both paths share
 * one reply-handling routine. Addresses with "ssid=" past the first character get the server reply
 * read in full, decoded by Security on status 200 and parsed by a SAX handler; other addresses get
 * a PathResponse built from the address alone. setClient must be called before either request
 * method, and the user name and unique id set beforehand go into every request body.
 */
package com.elnoren.pathserver;

import android.net.Uri;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.HttpRequestExecutor;
import com.elnoren.util.Security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import app.book.BookProviderUris;

/**
 * 
 * 向路径服务器提交 XML 请求，并将返回结果解析为 PathResponse
 *
 */
public class AsynPathRequest {
	
	public static final String TAG = "AsynPathRequest";

	public static final String REQUEST_TYPE_OPEN = "Open";
	public static final String REQUEST_TYPE_DOWNLOAD = "DownLoad";

	public static final int DOWNLOAD_TYPE_SINGLE = 1;
	
	public static final int DOWNLOAD_TYPE_PAGES = 0;

	/**
	 * Index 0 is empty because genPostData indexes this array with the usestyle value from the
	 * address: 1 gives "Open", 2 gives "DownLoad", and any value outside 0..2 throws
	 * ArrayIndexOutOfBoundsException while the body is built.
	 */
	public static final String[] REQUEST_TYPES = new String[] { "", //
			AsynPathRequest.REQUEST_TYPE_OPEN, //
			AsynPathRequest.REQUEST_TYPE_DOWNLOAD, //
	};

	/**
	 * Must be set through setClient before request or blockRequest, since both call it without a
	 * null check.
	 */
	private HttpRequestExecutor client;
	private String uniqueId;
	private String userName;

	/**
	 * Supplies the target URI and the charset, which is used both to encode the request body and
	 * to read the decoded reply.
	 */
	private UrlProvider creator;
	
	/**
     * 回调的接口
     * 
     */
    public interface ResponseCallback {
        /**
         * innerException is null on success; on a non-200 reply, response may still hold the
         * parsed error body alongside the exception.
         */
        void callback(String bookUrl, PathResponse response,
        		AsynPathRequest reader, IOException innerException);
    }
	
	/**
	 * String bookUrl 即原始的 Uri String
	 */
	public class PathHttpCallback implements HttpRequestExecutor.ResponseCallback {
        public String bookUrl;
        public ResponseCallback callback;

        public PathHttpCallback(String bookUrl, ResponseCallback callback) {
        	LogFacade.createWriter().v(TAG, "HttpCallback");
            this.bookUrl = bookUrl;
            this.callback = callback;
        }

        /**
         * Reads the reply for one request and ends each branch with a single call to the user
         * callback.
         */
        @Override
        public void onResult(HttpUriRequest request, HttpResponse response, Object attachment, IOException ioe) throws IOException {
        	
        	LogFacade.createWriter().v(TAG, "callback PathRequestCallback callback.callback");
            // On a transport failure the response may be null (blockRequest passes null), so the
            // error is forwarded before any field of response is touched.
            if (ioe != null) {
                callback.callback(bookUrl, null,AsynPathRequest.this,ioe);
                return;
            }

            PathResponse respObj = null;

            StatusLine statusLine = response.getStatusLine();
            HttpEntity entity = response.getEntity();

            // getContentLength returns -1 when the length is unknown, and the cast keeps that
            // negative.
            int contentLength = (int) entity.getContentLength();
            
            //带 ssid 参数的地址：读取服务器返回内容并解析为 PathResponse
            if(bookUrl.indexOf("ssid=")>0){
	            // The read loop below is bounded by the declared length, so an unknown length is
	            // reported as an error after the entity is released.
	            if (contentLength < 0) {
	            	entity.consumeContent();
	            	callback.callback(bookUrl, null,AsynPathRequest.this,new IOException("The server is unservicable!"));
	                return;
	            }
	
	            InputStream iStream = entity.getContent();
	            // Reads at most contentLength bytes in chunks of up to 8192. For example, 20000
	            // bytes are read as 8192, 8192 and 3616; an early end of stream leaves currPos
	            // short of contentLength.
	            byte[] chunk = new byte[8192];
	            ByteArrayOutputStream bufferStream = new ByteArrayOutputStream(Math.min(contentLength, chunk.length));
	            int currPos = 0;
	            while (currPos < contentLength) {
	                int read = iStream.read(chunk, 0, Math.min(chunk.length, contentLength - currPos));
	                if (read == -1) {
	                    break;
	                }
	                bufferStream.write(chunk, 0, read);
	                currPos += read;
	            }
	            byte[] totalBuffer = bufferStream.toByteArray();
	            // Releases the entity once the bytes are copied, so that later failures do not
	            // leave it open.
	            entity.consumeContent();
	
	            // A non-200 body is parsed as plain UTF-8 XML without decoding. Parse errors are
	            // only logged, leaving respObj null for the error callback further down.
	            if (statusLine.getStatusCode() != 200) {
	            	try {
	                    respObj = xmlToObject(new InputStreamReader(new ByteArrayInputStream(totalBuffer), "utf-8"));
	                } catch (ParserConfigurationException e) {
	                	LogFacade.createWriter().e(TAG, null, e);
	                } catch (SAXException e) {
	                	LogFacade.createWriter().e(TAG, null, e);
	                }
	            } 
	            else {
		            Security security = new Security();
		            byte[] dataOfXml = null;
		            // Decodes only the currPos bytes actually read, not the declared length.
		            dataOfXml = security.DecodeData(totalBuffer, currPos);
	
		            // A failed decode or a short read is reported with both counts, for example
		            // "(Server:20000,Client:12000)".
		            if (dataOfXml == null || currPos != contentLength) {
		            	callback.callback(bookUrl, null,AsynPathRequest.this,new IOException("Parses xml data error.(Server:"+contentLength+",Client:"+currPos+")"));
		                return;
		            }
		
		            try {
		            	// The decoded bytes are read in the provider's charset, unlike the UTF-8
		            	// used for error bodies.
		            	respObj = xmlToObject(new InputStreamReader(new ByteArrayInputStream(dataOfXml),creator.charset()));
		            	// getHeader returns "" for missing headers, so these setters receive empty
		            	// text rather than null.
		            	respObj.setServerAuth(getHeader("ServerAuth", response));
		            	respObj.setSSRand(getHeader("ssrand", response));
		                String uact = getHeader("uact", response);
		                // A missing or empty uact header gives 0; non-numeric text throws
		                // NumberFormatException, which this catch does not handle.
		                int iUact = 0;
		                if (uact != null && uact.length() > 0) {
		                	iUact = Integer.parseInt(uact);
		                }
		                respObj.setUserAccount(iUact);
		                
		                String SSCTStr = getHeader("SSCT", response);
		                
		                respObj.setSSCT(SSCTStr);
		            } catch (ParserConfigurationException | SAXException e) {
		            	LogFacade.createWriter().e(TAG, null, e);
		            	callback.callback(bookUrl, null,AsynPathRequest.this,new IOException("Parses xml data error."));
		            	return;
		            }
	            }
	
	            // This check comes after parsing, so the callback receives both the parsed error
	            // body (or null) and the status code in the message.
	            if (statusLine.getStatusCode() != 200) {
	            	callback.callback(bookUrl,respObj,AsynPathRequest.this,new IOException("("+statusLine.getStatusCode()+")The server is unservicable!"));
	                return;
	            }
            }else{
            	//其他地址：直接将URL置入PathResponse
	            respObj = new PathResponse();
		  	    respObj.setBookUrl(bookUrl);
		  	    //用URL的哈希值作为ssid
		  	    respObj.setSSId(Math.abs(bookUrl.hashCode())+"");
            }
            
            // ioe is null at this point because the non-null case returned earlier.
            callback.callback(bookUrl, respObj,AsynPathRequest.this,ioe);
        }
    }
	 
	/**
	 * 将uri转为HttpUriRequest对象
	 */
	public HttpUriRequest makeupHttpRequest(String bookUrl,UrlProvider creator){
		 // Turns the address's query parameters into an XML POST aimed at the provider's URI.
		 LogFacade.createWriter().v(TAG, "--------makeupHttpRequest");
        String ssId = null;
        String ua = "";
        // Parameters are read in order inside one try. If usestyle is missing, parseInt(null)
        // throws and is caught, so usetype stays 2 and ua, dun and req_book_type stay "".
        int usetype = 2;
        String dun="";
        String req_book_type="";
        try {
            Uri urlObj = Uri.parse(bookUrl);
            ssId = urlObj.getQueryParameter("ssid");
            usetype = Integer.parseInt(urlObj.getQueryParameter("usestyle"));
            ua = urlObj.getQueryParameter("ua");
            dun = urlObj.getQueryParameter("dun");
            req_book_type=urlObj.getQueryParameter("req_book_type");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Throws before any request is made; request() calls this after its readiness check, so
        // the exception reaches its caller.
        if (ssId == null) {
            throw new IllegalArgumentException();
        }
        
        String HddKey = uniqueId;
        
        // usestyle 1 gives the value 0 (DOWNLOAD_TYPE_PAGES); any other value gives 1.
        int DownLoadType = 1;
        if(usetype == 1)
        	DownLoadType = 0;
        String body = genPostData(userName, ssId, usetype, HddKey, ua, DownLoadType,dun,req_book_type);

        // Converts the address through the provider and then reparses the text. If the reparse
        // fails, the URI from URI.create stays in use.
        URI bookUrlObj = URI.create(creator.createUri(bookUrl).toString());
        
        String uriStr = bookUrlObj.toString();
        
        try {
        	bookUrlObj = new URI(uriStr);
        	LogFacade.createWriter().d("bookurlpath", uriStr);
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
        
        HttpPost request = new HttpPost(bookUrlObj);

        AbstractHttpEntity entity = null;
        try {
        	// The body bytes are encoded in the provider's charset and labelled as text/xml.
        	entity = new StringEntity(body, creator.charset());
        } catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
        entity.setContentType("text/xml");
        entity.setContentEncoding(creator.charset());
		
        request.setEntity(entity);

        return request;
	 }
	 
	 /**
	     * 生成以Post xml的模式提交服务器的请求内容
	     *
	     * @param requestType    REQUEST_TYPES 中的下标
	     */
	    private String genPostData(String userName,
	                               String ssid, //
	                               int requestType, //
	                               String HddKey, //
	                               String ua,
	                               int DownLoadType,
	                               String dun,
	                               String req_book_type
	    ) {
	    	// requestType is the usestyle value and appears twice: as the Operation name looked up
	    	// in REQUEST_TYPES, and as the number in ipad_req_type.
	    	LogFacade.createWriter().v(TAG, "--------genPostData");

	     	// For example, ssid "123" with usestyle 2 yields <SSID>123</SSID>,
	     	// <Operation>DownLoad</Operation> and ipad_req_type value "2". Every variable text is
	     	// escaped, and null values appear as "null".
	     	String body = 
	     			"<?xml version=\"1.0\" encoding=\"GB2312\"?>"+  
	     			"<Request>"+
					"<SSID>"+escapeXml(ssid)+"</SSID>"+
			
					"<UserInfo Account=\"2\" name=\"" + escapeXml(userName) + "\" HddKey=\"" +escapeXml(HddKey)+ "\"/>"+
					
					"<Operation>"+REQUEST_TYPES[requestType]+"</Operation>"+

					"<ResVer>0</ResVer>"+
					
					"<ServerKey></ServerKey>"+
					
					"<AppVer>"+BookProviderUris.ssreaderVersion+"</AppVer>" +
					"<UrlAuth></UrlAuth>" +
					"<url-params>" +
					"<p name=\"ssid\" value=\""+escapeXml(ssid)+"\"/>" +
					"<p name=\"bed\" value=\"2010-12-18\"/>" +
					"<p name=\"ua\" value=\""+escapeXml(ua)+"\"/>" +
					"<p name=\"dun\" value=\""+escapeXml(dun)+"\"/>" +
					"<p name=\"username\" value=\""+escapeXml(userName)+"\"/>" +
					"<p name=\"ipad_req_type\" value=\""+requestType+"\"/>" +	
					"<p name=\"req_book_type\" value=\""+escapeXml(req_book_type)+"\"/>" +
					
					"</url-params>" +
			
					"<ulib-info membertype=\"\" expdate=\"\" authcode=\"\"/>"+
					
					"</Request>";
	        
	        return body;
	    }

	    /**
	     * 转义XML特殊字符，null 按字符串 "null" 拼接
	     */
	    private static String escapeXml(String value) {
	        // null becomes the text "null"; for example "a&b" becomes "a&amp;b" and "<x>" becomes
	        // "&lt;x&gt;".
	        String text = String.valueOf(value);
	        // Quotes and apostrophes are escaped too, so a value can sit inside a quoted attribute
	        // as well as in element text.
	        StringBuilder sb = new StringBuilder(text.length());
	        for (int i = 0; i < text.length(); i++) {
	            char ch = text.charAt(i);
	            switch (ch) {
	                case '&':
	                    sb.append("&amp;");
	                    break;
	                case '<':
	                    sb.append("&lt;");
	                    break;
	                case '>':
	                    sb.append("&gt;");
	                    break;
	                case '"':
	                    sb.append("&quot;");
	                    break;
	                case '\'':
	                    sb.append("&apos;");
	                    break;
	                default:
	                    sb.append(ch);
	                    break;
	            }
	        }
	        return sb.toString();
	    }
	    
	    /**
	     * Used only for the shared INSTANCE, which defaults to a BookUriConverter provider.
	     */
	    private AsynPathRequest() {
	        creator = new BookUriConverter();
	    }
	    
	    /**
	     * 将书籍地址转换为请求用的URI，并提供请求所用字符集
	     * 
	     *
	     */
	    public interface UrlProvider {
	        URI createUri(String uri);
	        
	        String charset();
	    }

	    public AsynPathRequest(UrlProvider uriCreator) {
	        BookUriConverter defaults = new BookUriConverter();
	        this.creator = uriCreator;
	    }

	    /**
	     * Every caller of instance() shares this object's client, unique id and user name.
	     */
	    private static final AsynPathRequest INSTANCE = new AsynPathRequest();

	    public static AsynPathRequest instance() {
	        return INSTANCE;
	    }

	    /**
	     * 解析返回内容
	     *
	     * @throws ParserConfigurationException
	     * @throws org.xml.sax.SAXException
	     * @throws java.io.IOException
	     */
	    private PathResponse xmlToObject(Reader istream) throws ParserConfigurationException,
	            SAXException, IOException {

	        // External entities are switched off where the parser allows it. The reader is closed
	        // in finally even when parsing throws, and the result is whatever PathResponseParser
	        // collected.
	        try {
	            SAXParserFactory spf = SAXParserFactory.newInstance();
	            SAXParser sp = spf.newSAXParser();
	            XMLReader reader = sp.getXMLReader();
	            try {
	                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	            } catch (SAXException e) {
	                // 解析器不支持这些特性时按默认方式解析
	            }

	            PathResponseParser parser = new PathResponseParser();
	            reader.setContentHandler(parser);
	            reader.parse(new InputSource(istream));
	            return parser.getResponse();
	            
	        } finally {
	            if (istream != null) {
	                istream.close();
	            }
	        }
	    }
	    
	    
	    
	    /**
	     * Synchronous variant: it blocks the calling thread until the executor's Future completes
	     * and, unlike request, does not check isReady first.
	     */
	    public void blockRequest(final String bookUrl, final ResponseCallback responseCallback) {
	    	
	    	LogFacade.createWriter().v(TAG, "blockRequest");
	    	
	    	HttpUriRequest reqMsg = makeupHttpRequest(bookUrl, creator);
	    
			// 同步执行
			Future<HttpResponse> future = client.execute(reqMsg);
			HttpResponse response = null;
			IOException ioException = null;

			// Built before waiting so that the reply goes through the same handling as in the
			// asynchronous path.
			PathHttpCallback httpCallback = new PathHttpCallback(bookUrl , responseCallback);
				
			try{
				response = future.get();
			} catch (ExecutionException e){
				// IOException causes are forwarded to the callback as is; any other failure is
				// logged and forwarded wrapped in an IOException.
				Throwable cause = e.getCause();
				if(cause instanceof IOException) {
					ioException = (IOException)cause;
				} 
				else 
				{
					LogFacade.createWriter().e(TAG, null, e);
					ioException = new IOException("Request failed: " + cause, cause);
				}
	        } catch (InterruptedException e) {
	        	LogFacade.createWriter().e(TAG, null, e);
	        	// Restores the interrupt flag, which catching InterruptedException clears, so code
	        	// further up the stack can still see it.
	        	Thread.currentThread().interrupt();
	        	ioException = new IOException("Request interrupted", e);
	        }	

			try {
				// After a failure, response is null and ioException is set. IOExceptions thrown
				// while reading the body are forwarded to the callback below.
				httpCallback.onResult(reqMsg, response, null, ioException);
			} catch (IOException e) {
				e .printStackTrace();
				responseCallback.callback(bookUrl, null, this, e);
			}
			
	    	
	    }
	   

	    /**
	     * 异步请求，客户端未就绪时直接回调错误
	     */
	    public void request(final String bookUrl, final ResponseCallback responseCallback) {
	    	
	    	LogFacade.createWriter().v(TAG, "request");
	    	
	        HttpRequestExecutor.ResponseCallback httpCallback = null;
			
			// Readiness is checked before the request is built, so when the client is not ready,
			// even an address without ssid gets this error rather than IllegalArgumentException.
			if(!client.isReady()) {
				
				responseCallback.callback(bookUrl, null,this,new IOException("Can't connect HttpAsyncService!"));
				return;
			}
	       
	    	HttpUriRequest reqMsg = makeupHttpRequest(bookUrl, creator);
	   
		    httpCallback = new PathHttpCallback(bookUrl , responseCallback);
		    //执行
		    client.enqueue(reqMsg, httpCallback);
	    	
	    }

	    /**
	     * Returns the first header with that name, or "" when there is none.
	     */
	    private String getHeader(String key, HttpResponse response) {
	    	LogFacade.createWriter().v(TAG, "--------getHeader");
	        Header header = response.getFirstHeader(key);
	        if (header == null) {
	            return "";
	        }
	        return header.getValue();
	    }

	    /**
	     * Returns this, so it can be chained, as in instance().setClient(c).request(url, cb).
	     */
	    public AsynPathRequest setClient(HttpRequestExecutor client) {
	        this.client = client;
	        return this;
	    }

	    public void setUniqueId(String uniqueId) {
	        this.uniqueId = uniqueId;
	    }

	    public void setUserName(String userName) {
	        this.userName = userName;
	    }
}
