package com.gartetor.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Plain blocking http helpers: text by GET or POST (null when the request fails), bytes and files. */
public class HttpUtil2 {
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android) elnoren-mobile";

    private static OkHttpClient client;

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    private static Request.Builder request(String url) {
        return new Request.Builder().url(url).header("User-Agent", USER_AGENT);
    }

    private static String text(Request request) {
        try (Response response = client().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) return null;
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String get(String url) {
        if (StringUtils3.isBlank(url)) return null;
        return text(request(url).build());
    }

    public static String post(String url, Map<String, String> params) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        return post(url, body.build());
    }

    public static String post(String url, RequestBody body) {
        if (StringUtils3.isBlank(url)) return null;
        return text(request(url).post(body).build());
    }

    /** "name1=value1&amp;name2=value2..." from parallel arrays, values url-encoded. */
    public static String buildParams(String[] names, String[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if (sb.length() > 0) sb.append('&');
            String v = values != null && i < values.length && values[i] != null ? values[i] : "";
            sb.append(names[i]).append('=').append(StringUtils3.encodeParam(v));
        }
        return sb.toString();
    }

    /** The query parameters of url, each name with its values in order (decoded). */
    public static Map<String, List<String>> parseQueryParams(String url) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (url == null) return params;
        int q = url.indexOf('?');
        if (q < 0) return params;
        String query = url.substring(q + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) query = query.substring(0, hash);
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List<String> values = params.get(name);
            if (values == null) params.put(name, values = new ArrayList<>());
            values.add(value);
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** The base a page's relative links resolve against: the url up to the last '/' of its path; null when it has no host. */
    public static String getBaseUrl(String url) {
        if (url == null) return null;
        int hostStart = url.indexOf("://");
        if (hostStart < 0) return null;
        int pathStart = url.indexOf('/', hostStart + 3);
        if (pathStart < 0) return url + "/";
        int end = url.length();
        for (char c : new char[]{'?', '#'}) {
            int i = url.indexOf(c, pathStart);
            if (i >= 0 && i < end) end = i;
        }
        return url.substring(0, url.lastIndexOf('/', end - 1) + 1);
    }

    /** Encodes the characters of a url that may not stand in it (spaces, non-ASCII), keeping its structure. */
    public static String encodeUrl(String url) {
        if (url == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == ' ') {
                sb.append("%20");
            } else if (c > 127) {
                int end = url.offsetByCodePoints(i, 1);
                try {
                    sb.append(URLEncoder.encode(url.substring(i, end), "UTF-8"));
                } catch (Exception e) {
                    sb.append(url, i, end);
                }
                i = end - 1;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static byte[] downloadBytes(String url) throws IOException {
        try (Response response = client().newCall(request(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("http " + response.code());
            }
            return response.body().bytes();
        }
    }

    /** Writes the body of url into file and returns the number of bytes written. */
    public static long download(String url, File file) throws IOException {
        try (Response response = client().newCall(request(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("http " + response.code());
            }
            long total = 0;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    total += n;
                }
            }
            return total;
        }
    }
}
