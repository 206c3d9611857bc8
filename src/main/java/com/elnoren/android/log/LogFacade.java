/*
 * Configures logging through a LogSession that its Builder creates and install() stores in the
 * static instance. From that session it hands out loggers, file-sink configurations and lists of
 * dated log files. When a public key is set, the session makes a random IV and its RSA-encrypted
 * Base64 form, and prepares a one-shot HeaderLog that the next createConfig takes. Each factory
 * checks instance first and falls back to a no-op logger, a default sink builder or an empty list,
 * so install() must run first.
 */
package com.elnoren.android.log;

import com.elnoren.android.crypto.Plaintext;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogFacade {
    public static final String VERSION = "2.0";
    public static final String DEFAULT_TAG = "CX-LOG";
    public static final String DIR_NAME = "log";
    /**
     * Null until Builder.install runs, and replaced wholesale by each later install; the static
     * methods read it without synchronization.
     */
    public static LogSession instance;
    /**
     * Default for Builder.publicKey unless setPublicKey replaces it; it must be in the form
     * toPublicKey decodes.
     */
    public static String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC/DnmeqZX/yc7zqQDsahg3PNqeSCpP4koVxqWsziuq6hdDJfaNiP6Jxlr6FiuV8nQtiUNkWLzY3xE/1Y5WeeQoy5fAs2R9lNo3p6DaI4Aqe4LzWst0N9YTf0ZzYh+QWPq1zt5OPkiquiq89XBWVkoONsTqRYoYTwacuJp6xz22dwIDAQAB";

    public static class LogSession {
        public final String iv; // 随机串，交给 HeaderLogWriter 使用
        public final String encryptedIv; // 用 RSA 公钥加密后的 iv（Base64）
        public Context context;
        public boolean encrypted;
        public String tag;
        public boolean fileEnabled;
        public Logger2 logger;
        public File directory;
        public HeaderLog headerLog;
        public String publicKey; // RSA公钥Base64编码文本
        public String key; // 标识信息
        public boolean consoleLog;

        /**
         * Decodes Base64 text into X.509 key bytes and builds an RSA public key. Returns null if
         * RSA is unavailable or the bytes are not a valid key; malformed Base64 makes
         * Base64.decode throw IllegalArgumentException instead.
         */
        public PublicKey toPublicKey(String key) {
            byte[] pubKeyManagerBytes = Base64.decode(key, Base64.DEFAULT);
            try {
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                return keyFactory.generatePublic(new X509EncodedKeySpec(pubKeyManagerBytes));
            } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                e.printStackTrace();
                return null;
            }
        }

        // 取出头部日志，只返回一次
        public HeaderLog takeHeaderLog() {
            // Fast path without locking: once the header has been taken, later calls return null
            // at once.
            if (headerLog == null) {
                return null;
            }

            // Locking on LogFacade.class and checking again means only one of several concurrent
            // callers receives the header; the rest get null.
            synchronized (LogFacade.class) {
                HeaderLog headerLog = null;

                if (this.headerLog != null) {
                    headerLog = this.headerLog;
                    this.headerLog = null;
                }

                return headerLog;
            }
        }

        public LogSession(LogSession.Builder builder) {
            this.context = builder.context;
            this.encrypted = builder.encrypted;
            this.tag = builder.tag;
            this.fileEnabled = builder.fileEnabled;
            this.logger = builder.logger;
            this.directory = builder.directory;
            this.publicKey = builder.publicKey;
            this.key = builder.key;
            this.consoleLog = builder.consoleLog;
            // Without a public key no IV is made, so both iv and encryptedIv stay null.
            if (publicKey != null) {
                iv = LogCipher.randomString(16);
                String keyText = null;
                try {
                    // Any exception here is caught and leaves encryptedIv null, while iv remains
                    // set.
                    keyText = KeyEncryptor.encryptRsa(toPublicKey(publicKey), new Plaintext(iv)).getBytes_Base64(Base64.NO_WRAP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                encryptedIv = keyText;
            } else {
                iv = null;
                encryptedIv = null;
            }
            // The header is built even without a public key. The session key becomes the header's
            // deviceId, and encryptedIv becomes its key line.
            this.headerLog = new HeaderLog(context, key, encryptedIv);
            // Runs after the header is built, resetting HeaderLogWriter's static defaultHeader for
            // each new session.
            HeaderLogWriter.defaultHeader = null; // 重置 HeaderLogWriter
        }

        public static class Builder {
            public File directory;
            public String publicKey = PUBLIC_KEY;
            public boolean encrypted = true;
            public boolean fileEnabled = true;
            public Logger2 logger;
            public String tag = DEFAULT_TAG;
            public boolean consoleLog = true;
            public String key; // 标识信息

            public Context context;

            public Builder(@NonNull Context context) {
                this.context = context.getApplicationContext();
                // getExternalCacheDir may return null, in which case new File(null, "log") gives
                // the relative path "log".
                this.directory = new File(context.getExternalCacheDir(), LogFacade.DIR_NAME);
            }

            @NonNull
            public LogSession build() {
                return new LogSession(this);
            }

            @NonNull
            public Builder setConsoleLog(boolean consoleLogOn) {
                this.consoleLog = consoleLogOn;
                return this;
            }

            @NonNull
            public Builder setKey(String key) {
                this.key = key;
                return this;
            }

            @NonNull
            public Builder setDirectory(@NonNull File directory) {
                this.directory = directory;
                return this;
            }

            @NonNull
            public Builder setPublicKey(@NonNull String publicKey) {
                this.publicKey = publicKey;
                return this;
            }

            @NonNull
            public Builder setEncrypted(boolean encrypted) {
                this.encrypted = encrypted;
                return this;
            }

            @NonNull
            public Builder setLogger(@Nullable Logger2 logger) {
                this.logger = logger;
                return this;
            }

            @NonNull
            public Builder setTag(@NonNull String tag) {
                this.tag = tag;
                return this;
            }

            @NonNull
            public Builder setFileEnabled(boolean fileEnabled) {
                this.fileEnabled = fileEnabled;
                return this;
            }

            public void install() {
                // build alone does not register the session; only install sets the global instance
                // that the static factories read.
                LogFacade.instance = build();
            }
        }
    }

    /** createWriter under the name some callers use. */
    @NonNull
    public static BaseLogger getInstance() {
        return createWriter();
    }

    @NonNull
    public static BaseLogger createWriter() {
        // Before install, a fresh NoopLogger tagged DEFAULT_TAG is returned. Each call creates a
        // new logger either way.
        if (instance == null) {
            return new NoopLogger(DEFAULT_TAG);
        }

        // The router gets the session tag and flags, plus the session's logger as delegate, which
        // may be null.
        BaseLogger base = new RouterLogger(instance.tag);
        RouterLogger configurableLogger = (RouterLogger) base;
        configurableLogger.setThreadInfo(instance.encrypted);
        configurableLogger.setStackTrace(instance.fileEnabled);
        configurableLogger.setDelegate(instance.logger);
        return base;
    }

    /**
     * 返回当前日期的日志文件名。
     */
    public static String todayFileName() {
        // Uses the default time zone and an eight-digit year-month-day stem plus ".cxlog", the
        // same form parseFileDate reads back.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".cxlog";
    }

    @NonNull
    public static FileLogSink.Builder createConfig() {
        if (instance == null) {
            return new FileLogSink.Builder();
        }

        // takeHeaderLog hands the header only to the first config built after a session starts;
        // later configs get a HeaderLogWriter with a null header. The size cap 1024 * 1024 * 1024
        // = 1,073,741,824 bytes still fits in an int.
        return new FileLogSink.Builder(instance.context)
                .setPlainText(!instance.encrypted)
                .setDirectory(instance.directory)
                .setFileName(todayFileName())
                .setMaxBytes(1024 * 1024 * 1024) // 1G
                .setWriter(new HeaderLogWriter(instance.iv, instance.takeHeaderLog()));
    }

    @NonNull
    public static LogSession.Builder newBuilder(@NonNull Context context) {
        return new LogSession.Builder(context);
    }

    public static long parseFileDate(String fileName) {
        if (fileName != null) {
            // Matching is case-insensitive and the index must be above 0, so a bare ".cxlog" name,
            // or one without the suffix, returns 0.
            int index = fileName.toLowerCase().indexOf(".cxlog");
            String name = index > 0 ? fileName.substring(0, index) : null;
            if (name != null) {
                try {
                    // DateFormat.parse reads the date from the start of the name and ignores what
                    // follows. An eight-digit stem plus ".cxlog" therefore parses to local
                    // midnight of that day, and unparseable names fall through to 0.
                    Date date = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(fileName);
                    if (date != null) {
                        return date.getTime();
                    }
                } catch (Exception ignored) {

                }
            }
        }

        return 0;
    }

    public static List<File> listLogFiles(long startTimeMillis, long endTimeMillis) {
        long a = startTimeMillis;
        long b = endTimeMillis;
        // Swaps reversed bounds so callers may pass the range in either order.
        if (a > b) {
            startTimeMillis = b;
            endTimeMillis = a;
        }

        List<File> files = new ArrayList<>();
        if (instance == null) {
            return files;
        }

        // listFiles returns null if the directory is missing or unreadable; that case and an empty
        // directory both yield an empty list.
        File[] subFiles = instance.directory.listFiles();
        if (subFiles != null && subFiles.length != 0) {
            for (File subFile : subFiles) {
                if (subFile.isFile()) {
                    long fileTime = parseFileDate(subFile.getName());
                    // Each file's time is local midnight of its day and the bounds are inclusive,
                    // so a range starting at noon excludes that day's file. Names that did not
                    // parse (0) are skipped.
                    if (fileTime > 0
                            && fileTime >= startTimeMillis
                            && fileTime <= endTimeMillis) {
                        files.add(subFile);
                    }
                }
            }
        }
        return files;
    }

    // createWriter under the other names the callers use.

    public static BaseLogger get() {
        return createWriter();
    }

    public static BaseLogger create() {
        return createWriter();
    }

    public static BaseLogger build() {
        return createWriter();
    }

    public static BaseLogger createReporter() {
        return createWriter();
    }

    public static BaseLogger getErrorInstance() {
        return createWriter();
    }
}
