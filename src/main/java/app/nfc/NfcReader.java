/*
 * Reads and writes a small NDEF layout on NFC tags for one activity. init binds the activity, the
 * default adapter and a PendingIntent that reopens a given activity class; enableForeground and
 * disableForeground switch foreground dispatch on and off with it. onNewIntent takes discovered
 * NDEF intents, decodes the first message with parseTag and reports through the callback. writeTag
 * stores three records: a text record holding the serial and identifier joined by a newline, an
 * application record carrying this app's package name, and a URI record. parseTag accepts only
 * tags whose application record names this same package, and it reads that name from the activity,
 * so init must run first.
 */
package app.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

public class NfcReader {
    /**
     * Null until init runs, and null on a device without NFC; then enableForeground and
     * disableForeground do nothing and isNfcEnabled returns false.
     */
    public NfcAdapter adapter;
    public Activity activity;
    public PendingIntent pendingIntent;

    /**
     * While this is null, onNewIntent returns without looking at the intent.
     */
    public NfcCallback callback;

    public static final int TNF_WELL_KNOWN = 1;
    public static final int TNF_MIME_MEDIA = 2;
    public static final int TNF_ABSOLUTE_URI = 3;
    public static final int TNF_EXTERNAL_TYPE = 4;
    public static final int TNF_UNKNOWN = 5;

    public static final String TARGET_PACKAGE = "com.example.mobile";
    public static final int PENDING_FLAG_MUTABLE = 0x02000000; // PendingIntent.FLAG_MUTABLE

    /**
     * Returns null for any record that is not a well-known text record; otherwise decodes the
     * payload as a status byte, a language code and then the text.
     */
    public static String readTextRecord(NdefRecord ndefRecord) throws UnsupportedEncodingException {
        if (ndefRecord.getTnf() != TNF_WELL_KNOWN) {
            return null;
        }
        if (!Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
            return null;
        }

        byte[] payload = ndefRecord.getPayload();
        String textEncoding = "UTF-8";
        // Bit 0x80 of the status byte selects UTF-16 instead of UTF-8.
        if ((payload[0] & 0x80) != 0) {
            textEncoding = "UTF-16";
        }
        // The low six bits give the language code length, so the text starts one byte after the
        // code: a status byte of 2 followed by "zh" starts the text at offset 3.
        int languageCodeLength = payload[0] & 0x3F;
        return new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
    }

    /**
     * Builds a well-known URI record whose payload is a one-byte prefix code followed by the UTF-8
     * content, so content is expected without its scheme.
     */
    public final NdefRecord createUriRecord(String content) {
        Locale locale = Locale.CHINA;

        byte[] langBytes = locale.getLanguage().getBytes(Charset.forName("US-ASCII"));
        byte[] pcTextBytes = content.getBytes(Charset.forName("UTF-8"));
        int langLength = langBytes.length;
        int textLength = pcTextBytes.length;

        byte[] payload = new byte[1 + (textLength)];

        payload[0] = (byte) 0x04;// https://

        System.arraycopy(pcTextBytes, 0, payload, 1, textLength);

        NdefRecord uriRecord = new NdefRecord(
                NdefRecord.TNF_WELL_KNOWN,
                NdefRecord.RTD_URI,
                new byte[0], payload
        );
        return uriRecord;
    }

    /**
     * Builds a well-known text record in the layout readTextRecord decodes: status byte, language
     * code, UTF-8 text.
     */
    public final NdefRecord createTextRecord(String useragent) {
        Locale locale = Locale.CHINA;

        byte[] langBytes = locale.getLanguage().getBytes(Charset.forName("US-ASCII"));
        int utfBit = 0;
        // The status byte is the language code length with the UTF-16 bit clear; Locale.CHINA
        // gives "zh", so the status is 2 and the payload for "ab" is 2, 'z', 'h', 'a', 'b'.
        char status = (char) (utfBit + langBytes.length);
        byte[] pcTextBytes = useragent.getBytes(Charset.forName("UTF-8"));

        byte[] payload = new byte[1 + langBytes.length + pcTextBytes.length];
        payload[0] = (byte) status;

        System.arraycopy(langBytes, 0, payload, 1, langBytes.length);
        System.arraycopy(pcTextBytes, 0, payload, 1 + langBytes.length, pcTextBytes.length);

        NdefRecord ndefRecord =  new NdefRecord(
                NdefRecord.TNF_WELL_KNOWN,
                NdefRecord.RTD_TEXT,
                new byte[0], payload
        );
        return ndefRecord;
    }

    public void disableForeground() {
        if (adapter != null) {
            adapter.disableForegroundDispatch(activity);
        }
    }

    /**
     * Null for both filters and tech lists acts as a wildcard. Android requires this call while
     * the activity is resumed, paired with disableForeground before it pauses.
     */
    public void enableForeground() {
        if (adapter != null) {
            adapter.enableForegroundDispatch(activity, pendingIntent, /*intentFilter*/null, /*techList*/null);
        }
    }

