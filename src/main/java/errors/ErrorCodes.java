/*
 * Turns any Throwable into a user-facing message string, usually prefixed with a numeric code. The
 * static codes table assigns numbers to exact exception classes. getErrorMessage first asks the
 * registered ErrorHandler instances, newest first, and the first whose matches returns true writes
 * the message. Failing that, defaultHandler handles any exception whose exact class has a code: it
 * picks a localized string by exception family and adds the code through withCode. Anything else,
 * including a null Throwable, yields the generic cx_exception string with no code.
 */
package errors;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.Resources;
import android.database.SQLException;
import android.media.MediaCryptoException;
import android.media.MediaDrmException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLException;
import android.os.NetworkOnMainThreadException;
import android.os.ParcelFormatException;
import android.util.Base64DataException;
import android.view.InflateException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.res.R;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.BufferOverflowException;
import java.nio.channels.ClosedChannelException;
import java.security.GeneralSecurityException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.json.JSONException;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class ErrorCodes {

    /**
     * Keyed by exact class, and codeOf does not walk the class hierarchy. An unlisted subclass,
     * such as a custom IOException subclass, therefore gets 0 rather than IOException's 1011. The
     * map is public and mutable, so entries added by other code also change what defaultHandler
     * accepts.
     */
    public static final Map<Class<? extends Throwable>, Integer> codes = new HashMap<>();

    static {
        // The 1000 block covers Java platform exceptions (network, TLS, I/O, collections,
        // security); 1006 and 1009 are not assigned.
        codes.put(UnknownHostException.class, 1001);
        codes.put(SocketTimeoutException.class, 1002);
        codes.put(ConnectException.class, 1003);
        codes.put(SSLException.class, 1004);
        codes.put(NoRouteToHostException.class, 1005);
        codes.put(CertPathValidatorException.class, 1007);
        codes.put(SocketException.class, 1008);
        codes.put(NullPointerException.class, 1010);
        codes.put(IOException.class, 1011);
        codes.put(IndexOutOfBoundsException.class, 1012);
        codes.put(FileNotFoundException.class, 1013);
        codes.put(ClassCastException.class, 1014);
        codes.put(IllegalStateException.class, 1015);
        codes.put(EOFException.class, 1016);
        codes.put(SSLProtocolException.class, 1017);
        codes.put(SSLKeyException.class, 1018);
        codes.put(SSLHandshakeException.class, 1019);
        codes.put(SSLPeerUnverifiedException.class, 1020);
        codes.put(PortUnreachableException.class, 1021);
        codes.put(BindException.class, 1022);
        codes.put(BufferOverflowException.class, 1023);
        codes.put(MalformedURLException.class, 1024);
        codes.put(URISyntaxException.class, 1025);
        codes.put(CloneNotSupportedException.class, 1026);
        codes.put(GeneralSecurityException.class, 1027);
        codes.put(ExecutionException.class, 1028);
        codes.put(CertificateException.class, 1029);
        codes.put(SecurityException.class, 1030);
        codes.put(NoSuchElementException.class, 1031);
        codes.put(EmptyStackException.class, 1032);
        codes.put(ZipException.class, 1033);
        codes.put(ClosedChannelException.class, 1034);
        codes.put(ProtocolException.class, 1035);

        // The 2000 block covers Android framework exceptions.
        codes.put(ActivityNotFoundException.class, 2001);
        codes.put(Resources.NotFoundException.class, 2002);
        codes.put(InflateException.class, 2003);
        codes.put(NetworkOnMainThreadException.class, 2004);
        codes.put(SQLException.class, 2005);
        codes.put(Base64DataException.class, 2006);
        codes.put(ParcelFormatException.class, 2007);
        codes.put(MediaDrmException.class, 2008);
        codes.put(MediaCryptoException.class, 2009);
        codes.put(GLException.class, 2010);

        // The 3000 block covers JSON and XML parsing exceptions.
        codes.put(JSONException.class, 3001);
        codes.put(XmlPullParserException.class, 3002);
        codes.put(SAXException.class, 3003);
    }

    /**
     * getErrorMessage iterates this from front to back, and registerHandler inserts at index 0, so
     * later registrations take priority.
     */
    public static final List<ErrorHandler> handlers = new ArrayList<>();

    // Fallback handler, consulted after all registered handlers
    public static final ErrorHandler defaultHandler;

    static {
        // matches accepts exactly the classes listed in codes, so when getErrorMessage calls
        // describe below, the code is never 0.
        defaultHandler = new ErrorHandler() {
            @Override
            public boolean matches(@NonNull Throwable e) {
                return codeOf(e.getClass()) > 0;
            }

            @NonNull
            @Override
            public String describe(@NonNull Context ctx, @NonNull Throwable e) {
                Class<? extends Throwable> cls = e.getClass();
                int code = codeOf(cls);
                // Exact classes are tested first, then instanceof catches the rest of the family.
                // SSLHandshakeException gives [1019] with the SSL message; CertificateException, a
                // GeneralSecurityException, gives [1029] with the security message.
                if (cls == UnknownHostException.class) {
                    // The same unknown-host failure gets a different message depending on whether
                    // the device reports an active connection.
                    if (isNetworkAvailable(ctx)) {
                        return withCode(code, ctx.getString(R.string.cx_exception_unknown_host_exception));
                    } else {
                        return withCode(code, ctx.getString(R.string.cx_exception_unknown_host_exception_network_unavailable));
                    }
                } else if (cls == SocketTimeoutException.class) {
                    return withCode(code, ctx.getString(R.string.cx_exception_socket_timeout_exception));
                } else if (cls == SSLProtocolException.class ||
                        cls == SSLKeyException.class ||
                        cls == SSLHandshakeException.class ||
                        cls == SSLPeerUnverifiedException.class ||
                        (e instanceof SSLException)) {
                    return withCode(code, ctx.getString(R.string.cx_exception_ssl_exception));
                } else if (cls == ConnectException.class ||
                        cls == PortUnreachableException.class ||
                        cls == NoRouteToHostException.class ||
                        (e instanceof SocketException)) {
                    // The three named classes all extend SocketException, so the instanceof test
                    // alone would cover them; SocketException itself also lands here with [1008].
                    return withCode(code, ctx.getString(R.string.cx_exception_socket_exception));
                } else if (cls == CertPathValidatorException.class ||
                        (e instanceof GeneralSecurityException)) {
                    return withCode(code, ctx.getString(R.string.cx_exception_general_security_exception));
                } else if (e instanceof JSONException) {
                    return withCode(code, ctx.getString(R.string.cx_exception_json_exception));
                } else {
                    // Listed classes without a family branch, such as IOException or
                    // NullPointerException, still get their code with the generic message, e.g.
                    // [1011] plus cx_exception.
                    return withCode(code, ctx.getString(R.string.cx_exception));
                }
            }
        };
    }

    /**
     * Duplicates are skipped through List.contains, which uses the handler's equals; a new handler
     * goes to the front.
     */
    public static void registerHandler(@NonNull ErrorHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(0, handler);
        }
    }

    /**
     * A null e skips every handler and returns the generic string with no code. The first handler
     * that matches must produce the message, because no later handler is tried.
     */
    public static String getErrorMessage(@NonNull Context ctx, @Nullable Throwable e) {
        if (e != null) {
            for (ErrorHandler handler : handlers) {
                if (handler.matches(e)) {
                    return handler.describe(ctx, e);
                }
            }
            if (defaultHandler.matches(e)) {
                return defaultHandler.describe(ctx, e);
            }
        }
        return ctx.getString(R.string.cx_exception);
    }

    /**
     * Returns 0 for any class not in codes, and defaultHandler treats 0 as no match.
     */
    public static int codeOf(Class<? extends Throwable> cls) {
        Integer code = codes.get(cls);
        return code != null ? code : 0;
    }

    /**
     * No separator follows the bracket: code 1002 with the message "Timed out" gives "[1002]Timed
     * out".
     */
    public static String formatCode(int code, String msg) {
        return "[" + code + "]" + msg;
    }

    public static String withCode(int code, String msg) {
        return formatCode(code, msg);
    }

    public static boolean isNetworkAvailable(Context ctx) {
        return isNetworkConnected(ctx);
    }

    public static boolean isNetworkConnected(Context ctx) {
        // Gets the connectivity service through the application context; a null manager counts as
        // offline.
        ConnectivityManager mConnectMgr = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectMgr == null) {
            return false;
        }

        NetworkInfo mNetworkInfo = null;
        // Any failure from getActiveNetworkInfo, such as a SecurityException when the
        // network-state permission is missing, is printed and treated as offline.
        try {
            mNetworkInfo = mConnectMgr.getActiveNetworkInfo();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return mNetworkInfo != null && mNetworkInfo.isConnected();
    }
}
