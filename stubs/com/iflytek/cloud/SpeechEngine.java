// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): what the recognizer and synthesizer share: their parameters, and the error
// every request ends with, as no speech engine or service is available here.
package com.iflytek.cloud;

import java.util.HashMap;
import java.util.Map;

abstract class SpeechEngine {
    /** iFlytek's code for "the speech component is not installed". */
    static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;

    final Map<String, String> params = new HashMap<>();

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

    static SpeechError unavailable() {
        return new SpeechError(ERROR_COMPONENT_NOT_INSTALLED, "speech service not available");
    }
}
