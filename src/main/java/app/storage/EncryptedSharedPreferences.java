/*
 * Implements SharedPreferences on top of an ordinary preferences file, with optional AES
 * encryption of the file name, keys and string values. Until enableEncryption is called, every
 * read, edit and listener call goes straight to context.getSharedPreferences(name, mode). Once
 * enabled, getDelegate loads the key from a content provider, caches it in aesKey and opens the
 * file named by the hex of the encrypted name. Getters encrypt and hex-encode the key before
 * lookup and decrypt String and String-set values, while EncryptedEditor applies the same
 * transform on write. The deterministic cipher makes a plain key always map to one stored key.
 */
package app.storage;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.log.LogFacade;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密的 SharedPreferences，最大程度地使用 SharedPreferences 存储数据，
 * 并在存入时进行加密，在读取时进行解密。
 */
@SuppressWarnings({"unused", "CharsetObjectCanBeUsed", "UnnecessaryLocalVariable", "ConstantConditions", "SameParameterValue"})
public class EncryptedSharedPreferences implements SharedPreferences {
    // Log tag passed to LogFacade for every failure this class reports.
    public static final String TAG = "SP";

    public final Context context;
    public final int mode;
    public final String name;
    // enableEncryption sets it to true; getDelegate, every getter and edit read it, so set it
    // before the first access.
    public boolean encrypted;
    // AES key text fetched lazily by getDelegate and reused afterwards. Its UTF-8 bytes become the
    // raw AES key, so it must encode to 16, 24 or 32 bytes, or cipher init fails and the call
    // falls back to its default.
    public String aesKey;

    // Only stores its arguments; no file is opened and no key is fetched until the first access
    // through getDelegate.
    public EncryptedSharedPreferences(@NonNull Context context, @NonNull String name, int mode) {
        this.context = context;
        this.name = name;
        this.mode = mode;
    }

    /**
     * AES + ECB + PKCS5Padding + 明文的 key
     */
    public static byte[] encrypt(String key, byte[] data) throws Exception {
        // Same as aesEncrypt; EncryptedEditor uses this name while the preferences class calls
        // aesEncrypt directly, so both produce identical output.
        return aesEncrypt(key, data);
    }

    /**
     * 将一个 byte[] 转换为 ASCII 编码的十六进制显示
     */
    public static String encodeHex(byte[] data) {
        return bytesToHex(data);
    }

    /**
     * 解密
     */
    @SuppressWarnings("SameParameterValue")
    public static byte[] aesDecrypt(String key, byte[] data) throws Exception {
        // Mirror of aesEncrypt with the same transformation and key derivation. Input must be a
        // whole number of 16-byte blocks with valid padding, or doFinal throws and the caller
        // returns its default.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        Key secretKeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        return cipher.doFinal(data);
    }

    public static byte[] aesEncrypt(String key, byte[] data) throws Exception {
        // ECB takes no IV, so encrypting the same text under the same key always gives the same
        // bytes; lookups depend on this, since a key is found by encrypting it again and
        // comparing. With PKCS5 padding the output is the next multiple of 16 bytes, e.g. a 5-byte
        // key name becomes 16 bytes and 32 hex characters.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        Key secretKeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        return cipher.doFinal(data);
    }

