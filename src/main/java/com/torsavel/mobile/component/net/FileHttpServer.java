/*
 * Serves files under a root directory over HTTP on port 6898 using NanoHTTPD. serve logs the
 * request, strips any query string, refuses paths containing "../", and resolves the rest against
 * rootDir. It then picks a MIME type from the extension and builds an ETag from the path,
 * modification time and size. From the Range, If-Range and If-None-Match headers it answers with
 * 206 partial content, 416, 304 or a full 200. rootDir is public and can be swapped while the
 * server runs, so each request uses its current value.
 */
package com.torsavel.mobile.component.net;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class FileHttpServer extends NanoHTTPD{

    /**
     * Directory that request URIs are resolved against. It is read on every request rather than
     * cached.
     */
    public File rootDir;

    static {
        // Calls NanoHTTPD's mimeTypes() once when the class loads, so the extension table used in
        // serve is built before the first request.
        mimeTypes();
    }

    public FileHttpServer(File file) {
        super(6898);
        rootDir = file;
    }

    @Override
    public Response serve(IHTTPSession httpSession) {
        String mimeType;
        HTTPSession session = (HTTPSession) httpSession;
        Map<String,String> headers = session.getHeaders();
        Map<String, String> parms = session.getParms();
        String uri = session.getUri();
        System.out.println(session.getMethod()+" '"+ uri + "' ");

        Iterator<String> e = headers.keySet().iterator();
        while (e.hasNext()) {
            String value = e.next();
            System.out.println("  header: '" + value + "' = '" + headers.get(value) + "'");
        }
        e = parms.keySet().iterator();
        while (e.hasNext()) {
            String value = e.next();
            System.out.println("  parms: '" + value + "' = '" + parms.get(value) + "'");
        }

        // Header keys below ("range", "if-range", "if-none-match") are looked up in lower case
        // because NanoHTTPD stores them that way.
        Map<String, String> header = Collections.unmodifiableMap(headers);
        // Remove URL arguments
        uri = uri.trim().replace(File.separatorChar, '/');
        if ( uri.indexOf( '?' ) >= 0 ){
            uri = uri.substring(0, uri.indexOf( '?' ));
        }

        // Prohibit getting out of current directory
        if ( uri.contains( "../" )){
            return newFixedLengthResponse(Response.Status.FORBIDDEN,
                    NanoHTTPD.MIME_PLAINTEXT,
                    "FORBIDDEN: ");
        }

        // A directory passes exists(), but opening it as a stream fails and ends in the
        // IOException branch.
        File f = new File( rootDir, uri );
        if ( !f.exists()){
            return newFixedLengthResponse(Response.Status.NOT_FOUND,
                    NanoHTTPD.MIME_PLAINTEXT,
                    "Error 404, file not found.");
        }

        try {
            // Get MIME type from file name extension, if possible
            int dot = uri.lastIndexOf( '.' );
            if ( dot >= 0 ){
                mimeType = mimeTypes().get( uri.substring( dot + 1 ).toLowerCase());
            }else{
                mimeType = null;
            }
            // A name with no extension, such as "/clip", falls back to a generic binary type.
            if ( mimeType == null ){
                mimeType = "application/octet-stream";
            }

            // Calculate etag
            String etag = Integer.toHexString(( f.getAbsolutePath() +
                    f.lastModified() + f.length()).hashCode());

            // Support (simple) skipping:
            long startFrom = 0;
            // -1 means no end was given; it is later clamped to the last byte of the file.
            long endAt = -1;
            String range = header.get( "range" );
            if ( range != null ){
                if ( range.startsWith( "bytes=" )){
                    range = range.substring( "bytes=".length());
                    int minus = range.indexOf( '-' );
                    // minus > 0 requires a start offset, so a suffix range such as "bytes=-500"
                    // leaves startFrom at 0. For "bytes=100-" the start parses, but the empty end
                    // throws, leaving startFrom at 100 and endAt at -1.
                    if ( minus > 0 ){
                        try {
                            startFrom = Long.parseLong( range.substring( 0, minus ));
                            endAt = Long.parseLong( range.substring( minus + 1 ));
                        }catch ( NumberFormatException nfe ){}
                    }
                }
            }

            // Compare If-Range and If-None-Match with the etag
            String ifRange = header.get("if-range");
            // An absent If-Range counts as a match, so a plain Range request is honoured.
            boolean ifRangeMatches = ifRange == null || etag.equals(ifRange);
            String ifNoneMatch = header.get("if-none-match");
            boolean ifNoneMatchMatches = ifNoneMatch != null && ("*".equals(ifNoneMatch) || ifNoneMatch.equals(etag));

            // Change return code and add Content-Range header when skipping is requested
            long fileLen = f.length();
            // Example for a 1000-byte file and "bytes=100-": endAt becomes 999, dataLen 900 and
            // Content-Range "bytes 100-999/1000". If If-None-Match also matches, a range whose
            // start lies inside the file gets 304 instead.
            if (ifRangeMatches && range != null && startFrom >= 0 && startFrom < fileLen) {
                if (ifNoneMatchMatches) {
                    Response res = newFixedLengthResponse(Response.Status.NOT_MODIFIED, mimeType, "");
                    res.addHeader("ETag", etag);
                    return res;
                } else {
                    if (endAt < 0 || endAt >= fileLen) {
                        endAt = fileLen - 1;
                    }
                    long newLen = endAt - startFrom + 1;
                    if (newLen < 0) {
                        newLen = 0;
                    }

                    final long dataLen = newLen;
                    FileInputStream fis = new FileInputStream(f);
                    // Positions the stream at the range start; the response then reads only
                    // dataLen bytes from there.
                    fis.skip(startFrom);

                    Response res = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mimeType, fis, dataLen);
                    res.addHeader("Accept-Ranges", "bytes");
                    res.addHeader("Content-Length", "" + dataLen);
                    res.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + fileLen);
                    res.addHeader("ETag", etag);
                    return res;
                }

            } else if (ifRangeMatches && range != null && startFrom >= fileLen) {
                Response res = newFixedLengthResponse( Response.Status.RANGE_NOT_SATISFIABLE,
                        MIME_PLAINTEXT, "");
                res.addHeader( "Content-Range", "bytes */" + fileLen);
                res.addHeader("ETag", etag);
                return res;
            } else if (range == null && ifNoneMatchMatches || !ifRangeMatches && ifNoneMatchMatches) {
                Response res = newFixedLengthResponse(Response.Status.NOT_MODIFIED, mimeType, "");
                res.addHeader("ETag", etag);
                return res;
            } else {
                Response res = newFixedLengthResponse(Response.Status.OK, mimeType, new FileInputStream(f), fileLen);
                res.addHeader("Accept-Ranges", "bytes"); // Announce that the file server accepts partial content requestes
                res.addHeader("Content-Length", "" + fileLen);
                res.addHeader("ETag", etag);
                return res;
            }
        } catch( IOException ioe ){
            return newFixedLengthResponse( Response.Status.FORBIDDEN,
                    NanoHTTPD.MIME_PLAINTEXT,
                    "Reading file failed. ");
        }
    }
}
