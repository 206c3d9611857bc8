/*
 * Adds HTTP fetching to OpdsFeed. fetchStream URL-encodes the quoted parts of basePath, builds a
 * client, applies credentials and lenient cookie handling, sends a GET and returns the body
 * stream. Problems go to an optional Android Handler: a 401 or 403 is sent as MSG_AUTH_FAILED with
 * the reason phrase and path, and other exceptions are sent as MSG_ERROR with their message.
 * basePath is static in OpdsFeed, so the encoded path fetchStream writes back is seen by every
 * instance.
 */
package opds;

import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentationHttpClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import app.book.BookProviderUris;

@NBSInstrumented
public class OpdsHttpClient extends OpdsFeed {
	/**
	 * what values carried by messages sent to the handler: MSG_AUTH_FAILED with a Map, MSG_ERROR
	 * with a String.
	 */
	public static final int MSG_AUTH_FAILED = 1;
	public static final int MSG_ERROR = 2;
	
	public Handler handler;
	public String username;
	public String password;
    
	/** The initial path set for this client. */
	public String initPath;
	
	/**
	 * Sets the handler that receives error and authentication messages.
	 * 
	 * @param handler The new message handler.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	/**
	 * Each call installs a fresh cookie store. Because fetchStream builds a new client every time,
	 * cookies are not kept from one fetch to the next.
	 */
	public final void configureCookies(DefaultHttpClient httpClient) {
		httpClient.setCookieStore(new BasicCookieStore());
		CookieSpecFactory csf = new CookieSpecFactory() {
			public CookieSpec newInstance(HttpParams params) {
				// The validate override lets the client accept cookies whose domain or path would
				// otherwise be rejected.
				return new BrowserCompatSpec() {
					@Override
					public void validate(Cookie cookie, CookieOrigin origin) throws MalformedCookieException {
						// accept every cookie
					}
				};
			}
		};
		httpClient.getCookieSpecs().register("easy", csf);
		httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, "easy");
	}
	
	public final void applyCredentials(DefaultHttpClient httpClient) {
		// Credentials are set only when both username and password are non-null; the AuthScope
		// is limited to the host of the base path.
		if (username != null && password != null && basePath != null) {
			httpClient.getCredentialsProvider().setCredentials(new AuthScope(URI.create(basePath).getHost(), AuthScope.ANY_PORT, AuthScope.ANY_REALM), 
					new UsernamePasswordCredentials(username, password));
		}
	}
	
	public String getInitPath() {
		return initPath;
	}

	/**
	 * Returns the stream of data from an HTTP GET request to the base path.
	 * 
	 * @param initpath Not used; the request goes to the base path.
	 * @return The data from the path.
	 */
	public InputStream fetchStream(String initpath) {
		InputStream is = null;
		try {
			if (basePath != null) {
				// The encoded path is stored back into basePath. A second call finds no quotes
				// left (they became %22), so nothing is encoded twice.
				basePath = encodeQuotedParts(basePath);

			    DefaultHttpClient httpClient = createHttpClient();
			    applyCredentials(httpClient);
			    configureCookies(httpClient);

				//send a GET request
				HttpGet httpGet = new HttpGet(basePath);
				
				// The request goes through the instrumentation wrapper rather than
				// httpClient.execute.
				HttpResponse response = NBSInstrumentationHttpClient.execute(httpClient, httpGet);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				
				// The status is checked after the body is taken, so on a 401 or 403 the caller
				// still gets the error body while the handler is notified.
				reportHttpStatus(response);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			reportError(e);
			e.printStackTrace();
		} catch (Throwable e){
			e.printStackTrace();
		}
		return is;
	}
	
	/**
	 * msg.obj is the exception's message, which may be null.
	 */
	public final void reportError(Exception e) {
		if (handler != null) {
			Message msg = handler.obtainMessage(MSG_ERROR);
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}
	
	public final void reportHttpStatus(HttpResponse httpResponse) {
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		// Only 401 and 403 raise a message; every other status, including server errors, passes
		// silently.
		switch (statusCode) {
		case HttpStatus.SC_UNAUTHORIZED:
		case HttpStatus.SC_FORBIDDEN:
			if (handler != null) {
				Message msg = handler.obtainMessage(MSG_AUTH_FAILED);
				Map<String, String> map = new HashMap<String, String>();
				map.put("message", httpResponse.getStatusLine().getReasonPhrase());
				map.put("path", basePath);
				msg.obj = map;
				handler.sendMessage(msg);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only a 10-second connection timeout is set, with the app's version string as user agent.
	 */
	public DefaultHttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		// timeout
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpProtocolParams.setUserAgent(params, BookProviderUris.ssreaderVersion);
		return new DefaultHttpClient(params);
	}
	
	// URL-encodes every double-quoted part of the path
	public final String encodeQuotedParts(String url) {
		String quoted = null;
		String result = url;
		// Matches each double-quoted run, quotes included. For example, q="a b" becomes
		// q=%22a+b%22.
		Pattern compiled = Pattern.compile("\"[^\"]*\"");
		Matcher matcher = compiled.matcher(url);
        while (matcher.find()) {
    		quoted = matcher.group();
    		String encoded = "";
    		try {
				encoded = URLEncoder.encode(quoted, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    		// replace swaps every occurrence of the quoted text, so a repeated quoted part is
    		// fully encoded on its first match.
    		result = result.replace(quoted, encoded);
        }
        return result;
	}

	public Handler getHandler() {
		return handler;
	}

	public String getPassword() {
		return password;
	}

	public String getUsername() {
		return username;
	}

	public void setInitPath(String initPath) {
		this.initPath = initPath;
	}
	
}
