// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): what the recognizer and synthesizer share: their parameters,
// their callbacks, made on the main thread as the SDK's are, and the Debian programs that do their work, run as commands
// (pocketsphinx turns speech into text, espeak-ng text into speech); with the program missing, a request ends with
// "not installed".
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

abstract class SpeechEngine {
    static final int SUCCESS = 0;
    /** iFlytek's code for "the speech component is not installed". */
    static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;
    /** The code a request ends with when its engine fails (the program stops with an error). */
    static final int ERROR_ENGINE = 20999;

    final Map<String, String> params = new HashMap<>();
    final Handler main = new Handler(Looper.getMainLooper());

    public boolean setParameter(String key, String value) {
        if (key == null) {
            return false;
        }
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    /** A whole-number parameter, or the given default when it is unset or not a number. */
    int number(String key, int otherwise) {
        try {
            return Integer.parseInt(params.get(key).trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static SpeechError unavailable() {
        return new SpeechError(ERROR_COMPONENT_NOT_INSTALLED, "speech service not available");
    }

    /** Whether the command is on this machine's PATH. */
    static boolean installed(String command) {
        String path = System.getenv("PATH");
        for (String dir : (path == null ? "/usr/bin:/bin" : path).split(File.pathSeparator)) {
            if (new File(dir, command).canExecute()) {
                return true;
            }
        }
        return false;
    }

    /** Runs the command with the input on its standard input and gives what it printed; its messages are dropped. */
    static String command(byte[] input, String... command) throws IOException {
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write(input);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream printed = p.getInputStream()) {
            printed.transferTo(out);
        }
        try {
            if (!p.waitFor(1, TimeUnit.MINUTES)) {
                p.destroyForcibly();
                throw new IOException(command[0] + " did not finish");
            }
        } catch (InterruptedException e) {
            p.destroyForcibly();
            Thread.currentThread().interrupt();
            throw new IOException(command[0] + " was interrupted");
        }
        if (p.exitValue() != 0) {
            throw new IOException(command[0] + " failed (" + p.exitValue() + ")");
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