    /**
     * 0-9 与 ASCII 48-57 对应
     * A-F 与 ASCII 65-70 对应
     */
    public static final byte[] HEX_CHARS = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);

    /**
     * 将一个 byte[] 转换为 ASCII 编码的十六进制显示
     */
    @NonNull
    public static String bytesToHex(@NonNull byte[] data) {
        // Each byte becomes two characters, so the output is exactly twice as long as the input.
        byte[] b = new byte[data.length * 2];

        for (int i = 0; i < data.length; i++) {
            // Masking with 255 turns the signed byte into 0-255. For example, byte -1 gives 255,
            // with high nibble 15 and low nibble 15, so "FF"; 0x3C gives 3 and 12, so "3C".
            int v = data[i] & 255;
            b[i * 2] = HEX_CHARS[v >>> 4];
            b[i * 2 + 1] = HEX_CHARS[v & 15];
        }

        // All characters come from HEX_CHARS, so decoding them as UTF-8 gives the same text as
        // ASCII.
        return new String(b, StandardCharsets.UTF_8);
    }

    /**
     * 获取一个 ASCII 编码的十六进制字符的值，ASCII 字符 '0' 的值为 0，'A' 的值为 10。
     */
    public static int hexDigitValue(char hexDigitAscii) {
        int result;
        // Accepts upper and lower case letters; any other character, such as a space or 'G', maps
        // to 0 rather than throwing.
        switch (hexDigitAscii) {
            case '0':
                result = 0;
                break;
            case '1':
                result = 1;
                break;
            case '2':
                result = 2;
                break;
            case '3':
                result = 3;
                break;
            case '4':
                result = 4;
                break;
            case '5':
                result = 5;
                break;
            case '6':
                result = 6;
                break;
            case '7':
                result = 7;
                break;
            case '8':
                result = 8;
                break;
            case '9':
                result = 9;
                break;
            case 'A':
            case 'a':
                result = 10;
                break;
            case 'B':
            case 'b':
                result = 11;
                break;
            case 'C':
            case 'c':
                result = 12;
                break;
            case 'D':
            case 'd':
                result = 13;
                break;
            case 'E':
            case 'e':
                result = 14;
                break;
            case 'F':
            case 'f':
                result = 15;
                break;
            default:
                result = 0;
        }
        return result;
    }

    /**
     * 将一个 ASCII 编码的十六进制显示转换为 byte[]
     */
    @NonNull
    public static byte[] hexDecode(@NonNull String str) {
        // Integer division drops a trailing odd character, so "3C5" decodes to one byte. Each pair
        // packs the first digit as the high nibble, e.g. "3c" gives (3 << 4) | 12 = 60.
        byte[] data = new byte[str.length() / 2];
        for (int i = 0; i < data.length; i++) {
            char c1 = str.charAt(i * 2);
            char c2 = str.charAt(i * 2 + 1);
            data[i] = (byte) ((hexDigitValue(c1) << 4) | hexDigitValue(c2));
        }
        return data;
    }

    @SuppressLint("WrongConstant")
    public static EncryptedSharedPreferences open(@NonNull Context context, @NonNull String name) {
        // Shorthand for openWithMode with MODE_PRIVATE; encryption stays off until
        // enableEncryption is called on the result.
        return EncryptedSharedPreferences.openWithMode(context, name, Context.MODE_PRIVATE);
    }

    @SuppressLint("WrongConstant")
    public static EncryptedSharedPreferences openWithMode(@NonNull Context context, @NonNull String name, int mode) {
        return new EncryptedSharedPreferences(context, name, mode);
    }

    @Override
    public boolean contains(String key) {
        // A null delegate means the key could not be loaded or the file name could not be
        // encrypted; the key is then reported absent.
        SharedPreferences pref = getDelegate();
        if (pref == null) {
            return false;
        }
        if (encrypted) {
            try {
                // The plain key is encrypted and hex-encoded exactly as EncryptedEditor does on
                // write, so the stored entry is found by equality.
                key = bytesToHex(aesEncrypt(aesKey, key.getBytes(StandardCharsets.UTF_8)));
                return pref.contains(key);
            } catch (Exception e) {
                LogFacade.createWriter().channel().logger().e(TAG, "contains(" + key + ")", e);
                return false;
            }
        } else {
            return pref.contains(key);
        }
    }

    @Nullable
    public final SharedPreferences getDelegate() {
        // Called at the start of every read, edit and listener call. With encryption on, the key
        // query runs each time until it succeeds; after that the cached aesKey is reused.
        if (encrypted) {
            if (aesKey == null) {
                // The key is read from the aes_key column of the first row of a content provider
                // whose authority is this package name plus a fixed suffix. A missing cursor, an
                // empty result or an absent column leaves aesKey null.
                final Uri uri = Uri.parse("content://" + context.getPackageName() + ".sp.provider/key/1");
                final ContentResolver resolver = context.getContentResolver();
                try (final Cursor cursor = resolver.query(uri, new String[]{"aes_key"}, null, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        @SuppressLint("Range") final int index = cursor.getColumnIndex("aes_key");
                        if (index >= 0) {
                            aesKey = cursor.getString(index);
                        }
                    }
                } catch (Exception e) {
                    LogFacade.createWriter().channel().logger().e(TAG, "获取 key 失败", e);
                }
            }
            if (aesKey != null) {
                try {
                    // The file name is also encrypted and hex-encoded, so encrypted and plain data
                    // live in different files. Switching encryption on does not see earlier plain
                    // entries.
                    String sf = bytesToHex(aesEncrypt(aesKey, name.getBytes(StandardCharsets.UTF_8)));
                    return context.getSharedPreferences(sf, mode);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogFacade.createWriter().channel().logger().e(TAG, "解码 name 失败", e);
                    return null;
                }
            } else {
                // Without a key no delegate is returned; getters then give their defaults and the
                // editor becomes a no-op.
                LogFacade.createWriter().channel().logger().d(TAG, "获取 key 为空");
                return null;
            }
        } else {
            return context.getSharedPreferences(name, mode);
        }
    }

    @Override
    public EncryptedEditor edit() {
        SharedPreferences pref = getDelegate();
        // The editor receives the key as it is now, after getDelegate has had the chance to load
        // it. A null delegate yields an editor whose puts do nothing and whose commit returns
        // false.
        return new EncryptedSharedPreferences.EncryptedEditor(pref != null ? pref.edit() : null, encrypted, aesKey);
    }

    @Override
    public Map<String, ?> getAll() {
        SharedPreferences pref = getDelegate();
        if (pref == null) {
            return new HashMap<>();
        }
        // Stored keys and String or String-set values are hex-decoded and decrypted; booleans,
        // numbers and null set elements pass through unchanged. One entry that fails to decode
        // makes the whole result an empty map.
        if (encrypted) {
            try {
                Map<String, Object> map = new HashMap<>();
                Map<String, ?> prefMap = pref.getAll();
                for (Map.Entry<String, ?> entry : prefMap.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    key = new String(aesDecrypt(aesKey, hexDecode(key)), StandardCharsets.UTF_8);
                    if (value instanceof String) {
                        value = new String(aesDecrypt(aesKey, hexDecode((String) value)), StandardCharsets.UTF_8);
                    } else if (value instanceof Set) {
                        //noinspection unchecked
                        Set<String> stringSet = (Set<String>) value;
                        Set<String> newSet = new HashSet<>();
                        for (String s : stringSet) {
                            if (s != null) {
                                s = new String(aesDecrypt(aesKey, hexDecode(s)), StandardCharsets.UTF_8);
                            }
                            newSet.add(s);
                        }
                        value = newSet;
                    }
                    map.put(key, value);
                }
                return map;
            } catch (Exception e) {
                LogFacade.createWriter().channel().logger().e(TAG, "getAll()", e);
                return new HashMap<>();
            }
        } else {
            return pref.getAll();
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        SharedPreferences pref = getDelegate();
        if (pref == null) {
            return defValue;
        }
        // Only the key is transformed. Booleans, floats, ints and longs are stored in clear form
        // under the encrypted key, so no value decryption is needed here.
        if (encrypted) {
            try {
                key = bytesToHex(aesEncrypt(aesKey, key.getBytes(StandardCharsets.UTF_8)));
                return pref.getBoolean(key, defValue);
            } catch (Exception e) {
                LogFacade.createWriter().channel().logger().e(TAG, "getBoolean(" + key + ", " + defValue + ")", e);
                return defValue;
            }
        } else {
            return pref.getBoolean(key, defValue);
        }
    }

    @Override
    public float getFloat(String key, float defValue) {
        SharedPreferences pref = getDelegate();
        if (pref == null) {
            return defValue;
        }
        if (encrypted) {
            try {
                key = bytesToHex(aesEncrypt(aesKey, key.getBytes(StandardCharsets.UTF_8)));
                return pref.getFloat(key, defValue);
            } catch (Exception e) {
                LogFacade.createWriter().channel().logger().e(TAG, "getFloat(" + key + ", " + defValue + ")", e);
                return defValue;
            }
        } else {
            return pref.getFloat(key, defValue);
        }
    }

    @Override
    public int getInt(String key, int defValue) {
        SharedPreferences pref = getDelegate();
        if (pref == null) {
            return defValue;
        }
        if (encrypted) {
            try {
                key = bytesToHex(aesEncrypt(aesKey, key.getBytes(StandardCharsets.UTF_8)));
                return pref.getInt(key, defValue);
            } catch (Exception e) {
                LogFacade.createWriter().channel().logger().e(TAG, "getInt(" + key + ", " + defValue + ")", e);
                return defValue;
            }
        } else {
            return pref.getInt(key, defValue);
        }
    }

    @Override
    public long getLong(String key, long defValue) {
        SharedPreferences pref = getDelegate();
        if (pref == null) {
            return defValue;
        }
        if (encrypted) {
            try {
                key = bytesToHex(aesEncrypt(aesKey, key.getBytes(StandardCharsets.UTF_8)));
                return pref.getLong(key, defValue);
            } catch (Exception e) {
                LogFacade.createWriter().channel().logger().e(TAG, "getLong(" + key + ", " + defValue + ")", e);
                return defValue;
            }
        } else {
            return pref.getLong(key, defValue);
        }
    }

    @Override
    @Nullable
    public String getString(String key, @Nullable String defValue) {
        SharedPreferences pref = getDelegate();
        if (pref == null) {
            return defValue;
        }
        if (encrypted) {
            try {
                key = bytesToHex(aesEncrypt(aesKey, key.getBytes(StandardCharsets.UTF_8)));
                // The stored value is looked up with a null default so that the caller's default
                // is returned as is rather than fed to the decryption.
                String result = pref.getString(key, null);
                if (result != null) {
                    return new String(aesDecrypt(aesKey, hexDecode(result)), StandardCharsets.UTF_8);
                }
                return defValue;
            } catch (Exception e) {
                LogFacade.createWriter().channel().logger().e(TAG, "getString(" + key + ", " + defValue + ")", e);
                return defValue;
            }
        } else {
            return pref.getString(key, defValue);
        }
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        SharedPreferences pref = getDelegate();
        if (pref == null) {
            return defValues;
        }
        if (encrypted) {
            try {
                key = bytesToHex(aesEncrypt(aesKey, key.getBytes(StandardCharsets.UTF_8)));
                Set<String> stringSet = pref.getStringSet(key, null);
                Set<String> newSet = new HashSet<>();
                if (stringSet != null) {
                    for (String s : stringSet) {
                        if (s != null) {
                            newSet.add(new String(aesDecrypt(aesKey, hexDecode(s)), StandardCharsets.UTF_8));
                        }
                    }
                }
                // An absent set, a set whose elements are all null and an empty stored set all
                // yield defValues. Null elements are dropped here, unlike in getAll.
                return !newSet.isEmpty() ? newSet : defValues;
            } catch (Exception e) {
                LogFacade.createWriter().channel().logger().e(TAG, "getStringSet(" + key + ")", e);
                return defValues;
            }
        } else {
            return pref.getStringSet(key, defValues);
        }
    }

    // Returns this so it can be chained, as in open(context, name).enableEncryption(). It only
    // flips the flag; the key is fetched on the next access.
    public EncryptedSharedPreferences enableEncryption() {
        encrypted = true;
        return this;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Listeners are attached to the underlying file, so with encryption on they receive the
        // encrypted, hex-encoded key, not the plain one. With no delegate the listener is not
        // registered and no error is raised.
        SharedPreferences pref = getDelegate();
        if (pref != null) {
            pref.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences pref = getDelegate();
        if (pref != null) {
            pref.unregisterOnSharedPreferenceChangeListener(listener);
        }
    }

    // Wraps the delegate's editor and applies the same key and value transform as the reads. Every
    // put with a null inner editor returns this without effect, and an encryption failure prints
    // the stack trace and skips that entry.
    public static class EncryptedEditor implements SharedPreferences.Editor {
        public final Editor editor;
        public final boolean encrypt;
        /**
         * Key text captured when edit was called; later changes to aesKey do not reach an existing
         * editor.
         */
        public final String spKey;

        public EncryptedEditor(Editor editor, boolean encrypt, String spKey) {
            this.editor = editor;
            this.encrypt = encrypt;
            this.spKey = spKey;
        }

        @Override
        public EncryptedEditor clear() {
            if (editor == null) {
                return this;
            }
            editor.clear();
            return this;
        }

        @Override
        public void apply() {
            if (editor != null) {
                editor.apply();
            }
        }

        @Override
        public EncryptedEditor putBoolean(String key, boolean value) {
            if (editor == null) {
                return this;
            }
            if (encrypt) {
                try {
                    key = encodeHex(encrypt(spKey, key.getBytes(StandardCharsets.UTF_8)));
                    editor.putBoolean(key, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                editor.putBoolean(key, value);
            }
            return this;
        }

        @Override
        public EncryptedEditor putFloat(String key, float value) {
            if (editor == null) {
                return this;
            }
            if (encrypt) {
                try {
                    key = encodeHex(encrypt(spKey, key.getBytes(StandardCharsets.UTF_8)));
                    editor.putFloat(key, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                editor.putFloat(key, value);
            }
            return this;
        }

        @Override
        public boolean commit() {
            // Returns false when there is no underlying editor, the same result as a failed write.
            if (editor == null) {
                return false;
            }
            return editor.commit();
        }

        @Override
        public EncryptedEditor putInt(String key, int value) {
            if (editor == null) {
                return this;
            }
            if (encrypt) {
                try {
                    key = encodeHex(encrypt(spKey, key.getBytes(StandardCharsets.UTF_8)));
                    editor.putInt(key, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                editor.putInt(key, value);
            }
            return this;
        }

        @Override
        public EncryptedEditor putLong(String key, long value) {
            if (editor == null) {
                return this;
            }
            if (encrypt) {
                try {
                    key = encodeHex(encrypt(spKey, key.getBytes(StandardCharsets.UTF_8)));
                    editor.putLong(key, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                editor.putLong(key, value);
            }
            return this;
        }

        @Override
        public EncryptedEditor putString(String key, @Nullable String value) {
            if (editor == null) {
                return this;
            }
            if (encrypt) {
                try {
                    key = encodeHex(encrypt(spKey, key.getBytes(StandardCharsets.UTF_8)));
                    if (value != null) {
                        // A null value is stored as null, which SharedPreferences treats as
                        // removal of the encrypted key.
                        value = encodeHex(encrypt(spKey, value.getBytes(StandardCharsets.UTF_8)));
                    }
                    editor.putString(key, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                editor.putString(key, value);
            }
            return this;
        }

        @Override
        public EncryptedEditor putStringSet(String key, @Nullable Set<String> values) {
            if (editor == null) {
                return this;
            }
            if (encrypt) {
                try {
                    key = encodeHex(encrypt(spKey, key.getBytes(StandardCharsets.UTF_8)));
                    if (values != null) {
                        Set<String> newSet = new HashSet<>();
                        for (String s : values) {
                            // Each element is encrypted on its own into a fresh set; the caller's
                            // set is left unchanged.
                            newSet.add(encodeHex(encrypt(spKey, s.getBytes(StandardCharsets.UTF_8))));
                        }
                        editor.putStringSet(key, newSet);
                    } else {
                        editor.putStringSet(key, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                editor.putStringSet(key, values);
            }
            return this;
        }

        @Override
        public EncryptedEditor remove(String key) {
            if (editor == null) {
                return this;
            }
            if (encrypt) {
                try {
                    // Removal must use the transformed key, since that is the name under which the
                    // put methods stored the entry.
                    key = encodeHex(encrypt(spKey, key.getBytes(StandardCharsets.UTF_8)));
                    editor.remove(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                editor.remove(key);
            }
            return this;
        }
    }
}
