package com.elnoren.library.app;

/**
 * IntentProvider under the name some callers use.
 */
public interface MeetingConfig extends IntentProvider {
}