    /**
     * A null result from getDefaultAdapter means the device has no NFC; the adapter-dependent
     * methods then become no-ops.
     */
    public void init(Activity activity, Class<?> cls) {
        this.activity = activity;
        this.adapter = NfcAdapter.getDefaultAdapter(activity);

        Intent intent;
        int flag = 0;
        // From API 31 the intent needs the mutable flag so the system can attach tag extras.
        // Earlier versions need no extra flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intent = new Intent(activity, cls);
            flag = PENDING_FLAG_MUTABLE;
        } else {
            intent = new Intent(activity, cls);
        }
        // Uses request code 0 and the flag chosen above; tags dispatched in the foreground open
        // cls through this PendingIntent.
        this.pendingIntent = PendingIntent.getActivity(activity, 0, intent, flag);
    }

    public boolean isNfcEnabled() {
        if (adapter != null) {
            return adapter.isEnabled();
        }
        return false;
    }

    public boolean hasAdapter() {
        return adapter != null;
    }

    // Returns 0 on success, 4 on a format error, 5 when the identifier is empty
    public final int parseTag(NdefRecord[] ndefRecords, String[] nameRole) {
        final int recordCount = ndefRecords.length;

        NdefRecord rIdentifier = null;
        NdefRecord rIdentifierType = null;

        // Each record is checked. External-type records are taken as the package record and
        // well-known text records as the identifier; when several match, the last of each kind
        // wins. The URI record from writeTag is well-known but not text, so it is skipped.
        for (int i = 0; i < ndefRecords.length; i++) {
            NdefRecord record = ndefRecords[i];
            if (record.getTnf() == NdefRecord.TNF_EXTERNAL_TYPE) {
                rIdentifierType = record;
                continue;
            }
            // Comparing the Arrays.toString forms amounts to comparing the two type arrays byte
            // for byte.
            if ((record.getTnf() == NdefRecord.TNF_WELL_KNOWN)
                    && (Arrays.toString(NdefRecord.RTD_TEXT).equals(
                    Arrays.toString(record.getType())))) {
                try {
                    String type = new String(record.getType(), "UTF-8");
                    String id = new String(record.getPayload(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                rIdentifier = record;
            }
        }

        if (rIdentifier == null || rIdentifierType == null) {
            return 4;
        }
        // The package record's payload must equal this app's package name, ignoring case, so a tag
        // written by another app fails with 4.
        byte[] expectedPackageName = rIdentifierType.getPayload();
        try {
            String payload = new String(expectedPackageName, "UTF-8");
            if (!activity.getPackageName().equalsIgnoreCase(payload)) {
                return 4;
            }
            String text = readTextRecord(rIdentifier);
            if (text == null) {
                return 4;
            }
            // Limit -1 keeps trailing empty fields. "s1\n" splits into "s1" and "", which succeeds
            // with an empty role, while "a\nb\nc" gives three items and fails with 4.
            String[] items = text.split("\n", -1);
            if (items == null || items.length != 2) {
                return 4;
            }
            nameRole[0] = items[0];
            nameRole[1] = items[1];
            // An empty first field returns 5 even though nameRole has already been filled in.
            if (!TextUtils.isEmpty(nameRole[0])) {
                if (TextUtils.isEmpty(nameRole[1])) {
                    nameRole[1] = "";
                }
                return 0;
            }
            return 5;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return 4;
    }

    public void onNewIntent(Intent intent) {
        if (callback == null) {
            return;
        }
        // Parses only the first NDEF message. A discovered intent without message extras reports
        // error 4.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            NdefMessage[] messages = null;
            if (rawMsgs != null) {
                messages = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    messages[i] = (NdefMessage) rawMsgs[i];
                }
            }
            // Runtime failures inside parsing, such as a text record with an empty payload, are
            // printed and swallowed, and then neither callback method is called for that tag.
            try {
                if (messages != null) {
                    String[] ret = new String[2];
                    int nRet = parseTag(messages[0].getRecords(), ret);
                    switch (nRet) {
                        case 0:
                            callback.onTagRead(ret[0], ret[1]);
                            break;
                        default:
                            callback.onError(nRet);
                    }
                } else {
                    callback.onError(4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setCallback(NfcCallback callback) {
        this.callback = callback;
    }

    // Returns 0 on success, 3 when writing fails, 4 on missing input
    public int writeTag(Intent intent, String sn, String identifier, String useragent) {
        // useragent is not checked here; a null value throws inside createUriRecord and ends in 3.
        if ((sn == null) || (identifier == null)) {
            return 4;
        }
        Ndef ndef = null;
        try {
            // Ndef.get gives null for a tag without NDEF support; the exception that follows also
            // ends in 3, as do connection and write failures.
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            ndef = Ndef.get(tag);
            ndef.connect();
            // maxSize and dataLength are only logged: the write is attempted even when dataLength
            // is larger.
            int maxSize = ndef.getMaxSize();

            NdefRecord identifierRecord = createTextRecord(sn + "\n" + identifier);
            NdefRecord identifierTypeRecord = NdefRecord.createApplicationRecord(activity.getPackageName());
            NdefRecord uriRecord = createUriRecord(useragent);
            // parseTag finds the text and application records by type, not by position, so this
            // order is not required for reading back.
            NdefMessage message = new NdefMessage(identifierRecord, identifierTypeRecord, uriRecord);

            int dataLength = message.getByteArrayLength();
            Log.d("NFCReader", "writeNfcTag ：maxlength = " + maxSize + ", dataLength = " + dataLength);
            ndef.writeNdefMessage(message);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ndef != null) {
                try {
                    ndef.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return 3;
    }
}
